/*
 * Sends authenticated POST requests to two Azure REST endpoints through Apache HttpClient, and
 * keeps per-reporting-name caches in static Hashtables that all instances share. Each request
 * method looks up a bearer token stored under reportingName and builds a TLS 1.2 client, either
 * direct or through an authenticated proxy. It then posts the optional JSON body, waits a minute
 * and retries on HTTP 429, and returns the body. It returns an empty string on failure, or null
 * when no token is cached. The workspace methods throttle refreshes with per-reporting-name
 * timestamps and walk the subscription and service tables to collect workspace details.
 * getManagerTime turns API timestamps into strings from dateInfo.egetDate.
 */
import com.eg.EgInstallInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class AzureARMTestBase  extends GenericTest{

	/**
	 * Maps reportingName to the bearer token used by executeHttpCmdForBilling; a missing or empty
	 * entry makes that method return null without sending anything.
	 */
	public static Hashtable AzureAccessTokenHash = new Hashtable();
	

	public  boolean isDebugOn = false;

	

	/**
	 * Multiplied by 3000 to give every connect, connection-request and socket timeout in
	 * milliseconds: 100 * 3000 = 300000 ms, or five minutes.
	 */
	private static int AzureAPITimeOut =  100;
	
	/**
	 * Maps reportingName to the bearer token used by executeHttpCmdForWVD, kept apart from
	 * AzureAccessTokenHash because that method calls a different endpoint.
	 */
	public static Hashtable AzureAccessTokenHashForLogAnalytic = new Hashtable();

	

	/**
	 * Shared by all instances; SimpleDateFormat is not thread-safe, so getManagerTime parses
	 * while holding its lock.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("",""));
	
	/**
	 * Static, so every instance formats getManagerTime results through the same object.
	 */
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

	// Lock that serializes the workspace list refreshes
	private String wrkspcSync = new String("WorkSpaceSync");

	/**
	 * Maps reportingName to the ArrayList of per-workspace Hashtables that getWorkSpaceList builds
	 * from parseWorkspaceOut results.
	 */
	public static Hashtable wrkspcDetailHash = new Hashtable();
	
	/**
	 * Maps reportingName to the System.currentTimeMillis value of the last refresh run by
	 * getWorkSpaceList(boolean).
	 */
	public static Hashtable lastCollectedTimeHash = new Hashtable();
	
	/**
	 * When true, both request methods route through strProxyHost:strProxyPort and authenticate to
	 * the proxy with strProxyUser and strProxyPass.
	 */
	public  boolean isProxyEnabled = false; 
		
	public  String strProxyHost ="";
		
	/**
	 * Parsed with Integer.parseInt on every proxied request; a blank or non-numeric value throws,
	 * and the request method's catch block logs it and returns "".
	 */
	public  String strProxyPort= "";
	
	public  String strProxyUser ="";
	
	public  String strProxyPass= "";
	
	
	public static Hashtable subscriptionIDTable = new Hashtable(); // reporting name -> list of subscription ids
	
	/**
	 * Keyed by "subscriptionId:reportingName"; each value is a Hashtable from resource type to an
	 * ArrayList of resource group names, read by getWorkSpaceList.
	 */
	public static Hashtable subscriptionAndServiceHash = new Hashtable(); 
	
	/**
	 * Counts every request attempt, including each retry after a 429 response, since a retry
	 * re-enters the method.
	 */
	public int numAPICall =0;
	
	/**
	 * Set to true and not changed in this class, so call timing always runs; the slow-call log
	 * line also needs isDebugOn.
	 */
	private boolean CmdExecDebugOn = true;
	
	/**
	 * Total response time in whole seconds; integer division drops fractions, so a call that takes
	 * 800 ms adds 0.
	 */
	public long APIProcessTime =0;
	
	public String executeHttpCmdForBilling(String strcmd, StringEntity strentity) {
		String resultStr = "";
		HttpResponse response = null;
		HttpClient client  = null;

		String basePath = "/";
		HttpHost host = null;
		String command = "";
		Date startTime = null; //for debug on
		
		try {
			numAPICall++;
			String authJsonRespose = null;
			// The token comes from the cache under this instance's reportingName; it is never
			// fetched here.
			if (AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName)) {
				authJsonRespose = (String) AzureAccessTokenHash.get(reportingName);

			} 
			// Null (not "") signals to callers that no request was made because no token was
			// cached.
			if (authJsonRespose == null || authJsonRespose.length() == 0) {

				return null;

			}

			HttpPost httpReq = null;

			command = basePath + strcmd;
			// Prepending "/" to a strcmd that already starts with "/" gives "//subscriptions/x";
			// dropping one character restores "/subscriptions/x".
			if(command.startsWith("//")) {
				command = command.substring(1);
			}
			
			command = validateURL(command);
			 
			// In proxy mode the timeouts and proxy go on this request's config. In direct mode
			// they become the client's default config.
			if (isProxyEnabled) {
				// default trust store and hostname checks
				org.apache.http.conn.ssl.SSLContextBuilder builder = new org.apache.http.conn.ssl.SSLContextBuilder();

				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build(),
						new String[] { "TLSv1.2" }, null, hostnameVerifier);

				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				// The credentials are scoped to the proxy's host and port, so they are offered
				// only to the proxy, not to the target host.
				credsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
						new UsernamePasswordCredentials(strProxyUser, strProxyPass));
				client = HttpClients.custom()
						.setDefaultCredentialsProvider(credsProvider).setSSLSocketFactory(sslsf).build();

				int time_out = AzureAPITimeOut * 3000;

				HttpHost hostProxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
				RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("easy")
						.setConnectTimeout(time_out).setConnectionRequestTimeout(time_out).setSocketTimeout(time_out)
						.setProxy(hostProxy).build();
				httpReq = new HttpPost(command);
				httpReq.setConfig(requestConfig);
			} else {
				HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

				// default trust store and hostname checks
				SSLContext sslContext = new SSLContextBuilder().build();

				httpClientBuilder.setSslcontext(sslContext);

				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

				SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
						new String[] { "TLSv1.2" }, null, hostnameVerifier);

				// The registry built here is not passed to httpClientBuilder; the client gets its
				// TLS settings from setSslcontext above.
				RegistryBuilder.create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", sslConnectionSocketFactory).build();
				int time_out = AzureAPITimeOut * 3000;

				httpClientBuilder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("easy")
						.setConnectTimeout(time_out).setConnectionRequestTimeout(time_out).setSocketTimeout(time_out)
						.build());
				client = httpClientBuilder.build();

				httpReq = new HttpPost(command);
			}
			// The target host is fixed to port 443 over HTTPS; command supplies only the path and
			// query, which is why it starts with "/".
			host = new HttpHost("management.azure.com", 443, "https");

			if (strentity != null) {
				httpReq.setEntity(strentity);
			}
			// The cached string is sent as-is after "Bearer ", so the cache must hold the raw
			// access token.
			httpReq.setHeader("Authorization", "Bearer " + authJsonRespose);
			httpReq.setHeader("Content-Type", "application/json");
			httpReq.setHeader("Prefer", "wait=180");

			long startTimeInMillis = 0;
			if (CmdExecDebugOn) {
				Date cTime = new java.util.Date();
				startTimeInMillis = cTime.getTime();
				startTime = cTime;
			}

			response = client.execute(host, httpReq);

			if (CmdExecDebugOn) {
				java.util.Date cTime1 = new java.util.Date();

				// Elapsed time in whole seconds; for example, 61500 ms gives 61, which passes the
				// greater-than-60 check and is logged when isDebugOn.
				long timetaken = (cTime1.getTime() - startTimeInMillis) / 1000;
				if (timetaken > 60 && isDebugOn)
					logToAzureErrorFile("Info", reportingName + "[" + this.entity + "][executeHttpCmdForBilling]", " startTime --->" + startTime + ", endTime--->" + cTime1
							+ ", time taken to respond --->" + timetaken + " seconds, command --->" + command
							+ "  strentity ==>" + strentity);
				APIProcessTime += (timetaken);
			}
			// Write response to the string
			HttpEntity entity = response.getEntity();

			String outputStr = "";

			if (entity != null) {

				outputStr = EntityUtils.toString(entity);
				// An empty or blank body becomes "", so callers get "" rather than whitespace.
				if (outputStr == null || outputStr.trim().length() == 0) {
					if(isDebugOn)
					logToAzureErrorFile("Error", reportingName + " [" + this.entity + "] "," HttpClient command output is null or empty. So return! for the command =>" + strcmd);
					outputStr = "";
				}
				resultStr = outputStr;
			}

			int responseCode = response.getStatusLine().getStatusCode();

			String strnew = ", outputStr -->" + outputStr + ", responseCode -->" + responseCode;
			
			// After a 60-second sleep the same strcmd and entity are re-sent by recursion. That
			// works because a StringEntity can be written more than once. The nested call's
			// result, including a null or "", replaces this one.
			if(responseCode==429){ //Too many requests
				Thread.sleep(60 * 1000);
				resultStr = executeHttpCmdForBilling(strcmd, strentity);
			}else if (responseCode != 200) {
				// For AzrStorageTest and AzrSubcripTest, a non-200 body containing
				// FeatureNotSupportedForAccount is kept and returned without logging. Every other
				// non-200 response is logged and yields "".
				if(!((this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && outputStr.indexOf("FeatureNotSupportedForAccount")>-1)) {
					// A null strentity is logged as null.
					String msg = " HttpClient command output is null or empty. So return! for the command =>" + command+ " strentity =>"+ (strentity != null ? EntityUtils.toString(strentity) : null) + strnew;
					logToAzureErrorFile("Error", " ["+ this.entity + "] ", msg);
					outputStr = "";
					resultStr = "";
				}
			}
			
			
		} catch (Exception e) {
			
			// Any failure, including a bad proxy port, TLS setup or an I/O error, leaves resultStr
			// at its current value, normally "", after logging.
			String str = EgInstallInfo.getStackTraceAsString(e);
			Date cTime2 = new java.util.Date();
			// The inner try covers failures while building the log message itself, for example
			// when strentity is null; the stack trace is then printed instead.
			try {

				logToErrorFile("Error", reportingName + "[" + this.entity + "][executeHttpCmdForBilling]",
						" start time =>[" + startTime + "]and end time =>" + cTime2 + " command =>" + command
								+ " and the strentity =>" + EntityUtils.toString(strentity) + ", exception --> " + str);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} finally {
			// Closes the response and the client.
			try {
				// The response and client are each closed only if they implement Closeable, and
				// each close is guarded on its own, so a failure closing one still lets the other
				// close.
				if (response instanceof java.io.Closeable)
					((java.io.Closeable) response).close();
			} catch (Exception e22) {
			}
			try {
				if (client instanceof java.io.Closeable)
					((java.io.Closeable) client).close();
			} catch (Exception e22) {
			}
		}

		return resultStr;
	}

	public String executeHttpCmdForWVD(String strcmd, StringEntity strentity) {
		String resultStr = "";
		HttpResponse response = null;
		HttpClient client  = null;

		// Because basePath starts with "/v", the "//" check below cannot match here, and strcmd is
		// appended exactly as given.
		String basePath = "/v1";
		HttpHost host = null;
		String command = "";
		Date startTime = null; //for debug on
		
		try {
			numAPICall++;
			String authJsonRespose = null;
			// Uses the separate Log Analytics token table, so a token cached only for billing
			// calls does not authorize these requests.
			if (AzureAccessTokenHashForLogAnalytic != null
					&& AzureAccessTokenHashForLogAnalytic.containsKey(reportingName)) {
				authJsonRespose = (String) AzureAccessTokenHashForLogAnalytic.get(reportingName);

			} 
			if (authJsonRespose == null || authJsonRespose.length() == 0) {

				return null;

			}

			HttpPost httpReq = null;

			command = basePath + strcmd;
			if(command.startsWith("//")) {
				command = command.substring(1);
			}
			
			command = validateURL(command);
			 
			if (isProxyEnabled) {
				// default trust store and hostname checks
				org.apache.http.conn.ssl.SSLContextBuilder builder = new org.apache.http.conn.ssl.SSLContextBuilder();

				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build(),
						new String[] { "TLSv1.2" }, null, hostnameVerifier);

				CredentialsProvider credsProvider = new BasicCredentialsProvider();
				credsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
						new UsernamePasswordCredentials(strProxyUser, strProxyPass));
				client = HttpClients.custom()
						.setDefaultCredentialsProvider(credsProvider).setSSLSocketFactory(sslsf).build();

				int time_out = AzureAPITimeOut * 3000;

				HttpHost hostProxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
				RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("easy")
						.setConnectTimeout(time_out).setConnectionRequestTimeout(time_out).setSocketTimeout(time_out)
						.setProxy(hostProxy).build();
				httpReq = new HttpPost(command);
				httpReq.setConfig(requestConfig);
			} else {
				HttpClientBuilder httpClientBuilder = HttpClientBuilder.create();

				// default trust store and hostname checks
				SSLContext sslContext = new SSLContextBuilder().build();

				httpClientBuilder.setSslcontext(sslContext);

				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

				SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(sslContext,
						new String[] { "TLSv1.2" }, null, hostnameVerifier);

				RegistryBuilder.create().register("http", PlainConnectionSocketFactory.getSocketFactory())
						.register("https", sslConnectionSocketFactory).build();
				int time_out = AzureAPITimeOut * 3000;

				httpClientBuilder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("easy")
						.setConnectTimeout(time_out).setConnectionRequestTimeout(time_out).setSocketTimeout(time_out)
						.build());
				client = httpClientBuilder.build();

				httpReq = new HttpPost(command);
			}
			// Same client setup as executeHttpCmdForBilling; only the token table, base path and
			// target host differ.
			host = new HttpHost("api.loganalytics.io", 443, "https");

			if (strentity != null) {
				httpReq.setEntity(strentity);
			}
			httpReq.setHeader("Authorization", "Bearer " + authJsonRespose);
			httpReq.setHeader("Content-Type", "application/json");
			httpReq.setHeader("Prefer", "wait=180");

			long startTimeInMillis = 0;
			if (CmdExecDebugOn) {
				Date cTime = new java.util.Date();
				startTimeInMillis = cTime.getTime();
				startTime = cTime;
			}

			response = client.execute(host, httpReq);

			if (CmdExecDebugOn) {
				java.util.Date cTime1 = new java.util.Date();

				long timetaken = (cTime1.getTime() - startTimeInMillis) / 1000;
				if (timetaken > 60 && isDebugOn)
					logToAzureErrorFile("Info", reportingName + "[" + this.entity + "][executeHttpCmdForWVD]", " startTime --->" + startTime + ", endTime--->" + cTime1
							+ ", time taken to respond --->" + timetaken + " seconds, command --->" + command
							+ "  strentity ==>" + strentity);
				APIProcessTime += (timetaken);
			}
			// Write response to the string
			HttpEntity entity = response.getEntity();

			String outputStr = "";

			if (entity != null) {

				outputStr = EntityUtils.toString(entity);
				if (outputStr == null || outputStr.trim().length() == 0) {
					if(isDebugOn)
					logToAzureErrorFile("Error", reportingName + " [" + this.entity + "] "," HttpClient command output is null or empty. So return! for the command =>" + strcmd);
					outputStr = "";
				}
				resultStr = outputStr;
			}

			int responseCode = response.getStatusLine().getStatusCode();

			String strnew = ", outputStr -->" + outputStr + ", responseCode -->" + responseCode;
			
			// Retries by recursion after sleeping 60 seconds, the same as the billing method. Each
			// nested call opens and closes its own client and response.
			if(responseCode==429){ //Too many requests
				Thread.sleep(60 * 1000);
				resultStr = executeHttpCmdForWVD(strcmd, strentity);
			}else if (responseCode != 200) {
				if(!((this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && outputStr.indexOf("FeatureNotSupportedForAccount")>-1)) {
					String msg = " HttpClient command output is null or empty. So return! for the command =>" + command+ " strentity =>"+ (strentity != null ? EntityUtils.toString(strentity) : null) + strnew;
					logToAzureErrorFile("Error", " ["+ this.entity + "] ", msg);
					outputStr = "";
					resultStr = "";
				}
			}
			
			
		} catch (Exception e) {
			
			String str = EgInstallInfo.getStackTraceAsString(e);
			Date cTime2 = new java.util.Date();
			try {

				logToErrorFile("Error", reportingName + "[" + this.entity + "][executeHttpCmdForWVD]",
						" start time =>[" + startTime + "]and end time =>" + cTime2 + " command =>" + command
								+ " and the strentity =>" + EntityUtils.toString(strentity) + ", exception --> " + str);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} finally {
			try {
				if (response instanceof java.io.Closeable)
					((java.io.Closeable) response).close();
			} catch (Exception e22) {
			}
			try {
				if (client instanceof java.io.Closeable)
					((java.io.Closeable) client).close();
			} catch (Exception e22) {
			}
		}

		return resultStr;
	}

	public String getManagerTime(String strdate) {
		String retDate = "";
		try {
			// Null, blank or "-" inputs return "" without parsing.
			if (strdate == null || strdate.trim().length() == 0 || strdate.trim().equalsIgnoreCase("-"))
				return retDate;

			Date dateobj = null;

			// Strings containing "gmt" in any case go to the instance's dateFormatWithGmt pattern.
			// All other strings use the shared ISO-style dateFormat.
			if (strdate.toLowerCase().indexOf("gmt") > -1) {
				dateobj = dateFormatWithGmt.parse(strdate);

			} else {
				// A timestamp without fractional seconds, such as "...T10:15:30Z", loses its last
				// character and gets ".000Z", so it fits the ".SSS" part of the pattern.
				// SimpleDateFormat.parse ignores the trailing "Z", so the fields are read in the
				// formatter's default time zone.
				if (strdate.indexOf(".") == -1) {
					int length = strdate.length();
					String str1 = strdate.substring(0, length - 1);
					strdate = str1 + ".000Z";
				}

				synchronized (dateFormat) {
					dateobj = dateFormat.parse(strdate);
				}

			}

			if(dateobj == null)return retDate;
			long time = dateobj.getTime();

			// Instants before the epoch give "" instead of a formatted date.
			if (time < 0) {
				return retDate;
			}

			// Adds the raw offset of EgDateInfo.getRealTimeZone(), which ignores daylight saving,
			// before formatting. Parse errors are printed and also give "".
			time = (time + com.eg.EgDateInfo.getRealTimeZone().getRawOffset());

			retDate = dateInfo.egetDate(time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retDate;
	}
	
	/**
	 * Runs getWorkSpaceList() only when more than twice measurePeriod has passed since the stored
	 * time for this reportingName. For example, with measurePeriod 300000 the gap must exceed
	 * 600000. The first call always runs because the missing entry counts as 0, and the timestamp
	 * is stored even if the refresh found nothing.
	 */
	public void getWorkSpaceList(boolean forceFlag) { // refreshes the workspace list at most once every two measure periods per reporting name
		try {
			synchronized (wrkspcSync) {
			Long lastColTime = (Long) lastCollectedTimeHash.get(reportingName);
			long curTime = System.currentTimeMillis();
			long lastTime = 0;
			if (lastColTime != null)
				lastTime = (long) lastColTime; 
			if ((curTime - lastTime > 2L * measurePeriod)) {
				getWorkSpaceList();
				lastCollectedTimeHash.put(reportingName, new Long(curTime));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void getWorkSpaceList() {
		try {
			// Both shared tables must already be populated; otherwise nothing is fetched and
			// wrkspcDetailHash keeps whatever it held.
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null
					|| subscriptionAndServiceHash.size() == 0)
				return;

			ArrayList subs = (ArrayList) subscriptionIDTable.get(reportingName);

			if (subs == null || subs.size() == 0)
				return;
			ArrayList allSubsWorkSpaceList = new ArrayList();

			// for each subs id get WorkSpaceLevel
			for (int i = 0; i < subs.size(); i++) {
				String szSUbscripID = (String) subs.get(i);
				if (szSUbscripID == null || szSUbscripID.trim().length() == 0)
					continue;

				szSUbscripID = szSUbscripID.trim();

				// The service table is keyed per subscription and reporting name, so the same
				// subscription can carry different services under different reporting names.
				if(subscriptionAndServiceHash.containsKey(szSUbscripID+":"+reportingName)) {
					Hashtable serviceLvlNameHash = (Hashtable) subscriptionAndServiceHash.get(szSUbscripID+":"+reportingName);

					if (serviceLvlNameHash == null || serviceLvlNameHash.size() == 0)
						continue;

					// Only resource groups listed under the workspaces resource type are queried;
					// subscriptions without that type are skipped.
					if (!serviceLvlNameHash.containsKey("Microsoft.OperationalInsights/workspaces"))
						continue;

					ArrayList subsserviceArray = (ArrayList) serviceLvlNameHash.get("Microsoft.OperationalInsights/workspaces");

					if (subsserviceArray == null || subsserviceArray.size() == 0)
						continue;
					
					for (int j = 0; j < subsserviceArray.size(); j++) {
						String groupNm = (String) subsserviceArray.get(j);

						if (groupNm == null || groupNm.trim().length() == 0)
							continue;

						groupNm = groupNm.trim();

						String cmd = "/resourcegroups/" + groupNm
								+ "/providers/Microsoft.OperationalInsights/workspaces?api-version=2020-10-01";
						if (isDebugOn)
							System.out.println("[" + entity + "] cmd0: " + cmd);

						// Each group is queried in the context of its subscription id; a null or
						// empty result skips that group.
						String result = connectHttpClientAndExecuteCmd(cmd, szSUbscripID);

						if (result == null || result.length() == 0) {
							continue;
						}

						Hashtable eachWrkspcDetail = parseWorkspaceOut(result.trim());

						if (eachWrkspcDetail == null || eachWrkspcDetail.size() == 0)
							continue;

						allSubsWorkSpaceList.add(eachWrkspcDetail);

					}
					// The same list object is stored after each matching subscription, so by the
					// end it holds workspaces from every subscription processed. If no
					// subscription matches, the previous entry stays in place.
					wrkspcDetailHash.put(reportingName, allSubsWorkSpaceList);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throttled by its own timestamp table, which is separate from getWorkSpaceList's. It
	 * refreshes once more than 0.9 of measurePeriod has passed; for example, 270000 when
	 * measurePeriod is 300000.
	 */
	public void getWorkSpaceListInsights(String query) {
		try {
			synchronized (wrkspcSync) {
			Long lastColTime = (Long) lastCollectedActivityLogTimeHash.get(reportingName);
			long curTime = System.currentTimeMillis();
			long lastTime = 0;
			if (lastColTime != null)
				lastTime = (long) lastColTime; 
			
			if ((curTime - lastTime > (long)(0.9 * measurePeriod))) {
				getWorkSpaceListForMsInsights(query);
				lastCollectedActivityLogTimeHash.put(reportingName,new Long(curTime));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps reportingName to the last run time of getWorkSpaceListInsights, in
	 * System.currentTimeMillis units.
	 */
	private static Hashtable lastCollectedActivityLogTimeHash = new Hashtable();
	
	/**
	 * A per-instance formatter for RFC-1123-style "GMT" timestamps; getManagerTime uses it without
	 * locking, unlike the static dateFormat.
	 */
	private SimpleDateFormat dateFormatWithGmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", new Locale("",""));
}
