/*
 * Queries a SEMP endpoint for memory figures and turns them into fourteen numeric measures. The
 * constructor builds the endpoint URL from the configured host, port and ssl flag. computeMeasures
 * calls getXMLOutput, which hands the show-memory rpc to a SolaceTestHelper thread and polls it
 * for the reply. getMemoryList converts the XML reply to JSON, walks rpc-reply/rpc/show/memory and
 * returns eleven kilobyte strings in a fixed order, which computeMeasures reads by index. Each
 * value is parsed, converted to GB and rounded, used-percentages are added, and the list goes to
 * addNewMeasure, with -5 marking a figure that could not be read or computed.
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

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Extends GenericTest, whose entity, targetHost, reportingName, getValueForParam, logToErrorFile
 * and addNewMeasure are used throughout; one instance keeps the URL and credentials read at
 * construction and reuses them on every computeMeasures call.
 */
public class SolaceMemoryTest extends GenericTest {

    /**
     * Cleared after the first empty result, so the info line about missing memory details is
     * logged only once per instance.
     */
    private boolean isFirst = true;

    /**
     * Divisor from kilobytes to gigabytes: 1024 KB per MB times 1024 MB per GB.
     */
    private static double KB_TO_GB = 1024.0 * 1024.0;

    private String urlStr = "";
    private String userName = "";
    /**
     * Stored as configured; getXMLOutput decrypts it with EgCrypt unless it is the literal none.
     */
    private String password = "";
    private String portNumber = "";
    /**
     * Holds java.protocol.handler.pkgs as read before an https request, so resetHttpProps can
     * write it back.
     */
    private String sysPackage;

    /**
     * hh is a 12-hour clock, so the trailing a (AM/PM marker) is what tells morning from evening
     * in printOut lines.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

    /**
     * Seconds; used for the connect and read timeouts and for how long getXMLOutput waits on the
     * helper.
     */
    private int timeout = 60;
    /**
     * Set on each getXMLOutput call; its host and port build the Host header when the user name
     * holds a backslash.
     */
    private URL url;
    /**
     * SEMP rpc body asking for the memory report; getMemoryList expects the reply under
     * rpc-reply/rpc/show/memory.
     */
    private static final String SYSTEM_MEMORY_COMMAND = "<rpc><show><memory></memory></show></rpc>";

    /**
     * Reads username, password, port and ssl through getValueForParam and builds urlStr; the
     * password is masked in the log line.
     */
    public SolaceMemoryTest(String[] args) {
        super(args);
        userName = getValueForParam("username");
        password = getValueForParam("password");
        portNumber = getValueForParam("port");
        String sslStr = getValueForParam("ssl");
        System.out.println(entity + " username ==>" + userName + " password ==>" + "******" + " ssl ==>" + sslStr + " port number ==>" + portNumber);

        if( sslStr != null && ( sslStr.equalsIgnoreCase("true") || sslStr.equalsIgnoreCase("yes"))) {
            // A null port or the word none leaves the port out, so the scheme's default port is
            // used.
            if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
                urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
            } else {
                urlStr = "https://" + targetHost + "/SEMP";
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
     * Runs one collection: fetch the XML, extract eleven KB strings, convert them and report
     * fourteen values. The dataStore argument is not read here. Any exception is printed and the
     * cycle ends with no measures added.
     */
    public void computeMeasures (Hashtable dataStore) {
        try {

            // Comes back as an empty string when the request fails, or null for a malformed URL;
            // both skip parsing below.
            String output = getXMLOutput(urlStr, SYSTEM_MEMORY_COMMAND);

            ArrayList memList = new ArrayList();
            if (output != null && output.trim().length() > 0) {
                memList = getMemoryList(output);
            }

            printOut("realMemList ==>" + memList);

            // An empty list comes from a blank reply, a reply containing schema validation error,
            // or a parse failure; no measures are sent then.
            if (memList == null || memList.size() == 0) {
                if (isFirst) {
                    logToErrorFile("Info", "[SolaceMemoryTest] No memory related details available for", targetHost);
                    isFirst = false;
                }
                return;
            }

            if (memList != null && memList.size() > 0) {

                // Indexes 0 to 10 follow the order getMemoryList adds them: five physical values,
                // three from the second memory-info entry, three subscriptions-memory values.
                String physMemTotalStr = (String) memList.get(0);
                String physMemUsedStr = (String) memList.get(1);
                String physMemFreeStr = (String) memList.get(2);
                String physMemBuffersStr = (String) memList.get(3);
                String physMemCachedStr = (String) memList.get(4);

                String physSubMemTotalStr = (String) memList.get(5);
                String physSubMemUsedStr = (String) memList.get(6);
                String physSubMemFreeStr = (String) memList.get(7);

                String spoolMemTotalStr = (String) memList.get(8);
                String spoolMemUsedStr = (String) memList.get(9);
                String spoolMemFreeStr = (String) memList.get(10);

                // Each string becomes a double; - , empty or unparsable text yields -5.
                double physMemTotalVal = getDoubleValue(physMemTotalStr);
                double physMemUsedVal = getDoubleValue(physMemUsedStr);
                double physMemFreeVal = getDoubleValue(physMemFreeStr);
                double physMemBuffersVal = getDoubleValue(physMemBuffersStr);
                double physMemCachedVal = getDoubleValue(physMemCachedStr);

                // Percentages start at -5 and stay there unless the total is positive and used is
                // not negative.
                double physMemPctUsed = -5;
                double physSubMemTotalVal = getDoubleValue(physSubMemTotalStr);
                double physSubMemUsedVal = getDoubleValue(physSubMemUsedStr);
                double physSubMemFreeVal = getDoubleValue(physSubMemFreeStr);

                double physSubMemPctUsed = -5;
                double spoolMemTotalVal = getDoubleValue(spoolMemTotalStr);
                double spoolMemUsedVal = getDoubleValue(spoolMemUsedStr);
                double spoolMemFreeVal = getDoubleValue(spoolMemFreeStr);

                double spoolMemPctUsed = -5;
                // phy memory total converted kb to gb
                if (physMemTotalVal > 0) {
                    // Example: 8388608 KB / 1048576 = 8.0 GB. Values of zero or below, including
                    // the -5 marker, are left unchanged.
                    physMemTotalVal = roundDouble((physMemTotalVal / KB_TO_GB), 4);
                }

                //physmem used converted kb to gb
                if (physMemUsedVal > 0) {
                    physMemUsedVal = roundDouble((physMemUsedVal / KB_TO_GB), 4);
                }

                //physmem free converted kb to gb
                if (physMemFreeVal > 0) {
                    physMemFreeVal = roundDouble((physMemFreeVal / KB_TO_GB), 4);
                }

                //phymem buffers converted kb to gb
                if (physMemBuffersVal > 0) {
                    physMemBuffersVal = roundDouble((physMemBuffersVal / KB_TO_GB), 4);
                }

                //physmem cached converted kb to gb
                if (physMemCachedVal > 0) {
                    physMemCachedVal = roundDouble((physMemCachedVal / KB_TO_GB), 4);
                }

                //phymem % used 
                if (physMemTotalVal > 0 && physMemUsedVal >= 0) {
                    // Both operands are already in GB, so the ratio equals the KB ratio apart from
                    // rounding; 2.0 of 8.0 GB gives 25.0. If used is -5 the percentage stays -5.
                    physMemPctUsed = roundDouble(((physMemUsedVal / physMemTotalVal) * 100), 4);
                }

                //phymem sub total converted kb to gb
                if (physSubMemTotalVal > 0) {
                    physSubMemTotalVal = roundDouble((physSubMemTotalVal / KB_TO_GB), 4);
                }

                //physmem sub used converted kb to gb
                if (physSubMemUsedVal > 0) {
                    physSubMemUsedVal = roundDouble((physSubMemUsedVal / KB_TO_GB), 4);
                }

                //physmem sub free converted kb to gb
                if (physSubMemFreeVal > 0) {
                    physSubMemFreeVal = roundDouble((physSubMemFreeVal / KB_TO_GB), 4);
                }

                //physmem sub pct used 
                if (physSubMemTotalVal > 0 && physSubMemUsedVal >= 0) {
                    // Same rule as the physical percentage, using the second memory-info entry's
                    // figures.
                    physSubMemPctUsed = roundDouble(((physSubMemUsedVal / physSubMemTotalVal) * 100), 4);
                }

                //spool memory total converted kb to gb
                if (spoolMemTotalVal > 0) {
                    spoolMemTotalVal = roundDouble((spoolMemTotalVal / KB_TO_GB), 4);
                }

                //spool memory used converted kb to gb
                if (spoolMemUsedVal > 0) {
                    spoolMemUsedVal = roundDouble((spoolMemUsedVal / KB_TO_GB), 4);
                }

                //spool memory free converted kb to gb
                if (spoolMemFreeVal > 0) {
                    spoolMemFreeVal = roundDouble((spoolMemFreeVal / KB_TO_GB), 4);
                }

                //spool memory pct used 
                if (spoolMemTotalVal > 0 && spoolMemUsedVal >= 0) {
                    // Uses the subscriptions-memory figures that were read into the spool
                    // variables.
                    spoolMemPctUsed = roundDouble(((spoolMemUsedVal / spoolMemTotalVal) * 100), 4);
                }

                // The order here is the order of the fourteen measures passed to addNewMeasure:
                // six physical values ending with the percentage, then four from the second entry,
                // then four spool values.
                ArrayList measureList = new ArrayList();
                //Phy memory total/used/free/buffers/cached
                measureList.add(new Double(physMemTotalVal));
                measureList.add(new Double(physMemUsedVal));
                measureList.add(new Double(physMemFreeVal));
                measureList.add(new Double(physMemBuffersVal));
                measureList.add(new Double(physMemCachedVal));
                measureList.add(new Double(physMemPctUsed));

                //%Physical memory used by SubscriptionIndices-Total/used/free
                measureList.add(new Double(physSubMemTotalVal));
                measureList.add(new Double(physSubMemUsedVal));
                measureList.add(new Double(physSubMemFreeVal));
                measureList.add(new Double(physSubMemPctUsed));

                //Spool memory total/used/free/pctused
                measureList.add(new Double(spoolMemTotalVal));
                measureList.add(new Double(spoolMemUsedVal));
                measureList.add(new Double(spoolMemFreeVal));
                measureList.add(new Double(spoolMemPctUsed));

                printOut("MeasureList ==>" + measureList);
                addNewMeasure(measureList);
            } else {

                if (isFirst) {
                    logToErrorFile("Info", "[SolaceMemoryTest] No memory related details available for", targetHost);
                    isFirst = false;
                }
                return;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

    }

    /**
     * Returns eleven strings in fixed order, or an empty list when the reply is blank, mentions
     * schema validation error, or any step throws. If the show object is absent, all eleven are
     * empty strings.
     */
    private ArrayList getMemoryList(String outputStr) {

        String methodName = "[getMemoryList]";

        ArrayList memList = new ArrayList();

        try {
            if (outputStr != null && outputStr.trim().length() > 0) {
                if (outputStr.contains("schema validation error") == false) {

                    // org.json's XML.toJSONObject turns the reply into JSON, where an element
                    // repeated under one parent becomes an array and a single one an object; the
                    // text is then reparsed with json-simple.
                    String jsonTextStr = XML.toJSONObject(outputStr).toString();

                    JSONParser parser = new JSONParser();
                    JSONObject memoryJSONObj = null;
                    if (jsonTextStr != null && jsonTextStr.trim().length() > 0) {

                        JSONObject jsonObj = (JSONObject) parser.parse(jsonTextStr);
                        JSONObject showJSONObj = getShowJSONObject(jsonObj);

                        // expected layout: memory -> physical-memory -> memory-info [ {...}, {...} ]
                        // and memory -> subscriptions-memory -> memory-info {...}
                        JSONObject memoryJSONObject = null;
                        JSONObject physicalMemoryJSONObject = null;
                        JSONObject subscriptionsMemoryJSONObject = null;
                        // Empty-string defaults survive when a section is absent; getDoubleValue
                        // later turns them into -5.
                        String physMemTotalInKb = "";
                        String physMemUsedInKb = "";
                        String physMemFreeInKb = "";
                        String physMemBufInKb = "";
                        String physMemCacheInKb = "";

                        String physSubMemTotalInKb = "";
                        String physSubMemUsedInKb = "";
                        String physSubMemFreeInKb = "";
                        String spoolMemTotalInKb = "";
                        String spoolMemUsedInKb = "";
                        String spoolMemFreeInKb = "";

                        JSONArray memoryListArray = null;
                        if (showJSONObj != null) {
                            memoryJSONObject = this.getJSONObjectFromJSONObject(showJSONObj, "memory");
                            physicalMemoryJSONObject = this.getJSONObjectFromJSONObject(memoryJSONObject, "physical-memory");
                            subscriptionsMemoryJSONObject = this.getJSONObjectFromJSONObject(memoryJSONObject, "subscriptions-memory");

                            if (physicalMemoryJSONObject != null) {
                                // get the memory output
                                memoryListArray = (JSONArray) physicalMemoryJSONObject.get("memory-info");
                                // The cast above needs memory-info to be repeated under
                                // physical-memory; a single entry converts to an object, the cast
                                // throws and the whole list comes back empty.
                                if (memoryListArray != null) {
                                    // get the physical memory total, used, free
                                    JSONObject phyMemJSONobject = (JSONObject) memoryListArray.get(0);
                                    // getValueFromJSONObject gives - for an absent or null-valued
                                    // key.
                                    physMemTotalInKb = getValueFromJSONObject(phyMemJSONobject, "total-in-kb");
                                    physMemUsedInKb = getValueFromJSONObject(phyMemJSONobject, "used-in-kb");
                                    physMemFreeInKb = getValueFromJSONObject(phyMemJSONobject, "free-in-kb");
                                    physMemBufInKb = getValueFromJSONObject(phyMemJSONobject, "buffers-in-kb");
                                    physMemCacheInKb = getValueFromJSONObject(phyMemJSONobject, "cached-in-kb");
                                    // second memory-info entry
                                    JSONObject spoolMemJSONobject = (JSONObject) memoryListArray.get(1);
                                    // Entry 1 must exist; with only one entry get(1) throws before
                                    // any value is added, so the method returns an empty list.
                                    physSubMemTotalInKb = getValueFromJSONObject(spoolMemJSONobject, "total-in-kb");
                                    physSubMemUsedInKb = getValueFromJSONObject(spoolMemJSONobject, "used-in-kb");
                                    physSubMemFreeInKb = getValueFromJSONObject(spoolMemJSONobject, "free-in-kb");
                                }
                            }

                            if (subscriptionsMemoryJSONObject != null) {
                                // Here memory-info is read as a single object; if it arrives as an
                                // array the lookup yields null and the three spool strings stay
                                // empty.
                                JSONObject submemoryInfoJSONObject = this.getJSONObjectFromJSONObject(subscriptionsMemoryJSONObject, "memory-info");
                                if (submemoryInfoJSONObject != null) {
                                    spoolMemTotalInKb = getValueFromJSONObject(submemoryInfoJSONObject, "total-in-kb");
                                    spoolMemUsedInKb = getValueFromJSONObject(submemoryInfoJSONObject, "used-in-kb");
                                    spoolMemFreeInKb = getValueFromJSONObject(submemoryInfoJSONObject, "free-in-kb");
                                }
                            }

                        }
                        //Getting the details
                        memList.add(physMemTotalInKb);
                        // Appended only after every lookup has succeeded, so an earlier failure
                        // leaves the list empty rather than partly filled.
                        memList.add(physMemUsedInKb);
                        memList.add(physMemFreeInKb);
                        memList.add(physMemBufInKb);
                        memList.add(physMemCacheInKb);

                        //physical sub memory
                        memList.add(physSubMemTotalInKb);
                        memList.add(physSubMemUsedInKb);
                        memList.add(physSubMemFreeInKb);

                        //spool memory
                        memList.add(spoolMemTotalInKb);
                        memList.add(spoolMemUsedInKb);
                        memList.add(spoolMemFreeInKb);

                    }

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return memList;
    }

    /**
     * Sends command to url and returns the reply text, an empty string on a failure, or null for a
     * malformed URL. Besides the request it sets JVM-wide state: the default cookie handler, and
     * in some cases the default Authenticator or jcifs system properties.
     */
    private String getXMLOutput(String url, String command) {
        String outputStr = "";

        // The configured password is decrypted into a local copy; "none" is kept as configured.
        String password = this.password.equals("none") ? this.password : EgCrypt.decrypt(this.password);
        String base64String = null;
        try {
            // Saves the protocol handler package list before an https request so resetHttpProps
            // can restore it.
            if(url.startsWith("https")) {
                this.sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            try {
                this.url = new URL(url);
                // Installs a cookie manager that accepts all cookies as the process-wide default,
                // so cookies persist across requests made in this JVM.
                CookieManager cachingManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
                CookieHandler.setDefault(cachingManager);
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
                return null;
            }

            URL connectUrl = new URL(url);
            HttpURLConnection urlConn = (HttpURLConnection) connectUrl.openConnection();

            // A backslash in the user name switches to a default Authenticator holding the
            // credentials, which the JDK consults when the server asks for authentication.
            if (userName.indexOf("\\") >= 0) {
                URLConnection.setDefaultAllowUserInteraction(true);
                //set the new authenticator
                ReportAuthenticator ra = new ReportAuthenticator();
                ra.setCredentials(this.userName, password);
                Authenticator.setDefault(ra);
                String hostName = "";
                int hostPort = 0;
                hostName = this.url.getHost();
                hostPort = this.url.getPort();
                String hostHeader = null;
                // URL.getPort returns -1 when the URL carries no port, so the header then holds
                // the host name alone.
                if (hostPort == -1 || hostPort == 0)
                    hostHeader = hostName;
                else
                    hostHeader = hostName + ":" + hostPort;
                urlConn.setRequestProperty("Host", hostHeader);
            }

            // Example: a timeout of 60 gives 60000 ms for both connect and read.
            int timeoutInMillis = timeout * 1000;
            urlConn.setConnectTimeout(timeoutInMillis);
            urlConn.setReadTimeout(timeoutInMillis);
            // In order to discourage caches somewhere between here and the
            // target, they are instructed not to cache, and instead, go on
            // to the URL for this monitor.
            urlConn.setRequestProperty("Cache-control", "no-cache");
            urlConn.setRequestProperty("Pragma", "no-cache");

            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);

            // Specify the content type
            urlConn.setRequestProperty("Content-Type", "text/plain");

            // Credentials are sent only when neither the user name nor the decrypted password is
            // none.
            urlConn.setRequestMethod("GET");
            if (!userName.equals("none") && !password.equals("none")) {
                String domain = (String) System.getProperties().get("http.auth.ntlm.domain");
                // With http.auth.ntlm.domain set, the credentials go into jcifs system properties
                // instead of a Basic header.
                if (domain != null) {
                    System.getProperties().put("jcifs.smb.client.username", userName);
                    System.getProperties().put("jcifs.smb.client.password", password);
                } else {
                    base64String = encode(userName, password);
                    urlConn.setRequestProperty("Authorization", base64String);
                }
            }

            // The loop below polls the helper's done flag every 250 ms and takes xmlOutputStr once
            // it is set.
            SolaceTestHelper t = new SolaceTestHelper(urlConn, command);
            long timeoutPeriod = 250;

            // start time, used to give up on the helper once the timeout has passed
            long elapsedTime = System.currentTimeMillis();
            System.out.println("helper done ==> " + t.done);

            while (true) {
                suspendForPeriod(timeoutPeriod);
                if (t.done) {
                    outputStr = t.xmlOutputStr;
                    break;
                }

                // Once timeout seconds have passed since the start, the helper is interrupted and
                // released.
                if ((System.currentTimeMillis() - elapsedTime) >= timeout * 1000L) {
                    t.interrupt();
                    Thread.yield();
                    t = null;
                }
            }

        } catch (Exception e) {
            System.err.println(e);
        }

        return outputStr;

    }

    /**
     * Blocks for about timeoutPeriod milliseconds measured against a fixed end time, so an early
     * wake-up or interrupt just leads to another sleep for the remainder. A period of zero or
     * below returns at once.
     */
    private void suspendForPeriod(long timeoutPeriod) {
        long endTime = System.currentTimeMillis() + timeoutPeriod;
        while (timeoutPeriod > 0) {
            // sleep at least 25 ms per step
            if (timeoutPeriod < 25)
                timeoutPeriod = 25;

            // Each sleep lasts at least 25 ms, so the call can run past the end time by up to
            // about 25 ms.
            try {
                Thread.sleep(timeoutPeriod);
            } catch (Exception ignore) {
            }

            timeoutPeriod = endTime - System.currentTimeMillis();
        }
    }

    /**
     * Writes the saved protocol handler package list back into the system properties; does nothing
     * for an http URL or when nothing was saved.
     */
    private void resetHttpProps() {
        try {
            if(urlStr.startsWith("https")) {
                if(this.sysPackage != null) {
                    System.getProperties().put("java.protocol.handler.pkgs", this.sysPackage);
                }
            }
        } catch (Exception e) { }
    }

    /**
     * Builds an HTTP Basic Authorization value from user:password.
     */
    private String encode(String username, String password) {
        String base64String =
            com.eg.Base64Coder.encodeString(username + ":" + password);
        // Removes line breaks an encoder may insert into long output, which would otherwise split
        // the header across lines.
        base64String =
                base64String.replaceAll("(\\r|\\n|\\r\\n)+", "");
        return "Basic " + base64String;
    }

    /**
     * Returns the trimmed value as text, or - when the object is null, the key is absent, or the
     * value is blank, null or none. String concatenation turns an absent key into the text null,
     * which is why that word maps to -.
     */
    protected String getValueFromJSONObject(JSONObject jsonObject, String param) {

        String value = "-";
        String methodName = "[getValueFromJSONObject] :";
        try {
            if (jsonObject == null) {
                printOut("jsonObject is  null or empty for the parameter :" + param);
                return value;
            }

            String val = "" + jsonObject.get(param);
            if (val != null && val.trim().length() != 0) {

                if (val.equalsIgnoreCase("null") || val.equalsIgnoreCase("none")) {
                    value = "-";
                } else {
                    value = val.trim();
                }
            } else {
                value = "-";
            }

        } catch (Exception ex) {
            value = "-";
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * Returns the child object under param, or null when jsonObject is null, the key is absent, or
     * the value is not an object; the exceptions for these cases are caught and only a message is
     * printed.
     */
    protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String param) {
        JSONObject subJSONObject = null;
        try {
            if (jsonObject == null) {
                subJSONObject = null;
            }
            subJSONObject = (JSONObject) jsonObject.get(param);
        } catch (Exception ex) {
            printOut("Exception in getJSONObjectFromJSONObject method");
        }

        return subJSONObject;
    }

    /**
     * Walks rpc-reply, rpc and show in turn; a null at any level passes through the next lookup as
     * null, so the result is the show object or null.
     */
    private JSONObject getShowJSONObject(JSONObject jsonObject) {
        JSONObject showJSONObject = null;
        JSONObject subJSONObject = null;
        try {
            if (jsonObject == null) {
                showJSONObject = null;
            }
            // get the rpc-reply
            subJSONObject = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
            // get the rpc
            subJSONObject = getJSONObjectFromJSONObject(subJSONObject, "rpc");
            // get show object from rpc object
            subJSONObject = getJSONObjectFromJSONObject(subJSONObject, "show");
            if (subJSONObject != null) {
                showJSONObject = subJSONObject;
            } else {
                showJSONObject = null;
            }
        } catch (Exception ex) {
            printOut("Exception in getJSONObjectFromJSONObject method");
        }

        return showJSONObject;
    }

    /**
     * Writes arg to standard output, prefixed with entity, reportingName and the current time in
     * mySDF's pattern.
     */
    public void printOut(String arg) {
        System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + arg);
    }

    /**
     * Same as printOut(String), but prints only when needPrint is true.
     */
    public void printOut(String arg, boolean needPrint) {
        if (needPrint) {
            System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + arg);
        }
    }

    /**
     * These three log helpers differ only in the severity label; each tags the message with
     * reportingName and entity.
     */
    public void putErrorMessageToLogfile(String arg) {
        logToErrorFile("ERROR :", reportingName + " : " + entity, arg);
    }

    public void putInfoMessageToLogfile(String arg) {
        logToErrorFile("INFO :", reportingName + " : " + entity, arg);
    }

    public void putWarningMessageToLogfile(String arg) {
        logToErrorFile("WARNING :", reportingName + " : " + entity, arg);
    }

    /**
     * Returns the parsed number, or -5 for -, an empty string, unparsable text or null; null or
     * unparsable input also writes an error line.
     */
    public double getDoubleValue(String val) {
        double value = -5;
        try {
            val = val.trim();
            if (val != null && val.trim().length() > 0 && !val.equals("-")) {
                value = Double.parseDouble(val);
            }

        } catch (Exception ex) {
            value = -5;
            putErrorMessageToLogfile("Exception occured in getDoubleValue()");
        }

        return value;
    }

    /**
     * Returns currVal minus peviousVal when peviousVal is not negative and currVal has not dropped
     * below it, otherwise -5; 150 after 100 gives 50, while 90 after 100 gives -5.
     */
    protected double getDiffValue(double currVal, double peviousVal) {
        double result = -5;
        try {
            if (currVal >= peviousVal && peviousVal >= 0) {
                result = currVal - peviousVal;
            }

        } catch (Exception ex) {
            result = -5;
            logToErrorFile("Exception ", "[SolaceSystemStatsBase] Exception in  getDiffValue method :" + ex.toString(), targetHost);
        }
        return result;
    }

    /**
     * Rounds half away from zero to precision decimals by building the digits as text. Example
     * with 2.34567 and 4: adding 0.00005 gives 2.34572, whole part 2, remainder 0.34572, 1.34572
     * times 10000 cut to 13457, drop the leading 1 for 3457, giving text 2.3457.
     */
    protected double roundDouble(double val, int precision) {
        double rounded = 0;
        try {
            String formatVal = "";
            if (precision <= 0) {
                // Precision zero or below rounds to a whole number, for example 2.5 to 3 and -2.5
                // to -3.
                formatVal = "" + (int) (val + (val > 0 ? 0.5 : -0.5));
            } else {

                formatVal = "";

                if (val < 0) {
                    formatVal += "-";
                    val = -val; // remove the minus sign for now. We'll put it back below.
                }

                val += 0.5 * Math.pow(10, -precision);

                if (val > 1) {
                    int whole = (int) val;
                    formatVal += whole;
                    val -= whole;
                } else {
                    formatVal += "0";
                }

                if (val > 0) {
                    // Adding 1 before scaling keeps leading zeros: 0.05 at precision 4 becomes
                    // 0.05005, scaled 1.05005 cuts to 10500, whose tail 0500 keeps the zero after
                    // the point.
                    String part = "" + (int) ((val + 1) * Math.pow(10, precision));

                    formatVal += "." + part.substring(1);
                }

                // apply the configured value formatting
                String temp = EgDbInfo.formatValue(formatVal);
                // The formatted text replaces formatVal only when it is non-blank.
                if (temp != null && temp.trim().length() != 0) {
                    formatVal = temp;
                }
            }

            Double d = new Double(formatVal);
            // A NaN result is reported as 0; any exception also leaves 0 and writes a log line.
            if (d.isNaN()) {
                rounded = 0;
            } else {
                rounded = d.doubleValue();
            }
        } catch (Exception ex) {
            logToErrorFile("Exception ", "[SolaceMemoryTest] Exception in  roundDouble method :" + ex.toString(), targetHost);
        }
        return rounded;
    }


    public static void main(String[] args) {
        // for debugging
        Hashtable dataStore = new Hashtable();


        // Runs one collection cycle with command-line arguments; the empty table is passed only
        // because computeMeasures takes one.
        SolaceMemoryTest sst = new SolaceMemoryTest(args);
        sst.computeMeasures (dataStore);


    }

}
