/*
 * Turns redundancy status records into five numeric codes per connection and builds a descriptive
 * text record from the same JSON. Records come from getData for the RedundancyStatList name after
 * collectMeasures, and only the last record per connection is parsed. Each status string is mapped
 * to a code, and -5 is left where a string is empty. The descriptive fields are joined with a
 * separator held in a static field and stored in the public ddHash under a single key. Each
 * connection's codes go to addNewMeasure as soon as that connection is parsed.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class SolSysRedundncyTest extends SolaceSystemStatsBase {

	/**
	 * Set to false after the first empty-data log, so the "no redundancy measures" message is
	 * written once per instance.
	 */
	private boolean isFirst = true;
	/**
	 * Holds one entry, "ddRedundancy": a one-element list with the joined descriptive string. Each
	 * parsed connection overwrites it, so after a pass it reflects the last connection enumerated.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Shared by all instances. It starts empty and is filled by a constructor that finds it empty.
	 */
	private static String fieldSep = new String("");
	/**
	 * Separate String object used only as the lock that guards filling fieldSep.
	 */
	private static String sync0 = new String("x");
	private static String redundancyStatList = "RedundancyStatList";

	public SolSysRedundncyTest(String[] args) {
		super(args);
		setMeasureCount(5);
		isNewDynamicInfoTest = true;
		// Checked again inside the lock so that two threads constructing at the same time do not
		// both fetch the separator.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo tester = new EgTesterInfo("agent");
					fieldSep = tester.getDDSeparator1();
				}
			}
		}
	}

	public void computeMeasures(Hashtable prevMeasure) {
		try {
			collectMeasures();
			ArrayList redundancyStatRelevantList = getData(redundancyStatList);
			Hashtable analyzeHash = new Hashtable();
			if ((redundancyStatRelevantList == null) || redundancyStatRelevantList.size() == 0) {
				if (isFirst) {
					logToErrorFile("Info", entity + " No redundancy relevant measures available", targetHost);
					isFirst = false;
				}
			} else {
				int cpuLoadListSize = redundancyStatRelevantList.size();
				for (int i = 0; i < cpuLoadListSize; i++) {
					String temp = (String) redundancyStatRelevantList.get(i);
					if ((temp != null) && (temp.trim().length() > 0)) {
						// The connection name runs from 13 characters past "Connection" to 2
						// characters before the quoted "last-failure-time": key, so both markers
						// must be present.
						String ConnectionName = temp.substring(temp.indexOf("Connection") + 13,
								temp.indexOf("\"last-failure-time\":") - 2);
						// Both branches replace the entry, so a repeated connection keeps only its
						// last record.
						if ((analyzeHash != null) && analyzeHash.containsKey(ConnectionName)) {
							analyzeHash.remove(ConnectionName);
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(temp);
							analyzeHash.put(ConnectionName, tmpDataList);
						} else {
							ArrayList tmpDataList = new ArrayList();
							tmpDataList.add(temp);
							analyzeHash.put(ConnectionName, tmpDataList);
						}
					}
				}
				if ((analyzeHash != null) && (analyzeHash.size() > 0)) {
					Enumeration connNames = analyzeHash.keys();
					// loop over different connections
					while (connNames.hasMoreElements()) {
						String key = (String) connNames.nextElement();
						ArrayList dataList = (ArrayList) analyzeHash.get(key);
						String logJson = (String) dataList.get(0);
						// These defaults stay empty when the record text is blank, and in that
						// case nothing is reported for the connection.
						String redundancyStatus = "";
						String lastFailureReason = "";
						String lastFailureTimeStamp = "";
						String autoRevert = "";
						String operatingMode = "";
						String switchoverMechanism = "";
						String redundancyMode = "";
						String failOverCriteria = "";
						String configurationStatus = "";
						String backupStatus = "";
						String primaryStatus = "";
						String standByRole = "";
						if ((logJson != null) && (logJson.trim().length() > 0)) {
							JSONObject json = new JSONObject(logJson);
							redundancyStatus = getValueFromJSONObject(json, "redundancy-status");
							lastFailureReason = getValueFromJSONObject(json, "last-failure-reason");
							lastFailureTimeStamp = getValueFromJSONObject(json, "last-failure-time");
							autoRevert = getValueFromJSONObject(json, "auto-revert");
							operatingMode = getValueFromJSONObject(json, "operating-mode");
							switchoverMechanism = getValueFromJSONObject(json, "switchover-mechanism");
							redundancyMode = getValueFromJSONObject(json, "redundancy-mode");
							failOverCriteria = getValueFromJSONObject(json, "failover-criteria");
							configurationStatus = getValueFromJSONObject(json, "config-status");
							JSONObject VirRouterObject = getObjectFromJSONObject(json, "virtual-routers");
							standByRole = getValueFromJSONObject(json, "active-standby-role");
							// Seven descriptive fields joined with fieldSep in a fixed order, from
							// last-failure-reason to failover-criteria.
							String totalDataDefinitionKey = lastFailureReason +fieldSep+lastFailureTimeStamp+fieldSep+autoRevert+fieldSep+operatingMode+fieldSep+switchoverMechanism+fieldSep+redundancyMode+fieldSep+failOverCriteria;
							ArrayList ddtmpList = new ArrayList();
							ddtmpList.add(totalDataDefinitionKey);
							ddHash.put("ddRedundancy", ddtmpList);
							System.out.println(entity+":"+"ddHash:" + ddHash);
							// -5 marks a status whose source string is empty.
							double redundancyStatusValue = -5;
							double configStatusValue = -5;
							double backupStatValue = -5;
							double primStatValue = -5;
							double activStdRolValue = -5;
							//redundancy-status
							if ((redundancyStatus != null) && (redundancyStatus.trim().length() > 0)) {
								// Down gives 0, Up gives 1 and any other non-empty text gives 2,
								// ignoring case and surrounding spaces.
								if ((redundancyStatus.trim().equalsIgnoreCase("Down"))) {
									redundancyStatusValue = 0;
								} else if ((redundancyStatus.trim().equalsIgnoreCase("Up"))) {
									redundancyStatusValue = 1;
								} else {
									redundancyStatusValue = 2;
								}
							}
							//config-status
							if ((configurationStatus != null) && (configurationStatus.trim().length() > 0)) {
								// Only Shutdown gives 0; any other non-empty value gives 1.
								if ((configurationStatus.trim().equalsIgnoreCase("Shutdown"))) {
									configStatusValue = 0;
								} else {
									configStatusValue = 1;
								}
							}
							//virtual-routers-> backup
							JSONObject backactObject = getObjectFromJSONObject(VirRouterObject, "backup");
							// Activity is read along the path virtual-routers, backup, status.
							JSONObject backactObject2 = getObjectFromJSONObject(backactObject, "status");
							backupStatus = getValueFromJSONObject(backactObject2, "activity");
							if ((backupStatus != null) && (backupStatus.trim().length() > 0)) {
								// Shutdown gives 0, Local Active gives 1 and any other non-empty
								// value gives 2.
								if ((backupStatus.trim().equalsIgnoreCase("Shutdown"))) {
									backupStatValue = 0;
								} else if ((backupStatus.trim().equalsIgnoreCase("Local Active"))) {
									backupStatValue = 1;
								} else {
									backupStatValue = 2;
								}
							}
							//virtual-router -> primary
							JSONObject prActObject = getObjectFromJSONObject(VirRouterObject, "primary");
							JSONObject prActObject2 = getObjectFromJSONObject(prActObject, "status");
							// Trimmed once here, so the Local Active comparison below matches
							// without another trim.
							primaryStatus = getValueFromJSONObject(prActObject2, "activity").trim();
							if ((primaryStatus != null) && (primaryStatus.trim().length() > 0)) {
								// Same coding as the backup router: 0 for Shutdown, 1 for Local
								// Active, 2 otherwise.
								if ((primaryStatus.trim().equalsIgnoreCase("Shutdown"))) {
									primStatValue = 0;
								} else if ((primaryStatus.equalsIgnoreCase("Local Active"))) {
									primStatValue = 1;
								} else {
									primStatValue = 2;
								}
							}
							//active-standby-role
							if ((standByRole != null) && (standByRole.trim().length() > 0)) {
								// Undefined gives 2 and any other non-empty role gives 1.
								if ((standByRole.trim().equalsIgnoreCase("Undefined"))) {
									activStdRolValue = 2;
								} else {
									activStdRolValue = 1;
								}
							}
							// Insertion order fixes the measure index: redundancy, config, backup,
							// primary, role.
							ArrayList MeasureList = new ArrayList();
							MeasureList.add(new Double(redundancyStatusValue));// 0
							MeasureList.add(new Double(configStatusValue));// 1
							MeasureList.add(new Double(backupStatValue));// 2
							MeasureList.add(new Double(primStatValue));// 3
							MeasureList.add(new Double(activStdRolValue));// 4
							System.out.println(entity+"Info ==>" + key + " MeasureList ==>" +
									MeasureList);
							// Reported inside the loop, so connections parsed before an exception
							// have already been reported.
							addNewMeasure(key, MeasureList);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Runs a single pass with the command-line arguments and an empty previous-measure table.
	 */
	public static void main(String args[]) {
		Hashtable prevInfo = new Hashtable();
		SolSysRedundncyTest cpuInfo = new SolSysRedundncyTest(args);
		cpuInfo.computeMeasures(prevInfo);
	}
}
