import com.eg.EgInstallInfo;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

@SuppressWarnings({"serial", "unused", "unchecked", "rawtypes"})
public class AzureARMTestBase extends GenericTest {

    private static String sync = new String("uk");
    public String syncString = new String("ukl");
    private static Hashtable lastTimeHash = new Hashtable();
    public static Hashtable syncStringHash = new Hashtable();
    private static Hashtable azureCountHash = new Hashtable();
    private static Hashtable tokenTimeHash = new Hashtable(); // stores the time of AccessToken generation for a server.
    private String tenant_id;
    private String client_id;
    private String client_pwd;
    public static Hashtable AzureAccessTokenHash = new Hashtable();
    public static Hashtable resGrpTable = new Hashtable();
    private long lastTime = 0;
    public static int azureCnt = 0;
    public boolean isDebugOn = false;
    private String vm = new String("azureCount");

    private static long tokenRefreshPeriod = 0;
    private static long tokenRefreshPeriodForLogAnalytic = 0;
    private static long tokenRefreshPeriodForAAD = 0;
    private static int AzureAPITimeOut = 100;
    public static Hashtable API_hash = new Hashtable();
    private int mPeriod = 5;

    public static Hashtable StorageMetric_hash = new Hashtable();
    public static Hashtable URL_percent_encoding = new Hashtable();
    public static Hashtable provider_nameSpace = new Hashtable();
    public static Hashtable location_format_hash = new Hashtable();
    public static Hashtable resourceLocationHash = new Hashtable();
    public static Hashtable tokenTimeHashForAAD = new Hashtable();
    public static Hashtable tokenTimeHashForLogAnalytic = new Hashtable();
    public static Hashtable AzureAccessTokenHashForAAD = new Hashtable();
    public static Hashtable AzureAccessTokenHashForLogAnalytic = new Hashtable();

    public static String graphVersion = "beta";

    private final static long responseTimeLimit = 60;//responseTimeLimitInSeconds
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale("", ""));
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

    public static Hashtable workSpaceDescHash = new Hashtable();
    public static Hashtable hostPoolDescHash = new Hashtable();
    public static Hashtable appGroupDescHash = new Hashtable();
    public static Hashtable webaccesHash = new Hashtable();
    public static Hashtable webappsrvHash = new Hashtable();

    private int wvdResetLimit = 20;
    private static Hashtable wvdDescCountHash = new Hashtable();
    private static long lastCollectedTime = 0;
    private String wrkspcSync = new String("WorkSpaceSync");
    public static Hashtable wrkspcDetailHash = new Hashtable();
    public static Hashtable wrkspcFilterHash = new Hashtable();
    public static Hashtable lastCollectedTimeHash = new Hashtable();

    public boolean isProxyEnabled = false;
    public String strProxyHost = "";
    public String strProxyPort = "";
    public String strProxyUser = "";
    public String strProxyPass = "";

    public static final String managementTargetIp = "management.azure.com";
    public static final String graphTargetIp = "graph.microsoft.com";
    public static final String logAnalyticEndPoint = "api.loganalytics.io";

    public static final int sslPort = 443;

    public static final String sslProtocol = "https";
    public static final String nonSslProtocol = "http";

    private String azr_subscriptionID = "";
    public boolean withoutSubscriptionID = false;
    public static Hashtable subscriptionIDTable = new Hashtable();

    public static Hashtable subscriptionAndServiceHash = new Hashtable();

    public static Hashtable diskHashTable = new Hashtable();

    public static Hashtable OSAndDataDiskTableHash = new Hashtable();

    public static Hashtable hostPoolIdHash = new Hashtable();

    public static Hashtable hostPoolDiagStngHash = new Hashtable();

    public int numAPICall = 0;

    private boolean CmdExecDebugOn = true;

    public long APIProcessTime = 0;

    private static Hashtable lastCollectedActivityLogTimeHash = new Hashtable();

    public static Hashtable WVDConnectionHash = new Hashtable();
    public static Hashtable WVDManagementHash = new Hashtable();
    public static Hashtable WVDCheckPointsHash = new Hashtable();
    public static Hashtable WVDErrorsHash = new Hashtable();
    public static Hashtable WVDFeedsHash = new Hashtable();
    public static Hashtable WVDAgentHealthHash = new Hashtable();
    public static Hashtable WVDConnNtwrkDataHash = new Hashtable();

    public static Hashtable resourceCollectionTimeHash = new Hashtable();

    public static Hashtable formatCollectionTimeHash = new Hashtable();

    public static Hashtable resourcesBasedOnSubScripId = new Hashtable();

    public static Hashtable AppServiceHash = new Hashtable();

    private static final int errorFileSizeLimit = 5000000;

    private static final int logFileSizeLimit = 100000000;

    private String fileDir = EgInstallInfo.getInstallDir() + "/agent/logs/";
    private String errorLogFilePath = fileDir + "eGAzureRequestErrorLog";
    private PrintWriter logWriter;
    private SimpleDateFormat dateFormatWithGmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", new Locale("", ""));

    public AzureARMTestBase(String paramList[]) {

        super(paramList);
        needAgentlessDD = true;
        tenant_id = getValueForParam("tenant_id");
        client_id = getValueForParam("client_id");
        // "client_password" takes precedence over the older "client_pwd" parameter
        String temp = getValueForParam("client_password");
        // A value that is blank, "none" or "null" in any case counts as absent, so the code falls
        // back to the older "client_pwd" parameter and finally to an empty string; client_pwd is
        // therefore never null after this block.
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
            // A non-empty password is masked with asterisks; an empty one is printed as is, so the
            // log shows whether a password was supplied without revealing it.
            System.out.println("[" + entity + "] client_pwd ->" + (client_pwd != null && client_pwd.length() > 0 ? "********" : client_pwd));
        }

        // All instances share one static lock here, so two tests with the same reportingName
        // cannot both register it and both take an AzureCount number.
        synchronized (sync) {
            // Only the first instance for a reportingName creates the shared lock string; later
            // instances reuse it, so every test reporting under the same name synchronizes on one
            // object.
            if ((String) syncStringHash.get(reportingName) == null) {
                // A fresh String is built on purpose: locking on the reportingName object itself
                // could share its monitor with unrelated code that holds the same interned
                // literal.
                String temp_syncString = new String(reportingName);
                syncStringHash.put(reportingName, temp_syncString);
                String str = new String("AzureCount_" + azureCnt);
                // azureCnt only grows, so each new reportingName gets a distinct label such as
                // "AzureCount_0", then "AzureCount_1".
                azureCnt++;
                azureCountHash.put(reportingName, str);
                // Seeds the shared last-time entry once per reportingName; fillObjects below
                // overwrites it with this instance's lastTime anyway.
                if (!lastTimeHash.containsKey(reportingName)) {
                    Long temp_lastTime = new Long(lastTime);
                    lastTimeHash.put(reportingName, temp_lastTime);
                }
            }
            syncString = (String) syncStringHash.get(reportingName);
        }

        // Missing credentials are only reported on stderr; construction continues, and token
        // requests later run with whatever value is held here.
        if (tenant_id == null || tenant_id.length() <= 0 || tenant_id.equalsIgnoreCase("none") || tenant_id.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base tenant_id not available. Please provide it in test config");
        } else {
            tenant_id = tenant_id.trim();
        }

        if (client_id == null || client_id.length() <= 0 || client_id.equalsIgnoreCase("none") || client_id.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base azure client_id not available. Please provide it in test config");
        } else {
            client_id = client_id.trim();
            // Discovery is switched on for every instance that has a usable client_id, not just
            // the first one.
            AgentDiscovery.isToRunDiscovery = true;
        }

        if (client_pwd == null || client_pwd.length() <= 0 || client_pwd.equalsIgnoreCase("none") || client_pwd.equalsIgnoreCase("null")) {
            System.err.println("[" + entity + "] Base azure client_pwd not available. Please provide it in test config");
        } else {
            client_pwd = client_pwd.trim();
        }

        String tmp = getValueForParam("Log_Analytics_Workspace_name");
        if (tmp != null && tmp.trim().length() > 0) {
            // The workspace filter is shared per reportingName and merged across instances:
            // trimmed names are appended, and duplicates and blank entries are skipped.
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
            // "all", "none" and "null" mean no subscription filter, so azr_subscriptionID stays
            // empty and withoutSubscriptionID stays false; despite its name, the flag is true only
            // when a specific ID is given.
            if ((!tmp.equalsIgnoreCase("null")) && (!tmp.equalsIgnoreCase("none")) && (!tmp.equalsIgnoreCase("all"))) {
                azr_subscriptionID = tmp;
                withoutSubscriptionID = true;
            }//end of if
        }//end of if (tmp != null && tmp.trim().length() > 0)

        fillObjects();

        // The three refresh periods are static and shared by all instances; each constructor
        // resets them to the configured period, which also discards any period derived from an
        // earlier token's expiry.
        tokenRefreshPeriod = getTokenRefreshPeriod();
        tokenRefreshPeriodForLogAnalytic = tokenRefreshPeriod;
        tokenRefreshPeriodForAAD = tokenRefreshPeriod;
        // measurePeriod is in milliseconds, so 300000 becomes 5 minutes; the integer division
        // drops any remainder.
        mPeriod = (int) measurePeriod / 60000;

        // These characters are replaced with percent-escapes before they go into request URLs;
        // each constructor writes the same entries into this shared table again.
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
        // This key is put again at the end of the list, so "Diagnostic" is the value that remains
        // and this empty value never takes effect.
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

        // A proxy is used only when both host and port are non-blank and neither is "none"; user
        // and password are optional.
        if ((strProxyHost != null && strProxyHost.trim().length() > 0) && (!strProxyHost.equalsIgnoreCase("none")) && (strProxyPort != null && strProxyPort.trim().length() > 0) && (!strProxyPort.equalsIgnoreCase("none"))) {
            isProxyEnabled = true;
        } else {
            isProxyEnabled = false;
        }//end of if
    }


    // Loads the last time stored for this reportingName into the instance field, leaving the field
    // unchanged when no entry exists.
    private void getObjects() {
        if (lastTimeHash != null && lastTimeHash.containsKey(reportingName)) {
            Long temp_lastTime = (Long) lastTimeHash.get(reportingName);
            if (temp_lastTime != null) {
                lastTime = temp_lastTime.longValue();
            }
        }

    }

    // Stores this instance's lastTime as the shared value for its reportingName, replacing any
    // earlier one.
    private void fillObjects() {
        Long temp_lastTime = new Long(lastTime);
        lastTimeHash.put(reportingName, temp_lastTime);
    }


    private void fillObjectsResourceCollection(String query, long timeStamp) {
        resourceCollectionTimeHash.put(query, timeStamp);
    }

    // Ensures a management-API access token for reportingName is cached in AzureAccessTokenHash. A
    // new token is fetched when the cached one is older than tokenRefreshPeriod or none exists;
    // otherwise the cached token is reused. Exceptions are logged and not rethrown.
    public void getAuthendication() {
        String accessToken = "",
                authorizationUrl = "https://login.windows.net/",
                resource = "https://management.azure.com/";
        ArrayList keyVal = null;
        long contentLength = 0;
        Object serverOutput = null;
        try {
            long methodTime = System.currentTimeMillis();
            // Locks on the string shared per reportingName, so instances with the same name fetch
            // a token at most one at a time, while different names proceed in parallel.
            synchronized (syncString) {
                if (tokenTimeHash != null && tokenTimeHash.containsKey(reportingName)) {
                    Long lastCheckTime = (Long) tokenTimeHash.get(reportingName);
                    long diffTime = 0;
                    Date startDate = null;
                    Date endDate = null;
                    long startTime = 0;
                    long endTime = 0;

                    // Example: with a token one hour old and a 55-minute period, 3600000 - cached
                    // time >= 3300000, so a new token is requested.
                    if (((methodTime - lastCheckTime.longValue()) >= tokenRefreshPeriod)) {
                        if (isDebugOn) {
                            startDate = new Date();
                            startTime = startDate.getTime();
                        }
                        accessToken = getAccessToken();
                        long responseLength = 0;
                        if (accessToken != null && accessToken.trim().length() > 0) {
                            // getTokenVal is expected to return exactly the token and its
                            // lifetime; any other size leaves the cache unchanged, and the old
                            // token is then dropped below if nothing usable came back.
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
                                    // The fetch is stamped with methodTime, the moment this call
                                    // began, so time spent waiting for the lock or the response
                                    // counts toward the next refresh.
                                    tokenTimeHash.put(reportingName, new Long(methodTime));
                                }
                            } catch (Exception nfe) {
                            }
                        }
                        if (isDebugOn) {
                            endDate = new Date();
                            endTime = endDate.getTime();
                            long timeConsumed = (endTime - startTime) / 1000;
                            // A slow fetch is written to the error file only when debugging is on
                            // and it took more than responseTimeLimit, that is 60 seconds.
                            if ((timeConsumed > responseTimeLimit) && isDebugOn) {
                                String timeString = "Getting access token from azure, startTime --->" + startDate + ", endTime--->" + endDate + ", time taken to respond --->" + timeConsumed + " seconds";
                                logToAzureErrorFile("Info", reportingName + "[" + entity + "]", timeString);
                            }

                        }
                    } else {
                        accessToken = (String) AzureAccessTokenHash.get(reportingName);
                    }
                } else {
                    Date startDate = null;
                    Date endDate = null;
                    long startTime = 0;
                    long endTime = 0;

                    if (isDebugOn) {
                        startDate = new Date();
                        startTime = startDate.getTime();
                    }
                    // With no recorded time but a cached token, the cached token is reused and no
                    // fetch is made.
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
                // A failed or empty fetch clears both the token and its timestamp, so the next
                // call takes the first-fetch path instead of reusing a token that may be stale.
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
}
