/*
 * Collects monitoring data for one Azure application gateway each time computeMeasures runs. It
 * moves a UTC time window forward, reads the gateway resource through the Resource Manager API to
 * build detail rows and settings lists, reads averaged and summed values from the metrics API, and
 * counts requests from the access log in a Log Analytics workspace. That workspace is found from
 * the gateway's diagnostic settings. All values are merged into one map keyed by lowercase metric
 * name and reported in mtrcsNameArr order. Detail rows go into the public Hashtables under one
 * descriptor. Gateway data is reused for six hours and the workspace id for a day.
 */
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * State carried from one call of computeMeasures to the next: the window ends, both reuse
 * deadlines, the reused lists and the workspace id. A new instance starts with isFirstTime set and
 * both deadlines at zero, so its first call fetches everything.
 */
public class AzrAppGtwayTest extends AzureARMTestBase {
	
	private static final String className = "AzrAppGtwayTest";
	/**
	 * Both flags start false and nothing shown sets them. With isDebug false, exceptions are
	 * written through logToErrorFile instead of logForDebug, and the debug traces are skipped.
	 */
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit = false;
	
	private static final String CONST_EXCEPTION = "EXCEPTION";
	private static final String CONST_DEBUG = "DEBUG";
	private static final String CONST_HYPEN = "-";
	/**
	 * Field separator inside every detail row built here. A field value that itself contains "~!~"
	 * would shift every field after it in that row.
	 */
	private static final String CONST_DD_SPRTR = "~!~";
	
	/**
	 * Keys of the map that getAppGtwayStngsDtls returns. That method puts string literals equal to
	 * these values, so a change here must be matched there, or computeMeasures will read back
	 * empty lists.
	 */
	private static final String CONST_BACKEND_HTTP_SLCTN = "CONST_BACKEND_HTTP_SLCTN";
	private static final String CONST_FRNTENDIP_CNFG = "CONST_FRNTENDIP_CNFG";
	private static final String CONST_LISTNERS = "CONST_LISTNERS";
	private static final String CONST_RULES = "CONST_RULES";
	
	/**
	 * The ISO pattern is used for the metrics timespan and for parsing timeStamp_t in log rows.
	 * dateFrmtFrWvd uses a space instead of the T and supplies the KQL datetime() bounds. Both are
	 * static and are switched to UTC in the constructor.
	 */
	private static SimpleDateFormat dateFrmtFrKql = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static SimpleDateFormat dateFrmtFrWvd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss'Z'");
	/**
	 * Shared converter used only by getManagerTimeVal, for failed-request timestamps.
	 */
	private static EgDateInfo dateInfo = new EgDateInfo();
	
	/** VARIABLES FOR MEASURES INTERVAL */
	private String strtTimeUtcQry =  null;
	/**
	 * strtTimeUtcQry and endTimeUtcQry bound the metrics timespan. Each run moves the old end into
	 * the start, so consecutive windows meet with no gap and no overlap.
	 */
	private String endTimeUtcQry = null; 
	/** VARIABLES FOR ACTIVITY LOGS INTERVAL */
	private String actvtyLgsFromDate = null;
	private String actvtyLgsToDate = null;
	/**
	 * Makes the first run seed all four bounds. On that run both activity-log bounds hold the same
	 * instant, so the KQL range ">= from and < to" matches no rows, and the first run counts zero
	 * requests.
	 */
	private boolean isFirstTime = true;
	/** EOF VARIABLES FOR ACTIVITY LOGS AND MEASURES INTERVAL */

	/** VARIABLES FOR CACHING MEASURES */
	private long limitTime = 0;
	/**
	 * 6*60*60*1000 = 21,600,000 ms, six hours. limitTime holds the instant until which the reused
	 * gateway rows and settings stay in use.
	 */
	private int cnstCacheTime = 6*60*60*1000;
	/** EOF VARIABLES FOR CACHING MEASURES */
	
	/** VARIABLES FOR MEASURES INTERVAL IN MILLISECONDS', PLEASE DONT CHANGE IT */
	private static final int minTimeIntrvlInMs = 5*60*1000;
	/** EOF VARIABLES FOR MEASURES INTERVAL IN MILLISECONDS', PLEASE DONT CHANGE IT */

	/** ORDER MATTERS, PLEASE DON'T CHANGE IT */
	private static final String[] mtrcsNameArr = {"app_gateway_details","applicationgatewaytotaltime","backendconnecttime",
			"backendfirstbyteresponsetime","backendlastbyteresponsetime",
			"backendresponsestatus","bytesreceived","bytessent","totalDataTransfered",
			"clientrtt","tlsprotocol","capacityunits","computeunits",
			"currentconnections","estimatedbilledcapacityunits","failedrequests",
			"fixedbillablecapacityunits","healthyhostcount",
			"newconnectionspersecond","avgrequestcountperhealthyhost","responsestatus",
			"throughput","totalrequests","unhealthyhostcount","FailedrequestsPrcent"
	};
	/** EOF ORDER MATTERS, PLEASE DON'T CHANGE IT */
	
	private final static String CONST_APP_GTWAY_AVG_METRICS_URI_PARAM = "/providers/microsoft.Insights/metrics?metricnames=Throughput,UnhealthyHostCount,HealthyHostCount,AvgRequestCountPerHealthyHost,NewConnectionsPerSecond,CapacityUnits,FixedBillableCapacityUnits,"
																	+ "EstimatedBilledCapacityUnits,ComputeUnits,ClientRtt,ApplicationGatewayTotalTime,"
																	+ "BackendConnectTime,BackendFirstByteResponseTime,BackendLastByteResponseTime&aggregation=average&api-version=2019-07-01&interval=PT5M&timespan=";
	/**
	 * The averaged set uses 5-minute buckets and the summed set 1-minute buckets. The two metric
	 * name lists share no name, so merging both parsed maps with putAll never lets one overwrite
	 * the other. Both strings end with "timespan=", and computeMeasures appends "start/end".
	 */
	private final static String CONST_APP_GTWAY_TTL_METRICS_URI_PARAM = "/providers/microsoft.Insights/metrics?metricnames=TotalRequests,FailedRequests,ResponseStatus,"
																	+ "CurrentConnections,BackendResponseStatus,TlsProtocol,BytesSent,BytesReceived&aggregation=total&api-version=2019-07-01&interval=PT1M&timespan=";
	

	/** INPUTS */
	public String subscription_ID = null;
	/**
	 * These fields stay null when the matching parameter is blank. computeMeasures then logs a
	 * message and records no measures.
	 */
	private String resourceGrpName = null;
	private String appGatewayName = null;
	/** EOF INPUTS */
	
	/**CONST VALUES */
	private static final long MB_IN_BYTES = 1000 * 1000;
	/**
	 * Decimal units. getPrsdAppGtwayMetrics divides Throughput by 1000 and the summed byte counts
	 * by 1,000,000.
	 */
	private static final long KB_IN_BYTES = 1000;
	/**EOF CONST VALUES */
	

	public Hashtable appGtwayDtls_DD = new Hashtable();
	public Hashtable bckEndHttpSlctn_DD = new Hashtable();
	public Hashtable frntEndIpCnfgrtns_DD = new Hashtable();
	public Hashtable lstners_DD = new Hashtable();
	public Hashtable rules_DD = new Hashtable();
	public Hashtable failedRqsts_DD = new Hashtable();
	/** VARIABLES FOR CACHING APPGTWAY DTLS AND SETTINGS */
	private ArrayList prevAppGtwayDtls = new ArrayList();
	/**
	 * These hold the last successful parse of the gateway resource and are reused while limitTime
	 * lies in the future. Both start empty, so a failed first fetch leaves empty lists in use for
	 * six hours.
	 */
	private HashMap prevAppGtwaySettingsDtls = new HashMap();
	
	/** VARIABLES FOR CACHING WORKSPACE DTLS */
	private long limitTimeFrWrkSpc = 0;
	/**
	 * 24*60*60*1000 = 86,400,000 ms. workSpaceId is kept for that long before the diagnostic
	 * settings are read again, even when it is null.
	 */
	private int cnstCacheTimeFrWrkSpc = 24*60*60*1000;

	private String workSpaceId = null;
	
	
	
    
    /**
     * Reads the three inputs and switches both static formatters to UTC. As a result, the window
     * strings and the parsed log timestamps are in UTC whatever the host's time zone is.
     */
    public AzrAppGtwayTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        
        this.isNewDynamicInfoTest = true;
        dateFrmtFrKql.setTimeZone(TimeZone.getTimeZone("UTC"));
        dateFrmtFrWvd.setTimeZone(TimeZone.getTimeZone("UTC"));
        
        
        /** INPUTS */
        String tempVal = null;
        tempVal = this.getValueForParam("Subscription_ID");
    	// Whitespace-only values are ignored. A value that is kept is not trimmed, so any
    	// surrounding spaces go into the request paths and the descriptor.
    	if(tempVal!=null && tempVal.trim().length()>0) subscription_ID = tempVal;
    	
    	tempVal = null;
        tempVal = this.getValueForParam("Resource_Group");
    	if(tempVal!=null && tempVal.trim().length()>0) resourceGrpName = tempVal;
    	
    	tempVal = null;
        tempVal = this.getValueForParam("Application_Gateway");
    	if(tempVal!=null && tempVal.trim().length()>0) appGatewayName = tempVal;
        /** EOF INPUTS */
        
         
		
    }
    
    @Override
    public void freeTest() {
		// Only the descriptor tables are emptied. The reuse caches, window bounds and workSpaceId
		// stay as they are, and the next run still uses them.
		appGtwayDtls_DD.clear();
		bckEndHttpSlctn_DD.clear();
		frntEndIpCnfgrtns_DD.clear();
		lstners_DD.clear();
		rules_DD.clear();
		failedRqsts_DD.clear();
    }

	/**
	 * Returns null when the call throws or the response is blank. Otherwise it returns a list of
	 * page strings from collectPaginatedData when isPagntdDataNeed is set, or a one-element list
	 * holding the raw response. Callers check for null and for size > 0 before calling get(0).
	 */
	private ArrayList getJsnResponse(String qryString, boolean isPagntdDataNeed) {
		String methodName = "getJsnResponse";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName,
					"restUrl: " + qryString + ", isPagntdDataNeed: " + isPagntdDataNeed, null);
		
		ArrayList dataArr = null;
		
		try {
			// subscription_ID goes with every call. Each path built in this class for this method
			// starts at "/resourceGroups/".
			String allResponse = connectHttpClientAndExecuteCmd(qryString,subscription_ID);
			if(allResponse!=null && allResponse.trim().length()>0) {
				if(isPagntdDataNeed) {
					/** COLLECT THE PAGINATED DATA */
					dataArr = collectPaginatedData(allResponse, "ARM");
				} else {
					/** KEEP THE RAW RESPONSE */
					dataArr = new ArrayList();
					dataArr.add(allResponse);
				}
			}
			
		} catch(Exception ex) {
			// The failure is logged and swallowed, so the method returns null and each caller
			// falls back to its own defaults.
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg  = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("Error", entity, errMsg);
			}
		}
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName,
					"metricCollectList: " + dataArr, null);
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return dataArr;
	}


    /**
     * The below method will be called while invoking the agent
     */
    public void computeMeasures(Hashtable dataStoreInfo) {
		// Runs one collection pass in this order: move the windows, authenticate, find the
		// workspace, read or reuse the gateway details, count requests from the logs, read both
		// metric sets, merge everything into appGtwayDtls, and report it. Values follow
		// mtrcsNameArr order, then four settings counts come last. An exception that reaches this
		// method ends the pass without adding measures.
		String methodName = "computeMeasures";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

        try
        {
        	// One timestamp serves both kinds of window, so the metrics window and the
        	// activity-log window end at the same instant.
        	Calendar startLimit = Calendar.getInstance();
    		if(isFirstTime) {
    			actvtyLgsToDate = dateFrmtFrWvd.format(startLimit.getTime());
				actvtyLgsFromDate = dateFrmtFrWvd.format(startLimit.getTime());
        		
        		endTimeUtcQry = dateFrmtFrKql.format(startLimit.getTime());
        		// The first metrics window reaches back minTimeIntrvlInMs, which is 300,000 ms.
        		// For example, a run at 10:00:00 UTC queries 09:55:00Z to 10:00:00Z.
        		startLimit.add(Calendar.MILLISECOND, -minTimeIntrvlInMs);
        		strtTimeUtcQry = dateFrmtFrKql.format(startLimit.getTime());
        		
        		isFirstTime = false;
        	} else {
        		// Later runs start where the previous run ended. If the last run ended at 10:00:00
        		// and this one starts at 10:05:00, both windows cover 10:00:00 to 10:05:00, each
        		// in its own format.
        		actvtyLgsFromDate = actvtyLgsToDate;
        		actvtyLgsToDate = dateFrmtFrWvd.format(startLimit.getTime());
        		
        		strtTimeUtcQry = endTimeUtcQry; 
        		endTimeUtcQry = dateFrmtFrKql.format(startLimit.getTime());	
        	}
    		if (isDebug)
    			logForDebug(CONST_DEBUG, className, methodName, "actvtyLgsFromDate: " + actvtyLgsFromDate, null);
    		if (isDebug)
    			logForDebug(CONST_DEBUG, className, methodName, "actvtyLgsToDate: " + actvtyLgsToDate, null);
    		if (isDebug)
    			logForDebug(CONST_DEBUG, className, methodName, "strtTimeUtcQry: " + strtTimeUtcQry, null);
    		if (isDebug)
    			logForDebug(CONST_DEBUG, className, methodName, "endTimeUtcQry: " + endTimeUtcQry, null);
        		
        	// These three inherited calls come before any request is built in this pass.
        	getAuthendication();
        	collectCommonData();
        	getAuthendicationForLogAnalytics();

            // All three inputs must be non-blank. Otherwise nothing is queried and no measure is
            // added.
            if (subscription_ID!=null && subscription_ID.trim().length()>0 && 
            		resourceGrpName!=null && resourceGrpName.trim().length()>0 &&
            		appGatewayName!=null && appGatewayName.trim().length()>0) {
            	
            	String appGtwayAvgMtrcsQry = null;
        		String appGtwayTtlMtrcsQry = null;
        		String gtwayWorkSpacesQry = null;

        		ArrayList appGtwayAvgMtrcsJsnRspns = null;
        		ArrayList appGtwayTtlMtrcsJsnRspns = null;
        		ArrayList azrAppGtwaysJsnRspns = null;
        		
        		HashMap allRqstDtls = new HashMap();
        		ArrayList failedRqsts = new ArrayList();
        		HashMap appGtwayDtls = new HashMap();
        		
        		
        		HashMap crntAppGtwaySettingsDtls = new HashMap();

        		String crntDscrtptr = null;
        		String crntAppGtwayJsnRspns = null;
        		
        		ArrayList appGtwayDtlsArr = new ArrayList();

        		// These are the defaults when there is no workspace or no log data: zero requests,
        		// zero failures and a 0 percent failure rate, which are still reported.
        		int failedCount = 0;
	    		int totalRqsts = 0;
	    		double failedRqstsPrcnt = 0;

	    		/** GET WORKSPACE NAME */
	    		long crntTime = new Date().getTime();
	    		// limitTimeFrWrkSpc starts at 0, so the first run always looks up the workspace.
	    		// The deadline is reset even when no workspace is found.
	    		if(limitTimeFrWrkSpc <= crntTime) {
	    			gtwayWorkSpacesQry = "/resourceGroups/" + resourceGrpName + "/providers/Microsoft.Network/applicationGateways/" + appGatewayName + 
	    					"/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview";
	    			workSpaceId = getGtwayWorkspace(gtwayWorkSpacesQry);
	    			
	    			// The deadline is taken after the lookup returns, so the next lookup is due 24
	    			// hours after this one finished.
	    			limitTimeFrWrkSpc = new Date().getTime() + cnstCacheTimeFrWrkSpc;
	    		}
	    		/** EOF  GET WORKSPACE NAME */
	    		
	    		if(limitTime > crntTime) {
	    			// While within the six hours, the earlier rows and settings are reused by
	    			// reference and no gateway request is made.
	    			appGtwayDtlsArr = prevAppGtwayDtls;
	    			crntAppGtwaySettingsDtls = prevAppGtwaySettingsDtls;
	    		} else {
	    			// The gateway resource is read as pages. The same page list feeds
	    			// getAzrAppGtwaysDtls for the detail rows and getAppGtwayStngsDtls for the
	    			// settings lists.
	    			crntAppGtwayJsnRspns = "/resourceGroups/" + resourceGrpName + "/providers/Microsoft.Network/applicationGateways/" + appGatewayName + "?api-version=2022-07-01";
	    			azrAppGtwaysJsnRspns = getJsnResponse(crntAppGtwayJsnRspns, true);

		    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwyDtlsJsnRspns: " + azrAppGtwaysJsnRspns, null);
		    		
	    			if(azrAppGtwaysJsnRspns!=null && azrAppGtwaysJsnRspns.size()>0) {
	    				
	    				appGtwayDtlsArr = getAzrAppGtwaysDtls(azrAppGtwaysJsnRspns);
	    				if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "crntAppGtwayDtls: " + appGtwayDtlsArr, null);
	    				
	    				crntAppGtwaySettingsDtls = getAppGtwayStngsDtls(azrAppGtwaysJsnRspns);
	    				if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "crntAppGtwaySettingsDtls: " + crntAppGtwaySettingsDtls, null);

	    				// The stored copies are replaced only after a non-empty response, but
	    				// limitTime below advances either way. A failed read therefore keeps the
	    				// earlier copies, or empty lists if there are none, for the next six
	    				// hours, while this run reports empty results.
	    				prevAppGtwayDtls = appGtwayDtlsArr;
	    				prevAppGtwaySettingsDtls = crntAppGtwaySettingsDtls;
	    			}
	    			limitTime =  new Date().getTime() +  cnstCacheTime;
	    		}
	    		
	    		
	    		// With no workspace, allRqstDtls stays an empty map, so the totals and failures
	    		// keep their zero defaults.
	    		if(workSpaceId!=null && workSpaceId.trim().length()>0) {
	    			
	    			allRqstDtls = getAllRequestDtls(workSpaceId + "/query?api-version=2017-10-01");
	    		}
	    		/**
	    		 * {"FailedRequests", ArrayList}
	    		 * {"totalrequests",value}
	    		 */
	    		
	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "totalRqstDtls: " + allRqstDtls, null);

	    		if(allRqstDtls != null) {
	    			
	    			if(allRqstDtls.get("totalrequests") != null) {
	    				// This counts every access-log row in the window, successful or not. It
	    				// later replaces the TotalRequests value from the metrics API in
	    				// appGtwayDtls.
	    				totalRqsts = Integer.valueOf(String.valueOf(allRqstDtls.get("totalrequests")));
	    			}
	    			
	    			if(allRqstDtls.get("FailedRequests") != null) {
	    				failedRqsts = (ArrayList) allRqstDtls.get("FailedRequests");
	    				// failedCount is the number of log rows with HTTP status 400 or above. The
	    				// same list is stored in failedRqsts_DD below.
	    				failedCount = failedRqsts.size();
	    			}
	    			
	    			double failedRqstsVal = Double.valueOf(failedCount);
	    			double totalRqstsVal = Double.valueOf(totalRqsts);
	    			// The guard avoids division by zero. For example, 3 failures among 120
	    			// requests give 3/120*100 = 2.5.
	    			if(totalRqstsVal > 0) failedRqstsPrcnt = (failedRqstsVal)/(totalRqstsVal) * 100;
	    		}
	    		
	    		// The window is appended as the ISO start and end joined by a slash, which
	    		// completes the "timespan=" parameter at the end of the constant.
	    		appGtwayAvgMtrcsQry = "/resourceGroups/" + resourceGrpName + "/providers/Microsoft.Network/applicationGateways/" + appGatewayName + CONST_APP_GTWAY_AVG_METRICS_URI_PARAM + 
								strtTimeUtcQry + "/" + endTimeUtcQry;
	    		appGtwayTtlMtrcsQry = "/resourceGroups/" + resourceGrpName + "/providers/Microsoft.Network/applicationGateways/" + appGatewayName + CONST_APP_GTWAY_TTL_METRICS_URI_PARAM + 
	    		strtTimeUtcQry + "/" + endTimeUtcQry;

	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayAvgMtrcsQry: " + appGtwayAvgMtrcsQry, null);
	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayTtlMtrcsQry: " + appGtwayTtlMtrcsQry, null);

	    		// Both metric reads are unpaginated, so only the raw response is parsed. The
	    		// averaged map is merged first and the summed map second.
	    		appGtwayAvgMtrcsJsnRspns = getJsnResponse(appGtwayAvgMtrcsQry, false);
	    		appGtwayTtlMtrcsJsnRspns = getJsnResponse(appGtwayTtlMtrcsQry, false);

	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayAvgMtrcs: " + appGtwayAvgMtrcsJsnRspns, null);
	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayTtlMtrcs: " + appGtwayTtlMtrcsJsnRspns, null);

	    		if(appGtwayAvgMtrcsJsnRspns!=null && appGtwayAvgMtrcsJsnRspns.size()>0) {
	    			String crntAppGtwayMetrics = appGtwayAvgMtrcsJsnRspns.get(0).toString();
					if(crntAppGtwayMetrics!=null && crntAppGtwayMetrics.length()>0) {
						
						HashMap crntAppGtwayMetricsMap = getPrsdAppGtwayMetrics(crntAppGtwayMetrics, true);
						
						if(crntAppGtwayMetricsMap != null) {
							// getPrsdAppGtwayMetrics returns its map even after an internal error,
							// so a partly filled map can still be merged here.
							appGtwayDtls.putAll(crntAppGtwayMetricsMap);
						}
					}
				}
	    		if(appGtwayTtlMtrcsJsnRspns!=null && appGtwayTtlMtrcsJsnRspns.size()>0) {
	    			String crntAppGtwayMetrics = appGtwayTtlMtrcsJsnRspns.get(0).toString();
					if(crntAppGtwayMetrics!=null && crntAppGtwayMetrics.length()>0) {
						
						HashMap crntAppGtwayMetricsMap = getPrsdAppGtwayMetrics(crntAppGtwayMetrics, false);
						
						if(crntAppGtwayMetricsMap != null) {
							appGtwayDtls.putAll(crntAppGtwayMetricsMap);
						}
					}
				}
	    		
	    		
	    		// These three puts come after both putAll calls, so the log-based counts replace
	    		// the metric values stored under the same lowercase names.
	    		appGtwayDtls.put("totalrequests", String.valueOf(totalRqsts));
				appGtwayDtls.put("failedrequests", String.valueOf(failedCount));
				appGtwayDtls.put("FailedrequestsPrcent", String.valueOf(failedRqstsPrcnt));
				
				if(appGtwayDtlsArr!= null && appGtwayDtlsArr.size()>0) {
					// The value is the number of detail rows, one for each page that parsed. With
					// no rows the key is absent and is reported as -5.0.
					appGtwayDtls.put("app_gateway_details", String.valueOf(appGtwayDtlsArr.size()));
				}
	    		
				// Both byte totals are already in MB when they are above zero. For example, 1.5
				// received plus 0.5 sent gives a totalDataTransfered of 2.0.
				if(appGtwayDtls.get("bytesreceived") != null && appGtwayDtls.get("bytessent") != null) {
					double bytesReceived = Double.valueOf(appGtwayDtls.get("bytesreceived").toString());
					double bytesSent = Double.valueOf(appGtwayDtls.get("bytessent").toString());

					appGtwayDtls.put("totalDataTransfered", String.valueOf(bytesReceived + bytesSent));
				}
				
	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayDtls: " + appGtwayDtls, null);


    			// Each value's position in this list is its index in mtrcsNameArr, which is why
    			// that array's order must stay fixed.
    			ArrayList<Double> measureList = new ArrayList();
	    		/*
		     	 * Assigning values to measures array list in the order of mtrcsNameArr.
		    		*/
	    		
	    		if(appGtwayDtls!=null && appGtwayDtls.size()>0) {
	    			
	    			
		    		for(int i = 0; i < mtrcsNameArr.length; i++) {
						// Only the first measureCount names are used. measureCount is inherited,
						// so with a value below 25 the trailing names are dropped.
						if (i < measureCount) {
							if (appGtwayDtls.get(mtrcsNameArr[i]) != null
									&& !(appGtwayDtls.get(mtrcsNameArr[i]).toString().trim().equals(CONST_HYPEN))) {
								// Values are trimmed strings, or numbers converted through
								// toString. A timing metric stored as the Integer -5 becomes "-5"
								// and then -5.0. Any other text that is not a number throws here,
								// and the pass ends in the catch below with no measures added.
								measureList.add(new Double(appGtwayDtls.get(mtrcsNameArr[i]).toString().trim()));
							}else {
								// A missing key and the "-" default both record -5.0.
								measureList.add(new Double(-5.0));
							}
						}
		    		}
		    		
	    		}
	    		
	    		
	    		
	    		/*
					 * construct the crntDscrtptr
					 * Example: sub_id:resource_group_name:app_gateway_name, or
					 * resource_group_name:app_gateway_name when the subscription ID is not used.
					 */
					crntDscrtptr = subscription_ID + ":" + resourceGrpName + ":" + appGatewayName;
					if (withoutSubscriptionID) {
						crntDscrtptr = resourceGrpName + ":" + appGatewayName;
					}
					
					// The failed-request list and the detail rows are stored even when empty,
					// replacing the previous run's entry for the same descriptor.
					failedRqsts_DD.put(crntDscrtptr, failedRqsts);
					appGtwayDtls_DD.put(crntDscrtptr, appGtwayDtlsArr);
					// On the paths shown this map is not null, so the four counts are appended
					// after the metric values. A list absent from the map defaults to an empty
					// list and counts 0.
					if(crntAppGtwaySettingsDtls!=null) {
						
						ArrayList frntEndIpCnfgrtns = new ArrayList();
						ArrayList lstnrs = new ArrayList();
						ArrayList rls = new ArrayList();
						ArrayList bckEndHttpSlctns = new ArrayList();
						
						if(crntAppGtwaySettingsDtls.get(CONST_FRNTENDIP_CNFG)!=null) frntEndIpCnfgrtns =(ArrayList) crntAppGtwaySettingsDtls.get(CONST_FRNTENDIP_CNFG);
						if(crntAppGtwaySettingsDtls.get(CONST_LISTNERS)!=null) lstnrs = (ArrayList) crntAppGtwaySettingsDtls.get(CONST_LISTNERS);
						if(crntAppGtwaySettingsDtls.get(CONST_RULES)!=null) rls = (ArrayList) crntAppGtwaySettingsDtls.get(CONST_RULES);
						if(crntAppGtwaySettingsDtls.get(CONST_BACKEND_HTTP_SLCTN)!=null) bckEndHttpSlctns = (ArrayList) crntAppGtwaySettingsDtls.get(CONST_BACKEND_HTTP_SLCTN);
						
						
						frntEndIpCnfgrtns_DD.put(crntDscrtptr, frntEndIpCnfgrtns);
						lstners_DD.put(crntDscrtptr, lstnrs);
						rules_DD.put(crntDscrtptr, rls);
						bckEndHttpSlctn_DD.put(crntDscrtptr, bckEndHttpSlctns);


						// The counts follow the metric values in this order: backend HTTP
						// settings, frontend IP configurations, listeners, rules. With a
						// measureCount of 25 or more, the list holds 29 values.
						measureList.add(new Double(bckEndHttpSlctns.size()));
						measureList.add(new Double(frntEndIpCnfgrtns.size()));
						measureList.add(new Double(lstnrs.size()));
						measureList.add(new Double(rls.size()));
						
					}
	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "crntDscrtptr: " + crntDscrtptr + ", measureList: " + measureList, null);	
				// Called once per pass with the single descriptor. It is not reached when the
				// inputs are blank or when an exception is thrown above.
				addNewMeasure(crntDscrtptr, measureList);
            } else {
            	String errMsg = "Given subscription id or application gateway name or resource group name is null or empty. So, Please provide the correct details";
				logToErrorFile(entity, "Info", errMsg);
            }
	    	
        } catch(Exception ex){
        	if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
        	else {
        		String errMsg = EgInstallInfo.getStackTraceAsString(ex);
        		logToErrorFile("ERROR", entity, errMsg);
        	}
        }
        if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
        
    }
    
	/**
	 *  ------------  Method for Azure Application Gateways Details  --------------
	 */
	private ArrayList getAzrAppGtwaysDtls(ArrayList azrAppGtwaysDtls) {
		String methodName = "getAzrAppGtwaysDtls";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "azrAppGtwaysJsnRspns: " + azrAppGtwaysDtls, null);
		
		// Builds one row for each page that parses as JSON. The row holds name, public IPs,
		// private IPs, location and tags, joined by "~!~", and each field is "-" when absent.
		ArrayList appGtwayDtlsArr = new ArrayList();
		String crntMetricOutput = null;
		String appGtwayName = null;
		String appGtwayLoc = null;
		String frntEndtPblcIpAddrsStr = null;
		String frntEndtPrvtIpAddrsStr = null;
		String gtwayTgs = null;
		
		try {
			if(azrAppGtwaysDtls != null && azrAppGtwaysDtls.size()>0) {
				for(int i = 0; i < azrAppGtwaysDtls.size(); i++) {
					crntMetricOutput = (String) azrAppGtwaysDtls.get(i);
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntMetricOutput: " + crntMetricOutput, null);

					if(crntMetricOutput!=null && crntMetricOutput.trim().length()>0) {
						JSONObject metricsJsnObj = null;
						try {
							// A page that fails to parse is logged, and no row is added for it.
							metricsJsnObj = new JSONObject(crntMetricOutput.trim());
						}catch(Exception ex) {
							logToErrorFile(entity, "Error", "Exception occured while parsing crntMetricOutput: " + crntMetricOutput);
						}
						// The defaults are reset for each page, so a field absent from one page
						// never keeps the previous page's value.
						appGtwayName = "-";
						appGtwayLoc = "-";
						gtwayTgs = "-";
						frntEndtPblcIpAddrsStr = "-";
						frntEndtPrvtIpAddrsStr = "-";
						
						if(metricsJsnObj != null) {
							if(metricsJsnObj.has("name") && metricsJsnObj.get("name") != null) {
								appGtwayName = String.valueOf(metricsJsnObj.get("name"));
							}
							if(metricsJsnObj.has("location") && metricsJsnObj.get("location") != null) {
								appGtwayLoc = String.valueOf(metricsJsnObj.get("location"));
							}
							if(metricsJsnObj.has("tags") && metricsJsnObj.get("tags") != null) {
								JSONObject tgsJsnObj = null;
								try {
									tgsJsnObj = new JSONObject(metricsJsnObj.get("tags").toString());
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'tags': " + metricsJsnObj.get("tags"));
								}
								
								if(tgsJsnObj!=null) {
									ArrayList tempArr = new ArrayList();
									// Tags become "key: value" pairs joined by ", ". For example,
									// {"env":"test","team":"web"} gives "env: test, team: web", in
									// the key order that JSONObject reports.
									Iterator<String> keysItr = tgsJsnObj.keys();
							        while(keysItr.hasNext()) {
							            String key = keysItr.next();
							            String value = tgsJsnObj.get(key).toString();
							            tempArr.add(key + ": " + value);  
							        }
							        StringBuilder tgsBuilder = new StringBuilder();
							        for(int k = 0; k < tempArr.size(); k++) {
							        	tgsBuilder.append(tempArr.get(k).toString());
							        	if(k<tempArr.size()-1) {
							        		tgsBuilder.append(", ");
							        	}
							        }
							        gtwayTgs = tgsBuilder.toString();
								}
								
							}
							if(metricsJsnObj.has("properties") && metricsJsnObj.get("properties") != null) {
								JSONObject pprtsJsonObj = null;
								try {
									pprtsJsonObj = new JSONObject(metricsJsnObj.get("properties").toString());
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + metricsJsnObj.get("properties"));
								}
								
								if(pprtsJsonObj!=null) {
									if(pprtsJsonObj.has("frontendIPConfigurations") && pprtsJsonObj.get("frontendIPConfigurations") != null) {
										JSONArray frntnEndIpAddrsJsrArr = null;
										try {
											frntnEndIpAddrsJsrArr = new JSONArray(pprtsJsonObj.get("frontendIPConfigurations").toString());
										}catch(Exception ex) {
											logToErrorFile(entity, "Error", "Exception occured while parsing node 'frontendIPConfigurations': " + pprtsJsonObj.get("frontendIPConfigurations"));
										}
										
										if(frntnEndIpAddrsJsrArr != null) {
											ArrayList pblcIpAddrsArr = new ArrayList();
											ArrayList prvatIpAddrsArr = new ArrayList();
											
											// Each frontend adds at most one address: its public
											// IP if it has publicIPAddress, otherwise its
											// privateIPAddress.
											for(int j = 0; j < frntnEndIpAddrsJsrArr.length(); j++) {
												
												JSONObject frntEndIpCnfgJsnArr = null;
												try {
													frntEndIpCnfgJsnArr = new JSONObject(frntnEndIpAddrsJsrArr.get(j).toString());
												}catch(Exception ex) {
													logToErrorFile(entity, "Error", "Exception occured while parsing frntEndIpCnfgJsnArr: " + frntnEndIpAddrsJsrArr.get(j));
												}
												
												if(frntEndIpCnfgJsnArr != null && frntEndIpCnfgJsnArr.has("properties") && 
														frntEndIpCnfgJsnArr.get("properties")!= null) {
													JSONObject prpertys_JsnObj = null;
													try {
														prpertys_JsnObj = new JSONObject(frntEndIpCnfgJsnArr.get("properties").toString());
													}catch(Exception ex) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + frntEndIpCnfgJsnArr.get("properties"));
													}
													
													if(prpertys_JsnObj != null) {
														if(prpertys_JsnObj.has("publicIPAddress")
																&& prpertys_JsnObj.get("publicIPAddress")!= null) {

															JSONObject prpertysJsnObj = null;
															try {
																prpertysJsnObj = new JSONObject(prpertys_JsnObj.get("publicIPAddress").toString());
															}catch(Exception ex) {
																logToErrorFile(entity, "Error", "Exception occured while parsing node 'publicIPAddress': " + prpertys_JsnObj.get("publicIPAddress"));
															}
															if(prpertysJsnObj != null && prpertysJsnObj.has("id") && 
																	prpertysJsnObj.get("id")!= null) {
																String frntEndPblcIpAdrsQry = String.valueOf(prpertysJsnObj.get("id"));
																
																if(frntEndPblcIpAdrsQry.lastIndexOf("/") > -1){
																	// The text after the last slash of the public IP
																	// resource id is the resource name, shown in
																	// brackets after the address.
																	String pblcIpAdrsNme = frntEndPblcIpAdrsQry.substring(frntEndPblcIpAdrsQry.lastIndexOf("/")+1);
																	
																	// Each public IP costs one extra API call.
																	// getPblcIpAddrsVal returns "-" on any failure, and
																	// such results are left out, so a frontend whose
																	// lookup fails adds nothing.
																	String pblcIpAddrsVal = getPblcIpAddrsVal(frntEndPblcIpAdrsQry);
																	
																	if(pblcIpAddrsVal!= null &&
																			pblcIpAddrsVal.trim().length()>0 && 
																			!CONST_HYPEN.equalsIgnoreCase(pblcIpAddrsVal.trim()))
																	pblcIpAddrsArr.add(pblcIpAddrsVal + "("+ pblcIpAdrsNme +")");
																}
															}
														} else if(prpertys_JsnObj.has("privateIPAddress")
																&& prpertys_JsnObj.get("privateIPAddress")!= null) {
															prvatIpAddrsArr.add(String.valueOf(prpertys_JsnObj.get("privateIPAddress")));
														}
													}
													
												}
												
											}
											
											
										     // Addresses are joined by ", ". For example, two
										     // public IPs named pip1 and pip2 give "value1(pip1),
										     // value2(pip2)". With none found, the field stays
										     // "-".
										     if(pblcIpAddrsArr!= null && pblcIpAddrsArr.size()>0) {
										    	 StringBuilder pblcIpAddrsBuilder = new StringBuilder();
											        for(int k = 0; k < pblcIpAddrsArr.size(); k++) {
											        	pblcIpAddrsBuilder.append(pblcIpAddrsArr.get(k).toString());
											        	if(k<pblcIpAddrsArr.size()-1) {
											        		pblcIpAddrsBuilder.append(", ");
											        	}
											        }
											        frntEndtPblcIpAddrsStr = pblcIpAddrsBuilder.toString();
										     } 
										     if(prvatIpAddrsArr!= null && prvatIpAddrsArr.size()>0) {
										    	 StringBuilder prvatIpAddrsBuilder = new StringBuilder();
											        for(int k = 0; k < prvatIpAddrsArr.size(); k++) {
											        	prvatIpAddrsBuilder.append(prvatIpAddrsArr.get(k).toString());
											        	if(k<prvatIpAddrsArr.size()-1) {
											        		prvatIpAddrsBuilder.append(", ");
											        	}
											        }
											        frntEndtPrvtIpAddrsStr = prvatIpAddrsBuilder.toString();
										     }
										}
									}
									
								}
								
							}
							
							// A row is added for every parsed page, even when every field stayed
							// "-".
							appGtwayDtlsArr.add(appGtwayName + CONST_DD_SPRTR + frntEndtPblcIpAddrsStr
									+ CONST_DD_SPRTR + frntEndtPrvtIpAddrsStr + CONST_DD_SPRTR + 
									appGtwayLoc + CONST_DD_SPRTR + gtwayTgs);
							
						}
					}
				}
			}
			
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "appGtwayDtls: " + appGtwayDtlsArr, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return appGtwayDtlsArr;
	}
	
	
	private String getPblcIpAddrsVal(String pblcIpAdrsQry) {
		String methodName = "getPblcIpAddrsVal";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "pblcIpAdrsQry: " + pblcIpAdrsQry, null);
		
		// The result starts as "-" and is replaced only by properties.ipAddress of the fetched
		// resource. An id without "/resourceGroups/" is not queried at all.
		String ipAddrs = CONST_HYPEN;
		
		try {
			if(pblcIpAdrsQry!=null && pblcIpAdrsQry.indexOf("/resourceGroups/")>-1) {
				
				// The id is cut to begin at "/resourceGroups/", the same shape as the other paths
				// given to getJsnResponse, and is queried with its own api-version.
				String pblcIpAdrs = pblcIpAdrsQry.substring(pblcIpAdrsQry.indexOf("/resourceGroups/"));
				
				ArrayList pblcIpAdrsJsnRsp = getJsnResponse(pblcIpAdrs+"?api-version=2019-07-01", false);
				
				if(pblcIpAdrsJsnRsp!=null && pblcIpAdrsJsnRsp.size()>0) {
					String pblcIpAdrsJsnRsp_Str = pblcIpAdrsJsnRsp.get(0).toString();
					if(pblcIpAdrsJsnRsp_Str!=null && pblcIpAdrsJsnRsp_Str.length()>0) {
						JSONObject pblcIpAdrsJsnObj = null;
						
						try {
							pblcIpAdrsJsnObj = new JSONObject(pblcIpAdrsJsnRsp_Str.trim());
						} catch(Exception ex) {
							logToErrorFile(entity, "Error", "Exception occured while parsing pblcIpAdrsJsnRsp: " + pblcIpAdrsJsnRsp_Str);
						}
						
						if(pblcIpAdrsJsnObj!=null && pblcIpAdrsJsnObj.has("properties") && pblcIpAdrsJsnObj.get("properties")!=null) {
							JSONObject pblcIpAdrsPrrtsJsnObj = null;
							
							try {
								pblcIpAdrsPrrtsJsnObj = new JSONObject(pblcIpAdrsJsnObj.get("properties").toString());
							} catch(Exception ex) {
								logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + pblcIpAdrsJsnObj.get("properties"));
							}
							
							if(pblcIpAdrsPrrtsJsnObj!=null && pblcIpAdrsPrrtsJsnObj.has("ipAddress") && pblcIpAdrsPrrtsJsnObj.get("ipAddress")!=null) {
								ipAddrs = String.valueOf(pblcIpAdrsPrrtsJsnObj.get("ipAddress"));
							}
							
						}
							
					}
				}
			}
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "ipAddrs: " + ipAddrs, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return ipAddrs;
	}

	/**
	 *  ------------  Method to parse Metrics Details  --------------
	 */
	private HashMap getPrsdAppGtwayMetrics(String crntAppGtwayMetrics, boolean isAvg) {
		String methodName = "getPrsdAppGtwayMetrics";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "crntAppGtwayMetrics: " + crntAppGtwayMetrics, null);
		
		String mtrcName = null;
		String mtrcValue =null;
		// Maps each metric's lowercase name.value to its value as text. A metric without a
		// readable name is skipped, and every pass of the loop resets the name and value to "-".
		HashMap mtrcsDtls = new HashMap();

		try {

			if(crntAppGtwayMetrics!=null && crntAppGtwayMetrics.length()>0) {
				
				JSONObject crntAppGtwayMetricsJsnObj = null;
				
				try {
					crntAppGtwayMetricsJsnObj = new JSONObject(crntAppGtwayMetrics);
				} catch(Exception ex) {
					logToErrorFile(entity, "Error", "Exception occured while parsing crntAppGtwayMetrics: " + crntAppGtwayMetrics);
				}
				
				if(crntAppGtwayMetricsJsnObj!= null && crntAppGtwayMetricsJsnObj.has("value") && crntAppGtwayMetricsJsnObj.get("value")!= null) {
					JSONArray mtrcsDtlsJsnArr = null;
					
					try {
						// These are direct casts, so "value" must already be a JSON array.
						// Anything else is logged, and the method returns an empty map.
						mtrcsDtlsJsnArr = (JSONArray) crntAppGtwayMetricsJsnObj.get("value");
					} catch(Exception ex) {
						logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + crntAppGtwayMetricsJsnObj.get("value"));
					}
					
					if(mtrcsDtlsJsnArr!= null) {
						for(int i = 0; i < mtrcsDtlsJsnArr.length(); i++) {
							JSONObject mtrcsDtlsJsnObj = null;
							
							try {
								mtrcsDtlsJsnObj = (JSONObject) mtrcsDtlsJsnArr.get(i);
							} catch(Exception ex) {
								logToErrorFile(entity, "Error", "Exception occured while parsing mtrcsDtlsJsnArr: " + mtrcsDtlsJsnArr.get(i));
							}
						
							mtrcName = CONST_HYPEN;
							mtrcValue =CONST_HYPEN;
							
							if(mtrcsDtlsJsnObj != null && mtrcsDtlsJsnObj.has("name") && mtrcsDtlsJsnObj.get("name")!= null) {
								JSONObject mtrcNameJsnObj = null;
								try {
									mtrcNameJsnObj = (JSONObject) mtrcsDtlsJsnObj.get("name");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'name': " + mtrcsDtlsJsnObj.get("name"));
								}
								
								if(mtrcNameJsnObj != null && mtrcNameJsnObj.has("value") && mtrcNameJsnObj.get("value")!= null) {
									mtrcName = String.valueOf(mtrcNameJsnObj.get("value"));
									// mtrcTtlVal sums the totals over every timeseries and data
									// point. isAvgFound lets the outer loop stop once an average
									// has been taken.
									double mtrcTtlVal = 0;
									boolean isAvgFound = false;
									
									if(mtrcsDtlsJsnObj.has("timeseries") && mtrcsDtlsJsnObj.get("timeseries")!= null) {
										JSONArray timeSeriesJsnArr = null;
										
										try {
											timeSeriesJsnArr = (JSONArray) mtrcsDtlsJsnObj.get("timeseries");
										} catch(Exception ex) {
											logToErrorFile(entity, "Error", "Exception occured while parsing node 'timeseries: " + mtrcsDtlsJsnObj.get("timeseries"));
										}
										
										if(timeSeriesJsnArr!= null && timeSeriesJsnArr.length()>0) {
									
											for(int j = 0; j < timeSeriesJsnArr.length(); j++) {
												JSONObject timeSeriesJsnObj = null;
												
												try {
													timeSeriesJsnObj = (JSONObject) timeSeriesJsnArr.get(j);
												}catch(Exception ex) {
													logToErrorFile(entity, "Error", "Exception occured while parsing timeSeriesJsnArr: " + timeSeriesJsnArr.get(j));
												}
												
												if(timeSeriesJsnObj != null && timeSeriesJsnObj.has("data") && timeSeriesJsnObj.get("data")!= null) {
													JSONArray timeseriesdataJsnArr = null;
													try {
														timeseriesdataJsnArr = (JSONArray) timeSeriesJsnObj.get("data");
													} catch(Exception ex) {
														logToErrorFile(entity, "Error", "Exception occured while parsing node 'data': " + timeSeriesJsnObj.get("data"));
													}
													
													if(timeseriesdataJsnArr!= null && timeseriesdataJsnArr.length()>0) {
														for(int l = 0; l < timeseriesdataJsnArr.length(); l++) {
															JSONObject timeseriesdataJsnObj = null;
															
															try {
																timeseriesdataJsnObj = (JSONObject) timeseriesdataJsnArr.get(l);
															} catch(Exception ex) {
																logToErrorFile(entity, "Error", "Exception occured while parsing timeseriesdataJsnArr: " + timeseriesdataJsnArr.get(l));
															}
															
															if(timeseriesdataJsnObj!=null) {
																if(timeseriesdataJsnObj.has("average")&& timeseriesdataJsnObj.get("average")!= null && 
																		!("null".equalsIgnoreCase(String.valueOf(timeseriesdataJsnObj.get("average")).trim()))){

																	// In average mode the first non-null average wins,
																	// and both loops are left, so later data points and
																	// series are ignored.
																	double mtrcValDble = Double.valueOf(timeseriesdataJsnObj.get("average").toString());

																	// Throughput is divided by KB_IN_BYTES, so 2,500,000
																	// becomes 2500.0. Zero and negative values are kept
																	// unchanged.
																	if("Throughput".equalsIgnoreCase(mtrcName.toLowerCase().trim()) && mtrcValDble > 0) {
																		mtrcValDble = (mtrcValDble/KB_IN_BYTES);
																	}
																	
																	mtrcValue = String.valueOf(mtrcValDble);
																	if(isAvg) {
																		isAvgFound = true;
																		break;
																	}
																	
													    		} else if(timeseriesdataJsnObj.has("total") && 
													    				timeseriesdataJsnObj.get("total")!= null  &&
													    				!("null".equalsIgnoreCase(String.valueOf(timeseriesdataJsnObj.get("total")).trim()))) {
													    			
													    			// Null totals are skipped. A metric whose points all
													    			// lack totals therefore sums to 0.
													    			double mtrcTtlValDble = Double.valueOf(timeseriesdataJsnObj.get("total").toString());
													    			mtrcTtlVal +=mtrcTtlValDble;
													    		}
															}
															
														}
													}
													if(isAvg && isAvgFound) {
														break;
													}
												}
												
											}
										}
									}
									// In summed mode the value is always the running total, so a
									// metric with no data reports "0.0" instead of "-". In average
									// mode such a metric stays "-".
									if(!isAvg) {
										if(("BytesReceived".equalsIgnoreCase(mtrcName.toLowerCase().trim()) ||
									    		"BytesSent".equalsIgnoreCase(mtrcName.toLowerCase().trim())) &&
									    		mtrcTtlVal > 0) {
									    		
									    			// Summed bytes are converted to MB, so a
									    			// BytesReceived of 3,000,000 becomes 3.0.
									    			mtrcTtlVal = (mtrcTtlVal/MB_IN_BYTES);
									    		}
										mtrcValue = String.valueOf(mtrcTtlVal);
									}
									
									// Keys are lowercased to match mtrcsNameArr. For example,
									// ApplicationGatewayTotalTime becomes
									// applicationgatewaytotaltime.
									mtrcsDtls.put(mtrcName.toLowerCase(), mtrcValue);	
								}
								
							}
							
						}
					}
				}
				
				// The five timing metrics, averaged in milliseconds, are divided by 1000 into
				// seconds, for example 120 becomes 0.12. The result is stored as a Double. A value
				// of "-" fails to parse and is stored as the Integer -5 instead.
				if(mtrcsDtls!=null) {
					if(mtrcsDtls.get("backendconnecttime")!=null) {
						try {
							mtrcsDtls.put("backendconnecttime", Double.valueOf(mtrcsDtls.get("backendconnecttime").toString())/1000);	
						} catch(NumberFormatException ex) {
							mtrcsDtls.put("backendconnecttime", -5);	
						}
					}
					if(mtrcsDtls.get("backendfirstbyteresponsetime")!=null) {
						try {
							mtrcsDtls.put("backendfirstbyteresponsetime", Double.valueOf(mtrcsDtls.get("backendfirstbyteresponsetime").toString())/1000);
						} catch(NumberFormatException ex) {
							mtrcsDtls.put("backendfirstbyteresponsetime", -5);	
						}
					}
					if(mtrcsDtls.get("backendlastbyteresponsetime")!=null) {
						try {
							mtrcsDtls.put("backendlastbyteresponsetime", Double.valueOf(mtrcsDtls.get("backendlastbyteresponsetime").toString())/1000);
						} catch(NumberFormatException ex) {
							mtrcsDtls.put("backendlastbyteresponsetime", -5);	
						}
					}
					if(mtrcsDtls.get("applicationgatewaytotaltime")!=null) {
						try {
							mtrcsDtls.put("applicationgatewaytotaltime", Double.valueOf(mtrcsDtls.get("applicationgatewaytotaltime").toString())/1000);
						} catch(NumberFormatException ex) {
							mtrcsDtls.put("applicationgatewaytotaltime", -5);	
						}
					}
					if(mtrcsDtls.get("clientrtt")!=null) {
						try {
							mtrcsDtls.put("clientrtt", Double.valueOf(mtrcsDtls.get("clientrtt").toString())/1000);
						} catch(NumberFormatException ex) {
							mtrcsDtls.put("clientrtt", -5);	
						}
					}
				}
			}
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "mtrcsDtls: " + mtrcsDtls, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return mtrcsDtls;
	}

	/**
	 *  ------------  Method to get azure application gateway settings details  --------------
	 */
	private HashMap getAppGtwayStngsDtls(ArrayList azrAppGtwaysJsnRspns) {
		String methodName = "getAppGtwayStngsDtls";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "azrAppGtwaysJsnRspns: " + azrAppGtwaysJsnRspns, null);
		
		String crntAppGtwayJsnRspns = null;
		
		// Returns four lists under the CONST_ keys. An exception anywhere in the loop skips the
		// puts at the end, so the map comes back empty and computeMeasures counts 0 for every
		// list.
		HashMap appGatewayStngsDtls = new HashMap();
		
		ArrayList bckEndHrrpSlctnArr = new ArrayList();
		ArrayList frntEndIpCnfgArr = new ArrayList();
		ArrayList lstnrsArr = new ArrayList();
		ArrayList rlsArr = new ArrayList();
		
		
		// Redirect details keyed by redirect id. The map is filled before the rules are read,
		// because each rule looks up its redirect by id.
		HashMap rdrctnCnfgrtnDtls = new HashMap();

		try {
			if(azrAppGtwaysJsnRspns != null && azrAppGtwaysJsnRspns.size()>0) {
				
				for(int i = 0; i < azrAppGtwaysJsnRspns.size(); i++) {
					
					crntAppGtwayJsnRspns = (String) azrAppGtwaysJsnRspns.get(i);
					
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntAppGtwayJsnRspns: " + crntAppGtwayJsnRspns, null);

					
					if(crntAppGtwayJsnRspns!=null && crntAppGtwayJsnRspns.length()>0) {
						
						JSONObject crntAppGtwayJsnObj = null;
						
						try {
							crntAppGtwayJsnObj = new JSONObject(crntAppGtwayJsnRspns);
						} catch(Exception ex) {
							logToErrorFile(entity, "Error", "Exception occured while parsing crntLdBlncrJsnStr: " + crntAppGtwayJsnRspns);	
						}
						 
						if(crntAppGtwayJsnObj != null && crntAppGtwayJsnObj.has("properties") && crntAppGtwayJsnObj.get("properties")!=null) {
							JSONObject appGtrPrpJsnObj = null;
							
							try {
								appGtrPrpJsnObj = (JSONObject) crntAppGtwayJsnObj.get("properties");
							} catch(Exception ex) {
								logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + crntAppGtwayJsnObj.get("properties"));
							}
							
							if(appGtrPrpJsnObj != null && appGtrPrpJsnObj.has("frontendIPConfigurations") && appGtrPrpJsnObj.get("frontendIPConfigurations") != null) {
								JSONArray frntEndIpCnfgrtnsJsrArr = null;
								
								try {
									frntEndIpCnfgrtnsJsrArr = (JSONArray) appGtrPrpJsnObj.get("frontendIPConfigurations");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'frontendIPConfigurations': " + appGtrPrpJsnObj.get("frontendIPConfigurations"));
								}
								
								if(frntEndIpCnfgrtnsJsrArr != null) {
									
									for(int j = 0; j < frntEndIpCnfgrtnsJsrArr.length(); j++) {
										// Frontend entries are cast directly. An element that is
										// not an object throws and ends the whole parse through
										// the outer catch.
										JSONObject bckEndHttpSlctnJsnObj = (JSONObject) frntEndIpCnfgrtnsJsrArr.get(j);
										
										String frntEndName = CONST_HYPEN;
										String frntEndType = CONST_HYPEN;
										// The status starts as "Not configured". It becomes
										// "Configured" only when a public IP id or a private
										// address is found.
										String frntEndStatus = "Not configured";
										String frntEndVal = CONST_HYPEN;
										
										if(bckEndHttpSlctnJsnObj.has("name") && bckEndHttpSlctnJsnObj.get("name")!=null) {
											frntEndName = bckEndHttpSlctnJsnObj.get("name").toString().toLowerCase().trim();
										}
										if(bckEndHttpSlctnJsnObj.has("properties") && bckEndHttpSlctnJsnObj.get("properties") != null) {
											JSONObject frntPrpJsnObj = null;
											
											try {
												frntPrpJsnObj = (JSONObject) bckEndHttpSlctnJsnObj.get("properties");
											} catch(Exception ex) {
												logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + bckEndHttpSlctnJsnObj.get("properties"));
											}
											
											if(frntPrpJsnObj != null) {
												if(frntPrpJsnObj.has("publicIPAddress")) {
													frntEndType = "Public";
													JSONObject pblcIpAdrsJsnObj = (JSONObject) frntPrpJsnObj.get("publicIPAddress");
													
													if(pblcIpAdrsJsnObj!=null && pblcIpAdrsJsnObj.has("id") && pblcIpAdrsJsnObj.get("id")!=null) {
														frntEndStatus = "Configured";
														frntEndVal = pblcIpAdrsJsnObj.get("id").toString();
														
														if(frntEndVal.lastIndexOf("publicIPAddresses/")>-1) {
															// 18 is the length of "publicIPAddresses/", so only
															// the resource name after it is kept. For example,
															// ".../publicIPAddresses/pip1" gives pip1.
															frntEndVal = frntEndVal.substring(frntEndVal.lastIndexOf("publicIPAddresses/")+18);
														}
													}
												} else if(frntPrpJsnObj.has("privateIPAddress")) {
													frntEndType = "Private";
													frntEndStatus = "Configured";
													// A frontend that has publicIPAddress is typed
													// Public even when it also has a private address,
													// because this branch is an else.
													frntEndVal = (String) frntPrpJsnObj.get("privateIPAddress");
													
												}
											}
										}
										// Rows hold type, status, name and value in that order,
										// for example "Private~!~Configured~!~frontend1~!~value".
										frntEndIpCnfgArr.add(frntEndType + CONST_DD_SPRTR + frntEndStatus + CONST_DD_SPRTR + frntEndName + CONST_DD_SPRTR + frntEndVal);
									}
								}
							}
							
							if(appGtrPrpJsnObj.has("backendHttpSettingsCollection") && appGtrPrpJsnObj.get("backendHttpSettingsCollection") != null) {
								JSONArray bckEndHttpSlctnsJsrArr = null;
								
								try {
									bckEndHttpSlctnsJsrArr = (JSONArray) appGtrPrpJsnObj.get("backendHttpSettingsCollection");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'backendHttpSettingsCollection': " + appGtrPrpJsnObj.get("backendHttpSettingsCollection"));
								}
								
								if(bckEndHttpSlctnsJsrArr != null) {
									
									for(int j = 0; j < bckEndHttpSlctnsJsrArr.length(); j++) {
										JSONObject bckEndHttpSlctnJsnObj = (JSONObject) bckEndHttpSlctnsJsrArr.get(j);
										if(bckEndHttpSlctnJsnObj!=null) {
											String name = CONST_HYPEN;
											String port = CONST_HYPEN;
											String prtcl = CONST_HYPEN;
											String cunkieBsdAfnty = CONST_HYPEN;
											
											if(bckEndHttpSlctnJsnObj.has("name") && bckEndHttpSlctnJsnObj.get("name")!=null) {
												// Backend HTTP setting rows hold name, port,
												// protocol and cookie-based affinity. The name is
												// lowercased and trimmed, and each field is "-" when
												// absent.
												name = bckEndHttpSlctnJsnObj.get("name").toString().toLowerCase().trim();
											}
											if(bckEndHttpSlctnJsnObj.has("properties") && bckEndHttpSlctnJsnObj.get("properties") != null) {
												
												JSONObject bckEndHttpSlctnPrprtsJsnObj = (JSONObject) bckEndHttpSlctnJsnObj.get("properties");
												if(bckEndHttpSlctnPrprtsJsnObj!=null) {
													
													
													if(bckEndHttpSlctnPrprtsJsnObj.has("port") && bckEndHttpSlctnPrprtsJsnObj.get("port") != null) {
														port =bckEndHttpSlctnPrprtsJsnObj.get("port").toString();
													}
													if(bckEndHttpSlctnPrprtsJsnObj.has("protocol") && bckEndHttpSlctnPrprtsJsnObj.get("protocol") != null) {
														prtcl = bckEndHttpSlctnPrprtsJsnObj.get("protocol").toString();
													}
													if(bckEndHttpSlctnPrprtsJsnObj.has("cookieBasedAffinity") && bckEndHttpSlctnPrprtsJsnObj.get("cookieBasedAffinity") != null) {
														cunkieBsdAfnty = bckEndHttpSlctnPrprtsJsnObj.get("cookieBasedAffinity").toString();
													}
												}
												
											}
											
											bckEndHrrpSlctnArr.add(name + CONST_DD_SPRTR + port + CONST_DD_SPRTR + prtcl + CONST_DD_SPRTR + cunkieBsdAfnty);

										}
										
									}
								}
							}
							
							if(appGtrPrpJsnObj.has("httpListeners") && appGtrPrpJsnObj.get("httpListeners") != null) {
								JSONArray httpLstnrsJsrArr = null;
								
								try {
									httpLstnrsJsrArr = (JSONArray) appGtrPrpJsnObj.get("httpListeners");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'httpListeners': " + appGtrPrpJsnObj.get("httpListeners"));
								}
								
								if(httpLstnrsJsrArr != null) {
									
									for(int j = 0; j < httpLstnrsJsrArr.length(); j++) {
										JSONObject httpLstnrJsnObj = (JSONObject) httpLstnrsJsrArr.get(j);
										if(httpLstnrJsnObj!=null) {
											String lstnrName = CONST_HYPEN;
											String lstnrPort = CONST_HYPEN;
											String lstnrPrtcol = CONST_HYPEN;
											String lstnrTrgt = CONST_HYPEN;
											
											if(httpLstnrJsnObj.has("name") && httpLstnrJsnObj.get("name")!=null) {
												lstnrName = httpLstnrJsnObj.get("name").toString().toLowerCase().trim();
											}
											
											if(httpLstnrJsnObj.has("properties") && httpLstnrJsnObj.get("properties") != null) {
												
												JSONObject httpLstnrPrprtsJsnObj = (JSONObject) httpLstnrJsnObj.get("properties");
												if(httpLstnrPrprtsJsnObj!=null) {
													
													if(httpLstnrPrprtsJsnObj.has("frontendPort") && httpLstnrPrprtsJsnObj.get("frontendPort")!= null) {
														
														JSONObject frntEndPrtJsnObj = (JSONObject) httpLstnrPrprtsJsnObj.get("frontendPort");
														if(frntEndPrtJsnObj!=null && frntEndPrtJsnObj.has("id") &&
																frntEndPrtJsnObj.get("id")!=null) {
															lstnrPort = (String) frntEndPrtJsnObj.get("id");
															if(lstnrPort.indexOf("frontendPorts/")>-1) {
																// 14 is the length of "frontendPorts/", so this
																// keeps the frontend port's resource name, not its
																// port number.
																lstnrPort = lstnrPort.substring(lstnrPort.indexOf("frontendPorts/")+14);
															}
														}
													}
													
													if(httpLstnrPrprtsJsnObj.has("frontendIPConfiguration") && 
															httpLstnrPrprtsJsnObj.get("frontendIPConfiguration")!= null) {
														
														JSONObject frntEndCnfgJsnObj = (JSONObject) httpLstnrPrprtsJsnObj.get("frontendIPConfiguration");
														if(frntEndCnfgJsnObj!=null) {
															if(frntEndCnfgJsnObj.get("id") != null) {
																lstnrTrgt = (String) frntEndCnfgJsnObj.get("id");
																if(lstnrTrgt.indexOf("frontendIPConfigurations/")>-1) {
																	// 25 is the length of "frontendIPConfigurations/",
																	// so the listener's target is the name of the
																	// frontend configuration.
																	lstnrTrgt = lstnrTrgt.substring(lstnrTrgt.indexOf("frontendIPConfigurations/")+25);
																}
															}
														}
													}
													
													if(httpLstnrPrprtsJsnObj.has("protocol") && httpLstnrPrprtsJsnObj.get("protocol")!= null) {
														
														lstnrPrtcol = httpLstnrPrprtsJsnObj.get("protocol").toString();
													}
												}
												
											}
											
											// Listener rows hold name, frontend port name,
											// protocol and frontend configuration name, in that
											// order.
											lstnrsArr.add(lstnrName + CONST_DD_SPRTR + lstnrPort + CONST_DD_SPRTR + 
													lstnrPrtcol + CONST_DD_SPRTR + lstnrTrgt);

										}
										
									}
								}
							}
							
							if(appGtrPrpJsnObj.has("redirectConfigurations") && appGtrPrpJsnObj.get("redirectConfigurations") != null) {
								JSONArray redirectConfigurations = null;
								
								try {
									redirectConfigurations = (JSONArray) appGtrPrpJsnObj.get("redirectConfigurations");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'redirectConfigurations': " + appGtrPrpJsnObj.get("redirectConfigurations"));
								}
								
								if(redirectConfigurations != null) {
									
									// The map is replaced, not merged, whenever a page has
									// redirectConfigurations. A page without them keeps the
									// previous page's map.
									rdrctnCnfgrtnDtls = getRdrctnCnfgrtnDtls(redirectConfigurations);
									
								}
							}
							
							if(appGtrPrpJsnObj.has("requestRoutingRules") && appGtrPrpJsnObj.get("requestRoutingRules") != null) {
								JSONArray rqstRtngRulesJsrArr = null;
								
								try {
									rqstRtngRulesJsrArr = (JSONArray) appGtrPrpJsnObj.get("requestRoutingRules");
								}catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'requestRoutingRules': " + appGtrPrpJsnObj.get("requestRoutingRules"));
								}
								
								if(rqstRtngRulesJsrArr != null) {
									
									for(int j = 0; j < rqstRtngRulesJsrArr.length(); j++) {
										JSONObject rqstRtngRuleJsnObj = (JSONObject) rqstRtngRulesJsrArr.get(j);
										if(rqstRtngRuleJsnObj != null) {
											String rqstRtngRuleName = CONST_HYPEN;
											String rqstRtngRuleRuleType = CONST_HYPEN;
											String rqstRtngRulePririty = CONST_HYPEN;
											String rqstRtngRuleLstner = CONST_HYPEN;
											String rqstRtngRuleTgtType = CONST_HYPEN;
											String rqstRtngRuleBckEndPlName = CONST_HYPEN;
											String rqstRtngRuleBckEndHttpSlctn = CONST_HYPEN;
											
											String rqstRtngRuleRdrctnType = CONST_HYPEN;
											String rqstRtngRuleRdrctnTrgt = CONST_HYPEN;
											String rqstRtngRuleTrgtLstner = CONST_HYPEN;
											String rqstRtngRuleIncldQryString = CONST_HYPEN;
											String rqstRtngRuleIncldPath = CONST_HYPEN;
											String rqstRtngRuleTrgtUrl = CONST_HYPEN;
											
											
											
											if(rqstRtngRuleJsnObj.has("name") && rqstRtngRuleJsnObj.get("name")!=null) {
												rqstRtngRuleName = rqstRtngRuleJsnObj.get("name").toString().toLowerCase().trim();
											}
											
											if(rqstRtngRuleJsnObj.has("properties") && rqstRtngRuleJsnObj.get("properties") != null) {
												
												JSONObject rqstRtngRulePrprtsJsnObj = (JSONObject) rqstRtngRuleJsnObj.get("properties");
												if(rqstRtngRulePrprtsJsnObj!=null) {
													
													if(rqstRtngRulePrprtsJsnObj.has("ruleType") && rqstRtngRulePrprtsJsnObj.get("ruleType")!= null) {
														rqstRtngRuleRuleType = rqstRtngRulePrprtsJsnObj.get("ruleType").toString().toLowerCase().trim();
													}
													
													if(rqstRtngRulePrprtsJsnObj.has("priority") && rqstRtngRulePrprtsJsnObj.get("priority") != null) {
														
														rqstRtngRulePririty = rqstRtngRulePrprtsJsnObj.get("priority").toString().toLowerCase().trim();
													}
													
													if(rqstRtngRulePrprtsJsnObj.has("httpListener") && rqstRtngRulePrprtsJsnObj.get("httpListener") != null) {
														
														JSONObject httpLstnrJsnObj = (JSONObject) rqstRtngRulePrprtsJsnObj.get("httpListener");
														if(httpLstnrJsnObj!= null && httpLstnrJsnObj.has("id") && httpLstnrJsnObj.get("id")!= null) {
															String httpLstnrQry = httpLstnrJsnObj.get("id").toString();
															if(httpLstnrQry.indexOf("httpListeners/")>-1) {
																rqstRtngRuleLstner = httpLstnrQry.substring(httpLstnrQry.indexOf("httpListeners/")+14);
															}
														}
													}
													
													// The target type becomes "Redirection" when the
													// rule names a redirect. If the rule also names a
													// backend pool, the later block sets "Backend pool"
													// instead.
													if(rqstRtngRulePrprtsJsnObj.has("redirectConfiguration") && rqstRtngRulePrprtsJsnObj.get("redirectConfiguration")!= null) {
														
														JSONObject rdrctCnfnJsnObj = (JSONObject) rqstRtngRulePrprtsJsnObj.get("redirectConfiguration");
														if(rdrctCnfnJsnObj!= null && rdrctCnfnJsnObj.has("id") && rdrctCnfnJsnObj.get("id")!=null) {
															rqstRtngRuleTgtType = "Redirection";
															
															// A redirect id not found in the map leaves all six
															// redirect fields as "-". The id is compared as
															// exact text.
															if(rdrctnCnfgrtnDtls != null && rdrctnCnfgrtnDtls.get(rdrctCnfnJsnObj.get("id").toString())!= null) {
																
																HashMap rdrctnCnfgrtnDtls_DD = new HashMap();
																
																rdrctnCnfgrtnDtls_DD = (HashMap) rdrctnCnfgrtnDtls.get(rdrctCnfnJsnObj.get("id").toString());
																
																rqstRtngRuleRdrctnType = (String) rdrctnCnfgrtnDtls_DD.get("redirectionType");
																rqstRtngRuleRdrctnTrgt = (String) rdrctnCnfgrtnDtls_DD.get("redirectionTarget");
																rqstRtngRuleTrgtLstner = (String) rdrctnCnfgrtnDtls_DD.get("targetListner");
																rqstRtngRuleIncldQryString = (String) rdrctnCnfgrtnDtls_DD.get("includeQueryStr");
																rqstRtngRuleIncldPath = (String) rdrctnCnfgrtnDtls_DD.get("includeQueryPath");
																rqstRtngRuleTrgtUrl = (String) rdrctnCnfgrtnDtls_DD.get("targetURL");
															}
														}
													}
													
													if(rqstRtngRulePrprtsJsnObj.has("backendHttpSettings") && rqstRtngRulePrprtsJsnObj.get("backendHttpSettings")!= null) {
														
														JSONObject bckEndHttpSlctnJsnObj = (JSONObject) rqstRtngRulePrprtsJsnObj.get("backendHttpSettings");
														if(bckEndHttpSlctnJsnObj!= null && bckEndHttpSlctnJsnObj.has("id") && bckEndHttpSlctnJsnObj.get("id")!=null) {
															String bckEndHttpSlctnQry = bckEndHttpSlctnJsnObj.get("id").toString();
															if(bckEndHttpSlctnQry.indexOf("backendHttpSettingsCollection/")>-1) {
																// 30 is the length of
																// "backendHttpSettingsCollection/". The 20 below is
																// the length of "backendAddressPools/". Both keep
																// only the resource name.
																rqstRtngRuleBckEndHttpSlctn = bckEndHttpSlctnQry.substring(bckEndHttpSlctnQry.indexOf("backendHttpSettingsCollection/")+30);
															}
														}
													}
													
													if(rqstRtngRulePrprtsJsnObj.has("backendAddressPool") && rqstRtngRulePrprtsJsnObj.get("backendAddressPool")!= null) {
														
														JSONObject bckEndAdrsPlJsnObj = (JSONObject) rqstRtngRulePrprtsJsnObj.get("backendAddressPool");
														if(bckEndAdrsPlJsnObj!= null && bckEndAdrsPlJsnObj.has("id") && bckEndAdrsPlJsnObj.get("id")!=null) {
															rqstRtngRuleTgtType = "Backend pool";
															String rqstRtngRuleBckEndPlQry = bckEndAdrsPlJsnObj.get("id").toString();
															if(rqstRtngRuleBckEndPlQry.indexOf("backendAddressPools/")>-1) {
																rqstRtngRuleBckEndPlName = rqstRtngRuleBckEndPlQry.substring(rqstRtngRuleBckEndPlQry.indexOf("backendAddressPools/")+20);
															}
														}
													}
												}
												
											}
											
											// Each rule row has 13 fields. They are name, rule
											// type, listener, priority, target type, backend pool,
											// backend HTTP setting, then redirection type,
											// redirection target, target listener, include query
											// string, include path and target URL.
											rlsArr.add(rqstRtngRuleName + CONST_DD_SPRTR + rqstRtngRuleRuleType + CONST_DD_SPRTR + rqstRtngRuleLstner + CONST_DD_SPRTR + 
													rqstRtngRulePririty + CONST_DD_SPRTR + rqstRtngRuleTgtType + CONST_DD_SPRTR + 
													rqstRtngRuleBckEndPlName + CONST_DD_SPRTR + rqstRtngRuleBckEndHttpSlctn+ CONST_DD_SPRTR +
													rqstRtngRuleRdrctnType + CONST_DD_SPRTR + rqstRtngRuleRdrctnTrgt + CONST_DD_SPRTR +
													rqstRtngRuleTrgtLstner + CONST_DD_SPRTR + rqstRtngRuleIncldQryString + CONST_DD_SPRTR +
													rqstRtngRuleIncldPath + CONST_DD_SPRTR + rqstRtngRuleTrgtUrl);

										}
										
									}
								}
							}
						}
					}
				}
			}
			// These literal keys equal CONST_BACKEND_HTTP_SLCTN and the other three constants,
			// which computeMeasures uses to read the lists back.
			appGatewayStngsDtls.put("CONST_BACKEND_HTTP_SLCTN", bckEndHrrpSlctnArr);
			appGatewayStngsDtls.put("CONST_FRNTENDIP_CNFG", frntEndIpCnfgArr);
			appGatewayStngsDtls.put("CONST_LISTNERS", lstnrsArr);
			appGatewayStngsDtls.put("CONST_RULES", rlsArr);
			
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		
		
		
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "appGatewayStngsDtls: " + appGatewayStngsDtls, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return appGatewayStngsDtls;
	}

	private HashMap getRdrctnCnfgrtnDtls(JSONArray redirectConfigurations) {
		String methodName = "getRdrctnCnfgrtnDtls";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "redirectConfigurationsJsrArr: " + redirectConfigurations, null);
		
		// Maps each redirect's full resource id to a map with six string keys, and skips entries
		// without an id. A repeated id replaces the earlier entry.
		HashMap rdrctnCnfgrtnDtls = new HashMap();
		// These values are declared once, outside the loop, and reset for each redirect entry,
		// so a field missing from one entry never keeps the value an earlier entry set.
		String rdrctnCnfgrtnId = null;
		String rdrctnCnfgrtnType =CONST_HYPEN;
		String rdrctnCnfgrtnTrgtLstner =CONST_HYPEN;
		String rdrctnCnfgrtnIncldQryString =CONST_HYPEN;
		String rdrctnCnfgrtnIncldPath =CONST_HYPEN;
		String rdrctnCnfgrtnTrgtUrl =CONST_HYPEN;
		String rdrctnTgtType =CONST_HYPEN;
		try {
			
			if(redirectConfigurations!= null) {
				for(int i= 0; i < redirectConfigurations.length(); i++) {
					JSONObject crntRdrctCnfgrtnJsnObj = (JSONObject) redirectConfigurations.get(i);
					
					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "crntRdrctCnfgrtnJsnObj: " + crntRdrctCnfgrtnJsnObj, null);
					
					if(crntRdrctCnfgrtnJsnObj != null && crntRdrctCnfgrtnJsnObj.has("id") && crntRdrctCnfgrtnJsnObj.get("id")!= null) {
						rdrctnCnfgrtnId = (String) crntRdrctCnfgrtnJsnObj.get("id");
						rdrctnCnfgrtnType = CONST_HYPEN;
						rdrctnCnfgrtnTrgtLstner = CONST_HYPEN;
						rdrctnCnfgrtnIncldQryString = CONST_HYPEN;
						rdrctnCnfgrtnIncldPath = CONST_HYPEN;
						rdrctnCnfgrtnTrgtUrl = CONST_HYPEN;
						rdrctnTgtType = CONST_HYPEN;
						
						if(crntRdrctCnfgrtnJsnObj.has("properties") && crntRdrctCnfgrtnJsnObj.get("properties") != null) {
							JSONObject prprtsJsonObj = (JSONObject) crntRdrctCnfgrtnJsnObj.get("properties");
							
							if(prprtsJsonObj!= null) {
								if(prprtsJsonObj.has("targetListener") && prprtsJsonObj.get("targetListener") != null) {
									JSONObject trgtLstnrJsnObj = (JSONObject) prprtsJsonObj.get("targetListener");
									
									if(trgtLstnrJsnObj!= null && trgtLstnrJsnObj.has("id") && trgtLstnrJsnObj.get("id")!=null) {
										// The target type is "Listner" for a listener target and
										// "External site" for a URL. When both are present, the
										// URL check runs later and wins.
										rdrctnTgtType = "Listner";
										
										String rdrctnCnfgrtnTrgtLstnerQry = (String) trgtLstnrJsnObj.get("id");
										if(rdrctnCnfgrtnTrgtLstnerQry.indexOf("httpListeners/")>-1) {
											// 14 is the length of "httpListeners/", leaving the
											// listener's name.
											rdrctnCnfgrtnTrgtLstner = rdrctnCnfgrtnTrgtLstnerQry.substring(rdrctnCnfgrtnTrgtLstnerQry.indexOf("httpListeners/")+14);
										}
									}
								}
								if(prprtsJsonObj.has("redirectType") && prprtsJsonObj.get("redirectType") != null) {
									
									rdrctnCnfgrtnType = (String) prprtsJsonObj.get("redirectType");
								}
								if(prprtsJsonObj.has("targetUrl") && prprtsJsonObj.get("targetUrl") != null) {
									rdrctnTgtType = "External site";

									rdrctnCnfgrtnTrgtUrl = (String) prprtsJsonObj.get("targetUrl");
								}
								if(prprtsJsonObj.has("includeQueryString") && prprtsJsonObj.get("includeQueryString") != null) {
									// Only the text "true", in any case, gives "Yes", and any
									// other value gives "No". An absent key keeps "-".
									boolean qryStrn = "true".equalsIgnoreCase(String.valueOf(prprtsJsonObj.get("includeQueryString")).trim());

									if(qryStrn) rdrctnCnfgrtnIncldQryString = "Yes";
									else rdrctnCnfgrtnIncldQryString = "No";
								}
								
								if(prprtsJsonObj.has("includePath") && prprtsJsonObj.get("includePath") != null) {
									boolean qryStrn = "true".equalsIgnoreCase(String.valueOf(prprtsJsonObj.get("includePath")).trim());

									if(qryStrn) rdrctnCnfgrtnIncldPath = "Yes";
									else rdrctnCnfgrtnIncldPath = "No";
									
								}
							}
							
						}
						// A fresh map for each redirect, so the entries share no state.
						HashMap rdrctnDtls = new HashMap();
						rdrctnDtls.put("redirectionType",rdrctnCnfgrtnType);
						rdrctnDtls.put("redirectionTarget",rdrctnTgtType);
						rdrctnDtls.put("targetListner",rdrctnCnfgrtnTrgtLstner);
						rdrctnDtls.put("includeQueryStr",rdrctnCnfgrtnIncldQryString);
						rdrctnDtls.put("includeQueryPath",rdrctnCnfgrtnIncldPath);
						rdrctnDtls.put("targetURL",rdrctnCnfgrtnIncldPath);
						rdrctnDtls.put("targetURL",rdrctnCnfgrtnTrgtUrl);
						rdrctnCnfgrtnDtls.put(rdrctnCnfgrtnId, rdrctnDtls);
					}
				}
			}
		
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "allRdrctnDetails: " + rdrctnCnfgrtnDtls, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return rdrctnCnfgrtnDtls;
	}

	/**
	 * Writes to standard output, and for an exception also prints the stack trace to standard
	 * error. The formatter is created on each call and uses the host's default time zone, unlike
	 * the UTC formatters above.
	 */
	private static void logForDebug(String logLevel, String className,String methodName,String logMessage, Throwable t) {

		try {
			SimpleDateFormat smplDteFrmt = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS");
			String currentTimeStamp =smplDteFrmt.format(new Date()); 
			//check if its exception case
			if (t == null) {
				System.out.println(
						currentTimeStamp + " : " + logLevel + " : " + className + ": " + methodName + " : " + logMessage
						);
			}else {
				System.out.println(
						currentTimeStamp + " : " + CONST_EXCEPTION + " : " + className + ": " + methodName
								+ " : " + t.getMessage()
								);
				// print the stack trace
				t.printStackTrace(System.err);
			}
		}catch (Exception e) {
			// print the stack trace
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * Runs a single collection pass, with the command-line arguments as inputs and an empty
	 * data-store table.
	 */
	public static void main(String[] args) {
    	Hashtable dataStoreInfo = new Hashtable();

		AzrAppGtwayTest azrWrkSpcTest = new AzrAppGtwayTest(args);
		
		azrWrkSpcTest.computeMeasures(dataStoreInfo);	
		
	}


	/**
	 *  ---------- METHOD to get ALL REQUEST DETAILS ---------
	 */
	private HashMap getAllRequestDtls(String crntWrkSpc_DD) {
		String methodName = "getAllRequestDtls";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "crntWorkspace: " + crntWrkSpc_DD, null);
		
		// Returns "totalrequests" as a String count of all rows and "FailedRequests" as a list of
		// rows with status 400 or above.
		ArrayList parsedLogDtls = new ArrayList();
		ArrayList failedRqsts = new ArrayList();
		HashMap allRequestDtls = new HashMap();
		HashMap crntLogDtls_DD = new HashMap();

		try{
			// get log data for current Workspace
			String query = "AzureDiagnostics | where ResourceType == 'APPLICATIONGATEWAYS' and OperationName == 'ApplicationGatewayAccess' | where TimeGenerated >= datetime(" + actvtyLgsFromDate + ") and TimeGenerated < datetime(" + actvtyLgsToDate + ") | order by TimeGenerated desc | project ResourceId,ResourceGroup,ResourceProvider,Resource,ResourceType,OperationName,requestUri_s,httpMethod_s,clientPort_d,clientIP_s,host_s,originalHost_s,originalRequestUriWithArgs_s,transactionId_g,httpStatus_d,timeStamp_t";
			if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "query: " + query, null);

	        // The query goes inside a JSON string literal without escaping. It uses only single
	        // quotes, and a double quote or backslash added to it would break the request body.
	        final StringEntity qryEntity = new StringEntity("{ \"query\" : \" " + query + " \" }");
            String logDtlsFrCrntWrkSpc = executeHttpCmdForWVD(crntWrkSpc_DD,qryEntity);
            if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "logDtlsFrCrntWrkSpc: " + logDtlsFrCrntWrkSpc, null);

            if(logDtlsFrCrntWrkSpc != null && logDtlsFrCrntWrkSpc.trim().length()>0) {
            	/** PARSE RESPONSE OF WORKSPACE QUERY */
	            parsedLogDtls = parseWvdQueryOutput(logDtlsFrCrntWrkSpc.trim());
	            if(isDebug)
					logForDebug(CONST_DEBUG, className, methodName, "parsedLogDtls: " + parsedLogDtls, null);
            	
	            if(parsedLogDtls!= null) {
	            	
	            	// Every parsed row counts, successful or not. The key is set only when the
	            	// response is non-blank, so otherwise computeMeasures keeps 0.
	            	allRequestDtls.put("totalrequests", String.valueOf(parsedLogDtls.size()));
	            	
	            	for(int j = 0; j < parsedLogDtls.size(); j++) {
	            		crntLogDtls_DD = (HashMap) parsedLogDtls.get(j);
	            		if(isDebug)
	    					logForDebug(CONST_DEBUG, className, methodName, "crntLogDtls: " + crntLogDtls_DD, null);
	            		if(crntLogDtls_DD != null) {
	            			String ResourceId = CONST_HYPEN;
	            			String ResourceGroup = CONST_HYPEN;
	            			String ResourceProvider = CONST_HYPEN;
	            			String Resource = CONST_HYPEN;
	            			String ResourceType = CONST_HYPEN;
	            			String httpStatus_d = CONST_HYPEN;
	            			String httpMethod_s = CONST_HYPEN;
	            			String clientPort_d = CONST_HYPEN;
	            			String clientIP_s = CONST_HYPEN;
	            			String host_s = CONST_HYPEN;
	            			String originalRequestUriWithArgs_s = CONST_HYPEN;
	            			String timeStamp_t = CONST_HYPEN;
	            			
	            			
	            			httpStatus_d = crntLogDtls_DD.get("httpStatus_d") != null ? (String) crntLogDtls_DD.get("httpStatus_d") : CONST_HYPEN;
	            			
	            			// Only statuses of 400 and above are listed as failed, and "-" or blank
	            			// statuses are skipped. A status that is not an integer throws, and
	            			// the whole result for this run is then lost.
	            			if(httpStatus_d.trim().length()>0 && !httpStatus_d.equals(CONST_HYPEN) && Integer.valueOf(httpStatus_d.trim())>=400) {
	            				ResourceId = crntLogDtls_DD.get("ResourceId") != null ? (String) crntLogDtls_DD.get("ResourceId") : CONST_HYPEN;
	            				ResourceGroup = crntLogDtls_DD.get("ResourceGroup") != null ? (String) crntLogDtls_DD.get("ResourceGroup") : CONST_HYPEN;
	            				ResourceProvider = crntLogDtls_DD.get("ResourceProvider") != null ? (String) crntLogDtls_DD.get("ResourceProvider") : CONST_HYPEN;
	            				Resource = crntLogDtls_DD.get("Resource") != null ? (String) crntLogDtls_DD.get("Resource") : CONST_HYPEN;
	            				ResourceType = crntLogDtls_DD.get("ResourceType") != null ? (String) crntLogDtls_DD.get("ResourceType") : CONST_HYPEN;
	           
	            				httpMethod_s = crntLogDtls_DD.get("httpMethod_s") != null ? (String) crntLogDtls_DD.get("httpMethod_s") : CONST_HYPEN;
	            				clientPort_d = crntLogDtls_DD.get("clientPort_d") != null ? (String) crntLogDtls_DD.get("clientPort_d") : CONST_HYPEN;
	            				clientIP_s = crntLogDtls_DD.get("clientIP_s") != null ? (String) crntLogDtls_DD.get("clientIP_s") : CONST_HYPEN;
	            				host_s = crntLogDtls_DD.get("host_s") != null ? (String) crntLogDtls_DD.get("host_s") : CONST_HYPEN;
	            				originalRequestUriWithArgs_s = crntLogDtls_DD.get("originalRequestUriWithArgs_s") != null ? (String) crntLogDtls_DD.get("originalRequestUriWithArgs_s") : CONST_HYPEN;
	            				timeStamp_t = crntLogDtls_DD.get("timeStamp_t") != null ? (String) crntLogDtls_DD.get("timeStamp_t") : CONST_HYPEN;
	            				
	            				// The ISO timestamp is converted for display. Unparsable or "-"
	            				// values become "-".
	            				timeStamp_t = getManagerTimeVal(timeStamp_t);
	            				
	            				// Failed-request rows have 12 fields: resource id, group,
	            				// provider, resource, type, status, method, client port, client
	            				// IP, host, original URI with arguments, and time.
	            				String failedRqst = ResourceId + CONST_DD_SPRTR + ResourceGroup + CONST_DD_SPRTR + ResourceProvider + CONST_DD_SPRTR + 
	            						Resource + CONST_DD_SPRTR + ResourceType + CONST_DD_SPRTR + httpStatus_d + CONST_DD_SPRTR +
	            						httpMethod_s + CONST_DD_SPRTR + clientPort_d + CONST_DD_SPRTR + clientIP_s + CONST_DD_SPRTR +
	            						host_s + CONST_DD_SPRTR + originalRequestUriWithArgs_s + CONST_DD_SPRTR + timeStamp_t;
	            				
	            				if(isDebug)
	            					logForDebug(CONST_DEBUG, className, methodName, "ddLine: " + failedRqst, null);
	            				
	            				failedRqsts.add(failedRqst);
	            			}
	            			
	            		}
	            	}
	            }
	            
			}
            // This put runs even when there is no response, so a pass without log data yields an
            // empty failed list rather than no list.
            allRequestDtls.put("FailedRequests", failedRqsts);
		}catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
			
		}
		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "allRequestDtls: " + allRequestDtls, null);
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		
		return allRequestDtls;
	}
	
	/**
	 *  ---------- METHOD to PARSE WVD QUERY OUTPUT ---------
	 */
	private ArrayList parseWvdQueryOutput(String jsonLine) {
		String methodName = "parseWvdQueryOutput";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "jsonLine: " + jsonLine, null);
		
		
		HashMap crntLogDtls = null;
		// Returns one map for each row of every table named PrimaryResult, across all pages, with
		// column names as keys. The result is empty after an early failure.
		ArrayList allLogDtls = new ArrayList();
		try {
			ArrayList crntDtrct_PrstnceAlertDrctnDtarArr = new ArrayList();
			
			/** COLLECT THE PAGINATED DATA */
			crntDtrct_PrstnceAlertDrctnDtarArr = collectPaginatedData(jsonLine, "ARM");
			
			/** PARSE EACH PAGE */
			for(int i = 0; i < crntDtrct_PrstnceAlertDrctnDtarArr.size(); i++) {
				JsonObject jsonObj = null;
				String crntDataArrString = (String)crntDtrct_PrstnceAlertDrctnDtarArr.get(i);
				if(crntDataArrString!=null && crntDataArrString.trim().length()>0) {
					// These are Gson types, whose toString() gives JSON text, so a string such as
					// PrimaryResult prints with its quotes. That is why names and cells go through
					// replace with "\"" and "" before they are compared or stored.
					jsonObj = getParsedJsonObject(crntDataArrString.trim());
					
					if(jsonObj != null && jsonObj.has("tables")) {
						JsonArray tablesJsonArr = null;
						
						try {
							tablesJsonArr = (JsonArray) jsonObj.get("tables");
						} catch(Exception ex) {
							logToErrorFile(entity, "Error", "Exception occured while parsing node 'tables': " + jsonObj.get("tables"));
						}
						
						if(tablesJsonArr != null && tablesJsonArr.size()>0) {
							for(int j =0; j < tablesJsonArr.size(); j++) {
								
								JsonObject jsonArr_DD =null;
								try {
									jsonArr_DD = (JsonObject) tablesJsonArr.get(j);
								} catch(Exception ex) {
									logToErrorFile(entity, "Error", "Exception occured while parsing jsonArr: " + tablesJsonArr.get(j));
								}
		                    	if(jsonArr_DD!=null && jsonArr_DD.has("name") && jsonArr_DD.get("name")!= null) {
		                    		String nodeName = replace(jsonArr_DD.get("name").toString(),"\"","");
		                    		// Only the table named PrimaryResult, in any case, is read.
		                    		// Other tables are ignored.
		                    		if(nodeName!= null && nodeName.trim().equalsIgnoreCase("PrimaryResult")) {
		                    			
		                    			/** GET THE COLUMNS INFO */
		                    			JsonArray colmnsJsonArr_DD = null;
		                    			if(jsonArr_DD.has("columns") && jsonArr_DD.get("columns")!= null) {
		                    				try {
		                    					colmnsJsonArr_DD = (JsonArray) jsonArr_DD.get("columns");
		                    				} catch(Exception ex) {
		        								logToErrorFile(entity, "Error", "Exception occured while parsing node 'columns': " + jsonArr_DD.get("columns"));
		        							}
		                    			}
		                    			// A table without columns or rows is skipped with
		                    			// continue, and the loop moves on to the next table.
		                    			if(colmnsJsonArr_DD == null || colmnsJsonArr_DD.size()<=0) {
		                    				continue;
		                    			}
		                    			
		                    			/** GET ROWS INFO */
		                    			JsonArray rowsJsonArr_DD = null;
		                    			if(jsonArr_DD.has("rows") && jsonArr_DD.get("rows")!= null) {
		                    				try {
		                    					rowsJsonArr_DD = (JsonArray) jsonArr_DD.get("rows");
		                    				} catch(Exception ex) {
		        								logToErrorFile(entity, "Error", "Exception occured while parsing node 'rows': " + jsonArr_DD.get("rows"));
		        							}
		                    			}
		                    			if(rowsJsonArr_DD == null || rowsJsonArr_DD.size()<=0) {
		                    				continue;
		                    			}
		                    			
			                    		for(int k = 0; k < rowsJsonArr_DD.size(); k++) {
			                    			
			                    			JsonArray rowsJsonArr = null;
			                    			try {
			                    				rowsJsonArr = (JsonArray) rowsJsonArr_DD.get(k);
			                    			} catch(Exception ex) {
	        									logToErrorFile(entity, "Error", "Exception occured while parsing rowsArr: " + rowsJsonArr_DD.get(k));
	        								}
			                    			
			                    			if(rowsJsonArr != null) {
			                    				crntLogDtls = new HashMap();
			                    				
			                    				// Cell l is paired with column l, so each row must
			                    				// line up with the columns list by position.
			                    				for(int l = 0; l < rowsJsonArr.size(); l++) {

			                    					JsonObject columnsJsonArr = null;
			                    					try {
			                    						columnsJsonArr = (JsonObject) colmnsJsonArr_DD.get(l);
			                    					} catch(Exception ex) {
			        									logToErrorFile(entity, "Error", "Exception occured while parsing columnArr: " + colmnsJsonArr_DD.get(l));
			        								}
			                    					
			                    					if(columnsJsonArr!=null && columnsJsonArr.has("name") && columnsJsonArr.get("name")!=null ) {
			                    						String colmnNme = String.valueOf(columnsJsonArr.get("name"));
			                    						
			                    						if("Properties".equalsIgnoreCase(replace(colmnNme,"\"","")) || 
			                    								"Claims".equalsIgnoreCase(replace(colmnNme,"\"","")) ||
			                    								"Authorization_d".equalsIgnoreCase(replace(colmnNme,"\"",""))) {
			                    							
			                    							// Properties, Claims and Authorization_d keep their
			                    							// JSON text with its quotes. Every other cell has
			                    							// all double quotes removed, and a JSON null cell
			                    							// becomes the text "null".
			                    							crntLogDtls.put(replace(colmnNme,"\"",""), rowsJsonArr.get(l).toString());
			                    						} else {
			                    							crntLogDtls.put(replace(colmnNme,"\"",""), replace(rowsJsonArr.get(l).toString(),"\"","") );
			                    						}
			                    					}
			                    					
			                    				}
			                    				// A row is added even if no column matched, in which
			                    				// case it is an empty map.
			                    				allLogDtls.add(crntLogDtls);
			                    			}
			                    		}
		                    		}
		                    	}
							}
						}
					}
					
				}
			}
			
		}catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "allLogDtls: " + allLogDtls, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return allLogDtls;
	}

	private String getManagerTimeVal(String timeStamp_t) {
		String methodName = "getManagerTimeVal";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "timeStamp: " + timeStamp_t, null);
		
		// Returns "-" for null, empty, "null", "-", or text not ending in z or Z. Otherwise the
		// text is parsed as UTC with the ISO pattern and passed to dateInfo.egetDate as epoch
		// milliseconds.
		String managerTime ="-";
		try {
			if(timeStamp_t != null && timeStamp_t.length()>0 && !("null".equalsIgnoreCase(timeStamp_t)) &&
					!(CONST_HYPEN.equalsIgnoreCase(timeStamp_t)) &&
					timeStamp_t.trim().toLowerCase().endsWith("z")) {
				
				Date crntTime = dateFrmtFrKql.parse(timeStamp_t);
				managerTime = dateInfo.egetDate(crntTime.getTime());
			}
		} catch(ParseException ex) {
			managerTime = "-";
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
				logToErrorFile("ERROR", entity, errMsg);
			}
		}
		
		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "managerTime: " + managerTime, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return managerTime;
	}

	private String getGtwayWorkspace(String dgnstngStngQry) {
		String methodName = "getGtwayWorkspaces";
		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered", null);

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "dgnstngStngQry: " + dgnstngStngQry, null);
		
		// Returns the workspaceId of the first diagnostic setting that has the
		// ApplicationGatewayAccessLog category enabled. It returns null when none has it or the
		// read fails. Only the first page of the response is examined.
		String gtwayWorkSpace = null;
		boolean isSuccess = false;
		
		try {
			
			ArrayList allWrkspcesDtls = getJsnResponse(dgnstngStngQry, true);

    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "allWrkspcesDtls: " + allWrkspcesDtls, null);

    		String allWrkspcesStr = null;
			if(allWrkspcesDtls != null && allWrkspcesDtls.size()>0) {
				allWrkspcesStr = (String) allWrkspcesDtls.get(0);
			}
    		
    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "allWrkspcesStr: " + allWrkspcesStr, null);

    		
    		JSONObject allWorkspacesJsnObj = null;
    		
    		if(allWrkspcesStr!=null && allWrkspcesStr.trim().length()>0) {
    			try {
    				allWorkspacesJsnObj = new JSONObject(allWrkspcesStr);
    			} catch(Exception ex) {
    				logToErrorFile(entity, "Error", "Exception occured while parsing allWorkspaces: " + allWrkspcesStr);
    			}
    		}
    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "allWorkspaces: " + allWorkspacesJsnObj, null);

    		JSONArray workspacesJsnArr = null;
    		
    		if(allWorkspacesJsnObj != null && allWorkspacesJsnObj.has("value") && allWorkspacesJsnObj.get("value")!=null) {
    			try {
    				workspacesJsnArr = (JSONArray) allWorkspacesJsnObj.get("value");
    			} catch(Exception ex) {
					logToErrorFile(entity, "Error", "Exception occured while parsing 'value': " + allWorkspacesJsnObj.get("value"));
				}
    			
    		}
    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "workspacesJsnArr: " + workspacesJsnArr, null);

    		if(workspacesJsnArr != null) {
    			JSONObject crntWorkspace = null;
    			
    			for(int i = 0; i < workspacesJsnArr.length(); i++) {
    				// Entries are cast directly, so a "value" element that is not an object ends
    				// the search through the outer catch.
    				crntWorkspace = (JSONObject) workspacesJsnArr.get(i);
    				
    	    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "crntWorkspace: " + crntWorkspace, null);
    				
    				if(crntWorkspace!= null && crntWorkspace.has("properties") && crntWorkspace.get("properties")!= null) {
    					JSONObject propertiesJsnObj = (JSONObject) crntWorkspace.get("properties");
    					
    					if(propertiesJsnObj!= null && propertiesJsnObj.has("logs") && propertiesJsnObj.get("logs")!= null) {
    						JSONArray allLogsJsnArr = (JSONArray) propertiesJsnObj.get("logs");
    			    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "allLogsJsnArr: " + allLogsJsnArr, null);

    						if(allLogsJsnArr != null) {
    	    					for(int j = 0; j < allLogsJsnArr.length(); j++) {
    	    						JSONObject crntLog = (JSONObject) allLogsJsnArr.get(j);
    	    				 
    	    			    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "crntLog: " + crntLog, null);

    	    						if(crntLog != null && crntLog.has("category") && crntLog.get("category") != null) {
    	    							String category = (String) crntLog.get("category");
    	    				    		if(isDebug) logForDebug(CONST_DEBUG, className, methodName, "category: " + category, null);

    	    							if("ApplicationGatewayAccessLog".equalsIgnoreCase(category)) {
    	    								
    	    								// enabled must read "true" in any case. A disabled
    	    								// access-log entry does not stop the search through
    	    								// later settings.
    	    								if(crntLog.has("enabled") && crntLog.get("enabled")!= null &&
    	    										"true".equalsIgnoreCase(crntLog.get("enabled").toString().trim())) {
    	    									isSuccess = true;
    	    									break;
    	    								}
    	    							}
    	    						}
    	    					}
    						}
    					}
    					
    					// Once a match is found the search ends, even if that setting has no
    					// workspaceId, in which case null is returned.
    					if(isSuccess) {
    						if(propertiesJsnObj.has("workspaceId") && propertiesJsnObj.get("workspaceId")!= null) {
    							gtwayWorkSpace = (String) propertiesJsnObj.get("workspaceId");
    						}
    						break;
    					} 
    					
    				}
    			}
    		}
    		
		} catch(Exception ex) {
			if (isDebug) logForDebug(CONST_EXCEPTION, className, methodName, ex.getMessage(), ex);
			else {
				String errMsg = EgInstallInfo.getStackTraceAsString(ex);
			}
		}

		if (isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "workSpaceId: " + gtwayWorkSpace, null);

		if (isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited", null);
		return gtwayWorkSpace;
	}
	
}
