/*
 * Collects per-subscription Azure cost data and turns it into measures for each key built from the
 * subscription ID and the second field of each parsed row. The constructor reads per-name cost
 * limits and other parameters. computeMeasures posts a Cost Management query for each billing
 * subscription and hands the response to parseServiceNameData. That method uses
 * collectPaginatedData1 and collectNextLinkData to gather every page, then flattens the table
 * rows. The results are summed into categoryDDHash, checked against costLimitHash, and reported
 * through addNewMeasure. The isRequestFailed flag, set during paging, tells computeMeasures to
 * stop early.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.entity.StringEntity;

/**
 *
 * This class is used to get azure billing information
 */
public class AzrBillBySrvcTest extends AzureARMTestBase {

    /**
     * Maps each key, either "subscriptionId:secondField" or only the second field, to a Hashtable.
     * That inner table maps "firstField~!~fourthField" to the summed Double cost. It is rebuilt at
     * the start of each computeMeasures run and by freeTest.
     */
    public Hashtable categoryDDHash = new Hashtable();
    /**
     * Uses the same keys as categoryDDHash. Each value is an ArrayList of "innerKey~!~cost"
     * strings for entries whose cost reached the configured limit.
     */
    public Hashtable exceededResourceHash = new Hashtable();
    /**
     * Maps a name taken from the Limit_resource_cost parameter to its positive Double limit. It is
     * looked up by the part of a categoryDDHash key after the first colon.
     */
    private Hashtable costLimitHash = new Hashtable();
    private int noOfMonthForBilling = 1;
    /**
     * Set to true by collectPaginatedData1 or the three-argument collectNextLinkData when a page
     * looks like an error response. It is cleared at the start of each computeMeasures run.
     */
    public boolean isRequestFailed = false;
    public static Hashtable agreementTypeHash = new Hashtable();
    public static Hashtable billingProfileIdHash = new Hashtable();
    public int limited_VMs = 0;
    boolean isFirst=true;
    /**
     * Reads the test parameters once. No_of_month and Limit_VMs go through Integer.parseInt, so a
     * non-numeric value other than "all" throws NumberFormatException out of the constructor.
     */
    public AzrBillBySrvcTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

        String noOfMnth = getValueForParam("No_of_month");
        if (noOfMnth != null && noOfMnth.trim().length() > 0) {
            noOfMonthForBilling = Integer.parseInt(noOfMnth.trim());
        }
        // The expected format is a comma-separated list of name:cost pairs. For example,
        // "Storage:100, Compute:abc, Bad" yields only Storage mapped to 100.0. "Compute" fails to
        // parse and keeps cost 0, so it is dropped. "Bad" has no colon and is skipped.
        String costThresHold = getValueForParam("Limit_resource_cost");
        if (costThresHold != null && costThresHold.trim().length() > 0) {
            costThresHold = costThresHold.trim();
            StringTokenizer str = new StringTokenizer(costThresHold, ",");
            String aline = "";
            while (str.hasMoreTokens()) {
                aline = str.nextToken().trim();
                if (aline.indexOf(":") == -1) {
                    continue;
                }
                // The split happens at the first colon, so in "a:b:5" the name is "a" and "b:5"
                // fails to parse.
                int iindex = aline.indexOf(":");
                String resName = aline.substring(0, iindex);
                String costStr = aline.substring(iindex + 1);
                double cost = 0;
                try {
                    cost = Double.parseDouble(costStr);
                } catch (Exception e) {
                }
                // Only a non-empty name with a strictly positive cost is stored. A zero, negative
                // or unparseable limit leaves that name without a limit.
                if (resName != null && costStr != null && resName.trim().length() > 0 && cost > 0) {
                    costLimitHash.put(resName, new Double(cost));
                }
            }
        }
        String limitStr = getValueForParam("Limit_VMs");
        if (limitStr != null && limitStr.trim().length() > 0) {
            limitStr = limitStr.trim();
            // "all" maps to 0. Any other value must be an integer.
            if ("all".equals(limitStr)) {
                limited_VMs = 0;
            } else {
                limited_VMs = Integer.parseInt(limitStr);
            }
        }
    }

    /**
     * Drops the per-run tables so their contents are not held between runs. costLimitHash and the
     * parameters are kept.
     */
    public void freeTest() {
        categoryDDHash = new Hashtable();
        exceededResourceHash = new Hashtable();
    }

    /**
     * The measures argument is not read. Results leave through addNewMeasure, one call per
     * categoryDDHash key. Any exception ends the whole run after logging, and measures already
     * added stay in place.
     */
    public void computeMeasures(Hashtable measures) {
        categoryDDHash = new Hashtable();
        exceededResourceHash = new Hashtable();
        isRequestFailed = false;
        try {
            getAuthendication();
            collectCommonData();
            // Each entry is expected to be "subscriptionId~!~offerType". Entries with fewer than
            // two fields or an empty ID are skipped.
            ArrayList subScripList = (ArrayList) subscriptionIDTable.get(reportingName + ":Billing");
            if (isDebugOn) {
                System.out.println("[" + entity + "] " + reportingName + " , subScripList =>" + subScripList);
            }
            if (subScripList == null || subScripList.size() == 0) {
                System.out.println("[" + entity + "] subScripList is null or empty. Hence so return...");
                return;
            }
            int listLen = subScripList.size();
            String subscriptionId = "";
            for (int i = 0; i < listLen; i++) {
                String aline = (String) subScripList.get(i);
                if (aline == null || aline.trim().length() == 0) {
                    continue;
                }
                aline = aline.trim();
                if (isDebugOn) {
                    System.out.println("[" + entity + "] aline--> " +aline);
                }
                ArrayList cols = myTokenizer(aline, "~!~");
                if (cols == null || cols.size() < 2) {
                    continue;
                }
                subscriptionId = (String) cols.get(0);
                String offerType =(String)cols.get(1);
                if (isDebugOn) {
                    System.out.println("[" + entity + "] " + reportingName + " ,  subscriptionId -->" + subscriptionId);
                }
                if (subscriptionId == null || subscriptionId.trim().length() == 0) {
                    System.out.println("[" + entity + "]  " + reportingName + " , subscriptionId -->" + subscriptionId);                    
                } else {
                    // Sponsored subscriptions are skipped. isFirst limits the INFO log to the
                    // first such subscription seen during this object's lifetime, not once per
                    // run.
                    if (offerType != null && offerType.trim().equalsIgnoreCase("Sponsored_2016-01-01")) {
                        String msg =" Billing is not supported for Azure Sponsership Subscription of Subscription =>" + subscriptionId + ", reportingName -->" + reportingName;
                        if(isFirst){
                            logToErrorFile("INFO", " [" + entity + "] ", msg);
                            isFirst=false;
                        }                        
                    }else {
                        // On the first day of the month the query asks for the previous billing
                        // month instead of month-to-date. For example, a run on the 1st uses
                        // TheLastBillingMonth, and a run on the 2nd uses MonthToDate.
                        Calendar cal= Calendar.getInstance();
                        int dd =cal.get(Calendar.DAY_OF_MONTH);
                        String timeFrame ="MonthToDate";
                        if(dd==1){
                            timeFrame="TheLastBillingMonth";
                        }
                        subscriptionId = subscriptionId.trim();
                        // The JSON body requests ActualCost with two Sum aggregations and groups
                        // by ResourceId, ResourceGroupName and ServiceName. Only the timeframe
                        // value changes from run to run.
                        StringEntity input = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ResourceId\"},{\"type\":\"Dimension\",\"name\":\"ResourceGroupName\"},{\"type\":\"Dimension\",\"name\":\"ServiceName\"}]},\"timeframe\":\""+timeFrame+"\"}");                        
                        String billUsageCmd = "/subscriptions/" + subscriptionId + "/providers/Microsoft.CostManagement/query?api-version=2021-10-01";
                        if (billUsageCmd == null || billUsageCmd.trim().length() == 0) {
                            System.out.println("[" + entity + "] " + reportingName + " , billUsageCmd-->" + billUsageCmd);
                            continue;
                        }
                        // The call is a POST to the subscription's Cost Management query path. An
                        // empty response moves on to the next subscription rather than ending the
                        // run.
                        String serviceNameOutput = executeHttpCmdForBilling(billUsageCmd, input);
                        if (isDebugOn) {
                            System.out.println("[" + entity + "] " + reportingName + " , out serviceNameOutput-->" + serviceNameOutput);
                        }
                        if (serviceNameOutput == null || serviceNameOutput.trim().length() == 0) {
                            System.out.println("[" + entity + "] serviceNameOutput is null or empty for subscriptionId -->" + subscriptionId + ", hence so return...");
                            continue;
                        }
                        // Each returned string has four "~!~" fields. Field 0 is the segment after
                        // the last "/" of row column 2, field 1 is row column 4, field 2 is row
                        // column 1 and field 3 is row column 3.
                        ArrayList serviceMetricList = parseServiceNameData(serviceNameOutput, subscriptionId);
                        if (isDebugOn) {
                            System.out.println("[" + entity + "] " + reportingName + " ,  serviceMetricList-->" + serviceMetricList);
                        }

                        // A failed page anywhere in the paging chain stops all remaining
                        // subscriptions, not just this one.
                        if (isRequestFailed) {
                            System.out.println("[" + entity + "] Some billing response returns with error. Hence so return..");
                            return;
                        }
                        if (serviceMetricList == null || serviceMetricList.size() == 0) {
                            System.out.println("[" + entity + "] serviceMetricList is null or empty for subscriptionId-->" + subscriptionId + ", hence so return...");
                            continue;
                        }
                        cols = null;
                        int metricListLen = serviceMetricList.size();
                        double totalCost = 0;
                        for (int j = 0; j < metricListLen; j++) {
                            aline = (String) serviceMetricList.get(j);
                            if (aline == null || aline.trim().length() == 0) {
                                continue;
                            }
                            cols = myTokenizer(aline, "~!~");
                            if (cols == null || cols.size() < 3) {
                                continue;
                            }
                            String metricName = (String) cols.get(0);
                            String metricRG = (String) cols.get(1);
                            // Field 2 becomes the cost. Text that cannot be parsed counts as 0.
                            double metricCost = getDoubleValueForBill((String) cols.get(2));
                            String groupName = (String) cols.get(3);
                            String category4 = groupName;
                            String finalGroupStr = category4;

                            String sub_rg = "";
                            // When withoutSubscriptionID is set, rows with the same second field
                            // from different subscriptions share a key and their costs merge.
                            if (withoutSubscriptionID) {
                                sub_rg = metricRG;
                            } else {
                                sub_rg = subscriptionId + ":" + metricRG;
                            }

                            Hashtable metricCostDDHash = (Hashtable) categoryDDHash.get(sub_rg);
                            if (metricCostDDHash == null) {
                                metricCostDDHash = new Hashtable();
                            }
                            // Costs for the same inner key add up. For example, a stored 2.5 plus
                            // a new 1.0 gives 3.5. A stored value of zero or less is replaced by
                            // the new cost instead of being added to.
                            double tempCost = metricCost;
                            Double num = (Double) metricCostDDHash.get(metricName + "~!~" + finalGroupStr);
                            if (num != null) {
                                double temp1 = num.doubleValue();
                                if (temp1 > 0) {
                                    tempCost = temp1 + tempCost;
                                }
                            }
                            metricCostDDHash.put((metricName + "~!~" + finalGroupStr), new Double(tempCost));

                            // The table is put back every time, because a newly created inner
                            // table is not yet in categoryDDHash.
                            categoryDDHash.put(sub_rg, metricCostDDHash);
                        }
                        if (isDebugOn) {
                            System.out.println("[" + entity + "] " + reportingName + " ,  categoryDDHash-->" + categoryDDHash);
                        }
                        // This pass walks every key in categoryDDHash. Because the table is only
                        // reset per run, keys filled by earlier subscriptions in the same run are
                        // measured again here.
                        String info = "";
                        Enumeration infoe = categoryDDHash.keys();
                        Enumeration childe = null;
                        while (infoe.hasMoreElements()) {
                            info = (String) infoe.nextElement();
                            if (info == null || info.trim().length() == 0) {
                                continue;
                            }
                            info = info.trim();
                            // The limit lookup uses the text after the first colon. For
                            // "sub1:Storage" that is "Storage". A key with no colon is used whole,
                            // because indexOf returns -1 and the substring starts at 0.
                            String resourceName = info.substring(info.indexOf(":") + 1);
                            if (resourceName == null || resourceName.trim().length() == 0) {
                                continue;
                            }
                            String metricCat = resourceName.trim();
                            Double thresQuoteObj = (Double) costLimitHash.get(metricCat);
                            double threshQuot = 0;
                            boolean isLimitDefined = false;
                            if (thresQuoteObj != null) {
                                threshQuot = thresQuoteObj.doubleValue();
                                isLimitDefined = true;
                            }

                            // Per key there are three values: the sum of all inner costs, a 0/1
                            // flag and the number of inner entries.
                            totalCost = 0;
                            double isCostNotexceeds = 0;
                            double costPerResource = 0;
                            Hashtable metricCost = (Hashtable) categoryDDHash.get(info);
                            Enumeration chile = metricCost.keys();
                            while (chile.hasMoreElements()) {
                                String metrcInfo = (String) chile.nextElement();
                                if (metrcInfo == null || metrcInfo.trim().length() == 0) {
                                    continue;
                                }
                                metrcInfo = metrcInfo.trim();
                                Double cost = (Double) metricCost.get(metrcInfo);
                                if (cost == null) {
                                    continue;
                                }
                                costPerResource = cost.doubleValue();
                                // An entry is flagged when its cost is at or above the limit. For
                                // example, with a limit of 100, costs of 100.0 and 150.0 are
                                // listed and 99.9 is not.
                                if (isLimitDefined && (costPerResource >= threshQuot)) {
                                    String msg = metrcInfo + "~!~" + costPerResource;
                                    ArrayList list = (ArrayList) exceededResourceHash.get(info);
                                    if (list == null) {
                                        list = new ArrayList();
                                    }
                                    list.add(msg);
                                    exceededResourceHash.put(info, list);
                                }
                                totalCost = totalCost + costPerResource;
                            }
                            int resCount = metricCost.size();
                            ArrayList list = (ArrayList) exceededResourceHash.get(info);
                            // The flag becomes 1 if the key has any listed entry. This includes
                            // entries added for the same key earlier in the run.
                            if (list != null && list.size() > 0) {
                                isCostNotexceeds = 1;//Yes
                            }
                            // The order matters to addNewMeasure: total cost, then the exceed
                            // flag, then the entry count.
                            ArrayList temp1 = new ArrayList();

                            temp1.add(new Double(totalCost));
                            temp1.add(new Double(isCostNotexceeds));
                            temp1.add(new Double(resCount));

                            if (isDebugOn) {
                                System.out.println("[" + entity + "] " + reportingName + " ,  info-->" + info);
                                System.out.println("[" + entity + "] " + reportingName + " ,  measureList-->" + temp1);
                            }
                            addNewMeasure(info, temp1);
                        }

                    }
                }
            }
        } catch (Exception e) {
            if (isDebugOn) {
                System.out.println("[" + entity + "] computeMeasures(-) Exception occured " + e);
            }
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", msg);
        }
    }

    /**
     * Turns the first query response and any following pages into flat "~!~" strings. It returns
     * an empty list as soon as isRequestFailed is set. Rows with fewer than six columns, or an
     * empty column 1 or column 2, are skipped. A parsing exception is logged and the rows gathered
     * so far are returned.
     */
    private ArrayList parseServiceNameData(String resultStr, String subId) {
        ArrayList parsedList = new ArrayList();
        try {
            String resourceId = "";
            String metricName = "";
            // Returns the raw JSON text of each page, starting with resultStr itself. A page
            // counts only if it has both "id" and "properties". Its table is read from
            // properties.rows.
            ArrayList collectedPages= collectPaginatedData1(resultStr, "ARM");
            if(isRequestFailed){
                System.out.println("[" + entity + "] Billing Service response has some exception for "+subId+". hence returns empty usageMetricList.. ");
                return new ArrayList();                
            }
            int collectedSize = collectedPages.size();
            for(int ii=0;ii<collectedSize;ii++){
                String aline = (String) collectedPages.get(ii);
                if(aline==null || aline.trim().length()==0) continue;
                aline = aline.trim();
                JsonObject rowObj = getParsedJsonObject(aline);
                if(rowObj==null || !rowObj.has("id") || !rowObj.has("properties")) continue;
                JsonArray jsonArr = (JsonArray)rowObj.get("properties").getAsJsonObject().get("rows");
                if(jsonArr==null || jsonArr.size()==0) continue;               
                int jsonArrLen = jsonArr.size();
                for (int i = 0; i < jsonArrLen; i++) {
                    JsonArray arr =(JsonArray)jsonArr.get(i);
                    if(arr==null || arr.size()<6) continue;
                    // Each column is turned into text and stripped of every double quote. Numbers
                    // keep their JSON text form, so "12.5" stays parseable later by
                    // getDoubleValueForBill.
                    String currency=replace(arr.get(0).toString(), "\"", "");
                    metricName= replace(arr.get(1).toString(), "\"", "");
                    resourceId = replace(arr.get(2).toString(), "\"", "");
                    String serviceFamily= replace(arr.get(3).toString(), "\"", "");
                    String ServiceName= replace(arr.get(4).toString(), "\"", "");
                    String tags= replace(arr.get(5).toString(), "\"", "");
                    String location = "";
                    String sku = "";
                    String unit = "";                    
                    if(metricName==null || metricName.trim().length()==0 || resourceId==null || resourceId.trim().length()==0) continue;
                    String resouceName = "";
                    // Only a "/" past position 0 gives a name. For "/subscriptions/x/.../vm1" the
                    // name is "vm1". An ID without such a slash still produces a row, with an
                    // empty first field.
                    int iindex = resourceId.lastIndexOf("/");
                    if(iindex>0){
                        resouceName = resourceId.substring(iindex+1);
                    }
                    // An empty column 3 is reported under the group "Others".
                    if(serviceFamily.trim().length()==0){
                        serviceFamily="Others";
                    }
                    parsedList.add(resouceName+"~!~"+ServiceName+"~!~"+metricName +"~!~"+serviceFamily);
                }
            }

        } catch (Exception e) {
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", msg);
        }
        if (isDebugOn) {
            System.out.println("[AzrBillingTest] " + reportingName + " ,  parsedList --->" + parsedList);
        }
        return parsedList;
    }

    /**
     * Reads only the first element of the "value" array. When that element has an "id", it returns
     * "name~!~start/end~!~start~!~end" from the billingPeriodStartDate and billingPeriodEndDate
     * properties. The result is an empty string if the JSON does not parse, the array is empty, or
     * an exception occurs.
     */
    private String getBillingPeriodData(String str) {
        String period = "";
        String startTime = "";
        String endTime = "";
        String responseStr = "";
        try {
            JsonObject jsonJ = getParsedJsonObject(str);
            if (jsonJ == null) {
                return responseStr;
            }
            JsonArray jsonArr = (JsonArray) jsonJ.get("value");
            if (jsonArr == null || jsonArr.size() == 0) {
                return responseStr;
            }
            int listLen = jsonArr.size();
            if (listLen < 1) {
                return responseStr;
            }

            JsonObject jsonObj = (JsonObject) jsonArr.get(0);
            if (jsonObj == null) {
                return responseStr;
            }
            if (jsonObj.has("id")) {
                period = replace(jsonObj.get("name").toString(), "\"", "");
                if (jsonObj.has("properties")) {
                    JsonObject properties = jsonObj.get("properties").getAsJsonObject();
                    startTime = replace(properties.get("billingPeriodStartDate").toString(), "\"", "");
                    endTime = replace(properties.get("billingPeriodEndDate").toString(), "\"", "");
                }
                // If "properties" is absent, both dates stay empty and the result looks like
                // "name~!~/~!~~!~".
                responseStr = period + "~!~" + startTime + "/" + endTime + "~!~" + startTime + "~!~" + endTime;

            }

        } catch (Exception e) {
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, msg);
        }
        return responseStr;
    }

    /**
     * Returns false when the text does not parse as JSON, or when it is an error with code
     * NotFound and the exact "could not be found" message. Matching ignores case. It returns true
     * for any other content, including when an exception occurs.
     */
    private boolean checkAgreementType(String str) {
        boolean isValid = true;
        try {
            JsonObject jsonJ = getParsedJsonObject(str);
            if (jsonJ == null) {
                return false;
            }
            String code = "";
            String message = "";
            if (jsonJ.has("code")) {
                code = replace(jsonJ.get("code").toString(), "\"", "");
            }
            if (jsonJ.has("message")) {
                message = replace(jsonJ.get("message").toString(), "\"", "");
            }
            if (code.equalsIgnoreCase("NotFound") && message.equalsIgnoreCase("The resource or one of its dependencies could not be found.")) {
                isValid = false;
            }
        } catch (Exception e) {
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, msg);
        }
        return isValid;
    }

    /**
     * Returns properties.billingProfileId with its quotes removed. The result is empty if the JSON
     * does not parse or has no "properties". If either expected property is missing, the call
     * throws and the exception is logged, so the result stays empty.
     */
    private String parseJsonOut1(String str) {
        String responseStr = "";
        try {
            JsonObject jsonJ = getParsedJsonObject(str);
            if (jsonJ == null) {
                return responseStr;
            }
            String billngProfileId = "";
            String billingAccountId = "";
            if (jsonJ.has("properties")) {
                JsonObject properties = jsonJ.get("properties").getAsJsonObject();
                billngProfileId = replace(properties.get("billingProfileId").toString(), "\"", "");
                billingAccountId = replace(properties.get("billingAccountId").toString(), "\"", "");
            }
            responseStr = billngProfileId;
        } catch (Exception e) {
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, msg);
        }
        return responseStr;
    }

    /**
     * Recursively fetches each page through executeCmdForNextLink. It appends each page's text
     * before following that page's nextLink, so pages end up in request order. The recursion goes
     * one level deeper per page. An empty response ends the chain.
     */
    private void collectNextLinkData(String nextLinkStr, ArrayList parsedJsonList) {
        try {
            boolean isNextLinkData = false;
            String serviceNameOutput = executeCmdForNextLink(nextLinkStr);
            if (serviceNameOutput == null || serviceNameOutput.trim().length() == 0) {
                return;
            }
            serviceNameOutput = serviceNameOutput.trim();
            JsonObject serviceNameObj = getParsedJsonObject(serviceNameOutput);
            String nextLink = "";
            if (serviceNameObj.has("nextLink")) {
                nextLink = replace(serviceNameObj.get("nextLink").toString(), "\"", "");
            }
            if (nextLink != null && nextLink.trim().length() > 0) {
                isNextLinkData = true;
                nextLink = nextLink.trim();
            }
            parsedJsonList.add(serviceNameOutput);
            if (isNextLinkData) {
                collectNextLinkData(nextLink, parsedJsonList);
            }
        } catch (Exception e) {
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity, msg);
        }
    }

    /**
     * Builds "subscriptionId~!~displayName" strings from the "value" array. Entries without a
     * subscriptionId are skipped. A missing displayName leaves an empty second field. Any
     * exception is logged, and the entries gathered so far are returned.
     */
    private ArrayList parseJsonOutSub(String resultStr) {
        ArrayList list = new ArrayList();
        try {
            JsonObject jobject = getParsedJsonObject(resultStr);
            JsonArray jsonArr = (JsonArray) jobject.get("value");
            if (jsonArr == null || jsonArr.size() == 0) {
                if (isDebugOn) {
                    System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
                }
                return list;
            }
            int len = jsonArr.size();
            for (int i = 0; i < len; i++) {
                JsonObject jsonObj = (JsonObject) jsonArr.get(i);
                if (jsonObj == null) {
                    continue;
                }
                String subscriptionId = "";
                String subscriptionName = "";
                if (jsonObj.has("subscriptionId")) {
                    subscriptionId = replace(jsonObj.get("subscriptionId").toString(), "\"", "");
                }
                if (subscriptionId == null || subscriptionId.trim().length() == 0) {
                    continue;
                }
                if (jsonObj.has("displayName")) {
                    subscriptionName = replace(jsonObj.get("displayName").toString(), "\"", "");
                }
                subscriptionId = subscriptionId.trim();
                subscriptionName = subscriptionName.trim();
                list.add(subscriptionId + "~!~" + subscriptionName);
            }
        } catch (Exception e) {
            if (isDebugOn) {
                System.out.println("[" + entity + "] parseJsonOut(-) Exception occured " + e);
            }
            String msg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, msg);
        }
        if (isDebugOn) {
            System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
        }
        return list;
    }

    /**
     * If the text does not parse, a second attempt swaps separators. For example, "12,50" becomes
     * "12.50" and parses as 12.5. Text without a comma has its dots turned into commas instead.
     * The result is 0 for null or empty text, or when both attempts fail.
     */
    public double getDoubleValueForBill(String str) {
        if (str == null || str.trim().length() == 0) {
            return 0;
        }
        double result = 0;
        try {
            result = Double.parseDouble(str);
        } catch (Exception e) {
            if (str.indexOf(",") >= 0) {
                str = str.replace(',', '.');
                try {
                    result = Double.parseDouble(str);
                } catch (Exception localException1) {
                    localException1.printStackTrace();
                }
            } else {
                str = str.replace('.', ',');
                try {
                    result = Double.parseDouble(str);
                } catch (Exception localException2) {
                    localException2.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * For places of 0 or less, the value is rounded half away from zero through an int cast. For
     * example, 2.5 gives 3 and -2.5 gives -3.
     */
    private double roundValue(double value, int places) {
        if (places <= 0) {
            String tempStr2 = "" + (int) (value + (value > 0 ? 0.5 : -0.5));
            return new Double(tempStr2).doubleValue();
        }
        String result = "";
        if (value < 0) {
            result += "-";
            value = -value;
        }
        // This adds half a unit in the last kept place, then splits off the whole part. For
        // 3.14159 with 2 places: 3.14659 gives whole 3 and remainder 0.14659, and (1.14659 × 100)
        // becomes 114. Dropping the leading "1" keeps the fraction's leading zeros, giving "3.14".
        value += 0.5 * Math.pow(10, -places);
        long whole;
        if (value > 1) {
            whole = (long) value;
            result += whole;
            value -= whole;
        } else {
            result += "0";
        }
        if (value > 0) {
            whole = (long) ((value + 1) * Math.pow(10, places));
            result += "." + ("" + whole).substring(1);
        }
        // When formatValue returns nothing, the built string is parsed directly.
        String numstr = EgDbInfo.formatValue(result);
        if (numstr == null || numstr.trim().length() == 0) {
            return new Double(result).doubleValue();
        }
        return new Double(numstr).doubleValue();
    }

    /**
     * Runs one collection pass with the command-line arguments as test parameters.
     */
    public static void main(String args[]) {
        AzrBillBySrvcTest test = new AzrBillBySrvcTest(args);
        test.computeMeasures(new Hashtable());
    }
    
    /**
     * Uses executeCmdForNextLink for "ARM" and executeNextLinkCmdForAAD for "Graph". Any other
     * type yields an empty response and stops. Each page is appended before recursing. An error
     * page still sets isRequestFailed and is kept, and paging continues if it carries a link.
     */
    private void collectNextLinkData(String nextLinkStr, ArrayList parsedJsonList,String apiType) {
        try {
            boolean isNextLinkData = false;
            String serviceNameOutput ="";
            if(apiType.equalsIgnoreCase("ARM")){
                serviceNameOutput = executeCmdForNextLink(nextLinkStr);
            }else if(apiType.equalsIgnoreCase("Graph")){
                serviceNameOutput = executeNextLinkCmdForAAD(nextLinkStr);
            }           
            if (serviceNameOutput == null || serviceNameOutput.trim().length() == 0) {
                return;
            }
            serviceNameOutput=serviceNameOutput.trim();
            if(checkRequestFailedData(serviceNameOutput)){
                isRequestFailed=true;
            }
            JsonObject serviceNameObj = getParsedJsonObject(serviceNameOutput);
            if(serviceNameObj==null){
                return;
            }
            String nextLink = "";
            // Link keys are checked in order: nextLink, then @odata.nextLink, then next. Only the
            // first one present is used.
            if (serviceNameObj.has("nextLink")) {
                nextLink = replace(serviceNameObj.get("nextLink").toString(), "\"", "");                
            }else if(serviceNameObj.has("@odata.nextLink")){
                nextLink = replace(serviceNameObj.get("@odata.nextLink").toString(), "\"", ""); 
            }else if(serviceNameObj.has("next")){
                nextLink = replace(serviceNameObj.get("next").toString(), "\"", "");
            }
            // A JSON null link turns into the text "null" after toString, so that text is treated
            // as the end of the chain.
            if (nextLink != null && nextLink.trim().length() > 0 && !nextLink.trim().equalsIgnoreCase("null")) {
                isNextLinkData = true;
                nextLink = nextLink.trim();
            }
            parsedJsonList.add(serviceNameOutput);           
            if (isNextLinkData) {
                collectNextLinkData(nextLink, parsedJsonList,apiType);
            }
        } catch (Exception e) {                      
            String msg = EgInstallInfo.getStackTraceAsString(e);           
            logToErrorFile("Error", entity, msg);
        }
    }
    /**
     * Returns true when the text does not parse, or when it has an "error" member that is not an
     * object or that has both "code" and "message". It returns false when there is no "error",
     * when the error lacks either field, or when an exception occurs.
     */
    private boolean  checkRequestFailedData(String str){
        boolean isRequestFailed =false;        
        try{        
            JsonObject rootJSON = getParsedJsonObject(str);
            if(rootJSON==null){
                return true;
            }
            if(!rootJSON.has("error")){
                return isRequestFailed;
            }
            JsonObject child = getParsedJsonObject(rootJSON.get("error").toString());
            if(child!=null){
                if(!child.has("code") || !child.has("message")){
                    return isRequestFailed;
                }else{
                    return true;
                }
            }else{
                return true;
            }
            
            
        }catch(Exception e){
            e.printStackTrace();
        }
        return isRequestFailed;
    }
    /**
     * Returns the raw page texts, starting with str, and follows the link chain through the
     * three-argument collectNextLinkData. Unparseable first text gives an empty list without
     * setting isRequestFailed. An error page is still added and flagged.
     */
    public  ArrayList collectPaginatedData1(String str,String apiType) {
       ArrayList serviceNameParsedList = new ArrayList();        
        try {           
            JsonObject serviceNameObj = getParsedJsonObject(str);
            if(serviceNameObj==null){
                return serviceNameParsedList;
            }
            // The first page is stored before the error check, so callers always receive it and
            // must consult isRequestFailed themselves.
            serviceNameParsedList.add(str);  
            if(checkRequestFailedData(str)){
                isRequestFailed=true;
            }
            if(!serviceNameObj.has("nextLink") && !serviceNameObj.has("@odata.nextLink") && !serviceNameObj.has("next")){
                return serviceNameParsedList;
            }              
            String nextLink = "";
            if (serviceNameObj.has("nextLink")) {
                nextLink = replace(serviceNameObj.get("nextLink").toString(), "\"", "");                
            }else if(serviceNameObj.has("@odata.nextLink")){
                nextLink = replace(serviceNameObj.get("@odata.nextLink").toString(), "\"", ""); 
            }else if(serviceNameObj.has("next")){
                nextLink = replace(serviceNameObj.get("next").toString(), "\"", "");
            }
            if (nextLink == null || nextLink.trim().length() == 0 || nextLink.trim().equalsIgnoreCase("null")) {
                return serviceNameParsedList;
            }
            collectNextLinkData(nextLink, serviceNameParsedList,apiType);
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return serviceNameParsedList;
    }
}
