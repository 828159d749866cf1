/*
 * Collects per-queue metrics for the Service Bus queues found in the resource groups recorded for
 * each subscription of the current reportingName. computeMeasures walks subscriptions, then
 * resource groups, lists each group's namespaces through parseJsonOut0, then lists each
 * namespace's queues through parseJson3, which flattens every queue into one string of 18 fields
 * joined by "~!~". myTokenizer splits that string back by position, and computeMeasures turns the
 * fields into eleven numeric measures passed to addNewMeasure, plus a descriptive string stored in
 * ddHash under the same key. getFilter builds a separate URL-encoded metric filter covering a
 * recent five-minute window. ddHash is the state kept between calls, and it is replaced at the
 * start of each collection and by freeTest.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Inherits the fields and helpers this class reads, such as subscriptionIDTable,
 * subscriptionAndServiceHash, reportingName, entity, isDebugOn and withoutSubscriptionID.
 */
public class AzrSrvcQueueTest extends AzureARMTestBase {

    /**
     * Descriptor string per queue, keyed exactly like the measure rows; each value holds eight
     * "~!~"-separated fields: location, created time, updated time, lock duration, time to live,
     * duplicate window, max delivery count and the dead-lettering flag.
     */
    public Hashtable  ddHash = new Hashtable();

    public AzrSrvcQueueTest(String[] args) {
        super(args);
        // The measure count comes from an inherited field; each queue row built in computeMeasures
        // carries eleven values.
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    @Override
    public void freeTest() {
        // Replaces the table instead of clearing it, so a reference to the previous table keeps
        // the descriptors it held.
        ddHash = new Hashtable();
    }

    /**
     * Runs one collection cycle: for each subscription of reportingName, each Microsoft.ServiceBus
     * resource group, each namespace and each queue, it issues two kinds of ARM requests and
     * reports one measure row per queue. Any exception raised inside ends the whole cycle; rows
     * already reported and descriptors already stored stay in place.
     */
    public void computeMeasures(Hashtable pDataerHash) {
        // Emptied first so a queue that has disappeared since the last cycle leaves no descriptor
        // behind.
        ddHash = new Hashtable();
        try {
            // These two calls come before the checks below, which read subscriptionIDTable and
            // subscriptionAndServiceHash; with either table null or empty the method returns and
            // reports nothing.
            getAuthendication();
            collectCommonData();
            if((subscriptionIDTable == null) || (subscriptionIDTable.size() == 0)){
                return;
            }
            if((subscriptionAndServiceHash == null) || (subscriptionAndServiceHash.size() == 0)){
                return;
            }

            ArrayList list = new ArrayList();
            String group = null;
            String sbscTemp = null;
            String cmdExecute = null;
            String subscriptionID = null;
            Hashtable rgh = null;
            ArrayList rgL = null;
            String pageTarget = null;
            String srvcKeyInfo = null;

            ArrayList measureList = new ArrayList();
            // -5 marks a value that could not be computed; the same marker starts every numeric
            // measure below and stays whenever a value cannot be derived.
            double quotaUseInfo = -5;

            int q = 0;
            // Looks up the list of subscription IDs stored under the current reportingName; a
            // missing or empty list ends the cycle with nothing reported.
            list = (subscriptionIDTable == null) ? (null) : ((ArrayList)subscriptionIDTable.get(reportingName));
            if((list == null) || (list.size() == 0)){
                return;
            }
            int listsize = list.size();
            int groupsize = -1;
            ArrayList srvcBusDataList = null;
            String resourceGroup = null;
            String namespaceName = null;
            String outQueueDataer = null;
            ArrayList srvcMetricList = null;
            String srvcInfo = null;
            String srvcStatus = null;
            double statusValue = -5;
            String createdAtTime = null;
            String updatedAtTime = null;
            double maxSize = -5;
            double sizeInBytes = -5;
            double numOfMsg = -5;
            double activeMsg = -5;
            double deadLetterMsg = -5;
            double schdlMsg = -5;
            double trnsfrMsg = -5;
            double trnsfrLetterMsg = -5;
            double freeSpace = -5;
            for (int i=0; i<listsize; i++) {
                sbscTemp = (String)list.get(i);
                // Blank subscription entries are skipped; the rest are trimmed before they are
                // used in the lookup key, the HTTP call and the measure key.
                if(sbscTemp == null || sbscTemp.trim().length() == 0){
                    continue;
                }
                subscriptionID = sbscTemp.trim();
                // The service table is keyed "subscriptionID:reportingName", e.g. "sub1:prod", and
                // maps a provider name to a list of resource group names; only the list under
                // Microsoft.ServiceBus is used here.
                if(subscriptionAndServiceHash.containsKey((subscriptionID+":"+reportingName))){
                    rgh = (Hashtable)subscriptionAndServiceHash.get((subscriptionID+":"+reportingName));
                    if((rgh == null) || (rgh.size() == 0) || (rgh.containsKey("Microsoft.ServiceBus") == false)){
                        continue;
                    }
                    rgL = (ArrayList)rgh.get("Microsoft.ServiceBus");
                    if((rgL == null) || (rgL.size() == 0)){
                        continue;
                    }
                    groupsize = rgL.size();
                    for (int k=0; k<groupsize; k++) {
                        group = (String)rgL.get(k);
                        if(group == null || group.trim().length() == 0){
                            continue;
                        }
                        // The trimmed group name goes straight into the request path and later
                        // into the measure key.
                        resourceGroup = group.trim();
                        // ARM path relative to the subscription that lists the Service Bus
                        // namespaces of one resource group; the subscription ID is handed to
                        // connectHttpClientAndExecuteCmd separately.
                        cmdExecute = "resourcegroups/" + resourceGroup + "/providers/Microsoft.ServiceBus/namespaces?api-version=2015-08-01";
                        pageTarget = connectHttpClientAndExecuteCmd(cmdExecute, subscriptionID);
                        if(isDebugOn){
                            System.out.println("[" + entity + "]"+" "+"QueueMetric-->"+pageTarget);
                        }
                        // A null or empty response skips only this resource group; the loop moves
                        // on to the next one.
                        if((pageTarget == null) || (pageTarget.length() == 0)){
                            continue;
                        }
                        // Yields the namespace names found across the response pages, which can
                        // include empty strings for items without a name; the check in the
                        // namespace loop skips those.
                        srvcBusDataList = parseJsonOut0(pageTarget.trim());
                        if(isDebugOn){
                            System.out.println("[" + entity + "]"+" "+"srvcBusDataList-->"+srvcBusDataList);
                        }
                        if((srvcBusDataList == null) || (srvcBusDataList.size() == 0)){
                            continue;
                        }
                        int namespaceCount = srvcBusDataList.size();
                        // q is declared at method level and reused as the namespace index for
                        // every resource group.
                        for (q=0; q<namespaceCount; q++) {
                            group = (String)srvcBusDataList.get(q);
                            if((group == null) || (group.length() == 0)){
                                continue;
                            }
                            namespaceName = group.trim();
                            // Second request lists the queues of one namespace, e.g.
                            // resourcegroups/rg1/providers/Microsoft.ServiceBus/namespaces/ns1/queues?api-version=2015-08-01.
                            cmdExecute = "resourcegroups/" + resourceGroup + "/providers/Microsoft.ServiceBus/namespaces/";
                            cmdExecute += namespaceName + "/queues?api-version=2015-08-01";
                            if(isDebugOn){
                                System.out.println("[" + entity + "]"+"out cmd2-->"+cmdExecute);
                                System.out.println("[" + entity + "]"+"Filter Command starts-->"+new Date());
                            }
                            outQueueDataer = connectHttpClientAndExecuteCmd(cmdExecute, subscriptionID);
                            if(isDebugOn){
                                System.out.println("[" + entity + "]"+"Filter Command ends-->"+new Date());
                            }
                            // Reset so a null or empty queue response cannot reuse the list parsed
                            // for the previous namespace.
                            srvcMetricList = null;
                            if(isDebugOn){
                                System.out.println("[" + entity + "]"+"out QueueMetricOutput-->"+outQueueDataer);
                            }
                            if((outQueueDataer != null) && (outQueueDataer.length() > 0)){
                                // parseJson3 runs only on a non-empty response; otherwise the list
                                // stays null and the namespace is skipped at the next check.
                                srvcMetricList = parseJson3(outQueueDataer);
                                if(isDebugOn){
                                    System.out.println("[" + entity + "]"+"out QueueMetricList-->"+srvcMetricList);
                                }
                            }
                            if((srvcMetricList == null) || (srvcMetricList.size() == 0)){
                                continue;
                            }
                            int queueCount = srvcMetricList.size();
                            srvcInfo = "";
                            srvcStatus = "";
                            createdAtTime = "";
                            updatedAtTime = "";
                            maxSize = -5;
                            sizeInBytes = -5;
                            numOfMsg = -5;
                            activeMsg = -5;
                            deadLetterMsg = -5;
                            schdlMsg = -5;
                            trnsfrMsg = -5;
                            trnsfrLetterMsg = -5;
                            quotaUseInfo = -5;
                            freeSpace = -5;
                            // One record per queue; each is a single "~!~"-joined string built by
                            // parseJson3.
                            for (int u=0; u<queueCount; u++) {
                                srvcInfo = (String)srvcMetricList.get(u);
                                if((srvcInfo == null) || (srvcInfo.trim().length() == 0)){
                                    continue;
                                }
                                // The status, times and counters are reset before parsing so a
                                // record that fails the field-count check, or a status that
                                // matches no branch, cannot carry numbers over from the previous
                                // queue.
                                srvcStatus = "";
                                statusValue = -5;
                                createdAtTime = "";
                                updatedAtTime = "";
                                maxSize = -5;
                                sizeInBytes = -5;
                                numOfMsg = -5;
                                activeMsg = -5;
                                deadLetterMsg = -5;
                                schdlMsg = -5;
                                trnsfrMsg = -5;
                                trnsfrLetterMsg = -5;
                                freeSpace = -5;
                                // myTokenizer keeps empty fields, so a record from parseJson3
                                // splits into at least 18 positions even when the queue had no
                                // properties.
                                ArrayList queueFields = myTokenizer(srvcInfo.trim(), "~!~");
                                // Records with fewer than 18 fields are skipped; positions 0 to 17
                                // follow the order in which parseJson3 appends them.
                                if((queueFields == null) || (queueFields.size() < 18)){
                                    continue;
                                }
                                String queueName = (String)queueFields.get(0);
                                queueName = (queueName == null) ? (null) : queueName.trim();
                                String location = (String)queueFields.get(1);
                                srvcStatus = (String)queueFields.get(2);
                                createdAtTime  = (String)queueFields.get(3);
                                updatedAtTime = (String)queueFields.get(4);
                                // Fields 5 to 12 are the numeric size and count values converted
                                // by EgLangInfo.getDoubleValue; field 5 comes from
                                // maxSizeInMegabytes and field 6 from sizeInBytes, so the two
                                // start in different units.
                                maxSize = EgLangInfo.getDoubleValue((String)queueFields.get(5));
                                sizeInBytes = EgLangInfo.getDoubleValue((String)queueFields.get(6));
                                numOfMsg = EgLangInfo.getDoubleValue((String)queueFields.get(7));
                                activeMsg = EgLangInfo.getDoubleValue((String)queueFields.get(8));
                                deadLetterMsg = EgLangInfo.getDoubleValue((String)queueFields.get(9));
                                schdlMsg = EgLangInfo.getDoubleValue((String)queueFields.get(10));
                                trnsfrMsg = EgLangInfo.getDoubleValue((String)queueFields.get(11));
                                trnsfrLetterMsg = EgLangInfo.getDoubleValue((String)queueFields.get(12));
                                // Fields 13 to 17 stay as text; parseJson3 has already turned the
                                // three duration fields into readable phrases whenever their
                                // numbers parsed.
                                String lockDuration = (String)queueFields.get(13);
                                String timetoLive = (String)queueFields.get(14);
                                String deadLettering = (String)queueFields.get(15);
                                String duplicateWindow = (String)queueFields.get(16);
                                String maxDeliCount = (String)queueFields.get(17);
                                // Only non-blank timestamps are passed to getManagerTime; blank
                                // ones stay empty in the descriptor.
                                if((createdAtTime != null) && (createdAtTime.trim().length() > 0)){
                                    createdAtTime = getManagerTime(createdAtTime);
                                }
                                if((updatedAtTime != null) && (updatedAtTime.trim().length() > 0)){
                                    updatedAtTime = getManagerTime(updatedAtTime);
                                }
                                // Measure key, e.g. "sub1:rg1:ns1:orders". With
                                // withoutSubscriptionID set the subscription part is dropped, so
                                // the same group, namespace and queue under two subscriptions
                                // share one key and the later descriptor replaces the earlier one
                                // in ddHash.
                                srvcKeyInfo = subscriptionID + ":" + resourceGroup + ":" + namespaceName + ":" + queueName;
                                if(withoutSubscriptionID){
                                    srvcKeyInfo = resourceGroup + ":" + namespaceName + ":" + queueName;
                                }
                                // Maps the status text, ignoring case, to a code: Active 1,
                                // Creating 2, Deleting 3, Disabled 4, ReceiveDisabled 5, Renaming
                                // 6, Restoring 7, SendDisabled 8, Unknown 9. Any other text, or an
                                // empty status, leaves the -5 set above.
                                if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Active"))){
                                    statusValue = (double)1;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Creating"))){
                                    statusValue = (double)2;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Deleting"))){
                                    statusValue = (double)3;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Disabled"))){
                                    statusValue = (double)4;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("ReceiveDisabled"))){
                                    statusValue = (double)5;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Renaming"))){
                                    statusValue = (double)6;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Restoring"))){
                                    statusValue = (double)7;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("SendDisabled"))){
                                    statusValue = (double)8;
                                }else if((srvcStatus != null) && (srvcStatus.equalsIgnoreCase("Unknown"))){
                                    statusValue = (double)9;
                                }
                                // The descriptor moves dead-lettering to the end, after max
                                // delivery count, so its order differs from the record's field
                                // order; anything reading ddHash has to use this order.
                                String ddInfo = location + "~!~" + createdAtTime + "~!~" + updatedAtTime + "~!~";
                                ddInfo += lockDuration + "~!~" + timetoLive + "~!~" + duplicateWindow + "~!~" + maxDeliCount + "~!~" + deadLettering;
                                // bytes to megabytes, to compare with maxSize
                                sizeInBytes = (sizeInBytes > 0) ? (sizeInBytes/(1024*1024)) : sizeInBytes;
                                // Worked example: 104857600 bytes becomes 100 MB above; with
                                // maxSize 1024 the used share is 9.765625, which becomes 90.234375
                                // percent free and freeSpace 924. A zero size gives 100 and a
                                // freeSpace equal to maxSize. With no positive maxSize this block
                                // is skipped.
                                if(maxSize > 0 && sizeInBytes >= 0){
                                    quotaUseInfo = (sizeInBytes / maxSize) * 100;
                                    // The percentage in use is flipped into the percentage still
                                    // free, so 0.049 becomes about 99.95. At exactly zero usage it
                                    // becomes 100.
                                    quotaUseInfo = (quotaUseInfo >= 0) ? (100 - quotaUseInfo) : quotaUseInfo;
                                    // Free space is in megabytes, since both operands are in
                                    // megabytes at this point.
                                    freeSpace = maxSize - sizeInBytes;
                                }
                                // A fresh list per queue, so the list handed to addNewMeasure for
                                // the previous queue is not modified. The eleven values go in this
                                // order: status code, max size, size in MB, percent free, total
                                // messages, active, dead-letter, scheduled, transfer, transfer
                                // dead-letter, free MB.
                                measureList = new ArrayList();
                                measureList.add(new Double(statusValue));
                                measureList.add(new Double(maxSize));
                                measureList.add(new Double(sizeInBytes));
                                measureList.add(new Double(quotaUseInfo));
                                measureList.add(new Double(numOfMsg));
                                measureList.add(new Double(activeMsg));
                                measureList.add(new Double(deadLetterMsg));
                                measureList.add(new Double(schdlMsg));
                                measureList.add(new Double(trnsfrMsg));
                                measureList.add(new Double(trnsfrLetterMsg));
                                measureList.add(new Double(freeSpace));
                                if(isDebugOn){
                                    System.out.println("[" + entity + "]keyInfo -->"+srvcKeyInfo+" measureList-->"+measureList);
                                }
                                // The measure row and the descriptor use the same key, which ties
                                // each ddHash entry to its reported row.
                                addNewMeasure(srvcKeyInfo, measureList);
                                ddHash.put(srvcKeyInfo, ddInfo);
                                if(isDebugOn){
                                    System.out.println("[" + entity + "]ddHash -->"+ddHash);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Any exception raised in the loops is logged with its stack trace and ends the cycle;
            // rows reported before it remain reported.
            String msgString = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", msgString);
        }
    }

    /**
     * Turns a queue-list response into one string per queue: name, location, status, created,
     * updated, max size, size, message count, five count details, lock duration, time to live,
     * dead-lettering flag, duplicate window and max delivery count, 18 fields joined by "~!~".
     * Items without an id or a name are skipped, and missing properties leave empty fields. On any
     * exception it logs and returns the records collected so far.
     */
    private ArrayList parseJson3(String overAllPageData) {
        JsonObject validJson = null;
        ArrayList completeData = new ArrayList();
        try{
            String name = null;
            String location = null;
            String status = null;
            String createdAt = null;
            String updatedAt = null;
            String maxSizeInMegabytes = null;
            String sizeInBytes = null;
            String messageCount = null;
            String activeMessageCount = null;
            String deadLetterMessageCount = null;
            String scheduledMessageCount = null;
            String transferMessageCount = null;
            String transferDeadLetterMessageCount = null;
            String lockDuration = null;
            String defaultMessageTimeToLive = null;
            String deadLetteringOnMessageExpiration = null;
            String duplicateDetectionHistoryTimeWindow = null;
            String maxDeliveryCount = null;
            StringTokenizer stringtokenizer = null;
            int days = 0;
            int hours = 0;
            int minutes;

            // collectPaginatedData receives the raw response and the "ARM" tag and returns the
            // page strings; each page is parsed on its own and its records are appended in page
            // order.
            ArrayList pageData = collectPaginatedData(overAllPageData, "ARM");
            String eachPageData = null;
            int targetSize = pageData.size();
            for (int s=0; s<targetSize; s++) {
                eachPageData = (String)pageData.get(s);
                if(eachPageData == null || eachPageData.trim().length() == 0){
                    continue;
                }
                validJson = getParsedJsonObject(eachPageData.trim());
                if(validJson == null) {
                    continue;
                }
                JsonObject data = null;
                JsonObject properties = null;
                // Each page carries its items in a "value" array; a page without one, or with an
                // empty one, adds no records.
                JsonArray partIds = (JsonArray)validJson.get("value");
                if(partIds != null && partIds.size() != 0){
                    int mainArraySize = partIds.size();
                    for (int pValue=0; pValue<mainArraySize; pValue++) {
                        data = (JsonObject)partIds.get(pValue);
                        if((data == null) || (!data.has("id"))){
                            continue;
                        }
                        // Every field is reset to empty per item so an item that lacks a property
                        // yields an empty field rather than the previous queue's value.
                        name = "";
                        location = "";
                        status = "";
                        createdAt = "";
                        updatedAt = "";
                        maxSizeInMegabytes = "";
                        sizeInBytes = "";
                        messageCount = "";
                        activeMessageCount = "";
                        deadLetterMessageCount = "";
                        scheduledMessageCount = "";
                        transferMessageCount = "";
                        transferDeadLetterMessageCount = "";
                        lockDuration = "";
                        defaultMessageTimeToLive = "";
                        deadLetteringOnMessageExpiration = "";
                        duplicateDetectionHistoryTimeWindow = "";
                        maxDeliveryCount = "";
                        if(data.has("name")){
                            // Gson's toString of a JSON string keeps the surrounding quotes, so
                            // they are stripped here; numbers and booleans print without quotes
                            // and pass through unchanged.
                            name = data.get("name").toString();
                            name = replace(name, "\"", "");
                        }
                        if(data.has("location")){
                            location = data.get("location").toString();
                            location = replace(location, "\"", "");
                        }
                        // An item without a name is dropped, since the name is the first field and
                        // becomes part of the measure key.
                        if((name == null) || (name.length() == 0)){
                            continue;
                        }
                        if(data.has("properties")){
                            properties = data.get("properties").getAsJsonObject();
                            // The empty if-branches leave a missing property's field empty; only
                            // properties that are present are read.
                            if((properties == null) || (properties.has("status") == false)){

                            }                            
                            else{
                                status = properties.get("status").toString();
                                status = replace(status, "\"", "");
                            }
                            if((properties == null) || (properties.has("createdAt") == false)){

                            }
                            else{
                                createdAt = properties.get("createdAt").toString();
                                createdAt = replace(createdAt, "\"", "");
                            }
                            if((properties == null) || (properties.has("updatedAt") == false)){

                            }
                            else{
                                updatedAt = properties.get("updatedAt").toString();
                                updatedAt = replace(updatedAt, "\"", "");
                            }
                            if((properties == null) || (properties.has("maxSizeInMegabytes") == false)){

                            }
                            else{
                                maxSizeInMegabytes = properties.get("maxSizeInMegabytes").toString();
                                maxSizeInMegabytes = replace(maxSizeInMegabytes, "\"", "");
                            }
                            if((properties == null) || (properties.has("sizeInBytes") == false)){

                            }
                            else{
                                sizeInBytes = properties.get("sizeInBytes").toString();
                                sizeInBytes = replace(sizeInBytes, "\"", "");
                            }
                            if((properties == null) || (properties.has("messageCount") == false)){

                            }
                            else{
                                messageCount = properties.get("messageCount").toString();
                                messageCount = replace(messageCount, "\"", "");
                            }
                            // The five per-kind counts come from the nested countDetails object;
                            // when it is absent those five fields stay empty.
                            if((properties != null) && (properties.has("countDetails"))){
                                JsonObject countDetailsObj = properties.get("countDetails").getAsJsonObject();
                                if((countDetailsObj != null) && (countDetailsObj.has("activeMessageCount"))){
                                    activeMessageCount = countDetailsObj.get("activeMessageCount").toString();
                                    activeMessageCount = replace(activeMessageCount, "\"", "");
                                }
                                if((countDetailsObj != null) && (countDetailsObj.has("deadLetterMessageCount"))){
                                    deadLetterMessageCount = countDetailsObj.get("deadLetterMessageCount").toString();
                                    deadLetterMessageCount = replace(deadLetterMessageCount, "\"", "");
                                }
                                if((countDetailsObj != null) && (countDetailsObj.has("scheduledMessageCount"))){
                                    scheduledMessageCount = countDetailsObj.get("scheduledMessageCount").toString();
                                    scheduledMessageCount = replace(scheduledMessageCount, "\"", "");
                                }
                                if((countDetailsObj != null) && (countDetailsObj.has("transferMessageCount"))){
                                    transferMessageCount = countDetailsObj.get("transferMessageCount").toString();
                                    transferMessageCount = replace(transferMessageCount, "\"", "");
                                }
                                if((countDetailsObj != null) && (countDetailsObj.has("transferDeadLetterMessageCount"))){
                                    transferDeadLetterMessageCount = countDetailsObj.get("transferDeadLetterMessageCount").toString();
                                    transferDeadLetterMessageCount = replace(transferDeadLetterMessageCount, "\"", "");
                                }
                            }
                            if((properties == null) || (properties.has("lockDuration") == false)){

                            }
                            else{
                                lockDuration = properties.get("lockDuration").toString();
                                lockDuration = replace(lockDuration, "\"", "");
                            }
                            stringtokenizer = null;
                            String getValue = "";
                            double seconds1 = 0;
                            // Lock duration, e.g. "00:01:30", becomes "1 minute 30.0 seconds";
                            // seconds print with a decimal point because they are parsed as a
                            // double. Zero minutes and zero seconds build nothing, and the raw
                            // text is kept.
                            if(lockDuration != null && lockDuration.trim().length() > 0){
                                lockDuration = lockDuration.trim();
                                stringtokenizer = new StringTokenizer(lockDuration, ":");
                                if(stringtokenizer.countTokens() >= 3){
                                    // the leading field is skipped, only minutes and seconds are shown
                                    stringtokenizer.nextToken();
                                    // A non-numeric part throws NumberFormatException, which ends
                                    // parsing of the whole response through the outer catch.
                                    minutes = Integer.parseInt(stringtokenizer.nextToken().trim());
                                    seconds1 = Double.parseDouble(stringtokenizer.nextToken().trim());
                                    if(minutes > 1){
                                        getValue = (minutes + " minutes ");
                                    }
                                    else if(minutes == 1){
                                        getValue = (minutes + " minute ");
                                    }
                                    if(seconds1 > 0){
                                        getValue += (seconds1 + " seconds");
                                    }
                                }
                            }
                            // Replaces the raw value only when a readable phrase was built, so
                            // "00:00:00" is kept as it is.
                            if((getValue != null) && (getValue.trim().length() > 0)){
                                lockDuration = getValue;
                            }
                            if((properties == null) || (properties.has("defaultMessageTimeToLive") == false)){

                            }
                            else{
                                defaultMessageTimeToLive = properties.get("defaultMessageTimeToLive").toString();
                                defaultMessageTimeToLive = replace(defaultMessageTimeToLive, "\"", "");
                            }
                            getValue = "";
                            seconds1 = 0;
                            // Time to live, e.g. "14.00:00:00": the first token splits at the dot
                            // into 14 days and 0 hours, giving "14 days "; a first token without a
                            // dot, as in "05:00:00", is read as hours and gives "5 hours".
                            if(defaultMessageTimeToLive != null && defaultMessageTimeToLive.trim().length() > 0){
                                defaultMessageTimeToLive = defaultMessageTimeToLive.trim();
                                stringtokenizer = new StringTokenizer(defaultMessageTimeToLive, ":");
                                if(stringtokenizer.countTokens() >= 3){
                                    // first field is either "days.hours" or just hours
                                    String day = stringtokenizer.nextToken().trim();
                                    if(day.indexOf(".") > -1){
                                        days = Integer.parseInt(day.substring(0, day.indexOf(".")));
                                        hours = Integer.parseInt(day.substring(day.indexOf(".")+1));
                                        if(days > 1){
                                            getValue = (days + " days ");
                                        }
                                        else if(days == 1){
                                            getValue = (days + " day ");
                                        }
                                        if(hours > 1){
                                            getValue += (hours + " hours");
                                        }
                                        else if(hours == 1){
                                            getValue += (hours + " hour ");
                                        }
                                    }
                                    else{
                                        hours = Integer.parseInt(day);
                                        if(hours > 1){
                                            getValue += (hours + " hours");
                                        }
                                        else if(hours == 1){
                                            getValue += (hours + " hour ");
                                        }
                                    }
                                    // Minutes and seconds are appended after the day and hour
                                    // words, e.g. a value ending in ":00:30" adds "30.0 seconds".
                                    minutes = Integer.parseInt(stringtokenizer.nextToken().trim());
                                    seconds1 = Double.parseDouble(stringtokenizer.nextToken().trim());
                                    if(minutes > 1){
                                        getValue += (minutes + " minutes ");
                                    }
                                    else if(minutes == 1){
                                        getValue += (minutes + " minute ");
                                    }
                                    if(seconds1 > 0){
                                        getValue += (seconds1 + " seconds");
                                    }
                                }
                            }
                            if((getValue != null) && (getValue.trim().length() > 0)){
                                defaultMessageTimeToLive = getValue;
                            }
                            if((properties == null) || (properties.has("deadLetteringOnMessageExpiration") == false)){

                            }
                            else{
                                deadLetteringOnMessageExpiration = properties.get("deadLetteringOnMessageExpiration").toString();
                                deadLetteringOnMessageExpiration = replace(deadLetteringOnMessageExpiration, "\"", "");
                            }
                            if((properties == null) || (properties.has("duplicateDetectionHistoryTimeWindow") == false)){

                            }
                            else{
                                duplicateDetectionHistoryTimeWindow = properties.get("duplicateDetectionHistoryTimeWindow").toString();
                                duplicateDetectionHistoryTimeWindow = replace(duplicateDetectionHistoryTimeWindow, "\"", "");
                            }
                            getValue = "";
                            seconds1 = 0;
                            // The duplicate detection window has no day part: "00:10:00" gives "10
                            // minutes " and "01:00:00" gives "1 hour ".
                            if(duplicateDetectionHistoryTimeWindow != null && duplicateDetectionHistoryTimeWindow.trim().length() > 0){
                                duplicateDetectionHistoryTimeWindow = duplicateDetectionHistoryTimeWindow.trim();
                                stringtokenizer = new StringTokenizer(duplicateDetectionHistoryTimeWindow, ":");
                                if(stringtokenizer.countTokens() >= 3){
                                    hours = Integer.parseInt(stringtokenizer.nextToken().trim());
                                    minutes = Integer.parseInt(stringtokenizer.nextToken().trim());
                                    seconds1 = Double.parseDouble(stringtokenizer.nextToken().trim());
                                    if(hours > 1){
                                        getValue += (hours + " hours ");
                                    }
                                    else if(hours == 1){
                                        getValue += (hours + " hour ");
                                    }
                                    if(minutes > 1){
                                        getValue += (minutes + " minutes ");
                                    }
                                    else if(minutes == 1){
                                        getValue += (minutes + " minute ");
                                    }
                                    if(seconds1 > 0){
                                        getValue += (seconds1 + " seconds");
                                    }
                                }
                            }
                            if((getValue != null) && (getValue.trim().length() > 0)){
                                duplicateDetectionHistoryTimeWindow = getValue;
                            }
                            if((properties == null) || (properties.has("maxDeliveryCount") == false)){

                            }
                            else{
                                maxDeliveryCount = properties.get("maxDeliveryCount").toString();
                                maxDeliveryCount = replace(maxDeliveryCount, "\"", "");
                            }
                        }
                        // The append order here fixes the positions 0 to 17 that computeMeasures
                        // reads; changing it means changing those indexes and the size check of 18
                        // as well.
                        name += "~!~";
                        name += location;
                        name += "~!~";
                        name += status;
                        name += "~!~";
                        name += createdAt;
                        name += "~!~";
                        name += updatedAt;
                        name += "~!~";
                        name += maxSizeInMegabytes;
                        name += "~!~";
                        name += sizeInBytes;
                        name += "~!~";
                        name += messageCount;
                        name += "~!~";
                        name += activeMessageCount;
                        name += "~!~";
                        name += deadLetterMessageCount;
                        name += "~!~";
                        name += scheduledMessageCount;
                        name += "~!~";
                        name += transferMessageCount;
                        name += "~!~";
                        name += transferDeadLetterMessageCount;
                        name += "~!~";
                        name += lockDuration;
                        name += "~!~";
                        name += defaultMessageTimeToLive;
                        name += "~!~";
                        name += deadLetteringOnMessageExpiration;
                        name += "~!~";
                        name += duplicateDetectionHistoryTimeWindow;
                        name += "~!~";
                        name += maxDeliveryCount;
                        // Added only after the name check passed, so every record starts with a
                        // non-empty name.
                        completeData.add(name);
                    }
                }
            }
        } catch (Exception e) {
            // The stack trace goes to standard error and to the error log, and the records
            // gathered before the failure are still returned.
            e.printStackTrace();
            String msgString = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", msgString);
        }
        if(isDebugOn){
            System.out.println("[" + entity + "]"+"srvcMetricList-->"+completeData);
        }
        return completeData;
    }

    /**
     * Builds a URL-encoded metrics filter naming eleven metrics, Total or Maximum aggregation, a
     * five-minute grain and a window from seven to two minutes before now in UTC.
     */
    private String getFilter() {
        String filter = "";
        try {
            Date now = new Date();
            // The literal 'Z' suffix matches the formatted times only because the formatter's zone
            // is set to UTC on the next line.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            Calendar endDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // The end is two minutes before now and the start seven, e.g. at 10:00:00 UTC the
            // window runs from 09:53:00 to 09:58:00, five minutes that match the PT5M grain.
            endDate.add(Calendar.MINUTE, -2);
            String endTime = df.format(endDate.getTime());
            Calendar startDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            startDate.add(Calendar.MINUTE, -7);
            String startTime = df.format(startDate.getTime());
            filter = "(name.value eq \'SuccessfulRequests\' or name.value eq \'ServerErrors\' or name.value eq \'UserErrors\' or name.value eq \'ThrottledRequests\' ";
            filter += "or name.value eq \'IncomingRequests\' or name.value eq \'IncomingMessages\' or name.value eq \'OutgoingMessages\' or name.value eq \'ActiveConnections\' ";
            filter += "or name.value eq \'Size\' or name.value eq \'Messages\' or name.value eq \'ActiveMessages\') ";
            filter += "and (aggregationType eq \'Total\' or aggregationType eq \'Maximum\' ) ";
            filter += "and timeGrain eq duration\'PT5M\' and ";
            filter += ("startTime eq " + startTime + " ");
            filter += "and endTime eq " + endTime;
            // Encoded as UTF-8 form data, so spaces become '+' and quotes and colons are
            // percent-escaped.
            filter = URLEncoder.encode(filter,"UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            String msgString = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", msgString);
        }
        if(isDebugOn){
            System.out.println("[" + entity + "]"+"filter-->"+filter);
        }
        return filter;
    }

    /**
     * Returns the name of every item that has an id across all response pages, in page order; an
     * item with an id but no name adds an empty string. On any exception it logs and returns the
     * names gathered so far.
     */
    private ArrayList parseJsonOut0(String overAllPageData) {
        JsonObject validJson = null;
        ArrayList completeData = new ArrayList();
        try{
            String name = null;
            ArrayList pageData = collectPaginatedData(overAllPageData, "ARM");
            String eachPageData = null;
            int targetSize = pageData.size();
            for (int s=0; s<targetSize; s++) {
                eachPageData = (String)pageData.get(s);
                if(eachPageData == null || eachPageData.trim().length() == 0){
                    continue;
                }
                validJson = getParsedJsonObject(eachPageData.trim());
                if(validJson == null) {
                    continue;
                }
                JsonObject data = null;
                JsonArray partIds = (JsonArray)validJson.get("value");
                if(partIds != null && partIds.size() != 0){
                    int mainArraySize = partIds.size();
                    for (int pValue=0; pValue<mainArraySize; pValue++) {
                        data = (JsonObject)partIds.get(pValue);
                        if((data == null) || (!data.has("id"))){
                            continue;
                        }
                        name = "";
                        if(data.has("name")){
                            name = data.get("name").toString();
                            name = replace(name, "\"", "");
                        }
                        completeData.add(name);

                    }
                }
            }
        } catch (Exception e) {
            String msgString = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, msgString);
        }
        if(isDebugOn){
            System.out.println("[" + entity + "] parseJsonOut0 list: " + completeData);
        }
        return completeData;
    }

    @Override
    public ArrayList myTokenizer(String data, String character) {
        if(data == null || data.length() == 0){
            return new ArrayList();
        }
        ArrayList result = new ArrayList();
        int start = 0;
        int end = 0;
        try {
            end = data.indexOf(character);
            while (end >= 0) {
                String temp = data.substring(start, end).trim();
                result.add(temp);
                // Moves past the whole delimiter so the next search starts right after it.
                start = end + character.length();
                end = data.indexOf(character, start);
            }
            // Adds the text after the last delimiter, or the whole string when no delimiter was
            // found.
            result.add(data.substring(start).trim());
        } catch (Exception e) {
            String msgString = com.eg.EgInstallInfo.getStackTraceAsString(e);
            System.err.println("[CtxXcXAEuemTest_DD] error message ->" + msgString);
        }
        return result;
    }

    public static void main(String[] args) {
        // Runs one collection cycle from the command line with the given arguments and an empty
        // data table.
        AzrSrvcQueueTest xa= new AzrSrvcQueueTest(args);
        xa.computeMeasures(new Hashtable());
    }
}
