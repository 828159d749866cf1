/*
 * Fetches Azure bearer tokens and runs REST calls for a monitoring test, keeping results in static
 * Hashtables keyed by reportingName, so every instance of the class shares them.
 * getAuthendicationForLogAnalytics fills the Log Analytics token and fetch-time tables and sets
 * that token's refresh period. setTokenExpiry splits a raw token into its value and expiry and
 * sets one of three refresh periods. connectHttpClientAndExecuteCmd reads AzureAccessTokenHash,
 * which must already hold a token for reportingName, and sends a GET to management.azure.com in up
 * to two passes. getStoragePerformance and parseJsonOut1 turn storage metrics and resource-group
 * JSON into the shared tables.
 */
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class AzureARMTestBase extends GenericTest {
	/**
	 * A new String object is made for each instance, so the synchronized block in
	 * getAuthendicationForLogAnalytics serializes only calls made through this instance, while the
	 * static tables it updates are shared by all instances.
	 */
	public String syncString = new String("ukl");
	/**
	 * Holds one token per reportingName; connectHttpClientAndExecuteCmd returns null when this
	 * table has no non-empty entry for the current reportingName.
	 */
	public static Hashtable AzureAccessTokenHash = new Hashtable();
	/**
	 * Maps reportingName to the resource-group table built by parseJsonOut1, whose keys have the
	 * form "<subscription>:<name>".
	 */
	public static Hashtable resGrpTable = new Hashtable();
	
	public boolean isDebugOn = false;

	/**
	 * Refresh periods in milliseconds, each the token expiry minus five minutes. There is one
	 * value per token kind, not per reportingName, so the last fetch sets it for all keys. Each is
	 * zero until the first fetch, so before that any elapsed time counts as due.
	 */
	private static long tokenRefreshPeriod = 0;
    private static long tokenRefreshPeriodForLogAnalytic = 0;
	private static long tokenRefreshPeriodForAAD = 0;
	
	/**
	 * Multiplied by 1000 for the direct client (100000 ms) and by 3000 behind a proxy (300000 ms).
	 */
	private static int AzureAPITimeOut = 100;       // Seconds.
	
	/**
	 * Passed with timeSinceLastTest to WADTestTableHelper.
	 */
	private int mPeriod = 5;
	
	/**
	 * Keyed "<metric type>$<reportingName>"; each value is the inner table returned for that type.
	 */
	public static Hashtable StorageMetric_hash = new Hashtable();
	
	/**
	 * Maps reportingName to the Long time in milliseconds when its Log Analytics token was stored;
	 * this is compared with tokenRefreshPeriodForLogAnalytic to decide whether to fetch again.
	 */
	public static Hashtable tokenTimeHashForLogAnalytic = new Hashtable();
	public static Hashtable AzureAccessTokenHashForLogAnalytic = new Hashtable();
	public boolean isProxyEnabled = false;
	public String strProxyHost = "";
	public String strProxyPort = "";
	public String strProxyUser = "";
	public String strProxyPass = "";
	
	/**
	 * Raised once per pass of connectHttpClientAndExecuteCmd, including the pass that returns null
	 * because no token is cached.
	 */
	public int numAPICall = 0;
	/**
	 * Always true here, so each completed request adds its seconds to APIProcessTime; the
	 * slow-call log also needs isDebugOn.
	 */
	private boolean CmdExecDebugOn = true;
	
	/**
	 * Sum of whole seconds per request; integer division drops the remainder, so a 0.9 s call adds
	 * 0.
	 */
	public long APIProcessTime = 0;
	
	/**
	 * Keyed "<subscription>:resourceGrp" by parseJsonOut1.
	 */
	public static Hashtable resourcesBasedOnSubScripId = new Hashtable();
	
	/**
	 * The result lives only in the static tables, since accessToken is local and the method
	 * returns nothing. Under the lock there are three cases: a fetch time exists and the refresh
	 * period has passed, so fetch again; there is no fetch time and no token, so fetch; otherwise
	 * reuse the cached token.
	 */
	public void getAuthendicationForLogAnalytics() {

		String loginUrl = "https://login.microsoftonline.com/";
		String managemntUrl = "https://westus2.api.loganalytics.io/"; 
		
		String accessToken = null;
		long tokenExpiry = 0;

		JsonObject jsonObj = null;
        try {
        	Date today = new Date();
        	long currentTimeInMilis = today.getTime ();
        	
        	synchronized (syncString) {
	        	// Refresh test: a 3600000 ms expiry gives a period of 3300000, so a token stored
	        	// at time T is fetched again by the first call at T+3300000 ms or later.
	        	if(tokenTimeHashForLogAnalytic != null && tokenTimeHashForLogAnalytic.containsKey(this.reportingName)) {
	        		Long preTime = (Long)tokenTimeHashForLogAnalytic.get(this.reportingName);
	        		long timeDiff = (currentTimeInMilis - preTime);
	        		
	        		if( timeDiff >= tokenRefreshPeriodForLogAnalytic) {
	        	        Date dtToRespond = null;
	        	        long t0 = 0, t1 = 0; 
	        	        if(isDebugOn){
	        	        	dtToRespond = new Date();
	        	        	t0 = dtToRespond.getTime ();
	     		        }
	        	        
	        	        accessToken = getAccessTokenForLogAnalytics(loginUrl, managemntUrl); 
	       	        	
	        	        tokenExpiry = 0;
	        	        ArrayList arLst = null;
	        	        // getTokenVal is expected to return [token, expiry]; any other shape
	        	        // leaves the raw fetched string in accessToken and stores nothing.
	        	        if(accessToken != null && accessToken.trim().length() > 0){
	        	        	arLst = getTokenVal(accessToken);
	        	    	}
	        			
	        			if(arLst != null && arLst.size() == 2) {
	        				accessToken = (String)arLst.get(0);
	        				String tmpTokenExpiry = (String)arLst.get(1);
	        				try {
	        					// A non-numeric expiry throws here, the exception is swallowed,
	        					// and nothing is stored for this reportingName.
	        					long tempTokenExpiry = Long.parseLong(tmpTokenExpiry);
	        					tokenRefreshPeriodForLogAnalytic = tempTokenExpiry - 5*1000*60;  // Five minutes before the token is expired.
	        					
	        					if(AzureAccessTokenHashForLogAnalytic == null) {
	        						AzureAccessTokenHashForLogAnalytic = new Hashtable();
	        					}
	        					if(tokenTimeHashForLogAnalytic == null) {
	        						tokenTimeHashForLogAnalytic = new Hashtable();
	        					}
	        					// Both tables are written together, so the next call finds a fetch
	        					// time and takes the refresh test.
	        					if(accessToken != null && accessToken.length() > 0) {
	        						AzureAccessTokenHashForLogAnalytic.put(this.reportingName, accessToken);
	        						tokenTimeHashForLogAnalytic.put(this.reportingName, new Long(currentTimeInMilis));
	        					}
	        				} catch(Exception e) {
	        				}
	        			}
	        	        if(isDebugOn){ 
	        	        	// If the call took more than a minute, write it to the file
		    		        Date dtAfterRespond = new Date();
		    		        long t2 = dtAfterRespond.getTime ();
		    		        t1 = (t2 - t0)/1000;
		    		        if(t1 > 60 && isDebugOn){
		    		        	logToAzureErrorFile("Info", this.reportingName + "[" + this.entity + "]", "Getting access token from azure, startTime --->" + dtToRespond + ", endTime--->" + dtAfterRespond + ", time taken to respond --->" + t1 + " seconds");
		    		        }
	        	        }
	        		} else {
	        			// The refresh is not yet due, so the stored token is reused without a
	        			// network call.
	        			accessToken = (String)AzureAccessTokenHashForLogAnalytic.get(this.reportingName);
        			}
	        	} else {
	        		Date dtToRespond = null;
        	        long t0 = 0, t1 = 0; 
        	        if(isDebugOn){
        	        	dtToRespond = new Date();
        	        	t0 = dtToRespond.getTime ();
     		        }
        	        
	        		// A token that has no fetch time is reused as it is and is never refreshed by
	        		// this branch.
	        		if( !AzureAccessTokenHashForLogAnalytic.containsKey(this.reportingName)) {
	        			accessToken = getAccessTokenForLogAnalytics(loginUrl, managemntUrl); 
	        			
	        			tokenExpiry = 0;
		        	    ArrayList arLst = null;
		        	    if(accessToken != null && accessToken.trim().length() > 0){
		        	   		arLst = getTokenVal(accessToken);
		        		}
		        		
		        		if(arLst != null && arLst.size() == 2) {
		        			accessToken = (String)arLst.get(0);
		        			String tmpTokenExpiry = (String)arLst.get(1);
		        			try {
		        				long tempTokenExpiry = Long.parseLong(tmpTokenExpiry);
		        				tokenRefreshPeriodForLogAnalytic = tempTokenExpiry - 5*1000*60;  // Five minutes before the token is expired.
		        				
		        				if(AzureAccessTokenHashForLogAnalytic == null) {
		        					AzureAccessTokenHashForLogAnalytic = new Hashtable();
		        				}
		        				if(tokenTimeHashForLogAnalytic == null) {
		        					tokenTimeHashForLogAnalytic = new Hashtable();
		        				}
		        				if(accessToken != null && accessToken.length() > 0) {
		        					tokenTimeHashForLogAnalytic.put(this.reportingName, new Long(currentTimeInMilis));
		        					AzureAccessTokenHashForLogAnalytic.put(this.reportingName, accessToken);
		        				}
		        			} catch(Exception e) {
		        			}
		        		}
		        		if(isDebugOn){ 
	        	        	// If the call took more than a minute, write it to the file
		    		        Date dtAfterRespond = new Date();
		    		        long t2 = dtAfterRespond.getTime ();
		    		        t1 = (t2 - t0)/1000;
		    		        if(t1 > 60 && isDebugOn){
		    		        	logToAzureErrorFile("Info", this.reportingName + "[" + this.entity + "]", "[getAuthendicationForAAD] Getting access token from Azure active directory, startTime --->" + dtToRespond + ", endTime--->" + dtAfterRespond + ", time taken to respond --->" + t1 + " seconds");
		    		        }
	        	        } 	
	        		} else {
	        			accessToken = (String)AzureAccessTokenHashForLogAnalytic.get(this.reportingName);
        			}
	        	}
       			
       			// A failed fetch clears both entries for reportingName, so the next call takes the
       			// no-fetch-time branch and fetches again instead of reusing an empty token.
       			if(accessToken == null || accessToken.length() == 0) {
       				if(AzureAccessTokenHashForLogAnalytic != null && AzureAccessTokenHashForLogAnalytic.containsKey(this.reportingName)) {
       					AzureAccessTokenHashForLogAnalytic.remove(this.reportingName);
       				}
       				if(tokenTimeHashForLogAnalytic != null && tokenTimeHashForLogAnalytic.containsKey(this.reportingName)) {
       					tokenTimeHashForLogAnalytic.remove(this.reportingName);
       				}
       			}
        	}
        }catch (Exception e) {
			// Logged with the full stack trace; the caller gets no signal of the failure.
			logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
		}
    }
	
	
	/**
	 * Returns the token part of tmpAccessToken, or "" when getTokenVal does not return exactly two
	 * items. It also sets the refresh period chosen by resource: "LogAnalyticWorkspace",
	 * "AADGraph" or "ManagementAPI", matched ignoring case. Any other name returns the token but
	 * sets no period, and a non-numeric expiry also keeps the token and sets nothing. Example:
	 * expiry "3600000" with "ManagementAPI" sets tokenRefreshPeriod to 3300000.
	 */
	private String setTokenExpiry(String tmpAccessToken, String resource){
		String accessToken = "";
		long tokenExpiry = 0;
		try{
       	    ArrayList arLst = null;
       	    	if(tmpAccessToken != null && tmpAccessToken.trim().length() > 0){
       	    		arLst = getTokenVal(tmpAccessToken);
       			}
       			
       			if(arLst != null && arLst.size() == 2) {
       				accessToken = (String)arLst.get(0);
       				String tmpTokenExpiry = (String)arLst.get(1);
       			try {
       				long tempTokenExpiry = Long.parseLong(tmpTokenExpiry);
       				if(resource.equalsIgnoreCase("LogAnalyticWorkspace")){
       					tokenRefreshPeriodForLogAnalytic = tempTokenExpiry - 5*1000*60;  // Five minutes before the token is expired.
       				}else if(resource.equalsIgnoreCase("AADGraph")){
       					tokenRefreshPeriodForAAD = tempTokenExpiry - 5*1000*60;  // Five minutes before the token is expired.
       				}else if(resource.equalsIgnoreCase("ManagementAPI")){
       					tokenRefreshPeriod = tempTokenExpiry - 5*1000*60;  // Five minutes before the token is expired.
       				}
       				
       			} catch(Exception e) {
       			}
       		}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return accessToken;
	}
	
	
	/**
	 * Builds a storage connection string from the name and key and asks WADTestTableHelper for a
	 * table that maps each metric type to its values. Each non-empty type is stored under
	 * "<type>$<reportingName>" in StorageMetric_hash. A null or empty result returns early and
	 * skips the debug dump.
	 */
	public void getStoragePerformance (String accountName, String accountKey) {
		try {
			String storageConnectionString = "DefaultEndpointsProtocol=https;AccountName=" + accountName + ";AccountKey=" + accountKey;
			WADTestTableHelper obj = new WADTestTableHelper(storageConnectionString, timeSinceLastTest , this.mPeriod);
			Hashtable hashValue = obj.GetQueryExecOutput();
			
			if(hashValue == null || hashValue.size() == 0){
				System.out.println(" hashValue null for storage account =>" + accountName);
				return;
			}
			
			Enumeration enu = hashValue.keys();
			while(enu.hasMoreElements()){
				String tmpMerticType = (String)enu.nextElement();
				if(tmpMerticType == null || tmpMerticType.trim().length() == 0){
					continue;
				}
				tmpMerticType = tmpMerticType.trim();
				Hashtable tmpHashVal = (Hashtable)hashValue.get(tmpMerticType);
				if(tmpHashVal == null || tmpHashVal.size() == 0){
					continue;
				}else{
					
					// For an existing key the stored table is kept and changed in place. Only
					// types containing "WADMetricsPT1MP10DV2S" merge the new values over it,
					// replacing entries with the same key and adding new ones. Any other type
					// keeps the table it first stored.
					if(StorageMetric_hash != null && StorageMetric_hash.containsKey(tmpMerticType + "$" + this.reportingName)){
						Hashtable tmpCopy = (Hashtable)StorageMetric_hash.get(tmpMerticType + "$" + this.reportingName);
						if(tmpCopy == null){
							tmpCopy = new Hashtable();
						}
						if( tmpMerticType.indexOf("WADMetricsPT1MP10DV2S") > -1 ){
							tmpCopy.putAll(tmpHashVal);
						}
						StorageMetric_hash.put(tmpMerticType + "$" + this.reportingName, tmpCopy);
					}
					else{
						// The first time a key is seen, the helper's table object itself is
						// stored, not a copy.
						StorageMetric_hash.put(tmpMerticType + "$" + this.reportingName, tmpHashVal);
					} 
				}
			}
		} catch (Exception e) {
			logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
		}
		if(isDebugOn){
			System.out.println("[" + this.entity + "] StorageMetric_hash ->" + StorageMetric_hash);
		}
	}
	
	/**
	 * Reads the "value" array of a resource-group listing and, for each entry, stores the list
	 * [subscription, name, provisioningState, location, id] under "<subscription>:<name>"; a
	 * repeated name overwrites the earlier list. Null JSON or an empty array returns before either
	 * shared table is touched. An exception partway through the loop still stores the entries
	 * built so far.
	 */
	private void parseJsonOut1(String sunscription_id, String cmdOutput) {
		Hashtable resGrp = new Hashtable();
        try {  
        	JsonObject jsonObj = getParsedJsonObject(cmdOutput);
        	
        	if(jsonObj == null) {
			return;
		}
    		
        	JsonArray jsonArray = null;
        		jsonArray = (JsonArray)jsonObj.get("value");
        	if(jsonArray == null || jsonArray.size() == 0) {
       			return;
		    }
       		
		    int size = jsonArray.size();
       			
		    // Values are kept from the previous entry when an entry lacks a field
		    String id = null;
		    String name = null;
		    String type = null;
		    String location = null;
		    String provisioningState = null;
		    JsonObject jObj = null;
       		JsonObject jObjTmp = null;
 
	       	for (int i = 0; i < size; i++) {
	       		jObj = (JsonObject) jsonArray.get(i);
	       		
	       		if (jObj.has("id")) {
	       			// toString on a JSON string element keeps its quotes, so replace strips every
	       			// double quote; for example "\"rg1\"" becomes rg1.
	       			id = replace(jObj.get("id").toString(), "\"", "");
	       		}
	       		if (jObj.has("name")) {
	       			name = replace(jObj.get("name").toString(), "\"", "");
	       		}
	       		if (jObj.has("type")) {
	       			type = replace(jObj.get("type").toString(), "\"", "");
	       		}
	       		if (jObj.has("location")) {
	       			location = replace(jObj.get("location").toString(), "\"", "");
	       		}
	       		if (jObj.has("properties")) {
	       			jObjTmp = (JsonObject)jObj.get("properties");
				}
	       		
	       		if (jObjTmp.has("provisioningState")) {
       				provisioningState = replace(jObjTmp.get("provisioningState").toString(), "\"", "");
				}
	       		ArrayList lst = new ArrayList(); 
	       		lst.add(sunscription_id);
	       		lst.add(name);
	       		lst.add(provisioningState);
	       		lst.add(location);
	       		lst.add(id);
	       		resGrp.put(sunscription_id + ":" + name, lst);
	       	}
        }catch(Exception e) {
        	String exceptionTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", this.entity, exceptionTrace);
        }
        // Both tables get the same Hashtable object, so a later change made through one is seen
        // through the other.
        resourcesBasedOnSubScripId.put(sunscription_id + ":resourceGrp", resGrp);
        resGrpTable.put(this.reportingName, resGrp);
	}

	
	/**
	 * Builds the result piece by piece: each pass appends the text before the first match plus the
	 * replacement, then drops that text and the match from str. Example: replace("\"a\"b", "\"",
	 * "") appends "" and then "a", leaves "b", and returns "ab". The pattern must be non-empty,
	 * because indexOf of an empty string is 0 on every pass and the loop would not end.
	 */
	public static String replace(String str, String pattern, String replace) {
		StringBuffer result = new StringBuffer();
        while (str.indexOf(pattern) > -1) {
        	result.append(str.substring(0, str.indexOf(pattern)) + replace);
            str = str.substring( str.indexOf(pattern) + pattern.length(), str.length());
        }
        // Appends the text after the last match, or all of str when there was no match.
        if (str.length() > 0) {
        	result.append(str);
        }
        return result.toString();
    }
	
	/**
	 * Returns null when no token is cached for reportingName, "" when the call fails or gets a
	 * non-200 status, and the response body otherwise. The path is "/subscriptions/<id>/" plus
	 * command, or command alone when subscription_id is null, and it passes through validateURL.
	 * Each pass builds a new client and closes it in finally.
	 */
	public String connectHttpClientAndExecuteCmd(String command, String subscription_id) {
		String tempReturnVal = "";
		String tmpAccessToken = null;
		CloseableHttpClient httpClient = null;
		HttpEntity entity = null;
		
		CloseableHttpResponse response = null;
		String tempCmd = "";
		Date dtToRespond = null;
	        long t0 = 0, t1 = 0; 
		// Only a read timeout, a connect failure to management.azure.com or a status 429 reaches
		// the next pass. Every other path returns during the first pass.
		for(int k = 0; k < 2; k++){     // Try maximum 2 times
			try{
	    		numAPICall++;
				if(AzureAccessTokenHash!=null && AzureAccessTokenHash.containsKey(this.reportingName)){
					tmpAccessToken = (String)AzureAccessTokenHash.get(this.reportingName);
				}
				
				if(tmpAccessToken == null || tmpAccessToken.length() == 0){
					return null;
				}else{
					HttpGet request = null;
					// Example: command "resourcegroups" with id "s1" gives
					// "/subscriptions/s1/resourcegroups".
					tempCmd = (subscription_id != null ? "/subscriptions/" + subscription_id + "/" : "") + command;
					tempCmd = validateURL(tempCmd);
					if(isProxyEnabled){
						SSLContextBuilder builder = new SSLContextBuilder();
						@SuppressWarnings("deprecation")
						X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

						SSLConnectionSocketFactory sslCSF = new SSLConnectionSocketFactory(builder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);
						
						CredentialsProvider credsProvider = new BasicCredentialsProvider();
						
						// strProxyPort must be numeric; otherwise parseInt throws, the general
						// catch logs the exception, and the method returns "" without a retry.
						credsProvider.setCredentials(
								new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
			        	        new UsernamePasswordCredentials(strProxyUser, strProxyPass));
						httpClient = HttpClients
			    				.custom().setDefaultCredentialsProvider(credsProvider)
			    				.setSSLSocketFactory(sslCSF)
			    				.build();

						HttpHost proxy = new HttpHost(strProxyHost,  Integer.parseInt(strProxyPort));
						// The proxied request carries its own config, with three times the direct
						// timeouts: 300000 ms for each limit.
						RequestConfig config = RequestConfig.custom()
							    .setCookieSpec(CookieSpecs.EASY)
							    .setConnectTimeout(AzureAPITimeOut*3000)
							    .setConnectionRequestTimeout(AzureAPITimeOut*3000)
							    .setSocketTimeout(AzureAPITimeOut*3000)
							    .setProxy(proxy)
							    .build();

						request = new HttpGet(tempCmd);
						request.setConfig(config);
					}else{
						HttpClientBuilder hcb = HttpClientBuilder.create();
						
						SSLContext sslcontext = new SSLContextBuilder().build();
						hcb.setSslcontext(sslcontext);
						@SuppressWarnings("deprecation")
						X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
						
						SSLConnectionSocketFactory sslCSF = new SSLConnectionSocketFactory(sslcontext, new String[]{"TLSv1.2"}, null, hostnameVerifier);
						
						// Registers the TLSv1.2 factory for https so that the pooled manager uses
						// it; http keeps plain sockets.
						Registry r = RegistryBuilder.create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslCSF).build();

						PoolingHttpClientConnectionManager pm = new PoolingHttpClientConnectionManager(r);
						hcb.setConnectionManager(pm);
						RequestConfig config = RequestConfig.custom()
							    .setCookieSpec(CookieSpecs.EASY)
							    .setConnectTimeout(AzureAPITimeOut*1000)
							    .setConnectionRequestTimeout(AzureAPITimeOut*1000)
							    .setSocketTimeout(AzureAPITimeOut*1000)
							    .build();
					
						httpClient = hcb.setDefaultRequestConfig(config).build();
	       		
						request = new HttpGet(tempCmd);
					}
					// add request headers
					HttpHost target = new HttpHost("management.azure.com", 443, "https");
	        		
	        		
		        	if(CmdExecDebugOn){
		        		dtToRespond = new Date();
		        		t0 = dtToRespond.getTime ();
			        }
		        	
		        	request.setHeader("Authorization", "Bearer " + tmpAccessToken);
		        	request.setHeader("Content-Type", "application/json");
		        	
		        	
		        	response = httpClient.execute(target, request);
		        	
		        	if(CmdExecDebugOn){ 
		        	// If the call took more than a minute, write it to the file
			        Date dtAfterRespond = new Date();
			        long t2 = dtAfterRespond.getTime ();
			        t1 = (t2 - t0)/1000;
			        if(t1 > 60 && isDebugOn){
			        	logToAzureErrorFile("Info", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", " startTime --->" + dtToRespond + ", endTime--->" + dtAfterRespond + ", time taken to respond --->" + t1 + " seconds, command --->" + tempCmd);
			        }
			        APIProcessTime += t1;
		        	}
				 	
				    entity = response.getEntity();
					if(entity != null){
						// The body is read before the status check, so a non-200 body can be
						// logged or, in the feature case below, returned.
						tempReturnVal = EntityUtils.toString(entity);
						
						if(tempReturnVal == null || tempReturnVal.trim().length() == 0){
							if(isDebugOn){
								logToAzureErrorFile("Error", this.reportingName + " [" + this.entity + "] ", " HttpClient command output is null or empty. So return! for the command =>" + command);
							}
							tempReturnVal = "";
						}
					}
				    
					int statusCode = response.getStatusLine().getStatusCode(); 
					// On status 429 in the first pass the method closes the client, waits one
					// minute and tries once more. A 429 in the last pass returns "".
					if(statusCode == 429){
						tempReturnVal = "";
						if(k < 1){
							response.close();
							httpClient.close();
							Thread.sleep(1*1000*60);
							continue;
						}
					}
					else if(statusCode != 200 && !((this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && tempReturnVal.indexOf("FeatureNotSupportedForAccount") > -1) ){
						String errStr = " HttpClient command output is null or empty. So return! for the command =>" + tempCmd + ", temp -->" + tempReturnVal + ", responseCode -->" + statusCode;
							logToAzureErrorFile("Error", " [" + this.entity + "] ", errStr);
						tempReturnVal = "";
					} 
				}
				
			}catch(Exception e){
				String exceptionTrace = EgInstallInfo.getStackTraceAsString(e);
				// A retry is chosen by matching text in the stack trace; a timeout in the last
				// pass also continues, which ends the loop.
				if(exceptionTrace.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0){
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]" , "Created socket timeout exception. So try to execute one more time");
					continue;
				}else if(exceptionTrace.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]" , "Connection timed out exception to management.azure.com. So try to execute one more time");
					continue;
				}
				else{
					// Other failures are logged with the command and the start time, then fall
					// through to the return below without a retry.
					logToErrorFile("ERROR", this.entity, exceptionTrace);
					Date dt = new Date();
					long t = dt.getTime () / 1000;
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", " start time =>" + dtToRespond + " and end time =>" + dt + " command =>" + tempCmd);
				}
			}finally{
				// Runs on every exit, including continue and return, and swallows close errors, so
				// closing a client already closed in the 429 branch does not stop the loop.
				try {
			        if (response!=null) response.close();
			    } catch (Exception e) {}
			    try {
			        if (httpClient!=null) httpClient.close();
			    } catch (Exception e) {}
			}
			
			// Reached unless a timeout or a 429 asked for another try
			if(isDebugOn){
				System.out.println("[" + this.entity + "] command ==>" + command);
				System.out.println("[" + this.entity + "] commandOutput ==>" + tempReturnVal);
			}
		    
			return tempReturnVal;
			
		}
	    
		// This is reached only when both passes ended in a retry. It returns whatever
		// tempReturnVal held, usually "".
		return tempReturnVal;
	}
}
