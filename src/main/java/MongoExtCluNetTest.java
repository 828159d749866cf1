/*
 * Measures network reachability of MongoDB cluster nodes and adds one Summary row.
 * debugComputeMeasures builds a list of "host:port" entries. With a single configured address, it
 * expands that address through getClusterStatus into the addresses held in its rsSetNodesHash.
 * With several addresses, it uses them as given. Each node is then probed: a session open and
 * close checks the client, and getConnectivity times a collection listing, a ping and a document
 * count. Error text passes through the shared mongoNetDDArr into ddHash, keyed by node, which
 * MongoExtCluNetTest_DD reads and freeTest clears.
 */
import com.eg.EgInstallInfo;
import com.mongodb.client.ClientSession;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.MongoIterable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.bson.Document;

public class MongoExtCluNetTest extends MongoExtCluBase
{
	public ArrayList mongoNetDDList = new ArrayList();
	/**
	 * Maps a failing node's "host:port" to a list of stack-trace strings. It is filled in
	 * debugComputeMeasures, read by MongoExtCluNetTest_DD.Availability_dd and replaced by an empty
	 * table in freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Gathers stack traces from getConnectivity for the node being probed. debugComputeMeasures
	 * moves a non-empty list into ddHash and starts a new one when that node is not at 100.
	 */
	ArrayList mongoNetDDArr = new ArrayList();

	public static void main(String[] args)
	{
		MongoExtCluNetTest obj = new MongoExtCluNetTest(args);
		Hashtable metricHash=new Hashtable();
		// Passes debug as true, so this run only prints its rows and adds no measures.
		obj.debugComputeMeasures(metricHash,true);
	}

	public MongoExtCluNetTest(String[] args)
	{
		super(args);
		this.setMeasureCount(measureCount);
	}

	public void computeMeasures(Hashtable metricHash)
	{
		// The normal entry point runs the same logic with debug off, so rows are recorded.
		debugComputeMeasures(metricHash,false);
	}

	/**
	 * Builds tmpList, probes each entry in order and ends with the Summary row. When arrCluNodeIPs
	 * is null or empty, tmpList stays empty and only the summary is produced, with availability 0
	 * and response time -5.0.
	 */
	public void debugComputeMeasures(Hashtable metricHash,boolean debug)
	{
		String strCN = this.methodNameTemplate("computeMeasures");
		MongoClient mongoClient = null;
		// These default to the configured target and are replaced below only if the single listed
		// node accepts a connection.
		String tmpTargetHost = targetHost;
		String tmpportNo = portNo;
		Hashtable rsSetNodesHash = new Hashtable();
		Hashtable metricsHash = new Hashtable();
		Hashtable replStatusHash = new Hashtable();
		ArrayList tmpList = new ArrayList();

		if (arrCluNodeIPs != null && arrCluNodeIPs.size() == 1)
		{
			// This loop runs at most once, since the branch needs exactly one entry. An entry with
			// no colon after its first character is skipped.
			for (int n = 0; arrCluNodeIPs != null && n < arrCluNodeIPs.size(); n++)
			{
				String nodeIP = (String) arrCluNodeIPs.get(n);
				String tmpHost = null;
				String tmpPortNo = null;
				int port = -1;

				if (nodeIP.indexOf(":") > 0)
				{
					tmpHost = nodeIP.substring(0, nodeIP.indexOf(":"));
					tmpPortNo = nodeIP.substring(nodeIP.indexOf(":") + 1);
					port = Integer.parseInt(tmpPortNo);

					try {
						MongoClient nosql_client = null;
						String connectionURL = genURIString(dbName, tmpHost, tmpPortNo);
						// The connection only proves the node answers. It is closed at once, and
						// the host and port are kept for getClusterStatus.
						nosql_client = getDBClient(tmpHost + ":" + tmpPortNo, connectionURL);

						if (nosql_client == null) {
							printOut("connection null for host:" + tmpHost + ":" + tmpPortNo);
							continue;
						} else {
							try {
								nosql_client.close();
								nosql_client = null;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							tmpTargetHost = tmpHost;
							tmpportNo = tmpPortNo;
							break;
						}
					}
					catch(Exception e)
					{
						printOutStackTrace(strCN + " MongoExtCluBase Exception while getting cluster available for targetHost : " + targetHost, e);
						continue;
					}
				}
			}

			try {
				// On failure, metricsHash stays the empty table created above, so no nodes are
				// collected and tmpList stays empty. A non-numeric tmpportNo throws here and is
				// handled the same way.
				metricsHash = getClusterStatus(dbName, tmpTargetHost, tmpportNo, tmpTargetHost, Integer.parseInt(tmpportNo), externalUser, externalPWD);
			} catch (Exception ex) {
				printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting server available for targetHost :" + tmpTargetHost + " Exception is :", ex);
			}

			printOut(strCN + "After call getClusterStatus() method ::: rsSetNodesHash.size : " + rsSetNodesHash.size() + " rsSetNodesHash : " + rsSetNodesHash);

			try {

				Set rsSetNodesSet = null;

				if (metricsHash != null && metricsHash.containsKey("rsSetNodesHash")) {

					printOut(strCN + " rsSetNodesHash(After call getClusterStatus()) : " + rsSetNodesHash);

					rsSetNodesSet = null;

					// Expected shape is a table of tables: each outer key maps to a table whose
					// values are "host:port" strings. Each such value goes into tmpList whether or
					// not that node is healthy.
					Hashtable rsSetNodesHashT = (Hashtable) metricsHash.get("rsSetNodesHash");

					if (!rsSetNodesHashT.isEmpty()) {

						rsSetNodesSet = rsSetNodesHashT.keySet();

						//Iterate over the Cluster nodes
						Iterator rSetIt = rsSetNodesSet.iterator();

						String rmIP = "";
						String rmHost = "";
						String rmPort = "";

						Hashtable setQualifierHash = new Hashtable();
						Hashtable portHash = new Hashtable();

						String setQualifierNames = "";
						Set setQualifiereSet = null;
						String setQualifier = null;

						String cluNodeIP = "";

						while (rSetIt.hasNext()) {
							rmIP = (String) rSetIt.next();

							setQualifierHash = (Hashtable) rsSetNodesHashT.get(rmIP);
							portHash = new Hashtable();

							setQualifierNames = "";

							setQualifiereSet = setQualifierHash.keySet();

							Iterator setQIter = setQualifiereSet.iterator();

							while (setQIter.hasNext()) {

								setQualifier = (String) setQIter.next();

								cluNodeIP = (String) setQualifierHash.get(setQualifier);

								// A value without a colon throws at the index below. The outer
								// catch then ends the collection, keeping the entries added so
								// far.
								rmHost = cluNodeIP.split(":")[0];

								rmPort = cluNodeIP.split(":")[1];

								//Add Host/Port to the master list even bad nodes/hosts
								tmpList.add(rmHost + ":" + rmPort);


							}
						}
					}
				}
			} catch (Exception ex) {
				printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting server connectivity. ", ex);
			}
		}
		else if(arrCluNodeIPs != null && arrCluNodeIPs.size()>1 ) {
			// With several configured addresses, the list is used directly and no cluster
			// discovery runs.
			tmpList = arrCluNodeIPs;
		}
		double totalOverAllResponseTime = 0;
		int cnt_for_avg = 0;
		boolean oneAvailable = false;
		try {

			ArrayList alConvity = null;

			for (int i = 0; i < tmpList.size(); i++) {

				String nodeDes = (String) tmpList.get(i);

				String[] nodeParts = nodeDes.split(":");
				String nodeIP = nodeParts[0];
				// An entry without a port falls back to the configured portNo; for example, "db1"
				// is probed as host db1 on portNo.
				String nodePort = nodeParts.length > 1 ? nodeParts[1] : portNo;

				ArrayList nosqlClientError = new ArrayList();
				try{

					String connectionURL = genURIString(dbName, nodeIP, nodePort);

					// Opening and closing a session is the client check. A null client or any
					// failure lands in the catch, whose stack trace in nosqlClientError makes the
					// code skip getConnectivity for this node.
					mongoClient = getDBClientNew(nodeIP + ":" + nodePort, connectionURL);
					ClientSession session=mongoClient.startSession();
					session.close();
				}
				catch(Exception e)
				{
					if(mongoClient!=null)
					{
						mongoClient.close();
						mongoClient=null;
					}
					
							
					String error=EgInstallInfo.getStackTraceAsString(e).toString();
					nosqlClientError = new ArrayList();
					nosqlClientError.add(error);
					printOutStackTrace(strCN+" MongoExtCluNetTest Exception while create MongoDB Client for nodeIP :"+nodeIP,e);
					printOut(strCN+" MongoExtCluNetTest Exception while create MongoDB Client for nodeIP :"+nodeIP+",Exception:"+e);
				}
				try {

					alConvity = null;
			
					// A client error yields a six-value row with 0 first and -5.0 in the other
					// five, the same layout getConnectivity returns.
					if (nosqlClientError==null || nosqlClientError.size() == 0){
						alConvity = getConnectivity(mongoClient, dbName);
					}
					else if(nosqlClientError!=null && nosqlClientError.size()>0)
					{
						alConvity=new ArrayList();
						alConvity.add(new Double(0));
						alConvity.add(new Double(-5.0));
						alConvity.add(new Double(-5.0));
						alConvity.add(new Double(-5.0));
						alConvity.add(new Double(-5.0));
						alConvity.add(new Double(-5.0));
					}
				
					// getConnectivity also closes the client it receives. This close covers the
					// error path and clears the reference before the next node.
					if(mongoClient!=null)
					{
						mongoClient.close();
						mongoClient=null;
					}
					// An empty row, returned when getConnectivity fails before building it, is not
					// counted. Otherwise the node counts toward the average even when its time is
					// negative. For example, times 0.2 and 0.4 plus one failed -5.0 give a total
					// of 0.6 over 3 nodes, an average of 0.2.
					if (alConvity != null && alConvity.size() > 0) {
						double convity = ((Double) alConvity.get(0)).doubleValue();
						double responseTime = ((Double) alConvity.get(1)).doubleValue();
						cnt_for_avg++;
						if(responseTime>=0)
						{
							totalOverAllResponseTime += responseTime;
						}
						// A node at 100 marks overall availability and gets no ddHash entry.
						// Otherwise the client error takes precedence over errors gathered by
						// getConnectivity.
						if (convity == 100) {
							oneAvailable = true;
						} else if (nosqlClientError != null && nosqlClientError.size() > 0) {
							ddHash.put(nodeIP + ":" + nodePort, nosqlClientError);
							nosqlClientError = new ArrayList();
						}
						else if(mongoNetDDArr!=null && mongoNetDDArr.size()>0)
						{
							// The gathered list is handed over whole and the field gets a fresh
							// list, so the next node starts without this node's errors.
							ArrayList mongoNetArr=mongoNetDDArr;
							ddHash.put(nodeIP + ":" + nodePort, mongoNetArr);
							mongoNetDDArr=new ArrayList();
						}
					}
					printOut(strCN + "DESCRIPTOR : " + nodeIP + ":" + nodePort + " , srvConvityArr :: " + alConvity);
					// Each node's row is recorded under its "host:port" descriptor, but only
					// outside debug mode.
					if (debug == false)
						this.addNewMeasure(nodeIP + ":" + nodePort, alConvity);
				} catch (Exception e) {
					printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting server connectivity for nodeIP :" + nodeIP +" Exception is :", e);
					printOut(strCN + "MongoExtCluNetTest Exception while getting server connectivity for nodeIP :" + nodeIP +" Exception is :"+e);
				}
			}
			printOut(strCN + "DD List :: " + ddHash);
			double availflag = 0;
			// Availability is 100 when any one node reached 100, otherwise 0.
			if (oneAvailable) {
				availflag = 100.0;
			}
			// A zero total, as when no node produced a non-negative time, skips the division and
			// is reported below as -5.0.
			if(cnt_for_avg>0 && totalOverAllResponseTime>0)
			{
				totalOverAllResponseTime=totalOverAllResponseTime/cnt_for_avg;
			}
			ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(availflag));
			if(totalOverAllResponseTime>0)
			{
				summaryList.add(new Double(round(totalOverAllResponseTime, 3)));
			}
			else
			{
				summaryList.add(new Double(-5.0));
			}
			// The summary keeps the six-value layout, with the last four fixed at -5.0.
			summaryList.add(new Double(-5.0));
			summaryList.add(new Double(-5.0));
			summaryList.add(new Double(-5.0));
			summaryList.add(new Double(-5.0));
			if (debug == false)
				this.addNewMeasure("Summary", summaryList);
			printOut(strCN + "DESCRIPTOR : Summary , Measure List :: " + summaryList);
		} catch (Exception e) {
			printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting server connectivity. ", e);
			printOut(strCN + " MongoExtCluNetTest Exception while getting server connectivity. Exception is :"+e);
		}

		return;
	}

	/**
	 * Returns six values: connectivity (100 or 0), seconds from start to the end of the collection
	 * phase, the collection value (100, or 0 on failure), collection seconds, document count and a
	 * trailing -5.0. Entries never set stay -5.0. Errors are appended to mongoNetDDArr. The given
	 * client is closed in finally, so the caller cannot reuse it. If an exception escapes before
	 * the row is built, the list comes back empty.
	 */
	private ArrayList getConnectivity(MongoClient mongoClient, String dbName) {
		String strCN = this.methodNameTemplate("getConnectivity");

		double mongoNetConvity = 0;

		double mongoNetRespTime = -5.0;

		double mongoCollExp = -5.0;
		double mongoCollRespTime = -5.0;
		double mongoCollDataCount = -5.0;
		double mongoCollSpare = -5.0;

		ArrayList retMeasureList = new ArrayList();

		MongoDatabase mongoDB = null;
		MongoCollection collection = null;

		try {
			long lStart = System.currentTimeMillis();

			MongoIterable<String> collectionNames=null;
			String colName="";
			mongoDB = mongoClient.getDatabase(dbName);
			try
			{
				// Connectivity becomes 100 once listing finishes without throwing, even with no
				// collections. The ping loop only selects colName: it stops at the first
				// collection whose ping reply is non-empty, or else leaves the last name tried.
				collectionNames=mongoDB.listCollectionNames();
				if(collectionNames!=null)
				{
					for (Iterator iter = collectionNames.iterator(); iter.hasNext();) 
					{
						colName=(String) iter.next();
						Document pingDocument=mongoDB.runCommand(new Document("ping", colName));
						if (!pingDocument.isEmpty())
						{
							mongoNetConvity=100;
							break;
						}
					}
					mongoNetConvity=100;
				}
				else
				{
					mongoNetConvity=100;
				}
			}
			catch(Exception e)
			{
				// Any listing or ping failure drops connectivity to 0 and keeps the stack trace
				// for ddHash.
				mongoNetConvity=0;
				mongoNetRespTime = -5.0;						
				String error=EgInstallInfo.getStackTraceAsString(e).toString();
				mongoNetDDArr.add(error);
				printOutStackTrace(strCN+" MongoExtCluNetTest Exception occured in getConnectivity()", e);
				if(mongoDB!=null) 
				{
					mongoDB=null;
				}
				
				
			}
			try
			{
				long tempEnd = System.currentTimeMillis();
				if (mongoNetConvity == 100)
				{
					// This interim time is in seconds; for example, 250 ms elapsed gives 0.25. It
					// is overwritten at the end once the collection phase is included.
					mongoNetRespTime = (tempEnd - lStart) / 1000.0; 
					mongoNetConvity = 100;
				}
				else
				{
					mongoNetConvity = 0;
				}
				long lStartMongoColl = System.currentTimeMillis();
				// The collection phase runs only for a reachable node with a non-empty name other
				// than "none", compared without case.
				if(mongoNetConvity==100 && colName!=null && colName.length()>0 && ! colName.equalsIgnoreCase("none"))
				{
	
					collection = (MongoCollection) mongoDB.getCollection(colName);
					collection.find();
					
				
					try
					{
						if (collection != null)
						{
							mongoCollExp = 100.0;
							mongoCollSpare=0;
	
							// The document count falls inside the timed span, so it adds to both
							// the collection time and the final network time.
							mongoCollDataCount=collection.countDocuments();
			
							long tempEndCollInfo = System.currentTimeMillis();
							if (mongoCollExp == 100.0)
							{
								mongoCollRespTime = (tempEndCollInfo - lStartMongoColl) / 1000.0;
							}
							
						}
						
					}
					catch (Exception e)
					{
						mongoCollExp = 0;
						printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting mongoColl for targetHost :"+targetHost, e);
					}
				}
					
	        }
			catch (Exception e)
			{
	           String errorStr=EgInstallInfo.getStackTraceAsString(e).toString();
	           mongoNetDDArr.add(errorStr);
	           // Errors in this phase outside the inner catch are kept for ddHash and written to
	           // the error log as INFO.
	           logToErrorFile("INFO :",entity,"Exception occured in  targetHost " + targetHost +" Error::"+errorStr+" reportingName :" + reportingName);
			}
				
			
		 	// The final network time spans the whole method up to this point, so it includes the
		 	// collection phase.
		 	if (mongoNetConvity == 100)
		 	{
				mongoNetRespTime = (System.currentTimeMillis() - lStart) / 1000.0;
			}
	
		 	retMeasureList.add((new Double(mongoNetConvity)));
		 	retMeasureList.add((new Double(mongoNetRespTime)));
		 	retMeasureList.add((new Double(mongoCollExp)));
		 	retMeasureList.add((new Double(mongoCollRespTime)));
		 	retMeasureList.add((new Double(mongoCollDataCount)));
		 	retMeasureList.add((new Double(-5.0)));
	
		} 
		catch (Exception e)
		{	
			printOutStackTrace(strCN + " MongoExtCluNetTest Exception while getting server connectivity", e);
		} finally {
	
			if (mongoClient != null) {
				mongoClient.close();
				mongoClient = null;
			}
			mongoDB = null;
		}
	
		return retMeasureList;
	}


	@Override
	public void freeTest() {
	
		// Gives ddHash a new empty table, so error details from one run do not carry into the
		// next.
		this.ddHash = new Hashtable();
	}

}
