/*
 * Polls a management endpoint over HTTP or HTTPS for system health and reports four latency
 * figures as one measure. computeMeasures sends the fixed health request through getXMLOutput,
 * which waits on a SolaceTestHelper worker for at most the timeout. getLatencyList then converts
 * the XML reply to JSON and walks rpc-reply, rpc, show, system and health to pull four
 * current-value fields. getDoubleValue turns each field into a number, with -5.0 standing for
 * absent or unparsable values, before addNewMeasure receives them in the order disk, mate link,
 * compute, network.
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
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceSysHelthTest extends GenericTest
{

	/**
	 * Set to false after the first empty poll is logged, so later empty polls don't repeat the
	 * info message.
	 */
	private boolean 					isFirst 					= true;
	private String 						urlStr 						= "";
	private String 						userName 					= "";
	private String 						password 					= "";
	private String 						portNumber 					= "";
	/**
	 * Saved value of the java.protocol.handler.pkgs system property, captured on HTTPS calls so
	 * resetHttpProps can put it back.
	 */
	private String 						sysPackage;
	private static String 				myDatePattern 				= "dd/MM/yy hh:mm:ss a";
	/**
	 * Formats the timestamp printed by both printOut overloads: 12-hour clock with an AM/PM
	 * marker.
	 */
	private static SimpleDateFormat 	mySDF 						= new SimpleDateFormat(myDatePattern);
	/**
	 * In seconds; used as the connect timeout, the read timeout and the wait limit for the worker,
	 * each multiplied by 1000 into milliseconds.
	 */
	private int 						timeout 					= 60;
	/**
	 * Re-created on every getXMLOutput call.
	 */
	private URL 						url;

	public SolaceSysHelthTest(String[] args)
	{
		super(args);

		this.userName 	= getValueForParam("username");
		this.password 	= getValueForParam("password");
		this.portNumber	= getValueForParam("port");
		String unSecure	= getValueForParam("ssl");
		System.out.println(entity + " username ==>" + userName
		+ " ssl ==>" + unSecure + " port number ==>" + portNumber);

		// Only "true" or "yes" (any case) selects HTTPS; a missing ssl parameter or any other
		// value gives plain HTTP.
		if (unSecure != null && ((unSecure.equalsIgnoreCase("true") || unSecure.equalsIgnoreCase("yes"))))
		{
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "https://" + targetHost + "/SEMP";
			}
		}
		else
		{
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				urlStr = "http://" + targetHost + "/SEMP";
			}
		}///end of ssl check
	}//end of constructor

	/**
	 * Each call does one fetch and adds at most one measure; the only cross-call state it consults
	 * is isFirst.
	 */
	public void computeMeasures(Hashtable prevAlertDetails)
	{
		try {
			// Retrieving XML output for health
			ArrayList realLatencyList 	= new ArrayList();
			String xmlOutputStr 	= getXMLOutput(urlStr, SYSTEM_MSGSPOOL_COMMAND);
			// A null reply (malformed URL) or an empty one (timeout or failure) skips parsing and
			// leaves the list empty.
			if(xmlOutputStr != null && xmlOutputStr.trim().length() > 0) {
				realLatencyList = getLatencyList(xmlOutputStr);
			}
			printOut("realLatencyList ==>" + realLatencyList);
			// getLatencyList returns either no entries or exactly four, so the gets at indexes 0
			// to 3 below are only reached with four present.
			if(realLatencyList == null || realLatencyList.size() == 0) 
			{
				if (isFirst) {
					logToErrorFile("Info",
							"[SolaceSysHelthTest] No health related details available for", targetHost);
							isFirst = false;
				}
				return;
			}
			else if(realLatencyList != null && realLatencyList.size() > 0)
			{
				String str_disk_latency_current     	= (String)realLatencyList.get(0);
				String str_mate_link_latency_current   	= (String) realLatencyList.get(1);
				String str_compute_latency_current   	= (String) realLatencyList.get(2);
				String str_network_latency_current   	= (String) realLatencyList.get(3);
				
				// Each value becomes -5.0 when blank, "-" or unparsable; otherwise it is divided
				// by 1000 if positive, e.g. "2500" gives 2.5.
				double 	diskLatencyCurrent 		= getDoubleValue(str_disk_latency_current);
				double 	mateLinkLatencyCurrent 	= getDoubleValue(str_mate_link_latency_current);
				double 	computeLatencyCurrent 	= getDoubleValue(str_compute_latency_current);
				double 	networkLatencyCurrent 	= getDoubleValue(str_network_latency_current);
				
				ArrayList diff_values = new ArrayList();
				diff_values.add(new Double(diskLatencyCurrent));
				diff_values.add(new Double(mateLinkLatencyCurrent));
				diff_values.add(new Double(computeLatencyCurrent));
				diff_values.add(new Double(networkLatencyCurrent));
				
				printOut(" Measure List ==>" + diff_values);
				// The Doubles keep the same order as the fields read in getLatencyList.
				addNewMeasure(diff_values);
			}
			else 			
			{
				if (isFirst) 
				{
					logToErrorFile("Info","[SolaceSysHelthTest] No health related details available for", targetHost);
					isFirst = false;
				}
				return;
			}///end of getting realLatencyList
		} catch (Exception e) {
			e.printStackTrace();
		}
	}//end of computeMeasures()

	/**
	 * Returns four strings in the order disk, mate-link, compute, network, or an empty list when
	 * the reply is blank, contains "schema validation error", or fails to convert or parse.
	 */
	private ArrayList getLatencyList(String xmlOutputStr)
	{
		ArrayList diffNodeValueList = new ArrayList();
		try 
		{
			if( xmlOutputStr != null && xmlOutputStr.trim().length() > 0 )
			{
				if ( !xmlOutputStr.contains("schema validation error") )
				{
					final	String	tag = "[getLatencyList]";


					// org.json converts the XML to JSON text, which json-simple then re-parses so
					// the lookups below work on json-simple JSONObjects.
					String jsonString = XML.toJSONObject(xmlOutputStr).toString();
					JSONParser parser = new JSONParser();
					Object nodeCandidate 		= null;


					if(jsonString != null && jsonString.trim().length() > 0)
					{
						JSONObject responseJSONObject 	= (JSONObject) parser.parse(jsonString);
						JSONObject showJSONObject 		= getShowJSONObject(responseJSONObject);

						String 	str_disk_latency_current     	= "";
						String 	str_mate_link_latency_current   = "";
						String 	str_compute_latency_current   	= "";
						String 	str_network_latency_current   	= "";

						// If the show or health node is missing, the four strings stay empty and
						// getDoubleValue later maps them to -5.0; a present health node with a
						// missing key yields "-" instead.
						if(showJSONObject != null)
						{
							JSONObject systemObject		= getJSONObjectFromJSONObject(showJSONObject, "system");
							JSONObject healthObject		= getJSONObjectFromJSONObject(systemObject, "health");

							if(healthObject != null)
							{
								str_disk_latency_current     	= getValueFromJSONObject(healthObject, "disk-latency-current-value");
								str_mate_link_latency_current   = getValueFromJSONObject(healthObject, "mate-link-latency-current-value");
								str_compute_latency_current   	= getValueFromJSONObject(healthObject, "compute-latency-current-value");
								str_network_latency_current   	= getValueFromJSONObject(healthObject, "network-latency-current-value");
							}
						}///end of checking for showObject null


						// All four entries are added together here, which keeps the list at either
						// zero or four entries.
						diffNodeValueList.add(str_disk_latency_current);		
						diffNodeValueList.add(str_mate_link_latency_current);	
						diffNodeValueList.add(str_compute_latency_current);	
						diffNodeValueList.add(str_network_latency_current);	

					}//end of checking for json string
				}//end of validating against invalid string	
			}////end of xmlOutputStr not null or empty
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diffNodeValueList;
	}//end of getLatencyList

	/**
	 * Returns the reply body, an empty string on timeout or connection error, or null when urlStr
	 * is not a valid URL. The stored password is decrypted on every call.
	 */
	private String getXMLOutput(String urlStr, String req)
	{
		String _ret = "";

		String password = EgCrypt.decrypt(this.password);
		HttpURLConnection con = null;
		try
		{
			if (urlStr.startsWith("https"))
			{
				// The current handler-package property is kept in sysPackage so resetHttpProps can
				// restore it.
				sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
		} catch (Exception ss)
		{
			ss.printStackTrace();
		}

		if (urlStr.startsWith("https:"))
		{
			SSLSocketFactory uc = (SSLSocketFactory) SSLSocketFactory.getDefault();
			SSLContext ctx = null;
			try {
				MyX509TrustManager x509MyTrustManager = new MyX509TrustManager();
				KeyManager[] keyManagers = null;
				TrustManager[] trustManagers = new TrustManager[]
				{ x509MyTrustManager };
				ctx = SSLContext.getInstance("SSL");
				ctx.init(keyManagers, trustManagers, new SecureRandom());
				// These are JVM-wide defaults, so every later HttpsURLConnection in the process
				// uses this SSL context and hostname verifier, not just this request.
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		try
		{
			// Once the URL parses, a cookie manager accepting all cookies is installed as the
			// process-wide default.
			url = new URL(urlStr);
			// Allow cookies.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
			return null;
		}
		try
		{
			url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			// A username containing a backslash switches to the Authenticator path: a
			// ReportAuthenticator becomes the process-wide default and the Host header is set
			// explicitly.
			if (userName.indexOf("\\") >= 0)
			{
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator auth = new ReportAuthenticator();
				auth.setCredentials(userName, password);
				Authenticator.setDefault(auth);
				String userDomain = "";
				int laIndex = 0;
				String host = url.getHost();
				int port = url.getPort();
				// getPort returns -1 when the URL has no port, so the Host header then carries the
				// host alone.
				if (port == -1 || port == 0)
					con.setRequestProperty("Host", host);
				else
					con.setRequestProperty("Host", host + ":" + port);
			}
			con.setConnectTimeout(timeout * 1000);
			con.setReadTimeout(timeout * 1000);
			con.setRequestProperty("Cache-control", "no-cache");
			con.setRequestProperty("Pragma", "no-cache");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/plain");
			con.setRequestMethod("GET");
			// Credentials are sent only when neither value is the literal "none"; when
			// http.auth.ntlm.domain is set they go into jcifs system properties instead of a Basic
			// Authorization header.
			if (!userName.equals("none") && !password.equals("none"))
			{
				String ntlm = (String) System.getProperties().get("http.auth.ntlm.domain");
				if (ntlm != null)
				{
					System.getProperties().put("jcifs.smb.client.username", userName);
					System.getProperties().put("jcifs.smb.client.password", password);
				}
				else
					con.setRequestProperty("Authorization", encode(userName, password));
			}


			// The connection and request body go to the helper; this thread only polls its done
			// flag and reads xmlOutputStr once that flag is set.
			SolaceTestHelper worker = new SolaceTestHelper(con, req);
			long timeBefore = 0, timeElapsed = 0;
			timeBefore = System.currentTimeMillis();
			System.out.println("helper done ==> " + worker.done);
			// Polls every 250 ms; with timeout 60 the loop gives up after 60000 ms, interrupts the
			// helper and leaves _ret as the empty string.
			for(;;)
			{
				//don't spin.  slept a bit.
				suspendForPeriod(250L);

				if (worker.done)
				{
					//fetch
					_ret = worker.xmlOutputStr;
					break;
				}

				timeElapsed = System.currentTimeMillis() - timeBefore;
				if (timeElapsed >= timeout * 1000L)
				{
					worker.interrupt();
					Thread.yield();
					worker = null;
					break;
				}
			}
		} catch (Exception e)
		{
			System.err.println(e);
		}

		return _ret;
	}//end of getXMLOutput()

	/**
	 * Sleeps until period ms from now have passed, recomputing the remainder after each wake;
	 * interruptions are swallowed and the loop sleeps again.
	 */
	private void suspendForPeriod(long period)
	{
		long endTime = period + System.currentTimeMillis();
		while (period > 0)
		{
			// A remainder under 25 ms is rounded up, so 10 ms left gives a 25 ms sleep and the
			// total may overrun by less than 25 ms.
			if (period < 25L)
			{
				period = 25L;
			}
			try
			{
				Thread.sleep(period);
			} catch (Exception e)
			{
			}
			;
			period = endTime - System.currentTimeMillis();
		}
	}///end of suspendForPeriod

	/**
	 * Puts the saved java.protocol.handler.pkgs value back for HTTPS URLs; does nothing for HTTP
	 * or when no value was saved.
	 */
	private void resetHttpProps()
	{
		try
		{
			if (urlStr.startsWith("https"))
			{
				if (sysPackage == null)
				{
					return;
				}
				System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
		} catch (Exception xyzzy)
		{
		}
		;
	}//end of resetHttpProps()

	/**
	 * Builds a Basic Authorization header value, e.g. user "a" and password "b" give "Basic YTpi".
	 * Any line breaks the encoder inserts are removed so the header stays on one line.
	 */
	private String encode(String userName, String password) {

		String userPassword = userName + ":" + password;
		String encoding = com.eg.Base64Coder.encodeString(userPassword);
		encoding = encoding.replaceAll("(\\r|\\n|\\r\\n)+", "");
		return "Basic " + encoding;
	}//end of encode()


	/**
	 * Returns the trimmed value as text, or "-" when the object is null, the key is missing, or
	 * the value is blank, "null" or "none" in any case. A missing key yields "-" because
	 * concatenating null gives the text "null".
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String part)
	{
		final	String	tag 			= "[getValueFromJSONObject] :";
		final	String 	nullResult 		= "-";

		String strRet 	= nullResult;
		try {
			if(jsonObject == null) {
				printOut("jsonObject is  null or empty for the parameter :" + part);
				return nullResult;
			}

			Object rawValue2D = jsonObject.get(part);
			String value2D = "" + rawValue2D;

			if(value2D == null || value2D.trim().length() == 0 || value2D.equalsIgnoreCase("null") || value2D.equalsIgnoreCase("none")) {
				strRet = nullResult;
			}
			else {
				strRet = value2D.trim();
			}//end of nullCheck

			rawValue2D = value2D = null;
		} catch (Exception e) {
			strRet = nullResult ;
			e.printStackTrace();
		}

		return strRet;
	}//getValueFromJSONObject


	/**
	 * A null parent, or a value that is not a JSONObject, raises an exception that is caught, so
	 * null is returned; callers can chain lookups and null-check only the last one.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jSONObject,
			String jSONObjectTag) {
		JSONObject ret 		= null;
		Object candidate 	= null;

		try {

			if(jSONObject == null)
				ret = null;

			candidate 	= (JSONObject)jSONObject.get(jSONObjectTag);
			ret = (JSONObject)candidate;

		}// end of try
		catch (Exception e) {
			printOut("Exception in " +
					"getJSONObjectFromJSONObject method");

		}// end of catch


		return ret;
	}//getJSONObjectFromJSONObject


	/**
	 * Walks rpc-reply, rpc and show; a missing level anywhere gives null, which getLatencyList
	 * treats as no health data.
	 */
	private JSONObject getShowJSONObject(JSONObject jsonObjectFromJSONObject) {
		JSONObject ret1 =null;

		Object candidate = null;

		try {
			if(jsonObjectFromJSONObject == null)
				ret1 = null;

			JSONObject rpcReplyObject 	= getJSONObjectFromJSONObject(jsonObjectFromJSONObject, 	"rpc-reply");
			JSONObject rpcObject 		= getJSONObjectFromJSONObject(rpcReplyObject, 				"rpc");

			JSONObject showObject 		= getJSONObjectFromJSONObject(rpcObject, 					"show");
			if( showObject != null)
			{
				ret1 = showObject;
			}
			else
			{
				ret1 = null;
			}

			showObject = null;
		}// end of try
		catch (Exception e) {
			printOut("Exception in " +
					"getJSONObjectFromJSONObject method");

		}// end of catch


		return ret1;
	}//getShowJSONObject


	/**
	 * Both overloads print entity, reportingName and a timestamp before the message; the second
	 * prints only when flag is true.
	 */
	public void printOut(String toPrint) {
		System.out.println( " >> [ " + entity + " ] : [ "+ reportingName+" ] : [ " + mySDF.format(new java.util.Date() )+" ] : >> "  + toPrint);
	}

	public void printOut(String toPrint, boolean flag) {
		if(flag)
			System.out.println( " >> [ " + entity + " ] : [ "+ reportingName+" ] : [ " + mySDF.format(new java.util.Date() )+" ] : >> "  + toPrint);
	}

	/**
	 * The three log helpers differ only in the level label passed to logToErrorFile.
	 */
	public void putErrorMessageToLogfile(String err)
	{
		logToErrorFile("ERROR :", reportingName +" : "+ entity, err);
	}

	public void putInfoMessageToLogfile(String err)
	{
		logToErrorFile("INFO :", reportingName +" : "+ entity, err);
	}

	public void putWarningMessageToLogfile(String err)
	{
		logToErrorFile("WARNING :", reportingName +" : "+ entity, err);
	}

	/**
	 * Returns -5.0 for null, blank, "-" or unparsable input; a null input fails at trim and is
	 * logged through the catch. Positive values are divided by 1000, e.g. "1500" gives 1.5, while
	 * zero and negatives pass through unscaled.
	 */
	public double getDoubleValue(String doubleValue)
	{
		double ret_val = -5.0d; 

		try {


			String trimmed = doubleValue.trim();

			if (trimmed == null || trimmed.trim().length() <= 0 || trimmed.equals("-")) {

				return ret_val;
			}

			ret_val = Double.parseDouble(trimmed);

			if(ret_val > 0)
			{
				ret_val = ret_val/1000;
			}
		} catch (Exception e) {
			ret_val = -5.0d;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return ret_val ;
	}//getDoubleValue


	/**
	 * Returns newValue minus oldValue, or -5.0 when the value dropped or oldValue is negative;
	 * e.g. 7 and 3 give 4, while 3 and 7 give -5.0.
	 */
	protected double getDiffValue(double newValue, double oldValue)
	{
		double retVal = -5.0d;

		try {
			if (newValue < oldValue)
				return retVal;
			if (oldValue < 0)
				return retVal;
			retVal = newValue - oldValue;
		} catch (Exception ex) {
			retVal = -5.0d;
			String errorMsg = "[SolaceSystemStatsBase] Exception in  getDiffValue method :" + ex.toString();
			logToErrorFile("Exception ", errorMsg , targetHost);
		}
		return retVal;
	}

	/**
	 * Runs one poll with an empty previous-alert table, using the command-line args as the test
	 * parameters.
	 */
	public static void main(String[] args)
	{
		SolaceSysHelthTest obj = new SolaceSysHelthTest(args);
		obj.computeMeasures(new Hashtable());
	}

	//commands to be used for this test:
	private static final String SYSTEM_MSGSPOOL_COMMAND = "<rpc> <show> <system> <health/> </system> </show> </rpc>";

}
