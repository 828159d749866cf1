/*
 * Polls the target host's /SEMP URL with a fixed XML request for every bridge, then converts the
 * XML reply to JSON and reports twelve values through addNewMeasure. The values are the current
 * count, the maximum and the percent used for local bridges, remote bridges, total bridges and
 * remote bridge subscriptions. The constructor builds the URL once from the port and ssl
 * parameters. computeMeasures calls getXMLOutput, which hands the open connection and command to a
 * SolaceTestHelper and polls its done flag until the timeout, then walks rpc-reply, rpc, show,
 * bridge, bridges with the JSON helpers. Any value that is missing, unparseable or cannot be
 * computed is reported as -5.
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

public class SolaceBridgesTest extends GenericTest {
	private String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	private String sysPackage ;
	/**
	 * The pattern uses a 12-hour clock with an AM/PM marker, so printOut timestamps need the
	 * trailing marker to be unambiguous.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Divisor for getDoubleValue when its mb flag is set: 1048576, so a value of 2097152 becomes
	 * 2.0.
	 */
	private double BYTES_TO_MB=1024*1024;
	/**
	 * Seconds; multiplied by 1000 for the connect and read timeouts and for the length of the
	 * polling loop in getXMLOutput.
	 */
	private int timeout = 60;
	private URL url;
	/**
	 * Cleared after the first empty reply so the informational log entry is written only once per
	 * instance, not on every poll.
	 */
	private boolean isFirst = true;
	
	/**
	 * The wildcard bridge-name pattern asks for all bridges in a single request.
	 */
	private static final String SOLACE_BRIDGE_COMMAND = "<rpc><show><bridge><bridge-name-pattern>*</bridge-name-pattern></bridge></show></rpc>";
	
	public SolaceBridgesTest(String[] args) {
		super(args);
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String ssl = getValueForParam("ssl");
		System.out.println(entity+" username ==>"+userName+" password ==>****"+" ssl ==>"+ssl+" port number ==>"+portNumber);
		if ((ssl != null) && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))) {
			if (portNumber == null || portNumber.equalsIgnoreCase("none")) {
				urlStr = "https://" + targetHost + "/SEMP";
			} else {
				urlStr = "https://" + targetHost + ":"+portNumber+"/SEMP";
			}
		}else{
			if (portNumber == null || portNumber.equalsIgnoreCase("none")) {
				urlStr = "http://" + targetHost + "/SEMP";
			} else {
				urlStr = "http://" + targetHost + ":"+portNumber+"/SEMP";
			}
		}
	}// End of constructor
	
	
	/**
	 * The parameters table is not read. A null or blank reply returns early, and a reply that
	 * contains "schema validation error" is skipped without any log entry. Measures are added only
	 * when the bridges object is found, and parse errors are caught and logged so that one bad
	 * poll does not end the run.
	 */
	public void computeMeasures(Hashtable parameters) {
		try {
			printOut("URL String ==>"+urlStr + " Solace Bridge CMD ==>"+SOLACE_BRIDGE_COMMAND);
			String xmlOutput = getXMLOutput(urlStr, SOLACE_BRIDGE_COMMAND);
						
			if(xmlOutput == null || xmlOutput.trim().length() == 0){
				if(isFirst){
					logToErrorFile("Info", "[SolaceBridgesTest] No bridges details are available for", targetHost);
					isFirst = false;
				}
				return;
			}else if(xmlOutput != null && xmlOutput.trim().length() > 0 && !xmlOutput.contains("schema validation error")){
				// The org.json conversion turns each XML element into a nested object keyed by its
				// element name, and json-simple then parses that text again so the JSON helpers
				// below can walk it.
				String jsonOutput = XML.toJSONObject(xmlOutput).toString();
				
				JSONParser parser = new JSONParser();
				JSONObject jsonObject = null, showJSONObject = null, outerBridge = null,	innerBridge = null;
															
				if(jsonOutput != null && jsonOutput.trim().length() > 0){
					try{						
						jsonObject = (JSONObject)parser.parse(jsonOutput);
			            showJSONObject = getShowJSONObject(jsonObject);
			            if(showJSONObject != null){		            		            	
			            	outerBridge = getJSONObjectFromJSONObject(showJSONObject, "bridge");
			            	// When outerBridge is null, the helper's catch yields null here as
			            	// well, so a reply without a bridge element adds no measures.
			            	innerBridge = getJSONObjectFromJSONObject(outerBridge, "bridges");			            	
			            	
			            	if(innerBridge != null)
			            	{
			            		// -5 marks a value as unavailable, and it stays in place for any
			            		// percentage whose condition below is not met.
			            		double numLocalBridges = -5, maxNumLocalBridges = -5, perLocalBridges = -5;
			            		double numRemoteBridges = -5, maxNumRemoteBridges = -5, perRemoteBridges = -5;
			            		double numTotalBridges = -5, maxNumTotalBridges = -5, perTotalBridges = -5;
			            		double numTotalSubscriptions = -5, maxNumTotalSubscriptions = -5, perTotalSubscriptions = -5;
			            		
			            		String str_numLocalBridges = getValueFromJSONObject(innerBridge,"num-local-bridges");
			            		String str_maxNumLocalBridges = getValueFromJSONObject(innerBridge,"max-num-local-bridges");
			            		
			            		String str_numRemoteBridges = getValueFromJSONObject(innerBridge,"num-remote-bridges");
			            		String str_maxNumRemoteBridges = getValueFromJSONObject(innerBridge,"max-num-remote-bridges");
			            		
			            		String str_numTotalBridges = getValueFromJSONObject(innerBridge,"num-total-bridges");
			            		String str_maxNumTotalBridges = getValueFromJSONObject(innerBridge,"max-num-total-bridges");
			            		
			            		String str_numTotalRemoteBridgeSubscriptions = getValueFromJSONObject(innerBridge,"num-total-remote-bridge-subscriptions");
			            		String str_maxNumTotalRemoteBridgeSubscriptions = getValueFromJSONObject(innerBridge,"max-num-total-remote-bridge-subscriptions");
			            		
			            		numLocalBridges = getDoubleValue(str_numLocalBridges,false);
			            		maxNumLocalBridges = getDoubleValue(str_maxNumLocalBridges,false);
			            		
			            		numRemoteBridges = getDoubleValue(str_numRemoteBridges,false);
			            		maxNumRemoteBridges = getDoubleValue(str_maxNumRemoteBridges,false);
			            		
			            		numTotalBridges = getDoubleValue(str_numTotalBridges,false);
			            		maxNumTotalBridges = getDoubleValue(str_maxNumTotalBridges,false);
			            		
			            		numTotalSubscriptions = getDoubleValue(str_numTotalRemoteBridgeSubscriptions,false);
			            		maxNumTotalSubscriptions = getDoubleValue(str_maxNumTotalRemoteBridgeSubscriptions,false);
			            		
			            		// A percentage is computed only when both the count and the
			            		// maximum are positive; for example, 3 of 10 gives 30.0, while a
			            		// count of 0 leaves the percentage at -5 instead of 0.
			            		if(numLocalBridges > 0 && maxNumLocalBridges > 0){
			            			perLocalBridges = (numLocalBridges/maxNumLocalBridges)*100;
			            		}
			            		
			            		if(numRemoteBridges > 0 && maxNumRemoteBridges > 0){
			            			perRemoteBridges = (numRemoteBridges/maxNumRemoteBridges)*100;
			            		}
			            		
			            		if(numTotalBridges > 0 && maxNumTotalBridges > 0){
			            			perTotalBridges = (numTotalBridges/maxNumTotalBridges)*100;
			            		}
			            		
			            		if(numTotalSubscriptions > 0 && maxNumTotalSubscriptions > 0){
			            			perTotalSubscriptions = (numTotalSubscriptions/maxNumTotalSubscriptions)*100;
			            		}
			            				            		
			            		// The values are added in four fixed groups of count, maximum and
			            		// percent, in the order local, remote, total, subscriptions.
			            		ArrayList measureList = new ArrayList();
			            		
			            		measureList.add(new Double(numLocalBridges));
			            		measureList.add(new Double(maxNumLocalBridges));
			            		measureList.add(new Double(perLocalBridges));
			            		
			            		measureList.add(new Double(numRemoteBridges));
			            		measureList.add(new Double(maxNumRemoteBridges));
			            		measureList.add(new Double(perRemoteBridges));
			            		
			            		measureList.add(new Double(numTotalBridges));
			            		measureList.add(new Double(maxNumTotalBridges));
			            		measureList.add(new Double(perTotalBridges));
			            		
			            		measureList.add(new Double(numTotalSubscriptions));
			            		measureList.add(new Double(maxNumTotalSubscriptions));
			            		measureList.add(new Double(perTotalSubscriptions));
			            				            		
			            		printOut("measureList"+measureList);			            		
			            		addNewMeasure(measureList);
			            	}
			            }			
						
					}catch(Exception e){
						e.printStackTrace();						
						logToErrorFile("Exception","[" + entity + "] Exception occured in computeMeasures() for " + targetHost, e.toString());
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Exception","[" + entity + "] Exception occured in computeMeasures() for " + targetHost, e.toString());
		}		
	}

	
	/**
	 * Returns the reply text on success, null for a malformed URL or when the helper does not
	 * finish in time, and "" if any other exception occurs. computeMeasures treats null and "" the
	 * same way.
	 */
	private String getXMLOutput(String targetUrl, String getCmd) {
		// The decrypted value is used for the credentials below; "none" is kept as configured.
		String password = this.password.equals("none") ? this.password : EgCrypt.decrypt(this.password);
		String method = "GET";

		String xmlStr = "";
		try {
			Properties properties1 = System.getProperties();
			if (targetUrl.startsWith("https")) {
				// The handler-package property is saved only for https, so that resetHttpProps can
				// write it back.
				sysPackage = (String) properties1.get("java.protocol.handler.pkgs");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			url = new URL(targetUrl);
			// Installs a JVM-wide default cookie manager that accepts all cookies, which affects
			// every URL connection in the process, not only this one.
			CookieHandler.setDefault(new CookieManager(null,CookiePolicy.ACCEPT_ALL));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		try {
			url = new URL(targetUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
						
			/* checks the username is in domain or not */
			if (userName.indexOf("\\") >= 0) {
				// A backslash in the user name switches to a default Authenticator for the whole
				// JVM, and the Host header is set explicitly to the host name, plus the port when
				// the URL has one.
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator auth = new ReportAuthenticator();
				auth.setCredentials(userName, password);
				Authenticator.setDefault(auth);
				int portNumber = url.getPort();
				String hostName = url.getHost();
				// URL.getPort returns -1 when the URL has no explicit port, so in that case the
				// header carries only the host name.
				if (portNumber == -1 || portNumber == 0) {
					con.setRequestProperty("Host", hostName);
				} else {
					con.setRequestProperty("Host", hostName + ":" + portNumber);
				}
			}
			// 60 seconds becomes 60000 ms for both the connect and the read timeouts.
			con.setConnectTimeout(timeout*1000);
			con.setReadTimeout(timeout*1000);
			con.setRequestProperty("Cache-control", "no-cache");
			con.setRequestProperty("Pragma", "no-cache");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/plain");
			con.setRequestMethod(method);
			// Credentials are applied only when neither the user name nor the password is "none".
			// If the http.auth.ntlm.domain system property is set, they go into the jcifs system
			// properties instead of a Basic Authorization header.
			if (!(userName.equals("none") || password.equals("none"))) {
				/* get ntlm domain */
				Properties properties1 = System.getProperties();
				String value = (String) properties1.get("http.auth.ntlm.domain");
				if (value != null) {
					properties1.put("jcifs.smb.client.username", userName);
					properties1.put("jcifs.smb.client.password", password);
				} else {
					con.setRequestProperty("Authorization", encode(userName,password));
				}
			}
			
			SolaceTestHelper helper = new SolaceTestHelper(con,getCmd);
			
			// wait for some time in order for the connection to occur
			long delay = 250L;
			int timeout1 = timeout;

			long timestamp1 = 0L;
			long timestamp2 = System.currentTimeMillis();
			System.out.println("helper done ==> "+helper.done);
			// Each pass sleeps 250 ms before it checks done, so the earliest return is about 250
			// ms. With the default 60-second timeout the loop makes about 240 passes before it
			// gives up.
			do {
				suspendForPeriod(delay);
				if (helper.done) {
					xmlStr = helper.xmlOutputStr;
					return xmlStr;
				}
				timestamp1 = System.currentTimeMillis();
			} while ((timestamp1 - timestamp2) < timeout1 * 1000L);

			// On timeout the helper thread is interrupted and null is returned, which
			// computeMeasures handles as an empty reply.
			helper.interrupt();
			Thread.yield();
			return null;
		} catch (Exception ex) {
			System.err.println(ex);
			// xmlStr is assigned only just before a successful return, so an exception here
			// returns "".
			return xmlStr;
		}
	}
	
	
	/**
	 * Sleeps until a fixed deadline rather than for a single call, so an early wake-up or an
	 * interruption just loops again. Each sleep lasts at least 25 ms; for example, waking at 240
	 * of 250 ms leaves 10 ms, which is raised to 25.
	 */
	private void suspendForPeriod(long delay) {
		long timestamp = System.currentTimeMillis() + delay;
		long timediff = delay;
		while (timediff > 0L) {
			if (timediff < 25L) {
				timediff = 25L;
			}
			try {
				Thread.sleep(timediff);
			} catch (Exception ex) {
			}
			timediff = timestamp- System.currentTimeMillis();
		}
	}
	/**
	 * Writes back the saved handler-package property only for https URLs and only when a value was
	 * saved; any exception is ignored.
	 */
	private void resetHttpProps() {
		try {
			Properties properties1 = System.getProperties();
			if (urlStr.startsWith("https")) {
				if (sysPackage != null) {
					properties1.put("java.protocol.handler.pkgs", sysPackage);
				}
			}
		} catch (Exception e) {
		}
	}

	
	/**
	 * Builds a Basic Authorization header value from "user:pass" encoded with com.eg.Base64Coder.
	 */
	private String encode(String user, String pass) {
		String buf = user + ":" + pass;
		String encodedBuf = com.eg.Base64Coder.encodeString(buf);
		// Removes every run of CR or LF characters, so line wrapping in the encoded text cannot
		// split the header value.
		String retStr = encodedBuf.replaceAll("(\\r|\\n|\\r\\n)+", "");
		String temp = "Basic ";
		return temp + retStr;
	}
	
	/**
	 * Returns "-" when the object is null or when the value is missing, blank, "null" or "none". A
	 * missing key also maps to "-" because concatenating null gives the text "null". Any other
	 * value comes back as its trimmed text, so numbers arrive as strings for getDoubleValue.
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String key) {
		String valueFromJSONObject = "-";		
		try {
			if(jsonObject == null){
				printOut("jsonObject is  null or empty for the parameter :" + key);
				return valueFromJSONObject;
			}
			String val = jsonObject.get(key) + "";
			if (val == null || val.trim().length() == 0 || val.equalsIgnoreCase("null") || val.equalsIgnoreCase("none")) {			
				val = "-";
			}
			valueFromJSONObject = val.trim();
		} catch (Exception e) {
			valueFromJSONObject = "-";
			e.printStackTrace();
		}
		return valueFromJSONObject;
	}
	
	
	/**
	 * Returns the nested object under key, or null. A null input or a value that is not a JSON
	 * object throws inside the try, and the exception is caught, logged and turned into null.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String key) {
		JSONObject retObject = null;
		try {
			if (jsonObject == null) 				
				retObject = null;
			
			retObject = (JSONObject) jsonObject.get(key);			
		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return retObject;
	}
	
	
	/**
	 * Follows rpc-reply, then rpc, then show; a missing level at any step makes the next lookup
	 * null, so the result is either the show object or null.
	 */
	private JSONObject getShowJSONObject(JSONObject jsonObject) {
		JSONObject showJSONObject = null;
		JSONObject rpcReply = null , rpc = null , showObject = null;
		try {
			if (jsonObject == null) {
				showJSONObject = null;
			}
			/* expected response shape: {"rpc-reply": { "rpc": {"show" : ...}}} */
			rpcReply = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
		    rpc = getJSONObjectFromJSONObject(rpcReply, "rpc");
		    showObject = getJSONObjectFromJSONObject(rpc, "show");
		    if(showObject != null){
		    	showJSONObject = showObject;
		    }else{
		    	showJSONObject = null;
		    }						
		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return showJSONObject;
	}
	public void printOut(String text)
	{						
		// Prefixes each line with the entity, the reporting name and the current time.
		System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+text);
	}

	public void printOut(String text, boolean mode)
	{								
		// Prints only when mode is true, so callers can switch tracing on and off.
		if(mode){
		System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date())+" ] : >> "+text);
		}
	}
	
	public  void putErrorMessageToLogfile(String errmsg){
		logToErrorFile("ERROR :",reportingName + " : " + entity ,errmsg);
	}
	
	public  void putInfoMessageToLogfile(String errmsg){
		logToErrorFile("INFO :",reportingName + " : " + entity ,errmsg);
	}
	
	public  void putWarningMessageToLogfile(String errmsg){
		logToErrorFile("WARNING :",reportingName + " : " + entity ,errmsg);
	}
	
	public static void main(String[] args) {
		Hashtable parameters = new Hashtable();
		SolaceBridgesTest inst= new SolaceBridgesTest(args);
		// Runs a single polling cycle from the command line; the empty table is fine because
		// computeMeasures does not read it.
		inst.computeMeasures(parameters);
	}
	
	/**
	 * Blank text or "-" gives -5. Text that does not parse also gives -5 and writes an error log
	 * entry. When mb is set, the value is divided by 1048576 and rounded to four places with
	 * roundDouble.
	 */
	public double getDoubleValue(String doubleVal, boolean mb)
	{
		double val = -5; 
		try
		{
			doubleVal = doubleVal.trim();
			if(doubleVal == null || (doubleVal.trim().length() <= 0) || doubleVal.equals("-"))
			{
				val = -5;
			}
			else
			{
				val = Double.parseDouble(doubleVal);
				if(mb)
					val = roundDouble(val/BYTES_TO_MB,4);
			}
		}
		catch(Exception e)
		{
			val = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return val;
	}
	
	/**
	 * This method returns difference between two double values
	 * if the difference results in negative number , the result will be -5
	 */
	public double getDiffValue(double val1, double val2)
	{
		double result = -5.0;
		// A negative input, such as the -5 marker, gives -5. For example, (10, 4) gives 6, while
		// (4, 10) gives -6, which is then turned into -5.
		if((val1 >= 0) && (val2 >=0))
		{
			result = val1 - val2;
			if(result < 0)
				result = -5.0;
		}
		return result;
	}
	
	/**
	 * Rounds by building the text of the number. With no decimal places it rounds half away from
	 * zero to an int. Otherwise it adds half a unit in the last place, splits off the integer part
	 * and writes the fraction digits. The result is passed through EgDbInfo.formatValue when that
	 * returns non-blank text. A NaN result or any exception gives 0.0.
	 */
	protected double roundDouble(double n,int decimalPlaces) {
		double retVal = 0.0;
		try
		{
			String signString = "";
			String intString = "";
			String decString = "";

			if (decimalPlaces <= 0) {
				intString = "" + (int) (n + ((n > 0) ? 0.5 : -0.5));
			} else {
				if (n < 0) {
					signString = signString + "-";
					n = -n;
				}

				// For example, 2.34567 rounded to 4 places becomes 2.34572 here, and then splits
				// into integer part 2 and remainder 0.34572.
				double x = n + 0.5 * Math.pow(10, -decimalPlaces);
				if (x > 1.0) {
					int intVal = (int) x;
					intString = signString + intVal;
					x = x - intVal;
				} else {
					intString = signString + "0";
				}
				if (x > 0.0) {
					// Adding 1.0 before scaling keeps the leading zeros of the fraction: 0.05 at 4
					// places becomes 10500, and dropping the first digit leaves "0500".
					String tempString = "" + (int) ((x + 1.0) * Math.pow(10, decimalPlaces));
					decString = "." + tempString.substring(1);
				}
				String formattedValue = EgDbInfo.formatValue(intString + decString);
				if (formattedValue == null || formattedValue.trim().length() == 0)
					intString = intString + decString;
				else
					intString = formattedValue;

			}
			Double temp = new Double(intString);
			if (temp.isNaN())
				retVal = 0.0;
			else
				retVal = temp.doubleValue();

		}
		catch(Exception e)
		{
			logToErrorFile("Exception ", "["+entity+"] Exception in  roundDouble method :"+e.toString(), targetHost);
		}
		return retVal;
	}
}
