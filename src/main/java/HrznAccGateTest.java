/*
 * Turns each access gateway entry of a poll into one row of numeric measures. It fetches the
 * poll's tables with getMeasureValues, reads the list stored under reportingName plus
 * ":AccessGateway", and parses each non-empty entry's String fields, keyed as section:field, into
 * doubles. Status words become codes from 0 to 5, counts go through EgLangInfo.getDoubleValue, and
 * the two login counters become per-poll deltas against baselines kept in instance Hashtables
 * across calls. Each entry is also collected in dd_List, and each row goes to addNewMeasure in a
 * fixed order. The same instance must run computeMeasures repeatedly, because the first poll only
 * seeds the login baselines.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds the login baselines between polls, so one instance has to live across polls;
 * measureHashTable, measureCount, reportingName, entity and the row and error sinks are used here
 * without being declared, so they come from the base class.
 */
public class HrznAccGateTest extends HrznAccGateTestBase {

	/**
	 * Variable dd_List used for DynamicDiscovery
	 */
	public ArrayList dd_List = new ArrayList();

	/**
	 * Baselines are keyed by reportingName and the entry's position in the poll, so each gateway
	 * entry's counter is diffed against its own previous poll.
	 */
	private Hashtable prevSuccess_logins = new Hashtable();
	private Hashtable prevFailed_logins  = new Hashtable();

	/**
	 * Sets the measure count from measureCount only after super(args) has run, so the value used
	 * is whatever the base constructor left in that field.
	 */
	public HrznAccGateTest(String [] args) {
		super(args);
		// Set measure count
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
	}

	@Override
	public void freeTest() {
		// Drops the collected entries but keeps both login baselines, so deltas carry on at the
		// next poll.
		dd_List = new ArrayList();
	}

	/**
	 * Adds one row per non-empty entry through addNewMeasure. A missing or empty list prints a
	 * note and adds nothing. Any exception ends the loop, keeps the rows already added and writes
	 * the stack trace to the error file.
	 */
	public void computeMeasures(Hashtable override) {

		// Cleared on every poll so dd_List holds only this poll's entries, even when the method
		// returns early below.
		dd_List = new ArrayList();

		try {
			Hashtable           values_l   = new Hashtable();
			String              temp1      = null;
			// -5.0 is the value a measure keeps when its key is absent, its text is blank, or its
			// status word is not recognised. These locals are declared before the loop and, apart
			// from the two login counters, are not reset per entry, so an entry lacking a key
			// reports the value from the previous entry.
			double              overAllStatus=-5.0,totalSessions=-5.0,authenticatedSessions=-5.0,highWaterMark=-5.0;
			double              authBrokerStatus=-5.0,success_logins,failed_logins,successLogins=-5.0,
			                    successLogins_prev=-5.0,failedLogins=-5.0,failedLogins_prev=-5.0,backendStatus=-5.0;
            double    edgeServiceStatus=-5.0;

            double  pcoipStatus=-5.0,pcoipSessions=-5.0,pcoipMaxSessions=-5.0,blastStatus=-5.0,blastSessions=-5.0,
                    blastMaxSessions=-5.0,tunnelRdpStatus=-5.0,tunnelRdpSessions=-5.0,tunnelRdpMaxSessions=-5.0,
                    utserverStatus=-5.0, utserverSessions=-5.0,utserverMaxSessions=-5.0,unauthenticatedSessions=-5.0 ;


			// Boxed so the baselines read from the Hashtables can be cast directly from Object;
			// comparing them with a double unboxes them.
			Double tt_double=null,success_logins_prev,failed_logins_prev;

			// Get the measure values to compute the measures
			this.getMeasureValues();

			// Checks both the table and the gateway key before the cast below; returning here adds
			// no rows and leaves the baselines untouched.
			if (measureHashTable == null || measureHashTable.size() == 0
					||!measureHashTable.containsKey(this.reportingName+":AccessGateway")) {
				System.out.println("[HrznAccDetTest] measureHashTable is null and return !!!");
				return;
			}

			Hashtable AccDet_Hashtable;
			// Each element is read as a Hashtable of String values for one gateway; any other
			// element type throws ClassCastException, which the catch at the end logs.
			ArrayList measurelist_AccDet = (ArrayList) measureHashTable.get(this.reportingName+":AccessGateway");
			if (measurelist_AccDet == null || measurelist_AccDet.size() == 0) {
				System.out.println("[HrznAccDetTest] measurelist is null and return!!");
				return;
			}

			int size = measurelist_AccDet.size();
           	AccDet_Hashtable = null;

			// traverse through each access gateway entry.
			for (int i = 0; i < size; ++i) {
				AccDet_Hashtable = (Hashtable) measurelist_AccDet.get(i);
				// Null or empty entries are skipped without a row, but i still advances, so later
				// entries keep their list position in loginKey.
				if (AccDet_Hashtable == null || AccDet_Hashtable.size() == 0)
				  	 continue;
			  	// Added before parsing, so an entry whose parsing throws is still listed in
			  	// dd_List.
			  	dd_List.add(AccDet_Hashtable);
			   // extract the Hashtable values from the ArrayList

			   if (AccDet_Hashtable.containsKey("overAllStatus:status")) {            // get overAllStatus:status
				  // Status words are compared ignoring case: RUNNING 1, NOT_RUNNING 0, IDLE 2,
				  // PARTIAL_RUNNING 3, NOT_REACHABLE 4, DISABLED 5. For example "running" gives
				  // 1.0, while any other word leaves the value as it was.
				  temp1 = (String) AccDet_Hashtable.get("overAllStatus:status");
				  if (temp1!=null && temp1.length()>0)
					 if (temp1.equalsIgnoreCase("RUNNING"))
					 	overAllStatus=1.0;
					 else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	overAllStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	overAllStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	overAllStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	overAllStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	overAllStatus=5.0;
			   }

			   if(AccDet_Hashtable.containsKey("edgeServiceSessionStats:totalSessions")) {         // get totalSessions
					temp1=(String)AccDet_Hashtable.get("edgeServiceSessionStats:totalSessions");
					// Text is trimmed before the length check and the parse, so whitespace-only
					// text keeps the default.
					if(temp1!=null && temp1.trim().length()>0)
						totalSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			   if(AccDet_Hashtable.containsKey("edgeServiceSessionStats:authenticatedSessions")) {   // get authenticatedSessions
					temp1=(String)AccDet_Hashtable.get("edgeServiceSessionStats:authenticatedSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					    authenticatedSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			   if(AccDet_Hashtable.containsKey("accessPointStatusAndStats:highWaterMark")) {       // get highWaterMark
					temp1=(String)AccDet_Hashtable.get("accessPointStatusAndStats:highWaterMark");
				    if(temp1!=null && temp1.trim().length()>0)
					    highWaterMark=EgLangInfo.getDoubleValue(temp1.trim());
				}

			   if(AccDet_Hashtable.containsKey("authBrokerStatus:status")) { 			// get authBrokerStatus:status
				  // Uses the same word-to-code mapping as overAllStatus.
				  temp1=(String) AccDet_Hashtable.get("authBrokerStatus:status");
				  if (temp1!=null && temp1.length()>0)
					 if (temp1.equalsIgnoreCase("RUNNING"))
					 	authBrokerStatus=1.0;
					 else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	authBrokerStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	authBrokerStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	authBrokerStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	authBrokerStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	authBrokerStatus=5.0;
			   }

			   // Reset for each entry, unlike the other values, so a missing counter reads -5.0
			   // instead of the previous entry's count.
			   successLogins=-5.0;
			   failedLogins=-5.0;
			   // The baseline key pairs reportingName with the list index, so the deltas depend on
			   // each gateway keeping the same position in the list from poll to poll.
			   String loginKey = this.reportingName+":"+i;

			   if(AccDet_Hashtable.containsKey("authentication:successLogins")) {         // get successLogins
					temp1=(String) AccDet_Hashtable.get("authentication:successLogins");
				    if(temp1!=null && temp1.trim().length()>0)
					    successLogins=EgLangInfo.getDoubleValue(temp1.trim());
				}
               // The first reading for an entry only seeds the baseline and reports -5.0,
               // because a per-poll delta needs two readings. Example: 40 then 47 reports -5.0
               // then 7.0.
               if (!prevSuccess_logins.containsKey(loginKey))
               {
                  // Seeding stores whatever was read, including -5.0 when the counter key was
                  // absent.
                  prevSuccess_logins.put(loginKey, new Double(successLogins));
                  success_logins=-5.0;
               }
               else
               {
                  success_logins_prev =(Double) prevSuccess_logins.get(loginKey);
                  // A reading below the baseline, such as 47 followed by 3, is treated as a
                  // counter reset: it reports 0.0 and makes 3 the new baseline, so a following 10
                  // reports 7.0.
                  if (success_logins_prev>successLogins)
                  {
                     prevSuccess_logins.put(loginKey, new Double(successLogins));
                     success_logins=0.0;
                  }
                  else
                  {
                     // Otherwise the delta is the current reading minus the baseline, for example
                     // 47 after 40 gives 7.0, and the current reading becomes the new baseline.
                     tt_double = new Double(successLogins-success_logins_prev.doubleValue());
                     prevSuccess_logins.put(loginKey, new Double(successLogins));
                     success_logins = tt_double.doubleValue();
                  }
               }

               if(AccDet_Hashtable.containsKey("authentication:failedLogins")) {    // get failedLogins
                  temp1=(String) AccDet_Hashtable.get("authentication:failedLogins");
                  if(temp1!=null && temp1.trim().length()>0)
                     failedLogins=EgLangInfo.getDoubleValue(temp1.trim());
               }
               // failedLogins goes through the same seed, reset and delta steps as successLogins,
               // using its own table but the same key.
               if (!prevFailed_logins.containsKey(loginKey))
               {
                  prevFailed_logins.put(loginKey, new Double(failedLogins));
                  failed_logins=-5.0;
               }
               else
               {
                  failed_logins_prev =(Double) prevFailed_logins.get(loginKey);
                  if (failed_logins_prev>failedLogins)
                  {
                     prevFailed_logins.put(loginKey, new Double(failedLogins));
                     failed_logins=0.0;
                  }
                  else
                  {
                     tt_double = new Double(failedLogins-failed_logins_prev.doubleValue());
                     prevFailed_logins.put(loginKey, new Double(failedLogins));
                     failed_logins = tt_double.doubleValue();
                  }
               }

			   if(AccDet_Hashtable.containsKey("backendStatus:status")) { 			// get backendStatus:status
					// Uses the same status mapping as overAllStatus.
					temp1=(String) AccDet_Hashtable.get("backendStatus:status");
					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	backendStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	backendStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	backendStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	backendStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	backendStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	backendStatus=5.0;
			   }

			  if(AccDet_Hashtable.containsKey("edgeServiceStatus:status")) { 			// get edgeServiceStatus:status
					temp1=(String) AccDet_Hashtable.get("edgeServiceStatus:status");
					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	edgeServiceStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	edgeServiceStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	edgeServiceStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	edgeServiceStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	edgeServiceStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	edgeServiceStatus=5.0;
			   }

			  // Protocol keys have three parts, protocol:status:status or protocol:protocol:field,
			  // and the status part uses the same word-to-code mapping.
			  if(AccDet_Hashtable.containsKey("pcoip:status:status")) {                     // get pcoip:status:status
					temp1=(String) AccDet_Hashtable.get("pcoip:status:status");

					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	pcoipStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	pcoipStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	pcoipStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	pcoipStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	pcoipStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	pcoipStatus=5.0;

			   }

			  // Session counts are parsed the same way as totalSessions, with the same whitespace
			  // and default rules.
			  if(AccDet_Hashtable.containsKey("pcoip:protocol:sessions")) { // get pcoip:protocol:sessions
					temp1=(String)AccDet_Hashtable.get("pcoip:protocol:sessions");
				    if(temp1!=null && temp1.trim().length()>0)
					    pcoipSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("pcoip:protocol:maxSessions")) { // get pcoip:protocol:maxSessions
					temp1=(String)AccDet_Hashtable.get("pcoip:protocol:maxSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					    pcoipMaxSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("blast:status:status")) {                     // get blast:status:status
					temp1=(String) AccDet_Hashtable.get("blast:status:status");

					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	blastStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	blastStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	blastStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	blastStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	blastStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	blastStatus=5.0;

			   }

			  if(AccDet_Hashtable.containsKey("blast:protocol:sessions")) { // get blast:protocol:sessions
					temp1=(String)AccDet_Hashtable.get("blast:protocol:sessions");
				    if(temp1!=null && temp1.trim().length()>0)
					  blastSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("blast:protocol:maxSessions")) { // get blast:protocol:maxSessions
					temp1=(String)AccDet_Hashtable.get("blast:protocol:maxSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					  blastMaxSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  // The literal must match the entry key exactly, including the comma in "Tunnel,RDP".
			  if(AccDet_Hashtable.containsKey("Tunnel,RDP:status:status")) {                     // get Tunnel,RDP:status:status
					temp1=(String) AccDet_Hashtable.get("Tunnel,RDP:status:status");

					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	tunnelRdpStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	tunnelRdpStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	tunnelRdpStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	tunnelRdpStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	tunnelRdpStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	tunnelRdpStatus=5.0;

			   }

			  if(AccDet_Hashtable.containsKey("Tunnel,RDP:protocol:sessions")) { // get Tunnel,RDP:protocol:sessions
					temp1=(String)AccDet_Hashtable.get("Tunnel,RDP:protocol:sessions");
				    if(temp1!=null && temp1.trim().length()>0)
					     tunnelRdpSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("Tunnel,RDP:protocol:maxSessions")) { // get Tunnel,RDP:protocol:maxSessions
					temp1=(String)AccDet_Hashtable.get("Tunnel,RDP:protocol:maxSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					      tunnelRdpMaxSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("utserver:status:status")) {                     // get utserver:status:status
					temp1=(String) AccDet_Hashtable.get("utserver:status:status");

					if (temp1!=null && temp1.length()>0)
					  if (temp1.equalsIgnoreCase("RUNNING"))
					 	utserverStatus=1.0;
					  else if (temp1.equalsIgnoreCase("NOT_RUNNING"))
					 	utserverStatus=0.0;
					 else if (temp1.equalsIgnoreCase("IDLE"))
					 	utserverStatus=2.0;
					 else if (temp1.equalsIgnoreCase("PARTIAL_RUNNING"))
					 	utserverStatus=3.0;
					 else if (temp1.equalsIgnoreCase("NOT_REACHABLE"))
					 	utserverStatus=4.0;
					 else if (temp1.equalsIgnoreCase("DISABLED"))
					 	utserverStatus=5.0;

			   }

			  if(AccDet_Hashtable.containsKey("utserver:protocol:sessions")) { // get utserver:protocol:sessions
					temp1=(String)AccDet_Hashtable.get("utserver:protocol:sessions");
				    if(temp1!=null && temp1.trim().length()>0)
					   utserverSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  if(AccDet_Hashtable.containsKey("utserver:protocol:maxSessions")) { // get utserver:protocol:maxSessions
					temp1=(String)AccDet_Hashtable.get("utserver:protocol:maxSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					   utserverMaxSessions=EgLangInfo.getDoubleValue(temp1.trim());
				}

			  // Always parsed, but emitted only when measureCount is above 21.
			  if(AccDet_Hashtable.containsKey("edgeServiceSessionStats:unauthenticatedSessions")) { // get edgeServiceSessionStats:unauthenticatedSessions
					temp1=(String)AccDet_Hashtable.get("edgeServiceSessionStats:unauthenticatedSessions");
				    if(temp1!=null && temp1.trim().length()>0)
					   unauthenticatedSessions=EgLangInfo.getDoubleValue(temp1);
				}


				// The position in this list decides which measure each value feeds, so the order
				// must match the dmr names below. The first 21 values are always added, and a 22nd
				// value follows only when measureCount exceeds 21.
				ArrayList measurelist=new ArrayList();
				measurelist.add(new Double(overAllStatus));
				/* dmr var = "overAllStatus" */
				measurelist.add(new Double(totalSessions));
				/* dmr var = "totalSessions" */
				measurelist.add(new Double(authenticatedSessions));
				/* dmr var = "authenticatedSessions" */
				measurelist.add(new Double(highWaterMark));
				/* dmr var = "highWaterMark" */
				measurelist.add(new Double(authBrokerStatus));
				/* dmr var = "authBrokerStatus" */
				measurelist.add(new Double(success_logins));
				/* dmr var = "successLogins" */
				measurelist.add(new Double(failed_logins));
				/* dmr var = "failedLogins" */
				measurelist.add(new Double(backendStatus));
				/* dmr var = "backendStatus" */
				measurelist.add(new Double(edgeServiceStatus));
			    /* dmr var = "edgeServiceStatus" */

				measurelist.add(new Double(pcoipStatus));
				/* dmr var = "pcoipStatus" */
				measurelist.add(new Double(pcoipSessions));
				/* dmr var = "pcoipSessions" */
				measurelist.add(new Double(pcoipMaxSessions));
			    /* dmr var = "pcoipMaxSessions" */
				measurelist.add(new Double(blastStatus));
				/* dmr var = "blastStatus" */
				measurelist.add(new Double(blastSessions));
				/* dmr var = "blastSessions" */
				measurelist.add(new Double(blastMaxSessions));
				/* dmr var = "blastMaxSessions" */
				measurelist.add(new Double(tunnelRdpStatus));
				/* dmr var = "tunnelRdpStatus" */
				measurelist.add(new Double(tunnelRdpSessions));
				/* dmr var = "tunnelRdpSessions" */
				measurelist.add(new Double(tunnelRdpMaxSessions));
				/* dmr var = "tunnelRdpMaxSessions" */
				measurelist.add(new Double(utserverStatus));
				/* dmr var = "utserverStatus" */
				measurelist.add(new Double(utserverSessions));
				/* dmr var = "utserverSessions" */
				measurelist.add(new Double(utserverMaxSessions));
				/* dmr var = "utserverMaxSessions" */

				if (measureCount > 21)
				 measurelist.add(new Double(unauthenticatedSessions));
            /* dmr var = "unauthenticatedSessions" */

				System.out.println("[HrznAccGateTest] Measure list =====>"+measurelist+" adn the dd_List ==>"+dd_List);
				// Called once per entry, so a poll with three non-empty entries adds three rows.
				addNewMeasure(measurelist);
			}
		} catch (Exception ex) {
			// Logged against entity. The entry being parsed gets no row, and entries after it are
			// not processed in this poll.
			String mesg = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error", mesg);
		}

	}

	/**
	 * Runs one poll from the command line with an empty override table. Because it is the first
	 * poll, every row reports -5.0 for both login measures.
	 */
	public static void main(String[] args) {

		HrznAccGateTest test=new HrznAccGateTest(args);
		Hashtable ovptb=new Hashtable();
		test.computeMeasures(ovptb);

	}
}
