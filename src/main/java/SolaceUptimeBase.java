/*
 * Sends a version RPC as the body of an HTTP request to the /SEMP path on the target host, then
 * records availability, response time, response code, content length and the uptime in seconds
 * under the reporting name in the static totalHash. collectMetrics lets collectMeasures run only
 * when 90% of measurePeriod has passed since the last run for the same reporting name, locking on
 * a String object shared through syncHash and keeping run times in lastTimeHash. getXMLOutput
 * gives the prepared connection to a SolaceUptimeBaseHelper thread and polls it every 250 ms for
 * up to timeout seconds, copying its response code and length into fields that collectMeasures
 * reads afterwards. The reply XML is turned into JSON by org.json, parsed again with json-simple,
 * and walked through rpc-reply, rpc, show, version and uptime.
 */
import com.eg.EgCrypt;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceUptimeBase extends GenericTest {

	/**
	 * urlStr is built once in the constructor from the ssl and port parameters and targetHost; the
	 * other three hold parameter values as given.
	 */
	private String urlStr = "", userName = "", password = "",portNumber= "";
	private String sysPackage;
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Maps reporting name to a Long holding the last run time in ms, shared by every instance so
	 * instances with one reporting name keep one schedule.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	static private String gSync = new String("gSync");
	/**
	 * Maps reporting name to the String object used as the lock in collectMetrics; gSync guards
	 * creating these entries.
	 */
	static private Hashtable syncHash = new Hashtable();
	private String sync = new String("Solace_Sync1");
	private long lastTime = 0;
	/**
	 * Seconds, used for the connect and read timeouts and for how long getXMLOutput polls the
	 * helper.
	 */
	private int timeout = 60;
	private URL url;

	private static final String VERSION_COMMAND = "<rpc> <show> <version>"
			+ " </version> </show> </rpc>";
	
	// Collected values per reporting name: key is the reporting name, value is the hashtable of measures.
	public static Hashtable totalHash = new Hashtable(); 
	
	/**
	 * Set by getXMLOutput from the helper and read by collectMeasures right after; they keep
	 * earlier values when getXMLOutput returns before a helper exists.
	 */
	private int respCode = 0;
	private int cLength = 0;

	public SolaceUptimeBase(String args[]) {
		super(args);

		this.userName 	= getValueForParam("username");
		this.password 	= getValueForParam("password");
		this.portNumber	= getValueForParam("port");
		String ssl		= getValueForParam("ssl");
	
		System.out.println(entity+" username ==>"+userName+" password ==>******"+" ssl ==>"+ssl+" port number ==>"+this.portNumber);
		
		if ( ssl != null	&& ( ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes") ) ) {
			// Append https in the URL if SSL is enabled and also port number
			if(this.portNumber!=null && !this.portNumber.equalsIgnoreCase("none"))
				this.urlStr = "https://" + targetHost +":"+this.portNumber+ "/SEMP";
			else
				this.urlStr = "https://" + targetHost + "/SEMP";
		} else {
			if(this.portNumber!=null && !this.portNumber.equalsIgnoreCase("none"))
				this.urlStr = "http://" + targetHost +":"+this.portNumber+ "/SEMP";
			else
				this.urlStr = "http://" + targetHost + "/SEMP";
		}
		
		// Only the first instance for a reporting name registers a lock and stores lastTime 0, so
		// its first collectMetrics always runs; later instances reuse the lock and keep the stored
		// time.
		synchronized (gSync) {
			if ((String) syncHash.get(reportingName) == null) {
				// A fresh String object, so the lock's identity is not shared with other uses of
				// the name string.
				String s = new String(reportingName);
				syncHash.put(reportingName, s);
				setLastExectionTime();
			}
			sync = (String) syncHash.get(reportingName);
		}
	}

	private void setLastExectionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime() {
		// Depends on the constructor having stored an entry for reportingName; without one the
		// unboxing throws NullPointerException.
		lastTime = ((Long) lastTimeHash.get(reportingName)).longValue();
	}

	public void collectMetrics()
	{
		synchronized (sync) {
			getLastExectionTime();
			long currTime = System.currentTimeMillis();
			long timeDiff = currTime - lastTime;
			// Threshold in the same unit as the ms difference; e.g. measurePeriod 300000 gives
			// 270000, so a call 280 s after the last run collects and one at 260 s does nothing.
			long nextRunTime = (long) (0.9 * this.measurePeriod);
			boolean nextInterval = false;

			// Check if the required measurePeriod has elapsed between two executions...
			
			if (timeDiff >= nextRunTime) {
				// Collect measurement data....
				nextInterval = true;
				lastTime = currTime;
				setLastExectionTime();
			}

			if (nextInterval) {
				collectMeasures();
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
		
	public void collectMeasures()
    {

        try {
        	Hashtable valueHash = new Hashtable();
        	ArrayList uptimeList = new ArrayList();
        	ArrayList availabilityList = new ArrayList();
        	
			
        	String xmlValue 		= "";

        	long startTime = System.currentTimeMillis();

        	this.printOut("URL String ==>"+this.urlStr+" Version CMD ==>"+VERSION_COMMAND);
        	
        	
        	xmlValue = this.getXMLOutput(urlStr, VERSION_COMMAND);

        	this.printOut("xml string ==>"+xmlValue);
        	
        	// Response time in millisecond
        	long endTime = (System.currentTimeMillis() - startTime); 

        	// Response Code based availability check..
        	double availVal = 0.0;
			
			this.printOut("Response Code ==>"+this.respCode+" Content Length ==>"+this.cLength);
			
        	// Only 200 counts as available; timeouts and failed connections leave 0 and give 0.0.
        	if(this.respCode == 200) { 
        		// ResponseCode 200 (Success)...
        		availVal = 100.0; 
        	} else { 
        		// Not 200. So assign 0% availability..
        		availVal = 0.0;
        	}

        	// Add Availability related parameter - start (Availability, ResponseTime, ResponseCode, ContentLength)
        	availabilityList.add(new Double(availVal));
        	// Positions are fixed: availability, response time ms, response code, content length.
        	availabilityList.add(new Double(endTime));
        	availabilityList.add(new Double(this.respCode));
        	availabilityList.add(new Double(this.cLength));
        	
			valueHash.put("Availability", availabilityList);
			
			System.out.println("Final XML Data ==>"+xmlValue);
        	
        	// A null (timeout), empty or "schema validation error" reply skips parsing, so only
        	// the Availability entry is stored.
        	if(xmlValue != null && xmlValue.trim().length() > 0)
        	{
        		if(!xmlValue.contains("schema validation error"))
        		{
        			// org.json does the XML conversion; the text is parsed again with json-simple
        			// because the lookup helpers take json-simple objects.
        			org.json.JSONObject jsonObject = 	XML.toJSONObject(xmlValue);
    				String jsonString = jsonObject.toString();
    				System.out.println("XML to JSON Object ==>"+jsonString);
        			  

      				JSONParser parser = new JSONParser();

      				JSONObject json = null;
	    	        JSONObject totalObject = null;
      				if(jsonString!= null && jsonString.trim().length() > 0)
      				{
       
						try {
							totalObject = (JSONObject) parser.parse(jsonString); 
						
		                	
		                	System.out.println("Total Object ==>"+totalObject);
						
			                JSONObject showObject = null;
			                showObject = getShowJSONObject(totalObject); 
			                                        
			                if(showObject!=null){
			                    // A missing level yields null, and getValueFromJSONObject then
			                    // returns "-" instead of a number.
			                    json = getJSONObjectFromJSONObject(showObject, "version");
			                    json = getJSONObjectFromJSONObject(json,"uptime");
			                    String secs = getValueFromJSONObject(json,"total-secs");
			                    System.out.println("Uptime in sec ==>"+secs);
			                    // Uptime is kept as text, e.g. "86400", and UptimeList is added
			                    // only when the show object was found.
			                    uptimeList.add(new String(secs));
			                    valueHash.put("UptimeList", uptimeList);
							}
		                } 
							catch (Exception e) 
		                {
							 e.printStackTrace();
		                }
	        		}
	        	}
        	}

			this.printOut("Value Hash ==>"+valueHash);
			
			// Availability is always present by now, so each pass that gets here replaces the
			// previous entry for this reporting name in the shared static map.
			if(valueHash!= null && valueHash.size() >0)
			{
				totalHash.put(reportingName, valueHash);
			}
			
			System.out.println("Total Hash ==>"+totalHash);
			
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure above leaves totalHash unchanged for this run.
			logToErrorFile("Exception", "["  + "] Exception occured in collectMeasures() for " + this.targetHost, e.toString() );
		}
    }	
	
	
	
	/**
	 * Sends the command to the given URL and returns the XML response.
	 * 
	 * @param urlString
	 * @param data
	 * @return
	 */
    private  String getXMLOutput(String urlString, String data) {
    	String returnString = "";
    	// The value returned by EgCrypt.decrypt shadows the field and is what the credential and
    	// "none" checks below use.
    	String password = EgCrypt.decrypt(this.password);
       
        Object obj = null;
    	     try 
	     {
		    if (urlString.startsWith("https")) 
		    {
			    Properties sysProps 	= System.getProperties();
			    // Saved so resetHttpProps can put the protocol handler property back.
			    this.sysPackage 		= (String) sysProps.get("java.protocol.handler.pkgs");
		    } 
	      } 
	     catch (Exception e) { // Catch all exceptions 
		  e.printStackTrace(); 
	     }

        if (urlString.startsWith("https:")) 
	{
	        SSLSocketFactory sslsocketfactory = (SSLSocketFactory )SSLSocketFactory.getDefault();
		SSLSocketFactory fact 	= null;
       }
	try 
	{
	    this.url = new URL(urlString);
	    // Installs a process-wide default cookie manager accepting all cookies, replacing any
	    // earlier default on every call.
	    CookieHandler.setDefault(new CookieManager( null, CookiePolicy.ACCEPT_ALL));
	} 
	catch (MalformedURLException e) 
	{
	    e.printStackTrace();
	    resetHttpProps();
	    return null;
	}
        
	    try 
	    {
		this.url = new URL(urlString); // Get connection 
		HttpURLConnection uc = (HttpURLConnection) this.url.openConnection();
			
                // User names containing a backslash also set a JVM-wide Authenticator with the
                // same credentials and an explicit Host header; getPort returns -1 when the URL
                // has no port.
                if (this.userName.indexOf("\\") >= 0) 
                {
		    URLConnection.setDefaultAllowUserInteraction(true);
                    ReportAuthenticator anAuth = new ReportAuthenticator();
                    anAuth.setCredentials(userName, password);
                    Authenticator.setDefault(anAuth);
            	    String user = "";
            	    int port 	= 0;
            	    String host = this.url.getHost();		    
		    port 		= this.url.getPort();	    
                    if ((port != -1) && (port != 0))
                        uc.setRequestProperty("Host", host + ":" + port);
                    else
                        uc.setRequestProperty("Host", host);
                } 
                // Timeouts in ms: timeout 60 gives 60000.
                uc.setConnectTimeout(this.timeout * 1000);		    
                uc.setReadTimeout(this.timeout * 1000); 
                uc.setRequestProperty("Cache-control", "no-cache"); 
                uc.setRequestProperty("Pragma", "no-cache");	
		// Output must be enabled because the helper writes the command to the request body.
		uc.setDoOutput(true);
		uc.setDoInput(true);
                uc.setRequestProperty("Content-Type", "text/plain");	
                uc.setRequestMethod("GET");	
        	String v;
		// "none" for either value sends no credentials.
		if (userName.equals("none") || password.equals("none")) 
		{
		}
		else 
		{
		    // When the http.auth.ntlm.domain system property is set, the credentials go into the
		    // jcifs properties instead of an Authorization header.
		    if((v=(String)System.getProperties().get("http.auth.ntlm.domain"))!=null) 
		    {
			System.getProperties().put("jcifs.smb.client.username", userName);
			System.getProperties().put("jcifs.smb.client.password", password);			
		    } 
		    else
		    {		    
		    uc.setRequestProperty("Authorization", encode(userName, password));
                    }
		}
	// Just before the loop start.. Start command execution in a thread .......
	SolaceUptimeBaseHelper uchk = new SolaceUptimeBaseHelper(uc,data);

	// Poll the helper thread until it is done or the timeout (in ms) elapses
	long timeout 		= this.timeout * 1000L;
  	// With timeout 60 s the loop checks the helper about 240 times before giving up.
  	long msInterval 	= 250;

	long startMs 	= System.currentTimeMillis();

	do {
	    this.suspendForPeriod(msInterval);      
	    // If thread is done, then return the value returned by Thread
	    if(uchk.done)
	    {
		returnString = uchk.xmlOutputStr;
		this.respCode = uchk.respCode;
		this.cLength = uchk.contentLen;
		return returnString;
	    }
	} while( System.currentTimeMillis() - startMs < timeout );  

	// Timed out: stop the helper thread and return null.
	this.respCode = uchk.respCode;
	this.cLength = uchk.contentLen;			
	uchk.interrupt();  
	Thread.yield();		       
	uchk = null;	
	return null;
    }
    catch (Exception e) 
    { 	
    	 // Returns "", which makes collectMeasures skip parsing.
    	 System.err.println(e); 
    	 return returnString; 	 
    } 

} 
	
	
	    /**
	     * Sleeps until wPeriod ms have passed, sleeping again after early wake-ups; each sleep is
	     * at least 25 ms, so it can overrun by up to 25 ms, and interruptions are ignored.
	     */
	    private void suspendForPeriod(long wPeriod){
	      long resume = System.currentTimeMillis() + wPeriod;
	      long msRemain = wPeriod;
	      while (msRemain > 0)
	      {
	         // Sleep at least 25 ms per step
	         if (msRemain < 25) { msRemain = 25; }
	         try { Thread.sleep(msRemain); } catch(Exception E){}
	         msRemain = resume-System.currentTimeMillis();
	      }
	        
	    }	
	
    /**
     *  Reset system properties ... Clean up after connection used in
     *  URL based run.	
     */
    private void resetHttpProps(){
		// Restores the saved handler package only for https URLs with a saved value; failures are
		// ignored.
		try {
			Properties sysProps = System.getProperties();
			if (urlStr.startsWith("https") && this.sysPackage != null) 
				{
				sysProps.put("java.protocol.handler.pkgs",this.sysPackage);
				}
      	} catch (Exception eie) { 
			
      	}		
	}
    
    /**
	 * Builds the Basic authorization header value.
	 * 
	 * @param theUser
	 * @param thePW
	 * 
	 * @return String
	 */
	private String encode(String theUser, String thePW) {
	// E.g. "u" and "p" become "Basic " plus Base64 of "u:p"; runs of CR or LF are removed so the
	// header stays on one line.
	String es = com.eg.Base64Coder.encodeString(theUser + ":" + thePW);
	return ("Basic " + es.replaceAll("(\\r|\\n|\\r\\n)+", ""));
	}
	
	protected String getValueFromJSONObject(JSONObject jsonObject, String controlParameter) {
	
		// "-" is the placeholder for a null object, a missing key, a blank value, "null", "none"
		// or any exception.
		String value = "-";
		
		try{
		    
		    if(jsonObject ==null)
		    {
		    	printOut("jsonObject is  null or empty for the parameter :"+controlParameter);
		    	return value;
		    }
		    
		    // Concatenation turns a missing key into "null" and numbers into text, e.g. 86400 into
		    // "86400".
		    String str = "" + jsonObject.get(controlParameter);
		    
		    if(str != null && str.trim().length()!=0 && !str.equalsIgnoreCase("null")&& !str.equalsIgnoreCase("none")  ){
				value = str.trim();  
			}
		    else
		    	value ="-";
		}
		catch(Exception e)
		{     
			value="-";
		    e.printStackTrace();
		}
		return value;

	}
    	
	
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String controlParameter) {
	
	
		JSONObject returnobjJson = null;
		try{
			
		    if(jsonObject ==null){
			returnobjJson=null;
		    }
		    
		    // A null object or non-object value throws, is caught below, and yields null.
		    returnobjJson = (JSONObject) jsonObject.get(controlParameter);
		}
		catch(Exception e)
		{
		
		    printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return returnobjJson;
	}
	
	private JSONObject getShowJSONObject(JSONObject jsonObject){
	    JSONObject returnshowObject = null;
	    try{
		if(jsonObject ==null){
		returnshowObject=null;
		    }
	    
		// Each step passes null on when a level is missing, so any gap returns null.
		returnshowObject = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
		returnshowObject = getJSONObjectFromJSONObject(returnshowObject, "rpc");
		returnshowObject = getJSONObjectFromJSONObject(returnshowObject, "show");
	    
	    if(returnshowObject!= null){
		returnshowObject = returnshowObject;
	    }
	    else
	    {
		returnshowObject = null;
	    }
	
	    }
	    catch(Exception e){
		printOut("Exception in getJSONObjectFromJSONObject method");
	    }
	    return returnshowObject;
		
	}
	
	/**
	 * Method printOut.
	 * 
	 * @param errMsg
	 */
	public void printOut(String errMsg) {
		// Prefixes the message with entity, reporting name and the current time in dd/MM/yy
		// hh:mm:ss a form.
		System.out.println(" >> [ " + this.entity + " ] : [ "
				+ reportingName + " ] : [ " + mySDF.format(new Date())
				+ " ] : >> " + errMsg);
	}

	/**
	 * Method printOut.
	 * 
	 * @param errMsg
	 */
	public void printOut(String errMsg, boolean printStatement) {
		// Prints only when printStatement is true.
		if (printStatement)
			System.out.println(" >> [ " + this.entity + " ] : [ "
					+ reportingName + " ] : [ " + mySDF.format(new Date())
					+ " ] : >> " + errMsg);
	}

	/**
	 * Method putErrorMessageToLogfile.
	 * 
	 * @param errMsg
	 */
	public void putErrorMessageToLogfile(String errMsg) {
		// The three put*MessageToLogfile methods differ only in the level label passed to
		// logToErrorFile.
		logToErrorFile("ERROR :", reportingName + " : " + this.entity, errMsg);
	}

	/**
	 * Method putInfoMessageToLogfile.
	 * 
	 * @param errMsg
	 */
	public void putInfoMessageToLogfile(String errMsg) {
		logToErrorFile("INFO :", reportingName + " : " + this.entity, errMsg);
	}

	/**
	 * Method putWarningMessageToLogfile.
	 * 
	 * @param errMsg
	 */
	public void putWarningMessageToLogfile(String errMsg) {
		logToErrorFile("WARNING :", reportingName + " : " + this.entity, errMsg);
	}

	public static void main(String[] args) {
		// Runs one collectMeasures directly, bypassing the interval check in collectMetrics.
		SolaceUptimeBase UpTime = new SolaceUptimeBase(args);
		UpTime.collectMeasures();
	}
	
	public double getDoubleValue(String str) {
	
		// -5.0 is returned for null, blank or unparsable input; e.g. " 12.5 " gives 12.5 and "abc"
		// gives -5.0 with an error log entry.
		double value = -5.0;
		
		try {
		    
			str = str.trim();
			if (str != null && str.trim().length() > 0) {
			    value = Double.parseDouble(str.trim());
			}
		} catch (Exception e) {
		    value = -5.0;
		    putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return value;
    }	    
    }
