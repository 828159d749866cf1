/*
 * Collects Azure Virtual Desktop host pool data through ARM REST calls and turns it into one
 * measure row per host pool plus a summary row per subscription. computeMeasures walks
 * subscriptions, then resource groups listed under the host pool type, then each pool, and calls
 * connectHttpClientAndExecuteCmd for pools, session hosts and user sessions. The parse methods
 * flatten each JSON page into "~!~"-joined strings, and myTokenizer splits the host pool and
 * session host strings again. Each session host is sorted into per-pool lists by status, drain
 * mode, heartbeat age and idleness, and its user sessions are sorted by session state. Non-empty
 * lists are kept in the instance hashtables under the pool's info key, and each pool's 20-value
 * row goes both to addNewMeasure and to a per-subscription table that calculateSummaryDesc adds
 * up.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public class AzrSessHostTest extends AzureARMTestBase {

	/**
	 * Pool info key ("subsId:rgName:poolName", or "rgName:poolName" when withoutSubscriptionID is
	 * set) mapped to the detail strings of every session host in that pool that has a non-empty
	 * name.
	 */
	public 	Hashtable	ddHash 					= new Hashtable();
	/**
	 * Keys are the pool info key plus a state suffix (":Active", ":UnKnown", ":Disconnected",
	 * ":Pending", ":Logoff", ":DiskMounted"), and values are lists of user session strings
	 * appended host by host. Counts for a pool are read back from here, so entries keep growing
	 * across calls to computeMeasures until freeTest replaces the map.
	 */
	public 	Hashtable	userSessDDHash			= new Hashtable();
	/**
	 * This map and the host-state maps below are also keyed by pool info and hold lists of session
	 * host strings. computeMeasures puts a list only when it is non-empty, so a missing key means
	 * a count of zero for that pool.
	 */
	public 	Hashtable	drainSessHostHash		= new Hashtable();
	public 	Hashtable 	heartBeatDDHash 		= new Hashtable();
	public 	Hashtable 	idleSessHostHash 		= new Hashtable();
	public 	Hashtable 	powerOffDDHash 			= new Hashtable();
	public 	Hashtable 	disconnectedHash 		= new Hashtable();
	public 	Hashtable 	unavailableSessHash 	= new Hashtable();
	public 	Hashtable 	upgradeFailedSessHash 	= new Hashtable();
	public 	Hashtable 	upgradingSessHash 		= new Hashtable();
	public 	Hashtable 	availableSessHash 		= new Hashtable();

	/**
	 * When true, raw REST output, the session map and each measure row are printed to standard
	 * output.
	 */
	boolean isDebugOn = false;

	/**
	 * Each flag becomes true only when its parameter, after trimming, is "true" or "yes" in any
	 * case; a null or any other value leaves it false.
	 */
	public boolean isActiveSessDD 		= false;
	public boolean isUnknownSessDD 		= false;
	public boolean isDisconnectedSessDD = false;
	public boolean isPendingSessDD 		= false;
	public boolean isLogoffSessDD 		= false;
	public boolean isDiskMountSessDD 	= false;

	/**
	 * Reads the six session flags from test parameters after the base class has handled args.
	 */
	public AzrSessHostTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String paramVal = "";

		// The same null check, trim and case-insensitive "true"/"yes" test is repeated for each of
		// the six parameters.
		paramVal = getValueForParam("active_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isActiveSessDD = true;
		}

		paramVal = getValueForParam("disconnected_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isDisconnectedSessDD = true;
		}

		paramVal = getValueForParam("unknown_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isUnknownSessDD = true;
		}

		paramVal = getValueForParam("pending_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isPendingSessDD = true;
		}

		paramVal = getValueForParam("logoff_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isLogoffSessDD = true;
		}

		paramVal = getValueForParam("disk_mount_session_dd");
		if(paramVal != null && (paramVal.trim().equalsIgnoreCase("true") || paramVal.trim().equalsIgnoreCase("yes"))) {
			isDiskMountSessDD = true;
		}

	}

	@Override
	public void freeTest() {
		// Replaces every result map with an empty one, dropping all host and user session lists
		// gathered so far, including the accumulated user session lists that feed the per-pool
		// session counts.
		ddHash 					= new Hashtable();
		userSessDDHash			= new Hashtable();
		drainSessHostHash		= new Hashtable();
		heartBeatDDHash 		= new Hashtable();
		idleSessHostHash 		= new Hashtable();
		powerOffDDHash 			= new Hashtable();
		disconnectedHash 		= new Hashtable();
		unavailableSessHash 	= new Hashtable();
		upgradeFailedSessHash 	= new Hashtable();
		upgradingSessHash 		= new Hashtable();
		availableSessHash 		= new Hashtable();
	}

	/**
	 * Builds and reports one measure row per host pool and then the subscription summaries.
	 * dataTable maps a subscription ID to the list of pool rows gathered for it. The measureTable
	 * argument is not read.
	 */
	public void computeMeasures(Hashtable measureTable) {
		Hashtable 	dataTable		= new Hashtable();
		try {
			// Authentication and common data collection run before the subscription tables are
			// checked; if any table or list is null or empty, the method returns without adding
			// measures.
			getAuthendication();

			collectCommonData();

			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				return;
			}

			if(subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				return;
			}

			// subscriptionIDTable maps reportingName to the list of subscription IDs to scan.
			ArrayList subsIdsList = (ArrayList) subscriptionIDTable.get(reportingName);

			if(subsIdsList == null || subsIdsList.size() == 0) {
				return;
			}

			int subsIdsSize = 0;
			int rgSize 		= 0;

			subsIdsSize = subsIdsList.size();

			String httpURL 			= "";
			String subsId  			= "";
			String rgName  			= "";
			String resName 			= "";
			String resLocation 		= "";
			Hashtable 	rgTypeHash 	= null;
			ArrayList 	rgTypeArray		= null;

			for(int i = 0; i < subsIdsSize; i++)
			{
				subsId  = "";
				subsId 	= (String) subsIdsList.get(i);

				if(subsId == null || subsId.trim().length() == 0) { continue; }

				subsId  = subsId.trim();

				rgTypeHash = null;

				// subscriptionAndServiceHash is keyed "subsId:reportingName" and holds a Hashtable
				// from resource type to a list of names that are used as resource group names in
				// the URLs below.
				if(subscriptionAndServiceHash.containsKey(subsId+":"+reportingName)) {
					rgTypeHash = (Hashtable)subscriptionAndServiceHash.get(subsId+":"+reportingName);
				}

				if(rgTypeHash == null || rgTypeHash.size() == 0) { continue; }

				rgTypeArray = null;

				if(rgTypeHash.containsKey("Microsoft.DesktopVirtualization/hostpools")) {
					rgTypeArray = (ArrayList)rgTypeHash.get("Microsoft.DesktopVirtualization/hostpools");
				}

				if(rgTypeArray == null || rgTypeArray.size() == 0) { continue; }

				rgSize = 0;
				rgSize = rgTypeArray.size();

				for(int j = 0; j < rgSize; j++)
				{
					rgName = "";
					rgName =	(String)rgTypeArray.get(j);

					if(rgName == null || rgName.trim().length() == 0) { continue; }

					rgName = rgName.trim();

					System.out.println("[AzureDebug,"+entity+"] resGrpName-->"+rgName);

					// List the host pools of the resource group
					httpURL  = "";
					httpURL = "resourceGroups/"+rgName+"/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";

					String jsonCollOut		= "";

					// The URL is relative, so the subscription is passed separately; the result is
					// handed to parseHostpoolOut without an empty check.
					jsonCollOut = connectHttpClientAndExecuteCmd(httpURL,subsId);

					if(isDebugOn) System.out.println("[AzrSessHostTest] hostpoolOutput-->"+jsonCollOut);

					ArrayList 	outList 		= null;

					// Each entry is "name~!~location"; an exception in parsing gives an empty or
					// partial list, and an empty list skips the resource group.
					outList = parseHostpoolOut(jsonCollOut);

					if(outList == null || outList.size() == 0) { continue; }

					int outListSize = 0;

					outListSize = outList.size();

					String info				= "";

					for(int k = 0; k < outListSize; k++)
					{
						String hostpoolStr = (String)outList.get(k);

						if(hostpoolStr == null || hostpoolStr.trim().length() == 0) { continue; }

						// host pool entries are "name~!~location"
						ArrayList hostpoolList = myTokenizer(hostpoolStr,"~!~");

						// A pool string needs both name and location; myTokenizer always yields at
						// least two pieces when the string holds the delimiter, even if a piece is
						// empty.
						if(hostpoolList == null || hostpoolList.size() < 2) { continue; }

						resName			= (String)hostpoolList.get(0);
						resLocation		= (String)hostpoolList.get(1);

						// Example: subscription "s1", group "rg1" and pool "hp1" give
						// "s1:rg1:hp1", or "rg1:hp1" when withoutSubscriptionID is set; this key
						// names the measure row and every map entry for the pool.
						info =  subsId+":"+rgName+":"+resName;

						if(withoutSubscriptionID) {
							info =  rgName+":"+resName;
						}

						// List the session hosts of the host pool
						httpURL		= "";
						// Session hosts are listed with a newer API version than the pool and user
						// session calls.
						httpURL = "resourceGroups/"+rgName+"/providers/Microsoft.DesktopVirtualization/hostpools/"+resName+"/sessionhosts?api-version=2022-02-10-preview";

						String sessionHostOut = "";
						sessionHostOut = connectHttpClientAndExecuteCmd(httpURL,subsId);

						if(isDebugOn) System.out.println("[AzrSessHostTest] sessionHostOut --->"+sessionHostOut);

						if(sessionHostOut == null || sessionHostOut.trim().length() == 0) { continue; }

						ArrayList sessionHostList =  parseSessionHostOut(sessionHostOut);

						if(sessionHostList == null || sessionHostList.size() == 0) { continue; }

						int sessionHostSize = 0;

						sessionHostSize = sessionHostList.size();

						String osVersion 		= "";
						String osUpdStatus		= "";
						String updCompTime		= "";
						String hostStatus		= "";
						String agentVersion 	= "";
						String allowNewSession	= "";
						String lastHeartBeat	= "";
						String sxSStackVersion	= "";
						String currSessCount	= "";

						ArrayList tempList = null;

						String sessHostName = "";
						String tempSessionState = "";
						String sessionName = "";

						// These lists and the counters below are created fresh for each pool, so a
						// pool's counts cover only its own session hosts.
						ArrayList 	ddHashList 				= new ArrayList();
						ArrayList 	heartBeatDDHashList		= new ArrayList();
						ArrayList 	drainSessHostHashList	= new ArrayList();
						ArrayList 	powerOffDDHashList		= new ArrayList();
						ArrayList 	idleSessHostHashList	= new ArrayList();
						ArrayList 	disconnectedList		= new ArrayList();
						ArrayList 	unavailableSessList		= new ArrayList();
						ArrayList 	upgradeFailedSessList	= new ArrayList();
						ArrayList 	upgradingSessList		= new ArrayList();
						ArrayList 	availableSessList		= new ArrayList();
						ArrayList 	lastHeartEqList			= new ArrayList();
						ArrayList 	allowNewSessList		= new ArrayList();

						// Counts are kept as doubles because they go straight into the Double
						// measure row.
						double 	hostTotalCount 				= 0.0;
						double 	ddTotalVMCount 				= 0.0;
						double 	activeSessCount				= 0.0;
						double 	unknownSessCount			= 0.0;
						double 	disconnectedSessCount		= 0.0;
						double 	pendingSessCount			= 0.0;
						double 	logoffSessCount				= 0.0;
						double 	diskMountSessCount			= 0.0;
						double 	powerOffCount				= 0.0;
						double 	drainCount					= 0.0;
						double 	heartBeatCount				= 0.0;
						double 	idleCount					= 0.0;
						double 	disconnectedCount			= 0.0;
						double 	unavailableCount			= 0.0;
						double 	upgradeFailedCount			= 0.0;
						double 	upgradingCount				= 0.0;
						double 	availableCount				= 0.0;
						double 	lastHeartBeatEqCount		= 0.0;
						double 	allowNewSessCount			= 0.0;

						for(int l = 0; l < sessionHostSize; l++)
						{
							tempSessionState 		= "";
							tempList 				= null;
							sessHostName 			= "";
							sessionName 			= "";

							tempSessionState = (String)sessionHostList.get(l);

							if(tempSessionState == null || tempSessionState.trim().length() == 0) { continue; }

							tempSessionState = tempSessionState.trim();

							tempList = myTokenizer(tempSessionState,"~!~");

							if(tempList == null ||tempList.size() < 9) { continue; }

							// Indices follow the field order that parseSessionHostOut writes:
							// name, status, update state, session count, allowNewSession, last
							// update time, OS version, agent version, SxS stack version, last
							// heartbeat.
							sessHostName		= (String)	tempList.get(0);
							hostStatus			= (String)	tempList.get(1);
							osUpdStatus			= (String)	tempList.get(2);
							currSessCount		= (String)	tempList.get(3);
							allowNewSession		= (String)	tempList.get(4);
							updCompTime			= (String)	tempList.get(5);
							osVersion 			= (String)	tempList.get(6);
							agentVersion 		= (String)	tempList.get(7);
							sxSStackVersion		= (String)	tempList.get(8);
							lastHeartBeat		= (String)	tempList.get(9);

							if(sessHostName == null || sessHostName.trim().length() == 0) { continue; }

							sessHostName = sessHostName.trim();

							// the name comes as "hostpool/sessionhost"
							sessionName = sessHostName;

							// Example: "hp1/host1" becomes "host1", which is the form used in the
							// user sessions URL and in every detail string; a name without "/" is
							// used whole.
							if(sessionName.indexOf("/") > -1) {
								sessionName = sessionName.substring(sessionName.indexOf("/")+1);
							}

							// Only the exact texts "true" and "false" (any case) set a mode; an
							// empty or other value leaves "unknown".
							String drainMode = "unknown";

							if(allowNewSession != null && allowNewSession.equalsIgnoreCase("true")) {
								drainMode = "off(Allow new session)";
							} else if(allowNewSession != null && allowNewSession.equalsIgnoreCase("false")) {
								drainMode = "On(Restrict new session)";
							}

							// All four strings share eight "~!~" fields in the same order; the
							// status-based string has the literal -5 in the status slot, the drain
							// and heartbeat strings have it in the drain mode slot, and only
							// detailStr carries both real values.
							String hostStatusStr = sessionName+"~!~-5~!~"+osUpdStatus+"~!~"+drainMode+"~!~"+resLocation+"~!~"+osVersion+"~!~"+agentVersion+"~!~"+sxSStackVersion;
							String drainStr = sessionName+"~!~"+hostStatus+"~!~"+osUpdStatus+"~!~-5~!~"+resLocation+"~!~"+osVersion+"~!~"+agentVersion+"~!~"+sxSStackVersion;
							String heartBeatStr = sessionName+"~!~"+hostStatus+"~!~"+osUpdStatus+"~!~-5~!~"+resLocation+"~!~"+osVersion+"~!~"+agentVersion+"~!~"+sxSStackVersion;
							String detailStr = sessionName+"~!~"+hostStatus+"~!~"+osUpdStatus+"~!~"+drainMode+"~!~"+resLocation+"~!~"+osVersion+"~!~"+agentVersion+"~!~"+sxSStackVersion;

							// Case-insensitive match on the host status; a status outside these
							// six, or empty, adds the host to none of these lists but it is still
							// counted in ddHashList.
							if(hostStatus.equalsIgnoreCase("Shutdown")) {
								powerOffDDHashList.add(hostStatusStr);
							} else if(hostStatus.equalsIgnoreCase("Disconnected")) {
								disconnectedList.add(hostStatusStr);
							} else if(hostStatus.equalsIgnoreCase("Unavailable")) {
								unavailableSessList.add(hostStatusStr);
							} else if(hostStatus.equalsIgnoreCase("UpgradeFailed")) {
								upgradeFailedSessList.add(hostStatusStr);
							} else if(hostStatus.equalsIgnoreCase("Upgrading")) {
								upgradingSessList.add(hostStatusStr);
							} else if(hostStatus.equalsIgnoreCase("Available")) {
								availableSessList.add(hostStatusStr);
							}

							// Only an explicit "false" counts as drain; "true", empty or any other
							// text counts the host as allowing new sessions.
							if(allowNewSession != null && allowNewSession.equalsIgnoreCase("false")) {
								drainSessHostHashList.add(drainStr);
							} else {
								allowNewSessList.add(drainStr);
							}

							if(lastHeartBeat != null && lastHeartBeat.trim().length() > 0) {

								long currTime = 0;

								currTime = System.currentTimeMillis();

								long lastHeartBeatLong = 0;

								// The heartbeat text is parsed as UTC with milliseconds; a host
								// with an empty heartbeat lands in neither heartbeat list.
								lastHeartBeatLong = cvtDateToLong(lastHeartBeat);

								long diffTime = 0;

								// cvtDateToLong returns -1 when parsing fails, so diffTime is then
								// large and the host falls into heartBeatDDHashList.
								diffTime = currTime - lastHeartBeatLong;

								// Threshold is 300000 ms. Example: a heartbeat six minutes old
								// gives 360000 and joins heartBeatDDHashList; one exactly five
								// minutes old gives 300000, which is not greater, and joins
								// lastHeartEqList.
								if(diffTime > (5 * 60 * 1000)) {
									heartBeatDDHashList.add(heartBeatStr);
								} else {
									lastHeartEqList.add(heartBeatStr);
								}

							}

							if(currSessCount != null && currSessCount.trim().length() > 0) {
								// If the count is not a number, the exception is only logged and
								// the value stays 0, so an Available host with an unreadable count
								// is listed as idle; an empty count skips the idle test.
								int currSessCountInt = 0;
								try {
									currSessCountInt = Integer.parseInt(currSessCount.trim());
								} catch(NumberFormatException nfe) {
									System.out.println("[AzrSessHostTest] NumberFormatException occured for sessHostName --->"+sessionName+" , sessions --->"+currSessCount);
								}

								// an available host without sessions is idle
								if(currSessCountInt <= 0 && hostStatus.equalsIgnoreCase("Available")) {
									idleSessHostHashList.add(detailStr);
								}
							}

							// Added before the user session call, so a host still counts toward
							// the total when that call returns nothing.
							ddHashList.add(detailStr);

							// collect the user sessions of the session host
							ArrayList userSessionList = null;

							String sessionOut = "";
							httpURL = "";
							// Built from the short host name; any continue from here on skips only
							// the user session part for this host.
							httpURL = "resourceGroups/"+rgName+"/providers/Microsoft.DesktopVirtualization/hostpools/"+resName+"/sessionhosts/"+sessionName+"/userSessions?api-version=2019-09-24-preview";

							sessionOut = connectHttpClientAndExecuteCmd(httpURL,subsId);

							if(sessionOut == null || sessionOut.trim().length() == 0) { continue; }

							userSessionList = parseUserSessionOut(sessionOut,sessionName);

							// parseUserSessionOut returns exactly six lists on success and an
							// empty list after an exception, so this check skips failed parses.
							if(userSessionList == null || userSessionList.size() < 6) { continue; }

							ArrayList actSessList 		= null;
							ArrayList unknownSessList 	= null;
							ArrayList disconnectedSList = null;
							ArrayList pendingSessList 	= null;
							ArrayList logoffSessList 	= null;
							ArrayList diskMountSessList = null;

							actSessList 			= (ArrayList)userSessionList.get(0);
							unknownSessList 		= (ArrayList)userSessionList.get(1);
							disconnectedSList 		= (ArrayList)userSessionList.get(2);
							pendingSessList 		= (ArrayList)userSessionList.get(3);
							logoffSessList 			= (ArrayList)userSessionList.get(4);
							diskMountSessList 		= (ArrayList)userSessionList.get(5);

							ArrayList userTempList 	= null;

							if(actSessList != null && actSessList.size() > 0) {

								// Lists are fetched and extended under the pool key, so sessions
								// from all hosts in the pool, and from earlier runs until
								// freeTest, end up in one list per state.
								userTempList =  (ArrayList)userSessDDHash.get(info+":Active");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(actSessList);
								userSessDDHash.put(info+":Active",userTempList);
							}

							if(unknownSessList != null && unknownSessList.size() > 0) {

								userTempList =  (ArrayList)userSessDDHash.get(info+":UnKnown");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(unknownSessList);
								userSessDDHash.put(info+":UnKnown",userTempList);

							}

							if(disconnectedSList != null && disconnectedSList.size() > 0) {

								userTempList =  (ArrayList)userSessDDHash.get(info+":Disconnected");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(disconnectedSList);
								userSessDDHash.put(info+":Disconnected",userTempList);
							}

							if(pendingSessList != null && pendingSessList.size() > 0) {

								userTempList =  (ArrayList)userSessDDHash.get(info+":Pending");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(pendingSessList);
								userSessDDHash.put(info+":Pending",userTempList);
							}

							if(logoffSessList != null && logoffSessList.size() > 0) {

								userTempList =  (ArrayList)userSessDDHash.get(info+":Logoff");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(logoffSessList);
								userSessDDHash.put(info+":Logoff",userTempList);
							}

							if(diskMountSessList != null && diskMountSessList.size() > 0) {

								userTempList =  (ArrayList)userSessDDHash.get(info+":DiskMounted");

								if(userTempList == null) {
									userTempList = new ArrayList();
								}

								userTempList.addAll(diskMountSessList);
								userSessDDHash.put(info+":DiskMounted",userTempList);
							}

						}

						// Host total is the number of hosts with a non-empty name, whatever their
						// status.
						if(ddHashList != null && ddHashList.size() > 0) {
							hostTotalCount = ddHashList.size();
							ddHash.put(info,ddHashList);
						}

						// Session counts read the accumulated lists; a missing key leaves the
						// count at 0.
						ArrayList activeSessArray = (ArrayList)userSessDDHash.get(info+":Active");

						if(activeSessArray != null && activeSessArray.size() > 0) {
							activeSessCount = activeSessArray.size();
						}

						ArrayList unknownSessArray = (ArrayList)userSessDDHash.get(info+":UnKnown");

						if(unknownSessArray != null && unknownSessArray.size() > 0) {
							unknownSessCount = unknownSessArray.size();
						}

						ArrayList diskMountSessArray = (ArrayList)userSessDDHash.get(info+":DiskMounted");

						if(diskMountSessArray != null && diskMountSessArray.size() > 0) {
							diskMountSessCount = diskMountSessArray.size();
						}

						ArrayList logoffSessArray = (ArrayList)userSessDDHash.get(info+":Logoff");

						if(logoffSessArray != null && logoffSessArray.size() > 0) {
							logoffSessCount = logoffSessArray.size();
						}

						ArrayList pendingSessArray = (ArrayList)userSessDDHash.get(info+":Pending");

						if(pendingSessArray != null && pendingSessArray.size() > 0) {
							pendingSessCount = pendingSessArray.size();
						}

						ArrayList disconnectedSessArray = (ArrayList)userSessDDHash.get(info+":Disconnected");

						if(disconnectedSessArray != null && disconnectedSessArray.size() > 0) {
							disconnectedSessCount = disconnectedSessArray.size();
						}

						if(isDebugOn) System.out.println("[AzrSessHostTest] userSessDDHash --->"+userSessDDHash);

						// Example: 3 active, 1 disconnected and 2 pending sessions with no others
						// give 6.
						ddTotalVMCount = activeSessCount+unknownSessCount+disconnectedSessCount+pendingSessCount+logoffSessCount+diskMountSessCount;

						if(ddTotalVMCount <= 0) {
							ddTotalVMCount = 0;
						}

						// Each host-state list is stored under the pool key only when non-empty,
						// and its size becomes the matching count.
						if(powerOffDDHashList != null && powerOffDDHashList.size() > 0) {
							powerOffCount = powerOffDDHashList.size();
							powerOffDDHash.put(info,powerOffDDHashList);
						}

						if(disconnectedList != null && disconnectedList.size() > 0) {
							disconnectedCount = disconnectedList.size();
							disconnectedHash.put(info,disconnectedList);
						}

						if(unavailableSessList != null && unavailableSessList.size() > 0) {
							unavailableCount = unavailableSessList.size();
							unavailableSessHash.put(info,unavailableSessList);
						}

						if(upgradeFailedSessList != null && upgradeFailedSessList.size() > 0) {
							upgradeFailedCount = upgradeFailedSessList.size();
							upgradeFailedSessHash.put(info,upgradeFailedSessList);
						}

						if(upgradingSessList != null && upgradingSessList.size() > 0) {
							upgradingCount = upgradingSessList.size();
							upgradingSessHash.put(info,upgradingSessList);
						}

						if(availableSessList != null && availableSessList.size() > 0) {
							availableCount = availableSessList.size();
							availableSessHash.put(info,availableSessList);
						}

						if(drainSessHostHashList != null && drainSessHostHashList.size() > 0) {
							drainCount = drainSessHostHashList.size();
							drainSessHostHash.put(info,drainSessHostHashList);
						}

						if(heartBeatDDHashList != null && heartBeatDDHashList.size() > 0) {
							heartBeatCount = heartBeatDDHashList.size();
							heartBeatDDHash.put(info,heartBeatDDHashList);
						}

						if(idleSessHostHashList != null && idleSessHostHashList.size() > 0) {
							idleCount = idleSessHostHashList.size();
							idleSessHostHash.put(info,idleSessHostHashList);
						}

						// These two lists are only counted; no map keeps them.
						if(lastHeartEqList != null && lastHeartEqList.size() > 0) {
							lastHeartBeatEqCount = lastHeartEqList.size();
						}

						if(allowNewSessList != null && allowNewSessList.size() > 0) {
							allowNewSessCount = allowNewSessList.size();
						}

						// Row layout, indices 0 to 19: 1.0, host total, session total, the six
						// session-state counts, power off, drain, heartbeat over five minutes,
						// idle, the five host status counts (disconnected, unavailable, upgrade
						// failed, upgrading, available), heartbeat within five minutes, allowing
						// new sessions. calculateSummaryDesc depends on this order and on 20
						// entries.
						ArrayList 	measureList = new ArrayList();

						measureList.add(new Double(1.0));
						measureList.add(new Double(hostTotalCount));
						measureList.add(new Double(ddTotalVMCount));
						measureList.add(new Double(activeSessCount));
						measureList.add(new Double(unknownSessCount));
						measureList.add(new Double(disconnectedSessCount));
						measureList.add(new Double(pendingSessCount));
						measureList.add(new Double(logoffSessCount));
						measureList.add(new Double(diskMountSessCount));
						measureList.add(new Double(powerOffCount));
						measureList.add(new Double(drainCount));
						measureList.add(new Double(heartBeatCount));
						measureList.add(new Double(idleCount));
						measureList.add(new Double(disconnectedCount));
						measureList.add(new Double(unavailableCount));
						measureList.add(new Double(upgradeFailedCount));
						measureList.add(new Double(upgradingCount));
						measureList.add(new Double(availableCount));
						measureList.add(new Double(lastHeartBeatEqCount));
						measureList.add(new Double(allowNewSessCount));

						if(isDebugOn) System.out.println("[AzrSessHostTest] info --->"+info+", measureList --->"+measureList);

						// The row is reported under the pool info key.
						addNewMeasure(info,measureList);

						// The same row object is also collected per subscription for the summary
						// pass.
						ArrayList rgListOfListTemp = (ArrayList)dataTable.get(subsId);

						if(rgListOfListTemp == null) {
							rgListOfListTemp = new ArrayList();
						}

						rgListOfListTemp.add(measureList);

						dataTable.put(subsId,rgListOfListTemp);

					}

				}
				// Runs once per subscription, but dataTable keeps the rows of all subscriptions
				// seen so far, so each call passes a summary for every one of them to
				// addNewMeasure again.
				calculateSummaryDesc(dataTable);
			}

		} catch(Exception e) {
			// Any exception ends the whole scan; it is logged with its stack trace, and rows
			// already passed to addNewMeasure are not withdrawn here.
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",errMsg);
		}
	}


	/**
	 * Adds up the pool rows of each subscription column by column and reports the sums as one
	 * summary row per subscription.
	 */
	private void calculateSummaryDesc(Hashtable dataTable) {

		try {

			if(dataTable == null) { return; }

			Enumeration subsKeys = dataTable.keys();

			String subsId = "";

			while(subsKeys.hasMoreElements()) {

				subsId = "";

				subsId = (String) subsKeys.nextElement();

				if(subsId == null || subsId.trim().length() == 0) { continue; }

				subsId = subsId.trim();

				ArrayList listOfDataList = null;

				listOfDataList = (ArrayList)dataTable.get(subsId);

				if(listOfDataList == null || listOfDataList.size() == 0) { continue; }

				int listOfDataListSize = 0;

				listOfDataListSize = listOfDataList.size();

				double sumHosts 			= 0;
				double sumTotalSess			= 0;
				double sumActiveSess		= 0;
				double sumUnknownSess		= 0;
				double sumDiscoSess 		= 0;
				double sumPendingSess 		= 0;
				double sumLogoffSess 		= 0;
				double sumDiskMountSess 	= 0;
				double sumPowerOff 			= 0;
				double sumDrain 			= 0;
				double sumExceedTime 		= 0;
				double sumIdle 				= 0;
				double sumDisConnect 		= 0;
				double sumUnavailable 		= 0;
				double sumUpgradeFailed 	= 0;
				double sumUpgrading 		= 0;
				double sumAvailable 		= 0;
				double sumHeartBeatOk 		= 0;
				double sumAllowNewSess 		= 0;

				ArrayList oneDataList = null;
				for(int i = 0; i < listOfDataListSize; i++)
				{
					oneDataList = (ArrayList)listOfDataList.get(i);

					// Rows with fewer than 20 values are skipped entirely, since every index up to
					// 19 is read.
					if(oneDataList == null || oneDataList.size() < 20) { continue; }

					double temp1Val = 0.0;
					double temp2Val = 0.0;
					double temp3Val = 0.0;
					double temp4Val = 0.0;
					double temp5Val = 0.0;
					double temp6Val = 0.0;
					double temp7Val = 0.0;
					double temp8Val = 0.0;
					double temp9Val = 0.0;
					double temp10Val = 0.0;
					double temp11Val = 0.0;
					double temp12Val = 0.0;
					double temp13Val = 0.0;
					double temp14Val = 0.0;
					double temp15Val = 0.0;
					double temp16Val = 0.0;
					double temp17Val = 0.0;
					double temp18Val = 0.0;
					double temp19Val = 0.0;

					// Index 0 is not summed, and each column adds only non-negative values.
					// Example: two pools with host totals 3.0 and 5.0 give sumHosts 8.0.
					temp1Val = (Double)oneDataList.get(1);
					if(temp1Val >= 0) {
						sumHosts +=temp1Val;
					}

					temp2Val = (Double)oneDataList.get(2);
					if(temp2Val >= 0) {
						sumTotalSess +=temp2Val;
					}

					temp3Val = (Double)oneDataList.get(3);
					if(temp3Val >= 0) {
						sumActiveSess +=temp3Val;
					}

					temp4Val = (Double)oneDataList.get(4);
					if(temp4Val >= 0) {
						sumUnknownSess +=temp4Val;
					}

					temp5Val = (Double)oneDataList.get(5);
					if(temp5Val >= 0) {
						sumDiscoSess +=temp5Val;
					}

					temp6Val = (Double)oneDataList.get(6);
					if(temp6Val >= 0) {
						sumPendingSess +=temp6Val;
					}

					temp7Val = (Double)oneDataList.get(7);
					if(temp7Val >= 0) {
						sumLogoffSess +=temp7Val;
					}

					temp8Val = (Double)oneDataList.get(8);
					if(temp8Val >= 0) {
						sumDiskMountSess +=temp8Val;
					}

					temp9Val = (Double)oneDataList.get(9);
					if(temp9Val >= 0) {
						sumPowerOff +=temp9Val;
					}

					temp10Val = (Double)oneDataList.get(10);
					if(temp10Val >= 0) {
						sumDrain +=temp10Val;
					}

					temp11Val = (Double)oneDataList.get(11);
					if(temp11Val >= 0) {
						 sumExceedTime +=temp11Val;
					}

					temp12Val = (Double)oneDataList.get(12);
					if(temp12Val >= 0) {
						sumIdle +=temp12Val;
					}

					temp13Val = (Double)oneDataList.get(13);
					if(temp13Val >= 0) {
						sumDisConnect +=temp13Val;
					}

					temp14Val = (Double)oneDataList.get(14);
					if(temp14Val >= 0) {
						sumUnavailable +=temp14Val;
					}

					temp15Val = (Double)oneDataList.get(15);
					if(temp15Val >= 0) {
						sumUpgradeFailed +=temp15Val;
					}

					temp16Val = (Double)oneDataList.get(16);
					if(temp16Val >= 0) {
						sumUpgrading +=temp16Val;
					}

					temp17Val = (Double)oneDataList.get(17);
					if(temp17Val >= 0) {
						sumAvailable +=temp17Val;
					}

					temp18Val = (Double)oneDataList.get(18);
					if(temp18Val >= 0) {
						sumHeartBeatOk +=temp18Val;
					}

					temp19Val = (Double)oneDataList.get(19);
					if(temp19Val >= 0) {
						sumAllowNewSess +=temp19Val;
					}

				}

				ArrayList finalListWithoutName = new ArrayList();

				// The summary row puts the literal -5 in the slot where pool rows carry 1.0.
				finalListWithoutName.add(new Double(-5));
				finalListWithoutName.add(new Double(sumHosts));
				finalListWithoutName.add(new Double(sumTotalSess));
				finalListWithoutName.add(new Double(sumActiveSess));
				finalListWithoutName.add(new Double(sumUnknownSess));
				finalListWithoutName.add(new Double(sumDiscoSess));
				finalListWithoutName.add(new Double(sumPendingSess));
				finalListWithoutName.add(new Double(sumLogoffSess));
				finalListWithoutName.add(new Double(sumDiskMountSess));
				finalListWithoutName.add(new Double(sumPowerOff));
				finalListWithoutName.add(new Double(sumDrain));
				finalListWithoutName.add(new Double(sumExceedTime));
				finalListWithoutName.add(new Double(sumIdle));
				finalListWithoutName.add(new Double(sumDisConnect));
				finalListWithoutName.add(new Double(sumUnavailable));
				finalListWithoutName.add(new Double(sumUpgradeFailed));
				finalListWithoutName.add(new Double(sumUpgrading));
				finalListWithoutName.add(new Double(sumAvailable));
				finalListWithoutName.add(new Double(sumHeartBeatOk));
				finalListWithoutName.add(new Double(sumAllowNewSess));

				// With withoutSubscriptionID set, every subscription's summary uses the same
				// "Summary" key.
				if(withoutSubscriptionID ) {
					addNewMeasure("Summary",finalListWithoutName);
				} else {
					addNewMeasure(subsId+":Summary",finalListWithoutName);
				}
			}

		} catch(Exception e){

		}

	}

	/**
	 * Parses a timestamp with milliseconds, such as "yyyy-MM-ddTHH:mm:ss.SSS", in UTC,
	 * and returns epoch milliseconds or -1 when parsing fails.
	 */
	private long cvtDateToLong(String date) {

		long longDate = 0;

		try {
			// Only ParseException is caught, so a null date throws to the caller; computeMeasures
			// only calls this with non-empty text.
			date = date.trim();

			SimpleDateFormat formatter;
			java.util.Date myDate1;

			// DateFormat.parse(String) reads from the start of the text and does not require the
			// whole string to be consumed, so text after the milliseconds does not cause a
			// failure.
			formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

			ParsePosition parsePos;
			parsePos = new ParsePosition(0);

			// Without this the wall-clock fields would be read in the JVM's default zone and the
			// heartbeat age would shift by the zone offset.
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

			myDate1 = formatter.parse(date);
			longDate = myDate1.getTime();

		} catch(ParseException pe) {
			System.out.println(pe);
			return -1;
		}

		return longDate;

	}

	/**
	 * Turns a host pool listing into "name~!~location" strings, one per element of each page's
	 * "value" array.
	 */
	private ArrayList parseHostpoolOut(String jsonOut) {

		ArrayList outlist = new ArrayList();

		try
		{
			ArrayList pagedList = null;
			// Each element of the returned list is one JSON page string and is parsed on its own.
			pagedList = collectPaginatedData(jsonOut,"ARM");

			int pagedSize = pagedList.size();

			String myLine 	= "";

			JsonObject tenantObj 	= null;

			JsonObject jsonObj 		= null;
			JsonArray vmArray 		= null;

			for(int i =0; i < pagedSize; i++) {
				myLine = "";
				myLine =  (String)pagedList.get(i);

				if(myLine == null || myLine.trim().length() == 0) { continue; }

				myLine = myLine.trim();

				jsonObj 	= getParsedJsonObject(myLine);

				// A page without a "value" array, or with an empty one, adds nothing.
				vmArray = (JsonArray)jsonObj.get("value");

				if(vmArray == null || vmArray.size() == 0) { continue; }

				int vmSize = 0;

				vmSize = vmArray.size();

				for(int j =0; j<vmSize; j++) {
					tenantObj 	= null;

					tenantObj = (JsonObject)vmArray.get(j);

					String hpName 		= "";
					String locationStr 	= "";

					if(tenantObj.has("name")) {
						// toString on a JSON string keeps its quotes, so they are removed; a
						// missing field stays empty.
						hpName =  replace(tenantObj.get("name").toString(),"\"","");
					}

					if(tenantObj.has("location")) {
						locationStr =  replace(tenantObj.get("location").toString(),"\"","");
					}

					outlist.add(hpName+"~!~"+locationStr);
				}
			}
		}catch(Exception e)
		{
			// An exception stops the remaining pages, but entries already added are still
			// returned.
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, errMsg);
		}
		return outlist;

	}

	/**
	 * Sorts the user sessions of one session host into six lists by sessionState, each entry being
	 * "host~!~sessionName~!~appType~!~adUser~!~upn~!~createTime".
	 */
	private ArrayList parseUserSessionOut(String jsonOut,String sessHostName) {

		ArrayList outlist = new ArrayList();

		ArrayList activeSess 	= new ArrayList();
		ArrayList unknownSess 	= new ArrayList();
		ArrayList discoSess 	= new ArrayList();
		ArrayList pendingSess 	= new ArrayList();
		ArrayList logoffSess 	= new ArrayList();
		ArrayList diskMountSess = new ArrayList();

		try
		{
			ArrayList pagedList = null;
			pagedList = collectPaginatedData(jsonOut,"ARM");

			int pagedSize = pagedList.size();

			String myLine 	= "";

			JsonObject tenantObj 	= null;

			JsonObject jsonObj 		= null;
			JsonArray vmArray 		= null;

			for(int i =0; i < pagedSize; i++) {
				myLine = "";
				myLine =  (String)pagedList.get(i);

				if(myLine == null || myLine.trim().length() == 0) { continue; }

				myLine = myLine.trim();

				jsonObj 	= getParsedJsonObject(myLine);

				if(jsonObj == null) { continue; }

				vmArray = (JsonArray)jsonObj.get("value");

				if(vmArray == null || vmArray.size() == 0) { continue; }

				int vmSize = 0;

				vmSize = vmArray.size();

				for(int j =0; j<vmSize; j++) {
					tenantObj 	= null;
					tenantObj = (JsonObject)vmArray.get(j);

					String sessId 		= "";
					String stateStr 	= "";
					String appTypeStr 	= "";
					String activeDName	= "";
					String createTime 	= "";
					String userPrincN 	= "";

					if(tenantObj.has("name")) {
						sessId =  replace(tenantObj.get("name").toString(),"\"","");
					}

					if(tenantObj.has("properties")) {
						// Every session field is read from the nested properties object; without
						// it all of them stay empty.
						JsonObject proObj = tenantObj.get("properties").getAsJsonObject();

						if(proObj.has("sessionState")) {
							stateStr =  replace(proObj.get("sessionState").toString(),"\"","");
						}

						if(proObj.has("applicationType")) {
							appTypeStr =  replace(proObj.get("applicationType").toString(),"\"","");
						}

						if(proObj.has("activeDirectoryUserName")) {
							activeDName =  replace(proObj.get("activeDirectoryUserName").toString(),"\"","");
						}

						// JSON escapes the domain separator as a double backslash
						if(activeDName != null && activeDName.indexOf("\\\\") > -1) {
							activeDName = replace(activeDName,"\\\\","\\");
						}

						if(proObj.has("createTime")) {
							createTime =  replace(proObj.get("createTime").toString(),"\"","");
						}

						if(proObj.has("userPrincipalName")) {
							userPrincN =  replace(proObj.get("userPrincipalName").toString(),"\"","");
						}
					}

					String tempStr = "";

					tempStr = sessHostName+"~!~"+sessId+"~!~"+appTypeStr+"~!~"+activeDName+"~!~"+userPrincN+"~!~"+createTime;

					// A session with an empty state, or with a state outside the six matched
					// names, is dropped.
					if(stateStr != null && stateStr.trim().length() > 0) {
						stateStr = stateStr.trim();

						if(stateStr.equalsIgnoreCase("Active")) {
							activeSess.add(tempStr);
						} else if(stateStr.equalsIgnoreCase("Unknown")) {
							unknownSess.add(tempStr);
						} else if(stateStr.equalsIgnoreCase("Disconnected")) {
							discoSess.add(tempStr);
						} else if(stateStr.equalsIgnoreCase("Pending")) {
							pendingSess.add(tempStr);
						} else if(stateStr.equalsIgnoreCase("LogOff")) {
							logoffSess.add(tempStr);
						} else if(stateStr.equalsIgnoreCase("UserProfileDiskMounted")) {
							diskMountSess.add(tempStr);
						}
					}

				}
			}

			// The order of the six lists is fixed; computeMeasures reads active, unknown,
			// disconnected, pending, logoff and disk mounted from indices 0 to 5.
			outlist = new ArrayList();

			outlist.add(activeSess);
			outlist.add(unknownSess);
			outlist.add(discoSess);
			outlist.add(pendingSess);
			outlist.add(logoffSess);
			outlist.add(diskMountSess);

		}catch(Exception e)
		{
			// After an exception outlist is still the empty list created at the start, which the
			// caller treats as no result.
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity, errMsg);
		}
		return outlist;

	}

	/**
	 * Flattens a session host listing into one ten-field "~!~" string per host, with empty text
	 * for any missing field.
	 */
	private ArrayList parseSessionHostOut(String jsonOut) {

		ArrayList outlist = new ArrayList();

		try
		{
			ArrayList pagedList = null;
			pagedList = collectPaginatedData(jsonOut,"ARM");

			int pagedSize = pagedList.size();

			String myLine 	= "";

			JsonObject tenantObj 	= null;

			JsonObject jsonObj 		= null;
			JsonArray vmArray 		= null;

			for(int i =0; i < pagedSize; i++) {
				myLine = "";
				myLine =  (String)pagedList.get(i);

				if(myLine == null || myLine.trim().length() == 0) { continue; }

				myLine = myLine.trim();

				jsonObj 	= getParsedJsonObject(myLine);

				if(jsonObj == null) { continue; }

				vmArray = (JsonArray)jsonObj.get("value");

				if(vmArray == null || vmArray.size() == 0) { continue; }

				int vmSize = 0;

				vmSize = vmArray.size();

				for(int j =0; j<vmSize; j++) {
					tenantObj 	= null;
					tenantObj = (JsonObject)vmArray.get(j);

					String hostName 	= "";
					String hostStatus 	= "";
					String lastHeartBeat 	= "";
					String currSessCount 	= "";
					String agentVerStr 	= "";
					String allowNewSession 	= "";
					String updateState 	= "";
					String osVersion 	= "";
					String updCompTime 	= "";
					String sxSStackVersion 	= "";

					if(tenantObj.has("name")) {
						hostName =  replace(tenantObj.get("name").toString(),"\"","");
					}

					if(tenantObj.has("properties")) {
						JsonObject proObj = tenantObj.get("properties").getAsJsonObject();

						if(proObj.has("lastHeartBeat")) {
							lastHeartBeat =  replace(proObj.get("lastHeartBeat").toString(),"\"","");
						}

						if(proObj.has("sessions")) {
							currSessCount =  replace(proObj.get("sessions").toString(),"\"","");
						}

						if(proObj.has("agentVersion")) {
							agentVerStr =  replace(proObj.get("agentVersion").toString(),"\"","");
						}

						if(proObj.has("allowNewSession")) {
							allowNewSession =  replace(proObj.get("allowNewSession").toString(),"\"","");
						}

						if(proObj.has("status")) {
							hostStatus =  replace(proObj.get("status").toString(),"\"","");
						}

						if(proObj.has("osVersion")) {
							osVersion =  replace(proObj.get("osVersion").toString(),"\"","");
						}

						if(proObj.has("updateState")) {
							updateState =  replace(proObj.get("updateState").toString(),"\"","");
						}

						if(proObj.has("lastUpdateTime")) {
							updCompTime =  replace(proObj.get("lastUpdateTime").toString(),"\"","");
						}

						if(proObj.has("sxSStackVersion")) {
							sxSStackVersion =  replace(proObj.get("sxSStackVersion").toString(),"\"","");
						}
					}
					// The field order here must match the indices computeMeasures reads;
					// lastHeartBeat is last at index 9. A boolean or number such as
					// allowNewSession or sessions has no quotes, so it comes through as "true" or
					// "0".
					outlist.add(hostName+"~!~"+hostStatus+"~!~"+updateState+"~!~"+currSessCount+"~!~"+allowNewSession+"~!~"+updCompTime+"~!~"+osVersion+"~!~"+agentVerStr+"~!~"+sxSStackVersion+"~!~"+lastHeartBeat);

				}
			}

		}catch(Exception e)
		{
			String errMsg = EgInstallInfo.getStackTraceAsString(e);
			// An exception drops the remaining hosts; entries already added are returned.
			logToErrorFile("ERROR",entity, errMsg);
		}
		return outlist;

	}

	/**
	 * Splits on a literal, possibly multi-character delimiter, trims each piece and keeps empty
	 * pieces; null or empty input gives an empty list.
	 */
	@Override
	public ArrayList myTokenizer(String mylineParam,String del){
			if(mylineParam == null || mylineParam.length() == 0) {
				return new ArrayList();
			}

			ArrayList myList = new ArrayList();

			int oldpos = 0;

			try {
				  // Example with "a~!~~!~b" and "~!~": the first match at 1 adds "a" and oldpos
				  // becomes 4, the next match at 4 adds "" and oldpos becomes 7, and no further
				  // match ends the loop.
				  for(int pos = mylineParam.indexOf(del); pos >= 0; pos = mylineParam.indexOf(del, oldpos)) {
					 myList.add(mylineParam.substring(oldpos,pos).trim());
					 oldpos = pos + del.length();
				  }

				  // The text after the last delimiter is always added, so n delimiters give n+1
				  // pieces and a trailing delimiter gives a final empty piece.
				  myList.add(mylineParam.substring(oldpos).trim());
			}catch(Exception e) {
  		   		String errMsg = EgInstallInfo.getStackTraceAsString(e);
  		   		System.err.println("[CtxXcXAEuemTest_DD] error message ->"+errMsg);
			}

			return myList;
	}


} // class def close
