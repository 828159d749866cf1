/*
 * Collects replication workload measures for a MongoDB replica set member on each call.
 * debugComputeMeasures walks the nested serverStatus tables returned by getData and opens a client
 * to run replSetGetStatus. parseReplicationInfo fills replicationHash with each member's state and
 * optime dates, from which an optime gap between the primary and a secondary is computed. The six
 * opcountersRepl counters are turned into rates over timeSinceLastTest by getDiff, against the
 * list kept from an earlier call, so until such a list exists the call reports eleven -5
 * placeholders. The instance carries state between calls in prevOperCouterList, replicationHash
 * and the shared date parser fields.
 */
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.client.MongoClient;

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

public class MongoRepWorkldTest extends MongoDBBase {

	/**
	 * Earlier opcountersRepl list of six counter strings; empty until a call sees a six-element
	 * list, which makes debugComputeMeasures take its placeholder branch.
	 */
	private ArrayList prevOperCouterList = new ArrayList();
	/**
	 * Shallow copy of replicationHash taken after each optime pass; the per-member tables inside
	 * are shared with replicationHash.
	 */
	private Hashtable prevhash = new Hashtable();
	/**
	 * Replaced by a new empty table in freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Member details keyed "replSetName/memberName", each value a Hashtable of strings built by
	 * parseReplicationInfo; entries are only added or replaced here, so members seen in earlier
	 * calls stay in it.
	 */
	private Hashtable replicationHash = new Hashtable();
	/**
	 * Parser and last parsed Date used by diffTimeFtNew; the pattern follows the text layout of
	 * java.util.Date.toString, and both fields are reused by every call.
	 */
	private Date d = new Date();
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM d HH:mm:ss z yyyy");

	/**
	 * Runs two collection passes in a row so the second can compute differences against the
	 * counters stored by the first.
	 */
	public static void main(String[] args) {
		MongoRepWorkldTest smt = new MongoRepWorkldTest(args);
		smt.debugComputeMeasures(new Hashtable(), true);
		smt.debugComputeMeasures(new Hashtable(), true);
	}

	public MongoRepWorkldTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
	}

	/**
	 * Runs the same collection path as the debug entry point with the flag set to false.
	 */
	public void computeMeasures(Hashtable inputMeasureHT) {
		debugComputeMeasures(inputMeasureHT, false);
	}

	/**
	 * To destroy or close the test object
	 */

	public void freeTest() {
		ddHash = new Hashtable();
	}

	/**
	 * Performs one collection pass. Any exception from the steps below, such as a failed cast or
	 * number parse, is caught at the end and logged, so the call returns without adding a measure
	 * and without updating prevOperCouterList.
	 */
	public void debugComputeMeasures(Hashtable inputMeasureHT, boolean _debug) {
		String methodName = methodNameTemplate("computeMeasures");
		String currentHost = super.targetHost;
		String port = super.portNo;
		try {

			collectMetrics();
			Hashtable<String, Object> metricHash = (Hashtable<String, Object>) getData();

			ArrayList listValues = null;
			if (metricHash != null) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size()
						+ " metricHash : " + metricHash);
				// A missing or empty serverStatus entry ends the call with no measure added.
				Hashtable<String, Object> statusHash = (Hashtable<String, Object>) metricHash.get("serverStatus");
				if (statusHash == null || statusHash.size() == 0) {
					return;
				}
				for (Enumeration<String> statusHashKeys = statusHash.keys(); statusHashKeys.hasMoreElements();) {
					String statusKey = statusHashKeys.nextElement();
					Hashtable<String, Object> htValue = (Hashtable<String, Object>) statusHash.get(statusKey);
					for (Enumeration<String> statusHtValueKeys = htValue.keys(); statusHtValueKeys
							.hasMoreElements();) {
						String sumKey = statusHtValueKeys.nextElement();
						Hashtable sumValue = (Hashtable) htValue.get(sumKey);
						// Get opcountersRepl metrics
						if (sumValue == null || sumValue.size() == 0) {
							// An empty inner table returns from the whole method, so later keys of
							// this pass are not processed.
							return;
						}

						// Read below as six counter strings in the order insert, query, update,
						// delete, getmore, command; a list of any other size skips the measure
						// step entirely.
						ArrayList objLst = (ArrayList) sumValue.get("opcountersRepl");
						double insertVal = 0d;
						double queryVal = 0d;
						double updateVal = 0d;
						double deleteVal = 0d;
						double getmoreVal = 0d;
						double commandVal = 0d;
						double prevInsertVal = 0d;
						double prevqueryVal = 0d;
						double prevUpdateVal = 0d;
						double prevDeleteVal = 0d;
						double prevGetmoreVal = 0d;
						double prevCommandVal = 0d;
						// These three stay at -5 and are reported as the last three values of the
						// measure list.
						double opLogSize = -5.0;
						double oplogTimeDiff = -5.0;
						double usedOplogSizeMB = -5.0;
						listValues = new ArrayList();
						ArrayList measureList = null;
						JSONObject jsonObject = null;

						// Getting MongoClient object
						MongoClient mongo = getDBClient(currentHost + ":" + port,
								genURIString(dbName, currentHost, port));
						// Run replSetGetStatus on the target database
						jsonObject = executeDBCommand(mongo, dbName, "replSetGetStatus");

						// Releasing db client;
						if (mongo != null) {
							// The client is closed right after the single command, before the
							// reply is parsed, so each inner key opens its own connection.
							mongo.close();
							mongo = null;
						}
						long getRelTime = 0;
						// A null or empty reply leaves replicationHash as earlier calls left it,
						// so the optime passes below work on those older entries.
						if (jsonObject != null && jsonObject.size() > 0) {
							String key = "";
							JSONObject dateJsonTempObj = (JSONObject) jsonObject.get("date");
							if (dateJsonTempObj != null && dateJsonTempObj.size() > 0) {
								// The cast expects a Long under $date; any other type throws
								// ClassCastException and ends the call in the outer catch.
								getRelTime = (Long) dateJsonTempObj.get("$date");
							}
							String replSet = (String) jsonObject.get("set");
							JSONArray replObject = (JSONArray) jsonObject.get("members");
							if (replObject != null && replObject.size() > 0) {
								int size = replObject.size();
								for (int i = 0; i < size; i++) {
									// Each member object is stored in replicationHash under
									// setName/memberName.
									parseReplicationInfo((JSONObject) replObject.get(i), replSet);
								}
							}
						}
						try {
							// listValues gets three -5 placeholders and is used below only in a
							// printed line.
							listValues.add(new Double(-5));
							listValues.add(new Double(-5));
							listValues.add(new Double(-5));
						} catch (Throwable e) {
							e.printStackTrace();
						}

						// Optime of the primary member (state 1)
						double ddifTime = 0.0;
						long primaryOptimeDate = 0;
						// The primary is the member whose state string is "1"; if several match,
						// the last one enumerated wins, and if none does, primaryOptimeDate stays
						// 0. A matching member without optimeDate makes Long.valueOf throw
						// NumberFormatException, handled by the outer catch.
						if (replicationHash != null && replicationHash.size() > 0) {
							for (Enumeration e = replicationHash.keys(); e.hasMoreElements();) {
								String hostPort = (String) e.nextElement();
								if (hostPort == null || hostPort.length() == 0)
									continue;
								Hashtable replData1 = (Hashtable) replicationHash.get(hostPort);
								String stateHash1 = (String) replData1.get("state");
								String optimeDateHash1 = (String) replData1.get("optimeDate");

								if (stateHash1 != null && stateHash1.equalsIgnoreCase("1")) {
									primaryOptimeDate = Long.valueOf(optimeDateHash1);
								}
							}
						}
						// Optime difference of the secondary members (state 2), negative values count as 0
						if (replicationHash != null && replicationHash.size() > 0) {
							// For each state "2" member, diffTimeFormat(secondary, primary) gives
							// seconds when the secondary's optime is later, e.g. 1005000 against
							// 1000000 ms gives 5; an earlier optime gives a negative millisecond
							// value, which is clamped to 0. ddifTime is overwritten per member, so
							// the last secondary enumerated decides it.
							long secondaryOptime = 0;
							for (Enumeration e = replicationHash.keys(); e.hasMoreElements();) {
								String hostPort = (String) e.nextElement();
								if (hostPort == null || hostPort.length() == 0)
									continue;
								Hashtable replData1 = (Hashtable) replicationHash.get(hostPort);
								String stateHash = (String) replData1.get("state");
								String optimeDateHash = (String) replData1.get("optimeDate");

								if (stateHash != null && stateHash.equalsIgnoreCase("2")) {
									ddifTime = diffTimeFormat(Long.valueOf(optimeDateHash), primaryOptimeDate);
								}
								if (ddifTime < 0.0) {
									ddifTime = 0.0;
								}
							}
						}
						prevhash = (Hashtable) replicationHash.clone();

						// opcounters metrics measure derivation
						if (objLst != null && objLst.size() == 6) {
							// Both branches build eleven values: six counter measures, two -5
							// slots, then oplogTimeDiff, opLogSize and usedOplogSizeMB.
							measureList = new ArrayList();
							if (prevOperCouterList != null && prevOperCouterList.size() > 0) {
								// Counters are parsed from strings; text that does not parse
								// becomes -5, which getDiff then turns into a -5 measure.
								insertVal = getDoubleValue((String) objLst.get(0));
								queryVal = getDoubleValue((String) objLst.get(1));
								updateVal = getDoubleValue((String) objLst.get(2));
								deleteVal = getDoubleValue((String) objLst.get(3));
								getmoreVal = getDoubleValue((String) objLst.get(4));
								commandVal = getDoubleValue((String) objLst.get(5));
								prevInsertVal = getDoubleValue((String) prevOperCouterList.get(0));
								prevqueryVal = getDoubleValue((String) prevOperCouterList.get(1));
								prevUpdateVal = getDoubleValue((String) prevOperCouterList.get(2));
								prevDeleteVal = getDoubleValue((String) prevOperCouterList.get(3));
								prevGetmoreVal = getDoubleValue((String) prevOperCouterList.get(4));
								prevCommandVal = getDoubleValue((String) prevOperCouterList.get(5));

								// Example: insert count 1500 now and 1200 before with
								// timeSinceLastTest 60 gives (1500 - 1200) / 60 = 5.0; a counter
								// that went down gives -5.
								double measureNewVal1 = getDiff(insertVal, prevInsertVal);
								double measureNewVal2 = getDiff(queryVal, prevqueryVal);
								double measureNewVal3 = getDiff(updateVal, prevUpdateVal);
								double measureNewVal4 = getDiff(deleteVal, prevDeleteVal);
								double measureNewVal5 = getDiff(getmoreVal, prevGetmoreVal);
								double measureNewVal6 = getDiff(commandVal, prevCommandVal);
								double measureNewVal7 = -5.0;
								double measureNewVal8 = -5.0;

								System.out.println("opLogSize::" + opLogSize);
								System.out.println("usedSize::" + usedOplogSizeMB);
								System.out.println("timeDiffVal::" + oplogTimeDiff);
								System.out.println("readHeadTime::" + measureNewVal7);
								System.out.println("VALUE FROM LIST::" + listValues);

								measureList.add(new Double(measureNewVal1));
								measureList.add(new Double(measureNewVal2));
								measureList.add(new Double(measureNewVal3));
								measureList.add(new Double(measureNewVal4));
								measureList.add(new Double(measureNewVal5));
								measureList.add(new Double(measureNewVal6));
								measureList.add(new Double(measureNewVal7));
								measureList.add(new Double(measureNewVal8));
								measureList.add(new Double(oplogTimeDiff));
								measureList.add(new Double(opLogSize));
								measureList.add(new Double(usedOplogSizeMB));
								System.out.println("VALUE FROM measureList::" + measureList);
								System.out.println("MongoRepWorkldTest1 ReportingName:::" + reportingName
										+ "  measureList-----" + measureList);

								addNewMeasure(measureList);

							} else {
								// No earlier list yet, so every slot is -5 and the current list
								// becomes the baseline for the next call.
								measureList = new ArrayList();
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								measureList.add(new Double(-5));
								addNewMeasure(measureList);
							}

							// Stored only when the list had six elements, so a reading of another
							// size keeps the older baseline.
							prevOperCouterList = objLst;
						}

					}
				}
			} else {
				printOut(methodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");
			}

		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoRepWorkldTest Exception while computeMeasure. ", e);
		}
	}

	/**
	 * Returns the change from prevVal to currentVal, divided by timeSinceLastTest when that is
	 * positive, otherwise the raw change; -5 when either input or the result is negative. Example:
	 * 900 and 600 with timeSinceLastTest 100 give 3.0.
	 */
	public double getDiff(double currentVal, double prevVal) {
		double returnVal = -5.0;
		if (currentVal >= 0 && prevVal >= 0) {
			returnVal = currentVal - prevVal;
			if (timeSinceLastTest > 0) {
				returnVal = returnVal / (timeSinceLastTest);
			}

			if (returnVal < 0) {
				returnVal = -5.0;
			}
		}
		return returnVal;
	}

	/**
	 * This method to get Replication OplogData
	 * 
	 */

	private ArrayList getReplicationOplogData(DB dataBase) {
		// Reads oplog figures from the "local" database and returns [maxSize, size, span in
		// seconds between the first and last entries]. Any exception is printed and whatever was
		// added before it is returned, so the list may be empty or hold fewer than three values.
		ArrayList values = new ArrayList();
		try {
			String oplog = "";
			DB db = dataBase.getSisterDB("local");
			Set<String> colls = db.getCollectionNames();
			if (colls.contains("oplog.rs")) {
				oplog = "oplog.rs";
			} else if (colls.contains("oplog.$main")) {
				oplog = "oplog.$main";
			}
			DBCollection coll = db.getCollection(oplog);
			// Only the size and maxSize entries of the collection stats are used below, taken as
			// their toString text.
			Set dbObject = coll.getStats().entrySet();
			// Sorting on $natural ascending and descending with limit 1 fetches the oldest and
			// newest oplog entries; next() on an empty result throws, ending in the catch.
			DBCursor curFirst = coll.find().sort(new BasicDBObject("$natural", new Integer(1))).limit(1);
			DBCursor curLast = coll.find().sort(new BasicDBObject("$natural", new Integer(-1))).limit(1);
			BasicDBObject obj = (BasicDBObject) curFirst.next();
			BasicDBObject lobj = (BasicDBObject) curLast.next();
			Set firstlogEntry = obj.entrySet();
			Set<Map.Entry> logEntry = (Set) lobj.entrySet();

			String oplogSize = "";
			String opLogMaxSize = "";
			String firstOplogVal = "";
			String lastOplogVal = "";

			for (Iterator<Map.Entry> iterator = dbObject.iterator(); iterator.hasNext();) {
				Map.Entry entry = iterator.next();
				String key = (String) entry.getKey();
				Object obj1 = entry.getValue();
				String value = obj1.toString();
				if (key == null)
					continue;
				if (key.equalsIgnoreCase("size")) {
					oplogSize = value.toString();
				}
				if (key.equalsIgnoreCase("maxSize")) {
					opLogMaxSize = value.toString();
				}
			}

			// For the last and first TS
			for (Iterator<Map.Entry> iterator2 = firstlogEntry.iterator(); iterator2.hasNext();) {
				Map.Entry entry = iterator2.next();
				String key = (String) entry.getKey();
				Object obj1 = entry.getValue();
				String value = obj1.toString();
				if (key == null)
					continue;
				if (key.equalsIgnoreCase("ts")) {
					firstOplogVal = value.toString();
				}
			}

			for (Iterator<Map.Entry> iterator3 = logEntry.iterator(); iterator3.hasNext();) {
				Map.Entry entry = iterator3.next();
				String key = (String) entry.getKey();
				Object obj1 = entry.getValue();
				String value = obj1.toString();
				if (key == null)
					continue;
				if (key.equalsIgnoreCase("ts")) {
					lastOplogVal = value.toString();
				}
			}

			// The first 8 and last 6 characters of each ts text are dropped and the rest must
			// match sdf's pattern; a ts text under 14 characters makes substring throw.
			String output = firstOplogVal.substring(8, firstOplogVal.length() - 6);
			String output1 = lastOplogVal.substring(8, lastOplogVal.length() - 6);

			double opLogTimeDiffTemp = 0.0d;
			// Arguments are passed as (last, first), so a newer last entry gives a positive span
			// in seconds.
			opLogTimeDiffTemp = diffTimeFtNew(output1, output);
			// new Double throws on the empty string left when a stats key was absent, which skips
			// the remaining adds.
			values.add(new Double(opLogMaxSize));
			values.add(new Double(oplogSize));
			values.add(new Double(opLogTimeDiffTemp));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return values;
	}// end replicatio OplogData

	/**
	 * Parses both strings with sdf and returns firstDate minus lastDate, in seconds when positive
	 * (10:05:00 minus 10:00:00 gives 300.0), otherwise as the raw millisecond difference. A parse
	 * failure is swallowed and returns 0, and each parse overwrites field d.
	 */
	public double diffTimeFtNew(String firstDate, String lastDate) {
		double diff = 0.0d;
		try {
			double timeA = -5;
			double timeB = -5;
			d = sdf.parse(firstDate);
			timeA = d.getTime();
			d = sdf.parse(lastDate);
			timeB = d.getTime();
			if (timeA >= 0 && timeB >= 0) {
				diff = (timeA - timeB);
				if (diff > 0) {
					diff = diff / 1000d;
				}
			}
		} catch (Exception e) {
		}
		return diff;
	}

	/**
	 * Returns -5.0, after logging the exception, for text that does not parse, including null.
	 */
	private double getDoubleValue(String value) {
		String methodName = methodNameTemplate("getDoubleValue");
		double dblValue = -5.0;
		try {
			dblValue = Double.parseDouble(value);
		} catch (Exception e) {
			printOutStackTrace(methodName + " MongoRepWorkldTest Exception while get double value. ", e);
		}
		return dblValue;
	}// end of getDoubleValue

	/**
	 * Millisecond difference firstDate - lastDate, cut to whole seconds by long division only when
	 * positive (2500 gives 2); a negative difference stays in milliseconds and a negative input
	 * gives 0.
	 */
	public long diffTimeFormat(long firstDate, long lastDate) {
		long diff = 0L;
		try {
			if (firstDate >= 0 && lastDate >= 0) {
				diff = (firstDate - lastDate);
				if (diff > 0L) {
					diff = diff / 1000L;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return diff;
	}

	/**
	 * Builds one member's table in two passes over its entries: the first finds the name, the
	 * second copies selected fields. With no name the member is still stored, as an empty table
	 * under "replSetName/".
	 */
	private void parseReplicationInfo(Object replInfo, String replSetName) {
		JSONObject mRsReplSetList = (JSONObject) replInfo;
		Iterator decodingReplInfoEntry = mRsReplSetList.entrySet().iterator();
		String name = "";
		while (decodingReplInfoEntry.hasNext()) {
			Map.Entry entry = (Map.Entry) decodingReplInfoEntry.next();
			String key = (String) entry.getKey();
			Object obj = entry.getValue();
			String value = obj.toString();
			if (key == null)
				continue;

			if (key.equalsIgnoreCase("name")) {
				name = value;
			}

		}
		Hashtable replInfoHash = new Hashtable();
		String hostPort = targetHost + ":" + portNo;
		if (name != null && name.length() > 0) {
			if (mRsReplSetList != null && mRsReplSetList.size() > 0) {
				// Each date object present is stored as its $date value turned to a string; a
				// $date that is not a Long throws ClassCastException, which reaches the catch in
				// debugComputeMeasures.
				JSONObject nObject = (JSONObject) mRsReplSetList.get("lastHeartbeat");
				if (nObject != null && nObject.size() > 0) {
					long lastheartbeat = (Long) nObject.get("$date");
					replInfoHash.put("lastHeartbeat", String.valueOf(lastheartbeat));
				}
				JSONObject nhObject = (JSONObject) mRsReplSetList.get("lastHeartbeatRecv");
				if (nhObject != null && nhObject.size() > 0) {
					long lastheartbeatrecv = (Long) nhObject.get("$date");
					replInfoHash.put("lastHeartbeatRecv", String.valueOf(lastheartbeatrecv));
				}
				JSONObject eObject = (JSONObject) mRsReplSetList.get("electionDate");
				if (eObject != null && eObject.size() > 0) {
					long electionDate = (Long) eObject.get("$date");
					replInfoHash.put("electionDate", String.valueOf(electionDate));
				}
				JSONObject oObject = (JSONObject) mRsReplSetList.get("optimeDate");
				if (oObject != null && oObject.size() > 0) {
					long optimeDate = (Long) oObject.get("$date");
					replInfoHash.put("optimeDate", String.valueOf(optimeDate));
				}
			}

			Iterator replSetListEntry = mRsReplSetList.entrySet().iterator();

			ArrayList listTemp = new ArrayList();
			while (replSetListEntry.hasNext()) {
				Map.Entry entry = (Map.Entry) replSetListEntry.next();
				String key = (String) entry.getKey();
				Object obj = entry.getValue();
				String value = obj.toString();
				if (key == null)
					continue;

				// These fields are stored as their toString text, so a numeric state reads as e.g.
				// "1", the form the optime passes compare against.
				if (key.equalsIgnoreCase("_id") || key.equalsIgnoreCase("health") || key.equalsIgnoreCase("state")
						|| key.equalsIgnoreCase("stateStr") || key.equalsIgnoreCase("uptime")) {
					replInfoHash.put(key, value);
				}
			}
		}
		// Replaces any earlier entry for the same set and member name.
		replicationHash.put(replSetName + "/" + name, replInfoHash);
	}
}
