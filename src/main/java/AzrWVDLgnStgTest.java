/*
 * Queries each Log Analytics workspace listed under the reporting name for per-stage logon delays
 * of newly load-balanced virtual desktop connections, then reports the average seconds of each
 * stage per host pool. computeMeasures builds and posts one query per workspace URL, and
 * parseQueryOutput groups the returned rows into stageAndTimeList and stagedetailsList keyed by
 * host pool and stage, recording each host pool key in keySet. The averages go out through
 * addNewMeasure, and sendEmptyMeasures then sends zeros for host pools of the reporting name that
 * produced no rows. lastGeneratedTimeHash is static, so the newest timestamp seen for a workspace
 * carries into the next run's query window.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.entity.StringEntity;

public class AzrWVDLgnStgTest extends AzureARMTestBase {

	/**
	 * Keys are "hostPoolKey:stage"; each value is a list of that stage's times in seconds, kept as
	 * strings exactly as the query returned them.
	 */
	public Hashtable stageAndTimeList = new Hashtable();
	/**
	 * Same keys as stageAndTimeList; each value lists "~!~"-joined rows of stage, user, host,
	 * resource id, time, generated time and correlation id.
	 */
	public Hashtable stagedetailsList = new Hashtable();
	public Set<String> keySet = new HashSet<String>();
	/**
	 * When true, the query window is fixed at the last five minutes and stored timestamps are
	 * ignored.
	 */
	private boolean isFirstTime = false;
	/**
	 * Keyed by "reportingName:workspaceQueryUrl"; holds the TimeGenerated of the first row of that
	 * workspace's latest result.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();

	public AzrWVDLgnStgTest(String[] paramArrayTests) {
		super(paramArrayTests);

		setMeasureCount(measureCount);

		isNewDynamicInfoTest = true;
	}

	public static void main(String[] args) {
		new AzrWVDLgnStgTest(args).computeMeasures(new Hashtable());
	}

	public void computeMeasures(Hashtable paramtestParam) {
		// Reset on every run so averages and the key set cover only the rows fetched now.
		stagedetailsList = new Hashtable();
		stageAndTimeList = new Hashtable();
		keySet = new HashSet<>();

		try {
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();

			getWorkSpaceList(true);

			// These early returns also skip sendEmptyMeasures, so nothing at all is reported when
			// no workspace is known.
			if (wrkspcDetailHash == null || wrkspcDetailHash.size() == 0)
				return;
			ArrayList al = (ArrayList) wrkspcDetailHash.get(reportingName);

			if (al == null || al.size() == 0)
				return;

			int size = al.size();
			// URL without the leading slash, only used for tokenizing
			String tokenUrl = "";
			for (int i = 0; i < size; i++) {
				Hashtable rg_resources = (Hashtable) al.get(i);
				if (rg_resources == null || rg_resources.size() == 0)
					continue;

				// Each value is a workspace resource path; blank values are skipped.
				for (Map.Entry entry : ((Set<Map.Entry>) rg_resources.entrySet())) {
					String logAnalyticsUrl = entry.getValue().toString();
					if (logAnalyticsUrl == null)
						continue;
					if (logAnalyticsUrl.trim().length() == 0)
						continue;
					logAnalyticsUrl = logAnalyticsUrl.trim();
					String wrkspcUrl = logAnalyticsUrl + "/query?api-version=2017-10-01";

					// tokenUrl is the query path without its leading slash; entries whose path
					// yields fewer than nine tokens are skipped.
					if (wrkspcUrl.startsWith("/"))
						if (wrkspcUrl.startsWith("/"))
							tokenUrl = wrkspcUrl.substring(1);

					ArrayList vt = myTokenizer(tokenUrl, "/");

					if (vt == null || vt.size() < 9)
						continue;

					String body = "";
					String lastGeneratedTime = "";

					// The window starts after the stored timestamp from the previous run if one
					// exists, otherwise five minutes back.
					if (isFirstTime)
						lastGeneratedTime = "ago(5m)";
					else {
						lastGeneratedTime = (String) lastGeneratedTimeHash.get(reportingName + ":" + wrkspcUrl);
						if (lastGeneratedTime != null && lastGeneratedTime.trim().length() > 0)
							lastGeneratedTime = "todatetime('" + lastGeneratedTime + "')";
						else
							lastGeneratedTime = "ago(5m)";
					}
					if (isDebugOn) {
						System.out.println("AzrWVDLgnStgTest workspaceUrl: " + wrkspcUrl);
					}
					// The query renames stages to Fslogix, Group policy, Shell, User Auth. or
					// Others, keeps connected sessions with an established RDP stack that were
					// load-balanced as new or pending, expands LogonDelay parameters into stage
					// and time pairs (milliseconds divided by 1000), drops the total rows and sums
					// per stage and connection. Its column order Stage, UserName, SessionHostName,
					// _ResourceId, CorrelationId, Time, TimeGenerated is what parseQueryOutput
					// reads by index, and the descending order puts the newest row first.
					body = "{ \"query\" : "
							+ "\"let newSessions = true; let renameStage = (stage: string) { "
							+ "case(stage =~ 'frxsvc', 'Fslogix', stage =~ 'GPClient', 'Group policy', stage =~ 'WinLogon_StartShell', 'Shell', stage =~ 'AuthenticateUser', 'User Auth.', 'Others') }; "
							+ "WVDConnections"
							+ " | where State == 'Connected'"
							+ " | where ('" + "no_host_selected" + "' == "
							+ "'no_host_selected' or trim_end('[.].*', SessionHostName) == '" + "no_host_selected"
							+ "') | join kind = leftsemi ("
							+ " WVDCheckpoints | where Source == 'RDStack' and Name == 'RdpStackConnectionEstablished' ) on CorrelationId "
							+ "| join kind = leftsemi ( WVDCheckpoints | where Name == 'LoadBalancedNewConnection'"
							+ " | extend LoadBalanceOutcome=Parameters.LoadBalanceOutcome | where (LoadBalanceOutcome in ('NewSession', 'Pending')) "
							+ "or (not(newSessions) and LoadBalanceOutcome in ('Disconnected', 'Active')) ) on CorrelationId "
							+ "| project _ResourceId, TimeGenerated, CorrelationId, UserName, SessionHostName | join kind=inner "
							+ "( WVDCheckpoints | where Name == 'LogonDelay' ) on CorrelationId "
							+ "| extend Type = tostring(Parameters.LogonType), Parameters = bag_remove_keys(Parameters, dynamic(['LogonType', 'WinLogonPid'])) "
							+ "| mv-expand bagexpansion=array Parameters | extend Stage = tostring(Parameters[0]), Time = toreal(Parameters[1]) / 1000 | where Stage != 'WinLogon_Total' and Stage != "
							+ "'WinLogon_Logon'| extend Stage = renameStage(trim_start('WinLogon_Logon_', Stage))"
							+ "| summarize Time=sum(Time), TimeGenerated=min(TimeGenerated) by Stage, UserName, SessionHostName, _ResourceId, CorrelationId | where "
							+ "TimeGenerated >" + lastGeneratedTime + "  | order by " + "TimeGenerated desc\"}";

					if (isDebugOn) {
						System.out.println("AzrWVDLgnStgTest check123: " + body);
					}

					StringEntity input = new StringEntity(body);
					String wvdtableOutput = executeHttpCmdForWVD(wrkspcUrl, input);

					if (isDebugOn) {
						System.out.println("AzrWVDLgnStgTest  wvdtableOutput: " + wvdtableOutput);
					}
					parseQueryOutput(wvdtableOutput, wrkspcUrl);
				}

			}

			// Averages are sent in the fixed order Fslogix, Group policy, Shell, User Auth.,
			// Others; a stage with no rows for that host pool stays 0.0.
			for (String key : keySet) {
				double fslogixAvgTime = 0.0;
				double groupPolicyAvgTime = 0.0;
				double shellAvgTime = 0.0;
				double userAuthAvgTime = 0.0;
				double othersAvgTime = 0.0;
				if (stageAndTimeList != null && !stageAndTimeList.isEmpty()) {
					if (stageAndTimeList.get(key + ":Fslogix") != null)
						fslogixAvgTime = calculateAverageTime((List) stageAndTimeList.get(key + ":Fslogix"));
					if (stageAndTimeList.get(key + ":Group policy") != null)
						groupPolicyAvgTime = calculateAverageTime((List) stageAndTimeList.get(key + ":Group policy"));
					if (stageAndTimeList.get(key + ":Shell") != null)
						shellAvgTime = calculateAverageTime((List) stageAndTimeList.get(key + ":Shell"));
					if (stageAndTimeList.get(key + ":User Auth.") != null)
						userAuthAvgTime = calculateAverageTime((List) stageAndTimeList.get(key + ":User Auth."));
					if (stageAndTimeList.get(key + ":Others") != null)
						othersAvgTime = calculateAverageTime((List) stageAndTimeList.get(key + ":Others"));

					ArrayList measureList = new ArrayList();

					measureList.add(fslogixAvgTime);
					measureList.add(groupPolicyAvgTime);
					measureList.add(shellAvgTime);
					measureList.add(userAuthAvgTime);
					measureList.add(othersAvgTime);

					if (isDebugOn)
						System.out.println("AzrWVDLgnStgTest measureList----->" + measureList);
					addNewMeasure(key, measureList);
				}
			}
			sendEmptyMeasures();

		} catch (Exception ex) {
			// Any failure, including a bad number in calculateAverageTime, ends the run here
			// without sending empty measures.
			String logStr = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error", logStr);
		}
	}

	/**
	 * Reads the rows of the first table only; rows with fewer than seven cells are skipped.
	 */
	private void parseQueryOutput(String wvdtableOutput, String wrkspcUrl) {

		boolean isFirstRow = false;
		JsonObject result = getParsedJsonObject(wvdtableOutput);
		if (result == null || !result.has("tables"))
			return;
		JsonArray tableVector = (JsonArray) result.get("tables");

		if (tableVector == null || tableVector.size() == 0)
			return;
		JsonObject nameArray = (JsonObject) tableVector.get(0);
		if (nameArray == null)
			return;

		JsonArray rowsArray = (JsonArray) nameArray.get("rows");
		if (rowsArray == null || rowsArray.size() == 0)
			return;

		int size = rowsArray.size();
		for (int i = 0; i < size; i++) {

			JsonArray checkRow = (JsonArray) rowsArray.get(i);
			if (checkRow == null || checkRow.size() < 7)
				continue;

			// JsonElement.toString keeps the JSON quotes around strings, so they are removed from
			// each cell.
			String stageName = replace(checkRow.get(0).toString(), "\"", "");
			String userName = replace(checkRow.get(1).toString(), "\"", "");
			String sessionHost = replace(checkRow.get(2).toString(), "\"", "");
			String resId = replace(checkRow.get(3).toString(), "\"", "");
			// For ".../resourcegroups/rg1/providers/x/hostpools/hp1" this yields rg1 and hp1,
			// giving the key "rg1:hp1"; the match is case-sensitive.
			String resource_group = resId.substring(resId.indexOf("resourcegroups/") + "resourcegroups/".length(),
					resId.indexOf("/providers"));
			String hostpoolName = resId.substring(resId.indexOf("hostpools/") + "hostpools/".length());

			String hostPoolKey = resource_group + ":" + hostpoolName;

			// A ":Normal" description entry replaces the key with its value after the first colon,
			// so these measures use the same names as sendEmptyMeasures.
			if (hostPoolDescHash.get(reportingName + ":" + resource_group + ":" + hostpoolName + ":Normal") != null) {
				hostPoolKey = (String) hostPoolDescHash.get(reportingName + ":" + resource_group + ":" + hostpoolName + ":Normal");
				hostPoolKey = hostPoolKey.substring(hostPoolKey.indexOf(":") + 1);
			}
			
			String stageName_key = hostPoolKey + ":" + stageName;
			String correlationId = replace(checkRow.get(4).toString(), "\"", "");
			String stageTime = replace(checkRow.get(5).toString(), "\"", "");			
			String timeGenerated = replace(checkRow.get(6).toString(), "\"", "");
			String detailsData = stageName + "~!~" + userName + "~!~" + sessionHost + "~!~" + resId + "~!~" + stageTime
					+ "~!~" + timeGenerated + "~!~" + correlationId;

			keySet.add(hostPoolKey);
			// Both lists are always created together for a key, so either both exist and get the
			// new row appended or both are started.
			if (stagedetailsList.get(stageName_key) != null && stageAndTimeList.get(stageName_key) != null) {
				ArrayList al = (ArrayList) stagedetailsList.get(stageName_key);
				al.add(detailsData);
				stagedetailsList.put(stageName_key, al);

				ArrayList timeAl = (ArrayList) stageAndTimeList.get(stageName_key);
				timeAl.add(stageTime);
				stageAndTimeList.put(stageName_key, timeAl);

			} else {
				ArrayList newList = new ArrayList();
				newList.add(detailsData);
				stagedetailsList.put(stageName_key, newList);

				ArrayList timeAl = new ArrayList();
				timeAl.add(stageTime);
				stageAndTimeList.put(stageName_key, timeAl);

			}

			// The first row is the newest because of the query ordering; its TimeGenerated becomes
			// the lower bound of the next run's query for this workspace.
			if (i == 0 && !isFirstRow) {
				lastGeneratedTimeHash.put(reportingName + ":" + wrkspcUrl, timeGenerated);
				isFirstRow = true;
			}
		}
	}

	/**
	 * Parses each string and divides the sum by the count, e.g. "1.5" and "2.5" give 2.0. An empty
	 * list would give NaN, but callers pass only lists created with one entry; a non-numeric
	 * string throws NumberFormatException.
	 */
	private Double calculateAverageTime(List timeList) {
		Double sum = 0.0;
		Double avg = 0.0;
		for (int i = 0; i < timeList.size(); i++) {
			Double num = Double.parseDouble((String) timeList.get(i));
			sum += num;
		}
		avg = sum / timeList.size();

		return avg;
	}

	/**
	 * One list of measureCount zeros is built once and sent for every matching host pool.
	 */
	private void sendEmptyMeasures() {
		Hashtable paramHash = new Hashtable();
		try {
			Enumeration enumeration = hostPoolDescHash.keys();
			ArrayList al;
			al = new ArrayList();
			for (int i = 0; i < measureCount; i++)
				al.add(new Double(0));
			while (enumeration.hasMoreElements()) {
				String keyvalue = (String) enumeration.nextElement();
				// Only keys containing ":Normal" with at least three colon-separated tokens, whose
				// first token equals the reporting name ignoring case, are considered.
				if (keyvalue == null || keyvalue.trim().length() == 0 || keyvalue.indexOf(":Normal") < 0)
					continue;
				ArrayList vt = myTokenizer(keyvalue, ":");

				if (vt == null || vt.size() < 3)
					continue;
				String keyname = (String) vt.get(0);
				if (keyname == null || keyname.trim().length() == 0)
					continue;
				if (keyname.equalsIgnoreCase(reportingName)) {
					String temp = (String) hostPoolDescHash.get(keyvalue);

					if (temp == null || temp.trim().length() == 0)
						continue;

					// Drops everything up to the first colon, e.g. "a:b" becomes "b", but only if
					// the value also contains the reporting name.
					if (temp.indexOf(":") > 0 && temp.indexOf(reportingName) > -1) {
						temp = temp.substring(temp.indexOf(":") + 1);
					}
					// Host pools that already received real averages in this run are not
					// overwritten with zeros.
					if (keySet.contains(temp))
						continue;

					addNewMeasure(temp, al);
				}
			}
		} catch (Exception e) {
			// Errors here are printed to standard output rather than written to the error file.
			e.printStackTrace();
		}
	}

}
