/*
 * Discovers Azure AD hybrid health sync servers through the Azure management REST API and pairs
 * each one with a domain controller whose host name falls in that server's domain.
 * getAzrAdCnctSrvrsDtls lists the sync services and reads each service's members page by page. For
 * each member it looks up the Domain property, then scans the domain services' members for a
 * matching controller. Every first-page call goes through executeHttpCmd, which fetches a bearer
 * token once from a child JVM and caches it in azrAccessTokenHash; the next-link pager only reads
 * that cache, so a first-page call must run before any paging. Failures are swallowed and give
 * empty or null results.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance holds one tenant's credentials and its own token cache, so tokens are not shared
 * between instances; nothing in this class removes a cached token once stored.
 */
public class AzrAdCntSrvrsDscvry
{
	private static final String className = "AzrAdCntSrvrsDscvry";
	/**
	 * These flags gate the logging done through logForDebug. With both false, failures caught in
	 * the discovery methods leave no trace, while the HTTP and parsing helpers still print stack
	 * traces.
	 */
	private boolean isDebug 										= false;
	private boolean isDebug_methodEntryExit 							= false;
	private static final String CONST_EXCEPTION 						= "EXCEPTION";
	private static final String CONST_DEBUG 							= "DEBUG";
	/**
	 * Tenant, client id and secret go to the token child process: the first two on its command
	 * line, the secret through its environment.
	 */
	private String tenant_id 											= "";
	private String client_id 											= "";
	private String client_pwd											= "";
	/**
	 * Maps substrings to replacements that validateURL applies to every request path and next-link
	 * URL before sending; it is static, so all instances share it.
	 */
	private static Hashtable URL_percent_encoding						= new Hashtable();
	/**
	 * Per-instance token cache under the single key accessToken. executeHttpCmd fills it on first
	 * use and reuses it for every later call, and executeCmdForNextLink only reads it.
	 */
	private Hashtable azrAccessTokenHash 								= new Hashtable();
	private String reportingName 										= "";
	/**
	 * Timeout in seconds for next-link requests. It is multiplied by 1000 for the connect,
	 * pool-lease and socket timeouts, so 100 becomes 100000 ms each.
	 */
	private static int AzureAPITimeOut 									= 100;
	/**
	 * Every request, first page or next link, is executed against this host on port 443 over
	 * https; the host is passed as the target beside the request path.
	 */
	public static final String managementTargetIp 						= "management.azure.com";
	public static final int sslPort 									= 443;
	public static final String sslProtocol 								= "https";
	public static final String nonSslProtocol 							= "http";
    /**
     * Separate from isDebug; it only gates the start and end time prints around the token child
     * process.
     */
    boolean isDebugOn                                                   = false;
    /**
     * Lists AD domain services. Each serviceName from its value array is later placed between
     * CONST_AD_DS_SRVCES_URI_PARAM and CONST_AD_SRVCES_SRVCE_MMBR_URI_PARAM to list that service's
     * members.
     */
    private static final String CONST_AD_DMN_SRVCES_URI_PARAM           = "/providers/Microsoft.ADHybridHealthService/addsservices/GetServices/PremiumCheck?serviceType=AdDomainService&api-version=2014-01-01";
    private static final String CONST_AD_DS_SRVCES_URI_PARAM            = "/providers/Microsoft.ADHybridHealthService/addsservices/";
    private static final String CONST_AD_SRVCES_SRVCE_MMBR_URI_PARAM    = "/addomainservicemembers?query=&isGroupbySite=false&nextPartitionKey=&nextRowKey=&api-version=2014-01-01";
    /**
     * Lists sync services. Each serviceName found is placed between CONST_AD_SRVCES_URI_PARAM and
     * CONST_AD_SRVCES_MMBR_URI_PARAM, or followed by /servicemembers/<id> to read one member's
     * properties.
     */
    private static final String CONST_AD_HBRD_HLTH_SRVCE_URI_PARAM      = "/providers/Microsoft.ADHybridHealthService/services/GetServices/PremiumCheck?serviceType=AadSyncService&api-version=2014-01-01";
    private static final String CONST_AD_SRVCES_URI_PARAM               = "/providers/Microsoft.ADHybridHealthService/services/";
    private static final String CONST_AD_SRVCES_MMBR_URI_PARAM          = "/servicemembers?api-version=2014-01-01";
	
	/**
	 * Only stores the arguments. No request is made until getAzrAdCnctSrvrsDtls runs, and the
	 * token is fetched on the first HTTP call.
	 */
	public AzrAdCntSrvrsDscvry(String tenant_id,String client_id,String client_pwd,String reportingName){
		
		this.tenant_id = tenant_id;
		this.client_id = client_id;
		this.client_pwd = client_pwd;
		this.reportingName = reportingName;
	}

	/**
	 * Command-line entry that runs one discovery and discards the returned list.
	 */
	public static void main(String[] args)
	{
	
			int argsLen = args.length;
			// At least five arguments are required: the first three are tenant, client id and
			// secret, the fourth is not read, and the fifth becomes reportingName.
			if(argsLen < 5)
			{
				System.out.println("Please provide the valid credentials, java AzrAdCntSrvrsDscvry <tenant_id> <client_id> <client_secret>");
				return ;
			}
			String tenantId 			= args[0].trim();
			String clientId 			= args[1].trim();
			String clientPwd 			= args[2].trim();
			String reportingName   = args[4].trim();
				
			AzrAdCntSrvrsDscvry azrAdCntSrvrsDscvry = new AzrAdCntSrvrsDscvry(tenantId,clientId,clientPwd,reportingName);
			azrAdCntSrvrsDscvry.getAzrAdCnctSrvrsDtls();
	}
	
	/**
	 * Returns one string per sync-service member that has a serviceMemberId. The string is
	 * machine~!~domain~!~controller when a matching controller is found, else just the machine
	 * name; for example sync01.corp.local~!~corp.local~!~dc01. An exception not caught by the
	 * inner parse guards ends the walk and returns the entries gathered so far.
	 */
	public ArrayList getAzrAdCnctSrvrsDtls()
	{
		String methodName 		= "getAzrAdCnctSrvrsDtls";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		
		ArrayList allAdCnctSrvrs = new ArrayList();
		try
		{
			// This is the first request of the run, so it triggers the token fetch that all later
			// calls reuse.
			ArrayList allAdSyncServices = getAdSyncSrvceDtls();
			if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "allAdSyncServices: " + allAdSyncServices, null);
			
			if(allAdSyncServices != null && allAdSyncServices.size()>0)
			{
				for(int incr=0 ; incr < allAdSyncServices.size() ; incr++)
				{
					String crntSyncService = allAdSyncServices.get(incr).toString();
					// Builds a relative path of the form
					// /providers/.../services/<name>/servicemembers?api-version=2014-01-01; the
					// host is added at send time.
					String cmdToGetSyncSrvceDtls =  CONST_AD_SRVCES_URI_PARAM + crntSyncService + CONST_AD_SRVCES_MMBR_URI_PARAM;
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "cmdToGetSyncSrvceDtls: " + cmdToGetSyncSrvceDtls, null);
					
					String crntSyncSrvJsnRspns = executeHttpCmd(cmdToGetSyncSrvceDtls);
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntSyncSrvJsnRspns: " + crntSyncSrvJsnRspns, null);
					
					if(crntSyncSrvJsnRspns != null && crntSyncSrvJsnRspns.trim().length()>0)
					{
						// Follows next links and returns the raw JSON of every page, first page
						// included, so members beyond the first page are also visited.
						ArrayList crntSyncSrvJsnRspnsLst = collectPaginatedData(crntSyncSrvJsnRspns,"ARM");
						// Drops the reference to the first page now that the list holds it.
						crntSyncSrvJsnRspns = null; 
						if(isDebug)
							logForDebug(CONST_DEBUG, className, methodName, "crntSyncSrvJsnRspnsLst: " + crntSyncSrvJsnRspnsLst, null);
						
						for(int incrmn=0 ; incrmn < crntSyncSrvJsnRspnsLst.size() ; incrmn++)
						{
							String crntLine = (String)crntSyncSrvJsnRspnsLst.get(incrmn);
							
							if(crntLine !=null && crntLine.trim().length()>0){
								JSONObject crnySyncSrvceJsnObj = null;
								try{
									crnySyncSrvceJsnObj = new JSONObject(crntLine.trim());
								}catch(Exception e){
									if(isDebug)
										logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
								}
								// Pages that fail to parse or lack a value entry are skipped, and
								// the loop goes on to the next page.
								if(crnySyncSrvceJsnObj != null && crnySyncSrvceJsnObj.has("value") && crnySyncSrvceJsnObj.get("value") != null){
									
									JSONArray adSyncSrvceSrvrsJsnArr = null;
									try{
										// The cast fails if value is not an array; the catch
										// leaves the variable null and the page is skipped.
										adSyncSrvceSrvrsJsnArr = (JSONArray) crnySyncSrvceJsnObj.get("value");
									}catch(Exception e){
										if(isDebug)
											logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
									}
									
									if(adSyncSrvceSrvrsJsnArr != null && adSyncSrvceSrvrsJsnArr.length()>0)
									{
										for(int incrm=0 ; incrm<adSyncSrvceSrvrsJsnArr.length() ; incrm++)
										{
											String crntAdSyncSrvceSrvrsJsnRspns = adSyncSrvceSrvrsJsnArr.get(incrm).toString();
											
											JSONObject crntAdSyncSrvceSrvrsJsnObj = null;
											try{
												crntAdSyncSrvceSrvrsJsnObj = new JSONObject(crntAdSyncSrvceSrvrsJsnRspns);
											}catch(Exception e){
												if(isDebug)
													logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
											}
											if(crntAdSyncSrvceSrvrsJsnObj != null){
												// Stays null when machineName is absent; the member
												// is still added if it has a serviceMemberId.
												String crntSrvrName = null;
												if(crntAdSyncSrvceSrvrsJsnObj.has("machineName") && crntAdSyncSrvceSrvrsJsnObj.get("machineName") != null)
													crntSrvrName = String.valueOf(crntAdSyncSrvceSrvrsJsnObj.get("machineName"));
												
												//For getting AD Domain Controller
												if(crntAdSyncSrvceSrvrsJsnObj.has("serviceMemberId") && crntAdSyncSrvceSrvrsJsnObj.get("serviceMemberId") != null)
												{
													String serviceMemberId = String.valueOf(crntAdSyncSrvceSrvrsJsnObj.get("serviceMemberId"));
													// Each member costs several HTTP calls: one for its
													// properties, then the domain service list with its
													// pages, then one per domain service until a match
													// is found.
													String domainName = getDmnNameFrCrntSrvceAndSrvcMmbrID(crntSyncService,serviceMemberId);
													String dmnControllerName = getDmnCntrlFrCrntDmnName(domainName);
													// A null controller, from a missing Domain property
													// or no matching host, still records the machine
													// name alone.
													if(dmnControllerName != null)
														allAdCnctSrvrs.add(crntSrvrName + "~!~" + dmnControllerName);
													else
														allAdCnctSrvrs.add(crntSrvrName);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className,methodName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "allAdCnctSrvrs: " + allAdCnctSrvrs, null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return allAdCnctSrvrs;
	}
	
	/**
	 * Reads one sync-service member and returns the lowercased, trimmed value of its first
	 * properties entry whose key is exactly Domain. Returns null when the request, parsing or
	 * lookup gives nothing.
	 */
	private String getDmnNameFrCrntSrvceAndSrvcMmbrID(String serviceName,String serviceMemberId)
	{
		String methodName 		= "getDmnNameFrCrntSrvceAndSrvcMmbrID";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "serviceName: " + serviceName + ", serviceMemberId: " +serviceMemberId, null);
		
		String domainName = null;
		try{
			// A null or empty id on either side skips the request and returns null.
			if(serviceName != null && serviceName.length()>0 && serviceMemberId != null && serviceMemberId.length()>0)
			{
				// This single-member read is not paginated; only the one response is parsed.
				String cmdToGetSrvceMmbrDtls = CONST_AD_SRVCES_URI_PARAM + serviceName + "/servicemembers/" + serviceMemberId + "?api-version=2014-01-01";
				
				if(isDebug)
					logForDebug(CONST_DEBUG, className, methodName, "cmdToGetSrvceMmbrDtls: " + cmdToGetSrvceMmbrDtls , null);
				
				String srvceMmbrsPrprtsJsnRspns = executeHttpCmd(cmdToGetSrvceMmbrDtls);
				if(isDebug)
					logForDebug(CONST_DEBUG, className, methodName, "srvceMmbrsPrprtsJsnRspns: " + srvceMmbrsPrprtsJsnRspns , null);
				
				if(srvceMmbrsPrprtsJsnRspns != null && srvceMmbrsPrprtsJsnRspns.trim().length()>0){
					
					JSONObject srvceMmbrsPrprtsJsnObj = null;
					try{
						srvceMmbrsPrprtsJsnObj = new JSONObject(srvceMmbrsPrprtsJsnRspns.trim());
					}catch(Exception e){
						if(isDebug)
							logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
					}
					if(srvceMmbrsPrprtsJsnObj != null && srvceMmbrsPrprtsJsnObj.has("properties") && srvceMmbrsPrprtsJsnObj.get("properties") != null)
					{
						JSONArray propertiesJsnArr = null;
						try{
							propertiesJsnArr = (JSONArray)srvceMmbrsPrprtsJsnObj.get("properties");
						}catch(Exception e){
							if(isDebug)
								logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
						}
						if(propertiesJsnArr != null && propertiesJsnArr.length()>0)
						{
							for(int incrmmnt=0 ; incrmmnt<propertiesJsnArr.length() ; incrmmnt++)
							{
								String crntPrprtJsnRspns = propertiesJsnArr.get(incrmmnt).toString();
								JSONObject crntPrprtsJsnObj = null;
								try{
									crntPrprtsJsnObj = new JSONObject(crntPrprtJsnRspns);
								}catch(Exception e){
									if(isDebug)
										logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
								}
								// The key match is case-sensitive, so an entry keyed domain is
								// ignored, and the break keeps only the first matching entry.
								if(crntPrprtsJsnObj != null && crntPrprtsJsnObj.has("key") && crntPrprtsJsnObj.get("key") != null && "Domain".equals(crntPrprtsJsnObj.get("key").toString()) && crntPrprtsJsnObj.has("value") && crntPrprtsJsnObj.get("value") != null)
								{
									// For example, a value of " Corp.Local " becomes corp.local,
									// the form later compared with controller host suffixes.
									domainName = crntPrprtsJsnObj.get("value").toString().toLowerCase().trim();
									break;
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className,methodName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "domainName: " + domainName, null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return domainName;
	}
	/**
	 * Returns the serviceName of every object in the value arrays across all pages of the
	 * sync-service list, in page order. Duplicates are kept, and an empty list means none were
	 * found or a failure occurred.
	 */
	private ArrayList getAdSyncSrvceDtls()
	{

		String methodName 		= "getAdSyncSrvceDtls";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		
		ArrayList allSyncSrveDtls 							= new ArrayList();
		String cmdToGetSynServicereDtls 					= CONST_AD_HBRD_HLTH_SRVCE_URI_PARAM;
		try{
			
			String jsnRsponse = executeHttpCmd(cmdToGetSynServicereDtls);
			ArrayList adHbrdHlthSrvceJsnRspnsLst = null;
			// A null or blank first response leaves the list null, so the method returns an empty
			// result without paging.
			if(jsnRsponse != null && jsnRsponse.trim().length()>0)
				adHbrdHlthSrvceJsnRspnsLst = collectPaginatedData(jsnRsponse, "ARM");
			if(adHbrdHlthSrvceJsnRspnsLst != null && adHbrdHlthSrvceJsnRspnsLst.size()>0)
			{
				for(int incrmnt=0 ; incrmnt<adHbrdHlthSrvceJsnRspnsLst.size() ; incrmnt++)
				{
					String crntMetricOutput = (String)adHbrdHlthSrvceJsnRspnsLst.get(incrmnt);
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntMetricOutput: " + crntMetricOutput, null);
					if(crntMetricOutput != null && crntMetricOutput.trim().length()>0)
					{
						crntMetricOutput = crntMetricOutput.trim();
						JSONObject jsonObject = null;
						try{
							jsonObject = new JSONObject(crntMetricOutput);
						}catch(Exception e){
							if(isDebug)
								logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
						}
						if(jsonObject != null && jsonObject.has("value") && jsonObject.get("value") != null)
						{
							JSONArray allAdSyncSrvces = null;
							try{
								allAdSyncSrvces = (JSONArray)jsonObject.get("value");
							}catch(Exception e){
								if(isDebug)
									logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
							}
							if(allAdSyncSrvces != null && allAdSyncSrvces.length()>0)
							{
								for(int incr=0 ; incr < allAdSyncSrvces.length() ; incr++)
								{
									JSONObject  crntAdSyncSrvice = null;
									try{
										// Entries that are not JSON objects fail the cast and are
										// skipped.
										crntAdSyncSrvice = (JSONObject)allAdSyncSrvces.get(incr);
									}catch(Exception e){
										if(isDebug)
											logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
									}
									if(crntAdSyncSrvice != null && crntAdSyncSrvice.has("serviceName") && crntAdSyncSrvice.get("serviceName") != null)
									{
										// Strips any double quotes from the name before it goes
										// into later request paths.
										String serviceName = replace(crntAdSyncSrvice.get("serviceName").toString(), "\"", "").trim();
										allSyncSrveDtls.add(serviceName);
									}
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "allSyncSrveDtls: " + allSyncSrveDtls, null);

		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);

		return allSyncSrveDtls;
	}
	/**
	 * Replaces every non-overlapping occurrence of search in manString, scanning left to right;
	 * for example, replacing the quote character with "" in "abc" (with quotes) yields abc. Text
	 * after the last match is kept. On an exception it returns only what was built before it,
	 * which is "" for a null manString.
	 */
	private String replace(String manString, String search, String repVal) {
		StringBuffer sb_tmp = new StringBuffer();

		try {

			while (manString.indexOf(search) > -1) {

				sb_tmp.append(manString.substring(0, manString.indexOf(search))+ repVal);
				// Cuts the string just past the match, so the next search starts after it and
				// inserted replacement text is never searched again.
				manString = manString.substring(manString.indexOf(search)+ search.length(), manString.length());
			}

			if (manString.length() > 0) {
				sb_tmp.append(manString);
			}

		} catch (Exception r) {
			r.printStackTrace();
		}
		return sb_tmp.toString();
	}
	/**
	 * Sends a GET to management.azure.com on port 443 with a bearer token, where command is the
	 * path and query. It returns null when no token can be had, "" on a request
	 * failure or an empty body, and the response body otherwise. Callers treat null and "" the
	 * same way.
	 */
	private String executeHttpCmd(String command)
	{
		String outputStr 					= "";
		String accessToken 					= "";
		String loginCmd						= "";
		boolean isTokenGenerated 			= false;
		CloseableHttpClient httpClient 		= null;
		CloseableHttpResponse httpResponse 	= null;
		
		try
		{
			// Reuses the cached token if present; getAccessToken runs only when the cache is
			// empty.
			accessToken = (String) azrAccessTokenHash.get("accessToken");
			/* checking whether the existance of access token */
			if (accessToken == null || accessToken.length() == 0)
				accessToken = getAccessToken();
			
			if (accessToken != null && accessToken.trim().length() > 0) 
			{
				// If the token text carries a #~# marker, only the part before it is kept; for
				// example, abc#~#123 becomes abc. A marker at index 0 is left in place.
				String temp = accessToken.trim();
				int ind = temp.indexOf("#~#");
				if (ind > 0)
					accessToken = temp.substring(0, ind);
			}
			
			// getAccessToken gives "" on failure, so an empty token means null here and no request
			// is sent.
			if (accessToken == null || accessToken.length() == 0) 
			{
				return null;
			} 
			else 
				isTokenGenerated = true;
			
			// Caches the stripped token, so later calls and next-link requests send the same
			// value.
			if (isTokenGenerated) 
				azrAccessTokenHash.put("accessToken", accessToken);
			// loginCmd is empty, so the path is sent as given after validateURL.
			String formatCmd = loginCmd + command;
			formatCmd = validateURL(formatCmd);

			HttpClient client						= null;
			HttpGet httpget							= null;
			
			// A new client and connection pool are built for every call and closed in the finally
			// block, so no connection is reused between calls.
			HttpClientBuilder builder = HttpClientBuilder.create();    

	        // use the default trust material of the JVM.
	        SSLContext sslContext = new SSLContextBuilder().build();
	        builder.setSslcontext( sslContext);

	        // verify that the certificate matches the host name.
	        X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
	        
	        // register the SSL Socket Factory in a Registry for the connection manager.
	        SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
	        Registry socketFactoryRegistry = RegistryBuilder.create()
	                .register("http", PlainConnectionSocketFactory.getSocketFactory())
	                .register(sslProtocol, sslSocketFactory)
	                .build();

	        // now, we create connection-manager using our Registry.
	        //      -- allows multi-threaded use
	        PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager( socketFactoryRegistry);
	        builder.setConnectionManager( connMgr);
	        
	        client = httpClient = builder.build();
			
			httpget = new HttpGet(formatCmd);
			
			// The request holds only the relative path; the host, port and scheme come from this
			// target.
			HttpHost targetHost=new HttpHost(managementTargetIp, sslPort, sslProtocol); 
			httpget.setHeader("Authorization", "Bearer " + accessToken);
	        httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("Cache-Control", "no-cache");
            
            // No timeouts are set on this client, unlike executeCmdForNextLink. The client and the
            // response are closed once the call ends.
            HttpResponse response = httpResponse = httpClient.execute(targetHost, httpget);
            
			/* reading the http response */
			HttpEntity entity = response.getEntity();
			// A response with no entity leaves outputStr as "", the same result as a failed
			// request.
			if(entity != null)
			{
				outputStr = EntityUtils.toString(entity);
				if(outputStr==null){ outputStr = "";}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { if(httpResponse != null) httpResponse.close(); } catch (Exception r){ }
			try { if(httpClient != null) httpClient.close(); } catch (Exception r){ }
		}
		return outputStr;
	}
	
	/**
	 * Applies each replacement in URL_percent_encoding that occurs in restURL, in the table's
	 * enumeration order, so a later replacement can act on text produced by an earlier one. On an
	 * exception it returns the URL as changed so far.
	 */
	private String validateURL(String restURL)
	{
		try
		{
			Enumeration en = URL_percent_encoding.keys();
			while(en.hasMoreElements())
			{
				String key = (String)en.nextElement();
				if(key != null && restURL.indexOf(key)>-1)
				{
					String value = (String)URL_percent_encoding.get(key);
					restURL = replace(restURL, key, value);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return restURL;
	}
	/**
	 * Runs a separate JVM with the GetAccessToken class, the tenant and client as arguments and the
	 * secret in its environment, then takes the token from its stdout. Returns "" on any failure.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public String getAccessToken() throws Exception
	{
		String accessToken = "";
		try
		{
			// The default classpath uses ; separators and quotes. It is replaced below only when
			// os.name equals linux, ignoring case, so other systems keep the ; form.
			String classpath 			= " -cp \"" + EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir() + "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir() + "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir() + "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir() + "/lib/mail.jar;" + EgInstallInfo.getInstallDir() + "/lib/gson.jar;" + EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir() + "/agent/lib/commons-lang.jar;" + EgInstallInfo.getInstallDir() + "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar;"+ EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar;" + EgInstallInfo.getInstallDir() + "/agent/lib/slf4j-api.jar\"";
			String sys_os = System.getProperty("os.name");

			if (sys_os.equalsIgnoreCase("linux")) {
				classpath 	= " -cp " + EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/eg_util.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/commons-codec.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar:" 
								+ EgInstallInfo.getInstallDir() + "/lib/commons-logging.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/mail.jar:" 
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar:" 
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar:"
								+ EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar";

			}
			String javaVersion = System.getProperty("java.version");
			String heapDumpPath = "";
			// The version test compares strings, not numbers. 11.0.2 and 9.0.4 both sort after
			// 10.0 and get the CreateCoredumpOnCrash flags. 1.8.0_292 sorts before 10.0 but after
			// 1.7, so it gets the CreateMinidumpOnCrash flags with NUL paths.
			if (javaVersion.compareTo("10.0") > 0) {
	            heapDumpPath = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
	            if (sys_os != null && sys_os.toLowerCase().indexOf("win") >= 0) {
	                heapDumpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
	            }
	        } else if (javaVersion.compareTo("1.7") > 0) {
	            heapDumpPath = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
	        }

			// The child runs on the JRE under the install directory, not on the JVM running this
			// code.
			String javaPath = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String tempString = "";

			// The secret goes to the child in its environment, off its command line.
			tempString = javaPath + heapDumpPath + classpath + " GetAccessToken " + " " + tenant_id + " " + client_id;

			EgUtilities egutil = EgUtilities.createInstance();

             if(isDebugOn)
                System.out.println("[getAccessToken] Get ExecOutputLine start time =>"+new Date());

			// The result is read as two line lists, stdout at index 0 and stderr at index 1, which
			// is how the code below consumes it.
			ArrayList al = egutil.getExecOutputLines(tempString, 0, "GetAccessToken", false, "CLIENT_SECRET", client_pwd);

			if(isDebugOn)
                System.out.println("[getAccessToken] Get ExecOutputLine end time =>"+new Date());

			if (al != null && al.size() >= 2) {
				ArrayList out = (ArrayList) al.get(0);
				ArrayList err = (ArrayList) al.get(1);

				if (err != null && err.size() > 0) {
					int errSize = err.size();
					for (int k = 0; k < errSize; k++) {
						String errout = (String) err.get(k);
						if (errout != null && errout.trim().length() != 0) {
							errout = errout.trim();
							if (errout.indexOf("SLF4J:") > -1) {

							} else if (errout.indexOf("Instance discovery was successful") > -1) {
							}
						}
					}

				}

				// Takes the text after the first colon of the first stdout line that starts with
				// AccessToken:, so AccessToken:abc gives abc. Without such a line the token stays
				// "" and executeHttpCmd sends nothing.
				int outSize = out.size();
				for (int i = 0; i < outSize; i++) {
					String tok = (String) out.get(i);

					if (tok != null && tok.length() != 0) {
						tok = tok.trim();
						if (tok.startsWith("AccessToken:")) {
							accessToken = tok.substring(tok.indexOf(":") + 1);
							break;
						}
					}
				}
			}
		}
		catch(Exception r)
		{
			r.printStackTrace();
		}
		return accessToken;
	}
	private ArrayList collectPaginatedData(String commandOutput,String requestType){
		ArrayList collectMetricList = new ArrayList();
		boolean isNextLink = false;
		
		try{
			JsonObject jsonObj = getParsedJsonObject(commandOutput);
			if(jsonObj == null)
				return collectMetricList;
			else
				collectMetricList.add(commandOutput);
			
			if(jsonObj.has("nextLink") || jsonObj.has("@odata.nextLink") || jsonObj.has("next"))
			{
				String nextLink = "";
				// Gson's toString of a string value keeps its quotes, so they are stripped. A JSON
				// null becomes the text null, which the check below treats as no link.
				if(jsonObj.has("nextLink"))
					nextLink = replace(jsonObj.get("nextLink").toString(), "\"", "");
				else if(jsonObj.has("@odata.nextLink"))
					nextLink = replace(jsonObj.get("@odata.nextLink").toString(), "\"", "");
				else if(jsonObj.has("next"))
					nextLink = replace(jsonObj.get("next").toString(), "\"", "");
				
				if(nextLink != null && nextLink.trim().length()>0 && !nextLink.trim().equalsIgnoreCase("null")){
				    collectNextLinkData(nextLink,collectMetricList,requestType);
				}else
					return collectMetricList;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return collectMetricList;
	}
	/**
	 * Fetches one page, appends it and recurses on that page's link, so pages stay in order and
	 * the recursion depth grows with the page count. It stops on an empty or unparsable page or a
	 * missing link. A type other than ARM fetches nothing and stops at once.
	 */
	private void collectNextLinkData(String nextLinkCmd,ArrayList collectList,String type)
	{
		try{
			boolean isNextLink = false;
			
			String metricData = "";
			
			if(type.equalsIgnoreCase("ARM"))
			    metricData = executeCmdForNextLink(nextLinkCmd);
			if(metricData == null || metricData.trim().length()==0)
				return;
			
			metricData = metricData.trim();
			JsonObject json = getParsedJsonObject(metricData);
			if(json == null)
				return ;
			
			String nextLink = "";
			if(json.has("nextLink"))
				nextLink = replace(json.get("nextLink").toString(), "\"", "");
			else if(json.has("@odata.nextLink"))
				nextLink = replace(json.get("@odata.nextLink").toString(), "\"", "");
			else if(json.has("next"))
				nextLink = replace(json.get("next").toString(), "\"", "");
			
			if(nextLink != null && nextLink.trim().length()>0){
				nextLink = nextLink.trim();
				isNextLink = true;
			}
			
			// A page is appended only after it parses as an object, and before recursing, which
			// keeps the pages in order.
			collectList.add(metricData);
			
			if(isNextLink)
				collectNextLinkData(nextLink,collectList,type);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends a GET for one next-link URL with the cached token. Returns "" on a request failure or
	 * a blank body, and the body otherwise.
	 */
	private String executeCmdForNextLink(String command){

		String 		temp 								= "";
		String TokenValue 								= null;
		CloseableHttpClient client						= null;
        HttpGet httpget									= null;
		CloseableHttpResponse response                 	= null;
		try 
		{
			// Reads the token that executeHttpCmd cached under "accessToken". If none is cached,
			// it returns null here and paging stops after the first page.
			if(azrAccessTokenHash != null && azrAccessTokenHash.containsKey("accessToken"))
				TokenValue						= (String) azrAccessTokenHash.get("accessToken");
			if(TokenValue == null || TokenValue.length()==0)
				return null;

			// The link goes through the same replacement table as first-page paths.
			command = validateURL(command);
			HttpClientBuilder builder = HttpClientBuilder.create();

            // use the default trust material of the JVM.
            SSLContext sslContext = new SSLContextBuilder().build();
            builder.setSslcontext( sslContext);

            // verify that the certificate matches the host name.
            X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

            // register the SSL Socket Factory in a Registry for the connection manager.
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
            Registry socketFactoryRegistry = RegistryBuilder.create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register(sslProtocol, sslSocketFactory)
                    .build();

            // now, we create connection-manager using our Registry.
            //      -- allows multi-threaded use
            PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager( socketFactoryRegistry);
            builder.setConnectionManager( connMgr);

            // Each request may wait up to the timeout to connect, to lease a pooled connection,
            // and between data packets.
            RequestConfig config = RequestConfig.custom().setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut * 1000).setConnectionRequestTimeout(AzureAPITimeOut * 1000).setSocketTimeout(AzureAPITimeOut * 1000).build();
            client  = builder.setDefaultRequestConfig(config).build();

            httpget = new HttpGet(command);

            HttpHost targetHost=new HttpHost(managementTargetIp, sslPort, sslProtocol);
            Date startDate = null;
            long startTime = 0;
            if(isDebug)
            {
            	startDate = new Date();
            	startTime = startDate.getTime();
            }
            httpget.setHeader("Authorization", "Bearer " + TokenValue);
            httpget.setHeader("Content-Type", "application/json");
            httpget.setHeader("Cache-Control", "no-cache");
			
			response	= client.execute(targetHost, httpget); 
			
			HttpEntity entity = response.getEntity();
			if(entity != null)
			{
				temp = EntityUtils.toString(entity);
				// A blank body is turned into "", so collectNextLinkData stops paging on it.
				if(temp==null|| temp.trim().length()==0){
					temp = "";
				}
			}
		} 
		catch (Exception o) 
		{
			o.printStackTrace();
		} 
		finally
		{
			try { if(response != null) response.close(); } catch (Exception r){ }
			try { if(client != null) client.close(); } catch (Exception r){ }
		}
		return temp;
	}
	/**
	 * Parses leniently with Gson and returns the top-level object. Returns null when the text is
	 * an array or a primitive, or fails to parse.
	 */
	private JsonObject getParsedJsonObject(String inputStr)
	{
		JsonObject object = null;
		try
		{
			JsonReader reader = new JsonReader(new StringReader(inputStr));
			reader.setLenient(true);
			JsonParser parser = new JsonParser();
			JsonElement jsonElement = parser.parse(reader);
			if(jsonElement != null && jsonElement.isJsonObject())
			{
				object = jsonElement.getAsJsonObject();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return object;
	}
	/**
	 * Returns domain~!~controller for the first domain-service member whose machineName, split at
	 * the first dot, has a domain part equal to domainName, ignoring case and outer spaces. For
	 * example, dc01.corp.local matched against corp.local gives corp.local~!~dc01. Names without a
	 * dot are skipped, and null is returned when nothing matches.
	 */
	private String getDmnCntrlFrCrntDmnName(String domainName){
		
		String methodName 		= "getDmnCntrlFrCrntDmnName";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "domainName: " + domainName, null);
		
		String dmnControllerName = null;
		try{
			// The domain service list is fetched again on every call, that is once per
			// sync-service member.
			ArrayList allDmnSrvces = getAdDmnSrvcesDtls();
			if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "allDmnSrvces: " + allDmnSrvces, null);
			
			if(allDmnSrvces != null)
			{
				for(int incr=0 ; incr<allDmnSrvces.size() ; incr++)
				{
					boolean isDmnCntrolerFound = false;
					String crntDmnSrvs = allDmnSrvces.get(incr).toString();
					// Only the first response for each domain service is read; its next links are
					// not followed.
					String cmdToGetDmnSrvceDtls = CONST_AD_DS_SRVCES_URI_PARAM + crntDmnSrvs + CONST_AD_SRVCES_SRVCE_MMBR_URI_PARAM;
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "cmdToGetDmnSrvceDtls: " + cmdToGetDmnSrvceDtls, null);
					
					//Get Current Domain Service Details
					String crntDmnSrvceJsnRspns = executeHttpCmd(cmdToGetDmnSrvceDtls);
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntDmnSrvceJsnRspns: " + crntDmnSrvceJsnRspns, null);
					
					if(crntDmnSrvceJsnRspns != null && crntDmnSrvceJsnRspns.trim().length()>0)
					{
						JSONObject crntDmnSrvceJsnObj = null;
						try{
							crntDmnSrvceJsnObj = new JSONObject(crntDmnSrvceJsnRspns.trim());
						}catch(Exception e){
							if(isDebug)
								logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
						}
						
						if(crntDmnSrvceJsnObj != null && crntDmnSrvceJsnObj.has("value") && crntDmnSrvceJsnObj.get("value") != null)
						{
							JSONArray crntSrveDmnSrvrsJsrArr = null;
							try{
								crntSrveDmnSrvrsJsrArr = (JSONArray)crntDmnSrvceJsnObj.get("value");
							}catch(Exception e){
								if(isDebug)
									logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
							}
							
							if(crntSrveDmnSrvrsJsrArr != null)
							{
								for(int incrm=0 ; incrm < crntSrveDmnSrvrsJsrArr.length() ; incrm++)
								{
									String crntDomainServerJsnRspns = crntSrveDmnSrvrsJsrArr.get(incrm).toString();
									
									JSONObject crntDomainServerJsnObj = null;
									try{
										crntDomainServerJsnObj = new JSONObject(crntDomainServerJsnRspns);
									}catch(Exception e){
										if(isDebug)
											logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
									}
									if(isDebug)
										logForDebug(CONST_DEBUG, className, methodName, "crntDomainServerJsnObj: " + crntDomainServerJsnObj, null);
									
									if(crntDomainServerJsnObj != null)
									{
										String crntSrvrName = null;
										if(crntDomainServerJsnObj.has("machineName") && crntDomainServerJsnObj.get("machineName") != null)
										{
											crntSrvrName = String.valueOf(crntDomainServerJsnObj.get("machineName"));
										}	
											
										if(crntSrvrName != null && crntSrvrName.indexOf(".")>-1)
										{
											String domainCntrlr = crntSrvrName.substring(0, crntSrvrName.indexOf("."));
											String crntSrvrDmnName = crntSrvrName.substring(crntSrvrName.indexOf(".") + 1);
											// A null domainName throws here once a dotted machine
											// name is reached; the outer catch then leaves the
											// result null.
											if(crntSrvrDmnName.toLowerCase().trim().equals(domainName.toLowerCase().trim()))
											{
												dmnControllerName = crntSrvrDmnName + "~!~" + domainCntrlr;
												isDmnCntrolerFound = true;
												break;
											}
										}
									}
								}
							}
						}
					}
					// Stops scanning further domain services once the inner loop has found a
					// match.
					if(isDmnCntrolerFound)
						break;
				}	
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "dmnControllerName: " + dmnControllerName, null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return dmnControllerName;
	}
	/**
	 * Works like getAdSyncSrvceDtls: it collects serviceName from every object in the value arrays
	 * across all pages, but for the domain service list and without stripping quotes.
	 */
	private ArrayList getAdDmnSrvcesDtls(){
		
		String methodName 		= "getAdDmnSrvcesDtls";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		
		ArrayList adDmnSrvceDtls = new ArrayList();
		try{
			String jsnRsponse = executeHttpCmd(CONST_AD_DMN_SRVCES_URI_PARAM);
			ArrayList adDmnSrvceJsnRspnsLst = null;
			if(jsnRsponse != null && jsnRsponse.trim().length()>0)
				adDmnSrvceJsnRspnsLst = collectPaginatedData(jsnRsponse, "ARM");
			if(adDmnSrvceJsnRspnsLst != null && adDmnSrvceJsnRspnsLst.size()>0)
			{
				for(int incrmnt=0 ; incrmnt<adDmnSrvceJsnRspnsLst.size() ;incrmnt++)
				{
					String crntMetricOutput = (String)adDmnSrvceJsnRspnsLst.get(incrmnt);
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntMetricOutput: " + crntMetricOutput, null);
					if(crntMetricOutput != null && crntMetricOutput.trim().length()>0)
					{
						crntMetricOutput = crntMetricOutput.trim();
						JSONObject jsonObject = null;
						try{
							jsonObject = new JSONObject(crntMetricOutput);
						}catch(Exception e){
							if(isDebug)
								logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
						}
						
						if(jsonObject != null && jsonObject.has("value") && jsonObject.get("value") != null)
						{
							JSONArray allAdDSrvces = null;
							try{
								allAdDSrvces = (JSONArray)jsonObject.get("value");
							}catch(Exception e){
								if(isDebug)
									logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
							}
							
							if(allAdDSrvces != null && allAdDSrvces.length()>0)
							{
								for(int incr=0 ; incr < allAdDSrvces.length() ; incr++)
								{
									JSONObject  crntAdDSrvice = null;
									try{
										crntAdDSrvice = (JSONObject)allAdDSrvces.get(incr);
									}catch(Exception e){
										if(isDebug)
											logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
									}
									
									if(crntAdDSrvice != null && crntAdDSrvice.has("serviceName") && crntAdDSrvice.get("serviceName") != null)
									{
										String serviceName = crntAdDSrvice.get("serviceName").toString().trim();
										adDmnSrvceDtls.add(serviceName);
									}
								}
							}
						}
					}
				}
			}	
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(), e);
		}
		
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "adDmnSrvceDtls: " + adDmnSrvceDtls, null);
		
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return adDmnSrvceDtls;
	}
	/**
	 * Prints a timestamped line to stdout. When a Throwable is given, it logs level EXCEPTION
	 * whatever level was passed, prints the Throwable's message in place of message, and writes
	 * the stack trace to stderr.
	 */
	private static void logForDebug(String level, String className,String methodName, String message, Throwable t)
	{
		try
		{
			// The pattern hh is the 12-hour clock with no AM/PM marker. A new formatter per call
			// keeps this static method free of shared formatter state.
			String curDate = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS").format(new Date());
			if(t== null)
			{
				System.out.println(curDate + " : " + level + " : " + className + ": " + methodName + " : " + message);
			}
			else
			{
				System.out.println(curDate + " : " + CONST_EXCEPTION + " : " + className + ": " + methodName + " : " + t.getMessage());
				t.printStackTrace(System.err);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
}
