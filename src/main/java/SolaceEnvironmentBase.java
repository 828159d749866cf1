/*
 * Fetches environment data from a device's /SEMP management endpoint with an XML RPC request,
 * converts the XML reply to JSON, and sorts mainboard sensor readings into three tables keyed by
 * sensor name: voltage, temperature and fan. The constructor builds the URL and registers a lock
 * object and last-run time in static tables keyed by reportingName, so every instance sharing that
 * name also shares throttling. collectMetrics holds that lock and runs collectMeasures only when
 * enough of measurePeriod has passed. collectMeasures calls getXMLOutput, then getValList, and
 * stores the result in the static totalHash for subclasses to read. getXMLOutput runs the request
 * on a SolaceTestHelper thread and polls it until it finishes or the timeout passes.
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
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceEnvironmentBase extends GenericTest 
{
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	private String urlStr = "";
	
	private String sysPackage;
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	
	/**
	 * Last run time in milliseconds per reportingName, shared across instances; collectMetrics
	 * reads and writes it under the per-name lock.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Built with new String so it is a distinct object; it guards the check-then-put on syncHash
	 * in the constructor.
	 */
	private static String gSync = new String("gSync");
	/**
	 * Maps each reportingName to the one String object that all instances with that name lock on
	 * in collectMetrics.
	 */
	private static Hashtable syncHash = new Hashtable();
	
	/**
	 * Replaced in the constructor by the shared per-name lock, so this initial value is never
	 * locked on.
	 */
	private String sync = new String("Solace_Sync1");

	private long lastTime = 0;
	/**
	 * In seconds; multiplied by 1000 for the connect timeout, the read timeout and the helper
	 * polling limit, so 60 gives 60000 ms each.
	 */
	private int timeout = 60;

	private URL url;
	
	private static final String ENVIRONMENT_COMMAND = "<rpc><show><environment></environment></show></rpc>";
	
	/**
	 * Holds, per reportingName, the [volt, temp, fan] list from the last successful collection;
	 * subclasses read it after calling collectMetrics.
	 */
	public static Hashtable totalHash = new Hashtable();
	
	public SolaceEnvironmentBase(String[] as)
	{
		super(as);			
		userName =  getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String ssl = getValueForParam("ssl");
		System.out.println(entity + " username ==>" + userName + " password ==>******" + " ssl ==>" + ssl + " port number ==>" + portNumber);
			
		if(ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes")))	
		{
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr = "https://" + targetHost + ":" +portNumber + "/SEMP";		
			}
			else
			{
				urlStr = "https://" + targetHost + "/SEMP";
			}
		}
		else
		{
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr = "http://" + targetHost + ":" +portNumber + "/SEMP";		
			}
			else
			{
				urlStr = "http://" + targetHost + "/SEMP";
			}
		}
		
		synchronized (gSync)
		{
			// The first instance for a name stores a new lock string and seeds lastTime 0; later
			// instances reuse the same lock object.
			String globalSyncValue = (String)syncHash.get(reportingName);

			if (globalSyncValue == null)
			{
				String syncString = new String(reportingName);

				syncHash.put(reportingName, syncString);
				// Seeding the entry is required because getLastExectionTime unboxes it without a
				// null check; with a value of 0, the first collectMetrics call always collects.
				setLastExectionTime();
			}

			sync = (String)syncHash.get(reportingName);
		}
	}

	/***********************************************************************
	* Set Last total execution time for the test into HashTable
	***********************************************************************/
	private void setLastExectionTime()
	{		
		lastTimeHash.put(reportingName, new Long(lastTime));		
	}

	/***********************************************************************
	* Get Last total execution time from Hash Table
	***********************************************************************/
	private void getLastExectionTime()
	{		
		lastTime = ((Long)lastTimeHash.get(reportingName)).longValue();		
	}	
	
	public void collectMetrics()
	{
		
		//=============================
		// Back Off From Measurement
		//=============================
		synchronized (sync)
		{
			// Reloads the shared time, since another instance with the same reportingName may have
			// run since this one last did.
			getLastExectionTime();

			long callTime = System.currentTimeMillis();

			//===============================
			// If you have not run for a long
			// time, run again.
			//===============================
			long intervalTime = (callTime - lastTime);
			// The threshold is 90% of measurePeriod: with a measurePeriod of 300000 it is 270000,
			// so a call 280000 ms after lastTime collects and one 200000 ms after it does nothing.
			long requestedInterval = (long)(0.9 * measurePeriod);

			boolean collectMeasures = false;

			if (intervalTime >= requestedInterval) 
			{
				collectMeasures = true;
				// The start time is recorded before collecting, then overwritten after, so the
				// next interval is counted from when this collection ended.
				lastTime = callTime;
				setLastExectionTime();
			} 
			
			//===========================
			// Get the Measures
			//===========================
			if (collectMeasures)
			{			
				collectMeasures();
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
	
	public void collectMeasures()
	{
		try
		{
			printOut("URL String ==>" + urlStr +  " Environment CMD ==>" +ENVIRONMENT_COMMAND);			
			String environmentXMLOutputStr = getXMLOutput(urlStr, ENVIRONMENT_COMMAND);
			
			// Only a non-empty list replaces the stored one, so a failed or empty fetch leaves the
			// previous readings in totalHash.
			ArrayList arr = getValList(environmentXMLOutputStr);
			
			if(arr != null && arr.size() > 0)
			{			
				totalHash.put(reportingName, arr);
			}			
			
			System.out.println("Total Hash ==>" +totalHash);			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Exception", "[] Exception occured in collectMeasures() for " + targetHost, e.toString());
		}
	}
	
	public ArrayList getValList(String xmlString) 
	{
		// Stays empty unless the reply has a rpc-reply/rpc/show/environment/mainboard/sensors
		// chain; otherwise it gets exactly three tables, in the fixed order volt, temp, fan, which
		// subclasses index by position.
		ArrayList finalList = new ArrayList();
		
		try
		{
			if(xmlString != null && xmlString.trim().length() > 0 && !xmlString.contains("schema validation error"))
			{
				
			}
			 
			Object obj=null;
			JSONParser parser=new JSONParser();			
			// The XML reply becomes org.json, then a string, then is re-parsed with json-simple so
			// the later lookups work on json-simple objects.
			org.json.JSONObject xmlJSONObj = XML.toJSONObject(xmlString);
			String jsonString = xmlJSONObj.toString();	
			String total = "";
			String description = "";
			String display = "";
			String unit = "";
			// Each table maps sensor name to a two-item list [status, value]; a repeated name
			// overwrites the earlier entry.
			Hashtable voltSensorHash =  new Hashtable();
			Hashtable tempSensorHash =  new Hashtable();
			Hashtable fanSensorHash =  new Hashtable();
			if(jsonString != null && jsonString.trim().length() > 0)
			{
				obj = parser.parse(jsonString);
				JSONObject jsonObject = (JSONObject) obj;				
				JSONObject showJSONObject = getShowJSONObject(jsonObject);		
				if(showJSONObject != null)
				{
					JSONObject environmentJSONObject = getJSONObjectFromJSONObject(showJSONObject, "environment");
					JSONObject mainboardJSONObject = getJSONObjectFromJSONObject(environmentJSONObject, "mainboard");
					JSONObject sensorsJSONObject = getJSONObjectFromJSONObject(mainboardJSONObject, "sensors");
					if(sensorsJSONObject != null)
					{
						// A single sensor element comes back as one JSONObject, while repeated
						// elements come back as a JSONArray, so both shapes are handled.
						Object obj1 = sensorsJSONObject.get("sensor");
						if(obj1 instanceof JSONObject)
						{
							JSONObject sensorJSONObject = getJSONObjectFromJSONObject(sensorsJSONObject, "sensor");
							String type = getValueFromJSONObject(sensorJSONObject, "type");
							String name = getValueFromJSONObject(sensorJSONObject, "name");							
							String status = getValueFromJSONObject(sensorJSONObject, "status");
							String value = getValueFromJSONObject(sensorJSONObject, "value");
							
							// Type is matched by prefix; sensors whose type starts with none of
							// Volt, Temp or Fan are dropped, and a missing type becomes "-" and is
							// dropped too.
							if(type.startsWith("Volt"))
							{
								ArrayList tempArr = new ArrayList();
								tempArr.add(new String(status));
								tempArr.add(new String(value));
								
								voltSensorHash.put(name, tempArr);
							}
							else if(type.startsWith("Temp"))
							{
								ArrayList tempArr = new ArrayList();
								tempArr.add(new String(status));
								tempArr.add(new String(value));
								
								tempSensorHash.put(name, tempArr);
							}
							else if(type.startsWith("Fan"))
							{
								ArrayList tempArr = new ArrayList();
								tempArr.add(new String(status));
								tempArr.add(new String(value));
								
								fanSensorHash.put(name, tempArr);
							}
							
						}
						
						if(obj1 instanceof JSONArray)
						{
							JSONArray sensorJSONArray = (JSONArray)sensorsJSONObject.get("sensor");
							if(sensorJSONArray != null)
							{
								for(int i=0; i<sensorJSONArray.size(); i++)
								{
									JSONObject sensorObject = (JSONObject)sensorJSONArray.get(i);
									String type = getValueFromJSONObject(sensorObject, "type");
									String name = getValueFromJSONObject(sensorObject, "name");					
									String status = getValueFromJSONObject(sensorObject, "status");
									String value = getValueFromJSONObject(sensorObject, "value");
									
									if(type.startsWith("Volt"))
									{
										ArrayList tempArr = new ArrayList();
										tempArr.add(new String(status));
										tempArr.add(new String(value));
										
										voltSensorHash.put(name, tempArr);
									}
									else if(type.startsWith("Temp"))
									{
										ArrayList tempArr = new ArrayList();
										tempArr.add(new String(status));
										tempArr.add(new String(value));
										
										tempSensorHash.put(name, tempArr);
									}
									else if(type.startsWith("Fan"))
									{
										ArrayList tempArr = new ArrayList();
										tempArr.add(new String(status));
										tempArr.add(new String(value));
										
										fanSensorHash.put(name, tempArr);
									}
								}
							}
						}
						
						finalList.add(voltSensorHash);
						finalList.add(tempSensorHash);
						finalList.add(fanSensorHash);
						
					}
				}
			}
		}
		catch (Exception ex) 
		{
			// On any exception the list is returned as built so far, which may be empty.
			ex.printStackTrace();
		}
		return finalList;
	}
	
	private String getXMLOutput(String urlString, String command)
	{
		// Returned unchanged as "" when the request throws; a malformed URL or a timeout returns
		// null instead.
		String xmlOutputString = "";
		
		// --[ set up the authorisation to access the Solace device ]------------
		String auth = EgCrypt.decrypt(password);


		// --[ Ignore SSL Certifcates ]-----------------------------------------

		try 
		{
			if (urlString.startsWith("https"))
			{
				Properties p = System.getProperties();
				sysPackage = (String)p.get("java.protocol.handler.pkgs");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Installs the custom trust manager and hostname verifier as process-wide
		// HttpsURLConnection defaults, so they also apply to every later HTTPS connection in the
		// JVM.
		if (urlString.startsWith("https:")) 
		{
			SSLSocketFactory f = (SSLSocketFactory)SSLSocketFactory.getDefault();

			try 
			{
				MyX509TrustManager xtm = new MyX509TrustManager();
				KeyManager mgr[] = null;
				TrustManager tm[] = {xtm};
				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init(mgr, tm, new java.security.SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		// --[ Access Solace ]--------------------------------------------------
		try
		{
			url = new URL(urlString);
			// Sets a process-wide default cookie handler that accepts all cookies, so session
			// cookies from the device are kept across requests.
			CookieManager cookieManager = new CookieManager (null, CookiePolicy.ACCEPT_ALL);

			CookieHandler.setDefault (cookieManager);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}

		try
		{

			url = new URL(urlString);

			HttpURLConnection c = (HttpURLConnection) url.openConnection();

			// A username containing a backslash registers a process-wide Authenticator with the
			// decrypted password and sets the Host header explicitly, with the port only when the
			// URL has one.
			if (userName.indexOf("\\") >= 0)
			{
				URLConnection.setDefaultAllowUserInteraction (true);

				ReportAuthenticator obj = new ReportAuthenticator();
				obj.setCredentials(userName, auth);
				Authenticator.setDefault(obj);

				String hostName = "";
				int port;

				String host = url.getHost();
				port = url.getPort ();
				if((port != -1) && (port != 0))
					c.setRequestProperty("Host", host + ":" + port);
				else
					c.setRequestProperty("Host", host);
			}

			c.setConnectTimeout(timeout * 1000);
			c.setReadTimeout(timeout * 1000);
			c.setRequestProperty("Cache-control", "no-cache");
			c.setRequestProperty("Pragma", "no-cache");
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setRequestProperty("Content-Type", "text/plain");
			c.setRequestMethod("GET");

			// Credentials are sent only when neither the username nor the stored password is
			// "none"; if the http.auth.ntlm.domain property is set they go into jcifs system
			// properties, otherwise into a Basic Authorization header.
			if(!userName.equals("none") && !password.equals("none"))
			{
				Properties prop1 = System.getProperties();
				String domain = (String)prop1.get("http.auth.ntlm.domain");
				if(domain != null)
				{
					System.getProperties().put("jcifs.smb.client.username", userName);
					System.getProperties().put("jcifs.smb.client.password", auth);
				}
				else
				{
					c.setRequestProperty("Authorization", encode(userName, auth));
				}
			}

			// The helper thread performs the exchange and sets done and xmlOutputStr when it
			// finishes; this thread polls every 250 ms for up to timeout seconds.
			SolaceTestHelper threadHelper = new SolaceTestHelper(c, command);
			long threadTimeout = 0;
			long sleepTime = 250;
			long time = System.currentTimeMillis();
			System.out.println("helper done ==> " + threadHelper.done);
			do
			{
				suspendForPeriod(sleepTime);

				if (threadHelper.done)
				{
					xmlOutputString = threadHelper.xmlOutputStr;
					return xmlOutputString;
				}

			} while ((System.currentTimeMillis() - time) < timeout * 1000L);

			// On timeout the helper is interrupted and null is returned, so collectMeasures gets
			// no data for this cycle.
			threadHelper.interrupt();

			Thread.yield();
			xmlOutputString = null;

			return xmlOutputString;
		}
		catch (Exception e)
		{
			System.err.println(e);
		}

		return xmlOutputString;
	}
	
	/**************************************************************************
	 * Suspend the thread for the specified see period.
	 **************************************************************************/

	private void suspendForPeriod(long time)
	{
		// Sleeps until an absolute end time, so an interrupted or early wake-up sleeps again only
		// for what remains.
		long endTime = System.currentTimeMillis() + time;

		while (time > 0)
		{
			// Remaining times under 25 ms are raised to 25, so with 10 ms left the method
			// oversleeps by 15 ms and then exits because the remainder is no longer positive.
			if (time < 25)
			{
				time = 25;
			}

			try
			{
				Thread.sleep(time);
			}
			catch (Exception e)
			{
			}

			time = (endTime - System.currentTimeMillis());
		}
	}
	
	private String encode(String username, String password)
	{
		// Builds "user:password" (user a, password b gives "a:b"), encodes it, removes any line
		// breaks the encoder inserts, and prefixes "Basic ".
		final String s = username + ":" + password;
		String encoded = com.eg.Base64Coder.encodeString(s);

		encoded = encoded.replaceAll("(\\r|\\n|\\r\\n)+","");
		return "Basic " + encoded;
	}
	
	/***********************************************************************
	 * Print out data to Log file with Date and Time
	 ***********************************************************************/
	public void printOut(String str)
	{
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
	}

	/***********************************************************************
	 * Print out data to Log file with Date and Time
	 ***********************************************************************/
	public void printOut(String str, boolean debug)
	{
		if (debug)
		{
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
		}
	}

	/**************************************************************************
	 * Method to log all the error into one file
	 **************************************************************************/
	public void putErrorMessageToLogfile(String str)
	{
		logToErrorFile("ERROR :", reportingName + " : " + entity, str);
	}
	
	public void putInfoMessageToLogfile(String str)
	{
		logToErrorFile("INFO :", reportingName + " : " + entity, str);
	}
	
	public void putWarningMessageToLogfile(String str)
	{
		logToErrorFile("WARNING :", reportingName + " : " + entity, str);
	}
	
	/**
	 * Runs a single collection directly, without the collectMetrics throttle.
	 */
	public static void main(String[] args)
	{
		SolaceEnvironmentBase solaceEnvironmentBase = new SolaceEnvironmentBase(args);
		solaceEnvironmentBase.collectMeasures();
	}
	
	public double getDoubleValue(String value)
	{
		// -5 marks a missing reading: "1200" gives 1200.0, a blank string gives -5 silently, and
		// "-" or null gives -5 through the catch and logs an error.
		double finalValue = -5;

		try
		{
			String value1 = value.trim();

			if(value1 != null && value1.trim().length() > 0)
			{
				finalValue = Double.parseDouble(value1);
			}
		}
		catch(Exception exception)
		{
			finalValue = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}

		return finalValue;
	}
	
	/**********************************************************************************
	 * This method is used to get the JSONObject for the "show" key from the main json
	 **********************************************************************************/
	private JSONObject getShowJSONObject(JSONObject jsonObject)
	{
		JSONObject showJSONObject = null;

		try
		{
			if(jsonObject == null)
			{
				return showJSONObject; 
			}

			//--1. create object for rpc-reply  ---------------------
			JSONObject rpcReplyJSONObject = getJSONObjectFromJSONObject(jsonObject,"rpc-reply");
			
			//--2. create object for rpc  --------------------------
			JSONObject rpcJSONObject = getJSONObjectFromJSONObject(rpcReplyJSONObject,"rpc");

			//--3. create object for show  -----------------------
			JSONObject showTempJSONObject = getJSONObjectFromJSONObject(rpcJSONObject,"show");
			
			if(showTempJSONObject != null)
			{
				showJSONObject = showTempJSONObject;
			}
			else
			{
				return null;
			}
		}
		catch (Exception ee)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");	
		}

		return showJSONObject;
	}
	
	/**
	 * Returns null for a null parent or a missing key; a value that is not an object throws
	 * ClassCastException, which is caught, logged, and also gives null.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key)
	{
		JSONObject tempObj = null;

		try
		{
			if(jsonObject == null)
			{
				return tempObj; 
			}
			tempObj =(JSONObject)jsonObject.get(key);
		}
		catch (Exception ee)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");	
		}
		return tempObj;
	}
	
	protected String getValueFromJSONObject(JSONObject jsonObject, String value)
	{
		String noneString = "-";
		String temp = noneString;
		String preTag = "[getValueFromJSONObject] :";
		
		try
		{	
				if(jsonObject == null)
				{
					printOut("jsonObject is  null or empty for the parameter :" + value);
					return noneString;
				}
			
				// Concatenating with "" turns a missing key into the text "null", which the next
				// check maps to "-" along with blank and "none" values.
				temp = ""+jsonObject.get(value);

				if(temp == null || temp.trim().length() == 0 || temp.equalsIgnoreCase("null") || temp.equalsIgnoreCase("none"))
				{
					temp = noneString;
				}
				else
				{
					temp = temp.trim();
				}
			}
			catch (Exception ee)
			{
				temp = noneString;
				ee.printStackTrace();
			}
			return temp;
	}
}
