/*
 * Collects Azure virtual network gateway measures. For each subscription and resource group it
 * lists the gateways through the Resource Manager API, flattens each gateway's configuration into
 * '~!~'-joined strings kept per gateway key, reads recent platform metrics, and counts diagnostic
 * log events from the Log Analytics workspace named in the gateway's diagnostic settings.
 * computeMeasures drives each run and calls the parsing helpers. getWebSpaceLogData fills the
 * shared event tables through parseWvdQueryOutput, and this must happen before the counts are
 * read. Per-run tables are replaced at the start of every run, while the workspace and lookup-time
 * caches are static and outlive runs.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;

/**
 * Each gateway with a name and a properties object yields one 40-value measure list, passed to
 * addNewMeasure under a key of the form subscription:resourceGroup:gateway, or
 * resourceGroup:gateway when withoutSubscriptionID is set.
 */
public class AzrVpnGtwyTest extends AzureARMTestBase {	
	/**
	 * Maps each gateway key to its SKU detail string built in computeMeasures; it is refilled on
	 * every run.
	 */
	public Hashtable ddHash = new Hashtable();
	public boolean isDebugOn = false;
	/**
	 * Maps a gateway key to its list of IP configuration strings, each the configuration name,
	 * allocation method and state joined to the public IP detail from getParsedPublicIpOut.
	 */
	public Hashtable ipConfigHash = new Hashtable();
	public Hashtable rootCrtfctHash = new Hashtable();
	public Hashtable revokdCrtfctHash = new Hashtable();
	public Hashtable ipSecPolicyHash = new Hashtable();
	public Hashtable radiusSrvrHash = new Hashtable();
	public Hashtable vpnProtocolHash = new Hashtable();
	public Hashtable authenticationHash = new Hashtable();
	public Hashtable IkeDiagHash = new Hashtable();
	public Hashtable p2sDiagHash = new Hashtable();
	public Hashtable routeDisCnctdHash = new Hashtable();
	public Hashtable routeUpdatHash = new Hashtable();
	public Hashtable routeCnctdHash = new Hashtable();
	public Hashtable disConnctdTunnlHash = new Hashtable();
	public Hashtable connectedTunnlHash = new Hashtable();
	/**
	 * This table and the eight event tables above and below it are keyed like the log rows:
	 * subscription:resourceGroup:resource, or resourceGroup:resource without a subscription ID.
	 * Each value is a list of five-field '~!~' event strings added by parseWvdQueryOutput.
	 */
	public Hashtable successGtwyHash = new Hashtable();
	public Hashtable failureGtwyHash = new Hashtable();
	/**
	 * Static, so every instance in the JVM shares it. It maps a gateway key to the workspace ID
	 * found in its diagnostic settings, and survives freeTest and the per-run resets.
	 */
	private static Hashtable workspaceURL = new Hashtable();
	/**
	 * Static map from gateway key to the time in milliseconds of the last diagnostic-settings
	 * lookup. It is stored even when the lookup found no workspace, so failed lookups are retried
	 * only after the wait.
	 */
	private static Hashtable lastCollectedTimeHash = new Hashtable();
	/**
	 * Holds the gateway keys seen before, and is compared with each subscription's current keys so
	 * that gateways that vanished lose their cached workspace entries.
	 */
	private ArrayList prevVPNList = new ArrayList();
	
	/**
	 * These nine flags are set from test parameters in the constructor.
	 */
	public boolean isGtwySuccDD = false;//Gateway_success_DD
	public boolean isGtwyFaildDD = false;//Gateway_failed_DD
	public boolean isTunlCnctdDD = false;//Tunnel_connected_DD
	public boolean isTunlDscnctdDD = false;//Tunnel_disconnected_DD
	public boolean isRouteCnctd = false;//Routes_connected_DD
	public boolean isRouteDscnctdDD = false;//Routes_disconnected_DD
	public boolean isRouteUpdateDD = false;//Routes_updates_DD
	public boolean isp2sEventsDD = false;//P2S_events_DD
	public boolean isIkeEventsDD = false;//Ike_events_DD
	
	/**
	 * Reads the nine flags from parameters by their names. A flag is set only when the value
	 * equals "true", ignoring case.
	 */
	public AzrVpnGtwyTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// The comparison runs on the untrimmed value, so a value with surrounding spaces such as "
		// true " leaves the flag false.
		String gtwySuccTemp = getValueForParam("Gateway_success_DD");
		if (gtwySuccTemp != null && gtwySuccTemp.trim().length() > 0 && gtwySuccTemp.equalsIgnoreCase("true"))
			isGtwySuccDD = true;
		String gtwyFaildTemp = getValueForParam("Gateway_failed_DD");
		if (gtwyFaildTemp != null && gtwyFaildTemp.trim().length() > 0 && gtwyFaildTemp.equalsIgnoreCase("true"))
			isGtwyFaildDD = true;
		String tunlCnctTemp = getValueForParam("Tunnel_connected_DD");
		if (tunlCnctTemp != null && tunlCnctTemp.trim().length() > 0 && tunlCnctTemp.equalsIgnoreCase("true"))
			isTunlCnctdDD = true;
		String tunlDscTemp = getValueForParam("Tunnel_disconnected_DD");
		if (tunlDscTemp != null && tunlDscTemp.trim().length() > 0 && tunlDscTemp.equalsIgnoreCase("true"))
			isTunlDscnctdDD = true;
		String routeCnctTemp = getValueForParam("Routes_connected_DD");
		if (routeCnctTemp != null && routeCnctTemp.trim().length() > 0 && routeCnctTemp.equalsIgnoreCase("true"))
			isRouteCnctd = true;
		String routeDscnctTemp = getValueForParam("Routes_disconnected_DD");
		if (routeDscnctTemp != null && routeDscnctTemp.trim().length() > 0 && routeDscnctTemp.equalsIgnoreCase("true"))
			isRouteDscnctdDD = true;
		String routeUpdateTemp = getValueForParam("Routes_updates_DD");
		if (routeUpdateTemp != null && routeUpdateTemp.trim().length() > 0 && routeUpdateTemp.equalsIgnoreCase("true"))
			isRouteUpdateDD = true;
		String p2sTemp = getValueForParam("P2S_events_DD");
		if (p2sTemp != null && p2sTemp.trim().length() > 0 && p2sTemp.equalsIgnoreCase("true"))
			isp2sEventsDD = true;
		String ikeEventTemp = getValueForParam("Ike_events_DD");
		if (ikeEventTemp != null && ikeEventTemp.trim().length() > 0 && ikeEventTemp.equalsIgnoreCase("true"))
			isIkeEventsDD = true;
	}
	
	/**
	 * Replaces every per-run table with an empty one. The static workspace caches and prevVPNList
	 * are left as they are.
	 */
	@Override
	public void freeTest() {
		ddHash = new Hashtable();
		ipConfigHash = new Hashtable();
		rootCrtfctHash = new Hashtable();
		revokdCrtfctHash = new Hashtable();
		ipSecPolicyHash = new Hashtable();
		radiusSrvrHash = new Hashtable();
		vpnProtocolHash = new Hashtable();
		authenticationHash = new Hashtable();
		IkeDiagHash = new Hashtable();
		p2sDiagHash = new Hashtable();
		routeDisCnctdHash = new Hashtable();
		routeUpdatHash = new Hashtable();
		routeCnctdHash = new Hashtable();
		disConnctdTunnlHash = new Hashtable();
		connectedTunnlHash = new Hashtable();
		successGtwyHash = new Hashtable();
		failureGtwyHash = new Hashtable();
	}

	/**
	 * Starts by replacing the per-run tables, so counts and configuration lists from a previous
	 * run never leak into this one.
	 */
	public void computeMeasures(Hashtable measureParams) {
		ddHash = new Hashtable();
		ipConfigHash = new Hashtable();
		rootCrtfctHash = new Hashtable();
		revokdCrtfctHash = new Hashtable();
		ipSecPolicyHash = new Hashtable();
		radiusSrvrHash = new Hashtable();
		vpnProtocolHash = new Hashtable();
		authenticationHash = new Hashtable();
		vpnProtocolHash = new Hashtable();
		IkeDiagHash = new Hashtable();
		p2sDiagHash = new Hashtable();
		routeDisCnctdHash = new Hashtable();
		routeUpdatHash = new Hashtable();
		routeCnctdHash = new Hashtable();
		disConnctdTunnlHash = new Hashtable();
		connectedTunnlHash = new Hashtable();
		successGtwyHash = new Hashtable();
		failureGtwyHash = new Hashtable();
		// Any exception ends the whole run and is written to the error file, so gateways after the
		// failing one get no measures in that run.
		try{
			String str = "";
			ArrayList queriedWorkspaces = new ArrayList();
			// These three calls come before the subscription tables are read, and the check below
			// reads those tables right after them.
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();
			// With no subscriptions or no service map, the run ends and the remembered gateway
			// list is cleared.
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				prevVPNList = new ArrayList();
				return;
			}
			// The list under reportingName holds subscription IDs. Blank entries are skipped in
			// the loop below.
			ArrayList tempList = (ArrayList) subscriptionIDTable.get(reportingName);
			if(tempList == null || tempList.size() == 0) {
				prevVPNList = new ArrayList();
				return;
			}
			int sz = tempList.size();
			for(int i=0; i<sz; i++) {
				str = (String) tempList.get(i);
				if(str == null || str.trim().length() == 0) {
					continue;
				}
				String temp = str.trim();
				Hashtable tempHash = new Hashtable();
				// The service map is keyed "subscription:reportingName" and maps a resource type
				// to a list. Entries under the gateway type are used as resource group names in
				// the URL built below.
				if(subscriptionAndServiceHash.containsKey(temp+":"+reportingName)) {
					tempHash = (Hashtable) subscriptionAndServiceHash.get(temp+":"+reportingName);
				}
				if(tempHash == null || tempHash.size() == 0 || !tempHash.containsKey("Microsoft.Network/virtualNetworkGateways")) {
					continue;
				}
				ArrayList vpnList = (ArrayList) tempHash.get("Microsoft.Network/virtualNetworkGateways");
				if(vpnList == null || vpnList.size() == 0) {
					continue;
				}
				ArrayList currentVPNList = new ArrayList();
				String inpVPN = "";
				int vpnSize = vpnList.size();
				for(int j=0; j<vpnSize; j++) {
					inpVPN = (String) vpnList.get(j);
					if(inpVPN == null || inpVPN.trim().length() == 0) {
						continue;
					}
					inpVPN = inpVPN.trim();
					// Lists the gateways in one resource group for subscription temp. An empty
					// reply skips only this resource group.
					String resourceStatisticsData = connectHttpClientAndExecuteCmd("resourcegroups/"+inpVPN+"/providers/Microsoft.Network/virtualNetworkGateways?api-version=2020-11-01", temp);
					if(resourceStatisticsData == null || resourceStatisticsData.length() == 0) {
						continue;
					}
					// Each entry of the paginated result is treated as one JSON page with a
					// "value" array of gateways.
					ArrayList dataList1 = collectPaginatedData(resourceStatisticsData, "ARM");
					int mainSz = dataList1.size();
					for(int k=0; k<mainSz; k++) {
						resourceStatisticsData = (String) dataList1.get(k);
						if(resourceStatisticsData == null || resourceStatisticsData.trim().length() == 0) {
							continue;
						}
						JsonObject mainObj = getParsedJsonObject(resourceStatisticsData.trim());
						JsonArray valJA = (JsonArray) mainObj.get("value");  
						if(valJA == null || valJA.size() == 0) {
							continue;
						}
						int valSz = valJA.size();
						// These lists are re-created for every gateway below. Each gateway's
						// configuration is stored in the tables under its own key, so nothing
						// carries over between gateways.
						ArrayList ipConfigList = new ArrayList();
						ArrayList rootCrtfctList = new ArrayList();
						ArrayList revokdCrtfctList = new ArrayList();
						ArrayList radiusSrvrList = new ArrayList();
						ArrayList vpnProtocolList = new ArrayList();
						ArrayList ipSecPolicyList = new ArrayList();
						ArrayList authenticationList = new ArrayList();
						for(int l=0; l<valSz; l++) {
							JsonObject jo = (JsonObject) valJA.get(l);
							// Entries without an "id" are skipped and produce no measure.
							if(jo != null && jo.has("id")) {
								String id = "";
								String name = "";
								String location = "";
								String etag = "";
								String provisioningState = "";
								String resourceGuid = "";
								String gatewayType = "";
								String vpnType = "";
								String vpnGatewayGeneration = "";
								String enableBgp = "";
								String enablePrivateIpAddress = "";
								String activeActive = "";
								String skuName = "";
								String skuTier = "";
								String skuCapacity = "";
								ipConfigList = new ArrayList();
								rootCrtfctList = new ArrayList();
								revokdCrtfctList = new ArrayList();
								radiusSrvrList = new ArrayList();
								vpnProtocolList = new ArrayList();
								ipSecPolicyList = new ArrayList();
								authenticationList = new ArrayList();
								// Gson's toString keeps the JSON quotes around strings, so every
								// read strips them with replace. For example "eastus" with its
								// quotes becomes eastus.
								if(jo.has("name"))
									name = replace(jo.get("name").toString(), "\"", "");
								if(jo.has("location"))
									location = replace(jo.get("location").toString(), "\"", "");
								if(jo.has("etag"))
									etag = replace(jo.get("etag").toString(), "\"", "");
								// A gateway without a name or a properties object gets no key, no
								// table entries and no measure.
								if(name != null && name.length() != 0 && jo.has("properties")) {
									JsonObject tempObj = jo.get("properties").getAsJsonObject();
									if(tempObj.has("provisioningState"))
										provisioningState = replace(tempObj.get("provisioningState").toString(), "\"", "");
									if(tempObj.has("gatewayType"))
										gatewayType = replace(tempObj.get("gatewayType").toString(), "\"", "");
									if(tempObj.has("vpnType"))
										vpnType = replace(tempObj.get("vpnType").toString(), "\"", "");
									if(tempObj.has("vpnGatewayGeneration"))
										vpnGatewayGeneration = replace(tempObj.get("vpnGatewayGeneration").toString(), "\"", "");
									if(tempObj.has("enableBgp"))
										enableBgp = replace(tempObj.get("enableBgp").toString(), "\"", "");
									if(tempObj.has("enablePrivateIpAddress"))
										enablePrivateIpAddress = replace(tempObj.get("enablePrivateIpAddress").toString(), "\"", "");
									if(tempObj.has("activeActive"))
										activeActive = replace(tempObj.get("activeActive").toString(), "\"", "");
									// The SKU name, tier and capacity are read together. A sku
									// object lacking any one of them throws, and the run's outer
									// catch ends collection.
									if(tempObj.has("sku")) {
										JsonObject tempObj2 = tempObj.get("sku").getAsJsonObject();
										skuName = replace(tempObj2.get("name").toString(), "\"", "");
										skuTier = replace(tempObj2.get("tier").toString(), "\"", "");
										skuCapacity = replace(tempObj2.get("capacity").toString(), "\"", "");
									}
									if(tempObj.has("ipConfigurations")) {
										JsonArray tempObj2 = (JsonArray) tempObj.get("ipConfigurations");
										if(tempObj2 == null || tempObj2.size() == 0) {
											
										} else {
											int ovsz = tempObj2.size();
											// A configuration's public IP is fetched by its
											// resource ID. Only configurations whose public IP
											// lookup returns non-empty detail are added to
											// ipConfigList.
											for(int m=0; m<ovsz; m++) {
												JsonObject innerObj = (JsonObject) tempObj2.get(m);
												if(innerObj != null) {
													String tempName = replace(innerObj.get("name").toString(), "\"", "");
													String privateIPAllocationMethod = "";
													String provisioningState2 = "";
													String publicIPAddress = "";
													JsonElement tempEle = innerObj.get("properties");
													if(tempEle != null && tempEle.isJsonObject()) {
														JsonObject tempObj3 = tempEle.getAsJsonObject();
														if(tempObj3 != null) {
															provisioningState2 = replace(tempObj3.get("provisioningState").toString(), "\"", "");
															privateIPAllocationMethod = replace(tempObj3.get("privateIPAllocationMethod").toString(), "\"", "");
															JsonElement tempEle2 = tempObj3.get("publicIPAddress");
															if(tempEle2 != null && tempEle2.isJsonObject()) {
																JsonObject tempObj32 = tempEle2.getAsJsonObject();
																if(tempObj32 != null && tempObj32.has("id")) {
																	publicIPAddress = replace(tempObj32.get("id").toString(), "\"", "");
																	String cmdString = "";
																	// The public IP ID is a full resource path, so only
																	// the API version is appended before the
																	// subscription-level call.
																	cmdString = publicIPAddress.trim()+"?api-version=2020-11-01";
																	resourceStatisticsData = executeCmdForSubscription(cmdString);
																	if(resourceStatisticsData == null || resourceStatisticsData.trim().length() == 0) {
																		// This continue skips only the current IP
																		// configuration, not the gateway.
																		continue;
																	}
																	// Example entry: a configuration named ipcfg1 with
																	// method Dynamic and state Succeeded becomes
																	// "ipcfg1~!~Dynamic~!~Succeeded~!~" followed by the
																	// eight public IP fields.
																	String publicIpOut = getParsedPublicIpOut(resourceStatisticsData);
																	if(publicIpOut != null && publicIpOut.trim().length() != 0)
																		ipConfigList.add(tempName+"~!~"+privateIPAllocationMethod+"~!~"+provisioningState2+"~!~"+publicIpOut);
																}
															}
														}
													}
												}
											}
										}
									}
									if(tempObj.has("vpnClientConfiguration")) {
										JsonElement tmpObj = tempObj.get("vpnClientConfiguration");
										if(tmpObj != null) {
											JsonObject objj = (JsonObject) tmpObj;
											// Revoked and root certificates share the layout
											// name~!~etag~!~state~!~certData. Entries without a
											// name are skipped, and an entry without properties
											// keeps empty state and data.
											JsonArray arr = (JsonArray) objj.get("vpnClientRevokedCertificates");
											if(arr != null && arr.size() > 0) {
												int arSz = arr.size();
												for(int k2=0; k2<arSz; k2++) {
													JsonObject arejo = (JsonObject) arr.get(k2);
													if(arejo == null || !arejo.isJsonObject() || !arejo.has("name")) {
														continue;
													}
													String name2 = replace(arejo.get("name").toString(), "\"", "");
													String etag2 = replace(arejo.get("etag").toString(), "\"", "");
													String provisioningState2 = "";
													String publicCertData = "";
													JsonElement arej = arejo.get("properties");
													if(arej != null && arej.isJsonObject()) {
														JsonObject tempObj3 = arej.getAsJsonObject();
														provisioningState2 = replace(tempObj3.get("provisioningState").toString(), "\"", "");
														publicCertData = replace(tempObj3.get("publicCertData").toString(), "\"", "");
													}
													// The certificate lists are gathered in JSON array
													// order, and a gateway's certificate counts below
													// equal the sizes of these lists.
													revokdCrtfctList.add(name2+"~!~"+etag2+"~!~"+provisioningState2+"~!~"+publicCertData);
												}
											}
											arr = (JsonArray) objj.get("vpnClientRootCertificates");
											if(arr != null && arr.size() > 0) {
												int arSz = arr.size();
												for(int k2=0; k2<arSz; k2++) {
													JsonObject arejo = (JsonObject) arr.get(k2);
													if(arejo == null || !arejo.isJsonObject() || !arejo.has("name")) {
														continue;
													}
													String name2 = replace(arejo.get("name").toString(), "\"", "");
													String etag2 = replace(arejo.get("etag").toString(), "\"", "");
													String provisioningState2 = "";
													String publicCertData = "";
													JsonElement arej = arejo.get("properties");
													if(arej != null && arej.isJsonObject()) {
														JsonObject tempObj3 = arej.getAsJsonObject();
														provisioningState2 = replace(tempObj3.get("provisioningState").toString(), "\"", "");
														publicCertData = replace(tempObj3.get("publicCertData").toString(), "\"", "");
													}
													rootCrtfctList.add(name2+"~!~"+etag2+"~!~"+provisioningState2+"~!~"+publicCertData);
												}
											}
											// Each IPsec policy needs a dhGroup to be kept and
											// becomes eight '~!~' fields in the order read below.
											arr = (JsonArray) objj.get("vpnClientIpsecPolicies");
											if(arr != null && arr.size() > 0) {
												int arSz = arr.size();
												for(int k2=0; k2<arSz; k2++) {
													JsonObject tserjo = (JsonObject) arr.get(k2);
													if(tserjo == null || !tserjo.isJsonObject() || !tserjo.has("dhGroup")) {
														continue;
													}
													String dhGroup =  replace(tserjo.get("dhGroup").toString(), "\"", "");
													String ikeEncryption =  replace(tserjo.get("ikeEncryption").toString(), "\"", "");
													String ikeIntegrity =  replace(tserjo.get("ikeIntegrity").toString(), "\"", "");
													String ipsecEncryption =  replace(tserjo.get("ipsecEncryption").toString(), "\"", "");
													String ipsecIntegrity =  replace(tserjo.get("ipsecIntegrity").toString(), "\"", "");
													String pfsGroup =  replace(tserjo.get("pfsGroup").toString(), "\"", "");
													String saDataSizeKilobytes =  replace(tserjo.get("saDataSizeKilobytes").toString(), "\"", "");
													String saLifeTimeSeconds =  replace(tserjo.get("saLifeTimeSeconds").toString(), "\"", "");
													ipSecPolicyList.add(dhGroup+"~!~"+ikeEncryption+"~!~"+ikeIntegrity+"~!~"+ipsecEncryption+"~!~"+ipsecIntegrity+"~!~"+pfsGroup+"~!~"+saDataSizeKilobytes+"~!~"+saLifeTimeSeconds);
												}
											}
											// Each RADIUS entry is stored as
											// address~!~secret~!~score. Note that the secret comes
											// before the score, unlike the read order.
											arr = (JsonArray) objj.get("radiusServers");
											if(arr != null && arr.size() > 0) {
												int arSz = arr.size();
												for(int k2=0; k2<arSz; k2++) {
													JsonObject rsejo = (JsonObject) arr.get(k2);
													if(rsejo == null || !rsejo.isJsonObject() || !rsejo.has("radiusServerAddress")) {
														continue;
													}
													String radiusServerAddress = replace(rsejo.get("radiusServerAddress").toString(), "\"", "");
													String radiusServerScore = replace(rsejo.get("radiusServerScore").toString(), "\"", "");
													String radiusServerSecret = replace(rsejo.get("radiusServerSecret").toString(), "\"", "");
													radiusSrvrList.add(radiusServerAddress+"~!~"+radiusServerSecret+"~!~"+radiusServerScore);
												}
											}
											// Protocols and authentication types are plain string
											// arrays. Non-primitive elements are skipped, so the
											// counts include only string-like entries.
											JsonArray tempObj2 = (JsonArray) objj.get("vpnClientProtocols");
											if(tempObj2 == null || tempObj2.size() == 0) {
											} else {
												int ovsz = tempObj2.size();
												for(int m=0; m<ovsz; m++) {
													JsonElement ele = tempObj2.get(m);
													if(ele == null || !ele.isJsonPrimitive()) {
														continue;
													}
													vpnProtocolList.add(ele.getAsString());
												}
											}
											tempObj2 = (JsonArray) objj.get("vpnAuthenticationTypes");
											if(tempObj2 == null || tempObj2.size() == 0) {
											} else {
												int ovsz = tempObj2.size();
												for(int m=0; m<ovsz; m++) {
													JsonElement ele = tempObj2.get(m);
													if(ele == null || !ele.isJsonPrimitive()) {
														continue;
													}
													authenticationList.add(ele.getAsString());
												}
											}
										}
									}
									// Every value starts at 0.0. A state or flag the mappings
									// below do not recognise, or a metric that was not fetched, is
									// reported as 0.
									double prvSt = 0.0;
									double gatTyp = 0.0;
									double vpnTyp = 0.0;
									double vpgtwyGnrtn = 0.0;
									double bgpEnabl = 0.0;
									double prvIPAdress = 0.0;
									double actActInst = 0.0;
									
									double ipConfigCount=0.0;
									double rootCertificatesCount=0.0;
									double revkdCertificatesCount=0.0;
									double ipSecPolicyCount=0.0;
									double radiusSrvrCount=0.0;
									double vpnProtoclCount=0.0;
									double authenticationCount=0.0;
									 											  			
									String skuValues = "";
									double avgBndWdth = 0.0;
									double p2sBndWdth = 0.0;
									double p2sConnCnt = 0.0;
									
									double avgBndWdth_T = 0.0;
									double egresByt = 0.0;
									double ingresByt = 0.0;
									double egresPkts = 0.0;
									double ingresPkts = 0.0;
									double egresPktDrp = 0.0;
									double ingresPktDrp = 0.0;
									double natAllctn = 0.0;
									double natFlowCnt = 0.0;
									double natByt = 0.0;
									double revrseNatByt = 0.0;
									double natPkts = 0.0;
									double reverseNatPkts = 0.0;
									double natPktDrp = 0.0;
									ArrayList recMetricList = null;
									
									// The SKU string layout is
									// guid~!~location~!~etag~!~skuName~!~skuTier~!~capacity~!~-5.0~!~etag,
									// and it is stored in ddHash under the gateway key.
									skuValues = resourceGuid+"~!~"+location+"~!~"+etag+"~!~"+skuName+"~!~"+skuTier+"~!~"+skuCapacity+"~!~-5.0~!~"+etag;
									// For example, subscription s1, resource group rg1 and gateway
									// gw1 give "s1:rg1:gw1", or "rg1:gw1" when
									// withoutSubscriptionID is set.
									String keyInfo = temp+":"+inpVPN+":"+name;
									if(withoutSubscriptionID){
										keyInfo = inpVPN+":"+name;
									}
									// Metrics and diagnostic logs are fetched only for gateways
									// whose provisioning state is Succeeded. Other gateways still
									// report their configuration, with zero metrics and, unless
									// their workspace was already queried this run, zero event
									// counts.
									if(provisioningState.equalsIgnoreCase("Succeeded")){
										String cmd2 =  getFilter().trim();
										// The filter from getFilter is already URL-encoded, so it
										// is appended as is after $filter=.
										String getOtherDetails_2 = "resourcegroups/"+inpVPN+"/providers/Microsoft.Network/virtualNetworkGateways/"+name+"/providers/microsoft.insights/metrics?api-version=2016-06-01&$filter="+cmd2;
										if (isDebugOn)
											System.out.println("["+entity+"]out cmd2-->"
													+ getOtherDetails_2);
										String vpnPerMetricOut = connectHttpClientAndExecuteCmd(getOtherDetails_2, temp);
										if (isDebugOn)
											System.out.println("["+entity+"]out vpnPerMetricOut-->"
													+ vpnPerMetricOut);
										if (vpnPerMetricOut != null
												&& vpnPerMetricOut.length() > 0) {
											// parseJson3 returns null when the reply has no values
											// or a metric has no data points. The metric values
											// then stay at 0.
											recMetricList = parseJson3(vpnPerMetricOut);
											if (isDebugOn)
												System.out
														.println("["+entity+"]out vpnMetricList-->"
																+ recMetricList);
										}  
										String queryEntity = "";
										// A workspace cached from an earlier run is reused without
										// calling the diagnostic-settings endpoint.
										if(workspaceURL != null && workspaceURL.containsKey(keyInfo))
											queryEntity = (String) workspaceURL.get(keyInfo);
										else {
											// On the first sight of a key, last is null and lst
											// stays 0, so the elapsed time is the whole epoch time
											// and the lookup runs.
											Long last = (Long) lastCollectedTimeHash.get(keyInfo);
											long curr = System.currentTimeMillis();
											long lst = 0;
											if(last != null)
												lst = last;
											// diagnostic settings are looked up again only after 12 measure periods
											if((curr-lst) > (12L * measurePeriod)) {
												// Example: with measurePeriod of 300000, a key with
												// no workspace is looked up again only when more
												// than 3600000 ms have passed since its last
												// attempt.
												String cmdString3 = "resourceGroups/"+inpVPN+"/providers/Microsoft.Network/virtualNetworkGateways/"+name+"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";
												String diagOutput = connectHttpClientAndExecuteCmd(cmdString3, temp);
												if(diagOutput != null && diagOutput.trim().length() > 0) {
													queryEntity = parseJson4(diagOutput);
													if(queryEntity != null && queryEntity.trim().length() > 0)
														workspaceURL.put(keyInfo, queryEntity);
												}
												// The time is recorded whether or not a workspace
												// was found, which limits repeated lookups for
												// gateways without diagnostic settings.
												lastCollectedTimeHash.put(keyInfo, new Long(curr));
											}
										}
										if(queryEntity != null && queryEntity.trim().length() > 0 && !queriedWorkspaces.contains(queryEntity.trim())) {
											// Fills the diagnostic log tables from the workspace,
											// once per workspace in each run. The tables must be
											// filled before the counts below are read for this
											// gateway.
											queriedWorkspaces.add(queryEntity.trim());
											getWebSpaceLogData(queryEntity);	
										}							
									}
									
									// These counts come from the event tables filled by
									// getWebSpaceLogData. Each count is the number of log rows
									// stored under the gateway's upper-cased key.
									double rtCnctDiagLogCnt1 = 0.0;
									double rtDscnctDiagLogCnt1 = 0.0;
									double tunlCnctDiagLogCnt1 = 0.0;
									double tunlDscnctDiagLogCnt1 = 0.0;
									double gtwySuccDiagLogCnt1 = 0.0;
									double gtwyFaildDiagLogCnt1 = 0.0;
									double rtUpdtDiagLogCnt1 = 0.0;
									double p2sDiagLogCnt1 = 0.0;
									double ikeDiagLogCnt1 = 0.0;
									
									// Values are copied only when all 17 metric slots came back. A
									// shorter list, for example one cut short by a parse error,
									// leaves every metric at 0.
									if(recMetricList != null && recMetricList.size() >= 17){
										avgBndWdth = EgLangInfo.getDoubleValue((String)recMetricList.get(0));
										p2sBndWdth = EgLangInfo.getDoubleValue((String)recMetricList.get(1));
										p2sConnCnt = EgLangInfo.getDoubleValue((String)recMetricList.get(2));
										
										avgBndWdth_T = EgLangInfo.getDoubleValue((String)recMetricList.get(3));
										egresByt = EgLangInfo.getDoubleValue((String)recMetricList.get(4));
										// Only the egress byte value is divided by 1000. For
										// example 4096 becomes 4.096, while the ingress bytes stay
										// raw.
										if(egresByt > 0)
											egresByt = egresByt/1000.0;
										ingresByt = EgLangInfo.getDoubleValue((String)recMetricList.get(5));
										egresPkts = EgLangInfo.getDoubleValue((String)recMetricList.get(6));
										ingresPkts = EgLangInfo.getDoubleValue((String)recMetricList.get(7));
										egresPktDrp = EgLangInfo.getDoubleValue((String)recMetricList.get(8));
										ingresPktDrp = EgLangInfo.getDoubleValue((String)recMetricList.get(9));
										natAllctn = EgLangInfo.getDoubleValue((String)recMetricList.get(10));
										natFlowCnt = EgLangInfo.getDoubleValue((String)recMetricList.get(11));
										natByt = EgLangInfo.getDoubleValue((String)recMetricList.get(12));
										revrseNatByt = EgLangInfo.getDoubleValue((String)recMetricList.get(13));
										natPkts = EgLangInfo.getDoubleValue((String)recMetricList.get(14));
										reverseNatPkts = EgLangInfo.getDoubleValue((String)recMetricList.get(15));
										natPktDrp = EgLangInfo.getDoubleValue((String)recMetricList.get(16));
									}
									// Provisioning state codes: Succeeded 4, Deleting 3, Updating
									// 2, Failed 1, and any other state 0.
									if(provisioningState.equalsIgnoreCase("Succeeded")) prvSt = 4.0;
									else if(provisioningState.equalsIgnoreCase("Deleting")) prvSt = 3.0;
									else if(provisioningState.equalsIgnoreCase("Updating")) prvSt = 2.0;
									else if(provisioningState.equalsIgnoreCase("Failed")) prvSt = 1.0;
									
									// Gateway type codes: Vpn 1, ExpressRoute 2, LocalGateway 3,
									// and anything else 0.
									if(gatewayType.equalsIgnoreCase("Vpn")) gatTyp = 1.0;
									else if(gatewayType.equalsIgnoreCase("ExpressRoute")) gatTyp = 2.0;
									else if(gatewayType.equalsIgnoreCase("LocalGateway")) gatTyp = 3.0;
									
									// The three boolean properties use 2 for true, 1 for false and
									// 0 when absent. The text comes from the JSON literal with
									// quotes stripped.
									if(enableBgp.equalsIgnoreCase("true")) bgpEnabl = 2.0;
									else if(enableBgp.equalsIgnoreCase("false")) bgpEnabl = 1.0;
									
									if(enablePrivateIpAddress.equalsIgnoreCase("true")) prvIPAdress = 2.0;
									else if(enablePrivateIpAddress.equalsIgnoreCase("false")) prvIPAdress = 1.0;
									
									if(activeActive.equalsIgnoreCase("true")) actActInst = 2.0;
									else if(activeActive.equalsIgnoreCase("false")) actActInst = 1.0;
									
									// VPN type codes are PolicyBased 1 and RouteBased 2.
									// Generation codes are Generation1 1, Generation2 2, and
									// otherwise 0.
									if(vpnType.equalsIgnoreCase("PolicyBased")) vpnTyp = 1.0;
									else if(vpnType.equalsIgnoreCase("RouteBased")) vpnTyp = 2.0;
									
									if(vpnGatewayGeneration.equalsIgnoreCase("Generation1")) vpgtwyGnrtn = 1.0;
									else if(vpnGatewayGeneration.equalsIgnoreCase("Generation2")) vpgtwyGnrtn = 2.0;
									else vpgtwyGnrtn = 0.0;
									// Lists are stored only when non-empty, so a gateway with no
									// entries has no key in that table and its count stays 0.
									if(rootCrtfctList != null && rootCrtfctList.size() > 0) {
										if(rootCrtfctHash == null)
											rootCrtfctHash = new Hashtable();
										rootCertificatesCount = rootCrtfctList.size();
										rootCrtfctHash.put(keyInfo, rootCrtfctList);
									}
									if(revokdCrtfctList != null && revokdCrtfctList.size() > 0) {
										if(revokdCrtfctHash == null)
											revokdCrtfctHash = new Hashtable();
										revokdCrtfctHash.put(keyInfo, revokdCrtfctList);
										revkdCertificatesCount = revokdCrtfctList.size();
									}
									if(ipSecPolicyList != null && ipSecPolicyList.size() > 0) {
										if(ipSecPolicyHash == null)
											ipSecPolicyHash = new Hashtable();
										ipSecPolicyHash.put(keyInfo, ipSecPolicyList);
										ipSecPolicyCount = ipSecPolicyList.size();
									}
									if(ipConfigList != null && ipConfigList.size() > 0) {
										if(ipConfigHash == null)
											ipConfigHash = new Hashtable();
										ipConfigHash.put(keyInfo, ipConfigList);
										ipConfigCount = ipConfigList.size();
									}
									if(vpnProtocolList != null && vpnProtocolList.size() > 0) {
										if(vpnProtocolHash == null)
											vpnProtocolHash = new Hashtable();
										vpnProtocolHash.put(keyInfo, vpnProtocolList);
										vpnProtoclCount = vpnProtocolList.size();
									}
									if(authenticationList != null && authenticationList.size() > 0) {
										if(authenticationHash == null)
											authenticationHash = new Hashtable();
										authenticationHash.put(keyInfo, authenticationList);
										authenticationCount = authenticationList.size();
									}
									if(radiusSrvrList != null && radiusSrvrList.size() > 0) {
										if(radiusSrvrHash == null)
											radiusSrvrHash = new Hashtable();
										radiusSrvrHash.put(keyInfo, radiusSrvrList);
										radiusSrvrCount = radiusSrvrList.size();
									}
									if(ddHash == null)
										ddHash = new Hashtable();
									ddHash.put(keyInfo, skuValues);
									ArrayList alertList = null;
									String tempTemp = "";
									// Builds the event-table key. The parts after the subscription
									// are upper-cased: "s1:MyRg:Gw1" becomes "s1:MYRG:GW1", and
									// without a subscription "MyRg:Gw1" becomes "MYRG:GW1".
									// Hashtable lookups are exact, so log rows match only if their
									// resource group and resource are stored upper-case.
									if(withoutSubscriptionID) {
										tempTemp = keyInfo.toUpperCase();
									} else {
										tempTemp = keyInfo.substring(keyInfo.indexOf(":")+1).toUpperCase();
										String tempFrst = keyInfo.substring(0, keyInfo.indexOf(":"));
										tempTemp = tempFrst+":"+tempTemp;
									}
									// Several gateways that share a workspace are all served by
									// the tables filled once for that workspace in this run.
									alertList = (ArrayList) successGtwyHash.get(tempTemp);
									ArrayList alertList2 = (ArrayList) failureGtwyHash.get(tempTemp);
									ArrayList alertList3 = (ArrayList) connectedTunnlHash.get(tempTemp);
									ArrayList alertList4 = (ArrayList) disConnctdTunnlHash.get(tempTemp);
									ArrayList alertList5 = (ArrayList) routeCnctdHash.get(tempTemp);
									ArrayList alertList6 = (ArrayList) routeDisCnctdHash.get(tempTemp);
									ArrayList alertList7 = (ArrayList) routeUpdatHash.get(tempTemp);
									ArrayList alertList8 = (ArrayList) p2sDiagHash.get(tempTemp);
									ArrayList alertList9 = (ArrayList) IkeDiagHash.get(tempTemp);
									if(alertList != null && alertList.size() > 0)
										gtwySuccDiagLogCnt1 = alertList.size();
									if(alertList2 != null && alertList2.size() > 0)
										gtwyFaildDiagLogCnt1 = alertList2.size();
									if(alertList3 != null && alertList3.size() > 0)
										tunlCnctDiagLogCnt1 = alertList3.size();
									if(alertList4 != null && alertList4.size() > 0)
										tunlDscnctDiagLogCnt1 = alertList4.size();
									if(alertList5 != null && alertList5.size() > 0)
										rtCnctDiagLogCnt1 = alertList5.size();
									if(alertList6 != null && alertList6.size() > 0)
										rtDscnctDiagLogCnt1 = alertList6.size();
									if(alertList7 != null && alertList7.size() > 0)
										rtUpdtDiagLogCnt1 = alertList7.size();
									if(alertList8 != null && alertList8.size() > 0)
										p2sDiagLogCnt1 = alertList8.size();
									if(alertList9 != null && alertList9.size() > 0)
										ikeDiagLogCnt1 = alertList9.size();
									
									// The position of each value is its identity, so the order
									// must stay fixed: 7 state codes, 7 configuration counts, 17
									// metrics, then 9 event counts, 40 values in all.
									ArrayList tupleList = new ArrayList();
									
									tupleList.add(new Double(prvSt));
									tupleList.add(new Double(gatTyp));
									tupleList.add(new Double(vpnTyp));
									tupleList.add(new Double(vpgtwyGnrtn));
									tupleList.add(new Double(bgpEnabl));
									tupleList.add(new Double(prvIPAdress));
									tupleList.add(new Double(actActInst));
									tupleList.add(new Double(ipConfigCount));
									tupleList.add(new Double(rootCertificatesCount));
									tupleList.add(new Double(revkdCertificatesCount));
									tupleList.add(new Double(ipSecPolicyCount));
									tupleList.add(new Double(radiusSrvrCount));
									tupleList.add(new Double(vpnProtoclCount));
									tupleList.add(new Double(authenticationCount));
									tupleList.add(new Double(avgBndWdth));
									tupleList.add(new Double(p2sBndWdth));
									tupleList.add(new Double(p2sConnCnt));
									tupleList.add(new Double(avgBndWdth_T));
									tupleList.add(new Double(egresByt));
									tupleList.add(new Double(ingresByt));
									tupleList.add(new Double(egresPkts));
									tupleList.add(new Double(ingresPkts));
									tupleList.add(new Double(egresPktDrp));
									tupleList.add(new Double(ingresPktDrp));
									tupleList.add(new Double(natAllctn));
									tupleList.add(new Double(natFlowCnt));
									tupleList.add(new Double(natByt));
									tupleList.add(new Double(revrseNatByt));
									tupleList.add(new Double(natPkts));
									tupleList.add(new Double(reverseNatPkts));
									tupleList.add(new Double(natPktDrp));
									tupleList.add(new Double(gtwySuccDiagLogCnt1));
									tupleList.add(new Double(gtwyFaildDiagLogCnt1));
									tupleList.add(new Double(tunlCnctDiagLogCnt1));
									tupleList.add(new Double(tunlDscnctDiagLogCnt1));
									tupleList.add(new Double(rtCnctDiagLogCnt1));
									tupleList.add(new Double(rtDscnctDiagLogCnt1));
									tupleList.add(new Double(rtUpdtDiagLogCnt1));
									tupleList.add(new Double(p2sDiagLogCnt1));
									tupleList.add(new Double(ikeDiagLogCnt1));
									
									if (isDebugOn)
										System.out.println("["+entity+"] keyInfo-->" + keyInfo);						
									if (isDebugOn)
										System.out.println("["+entity+"] measureList-->" + tupleList);
									addNewMeasure(keyInfo, tupleList);
									// Only gateways that reached addNewMeasure are tracked for the
									// change check below.
									currentVPNList.add(keyInfo);
								}
							}
						}
					}
				}
				// This check runs once per subscription, comparing that subscription's gateways
				// with the remembered list. The first non-empty comparison simply adopts the
				// current list.
				if(prevVPNList == null || prevVPNList.size() == 0) {
					prevVPNList = currentVPNList;
				} else {
					// Containment in both directions detects any added or removed key, regardless
					// of order.
					boolean currMatched = currentVPNList.containsAll(prevVPNList);
					boolean prevMatched = prevVPNList.containsAll(currentVPNList);
					if(!currMatched || !prevMatched) {
						// The remembered list becomes the union. Example: previous [a,b] and
						// current [b,c] give [a,b,c].
						for(int k=0; k <currentVPNList.size(); k++) {
							String key2 = (String) currentVPNList.get(k);
							if(!prevVPNList.contains(key2)) {
								prevVPNList.add(key2);
							}
						}
						// Keys remembered but absent now, such as a in that example, lose their
						// cached workspace and lookup time, so a gateway that returns gets a fresh
						// diagnostic-settings lookup.
						for(int k=0; k < prevVPNList.size(); k++) {
							String key2 = (String) prevVPNList.get(k);
							if(!currentVPNList.contains(key2)) {
								workspaceURL.remove(key2);
								lastCollectedTimeHash.remove(key2);
							}
						}
					}
				}
			}
		}catch (Exception e) {
			// Errors are only logged. Measures already added before the failure stay in place.
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
	}
	
	/**
	 * Reads a Log Analytics query reply and appends each row to the matching event table. The
	 * tables are changed in place, so callers use these side effects, and the returned list is
	 * empty.
	 */
	private ArrayList parseWvdQueryOutput(String inputString) {
		ArrayList retList = new ArrayList();
		try {
			ArrayList dataList_O = collectPaginatedData(inputString, "ARM");
			int mainSz = dataList_O.size();
			for(int k=0; k<mainSz; k++) {
				String resourceStatisticsData = (String) dataList_O.get(k);
				if(resourceStatisticsData == null || resourceStatisticsData.trim().length() == 0) {
					continue;
				}
				JsonObject mainObj = getParsedJsonObject(resourceStatisticsData.trim());
				// Only the table named PrimaryResult is read, and its rows are taken by position
				// rather than by column name.
				if(mainObj == null || !mainObj.has("tables")) {
					continue;
				}
				JsonArray dataJA = (JsonArray) mainObj.get("tables");
				if(dataJA == null || dataJA.size() == 0) {
					continue;
				} 
				int dataSz = dataJA.size();
				for(int m=0; m<dataSz; m++) {
					JsonObject jo = (JsonObject) dataJA.get(m);
					if(jo == null || !jo.has("name")) {
						continue;
					}
					String tabNm = replace(jo.get("name").toString(), "\"", "");
					if(tabNm == null || !tabNm.trim().equalsIgnoreCase("PrimaryResult")) {
						continue;
					}
					String timeGenrd = "";
					String opType = "";
					String category = "";
					String resource = "";
					String level = "";
					String oprName = "";
					String lev1 = "";
					String msg = "";
					String log_SubID = "";
					String log_ResourceGroup = "";
					
					//"TimeGenerated", "ResourceId", "Category", "Resource", "ResourceType", "OperationName", "Level", "Message",  "SubscriptionId", "ResourceGroup", "status_s", "remoteIP_s", "stateChangeReason_s"
					JsonArray columnJA = (JsonArray) jo.get("columns");
					if(columnJA == null || columnJA.size() == 0) {
						continue;
					} 
					JsonArray rowJA = (JsonArray) jo.get("rows");
					if(rowJA == null || rowJA.size() == 0) {
						continue;
					} 
					int rowSz = rowJA.size();
					for(int l=0; l<rowSz; l++) {
						JsonArray jo2 = (JsonArray) rowJA.get(l);
						// Rows with fewer than 8 cells are skipped. Positions 0 to 9 follow the
						// projection order in the queries built by getWebSpaceLogData.
						if(jo2 == null || jo2.size() < 8) {
							continue;
						}
						String status_s = "";
						String reminIP_s = "";
						String stateChngReason_s = "";
						// Positions 0 through 7 are time, resource ID, category, resource,
						// resource type, operation name, level and message, followed by
						// subscription and resource group.
						timeGenrd = replace(jo2.get(0).toString(), "\"", "");
						opType = replace(jo2.get(1).toString(), "\"", "");
						category = replace(jo2.get(2).toString(), "\"", "");
						resource = replace(jo2.get(3).toString(), "\"", "");
						level = replace(jo2.get(4).toString(), "\"", "");
						oprName = replace(jo2.get(5).toString(), "\"", "");
						lev1 = replace(jo2.get(6).toString(), "\"", "");
						msg = replace(jo2.get(7).toString(), "\"", "");
						log_SubID = replace(jo2.get(8).toString(), "\"", "");
						log_ResourceGroup = replace(jo2.get(9).toString(), "\"", "");
						// Position 10 is operationStatus_s in the gateway query and status_s in
						// the tunnel query. The tunnel query also supplies the remote IP and the
						// state-change reason at positions 11 and 12.
						if(jo2.size() >= 11) {
							status_s = replace(jo2.get(10).toString(), "\"", "");
							if(jo2.size() >= 12) {
								reminIP_s = replace(jo2.get(11).toString(), "\"", "");
								stateChngReason_s = replace(jo2.get(12).toString(), "\"", "");
							}
						}
						// Rows without a category cannot be routed to any table and are dropped.
						if(category == null || category.trim().length() == 0) {
							continue;
						}
						// The key is built from the row's own subscription, resource group and
						// resource name. It must equal the upper-cased gateway key built in
						// computeMeasures for the counts to match.
						String key2Use = log_SubID+":"+log_ResourceGroup+":"+resource;
						if (withoutSubscriptionID){
							key2Use = log_ResourceGroup+":"+resource;
						}
						// Gateway rows are split by status into success and failure. Rows with any
						// other status are not stored.
						if(category.equalsIgnoreCase("GatewayDiagnosticLog")) {
							String onsum = timeGenrd+"~!~"+oprName+"~!~"+msg+"~!~-5.0~!~-5.0";
							if(status_s.equalsIgnoreCase("Success")) {
								ArrayList tmpList = (ArrayList) successGtwyHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								successGtwyHash.put(key2Use, tmpList);
							} else if(status_s.equalsIgnoreCase("Failure")) {
								ArrayList tmpList = (ArrayList) failureGtwyHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								failureGtwyHash.put(key2Use, tmpList);
							}
						} else if(category.equalsIgnoreCase("TunnelDiagnosticLog")) {
							// Tunnel rows keep the remote IP and state-change reason in the last
							// two fields. Only Connected and Disconnected rows are stored.
							String onsum = timeGenrd+"~!~"+oprName+"~!~"+msg+"~!~"+reminIP_s+"~!~"+stateChngReason_s;
							if(status_s.equalsIgnoreCase("Connected")) {
								ArrayList tmpList = (ArrayList) connectedTunnlHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								connectedTunnlHash.put(key2Use, tmpList);
							} else if(status_s.equalsIgnoreCase("Disconnected")) {
								ArrayList tmpList = (ArrayList) disConnctdTunnlHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								disConnctdTunnlHash.put(key2Use, tmpList);
							}
						} else if(category.equalsIgnoreCase("RouteDiagnosticLog")) {
							// Route rows are sorted by operation name. BGP and static route
							// updates share one table, and other route operations are dropped.
							String onsum = timeGenrd+"~!~-5.0~!~"+msg+"~!~-5.0~!~-5.0";
							if(oprName.equalsIgnoreCase("BgpConnectedEvent")) {
								ArrayList tmpList = (ArrayList) routeCnctdHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								routeCnctdHash.put(key2Use, tmpList);
							} else if(oprName.equalsIgnoreCase("BgpDisconnectedEvent")) {
								ArrayList tmpList = (ArrayList) routeDisCnctdHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								routeDisCnctdHash.put(key2Use, tmpList);
							} else if(oprName.equalsIgnoreCase("BgpRouteUpdate") || oprName.equalsIgnoreCase("StaticRouteUpdate")) {
								ArrayList tmpList = (ArrayList) routeUpdatHash.get(key2Use);
								if(tmpList == null)
									tmpList = new ArrayList();
								tmpList.add(onsum);
								routeUpdatHash.put(key2Use, tmpList);
							}							
						} else if(category.equalsIgnoreCase("IKEDiagnosticLog")) {
							// Every IKE row and every P2S row is stored, whatever its operation or
							// status.
							String onsum = timeGenrd+"~!~-5.0~!~"+msg+"~!~-5.0~!~-5.0";
							ArrayList tmpList = (ArrayList) IkeDiagHash.get(key2Use);
							if(tmpList == null)
								tmpList = new ArrayList();
							tmpList.add(onsum);
							IkeDiagHash.put(key2Use, tmpList);
						} else if(category.equalsIgnoreCase("P2SDiagnosticLog")) {
							String onsum = timeGenrd+"~!~-5.0~!~"+msg+"~!~-5.0~!~-5.0";
							ArrayList tmpList = (ArrayList) p2sDiagHash.get(key2Use);
							if(tmpList == null)
								tmpList = new ArrayList();
							tmpList.add(onsum);
							p2sDiagHash.put(key2Use, tmpList);
						}
					}
				}
			}
		}
		catch (Exception e) {
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
		return retList;
	}
	
	/**
	 * Returns the first non-empty workspaceId found in the diagnostic settings list. It returns
	 * null when the list is empty or missing, and an empty string when no setting names a
	 * workspace.
	 */
	private String parseJson4(String vpnAlertOut){
		String tmp = "";
		try{
			JsonObject mainObj = getParsedJsonObject(vpnAlertOut);
			JsonArray valJA = (JsonArray) mainObj.get("value");  
			if(valJA == null || valJA.size() == 0) {
				return null;
			} 
			int valSz = valJA.size();
			for(int l=0; l<valSz; l++) {
				JsonObject jo = (JsonObject) valJA.get(l);
				if(jo == null || !jo.has("properties")) {
					continue;
				} 
				JsonObject propObj = (JsonObject) jo.get("properties");
				if(propObj == null || !propObj.has("workspaceId")) {
					continue;
				}
				// The workspace ID is later joined with "/query?api-version=..." in
				// getWebSpaceLogData, so it is used as the query base.
				tmp = replace(propObj.get("workspaceId").toString(), "\"", "");
				if(tmp != null && tmp.trim().length() > 0)
					return tmp.trim();
			}
		}catch (Exception e) {
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
		// When an exception is caught, whatever tmp held at that point is returned.
		return tmp;		
	}
	
	/**
	 * Turns the metrics reply into 17 strings in the fixed slot order that computeMeasures reads
	 * by index. It returns null if the value array is empty or if any metric has no data points.
	 */
	private ArrayList parseJson3(String vpnPerMetricOut) {
		ArrayList recMetricList = new ArrayList();
		try {
			JsonObject mainObj = getParsedJsonObject(vpnPerMetricOut);
			JsonArray valJA = (JsonArray) mainObj.get("value");  
			if(valJA == null || valJA.size() == 0) {
				return null;
			} 
			// Slots default to "0", so a metric missing from the reply reads as 0 in
			// computeMeasures.
			String avgBndWdth = "0";
			String p2sBndWdth = "0";
			String p2sConnCnt = "0";
			
			String avgBndWdth_T = "0";
			String egresByt = "0";
			String ingresByt = "0";
			String egresPkts = "0";
			String ingresPkts = "0";
			String egresPktDrp = "0";
			String ingresPktDrp = "0";
			String natAllctn = "0";
			String natFlowCnt = "0";
			String natByt = "0";
			String revrseNatByt = "0";
			String natPkts = "";
			String reverseNatPkts = "0";
			String natPktDrp = "0";
			
			int valSz = valJA.size();
			// Each element is one metric. Its name.value picks the slot, and elements without a
			// name are skipped.
			for(int k=0; k<valSz; k++) {
				JsonObject cjo = (JsonObject) valJA.get(k);
				JsonElement jsonE = null;      
				if(cjo.has("name")) {
					jsonE = cjo.get("name");
				}
				if(jsonE==null){
				} else {
					JsonObject jo = jsonE.getAsJsonObject();
					if(jo==null){
					} else {
						String nmm = "";
						if(jo.has("value")){
							nmm = replace(jo.get("value").toString(), "\"", "");
						}
						JsonArray jsonArray = null;
						if(cjo.has("data")) {
							jsonArray = (JsonArray) cjo.get("data");
						}
						// A single metric with no data makes the whole result null, so every
						// metric for that gateway is reported as 0.
						if(jsonArray==null || jsonArray.size()==0){
							return null;
						}
						int jsonArraySz = jsonArray.size();
						// Later data points overwrite earlier ones, so each slot keeps the last
						// time grain. Example: averages 2048 then 4096 leave "4096".
						for(int i=0;i<jsonArraySz;i++){
							JsonObject obj = (JsonObject) jsonArray.get(i);
							if(obj==null){
								continue;
							}
							String timeStamp = "";
							String total = "";
							String avg = "";
							String max = "";
							// A missing aggregation field falls back to "0.0", so the empty-total
							// check below passes for every point that lacks a total.
							if(obj.has("total")) {
								total =replace( obj.get("total").toString(),"\"","");
							} else {
								total = "0.0";
							}
							if(obj.has("average")) {
								avg =replace( obj.get("average").toString(),"\"","");
							} else {
								avg = "0.0";
							}
							if(obj.has("maximum")) {
								max =replace( obj.get("maximum").toString(),"\"","");
							} else {
								max = "0.0";
							}
							if (total==null || total.length() == 0)
								continue;
							// Bandwidth metrics use the total, the P2S connection count uses the
							// maximum, and all tunnel metrics use the average.
							if(nmm.equalsIgnoreCase("AverageBandwidth")){
								avgBndWdth = total;
							} else if(nmm.equalsIgnoreCase("P2SBandwidth")){
								p2sBndWdth = total;
							} else if(nmm.equalsIgnoreCase("P2SConnectionCount")){
								p2sConnCnt = max;
							} else if(nmm.equalsIgnoreCase("TunnelAverageBandwidth")){
								avgBndWdth_T = total;
							} else if(nmm.equalsIgnoreCase("TunnelEgressBytes")){
								egresByt = avg;
							} else if(nmm.equalsIgnoreCase("TunnelIngressBytes")){
								ingresByt = avg;
							} else if(nmm.equalsIgnoreCase("TunnelEgressPackets")){
								egresPkts = avg;
							} else if(nmm.equalsIgnoreCase("TunnelIngressPackets")){
								ingresPkts = avg;
							}  else if(nmm.equalsIgnoreCase("TunnelEgressPacketDropTSMismatch")){
								egresPktDrp = avg;
							} else if(nmm.equalsIgnoreCase("TunnelIngressPacketDropTSMismatch")){
								ingresPktDrp = avg;
							} else if(nmm.equalsIgnoreCase("TunnelNatAllocations")){
								natAllctn = avg;
							} else if(nmm.equalsIgnoreCase("TunnelNatFlowCount")){
								natFlowCnt = avg;
							} else if(nmm.equalsIgnoreCase("TunnelNatedBytes")){
								natByt = avg;
							} else if(nmm.equalsIgnoreCase("TunnelReverseNatedBytes")){
								revrseNatByt = avg;
							} else if(nmm.equalsIgnoreCase("TunnelNatedPackets")){
								natPkts = avg;
							} else if(nmm.equalsIgnoreCase("TunnelReverseNatedPackets")){
								reverseNatPkts = avg;
							} else if(nmm.equalsIgnoreCase("TunnelNatPacketDrop")){
								natPktDrp = avg;
							}
						}
					}
				}
			}			
			// The order of these adds is the index order that computeMeasures reads from 0 to 16.
			recMetricList.add(avgBndWdth);
			recMetricList.add(p2sBndWdth);
			recMetricList.add(p2sConnCnt);
			recMetricList.add(avgBndWdth_T);
			recMetricList.add(egresByt);
			recMetricList.add(ingresByt);
			recMetricList.add(egresPkts);
			recMetricList.add(ingresPkts);
			recMetricList.add(egresPktDrp);
			recMetricList.add(ingresPktDrp);
			recMetricList.add(natAllctn);
			recMetricList.add(natFlowCnt);
			recMetricList.add(natByt);
			recMetricList.add(revrseNatByt);
			recMetricList.add(natPkts);
			recMetricList.add(reverseNatPkts);
			recMetricList.add(natPktDrp);
			
		}catch (Exception e) {
			e.printStackTrace();
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
		if (isDebugOn)
			System.out.println("["+entity+"]recMetricList-->" + recMetricList);
		return recMetricList;
	}

	
	/**
	 * Reduces a public IP resource to
	 * ip~!~version~!~idleTimeout~!~allocation~!~guid~!~location~!~skuName~!~skuTier. It returns an
	 * empty string when the id, the properties with resourceGuid, or the sku object is missing.
	 */
	private String getParsedPublicIpOut(String publicIpOut) {
		String content = "";
		try {
			JsonObject mainObj = getParsedJsonObject(publicIpOut);
			if(mainObj == null || !mainObj.has("id")) {
				return content;
			} 
			String location = "";
			String resourceGuid = "";
			String ipAddress = "";
			String publicIPAddressVersion = "";
			String publicIPAllocationMethod = "";
			String idleTimeoutInMinutes = "";
			String skuName = "";
			String skuTier = "";
			
			// The location is read before the properties are checked, so a reply without one
			// throws and the catch returns the empty content.
			location = replace(mainObj.get("location").toString(), "\"", "");
			JsonElement tempEle = mainObj.get("properties");
			if(tempEle != null && tempEle.isJsonObject()) {
				JsonObject tempObj3 = tempEle.getAsJsonObject();
				if(tempObj3 != null && tempObj3.has("resourceGuid")) {
					resourceGuid = replace(tempObj3.get("resourceGuid").toString(), "\"", "");
					ipAddress = replace(tempObj3.get("ipAddress").toString(), "\"", "");
					publicIPAddressVersion = replace(tempObj3.get("publicIPAddressVersion").toString(), "\"", "");
					publicIPAllocationMethod = replace(tempObj3.get("publicIPAllocationMethod").toString(), "\"", "");
					idleTimeoutInMinutes = replace(tempObj3.get("idleTimeoutInMinutes").toString(), "\"", "");
					// The sku is read from the top level of the resource, not from properties.
					// Without a sku object the whole IP detail is discarded.
					JsonElement tempEle2 = mainObj.get("sku");
					if(tempEle2==null || !tempEle2.isJsonObject()) {
						return content;
					} else {
						// If the sku has no usable name, its two fields stay "-", which keeps the
						// entry at eight fields.
						String skuValues = "-~!~-";
						JsonObject tempObj32 = tempEle2.getAsJsonObject();
						if(tempObj32 != null && tempObj32.has("name")) {
							skuName = replace(tempObj32.get("name").toString(), "\"", "");
							skuTier = replace(tempObj32.get("tier").toString(), "\"", "");
							if(skuName != null && skuName.trim().length() != 0) {
								skuValues = skuName+"~!~"+skuTier;
							}
						}
						content = ipAddress+"~!~"+publicIPAddressVersion+"~!~"+idleTimeoutInMinutes+"~!~"+publicIPAllocationMethod+"~!~"+resourceGuid+"~!~"+location+"~!~"+skuValues;
					}
				}
			}
		}catch (Exception e) {
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
		return content;
	}
	
	/**
	 * Builds the URL-encoded $filter for the metrics call, asking for 17 gateway metrics at
	 * one-minute grain over a two-minute UTC window.
	 */
	private String getFilter() {
		String filter = "";
		try{
			Date dte = new Date();
			TimeZone obj = TimeZone.getTimeZone("UTC");
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			df.setTimeZone(obj);
			// The window ends two minutes before now and starts four minutes before now. For
			// example, at 10:07:30.000 UTC it runs from 10:03:30.000Z to 10:05:30.000Z.
			Calendar cal = Calendar.getInstance(obj);
			cal.add(Calendar.MINUTE, -2);
			dte = cal.getTime();
			String end_Time = df.format(dte);
			Calendar cal2 = Calendar.getInstance(obj);
			cal2.add(Calendar.MINUTE, -4);
			dte = cal2.getTime();
			String start_Time = df.format(dte);
			
			// The metric names listed here must match the names that parseJson3 compares against,
			// or those slots stay 0.
			String filterCond = "(name.value eq 'AverageBandwidth' or name.value eq 'P2SBandwidth' or name.value eq 'P2SConnectionCount' or name.value eq 'TunnelAverageBandwidth' or name.value eq 'TunnelEgressBytes' or name.value eq 'TunnelIngressBytes' or name.value eq 'TunnelEgressPackets' or name.value eq 'TunnelIngressPackets' or name.value eq 'TunnelEgressPacketDropTSMismatch' or name.value eq 'TunnelIngressPacketDropTSMismatch' or name.value eq 'TunnelNatAllocations' or name.value eq 'TunnelNatFlowCount' or name.value eq 'TunnelNatedBytes' or name.value eq 'TunnelReverseNatedBytes' or name.value eq 'TunnelNatedPackets' or name.value eq 'TunnelReverseNatedPackets' or name.value eq 'TunnelNatPacketDrop') and (aggregationType eq 'Total' or aggregationType eq 'Average' or aggregationType eq 'Maximum' ) and timeGrain eq duration'PT1M' and startTime eq "+start_Time+" and endTime eq "+end_Time;
			// If encoding fails, the empty filter is returned and the metrics request goes out
			// with an empty $filter.
			filter = URLEncoder.encode(filterCond,"UTF-8");
		}catch(Exception e){
			e.printStackTrace();
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error",stacktrace);
		}
		if (isDebugOn)
			System.out.println("["+entity+"]filter-->" + filter);
		return filter;
	}
	
	/**
	 * Runs three Log Analytics queries against one workspace and hands each non-empty reply to
	 * parseWvdQueryOutput, which fills the shared event tables.
	 */
	private void getWebSpaceLogData(String queryEntity) {
		try {
			// The workspace ID from parseJson4 becomes the query path by appending the query
			// endpoint and API version.
			queryEntity = queryEntity.trim()+"/query?api-version=2017-10-01";
			
			// Each query covers gateway rows from the last five minutes. The project order sets
			// the cell positions that parseWvdQueryOutput reads, so columns must not be reordered.
			StringEntity gatewayQuery = new StringEntity("{ \"query\" : \" AzureDiagnostics | where TimeGenerated > ago(5m) | where ResourceType == 'VIRTUALNETWORKGATEWAYS' | where Category == 'GatewayDiagnosticLog'| project TimeGenerated, ResourceId, Category, Resource, ResourceType, OperationName, Level, Message,SubscriptionId,ResourceGroup,operationStatus_s\"}");
			
			StringEntity routStrEntity = new StringEntity("{ \"query\" : \" AzureDiagnostics | where TimeGenerated > ago(5m) | where ResourceType == 'VIRTUALNETWORKGATEWAYS' |where Category  in ('RouteDiagnosticLog','P2SDiagnosticLog','IKEDiagnosticLog')|project TimeGenerated, ResourceId, Category, Resource, ResourceType, OperationName, Level, Message,SubscriptionId,ResourceGroup\"}");
			
			StringEntity tunlStrEntity = new StringEntity("{ \"query\" : \" AzureDiagnostics | where TimeGenerated > ago(5m) | where ResourceType == 'VIRTUALNETWORKGATEWAYS' |where Category == 'TunnelDiagnosticLog'| project TimeGenerated, ResourceId, Category, Resource, ResourceType, OperationName, Level, Message,SubscriptionId,ResourceGroup, status_s, remoteIP_s, stateChangeReason_s\"}");
			
			// The gateway, tunnel and route/P2S/IKE queries run in this order. A failed or empty
			// reply skips only that query.
			ArrayList queryEntityList = new ArrayList();
			queryEntityList.add(gatewayQuery);
			queryEntityList.add(tunlStrEntity);
			queryEntityList.add(routStrEntity);
			int szz = queryEntityList.size();
			for(int k=0; k<szz; k++) {
				StringEntity str = (StringEntity) queryEntityList.get(k);
				if(str == null)
					continue;
				String simpleOutput = executeHttpCmdForWVD(queryEntity, str);
				if (isDebugOn)
					System.out.println("[AzrVpnGtwyTest] diagnosticOutput--->" + simpleOutput
							+ " for the URL =>" + queryEntity + " and queryEntity =>"
							+ str);
				if (simpleOutput == null || simpleOutput.trim().length() == 0)
					continue;
				// The returned list is not used, because the results are kept in the event tables.
				parseWvdQueryOutput(simpleOutput);
			}
		} catch (Exception e) {
			e.printStackTrace();
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stacktrace);
		}
	}
	
	/**
	 * Splits inpStr on every occurrence of delimitr and trims each piece. Adjacent delimiters give
	 * empty pieces, and null or empty input gives an empty list. Example: "a ~!~~!~ b" with "~!~"
	 * gives [a, "", b].
	 */
	@Override
	public ArrayList myTokenizer(String inpStr, String delimitr) {
		if (inpStr == null || inpStr.length() == 0)
			return new ArrayList();
		ArrayList strList = new ArrayList();
		ArrayList tmpList = null;
		int idx = 0;
		int startIndex = 0;
		try {
			startIndex = inpStr.indexOf(delimitr);

			// Each pass takes the text up to the next delimiter and then moves past the
			// delimiter's full length.
			while (startIndex >= 0) {
				strList.add((inpStr.substring(idx, startIndex)).trim());
				idx = startIndex + delimitr.length();
				startIndex = inpStr.indexOf(delimitr, idx);
			}
			// The text after the last delimiter is always added, so a trailing delimiter produces
			// a final empty piece.
			strList.add((inpStr.substring(idx)).trim());
		} catch (Exception e) {
			String stacktrace = EgInstallInfo.getStackTraceAsString(e);
		}
		return strList;
	}
	
	/**
	 * Builds the test from the command-line arguments and runs a single collection with an empty
	 * parameter table.
	 */
	public static void main(String args[]) {
		AzrVpnGtwyTest obj = new AzrVpnGtwyTest(args);
		Hashtable measureParams = new Hashtable();
		obj.computeMeasures(measureParams);
	}
}
