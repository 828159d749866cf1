/*
 * Checks whether an Azure Resource Manager access token can read subscription data, and records
 * one or two measure values per check. computeMeasures fetches the token and the subscription IDs
 * through inherited helpers, then for each non-blank ID calls executeCmdForSubscription. That
 * method sends a GET request to management.azure.com and stores the remaining-reads rate-limit
 * header in subscriptionValueHash. computeMeasures then parses the response body and emits 1.0 on
 * success or 0.0 on failure, plus the header value (or -5.0 when it is absent) when measureCount
 * exceeds 1. Error text for drill-down goes into ddHash, which freeTest resets.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContexts;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class AzrApiAccessTest extends AzureARMTestBase {
	
	/**
	 * Filled by executeCmdForSubscription and read by computeMeasures. It is reset only at the
	 * start of computeMeasures, so a header value stored for one subscription stays visible to
	 * later subscriptions in the same run.
	 */
	Hashtable subscriptionValueHash=new Hashtable();
	/**
	 * Maps reportingName to an error message for drill-down. It is written on token failures and
	 * on "error" responses.
	 */
	public Hashtable ddHash=new Hashtable();
	
	public AzrApiAccessTest(String[] args) {
		super(args);	    
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest=true;
	}
	
	public void freeTest(){
		ddHash=new Hashtable();
	}
    
    public void computeMeasures(Hashtable g) {
       	 subscriptionValueHash=new Hashtable();
         String currentStatus=null;
        try {
        	getAuthendication();
        	collectCommonData();
		    // With no token for this reportingName, the test emits availability 0.0 and, when two
		    // measures are configured, -5.0 as the rate-limit value. It also saves the token error
		    // text, if there is any, for drill-down.
		    if (AzureAccessTokenHash == null || AzureAccessTokenHash.size() == 0 || !AzureAccessTokenHash.containsKey(reportingName)) {
				logToErrorFile("Error", entity, " Access token hash does not have token");
				String errMsgforDD=getAccessTokenforErrors();
				if(errMsgforDD!=null && errMsgforDD.trim().length()>0){
					ddHash.put(reportingName,errMsgforDD);
				}
				ArrayList vals = new ArrayList();			
				vals.add(new Double(0.0));
				if (measureCount > 1) {
					vals.add(new Double(-5.0));
				}
				addNewMeasure(vals);
				return;
			}
		    String accessToken = (String) AzureAccessTokenHash.get(reportingName);		    
		    // The hash may hold the key but map it to a null or empty token. That case is handled
		    // the same way as a missing key.
		    if (accessToken == null || accessToken.length() == 0) {
				logToErrorFile("Error", entity, " Access token not available in hash");
				String errMsgforDD=getAccessTokenforErrors();
				if(errMsgforDD!=null && errMsgforDD.trim().length()>0){
					ddHash.put(reportingName,errMsgforDD);
				}
				ArrayList vals = new ArrayList();				
				vals.add(new Double(0.0));
				if (measureCount > 1) {
					vals.add(new Double(-5.0));
				}
				addNewMeasure(vals);
				return;
			}
		    // Unlike the token failures above, this returns without adding any measure row.
		    if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {				
				logToErrorFile("Error", entity, " subscriptionIDTable does not have subscription ID");				
				return;
			}	
		    ArrayList subscriptionsList=(ArrayList)subscriptionIDTable.get(reportingName);
		    if(subscriptionsList!=null && subscriptionsList.size()!=0){
		    	
		    	int subIDsSize=subscriptionsList.size();
		    	 
		    	 // Each non-blank ID adds one measure row at the end of the loop body. An empty
		    	 // response or an unparsable body returns at once, so the IDs after it are never
		    	 // queried.
		    	 for(int i=0; i<subIDsSize; i++){
		    		 
		    		 String sId=(String)subscriptionsList.get(i);
		    		 if(sId==null || sId.trim().length()==0){
		    			 continue;
		    		 }
		    		 sId=sId.trim();
		    		 
		    		 String JSON_DATA_CMD="";
		    		 
		    		 // When the flag is true, the named subscription is queried, so ID "abc" gives
		    		 // "subscriptions/abc?$select=subscriptionId&api-version=2015-01-01". When it
		    		 // is false, the subscription list is queried, and the same request is sent on
		    		 // every iteration.
		    		 if(withoutSubscriptionID){
		    			 JSON_DATA_CMD="subscriptions/"+sId+"?$select=subscriptionId&api-version=2015-01-01";
		    		 }else{
		    			JSON_DATA_CMD="subscriptions?$select=subscriptionId&api-version=2015-01-01"; 
		    		 }
		    		 
		    		String subScripData = executeCmdForSubscription(JSON_DATA_CMD, accessToken);
					
					// -5.0 is kept as the second measure whenever no rate-limit header value was
					// captured.
					double gotHeaderValue=-5.0;
					
		    		 if (subScripData == null || subScripData.trim().length() == 0) {
							if(isDebugOn){
								System.out.println("["+entity+"] subScripData is null or empty. So return!");
							}
							ArrayList values = new ArrayList();							
							
							values.add(new Double(0.0));
							if(measureCount>1){
								values.add(new Double(gotHeaderValue));
							}
							addNewMeasure(values);
							return;
					 }
		    		    		 
			    	 subScripData = subScripData.trim();	
			    	 
			    	 if(isDebugOn){
							System.out.println("["+entity+"] subScripData: "+subScripData);
					 }						
										
					 JsonObject jsonObject = getParsedJsonObject(subScripData);		
					 
					 if (jsonObject == null) {
							ArrayList values = new ArrayList();											
							values.add(new Double(0.0));
							if(measureCount>1){
								values.add(new Double(gotHeaderValue));
							}
							addNewMeasure(values);
							return;
					}
					 
					 
					 // The default -5.0 is replaced only when a non-blank header value was stored
					 // by executeCmdForSubscription. That happens only on HTTP 200.
					 if (subscriptionValueHash != null && subscriptionValueHash.containsKey("x-ms-ratelimit-remaining-subscription-reads")) {
		                    String responseVal = (String) subscriptionValueHash.get("x-ms-ratelimit-remaining-subscription-reads");
		                    if (responseVal != null && responseVal.trim().length() > 0) {
		                        gotHeaderValue = EgLangInfo.getDoubleValue(responseVal);
		                    }
		             }
		    		
		    		ArrayList vals=null;
		    		if(withoutSubscriptionID){
		    		
		    				// A single-subscription response counts as success only if
		    				// subscriptionId is non-blank once its JSON quotes are stripped. For
		    				// example, "\"abc\"" becomes abc, which yields 1.0.
		    				if (jsonObject.has("subscriptionId")) {		    					     
							String value = jsonObject.get("subscriptionId").toString();
							value = replace(value, "\"", "");
							if (value == null || value.trim().length() <= 0) {
								vals = new ArrayList();								
								vals.add(new Double(0.0));
								if(measureCount>1){
									vals.add(new Double(gotHeaderValue));
								}
							} else {
								vals = new ArrayList();								
								vals.add(new Double(1.0));
								if(measureCount>1){
									vals.add(new Double(gotHeaderValue));
								}
							}
						} else {
							vals = new ArrayList();							
							vals.add(new Double(0.0));
							if(measureCount>1){
								vals.add(new Double(gotHeaderValue));
							}
						}
		    		    
		    		    
		    		}else{
		    			
		    			// For a list response, the presence of "value" alone counts as success,
		    			// whatever it contains. An "error" member is turned into a string,
		    			// stripped of quotes and kept in ddHash.
		    			if (jsonObject.has("value")) {
							vals = new ArrayList();							
							vals.add(new Double(1.0));
							if(measureCount>1){
								vals.add(new Double(gotHeaderValue));
							}
					    }else if (jsonObject.has("error")) {
							String value = jsonObject.get("error").toString();
							value = replace(value, "\"", "");
							if (value != null && value.trim().length() > 0) {
								ddHash.put(reportingName,value);
							}
							vals = new ArrayList();							
							vals.add(new Double(0.0));
							if(measureCount>1){
								vals.add(new Double(gotHeaderValue));
							}
					    }else{
							vals = new ArrayList();							
							vals.add(new Double(0.0));
							if(measureCount>1){
								vals.add(new Double(gotHeaderValue));
							}
						}
		    			
		    		}
		    		addNewMeasure(vals);	    		
		    	} 
		    }else{
		    	return;
		    }		    
        }
        catch (Exception e) {
        	// Any exception is logged with its full stack trace, and no measure row is added for
        	// the subscription that failed.
        	String mainError=EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile("ERROR", entity, mainError);
        }
    }
    
    /**
     * Returns null when the token is empty. Otherwise it returns the trimmed response body, or ""
     * when there is no body or the request throws. The body is returned for non-200 statuses as
     * well, so Azure's error JSON reaches the "error" branch in computeMeasures.
     */
    public String executeCmdForSubscription(String apiPart, String accessToken) {
		String commandOutput = "";
		// Only a path is built here. The host and port come from targetHost, which is passed
		// separately to execute.
		String command = "/"+apiPart;
		HttpClient httpClient = null;
		try {
			if (accessToken == null||accessToken.length() == 0) {
				return null;
			}
			HttpGet getRequest=null;
			// Proxy credentials are scoped to the proxy host and port. A non-numeric port makes
			// Integer.parseInt throw, which is caught below, so "" is returned.
			if (isProxyEnabled) {
				SSLContext sslContext = SSLContexts.createDefault();
				
				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sslContext, hostnameVerifier);
				CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
				credentialsProvider.setCredentials(new AuthScope(strProxyHost,Integer.parseInt(strProxyPort)), new UsernamePasswordCredentials(strProxyUser, strProxyPass));
				httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).setSSLSocketFactory(sslsf).build();
				HttpHost proxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
				RequestConfig reqConfig = RequestConfig.custom().setProxy(proxy).build();
				getRequest = new HttpGet(command);
				getRequest.setConfig(reqConfig);		
			} else {				
				HttpClientBuilder b = HttpClientBuilder.create();
				SSLContext c = SSLContexts.createDefault();
				b.setSslcontext(c);
				X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				SSLConnectionSocketFactory f = new SSLConnectionSocketFactory(c, hostnameVerifier);
				// Registers a plain socket factory for http and the TLS factory for https in a
				// pooling connection manager used by this one client.
				HttpClientConnectionManager ccm = new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", f).build());
				b.setConnectionManager(ccm);
				httpClient = b.build();
				getRequest =new HttpGet(command);
				
			}
			
		
			HttpHost targetHost = new HttpHost("management.azure.com", 443, "https");
				
			getRequest.setHeader("Authorization", "Bearer " + accessToken);
			getRequest.setHeader("Content-Type", "application/json");
			getRequest.setHeader("Cache-Control", "no-cache");
			// Wall-clock time around execute, used only for the slow-call warning below.
			long stime = new Date().getTime();
			HttpResponse httpResponse = httpClient.execute(targetHost, getRequest);
			long etime = new Date().getTime();
			int rCode = httpResponse.getStatusLine().getStatusCode();
			// The rate-limit header is captured only on status 200. Its trimmed name is the key,
			// so the exact-name lookup in computeMeasures matches it.
			if (rCode == 200) {
				Header[] responseHeaders = httpResponse.getAllHeaders();
				for (Header header : responseHeaders) {
					String name = header.getName();
					String value = header.getValue();
					if (name != null && name.trim().length() != 0) {
						if (name.equalsIgnoreCase("x-ms-ratelimit-remaining-subscription-reads")) {
							String hName = name.trim();
							subscriptionValueHash.put(hName, value);
						}
					}
				}
			} else {
				String errMsg =reportingName+" ["+entity+"] ";
				logToErrorFile("Error", errMsg, "responsecode is =>" + rCode + " for the command =>" + command + " ");
			}
			long ttime = (etime - stime);
			// Integer division truncates: 15999 ms gives 15 and no warning, while 16000 ms gives
			// 16 and a warning.
			ttime = ttime / 1000;
			if (ttime > 15) {
				System.err.println("[AzrApiAccessTest] this command =>" + command + " taking more time to complete =>" + ttime + " seconds");
			}
			// This local variable hides the inherited entity field, which is why this.entity is
			// used in the message below.
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String cmdOutput = EntityUtils.toString(entity);
				if (cmdOutput != null && cmdOutput.trim().length() != 0) {
					commandOutput = cmdOutput;
				} else {
					String errMsg =reportingName+" ["+this.entity+"] ";
					if(isDebugOn){
						logToErrorFile("Error", errMsg, " HttpClient command output is null or empty. So return!");
					}					
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The client is closed on both success and exception so its connections are released.
			// Failures during close are ignored.
			if (httpClient instanceof CloseableHttpClient) {
				try {
					((CloseableHttpClient) httpClient).close();
				} catch (Exception closeEx) {
				}
			}
		} 
		// Normalises a missing or blank body to "" so the caller's emptiness check handles it.
		if(commandOutput==null || commandOutput.trim().length()==0){
			commandOutput = "";
		}
		return commandOutput.trim();
	}
		
}
