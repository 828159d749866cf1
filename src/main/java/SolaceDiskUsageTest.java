/*
 * Polls an HTTP or HTTPS endpoint with a fixed XML request for disk details and reports four
 * measures per disk. The constructor builds the URL once from the test parameters. Each
 * computeMeasures call has getXMLOutput send the request through a helper object and wait up to
 * the timeout; getDiskList then turns the XML reply into JSON and gathers each disk's raw figures
 * into a table keyed by "file-system:mounted-on". computeMeasures scales and rounds those figures,
 * derives a usage percentage and passes them to addNewMeasure. Throughout, -5 marks a figure that
 * could not be read.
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

public class SolaceDiskUsageTest extends GenericTest
{
	
	
	/**
	 * Cleared after the first "no disk details" log, so later empty polls stay silent.
	 */
	private boolean isFirst = true;
	private String userName = "";
	private String password = "";
	private String portNumber = ""; 
	private String urlStr = "";
	private String sysPackage;
	private URL url;
	/**
	 * In seconds; used for the connect timeout, the read timeout and the limit on waiting for the
	 * helper.
	 */
	private int timeout = 60; //60 seconds
	
	/**
	 * Divisor of 1,048,576: a raw figure of 2097152 becomes 2.0.
	 */
	private long kbToGb = 1024*1024;
	
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";  
	/**
	 * The "hh ... a" pattern gives a 12-hour clock with an AM/PM marker.
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern); 
	/**
	 * The same request body is sent on every poll.
	 */
	private static final String SYSTEM_DISK_COMMAND = "<rpc><show><disk><detail/></disk></show></rpc>";
	


	/**
	 * Constructor
	 */
	public SolaceDiskUsageTest(String args[])
	{
		super(args);
		isNewDynamicInfoTest = true;
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		
		String ssl = getValueForParam("ssl");
		
		if(ssl != null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes")) )
		{
			//SSL
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr="https://" + targetHost + ":" + portNumber +"/SEMP";
			}
			else
			{
				urlStr="https://" + targetHost + "/SEMP";
			}
		}
		else
		{
			//non SSL
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr="http://" + targetHost + ":" + portNumber +"/SEMP";
			}
			else
			{
				urlStr="http://" + targetHost + "/SEMP";
			}
		}
		
	}
	
	public void computeMeasures(Hashtable prevData)
	{
		
		ArrayList disklist = new ArrayList();
		double percentUse = -5d;
		
		try
		{
			// getXMLOutput returns "" on timeout or error and null for a malformed URL; the check
			// below skips both.
			String xmlOutStr = getXMLOutput(urlStr, SYSTEM_DISK_COMMAND); ;
			
			if(xmlOutStr != null && xmlOutStr.trim().length() >0)
			{
				disklist = getDiskList(xmlOutStr);
			}
			if(disklist == null || disklist.size() == 0)
			{
				if(isFirst)
				{
					logToErrorFile("Info", "[SolaceDiskUsageTest] No disk related details available for", targetHost);
					isFirst = false;
				}
				return;
			}
			// getDiskList returns either an empty list or one holding a single table.
			Hashtable disktable = (Hashtable) disklist.get(0); //the list holds a single table of all disks
			
			if(disktable == null || disktable.size() == 0)
			{
				if(isFirst)
				{
					logToErrorFile("Info", "[SolaceDiskUsageTest] No disk related details available for", targetHost);
					isFirst = false;
				}
				return;
			}
			// Cleared only once real disk data has been found.
			isNewDynamicInfoTest = false;
			
			
			Hashtable diskHT = new Hashtable();
			String diskName = "";
			for(Enumeration e = disktable.keys(); e.hasMoreElements();)
			{
				diskName  = (String)e.nextElement();
				ArrayList diStats = (ArrayList)disktable.get(diskName);
				
				
				// Index order (total, used, available) matches the order getDiskList adds them.
				String totStrValue = (String)diStats.get(0);
				String usedStrValue = (String)diStats.get(1);
				String availStrValue = (String)diStats.get(2);
				
				
				double tot = getDoubleValue(totStrValue);
				double used =getDoubleValue(usedStrValue);
				double avail = getDoubleValue(availStrValue);
				
				// Only positive figures are scaled and rounded, so the -5 marker from
				// getDoubleValue passes through unchanged as a reported value.
				if(tot > 0)
				{
					tot = tot/kbToGb;
					if(tot>0)
					{
						tot = roundDouble(tot,4);
					}
				}
				
				if(used > 0)
				{
					used = used/kbToGb;
					if(used>0)
					{
						used = roundDouble(used,4);
					}
				}
				
				if(avail > 0)
				{
					avail = avail/kbToGb;
					if(avail>0)
					{
						avail = roundDouble(avail,4);
					}
				}
				
				// Reset for each disk so one disk's percentage never carries over to the next.
				percentUse = -5d;
				if(used > 0 && tot >0)
				{
					// Example: used 1.5 and total 2.0 give 75.0; if either is not positive the
					// value stays -5.
					percentUse  = (used/tot)*100;
					if(percentUse >0)
					{
						percentUse = roundDouble(percentUse,4);
					}
				}
				
				
				ArrayList measures = new ArrayList();
				measures.add(new Double(tot));
				measures.add(new Double(used));
				measures.add(new Double(avail));
				measures.add(new Double(percentUse));

				
				printOut("Info:"+diskName+" meaure:"+measures);
				
				// One measure row per disk, named by its "file-system:mounted-on" key.
				addNewMeasure(diskName,measures);
			}
			
			
			
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	
	
	
	/**
	 * Returns the XML string message, by opening http/https connection
	 * 
	 * @param : urlstr for URL of type http or https
	 * @param : command
	 * 
	 * @return : String (XML output)
	 */
	private String getXMLOutput(String urlstr,String cmd) 
	{    
		String xml_Str = "";;
		
		// Shadows the field with the decrypted value, which is what the authentication code below
		// uses.
		String password = EgCrypt.decrypt(this.password);
		
		SSLSocketFactory mySSLSocketFactory = null;

		try
		{
			if(urlstr.startsWith("https"))
			{
				sysPackage =  (String)System.getProperties().get("java.protocol.handler.pkgs");
			}
		}catch(Exception e) { e.printStackTrace(); }

		// If it is https url then use the trust manager
		if(urlstr.startsWith("https:")) 
		{
			mySSLSocketFactory = (SSLSocketFactory)SSLSocketFactory.getDefault();
			TrustManager[] trustManager = null;

			try
			{
				MyX509TrustManager mx = new MyX509TrustManager();
				KeyManager[] keyManagers = null;
				trustManager = new TrustManager[] {mx};
				// Sets the default socket factory and hostname verifier for every
				// HttpsURLConnection in the JVM, not only this one.
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(keyManagers, trustManager, new java.security.SecureRandom());

				MyHostnameVerifier hnv = new MyHostnameVerifier();
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());                
				HttpsURLConnection.setDefaultHostnameVerifier(hnv);
			} 
			catch (Exception e){e.printStackTrace();}
		}

		try 
		{
			
			// This first construction only validates the URL; a malformed one returns null at
			// once. The cookie handler installed here is also JVM-wide.
			url =new URL(urlstr);
			
			/**
			 * So that, no need to maintain cookie sessions by ourselves 
			 */    
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}


		//try to open the URL connection (http/https)
		try
		{
			url = new URL(urlstr);
			HttpURLConnection con =(HttpURLConnection)url.openConnection();

			// A backslash in the user name installs a JVM-wide default Authenticator with the
			// credentials and sets an explicit Host header.
			if(userName.indexOf("\\")>=0)
			{
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator rAuth = new ReportAuthenticator();
				rAuth.setCredentials(userName, password);
				Authenticator.setDefault(rAuth);
				String pkg = "";
				int resp = 0;
				String host1 = url.getHost();
				int port = url.getPort();
				// getPort returns -1 when the URL names no port, so the header then holds only the
				// host.
				if(port!=-1 && port!=0)
				{
					con.setRequestProperty("Host", host1+":"+port);

				}else
				{
					con.setRequestProperty("Host", host1);
				}
			}
			
			con.setConnectTimeout(timeout*1000); //time out in milli seconds
			con.setReadTimeout(timeout*1000); //time out in milli seconds
			con.setRequestProperty("Cache-control", "no-cache");
			con.setRequestProperty("Pragma", "no-cache");

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/plain");
			con.setRequestMethod("GET");


			// Credentials are sent only when neither value is "none". With an NTLM domain system
			// property set, they go into system properties instead of a Basic Authorization
			// header.
			if(!(userName.equals("none")) && !(password.equals("none")))
			{
				String ntlmDomain = (String)System.getProperties().get("http.auth.ntlm.domain");

				if(ntlmDomain != null)
				{
					System.getProperties().put("jcifs.smb.client.username",userName);
					System.getProperties().put("jcifs.smb.client.password",password);
				}
				else
				{
					con.setRequestProperty("Authorization", encode(userName, password));
				}
			}
			
			// The request goes out through the helper, which this method polls via its done flag
			// and xmlOutputStr field.
			SolaceTestHelper helper = new SolaceTestHelper(con, cmd);
			long threadTimeout = 0;
			long THREAD_SLICE = 250;

			threadTimeout = System.currentTimeMillis();
			System.out.println("helper done ==> "+helper.done);
			
			// Checks every 250 ms, so a reply is picked up at most about a quarter second late.
			while (true) 
			{ 
				suspendForPeriod(THREAD_SLICE);
				
				if (helper.done) 
				{// thread finished its job
					xml_Str = helper.xmlOutputStr;
					break;
				
				} 
				else if ((System.currentTimeMillis() - threadTimeout) >= timeout * 1000L) 
				{// check for timeout
					// interrupt thread
					helper.interrupt();
					Thread.yield();
					// On timeout xml_Str stays "", which computeMeasures treats as having no data.
					break;
				}
			}
			helper = null;
		
		}
		
		catch(Exception ex)
		{
			// Any failure here is printed, and the method returns "" or whatever had been read by
			// then.
			System.err.println(ex);
		}

		return xml_Str;
	}
	
	
	/**
	 * This method returns the Hashtable created out of XML output (SEMP response)
	 * 
	 * @param : output.xml string form of SEMP response 
	 * 
	 * @return : ArrayList object contains Hashtable object
	 */
	private ArrayList getDiskList(String outStr)
	{
		
		ArrayList alist = new ArrayList();
		
		try
		{
			if(outStr == null || outStr.trim().length() <= 0)
			{
				 return alist;
			}

			// A reply reporting a schema validation error yields an empty list, the same as no
			// data.
			if(outStr.contains("schema validation error"))
			{
				return alist;
			}
			
			final String METHODNAME = "[getDiskList]";
			
			// XML.toJSONObject turns a repeated element into a JSONArray and a single one into a
			// JSONObject, which is why disk-info is handled both ways below.
			String jsonstr = XML.toJSONObject(outStr).toString();
			
			JSONParser jparser = new JSONParser();
			JSONObject jsonObj = null;
			JSONObject showJSONObj = null;
			Hashtable disktable = new Hashtable();
			
			
			if(jsonstr != null && jsonstr.trim().length() > 0)
			{
				jsonObj = (JSONObject)jparser.parse(jsonstr); 
				
				showJSONObj = getShowJSONObject(jsonObj);		
				
				String avFilePageinRateStr="";
				String avFilePageoutRateStr="";
				String avMemoryPageScanRateStr="";
				String systemLoadStr="";
				String numberOfruningThreadsStr="";
				String averageCPUUtilisationStr="";
				
				if(showJSONObj != null)
				{
					JSONObject diskJSONObject = getJSONObjectFromJSONObject(showJSONObj,"disk");
					
					JSONObject diskInfosJSONObject = getJSONObjectFromJSONObject(diskJSONObject,"disk-infos");

					// If disk or disk-infos is absent, the null lookup throws inside the try, and
					// the list comes back empty because the table has not yet been added.
					Object o = diskInfosJSONObject.get("disk-info");

					if(o instanceof JSONObject)
					{
						ArrayList  diStats = new ArrayList();
						JSONObject diskInfoObj = getJSONObjectFromJSONObject(diskInfosJSONObject,"disk-info");
						
						String fileSys = getValueFromJSONObject(diskInfoObj,"file-system");
						String mountOn = getValueFromJSONObject(diskInfoObj,"mounted-on");
						String blocks = getValueFromJSONObject(diskInfoObj,"blocks");
						String used = getValueFromJSONObject(diskInfoObj,"used");
						String avail = getValueFromJSONObject(diskInfoObj,"available");
						
						// Example: file-system "/dev/sda1" and mounted-on "/data" give the key
						// "/dev/sda1:/data"; a missing part shows as "-".
						String diskName = fileSys+":"+mountOn;
						
						diStats.add(blocks);
						diStats.add(used);
						diStats.add(avail);
						
						disktable.put(diskName, diStats);
					}	
					
					if(o instanceof JSONArray)
					{
						JSONArray diskInfoArr = (JSONArray)diskInfosJSONObject.get("disk-info");
						
						if(diskInfoArr != null)
						{
							JSONObject diskInfoObj;
							for(int obc=0;obc<diskInfoArr.size();obc++)
							{
								diskInfoObj = (JSONObject)diskInfoArr.get(obc);
								
								String fileSys = getValueFromJSONObject(diskInfoObj,"file-system");
								String mountOn = getValueFromJSONObject(diskInfoObj,"mounted-on");
								String blocks = getValueFromJSONObject(diskInfoObj,"blocks");
								String used = getValueFromJSONObject(diskInfoObj,"used");
								String avail = getValueFromJSONObject(diskInfoObj,"available");
								
								String diskName = fileSys+":"+mountOn;
								
								ArrayList  diStats = new ArrayList();
								
								diStats.add(blocks);
								diStats.add(used);
								diStats.add(avail);
								
								// Entries with the same key overwrite earlier ones, so the last
								// disk with that key wins.
								disktable.put(diskName, diStats);
							}
										
						}
					}		
					// Added even when no disk-info entry was found; computeMeasures then stops on
					// the empty table.
					alist.add(disktable);
					
					
				}

			} //for if(jsonstr != null && jsonstr.trim().length() > 0)
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		
		
		return alist;	
		
		
	}
	
	/**
	 * Returns 'show' JSON object 
	 * @param JSONObject 
	 * @return JSONObject 
	 */
	private JSONObject getShowJSONObject(JSONObject jsonObj)
	{
		JSONObject jsonObject = null;
		try
		{
			if(jsonObj == null)
			{
				return jsonObject;
			}
			// Walks rpc-reply, then rpc, then show; a missing level yields null, and each later
			// lookup then returns null.
			JSONObject rpcReplyJSONObject = getJSONObjectFromJSONObject(jsonObj,"rpc-reply");
			JSONObject rpcJSONObject = getJSONObjectFromJSONObject(rpcReplyJSONObject,"rpc");
			JSONObject showJSONObject = getJSONObjectFromJSONObject(rpcJSONObject,"show");
			
			if(showJSONObject != null )
			{
				jsonObject = showJSONObject; 
			}
			else
			{
				jsonObject = null; 
			}
		}
		catch(Exception ee)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		
		return jsonObject;
	}
	
	/**
	 * Returns the trimmed string value for the given key, or "-" when it is missing
	 * @param jsonObject
	 * @param key
	 * @return String value
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject,String key)
	{
		String value = "-";
		String FEATURE_NAME = "[getValueFromJSONObject] :";
		
		try
		{
			if(jsonObject == null) 
			{
				printOut("jsonObject is  null or empty for the parameter :" + key);
				return value;
			}
			
			// A missing key concatenates to the text "null", which the check below maps to "-"
			// along with empty text and "none".
			value = ""+jsonObject.get(key);
			
			if(value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null")|| value.equalsIgnoreCase("none"))
			{
				value="-";
			}
			else
			{
				value = value.trim();
			}

		}
		catch(Exception ee)
		{
			value="-";
			ee.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Returns JSONObject for given key  
	 * @param JSONObject 
	 * @param String 
	 * @return JSONObject 
	 */
	protected JSONObject  getJSONObjectFromJSONObject(JSONObject jsonObject,String key)
	{

		JSONObject returnJSONObject = null;
		try
		{
			if(jsonObject == null)
			{
				return returnJSONObject;
			}

			// A value that is not a JSON object, such as an array or a string, throws
			// ClassCastException, which is caught so null is returned.
			returnJSONObject= (JSONObject)jsonObject.get(key);		
		}
		catch(Exception ee)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return returnJSONObject;
	}
	
	public void printOut(String msg)
	{
		// Each line is prefixed with the entity, the reporting name and the current time.
		System.out.println(" >> [ "+entity+" ] : [ "+reportingName +" ] : [ "+mySDF.format(new java.util.Date())+" ] : >> "+ msg);
	}
	
	public void printOut(String msg, boolean print)
	{
		if(print)
		{
			System.out.println(" >> [ "+entity+" ] : [ "+reportingName +" ] : [ "+mySDF.format(new java.util.Date())+" ] : >> "+ msg);
		}
	}
	
	/**
	 * This method gets the double value for given string
	 * @param String strValue
	 * @return double value
	 */
	public double getDoubleValue(String strValue)
	{
		double value = -5;
		try
		{
			strValue = strValue.trim();
			// Empty text and "-" return -5 without logging, while text that fails to parse returns
			// -5 and logs an error.
			if(strValue != null && strValue.trim().length() > 0 && !strValue.equals("-"))
			{
				value = Double.parseDouble(strValue);
			}
		}catch(Exception e)
		{
			value = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return value;
	}
	

	/**
	 * Encodes the username and password 
	 * 
	 * @param : username	
	 * @param : password
	 */
	private String encode(String username, String password) 
	{
		String to1 = (username + ":" + password);
		
		// Strips any line breaks the encoder inserts so the header value stays on one line.
		String encoded = com.eg.Base64Coder.encodeString(to1).replaceAll("(\\r|\\n|\\r\\n)+", "");
		
		return("Basic " + encoded); 
	}
	
	/**
	 * This method logs the error message to Error log file
	 * @param String errors as error message
	 */
	public void putErrorMessageToLogfile(String errors)
	{
		logToErrorFile("ERROR :", reportingName +" : "+ entity , errors);
	}
	
	/**
	 * This method pauses the current thread based on the given time.
	 */
	private void suspendForPeriod(long miliSeconds)
	{
		// Sleeps until the absolute deadline, retrying after early wakeups, with at least 25 ms
		// per sleep; for 250 ms, waking at 240 leaves 10, so it sleeps 25 more.
		long sleepTime = miliSeconds + System.currentTimeMillis();
		while(miliSeconds > 0) 
		{
			if (miliSeconds < 25)
			{
				miliSeconds = 25;
			}
			try {Thread.sleep(miliSeconds);} catch(Exception e) { }
			miliSeconds = sleepTime - System.currentTimeMillis();
		}
	}
	
	/**
	 * Runs a single poll with the command-line arguments as the test parameters.
	 */
	public static void main(String[] args) {
		Hashtable ht = new Hashtable();
		new SolaceDiskUsageTest(args).computeMeasures(ht);
	}
	
	/**
	 * This method is used for the rounding.
	 * @param double value
	 * @param int decimalPoint
	 * @return double value
	 */
	protected double roundDouble(double dValue,int iDecimalPt)
	{
		double toReturn = 0.0;
		try
		{
			String strRound="";
			if (iDecimalPt<=0)
			{
				// Zero or fewer places rounds half away from zero by truncating toward zero: 2.6
				// becomes 3 and -2.6 becomes -3.
				strRound+=((int)(dValue+((dValue>0)?0.5:-0.5)));
			}
			else
			{
				String strPrepend="";
				if (dValue<0)
				{
					strPrepend+="-";
					dValue=-dValue;
				}
				// Adding half a unit in the last place before truncating rounds half up; 1.23456
				// at 4 places becomes 1.23461.
				dValue+=0.5*Math.pow(10,-iDecimalPt);
				if (dValue>1)
				{
					strRound+=((int)dValue);
					strPrepend+=strRound;
					// The integer part is moved into the text and only the fraction is kept;
					// 1.23461 leaves about 0.23461.
					dValue-=(int)dValue;
				}
				else
				{
					strRound="0";
					strPrepend+=strRound;
				}
				if (dValue>0)
				{
					// Adding 1 keeps leading zeros of the fraction; (1.23461)*10000 truncates to
					// 12346, and dropping the first digit gives "1.2346".
					strRound=""+((int)((dValue+1)*Math.pow(10,iDecimalPt)));
					strRound=strPrepend+"."+strRound.substring(1);
				}
				else
				{
					strRound=strPrepend;
				}
				
				// An empty or null formatted result falls back to the unformatted text.
				String FormatString = EgDbInfo.formatValue(strRound);
				if(FormatString == null || FormatString.trim().length() == 0)
				{
					FormatString = strRound;
				}
				strRound=FormatString;
			}
			Double dOut=new Double(strRound);
			if (dOut.isNaN())
			{
				toReturn = 0.0;
			}
			else
			{
				toReturn = dOut.doubleValue();
			}
		}
		catch(Exception e)
		{ 
			// On any exception the error is logged and 0.0 is returned.
			logToErrorFile("Exception ","[SolaceSystemStatsBase] Exception in  roundDouble method :"+e.toString(),targetHost);
		}
		return(toReturn);
	}
}
