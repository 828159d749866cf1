/*
 * Gathers capacity-pool measures for Azure NetApp Files in one subscription through Azure Resource
 * Manager REST calls, and passes one row per pool that yields metrics to addNewMeasure.
 * computeMeasures sets a UTC time window, authenticates and lists the NetApp accounts, then hands
 * that response to getCapcityPoolsDtls, which asks each account for its pools.
 * getParsdPoolsDtlsFrCrntNtAppAcnt reads each pool's properties, its volumes (through
 * getNtAppVlmDtls and getNetAppVolumesMtrcs) and its pool metrics (through getMtrcsDtls), then
 * converts units and derives percentages. The window fields strtTimeUtcQry and endTimeUtcQry are
 * written by computeMeasures before any metric query reads them, so the helpers are meant to run
 * only inside that call. Per-pool volume lists build up in numOfVolumes_Dd until freeTest clears
 * it.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Relies on AzureARMTestBase for the members used here but not declared here, such as entity,
 * measureCount, withoutSubscriptionID, getAuthendication, connectHttpClientAndExecuteCmd,
 * collectPaginatedData, getParsedJsonObject, replace and addNewMeasure.
 */
public class AzrNtAppCpctyPlTest extends AzureARMTestBase{

	private static final String className = "AzrNtAppCpctyPlTest";	
	/**
	 * Both debug switches are off as declared; isDebug guards the dumps of values and responses,
	 * and isDebug_methodEntryExit guards the Entered and Exited lines, all written through
	 * logForDebug.
	 */
	private boolean isDebug = false;	
	private boolean isDebug_methodEntryExit = false;

	private static final String CONST_EXCEPTION = "EXCEPTION";
	private static final String CONST_DEBUG = "DEBUG";

	/**
	 * These request paths are passed to connectHttpClientAndExecuteCmd together with the
	 * subscription id; the account path begins at /providers, while the pool, volume and metric
	 * paths are appended to resource ids cut to begin at /resourceGroups.
	 */
	private static final String CONST_NETAPP_ACCOUNT_URI_PARAM = "/providers/Microsoft.NetApp/netAppAccounts?api-version=2020-12-01";
	private static final String CONST_CAPACITY_POOLS_URI_PARAM = "/capacityPools?api-version=2020-12-01";	
	private static final String CONST_VOLUMES_URI_PARAM = "/volumes?api-version=2020-12-01";	
	/**
	 * Metric queries extend this path with metricnames, interval and timespan parameters joined by
	 * ampersands.
	 */
	private static final String CONST_METRICS_URI_PARAM = "/providers/microsoft.insights/metrics?api-version=2018-01-01";

	/**
	 * Units are decimal, so TB_IN_BYTES is 1e12 and GB_IN_BYTES is 1e9; KB_IN_BYTES also serves as
	 * the plain divisor of 1000 applied to both throughput values.
	 */
	private static final double KB_IN_BYTES = 1000.0;
	private static final double TB_IN_BYTES = (1000.0 * 1000.0 * KB_IN_BYTES * KB_IN_BYTES);
	private static final double GB_IN_BYTES = (1000.0 * 1000.0 * KB_IN_BYTES);

	/**
	 * Measure names in reporting order. computeMeasures emits the entries from index 0 to
	 * measureCount-1 in this order, the pool code writes entries by array index, and values from
	 * getMtrcsDtls land on these keys only when a metric's lowercased localized name equals one of
	 * them. Within this class, indexes 3, 5 and 10 are filled only as percentages derived from
	 * other entries.
	 */
	private static final String[] msrsForCapacityPools = {"size",
		"servicelevel",
		"pool allocated to volume size",
		"percentage pool allocation",
		"pool consumed size",
		"percentage pool consumed",
		"total snapshot size for the pool",
		"pool allocated throughput",
		"pool consumed throughput",
		"numerofvolumes",
		"percentage pool consumed throughput"
	};

	//metrics
	private String strtTimeUtcQry = null;
	private String endTimeUtcQry = null;
	/**
	 * A single formatter is shared by every instance; the constructor sets its zone to UTC so that
	 * formatted times match the literal Z the pattern appends.
	 */
	private static SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	/**
	 * Width of the first window. It equals the PT5M grain requested in every metric query.
	 */
	private static final int minTimSpanIntrvalInMillis = 5 * 60 * 1000;
	/**
	 * Every window end lies this far behind the time of the call, so each query asks only for data
	 * at least twenty minutes old.
	 */
	private static final int timeDelayInMillis = 20 * 60 * 1000;

	/**
	 * Stays null when the Subscription_ID parameter is blank; computeMeasures then still
	 * authenticates but requests nothing.
	 */
	private String subscription_ID = null;

	//Dynamic Detail
	public Hashtable numOfVolumes_Dd = 	new Hashtable();

	/**
	 * Separates the four fields of each volume entry built in getNtAppVlmDtls: name, mount
	 * targets, threshold in GB and tags. An entry reads like vol1~!~ip:/vol1~!~100.0~!~app: x.
	 * numOfVolumes_Dd maps a pool descriptor to the list of these entries.
	 */
	private static final String CONST_DD_MEASURE_SPRTR = "~!~";

	/**
	 * Reads the subscription from the test parameters; a null or blank value is only logged and
	 * leaves subscription_ID null. measureCount comes from the base class and bounds how many
	 * entries of msrsForCapacityPools each row carries.
	 */
	public AzrNtAppCpctyPlTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		String crntSbscrptnID = getValueForParam("Subscription_ID");
		if (crntSbscrptnID != null && crntSbscrptnID.trim().length() > 0) {
			subscription_ID = crntSbscrptnID;
		}else {
			logToErrorFile(entity, "Info", "Given subscription id is null or empty. So, Please provide the correct details");
		}
		// The formatter is static, so setting its zone at each construction affects every instance
		// that shares it.
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * Drops the per-pool volume lists that computeMeasures has stored across calls.
	 */
	@Override
	public void freeTest() {
		numOfVolumes_Dd.clear();
	}

	/**
	 * Keys inside each per-pool HashMap: the volume entry list is stored under CONST_POOL_DD_DATA
	 * and the metric map under CONST_POOL_METRIC_DTLS.
	 */
	private static final String CONST_POOL_DD_DATA = "CONST_POOL_DD_DATA";
	private static final String CONST_POOL_METRIC_DTLS = "CONST_POOL_METRIC_DTLS";

	/**
	 * Tells the first window, built backwards from the current time, apart from later windows,
	 * which continue from the previous end.
	 */
	private boolean isFirstTime = true;

	/**
	 * Moves the query window forward, authenticates, collects every pool of the subscription and
	 * turns each pool's metric map into an ordered list of Doubles for addNewMeasure. An exception
	 * anywhere in the chain stops the rest of the run and is logged, while the window fields keep
	 * their new values.
	 */
	@SuppressWarnings({ "unchecked" })
	public void computeMeasures(Hashtable hashtable) {
		String methodName = "computeMeasures";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		try{

			// A first call at 10:00:00 UTC sets the end to 09:40:00 and the start to 09:35:00. A
			// later call at 10:05:00 sets the start to 09:40:00 and the end to 09:45:00. Windows
			// therefore chain without gaps or overlap, and after the first one their width follows
			// the spacing between calls.
			Calendar cal = Calendar.getInstance();
			if(isFirstTime){
				cal.add(Calendar.MILLISECOND, (-1 * (timeDelayInMillis)));
				endTimeUtcQry = utcDateFormat.format(cal.getTime());
				cal.add(Calendar.MILLISECOND, (-1 * (minTimSpanIntrvalInMillis)));
				strtTimeUtcQry = utcDateFormat.format(cal.getTime());
				isFirstTime = false;
			}else{
				strtTimeUtcQry = endTimeUtcQry; 
				cal.add(Calendar.MILLISECOND, (-1 * (timeDelayInMillis)));
				endTimeUtcQry = utcDateFormat.format(cal.getTime());
			}

			if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "strtTimeUtcQry: " + strtTimeUtcQry,null);
			if(isDebug)
				logForDebug(CONST_DEBUG, className, methodName, "endTimeUtcQry: " + endTimeUtcQry,null);

			//Authenticate before running commands against azure.
			getAuthendication();


			// Without a subscription nothing is requested and no measures are added in this run.
			if(subscription_ID != null && subscription_ID.trim().length() > 0){

				if(isDebug)
					logForDebug(CONST_DEBUG, className, methodName, "CONST_NETAPP_ACCOUNT_URI_PARAM: " + CONST_NETAPP_ACCOUNT_URI_PARAM,null);
				//To collect the net app account details from the azure using the given subscription ID.
				String ntAppAcntsJsnRspns = connectHttpClientAndExecuteCmd(CONST_NETAPP_ACCOUNT_URI_PARAM, subscription_ID);						
				if(isDebug)
					logForDebug(CONST_DEBUG, className, methodName, "netAppAcntsJsnRspns: " + ntAppAcntsJsnRspns,null);

				// Pools are reached only through accounts, so an empty account response ends the
				// run with no rows.
				if(ntAppAcntsJsnRspns != null && ntAppAcntsJsnRspns.trim().length() > 0){	

					//To collect all the capacity pools info from the azure using the given subscription ID.
					Hashtable allCapctyPools = getCapcityPoolsDtls(ntAppAcntsJsnRspns, subscription_ID);

					if(isDebug)
						logForDebug(CONST_DEBUG, className, methodName, "allCapctyPools: " + allCapctyPools,null);

					// Keys have the form resourceGroup:account_pool, built in
					// getParsdPoolsDtlsFrCrntNtAppAcnt.
					if(allCapctyPools != null && allCapctyPools.size() > 0){

						Set capctyPoolsKeys = allCapctyPools.keySet();

						Iterator capctyPoolsKeysItr = capctyPoolsKeys.iterator();

						String crntCapctyPoolKey = null;
						HashMap crntCpcityPoolDtls = null;
						HashMap crntCpcityPoolMtrcs = null;
						ArrayList measureValsToDsply = null;
						String crntDscrptr = null;

						while(capctyPoolsKeysItr.hasNext()){

							crntCapctyPoolKey = (String)capctyPoolsKeysItr.next();

							crntCpcityPoolDtls = (HashMap) allCapctyPools.get(crntCapctyPoolKey);

							if(isDebug)
								logForDebug(CONST_DEBUG, className, methodName, "crntCpcityPoolDtls: " + crntCpcityPoolDtls,null);

							// A pool with no metric map is skipped here; one whose map is empty is
							// skipped just below.
							if(crntCpcityPoolDtls != null && crntCpcityPoolDtls.get(CONST_POOL_METRIC_DTLS) != null){

								crntCpcityPoolMtrcs = (HashMap)crntCpcityPoolDtls.get(CONST_POOL_METRIC_DTLS);
								if(isDebug)
									logForDebug(CONST_DEBUG, className, methodName, "crntCpcityPoolMtrcs: " + crntCpcityPoolMtrcs,null);

								// An empty map means no property, volume or metric value was
								// stored for the pool, so the pool is left out instead of being
								// reported with every value at -5.
								if(crntCpcityPoolMtrcs != null && crntCpcityPoolMtrcs.size() > 0){

									// Only the first measureCount names are used, so the list
									// holds min(measureCount, 11) values; a name absent from the
									// map contributes -5.0, the value this class uses for an
									// unavailable reading.
									measureValsToDsply = new ArrayList();
									for(int index = 0; index < msrsForCapacityPools.length; index++){										
										if(index < measureCount){
											if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[index]) != null){
												// Entries are held as Strings or as Doubles, so
												// toString brings both to text before the Double is
												// built.
												measureValsToDsply.add(new Double(crntCpcityPoolMtrcs.get(msrsForCapacityPools[index]).toString()));												
											}else{
												measureValsToDsply.add(new Double(-5.0));
											}
										}
									}	
									// The descriptor carries the subscription prefix unless
									// withoutSubscriptionID is set, giving for example
									// sub:rg1:acct_pool1 or just rg1:acct_pool1.
									crntDscrptr = subscription_ID+":"+crntCapctyPoolKey ;
									if(withoutSubscriptionID)
										crntDscrptr = crntCapctyPoolKey;

									if(isDebug)
										logForDebug(CONST_DEBUG, className, methodName, "crntDscrptr: " + crntDscrptr,null);
									if(isDebug)
										logForDebug(CONST_DEBUG, className, methodName, "measureList: " + measureValsToDsply,null);

									// The volume list is stored under the same descriptor that
									// names the measure row, which ties the detail entries to that
									// row.
									if(crntCpcityPoolDtls.get(CONST_POOL_DD_DATA) != null){
										ArrayList alVolumesMtrcs = (ArrayList)crntCpcityPoolDtls.get(CONST_POOL_DD_DATA);
										numOfVolumes_Dd.put(crntDscrptr, alVolumesMtrcs);
									}

									// By the time addNewMeasure runs, the volume list for this
									// descriptor has already been stored.
									addNewMeasure(crntDscrptr,measureValsToDsply);
								}
							}
						}
					}
				}
			}
		}catch(Exception e){
			// In debug mode the error goes to the console; otherwise its stack trace goes to the
			// error log.
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);
			else
				logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
		}
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
	}

	/**
	 * Expands the account listing into pools. For each account on every page it takes the resource
	 * group from the account id, requests that account's pools and merges the parsed pool maps
	 * into one table. An account without an id, a name or a resource group segment is skipped, and
	 * after a failure part way the pools merged so far are still returned.
	 */
	private Hashtable getCapcityPoolsDtls(String ntAppAcntsJsnRspns, String sbscrptnsId){

		String methodName = "getCapcityPoolsDtls";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "ntAppAcntsJsnRspns: " + ntAppAcntsJsnRspns,null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "sbscrptnsId: " + sbscrptnsId,null);

		Hashtable netAppAcntsCpctDtls = new Hashtable();

		try{

			if(ntAppAcntsJsnRspns != null && ntAppAcntsJsnRspns.trim().length() > 0){								

				// Each element is handled as one page of JSON text that holds a value array.
				ArrayList outputItr = collectPaginatedData(ntAppAcntsJsnRspns,"ARM");

				if(outputItr!=null && outputItr.size() >0){
					for(int i1=0;i1<outputItr.size();i1++){
						String netAppAcctsOutput =  (String) outputItr.get(i1)	;

						if(isDebug)
							logForDebug(CONST_DEBUG, className, methodName, "metricOutput: " + netAppAcctsOutput,null);

						if(netAppAcctsOutput != null && netAppAcctsOutput.trim().length() > 0){								

							// A page that does not parse to an object contributes no accounts.
							JsonObject allNetAppAcctsJsnObj = getParsedJsonObject(netAppAcctsOutput.trim());
							if(allNetAppAcctsJsnObj != null){											

								if(allNetAppAcctsJsnObj.has("value") && allNetAppAcctsJsnObj.get("value") != null){							

									JsonArray allNetAppAcnts = null;
									try{
										// A value that is not an array makes this cast fail; the
										// error is logged and the null check below skips the page.
										allNetAppAcnts = (JsonArray) allNetAppAcctsJsnObj.get("value");
									}catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': "+ allNetAppAcctsJsnObj.get("value"));
									}
									if(allNetAppAcnts != null && allNetAppAcnts.size() > 0){

										for (int ntAppItr = 0; ntAppItr < allNetAppAcnts.size() ; ntAppItr++) {														

											JsonObject currentNetAppAcnt = null;
											try{
												currentNetAppAcnt = (JsonObject) allNetAppAcnts.get(ntAppItr);
											}catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing allNetAppAcnts: "+ allNetAppAcnts.get(ntAppItr));
											}
											String id = null;
											String netAppAcntNm = null;
											String crntNtAppAcCpctPlsJsnRspns = null;
											String resrceGrpNm = null;
											if(currentNetAppAcnt != null){											

												if(currentNetAppAcnt.has("id") && currentNetAppAcnt.get("id") != null){
													// Gson renders a string element with its quotes, so
													// the quotes are stripped before the id is used.
													id = replace(currentNetAppAcnt.get("id").toString(), "\"", "").trim();												

													if(currentNetAppAcnt.has("name") && currentNetAppAcnt.get("name") != null){												
														netAppAcntNm = replace(currentNetAppAcnt.get("name").toString(), "\"", "").trim();																
													}											

													// An id of
													// /subscriptions/S/resourceGroups/rg1/providers/Microsoft.NetApp/netAppAccounts/acct
													// yields the path
													// /resourceGroups/rg1/providers/Microsoft.NetApp/netAppAccounts/acct
													// and the resource group rg1.
													if(id != null && id.indexOf("/resourceGroups") != -1){

														String crntNtAppAcntId = id.substring(id.indexOf("/resourceGroups"));

														String rsrceGrupStrng = "/resourceGroups/";
														String parsdRsrceGrupNm = id.substring(id.indexOf(rsrceGrupStrng) + rsrceGrupStrng.length());
														int rsrceGrpnIndx = parsdRsrceGrupNm.indexOf("/");
														// With no slash after the group name the resource
														// group stays null, and the account is then not
														// expanded.
														if(rsrceGrpnIndx > -1)
															resrceGrpNm = parsdRsrceGrupNm.substring(0, rsrceGrpnIndx);

														//To collect capacity pools for the current NetAppAccount by using the resource group name allotted with it.
														crntNtAppAcCpctPlsJsnRspns = connectHttpClientAndExecuteCmd(crntNtAppAcntId+ CONST_CAPACITY_POOLS_URI_PARAM, sbscrptnsId);
														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "crntNtAppAcCpctPlsJsnRspns: " + crntNtAppAcCpctPlsJsnRspns,null);

														// Pool maps from all accounts share one table, so an
														// equal key from a later account replaces the
														// earlier entry.
														if(crntNtAppAcCpctPlsJsnRspns != null && crntNtAppAcCpctPlsJsnRspns.trim().length() > 0 && resrceGrpNm != null && netAppAcntNm != null)
															netAppAcntsCpctDtls.putAll(getParsdPoolsDtlsFrCrntNtAppAcnt(crntNtAppAcCpctPlsJsnRspns, sbscrptnsId, netAppAcntNm, resrceGrpNm));
													}

												}

											}

										}

									}
								}
							}
						}

					}
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);				
			else
				logToErrorFile("ERROR", entity, EgInstallInfo.getStackTraceAsString(e));	

		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "netAppAcntsCpctDtls: " + netAppAcntsCpctDtls,null);
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
		return netAppAcntsCpctDtls;	
	}


	/**
	 * Parses one account's pool listing into a table keyed resourceGroup:account_pool. For each
	 * pool it records size and service level from its properties, then makes further requests for
	 * the pool's volumes, the per-volume throughput (through getNetAppVolumesMtrcs) and the pool
	 * metrics for the current window. Afterwards it rescales sizes and throughputs and derives
	 * three percentages. It returns an empty table when any argument is null or blank.
	 */
	private Hashtable getParsdPoolsDtlsFrCrntNtAppAcnt(String crntNtAppAcCpctPlsJsnRspns, String sbscrptnsId, String netAppAcntNm, String rsrceGrpNm){

		String methodName = "getParsdPoolsDtlsFrCrntNtAppAcnt";
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "crntNtAppAcCpctPlsJsnRspns: " + crntNtAppAcCpctPlsJsnRspns,null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "sbscrptnsId: " + sbscrptnsId,null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "netAppName: " + netAppAcntNm,null);
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "rsrceGrpName: " + rsrceGrpNm,null);

		Hashtable allCapacityPoolsMtrcsDtls = new Hashtable();

		try{

			if(crntNtAppAcCpctPlsJsnRspns != null && crntNtAppAcCpctPlsJsnRspns.trim().length() > 0 && netAppAcntNm != null && netAppAcntNm.trim().length() > 0
					&& sbscrptnsId!= null && sbscrptnsId.trim().length() > 0 && rsrceGrpNm != null && rsrceGrpNm.trim().length() > 0){				

				ArrayList outputItr = collectPaginatedData(crntNtAppAcCpctPlsJsnRspns,"ARM");

				if(outputItr!=null && outputItr.size() >0){
					for(int ntAppItr=0;ntAppItr<outputItr.size();ntAppItr++){
						String netAppAcctCpctPlsOutput =  (String) outputItr.get(ntAppItr)	;

						if(netAppAcctCpctPlsOutput != null && netAppAcctCpctPlsOutput.trim().length() > 0){							

							JsonObject allCapacityPoolsJsnObj = getParsedJsonObject(netAppAcctCpctPlsOutput.trim());
							if(allCapacityPoolsJsnObj != null){			

								if(allCapacityPoolsJsnObj.has("value") && allCapacityPoolsJsnObj.get("value") != null){

									JsonArray allCapacityPools = null;
									try{
										allCapacityPools = (JsonArray) allCapacityPoolsJsnObj.get("value");
									}catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': "+ allCapacityPoolsJsnObj.get("value"));
									}			

									if(allCapacityPools != null && allCapacityPools.size() > 0){

										for (int crntPlItr = 0 ; crntPlItr < allCapacityPools.size() ; crntPlItr++) {

											JsonObject currentCapacityPool = null;
											try{														
												currentCapacityPool = (JsonObject) allCapacityPools.get(crntPlItr);	
											}catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing currentCapacityPool: "+ allCapacityPools.get(crntPlItr));
											}
											String id = null;	

											// Stays empty when the pool has no name, which leaves
											// the pool part of its key empty.
											String crntPlNm = "";
											String crntCpctPlVlmsJsnRspns = "";

											//DynamicMeasures		
											HashMap crntPlVlmDtls = null;

											//Measures
											HashMap crntCpcityPoolDtls = new HashMap();
											// Holds raw values until the conversion block, which
											// replaces sizes and throughputs with scaled values.
											HashMap crntCpcityPoolMtrcs = new HashMap();

											if(currentCapacityPool != null){
												//Parsing the id and name in the current pool object.
												if(currentCapacityPool.has("id") && currentCapacityPool.get("id") != null){
													// A pool without an id still gets an entry, but its
													// metric map stays empty, so computeMeasures later
													// skips it.
													id = replace(currentCapacityPool.get("id").toString(), "\"", "").trim();												

													if(currentCapacityPool.has("name") && currentCapacityPool.get("name") != null){												
														crntPlNm = replace(currentCapacityPool.get("name").toString(), "\"", "").trim();								
													}

													if(currentCapacityPool.has("properties") && currentCapacityPool.get("properties") != null){	

														JsonObject propsObj = null;
														try{														
															propsObj = (JsonObject) currentCapacityPool.get("properties");
														}catch (Exception e) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': "+ currentCapacityPool.get("properties"));
														}

														if(propsObj != null){


															//parsing the size by using the name 'size' which is inside the properties obj of current pool.
															if(propsObj.has("size") && propsObj.get("size") != null){
																String crntPlSz = replace(propsObj.get("size").toString(), "\"", "").trim();
																// The size is kept in raw bytes here and converted
																// to TB further down.
																crntCpcityPoolMtrcs.put(msrsForCapacityPools[0], crntPlSz);
															}

															//parsing the servicelevel by using the name 'serviceLevel' which is inside the properties obj of current pool.
															if(propsObj.has("serviceLevel") && propsObj.get("serviceLevel") != null){
																String strCrntPlSrvcLvl = replace(propsObj.get("serviceLevel").toString(), "\"", "").trim();
																if(strCrntPlSrvcLvl != null && strCrntPlSrvcLvl.trim().length() > 0){
																	String crntPlSrvcLvl = "";
																	// The service level becomes a number for reporting,
																	// matched without regard to case: Standard is 1,
																	// Premium 2, Ultra 3, and any other level -5.
																	if(strCrntPlSrvcLvl.equalsIgnoreCase("Standard"))
																		crntPlSrvcLvl = "1";
																	else if(strCrntPlSrvcLvl.equalsIgnoreCase("Premium"))
																		crntPlSrvcLvl = "2";
																	else if(strCrntPlSrvcLvl.equalsIgnoreCase("Ultra"))
																		crntPlSrvcLvl = "3";
																	else
																		crntPlSrvcLvl = "-5";																			
																	crntCpcityPoolMtrcs.put(msrsForCapacityPools[1], crntPlSrvcLvl);
																}

															}
														}
													}																										

													if(id != null && id.indexOf("/resourceGroups") != -1){

														// The pool id, cut to its /resourceGroups part, is
														// the base of both the volumes path and the metrics
														// path below.
														String crntPlId = id.substring(id.indexOf("/resourceGroups"));

														//To collect the volumes of the current pool
														crntCpctPlVlmsJsnRspns = connectHttpClientAndExecuteCmd(crntPlId + CONST_VOLUMES_URI_PARAM, sbscrptnsId);

														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "cmdToGetMetrics: " + crntPlId,null);
														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "volumesCmdOutPut: " + crntCpctPlVlmsJsnRspns,null);

														//In case of output is non null from the above command then we are getting the volumes and metrics details
														//of the volumes (through the total throughput volumes metric).
														if(crntCpctPlVlmsJsnRspns != null && crntCpctPlVlmsJsnRspns.trim().length() > 0){

															//Get the volumes details of the current capacity pool.
															crntPlVlmDtls = getNtAppVlmDtls(crntCpctPlVlmsJsnRspns);														
															//To retrieve the total throughput of all the volumes present in the current capacity pool.
															HashMap allVolumesMtrcs = getNetAppVolumesMtrcs(crntCpctPlVlmsJsnRspns, sbscrptnsId);

															if(isDebug)
																logForDebug(CONST_DEBUG, className, methodName, "volumeDtls: " + allVolumesMtrcs,null);	

															// Only the consumed throughput is taken from the
															// per-volume sums; the volume count and volume list
															// come from crntPlVlmDtls.
															if(allVolumesMtrcs != null){
																if(allVolumesMtrcs.get("pool consumed throughput") != null)
																	crntCpcityPoolMtrcs.put(msrsForCapacityPools[8], allVolumesMtrcs.get("pool consumed throughput").toString());
															}

														}

														String cmdToGetMetics = crntPlId + CONST_METRICS_URI_PARAM;

														//For current pool, getting the metrics using the url.
														cmdToGetMetics = cmdToGetMetics + "&"+ "metricnames" + "=" + "VolumePoolAllocatedUsed,VolumePoolTotalLogicalSize,VolumePoolTotalSnapshotSize,VolumePoolAllocatedToVolumeThroughput";
														// The timespan is start/end taken from
														// computeMeasures, for example
														// startT09:35:00Z/endT09:40:00Z, so this request
														// depends on those fields being set first.
														cmdToGetMetics = cmdToGetMetics + "&"+ "interval" + "=" + "PT5M" + "&"+ "timespan" + "=" + strtTimeUtcQry + "/" + endTimeUtcQry;												

														String metricsDetailsJsnRspns = connectHttpClientAndExecuteCmd(cmdToGetMetics, sbscrptnsId);														
														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "cmdToGetMetrics: " + cmdToGetMetics,null);
														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "metricsDetailsJsnRspns: " + metricsDetailsJsnRspns,null);
														//If metrics exists and that json response is non null then get the value for the attribute/name
														if(metricsDetailsJsnRspns != null && metricsDetailsJsnRspns.trim().length() > 0){

															HashMap metricsValue = getMtrcsDtls(metricsDetailsJsnRspns);

															if(isDebug)
																logForDebug(CONST_DEBUG, className, methodName, "metricsValue: " + metricsValue,null);

															// Parsed metrics are merged after size and service
															// level, so a metric whose lowercased name equals
															// one of those keys replaces it; all values are
															// still raw bytes or raw throughput at this point.
															if(metricsValue != null && metricsValue.size() > 0)
																crntCpcityPoolMtrcs.putAll(metricsValue);
														}
													}										
												}

												// The name may carry the account prefix, as in
												// acct/pool1, and only the part after the last slash
												// goes into the key.
												String lggrCrntPlNm = crntPlNm;
												if(lggrCrntPlNm != null && lggrCrntPlNm.trim().length() > 0){
													int crctPlNmStrtIndx = lggrCrntPlNm.lastIndexOf("/");
													if(crctPlNmStrtIndx > -1){
														lggrCrntPlNm = lggrCrntPlNm.substring(crctPlNmStrtIndx + 1);
													}
												}

												//Modifying and adding the metrics.
												if(crntCpcityPoolMtrcs != null){
													// Raw byte values are kept in these locals because
													// the map entries are overwritten with scaled values
													// before the percentages that need the raw figures
													// are computed.
													double crntPlSzVal = 0.0;
													double pllAlctToVlmSzVal = 0.0;
													//value for the attribute/metric size of the pool.
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[0]) != null){
														/*Convert the pool size from bytes to tera bytes.*/
														try{
															// Text that does not parse becomes -5 and is stored
															// unchanged; a size of 4000000000000 bytes is stored
															// as 4.0 TB.
															crntPlSzVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[0]).toString());
														}catch (NumberFormatException nfE) {
															crntPlSzVal = -5;
														}
														if(crntPlSzVal >= 0){
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[0], (String.valueOf(crntPlSzVal/TB_IN_BYTES)));
														}else{
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[0], String.valueOf(crntPlSzVal));
														}												
													}

													//value for the attribute/metric total snapshot size for the pool.
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[6]) != null){

														double crntPlSnpshtSzVal = 0.0;

														/*Convert the snapshot size from bytes to giga bytes.*/
														try{
															// Snapshot bytes become GB, so 2500000000 is stored
															// as 2.5; text that does not parse is stored as
															// -5.0.
															crntPlSnpshtSzVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[6]).toString());  
														}catch (NumberFormatException nfE) {
															crntPlSnpshtSzVal = -5;
														}
														if(crntPlSnpshtSzVal >= 0){														
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[6], (new Double(crntPlSnpshtSzVal / GB_IN_BYTES)));
														}else{
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[6], (new Double(crntPlSnpshtSzVal)));
														}
													}											

													//To get value for the attribute/metric pool allocated to volume size and to calculate the percentage pool allocated.
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[2]) != null){

														/*Convert the allocated size from bytes to giga bytes.*/
														try{
															// Allocated bytes become GB. The allocation
															// percentage divides the raw allocated bytes by the
															// raw pool size, so 2000000000000 of 4000000000000
															// gives 50.0, and it is stored only when both values
															// parsed as nonnegative.
															pllAlctToVlmSzVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[2]).toString());															
														}catch (NumberFormatException nfE) {
															pllAlctToVlmSzVal = -5;
														}
														if(pllAlctToVlmSzVal >= 0){														
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[2], (new Double(pllAlctToVlmSzVal / GB_IN_BYTES)));
															if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[0]) != null && crntPlSzVal >= 0){
																crntCpcityPoolMtrcs.put(msrsForCapacityPools[3], (new Double(pllAlctToVlmSzVal/crntPlSzVal) * 100));
															}
														}else{
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[2], String.valueOf(pllAlctToVlmSzVal));
														}														
													}

													/*To get value for the attribute/metric pool consumed size and to calculate the percentage pool consumed.*/

													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[4]) != null){
														double pllCnsmSzVal = 0.0;

														/*Convert the consumed size from bytes to giga bytes.*/
														try{
															pllCnsmSzVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[4]).toString()); 
														}catch (NumberFormatException nfE) {
															pllCnsmSzVal = -5;
														}
														// Consumed bytes become GB, and the consumed
														// percentage compares them with the raw allocated
														// bytes rather than the pool size: 500000000000
														// consumed of 2000000000000 allocated gives 25.0.
														if(pllCnsmSzVal >= 0){														
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[4], (new Double(pllCnsmSzVal / GB_IN_BYTES)));
															//To calculate the percentage pool consumed.
															if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[2]) != null && pllAlctToVlmSzVal >= 0){
																crntCpcityPoolMtrcs.put(msrsForCapacityPools[5], (new Double(pllCnsmSzVal / pllAlctToVlmSzVal) * 100));
															}
														}else{
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[4], (new Double(pllCnsmSzVal)));
														}													
													}

													/*To calculate the percentage pool consumed throughput.*/
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[8]) != null &&
															crntCpcityPoolMtrcs.get(msrsForCapacityPools[7]) != null){

														// Both throughputs are read from the map before the
														// scaling below; if either fails to parse, both
														// become -5 and no percentage is stored. With 8000
														// consumed and 16000 allocated the result is 50.0.
														double pllCnsmThrghptVal = 0.0;
														double pllAlctThrghptVal = 0.0;

														try{
															pllAlctThrghptVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[7]).toString());
															pllCnsmThrghptVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[8]).toString());
														}catch (NumberFormatException nfE) {
															pllAlctThrghptVal = -5;
															pllCnsmThrghptVal = -5;
														}
														if(pllCnsmThrghptVal >= 0 && pllAlctThrghptVal >= 0){

															crntCpcityPoolMtrcs.put(msrsForCapacityPools[10], (new Double(pllCnsmThrghptVal/pllAlctThrghptVal) * 100));
														}

													}

													//To get value for the attribute/metric pool allocated throughput.
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[7]) != null){

														double crntAlctThrghptVal = 0.0;

														/*Scale the allocated throughput down by 1000.*/
														try{

															crntAlctThrghptVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[7]).toString());  
														}catch (NumberFormatException nfE) {
															crntAlctThrghptVal = -5;
														}
														// Allocated throughput is divided by 1000, so 16000
														// becomes 16.0; text that does not parse is stored
														// as -5.0.
														if(crntAlctThrghptVal >= 0){														
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[7], (new Double(crntAlctThrghptVal / KB_IN_BYTES)));
														}else{
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[7], (new Double(crntAlctThrghptVal)));
														}

													}

													//To get value for the attribute/metric pool consumed throughput.
													if(crntCpcityPoolMtrcs.get(msrsForCapacityPools[8]) != null){

														double crntCnsmThrghptVal = 0.0;

														/*Scale the consumed throughput down by 1000.*/
														try{
															crntCnsmThrghptVal = Double.parseDouble(crntCpcityPoolMtrcs.get(msrsForCapacityPools[8]).toString());  
														}catch (NumberFormatException nfE) {
															crntCnsmThrghptVal = -5;
														}
														// The summed volume throughput is divided by 1000 in
														// the same way, so 8000 becomes 8.0.
														if(crntCnsmThrghptVal >= 0){														
															crntCpcityPoolMtrcs.put(msrsForCapacityPools[8], (new Double(crntCnsmThrghptVal / KB_IN_BYTES)));															
														}else{

															crntCpcityPoolMtrcs.put(msrsForCapacityPools[8], (new Double(crntCnsmThrghptVal)));															
														}	
													}													
												}
												// The volume count and the entry list exist only
												// when the volumes request returned text that
												// getNtAppVlmDtls could page through; otherwise
												// numerofvolumes stays absent and is reported as
												// -5.0.
												if(crntPlVlmDtls != null && crntPlVlmDtls.size() > 0 ){
													if(crntPlVlmDtls.get(msrsForCapacityPools[9]) != null){

														//To get the number of volumes under current pool and adding the value of it.
														crntCpcityPoolMtrcs.put(msrsForCapacityPools[9], crntPlVlmDtls.get(msrsForCapacityPools[9]).toString());
														if(crntPlVlmDtls.get(CONST_POOL_DD_DATA) != null){
															//To store the volumes details in the current pool details
															crntCpcityPoolDtls.put(CONST_POOL_DD_DATA, crntPlVlmDtls.get(CONST_POOL_DD_DATA));
														}
													}
												}												
												//Adding the details of current pool and it's metrics to capacity pool details pool.																				
												crntCpcityPoolDtls.put(CONST_POOL_METRIC_DTLS, crntCpcityPoolMtrcs);
												// An example key is rg1:acct_pool1; computeMeasures
												// adds the subscription prefix later.
												allCapacityPoolsMtrcsDtls.put(rsrceGrpNm + ":" + netAppAcntNm + "_" + lggrCrntPlNm, crntCpcityPoolDtls);
											}
										}											

									}
								}
							}
						}

					}
				}
			}
		}catch(Exception e){
			// Errors here are logged under a fixed label instead of the entity, and the pools
			// parsed before the failure are still returned.
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);				
			else
				logToErrorFile("ERROR", "[AzureNetAppFiles]", EgInstallInfo.getStackTraceAsString(e));	

		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "allCapacityPoolsMtrcsDtls: " + allCapacityPoolsMtrcsDtls,null);
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
		return allCapacityPoolsMtrcsDtls;		

	}

	//To get the volume details of the current pool from the given volumes response
	private HashMap getNtAppVlmDtls(String cpctPlVlmsJsnRspns){

		// Walks every page of the volume listing and builds one text entry per volume that has an
		// id, plus a volume count. The map holds numerofvolumes and the entry list under
		// CONST_POOL_DD_DATA whenever at least one page was returned, even if the count is 0;
		// otherwise it is empty.
		String methodName = "getNtAppVlmDtls";	
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		if(isDebug )
			logForDebug(CONST_DEBUG, className, methodName, "cpctPlVlmsJsnRspns: " + cpctPlVlmsJsnRspns,null);

		HashMap crntPlVlmDtls = new HashMap();

		try{

			if(cpctPlVlmsJsnRspns != null && cpctPlVlmsJsnRspns.trim().length() >0){

				ArrayList outputItr = collectPaginatedData(cpctPlVlmsJsnRspns,"ARM");

				if(outputItr!=null && outputItr.size() >0){

					//The below ArrayList List used to get the volume names and mount target ip of the volumes present under this current capacity pool.
					ArrayList tempListOfVolumes = new ArrayList();
					// Counts every element of each non-empty value array, including elements
					// skipped below for lacking an id or failing the cast, so the count can exceed
					// the number of entries.
					int allVlmCpt = 0;
					for(int vlmOpPpItr=0;vlmOpPpItr<outputItr.size();vlmOpPpItr++){
						String volOp = (String) outputItr.get(vlmOpPpItr);

						if(isDebug)
							logForDebug(CONST_DEBUG, className, methodName, "metricOutput: " + volOp,null);

						if(volOp != null && volOp.trim().length() >0){													

							JsonObject allNetAppVolumesJsnObj = getParsedJsonObject(volOp.trim());

							if(allNetAppVolumesJsnObj != null){

								if(allNetAppVolumesJsnObj.has("value") && allNetAppVolumesJsnObj.get("value") != null){

									JsonArray allNetAppVolumes = null;
									try{
										allNetAppVolumes = (JsonArray) allNetAppVolumesJsnObj.get("value");
									}catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': "+ allNetAppVolumesJsnObj.get("value"));
									}			

									if(allNetAppVolumes != null && allNetAppVolumes.size() > 0){

										for (int lstVolItr = 0 ; lstVolItr < allNetAppVolumes.size() ; lstVolItr++) {

											JsonObject currentNetAppVolume = null;
											try{
												currentNetAppVolume = (JsonObject) allNetAppVolumes.get(lstVolItr);
											}catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing netAppVolumes: "+ allNetAppVolumes.get(lstVolItr));
											}
											// Each field starts as -, so every part of an entry
											// has a value even when the volume lacks that
											// property.
											String vlmNm = "-";
											String vlmMntTrgts = "-";
											String vlmThrshld = "-";
											String vlmTags = "-";

											if(currentNetAppVolume != null){

												if(currentNetAppVolume.has("id") && currentNetAppVolume.get("id") != null){

													if(currentNetAppVolume.has("name") && currentNetAppVolume.get("name") != null){
														vlmNm = replace(currentNetAppVolume.get("name").toString(), "\"", "").trim();																
													}

													if(currentNetAppVolume.has("tags") && currentNetAppVolume.get("tags") != null){

														JSONObject jsnTgObj = null;
														try{
															// Tags are parsed again with org.json so that their
															// keys can be walked; a volume without tags keeps -.
															jsnTgObj = new JSONObject(currentNetAppVolume.get("tags").toString());
														}catch (Exception e) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'tags': "+ currentNetAppVolume.get("tags"));
														}
														if(jsnTgObj != null){

															ArrayList lstVlbTgAlStd = new ArrayList();

															Iterator jnsIterator = jsnTgObj.keys();

															String crntJsKy = null;
															String crntJsTgsVl = null;
															while(jnsIterator.hasNext()){
																crntJsKy = (String)jnsIterator.next();
																crntJsTgsVl = jsnTgObj.get(crntJsKy).toString();
																lstVlbTgAlStd.add(crntJsKy + ": " + crntJsTgsVl);
															}
															// Sorting keeps the tag text stable between runs:
															// tags env=prod and app=x give app: x, env: prod.
															Collections.sort(lstVlbTgAlStd);

															StringBuilder tmpBfr = new StringBuilder();
															for(int blItr = 0 ; blItr < lstVlbTgAlStd.size() ; blItr++){
																tmpBfr.append(lstVlbTgAlStd.get(blItr).toString());
																if(blItr < (lstVlbTgAlStd.size() -1))
																	tmpBfr.append(", ");
															}
															if(tmpBfr.toString().trim().length() > 0)
																vlmTags = tmpBfr.toString();

														}
													}


													// A name such as acct/pool1/vol1 gives vol1, while a
													// name with no slash leaves -.
													String sortedVolNm = "-";
													if(vlmNm != null && vlmNm.trim().length() >0){
														int vlmNmIndx = vlmNm.lastIndexOf("/");
														if(vlmNmIndx != -1)
															sortedVolNm = vlmNm.substring(vlmNmIndx + 1);
													}

													//Parsing the usage threshold and mount targets of the current volume.
													if(currentNetAppVolume.has("properties") && currentNetAppVolume.get("properties") != null){

														JsonObject propsObj = null;
														try{
															propsObj = (JsonObject) currentNetAppVolume.get("properties");
														}catch (Exception e) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': "+ currentNetAppVolume.get("properties"));
														}

														if(propsObj != null){
															if(propsObj.has("usageThreshold") && propsObj.get("usageThreshold") != null){
																// usageThreshold is given in bytes and is converted
																// to GB below.
																vlmThrshld = replace(propsObj.get("usageThreshold").toString(), "\"", "").trim();
															}							

															if(propsObj.has("mountTargets") && propsObj.get("mountTargets") != null){

																StringBuilder tmpBfr = new StringBuilder();														

																JsonArray mntTrgsArr = null;
																try{
																	mntTrgsArr = (JsonArray) propsObj.get("mountTargets");
																}catch (Exception e) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing node 'mountTargets': "+ propsObj.get("mountTargets"));
																}														
																if(mntTrgsArr != null && mntTrgsArr.size() > 0){
																	for(int mntTrgtItr = 0 ; mntTrgtItr < mntTrgsArr.size() ; mntTrgtItr++){
																		JsonObject tmpMntTrgt = null;
																		try{
																			tmpMntTrgt = (JsonObject) mntTrgsArr.get(mntTrgtItr);
																		}catch (Exception e) {
																			logToErrorFile(entity, "Error", "Exception occured while parsing mountTargets: "+ mntTrgsArr.get(mntTrgtItr));
																		}
																		if(tmpMntTrgt != null && tmpMntTrgt.has("ipAddress") && tmpMntTrgt.get("ipAddress") != null){
																			// Each mount target becomes address:/volume, for
																			// example ip:/vol1, and the targets are joined with
																			// commas.
																			tmpBfr.append(replace(tmpMntTrgt.get("ipAddress").toString(), "\"", "") + ":/" + sortedVolNm);
																		}
																		if(mntTrgtItr < (mntTrgsArr.size() -1)){
																			tmpBfr.append(", ");
																		}	
																	}
																	vlmMntTrgts = tmpBfr.toString();
																}															
															}												

														}
													}

													if(vlmThrshld != null && vlmThrshld.trim().length() > 0 && !"-".equals(vlmThrshld.trim())){
														try{
															// 100000000000 bytes gives 100.0; text that does not
															// parse falls back to -.
															vlmThrshld = String.valueOf(Double.parseDouble(vlmThrshld)/GB_IN_BYTES);
														}catch (Exception e) {
															vlmThrshld = "-";
														}
													}

													// Fields are joined with ~!~ in the order name,
													// mount targets, threshold, tags, and an empty name,
													// target list or threshold becomes -.
													tempListOfVolumes.add((sortedVolNm.trim().length() != 0 ? sortedVolNm : "-")
															+ CONST_DD_MEASURE_SPRTR +(vlmMntTrgts.trim().length() != 0 ? vlmMntTrgts : "-")
															+ CONST_DD_MEASURE_SPRTR +(vlmThrshld.trim().length() != 0 ? vlmThrshld : "-")
															+ CONST_DD_MEASURE_SPRTR +(vlmTags));													
												}

											}									

										}
										allVlmCpt += allNetAppVolumes.size();
									}
								}
							}	
						}

					}
					//Put the count of volumes present under the current capacity pool.
					crntPlVlmDtls.put(msrsForCapacityPools[9], String.valueOf(allVlmCpt));
					//To get the list of volumes to be stored in the DD under the current capacity pool.
					crntPlVlmDtls.put(CONST_POOL_DD_DATA, tempListOfVolumes);				
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);
			else
				logToErrorFile("ERROR", entity, EgInstallInfo.getStackTraceAsString(e));	
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "crntPlVlmDtls: " + crntPlVlmDtls,null);
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
		return crntPlVlmDtls;		
	}

	/**
	 * Reduces a metrics response to a map from each metric's lowercased localized name to one
	 * value: the average of the last data point in the first timeseries whose last point has a
	 * nonnegative numeric average. The value is kept as its original text, not as a Double. A
	 * metric without a usable value is absent, and a metric repeated on a later page overwrites
	 * the earlier entry.
	 */
	private HashMap getMtrcsDtls(String mtrcJsnRspns){

		String methodName = "getMtrcsDtls";	
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		if(isDebug )
			logForDebug(CONST_DEBUG, className, methodName, "mtrcJsnRspns: " + mtrcJsnRspns,null);

		HashMap prsdMetricsDtls = new HashMap();

		try{

			if(mtrcJsnRspns != null && mtrcJsnRspns.trim().length() >0){							

				ArrayList outputItr = collectPaginatedData(mtrcJsnRspns,"ARM");

				if(outputItr!=null && outputItr.size() >0){
					for(int mtrcsPgnItr=0;mtrcsPgnItr<outputItr.size();mtrcsPgnItr++){
						String mtrcOp = (String) outputItr.get(mtrcsPgnItr);

						if(isDebug)
							logForDebug(CONST_DEBUG, className, methodName, "metricOutput: " + mtrcOp,null);

						if(mtrcOp != null && mtrcOp.trim().length() >0){

							JsonObject metricsJsnObj = getParsedJsonObject(mtrcOp.trim());

							if(metricsJsnObj != null){

								if(metricsJsnObj.has("value") && metricsJsnObj.get("value") != null){

									JsonArray metricsArrForVolume = null;
									try{
										metricsArrForVolume = (JsonArray) metricsJsnObj.get("value");
									}catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': "+ metricsJsnObj.get("value"));
									}

									if(metricsArrForVolume != null && metricsArrForVolume.size() > 0){

										for (int mtrItr = 0; mtrItr < metricsArrForVolume.size() ; mtrItr++) {

											JsonObject metricsJsonObjForVolume = null;
											try{
												metricsJsonObjForVolume = (JsonObject) metricsArrForVolume.get(mtrItr);
											}catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing metricsJsonArr: "+ metricsArrForVolume.get(mtrItr));
											}
											// Set once a value is stored, to stop scanning further
											// timeseries of this metric.
											boolean valChckForVlmCmp =  false;
											String crntMtrc = null;
											if(metricsJsonObjForVolume != null){											

												if(metricsJsonObjForVolume.has("id") && metricsJsonObjForVolume.get("id") != null){
													JsonObject nmJsnObj = null;
													if(metricsJsonObjForVolume.has("name") && metricsJsonObjForVolume.get("name") != null){																		

														try{
															nmJsnObj = (JsonObject) metricsJsonObjForVolume.get("name");
														}catch (Exception e) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'name': "+ metricsJsonObjForVolume.get("name"));
														}

														if(nmJsnObj != null){
															if(nmJsnObj.has("localizedValue") && nmJsnObj.get("localizedValue") != null){
																// The localized display name becomes the key; its
																// lowercased form is what the msrsForCapacityPools
																// names and the total throughput lookup in
																// getNetAppVolumesMtrcs are matched against.
																crntMtrc = replace(nmJsnObj.get("localizedValue").toString(), "\"", "").trim();
															}
														}																		
													}

													if(metricsJsonObjForVolume.has("timeseries") && metricsJsonObjForVolume.get("timeseries") != null){

														JsonArray tmsSrsArrJsnObj = null;
														try{
															tmsSrsArrJsnObj = (JsonArray) metricsJsonObjForVolume.get("timeseries");
														}catch (Exception e) {
															logToErrorFile(entity, "Error", "Exception occured while parsing node 'timeseries': "+ metricsJsonObjForVolume.get("timeseries"));
														}

														if(tmsSrsArrJsnObj != null && tmsSrsArrJsnObj.size() > 0){

															for (int tmItr = 0; tmItr < tmsSrsArrJsnObj.size() ; tmItr++) {
																JsonObject tmsrsArrJsnObj = null;
																try{
																	tmsrsArrJsnObj = (JsonObject) tmsSrsArrJsnObj.get(tmItr);
																}catch (Exception e) {
																	logToErrorFile(entity, "Error", "Exception occured while parsing timeseries: "+ tmsSrsArrJsnObj.get(tmItr));
																}
																if(tmsrsArrJsnObj != null && tmsrsArrJsnObj.has("data") && tmsrsArrJsnObj.get("data") != null){

																	JsonArray dataInfoArr = null;
																	try{
																		dataInfoArr = (JsonArray) tmsrsArrJsnObj.get("data");
																	}catch (Exception e) {
																		logToErrorFile(entity, "Error", "Exception occured while parsing node 'data': "+ tmsrsArrJsnObj.get("data"));
																	}
																	if(dataInfoArr != null && dataInfoArr.size() >0){

																		//Only the latest data point is used.
																		JsonObject crntDtaJsnObj = null;
																		try{
																			crntDtaJsnObj = (JsonObject) dataInfoArr.get(dataInfoArr.size() - 1);
																		}catch (Exception e) {
																			logToErrorFile(entity, "Error", "Exception occured while parsing data: "+ dataInfoArr.get(dataInfoArr.size() - 1));
																		}																				
																		// A JSON null average renders as the text null and
																		// is skipped, as is a missing average; the scan then
																		// moves on to the next timeseries.
																		if(crntDtaJsnObj != null && crntDtaJsnObj.has("average") && crntDtaJsnObj.get("average") != null
																				&& !"null".equalsIgnoreCase(String.valueOf(crntDtaJsnObj.get("average")))){

																			String crrntVl = replace(crntDtaJsnObj.get("average").toString(), "\"", "").trim();
																			if(crntMtrc != null && crntMtrc.trim().length() > 0 && crrntVl != null && crrntVl.trim().length() > 0){
																				double crrntVlVl = 0.0;
																				try{
																					crrntVlVl = Double.parseDouble(crrntVl);
																				}catch(NumberFormatException nme){
																					crrntVlVl = -5.0;
																				}
																				// Negative values and text that does not parse
																				// (turned into -5.0) are not stored, so the search
																				// continues.
																				if(crrntVlVl >= 0){
																					prsdMetricsDtls.put(crntMtrc.toLowerCase(), crrntVl);
																					valChckForVlmCmp = true;
																					break;	
																				}
																			}
																		}																						
																	}
																	if(valChckForVlmCmp)
																		break;
																}																
															}															
														}														
													}													
												}

											}
										}	
									}
								}
							}	
						}
					}
				}
			}
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);
			else
				logToErrorFile("ERROR", entity, EgInstallInfo.getStackTraceAsString(e));	
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "prsdMetricsDtls: " + prsdMetricsDtls,null);
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
		return prsdMetricsDtls;		

	}

	/**
	 * Sums the current total throughput of every volume in the listing into one
	 * consumed-throughput value for the pool. For each volume id it requests TotalThroughput over
	 * the current window and reads it back through getMtrcsDtls; a volume with no usable value
	 * adds nothing. The map holds the sum as text only if at least one volume contributed, so a
	 * pool whose volumes report nothing has no consumed throughput rather than 0.
	 */
	private HashMap getNetAppVolumesMtrcs(String netAppVlmsJsnRspns, String sbscrptnId){

		String methodName = "getNetAppVolumesMtrcs";	
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Entered",null);
		if(isDebug )
			logForDebug(CONST_DEBUG, className, methodName, "netAppVlmsJsnRspns: " + netAppVlmsJsnRspns,null);
		if(isDebug )
			logForDebug(CONST_DEBUG, className, methodName, "sbscrptnId: " + sbscrptnId,null);

		// Records whether any volume gave a value, which tells a result where every value is
		// missing apart from a real sum of zero.
		boolean isThrghptCltd = false;

		double crntVlMtrcVl = 0.0;

		HashMap ntAppVlmsMtrcsDtls = new HashMap();
		try{

			if(netAppVlmsJsnRspns != null && netAppVlmsJsnRspns.trim().length() > 0){		

				ArrayList outputItr = collectPaginatedData(netAppVlmsJsnRspns,"ARM");

				if(outputItr!=null && outputItr.size() >0){
					for(int vlmOpPpItr=0;vlmOpPpItr<outputItr.size();vlmOpPpItr++){
						String volOp = (String) outputItr.get(vlmOpPpItr);

						if(volOp != null && volOp.trim().length() >0){

							JsonObject allNetAppVolumesJsnObj = getParsedJsonObject(volOp.trim());

							if(allNetAppVolumesJsnObj != null){						

								if(allNetAppVolumesJsnObj.has("value") && allNetAppVolumesJsnObj.get("value") != null){					

									JsonArray allNetAppVolumes = null;
									try{
										allNetAppVolumes = (JsonArray) allNetAppVolumesJsnObj.get("value");
									}catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': "+ allNetAppVolumesJsnObj.get("value"));
									}

									if(allNetAppVolumes != null && allNetAppVolumes.size() > 0){

										for (int lstVolItr = 0 ; lstVolItr < allNetAppVolumes.size() ; lstVolItr++) {

											JsonObject currentNetAppVolume = null;
											try{
												currentNetAppVolume = (JsonObject) allNetAppVolumes.get(lstVolItr);
											}catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing allVolumes: "+ allNetAppVolumes.get(lstVolItr));
											}
											if(currentNetAppVolume != null){

												if(currentNetAppVolume.has("id") && currentNetAppVolume.get("id") != null){

													//The id of the current volume is used to build the url that
													//retrieves the average total throughput through 'getMtrcsDtls'.
													String id = replace(currentNetAppVolume.get("id").toString(), "\"", "").trim();
													String crntNtAppVlThrghptMtrcsCmd = id + CONST_METRICS_URI_PARAM;

													if(crntNtAppVlThrghptMtrcsCmd != null && crntNtAppVlThrghptMtrcsCmd.indexOf("/resourceGroups") != -1){

														crntNtAppVlThrghptMtrcsCmd = crntNtAppVlThrghptMtrcsCmd.substring(crntNtAppVlThrghptMtrcsCmd.indexOf("/resourceGroups"));
														// Volume ids are cut to their /resourceGroups part
														// like pool ids, and the request uses the same
														// five-minute grain and window fields as the pool
														// query, which must already be set.
														String ntAppVlMtrcsUriParams = crntNtAppVlThrghptMtrcsCmd + "&"+ "metricnames" + "=" + "TotalThroughput&" + "interval" + "=PT5M&"+ "timespan" + "=" + strtTimeUtcQry + "/" + endTimeUtcQry;										
														//To collect the total throughput metrics of the current volume
														String mtrcsDtlsJsnRspns = connectHttpClientAndExecuteCmd(ntAppVlMtrcsUriParams, sbscrptnId);								

														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "metricsUriParams: " + ntAppVlMtrcsUriParams,null);
														if(isDebug)
															logForDebug(CONST_DEBUG, className, methodName, "mtrcsDtlsJsnRspns: " + mtrcsDtlsJsnRspns,null);

														// A null or empty response yields an empty map from
														// getMtrcsDtls, so the volume is skipped.
														HashMap metricsDtls = getMtrcsDtls(mtrcsDtlsJsnRspns);

														if(metricsDtls != null && metricsDtls.size() > 0){
															if(metricsDtls.get("total throughput") != null){
																String crrntVl = (String) metricsDtls.get("total throughput");
																if(crrntVl != null && crrntVl.trim().length() > 0){
																	double crrntVlVl = 0.0;
																	try{
																		crrntVlVl = Double.parseDouble(crrntVl);
																	}catch(NumberFormatException nme){
																		crrntVlVl = -5.0;
																	}
																	if(crrntVlVl >= 0){
																		// Two volumes reporting 3000 and 5000 give 8000.0
																		// here, which getParsdPoolsDtlsFrCrntNtAppAcnt later
																		// scales to 8.0.
																		crntVlMtrcVl += crrntVlVl;
																		isThrghptCltd = true;
																	}
																}
															}
														}										

													}
												}
											}
										}
									}
								}
							}
						}
					}
					if(isThrghptCltd)
						ntAppVlmsMtrcsDtls.put("pool consumed throughput", String.valueOf(crntVlMtrcVl));
				}	
			}			
		}catch(Exception e){
			if(isDebug)
				logForDebug(CONST_EXCEPTION, className, methodName, e.getMessage(),e);
			else
				logToErrorFile("ERROR", entity, EgInstallInfo.getStackTraceAsString(e));	
		}
		if(isDebug)
			logForDebug(CONST_DEBUG, className, methodName, "ntAppVlmsMtrcsDtls: " + ntAppVlmsMtrcsDtls,null);
		if(isDebug_methodEntryExit)
			logForDebug(CONST_DEBUG, className, methodName, "Exited",null);
		return ntAppVlmsMtrcsDtls;
	}

	/**
	 * Writes one timestamped line to standard output in the form time : level : class: method :
	 * message. When a throwable is given, EXCEPTION replaces the level, the throwable's message
	 * replaces the message argument, and the stack trace goes to standard error.
	 */
	private static void logForDebug(String strLogLevel, String className,String methodName, String mesage, Throwable throwable){
		StringBuilder logMessage = new StringBuilder();
		try {
			// A new formatter on each call uses the default time zone, unlike the UTC formatter
			// used for query times.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss.SSS");

			logMessage.append(sdf.format(new Date())).append(" : ");				

			if(throwable == null){
				logMessage.append(strLogLevel).append(" : ").append(className).append(": ").append(methodName).append(" : ").append(mesage);
				System.out.println(logMessage.toString());
			}else{
				logMessage.append(CONST_EXCEPTION).append(" : ").append(className).append(": ").append(methodName).append(" : ").append(throwable.getMessage());
				System.out.println(logMessage.toString());
				throwable.printStackTrace(System.err);
			}

		}catch (Exception e) {
			// An exception raised while logging is printed here instead of being thrown, so it
			// does not reach the caller.
			e.printStackTrace(System.err);
		}finally{
			logMessage = null;
		}
	}
}
