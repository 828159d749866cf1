/*
 * Authenticates to Azure with a service principal, calls the Azure Resource Manager, Microsoft
 * Graph and Log Analytics REST endpoints, and keeps the parsed results in static Hashtables that
 * every instance shares. Tokens come from a child JVM, are split at "#~#" into token and lifetime,
 * and are cached per reportingName until five minutes before they expire. collectCommonData lists
 * subscriptions, provider API versions, locations, resources and resource groups, and reuses
 * per-subscription results between refreshes. Each HTTP helper builds a new Apache HttpClient per
 * attempt, most through an optional authenticated proxy with a percent-encoded path, and retries
 * once after a 429.
 */
import com.eg.EgInstallInfo;
import com.eg.EgSSL;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Most fields below are static, so every instance in the JVM reads and writes the same tables.
 * Keys start with or contain reportingName, often joined to a subscription id by a colon, and this
 * is how instances with the same reporting name share tokens, subscription lists and resource
 * details. Hashtable synchronizes single calls only; multi-step updates rely on the sync lock and
 * the per-reporting-name syncString lock.
 */
@SuppressWarnings({"serial", "unused", "unchecked", "rawtypes"})
public class AzureARMTestBase extends GenericTest {

    // Class-wide lock: the constructor's registration block, collectCommonData and installSSL
    // synchronize on it, so only one instance at a time runs a collection pass. new String gives
    // an object of its own rather than the interned literal.
    private static String sync = new String("uk");
    // Per-reporting-name lock. The constructor replaces this placeholder with the object stored in
    // syncStringHash for reportingName, so every instance with the same reporting name
    // synchronizes its token refreshes on one object while other reporting names refresh in
    // parallel.
    public String syncString = new String("ukl");
    // Maps reportingName to the Long time in milliseconds of the last collectCommonData pass;
    // getObjects copies it into lastTime and fillObjects writes lastTime back.
    private static Hashtable lastTimeHash = new Hashtable();
    public static Hashtable syncStringHash = new Hashtable();
    private static Hashtable azureCountHash = new Hashtable();
    private static Hashtable tokenTimeHash = new Hashtable(); // stores the time of AccessToken generation for a server.
    private String tenant_id;
    private String client_id;
    private String client_pwd;
    // Maps reportingName to the cached management bearer token without its "#~#" lifetime suffix.
    // The management helpers read it on every attempt; all of them except the three-argument GET
    // return null when the entry is missing or empty, and that one falls back to the token its
    // caller passed.
    public static Hashtable AzureAccessTokenHash = new Hashtable();
    // Holds two entries per reporting name: reportingName maps to the resource-group table from
    // parseJsonOut1 ("subId:groupName" to [subId, name, provisioningState, location, id]), and
    // reportingName + "/resourceGrpAndResourceList" maps to the table from parseJsonOut6 that
    // groups resource summary rows by "subId/groupName".
    public static Hashtable resGrpTable = new Hashtable();
    private long lastTime = 0;
    public static int azureCnt = 0;
    public boolean isDebugOn = false;
    private String vm = new String("azureCount");

    // Refresh periods in milliseconds for the three token kinds. They are static, so a token
    // fetched for any reporting name sets the period every reporting name uses, and the
    // constructor resets all three to the configured value whenever an instance is built.
    private static long tokenRefreshPeriod = 0;
    private static long tokenRefreshPeriodForLogAnalytic = 0;
    private static long tokenRefreshPeriodForAAD = 0;
    // Seconds used to scale HTTP timeouts: most direct GET calls use AzureAPITimeOut*1000 ms and
    // proxied calls AzureAPITimeOut*3000 ms, so the default of 100 gives 100 s and 300 s.
    // getTokenRefreshPeriod overwrites it from the AzureAPITimeOutFrequency setting.
    private static int AzureAPITimeOut = 100;
    // Maps reportingName to a table from lower-case "namespace/resourcetype" to the chosen API
    // version, built by parseJsonOut2; reportingName + ":ProvidersData" keeps the raw provider
    // listing. collectCommonData calls getAPIVersion only while the plain reportingName key is
    // absent.
    public static Hashtable API_hash = new Hashtable();
    // Measure period in whole minutes, derived in the constructor and passed to
    // WADTestTableHelper.
    private int mPeriod = 5;

    // Storage metric tables keyed by metricType + "$" + reportingName, filled and merged by
    // getStoragePerformance.
    public static Hashtable StorageMetric_hash = new Hashtable();
    // Characters that validateURL replaces with their percent codes before a request path is sent.
    // The percent sign itself is not a key and no code contains a key character, so encoding an
    // already encoded path again leaves it unchanged.
    public static Hashtable URL_percent_encoding = new Hashtable();
    // Maps an Azure resource type to a display label; refilled by every constructor call.
    public static Hashtable provider_nameSpace = new Hashtable();
    // Mixed-value table filled by parseJsonOut5: "subId:shortName" and "subId:displayName" map to
    // "display~!~longitude~!~latitude~!~shortName", "subId:displayName:Local" maps to the short
    // name, and "subId:reportingName" maps to the list of all such strings. getLocationDetail
    // reads only the string entries.
    public static Hashtable location_format_hash = new Hashtable();
    // Filled by parseJsonOut6 or copied from the per-subscription cache: "subId:reportingName"
    // holds the list of "~!~"-joined resource rows, "subId:reportingName:QuotaUsage" maps provider
    // namespaces to location short names, and "subId:reportingName:resourceName" gives the
    // location display name of a resource.
    public static Hashtable resourceLocationHash = new Hashtable();
    // These four tables mirror tokenTimeHash and AzureAccessTokenHash for the Graph (AAD) token
    // and the Log Analytics token, each keyed by reportingName and written only under syncString.
    public static Hashtable tokenTimeHashForAAD = new Hashtable();
    public static Hashtable tokenTimeHashForLogAnalytic = new Hashtable();
    public static Hashtable AzureAccessTokenHashForAAD = new Hashtable();
    public static Hashtable AzureAccessTokenHashForLogAnalytic = new Hashtable();

    // Path segment put before every Graph command, so a command such as "users" is sent as
    // "/beta/users".
    public static String graphVersion = "beta";

    // Debug-only threshold in seconds: a token fetch that takes longer than this is written to the
    // Azure request log with its start and end times.
    private final static long responseTimeLimit = 60;//responseTimeLimitInSeconds
    // Shared static parser for timestamps with milliseconds. getManagerTime synchronizes on it
    // because a SimpleDateFormat keeps parsing state and cannot be used by two threads at once.
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("", ""));
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

    // Virtual Desktop lookups filled by parseWVDResourceOut. For workspaces, host pools and
    // application groups a lower-case key maps to a key that includes the resource type, and the
    // same key plus ":Normal" maps to the original-case key; see parseWVDResourceOut for the
    // layouts.
    public static Hashtable workSpaceDescHash = new Hashtable();
    public static Hashtable hostPoolDescHash = new Hashtable();
    public static Hashtable appGroupDescHash = new Hashtable();
    // Maps a lower-case Web/sites key to the site's resource id; collectHostpoolDiagStngDetail
    // reads it to query each site's diagnostic settings.
    public static Hashtable webaccesHash = new Hashtable();
    // Maps a Web/sites key to a Boolean telling whether any diagnostic setting of that site has
    // AppServiceHTTPLogs enabled.
    public static Hashtable webappsrvHash = new Hashtable();

    // Number of collection passes in one Virtual Desktop cycle: collectCommonData calls
    // collectWVDResources on the first pass for a reporting name and then once every 20 passes,
    // that is on passes 1, 21, 41 and so on.
    private int wvdResetLimit = 20;
    private static Hashtable wvdDescCountHash = new Hashtable();
    private static long lastCollectedTime = 0;
    private String wrkspcSync = new String("WorkSpaceSync");
    // Maps reportingName to a list of workspace tables (lower-case workspace name to workspace
    // id), one per resource group holding workspaces; reportingName + ":ActivityWorkSpaceIDList"
    // maps to the workspace ids found in subscription diagnostic settings.
    public static Hashtable wrkspcDetailHash = new Hashtable();
    // Maps reportingName to the distinct, trimmed names from the Log_Analytics_Workspace_name
    // parameter. The constructor adds to the list already stored, so names from several instances
    // with the same reporting name accumulate.
    public static Hashtable wrkspcFilterHash = new Hashtable();
    // Maps reportingName to the time in milliseconds of the last getWorkSpaceList refresh.
    public static Hashtable lastCollectedTimeHash = new Hashtable();

    // Set in the constructor when both proxy host and port are given. strProxyPort goes through
    // Integer.parseInt on every request, so it must be a plain integer, or each proxied call fails
    // inside its try block.
    public boolean isProxyEnabled = false;
    public String strProxyHost = "";
    public String strProxyPort = "";
    public String strProxyUser = "";
    public String strProxyPass = "";

    // Host names of the three REST services. Most request helpers build their HttpHost targets
    // from literal strings with the same values, always on port 443 over https.
    public static final String managementTargetIp = "management.azure.com";
    public static final String graphTargetIp = "graph.microsoft.com";
    public static final String logAnalyticEndPoint = "api.loganalytics.io";

    public static final int sslPort = 443;

    public static final String sslProtocol = "https";
    public static final String nonSslProtocol = "http";

    private String azr_subscriptionID = "";
    // True when the Subscription_ID parameter names one subscription, that is anything but blank,
    // "null", "none" or "all". collectCommonData then queries only that subscription, and the
    // Virtual Desktop keys leave the subscription id out.
    public boolean withoutSubscriptionID = false;
    // Per reporting name: reportingName maps to the list of subscription ids, reportingName +
    // ":SubscriptionData" to the raw subscription JSON, and reportingName + ":Billing" to
    // "subId~!~quotaId" strings.
    public static Hashtable subscriptionIDTable = new Hashtable();

    // Key "subId:reportingName" maps to a table from service name, such as "Microsoft.Web/sites"
    // or a bare namespace, to the resource groups containing that service. collectWVDResources and
    // the workspace methods read it to find which groups to query.
    public static Hashtable subscriptionAndServiceHash = new Hashtable();

    public static Hashtable diskHashTable = new Hashtable();

    public static Hashtable OSAndDataDiskTableHash = new Hashtable();

    // Maps a lower-case Virtual Desktop host pool key (see parseWVDResourceOut) to the host pool's
    // resource id, used to query its diagnostic settings.
    public static Hashtable hostPoolIdHash = new Hashtable();

    public static Hashtable hostPoolDiagStngHash = new Hashtable();

    // Counts request attempts made by this instance; a retry after a timeout or a 429 is counted
    // again, so the number can exceed the logical requests.
    public int numAPICall = 0;

    // Always true, so the helpers time every call and add to APIProcessTime; the slow-call log
    // lines still need isDebugOn as well.
    private boolean CmdExecDebugOn = true;

    // Total whole seconds spent in HTTP calls by this instance. Each call adds its duration
    // divided by 1000 with truncation, so calls shorter than a second add nothing.
    public long APIProcessTime = 0;

    // Maps reportingName to the time in milliseconds of the last getWorkSpaceListInsights refresh.
    private static Hashtable lastCollectedActivityLogTimeHash = new Hashtable();

    // Per reporting name, the Log Analytics workspace ids that receive each Virtual Desktop
    // diagnostic log category: connection, management, checkpoint, error, feed, agent health and
    // network data. parseJson4 fills them and keeps each list free of case-insensitive duplicates.
    public static Hashtable WVDConnectionHash = new Hashtable();
    public static Hashtable WVDManagementHash = new Hashtable();
    public static Hashtable WVDCheckPointsHash = new Hashtable();
    public static Hashtable WVDErrorsHash = new Hashtable();
    public static Hashtable WVDFeedsHash = new Hashtable();
    public static Hashtable WVDAgentHealthHash = new Hashtable();
    public static Hashtable WVDConnNtwrkDataHash = new Hashtable();

    // Maps a subscription id to the time in milliseconds when its resources were last fetched. The
    // key has no reporting name, so a fetch by one reporting name also counts for every other
    // reporting name watching that subscription.
    public static Hashtable resourceCollectionTimeHash = new Hashtable();

    // Maps a subscription id to the time in milliseconds when its location list was last fetched;
    // shared across reporting names like resourceCollectionTimeHash.
    public static Hashtable formatCollectionTimeHash = new Hashtable();

    // Per-subscription cache that lets one reporting name reuse another's fetch. Keys are the
    // subscription id followed by ":resourceGrp", ":serviceHash", ":list", ":keyTable",
    // ":resourceGrpResourceNameList" or ":locationformat"; collectCommonData copies them under its
    // own reporting-name keys while the fetch is still fresh.
    public static Hashtable resourcesBasedOnSubScripId = new Hashtable();

    // Maps reportingName to the workspace ids receiving AppServiceHTTPLogs, filled by parseJson5.
    public static Hashtable AppServiceHash = new Hashtable();

    // Once the Azure request log grows past this many bytes, logToAzureErrorFile renames it to a
    // ".1" backup before writing the next line.
    private static final int errorFileSizeLimit = 5000000;

    private static final int logFileSizeLimit = 100000000;

    // Log directory under the install directory; logToAzureErrorFile creates it when missing and
    // appends to the file named by errorLogFilePath.
    private String fileDir = EgInstallInfo.getInstallDir() + "/agent/logs/";
    private String errorLogFilePath = fileDir + "eGAzureRequestErrorLog";
    private PrintWriter logWriter;
    // Per-instance parser for timestamps ending in GMT; getManagerTime picks it when the text
    // contains "gmt" in any case.
    private SimpleDateFormat dateFormatWithGmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", new Locale("", ""));

    // Reads the test parameters, registers this reporting name in the shared tables and fills the
    // static lookup tables. A parameter that is blank, "none" or "null" counts as missing; missing
    // credentials only produce a message on standard error, so construction always finishes and
    // the token fetch later fails instead.
    public AzureARMTestBase(String paramList[]) {

        super(paramList);
        needAgentlessDD = true;
        tenant_id = getValueForParam("tenant_id");
        client_id = getValueForParam("client_id");
        // "client_password" takes precedence over the older "client_pwd" parameter
        String temp = getValueForParam("client_password");
        // A value that is blank or equals "none" or "null" in any case counts as absent and the
        // older parameter is tried; with neither present client_pwd becomes "" and only the check
        // further down reports it.
        if (temp != null && temp.trim().length() != 0 && !temp.trim().equalsIgnoreCase("none") && !temp.trim().equalsIgnoreCase("null")) {
            client_pwd = temp.trim();
        } else {
            temp = getValueForParam("client_pwd");
            if (temp != null && temp.trim().length() != 0 && !temp.trim().equalsIgnoreCase("none") && !temp.trim().equalsIgnoreCase("null")) {
                client_pwd = temp.trim();
            } else {
                client_pwd = "";
            }
        }

        if (isDebugOn) {
            System.out.println("[" + entity + "] tenant_id ->" + tenant_id);
            System.out.println("[" + entity + "] client_id ->" + client_id);
            System.out.println("[" + entity + "] client_pwd ->" + (client_pwd != null && client_pwd.length() > 0 ? "********" : client_pwd));
        }

        // Registration runs under the class-wide lock, so two instances created at once for a new
        // reporting name agree on one lock object. The first instance stores a String copy of
        // reportingName as that lock, a counter label "AzureCount_n", and an initial last time of
        // 0.
        synchronized (sync) {
            if ((String) syncStringHash.get(reportingName) == null) {
                String temp_syncString = new String(reportingName);
                syncStringHash.put(reportingName, temp_syncString);
                String str = new String("AzureCount_" + azureCnt);
                azureCnt++;
                azureCountHash.put(reportingName, str);
                if (!lastTimeHash.containsKey(reportingName)) {
                    Long temp_lastTime = new Long(lastTime);
                    lastTimeHash.put(reportingName, temp_lastTime);
                }
            }
            // Every instance with this reporting name now holds the same lock object, which the
            // three getAuthendication methods synchronize on.
            syncString = (String) syncStringHash.get(reportingName);
        }

        // These checks only report a missing value; construction continues and the raw value is
        // later passed on the command line of the token helper process.
        if (tenant_id == null || tenant_id.length() <= 0 || tenant_id.equalsIgnoreCase("none") || tenant_id.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base tenant_id not available. Please provide it in test config");
        } else {
            tenant_id = tenant_id.trim();
        }

        if (client_id == null || client_id.length() <= 0 || client_id.equalsIgnoreCase("none") || client_id.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base azure client_id not available. Please provide it in test config");
        } else {
            client_id = client_id.trim();
            // The static discovery flag in AgentDiscovery is raised whenever a client id is
            // present, even if the other credentials are missing.
            AgentDiscovery.isToRunDiscovery = true;
        }

        if (client_pwd == null || client_pwd.length() <= 0 || client_pwd.equalsIgnoreCase("none") || client_pwd.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base azure client_pwd not available. Please provide it in test config");
        } else {
            client_pwd = client_pwd.trim();
        }

        String tmp = getValueForParam("Log_Analytics_Workspace_name");
        if (tmp != null && tmp.trim().length() > 0) {
            // Names are split on commas and each trimmed, non-empty name is added once. Example:
            // "ws1, ws2,ws1" adds ws1 and ws2 to whatever list this reporting name already has.
            ArrayList tmpList = myTokenizer(tmp, ",");
            if (tmpList != null && tmpList.size() > 0) {
                ArrayList wrkspcList = (ArrayList) wrkspcFilterHash.get(reportingName);
                if (wrkspcList == null) {
                    wrkspcList = new ArrayList();
                }//end of if
                int size = tmpList.size();
                for (int i = 0; i < size; i++) {
                    String tmp2 = (String) tmpList.get(i);
                    if ((tmp2 != null) && (tmp2.trim().length() != 0)) {
                        if (!wrkspcList.contains(tmp2.trim())) {
                            wrkspcList.add(tmp2.trim());
                        }//end of if
                    }//end of if
                }//end of for loop
                wrkspcFilterHash.put(reportingName, wrkspcList);
            }//end of inner if
        }//end of if (tmp != null && tmp.trim().length() > 0)

        tmp = getValueForParam("Subscription_ID");
        if (tmp != null && tmp.trim().length() > 0) {
            tmp = tmp.trim();
            // Only a concrete id switches to single-subscription mode; "all" keeps the query
            // across every subscription the subscriptions listing returns.
            if ((!tmp.equalsIgnoreCase("null")) && (!tmp.equalsIgnoreCase("none")) && (!tmp.equalsIgnoreCase("all"))) {
                azr_subscriptionID = tmp;
                withoutSubscriptionID = true;
            }//end of if
        }//end of if (tmp != null && tmp.trim().length() > 0)

        // Writes this new instance's lastTime of 0 into lastTimeHash, so the next
        // collectCommonData for this reporting name runs a full pass no matter when the last one
        // happened.
        fillObjects();

        // The configured period (300000 ms by default) replaces whatever a previously fetched
        // token set, for all three token kinds, because the fields are static.
        tokenRefreshPeriod = getTokenRefreshPeriod();
        tokenRefreshPeriodForLogAnalytic = tokenRefreshPeriod;
        tokenRefreshPeriodForAAD = tokenRefreshPeriod;
        // The cast applies to measurePeriod before the division, so a 300000 ms measure period
        // gives 5 minutes.
        mPeriod = (int) measurePeriod / 60000;

        // Refilled on every construction; the puts store the same values again, so repeated
        // construction leaves the table unchanged.
        URL_percent_encoding.put(" ", "%20");
        URL_percent_encoding.put("[", "%5B");
        URL_percent_encoding.put("]", "%5D");
        URL_percent_encoding.put("^", "%5E");
        URL_percent_encoding.put("<", "%3C");
        URL_percent_encoding.put(">", "%3E");
        URL_percent_encoding.put("{", "%7B");
        URL_percent_encoding.put("}", "%7D");
        URL_percent_encoding.put("`", "%60");
        URL_percent_encoding.put("|", "%7C");

        provider_nameSpace.put("Microsoft.Cache/Redis", "Redis Cache");
        provider_nameSpace.put("Microsoft.Network/networkInterfaces", "Network interface");
        provider_nameSpace.put("Microsoft.Network/networkSecurityGroups", "Network security group");
        provider_nameSpace.put("Microsoft.Network/publicIPAddresses", "Public IP address");
        provider_nameSpace.put("Microsoft.Network/virtualNetworks", "Virtual network");
        provider_nameSpace.put("Microsoft.Sql/servers", "SQL server");
        provider_nameSpace.put("Microsoft.Sql/servers/databases", "SQL database");
        provider_nameSpace.put("Microsoft.StorSimple/managers", "StorSimple Device Manager");
        provider_nameSpace.put("Microsoft.Compute/disks", "Disk");
        provider_nameSpace.put("Microsoft.Compute/virtualMachines", "Virtual machine");
        provider_nameSpace.put("Microsoft.Compute/virtualMachines/extensions", "");
        provider_nameSpace.put("Microsoft.ClassicCompute/domainNames", "Cloud service (classic)");
        provider_nameSpace.put("Microsoft.ClassicNetwork/virtualNetworks", "Virtual network (classic)");
        provider_nameSpace.put("Microsoft.Automation/automationAccounts", "Automation Account");
        provider_nameSpace.put("Microsoft.OperationalInsights/workspaces", "Log Analytics");
        provider_nameSpace.put("Microsoft.OperationsManagement/solutions", "Solution");
        provider_nameSpace.put("Microsoft.ClassicStorage/storageAccounts", "Storage account (classic)");
        provider_nameSpace.put("Microsoft.Web/serverFarms", "App Service plan");
        provider_nameSpace.put("Microsoft.Web/sites", "App Service");
        provider_nameSpace.put("Microsoft.Storage/storageAccounts", "Storage account");
        provider_nameSpace.put("Microsoft.Compute/virtualMachines/extensions", "Diagnostic");

        strProxyHost = getValueForParam("proxyHost");
        strProxyPort = getValueForParam("proxyPort");
        strProxyUser = getValueForParam("proxyUsername");
        strProxyPass = getValueForParam("proxyPassword");

        // Host and port must both be non-blank and not "none" in any case; user name and password
        // are not checked and are sent to the proxy as given.
        if ((strProxyHost != null && strProxyHost.trim().length() > 0) && (!strProxyHost.equalsIgnoreCase("none")) && (strProxyPort != null && strProxyPort.trim().length() > 0) && (!strProxyPort.equalsIgnoreCase("none"))) {
            isProxyEnabled = true;
        } else {
            isProxyEnabled = false;
        }//end of if
    }


    // Loads this reporting name's last collection time from lastTimeHash into the instance field,
    // so instances sharing a reporting name see each other's passes. Leaves lastTime unchanged
    // when there is no entry.
    private void getObjects() {
        if (lastTimeHash != null && lastTimeHash.containsKey(reportingName)) {
            Long temp_lastTime = (Long) lastTimeHash.get(reportingName);
            if (temp_lastTime != null) {
                lastTime = temp_lastTime.longValue();
            }
        }

    }

    // Publishes lastTime to lastTimeHash under reportingName; the counterpart of getObjects.
    private void fillObjects() {
        Long temp_lastTime = new Long(lastTime);
        lastTimeHash.put(reportingName, temp_lastTime);
    }


    // Records when the resources of a subscription were fetched; the query argument is the
    // subscription id.
    private void fillObjectsResourceCollection(String query, long timeStamp) {
        resourceCollectionTimeHash.put(query, timeStamp);
    }

    // Makes sure AzureAccessTokenHash holds a usable management token for reportingName, fetching
    // a new one from the child process only when none is cached or the cached one is older than
    // tokenRefreshPeriod. The work runs under syncString, so instances sharing a reporting name
    // fetch at most one token at a time and reuse it. Exceptions are logged, never thrown.
    public void getAuthendication() {
        String accessToken = "",
                authorizationUrl = "https://login.windows.net/",
                resource = "https://management.azure.com/";
        ArrayList keyVal = null;
        long contentLength = 0;
        Object serverOutput = null;
        try {
            long methodTime = System.currentTimeMillis();
            synchronized (syncString) {
                if (tokenTimeHash != null && tokenTimeHash.containsKey(reportingName)) {
                    Long lastCheckTime = (Long) tokenTimeHash.get(reportingName);
                    long diffTime = 0;
                    Date startDate = null;
                    Date endDate = null;
                    long startTime = 0;
                    long endTime = 0;

                    // The token is refreshed once its age reaches the period. Example: a token
                    // fetched at time t with a lifetime of 3600000 ms sets the period to 3300000
                    // ms, so a call at t + 3300000 or later fetches a new one.
                    if (((methodTime - lastCheckTime.longValue()) >= tokenRefreshPeriod)) {
                        if (isDebugOn) {
                            startDate = new Date();
                            startTime = startDate.getTime();
                        }
                        accessToken = getAccessToken();
                        long responseLength = 0;
                        if (accessToken != null && accessToken.trim().length() > 0) {
                            // getTokenVal splits "token#~#lifetime". A reply without the marker
                            // gives a one-element list, so nothing is stored, the period stays as
                            // it was, and the previous cache entry remains.
                            keyVal = getTokenVal(accessToken);
                        }
                        if (keyVal != null && keyVal.size() == 2) {
                            accessToken = (String) keyVal.get(0);
                            String expiresIn = (String) keyVal.get(1);
                            try {
                                // refresh five minutes before the token expires
                                tokenRefreshPeriod = Long.parseLong(expiresIn) - (5 * 60 * 1000);
                                if (AzureAccessTokenHash == null) {
                                    AzureAccessTokenHash = new Hashtable();
                                }
                                if (tokenTimeHash == null) {
                                    tokenTimeHash = new Hashtable();
                                }
                                if (accessToken != null && accessToken.trim().length() > 0) {
                                    AzureAccessTokenHash.put(reportingName, accessToken);
                                    // The stored time is the start of this call, not the arrival
                                    // of the reply, so the time spent fetching counts toward the
                                    // token's age.
                                    tokenTimeHash.put(reportingName, new Long(methodTime));
                                }
                            } catch (Exception nfe) {
                            }
                        }
                        if (isDebugOn) {
                            endDate = new Date();
                            endTime = endDate.getTime();
                            long timeConsumed = (endTime - startTime) / 1000;
                            if ((timeConsumed > responseTimeLimit) && isDebugOn) {
                                String timeString = "Getting access token from azure, startTime --->" + startDate + ", endTime--->" + endDate + ", time taken to respond --->" + timeConsumed + " seconds";
                                logToAzureErrorFile("Info", reportingName + "[" + entity + "]", timeString);
                            }

                        }
                    } else {
                        // Within the period the cached token is reused and no child process is
                        // started.
                        accessToken = (String) AzureAccessTokenHash.get(reportingName);
                    }
                } else {
                    // No timestamp is recorded yet: either this is the first call for the
                    // reporting name or a failed fetch removed both entries.
                    Date startDate = null;
                    Date endDate = null;
                    long startTime = 0;
                    long endTime = 0;

                    if (isDebugOn) {
                        startDate = new Date();
                        startTime = startDate.getTime();
                    }
                    if (!AzureAccessTokenHash.containsKey(reportingName)) {
                        accessToken = getAccessToken();
                        long responseLength = 0;
                        if (accessToken != null && accessToken.trim().length() > 0) {
                            keyVal = getTokenVal(accessToken);
                        }
                        if (keyVal != null && keyVal.size() == 2) {
                            accessToken = (String) keyVal.get(0);
                            String expiresIn = (String) keyVal.get(1);
                            try {
                                // refresh five minutes before the token expires
                                tokenRefreshPeriod = Long.parseLong(expiresIn) - (5 * 60 * 1000);
                                if (AzureAccessTokenHash == null) {
                                    AzureAccessTokenHash = new Hashtable();
                                }
                                if (tokenTimeHash == null) {
                                    tokenTimeHash = new Hashtable();
                                }
                                if (accessToken != null && accessToken.trim().length() > 0) {
                                    AzureAccessTokenHash.put(reportingName, accessToken);
                                    tokenTimeHash.put(reportingName, new Long(methodTime));
                                }
                            } catch (Exception nfe) {
                            }
                        }
                        if (isDebugOn) {
                            endDate = new Date();
                            endTime = endDate.getTime();
                            long timeConsumed = (endTime - startTime) / 1000;
                            if ((timeConsumed > responseTimeLimit) && isDebugOn) {
                                String timeString = "Getting access token from azure, startTime --->" + startDate + ", endTime--->" + endDate + ", time taken to respond --->" + timeConsumed + " seconds";
                                logToAzureErrorFile("Info", reportingName + "[" + entity + "]", timeString);
                            }

                        }
                    } else {
                        accessToken = (String) AzureAccessTokenHash.get(reportingName);
                    }
                }
                // A failed or empty fetch removes both entries, so the next call takes the
                // no-timestamp branch and tries again at once instead of waiting out the period.
                if (accessToken == null || accessToken.length() == 0) {
                    if (AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName)) {
                        AzureAccessTokenHash.remove(reportingName);
                    }
                    if (tokenTimeHash != null && tokenTimeHash.containsKey(reportingName)) {
                        tokenTimeHash.remove(reportingName);
                    }

                }
            }
        } catch (Exception e) {
            logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
        }

    }

	
	// Refreshes the shared subscription, location, resource and Virtual Desktop tables for this
	// reporting name at most once per 0.9 measure periods. The token and provider API versions are
	// prepared outside the lock; the rest runs under the class-wide sync lock, so passes of all
	// reporting names run one after another. An empty subscription reply clears this reporting
	// name's subscription entries and returns without advancing lastTime, so the next call
	// retries.
	public void collectCommonData()
	{
		try
		{
			String accessToken = (String) AzureAccessTokenHash.get(reportingName);
			
			// Without a cached token the method fetches one itself but does not store it; that
			// local token reaches only the resource-group call in the subscription loop, while the
			// other calls read AzureAccessTokenHash.
			if(accessToken == null || accessToken.length() == 0)
			{
				accessToken = getAccessToken();
				if(accessToken == null || accessToken.trim().length() == 0)
				{
					logToErrorFile("Error", reportingName + " [" + entity + "] ", " Access token not available");
					return;
				}
				// setTokenExpiry updates tokenRefreshPeriod and returns "" when the reply lacks
				// the "#~#" marker, in which case the method continues with an empty local token.
				accessToken = setTokenExpiry(accessToken, "ManagementAPI");
			}
			
			// Provider API versions are loaded once per reporting name; if getAPIVersion stores
			// nothing the next call tries again.
			if(API_hash == null || !API_hash.containsKey(reportingName))
			{
				getAPIVersion();
			}
			
			synchronized(sync)								// Handling concurrent threads
			{
				getObjects();
				long currTime = System.currentTimeMillis();
				// Example: with a 300000 ms measure period a pass runs only when at least 270000
				// ms have passed since the last pass of this reporting name.
				if(currTime - lastTime >= (long)(measurePeriod * 0.9))
				{
					String commandToExecute = "subscriptions?$select=subscriptionId,state,displayName,subscriptionPolicies&api-version=2015-01-01";
					
					// ARM - subscription_id optional (for single)
					if(withoutSubscriptionID)
					{
						// With one configured subscription the request fetches that subscription
						// object directly instead of the list, so the parsers below switch to
						// their single-object forms.
						commandToExecute = "subscriptions/" + azr_subscriptionID + "?$select=subscriptionId,state,displayName,subscriptionPolicies&api-version=2015-01-01";
					}
					
					String subScripData2 = executeCmdForSubscription(commandToExecute);
					// Returns from inside the lock without updating lastTime or calling
					// fillObjects, so the next call repeats the whole pass.
					if(subScripData2 == null || subScripData2.trim().length() == 0)
					{					
						removeHashValues();
						return;
					}
					subScripData2 = subScripData2.trim();
					
					// Stored before parsing, so the raw reply stays available even when parsing
					// yields no ids.
					subscriptionIDTable.put(reportingName + ":SubscriptionData", subScripData2);
					
					ArrayList subScripList = null;
					
					// parse JSON to fetch subscription_id
					if(withoutSubscriptionID)
					{
						// parseJsonOutForSub reads a single subscription object and parseJsonOut
						// the "value" array of the list reply; either may return null, which is
						// handled like an empty list.
						subScripList = parseJsonOutForSub(subScripData2);
					}
					else
					{
						subScripList = parseJsonOut(subScripData2);
					}
					
					if(subScripList == null || subScripList.size() == 0)
					{
						removeHashValues();
						return;
					}
					else
					{
						// Replaces this reporting name's subscription list on every pass;
						// collectWVDResources and the workspace methods read it.
						subscriptionIDTable.put(reportingName, subScripList);
					}
					
					ArrayList billingDescList = null;
					
					// parse JSON to fetch Billing Description
					if(withoutSubscriptionID)
					{
						billingDescList = parseJsonOutForBillingWithSub(subScripData2);
					}
					else
					{
						billingDescList = parseJsonOutForBilling(subScripData2);
					}
					
					subscriptionIDTable.put(reportingName + ":Billing", billingDescList);
					
					int size = subScripList.size();
					//collect all the data for all the registered subscription ids
					for(int i = 0; i < size; i++)
					{
						String subScrip = (String) subScripList.get(i);
						
						if(subScrip == null || subScrip.trim().length() == 0)
						{
							continue;
						}
						
						subScrip = subScrip.trim();
						
						long lastColectedTime = 0L;
						// A missing entry counts as time 0, so a subscription seen for the first
						// time always has its locations fetched.
						if(formatCollectionTimeHash.get(subScrip) != null)
						{
							lastColectedTime = (Long) formatCollectionTimeHash.get(subScrip);  
						}
						
						// Location formats are fetched again only after 280 measure periods
						if(currTime - lastColectedTime >= 280L * measurePeriod || location_format_hash == null || location_format_hash.size() == 0)
						{
							formatLocation(subScrip);
							
							formatCollectionTimeHash.put(subScrip, currTime);
						}
						else
						{
							// Still fresh: the location list cached by the last fetch is copied
							// under this reporting name instead of calling the API again.
							ArrayList tempList = (ArrayList) resourcesBasedOnSubScripId.get(subScrip + ":locationformat");
							
							//assiging the format array list againt the subscription_id
							location_format_hash.put(subScrip + ":" + reportingName, tempList);
						}
						
						lastColectedTime = 0L;
						if(resourceCollectionTimeHash.get(subScrip) != null)
						{
							lastColectedTime = (Long) resourceCollectionTimeHash.get(subScrip);  
						}
						
						// Resources are fetched again only after 2 measure periods, otherwise the cached ones are used
						if(currTime - lastColectedTime >= 2L * measurePeriod || resourcesBasedOnSubScripId == null || resourcesBasedOnSubScripId.size() == 0)
						{
							// The Resource Graph call fills the service, resource-row, quota and
							// grouped tables through parseJsonOut6; the resource-group listing
							// that follows fills resGrpTable through parseJsonOut1.
							getResourcesDetail(subScrip);
							
							// The three-argument helper prefers the cached token and falls back to
							// the one obtained at the start of this method.
							String resourceString = connectHttpClientAndExecuteCmd(accessToken, "resourcegroups?api-version=2015-01-01", subScrip);

							if(resourceString != null && resourceString.length() > 0)
							{
								resourceString = resourceString.trim();
								parseJsonOut1(subScrip, resourceString);
							}
							
							// The time is recorded even when both calls returned nothing, so a
							// failed fetch is not repeated for two measure periods.
							fillObjectsResourceCollection(subScrip, currTime);
							
							// For checking the flow paths
							if(isDebugOn)
							{
								System.out.println("[AzureARMTestBase] if subscriptionAndServiceHash ==> " + subscriptionAndServiceHash);
								System.out.println("[AzureARMTestBase] if resourceLocationHash ==> " + resourceLocationHash);
								System.out.println("[AzureARMTestBase] if resGrpTable ==> " + resGrpTable);
							}
						}
						else
						{
							// Reuses another reporting name's fetch of the same subscription by
							// copying the cached per-subscription tables under this reporting
							// name's keys.
							subscriptionAndServiceHash.put(subScrip + ":" + reportingName, (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":serviceHash"));
							resourceLocationHash.put(subScrip + ":" + reportingName, (ArrayList) resourcesBasedOnSubScripId.get(subScrip + ":list"));
							resourceLocationHash.put(subScrip + ":" + reportingName + ":QuotaUsage", (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":keyTable"));
							
							resGrpTable.put(reportingName + "/resourceGrpAndResourceList", (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":resourceGrpResourceNameList"));
							resGrpTable.put(reportingName, (Hashtable) resourcesBasedOnSubScripId.get(subScrip + ":resourceGrp"));
							
							// For checking the flow paths
							if(isDebugOn)
							{
								System.out.println("[AzureARMTestBase] else subscriptionAndServiceHash ==> " + subscriptionAndServiceHash);
								System.out.println("[AzureARMTestBase] else resourceLocationHash ==> " + resourceLocationHash);
								System.out.println("[AzureARMTestBase] else resGrpTable ==> " + resGrpTable);
							}							
						}						
					}
					
					// WVD clear after the few cycles
					Integer wvdDescCount = (Integer) wvdDescCountHash.get(reportingName);
					
					// A missing counter counts as 1, so the first pass for a reporting name
					// collects Virtual Desktop resources. Trace with wvdResetLimit 20: later
					// passes store 2, 3, ..., 20; the pass that reads 20 resets to 0 and stores 1,
					// so the pass after it collects again.
					int count = 1;
					if(wvdDescCount != null)
					{
						count = wvdDescCount.intValue();
					}
                    					
					if(count == 1)
					{                   					
						// One time collect all type of descriptions of WVD entities
						collectWVDResources();
					}
					else if(count == wvdResetLimit)
					{
						count = 0;
					}
					
					// Generally count will be (count + 1)
					++count;
					wvdDescCountHash.put(reportingName, new Integer(count));
                          
					// save last collected time here
					lastTime = currTime;	
					
					// lastTime is published only after a complete pass, so other instances of the
					// reporting name skip until 0.9 measure periods have passed.
					fillObjects();
				}
			}
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
			// On an exception the unchanged lastTime is written back, so the failed pass is
			// retried on the next call.
			fillObjects();
		}
	}

	
	// Splits a helper reply at the first "#~#" into [token, lifetime]. Example: "abc#~#3599000"
	// gives ["abc", "3599000"]. Without the marker, or with the marker at position 0, the trimmed
	// input comes back as one element; null or blank input gives an empty list. Callers treat only
	// a two-element list as a valid token.
	private ArrayList getTokenVal(String afterFirstOne)
	{
		ArrayList tokens = new ArrayList();
		try
		{
			if(afterFirstOne != null && afterFirstOne.trim().length() > 0)
			{
				afterFirstOne = afterFirstOne.trim();
				
				int index = afterFirstOne.indexOf("#~#");
				if(index > 0)
				{
					String firstPart = afterFirstOne.substring(0, index);
					String lastPart = afterFirstOne.substring(index + 3);
					tokens.add(firstPart);
					tokens.add(lastPart);
				}
				else
				{
					tokens.add(afterFirstOne);
				}
			}						
		}
		catch(Exception e)
		{}
		return tokens;
	}

	
	// Drops this reporting name's subscription list and every subscriptionAndServiceHash entry
	// that belongs to it, so later readers find no services for a reporting name whose
	// subscription query failed. Other tables such as resourceLocationHash keep their last values.
	private void removeHashValues()
	{
		if(isDebugOn)
		{
			logToErrorFile("Error", reportingName + " [AzureARMTestBase] ", " subScripData2 is null or empty. So return!");
		}
		
		if(subscriptionIDTable != null && subscriptionIDTable.size() > 0 && subscriptionIDTable.containsKey(reportingName))
		{
			subscriptionIDTable.remove(reportingName);
		}
		
		// removing the sub script id and services hash
		if(subscriptionAndServiceHash != null && subscriptionAndServiceHash.size() > 0)
		{
			Enumeration e = subscriptionAndServiceHash.keys();
			String key = "";
			while(e.hasMoreElements() == true)
			{
				key = (String) e.nextElement();
				
				if(key == null || key.trim().length() == 0)
				{
					continue;
				}
				
				key = key.trim();
				
				// Keys have the form "subId:reportingName", so the second colon-separated token is
				// compared case-insensitively with reportingName.
				ArrayList tokens = myTokenizer(key, ":");
				
				if(tokens != null && tokens.size() >= 2)
				{
					String RN = (String) tokens.get(1);
					if(RN != null && RN.length() > 0)
					{
						RN = RN.trim();
						if(RN.equalsIgnoreCase(reportingName))
						{
							subscriptionAndServiceHash.remove(key);
						}
					}
				}
			}
		}
	}

	
	// Collects the WVD resources through the new API calls
	private void collectWVDResources()
	{
		try
		{
            // For each subscription of this reporting name, looks up which resource groups hold
            // workspaces, host pools, application groups and web sites, lists each type per group,
            // and records names and ids through parseWVDResourceOut. Returns at once while the
            // subscription or service tables are empty.
            if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0)
            {
                return;
            }
            
            ArrayList subScripList = (ArrayList) subscriptionIDTable.get(reportingName);
            if(subScripList == null || subScripList.size() == 0)
            {
                return;
            }
            
            int size = subScripList.size();
            //checking for all the subScripList
            for(int i = 0; i < size; i++)
            {
                String subScrip = (String) subScripList.get(i);
                if(subScrip == null || subScrip.trim().length() == 0)
                {
                        continue;
                }
                
                subScrip = subScrip.trim();
                
                if(subscriptionAndServiceHash.containsKey(subScrip + ":" + reportingName))
                {
                    Hashtable serviceHash = (Hashtable) subscriptionAndServiceHash.get(subScrip + ":" + reportingName);
                    if(serviceHash == null || serviceHash.size() == 0)
                    {
                        continue;
                    }
                    
                    ArrayList resourceArray = null;
                    
                    String result = "";
                    
                    //Taking the workspaces detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/workspaces"))
                    {
                        // The service table holds resource-group names, not resources, so each
                        // entry becomes one list request for that group.
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/workspaces");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeWS = resourceArray.size();
                            //running loop for resource groups
                            for(int wsarray = 0; wsarray < sizeWS; wsarray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(wsarray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourcegroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/workspaces?api-version=2019-09-24-preview";

                                // The two-argument helper puts "/subscriptions/<id>/" in front of
                                // this path and returns null or "" on failure, both of which
                                // parseWVDResourceOut ignores.
                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                if(isDebugOn)
                                {
                                        //for testing
                                        System.out.println("[AzrWVDOvrvwTest] workspaceOutput-->" + result);
                                }
                                //Parsing the output
                                parseWVDResourceOut(result, "WorkSpaces", subScrip, eachResourceGrpInArray);                                            
                            }
                        }
                        
                    }
                    
                    
                    //Taking the hostpool detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/hostpools"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/hostpools");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeHP = resourceArray.size();
                            //running loop for resource groups
                            for(int hparray = 0; hparray < sizeHP; hparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(hparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourceGroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/hostpools?api-version=2019-09-24-preview";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                if(isDebugOn)
                                {
                                    //for testing
                                    System.out.println("[AzrWVDOvrvwTest] hostpoolOutput-->" + result);
                                }
                                //Parsing the output
                                parseWVDResourceOut(result, "HostPools", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }
                        
                    //Taking the application group detail
                    if(serviceHash.containsKey("Microsoft.DesktopVirtualization/applicationGroups"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.DesktopVirtualization/applicationGroups");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeAG = resourceArray.size();
                            //running loop for resource groups
                            for(int aplgrparray = 0; aplgrparray < sizeAG; aplgrparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(aplgrparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourceGroups/" + eachResourceGrpInArray + "/providers/Microsoft.DesktopVirtualization/applicationGroups?api-version=2019-09-24-preview";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                //Parsing the output
                                parseWVDResourceOut(result, "ApplicationGroups", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }
                    
                    //Taking the web/sites detail
                    if(serviceHash.containsKey("Microsoft.Web/sites"))
                    {
                        resourceArray = (ArrayList) serviceHash.get("Microsoft.Web/sites");
                        if(resourceArray == null || resourceArray.size() <= 0)
                        {
                            // do nothing
                        }
                        else
                        {
                            int sizeWeb = resourceArray.size();
                            //running loop for resource groups
                            for(int weparray = 0; weparray < sizeWeb; weparray++)
                            {
                                String eachResourceGrpInArray = (String) resourceArray.get(weparray);
                                //checking for the null values and length
                                if(eachResourceGrpInArray == null || eachResourceGrpInArray.trim().length() <= 0)
                                {
                                    continue;
                                }
                                //trimming the space
                                eachResourceGrpInArray = eachResourceGrpInArray.trim();

                                String commandToExecute = "resourcegroups/" + eachResourceGrpInArray + "/providers/Microsoft.Web/sites?api-version=2018-02-01";

                                result = connectHttpClientAndExecuteCmd(commandToExecute,subScrip);

                                //Parsing the output
                                parseWVDResourceOut(result, "Web/sites", subScrip, eachResourceGrpInArray);
                            }
                        }
                    }          
                }
            }
            
            // Diagnostic settings of host pools and web sites are collected only when at least one
            // host pool id exists, for this or any other reporting name.
            if(hostPoolIdHash != null && hostPoolIdHash.size() > 0)
            {
                collectHostpoolDiagStngDetail();
            }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	
	// Records each named resource of one resource group's list reply under keys built from
	// reportingName, subscription, group and name. Example: reporting name "rn", subscription "S",
	// group "MyRG" and workspace "WS1" give lower key "rn:S:myrg:ws1", normal key "rn:S:MyRG:WS1"
	// and description key "rn:S:MyRG:WorkSpaces:WS1". Entries without a name are skipped; parse
	// failures are logged.
	private void parseWVDResourceOut(String result, String resourceType, String subscriptionID, String resourceGrpName)
	{
		try
		{
			if(result == null || result.trim().length() == 0)
			{
				return;
			}

			JsonObject json = getParsedJsonObject(result);
			if(json == null)
			{
				return;
			}

			JsonArray jLocation = null;

			// A "value" that is not an array makes the cast throw, and the catch logs it.
			jLocation = (JsonArray) json.get("value");

			if(jLocation == null || jLocation.size() == 0)
			{
				return;
			}
			
			int size = jLocation.size();
			for(int i = 0; i < size; i++)
			{
				JsonObject prototype = (JsonObject) jLocation.get(i);
				String name = "";
				String id = "";
				
				if(prototype.has("id"))
				{
					id = replace(prototype.get("id").toString(), "\"", "");
				}
				
				
				if(prototype.has("name"))
				{
					name = replace(prototype.get("name").toString(), "\"", "");
				}
				
				if(name == null || name.trim().length() <= 0)
				{
					continue;
				}
				
				name = name.trim();

				String normalLowerKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName.toLowerCase() + ":" + name.toLowerCase();
				String normalKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName + ":" + name;
				String descKey = reportingName + ":" + subscriptionID + ":" + resourceGrpName + ":" + resourceType + ":" + name;
				
				// In single-subscription mode the subscription id is left out, so the example
				// above becomes "rn:myrg:ws1".
				if(withoutSubscriptionID)
				{
					normalLowerKey = reportingName + ":" + resourceGrpName.toLowerCase() + ":" + name.toLowerCase();
					normalKey = reportingName + ":" + resourceGrpName + ":" + name;
					descKey = reportingName + ":" + resourceGrpName + ":" + resourceType + ":" + name;
				}
				
				if(resourceType.equalsIgnoreCase("WorkSpaces"))
				{
					workSpaceDescHash.put(normalLowerKey, descKey);
					workSpaceDescHash.put(normalLowerKey + ":Normal", normalKey);
				}
				else if(resourceType.equalsIgnoreCase("HostPools"))
				{
					hostPoolDescHash.put(normalLowerKey, descKey);
					hostPoolDescHash.put(normalLowerKey + ":Normal", normalKey);
					// Host pool ids are kept for the diagnostic-settings pass; the id is "" when
					// the reply lacks one, and collectHostpoolDiagStngDetail skips blank ids.
					hostPoolIdHash.put(normalLowerKey, id);					
				}
				else if(resourceType.equalsIgnoreCase("ApplicationGroups"))
				{
					appGroupDescHash.put(normalLowerKey + ":Normal", normalKey);
					appGroupDescHash.put(normalLowerKey, descKey);
				}			
				else if(resourceType.equalsIgnoreCase("Web/sites"))
				{
					// Web sites only record their resource id under the lower key; no description
					// keys are made for them.
					webaccesHash.put(normalLowerKey, id);
				}
			}
		}
		catch(Exception e)
		{
			String errorMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorMsg);
		}
	}
 //for AppService

	private void parseJson4(String data) {
		// Reads the diagnostic settings reply of one host pool and, for each setting that sends
		// logs to a workspace, adds the workspace id to this reporting name's per-category lists.
		// A log entry with categoryGroup "allLogs" puts the workspace into all seven lists;
		// otherwise each enabled category adds it to its own list, and an enabled Error category
		// also adds it to the feeds list.
		try {
			JsonObject  jsonObject = getParsedJsonObject(data);
			if(jsonObject==null || !jsonObject.has("value")) {
				return;
			}

			JsonArray  value = (JsonArray)jsonObject.get("value");
			if(value ==null || value.size() ==0 ) {
				return;
			}

			int counter = value.size();
			for(int i=0;i<counter;i++) {
				JsonObject properties  = (JsonObject)value.get(i);
				if(properties == null || !properties.has("properties")) continue;

				JsonObject  jObject = (JsonObject) properties.get("properties");
				if(jObject ==null || !jObject.has("workspaceId")) continue;

				// JsonElement.toString keeps the surrounding quotes, so they are stripped; the
				// result is the workspace's resource id.
				String workspaceId = replace(jObject.get("workspaceId").toString(),"\"" , "") ;
				if(workspaceId ==null || workspaceId.trim().length() == 0) continue;

				workspaceId.trim();

				JsonArray logsArray = (JsonArray) jObject.get("logs");
				if(logsArray == null || logsArray.size() ==0 ) continue;

				int lenght = logsArray.size();
				for(int k=0;k<lenght;k++) {
					JsonObject accJObject = (JsonObject) logsArray.get(k);
					if(accJObject == null) continue;

					String category = "";
					String categoryGroup = "";
					String categoryStatus="";
					if(accJObject.get("category") != null) {
						category = replace(accJObject.get("category").toString(),"\"" , "") ;
					}
					if(accJObject.get("categoryGroup") != null) {
						categoryGroup = replace(accJObject.get("categoryGroup").toString(),"\"" , "") ;
					}
					categoryStatus = replace(accJObject.get("enabled").toString(),"\"" , "") ;

					// The allLogs entry is accepted without looking at its enabled flag.
					if(categoryGroup !=null && categoryGroup.trim().equalsIgnoreCase("allLogs")) {
						ArrayList conarr = (ArrayList) WVDConnectionHash.get(reportingName);
						if(conarr == null) {
							conarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,conarr)) {
							conarr.add(workspaceId);
						}

						WVDConnectionHash.put(reportingName, conarr);

						ArrayList managementarr = (ArrayList) WVDManagementHash.get(reportingName);
						if(managementarr == null) {
							managementarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,managementarr)) {
							managementarr.add(workspaceId);
						}

						WVDManagementHash.put(reportingName, managementarr);

						ArrayList checkarr = (ArrayList) WVDCheckPointsHash.get(reportingName);
						if(checkarr == null) {
							checkarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,checkarr)) {
							checkarr.add(workspaceId);
						}

						WVDCheckPointsHash.put(reportingName, checkarr);

						ArrayList errorarr = (ArrayList) WVDErrorsHash.get(reportingName);
						if(errorarr == null) {
							errorarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,errorarr)) {
							errorarr.add(workspaceId);
						}

						WVDErrorsHash.put(reportingName, errorarr);


						ArrayList feedsarr = (ArrayList) WVDFeedsHash.get(reportingName);
						if(feedsarr == null) {
							feedsarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,feedsarr)) {
							feedsarr.add(workspaceId);
						}

						WVDFeedsHash.put(reportingName, feedsarr);

						ArrayList agenthealthstatusarr = (ArrayList) WVDAgentHealthHash.get(reportingName);
						if(agenthealthstatusarr == null) {
							agenthealthstatusarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,agenthealthstatusarr)) {
							agenthealthstatusarr.add(workspaceId);
						}

						WVDAgentHealthHash.put(reportingName, agenthealthstatusarr);

						ArrayList networkdataarr = (ArrayList) WVDConnNtwrkDataHash.get(reportingName);
						if(networkdataarr == null) {
							networkdataarr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,networkdataarr)) {
							networkdataarr.add(workspaceId);
						}

						WVDConnNtwrkDataHash.put(reportingName, networkdataarr);

						// Leaves the log loop of this setting only; later settings in the reply
						// are still read.
						break;
					}else if(category !=null) {
						//checking Checkpoint category status
						if(category.equalsIgnoreCase("Checkpoint") && categoryStatus.equalsIgnoreCase("true")) {
							ArrayList checkarr = (ArrayList) WVDCheckPointsHash.get(reportingName);
							if(checkarr == null) {
								checkarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,checkarr)) {
								checkarr.add(workspaceId);
							}

							WVDCheckPointsHash.put(reportingName, checkarr);
						}else if(category.equalsIgnoreCase("Error") && categoryStatus.equalsIgnoreCase("true")) {//checking Error
							ArrayList errorarr = (ArrayList) WVDErrorsHash.get(reportingName);
							if(errorarr == null) {
								errorarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,errorarr)) {
								errorarr.add(workspaceId);
							}

							WVDErrorsHash.put(reportingName, errorarr);

							//feed also added
							ArrayList feedsarr = (ArrayList) WVDFeedsHash.get(reportingName);
							if(feedsarr == null) {
								feedsarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,feedsarr)) {
								feedsarr.add(workspaceId);
							}

							WVDFeedsHash.put(reportingName, feedsarr);
						}else if(category.equalsIgnoreCase("Management") && categoryStatus.equalsIgnoreCase("true")) {//checking for management
							ArrayList managementarr = (ArrayList) WVDManagementHash.get(reportingName);
							if(managementarr == null) {
								managementarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,managementarr)) {
								managementarr.add(workspaceId);
							}

							WVDManagementHash.put(reportingName, managementarr);

						}else if(category.equalsIgnoreCase("Connection") && categoryStatus.equalsIgnoreCase("true")) {//checking for Connection

							ArrayList conarr = (ArrayList) WVDConnectionHash.get(reportingName);
							if(conarr == null) {
								conarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,conarr)) {
								conarr.add(workspaceId);
							}

							WVDConnectionHash.put(reportingName, conarr);
						}else if(category.equalsIgnoreCase("AgentHealthStatus") && categoryStatus.equalsIgnoreCase("true")) {//checking for AgentHealthStatus
							ArrayList agenthealthstatusarr = (ArrayList) WVDAgentHealthHash.get(reportingName);
							if(agenthealthstatusarr == null) {
								agenthealthstatusarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,agenthealthstatusarr)) {
								agenthealthstatusarr.add(workspaceId);
							}

							WVDAgentHealthHash.put(reportingName, agenthealthstatusarr);
						}else if(category.equalsIgnoreCase("NetworkData") && categoryStatus.equalsIgnoreCase("true")) {//checking for NetworkData
							ArrayList networkdataarr = (ArrayList) WVDConnNtwrkDataHash.get(reportingName);
							if(networkdataarr == null) {
								networkdataarr = new ArrayList();
							}

							if(!containsIgnoreCase(workspaceId,networkdataarr)) {
								networkdataarr.add(workspaceId);
							}

							WVDConnNtwrkDataHash.put(reportingName, networkdataarr);
						}
					}
				}
			}

		}catch(Exception ex) {
			String str = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity,"Error",str);
		}
	}



	//for app service
	private boolean parseJson5(String data) {

		// Same walk as parseJson4 for a web site's diagnostic settings, but only an enabled
		// AppServiceHTTPLogs category counts: its workspace id is added once to AppServiceHash for
		// this reporting name, and the method returns true if any setting in the reply had it
		// enabled. False also covers unparsable replies and replies without settings.
		boolean isSetforAppService = false;

		try {
			JsonObject  jsonObject = getParsedJsonObject(data);
			if(jsonObject==null || !jsonObject.has("value")) {
				return isSetforAppService;
			}

			JsonArray  value = (JsonArray)jsonObject.get("value");
			if(value ==null || value.size() ==0 ) {
				return isSetforAppService;
			}

			int counter = value.size();
			for(int i=0;i<counter;i++) {
				JsonObject properties  = (JsonObject)value.get(i);
				if(properties == null || !properties.has("properties")) continue;

				JsonObject  jObject = (JsonObject) properties.get("properties");
				if(jObject ==null || !jObject.has("workspaceId")) continue;

				String workspaceId = replace(jObject.get("workspaceId").toString(),"\"" , "") ;
				if(workspaceId ==null || workspaceId.trim().length() == 0) continue;

				workspaceId.trim();

				JsonArray logsArray = (JsonArray) jObject.get("logs");
				if(logsArray == null || logsArray.size() ==0 ) continue;

				int lenght = logsArray.size();
				for(int k=0;k<lenght;k++) {
					JsonObject accJObject = (JsonObject) logsArray.get(k);
					if(accJObject == null) continue;

					String category = "";
					String categoryGroup = "";
					String categoryStatus="";
					if(accJObject.get("category") != null) {
						category = replace(accJObject.get("category").toString(),"\"" , "") ;
					}

					if(accJObject.get("categoryGroup") != null) {
						categoryGroup = replace(accJObject.get("categoryGroup").toString(),"\"" , "") ;
					}
					categoryStatus = replace(accJObject.get("enabled").toString(),"\"" , "") ;

					if(category.equalsIgnoreCase("AppServiceHTTPLogs") && categoryStatus.equalsIgnoreCase("true")) {
						ArrayList apparr = (ArrayList) AppServiceHash.get(reportingName);
						if(apparr == null) {
							apparr = new ArrayList();
						}

						if(!containsIgnoreCase(workspaceId,apparr)) {
							apparr.add(workspaceId);
						}

						AppServiceHash.put(reportingName, apparr);

						isSetforAppService = true;
					}
				}
			}
		}catch(Exception ex) {
			String str = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity,"Error",str);
		}

		return isSetforAppService;
	}



	// Queries the diagnostic settings of every recorded host pool and web site whose key contains
	// this reporting name, passing host pool replies to parseJson4 and web site replies to
	// parseJson5. The key test is a substring match, so keys of another reporting name that
	// contains this one as a part also match.
	private void collectHostpoolDiagStngDetail() {
		try {

			if(hostPoolIdHash == null || hostPoolIdHash.size() == 0) {
				System.out.println("["+entity+"] hostPoolIdHash is null or empty, hence so return..");
			}else {
				//hostpool
				Enumeration enumeration=hostPoolIdHash.keys();

				while(enumeration.hasMoreElements()) {
					String name = (String)enumeration.nextElement();
					if(name == null || name.trim().length() == 0) continue;

					if(name.indexOf(reportingName) != -1) {
						String hostpoolId =(String)hostPoolIdHash.get(name.trim());
						if(hostpoolId == null || hostpoolId.trim().length() == 0) continue;

						// The resource id already starts with "/subscriptions/", so
						// executeCmdForSubscription sends it without adding a slash; the
						// diagnostic settings suffix is appended to the id.
						String url = hostpoolId+"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";

						String azureAccessToken = executeCmdForSubscription(url);
						if(azureAccessToken == null || azureAccessToken.trim().length() == 0) continue;

						parseJson4(azureAccessToken.trim());
					}
				}
			}

			if(webaccesHash == null || webaccesHash.size() == 0) {
				System.out.println("["+entity+"] webaccesHash is null or empty, hence so return..");
			}else {
				//appServices
				Enumeration enumeration=webaccesHash.keys();

				while(enumeration.hasMoreElements()) {
					String name = (String)enumeration.nextElement();
					if(name == null || name.trim().length() == 0) continue;

					if(name.indexOf(reportingName) != -1) {
						String hostpoolId =(String)webaccesHash.get(name.trim());
						if(hostpoolId == null || hostpoolId.trim().length() == 0) continue;

						String url = hostpoolId+"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";

						String azureAccessToken = executeCmdForSubscription(url);
						if(azureAccessToken == null || azureAccessToken.trim().length() == 0) continue;

						boolean isSet = parseJson5(azureAccessToken.trim());
						// False is stored as well; a site whose query returned nothing gets no
						// entry at all.
						webappsrvHash.put(name, new Boolean(isSet));
					}
				}
			}

		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}



	// Same caching scheme as getAuthendication for the Graph token: AzureAccessTokenHashForAAD and
	// tokenTimeHashForAAD per reportingName, refreshed once tokenRefreshPeriodForAAD has elapsed,
	// all under syncString. The login endpoint and the Graph address are passed to the child
	// process as its resource arguments.
	public void getAuthendicationForAAD() {
		String aadEndPoint = "https://login.microsoftonline.com/";
		String resourceManagerEndPoint = "https://graph.microsoft.com";

		Date startTime = null;
		long startTimeLong = 0;
		String azureAccessTokenForAAD = "";

		try {
			long now = System.currentTimeMillis();

			synchronized(syncString)
			{

				if(tokenTimeHashForAAD != null && tokenTimeHashForAAD.containsKey(reportingName)) {
					Long timeInLong = (Long)tokenTimeHashForAAD.get(reportingName);
					long diff = 0;
					diff = now - timeInLong.longValue();

					// Example: with the default period of 300000 ms a call 300000 ms after the
					// last fetch refreshes; after a successful fetch the period becomes the token
					// lifetime minus 300000 ms.
					if (diff >= tokenRefreshPeriodForAAD)
					{
						startTime = null;
						startTimeLong = 0;
						if(isDebugOn) {
							startTime = new Date();
							startTimeLong = startTime.getTime();
						}

						azureAccessTokenForAAD = getAccessTokenForAAD(aadEndPoint,resourceManagerEndPoint);

						ArrayList tokentimearr = null;
						if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
							tokentimearr = getTokenVal(azureAccessTokenForAAD);
						}

						if(tokentimearr != null && tokentimearr.size() == 2) {
							azureAccessTokenForAAD = (String)tokentimearr.get(0);
							String timestr =  (String)tokentimearr.get(1);

							try
							{	
								tokenRefreshPeriodForAAD =  (Long.parseLong(timestr) - 5 * 60 * 1000);

								if(AzureAccessTokenHashForAAD == null) {
									AzureAccessTokenHashForAAD =  new Hashtable();
								}

								if(tokenTimeHashForAAD == null) {
									tokenTimeHashForAAD =  new Hashtable();
								}

								if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
									AzureAccessTokenHashForAAD.put(reportingName, azureAccessTokenForAAD);
									tokenTimeHashForAAD.put(reportingName, Long.valueOf(now));
								}

							}catch (Exception ex) {

							}
						}	

						if(isDebugOn) {
							Date endTime = new Date();
							long endTimeLong = endTime.getTime();

							long timeTaken = (endTimeLong - startTimeLong)/1000;

							if(timeTaken > (1*60) && isDebugOn)
							{
								String logMessage = "Getting access token from azure, startTime --->" +  startTime +", endTime--->"+endTime+", time taken to respond --->" +  timeTaken +" seconds";
								logToAzureErrorFile("Info", reportingName+"["+entity+"]",logMessage);
							}
						}
					} else {
						azureAccessTokenForAAD = (String)AzureAccessTokenHashForAAD.get(reportingName);
					}
				}else {

					startTime = null;
					startTimeLong = 0;
					if(isDebugOn) {
						startTime = new Date();
						startTimeLong = startTime.getTime();
					}

					if(!AzureAccessTokenHashForAAD.containsKey(reportingName)) {

						azureAccessTokenForAAD = getAccessTokenForAAD(aadEndPoint,resourceManagerEndPoint);

						ArrayList tokentimearr = null;
						if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
							tokentimearr = getTokenVal(azureAccessTokenForAAD);
						}

						if(tokentimearr != null && tokentimearr.size() == 2) {
							azureAccessTokenForAAD = (String)tokentimearr.get(0);
							String timestr =  (String)tokentimearr.get(1);

							try
							{	
								tokenRefreshPeriodForAAD =  (Long.parseLong(timestr) - 5 * 60 * 1000);

								if(AzureAccessTokenHashForAAD == null) {
									AzureAccessTokenHashForAAD =  new Hashtable();
								}

								if(tokenTimeHashForAAD == null) {
									tokenTimeHashForAAD =  new Hashtable();
								}

								if(azureAccessTokenForAAD != null && azureAccessTokenForAAD.trim().length() > 0 ) {
									AzureAccessTokenHashForAAD.put(reportingName, azureAccessTokenForAAD);
									tokenTimeHashForAAD.put(reportingName, Long.valueOf(now));
								}

							}catch (Exception ex) {

							}	
						}	
					} else {
						azureAccessTokenForAAD = (String) AzureAccessTokenHash.get(reportingName);
					}
				}

				// An empty result clears both AAD entries, so the next call fetches again at once.
				if (azureAccessTokenForAAD == null || azureAccessTokenForAAD.length() == 0)
				{
					if ((AzureAccessTokenHashForAAD != null) && (AzureAccessTokenHashForAAD.containsKey(reportingName))) {
						AzureAccessTokenHashForAAD.remove(reportingName);
					}

					if ((tokenTimeHashForAAD != null) && (tokenTimeHashForAAD.containsKey(reportingName))) {
						tokenTimeHashForAAD.remove(reportingName);
					}
				}


				if(isDebugOn) {
					Date endTime = new Date();
					long endTimeLong = endTime.getTime();

					long timeTaken = (endTimeLong - startTimeLong)/1000;

					if(timeTaken > (1*60) && isDebugOn)
					{
						String logMessage = "[getAuthendicationForAAD] Getting access token from Azure active directory, startTime --->" +  startTime +", endTime--->"+endTime+", time taken to respond --->" +  timeTaken +" seconds";
						logToAzureErrorFile("Info", reportingName+"["+entity+"]",logMessage);
					}
				}	
			}

		}catch (Exception ex) {
			logToErrorFile("ERROR","AzureARMTestBase",EgInstallInfo.getStackTraceAsString(ex));
		}
	}

	
	// Same caching scheme for the Log Analytics token, kept in AzureAccessTokenHashForLogAnalytic
	// and tokenTimeHashForLogAnalytic under syncString; executeHttpCmdForWVD reads the token from
	// there.
	public void getAuthendicationForLogAnalytics() {

		String loginUrl = "https://login.microsoftonline.com/";
		// Both addresses are passed unchanged as arguments to the child process.
		String managemntUrl = "https://westus2.api.loganalytics.io/"; 
		
		String accessToken = null;
		long tokenExpiry = 0;

		JsonObject jsonObj = null;
        try {
        	Date today = new Date();
        	long currentTimeInMilis = today.getTime ();
        	
        	synchronized (syncString) {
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
	        			accessToken = (String)AzureAccessTokenHashForLogAnalytic.get(this.reportingName);
        			}
	        	} else {
	        		Date dtToRespond = null;
        	        long t0 = 0, t1 = 0; 
        	        if(isDebugOn){
        	        	dtToRespond = new Date();
        	        	t0 = dtToRespond.getTime ();
     		        }
        	        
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
       			
       			// An empty result clears both Log Analytics entries, so the next call fetches
       			// again instead of waiting out the period.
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
			logToErrorFile("ERROR", "AzureARMTestBase", EgInstallInfo.getStackTraceAsString(e));
		}
    }

	
	
	// Splits a "token#~#lifetime" reply, sets the refresh period of the token kind named by
	// resource ("LogAnalyticWorkspace", "AADGraph" or "ManagementAPI") to lifetime minus 300000
	// ms, and returns the token. Example: "tok#~#3600000" with "ManagementAPI" sets
	// tokenRefreshPeriod to 3300000 and returns "tok". A reply without the marker returns "" and
	// changes nothing; an unparsable lifetime still returns the token.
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

	
	
	// Reads diagnostic metric tables of one storage account through WADTestTableHelper and merges
	// them into StorageMetric_hash under metricType + "$" + reportingName. A new key gets the
	// returned table as is; for an existing key only metric types containing
	// "WADMetricsPT1MP10DV2S" are merged into the stored table, and other types keep the stored
	// table unchanged.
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
					
					if(StorageMetric_hash != null && StorageMetric_hash.containsKey(tmpMerticType + "$" + this.reportingName)){
						Hashtable tmpCopy = (Hashtable)StorageMetric_hash.get(tmpMerticType + "$" + this.reportingName);
						if(tmpCopy == null){
							tmpCopy = new Hashtable();
						}
						// putAll overwrites entries with equal keys and adds new ones, so repeated
						// reads of this type grow the stored table instead of replacing it.
						if( tmpMerticType.indexOf("WADMetricsPT1MP10DV2S") > -1 ){
							tmpCopy.putAll(tmpHashVal);
						}
						StorageMetric_hash.put(tmpMerticType + "$" + this.reportingName, tmpCopy);
					}
					else{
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

	
	// Turns the resource-group list of one subscription into a table keyed "subId:groupName" with
	// value [subId, name, provisioningState, location, id], then stores it in the per-subscription
	// cache and under reportingName in resGrpTable. Unparsable or empty replies return before the
	// stores and leave the previous tables; an exception in the loop stores the entries read so
	// far.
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
        resourcesBasedOnSubScripId.put(sunscription_id + ":resourceGrp", resGrp);
        resGrpTable.put(this.reportingName, resGrp);
	}


	
	// Replaces every occurrence of pattern, scanning left to right without rescanning inserted
	// text. Example: replace("\"abc\"", "\"", "") gives "abc". pattern must be non-empty, because
	// indexOf of "" is always 0 and the loop would never end; a null str throws
	// NullPointerException.
	public static String replace(String str, String pattern, String replace) {
		StringBuffer result = new StringBuffer();
        while (str.indexOf(pattern) > -1) {
        	result.append(str.substring(0, str.indexOf(pattern)) + replace);
            str = str.substring( str.indexOf(pattern) + pattern.length(), str.length());
        }
        if (str.length() > 0) {
        	result.append(str);
        }
        return result.toString();
    }

	
	// Sends an authenticated GET to management.azure.com for a command relative to a subscription
	// and returns the body. Returns null when no management token is cached, "" for a failed call
	// or a non-200 reply, and the body otherwise; with a null subscription_id the command is used
	// as the whole path.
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
				// tmpAccessToken lives outside the loop, so if the cache entry disappears between
				// passes the second pass reuses the token read in the first.
				if(AzureAccessTokenHash!=null && AzureAccessTokenHash.containsKey(this.reportingName)){
					tmpAccessToken = (String)AzureAccessTokenHash.get(this.reportingName);
				}
				
				if(tmpAccessToken == null || tmpAccessToken.length() == 0){
					return null;
				}else{
					HttpGet request = null;
					// Example: command "resourcegroups/G/providers/X" with subscription "S" gives
					// "/subscriptions/S/resourcegroups/G/providers/X" before percent-encoding.
					tempCmd = (subscription_id != null ? "/subscriptions/" + subscription_id + "/" : "") + command;
					tempCmd = validateURL(tempCmd);
					// A new client is built on every pass and closed in finally. Through the proxy
					// the credentials are scoped to the proxy host and port and all three timeouts
					// are AzureAPITimeOut*3000 ms, 300 s by default; the direct path uses
					// AzureAPITimeOut*1000 ms.
					if(isProxyEnabled){
						SSLContextBuilder builder = new SSLContextBuilder();
						@SuppressWarnings("deprecation")
						X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

						// Connections are limited to TLSv1.2, with the default trust material of a
						// bare SSLContextBuilder and browser-compatible host name checking.
						SSLConnectionSocketFactory sslCSF = new SSLConnectionSocketFactory(builder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);
						
						CredentialsProvider credsProvider = new BasicCredentialsProvider();
						
						credsProvider.setCredentials(
								new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
			        	        new UsernamePasswordCredentials(strProxyUser, strProxyPass));
						httpClient = HttpClients
			    				.custom().setDefaultCredentialsProvider(credsProvider)
			    				.setSSLSocketFactory(sslCSF)
			    				.build();

						HttpHost proxy = new HttpHost(strProxyHost,  Integer.parseInt(strProxyPort));
						RequestConfig config = RequestConfig.custom()
							    .setCookieSpec("easy")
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
						
						// The registry makes the pooled connection manager use this TLS factory
						// for https and a plain socket factory for http.
						Registry r = RegistryBuilder.create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", sslCSF).build();

						PoolingHttpClientConnectionManager pm = new PoolingHttpClientConnectionManager(r);
						hcb.setConnectionManager(pm);
						RequestConfig config = RequestConfig.custom()
							    .setCookieSpec("easy")
							    .setConnectTimeout(AzureAPITimeOut*1000)
							    .setConnectionRequestTimeout(AzureAPITimeOut*1000)
							    .setSocketTimeout(AzureAPITimeOut*1000)
							    .build();
					
						httpClient = hcb.setDefaultRequestConfig(config).build();
	       		
						request = new HttpGet(tempCmd);
					}
					// add request headers
					HttpHost target = new HttpHost("management.azure.com", sslPort, "https");
	        		
	        		
		        	// CmdExecDebugOn is always true, so every call is timed; the slow-call line is
		        	// written only with isDebugOn and a call longer than 60 s.
		        	if(CmdExecDebugOn){
		        		dtToRespond = new Date();
		        		t0 = dtToRespond.getTime ();
			        }
		        	
		        	// The token comes from the cache read at the top of this pass, so a retry
		        	// after a 429 uses a token refreshed meanwhile when there is one.
		        	request.setHeader("Authorization", "Bearer " + tmpAccessToken);
		        	request.setHeader("Content-Type", "application/json");
		        	
		        	
		        	// execute with an explicit target sends the relative path to
		        	// management.azure.com on port 443, or through the proxy when the request
		        	// config names one.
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
				 	
				    // The local entity shadows the test-name field, which is why the log lines
				    // below refer to this.entity.
				    entity = response.getEntity();
					if(entity != null){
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
						// Reached for any non-200 other than a first-pass 429, unless the test is
						// AzrStorageTest or AzrSubcripTest and the body mentions
						// FeatureNotSupportedForAccount; those two tests get the error body back
						// unchanged.
						String errStr = " HttpClient command output is null or empty. So return! for the command =>" + tempCmd + ", temp -->" + tempReturnVal + ", responseCode -->" + statusCode;
							logToAzureErrorFile("Error", " [" + this.entity + "] ", errStr);
						tempReturnVal = "";
					} 
				}
				
			}catch(Exception e){
				String exceptionTrace = EgInstallInfo.getStackTraceAsString(e);
				// Retryable failures are recognised by text in the stack trace: a read timeout, or
				// a failed connect to management.azure.com on port 443. Any other exception is
				// logged, and the method returns the output it holds, normally "".
				if(exceptionTrace.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0){
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]" , "Created socket timeout exception. So try to execute one more time");
					continue;
				}else if(exceptionTrace.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]" , "Connection timed out exception to management.azure.com. So try to execute one more time");
					continue;
				}
				else{
					logToErrorFile("ERROR", this.entity, exceptionTrace);
					Date dt = new Date();
					long t = dt.getTime () / 1000;
					logToErrorFile("Error", this.reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", " start time =>" + dtToRespond + " and end time =>" + dt + " command =>" + tempCmd);
				}
			}finally{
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

    /**
     * Sends a GET for graphVersion plus command, e.g. "/beta/users", to graph.microsoft.com:443.
     * Returns the body on 200. Returns "" on other statuses or on failure, and null when no token
     * is stored. On a 429 in the first pass it waits a minute and tries once more; a 429 in
     * the last pass returns "".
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
        // The loop body ends in a return, so a second pass happens only through the two continue
        // branches in the catch or a 429 in the first pass. That allows at most one retry. If
        // the retry also hits one of those errors, the loop ends and the last commandOutput is
        // returned.
        for (int instanceNum = 0; instanceNum < 2; instanceNum++) {

            try {
                numAPICall++;
                if(AzureAccessTokenHashForAAD!=null &&AzureAccessTokenHashForAAD.containsKey(reportingName)){
                    accessToken=(String)AzureAccessTokenHashForAAD.get(reportingName);
                }
                if(accessToken==null ||accessToken.length()==0){
                    return null;
                }

                command1 = pathversion+command;
                // The prefixed path is what gets validated and sent. The second pass starts again
                // from the original command so the prefix is not added twice.
                command1 = validateURL(command1);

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

                    // Proxy timeouts are AzureAPITimeOut*1000*3 ms, the same 300 s default as the
                    // management helpers; direct calls below use AzureAPITimeOut*1000 ms.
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
                    request = new HttpGet(command1);

                }


                // Every Graph request goes to graph.microsoft.com on port 443 over https, with or
                // without a proxy; the proxy only relays it.
                HttpHost target = new HttpHost(microsoftAuthApiUrl, sslPort, "https");

                if(CmdExecDebugOn) {
                    startTime = new Date();
                    startMilliSec = startTime.getTime();
                }
                request.setHeader("Authorization", "Bearer " + accessToken);
                request.setHeader("Content-Type", "application/json");
                if(command1.indexOf("/$count")>-1){
                    request.setHeader("consistencylevel", "eventual");
                }
                response = httpClient.execute(target, request);

                if(CmdExecDebugOn) {
                    Date endTime = new Date();
                    long timeTaken = (endTime.getTime() - startMilliSec) / 1000;
                    if(timeTaken>60) {
                        if(isDebugOn)
                        logToAzureErrorFile("Info", reportingName + "[" + this.entity + "]", " startTime --->" + startTime + ", endTime--->" + endTime + ", time taken to respond --->" + timeTaken + " seconds, command --->" + command1);
                        APIProcessTime+=timeTaken;
                    }
                }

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
                // Throttled: in the first pass it closes the client, sleeps 60 s and tries once
                // more with the same command. A 429 in the last pass returns "".
                if(responseCode==429){
                    commandOutput="";
                    if(instanceNum < 1){
                        response.close();
                        httpClient.close();
                        Thread.sleep(1000*60);
                        continue;
                    }
                }
                else if (responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest") ||
                        (commandOutput.indexOf("FeatureNotSupportedForAccount")<=-1))) {
                    // The condition reads (not AzrStorageTest and not AzrSubcripTest) or no
                    // FeatureNotSupportedForAccount in the body, because && binds tighter than ||.
                    // Example: AzrStorageTest with that text in the body makes both sides false,
                    // so the error body is returned unchanged.
                    String msg=" HttpClient command output is null or empty. So return! for the command =>" + command1 +", temp -->"+commandOutput+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error", " [" + this.entity + "] ", msg);
                    commandOutput="";
                }

            } catch (Exception e) {
                String errorStack = EgInstallInfo.getStackTraceAsString(e);
                if (errorStack.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmdForPost]", "Created socket timeout exception. So try to execute one more time");
                    continue;
                } else if (errorStack.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0) {
                    logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmd with 2 param]", "Connection timed out exception to management.azure.com. So try to execute one more time");
                    continue;
                }
                logToErrorFile("ERROR", this.entity, errorStack);
                Date endTime = new Date();
                logToErrorFile("Error", reportingName + "[" + this.entity + "][connectHttpClientAndExecuteCmdForPost]", " start time =>" + startTime + " and end time =>" + endTime + " command =>" + command1);
            } finally {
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

        return commandOutput;
    }


    // Follows a Graph paging link with the same request, retry and status handling as
    // connectHttpClientAndExecuteCmdForAAD, but the command is used as given, without the
    // graphVersion prefix or the consistencylevel header. Returns null without a cached Graph
    // token.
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

                // The validated value replaces command. The retry pass (after a timeout or a 429)
                // and the log lines all use the validated form.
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


                HttpHost target = new HttpHost(microsoftAuthApiUrl, sslPort, "https");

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
                    APIProcessTime+=timeTaken;
                }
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
                // In the first pass it closes the client and sends the already validated command
                // once more after one minute. validateURL then runs on it a second time. A 429 in
                // the last pass returns "".
                if(responseCode==429){
                    commandOutput="";
                    if(instanceNum < 1){
                        response.close();
                        httpClient.close();
                        Thread.sleep(1000*60);
                        continue;
                    }
                }
                else if (responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest") ||
                        (commandOutput.indexOf("FeatureNotSupportedForAccount")<=-1))) {
                    // Logged with the encoded link, since command was replaced by its validated
                    // form at the start of the pass.
                    String msg=" HttpClient command output is null or empty. So return! for the command =>" + command +", temp -->"+commandOutput+", responseCode -->"+responseCode;
                    logToAzureErrorFile("Error", " [" + this.entity + "] ", msg);
                    commandOutput="";
                }

            } catch (Exception e) {
                String errorStack = EgInstallInfo.getStackTraceAsString(e);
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

        return commandOutput;
    }

		
	/**
	 * Sends one authenticated GET to the management host and returns the body. It returns null
	 * when no token is cached for reportingName, and "" when the response is not 200 or the call
	 * fails. A 429 response in the first pass is retried once after a one-minute wait.
	 */
	public String executeCmdForNextLink(String cmd) {
		// collectNextLinkData calls this for ARM paging links; cmd is the link exactly as the
		// previous page reported it.
		String commandOutPut = "";
		String tokenString = null;
		Date startTime = null,endTime = null;
		CloseableHttpClient httpClient = null;
		HttpGet request = null;
		CloseableHttpResponse resp = null;
		
		String HOST = "management.azure.com";
		int PORT_1 = 443;
		String SCHEME = "https";
		
		// Declared outside the loop so the check after it can tell whether both passes ended in a
		// retryable failure, which leaves i at 2.
		int i;
		// At most two attempts. Only a read timeout, a connect failure to
		// management.azure.com:443 or a 429 reaches a second pass; any other response or any
		// other exception leaves the loop.
		for (i = 0; i < 2; i++) {

			try {

				// This counts every attempt, including the second pass after a timeout or a 429, so
				// it can exceed the number of logical requests.
				numAPICall++;

				if (null != AzureAccessTokenHash	&& AzureAccessTokenHash.containsKey(reportingName)) {
					tokenString = (String) AzureAccessTokenHash.get(reportingName);
				}

				if(tokenString == null || tokenString.length() == 0){
					return null;
				}		                                     
				
				// cmd itself is replaced by its encoded form, so the second pass and the log lines
				// use the encoded text; encoding it again on that pass changes nothing.
				cmd = validateURL(cmd);
				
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
								
					request = new HttpGet(cmd);
					request.setConfig(requestConfig);
												
				}else{
										
					HttpClientBuilder client = HttpClientBuilder.create();																		
							
					SSLContext sslContext = new SSLContextBuilder().build();
					
					client.setSslcontext(sslContext);
					
				    X509HostnameVerifier hostnameVerifier =SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				    SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext, new String[]{"TLSv1.2"},
				                                                                                 null, hostnameVerifier);
				    
				    Registry<ConnectionSocketFactory> socketFactoryRegistry = RegistryBuilder
			                .<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory())
			                .register("https", sslSocketFactory).build();
				    
				    PoolingHttpClientConnectionManager conman = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
				    client.setConnectionManager(conman);
			        				             
			        RequestConfig.Builder requestBuilder = RequestConfig.custom();
			        requestBuilder = requestBuilder.setCookieSpec("easy");
			        // The direct path uses a fixed 150000 ms for all three timeouts instead of
			        // AzureAPITimeOut; the proxy path above still scales with AzureAPITimeOut.
			        requestBuilder = requestBuilder.setConnectTimeout(150000);
			        requestBuilder = requestBuilder.setConnectionRequestTimeout(150000);
			        requestBuilder = requestBuilder.setSocketTimeout(150000);			        
			         			     	
			        httpClient = client.setDefaultRequestConfig(requestBuilder.build()).build();
			        
			        request = new HttpGet(cmd);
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
						logToAzureErrorFile("Info", reportingName + "[" + entity +"][executeCmdForNextLink]"," startTime --->"+startTime +", endTime--->"+endTime +", time taken to respond --->"+intervalInSec+" seconds, command --->"+cmd);
					}	
					this.APIProcessTime = this.APIProcessTime + intervalInSec;
				}
				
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
		        // On 429 in the first pass the method closes the client, waits 60 s and sends the
		        // already validated cmd once more; a 429 in the last pass returns "". Otherwise a
		        // non-200 clears the output, except when the test is AzrStorageTest or
		        // AzrSubcripTest and the body contains FeatureNotSupportedForAccount. In that case
		        // the error body is returned to the caller.
		        if(responseCode == 429){
		        	commandOutPut = "";
		        	if(i < 1){
		        		resp.close();
		        		httpClient.close();
		        		Thread.sleep(60000);
		        		continue;
		        	}
		        }else if(responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest")
		        		|| commandOutPut.indexOf("FeatureNotSupportedForAccount") <= -1)){
			        String errMsg  = " HttpClient command output is null or empty. So return! for the command =>"+cmd+", temp -->"+commandOutPut+", responseCode -->"+responseCode;
			    	logToAzureErrorFile("Error"," ["+this.entity+"] ", errMsg);
			    	commandOutPut = "";
		        }
				
				// Any other completed response ends the loop, so non-200 codes other than 429 are
				// never retried here.
				break;
			} catch (Exception ex) {
				
				String exceptionStr = com.eg.EgInstallInfo.getStackTraceAsString(ex);
				
				// No continue is needed here: once finally has run, the loop moves to the second
				// pass by itself, while the non-retryable branch below breaks out.
				if (exceptionStr.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0) {
					String errorMessage = "Created socket timeout exception. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][[executeCmdForNextLink]]",	errorMessage);
					
				} else if(exceptionStr.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){					
					String errorMessage = "Connection timed out exception to management.azure.com. So try to execute one more time";
					logToErrorFile("Error", reportingName + "[" + entity + "][connectHttpClientAndExecuteCmd with 2 param]",	errorMessage);					
				} else {
					
					logToErrorFile("ERROR", entity, exceptionStr);

					Date endTime2 = new Date();
					logToErrorFile("Error", reportingName+ "[" + entity + "][executeCmdForNextLink]", " start time =>"
							+ startTime + " and end time =>"
							+ endTime2 + " command =>"
							+ cmd);
					break;
				}

			}finally{
				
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


	
	// Sends an authenticated GET to management.azure.com for a path given either relative to the
	// root, like "subscriptions?...", or as a full resource id starting with "/". Returns null
	// when no management token is cached, "" on a failed call or non-200 reply (with the same
	// storage and subscription test exception as the other helpers), and the body otherwise. A
	// read timeout, a connect failure to the management host or a first 429 gets one more try.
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
		
		// Declared outside the loop so the debug check after it can see whether both passes ended
		// in a retryable failure.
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
		
				// A slash is added before validation unless cmd starts with one (a resource id).
				subscriptionstr = cmd.startsWith(slash) ? cmd : slash + cmd;
				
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
			        				             
			        // Direct calls use AzureAPITimeOut*1000 ms, 100 s by default, for connect,
			        // pool wait and socket read; proxied calls use AzureAPITimeOut*3000 ms.
			        RequestConfig.Builder requestBuilder = RequestConfig.custom();
			        requestBuilder = requestBuilder.setCookieSpec("easy");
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
					this.APIProcessTime = this.APIProcessTime + intervalInSec;
				}
				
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
		        	// In the first pass: close the client, wait and try once more. The second pass
		        	// starts from the raw cmd, so the slash is added again rather than doubled. A
		        	// 429 in the last pass returns "".
		        	commandOutPut = "";
		        	if(i < 1){
		        		resp.close();
		        		httpClient.close();
		        		Thread.sleep(60000);
		        		continue;
		        	}
		        }else if(responseCode != 200 && (!this.entity.equalsIgnoreCase("AzrStorageTest") && !this.entity.equalsIgnoreCase("AzrSubcripTest")
		        		|| commandOutPut.indexOf("FeatureNotSupportedForAccount") <= -1)){
		        	String errMsg  = " HttpClient command output is null or empty. So return! for the command =>"+subscriptionstr+", temp -->"+commandOutPut+", responseCode -->"+responseCode;
			    	logToAzureErrorFile("Error"," ["+this.entity+"] ", errMsg);
			    	commandOutPut = "";
		        }
				
				// Any completed reply other than a first-pass 429 ends the loop here, so a 500 or
				// 404 is never retried.
				break;
			} catch (Exception ex) {
				
				String exceptionStr = com.eg.EgInstallInfo.getStackTraceAsString(ex);
				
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
					break;
				}

			}finally{
				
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
	 * Executes a GET request against the Azure management API for the given subscription
	 * and returns the response body. Read and connect timeouts are retried once.
	 * @param cmd    the command path, relative to the subscription
	 */ 
	private String connectHttpClientAndExecuteCmd( String accessToken,  String cmd, String subscriptionid){
	  String temp = "";
	  
	  // Example: subscription "S" and cmd "resourcegroups?..." give
	  // "/subscriptions/S/resourcegroups?..." before encoding.
	  String baseurl = "/subscriptions/"+subscriptionid+"/";
	  CloseableHttpClient httpClient = null;
	  HttpGet getRequest = null;
	  CloseableHttpResponse response = null;
	  String strOutput = "";
	  String url = "";
	  // set when the request finished without needing a retry
	  boolean finished = false;
	  
	  Date startTime = null;
	  // There are at most two attempts. Only a read timeout, a connect failure to
	  // management.azure.com or a 429 goes on to the second one. Any other response and any
	  // other exception leave through the break statements.
	  for(int i=0;i<2;i++){
		  try{
			  // This is counted once for each attempt, so a retried call (after a timeout or a
			  // 429) adds 2.
			  numAPICall++;
			  // On every attempt, a token cached under reportingName replaces the token passed in
			  // by the caller. The second attempt after a 429 therefore also picks up a token that
			  // was refreshed in the meantime.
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
	  			  // AzureAPITimeOut*30*100 equals AzureAPITimeOut*3000, so proxied calls wait up
	  			  // to 300 s with the default of 100.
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
			  
			  builder.setConnectionManager(new PoolingHttpClientConnectionManager(socketFactoryRegistry));
			  httpClient = builder.setDefaultRequestConfig(RequestConfig.custom()
						.setCookieSpec("easy")
						.setConnectTimeout(AzureAPITimeOut*1000)
						.setConnectionRequestTimeout(AzureAPITimeOut*1000)
		    			.setSocketTimeout(AzureAPITimeOut*1000)
		    			.build()).build();
		getRequest = new HttpGet(url);
	}
		
	
	// The target host is fixed; the request path carries the subscription and command.
	HttpHost target = new HttpHost("management.azure.com", sslPort, "https");
    
    long startTimeMil=0;
    if(CmdExecDebugOn){
    	 startTime = new Date();
    	 startTimeMil=startTime.getTime();
    }
    getRequest.setHeader("Authorization", "Bearer "+accessToken);
    getRequest.setHeader("Content-Type", "application/json");
   
	  response = httpClient.execute(target, getRequest);
    
    if(CmdExecDebugOn){
    	Date endTime=new Date();
    	long seconds = (endTime.getTime() - startTimeMil)/1000;
    	if(seconds > 60 && isDebugOn)
			logToAzureErrorFile("Info", this.reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
					" startTime --->"+ startTime+", endTime--->"+endTime+", time taken to respond --->"+seconds+" seconds, command --->"+url);
    	APIProcessTime += seconds;
    }
	
    HttpEntity entity = response.getEntity();
    if (entity != null) {
        temp = EntityUtils.toString(entity);
        // EntityUtils.toString gives null for an entity without content; that case and a blank
        // body both become "" and are logged only when debugging.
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
    // A 429 in the first attempt closes the client, waits 60 seconds and tries once more. A 429
    // in the last attempt returns "".
    if(responseCode == 429){
    	temp = "";
    	if(i < 1){
    		response.close();
    		httpClient.close();
    		Thread.sleep(60000);
    		continue;
    	}
    }else if(responseCode != 200){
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
      // Marks a completed reply, even a non-200 one, so the debug print after the loop runs.
      finished = true;
      break;
	  }catch(Exception e){
		String stackTrace = EgInstallInfo.getStackTraceAsString(e);
		if(stackTrace.indexOf("java.net.SocketTimeoutException: Read timed out") >= 0){
			logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
					"Created socket timeout exception. So try to execute one more time");
			continue;
		}else if(stackTrace.indexOf("org.apache.http.conn.HttpHostConnectException: Connect to management.azure.com:443") >= 0){
			logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 2 param]",
					"Connection timed out exception to management.azure.com. So try to execute one more time");
			continue;
	    }else
		logToErrorFile("ERROR", this.entity, stackTrace);//report exception to the error file
		// Only the non-retryable branch reaches these lines, because both retry branches continue
		// first; the else without braces covers just the first log call.
		Date endTime = new Date();
		logToErrorFile("Error", reportingName+"["+this.entity+"]"+"[connectHttpClientAndExecuteCmd with 3 param]",
				" start time =>"+startTime+ " and end time =>" + endTime +" command =>"+ url);
		finished = true;
		break;
	  }finally{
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
	  
	  // finished stays false only when the last attempt failed with a retryable timeout. In that
	  // case temp is still empty.
	  if(finished && isDebugOn){
		 System.out.println("["+this.entity+"] command ==>" + cmd);
		 System.out.println("["+this.entity+"] commandOutput ==>" + temp);
	  }
	  
	  return temp;
	}

	
	/**
	 * Executes a POST request against the Azure management API for the given subscription
	 * and returns the response body. Read and connect timeouts are retried once.
	 * @param cmd    the command path, relative to the subscription
	 */ 
	  public String connectHttpClientAndExecuteCmdForPost( String cmd, String subscriptionid){
		  // Sends an authenticated POST without a body to the subscription path plus cmd and
		  // returns the reply body, following the same retry and status rules as the
		  // three-argument GET. Only the cached token is used, so without one the method returns
		  // null.
		  String temp = "";
		  
		  // Unlike the GET helpers this path is an absolute URL; the HttpHost target below names
		  // the same host.
		  String baseurl = "https://management.azure.com/subscriptions/"+subscriptionid+"/";
		  String accessToken = "";
		  CloseableHttpClient httpClient = null;
		  HttpPost postRequest = null;
		  CloseableHttpResponse response = null;
		  String strOutput = "";
		  String url = "";
		  // set when the request finished without needing a retry
		  boolean finished = false;
		  
		  Date startTime = null;
		  // There are at most two attempts. Only a read timeout, a connect failure to
		  // management.azure.com or a 429 goes on to the second one. Any other response and any
		  // other exception leave through the break statements.
		  for(int i=0;i<2;i++){
			  try{
				  // This is counted once for each attempt, so a retried call (after a timeout or a
				  // 429) adds 2.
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
				  httpClient = builder.setDefaultRequestConfig(RequestConfig.custom()
							.setCookieSpec("easy")
							.setConnectTimeout(AzureAPITimeOut*1000)
							.setConnectionRequestTimeout(AzureAPITimeOut*1000)
			    			.setSocketTimeout(AzureAPITimeOut*1000)
			    			.build()).build();
	            postRequest = new HttpPost(url);
		}
	     
		  HttpHost target = new HttpHost("management.azure.com", sslPort, "https");
	
	      long startTimeMil=0;
	      if(CmdExecDebugOn){
	    	 startTime = new Date();
	    	 startTimeMil=startTime.getTime();
	      }
	      postRequest.setHeader("Authorization", "Bearer "+accessToken);
	      postRequest.setHeader("Content-Type", "application/json");
	  
	      response = httpClient.execute(target, postRequest);
	    
	      if(CmdExecDebugOn){
	    	  Date endTime=new Date();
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
	      // A 429 in the first attempt closes the client, waits 60 seconds and tries once more.
	      // A 429 in the last attempt returns "".
	      if(responseCode == 429){
	        	temp = "";
	        	if(i < 1){
	        		response.close();
	        		httpClient.close();
	        		Thread.sleep(60000);
	        		continue;
	        	}
	      }else if(responseCode != 200){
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
	      finished = true;
	      break; 
		  }catch(Exception e){
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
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
		  
		// finished stays false only when the last attempt failed with a retryable timeout. In
		// that case temp is still empty.
		if(finished && isDebugOn){
			 System.out.println("["+this.entity+"] command ==>" + cmd);
			 System.out.println("["+this.entity+"] commandOutput ==>" + temp);
		}
		
		return temp;
	}

	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process.
	 */
	public String getAccessToken() throws Exception{
		
		// Runs the GetAccessToken class in a child JVM and returns the text after "AccessToken:"
		// on the first such line of its standard output; callers split that text at "#~#". Returns
		// "" when no such line appears or on an exception, which is logged. The client secret and
		// proxy password are not on the command line; they go to getExecOutputLines paired with
		// the names CLIENT_SECRET and PROXY_PASSWORD.
		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			// os.name must equal "linux" ignoring case to get the colon-separated, unquoted
			// classpath; every other system keeps the quoted, semicolon-separated one.
			String osName=System.getProperty("os.name");

			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
						+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/gson.jar:" + EgInstallInfo.getInstallDir()
						+ "/agent/lib/json-smart.jar:" + EgInstallInfo.getInstallDir()
						+ "/agent/lib/slf4j-api.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			// java.version is compared as a string, character by character. Examples: "11.0.2" and
			// "17.0.1" are greater than "10.0" and get the CreateCoredumpOnCrash options;
			// "1.8.0_292" is less than "10.0" because '.' sorts before '0', but greater than
			// "1.7", so it gets CreateMinidumpOnCrash; "9.0.4" counts as greater than "10.0"
			// because '9' sorts after '1'.
			String jcorOption = "";
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				// On the newer branch the null device is /dev/null unless os.name contains "win",
				// where it is NUL; the older branch always uses NUL.
				if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			// The child runs on the java binary under the install directory's jre folder.
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			// With a proxy the host, port and user name follow the tenant and client ids as extra
			// arguments. Arguments are joined with single spaces, so none of them may contain a
			// space.
			if (isProxyEnabled) {
				command = strJava + jcorOption + classpath + " GetAccessToken  " + tenant_id + " " + client_id + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			} else {
				command = strJava + jcorOption + classpath + " GetAccessToken  " + tenant_id + " " + client_id;
			}

			EgUtilities utilObj = EgUtilities.createInstance();

			if(isDebugOn){
				System.out.println("["+entity+"] [getAccessToken] Get ExecOutputLine start time =>"+new Date());
			}
			// The result is read as [standard output lines, error lines]; a shorter or null result
			// skips parsing and "" is returned.
			ArrayList outputLinesList = utilObj.getExecOutputLines(command, 0, "GetAccessToken", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);
			if(isDebugOn){
				System.out.println("["+entity+"] [getAccessToken] Get ExecOutputLine end time =>"+new Date());
			}

			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "getAccessToken";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					// An "AccessToken error message:" line is logged and the scan continues, so a
					// later "AccessToken:" line can still succeed.
					if(normalLine.startsWith("AccessToken error message:")){
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessToken]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						// Everything after the first colon is kept, so colons inside the token or
						// its lifetime survive.
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
			String strErr = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, strErr);
		}
		return AccessToken;
	}


	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process.
	 */
	public String getAccessTokenForAAD(String resource, String objectid) throws Exception{

		// Same child-process exchange as getAccessToken but runs GetAccessTokenForAAD with two
		// more arguments, resource and objectid, after the tenant and client ids. Exceptions are
		// only printed to standard error, not logged.
		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			String osName=System.getProperty("os.name");

			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
				+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/gson.jar:" + EgInstallInfo.getInstallDir()
				+ "/agent/lib/json-smart.jar:" + EgInstallInfo.getInstallDir()
				+ "/agent/lib/slf4j-api.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			String jcorOption = "";
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			if(isProxyEnabled) {
				command = strJava + jcorOption + classpath + " GetAccessTokenForAAD  " + tenant_id + " " + client_id + " " + resource + " " + objectid + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			}else{
				command = strJava + jcorOption + classpath + " GetAccessTokenForAAD  " + tenant_id + " " + client_id + " " +resource + " " + objectid;
			}

			
			EgUtilities utilObj = EgUtilities.createInstance();

			ArrayList outputLinesList = utilObj.getExecOutputLines(command, 0, "GetAccessTokenForAAD", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "getAccessTokenForAAD";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					if(normalLine.startsWith("AccessToken error message:")){
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessTokenForAAD]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
		e.printStackTrace();
		}
		return AccessToken;
	}


	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process for Azure Log Analytics.
	 */
	public String getAccessTokenForLogAnalytics(String scope,String signatureValue) throws Exception{
		// Same exchange with the GetAccessTokenForLogAnalytics class and the scope and
		// signatureValue arguments. Unlike the other two fetchers it passes (long)(0.8 *
		// measurePeriod) as the second argument of getExecOutputLines, for example 240000 with a
		// 300000 ms measure period, where they pass 0.
		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			String osName=System.getProperty("os.name");

			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
						+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/gson.jar:" + EgInstallInfo.getInstallDir()
						+ "/agent/lib/json-smart.jar:" + EgInstallInfo.getInstallDir()
						+ "/agent/lib/slf4j-api.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			String jcorOption = "";
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			if(isProxyEnabled) {
				command =  strJava + jcorOption +classpath + " GetAccessTokenForLogAnalytics  " + tenant_id + " " + client_id + " " + scope + " "+ signatureValue + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			}else{
				command =  strJava + jcorOption +classpath + " GetAccessTokenForLogAnalytics  " + tenant_id + " " + client_id + " " + scope + " "+ signatureValue ;
			}	


			EgUtilities utilObj = EgUtilities.createInstance();

			ArrayList outputLinesList = utilObj.getExecOutputLines(command,(long) (0.8 * measurePeriod), "GetAccessTokenForLogAnalytics", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "GetAccessTokenForLogAnalytics";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					if(normalLine.startsWith("AccessToken error message:")){
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessTokenForLogAnalytics]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
		e.printStackTrace();
		}
		return AccessToken;
	}


	/**
	 * It would install an SSL socket factory backed by the platform's default trust managers
	 */
	public void installSSL(){

		// Under the class-wide lock, enables EgSSL and then installs a new JVM-wide default socket
		// factory for HttpsURLConnection. SSLContext.init with null key and trust managers uses
		// the platform defaults. The Apache clients in this class build their own contexts, so
		// this does not change them.
		synchronized(sync){		
			try{
				EgSSL eg=EgSSL.getInstance();

				eg.enableSSL();

				SSLSocketFactory oldFactory =
						(SSLSocketFactory)SSLSocketFactory.getDefault();

				KeyManager km[]=null;
				TrustManager tm[] = null;

				SSLContext ctx = SSLContext.getInstance("SSL");
				ctx.init( km, tm, new SecureRandom() );

				SSLSocketFactory factory = ctx.getSocketFactory();

				HttpsURLConnection.setDefaultSSLSocketFactory(factory);

			}catch(Exception e){
				String strErr = com.eg.EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", entity, strErr);
			}
		}

	}


	// Splits strTokenize on the literal string strKey, not on its single characters as
	// StringTokenizer would, and trims each piece while keeping empty ones. Example: "a, b,,c"
	// with "," gives ["a", "b", "", "c"], and "a," gives ["a", ""]. Null or empty input gives an
	// empty list; strKey must be non-empty, since indexOf of "" never moves past start.
	public ArrayList myTokenizer(String strTokenize,String strKey){

		if(strTokenize==null||strTokenize.length()==0) return new ArrayList();

		ArrayList list=new ArrayList();
		StringTokenizer tokenizer=null;

		int index,start=0;

		try{
			index=strTokenize.indexOf(strKey);

			while(index>=0){
				list.add(strTokenize.substring(start,index).trim());
				start=index+strKey.length();
				index=strTokenize.indexOf(strKey,start);
			}
			list.add(strTokenize.substring(start).trim());

		}catch(Exception e){
			e.printStackTrace();
		}

		return list;
	}


	// Returns the token refresh period in milliseconds from AzureTokenRefreshPeriod in the
	// AGENT_SETTINGS section of the test settings ini file, counted in units of 300000 ms, and
	// also sets AzureAPITimeOut from AzureAPITimeOutFrequency. Example: a setting of 2 gives
	// 600000 ms and no setting gives 300000; 0 or a negative number is returned as is, and 0 makes
	// every token call refresh until a fetched lifetime sets the period.
	public long getTokenRefreshPeriod(){
		long tokenRefreshPeriod = 300000;   
		try{

			IniFile objIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
			String tokPeriod = objIniFile.getValue("AGENT_SETTINGS","AzureTokenRefreshPeriod");

				if(tokPeriod!=null&&tokPeriod.trim().length()>0){
					tokenRefreshPeriod = Long.parseLong(tokPeriod.trim());
					if(tokenRefreshPeriod>0){
						tokenRefreshPeriod = tokenRefreshPeriod*300000;   
					}
				}
				
				String azureAPIPeriod = objIniFile.getValue("AGENT_SETTINGS","AzureAPITimeOutFrequency");
				if (azureAPIPeriod != null && azureAPIPeriod.trim().length() > 0) {
					// A non-numeric value throws NumberFormatException, which the catch logs; the
					// period read above is still returned.
					AzureAPITimeOut = Integer.parseInt(azureAPIPeriod.trim());
				}

		}catch(Exception eIO){
			String strErr = com.eg.EgInstallInfo.getStackTraceAsString(eIO);
			logToErrorFile("ERROR", entity, strErr);
		}
		return tokenRefreshPeriod;
	}


  // Builds "subId~!~quotaId" for each entry of the subscription list's "value" array, with quotaId
  // taken from subscriptionPolicies and "" when absent. Example: an entry with id "S" and quotaId
  // "Q" gives "S~!~Q". Entries without a subscriptionId are skipped, and the result is never null.
  private ArrayList parseJsonOutForBilling(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null || !jsonObject.has("value")) return list;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("subscriptionId")) {
          if(tmpObj.has("subscriptionId")) {
            subscriptId = tmpObj.get("subscriptionId").toString();
            subscriptId = replace(subscriptId, "\"", "");
          }
          if(subscriptId == null || subscriptId.trim().length() == 0) continue;
          else subscriptId = subscriptId.trim();
          
          String quotaid = "";
          
          if(tmpObj.has("subscriptionPolicies")) {
            JsonObject tmpJobj = tmpObj.get("subscriptionPolicies").getAsJsonObject();
            if(tmpJobj != null) {
              if(tmpJobj.has("quotaId")) {
                quotaid = tmpJobj.get("quotaId").toString();
                quotaid = replace(quotaid, "\"", "");
              }
            }
          }
          
          list.add(subscriptId + "~!~" + quotaid);
        }
      }
    } catch(Exception excep) {
      if(isDebugOn)
        System.out.println("[" + entity + "] parseJsonOutForBilling(-) Exception occured " + excep);
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }


  // Single-subscription counterpart: reads the one subscription object and returns a one-element
  // list "subId~!~quotaId", or null when the reply cannot be parsed or carries no subscription id.
  private ArrayList parseJsonOutForBillingWithSub(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      String subscriptId = "";
      String state = "";
      String dispName = "";
      String quotaid = "";
      
        if (jsonObject.has("subscriptionId")) {
          subscriptId = jsonObject.get("subscriptionId").toString();
          subscriptId = replace(subscriptId, "\"", "");  
        }
      if(subscriptId == null || subscriptId.trim().length() == 0) return null;
      else subscriptId = subscriptId.trim();
      
      if (jsonObject.has("state")) { state = jsonObject.get("state").toString(); state = replace(state, "\"", "");  }
      if (jsonObject.has("displayName")) { dispName = jsonObject.get("displayName").toString(); dispName = replace(dispName, "\"", "");  }
      if(jsonObject.has("subscriptionPolicies")) {
        JsonObject tmpObj = jsonObject.get("subscriptionPolicies").getAsJsonObject();
        if(tmpObj != null) {
          if(tmpObj.has("quotaId")) {
            quotaid = tmpObj.get("quotaId").toString();
            quotaid = replace(quotaid, "\"", "");
          }
        }
      }
      
      list.add(subscriptId + "~!~" + quotaid );
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOutForBillingWithSub list: " + list);
    return list;
  }


  // Returns a one-element list with the id of a single subscription object, or null when the reply
  // cannot be parsed or carries no id; collectCommonData treats null like an empty list.
  private ArrayList parseJsonOutForSub(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      String subscriptId = "";
      
        if (jsonObject.has("subscriptionId")) {
          subscriptId = jsonObject.get("subscriptionId").toString();
          subscriptId = replace(subscriptId, "\"", "");  
        }
      if(subscriptId == null || subscriptId.trim().length() == 0) return null;
      else subscriptId = subscriptId.trim();
      
      list.add(subscriptId);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOutForSub list: " + list);
    return list;
  }

  
  // Collects the trimmed subscriptionId of every entry in the list reply's "value" array, skipping
  // entries without one. Returns null only when the reply is not a JSON object, and an empty list
  // when "value" is missing or empty.
  private ArrayList parseJsonOut(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null) {
          subscriptId = "";
          if (tmpObj.has("subscriptionId")) {
            subscriptId = tmpObj.get("subscriptionId").toString();
            subscriptId = replace(subscriptId, "\"", "");  
          }
          if (subscriptId != null && subscriptId.trim().length() != 0) list.add(subscriptId.trim());
        }
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }

  
  // Fetches the resource providers of one subscription and lets parseJsonOut2 build the
  // API-version table for this reporting name. In multi-subscription mode it first lists the
  // subscriptions and uses the first id returned.
  private void getAPIVersion() {
    final String QUERY_PARAM = "subscriptions?api-version=2015-01-01";
    String subScripData = "";
    try {
      String cmd = "";
      if(withoutSubscriptionID ) {
        cmd = "subscriptions/" +azr_subscriptionID+"/providers?$select=namespace,resourceTypes,apiVersions,registrationState&api-version=2015-01-01" ;
      } else {
        subScripData = executeCmdForSubscription("subscriptions?$select=subscriptionId&api-version=2015-01-01");
        if(subScripData == null || subScripData.trim().length() == 0) { if(isDebugOn) System.out.println("[" + entity + "] subScripData is null or empty. So return!"); return; }

        ArrayList apiVers = parseJsonOut(subScripData.trim());
        if(apiVers == null || apiVers.size() == 0) return;
        String subScripId = (String) apiVers.get(0);
  
        cmd = "subscriptions/" +subScripId+"/providers?$select=namespace,resourceTypes,apiVersions,registrationState&api-version=2015-01-01" ;
      }  
      subScripData = executeCmdForSubscription(cmd);
      if(subScripData != null && subScripData.trim().length() > 0) {
        subScripData = subScripData.trim();
        // The raw reply is stored before parsing, so it stays even if parseJsonOut2 fails.
        API_hash.put(reportingName + ":ProvidersData", subScripData);
        parseJsonOut2(subScripData);
        
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }


  // Builds a table from lower-case "namespace/resourcetype" to API version from the providers
  // reply and replaces API_hash[reportingName] with it. Example: namespace "Microsoft.Web" with
  // resource type "sites" gives the key "microsoft.web/sites".
  private void parseJsonOut2(String jsonOutput) {
    String nameSpace = "";
    String resourceType = "";
    String key = null;
    Hashtable resourceAPI_Hash = new Hashtable();
    JsonArray jsonArr = null;
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return;
      jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] apiversion array  is null. So return empty list");
        return;
      }
    
      int jsonArrSize = jsonArr.size();
    
      for(int i=0; i < jsonArrSize; i++) {
        nameSpace = "";
        resourceType = "";
    
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("namespace")) {
          nameSpace = tmpObj.get("namespace").toString();
          nameSpace = replace(nameSpace, "\"", "");
          if(nameSpace == null || nameSpace.trim().length() == 0) continue;
        }
        if(tmpObj != null && tmpObj.has("resourceTypes")) {
          JsonArray jArr = (JsonArray) tmpObj.get("resourceTypes");
          if(jArr == null  || jArr.size() == 0) continue;
          int JarrSize = jArr.size();
          for(int j=0; j < JarrSize; j++) {
            JsonObject subObj = (JsonObject) jArr.get(j);
            if(subObj != null && subObj.has("resourceType")) {
              resourceType = subObj.get("resourceType").toString();
              resourceType = replace(resourceType, "\"", "");
              if(resourceType == null || resourceType.length() == 0) continue;
            }
            String apiVers = "";
            
            if(subObj != null && subObj.has("apiVersions")) {
              JsonArray apiVerArr = (JsonArray) subObj.get("apiVersions");
              if(apiVerArr == null  || apiVerArr.size() == 0) continue;
              int apiVerArrSize = apiVerArr.size();
              ArrayList apiList = new ArrayList();
              // first non-preview/beta version wins; otherwise the last one listed
              for(int k=0; k < apiVerArrSize; k++) {

                String tmpStr = apiVerArr.get(k).toString();
                tmpStr = replace(tmpStr, "\"", "");
                if(tmpStr == null || tmpStr.trim().length() <= 0) continue;
                tmpStr = tmpStr.trim();
                // Example with plain labels: ["x-preview", "y"] chooses "y"; ["y", "z"] chooses
                // "y"; ["x-preview", "w-beta"] chooses "w-beta", the last one listed.
                if(tmpStr.indexOf("privatepreview") <= 0 && tmpStr.indexOf("preview") <= 0 && tmpStr.indexOf("beta") <= 0) {
                  apiVers = tmpStr; break;
                } else {
                  if(k == (apiVerArrSize - 1)) apiVers = tmpStr;
                }
              } //apiVerArr for loop
            }
            
            // A type without an "apiVersions" field leaves apiVers "" and is not stored; an empty
            // version list skips the type through continue.
            key = (nameSpace.toLowerCase() + "/" + resourceType.toLowerCase());
            if(apiVers != null && apiVers.trim().length() > 0)
              resourceAPI_Hash.put(key, apiVers);
          }  //resourceTypes for loop
          
        }
      } //value jsonArray for loop
  
      if(resourceAPI_Hash != null)
        API_hash.put(reportingName, resourceAPI_Hash);
    
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut1(-) API_hash: " + API_hash);
  }


  private ArrayList parseJsonOut3(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
    if(jsonObject == null) return list;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("id")) {
          subscriptId = "";
          if (tmpObj.has("name")) {
            subscriptId = tmpObj.get("name").toString();
            subscriptId = replace(subscriptId, "\"", "");  
          }
          if (subscriptId != null && subscriptId.trim().length() != 0) list.add(subscriptId);
        }
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }
  // parseJsonOut3(-)


  public ArrayList parseJsonOut4(String jsonOutput) {
    // Reads "key1" and "key2" from a single object and returns [key1, key2] only when both are
    // non-blank; otherwise, or when parsing fails, the list is empty. The values are not trimmed.
    ArrayList list = new ArrayList();
    try {
      JsonObject tmpObj = getParsedJsonObject(jsonOutput);
      if(tmpObj == null) {
        if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut4(-) jsonArr object is null. So return empty list");
        return list;
      }

      String key1 = "";
      String key2 = "";
      if (tmpObj.has("key1")) {
        key1 = tmpObj.get("key1").toString();
        key1 = replace(key1, "\"", "");
      }  // if has key1


      if (tmpObj.has("key2")) {
        key2 = tmpObj.get("key2").toString();
        key2 = replace(key2, "\"", "");
      }  // if has key2


      if (key1 == null || key1.trim().length() == 0 || key2 == null || key2.trim().length() == 0) {
        return list;
      }
      list.add(key1);
      list.add(key2);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }



  // Posts a Resource Graph request for one subscription and hands the reply to parseJsonOut6.
  // Example body for subscription "S": {"subscriptions":["S"]}. The path starts with
  // "/providers/", so it is sent from the host root, not under the subscription.
  private void getResourcesDetail(String subSrcId) {
    try {
      String cmd =  "/providers/Microsoft.ResourceGraph/resources?api-version=2021-03-01";
      StringEntity apiBody =  new StringEntity("{" + " \"subscriptions\":" + "[\"" + subSrcId + "\"]" + "}");
      String output = executeHttpCmdForRsrcGrph( cmd, apiBody);
      if(output != null && output.trim().length() > 0) parseJsonOut6(subSrcId, output.trim());
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }

  
  // Lists the locations of one subscription with only name, display name and coordinates selected,
  // and stores them through parseJsonOut5.
  private void formatLocation(String subSrcId) {
    try {
      String cmd = "subscriptions/" + subSrcId + "/locations?$select=name,displayName,longitude,latitude&api-version=2015-01-01";
      String output = executeCmdForSubscription(cmd);
      if(output != null && output.trim().length() > 0) parseJsonOut5(subSrcId, output.trim());
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }


  // Returns [displayName, longitude, latitude, shortName] for a location of a subscription from
  // location_format_hash. An unknown name gives [locationName, "N/A", "N/A", locationName], so
  // callers always get four elements unless an exception occurs.
  public ArrayList getLocationDetail(String subScripId, String locationName) {
    ArrayList list = new ArrayList();
    String displayName = "";
    String longitude = "";
    String latitude = "";
    try {
      // Names without spaces are treated as short names and lower-cased to match the stored
      // "subId:shortName" keys; names with spaces are looked up unchanged as display names.
      if(locationName != null && locationName.indexOf(" ") == -1) locationName = locationName.toLowerCase();
      if (location_format_hash == null || !location_format_hash.containsKey(subScripId + ":" + locationName)) {
        displayName = locationName;
        longitude = "N/A";
        latitude = "N/A";
      } else {
        String val = (String) location_format_hash.get(subScripId+":"+locationName);
        if(val == null || val.trim().length() <= 0) {
          displayName = locationName;
          longitude = "N/A";
          latitude = "N/A";
        } else {
          // StringTokenizer splits on each of the characters '~' and '!', not on the
          // three-character string, so a display name containing '!' or '~' adds tokens; the
          // stored values are built by parseJsonOut5.
          StringTokenizer str = new StringTokenizer(val, "~!~");
          if(str.countTokens() >= 4) {
            String dispnameStr = str.nextToken().trim();
            String longitudeStr = str.nextToken().trim();
            String latitudeStr = str.nextToken().trim();
            String nameStr = str.nextToken().trim();
            displayName = (dispnameStr != null && dispnameStr.trim().length() != 0) ? dispnameStr.trim() : "N/A";
            longitude = (longitudeStr != null && longitudeStr.trim().length() != 0) ? longitudeStr.trim() : "N/A";
            latitude = (latitudeStr != null && latitudeStr.trim().length() != 0) ? latitudeStr.trim() : "N/A";
            locationName = (nameStr != null && nameStr.trim().length() != 0) ? nameStr.trim() : "N/A";
          }
        }
      }
      
      list.add(displayName);
      list.add(longitude);
      list.add(latitude);
      list.add(locationName);
    } catch (Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
    return list;
  }


  // Stores each location of a subscription as "display~!~longitude~!~latitude~!~shortName", blank
  // parts replaced by "N/A", under its short name and its display name, plus
  // "subId:displayName:Local" for the short name; the full list goes under this reporting name and
  // into the per-subscription cache.
  private void parseJsonOut5(String subSrcId, String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject tempObj = getParsedJsonObject(jsonOutput);
      if(tempObj == null) return;
      JsonArray jsonArr = (JsonArray) tempObj.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut1(-) jsonArr object is null. So return");
        return;
      }
      int jsonArrSize = jsonArr.size();
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        String name = "";
        String dispName = "";
        String longitude = "";
        String latitude = "";

        if(tmpObj.has("name")) {
          name = tmpObj.get("name").toString();
          name = replace(name, "\"", "");
        }
        if(tmpObj.has("displayName")) {
          dispName = tmpObj.get("displayName").toString();
          dispName = replace(dispName, "\"", "");
        }
        if(tmpObj.has("longitude")) {
          longitude = tmpObj.get("longitude").toString();
          longitude = replace(longitude, "\"", "");
        }
        if(tmpObj.has("latitude")) {
          latitude = tmpObj.get("latitude").toString();
          latitude = replace(latitude, "\"", "");
        }

        name = (name != null && name.trim().length() != 0) ? name.trim() : "N/A";
        dispName = (dispName != null && dispName.trim().length() != 0) ? dispName.trim() : "N/A";
        longitude = (longitude != null && longitude.trim().length() != 0) ? longitude.trim() : "N/A";
        latitude = (latitude != null && latitude.trim().length() != 0) ? latitude.trim() : "N/A";

        // Example: short name "eastus", display name "East US", longitude "1.5" and latitude "2.5"
        // give "East US~!~1.5~!~2.5~!~eastus".
        String locationVal = dispName + "~!~" + longitude + "~!~"+ latitude + "~!~" + name;
        location_format_hash.put(subSrcId+":"+name, locationVal);
        location_format_hash.put(subSrcId+":"+dispName, locationVal);
        // The ":Local" entry maps a display name back to its short name.
        location_format_hash.put(subSrcId+":"+dispName+":Local", name );
        list.add(locationVal);
      }
      // location_format_hash mixes String and ArrayList values; readers must pick the value type
      // from the key form.
      location_format_hash.put(subSrcId+":"+reportingName, list);
      resourcesBasedOnSubScripId.put(subSrcId+":"+"locationformat", list);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }


	
    // Digests the Resource Graph reply for one subscription. For each resource in "data" it
    // derives the resource group and a service name from the id, a creation time and a status from
    // properties, and location details from getLocationDetail, then builds resource rows, grouped
    // rows, a service-to-groups table and a namespace-to-locations table. The results replace the
    // tables for this subscription and reporting name and fill the per-subscription cache; an
    // unparsable or empty reply leaves the old tables.
    private void parseJsonOut6(String subscription_id, String jsonOut6) {
		ArrayList resourcesList = new ArrayList();
		JsonObject tmpObj = null;
		JsonObject jsonObj = null;
		Hashtable allServicesLookUpTable = new Hashtable();
		Hashtable serviceToQuotaHash = new Hashtable();
		// resources per resource group
		Hashtable resourceGrpHash = new Hashtable();
		
		try {
			jsonObj = getParsedJsonObject(jsonOut6);
			if(jsonObj == null) {
				return;
			}
            // Resources are read from the "data" array rather than "value"; a reply without it
            // returns before any table is replaced.
            JsonArray jsonArr = (JsonArray) jsonObj.get("data");
            if(jsonArr == null || jsonArr.size() == 0) {
                    if(isDebugOn)
                            System.out.println("[" + this.entity+ "] parseJsonOut1(-) jsonArr object is null. So return empty list");
                    return ;
            }
			
			int size = jsonArr.size();
			for (int i = 0; i < size; i++) {
				tmpObj = (JsonObject) jsonArr.get(i);

				if (tmpObj == null) 	continue;
			
				String dataHierachyinsideSubscriptionID = "";
				String type = "";
				String serviceRootFolderName = "";
				String serviceFolderName = "";
				String resourceName = "";
				String resourceGrp = "";
				String serviceName = "";
				String creationTime = "";
				String location = "";
				String qouta_name = "";
				
				if (tmpObj.has("name")) {
					resourceName = replace(tmpObj.get("name")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("location")) {
					location = replace(tmpObj.get("location")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("type")) {
					type = replace(tmpObj.get("type")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("createdTime")) {
					creationTime = replace(tmpObj.get("createdTime")
							.toString(), "\"", "");
				}
				
				if (tmpObj.has("id")) {
					dataHierachyinsideSubscriptionID = replace(tmpObj.get("id")
							.toString(), "\"", "");
					
				}
				
				if (dataHierachyinsideSubscriptionID != null && dataHierachyinsideSubscriptionID.trim().length() > 0) {
					// The id is cut at fixed offsets: 15 is the length of "resourceGroups/" and 10
					// the length of "providers/". Example:
					// ".../resourceGroups/G1/providers/Microsoft.Web/sites/app1" gives group "G1"
					// and remainder "Microsoft.Web/sites/app1". The match is case-sensitive, so an
					// id spelling "resourcegroups" yields no group and no service.
					if(dataHierachyinsideSubscriptionID.indexOf("resourceGroups") > -1){
					int indexOfResource = dataHierachyinsideSubscriptionID.indexOf("resourceGroups");
					if(dataHierachyinsideSubscriptionID.indexOf("/providers/", indexOfResource+15) > -1) {
						int indexOfProviders = dataHierachyinsideSubscriptionID.indexOf("/providers/", indexOfResource+15) + 1;
						resourceGrp = dataHierachyinsideSubscriptionID.substring(indexOfResource+15, indexOfProviders-1);

						String tmpResolurce = dataHierachyinsideSubscriptionID.substring(indexOfProviders+10, dataHierachyinsideSubscriptionID.length());
						if(tmpResolurce != null && tmpResolurce.indexOf("/") > -1) {
						
							// The tests run in order and the first match wins. Example: an SQL
							// database id contains "Microsoft.Sql/servers" and "/databases/" and
							// maps to "Microsoft.Sql/servers", while a bare SQL server id reaches
							// the fallback. When nothing matches, Log Analytics workspaces and
							// virtual networks are mapped by their type field and everything else
							// by the namespace before the first '/', so
							// "Microsoft.KeyVault/vaults/kv1" gives "Microsoft.KeyVault".
							if(tmpResolurce.indexOf("Microsoft.Sql/servers") >= 0 && tmpResolurce.indexOf("/databases/") > 0) {
								serviceName = "Microsoft.Sql/servers";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Sql/managedInstances") >= 0 ) {
								serviceName = "Microsoft.Sql/managedInstances";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforMySQL/flexibleServers") >= 0 ) {
								serviceName = "Microsoft.DBforMySQL/flexibleServers";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforPostgreSQL/servers") >= 0 ) {
								serviceName = "Microsoft.DBforPostgreSQL/servers";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.DBforPostgreSQL/flexibleServers") >= 0 ) {
								serviceName = "Microsoft.DBforPostgreSQL/flexibleServers";
							} 
							else
								if(tmpResolurce.indexOf("Microsoft.DBforMariaDB/servers") >= 0 ) {
								serviceName = "Microsoft.DBforMariaDB/servers";
							} 
							
							else
							if(tmpResolurce.indexOf("Microsoft.Web/sites") >= 0 ) {
								serviceName = "Microsoft.Web/sites";
							} 
							else
							if(tmpResolurce.indexOf("Microsoft.Network/azureFirewalls") >= 0 ) {
								serviceName = "Microsoft.Network/azureFirewalls";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Network/virtualNetworkGateways") >= 0 ) {
								serviceName = "Microsoft.Network/virtualNetworkGateways";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Compute/virtualMachineScaleSets") >= 0 ) {
								serviceName = "Microsoft.Compute/virtualMachineScaleSets";
							}
							else
							if(tmpResolurce.indexOf("microsoft.insights/autoscalesettings") >= 0 ) {
								serviceName = "microsoft.insights/autoscalesettings";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.Cache/Redis") >= 0 ) {
								serviceName = "Microsoft.Cache/Redis";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.Batch/batchAccounts") >= 0 ) {
								serviceName = "Microsoft.Batch/batchAccounts";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DocumentDB/databaseAccounts") >= 0 ) {
								serviceName = "Microsoft.DocumentDB/databaseAccounts";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.EventHub/namespaces") >= 0 ) {
								serviceName = "Microsoft.EventHub/namespaces";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Storage/storageAccounts") >= 0 ) {
								serviceName = "Microsoft.Storage/storageAccounts";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.RecoveryServices/vaults") >= 0 ) {
								serviceName = "Microsoft.RecoveryServices/vaults";
							}
							else
							if(tmpResolurce.indexOf("Microsoft.Compute/virtualMachines") >= 0 || tmpResolurce.indexOf("Microsoft.Compute/virtualmachines") >= 0) {
								serviceName = "Microsoft.Compute/virtualMachines";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DataProtection/BackupVaults") >= 0 || tmpResolurce.indexOf("Microsoft.DataProtection/backupVaults") >= 0 ) {
								serviceName = "Microsoft.DataProtection/BackupVaults";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/workspaces") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/workspaces";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/hostpools") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/hostpools";
							}
							else 
							if(tmpResolurce.indexOf("Microsoft.DesktopVirtualization/applicationGroups") >= 0 || tmpResolurce.indexOf("Microsoft.DesktopVirtualization/applicationgroups") >= 0 ) {
								serviceName = "Microsoft.DesktopVirtualization/applicationGroups";
							}
							else {
							/**
							 * Assign the service based on the providers/type with ids
							 */
							if(type.equalsIgnoreCase("Microsoft.OperationalInsights/workspaces")) 
								serviceName = "Microsoft.OperationalInsights/workspaces";
							else
								if(type.equalsIgnoreCase("Microsoft.Network/virtualNetworks")) 
								serviceName = "Microsoft.Network/virtualNetworks";
							else
							serviceName = tmpResolurce.substring(0, tmpResolurce.indexOf("/"));
							}
							
						}
						// A service is recorded only for resources inside a resource group, and
						// each group is listed once per service, compared case-insensitively.
						if(resourceGrp != null && resourceGrp.trim().length() > 0) {
						if(serviceName != null && serviceName.trim().length() > 0) {
							if(allServicesLookUpTable == null ) {
								allServicesLookUpTable = new Hashtable();
							}
							ArrayList resourceGrpList = (ArrayList) allServicesLookUpTable.get(serviceName);
							if(resourceGrpList == null ) {
								resourceGrpList = new ArrayList();
							}
							if(!containsIgnoreCase(resourceGrp,resourceGrpList))
								resourceGrpList.add(resourceGrp);
							allServicesLookUpTable.put(serviceName, resourceGrpList);
						
						}
						}
						
					}
					}
					
				}
				// Status is "unknown" for resources without properties. Otherwise the first field
				// present among statusOfPrimary, connectionState, enabled, profileStatus,
				// hostPoolType, state, status and provisioningState decides, and "UnKnown"
				// (different case) is used when none is present. Recognised values map to "Active"
				// or "InActive"; other values are kept as reported.
				String status = "unknown";
				JsonElement jsonEleObj  = null;
				if (tmpObj != null && tmpObj.has("properties")) {
					jsonEleObj = tmpObj.get("properties");
				}
				
				if (jsonEleObj == null || jsonEleObj.isJsonNull()) {
					status = "unknown";
					
				} else {
					JsonObject tmpSubObj = jsonEleObj.getAsJsonObject();
					
					// The creation time from the top-level createdTime is replaced by the first of
					// createdDate, creationTime, timeCreated, createdTime and creationDate found
					// in properties.
					if (tmpSubObj.has("createdDate")) {
						creationTime = replace(tmpSubObj.get(
								"createdDate").toString(), "\"", "");
					} else {
						if (tmpSubObj.has("creationTime")) {
							creationTime = replace(tmpSubObj.get(
									"creationTime").toString(), "\"", "");
						} else {
							if (tmpSubObj.has("timeCreated")) {
								creationTime = replace(tmpSubObj
										.get("timeCreated").toString(), "\"",
										"");
							} else {
								if (tmpSubObj.has("createdTime")) {
									creationTime = replace(tmpSubObj
											.get("createdTime").toString(),
											"\"", "");
								} else {
									if (tmpSubObj.has("creationDate")) {
										creationTime = replace(tmpSubObj
												.get("creationDate").toString(),
												"\"", "");
									}
								}

							}
						}
					}

					String status_txt = "";
					if (tmpSubObj != null && tmpSubObj.has("statusOfPrimary")) {
						status_txt = replace(tmpSubObj
								.get("statusOfPrimary").toString(), "\"",
								"");

						if (status_txt.equalsIgnoreCase("available")) {
							status = "Active";
						} else if (status_txt
								.equalsIgnoreCase("unavailable")) {
							status = "InActive";
						} else {
							status = status_txt;
						}
					} else {

						if (tmpSubObj != null
								&& tmpSubObj.has("connectionState")) {
							status_txt = replace(tmpSubObj.get(
									"connectionState").toString(), "\"", "");
							if (status_txt.equalsIgnoreCase("Enabled")) {
								status = "Active";
							} else if (status_txt
									.equalsIgnoreCase("Disabled")) {
								status = "InActive";
							} else {
								status = status_txt;
							}
						} else {

							if (tmpSubObj != null && tmpSubObj.has("enabled")) {
								status_txt = replace(tmpSubObj.get("enabled")
										.toString(), "\"", "");
								if (status_txt.equalsIgnoreCase("true")) {
									status = "Active";
								} else if (status_txt
										.equalsIgnoreCase("false")) {
									status = "InActive";
								} else {
									status = status_txt;
								}
							} else {

								if (tmpSubObj != null
										&& tmpSubObj.has("profileStatus")) {
									status_txt = replace(tmpSubObj.get(
											"profileStatus").toString(), "\"",
											"");
									if (status_txt.equalsIgnoreCase("Enabled")) {
										status = "Active";
									} else if (status_txt
											.equalsIgnoreCase("Disabled")) {
										status = "InActive";
									} else {
										status = status_txt;
									}
								} else {
									if (tmpSubObj != null
											&& tmpSubObj.has("hostPoolType")) {
										status_txt = replace(tmpSubObj.get(
												"hostPoolType").toString(),
												"\"", "");
										if (status_txt
												.equalsIgnoreCase("Pooled")) {
											status = "Active";
										} else if (status_txt
												.equalsIgnoreCase("UnPooled")) {
											status = "InActive";
										} else {
											status = status_txt;
										}
									} else {
										if (tmpSubObj != null
												&& tmpSubObj.has("state")) {
											status_txt = replace(tmpSubObj
													.get("state").toString(),
													"\"", "");
											// Example: properties
											// {"state":"Deallocated","provisioningState":"Succeeded"}
											// give "InActive", because state is checked before
											// provisioningState.
											if ( status_txt.equalsIgnoreCase("Ready") ||  status_txt
													.equalsIgnoreCase("Running")	
													 ||  status_txt
													.equalsIgnoreCase("OK")
													|| status_txt
													.equalsIgnoreCase("Enabled") ||
													status_txt
													.equalsIgnoreCase("Published") ||
													status_txt
													.equalsIgnoreCase("Active")) {
												status = "Active";
											} else if (status_txt
													.equalsIgnoreCase("Failed") || status_txt
													.equalsIgnoreCase("Stopped") || status_txt
													.equalsIgnoreCase("Not OK") || status_txt
													.equalsIgnoreCase("Deallocated") || status_txt
													.equalsIgnoreCase("Disabled") ||
													status_txt
													.equalsIgnoreCase("UnPublished") ||
													status_txt
													.equalsIgnoreCase("InActive") ) {
												status = "InActive";
											} else {
												status = status_txt;
											}
										} else {
											if (tmpSubObj != null
													&& tmpSubObj.has("status")) {
												status_txt = replace(
														tmpSubObj.get("status")
																.toString(),
														"\"", "");
												
												if (status_txt
														.equalsIgnoreCase("Online") || status_txt.equalsIgnoreCase("1") 
														|| status_txt
														.equalsIgnoreCase("Active")
														|| status_txt
														.equalsIgnoreCase("Enabled")
														|| status_txt
														.equalsIgnoreCase("On") ||
														status_txt
														.equalsIgnoreCase("Success")  || 
														status_txt
														.equalsIgnoreCase("Running")	
														 ||
														status_txt
														.equalsIgnoreCase("Created") ||
														status_txt
														.equalsIgnoreCase("Ready") ||
														status_txt
														.equalsIgnoreCase("Published") 	) {
													status = "Active";
												} else if (status_txt
														.equalsIgnoreCase("Offline") ||
														status_txt.equalsIgnoreCase("0")
														|| status_txt
														.equalsIgnoreCase("InActive")
														|| status_txt
														.equalsIgnoreCase("Disabled")
														|| status_txt
														.equalsIgnoreCase("Off")
														|| status_txt
														.equalsIgnoreCase("Failure") ||
														status_txt
														.equalsIgnoreCase("Stopped") ||
														status_txt
														.equalsIgnoreCase("Deallocated") ||
														status_txt
														.equalsIgnoreCase("UnPublished")) {
													status = "InActive";
												} else {
													status = status_txt;
												}
											} else {
												if (tmpSubObj != null
														&& tmpSubObj
																.has("provisioningState")) {
													status_txt = replace(
															tmpSubObj
																	.get("provisioningState")
																	.toString(),
															"\"", "");
													if (status_txt
															.equalsIgnoreCase("Succeeded") ||
															status_txt
															.equalsIgnoreCase("Enabled") ||
															status_txt
															.equalsIgnoreCase("Updating") 	) {
														status = "Active";
													} else if (status_txt
															.equalsIgnoreCase("Failed") || status_txt
															.equalsIgnoreCase("Disabled")) {
														status = "InActive";
													} else {
														status = status_txt;
													}
												} else {
													status = "UnKnown";
												}
											}
										}
									}
								}
							}
						}
					}
				}
				ArrayList locationDetailList = getLocationDetail(subscription_id,location);
				String fullName = "N/A";
				String region = "N/A";
				String longitude = "N/A";
				
				if(locationDetailList != null && locationDetailList.size() >= 4) {
					// getLocationDetail returns [display, longitude, latitude, shortName]; the
					// display name becomes fullName, positions 1 and 2 go to region and longitude,
					// and the short name becomes the quota entry.
					fullName = (String) locationDetailList.get(0);
					region = (String)locationDetailList.get(1);
					longitude = (String)locationDetailList.get(2);
					qouta_name = (String)locationDetailList.get(3);
				}
				
				// Example row: name "app1", type "Microsoft.Web/sites", display "East US" and
				// coordinates 1.5 and 2.5 give "app1~!~Microsoft.Web/sites~!~East US~!~1.5~!~2.5",
				// grouped under "S/G1"; resources outside a group go under "S/".
				String UiSupportedString = resourceName +  "~!~" +type + "~!~" + fullName +  "~!~" + region +  "~!~" +longitude;
				String dataHierachyPageKey = subscription_id + "/" + resourceGrp;
				if(resourceGrpHash.get(dataHierachyPageKey) != null) {
					ArrayList uiSupportedStringList = (ArrayList)resourceGrpHash.get(dataHierachyPageKey);
					uiSupportedStringList.add(UiSupportedString);
					resourceGrpHash.put(dataHierachyPageKey,uiSupportedStringList);
				} else {
					ArrayList uiSupportedStringList = new ArrayList();
					uiSupportedStringList.add(UiSupportedString);
					resourceGrpHash.put(dataHierachyPageKey,uiSupportedStringList);
				}

				// Nine "~!~"-separated fields: group, name, type, location display name, the two
				// coordinate slots, full id, creation time and status. Resources outside a
				// resource group have an empty first field.
				String outputString =  resourceGrp + "~!~" + resourceName + "~!~" + type +  "~!~" + fullName +  "~!~" + region +  "~!~" +longitude +  "~!~"
				+ dataHierachyinsideSubscriptionID +  "~!~" + creationTime  +  "~!~"  + status;
				
				if (outputString != null && outputString.trim().length() > 0) {
					resourcesList.add(outputString);
				}
				resourceLocationHash.put(subscription_id+":"+reportingName+":"+resourceName,fullName);

				/**
				 * Collects the quota names per service provider
				 */
				
				
				if(type != null && type.trim().length() > 0 && fullName != null && fullName.trim().length() > 0) {
					// Quota usage groups location short names by provider namespace. Example: type
					// "Microsoft.Compute/virtualMachines" in eastus adds "eastus" to the
					// "Microsoft.Compute" list, and each short name is added once.
					type = type.trim();
					if(!type.equalsIgnoreCase("N/A") && !fullName.equalsIgnoreCase("N/A") ) {
						if(type.indexOf("/") > 0)
							type = type.substring(0,type.indexOf("/"));
						ArrayList regionList = null;
						if(serviceToQuotaHash != null && serviceToQuotaHash.containsKey(type)) {
								regionList = (ArrayList)serviceToQuotaHash.get(type);
								if(regionList == null) {
									regionList = new ArrayList();
								}
								if(!regionList.contains(qouta_name)) {
									regionList.add(qouta_name);
									serviceToQuotaHash.put(type, regionList);
								}
							} else {
								regionList = new ArrayList();
								regionList.add(qouta_name);
								serviceToQuotaHash.put(type, regionList);
						}
					}//end of if type a location != N/A
				}//end of if type and location are not null
				
			}//end of for loop
			
			// These puts replace the previous tables only after the whole reply was read, so an
			// exception earlier leaves the old ones. The same tables also go into the
			// per-subscription cache for reuse by other reporting names.
			subscriptionAndServiceHash.put(subscription_id+":"+reportingName, allServicesLookUpTable);
			resourceLocationHash.put(subscription_id+":"+reportingName, resourcesList);
			resourceLocationHash.put(subscription_id+":"+reportingName+":QuotaUsage", serviceToQuotaHash);
			
			resGrpTable.put(reportingName+"/resourceGrpAndResourceList", resourceGrpHash);
			
			resourcesBasedOnSubScripId.put(subscription_id+":serviceHash", allServicesLookUpTable);
			resourcesBasedOnSubScripId.put(subscription_id+":list", resourcesList);
			resourcesBasedOnSubScripId.put(subscription_id+":keyTable", serviceToQuotaHash);
			resourcesBasedOnSubScripId.put(subscription_id+":resourceGrpResourceNameList", resourceGrpHash);
					
			
		} catch (Exception e) {
			String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",this.entity,exception);
		}
		
	}
 // end of parseJsonOut6.
    
    public boolean containsIgnoreCase(String str, ArrayList<String> list){
        // Case-insensitive membership test used to keep workspace and resource-group lists free of
        // duplicates. A null str gives false; a null element in the list throws
        // NullPointerException.
        for(String string : list) {
            if(string.equalsIgnoreCase(str)) return true;
        }
        return false;
    }
// end of containsIgnoreCase
	
    public String validateURL( String urlString){
    	// Percent-encodes every character listed in URL_percent_encoding. Example: "a b[1]"
    	// becomes "a%20b%5B1%5D". The result does not depend on key order, because no code
    	// contains a key character; an exception, such as a null urlString, is logged and the
    	// input is returned.
    	Enumeration keys;
    	try {
    		
    		keys = URL_percent_encoding.keys();
    		while(keys.hasMoreElements()) {
    			String keyForUrl = (String)keys.nextElement();
    			if(keyForUrl != null) {
    				if(urlString.indexOf(keyForUrl) > -1 ) {
    					urlString = findAndReplaceInfoString(urlString, keyForUrl, (String)URL_percent_encoding.get(keyForUrl));
    				}
    			}
    		}
    		
    	} catch (Exception e) {
    		logToErrorFile("ERROR","AzureARMTestBase",com.eg.EgInstallInfo.getStackTraceAsString(e));
    	}
    	return urlString;
    }


    // Same algorithm as replace: every occurrence of oldValue is replaced from left to right, and
    // oldValue must be non-empty.
    public static String findAndReplaceInfoString (String sourceStr, String oldValue, String newValue) {
		StringBuffer output = new StringBuffer();
		while(sourceStr.indexOf(oldValue) > -1) {
			output.append(sourceStr.substring(0, sourceStr.indexOf(oldValue))+newValue); 
			sourceStr = sourceStr.substring(sourceStr.indexOf(oldValue)+oldValue.length(),sourceStr.length());
		}
		if(sourceStr.length() > 0) {
			output.append(sourceStr);
		}
		return output.toString();
	}

    
	private boolean isAccessTokenExpired(String jsonOut1) {
		boolean isAccessTokenExpired = false;
		try {
			if(jsonOut1 == null || jsonOut1.length() == 0) return isAccessTokenExpired;
			JsonObject jsonObject = getParsedJsonObject(jsonOut1);
			if(jsonObject != null && jsonObject.has("error")) {
				JsonElement jsonElement = jsonObject.get("error");
				if(jsonElement == null ) return isAccessTokenExpired;
				jsonObject = jsonElement.getAsJsonObject();
				if(jsonObject == null) return isAccessTokenExpired;
				if(jsonObject.has("code")) {
					jsonElement = jsonObject.get("code");
					String code = jsonElement.getAsString();
					if(code != null  && code.equalsIgnoreCase("ExpiredAuthenticationToken")) {
						isAccessTokenExpired = true;
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return isAccessTokenExpired;
	}

	
    // Parses text leniently with Gson and returns it only if the top-level value is an object;
    // arrays, primitives and parse errors give null, and errors are logged. Most parsers in this
    // class start here.
    public JsonObject getParsedJsonObject(String jsonOut2) {
    	JsonObject jsonObject = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonOut2));
            // Lenient mode lets Gson accept input that strict parsing rejects, such as unquoted
            // names or single-quoted strings.
            reader.setLenient(true);

            JsonElement jsonEle = new JsonParser().parse(reader);

            if (jsonEle != null && jsonEle.isJsonObject()) {
                jsonObject = jsonEle.getAsJsonObject();
            } 
        } catch (Exception e) {
            String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", this.entity, exception);
        } finally{
            try{
                if(reader != null)
                    reader.close();}
            catch (IOException e) { 
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    
    
    // Array counterpart of getParsedJsonObject: returns null unless the top-level value is an
    // array.
    public JsonArray getParsedJsonArray(String jsonOut2) {
    	JsonArray jsonObject = null;
        JsonReader reader = null;
        try {
            reader = new JsonReader(new StringReader(jsonOut2));
            reader.setLenient(true);

            JsonElement jsonEle = new JsonParser().parse(reader);

            if (jsonEle != null && jsonEle.isJsonArray()) {
                jsonObject = jsonEle.getAsJsonArray();
            } 
        } catch (Exception e) {
            String exception = com.eg.EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", this.entity, exception);
        } finally{
            try{
                if(reader != null)
                    reader.close();}
            catch (IOException e) { 
                e.printStackTrace();
            }
        }
        return jsonObject;
    }


    public static void main(String args[]) {
    		System.out.println("Hello World!");
    }

	
	/**
	 * Posts strcmd to management.azure.com with the cached token. Returns null when there is no
	 * token, "" on non-200 or on exception, otherwise the body. A 429 sleeps a minute and retries
	 * once; a 429 on that retry is treated like any other non-200.
	 */
	public String executeHttpCmdForBilling(String strcmd, StringEntity strentity) {
		// Public entry: the first attempt, with one retry after a 429 still allowed.
		return executeHttpCmdForBilling(strcmd, strentity, false);
	}

	// isRetry is true for the one further try after a 429.
	private String executeHttpCmdForBilling(String strcmd, StringEntity strentity, boolean isRetry) {
		// One POST to management.azure.com with an optional JSON body, the Prefer: wait=180 header
		// and AzureAPITimeOut*3000 ms timeouts (300 s by default) both directly and through the
		// proxy. On a first 429 it closes, sleeps 60000 ms and returns the result of the retry;
		// the retry's own 429 falls into the non-200 branch.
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
			if (AzureAccessTokenHash != null && AzureAccessTokenHash.containsKey(reportingName)) {
				authJsonRespose = (String) AzureAccessTokenHash.get(reportingName);

			} 
			if (authJsonRespose == null || authJsonRespose.length() == 0) {

				return null;

			}

			HttpPost httpReq = null;

			// Example: strcmd "providers/X" gives "/providers/X"; strcmd "/providers/X" gives
			// "//providers/X", trimmed to "/providers/X".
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
			host = new HttpHost("management.azure.com", sslPort, "https");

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
				if (outputStr == null || outputStr.trim().length() == 0) {
					if(isDebugOn)
					logToAzureErrorFile("Error", reportingName + " [" + this.entity + "] "," HttpClient command output is null or empty. So return! for the command =>" + strcmd);
					outputStr = "";
				}
				resultStr = outputStr;
			}

			int responseCode = response.getStatusLine().getStatusCode();

			String strnew = ", outputStr -->" + outputStr + ", responseCode -->" + responseCode;
			
			// On a first 429 the response and client are closed and the body read above is
			// replaced by the result of one retry a minute later.
			if(responseCode==429 && !isRetry){ //Too many requests
				((java.io.Closeable) response).close();
				((java.io.Closeable) client).close();
				Thread.sleep(60 * 1000);
				// The retry counts as another API call; a StringEntity can be read more than once,
				// so the same body is sent again.
				resultStr = executeHttpCmdForBilling(strcmd, strentity, true);
			}else if (responseCode != 200) {
				if(!((this.entity.equalsIgnoreCase("AzrStorageTest") || this.entity.equalsIgnoreCase("AzrSubcripTest")) && outputStr.indexOf("FeatureNotSupportedForAccount")>-1)) {
					// A null strentity is logged as null.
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

				logToErrorFile("Error", reportingName + "[" + this.entity + "][executeHttpCmdForBilling]",
						" start time =>[" + startTime + "]and end time =>" + cTime2 + " command =>" + command
								+ " and the strentity =>" + EntityUtils.toString(strentity) + ", exception --> " + str);
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		} finally {
			// Closes the response and the client.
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


	public String executeHttpCmdForWVD(String strcmd, StringEntity strentity) {
		return executeHttpCmdForWVD(strcmd, strentity, false);
	}

	// isRetry is true for the one further try after a 429.
	private String executeHttpCmdForWVD(String strcmd, StringEntity strentity, boolean isRetry) {
		// Same POST scheme as executeHttpCmdForBilling, but sent to api.loganalytics.io with the
		// Log Analytics token and a "/v1" path prefix. Example: strcmd "/workspaces/W/query" gives
		// "/v1/workspaces/W/query". Returns null when no Log Analytics token is cached.
		String resultStr = "";
		HttpResponse response = null;
		HttpClient client  = null;

		String basePath = "/v1";
		HttpHost host = null;
		String command = "";
		Date startTime = null; //for debug on
		
		try {
			numAPICall++;
			String authJsonRespose = null;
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
			// The token used here must have been cached by getAuthendicationForLogAnalytics for
			// this reporting name.
			host = new HttpHost("api.loganalytics.io", sslPort, "https");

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
			
			if(responseCode==429 && !isRetry){ //Too many requests
				((java.io.Closeable) response).close();
				((java.io.Closeable) client).close();
				Thread.sleep(60 * 1000);
				resultStr = executeHttpCmdForWVD(strcmd, strentity, true);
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


	// Converts an Azure timestamp to the string form produced by EgDateInfo.egetDate. Blank input
	// or "-" gives ""; so do times before the epoch and parse failures, which are printed.
	public String getManagerTime(String strdate) {
		String retDate = "";
		try {
			if (strdate == null || strdate.trim().length() == 0 || strdate.trim().equalsIgnoreCase("-"))
				return retDate;

			Date dateobj = null;

			// Text containing "gmt" in any case is parsed with the per-instance GMT format;
			// everything else with the shared format that expects milliseconds.
			if (strdate.toLowerCase().indexOf("gmt") > -1) {
				dateobj = dateFormatWithGmt.parse(strdate);

			} else {
				// Without a fractional part the last character, normally the trailing Z, is cut
				// and ".000Z" appended, so "...T10:00:00Z" becomes "...T10:00:00.000Z". The
				// pattern ends at SSS, and parse ignores the text left after it.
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

			if (time < 0) {
				return retDate;
			}

			// Both formats parse in the JVM default time zone; the raw offset of
			// EgDateInfo.getRealTimeZone() is then added before formatting.
			time = (time + com.eg.EgDateInfo.getRealTimeZone().getRawOffset());

			retDate = dateInfo.egetDate(time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retDate;
	}

	
	public void getWorkSpaceList(boolean forceFlag) { // refreshes the workspace list at most once every two measure periods per reporting name
		try {
			synchronized (wrkspcSync) {
			Long lastColTime = (Long) lastCollectedTimeHash.get(reportingName);
			long curTime = System.currentTimeMillis();
			long lastTime = 0;
			if (lastColTime != null)
				lastTime = (long) lastColTime; 
			// The strict comparison means a call exactly two measure periods after the last
			// refresh still waits. The time is stored even when the refresh found nothing.
			if ((curTime - lastTime > 2L * measurePeriod)) {
				getWorkSpaceList();
				lastCollectedTimeHash.put(reportingName, new Long(curTime));
			}
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	// For every subscription of this reporting name, lists the Log Analytics workspaces in each
	// resource group that holds them and stores one name-to-id table per group in
	// wrkspcDetailHash[reportingName]. The list is put after each subscription, so the stored list
	// grows through the loop; when no subscription has workspaces the previous value stays.
	public void getWorkSpaceList() {
		try {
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

				if(subscriptionAndServiceHash.containsKey(szSUbscripID+":"+reportingName)) {
					Hashtable serviceLvlNameHash = (Hashtable) subscriptionAndServiceHash.get(szSUbscripID+":"+reportingName);

					if (serviceLvlNameHash == null || serviceLvlNameHash.size() == 0)
						continue;

					// Only groups that parseJsonOut6 recorded under
					// "Microsoft.OperationalInsights/workspaces", which it sets from the resource
					// type, are queried.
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

						String result = connectHttpClientAndExecuteCmd(cmd, szSUbscripID);

						if (result == null || result.length() == 0) {
							continue;
						}

						// parseWorkspaceOut prefers properties.workspaceId over the resource id
						// and returns null for empty replies, which are skipped.
						Hashtable eachWrkspcDetail = parseWorkspaceOut(result.trim());

						if (eachWrkspcDetail == null || eachWrkspcDetail.size() == 0)
							continue;

						allSubsWorkSpaceList.add(eachWrkspcDetail);

					}
					wrkspcDetailHash.put(reportingName, allSubsWorkSpaceList);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// Refreshes the diagnostic-settings workspace list when more than 0.9 measure periods have
	// passed for this reporting name, for example 270000 ms with a 300000 ms period. query is the
	// comma-separated workspace filter.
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



    // Reads the subscription-level diagnostic settings of every subscription of this reporting
    // name, keeps the workspace ids that pass the filter, and stores their union, each once, under
    // reportingName + ":ActivityWorkSpaceIDList". The put happens only when a subscription
    // returned matching ids, so an earlier list stays when none do.
    public void getWorkSpaceListForMsInsights(String strWorkspaceFilter){

        try{

            if(subscriptionIDTable == null || subscriptionIDTable.size()==0 || !subscriptionIDTable.containsKey(reportingName)){
                return;
            }

            if(subscriptionAndServiceHash == null || subscriptionAndServiceHash.size()==0) return;

            ArrayList subsCriptionList = (ArrayList)subscriptionIDTable.get(reportingName);

            if(subsCriptionList == null || subsCriptionList.size()==0) return;

            ArrayList wrkSpcIDList = new ArrayList();

            int mssize = subsCriptionList.size();
            String strSubID = "";
            String strCommand = "";
            String outputStr="";
            strCommand = "/providers/Microsoft.insights/diagnosticSettings?$select=name,workspaceId&api-version=2021-05-01-preview";

            for(int ms = 0; ms < mssize; ms++){
                strSubID = (String)subsCriptionList.get(ms);

                if(strSubID == null || strSubID.trim().length() == 0) continue;

                strSubID = strSubID.trim();

                if(!subscriptionAndServiceHash.containsKey(strSubID+":"+reportingName)) continue;

                Hashtable AzureDetailsHash = (Hashtable)subscriptionAndServiceHash.get(strSubID+":"+reportingName);

                if(AzureDetailsHash == null || AzureDetailsHash.size()==0) continue;

                if(isDebugOn) System.out.println("["+entity+"] cmd0: "+strCommand);

                //now make call to the azure Rest URLs for different api calls
                outputStr = connectHttpClientAndExecuteCmd(strCommand, strSubID);
                if(outputStr == null || outputStr.length() == 0) continue;

                ArrayList workspaceList =  parseWorkspaceOutForInsights(outputStr.trim(),strWorkspaceFilter);
                if(workspaceList!=null && workspaceList.size()!=0){
                    int wkSize = workspaceList.size();
                    for(int w =0; w<wkSize; w++){
                        String strWkSpcID = (String)workspaceList.get(w);
                        if(strWkSpcID != null && strWkSpcID.trim().length()!=0 && !wrkSpcIDList.contains(strWkSpcID.trim())) wrkSpcIDList.add(strWkSpcID.trim());
                    }

                    wrkspcDetailHash.put(reportingName+":ActivityWorkSpaceIDList", wrkSpcIDList);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    // Filters diagnostic settings by workspace name, taken as the part of properties.workspaceId
    // after "/workspaces/". The filter is normalised by getProperCSV to ",a,b," and matched with
    // commas on both sides, ignoring case; an "all" or "none" entry accepts every setting.
    // Example: filter "WS1, ws2" gives ",WS1,ws2,", and an id ending "/workspaces/ws1" is kept.
    private ArrayList parseWorkspaceOutForInsights(String output,String strWorkspaceFilter) {

        ArrayList workspaceList = new ArrayList();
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
                    strID = replace(jobRecord.get("id").toString(),"\"","");
                }

                if(jobRecord.has("properties")){
                    JsonObject jobProperty = (JsonObject)jobRecord.get("properties");
                    if(jobProperty!=null && jobProperty.has("workspaceId")){
                        strID = replace(jobProperty.get("workspaceId").toString(),"\"","");
                        if(strID!=null){
                            if(strID.indexOf("/workspaces/")>-1){
                                strName = strID.substring(strID.indexOf("/workspaces/")+12);
                            }
                        }
                    }
                }

                // A null or blank filter gives "", which contains neither ",all," nor any
                // ",name,", so nothing is kept. A setting without workspaceId keeps its own id in
                // strID and an empty name, and is kept under all or none.
                if( (finalWSpaces.toLowerCase().indexOf(",all,")>-1) || (finalWSpaces.toLowerCase().indexOf(",none,")>-1)){
                    workspaceList.add(strID);
                }else{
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


    // Normalises a comma list into ",a,b," form with trimmed items for substring matching.
    // Example: " a , b" gives ",a,b,". Null, blank or "null" input gives "", and empty items
    // survive as ",,".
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


    // Builds a table from lower-case workspace name to id from a workspace list reply;
    // properties.workspaceId replaces the resource id when present, and entries missing either
    // value are skipped. Returns null for unparsable or empty replies.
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
                        strID = replace(jobProperty.get("workspaceId").toString(),"\"","");
                    }
                }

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


    // Fetches one page by its link, appends the raw page to outArr and recurses while the page
    // names a further link. ARM links go through executeCmdForNextLink and Graph links through
    // executeNextLinkCmdForAAD; any other strType fetches nothing. Recursion depth equals the
    // number of pages, and a failed or empty page ends the chain.
    private void collectNextLinkData(String strLink, ArrayList outArr, String strType){
        try{
            String strRespArr = "";
            String strNextLink = "";
            boolean isNextPageAvl = false;

            if(strType.equalsIgnoreCase("ARM")){
                strRespArr = executeCmdForNextLink(strLink);
            }else if(strType.equalsIgnoreCase("Graph")) {
                strRespArr = executeNextLinkCmdForAAD(strLink);
            }

            if(strRespArr == null || strRespArr.trim().length() == 0) return;

            strRespArr = strRespArr.trim();

            JsonObject jobj = getParsedJsonObject(strRespArr);
            if(jobj == null) return;

            // The link is looked up under "nextLink", then "@odata.nextLink", then "next"; the
            // first one present wins.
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
            outArr.add(strRespArr);

            if(isNextPageAvl) { //As another page is there we ll go for it
                collectNextLinkData(strNextLink, outArr, strType);
            }
        }catch(Exception e){
            String strStackTrace = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("Error", entity,  strStackTrace);
        }

    }


    // Returns the first page followed by every page reached by following its links. Example: a
    // reply whose nextLink points to a second page without a link gives [first, second]. An
    // unparsable first page gives an empty list.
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

            // A JSON null link becomes the text "null" through toString, so it is treated like a
            // missing link.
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
        return executeHttpCmdForRsrcGrph(strIn, strentity, false);
    }

    // isRetry is true for the one further try after a 429.
    private String executeHttpCmdForRsrcGrph(String strIn, StringEntity strentity, boolean isRetry)
    {
        // One POST to management.azure.com with the optional body, the Prefer: wait=180 header and
        // AzureAPITimeOut*3000 ms timeouts on both the proxy and the direct path. Returns null
        // without a cached management token, "" on failure or on a non-200 reply (apart from the
        // usual storage and subscription test case), otherwise the body.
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
            // A path starting with "//" loses one slash, so "//providers/X" becomes
            // "/providers/X".
            if(strUrl.startsWith("//")) strUrl = strUrl.substring(1);
            strUrl = validateURL(strUrl);
            HttpPost httpmethod = null;

            if (isProxyEnabled) {
                SSLContextBuilder builder = new SSLContextBuilder();

                X509HostnameVerifier hostnameVerifier = SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
                SSLConnectionSocketFactory sslConnectionFactory = new SSLConnectionSocketFactory(builder.build(), new String[]{"TLSv1.2"}, null, hostnameVerifier);


                CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                credentialsProvider.setCredentials(
                        new AuthScope(strProxyHost, Integer.parseInt(strProxyPort)),
                        new UsernamePasswordCredentials(strProxyUser, strProxyPass)
                );

                client = HttpClients.custom().setDefaultCredentialsProvider(credentialsProvider).setSSLSocketFactory(sslConnectionFactory).build();

                HttpHost proxy = new HttpHost(strProxyHost, Integer.parseInt(strProxyPort));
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
            target = new HttpHost("management.azure.com", sslPort, "https");

            //Need to set the string entity for the Query
            if(strentity!=null) httpmethod.setEntity(strentity);

            httpmethod.setHeader("Authorization", "Bearer " + authToken);
            httpmethod.setHeader("Content-Type", "application/json");
            httpmethod.setHeader("Prefer", "wait=180");

            // Only the timing differs between the two branches; each executes the request exactly
            // once.
            if(CmdExecDebugOn) sDate = new Date();
            if(CmdExecDebugOn){

                long milliseconds1 = sDate.getTime();

                response = client.execute(target, httpmethod);

                Date eDate2 = new Date();
                long milliseconds2 = eDate2.getTime();
                long tTotalTimeTakenmilli = milliseconds2 - milliseconds1;
                long tTotalTimeTakenSec = tTotalTimeTakenmilli / 1000;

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
            // A first 429 closes the client, sleeps one minute and then calls this method once more
            // with the same arguments. A 429 on that retry is handled like any other non-200 reply.
            // numAPICall is counted once per attempt.
            if(responseCode==429 && !isRetry){ //it means we have exceeded the azure call limits. Need to sleep for 1 min
                ((CloseableHttpClient)client).close();
                Thread.sleep(60*1000);
                outputStr = executeHttpCmdForRsrcGrph(strIn, strentity, true);
            }else if((responseCode != 200)) { //it means some api error occured.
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
                logToErrorFile("Error", reportingName+"["+entity+"][executeHttpCmdForWVD]", " start time =>["+sDate+"]"+"and end time =>"+eDate+" command =>"+strUrl+" and the strentity =>"+EntityUtils.toString(strentity)+", exception --> "+Strerr);
            }catch(Exception et){
                et.printStackTrace();
            }
        }finally{
            try{
                if(response!= null) response = null;
            }catch(Exception e){}

            try{
                if(client instanceof CloseableHttpClient) ((CloseableHttpClient)client).close();
            }catch(Exception e){}
            client = null;
        }

        return outputStr;
    }


    /*This function makes a plain http GET call for the given url*/
    public  String executeHttpCmdForPlain(String strIn){
        return executeHttpCmdForPlain(strIn, false);
    }

    // isRetry is true for the one further try after a 429.
    private String executeHttpCmdForPlain(String strIn, boolean isRetry){
        // Sends one GET for the absolute URL strIn through a DefaultHttpClient, with no token and
        // no proxy. Returns the body, or "" for a non-200 reply apart from the storage and
        // subscription tests' FeatureNotSupportedForAccount case, and retries once after a 429
        // following a one-minute wait. Exceptions are printed and leave the output read so far.
        String outputStr = "";
        String baseUrl = "https://management.azure.com/", strUrl = "";
        String vErrMsg = "";

        HttpResponse response = null;
        DefaultHttpClient client = null;

        try
        {
            strUrl = validateURL(strUrl);

            HttpRequestBase httpMethod = null;
            // A DefaultHttpClient with default settings: no custom TLS factory, no timeouts set
            // here and no proxy.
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
            // Same single one-minute retry as the POST path.
            if(responseCode==429 && !isRetry){ //it means we have exceeded the azure call limits. Need to sleep for 1 min
                // Shutting down the connection manager releases the connection before the
                // recursive retry builds a new client.
                client.getConnectionManager().shutdown();
                Thread.sleep(60*1000);
                outputStr = executeHttpCmdForPlain(strIn, true);
            }else if((responseCode != 200)) { //it means some api error occured.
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
            ce.printStackTrace();
        }finally{
            try{
                if(response!= null) response = null;
            }catch(Exception e){}

            try{
                if(client!= null) client.getConnectionManager().shutdown();
            }catch(Exception e){}
            client = null;
        }

        if(isDebugOn) System.out.println("["+entity+"] outputStr --->"+outputStr);

        return outputStr;
    }

		/*
	   * This method writes log information in eGAzureRequestErrorLog
     @Params level - error type , source - from where the method is called , message
     @return void
	   */

	public synchronized void logToAzureErrorFile(String level, String source, String message) {

        // Appends one line "date level source: message" to the Azure request log, creating the
        // directory and file as needed. The method is synchronized on the instance, and the writer
        // is opened and closed for every line. A null message writes nothing; open and write
        // failures are reported on standard error.
        if (message == null) return;

        String date = dateInfo.egetDate();
        try {
            File dir = new File(fileDir);
            if (!dir.exists())
      		        dir.mkdir();

            File logFile = new File(errorLogFilePath);
            if (!(logFile.exists()))
                logFile.createNewFile();

            // Size check before writing: over 5000000 bytes the current file is renamed to a ".1"
            // backup, replacing any older backup, so at most one backup exists and the next write
            // starts a new file.
            if (logFile.length() > errorFileSizeLimit) {

                String oldBackUpFilePath = fileDir + "eGAzureRequestErrorLog" + ".1";
                File oldBackUpFile = new File(oldBackUpFilePath);
                if (oldBackUpFile.exists())
                oldBackUpFile.delete();
                com.eg.EgInstallInfo.fileRename(logFile, oldBackUpFile);
            }

            // Append mode keeps earlier lines and creates the file again after a rename.
            logWriter = new PrintWriter(new FileWriter(errorLogFilePath, true));
        } catch (Exception e) {
            System.err.println("[" + source + "] Cannot open log file " + errorLogFilePath);
            return;
    }

        try {

            String logLine = new String(date + " " + level + " " + source + ": " + message);
            logWriter.println(logLine);
            logWriter.close();

        } catch (Exception e) {
            System.err.println("[" + source + "] Error while writing into log file " + errorLogFilePath);
            return;
        } finally {
            if (logWriter != null) {
                logWriter.close();
            }
        }
    }


		/**
	 * to get azure access token in case of AAD
	 * @return String error message if exists.
     */
    
    public String getAccessTokenForAADError(String resource,String userName) throws Exception{
    	// Runs the GetAccessTokenForAAD child process only to collect its error stream: each
    	// non-blank error line is logged and appended to the result after a space, and standard
    	// output is ignored. Example: error lines "a" and "b" give " a b"; no errors give "".
    	// Unlike getAccessTokenForAAD, SLF4J and instance discovery lines are not filtered out.
    	String errorMessage = "";
    	try
		{
    String GetAccessTokenForAAD_class = "GetAccessTokenForAAD";
    	String classpath  = " -cp "+ '"' +com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar;"+com.eg.EgInstallInfo.getInstallDir()+
		"/lib/eg_util.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar;"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar;" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar;"+
		com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar;"+
		com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"+
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar;" +
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar;" +
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar" + '"';

		String os = System.getProperty("os.name");
		if(os.equalsIgnoreCase("linux"))
		{
			 classpath =   " -cp " + com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar:"+com.eg.EgInstallInfo.getInstallDir()+
			"/lib/eg_util.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar:"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar:" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar:" +
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar:"+
		 com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar:"+
		 com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar";
		}

			String ver = System.getProperty("java.version");
			String createDumpCmd="";
			if(ver.compareTo("10.0" )> 0)
			{
				createDumpCmd = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if( os != null && os.toLowerCase().indexOf("win") >=0 )
				{
					createDumpCmd = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			}
			else if( ver.compareTo("1.7")> 0)
			{
				createDumpCmd =  "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
    // Besides the crash-file options, these calls set the system properties Whoami=agent and
    // EnableHighSecurity=true for the child JVM and add eg_helper.jar to its classpath.
    String options = createDumpCmd + " -DWhoami=agent"+
    " -DEnableHighSecurity=true ";
		String javaPath = com.eg.EgInstallInfo.getInstallDir() + "/jre/bin/java ";
    String procComplet = "";
    if(isProxyEnabled) {

				procComplet = javaPath + options + classpath + " " + GetAccessTokenForAAD_class + "  " +tenant_id+" "+client_id+" "+
											resource+" "+userName+" "
											+strProxyHost+" "+strProxyPort+" "+strProxyUser;
			}
			else {
				procComplet = javaPath + options + classpath + " " + GetAccessTokenForAAD_class + "  " +tenant_id+" "+client_id+" "+resource+" "+userName;
     }
			ArrayList invOutput = EgUtilities.createInstance().getExecOutputLines(procComplet, 0, GetAccessTokenForAAD_class, false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(invOutput != null && invOutput.size() >= 2) {

					ArrayList stdOutput = (ArrayList)invOutput.get(0);
					ArrayList errOutput = (ArrayList)invOutput.get(1);

					if(errOutput != null && errOutput.size() > 0) {

						for(int i=0, size = errOutput.size(); i< size; i++) {

							String errorStr = (String)errOutput.get(i);

							if(errorStr == null || errorStr.trim().length() == 0 ) continue;

							String error = errorStr.trim();

							errorMessage += " " +error.trim();

							String sourceMessage = "[AzureARMTestBase getAccessTokenForAAD]";
							logToErrorFile("ERROR",sourceMessage,error);

				}
			}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
					return errorMessage;
		}

    
    /**
	 * to get azure access token.
	 * @return String error message if exists.
*/


	public String getAccessTokenforErrors() throws Exception{
		// Error-stream counterpart for the management token: runs GetAccessToken with the same
		// arguments as getAccessToken and returns the concatenated error lines, each after a
		// space, or "" when there are none. Exceptions are logged and the text gathered so far is
		// returned.
		String errorMessage = "";
	try
	{
	String GetAccessToken_class = "GetAccessToken";
	String classpath  = " -cp "+ '"' +com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar;"+com.eg.EgInstallInfo.getInstallDir()+
	"/lib/eg_util.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar;"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar;" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar;"+
	com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar;"+
	com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"+
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar;" +
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar;" +
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar" + '"';

	String os = System.getProperty("os.name");
	if(os.equalsIgnoreCase("linux"))
		{
			 classpath =   " -cp " + com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar:"+com.eg.EgInstallInfo.getInstallDir()+
			"/lib/eg_util.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar:"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar:" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar:" +
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar:"+
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar";
		}

		String ver = System.getProperty("java.version");
		String createDumpCmd="";
		if(ver.compareTo("10.0" )> 0)
		{
			createDumpCmd = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
			if( os != null && os.toLowerCase().indexOf("win") >=0 )
			{
				createDumpCmd = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
			}
		}
		else if( ver.compareTo("1.7")> 0)
		{
			createDumpCmd =  "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
		}
	String options = createDumpCmd + " -DWhoami=agent"+
	" -DEnableHighSecurity=true ";
	String javaPath = com.eg.EgInstallInfo.getInstallDir() + "/jre/bin/java ";
	String procComplet = "";
if(isProxyEnabled) {

			procComplet = javaPath + options + classpath + " " + GetAccessToken_class + "  " +tenant_id+" "+client_id+" "+
										strProxyHost+" "+strProxyPort+" "+strProxyUser;
		}
		else {
			procComplet = javaPath + options + classpath + " " + GetAccessToken_class + "  " +tenant_id+" "+client_id;
 }
	   EgUtilities eu = EgUtilities.createInstance();
	if(isDebugOn) {System.out.println("[" + entity + "] [getAccessToken] Get ExecOutputLine start time =>" + new Date());}
	ArrayList invOutput = eu.getExecOutputLines(procComplet, 0, GetAccessToken_class, false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);
	if(isDebugOn) {System.out.println("[" + entity + "] [getAccessToken] Get ExecOutputLine end time =>" + new Date());}
	if(invOutput != null && invOutput.size() >= 2) {

					ArrayList stdOutput = (ArrayList)invOutput.get(0);
					ArrayList errOutput = (ArrayList)invOutput.get(1);

					if(errOutput != null && errOutput.size() > 0) {

						for(int i=0, size = errOutput.size(); i< size; i++) {

							String errorStr = (String)errOutput.get(i);

							if(errorStr == null || errorStr.trim().length() == 0 ) continue;

							String error = errorStr.trim();

							errorMessage += " " +error.trim();
							String sourceMessage = "[AzureARMTestBase getAccessToken]";
							logToErrorFile("ERROR",sourceMessage,error);

				}
			}
			}
		}
		catch(Exception e)
		{
			String error = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,error);
		}
			return errorMessage;
	}
}
