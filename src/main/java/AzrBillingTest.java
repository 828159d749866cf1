/*
 * Collects cost figures for each billing subscription of this test from the Cost Management query
 * API and turns them into measures and per-subscription detail lists. computeMeasures builds one
 * JSON query body per grouping (resource group, resource, location, service, meter and tag), sends
 * each to the subscription's query path, and passes each raw response to a parse method. Each
 * parse method first gathers every page through collectPaginatedData1 and collectNextLinkData,
 * then turns the rows into strings joined with "~!~". Those strings are stored in instance hash
 * tables keyed by subscription id and counted into a measure list. The shared isRequestFailed flag
 * is cleared at the start of computeMeasures and set by the paging code when a page carries an
 * error; every parser checks it, and so does computeMeasures, which stops when it is set.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Relies on inherited members such as entity, reportingName, isDebugOn, measureCount,
 * subscriptionIDTable, location_format_hash and resourceLocationHash, and on inherited helpers for
 * HTTP calls, JSON parsing, tokenizing and logging.
 */
public class AzrBillingTest extends AzureARMTestBase
{
    /**
     * Meter entries from parseMeterData, one list per subscription id; a subscription gets a key
     * only when its list is non-empty.
     */
    public Hashtable billingCostHash = new Hashtable();

    /**
     * Resource-group entries of the form "group~!~cost" from parseResGrpData, keyed by
     * subscription id.
     */
    public Hashtable resGrpCostHash = new Hashtable();

    /**
     * Eight-field resource entries from parseRsrcNameData, keyed by subscription id.
     */
    public Hashtable resourceCostHash = new Hashtable();

    /**
     * Service entries of the form "service~!~cost", keyed by subscription id; the same lists feed
     * the total cost measure.
     */
    public Hashtable categoryHash = new Hashtable();

    /**
     * Tag entries of the form "key:value~!~cost" or "Untagged~!~cost", keyed by subscription id.
     */
    public Hashtable tagNameHash = new Hashtable();

    /**
     * Location entries of the form "location~!~cost", keyed by subscription id.
     */
    public Hashtable instLocationHash = new Hashtable();

    public Hashtable currentMonthHash = new Hashtable();

    public Hashtable billingProfileHash = new Hashtable();

    private int noOfMonthForBilling = 1;

    public String subscription_ID = "";

    /**
     * Set by collectPaginatedData1 or collectNextLinkData when a page carries an error, and
     * cleared only at the start of computeMeasures. Because it stays set, once one response fails,
     * every later parse call in the same pass returns an empty list, and computeMeasures returns
     * right after the parse step.
     */
    public boolean isRequestFailed = false;

    /**
     * This table and the one below are static, so every instance in the JVM shares them and
     * neither computeMeasures nor freeTest resets them.
     */
    public static Hashtable agreementTypeHash = new Hashtable();

    public static Hashtable billingProfileIdHash = new Hashtable();

    /**
     * Limits the sponsorship notice to one log entry per instance; nothing sets it back to true,
     * so later passes skip that log.
     */
    boolean isFirst = true;

    /**
     * Passes the arguments to the base class, then registers the inherited measureCount as this
     * test's measure count and marks the test as a new dynamic-info test.
     */
    public AzrBillingTest(String args[])
    {
        super(args);
        setMeasureCount(measureCount);
        this.isNewDynamicInfoTest = true;

    }

    /**
     * Replaces each per-run detail table with an empty one; currentMonthHash and the two static
     * tables keep their contents.
     */
    @Override
    public void freeTest()
    {
        billingCostHash = new Hashtable();

        resGrpCostHash = new Hashtable();

        resourceCostHash = new Hashtable();

        categoryHash = new Hashtable();

        tagNameHash = new Hashtable();

        instLocationHash = new Hashtable();

        billingProfileHash = new Hashtable();
    }

    /**
     * Runs one collection pass over every billing subscription and reports through addNewMeasure;
     * measureHash itself is never read. For each subscription it sends six queries, parses them,
     * stores the non-empty lists and adds one measure list. An exception anywhere is logged and
     * ends the whole pass, so subscriptions later in the list get no measures in that pass.
     */
    public void computeMeasures(Hashtable measureHash)
    {

        // Fresh tables on each pass mean a subscription that is skipped this time leaves no stale
        // lists from the previous pass.
        billingCostHash = new Hashtable();
        resGrpCostHash = new Hashtable();

        resourceCostHash = new Hashtable();

        categoryHash = new Hashtable();

        tagNameHash = new Hashtable();

        instLocationHash = new Hashtable();

        billingProfileHash = new Hashtable();

        // Cleared here because the paging code only ever sets the flag; without this reset, one
        // failed pass would block every later one.
        isRequestFailed = false;

        try
        {
            double resGrpCost = 0;
            double resourceCost = 0;
            double categoryCost = 0;
            double billingProfileCost = 0;
            double tagCost = 0;
            double totalCost = 0;
            double TenantCost = 0;
            
            // Authentication and common data collection run before the subscription list is read,
            // and any exception they throw is caught at the end and ends the pass.
            getAuthendication();
            
            collectCommonData();
            
            // Subscription entries for this test are kept under the key reportingName +
            // ":Billing"; a missing or empty list ends the pass with no measures.
            ArrayList subScriptList = (ArrayList) subscriptionIDTable.get(reportingName + ":Billing");

            if (subScriptList == null || subScriptList.size() == 0)
            {
                System.out.println("[" + entity + "] subScripList is null or empty. Hence so return...");
                return;
            }

            ArrayList measureList = null;

            String subscriptionId = null;
            String aline = null;
            String billUsageCmd = null;

            int len = subScriptList.size();

            for (int i = 0; i < len; i++)
            {
                aline = (String) subScriptList.get(i);
                if (aline == null || aline.trim().length() == 0)
                    continue;

                aline = aline.trim();
                if (isDebugOn)
                    System.out.println("[" + entity + "] aline--> " + aline);

                // Each entry holds at least a subscription id and an environment tag separated by
                // "~!~", e.g. "sub1~!~env"; entries with fewer tokens are skipped.
                ArrayList aList = myTokenizer(aline, "~!~");
                if (aList == null || aList.size() < 2)
                    continue;

                subscriptionId = (String) aList.get(0);
                String azureEnv = (String) aList.get(1);
                if (isDebugOn)
                    System.out.println("[" + entity + "] " + reportingName + " ,  subscriptionId -->" + subscriptionId);

                if (subscriptionId == null || subscriptionId.trim().length() == 0)
                {
                    System.out.println("[" + entity + "]  " + reportingName + " , subscriptionId -->" + subscriptionId);
                    continue;
                }

                subscriptionId = subscriptionId.trim();

                // Subscriptions whose environment tag matches this value, in any case, get no
                // queries and no measures. The info message is logged only for the first such
                // subscription this instance meets.
                if (azureEnv != null && azureEnv.trim().equalsIgnoreCase("Sponsored_2016-01-01"))
                {
                    String mess = " Billing is not supported for Azure Sponsership Subscription of Subscription =>" + subscriptionId +  ", reportingName -->" + reportingName;
                    if (isFirst)
                    {
                        logToErrorFile("INFO", " [" + entity + "] ", mess);
                        isFirst = false;
                    }
                    continue;
                }
                
                // on the first day of a month the previous billing month is reported
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                String timePeriod = "MonthToDate";
                if(day == 1)
                {
                	timePeriod = "TheLastBillingMonth";
                }
            	
            	// Each body asks for actual cost, summed both as Cost and as CostUSD, over the
            	// chosen timeframe with no time granularity; this one groups by resource group
            	// name. The parsers expect the two aggregates in columns 0 and 1 and the grouping
            	// values after them.
            	StringEntity resGrpbillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ResourceGroupName\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	// Groups by resource id, resource group, location, resource type and tag key, so
            	// each row has the seven columns parseRsrcNameData requires.
            	StringEntity resourceIdbillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ResourceId\"},{\"type\":\"Dimension\",\"name\":\"ResourceGroupName\"},{\"type\":\"Dimension\",\"name\":\"ResourceLocation\"},{\"type\":\"Dimension\",\"name\":\"ResourceType\"},{\"type\":\"TagKey\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	// Groups by location only; parseLocationData reads the third column as the
            	// location.
            	StringEntity locationbillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ResourceLocation\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	StringEntity profileNameBillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"Monthly\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"BillingProfileName\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	// Groups by tag key and tag value, which gives the four columns read by
            	// parseTagCostData.
            	StringEntity tagNameBillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"TagKey\"},{\"type\":\"TagValue\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	// Groups by service name; the resulting service entries fill categoryHash and also
            	// drive the total cost measure.
            	StringEntity serviceNameBillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCost\":{\"name\":\"Cost\",\"function\":\"Sum\"},\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"ServiceName\"}]},\"timeframe\":\"" + timePeriod + "\"}");
            	
            	// Sums CostUSD and usage quantity instead of Cost, and groups by meter, meter
            	// subcategory, meter category and unit, which gives the six columns per row that
            	// parseMeterData requires.
            	StringEntity meterBillUsageCmd = new StringEntity("{\"type\":\"ActualCost\",\"dataSet\":{\"granularity\":\"None\",\"aggregation\":{\"totalCostUSD\":{\"name\":\"CostUSD\",\"function\":\"Sum\"},\"totalQuantity\":{\"name\":\"UsageQuantity\",\"function\":\"Sum\"}},\"grouping\":[{\"type\":\"Dimension\",\"name\":\"Meter\"},{\"type\":\"Dimension\",\"name\":\"MeterSubCategory\"},{\"type\":\"Dimension\",\"name\":\"MeterCategory\"},{\"type\":\"Dimension\",\"name\":\"UnitOfMeasure\"}]},\"timeframe\":\"" + timePeriod + "\"}");

                String resGrpCost_out = null;
                String resourceCost_out = null;
                String locationCost_out = null;
                String serviceCost_out = null;
                String meterCost_out = null;
                String tagCost_out = null;
                ArrayList resGrpMetricList = null;
                ArrayList resrcNameMetricList = null;
                ArrayList locationMetricList = null;
                ArrayList serviceMetricList = null;
                ArrayList meterMetricList = null;
                ArrayList tagCostMetricList = null;
                double totalCategoryCost = 0.0;
                	 
                // All six bodies go to this one subscription-scoped query path; only the body
                // changes from call to call.
                billUsageCmd = "/subscriptions/" + subscriptionId + "/providers/Microsoft.CostManagement/query?api-version=2021-10-01";

                if (billUsageCmd == null || billUsageCmd.trim().length() == 0)
                {
                    System.out.println("[" + entity + "] " + reportingName + " , billUsageCmd-->" + billUsageCmd);
                    continue;
                }
                
                // The six calls run one after another, and every response is held as raw text
                // until all six have returned. A failed call is not detected here; it shows up
                // later, when the parsers page through the responses and set isRequestFailed.
                resGrpCost_out = executeHttpCmdForBilling(billUsageCmd, resGrpbillUsageCmd);
                resourceCost_out = executeHttpCmdForBilling(billUsageCmd, resourceIdbillUsageCmd);
                locationCost_out = executeHttpCmdForBilling(billUsageCmd, locationbillUsageCmd);
                serviceCost_out = executeHttpCmdForBilling(billUsageCmd, serviceNameBillUsageCmd);
                meterCost_out = executeHttpCmdForBilling(billUsageCmd, meterBillUsageCmd);
                tagCost_out = executeHttpCmdForBilling(billUsageCmd, tagNameBillUsageCmd);

                if (isDebugOn)
                {
                    System.out.println("[" + entity + "] " + reportingName + " , out resGrpOutput-->" + resGrpCost_out);
                    System.out.println("[" + entity + "] " + reportingName + " , out resourceNameOutput-->" + resourceCost_out);
                    System.out.println("[" + entity + "] " + reportingName + " , out locationOutput-->" + locationCost_out);
                    System.out.println("[" + entity + "] " + reportingName + " , out serviceNameOutput-->" + serviceCost_out);
                    System.out.println("[" + entity + "] " + reportingName + " , out meterOutput-->" + meterCost_out);
                    System.out.println("[" + entity + "] " + reportingName + " , out tagCostOutput-->" + tagCost_out);
                }

                // Parse order matters because of the shared flag: once any parser meets an error
                // page, every later parser returns an empty list without reading its response.
                resGrpMetricList = parseResGrpData(resGrpCost_out,subscriptionId);
                resrcNameMetricList = parseRsrcNameData(resourceCost_out, subscriptionId);
                locationMetricList = parseLocationData(locationCost_out, subscriptionId);
                serviceMetricList = parseServiceNameData(serviceCost_out, subscriptionId);
                meterMetricList = parseMeterData(meterCost_out, subscriptionId);
                tagCostMetricList = parseTagCostData(tagCost_out, subscriptionId);

                // Returning here drops this subscription's results and those of every subscription
                // after it in the list; measures already added for earlier subscriptions stay in
                // place.
                if(isRequestFailed == true)
                {
                	System.out.println("[" + entity + "] Some billing response returns with error. Hence so return..");
                	return;                	
                }
                
                if (isDebugOn)
                {
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  resGrpMetricList-->" + resGrpMetricList);
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  resrcNameMetricList-->" + resrcNameMetricList);
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  locationMetricList-->" + locationMetricList);
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  serviceMetricList-->" + serviceMetricList);
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  meterMetricList-->" + meterMetricList);
                    System.out.println("[AzrBillingTest] " + reportingName + " ,  tagCostMetricList-->" + tagCostMetricList);
                }

                double catCost = 0;
                double resGrpCount = 0;
                double resrcNameCount = 0;
                double categoryCount = 0;
                double tagCount = 0;
                double profileCount = 0;
                double locationCount = 0;

                String aSubcatLine = null;

                // Each list is stored only when it has entries, and its size becomes the matching
                // count measure; a null or empty list leaves the count at 0 and adds no key to the
                // table.
                if (resGrpMetricList != null && resGrpMetricList.size() > 0)
                {
                    resGrpCount = resGrpMetricList.size();
                    resGrpCostHash.put(subscriptionId, resGrpMetricList);
                }

                if (resrcNameMetricList != null && resrcNameMetricList.size() > 0)
                {
                    resrcNameCount = resrcNameMetricList.size();
                    resourceCostHash.put(subscriptionId, resrcNameMetricList);
                }

                if (locationMetricList != null && locationMetricList.size() > 0)
                {
                    locationCount = locationMetricList.size();
                    instLocationHash.put(subscriptionId, locationMetricList);
                }

                if (tagCostMetricList != null && tagCostMetricList.size() > 0)
                {
                    tagCount = tagCostMetricList.size();
                    tagNameHash.put(subscriptionId, tagCostMetricList);
                }

                // Besides being stored, each entry's cost (its second token) is parsed, rounded to
                // two places and added to the total. For entries "A~!~1.234" and "B~!~2.006" the
                // rounded costs are 1.23 and 2.01, so the total is about 3.24; the sum itself is
                // not rounded again.
                if (serviceMetricList != null && serviceMetricList.size() > 0)
                {
                    categoryCount = serviceMetricList.size();
                    categoryHash.put(subscriptionId, serviceMetricList);

                    int len1 = serviceMetricList.size();
                    for (int k = 0; k < len1; k++)
                    {
                        aSubcatLine = (String) serviceMetricList.get(k);
                        if (aSubcatLine == null || aSubcatLine.trim().length() == 0)
                        {
                            continue;
                        }

                        ArrayList sList = myTokenizer(aSubcatLine, "~!~");
                        if (sList == null || sList.size() < 2)
                        {
                            continue;
                        }

                        // getDoubleValueForBill returns 0.0 for blank or unparseable text, so a
                        // bad cost adds nothing to the total instead of ending the pass.
                        catCost = getDoubleValueForBill(sList.get(1).toString());

                        totalCategoryCost = totalCategoryCost + roundValue(catCost, 2);
                    }
                }

                // Meter entries are only stored; they add no count to the measure list.
                if (meterMetricList != null && meterMetricList.size() > 0)
                {
                    billingCostHash.put(subscriptionId, meterMetricList);
                }

                // An empty location result is reported as -5 instead of 0, unlike the other
                // counts.
                if (locationCount <= 0)
                    locationCount = -5;

                // Measure order: total service cost, then the counts of resource groups,
                // resources, services, tags and locations. The fixed extra values are appended
                // only when measureCount calls for a seventh measure (1.0) and an eighth (-5.0).
                measureList = new ArrayList();

                measureList.add(new Double(totalCategoryCost));
                measureList.add(new Double(resGrpCount));
                measureList.add(new Double(resrcNameCount));
                measureList.add(new Double(categoryCount));
                measureList.add(new Double(tagCount));
                measureList.add(new Double(locationCount));

                if (measureCount > 6)
                {
                    measureList.add(new Double(1.0));
                }

                if (measureCount > 7)
                {
                    measureList.add(new Double(-5.0));
                }

                if (isDebugOn)
                {
                    System.out.println("[" + entity + "]  " + reportingName + " , subscriptionId-->" + subscriptionId);
                    System.out.println("[" + entity + "] " + reportingName + " ,  measureList-->" + measureList);
                }

                // When withoutSubscriptionID is set, the measures are added without the
                // subscription id as their key.
                if (withoutSubscriptionID)
                {
                    addNewMeasure(measureList);
                }
                else
                {
                    addNewMeasure(subscriptionId, measureList);
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("[" + entity + "] computeMeasures(-) Exception occured " + e);
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
    }

    /**
     * Gathers every page of a resource-group response and turns each row into "group~!~cost". Rows
     * need at least four columns: column 1 is the cost and column 2 the group, so a row
     * ["12.5","10.0","web","USD"] gives "web~!~10.0". Rows with a blank cost are skipped, and a
     * blank group becomes "Others". A parse error is logged, and the entries gathered before it
     * are still returned.
     */
    private ArrayList parseResGrpData(String out,String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	// The flag may have been set by this response or by an earlier one in the same pass;
        	// either way the caller gets an empty list.
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"] Billing Resource Group response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        		
        		// A page that does not parse, or that lacks an id or a properties member, adds
        		// nothing.
        		JsonObject rootObject = getParsedJsonObject(out);
            if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
            {
                continue;
            }

            JsonObject propObj = rootObject.get("properties").getAsJsonObject();

            // The cast assumes rows is an array; any other JSON type throws and ends the parse in
            // the catch block.
            JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
            if (usageJsonArr == null || usageJsonArr.size() == 0)
            {
                continue;
            }

            String costValue = null;
            String resGrp = null;
            JsonArray aJsonArr = null;

            int usageJsonArrSize = usageJsonArr.size();
            for (int k = 0; k < usageJsonArrSize; k++)
            {
                aJsonArr = (JsonArray) usageJsonArr.get(k);

                if (aJsonArr == null || aJsonArr.size() < 4)
                {
                    continue;
                }

                // replace strips every double quote from the element's JSON text, so string cells
                // lose their quotes while numbers keep their plain form.
                String cost = replace(aJsonArr.get(0).toString(), "\"", "");
                costValue = replace(aJsonArr.get(1).toString(), "\"", "");
                resGrp = replace(aJsonArr.get(2).toString(), "\"", "");
                String currency = replace(aJsonArr.get(3).toString(), "\"", "");

                if (costValue == null || costValue.trim().length() == 0 || resGrp == null)
                {
                    continue;
                }

                if (resGrp.trim().length() == 0)
                {
                    resGrp = "Others";
                }

                parsedList.add(resGrp + "~!~" + costValue);
            }
        	}
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Builds one eight-field entry per resource row: name, type, location, location display name,
     * location acronym, group, tag text and cost, joined with "~!~". Rows need seven columns plus
     * a non-blank cost and resource id. The display name and acronym come from
     * location_format_hash, reached either through the row's own location or through the location
     * that resourceLocationHash holds for the resource; when neither lookup succeeds, both fields
     * stay empty.
     */
    private ArrayList parseRsrcNameData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"] Billing Resource response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        		
        		JsonObject rootObject = getParsedJsonObject(out);
            if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
            {
                continue;
            }

            JsonObject propObj = rootObject.get("properties").getAsJsonObject();

            JsonArray billsJsonArr = (JsonArray) propObj.get("rows");
            if (billsJsonArr == null || billsJsonArr.size() == 0)
            {
                continue;
            }

            String costValue = null;
            String resourceId = null;
            JsonArray aJsonArr = null;

            int billsJsonArrSize = billsJsonArr.size();

            for (int k = 0; k < billsJsonArrSize; k++)
            {
                aJsonArr = (JsonArray) billsJsonArr.get(k);
                if (aJsonArr == null || aJsonArr.size() < 7)
                {
                    continue;
                }

                String cost = replace(aJsonArr.get(0).toString(), "\"", "");
                costValue = replace(aJsonArr.get(1).toString(), "\"", "");
                resourceId = replace(aJsonArr.get(2).toString(), "\"", "");

                String resGrpName = replace(aJsonArr.get(3).toString(), "\"", "");
                String location = replace(aJsonArr.get(4).toString(), "\"", "");
                String resourceType = replace(aJsonArr.get(5).toString(), "\"", "");
                String tagDet  = replace(aJsonArr.get(6).toString(), "\"", "");
                
                String location_display = "";
                String location_acronym = "";
                String location_formatup = "";
                
                if (costValue == null || costValue.trim().length() == 0 || resourceId == null || resourceId.trim().length() == 0)
                {
                    continue;
                }
                 

                // Keeps only the text after the first slash, so "provider/disks" becomes "disks";
                // a type with no slash is kept whole.
                if(resourceType != null && resourceType.indexOf("/") > -1)
                {
                	resourceType = resourceType.substring(resourceType.indexOf("/")+1);
                }
                
                // The resource name is the last path segment of the id, so ".../disks/d1" gives
                // "d1"; an id with no slash, or whose only slash is at position 0, gives an empty
                // name.
                String resName = "";
                int pos = resourceId.lastIndexOf("/");
                if(pos > 0)
                {
                	resName = resourceId.substring(pos+1);
                }
                
                // The first choice is the row's own location, looked up as
                // subscriptionId:location. The stored value needs at least three tokens, with the
                // display name second and the acronym third; fewer tokens leave both fields empty.
                if(location != null && location.trim().length() > 0 && location_format_hash.containsKey(subscriptionId+":"+location))
                {
                	location_formatup = (String)location_format_hash.get(subscriptionId+":"+location);
                	
                	if(location_formatup != null && location_formatup.trim().length() > 0)
                	{
                		ArrayList loc_List = myTokenizer(location_formatup.trim(),"~!~");
                		
                		if(loc_List != null && loc_List.size() >= 3)
                		{
                			String locationName = ((String)loc_List.get(0)).trim();
                			location_display = ((String)loc_List.get(1)).trim();
                			location_acronym =  ((String)loc_List.get(2)).trim();
                		}
                	}
                	
                }
                else if(resName != null && resName.trim().length() > 0 && resourceLocationHash.containsKey(subscriptionId+":"+reportingName+":"+resName))
                {
                	// This fallback applies when the row's location is blank or unknown. The
                	// resource's location is looked up as subscriptionId:reportingName:resName and
                	// then mapped through location_format_hash in the same way. The raw location
                	// field in the entry still comes from the row.
                	String loc1 = (String)resourceLocationHash.get(subscriptionId+":"+reportingName+":"+resName);
                	if(loc1 != null && loc1.trim().length() > 0)
                	{
                		loc1 = loc1.trim();
                		location_formatup = (String)location_format_hash.get(subscriptionId+":"+loc1);
                    	
                    	if(location_formatup != null && location_formatup.trim().length() > 0)
                    	{
                    		ArrayList loc_List = myTokenizer(location_formatup.trim(),"~!~");
                    		
                    		if(loc_List != null && loc_List.size() >= 3)
                    		{
                    			String locationName = ((String)loc_List.get(0)).trim();
                    			location_display = ((String)loc_List.get(1)).trim();
                    			location_acronym =  ((String)loc_List.get(2)).trim();
                    		}
                    	}
                	}
                }
                
                // A blank group name is reported as "Others", the same as in parseResGrpData.
                if(resGrpName.trim().length() == 0)
                {
                	resGrpName = "Others";
                }
                

                // Keep this order in step with any code that splits these entries, since a field's
                // position is its only label.
                String resTagDet = resName+"~!~"+resourceType+"~!~"+location+"~!~"+location_display+"~!~"+location_acronym+"~!~"+resGrpName+"~!~"+tagDet+"~!~"+costValue;
                parsedList.add(resTagDet);

            }
        	}
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] " + reportingName + " ,  parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Turns each row of every page into "location~!~cost". Rows need three columns and a non-blank
     * cost. The location "unassigned", in any case, is renamed "No Resource Location". An empty
     * location is kept as an empty name, unlike the "Others" fallback used in the other parsers.
     */
    private ArrayList parseLocationData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"]  "+reportingName+" , Billing location response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        	
        JsonObject rootObject = getParsedJsonObject(out);
        if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
        {
            continue;
        }

        JsonObject propObj = rootObject.get("properties").getAsJsonObject();

        JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
        if (usageJsonArr == null || usageJsonArr.size() == 0)
        {
            continue;
        }

        String costValue = null;
        String location = null;
        JsonArray aJsonArr = null;

        int usageJsonArrSize = usageJsonArr.size();

        for (int k = 0; k < usageJsonArrSize; k++)
        {
            aJsonArr = (JsonArray) usageJsonArr.get(k);

            if (aJsonArr == null || aJsonArr.size() < 3)
            {
                continue;
            }

            String cost = replace(aJsonArr.get(0).toString(), "\"", "");
            costValue = replace(aJsonArr.get(1).toString(), "\"", "");
            location = replace(aJsonArr.get(2).toString(), "\"", "");

            if (costValue == null || costValue.trim().length() == 0 || location == null)
            {
                continue;
            }

            if (location.equalsIgnoreCase("unassigned"))
            {
                location = "No Resource Location";
            }

            parsedList.add(location + "~!~" + costValue);
        	}
        }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Turns each row into "service~!~cost", reading the cost from column 1 and the service name
     * from column 2 of rows with at least three columns. Blank costs are skipped and blank names
     * become "Others". computeMeasures later reads the cost back from the second token to build
     * its total.
     */
    private ArrayList parseServiceNameData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"] Billing Service response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        	
        JsonObject rootObject = getParsedJsonObject(out);
        if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
        {
            continue;
        }

        JsonObject propObj = rootObject.get("properties").getAsJsonObject();

        JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
        if (usageJsonArr == null || usageJsonArr.size() == 0)
        {
            continue;
        }

        String costValue = null;
        String service = null;
        JsonArray aJsonArr = null;
        int usageJsonArrSize = usageJsonArr.size();

        for (int k = 0; k < usageJsonArrSize; k++)
        {
            aJsonArr = (JsonArray) usageJsonArr.get(k);

            if (aJsonArr == null || aJsonArr.size() < 3)
            {
                continue;
            }

            String cost = replace(aJsonArr.get(0).toString(), "\"", "");
            costValue = replace(aJsonArr.get(1).toString(), "\"", "");
            service = replace(aJsonArr.get(2).toString(), "\"", "");

            if (costValue == null || costValue.trim().length() == 0 || service == null)
            {
                continue;
            }

            if (service.trim().length() == 0)
            {
                service = "Others";
            }

            parsedList.add(service + "~!~" + costValue);
        	}
        }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] " + reportingName + " ,  parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Turns each row into a tag label plus its cost. Rows need four columns: the cost in column 1,
     * the tag key in column 2 and the tag value in column 3. A non-blank key gives "key:value", so
     * "env" and "prod" make "env:prod~!~cost". A blank key is labelled "Untagged", whatever the
     * value column holds.
     */
    private ArrayList parseTagCostData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"] "+reportingName+" ,  Billing Tag response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        	
        JsonObject rootObject = getParsedJsonObject(out);
        if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
        {
            continue;
        }

        JsonObject propObj = rootObject.get("properties").getAsJsonObject();

        JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
        if (usageJsonArr == null || usageJsonArr.size() == 0)
        {
            continue;
        }

        String costValue = null;
        String tagName = null;
        String tagValue = null;

        JsonArray aJsonArr = null;
        int usageJsonArrSize = usageJsonArr.size();

        for (int k = 0; k < usageJsonArrSize; k++)
        {
            aJsonArr = (JsonArray) usageJsonArr.get(k);

            if (aJsonArr == null || aJsonArr.size() < 4)
            {
                continue;
            }

            String cost = replace(aJsonArr.get(0).toString(), "\"", "");
            costValue = replace(aJsonArr.get(1).toString(), "\"", "");
            tagName = replace(aJsonArr.get(2).toString(), "\"", "");
            tagValue = replace(aJsonArr.get(3).toString(), "\"", "");

            if (costValue == null || costValue.trim().length() == 0 || tagName == null)
            {
                continue;
            }

            String tag = "Untagged";

            if (tagName.trim().length() > 0)
            {
                tag = tagName + ":" + tagValue;
            }

            parsedList.add(tag + "~!~" + costValue);
        	}
        }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest]  " + reportingName + " , parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Meter rows carry quantity, cost, meter, subcategory, category and unit in that order. The
     * cost (column 1) fills both currency fields, and -5 holds a fixed slot in each entry.
     */
    private ArrayList parseMeterData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	
        	 // The meter list only fills billingCostHash, so a failure here changes no measure
        	 // value, although the flag still stops the pass.
        	 ArrayList dataList = collectPaginatedData1(out,"ARM");
         	
         	if(isRequestFailed == true)
             {
             	System.out.println("["+entity+"] "+reportingName+" ,  Billing Meter response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
             	return new ArrayList();	
             }
         	
         	int len = dataList.size();
         	
         	for(int i=0;i<len;i++)
         	{
         		out = (String)dataList.get(i);
         		
         		if(out == null || out.trim().length() ==0)
         		{
         			continue;
         		}
         		
         		out = out.trim();
         			
            JsonObject rootObject = getParsedJsonObject(out);
            
            if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
            {
                continue;
            }

            JsonObject propObj = rootObject.get("properties").getAsJsonObject();

            JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
            if (usageJsonArr == null || usageJsonArr.size() == 0)
            {
                continue;
            }

            String costValue = null;
            String meterName = null;
            String subCategory = null;
            String category = null;
            String uom = null;
            String quantity = null;
            String currency = null;
            JsonArray aJsonArr = null;
            int usageJsonArrSize = usageJsonArr.size();

            for (int k = 0; k < usageJsonArrSize; k++)
            {
                aJsonArr = (JsonArray) usageJsonArr.get(k);

                if (aJsonArr == null || aJsonArr.size() < 6)
                {
                    continue;
                }

                quantity = replace(aJsonArr.get(0).toString(), "\"", "");
                currency = replace(aJsonArr.get(1).toString(), "\"", "");
                meterName = replace(aJsonArr.get(2).toString(), "\"", "");
                subCategory = replace(aJsonArr.get(3).toString(), "\"", "");
                category = replace(aJsonArr.get(4).toString(), "\"", "");
                uom = replace(aJsonArr.get(5).toString(), "\"", "");

                // A row with a blank quantity is dropped even when it has a cost.
                if (quantity == null || quantity.trim().length() == 0 || category == null)
                {
                    continue;
                }

                // The label puts the subcategory, or failing that the meter name, in front of the
                // category: subcategory "S" with category "C" gives "S-C"; an empty subcategory
                // with meter "M" gives "M-C"; with both empty the label is just "C".
                String catgDet = category;

                if (subCategory != null && subCategory.trim().length() > 0)
                {
                    catgDet = subCategory + "-" + category;
                }
                else if (meterName != null && meterName.trim().length() > 0)
                {
                    catgDet = meterName + "-" + category;
                }

                parsedList.add(catgDet + "~!~-5~!~" + uom + "~!~" + currency + "~!~" + currency + "~!~" + quantity);
            }
         	}
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] " + reportingName + " ,  parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Turns each row into "profile~!~cost". Rows need four columns; the cost comes from column 1
     * and the profile name from column 3, and column 2 is not read. Blank costs are skipped and
     * blank names become "Others".
     */
    private ArrayList parseProfileCostData(String out, String subscriptionId)
    {
        ArrayList parsedList = new ArrayList();

        try
        {
        	
        	ArrayList dataList = collectPaginatedData1(out,"ARM");
        	
        	if(isRequestFailed == true)
            {
            	System.out.println("["+entity+"] "+reportingName+" , Billing response has some exception for "+subscriptionId+". hence returns empty usageMetricList.. ");
            	return new ArrayList();	
            }
        	
        	int len = dataList.size();
        	
        	for(int i=0;i<len;i++)
        	{
        		out = (String)dataList.get(i);
        		
        		if(out == null || out.trim().length() ==0)
        		{
        			continue;
        		}
        		
        		out = out.trim();
        	
        JsonObject rootObject = getParsedJsonObject(out);
        if (rootObject == null || !rootObject.has("id") || !rootObject.has("properties"))
        {
            continue;
        }

        JsonObject propObj = rootObject.get("properties").getAsJsonObject();

        JsonArray usageJsonArr = (JsonArray) propObj.get("rows");
        if (usageJsonArr == null || usageJsonArr.size() == 0)
        {
            continue;
        }

        String costValue = null;
        String profile = null;
        JsonArray aJsonArr = null;
        int usageJsonArrSize = usageJsonArr.size();

        for (int k = 0; k < usageJsonArrSize; k++)
        {
            aJsonArr = (JsonArray) usageJsonArr.get(k);

            if (aJsonArr == null || aJsonArr.size() < 4)
            {
                continue;
            }

            String cost = replace(aJsonArr.get(0).toString(), "\"", "");
            costValue = replace(aJsonArr.get(1).toString(), "\"", "");
            profile = replace(aJsonArr.get(3).toString(), "\"", "");

            if (costValue == null || costValue.trim().length() == 0 || profile == null)
            {
                continue;
            }

            if (profile.trim().length() == 0)
            {
                profile = "Others";
            }

            parsedList.add(profile + "~!~" + costValue);
        	}
        }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", stackCause);
        }
        if (isDebugOn)
            System.out.println("[AzrBillingTest] " + reportingName + " ,  parsedList --->" + parsedList);

        return parsedList;
    }

    /**
     * Reads only the first element of the value array. When that element has an id, the result is
     * "name~!~start/end~!~start~!~end", built from properties.billingPeriodStartDate and
     * billingPeriodEndDate; for name "p1", start "a" and end "b" that is "p1~!~a/b~!~a~!~b".
     * Without an id the result is empty. With an id but no properties, the dates are empty. A
     * missing name or date member throws, and after logging the empty result is returned.
     */
    private String getBillingPeriodData(String jsonResponse)
    {

        String usageDetails = "";
        try
        {
            JsonObject rootObject = getParsedJsonObject(jsonResponse);
            if (rootObject == null)
            {
                return usageDetails;
            }

            JsonArray jsonArr = (JsonArray) rootObject.get("value");
            if (jsonArr == null || jsonArr.size() == 0)
            {
                return usageDetails;
            }

            int size = jsonArr.size();
            if (size < 1)
            {
                return usageDetails;
            }

            JsonObject propObj = null;
            String name = "";
            String periodStr = "";

            String billingStartDate = "";
            String billingEndDate = "";

            JsonObject jsonObject = (JsonObject) jsonArr.get(0);
            if (jsonObject == null)
            {
                return usageDetails;
            }

            if (jsonObject.has("id"))
            {
                name = replace(jsonObject.get("name").toString(), "\"", "");

                if (jsonObject.has("properties"))
                {
                    propObj = jsonObject.get("properties").getAsJsonObject();

                    billingStartDate = replace(propObj.get("billingPeriodStartDate").toString(), "\"", "");
                    billingEndDate = replace(propObj.get("billingPeriodEndDate").toString(), "\"", "");

                }

                usageDetails = name + "~!~" + billingStartDate + "/" + billingEndDate + "~!~" + billingStartDate + "~!~" + billingEndDate;
            }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, stackCause);
        }

        return usageDetails;
    }

    /**
     * Decides from a response body whether the agreement counts as new. The answer is true unless
     * the text does not parse, or unless the code is NotFound together with exactly this message
     * (both compared ignoring case); in those cases it is false. An exception while reading leaves
     * the default of true, and the result is always printed.
     */
    private boolean checkAgreementType(String jsonResponse)
    {

        boolean isNewAgreement = true;
        try
        {
            JsonObject rootObject = getParsedJsonObject(jsonResponse);
            if (rootObject == null)
            {
                return false;
            }

            String message = "";
            String code = "";

            if (rootObject.has("code"))
            {
                code = replace(rootObject.get("code").toString(), "\"", "");
            }

            if (rootObject.has("message"))
            {
                message = replace(rootObject.get("message").toString(), "\"", "");
            }

            // The whole message is compared, so any change in its wording makes the check fall
            // through to true.
            if (code.equalsIgnoreCase("NotFound") && message.equalsIgnoreCase("The resource or one of its dependencies could not be found."))
            {
                isNewAgreement = false;
            }

        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, stackCause);
        }

        System.out.println("[AzrBillingTest]  " + reportingName + " , isNewAgreement-->" + isNewAgreement);

        return isNewAgreement;
    }

    /**
     * Returns properties.billingProfileId with its quotes stripped, or an empty string when the
     * text does not parse or has no properties. If billingProfileId or billingAccountId is absent,
     * Gson's get returns null, the toString call throws, and the empty default is returned after
     * logging.
     */
    private String parseJsonOut1(String jsonResponse)
    {
        String usageDetails = "";

        try
        {
            JsonObject rootObject = getParsedJsonObject(jsonResponse);
            if (rootObject == null)
            {
                return usageDetails;
            }

            JsonObject propObj = null;
            String billingProfileId = "";
            String billingAccountId = "";

            if (rootObject.has("properties"))
            {
                propObj = rootObject.get("properties").getAsJsonObject();

                if (propObj != null)
                {

                    billingProfileId = replace(propObj.get("billingProfileId").toString(), "\"", "");
                    billingAccountId = replace(propObj.get("billingAccountId").toString(), "\"", "");
                }

                usageDetails = billingProfileId;
            }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, stackCause);
        }

        return usageDetails;
    }

    /**
     * Lists the value array as "subscriptionId~!~displayName" strings, both trimmed, and skips
     * elements whose subscriptionId is missing or blank. A missing displayName leaves the second
     * field empty, as in "s1~!~". A null from getParsedJsonObject makes the next line throw, so
     * the catch block logs it and the list comes back empty.
     */
    private ArrayList parseJsonOutSub(String out)
    {
        ArrayList list = new ArrayList();

        try
        {

            JsonObject jsonObject = getParsedJsonObject(out);

            JsonArray jsonArr = (JsonArray) jsonObject.get("value");
            if (jsonArr == null || jsonArr.size() == 0)
            {
                System.out.println("[" + entity + "]  " + reportingName + " , " + "parseJsonOut(-) jsonArr object is null. So return empty list");
                return list;
            }

            JsonObject jObject = null;
            String id = "";
            String displayName = "";

            int len = jsonArr.size();

            // An element that is not an object makes the cast throw, which ends the loop and
            // returns the entries gathered so far.
            for (int i = 0; i < len; i = i + 1)
            {

                jObject = (JsonObject) jsonArr.get(i);
                if (jObject == null)
                {
                    continue;
                }

                // Reset for each element so that a missing field never carries over the previous
                // element's value.
                id = "";
                displayName = "";

                if (jObject.has("subscriptionId"))
                {
                    id = replace(jObject.get("subscriptionId").toString(), "\"", "");
                }

                if (id == null || id.trim().length() == 0)
                {
                    continue;
                }

                if (jObject.has("displayName"))
                {
                    displayName = replace(jObject.get("displayName").toString(), "\"", "");
                }

                id = id.trim();
                displayName = displayName.trim();

                list.add(id + "~!~" + displayName);

            }

        }
        catch (Exception e)
        {
            System.out.println("[" + entity + "] " + "parseJsonOut(-) Exception occured " + e);
            String stackCause = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, stackCause);
        }

        if (isDebugOn)
            System.out.println("[" + entity + "] " + reportingName + " ,  parseJsonOut(-) list: " + list);

        return list;

    }

    /**
     * Blank or null text gives 0.0. Text that Double.parseDouble rejects but that contains a comma
     * is retried with the commas turned into dots, so "12,5" gives 12.5. If the retry also fails,
     * the stack trace is printed and 0.0 is returned, so callers never see an exception.
     */
    public double getDoubleValueForBill(String property_value)
    {
        if (property_value == null || property_value.trim().length() == 0)
        {
            return 0.0;
        }

        double rValue = 0.0;
        try
        {

            rValue = Double.parseDouble(property_value);

        }
        catch (java.lang.Exception e)
        {
            if (property_value.indexOf(",") >= 0)
            {
                property_value = property_value.replace(',', '.');
                try
                {
                    rValue = Double.parseDouble(property_value);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }
            else
            {
                property_value = property_value.replace('.', ',');
                try
                {
                    rValue = Double.parseDouble(property_value);
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }
            }

        }

        return rValue;
    }

    /**
     * Rounds half away from zero to decimalValue places by working on the magnitude and rebuilding
     * the number as text. For 3.456 and two places, 3.456 + 0.005 = 3.461; the whole part gives
     * "3" and the fraction 0.461 gives "46", so the result is 3.46. -3.456 gives -3.46 because the
     * sign is put back in front. The text then goes through EgDbInfo.formatValue, whose result is
     * used when non-blank; otherwise the raw text is parsed.
     */
    private double roundValue(double gValue, int decimalValue)
    {
        if (decimalValue <= 0)
        {
            // With zero or fewer places the value becomes a whole number: 2.6 gives 3.0 and -2.6
            // gives -3.0, because the int cast truncates toward zero after the 0.5 shift. The int
            // cast also limits this path to the int range.
            gValue = (int) (gValue + (gValue > 0 ? 0.5 : -0.5));
            String vTemp = "" + gValue;

            return new Double(vTemp).doubleValue();
        }

        String sign = "";

        if (gValue < 0)
        {
            sign = sign + "-";
            gValue = -gValue;
        }

        double val = gValue + 0.5 * Math.pow(10, -decimalValue);

        String sno = "";

        // Values below one keep "0" as the whole part: 0.004 with two places becomes 0.009 and is
        // built as "0" plus ".00", which is 0.0.
        if (val >= 1)
        {
            long longVal = (long) val;
            sno = sign + longVal;
            val = val - longVal;
        }
        else
            sno = sign + "0";

        if (val > 0)
        {
            String sDec = "";
            // the leading "1" keeps the zeros after the decimal point and is cut off again
            sDec = "" + (long) ((val + 1) * Math.pow(10, decimalValue));
            sno = sno + '.' + sDec.substring(1);
        }

        String svalue = EgDbInfo.formatValue(sno);

        if (svalue != null && svalue.trim().length() != 0)
            return new Double(svalue).doubleValue();
        return new Double(sno).doubleValue();
    }


    /**
     * Runs one collection pass from the command line with the given arguments; computeMeasures
     * never reads the empty table passed to it.
     */
    public static void main(String args[])
    {
        AzrBillingTest azrBillingTest = new AzrBillingTest(args);
        azrBillingTest.computeMeasures(new Hashtable());
    }
    
    /**
     * Treats a response as failed when it does not parse, or when it has an error member that
     * either does not parse as an object or carries both a code and a message. An error member
     * with only one of code or message counts as success. An exception while checking prints the
     * trace and also returns false.
     */
    private boolean checkRequestFailedData(String jsonStr)
    {
    	boolean isFailed = false;
    	try
    	{
    	 	JsonObject rootObject = getParsedJsonObject(jsonStr);
        	if(rootObject == null)
        	{
        		return true;
        	}
        	
        	if(rootObject.has("error"))
        	{
        		JsonObject json = getParsedJsonObject(rootObject.get("error").toString());
        		if(json == null || (json.has("code") && json.has("message")))
        		{
        			return true;
        		}
        	}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return isFailed;
    }
    
    /**
     * Fetches one more page and recurses for as long as each page names a next one. ARM pages go
     * through executeCmdForNextLink and Graph pages through executeNextLinkCmdForAAD; any other
     * type fetches nothing and stops. Each page is checked for an error and then appended to
     * metricResponseList before the next fetch, so the pages stay in order. Each page adds one
     * call frame, so a long chain deepens the stack to match.
     */
    private void collectNextLinkData(String nextLinkUrl, ArrayList metricResponseList,String type)
    {

        String nextURL = "";

        try
        {
            boolean isFound = false;
            String metricData = "";
            
            if(type.equalsIgnoreCase("ARM"))
            {
            	metricData = executeCmdForNextLink(nextLinkUrl);
            }
            else if(type.equalsIgnoreCase("Graph"))
            {
            	metricData = executeNextLinkCmdForAAD(nextLinkUrl);
            }
            
            
            if (metricData == null || metricData.trim().length() == 0)
            {
                System.out.println("[" + entity + "] " + reportingName + " , metricData is null or empty-->" + metricData);
                return;
            }

            metricData = metricData.trim();
            
            // This local shadows the field; a failure sets this.isRequestFailed, but a success
            // never clears it.
            boolean isRequestFailed = checkRequestFailedData(metricData);
            if(isRequestFailed == true)
            {
            	this.isRequestFailed = true;  	
            }
            
            JsonObject rootObject = getParsedJsonObject(metricData);
            if (rootObject == null)
            {
                System.out.println("[" + entity + "]  " + reportingName + " , json is null or empty");
                return;
            }

            // The link is looked for under nextLink, then @odata.nextLink, then next; only the
            // first key present is used.
            if (rootObject.has("nextLink"))
            {
                nextURL = replace(rootObject.get("nextLink").toString(), "\"", "");
                isFound = true;
            }
            else if (rootObject.has("@odata.nextLink"))
            {
                nextURL = replace(rootObject.get("@odata.nextLink").toString(), "\"", "");
                isFound = true;
            }
            else if (rootObject.has("next"))
            {
                nextURL = replace(rootObject.get("next").toString(), "\"", "");
                isFound = true;
            }

            // A blank link, or the text "null" that a JSON null yields through toString, ends the
            // paging.
            if (nextURL != null && nextURL.trim().length() > 0 && !nextURL.trim().equalsIgnoreCase("null"))
            {
                nextURL = nextURL.trim();
            }
            else
            {
                nextURL = "";
                isFound = false;
            }

            // Error pages are appended too; the parsers then return empty lists because the flag
            // is already set.
            metricResponseList.add(metricData);

            if (isFound)
            {
                collectNextLinkData(nextURL, metricResponseList,type);
            }
        }
        catch (Exception e)
        {
            String stackCause = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity, stackCause);
        }
    }
    
    /**
     * Returns the first response followed by every page reached through its link chain. If the
     * first response does not parse, the list comes back empty. When it does parse, it is added
     * before the error check, so the list always starts with it; apiType decides how later pages
     * are fetched in collectNextLinkData. An exception prints its trace and returns the pages
     * gathered so far.
     */
    public ArrayList collectPaginatedData1(String metricData, String apiType)
    {

        ArrayList usageList = new ArrayList();
        boolean isFound = false;
        String nextURL = "";
        try
        {

            JsonObject rootObject = getParsedJsonObject(metricData);
            if (rootObject == null)
            {
                return usageList;
            }
            
            usageList.add(metricData);
            
            boolean isRequestFailed = checkRequestFailedData(metricData);
            if(isRequestFailed == true)
            {
            	this.isRequestFailed = true;  	
            }
           
            // Uses the same key priority as collectNextLinkData: nextLink, then @odata.nextLink,
            // then next.
            if (rootObject.has("nextLink") || rootObject.has("@odata.nextLink") || rootObject.has("next"))
            {
               
                if (rootObject.has("nextLink"))
                {
                    nextURL = replace(rootObject.get("nextLink").toString(), "\"", "");
                }
                else if (rootObject.has("@odata.nextLink"))
                {
                    nextURL = replace(rootObject.get("@odata.nextLink").toString(), "\"", "");
                }
                else if (rootObject.has("next"))
                {
                    nextURL = replace(rootObject.get("next").toString(), "\"", "");
                }

                isFound = true;
            }
            else
            {
                return usageList;
            }

            if (nextURL != null && nextURL.trim().length() > 0)
            {
                nextURL = nextURL.trim();
            }
            else
            {
                nextURL = "";
                isFound = false;
            }

            // Unlike the blank check above, this test also stops on the literal link text "null".
            if (nextURL == null || nextURL.trim().length() == 0 || nextURL.trim().equalsIgnoreCase("null"))
            {
                return usageList;
            }

            if (isFound)
            {
            	collectNextLinkData(nextURL, usageList,apiType);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();

        }

        return usageList;
    }

}
