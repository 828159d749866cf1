/*
 * Polls a replica set once per call and turns the result into per-member and summary measure
 * lists. debugComputeMeasures picks the first cluster node that accepts a connection and hands it
 * to the inherited collectMetrics and getData. It then diffs each node's opcountersRepl against
 * the previous call, runs replSetGetStatus, fills replicationHash through parseReplicationInfo,
 * and derives each secondary's lag from the primary's optime with diffTimeFormat.
 * prevOperCouterhash and prevhash carry state between calls, so the first call only seeds
 * baselines and full measures appear from the second call on. The three dd tables hold drill-down
 * strings that freeTest resets.
 */
import com.mongodb.client.MongoClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * targetHost, portNo, arrCluNodeIPs, dbName, fieldSep, reportingName and measureCount are not
 * declared here and come from MongoExtCluBase, as do the connection, command and output helpers
 * used below.
 */
public class MongoExtClRepStTest  extends MongoExtCluBase{

	/**
	 * Maps a serverStatus node name to that node's last six-entry opcountersRepl list. It is
	 * overwritten before each diff, so every call compares against the call before it.
	 */
	private Hashtable prevOperCouterhash = new Hashtable();
	/**
	 * Copy of replicationHash taken at the end of the last completed pass. While it is empty,
	 * every member gets the first-call measure list. Afterwards its per-member state is compared
	 * to spot a member whose state changed.
	 */
	private Hashtable prevhash = new Hashtable(); 

	/**
	 * Maps a member name to a one-element list holding primaryNode, the member and its formatted
	 * election date, joined by fieldSep. An entry is written when a member changes to state 1, and
	 * only freeTest empties the table.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Holds the drill-down entry for the secondary with the largest positive lag. After each pass
	 * its first entry is re-filed under the key Summary and the rest are dropped.
	 */
	public Hashtable ddMaxRepHash = new Hashtable(); 
	/**
	 * Same scheme as ddMaxRepHash, but for the secondary with the smallest positive lag.
	 */
	public Hashtable ddMinRepHash = new Hashtable(); 

	/**
	 * Maps a member name to a Hashtable of string fields from replSetGetStatus, plus a Double
	 * under RepLag added during the lag pass. It is cleared only when a non-empty status document
	 * arrives.
	 */
	private Hashtable replicationHash = new Hashtable(); 

	private Date d = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");


	private static String myDatePattern1 = "yy-MM-dd HH:mm:ss";
	/**
	 * Parses the ISO-like $date strings after T is replaced by a space and the fractional part is
	 * cut off, so a value shaped yyyy-MM-ddTHH:mm:ss.SSSZ becomes yyyy-MM-dd HH:mm:ss. The zone
	 * suffix is lost, so the time is read in the JVM default zone, and a four-digit year is taken
	 * literally despite the yy pattern.
	 */
	private final SimpleDateFormat mySDF1 = new SimpleDateFormat(myDatePattern1);

	
	
	/**
	 * Runs two passes with areMetricsStatic set, so results are only printed and never passed to
	 * addNewMeasure. The second pass is the first whose opcounter deltas and state comparisons
	 * have a previous pass to work from.
	 */
	public static void main(String args[]){
		MongoExtClRepStTest rep = new MongoExtClRepStTest(args);
		
		rep.debugComputeMeasures(new Hashtable(), true);
		rep.debugComputeMeasures(new Hashtable(), true);
	}

	public MongoExtClRepStTest(String[] args) {
		super(args);

		// Hands the inherited measureCount to the inherited setMeasureCount.
		setMeasureCount(measureCount);
	}

	/**
	 * Regular entry point: does the same work as debugComputeMeasures with areMetricsStatic false,
	 * so every measure list built is passed to addNewMeasure.
	 */
	public void computeMeasures(Hashtable supportiveValues) {
		debugComputeMeasures(supportiveValues, false);
	}

	/**
	 * Resets only the three drill-down tables. prevhash and prevOperCouterhash survive, so deltas
	 * and state comparisons carry on across a reset.
	 */
	@Override
	public void freeTest(){
		ddHash = new Hashtable();
		ddMaxRepHash = new Hashtable();
		ddMinRepHash = new Hashtable();
	}
	
	/**
	 * Does one polling pass. areMetricsStatic true suppresses every addNewMeasure call but leaves
	 * all state updates in place. An exception not handled inside ends the pass in the outer
	 * catch, and prevhash then keeps its old snapshot because it is only replaced at the end.
	 */
	public void debugComputeMeasures(Hashtable supportiveValues, boolean areMetricsStatic) {
		String methodName = methodNameTemplate("computeMeasures");
		String hostname = targetHost;
		
		String port = portNo;
		try {
			// use the first cluster node that accepts a connection
			if (arrCluNodeIPs != null) {
				// Entries are host:port strings; one without a colon after its first character is
				// skipped. If no node answers, hostname and port keep targetHost and portNo.
				for (int i = 0; i < arrCluNodeIPs.size(); i++) {
					String ip = (String) arrCluNodeIPs.get(i);
					if (ip.indexOf(":") > 0) {
						String hostTmp = ip.substring(0, ip.indexOf(":"));
						String portTmp = ip.substring(ip.indexOf(":") + 1);
						// Only checks that the port is numeric. This call sits outside the inner
						// try, so a non-numeric port throws into the outer catch and ends the
						// whole pass.
						Integer.parseInt(portTmp);

						try {
							
							MongoClient con = null;

							String uriString = genURIString(dbName, hostTmp, portTmp);
							con = getDBClient(hostTmp + ":" + portTmp, uriString);

							// The client serves only as a reachability probe and is closed at
							// once; a fresh client is opened later for replSetGetStatus.
							if (con != null) {
								con.close();
								con = null;
								
								port = portTmp;
								hostname = hostTmp;

								break;
							} else {
								printOut("connection null for host:" + hostTmp + ":" + portTmp);
								continue;
							}
						} catch (Exception e) {
							printOutStackTrace(methodName
									+ " MongoExtCluBase Exception while getting cluster available for targetHost : "
									+ targetHost, e);
							continue;
						}
					}
				}

			}
			
			// The port is parsed again as a base-10 int, so a non-numeric portNo fails here into
			// the outer catch.
			this.collectMetrics(hostname, port, hostname, Integer
					.parseInt(port,10));

			Hashtable dataHash = this.getData(hostname, port);

			// No data ends the pass before any baseline or replication state is touched.
			if (dataHash == null) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + 0 + " metricHash : "
						+ null);
				return;
			}

			printOut(methodName + "After call getData() method ::: metricHash.size : " + dataHash.size() + " metricHash : "+ dataHash);


			// Expected shape: group name to node name to that node's metric table. Nothing below,
			// including replSetGetStatus, runs unless this table is non-empty.
			Hashtable serverStatusHash = (Hashtable) dataHash.get("serverStatus");

			Hashtable opCounterDiffHash = new Hashtable();

			if (serverStatusHash != null && serverStatusHash.size() != 0) {
				Set s = serverStatusHash.keySet();
				Iterator groupIt = s.iterator();

				while (groupIt.hasNext()) {

					String groupName = (String) groupIt.next();

					Hashtable nodesHash = (Hashtable) serverStatusHash.get(groupName);
					Iterator nodeIt = nodesHash.keySet().iterator();

					while (nodeIt.hasNext()) {

						String nodename = (String) nodeIt.next();

						Hashtable nodeMetricHash = (Hashtable) nodesHash.get(nodename);
						if (nodeMetricHash == null || nodeMetricHash.size() == 0) {
							continue;
						} else {
							// opcountersRepl is used only when it holds exactly six string values,
							// read in the order insert, query, update, delete, getmore, command.
							ArrayList opCounters = (ArrayList) nodeMetricHash.get("opcountersRepl");
							if (opCounters != null && opCounters.size() == 6) {
								ArrayList prevOpcountersArr = new ArrayList();
								prevOpcountersArr = (ArrayList) prevOperCouterhash.get(nodename);

								// Stored before the check below, so the first sighting of a node
								// only seeds its baseline and produces no delta.
								prevOperCouterhash.put(nodename, opCounters);

								if (prevOpcountersArr == null || prevOpcountersArr.size() <= 0) {
									continue;
								}

								double currInsert = getDoubleValue((String) opCounters.get(0));
								double currQuery = getDoubleValue((String) opCounters.get(1));
								double currUpdate = getDoubleValue((String) opCounters.get(2));
								double currDelete = getDoubleValue((String) opCounters.get(3));
								double currGetMore = getDoubleValue((String) opCounters.get(4));
								double currCommand = getDoubleValue((String) opCounters.get(5));

								double prevInsert = getDoubleValue((String) prevOpcountersArr.get(0));
								double prevQuery = getDoubleValue((String) prevOpcountersArr.get(1));
								double prevUpdate = getDoubleValue((String) prevOpcountersArr.get(2));
								double prevDelete = getDoubleValue((String) prevOpcountersArr.get(3));
								double prevGetMore = getDoubleValue((String) prevOpcountersArr.get(4));
								double prevCommand = getDoubleValue((String) prevOpcountersArr.get(5));

								

								// Each counter difference goes through getDiff, so a counter that
								// fell or could not be parsed contributes -5. Example: previous
								// 100,5,20,0,3,50 and current 130,5,25,1,3,60 give 30+0+5+1+0+10 =
								// 46.
								double diffInsert = getDiff(currInsert, prevInsert);
								double diffQuery = getDiff(currQuery, prevQuery);
								double diffUpdate = getDiff(currUpdate, prevUpdate);
								double diffDelete = getDiff(currDelete, prevDelete);
								double diffGetMore = getDiff(currGetMore, prevGetMore);
								double diffCommand = getDiff(currCommand, prevCommand);

								double diffOpCounter = 0;
								diffOpCounter = diffInsert + diffQuery + diffUpdate + diffDelete + diffGetMore
										+ diffCommand;

								// Keyed by the serverStatus node name but read back later by
								// replSetGetStatus member name, so a node's delta is used only
								// when both names match exactly.
								opCounterDiffHash.put(nodename, new Double(diffOpCounter));

							}
						}
					}
				}

				// populate replication hash

				String ipname = "";
				ipname = hostname;
				
				MongoClient con = null;

				String uriString = genURIString(dbName, ipname, port);
				// Opens a second client on the chosen node solely for replSetGetStatus and closes
				// it right after the command.
				con = getDBClient(ipname + ":" + port, uriString);

				JSONObject replicationstatsDoc = executeDBCommand(con, dbName, "replSetGetStatus");

				if (con != null) {
					con.close();
					con = null;
				}

				// populate replication info into replicationHash

				long dd = 0;

				if (replicationstatsDoc != null && replicationstatsDoc.size() > 0) {
					String setName = "";

					// The status document's own date, in epoch milliseconds, is the reference
					// time. Its $date may be a Long, a digit-only string or an ISO-like string,
					// and any other form leaves dd at 0. A ParseException from mySDF1 is not
					// caught here, so it ends the pass.
					JSONObject dStr = (JSONObject) replicationstatsDoc.get("date");

					if (dStr != null && dStr.size() > 0) {
						if(dStr.get("$date") != null && dStr.get("$date") instanceof Long){
							dd = (Long) dStr.get("$date");
						}
						else if(dStr.get("$date") != null && dStr.get("$date") instanceof String && !( ((String) dStr.get("$date")).matches("\\d+")) ){
							String optimeDate = (String) dStr.get("$date");
							if(optimeDate.indexOf("T") > 0)
								optimeDate = optimeDate.replace("T", " ");
							if(optimeDate.indexOf(".") > 0)
								optimeDate = optimeDate.substring(0, optimeDate.indexOf("."));
							Date parsedStartDate = mySDF1.parse(optimeDate);

							long startTime = 0;
							if(parsedStartDate != null){
								startTime = parsedStartDate.getTime();
							}

							dd = startTime;
						}
						else if(dStr.get("$date") != null && dStr.get("$date") instanceof String && ( ((String) dStr.get("$date")).matches("\\d+")) ){
							dd = Long.valueOf((String)dStr.get("$date"));
						}


					}
					setName = (String) replicationstatsDoc.get("set");
					// Cleared only here, so when replSetGetStatus returns nothing, the previous
					// pass's members are processed again.
					replicationHash.clear();

					JSONArray members = (JSONArray) replicationstatsDoc.get("members");

					if (members != null && members.size() > 0) {
						for (int j = 0; j < members.size(); j++) {
							JSONObject memdoc = (JSONObject) members.get(j);

							// Each member becomes one replicationHash entry keyed by its name.
							parseReplicationInfo(memdoc, setName);
						}
					}
				}

				// Epoch-ms optime of the member in state 1, MongoDB's primary state. With several
				// such members the last one enumerated wins; with none it stays 0.
				long primaryoptimeDate = 0L;

				if (replicationHash != null && replicationHash.size() > 0) {

					for (Enumeration e = replicationHash.keys(); e.hasMoreElements();) {
						long optimeDate = 0L;

						String name = (String) e.nextElement();

						if (name == null || name.length() == 0)
							continue;

						Hashtable map = (Hashtable) replicationHash.get(name);
						String state = (String) map.get("state");
						String optime = (String) map.get("optimeDate");

						if (state != null && state.equalsIgnoreCase("1")) {
							// Long.valueOf throws NumberFormatException when the primary has no
							// optimeDate, which ends the pass in the outer catch.
							primaryoptimeDate = Long.valueOf(optime);
						}
					}
				}

				// Only state 2 (secondary) members get a computed lag; every other member, the
				// primary included, keeps 0. Example: primary optime 50000 and secondary optime
				// 47000 differ by 3000 ms, stored as 3 seconds.
				if (replicationHash != null && replicationHash.size() > 0) {
					long primaryoptimeDate1 = 0L;

					for (Enumeration e = replicationHash.keys(); e.hasMoreElements();) {
						long repDD = 0L;
						String name = (String) e.nextElement();

						if (name == null || name.length() == 0)
							continue;

						Hashtable map = (Hashtable) replicationHash.get(name);

						String state = (String) map.get("state");

						String optime = (String) map.get("optimeDate");

						if (!(state == null) && state.equalsIgnoreCase("2")) {

							repDD = diffTimeFormat(primaryoptimeDate, Long.valueOf(optime));
						}

						// A secondary ahead of the recorded primary, or any secondary when no
						// primary was found (primary value 0), yields a negative difference that
						// is clamped to 0.
						if(repDD < 0){
							repDD = 0;
						}

						// Every member reaching this line gets a RepLag Double, which the next
						// loop unboxes without a null check. Both loops skip the same empty names,
						// so the unboxing there finds a value for each member it handles.
						map.put("RepLag",new Double(repDD));

						replicationHash.put(name, map);
					}
				}

				//Get  Max Lag

				if (replicationHash != null && replicationHash.size() > 0) {
					double maxUpTime = 0;
					double maxRepLag = 0;
					double minRepLag = 0;
					double totalReplicationLag = 0;
					String primaryNode = "";
					String replicaNode = "";
					String lowestRepLagNode = "";
					double primaryOplog_replay = -5;


					// Builds one measure list per member. maxUpTime, maxRepLag, minRepLag and
					// totalReplicationLag accumulate across members for the Summary list.
					for (Enumeration e = replicationHash.keys(); e.hasMoreElements();) {
						String descriptor = (String) e.nextElement();

						if (descriptor == null || descriptor.length() == 0)
							continue;
						if (descriptor.indexOf("/") > 0) {
							descriptor.substring(0, descriptor.indexOf("/"));
						}
						Hashtable map = (Hashtable) replicationHash.get(descriptor);


						String state = "";
						String health = "";
						String upTime = "";
						String optimeDate = "";
						double updateTimeInSec = 0;

						double replicationLag = 0;

						health = (String) map.get("health");

						state = (String) map.get("state");
						upTime = (String) map.get("uptime");
						optimeDate = (String) map.get("optimeDate");

						replicationLag = (Double) map.get("RepLag");

						updateTimeInSec = getDoubleValue(upTime);
						double opCounterDiff = 0;

						// uptime in minutes
						if (updateTimeInSec > 0)
							updateTimeInSec = updateTimeInSec / 60;

						// Keeps the largest positive uptime in minutes. For example, uptimes of
						// 7200 and 3600 seconds become 120 and 60, leaving 120.
						if (maxUpTime == 0 && updateTimeInSec > 0) {
							maxUpTime = updateTimeInSec;
						} else if (maxUpTime > 0 && updateTimeInSec > 0 && maxUpTime < updateTimeInSec)
							maxUpTime = updateTimeInSec;

						if (health == null || health.length() == 0)
							health = "-5";
						// A missing state becomes -5, so the equalsIgnoreCase calls below never
						// run on null and the member counts as non-primary.
						if (state == null || state.length() == 0)
							state = "-5";

						// Despite its name, totalReplicationLag sums the per-member opcounter
						// deltas, not time lags.
						if (opCounterDiffHash != null && opCounterDiffHash.get(descriptor) != null) {
							opCounterDiff = (Double) opCounterDiffHash.get(descriptor);
							totalReplicationLag = totalReplicationLag + opCounterDiff;
						}

						ArrayList mesList = new ArrayList();
						// Before any pass has completed, each member gets an eleven-entry list of
						// -5 placeholders, with uptime minutes at index 3 and lag at index 6 (-5
						// for the primary). The rest of the loop is skipped, so that pass's
						// Summary reports zero lags.
						if (prevhash == null || prevhash.size() <= 0) {

							//first time called

							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							mesList.add(new Double(updateTimeInSec));
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							


							//slave test


							if(state.equalsIgnoreCase("1")){
								mesList.add(new Double(-5));
							}else{
								mesList.add(new Double(replicationLag));
							}

							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));


							printOut("MongoRepStatusTest ReportingName:::"+this.reportingName+"  else measureList-----"+mesList);
							if(!areMetricsStatic)
								this.addNewMeasure(descriptor, mesList);

							continue;
						}


						// A member absent from the previous pass produces no measure list this
						// time and is only compared from the next pass on.
						Hashtable prevDesHash = (Hashtable) prevhash.get(descriptor);

						if (prevDesHash == null || prevDesHash.size() == 0) {
							// first time called for descriptor

							continue;
						}

						String prev_member_State = (String) prevDesHash.get("state");

						// electionServer test value
						String electionServerFlag = "0";
						// A state different from the last pass marks a transition; when the new
						// state is 1, the member's election is recorded in ddHash.
						if (prev_member_State != null && prev_member_State.equalsIgnoreCase(state)) {
							electionServerFlag = "0";
						} else {

							electionServerFlag = "1";

							if (state != null && state.equalsIgnoreCase("1")) {
								String electionDate = (String) map.get("electionDate");
								// primaryNode is assigned further down, so here it holds only a
								// state-1 member met earlier in this same enumeration and is often
								// empty.
								String ddString = primaryNode + fieldSep + descriptor +
										fieldSep + dateFormat(electionDate);
								ArrayList ddInfo = new ArrayList();
								ddInfo.add(ddString);
								ddHash.put(descriptor, ddInfo);
							}
						}


						String pingValue = "-5";
						double pingValueInSec = 0;
						if (state != null && !state.equalsIgnoreCase("1")) {
							pingValue = (String) map.get("lastHeartbeat");
							if (pingValue != null && pingValue.length() > 0 && !pingValue.equalsIgnoreCase("_"))
								pingValueInSec = new Double(diffTimeFormat(dd, Long.parseLong(pingValue))).doubleValue();
						} else {
							pingValueInSec = -5;
						}

						double electionServerValue = 0;

						if (state != null && state.equalsIgnoreCase("1")) {

							primaryNode = descriptor;
						}

						if (state.equalsIgnoreCase("1")) {

							electionServerValue = 1;

						} else {
							electionServerValue = 0;
						}

						// Lists built after the first pass also have eleven entries: index 3 is
						// uptime minutes, index 6 is lag for non-primaries (-5 for the primary)
						// and index 10 is this member's opcounter delta. The rest are -5.
						mesList.add(new Double(-5));
						mesList.add(new Double(-5));
						mesList.add(new Double(-5));
						mesList.add(new Double(updateTimeInSec));
						mesList.add(new Double(-5));
						mesList.add(new Double(-5));

						//slave test


						if(state.equalsIgnoreCase("1")){
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
						}else{
							// replicaNode tracks the secondary with the largest positive lag. When
							// it is overtaken, the earlier leader's ddMaxRepHash entry is removed,
							// leaving only the current leader's entry from this pass. Example:
							// lags 4 then 9 leave maxRepLag 9 and only the second member's entry.
							// A lag of 0 never becomes the maximum.
							if (maxRepLag == 0 && replicationLag > 0) {
								maxRepLag = replicationLag;
								replicaNode = descriptor;
							} else if (maxRepLag > 0 && replicationLag > 0 && maxRepLag < replicationLag) {
								if (ddMaxRepHash != null && ddMaxRepHash.size() > 0) {
									ddMaxRepHash.remove(replicaNode);
								}
								maxRepLag = replicationLag;
								replicaNode = descriptor;
							}

							printOut("maxRepLag : " + maxRepLag);

							if (maxRepLag > 0 && descriptor.equals(replicaNode)) {

								String ddFieldString = "-" + fieldSep + descriptor + fieldSep + "-";
								ArrayList ddInfo = new ArrayList();
								ddInfo.add(ddFieldString);
								ddMaxRepHash.put(descriptor, ddInfo);
							}

							
							if (replicationLag >= 0) {
								mesList.add(new Double(replicationLag));
							} else {
								mesList.add(new Double(-5));
							}

							// Mirror of the maximum logic for the smallest positive lag: lags 9
							// then 4 leave minRepLag 4 and only the entry of the member with lag
							// 4. Zero lags are ignored, so minRepLag is 0 only when no secondary
							// has a positive lag.
							if (minRepLag == 0 && replicationLag > 0) {
								minRepLag = replicationLag;
								lowestRepLagNode = descriptor;
							} else if (minRepLag > 0 && replicationLag > 0 && minRepLag > replicationLag) {
								if (ddMinRepHash != null && ddMinRepHash.size() > 0) {
									ddMinRepHash.remove(lowestRepLagNode);
								}
								minRepLag = replicationLag;
								lowestRepLagNode = descriptor;
							}

							printOut("minRepLag : " + minRepLag);

							if (minRepLag > 0 && descriptor.equals(lowestRepLagNode)) {

								String ddFieldString = "-" + fieldSep + descriptor + fieldSep + "-";
								ArrayList ddInfo = new ArrayList();
								ddInfo.add(ddFieldString);
								ddMinRepHash.put(descriptor, ddInfo);
							}

							mesList.add(new Double(-5));
							mesList.add(new Double(-5));
						}

						mesList.add(new Double(-5));

						mesList.add(new Double(opCounterDiff));

						printOut("MongoRepStatusTest ReportingName:::"+this.reportingName+", Descriptor:"+descriptor+",  If measureList-----"+mesList);
						if(!areMetricsStatic)
							this.addNewMeasure(descriptor, mesList);
					}

					String electionServer = "0";

					ArrayList ddList = new ArrayList();

					ArrayList maxRep_replay_list = new ArrayList();
					ArrayList minRep_replay_list = new ArrayList();

					if (ddHash != null && ddHash.size() > 0) {
						Enumeration en = ddHash.keys();

						while (en.hasMoreElements()) {
							String key = (String) en.nextElement();
							if (key != null && key.length() != 0) {
								ArrayList valArr = (ArrayList) ddHash.get(key);
								if (valArr != null && valArr.size() > 0) {
									String ddEntry = (String) valArr.get(0);
									electionServer = "1";
									ddList.add(ddEntry);
								}
							}
						}
					}

					String maxRepdescriptor_replay = "";

					// Takes the first non-empty entry in enumeration order, which can be the
					// Summary entry left from the previous pass. The table is then replaced so
					// that only the Summary key is re-added below.
					if (ddMaxRepHash != null && ddMaxRepHash.size() > 0) {
						Enumeration en = ddMaxRepHash.keys();

						while (en.hasMoreElements()) {
							String key = (String) en.nextElement();
							if (key != null && key.length() != 0) {
								ArrayList valArr = (ArrayList) ddMaxRepHash.get(key);
								if (valArr != null && valArr.size() > 0) {
									maxRep_replay_list = valArr;
									maxRepdescriptor_replay = key;
									break;
								}
							}
						}
					}

					if (maxRepdescriptor_replay != null && maxRepdescriptor_replay.length() > 0) {
						printOut(methodName + "ddMaxRepHash remove : " + ddMaxRepHash);
						ddMaxRepHash = new Hashtable();
					}

					String minRepdescriptor_replay = "";

					// Same selection and reset as above, for the minimum-lag drill-down.
					if (ddMinRepHash != null && ddMinRepHash.size() > 0) {
						Enumeration en = ddMinRepHash.keys();

						while (en.hasMoreElements()) {
							String key = (String) en.nextElement();
							if (key != null && key.length() != 0) {
								ArrayList valArr = (ArrayList) ddMinRepHash.get(key);
								if (valArr != null && valArr.size() > 0) {
									minRep_replay_list = valArr;
									minRepdescriptor_replay = key;
									break;
								}
							}
						}
					}

					if (minRepdescriptor_replay != null && minRepdescriptor_replay.length() > 0) {
						printOut(methodName + "ddMinRepHash remove : " + ddMinRepHash);
						ddMinRepHash = new Hashtable();
					}


					// Summary list, same eleven-entry layout: index 7 is the largest lag, 8 the
					// smallest positive lag, 9 the largest uptime in minutes and 10 the sum of
					// opcounter deltas.
					ArrayList summaryMesList = new ArrayList();

					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(-5));
					summaryMesList.add(new Double(maxRepLag));
					summaryMesList.add(new Double(minRepLag));
					summaryMesList.add(new Double(maxUpTime));
					summaryMesList.add(new Double(totalReplicationLag));
					


					printOut(methodName + "DESCRIPTOR : Summary, measureList :: " + summaryMesList);

					if (maxRep_replay_list != null && maxRep_replay_list.size() > 0) {
						ddMaxRepHash.put("Summary", maxRep_replay_list);
						printOut(methodName + "DESCRIPTOR : Summary, ddMaxRepHash DD :: " + ddMaxRepHash);
						printOut(methodName + "DESCRIPTOR : Summary, DD :: " + maxRep_replay_list);
					}

					if (minRep_replay_list != null && minRep_replay_list.size() > 0) {
						ddMinRepHash.put("Summary", minRep_replay_list);
						printOut(methodName + "DESCRIPTOR : Summary, ddMinRepHash DD :: " + ddMinRepHash);
						printOut(methodName + "DESCRIPTOR : Summary, DD :: " + minRep_replay_list);
					}

					if(!areMetricsStatic)
						this.addNewMeasure("Summary",summaryMesList);

					ArrayList nodeList = new ArrayList();
					nodeList = arrCluNodeIPs;

					// Each configured host:port entry that matches no member name exactly gets the
					// unavailable list; a null result from findMissingNodes is skipped.
					ArrayList listNotActive = findMissingNodes(nodeList,replicationHash);

					if(listNotActive !=null && listNotActive.size() > 0){
						String desp = "";

						for (int i = 0; i < listNotActive.size(); i++) {
							desp = (String)listNotActive.get(i);

							ArrayList mesList_discovered = getUnavailMeasList();
							printOut("MongoExtClRepStTest ReportingName:::"+reportingName+", Descriptor:"+desp+",measureList-----"+mesList_discovered);
							if(!areMetricsStatic)
								this.addNewMeasure(desp,mesList_discovered);
						}

					}              
				}

				// The snapshot is a shallow copy, but each pass that receives a status document
				// clears replicationHash and builds fresh member tables, so the snapshot keeps
				// this pass's values.
				prevhash = (Hashtable) replicationHash.clone();

			}
		} catch (Exception ex) {
			printOutStackTrace(methodName + " MongoExtClRepStTest Exception while computeMeasure. ", ex);
		}
	}

	/**
	 * Returns curr minus prev, or the -5 sentinel when either input is negative (including
	 * getDoubleValue's failure value) or the counter went down. Example: 130 and 100 give 30; 10
	 * and 100 give -5.
	 */
	public double getDiff(double curr, double prev) {
		double diff = -5.0;
		if (curr >= 0 && prev >= 0) {

			diff = curr - prev;
			if (diff < 0) {

				diff = -5.0;

			}
		}
		return diff;
	}

	/**
	 * Parses a string as a double, returning -5 and logging when the string is null or not
	 * numeric. For example, 12.5 gives 12.5 and abc gives -5.
	 */
	private double getDoubleValue(String str) {
		String methodName = methodNameTemplate("getDoubleValue");
		double value = -5;
		try {
			value = Double.parseDouble(str);

		} catch (Exception ex) {
			printOutStackTrace(methodName + " MongoExtClRepStTest Exception while get double value. ", ex);
		}
		return value;
	}


	/**
	 * Returns Primarydate minus SecondaryPingTime. A positive difference is divided by 1000 with
	 * integer division (3999 ms gives 3), a zero or negative one is returned unconverted, and a
	 * negative argument gives 0.
	 */
	public long diffTimeFormat(long Primarydate, long SecondaryPingTime) {

		long rlag = 0L;
		try {
			if(Primarydate >=0 && SecondaryPingTime >=0 ){ 

				long diff = Primarydate - SecondaryPingTime;
				rlag = diff;

				// positive differences are converted from milliseconds to seconds
				if(diff > 0){ 

					rlag = diff/1000; 
				}

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rlag;
	}

	/**
	 * Turns one replSetGetStatus member document into a Hashtable of strings in replicationHash,
	 * keyed by the member's name. Date fields are stored as epoch-millisecond strings, with 0 when
	 * a date string cannot be parsed, and _id, health, state, stateStr and uptime are copied via
	 * toString.
	 */
	private void parseReplicationInfo(Object nodeObj, String setName) {

		JSONObject node = (JSONObject)nodeObj;
		String name = "";

		// Finds the name field case-insensitively; a later matching key overwrites an earlier one.
		node_loop:
			for (Iterator it = node.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String key = (String) entry.getKey();
				String value = entry.getValue().toString();



				if( key == null)
					continue node_loop;

				else if( key.equalsIgnoreCase("name") ){
					name = value;
				}

			}

		Hashtable node_hash = new Hashtable();

		if(name != null && name.length() > 0){


			if(node != null && node.size() > 0){
				// lastHeartbeat, lastHeartbeatRecv, electionDate and optimeDate are each an
				// extended-JSON object whose $date is handled in the same three ways as the
				// document date. Here a ParseException is caught instead, and the value falls back
				// to 0.
				JSONObject optimedate_str = (JSONObject) node.get("lastHeartbeat");

				if (optimedate_str != null && optimedate_str.size() > 0) {

					long optimedate = 0;
					if(optimedate_str.get("$date") != null && optimedate_str.get("$date") instanceof Long){
						optimedate = (Long)optimedate_str.get("$date");
					}
					else if(optimedate_str.get("$date") != null && optimedate_str.get("$date") instanceof String && !( ((String) optimedate_str.get("$date")).matches("\\d+")) ){
						String optimeDate = (String) optimedate_str.get("$date");

						if(optimeDate.indexOf("T") > 0)
							optimeDate = optimeDate.replace("T", " ");
						if(optimeDate.indexOf(".") > 0)
							optimeDate = optimeDate.substring(0, optimeDate.indexOf("."));
						Date parsedStartDate = null;

						try {
							parsedStartDate = mySDF1.parse(optimeDate);
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
						long startDate = 0;
						if(parsedStartDate != null){
							startDate = parsedStartDate.getTime();
						}

						optimedate = startDate;
					}
					else if(optimedate_str.get("$date") != null && optimedate_str.get("$date") instanceof String && ( ((String) optimedate_str.get("$date")).matches("\\d+")) ){
						optimedate = Long.valueOf((String)optimedate_str.get("$date"));
					}

					node_hash.put("lastHeartbeat", String.valueOf(optimedate));

				}


				JSONObject optimedate_str1 = (JSONObject) node.get("lastHeartbeatRecv");

				if (optimedate_str1 != null && optimedate_str1.size() > 0) {

					long optimeDate = 0;
					if(optimedate_str1.get("$date") != null && optimedate_str1.get("$date") instanceof Long){
						optimeDate = (Long)optimedate_str1.get("$date");
					}
					else if(optimedate_str1.get("$date") != null && optimedate_str1.get("$date") instanceof String && !( ((String) optimedate_str1.get("$date")).matches("\\d+")) ){
						String optimeDateStr = (String) optimedate_str1.get("$date");

						if(optimeDateStr.indexOf("T") > 0)
							optimeDateStr = optimeDateStr.replace("T", " ");
						if(optimeDateStr.indexOf(".") > 0)
							optimeDateStr = optimeDateStr.substring(0, optimeDateStr.indexOf("."));
						Date parsedStartDate = null;

						try {
							parsedStartDate = mySDF1.parse(optimeDateStr);
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
						long startDate = 0;
						if(parsedStartDate != null){
							startDate = parsedStartDate.getTime();
						}

						optimeDate = startDate;
					}
					else if(optimedate_str1.get("$date") != null && optimedate_str1.get("$date") instanceof String && ( ((String) optimedate_str1.get("$date")).matches("\\d+")) ){
						optimeDate = Long.valueOf((String)optimedate_str1.get("$date"));
					}

					node_hash.put("lastHeartbeatRecv", String.valueOf(optimeDate));

				}

				JSONObject electionDate_str = (JSONObject) node.get("electionDate");

				if (electionDate_str != null && electionDate_str.size() > 0) {

					long electionDate = 0;
					if(electionDate_str.get("$date") != null && electionDate_str.get("$date") instanceof Long){
						electionDate = (Long)electionDate_str.get("$date");
					}
					else if(electionDate_str.get("$date") != null && electionDate_str.get("$date") instanceof String && !( ((String) electionDate_str.get("$date")).matches("\\d+")) ){
						String electionDateStr = (String) electionDate_str.get("$date");

						if(electionDateStr.indexOf("T") > 0)
							electionDateStr = electionDateStr.replace("T", " ");
						if(electionDateStr.indexOf(".") > 0)
							electionDateStr = electionDateStr.substring(0, electionDateStr.indexOf("."));
						Date parsedStartDate = null;

						try {
							parsedStartDate = mySDF1.parse(electionDateStr);
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
						long startDate = 0;
						if(parsedStartDate != null){
							startDate = parsedStartDate.getTime();
						}

						electionDate = startDate;
					}
					else if(electionDate_str.get("$date") != null && electionDate_str.get("$date") instanceof String && ( ((String) electionDate_str.get("$date")).matches("\\d+")) ){
						electionDate = Long.valueOf((String)electionDate_str.get("$date"));
					}

					node_hash.put("electionDate", String.valueOf(electionDate));

				}

				JSONObject optimedate_str2 = (JSONObject) node.get("optimeDate");

				if (optimedate_str2 != null && optimedate_str2.size() > 0) {

					long optimeDate = 0;
					if(optimedate_str2.get("$date") != null && optimedate_str2.get("$date") instanceof Long){
						optimeDate = (Long)optimedate_str2.get("$date");
					}
					else if(optimedate_str2.get("$date") != null && optimedate_str2.get("$date") instanceof String && !( ((String) optimedate_str2.get("$date")).matches("\\d+")) ){
						String optimeDateStr = (String) optimedate_str2.get("$date");

						if(optimeDateStr.indexOf("T") > 0)
							optimeDateStr = optimeDateStr.replace("T", " ");
						if(optimeDateStr.indexOf(".") > 0)
							optimeDateStr = optimeDateStr.substring(0, optimeDateStr.indexOf("."));
						Date parsedStartDate = null;

						try {
							parsedStartDate = mySDF1.parse(optimeDateStr);
						} catch (ParseException ex) {
							ex.printStackTrace();
						}
						long startDate = 0;
						if(parsedStartDate != null){
							startDate = parsedStartDate.getTime();
						}

						optimeDate = startDate;
					}
					else if(optimedate_str2.get("$date") != null && optimedate_str2.get("$date") instanceof String && ( ((String) optimedate_str2.get("$date")).matches("\\d+")) ){
						optimeDate = Long.valueOf((String)optimedate_str2.get("$date"));
					}

					node_hash.put("optimeDate", String.valueOf(optimeDate));

				}
			}


			Iterator it = node.entrySet().iterator();

			ArrayList akey = new ArrayList();
			akey_loop:
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					String key = (String) entry.getKey();
					String value = entry.getValue().toString();

					if(key == null )
						continue akey_loop; 

					// Only these five keys are copied, as their toString form, so a state parsed
					// as the integer 1 is stored as the string 1 that the callers compare against.
					if( key.equalsIgnoreCase("_id") || 
							key.equalsIgnoreCase("health") ||
							key.equalsIgnoreCase("state") ||
							key.equalsIgnoreCase("stateStr") ||
							key.equalsIgnoreCase("uptime")
							){

						node_hash.put(key, value );

					}

				}


		}


		// A member without a name is still stored, under the empty key, and every loop that
		// enumerates replicationHash skips that key.
		replicationHash.put(name, node_hash);

	}


	/**
	 * Placeholder list for a configured node missing from the replica-set status: 0 first, then
	 * ten -5 entries, the same length as the member lists.
	 */
	private ArrayList getUnavailMeasList(){
		ArrayList listData = new ArrayList();

		listData.add(new Double(0));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		listData.add(new Double(-5));
		
		return listData;
	}

	/**
	 * Returns a copy of arr1 with each key of h1 removed once. With arr1 [a:1, b:2, c:3] and
	 * members a:1 and c:3, the result is [b:2]. Any exception, such as a null arr1, is printed and
	 * yields null.
	 */
	private ArrayList findMissingNodes(ArrayList arr1,Hashtable h1){

		ArrayList listNotActive = new ArrayList();

		try{
			ArrayList clone = (ArrayList)arr1.clone();
			
			if(h1 != null && clone !=null){

				for (Enumeration e = h1.keys(); e.hasMoreElements();) {
					String name = "";
					name = (String)e.nextElement();

					if (name == null || name.length() ==0)
						continue;
					if (clone.contains(name)) {
						clone.remove(name);
					}

				}

			}
			return clone;
		}	 
		catch(Exception ex){	
			ex.printStackTrace();
			return null;
		}    
	}

}
