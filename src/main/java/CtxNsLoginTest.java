import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

/**
*	This class reports the ICA, VPN and AAA, DTLS ICA and RDP session measures for the target
*/

public class CtxNsLoginTest extends CtxNsTestBase{

      /**
       * Detailed-diagnosis tables for ICA. They are rebuilt at the start of every computeMeasures
       * call, so they only ever hold the latest cycle's sessions.
       */
      public Hashtable currentSessionsDDHash = new Hashtable(),newSessionsDDHash = new Hashtable(),sessionsLogoutDDHash = new Hashtable();
      /**
       * Shared by all four session kinds and keyed by each kind's composite session key. It holds
       * the formatted time a key was first seen. An entry is removed once its key drops out of that
       * kind's session set.
       */
      public Hashtable sessionStartTimeHash = new Hashtable();

      public Hashtable vpnCurrentSessionsDDHash = new Hashtable(),vpnNewSessionsDDHash = new Hashtable(),vpnSessionsLogoutDDHash = new Hashtable();

	  public Hashtable dtlsCurrentSessionsDDHash = new Hashtable(),dtlsNewSessionsDDHash = new Hashtable(),dtlsSessionsLogoutDDHash = new Hashtable();

      public Hashtable rdpCurrentSessionsDDHash = new Hashtable(),rdpNewSessionsDDHash = new Hashtable(),rdpSessionsLogoutDDHash = new Hashtable();

      /**
       * For each kind, the previous map holds last cycle's sessions by key. The start-time map
       * holds the millisecond time each session was first counted. After a cycle, the size of the
       * start-time map is the active session count.
       */
      private Hashtable previousVPNSessions = new Hashtable(),previousVPNSessionStartTime = new Hashtable();
      private Hashtable previousSessions = new Hashtable(),previousSessionStartTime = new Hashtable();
	  private Hashtable previousDtlsSessions = new Hashtable(),previousDtlsSessionStartTime = new Hashtable();
	  private Hashtable previousRdpSessions = new Hashtable(),previousRdpSessionStartTime = new Hashtable();


      /* flag to determine the first time and subsequent times */
      private boolean isFirstTime = true;
      /**
       * Defaults to true. It stays true unless Report_ip_details_to_manager is given a non-blank
       * value other than yes or true.
       */
      private boolean isReportIPToManager = true;
	  private boolean showMgrTime = false;
	  private boolean showAllVPNSession = false;
	  private boolean isShowRDPSession = false;

      public String icaInfo = "ICA" ;
      public String vpnInfo = "VPN and AAA";
      public String dtlsIcaInfo = "DTLS ICA";
	  public String rdpInfo = "RDP";

	  /**
	   * Geo session details from this cycle and the last one. The manager is sent an update only
	   * when the set of keys differs between them.
	   */
	  private Hashtable currentGeoHash = new Hashtable();
      private Hashtable previousGeoHash = new Hashtable();

      /**
       * Maps a domain taken from the user name, or a client IP, to the name reported in its place.
       * It is always non-null after construction, even when the option is absent or "none".
       */
      private Hashtable domainAliasHash = new Hashtable();

      /* When set, the full user principal name is kept and only the domain
	   * is reported in place of the second field of the session details
	   */
      private boolean isReportByUpnSam = false;

      /*
      *	this method takes the test options as parameter and passes them to the
      * super class constructor
      */
	public CtxNsLoginTest(String[] argsdummy) {

		// The base constructor must run first: getValueForParam and the measure count depend on
		// it.
		super(argsdummy);

            /*
            *	call the super class method to set the measure count
            */
		setMeasureCount(measureCount);

		isNewDynamicInfoTest = true;
			
		// Parameters are read case-insensitively and trimmed. "yes" and "true" enable a flag, and
		// anything else disables it.
		String ripToManagerStr = getValueForParam("Report_ip_details_to_manager");
       
        // A missing or blank value leaves the field default of true in place, unlike the other
        // flags here, which default to false.
        if(ripToManagerStr != null && ripToManagerStr.trim().length() > 0){
			ripToManagerStr = ripToManagerStr.trim();
			if(ripToManagerStr.equalsIgnoreCase("Yes") || ripToManagerStr.equalsIgnoreCase("True")){
            	isReportIPToManager = true;
            }else{
				isReportIPToManager = false; 
            }
        }

		String domainAliasOptStr = getValueForParam("Domain_alias");
		
		// A null value or "none" leaves the alias table empty, so domains are reported as they
		// appear.
		if(domainAliasOptStr != null && !domainAliasOptStr.trim().equalsIgnoreCase("none")){
			/*
			* Entries are given as domain:alias separated by commas.
			*/
			domainAliasHash = new Hashtable();

            // For example, "corp.local:CORP, dev.local:DEV" gives two entries. Blank tokens are
            // skipped.
            StringTokenizer st = new StringTokenizer(domainAliasOptStr,",");
            int len = st.countTokens();

            for(int i=0;i<len;i++){
                String tStr = st.nextToken();
                if(tStr != null && tStr.trim().length() != 0){
                    tStr = tStr.trim();

        			// The split is made at the first colon only, so the alias keeps any later
        			// colons. An entry with no colon, or one starting with a colon (index 0), is
        			// ignored. A repeated domain keeps the last alias given.
        			int index = tStr.indexOf(":");

        			if(index > 0){
        				String domainName = tStr.substring(0,index).trim();
        				String aliasName = tStr.substring(index+1).trim();

        				domainAliasHash.put(domainName,aliasName);
        			}
                }
            }
		}else{
			domainAliasHash = new Hashtable();
		}

		System.out.println("[CtxNsLoginTest] domainAliasHash " + domainAliasHash);

		String showMgrTimeStr = getValueForParam("Report_using_manager_time");

		// Defaults to false: only an explicit yes or true makes convertInstallDate shift times to
		// manager time.
		if(showMgrTimeStr != null && showMgrTimeStr.trim().length() > 0 && (showMgrTimeStr.trim().equalsIgnoreCase("yes") || showMgrTimeStr.trim().equalsIgnoreCase("true"))){
			showMgrTime = true;
		}else{
			showMgrTime = false;
		}

		// When false, VPN rows without a usable client or vserver IP and port are dropped; see
		// setVPNConnections.
		String showAllVPNSessionStr = getValueForParam("Show_all_vpn_session");

		if(showAllVPNSessionStr != null && showAllVPNSessionStr.trim().length() > 0 && (showAllVPNSessionStr.trim().equalsIgnoreCase("yes") || showAllVPNSessionStr.trim().equalsIgnoreCase("true"))){
			showAllVPNSession = true;
		}else{
			showAllVPNSession = false;
		}

		String showRDPStr = getValueForParam("Show_rdp_session");
       
        // When this is not yes or true, setRDPConnections is never called, and no RDP measure is
        // added.
        if(showRDPStr != null && showRDPStr.trim().length() > 0){
			showRDPStr = showRDPStr.trim();
			if(showRDPStr.equalsIgnoreCase("Yes") || showRDPStr.equalsIgnoreCase("True")){
            	isShowRDPSession = true;
            }else{
				isShowRDPSession = false; 
            }
        }

        String isReportByUpnSamStr = getValueForParam("Report_by_upn");

		// When true, the user name keeps its full user@domain form, and only the second field is
		// replaced by the domain or its alias.
		if(isReportByUpnSamStr != null && isReportByUpnSamStr.trim().length() > 0 && (isReportByUpnSamStr.trim().equalsIgnoreCase("yes") || isReportByUpnSamStr.trim().equalsIgnoreCase("true"))){
			isReportByUpnSam = true;
		}else{
			isReportByUpnSam = false;
		}
	}


	/*
	*	Method to free all the resorces allocated in this test
	*/
	@Override
	public void freeTest(){
		// Drops the per-cycle tables. The previous snapshots, the start-time maps,
		// sessionStartTimeHash and isFirstTime are kept, so the next cycle still compares against
		// the last one.
		currentSessionsDDHash = new Hashtable();
		newSessionsDDHash = new Hashtable();
        sessionsLogoutDDHash = new Hashtable();

		vpnCurrentSessionsDDHash = new Hashtable();
		vpnNewSessionsDDHash = new Hashtable();
        vpnSessionsLogoutDDHash = new Hashtable();

		dtlsCurrentSessionsDDHash = new Hashtable();
		dtlsNewSessionsDDHash = new Hashtable();
        dtlsSessionsLogoutDDHash = new Hashtable();

		rdpCurrentSessionsDDHash = new Hashtable();
		rdpNewSessionsDDHash = new Hashtable();
        rdpSessionsLogoutDDHash = new Hashtable();

		currentGeoHash = new Hashtable();
	}

	/*
	*	this method computes the measures for the login test.
	*/
	public void computeMeasures(Hashtable cnpHash){


		// The tables are reset before collecting, so a failed or skipped cycle exposes empty
		// details rather than stale ones.
		currentSessionsDDHash = new Hashtable();
		newSessionsDDHash = new Hashtable();
        sessionsLogoutDDHash = new Hashtable();

		vpnCurrentSessionsDDHash = new Hashtable();
		vpnNewSessionsDDHash = new Hashtable();
        vpnSessionsLogoutDDHash = new Hashtable();

		dtlsCurrentSessionsDDHash = new Hashtable();
		dtlsNewSessionsDDHash = new Hashtable();
        dtlsSessionsLogoutDDHash = new Hashtable();

		rdpCurrentSessionsDDHash = new Hashtable();
		rdpNewSessionsDDHash = new Hashtable();
        rdpSessionsLogoutDDHash = new Hashtable();

		currentGeoHash = new Hashtable();

		try{
 
            
            // collectMetrics fills the connection tables keyed by reportingName that the steps
            // below read.
            collectMetrics();
            
			/*
			*  if test script failed or timeout occurs in previous execution
			*  then we will not compute measures for current execution.
			*/
			Boolean isFailedObj = (Boolean)failedHash.get(reportingName);
			// If the last collection failed for this target, nothing is added this cycle. No
			// snapshot or start time changes, so the next good cycle compares against the last
			// good one.
			if(isFailedObj != null && isFailedObj.booleanValue()){
				return ;
			}

			ArrayList rdpConnList = null;

			// A missing entry is treated as an empty list, which still yields measures. With no
			// sessions, those values are zeros, or -5 on the first run.
			if(rdpConnectionsHash != null && rdpConnectionsHash.containsKey(reportingName)){
				rdpConnList = (ArrayList)rdpConnectionsHash.get(reportingName);
			}

			if(rdpConnList == null)
				rdpConnList = new ArrayList();

			try{

				// Failures here are caught locally, so an error in RDP handling does not stop the
				// VPN, DTLS and ICA measures.
				if(isShowRDPSession)
					setRDPConnections(rdpConnList);
			}catch(Exception e){
				e.printStackTrace();
			}

			// This list feeds the ICA measures below. The AAA list feeds the VPN and AAA measures.
			ArrayList vpnConnList = null;
			/*
			*	check whether the hash containt the connection list for the
			* target host b4 proceeding
			*/
            if(vpnICAConnectionHash != null && vpnICAConnectionHash.containsKey(reportingName)){
                vpnConnList = (ArrayList)vpnICAConnectionHash.get(reportingName);
            }else{
                vpnConnList = null;
            }


			if(vpnConnList == null)
				vpnConnList = new ArrayList();

			ArrayList aaaConnList = null;
			/*
			*	check whether the hash containt the connection list for the
			* target host b4 proceeding
			*/
            if(aaaSessionHash != null && aaaSessionHash.containsKey(reportingName)){
                aaaConnList = (ArrayList)aaaSessionHash.get(reportingName);
            }else{
                aaaConnList = null;
            }


			if(aaaConnList == null)
				aaaConnList = new ArrayList();
			try{
				// The VPN and AAA measures are always computed, even for an empty list. An empty
				// list still produces a measure row.
				setVPNConnections(aaaConnList);
			}catch(Exception e){
				e.printStackTrace();
			}

			ArrayList vpnDTLSConnList = null;
			/*
			*	check whether the hash containt the connection list for the
			* target host b4 proceeding
			*/
            if(vpnDTLSICAConnectionHash != null && vpnDTLSICAConnectionHash.containsKey(reportingName)){
                vpnDTLSConnList = (ArrayList)vpnDTLSICAConnectionHash.get(reportingName);
            }else{
                vpnDTLSConnList = null;
            }


			/*
			*  this means the hash doesnt contains the key for the target host
			*  in this case create the array list to display the blank values
			* for the target host
			*/
			if(vpnDTLSConnList == null)
				vpnDTLSConnList = new ArrayList();

			boolean isDtlsIcaAvailable = false;
			
			// DTLS ICA measures are added only when collection marked DTLS as available for this
			// target. Otherwise the DTLS tables stay empty this cycle.
			if(dtlsIcaAvailableOrNotHash != null && dtlsIcaAvailableOrNotHash.containsKey(reportingName)){
				isDtlsIcaAvailable = ((Boolean)dtlsIcaAvailableOrNotHash.get(reportingName)).booleanValue();
			}

			try{
				// This must run before the ICA loop below. Both write currentGeoHash, and
				// setGeoDetails has to see both sets of entries.
				if(isDtlsIcaAvailable)
					setDtlsIcaConnections(vpnDTLSConnList);
			}catch(Exception e){
				e.printStackTrace();
			}

			// One timestamp is taken per cycle, so every session first seen in this cycle gets the
			// same displayed start time.
			long time = System.currentTimeMillis();

            String convertedTime = convertInstallDate(new Date(time));
			
			Hashtable vpnCurrentSessions = new Hashtable();

			int vpnConnListSize = vpnConnList.size();

			// Each row is expected to hold user, client IP, session id, client port, vserver IP
			// and vserver port at indexes 0 to 5. Shorter or null rows are skipped. Wrong element
			// types raise a ClassCastException, which the outer catch reports, and no ICA measure
			// is added.
			for(int i = 0; i < vpnConnListSize; i++ ){

				ArrayList vpnConn = (ArrayList)vpnConnList.get(i);

				if(vpnConn == null || vpnConn.size() < 6)
					continue;

				// The row is cloned so that appending the start time does not change the list held
				// in the source table.
				ArrayList vpnClone = (ArrayList)vpnConn.clone();

                String username = (String)vpnClone.get(0);
                String clientIP = (String)vpnClone.get(1);
                String sessionID = (String)vpnClone.get(2);
                Integer clientPort = (Integer)vpnClone.get(3);
                String vserverIP = (String)vpnClone.get(4);
                Integer vserverPort = (Integer)vpnClone.get(5);

                // All six fields form the identity of a session. A change in any of them, such as
                // a new client port, counts as one logout plus one new session.
                String mapKey = username + "#~#" + clientIP + "#~#" + sessionID + "#~#" + clientPort +"#~#"+vserverIP +"#~#"+vserverPort ;

				// The first-seen display time is reused for known keys, so the reported start time
				// stays fixed across cycles. It is appended at index 6.
				String startTime = (String)sessionStartTimeHash.get(mapKey);

				if(startTime ==  null || startTime.trim().length() == 0){
					sessionStartTimeHash.put(mapKey,convertedTime);
					vpnClone.add(convertedTime);
				}else{
					vpnClone.add(startTime);
				}

				vpnCurrentSessions.put(mapKey,vpnClone);

				// Geo rows are copies with the first two fields rewritten, so the session details
				// used for the measures keep the raw user name and client IP.
				if(isReportByUpnSam){
					int index = username.indexOf("@");

					// For index > 0 the name must have text before "@". A name that starts with
					// "@" falls to the branch without a domain.
					if(index > 0){
						ArrayList tArrList = (ArrayList)vpnClone.clone();

						String domainName = username.substring(index+1);

						String orgDomainName = (String)domainAliasHash.get(domainName);

						if(orgDomainName != null && orgDomainName.trim().length() > 0){
							tArrList.set(1,orgDomainName);
							currentGeoHash.put(mapKey,tArrList);
						}else{
							tArrList.set(1,domainName);
							currentGeoHash.put(mapKey,tArrList);
						}
					}else{
						// Without a domain, a row is sent for geo only when the client IP is a
						// real value. Blank and "-" are left out.
						if(clientIP != null && clientIP.trim().length() > 0 && !clientIP.equalsIgnoreCase("-"))
						currentGeoHash.put(mapKey,vpnClone);
					}

				}else{

					int index = username.indexOf("@");

					if(index > 0){
						ArrayList tArrList = (ArrayList)vpnClone.clone();
						String userName = username.substring(0,index);
						String domainName = username.substring(index+1);

						String orgDomainName = (String)domainAliasHash.get(domainName);

						if(orgDomainName != null && orgDomainName.trim().length() > 0){
							tArrList.set(0,userName);
							tArrList.set(1,orgDomainName);
							currentGeoHash.put(mapKey,tArrList);
						}else{
							tArrList.set(0,userName);
							tArrList.set(1,domainName);
							currentGeoHash.put(mapKey,tArrList);
						}
					}else{

						// With no "@" in the user name, the client IP itself is looked up in the
						// alias table. This lets an IP be reported under a configured name.
						String domainName = clientIP;

						String orgDomainName = (String)domainAliasHash.get(domainName);

						if(orgDomainName != null && orgDomainName.trim().length() > 0){
							ArrayList tArrList = (ArrayList)vpnClone.clone();
							tArrList.set(1,orgDomainName);
							currentGeoHash.put(mapKey,tArrList);
						}else{

							if(clientIP != null && clientIP.trim().length() > 0 && !clientIP.equalsIgnoreCase("-"))
							currentGeoHash.put(mapKey,vpnClone);
						}
					}
				}
			}
			
			// Geo details go to the manager only when that feature is on globally and IP reporting
			// is enabled for this test.
			if(EgMainAgent.isCitrixGeoEnabled && isReportIPToManager){
				setGeoDetails();
			}

			double activeSessions=0,newSessions=0,percentNewSessionAgainstActive=0,logoutSessions=0;

			// The measures are chosen by case. If both snapshots are non-empty, the diff is
			// computed here. The blocks below override the values when one side is empty. The
			// first-run block overrides everything last.
			if(previousSessions == null || previousSessions.size() <= 0){
				// Nothing to do since the previousSessions contains nothing;
				// Implies the DD report for the new sessions cant be derived.
			}else if(vpnCurrentSessions == null || vpnCurrentSessions.size() <= 0){
				// Nothing new sessions since the current sessions contains nothing
			}else if(previousSessions !=  null && previousSessions.size() > 0 && vpnCurrentSessions != null && vpnCurrentSessions.size() > 0){

                activeSessions=0.0;
                newSessions=0.0;
                percentNewSessionAgainstActive=0.0;
                logoutSessions=0.0;

                /* below for loop is added to find logged out sessions */
				if(previousSessions !=  null && previousSessions.size() > 0){

					Enumeration enm = previousSessions.keys();
					String sessionKey = null;
					ArrayList sessionList = null;
					long logoutTime = 0;

					// A previous session missing from the current set is a logout. Its start time
					// is removed, so it no longer counts as active.
					while(enm.hasMoreElements()){

						sessionKey = (String)enm.nextElement();

						sessionList = (ArrayList)previousSessions.get(sessionKey);

						if(!vpnCurrentSessions.containsKey(sessionKey)){

							logoutTime = 0;
							time = System.currentTimeMillis();

							String logoutTimeStr = convertInstallDate(new Date(time));

							double session_duration=0;
							long session_start_time=0;
						
							// A previous session with no recorded start time is skipped without
							// being counted. Only sessions that were counted as new or seeded on
							// the first run can log out.
							if(previousSessionStartTime == null || !previousSessionStartTime.containsKey(sessionKey))
								continue;

							Long longObj = (Long)previousSessionStartTime.get(sessionKey);
							if(longObj == null)
								continue;

							session_start_time = ((Long)previousSessionStartTime.get(sessionKey)).longValue();  
							previousSessionStartTime.remove(sessionKey);
			
							// Just a double-check
							if(sessionList != null && sessionList.size() > 0){
								// The duration is in minutes, for example 5,400,000 ms / 60,000 =
								// 90.0. It is then rounded to 2 places.
								session_duration=(time - session_start_time)/(1000d*60d);

								// A negative duration, for example from the clock moving back,
								// drops the logout from the count and details. The start time has
								// already been removed.
								if(session_duration < 0){
									continue;
								}else{

									// Adding logout time to the list.
									sessionList.add(logoutTimeStr);

									// Adding duration of the session to the list.
									sessionList.add(round(session_duration,2));

									// Incrementing for each session found in previous data
									// which is a logout session.
									logoutSessions++;

                                    // Adding the Logged out sessions into the DDHash
                                    sessionsLogoutDDHash.put(sessionKey,sessionList);
								}
							}
						}
					}
				}

				/* below for loop is added to find new sessions */
				if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){
					Enumeration enm = vpnCurrentSessions.keys();
					String sessionKey = null;
					long vpnStartTime = 0;

					ArrayList sessionList = null;

					// A current session is new only if it has no stored start time. That check,
					// not presence in previousSessions, decides, so a key seeded on the first run
					// is never counted as new.
					while(enm.hasMoreElements()){
						sessionKey = (String)enm.nextElement();

						if(!previousSessions.containsKey(sessionKey)){}
		
						if(previousSessionStartTime == null)
							continue;

						// a session with a stored start time is not a new session
						if(previousSessionStartTime.containsKey(sessionKey))
							continue;

						if (previousSessionStartTime != null && !previousSessionStartTime.containsKey(sessionKey)){

							// storing the start time of the session
							vpnStartTime = System.currentTimeMillis();

							// Incrementing for each session found in current data which is new session.
							newSessions++;

							//get the session details
							sessionList = (ArrayList)vpnCurrentSessions.get(sessionKey);

							if(sessionList != null)
							newSessionsDDHash.put(sessionKey,sessionList);

							// Recording the detection time here is what makes this session active,
							// and lets it be timed when it logs out.
							previousSessionStartTime.put(sessionKey,new Long(vpnStartTime));
						}
					}
				}

				if(previousSessionStartTime != null){
					// After logouts are removed and new sessions are added, the start-time map
					// holds exactly the sessions still active.
					activeSessions = previousSessionStartTime.size();
				}

				// For example, 3 new out of 12 active gives 25.0. The zero check avoids dividing
				// by zero when nothing is active.
				if(activeSessions > 0)
					percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;

			}	

			/* 
			* If there is no data to compare (check the previous and 
			* current have data to compare) but enough data is just 
			* collected then Consider whole active sessions as new sessions.
			*/
			if(!isFirstTime && (previousSessions ==  null || previousSessions.size() == 0)){

				activeSessions = 0;
				newSessions = 0;
				percentNewSessionAgainstActive = 0;
				logoutSessions = 0;
		
				if( vpnCurrentSessions != null && vpnCurrentSessions.size() > 0){
					Enumeration enm = null ;
					ArrayList sessionList = null;
					String sessionKey = null;
					boolean flag = true;

					enm = vpnCurrentSessions.keys();
					long vpnStartTime = 0;

					while(enm.hasMoreElements()){
						flag = true;
						sessionKey = (String)enm.nextElement();

						// flag will be set false, if the session previously 
						// found.
						if(previousSessions.containsKey(sessionKey)){
							flag = false;
						}
						
						// Unlike the non-empty case, this path does not check the start-time map
						// before counting. A key that is still in the map is overwritten with the
						// current time.
						if ( flag && previousSessionStartTime != null ){

							// storing the start time of the session
							vpnStartTime = System.currentTimeMillis();

							// Incrementing for each session found in current data
							// which is new session.
							newSessions++;

							sessionList = (ArrayList)vpnCurrentSessions.get(sessionKey);
							if(sessionList != null)
							newSessionsDDHash.put(sessionKey,sessionList);

							previousSessionStartTime.put(sessionKey,new Long(vpnStartTime));

						}
					}// end of while
				}
				// calculating percentage of new sessions against active sessions.
				if ( previousSessionStartTime != null )
					activeSessions = previousSessionStartTime.size();

				if(activeSessions>0){
					percentNewSessionAgainstActive = (newSessions * 100 )/ activeSessions;
				}
		}

		/*
		*   consider if the current session hash contains nothing since there
		* are no current, we can consider that there are no new sessions and
		* if there no current sessions then previous are sessions are logout sessions
		*/
		if(!isFirstTime && (vpnCurrentSessions == null || vpnCurrentSessions.size() == 0)){

				activeSessions=0.0;
				newSessions=0.0;
				percentNewSessionAgainstActive=0.0;
				logoutSessions=0.0;

				/* below for loop is added to find logged out sessions */
				if(previousSessions !=  null && previousSessions.size() > 0){

					Enumeration enm = previousSessions.keys();
					String sessionKey = null;
					ArrayList sessionList = null;
					long logoutTime = 0;

					while(enm.hasMoreElements()){

						sessionKey = (String)enm.nextElement();
			
						sessionList = (ArrayList)previousSessions.get(sessionKey);

						logoutTime = 0;
						time = System.currentTimeMillis();

						String logoutTimeStr = convertInstallDate(new Date(time));

						double session_duration=0;
						long session_start_time=0;
			
						// As above, sessions without a stored start time are neither counted nor
						// timed.
						if(previousSessionStartTime == null || !previousSessionStartTime.containsKey(sessionKey))
							continue;

						Long longObj = (Long)previousSessionStartTime.get(sessionKey);

						if(longObj == null)
							continue;

						session_start_time = ((Long)previousSessionStartTime.get(sessionKey)).longValue();  
						previousSessionStartTime.remove(sessionKey);
			
						// Just a double-check
						if(sessionList != null && sessionList.size() > 0){
							session_duration=(time - session_start_time)/(1000d*60d);

						if(session_duration < 0){
							continue;
						}else{

						// Adding logout time to the list.
						sessionList.add(logoutTimeStr);

						// Adding duration of the session to the list.
						sessionList.add(round(session_duration,2));

						// Incrementing for each session found in previous data
						// which is a logout session.
						logoutSessions++;

						// Adding the Logged out sessions into the DDHash
						sessionsLogoutDDHash.put(sessionKey,sessionList);
						}
					}
				}
						
				/* the start times still stored belong to the sessions that remain active */
                if(previousSessionStartTime != null){
                    activeSessions = previousSessionStartTime.size();
                }
			}
		}

		/*
		*   consider if the previous session hash contains nothing since there
		* are no sessions, we can consider that there will be  no change in
		* logged in sessions and there will no be no logged out sessions
		*/
		if(!isFirstTime && (previousSessions == null || previousSessions.size() == 0) && (vpnCurrentSessions == null || vpnCurrentSessions.size() == 0)){
			activeSessions=0.0;
			newSessions=0.0;
			percentNewSessionAgainstActive=0.0;
			logoutSessions=0.0;
		}

		/* if isFirstTime is true then the following busines logic have to be applied:
		*	1)All current session start time have to be stored into a hash to find all the new sessions in next iteration
		* 2)Active sessions are reported as the current count, the other calculated values (mentioned below)
		*	are reported as -5 for the first time
		*	3)From next iteration onwards normal calculations will be performed
		*/

		/*                  
			* 1) Active sessions: No. of sessions which are already logged in and still active.
			* 2) New sessions: Only sessions that have logged in after last click and before this click will be considered. 
			* 3) % of new sessions against active sessions:    
			* 4) logout sessions: Only sessions that have logged out after last click and before this click will be considered.
		*/

		if(isFirstTime){
			        // isFirstTime is cleared only here, after the set methods above have already
			        // run this cycle. That is why DTLS, VPN and RDP also see their first cycle as
			        // the first run.
			        isFirstTime = false;
                    if ( previousSessionStartTime == null ) 
                            previousSessionStartTime = new Hashtable();

                    activeSessions = 0.0;
                    newSessions = -5.0;
                    percentNewSessionAgainstActive = -5.0;
                    logoutSessions = -5.0;

					if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){
						activeSessions = vpnCurrentSessions.size();

						Enumeration enm = null ;
						String sessionKey = null;

						enm = vpnCurrentSessions.keys();
						time = System.currentTimeMillis();

						while(enm.hasMoreElements()){
							sessionKey = (String)enm.nextElement();
							previousSessionStartTime.put(sessionKey,new Long(time));
						}
					}
		}

		removeEndedStartTimes(previousSessions, vpnCurrentSessions);
		// Hashtable.clone is shallow: the snapshot shares the session lists with
		// currentSessionsDDHash. The logout step next cycle appends to those same lists.
		if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){

			previousSessions =  (Hashtable)vpnCurrentSessions.clone();
			currentSessionsDDHash = (Hashtable)vpnCurrentSessions.clone();

		}else{

			// An empty snapshot sends the next cycle down the "previous empty" path, where all its
			// sessions count as new.
			previousSessions =  new Hashtable();

		}
		// The measure order is fixed: active, new, percent new against active, logout. This must
		// match the order the measures are defined in.
		ArrayList measures = new ArrayList();
		measures.add(new Double(activeSessions));
		measures.add(new Double(newSessions));
		measures.add(new Double( percentNewSessionAgainstActive));
		measures.add(new Double(logoutSessions));
		/*
		*	add the measures  as a new measure
		*/
		addNewMeasure(icaInfo,measures);

	}catch(Exception ex){
			System.out.println("[CtxNsLoginTest] Exception occurred while calling the computeMeasures method "+ex);
			logToErrorFile("ERROR", "CtxNsLoginTest", EgInstallInfo.getStackTraceAsString(ex));	
			ex.printStackTrace();
	  }
	}

	/**
	 * Computes the DTLS ICA measures using the same diff rules as computeMeasures, with its own
	 * snapshot and start-time maps. It relies on isFirstTime, which computeMeasures clears after
	 * calling this method.
	 */
	public void setDtlsIcaConnections(ArrayList dtlsIcaconnList){

		try{

			long time = System.currentTimeMillis();

			String convertedTime = convertInstallDate(new Date(time));

			Hashtable dtlsIcaCurrentSessionsHash = new Hashtable();

			int dtlsIcaConnListSize = dtlsIcaconnList.size();
			for(int i = 0; i < dtlsIcaConnListSize; i++ ){

				ArrayList dtlsConn = (ArrayList)dtlsIcaconnList.get(i);

				// Each row is expected to hold six fields, with String values at indexes 0 to 2. A
				// different type throws, and the catch below skips the measure for this cycle.
				if(dtlsConn == null || dtlsConn.size() < 6)
					continue;

				ArrayList dtlsConnList = (ArrayList)dtlsConn.clone();

                String accessGateIp = (String)dtlsConnList.get(0);
                String clientIP = (String)dtlsConnList.get(1);
                String portNum = (String)dtlsConnList.get(2);
                Integer clientPort = (Integer)dtlsConnList.get(3);
                String vserverIP = (String)dtlsConnList.get(4);
                Integer vserverPort = (Integer)dtlsConnList.get(5);

                // The key uses the same "#~#" layout as ICA, and sessionStartTimeHash is shared.
                // An identical tuple under both kinds shares one first-seen time.
                String key = accessGateIp + "#~#" + clientIP + "#~#" + portNum + "#~#" + clientPort +"#~#"+vserverIP +"#~#"+vserverPort ;

				String startTime = (String)sessionStartTimeHash.get(key);

				if( startTime ==  null || startTime.trim().length() == 0){
					sessionStartTimeHash.put(key,convertedTime);
					dtlsConnList.add(convertedTime);
				}else{
					dtlsConnList.add(startTime);
				}

				// key a unique value and other are the values of the session
				dtlsIcaCurrentSessionsHash.put(key,dtlsConnList);

				// In user-principal mode the domain replaces field 1 as it appears in the name. No
				// alias lookup is made on this path.
				if(isReportByUpnSam){
					int index = accessGateIp.indexOf("@");

					if(index > 0){
						ArrayList tArrList = (ArrayList)dtlsConnList.clone();
						String domainName = accessGateIp.substring(index+1);
						tArrList.set(1,domainName);
						currentGeoHash.put(key,tArrList);
					}else{
						if(clientIP != null && clientIP.trim().length() > 0 && !clientIP.equalsIgnoreCase("-"))
						currentGeoHash.put(key,dtlsConnList);
					}
				}else{
					int index = accessGateIp.indexOf("@");

					if(index > 0){
						ArrayList tArrList = (ArrayList)dtlsConnList.clone();
						String userName = accessGateIp.substring(0,index);
						String domainName = accessGateIp.substring(index+1);

						String orgDomainName = (String)domainAliasHash.get(domainName);

						if(orgDomainName != null && orgDomainName.trim().length() > 0){
							tArrList.set(0,userName);
							tArrList.set(1,orgDomainName);
							currentGeoHash.put(key,tArrList);
						}else{
							tArrList.set(0,userName);
							tArrList.set(1,domainName);
							currentGeoHash.put(key,tArrList);
						}
					}else{

						String domainName = clientIP;

						String orgDomainName = (String)domainAliasHash.get(domainName);

						if(orgDomainName != null && orgDomainName.trim().length() > 0){
							ArrayList tArrList = (ArrayList)dtlsConnList.clone();
							tArrList.set(1,orgDomainName);
							currentGeoHash.put(key,tArrList);
						}else{

							if(clientIP != null && clientIP.trim().length() > 0 && !clientIP.equalsIgnoreCase("-"))
							currentGeoHash.put(key,dtlsConnList);
						}
					}
				}
			}

				double activeSessions=0,newSessions=0,percentNewSessionAgainstActive=0,logoutSessions=0;

                if(previousDtlsSessions == null || previousDtlsSessions.size() <= 0){
                    // Nothing to do since the previousDtlsSessions contains nothing;
                    // Implies the DD report for the new dtlsIca sessions cant be derived.
                }else if(dtlsIcaCurrentSessionsHash == null || dtlsIcaCurrentSessionsHash.size() <= 0){
                    // Nothing new sessions since the current sessions contains nothing
                }else if(previousDtlsSessions !=  null && previousDtlsSessions.size() > 0 && dtlsIcaCurrentSessionsHash != null && dtlsIcaCurrentSessionsHash.size() > 0){
                    activeSessions=0.0;
                    newSessions=0.0;
                    percentNewSessionAgainstActive=0.0;
                    logoutSessions=0.0;

					/* below for loop is added to find logged out sessions */
					if(previousDtlsSessions !=  null && previousDtlsSessions.size() > 0){

						Enumeration enm = previousDtlsSessions.keys();
						String sessionKey = null;
						ArrayList sessionList = null;
						long logoutTime = 0;

						while(enm.hasMoreElements()){

							sessionKey = (String)enm.nextElement();

                            sessionList = (ArrayList)previousDtlsSessions.get(sessionKey);

							// A previous DTLS session absent now is a logout, handled as in the
							// ICA diff.
							if(!dtlsIcaCurrentSessionsHash.containsKey(sessionKey)){

								logoutTime = 0;
								time = System.currentTimeMillis();

								String logoutTimeStr = convertInstallDate(new Date(time));

								double session_duration=0;
								long session_start_time=0;
                            
								if(previousDtlsSessionStartTime == null || !previousDtlsSessionStartTime.containsKey(sessionKey))
									continue;

								Long longObj = (Long)previousDtlsSessionStartTime.get(sessionKey);
						   
								if(longObj == null)
									continue;
								
								session_start_time = ((Long)previousDtlsSessionStartTime.get(sessionKey)).longValue();  
								previousDtlsSessionStartTime.remove(sessionKey);
                            
								// Just a double-check
								if(sessionList != null && sessionList.size() > 0) {
									// The duration is in minutes from the detection time, rounded
									// to 2 places. A negative value drops the logout.
									session_duration=(time - session_start_time)/(1000d*60d);

									if(session_duration < 0){
										continue;
									}else{

										// Adding logout time to the list.
										sessionList.add(logoutTimeStr);

										// Adding duration of the session to the list.
										sessionList.add(round(session_duration,2));

										// Incrementing for each session found in previous data
										// which is a logout session.
										logoutSessions++;

										// Adding the Logged out sessions into the DDHash
										dtlsSessionsLogoutDDHash.put(sessionKey,sessionList);
									}
								}
							}
						}
					}

					if(dtlsIcaCurrentSessionsHash !=  null && dtlsIcaCurrentSessionsHash.size() > 0){
						Enumeration enm = dtlsIcaCurrentSessionsHash.keys();
						String key = null;
						ArrayList sessionList = null;
						long start_time=0;

						while(enm.hasMoreElements()){

							key = (String)enm.nextElement();

							if(!previousDtlsSessions.containsKey(key)){}

							// As in ICA: only keys without a stored start time are counted as new.
							if(previousDtlsSessionStartTime == null)
								continue;

							// a session with a stored start time is not a new session
							if(previousDtlsSessionStartTime.containsKey(key))
								continue;

							if (previousDtlsSessionStartTime != null && !previousDtlsSessionStartTime.containsKey(key)){
								start_time = System.currentTimeMillis();

								newSessions++;
								sessionList = (ArrayList)dtlsIcaCurrentSessionsHash.get(key);

								if(sessionList != null)
									dtlsNewSessionsDDHash.put(key,sessionList);

								previousDtlsSessionStartTime.put(key,new Long(start_time));
							}
						}
					}

					if(previousDtlsSessionStartTime != null){
						activeSessions = previousDtlsSessionStartTime.size();
					}

					if(activeSessions > 0)
						percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
                }

            /*
              * If there is no data to compare (check the previous and
              * current have data to compare) but enough data is just
              * collected then Consider whole active sessions as new sessions.
              */

            if(!isFirstTime && (previousDtlsSessions == null || previousDtlsSessions.size() == 0)){
                    activeSessions = 0;
                    newSessions = 0;
                    percentNewSessionAgainstActive = 0;
                    logoutSessions = 0;

                    if(dtlsIcaCurrentSessionsHash !=  null && dtlsIcaCurrentSessionsHash.size() > 0){

                        Enumeration enm = null ;
                        ArrayList sessionList = null;
                        String sessionKey = null;
                        boolean flag = true;

                        enm = dtlsIcaCurrentSessionsHash.keys();

                        long vpnStartTime = 0;

                        while(enm.hasMoreElements()){
                            flag = true;
                            sessionKey = (String)enm.nextElement();

                            if(previousDtlsSessions.containsKey(sessionKey))
                                flag = false;


                            if ( flag && previousDtlsSessionStartTime != null ){


                            // storing the start time of the session
                            vpnStartTime = System.currentTimeMillis();

                            // Incrementing for each session found in current data
                            // which is new session.
                            newSessions++;

                            sessionList = (ArrayList)dtlsIcaCurrentSessionsHash.get(sessionKey);

                            if(sessionList != null)
                                dtlsNewSessionsDDHash.put(sessionKey,sessionList);

                            previousDtlsSessionStartTime.put(sessionKey,new Long(vpnStartTime));
                            }
                        }
                    }

                        if ( previousDtlsSessionStartTime !=  null )
                            activeSessions = previousDtlsSessionStartTime.size();

                        if ( activeSessions > 0)
                            percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
            }

            /*
              * consider if the current session hash contains nothing since there
              * are no current, we can consider that there are no new sessions and
              * if there no current sessions then previous are sessions are logout sessions
              */

            if(!isFirstTime && (dtlsIcaCurrentSessionsHash == null || dtlsIcaCurrentSessionsHash.size() == 0)){
                        activeSessions=0.0;
                        newSessions=0.0;
                        percentNewSessionAgainstActive=0.0;
                        logoutSessions=0.0;

                        /* below for loop is added to find logged out sessions */
                        if(previousDtlsSessions !=  null && previousDtlsSessions.size() > 0){
                            Enumeration enm = previousDtlsSessions.keys();
                            String sessionKey = null;
                            ArrayList sessionList = null;
                            long logoutTime = 0;

                            while(enm.hasMoreElements()){

                                sessionKey = (String)enm.nextElement();

                                sessionList = (ArrayList)previousDtlsSessions.get(sessionKey);

                                logoutTime = 0;
                                time = System.currentTimeMillis();

                                String logoutTimeStr = convertInstallDate(new Date(time));

                                double session_duration=0;
                                long session_start_time=0;

                                if(previousDtlsSessionStartTime == null || !previousDtlsSessionStartTime.containsKey(sessionKey))
                                    continue;

                            Long longObj = (Long)previousDtlsSessionStartTime.get(sessionKey);
                            if(longObj == null)
                                continue;

                                session_start_time = ((Long)previousDtlsSessionStartTime.get(sessionKey)).longValue();
                                previousDtlsSessionStartTime.remove(sessionKey);

                                // Just a double-check
								if(sessionList != null && sessionList.size() > 0){
									session_duration=(time - session_start_time)/(1000d*60d);

								if(session_duration < 0){
									continue;
								}else{

								// Adding logout time to the list.
								sessionList.add(logoutTimeStr);

								// Adding duration of the session to the list.
								sessionList.add(round(session_duration,2));

								// Incrementing for each session found in previous data
								// which is a logout session.
								logoutSessions++;

                                // Adding the Logged out sessions into the DDHash
                                dtlsSessionsLogoutDDHash.put(sessionKey,sessionList);
                                    }
                                }
                            }

                    /* the start times still stored belong to the sessions that remain active */
                    if(previousDtlsSessionStartTime != null){
                        activeSessions = previousDtlsSessionStartTime.size();
                    }
                }
            }

            /*
              * consider if the dtls previous session hash contains nothing since there
              * are no sessions, we can consider that there will be  no change in
              * logged in sessions and there will no be no logged out sessions
              */

            if(!isFirstTime && (previousDtlsSessions == null || previousDtlsSessions.size() == 0) && (dtlsIcaCurrentSessionsHash == null || dtlsIcaCurrentSessionsHash.size() == 0)){
                        activeSessions=0.0;
                        newSessions=0.0;
                        percentNewSessionAgainstActive=0.0;
                        logoutSessions=0.0;
            }


            /* if isFirstTime is true then the following busines logic have to be applied:
             *	1)All current session start time have to be stored into a hash to find all the new sessions in next iteration
             * 2)Active sessions are reported as the current count, the other calculated values (mentioned below)
             *	are reported as -5 for the first time
             *	3)From next iteration onwards normal calculations will be performed
             */

            /*
             * 1) Active sessions: No. of sessions which are already logged in and still active.
             * 2) New sessions: Only sessions that have logged in after last click and before this click will be considered.
             * 3) % of new sessions against active sessions:
             * 4) logout sessions: Only sessions that have logged out after last click and before this click will be considered.
             */

            if(isFirstTime){
                    if ( previousDtlsSessionStartTime == null )
                            previousDtlsSessionStartTime = new Hashtable();

                    activeSessions = 0.0;
                    newSessions = -5.0;
                    percentNewSessionAgainstActive = -5.0;
                    logoutSessions = -5.0;

                    if(dtlsIcaCurrentSessionsHash !=  null && dtlsIcaCurrentSessionsHash.size() > 0){
                        activeSessions = dtlsIcaCurrentSessionsHash.size();

						Enumeration enm = null ;
						String sessionKey = null;

                        enm = dtlsIcaCurrentSessionsHash.keys();
                        time = System.currentTimeMillis();

						while(enm.hasMoreElements()){
							sessionKey = (String)enm.nextElement();
                            previousDtlsSessionStartTime.put(sessionKey,new Long(time));
                        }
                    }
            }

            removeEndedStartTimes(previousDtlsSessions, dtlsIcaCurrentSessionsHash);
            // A shallow snapshot for the next cycle's diff. An empty current set resets it to an
            // empty table.
            if(dtlsIcaCurrentSessionsHash !=  null && dtlsIcaCurrentSessionsHash.size() > 0){
                previousDtlsSessions =  (Hashtable)dtlsIcaCurrentSessionsHash.clone();
                dtlsCurrentSessionsDDHash = (Hashtable)dtlsIcaCurrentSessionsHash.clone();
            }else{
                previousDtlsSessions =  new Hashtable();
            }



			// The same four-measure order as ICA.
			ArrayList measures = new ArrayList();
            measures.add(new Double(activeSessions));
            measures.add(new Double(newSessions));
            measures.add(new Double( percentNewSessionAgainstActive));
			measures.add(new Double(logoutSessions));
			/*
			*	add the measures  as a new measure
			*/
			addNewMeasure(dtlsIcaInfo,measures);
		}catch(Exception ex){
			System.out.println("[CtxNsLoginTest] Exception occurred while calling the setDtlsIcaConnections method "+ex);
			logToErrorFile("ERROR", "CtxNsLoginTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}

	/**
	 * Computes the VPN and AAA measures from the AAA session rows. Rows need at least 12 fields,
	 * as listed below.
	 */
	public void setVPNConnections(ArrayList vpnConnList){

		try{

		long time = System.currentTimeMillis();

		String convertedTime = convertInstallDate(new Date(time));

		Hashtable vpnCurrentSessions = new Hashtable();
		// Counts repeats of a key within this cycle only. It is used to number duplicates when all
		// VPN sessions are shown.
		Hashtable tempHash = new Hashtable();

		/*
		* vpnConnList contains the below mentioned values
		* ============================================
		 * 0-private static final int AAA_USERNAME = 0;
		 * 1-private static final int MAPPED_IP = 1;
		 * 2-private static final int START_TIME = 2;
		 * 3-private static final int SESSION_TYPE = 3;
		 * 4-private static final int NUMRXBYTES = 4;
		 * 5-private static final int NUMTXBYTES = 5;
		 * 6-private static final int CLIENT_IP = 6;
		 * 7-private static final int CLIENT_PORT = 7;
		 * 8-private static final int CONNECTION_ID = 8;
		 * 9-private static final int SOURCE_SUBNET_IP = 9;
		 * 10-private static final int VSERVER_IP = 10;
		 * 11-private static final int VSERVER_PORT = 11;
		*/

		int vpnConnListSize = vpnConnList.size();
		for(int i = 0; i < vpnConnListSize; i++ ){

			ArrayList vpnConn = (ArrayList)vpnConnList.get(i);

			if(vpnConn == null || vpnConn.size() < 12)
				continue;

			ArrayList vpnClone = (ArrayList)vpnConn.clone();

            String username = (String)vpnClone.get(0);
            String clientIP = (String)vpnClone.get(6);
            Integer clientPort = (Integer)vpnClone.get(7);
            String sessionID = (String)vpnClone.get(8);
            String vserverIP = (String)vpnClone.get(10);
            Integer vserverPort = (Integer)vpnClone.get(11);


            // -5 marks a missing port. Outside show-all mode that makes the row fail the "> 0"
            // check and get dropped.
            int clientPort2 = -5;
            int vserverPort2 = -5;

            if(clientPort != null)
            clientPort2 = clientPort.intValue();

            if(vserverPort != null)
            vserverPort2 = vserverPort.intValue();

            if(clientIP == null || clientIP.trim().equals("0.0.0.0"))
            {
                clientIP = "-";
            }

            if(vserverIP == null || vserverIP.trim().equals("0.0.0.0"))
            {
                vserverIP = "-";
            }

            String key = "";

            // In show-all mode, rows without ports or addresses are kept, and identical keys are
            // made unique instead of being merged.
            if(showAllVPNSession){

                key = username + "#~#" + clientIP + "#~#" + clientPort2 + "#~#" + vserverIP +"#~#"+vserverPort2 +"#~#"+sessionID;

                /* Duplicate keys get a running number after the user name so that no session is lost
                */
                Long tLongObj = (Long)tempHash.get(key);

                // Duplicates are numbered in order. For example, the second row with key
                // "bob#~#..." becomes "bob_1#~#..." and the third becomes "bob_2#~#...". The
                // numbering depends on row order, so a session can change key when earlier rows
                // come or go.
                if(tLongObj != null){

                    long dummyLong = tLongObj.longValue();

                    dummyLong++;

                    tempHash.put(key,new Long(dummyLong));

                    key = username + "_" + dummyLong + "#~#" + clientIP + "#~#" + clientPort2 + "#~#" + vserverIP +"#~#"+vserverPort2 +"#~#"+sessionID;
                }else{
                    tempHash.put(key,new Long(0));
                }

                String startTime = (String)sessionStartTimeHash.get(key);
                
                if( startTime ==  null || startTime.trim().length() == 0){
                    sessionStartTimeHash.put(key,convertedTime);

                    vpnClone.add(convertedTime);
                }else{
                    vpnClone.add(startTime);
                }

                // key a unique value and other are the values of the session
                vpnCurrentSessions.put(key,vpnClone);

            }else{
                // Outside show-all mode, a row needs positive ports and real IPs on both sides.
                // Rows with the same key overwrite each other, so only one survives.
                if(clientPort2 <= 0 || vserverPort2 <= 0 || clientIP.trim().equals("-") || vserverIP.trim().equals("-"))
                    continue;

                key = username + "#~#" + clientIP + "#~#" + clientPort2 + "#~#" + vserverIP +"#~#"+vserverPort2 +"#~#"+sessionID;
                String startTime = (String)sessionStartTimeHash.get(key);
            
                if( startTime ==  null || startTime.trim().length() == 0){
                    sessionStartTimeHash.put(key,convertedTime);

                    vpnClone.add(convertedTime);
                }else{
                    vpnClone.add(startTime);
                }

                // key a unique value and other are the values of the session
                vpnCurrentSessions.put(key,vpnClone);
            }
		}

		double activeSessions=0,newSessions=0,percentNewSessionAgainstActive=0,logoutSessions=0;

		// The diff follows the same cases as ICA, using the VPN snapshot and start-time maps.
		if(previousVPNSessions == null || previousVPNSessions.size() <= 0){
			// Nothing to do since the previousVPNSessions contains nothing;
			// Implies the DD report for the new vpn sessions cant be derived.
		}else if(vpnCurrentSessions == null || vpnCurrentSessions.size() <= 0){

			// Nothing new sessions since the current sessions contains nothing
		}else if(previousVPNSessions !=  null && previousVPNSessions.size() > 0 && vpnCurrentSessions != null && vpnCurrentSessions.size() > 0){

					activeSessions=0.0;
					newSessions=0.0;
					percentNewSessionAgainstActive=0.0;
					logoutSessions=0.0;

					/* below for loop is added to find logged out sessions */
					if(previousVPNSessions !=  null && previousVPNSessions.size() > 0){

						Enumeration enm = previousVPNSessions.keys();
						String sessionKey = null;
						ArrayList sessionList = null;
						long logoutTime = 0;

						while(enm.hasMoreElements()){

							sessionKey = (String)enm.nextElement();

							sessionList = (ArrayList)previousVPNSessions.get(sessionKey);

							// A previous VPN session missing now is a logout, but only if it has a
							// stored start time.
							if(!vpnCurrentSessions.containsKey(sessionKey)){

								logoutTime = 0;
								time = System.currentTimeMillis();

								String logoutTimeStr = convertInstallDate(new Date(time));

								double session_duration=0;
								long session_start_time=0;
							
								if(previousVPNSessionStartTime == null || !previousVPNSessionStartTime.containsKey(sessionKey))
									continue;

								Long longObj = (Long)previousVPNSessionStartTime.get(sessionKey);
								if(longObj == null)
									continue;

								session_start_time = ((Long)previousVPNSessionStartTime.get(sessionKey)).longValue();  
								previousVPNSessionStartTime.remove(sessionKey);
				
								// Just a double-check
								if(sessionList != null && sessionList.size() > 0){
									// The duration is in minutes, for example 1,800,000 ms /
									// 60,000 = 30.0. A negative value skips the logout.
									session_duration=(time - session_start_time)/(1000d*60d);

									if(session_duration < 0){
										continue;
									}else{

										// Adding logout time to the list.
										sessionList.add(logoutTimeStr);

										// Adding duration of the session to the list.
										sessionList.add(round(session_duration,2));

										// Incrementing for each session found in previous data
										// which is a logout session.
										logoutSessions++;

										// Adding the Logged out sessions into the DDHash
										vpnSessionsLogoutDDHash.put(sessionKey,sessionList);
                                    }
                                }
                            }
                        }
                    }

					if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){
							Enumeration enm = vpnCurrentSessions.keys();
							String sessionKey = null;
							long vpnStartTime = 0;

						ArrayList sessionList = null;

						while(enm.hasMoreElements()){
							sessionKey = (String)enm.nextElement();

							if(!previousVPNSessions.containsKey(sessionKey)){}

							// Only keys without a stored start time count as new. This keeps
							// sessions seeded on the first run from being counted again.
							if(previousVPNSessionStartTime == null)
								continue;

							// check to avoid detection of existing sessions as new sessions
							if(previousVPNSessionStartTime.containsKey(sessionKey))
								continue;

							if (previousVPNSessionStartTime != null && !previousVPNSessionStartTime.containsKey(sessionKey)){
								// storing the start time of the session
								vpnStartTime = System.currentTimeMillis();

								// Incrementing for each session found in current data which is new session.
								newSessions++;

								sessionList = (ArrayList)vpnCurrentSessions.get(sessionKey);

								if(sessionList != null) 
								vpnNewSessionsDDHash.put(sessionKey,sessionList);

								previousVPNSessionStartTime.put(sessionKey,new Long(vpnStartTime));
							}
						}// end of while
				}
				if(previousVPNSessionStartTime != null){
					// The remaining start times define the active count. The percentage uses it as
					// denominator, with a zero check.
					activeSessions = previousVPNSessionStartTime.size();
				}

				if(activeSessions > 0)
					percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
			}

			/* If there is no data to compare (check the previous and 
			* current have data to compare) but enough data is just 
			* collected then Consider whole active sessions as new sessions.
			*/
			if(!isFirstTime && (previousVPNSessions ==  null || previousVPNSessions.size() == 0)){

				activeSessions = 0;
				newSessions = 0;
				percentNewSessionAgainstActive = 0;
				logoutSessions = 0;
		
				if( vpnCurrentSessions != null && vpnCurrentSessions.size() > 0){
					Enumeration enm = null ;
					ArrayList sessionList = null;
					String sessionKey = null;
					boolean flag = true;

					enm = vpnCurrentSessions.keys();
					long vpnStartTime = 0;

					while(enm.hasMoreElements()){
						flag = true;
						sessionKey = (String)enm.nextElement();

						// flag will be set false if the session previously 
						// found or not
						// check to avoid detection of existing sessions as new sessions
						if(previousVPNSessions.containsKey(sessionKey)){
							flag = false;
						}
						
						if ( flag && previousVPNSessionStartTime != null ){

							// storing the start time of the session
							vpnStartTime = System.currentTimeMillis();

							// Incrementing for each session found in current data
							// which is new session.
							newSessions++;

							sessionList = (ArrayList)vpnCurrentSessions.get(sessionKey);
							if(sessionList != null) 
							vpnNewSessionsDDHash.put(sessionKey,sessionList);

							previousVPNSessionStartTime.put(sessionKey,new Long(vpnStartTime));

						}
					}// end of while
				}
				// calculating percentage of new sessions against active sessions.
				if ( previousVPNSessionStartTime !=  null )
					activeSessions = previousVPNSessionStartTime.size();

				if(activeSessions > 0)
					percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
			}

			/*   consider if the vpn current session hash contains nothing since there
			* are no current, we can consider that there are no new sessions and
			* if there no current sessions then previous are sessions are logout sessions
			*/
			if(!isFirstTime && (vpnCurrentSessions == null || vpnCurrentSessions.size() == 0)){
				activeSessions=0.0;
				newSessions=0.0;
				percentNewSessionAgainstActive=0.0;
				logoutSessions=0.0;

				/* below for loop is added to find logged out sessions */
				if(previousVPNSessions !=  null && previousVPNSessions.size() > 0){
					Enumeration enm = previousVPNSessions.keys();
					String sessionKey = null;
					ArrayList sessionList = null;
					long logoutTime = 0;

					while(enm.hasMoreElements()){

						sessionKey = (String)enm.nextElement();
			
						sessionList = (ArrayList)previousVPNSessions.get(sessionKey);

						logoutTime = 0;
						time = System.currentTimeMillis();

						String logoutTimeStr = convertInstallDate(new Date(time));

						double session_duration=0;
						long session_start_time=0;
			
						if(previousVPNSessionStartTime == null || !previousVPNSessionStartTime.containsKey(sessionKey))
							continue;   

						Long longObj = (Long)previousVPNSessionStartTime.get(sessionKey);
						if(longObj == null)
								continue;

						session_start_time = ((Long)previousVPNSessionStartTime.get(sessionKey)).longValue();  
						previousVPNSessionStartTime.remove(sessionKey);
			
						// Just a double-check
						if(sessionList != null && sessionList.size() > 0){
						session_duration=(time - session_start_time)/(1000d*60d);

						if(session_duration < 0){
							continue;
						}else{

						// Adding logout time to the list.
						sessionList.add(logoutTimeStr);
						// Adding duration of the session to the list.
						sessionList.add(round(session_duration,2));
						// Incrementing for each session found in previous data
						// which is a logout session.
						logoutSessions++;
						// Adding the Logged out sessions into the DDHash
						vpnSessionsLogoutDDHash.put(sessionKey,sessionList);
						}
					}
				}
						
				/* the start times still stored belong to the sessions that remain active */
				if(previousVPNSessionStartTime != null){
					activeSessions = previousVPNSessionStartTime.size();
				}
			}
		}

		/* consider if the vpn previous session hash contains nothing since there
		* are no sessions, we can consider that there will be  no change in
		* logged in sessions and there will no be no logged out sessions
		 */
		if(!isFirstTime && (previousVPNSessions == null || previousVPNSessions.size() == 0) && (vpnCurrentSessions == null || vpnCurrentSessions.size() == 0)){
			activeSessions=0.0;
			newSessions=0.0;
			percentNewSessionAgainstActive=0.0;
			logoutSessions=0.0;
		}
		/* if isFirstTime is true then the following busines logic have to be applied:
		*	1)All current session start time have to be stored into a hash to find all the new sessions in next iteration
		* 2)Active sessions are reported as the current count, the other calculated values (mentioned below)
		*	are reported as -5 for the first time
		*	3)From next iteration onwards normal calculations will be performed
		*/

		/*                  
		* 1) Active sessions: No. of sessions which are already logged in and still active.
		* 2) New sessions: Only sessions that have logged in after last click and before this click will be considered. 
		* 3) % of new sessions against active sessions:    
		* 4) logout sessions: Only sessions that have logged out after last click and before this click will be considered.
		*/
		if(isFirstTime){

			if ( previousVPNSessionStartTime == null ) 
			previousVPNSessionStartTime = new Hashtable();

			activeSessions = 0.0;
			newSessions = -5.0;
			percentNewSessionAgainstActive = -5.0;
			logoutSessions = -5.0;

				if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){
					activeSessions = vpnCurrentSessions.size();

					Enumeration enm = null ;
					String sessionKey = null;

					enm = vpnCurrentSessions.keys();
					time = System.currentTimeMillis();

					while(enm.hasMoreElements()){
						sessionKey = (String)enm.nextElement();
						previousVPNSessionStartTime.put(sessionKey,new Long(time));
					}
				}
		}

		removeEndedStartTimes(previousVPNSessions, vpnCurrentSessions);
		// A shallow snapshot and detail table for the next cycle.
		if(vpnCurrentSessions !=  null && vpnCurrentSessions.size() > 0){

			previousVPNSessions =  (Hashtable)vpnCurrentSessions.clone();
			vpnCurrentSessionsDDHash = (Hashtable)vpnCurrentSessions.clone();

		}else{

			previousVPNSessions =  new Hashtable();

		}
		ArrayList measures = new ArrayList();
		measures.add(new Double(activeSessions));
		measures.add(new Double(newSessions));
		measures.add(new Double( percentNewSessionAgainstActive));
		measures.add(new Double(logoutSessions));
		/*
		*	add the measures  as a new measure
		*/
		addNewMeasure(vpnInfo,measures);

	}catch(Exception ex){
			System.out.println("[CtxNsLoginTest] Exception occurred while calling the setVPNConnections method "+ex);
			logToErrorFile("ERROR", "CtxNsLoginTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
	  }
	}

	/**
	 * Computes the RDP measures. It is called only when Show_rdp_session is yes or true. Rows need
	 * at least 5 fields, as listed below.
	 */
	public void setRDPConnections(ArrayList rdpConnList){

		try{

		long time = System.currentTimeMillis();

		String convertedTime = convertInstallDate(new Date(time));

		Hashtable rdpCurrentSessions = new Hashtable();

		/*
		* rdpConnList contains the below mentioned values
		* ============================================
		 * 0 - private static final int AAA_USERNAME = 0;
		 * 1 - private static final int CLIENT_IP = 1;
		 * 2 - private static final int CLIENT_PORT = 2;
		 * 3 - private static final int CONNECTION_ID = 3;
		 * 4 - private static final int VSERVER_PORT = 4;
		*/

		int rdpConnListSize = rdpConnList.size();
		for(int i = 0; i < rdpConnListSize; i++ ){

			ArrayList rdpConn = (ArrayList)rdpConnList.get(i);

			// Shorter rows are skipped. The fields are cast to String and Integer as listed, and a
			// mismatch ends this method through the catch.
			if(rdpConn == null || rdpConn.size() < 5)
				continue;

			ArrayList rdpClone = (ArrayList)rdpConn.clone();

            String username = (String)rdpClone.get(0);
            String clientIP = (String)rdpClone.get(1);
            Integer clientPort = (Integer)rdpClone.get(2);
            String sessionID = (String)rdpClone.get(3);
            Integer vserverPort = (Integer)rdpClone.get(4);


            String key = "";

            // The key is user, client IP, client port, session id and vserver port. Unlike VPN, a
            // null port stays as "null" in the key, and rows are not filtered.
            key = username + "#~#" + clientIP + "#~#" + clientPort +"#~#"+sessionID +"#~#"+vserverPort ;

			String startTime = (String)sessionStartTimeHash.get(key);
                
            if( startTime ==  null || startTime.trim().length() == 0){
                sessionStartTimeHash.put(key,convertedTime);
                rdpClone.add(convertedTime);
            }else{
            	rdpClone.add(startTime);
            }

                // key a unique value and other are the values of the session
            rdpCurrentSessions.put(key,rdpClone);
		}

		double activeSessions=0,newSessions=0,percentNewSessionAgainstActive=0,logoutSessions=0;

		// The diff follows the same cases as ICA, using the RDP snapshot and start-time maps.
		if(previousRdpSessions == null || previousRdpSessions.size() <= 0){
			// Nothing to do since the previousRdpSessions contains nothing;
			// Implies the DD report for the new rdp sessions cant be derived.
		}else if(rdpCurrentSessions == null || rdpCurrentSessions.size() <= 0){

			// Nothing new sessions since the current sessions contains nothing
		}else if(previousRdpSessions !=  null && previousRdpSessions.size() > 0 && rdpCurrentSessions != null && rdpCurrentSessions.size() > 0){

					activeSessions=0.0;
					newSessions=0.0;
					percentNewSessionAgainstActive=0.0;
					logoutSessions=0.0;

					/* below for loop is added to find logged out sessions */
					if(previousRdpSessions !=  null && previousRdpSessions.size() > 0){

						Enumeration enm = previousRdpSessions.keys();
						String sessionKey = null;
						ArrayList sessionList = null;
						long logoutTime = 0;

						while(enm.hasMoreElements()){

							sessionKey = (String)enm.nextElement();

							sessionList = (ArrayList)previousRdpSessions.get(sessionKey);

							// A previous RDP session missing now is a logout, if it has a stored
							// start time.
							if(!rdpCurrentSessions.containsKey(sessionKey)){

								logoutTime = 0;
								time = System.currentTimeMillis();

								String logoutTimeStr = convertInstallDate(new Date(time));

								double session_duration=0;
								long session_start_time=0;
							
								if(previousRdpSessionStartTime == null || !previousRdpSessionStartTime.containsKey(sessionKey))
									continue;

								Long longObj = (Long)previousRdpSessionStartTime.get(sessionKey);
								if(longObj == null)
									continue;

								session_start_time = ((Long)previousRdpSessionStartTime.get(sessionKey)).longValue();  
								previousRdpSessionStartTime.remove(sessionKey);
				
								// Just a double-check
								if(sessionList != null && sessionList.size() > 0){
									// The duration is in minutes, rounded to 2 places. A negative
									// value skips the logout.
									session_duration=(time - session_start_time)/(1000d*60d);

									if(session_duration < 0){
										continue;
									}else{

										// Adding logout time to the list.
										sessionList.add(logoutTimeStr);

										// Adding duration of the session to the list.
										sessionList.add(round(session_duration,2));

										// Incrementing for each session found in previous data
										// which is a logout session.
										logoutSessions++;

										// Adding the Logged out sessions into the DDHash
										rdpSessionsLogoutDDHash.put(sessionKey,sessionList);
                                    }
                                }
                            }
                        }
                    }

					if(rdpCurrentSessions !=  null && rdpCurrentSessions.size() > 0){
							Enumeration enm = rdpCurrentSessions.keys();
							String sessionKey = null;
							long vpnStartTime = 0;

						ArrayList sessionList = null;

						while(enm.hasMoreElements()){
							sessionKey = (String)enm.nextElement();

							if(!previousRdpSessions.containsKey(sessionKey)){}

							// Only keys with no stored start time count as new.
							if(previousRdpSessionStartTime == null)
								continue;

							// check to avoid detection of existing sessions as new sessions
							if(previousRdpSessionStartTime.containsKey(sessionKey))
								continue;

							if (previousRdpSessionStartTime != null && !previousRdpSessionStartTime.containsKey(sessionKey)){
								// storing the start time of the session
								vpnStartTime = System.currentTimeMillis();

								// Incrementing for each session found in current data which is new session.
								newSessions++;

								sessionList = (ArrayList)rdpCurrentSessions.get(sessionKey);

								if(sessionList != null) 
								rdpNewSessionsDDHash.put(sessionKey,sessionList);

								previousRdpSessionStartTime.put(sessionKey,new Long(vpnStartTime));
							}
						}// end of while
				}
				if(previousRdpSessionStartTime != null){
					activeSessions = previousRdpSessionStartTime.size();
				}

				if(activeSessions > 0)
					percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
			}

			/* If there is no data to compare (check the previous and 
			* current have data to compare) but enough data is just 
			* collected then Consider whole active sessions as new sessions.
			*/
			if(!isFirstTime && (previousRdpSessions ==  null || previousRdpSessions.size() == 0)){

				activeSessions = 0;
				newSessions = 0;
				percentNewSessionAgainstActive = 0;
				logoutSessions = 0;
		
				if( rdpCurrentSessions != null && rdpCurrentSessions.size() > 0){
					Enumeration enm = null ;
					ArrayList sessionList = null;
					String sessionKey = null;
					boolean flag = true;

					enm = rdpCurrentSessions.keys();
					long vpnStartTime = 0;

					while(enm.hasMoreElements()){
						flag = true;
						sessionKey = (String)enm.nextElement();

						// flag will be set false if the session previously 
						// found or not
						// check to avoid detection of existing sessions as new sessions
						if(previousRdpSessions.containsKey(sessionKey)){
							flag = false;
						}
						
						if ( flag && previousRdpSessionStartTime != null ){

							// storing the start time of the session
							vpnStartTime = System.currentTimeMillis();

							// Incrementing for each session found in current data
							// which is new session.
							newSessions++;

							sessionList = (ArrayList)rdpCurrentSessions.get(sessionKey);
							if(sessionList != null) 
							rdpNewSessionsDDHash.put(sessionKey,sessionList);

							previousRdpSessionStartTime.put(sessionKey,new Long(vpnStartTime));

						}
					}// end of while
				}
				// calculating percentage of new sessions against active sessions.
				if ( previousRdpSessionStartTime !=  null )
					activeSessions = previousRdpSessionStartTime.size();

				if(activeSessions > 0)
					percentNewSessionAgainstActive = (newSessions * 100)/activeSessions;
			}

			/*   consider if the rdp current session hash contains nothing since there
			* are no current, we can consider that there are no new sessions and
			* if there no current sessions then previous are sessions are logout sessions
			*/
			if(!isFirstTime && (rdpCurrentSessions == null || rdpCurrentSessions.size() == 0)){
				activeSessions=0.0;
				newSessions=0.0;
				percentNewSessionAgainstActive=0.0;
				logoutSessions=0.0;

				/* below for loop is added to find logged out sessions */
				if(previousRdpSessions !=  null && previousRdpSessions.size() > 0){
					Enumeration enm = previousRdpSessions.keys();
					String sessionKey = null;
					ArrayList sessionList = null;
					long logoutTime = 0;

					while(enm.hasMoreElements()){

						sessionKey = (String)enm.nextElement();
			
						sessionList = (ArrayList)previousRdpSessions.get(sessionKey);

						logoutTime = 0;
						time = System.currentTimeMillis();

						String logoutTimeStr = convertInstallDate(new Date(time));

						double session_duration=0;
						long session_start_time=0;
			
						if(previousRdpSessionStartTime == null || !previousRdpSessionStartTime.containsKey(sessionKey))
							continue;   

						Long longObj = (Long)previousRdpSessionStartTime.get(sessionKey);
						if(longObj == null)
								continue;

						session_start_time = ((Long)previousRdpSessionStartTime.get(sessionKey)).longValue();  
						previousRdpSessionStartTime.remove(sessionKey);
			
						// Just a double-check
						if(sessionList != null && sessionList.size() > 0){
						session_duration=(time - session_start_time)/(1000d*60d);

						if(session_duration < 0){
							continue;
						}else{

						// Adding logout time to the list.
						sessionList.add(logoutTimeStr);
						// Adding duration of the session to the list.
						sessionList.add(round(session_duration,2));
						// Incrementing for each session found in previous data
						// which is a logout session.
						logoutSessions++;
						// Adding the Logged out sessions into the DDHash
						rdpSessionsLogoutDDHash.put(sessionKey,sessionList);
						}
					}
				}
						
				/* the start times still stored belong to the sessions that remain active */
				if(previousRdpSessionStartTime != null){
					activeSessions = previousRdpSessionStartTime.size();
				}
			}
		}

		/* consider if the rdp previous session hash contains nothing since there
		* are no sessions, we can consider that there will be  no change in
		* logged in sessions and there will no be no logged out sessions
		 */
		if(!isFirstTime && (previousRdpSessions == null || previousRdpSessions.size() == 0) && (rdpCurrentSessions == null || rdpCurrentSessions.size() == 0)){
			activeSessions=0.0;
			newSessions=0.0;
			percentNewSessionAgainstActive=0.0;
			logoutSessions=0.0;
		}
		/* if isFirstTime is true then the following busines logic have to be applied:
		*	1)All current session start time have to be stored into a hash to find all the new sessions in next iteration
		* 2)Active sessions are reported as the current count, the other calculated values (mentioned below)
		*	are reported as -5 for the first time
		*	3)From next iteration onwards normal calculations will be performed
		*/

		/*                  
		* 1) Active sessions: No. of sessions which are already logged in and still active.
		* 2) New sessions: Only sessions that have logged in after last click and before this click will be considered. 
		* 3) % of new sessions against active sessions:    
		* 4) logout sessions: Only sessions that have logged out after last click and before this click will be considered.
		*/
		if(isFirstTime){

			if ( previousRdpSessionStartTime == null ) 
			previousRdpSessionStartTime = new Hashtable();

			activeSessions = 0.0;
			newSessions = -5.0;
			percentNewSessionAgainstActive = -5.0;
			logoutSessions = -5.0;

				if(rdpCurrentSessions !=  null && rdpCurrentSessions.size() > 0){
					activeSessions = rdpCurrentSessions.size();

					Enumeration enm = null ;
					String sessionKey = null;

					enm = rdpCurrentSessions.keys();
					time = System.currentTimeMillis();

					while(enm.hasMoreElements()){
						sessionKey = (String)enm.nextElement();
						previousRdpSessionStartTime.put(sessionKey,new Long(time));
					}
				}
		}

		removeEndedStartTimes(previousRdpSessions, rdpCurrentSessions);
		// A shallow snapshot for the next cycle.
		if(rdpCurrentSessions !=  null && rdpCurrentSessions.size() > 0){

			previousRdpSessions =  (Hashtable)rdpCurrentSessions.clone();
			rdpCurrentSessionsDDHash = (Hashtable)rdpCurrentSessions.clone();

		}else{

			previousRdpSessions =  new Hashtable();

		}
		ArrayList measures = new ArrayList();
		measures.add(new Double(activeSessions));
		measures.add(new Double(newSessions));
		measures.add(new Double( percentNewSessionAgainstActive));
		measures.add(new Double(logoutSessions));
		/*
		*	add the measures  as a new measure
		*/
		addNewMeasure(rdpInfo,measures);

	}catch(Exception ex){
			System.out.println("[CtxNsLoginTest] Exception occurred while calling the setRDPConnections method "+ex);
			logToErrorFile("ERROR", "CtxNsLoginTest", EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
	  }
	}

	/**
	 * Formats a time as "MM/dd/yyyy HH:mm" in the US locale, for example "07/15/2023 14:05". It
	 * returns "-" if any step throws, and the exception is only printed.
	 */
	private String convertInstallDate(Date time){

		String convertedTime = "-";

		try{

			// With manager time on, EgDateInfo.egetDate gives a string that is parsed back as
			// "dd/MM/yyyy HH:mm:ss". The result then replaces the local time before formatting.
			if(showMgrTime){
				EgDateInfo eg=new EgDateInfo();
				time = new  SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(eg.egetDate(time));
			}

			Locale locale = Locale.US;
       
			StringBuffer sb = new StringBuffer("");
			// The date and time parts are formatted with one formatter by changing its pattern.
			// The 24-hour HH keeps afternoon times distinct without an AM/PM marker.
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", locale);
			sb.append(sdf.format(time));
			sdf.applyPattern("HH:mm");
			sb.append(" ");
			sb.append(sdf.format(time));
			convertedTime = sb.toString();
		}catch(Exception pe){System.out.println(pe);}

		return convertedTime;
	}

	/**
	 * Drops the first-seen display time of every previous key that is absent from the current set.
	 */
	private void removeEndedStartTimes(Hashtable previous, Hashtable current){
		if(previous == null)
			return;
		Enumeration enm = previous.keys();
		while(enm.hasMoreElements()){
			Object k = enm.nextElement();
			if(current == null || !current.containsKey(k))
				sessionStartTimeHash.remove(k);
		}
	}

	/**
	 * Sends the geo details to the manager only when the set of geo keys differs from the last
	 * call. Changes to a row's values under the same key are not detected.
	 */
	private void setGeoDetails(){

		boolean isReport = false;
		
		if(currentGeoHash != null && previousGeoHash != null){
			// The sizes differ, or a key is present on only one side, which means the session set
			// changed and must be reported.
			if(currentGeoHash.size() == previousGeoHash.size()){

				Enumeration enmu1 = currentGeoHash.keys();

				String tStr = null;

				while(enmu1.hasMoreElements()){
					tStr = (String)enmu1.nextElement();

					if(tStr != null && ((ArrayList)previousGeoHash.get(tStr)) == null){
						isReport = true;
						break;
					}
				}

				if(!isReport){
					Enumeration enmu2 = previousGeoHash.keys();

					String tStr2 = null;

					while(enmu2.hasMoreElements()){
						tStr2 = (String)enmu2.nextElement();

						if(tStr2 != null && ((ArrayList)currentGeoHash.get(tStr2)) == null){
							isReport = true;
							break;
						}
					}
				}
			}
			else
				isReport = true;
		}else
			isReport = true;

		// The snapshot is updated even when nothing is reported, so the next comparison is against
		// this cycle.
		previousGeoHash = (Hashtable)currentGeoHash.clone();

		if(!isReport)
			return;

		// The manager gets all current geo rows under one "targetHost@reportingName" key. It gets
		// a clone, so later changes to currentGeoHash do not change what was sent.
		String targetHostID = targetHost + "@" + reportingName;		
		Hashtable geoHashCloned = new Hashtable();
		geoHashCloned.put(targetHostID,(Hashtable)currentGeoHash.clone());
		// Creating the thread object sends the data. No reference is kept here.
		new CtxNsSessionDataSentToMgrThread(geoHashCloned);
	}
}
