/*
 * Turns Impala daemon reachability results into pass/fail validation messages. The constructor
 * rewrites "name:value" arguments into a flat name/value array and decrypts the three password
 * arguments. It hands that array to ImpalaBase, runs getUrlStatus() to fill a status table, and
 * then calls validate(). validate() first has checkImpalaUrl() reduce that table to connectivity
 * entries in validationErrorMap, then turns those entries into "label$#$value" messages for
 * Impalad, Statestored and Catalogd. Callers read the result with getValidationMsgs() after
 * construction.
 */
import com.eg.EgCrypt;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class ImpalaValidator extends EgServerValidator {
	/**
	 * Maps keys such as "Impalad_url0_Connectivity", "Statestored_url_Connectivity" and
	 * "Catalogd_url_Connectivity" to "OK" or the recorded exception text; checkImpalaUrl() fills
	 * it and validate() reads it.
	 */
	private Hashtable validationErrorMap = new Hashtable();
	/**
	 * Status table copied from impalaBae after getUrlStatus(); the keys read from it have the
	 * prefix imp_, state_ or cat_ and the suffix _Status or _Exception.
	 */
	private Hashtable htUrlsStatusList = new Hashtable();
	/**
	 * Each entry is "label$#$value". The list is only created inside the argument loop, so it
	 * stays null when no arguments are given.
	 */
	private ArrayList validationMsgs = null;
	private String[] params=null;
	private boolean isFromManager = false;
	ImpalaBase impalaBae  = null;
	
	public ImpalaValidator(String[] args,Boolean isFromManager){
		super(args);
		String name = "";
	    String value = "";
	    
	    if(args!=null && args.length>0){
	    	// Two slots per argument plus two for the trailing -egMeasHost pair; for example, 3
	    	// arguments give 8 slots, with pairs at 0-5 and -egMeasHost at 6-7.
	    	params = new String[((args.length*2)+2)];
	    	int b=0;

	    	for(int i=0;i<args.length;i++){
	    		String arg = args[i];
	    		// Each argument must contain a colon: the name is the text before the first colon
	    		// and the value is everything after it, so "-port:25000" gives "-port" and
	    		// "25000"; without a colon, substring(0,-1) throws.
	    		name = arg.substring(0,arg.indexOf(":"));
	    		value = arg.substring(arg.indexOf(":")+1);
	    		String paramName = name.trim();
	    		String impald_passwd = "";
	    		String statestored_passwd = "";
	    		String catalogd_passwd = "";
	    		// -hostt sets the inherited host field; the pair is still copied into params below
	    		// like any other argument.
	    		if(paramName!=null && paramName.equalsIgnoreCase("-hostt")){
	    			host = value;
	    		}else if(paramName!=null && paramName.equalsIgnoreCase("-impalad_password")){
	    		    // Password values are decrypted and, when they end with the marker, are cut at
	    		    // the marker's first occurrence before being stored.
	    		    impald_passwd	= EgCrypt.decrypt(value);
	    			if(impald_passwd!=null && impald_passwd.length()>0 && impald_passwd.endsWith("~EG~"))
	    				impald_passwd =	impald_passwd.substring(0,impald_passwd.indexOf("~EG~"));
	    		}else if(paramName!=null && paramName.equalsIgnoreCase("-statestored_password")){
	    			statestored_passwd	= EgCrypt.decrypt(value);
	    			if(statestored_passwd!=null && statestored_passwd.length()>0 && statestored_passwd.endsWith("~EG~"))
	    				statestored_passwd =	statestored_passwd.substring(0,statestored_passwd.indexOf("~EG~"));
	    		}else if(paramName!=null && paramName.equalsIgnoreCase("-catalogd_password")){
	    			catalogd_passwd	= EgCrypt.decrypt(value);
	    			if(catalogd_passwd!=null && catalogd_passwd.length()>0 && catalogd_passwd.endsWith("~EG~"))
	    				catalogd_passwd =	catalogd_passwd.substring(0,catalogd_passwd.indexOf("~EG~"));
	    		}
	    		    // The name goes at b and its value at b+1; the ++b at the end of the loop then
	    		    // moves b to the next pair's first slot.
	    		    params[b] = paramName;
	    		    if(paramName!=null && paramName.equalsIgnoreCase("-impalad_password"))
	    		    	params[++b] = impald_passwd;
	    		    else if(paramName!=null && paramName.equalsIgnoreCase("-statestored_password"))
	    		    	params[++b] = statestored_passwd;
	    		    else if(paramName!=null && paramName.equalsIgnoreCase("-catalogd_password"))
	    		    	params[++b] = catalogd_passwd;
	    		    else{
	    		    	System.out.println("ImpalaValidator args "+paramName+":"+value);
	    		    	params[++b] = value;
	    		    }
	    		    validationMsgs = new ArrayList();
	    	    ++b;
	    	}
	    	// After the loop, b equals 2*args.length, which is the first of the two extra slots.
	    	params[b] = "-egMeasHost";
	    	params[++b] = "";
    		System.out.println("ImpalaValidator args "+"-egMeasHost"+":"+" ");
	    }
	    // getUrlStatus() must run before its table is copied; validate() is called next and also
	    // reads impalaBae's URL lists.
	    impalaBae = new ImpalaBase(params);
	    impalaBae.getUrlStatus();
	    this.htUrlsStatusList = 	impalaBae.htUrlsStatusList;
	    validate();
	    // Assigned after validate() returns, so validate() always sees false here.
	    this.isFromManager = isFromManager;
	}
	
	/**
	 * Messages are appended in the order Impalad, Statestored, Catalogd, with three per daemon:
	 * URL, User/Password and Connectivity. Any exception ends the method silently, keeping
	 * whatever messages were already added.
	 */
	public void validate(){
		try {
			boolean isImpalaUrlPresent = checkImpalaUrl();
		    if(isImpalaUrlPresent){
		    	String catalogdurl = (String) validationErrorMap.get("Catalogd_url_Connectivity");
		    	String statestoreURL = (String) validationErrorMap.get("Statestored_url_Connectivity");
		    	boolean isImpaladonOk = false;
		    	boolean isImpaladuseronOk = false;
		    	String impaldMsg = "";
		    	// Each impalad URL overwrites both flags and impaldMsg, so the last URL with a
		    	// recorded entry decides the outcome; with no entries, both flags stay false and
		    	// the message stays empty.
		    	for(int i=0;i<impalaBae.impdURLs.size();i++){
		    	   String impaladurl = (String)validationErrorMap.get("Impalad_url"+i+"_Connectivity");
				   if(impaladurl!=null && impaladurl.equalsIgnoreCase("OK") && impalaBae.impdURLs.size()>0){
					   String ImpaladUrl = (String)impalaBae.impdURLs.get(i);
					   impaldMsg = "OK";
					   isImpaladonOk = true;
					   isImpaladuseronOk = true;
						}
				   else if(impaladurl!=null && impalaBae.impdURLs.size()>0){
					   String impaladURL = (String)impalaBae.impdURLs.get(i);
					   impaldMsg = "Url:"+impaladURL+","+impaladurl;
				       // An error containing "401" means the server answered but rejected the
				       // credentials, giving URL OK and user failed. Any other error, timeouts
				       // included, leaves both flags false, because the if/else below replaces the
				       // earlier assignment.
				       if(impaladurl.contains("Connection timed out") || impaladurl.contains("Connection refused: connect")){
					     isImpaladonOk =false;
					     isImpaladuseronOk = false;
					   }
				       if(impaladurl.contains("401")){
				    	isImpaladonOk = true;
			    	    isImpaladuseronOk = false;
				       }else{
				    	isImpaladonOk = false;
				    	isImpaladuseronOk = false;
				       }
				    }
		    	}
		    	
		    	// The flags only ever take the pairs (true,true), (false,false) or (true,false),
		    	// so exactly one of these three branches runs.
		    	if(isImpaladonOk && isImpaladuseronOk){
		    		validationMsgs.add("Impalad URL$#$"+"OK");
		     	    validationMsgs.add("Impalad User/Password$#$"+"OK");
		     	    validationMsgs.add("Impalad Connectivity$#$"+impaldMsg);
		     	    }
		    	else if(!isImpaladonOk && !isImpaladuseronOk){
		    		validationMsgs.add("Impalad URL$#$"+"Failed");
		     	    validationMsgs.add("Impalad User/Password$#$"+"NA");
		     	    validationMsgs.add("Impalad Connectivity$#$"+impaldMsg);
		    	}else if(isImpaladonOk && !isImpaladuseronOk)
				    { 
		    		 validationMsgs.add("Impalad URL$#$"+"OK");
			         validationMsgs.add("Impalad User/Password$#$"+"Failed");
			         validationMsgs.add("Impalad Connectivity$#$"+impaldMsg);
				  }
				 // OK needs both an OK entry and at least one statestored URL. Otherwise, if an
				 // entry or a URL exists, the text is classified: a timeout gives Failed/NA, 401
				 // gives OK/Failed, and anything else gives Failed/NA, with the raw text as
				 // connectivity. When neither exists, no Statestored messages are added.
				 if(statestoreURL!=null && statestoreURL.equalsIgnoreCase("OK") && impalaBae.stateStoredURLs.size()>=1){
					String stateStoredURL = (String)impalaBae.stateStoredURLs.get(0);
					validationMsgs.add("Statestored URL$#$"+"OK");
					validationMsgs.add("Statestored User/Password$#$"+"OK");
					validationMsgs.add("Statestored Connectivity$#$"+"OK");
					}
				   else if(statestoreURL!=null || impalaBae.stateStoredURLs.size()>=1){
					   String statestoreURLs = (String)impalaBae.stateStoredURLs.get(0);
					if(statestoreURL.contains("Connection timed out")){
						validationMsgs.add("Statestored URL$#$"+"Failed");
						validationMsgs.add("Statestored User/Password$#$"+"NA");
						validationMsgs.add("Statestored Connectivity$#$"+statestoreURL);
					}else if(statestoreURL.contains("401")){
						validationMsgs.add("Statestored URL$#$"+"OK");
						validationMsgs.add("Statestored User/Password$#$"+"Failed");
						validationMsgs.add("Statestored Connectivity$#$"+statestoreURL);
					}else{
						validationMsgs.add("Statestored URL$#$"+"Failed");
						validationMsgs.add("Statestored User/Password$#$"+"NA");
						validationMsgs.add("Statestored Connectivity$#$"+statestoreURL);
					}
						}
				   // Follows the same rules as Statestored, except that a timeout message is
				   // prefixed with the first catalogd URL.
				   if(catalogdurl!=null && catalogdurl.equalsIgnoreCase("OK") && impalaBae.catalogdURLs.size()>=1){
						String catalogURL = (String)impalaBae.catalogdURLs.get(0);
						validationMsgs.add("Catalogd URL$#$"+"OK");
						validationMsgs.add("Catalogd User/Password$#$"+"OK");
						validationMsgs.add("Catalogd Connectivity$#$"+"OK");
						}
					   else if(catalogdurl!=null || impalaBae.catalogdURLs.size()>=1){
					       String catalogURL = (String)impalaBae.catalogdURLs.get(0);
						 if(catalogdurl.contains("Connection timed out")){
							validationMsgs.add("Catalogd URL$#$"+"Failed");
							validationMsgs.add("Catalogd User/Password$#$"+"NA");
					       validationMsgs.add("Catalogd Connectivity$#$"+"Url:"+catalogURL+","+catalogdurl);
						 }else if(catalogdurl.contains("401")){
							validationMsgs.add("Catalogd URL$#$"+"OK");
							validationMsgs.add("Catalogd User/Password$#$"+"Failed");
							validationMsgs.add("Catalogd Connectivity$#$"+catalogdurl);
						}else{
							validationMsgs.add("Catalogd URL$#$"+"Failed");
							validationMsgs.add("Catalogd User/Password$#$"+"NA");
							validationMsgs.add("Catalogd Connectivity$#$"+catalogdurl);
						}
					   }
		    	
		    }else{
		    		// checkImpalaUrl() hit an exception while reading the status table, so all
		    		// nine messages report Failed.
		    		validationMsgs.add("Impalad URL$#$"+"Failed");
		     	    validationMsgs.add("Impalad User/Password$#$"+"Failed");
		     	    validationMsgs.add("Impalad Connectivity$#$"+"Failed");
		     	    validationMsgs.add("Statestored URL$#$"+"Failed");
					validationMsgs.add("Statestored User/Password$#$"+"Failed");
					validationMsgs.add("Statestored Connectivity$#$"+"Failed");
					validationMsgs.add("Catalogd URL$#$"+"Failed");
					validationMsgs.add("Catalogd User/Password$#$"+"Failed");
					validationMsgs.add("Catalogd Connectivity$#$"+"Failed");
		    }
		    if(this.isFromManager){
	        }else{
	         }
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces every occurrence of oldString, working from the end of the line backwards so that a
	 * later replacement never shifts the index of an earlier match. Example: "a.b.c" with "."
	 * replaced by "::" is changed at index 3 and then at 1, giving "a::b::c".
	 */
	protected String findAndReplaceString(String line, String oldString,String newString)
	{
	  StringBuffer strbuff = new StringBuffer(line);
	  int oldStrLen = oldString.length();
	  int endIndex = line.length();
	  int startIndex = line.lastIndexOf(oldString, endIndex-1);
	  while (startIndex > -1)
	  {
	    strbuff.replace(startIndex,
	                    startIndex+oldStrLen,
	                    newString);
	    // Searches the unchanged original line, which stays aligned with the buffer because each
	    // replaced span lies to the right of the next search position.
	    startIndex = line.lastIndexOf(oldString, startIndex-1);
	  }
	  return strbuff.toString();
	}

	/**
	 * Returns true after all status keys are processed, or false after storing the stack trace of
	 * any exception under "Impala_Connectivity".
	 */
	public boolean checkImpalaUrl()
	{
		try{
          Enumeration keysfromHashTable = htUrlsStatusList.keys();
           // all impalad URLs are checked once, on the first impalad status key
           boolean flag = false;

           while (keysfromHashTable.hasMoreElements()) {
   			String errMsg = "";
   				String key = (String) keysfromHashTable.nextElement();
   				if (key.endsWith("_Status")  &&  key.startsWith("imp_")){
   					if(flag == false){
   						for(int d = 0; d < impalaBae.impdURLs.size(); d++) {
   						    flag = true;
   							String impaladURL = (String)impalaBae.impdURLs.get(d);
   							// Status keys are rebuilt as imp_<index>_<url>_Status from each URL's
   							// position in impdURLs, so index 0 with url u gives "imp_0_u_Status";
   							// a status without OK takes its text from the matching _Exception key.
   							String status = (String) htUrlsStatusList.get("imp_"+d+"_"+impaladURL+"_Status");
   							if (status.contains("OK")){
   								validationErrorMap.put("Impalad_url"+d+"_Connectivity","OK");
   							}else{
   								String exceptionkey = "imp_"+d+"_"+impaladURL+"_Exception";
   								errMsg = (String) htUrlsStatusList.get(exceptionkey);
   								validationErrorMap.put("Impalad_url"+d+"_Connectivity", errMsg);
   							}
   						}
   					}
   				}
   				else if (key.endsWith("_Status")  &&  key.startsWith("state_")) {
   							// There is a single Statestored entry, so with several state_ status
   							// keys the last one enumerated wins, and Hashtable enumeration order
   							// is unspecified.
   							String status = (String) htUrlsStatusList.get(key);
   							if (status.contains("OK")){
   								validationErrorMap.put("Statestored_url_Connectivity","OK");
   							}else{
   								// The exception key swaps the _Status suffix, so "state_x_Status"
   								// becomes "state_x_Exception".
   								String exceptionkey = key.substring(0,key.indexOf("_Status"))+"_Exception";
   								errMsg = (String) htUrlsStatusList.get(exceptionkey);
   								validationErrorMap.put("Statestored_url_Connectivity", errMsg);
   							}
               	}
   				else if (key.endsWith("_Status")  &&  key.startsWith("cat_")) {
						// Like the state_ keys, several cat_ keys all write the single Catalogd
						// entry, and the last one enumerated wins.
						String status = (String) htUrlsStatusList.get(key);
							if (status.contains("OK")){
								validationErrorMap.put("Catalogd_url_Connectivity","OK");
							}else{
								String exceptionkey = key.substring(0,key.indexOf("_Status"))+"_Exception";
								errMsg = (String) htUrlsStatusList.get(exceptionkey);
								 validationErrorMap.put("Catalogd_url_Connectivity", errMsg);
								}
   				}
		   }
			return true;
   }
 catch(Exception e)
		{
		 String classes = getStackTraceAsString(e);	
		 validationErrorMap.put("Impala_Connectivity",classes);			
		}
		return false;
		}
	/**
	 * Prints and returns the validator's own list; it is null when the validator was built without
	 * arguments.
	 */
	public ArrayList getValidationMsgs(){
		System.out.println("validationMsgs : "+validationMsgs);
		return validationMsgs;
	}

	public static void main(String stringArray[])
	{
	    ArrayList list = null;
		try
		{
			// Runs the full check from the command line with isFromManager set to false.
			ImpalaValidator ImpalaValidator = new ImpalaValidator(stringArray,new Boolean(false));
			list = ImpalaValidator.getValidationMsgs();
		}
		catch (Exception  e )
		{
			e.printStackTrace();
		}

	}
}
