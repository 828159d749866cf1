/*
 * Collects monitoring measures for each Azure Cache for Redis instance found in the subscriptions
 * and resource groups tied to the current reporting name. computeMeasures lists the caches through
 * Azure Resource Manager REST paths, using parseJsonOut0 to flatten each cache into a "~!~"-joined
 * record. For each cache it fetches an access key (getAccessKey, parseJsonOut04) and reads the
 * server's INFO text over Jedis (getRedisCacheInfo). It also pulls five platform metrics for a
 * five-minute window built by getFilter and parsed by parseJson3. The values are merged into one
 * 28-value list per cache and handed to addNewMeasure under a per-cache key, and ddHash keeps a
 * display string under the same key.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TimeZone;

import redis.clients.jedis.DefaultJedisClientConfig;
import redis.clients.jedis.Jedis;

public class AzrRedisCacheTest extends AzureARMTestBase {
	/**
	 * Maps each cache key built in computeMeasures to "hostName~!~port~!~redisVersion"; it is
	 * replaced with a new table at the start of every computeMeasures run and by freeTest, so it
	 * only holds caches seen in the latest run.
	 */
	public Hashtable ddHash = new Hashtable();
	public Hashtable dbMetricTable = new Hashtable();	
	public static Hashtable dbConstantTable = new Hashtable();	
	/**
	 * getRedisCacheInfo connects on one of these two fixed ports, picked by its isSSL flag.
	 */
	private final static int SSLPort = 6380;
	private final static int NonSSLPort = 6379;
	
	public AzrRedisCacheTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	@Override
	public void freeTest() {
		// Drops the display details from the last run by swapping in a new, empty table.
		ddHash = new Hashtable();
	}

	/**
	 * Walks subscription, then resource group, then cache, and emits one measure row per cache
	 * that has a name, host and enableNonSslPort value. Every network call goes through helpers
	 * that return empty values or null on failure, so one failing cache is normally just skipped
	 * or reported with default values. An exception that reaches the outer catch still ends the
	 * whole run, and caches not yet visited are then left out.
	 */
	public void computeMeasures(Hashtable ddTable) {
		ddHash = new Hashtable();
		try {
			getAuthendication();
			collectCommonData();
			// authentication and collectCommonData must run first, because these two tables are
			// filled from that shared state; without them there is nothing to walk.
			if( subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null ||  subscriptionAndServiceHash.size() == 0  ) 
					return;
			// The subscription list is keyed by reportingName, so only the subscriptions
			// configured for this report are scanned.
			ArrayList subList = (ArrayList) subscriptionIDTable.get(reportingName);
			if( subList == null  || subList.size() == 0 )
				return;
			// Measures
			double expires = -5.0;
			double opsPerSec = -5.0;
			double cacheHit = -5.0;
			double hits = -5.0;
			double misses = -5.0;
			double connectedClients = -5.0;
			double connectedSlaves = -5.0;
			double secondsSinceRepl = -5.0;
			double keys = -5.0;
			double usedMemory = -5.0;
			double memFr = -5.0;
			double memRss = -5.0;
			double evictedKeys = -5.0;
			double blockedClients = -5.0;
			double rdbLastSaveTime = -5.0;
			double rdbChangesSinceLastSave = -5.0;
			double rejectedConnections = -5.0;
			double masterDownTime = -5.0;
			// Unlike the other measures, the miss rate defaults to 0.0 rather than -5.0, matching
			// the default used in getRedisCacheInfo.
			double cachemissRate = 0.0;
			double maxClients = -5.0;
			double totalCmdsProc = -5.0;
			double serverLoad = -5.0;
			
			// Metric Measures
			double cacheRead = -5.0 ;
			double cacheWrite = -5.0 ;
			double getcommands = -5.0;
			double setcommands = -5.0;
			double percentProcessorTime = -5.0;
			
			int numSubs = subList.size();
			for( int i = 0 ; i < numSubs ; i++ ) {
				String subID = (String) subList.get(i);
				if( subID == null || subID.trim().length() == 0 ) 
					continue;
				subID = subID.trim();
				if( !subscriptionAndServiceHash.containsKey(subID+":"+reportingName) )
					continue;				
				// Services are stored per "subID:reportingName"; the entry under the Redis
				// provider type holds that subscription's resource-group names.
				Hashtable svcHash = (Hashtable) subscriptionAndServiceHash.get(subID+":"+reportingName);	
				if( svcHash == null || svcHash.size() == 0 || !svcHash.containsKey("Microsoft.Cache/Redis") )
					continue;
				ArrayList<String> resourceGroups = (ArrayList<String>) svcHash.get("Microsoft.Cache/Redis");
				System.out.println("[" + entity + "] Microsoft.Cache/Redis resource group list =>" + resourceGroups);
				if(resourceGroups == null || resourceGroups.size() == 0)
					continue;
				int size = resourceGroups.size();
				for(int j = 0; j< size; j++) {
					String resourceGroup = resourceGroups.get(j);
					if( resourceGroup == null || resourceGroup.trim().length() == 0 )
						continue;
					resourceGroup = resourceGroup.trim();
					// Lists every Redis cache in the resource group; parseJsonOut0 follows
					// pagination and returns one record string per cache.
					String out = connectHttpClientAndExecuteCmd( "resourcegroups/" + resourceGroup + "/providers/Microsoft.Cache/Redis?api-version=2017-02-01", subID);
					
					if(out == null || out.length() == 0)
						continue;
					out = out.trim();
					ArrayList redisList = parseJsonOut0(out);
					if(redisList == null || redisList.size() == 0)
						continue;
					int size1 = redisList.size();
					for(int k = 0; k < size1; k++) {
						String redis = (String) redisList.get(k);
						if(redis == null || redis.length() == 0) 
							continue;
						redis = redis.trim();
						// Splits a record into its seven fields: name, hostName, port, sslPort,
						// provisioningState, redisVersion, enableNonSslPort. parseJsonOut0 always
						// writes all seven, with empty strings for missing properties.
						ArrayList redisInfoList = myTokenizer(redis,"~!~");
						if(redisInfoList == null || redisInfoList.size() < 4) 
							continue;
						if(isDebugOn) {
							System.out.println("[" + entity + "]redisList" + redisInfoList );
						}
						String redisName = (String) redisInfoList.get(0);
						String hostName = (String) redisInfoList.get(1);
						// A port field that is empty or not numeric makes parseInt throw, which
						// lands in the outer catch of this method.
						int port = Integer.parseInt(((String) redisInfoList.get(2)).trim());
						String sslPort = ((String) redisInfoList.get(3));
						String provisioningState = ((String) redisInfoList.get(4));
						String redisVersion = ((String) redisInfoList.get(5));
						String enableNonSslPort = ((String) redisInfoList.get(6));
						boolean isSSL = true;
						int redisPort = Integer.parseInt(sslPort);
						if( redisName == null || redisName.trim().length() == 0)
							continue;
						if( hostName == null || hostName.trim().length() == 0)
							continue;
						if( enableNonSslPort == null || enableNonSslPort.trim().length() == 0 )
							continue;
						enableNonSslPort = enableNonSslPort.trim();
						// SSL stays on unless the cache reports enableNonSslPort as "true". Any
						// other non-empty value, such as "false", keeps SSL and sslPort. For
						// example, "true" with port "6379" sets isSSL false and redisPort 6379.
						if(enableNonSslPort.equalsIgnoreCase("true")) {
							isSSL = false;
							redisPort = port;
						}else if(enableNonSslPort.equalsIgnoreCase("false")) {
							isSSL = true;
						}
						// The key identifies the cache in the measure output and in ddHash. For
						// example, "sub1:rg1:cache1", or "rg1:cache1" when withoutSubscriptionID
						// is set.
						String kwid = subID+ ":" + resourceGroup + ":" + redisName;
						if(withoutSubscriptionID)
							kwid = resourceGroup + ":" + redisName;
						// Returns the cache's primary key, or "" if the key call or its parse
						// fails; the Jedis connection is then attempted with that empty password.
						String redisKey = getAccessKey("resourcegroups/" + resourceGroup + "/providers/Microsoft.Cache/Redis/" + redisName + "/listKeys?api-version=2017-02-01", subID);
						redisInfoList = getRedisCacheInfo(hostName, redisPort, isSSL, redisKey);
						if(isDebugOn) {
							System.out.println("[" + entity + "]redisInfoList" + redisInfoList );
						}
						// Resets every INFO-based measure before each cache, so a cache whose INFO
						// read fails reports the defaults instead of the previous cache's values.
						expires = opsPerSec = cacheHit = hits = misses = connectedClients = connectedSlaves = secondsSinceRepl = keys = usedMemory = memFr = memRss = evictedKeys = blockedClients = rdbLastSaveTime = rdbChangesSinceLastSave = rejectedConnections = masterDownTime = maxClients = totalCmdsProc = serverLoad = -5.0;
						cachemissRate = 0.0;
						// The positions here must match the order getRedisCacheInfo appends in. A
						// shorter list, including the empty list it returns on failure, leaves all
						// the defaults in place.
						if(redisInfoList != null && redisInfoList.size() >= 22) {
							expires = ((Double)redisInfoList.get(0)).doubleValue();
							opsPerSec = ((Double)redisInfoList.get(1)).doubleValue();
							cacheHit = ((Double)redisInfoList.get(2)).doubleValue();
							usedMemory = ((Double)redisInfoList.get(3)).doubleValue();
							if( usedMemory > 0 ) {
								// Converts bytes to megabytes. For example, 2097152 bytes becomes
								// 2.0. The ratio memFr was already computed on raw bytes, so it is
								// not affected.
								usedMemory = usedMemory / (1024*1024);
							}
							memFr = ((Double)redisInfoList.get(4)).doubleValue();
							evictedKeys = ((Double)redisInfoList.get(5)).doubleValue();
							blockedClients = ((Double)redisInfoList.get(6)).doubleValue();
							connectedClients = ((Double)redisInfoList.get(7)).doubleValue();
							connectedSlaves = ((Double)redisInfoList.get(8)).doubleValue();
							secondsSinceRepl = ((Double)redisInfoList.get(9)).doubleValue();
							keys = ((Double)redisInfoList.get(10)).doubleValue();
							rdbLastSaveTime = ((Double)redisInfoList.get(11)).doubleValue();
							rdbChangesSinceLastSave = ((Double)redisInfoList.get(12)).doubleValue();
							rejectedConnections = ((Double)redisInfoList.get(13)).doubleValue();
							misses = ((Double)redisInfoList.get(14)).doubleValue();
							masterDownTime = ((Double)redisInfoList.get(15)).doubleValue();
							memRss = ((Double)redisInfoList.get(16)).doubleValue();
							if( memRss > 0 )
								memRss = memRss / (1024 * 1024 );
							hits = ((Double)redisInfoList.get(17)).doubleValue();
							cachemissRate = ((Double)redisInfoList.get(18)).doubleValue();  
							maxClients = ((Double)redisInfoList.get(19)).doubleValue();
							totalCmdsProc = ((Double)redisInfoList.get(20)).doubleValue();
							serverLoad = ((Double)redisInfoList.get(21)).doubleValue();			
						}
						// The filter is URL-encoded by getFilter; if encoding fails it is "", and
						// the request is still sent with an empty $filter.
						String filter = (getFilter()).trim();
		    			if(isDebugOn){
		    				System.out.println("["+entity+"]filter-->"+filter);
		    			}
		    			String cmd2 = "resourcegroups/" + resourceGroup + "/providers/Microsoft.Cache/Redis/" + redisName + "/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter="+filter;						
						if(isDebugOn){
							System.out.println("["+entity+"]out cmd2-->"+ cmd2);
						}
		    			String redisMetricOutput = connectHttpClientAndExecuteCmd(cmd2, subID);					
		    			ArrayList redisMetricList = null;
		    			if(isDebugOn){
		    				System.out.println("["+entity+"]out redisMetricOutput-->"+ redisMetricOutput);
		    			}
		    			if(redisMetricOutput != null && redisMetricOutput.length() > 0){
		    				redisMetricList = parseJson3(redisMetricOutput);
		    				if(isDebugOn){
		    					System.out.println("["+entity+"]out redisMetricList-->"+redisMetricList);
		    				}
		    			}
		    			// Metric values are reset per cache for the same reason as the INFO
		    			// measures above.
		    			cacheRead = cacheWrite = getcommands = setcommands = percentProcessorTime = -5.0;
		    			if(redisMetricList != null && redisMetricList.size() >= 5){
		    				// parseJson3 returns cacheRead, cacheWrite, getcommands, setcommands,
		    				// percentProcessorTime in that order. The two byte totals are divided
		    				// by 1024, so 4096 becomes 4.0.
		    				cacheRead = EgLangInfo.getDoubleValue((String)redisMetricList.get(0));
		    				if( cacheRead > 0 )
		    					cacheRead = cacheRead / 1024;
		    				cacheWrite = EgLangInfo.getDoubleValue((String)redisMetricList.get(1));
		    				if( cacheWrite > 0 )
		    					cacheWrite = cacheWrite / 1024 ; 
		    				getcommands = EgLangInfo.getDoubleValue((String)redisMetricList.get(2));
		    				setcommands = EgLangInfo.getDoubleValue((String)redisMetricList.get(3));
		    				percentProcessorTime = EgLangInfo.getDoubleValue((String)redisMetricList.get(4));
		    			}
						
						
						// setting provisioningState
						double provStateNum = 0;
						// Provisioning state is encoded as 1 Succeeded, 2 Updating, 3 Error, 4
						// Creating, compared ignoring case; null or any other state stays 0.
						if(provisioningState != null && provisioningState.equalsIgnoreCase("Succeeded")) {
							provStateNum = 1;
						} else if(provisioningState != null && provisioningState.equalsIgnoreCase("Updating")) {
							provStateNum = 2;
						}else if(provisioningState != null && provisioningState.equalsIgnoreCase("Error")) {
							provStateNum = 3;
						} else if(provisioningState != null && provisioningState.equalsIgnoreCase("Creating")) {
							provStateNum = 4;
						}
						// Display Details
						String ddValue = hostName + "~!~" + port + "~!~" + redisVersion;
						
						// The row has 28 values. First the state code, then the 22 INFO values in
						// getRedisCacheInfo's order, then the five metrics. The metrics are
						// reordered as getcommands, setcommands, cacheRead, cacheWrite,
						// percentProcessorTime, so their positions differ from parseJson3's list.
						ArrayList valueList = new ArrayList();
						valueList.add(new Double(provStateNum));
						valueList.add(new Double(expires));
						valueList.add(new Double(opsPerSec));
						valueList.add(new Double(cacheHit));
						valueList.add(new Double(usedMemory));
						valueList.add(new Double(memFr));
						valueList.add(new Double(evictedKeys));
						valueList.add(new Double(blockedClients));
						valueList.add(new Double(connectedClients));
						valueList.add(new Double(connectedSlaves));
						valueList.add(new Double(secondsSinceRepl));
						valueList.add(new Double(keys));
						valueList.add(new Double(rdbLastSaveTime));
						valueList.add(new Double(rdbChangesSinceLastSave));
						valueList.add(new Double(rejectedConnections));
						valueList.add(new Double(misses));
						valueList.add(new Double(masterDownTime));
						valueList.add(new Double(memRss));
						valueList.add(new Double(hits));
						valueList.add(new Double(cachemissRate));
						valueList.add(new Double(maxClients));
						valueList.add(new Double(totalCmdsProc));
						valueList.add(new Double(serverLoad));
						
						// Metric List
						valueList.add(new Double(getcommands));
						valueList.add(new Double(setcommands));
						valueList.add(new Double(cacheRead));
						valueList.add(new Double(cacheWrite));
						valueList.add(new Double(percentProcessorTime));
						if(isDebugOn){
							System.out.println("["+entity+"]keyInfo -->"+ kwid + " measureList-->" + valueList);
						}
						// The measure row and the display string share the key kwid, which is how
						// the two are matched up.
						addNewMeasure(kwid, valueList);
						ddHash.put(kwid, ddValue);
						if(isDebugOn){
							System.out.println("["+entity+"]ddHash -->"+ ddHash);
			    		}						
					}
				}
			}
			// numAPICall and APIProcessTime come from the base class and sum every REST call made
			// in this run.
			System.out.println("[" + entity + "]  total API calles for this test =>" + numAPICall + " and total execution time =>" + APIProcessTime + " Seconds");
		}catch(Exception e){
			// Any uncaught exception is logged with its stack trace and ends this run's loop.
			String stackTrace  = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);
		}
	}
	/**
	 * Sends the listKeys request as a POST and returns the first key parseJsonOut04 finds,
	 * trimmed. It returns "" for an empty response, an empty key list or an exception.
	 */
	private String getAccessKey(String cmd, String subID) {
		String accessKey = "";
		try {
			String out = connectHttpClientAndExecuteCmdForPost(cmd, subID);
			if(out == null || out.length() == 0) 
				return "";
			out = out.trim();
			// parseJsonOut04 returns both keys or none, so index 0 is always the primary key when
			// the list is non-empty.
			ArrayList keyList = parseJsonOut04(out);
			if(keyList==null||keyList.size()==0)
				return "";
			accessKey = (String) keyList.get(0);
			if(accessKey == null || accessKey.length() == 0)
				return "";
			accessKey = accessKey.trim();
		}catch (Exception e) {
			String stackTrace  = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);			
		}
		return  accessKey;		
	}
	
	/**
	 * Reads primaryKey and secondaryKey from the listKeys JSON with their quotes stripped, and
	 * returns them in that order. If either key is missing or blank, or the response doesn't
	 * parse, the list stays empty.
	 */
	private ArrayList parseJsonOut04(String out) {
		ArrayList keys = new ArrayList();
		try {
			JsonObject jobj = getParsedJsonObject(out);
			if( jobj == null ) {
				if( isDebugOn )
					System.out.println("[" + entity + "]"	+ " parseJsonOut4(-) jsonArr object is null. So return empty list");
				return keys;
			}
			String primaryKey = "";
			String secondaryKey = "";
				
			if( jobj.has("primaryKey") ) {
				primaryKey = jobj.get("primaryKey").toString();
				primaryKey = replace(primaryKey, "\"", "");
			}
			if( jobj.has("secondaryKey") ) {
				secondaryKey = jobj.get("secondaryKey").toString();
				secondaryKey = replace(secondaryKey, "\"", "");
			}
			// Both keys are required; if only the primary key is present the list is still
			// returned empty.
			if( primaryKey == null || primaryKey.trim().length()  == 0 ) {
				return keys;					
			} else if( secondaryKey == null || secondaryKey.trim().length()  == 0  ) {
				return keys;
			} else {
				keys.add(primaryKey);
				keys.add(secondaryKey);
			}			
		}catch( Exception e ) {
			String stackTrace  = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",  entity,stackTrace );
		}
		if( isDebugOn )
			System.out.println("[" + entity + "]"	+ " parseJsonOut(-) list: " + keys);
		return keys;
	}
	/**
	 * Turns the metrics response into five strings in the order cacheRead, cacheWrite,
	 * getcommands, setcommands, percentProcessorTime, with "" for any metric not found. The caller
	 * treats null or a list shorter than five as "no metrics".
	 */
	private ArrayList<String> parseJson3(String output) {
		ArrayList<String> totalList = new ArrayList<String>();
		try{
			JsonObject jobj = getParsedJsonObject(output);
			// A missing or empty "value" array returns null rather than an empty list.
			if( jobj == null || ! jobj.has("value") )
				return null;
			JsonArray jsonArr = (JsonArray) jobj.get("value");
			if( jsonArr == null || jsonArr.size() == 0 )
				return null;
			int size = jsonArr.size();
			String cacheRead = "";
			String cacheWrite = "";
			String getcommands = "";
			String setcommands = "";				
			String percentProcessorTime = "";				
			
			for(int i = 0; i<size;i++ ){
				JsonObject jsonObj = (JsonObject) jsonArr.get(i);
				JsonElement id = null;
				
				if( jsonObj.has("name"))
					id = jsonObj.get("name");
				if( id == null)
					continue;
				JsonObject arrObj = id.getAsJsonObject();
				if(arrObj == null)
					continue;
				String metricName = ""; 
				if(arrObj.has("value")){	    		
					metricName = arrObj.get("value").toString();
					metricName = replace(metricName,"\"","");
				}

				String total = "" ;
				JsonArray datVal = null;
				if( jsonObj.has("data"))
					datVal = (JsonArray) jsonObj.get("data");
				// A single metric entry without data points makes the whole result null, dropping
				// the other metrics too.
				if(datVal == null || datVal.size()==0)
					return null;
				int s = datVal.size();
				for(int j = 0; j<s; j++){
					JsonObject dataObj = (JsonObject) datVal.get(j);
					if(dataObj == null)
						continue;
					// Every data point with a total overwrites the metric's value, so the last
					// point in the array wins.
					total = "";
					String maximum = "";
					if(dataObj.has("total")){	    		
						total = dataObj.get("total").toString();
						total = replace(total,"\"","");
					}
					// A point without "maximum" gives "0.0" for the processor metric, but a point
					// without "total" is skipped by the check below even for that metric.
					if(dataObj.has("maximum")){	    		
						maximum = dataObj.get("maximum").toString();
						maximum = replace(maximum,"\"","");
					}
					else 
						maximum = "0.0";
					if(total == null || total.length() == 0)
						continue;
					if( metricName.equalsIgnoreCase("cacheRead") ){
						cacheRead = total;
					}else if( metricName.equalsIgnoreCase("cacheWrite") ){
						cacheWrite = total;
					}else if( metricName.equalsIgnoreCase("getcommands") ){
						getcommands = total;
					}else if( metricName.equalsIgnoreCase("setcommands") ){
						setcommands = total;
					}else if( metricName.equalsIgnoreCase("percentProcessorTime") ){
						// Processor time is reported from the Maximum aggregation; the other four
						// use Total.
						percentProcessorTime = maximum;
					}
				}
			}
			// This order is relied on by index in computeMeasures.
			totalList.add(cacheRead);
			totalList.add(cacheWrite);
			totalList.add(getcommands);
			totalList.add(setcommands);
			totalList.add(percentProcessorTime);
		}catch(Exception e){
			e.printStackTrace();
			String stackTrace  = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", stackTrace);
		}		
		if(isDebugOn){
			System.out.println("["+entity+"]redisMetricList-->"+totalList);
		}
		return totalList;
	}
	/**
	 * Builds the URL-encoded metrics $filter for the five Redis metrics, with Total or Maximum
	 * aggregation at a five-minute grain. It returns "" if building or encoding throws.
	 */
	private String getFilter(){
  		String filter = "";
    	 try{
    		Date d = new Date();
    		TimeZone tz = TimeZone.getTimeZone("UTC");
    		SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    		formatter1.setTimeZone(tz);    		
    		// endTime: current time - 2 minutes
    		Calendar calendar = Calendar.getInstance(tz);
    		// Both ends are UTC times with milliseconds. For example, if now is 10:00:00.000 UTC,
    		// endTime is 09:58:00.000Z and startTime is 09:53:00.000Z, which is exactly one
    		// five-minute grain.
    		calendar.add(Calendar.MINUTE, -2);
    		String endTime = formatter1.format(calendar.getTime());
    		// startTime: current time - 7 minutes, i.e. 5 minutes before endTime
    		calendar = Calendar.getInstance(tz);
    		calendar.add(Calendar.MINUTE, -7);
    		String startTime = formatter1.format(calendar.getTime());

    		//Non encoded version
    		StringBuffer filterSB = new StringBuffer();
    		filterSB.append("(name.value eq 'cacheRead'");
    		// The metric names here must match the names parseJson3 checks, or those values come
    		// back empty.
    		filterSB.append(" or name.value eq 'cacheWrite' or name.value eq 'getcommands' or name.value eq 'setcommands' or name.value eq 'percentProcessorTime') and (aggregationType eq 'Total'");
    		filterSB.append(" or aggregationType eq 'Maximum' ) and timeGrain eq duration'PT5M' and startTime eq ");
    		filterSB.append(startTime);
    		filterSB.append(" and endTime eq ");
    		filterSB.append(endTime);

    		String tmp_filter =filterSB.toString();
    		// URLEncoder turns spaces into '+' and escapes quotes and parentheses, so the text can
    		// be appended directly after "$filter=".
    		filter = URLEncoder.encode(tmp_filter, "UTF-8");
    	 }catch (Exception e) {
    		e.printStackTrace();
    		String stackTrace  = EgInstallInfo.getStackTraceAsString(e);
    		logToErrorFile(entity, "Error", stackTrace);
    	 }
    	if(isDebugOn){
			System.out.println("["+entity+"]filter-->"+filter);
    	}
    	return filter;
    }
	
	/**
	 * Flattens the cache listing, across all pages, into one record string per cache. Each record
	 * is name, hostName, port, sslPort, provisioningState, redisVersion, enableNonSslPort joined
	 * by "~!~".
	 */
	private ArrayList parseJsonOut0(String out) {
		ArrayList list = new ArrayList();
		try {			
			// Each element returned is the raw JSON text of one page, so each is parsed on its own
			// below.
			ArrayList tmList = collectPaginatedData(out,"ARM");
			
			int size = tmList.size();
			for( int i = 0 ; i < size; i++ ) {
				out = (String) tmList.get(i);
				if( out == null || out.trim().length() == 0 ) 
					continue;
				out = out.trim();
				JsonObject jobj = getParsedJsonObject(out);
				// Pages without a "value" array, or with an empty one, add nothing.
				JsonArray jsonArr = (JsonArray) jobj.get("value");
				if( jsonArr == null || jsonArr.size() == 0 )					
					continue;
				int size1 = jsonArr.size();
				for( int j = 0 ; j < size1; j++ ) {
					JsonObject jsonObj =(JsonObject) jsonArr.get(j);					
					// Entries are kept only if they have an "id" and, checked below, a non-empty
					// name.
					if( jsonObj == null || !jsonObj.has("id"))
						continue;
					String name = ""; 
					String hostName = "";
					String port = "";
					String redisVersion = "";
					String provisioningState = "";		    	
					String sslPort = "";
					String enableNonSslPort = "";
					if( jsonObj.has("name")) {
						name = jsonObj.get("name").toString();
						name = replace(name, "\"", "");
					}
					// Properties missing from "properties" stay as empty strings, but they still
					// occupy their place in the record.
					if(name == null || name.length() == 0 )
						continue;
		    		if( jsonObj.has("properties") ) {
		    			JsonObject propJsonObj = jsonObj.get("properties").getAsJsonObject();
		    			if( propJsonObj.has("hostName") ) {
		    				hostName = propJsonObj.get("hostName").toString();
		    				hostName = replace(hostName,"\"","");
		    			}
		    			if( propJsonObj.has("port") ) {
		    				port = propJsonObj.get("port").toString();
		    				port = replace(port,"\"","");
		    			}
		    			if( propJsonObj.has("sslPort") ) {
		    				sslPort = propJsonObj.get("sslPort").toString();
		    				sslPort = replace(sslPort,"\"","");
		    			}
		    			if(  propJsonObj.has("redisVersion") ) {
		    				redisVersion = propJsonObj.get("redisVersion").toString();
		    				redisVersion = replace(redisVersion, "\"", "");
		    			}
		    			if(  propJsonObj.has("provisioningState") ) {
		    				provisioningState = propJsonObj.get("provisioningState").toString();
		    				provisioningState = replace(provisioningState,"\"","");
		    			}
		    			if(  propJsonObj.has("enableNonSslPort") ) {
		    				enableNonSslPort = propJsonObj.get("enableNonSslPort").toString();
		    				enableNonSslPort = replace(enableNonSslPort,"\"","");
		    			}
		    		}
		    		// For example, "c1~!~h1~!~6379~!~6380~!~Succeeded~!~v~!~false".
		    		// computeMeasures reads the fields back by position, so the order must not
		    		// change.
		    		StringBuffer nameSB = new StringBuffer();
		    		nameSB.append(name);
		    		nameSB.append("~!~");
		    		nameSB.append(hostName);
		    		nameSB.append("~!~");
		    		nameSB.append(port);
		    		nameSB.append("~!~");
		    		nameSB.append(sslPort);
		    		nameSB.append("~!~");
		    		
		    		nameSB.append(provisioningState);
		    		nameSB.append("~!~");
		    		nameSB.append(redisVersion);
		    		nameSB.append("~!~");
		    		nameSB.append(enableNonSslPort);
		    		list.add(nameSB.toString());					
				}
			}
		}catch( Exception e ) {
			String stackTrace  = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, stackTrace);
		}
		if( isDebugOn )
			System.out.println("["+ entity + "] parseJsonOut0 list: " + list);
		return list;
	}
	
	/**
	 * Connects with Jedis using the access key as password, reads the INFO text, and turns it into
	 * 22 Double values in a fixed order. Values not found keep -5.0, and hit and miss rates keep
	 * 0.0. It returns an empty list if INFO is empty or an exception occurs before the values are
	 * added.
	 */
	private ArrayList getRedisCacheInfo(String hostName, int redisPort, boolean isSSL, String redisKey) {
		ArrayList redisList = new ArrayList();
		Jedis jedis = null;
		try{
			if(isDebugOn) {
				System.out.println("enter into getRedisCacheInfo ===>" + hostName + "   redisPort ->" + redisPort + " isSSL >" + isSSL + " redisKey set =>" + (redisKey != null && redisKey.length() > 0));
			}
			// The port comes from the two class constants, picked by isSSL: 6380 with SSL enabled
			// in the client config, and 6379 without.
			if( isSSL )  {
				// use SSL Port 6380
				jedis = new Jedis(hostName, SSLPort, DefaultJedisClientConfig.builder().password(redisKey).ssl(isSSL).build());
			} else {
				// use NonSSLPort 6379			
				jedis = new Jedis(hostName, NonSSLPort, DefaultJedisClientConfig.builder().password(redisKey).build());
			}
			// The connection is closed right after INFO is read; everything below works only on
			// the returned text.
			String out = jedis.info();
			try {
				if( jedis != null ) 
					jedis.close();
			}catch(Exception ex){
				// ignore it
			}
			if(out == null || out.trim().length() == 0 )
				return new ArrayList();
			// INFO lines are CRLF-separated, and each data line has the form "name:value".
			ArrayList infoList = myTokenizer(out,"\r\n");
			if(infoList == null || infoList.size() == 0) 
				return new ArrayList();
			double expires = -5.0;
			double opsPerSec = -5.0;
			double cacheHit = 0.0;
			double hits = -5.0;
			double misses = -5.0;
			double connectedClients = -5.0;
			double connectedSlaves = -5.0;
			double secondsSinceRepl = -5.0;
			double keys = -5.0;
			double usedMemory = -5.0;
			double memFr = -5.0;
			double memRss = -5.0;
			double evictedKeys = -5.0;
			double blockedClients = -5.0;
			double rdbLastSaveTime = -5.0;
			double rdbChangesSinceLastSave = -5.0;
			double rejectedConnections = -5.0;
			double masterDownTime = -5.0;
			double cachemissRate = 0.0;
			double maxClients = -5.0;
			double totalCmdsProc = -5.0;
			double serverLoad = -5.0;
			
			int size = infoList.size();
			for( int i = 0 ; i< size ; i++ ) {
				String str = (String) infoList.get(i);
				if( str == null || str.trim().length() == 0 )
					continue;
				str = str.trim();
				StringTokenizer tokenizer = new StringTokenizer(str, ":");
				// Section headers such as "# Server" and lines whose value itself holds ':' split
				// into a count other than two and are skipped.
				if(tokenizer.countTokens() != 2) {
					continue;
				}
				String token_name = tokenizer.nextToken().trim();
				String token_value = tokenizer.nextToken().trim();
				//# Keyspace
				//db0:keys=12293,expires=8980,avg_ttl=0
				if( token_value.indexOf("keys")>-1 && token_value.indexOf("expires") > -1 && token_value.indexOf("avg_ttl") > -1) {
					// From "keys=12293,expires=8980,avg_ttl=0" this takes 12293 as keys and 8980
					// as expires from the first two comma parts. With several db lines, the last
					// one seen wins.
					StringTokenizer tokenizer1 = new StringTokenizer(token_value, ",");
					String key = tokenizer1.nextToken().trim();
					String token_value1  = key.substring(key.indexOf("=")+ 1);
					keys = EgLangInfo.getDoubleValue(token_value1);
					String expiring = tokenizer1.nextToken().trim();
					token_value1 = expiring.substring(expiring.indexOf("=")+1);
					expires = EgLangInfo.getDoubleValue(token_value1);
				}
				// Field names are compared ignoring case. used_memory and used_memory_rss are
				// separate exact matches, so neither overwrites the other.
				if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("instantaneous_ops_per_sec")) {
					opsPerSec = EgLangInfo.getDoubleValue(token_value);
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("keyspace_hits") ) {
					hits = EgLangInfo.getDoubleValue(token_value);
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("keyspace_misses") ) {
					misses = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("used_memory") ) {
					usedMemory = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("used_memory_rss") ) {
					memRss = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("evicted_keys") ) {
					evictedKeys = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase( "blocked_clients" ) ) {
					blockedClients = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase( "connected_clients" ) ) {
					connectedClients = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("rdb_last_save_time") ) {
					rdbLastSaveTime = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("rdb_changes_since_last_save") ) {
					rdbChangesSinceLastSave = EgLangInfo.getDoubleValue(token_value);
				} else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("rejected_connections") ) {
					rejectedConnections = EgLangInfo.getDoubleValue(token_value);					
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("master_link_down_since_seconds") ) {
					masterDownTime = EgLangInfo.getDoubleValue(token_value);					
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("maxclients") ) {
					maxClients = EgLangInfo.getDoubleValue(token_value);					
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("total_commands_processed") ) {
					totalCmdsProc = EgLangInfo.getDoubleValue(token_value);					
				}else if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("server_load") ) {
					serverLoad = EgLangInfo.getDoubleValue(token_value);					
				}if( token_name != null && token_name.length() > 0 && token_name.equalsIgnoreCase("role") ) {
					String role = token_value;
					String nextStr = ((String) infoList.get(i+1)).trim();
					// For a master whose next line is "connected_slaves:2", connectedSlaves
					// becomes 2.
					if( role.equalsIgnoreCase("master")   ) {
						if( nextStr != null && nextStr.length() > 0 && nextStr.indexOf("connected_slaves")>-1 && nextStr.indexOf("master_slave_io_seconds_ago") == -1 )
							connectedSlaves = EgLangInfo.getDoubleValue(nextStr.substring(nextStr.indexOf(":")+1).trim());
						
					} else if( role.equalsIgnoreCase("slave")  ) {
						// master_slave_io_seconds_ago:614						
						if( nextStr != null && nextStr.length() > 0 && nextStr.equalsIgnoreCase("master_slave_io_seconds_ago") && nextStr.indexOf("connected_slaves") == -1 )
							secondsSinceRepl = EgLangInfo.getDoubleValue(nextStr.substring(nextStr.indexOf(":")+1).trim());
					} else if(  role.equalsIgnoreCase("master/slave")  ) {
						/* 
							role:master/slave
							connected_slaves:0/614 
						 */
						if( nextStr != null && nextStr.length() > 0 && nextStr.equalsIgnoreCase("master_slave_io_seconds_ago") && nextStr.indexOf("connected_slaves") > -1 ) {
							tokenizer = new StringTokenizer(nextStr,"/");
							if(tokenizer.countTokens() != 2) {
								continue;
							}
							String nt1 = tokenizer.nextToken();
							String nt2 = tokenizer.nextToken();
							nt1 =  nt1.substring(nt1.indexOf(":") + 1);
							nt2 =  nt2.substring(nt2.indexOf(":") + 1);
							connectedSlaves = EgLangInfo.getDoubleValue(nt1.trim());
							secondsSinceRepl = EgLangInfo.getDoubleValue(nt2.trim()); 
						}
					}
				}
				// The rates are recomputed on each line from the values seen so far, and end as
				// the final ones. For example, hits 900 and misses 100 give a cacheHit of 90.0 and
				// a cachemissRate of 10.0. If either count is 0 or unread, both rates stay 0.0.
				if( hits > 0 && misses > 0 ) {
					cacheHit = hits/(hits+misses)*100;
					cachemissRate = misses/(hits+misses)*100;
				}
				// memory fragmentation ratio: used_memory_rss / used_memory
				if( usedMemory > 0 && memRss > 0 ) {
					// For example, an rss of 3145728 bytes and a used memory of 2097152 bytes give
					// 1.5.
					memFr = memRss/usedMemory;
				}
			}
			
			// This is the order computeMeasures reads by index 0 to 21.
			redisList.add(new Double(expires));
			redisList.add(new Double(opsPerSec));
			redisList.add(new Double(cacheHit));
			redisList.add(new Double(usedMemory));
			redisList.add(new Double(memFr));
			redisList.add(new Double(evictedKeys));
			redisList.add(new Double(blockedClients));
			redisList.add(new Double(connectedClients));
			redisList.add(new Double(connectedSlaves));
			redisList.add(new Double(secondsSinceRepl));
			redisList.add(new Double(keys));
			redisList.add(new Double(rdbLastSaveTime));
			redisList.add(new Double(rdbChangesSinceLastSave));
			redisList.add(new Double(rejectedConnections));
			redisList.add(new Double(misses));
			redisList.add(new Double(masterDownTime));
			redisList.add(new Double(memRss));
			redisList.add(new Double(hits));
			redisList.add(new Double(cachemissRate));
			redisList.add(new Double(maxClients));
			redisList.add(new Double(totalCmdsProc));
			redisList.add(new Double(serverLoad));
			
		}catch( Exception e ) {
			// A failure after INFO was parsed but before the list was filled returns the empty
			// list, and the connection is closed here if it is still open.
			String stackTrace  = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, stackTrace);
			try {
				if( jedis != null ) 
					jedis.close();
			}catch(Exception ex){
				// ignore it
			}
		}
		if( isDebugOn )
			System.out.println("["+ entity + "]redisList-->" + redisList );
		return redisList;
	}
	
    /**
     * Splits on the whole delimiter string, not on single characters, trimming each piece. Empty
     * pieces between adjacent delimiters are kept, and the text after the last delimiter is always
     * added. For example, "a~!~~!~b" gives [a, "", b], a string without the delimiter gives one
     * element, and null or "" gives an empty list.
     */
    @Override
    public ArrayList myTokenizer(String parseString, String delimiter) {
    	if( parseString == null || parseString.length()  == 0 )
    		return new ArrayList();		    			
    	ArrayList tokens = new ArrayList();
    	int startPos = 0;
    	int endPos = 0;
    	try {
    		// Each pass cuts out the text up to the next delimiter, then resumes just past it.
    		while ((endPos = parseString.indexOf(delimiter, startPos)) >= 0) {
    			String outstr = parseString.substring(startPos, endPos).trim();
    			tokens.add(outstr);
    			startPos = endPos + delimiter.length();
    		}
    		// This adds the trailing piece, which is "" when the input ends with the delimiter.
    		tokens.add(parseString.substring(startPos).trim());
    	} catch (Exception ex) {
    		String stackTrace  = EgInstallInfo.getStackTraceAsString(ex);
    		System.err.println("[CtxXcXAEuemTest_DD] error message ->"+ stackTrace);
    	}
	    return tokens;
    }
    
    /**
     * Runs one collection pass with the command-line arguments passed to the base class.
     */
    public static void main(String[] args) {
		AzrRedisCacheTest tester =  new AzrRedisCacheTest(args);	
		tester.computeMeasures(new Hashtable());
	}
	
}
