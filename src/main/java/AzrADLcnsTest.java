/*
 * Reports license usage for an Azure AD tenant, one measure row per subscribed SKU, built from
 * three Graph queries. computeMeasures first loads the group id-to-name map, then reads each
 * user's license assignment states into AssignLicenseHash, keyed by skuId, with each user marked
 * as direct or inherited from a group. It then reads the subscribed SKUs and, for each one, emits
 * enabled, consumed, available and warning counts and stores the list of assigned users. The
 * parsers pass records back as strings joined with "~!~", which computeMeasures splits by
 * position. The groups query must run before the users query so that group ids can be shown as
 * names.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrADLcnsTest extends AzureARMTestBase{

	/**
	 * The public tables are emptied by freeTest, and of them only AssignedDDHash (SKU part number
	 * to user list) and AssignLicenseHash (skuId to a table of user key to assignment mode) are
	 * filled in this class.
	 */
	public Hashtable TotalDDHash = new Hashtable();
	public Hashtable AssignedDDHash = new Hashtable();
	public Hashtable AvailableDDHash = new Hashtable();
	public Hashtable ExpiringDDHash = new Hashtable();
	public Hashtable AssignLicenseHash = new Hashtable();
	public Hashtable licensesHash = new Hashtable();
	/**
	 * Group id to group display name, filled by parseGroupJsonObject. freeTest does not reset it,
	 * so entries carry over from one run to the next.
	 */
	private Hashtable groupMappingHash = new Hashtable();

	public AzrADLcnsTest(String args[]) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest=true;	
	}

	/**
	 * Replaces the six public tables with empty ones so the next computeMeasures run starts
	 * without the previous run's assignments.
	 */
	public void freeTest() {
		TotalDDHash = new Hashtable();
		AssignedDDHash = new Hashtable();
		AvailableDDHash = new Hashtable();
		ExpiringDDHash = new Hashtable();
		AssignLicenseHash = new Hashtable();
		licensesHash = new Hashtable();
	}

	public void computeMeasures(Hashtable measureTable) {
		try {

			getAuthendicationForAAD();

			// The access token is looked up by reportingName, and nothing is collected unless a
			// non-blank token is found.
			if ((AzureAccessTokenHashForAAD != null) && (AzureAccessTokenHashForAAD.containsKey(this.reportingName))) {
				String azureAccessToken = (String) AzureAccessTokenHashForAAD.get(this.reportingName);
				if ((azureAccessToken != null) && (azureAccessToken.trim().length() != 0)) {

					collectADGroupDetails(azureAccessToken); //collect all group details


					//collect assigned licenses
					String ssoHttpWSURL = "users?$select=UserPrincipalName,DisplayName,licenseAssignmentStates";
					String userOutStr = connectHttpClientAndExecuteCmdForAAD(ssoHttpWSURL);


					// An empty users response ends the run before any SKU measures are added.
					if ((userOutStr == null) || (userOutStr.trim().length() == 0)) {
						return;
					}

					// Each entry is one license assignment state of one user, with seven fields in
					// the order UPN, display name, skuId, assigning group, state, error and last
					// update time.
					ArrayList assLicenselist = parseassLicenseJson(userOutStr); //parse the license json string
					if ((assLicenselist == null) || (assLicenselist.size() == 0)) {
						return ;
					}

					int listSize = assLicenselist.size();
					for (int i = 0; i < listSize; i++) {

						String str = (String) assLicenselist.get(i);
						if ((str == null) | (str.trim().length() == 0)) {
							continue;
						}
						str = str.trim();

						// Splits on the same separator that parseassLicenseJson used to join the
						// fields.
						ArrayList oneLineList = myTokenizer(str, "~!~");

						if ((oneLineList == null) || (oneLineList.size() < 6)) {
							continue;
						}

						String assUPN = (String) oneLineList.get(0);
						String assDisplayName = (String) oneLineList.get(1);
						String skuId = (String)oneLineList.get(2);
						String assignGroup = (String)oneLineList.get(3);
						String state = (String)oneLineList.get(4);
						String assError = (String)oneLineList.get(5);
						String assDate = (String)oneLineList.get(6);


						// Gson renders a JSON null as the text "null", so an empty assignedByGroup
						// means the license was assigned directly. Otherwise the group id is
						// replaced by its display name when the map has one.
						String strSkuId = "";
						if (assignGroup.equalsIgnoreCase("null")) {
							strSkuId = "Direct";
						} else {
							String groupDisplayName = (String) groupMappingHash.get(assignGroup);
							if((groupDisplayName!=null) && (groupDisplayName.trim().length() > 0)){
								strSkuId = "inherited("+groupDisplayName+")";
							}else{
								strSkuId = "inherited("+assignGroup+")";
							}
						}

						// Assignments are merged per SKU and per user, keyed "UPN~!~displayName".
						// For example, a user holding the same SKU directly and through group
						// Sales gets "Direct" first, and on the second record ",inherited(Sales)"
						// is appended, giving "Direct,inherited(Sales)".
						Hashtable skuIdHash = (Hashtable)AssignLicenseHash.get(skuId);
						if(skuIdHash!=null){
							String skuAUPNV = (String)skuIdHash.get(assUPN+"~!~"+assDisplayName);
							if((skuAUPNV!=null) && (skuAUPNV.trim().length() > 0)){
								skuAUPNV = skuAUPNV + ","+strSkuId;
								strSkuId = skuAUPNV;
							}
						}else{
							skuIdHash = new Hashtable();
						}

						skuIdHash.put(assUPN+"~!~"+assDisplayName,strSkuId);
						AssignLicenseHash.put(skuId, skuIdHash);

					}

					//collect total licenses
					ssoHttpWSURL = "subscribedSkus";
					// Second phase: the tenant's subscribed SKUs give the per-SKU unit counts.
					String licensesOutStr = connectHttpClientAndExecuteCmdForAAD(ssoHttpWSURL);

					if ((licensesOutStr == null) || (licensesOutStr.trim().length() == 0)) {
						if (isDebugOn) {
							System.out.println("["+ this.entity +"] licensesOutStr is null or empty. So return!");
						}
						return;
					}
					licensesOutStr = licensesOutStr.trim();
					if (isDebugOn) {
						System.out.println("["+ this.entity +"] licensesOutStr: "+ licensesOutStr);
					}


					// Each entry holds seven fields in the order capabilityStatus, consumedUnits,
					// skuPartNumber, enabled, suspended, warning and skuId, which matches indices
					// 0 to 6 below.
					ArrayList licenselist = parseJsonObject(licensesOutStr); //parse the license json string

					if ((licenselist == null) || (licenselist.size() == 0)) {
						return ;
					}

					double subNumber = 0;
					double assNumber = 0;
					double avbNumber = 0;
					double expNumber = 0;

					ArrayList avbDisplayList = new ArrayList();

					listSize = licenselist.size();
					for (int i = 0; i < listSize; i++) {

						String str = (String) licenselist.get(i);
						if ((str == null) | (str.trim().length() == 0)) {
							continue;
						}
						str = str.trim();

						ArrayList oneLineList = myTokenizer(str, "~!~");

						if ((oneLineList == null) || (oneLineList.size() < 7)) {
							continue;
						}
						double subUnit = 0;
						double assUnit = 0;
						double avbUnit = 0;
						double expUnit = 0;
						

						String capabilityStatus = (String) oneLineList.get(0);
						String consumedUnitsStr = (String) oneLineList.get(1);
						String skuPartNumber = (String) oneLineList.get(2);
						String enabledUnitsStr = (String) oneLineList.get(3);
						String suspendedUnitsStr = (String) oneLineList.get(4);
						String warningUnitsStr = (String) oneLineList.get(5);
						
						String skuId = (String) oneLineList.get(6);
						
						// A non-numeric count throws NumberFormatException, which the outer catch
						// logs. The SKUs that follow in the list are then not processed.
						double consumedUnits = Double.parseDouble(consumedUnitsStr);
						double enabledUnits = Double.parseDouble(enabledUnitsStr);
						double warningUnits = Double.parseDouble(warningUnitsStr);
						
						ArrayList assignUpnList = new ArrayList();
						// The SKU is joined to the assignments by skuId, and each user key is
						// extended to "UPN~!~displayName~!~mode".
						Hashtable skuIdHash = (Hashtable)AssignLicenseHash.get(skuId);
						if((skuIdHash!=null) && (skuIdHash.size() > 0)){
							Enumeration eht = skuIdHash.keys();
							while(eht.hasMoreElements()){
								String assignUPN = (String)eht.nextElement();
								if((assignUPN == null) || (assignUPN.trim().length() == 0)) {
									continue;
								}
								assignUPN = assignUPN.trim();								
								String assignModel = (String)skuIdHash.get(assignUPN);
								
								if((assignModel == null) || (assignModel.trim().length() == 0)) {									
									continue;
								}
								assignUPN = assignUPN + "~!~"+assignModel.trim();
								assignUpnList.add(assignUPN);
							}
							
							
						}
						
												
						// Only SKUs with at least one assigned user get an entry, and the entry is
						// keyed by part number, not by skuId.
						if((assignUpnList!=null) && (assignUpnList.size() > 0)){
							AssignedDDHash.put(skuPartNumber, assignUpnList);
						}

						if (consumedUnits != 0) {
							subUnit = subUnit + consumedUnits;
						}
						if (enabledUnits != 0) {
							assUnit = assUnit + enabledUnits;
						}
						if (warningUnits != 0) {
							expUnit = expUnit + warningUnits;
						}

						//available units = enabled units - consumed units
						avbUnit = assUnit-subUnit;
						
						// Values are added in the order enabled, consumed, available, warning, and
						// this is the order addNewMeasure receives for the row named by
						// skuPartNumber.
						ArrayList arrList = new ArrayList();

						arrList.add(new Double(assUnit));
						arrList.add(new Double(subUnit));
						arrList.add(new Double(avbUnit));
						arrList.add(new Double(expUnit));

						addNewMeasure(skuPartNumber, arrList);

					}

				}

			}
		} catch (Exception e) {
			// Any exception ends the whole run and is written with its stack trace to the error
			// file.
			String strError = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("Error", this.entity, strError);
		}
	}
	
	/**
	 * Fetches the groups endpoint and hands a non-blank response to parseGroupJsonObject. Failures
	 * are printed rather than logged, so computeMeasures continues with whatever group names were
	 * loaded.
	 */
	private void collectADGroupDetails(String azureAccessToken){
		try {			
			String ssoHttpWSURL = "groups";			
			String groupOutStr = connectHttpClientAndExecuteCmdForAAD(ssoHttpWSURL);
			if ((groupOutStr == null) || (groupOutStr.trim().length() == 0)) {
				if (isDebugOn) {
					System.out.println("["+ this.entity +"] groupOutStr is null or empty. So return!");
				}				
				return;
			}
			
			groupOutStr = groupOutStr.trim();

			if (isDebugOn) {
				System.out.println("["+ this.entity +"] groupOutStr: "+ groupOutStr);
			}
			
			parseGroupJsonObject(groupOutStr);
		
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Walks every page returned by collectPaginatedData and records id to displayName for each
	 * group. A page that fails to parse, or has an empty "value" array, stops the scan of the
	 * pages after it.
	 */
	private void parseGroupJsonObject(String acctsOutStr){
		 
		try{

			ArrayList jsonArr = collectPaginatedData(acctsOutStr,"Graph");
			int arrSize = jsonArr.size();

			for(int a=0;a<arrSize;a++){

				String arrStr = (String)jsonArr.get(a);
				if((arrStr==null) || (arrStr.trim().length()==0)){
					continue;
				}

				arrStr = arrStr.trim();
				JsonObject rootObj = getParsedJsonObject(arrStr);


				if (rootObj == null) {
					return;
				}
				
				if (rootObj.has("value")) {
					JsonArray valueArr = (JsonArray) rootObj.get("value");
					if ((valueArr == null) || (valueArr.size() == 0)) {
						return;
					}
					int valueArrSize = valueArr.size();
					String subscriptionId = "";
					String displayName = "";
					for (int j = 0; j < valueArrSize; j++) {

						JsonObject tmpJsonObj = (JsonObject) valueArr.get(j);

						if (tmpJsonObj == null) {
							continue;
						}
												
						String systemName = "-";
						String osVersion = "-";

						// Quotes are stripped from the JSON text of id and displayName before they
						// are stored. A group with an id but no displayName throws here, and the
						// catch below logs it.
						if (tmpJsonObj.has("id")) {
							String groupId = tmpJsonObj.get("id").toString();
							groupId = replace(groupId,"\"","").trim();
							String groupDisplayName = tmpJsonObj.get("displayName").toString();
							groupDisplayName = replace(groupDisplayName,"\"","").trim();
							groupMappingHash.put(groupId,groupDisplayName);
						}

					}

				}
			}
		}catch(Exception e){
			String strError = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("Error", this.entity, strError);
		}
	}

	
	
	
	/**
	 * Turns the paged users response into one "~!~"-joined record per license assignment state. A
	 * user with an empty licenseAssignmentStates array produces no record.
	 */
	private ArrayList parseassLicenseJson(String jsonStr) {
		ArrayList outList = new ArrayList();
		//gather all pages of the Graph response
		try {

			ArrayList jsonArr = collectPaginatedData(jsonStr,"Graph");
			int arrSize = jsonArr.size();
			for(int a=0;a<arrSize;a++){

				String arrStr = (String)jsonArr.get(a);
				if((arrStr==null) || (arrStr.trim().length()==0)){
					continue;
				}

				JsonObject rootObj = getParsedJsonObject(arrStr);


				// An unparsable page returns a new empty list, so records from earlier pages are
				// dropped as well.
				if (rootObj == null) {
					return new ArrayList();
				}

				if (rootObj.has("value")) {
					JsonArray valueArr = (JsonArray) rootObj.get("value");
					int valueArrSize = valueArr.size();
					String assUPN = "";
					String assDisplayName = "";
					for (int j = 0; j < valueArrSize; j++) {
						JsonObject tmpUserJsonObj = (JsonObject) valueArr.get(j);

						if (tmpUserJsonObj == null) {
							continue;
						}

						assUPN = tmpUserJsonObj.get("userPrincipalName").toString();
						assUPN = replace(assUPN,"\"","").trim();

						assDisplayName = tmpUserJsonObj.get("displayName").toString();
						assDisplayName = replace(assDisplayName,"\"","").trim();

						JsonArray samNamesArr = (JsonArray) tmpUserJsonObj.get("licenseAssignmentStates");
						String assignMode = "";

						String assignGroup = "";
						String skuId = "";
						String assignDisabledService ="";
						String assignState = "";
						String assError = "";
						String assUpDate = "";


						int samNamesArrSize = samNamesArr.size();
						for (int z = 0; z < samNamesArrSize; z++) {

							JsonObject tmpJsonObj = (JsonObject) samNamesArr.get(z);
							if (tmpJsonObj == null) {
								continue;
							}

							// Each field is taken from the JSON text of its element with the
							// quotes removed. A missing key throws, ending the parse with the
							// records gathered so far.
							skuId = tmpJsonObj.get("skuId").toString();
							skuId = replace(skuId,"\"","").trim();

							assignDisabledService = tmpJsonObj.get("disabledPlans").toString();
							assignDisabledService = replace(assignDisabledService,"\"","").trim();
							
							assignGroup = tmpJsonObj.get("assignedByGroup").toString();
							assignGroup = replace(assignGroup,"\"","").trim();

							assignState = tmpJsonObj.get("state").toString();
							assignState = replace(assignState,"\"","").trim();

							assError = tmpJsonObj.get("error").toString();
							assError = replace(assError,"\"","").trim();

							assUpDate = tmpJsonObj.get("lastUpdatedDateTime").toString();
							assUpDate = replace(assUpDate,"\"","").trim();

							// The order of these seven fields is the one computeMeasures reads by
							// index, with the assigning group at index 3.
							assignMode = assUPN +"~!~"+ assDisplayName + "~!~"+skuId+"~!~"+assignGroup+"~!~"+assignState+"~!~"+assError+"~!~"+assUpDate;
							outList.add(assignMode);
						}

					}

				}
			}

		} catch (Exception e) {
			String strError = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("Error", this.entity, strError);
		}

		return outList;
	}



	/**
	 * Turns the paged subscribedSkus response into one seven-field "~!~" record per SKU. A page
	 * that cannot be parsed, or has an empty "value" array, makes the method return an empty list.
	 */
	private ArrayList parseJsonObject(String jsonStr) {
		ArrayList outList = new ArrayList();
		//gather all pages of the Graph response
		try {

			ArrayList jsonArr = collectPaginatedData(jsonStr,"Graph");
			int arrSize = jsonArr.size();

			for(int a=0;a<arrSize;a++){

				String arrStr = (String)jsonArr.get(a);
				if((arrStr==null) || (arrStr.trim().length()==0)){
					continue;
				}

				arrStr = arrStr.trim();
				JsonObject rootObj = getParsedJsonObject(arrStr);


				if (rootObj == null) {
					return new ArrayList();
				}

				if (rootObj.has("value")) {
					JsonArray valueArr = (JsonArray) rootObj.get("value");
					if ((valueArr == null) || (valueArr.size() == 0)) {
						return new ArrayList();
					}
					int valueArrSize = valueArr.size();
					for (int j = 0; j < valueArrSize; j++) {

						JsonObject tmpJsonObj = (JsonObject) valueArr.get(j);

						if (tmpJsonObj == null) {
							continue;
						}

						String capabilityStatus = tmpJsonObj.get("capabilityStatus").toString();
						capabilityStatus = replace(capabilityStatus,"\"","").trim();

						String consumedUnits = tmpJsonObj.get("consumedUnits").toString();
						consumedUnits = replace(consumedUnits,"\"","").trim();

						String skuPartNumber = tmpJsonObj.get("skuPartNumber").toString();
						skuPartNumber = replace(skuPartNumber,"\"","").trim();
						
						String skuId = tmpJsonObj.get("skuId").toString();
						skuId = replace(skuId,"\"","").trim();
						
						// SKUs without a prepaidUnits object are skipped, because their enabled
						// and warning counts cannot be read.
						JsonElement joEl = tmpJsonObj.get("prepaidUnits");
						if(joEl==null){
							continue;
						}
						if(!joEl.isJsonObject()){							
							continue;
						}
						JsonObject prepaidUnitsObj = joEl.getAsJsonObject();
						if (prepaidUnitsObj == null) {
							continue;
						}

						String enabledUnits = prepaidUnitsObj.get("enabled").toString();
						String suspendedUnits = prepaidUnitsObj.get("suspended").toString();
						String warningUnits = prepaidUnitsObj.get("warning").toString();

						enabledUnits = replace(enabledUnits,"\"","");
						suspendedUnits = replace(suspendedUnits,"\"","");
						warningUnits = replace(warningUnits,"\"","");

						// Unlike the other fields, the unit counts are not trimmed, and they are
						// parsed as doubles by the caller.
						String str = capabilityStatus + "~!~" + consumedUnits + "~!~" + skuPartNumber + "~!~" + enabledUnits + "~!~"+ suspendedUnits + "~!~" + warningUnits+ "~!~" + skuId;

						outList.add(str);

					}

				}
			}

		} catch (Exception e) {
			String strError = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("Error", this.entity, strError);
		}
		if (isDebugOn) {
			System.out.println("[AzrADInfoTest] licenses details outList--->"+ outList);
		}
		return outList;
	}


}
