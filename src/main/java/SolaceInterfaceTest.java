/*
 * Polls a network device's /SEMP management endpoint for interface data and turns it into one row
 * of measures per interface on each call to computeMeasures. The constructor builds the endpoint
 * URL from the test parameters. getXMLOutput sends a fixed show-interface RPC and waits, with a
 * timeout, for a helper to return the XML reply. getInteraceList converts that reply to JSON and
 * groups each interface's fields into a list of strings. computeMeasures turns these into numbers
 * and subtracts counters kept in prevHash from the previous call to get packet and megabit rates,
 * so rates appear from the second successful call on.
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
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Builds on GenericTest, which supplies the fields used here, such as targetHost, entity,
 * reportingName and timeSinceLastTest, along with getValueForParam, logToErrorFile and
 * addNewMeasure.
 */
public class SolaceInterfaceTest extends GenericTest {
    /**
     * Cleared after the first "no interface details" message is logged, so that message is written
     * at most once for each instance.
     */
    private boolean isFirst = true;
    /**
     * Holds the previous call's rows, keyed the same way as the current hash: twelve values with
     * the raw cumulative counters at indexes 2 to 5. An empty table marks the first run, when no
     * rates can be derived yet.
     */
    private Hashtable prevHash = new Hashtable();
    private String urlStr = "";
    private String userName = "";
    private String password = "";
    private  String portNumber = "";
    private String sysPackage;
    private URL url = null;
    /**
     * Timestamp pattern for printOut lines: day/month/two-digit year, 12-hour clock and AM/PM
     * marker.
     */
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    /**
     * Given in seconds; used for both connection timeouts and the limit on waiting for the helper.
     */
    private int timeout = 60;
    /**
     * RPC body sent to the endpoint; its reply is expected to nest rpc-reply, rpc, show,
     * interface, interfaces and then interface.
     */
    private static final String SYSTEM_INTERFACE_COMMAND = "<rpc><show><interface></interface></show></rpc>";

    /**
     * Reads username, password, port and ssl from the arguments and fixes urlStr once; each later
     * call reuses it.
     */
    public SolaceInterfaceTest(String args[]){
        super(args);
        userName = getValueForParam("username");
        password = getValueForParam("password");
        portNumber = getValueForParam("port");

        String ssl = getValueForParam("ssl");

        System.out.println(entity+" username ==>"+userName +" password ==>"+"****"+" ssl ==>"+ssl+" port number ==>"+portNumber);

        if(ssl!=null && (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))){
            if(portNumber != null && !portNumber.equalsIgnoreCase("none")){
                urlStr = "https://"+targetHost+":"+portNumber+"/SEMP";
            }else {
                urlStr = "https://"+targetHost+"/SEMP";
            }
        }else {
            if(portNumber != null && !portNumber.equalsIgnoreCase("none")){
                urlStr = "http://"+targetHost+":"+portNumber+"/SEMP";
            }else {
                urlStr = "http://"+targetHost+"/SEMP";
            }
        }
    }

    /**
     * One polling cycle: fetch, parse, convert, derive rates, report, then store the current rows
     * as the baseline. Every early return and every exception leaves prevHash as it was.
     */
    public void computeMeasures(Hashtable measures){
        try {
            // A null reply (malformed URL) or an empty one (timeout or connection error) skips
            // parsing, so realIfList stays empty and the cycle ends below.
            String xmlOutStr = getXMLOutput(urlStr,SYSTEM_INTERFACE_COMMAND);
            ArrayList realIfList = new ArrayList();
            if(xmlOutStr!=null && xmlOutStr.trim().length()>0) {
                realIfList = getInteraceList(xmlOutStr);
            }
            printOut("realIFList ==>"+realIfList);

            // Covers an unreadable reply, a schema-validation error and a missing structure; in
            // each case nothing is reported for this cycle.
            if(realIfList==null || realIfList.size()==0){
                if(isFirst){
                    logToErrorFile("Info","[SolaceInterfaceTest] No interface related details available for",targetHost);
                    isFirst = false;
                }
                return;
            }

            // getInteraceList adds at most one element, a Hashtable keyed by interface, so index 0
            // holds all parsed interfaces.
            Hashtable realIfListInfo = (Hashtable)realIfList.get(0);
            if (realIfListInfo == null || realIfListInfo.size()==0) {
                if(isFirst){
                    logToErrorFile("Info","[SolaceInterfaceTest] No interface related details available for",targetHost);
                    isFirst = false;
                }
                return;
            }

            Hashtable hash = new Hashtable();
            Enumeration allKeys = realIfListInfo.keys();

            // Each value is the twelve-string list built in getInteraceList, in this order: name,
            // oper-status, rx/tx packets, rx/tx bytes, mode, the four member counts and
            // fragmented-IP drops.
            while (allKeys.hasMoreElements()) {
                String key = (String)allKeys.nextElement();
                ArrayList entityList = (ArrayList)realIfListInfo.get(key);

                String intfc = (String) entityList.get(0);
                String operStatus = (String) entityList.get(1);
                String rxPackets = (String) entityList.get(2);
                String txPackets = (String) entityList.get(3);
                String rxOctets = (String) entityList.get(4);
                String txOctets = (String) entityList.get(5);
                String mode = (String) entityList.get(6);
                String operationalMembers = (String) entityList.get(7);
                String configuredMembers= (String) entityList.get(8);
                String availableMembers = (String) entityList.get(9);
                String primaryMember = (String) entityList.get(10);
                String fragmentedIpPktsDrooped = (String) entityList.get(11);

                // Oper status is mapped rather than parsed: "Up" in any case gives 100, any other
                // text gives 0, and a missing "-" gives -5.
                double operStatusDbl = getStatusValue(operStatus);
                double rxPacketsDbl = getDoubleValue(rxPackets);
                double txPacketsDbl = getDoubleValue(txPackets);
                double rxOctetsDbl = getDoubleValue(rxOctets);
                double txOctetsDbl = getDoubleValue(txOctets);
                // Mode arrives already encoded as "1" for LACP, "2" for any other mode, or "-5"
                // when no mode was reported. Member counts arrive as strings such as "2.0" and are
                // parsed back here.
                double modeDbl = getDoubleValue(mode);
                double operationalMembersDbl = getDoubleValue(operationalMembers);
                double configuredMemebrsDbl = getDoubleValue(configuredMembers);
                double availableMembersDbl = getDoubleValue(availableMembers);
                double primaryMemberDbl = getDoubleValue(primaryMember);
                double fragmentedIpPktsDroppedDbl = getDoubleValue(fragmentedIpPktsDrooped);

                ArrayList list = new ArrayList();
                list.add(intfc);
                list.add(operStatusDbl);
                list.add(rxPacketsDbl);
                list.add(txPacketsDbl);
                list.add(rxOctetsDbl);
                list.add(txOctetsDbl);
                list.add(modeDbl);
                list.add(operationalMembersDbl);
                list.add(configuredMemebrsDbl);
                list.add(availableMembersDbl);
                list.add(primaryMemberDbl);
                list.add(fragmentedIpPktsDroppedDbl);

                // The key is kept from the parsed table, so a lone interface stays under "noninfo"
                // while several interfaces stay under their phy-interface names.
                hash.put(key,list);
            }

            printOut("Current Hash ==>"+hash);
            if(hash==null || hash.size()<=0){
                if(isFirst){
                    logToErrorFile("Info","[SolaceInterfaceTest] No interface related details available for",targetHost);
                    isFirst = false;
                }
                return;
            }

            // "noninfo" appears only when the reply held a single interface object. Measures are
            // then reported under that interface's own name from index 0 instead of under the key.
            // If the reply switches between one and several interfaces, the keys no longer match
            // prevHash, so no rows are reported that cycle.
            if(hash!=null && hash.size()>0 && hash.containsKey("noninfo") ){
                allKeys = hash.keys();
                while (allKeys.hasMoreElements()) {
                    String key = (String) allKeys.nextElement();
                    ArrayList list = (ArrayList)hash.get(key);

                    // Index 0 is a String and indexes 1 to 11 are boxed Doubles, because the loop
                    // above stored the parsed numbers in those positions.
                    String intfc = (String)list.get(0);
                    double operStatus = (Double)list.get(1);
                    double mode = (Double)list.get(6);
                    double operationMembers = (Double)list.get(7);
                    double configuredMembers = (Double)list.get(8);
                    double availableMemebrs = (Double)list.get(9);
                    double primaryMembers = (Double)list.get(10);
                    double fragmentedPktsDropped = (Double)list.get(11);

                    double rxPacketsInputDiffDbl = 0.0;
                    double txPacketsOutputDiffDbl = 0.0;
                    double rxBytesInputDiffDbl = 0.0;
                    double txBytesOutputDiffDbl = 0.0;

                    // prevHash is never null; it is empty only before the first cycle that
                    // completes.
                    if(prevHash==null || prevHash.size()<=0) {
                        ArrayList<Double> measuresList = new ArrayList();
                        measuresList.add(operStatus);
                        // With no earlier counters to subtract from, the four rate slots are
                        // filled with -5.
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(mode);
                        measuresList.add(operationMembers);
                        measuresList.add(configuredMembers);
                        measuresList.add(availableMemebrs);
                        measuresList.add(primaryMembers);
                        measuresList.add(fragmentedPktsDropped);

                        printOut("Info ==>"+intfc+" MeasureList1 ==>"+measuresList);
                        // Measure order: status, rx packet rate, tx packet rate, rx megabits rate,
                        // tx megabits rate, mode, operational, configured, available and primary
                        // member counts, fragmented-IP drops. The name at index 0 is the
                        // descriptor and is not a measure.
                        addNewMeasure(intfc, measuresList);
                    }else {

                        // interfaces not seen in the previous run are skipped until a baseline exists
                        if(prevHash.containsKey(key)){
                            ArrayList prvList = (ArrayList)prevHash.get(key);
                            double preRxPackets = (Double) prvList.get(2);
                            double preTxPackets = (Double) prvList.get(3);
                            double preRxOctets = (Double) prvList.get(4);
                            double preTxOctets = (Double) prvList.get(5);

                            double currRxPackets = (Double) list.get(2);
                            double currTxPackets = (Double) list.get(3);
                            double currRxOctets = (Double) list.get(4);
                            double currTxOctets = (Double) list.get(5);

                            // getDiffValue returns -5 when a counter went backwards (for example
                            // after a reset) or when either side is the -5 placeholder. A zero
                            // delta stays 0 and is not divided.
                            rxPacketsInputDiffDbl = getDiffValue(currRxPackets, preRxPackets);
                            txPacketsOutputDiffDbl = getDiffValue(currTxPackets, preTxPackets);
                            rxBytesInputDiffDbl = getDiffValue(currRxOctets, preRxOctets);
                            txBytesOutputDiffDbl = getDiffValue(currTxOctets, preTxOctets);

                            // A positive byte delta is turned into megabits per unit of
                            // timeSinceLastTest. For example, 15728640 bytes / 1048576 = 15 MB; 15
                            // * 8 = 120; 120 / 60 = 2.
                            if (rxBytesInputDiffDbl > 0) {
                                rxBytesInputDiffDbl = rxBytesInputDiffDbl / (1024 * 1024);
                                if (rxBytesInputDiffDbl > 0)
                                    rxBytesInputDiffDbl = rxBytesInputDiffDbl * 8 / timeSinceLastTest;
                            }

                            if (txBytesOutputDiffDbl > 0) {
                                txBytesOutputDiffDbl = txBytesOutputDiffDbl / (1024 * 1024);
                                if (txBytesOutputDiffDbl > 0)
                                    txBytesOutputDiffDbl = txBytesOutputDiffDbl * 8 / timeSinceLastTest;
                            }

                            // Packet deltas are divided the same way, for example 600 packets over
                            // a timeSinceLastTest of 60 gives 10.
                            if (rxPacketsInputDiffDbl > 0)
                                rxPacketsInputDiffDbl = rxPacketsInputDiffDbl / timeSinceLastTest;
                            if (txPacketsOutputDiffDbl > 0)
                                txPacketsOutputDiffDbl = txPacketsOutputDiffDbl / timeSinceLastTest;


                            // Same order as the first-run list, but with the derived rates in
                            // slots 1 to 4.
                            ArrayList<Double> measuresList = new ArrayList();
                            measuresList.add(operStatus);
                            measuresList.add(rxPacketsInputDiffDbl);
                            measuresList.add(txPacketsOutputDiffDbl);
                            measuresList.add(rxBytesInputDiffDbl);
                            measuresList.add(txBytesOutputDiffDbl);
                            measuresList.add(mode);
                            measuresList.add(operationMembers);
                            measuresList.add(configuredMembers);
                            measuresList.add(availableMemebrs);
                            measuresList.add(primaryMembers);
                            measuresList.add(fragmentedPktsDropped);

                            printOut("Info ==>"+intfc+" MeasureList ==>"+measuresList);
                            addNewMeasure(intfc, measuresList);
                        }

                    }
                }

                // The current rows, holding raw cumulative counters rather than rates, become the
                // next cycle's baseline. Interfaces missing from this reply drop out of it, and a
                // new interface gets rates from its second appearance on.
                prevHash = (Hashtable)hash.clone();
            }else {
                // This branch handles multiple interfaces, keyed by phy-interface name. Deltas
                // are converted to rates per timeSinceLastTest, as in the "noninfo" branch.
                allKeys = hash.keys();
                while (allKeys.hasMoreElements()) {
                    String key = (String) allKeys.nextElement();
                    ArrayList list = (ArrayList)hash.get(key);

                    // Here key and the name at index 0 both hold the phy-interface value, so
                    // reporting under key matches the name.
                    String intfc = (String)list.get(0);
                    double operStatus = (Double)list.get(1);
                    double mode = (Double)list.get(6);
                    double operationMembers = (Double)list.get(7);
                    double configuredMembers = (Double)list.get(8);
                    double availableMemebrs = (Double)list.get(9);
                    double primaryMembers = (Double)list.get(10);
                    double fragmentedPktsDropped = (Double)list.get(11);

                    double rxPacketsInputDiffDbl = 0.0;
                    double txPacketsOutputDiffDbl = 0.0;
                    double rxBytesInputDiffDbl = 0.0;
                    double txBytesOutputDiffDbl = 0.0;

                    if(prevHash==null || prevHash.size()<=0) {
                        ArrayList<Double> measuresList = new ArrayList();
                        measuresList.add(operStatus);
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(-5.0);
                        measuresList.add(mode);
                        measuresList.add(operationMembers);
                        measuresList.add(configuredMembers);
                        measuresList.add(availableMemebrs);
                        measuresList.add(primaryMembers);
                        measuresList.add(fragmentedPktsDropped);


                        System.out.println("Info ==>"+key+" MeasureList ==>"+measuresList);
                        // Same eleven-value order as in the "noninfo" branch, with -5 in every
                        // rate slot until a baseline exists.
                        addNewMeasure(key, measuresList);
                    }else {

                        // interfaces not seen in the previous run are skipped until a baseline exists
                        if(prevHash.containsKey(key)){
                            ArrayList prvList = (ArrayList)prevHash.get(key);
                            double preRxPackets = (Double) prvList.get(2);
                            double preTxPackets = (Double) prvList.get(3);
                            double preRxOctets = (Double) prvList.get(4);
                            double preTxOctets = (Double) prvList.get(5);

                            double currRxPackets = (Double) list.get(2);
                            double currTxPackets = (Double) list.get(3);
                            double currRxOctets = (Double) list.get(4);
                            double currTxOctets = (Double) list.get(5);

                            rxPacketsInputDiffDbl = getDiffValue(currRxPackets, preRxPackets);
                            txPacketsOutputDiffDbl = getDiffValue(currTxPackets, preTxPackets);
                            rxBytesInputDiffDbl = getDiffValue(currRxOctets, preRxOctets);
                            txBytesOutputDiffDbl = getDiffValue(currTxOctets, preTxOctets);

                            // A positive byte delta is scaled to MB, then to megabits per unit
                            // of timeSinceLastTest. -5 stays as is.
                            if (rxBytesInputDiffDbl > 0) {
                                rxBytesInputDiffDbl = rxBytesInputDiffDbl / (1024 * 1024);
                                if (rxBytesInputDiffDbl > 0)
                                    rxBytesInputDiffDbl = rxBytesInputDiffDbl * 8 / timeSinceLastTest;
                            }

                            if (txBytesOutputDiffDbl > 0) {
                                txBytesOutputDiffDbl = txBytesOutputDiffDbl / (1024 * 1024);
                                if (txBytesOutputDiffDbl > 0)
                                    txBytesOutputDiffDbl = txBytesOutputDiffDbl * 8 / timeSinceLastTest;
                            }

                            if (rxPacketsInputDiffDbl > 0)
                                rxPacketsInputDiffDbl = rxPacketsInputDiffDbl / timeSinceLastTest;
                            if (txPacketsOutputDiffDbl > 0)
                                txPacketsOutputDiffDbl = txPacketsOutputDiffDbl / timeSinceLastTest;

                            ArrayList<Double> measuresList = new ArrayList();
                            measuresList.add(operStatus);
                            measuresList.add(rxPacketsInputDiffDbl);
                            measuresList.add(txPacketsOutputDiffDbl);
                            measuresList.add(rxBytesInputDiffDbl);
                            measuresList.add(txBytesOutputDiffDbl);
                            measuresList.add(mode);
                            measuresList.add(operationMembers);
                            measuresList.add(configuredMembers);
                            measuresList.add(availableMemebrs);
                            measuresList.add(primaryMembers);
                            measuresList.add(fragmentedPktsDropped);


                            System.out.println("Info ==>"+key+" MeasureList ==>"+measuresList);
                            // Reported only for keys that were also present in the previous cycle.
                            addNewMeasure(key, measuresList);
                        }

                    }

                }

                // Same baseline replacement as in the single-interface branch; only this point
                // changes prevHash.
                prevHash = (Hashtable)hash.clone();
            }

        }catch (Exception e){
            // Exceptions such as a ClassCastException from an unexpected value type end the whole
            // cycle; prevHash is not updated, so the next cycle compares against the older
            // baseline.
            e.printStackTrace();
        }
    }

    /**
     * Returns a list that is either empty or holds one Hashtable mapping "noninfo" or a
     * phy-interface name to twelve strings. Any exception, for example a missing "interfaces"
     * level, is caught before the table is added, so the list comes back empty.
     */
    private ArrayList getInteraceList(String xmlOutStr) {
        ArrayList list = new ArrayList();
        try {
            // A reply that reports a schema validation error is treated like an empty reply.
            if(xmlOutStr==null || xmlOutStr.trim().length()<=0 || xmlOutStr.contains("schema validation error")) return list;
            String methodName = "[getInteraceList]";
            // org.json converts the XML. Repeated sibling elements become a JSONArray, and a
            // single element becomes a JSONObject.
            org.json.JSONObject xmlJSONObj = XML.toJSONObject(xmlOutStr);
            // The text is parsed again with json-simple because the helper methods below work on
            // json-simple JSONObject and JSONArray types.
            String jsonString = xmlJSONObj.toString();
            JSONParser jsonParser = new JSONParser();
            JSONObject jsonObject = null;
            Hashtable ifListHash = new Hashtable();
            if(jsonString != null && jsonString.trim().length()>0) {
                jsonObject = (JSONObject)jsonParser.parse(jsonString);
                // Null when any of rpc-reply, rpc or show is missing; the hashtable is then never
                // added, and an empty list is returned.
                JSONObject showInterfaceJsonObj = getShowJSONObject(jsonObject);
                String mode = "";
                String operationMembers = "";
                String configuredMembers = "";
                String availableMembers = "";
                String primaryMember = "";
                String operStatus = "";
                String rxPackets = "";
                String txPackets = "";
                String rxOctets = "";
                String txOctets = "";

                if(showInterfaceJsonObj != null){
                    JSONObject interfaceJsonObj = getJSONObjectFromJSONObject(showInterfaceJsonObj, "interface");
                    // A null here makes the get on the next line throw. The exception is caught
                    // below, and the method returns the empty list.
                    interfaceJsonObj = getJSONObjectFromJSONObject(interfaceJsonObj, "interfaces");

                    // An object means the reply contained exactly one interface element; an array
                    // means several. Any other type leaves ifListHash empty.
                    Object intrfcObj = interfaceJsonObj.get("interface");
                    if(intrfcObj instanceof JSONObject ) {
                        ArrayList entityList = new ArrayList();
                        JSONObject interfaceJsonObj1 = getJSONObjectFromJSONObject(interfaceJsonObj, "interface");
                        operStatus = getValueFromJSONObject(interfaceJsonObj1,"oper-status");
                        String phyInterface = getValueFromJSONObject(interfaceJsonObj1,"phy-interface");
                        JSONObject statsJsonObj = getJSONObjectFromJSONObject(interfaceJsonObj1, "stats");
                        if (statsJsonObj != null) {
                            rxPackets = getValueFromJSONObject(statsJsonObj, "rx-pkts");
                            txPackets = getValueFromJSONObject(statsJsonObj, "tx-pkts");
                            rxOctets = getValueFromJSONObject(statsJsonObj, "rx-bytes");
                            txOctets = getValueFromJSONObject(statsJsonObj, "tx-bytes");
                        }

                        entityList.add(phyInterface);
                        entityList.add(operStatus);
                        entityList.add(rxPackets);
                        entityList.add(txPackets);
                        entityList.add(rxOctets);
                        entityList.add(txOctets);

                        mode = getValueFromJSONObject(interfaceJsonObj1, "mode");
                        // getValueFromJSONObject gives "-" for a missing or blank mode, so the
                        // else branch fills the six LAG slots with "-5". Any other value is
                        // non-empty, so the inner length check always passes.
                        if(!mode.equals("-")){
                            if(mode !=null && mode.trim().length()>0){
                                // Only "lacp", after trimming and in any case, becomes 1; every
                                // other mode, static for example, becomes 2.
                                if(mode.trim().toLowerCase().equals("lacp")){
                                    mode="1";
                                }else {
                                    mode="2";
                                }

                                // A missing "lag" object gives null here, each member count then
                                // falls back to -5, and fragmented-IP drops keep their default of
                                // "-5".
                                JSONObject lagJsonObj = getJSONObjectFromJSONObject(interfaceJsonObj1, "lag");
                                operationMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "operational-members"));
                                configuredMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "configured-members"));
                                availableMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "available-members"));
                                primaryMember = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "primary-member"));
                                JSONObject lagErrorsJsonObj = getJSONObjectFromJSONObject(lagJsonObj, "errors");

                                // Stays "-5" when there is no errors object. If errors exists but
                                // lacks the field, the value becomes "-", which computeMeasures
                                // also reads as -5.
                                String fragmentedIpPktsDroppedDbl = "-5";
                                if(lagErrorsJsonObj != null){
                                    fragmentedIpPktsDroppedDbl = getValueFromJSONObject(lagErrorsJsonObj, "fragmented-ip-packets-dropped");
                                }

                                entityList.add(mode);
                                entityList.add(operationMembers);
                                entityList.add(configuredMembers);
                                entityList.add(availableMembers);
                                entityList.add(primaryMember);
                                entityList.add(fragmentedIpPktsDroppedDbl);
                            }
                        }else {

                            // Placeholders keep the list at twelve entries, so the fixed indexes
                            // used in computeMeasures stay valid.
                            entityList.add("-5");
                            entityList.add("-5");
                            entityList.add("-5");
                            entityList.add("-5");
                            entityList.add("-5");
                            entityList.add("-5");
                        }

                        // A single interface is stored under the fixed key "noninfo" whatever its
                        // name, and computeMeasures relies on that key to pick its branch.
                        ifListHash.put("noninfo",entityList);
                    }

                    if(intrfcObj instanceof JSONArray ) {
                        JSONArray interfaceJsonAry = (JSONArray) interfaceJsonObj.get("interface");
                        if (interfaceJsonAry != null) {
                            int interfaceJsonAryCount = interfaceJsonAry.size();
                            // Element order is kept in the loop, but Hashtable keys come back in
                            // no fixed order. A repeated phy-interface name overwrites the earlier
                            // entry, and a missing name is stored under "-".
                            for (int k = 0; k < interfaceJsonAryCount; k++) {
                                JSONObject jsonObj1 = (JSONObject) interfaceJsonAry.get(k);
                                operStatus = getValueFromJSONObject(jsonObj1, "oper-status");
                                String phyInterface = getValueFromJSONObject(jsonObj1, "phy-interface");
                                JSONObject statsJsonObj = getJSONObjectFromJSONObject(jsonObj1, "stats");
                                if (statsJsonObj != null) {
                                    rxPackets = getValueFromJSONObject(statsJsonObj, "rx-pkts");
                                    txPackets = getValueFromJSONObject(statsJsonObj, "tx-pkts");
                                    rxOctets = getValueFromJSONObject(statsJsonObj, "rx-bytes");
                                    txOctets = getValueFromJSONObject(statsJsonObj, "tx-bytes");
                                }

                                ArrayList entityList = new ArrayList();
                                entityList.add(phyInterface);
                                entityList.add(operStatus);
                                entityList.add(rxPackets);
                                entityList.add(txPackets);
                                entityList.add(rxOctets);
                                entityList.add(txOctets);

                                mode = getValueFromJSONObject(jsonObj1, "mode");
                                if(!mode.equals("-")){
                                    if(mode !=null && mode.trim().length()>0){
                                        if(mode.trim().toLowerCase().equals("lacp")){
                                            mode="1";
                                        }else {
                                            mode="2";
                                        }

                                        JSONObject lagJsonObj = getJSONObjectFromJSONObject(jsonObj1, "lag");
                                        operationMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "operational-members"));
                                        configuredMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "configured-members"));
                                        availableMembers = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "available-members"));
                                        primaryMember = ""+getMemberCount(getJSONObjectFromJSONObject(lagJsonObj, "primary-member"));
                                        JSONObject lagErrorsJsonObj = getJSONObjectFromJSONObject(lagJsonObj, "errors");

                                        String fragmentedIpPktsDroppedDbl = "-5";
                                        if(lagErrorsJsonObj != null){
                                            fragmentedIpPktsDroppedDbl = getValueFromJSONObject(lagErrorsJsonObj, "fragmented-ip-packets-dropped");
                                        }

                                        entityList.add(mode);
                                        entityList.add(operationMembers);
                                        entityList.add(configuredMembers);
                                        entityList.add(availableMembers);
                                        entityList.add(primaryMember);
                                        entityList.add(fragmentedIpPktsDroppedDbl);
                                    }
                                }else {

                                    entityList.add("-5");
                                    entityList.add("-5");
                                    entityList.add("-5");
                                    entityList.add("-5");
                                    entityList.add("-5");
                                    entityList.add("-5");
                                }

                                ifListHash.put(phyInterface, entityList);
                            }
                        }
                    }

                    // The table is added even when it is empty, which happens when interface is
                    // neither an object nor an array; computeMeasures then returns early.
                    list.add(ifListHash);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Counts the "member" children of a LAG sub-object: one object counts as 1 and an array counts
     * as its size. A null sub-object, no member element, or a member of any other type (plain
     * text, say) leaves -5.
     */
    private double getMemberCount(JSONObject jsonObject){
        double count = -5;
        try {
            if(jsonObject != null){
                Object obj = jsonObject.get("member");
                if(obj instanceof JSONObject){
                    count = 1;
                }

                if(obj instanceof JSONArray){
                    count = ((JSONArray) jsonObject.get("member")).size();
                }
            }
        }catch (Exception e){
            putErrorMessageToLogfile("Exception occured in getMemberCount");
        }

        return count;
    }

    /**
     * Returns 100 for "Up" in any case, 0 for any other non-empty status, and -5 for null, blank
     * or "-".
     */
    private double getStatusValue(String statusStr) {
        double statusDbl = -5;
        try {
            if(statusStr!=null && statusStr.trim().length()>0 && !statusStr.equals("-")) {
                if(statusStr.equalsIgnoreCase("Up")) {
                    statusDbl = 100;
                }else {
                    statusDbl = 0;
                }
            }
        }catch (Exception e){
            logToErrorFile("Exception:", "[SolaceInterfaceTest] Exception occured in getStatusValue() for",targetHost);
        }

        return statusDbl;
    }

    /**
     * Returns the reply body; "" when the helper does not finish within timeout seconds or when
     * the connection fails, and null only for a malformed URL.
     */
    private String getXMLOutput(String xmlurlStr,String cmdSting){
        String xmlOutStr="";
        // The stored password parameter is passed through EgCrypt.decrypt before use, and only the
        // decrypted value is sent.
        String decryptedPassword = EgCrypt.decrypt(password);
        String reqStr = cmdSting;
        try {
            if (xmlurlStr.startsWith("https")) {
                // Saves the handler-package system property so that resetHttpProps can put it back
                // later.
                sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // computeMeasures treats this null like an empty reply.
        try { url = new URL(xmlurlStr); } catch (MalformedURLException muex) { muex.printStackTrace(); return null; }
        // Replaces the process-wide default cookie handler on every call with one that accepts all
        // cookies. Other HTTP code in the same JVM is affected too.
        CookieManager cm = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);
        try {
            url = new URL(xmlurlStr);
            HttpURLConnection urlConn = (HttpURLConnection)url.openConnection();
            // HTTPS connections use the JVM's default SSL socket factory, so certificate checks
            // follow the default trust settings.
            if (urlConn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) urlConn).setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
            }
            if (userName.indexOf("\\") >= 0) {
                // Domain-qualified user name: authenticate through an Authenticator
                URLConnection.setDefaultAllowUserInteraction(true);
                ReportAuthenticator authenticator = new ReportAuthenticator();
                authenticator.setCredentials(userName, decryptedPassword);
                Authenticator.setDefault(authenticator);
                String urlHost = "";
                int urlPort = 0;
                String hostHeader = url.getHost();
                urlPort = url.getPort();
                // URL.getPort returns -1 when the URL has no explicit port, and then the header
                // carries the host alone.
                if (urlPort != -1 && urlPort != 0) {
                    hostHeader = hostHeader + ":" + urlPort;
                    urlConn.setRequestProperty("Host", hostHeader);
                } else {
                    urlConn.setRequestProperty("Host", hostHeader);
                }
            }
            // Connection timeout and read timeout (in milliseconds)
            urlConn.setConnectTimeout(timeout*1000);
            urlConn.setReadTimeout(timeout*1000);
            urlConn.setRequestProperty("Cache-control", "no-cache");
            // Disable Proxy cache behavior
            urlConn.setRequestProperty("Pragma", "no-cache");
            urlConn.setDoOutput(true);
            urlConn.setDoInput(true);
            urlConn.setRequestProperty("Content-Type", "text/plain");
            urlConn.setRequestMethod("GET");
            // Either value set to "none" sends the request with no credentials.
            if ( !userName.equals("none") && !password.equals("none")) {
                // When the NTLM domain property is set, credentials go into jcifs system
                // properties instead of a header, so they are process-wide as well.
                String domain = (String)System.getProperties().get("http.auth.ntlm.domain");
                if (domain != null) {
                    //use NTLM authentication
                    System.getProperties().put("jcifs.smb.client.username", userName);
                    System.getProperties().put("jcifs.smb.client.password", decryptedPassword);
                } else { //use non-NTLM authentication
                    urlConn.setRequestProperty("Authorization", encode(userName, decryptedPassword));
                }
            }
            // The helper receives the configured connection and the RPC text. Its done flag and
            // xmlOutputStr field are polled below.
            SolaceTestHelper runner = new SolaceTestHelper(urlConn,reqStr);
            // Polling interval in ms. The first check happens only after one full interval, so
            // even a fast reply costs at least 250 ms.
            long sleepTime = 250;
            long startCollectTime = System.currentTimeMillis();
            System.out.println("helper done ==> "+runner.done);
            while (true) {
                suspendForPeriod(sleepTime);
                if (runner.done) {
                    xmlOutStr = runner.xmlOutputStr;
                    break; // stop once the helper has finished
                } else {
                    // Elapsed time is measured from just before the loop. After timeout seconds
                    // the helper is interrupted and dropped, and xmlOutStr stays "".
                    if (System.currentTimeMillis() - startCollectTime >= timeout * 1000L) {
                        runner.interrupt();
                        Thread.yield();
                        runner = null;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            System.err.println(ex);
        }

        return xmlOutStr;
    }

    /**
     * Sleeps until a fixed deadline, sleeping again for the rest of the time if woken early. Each
     * sleep lasts at least 25 ms, so a remainder of 10 ms still sleeps 25 and the call can overrun
     * by a little under 25 ms.
     */
    private void suspendForPeriod(long sleepTime) {
        long msecs = sleepTime; // milliseconds
        long time = System.currentTimeMillis() + msecs;
        while (msecs > 0) {
            if (msecs < 25) {
                msecs = 25;
            }
            try { Thread.sleep(msecs); } catch (Exception ex) {}
            // check that we slept for long enough
            msecs = time - System.currentTimeMillis();
        }

    }

    /**
     * Writes back the handler-package property saved by getXMLOutput, but only for https URLs and
     * only when a value was saved.
     */
    private void resetHttpProps() {
        try {
            if (urlStr.startsWith("https")) {
                if (sysPackage != null) { // restore original system property String
                    System.getProperties().put("java.protocol.handler.pkgs", sysPackage); }
            }
        } catch (Exception ex) {}
    }

    /**
     * Builds a Basic Authorization value from "user:password" encoded in Base64.
     */
    private String encode(String username, String password) {
        String base = username + ":" + password;
        String encodedAuthorization = com.eg.Base64Coder.encodeString( base );
        // Removes line breaks the encoder may insert into long output, since a header value must
        // be on one line.
        encodedAuthorization = encodedAuthorization.replaceAll("(\\r|\\n|\\r\\n)+","");
        return "Basic " + encodedAuthorization;
    }

    /**
     * Returns "-" for a null object, a missing key, blank text, "null" or "none" in any case;
     * otherwise returns the value's text, trimmed.
     */
    protected String getValueFromJSONObject(JSONObject json,String param){
        String returnValue = "-";
        String methodName = "[getValueFromJSONObject] :";
        try{
            if(json == null){
                printOut("jsonObject is  null or empty for the parameter :"+param);
                return returnValue;
            }
            // Concatenation turns a missing key into the text "null", which the next check maps to
            // "-".
            String tmprVal = json.get(param) + "";
            if(tmprVal == null || tmprVal.trim().length() == 0 || tmprVal.equalsIgnoreCase("null") || tmprVal.equalsIgnoreCase("none"))
                returnValue = "-";
            else returnValue = tmprVal.trim();

        }catch(Exception ex){
            returnValue = "-";
            ex.printStackTrace();
        }

        return returnValue;
    }

    /**
     * Returns null when jsonObject is null (the get throws and the exception is caught) or when
     * the value is missing or not a JSONObject, for example a plain string.
     */
    protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String param) {
        JSONObject object = null;
        try {
            if(jsonObject == null){ object = null;}
            object = (JSONObject)jsonObject.get(param);
        } catch(Exception ex) {
            printOut("Exception in getJSONObjectFromJSONObject method");
        }
        return object;

    }

    /**
     * Walks rpc-reply, rpc and show in that order. A missing level makes each later lookup return
     * null, so the result is the show object or null.
     */
    private JSONObject getShowJSONObject(JSONObject jsonObject) {
        JSONObject object = null;
        try {
            if(jsonObject == null){ object = null;}
            jsonObject = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");
            jsonObject = getJSONObjectFromJSONObject(jsonObject, "rpc");
            jsonObject = getJSONObjectFromJSONObject(jsonObject, "show");
            if(jsonObject!=null){
                object = jsonObject;
            }else{ object = null;}
        } catch(Exception ex) {
            printOut("Exception in getJSONObjectFromJSONObject method");
        }
        return object;
    }


    /**
     * Writes one console line prefixed with entity, reportingName and a timestamp in
     * myDatePattern.
     */
    public void printOut(String msg){
        System.out.println(" >> [ "+entity+ " ] : [ " + reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> "+msg);
    }
    /**
     * Same line format as printOut(String), written only when allow is true.
     */
    public void printOut(String msg,boolean allow){
        if (allow) {
            System.out.println(" >> [ "+entity+ " ] : [ " + reportingName + " ] : [ "+mySDF.format(new Date())+" ] : >> "+msg);
        }
    }
    /**
     * These three wrappers differ only in the severity label passed to logToErrorFile. Each tags
     * the message with reportingName and entity.
     */
    public void putErrorMessageToLogfile(String msg){
        logToErrorFile("ERROR :",reportingName+" : "+entity,msg);
    }
    public void putInfoMessageToLogfile(String msg){
        logToErrorFile("INFO :",reportingName+" : "+entity,msg);
    }
    public void putWarningMessageToLogfile(String msg){
        logToErrorFile("WARNING :",reportingName+" : "+entity,msg);
    }

    /**
     * Returns -5 for blank text, "-" or text that cannot be parsed. A null input makes trim throw,
     * so it also ends as -5, with an error logged.
     */
    public double getDoubleValue(String valStr) {
        double dblVal = -5;
        try {
            valStr = valStr.trim();
            if(valStr!=null && valStr.trim().length()>0 && !valStr.equals("-")){
                dblVal = Double.parseDouble(valStr);
            }
        }catch (Exception e){
            dblVal = -5;
            putErrorMessageToLogfile("Exception occured in getDoubleValue()");
        }

        return dblVal;
    }

    /**
     * Returns currentVal minus previousVal, or -5 when the value dropped or when previousVal is
     * negative. For example, 1500 against 1000 gives 500; 900 against 1000 gives -5; 1000 against
     * -5 gives -5.
     */
    protected double getDiffValue(double currentVal, double previousVal) {
        double returnValue = -5;
        try{
            if(currentVal < previousVal || previousVal < 0){
                //do nothing
            }else{
                returnValue = currentVal - previousVal;
            }
        }catch(Exception ex){
            returnValue = -5;
            logToErrorFile("Exception ","[SolaceSystemStatsBase] Exception in  getDiffValue method :" + ex.toString(), targetHost);
        }
        return returnValue;
    }

    /**
     * Rounds h half away from zero to the given number of decimals by building the digits as text
     * and then parsing them. NaN and any exception both give 0.
     */
    protected double roundDouble(double h,int decimal) {
        double dbl = 0;
        String secondString = "";
        String finalStrVal = "";
        String methodName = "[roundDouble] : ";
        try{
            // With no decimals, 0.5 is added away from zero before truncating, so 2.5 gives 3 and
            // -2.5 gives -3.
            if(decimal <= 0){
                finalStrVal = (int)(h + ((h >0?0.5:-0.5))) + "";
            }else{
                String d = "";
                if (h<0) {
                    d += "-";
                    h = -h;
                }
                // The sign is taken off first and half a unit of the last kept digit is added. For
                // example, 3.14159 with 2 decimals becomes 3.14659; the integer part 3 is split
                // off, leaving 0.14659.
                double mult = Math.pow(10,-decimal);
                double ho = h + 0.5*mult;

                // ho is strictly greater than 1 here, so an input that rounds up to exactly 1.0
                // gets "0" as its integer part.
                if (ho > 1) {
                    int j = (int)ho;
                    d += j;
                    ho -= j;
                }
                else {
                    d += "0";
                }

                // For 0.14659 and 2 decimals, (1.14659 * 100) truncates to 114, and dropping the
                // "1" gives ".14", so the result is 3.14.
                if (ho > 0) {
                    // the leading "1" keeps the fraction's leading zeros and is dropped again
                    String fraction = (int)((ho+1)* Math.pow(10,decimal)) +"";
                    d += "." + fraction.substring(1);
                }

                secondString = d;

                // When EgDbInfo.formatValue returns null or blank text, the unformatted digits are
                // used.
                String formatedValue = EgDbInfo.formatValue(secondString);

                if(formatedValue== null || formatedValue.trim().length()==0){
                    finalStrVal = secondString;
                }else{
                    finalStrVal = formatedValue ;
                }
            }

            // The text is parsed back to a number. A NaN result is replaced by 0.
            Double finalval = new Double(finalStrVal);
            if(finalval.isNaN()){
                dbl = 0;
            }else{
                dbl = finalval ;
            }

        }catch(Exception ex){
            logToErrorFile("Exception ","[SolaceSystemStatsBase] Exception in  roundDouble method :" + ex.toString(), targetHost);
        }
        return dbl;
    }

    /**
     * Runs a single cycle from the command line. Since prevHash starts empty, every rate slot in
     * that one cycle is -5.
     */
    public static void main(String[] args) {
        SolaceInterfaceTest solaceInterfaceStats = new SolaceInterfaceTest(args);
        Hashtable hash = new Hashtable();
        solaceInterfaceStats.computeMeasures(hash);
    }


}
