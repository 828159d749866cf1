/*
 * Sends authenticated GET requests to the Azure Resource Manager endpoint and returns the response
 * body as a string. Both methods read a bearer token from the shared static token table under
 * reportingName. They build a fresh Apache HttpClient for each attempt, either through the
 * configured proxy or directly with a TLSv1.2-only pooling connection manager, and send the
 * request to management.azure.com on port 443. Each loops for at most two attempts, retrying only
 * after a read timeout or a failed connect to that host, and on status 429 sleeps a minute and
 * calls itself again. They update the shared counters numAPICall and APIProcessTime, return null
 * when no token is found, and clear the output to an empty string for rejected statuses.
 */
import java.util.Date;
import java.util.Hashtable;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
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
	 * Shared by every instance: maps a reportingName to its bearer token string, and both methods
	 * return null when the entry is missing or empty.
	 */
	public static Hashtable AzureAccessTokenHash = new Hashtable();
	/**
	 * When true, slow calls over 60 seconds and empty bodies are logged, and the command and
	 * output are printed to standard out after a call that ends by break.
	 */
	public boolean isDebugOn = false;
	/**
	 * Seconds multiplier for timeouts: the proxy branches use 100 * 3000 = 300000 ms, and
	 * executeCmdForSubscription's direct branch uses 100 * 1000 = 100000 ms.
	 */
	private static int AzureAPITimeOut = 100;
	/**
	 * Selects the proxy branch; the port string is parsed with Integer.parseInt on each attempt,
	 * so a non-numeric value throws NumberFormatException, which falls into the non-retryable
	 * catch branch and ends the loop.
	 */
	public boolean isProxyEnabled = false;
	public String strProxyHost = "";
	public String strProxyPort = "";
	public String strProxyUser = "";
	public String strProxyPass = "";		
	/**
	 * Incremented once per attempt, so a retry and each recursive call after a 429 each add one.
	 */
	public int numAPICall = 0;		
	/**
	 * Gates the timing of each call; only while it is true are APIProcessTime and the slow-call
	 * log updated.
	 */
	private boolean CmdExecDebugOn = true;	
	/**
	 * Running total of whole seconds spent in execute, truncated per call, so a 900 ms call adds 0
	 * and a 61500 ms call adds 61.
	 */
	public long APIProcessTime = 0;
		
	/**
	 * Sends cmd as a GET after validateURL and returns the body. The counter i is declared outside
	 * the loop so the code after it can tell a break (i below 2) from two retryable failures (i
	 * equals 2).
	 */
	public String executeCmdForNextLink(String cmd) {
		String commandOutPut = "";
		String tokenString = null;
		Date startTime = null,endTime = null;
		CloseableHttpClient httpClient = null;
		HttpGet request = null;
		CloseableHttpResponse resp = null;
		
		String HOST = "management.azure.com";
		int PORT_1 = 443;
		String SCHEME = "https";
		
		int i;
		for (i = 0; i < 2; i++) {

			try {

				numAPICall++;

				// The token is looked up again on every attempt, so a token placed in the shared
				// table between attempts is picked up.
				if (null != AzureAccessTokenHash	&& AzureAccessTokenHash.containsKey(reportingName)) {
					tokenString = (String) AzureAccessTokenHash.get(reportingName);
				}

				// Returning from inside the try still runs the finally block before the method
				// exits.
				if(tokenString == null || tokenString.length() == 0){
					return null;
				}		                                     
				
				cmd = validateURL(cmd);
				
				if(isProxyEnabled){
					
					SSLContextBuilder sslCntxBuilder = new SSLContextBuilder();
					    				    
				    X509HostnameVerifier hostnameVerifier =SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				    // Only TLSv1.2 is enabled; the null cipher-suite argument leaves the default
				    // suites.
				    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslCntxBuilder.build(), new String[]{"TLSv1.2"},
				                                                                                 null, hostnameVerifier);
							
					CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
					 // The credentials are scoped to the proxy host and port, so they are offered
					 // only for that proxy.
					 credentialsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),new UsernamePasswordCredentials(strProxyUser, strProxyPass));												 
													 
					httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider)
			                 .setSSLSocketFactory(sslSocketFactory).build();
					
					// This HttpHost is the proxy passed to setProxy; the request target is the
					// separate host built after the branch.
					HttpHost targetHost = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
					
					// Connect, pool-lease and socket-read timeouts are all 300000 ms, set on the
					// request rather than as the client default.
					RequestConfig requestConfig = RequestConfig.custom()
							.setCookieSpec("easy")
							.setConnectTimeout(AzureAPITimeOut*3000)
							.setConnectionRequestTimeout(AzureAPITimeOut*3000)
							.setSocketTimeout(AzureAPITimeOut*3000)
							.setProxy(targetHost)
							.build();
								
					request = new HttpGet(cmd);
					request.setConfig(requestConfig);
												
				}else{
										
					HttpClientBuilder client = HttpClientBuilder.create();																		
							
					SSLContext sslContext = new SSLContextBuilder().build();
					
					client.setSslcontext(sslContext);
					
				    X509HostnameVerifier hostnameVerifier =SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"},
				                                                                                 null, hostnameVerifier);
				    
				    // Maps scheme names to socket factories so the pooling manager uses the
				    // TLSv1.2 factory for https and a plain socket for http.
				    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
			                .<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
			                .register("https", sslSocketFactory).build();
				    
				    PoolingHttpClientConnectionManager conman = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
				    client.setConnectionManager(conman);
			        				             
			        RequestConfig.Builder requestBuilder = RequestConfig.custom();
			        requestBuilder = requestBuilder.setCookieSpec("easy");
			        // A fixed 150000 ms here, not derived from AzureAPITimeOut.
			        requestBuilder = requestBuilder.setConnectTimeout(150000);
			        requestBuilder = requestBuilder.setConnectionRequestTimeout(150000);
			        requestBuilder = requestBuilder.setSocketTimeout(150000);			        
			         			     	
			        httpClient = client.setDefaultRequestConfig(requestBuilder.build()).build();
			        
			        request = new HttpGet(cmd);
				}
				
				// The explicit target handed to execute in both branches: management.azure.com on
				// port 443 over https.
				HttpHost targetHost = new HttpHost(HOST, PORT_1, SCHEME);
				long processTime = 0;
				
				if(CmdExecDebugOn){
					startTime = new Date();
					processTime = startTime.getTime();					
				}
									
				request.setHeader("Authorization", "Bearer " + tokenString);
				request.setHeader("Content-Type", "application/json");

				resp = httpClient.execute(targetHost, request);					
				
				if(CmdExecDebugOn){
					endTime = new Date();
					long endTimeL = endTime.getTime();
					// Integer division truncates: 61500 ms gives 61, which passes the check below,
					// while 60999 ms gives 60 and is not logged.
					long intervalInSec = (endTimeL - processTime)/1000;
					if(intervalInSec > 60 && isDebugOn){
						// Here entity is the inherited field, because the local HttpEntity is not
						// declared until later.
						logToAzureErrorFile("Info", reportingName + "[" + entity +"][executeCmdForNextLink]"," startTime --->"+startTime +", endTime--->"+endTime +", time taken to respond --->"+intervalInSec+" seconds, command --->"+cmd);
					}	
					this.APIProcessTime = this.APIProcessTime + intervalInSec;
				}
				
				// This local shadows the inherited entity field for the rest of the try block,
				// which is why the code below writes this.entity.
				HttpEntity entity = resp.getEntity();
														        	
		        if(entity != null){
		        	commandOutPut = EntityUtils.toString(entity);
		        	// A whitespace-only body is normalised to "" so the status checks below see an
		        	// empty output.
		        	if(commandOutPut == null || commandOutPut.trim().length() == 0){
		        		if(isDebugOn)
		        		logToAzureErrorFile("Error", reportingName + " [" + this.entity +"] ", " HttpClient command output is null or empty. So return! for the command =>"+cmd);
		        		commandOutPut = "";
		        	}
		        	
		        }
				
				//Throttled (429): wait for one minute and run it again
		        
		        int responseCode = resp.getStatusLine().getStatusCode();		       		       
		        // On 429 the recursive call runs its own two-attempt loop, and its result replaces
		        // this body; this attempt's response and client are closed only after it returns,
		        // in finally.
		        if(responseCode == 429){
		        	Thread.sleep(60000);
		        	commandOutPut = executeCmdForNextLink(cmd);
		        }else if(responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest")
		        		|| commandOutPut.indexOf("FeatureNotSupportedForAccount") <= -1)){
			        // Since && binds before ||, the condition reads: not 200 and either the entity
			        // is neither AzrStorageTest nor AzrSubcripTest, or the body lacks
			        // FeatureNotSupportedForAccount. For example, AzrStorageTest with a 400 whose
			        // body holds that marker keeps the body, while any other entity with the same
			        // response is logged and cleared.
			        String errMsg  = " HttpClient command output is null or empty. So return! for the command =>"+cmd+", temp -->"+commandOutPut+", responseCode -->"+responseCode;
			    	logToAzureErrorFile("Error"," ["+this.entity+"] ", errMsg);
			    	commandOutPut = "";
		        }
				
				// Any attempt that completes, whatever its status, ends the loop here and leaves i
				// below 2.
				break;
			} catch (Exception ex) {
				
				// The error is classified by searching the stack trace text, so it depends on
				// those exact exception messages.
				String exceptionStr = com.eg.EgInstallInfo.getStackTraceAsString(ex);
				
				// A read timeout is logged without a break, so the loop makes a second attempt
				// with a newly built client; if that also times out, the loop ends with i at 2.
				if (exceptionStr.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
					String errorMessage = "Created socket timeout exception. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][[executeCmdForNextLink]]",	errorMessage);
					
				} else if(exceptionStr.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){					
					String errorMessage = "Connection timed out exception to management.azure.com. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][connectHttpClientAndExecuteCmd with 2 param]",	errorMessage);					
				} else {
					
					// Any other exception logs the full trace and the times, then breaks with no
					// retry; startTime stays null if the failure came before timing began.
					logToErrorFile("ERROR", entity, exceptionStr);

					Date endTime2 = new Date();
					logToErrorFile("Error", reportingName+ "[" + entity + "][executeCmdForNextLink]", " start time =>"
							+ startTime + " and end time =>"
							+ endTime2 + " command =>"
							+ cmd);
					break;
				}

			}finally{
				
				// Runs after every attempt, including return and break; close errors are swallowed
				// so the second attempt can still proceed with its own client.
				try{
					if(resp != null) resp.close();
				}catch (Exception ignore){
					
				}
				
				try{
					if(httpClient != null) httpClient.close();
				}catch (Exception ignore){
					
				}				
			}
		}
		
		
		// no debug output once both attempts have failed with a retryable error
		if(i < 2 && isDebugOn){
			System.out.println("[" + this.entity + "] command ==>" + cmd);
			System.out.println("[" + this.entity + "] commandOutput ==>" + commandOutPut);
		}
		
		return commandOutPut;
	}

	
	/**
	 * Follows the same flow as executeCmdForNextLink but prefixes cmd with a slash before
	 * validateURL, so "a/b" becomes "/a/b", and takes its direct-branch timeouts from
	 * AzureAPITimeOut.
	 */
	public String executeCmdForSubscription(String cmd) {
		String commandOutPut = "";
		String tokenString = null;
		String slash = "/";
		Date startTime = null,endTime = null;
		CloseableHttpClient httpClient = null;
		HttpGet request = null;
		CloseableHttpResponse resp = null;
		String subscriptionstr = "";
		String HOST = "management.azure.com";
		int PORT_1 = 443;
		String SCHEME = "https";
		
		int i;
		for (i = 0; i < 2; i++) {

			try {

				numAPICall++;

				if (null != AzureAccessTokenHash	&& AzureAccessTokenHash.containsKey(reportingName)) {
					tokenString = (String) AzureAccessTokenHash.get(reportingName);
				}

				if(tokenString == null || tokenString.length() == 0){
					return null;
				}
		
				// The prefixed path is what gets validated, sent and logged, while the original
				// cmd is kept for the retry after a 429.
				subscriptionstr = slash + cmd;
				
				subscriptionstr = validateURL(subscriptionstr);
			
				if(isProxyEnabled){
					
					SSLContextBuilder sslCntxBuilder = new SSLContextBuilder();
					    				    
				    X509HostnameVerifier hostnameVerifier =SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslCntxBuilder.build(), new String[]{"TLSv1.2"},
				                                                                                 null, hostnameVerifier);
							
					CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
					 credentialsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),new UsernamePasswordCredentials(strProxyUser, strProxyPass));												 
													 
					httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider)
			                 .setSSLSocketFactory(sslSocketFactory).build();
					
					HttpHost targetHost = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
					
					RequestConfig requestConfig = RequestConfig.custom()
							.setCookieSpec("easy")
							.setConnectTimeout(AzureAPITimeOut*3000)
							.setConnectionRequestTimeout(AzureAPITimeOut*3000)
							.setSocketTimeout(AzureAPITimeOut*3000)
							.setProxy(targetHost)
							.build();
								
					// The prefixed path is resolved against the target host passed to execute
					// below.
					request = new HttpGet(subscriptionstr);
					request.setConfig(requestConfig);
												
				}else{
					
					HttpClientBuilder client = HttpClientBuilder.create();
					
					SSLContext sslContext = new SSLContextBuilder().build();
					
					client.setSslcontext(sslContext);
					
					X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"},
				                         null, hostnameVerifier);
				    
				    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
			                .<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
			                .register("https", sslSocketFactory).build();
				    
				    PoolingHttpClientConnectionManager conman = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
				    
				    
				    client.setConnectionManager(conman);
			        				             
			        RequestConfig.Builder requestBuilder = RequestConfig.custom();
			        requestBuilder = requestBuilder.setCookieSpec("easy");
			        // 100 * 1000 = 100000 ms for connect, pool lease and socket read, shorter than
			        // the other method's 150000 ms.
			        requestBuilder = requestBuilder.setConnectTimeout(AzureAPITimeOut*1000);
			        requestBuilder = requestBuilder.setConnectionRequestTimeout(AzureAPITimeOut*1000);
			        requestBuilder = requestBuilder.setSocketTimeout(AzureAPITimeOut*1000);
			         			     	
			        httpClient = client.setDefaultRequestConfig(requestBuilder.build()).build();
			        
			        request = new HttpGet(subscriptionstr);
				}
				
				HttpHost targetHost = new HttpHost(HOST, PORT_1, SCHEME);
								
				long processTime = 0;
				
				if(CmdExecDebugOn){
					startTime = new Date();
					processTime = startTime.getTime();					
				}
				
				request.setHeader("Authorization", "Bearer " + tokenString);
				request.setHeader("Content-Type", "application/json");
				
				resp = httpClient.execute(targetHost, request);
													
				if(CmdExecDebugOn){
					endTime = new Date();
					long endTimeL = endTime.getTime();
					long intervalInSec = (endTimeL - processTime)/1000;
					if(intervalInSec > 60 && isDebugOn){
						logToAzureErrorFile("Info", reportingName + "[" + entity +"][executeCmdForSubscription]"," startTime --->"+startTime +", endTime--->"+endTime +", time taken to respond --->"+intervalInSec+" seconds, command --->"+subscriptionstr);
					}
					// Adds to the same running total that executeCmdForNextLink updates, so the
					// field sums both methods.
					this.APIProcessTime = this.APIProcessTime + intervalInSec;
				}
				
				// Shadows the inherited entity field for the rest of the try block, as in the
				// other method.
				HttpEntity entity = resp.getEntity();
														        	
		        if(entity != null){
		        	commandOutPut = EntityUtils.toString(entity);
		        	if(commandOutPut == null || commandOutPut.trim().length() == 0){
		        		if(isDebugOn)
		        		logToAzureErrorFile("Error", reportingName + " [" + this.entity +"] ", " HttpClient command output is null or empty. So return! for the command =>"+cmd);
		        		commandOutPut = "";
		        	}		        	
		        }
				
				//Throttled (429): wait for one minute and run it again
		        
		        int responseCode = resp.getStatusLine().getStatusCode();		       		       
		        if(responseCode == 429){
		        	Thread.sleep(60000);
		        	// The original cmd is passed, so the recursive call prefixes and validates it
		        	// again from scratch rather than reusing subscriptionstr.
		        	commandOutPut = executeCmdForSubscription(cmd);
		        }else if(responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest")
		        		|| commandOutPut.indexOf("FeatureNotSupportedForAccount") <= -1)){
		        	String errMsg  = " HttpClient command output is null or empty. So return! for the command =>"+subscriptionstr+", temp -->"+commandOutPut+", responseCode -->"+responseCode;
			    	logToAzureErrorFile("Error"," ["+this.entity+"] ", errMsg);
			    	commandOutPut = "";
		        }
				
				break;
			} catch (Exception ex) {
				
				String exceptionStr = com.eg.EgInstallInfo.getStackTraceAsString(ex);
				
				// A read timeout continues the loop for one more attempt, as does a failed connect
				// to management.azure.com:443.
				if (exceptionStr.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
					String errorMessage = "Created socket timeout exception. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][executeCmdForSubscription]",	errorMessage);
										
				}  else if(exceptionStr.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){					
					String errorMessage = "Connection timed out exception to management.azure.com. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][connectHttpClientAndExecuteCmd with 2 param]",	errorMessage);
					
				}else {
					
					logToErrorFile("ERROR", entity, exceptionStr);

					Date endTime2 = new Date();
					logToErrorFile("Error", reportingName+ "[" + entity + "][executeCmdForSubscription]", " start time =>"
							+ startTime + " and end time =>"
							+ endTime2 + " command =>"
							+ subscriptionstr);
					// Non-retryable errors stop here; the output keeps whatever was last assigned,
					// the initial "" when no body was read.
					break;
				}

			}finally{
				
				// Each attempt closes its own response and client; close failures are ignored.
				try{
					if(resp != null) resp.close();
				}catch (Exception ignore){
					
				}
				
				try{
					if(httpClient != null) httpClient.close();
				}catch (Exception ignore){
					
				}
				
			}
		}
		
		
		// no debug output once both attempts have failed with a retryable error
		if(i < 2 && isDebugOn){
			System.out.println("[" + this.entity + "] command ==>" + cmd);
			System.out.println("[" + this.entity + "] commandOutput ==>" + commandOutPut);
		}
		
		return commandOutPut;
	}

	
}
