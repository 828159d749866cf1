/*
 * Aggregates per-desktop WorkSpaces metrics into per-group measure rows and drill-down lists of
 * desktop IDs. The constructor reads user parameters into flags, thresholds and log groups, and
 * then builds the API helper. Each computeMeasures call pulls a nested table (group key → desktop
 * ID → metric name → Double) from getAWSMonitor and optional service data from wrkBase. It then
 * rebuilds the public drill-down tables and passes each group's value list to addNewMeasure.
 * Connected desktops are remembered in ht_prevUsrConWrkSp between calls, so that only desktops
 * absent from the previous cycle count as new connections.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class AWSWrkSpDesktopTest extends AWSEc2CloudBase {
	private String nameSpace = "AWS/WorkSpaces";
	/**
	 * Static and shared by all instances; it maps each metric name to the statistic requested for
	 * it and is handed to setTestMetrics.
	 */
	private static Hashtable measureType = null;
	private String filterName = "WorkspaceId";
	private String serviceName = "WorkSpaces_ID";

	/**
	 * Set to true by the constructor only when the matching parameter equals "true" or "yes",
	 * ignoring case.
	 */
	public boolean needDDfrUserCon = false;
	public boolean needDDfrUserDisConn = false;
	public boolean needDDfrHealthy = false;
	/**
	 * Drill-down tables keyed by group key, each holding a Vector of desktop IDs; computeMeasures
	 * replaces them on every run that has data.
	 */
	public Hashtable ht_DDfrHealthy = new Hashtable();
	public Hashtable ht_DDfrconFail = new Hashtable();
	public Hashtable ht_DDfrUnhealthy = new Hashtable();
	public Hashtable ht_DDfrUsrConn = new Hashtable();
	public Hashtable ht_DDfrUserDisConn = new Hashtable();
	/**
	 * Per-group service data from wrkBase; getGroupOfDesktop writes launch-time and latency
	 * strings into its per-desktop tables in place.
	 */
	public Hashtable ht_DDWrkSpace = new Hashtable();
	public Hashtable ht_DDNewUsrConn = new Hashtable();
	public Hashtable ht_DDMaxLatency = new Hashtable();
	public Hashtable ht_DDMaxLaunch = new Hashtable();
/**
 * Connected-desktop lists from the previous computeMeasures call, keyed like ht_DDfrUsrConn.
 */
private	Hashtable ht_prevUsrConWrkSp = new Hashtable();

	/**
	 * Thresholds compared with the raw metric values; a parameter that is missing, "none" or
	 * unparsable keeps these defaults.
	 */
	double latency = 250;
	double session_launchTime = 30;
	AWSClientApiBase wrkBase = null;

	static {
		if (measureType == null) {
			measureType = new Hashtable();
			measureType.put("Available", "Sum");
			measureType.put("Unhealthy", "Sum");
			measureType.put("ConnectionAttempt", "Sum");
			measureType.put("ConnectionSuccess", "Sum");
			measureType.put("ConnectionFailure", "Sum");
			measureType.put("SessionLaunchTime", "Average");
			measureType.put("InSessionLatency", "Average");
			measureType.put("SessionDisconnect", "Sum");
			measureType.put("UserConnected", "Sum");
			measureType.put("Stopped", "Sum");
			measureType.put("Maintenance", "Sum");
		}
	}

	/**
	 * Resets the per-cycle drill-down tables, but keeps ht_DDWrkSpace and the previous-cycle
	 * connection table.
	 */
	public void free() {
		ht_DDfrHealthy = new Hashtable();
		ht_DDfrconFail = new Hashtable();
		ht_DDfrUsrConn = new Hashtable();
		ht_DDfrUserDisConn = new Hashtable();
		ht_DDfrUnhealthy = new Hashtable();
		ht_DDNewUsrConn = new Hashtable();
		ht_DDMaxLatency = new Hashtable();
		ht_DDMaxLaunch = new Hashtable();
	}
	public AWSWrkSpDesktopTest(String[] paramArray) {
		super(paramArray);

		isNewDynamicInfoTest = true;
		fixedTestPeriod = true;

		String parameterValue = getValueForParam("dd_for_users_connected");
		if (parameterValue != null) {
			if (parameterValue.equalsIgnoreCase("true")
					|| parameterValue.equalsIgnoreCase("yes")) {
				needDDfrUserCon = true;
			}
		}

		parameterValue = getValueForParam("dd_for_users_disconnected");
		if (parameterValue != null) {
			if (parameterValue.equalsIgnoreCase("true")
					|| parameterValue.equalsIgnoreCase("yes")) {
				needDDfrUserDisConn = true;
			}
		}

		parameterValue = getValueForParam("dd_for_Healthy_workspace");
		if (parameterValue != null) {
			if (parameterValue.equalsIgnoreCase("true")
					|| parameterValue.equalsIgnoreCase("yes")) {
				needDDfrHealthy = true;
			}
		}

		// Comma-separated and trimmed, e.g. "g1, g2" becomes [g1, g2]; this is set on cInfo before
		// wrkBase is built from cInfo.
		parameterValue = getValueForParam("Log_Groups");
		if (parameterValue != null && !parameterValue.equalsIgnoreCase("none")) {
			ArrayList list = new ArrayList();
			StringTokenizer st = new StringTokenizer(parameterValue, ",");
			while (st.hasMoreTokens()) {
				list.add(st.nextToken().trim());
			}
			cInfo.setLogGroupForWS(list);
		}

		parameterValue = getValueForParam("Session_Latency");
		try {

			if (parameterValue != null
					&& !parameterValue.equalsIgnoreCase("none")) {
				latency = Double.parseDouble(parameterValue);
			}
		} catch (Exception e) {

		}

		parameterValue = getValueForParam("Session_Launch_Time");
		try {

			if (parameterValue != null
					&& !parameterValue.equalsIgnoreCase("none")) {
				session_launchTime = Double.parseDouble(parameterValue);
			}
		} catch (Exception e) {

		}

		setTestMetrics(nameSpace, serviceName, measureType, filterName);

		wrkBase = new AWSClientApiBase(cInfo);
	}

	/**
	 * paramHashtable is not read; all input comes from getAWSMonitor and wrkBase.
	 */
	public void computeMeasures(Hashtable paramHashtable) {
		Hashtable measures = getAWSMonitor();
		// For example, reportingName " host1 " gives "host1#WorkSpaces_ID".
		String newService = reportingName.trim() + "#" + serviceName;
		ht_DDWrkSpace = new Hashtable();
		if (wrkBase.getPerformanceData()) {
			ht_DDWrkSpace = wrkBase.getServiceData(newService);
		}
		// Returns early only when both sources are empty; with service data but no metrics, the
		// tables are still cleared and the previous-connection snapshot becomes empty.
		if (measures == null || measures.size() == 0) {
			if (ht_DDWrkSpace == null || ht_DDWrkSpace.size() == 0) {
				System.out.println(reportingName + " [AWSWrkSpDesktopTest] value : "+ measures);
				return;
			}
		}

		ht_DDfrHealthy = new Hashtable();
		ht_DDfrconFail = new Hashtable();
		ht_DDfrUsrConn = new Hashtable();
		ht_DDfrUnhealthy = new Hashtable();
		ht_DDfrUserDisConn = new Hashtable();
		ht_DDNewUsrConn = new Hashtable();
		ht_DDMaxLatency = new Hashtable();
		ht_DDMaxLaunch = new Hashtable();

		if (measures != null && measures.size() > 0) {

			Hashtable ht = getGroupOfDesktop(measures);
			Enumeration groupList = ht.keys();	
			while (groupList.hasMoreElements()) {
				String groupName = (String) groupList.nextElement();
				ArrayList dataList = (ArrayList) ht.get(groupName);
				// Returning here ends the whole call, so the remaining groups and the snapshot
				// update below are skipped.
				if (dataList == null || dataList.size() == 0) {
					return;
				}
				addNewMeasure(groupName, dataList);

			}
		}
		// Snapshot for the next call; a desktop connected now will not count as a new connection
		// then.
		ht_prevUsrConWrkSp = ht_DDfrUsrConn;
}

	/**
	 * Returns null for empty input, otherwise group key → ArrayList of 12 or 14 Doubles; it also
	 * fills the drill-down tables and ht_DDWrkSpace as side effects.
	 */
	private Hashtable getGroupOfDesktop(Hashtable measures) {
		Hashtable ht = new Hashtable();
		if (measures == null || measures.size() == 0) {
			return null;
		}

		if (measures != null && measures.size() > 0) {
			Enumeration en = measures.keys();
			while (en.hasMoreElements()) {
				String key = (String) en.nextElement();
				Hashtable DesktopListData = (Hashtable) measures.get(key);
				if (DesktopListData == null || DesktopListData.size() == 0) {
					continue;
				}

				Vector dataList = new Vector();
				Vector FaillistData = new Vector();
				Vector userConnList = new Vector();
				Vector userDisConnList = new Vector();
				Vector unHealthyList = new Vector();
				Vector newUsrConnList = new Vector();
				Vector maxSessionLaunchList = new Vector();
				Vector maxSesssionLatencyList = new Vector();
				// Stays null for a group not seen last cycle, so every connected desktop in it
				// counts as new.
				Vector prevuserConListWrkSp =null;
				if(ht_prevUsrConWrkSp != null){
					if(ht_prevUsrConWrkSp.containsKey(key))
						prevuserConListWrkSp = (Vector) ht_prevUsrConWrkSp.get(key);
				}
				// counter and counter1 become the numbers of desktops above the launch-time and
				// latency thresholds.
				double counter = 0;
				double counter1 = 0;
				double newUsrConnection = 0;
				// Incremented for each desktop with Available > 0 and for each with Unhealthy > 0,
				// so a desktop with both counts twice.
				double active = 0;
				double un_health = 0;
				double stopped = 0;
				double maintenance = 0;
				double disConn = 0;

				double sum_available = 0;
				double sum_unhealthy = 0;
				double conn_attempt = 0;
				double conn_success = 0;
				double conn_failure = 0;
				double sess_disConn = 0;
				double user_conn = 0;

			
				Hashtable ht_sessionLatencyAndLaunchData = null;
				if (ht_DDWrkSpace != null) {
					ht_sessionLatencyAndLaunchData = (Hashtable) ht_DDWrkSpace.get(key);
				}
			
				Enumeration desk = DesktopListData.keys();
				while (desk.hasMoreElements()) {
					String deskKey = (String) desk.nextElement();
					Hashtable valueList = (Hashtable) DesktopListData
							.get(deskKey);

					if (valueList == null || valueList.size() == 0) {
						continue;
					}
					
					// "-" remains when the metric is missing or not positive.
					String measureLaunchTime = "-";
					String measureLatency = "-";
					Enumeration e = valueList.keys();
					while (e.hasMoreElements()) {
						// A null Double leaves -5, which fails every "> 0" and "== 0" test, so
						// that metric is ignored for the desktop.
						double value = -5;
						String measureName = (String) e.nextElement();
						if (measureName == null) {
							continue;
						}
						Double dVal = (Double) valueList.get(measureName);
						if (dVal != null) {
							value = dVal.doubleValue();
						}
						if (measureName.equalsIgnoreCase("Available")) {
							if (value > 0) {
								sum_available = sum_available + value;
								dataList.add(deskKey);
								active++;
							}
						} else if (measureName.equalsIgnoreCase("Unhealthy")) {
							if (value > 0) {
								sum_unhealthy = sum_unhealthy + value;
								unHealthyList.add(deskKey);
								active++;
							}
						} else if (measureName
								.equalsIgnoreCase("ConnectionAttempt")) {
							if (value > 0) {
								conn_attempt = conn_attempt + value;
							}
						} else if (measureName
								.equalsIgnoreCase("ConnectionSuccess")) {
							if (value > 0) {
								conn_success = conn_success + value;
							}
						} else if (measureName
								.equalsIgnoreCase("ConnectionFailure")) {
							if (value > 0) {
								conn_failure = conn_failure + value;
								FaillistData.add(deskKey);
							}
						} else if (measureName
								.equalsIgnoreCase("SessionDisconnect")) {
							if (value > 0) {
								sess_disConn = sess_disConn + value;
							}
						} else if (measureName
								.equalsIgnoreCase("UserConnected")) {
							// A positive value means connected, zero means disconnected, and a
							// negative or missing value counts as neither. For example, with
							// previous [d1] and d1 and d2 now connected, only d2 is new.
							if (value > 0) {
								user_conn = user_conn + value;
								userConnList.add(deskKey);
							// a connection is new only if the desktop was not connected in the previous cycle
							if(prevuserConListWrkSp != null && prevuserConListWrkSp.contains(deskKey))
							;
							else{
								newUsrConnList.add(deskKey);
								newUsrConnection++;
							}
							}else if(value ==0){
							   disConn++;
							   userDisConnList.add(deskKey);
							}
						} else if (measureName.equalsIgnoreCase("Stopped")) {
							if (value > 0) {
								stopped = stopped + value;
							}
						} else if (measureName.equalsIgnoreCase("Maintenance")) {
							if (value > 0) {
								maintenance = maintenance + value;
							}
						} else if (measureName.equalsIgnoreCase("SessionLaunchTime")) {
							if (value > 0) {
								// For example, 35 > 30 puts the desktop in the slow-launch list
								// and stores "35.0".
								if (value > session_launchTime) {
									maxSessionLaunchList.add(deskKey);
								}
								measureLaunchTime = Double.valueOf(value)
									.toString();
							}

						} else if (measureName.equalsIgnoreCase("InSessionLatency")) {
							if (value > 0) {
								// The threshold is applied before scaling: 300 > 250 adds the
								// desktop to the list, and "0.3" is stored.
								if (value > latency) {
									maxSesssionLatencyList.add(deskKey);
								}
								measureLatency = Double.valueOf(value / 1000)
									.toString();
							}
						}
					}	

					// Existing per-desktop tables are updated in place; otherwise a new table with
					// just the two strings is added.
					if (ht_sessionLatencyAndLaunchData != null
							&& ht_sessionLatencyAndLaunchData.containsKey(deskKey)) {
						
						Hashtable deskData = (Hashtable) ht_sessionLatencyAndLaunchData.get(deskKey);
					
						deskData.put("SessionLaunchTime", measureLaunchTime);
						deskData.put("InSessionLatency", measureLatency);
						ht_sessionLatencyAndLaunchData.put(deskKey, deskData);
				
					} else {
						
						Hashtable deskData = new Hashtable();
						deskData.put("SessionLaunchTime", measureLaunchTime);
						deskData.put("InSessionLatency", measureLatency);
						
						if (ht_sessionLatencyAndLaunchData == null) {
							ht_sessionLatencyAndLaunchData = new Hashtable();
		
						}
						ht_sessionLatencyAndLaunchData.put(deskKey, deskData);
				
					}					
				}
				// A group with no active desktops gets no drill-down entries and no measure row.
				if (active == 0) {
					continue;
				}
				if (dataList != null && dataList.size() > 0) {
					ht_DDfrHealthy.put(key, dataList);
				}
				if (FaillistData != null && FaillistData.size() > 0) {
					ht_DDfrconFail.put(key, FaillistData);
				}
				if (userConnList != null && userConnList.size() > 0) {
					ht_DDfrUsrConn.put(key, userConnList);
				}	
				if (userDisConnList != null && userDisConnList.size() > 0) {
					ht_DDfrUserDisConn.put(key, userDisConnList);
				}	
				if (unHealthyList != null && unHealthyList.size() > 0) {
					ht_DDfrUnhealthy.put(key, unHealthyList);
				}
				if (newUsrConnList != null && newUsrConnList.size() > 0) {
					ht_DDNewUsrConn.put(key, newUsrConnList);
				}
				
				if (maxSessionLaunchList != null && maxSessionLaunchList.size() > 0) {
					counter = maxSessionLaunchList.size();
					ht_DDMaxLaunch.put(key, maxSessionLaunchList);
				}	
				if (maxSesssionLatencyList != null && maxSesssionLatencyList.size() > 0) {
					counter1 = maxSesssionLatencyList.size();
					ht_DDMaxLatency.put(key, maxSesssionLatencyList);
				}	
				// Fixed order: active, available, unhealthy, attempts, successes, failures,
				// session disconnects, connected, new connections, disconnected, stopped,
				// maintenance.
				ArrayList M1 = new ArrayList();
				M1.add(new Double(active));
				M1.add(new Double(sum_available));
				M1.add(new Double(sum_unhealthy));
				M1.add(new Double(conn_attempt));
				M1.add(new Double(conn_success));
				M1.add(new Double(conn_failure));
				M1.add(new Double(sess_disConn));
				M1.add(new Double(user_conn));
				M1.add(new Double(newUsrConnection));
				M1.add(new Double(disConn));
				M1.add(new Double(stopped));
				M1.add(new Double(maintenance));
			
				// When measureCount is at least 13, the threshold counts are appended, giving 14
				// values.
				if (measureCount >= 13) {
					M1.add(new Double(counter));
					M1.add(new Double(counter1));
				}
				
				ht.put(key, M1);

			}
			}
	
			return ht;
		}
			
	

	/**
	 * Builds the test from command-line parameters and runs one measurement cycle.
	 */
	public static void main(String[] args) {
		AWSWrkSpDesktopTest awswrk = new AWSWrkSpDesktopTest(args);
		awswrk.computeMeasures(new Hashtable());
	}

}
