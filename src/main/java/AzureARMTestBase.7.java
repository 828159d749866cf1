/*
 * Sends authenticated GET and POST requests to the Azure Resource Manager endpoint for one
 * subscription and returns the response body as a string, or "" or null when no usable body comes
 * back. Both methods follow the same path: take the bearer token cached under reportingName in the
 * shared static table, build a fresh HTTP client, send the request, time it, then filter the body
 * by status code. The client is either proxied with credentials or direct with a pooled TLSv1.2
 * connection manager. A 429 answer waits a minute and repeats the call through a nested call,
 * while read or connect timeouts get a second pass of the loop. The instance counters numAPICall
 * and APIProcessTime grow across calls and are never reset here.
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
import org.apache.http.client.methods.HttpPost;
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

import com.eg.EgInstallInfo;

public class AzureARMTestBase extends GenericTest{
	
	/**
	 * Static, so one table is shared by every instance: keys are reporting names and values are
	 * read back as String tokens. An entry here overrides any token passed to the GET method.
	 */
	public static Hashtable AzureAccessTokenHash = new Hashtable();

	public boolean isDebugOn= false;

	/**
	 * Base for all timeouts: the direct client uses it times 1000 (100000 ms, 100 s), and the
	 * proxied request uses it times 30*100 (300000 ms, 300 s).
	 */
	private static int AzureAPITimeOut = 100;
	/*** Proxy details*/
	public boolean isProxyEnabled = false;
	public String strProxyHost = "";
	/**
	 * Parsed with Integer.parseInt on each proxied call, so a non-numeric or empty port throws
	 * NumberFormatException. That lands in the generic catch, is logged, and ends the method with
	 * an empty result.
	 */
	public String strProxyPort = "";
	public String strProxyUser = "";
	public String strProxyPass = "";
	
	/**
	 * Incremented once per loop pass, so a retried request counts twice, and a call that returns
	 * null for a missing token still counts once.
	 */
	public int numAPICall = 0;
	/**
	 * Set true here and not reassigned in this class, so every request is timed.
	 */
	private boolean CmdExecDebugOn = true;
	
	/**
	 * Sum of whole seconds spent waiting for responses; integer division drops fractions, so a
	 * 1500 ms call adds 1 and a 900 ms call adds 0.
	 */
	public long APIProcessTime = 0;
	
	/**
	 * Executes a GET request against the Azure management API for the given subscription
	 * and returns the response body. Read and connect timeouts are retried once.
	 * @param cmd    the command path, relative to the subscription
	 */ 
	private String connectHttpClientAndExecuteCmd( String accessToken,  String cmd, String subscriptionid){
	  // Holds the body to return; it stays "" when no body is read or the status is rejected.
	  String temp = "";
	  
	  // Relative path only: the host comes from the fixed target passed to execute below, e.g.
	  // subscription abc and cmd providers gives /subscriptions/abc/providers before validateURL.
	  String baseurl = "/subscriptions/"+subscriptionid+"/";
	  CloseableHttpClient httpClient = null;
	  HttpGet getRequest = null;
	  CloseableHttpResponse response = null;
	  String strOutput = "";
	  String url = "";
	  // set when the request finished without needing a retry
	  boolean finished = false;
	  
	  Date startTime = null;
	  // At most two passes, because only the timeout branches in the catch use continue. A second
	  // pass happens only after a read or connect timeout on the first; success, a 429 or any
	  // other failure leaves the loop with break.
	  for(int i=0;i<2;i++){
		  try{
			  numAPICall++;
			  // A cached token for reportingName replaces the accessToken argument on every pass,
			  // so the argument is used only when the table has no entry.
			  if(AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName))
			  {
				  accessToken = (String)AzureAccessTokenHash.get(reportingName);
			  } 
			  
			  
			  // Returns null rather than "" when no token is available; the finally block still
			  // runs, before any client is built in this pass.
			  if(accessToken == null || accessToken.length() == 0){
				  return null;
			  }
			  
			  url = baseurl + cmd;
			  url = validateURL(url);
			  
			  // Proxied path: the proxy and its timeouts go on the request's own config, while
			  // credentials and the TLS socket factory go on the client.
			  if(isProxyEnabled){
				  // default trust store and hostname checks
				  SSLContextBuilder builder = new SSLContextBuilder();
					 X509HostnameVerifier  hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
					 // Only TLSv1.2 is offered; the null cipher-suite list leaves the defaults of
					 // the SSL context.
					 SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
				    		 builder.build(), new String[] { "TLSv1.2" }, null, hostnameVerifier);
					 
					 CredentialsProvider credsProvider = new BasicCredentialsProvider();
					 credsProvider.setCredentials(
					 new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
					 new UsernamePasswordCredentials(strProxyUser, strProxyPass));
					 httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).
							 setSSLSocketFactory(sslsf).build();
				  HttpHost proxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort)); //creates a new proxy instance
	  			  // Timeouts here are 100*30*100 = 300000 ms (300 s), three times the direct-path
	  			  // value.
	  			  RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut*30*100).setConnectionRequestTimeout(AzureAPITimeOut*30*100).setSocketTimeout(AzureAPITimeOut*30*100).setProxy(proxy).build();//sets the config request
			      getRequest = new HttpGet(url);
			      getRequest.setConfig(requestConfig); //passes config request to get request
		  }else{
			  HttpClientBuilder builder = HttpClientBuilder.create();
			  // default trust store and hostname checks
			  SSLContext sslContext = new SSLContextBuilder()
			     .build();
			  builder.setSslcontext(sslContext);
			  X509HostnameVerifier  hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			  SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, 
						    				new String[] {"TLSv1.2"}, 
											null, hostnameVerifier);
			  Registry<ConnectionSocketFactory> socketFactoryRegistry = 
									RegistryBuilder.<ConnectionSocketFactory> create()
			                .register("http", PlainConnectionSocketFactory.getSocketFactory())
			                .register("https", sslsf)
			                .build();
			  
			  // The registry maps the http and https schemes to socket factories, so https
			  // connections opened by the pool use the TLSv1.2 factory built above.
			  builder.setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry));
			  // Timeouts become client defaults of 100*1000 = 100000 ms (100 s).
			  httpClient = builder.setDefaultRequestConfig(RequestConfig.custom()
						.setCookieSpec("easy")
						.setConnectTimeout(AzureAPITimeOut*1000)
						.setConnectionRequestTimeout(AzureAPITimeOut*1000)
		    			.setSocketTimeout(AzureAPITimeOut*1000)
		    			.build()).build();
		getRequest = new HttpGet(url);
	}
		
	
	// Every request is sent to this host on port 443 over https, while the GET request itself
	// carries only the relative path built above.
	HttpHost target = new HttpHost("management.azure.com",443, "https");
    
    long startTimeMil=0;
    if(CmdExecDebugOn){
    	 startTime = new Date();
    	 startTimeMil=startTime.getTime();
    }
    getRequest.setHeader("Authorization", "Bearer "+accessToken);
    getRequest.setHeader("Content-Type", "application/json");
   
	  // Any I/O failure from here on, including timeouts, jumps to the catch, which decides on a
	  // retry by searching the stack trace text.
	  response = httpClient.execute(target, getRequest);
    
    if(CmdExecDebugOn){
    	Date endTime=new Date();
    	// Elapsed whole seconds; a response slower than 60 s is logged as Info only when isDebugOn
    	// is also set.
    	long seconds = (endTime.getTime() - startTimeMil)/1000;
    	if(seconds > 60 && isDebugOn)
			logToAzureErrorFile("Info", this.reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
					" startTime --->"+ startTime+", endTime--->"+endTime+", time taken to respond --->"+seconds+" seconds, command --->"+url);
    	APIProcessTime += seconds;
    }
	
    // A null entity leaves temp as "". A body of only whitespace is also reduced to "" and is
    // logged when debugging.
    HttpEntity entity = response.getEntity();
    if (entity != null) {
        temp = EntityUtils.toString(entity);
        if(temp != null){
			if(temp.trim().length() == 0){
				if(isDebugOn)
					logToAzureErrorFile("Error", this.reportingName+" ["+this.entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+ cmd);
				temp = "";
			}
		}else{
			if(isDebugOn)
				logToAzureErrorFile("Error", this.reportingName+" ["+this.entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+ cmd);
			temp = "";
		}
    }
    // The status is checked after the body is read, so the non-200 log below can include the
    // service's error text.
    int responseCode = response.getStatusLine().getStatusCode();
    // 429 means the service is throttling, so the method sleeps 60000 ms (one minute) and makes a
    // nested call with the same arguments. That call's result, possibly null or "", replaces temp.
    // An interruption during the sleep reaches the catch as a non-timeout error.
    if(responseCode == 429){
    	Thread.sleep(60000);
    	temp = connectHttpClientAndExecuteCmd(accessToken, cmd, subscriptionid);
    }else if(responseCode != 200){
    	// For the storage and subscription test entities, an error body containing
    	// FeatureNotSupportedForAccount is returned untouched even though the status is not 200;
    	// every other non-200 body is logged and replaced by "".
    	if( (this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && 
    				temp.indexOf("FeatureNotSupportedForAccount") > -1){
    		// unsupported feature on the account: keep the response as it is
		}else
		{
			strOutput = " HttpClient command output is null or empty. So return! for the command =>"+ url + ", temp -->"+temp+", responseCode -->"+responseCode;
			logToAzureErrorFile("Error", " ["+this.entity+"] ", strOutput);
			temp = "";
		}
    }
      // Reached on any received response, whatever its status, so no response code causes a second
      // pass.
      finished = true;
      break;
	  }catch(Exception e){
		String stackTrace = EgInstallInfo.getStackTraceAsString(e);
		// Retry is decided by matching exact message text in the stack trace string, so a timeout
		// whose message differs falls to the final branch and is not retried.
		if(stackTrace.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0){
			logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
					"Created socket timeout exception. So try to execute one more time");
			// On the second pass this continue ends the loop with finished still false, so temp is
			// returned without the debug print.
			continue;
		}else if(stackTrace.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){
			logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 2 param]",
					"Connection timed out exception to management.azure.com. So try to execute one more time");
			continue;
	    }else
		logToErrorFile("ERROR", this.entity, stackTrace);//report exception to the error file
		Date endTime = new Date();
		logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
				" start time =>"+startTime+ " and end time =>" + endTime +" command =>"+ url);
		// Non-timeout failures are not retried; temp is returned as it stood, normally "".
		finished = true;
		break;
	  }finally{
			// Runs after every pass, including before continue and the early null return, so each
			// pass's client and response are closed; close failures are swallowed.
			try{
				if (response != null)
					response.close();
			}catch(Exception e){}
			
			try{
				if (httpClient != null)
				  httpClient.close();
			}catch(Exception e){}
	      }
	  }
	  
	  // Debug echo only when the loop ended by break; two timed-out passes skip it.
	  if(finished && isDebugOn){
		 System.out.println("["+this.entity+"] command ==>" + cmd);
		 System.out.println("["+this.entity+"] commandOutput ==>" + temp);
	  }
	  
	  // The body on 200 or the kept FeatureNotSupportedForAccount body; "" on an empty body,
	  // rejected status, non-retried failure or two timeouts; null was returned earlier when no
	  // token was found.
	  return temp;
	}
	
	/**
	 * Executes a POST request against the Azure management API for the given subscription
	 * and returns the response body. Read and connect timeouts are retried once.
	 * @param cmd    the command path, relative to the subscription
	 */ 
	  public String connectHttpClientAndExecuteCmdForPost( String cmd, String subscriptionid){
		  String temp = "";
		  
		  // Absolute URL, unlike the relative path in the GET method; the same fixed target host
		  // is still passed to execute.
		  String baseurl = "https://management.azure.com/subscriptions/"+subscriptionid+"/";
		  // Starts empty and has no parameter, so a POST is sent only when the shared table holds
		  // a token for reportingName; otherwise the method returns null.
		  String accessToken = "";
		  CloseableHttpClient httpClient = null;
		  HttpPost postRequest = null;
		  CloseableHttpResponse response = null;
		  String strOutput = "";
		  String url = "";
		  // set when the request finished without needing a retry
		  boolean finished = false;
		  
		  Date startTime = null;
		  // Same two-pass timeout retry as the GET method.
		  for(int i=0;i<2;i++){
			  try{
				  numAPICall++;
				  if(AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName))
				  {
					  accessToken = (String)AzureAccessTokenHash.get(reportingName);
				  }
				  
				  if(accessToken == null || accessToken.length() == 0){
					  return null;
				  }
				  
				  url = baseurl + cmd;
				  url = validateURL(url);
				  
				  if(isProxyEnabled){
					  // default trust store and hostname checks
					  SSLContextBuilder builder = new SSLContextBuilder();
						 X509HostnameVerifier  hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
						 SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
					    		 builder.build(), new String[] { "TLSv1.2" }, null, hostnameVerifier);
						 
						 CredentialsProvider credsProvider = new BasicCredentialsProvider();
						 credsProvider.setCredentials(
						 new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
						 new UsernamePasswordCredentials(strProxyUser, strProxyPass));
						 httpClient = HttpClients.custom().setDefaultCredentialsProvider(credsProvider).
								 setSSLSocketFactory(sslsf).build();
					  HttpHost proxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort)); //creates a new proxy instance
		  			  // Same 300 s proxied timeouts as the GET method; the request carries no
		  			  // entity, only the two headers set below.
		  			  RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut*30*100).setConnectionRequestTimeout(AzureAPITimeOut*30*100).setSocketTimeout(AzureAPITimeOut*30*100).setProxy(proxy).build();//sets the config request
					  postRequest = new HttpPost(url);
					  postRequest.setConfig(requestConfig); //passes config request to the post request
			  }else{
				  HttpClientBuilder builder = HttpClientBuilder.create();
				  // default trust store and hostname checks
				  SSLContext sslContext = new SSLContextBuilder()
				     .build();
				  builder.setSslcontext(sslContext);
				  X509HostnameVerifier  hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				  SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, 
							    				new String[] {"TLSv1.2"}, 
												null, hostnameVerifier);
				  Registry<ConnectionSocketFactory> socketFactoryRegistry = 
										RegistryBuilder.<ConnectionSocketFactory> create()
				                .register("http", PlainConnectionSocketFactory.getSocketFactory())
				                .register("https", sslsf)
				                .build();
				  
				  builder.setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry));
				  // Direct client with 100 s default timeouts, as in the GET method.
				  httpClient = builder.setDefaultRequestConfig(RequestConfig.custom()
							.setCookieSpec("easy")
							.setConnectTimeout(AzureAPITimeOut*1000)
							.setConnectionRequestTimeout(AzureAPITimeOut*1000)
			    			.setSocketTimeout(AzureAPITimeOut*1000)
			    			.build()).build();
	            postRequest = new HttpPost(url);
		}
	     
		  HttpHost target = new HttpHost("management.azure.com",443, "https");
	
	      long startTimeMil=0;
	      if(CmdExecDebugOn){
	    	 startTime = new Date();
	    	 startTimeMil=startTime.getTime();
	      }
	      postRequest.setHeader("Authorization", "Bearer "+accessToken);
	      postRequest.setHeader("Content-Type", "application/json");
	  
	      // Only the method and URL form differ from the GET path; body handling, timing and
	      // status checks below match it.
	      response = httpClient.execute(target, postRequest);
	    
	      if(CmdExecDebugOn){
	    	  Date endTime=new Date();
	    	  // Adds to the same APIProcessTime counter as GET requests.
	    	  long seconds = (endTime.getTime() - startTimeMil)/1000;
	    	  if(seconds > 60 && isDebugOn)
				logToAzureErrorFile("Info", this.reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmdForPost]",
						" startTime --->"+ startTime+", endTime--->"+endTime+", time taken to respond --->"+seconds+" seconds, command --->"+url);
	    	  
	    	  APIProcessTime += seconds;
	      }
		
	      HttpEntity entity = response.getEntity();
	      if (entity != null) {
	    	    temp = EntityUtils.toString(entity);
	    	    if(temp != null){
					if(temp.trim().length() == 0){
						if(isDebugOn)
							logToAzureErrorFile("Error", this.reportingName+" ["+this.entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+ cmd);
						temp = "";
					}
				}else{
					if(isDebugOn)
						logToAzureErrorFile("Error", this.reportingName+" ["+this.entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+ cmd);
					temp = "";
				}
	      }
	      int responseCode = response.getStatusLine().getStatusCode();
	      // On 429 the nested call repeats the POST after a 60000 ms pause and reads the token
	      // from the table again.
	      if(responseCode == 429){
	        	Thread.sleep(60000);
	        	temp = connectHttpClientAndExecuteCmdForPost(cmd, subscriptionid);
	      }else if(responseCode != 200){
	        	// Same FeatureNotSupportedForAccount exception as the GET method for the two named
	        	// test entities.
	        	if( (this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && 
	        				temp.indexOf("FeatureNotSupportedForAccount") > -1){
	        		// unsupported feature on the account: keep the response as it is
	    		}else
		    	{
	    			strOutput = " HttpClient command output is null or empty. So return! for the command =>"+ url + ", temp -->"+temp+", responseCode -->"+responseCode;
		    		logToAzureErrorFile("Error", " ["+this.entity+"] ", strOutput);
		    		temp = "";
		    	}
	      }
	      // Any received response ends the loop.
	      finished = true;
	      break; 
		  }catch(Exception e){
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			// The same text match on the stack trace decides the single retry.
			if(stackTrace.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0){
				logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[[connectHttpClientAndExecuteCmdForPost]",
						"Created socket timeout exception. So try to execute one more time");
				continue;
			}else if(stackTrace.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){
				logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 2 param]",
						"Connection timed out exception to management.azure.com. So try to execute one more time");
				continue;
		    }else
		    logToErrorFile("ERROR", this.entity, stackTrace);//report exception to the error file
		    Date endTime = new Date();
			logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmdForPost]",
					" start time =>"+startTime+ " and  end time =>" + endTime +" command =>"+ url);
			finished = true;
			break;
		  }finally{
			  // Closes this pass's response and client on every exit, including continue and the
			  // null return, and ignores close errors.
			  try{
				 if (response != null)
				  response.close();
			  }catch(Exception e){}
			  
			  try{
			 	 if (httpClient != null)
				  httpClient.close();
			  }catch(Exception e){}
		  }
		}
		  
		if(finished && isDebugOn){
			 System.out.println("["+this.entity+"] command ==>" + cmd);
			 System.out.println("["+this.entity+"] commandOutput ==>" + temp);
		}
		
		// Returns the body, "" or null under the same rules as the GET method.
		return temp;
	}

}
