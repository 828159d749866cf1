/*
 * Polls a message broker's management endpoint at /SEMP with one XML request for the per-client
 * queue statistics of every client in every message VPN, and turns the reply into measures. The
 * constructor builds the URL, and each call to computeMeasures does the rest. computeMeasures
 * fetches the reply through getXMLOutput, converts the XML to JSON and walks down to the backup,
 * internal and primary virtual-router sections. For each section, getVRClientQueueHash and
 * getStatHash flatten the clients into seven-value lists. getFinalStatHash then turns the
 * delivered and discarded counters into deltas against that section's stored previous values, so
 * the same instance has to be reused across calls before real deltas appear.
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
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The three previous-value maps are the only state carried from one computeMeasures call to the
 * next.
 */
public class SolaceMsgVPNQClTest extends GenericTest
{
	
	/**
	 * Ensures the 'no details available' message is written to the error log only on the first
	 * empty reply, not on every poll.
	 */
	private  boolean isFirst = true;
	private  String userName = "";
	private  String password = "";
	private  String portNumber = "";
	private  String urlStr = "";
	
    private  String sysPackage;
	private  URL url;
	
    /**
     * Used in seconds, both for the connection's connect and read timeouts and for the deadline
     * while waiting on the helper thread in getXMLOutput.
     */
    private  int timeout = 60; // seconds
    
    private  long kbToGb = 1048576;

    
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);  
    
    /**
     * Uses "*" for both the client name and the VPN name, so one request covers all clients in all
     * VPNs, with their stats and their queues.
     */
    private static final String SYSTEM_MSGVPN_QUEUE_CLIENT_COMMAND = "<rpc><show><client><name>*</name><vpn-name>*</vpn-name><stats/><queues/></client></show></rpc>";
	
	/**
	 * Each of these three maps holds the raw stats from the previous run of one virtual-router
	 * section. getFinalStatHash both reads and replaces it, so the sections never mix their
	 * counters.
	 */
	private Hashtable backupPrevHash  = new Hashtable();	
	private Hashtable internalPrevHash  = new Hashtable();
    private Hashtable primaryPrevHash  = new Hashtable();
    
    /**
     * Divisor for getDoubleValue when its bytes-to-MB flag is set, for example 2097152 bytes
     * becomes 2.0.
     */
    private double BYTES_TO_MB = 1024 * 1024;
    
		
	public SolaceMsgVPNQClTest(String[] args)
	{
		super(args);

		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String sslFlag = getValueForParam("ssl");	
		
		// Only "true" or "yes", in any case, selects HTTPS. Any other value, or no value, gives
		// plain HTTP.
		if(sslFlag != null && (sslFlag.equalsIgnoreCase("true") || sslFlag.equalsIgnoreCase("yes")))
		{
			// HTTPs
			if(portNumber != null &&  !portNumber.equalsIgnoreCase("none"))
			{
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			}
			else
			{
				urlStr = "https://" + targetHost + "/SEMP";
			}
			
		}
		else
		{
			// HTTP
			if(portNumber != null &&  !portNumber.equalsIgnoreCase("none"))
			{
				urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
			}
			else
			{
				urlStr = "http://" + targetHost + "/SEMP";
			}			


		}
	
	}
  
    //-----------------------------
	// Gather the measures
    public void computeMeasures(Hashtable oldStateHash)
    { 

    	try
    	{
           	
    		// getXMLOutput returns null for a malformed URL and "" on a timeout or failure, and
    		// both are handled by the empty check that follows.
    		String xmlOutput = getXMLOutput(urlStr , SYSTEM_MSGVPN_QUEUE_CLIENT_COMMAND);
    			    			           			
    		if(xmlOutput == null || xmlOutput.trim().length() == 0)
    		{
    			if(isFirst)
    			{
                    logToErrorFile("Info" , "[SolaceMsgVPNQClTest] No msgvpn client queue details are available for" , targetHost);		
    				isFirst = false;
    			}
                return;
    		}
    		
    		
    		// Only convert to a JSON object when the xml is not empty and has no schema validation error
    		if(xmlOutput != null && xmlOutput.trim().length() > 0 && !xmlOutput.contains("schema validation error"))  
    	    {
                           									
    			// The XML goes through org.json and is then re-parsed with json-simple, because
    			// every helper below works on json-simple JSONObject and JSONArray types.
    			org.json.JSONObject finalJSONObject = XML.toJSONObject(xmlOutput);
    			
    			String jsonText = finalJSONObject.toString();
    			
    			JSONParser parser = new JSONParser();
    			
    			JSONObject jsonObject = null;
    		    			
    			if(jsonText != null && jsonText.trim().length() > 0)
    			{
	    			try
	    			{
	    				jsonObject = (JSONObject) parser.parse(jsonText);
    					
	    				// The path followed is rpc-reply, rpc, show, then client. A missing level
	    				// makes the lookups return null, and the sections below are skipped.
	    				JSONObject showJSONObject =  getShowJSONObject(jsonObject);
	    				JSONObject clientJSONObject = null;
	    				JSONObject backUpJSONObj = null;
	    				JSONObject internalJSONObj = null;		
	    				JSONObject primaryJSONObj = null;	    				
	    				
	    				if(showJSONObject != null)
	    				{
	    					clientJSONObject = getJSONObjectFromJSONObject(showJSONObject, "client");
	    					backUpJSONObj =  getJSONObjectFromJSONObject(clientJSONObject, "backup-virtual-router");
	    					internalJSONObj = getJSONObjectFromJSONObject(clientJSONObject, "internal-virtual-router");
	    					primaryJSONObj = getJSONObjectFromJSONObject(clientJSONObject, "primary-virtual-router");	    					
	    					
	    					Hashtable finalClientQueueHash = new Hashtable();
	    					ArrayList tempList = new ArrayList();
	    					
	    					if(backUpJSONObj != null)
	    					{
	    				    	finalClientQueueHash = new Hashtable();
	    				    	tempList = new ArrayList();
	    						finalClientQueueHash = getVRClientQueueHash(backUpJSONObj);
	    						// Keys coming back here have the form
	    						// "backup-virtual-router^vpn!client~priority". On a run with no
	    						// stored previous values, the two counter slots hold -5.
	    						finalClientQueueHash = getFinalStatHash(finalClientQueueHash , this.backupPrevHash , "backup-virtual-router");
	    						
	    					    Enumeration myEnum = finalClientQueueHash.keys();
	    								
	    						while(myEnum.hasMoreElements())
	    						{
	    							String key = (String) myEnum.nextElement();
	    							tempList = (ArrayList)finalClientQueueHash.get(key);
	    				               		    																			
	    			           	    	printOut("Info ==>" + key + " MeasureList ==>" + tempList);
	    			           	    	// Each key gets its own measure list of seven values:
	    			           	    	// delivered delta, discards delta, queued messages, queued
	    			           	    	// work, high-water work, maximum work and percent used.
	    			           	    	addNewMeasure(key , tempList);
	    						}	
	    						
	    					}
	    					
	    					if(internalJSONObj != null)
	    					{
	    						finalClientQueueHash = new Hashtable();
		    				    tempList = new ArrayList();
	    					    finalClientQueueHash = getVRClientQueueHash(internalJSONObj);
	    					    finalClientQueueHash = getFinalStatHash(finalClientQueueHash , this.internalPrevHash , "internal-virtual-router");
	    						
	    						Enumeration myEnum = finalClientQueueHash.keys();
	    								
	    						while(myEnum.hasMoreElements())
	    						{
	    							String key = (String) myEnum.nextElement();
	    							tempList = (ArrayList)finalClientQueueHash.get(key);
	    				               		    																
	    			           	    	printOut("Info ==>" + key + " MeasureList ==>" + tempList);
	    			           	    	addNewMeasure(key , tempList);
	    						}	    						
	    					}
	    					
	    					if(primaryJSONObj != null)
	    					{
	    						finalClientQueueHash = new Hashtable();
		    				    tempList = new ArrayList();
	    						finalClientQueueHash = getVRClientQueueHash(primaryJSONObj);
	    						finalClientQueueHash = getFinalStatHash(finalClientQueueHash , this.primaryPrevHash , "primary-virtual-router");
	    						
	    						Enumeration myEnum = finalClientQueueHash.keys();
	    								
	    						while(myEnum.hasMoreElements())
	    						{
	    							String key = (String) myEnum.nextElement();
	    							tempList = (ArrayList)finalClientQueueHash.get(key);
	    				               		    																
	    			           	    	printOut("Info ==>" + key + " MeasureList ==>" + tempList);
	    			           	    	addNewMeasure(key , tempList);
	    						}		    						    						
	    					}
	    					
	    				}
	    			}
	    			catch(Exception e)
	    			{
	    				e.printStackTrace();

	    				logToErrorFile("Exception" , "[" + entity +"] Exception occured in computeMeasures() for " + targetHost , e.toString());
	    			}
    			}
    	   } 	
    	}
    	catch(Exception e)
        {
    		e.printStackTrace();
    		logToErrorFile("Exception" , "[" + entity +"] Exception occured in computeMeasures() for " + targetHost , e.toString()); 		       		
    	}
	}    	   	
    
    
    
    // Turns delivered/discarded counts into deltas against the previous run;
    // on the first run (no previous values) they are reported as -5
    private Hashtable getFinalStatHash(Hashtable statHash , Hashtable prevHash , String vrType)
    {
    	Hashtable finalStatHash = new Hashtable();
    	
    	try
    	{
    	if(statHash != null && statHash.size() > 0)
    	{
    		Enumeration myEnum = statHash.keys();
    		while(myEnum.hasMoreElements())
    		{
    			String key = (String)myEnum.nextElement();
    			ArrayList tempList = (ArrayList)statHash.get(key);
    			
    			double delivered = ((Double)tempList.get(0)).doubleValue();
    			double discards = ((Double)tempList.get(1)).doubleValue();
    			double length_msgs = ((Double)tempList.get(2)).doubleValue();
    			double length_work = ((Double)tempList.get(3)).doubleValue();
    			double high_water_work = ((Double)tempList.get(4)).doubleValue();
    			double max_work = ((Double)tempList.get(5)).doubleValue();
    			double used_space = ((Double)tempList.get(6)).doubleValue();    			
    		    			
    			// Once a previous map exists, only keys already in it are reported. A client queue
    			// that first appears now is left out until the next run, after it has been stored.
    			if(prevHash != null && prevHash.size() > 0)
    			{					
    				if(prevHash.containsKey(key))
    				{
    					ArrayList tmp = (ArrayList)prevHash.get(key);
    					
    					double delivered1 = ((Double)tmp.get(0)).doubleValue();
    					double discards1 = ((Double)tmp.get(1)).doubleValue();
    					
    					// For example, a previous delivered value of 100 and a current one of 130
    					// gives 30. A current value of 90 after a counter reset gives -5.
    					delivered = getDiffValue(delivered , delivered1);
    					discards = getDiffValue(discards , discards1);    					
    		    						
        				// The section name is prefixed with "^" so the same client and priority
        				// under different virtual routers stay as separate measures.
        				String myKey = "" + vrType + "^" + key;
        				    				
        							
        				tempList = new ArrayList();
        						
        				tempList.add(new Double(delivered));
        				tempList.add(new Double(discards));
        				tempList.add(new Double(length_msgs));
        				tempList.add(new Double(length_work));
        				tempList.add(new Double(high_water_work));
        				tempList.add(new Double(max_work));
        				tempList.add(new Double(used_space));       				
        						
        				finalStatHash.put(myKey, tempList);
        									
    				}
    				
    			} 
    			else
    			{
    				String myKey = "" + vrType + "^" + key;
    				    				
    							
    				ArrayList tempList1 = new ArrayList();
    				
    				// On the first run there is no baseline, so both counter slots get -5. Only
    				// the gauge values are real.
    				for(int i = 0; i < 2; i++)
    				{
                        tempList1.add(new Double(-5));
    				}
    				
    						
    				tempList1.add(new Double(length_msgs));
    				tempList1.add(new Double(length_work));
    				tempList1.add(new Double(high_water_work));
    				tempList1.add(new Double(max_work));
    				tempList1.add(new Double(used_space)); 
    						
    				finalStatHash.put(myKey, tempList1);    				
    			} 				
    		}
    		
    			printOut("Router Type ==>" + vrType);
    			// The stored map holds the raw counters, not the deltas, so the next run subtracts
    			// from absolute values. If the stat map is empty, this block is skipped and the
    			// old baseline is kept.
    			if(vrType.equals("backup-virtual-router"))
    			{
            		backupPrevHash  = (Hashtable)statHash.clone();
    			}
    			else
    			{
    				if(vrType.equals("internal-virtual-router"))
    				{
    					internalPrevHash = (Hashtable)statHash.clone();
    				}
    				else
    				{
    					if(vrType.equals("primary-virtual-router"))
    					{
    						primaryPrevHash = (Hashtable)statHash.clone();
    					}
    				}
    			}
    		
    		} 

    		
    		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	return finalStatHash;
    	
    }
    
    
    
    // Collects the client queue stats of one virtual router, keyed by "msgvpn!client~priority"
    private Hashtable getVRClientQueueHash(JSONObject vrJSONObject)
    {
    	Hashtable finalhash = new Hashtable();
    	try
    	{
    		ArrayList vpnClientList = new ArrayList();
    		Hashtable clientQueueStatHash = new Hashtable();
    		
    		// The XML conversion gives a single object when there is one client element and an
    		// array when there are several, so both shapes are gathered into one list.
    		Object clientObject = vrJSONObject.get("client");
    		
    		if(clientObject instanceof JSONObject)
    		{
    			vpnClientList.add(getJSONObjectFromJSONObject(vrJSONObject, "client"));
    		}
    		
    		if(clientObject instanceof JSONArray)
    		{
    			JSONArray msgvpnJSONArray = (JSONArray) vrJSONObject.get("client");
    			
    			for(int i = 0; i < msgvpnJSONArray.size(); i++)
    			{
    				vpnClientList.add(msgvpnJSONArray.get(i));
    			}
    		}
    		
    		Object msgvpnObject = null;
    		
    		
    			for(int j = 0; j < vpnClientList.size(); j++)
    			{
    				msgvpnObject = vpnClientList.get(j);
    				String clientUserName = "";
    				
    					// An element that is not a JSONObject throws here. The catch then returns
    					// whatever was collected for the earlier clients.
    					JSONObject clientUsrObj = (JSONObject)msgvpnObject;
    					
    					String eventMsgVpn = getValueFromJSONObject(clientUsrObj, "message-vpn");
    					String clientName = getValueFromJSONObject(clientUsrObj, "name");
    					
    			        // Client keys have the form "messagevpn!clientname". A missing field shows
    			        // up as "-", as returned by getValueFromJSONObject.
    			        clientUserName = eventMsgVpn + "!"	+ clientName;
    					    		
    			        clientQueueStatHash = getStatHash(clientUsrObj);
    			    		
    			    		
    			    	
    			        if(clientQueueStatHash != null && clientQueueStatHash.size() > 0)
    			      	{
    			    			
    			      		Enumeration myEnum = clientQueueStatHash.keys();
    			      			
    			      		while(myEnum.hasMoreElements())
    			      		{
    			      			String key = (String) myEnum.nextElement();
    			      			ArrayList tempList = (ArrayList)clientQueueStatHash.get(key);
    			      			
    			      				
    			      				
    			      			// The false flag keeps the raw numbers. A "-" or a value that
    			      			// cannot be parsed becomes -5.
    			      			double delivered = getDoubleValue((String) tempList.get(0) , false);
    			      			double discards = getDoubleValue((String) tempList.get(1) , false);
    			      			double length_msgs = getDoubleValue((String) tempList.get(2) , false);
    			      			double length_work = getDoubleValue((String) tempList.get(3) , false);
    			      			double high_water_work = getDoubleValue((String) tempList.get(4) , false);
    			      			double max_work = getDoubleValue((String) tempList.get(5) , false);
    			      				
    			      				
    			      			double usedSpace = -5;
    			      				
    			      				
    			      				// Work values that are positive are scaled by 2048/1024, which
    			      				// doubles them, for example 10 becomes 20. Any -5 placeholder
    			      				// is left as it is.
    			      				if(length_work > 0)
    			      				{
    			      					length_work = (length_work * 2048) / 1024;
    			      				}
    			      					    			      				
    			      				if(high_water_work > 0)
    			      				{
    			      					high_water_work = (high_water_work * 2048) / 1024;
    			      				}
    			      					    			      				
    			      				if(max_work > 0)
    			      				{
    			      					max_work = (max_work * 2048) / 1024;
    			      				}
    			      					    			      			
    			      				// Used space is queued work as a percent of maximum work, for
    			      				// example 20 of 400 gives 5.0. The doubling cancels out in the
    			      				// ratio. It stays -5 when the maximum is missing or zero.
    			      				if(length_work >= 0 && max_work > 0)
    			      				{
    			      					usedSpace = ((length_work / max_work) * 100);
    			      				}
    			      				    			      		    			      
    			      				
    			      				tempList = new ArrayList();
    			      				tempList.add(new Double(delivered));
    			      				tempList.add(new Double(discards));
    			      				tempList.add(new Double(length_msgs));
    			      				tempList.add(new Double(length_work));
    			      				tempList.add(new Double(high_water_work));
    			      				tempList.add(new Double(max_work));
    			      				tempList.add(new Double(usedSpace));
    			      				
    			      				// Final key is "vpn!client~priority", for example "vpn1!app1~"
    			      				// followed by the queue-priority value.
    			      				finalhash.put((clientUserName + "~" + key), tempList);   
    			      			}
    			    		}
    				
    			}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return finalhash;
    	
    }
    
    
    /**
     * Gathers, for each client-queue entry, six fields as raw strings keyed by queue-priority. A
     * later entry with the same priority replaces an earlier one.
     */
    private Hashtable getStatHash(JSONObject vpnJSONObject)
	{
		Hashtable finalhash = new Hashtable();
		
		try
		{
					
		// If "client-queue" is missing or is a single object rather than an array, the cast or the
		// size call throws. The catch then returns an empty map, or a partial one.
		JSONArray clientQueueJSONArray = (JSONArray) vpnJSONObject.get("client-queue");
	
    			for(int g = 0; g < clientQueueJSONArray.size(); g++)
    			{
    						
    				JSONObject msgvpnObj = (JSONObject)clientQueueJSONArray.get(g);
    				
    				String priorityName = getValueFromJSONObject(msgvpnObj, "queue-priority");
    				
    			
    						String deliveredMsg = getValueFromJSONObject(msgvpnObj, "delivered-msgs");
    						String discards = getValueFromJSONObject(msgvpnObj, "discards-msgs");
    						String lengthMsgs = getValueFromJSONObject(msgvpnObj, "length-msgs");
    						String lengthWork = getValueFromJSONObject(msgvpnObj, "length-work");
    						String highWaterMarkWork = getValueFromJSONObject(msgvpnObj, "high-water-mark-work");
    						String maxWork = getValueFromJSONObject(msgvpnObj, "max-work");
    						    						            			    						
    						ArrayList tempList = new ArrayList();
    						tempList.add(deliveredMsg);
    						tempList.add(discards);
    						tempList.add(lengthMsgs);
    						tempList.add(lengthWork);
    						tempList.add(highWaterMarkWork);
    						tempList.add(maxWork);    						
    						
    						finalhash.put(priorityName, tempList);    		    	
    			}	   
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return finalhash;
		
	}
	
  	
    //-----------------------------------------------------------
	// Sends the SEMP command to the given URL and returns
  	// the XML reply as a String
  	private String getXMLOutput(String urlString , String command)
  	{		
		String xmlOutput = "";
    	
	    // The password field is stored encrypted and is decrypted here for each request. The local
	    // variable hides the field for the rest of the method.
	    String password = EgCrypt.decrypt(this.password);

		SolaceTestHelper th = null;
		HttpURLConnection connection = null;	
		
		try 
		{
			if(urlString.startsWith("https"))
			{
				//  Get the existing system property
			    sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	    	
    	
    	if (urlString.startsWith("https:"))
    	{
    		// The socket factory from this line is not used afterwards. The SSLContext below is
    		// what takes effect.
    		SSLSocketFactory sslSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
    		
    		try
    		{
    		    MyX509TrustManager myMgr = new MyX509TrustManager();
    		    
    		    KeyManager[] km = null;
    		    TrustManager[] trustmgr = new TrustManager[]
				{
					myMgr
				};
    		    
    		    
    		    // Set our TrustManager here
    		    SSLContext sslContext = SSLContext.getInstance("SSL");
    		    sslContext.init(km, trustmgr, new SecureRandom());
    		    // Both settings are process-wide defaults, so they apply to every
    		    // HttpsURLConnection opened later in the JVM, not only to this one.
    		    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
    		    // Overwrite the default HostnameVerifier
    		    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		
    	}
    	
    	try 
    	{  		

        	url = new URL(urlString);
    		// Installs a JVM-wide cookie manager that accepts all cookies, replacing any handler
    		// set earlier.
    		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		} 
    	catch (MalformedURLException mue) 
    	{    
    		 mue.printStackTrace();   
    		return null;
		}		
    	
    	
     	try 
     	{
     		url = new  URL(urlString);
     		connection = (HttpURLConnection)url.openConnection();
    	
     		if(userName.indexOf("\\") >= 0)
     		{
		    	URLConnection.setDefaultAllowUserInteraction(true); 
    		
        		ReportAuthenticator r = new ReportAuthenticator();
        		r.setCredentials(userName, password);
        		Authenticator.setDefault(r);
    		
	    		
				String userDomain = "";
				int spos = 0;		      				
	        	
        		String host = url.getHost(); 
        		int port = url.getPort();
        
        		if (port != -1 && port != 0)
        		{
	          		host= host+":"+port;
	          		connection.setRequestProperty("Host", host);
        		}
        		else
        		{
        			connection.setRequestProperty("Host", host);

        		}
    		}
		
			connection.setConnectTimeout(1000 * timeout);
			connection.setReadTimeout(1000 * timeout);
			connection.setRequestProperty("Cache-control","no-cache");
			connection.setRequestProperty("Pragma", "no-cache");
			
			connection.setDoOutput(true);
			connection.setDoInput(true);

			connection.setRequestProperty("Content-Type", "text/plain");
			connection.setRequestMethod("GET");
		
			// The literal "none" for either the user or the password means no credentials are
			// sent.
			if(!userName.equals("none") && !password.equals("none"))
			{
				// When an NTLM domain system property is present, the credentials go into system
				// properties for that library instead of a Basic Authorization header.
				String ntlmDomain = (String) System.getProperties().get("http.auth.ntlm.domain");
				if (ntlmDomain != null)
				{
					System.getProperties().put("jcifs.smb.client.username", userName);
					System.getProperties().put("jcifs.smb.client.password", password);
				}
				else
				{
					// Set the authorization value
	                connection.setRequestProperty("Authorization", encode(userName, password));
				}
			}
				
		
			// The request is carried out on the helper thread, and this method only waits for its
			// done flag.
			th = new SolaceTestHelper(connection , command);
		
			boolean timedout = false;
			long threadSuspendInterval = 250; // ms
			long startTime = System.currentTimeMillis();
			
			System.out.println("helper done ==> " + th.done);
			// Checks the flag about every 250 ms. The first check comes after one full interval,
			// so waiting can run up to about one interval past the deadline.
			while (true) 
			{
				suspendForPeriod(threadSuspendInterval);
		    
				if (th.done) 
				{
					// Successful completion
					xmlOutput = th.xmlOutputStr;
					break;
				}
				else if ((System.currentTimeMillis() - startTime) >= timeout * 1000L) 
				{
					timedout = true;
					break;
				}
			}

			// On a timeout the helper is interrupted and the result is forced to "", which
			// computeMeasures treats the same as an empty reply.
			if (timedout) 
			{
				// Stop the thread
				th.interrupt();
				th.yield();
				th = null;
				xmlOutput = "";
			}				
		} 
		catch (Exception excp) 
		{
            // Any exception here is printed, and xmlOutput stays "" unless the helper had already
            // finished.
            System.err.println(excp);

		} 
		
		return xmlOutput;
	  
  	}
    
    
	/**
	 * Returns -5 as the 'not available' value for a null, blank or "-" input, and for any parse
	 * failure. Failures are also logged through putErrorMessageToLogfile.
	 */
	public  double getDoubleValue(String value , boolean isBytesToMB)
    {
    	double doubleVal = -5;
        try
        {
        	// A null value throws on this line, and the catch turns that into -5.
        	value = value.trim();
        	
        	if(value != null && value.trim().length() >  0 && !value.equals("-")  )
        	{
        		doubleVal = Double.parseDouble(value);
        		
        		if(isBytesToMB)
        		{
        			// Converts bytes to MB rounded to four places, for example 3145728 becomes
        			// 3.0.
        			doubleVal = roundDouble((doubleVal / BYTES_TO_MB) , 4);
        		}
        	}
        }
        catch(Exception e)
        {
        	doubleVal = -5;
        	putErrorMessageToLogfile("Exception occured in getDoubleValue()");   	       	
        }
			
        return doubleVal;
    }	    
	
	
	 private JSONObject getShowJSONObject(JSONObject xmlJSONObject)
	    {
	    	JSONObject rpcJSONObj = null;
	    	try
	    	{
	    		// No early return is needed for null input, because getJSONObjectFromJSONObject
	    		// returns null for a null parent and so the null passes down the chain.
	    		if(xmlJSONObject == null)
	    		{
	    			rpcJSONObj = null;
	    		}
	    		
	    		JSONObject replyJSONObj = getJSONObjectFromJSONObject(xmlJSONObject ,"rpc-reply");
	    		JSONObject rpcJSONObj1 = getJSONObjectFromJSONObject(replyJSONObj ,"rpc");
	    		JSONObject showJSONObj = getJSONObjectFromJSONObject(rpcJSONObj1 ,"show");
	    		
	    		if(showJSONObj != null)
	    		{
	    			rpcJSONObj = showJSONObj;
	    		}
	    		else
	    		{
	    			rpcJSONObj = null;
	    		}
	    	}
	    	catch(Exception e)
	    	{
	    		printOut("Exception in getJSONObjectFromJSONObject method");   		
	    	}
	    	
	    	return rpcJSONObj;
	    }	
	
	
    protected String getValueFromJSONObject(JSONObject rpcJSONObj ,String paramName)
    {
    	// "-" is the placeholder used throughout for a missing value, and getDoubleValue turns it
    	// into -5.
    	String paramValue = "-";
    	String error = "[getValueFromJSONObject] :";
    	
    	try
    	{
    		if(rpcJSONObj == null)
    		{
    			printOut("jsonObject is  null or empty for the parameter :" + paramName);
    			return paramValue;
    		}
    		
   			// String concatenation turns a missing key into "null", and turns numbers that the XML
   			// conversion may produce back into text.
   			String value = "" + rpcJSONObj.get(paramName);
   		
    		if(value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none"))
     		{
     			paramValue = "-";			
     		}
     		else
     		{
     			paramValue = value.trim();
     		}    		
    	}
    	catch(Exception e)
    	{
    		paramValue = "-"; 
    		e.printStackTrace();
    	}
		
    	return paramValue;   	
    }    

	
    /**
     * Returns null when the parent is null, the key is missing, or the value is not a JSONObject,
     * for example a JSONArray. Exceptions are caught and printed.
     */
    protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject1 , String param1)
    {
    	JSONObject jsonObject = null;
    	
    	try
    	{
    		if(jsonObject1 == null)
    		{
    			jsonObject = null;
    		}
    		
    		jsonObject = (JSONObject) jsonObject1.get(param1);    		
    	}
    	catch(Exception e)
    	{
    		printOut("Exception in getJSONObjectFromJSONObject method");   		
    	}
    	
    	return jsonObject;
    }
    
    
    
    public void printOut(String str)
    {
        System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> "+ str);   	
    }   
	
    public void printOut(String str , boolean print)
    {
    	if(print)
    	{
        System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> "+ str);   	
    	}
    }  	
	
	private String encode(String userName, String password) 
	{
	    // Create a Base64 encoding of username and password
	    String encoding = com.eg.Base64Coder.encodeString(userName + ":" + password);
	    // Removes any line breaks the encoder may insert, so the header value stays on one line.
	    encoding = encoding.replaceAll("(\\r|\\n|\\r\\n)+", "");
	        
	    return "Basic " + encoding;
	}    
    
    public void putErrorMessageToLogfile(String errorMessage)
    {
 
    	// Logs through logToErrorFile, tagged with the reporting name and the entity.
    	logToErrorFile("ERROR :" , reportingName + " : " + entity , errorMessage);    	
    } 	
    
    //-----------------------------
  	// thread control operations
    private  void suspendForPeriod(long ms)
    {
        // Sleeps until an absolute deadline, so an early wake-up or an interrupt only causes
        // another sleep for the time left. Each sleep lasts at least 25 ms, for example 250 ms and
        // then 25 ms if the thread woke after 240 ms.
        long finishTime = System.currentTimeMillis() + ms;
    		 
        while (ms > 0)
        {

            if (ms < 25)
            {
                ms = 25;
            }

            
            try
            {
                Thread.sleep(ms);
            }
            catch (Exception e)
            {
            }
            
            ms = (finishTime - System.currentTimeMillis());
        }
    }
    
    
    public double getDiffValue(double currVal , double prevVal)
    {
    	double diffValue = -5;
    	// Gives -5 when the counter went down, for example after a reset, or when the previous
    	// value was itself the -5 placeholder. For example, 130 against 100 gives 30, and 50
    	// against -5 gives -5.
    	if(currVal >= prevVal && prevVal >= 0)
    	{
    		diffValue = currVal - prevVal;
    		
            if(diffValue < 0)
            {
            	diffValue = -5d;
            }
    	}
    	return diffValue;
    }
    

    public static void main(String[] args) 
    {
 		// Runs a single collection pass. With no earlier run in this instance, both counter slots
 		// report -5.
 		new  SolaceMsgVPNQClTest(args).computeMeasures(new Hashtable());
    }

	protected  double roundDouble(double d, int places) 
	{
		Double dObj = new Double(0.0);
		String roundDoubleStr = "";
		try
		{
		String doubleStr = "";
		if (places <= 0)
		{
			// With no decimal places the value is rounded half away from zero to an int, for
			// example 2.5 gives 3 and -2.5 gives -3.
			roundDoubleStr = "" + (int) (d + ((d > 0.0) ? 0.5 : -0.5));
		}
		else
		{
			if (d < 0.0)
			{
				doubleStr += "-";
				d = -d;
			}

			double power_of_ten = 1.0;

			// Determine power of 10
			for (; places > 0; places--)
			{
				power_of_ten *= 10.0;
			}

			// Adding half a unit of the last place and then truncating rounds half up. For
			// example, 2.345678 to 4 places becomes 2.345728, with whole part 2 and fraction
			// 0.345728.
			d += 0.5 * (1.0 / power_of_ten);

			if (d > 1.0)
			{
				// Get the integral component of the double
				int whole = (int) d;
				doubleStr += whole;
				d -= (double) whole;
			}
			else
			{
				doubleStr += "0";
			}

			if (d > 0.0)
			{
				doubleStr += "."; // Decimal point

				// Adding 1.0 before scaling keeps leading zeros in the fraction. For example,
				// 1.345728 × 10000 gives 13457, and dropping the leading "1" leaves "3457", for
				// the result "2.3457".
				int fract = (int) ((d + 1.0) * power_of_ten);
				String fractStr = "" + fract;

				doubleStr += fractStr.substring(1);
			}
			
		    // Let EgDbInfo format the value, falling back to the raw string
            String formattedValue = EgDbInfo.formatValue(doubleStr) ; 

            // The formatted string from EgDbInfo is used only when it is non-empty. Otherwise the
            // string built by hand is parsed.
            if(formattedValue == null || formattedValue.trim().length() == 0)
            {
            	formattedValue = doubleStr;
            }
            
            roundDoubleStr = formattedValue;		

		}

		dObj = new Double(roundDoubleStr);

		if (dObj.isNaN())
		{
			return 0.0;
		}

		}
		catch(Exception e)
		{
			// If an exception occurs before dObj is reassigned, the method returns 0.0.
			logToErrorFile("Exception " , "[SolaceSystemStatsBase] Exception in  roundDouble method :" + e.toString() , targetHost);
		}
		return dObj.doubleValue();
	}     
    
}
