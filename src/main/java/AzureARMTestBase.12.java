/*
 * Discovers Log Analytics workspaces from Azure diagnostic settings, follows paginated REST
 * responses, and issues authenticated POST or plain GET calls against Azure endpoints. Workspace
 * discovery walks each subscription listed for the current reportingName, calls the
 * diagnostic-settings endpoint, filters the returned workspace IDs by a comma-separated name list,
 * and stores the merged, de-duplicated IDs in the static wrkspcDetailHash. The pagination helpers
 * take a first JSON page and keep fetching next links, collecting each raw page in order. The HTTP
 * helpers share static tables keyed by reportingName, a common timeout, proxy settings and call
 * counters, and both sleep for a minute and retry when the server answers 429.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class AzureARMTestBase extends GenericTest {

    /**
     * Bearer tokens keyed by reportingName; static, so every instance in the process reads the
     * same tokens, and a missing entry makes executeHttpCmdForRsrcGrph return null.
     */
    public static Hashtable AzureAccessTokenHash = new Hashtable();
    public boolean isDebugOn = false;
    /**
     * Multiplied by 3000 wherever it is used, so the connect, connection-request and socket
     * timeouts are each 100 * 3000 = 300000 ms.
     */
    private static int AzureAPITimeOut = 100; //Given 5 min timeout as default
    /**
     * Static results table; getWorkSpaceListForMsInsights writes the merged workspace ID list
     * under the key reportingName + ":ActivityWorkSpaceIDList".
     */
    public static Hashtable wrkspcDetailHash = new Hashtable();
    /**
     * When true, executeHttpCmdForRsrcGrph routes through strProxyHost:strProxyPort with the proxy
     * user and password; the port must parse as an integer, or the call fails inside its catch and
     * returns an empty string.
     */
    public boolean isProxyEnabled = false;
    public String strProxyHost = "";
    public String strProxyPort = "";
    public String strProxyUser = "";
    public String strProxyPass = "";
    /**
     * Maps a reportingName to an ArrayList of subscription ID strings; workspace discovery does
     * nothing when the current reportingName has no entry.
     */
    public static  Hashtable subscriptionIDTable = new Hashtable();
    /**
     * Keyed by "subscriptionID:reportingName"; a subscription is only queried when its entry here
     * exists and is a non-empty Hashtable.
     */
    public static  Hashtable subscriptionAndServiceHash = new Hashtable();
    /**
     * Incremented once per executeHttpCmdForRsrcGrph call, including calls that return early for
     * lack of a token and each 429 retry.
     */
    public int numAPICall = 0;

    /**
     * Defaults to true, so request timing and the APIProcessTime total are active unless changed.
     */
    private boolean CmdExecDebugOn = true;
    /**
     * Running total, in whole seconds, of the time spent waiting on timed POST responses.
     */
    public long APIProcessTime = 0;


    /**
     * Failures anywhere are only printed, so callers see either an updated wrkspcDetailHash entry
     * or an unchanged one.
     */
    public void getWorkSpaceListForMsInsights(String strWorkspaceFilter){

        try{

            if(subscriptionIDTable == null || subscriptionIDTable.size()==0 || !subscriptionIDTable.containsKey(reportingName)){
                return;
            }

            if(subscriptionAndServiceHash == null || subscriptionAndServiceHash.size()==0) return;

            ArrayList subsCriptionList = (ArrayList)subscriptionIDTable.get(reportingName);

            if(subsCriptionList == null || subsCriptionList.size()==0) return;

            // One list collects IDs across all subscriptions, so a workspace reported by several
            // subscriptions appears once.
            ArrayList wrkSpcIDList = new ArrayList();

            int mssize = subsCriptionList.size();
            String strSubID = "";
            String strCommand = "";
            String outputStr="";
            // The same subscription-relative diagnostic-settings query is sent for every
            // subscription; only the subscription ID passed alongside it changes.
            strCommand = "/providers/Microsoft.insights/diagnosticSettings?$select=name,workspaceId&api-version=2021-05-01-preview";

            for(int ms = 0; ms < mssize; ms++){
                strSubID = (String)subsCriptionList.get(ms);

                if(strSubID == null || strSubID.trim().length() == 0) continue;

                strSubID = strSubID.trim();

                // Subscriptions with no detail entry for this reportingName are skipped without a
                // call.
                if(!subscriptionAndServiceHash.containsKey(strSubID+":"+reportingName)) continue;

                Hashtable AzureDetailsHash = (Hashtable)subscriptionAndServiceHash.get(strSubID+":"+reportingName);

                if(AzureDetailsHash == null || AzureDetailsHash.size()==0) continue;

                if(isDebugOn) System.out.println("["+entity+"] cmd0: "+strCommand);

                //now make call to the azure Rest URLs for different api calls
                outputStr = connectHttpClientAndExecuteCmd(strCommand, strSubID);
                // A null or empty response skips just this subscription; the loop carries on with
                // the next.
                if(outputStr == null || outputStr.length() == 0) continue;

                ArrayList workspaceList =  parseWorkspaceOutForInsights(outputStr.trim(),strWorkspaceFilter);
                if(workspaceList!=null && workspaceList.size()!=0){
                    int wkSize = workspaceList.size();
                    for(int w =0; w<wkSize; w++){
                        String strWkSpcID = (String)workspaceList.get(w);
                        // IDs are trimmed before both the duplicate check and the add, so " id "
                        // and "id" count as one.
                        if(strWkSpcID != null && strWkSpcID.trim().length()!=0 && !wrkSpcIDList.contains(strWkSpcID.trim())) wrkSpcIDList.add(strWkSpcID.trim());
                    }

                    // The same list object is stored after each productive subscription, so the
                    // entry always holds the full merged list; if no subscription yields a
                    // workspace, no entry is written.
                    wrkspcDetailHash.put(reportingName+":ActivityWorkSpaceIDList", wrkSpcIDList);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the JSON cannot be parsed or has no non-empty "value" array, and returns
     * whatever was collected so far if an exception is logged partway through.
     */
    private ArrayList parseWorkspaceOutForInsights(String output,String strWorkspaceFilter) {

        ArrayList workspaceList = new ArrayList();
        // A filter of "ws1, WS2" becomes ",ws1,WS2,", which lets each name be matched as ",name,"
        // without hitting a longer name that contains it.
        String finalWSpaces = getProperCSV(strWorkspaceFilter);

        try{
            JsonObject jobj = getParsedJsonObject(output);
            if(jobj == null) return null;

            JsonArray arrRec = (JsonArray)jobj.get("value");
            if(arrRec == null || arrRec.size() == 0) return null;
            JsonObject jobRecord = null ;

            String strName="";
            String strID = "";
            int size = arrRec.size();
            for(int i=0;i<size;i++){
                jobRecord = (JsonObject)arrRec.get(i);
                strName="";
                strID="";

                if(jobRecord.has("id")){
                    // Falls back to the record's own id when the properties carry no workspaceId.
                    strID = replace(jobRecord.get("id").toString(),"\"","");
                }

                if(jobRecord.has("properties")){
                    JsonObject jobProperty = (JsonObject)jobRecord.get("properties");
                    if(jobProperty!=null && jobProperty.has("workspaceId")){
                        strID = replace(jobProperty.get("workspaceId").toString(),"\"","");
                        if(strID!=null){
                            if(strID.indexOf("/workspaces/")>-1){
                                // The name is the text after "/workspaces/", which is 12
                                // characters long, so ".../workspaces/prodws" gives "prodws";
                                // without that segment the name stays empty.
                                strName = strID.substring(strID.indexOf("/workspaces/")+12);
                            }
                        }
                    }
                }

                // A filter containing "all" or "none" accepts every record's ID, including a
                // record whose ID is empty.
                if( (finalWSpaces.toLowerCase().indexOf(",all,")>-1) || (finalWSpaces.toLowerCase().indexOf(",none,")>-1)){
                    workspaceList.add(strID);
                }else{
                    // Case-insensitive match of the workspace name against the wrapped filter, so
                    // ",prodws,testws," accepts "ProdWS"; an empty filter string matches nothing,
                    // and an empty name only matches a filter containing ",,".
                    if( finalWSpaces.toLowerCase().indexOf(","+strName.toLowerCase().trim()+",")>-1){
                        workspaceList.add(strID);
                    }
                }
            }
        }catch(Exception e){
            String strStackTrace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, strStackTrace);
        }

        return workspaceList;
    }

    /**
     * Gives "" for null, blank or the literal "null", and also when tokenizing throws, since the
     * exception is swallowed.
     */
    private String getProperCSV(String strInput){
        String strOutput = "";
        StringBuilder strCommaInput = null;
        ArrayList inputTokens = null;

        try{

            if(strInput != null && strInput.trim().length() > 0 && !strInput.equalsIgnoreCase("null")) {
                strCommaInput = new StringBuilder();
                inputTokens = myTokenizer(strInput, ",");
                if(inputTokens != null && inputTokens.size() > 0) {
                    for(int ik = 0; ik < inputTokens.size() ;ik++){
                        String strItem = (String)inputTokens.get(ik);
                        // The leading comma is written once, before the first token, and every
                        // token is followed by a comma, so "a, b" gives ",a,b,".
                        if(ik ==0) strCommaInput.append(",");
                        strCommaInput.append(strItem.trim());
                        strCommaInput.append(",");
                    }

                    strOutput = strCommaInput.toString();
                }
            }
        }catch(Exception e){}

        return strOutput ;
    }

    /**
     * Builds a lookup from lower-cased, trimmed workspace name to workspace ID; when two records
     * share a name, the later one wins.
     */
    private Hashtable parseWorkspaceOut(String output) {

        Hashtable workspaceList = new Hashtable();

        try{
            JsonObject jobj = getParsedJsonObject(output);
            if(jobj == null) return null;

            JsonArray arrRec = (JsonArray)jobj.get("value");
            if(arrRec == null || arrRec.size() == 0) return null;
            JsonObject jobRecord = null ;

            String strName="";
            String strID = "";
            int size = arrRec.size();
            for(int i=0;i<size;i++){
                jobRecord = (JsonObject)arrRec.get(i);
                if(jobRecord == null) continue;

                strName="";
                strID="";

                if(jobRecord.has("id")){
                    strID = replace(jobRecord.get("id").toString(),"\"","");
                }

                if(jobRecord.has("name")){
                    strName = replace(jobRecord.get("name").toString(),"\"","");
                }

                if(jobRecord.has("properties")){
                    JsonObject jobProperty = (JsonObject)jobRecord.get("properties");
                    if(jobProperty!=null && jobProperty.has("workspaceId")){
                        // A properties.workspaceId overrides the top-level id, so the value stored
                        // is the linked workspace rather than the setting itself.
                        strID = replace(jobProperty.get("workspaceId").toString(),"\"","");
                    }
                }

                // Records missing either a name or an ID are left out rather than stored with an
                // empty key or value.
                if(strName == null || strName.trim().length() == 0 || strID == null || strID.trim().length() == 0) continue;

                strID = strID.trim();
                workspaceList.put(strName.trim().toLowerCase(), strID);
            }
        }catch(Exception e){
            String strStackTrace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, strStackTrace);
        }

        return workspaceList;
    }

    /**
     * Fetches one page by link and appends it to outArr, then recurses while the page names
     * another link, so pages arrive in order and each extra page adds one stack frame.
     */
    private void collectNextLinkData(String strLink, ArrayList outArr, String strType){
        try{
            String strRespArr = "";
            String strNextLink = "";
            boolean isNextPageAvl = false;

            // Only "ARM" and "Graph" are recognised; any other type leaves the response empty, and
            // the method returns without adding anything.
            if(strType.equalsIgnoreCase("ARM")){
                strRespArr = executeCmdForNextLink(strLink);
            }else if(strType.equalsIgnoreCase("Graph")) {
                strRespArr = executeNextLinkCmdForAAD(strLink);
            }

            if(strRespArr == null || strRespArr.trim().length() == 0) return;

            strRespArr = strRespArr.trim();

            JsonObject jobj = getParsedJsonObject(strRespArr);
            if(jobj == null) return;

            // The link is looked up under "nextLink", then "@odata.nextLink", then "next", and the
            // first key present is used.
            if(jobj.has("nextLink")){
                strNextLink = replace(jobj.get("nextLink").toString(), "\"", "");
            }else if(jobj.has("@odata.nextLink")) {
                strNextLink = replace(jobj.get("@odata.nextLink").toString(), "\"", "");
            }else if(jobj.has("next")){
                strNextLink = replace(jobj.get("next").toString(), "\"", "");
            }


            if(strNextLink != null && strNextLink.trim().length() > 0) {
                isNextPageAvl = true;
                strNextLink = strNextLink.trim();
            }
            // The page is added before recursing, so a failure on a later page still leaves every
            // earlier page in outArr.
            outArr.add(strRespArr);

            if(isNextPageAvl) { //As another page is there we ll go for it
                collectNextLinkData(strNextLink, outArr, strType);
            }
        }catch(Exception e){
            String strStackTrace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity,  strStackTrace);
        }

    }

    /**
     * Returns an empty list if the first page does not parse; otherwise the list starts with the
     * first page unchanged and is followed by any fetched pages.
     */
    public ArrayList collectPaginatedData(String strRespArr, String strType) {

        ArrayList outArr = new ArrayList();
        String strNextLink = "";

        try{
            JsonObject jobj = getParsedJsonObject(strRespArr);
            if(jobj == null) return outArr;

            outArr.add(strRespArr);

            if(!jobj.has("nextLink") && !jobj.has("@odata.nextLink") && !jobj.has("next")){
                return outArr;
            }else if(jobj.has("nextLink")){
                strNextLink = replace(jobj.get("nextLink").toString(), "\"", "");
            }else if(jobj.has("@odata.nextLink")) {
                strNextLink = replace(jobj.get("@odata.nextLink").toString(), "\"", "");
            }else if(jobj.has("next")){
                strNextLink = replace(jobj.get("next").toString(), "\"", "");
            }

            // A JSON null link prints as the text "null", so that text is treated the same as
            // having no further page.
            if(strNextLink == null || strNextLink.trim().length() == 0 || strNextLink.trim().equalsIgnoreCase("null")){
                return outArr;
            }

            collectNextLinkData(strNextLink, outArr, strType);
        }catch(Exception e){
            e.printStackTrace();
        }

        return outArr;
    }

    /*This function would make http call for ARM GraphCall*/
    public  String executeHttpCmdForRsrcGrph(String strIn, StringEntity strentity)
    {
        String outputStr = "";
        String authToken = null, strUrl = "";
        String vErrMsg = "";
        Date sDate = null, eDate = null;

        HttpHost target = null;
        HttpResponse response = null;
        HttpClient client = null;

        try
        {
            numAPICall++;
            //Get the access token for this reporting name
            if(AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName)) authToken = (String)AzureAccessTokenHash.get(reportingName);

            if(authToken == null || authToken.length() == 0)
            {
                return null;
            }

            strUrl = strIn;
            // A URL starting with "//" loses one leading slash, so "//subscriptions/x" becomes
            // "/subscriptions/x".
            if(strUrl.startsWith("//")) strUrl = strUrl.substring(1);
            strUrl = validateURL(strUrl);
            HttpPost httpmethod = null;

            if (isProxyEnabled) {
                SSLContextBuilder builder = new SSLContextBuilder();

                X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                // Both branches build the TLS factory the same way, restricted to TLSv1.2 with the
                // browser-compatible hostname verifier; in the direct branch it is also placed in
                // a registry.
                SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(builder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);


                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                // The credentials are scoped to the proxy host and port, so they are sent to the
                // proxy and not to the Azure endpoint.
                credentialsProvider.setCredentials(
                        new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
                        new UsernamePasswordCredentials(strProxyUser, strProxyPass)
                );

                client = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).setSSLSocketFactory(sslConnectionFactory).build();

                HttpHost proxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
                // In the proxy branch, the timeouts and the proxy are set on the request itself,
                // while the direct branch sets them as the client's default request config.
                RequestConfig requestConfig = RequestConfig.custom().setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut*3000).setConnectionRequestTimeout(AzureAPITimeOut*3000).setSocketTimeout(AzureAPITimeOut*3000).setProxy(proxy).build();
                httpmethod = new HttpPost(strUrl);
                httpmethod.setConfig(requestConfig);
            } else {
                HttpClientBuilder clientBuilder = HttpClientBuilder.create();
                SSLContext sslContext = new SSLContextBuilder().build();
                clientBuilder.setSslcontext(sslContext);

                X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"}, null, hostnameVerifier);
                Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslConnectionFactory).build();

                client = clientBuilder.setDefaultRequestConfig(RequestConfig.custom().setCookieSpec("easy").setConnectTimeout(AzureAPITimeOut*3000).setConnectionRequestTimeout(AzureAPITimeOut*3000).setSocketTimeout(AzureAPITimeOut*3000).build()).build();
                httpmethod = new HttpPost(strUrl);
            }

            //Need to get the target url
            target = new HttpHost("management.azure.com", 443, "https");

            //Need to set the string entity for the Query
            if(strentity!=null) httpmethod.setEntity(strentity);

            httpmethod.setHeader("Authorization", "Bearer " + authToken);
            httpmethod.setHeader("Content-Type", "application/json");
            // Asks the server to hold the request for up to 180 seconds.
            httpmethod.setHeader("Prefer", "wait=180");

            if(CmdExecDebugOn) sDate = new Date();
            if(CmdExecDebugOn){

                long milliseconds1 = sDate.getTime();

                response = client.execute(target, httpmethod);

                Date eDate2 = new Date();
                long milliseconds2 = eDate2.getTime();
                long tTotalTimeTakenmilli = milliseconds2 - milliseconds1;
                // Whole seconds by integer division, so a 59999 ms call counts as 59 seconds and
                // is not logged as slow.
                long tTotalTimeTakenSec = tTotalTimeTakenmilli / 1000;

                // Slow calls, over 60 seconds, are only logged when isDebugOn is also set; the
                // time is added to APIProcessTime either way.
                if(tTotalTimeTakenSec > 60){
                    if(isDebugOn){
                        logToAzureErrorFile("Info", reportingName+"["+entity+"][executeHttpCmdForRsrcGrph]"," startTime --->"+sDate + ", endTime--->"+eDate2 +
                                ", time taken to respond --->" + tTotalTimeTakenSec + " seconds, command --->" + strUrl+"  strentity ==>"+strentity);
                    }
                }

                APIProcessTime += tTotalTimeTakenSec;
            }else{
                response = client.execute(target, httpmethod);
            }

            //get the output
            HttpEntity responseEntity = response.getEntity();
            if(responseEntity!=null){
                outputStr = EntityUtils.toString(responseEntity);

                if(outputStr == null || outputStr.trim().length()==0){
                    if(isDebugOn) logToAzureErrorFile("Error",reportingName+" ["+entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+strIn);
                    outputStr = "";
                }
            }

            int responseCode = response.getStatusLine().getStatusCode();
            boolean isNonAPIErrorFound = false;
            // Each 429 sleeps 60 seconds and repeats the whole call with the same URL and body,
            // recursing again if the server answers 429 once more.
            if(responseCode==429 ){ //it means we have exceeded the azure call limits. Need to sleep for 1 min
                Thread.sleep(60*1000);
                outputStr = executeHttpCmdForRsrcGrph(strIn, strentity);
            }else if((responseCode != 200)) { //it means some api error occured.
                // For AzrStorageTest and AzrSubcripTest, an error body containing
                // FeatureNotSupportedForAccount is returned as is, so the caller can read it
                // instead of getting an empty string.
                if((entity.equalsIgnoreCase("AzrStorageTest")||entity.equalsIgnoreCase("AzrSubcripTest")) && (outputStr.indexOf("FeatureNotSupportedForAccount")>-1)){
                    isNonAPIErrorFound = true;
                }
                if(!isNonAPIErrorFound){
                    vErrMsg = " HttpClient command output is null or empty. So return! for the command =>"+strUrl+" strentity =>"+(strentity!=null ? EntityUtils.toString(strentity) : "") +", outputStr -->"+outputStr+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error"," ["+entity+"] ", vErrMsg);
                    outputStr = "";
                }
            }

        }catch(Exception ce) {
            String Strerr = EgInstallInfo.getStackTraceAsString(ce);
            eDate = new Date();
            try{
                // The error log includes the request body, so a null strentity makes the logging
                // itself throw; that is caught and printed.
                logToErrorFile("Error", reportingName+"["+entity+"][executeHttpCmdForWVD]", " start time =>["+sDate+"]"+"and end time =>"+eDate+" command =>"+strUrl+" and the strentity =>"+EntityUtils.toString(strentity)+", exception --> "+Strerr);
            }catch(Exception et){
                et.printStackTrace();
            }
        }finally{
            try{
                if(response!= null) response = null;
            }catch(Exception e){}

            try{
                // The client is closed in finally, so the connection is released on success, on
                // error and on retry; each call builds a new client.
                if(client instanceof CloseableHttpClient) ((CloseableHttpClient)client).close();
            }catch(Exception e){}
            client = null;
        }

        return outputStr;
    }

    /*This function makes a plain http GET call for the given url*/
    public  String executeHttpCmdForPlain(String strIn){
        String outputStr = "";
        String baseUrl = "https://management.azure.com/", strUrl = "";
        String vErrMsg = "";

        HttpResponse response = null;
        DefaultHttpClient client = null;

        try
        {
            strUrl = validateURL(strUrl);

            HttpRequestBase httpMethod = null;
            client = new DefaultHttpClient();
            httpMethod = new HttpGet(strIn);

            httpMethod.setHeader("Content-Type","text/html");
            httpMethod.setHeader("Cache-Control", "no-cache");

            //Get the response
            response = client.execute(httpMethod);

            //get the output
            HttpEntity responseEntity = response.getEntity();
            if(responseEntity!=null){
                outputStr = EntityUtils.toString(responseEntity);

                if(outputStr == null || outputStr.trim().length()==0){
                    if(isDebugOn) logToErrorFile("Error", reportingName+" ["+entity+"] ", " HttpClient command output is null or empty. So return! for the command =>"+strIn);
                    outputStr = "";
                }
            }

            int responseCode = response.getStatusLine().getStatusCode();
            boolean isNonAPIErrorFound = false;
            // The same one-minute sleep and recursive retry as the POST helper, repeated for as
            // long as the server keeps answering 429.
            if(responseCode==429 ){ //it means we have exceeded the azure call limits. Need to sleep for 1 min
                Thread.sleep(60*1000);
                outputStr = executeHttpCmdForPlain(strIn);
            }else if((responseCode != 200)) { //it means some api error occured.
                // The same FeatureNotSupportedForAccount exception keeps the error body for the
                // two storage and subscription tests.
                if((entity.equalsIgnoreCase("AzrStorageTest")||entity.equalsIgnoreCase("AzrSubcripTest")) && (outputStr.indexOf("FeatureNotSupportedForAccount")>-1)){
                    isNonAPIErrorFound = true;
                }
                if(!isNonAPIErrorFound){
                    vErrMsg = "HttpClient command output is null or empty. So return! for the command =>"+strUrl+", outputStr -->"+outputStr+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error"," ["+entity+"] ", vErrMsg);
                    outputStr = "";
                }
            }
        }catch(Exception ce){
            // After an exception, the method returns whatever outputStr held, which is "" unless
            // the body had already been read.
            ce.printStackTrace();
        }finally{
            try{
                if(response!= null) response = null;
            }catch(Exception e){}

            try{
                // DefaultHttpClient is released by shutting down its connection manager, since it
                // is not closed directly.
                if(client!= null) client.getConnectionManager().shutdown();
            }catch(Exception e){}
            client = null;
        }

        // With debugging on, every response body, including an empty one, is printed to standard
        // output.
        if(isDebugOn) System.out.println("["+entity+"] outputStr --->"+outputStr);

        return outputStr;
    }
}
