/*
 * Turns MQTT connection statistics into 18 per-connection measures that report change between
 * samples. computeMeasures first calls collectMeasures, then reads the string list stored under
 * "ClientStatList" through getData, keys each entry by a connection name cut out of the raw text,
 * and keeps the last entry per key. Each kept entry is parsed as JSON, and 18 counters from its
 * mqtt-connection-statistics object become a fixed-order list of doubles. Those lists are compared
 * slot by slot with the previous call's lists, held in prevHash, through getDiffValue, and the
 * results go to addNewMeasure. prevHash is then replaced, so each call depends on the one before
 * it.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Holds the per-connection snapshot between calls, so one instance must be reused across
 * collection cycles for differences to appear. On its first cycle with data, a fresh instance
 * reports -5 for every measure.
 */
public class SolMqttClientStTest extends SolaceSystemClientStatsBase 
{
    /**
     * Lets the empty-data message be written to the error log only once per instance, not on every
     * empty cycle.
     */
    private boolean isFirst = true; 
    private static double BYTE_TO_MB = 1048576.0;

    /**
     * Maps connection key to the 18-entry Double list from the last call that completed its second
     * pass. It stays empty until the first call that finds data, and that empty state is what
     * makes that call emit -5 placeholders.
     */
    private Hashtable prevHash = new Hashtable(); 
    /**
     * Name of the data set passed to getData. The local list in computeMeasures has the same name,
     * which is why it is reached there as this.clientStatList.
     */
    private static String clientStatList = "ClientStatList";

    /**
     * Passes args to the base class, then declares 18 measures. That number matches the size of
     * every list handed to addNewMeasure below.
     */
    public SolMqttClientStTest(String[] args) {
        super(args);
        setMeasureCount(18);
        isNewDynamicInfoTest = true;
    }

    /**
     * Runs one collection cycle. Any exception, including a malformed JSON entry or a missing
     * marker in the key extraction, is printed and ends the cycle. In that case prevHash stays as
     * it was.
     */
    public void computeMeasures(Hashtable measurements) {
        try {
            collectMeasures();
            ArrayList valList = null;

            // this.clientStatList resolves to the static field holding the data set name, because
            // the local variable being declared shadows it.
            ArrayList clientStatList = getData(this.clientStatList);
            Hashtable clientList = new Hashtable();
            ArrayList qlist = null;

            // With no entries the method returns before touching prevHash. The previous snapshot
            // therefore survives an empty cycle and is compared against on the next cycle that has
            // data.
            if(clientStatList == null || clientStatList.size() == 0) {
                if(isFirst) {
                    logToErrorFile("Info", "SolMqttClientStTest No client relevant measures available", targetHost);
                    isFirst = false; 
                }
                return;
            }

            int num = clientStatList.size(); 

            // Keep only the last entry per connection key.
            for(int i = 0; i < num; i++) {
                String str = (String) clientStatList.get(i);
                if(str != null && str.trim().length() > 0) {
                    // The key starts 13 characters after "Connection" and ends 3 characters before
                    // "average-egress-rate-per-minute". For a fragment like
                    // "Connection":"vpnA","average-egress-rate-per-minute" this yields vpnA. If
                    // either marker is missing, indexOf gives -1 and substring throws, which the
                    // catch below turns into an aborted cycle.
                    String vpnValue = str.substring(str.indexOf("Connection") + 13, str.indexOf("average-egress-rate-per-minute") - 3);
                    // Both branches end with a fresh one-element list holding str under vpnValue,
                    // so either path gives the same stored result.
                    if(clientList != null && clientList.containsKey(vpnValue)) {
                        clientList.remove(vpnValue);
                        qlist = new ArrayList();
                        qlist.add(str);
                        clientList.put(vpnValue, qlist);
                    }   
                    else {
                        qlist = new ArrayList();
                        qlist.add(str);
                        clientList.put(vpnValue, qlist);
                    }   

                }
            }   // one pass of the clients

            // Gathers this cycle's absolute 18-value lists per key. It becomes prevHash once the
            // second pass finishes.
            Hashtable finalHash = new Hashtable();
            if( clientList != null && clientList.size() > 0) {
                // Hashtable enumeration order is unspecified, so measures are added in no fixed
                // key order.
                Enumeration tEnum = clientList.keys();
                String key = "";
                while(tEnum.hasMoreElements()) {
                    key = (String) tEnum.nextElement();

                    qlist = (ArrayList)clientList.get(key);
                    // Only element 0 exists, since each list was built around a single string.
                    String qString = (String) qlist.get(0);

                    String averageEgressRatePerMinute = "";
                    String averageEgressRate = "";
                    String averageIngressRatePerMinute = "";
                    String clientAddress = "";
                    String clientName = "";
                    
                    String msgVpnName = "";
                    String host = "";
                    String virtualRouter = "";
                    String profileName = "";
                    String username = "";
                    
                    String msgsH2cQ0Chan = "";
                    String msgsH2cQ1Chan = "";
                    String msgsC2hQ0Chan = "";
                    String msgsC2hQ1Chan = "";
                    String bytesH2cQ0Chan = "";
                    String bytesH2cQ1Chan = "";
                    String bytesC2hQ0Chan = "";
                    String bytesC2hQ1Chan = "";

                    if( qString == null || qString.trim().length() <= 0 ) {
                        continue;
                    }   

                    // A string that is not valid JSON makes the JSONObject constructor throw,
                    // which aborts the rest of the cycle through the outer catch.
                    JSONObject structJson = new JSONObject(qString); 
                    
                    // Without an mqtt-connection-statistics object every field stays empty. The
                    // key still gets an 18-value list, built from empty strings.
                    if (structJson.has("mqtt-connection-statistics")) {
                        JSONObject innerJson = getObjectFromJSONObject(structJson, "mqtt-connection-statistics");
                        // Each JSON key fills the slot given by the index comments below, whatever
                        // the local variable's name. For example, mqtt-connack-sent is slot 0,
                        // mqtt-connect-rcvd slot 2 and mqtt-unsubscribe-rcvd slot 17.
                        if (innerJson.has("mqtt-connack-sent")) {
                            averageEgressRatePerMinute = getValueFromJSONObject(innerJson, "mqtt-connack-sent");
                        }
                        if (innerJson.has("mqtt-connack-sent-err")) {
                            averageEgressRate = getValueFromJSONObject(innerJson, "mqtt-connack-sent-err");
                        }
                        if (innerJson.has("mqtt-connect-rcvd")) {
                            averageIngressRatePerMinute = getValueFromJSONObject(innerJson, "mqtt-connect-rcvd");
                        }
                        if (innerJson.has("mqtt-disconnect-sent")) {
                            clientAddress = getValueFromJSONObject(innerJson, "mqtt-disconnect-sent");
                        }
                        if (innerJson.has("mqtt-pingreq-rcvd")) {
                            clientName = getValueFromJSONObject(innerJson, "mqtt-pingreq-rcvd");
                        }
                        
                        if (innerJson.has("mqtt-pingresp-sent")) {
                            msgVpnName = getValueFromJSONObject(innerJson, "mqtt-pingresp-sent");
                        }
                        if (innerJson.has("mqtt-puback-rcvd")) {
                            host = getValueFromJSONObject(innerJson, "mqtt-puback-rcvd");
                        }
                        if (innerJson.has("mqtt-puback-sent")) {
                            virtualRouter = getValueFromJSONObject(innerJson, "mqtt-puback-sent");
                        }
                        if (innerJson.has("mqtt-publish-rcvd-qos0")) {
                            profileName = getValueFromJSONObject(innerJson, "mqtt-publish-rcvd-qos0");
                        }
                        if (innerJson.has("mqtt-publish-rcvd-qos1")) {
                            username = getValueFromJSONObject(innerJson, "mqtt-publish-rcvd-qos1");
                        }
                        
                        if (innerJson.has("mqtt-publish-rcvd-qos2")) {
                            msgsH2cQ0Chan = getValueFromJSONObject(innerJson, "mqtt-publish-rcvd-qos2");
                        }
                        if (innerJson.has("mqtt-publish-sent-qos0")) {
                            msgsH2cQ1Chan = getValueFromJSONObject(innerJson, "mqtt-publish-sent-qos0");
                        }
                        if (innerJson.has("mqtt-publish-sent-qos1")) {
                            msgsC2hQ0Chan = getValueFromJSONObject(innerJson, "mqtt-publish-sent-qos1");
                        }
                        if (innerJson.has("mqtt-suback-sent")) {
                            msgsC2hQ1Chan = getValueFromJSONObject(innerJson, "mqtt-suback-sent");
                        }

                        if (innerJson.has("mqtt-suback-sent-err")) {
                            bytesH2cQ0Chan = getValueFromJSONObject(innerJson, "mqtt-suback-sent-err");
                        }
                        if (innerJson.has("mqtt-subscribe-rcvd")) {
                            bytesH2cQ1Chan = getValueFromJSONObject(innerJson, "mqtt-subscribe-rcvd");
                        }
                        if (innerJson.has("mqtt-unsuback-sent")) {
                            bytesC2hQ0Chan = getValueFromJSONObject(innerJson, "mqtt-unsuback-sent");
                        }
                        if (innerJson.has("mqtt-unsubscribe-rcvd")) {
                            bytesC2hQ1Chan = getValueFromJSONObject(innerJson, "mqtt-unsubscribe-rcvd");
                        }
                    }

                    // Each string is converted by the inherited getDoubleValue. The trailing
                    // numbers are the positions these values take in valList and in the later
                    // difference step.
                    double averageEgressRatePerMinuteValue = getDoubleValue(averageEgressRatePerMinute); // 0
                    double averageEgressRateValue = getDoubleValue(averageEgressRate);      // 1
                    double averageIngressRatePerMinuteValue = getDoubleValue(averageIngressRatePerMinute); // 2
                    double clientAddressValue = getDoubleValue(clientAddress);              // 3
                    double clientNameValue = getDoubleValue(clientName);                    // 4
                    
                    double msgVpnNameValue = getDoubleValue(msgVpnName);                    // 5
                    double hostValue = getDoubleValue(host);                                // 6
                    double virtualRouterValue = getDoubleValue(virtualRouter);              // 7
                    double profileNameValue = getDoubleValue(profileName);                  // 8
                    double usernameValue = getDoubleValue(username);                        // 9

                    double msgsH2cQ0ChanValue = getDoubleValue(msgsH2cQ0Chan);              // 10
                    double msgsH2cQ1ChanValue = getDoubleValue(msgsH2cQ1Chan);              // 11
                    double msgsC2hQ0ChanValue = getDoubleValue(msgsC2hQ0Chan);              // 12
                    double msgsC2hQ1ChanValue = getDoubleValue(msgsC2hQ1Chan);              // 13
                    double bytesH2cQ0ChanValue = getDoubleValue(bytesH2cQ0Chan);            // 14
                    double bytesH2cQ1ChanValue = getDoubleValue(bytesH2cQ1Chan);            // 15
                    double bytesC2hQ0ChanValue = getDoubleValue(bytesC2hQ0Chan);            // 16
                    double bytesC2hQ1ChanValue = getDoubleValue(bytesC2hQ1Chan);            // 17

                    // This order is the contract the second pass relies on, since it reads
                    // positions 0 to 17 from both the new and the previous list. Inserting or
                    // reordering a value here must be mirrored there.
                    valList = new ArrayList(); 
                    valList.add(new Double(averageEgressRatePerMinuteValue));   // 0
                    valList.add(new Double(averageEgressRateValue));            // 1
                    valList.add(new Double(averageIngressRatePerMinuteValue));  // 2
                    valList.add(new Double(clientAddressValue));                // 3
                    valList.add(new Double(clientNameValue));                   // 4
                    
                    valList.add(new Double(msgVpnNameValue));                   // 5
                    valList.add(new Double(hostValue));                         // 6
                    valList.add(new Double(virtualRouterValue));                // 7  
                    valList.add(new Double(profileNameValue));                  // 8  
                    valList.add(new Double(usernameValue));                     // 9

                    valList.add(new Double(msgsH2cQ0ChanValue));                // 10
                    valList.add(new Double(msgsH2cQ1ChanValue));                // 11
                    valList.add(new Double(msgsC2hQ0ChanValue));                // 12
                    valList.add(new Double(msgsC2hQ1ChanValue));                // 13
                    valList.add(new Double(bytesH2cQ0ChanValue));               // 14
                    valList.add(new Double(bytesH2cQ1ChanValue));               // 15
                    valList.add(new Double(bytesC2hQ0ChanValue));               // 16  
                    valList.add(new Double(bytesC2hQ1ChanValue));               // 17
                    
                    System.out.println(entity + " valList ==>" + valList); 
                    // Stores the absolute values, not differences, so the next cycle compares
                    // against raw counters.
                    finalHash.put(key, valList);
                }   // while in key value 

                // prevHash is replaced only when this block runs to its end.
                if(finalHash != null && finalHash.size() > 0) {
                    // Second pass: report the difference against the previous sample
                    Enumeration tFinalEnum = finalHash.keys();

                    while(tFinalEnum.hasMoreElements()) {
                        String finalKey = (String) tFinalEnum.nextElement();
                        // get value from the finalHash
                        valList = (ArrayList) finalHash.get(finalKey);

                        // Each key has three outcomes. If the previous snapshot exists and has the
                        // key, differences are reported. If the snapshot exists without the key,
                        // nothing is reported for it this cycle. If there is no previous snapshot
                        // at all, 18 placeholders of -5 are reported.
                        if(prevHash != null && prevHash.size() > 0 ) {
                            if(prevHash.containsKey(finalKey)) {
                                // prevList was stored by an earlier call with the same 18-slot
                                // order, so index i in both lists refers to the same counter.
                                ArrayList prevList = (ArrayList)prevHash.get(finalKey);
                                // Work on the new valList 
                                double averageEgressRatePerMinuteNew = ((Double) valList.get(0)).doubleValue(); 
                                double averageEgressRateNew = ((Double) valList.get(1)).doubleValue(); 
                                double averageIngressRatePerMinuteNew = ((Double) valList.get(2)).doubleValue(); 
                                double clientAddressNew = ((Double) valList.get(3)).doubleValue(); 
                                double clientNameNew = ((Double) valList.get(4)).doubleValue(); 
                                
                                double msgVpnNameNew = ((Double) valList.get(5)).doubleValue(); 
                                double hostNew = ((Double) valList.get(6)).doubleValue(); 
                                double virtualRouterNew = ((Double) valList.get(7)).doubleValue(); 
                                double profileNameNew = ((Double) valList.get(8)).doubleValue(); 
                                double usernameNew = ((Double) valList.get(9)).doubleValue(); 

                                double msgsH2cQ0ChanNew = ((Double) valList.get(10)).doubleValue(); 
                                double msgsH2cQ1ChanNew = ((Double) valList.get(11)).doubleValue(); 
                                double msgsC2hQ0ChanNew = ((Double) valList.get(12)).doubleValue(); 
                                double msgsC2hQ1ChanNew = ((Double) valList.get(13)).doubleValue(); 
                                double bytesH2cQ0ChanNew = ((Double) valList.get(14)).doubleValue(); 
                                double bytesH2cQ1ChanNew = ((Double) valList.get(15)).doubleValue(); 
                                double bytesC2hQ0ChanNew = ((Double) valList.get(16)).doubleValue(); 
                                double bytesC2hQ1ChanNew = ((Double) valList.get(17)).doubleValue(); 
                                
                                // Work on the previous list 
                                double averageEgressRatePerMinuteOld = ((Double) prevList.get(0)).doubleValue(); 
                                double averageEgressRateOld = ((Double) prevList.get(1)).doubleValue(); 
                                double averageIngressRatePerMinuteOld = ((Double) prevList.get(2)).doubleValue(); 
                                double clientAddressOld = ((Double) prevList.get(3)).doubleValue(); 
                                double clientNameOld = ((Double) prevList.get(4)).doubleValue(); 
                                
                                double msgVpnNameOld = ((Double) prevList.get(5)).doubleValue(); 
                                double hostOld = ((Double) prevList.get(6)).doubleValue();
                                double virtualRouterOld = ((Double) prevList.get(7)).doubleValue(); 
                                double profileNameOld = ((Double) prevList.get(8)).doubleValue();
                                double usernameOld = ((Double) prevList.get(9)).doubleValue();  

                                double msgsH2cQ0ChanOld = ((Double) prevList.get(10)).doubleValue(); 
                                double msgsH2cQ1ChanOld = ((Double) prevList.get(11)).doubleValue(); 
                                double msgsC2hQ0ChanOld = ((Double) prevList.get(12)).doubleValue(); 
                                double msgsC2hQ1ChanOld = ((Double) prevList.get(13)).doubleValue(); 
                                double bytesH2cQ0ChanOld = ((Double) prevList.get(14)).doubleValue(); 
                                double bytesH2cQ1ChanOld = ((Double) prevList.get(15)).doubleValue();
                                double bytesC2hQ0ChanOld = ((Double) prevList.get(16)).doubleValue();
                                double bytesC2hQ1ChanOld = ((Double) prevList.get(17)).doubleValue();

                                // Each measure is getDiffValue with the new value first and the
                                // old value second. For example, with old 40 and new 55 in slot 0,
                                // it is called with (55, 40).
                                double averageEgressRatePerMinute = getDiffValue(averageEgressRatePerMinuteNew, averageEgressRatePerMinuteOld); // 0
                                double averageEgressRate = getDiffValue(averageEgressRateNew, averageEgressRateOld);      // 1
                                double averageIngressRatePerMinute = getDiffValue(averageIngressRatePerMinuteNew, averageIngressRatePerMinuteOld); // 2
                                double clientAddress = getDiffValue(clientAddressNew, clientAddressOld);              // 3
                                double clientName = getDiffValue(clientNameNew, clientNameOld);                    // 4
                                
                                double msgVpnName = getDiffValue(msgVpnNameNew, msgVpnNameOld);                    // 5
                                double host = getDiffValue(hostNew, hostOld);                                // 6
                                double virtualRouter = getDiffValue(virtualRouterNew, virtualRouterOld);              // 7
                                double profileName = getDiffValue(profileNameNew, profileNameOld);                  // 8
                                double username = getDiffValue(usernameNew, usernameOld);                        // 9

                                double msgsH2cQ0Chan = getDiffValue(msgsH2cQ0ChanNew, msgsH2cQ0ChanOld);              // 10
                                double msgsH2cQ1Chan = getDiffValue(msgsH2cQ1ChanNew, msgsH2cQ1ChanOld);              // 11
                                double msgsC2hQ0Chan = getDiffValue(msgsC2hQ0ChanNew, msgsC2hQ0ChanOld);              // 12
                                double msgsC2hQ1Chan = getDiffValue(msgsC2hQ1ChanNew, msgsC2hQ1ChanOld);              // 13
                                double bytesH2cQ0Chan = getDiffValue(bytesH2cQ0ChanNew, bytesH2cQ0ChanOld);            // 14
                                double bytesH2cQ1Chan = getDiffValue(bytesH2cQ1ChanNew, bytesH2cQ1ChanOld);            // 15
                                double bytesC2hQ0Chan = getDiffValue(bytesC2hQ0ChanNew, bytesC2hQ0ChanOld);            // 16
                                double bytesC2hQ1Chan = getDiffValue(bytesC2hQ1ChanNew, bytesC2hQ1ChanOld);            // 17

                                // Repeats slots 0 to 17 in the same sequence as valList; only the
                                // blank-line grouping differs.
                                ArrayList measureList = new ArrayList(); 
                                measureList.add(new Double(averageEgressRatePerMinute));
                                measureList.add(new Double(averageEgressRate));
                                measureList.add(new Double(averageIngressRatePerMinute));
                                measureList.add(new Double(clientAddress));

                                measureList.add(new Double(clientName));
                                measureList.add(new Double(msgVpnName));
                                measureList.add(new Double(host));
                                measureList.add(new Double(virtualRouter));

                                measureList.add(new Double(profileName));
                                measureList.add(new Double(username));
                                measureList.add(new Double(msgsH2cQ0Chan));
                                measureList.add(new Double(msgsH2cQ1Chan));


                                measureList.add(new Double(msgsC2hQ0Chan));
                                measureList.add(new Double(msgsC2hQ1Chan));
                                measureList.add(new Double(bytesH2cQ0Chan));
                                measureList.add(new Double(bytesH2cQ1Chan));

                                measureList.add(new Double(bytesC2hQ0Chan));
                                measureList.add(new Double(bytesC2hQ1Chan));

                                
                                System.out.println(entity + "Info ==>" + finalKey + " MeasureList1 ==>" + measureList); 

                                // Reports the per-slot differences under the connection key
                                // extracted in the first pass.
                                addNewMeasure(finalKey, measureList);

                            }   
                        }   
                        else {
                            // No previous sample: report -5 for every measure
                            valList = new ArrayList(); 
                            
                            // The bound 18 must change together with setMeasureCount in the
                            // constructor and the slot count above.
                            for(int i = 0; i< 18; i++) {
                                valList .add(new Double(-5.0));
                            }   

                            System.out.println(entity + "Info ==>" + finalKey + " MeasureList2 ==>" + valList); 

                            addNewMeasure(finalKey, valList);
                        }   
                    }   // end of building keys
                    // Hashtable.clone copies the table but not the lists it holds. Keys absent
                    // from this cycle drop out of prevHash, so a connection that reappears is not
                    // reported on that cycle and gets differences only from the cycle after.
                    prevHash = (Hashtable)finalHash.clone(); 
                }   
           }   
        }   // try 
        catch(Exception e) {
            // Keys not yet reached get no measures this cycle, and prevHash keeps the previous
            // snapshot.
            e.printStackTrace();
        }   

    }   // computeMeasures

    /**
     * Runs a single cycle, so from here only the -5 placeholders can be reported, or nothing if
     * there is no data.
     */
    public static void main(String[] args) {
         SolMqttClientStTest solMqttClientStSd= new SolMqttClientStTest(args);
         solMqttClientStSd.computeMeasures(new Hashtable());
    }   

}
