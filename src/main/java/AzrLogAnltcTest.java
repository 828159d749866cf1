/*
 * Measures one day of Log Analytics ingestion per workspace. computeMeasures calls
 * getAuthendication, collectCommonData, getAuthendicationForLogAnalytics and getWorkSpaceList in
 * that order, then reads the workspace resource paths stored under this.reportingName in
 * wrkspcDetailHash. For each path it posts a query that summarises entries and billed size per
 * table. parseWvdQueryOutput turns the JSON reply into ~!~ joined rows, which computeMeasures sums
 * into total size in MB, total entries and a billable flag. These sums are submitted under a
 * resourceGroup:workspace key, and per-table detail lists are stored under the same key.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

public class AzrLogAnltcTest extends AzureARMTestBase {
    /**
     * Detail tables keyed by resourceGroup:workspace. TotalSizeDDHash holds per-table rows with
     * the size in MB, and ToalEntriesDDHash holds per-table entry counts.
     */
    public Hashtable TotalSizeDDHash = new Hashtable();
    public Hashtable ToalEntriesDDHash = new Hashtable();

    //-------------Test constructor-----------------------
    public AzrLogAnltcTest(String args[]){
        super(args);
        this.setMeasureCount(measureCount);

        isNewDynamicInfoTest = true;

    }


    @Override
    public void freeTest() {
        TotalSizeDDHash = new Hashtable();
        ToalEntriesDDHash = new Hashtable();
    }

    //The main method which computes and submits the measures.
    public void computeMeasures(Hashtable paramTable){

        StringEntity postingString1 = null;
        // The tables are reset here as well as in freeTest, so each run's detail tables hold only
        // the workspaces measured in that run.
        TotalSizeDDHash = new Hashtable();
        ToalEntriesDDHash = new Hashtable();
        try {

            // An exception from any of these calls goes to the catch below, and the run adds no
            // measures.
            getAuthendication();
            collectCommonData();
            getAuthendicationForLogAnalytics();

            getWorkSpaceList(true);

            if (wrkspcDetailHash != null && wrkspcDetailHash.size() != 0) {

                // The workspace list for this test is a list of Hashtables, and every value in
                // each Hashtable is used as a workspace resource path, whatever its key.
                ArrayList wrkspcUrlArry = (ArrayList) wrkspcDetailHash.get(this.reportingName);

                if (wrkspcUrlArry != null && wrkspcUrlArry.size() != 0) {

                    int wrkspcCount = wrkspcUrlArry.size();

                    // Kept across workspaces: a URL without a leading "/" reuses the previous value
                    String reportingNameWorkspace = "";

                    for (int l = 0; l < wrkspcCount; l++) {

                        Hashtable wrkspcHash = (Hashtable) wrkspcUrlArry.get(l);

                        if (wrkspcHash != null && wrkspcHash.size() != 0) {

                            for (Map.Entry entry : (Set<Map.Entry>) wrkspcHash.entrySet()) {
                                String value = entry.getValue().toString();

                                if (value != null && value.trim().length() != 0) {

                                    // The query endpoint is the trimmed resource path with the
                                    // query path and API version appended.
                                    value = value.trim() + "/query?api-version=2017-10-01";

                                    String RESOURCE_GROUP = "", WORKSPACE_NAME = "";

                                    // Only a value starting with / updates reportingNameWorkspace,
                                    // which drops that leading slash; any other value leaves the
                                    // previous workspace's path in place for parsing.
                                    if (value.startsWith("/") && (value.startsWith("/"))) {
                                        reportingNameWorkspace = value.substring(1);
                                    }

                                    // Example:
                                    // subscriptions/S/resourceGroups/RG/providers/P/workspaces/W/query?...
                                    // splits on / into nine segments, giving RG at index 3 and W
                                    // at index 7, so the key is RG:W. A path with fewer than nine
                                    // segments skips the workspace with no measure.
                                    ArrayList myWorkspacData = myTokenizer(reportingNameWorkspace, "/");
                                    if ((myWorkspacData != null) && (myWorkspacData.size() >= 9)) {
                                        RESOURCE_GROUP = myWorkspacData.get(3).toString();
                                        WORKSPACE_NAME = myWorkspacData.get(7).toString();
                                        String workspaceKey = RESOURCE_GROUP + ":" + WORKSPACE_NAME;

                                        if (isDebugOn)
                                            System.out.println("[" + entity + "] workspaceUrl: " + value);

                                        // The query unions every table and keeps the last day's
                                        // records. Per table and billable flag, it returns
                                        // entries, billed size, size per entry and the flag,
                                        // largest size first; parseWvdQueryOutput relies on these
                                        // five columns in this order.
                                        postingString1 = new StringEntity("{ \"query\" : \" union withsource=TableName1 * | where TimeGenerated > ago(1d) | summarize Entries = count(),Size = sum(_BilledSize) by TableName1,_IsBillable | project ['Table Name'] = TableName1,['Table Entries'] = Entries,['Table Size'] = Size,['Size per Entry'] = 1.0 * Size / Entries,['IsBillable'] = _IsBillable | order by ['Table Size'] desc\"}");

                                        String wvdtableOutput = executeHttpCmdForWVD(value, postingString1);
                                        if (isDebugOn)
                                            System.out.println("[" + entity + "] wvdtableOutput: " + wvdtableOutput);

                                        ArrayList wvdQueryDataList = null;

                                        // An empty reply, or one with no parsed rows, still
                                        // submits 0, 0, 0, so the workspace appears with zero
                                        // values.
                                        if (wvdtableOutput != null && wvdtableOutput.trim().length() != 0) {

                                            wvdQueryDataList = parseWvdQueryOutput(wvdtableOutput, value);
                                            if (wvdQueryDataList != null && wvdQueryDataList.size() != 0) {

                                                double sizeMB = 0;
                                                double totalEntries = 0;
                                                double IsBillable = 0;
                                                ArrayList ddTableSize = new ArrayList();
                                                ArrayList ddTableEntry = new ArrayList();
                                                int wvdQueryDataLength = wvdQueryDataList.size();
                                                for (int m = 0; m < wvdQueryDataLength; m++) {

                                                    String wvdQueryRowData = (String) wvdQueryDataList.get(m);
                                                    if (wvdQueryRowData != null && wvdQueryRowData.trim().length() != 0) {
                                                        wvdQueryRowData = wvdQueryRowData.trim();
                                                        ArrayList wvdQueryCellList = myTokenizer(wvdQueryRowData, "~!~");
                                                        if (wvdQueryCellList != null && wvdQueryCellList.size() >= 5) {
                                                            String tableName = wvdQueryCellList.get(0).toString();
                                                            String tableEntry = wvdQueryCellList.get(1).toString();
                                                            String tableSize = wvdQueryCellList.get(2).toString();
                                                            String sizePerEntry = wvdQueryCellList.get(3).toString();
                                                            String isBillable = wvdQueryCellList.get(4).toString();
                                                            // A non-numeric value throws here, and the outer
                                                            // catch then ends the whole pass, so later
                                                            // workspaces get no measures in this run.
                                                            double temp_size = Double.parseDouble(tableSize);
                                                            double entryCount = Double.parseDouble(tableEntry);
                                                            double size_per_entry = Double.parseDouble(sizePerEntry);

                                                            // Converts bytes to MB, so 5242880 bytes gives 5.0.
                                                            // A zero size stays 0 and is not added.
                                                            if (temp_size != 0) {
                                                                temp_size = temp_size / (1024 * 1024);
                                                                sizeMB = sizeMB + temp_size;
                                                            }
                                                            if (entryCount != 0) {
                                                                totalEntries = totalEntries + entryCount;
                                                            }
                                                            // The billable measure becomes 1 once any row of
                                                            // this workspace has IsBillable true; nothing in the
                                                            // loop sets it back to 0.
                                                            if ((IsBillable == 0)) {
                                                                if (isBillable.equalsIgnoreCase("true")) {
                                                                    IsBillable = 1;
                                                                }
                                                            }

                                                            // The detail row keeps the original entry-count text
                                                            // but holds the size already converted to MB.
                                                            ddTableSize.add(tableName + "~!~" + tableEntry + "~!~" + temp_size + "~!~" + size_per_entry + "~!~" + isBillable);
                                                            ddTableEntry.add(tableName + "~!~" + tableEntry);
                                                        }
                                                    }

                                                }//FOR LOOP FOR EACH ROWS

                                                // put replaces any earlier detail lists stored under
                                                // the same resourceGroup:workspace key in this run.
                                                TotalSizeDDHash.put(workspaceKey, ddTableSize);
                                                ToalEntriesDDHash.put(workspaceKey, ddTableEntry);

                                                ArrayList al_data = new ArrayList();
                                                al_data.add(new Double(sizeMB));
                                                al_data.add(new Double(totalEntries));
                                                al_data.add(new Double(IsBillable));
                                                // Measure order: total size in MB, total entries,
                                                // billable flag.
                                                this.addNewMeasure(workspaceKey, al_data);

                                            } //Row Count != 0
                                            else {
                                                ArrayList al_data = new ArrayList();
                                                al_data.add(new Double(0));
                                                al_data.add(new Double(0));
                                                al_data.add(new Double(0));
                                                this.addNewMeasure(workspaceKey, al_data);
                                            } //Row Count =0
                                        } //WVD query output != null
                                        else {
                                            ArrayList al_data = new ArrayList();
                                            al_data.add(new Double(0));
                                            al_data.add(new Double(0));
                                            al_data.add(new Double(0));
                                            this.addNewMeasure(workspaceKey, al_data);
                                        }

                                    }

                                }//VALUE
                            }//MAP FOR LOOP
                        } //WRKSPCHASH != 0
                    } //FOR
                }// WRKSPCDATRA != NULL
            } //wrkspcDetailHash != null
        }//TRY
        catch (Exception ex) {
            String trace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile(entity, "Error", trace);

        }
    }

    //Parse Query output
    private ArrayList parseWvdQueryOutput(String dataOutput, String url) {
        // Passes the reply through collectPaginatedData with "ARM" and parses each non-blank
        // string in the result as JSON. Every table array is walked, and only the table named
        // PrimaryResult, when it has non-empty columns and rows, produces output.
        ArrayList wvdQueryData = new ArrayList();
        try {
            ArrayList finalList = collectPaginatedData(dataOutput, "ARM");
            int inventoryFinalDatasize = finalList.size();
            for (int finalInventory = 0; finalInventory < inventoryFinalDatasize; finalInventory++) {
                String t_vmInventoryData = (String) finalList.get(finalInventory);
                if (t_vmInventoryData != null && t_vmInventoryData.trim().length() != 0) {
                    t_vmInventoryData = t_vmInventoryData.trim();
                    JsonObject vmInventoryJobj = getParsedJsonObject(t_vmInventoryData);
                    if (vmInventoryJobj != null && vmInventoryJobj.has("tables")) {
                        JsonArray vmInventoryjson = (JsonArray) (vmInventoryJobj.get("tables"));
                        if (vmInventoryjson != null && vmInventoryjson.size() != 0) {
                            int reportGenSize = vmInventoryjson.size();
                            for (int k = 0; k < reportGenSize; k++) {
                                JsonObject reportObj = (JsonObject) (vmInventoryjson.get(k));
                                if (reportObj != null && reportObj.has("name")) {
                                    // Gson's toString keeps the quotes around string values, so
                                    // they are stripped before the name is compared and before the
                                    // cells are stored.
                                    String workspacName = replace(reportObj.get("name").toString(), "\"", "");
                                    if (workspacName != null && workspacName.trim().equalsIgnoreCase("PrimaryResult")) {
                                        JsonArray arrayName = (JsonArray) (reportObj.get("columns"));
                                        if (arrayName != null && arrayName.size() != 0) {
                                            JsonArray arrayValue = (JsonArray) (reportObj.get("rows"));
                                            if (arrayValue != null && arrayValue.size() != 0) {
                                                int arrayValueSize = arrayValue.size();
                                                for (int j = 0; j < arrayValueSize; j++) {
                                                    JsonArray inventoryJsonArray = (JsonArray) (arrayValue.get(j));
                                                    // Rows with fewer than five cells are dropped. The
                                                    // first five cells become one ~!~ joined string in
                                                    // query column order, e.g.
                                                    // Perf~!~1200~!~2400000~!~2000~!~true.
                                                    if (inventoryJsonArray != null && inventoryJsonArray.size() >= 5) {
                                                        String tableName = replace(inventoryJsonArray.get(0).toString(), "\"", "");
                                                        String entries = replace(inventoryJsonArray.get(1).toString(), "\"", "");
                                                        String size = replace(inventoryJsonArray.get(2).toString(), "\"", "");
                                                        String sizePerEntry = replace(inventoryJsonArray.get(3).toString(), "\"", "");
                                                        String isBillable = replace(inventoryJsonArray.get(4).toString(), "\"", "");
                                                        wvdQueryData.add(tableName + "~!~" + entries + "~!~" + size + "~!~" + sizePerEntry + "~!~" + isBillable);
                                                    }
                                                }//for json array value
                                            }//not null Or zero jason array values
                                        }//not null json array value
                                    }
                                }
                            }//for
                        }//Not null reports
                    }//not null dataOutput
                }//Not null final data list value
            }//for
        } catch (Exception e) {
            // A parse failure is logged, and the rows gathered up to that point are still
            // returned.
            String trace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile(entity, "Error", trace);
        }
        return wvdQueryData;
    }

}
