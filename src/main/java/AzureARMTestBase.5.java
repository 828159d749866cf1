/*
 * Sends authenticated HTTPS GET requests to graph.microsoft.com and returns each response body as
 * a string. Both request methods look up a bearer token by reportingName in a static table shared
 * by all instances, and build a fresh HttpClient for each attempt, either through the configured
 * proxy or through a pooled connection manager, both limited to TLSv1.2. They send the request to
 * port 443 and close the response and client in finally. connectHttpClientAndExecuteCmdForAAD puts
 * the Graph version path in front of a relative command, while executeNextLinkCmdForAAD sends the
 * command without one. Both count attempts in numAPICall, add elapsed seconds to APIProcessTime,
 * wait and call themselves again on HTTP 429, and retry once on two kinds of network exception.
 */
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Hashtable;
import javax.net.ssl.SSLContext;

import com.eg.EgInstallInfo;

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
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

public class AzureARMTestBase extends GenericTest {

    /**
     * When true, slow calls and empty bodies are logged, and each command and its output are
     * printed to standard output.
     */
    public boolean isDebugOn = false;
    /**
     * Timeout in seconds, turned into milliseconds at use: 100 * 1000 = 100000 ms for direct calls
     * and 100 * 1000 * 3 = 300000 ms through a proxy.
     */
    private static int AzureAPITimeOut = 100; //1 minute 40 seconds
    /**
     * Static, so one token table keyed by reportingName serves every instance; a missing or empty
     * entry makes both request methods return null without sending anything.
     */
    public static Hashtable AzureAccessTokenHashForAAD = new Hashtable();
    /**
     * Placed between slashes in front of each command in connectHttpClientAndExecuteCmdForAAD, so
     * "users" becomes "/beta/users" before validateURL runs.
     */
    public static String graphVersion = "beta";
    /**
     * Selects the proxy branch, which needs strProxyPort to parse as an int; otherwise
     * NumberFormatException is caught, logged and the call returns "".
     */
    public boolean isProxyEnabled=false;
    public String strProxyHost="", strProxyPort="", strProxyUser="", strProxyPass="";
    /**
     * Incremented once per attempt, so a retry after an exception and each re-call after a 429 add
     * one more.
     */
    public int numAPICall = 0;
    /**
     * Gates the timing of each request; it starts true and nothing in these methods changes it.
     */
    private boolean CmdExecDebugOn = true;
    /**
     * Running total in whole seconds; connectHttpClientAndExecuteCmdForAAD adds only calls over 60
     * seconds, executeNextLinkCmdForAAD adds every call.
     */
    public long APIProcessTime =0l;
    /**
     * Returns the body for a command relative to the Graph version path, "" on failure or a
     * rejected status, and null when no token is stored for reportingName.
     */
    public String connectHttpClientAndExecuteCmdForAAD(String command) {

        String commandOutput = "";
        int responseCode = 400;
        String microsoftAuthApiUrl = "graph.microsoft.com";
        String pathversion = "/"+graphVersion+"/";
        String accessToken=null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        String command1 = "";
        Date startTime = null;
        long startMilliSec=0l;
        // At most two attempts: every path through the body reaches the return at the end of the
        // loop except the two matched exceptions, which continue.
        for (int instanceNum = 0; instanceNum < 2; instanceNum++) {

            try {
                numAPICall++;
                // The token is read again on each attempt, so a value stored in the shared table
                // between attempts is picked up.
                if(AzureAccessTokenHashForAAD!=null &&AzureAccessTokenHashForAAD.containsKey(reportingName)){
                    accessToken=(String)AzureAccessTokenHashForAAD.get(reportingName);
                }
                // null rather than "" lets the caller tell a missing token apart from a failed
                // call.
                if(accessToken==null ||accessToken.length()==0){
                    return null;
                }

                command1 = pathversion+command;
                command1 = validateURL(command1);

                HttpGet request = null;
                // Proxy branch: the proxy login is scoped to the proxy host and port, and the
                // proxy and tripled timeouts travel in the per-request config rather than a client
                // default.
                if(isProxyEnabled) {
                    SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
                    sslContextBuilder.loadTrustMaterial(null, new TrustStrategy() {
                        // defer to the default trust managers
                        @Override
                        public boolean isTrusted(final X509Certificate[] chain, String authType) {
                            return false;
                        }
                    });
                    X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                    // Limits the handshake to TLSv1.2 and checks host names with the
                    // browser-compatible verifier.
                    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                            sslContextBuilder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);

                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    credentialsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)), new UsernamePasswordCredentials(strProxyUser, strProxyPass));
                    httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).setSSLSocketFactory(sslsf).build();
                    HttpHost httpProxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));

                    RequestConfig requestConfig = RequestConfig.custom()
                            .setCookieSpec("easy")
                            .setConnectTimeout(AzureAPITimeOut * 1000 * 3)
                            .setConnectionRequestTimeout(AzureAPITimeOut * 1000 * 3)
                            .setSocketTimeout(AzureAPITimeOut * 1000 * 3)
                            .setProxy(httpProxy)
                            .build();

                    request = new HttpGet(command1);
                    request.setConfig(requestConfig);
                }
                else{
                    // Direct branch: timeouts are the client default, and HTTPS sockets come from
                    // the registry built below.
                    HttpClientBuilder builder = HttpClientBuilder.create();
                    SSLContext sslContext = new SSLContextBuilder()
                            .loadTrustMaterial(null, new TrustStrategy() {

                                // defer to the default trust managers
                                @Override
                                public boolean isTrusted(final X509Certificate[] chain, String authType) {
                                    return false;
                                }
                            }).build();
                    builder.setSslcontext(sslContext);

                    X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

                    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"}, null, hostnameVerifier);

                    // The pooled manager opens connections through this registry, so HTTPS uses
                    // the TLSv1.2 factory and plain http uses the default socket factory.
                    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", sslSocketFactory)
                            .build();

                    PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

                    builder.setConnectionManager(connMgr);

                    httpClient = builder.setDefaultRequestConfig(
                            RequestConfig.custom()
                                    .setCookieSpec("easy")
                                    .setConnectTimeout(AzureAPITimeOut * 1000)
                                    .setConnectionRequestTimeout(AzureAPITimeOut * 1000)
                                    .setSocketTimeout(AzureAPITimeOut * 1000)
                                    .build()).build();
                    request = new HttpGet(command1);

                }


                // The request holds only a path, so the fixed host, port and scheme given here
                // decide where it goes.
                HttpHost target = new HttpHost(microsoftAuthApiUrl, 443, "https");

                if(CmdExecDebugOn) {
                    startTime = new Date();
                    startMilliSec = startTime.getTime();
                }
                request.setHeader("Authorization", "Bearer " + accessToken);
                request.setHeader("Content-Type", "application/json");
                // Microsoft Graph count queries expect the ConsistencyLevel: eventual header, so
                // it is added only when the path contains "/$count".
                if(command1.indexOf("/$count")>-1){
                    request.setHeader("consistencylevel", "eventual");
                }
                response = httpClient.execute(target, request);

                if(CmdExecDebugOn) {
                    Date endTime = new Date();
                    // Integer division truncates to whole seconds: 61500 ms gives 61 and is
                    // recorded, 60999 ms gives 60 and is not.
                    long timeTaken = (endTime.getTime() - startMilliSec) / 1000;
                    if(timeTaken>60) {
                        if(isDebugOn)
                        logToAzureErrorFile("Info", reportingName + "[" + this.entity + "]", " startTime --->" + startTime + ", endTime--->" + endTime + ", time taken to respond --->" + timeTaken + " seconds, command --->" + command1);
                        APIProcessTime+=timeTaken;
                    }
                }

                // The body is read before the status check so the error log can include it; a null
                // entity leaves the output as it was, and a blank body becomes "".
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    commandOutput = EntityUtils.toString(entity);
                    if(commandOutput==null || commandOutput.trim().length()==0){
                        if(isDebugOn){
                            logToAzureErrorFile("Error", reportingName + " [" + this.entity + "] ", " HttpClient command output is null or empty. So return! for the command =>" + command);
                        }
                        commandOutput="";
                    }
                }

                responseCode = response.getStatusLine().getStatusCode();
                // On 429 the thread sleeps 60 seconds, then calls this method again with the
                // unprefixed command so the version path is added again; that call's result
                // replaces this one, and waiting repeats for as long as 429 keeps coming back.
                if(responseCode==429){
                    Thread.sleep(1000*60);
                    commandOutput=connectHttpClientAndExecuteCmdForAAD(command);
                }
                else if (responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest") ||
                        (commandOutput.indexOf("FeatureNotSupportedForAccount")<=-1))) {
                    String msg=" HttpClient command output is null or empty. So return! for the command =>" + command1 +", temp -->"+commandOutput+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error", " [" + this.entity + "] ", msg);
                    commandOutput="";
                }

            } catch (Exception e) {
                String errorStack = EgInstallInfo.getStackTraceAsString(e);
                // Retryable failures are found by matching text in the stack trace; continue runs
                // finally, which closes this attempt's client, and then starts the second attempt.
                if (errorStack.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmdForPost]", "Created socket timeout exception. So try to execute one more time");
                    continue;
                } else if (errorStack.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", "Connection timed out exception to management.azure.com. So try to execute one more time");
                    continue;
                }
                // Other exceptions are logged with the start and end times and fall through to the
                // return below, with whatever output was set before the failure.
                logToErrorFile("ERROR", this.entity, errorStack);
                Date endTime = new Date();
                logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmdForPost]", " start time =>" + startTime + " and end time =>" + endTime + " command =>" + command1);
            } finally {
                // The response is closed before the client, and close errors are swallowed so
                // cleanup never replaces the method's result.
                try {
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception ef) {
                }
                try {
                    if (httpClient != null) {
                        httpClient.close();
                    }
                } catch (Exception ef) {
                }
            }

            if (isDebugOn) {
                System.out.println("[" + this.entity + "] command ==>" + command);
                System.out.println("[" + this.entity + "] commandOutput ==>" + commandOutput);
            }
            // The first attempt that does not continue returns here, so the loop never runs a
            // second time after a success or a logged failure.
            return commandOutput;
        }

        // Reached only when both attempts ended in continue; it returns whatever commandOutput
        // holds, which starts as "".
        return commandOutput;
    }

    /**
     * Sends the command through validateURL without adding the version path, then follows the same
     * token, client, status and retry steps as connectHttpClientAndExecuteCmdForAAD.
     */
    public String executeNextLinkCmdForAAD(String command) {

        String commandOutput = "";
        int responseCode = 400;
        String microsoftAuthApiUrl = "graph.microsoft.com";
        String accessToken=null;
        CloseableHttpClient httpClient = null;
        CloseableHttpResponse response = null;
        Date startTime = null;
        long startMilliSec=0l;
        for (int instanceNum = 0; instanceNum < 2; instanceNum++) {

            try {
                numAPICall++;
                if(AzureAccessTokenHashForAAD!=null &&AzureAccessTokenHashForAAD.containsKey(reportingName)){
                    accessToken=(String)AzureAccessTokenHashForAAD.get(reportingName);
                }
                if(accessToken==null ||accessToken.length()==0){
                    return null;
                }

                // The parameter itself is overwritten, so logs, debug output and the 429 re-call
                // all use the validated value, and validateURL runs on it again in that re-call.
                command = validateURL(command);

                HttpGet request = null;
                if(isProxyEnabled) {
                    SSLContextBuilder sslContextBuilder = new SSLContextBuilder();
                    sslContextBuilder.loadTrustMaterial(null, new TrustStrategy() {
                        // defer to the default trust managers
                        @Override
                        public boolean isTrusted(final X509Certificate[] chain, String authType) {
                            return false;
                        }
                    });
                    X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                    SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(
                            sslContextBuilder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);

                    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    credentialsProvider.setCredentials(new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)), new UsernamePasswordCredentials(strProxyUser, strProxyPass));
                    httpClient = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).setSSLSocketFactory(sslsf).build();
                    HttpHost httpProxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));

                    // Proxy requests get 300000 ms for connecting, leasing a connection and
                    // reading, against 100000 ms in the direct branch.
                    RequestConfig requestConfig = RequestConfig.custom()
                            .setCookieSpec("easy")
                            .setConnectTimeout(AzureAPITimeOut * 1000 * 3)
                            .setConnectionRequestTimeout(AzureAPITimeOut * 1000 * 3)
                            .setSocketTimeout(AzureAPITimeOut * 1000 * 3)
                            .setProxy(httpProxy)
                            .build();

                    request = new HttpGet(command);
                    request.setConfig(requestConfig);
                }
                else{
                    HttpClientBuilder builder = HttpClientBuilder.create();
                    SSLContext sslContext = new SSLContextBuilder()
                            .loadTrustMaterial(null, new TrustStrategy() {

                                // defer to the default trust managers
                                @Override
                                public boolean isTrusted(final X509Certificate[] chain, String authType) {
                                    return false;
                                }
                            }).build();
                    builder.setSslcontext(sslContext);

                    X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

                    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"}, null, hostnameVerifier);

                    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder.<ConnectionSocketFactory>create()
                            .register("http", PlainConnectionSocketFactory.getSocketFactory())
                            .register("https", sslSocketFactory)
                            .build();

                    PoolingHttpClientConnectionManager connMgr = new PoolingHttpClientConnectionManager(socketFactoryRegistry);

                    builder.setConnectionManager(connMgr);

                    httpClient = builder.setDefaultRequestConfig(
                            RequestConfig.custom()
                                    .setCookieSpec("easy")
                                    .setConnectTimeout(AzureAPITimeOut * 1000)
                                    .setConnectionRequestTimeout(AzureAPITimeOut * 1000)
                                    .setSocketTimeout(AzureAPITimeOut * 1000)
                                    .build()).build();
                    request = new HttpGet(command);

                }


                // As in the other method, the request carries the command and this fixed host
                // decides the connection target.
                HttpHost target = new HttpHost(microsoftAuthApiUrl, 443, "https");

                if(CmdExecDebugOn) {
                    startTime = new Date();
                    startMilliSec = startTime.getTime();
                }
                request.setHeader("Authorization", "Bearer " + accessToken);
                request.setHeader("Content-Type", "application/json");

                response = httpClient.execute(target, request);
                if(CmdExecDebugOn) {
                    Date endTime = new Date();
                    long timeTaken = (endTime.getTime() - startMilliSec) / 1000;
                    if(timeTaken>60){
                        if(isDebugOn)
                        logToAzureErrorFile("Info", reportingName+"["+this.entity+"] [executeNextLinkCmdForAAD] ", " startTime --->" + startTime + ", endTime--->" + endTime + ", time taken to respond --->" + timeTaken + " seconds, command --->" + command);
                    }
                    // Unlike the other method, every call's seconds are added here, not only calls
                    // over 60 seconds.
                    APIProcessTime+=timeTaken;
                }
                // A blank body is turned into "" so the status filter below can search it without
                // a null check.
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    commandOutput = EntityUtils.toString(entity);
                    if(commandOutput==null || commandOutput.trim().length()==0){
                        if(isDebugOn){
                            logToAzureErrorFile("Error", reportingName + " [" + this.entity + "] ", " HttpClient command output is null or empty. So return! for the command =>" + command);
                        }
                        commandOutput="";
                    }
                }
                responseCode = response.getStatusLine().getStatusCode();
                // After the 60-second wait the validated command is sent again through a fresh
                // call with its own two attempts and its own token lookup.
                if(responseCode==429){
                    Thread.sleep(1000*60);
                    commandOutput=executeNextLinkCmdForAAD(command);
                }
                else if (responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest") ||
                        (commandOutput.indexOf("FeatureNotSupportedForAccount")<=-1))) {
                    String msg=" HttpClient command output is null or empty. So return! for the command =>" + command +", temp -->"+commandOutput+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error", " [" + this.entity + "] ", msg);
                    commandOutput="";
                }

            } catch (Exception e) {
                String errorStack = EgInstallInfo.getStackTraceAsString(e);
                // A read timeout or a matching connect failure moves on to the second attempt; a
                // second such failure ends the loop and returns through the last return.
                if (errorStack.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][executeNextLinkCmdForAAD]", "Created socket timeout exception. So try to execute one more time");
                    continue;
                } else if (errorStack.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", "Connection timed out exception to management.azure.com. So try to execute one more time");
                    continue;
                }
                logToErrorFile("ERROR", this.entity, errorStack);
                Date endTime = new Date();
                logToErrorFile("Error", reportingName + "[" + this.entity + "][executeNextLinkCmdForAAD]", " start time =>" + startTime + " and end time =>" + endTime + " command =>" + command);
            } finally {
                // Each attempt closes its own response and client here, so no connection outlives
                // the call.
                try {
                    if (response != null) {
                        response.close();
                    }
                } catch (Exception ef) {
                }
                try {
                    if (httpClient != null) {
                        httpClient.close();
                    }
                } catch (Exception ef) {
                }
            }

            if (isDebugOn) {
                System.out.println("[" + this.entity + "] command ==>" + command);
                System.out.println("[" + this.entity + "] commandOutput ==>" + commandOutput);
            }
            return commandOutput;
        }

        // Reached only when both attempts hit a retryable exception.
        return commandOutput;
    }

}
