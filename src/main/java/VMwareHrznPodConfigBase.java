/*
 * Collects VMware Horizon pod configuration through the connection server's REST API and caches
 * each JSON response in the shared urlsResponse table under the key "<resultKey>:<reportingName>".
 * computeValues limits collection to about once per measure period. collectAPIMeasures then
 * authenticates, reusing the last working credentials or trying the configured servers in turn
 * through loginToHorizon, and sends every fixed GET and every query-service POST over one HTTP
 * client. After that it copies several raw responses to derived keys. Login stores a JSESSIONID
 * and CSRF token per reportingName in sessnDtls, and every later request reads them back with the
 * server name from finalSucceedCrdntls, so a login must come before any request. A non-200 reply
 * triggers a logout, one re-login and one retry, and query-service results are paged, merged and
 * then deleted on the server.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;

/**
 * Every static table below is shared by all instances in the JVM and partitioned by reportingName,
 * so several reports with different reportingName values can run side by side without overwriting
 * each other's sessions or results.
 */
public class VMwareHrznPodConfigBase extends GenericTest {
	/**
	 * Maps reportingName to a Long holding the millisecond time of the last collection. It is
	 * static so the once-per-period check in computeValues holds across instances that share a
	 * reportingName, not just within one object.
	 */
	private static Hashtable lastTimeTable = new Hashtable();
	//This will be having the succeeded credentials after the connection server authentication
	protected static Hashtable finalSucceedCrdntls = new Hashtable();
	//This will have the session details 
	protected static Hashtable sessnDtls = new Hashtable();
	//This will have the configured connection server details
	private static Hashtable connSrvrs = new Hashtable();
	/**
	 * Maps a result key to a REST path that is fetched with GET. The full URL is PROTOCOL + server
	 * name + path.
	 */
	private static Hashtable getRequestUrls = new Hashtable();
	/**
	 * Maps a result key to "entityType,queryEntityType". collectAPIMeasures splits the value at
	 * the first comma and sends both halves in a query-service POST body.
	 */
	private static Hashtable postRequestUrls = new Hashtable();
	/**
	 * Keyed "<resultKey>:<reportingName>". Values are usually JSON strings, but the farm and
	 * desktop keys hold an ArrayList of per-id JSON strings, so readers must not assume String.
	 */
	public static Hashtable urlsResponse = new Hashtable();
	
	//Report Specific static constant 
	private static final String PROTOCOL = "https://";
	/**
	 * Appended after PROTOCOL and the connection server host, which is why the host is configured
	 * without a scheme.
	 */
	private static final String LOGIN_URL = "/view-vlsi/rest/v1/login";
	private static final String LOGOUT_URL = "/view-vlsi/rest/v1/logout";
	private static final String PARAM_DELIMITER = ",";
	/**
	 * Passwords are split on this multi-character token rather than on a comma, so a password may
	 * itself contain commas.
	 */
	private static final String PASS_DELIMITER = "#~#";
	private static final String CONST_EXCEPTION = "EXCEPTION";
	private static final String CONST_DEBUG = "DEBUG";
	private static final String currntClassName = "VMwareHrznPodConfigBase";
	private static final long sleepPeriod = 5000L;

	//Time of the last collection
	private long lastUpdatedTime = 0L;
	
	//For logging. if the below both static is true the all the logs will be logged
	static boolean isDebug = false;
    static boolean isDebug_methodEntryExit = false;

	/**
	 * Written over a raw response key once its body has been copied to its derived keys.
	 * getUrlRspnsById treats this exact text as "no data" and skips it.
	 */
	static final String WAITING_FOR_NEXT_RUN = "Waiting for next run";

	//Suffix appended to every result key of this report
	String rprtngNamePrfxCln = ":" + reportingName;
  	
    static {
		//GET request URLs keyed by their result key
		getRequestUrls.put("HrznPODVctrSrvrs_cf", "/view-vlsi/rest/v1/VirtualCenter/List");
		getRequestUrls.put("HrznPODGateways_cf", "/view-vlsi/rest/v1/Gateway/List");
		// The keys without a _cf suffix (ConnectionServer, RADIUSAuthenticator, AdminUserOrGroup,
		// Role, Permission, AccessGroup, site, UnauthenticatedAccessUser) are raw responses.
		// collectAPIMeasures copies each of them to one or more derived keys, then replaces it
		// with WAITING_FOR_NEXT_RUN.
		getRequestUrls.put("ConnectionServer", "/view-vlsi/rest/v1/ConnectionServer/List");
		getRequestUrls.put("HrznPODSamlAuth_cf1", "/view-vlsi/rest/v1/SAMLAuthenticator/List");
		getRequestUrls.put("RADIUSAuthenticator", "/view-vlsi/rest/v1/RADIUSAuthenticator/List");
		getRequestUrls.put("HrznPODInstClnAc_cf", "/view-vlsi/rest/v1/InstantCloneEngineDomainAdministrator/List");
		getRequestUrls.put("HrznLcnCusExpPrg_cf", "/view-vlsi/rest/v1/CEIP/get");
		getRequestUrls.put("HrznPODGlblStgs_cf", "/view-vlsi/rest/v1/globalsettings/get");
		getRequestUrls.put("AdminUserOrGroup", "/view-vlsi/rest/v1/AdminUserOrGroup/List");
		getRequestUrls.put("Role", "/view-vlsi/rest/v1/Role/List");
		getRequestUrls.put("Permission", "/view-vlsi/rest/v1/Permission/List");
		getRequestUrls.put("AccessGroup", "/view-vlsi/rest/v1/AccessGroup/List");
		getRequestUrls.put("HrznPODFdrnInfo_cf2", "/view-vlsi/rest/v1/podfederation/get");
		getRequestUrls.put("HrznPODFdrnInfo_cf1", "/view-vlsi/rest/v1/pod/list");
		getRequestUrls.put("site", "/view-vlsi/rest/v1/site/list");
		getRequestUrls.put("HrznPODEvntCnfg_cf2", "/view-vlsi/rest/v1/Syslog/Get");
		getRequestUrls.put("HrznPODEvntCnfg_cf1", "/view-vlsi/rest/v1/EventDatabase/Get");
		getRequestUrls.put("HrznPODGlbPlcies_cf", "/view-vlsi/rest/v1/Policies/get");
		getRequestUrls.put("UnauthenticatedAccessUser", "/view-vlsi/rest/v1/UnauthenticatedAccessUser/List");
		getRequestUrls.put("HrznPODRmtAcUsrs_cf", "/view-vlsi/rest/v1/GatewayAccessUserOrGroup/List");
		
		//QueryService QueryEntityType
		postRequestUrls.put("HrznPODRgRDSHsts_cf", "RDSServerSummaryView,RDSServerSummaryView");
		// The two halves can differ. Here entityType becomes "MachineSummaryView" and
		// queryEntityType becomes "MachineNamesView", split at the first comma.
		postRequestUrls.put("HrznPODOtrMech_cf", "MachineSummaryView,MachineSummaryView");
		postRequestUrls.put("HrznPODVcntrMach_cf", "MachineSummaryView,MachineNamesView");
		postRequestUrls.put("HrznPODApplctns_cf1", "ApplicationInfo,ApplicationInfo");
		postRequestUrls.put("HrznPODGlbEntlmn_cf1", "GlobalEntitlementInfo,GlobalEntitlementInfo");
		postRequestUrls.put("HrznPODGlbEntlmn_cf2", "GlobalApplicationEntitlementInfo,GlobalApplicationEntitlementInfo");
		postRequestUrls.put("HrznPODEnttlmnts_cf", "EntitledUserOrGroupLocalSummaryView,EntitledUserOrGroupLocalSummaryView");
		postRequestUrls.put("HrznPODHmStAsmnt_cf1", "UserHomeSiteInfo,UserHomeSiteInfo");
		postRequestUrls.put("FarmSummaryView", "FarmSummaryView,FarmSummaryView");
		postRequestUrls.put("DesktopSummaryView", "DesktopSummaryView,DesktopSummaryView");
	}

    
	/**
	 * Constructor 
	 */
	public VMwareHrznPodConfigBase(String[] args){
		super(args);
		setMeasureCount(measureCount);
		setConfigInfoTestFlag(true);
	}
	
	/**
	 * This method is used to get the connection server details
	 */
	private void getConSrvrsDtls() {
		String currntMethdName = "getConSrvrsDtls";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"Entered", null);
		}
	       
		//Get the connection server details
		String conServerNameParam = getValueForParam("Connection_server_name");
		// All four parameters are parallel lists: the n-th server uses the n-th user name,
		// password and domain.
		String userNameParam = getValueForParam("User_name");
		String passwordParam =getValueForParam("Password");
		String domainNameParam = getValueForParam("Domain_name");
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "conServerNameParam: "+conServerNameParam+" , userNameParam: "+userNameParam+" , domainNameParam: "+domainNameParam, null);
		
		// If any of the four parameters is null or blank, no server list is built and connSrvrs is
		// replaced by an empty table.
		if(conServerNameParam!=null && !"".equals(conServerNameParam.trim()) && userNameParam!=null && !"".equals(userNameParam.trim()) && passwordParam!=null && !"".equals(passwordParam.trim()) && domainNameParam!=null && !"".equals(domainNameParam.trim()))
		{
			ArrayList conSrvrLst = tokenizeParameter(conServerNameParam, PARAM_DELIMITER);
			ArrayList usrNmLst = tokenizeParameter(userNameParam, PARAM_DELIMITER);
			// For example, "pa,ss1#~#pw2" gives ["pa,ss1", "pw2"], while the other three lists
			// split on ",".
			ArrayList pwdLst = tokenizeParameter(passwordParam, PASS_DELIMITER);
			ArrayList dmnNmLst = tokenizeParameter(domainNameParam, PARAM_DELIMITER);
			
			int cntLst = conSrvrLst.size(); 

			// The four lists must have equal length. For example, two servers with only one domain
			// fail this check and clear the whole table.
			if(cntLst == usrNmLst.size() && cntLst == pwdLst.size() && cntLst == dmnNmLst.size())
			{
				ArrayList connSrvrsDetails = new ArrayList();
				
				for (int i = 0; i < cntLst; i++) {
					
					//Condition to avoid NullPointerException in servers
					if(conSrvrLst.get(i)!= null && dmnNmLst.get(i)!= null && usrNmLst.get(i)!= null && pwdLst.get(i)!= null)
					{
						String conSrvrName = conSrvrLst.get(i).toString().trim();
						String dmnName = dmnNmLst.get(i).toString().trim();
						String usrName = usrNmLst.get(i).toString().trim();
						String pwd = pwdLst.get(i).toString().trim();
						
						// Values are trimmed first, so "a, ,c" as user names makes the second
						// entry blank. connSrvrs is then reset and the loop stops, but the entries
						// collected before the blank one are still stored under reportingName
						// below.
						if(!"".equals(conSrvrName) && !"".equals(usrName) && !"".equals(pwd) && !"".equals(dmnName))
						{
							Hashtable connSrvrsDtlsTbl = new Hashtable();
							connSrvrsDtlsTbl.put("ConServerName", conSrvrName);
							connSrvrsDtlsTbl.put("UserName", usrName);
							connSrvrsDtlsTbl.put("Password", pwd);
							connSrvrsDtlsTbl.put("DomainName", dmnName);
							
							connSrvrsDetails.add(connSrvrsDtlsTbl);
						}else{
							// Replacing the static table drops the entries of every other
							// reportingName as well, not just this one.
							connSrvrs = new Hashtable();
							break;
						}
					}
				}
					
				if(isDebug)
					logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "connSrvrsDetails: "+connSrvrsDetails, null);
				
				// Each element is a Hashtable with the keys ConServerName, UserName, Password and
				// DomainName. The list is stored even when it is empty.
				connSrvrs.put(reportingName, connSrvrsDetails);
			}
			else{
				// A length mismatch leaves no entry for reportingName, so
				// getSuccConnectionServerUsingAPI finds nothing to try.
				connSrvrs = new Hashtable();
			}
		}
		else{
			connSrvrs = new Hashtable();
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "connSrvrs: "+connSrvrs, null);

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"Exited", null);
		}
	}

	
	/*
	 * This method collects the measures from the server once per measure period.
	 */
	protected void computeValues()
	{
		String currntMethdName = "computeValues";
		try
		{
			if (isDebug_methodEntryExit) {
				logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
						"Entered", null);
			}
			
			//Condition to avoid the overlapping of heart-beat iterations
			synchronized (String.valueOf(reportingName).intern()) 
			{
				// This block runs under a lock on the interned reportingName string. Two instances
				// with the same reportingName therefore cannot check or update the timestamp at
				// the same time, and only one of them collects per period.
				long currTime = System.currentTimeMillis();
				Long lastTimeLng = null;
				
				if(reportingName!=null)
					lastTimeLng = (Long) lastTimeTable.get(reportingName);
				
				// On the first run for a reportingName there is no stored time and lastUpdatedTime
				// is 0, so timeDiff equals the current time and collection always proceeds.
				if(lastTimeLng!=null)
					lastUpdatedTime = lastTimeLng.longValue();
				
				// The 0.9 factor allows a run that fires a little early. If measurePeriod were
				// 300000, a call 280000 ms after the last one collects (280000 >= 270000), while a
				// call 250000 ms after it returns without work.
				long timeDiff = currTime - lastUpdatedTime;
				
				if(isDebug)
					logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "timeDiff: "+timeDiff, null);
				
				//Synchronizing the Measure period
				if (timeDiff >= (0.9 * measurePeriod)) 
				{
					// The time is stamped before collecting, so a collection that fails still
					// waits a full period before the next attempt.
					lastUpdatedTime = currTime;
					lastTimeTable.put(reportingName, new Long(lastUpdatedTime));
					
					//Collecting the measures from the server
					collectAPIMeasures();	
				}
			}
			
			if (isDebug_methodEntryExit) {
				logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
						"Exited", null);
			}
		}
		catch(Exception e)
		{
			// Any exception, including one raised inside the lock, is only printed. The caller
			// sees a normal return.
			System.out.println(e);
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method helps to authenticate the connection server using API 
	 * @return
	 */
	protected boolean getSuccConnectionServerUsingAPI() {
		
		String currntMethdName = "getSuccConnectionServerUsingAPI";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered", null);
		}
		
		// Result of the whole attempt. It stays false if no credentials exist, if every login
		// fails, or if an exception is thrown.
		boolean isAuthenticated = false;
		
		try
		{
			//Validating whether the Connection server are having the past successful authenticated connection servers
			if(finalSucceedCrdntls != null && finalSucceedCrdntls.size() != 0 && finalSucceedCrdntls.containsKey(reportingName))
			{
				// First path: reuse the cached [server, user, password, domain] list from the last
				// success. Logging in again refreshes the session tokens in sessnDtls.
				ArrayList succCrdntls = (ArrayList) finalSucceedCrdntls.get(reportingName);
				
				// The cached list must hold exactly four non-null entries in this order; any other
				// shape skips straight to the configured list.
				if(succCrdntls!= null && succCrdntls.size() == 4 && succCrdntls.get(0)!=null && succCrdntls.get(1) != null && succCrdntls.get(2)!=null && succCrdntls.get(3)!=null)
				{
					//Getting the past successful authenticated credentials
					String conSrvrName = succCrdntls.get(0).toString().trim();
					String usrName = succCrdntls.get(1).toString().trim();
					String password = succCrdntls.get(2).toString().trim();
					String domain = succCrdntls.get(3).toString().trim();
					
					if(isDebug)
						logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "conSrvrName: "+conSrvrName+" , usrName: "+usrName+" , password: ****"+" , domain: "+domain, null);
					
					//Calling the login API to authenticate the connection server details
					isAuthenticated = loginToHorizon(conSrvrName, usrName, password, domain);
				}
			}
			
			//If the connection server is not authenticated then we are going to get the configured connection server is authenticated one by one 
			if(!isAuthenticated)
			{
				//Connection server details is used to get the authenticated successful one
				if(!connSrvrs.containsKey(reportingName))
				{
					// The configured list is parsed only once per reportingName and then kept in
					// the static table. Later changes to the parameters are not reread while that
					// entry exists.
					getConSrvrsDtls();
				}
				
				if(connSrvrs!=null && connSrvrs.containsKey(reportingName))
				{
					if(isDebug)
						logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "connSrvrs: "+connSrvrs, null);
					
					ArrayList connSrvrsDetails = (ArrayList) connSrvrs.get(reportingName);
					
					if(connSrvrsDetails!=null && connSrvrsDetails.size()>0)
					{
						if(isDebug)
							logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "connSrvrsDetails: "+connSrvrsDetails, null);
						
						int cntConnSrvrsDtls = connSrvrsDetails.size();
						
						// Servers are tried in configured order and the first successful login
						// ends the loop, so later servers are used only when earlier ones fail.
						for (int i = 0; i < cntConnSrvrsDtls; i++) {
							
							Hashtable connSrvrDtlsTbl = (Hashtable) connSrvrsDetails.get(i);
							
							if(connSrvrDtlsTbl!=null)
							{
								String conSrvrName = connSrvrDtlsTbl.get("ConServerName").toString().trim();
								String usrName = connSrvrDtlsTbl.get("UserName").toString().trim();
								String password = connSrvrDtlsTbl.get("Password").toString().trim();
								String domain = connSrvrDtlsTbl.get("DomainName").toString().trim();
								
								// toString().trim() never yields null, so in practice this is a
								// blank check. A blank field skips that server without trying it.
								if(usrName != null && !"".equals(usrName) && password != null && !"".equals(password) && domain != null && !"".equals(domain) && conSrvrName != null && !"".equals(conSrvrName))
								{
									//Calling Login API URL 
									isAuthenticated = loginToHorizon(conSrvrName, usrName, password, domain);
									
									//Validation whether the authentication is success or not 
									if(isAuthenticated)
									{
										// The list order (server, user, password, domain) is what
										// the cached path above and every request method expect.
										// Element 0 is read as the host.
										ArrayList finalSuccCrdtdsLst = new ArrayList();
										finalSuccCrdtdsLst.add(conSrvrName);
										finalSuccCrdtdsLst.add(usrName);
										finalSuccCrdtdsLst.add(password);
										finalSuccCrdtdsLst.add(domain);
										
										// If the cached login failed and no configured server
										// succeeds, the old entry stays in place and is retried on
										// the next call.
										finalSucceedCrdntls.put(reportingName, finalSuccCrdtdsLst); 
										
										if(isDebug)
											logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "finalSucceedCrdntls: "+finalSucceedCrdntls, null);
										
										break;
									}
								}
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			// Errors go to the framework's error file, and the method returns whatever
			// isAuthenticated held when the exception occurred.
			String strackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if(isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "isAuthenticated: "+isAuthenticated, null);

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited", null);
		}
		
		return isAuthenticated;
	}
	
	/**
	 * This method is used to collect the Response from the End Point
	 */
	private void collectAPIMeasures() 
	{
		String currntMethdName = "collectAPIMeasures";
		
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"Entered", null);
		}
		
		CloseableHttpClient httpClient = null;
		
		try
		{
			boolean isAuthenticated = false;
			
			// Login is attempted here only when no credentials are cached for this reportingName.
			// Once cached, the existing session is assumed valid, and the request methods re-login
			// when a reply is not 200.
			if(finalSucceedCrdntls == null || finalSucceedCrdntls.size() == 0 || !finalSucceedCrdntls.containsKey(reportingName))
			{
				isAuthenticated = getSuccConnectionServerUsingAPI();
				
				if(isDebug)
					logForDebug(CONST_DEBUG, currntClassName, currntMethdName, reportingName+"isSucss: "+isAuthenticated, null);
				
				if(!isAuthenticated)
				{
					System.out.println("The given connection server are not authenticated. Please provide the right credentials !!");
					
					synchronized (urlsResponse)
					{
						for (Iterator it = urlsResponse.keySet().iterator(); it.hasNext();)
						{
							String key = it.next().toString();
							// For each key, the text from its first colon is compared to ":" +
							// reportingName. With reportingName "pod1", "Role:pod1" is removed
							// while "Role:pod2" is kept, so a failed login clears only this
							// report's stale results.
							if (key.indexOf(':') > -1 && key.substring(key.indexOf(':')).equals(rprtngNamePrfxCln))
								it.remove();
						}
					}
				}
			}
			else{
				// No login call here. Expired tokens are detected by the request methods, which
				// log out, log in again and retry once.
				isAuthenticated = true;
			}
			
			// Requests are sent only when authentication holds and at least one request table has
			// entries.
			if(isAuthenticated && (getRequestUrls.size()>0 || postRequestUrls.size()>0))
			{
				if(isDebug)
					logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "getRequestUrls: "+getRequestUrls, null);
				
				if(isDebug)
					logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "postRequestUrls: "+postRequestUrls, null);
				
				//Creating the single connection to collect the entire data available in the memory
				httpClient = createAcceptSelfSignedCertificateClient();
				
				// The value 1 marks a first attempt. The request methods retry with attemptCount +
				// 1 after a re-login and do not retry again once attemptCount exceeds 1.
				int attemptCount=1;
				String resultValue = "";
				String crntURLKey = "";
				
				//Processing GET Requests
				for (Object url : getRequestUrls.keySet()) {
					
					resultValue = "";
					crntURLKey = "";
					
					// Hashtable key order is not defined, so nothing here may depend on which GET
					// runs first. All cross-key copying happens after both loops.
					resultValue = getResponseForGetRequest(getRequestUrls.get(url).toString(), httpClient, attemptCount);
					
					crntURLKey = url + rprtngNamePrfxCln;
					
					// An empty body means the request failed or returned nothing. The old value
					// under this key is then removed so stale data is not reported.
					if(resultValue!=null && resultValue.length()>0)
					{
						urlsResponse.put(crntURLKey, resultValue);
						
						if(isDebug)
							logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "crntURLKey: "+crntURLKey+" , resultValue: "+resultValue, null);
					}
					else if(urlsResponse!=null && urlsResponse.size()>0 && urlsResponse.containsKey(crntURLKey))
					{
						urlsResponse.remove(crntURLKey);
					}
				}
				
				// resultValue still holds the body of the last GET here.
				if(resultValue!=null)
				{
					//Processing the POST Requests
					for (Object url : postRequestUrls.keySet()) 
					{
						resultValue = "";
						crntURLKey = "";
						
						String splitVal = postRequestUrls.get(url).toString();
						
						// The POST always goes to the query-service create endpoint. For example,
						// "ApplicationInfo,ApplicationInfo" gives entityType "ApplicationInfo" and
						// queryEntityType "ApplicationInfo".
						resultValue = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create", splitVal.substring(0,splitVal.indexOf(",")), splitVal.substring(splitVal.indexOf(",")+1), httpClient, attemptCount);
						
						crntURLKey = url + rprtngNamePrfxCln;
						
						// Only the failure marker is filtered out here, so an empty string
						// returned without the marker is still stored.
						if(!resultValue.equals("RESPONSE_CODE_IS_NOT_200"))
						{
							urlsResponse.put(crntURLKey, resultValue);
							
							if(isDebug)
								logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "crntURLKey: "+crntURLKey+" , resultValue: "+resultValue, null);
						}
						else if(urlsResponse!=null && urlsResponse.size()>0 && urlsResponse.containsKey(crntURLKey))
						{
							urlsResponse.remove(crntURLKey);
						}
					}
					
					//Processing the Role details
					if(resultValue!=null)
					{
						ArrayList roleUrlRsltLst = null;
						// Fan-out step: each raw response found is copied under every derived key
						// that uses it, then the raw key is overwritten with WAITING_FOR_NEXT_RUN.
						// If a raw key is absent this run, its derived keys keep whatever values
						// they held before.
						Object rolePrvlgRsltObj = urlsResponse.get("Role"+rprtngNamePrfxCln);
						
						if(rolePrvlgRsltObj!=null)
						{
							urlsResponse.put("HrznPODRolePrvlg_cf"+rprtngNamePrfxCln, rolePrvlgRsltObj.toString());
							urlsResponse.put("HrznPODRolePrmsn_cf1"+rprtngNamePrfxCln, rolePrvlgRsltObj.toString());
							// The placeholder lasts only until the next run, when the GET loop
							// overwrites this key with a fresh body or removes it.
							urlsResponse.put("Role"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						//End of Processing the Role details
						
						//Processing the Permission details
						Object prmsnRsltObj = urlsResponse.get("Permission"+rprtngNamePrfxCln);
						
						if(prmsnRsltObj!=null)
						{
							urlsResponse.put("HrznPODRolePrmsn_cf2"+rprtngNamePrfxCln, prmsnRsltObj.toString());
							urlsResponse.put("HrznPODAdmnsGrps_cf2"+rprtngNamePrfxCln, prmsnRsltObj.toString());
							urlsResponse.put("HrznPODAcesGrps_cf2"+rprtngNamePrfxCln, prmsnRsltObj.toString());
							
							// One Permission response feeds three derived keys: role permissions,
							// administrator groups and access groups.
							urlsResponse.put("Permission"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						//End of Processing the Permission details
						
						//Processing the Referenced API URL Responses
						Object connSrvrsRsltObj = urlsResponse.get("ConnectionServer"+rprtngNamePrfxCln);
						
						// The ConnectionServer list doubles as input for the SAML authenticator
						// and connection server results.
						if(connSrvrsRsltObj!=null)
						{
							urlsResponse.put("HrznPODSamlAuth_cf2"+rprtngNamePrfxCln, connSrvrsRsltObj.toString());
							urlsResponse.put("HrznPODConSrvrs_cf1"+rprtngNamePrfxCln, connSrvrsRsltObj.toString());
							
							urlsResponse.put("ConnectionServer"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						Object unAuthnAcesUsrRsltObj = urlsResponse.get("UnauthenticatedAccessUser"+rprtngNamePrfxCln);
						
						if(unAuthnAcesUsrRsltObj!=null)
						{
							urlsResponse.put("HrznPODConSrvrs_cf2"+rprtngNamePrfxCln, unAuthnAcesUsrRsltObj.toString());
							urlsResponse.put("HrznPODUnAutUsrs_cf"+rprtngNamePrfxCln, unAuthnAcesUsrRsltObj.toString());
							
							urlsResponse.put("UnauthenticatedAccessUser"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						Object apcsGrpRsltObj = urlsResponse.get("AccessGroup"+rprtngNamePrfxCln);
						
						if(apcsGrpRsltObj!=null)
						{
							// The AccessGroup response is shared by the access group, application,
							// desktop and farm results.
							urlsResponse.put("HrznPODAcesGrps_cf1"+rprtngNamePrfxCln, apcsGrpRsltObj.toString());
							urlsResponse.put("HrznPODApplctns_cf2"+rprtngNamePrfxCln, apcsGrpRsltObj.toString());
							urlsResponse.put("HrznPODDesktops_cf2"+rprtngNamePrfxCln, apcsGrpRsltObj.toString());
							urlsResponse.put("HrznPODFarms_cf2"+rprtngNamePrfxCln, apcsGrpRsltObj.toString());
							
							urlsResponse.put("AccessGroup"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						Object siteRsltObj = urlsResponse.get("site"+rprtngNamePrfxCln);
						
						if(siteRsltObj!=null)
						{
							urlsResponse.put("HrznPODSites_cf"+rprtngNamePrfxCln, siteRsltObj.toString());
							urlsResponse.put("HrznPODFdrnInfo_cf3"+rprtngNamePrfxCln, siteRsltObj.toString());
							urlsResponse.put("HrznPODHmStAsmnt_cf2"+rprtngNamePrfxCln, siteRsltObj.toString());
							
							urlsResponse.put("site"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						Object rdusRsltObj = urlsResponse.get("RADIUSAuthenticator"+rprtngNamePrfxCln);
						
						if(rdusRsltObj!=null)
						{
							urlsResponse.put("HrznPODConSrvrs_cf3"+rprtngNamePrfxCln, rdusRsltObj.toString());
							urlsResponse.put("HrznPODRadiusAut_cf"+rprtngNamePrfxCln, rdusRsltObj.toString());
							
							urlsResponse.put("RADIUSAuthenticator"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						Object adminUrUrRslObj = urlsResponse.get("AdminUserOrGroup"+rprtngNamePrfxCln);
						
						if(adminUrUrRslObj!=null)
						{
							urlsResponse.put("HrznPODAdmnsGrps_cf1"+rprtngNamePrfxCln, adminUrUrRslObj.toString());
							urlsResponse.put("HrznPODHmStAsmnt_cf3"+rprtngNamePrfxCln, adminUrUrRslObj.toString());
							
							urlsResponse.put("AdminUserOrGroup"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
						}
						
						ArrayList fmrUrlRsltLst = null;
						// FarmSummaryView holds a query-service result whose results[].id values
						// are then fetched one by one from the farm GET endpoint, with the id
						// appended after "id=".
						Object farmResultObj = urlsResponse.get("FarmSummaryView"+rprtngNamePrfxCln);
						String crntFarmURLkey = "";
						
						if(farmResultObj!=null)
						{
							String farmUrl = "/view-vlsi/rest/v1//Farm/Get?id=";
							
							if(farmUrl!=null && httpClient!=null)
							{
								// The stored value is an ArrayList of per-farm JSON strings, not
								// one string. A null return, which happens when the summary is
								// empty or is the placeholder, leaves the old farm list in place.
								fmrUrlRsltLst =  getUrlRspnsById(farmResultObj.toString(), farmUrl, httpClient);
								
								if(fmrUrlRsltLst!=null)
								{
									crntFarmURLkey = "HrznPODFarms_cf1"+rprtngNamePrfxCln;
									
									urlsResponse.put(crntFarmURLkey, fmrUrlRsltLst);
								}
								
								// The placeholder is written even when fetching by id returned
								// null, so the same summary is not expanded twice.
								urlsResponse.put("FarmSummaryView"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
							}
						}
						
						ArrayList dskUrlRsltLst = null;
						Object disktopResultObj = urlsResponse.get("DesktopSummaryView"+rprtngNamePrfxCln);
						String crntdesktopkUrlKey = "";
						
						if(disktopResultObj!=null)
						{
							String desktopUrl = "/view-vlsi/rest/v1/desktop/get?id=";
							
							if(desktopUrl!=null && httpClient!=null)
							{
								// Same id-by-id expansion as farms, using the desktop GET
								// endpoint, and the result is stored under HrznPODDesktops_cf1.
								dskUrlRsltLst =  getUrlRspnsById(disktopResultObj.toString(), desktopUrl, httpClient);
								
								if(dskUrlRsltLst!=null)
								{
									crntdesktopkUrlKey = "HrznPODDesktops_cf1"+rprtngNamePrfxCln;
									
									urlsResponse.put(crntdesktopkUrlKey, dskUrlRsltLst);
								}
								
								urlsResponse.put("DesktopSummaryView"+rprtngNamePrfxCln, WAITING_FOR_NEXT_RUN);
							}
						}
					}
				}
				//End of Processing the Referenced API URL Responses
			}
		}
		catch(Exception e)
		{
			// An exception stops the remaining requests and fan-out for this run. Entries already
			// written stay in urlsResponse.
			String strackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if(isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
		}
		finally{
			try
			{
				// The shared client from this run is closed here whether or not the run succeeded,
				// and every request method above used it.
				if(httpClient!=null)
					httpClient.close();
			}
			catch(Exception e)
			{
				String strackTrace=EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", this.entity, strackTrace);
				if(isDebug)
					logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
			}
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "urlsResponse: "+urlsResponse, null);
	
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"Exited", null);
		}
	}

	
	/** 
	 * This method helps to log into the horizon and keep the JSession Id and CSRF token
	 * @param String conSrvrName
	 * @param String usrName
	 * @param String password
	 * @param String domain
	 * 
	 * @return boolean isAuthenticated
	 */
	private boolean loginToHorizon(String conSrvrName, String usrName, String password, String domain)
	{
		// Returns true only when the reply is 200 and both a session id and a CSRF token could be
		// read from its headers. Only then are those two values stored in sessnDtls.
		String currntMethdName = "loginToHorizon";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered", null);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "conSrvrName: "+conSrvrName+" , userName: "+usrName+" , password: ****"+" , domainName: "+domain, null);
		
		boolean isAuthenticated = false;
		
		// Any null argument skips the request entirely and returns false.
		if(conSrvrName!=null && usrName!=null && password!=null && domain!=null)
		{
			//Getting the URL
			String urlStr = PROTOCOL+conSrvrName+LOGIN_URL;
			
			if(isDebug)
				logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "urlStr: "+urlStr, null);
			
			// Create the request
			CloseableHttpClient httpClient = null;
	        CloseableHttpResponse response = null;
	        
	        ArrayList sessnIds=new ArrayList();
	        String jSessionId = "";
	        String CSRFTokenValue="";
	        
	        try 
	        {
				 // Login uses its own client, closed in the finally block, and not the shared
				 // client from collectAPIMeasures.
				 httpClient = createAcceptSelfSignedCertificateClient();
				 
				 HttpPost httpPost= new HttpPost(urlStr); 
				 httpPost.setHeader("Accept", "application/json");
				 httpPost.setHeader("Content-type", "application/json");
				
				 // Gson builds the body, so special characters in the user name or password are
				 // escaped as JSON.
				 JsonObject requestObj = new JsonObject();
				 requestObj.addProperty("name", usrName);
				 requestObj.addProperty("passwd", password);
				 requestObj.addProperty("domain", domain);
				 String requestStr = requestObj.toString();
				 
				 // Creating the payload
				 httpPost.setEntity(new StringEntity(requestStr));
				 response = httpClient.execute(httpPost);
				 
				// verify response is HTTP OK
				if (response.getStatusLine().getStatusCode() == 200)
				{
					 // A 200 reply that lacks either header still returns false and leaves any
					 // older sessnDtls entry untouched.
					 String sessnStr="";
					 String CSRFTkenStr="";
					
					// Verifying the Headers
					Header[] responseHeaders = response.getAllHeaders();
					// Every header is checked. If several Set-Cookie headers yield a value, the
					// last one wins.
					for(int i=0;i<responseHeaders.length;i++)
					{
						//Getting the session id details
						if(responseHeaders[i].getName().equalsIgnoreCase("Set-Cookie"))
						{
							sessnStr = responseHeaders[i].toString();
							if(sessnStr!=null && sessnStr.length()>24)
							{
								// The header is read in its "name: value" text form. Skipping 23
								// characters passes "Set-Cookie: " (12) and "JSESSIONID=" (11).
								// For example, "Set-Cookie: JSESSIONID=ab12; Path=/" leaves "ab12;
								// Path=/", and the cut at ";" leaves "ab12". A cookie without ";"
								// is ignored.
								sessnStr = sessnStr.substring(23);
								if(sessnStr.indexOf(";")>-1)
								{
									sessnStr = sessnStr.substring(0, sessnStr.indexOf(";"));
									if(sessnStr.length()>0)
									{
										 jSessionId = sessnStr.trim();
									}
								}
							}
						}
						//Getting the CSRFToken value
						if(responseHeaders[i].getName().equalsIgnoreCase("CSRFToken"))
						{
							CSRFTkenStr = responseHeaders[i].toString();
							if(CSRFTkenStr!=null && CSRFTkenStr.length()>12)
							{
								// Skipping 11 characters passes "CSRFToken: ", so "CSRFToken:
								// xyz9" leaves "xyz9". The length check above requires at least
								// two characters of value.
								CSRFTkenStr = CSRFTkenStr.substring(11);
								if(CSRFTkenStr.length()>0)
								{
									 CSRFTokenValue = CSRFTkenStr.trim();
								}
							}
						}
					}
					
					// Both values are needed: every later request sends the session id as a
					// JSESSIONID cookie and the token in a CSRFToken header. The list order
					// [sessionId, token] is what those readers expect.
					if(jSessionId!=null && !"".equals(jSessionId.trim()) &&  CSRFTokenValue!=null && !"".equals(CSRFTokenValue.trim()))
					{
						 // Adding the Sessionid to the ArrayList
						 sessnIds.add(jSessionId);
						 sessnIds.add(CSRFTokenValue);
						 isAuthenticated = true;
						 //Maintaining the same connection server session details
						 sessnDtls.put(reportingName, sessnIds);
						
						if(isDebug)
							logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "sessnDtls: "+sessnDtls, null);
					}
				}
				else
				{
					// A non-200 reply is reported on standard error, and this server counts as
					// failed, so the caller moves on to the next configured server.
					System.err.println("Failed : Error is " + response.getStatusLine());
					isAuthenticated = false;
				}
			} 
	        catch (Exception e) 
	        {
	        	String strackTrace=EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", this.entity, strackTrace);
				if(isDebug)
					logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
	        }
	        finally
	        {
	        	try 
	 	        {
	 	        	// Closing happens in a nested try, so a failure while closing is logged
	 	        	// instead of replacing the method's result.
	 	        	if(httpClient!=null)
	 	        		httpClient.close();
	 	        	
	 		       if(response!=null)
	 		    	   response.close();
	 	        } 
	        	catch (Exception e) 
	 	        {
	        		String strackTrace=EgInstallInfo.getStackTraceAsString(e);
					logToErrorFile("Error", this.entity, strackTrace);
					if(isDebug)
						logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
	 	        } 
	        }
		}

		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "isAuthenticated: "+isAuthenticated, null);

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited", null);
		}
		
		return isAuthenticated;
	}
	
	/*
	 * This method will helps to get the Response for Post Request. 
	 * Return the response as String format
	 */
	private  String getResponseForPostRequest(String requestURL, String entityType, String queryEntityType, CloseableHttpClient httpClient, int attemptCount)
	{
		String currntMethdName = "getResponseForPostRequest";
		
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered", null);
		}
		if (isDebug) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "requestURL: "+requestURL+" , entityType: "+entityType+" , queryEntityType: "+queryEntityType+" , httpclient: "+httpClient+" , attemptCount: "+attemptCount, null);
		}
		
        // The result is the response body. On a non-200 reply that survives the single retry it is
        // "RESPONSE_CODE_IS_NOT_200", and it is "" when no usable session exists or when an
        // exception occurs before anything is read.
        String urlRsltStr = "";
        
		if(requestURL!=null && queryEntityType !=null && entityType!=null && httpClient!=null)
		{
			// This runs before the try, so finalSucceedCrdntls must already hold an entry for
			// reportingName. Without one the exception reaches the caller.
			String conServername = ((ArrayList) finalSucceedCrdntls.get(reportingName)).get(0).toString().trim();
			InputStreamReader contentReader = null;
			BufferedReader reader = null;
			CloseableHttpResponse response = null;
			// Getting the URL
			String urlStr = PROTOCOL+conServername+requestURL;
			
	        String responseContentLine = "";
	        HttpPost httpPost = null;
	        // These two values go into the body as JSON strings ("false" and "0"), while limit and
	        // maxPageSize are sent as numbers.
	        boolean sortDescending = false;
	        String startingOffset = "0";
	        
			if(isDebug)
				logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "urlStr: "+urlStr, null);
			
			try
			{
				// Without a stored session id and token the request is not sent and "" is
				// returned.
				if(sessnDtls != null && sessnDtls.size()>0 && sessnDtls.containsKey(reportingName))
				{
					ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
					
					if(sesnDtlsLst!=null && sesnDtlsLst.size()>=2)
					{
						String sesnId = sesnDtlsLst.get(0).toString().trim();
						String xCSRFToken = sesnDtlsLst.get(1).toString().trim();
					
						if(sesnId!=null && !"".equals(sesnId) && xCSRFToken!=null && !"".equals(xCSRFToken))
						{
							 httpPost = new HttpPost(urlStr);
							 httpPost.setHeader("Accept", "application/json");
			                 httpPost.setHeader("Content-type", "application/json");
			                 httpPost.setHeader("Cookie", "JSESSIONID="+sesnId);
			                 httpPost.setHeader("CSRFToken", xCSRFToken);
			                 
			                 String requestStr = "{\"entityType\":\""+entityType+"\",\"queryEntityType\":\""+queryEntityType+"\",\"sortDescending\":\""+sortDescending+"\",\"limit\":100000,\"maxPageSize\":1000,\"startingOffset\":\""+startingOffset+"\"}";
			                 
			                 // Creating the payload
			                 httpPost.setEntity(new StringEntity(requestStr));
				                
				             // The shared client passed in is used, so this method does not close
				             // it. It closes only the response and its readers.
				             response = httpClient.execute(httpPost);
				                
							// verify response is HTTP OK
							if (response.getStatusLine().getStatusCode() == 200) 
							{
								// Lines are joined without separators, which JSON parsing
								// tolerates.
								contentReader = new InputStreamReader((response.getEntity().getContent()));
                                reader = new BufferedReader(contentReader);
                                responseContentLine = "";
                                //Collect the output from the server
                                while( (responseContentLine = reader.readLine())!= null) 
							       urlRsltStr += responseContentLine;
							} 
							else
							{
								if(isDebug)
									logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "attemptCount : "+attemptCount+" , urlStr : "+urlStr+" , Response status code : "+response.getStatusLine().getStatusCode(), null);
								
								//Importantly We are putting this below condition to handle the session expiry of the server id
								if(attemptCount<=1)
								{
									// First failure: log out, log in again through
									// getSuccConnectionServerUsingAPI, and retry with attemptCount
									// 2. If the re-login fails, the body stays "" and the check
									// below returns the marker. A second non-200 returns the
									// marker directly.
									logoutFromHorizon();
									
									//After expiry we are doing login again with the same reportingName details 
									if(getSuccConnectionServerUsingAPI())
										urlRsltStr = getResponseForPostRequest(requestURL, entityType, queryEntityType, httpClient, attemptCount+1);
									
								}
								else
									urlRsltStr = "RESPONSE_CODE_IS_NOT_200";
							}
							
							//This is for handling of delete query service
							if(urlRsltStr!=null && urlRsltStr.length()!=0 && !urlRsltStr.equalsIgnoreCase("RESPONSE_CODE_IS_NOT_200"))
							{
			                    // The query-service create reply carries an id, a first page of
			                    // results and a remainingCount. When the id is present, the
			                    // server-side query is deleted once paging ends.
			                    JsonParser responseParser = new JsonParser();
			                    JsonObject responseJsonObj = (JsonObject) responseParser.parse(urlRsltStr);
			                    if (responseJsonObj.has("id")) 
			                    {
			                        // JsonElement.toString keeps the quotes of a JSON string, so
			                        // the id reads "\"abc\"". That quoted form is what
			                        // getResponseForQueryId inserts directly into {"id":...}.
			                        String queryServiceId = responseJsonObj.get("id").toString();

			                        if (responseJsonObj.has("remainingCount") && responseJsonObj.get("remainingCount").getAsInt()!=0) 
			                        {
			                            // Paging example: a first page of 1000 results with
			                            // remainingCount 1500, then pages of 1000 (remaining 500)
			                            // and 500 (remaining 0), merge into one results array of
			                            // 2500. An empty page, or a page without remainingCount or
			                            // with 0, ends the loop.
			                            String getNextQueryServiceUrl = "/view-vlsi/rest/v1/queryservice/getnext";
			                            String responseJson = "";
			                            //While remaining count is there we are making continuous calls
			                            do {
			                                responseJson = this.getResponseForQueryId(getNextQueryServiceUrl, queryServiceId, httpClient);
			                                if (responseJson == null || responseJson.length() == 0) {
			                                    break;
			                                }
			                                JsonObject page = (JsonObject) responseParser.parse(responseJson);
			                                if (page.has("results"))
			                                    responseJsonObj.getAsJsonArray("results").addAll(page.getAsJsonArray("results"));
			                                if (!page.has("remainingCount") || page.get("remainingCount").getAsInt() == 0)
			                                    break;
			                            } while (true);
			                            // remainingCount is forced to 0 so the merged object reads
			                            // as complete to later consumers.
			                            responseJsonObj.addProperty("remainingCount", 0);
			                            urlRsltStr = responseJsonObj.toString();
			                        }

			                        // substring(1, length-1) strips the surrounding quotes, so
			                        // "\"abc\"" becomes abc in the delete URL.
			                        DeleteQueryService("/view-vlsi/rest/v1/queryservice/delete?id="+queryServiceId.substring(1, queryServiceId.length()-1));
			                    }
							}
							else
								return "RESPONSE_CODE_IS_NOT_200";
							//End of the delete query service
						}
					}
				}
			}
			catch(Exception e)
			{
				// On any exception the session is logged out. The next request then fails, which
				// leads to a fresh login.
				logoutFromHorizon();
				String strackTrace=EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", this.entity, strackTrace);
				if(isDebug)
					logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
	        }
			finally
			{
				try
				{
					// Readers and response are closed here. The shared client stays open for the
					// caller's remaining requests.
					if(contentReader!=null)
						contentReader.close();
					
					if(reader!=null)
						reader.close();
					
					if(response!=null)
						response.close();
				}
				catch(Exception e)
				{
					String strackTrace=EgInstallInfo.getStackTraceAsString(e);
					logToErrorFile("Error", this.entity, strackTrace);
					if(isDebug)
						logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
        		}
        	}
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "urlRsltStr: "+urlRsltStr, null);
		
		if (isDebug_methodEntryExit) 
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited", null);

		return urlRsltStr;
	}
	
	
	protected void DeleteQueryService(String requestURL)
	{
		  // Sends a GET with the session cookie and CSRF token to the URL built from the cached
		  // server name and requestURL. Each call creates and closes its own client. The reply is
		  // not examined, and exceptions are only printed.
		  CloseableHttpClient httpclient = null;
	      CloseableHttpResponse response = null;
	      String jSessionIDValue = "";
	      String CSRFToken = "";
	      try{
	    	  // Like the other request methods, this needs a finalSucceedCrdntls entry for
	    	  // reportingName. Here a missing one is caught and printed.
	    	  String conServername = ((ArrayList) finalSucceedCrdntls.get(reportingName)).get(0).toString().trim();
	          String urlStr = PROTOCOL+conServername+requestURL;
	          if(sessnDtls != null && sessnDtls.size()!=0 && sessnDtls.containsKey(reportingName))
	            {
	            	ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
	    			
	    			if(sesnDtlsLst!=null && sesnDtlsLst.size()>=2)
	    			{
		        	  		jSessionIDValue=sesnDtlsLst.get(0).toString().trim();
		        	  		CSRFToken = sesnDtlsLst.get(1).toString().trim();
		        	  	if(jSessionIDValue!=null && !"".equals(jSessionIDValue) && CSRFToken!=null && !"".equals(CSRFToken))
						{        	  		
			        	  		httpclient = createAcceptSelfSignedCertificateClient();
			        	        HttpGet requestMethod= new HttpGet(urlStr); 
			        	        requestMethod.setHeader("Accept", "application/json");
			        	        requestMethod.setHeader("Content-type", "application/json");
			                    requestMethod.setHeader("Cookie", "JSESSIONID="+jSessionIDValue);        
			                    requestMethod.setHeader("CSRFToken", CSRFToken);
			        	        response = httpclient.execute(requestMethod);
						}
	    			}
	            } 
	      }
	      catch(Exception e)
			{
	    	  e.printStackTrace();
	        }
	        finally
	        {
	        	try 
		        {
		        	if(httpclient!=null)
		        		httpclient.close();
		        	
			       if(response!=null)
			    	   response.close();
		        } 
		        catch (Exception e) 
		        {
		        } 
	        }
	}
	
	/**
	 * Posts the query id to the given URL and returns the received page,
	 * or null when it holds no remaining count
	 * @param reqURLID
	 * @param queryID
	 * @param hc
	 * @return
	 */
	public  String getResponseForQueryId(String reqURLID, String queryID, CloseableHttpClient hc)
	{
        // Returns the raw body of one getnext call, or "" when the session is missing or the reply
        // is not 200. The caller reads remainingCount from the returned text itself.
        StringBuilder responseSB = new StringBuilder();
        String jSessionIDValue = "";
        String CSRFToken = "";
        CloseableHttpResponse response=null;
        int remainingCount = 0;
        JsonObject jsonObjResp = null;
	        
		try
        {
	        // The shared client passed in as hc is used for the request, and only the response is
	        // closed in finally.
	        String conServername = ((ArrayList) finalSucceedCrdntls.get(reportingName)).get(0).toString().trim();
	        String urlStr = PROTOCOL+conServername+reqURLID;
	
	        
	        if(sessnDtls != null && sessnDtls.size()>0 && sessnDtls.containsKey(reportingName))
	        {
	        	ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
				
				if(sesnDtlsLst!=null && sesnDtlsLst.size()>=2)
				{
					jSessionIDValue=sesnDtlsLst.get(0).toString().trim();
		        	CSRFToken = sesnDtlsLst.get(1).toString().trim();
	        	
		        	if(jSessionIDValue!=null && !"".equals(jSessionIDValue) && CSRFToken!=null && !"".equals(CSRFToken))
					{        	
			        	HttpPost requestMethod = new HttpPost(urlStr);
			        	requestMethod.setHeader("Accept", "application/json");
			        	requestMethod.setHeader("Content-type", "application/json");
			        	requestMethod.setHeader("Cookie", "JSESSIONID="+jSessionIDValue);        
			        	requestMethod.setHeader("CSRFToken", CSRFToken);
			            
			            // Creating the payload
			        	if(queryID != null)
			            {
			        		// queryID is inserted as-is, so it must already be valid JSON, such as
			        		// the quoted string taken from the create reply.
			        		String requestStr = "{\"id\":"+queryID+"}";	
				        	requestMethod.setEntity(new StringEntity(requestStr));
			            }
			           
			            response = hc.execute(requestMethod);

				        if (response.getStatusLine().getStatusCode() == 200) 
				        {
				            BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				            String responseLine = "";
				            while( (responseLine = in.readLine())!= null) 
				               responseSB.append(responseLine);
				        }
					}
				}
			}
		    //Checking whether further pages remain
		    JsonParser responseParser = new JsonParser();
		    // An empty body does not parse into an object, and the exception is caught and
		    // printed. The method still returns "", which makes the paging loop stop.
		    jsonObjResp = (JsonObject)responseParser.parse(responseSB.toString());
		    
		    if (jsonObjResp.has("remainingCount"))
		    {
		    	JsonElement remCount = jsonObjResp.get("remainingCount");
		    	if (remCount == null)
		    		return null;		    		
		    	remainingCount = remCount.getAsInt();
		    }
	        } 
	        catch(Exception e)
	        {
	            e.printStackTrace();
	        }
	        finally
	        {
	        	try 
		        {
			       if(response!=null)
			    	   response.close();
		        } 
		        catch (Exception e) 
		        {
		        } 
	        }
	    return responseSB.toString();
	}
	
	
	/** This method will helps to get the Response to Connection Servers Id
	 * @param responseJson
	 * @param query
	 * @param httpClient
	 * @return
	 */
	private ArrayList getUrlRspnsById(String responseJson, String query, CloseableHttpClient httpClient)
	{
		String currntMethdName = "getUrlRspnsById";
		
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered", null);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonUrlRspns: "+responseJson+" , query: "+query+" , httpclient: "+httpClient, null);
		
		// Stays null when the summary is null, empty or the placeholder, and collectAPIMeasures
		// then keeps its old list. Otherwise it is a list with one GET body per id found.
		ArrayList idWiseUrlResponse = null;
		
		try
		{
			ArrayList urlRspnseId = new ArrayList();
			
			 if (responseJson != null && responseJson.length()>0 && !responseJson.equals(WAITING_FOR_NEXT_RUN)) 
			 {
				 idWiseUrlResponse = new ArrayList();
				 
				 String jsonStr = responseJson;
	             if(isDebug)
	            	 logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonStr: "+jsonStr, null);
	             
	             // Both parses are lenient and return null on bad input, so a malformed summary
	             // gives an empty list, not an exception.
	             JsonObject json = getParsedJsonObject(jsonStr);
	
	             if (json != null && json.has("results") && json.get("results")!=null) 
	             { 
		             JsonArray jsonArray = getParsedJsonArray(json.get("results").toString().trim());
		
		             if (jsonArray != null) 
		             {
		                 for (int i = 0; i < jsonArray.size(); ++i) 
		                 {
		                     JsonObject jsonObject = (JsonObject)jsonArray.get(i);
		
		                     // Ids are collected in the order of the results array. Elements
		                     // without an id are skipped.
		                     if (jsonObject.has("id") && jsonObject.get("id")!=null) 
		                         urlRspnseId.add(jsonObject.get("id").toString());
		                 }
		             }
	             }
			 }
			 
			 if(isDebug)
				logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "urlRspnseId: "+urlRspnseId, null);
			 
			
			 int attemptCount = 1;
			 String resultVal = "";
			 String queryId = "";

			 for(int i=0;i<urlRspnseId.size();i++)
			 {
			      queryId = urlRspnseId.get(i)!=null?urlRspnseId.get(i).toString():null;
			      
			      //Validation Query Id might not be null then only by passing the query id we are getting the response
			      if (queryId != null) 
			      {
			    	  // replace removes every double quote, so a JSON id "\"farm-7\"" is appended
			    	  // as farm-7 after "id=". Each id is a separate GET over the shared client,
			    	  // with the usual single re-login retry.
			    	  resultVal = getResponseForGetRequest(query+replace(queryId,"\"", ""), httpClient, attemptCount);
			    	  
			    	  // Only the marker is filtered. An empty body from a failed GET is still
			    	  // added to the list.
			    	  if(!resultVal.equals("RESPONSE_CODE_IS_NOT_200"))
			    		  idWiseUrlResponse.add(resultVal);
			      }
			 }
		}
		catch(Exception e)
		{
			String strackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if(isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "idWiseUrlResponse: "+idWiseUrlResponse, null);
	
		if (isDebug_methodEntryExit) 
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited", null);

		return idWiseUrlResponse;
	}
	
	/*
	 * This method will helps to get the Response for Get Request. 
	 * Return the response as String format
	 */
	protected String getResponseForGetRequest(String requestURL,CloseableHttpClient httpClient, int attemptCount)
	{     
		// Returns "" when the session is missing, when a non-200 reply is not recovered by the
		// single retry, or when an exception occurs before reading. Otherwise it returns the
		// joined body lines.
		String urlRsltStr = "";
        
		if(requestURL!=null && httpClient!=null)
		{
			InputStreamReader contntRdr = null;
			BufferedReader reader = null;
			
			// This sits outside the try, so a finalSucceedCrdntls entry for reportingName is a
			// precondition, as it is for the POST variant.
			String conServername = ((ArrayList) finalSucceedCrdntls.get(reportingName)).get(0).toString().trim();
			
			CloseableHttpResponse response = null;
			// Getting the URL
			String urlStr = PROTOCOL+conServername+requestURL;
			
	        HttpGet httpGet = null;
	        String responseContentLine = "";
	        
			try
			{
				if(sessnDtls != null && sessnDtls.size()>0 && sessnDtls.containsKey(reportingName))
				{
					ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
					
					if(sesnDtlsLst!=null && sesnDtlsLst.size()>=2)
					{
						String sesnId = sesnDtlsLst.get(0).toString().trim();
						String xCSRFToken = sesnDtlsLst.get(1).toString().trim();
					
						if(sesnId!=null && !"".equals(sesnId) && xCSRFToken!=null && !"".equals(xCSRFToken))
						{
							// Both session values are sent on every call; the server rejects
							// requests whose cookie and CSRF token don't match a live login.
							httpGet = new HttpGet(urlStr);
							httpGet.setHeader("Accept", "application/json");
							httpGet.setHeader("Content-type", "application/json");
							httpGet.setHeader("Cookie", "JSESSIONID="+sesnId);
		                    httpGet.setHeader("CSRFToken", xCSRFToken);
		                    
		                    response = httpClient.execute(httpGet);
			                
							// verify response is HTTP OK
							if (response.getStatusLine().getStatusCode() == 200) 
							{
								contntRdr = new InputStreamReader((response.getEntity().getContent()));
                                reader = new BufferedReader(contntRdr);
                                responseContentLine = "";
                                
                                while( (responseContentLine = reader.readLine())!= null) 
							       urlRsltStr += responseContentLine;
                                
							} 
							else
							{
								// Unlike the POST path, logout happens on every non-200 reply,
								// including the retry. The retry then runs only when attemptCount
								// is 1 and the re-login succeeds.
								logoutFromHorizon();
								
								if(attemptCount<=1)
								{
									//After expiry we are doing login again with the same reportingName details 
									if(getSuccConnectionServerUsingAPI())
										urlRsltStr = getResponseForGetRequest(requestURL, httpClient, attemptCount+1);
								}
							}
						}
					}
				}
			}
			catch(Exception e)
			{
				// After an exception the session is logged out, and the next request
				// re-authenticates through its non-200 handling.
				logoutFromHorizon();
				String strackTrace=EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", this.entity, strackTrace);
	        }
			finally
			{
				try
				{
					if(contntRdr!=null)
						contntRdr.close();
					
					if(reader!=null)
						reader.close();
					
					if(response!=null)
						response.close();
				}
				catch(Exception e)
				{
					String strackTrace=EgInstallInfo.getStackTraceAsString(e);
					logToErrorFile("Error", this.entity, strackTrace);
        		}
        	}
		}
		// Every GET, successful or not, writes its path and body to standard error.
		System.err.println("requestURL=>"+requestURL+"urlRsltStr=>"+urlRsltStr);
		return urlRsltStr;
	}
	
	/**
	 * This methods is used to logout the framework server from horizon
	 */
	public void logoutFromHorizon() {
		
		String currntMethdName = "logoutFromHorizon";
		
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"Entered", null);
		}
		// Reads the server name before the try, so it also requires a finalSucceedCrdntls entry
		// for reportingName. It is called from several error paths, which all run after a
		// successful login.
		String conServername = ((ArrayList) finalSucceedCrdntls.get(reportingName)).get(0).toString().trim();
		
		String urlStr = PROTOCOL+conServername+LOGOUT_URL;
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName,
					"urlStr: "+urlStr, null);
		
		// Create the request
		CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        
        String jSessionId = ""; 
	    String CSRFToken = "";
        
		try {
			 // The stored tokens are sent but not removed from sessnDtls. The next successful
			 // login overwrites them.
			 if(sessnDtls != null && sessnDtls.size()!=0 && sessnDtls.containsKey(reportingName))
	            {
	            	ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
	    			
	    			if(sesnDtlsLst!=null && sesnDtlsLst.size()>=2)
	    			{
	    				jSessionId = sesnDtlsLst.get(0).toString().trim();
		        	 	CSRFToken = sesnDtlsLst.get(1).toString().trim();
		        	 	
					if(jSessionId!=null && !"".equals(jSessionId) && CSRFToken!=null && !"".equals(CSRFToken))
					{
						httpClient = createAcceptSelfSignedCertificateClient();
						HttpPost httpPost= new HttpPost(urlStr); 
						httpPost.setHeader("Accept", "application/json");
						httpPost.setHeader("Content-type", "application/json");
			            httpPost.setHeader("Cookie", "JSESSIONID="+jSessionId);     
			            httpPost.setHeader("CSRFToken", CSRFToken);
						
						 response = httpClient.execute(httpPost);
						
						// verify response is HTTP OK
						if (response.getStatusLine().getStatusCode() != 200) 
						{
							System.err.println("Failed : Error is " + response.getStatusLine());
						}
						
						// A non-200 reply is only reported. The method has no return value, and
						// callers go on to log in again either way.
						if(response!=null && response.getStatusLine().getStatusCode() == 200)
							 System.out.println("Successfully logged out from the connection server");
					}
	    			}
			}
        }
		catch (Exception e) 
		{
			String strackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if (isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName,
						e.getMessage(), e);
		}
		finally
		{
			try {
				if (httpClient != null)
					httpClient.close();

				if (response != null)
					response.close();
			} catch (Exception e) {
				String strackTrace = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("Error", this.entity, strackTrace);
				if (isDebug)
					logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName,
							e.getMessage(), e);
			}
		}
		
		
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		}
	}

	/** 
	 * This method is used to create the accept self sign certificate client
	 * @return HttpClient
	 * @throws KeyManagementException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 */
	protected static CloseableHttpClient createAcceptSelfSignedCertificateClient() 
																					throws KeyManagementException, 
																					NoSuchAlgorithmException,
																					KeyStoreException 
																					{

		String currntMethdName = "createAcceptSelfSignedCertificateClient";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered",
					null);
		}
		
		// TrustSelfSignedStrategy accepts a server certificate chain of length one in addition to
		// the default trust checks, so connection servers with self-signed certificates can be
		// reached.
		SSLContextBuilder builder = SSLContextBuilder.create();
		builder.loadTrustMaterial(new TrustSelfSignedStrategy());
		
		// Host names are not verified against the certificate subject
		SSLContext sslContext = builder.build();
		NoopHostnameVerifier hostnameVerifier = new NoopHostnameVerifier();
		
		SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);

		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		}
		
		// Each call builds a new client. The caller owns it and must close it, as
		// collectAPIMeasures, loginToHorizon, DeleteQueryService and logoutFromHorizon do.
		return HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
	}
	
	/** 
	 * This method helps to tokenize the string by the delimiter 
	 * @param paramStr
	 * @param tokenStr
	 * @return
	 */
	private ArrayList tokenizeParameter(String paramStr, String tokenStr) {
		String currntMethdName = "tokenizeParameter";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered",
					null);
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "paramStr: "+paramStr+" , tokenStr: "+tokenStr, null);
		
		// A null string or delimiter gives an empty list. Otherwise there is always at least one
		// element, so "" gives [""].
		ArrayList paramsLst = new ArrayList();
		
		try{
			if(paramStr!=null && tokenStr!=null)
			{
				String param = null;
				int startIndex = 0;
				int endIndex = paramStr.indexOf(tokenStr);
				int searchStrLth = tokenStr.length();
				
				// Empty tokens are kept. For example, "a,,b" with "," gives ["a", "", "b"], and
				// getConSrvrsDtls then treats the blank one as a configuration error.
				while(endIndex>-1) 
				{
					param = paramStr.substring(startIndex, endIndex);
					paramsLst.add(param);
					startIndex = endIndex + searchStrLth;
					endIndex = paramStr.indexOf(tokenStr, startIndex);
				}

				// The text after the last delimiter, or the whole string when there is none,
				// becomes the final element.
				paramsLst.add(paramStr.substring(startIndex));
			}
		}catch(Exception e)
		{
			// On an exception the partial list is discarded, so callers get an empty list and the
			// count checks fail.
			paramsLst = new ArrayList();
			String strackTrace=EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			
			if(isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "paramsLst: "+paramsLst, null);
		
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		}

		return paramsLst;
	}
	
	/**
	 * This method helps to replace the specific string in the given input string
	 * @param rsltVal
	 * @param searchVal
	 * @param repVal
	 * @return
	 */
	public String replace(String rsltVal, String searchVal, String repVal) {
		
		String currntMethdName = "replace";
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered",
					null);
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "rsltVal: "+rsltVal+" , searchVal: "+searchVal+" , repVal: "+repVal+" , ", null);
		
		// Builds the result piece by piece. For example, replace("\"ab\"", "\"", "") copies ""
		// then "ab" and returns ab. Any null argument returns "".
		StringBuffer rsltValSb=new StringBuffer();
		
		if (rsltVal != null && searchVal != null && repVal != null) 
		{
			while (rsltVal.indexOf(searchVal) > -1) 
			{
				String temp = rsltVal.substring(rsltVal.indexOf(searchVal)
						+ searchVal.length(), rsltVal.length());
				rsltValSb.append(rsltVal.substring(0, rsltVal.indexOf(searchVal))+ repVal);
				rsltVal = temp;
			}

			// Whatever follows the last match is appended unchanged.
			if(rsltVal.length()>0)
				rsltValSb.append(rsltVal);
		}

		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "rsltValSb: "+rsltValSb.toString(), null);
		
		if (isDebug_methodEntryExit) 
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		
		return rsltValSb.toString();
	}
	
	/**
	 * This method helps to return the parsed Json Array
	 * @param jsonStr
	 * @return JsonArray
	 */
	public JsonArray getParsedJsonArray(String jsonStr) {
		String currntMethdName = "getParsedJsonArray";
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered",
					null);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonStr: "+jsonStr, null);

		JsonArray jsonArray = null;
		
		try 
		{
			// Returns null for null or blank input, text starting with "Error", input that is not
			// an array, or a parse failure.
			if (jsonStr != null && !"".equals(jsonStr.trim()) && !jsonStr.startsWith("Error")) 
			{
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				// Lenient mode accepts some input that strict JSON rejects, such as unquoted
				// names.
				reader.setLenient(true);
				JsonParser parser = new JsonParser();
				JsonElement json = parser.parse(reader);
				
				if (json != null && json.isJsonArray()) 
					jsonArray = json.getAsJsonArray();
			}
		} catch (Exception e) {
			String strackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if (isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName,
						e.getMessage(), e);
		}

		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonArray: "+jsonArray, null);
		
		if (isDebug_methodEntryExit) {
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		}

		return jsonArray;
	}
	
	/**
	 * This method helps to return the parsed Json object
	 * @return
	 */
	public JsonObject getParsedJsonObject(String jsonStr) {
		
		String currntMethdName = "getParsedJsonObject";
		
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Entered",
					null);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonStr: "+jsonStr, null);

		JsonObject jsonObject = null;
		
		try 
		{
			// Same rules as getParsedJsonArray, except the parsed value must be a JSON object.
			if (jsonStr != null && !"".equals(jsonStr.trim()) && !jsonStr.startsWith("Error")) 
			{
				JsonReader reader = new JsonReader(new StringReader(jsonStr));
				reader.setLenient(true);
				JsonParser parser = new JsonParser();
				
				JsonElement json = parser.parse(reader);
				
				if (json != null && json.isJsonObject()) 
					jsonObject = json.getAsJsonObject();
			}
		} catch (Exception e) {
			String strackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", this.entity, strackTrace);
			if (isDebug)
				logForDebug(CONST_EXCEPTION, currntClassName, currntMethdName,
						e.getMessage(), e);
		}

		if(isDebug)
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "jsonObject: "+jsonObject, null);
	
		if (isDebug_methodEntryExit) 
		{
			logForDebug(CONST_DEBUG, currntClassName, currntMethdName, "Exited",
					null);
		}

		return jsonObject;
	}
	
	/** 
	 * This method helps to log for debug purposes
	 * @param statusType
	 * @param className
	 * @param methodName
	 * @param message
	 * @param ex
	 */
	private static void logForDebug(String statusType, String className,
			String methodName, String message, Throwable ex) {
		try {
			// Each line has the form "<date time> : <type> : <class>: <method> : <text>" on
			// standard output. A new formatter is made per call, so concurrent callers do not
			// share one.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"MMM dd, yyyy hh:mm:ss.SSS");
			Date date = new Date();
			if (ex == null) {
				System.out.println(sdf.format(date) + " : " + statusType
						+ " : " + className + ": " + methodName + " : "
						+ message);
			} else {
				System.out.println(sdf.format(date) + " : " + statusType
						+ " : " + className + ": " + methodName + " : "
						+ ex.getMessage());
				// With a throwable, its message replaces the text and the stack trace goes to
				// standard error.
				ex.printStackTrace(System.err);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
    
    /**
	 * This method is used for testing purpose.
	 * @param args
	 */
	public static void main(String[] args)
	{
		// Runs one collection pass from the command line, using the parameters shown in the usage
		// line.
		System.out.println("Invoke the main method as below.");
		System.out.println("\tjava VMwareHrznPodConfigBase \"-Connection_server_name\" \"<Connectionservername>\" \"-User_name\" \"<Username>\" \"-Password\" \"<Password>\" \"-Domain_name\" \"<Domainname>\" \"-reportingName\" \"<reportingName>\" \"-isDebug\" \"true\" \"-isDebug_methodEntryExit\" \"true\"");
				
		VMwareHrznPodConfigBase test = new VMwareHrznPodConfigBase(args);
		// reportingName and both debug flags are set after construction and before computeValues,
		// so the collection uses them.
		test.reportingName = test.getValueForParam("reportingName");
		isDebug = Boolean.valueOf(test.getValueForParam("isDebug")).booleanValue();
		isDebug_methodEntryExit = Boolean.valueOf(test.getValueForParam("isDebug_methodEntryExit")).booleanValue();

		//Calling the computeValues() method to collect the data
		test.computeValues();
	}
}
