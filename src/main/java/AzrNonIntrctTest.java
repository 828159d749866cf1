/*
 * Queries the AADNonInteractiveUserSignInLogs table of each Log Analytics workspace for sign-ins
 * newer than the last record seen, turns every row into a '~!~'-delimited record, sorts the
 * records into categories and reports their counts as one measure row per cycle. computeMeasures
 * drives each cycle: it authenticates, lists the workspaces, builds the time window from the
 * static lastGeneratedTimeHash and passes the raw response to parseWvdQueryOutput. That parser
 * flattens the nested JSON columns through the get* helpers, stores the newest timestamp for the
 * next window and can pin one workspace URL. The per-run lists and tallies are fields that are
 * rebuilt at the start of every cycle and by freeTest, while the stored times and the pinned URL
 * carry over between cycles. Tally entries below the configured attempts limit are dropped before
 * their sizes are reported, and the failure rate is failures as a percentage of all counted
 * sign-ins.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Inherits from AzureARMTestBase the authentication calls, workspace discovery, HTTP helpers,
 * myTokenizer, replace, getManagerTime, logging, entity, reportingName, isDebugOn and measureCount
 * that the methods below rely on.
 */
public class AzrNonIntrctTest extends AzureARMTestBase {

	/**
	 * Records whose result type is 0, or does not parse as a number, collected during the current
	 * cycle; only the list size is reported.
	 */
	public ArrayList successSignInList = new ArrayList();
	/**
	 * Records whose result type parses to a nonzero number; only the size is reported.
	 */
	public ArrayList failureSignInList = new ArrayList();
	/**
	 * This table and the five after it count failed sign-ins per IP address, location,
	 * appId~!~appDspName, resource name, client app and user key. After pruning, only keys with at
	 * least attemptsLimit failures remain, and the measure is the number of keys left.
	 */
	public Hashtable uniqueIpAddressHash = new Hashtable();
	public Hashtable uniqueLocationHash = new Hashtable();
	public Hashtable uniqueAppIdHash = new Hashtable();
	public Hashtable uniqueResrcNameHash = new Hashtable();
	public Hashtable uniqueClientAppHash = new Hashtable();
	public Hashtable uniqueUserNameHash = new Hashtable();
	/**
	 * Records whose IsRisky value is the text true in any case, in the reduced risky layout.
	 */
	public ArrayList riskySignInList = new ArrayList();
	/**
	 * This table and the five after it are the success-side counterparts of the failure tallies
	 * above. They use the same keys and the same pruning limit.
	 */
	public Hashtable successIpAddressHash = new Hashtable();
	public Hashtable successLocationHash = new Hashtable();
	public Hashtable successAppIdHash = new Hashtable();
	public Hashtable successResrcNameHash = new Hashtable();
	public Hashtable successClientAppHash = new Hashtable();
	public Hashtable successUserNameHash = new Hashtable();
	/**
	 * Minimum count a tally entry needs to survive pruning. It is read from No_of_attempts and
	 * reset to 5 when that value is not an integer. A value of 0 or below keeps every entry.
	 */
	private int attemptsLimit = 5;
	/**
	 * Set to true only when Successful_Signin_DD is true or yes.
	 */
	public boolean isSuccessDDEnabled = false;
	/**
	 * When true, every query reads the last 10 minutes and the stored start time is not used.
	 */
	private boolean isFirstTime = false;
	/**
	 * Newest raw TimeGenerated value seen, keyed by reportingName plus ':' plus the query URL.
	 * Because the field is static, every instance in the JVM shares it, and freeTest does not
	 * clear it. It supplies the start of the next query window.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	public Hashtable connStatusHash = new Hashtable();
	/**
	 * Lower-cased value of Non_interactive_workspace_name, or null when that value is blank or
	 * 'all'. computeMeasures looks it up as a key in each workspace detail table.
	 */
	private String logAnalicWrkSpc = null;
	/**
	 * This instance's workspace URL. Once set, computeMeasures queries only the
	 * workspace whose URL matches it, ignoring case.
	 */
	private String workSpcURLID = null;
	/**
	 * Per-run lists for single-factor and multi-factor requirements, modern and legacy client
	 * apps, and the three conditional access statuses. Only their sizes become measures, and only
	 * when measureCount exceeds 17.
	 */
	ArrayList singleFctrList = new ArrayList();
	ArrayList multiFctrList = new ArrayList();
	ArrayList modernAuthClientList = new ArrayList();
	ArrayList legacyAuthClientList = new ArrayList();
	ArrayList notAppliedCndtnlAccList = new ArrayList();
	ArrayList successCndtnlAccList = new ArrayList();
	ArrayList failureCndtnlAccList = new ArrayList();
	Hashtable lastEventTimeHash = new Hashtable();

	/**
	 * Reads three optional parameters. A missing or blank value leaves the field default in place.
	 */
	public AzrNonIntrctTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		String isSucssDDEnabled =getValueForParam("Successful_Signin_DD");		
		if(isSucssDDEnabled != null && isSucssDDEnabled.trim().length() >0) {
			isSucssDDEnabled = isSucssDDEnabled.trim();
			// The value is trimmed first and compared in any case, so ' YES ' enables the flag;
			// any other text leaves it false.
			if(isSucssDDEnabled.equalsIgnoreCase("true") || isSucssDDEnabled.equalsIgnoreCase("yes")) {
				isSuccessDDEnabled = true;
			}
		}
		String attempts =getValueForParam("No_of_attempts");
		if(attempts != null && attempts.trim().length() > 0) {
			try {
				// Example: ' 3 ' becomes 3, while '3.5' or 'abc' throws and falls back to 5.
				// Negative numbers are accepted as given.
				attemptsLimit = Integer.parseInt(attempts.trim());
			}catch(NumberFormatException num) {
				attemptsLimit = 5;
			}
		}
		String workSpc = getValueForParam("Non_interactive_workspace_name");
		if(workSpc != null && workSpc.trim().length() > 0) {
			// 'all' in any case leaves logAnalicWrkSpc null, so no workspace is pinned by name.
			// The value is lower-cased without trimming, so inner and surrounding spaces stay part
			// of the lookup key.
			if(!workSpc.equalsIgnoreCase("all")) {
				logAnalicWrkSpc = workSpc.toLowerCase();
			}		
		}	
	}

	/**
	 * Discards the per-run lists and tallies. lastGeneratedTimeHash, the pinned workspace URL and
	 * the configured values are left as they are, so the next cycle still starts from the stored
	 * time.
	 */
	public void freeTest() {
		successSignInList = new ArrayList();
		failureSignInList = new ArrayList();
		uniqueIpAddressHash = new Hashtable();
		uniqueLocationHash = new Hashtable();
		uniqueAppIdHash = new Hashtable();
		uniqueResrcNameHash = new Hashtable();
		uniqueClientAppHash = new Hashtable();
		uniqueUserNameHash = new Hashtable();
		successIpAddressHash = new Hashtable();
		successLocationHash = new Hashtable();
		successAppIdHash = new Hashtable();
		successResrcNameHash = new Hashtable();
		successClientAppHash = new Hashtable();
		successUserNameHash = new Hashtable();
		riskySignInList = new ArrayList();
		singleFctrList = new ArrayList();
		multiFctrList = new ArrayList();
		modernAuthClientList = new ArrayList();
		legacyAuthClientList = new ArrayList();
		notAppliedCndtnlAccList = new ArrayList();
		successCndtnlAccList = new ArrayList();
		failureCndtnlAccList = new ArrayList();
	}

	/**
	 * Runs one collection cycle across every workspace listed for reportingName, merges the
	 * records from all of them and hands one row of doubles to addNewMeasure. Returning early
	 * because no workspaces are listed adds no row. An exception anywhere is logged and also adds
	 * no row for the cycle.
	 */
	public void computeMeasures(Hashtable connectionHashtable) {
		// Per-run state is rebuilt before any work starts, so counts never carry over from the
		// previous cycle, even when a later step returns early.
		successSignInList = new ArrayList();
		failureSignInList = new ArrayList();
		uniqueIpAddressHash = new Hashtable();
		uniqueLocationHash = new Hashtable();
		uniqueAppIdHash = new Hashtable();
		uniqueResrcNameHash = new Hashtable();
		uniqueClientAppHash = new Hashtable();
		uniqueUserNameHash = new Hashtable();
		riskySignInList = new ArrayList();

		successIpAddressHash = new Hashtable();
		successLocationHash = new Hashtable();
		successAppIdHash = new Hashtable();
		successResrcNameHash = new Hashtable();
		successClientAppHash = new Hashtable();	
		successUserNameHash = new Hashtable();
		singleFctrList = new ArrayList();
		multiFctrList = new ArrayList();
		modernAuthClientList = new ArrayList();
		legacyAuthClientList = new ArrayList();
		notAppliedCndtnlAccList = new ArrayList();
		successCndtnlAccList = new ArrayList();
		failureCndtnlAccList = new ArrayList();

		try {
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();
			
			// wrkspcDetailHash is checked right after this call. When it is null or empty, the
			// cycle ends without measures.
			getWorkSpaceList(true);
			if (wrkspcDetailHash == null || wrkspcDetailHash.size() == 0) {
				return;
			}

			// Each element of this list is a table from workspace key to workspace URL. The keys
			// are compared with the lower-cased configured name.
			ArrayList workspaceCountList = (ArrayList) wrkspcDetailHash.get(reportingName);
			if (workspaceCountList == null || workspaceCountList.size() == 0) {
				return;
			}

			int size = workspaceCountList.size();
			for (int j = 0; j < size; j++) {
				Hashtable workspacesDetailHash = (Hashtable) workspaceCountList.get(j);
				if (workspacesDetailHash == null || workspacesDetailHash.size() == 0) {
					continue;
				}
				// When the configured name is a key here, its URL is pinned before any workspace
				// in this table is queried. The pinned value stays for later tables and later
				// cycles, because neither freeTest nor this method clears it.
				if(logAnalicWrkSpc != null && logAnalicWrkSpc.trim().length() >0) {
					if (workspacesDetailHash.containsKey(logAnalicWrkSpc)) {
						workSpcURLID = (String) workspacesDetailHash.get(logAnalicWrkSpc);
					}				
				}
				Enumeration keys = workspacesDetailHash.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					if (key == null || key.trim().length() == 0) {
						continue;
					}
					// The value is read with the trimmed key, so a key stored with surrounding
					// spaces returns null here and is skipped.
					String workSpcURL = (String) workspacesDetailHash.get(key.trim());
					if (workSpcURL == null || workSpcURL.trim().length() == 0) {
						continue;
					}
					
					// After a URL has been pinned by a configured workspace name, every other
					// workspace URL is skipped.
					if(workSpcURLID != null) {
						if(!workSpcURLID.equalsIgnoreCase(workSpcURL)) {
							continue;
						}
					}
					
					// This exact string is also the second half of the lastGeneratedTimeHash key
					// built in parseWvdQueryOutput. Changing its format means a previously stored
					// time for the workspace is no longer found.
					String workSpcQueryURL = workSpcURL.trim() + "/query?api-version=2017-10-01";
					if (isDebugOn) {
						System.out.println("[" + entity + "] workspaceUrl: " + workSpcQueryURL);
					}
					String lastnquery ="";
					// Chooses the window start. isFirstTime forces the last 10 minutes. Otherwise
					// a stored value X becomes 'TimeGenerated > todatetime('X')', which excludes
					// the record already seen at X, and with nothing stored the last 5 minutes are
					// read.
					if (isFirstTime) {
						lastnquery="ago(10m)";
					} else {
						String prevTime = (String) lastGeneratedTimeHash.get(reportingName + ":" + workSpcQueryURL);
						if (prevTime != null && prevTime.trim().length() > 0) {
							lastnquery += "todatetime('"+ prevTime + "')";
						}else {
							lastnquery ="ago(5m)";
						}
					}

					// The request body is a JSON object holding a single query string. The project
					// list fixes the column order of each result row, and parseWvdQueryOutput
					// reads those columns by index, so any change to this list must be mirrored
					// there. The order by clause returns rows newest first, which is why row 0
					// supplies the next window start.
					StringEntity query = new StringEntity("{ \"query\" : \" AADNonInteractiveUserSignInLogs | where TimeGenerated > "
							+lastnquery
							+ " | order by TimeGenerated desc | project TenantId,SourceSystem,TimeGenerated,OperationName,OperationVersion,Category,ResultType,ResultSignature,ResultDescription,DurationMs,CorrelationId,ResourceGroup,Identity,Level,Location,AlternateSignInName,AppDisplayName,AppId,AuthenticationDetails,AuthenticationMethodsUsed,AuthenticationProcessingDetails,AuthenticationRequirement,AuthenticationRequirementPolicies,ClientAppUsed,ConditionalAccessPolicies,ConditionalAccessStatus,CreatedDateTime,DeviceDetail,IsInteractive,Id,IPAddress,IsRisky,LocationDetails,MfaDetail,NetworkLocationDetails,OriginalRequestId,ProcessingTimeInMs,ResourceDisplayName,ResourceIdentity,ResourceTenantId,RiskDetail,RiskEventTypes,RiskEventTypes_V2,RiskLevelAggregated,RiskLevelDuringSignIn,RiskState,SignInEventTypes,Status,TokenIssuerName,TokenIssuerType,UniqueTokenIdentifier,UserAgent,UserDisplayName,UserId,UserPrincipalName,Type \"}");
					
					// A null or blank response skips this workspace and leaves its stored time
					// unchanged.
					String nonIntrctvOutput = executeHttpCmdForWVD(workSpcQueryURL, query);
					if (isDebugOn) {
						System.out.println("[AzrNonIntrctTest] nonIntrctvOutput --->" + nonIntrctvOutput);
					}	

					if (nonIntrctvOutput == null || nonIntrctvOutput.trim().length() == 0) {
						continue;
					}
					// The query URL is passed as the key for the stored time, and the bare
					// workspace URL is passed as the value that may be pinned.
					ArrayList list = parseWvdQueryOutput(nonIntrctvOutput, workSpcQueryURL, workSpcURL);
					if (list == null || list.size() == 0) {
						continue;
					}

					int count = list.size();
					for (int i = 0; i < count; i++) {
						String line = (String) list.get(i);
						if (line == null || line.trim().length() == 0) {
							continue;
						}						
						// parseWvdQueryOutput builds each record from 57 fields joined by ~!~.
						// Splits with fewer than 57 entries are dropped.
						ArrayList lineList1 = myTokenizer(line.trim(), "~!~");						
						if (lineList1 == null || lineList1.size() < 57) {
							continue;
						}

						// Positions follow the record built in parseWvdQueryOutput, not the
						// query's column order. Examples: 16 holds the formatted authentication
						// steps, 18 the key/value processing details, 22 the formatted conditional
						// access policies, 25 the device id, 45 the errorCode:failureReason
						// status, and 53 to 56 the device name, OS, browser and trust type.
						replace(lineList1.get(0).toString(), "\"", "");
						String timeGnrtd = replace(lineList1.get(1).toString(), "\"", "");
						String operatnName = replace(lineList1.get(2).toString(), "\"", "");
						String operatnVersn = replace(lineList1.get(3).toString(), "\"", "");
						String resultType = replace(lineList1.get(4).toString(), "\"", "");
						String resultSign = replace(lineList1.get(5).toString(), "\"", "");
						String resultDesc = replace(lineList1.get(6).toString(), "\"", "");
						String durationMS = replace(lineList1.get(7).toString(), "\"", "");
						String correlnId = replace(lineList1.get(8).toString(), "\"", "");
						String resrcGroup = replace(lineList1.get(9).toString(), "\"", "");
						String idntity = replace(lineList1.get(10).toString(), "\"", "");
						String level = replace(lineList1.get(11).toString(), "\"", "");
						String location = replace(lineList1.get(12).toString(), "\"", "");
						// A blank location is stored as UnKnown, so such records share one
						// location key. That key is not blank, so the pruning loops do not skip
						// it.
						if(location != null && location.trim().length() ==0) {
							location = "UnKnown";
						}					
						String alternSignInName = replace(lineList1.get(13).toString(), "\"", "");
						String appDspName = replace(lineList1.get(14).toString(), "\"", "");
						String appId = replace(lineList1.get(15).toString(), "\"", "");
						String authenDetail = replace(lineList1.get(16).toString(), "\"", "");
						String authenMethodsUsed = replace(lineList1.get(17).toString(), "\"", "");
						String authenProcessngDetail = replace(lineList1.get(18).toString(), "\"", "");
						String authenRequrmnt = replace(lineList1.get(19).toString(), "\"", "");
						String authenRequrmntPolicies = replace(lineList1.get(20).toString(), "\"", "");
						String clientAppUsed = replace(lineList1.get(21).toString(), "\"", "");
						String cndtnAccssPolicies = replace(lineList1.get(22).toString(), "\"", "");
						String cndtnAccessStatus = replace(lineList1.get(23).toString(), "\"", "");
						String crtdDateTime = replace(lineList1.get(24).toString(), "\"", "");
						String deviceId = replace(lineList1.get(25).toString(), "\"", "");
						String isInteractive = replace(lineList1.get(26).toString(), "\"", "");
						String id = replace(lineList1.get(27).toString(), "\"", "");
						String ipAddress = replace(lineList1.get(28).toString(), "\"", "");
						String isRisky = replace(lineList1.get(29).toString(), "\"", "");
						String geoCoordinates = replace(lineList1.get(30).toString(), "\"", "");
						String mfaDetail = replace(lineList1.get(31).toString(), "\"", "");
						// This field had backslashes removed rather than quotes. Its outer quotes
						// and the quotes inside the JSON survive for parseNetworkLocationDetail to
						// unwrap and parse.
						String networkLocationDtl = replace(lineList1.get(32).toString(), "\\", "");
						String originalRqstId = replace(lineList1.get(33).toString(), "\"", "");
						String processngTime = replace(lineList1.get(34).toString(), "\"", "");
						String resourceDspName = replace(lineList1.get(35).toString(), "\"", "");
						String resourceIdentity = replace(lineList1.get(36).toString(), "\"", "");
						String resrcTenantId = replace(lineList1.get(37).toString(), "\"", "");
						String riskDetail = replace(lineList1.get(38).toString(), "\"", "");
						String riskEventTypes = replace(lineList1.get(39).toString(), "\"", "");
						String riskEventTypesV2 = replace(lineList1.get(40).toString(), "\"", "");
						String riskLevelAggrgtd = replace(lineList1.get(41).toString(), "\"", "");
						String riskLevelDrngSignIn = replace(lineList1.get(42).toString(), "\"", "");
						String riskState = replace(lineList1.get(43).toString(), "\"", "");
						String signInEventTypes = replace(lineList1.get(44).toString(), "\"", "");
						String status = replace(lineList1.get(45).toString(), "\"", "");
						String tokenIssuerName = replace(lineList1.get(46).toString(), "\"", "");
						String tokenIssuerType = replace(lineList1.get(47).toString(), "\"", "");
						String userAgent = replace(lineList1.get(48).toString(), "\"", "");
						String userDspName = replace(lineList1.get(49).toString(), "\"", "");
						String userId = replace(lineList1.get(50).toString(), "\"", "");
						String userPrincipalName = replace(lineList1.get(51).toString(), "\"", "");
						replace(lineList1.get(52).toString(), "\"", "");
						String deviceDspName = replace(lineList1.get(53).toString(), "\"", "");
						String deviceOs = replace(lineList1.get(54).toString(), "\"", "");
						String devicBrwser = replace(lineList1.get(55).toString(), "\"", "");
						String deviceTrstType = replace(lineList1.get(56).toString(), "\"", "");
						
						String networkLocation = "";
						// Reduces the network location JSON to a comma-joined list of network
						// names, which is what the records below carry in place of the raw detail.
						networkLocation = parseNetworkLocationDetail(networkLocationDtl);
						
						if (timeGnrtd != null && timeGnrtd.trim().length() > 0) {						
								// Records carry the converted time. lastGeneratedTimeHash has
								// already been given the raw value in parseWvdQueryOutput, so the
								// next query compares against the value exactly as the query
								// returned it.
								timeGnrtd = getManagerTime(timeGnrtd);		
						}

						// A result type that is not a number counts as 0 here, so no error lookup
						// is made for it.
						int wvdErrCode = 0;
						try {
							wvdErrCode = Integer.parseInt(resultType);
						} catch (NumberFormatException nfe) {
							wvdErrCode = 0;
						}
						if (wvdErrCode != 0) {
							// Look up the error message and remediation when the log has no usable description
							if (resultDesc.equalsIgnoreCase("Other") || (resultSign.equalsIgnoreCase("None"))) {

								// Makes one HTTP request for each nonzero-coded record whose
								// description is Other or whose signature is None. When a message
								// and a remediation come back, they replace resultSign and
								// resultDesc in the failure and conditional access failure records
								// built below.
								ArrayList errorList = parseWvdresyOutput(wvdErrCode);
								// A failure record whose looked-up message is unavailable keeps
								// its own result text.
								if (errorList != null && errorList.size() >= 2) {
									resultSign = (String) errorList.get(0);
									resultDesc = (String) errorList.get(1);
								}
							}
						}
						// Every record built from here on has the same 55 positions. This layout
						// writes -5.0 at positions 15 to 17, where the failure layout puts result
						// type, signature and description. The user fields come out in the order
						// userId, userDspName, userPrincipalName.
						String successSignInRslt = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType + "~!~-5.0~!~-5.0~!~-5.0~!~" + operatnName
								+ "~!~" + operatnVersn + "~!~" + durationMS + "~!~" + correlnId + "~!~" + resrcGroup
								+ "~!~" + level + "~!~" + alternSignInName + "~!~" + authenDetail
								+ "~!~" + authenMethodsUsed + "~!~" + authenProcessngDetail + "~!~" + authenRequrmnt
								+ "~!~" + authenRequrmntPolicies + "~!~" + cndtnAccssPolicies + "~!~" + cndtnAccessStatus
								+ "~!~" + crtdDateTime + "~!~" + isInteractive + "~!~" + id + "~!~" + isRisky
								+ "~!~" + mfaDetail + "~!~" + networkLocation + "~!~" + originalRqstId
								+ "~!~" + processngTime + "~!~" + resourceIdentity + "~!~" + resrcTenantId
								+ "~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~" + signInEventTypes + "~!~" + status + "~!~" + tokenIssuerName
								+ "~!~" + tokenIssuerType + "~!~" + userAgent + "~!~" + userId + "~!~" + userDspName
								+ "~!~" + userPrincipalName;

						// Same 55 positions as the success layout, with the result type, signature
						// and description at 15 to 17.
						String failureSignInRslt = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType + "~!~" + resultType + "~!~" + resultSign
								+ "~!~" + resultDesc + "~!~" + operatnName
								+ "~!~" + operatnVersn + "~!~" + durationMS + "~!~" + correlnId + "~!~" + resrcGroup
								+ "~!~" + level + "~!~" + alternSignInName + "~!~" + authenDetail
								+ "~!~" + authenMethodsUsed + "~!~" + authenProcessngDetail + "~!~" + authenRequrmnt
								+ "~!~" + authenRequrmntPolicies + "~!~" + cndtnAccssPolicies + "~!~" + cndtnAccessStatus
								+ "~!~" + crtdDateTime + "~!~" + isInteractive + "~!~" + id + "~!~" + isRisky
								+ "~!~" + mfaDetail + "~!~" + networkLocation + "~!~" + originalRqstId
								+ "~!~" + processngTime + "~!~" + resourceIdentity + "~!~" + resrcTenantId
								+ "~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~" + signInEventTypes + "~!~" + status + "~!~" + tokenIssuerName
								+ "~!~" + tokenIssuerType + "~!~" + userAgent + "~!~" + userId + "~!~" + userDspName
								+ "~!~" + userPrincipalName;

						// Keeps the 55-position layout but writes -5.0 everywhere except these
						// fields: the first 14 device and location fields, the correlation id,
						// level, id, network location, processing time, the six risk fields and
						// the three user fields.
						String riskySignInRslt = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType
								+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + correlnId
								+ "~!~-5.0~!~" + level
								+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~"
								+ id + "~!~-5.0~!~-5.0~!~" + networkLocation + "~!~-5.0~!~" + processngTime
								+ "~!~-5.0~!~-5.0~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~-5.0~!~" + userId + "~!~"
								+ userDspName + "~!~" + userPrincipalName;

						String singleFctrAuthencalMod = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType + "~!~-5.0~!~-5.0~!~-5.0~!~" + operatnName
								+ "~!~" + operatnVersn + "~!~" + durationMS + "~!~" + correlnId + "~!~" + resrcGroup
								+ "~!~" + level + "~!~" + alternSignInName + "~!~" + authenDetail
								+ "~!~" + authenMethodsUsed + "~!~" + authenProcessngDetail + "~!~" + authenRequrmnt
								+ "~!~" + authenRequrmntPolicies + "~!~" + cndtnAccssPolicies + "~!~" + cndtnAccessStatus
								+ "~!~" + crtdDateTime + "~!~" + isInteractive + "~!~" + id + "~!~" + isRisky
								+ "~!~" + mfaDetail + "~!~" + networkLocation + "~!~" + originalRqstId
								+ "~!~" + processngTime + "~!~" + resourceIdentity + "~!~" + resrcTenantId
								+ "~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~" + signInEventTypes + "~!~" + status + "~!~" + tokenIssuerName
								+ "~!~" + tokenIssuerType + "~!~" + userAgent + "~!~" + userId + "~!~" + userDspName
								+ "~!~" + userPrincipalName;

						// The multi-factor record is the same string as the single-factor one;
						// only authenRequrmnt decides which list receives it.
						String multiFctrAuthencalMod = singleFctrAuthencalMod;

						// Same layout and content as the success record. It is added to
						// modernAuthClientList or legacyAuthClientList.
						String clientAuthentication = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType + "~!~-5.0~!~-5.0~!~-5.0~!~" + operatnName
								+ "~!~" + operatnVersn + "~!~" + durationMS + "~!~" + correlnId + "~!~" + resrcGroup
								+ "~!~" + level + "~!~" + alternSignInName + "~!~" + authenDetail
								+ "~!~" + authenMethodsUsed + "~!~" + authenProcessngDetail + "~!~" + authenRequrmnt
								+ "~!~" + authenRequrmntPolicies + "~!~" + cndtnAccssPolicies + "~!~" + cndtnAccessStatus
								+ "~!~" + crtdDateTime + "~!~" + isInteractive + "~!~" + id + "~!~" + isRisky
								+ "~!~" + mfaDetail + "~!~" + networkLocation + "~!~" + originalRqstId
								+ "~!~" + processngTime + "~!~" + resourceIdentity + "~!~" + resrcTenantId
								+ "~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~" + signInEventTypes + "~!~" + status + "~!~" + tokenIssuerName
								+ "~!~" + tokenIssuerType + "~!~" + userAgent + "~!~" + userId + "~!~" + userDspName
								+ "~!~" + userPrincipalName;

						// Same layout and content as the failure record, so a conditional access
						// failure keeps any message and remediation that were looked up.
						String cndtlAccsFailure = timeGnrtd + "~!~" + idntity + "~!~" + ipAddress + "~!~" + location
								+ "~!~" + geoCoordinates + "~!~" + appId + "~!~" + appDspName + "~!~" + clientAppUsed
								+ "~!~" + resourceDspName + "~!~" + deviceId + "~!~" + deviceDspName + "~!~" + deviceOs
								+ "~!~" + devicBrwser + "~!~" + deviceTrstType + "~!~" + resultType + "~!~" + resultSign
								+ "~!~" + resultDesc + "~!~" + operatnName
								+ "~!~" + operatnVersn + "~!~" + durationMS + "~!~" + correlnId + "~!~" + resrcGroup
								+ "~!~" + level + "~!~" + alternSignInName + "~!~" + authenDetail
								+ "~!~" + authenMethodsUsed + "~!~" + authenProcessngDetail + "~!~" + authenRequrmnt
								+ "~!~" + authenRequrmntPolicies + "~!~" + cndtnAccssPolicies + "~!~" + cndtnAccessStatus
								+ "~!~" + crtdDateTime + "~!~" + isInteractive + "~!~" + id + "~!~" + isRisky
								+ "~!~" + mfaDetail + "~!~" + networkLocation + "~!~" + originalRqstId
								+ "~!~" + processngTime + "~!~" + resourceIdentity + "~!~" + resrcTenantId
								+ "~!~" + riskDetail + "~!~" + riskEventTypes + "~!~" + riskEventTypesV2
								+ "~!~" + riskLevelAggrgtd + "~!~" + riskLevelDrngSignIn + "~!~" + riskState
								+ "~!~" + signInEventTypes + "~!~" + status + "~!~" + tokenIssuerName
								+ "~!~" + tokenIssuerType + "~!~" + userAgent + "~!~" + userId + "~!~" + userDspName
								+ "~!~" + userPrincipalName;

						// Values are matched in any case. NotApplied and Success keep only the
						// correlation id, while Failure keeps the full record, and only the list
						// sizes are reported. Any other status, including blank, is counted in
						// none of the three lists.
						if (cndtnAccessStatus != null && cndtnAccessStatus.trim().length() > 0) {
							if (cndtnAccessStatus.equalsIgnoreCase("NotApplied")) {
								notAppliedCndtnlAccList.add(correlnId);
							} else if (cndtnAccessStatus.equalsIgnoreCase("Success")) {
								successCndtnlAccList.add(correlnId);
							} else if (cndtnAccessStatus.equalsIgnoreCase("Failure")) {
								failureCndtnlAccList.add(cndtlAccsFailure);
							}
						}

						// Example: Browser counts as modern and IMAP as legacy. A client app value
						// missing from both groups, or a blank one, is counted in neither list.
						if (clientAppUsed != null && clientAppUsed.trim().length() > 0) {
							if (clientAppUsed.equalsIgnoreCase("Browser") || clientAppUsed.equalsIgnoreCase("modern clients") || clientAppUsed.equalsIgnoreCase("moderClients") || clientAppUsed.equalsIgnoreCase("Mobile Apps and Desktop clients")) {
								modernAuthClientList.add(clientAuthentication);
							} else if (clientAppUsed.equalsIgnoreCase("Exchange Active Sync") || clientAppUsed.equalsIgnoreCase("IMAP") || clientAppUsed.equalsIgnoreCase("MAPI") || clientAppUsed.equalsIgnoreCase("SMTP") || clientAppUsed.equalsIgnoreCase("POP") || clientAppUsed.equalsIgnoreCase("other clients")) {
								legacyAuthClientList.add(clientAuthentication);
							}
						}
						// Only the two exact requirement names, in any case, are counted. Any
						// other requirement is counted in neither list.
						if (authenRequrmnt != null && authenRequrmnt.trim().length() > 0) {
							if (authenRequrmnt.equalsIgnoreCase("singleFactorAuthentication")) {
								singleFctrList.add(singleFctrAuthencalMod);
							} else if (authenRequrmnt.equalsIgnoreCase("multiFactorAuthentication")) {
								multiFctrList.add(multiFctrAuthencalMod);
							}
						}

						// The user key joins id, display name and principal name. The same id with
						// a different display name therefore forms a separate tally entry.
						String unqIpUserNameClnAppctkey = userId + "~!~" + userDspName + "~!~" + userPrincipalName;

						// Records with a blank result type stop here. They are already in the
						// conditional access, client and factor lists above, but they are not
						// counted as success or failure, not counted as risky, and not added to
						// any tally.
						if (resultType == null || resultType.trim().length() == 0) {
							continue;
						}
						int errCode = 0;
						try {
							// Any parse failure counts as success. Example: '0' and 'abc' both go
							// to the success list, while '50' goes to failure.
							errCode = Integer.parseInt(resultType);
						} catch (Exception e) {
							errCode = 0;
						}

						if (errCode == 0) {
							successSignInList.add(successSignInRslt);
						} else {
							failureSignInList.add(failureSignInRslt);
						}

						// Only the text true, trimmed and in any case, marks a record as risky.
						// Risky records are also counted as success or failure above.
						if (isRisky != null && isRisky.trim().length() > 0) {
							if (isRisky.trim().equalsIgnoreCase("true")) {
								riskySignInList.add(riskySignInRslt);
							}
						}

						// Each failed record adds one to six tallies: IP, user key, client app,
						// location, appId~!~appDspName and resource name. A new key starts from 0,
						// so its first occurrence stores 1.
						if (errCode != 0) {

							Integer ipAddressCount = (Integer) uniqueIpAddressHash.get(ipAddress);
							if (ipAddressCount == null) {
								ipAddressCount = new Integer(0);
							}
							int ipInt = ipAddressCount.intValue();
							ipInt++;
							uniqueIpAddressHash.put(ipAddress, new Integer(ipInt));
							Integer usrNameCount = (Integer) uniqueUserNameHash
									.get(unqIpUserNameClnAppctkey);
							if (usrNameCount == null) {
								usrNameCount = new Integer(0);
							}
							int usrCnt = usrNameCount.intValue();
							usrCnt++;
							uniqueUserNameHash.put(unqIpUserNameClnAppctkey, new Integer(usrCnt));

							Integer clntAppCount = (Integer) uniqueClientAppHash.get(clientAppUsed);
							if (clntAppCount == null) {
								clntAppCount = new Integer(0);
							}
							int clientAppInt = clntAppCount.intValue();
							clientAppInt++;
							uniqueClientAppHash.put(clientAppUsed, new Integer(clientAppInt));

							Integer locationCount = (Integer) uniqueLocationHash
									.get(location);
							if (locationCount == null) {
								locationCount = new Integer(0);
							}
							int relnInt = locationCount.intValue();
							relnInt++;
							uniqueLocationHash.put(location, new Integer(relnInt));

							Integer appIdCount = (Integer) uniqueAppIdHash.get(appId + "~!~" + appDspName);
							if (appIdCount == null) {
								appIdCount = new Integer(0);
							}
							int appInt = appIdCount.intValue();
							appInt++;
							uniqueAppIdHash.put(appId + "~!~" + appDspName, new Integer(appInt));

							Integer resrcNameCount = (Integer) uniqueResrcNameHash.get(resourceDspName);
							if (resrcNameCount == null) {
								resrcNameCount = new Integer(0);
							}
							int resrcNameInt = resrcNameCount.intValue();
							resrcNameInt++;
							uniqueResrcNameHash.put(resourceDspName, new Integer(resrcNameInt));

						} else {
							// Successful records add one to the same six kinds of key in the
							// success tallies.
							Integer ipAddrssCount = (Integer) successIpAddressHash.get(ipAddress);
							if (ipAddrssCount == null) {
								ipAddrssCount = new Integer(0);
							}
							int ipAddrsInt = ipAddrssCount.intValue();
							ipAddrsInt++;
							successIpAddressHash.put(ipAddress, new Integer(ipAddrsInt));

							Integer usrName = (Integer) successUserNameHash.get(unqIpUserNameClnAppctkey);
							if (usrName == null) {
								usrName = new Integer(0);
							}
							int usrNameInt = usrName.intValue();
							usrNameInt++;
							successUserNameHash.put(unqIpUserNameClnAppctkey, new Integer(usrNameInt));

							Integer clntAppr = (Integer) successClientAppHash.get(clientAppUsed);
							if (clntAppr == null) {
								clntAppr = new Integer(0);
							}
							int clntAppInt = clntAppr.intValue();
							clntAppInt++;
							successClientAppHash.put(clientAppUsed, new Integer(clntAppInt));

							Integer locatn = (Integer) successLocationHash.get(location);
							if (locatn == null) {
								locatn = new Integer(0);
							}
							int locatnInt = locatn.intValue();
							locatnInt++;
							successLocationHash.put(location, new Integer(locatnInt));

							Integer appCount = (Integer) successAppIdHash.get(appId + "~!~" + appDspName);
							if (appCount == null) {
								appCount = new Integer(0);
							}
							int appCnt = appCount.intValue();
							appCnt++;
							successAppIdHash.put(appId + "~!~" + appDspName, new Integer(appCnt));

							Integer resrcNm = (Integer) successResrcNameHash.get(resourceDspName);
							if (resrcNm == null) {
								resrcNm = new Integer(0);
							}
							int resrcNmInt = resrcNm.intValue();
							resrcNmInt++;
							successResrcNameHash.put(resourceDspName, new Integer(resrcNmInt));
						}
					}
				}
			}

			if (isDebugOn) {
				System.out.println("[" + entity + "] uniqueIpAddressHash " + uniqueIpAddressHash);
				System.out.println("[" + entity + "] uniqueLocationHash " + uniqueLocationHash);
				System.out.println("[" + entity + "] uniqueAppIdHash " + uniqueAppIdHash);
				System.out.println("[" + entity + "] uniqueResrcNameHash " + uniqueResrcNameHash);
				System.out.println("[" + entity + "] uniqueClientAppHash " + uniqueClientAppHash);
				System.out.println("[" + entity + "] uniqueUserNameHash " + uniqueUserNameHash);
				System.out.println("[" + entity + "] successSignInList " + successSignInList);
				System.out.println("[" + entity + "] failureSignInList " + failureSignInList);
				System.out.println("[" + entity + "] successIpAddressHash " + successIpAddressHash);
				System.out.println("[" + entity + "] successLocationHash " + successLocationHash);
				System.out.println("[" + entity + "] successAppIdHash " + successAppIdHash);
				System.out.println("[" + entity + "] successResrcNameHash " + successResrcNameHash);
				System.out.println("[" + entity + "] successClientAppHash " + successClientAppHash);
				System.out.println("[" + entity + "] successUserNameHash " + successUserNameHash);
			}

			// All twelve key enumerations are taken before any pruning. Hashtable key enumerations
			// are not fail-fast, so removing the current key inside the loops below does not
			// throw.
			Enumeration unqIpAddEnum = uniqueIpAddressHash.keys();
			Enumeration unqLocatnEnum = uniqueLocationHash.keys();
			Enumeration unqAppIdEnum = uniqueAppIdHash.keys();
			Enumeration unqResrsNameEnum = uniqueResrcNameHash.keys();
			Enumeration unqUserNameEnum = uniqueUserNameHash.keys();
			Enumeration unqClntAppEnum = uniqueClientAppHash.keys();
			Enumeration successIpAddEnum = successIpAddressHash.keys();
			Enumeration successLocatnEnum = successLocationHash.keys();
			Enumeration successAppIdEnum = successAppIdHash.keys();
			Enumeration successResrsNameEnum = successResrcNameHash.keys();
			Enumeration successUserNameEnum = successUserNameHash.keys();
			Enumeration successClntAppEnum = successClientAppHash.keys();

			// Keep only the entries that reached the configured number of attempts
			while (unqUserNameEnum.hasMoreElements()) {
				String userName = (String) unqUserNameEnum.nextElement();
				// Blank keys are skipped, so an entry under a blank key, such as an empty IP
				// address or client app, is never pruned and always counts toward the reported
				// size.
				if (userName == null || userName.trim().length() == 0) {
					continue;
				}
				Integer usrNameCount = (Integer) uniqueUserNameHash.get(userName);
				if (usrNameCount == null) {
					continue;
				}
				// With attemptsLimit 5, a user key with 4 failures is removed and one with 5
				// stays. The measure is the number of keys that remain.
				if (usrNameCount.intValue() < attemptsLimit) {
					uniqueUserNameHash.remove(userName);
				}
			}
			// Client apps with fewer failed sign-ins than the limit are removed.
			while (unqClntAppEnum.hasMoreElements()) {
				String clntAppkey = (String) unqClntAppEnum.nextElement();
				if (clntAppkey == null || clntAppkey.trim().length() == 0) {
					continue;
				}
				Integer clntAppCount = (Integer) uniqueClientAppHash.get(clntAppkey);
				if (clntAppCount == null) {
					continue;
				}
				if (clntAppCount.intValue() < attemptsLimit) {
					uniqueClientAppHash.remove(clntAppkey);
				}
			}
			// Failed-sign-in IP addresses below the limit are removed. Example: counts of 6, 2 and
			// 5 with a limit of 5 leave 2 addresses.
			while (unqIpAddEnum.hasMoreElements()) {
				String ipAddress = (String) unqIpAddEnum.nextElement();
				if (ipAddress == null || ipAddress.trim().length() == 0) {
					continue;
				}
				Integer ipCount = (Integer) uniqueIpAddressHash.get(ipAddress);
				if (ipCount == null) {
					continue;
				}
				if (ipCount.intValue() < attemptsLimit) {
					uniqueIpAddressHash.remove(ipAddress);
				}
			}
			// Location keys, including the shared UnKnown key, are pruned by the same rule.
			while (unqLocatnEnum.hasMoreElements()) {
				String locationKey = (String) unqLocatnEnum.nextElement();
				if (locationKey == null || locationKey.trim().length() == 0) {
					continue;
				}
				Integer relnCount = (Integer) uniqueLocationHash.get(locationKey);
				if (relnCount == null) {
					continue;
				}
				if (relnCount.intValue() < attemptsLimit) {
					uniqueLocationHash.remove(locationKey);
				}
			}
			// Keys here are appId~!~appDspName, so the same app id under two display names is
			// counted and pruned separately.
			while (unqAppIdEnum.hasMoreElements()) {
				String ipAppIdkey = (String) unqAppIdEnum.nextElement();
				if (ipAppIdkey == null || ipAppIdkey.trim().length() == 0) {
					continue;
				}
				Integer appIdCount = (Integer) uniqueAppIdHash.get(ipAppIdkey);
				if (appIdCount == null) {
					continue;
				}
				if (appIdCount.intValue() < attemptsLimit) {
					uniqueAppIdHash.remove(ipAppIdkey);
				}
			}
			// Resource display names below the limit are removed.
			while (unqResrsNameEnum.hasMoreElements()) {
				String resrcNameKey = (String) unqResrsNameEnum.nextElement();
				if (resrcNameKey == null || resrcNameKey.trim().length() == 0) {
					continue;
				}
				Integer updatdRslt = (Integer) uniqueResrcNameHash.get(resrcNameKey);
				if (updatdRslt == null) {
					continue;
				}
				if (updatdRslt.intValue() < attemptsLimit) {
					uniqueResrcNameHash.remove(resrcNameKey);
				}
			}
			// From here the success tallies are pruned with the same attemptsLimit used for the
			// failure tallies.
			while (successUserNameEnum.hasMoreElements()) {
				String userNamekey = (String) successUserNameEnum.nextElement();
				if (userNamekey == null || userNamekey.trim().length() == 0) {
					continue;
				}
				Integer usrNameCount = (Integer) successUserNameHash.get(userNamekey);
				if (usrNameCount == null) {
					continue;
				}
				if (usrNameCount.intValue() < attemptsLimit) {
					successUserNameHash.remove(userNamekey);
				}
			}
			while (successClntAppEnum.hasMoreElements()) {
				String clntAppkey = (String) successClntAppEnum.nextElement();
				if (clntAppkey == null || clntAppkey.trim().length() == 0) {
					continue;
				}
				Integer succesClntAppCount = (Integer) successClientAppHash.get(clntAppkey);
				if (succesClntAppCount == null) {
					continue;
				}
				if (succesClntAppCount.intValue() < attemptsLimit) {
					successClientAppHash.remove(clntAppkey);
				}
			}
			while (successIpAddEnum.hasMoreElements()) {
				String successIpkey = (String) successIpAddEnum.nextElement();
				if (successIpkey == null || successIpkey.trim().length() == 0) {
					continue;
				}
				Integer succesIpCount = (Integer) successIpAddressHash.get(successIpkey);
				if (succesIpCount == null) {
					continue;
				}
				if (succesIpCount.intValue() < attemptsLimit) {
					successIpAddressHash.remove(successIpkey);
				}
			}
			while (successLocatnEnum.hasMoreElements()) {
				String locatnkey = (String) successLocatnEnum.nextElement();
				if (locatnkey == null || locatnkey.trim().length() == 0) {
					continue;
				}
				Integer locatnCount = (Integer) successLocationHash.get(locatnkey);
				if (locatnCount == null) {
					continue;
				}
				if (locatnCount.intValue() < attemptsLimit) {
					successLocationHash.remove(locatnkey);
				}
			}
			while (successAppIdEnum.hasMoreElements()) {
				String appIdkey = (String) successAppIdEnum.nextElement();
				if (appIdkey == null || appIdkey.trim().length() == 0) {
					continue;
				}
				Integer appIdCount = (Integer) successAppIdHash.get(appIdkey);
				if (appIdCount == null) {
					continue;
				}
				if (appIdCount.intValue() < attemptsLimit) {
					successAppIdHash.remove(appIdkey);
				}
			}
			while (successResrsNameEnum.hasMoreElements()) {
				String resourcName = (String) successResrsNameEnum.nextElement();
				if (resourcName == null || resourcName.trim().length() == 0) {
					continue;
				}
				Integer resourcNameCount = (Integer) successResrcNameHash.get(resourcName);
				if (resourcNameCount == null) {
					continue;
				}
				if (resourcNameCount.intValue() < attemptsLimit) {
					successResrcNameHash.remove(resourcName);
				}
			}

			// Every measure is a double that stays 0 when its list or table is empty.
			double success = 0.0;
			double failure = 0.0;
			double riskysignIn = 0.0;
			double unqIpAddressSize = 0.0;
			double unqResrcSize = 0.0;
			double unqClntAppSize = 0.0;
			double unqUsrNameAppSize = 0.0;
			double unqLocatnSize = 0.0;
			double unqAppIdSize = 0.0;
			double sccessIdAddssSize = 0.0;
			double successResrcSize = 0.0;
			double successClntAppSize = 0.0;
			double successUserSize = 0.0;
			double successLocatnSize = 0.0;
			double successAppIdSize = 0.0;
			double singleFctrSize = 0.0;
			double multFctrSize = 0.0;
			double modernClntAuthentcnSize = 0.0;
			double legacyClntAuthentcnSize = 0.0;
			double notAppldCndtlAccessSize = 0.0;
			double sccessCndtlAccessSize = 0.0;
			double failureCndtlAccessSize = 0.0;
			double totalCnt = 0.0;
			double failureCount = 0.0;

			if (successSignInList != null && successSignInList.size() > 0) {
				success = successSignInList.size();
			}
			if (failureSignInList != null && failureSignInList.size() > 0) {
				failure = (double) failureSignInList.size();
			}
			if (riskySignInList != null && riskySignInList.size() > 0) {
				riskysignIn = (double) riskySignInList.size();
			}
			if (singleFctrList != null && singleFctrList.size() > 0) {
				singleFctrSize = (double) singleFctrList.size();
			}
			if (multiFctrList != null && multiFctrList.size() > 0) {
				multFctrSize = (double) multiFctrList.size();
			}
			if (modernAuthClientList != null && modernAuthClientList.size() > 0) {
				modernClntAuthentcnSize = (double) modernAuthClientList.size();
			}
			if (legacyAuthClientList != null && legacyAuthClientList.size() > 0) {
				legacyClntAuthentcnSize = (double) legacyAuthClientList.size();
			}
			if (notAppliedCndtnlAccList != null && notAppliedCndtnlAccList.size() > 0) {
				notAppldCndtlAccessSize = (double) notAppliedCndtnlAccList.size();
			}
			if (successCndtnlAccList != null && successCndtnlAccList.size() > 0) {
				sccessCndtlAccessSize = (double) successCndtnlAccList.size();
			}
			if (failureCndtnlAccList != null && failureCndtnlAccList.size() > 0) {
				failureCndtlAccessSize = (double) failureCndtnlAccList.size();
			}
			// Tally measures count the distinct keys left after pruning, not sign-ins.
			if (successClientAppHash != null && successClientAppHash.size() > 0) {
				successClntAppSize = (double) successClientAppHash.size();
			}
			if (successIpAddressHash != null && successIpAddressHash.size() > 0) {
				sccessIdAddssSize = (double) successIpAddressHash.size();
			}
			if (successLocationHash != null && successLocationHash.size() > 0) {
				successLocatnSize = (double) successLocationHash.size();
			}
			if (successAppIdHash != null && successAppIdHash.size() > 0) {
				successAppIdSize = (double) successAppIdHash.size();
			}
			if (successResrcNameHash != null && successResrcNameHash.size() > 0) {
				successResrcSize = (double) successResrcNameHash.size();
			}
			if (successUserNameHash != null && successUserNameHash.size() > 0) {
				successUserSize = (double) successUserNameHash.size();
			}
			if (uniqueUserNameHash != null && uniqueUserNameHash.size() > 0) {
				unqUsrNameAppSize = (double) uniqueUserNameHash.size();
			}
			if (uniqueClientAppHash != null && uniqueClientAppHash.size() > 0) {
				unqClntAppSize = (double) uniqueClientAppHash.size();
			}
			if (uniqueIpAddressHash != null && uniqueIpAddressHash.size() > 0) {
				unqIpAddressSize = (double) uniqueIpAddressHash.size();
			}
			if (uniqueLocationHash != null && uniqueLocationHash.size() > 0) {
				unqLocatnSize = (double) uniqueLocationHash.size();
			}
			if (uniqueAppIdHash != null && uniqueAppIdHash.size() > 0) {
				unqAppIdSize = (double) uniqueAppIdHash.size();
			}
			if (uniqueResrcNameHash != null && uniqueResrcNameHash.size() > 0) {
				unqResrcSize = (double) uniqueResrcNameHash.size();
			}

			if (success < 0) {
				success = 0;
			}
			if (failure < 0) {
				failure = 0;
			}
			if (riskysignIn < 0) {
				riskysignIn = 0;
			}

			// The total counts only records with a non-blank result type, because records with a
			// blank result type reach neither list.
			totalCnt = success + failure;

			// Failure percentage. Example: 3 successes and 1 failure give 1 / 4 * 100 = 25.0. With
			// no records the value is 0 and no division happens.
			failureCount = totalCnt > 0 ? ((failure / totalCnt) * 100) : 0.0;

			// A measure is identified by its position in this list: total, success, failure, the
			// six failure tallies (IP, location, app, resource, user, client app), risky, the six
			// success tallies in the same order, then the failure percentage, 17 values in all.
			ArrayList Alist = new ArrayList();
			Alist.add(new Double(totalCnt));
			Alist.add(new Double(success));
			Alist.add(new Double(failure));
			Alist.add(new Double(unqIpAddressSize));
			Alist.add(new Double(unqLocatnSize));
			Alist.add(new Double(unqAppIdSize));
			Alist.add(new Double(unqResrcSize));
			Alist.add(new Double(unqUsrNameAppSize));
			Alist.add(new Double(unqClntAppSize));
			Alist.add(new Double(riskysignIn));
			Alist.add(new Double(sccessIdAddssSize));
			Alist.add(new Double(successLocatnSize));
			Alist.add(new Double(successAppIdSize));
			Alist.add(new Double(successResrcSize));
			Alist.add(new Double(successUserSize));
			Alist.add(new Double(successClntAppSize));
			Alist.add(new Double(failureCount));
			// The seven factor, client and conditional access counts are appended only when the
			// inherited measureCount exceeds 17, which gives 24 values.
			if (measureCount > 17) {
				Alist.add(new Double(singleFctrSize));
				Alist.add(new Double(multFctrSize));
				Alist.add(new Double(modernClntAuthentcnSize));
				Alist.add(new Double(legacyClntAuthentcnSize));
				Alist.add(new Double(notAppldCndtlAccessSize));
				Alist.add(new Double(sccessCndtlAccessSize));
				Alist.add(new Double(failureCndtlAccessSize));
			}

			if (isDebugOn) {
				System.out.println("[" + entity + "] measureList " + Alist);
			}
			// One row covers every workspace queried in this cycle, with counts from all of them
			// merged.
			addNewMeasure(Alist);

		} catch (Exception e) {
			// Any exception ends the cycle here, after the stack trace is written to the error
			// file. Stored times updated before the failure are kept.
			String stackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);
		}
	}
	
	/**
	 * Turns a NetworkLocationDetails JSON array into a comma-joined list of the names from every
	 * entry. Example:
	 * [{"networkType":"t","networkNames":["A","B"]},{"networkType":"u","networkNames":["C"]}]
	 * gives A,B,C. On any error the stack trace is printed and the names gathered so far are
	 * returned, so a value that is not an array gives an empty string.
	 */
	private String parseNetworkLocationDetail(String networkLocationDtl) {
		String networkLocation = "";
		try {
			// Only a value quoted at both ends is unwrapped, by cutting one character from each
			// end.
			if (networkLocationDtl.startsWith("\"") && networkLocationDtl.endsWith("\"")) {
				networkLocationDtl = networkLocationDtl.substring(1);
				networkLocationDtl = networkLocationDtl.substring(0, networkLocationDtl.length() - 1);
			}
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArr = (JsonArray) jsonParser.parse(networkLocationDtl);
			if (jsonArr == null || jsonArr.size() == 0) {
				return networkLocation;
			}
			int jsonArrSize = jsonArr.size();
			String networkType = "";
			String networkName = "";
			for (int k = 0; k < jsonArrSize; k++) {
				JsonObject jsonObj = (JsonObject) jsonArr.get(k);
				if (jsonObj == null) {
					continue;
				}
				// An entry without networkType or networkNames makes this throw, which ends the
				// loop with the names collected from earlier entries.
				networkType = jsonObj.get("networkType").toString();
				networkType = replace(networkType, "\"", "");
				JsonArray jsonArrry = (JsonArray) jsonObj.get("networkNames");
				int jsonArrryCount = jsonArrry.size();
				for (int i = 0; i < jsonArrryCount; i++) {
					JsonElement networkNameJson = jsonArrry.get(i);
					// Names that are not strings or numbers, such as nested objects or JSON null,
					// are skipped.
					if (networkNameJson == null || networkNameJson.isJsonPrimitive() == false) {
						continue;
					}
					networkName = networkNameJson.getAsString();
					if (networkLocation.trim().length() == 0) {
						networkLocation = networkName;
					} else {
						networkLocation += "," + networkName;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return networkLocation;
	}

	/**
	 * Converts a timestamp to epoch milliseconds after cutting the fraction of a second to three
	 * digits, so a value ending in .1234567Z becomes .123Z before parsing. The Z is matched as
	 * literal text, so the JVM's default time zone applies. Any failure returns -1, including a
	 * value without a Z and a failed parse, where the null date then throws.
	 */
	private long convertTimeToLong(String createdTimeDateIn) {
		DateFormat theGMTDateFormat = null;
		long timeInLong = 0;
		try {
			String createdTimeDate = createdTimeDateIn.substring(0, createdTimeDateIn.lastIndexOf(".") + 4);
			createdTimeDate = createdTimeDate + createdTimeDateIn.substring(createdTimeDateIn.indexOf("Z"));
			if (createdTimeDate == null) {
				return timeInLong;
			}
			theGMTDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date dateTime = null;
			try {
				dateTime = theGMTDateFormat.parse(createdTimeDate);
			} catch (Exception pe) {
				pe.printStackTrace();
			}
			timeInLong = dateTime.getTime();
		} catch (Exception e) {
			System.out.println(e);
			timeInLong = -1;
		}
		return timeInLong;
	}

	/**
	 * Splits the response into pages with collectPaginatedData and finds each table named
	 * PrimaryResult. Every usable row becomes one 57-field ~!~ record, with the nested JSON
	 * columns flattened through the get* helpers. workSpcURL is the query URL and is used only to
	 * key the stored time, while workSpcURLId is the bare URL that may be pinned. Errors are
	 * logged and the records gathered so far are returned.
	 */
	private ArrayList parseWvdQueryOutput(String nonIntrctvOutput, String workSpcURL, String workSpcURLId) {
		ArrayList jsonList = new ArrayList();
		// Ensures the stored time is set at most once per call, even when several pages or tables
		// are read.
		int done = 0;
		try {
			ArrayList paginatedList = collectPaginatedData(nonIntrctvOutput, "ARM");
			int paginatedListSize = paginatedList.size();
			for (int p = 0; p < paginatedListSize; p++) {
				String paginatedStr = (String) paginatedList.get(p);
				if (paginatedStr == null || paginatedStr.trim().length() == 0) {
					continue;
				}
				JsonObject jsonObj = getParsedJsonObject(paginatedStr.trim());
				if (jsonObj == null || jsonObj.has("tables") == false) {
					continue;
				}
				// Tables without a name, without columns or without rows are passed over. Only
				// PrimaryResult contributes records.
				JsonArray table = (JsonArray) jsonObj.get("tables");
				if (table == null || table.size() == 0) {
					continue;
				}
				int count = table.size();
				for (int i = 0; i < count; i++) {
					JsonObject tableJsonObj = (JsonObject) table.get(i);
					if (tableJsonObj == null || !tableJsonObj.has("name")) {
						continue;
					}
					String primaryResultStr = tableJsonObj.get("name").toString();
					primaryResultStr = replace(primaryResultStr, "\"", "");
					if (primaryResultStr != null && primaryResultStr.trim().equalsIgnoreCase("PrimaryResult")) {
						JsonArray columns = (JsonArray) tableJsonObj.get("columns");
						if (columns == null || columns.size() == 0) {
							continue;
						}
						JsonArray rows = (JsonArray) tableJsonObj.get("rows");
						if (rows == null || rows.size() == 0) {
							continue;
						}
						// With a workspace name configured, the workspace URL is pinned as soon as
						// any rows come back. "all" keeps querying every workspace.
						if(logAnalicWrkSpc != null)
							this.workSpcURLID = workSpcURLId;
						int rcount = rows.size();
						for (int r = 0; r < rcount; r++) {
							JsonArray rowJsonArry = (JsonArray) rows.get(r);
							// Rows need all 56 projected columns. The indexes below follow the
							// project list in computeMeasures; column 1 (SourceSystem), 5
							// (Category) and 50 (UniqueTokenIdentifier) are not carried into the
							// record.
							if (rowJsonArry == null || rowJsonArry.size() < 56) {
								continue;
							}							
							
							String vstrTenantId = replace(rowJsonArry.get(0).toString(), "\"", "");
							String vstrTimeGnrtd = replace(rowJsonArry.get(2).toString(), "\"", "");
							String vstrOperatnName = replace(rowJsonArry.get(3).toString(), "\"", "");
							String vstrOperatnVersn = replace(rowJsonArry.get(4).toString(), "\"", "");
							String vstrResultType = replace(rowJsonArry.get(6).toString(), "\"", "");
							String vstrResultSign = replace(rowJsonArry.get(7).toString(), "\"", "");
							String vstrResultDesc = replace(rowJsonArry.get(8).toString(), "\"", "");
							String vstrDurationMS = replace(rowJsonArry.get(9).toString(), "\"", "");
							String vstrCorrelnId = replace(rowJsonArry.get(10).toString(), "\"", "");
							String vstrResrcGroup = replace(rowJsonArry.get(11).toString(), "\"", "");
							String vstrIdntity = replace(rowJsonArry.get(12).toString(), "\"", "");
							String vstrLevel = replace(rowJsonArry.get(13).toString(), "\"", "");
							String vstrLocation = replace(rowJsonArry.get(14).toString(), "\"", "");
							String vstrAlternSignInName = replace(rowJsonArry.get(15).toString(), "\"", "");
							String vstrAppDspName = replace(rowJsonArry.get(16).toString(), "\"", "");
							String vstrAppId = replace(rowJsonArry.get(17).toString(), "\"", "");
							// AuthenticationDetails, DeviceDetail and LocationDetails keep their
							// raw JSON text for the helpers. The columns whose backslashes are
							// removed instead hold JSON inside a quoted string, and dropping the
							// escapes makes the inner quotes parseable.
							String vstrAuthnDetails = rowJsonArry.get(18).toString();
							String vstrAuthnMethodsUsed = replace(rowJsonArry.get(19).toString(), "\"", "");
							String vstrAuthnProcessngDetails = replace(rowJsonArry.get(20).toString(), "\\", "");
							String vstrAuthnRequrmnt = replace(rowJsonArry.get(21).toString(), "\"", "");
							String vstrAuthnRequrmntPolicies = replace(rowJsonArry.get(22).toString(), "\"", "");
							String vstrClientAppUsed = replace(rowJsonArry.get(23).toString(), "\"", "");
							String vstrCndtnAccssPolicies = replace(rowJsonArry.get(24).toString(), "\\", "");
							String vstrCndtnAccessStatus = replace(rowJsonArry.get(25).toString(), "\"", "");
							String vstrCrtdDateTime = replace(rowJsonArry.get(26).toString(), "\"", "");
							String vstrDevicedetail = rowJsonArry.get(27).toString();
							String vstrIsInteractive = replace(rowJsonArry.get(28).toString(), "\"", "");
							String vstrId = replace(rowJsonArry.get(29).toString(), "\"", "");
							String vstrIpAddress = replace(rowJsonArry.get(30).toString(), "\"", "");
							String vstrIsRisky = replace(rowJsonArry.get(31).toString(), "\"", "");
							String vstrLocatnDetail = rowJsonArry.get(32).toString();
							String vstrMfaDetail = replace(rowJsonArry.get(33).toString(), "\"", "");
							String vstrNetworkLocationDetail = replace(rowJsonArry.get(34).toString(), "\\", "");
							String vstrOriginalRqstId = replace(rowJsonArry.get(35).toString(), "\"", "");
							String vstrProcessngTime = replace(rowJsonArry.get(36).toString(), "\"", "");
							String vstrResourceDspName = replace(rowJsonArry.get(37).toString(), "\"", "");
							String vstrResourceIdentity = replace(rowJsonArry.get(38).toString(), "\"", "");
							String vstrResrcTenantId = replace(rowJsonArry.get(39).toString(), "\"", "");
							String vstrRiskDetail = replace(rowJsonArry.get(40).toString(), "\"", "");
							String vstrRiskEventTyp = replace(rowJsonArry.get(41).toString(), "\"", "");
							String vstrRiskEventTyp2 = replace(rowJsonArry.get(42).toString(), "\"", "");
							String vstrRiskLevelAggrgtd = replace(rowJsonArry.get(43).toString(), "\"", "");
							String vstrRiskLevelDrngSignIn = replace(rowJsonArry.get(44).toString(), "\"", "");
							String vstrRiskState = replace(rowJsonArry.get(45).toString(), "\"", "");
							String vstrSignInEventTyp = replace(rowJsonArry.get(46).toString(), "\"", "");
							String vstrStatus = replace(rowJsonArry.get(47).toString(), "\\", "");
							String vstrTokenIssuerName = replace(rowJsonArry.get(48).toString(), "\"", "");
							String vstrTokenIssuerType = replace(rowJsonArry.get(49).toString(), "\"", "");
							replace(rowJsonArry.get(50).toString(), "\"", "");
							String vstrUserAgent = replace(rowJsonArry.get(51).toString(), "\"", "");
							String vstrUserDspName = replace(rowJsonArry.get(52).toString(), "\"", "");
							String vstrUserId = replace(rowJsonArry.get(53).toString(), "\"", "");
							String vstrUserPrincipalName = replace(rowJsonArry.get(54).toString(), "\"", "");
							String vstrType = replace(rowJsonArry.get(55).toString(), "\"", "");
							
							// Rows without a correlation id or a user id are dropped. When row 0
							// is dropped, this table stores no time, because only index 0 can set
							// it.
							if (vstrCorrelnId == null || vstrCorrelnId.trim().length() == 0) {
								continue;
							}
							if (vstrUserId == null || vstrUserId.trim().length() == 0) {
								continue;
							}

							// The newest record's time is the start of the next query window
							if (r == 0 && done == 0) {
								// The key must equal the one computeMeasures builds from
								// reportingName and the query URL. If it does not, later cycles
								// fall back to the 5-minute window.
								String keyForTime = reportingName + ":" + workSpcURL;
								lastGeneratedTimeHash.put(keyForTime, vstrTimeGnrtd);
								done = 1;
							}

							String geoCoordinates = "";
							// On success the location becomes country,state,city and
							// geoCoordinates becomes latitude,longitude. With fewer than two
							// parts, the plain Location column and an empty coordinate field are
							// kept.
							String geoCoordntCalcltd = getLocationDetailLine(vstrLocatnDetail);
							if (geoCoordntCalcltd != null) {
								ArrayList locatnArr = myTokenizer(geoCoordntCalcltd, "~!~");
								if (locatnArr != null && locatnArr.size() >= 2) {
									vstrLocation = (String) locatnArr.get(0);
									geoCoordinates = (String) locatnArr.get(1);
								}
							}
							String cndtlaccess = getcndtnAccessPlcy(vstrCndtnAccssPolicies);
							String statusCode = getstatus(vstrStatus);
							// Split into id, display name, OS, browser and trust type. Without all
							// five parts, the device fields stay empty.
							String devicedetail = getDeviceDetail(vstrDevicedetail);
							String deviceId = "";
							String vstrDeviceDspName = "";
							String deviceOs = "";
							String devicBrwser = "";
							String deviceTrstType = "";
							if (devicedetail != null) {
								ArrayList divcArr = myTokenizer(devicedetail, "~!~");
								if (divcArr != null && divcArr.size() >=5) {
									deviceId = (String) divcArr.get(0);
									vstrDeviceDspName = (String) divcArr.get(1);
									deviceOs = (String) divcArr.get(2);
									devicBrwser = (String) divcArr.get(3);
									deviceTrstType = (String) divcArr.get(4);
								}
							}

							// authenType lists the steps from AuthenticationDetails, and
							// authnDetail lists the key/value pairs from
							// AuthenticationProcessingDetails.
							String authenType = getAuthMethodUsed(vstrAuthnDetails);
							String authnDetail = getAuthMethod(vstrAuthnProcessngDetails.trim());
							// This field order sets the indexes computeMeasures reads. The device
							// id is written at 25 in place of the raw DeviceDetail, and the device
							// name, OS, browser and trust type are appended after Type at 53 to
							// 56, giving 57 fields.
							String vstrloopliststr = vstrTenantId + "~!~" + vstrTimeGnrtd + "~!~" + vstrOperatnName
									+ "~!~" + vstrOperatnVersn + "~!~" + vstrResultType + "~!~" + vstrResultSign
									+ "~!~" + vstrResultDesc + "~!~" + vstrDurationMS + "~!~" + vstrCorrelnId + "~!~"
									+ vstrResrcGroup + "~!~" + vstrIdntity + "~!~" + vstrLevel + "~!~"
									+ vstrLocation + "~!~" + vstrAlternSignInName + "~!~" + vstrAppDspName + "~!~"
									+ vstrAppId + "~!~" + authenType + "~!~" + vstrAuthnMethodsUsed + "~!~"
									+ authnDetail + "~!~" + vstrAuthnRequrmnt + "~!~" + vstrAuthnRequrmntPolicies + "~!~"
									+ vstrClientAppUsed + "~!~" + cndtlaccess + "~!~" + vstrCndtnAccessStatus + "~!~"
									+ vstrCrtdDateTime + "~!~" + deviceId + "~!~" + vstrIsInteractive + "~!~"
									+ vstrId + "~!~" + vstrIpAddress + "~!~" + vstrIsRisky + "~!~"
									+ geoCoordinates + "~!~" + vstrMfaDetail + "~!~" + vstrNetworkLocationDetail
									+ "~!~" + vstrOriginalRqstId + "~!~" + vstrProcessngTime + "~!~" + vstrResourceDspName
									+ "~!~" + vstrResourceIdentity + "~!~" + vstrResrcTenantId + "~!~" + vstrRiskDetail
									+ "~!~" + vstrRiskEventTyp + "~!~" + vstrRiskEventTyp2 + "~!~" + vstrRiskLevelAggrgtd
									+ "~!~" + vstrRiskLevelDrngSignIn + "~!~" + vstrRiskState + "~!~" + vstrSignInEventTyp
									+ "~!~" + statusCode + "~!~" + vstrTokenIssuerName + "~!~" + vstrTokenIssuerType
									+ "~!~" + vstrUserAgent + "~!~" + vstrUserDspName + "~!~" + vstrUserId
									+ "~!~" + vstrUserPrincipalName + "~!~" + vstrType + "~!~" + vstrDeviceDspName
									+ "~!~" + deviceOs + "~!~" + devicBrwser + "~!~" + deviceTrstType;

							jsonList.add(vstrloopliststr);

						}
					}
				}
			}
		} catch (Exception e) {
			String stackTrace = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);
		}
		if (isDebugOn) {
			System.out.println("[AzrEVDDiagTest] parsedList --->" + jsonList);
		}
		return jsonList;
	}

	/**
	 * Formats an array of key/value objects as key#!#value entries joined by #*#. Example:
	 * [{"key":"a","value":"b"},{"key":"c","value":"d"}] gives a#!#b#*#c#!#d. A missing or
	 * non-string key or value becomes empty, and a parse failure prints the trace and returns an
	 * empty string.
	 */
	private String getAuthMethod(String rawAuthStr) {
		String authnDetail = "";
		try {
			if (rawAuthStr.startsWith("\"") == true) {
				// Whenever the value starts with a quote, the first and last characters are both
				// cut.
				rawAuthStr = rawAuthStr.substring(1, rawAuthStr.length() - 1);
			}
			// Unwraps arrays that arrive as quoted strings, so "[...]" becomes [...] at any depth
			// where that pattern occurs.
			rawAuthStr = replace(rawAuthStr, "\"[", "[");
			rawAuthStr = replace(rawAuthStr, "]\"", "]");
			
			StringReader reader = new StringReader(rawAuthStr);
	        JsonReader r = new JsonReader(reader);
	        // Lenient mode lets Gson accept non-strict JSON, such as unquoted names or
	        // single-quoted strings, that can remain after the quote edits above.
	        r.setLenient(true);			
			
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArr = (JsonArray) jsonParser.parse(r);
			StringBuilder authenDetail = new StringBuilder();
			if (jsonArr == null || jsonArr.size() <= 0) {
				return authnDetail;
			}
			int count = jsonArr.size();
			for (int i = 0; i < count; i++) {
				JsonObject tableJsonObj = (JsonObject) jsonArr.get(i);
				if (tableJsonObj == null) {
					continue;
				}
				String ky = getJsonStringValue(tableJsonObj, "key");
				String value = getJsonStringValue(tableJsonObj, "value");
				String vstrauthnDetail = ky + "#!#" + value;
				authenDetail.append(vstrauthnDetail.trim());
				// The separator goes only between elements, so a single-element array gives no
				// #*#.
				if (i < (jsonArr.size() - 1)) {
					authenDetail.append("#*#");
				}
			}
			authnDetail = authenDetail.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authnDetail;
	}

	/**
	 * Formats each conditional access policy as
	 * id#!#displayName#!#result#!#conditionsSatisfied#!#conditionsNotSatisfied, joined by #*#.
	 * Example: [{"id":"1","displayName":"P","result":"success"}] gives 1#!#P#!#success#!##!#,
	 * because missing keys and non-string values such as arrays become empty. A parse failure
	 * returns an empty string.
	 */
	private String getcndtnAccessPlcy(String networkLocationDtl) {
		String cndtnAccessPlcy = "";
		try {
			if (networkLocationDtl.startsWith("\"") == true) {
				networkLocationDtl = networkLocationDtl.substring(1, networkLocationDtl.length() - 1);
			}
			networkLocationDtl = replace(networkLocationDtl, "\"[", "[");
			networkLocationDtl = replace(networkLocationDtl, "]\"", "]");
			
			StringReader reader = new StringReader(networkLocationDtl);
	        JsonReader r = new JsonReader(reader);
	        r.setLenient(true);	
			
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArr = (JsonArray) jsonParser.parse(r);
			StringBuilder cndnlAccess = new StringBuilder();
			if (jsonArr == null || jsonArr.size() <= 0) {
				return cndtnAccessPlcy;
			}
			int count = jsonArr.size();
			for (int i = 0; i < count; i++) {
				JsonObject tableJsonObj = (JsonObject) jsonArr.get(i);
				if (tableJsonObj == null) {
					continue;
				}
				String vstrId = getJsonStringValue(tableJsonObj, "id");
				String vstrdisplayName = getJsonStringValue(tableJsonObj, "displayName");
				String vstrresult = getJsonStringValue(tableJsonObj, "result");
				String conditnSatified = getJsonStringValue(tableJsonObj, "conditionsSatisfied");
				String conditnNotSatified = getJsonStringValue(tableJsonObj, "conditionsNotSatisfied");
				String vstrcndtnAccesss = vstrId + "#!#" + vstrdisplayName + "#!#" + vstrresult + "#!#"
						+ conditnSatified + "#!#" + conditnNotSatified;
				cndnlAccess.append(vstrcndtnAccesss.trim());
				if (i < (jsonArr.size() - 1)) {
					cndnlAccess.append("#*#");
				}
			}
			cndtnAccessPlcy = cndnlAccess.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cndtnAccessPlcy;
	}

	/**
	 * Reduces a Status object to errorCode:failureReason. Example:
	 * {"errorCode":0,"failureReason":"x"} gives 0:x, and an object with neither key gives ':'. A
	 * parse failure, or input that is not an object, prints the trace and returns an empty string.
	 */
	private String getstatus(String networkLocationDtl) {
		String statusCode = "";
		try {
			if (networkLocationDtl.startsWith("\"") == true) {
				networkLocationDtl = networkLocationDtl.substring(1, networkLocationDtl.length() - 1);
			}
			networkLocationDtl = replace(networkLocationDtl, "\"[", "[");
			networkLocationDtl = replace(networkLocationDtl, "]\"", "]");
			
			StringReader reader = new StringReader(networkLocationDtl);
	        JsonReader r = new JsonReader(reader);
	        r.setLenient(true);	
			
			JsonParser jsonParser = new JsonParser();
			JsonObject tableJsonObj = (JsonObject) jsonParser.parse(r);

			String vstrErrCode = getJsonStringValue(tableJsonObj, "errorCode");
			String failureRsn = getJsonStringValue(tableJsonObj, "failureReason");

			statusCode = vstrErrCode + ":" + failureRsn;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusCode;
	}

	/**
	 * Lists the authentication steps as time:method:succeeded:detail, comma-joined. Example: a
	 * step with time T, method Password, succeeded true and detail ok gives T:Password:true:ok.
	 * Steps without authenticationStepDateTime are skipped, and a parse failure returns the steps
	 * joined so far.
	 */
	private String getAuthMethodUsed(String networkLocationDtl) {
		String authnMode = "";
		try {
			if (networkLocationDtl.startsWith("\"") == true) {
				networkLocationDtl = networkLocationDtl.substring(1, networkLocationDtl.length() - 1);
			}
			// Every backslash is removed, including escapes inside values, before the text is
			// parsed as a strict array.
			networkLocationDtl = replace(networkLocationDtl, "\\", "");
			
			JsonParser jsonParser = new JsonParser();
			JsonArray jsonArr = (JsonArray) jsonParser.parse(networkLocationDtl);
			if (jsonArr == null || jsonArr.size() <= 0) {
				return authnMode;
			}
			int count = jsonArr.size();
			for (int i = 0; i < count; i++) {
				JsonObject tableJsonObj = (JsonObject) jsonArr.get(i);
				if (tableJsonObj == null || tableJsonObj.has("authenticationStepDateTime") == false) {
					continue;
				}

				String authenDate = getJsonStringValue(tableJsonObj, "authenticationStepDateTime");
				String authenticatnMethod = getJsonStringValue(tableJsonObj, "authenticationMethod");

				String succeded = getJsonStringValue(tableJsonObj, "succeeded");
				String stepResltDtl = getJsonStringValue(tableJsonObj, "authenticationStepResultDetail");
				String vstrauthnMode = authenDate + ":" + authenticatnMethod + ":" + succeded + ":" + stepResltDtl;
				if (authnMode.trim().length() > 0) {
					authnMode += "," + vstrauthnMode;
				} else {
					authnMode = vstrauthnMode;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authnMode;
	}

	/**
	 * Produces deviceId~!~displayName~!~operatingSystem~!~browser~!~trustType. That order matches
	 * the positions parseWvdQueryOutput reads back. Absent fields other than deviceId become
	 * empty, but an object without deviceId, or any parse error, gives an empty string.
	 */
	private String getDeviceDetail(String networkLocationDtl) {
		String deviceDetail = "";
		try {
			if (networkLocationDtl.startsWith("\"") == true) {
				networkLocationDtl = networkLocationDtl.substring(1, networkLocationDtl.length() - 1);
			}
			networkLocationDtl = replace(networkLocationDtl, "\\", "");
			
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = (JsonObject) jsonParser.parse(networkLocationDtl);
			if (jsonObj == null) {

				return deviceDetail;
			}
			if (jsonObj.has("deviceId") == false) {
				return deviceDetail;
			}

			String devId = "";
			String vstroperatingSystem = "";
			String vstrdisplayName = "";
			String vstrtrustType = "";
			String vstrbrowser = "";
			if (jsonObj.has("deviceId")) {
				devId = jsonObj.get("deviceId").toString();
				devId = replace(devId, "\"", "");
			}
			if (jsonObj.has("operatingSystem")) {
				vstroperatingSystem = jsonObj.get("operatingSystem").toString();
				vstroperatingSystem = replace(vstroperatingSystem, "\"", "");
			}
			if (jsonObj.has("displayName")) {
				vstrdisplayName = jsonObj.get("displayName").toString();
				vstrdisplayName = replace(vstrdisplayName, "\"", "");
			}
			if (jsonObj.has("trustType")) {
				vstrtrustType = jsonObj.get("trustType").toString();
				vstrtrustType = replace(vstrtrustType, "\"", "");
			}
			if (jsonObj.has("browser")) {
				vstrbrowser = jsonObj.get("browser").toString();
				vstrbrowser = replace(vstrbrowser, "\"", "");
			}

			deviceDetail = devId + "~!~" + vstrdisplayName + "~!~" + vstroperatingSystem + "~!~"
					+ vstrbrowser + "~!~" + vstrtrustType;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceDetail;
	}

	/**
	 * Produces countryOrRegion,state,city~!~latitude,longitude. Example:
	 * {"city":"C","state":"S","countryOrRegion":"R","geoCoordinates":{"latitude":1.5,"longitude":2.5}}
	 * gives R,S,C~!~1.5,2.5. Without a geoCoordinates object the part after ~!~ is empty.
	 */
	private String getLocationDetailLine(String networkLocationDtl) {
		String locationDetail = "";
		try {
			if (networkLocationDtl.startsWith("\"") == true) {
				networkLocationDtl = networkLocationDtl.substring(1, networkLocationDtl.length() - 1);
			}
			networkLocationDtl = replace(networkLocationDtl, "\\", "");
	        
			JsonParser jsonParser = new JsonParser();
			JsonObject jsonObj = (JsonObject) jsonParser.parse(networkLocationDtl);

			if (jsonObj == null) {
				return locationDetail;
			}
			// city is required. state and countryOrRegion are read without checks, so if either is
			// missing the call throws and an empty string is returned.
			if (jsonObj.has("city") == false) {
				return locationDetail;
			}

			String city = jsonObj.get("city").toString();
			city = replace(city, "\"", "");

			String state = jsonObj.get("state").toString();
			state = replace(state, "\"", "");

			String countryLocatn = jsonObj.get("countryOrRegion").toString();
			countryLocatn = replace(countryLocatn, "\"", "");

			String geoCoordinatnDtl = "";
			JsonElement countryStr = jsonObj.get("geoCoordinates");
			if (countryStr != null && countryStr.isJsonObject() == true) {
				JsonObject countryJson = countryStr.getAsJsonObject();
				if (countryJson != null) {
					String latitude = countryJson.get("latitude").toString();
					latitude = replace(latitude, "\"", "");

					String longitude = countryJson.get("longitude").toString();
					longitude = replace(longitude, "\"", "");

					geoCoordinatnDtl = latitude + "," + longitude;
				}
			}

			String vstrgeoCoordinatn = countryLocatn + "," + state + "," + city;
			locationDetail = vstrgeoCoordinatn + "~!~" + geoCoordinatnDtl;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return locationDetail;
	}

	/**
	 * Runs one collection cycle from the command line with the given arguments and an empty
	 * connection table.
	 */
	public static void main(String[] args) {
		Hashtable connectionHashtable = new Hashtable();
		new AzrNonIntrctTest(args).computeMeasures(connectionHashtable);

	}

	/**
	 * Collects the trimmed name of each element in the top-level value array that has an id.
	 * Elements without a name, or with an empty one, are skipped. A missing or empty value array
	 * gives an empty list, and exceptions are logged while the names gathered so far are returned.
	 */
	private ArrayList parseJsonOut0(String jsonOut) {
		ArrayList outList = new ArrayList();
		try {
			JsonObject jsonObj = getParsedJsonObject(jsonOut);
			JsonArray jsonArr = (JsonArray) jsonObj.get("value");
			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
				}
				return outList;
			}
			int count = jsonArr.size();
			for (int i = 0; i < count; i++) {
				JsonObject tableJsonObj = (JsonObject) jsonArr.get(i);
				if (tableJsonObj == null) {
					continue;
				}
				if (tableJsonObj.has("id") == false) {
					continue;
				}

				String vstrName = "";
				if (tableJsonObj.has("name")) {
					vstrName = tableJsonObj.get("name").toString();
					vstrName = replace(vstrName, "\"", "");
				}

				if (vstrName == null || vstrName.length() == 0) {
					continue;
				}
				outList.add(vstrName.trim());
			}
		} catch (Exception e) {
			if (isDebugOn) {
				System.out.println("[" + entity + "] parseJsonOut0(-) Exception occured " + e);
			}
			String errorText = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorText);
		}
		if (isDebugOn) {
			System.out.println("[" + entity + "] parseJsonOut0 list: " + outList);
		}
		return outList;
	}

	/**
	 * Returns the trimmed string form of a primitive member with its quotes removed. A null
	 * object, a missing key, or a value that is an object, an array or JSON null all give an empty
	 * string, so callers never receive null.
	 */
	private String getJsonStringValue(JsonObject jsonObj, String key) {
		String value = "";
		try {
			if (jsonObj == null) {
				return value;
			}

			if (jsonObj.has(key) == false) {
				return value;
			}

			JsonElement vstrValue = jsonObj.get(key);
			if (vstrValue == null || vstrValue.isJsonPrimitive() == false) {
				return value;
			}

			value = vstrValue.getAsString().trim();
			value = replace(value, "\"", "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Fetches the public sign-in error lookup page for a code and scrapes the Message and
	 * Remediation table cells, returning them as [message, remediation]. Any exception leaves an
	 * empty or one-element list, and computeMeasures ignores such a result because it needs two
	 * entries.
	 */
	private ArrayList parseWvdresyOutput(int wvdErrorCode) {
		ArrayList responseList = new ArrayList();
		try {
			String wvderrorURL = "https://login.microsoftonline.com/error?code=" + wvdErrorCode;
			String tempStr = "";
			String wvdErrMsg = "";
			String wvdErrorGuidance = "";
			// Each call makes a fresh request; nothing here caches results by code, so repeated
			// codes in one cycle are fetched repeatedly.
			String outputString = executeHttpCmdForPlain(wvderrorURL);
			if (isDebugOn) {
				System.out.println("[AzrNonIntrctTest] outputString --->" + outputString);
			}

			// The cell text is taken from one character before its content; a leading '>' is dropped below
			tempStr = outputString.substring(outputString.indexOf("<td>Message</td>") + 15 + 1);
			// '<td>Message</td>' is 16 characters, so adding 15 + 1 to its index starts tempStr
			// just past that label. Adding 3 to indexOf("<td>") then lands on the '>' of the next
			// cell's tag, and the text runs to the first </td> after it.
			wvdErrMsg = tempStr.substring(tempStr.indexOf("<td>") + 3, tempStr.indexOf("</td>"));
			if (wvdErrMsg.startsWith(">") && wvdErrMsg.startsWith(">") == true) {
				wvdErrMsg = wvdErrMsg.substring(1);
			}

			// The remediation label is searched in tempStr, after the message label.
			// '<td>Remediation</td>' is 20 characters, so the same +16 offset lands on the '/' of
			// its closing tag. The leftover '/td>' contains no '<td>', so the next indexOf still
			// finds the remediation cell.
			String remediationStr = tempStr.substring(tempStr.indexOf("<td>Remediation</td>") + 15 + 1);
			wvdErrorGuidance = remediationStr.substring(remediationStr.indexOf("<td>") + 3, remediationStr.indexOf("</td>"));
			if (wvdErrorGuidance.startsWith(">") && wvdErrorGuidance.startsWith(">") == true) {
				wvdErrorGuidance = wvdErrorGuidance.substring(1);
			}

			// The message must be added before the remediation, because computeMeasures reads
			// index 0 into resultSign and index 1 into resultDesc.
			responseList.add(new String(wvdErrMsg));
			responseList.add(new String(wvdErrorGuidance));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseList;
	}
}
