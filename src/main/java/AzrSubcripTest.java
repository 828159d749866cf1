/*
 * Turns the subscription JSON held in subscriptionIDTable into one measure row per Azure
 * subscription: a state number, a location count, resource counts by status and resource group
 * and, when more measures are configured, counts of idle or orphaned resources. computeMeasures
 * drives everything. It parses the subscription JSON into "~!~"-joined lines, walks them, sets the
 * shared field subScripId, and then calls helpers that read that field, so those helpers only give
 * the right subscription's data inside its loop. Resource counts are reparsed at most every 10
 * minutes, and the unused-resource lists at most every 24 hours per subscription; between
 * refreshes the results are kept in hashtables. Unused resources are found through Azure Resource
 * Graph queries and ARM REST listings, and every helper returns lines of 14 "~!~"-separated
 * fields.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row always starts with 7 values. It gains 13 more when measureCount exceeds 7 and 6 more when
 * it exceeds 20, 26 in all, so measureCount decides both how many columns are built and which
 * remote calls are made on a refresh.
 */
public class AzrSubcripTest  extends AzureARMTestBase {

	private static final String className = "AzrSubcripTest";	

	/**
	 * These two flags gate the verbose output of logForDebug and the extra error-file lines
	 * written when a JSON node fails to parse. Both start false.
	 */
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit = false;
	private static final String CONST_EXCEPTION="EXCEPTION";
	private static final String CONST_DEBUG="DEBUG";

	/**
	 * Shared by all instances because it is static. getCreatedTmDtls uses it to turn a parsed
	 * epoch time into the display string stored under "managerTimeValue".
	 */
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	
	/**
	 * The pattern has four 'S' letters, but callers cut the input to the dot plus two fraction
	 * digits and append 'Z'. "2023-05-01T08:30:15.1234567Z" becomes "2023-05-01T08:30:15.12Z", and
	 * ".12" is read as 12 milliseconds, which cannot change the whole-day ages computed from it.
	 * The constructor sets the zone to UTC.
	 */
	private SimpleDateFormat evntDateFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'");
	/**
	 * Used only for webhook expiry times, which parseWebHksDtls cuts to 19 characters (no
	 * fraction) before appending 'Z'.
	 */
	private SimpleDateFormat expryDateFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); 

	/**
	 * Keyed by trimmed subscription ID; the value is the token list [id, state, displayName,
	 * quotaId] from the parsed subscription line. computeMeasures and freeTest both replace the
	 * table, so it only holds the latest poll.
	 */
	public Hashtable status_DD=new Hashtable();/*Subscription ID to subcription status map,Subscription ID
	 														Subscription Data*/
	
	public Hashtable geoLoc_DD=new Hashtable();/*Subscription ID to Geo Location List map for Geo location 
														dd,Subscription	ID Geo location strings list*/
														
	public Hashtable resourceHash_DD = new Hashtable();/*Resource details sent to the drilldown.*/
	/**
	 * Key is reportingName + ":" + subscription ID and the value is the Long time in milliseconds
	 * of the last resource parse. computeMeasures compares it to now to limit parsing to once
	 * every 600,000 ms.
	 */
	private Hashtable lastTimeSubscriptionHash = new Hashtable();
	/**
	 * Holds the ID of the subscription the computeMeasures loop is currently on.
	 * exeAndGtPrsdUnUsdRsrcesDtls, parseRsrcesAndCrtdTmDtls and the webhook branch of
	 * getWstdRsrcesDtls read this field instead of taking a parameter, so the field must be set
	 * before they are called.
	 */
	public String subScripId = "";
	/**
	 * Each of these lists is overwritten for every subscription in turn, so after a poll it holds
	 * the last subscription's entries. An entry reads group, name, -, location, -, -, -, created
	 * time, age in days, SKU name, SKU tier, size, tags, IP, with "-" for anything unknown.
	 */
	public ArrayList unUsdDsksLst = new ArrayList();//Unused Disks
	public ArrayList unUsdNicsLst = new ArrayList();//Unused Nics
	public ArrayList unUsdAvbltyStsLst = new ArrayList();//Unused Availability Sets
	public ArrayList unUsdIpsLst = new ArrayList();//Unused IPs
	public ArrayList unUsdNsgsLst = new ArrayList();//Unused Network Security Groups
	public ArrayList unUsdRsrcGrpsLst = new ArrayList();//Unused Resource Groups
	public ArrayList unUsdRtTblsLst = new ArrayList();//Unused Route Tables
	public ArrayList unUsdLdBlncrsLst = new ArrayList();//Unused Load Balancers
	public ArrayList unUsdAppSrvcPlnsLst = new ArrayList();//Unused Application Service Plans
	/**
	 * getResourceDetails rebuilds this field on each call. computeMeasures keeps its own local
	 * table of the same name, read back from resourceHash_DD.
	 */
	Hashtable resGrpHash = new Hashtable();
	public ArrayList vrtlNtwrksWtoutSbntLst = new ArrayList();//Virtual Networks Without Subnets
	public ArrayList trfcMngrPrflWtotEndpntLst = new ArrayList();//Traffic Manager Profiles Without Endpoints
	public ArrayList dsbldTrfcMngrPrflLst = new ArrayList();//Disabled Traffic Manager Profiles
	public ArrayList oldVMSnapshotsLst = new ArrayList();//Old VM snapshots
	
	/**
	 * These six lists are only refilled when measureCount exceeds 20. Otherwise they keep their
	 * current contents, which start empty, and those contents still go into the per-subscription
	 * cache array.
	 */
	public ArrayList emptyBtchAcnts_DD = new ArrayList();//Empty Batch Accounts
	public ArrayList emptyNtfctnHbs_DD = new ArrayList();//Empty Notification Hubs
	public ArrayList dscnctdVrtlNetwrkGtwayCns_DD = new ArrayList();//Disconnected Virtual Network Gateway Connections
	public ArrayList dsbldSrvcBusQueues_DD = new ArrayList();//Disabled Services Bus Queues
	public ArrayList unusdStrgAccnts_DD = new ArrayList();//Unused Storage Accounts
	public ArrayList exprdWbHks_DD = new ArrayList();//Expired Web Hooks

	/**
	 * Every Resource Graph query here contains only single quotes, because
	 * exeAndGtPrsdUnUsdRsrcesDtls pastes it into a double-quoted JSON string. This one keeps disks
	 * whose managedBy is empty and drops names that end in "-ASRReplica" or start with "ms-asr-".
	 * Projected columns such as properties.diskSizeGB and sku.name are read back lower-cased as
	 * properties_disksizegb and sku_name.
	 */
	private static final String CONST_UNASSOCIATD_DISKS_QRY = "Resources | where type has 'microsoft.compute/disks' | extend diskState = tostring(properties.diskState) | where managedBy == '' | where not(name endswith '-ASRReplica' or name startswith 'ms-asr-') | project name,resourceGroup,location,properties.diskSizeGB,sku.name,tags";
	/**
	 * Keeps public IPs with no ipConfiguration id. exeAndGtPrsdUnUsdRsrcesDtls recognises this
	 * exact query text and also drops rows whose properties.ipAddress is empty, "null" or "-".
	 */
	private static final String CONST_UNASSOCIATD_PUBLIC_IPS_QRY = "resources | where type =~ 'microsoft.network/publicipaddresses' | extend IpConfig = properties.ipConfiguration.id | where isempty(IpConfig) | project name,resourceGroup,location,sku.name,tags,properties.ipAddress";
	private static final String CONST_UNASSOCIATD_NICS_QRY = "Resources | where type has 'microsoft.network/networkinterfaces' | where isnull(properties.privateEndpoint) | where isnull(properties.privateLinkService) | where properties.hostedWorkloads == '[]' | where properties !has 'virtualmachine' | project name,resourceGroup,location,tags";
	private static final String CONST_UNASSOCIATD_AVBLTY_STS_QRY = "resources | where type =~ 'microsoft.compute/availabilitysets' | extend VirtualMachines = array_length(properties.virtualMachines) | where VirtualMachines == 0 | project name,resourceGroup,location,tags";
	private static final String CONST_UNASSOCIATD_NSGS_QRY = "Resources | where type =~ 'microsoft.network/networksecuritygroups' and isnull(properties.networkInterfaces) and isnull(properties.subnets) | project name,resourceGroup,location,tags";
	/**
	 * Joins every resource group with a count of its resources, keyed by "group--subscription".
	 * The left outer join leaves count_ null for groups that contain nothing, and only those rows
	 * survive.
	 */
	private static final String CONST_UNASSOCIATD_RSRCE_GRPS_QRY = "ResourceContainers | where type == 'microsoft.resources/subscriptions/resourcegroups' | extend rgAndSub = strcat(resourceGroup, '--', subscriptionId) | join kind=leftouter (Resources | extend rgAndSub = strcat(resourceGroup, '--', subscriptionId) | summarize count() by rgAndSub ) on rgAndSub | where isnull(count_) | project name,resourceGroup,location,tags";
	private static final String CONST_UNASSOCIATD_ROUT_TBLS_QRY = "resources | where type == 'microsoft.network/routetables' | where isnull(properties.subnets) | project name,resourceGroup,location,tags";
	private static final String CONST_UNASSOCIATD_LD_BLNCRS_QRY = "resources | where type == 'microsoft.network/loadbalancers' | where properties.backendAddressPools == '[]' | project name,resourceGroup,location,sku.name,sku.tier,tags";
	private static final String CONST_UNASSOCIATD_APP_SRVC_PLNS_QRY = "resources | where type =~ 'microsoft.web/serverfarms' | where properties.numberOfSites == 0 | project name,resourceGroup,location,sku.name,sku.tier,tags";
	private static final String CONST_VNTWRKS_WTOT_SBNT_QRY = "resources | where type=='microsoft.network/virtualnetworks' | where isnull(properties.subnets) or  properties.subnets=='' or properties.subnets=='[]' | project name,resourceGroup,location,tags";
	private static final String CONST_TRFC_MNGR_PRFL_WTOT_ENDPNTS_QRY = "resources | where type=='microsoft.network/trafficmanagerprofiles' | where isnull(properties.endpoints) or properties.endpoints=='' or properties.endpoints=='[]' | project name,resourceGroup,location,tags";
	private static final String CONST_DSBLD_TRFC_MNGR_PRFL_QRY = "resources | where type=='microsoft.network/trafficmanagerprofiles' | where properties.profileStatus=='Disabled' | project name,resourceGroup,location,tags";
	/**
	 * The snapshot query is built as prefix + vmSnapShtAgeInDays + suffix. A value of 30 yields
	 * "... < now(-30d) | project ...", which keeps snapshots created more than 30 days ago.
	 */
	private static final String CONST_OLD_SNAPSHOTS_QRY_PRFX = "resources | where type=='microsoft.compute/snapshots' and todatetime(properties.timeCreated) < now(-";
	private static final String CONST_OLD_SNAPSHOTS_QRY_SFFX = "d) | project name,resourceGroup,location,sku.name,sku.tier,properties.diskSizeGB,tags";

	/**
	 * Every Resource Graph query is POSTed to this path through executeHttpCmdForRsrcGrph, with
	 * the subscription list and query in the body.
	 */
	private static final String CONST_RSRCE_GRPH_URI = "/providers/Microsoft.ResourceGraph/resources?api-version=2020-04-01-preview";
	/**
	 * The ARM list paths below go to connectHttpClientAndExecuteCmd together with a subscription
	 * ID. getWstdRsrcesDtls compares its rstUrl argument with these constants using equals to pick
	 * the follow-up call for each item, so callers must pass the constant itself.
	 */
	private static final String CONST_EMPTY_BTCH_ACCNTS_QRY = "/providers/Microsoft.Batch/batchAccounts?api-version=2022-06-01";
	private static final String CONST_EMPTY_NTFCATN_HUBS_QRY = "/providers/Microsoft.NotificationHubs/namespaces?api-version=2017-04-01";
	private static final String CONST_DSBLD_SRVC_BUS_QUES_QRY = "/providers/Microsoft.ServiceBus/namespaces?api-version=2021-11-01";
	/**
	 * This one is a Resource Graph query rather than a REST path. computeMeasures runs it through
	 * exeAndGtPrsdUnUsdRsrcesDtls and keeps connections whose connectionStatus does not contain
	 * "Connected".
	 */
	private static final String CONST_DSCNNTCD_VRTL_NTWRK_GTWYS_QRY = "resources | where type=='microsoft.network/connections' | where properties.connectionStatus !has 'Connected' | project name,resourceGroup,location,tags";
	private static final String CONST_UNUSD_STRGE_ACCNTS_QRY = "/providers/Microsoft.Storage/storageAccounts?api-version=2022-05-01";
	private static final String CONST_EXPRD_WB_HKS_QRY = "/providers/Microsoft.Automation/automationAccounts?api-version=2021-06-22";

	/*Refreshes each subscription's unassociated resources collection with a time limit*/
	private Hashtable limitTimeHash = new Hashtable();
	/*Each subscription's unassociated resources lists, in the order of their measures*/
	private Hashtable unUsdRsrcesLstsHash = new Hashtable();
	/**
	 * A refresh stores now + 24 × 3,600,000 = 86,400,000 ms in limitTimeHash, so the next refresh
	 * of that subscription happens on the first poll after that moment.
	 */
	private final long CONST_CACHE_HOURS = 24;
	private final long CONST_HOUR_IN_MS = 60 * 60 * 1000;
	/**
	 * Factor applied to the diskSizeGB column before it is reported. A 128 disk becomes about
	 * 137.47.
	 */
	private static final double ONE_GIB_IN_GB = 1.074;  

	/**
	 * Maps a lower-cased resource id to its creation-time string. It is rebuilt by
	 * parseRsrcesAndCrtdTmDtls for the current subscription and looked up by
	 * exeAndGtPrsdUnUsdRsrcesDtls to date each unused resource.
	 */
	private HashMap resorceDtls = null;	
	/**
	 * Only a non-blank VM_Snapshot_age_in_days parameter changes this value. An entry that
	 * Long.parseLong rejects falls back to DFLT_VM_SNAPSHOT_AGE_IN_DAYS.
	 */
	private long vmSnapShtAgeInDays = 0;
	private static final long DFLT_VM_SNAPSHOT_AGE_IN_DAYS = 365;  
	
	/**
	 * Set by the constructor from the show_*_dd parameters.
	 */
	public boolean isGeoLocationDD=false;
	public boolean isActiveResourcesDD=false;
	public boolean isOtherResourcesDD=false;
	public boolean isResourceGroupDD=false;
	private static final String CONST_HYPEN="-";

	/**
	 * getUnusdStrgAccntsDtls reports a storage account only when its most recently modified blob
	 * container is at least this many days old.
	 */
	private static final long DFLT_STRG_ACCNT_AGE_IN_DAYS = 365;
	private long strgAccntAgeInDays = DFLT_STRG_ACCNT_AGE_IN_DAYS;
	
	/**
	 * Reads the test parameters once. Each show_*_dd flag becomes true only for "true" or "yes",
	 * trimmed and in any case; any other value or a missing parameter leaves it false.
	 */
	public AzrSubcripTest(String[] args) {		
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		String geoLocationDD = getValueForParam("show_geo_location_dd");
		if(geoLocationDD != null && (geoLocationDD.trim().equalsIgnoreCase("true") || 
				geoLocationDD.trim().equalsIgnoreCase("yes"))){
			isGeoLocationDD=true;
		}
		
		String activeResourceDD = getValueForParam("show_active_resources_dd");
		if(activeResourceDD != null && (activeResourceDD.trim().equalsIgnoreCase("true") || 
				activeResourceDD.trim().equalsIgnoreCase("yes"))){
			isActiveResourcesDD=true;
		}
		
		String otherResourceDD = getValueForParam("show_other_resources_dd");
		if(otherResourceDD != null && (otherResourceDD.trim().equalsIgnoreCase("true") || 
				otherResourceDD.trim().equalsIgnoreCase("yes"))){
			isOtherResourcesDD=true;
		}
		
		String resourceGroupDD = getValueForParam("show_resource_group_dd");
		if(resourceGroupDD != null && (resourceGroupDD.trim().equalsIgnoreCase("true") ||
				resourceGroupDD.trim().equalsIgnoreCase("yes"))){
			isResourceGroupDD=true;
		}
		
		
		// The 'Z' in both patterns is a quoted literal, not a zone, so without this line the
		// timestamps would be read in the JVM's local zone and the day ages would shift by its
		// offset.
		evntDateFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));		
		expryDateFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		// The blank check trims, but Long.parseLong gets the raw string. A value such as "30 "
		// therefore throws, and the default of 365 days is used with a line in the error file.
		String vmSnpshtAgeInDays = getValueForParam("VM_Snapshot_age_in_days"); //configurable snapshot age threshold
		
		if(vmSnpshtAgeInDays != null && vmSnpshtAgeInDays.trim().length() > 0){
			try{
				vmSnapShtAgeInDays = Long.parseLong(vmSnpshtAgeInDays);
			}
			catch(Exception vmSnpAgEx){
				vmSnapShtAgeInDays = DFLT_VM_SNAPSHOT_AGE_IN_DAYS;
				logToErrorFile("ERROR", entity, className + " enter a valid number for VM snapshot age in days. Now test continues with default value " + DFLT_VM_SNAPSHOT_AGE_IN_DAYS + " days. ");
			}
		}
		// The local variable has the same name as the field, so "this." is needed to reach the
		// field. The parsing rules match the snapshot age above.
		String strgAccntAgeInDays = getValueForParam("Storage_account_age_in_days"); //configurable, defaults to 365 days
		
		if(strgAccntAgeInDays != null && strgAccntAgeInDays.trim().length() > 0){
			try{
				this.strgAccntAgeInDays = Long.parseLong(strgAccntAgeInDays);
			}
			catch(Exception saga1Ex){
				this.strgAccntAgeInDays = DFLT_STRG_ACCNT_AGE_IN_DAYS;
				logToErrorFile("ERROR", entity, className + " enter a valid number for storage account expiry age in days. Now test continues with default value " + DFLT_STRG_ACCNT_AGE_IN_DAYS + " days. ");
			}
		}
	}

	/**
	 * Only the two drilldown tables are reset here. resourceHash_DD and the timestamp and
	 * unused-resource caches survive, so the next poll can still reuse them.
	 */
	@Override
	public void freeTest() {
		status_DD=new Hashtable();
		geoLoc_DD=new Hashtable();
	}
	
	/**
	 * Method loops subscription id vise and calls lcoation format string method to get corresponding locations,
	 *  resources count.
	 * @param authendicationHash - (HashTable Object) This will be null in non-cloud
	 * @return void
	 */
	public void computeMeasures(Hashtable authendicationHash) {

		/*Defining up front*/
		status_DD=new Hashtable();
		// Both tables are rebuilt at the start of every poll, so subscriptions that no longer
		// appear drop out of them.
		geoLoc_DD=new Hashtable();
		
		try{

			// These calls run before anything reads subscriptionIDTable or the location and
			// resource hashes. An exception from any of them lands in the catch at the end and no
			// measures are added.
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();

			// The subscription JSON is stored under reportingName + ":SubscriptionData". If that
			// key is missing, the poll logs the problem and returns without adding any measure.
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || !subscriptionIDTable.containsKey(reportingName +":" + "SubscriptionData"))
			{
				logToErrorFile("Error", entity, " subscriptionIDTable does not have subscription ID");
				return;
			}

			String SubcripSource = (String) subscriptionIDTable.get(reportingName + ":" + "SubscriptionData");/*Subscriptions in xml string format*/

			if(SubcripSource == null || SubcripSource.trim().length() == 0)
				return;

			ArrayList sublist = null;
			// withoutSubscriptionID picks the parser: one top-level subscription object, or a
			// "value" array of them. It also picks the addNewMeasure variant at the end of the
			// loop.
			if(withoutSubscriptionID)
				sublist=parseJsonOutForSub(SubcripSource);/*Subscription details list*/
			else
				sublist=parseJsonOut(SubcripSource);/*Subscription details list*/
			
			if(sublist==null || sublist.size()==0)
			{
				return;
			}

			ArrayList activelist = null;
			ArrayList inactivelist = null;
			ArrayList totallist = null;
			ArrayList resGrpList = null;

			// -5.0 stays in a measure whenever its data is missing. The values are reset for each
			// subscription so that one subscription's counts do not leak into the next.
			double activeCount=-5.0;
			double inactiveCount=-5.0;
			double totalCount=-5.0;
			double resGrpCount = -5.0;
			double otherCount = -5.0;
			double statusNumber = -5.0;
			double locationSize = -5.0;
			
			for(int j=0;j<sublist.size();j++){
				activelist = new ArrayList();
				inactivelist = new ArrayList();
				totallist = new ArrayList();
				resGrpList = new ArrayList();			
				// A fresh table per subscription. If resourceHash_DD has no "ResGrp:" entry, the
				// resource-group count stays -5.0.
				Hashtable resGrpHash = new Hashtable();

				String subScripLine = (String)sublist.get(j);

				if(isDebugOn){
					System.out.println("["+entity+"] subScripLine ==>"+subScripLine);
				}
				if(subScripLine == null || subScripLine.trim().length() == 0)
					continue;

				// Both parsers write id~!~state~!~displayName~!~quotaId. myTokenizer keeps empty
				// tokens, so a line with blank fields still yields 4 tokens, and only shorter
				// lines are skipped.
				ArrayList subScripTkns = myTokenizer(subScripLine.trim(),"~!~");

				if(subScripTkns==null || subScripTkns.size() < 4)
					continue;

				// Assigning the shared field here is what points the later helper calls at this
				// subscription.
				subScripId = (String)subScripTkns.get(0);
				String subScripStatus = (String)subScripTkns.get(1);

				if(subScripId == null || subScripId.trim().length() == 0)
					continue;

				subScripId = subScripId.trim();

				status_DD.put(subScripId,subScripTkns);

				activeCount=-5.0;
				inactiveCount=-5.0;
				totalCount=-5.0;
				resGrpCount = -5.0;
				locationSize = -5.0;
				otherCount = -5.0;
				statusNumber = -5.0;				

				// "Enabled" maps to 1, "disabled" to 0 and "past due" to 2, in any case. Any other
				// state, for example "Warned", leaves -5.0.
				if(subScripStatus != null)
				{
					subScripStatus = subScripStatus.trim();
					
					if(subScripStatus.equalsIgnoreCase("Enabled"))	
						statusNumber = 1.0;
					else if(subScripStatus.equalsIgnoreCase("disabled"))
						statusNumber = 0.0;
					else if(subScripStatus.equalsIgnoreCase("past due"))
						statusNumber = 2.0;
				}
				// Note the key order is subscription ID then reportingName, the reverse of
				// lastTimeSubscriptionHash. Only a non-empty location list sets the count and the
				// geo-location drilldown entry.
				if(location_format_hash != null && location_format_hash.size()>0 && location_format_hash.containsKey(subScripId +":" + reportingName))
				{
					ArrayList locList = (ArrayList) location_format_hash.get(subScripId +":" + reportingName);
					if(locList != null && locList.size() > 0)
					{
						locationSize = locList.size();
						
						geoLoc_DD.put(subScripId,locList);
					}
				}
				/*
				 * Parse the resources collected for the subscription, at most once every 10 minutes.
				 */
				
				long lastcachTime = 0;
				// A subscription with no timestamp uses 0, so timeDiff is huge and its resources
				// are parsed on the first poll.
				if(lastTimeSubscriptionHash != null){
					
					Long lastcachTimeLng = (Long)lastTimeSubscriptionHash.get(reportingName + ":" + subScripId);	
					if(lastcachTimeLng != null){
						lastcachTime = lastcachTimeLng.longValue();
					}					
				}
				long requestTime = System.currentTimeMillis();
				long timeDiff = requestTime - lastcachTime;
					
				// 600,000 ms is 10 minutes. On a poll 4 minutes after the last parse, the lists
				// already in resourceHash_DD are counted again unchanged.
				if(timeDiff > 600000){
						
					// This subscription's entries are dropped rather than appended to, so resources
					// from the previous parse do not add up in the counts.
					resourceHash_DD.remove("Active:" + subScripId);
					resourceHash_DD.remove("InActive:" + subScripId);
					resourceHash_DD.remove("Total:" + subScripId);
					resourceHash_DD.remove("ResGrp:" + subScripId);
					resourceHash_DD.remove("Other:" + subScripId);

					if(isDebugOn){						
					System.out.println("["+entity+"] resourceLocationHash =>"+resourceLocationHash);									
					}
						
					// If resourceLocationHash has no list for the subscription, the five entries
					// stay removed and all five counts become -5.0 until the next parse.
					if(resourceLocationHash!=null && resourceLocationHash.size()>0 && resourceLocationHash.containsKey(subScripId +":" + reportingName))
					{
						ArrayList resrsList = (ArrayList) resourceLocationHash.get(subScripId +":" + reportingName);
							
						if(resrsList != null && resrsList.size() > 0)
						{
							getResourceDetails(resrsList,subScripId);
						}	
					}
					// The timestamp is written even when nothing was parsed, so a subscription
					// without resources is not retried for another 10 minutes.
					lastTimeSubscriptionHash.put(reportingName + ":" + subScripId, new Long(requestTime));
				}
				// resourceHash_DD keys are "Active:", "InActive:", "Total:" and "Other:" plus the
				// ID, each mapping to a list of resource lines, and "ResGrp:" plus the ID, mapping
				// to a table from lower-cased group to that group's resources. A key that is
				// present with an empty list gives 0, while a missing key keeps -5.0.
				if(resourceHash_DD != null && resourceHash_DD.containsKey("Active:" + subScripId)){
					activelist = (ArrayList) resourceHash_DD.get("Active:" + subScripId);
					if(activelist == null || activelist.size() == 0)
					{
						activelist = new ArrayList();
					}
					activeCount = activelist.size();
				}
				
				if(resourceHash_DD != null && resourceHash_DD.containsKey("InActive:" + subScripId)){
					inactivelist = (ArrayList) resourceHash_DD.get("InActive:" + subScripId);
					if(inactivelist == null || inactivelist.size() == 0)
					{
						inactivelist = new ArrayList();
					}
					inactiveCount = inactivelist.size();
				}
				
				if(resourceHash_DD != null && resourceHash_DD.containsKey("Total:" + subScripId)){
					totallist = (ArrayList) resourceHash_DD.get("Total:" + subScripId);

					if(totallist == null || totallist.size() == 0)
					{
						totallist = new ArrayList();
					}
					totalCount = totallist.size();
				}		

				// This counts distinct resource groups, which getResourceDetails lower-cases, so
				// "RG1" and "rg1" count once.
				if(resourceHash_DD != null && resourceHash_DD.containsKey("ResGrp:" + subScripId)){
					resGrpHash = (Hashtable) resourceHash_DD.get("ResGrp:" + subScripId);
					if(resGrpHash == null || resGrpHash.size() == 0)
					{
						resGrpHash = new Hashtable();
					}
					resGrpCount = resGrpHash.size();
				}
				
				if(resourceHash_DD != null && resourceHash_DD.containsKey("Other:" + subScripId)){
					resGrpList = (ArrayList) resourceHash_DD.get("Other:" + subScripId);
					if(resGrpList == null || resGrpList.size() == 0)
					{
						resGrpList = new ArrayList();
					}
					otherCount = resGrpList.size();
				}

				/**---------------------------------------------------------*/

				ArrayList tempList = new ArrayList();
				// The index comments give the column order the measures are published in.
				// Inserting a value here shifts every later column, including the unused-resource
				// counts.
				tempList.add(new Double(statusNumber)); //0
				tempList.add(new Double(locationSize));//1
				tempList.add(new Double(totalCount)); //2
				tempList.add(new Double(activeCount));//3
				tempList.add(new Double(inactiveCount));//4
				tempList.add(new Double(otherCount));//5
				tempList.add(new Double(resGrpCount));//6
				
				// Above 7 measures, 13 unused-resource counts are added, and above 20 six more
				// follow.
				if(measureCount > 7){
					long currntTime = new Date().getTime();					
					// A subscription not yet in limitTimeHash gets 0, which forces a refresh on
					// its first poll.
					long limitTime = limitTimeHash.containsKey(subScripId) ? ((Long)limitTimeHash.get(subScripId)).longValue() : 0;
					
					// Each subscription's unused-resource lists are refreshed at most once every
					// CONST_CACHE_HOURS (24 h); between refreshes its cached lists are reported
					// again.
					if(limitTime < currntTime){						
						// resorceDtls is a single field, not one per subscription. It is only read
						// by exeAndGtPrsdUnUsdRsrcesDtls during a refresh, and every refresh
						// rebuilds it here first for the current subscription.
						resorceDtls = parseRsrcesAndCrtdTmDtls();
					}
					else if(resorceDtls == null || resorceDtls.size() == 0)
					{
						resorceDtls = parseRsrcesAndCrtdTmDtls();
					}
					//unused resources are refreshed once per cache period
					if(limitTime < currntTime){
						// The second argument is the provider type used to rebuild each resource's
						// id for the creation-time lookup in resorceDtls.
						String unAsscntdDsksQry = CONST_UNASSOCIATD_DISKS_QRY;
						unUsdDsksLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdDsksQry, "Microsoft.Compute/disks");
						
						String unAsscntdNicsQry = CONST_UNASSOCIATD_NICS_QRY;
						unUsdNicsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdNicsQry, "Microsoft.Network/networkInterfaces");
						
						String unAsscntdAvbltyStsQry = CONST_UNASSOCIATD_AVBLTY_STS_QRY;
						unUsdAvbltyStsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdAvbltyStsQry, "Microsoft.Compute/availabilitySets");
						
						String unAsscntdIpsQry = CONST_UNASSOCIATD_PUBLIC_IPS_QRY;
						unUsdIpsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdIpsQry, "Microsoft.Network/publicIPAddresses");
						
						String unAsscntdNsgsQry = CONST_UNASSOCIATD_NSGS_QRY;
						unUsdNsgsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdNsgsQry, "Microsoft.Network/networkSecurityGroups");
						
						String unAsscntdRsrcGrpsQry = CONST_UNASSOCIATD_RSRCE_GRPS_QRY;
						// Resource groups pass an empty type, so the rebuilt id contains
						// "/providers//" followed by the group's name.
						unUsdRsrcGrpsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdRsrcGrpsQry, "");
						
						String unAsscntdRtTblsQry = CONST_UNASSOCIATD_ROUT_TBLS_QRY;
						unUsdRtTblsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdRtTblsQry, "Microsoft.Network/routeTables");
						
						String unAsscntdLdBlncrsQry = CONST_UNASSOCIATD_LD_BLNCRS_QRY;
						unUsdLdBlncrsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdLdBlncrsQry, "Microsoft.Network/loadBalancers");
						
						String unAsscntdAppSrvcPlnsQry = CONST_UNASSOCIATD_APP_SRVC_PLNS_QRY;
						unUsdAppSrvcPlnsLst = exeAndGtPrsdUnUsdRsrcesDtls(unAsscntdAppSrvcPlnsQry, "Microsoft.Web/serverFarms");
						
						// The three profile and network queries, and the snapshot query below, run
						// just like the ones above and fill their own lists.
						vrtlNtwrksWtoutSbntLst = exeAndGtPrsdUnUsdRsrcesDtls(CONST_VNTWRKS_WTOT_SBNT_QRY, "Microsoft.network/virtualnetworks");
						
						trfcMngrPrflWtotEndpntLst = exeAndGtPrsdUnUsdRsrcesDtls(CONST_TRFC_MNGR_PRFL_WTOT_ENDPNTS_QRY, "Microsoft.network/trafficmanagerprofiles");
						
						dsbldTrfcMngrPrflLst = exeAndGtPrsdUnUsdRsrcesDtls(CONST_DSBLD_TRFC_MNGR_PRFL_QRY, "Microsoft.network/trafficmanagerprofiles");
						
						// For example, with vmSnapShtAgeInDays = 365 the query filters on
						// now(-365d).
						String oldVMSnapshtsQry = CONST_OLD_SNAPSHOTS_QRY_PRFX + vmSnapShtAgeInDays + CONST_OLD_SNAPSHOTS_QRY_SFFX;
						oldVMSnapshotsLst = exeAndGtPrsdUnUsdRsrcesDtls(oldVMSnapshtsQry, "Microsoft.compute/snapshots");
						
						// These six collectors make one listing call and then one more REST call
						// for each storage account, batch account, namespace or automation account
						// found, so a refresh costs more as those counts grow.
						if(measureCount > 20){
							unusdStrgAccnts_DD = getUnusdStrgAccntsDtls(CONST_UNUSD_STRGE_ACCNTS_QRY,subScripId);
							dscnctdVrtlNetwrkGtwayCns_DD = exeAndGtPrsdUnUsdRsrcesDtls(CONST_DSCNNTCD_VRTL_NTWRK_GTWYS_QRY,"Microsoft.Network/connections");						
							emptyBtchAcnts_DD = getWstdRsrcesDtls(CONST_EMPTY_BTCH_ACCNTS_QRY,subScripId);
							emptyNtfctnHbs_DD = getWstdRsrcesDtls(CONST_EMPTY_NTFCATN_HUBS_QRY,subScripId);
							dsbldSrvcBusQueues_DD = getWstdRsrcesDtls(CONST_DSBLD_SRVC_BUS_QUES_QRY,subScripId);
							exprdWbHks_DD = getWstdRsrcesDtls(CONST_EXPRD_WB_HKS_QRY,subScripId);
						}						
						// The array's fixed order 0–18 must match the unpacking in the else
						// branch. Adding a list means changing both places and the measure order.
						unUsdRsrcesLstsHash.put(subScripId, new ArrayList[] {unUsdDsksLst, unUsdNicsLst, unUsdAvbltyStsLst, unUsdIpsLst, unUsdNsgsLst, unUsdRsrcGrpsLst, unUsdRtTblsLst, unUsdLdBlncrsLst, unUsdAppSrvcPlnsLst,
								vrtlNtwrksWtoutSbntLst, trfcMngrPrflWtotEndpntLst, dsbldTrfcMngrPrflLst, oldVMSnapshotsLst, emptyBtchAcnts_DD, emptyNtfctnHbs_DD, dscnctdVrtlNetwrkGtwayCns_DD, dsbldSrvcBusQueues_DD, unusdStrgAccnts_DD, exprdWbHks_DD});
						// Written only after all lists are stored, so whenever limitTime is in the
						// future the cache entry exists for the else branch to read.
						limitTimeHash.put(subScripId, new Long(new Date().getTime() + (CONST_CACHE_HOURS * CONST_HOUR_IN_MS)));
					}
					else {
						// A cached poll restores the 19 lists saved at the last refresh, so the
						// reported counts stay the same until the 24-hour limit passes.
						ArrayList[] lsts = (ArrayList[])unUsdRsrcesLstsHash.get(subScripId);
						unUsdDsksLst = lsts[0]; unUsdNicsLst = lsts[1]; unUsdAvbltyStsLst = lsts[2]; unUsdIpsLst = lsts[3]; unUsdNsgsLst = lsts[4]; unUsdRsrcGrpsLst = lsts[5]; unUsdRtTblsLst = lsts[6];
						unUsdLdBlncrsLst = lsts[7]; unUsdAppSrvcPlnsLst = lsts[8]; vrtlNtwrksWtoutSbntLst = lsts[9]; trfcMngrPrflWtotEndpntLst = lsts[10]; dsbldTrfcMngrPrflLst = lsts[11]; oldVMSnapshotsLst = lsts[12];
						emptyBtchAcnts_DD = lsts[13]; emptyNtfctnHbs_DD = lsts[14]; dscnctdVrtlNetwrkGtwayCns_DD = lsts[15]; dsbldSrvcBusQueues_DD = lsts[16]; unusdStrgAccnts_DD = lsts[17]; exprdWbHks_DD = lsts[18];
					}
					
					// These counts become measures 7 to 19 in the order the lists appear in the
					// cache array.
					tempList.add(new Double(unUsdDsksLst.size()));
					tempList.add(new Double(unUsdNicsLst.size()));
					tempList.add(new Double(unUsdAvbltyStsLst.size()));
					tempList.add(new Double(unUsdIpsLst.size()));
					tempList.add(new Double(unUsdNsgsLst.size()));
					tempList.add(new Double(unUsdRsrcGrpsLst.size()));
					tempList.add(new Double(unUsdRtTblsLst.size()));
					tempList.add(new Double(unUsdLdBlncrsLst.size()));
					tempList.add(new Double(unUsdAppSrvcPlnsLst.size()));
					tempList.add(new Double(vrtlNtwrksWtoutSbntLst.size()));
					tempList.add(new Double(trfcMngrPrflWtotEndpntLst.size()));
					tempList.add(new Double(dsbldTrfcMngrPrflLst.size()));
					tempList.add(new Double(oldVMSnapshotsLst.size()));
					
					
					// Measures 20 to 25. Note the cache array lists disconnected connections
					// before service bus queues, while these columns put them in the same order
					// again.
					if(measureCount > 20){
						tempList.add(new Double(emptyBtchAcnts_DD.size()));
						tempList.add(new Double(emptyNtfctnHbs_DD.size()));
						tempList.add(new Double(dscnctdVrtlNetwrkGtwayCns_DD.size()));
						tempList.add(new Double(dsbldSrvcBusQueues_DD.size()));
						tempList.add(new Double(unusdStrgAccnts_DD.size()));
						tempList.add(new Double(exprdWbHks_DD.size()));
					}
				}
										
				if(isDebugOn){
					System.out.println("["+entity+"] subScripId: "+subScripId +" measureList-->"+tempList);}
				// Without a subscription ID the row has no key. Otherwise it is keyed by the
				// subscription ID so that each subscription reports separately.
				if(withoutSubscriptionID)
				{
					addNewMeasure(tempList);
				}
				else
				{								
					addNewMeasure(subScripId,tempList);
				}
			}
		}
		catch(Exception ex){
			// Any exception stops the loop for the remaining subscriptions in this poll. Rows
			// already added for earlier subscriptions are kept.
			String stacktrace = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error",stacktrace);

		}
	}

	/**
	 *
	 * @param subscrptstr
	 * @return ArrayList
	 */
	private ArrayList parseJsonOutForSub(String subscrptstr) {

		// Reads a single top-level subscription object. The while(true) runs once and ends at the
		// break. Returns null when parsing fails or subscriptionId is missing or blank;
		// computeMeasures treats null as no data.
		ArrayList list = new ArrayList();
		
		try{
			while(true){
		
				JsonObject jsonObj = getParsedJsonObject(subscrptstr);
	
				if(jsonObj==null)				
					return null;
				
				String subscriptionId="";
				
				if(jsonObj.has("subscriptionId")){
					// toString on a JSON string element yields it with its quotes, for example
					// "\"abc\"". replace strips every double quote, including any inside the
					// value.
					subscriptionId = replace(jsonObj.get("subscriptionId").toString(),"\"","");
				}
				
				if(subscriptionId == null || subscriptionId.trim().length() == 0)
					return null;
				
				subscriptionId = subscriptionId.trim();
				String state="", displayName = "", quotaId="";
				
				
				if(jsonObj.has("state")){					
					state = replace(jsonObj.get("state").toString(),"\"","");
				}
				
				if(jsonObj.has("displayName")){
					displayName = replace(jsonObj.get("displayName").toString(),"\"","");
				}	
				
				if(jsonObj.has("subscriptionPolicies")){
					// getAsJsonObject throws when subscriptionPolicies is not an object. The catch
					// then returns the list, which is still empty at that point.
					JsonObject prprtsObj = jsonObj.get("subscriptionPolicies").getAsJsonObject();
					
					if(prprtsObj != null)
					{
						if(prprtsObj.has("quotaId"))
						{
							quotaId = replace(prprtsObj.get("quotaId").toString(),"\"","");
						}
					}
				}
				
				// A field containing "~!~" would add tokens to this line when computeMeasures
				// splits it.
				list.add(subscriptionId + "~!~" + state +  "~!~" + displayName + "~!~" + quotaId);
				
				break;
			}
		}
		catch(Exception e){
			String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR",entity,stackTraceString);
		}
		if(isDebugOn)
			System.out.println("["+entity+"] parseJsonOutForSub list: " + list);
		
		return list;

	}
	
	/**
	 *
	 * @param subscrptstr
	 * @return ArrayList
	 */
	private ArrayList parseJsonOut(String subscrptstr) {
		// Walks the "value" array of a subscription listing into lines of
		// id~!~state~!~displayName~!~quotaId. Unlike parseJsonOutForSub, a missing "value" gives
		// an empty list rather than null.
		ArrayList list = new ArrayList();
		try{
			while(true)
			{
			JsonObject jsonObj = getParsedJsonObject(subscrptstr);

			if(jsonObj == null || !jsonObj.has("value") )
				return list;

			JsonArray jsonArr=(JsonArray)jsonObj.get("value");

			if((jsonArr==null) || (jsonArr.size()==0))
			{
				if(isDebugOn)
					System.out.println("["+entity+"] parseJsonOut(-) jsonArr object is null. So return empty list");

				return list;
			}
			int size = jsonArr.size();
			JsonObject temp = null;
			for(int i=0;i<size;i++){

				temp=(JsonObject)jsonArr.get(i);

				// Entries without a subscriptionId, or with a blank one after quotes are stripped,
				// are skipped rather than ending the parse.
				if(temp == null || !temp.has("subscriptionId") )
					continue;
				String subscriptionId="";
				
				if(temp.has("subscriptionId")){
					subscriptionId = replace(temp.get("subscriptionId").toString(),"\"","");
				}
				
				if(subscriptionId == null || subscriptionId.trim().length() == 0)
					continue;

				subscriptionId = subscriptionId.trim();
				String state="", displayName = "", quotaId="";
				
				if(temp.has("state")){					
					state = replace(temp.get("state").toString(),"\"","");
				}
				
				if(temp.has("displayName")){
					displayName = replace(temp.get("displayName").toString(),"\"","");
				}	
				
				if(temp.has("subscriptionPolicies")){
					// There is no null check on prprtsObj here. A non-object subscriptionPolicies
					// throws, and the catch returns only the lines added before that entry.
					JsonObject prprtsObj = temp.get("subscriptionPolicies").getAsJsonObject();
					
					if(prprtsObj.has("quotaId"))
					{
						quotaId = replace(prprtsObj.get("quotaId").toString(),"\"","");
					}
				}
				
				list.add(subscriptionId + "~!~" + state +  "~!~" + displayName + "~!~" + quotaId);
			}

			break;
			}
		}
		catch(Exception e){
			if(isDebugOn)
				System.out.println("["+entity+"] parseJsonOut(-) Exception occured "+e);

			String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR",entity,stackTraceString);
		}
		if(isDebugOn)
			System.out.println("["+entity+"] parseJsonOut(-) list: " + list);
		
		return list;
	}
	
	/**
	 *
	 * @param locations
	 */
	private ArrayList parseJsonOut1(String locations) {
		// Parses a location listing into displayName~!~longitude~!~latitude lines, using "N/A" for
		// any field that is missing or blank, for example "West Europe~!~4.9~!~52.3".
		ArrayList list = new ArrayList();

		try{
			while(true){
				JsonObject jsonObj = getParsedJsonObject(locations);

				if(jsonObj == null || !jsonObj.has("value") )
					return list;

				JsonArray jsonArr=(JsonArray)jsonObj.get("value");

				if((jsonArr==null) || (jsonArr.size()==0))
				{
					if(isDebugOn)
						System.out.println("["+entity+"] parseJsonOut1(-) jsonArr object is null. So return empty list");

					return list;
				}
				
				JsonObject locObj = null;
				
				String name="";
				String displayName="";
				String longitude="";
				String latitude="";
				
				for(int i=0;i<jsonArr.size();i++){
					locObj = (JsonObject)jsonArr.get(i);

					if(locObj == null)
						continue;

					// Resetting these for each location keeps one entry's values from filling
					// another's missing keys.
					name="";
					displayName="";
					longitude="";
					latitude="";
					
					
					if(locObj.has("name")){					
						name = replace(locObj.get("name").toString(),"\"","");
					}
					
					if(locObj.has("displayName")){
						displayName = replace(locObj.get("displayName").toString(),"\"","");
					}
					
					if(locObj.has("longitude")){
						longitude = replace(locObj.get("longitude").toString(),"\"","");
					}	

					if(locObj.has("latitude")){
						latitude = replace(locObj.get("latitude").toString(),"\"","");
					}	
					
					if(name == null || name.trim().length() == 0)
						name = "N/A";
					else
						name = name.trim();
					
					if(displayName == null || displayName.trim().length() == 0)
						displayName = "N/A";
					else
						displayName = displayName.trim();
					
					if(longitude == null || longitude.trim().length() == 0)
						longitude = "N/A";
					else
						longitude = longitude.trim();
					
					if(latitude == null || latitude.trim().length() == 0)
						latitude = "N/A";
					else
						latitude = latitude.trim();
					
					list.add(displayName+"~!~"+ longitude+"~!~"+ latitude);
				}
				
				break;
			}
		}
		catch(Exception e){
			if(isDebugOn)
				System.out.println("["+entity+"] parseJsonOut1(-) Exception occured "+e);

			String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR",entity,stackTraceString);
		}
		
		if(isDebugOn)
			System.out.println("["+entity+"] parseJsonOut1(-) list: " + list);
		
		
		return list;

	}
	
	/**
	 * Returns null when the JSON has no "value", but an empty list when "value" is empty. Each
	 * line is subscription~!~name~!~type~!~location~!~country~!~locName~!~id, 7 fields.
	 */
	private ArrayList parseJsonOut3(String resurs,String subScripId,String locatnStr) {
		ArrayList list = null;

		try{
			while(true){
				JsonObject jsonObj = getParsedJsonObject(resurs);

				if(jsonObj == null || !jsonObj.has("value") )
					return list;

				JsonArray jsonArr=(JsonArray)jsonObj.get("value");

				if((jsonArr==null) || (jsonArr.size()==0))
				{
					return new ArrayList();
				}
				JsonObject temp = null;
				
				// values carry over to the next entry when a key is missing
				String id="";
				String name="";
				String resType="";
				String location = "";
				
				for(int i=0;i<jsonArr.size();i++){
					temp=(JsonObject)jsonArr.get(i);

					if(temp == null)
						continue;
					
					if(temp.has("id")){
						id = replace(temp.get("id").toString(),"\"","");
					}
					
					if(temp.has("name")){
						name = replace(temp.get("name").toString(),"\"","");
					}
					
					if(temp.has("type")){
						resType = replace(temp.get("type").toString(),"\"","");
					}

					if(temp.has("location")){

						location = replace(temp.get("location").toString(),"\"","");					
					}
					
					// getLocationDetail maps the raw location to [location, country, locName]. A
					// result with fewer than 3 items makes all three "N/A".
					ArrayList locDtls = getLocationDetail(locatnStr,location);

					String country;
					String locName;

					if(locDtls != null && locDtls.size() >= 3){

						location = (String)locDtls.get(0);
						country = (String)locDtls.get(1);
						locName = (String)locDtls.get(2);
					}
					else{
						location = "N/A";
						country = "N/A";
						locName = "N/A";
					}

					String temp1 =  subScripId + "~!~" + name + "~!~" + resType + "~!~" + location + "~!~" + country + "~!~" + locName + "~!~" + id;
					if(isDebugOn)
						System.out.println("[AzrSubcripTest]the temp1 =>"+temp1);

					if(list == null)
						list = new ArrayList();						
					
					list.add(temp1);
				}
				
				break;
			}

		}
		catch(Exception e){
			String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR",entity,stackTraceString);
		}
		
		if(isDebugOn){
			System.out.println("["+entity+"] list--->"+list);
		}
		return list;
	}
	
	//Collects wasted resource details
	private ArrayList getWstdRsrcesDtls(String rstUrl,String subscriptionId){
		
		// Lists one kind of top-level resource, page by page, and for each item makes the
		// follow-up call chosen by which constant rstUrl equals. Batch accounts and notification
		// namespaces are reported themselves when their child list is empty. For service bus
		// namespaces and automation accounts, the disabled queues or expired webhooks found under
		// them are reported instead, because addIt stays 0 for those branches.
		final String mthdNme = "getWstdRsrcesDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug){
			logForDebug(CONST_DEBUG,className,mthdNme,"restUrl: " + rstUrl,null);
			logForDebug(CONST_DEBUG,className,mthdNme,"subscrptnId: " + subscriptionId,null);
		}
		
		ArrayList unUsedRsources = new ArrayList();
		
		try {
			String jsnRspns = connectHttpClientAndExecuteCmd(rstUrl,subscriptionId);
			
			if(isDebug)
				logForDebug(CONST_DEBUG,className,mthdNme,"jsnRspns: "+ jsnRspns,null);
			
			if(jsnRspns != null && jsnRspns.trim().length() > 0){
				// collectPaginatedData turns the first response into a list of page bodies. Each
				// page is then parsed separately and its "value" array walked.
				ArrayList jsnElmntsLst = collectPaginatedData(jsnRspns, "ARM"); //handles paginated data
				
				if(jsnElmntsLst != null && jsnElmntsLst.size() > 0){
					
					for(int jEl = 0; jEl < jsnElmntsLst.size(); jEl++){						
						String crntJsnRspns = (String)jsnElmntsLst.get(jEl);						
						
						if(isDebug){
							logForDebug(CONST_DEBUG,className,mthdNme,"crntJsnRspns: "+ crntJsnRspns,null);
						}
						
						if(crntJsnRspns != null && crntJsnRspns.trim().length() > 0){							
							JSONObject crntJsnRspnsObj = null;
							
							try{								
								crntJsnRspnsObj = new JSONObject(crntJsnRspns.trim());
							}
							catch(Exception jsnExp){
								if(isDebug)
									logToErrorFile(entity, "Error", "Exception occured while parsing crntJsnRspns: " + crntJsnRspns.trim());
							}
							
							if(crntJsnRspnsObj != null && crntJsnRspnsObj.has("value") && crntJsnRspnsObj.get("value") != null){
								
								JSONArray allDtlsJsnArr = null;
								
								try{
									allDtlsJsnArr = (JSONArray)crntJsnRspnsObj.get("value");
								}
								catch(Exception atrJsnArr){
									if(isDebug){
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnsObj.get("value"));
									}									
								}
								
								if(allDtlsJsnArr != null){
									
									for(int i = 0; i < allDtlsJsnArr.length(); i++){										
										JSONObject crntDtlsJsnObj = null;
										
										try{
											crntDtlsJsnObj = (JSONObject)allDtlsJsnArr.get(i);
										}
										catch(Exception atrJsnArr){
											if(isDebug){
												logToErrorFile(entity, "Error", "Exception occured while parsing allDtlsJsnArr: " + allDtlsJsnArr.get(i));
											}											
										}
										
										if(isDebug){
											logForDebug(CONST_DEBUG,className,mthdNme,"crntDtlsJsnObj: "+ crntDtlsJsnObj,null);
										}
										
										if(crntDtlsJsnObj != null){
										
											String name = "-";
											String resGrpName = "-";									
											String rsrceLoction = "-";
											String tags = "-";
											String timeGenerated = "-";
											String numOfDaysDiff = "-";
											
											int addIt = 0; //set when the resource itself is to be reported
											
											if(crntDtlsJsnObj.has("name") && crntDtlsJsnObj.get("name") != null){
												name = (String)crntDtlsJsnObj.get("name");
											}									
											
											
											if(crntDtlsJsnObj.has("id") && crntDtlsJsnObj.get("id") != null){
												String idStr = (String)crntDtlsJsnObj.get("id");
												
												// The match is case-sensitive and takes the segment
												// after "/resourceGroups/". An id such as
												// "/subscriptions/s/resourceGroups/rg1/providers/Microsoft.Batch/batchAccounts/acc"
												// gives "rg1"; without that segment, or with nothing
												// after the group name, the group stays "-".
												if(idStr.indexOf("/resourceGroups/") > -1){
													idStr = idStr.substring(idStr.indexOf("/resourceGroups/") + "/resourceGroups/".length());										
													if(idStr.indexOf("/") > -1){
														idStr = idStr.substring(0, idStr.indexOf("/"));
														resGrpName = idStr;
													}										
												}		
											}																
											
											if(CONST_EMPTY_BTCH_ACCNTS_QRY.equals(rstUrl)){										
												
												// The child list is requested with a path relative
												// to the subscription, built from the group and name
												// extracted above.
												String rstUrlBtch = "/resourceGroups/" + resGrpName + "/providers/Microsoft.Batch/batchAccounts/" + name + "/applications?api-version=2022-06-01";
												
												String jsnRspnsBtch = connectHttpClientAndExecuteCmd(rstUrlBtch,subscriptionId);
												
												if(isDebug)
													logForDebug(CONST_DEBUG,className,mthdNme,"btchAcntsAppsJsnRspns: "+ jsnRspnsBtch,null);
												
												if(jsnRspnsBtch != null && jsnRspnsBtch.trim().length() > 0){
													JSONObject crntJsnRspnsBtchObj = null;
													
													try{								
														crntJsnRspnsBtchObj = new JSONObject(jsnRspnsBtch.trim());
													}
													catch(Exception jsnExp){
														if(isDebug)
															logToErrorFile(entity, "Error", "Exception occured while parsing btchAcntsAppsJsnRspns: " + jsnRspnsBtch.trim());
													}
													
													if(crntJsnRspnsBtchObj != null){
														
														if(crntJsnRspnsBtchObj.has("value") && crntJsnRspnsBtchObj.get("value") != null){
															
															JSONArray allDtlsJsnBtchArr = null;
															
															try{
																allDtlsJsnBtchArr = (JSONArray)crntJsnRspnsBtchObj.get("value");
															}
															catch(Exception atrJsnArr){
																if(isDebug){
																	logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnsBtchObj.get("value"));
																}									
															}
															
															// A "value" that is present but not an array fails
															// the cast, leaves the array null, and the account
															// is not reported. A non-empty array also means it
															// is not reported.
															if(allDtlsJsnBtchArr != null && allDtlsJsnBtchArr.length() == 0){															
																addIt = 1;															
															}
														}
														else{
															//no 'value' node: the account has no applications, so it is reported
															addIt = 1;
														}
														
													}
													
												}
											}
											else if(CONST_EMPTY_NTFCATN_HUBS_QRY.equals(rstUrl)){										
												
												String rstUrlNtfctnHubs = "/resourceGroups/" + resGrpName + "/providers/Microsoft.NotificationHubs/namespaces/" + name + "/notificationHubs?api-version=2017-04-01";
												
												String jsnRspnsNtfctnHubs = connectHttpClientAndExecuteCmd(rstUrlNtfctnHubs,subscriptionId);
												
												if(isDebug)
													logForDebug(CONST_DEBUG,className,mthdNme,"notfctnHubsJsnRspns: "+ jsnRspnsNtfctnHubs,null);
												
												if(jsnRspnsNtfctnHubs != null && jsnRspnsNtfctnHubs.trim().length() > 0){
													JSONObject crntJsnRspnsNtfctnHubsObj = null;
													
													try{								
														crntJsnRspnsNtfctnHubsObj = new JSONObject(jsnRspnsNtfctnHubs.trim());
													}
													catch(Exception jsnExp){
														if(isDebug)
															logToErrorFile(entity, "Error", "Exception occured while parsing notfctnHubsJsnRspns : " + jsnRspnsNtfctnHubs.trim());
													}
													
													if(crntJsnRspnsNtfctnHubsObj != null){
														
														if(crntJsnRspnsNtfctnHubsObj.has("value") && crntJsnRspnsNtfctnHubsObj.get("value") != null){
															
															JSONArray allDtlsJsnNtfctnHubsArr = null;
															
															try{
																allDtlsJsnNtfctnHubsArr = (JSONArray)crntJsnRspnsNtfctnHubsObj.get("value");
															}
															catch(Exception atrJsnArr){
																if(isDebug){
																	logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnsNtfctnHubsObj.get("value"));
																}									
															}
															
															if(allDtlsJsnNtfctnHubsArr != null && allDtlsJsnNtfctnHubsArr.length() == 0){															
																addIt = 1;															
															}
														}
														else{
															//no 'value' node: the namespace has no hubs, so it is reported
															addIt = 1;
														}
														
													}
													
												}
											}
											else if(CONST_DSBLD_SRVC_BUS_QUES_QRY.equals(rstUrl)){										
												
												String rstUrlDsbldBusSrvceQues = "/resourceGroups/" + resGrpName + "/providers/Microsoft.ServiceBus/namespaces/" + name + "/queues?api-version=2021-11-01";
												
												String jsnRspnsDsbldBusSrvceQues = connectHttpClientAndExecuteCmd(rstUrlDsbldBusSrvceQues,subscriptionId);
												
												if(isDebug)
													logForDebug(CONST_DEBUG,className,mthdNme,"dsbldBusSrvceQuesJsnRspns: "+ jsnRspnsDsbldBusSrvceQues,null);
												
												if(jsnRspnsDsbldBusSrvceQues != null && jsnRspnsDsbldBusSrvceQues.trim().length() > 0){
													
													// getDisbledBsSrvcQues gets the namespace's resource
													// group so each reported queue carries it.
													ArrayList dsbldBusQues = getDisbledBsSrvcQues(jsnRspnsDsbldBusSrvceQues,resGrpName);
													
													if(dsbldBusQues != null && dsbldBusQues.size() > 0){
														unUsedRsources.addAll(dsbldBusQues);
													}									
												}
											}
											else if(CONST_EXPRD_WB_HKS_QRY.equals(rstUrl)){										
												
												String rstUrlCrntWebHks = "/resourceGroups/" + resGrpName + "/providers/Microsoft.Automation/automationAccounts/" + name + "/webhooks?api-version=2015-10-31";
												
												// This branch passes the field subScripId.
												// computeMeasures passes that same field as
												// subscriptionId, so both name the same
												// subscription.
												String jsnRspnsCrntWebHks = connectHttpClientAndExecuteCmd(rstUrlCrntWebHks,subScripId);
												
												if(isDebug)
													logForDebug(CONST_DEBUG,className,mthdNme,"crntAcntWbHksJsnRspns: "+ jsnRspnsCrntWebHks,null);
												
												if(jsnRspnsCrntWebHks != null && jsnRspnsCrntWebHks.trim().length() > 0){
													
													ArrayList crntWbHks = parseWebHksDtls(jsnRspnsCrntWebHks);
													
													if(crntWbHks != null && crntWbHks.size() > 0){
														unUsedRsources.addAll(crntWbHks);
													}									
												}
											}
										
											if(addIt == 1){
												
												// A createdAt value that is not a string, or a
												// properties node that is not an object, throws
												// inside this try. The time fields then stay "-"
												// while the resource is still reported.
												if(crntDtlsJsnObj.has("properties") && crntDtlsJsnObj.get("properties") != null){
			
													JSONObject prprtsJsnObj = null;
													
													try{
														prprtsJsnObj = (JSONObject)crntDtlsJsnObj.get("properties");
			
														if(prprtsJsnObj.has("createdAt") && prprtsJsnObj.get("createdAt") != null){
															
															HashMap createdTimeDtls = getCreatedTmDtls((String)prprtsJsnObj.get("createdAt"));
															
															if(createdTimeDtls != null){									
																timeGenerated = createdTimeDtls.get("managerTimeValue") != null ? createdTimeDtls.get("managerTimeValue").toString() : "-";
																numOfDaysDiff = createdTimeDtls.get("numOfDaysDiff") != null ? createdTimeDtls.get("numOfDaysDiff").toString() : "-";										
															}						
														}
													}
													catch(Exception atrJsnArr){
														if(isDebug){
															logToErrorFile(entity, "Error", "Exception occured while parsing prprtsJsnObj: " + prprtsJsnObj);
														}									
													}									
												}
												
												if(crntDtlsJsnObj.has("location") && crntDtlsJsnObj.get("location") != null){
													rsrceLoction = (String)crntDtlsJsnObj.get("location");									
												}		
												
												if(crntDtlsJsnObj.has("tags") && crntDtlsJsnObj.get("tags") != null){
													JSONObject tagsObj = (JSONObject)crntDtlsJsnObj.get("tags");
													tags = getTagsDtls(tagsObj);
												}		
												
												if(isDebug)
													logForDebug(CONST_DEBUG,className,mthdNme,"Batch account name: " + name + " resource group: " + resGrpName + " location: " + rsrceLoction + " tags: " + tags,null);							
											
												// Same 14-field layout as the Resource Graph helper,
												// with "-" for SKU, size and IP.
												unUsedRsources.add(resGrpName + "~!~" + name + "~!~-~!~" + rsrceLoction + "~!~-~!~-~!~-~!~" + timeGenerated  
												 + "~!~" + numOfDaysDiff + "~!~-~!~-~!~-~!~" + tags + "~!~-");
											}
										}										
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			
			// On an unexpected exception the method returns the entries gathered before it, not an
			// empty list.
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}
			
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"unUsdRsources: "+ unUsedRsources,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);
		
		return unUsedRsources;
	}
	
	//Collects disabled service bus queues
	private ArrayList getDisbledBsSrvcQues(String rspns,String rsrceGrp){
		
		// Walks the queue listing of one namespace, page by page, and reports queues whose
		// properties.status equals "disabled" in any case, as 14-field lines using the given
		// resource group.
		final String mthdNme = "getDisbledBsSrvcQues";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug){
			logForDebug(CONST_DEBUG,className,mthdNme,"dsbldBusSrvceQuesJsnRspns: "+ rspns,null);
		}
		
		ArrayList unUsedRsources = new ArrayList();
		
		try {						
			ArrayList jsnElmntsLst = collectPaginatedData(rspns, "ARM"); //handles paginated data
			
			if(jsnElmntsLst != null && jsnElmntsLst.size() > 0){
				
				for(int jEl = 0; jEl < jsnElmntsLst.size(); jEl++){						
					String crntJsnRspnss = (String)jsnElmntsLst.get(jEl);						
					
					if(isDebug){
						logForDebug(CONST_DEBUG,className,mthdNme,"crntJsnRspnss: "+ crntJsnRspnss,null);
					}
					
					if(crntJsnRspnss != null && crntJsnRspnss.trim().length() > 0){							
						JSONObject crntJsnRspnssObj = null;
						
						try{								
							crntJsnRspnssObj = new JSONObject(crntJsnRspnss.trim());
						}
						catch(Exception jsnExp){
							if(isDebug)
								logToErrorFile(entity, "Error", "Exception occured while parsing crntJsnRspnsDsbldSrvcBusQueues: " + crntJsnRspnss.trim());
						}
						
						if(crntJsnRspnssObj != null && crntJsnRspnssObj.has("value") && crntJsnRspnssObj.get("value") != null){
							
							JSONArray allDtlsJsnDsbldSrvcBusQueuesArr = null;
							
							try{
								allDtlsJsnDsbldSrvcBusQueuesArr = (JSONArray)crntJsnRspnssObj.get("value");
							}
							catch(Exception atrJsnArr){
								if(isDebug){
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnssObj.get("value"));
								}									
							}
							
							if(allDtlsJsnDsbldSrvcBusQueuesArr != null && allDtlsJsnDsbldSrvcBusQueuesArr.length() != 0){
								
								for(int k = 0; k < allDtlsJsnDsbldSrvcBusQueuesArr.length(); k++){										
									JSONObject crntQuee = null;
									
									try{
										crntQuee = (JSONObject)allDtlsJsnDsbldSrvcBusQueuesArr.get(k);
									}
									catch(Exception atrJsnArr){
										if(isDebug){
											logToErrorFile(entity, "Error", "Exception occured while parsing allDtlsJsnArrDsbldSrvcBusQueues: " + allDtlsJsnDsbldSrvcBusQueuesArr.get(k));
										}											
									}
									
									if(isDebug){
										logForDebug(CONST_DEBUG,className,mthdNme,"crntQuee: "+ crntQuee,null);
									}
									
									if(crntQuee != null && crntQuee.has("properties") && crntQuee.get("properties") != null){
										
										JSONObject prprtsDsbldSrvcBusQueueJsnObj = null;										
										
										// A properties node that is not an object makes this cast
										// throw. The outer catch then ends the scan and returns
										// the queues already added.
										prprtsDsbldSrvcBusQueueJsnObj = (JSONObject)crntQuee.get("properties");
										
										if(prprtsDsbldSrvcBusQueueJsnObj != null && prprtsDsbldSrvcBusQueueJsnObj.has("status") && prprtsDsbldSrvcBusQueueJsnObj.get("status") != null){
											
											String status = (String)prprtsDsbldSrvcBusQueueJsnObj.get("status");
											
											if(status != null && status.length() > 0 && status.equalsIgnoreCase("disabled")){	
												String name = "-";
												String rsrceLoction = "-";
												String timeGenerated = "-";
												String numOfDaysDiff = "-";
												
												if(crntQuee.has("name") && crntQuee.get("name") != null){
													name = (String)crntQuee.get("name");
												}		
												
												if(crntQuee.has("location") && crntQuee.get("location") != null){
													rsrceLoction = (String)crntQuee.get("location");
												}										
												
												if(prprtsDsbldSrvcBusQueueJsnObj.has("createdAt") && prprtsDsbldSrvcBusQueueJsnObj.get("createdAt") != null){													
												
													HashMap createdTimeDtls = getCreatedTmDtls((String)prprtsDsbldSrvcBusQueueJsnObj.get("createdAt"));
													
													if(createdTimeDtls != null){									
														timeGenerated = createdTimeDtls.get("managerTimeValue") != null ? createdTimeDtls.get("managerTimeValue").toString() : "-";
														numOfDaysDiff = createdTimeDtls.get("numOfDaysDiff") != null ? createdTimeDtls.get("numOfDaysDiff").toString() : "-";										
													}						
												}
												
												unUsedRsources.add(rsrceGrp + "~!~" + name + "~!~-~!~" + rsrceLoction + "~!~-~!~-~!~-~!~" + timeGenerated  
															 + "~!~" + numOfDaysDiff + "~!~-~!~-~!~-~!~-~!~-");
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}			
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"unUsedResources: "+ unUsedRsources,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
		
		return unUsedRsources;
	}
	
	/**
	 * Joins tags as sorted "key: value" pairs. {"env":"prod","app":"web"} gives "app: web, env:
	 * prod", and an empty object or null gives "-".
	 */
	private String getTagsDtls(JSONObject tagsObj){
		
		String tagStrs = "-";
		
		if(tagsObj != null){
			
			ArrayList tgList = new ArrayList();
			
			final Iterator<String> keys = tagsObj.keys();
			
			while (keys.hasNext()){		    	
				
				final String key = keys.next();
		    	
		    	try {
		    		// A value that cannot be read is printed and skipped, so the other tags are
		    		// still listed.
		    		tgList.add(key + ": " +tagsObj.get(key).toString());
		    	} catch (JSONException e) {
		    		e.printStackTrace();
		    	}		    	
		    }	
			
			Collections.sort(tgList);
			
			StringBuilder strb = new StringBuilder();		
			for (int i =0; i < tgList.size(); i++) {	    	
				
				strb.append( tgList.get(i).toString());		    	
				if(i < (tgList.size() - 1))
					strb.append(", ");
		    }			
			final String tgstr = strb.toString();
			
			if(tgstr.trim().length() > 0) {				
				tagStrs = tgstr;
			}
		}		
		return tagStrs;
	}
	
	
	/**
	 * Groups the resources of a subscription by status and resource group
	 * and stores them in resourceHash_DD.
	 * @param resUnused resource strings collected for the subscription
	 * @param subscrptionId subscription the resources belong to
	 */
	
	private void getResourceDetails(ArrayList resUnused,String subscrptionId){
		
		// Expects each resource line to have at least 9 "~!~" tokens: group, name, type, location,
		// tags, SKU, days, time, status. Shorter lines are skipped. Nothing is removed from
		// resourceHash_DD here, so callers must clear a subscription's keys first if the lists are
		// not to grow.
		String newStr = "",status = "";
		int index,indx;
		
		ArrayList activelist = new ArrayList();
		ArrayList inactivelist = new ArrayList();
		ArrayList totallist = new ArrayList();
		ArrayList resGrpList = null;
		ArrayList otherlist = new ArrayList();
		resGrpHash = new Hashtable();

		String temp1 ="",	temp12 = ""	,temp22 = "",temp32 = "",timeGenerated = "", resName="";
		String resourceGroup="",rsrceType="",location="",tags="",sku="",numOfDaysDiff="",timeGenerated1="";
		String version= "";
		try{
			
			for(int i=0;i<resUnused.size();i++){
				String temp = (String)resUnused.get(i);
				
				if(temp == null || temp.length() == 0)
					continue;
				
				ArrayList lst = myTokenizer(temp,"~!~");

				if(lst==null || lst.size() < 9)
					continue;
				
				 resourceGroup = lst.get(0).toString().trim();
			 	 resName = lst.get(1).toString().trim();
				 rsrceType = lst.get(2).toString().trim();
				 location = lst.get(3).toString().trim();
				 tags = lst.get(4).toString().trim();
				 sku = lst.get(5).toString().trim();
				 numOfDaysDiff  = lst.get(6).toString().trim();
				 timeGenerated = lst.get(7).toString().trim();
				 timeGenerated1 = "";
				 if(timeGenerated!=null && timeGenerated.trim().length()>0){
					// getManagerTime converts the raw time for display. If it returns an empty
					// string, the raw value is kept.
					timeGenerated1 = getManagerTime(timeGenerated);
				 }
				 if(timeGenerated1.trim().length()==0)
				 timeGenerated1 = timeGenerated;

				 status  = lst.get(8).toString().trim();
				 // A name containing a slash is cut to its last segment, so "vnet1/subnet2"
				 // becomes "subnet2".
				 index = resName.indexOf("/");
				 if(resName!=null && resName.trim().length()>0 && index>-1){
					 resName = resName.substring(resName.lastIndexOf("/")+1);
				}
								
				 // provider_nameSpace can replace the type with a mapped display string. When that
				 // mapping is blank or absent, the part after the first slash is used, so
				 // "Microsoft.Compute/virtualMachines" becomes "virtualMachines", and a type
				 // without a slash is kept as is.
				 if(provider_nameSpace != null && provider_nameSpace.containsKey(rsrceType)){
						version = (String)provider_nameSpace.get(rsrceType);
						
						if(version != null && version.trim().length() > 0){
							rsrceType = version.trim();
						}
						else{							
							newStr = "";
							index = rsrceType.indexOf("/");
							if(index > -1){
								newStr = rsrceType.substring(index + 1);
							}
							
							if(newStr.trim().length() > 0){
								rsrceType = newStr;
							}
							else{
								rsrceType = rsrceType.trim();
							}
						}						
					}
					else{	
						newStr = "";
						indx = rsrceType.indexOf("/");
						if(indx > -1){
							newStr = rsrceType.substring(indx + 1);
						}
						if(newStr.trim().length() > 0){
							rsrceType = newStr;
						}
						else{
							rsrceType = rsrceType.trim();
						}
					}
				
				// temp1 has 6 fields. Total, active and inactive lines add "-5" and the display
				// time for 8 fields, while other lines add the status as a 7th field instead.
				temp1 = resourceGroup+"~!~"+resName+"~!~"+ rsrceType+"~!~"+ location + "~!~" + tags+"~!~"+sku;

				temp12 = temp1 + "~!~-5"+"~!~"+timeGenerated1;				
				
				// resGrpHash maps resource group to its resources; a new resource group gets a new list
				ArrayList resList = (ArrayList) resGrpHash.get(resourceGroup.toLowerCase());
				// Keys are lower-cased so groups differing only in case share one list.
				if(resList == null)
					resList = new ArrayList();

				resList.add(temp1);
				resGrpHash.put(resourceGroup.toLowerCase(),resList);
				totallist.add(temp12);
				
				// The status check ignores case. An "unknown" status is stored as the literal
				// "UnKnown", and any other status is stored as received.
				if(status.equalsIgnoreCase("Active")){
					temp22=temp12;
					activelist.add(temp22);
				}
				else if(status.equalsIgnoreCase("InActive")){
					temp32=temp12;
					inactivelist.add(temp32); 	
				}
				else{
					if(status.equalsIgnoreCase("UnKnown")){
						String temp52 = temp1+"~!~"+"UnKnown";
						otherlist.add(temp52);
					}
					else{
						String temp52 = temp1+"~!~"+status;
						otherlist.add(temp52);
					}
				}				
			}
			
			if(isDebugOn){
				
				System.out.println("["+entity+"] resGrpList-->"+totallist);
			}
			
			// Entries are appended to any list already stored for the subscription, which is why
			// computeMeasures removes the subscription's entries before each parse.
			Hashtable resList = (Hashtable)resourceHash_DD.get("ResGrp:" + subscrptionId);
			
			// putAll replaces the list of any group already in the stored table with this call's
			// list for that group.
			if(resList == null)
			{
				resList = new Hashtable();
			}
			resList.putAll(resGrpHash);
			
			if(isDebugOn){
				System.out.println("["+entity+"] resList-->"+resList);
			}
			
			resourceHash_DD.put("ResGrp:"+subscrptionId,resList);	
			
			
			resGrpList = (ArrayList)resourceHash_DD.get("Total:" + subscrptionId);

			if(resGrpList == null)
				resGrpList = new ArrayList();

			// The stored lists are appended to, not replaced. That is why computeMeasures removes
			// these keys before calling this method.
			resGrpList.addAll(totallist);
			if(isDebugOn){

				System.out.println("["+entity+"] totalList-->"+resGrpList);
			}
			resourceHash_DD.put("Total:"+subscrptionId,resGrpList);
			
			resGrpList = (ArrayList)resourceHash_DD.get("Active:" + subscrptionId);

			if(resGrpList == null)
				resGrpList = new ArrayList();

			resGrpList.addAll(activelist);
			resourceHash_DD.put("Active:"+subscrptionId,resGrpList);
			
			resGrpList = (ArrayList)resourceHash_DD.get("InActive:" + subscrptionId);
			if(resGrpList == null)
				resGrpList = new ArrayList();
			
			resGrpList.addAll(inactivelist);
			resourceHash_DD.put("InActive:"+subscrptionId,resGrpList);
			
			resGrpList = (ArrayList)resourceHash_DD.get("Other:" + subscrptionId);	
						
			if(resGrpList == null)
				resGrpList = new ArrayList();

			resGrpList.addAll(otherlist);
			resourceHash_DD.put("Other:"+subscrptionId,resGrpList);
		}
		catch(Exception issueExcep) {	
			
			String stackTraceMsg=com.eg.EgInstallInfo.getStackTraceAsString(issueExcep);			
			
			logToErrorFile("ERROR", entity, stackTraceMsg);
		}
		if(isDebugOn)
			System.out.println("["+entity+"] resourceHash_DD: "+resourceHash_DD);
	}

	/**
	 * Overrode mytokenizer
	 * @param str
	 * @param delim
	 * @return
	 */
	@Override
	public ArrayList myTokenizer(String str,String delim)
	{

		// Splits on the exact delimiter string and trims every token, keeping empty ones:
		// "a~!~~!~b" gives ["a", "", "b"], a string without the delimiter gives one token, and
		// null or "" gives an empty list.
		if(str == null || str.length() == 0)
			return new ArrayList();

		ArrayList tokens=new ArrayList();
		String currToken = null;
		int startInd=0;
		int endInd = 0;
		try{
			endInd = str.indexOf(delim);			
			while(endInd>=0)
			{					
				currToken=str.substring(startInd,endInd).trim();
				tokens.add(currToken);
				// Skipping the whole delimiter length matters because "~!~" is three characters
				// long.
				startInd=endInd+delim.length();
				endInd=str.indexOf(delim,startInd);
			}
					
			currToken=str.substring(startInd).trim();
			tokens.add(currToken);
			
		}
		catch(Exception exc){
			String stacktrace = EgInstallInfo.getStackTraceAsString(exc);
			System.err.println("["+entity+"] error message ->"+stacktrace);
		}
		return tokens;

	}
	//Runs a resource graph query and collects the details of the unused resources it returns
	private ArrayList exeAndGtPrsdUnUsdRsrcesDtls(String qry,String rsrsType ){
		
		// Runs one Resource Graph query for the current subscription, turns each returned row into
		// a map from lower-cased column name to value, and then builds 14-field lines from those
		// maps. Creation time and age come from resorceDtls, so computeMeasures must rebuild that
		// map before the refresh calls this method.
		final String mthdNme = "exeAndGtPrsdUnUsdRsrcesDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug){
			logForDebug(CONST_DEBUG,className,mthdNme,"query: "+ qry,null);
		}		
		
		ArrayList unUsedRsources = new ArrayList();		
		
		try {
			/*
			*Step 1 : Executing query, capturing response and parse it
			*/
			
			ArrayList prsdRsrceDtls = new ArrayList();
			
			// The query is put into the JSON body as is; it holds only single quotes, so any
			// double quote added to a query would break the body. It is run over the subscription
			// computeMeasures is processing (the field subScripId) only.
			String jsonResponse = executeHttpCmdForRsrcGrph(CONST_RSRCE_GRPH_URI, new StringEntity("{ \"subscriptions\" : [\"" + subScripId + "\"], \"query\" : \" " + qry + " \"}"));

			if(isDebug)
				logForDebug(CONST_DEBUG,className,mthdNme,"jsnRspnse: "+ jsonResponse,null);
			
			if(jsonResponse != null && jsonResponse.trim().length() > 0){
				// Each page holds "data" with a "columns" array and a "rows" array. A page missing
				// either contributes nothing.
				ArrayList jsnElmntsLst = collectPaginatedData(jsonResponse, "ARM"); //handles paginated data
				for(int jEl = 0; jEl < jsnElmntsLst.size(); jEl++){						
					String crntJsnRspnse = (String)jsnElmntsLst.get(jEl);	
					
					if(crntJsnRspnse != null && crntJsnRspnse.trim().length() > 0){
						
						JsonObject jsnObjct = getParsedJsonObject(crntJsnRspnse.trim());
						
						if(jsnObjct != null && jsnObjct.has("data")){
							JsonObject mainDataObj = null;
							
							try{
								mainDataObj = (JsonObject)jsnObjct.get("data");
							}
							catch(Exception mainDataEx){
								if(isDebug){									
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'data': " + jsnObjct.get("data"));																
								}
							}
							
							JsonArray columnsArr = null;
							
							if(mainDataObj != null && mainDataObj.has("columns") && mainDataObj.get("columns") != null){
								try{
									columnsArr = (JsonArray)mainDataObj.get("columns");
								}
								catch(Exception colExp){
									if(isDebug){									
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'columns': " + mainDataObj.get("columns"));
									}	
								}
							}
							
							if(columnsArr != null && columnsArr.size() > 0){
								JsonArray rowsArr = null;
								
								if(mainDataObj.has("rows") && mainDataObj.get("rows") != null){
									try{
										rowsArr = (JsonArray)mainDataObj.get("rows");
									}
									catch(Exception rowsEx){
										if(isDebug){									
											logToErrorFile(entity, "Error", "Exception occured while parsing node 'rows': " + mainDataObj.get("rows"));															
										}
									}
								}
								
								if(rowsArr != null && rowsArr.size() > 0){									
									
									JsonArray rowsLineArr = null;
									
									JsonObject colsObj  = null;
									
									String colName = null;	
									
									HashMap crntLogDtls = null;
									
									for(int i = 0; i < rowsArr.size(); i++){
										rowsLineArr = null;
										try{
											rowsLineArr = (JsonArray)rowsArr.get(i);
										}
										catch(Exception rowsLineEx){
											if(isDebug){									
												logToErrorFile(entity, "Error", "Exception occured while parsing rowsArr: " + rowsArr.get(i));															
											}											
										}
										
										if(rowsLineArr != null){
			
											crntLogDtls = new HashMap();
											
											// Row cells are matched to columns by position: cell j
											// takes the name of column j.
											for(int j = 0; j < rowsLineArr.size(); j++){
												colsObj = null;
												try{
													colsObj = (JsonObject)columnsArr.get(j);
												}
												catch(Exception columnsEx){
													if(isDebug){									
														logToErrorFile(entity, "Error", "Exception occured while parsing columnArr: " + columnsArr.get(j));															
													}										
												}											
												
												if(colsObj != null && colsObj.has("name") && colsObj.get("name") != null){
													colName = replace(String.valueOf(colsObj.get("name")),"\"","");
													// Cells are stored as text with all double quotes
													// removed. A JSON null becomes "null", and a tags
													// object such as {"env":"prod"} becomes
													// "{env:prod}".
													crntLogDtls.put(colName.toLowerCase(),replace(rowsLineArr.get(j).toString(),"\"",""));
												}
											}
											prsdRsrceDtls.add(crntLogDtls);
										}
									}										
								}
							}		
						}
					}
				}
			}
			if(isDebug)
				logForDebug(CONST_DEBUG,className,mthdNme,"parsdRsrceDtls: "+ prsdRsrceDtls,null);
			
			if(prsdRsrceDtls != null && prsdRsrceDtls.size() > 0){
								
				for(int  p= 0; p< prsdRsrceDtls.size(); p++){
					
					HashMap crntLogDtls = (HashMap)prsdRsrceDtls.get(p);
					
					if(isDebug)
						logForDebug(CONST_DEBUG,className,mthdNme,"crntLogDtls: "+ crntLogDtls,null);
					
					if(crntLogDtls != null && crntLogDtls.size() > 0){
						
						String rsrceName = "-";									
						String rsrcGrpName = "-";
						String location = "-";
						String diskSize = "-";
						String diskSKUName = "-";
						String diskSKUTier = "-";
						String tags = "-";
						String timeGenerated = "-";
						String numOfDaysDiff = "-";
						String ipAddress = "-";
						
						rsrceName = crntLogDtls.get("name") != null ? crntLogDtls.get("name").toString() : "-";																				
						rsrcGrpName = crntLogDtls.get("resourcegroup") != null ? crntLogDtls.get("resourcegroup").toString() : "-";
						location = crntLogDtls.get("location") != null ? crntLogDtls.get("location").toString() : "-";
						
						// Only queries that project properties.diskSizeGB have this column. Others
						// give "-" and skip the conversion below.
						diskSize = crntLogDtls.get("properties_disksizegb") != null ? String.valueOf(crntLogDtls.get("properties_disksizegb")) : "-";
						if(diskSize.trim().length() > 0 && !CONST_HYPEN.equalsIgnoreCase(diskSize.trim()) ){					
							diskSize = String.valueOf(Double.valueOf(Double.valueOf(diskSize) * ONE_GIB_IN_GB));										
						}	
						
						diskSKUName = crntLogDtls.get("sku_name") != null ? String.valueOf(crntLogDtls.get("sku_name")) : "-";
						diskSKUTier = crntLogDtls.get("sku_tier") != null ? String.valueOf(crntLogDtls.get("sku_tier")) : "-";
						tags = crntLogDtls.get("tags") != null ? String.valueOf(crntLogDtls.get("tags")) : "-";									
						
						String rsrceTags = "-";
						// "{env:prod}" loses its braces and is reported as "env:prod". An empty
						// object "{}" leaves nothing, so "-" is kept.
						if(tags != null  && tags.trim().length() > 0 && !"null".equalsIgnoreCase(tags.trim())){
							tags = tags.trim(); 
				    		
				    		if(tags.startsWith("{")){
				    			tags = tags.substring(1);
				    		}
				    		
				    		if(tags.endsWith("}")){
				    			tags = tags.substring(0, tags.length() - 1);
				    		}
				    														
							if(tags.trim().length() > 0)
								rsrceTags = tags;
						}									
						
						// This literal is the same text as CONST_UNASSOCIATD_PUBLIC_IPS_QRY. Only
						// that query's rows are dropped when they have no address.
						if("resources | where type =~ 'microsoft.network/publicipaddresses' | extend IpConfig = properties.ipConfiguration.id | where isempty(IpConfig) | project name,resourceGroup,location,sku.name,tags,properties.ipAddress".equals(qry)){
							
							if(crntLogDtls.get("properties_ipaddress") == null ||
									"".equalsIgnoreCase(crntLogDtls.get("properties_ipaddress").toString().trim()) || "null".equalsIgnoreCase(crntLogDtls.get("properties_ipaddress").toString().trim()) ||
									CONST_HYPEN.equalsIgnoreCase(crntLogDtls.get("properties_ipaddress").toString().trim())){
								continue;															
							}
						}	
						
						// For group rg1, name d1 and type Microsoft.Compute/disks this builds
						// "/subscriptions/<id>/resourceGroups/rg1/providers/Microsoft.Compute/disks/d1".
						// It is lower-cased for the lookup because resorceDtls keys are stored
						// lower-case.
						String id = "/subscriptions/"+ subScripId + "/resourceGroups/" + rsrcGrpName + "/providers/" + rsrsType + "/" + rsrceName;
						String rsrcCrtTm = "-";
						
						if(resorceDtls != null && resorceDtls.get(id.trim().toLowerCase()) != null){
							rsrcCrtTm = (String)resorceDtls.get(id.trim().toLowerCase());
						}
							
						// When no creation time was found, "-" is passed and an empty map comes
						// back, so the time and age stay "-".
						HashMap createdTimeDtls = getCreatedTmDtls(rsrcCrtTm);
						
						if(createdTimeDtls != null){									
							timeGenerated = createdTimeDtls.get("managerTimeValue") != null ? createdTimeDtls.get("managerTimeValue").toString() : "-";
							numOfDaysDiff = createdTimeDtls.get("numOfDaysDiff") != null ? createdTimeDtls.get("numOfDaysDiff").toString() : "-";										
						}														
																																								
						ipAddress = crntLogDtls.get("properties_ipaddress") != null ? String.valueOf(crntLogDtls.get("properties_ipaddress")) : "-";
						
						unUsedRsources.add(rsrcGrpName + "~!~" + rsrceName + "~!~-~!~" + location + "~!~-~!~-~!~-~!~" + timeGenerated  + "~!~" + numOfDaysDiff + "~!~" + diskSKUName + "~!~" + diskSKUTier + "~!~" + diskSize + "~!~" 
								+ rsrceTags + "~!~" + ipAddress );
					}
				}
			}
		}  catch (Exception e) {
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"unAssociatedRcrcesDtls: "+ unUsedRsources,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);		
			
		return unUsedRsources;
	}
	
	//Returns the creation time in manager format and its age in days
	private HashMap getCreatedTmDtls(String rsrceCrtTm){
		
		// Returns an empty map unless the timestamp ends in "z" (any case) and contains a dot.
		// "2023-05-01T08:30:15.1234567Z" is cut to "2023-05-01T08:30:15.12Z" and parsed as UTC.
		// Only ParseException is caught here, so a value with fewer than two characters after the
		// dot makes substring throw to the caller.
		final String mthdNme = "getCreatedTmDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"timeStamp: "+ rsrceCrtTm,null);
		
		HashMap crtdTmDtls = new HashMap();
		
		try {	
			if(rsrceCrtTm != null && rsrceCrtTm.length() > 0 && !"null".equalsIgnoreCase(rsrceCrtTm) && !"-".equalsIgnoreCase(rsrceCrtTm)){
				if(rsrceCrtTm.trim().toLowerCase().endsWith("z")){
					int x = rsrceCrtTm.lastIndexOf(".");
					if (x != -1){
						Date date1 = evntDateFrmt.parse(rsrceCrtTm.substring(0,x+3)+"Z");
						Date date2 = new Date();
						
						long diff1 = date1.getTime();
						long diff2 = date2.getTime();
						long diff = 0;
						// A creation time in the future leaves diff at 0, so the age is reported
						// as 0 days instead of a negative number.
						if(diff2 > diff1){
							diff = diff2 - diff1;
						}
						int diffDays = 0;
						if(diff>0) {								
							// Integer division of 86,400,000 ms per day rounds down: 36 hours is 1
							// day.
							diffDays = (int) (diff / (24 * 60 * 60 * 1000));
						}
						
						Long managerTimeLng = Long.valueOf(date1.getTime());
						
						String managerTimeValue = dateInfo.egetDate(managerTimeLng.longValue());
						 
						crtdTmDtls.put("managerTimeValue",managerTimeValue);
						crtdTmDtls.put("numOfDaysDiff", String.valueOf(diffDays));
					}
				}
			}
		} catch (ParseException e) {
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"crtdTmDtls: "+ crtdTmDtls,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);		
		
		return crtdTmDtls;
	}
	
	/**
	 * Builds the id-to-creation-time map from the current subscription's lines in
	 * resourceLocationHash. Token 6 is the resource id (lower-cased) and token 7 its creation
	 * time. Lines with fewer than 8 tokens are skipped, and a later duplicate id replaces an
	 * earlier one.
	 */
	private HashMap parseRsrcesAndCrtdTmDtls(){
		
		final String mthdNme = "parseRsrcesAndCrtdTmDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		HashMap rsrceDtls = new HashMap();
		
		try {
			if(resourceLocationHash!=null && resourceLocationHash.size()>0 && resourceLocationHash.containsKey(subScripId +":" + reportingName))
			{
				ArrayList rsrsList = (ArrayList) resourceLocationHash.get(subScripId +":" + reportingName);
				
				if(isDebug)
					logForDebug(CONST_DEBUG,className,mthdNme,"rsrcsList: "+ rsrsList,null);
					
				if(rsrsList != null && rsrsList.size() > 0){
															
					for(int rsrc = 0; rsrc < rsrsList.size(); rsrc++){
							ArrayList rsrcTkns = myTokenizer((String)rsrsList.get(rsrc),"~!~");							
							
							if(rsrcTkns == null || rsrcTkns.size() < 8)
								continue;							
							
							rsrceDtls.put(rsrcTkns.get(6).toString().toLowerCase(),rsrcTkns.get(7).toString());
					}
				}
			}
		} catch (Exception e) {
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"rsrceDtls: "+ rsrceDtls,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);		
			
		return rsrceDtls;
	}
	
	//Collects unused storage accounts
	private ArrayList getUnusdStrgAccntsDtls(String rstUrl,String subscriptionId){
		
		// Lists storage accounts and, for each one, its blob containers. The account is reported
		// when even its most recently modified container is at least strgAccntAgeInDays old. An
		// account whose container listing yields no usable lastModifiedTime is not reported.
		final String mthdNme = "getUnusdStrgAccntsDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug){
			logForDebug(CONST_DEBUG,className,mthdNme,"restUrl: " + rstUrl,null);
			logForDebug(CONST_DEBUG,className,mthdNme,"subscripId: " + subscriptionId,null);
		}
		
		ArrayList unUsedRsources = new ArrayList();
		
		try {
			String jsnRspns = connectHttpClientAndExecuteCmd(rstUrl,subscriptionId);
			
			if(isDebug)
				logForDebug(CONST_DEBUG,className,mthdNme,"jsonResponses: "+ jsnRspns,null);
			
			if(jsnRspns != null && jsnRspns.trim().length() > 0){
				ArrayList lstJsnRspnss = collectPaginatedData(jsnRspns, "ARM"); //handles paginated data
				
				if(lstJsnRspnss != null && lstJsnRspnss.size() > 0){
					
					for(int jEl = 0; jEl < lstJsnRspnss.size(); jEl++){						
						String crntJsnRspns = (String)lstJsnRspnss.get(jEl);	
						
						if(isDebug)
							logForDebug(CONST_DEBUG,className,mthdNme,"crntJsnRspns: "+ crntJsnRspns,null);
						
						if(crntJsnRspns != null && crntJsnRspns.trim().length() > 0){							
							JSONObject crntJsnRspnsObj = null;
							
							try{								
								crntJsnRspnsObj = new JSONObject(crntJsnRspns.trim());
							}
							catch(Exception jsnExp){
								if(isDebug)
									logToErrorFile(entity, "Error", "Exception occured while parsing crntJsnRspns: " + crntJsnRspns.trim());
							}
							
							if(crntJsnRspnsObj != null && crntJsnRspnsObj.has("value") && crntJsnRspnsObj.get("value") != null){
								
								JSONArray allDtlsJsnArr = null;
								
								try{
									allDtlsJsnArr = (JSONArray)crntJsnRspnsObj.get("value");
								}
								catch(Exception atrJsnArr){
									if(isDebug){
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnsObj.get("value"));
									}									
								}
								
								if(allDtlsJsnArr != null){
									
									for(int i = 0; i < allDtlsJsnArr.length(); i++){										
										JSONObject crntDtlsJsnObj = null;
										
										try{
											crntDtlsJsnObj = (JSONObject)allDtlsJsnArr.get(i);
										}
										catch(Exception atrJsnArr){
											if(isDebug){
												logToErrorFile(entity, "Error", "Exception occured while parsing allDtlsJsnArr: " + allDtlsJsnArr.get(i));
											}											
										}
										
										if(isDebug){
											logForDebug(CONST_DEBUG,className,mthdNme,"crntDtlsJsnObj: "+ crntDtlsJsnObj,null);
										}
										
										if(crntDtlsJsnObj != null){
										
											String name = null;
											String resGrpName = "-";									
											String rsrceLoction = "-";
											String tags = "-";
											String timeGenerated = "-";
											String numOfDaysDiff = "-";
											
											if(crntDtlsJsnObj.has("name") && crntDtlsJsnObj.get("name") != null){
												name = (String)crntDtlsJsnObj.get("name");
											}									
											
											
											if(crntDtlsJsnObj.has("id") && crntDtlsJsnObj.get("id") != null){
												String idStr = (String)crntDtlsJsnObj.get("id");
												
												if(idStr.indexOf("/resourceGroups/") > -1){
													idStr = idStr.substring(idStr.indexOf("/resourceGroups/") + "/resourceGroups/".length());										
													if(idStr.indexOf("/") > -1){
														idStr = idStr.substring(0, idStr.indexOf("/"));
														resGrpName = idStr;
													}										
												}		
											}
											
											// The container call is made even when the name is
											// missing. Such an account is left out at the end.
											String blbSrvceFrCrntStrgAcntJsnRspns = connectHttpClientAndExecuteCmd("/resourceGroups/" +  resGrpName + "/providers/Microsoft.Storage/storageAccounts/" + name + "/blobServices/default/containers?api-version=2022-05-01",subscriptionId);
											
											if(isDebug)
												logForDebug(CONST_DEBUG,className,mthdNme,"blbSrvceFrCrntStrgAcntJsnRspns: "+ blbSrvceFrCrntStrgAcntJsnRspns,null);										
											
											long tempDays;
											ArrayList mdfdDtls = new ArrayList();
											
											if(blbSrvceFrCrntStrgAcntJsnRspns != null && blbSrvceFrCrntStrgAcntJsnRspns.trim().length() > 0){
												JSONObject blbSrvceFrCrntStrgAcntJsnRspnsObj = null;
												
												try{								
													blbSrvceFrCrntStrgAcntJsnRspnsObj = new JSONObject(blbSrvceFrCrntStrgAcntJsnRspns.trim());
												}
												catch(Exception jsnExp){
													if(isDebug)
														logToErrorFile(entity, "Error", "Exception occured while parsing blbSrvceFrCrntStrgAcntJsnRspns: " + blbSrvceFrCrntStrgAcntJsnRspns.trim());
												}
												
												if(blbSrvceFrCrntStrgAcntJsnRspnsObj != null && blbSrvceFrCrntStrgAcntJsnRspnsObj.has("value") && blbSrvceFrCrntStrgAcntJsnRspnsObj.get("value") != null){
													
													JSONArray mdfdDtlsJsnArr = null;
													
													try{
														mdfdDtlsJsnArr = (JSONArray)blbSrvceFrCrntStrgAcntJsnRspnsObj.get("value");
													}
													catch(Exception atrJsnArr){
														if(isDebug){
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + blbSrvceFrCrntStrgAcntJsnRspnsObj.get("value"));
														}									
													}
													
													if(mdfdDtlsJsnArr != null){
														
														for(int it = 0; it < mdfdDtlsJsnArr.length(); it++){										
															JSONObject crntMdfdTm = null;
															
															try{
																crntMdfdTm = (JSONObject)mdfdDtlsJsnArr.get(it);
															}
															catch(Exception atrJsnArr){
																if(isDebug){
																	logToErrorFile(entity, "Error", "Exception occured while parsing mdfdDtlsJsnArr: " + mdfdDtlsJsnArr.get(it));
																}											
															}						
															
															if(isDebug){
																logForDebug(CONST_DEBUG,className,mthdNme,"crntMdfdTm: "+ crntMdfdTm,null);
															}
															
															if(crntMdfdTm != null && crntMdfdTm.has("properties") && crntMdfdTm.get("properties") != null){
																
																JSONObject prprtsMdfdDtlsJsnObj = null;										
																
																prprtsMdfdDtlsJsnObj = (JSONObject)crntMdfdTm.get("properties");
																
																if(prprtsMdfdDtlsJsnObj != null && prprtsMdfdDtlsJsnObj.has("lastModifiedTime") && prprtsMdfdDtlsJsnObj.get("lastModifiedTime") != null){
																	
																	String lastModifiedTime = (String)prprtsMdfdDtlsJsnObj.get("lastModifiedTime");
																	
																	if(lastModifiedTime != null && lastModifiedTime.trim().length() > 0 && !"null".equalsIgnoreCase(lastModifiedTime) && !"-".equalsIgnoreCase(lastModifiedTime)){
																		int x = lastModifiedTime.lastIndexOf(".");
																		if (x != -1){
																			// Parsed as in getCreatedTmDtls but without the "z"
																			// check. A ParseException here goes to the outer
																			// catch and ends the whole scan, keeping accounts
																			// already added.
																			Date date1 = evntDateFrmt.parse(lastModifiedTime.substring(0,x+3)+"Z");
																			Date date2 = new Date();
																			
																			long diff1 = date1.getTime();
																			long diff2 = date2.getTime();
																			long diff = 0;
																			if(diff2 > diff1){
																				diff = diff2 - diff1;
																			}
																			long diffDays = 0;
																			if(diff>0) {								
																				diffDays = (diff / (24 * 60 * 60 * 1000));
																			}
																			mdfdDtls.add(diffDays);
																		}
																	}																		
																}															
															}								
														}
													}
												}
											}
											
											if(mdfdDtls != null && mdfdDtls.size() > 0){
												
												// After sorting, the first value is the smallest
												// age, that is, the most recently modified
												// container. With ages 400 and 10 days the account
												// gives 10 and is not reported with the 365-day
												// default, while ages 400 and 380 give 380 and it is
												// reported.
												Collections.sort(mdfdDtls);
												
												tempDays = (long)mdfdDtls.get(0);
																
												if(tempDays >= strgAccntAgeInDays){										
													if(crntDtlsJsnObj.has("properties") && crntDtlsJsnObj.get("properties") != null){
				
														JSONObject prprtsJsnObj = null;
														
														prprtsJsnObj = (JSONObject)crntDtlsJsnObj.get("properties");
				
														if(prprtsJsnObj != null && prprtsJsnObj.has("creationTime") && prprtsJsnObj.get("creationTime") != null){
															
															HashMap createdTimeDtls = getCreatedTmDtls((String)prprtsJsnObj.get("creationTime"));
															
															if(createdTimeDtls != null){									
																timeGenerated = createdTimeDtls.get("managerTimeValue") != null ? createdTimeDtls.get("managerTimeValue").toString() : "-";											
															}						
														}
													}
													// The age reported is the container age in days, not
													// the account's age. The time shown comes from the
													// account's creationTime.
													numOfDaysDiff = String.valueOf(tempDays);
													if(crntDtlsJsnObj.has("location") && crntDtlsJsnObj.get("location") != null){
														rsrceLoction = (String)crntDtlsJsnObj.get("location");									
													}		
													
													// Tags are only read when the object is not empty,
													// so an account without tags reports "-".
													if(crntDtlsJsnObj.has("tags") && crntDtlsJsnObj.get("tags") != null && ((JSONObject)crntDtlsJsnObj.get("tags")).length() > 0 ){
														JSONObject tagsObj = (JSONObject)crntDtlsJsnObj.get("tags");
														tags = getTagsDtls(tagsObj);
													}		
													
													if(isDebug)
														logForDebug(CONST_DEBUG,className,mthdNme,"unused storage accounts name: " + name + " resource group: " + resGrpName + " location: " + rsrceLoction + " timeGnrtd: " + timeGenerated + " numOfDays: " + numOfDaysDiff + " tags: " + tags,null);
													
													if(name != null){
														unUsedRsources.add(resGrpName + "~!~" + name + "~!~-~!~" + rsrceLoction + "~!~-~!~-~!~-~!~" + timeGenerated  
																 + "~!~" + numOfDaysDiff + "~!~-~!~-~!~-~!~" + tags + "~!~-");
													}
												}
											}																			
										}										
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"unUsdRsources: "+ unUsedRsources,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);
		
		return unUsedRsources;
	}
	
	//Collects expired web hook details
	private ArrayList parseWebHksDtls(String rspns){
		
		// Walks the webhook listing of one automation account and reports webhooks whose
		// expiryTime is already past, as 14-field lines with "-" for location, SKU, size, tags and
		// IP.
		final String mthdNme = "parseWebHksDtls";	
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Entered",null);
				
		if(isDebug){
			logForDebug(CONST_DEBUG,className,mthdNme,"crntAcntWbHksJsnRspns: "+ rspns,null);
		}
		
		ArrayList unUsedRsources = new ArrayList();
		
		try {						
			ArrayList jsnElmntsLst = collectPaginatedData(rspns, "ARM"); //handles paginated data
			
			if(jsnElmntsLst != null && jsnElmntsLst.size() > 0){
				
				for(int jEl = 0; jEl < jsnElmntsLst.size(); jEl++){						
					String crntJsnRspns = (String)jsnElmntsLst.get(jEl);						
					
					if(isDebug){
						logForDebug(CONST_DEBUG,className,mthdNme,"crntJsnRspns: "+ crntJsnRspns,null);
					}
					
					if(crntJsnRspns != null && crntJsnRspns.trim().length() > 0){							
						JSONObject crntJsnRspnsObj = null;
						
						try{								
							crntJsnRspnsObj = new JSONObject(crntJsnRspns.trim());
						}
						catch(Exception jsnExp){
							if(isDebug)
								logToErrorFile(entity, "Error", "Exception occured while parsing crntJsnRspnsWbHks: " + crntJsnRspns.trim());
						}
						
						if(crntJsnRspnsObj != null && crntJsnRspnsObj.has("value") && crntJsnRspnsObj.get("value") != null){
							
							JSONArray allWebHksJsnArr = null;
							
							try{
								allWebHksJsnArr = (JSONArray)crntJsnRspnsObj.get("value");
							}
							catch(Exception atrJsnArr){
								if(isDebug){
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntJsnRspnsObj.get("value"));
								}									
							}
							
							if(allWebHksJsnArr != null && allWebHksJsnArr.length() > 0){
								
								for(int k = 0; k < allWebHksJsnArr.length(); k++){										
									JSONObject crntWbHk = null;
									
									try{
										crntWbHk = (JSONObject)allWebHksJsnArr.get(k);
									}
									catch(Exception atrJsnArr){
										if(isDebug){
											logToErrorFile(entity, "Error", "Exception occured while parsing allWebHksJsnArr: " + allWebHksJsnArr.get(k));
										}											
									}
									
									if(isDebug){
										logForDebug(CONST_DEBUG,className,mthdNme,"crntWbHk: "+ crntWbHk,null);
									}
									
									if(crntWbHk != null && crntWbHk.has("properties") && crntWbHk.get("properties") != null){
										
										JSONObject prprtsWbHkJsnObj = null;										
										
										prprtsWbHkJsnObj = (JSONObject)crntWbHk.get("properties");
										
										if(prprtsWbHkJsnObj != null && prprtsWbHkJsnObj.has("expiryTime") && prprtsWbHkJsnObj.get("expiryTime") != null){
											String expiryTime = (String)prprtsWbHkJsnObj.get("expiryTime");
											
											if(expiryTime != null && expiryTime.trim().length() > 0 && !"null".equalsIgnoreCase(expiryTime.trim()) && !"-".equalsIgnoreCase(expiryTime.trim())){
												int x = expiryTime.lastIndexOf("+");
												// Only expiry times containing '+' are checked. One
												// ending in "Z" without an offset is skipped, so
												// such a webhook is never reported.
												if (x > -1){
													// Keeps the leading "yyyy-MM-ddTHH:mm:ss" of e.g.
													// "2024-03-01T10:00:00.1234567+00:00"; the offset is
													// ignored and the time is treated as UTC.
													String jsnRspnsStrDate = expiryTime.substring(0,19);
													
													// The first 19 characters are parsed as UTC:
													// "2024-03-01T10:00:00.1234567+02:00" is read as
													// 10:00 UTC, not 08:00.
													Date date1 = expryDateFrmt.parse(jsnRspnsStrDate+"Z");
													Date date2 = new Date();
													
													long diff1 = date1.getTime();
													long diff2 = date2.getTime();
													
													if(diff1 < diff2){
														String name = "-";
														String resGrpName = "-";									
														String timeGenerated = "-";
														String numOfDaysDiff = "-";
														
														if(crntWbHk.has("name") && crntWbHk.get("name") != null){
															name = (String)crntWbHk.get("name");
														}		
														
														if(crntWbHk.has("id") && crntWbHk.get("id") != null){
															String idStr = (String)crntWbHk.get("id");
															
															if(idStr.indexOf("/resourceGroups/") > -1){
																idStr = idStr.substring(idStr.indexOf("/resourceGroups/") + "/resourceGroups/".length());										
																if(idStr.indexOf("/") > -1){
																	idStr = idStr.substring(0, idStr.indexOf("/"));
																	resGrpName = idStr;
																}										
															}		
														}	
														
														if(prprtsWbHkJsnObj.has("creationTime") && prprtsWbHkJsnObj.get("creationTime") != null){
															String crtnTm = (String)prprtsWbHkJsnObj.get("creationTime");
															// The "z" is appended so getCreatedTmDtls accepts
															// the value. "2023-01-01T00:00:00.123+00:00z" is
															// then cut at its dot to "2023-01-01T00:00:00.12Z".
															HashMap createdTimeDtls = getCreatedTmDtls(crtnTm + "z");
															
															if(createdTimeDtls != null){									
																timeGenerated = createdTimeDtls.get("managerTimeValue") != null ? createdTimeDtls.get("managerTimeValue").toString() : "-";
																numOfDaysDiff = createdTimeDtls.get("numOfDaysDiff") != null ? createdTimeDtls.get("numOfDaysDiff").toString() : "-";										
															}																	
														}															
														unUsedRsources.add(resGrpName + "~!~" + name + "~!~-~!~" + "-" + "~!~-~!~-~!~-~!~" + timeGenerated  
																	 + "~!~" + numOfDaysDiff + "~!~-~!~-~!~-~!~-~!~-");
													}																												
												}												
											}											
										}
									}						
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {			
			if(isDebug)
				logForDebug(CONST_EXCEPTION,className,mthdNme,e.getMessage(),e);
			else{
				String stackTraceString = com.eg.EgInstallInfo.getStackTraceAsString(e);
				this.logToErrorFile("Error",entity,stackTraceString);
			}			
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG,className,mthdNme,"webHkDtls: "+ unUsedRsources,null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG,className,mthdNme,"Exited",null);
		
		return unUsedRsources;
	} 
	
	/**
	 * Prints a timestamped line to standard output. When a Throwable is given, its message is
	 * printed under the EXCEPTION label in place of logType and message, and the stack trace goes
	 * to standard error.
	 */
	private static void logForDebug(String logType,String className,String methodName,String message,Throwable th)
	{		
		try{
			Date crntDte = new Date();
			// A new formatter is created for each call, so concurrent callers never share one.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS");
			String crntTm = sdf.format(crntDte);
			
			if(th==null)
				System.out.println(crntTm + " : " + logType + " : " +className +": "+methodName + " : " + message);
			else
			{
				System.out.println(crntTm + " : " + CONST_EXCEPTION + " : " +className +": "+methodName + " : " + th.getMessage());
				th.printStackTrace(System.err);
			}
		}
		catch(Exception ex)
		{
			/*Default printing*/
			ex.printStackTrace(System.err);
		}
	}
	
	/**
	 * Entry point for running the test by hand: it builds the test from the command-line arguments
	 * and runs one poll.
	 */
	public static void main(String[] args) {
		new AzrSubcripTest(args).computeMeasures(new Hashtable());
	}
}
