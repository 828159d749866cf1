/*
 * Polls a Solace router's SEMP interface for the state of all bridges matching a wildcard pattern
 * and turns each bridge into one row of seven numbers. computeMeasures sends a fixed show-bridge
 * request through getXMLOutput, which opens an HTTP or HTTPS connection to the URL built in the
 * constructor and waits on a SolaceTestHelper for the reply. The XML reply is converted to JSON
 * and walked down to the bridge entries. Each entry goes through getBridgeStatusHash, which keys
 * it by a composite instance name and maps its text states to codes via getNumericStateVal. The
 * merged rows are handed to addNewMeasure from the parent test class.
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
 * Connection settings, target host, entity name and the logging and measure methods come from
 * GenericTest; this class adds the SEMP request, the JSON walk and the state coding.
 */
public class SolaceBridgeStTest extends GenericTest {

    /**
     * Full SEMP endpoint, fixed once in the constructor and read by computeMeasures and
     * resetHttpProps.
     */
    private String urlStr = "";
    private String userName = "";
    private String password = "";
    private String portNumber = "";
    /**
     * Value of java.protocol.handler.pkgs saved before an HTTPS call, so resetHttpProps can write
     * it back.
     */
    private String sysPackage;
    private static String myDatePattern="dd/MM/yy hh:mm:ss a";
    /**
     * One formatter shared by every instance for the printOut timestamp, giving a 12-hour clock
     * with an AM/PM marker.
     */
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    /**
     * Seconds, used for the connect timeout, the read timeout and the deadline of the wait loop in
     * getXMLOutput.
     */
    private int timeout = 60; //60 seconds
    private URL url;
    /**
     * Set to false after the first empty reply, so the "no bridge details" message is logged once
     * per object rather than on every poll.
     */
    private boolean isFirst = true;

    /**
     * SEMP request for all bridges, using the wildcard name pattern.
     */
    private static final String BRIDGE_STATUS_CMD="<rpc><show><bridge><bridge-name-pattern>*</bridge-name-pattern></bridge></show></rpc>";

    /**
     * Reads credentials and port from the test parameters and builds the endpoint URL; the
     * password is masked in the console line.
     */
    public SolaceBridgeStTest(String[] args) {
        super(args);
        userName = getValueForParam("username");
        password = getValueForParam("password");
        portNumber = getValueForParam("port");
        
        String sslReq = getValueForParam("ssl");
        
        System.out.println(entity+" username ==>"+userName+" password ==>"+"********"+" ssl ==>"+sslReq+" port number ==>"+portNumber);

        // Only "true" or "yes", in any case, selects HTTPS; anything else, including a missing
        // value, gives HTTP.
        if (sslReq != null && (sslReq.equalsIgnoreCase("true") || sslReq.equalsIgnoreCase("yes"))) {
            if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
                urlStr = "https://" + targetHost + ":" + portNumber +"/SEMP";
            } else {
                urlStr = "https://" + targetHost +"/SEMP" ;
            }
        } else {
            if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
                urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
            } else {
                urlStr = "http://" + targetHost + "/SEMP";
            }
        }
    }
    
    /**
     * Runs one poll. Any failure is logged through logToErrorFile and produces no measures for
     * this cycle.
     */
    public void computeMeasures(Hashtable data) {
        
        String bridgeQueueStatusXmlStr = null;
        
        try {
            printOut("URL String ==>" + urlStr +" Bridge Status CMD ==>"+BRIDGE_STATUS_CMD);

            bridgeQueueStatusXmlStr = getXMLOutput(urlStr, BRIDGE_STATUS_CMD);

            // getXMLOutput returns null on timeout or a bad URL and an empty string after some
            // exceptions; both end the poll here.
            if (bridgeQueueStatusXmlStr == null || bridgeQueueStatusXmlStr.trim().length() == 0 ) {
                if(isFirst){
                    logToErrorFile("Info", "[SolaceBridgeStTest] No bridge details available for", targetHost);
                    isFirst = false;
                }
                return;
            }
            // A reply reporting a schema validation error is dropped silently, without a log
            // entry.
            if (bridgeQueueStatusXmlStr != null && bridgeQueueStatusXmlStr.trim().length() > 0 && bridgeQueueStatusXmlStr.contains("schema validation error")) {
                return;
            } else {

                // The XML reply is turned into an org.json object and then reparsed with
                // json-simple, because the walking helpers below take json-simple types.
                String jsonString = XML.toJSONObject(bridgeQueueStatusXmlStr).toString();
                JSONParser jsonParser = new JSONParser();
                JSONObject jsonBridgeObj = null;
                if (jsonString != null && jsonString.trim().length() > 0) {

                    try{

                        JSONObject rpcBridgeObj = (JSONObject)jsonParser.parse(jsonString);
                        JSONObject showObj = getShowJSONObject(rpcBridgeObj);

                        if(showObj != null){
                            
                            // Each lookup returns null when its key is missing. A null here makes
                            // the rpcJsonObj.get call below throw, and the inner catch logs it.
                            JSONObject bridgeObj = getJSONObjectFromJSONObject(showObj, "bridge");

                            JSONObject rpcJsonObj = getJSONObjectFromJSONObject(bridgeObj, "bridges");

                            // a single bridge comes as an object, several as an array
                            Object obj  = rpcJsonObj.get("bridge");
                            ArrayList valList = null;
                            // Collects the rows of all bridges. Two bridges with the same instance
                            // name keep only the row read last.
                            Hashtable ht =  new Hashtable();
                            if(obj instanceof JSONObject ){                                
                                JSONObject jObj = getJSONObjectFromJSONObject(rpcJsonObj, "bridge");
                                Hashtable bridgeHt = getBridgeStatusHash(jObj);
                                if (bridgeHt != null && bridgeHt.size() > 0 ) {
                                    for (Enumeration e = bridgeHt.keys() ; e.hasMoreElements() ;) {
                                        String instance = (String)e.nextElement();
                                        valList = (ArrayList)bridgeHt.get(instance);
                                        printOut("Info1 ==>"+instance+" valList ==>"+valList);
                                        ht.put(instance, valList);
                                    }
                                }

                            }

                            // Same per-bridge handling as the single-object case, repeated for
                            // each element of the array.
                            if(obj instanceof JSONArray ){
                                JSONArray jsonArr = (JSONArray)rpcJsonObj.get("bridge");
                                for (int i=0; i<jsonArr.size(); i++) {
                                    JSONObject jObj = (JSONObject)jsonArr.get(i);
                                    Hashtable bridgeHt = getBridgeStatusHash(jObj);
                                    if (bridgeHt != null && bridgeHt.size() > 0 ) {
                                        for (Enumeration e = bridgeHt.keys() ; e.hasMoreElements() ;) {
                                            String instance = (String)e.nextElement();
                                            valList = (ArrayList)bridgeHt.get(instance);
                                            printOut("Info2 ==>"+instance+" valList ==>"+valList);
                                            ht.put(instance, valList);
                                        }
                                    }
                                }

                            }

                            if (ht != null && ht.size() > 0) {
                                for (Enumeration e = ht.keys() ; e.hasMoreElements() ;) {
                                    String instance = (String)e.nextElement();
                                    valList = (ArrayList)ht.get(instance);
                                    printOut("Info ==>"+instance+" valList ==>"+valList);
                                    // One measure row per instance, with values in the order built
                                    // by getBridgeStatusHash.
                                    this.addNewMeasure(instance, valList);
                                }
                            }

                        }

                    }catch(Exception e){
                        e.printStackTrace();
                        this.logToErrorFile("Exception", "["+this.entity+"] Exception occured in "+"computeMeasures()"+" for "+this.targetHost, e.toString());
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            this.logToErrorFile("Exception", "["+this.entity+"] Exception occured in "+"computeMeasures()"+" for "+this.targetHost, e.toString());
        }
    }

    /**
     * Builds a one-entry table from a single bridge object: its composite instance name mapped to
     * seven doubles. It returns an empty table for a null object or when an exception is caught.
     */
    private Hashtable getBridgeStatusHash(JSONObject jsonObj) {
        
        Hashtable bridgeStatusHt = new Hashtable();

        try {

        if (jsonObj != null) {

            String bridgeName = getValueFromJSONObject(jsonObj, "bridge-name");
            String localVpn  = getValueFromJSONObject(jsonObj, "local-vpn-name");
            String connectedRemoteVpnName  = getValueFromJSONObject(jsonObj, "connected-remote-vpn-name");
            String connectedRemoteRouterName  = getValueFromJSONObject(jsonObj, "connected-remote-router-name");
            
            String adminStatus  = getValueFromJSONObject(jsonObj, "admin-state");
            String connectionEstablisher  = getValueFromJSONObject(jsonObj, "connection-establisher");
            String inboundOperationalState  = getValueFromJSONObject(jsonObj, "inbound-operational-state");
            String outboundOperationalState  = getValueFromJSONObject(jsonObj, "outbound-operational-state");
            String queueOperationalState  = getValueFromJSONObject(jsonObj, "queue-operational-state");
            String redundancy  = getValueFromJSONObject(jsonObj, "redundancy");
            String connectionUpTime  = getValueFromJSONObject(jsonObj, "connection-uptime-in-seconds");
            
            // Example: bridge b1, local VPN v1, remote VPN v2 and router r2 give "b1^v1~v2@r2". A
            // missing field shows as "-" in its place.
            String instance = checkCharLength(bridgeName + "^" + localVpn +"~"+ connectedRemoteVpnName
                                                +"@"+ connectedRemoteRouterName);
            
            // -5.0 marks a value that was not set from the reply.
            double adminStatusNVal = -5.0;
            double connectionEstablisherNVal = -5.0;
            double inboundOperationalStateNVal= -5.0;
            double outboundOperationalStateNVal = -5.0;
            double queueOperationalStateNVal = -5.0;
            double redundancyNVal = -5.0;
            double connectionUpTimeNVal = -5.0;
    
            // Only "Disabled" or "Disable" gives 0.0. Any other non-empty text, including the "-"
            // returned for a missing field, gives 1.0.
            if(adminStatus != null && adminStatus.trim().length() > 0 ) {
                adminStatus = adminStatus.trim();
                if (adminStatus.equalsIgnoreCase("Disabled") || adminStatus.equalsIgnoreCase("Disable")) {
                    adminStatusNVal = 0.0;
                } else {
                    adminStatusNVal = 1.0;
                }
            }
    
            // Local is 0.0, Remote is 1.0, and any other text, including "-", is 2.0.
            if (connectionEstablisher != null && connectionEstablisher.trim().length() > 0 ) {
                connectionEstablisher = connectionEstablisher.trim();
                if (connectionEstablisher.equalsIgnoreCase("Local")) {
                    connectionEstablisherNVal = 0.0;
                } else if (connectionEstablisher.equalsIgnoreCase("Remote")){
                    connectionEstablisherNVal = 1.0;
                } else {
                    connectionEstablisherNVal = 2.0;
                }
            }
    
            if(inboundOperationalState != null && inboundOperationalState.trim().length() > 0) {
                inboundOperationalStateNVal = getNumericStateVal(inboundOperationalState.trim());
            }
    
            if (outboundOperationalState != null && outboundOperationalState.trim().length() > 0) {
                outboundOperationalStateNVal = getNumericStateVal(outboundOperationalState.trim());
            }
    
            if(queueOperationalState != null && queueOperationalState.trim().length() > 0) {
                queueOperationalStateNVal = getNumericStateVal(queueOperationalState.trim());
            }
    
            if(redundancy != null && redundancy.trim().length() > 0 ){
                redundancyNVal = getNumericStateVal(redundancy.trim());
            }
            
            // "-" is the placeholder for a missing value, so excluding it keeps -5.0 instead of
            // letting the parse fail.
            if(connectionUpTime != null && connectionUpTime.trim().length() > 0  && ! connectionUpTime.equals("-")) {
                try{
                    // seconds to minutes
                    connectionUpTimeNVal = Double.parseDouble(connectionUpTime);
                    if(connectionUpTimeNVal > 0){
                        // Only positive values are scaled, so zero stays 0.0. Example: 7260
                        // seconds becomes 121.0 minutes.
                        connectionUpTimeNVal = connectionUpTimeNVal/60;
                    }
                }catch(Exception e){
                    connectionUpTimeNVal = -5.0;
                }
            }
            
            // Fixed column order: admin, establisher, inbound, outbound, queue, redundancy, uptime
            // in minutes. Reordering it changes what each measure means.
            ArrayList valList = new ArrayList();
            valList.add(new Double(adminStatusNVal));
            valList.add(new Double(connectionEstablisherNVal));
            valList.add(new Double(inboundOperationalStateNVal));
            valList.add(new Double(outboundOperationalStateNVal));
            valList.add(new Double(queueOperationalStateNVal));
            valList.add(new Double(redundancyNVal));
            valList.add(new Double(connectionUpTimeNVal));
            
            bridgeStatusHt.put(instance,valList);
        }
        
        }catch (Exception e) {
            e.printStackTrace();
        }

        return bridgeStatusHt;
    }

    /**
     * Maps a state word to a code, ignoring case. Down or Auto is 0.0; Up or Primary is 1.0;
     * Ready-InSync, Ready, Bound or Backup is 2.0; any other word is 3.0. A missing field arrives
     * as "-" and so also gives 3.0.
     */
    private double getNumericStateVal(String strState) {

        double stateValue = -5.0;

        try {

        if (strState.equalsIgnoreCase("Down") || strState.equalsIgnoreCase("Auto")) {
            stateValue = 0.0;
        } else if (strState.equalsIgnoreCase("Up") || strState.equalsIgnoreCase("Primary")) {
            stateValue = 1.0;
        } else if (strState.equalsIgnoreCase("Ready-InSync") || strState.equalsIgnoreCase("Ready") || strState.equalsIgnoreCase("Bound") || strState.equalsIgnoreCase("Backup")) {
            stateValue = 2.0;
        } else {
            stateValue = 3.0;
        }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return stateValue;
    }

    /**
     * Caps instance names below 128 characters, keeping the end of the name because the remote
     * router part is last. Blank or "-" input gives "-".
     */
    private String checkCharLength(String instance) {
        String retInstance = "-";
        try {
            if (instance == null || instance.trim().length() == 0 || instance.equals("-")) {
                retInstance = "-";
            } else if (instance.length() < 128) {
                retInstance = instance;
            } else {
                // 3 dots plus the last 123 characters gives 126. Example: a 200-character name
                // keeps characters 77 to 199.
                retInstance = "..." + instance.substring(instance.length() - 123, instance.length());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retInstance;
    }

    /**
     * Sends queryXml to urlString and returns the reply text. It returns null for a malformed URL
     * or when the 60-second wait runs out, and the text read so far after other exceptions.
     */
    private String getXMLOutput(String urlString, String queryXml) {
        String recordStr = "";
        SolaceTestHelper solaceTestHelper = null;
        HttpURLConnection con = null;
        // The stored password is passed through EgCrypt.decrypt, and this local shadows the field
        // for the rest of the method.
        String password = EgCrypt.decrypt(this.password);

        SSLSocketFactory factory = null;
        try {
            if (urlString.startsWith("https")) {
                sysPackage=  (String)System.getProperties().get ("java.protocol.handler.pkgs");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        if(urlString.startsWith("https:")) {
            factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
            SSLContext sc = null;
            try {
                MyX509TrustManager tm = new MyX509TrustManager();
                KeyManager[] km = null;
                TrustManager[] tm_a = new TrustManager[1];
                tm_a[0] = tm;
                sc = SSLContext.getInstance("SSL");
                sc.init(km, tm_a, new SecureRandom());
                // These defaults apply to every HttpsURLConnection created afterwards in the JVM,
                // not only to this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
                HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            url = new URL(urlString);
            // Installs a JVM-wide cookie handler that accepts all cookies, so session cookies the
            // server sets are kept across requests.
            CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
        try {
            // The URL is built again even though the block above already built it; the first build
            // exists so a malformed URL returns null before a connection is attempted.
            url = new URL(urlString);
            con = (HttpURLConnection) url.openConnection();
            if ((userName.indexOf("\\")) >= 0) {
                URLConnection.setDefaultAllowUserInteraction(true);
                ReportAuthenticator auth = new ReportAuthenticator();
                auth.setCredentials(userName, password);
                Authenticator.setDefault(auth);
                String domName = "";
                int ind = 0;
                String host = url.getHost();
                int port = url.getPort();
                // URL.getPort returns -1 when the URL has no port, so the header then carries the
                // host alone.
                if (port == -1 || port == 0) {
                    con.setRequestProperty("Host", host);
                } else {
                    con.setRequestProperty("Host", host + ":" + port);
                }
            }
            // 60 seconds times 1000 gives 60000 ms for both connect and read.
            con.setConnectTimeout(timeout * 1000);
            con.setReadTimeout(timeout * 1000);
            con.setRequestProperty("Cache-control", "no-cache");
            con.setRequestProperty("Pragma", "no-cache");
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setRequestProperty("Content-Type", "text/plain");
            con.setRequestMethod("GET");
            // Credentials are sent only when neither the user name nor the password is the literal
            // "none".
            if (!(userName.equals("none")) && !(password.equals("none"))) {
                String domain = (String) System.getProperties().get("http.auth.ntlm.domain");
                // Domain User
                if (null != domain) {
                    System.getProperties().put("jcifs.smb.client.username", userName);
                    System.getProperties().put("jcifs.smb.client.password", password);
                } else {
                    // Local User
                    con.setRequestProperty("Authorization", encode(userName, password));
                }
            }
            // The helper receives the prepared connection and the request; the loop below reads
            // only its done flag and its xmlOutputStr.
            solaceTestHelper = new SolaceTestHelper(con,queryXml);
            // BEGIN wait for finish
            long timeExpired = 0;
            long interval = 250;
            long startAt = System.currentTimeMillis();
            System.out.println("helper done ==> "+solaceTestHelper.done);
            // Checks every 250 ms, about 240 times, before the 60000 ms deadline.
            while (true) {
                suspendForPeriod(interval);
                if (solaceTestHelper.done) {
                    recordStr = solaceTestHelper.xmlOutputStr;
                    return recordStr;
                }
                long now = System.currentTimeMillis();
                // The long literal keeps the multiplication in long arithmetic before the
                // comparison with elapsed milliseconds.
                if (now - startAt >= timeout * 1000L) {
                    // give up on the helper thread
                    solaceTestHelper.interrupt();
                    Thread.yield();
                    solaceTestHelper = null;
                    return null;
                }
            }
            // END wait for finish
        } catch (Exception e) {
            System.err.println(e);
        }
        // Reached only after an exception in the try block above.
        return recordStr;
    }

    /**
     * Suspend execution for a period of time, sleeping again if woken early.
     *
     * @param sleep time in milliseconds to sleep
     */
    private void suspendForPeriod(long sleep) {
        // waits for sleep milliseconds.
        long hibernateUntil = System.currentTimeMillis() + sleep;
        // Each pass sleeps for the time still left and then measures again, so an early wake-up
        // does not shorten the total.
        while (sleep > 0) {
            // Very short waits are rounded up to 25 ms, so the total can overrun the requested
            // time by up to 25 ms.
            if (sleep < 25) {
                sleep = 25;
            }
            try {
                Thread.sleep(sleep);
            } catch (Exception e) {
            }
            // Once the target time has passed this turns zero or negative and the loop ends.
            sleep = hibernateUntil - System.currentTimeMillis();
        }
    }

    /**
     * Puts back the protocol handler setting saved by getXMLOutput, only for an HTTPS URL and only
     * if a value had been saved.
     */
    private void resetHttpProps() {
        try{
            if(urlStr.startsWith("https")){
                if (sysPackage != null) {
                    System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
                }
            }
        }catch(Exception e){}
    }



    /**
     * Builds a Basic Authorization value from "user:password". Line breaks are removed from the
     * Base64 text so the header value stays on one line.
     */
    private String encode(String usrName, String passwd) {
        String retStr = "";
        String auth = usrName + ":" + passwd;
        retStr = com.eg.Base64Coder.encodeString(auth).replaceAll("(\\r|\\n|\\r\\n)+", "");
        return "Basic "+retStr;
    }

    /**
     * Always returns a non-empty string: the trimmed value, or "-" when the object is null or the
     * value is blank, "null" or "none".
     */
    protected String getValueFromJSONObject(JSONObject jsonObj, String attrName){
        String attrValue = "-";
        try {
            if(jsonObj == null) {
                printOut("jsonObject is " + " null or empty for the parameter :" + attrName);
                return attrValue;
            }
            // Concatenating with "" turns a missing key into the text "null", which the check
            // below turns into "-".
            String value = jsonObj.get(attrName) + "";
            if (value == null || value.trim().length() == 0 ||
                    value.equalsIgnoreCase("null") ||
                    value.equalsIgnoreCase("none")) {
                attrValue = "-";
            } else {
                attrValue = value.trim();
            }
        } catch (Exception e) {
            attrValue = "-";
            e.printStackTrace();
        }
        return attrValue;
    }

    /**
     * Returns the named child object, or null when the key is missing. A null parent or a value
     * that is not a JSONObject causes a caught exception, which also yields null.
     */
    protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObj, String attrName){
        JSONObject jsObj = null;
        try {
            if(jsonObj == null) {
                jsObj = null;
            }
            // When jsonObj is null, this get throws and the catch leaves the result null.
            Object obj = jsonObj.get(attrName);
            jsObj = (JSONObject)obj;
        } catch (Exception e) {
           printOut("Exception in "+"getJSONObjectFromJSONObject"+" method");
        }
        return jsObj;
    }

    /**
     * Walks rpc-reply, then rpc, then show. A missing level yields null because each lookup passes
     * null on to the next one.
     */
    private JSONObject getShowJSONObject(JSONObject rpcBridgeObj){
        
        JSONObject jsObj = null;
        
        try {
			
			if(rpcBridgeObj == null) {
                jsObj = null;
            }

            JSONObject rpcReplyJSONObj = getJSONObjectFromJSONObject(rpcBridgeObj,"rpc-reply");
            JSONObject rpcJSONObj = getJSONObjectFromJSONObject(rpcReplyJSONObj,"rpc");
            JSONObject showJSONObj = getJSONObjectFromJSONObject(rpcJSONObj,"show");
            
            if(showJSONObj !=  null ){
                jsObj = showJSONObj;
            }else{
                jsObj = null;
            }
        }catch(Exception e){
            printOut("Exception in "+"getJSONObjectFromJSONObject"+" method");
        }

        return jsObj;

    }

    /**
     * Console line prefixed with entity, reporting name and timestamp.
     */
    public void printOut(String msg){
        System.out.println(" >> [ "+this.entity+" ] : [ "+this.reportingName+ " ] : [ "+ mySDF.format(new Date())+" ] : >> "+msg);
    }

    /**
     * Prints only when the flag is true, so callers can switch tracing on or off per call.
     */
    public void printOut(String msg, boolean b){
        if (b){
             System.out.println(" >> [ "+this.entity+" ] : [ "+this.reportingName+ " ] : [ "+ mySDF.format(new Date())+" ] : >> "+msg);
        }
    }

    /**
     * These three helpers differ only in the level tag passed to logToErrorFile.
     */
    public void putErrorMessageToLogfile(String message) {
        logToErrorFile("ERROR :", reportingName+" : "+ entity, message);
    }

    public void putInfoMessageToLogfile(String message) {
        logToErrorFile("INFO :", reportingName + " : "+ entity, message);
    }

    public void putWarningMessageToLogfile(String message) {
        logToErrorFile("WARNING :", reportingName + " : "+ entity, message);
    }

    /**
     * Runs a single poll from the command line, using the arguments to configure the test.
     */
    public static void main(String args[]) {
        Hashtable data = new Hashtable();
        new SolaceBridgeStTest(args).computeMeasures(data);
    }

}
