/*
 * Polls a replica set's member status and turns it into per-member and summary measures. Each poll
 * picks the first configured node that yields a client and runs replSetGetStatus on it.
 * parseReplicationInfo then flattens each member document into replicationHash, keyed by member
 * name. debugComputeMeasures compares each member with prevhash, the copy kept from the previous
 * poll, to flag state changes; it writes a drill-down line into ddHash when a member becomes
 * primary and totals state and health counts into a Summary row. Configured nodes absent from the
 * status get a fixed unavailable row from getUnavailMeasList.
 */
import com.eg.EgCrypt;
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

public class MongoExtCluNdStTest extends MongoExtCluBase {

	/**
	 * Member name -> Hashtable of that member's fields, filled by parseReplicationInfo; it is
	 * cleared at the start of each poll, so only members from the current poll are in it.
	 */
	private Hashtable replicationHash = new Hashtable();	
	/**
	 * Copy of replicationHash taken at the end of the last poll that got that far; it stays empty
	 * until then, which sends every member into the first-poll branch.
	 */
	private Hashtable prevhash = new Hashtable();
	/**
	 * Member name -> one-line drill-down list, written when a member turns primary;
	 * Is_primary_switched_dd reads it by descriptor. Entries are cleared at the start of each poll.
	 */
	public  Hashtable ddHash = new Hashtable();

	/**
	 * Pattern for status date strings once 'T' is turned into a space and everything from the
	 * first '.' is cut off.
	 */
	private static String myDatePattern1 = "yy-MM-dd HH:mm:ss";
    private final SimpleDateFormat mySDF1 = new SimpleDateFormat(myDatePattern1);
	
	public static void main(String[] args)
	{
		// In a stand-alone run the value after -password is decrypted in place, and anything from
		// the marker "~EG~" on is dropped, before the arguments reach the constructor.
		for (int i=0;i<args.length;i++)
		{
			if (args[i].equalsIgnoreCase("-password") )
			{
				String passwd = EgCrypt.decrypt(args[i+1]);
				if( passwd.indexOf("~EG~") != -1 ) {
					passwd = passwd.substring(0, passwd.indexOf("~EG~"));
				}
				args[i+1] = passwd;
				break;
			}
		}
		
		MongoExtCluNdStTest thisObj = new MongoExtCluNdStTest(args);
		String mname = thisObj.methodNameTemplate("main");
		try { 
			// Two polls run in debug mode. The first fills prevhash, so only the second reaches
			// the comparison branch that counts members and builds the Summary row. Debug mode
			// prints rows without calling addNewMeasure.
			thisObj.debugComputeMeasures(new Hashtable(), true);
			thisObj.debugComputeMeasures(new Hashtable(), true); 
		} catch(Exception exc) {
			thisObj.printOutStackTrace(mname + " Ocurred Error while parsing metrics in debugComputeMeasures() ", exc);
		}		
	}
	
	public MongoExtCluNdStTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);		
	}
	
	@Override
	public void computeMeasures(Hashtable moreCommandLineParams) {
		 // Scheduled entry; debugMode false sends every built row to addNewMeasure.
		 debugComputeMeasures(moreCommandLineParams, false);
	}
		
	/**
	 * Any exception not handled per node, such as a non-numeric port or an unparseable status
	 * date, ends the poll at the outer catch, and prevhash is then left as it was.
	 */
	public void debugComputeMeasures(Hashtable moreCommandLineParams, boolean debugMode) {	
		
		String mname	= "[debugComputeMeasures] :";
		// Fallback target used when no configured node yields a client.
		String tempHost	= this.targetHost;
		String tempPort	= this.portNo;	
		
		try
		{
			for( int iii=0 ; arrCluNodeIPs != null && iii<arrCluNodeIPs.size() ; iii++ ) {
				
				String sTargetHostPort = (String) arrCluNodeIPs.get(iii);				
				
				// Entries without a colon, or with the colon first, are skipped.
				if( sTargetHostPort.indexOf(":") > 0 ) {
					String nodeHost = sTargetHostPort.substring(0, sTargetHostPort.indexOf(":"));
					String nodePort = sTargetHostPort.substring(sTargetHostPort.indexOf(":")+1);
					// Only checks the port. A NumberFormatException here is outside the per-node
					// try, so it aborts the whole poll.
					Integer.parseInt(nodePort);
					
					try {
						String uri				= genURIString(dbName, nodeHost, nodePort);
						MongoClient con		= getDBClient(nodeHost + ":" + nodePort, uri);
						
						if(con!= null) {							
							try	{								
								// The probe client is closed at once; the status query below opens
								// a fresh client on the chosen host and port.
								con.close();
							}
							catch(Exception e) {
								e.printStackTrace();
							} 
							
							//use the first reachable node for the status query
							tempHost	= nodeHost;
							tempPort	= nodePort;
							break;
						}else {
							printOut("connection null for host:"+nodeHost+":"+nodePort);
						}						
					}
					catch(Exception exc) {
						printOutStackTrace(mname + " MongoExtCluBase Exception while getting cluster available for targetHost : " + this.targetHost, exc);
					}
				}
			}
			
			String uri			= genURIString(dbName, tempHost, tempPort);
			MongoClient con	= getDBClient(tempHost+":"+tempPort, uri);
		
			JSONObject jsonObj = executeDBCommand(con, dbName, "replSetGetStatus");
			
			if(con!=null) {
				try {
					con.close();
				}
				catch(Exception ed) {	
					ed.printStackTrace();
				}			
			}		
		
			// Cleared only after the query, so a failed or empty status leaves replicationHash
			// empty. prevhash is then overwritten with that empty copy, and the next poll behaves
			// like a first poll.
			replicationHash.clear();
			ddHash.clear();
			Date date	= null;
			long dateL	= 0;
			if(jsonObj != null && jsonObj.size()> 0) {
				String replicaSetName = "";
				JSONObject dateObj = (JSONObject) jsonObj.get("date");	
				
				if(dateObj != null && dateObj.size() > 0) {
					
					// $date may arrive as a Long, a digits-only string or a date string, and dateL
					// is filled from whichever form is present.
					if((dateObj.get("$date")!=null) && (dateObj.get("$date") instanceof Long)) {
						dateL = ((Long)(dateObj.get("$date"))).longValue();
						
					}else if((dateObj.get("$date")!=null) && (dateObj.get("$date") instanceof String) && !(((String)dateObj.get("$date")).matches("\\d+"))) {
						String sDate = (String)dateObj.get("$date");
						if (sDate.indexOf("T") > 0) {
							sDate = sDate.replace("T", " ");
						}
						if (sDate.indexOf(".") > 0) {
							sDate = sDate.substring(0,sDate.indexOf("."));
						}
	
						// A string that does not fit the pattern throws ParseException here.
						// Unlike in parseReplicationInfo, it is not caught locally and ends the
						// poll.
						date = mySDF1.parse(sDate);		
						
						dateL = (date != null)? date.getTime() : 0;
						
					}else if((dateObj.get("$date")!=null) && (dateObj.get("$date") instanceof String) && ((String)dateObj.get("$date")).matches("\\d+")) {
						dateL = Long.valueOf((String)dateObj.get("$date")).longValue();						
					}					
				}
						
				replicaSetName = (String) jsonObj.get("set");	
				JSONArray members = (JSONArray) jsonObj.get("members");
			
				if(members != null && members.size() > 0) {
					for(int i =0; i < members.size();i++) {
						parseReplicationInfo(members.get(i), replicaSetName);					
					}
				}
			}
					
			if( replicationHash != null && replicationHash.size() > 0 ) {				
				// -5 marks a value left unset in every row built below.
				double missing = -5;				
				double createdON = 0;
				double lastUpdated = 0;				
				String primaryNode = "";
				String oplogFirst = "";
				String oplogLast = "";
				
				// These counters grow only for members also present in the previous poll, so on a
				// first poll memberCount stays 0 and no Summary row is reported.
				double primary = 0;
				double secondary = 0;
				double startup = 0;
				double startup2 = 0;
				double arbiter = 0;
				double down = 0;
				double rollback = 0;
				double unknown = 0;
				double recovering = 0;
				double unhealthy = 0;
				double notHealthy = 0;
				double healthy = 0;
				double memberCount = 0;
				double availableMembers = 0;
				double unavailableMembers = 0;
					
				Enumeration keys = replicationHash.keys();				
				while(keys.hasMoreElements())	{
					String descriptor = (String) keys.nextElement();		
					
					if( descriptor == null || descriptor.length() == 0 ) {
						continue;
					}
					if(descriptor.indexOf("/")>0) {
						descriptor.substring(0,descriptor.indexOf("/"));
					}
					String descr = descriptor;
					Hashtable memberInfo = (Hashtable) replicationHash.get(descriptor);
					String health = (String) memberInfo.get("health");
					String state = (String) memberInfo.get("state");
					String uptime = (String) memberInfo.get("uptime");
					String optimeDate = (String)memberInfo.get("optimeDate");
		
					double primaryF = missing;
					double primaryTemp = missing;

					// Absent health or state becomes "-5" so the Double conversions below succeed;
					// a state of -5 is counted as down.
					if( health == null || health.length()==0) {
						health = "-5";
					}
	
					if( state == null || state.length()==0 ) {
						state = "-5";
					}
					// The primary flag compares the state as text, so only the exact string "1"
					// sets it.
					if(state.equalsIgnoreCase("1")) {				
						primaryF=1;
					} else {
						primaryF=0;
					}

					ArrayList measureList = new ArrayList();

					if( prevhash != null && prevhash.size()>0 ) {	
						Hashtable prevNodeInfo = (Hashtable) prevhash.get(descriptor);
				
						if(prevNodeInfo == null || prevNodeInfo.size() == 0 ) {
							//node not seen in the previous poll: nothing to compare with yet
							continue;
						}
						
						double stateFlag = 0;
						String stateInfo = (String) prevNodeInfo.get("state");
						// A missing previous state also counts as a change.
						if( stateInfo!=null && stateInfo.equalsIgnoreCase(state) ) {
							stateFlag = 0;
						} else {	//State Changed
							stateFlag = 1;	
							if(state!=null && state.equalsIgnoreCase("1") ) {
								String electionDate = (String) memberInfo.get("electionDate");
								electionDate = dateFormat(electionDate);								 
								
								// primaryNode holds only a state-1 member met earlier in this same
								// enumeration, so it is empty when this member is the first
								// primary reached.
								String dd = primaryNode + fieldSep +
											descriptor +  fieldSep +
											electionDate;
											
								ArrayList al = new ArrayList();
								al.add(dd);
								
								ddHash.put(descriptor, al);
							}
						}
						
						if(state!=null && state.equalsIgnoreCase("1")) {
							primaryNode = descriptor;
						}
					
						double primary_a = 0;
										
						if( state.equalsIgnoreCase("1") ) {
							primary_a = 1;
						} else {
							primary_a = 0;
						}					
						
						// availableMembers counts only primaries and unavailableMembers every
						// other member; states 1, 2, 2 give 1 and 2.
						if( primary_a == 1 ) {
							availableMembers++;
						} else {
							unavailableMembers++;
						}
						// Members are bucketed by numeric state code. 4, 8 and the -5 placeholder
						// all count as down, 10 counts as unhealthy, and any other code lands in
						// no bucket.
						double memberAsFloat = Double.parseDouble(state);
						
						if( memberAsFloat == 1 ) {
							primary++;
						} else if( memberAsFloat == 2 ) {
							secondary++;
						} else if( memberAsFloat == 0 ) {
							startup++;
						} else if( memberAsFloat == 5 ) {
							startup2++;
						} else if( memberAsFloat == 7 ) {
							arbiter++;
						} else if( memberAsFloat == 8 || memberAsFloat == 4 || memberAsFloat==-5 ) {
							down++;
						} else if( memberAsFloat == 9 ) {
							rollback++;
						} else if( memberAsFloat == 6 ) {
							unknown++;
						} else if( memberAsFloat == 3 ) {
							recovering++;
						} else if( memberAsFloat == 10 ) {
							unhealthy++;
						}						
						
						// A health other than 0 or 1, including -5, counts as neither healthy nor
						// notHealthy.
						double healthAsFloat = Double.parseDouble(health);
						
						if( healthAsFloat == 0 ) {
							notHealthy++;
						} else if(healthAsFloat == 1) {
							healthy++;
						}							
	
						memberCount++;								
							
						// Row layout: primary flag, health, state, five unset values, the
						// state-change flag, the primary flag again, then unset values. The ninth
						// position holds the state-change flag here and the DD flag in the Summary
						// row.
						measureList.add(new Double(primaryF));		
						measureList.add(new Double(health));
						measureList.add(new Double(state));

						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						//New Measures added to identify the changedNodes
						measureList.add(new Double(stateFlag));	//0=NoChange, 1=StateChanged
						measureList.add(new Double(primaryF));	//Primary

						//Not used measures
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));

						printOut("MongoExtCluNdStTest ReportingName:::"+this.reportingName+", Descriptor:"+descriptor+",  If measureList-----"+ measureList);
						
						if(!debugMode)
							addNewMeasure(descr, measureList);
					}						
					else  {	
						//First poll: no previous state to compare with, so the state-change measure is left unset
						measureList.add(new Double(primaryF));
						measureList.add(new Double(health));
						measureList.add(new Double(state));
					
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(primaryF));	//Primary

						//Not used measures
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));
						
						printOut("MongoExtCluNdStTest ReportingName:::"+this.reportingName+"  else measureList-----"+measureList);
						if(!debugMode)
							addNewMeasure(descr, measureList);
					}
				}

				//Set to 1 when any DD line is pending
				String ddReceivedFlag = "0";

				ArrayList ddDataList = new ArrayList();		
				ArrayList actDDList = new ArrayList();
				
				// Runs before "Summary" is added to ddHash, so only member lines are gathered; any
				// one of them sets ddReceivedFlag to "1".
				if( ddHash != null && ddHash.size() > 0 ) {
					Enumeration enum2 = ddHash.keys();					
					while(enum2.hasMoreElements()) {
						String key = (String) enum2.nextElement();												
						
						if(key==null || key.length()==0) {
							continue;
						}						
						
						ArrayList DDArrayList = (ArrayList) ddHash.get(key);						
						if(DDArrayList!=null && DDArrayList.size() > 0) {
							//We have only 1 DD info stored in option DDArrayList
							//hence always pick 
							String ddInfo = (String) DDArrayList.get(0);
							ddReceivedFlag = "1";							
							ddDataList.add(ddInfo);
						}						
											
					}
				}				
						
				// Missing nodes and the Summary row are reported only once at least one member has
				// gone through the comparison branch.
				if(memberCount>0)
				{
					//For getting the missing names
					ArrayList arrMembers = new ArrayList();
					arrMembers = findMissingNodes(arrCluNodeIPs, replicationHash);					
					
					// Each configured node not named in the status gets the fixed unavailable row
					// under its configured host:port text.
					if( arrMembers!=null && arrMembers.size() > 0 ) {						
						for( int j=0; j < arrMembers.size();j++ )
						{
							String nodeName = (String) arrMembers.get(j);							
							
							ArrayList unavailMeasList = getUnavailMeasList();
							
							printOut("MongoExtCluNdStTest ReportingName:::"+this.reportingName+", Descriptor:"+nodeName+",measureList-----"+unavailMeasList);
							
							if(!debugMode)
								addNewMeasure(nodeName, unavailMeasList);
						}
					}
				
					// Missing nodes also count toward memberCount, notHealthy and unknown, so they
					// lower the alert degree computed below.
					if( arrMembers!=null && arrMembers.size() > 0 ) {	
						for( int j=0 ; j<arrMembers.size() ; j++ ) {	
							String nodeName = (String) arrMembers.get(j);							
							
							if( nodeName != null && nodeName.length() > 0 )	{	
								memberCount++;
								notHealthy++;
								unknown++;
							}
						}
					}
			
					ArrayList measureList = new ArrayList();
						measureList.add(new Double(missing));		
						measureList.add(new Double(missing));
						measureList.add(new Double(missing));		

						// Summary layout: three unset values, then member, primary, secondary,
						// healthy and notHealthy counts, the DD flag, one unset value, the
						// per-state counts, available and unavailable counts, and the alert
						// degree.
						measureList.add(new Double(memberCount));
						measureList.add(new Double(primary));
						measureList.add(new Double(secondary));							 
						measureList.add(new Double(healthy));
						measureList.add(new Double(notHealthy));

						measureList.add(new Double(ddReceivedFlag));
						measureList.add(new Double(missing));

						measureList.add(new Double(startup));
						measureList.add(new Double(startup2));
						measureList.add(new Double(arbiter));
						measureList.add(new Double(down));
						measureList.add(new Double(rollback));	
						measureList.add(new Double(unknown));
						measureList.add(new Double(recovering));
						measureList.add(new Double(unhealthy));
						measureList.add(new Double(availableMembers));
						measureList.add(new Double(unavailableMembers));
						
						// Worked example: states 1, 2, 2 with health 1 give availableMembers 1 and
						// no notHealthy, down or unknown, so the degree is 2. One missing
						// configured node adds notHealthy 1 and unknown 1, giving 1. No primary
						// gives 0.
						double alertDegVal = 2;
						if( availableMembers < 1 ) {
							alertDegVal = 0;
						}
						else if( notHealthy <= 0 && down <= 0 && unknown <= 0 )
						{
							alertDegVal = 2;
						}
						else 
						{
							alertDegVal = 1;
						}
						measureList.add(new Double(alertDegVal));								
						
						if(ddDataList!=null && ddDataList.size() > 0) {
							// The gathered lines are also stored under the Summary key, so a
							// drill-down on that descriptor can read them.
							ddHash.put("Summary",ddDataList);
							printOut(mname+"DESCRIPTOR : Summary, DD :: "+ddDataList);
						}
						
				printOut(mname+"DESCRIPTOR : Summary , Measure List :: "+measureList);
				if(!debugMode)
					addNewMeasure("Summary", measureList);
				}				
			}
			
			// The clone is shallow, but the next poll clears replicationHash and stores new
			// per-member tables, so prevhash keeps this poll's values.
			prevhash = (Hashtable) replicationHash.clone();
		}
		catch(Exception e) {
			printOutStackTrace(mname+" Exception occured in setData()",e);
		}
	}
	
	/**
	 * Flattens one member document into a Hashtable of strings and stores it in replicationHash
	 * under the member's "name". The four date subdocuments become epoch milliseconds as text,
	 * except electionDate, which is kept as Date.toString() text. An unparseable date string
	 * prints its stack trace and stores 0. A member without a name is stored under the empty key
	 * with an empty table, which both readers skip.
	 */
	private void parseReplicationInfo(Object oTemp, String replicaSetName) {	
		JSONObject member = (JSONObject) oTemp;			
		
		String descriptor = "";
		
		@SuppressWarnings("rawtypes")
		Set set = member.entrySet();
				
		Iterator it = set.iterator();
		while (it.hasNext())  {			
			@SuppressWarnings("rawtypes")
			Map.Entry e = (Map.Entry) it.next();			
			String key	= (String)e.getKey();
			String val	= e.getValue().toString();
			
			// The key is matched case-insensitively; a later match would overwrite an earlier one.
			if(key != null && key.equalsIgnoreCase("name")) {
				descriptor = val;
			}
		}
		
		Hashtable serverhash = new Hashtable();	
		if(descriptor !=null && descriptor.length() > 0) {
			
			if(member!=null && member.size() > 0) {								
				JSONObject lastHeartbeat = (JSONObject) member.get("lastHeartbeat");				
				
				if( lastHeartbeat != null && lastHeartbeat.size() > 0) {				
					long dateL = 0;
					
					// Handles the same three $date forms as the status date, but a parse failure
					// yields 0 instead of ending the poll.
					if( lastHeartbeat.get("$date") != null && lastHeartbeat.get("$date") instanceof Long ) {
						dateL = (Long)(lastHeartbeat.get("$date"));						
					} else if( lastHeartbeat.get("$date") != null && lastHeartbeat.get("$date") instanceof String && !(((String)lastHeartbeat.get("$date")).matches("\\d+"))) {	
						String sDate = (String)lastHeartbeat.get("$date");
						if( sDate.indexOf("T") > 0 ) {
							sDate = sDate.replace("T", " ");
						}
						if( sDate.indexOf(".") > 0 ) {
							sDate = sDate.substring(0,sDate.indexOf("."));
						}						
						Date date = null;
						try {
							date = mySDF1.parse(sDate);
						} catch(ParseException e) {
							e.printStackTrace();
						}
						dateL		= (date != null)? date.getTime() : 0;
					} else if ( lastHeartbeat.get("$date") != null && lastHeartbeat.get("$date") instanceof String && ((String)lastHeartbeat.get("$date")).matches("\\d+") ) {
						dateL = Long.valueOf((String)lastHeartbeat.get("$date")).longValue();						
					}
					
					serverhash.put("lastHeartbeat", String.valueOf(dateL));
				}
					
				JSONObject lastHeartbeatRecv = (JSONObject) member.get("lastHeartbeatRecv");
				if(lastHeartbeatRecv != null && lastHeartbeatRecv.size() > 0) {				
					long dateL = 0;
					
					if((lastHeartbeatRecv.get("$date")!=null) && (lastHeartbeatRecv.get("$date") instanceof Long)) {
						dateL = ((Long)(lastHeartbeatRecv.get("$date"))).longValue();						
					} else if( lastHeartbeatRecv.get("$date") != null && lastHeartbeatRecv.get("$date") instanceof String && !(((String)lastHeartbeatRecv.get("$date")).matches("\\d+")) ){	
						String sDate = (String)lastHeartbeatRecv.get("$date");
						if (sDate.indexOf("T") > 0) {
							sDate = sDate.replace("T", " ");
						}
						if (sDate.indexOf(".") > 0) {
							sDate = sDate.substring(0,sDate.indexOf("."));
						}
						Date date = null;
						try {
							date = mySDF1.parse(sDate);
						} catch(ParseException e) {
							e.printStackTrace();
						}
						dateL = (date != null)? date.getTime() : 0;
						
					} else if( lastHeartbeatRecv.get("$date") != null && lastHeartbeatRecv.get("$date") instanceof String && ((String)lastHeartbeatRecv.get("$date")).matches("\\d+") ) {
						dateL = Long.valueOf((String)lastHeartbeatRecv.get("$date")).longValue();						
					}
					
					serverhash.put("lastHeartbeatRecv",String.valueOf(dateL));
				}
		
				JSONObject electionDate = (JSONObject) member.get("electionDate");
				if(electionDate!= null && electionDate.size() > 0) {				
					long dateL = 0;
					
					if((electionDate.get("$date")!=null) && (electionDate.get("$date") instanceof Long)) {
						dateL = ((Long)(electionDate.get("$date"))).longValue();						
					} else if( electionDate.get("$date") != null && electionDate.get("$date") instanceof String && !(((String)electionDate.get("$date")).matches("\\d+")) ) {	
						String sDate = (String)electionDate.get("$date");
						if ( sDate.indexOf("T") > 0 ) {
							sDate = sDate.replace("T", " ");
						}
						if ( sDate.indexOf(".") > 0 ) {
							sDate = sDate.substring(0,sDate.indexOf("."));
						}
						Date date = null;
						try {
							date = mySDF1.parse(sDate);
						} catch(ParseException e) {
							e.printStackTrace();
						}
						
						dateL = (date != null)? date.getTime() : 0;
					} else if( electionDate.get("$date") != null && electionDate.get("$date") instanceof String && ((String)electionDate.get("$date")).matches("\\d+") ) {
						dateL = Long.valueOf((String)electionDate.get("$date")).longValue();
					}					
					// Kept as Date.toString() text, which debugComputeMeasures passes through
					// dateFormat for the drill-down line.
					serverhash.put("electionDate", new Date(dateL).toString());
				}
		
				JSONObject optimeDate = (JSONObject) member.get("optimeDate");
				if(optimeDate!= null && optimeDate.size() > 0) {				
					long dateL = 0;
					
					if( (optimeDate.get("$date")!=null) && (optimeDate.get("$date") instanceof Long) ) {
						dateL = ((Long)(optimeDate.get("$date"))).longValue();						
					} else if( optimeDate.get("$date") != null && optimeDate.get("$date") instanceof String && !(((String)optimeDate.get("$date")).matches("\\d+")) ) {	
						String sDate = (String)optimeDate.get("$date");
						if ( sDate.indexOf("T") > 0 ) {
							sDate = sDate.replace("T", " ");
						}
						if ( sDate.indexOf(".") > 0 ) {
							sDate = sDate.substring(0,sDate.indexOf("."));
						}
						Date date = null;
						try {
							date = mySDF1.parse(sDate);
						} catch(ParseException e) {
							e.printStackTrace();
						}
						dateL = (date != null)? date.getTime() : 0;
					} else if( optimeDate.get("$date") != null && optimeDate.get("$date") instanceof String && ((String)optimeDate.get("$date")).matches("\\d+") ) {
						dateL = Long.valueOf((String)optimeDate.get("$date")).longValue();						
					}
			
					serverhash.put("optimeDate",String.valueOf(dateL));
					
				}				
			} //JSONObject End
			
			//parse other information
			Iterator iterator = member.entrySet().iterator();			
			ArrayList al = new ArrayList();
			
			while (iterator.hasNext()) {
				
				@SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry) iterator.next();				
				String key = (String) pairs.getKey();
				String val = pairs.getValue().toString();

				// Only these five keys are copied, as toString() text; health and state must parse
				// as numbers for debugComputeMeasures.
				if (key != null && (key.equalsIgnoreCase("_id") || key.equalsIgnoreCase("health") || key.equalsIgnoreCase("state") || key.equalsIgnoreCase("stateStr") || key.equalsIgnoreCase("uptime"))) {
					serverhash.put(key, val);						
				}				
			}
		}		
		replicationHash.put(descriptor,serverhash);
	}

	// Measures reported for a configured node that is absent from the replica set status:
	// primary flag unset, health 0, state 6
	private ArrayList getUnavailMeasList()
	{			
		// Every value other than health 0 and state 6 is the unset marker -5.
		ArrayList al1 = new ArrayList();
		al1.add(new Double(-5));
		al1.add(new Double(0));
		al1.add(new Double(6));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
		al1.add(new Double(-5));
				
		return al1;
	}

	/**
	 * Returns the configured entries whose text equals no member name in info. It works on a
	 * clone, so nodeNames itself is not changed, and it returns null if anything throws, for
	 * example when nodeNames is null.
	 */
	private ArrayList findMissingNodes(ArrayList nodeNames, Hashtable info)
	{
		ArrayList arrDown = new ArrayList();
		try{				
				ArrayList arrUP = (ArrayList)(nodeNames.clone());
					
				if (info != null && arrUP != null)
				{
					Enumeration keys = info.keys();
					String nodeName = "";
					while(keys.hasMoreElements())
					{
						nodeName = (String)keys.nextElement();									
						if (nodeName == null || nodeName.length() == 0 )
							continue;
						
						// Names must match exactly, so a configured entry written in a different
						// host form than the member's name is reported as missing.
						if( arrUP.contains(nodeName) ){
							arrUP.remove(nodeName);
						}
					}
				}
			
				return arrUP;
			}
			catch(Exception exc) {
				exc.printStackTrace();
				return null;		
			}
	}
	
}
