/*
 * Collects, for each subscription tied to the reporting name, how many desktop-virtualization
 * workspaces, host pools and application groups exist, and reports the three counts as one measure
 * row per subscription. computeMeasures authenticates, loads shared subscription and service
 * tables, then sends one list request per resource group entry and hands each response to a
 * matching parse method. Each parser walks every page and turns each JSON item into a "~!~"-joined
 * record, appended to one of three per-subscription hashtables. A second pass reads those tables
 * to emit the counts, and freeTest replaces the tables between runs.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

/**
 * Inherits authentication, request execution, pagination, JSON parsing, logging and the
 * measure-adding calls from AzureARMTestBase; this class adds the three record tables and the
 * parsing of the three list responses.
 */
public class AzrWVDOvrvwTest extends AzureARMTestBase {

    /**
     * Keyed by trimmed subscription id; each value is an ArrayList of six-field "~!~"-joined
     * workspace records from parseWorkspaceOut, gathered across all resource groups of that
     * subscription. The list length, not its contents, becomes the first measure.
     */
    public Hashtable workspaceDDHash = new Hashtable();
    /**
     * Same layout as workspaceDDHash, holding nine-field host pool records from parseHostpoolOut;
     * its list length is the second measure.
     */
    public Hashtable hostpoolDDHash = new Hashtable();
    /**
     * Same layout, holding eleven-field application group records from parseApplicationGroupOut;
     * its list length is the third measure.
     */
    public Hashtable applicationGroupDDHash = new Hashtable();

    /**
     * Gates most of the diagnostic printing in computeMeasures; nothing in this class sets it, so
     * those prints stay off.
     */
    boolean isDebugOn = false;


    public String subscription_ID = "";
    // Test Constructor
    public AzrWVDOvrvwTest (String args[]) {
        // The raw arguments are handled by the base class before the inherited measureCount is
        // passed to setMeasureCount and the isNewDynamicInfoTest flag is set.
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    // Clear Test data
    @Override
    public void freeTest() {
        // New tables are assigned rather than the old ones cleared; computeMeasures only appends
        // to these lists, so without this reset between runs a subscription's counts would include
        // the previous run's records.
        workspaceDDHash = new Hashtable();
        hostpoolDDHash = new Hashtable();
        applicationGroupDDHash = new Hashtable();
    }

    /**
     * Runs in two passes over the same subscription list: the first fills the three record tables
     * from the responses, the second turns table sizes into measures. Any exception not caught
     * inside a parser ends the whole run and is logged, leaving only the measures already added.
     */
    public void computeMeasures(Hashtable hash) {


        try {
            // Both calls must come first, since subscriptionIDTable and subscriptionAndServiceHash
            // are read from base-class state right after them.
            getAuthendication();
            collectCommonData();
            double ws_count = 0.0, hs_count = 0.0, ag_count = 0.0;

            // With no subscriptions, or an empty service table, nothing is reported at all, not
            // even zero counts.
            if (subscriptionIDTable != null && subscriptionIDTable.size() != 0) {

                if (subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0)
                    return;

                // Subscriptions are looked up by reportingName; an absent or empty list also
                // produces no measures.
                ArrayList subList = (ArrayList) subscriptionIDTable.get(reportingName);
                if (subList != null && subList.size() != 0) {
                    // Iterate subscription list
                    int subSize = subList.size();
                    for (int i = 0; i < subSize; i++) {
                        String subscription_ID = (String) subList.get(i);
                        // Blank ids are skipped in both passes, so they never get a row; a
                        // duplicated id is queried twice here, its records appended twice, and it
                        // is then reported twice with doubled counts.
                        if (subscription_ID == null || subscription_ID.trim().length() == 0)
                            continue;
                        subscription_ID = subscription_ID.trim();

                        // Get services under the subscription
                        Hashtable serviceHash = null;
                        // The service table key joins subscription id and reportingName with a
                        // colon, e.g. "sub1:myReport"; a subscription with no entry, or an empty
                        // one, is skipped here but still reported later with all three counts at
                        // 0.0.
                        if (subscriptionAndServiceHash.containsKey(subscription_ID + ":" + reportingName))
                            serviceHash = (Hashtable) subscriptionAndServiceHash.get(subscription_ID + ":" + reportingName);
                        if (serviceHash == null || serviceHash.size() == 0)
                            continue;

                        ArrayList respList = null;
                        String resGrpName = null, resourceName = null, response = null;

                        // All three resource types follow one pattern: the service table maps the
                        // provider type string to a list whose trimmed entries become the resource
                        // group segment of the request path, one request per entry.
                        if (serviceHash.containsKey("Microsoft.DesktopVirtualization/workspaces")) {
                            // get resourceGroups under the service
                            respList = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/workspaces");
                            if (respList != null && respList.size() > 0) {
                                int resCount = respList.size();
                                for (int j = 0; j < resCount; j++) {
                                    resourceName = (String) respList.get(j);
                                    if (resourceName == null || resourceName.trim().length() <= 0)
                                        continue;
                                    resGrpName = resourceName.trim();
                                    // resourcegroups/{resourceGroup}/providers/Microsoft.DesktopVirtualization/workspaces?api-version=2019-09-24-preview
                                    response = connectHttpClientAndExecuteCmd("resourcegroups/" + resGrpName + "/providers/Microsoft.DesktopVirtualization/workspaces?api-version=2019-09-24-preview", subscription_ID);
                                    if (isDebugOn)
                                        System.out.println("[AzrWVDOvrvwTest] workspaceOutput-->" + response);

                                    // Records from every resource group are appended to one list
                                    // per subscription; e.g. two groups returning 2 and 1
                                    // workspaces give a list of 3 and a workspace count of 3.0.
                                    ArrayList resultList = parseWorkspaceOut(response);
                                    if (resultList != null && resultList.size() > 0) {
                                        ArrayList tempList = (ArrayList) workspaceDDHash.get(subscription_ID);
                                        if (tempList == null) tempList = new ArrayList();
                                        tempList.addAll(resultList);
                                        workspaceDDHash.put(subscription_ID, tempList);
                                    }
                                }
                            }
                        }

                        if (serviceHash.containsKey("Microsoft.DesktopVirtualization/hostpools")) {
                            // get resourceGroups under the service
                            respList = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/hostpools");
                            if (respList != null && respList.size() > 0) {
                                int resCount = respList.size();
                                for (int j = 0; j < resCount; j++) {
                                    resourceName = (String) respList.get(j);
                                    if (resourceName == null || resourceName.trim().length() <= 0)
                                        continue;
                                    resGrpName = resourceName.trim();
                                    System.out.println("[AzureDebug," + entity + "] hs_resGrpName-->" + resGrpName);

                                    // resourceGroups/{resourceGroup}/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview
                                    if (respList != null && respList.size() > 0) {
                                        // One host pool list request per non-blank resource group
                                        // entry, its body parsed into nine-field records and
                                        // appended under the same subscription key.
                                        response = connectHttpClientAndExecuteCmd("resourceGroups/" + resGrpName + "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview", subscription_ID);
                                        if (isDebugOn)
                                            System.out.println("[AzureDebug," + entity + "] hostpoolOutput-->" + response);

                                        ArrayList resultList = parseHostpoolOut(response);
                                        if (resultList != null && resultList.size() > 0) {
                                            ArrayList tempList = (ArrayList) hostpoolDDHash.get(subscription_ID);
                                            if (tempList == null) tempList = new ArrayList();
                                            tempList.addAll(resultList);
                                            hostpoolDDHash.put(subscription_ID, tempList);
                                        }
                                    }

                                }
                            }
                        }

                        if (serviceHash.containsKey("Microsoft.DesktopVirtualization/applicationGroups")) {
                            // get resourceGroups under the service
                            respList = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/applicationGroups");
                            if (respList != null && respList.size() > 0) {
                                int resCount = respList.size();
                                for (int j = 0; j < resCount; j++) {
                                    resourceName = (String) respList.get(j);
                                    if (resourceName == null || resourceName.trim().length() <= 0)
                                        continue;
                                    resGrpName = resourceName.trim();

                                    // resourceGroups/{resourceGroup}/providers/Microsoft.DesktopVirtualization/applicationGroups?api-version=2019-09-24-preview
                                    response = connectHttpClientAndExecuteCmd("resourceGroups/" + resGrpName + "/providers/Microsoft.DesktopVirtualization/applicationGroups?api-version=2019-09-24-preview", subscription_ID);

                                    // No debug print is made for this response; accumulation
                                    // follows the same append-per-subscription rule as the
                                    // workspace and host pool branches.
                                    ArrayList resultList = parseApplicationGroupOut(response);
                                    if (resultList != null && resultList.size() > 0) {
                                        ArrayList tempList = (ArrayList) applicationGroupDDHash.get(subscription_ID);
                                        if (tempList == null) tempList = new ArrayList();
                                        tempList.addAll(resultList);
                                        applicationGroupDDHash.put(subscription_ID, tempList);
                                    }


                                }
                            }
                        }

                    }

                    // Printed once, after every subscription has been queried, so the tables shown
                    // hold the complete first-pass result.
                    if (isDebugOn) {
                        System.out.println("[AzrWVDOvrvwTest] workspaceDDHash -->" + workspaceDDHash);
                        System.out.println("[AzrWVDOvrvwTest] hostpoolDDHash -->" + hostpoolDDHash);
                        System.out.println("[AzrWVDOvrvwTest] applicationGroupDDHash -->" + applicationGroupDDHash);
                    }

                    // Iterate subscription list
                    subSize = subList.size();
                    // Second pass: reads only the tables filled above and makes no further
                    // requests.
                    for (int i = 0; i < subSize; i++) {
                        String subscription_ID = (String) subList.get(i);
                        if (subscription_ID == null || subscription_ID.trim().length() == 0)
                            continue;

                        subscription_ID = subscription_ID.trim();
                        // Counts are reset per subscription so one with no records reports 0.0
                        // rather than the previous subscription's values.
                        ws_count = 0.0;
                        hs_count = 0.0;
                        ag_count = 0.0;
                        // Get the workspace , hostpool and application groups count on particular subscription
                        ArrayList workspaceList = (ArrayList) workspaceDDHash.get(subscription_ID);
                        ArrayList hostpoolList = (ArrayList) hostpoolDDHash.get(subscription_ID);
                        ArrayList appGroupList = (ArrayList) applicationGroupDDHash.get(subscription_ID);

                        if (workspaceList != null && workspaceList.size() > 0)
                            ws_count = (double) workspaceList.size();

                        if (hostpoolList != null && hostpoolList.size() > 0)
                            hs_count = (double) hostpoolList.size();

                        if (appGroupList != null && appGroupList.size() > 0)
                            ag_count = (double) appGroupList.size();

                        // Measure order is fixed as workspaces, host pools, application groups,
                        // e.g. [3.0, 1.0, 2.0] for three workspace, one host pool and two
                        // application group records.
                        ArrayList measureList = new ArrayList();
                        measureList.add(new Double(ws_count));
                        measureList.add(new Double(hs_count));
                        measureList.add(new Double(ag_count));

                        if (isDebugOn)
                            System.out.println("[AzrWVDOvrvwTest] subscriptionId--->" + subscription_ID + ", measureList --->" + measureList);
                        // When the inherited withoutSubscriptionID flag is set, the row is added
                        // without the subscription id, so several subscriptions give several rows
                        // that carry no id.
                        if (withoutSubscriptionID)
                            addNewMeasure(measureList);
                        else
                            addNewMeasure(subscription_ID, measureList);
                    }
                }
            }

        } catch (Exception e) {
            // The stack trace is logged under entity; measures already added before the failure
            // stay in place.
            String errMsg = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", errMsg);
        }
    }

    /**
     * Turns one workspace list response into six-field records: name, location, kind, tags,
     * friendly name and the number of application group references. Returns an empty list, never
     * null, when nothing parses; a failure part way through keeps the records built before it.
     */
    private ArrayList parseWorkspaceOut(String response) {
        ArrayList list = new ArrayList();
        try {
            // Each page must be a JSON object whose "value" member is an array of resource
            // objects; a non-array "value" throws a ClassCastException that skips all remaining
            // pages.
            ArrayList pages = collectPaginatedData(response, "ARM");
            int noOfPages = pages.size();
            for (int p = 0; p < noOfPages; p++) {
                response = (String) pages.get(p);
                if (response == null || response.trim().length() == 0)
                    continue;
                response = response.trim();
                JsonObject obj = getParsedJsonObject(response);

                if (obj != null) {
                    JsonArray tempArray = (JsonArray) obj.get("value");
                    if (tempArray == null || tempArray.size() == 0)
                        continue;

                    int size = tempArray.size();
                    for (int i = 0; i < size; i++) {

                        // The cast throws on a non-object array element, which also ends parsing
                        // of this response through the catch below.
                        JsonObject tempObj = (JsonObject) tempArray.get(i);
                        String workspaceName = "", location = "", kind = "", workspaceTag = "", friendlytName = "";
                        // Defaults to "0.0" when there are no references, while a present count is
                        // written as a whole number such as "2", so this field can hold either
                        // form.
                        String applicationGroups = "0.0";

                        if (tempObj.has("name"))
                            workspaceName = replace(tempObj.get("name").toString(), "\"", "");
                        if (tempObj.has("location"))
                            location = replace(tempObj.get("location").toString(), "\"", "");
                        // Unlike the other two parsers, the tags object is kept as its JSON text
                        // passed through the same replace call as the other fields, not flattened
                        // into key:value pairs.
                        if (tempObj.has("tags"))
                            workspaceTag = replace(tempObj.get("tags").toString(), "\"", "");
                        if (tempObj.has("kind"))
                            kind = replace(tempObj.get("kind").toString(), "\"", "");

                        if (tempObj.has("properties")) {
                            JsonElement propertiesElement = tempObj.get("properties");
                            // getAsJsonObject throws if "properties" is not a JSON object, which
                            // aborts the rest of this response.
                            JsonObject properties = propertiesElement.getAsJsonObject();
                            if (properties.has("friendlyName"))
                                friendlytName = replace(properties.get("friendlyName").toString(), "\"", "");
                            // Only the array length is used; a missing or empty
                            // applicationGroupReferences leaves the "0.0" default.
                            JsonArray tempArray1 = (JsonArray) properties.get("applicationGroupReferences");
                            if (tempArray1 != null && tempArray1.size() > 0) {
                                int noOfAppGroup = tempArray1.size();
                                if (noOfAppGroup > 0)
                                    applicationGroups = "" + noOfAppGroup;
                            }

                        }

                        // Fields are joined with "~!~" so myTokenizer can split them back by
                        // position, e.g. "ws1~!~eastus~!~~!~~!~Desk~!~2" when kind and tags are
                        // empty; a field containing "~!~" itself would shift every later field.
                        String workspaceValue = workspaceName + "~!~" + location + "~!~" + kind + "~!~" +
                                workspaceTag + "~!~" + friendlytName + "~!~" +
                                applicationGroups;
                        list.add(workspaceValue);
                    }
                }
            }
        } catch (Exception ex) {
            String errMsg = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, errMsg);
        }

        return list;
    }

    /**
     * Builds nine-field host pool records: the six workspace-style fields followed by host pool
     * type, max session limit and load balancer type, each defaulting to "0.0" when absent from
     * properties.
     */
    private ArrayList parseHostpoolOut(String response) {
        ArrayList list = new ArrayList();
        try {
            ArrayList pages = collectPaginatedData(response, "ARM");
            int noOfPages = pages.size();
            for (int p = 0; p < noOfPages; p++) {
                response = (String) pages.get(p);
                if (response == null || response.trim().length() == 0)
                    continue;
                response = response.trim();
                JsonObject obj = getParsedJsonObject(response);

                if (obj != null) {
                    JsonArray tempArray = (JsonArray) obj.get("value");
                    if (tempArray == null || tempArray.size() == 0)
                        continue;

                    int size = tempArray.size();
                    for (int i = 0; i < size; i++) {

                        JsonObject tempObj = (JsonObject) tempArray.get(i);
                        String hostpoolName = "", location = "", kind = "", hostpoolTag = "", friendlytName = "";
                        String applicationGroups = "0.0";
                        String hostpoolType = "0.0";
                        String maxSessionLimit = "0.0";
                        String loadBalancerType = "0.0";

                        if (tempObj.has("name"))
                            hostpoolName = replace(tempObj.get("name").toString(), "\"", "");
                        if (tempObj.has("location"))
                            location = replace(tempObj.get("location").toString(), "\"", "");
                        // Tags are flattened into comma-joined key:value pairs in the object's
                        // iteration order; each value is the element's JSON text, so string values
                        // keep their quotes, e.g. {"env":"prod","tier":"1"} becomes
                        // env:"prod",tier:"1".
                        if (tempObj.has("tags")){
                            JsonElement tag = tempObj.get("tags");
                            // A tags member that is JSON null or any non-object gives "-", while
                            // an empty object leaves the field as the empty string, so the two
                            // cases stay distinct.
                            if (tag == null || !tag.isJsonObject())
                                hostpoolTag = "-";
                            else{
                                JsonObject appParamObject = tag.getAsJsonObject();
                                if (appParamObject == null)
                                    hostpoolTag = "-";
                                else {
                                    Set<Map.Entry<String, JsonElement>> appParamSet = appParamObject.entrySet();
                                    for (Map.Entry<String, JsonElement> appParamObj : appParamSet) {
                                        // The empty-string check decides whether a separating
                                        // comma is needed; this works because the tag string
                                        // starts empty for every item.
                                        if(hostpoolTag.length() == 0)
                                            hostpoolTag = appParamObj.getKey() + ":" + appParamObj.getValue();
                                        else
                                            hostpoolTag = hostpoolTag + "," + appParamObj.getKey() + ":" + appParamObj.getValue();
                                    }
                                }
                            }
                        }
                        if (tempObj.has("kind"))
                            kind = replace(tempObj.get("kind").toString(), "\"", "");

                        if (tempObj.has("properties")) {
                            JsonElement propertiesElement = tempObj.get("properties");
                            JsonObject properties = propertiesElement.getAsJsonObject();
                            if (properties.has("friendlyName"))
                                friendlytName = replace(properties.get("friendlyName").toString(), "\"", "");
                            if (properties.has("hostPoolType"))
                                hostpoolType = replace(properties.get("hostPoolType").toString(), "\"", "");
                            // The value is taken from its JSON text, so a number such as 10 yields
                            // "10" rather than the "0.0" default form.
                            if (properties.has("maxSessionLimit"))
                                maxSessionLimit = replace(properties.get("maxSessionLimit").toString(), "\"", "");
                            if (properties.has("loadBalancerType"))
                                loadBalancerType = replace(properties.get("loadBalancerType").toString(), "\"", "");
                            JsonArray tempArray1 = (JsonArray) properties.get("applicationGroupReferences");
                            if (tempArray1 != null && tempArray1.size() > 0) {
                                int noOfAppGroup = tempArray1.size();
                                if (noOfAppGroup > 0)
                                    applicationGroups = "" + noOfAppGroup;
                            }

                        }

                        // Positions six to nine hold application group count, host pool type,
                        // session limit and load balancer type, in that order.
                        String workspaceValue = hostpoolName + "~!~" + location + "~!~" + kind + "~!~" +
                                hostpoolTag + "~!~" + friendlytName + "~!~" +
                                applicationGroups + "~!~" + hostpoolType + "~!~" +
                                maxSessionLimit + "~!~" + loadBalancerType;
                        list.add(workspaceValue);
                    }
                }
            }
        } catch (Exception ex) {
            String errMsg = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, errMsg);
        }

        return list;
    }

    /**
     * Builds eleven-field application group records: name, location, kind, flattened tags,
     * friendly name, four literal "-5" fields, then the host pool and workspace names cut from the
     * last segment of their ARM paths.
     */
    private ArrayList parseApplicationGroupOut(String response) {
        ArrayList list = new ArrayList();
        try {
            ArrayList pages = collectPaginatedData(response, "ARM");
            int noOfPages = pages.size();
            for (int p = 0; p < noOfPages; p++) {
                response = (String) pages.get(p);
                if (response == null || response.trim().length() == 0)
                    continue;
                response = response.trim();
                JsonObject obj = getParsedJsonObject(response);

                if (obj != null) {
                    JsonArray tempArray = (JsonArray) obj.get("value");
                    if (tempArray == null || tempArray.size() == 0)
                        continue;

                    int size = tempArray.size();
                    for (int i = 0; i < size; i++) {

                        JsonObject tempObj = (JsonObject) tempArray.get(i);
                        // Unlike the other two parsers, every string field here starts empty and
                        // no "0.0" defaults are used, so absent values stay empty.
                        String name = "", location = "", kind = "", applicationGroupTag = "", friendlyName = "";
                        String hostPoolName = "", workspaceName = "";
                        if (tempObj.has("name"))
                            name = replace(tempObj.get("name").toString(), "\"", "");
                        if (tempObj.has("location"))
                            location = replace(tempObj.get("location").toString(), "\"", "");
                        if (tempObj.has("tags")){
                            JsonElement tag = tempObj.get("tags");
                            if (tag == null || !tag.isJsonObject())
                                applicationGroupTag = "-";
                            else{
                                JsonObject appParamObject = tag.getAsJsonObject();
                                if (appParamObject == null)
                                    applicationGroupTag = "-";
                                else {
                                    Set<Map.Entry<String, JsonElement>> appParamSet = appParamObject.entrySet();
                                    for (Map.Entry<String, JsonElement> appParamObj : appParamSet) {
                                        if(applicationGroupTag.length() == 0)
                                            applicationGroupTag = appParamObj.getKey() + ":" + appParamObj.getValue();
                                        else
                                            applicationGroupTag = applicationGroupTag + "," + appParamObj.getKey() + ":" + appParamObj.getValue();
                                    }
                                }
                            }
                        }
                        if (tempObj.has("kind"))
                            kind = replace(tempObj.get("kind").toString(), "\"", "");

                        if (tempObj.has("properties")) {
                            JsonElement propertiesElement = tempObj.get("properties");
                            JsonObject properties = propertiesElement.getAsJsonObject();
                            if (properties.has("friendlyName"))
                                friendlyName = replace(properties.get("friendlyName").toString(), "\"", "");
                            if (properties.has("hostPoolArmPath"))
                                hostPoolName = replace(properties.get("hostPoolArmPath").toString(), "\"", "");
                            // Only the text after the last "/" is kept, e.g. ".../hostpools/hp1"
                            // gives "hp1"; a value without "/" is kept whole and an absent path
                            // stays empty.
                            if(hostPoolName.indexOf("/") > -1)
                                hostPoolName = hostPoolName.substring(hostPoolName.lastIndexOf("/") + 1);
                            if (properties.has("workspaceArmPath"))
                                workspaceName = replace(properties.get("workspaceArmPath").toString(), "\"", "");
                            if(workspaceName.indexOf("/") > -1)
                                workspaceName = workspaceName.substring(workspaceName.lastIndexOf("/") + 1);
                        }

                        // The four literal "-5" fields fill positions six to nine, the positions
                        // that hold the extra fields in a host pool record, so host pool and
                        // workspace names land at ten and eleven.
                        String workspaceValue = name + "~!~" + location + "~!~" + kind + "~!~" +
                                applicationGroupTag + "~!~" + friendlyName + "~!~" +
                                "-5" + "~!~" + "-5" + "~!~" +
                                "-5" + "~!~" + "-5" + "~!~" + hostPoolName + "~!~" + workspaceName;
                        list.add(workspaceValue);
                    }
                }
            }
        } catch (Exception ex) {
            String errMsg = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, errMsg);
        }

        return list;
    }


    // Splits the line on the given delimiter, trimming each token
    @Override
    public ArrayList myTokenizer(String line, String delim) {
        // Null or empty input yields an empty list rather than a single empty token.
        if(line == null || line.length() == 0)
            return new ArrayList();

        ArrayList list = new ArrayList();
        // delim must be non-empty, since each step moves startIndex past the delimiter by its
        // length.
        int nextIndex = 0, startIndex = 0;
        String token = null;
        try {
            nextIndex = line.indexOf(delim);
            // With delim "~!~", "a ~!~ b~!~" gives "a", then "b", and the trailing delimiter
            // leaves a final empty token, so the result is [a, b, ""]; adjacent delimiters
            // likewise yield empty tokens, keeping field positions stable.
            while (nextIndex >= 0) {
                token = line.substring(startIndex, nextIndex).trim();
                list.add(token);
                startIndex = nextIndex + delim.length();
                nextIndex = line.indexOf(delim, startIndex);
            }
            // Add the last one
            token = line.substring(startIndex).trim();
            list.add(token);
        } catch (Exception e) {
            // On failure the tokens collected so far are returned, and the trace goes to standard
            // error rather than the error file.
            String errMsg = EgInstallInfo.getStackTraceAsString(e);
            System.err.println("[CtxXcXAEuemTest_DD] error message ->"+errMsg);
        }
        return list;
    }


}
