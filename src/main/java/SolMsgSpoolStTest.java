/*
 * Reports 12 message-spool measures per key from the data set "MsgSpoolList". computeMeasures
 * calls collectMeasures, reads the raw strings through getData, keys each one by text cut between
 * "Connection" and "defrag-status\":", and keeps the last string per key. Each kept string is
 * parsed as a flat JSON object. Five status fields become 1.0 or 0.0 by prefix match, and seven
 * numeric fields go through the inherited getDoubleValue1. The resulting list goes straight to
 * addNewMeasure; apart from the one-time log flag, no state carries between calls.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolMsgSpoolStTest extends SolaceQueueSpoolStatsBase 
{
    /**
     * Limits the empty-data log line to the first empty cycle of this instance.
     */
    private boolean isFirst = true; 

    private static String msgSpoolList = "MsgSpoolList";

    /**
     * 12 matches the number of values added to each list below.
     */
    public SolMsgSpoolStTest(String[] args) {
        super(args);
        setMeasureCount(12);
        isNewDynamicInfoTest = true;
    }

    /**
     * Every key present in this cycle is reported with its current values. Any exception, such as
     * bad JSON or a missing key marker, is printed and stops reporting for the remaining keys.
     */
    public void computeMeasures(Hashtable measurements) {
        try {
            collectMeasures();
            ArrayList valList = null;

            ArrayList msgSpoolStats = getData(msgSpoolList);
            Hashtable msgSpoolSt = new Hashtable();
            ArrayList qlist = null;

            if(msgSpoolStats == null || msgSpoolStats.size() == 0) {
                if(isFirst) {
                    logToErrorFile("Info", entity + " No message spool relevant measures available", targetHost);
                    isFirst = false; 
                }   
                return;
            }   

            int num = msgSpoolStats.size(); 

            // Keep only the last entry per connection key.
            for(int i = 0; i < num; i++) {
                String str = (String) msgSpoolStats.get(i);
                if(str != null && str.trim().length() > 0) {
                    // The key starts 13 characters after "Connection" and ends 3 before
                    // defrag-status":. For "Connection":"vpnA","defrag-status": this gives vpnA. A
                    // missing marker makes indexOf return -1 and substring throw.
                    String vpnValue = str.substring(str.indexOf("Connection") + 13, str.indexOf("defrag-status\":") - 3);
                    // Both branches store a fresh one-element list holding str, so a later string
                    // with the same key replaces an earlier one either way.
                    if(msgSpoolSt != null && msgSpoolSt.containsKey(vpnValue)) {
                        msgSpoolSt.remove(vpnValue);
                        qlist = new ArrayList();
                        qlist.add(str);
                        msgSpoolSt.put(vpnValue, qlist);
                    }   
                    else {
                        qlist = new ArrayList();
                        qlist.add(str);
                        msgSpoolSt.put(vpnValue, qlist);
                    }   

                }   
            }   // one pass of the msgSpoolSt

            if( msgSpoolSt != null && msgSpoolSt.size() > 0) {
                Enumeration tEnum = msgSpoolSt.keys();
                String key = "";
                while(tEnum.hasMoreElements()) {
                    key = (String) tEnum.nextElement();

                    qlist = (ArrayList)msgSpoolSt.get(key);
                    String qString = (String) qlist.get(0);
                    
                    String configStatus = "";
                    String operationalStatus = "";
                    String datapathUp = "";
                    String synchronizationStatus = "";
                    
                    String defragStatusState = "";    
                    String numDeleteInProgress = "";  
                    String totalMessagesCurrentlySpooled = "";    
                    String spoolFilesUtilizationPercentage = "";   
                    
                    String activeDiskPartitionUsage = "";    
                    String transactedSessionCountUtilizationPercentage = "";    
                    String transactedSessionResourceUtilizationPercentage = "";    
                    String currentPersistUsage = "";    

                    if( qString == null || qString.trim().length() <= 0 ) {
                        continue;
                    }   

                    // Fields are read from the top level of this object, not from a nested one.
                    JSONObject structJson = new JSONObject(qString); 

                    if (structJson.has("config-status")) {
                        configStatus = getValueFromJSONObject(structJson, "config-status");
                    }
                    if (structJson.has("operational-status")) {
                        operationalStatus = getValueFromJSONObject(structJson, "operational-status");
                    }
                    if (structJson.has("datapath-up")) {
                        datapathUp = getValueFromJSONObject(structJson, "datapath-up");
                    }
                    if (structJson.has("synchronization-status")) {
                        synchronizationStatus = getValueFromJSONObject(structJson, "synchronization-status");
                    }
                    
                    if (structJson.has("defrag-status-state")) {
                        defragStatusState = getValueFromJSONObject(structJson, "defrag-status-state");
                    }
                    if (structJson.has("num-delete-in-progress")) {
                        numDeleteInProgress = getValueFromJSONObject(structJson, "num-delete-in-progress");
                    }
                    if (structJson.has("total-messages-currently-spooled")) {
                        totalMessagesCurrentlySpooled = getValueFromJSONObject(structJson, "total-messages-currently-spooled");
                    }
                    if (structJson.has("spool-files-utilization-percentage")) {
                        spoolFilesUtilizationPercentage = getValueFromJSONObject(structJson, "spool-files-utilization-percentage");
                    }
                    
                    if (structJson.has("active-disk-partition-usage")) {
                        activeDiskPartitionUsage = getValueFromJSONObject(structJson, "active-disk-partition-usage");
                    }
                    if (structJson.has("transacted-session-count-utilization-percentage")) {
                        transactedSessionCountUtilizationPercentage = getValueFromJSONObject(structJson, "transacted-session-count-utilization-percentage");
                    }
                    if (structJson.has("transacted-session-resource-utilization-percentage")) {
                        transactedSessionResourceUtilizationPercentage = getValueFromJSONObject(structJson, "transacted-session-resource-utilization-percentage");
                    }
                    if (structJson.has("current-persist-usage")) {
                        currentPersistUsage = getValueFromJSONObject(structJson, "current-persist-usage");
                    }
                    
                    double configStatusVal = -5;
                    double operationalStatusVal = -5;
                    double synchronizationStatusVal = -5;
                    double datapathUpVal = -5;
                    double defragStatusStateVal = -5.0;
                   
                    // A field absent from the JSON reaches getDoubleValue1 as an empty string.
                    double numDeleteInProgressVal = getDoubleValue1(numDeleteInProgress);
                    double totalMessagesCurrentlySpooledVal = getDoubleValue1(totalMessagesCurrentlySpooled);
                    double spoolFilesUtilizationPercentageVal = getDoubleValue1(spoolFilesUtilizationPercentage);   
                    double activeDiskPartitionUsageVal = getDoubleValue1(activeDiskPartitionUsage);    
                    double transactedSessionCountUtilizationPercentageVal = getDoubleValue1(transactedSessionCountUtilizationPercentage);  
                    double transactedSessionResourceUtilizationPercentageVal = getDoubleValue1(transactedSessionResourceUtilizationPercentage);    
                    double currentPersistUsageVal = getDoubleValue1(currentPersistUsage);    

                    // A status becomes 1.0 only when its trimmed, lower-cased text starts with the
                    // given word. So "Enabled" gives 1.0, while a missing field, left as "", or
                    // any other text gives 0.0.
                    if(configStatus != null && configStatus.trim().toLowerCase().startsWith("enabled"))
                        configStatusVal = 1.0;
                    else
                        configStatusVal = 0.0;
                    if(operationalStatus != null && operationalStatus.trim().toLowerCase().startsWith("ad-active"))
                        operationalStatusVal = 1.0;
                    else
                        operationalStatusVal = 0.0;
                    if(datapathUp != null && datapathUp.trim().toLowerCase().startsWith("true"))
                        datapathUpVal = 1.0;
                    else
                        datapathUpVal = 0.0;
                    if(synchronizationStatus != null && synchronizationStatus.trim().toLowerCase().startsWith("synced"))
                        synchronizationStatusVal = 1.0;
                    else
                        synchronizationStatusVal = 0.0;

                    if(defragStatusState != null && defragStatusState.trim().toLowerCase().startsWith("idle"))
                        defragStatusStateVal = 1.0;
                    else
                        defragStatusStateVal = 0.0;
                    
                    // Slots 0 to 4 hold the five status flags, in an order that differs from the
                    // parsing order above. Slots 5 to 11 hold the seven numeric values. The list
                    // length must stay equal to the count set in the constructor.
                    valList = new ArrayList(); 
                    valList.add(new Double(configStatusVal));           // 0
                    valList.add(new Double(operationalStatusVal));      // 1
                    valList.add(new Double(datapathUpVal));             // 2
                    valList.add(new Double(synchronizationStatusVal));  // 3
                    valList.add(new Double(defragStatusStateVal));      // 4
  
                    valList.add(new Double(numDeleteInProgressVal));            // 5
                    valList.add(new Double(totalMessagesCurrentlySpooledVal));  // 6
                    valList.add(new Double(spoolFilesUtilizationPercentageVal));// 7
                    valList.add(new Double(activeDiskPartitionUsageVal));       // 8  
                    valList.add(new Double(transactedSessionCountUtilizationPercentageVal));    // 9  

                    valList.add(new Double(transactedSessionResourceUtilizationPercentageVal));    // 10
                    valList.add(new Double(currentPersistUsageVal));    // 11
                    System.out.println(entity + " MeasureList ==>" + valList); 

                    // Current values are reported directly, with no comparison to an earlier call.
                    addNewMeasure(key, valList);
                    
               }   // while in key value 
           }   
        }   // try 
        catch(Exception e) {
            // Keys handled before the failure have already been reported; the rest are skipped
            // this cycle.
            e.printStackTrace();
        }   

    }   // computeMeasures

    /**
     * Runs one cycle with an empty table. With no data, it only logs the info message.
     */
    public static void main(String[] args) {
         SolMsgSpoolStTest solMsgSpoolStSd= new SolMsgSpoolStTest(args);
         solMsgSpoolStSd.computeMeasures(new Hashtable());
    }   

}
