/*
 * Collects AWS CloudTrail log events from the S3 buckets that trails write to, keeping one shared
 * result table, time window and lock per reporting name. A caller constructs an instance, which
 * registers the name's shared state, then calls collectAWSTrailData on a schedule and reads
 * results with getTrailData. Each run after the first that is not skipped calls getData. getData
 * picks the regions, describes each region's trails and keeps those whose status reports logging.
 * For each kept trail it lists the date-path log objects and gunzips and parses those modified
 * within the current window. parseTrailData, stringToJSON and getKeyValuePair turn each log record
 * into nested Hashtables and ArrayLists.
 */
import com.amazonaws.services.cloudtrail.AWSCloudTrailClient;
import com.amazonaws.services.cloudtrail.model.AWSCloudTrailException;
import com.amazonaws.services.cloudtrail.model.DescribeTrailsRequest;
import com.amazonaws.services.cloudtrail.model.DescribeTrailsResult;
import com.amazonaws.services.cloudtrail.model.GetTrailStatusRequest;
import com.amazonaws.services.cloudtrail.model.GetTrailStatusResult;
import com.amazonaws.services.cloudtrail.model.Trail;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectSummary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class AWSTrailS3Base {

	/**
	 * Maps each reporting name to its latest table of "region:trailName" to event list; shared by
	 * all instances and replaced whole after each collection that gives a result.
	 */
	public static Hashtable ht_Trail_data = new Hashtable();
	/**
	 * The constructor replaces this with the one String stored for the reporting name, so every
	 * instance with that name synchronizes on the same object.
	 */
	public String syncString = new String("aws");
	/**
	 * Class-wide lock guarding the registration of a reporting name in the shared tables.
	 */
	private static String sync = new String("awss3");
	/**
	 * Maps each reporting name to the single String object used as its collection lock.
	 */
	private static Hashtable syncStringHash = new Hashtable();	

	/**
	 * Set by getData to its currentTime plus 1; collectAWSTrailData copies it into
	 * lastTrailS3UpdateTime as the start of the next window.
	 */
	private long lastTestRunTime = -1;
	private boolean firstTime = true;
	private long lastTime = 0;
	/**
	 * True while retryGetData is running getData, so a second expiry inside that run gives null
	 * instead of another restart.
	 */
	private boolean expiredRetry = false;

	/**
	 * Per reporting name: whether the first scheduled run is still pending.
	 */
	public static Hashtable ht_firstTimeHash = new Hashtable();
	/**
	 * Per reporting name: start of the next collection window, in epoch milliseconds.
	 */
	public static Hashtable lastTrailS3UpdateTime = new Hashtable();
	/**
	 * Per reporting name: time the last run finished, used for the skip check.
	 */
	public static Hashtable lastTimeHash = new Hashtable();
	private CloudInfo cInfo = null;
	/**
	 * Created anew on each getData call; the kind depends on the access type in cInfo.
	 */
	CloudConnection cloudConn=null;
	private String reportingName="";

	/**
	 * Clients opened most recently; released after each region and on errors.
	 */
	AmazonS3Client s3Client = null;
	AWSCloudTrailClient trailClient = null;


	/**
	 * Only the first construction for a reporting name seeds its tables (empty result, zero times,
	 * first-time true); later instances reuse them, so the window and first-time state outlive any
	 * one instance.
	 */
	public AWSTrailS3Base(CloudInfo cInfo, String reportingName) {

		this.cInfo = cInfo;
		this.reportingName = reportingName;

		synchronized (sync) {
			String tmpStringSync = (String) syncStringHash.get(reportingName);
			if (tmpStringSync == null) {
				// Stored once and reused as the lock, because instances must lock the same object,
				// not merely an equal string.
				String name_sync = new String(reportingName);
				syncStringHash.put(reportingName, name_sync);

				ht_Trail_data.put(reportingName, new Hashtable());
				lastTimeHash.put(reportingName, new Long(0));
				lastTrailS3UpdateTime.put(reportingName, new Long(0));
				ht_firstTimeHash.put(reportingName, new Boolean(true));	
			}
			syncString = (String) syncStringHash.get(reportingName);
		}	
	}
	
	
	/**
	 * Returns a shallow copy of the name's result table, so callers can add or remove entries
	 * without changing the stored table, though the event lists inside are shared; gives null when
	 * the name has no table.
	 */
	public Hashtable getTrailData(){

		Hashtable refRetData = null;
		if (ht_Trail_data != null && ht_Trail_data.containsKey(reportingName)) 
			refRetData = (Hashtable) ht_Trail_data.get(reportingName);
		
		if (refRetData != null) {
			return (Hashtable) refRetData.clone();
		}
		else return null;
	}

	
	/**
	 * Runs at most one collection per measure interval for the name and always returns true.
	 * Example: with getMeasureTime 300000, a call 250000 ms after the last run finished is
	 * skipped, since 250000 < 270000, which is 90% of the interval.
	 */
	public boolean collectAWSTrailData() {
		
		// Holding the per-name lock serializes collections and their updates to the shared times
		// for this name across instances.
		synchronized(syncString) {	
			
			Long tmpLong = (Long) lastTimeHash.get(reportingName);
			if(tmpLong != null)
				lastTime = tmpLong.longValue();
			// With lastTime still 0 the elapsed time is huge, so the first call is never skipped.
			long elapsedTime = (System.currentTimeMillis() - lastTime);
			long measureInterval = cInfo.getMeasureTime();
			boolean isToSkipCurrentSchedule =  false;
			if (elapsedTime < 0.9*(measureInterval)) {
				isToSkipCurrentSchedule = true;
			}
			if (!isToSkipCurrentSchedule) {


				// Read from the shared table, so a new instance sees that an earlier instance
				// already did the first run.
				firstTime = ((Boolean)ht_firstTimeHash.get(reportingName)).booleanValue();				
				if (firstTime) {					
					lastTestRunTime = System.currentTimeMillis();
					System.out.println(reportingName+" AWSTrailS3Base it cum in first time lastTestRunTime : "+ lastTestRunTime);
					firstTime = false;
					
					// The first window starts here, so log objects modified before this first run
					// are never read.
					lastTrailS3UpdateTime.put(reportingName, new Long(lastTestRunTime));									
					lastTimeHash.put(reportingName, new Long(System.currentTimeMillis()));
					ht_firstTimeHash.put(reportingName, new Boolean(firstTime));
					
					return true;
				} 
				else {
					System.out.println(reportingName+ " AWSTrailS3Base Start to collect event data : "+ new Date());  

					Hashtable collectedData  = getData();
					// A null result keeps the previous table, yet the window start below still
					// moves forward.
					if(collectedData != null) ht_Trail_data.put(reportingName, collectedData);					   
					System.out.println(reportingName+ " AWSTrailS3Base end to collect event data : "+ new Date());
					
					// Recorded after collection ends, so the next skip check counts from the end
					// of this run.
					lastTimeHash.put(reportingName, new Long(System.currentTimeMillis()));
					lastTrailS3UpdateTime.put(reportingName, new Long(lastTestRunTime));
					
				}
			}
			return true;
		}
	}
	
	/**
	 * Builds a table of "region:trailName" to the list of events found in that trail's log objects
	 * for today's date path. A log object is included only if its last-modified time is in [last
	 * update time, currentTime). It returns null when no region is left after exclusion, on an
	 * unexpected error, or when a request expires again in the restart.
	 */
	private Hashtable getData() {
		
		Long tmpLastUpdateTime = 0l;
		try {
			
			tmpLastUpdateTime = (Long) lastTrailS3UpdateTime.get(reportingName);
			long lastUpdateTime = 0;
			if (tmpLastUpdateTime != null) lastUpdateTime = tmpLastUpdateTime.longValue();	
					
			long currentTime = System.currentTimeMillis();
			// The next window will start one millisecond after this call's currentTime.
			lastTestRunTime= currentTime+1;
						
			Hashtable<String, ArrayList<Hashtable>> ret_ht_All_Trail_Events = new Hashtable<String, ArrayList<Hashtable>>();
			String regionName = cInfo.getEc2RegionName();
			ArrayList<String> excludeList = cInfo.getExcludeRegion();			
						
			List <String> regionsList = null;
			// Copied into a LinkedList so removing excluded regions leaves the list returned by
			// getAWSRegions unchanged.
			if(regionName.equalsIgnoreCase("all")) {
				List<String> aws_regions = CloudConstants.getAWSRegions();
				regionsList = new LinkedList<String>(aws_regions);
			}else{
				regionsList = new LinkedList<String>();
				regionsList.add(regionName);
			}
			
			if (excludeList!=null && excludeList.size()>0) {
				
				for (int i=0; i < excludeList.size(); i++) {
					
					String exRegionString = excludeList.get(i);
					if (exRegionString!=null) {
						
						for (int j=0; j < regionsList.size(); j++) {						
							boolean isMatching = isPaternMatch((regionsList.get(j)).toLowerCase() , exRegionString.toLowerCase());				
							if(isMatching) {
								// Stepping j back keeps the region that shifted into slot j from
								// being skipped. Example: excluding "us-*" from [us-east-1,
								// us-west-2, eu-west-1] removes both us regions in turn and keeps
								// eu-west-1.
								regionsList.remove(j);
								j--;
							}
						}
					}
				}
			}
			if(regionsList == null || regionsList.size() ==0){				
				return null;
			}else{  

				int size =  regionsList.size();

				String accessType = cInfo.getAccessType();
				// "Role_Based" in any letter case selects a role-based connection; anything else,
				// including null, uses access keys.
				if(accessType != null && accessType.equalsIgnoreCase("Role_Based")){
					cloudConn = new RoleBasedCloudConnection(cInfo);
				}else{
					cloudConn = new AccessKeyBasedCloudConnection(cInfo);
				}

				for(int i=0; i< size; i++){

					String region = regionsList.get(i);


					if (region==null)continue;
					// These two regions are skipped even when they remain in the list.
					if(region.equalsIgnoreCase("cn-northwest-1")) continue;
					if(region.equalsIgnoreCase("cn-north-1")) continue;

					Hashtable<String, Vector<Hashtable>> ret_ht_Trail_Events = new Hashtable<String, Vector<Hashtable>>();

					if (region==null)continue;
					trailClient = cloudConn.getAWSCloudTrailConnection(region);
					if(trailClient != null){
						try {
							DescribeTrailsRequest describeTrailsRequest = new DescribeTrailsRequest();										
							DescribeTrailsResult describeTrailsResult = trailClient.describeTrails(describeTrailsRequest);											
							
							if (describeTrailsResult==null) {
								cloudConn.disconnectWebClient(trailClient);
								continue;
							}

							ArrayList<String> trailListARN = new ArrayList<String>();

							if (describeTrailsResult != null) {						
								List<Trail> trailList  =  describeTrailsResult.getTrailList();						
								if (trailList==null || trailList.size()==0){
									System.out.println(reportingName+" [AWSTrailS3Base] No Trail So it will continue for this region ==> "+region);
									cloudConn.disconnectWebClient(trailClient);
									continue;
								}

									for (int ii=0; ii < trailList.size();ii++){

										Trail trail = trailList.get(ii);

										if (trail!=null) {

											String cloudWatchLogsLogGroupArn = trail.getCloudWatchLogsLogGroupArn(); 
											String cloudWatchLogsRoleArn = trail.getCloudWatchLogsRoleArn(); 
											String kmsKeyId = trail.getKmsKeyId(); 
											Boolean hasCustomEventSelectors = trail.getHasCustomEventSelectors(); 

											String homeRegion = trail.getHomeRegion(); 
											boolean isMultiRegionTrail = trail.getIsMultiRegionTrail(); 
											Boolean logFileValidationEnabled = trail.getLogFileValidationEnabled(); 
											String trailName = trail.getName(); 
											String s3BucketName = trail.getS3BucketName(); 
											String s3KeyPrefix = trail.getS3KeyPrefix(); 
											String snsTopicARN = trail.getSnsTopicARN(); 
											String snsTopicName = trail.getSnsTopicName(); 
											String trailARN = trail.getTrailARN(); 
											Boolean isOrganizationTrail = trail.getIsOrganizationTrail(); 

											String acountID = "";
											boolean isToCallTrailStatus = false;
											boolean isTrailMonotered = false;

											// Only a trail whose ARN contains the current region's
											// name is checked further, so a trail that other
											// regions also list is not read again from those
											// regions.
											if (trailARN!=null && trailARN.toLowerCase().indexOf(region.toLowerCase())>=0) isToCallTrailStatus = true;
											
											System.out.println(reportingName+" [AWSTrailS3Base] isToCallTrailStatus = "+isToCallTrailStatus);
											
											if (trailName !=null && isToCallTrailStatus) {

												try {										
													GetTrailStatusRequest getTrailStatusRequest = new GetTrailStatusRequest().withName(trailName);										
													// A failing status call is ignored, and the trail is
													// then treated as not logging and skipped.
													GetTrailStatusResult getTrailStatusResult = trailClient.getTrailStatus(getTrailStatusRequest);
													if(getTrailStatusResult != null && getTrailStatusResult.getIsLogging()==true){
														isTrailMonotered = true;
													}

												}catch(Exception e){											
												}
											}

											if(isTrailMonotered) {
												if(trailARN!=null && trailARN.indexOf(":")>0) {

													// the account id is the second-to-last ':' separated field of the ARN
													String dummyARN = trailARN.substring(0, trailARN.lastIndexOf(":"));								  
													// Example:
													// "arn:aws:cloudtrail:us-east-1:123456789012:trail/t1"
													// loses ":trail/t1", and the last field of what
													// remains gives 123456789012.
													acountID = dummyARN.substring(dummyARN.lastIndexOf(":") + 1 , dummyARN.length());  
												}

												if (s3BucketName!= null) {
											
													s3Client = cloudConn.getAWSS3ConnectionWithoutUrl();					
													ArrayList<String> fileNameListNew = new ArrayList<String>();	

													if(s3Client != null) {
														Date now = new Date();
														// Paths use UTC dates as "yyyy/MM/dd"; dateLog is
														// today and startDateLog is the day the window
														// starts.
														SimpleDateFormat date_format = new SimpleDateFormat("yyyy/MM/dd");									
														date_format.setTimeZone(TimeZone.getTimeZone("UTC"));
														String dateLog = date_format.format(now);
														String startDateLog = date_format.format(new Date(lastUpdateTime));

														ArrayList <String> regionForPath =  new ArrayList<>();
														// A multi-region trail is read under the path of
														// every region left after exclusion; otherwise only
														// under its home region.
														if(isMultiRegionTrail) regionForPath = new ArrayList<> (regionsList);
														else {
															regionForPath.add(homeRegion);
														}

														if(regionForPath!= null && regionForPath.size() >0) {

															for(int jj=0; jj < regionForPath.size() ; jj ++) {

																String tmp_region = regionForPath.get(jj);
																String prefix = "";

																if (s3KeyPrefix!=null) {

																	// A "/" is inserted after the prefix unless it is empty
																	// or already ends with "/". Example:
																	// "logs/AWSLogs/123456789012/CloudTrail/us-east-1/2020/01/31"
																	// when the prefix is "logs".
																	prefix = s3KeyPrefix + ((s3KeyPrefix.isEmpty() || s3KeyPrefix.endsWith("/")) ? "" : "/") + "AWSLogs/" + acountID + "/CloudTrail/" + tmp_region + "/" + dateLog;
																}else{
																	prefix = "AWSLogs/" + acountID + "/CloudTrail/" + tmp_region + "/" + dateLog;
																}

																List<S3ObjectSummary> objects = new ArrayList<>();
																ArrayList<Hashtable> ht_All_Trail_Events = new ArrayList<Hashtable>();

																try{

																	ListObjectsRequest listObjectsRequest = new ListObjectsRequest ().withBucketName(s3BucketName).withPrefix(prefix);    								    
																	ObjectListing objectListing = s3Client.listObjects(listObjectsRequest);		
																	if(objectListing != null){
																		objects = objectListing.getObjectSummaries ();
																		// Listings come in pages; following isTruncated
																		// fetches the remaining pages so every key under the
																		// prefix is gathered.
																		while (objectListing.isTruncated()) {
																			objectListing = s3Client.listNextBatchOfObjects (objectListing);
																			objects.addAll (objectListing.getObjectSummaries());
																		}
																	}
																	// When the window began on an earlier day, the start
																	// day's path is listed too, made by swapping the
																	// trailing date. Example: "…/2020/01/31" with start
																	// "2020/01/30" also lists "…/2020/01/30"; only these
																	// two days are listed.
																	if (!startDateLog.equals(dateLog)) {
																		String startPrefix = prefix.substring(0, prefix.length() - dateLog.length()) + startDateLog;
																		ObjectListing startListing = s3Client.listObjects(new ListObjectsRequest().withBucketName(s3BucketName).withPrefix(startPrefix));
																		if (startListing != null) {
																			objects.addAll(startListing.getObjectSummaries());
																			while (startListing.isTruncated()) {
																				startListing = s3Client.listNextBatchOfObjects(startListing);
																				objects.addAll(startListing.getObjectSummaries());
																			}
																		}
																	}

																	if(objects != null) {

																		for(int iobj=0; iobj <objects.size();iobj++) {

																			S3ObjectSummary obj = objects.get(iobj);
																			String objKey = obj.getKey();
																			long modelDateLong = obj.getLastModified().getTime();  
																			
																			// Keeps objects modified in [lastUpdateTime,
																			// currentTime); the next call's window starts at
																			// currentTime plus 1.
																			if(lastUpdateTime <= modelDateLong && currentTime > modelDateLong) {

																				GetObjectRequest getObjectRequest = new GetObjectRequest(s3BucketName, objKey);  
																				S3Object s3object  = s3Client.getObject(getObjectRequest);  
																				// Content is read as gzip; a null string from a
																				// failed read skips the object.
																				String jsonStr = displayTextInputStream(s3object.getObjectContent()) ;
																				
																				if(jsonStr !=null) {
																					Vector eventsVec = parseTrailData(jsonStr);
																					if(eventsVec!=null) {
																						for (int mm=0; mm < eventsVec.size(); mm++) {

																							ht_All_Trail_Events.add((Hashtable)eventsVec.get(mm));
																						}
																					}
																				}
																			}	
																		}										
																		System.out.println(" ALL Events for Trail ==> "+ht_All_Trail_Events);																	
																	}

																 	// The list is stored even when empty, so a trail
																 	// with nothing new still gets a key; a later list
																 	// under the same key replaces the earlier one.
																 	String key_val = "";
																	if(trailName != null && tmp_region != null) {
																		key_val = tmp_region+":"+trailName;
																	}

																	if(key_val!=null && ht_All_Trail_Events != null ) {
																		ret_ht_All_Trail_Events.put(key_val, ht_All_Trail_Events);
																	}

																}catch(AmazonS3Exception e){

																	String ExpMessage = e.getMessage().toLowerCase();
																	// An expired request sets the error flag, releases
																	// the clients and restarts the whole collection from
																	// scratch, once. Results gathered so far in this call
																	// are dropped.
																	if(ExpMessage.indexOf("request has expired") >= 0 || ExpMessage.indexOf("request is expired") >= 0){	       
																		cInfo.setErrorMsg(true);	
																		cloudConn.disconnectWebClient(trailClient);
																		cloudConn.disconnectWebClient(s3Client);
																		return retryGetData();
																	}
																}catch(Exception e){															
																}
															}
														}
													}

												}
											}
										}
									}
							}							
						}catch(AWSCloudTrailException e) {

							String ExpMessage = e.getMessage().toLowerCase();
							// Expiry restarts as for S3; other CloudTrail errors are ignored and
							// the region adds no entries.
							if(ExpMessage.indexOf("request has expired") >= 0 || ExpMessage.indexOf("request is expired") >= 0){	       
								cInfo.setErrorMsg(true);	
								cloudConn.disconnectWebClient(trailClient);
								cloudConn.disconnectWebClient(s3Client);
								return retryGetData();
							}
						}catch(Exception e) {							
							e.printStackTrace();							
						}

					}
						
					// Both clients are released after every region, whether or not trails were
					// found.
					cloudConn.disconnectWebClient(trailClient);
					cloudConn.disconnectWebClient(s3Client);
				}
			}

			return ret_ht_All_Trail_Events;
		}catch(Exception e){

			e.printStackTrace();
			cloudConn.disconnectWebClient(trailClient);
			cloudConn.disconnectWebClient(s3Client);
			return null;
		}
	}

	/**
	 * Restarts the collection after an expired request, without nesting a second restart: a request
	 * that expires again in the restart gives null.
	 */
	private Hashtable retryGetData() {
		if (expiredRetry)
			return null;
		// The finally clears the flag even if getData throws, so an expiry in a later collection
		// can restart again.
		expiredRetry = true;
		try {
			return getData();
		} finally {
			expiredRetry = false;
		}
	}

	/**
	 * Decompresses a gzip stream with the platform default charset and joins its lines without
	 * separators, which leaves valid JSON parsing the same since it holds no raw line breaks
	 * inside strings. Any error prints a trace and gives null; closing the reader also closes the
	 * wrapped streams.
	 */
	private static  String displayTextInputStream(InputStream input) throws IOException {

		BufferedReader reader = null;
		try{

			reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(input)));
			StringBuilder stringBuilder = new StringBuilder();
			String line = null;
			while( ( line = reader.readLine() ) != null ) {
				stringBuilder.append( line );
			}

			return stringBuilder.toString();

		}catch (Exception e){
			e.printStackTrace();
		}finally {	 
			if(reader != null){
				reader.close();
			}
		} 
		return null;
	}	
	
	
	/**
	 * Converts a parsed JSON map into a Hashtable: whole numbers become Long, decimals Double,
	 * booleans Boolean, nested objects are converted recursively and arrays become ArrayLists.
	 * Since a Hashtable cannot hold null values, JSON nulls and the text "null" in any case are
	 * left out. A null or empty map, or any exception, gives null; for example an array element
	 * that is a number fails the String cast and the whole map becomes null.
	 */
	public static Hashtable getKeyValuePair(Map map) {

		try {

			if(map==null || map.size()==0) return null;
			Hashtable<String, Object> ret_ht = new Hashtable<String, Object>();


			Set keySet = map.keySet();
			if(keySet==null) return null;

			Iterator iterKeySet = keySet.iterator();

			while(iterKeySet.hasNext()) {

				String key = (String) iterKeySet.next();

				if (map.get(key) instanceof Integer || map.get(key) instanceof Long) {                   

					long lvalue = ((Number) map.get(key)).longValue();

					ret_ht.put(key, new Long(lvalue));


				}else if (map.get(key) instanceof Boolean) {

					boolean bvalue = ((Boolean) map.get(key)).booleanValue();

					ret_ht.put(key, new Boolean(bvalue));

				}else if (map.get(key) instanceof Float || map.get(key) instanceof Double ) {

					double dvalue = ((Number) map.get(key)).doubleValue();

					ret_ht.put(key, new Double(dvalue));

				}else if (map.get(key) instanceof JSONObject) {

					JSONObject jsobj = (JSONObject)map.get(key);

					Hashtable tmpHT = getKeyValuePair(jsobj);
					// A nested object that is empty or fails to convert comes back null and is
					// left out.
					if (tmpHT!=null && tmpHT.size()>0) {

						ret_ht.put(key, tmpHT);
					}

				}else if (map.get(key) instanceof JSONArray) {

					JSONArray jsArray = (JSONArray) map.get(key);
					ArrayList<Object> tmpAL = new ArrayList<Object>();

					for (int i=0; i< jsArray.size(); i++) {
						// A failed nested conversion adds a null element, which ArrayList accepts.
						if (jsArray.get(i) instanceof JSONObject) tmpAL.add(getKeyValuePair((JSONObject)jsArray.get(i)));
						else tmpAL.add((String)jsArray.get(i));
					}
					ret_ht.put(key, tmpAL);
								  

				}else{
					
				    // remaining values are expected to be strings
					String fvalue = (String) map.get(key);
					if(fvalue != null && !fvalue.equalsIgnoreCase("null")) {
						ret_ht.put(key, fvalue);
					}
				}

			}

			return ret_ht;

		}catch(Exception e) {

			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Returns one converted Hashtable per element of the top-level "Records" array, in order; a
	 * record that fails conversion becomes a null element. A syntax error, a top level that is not
	 * an object, or a missing "Records" throws here, and null is returned.
	 */
	public Vector parseTrailData(String jsonMsg){

		try {

			if(jsonMsg==null || jsonMsg.length()==0) return null;
			Map map = stringToJSON(jsonMsg);
			JSONObject jsonObj = null;
			Iterator recIter = ((JSONArray)map.get("Records")).iterator();
			Hashtable event = null;
			Vector alist = new Vector();

			while(recIter.hasNext()){

				event = getKeyValuePair((Map) recIter.next());
				alist.add(event);				
			}

			return alist;		
		}catch(Exception e) {

			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Parses with json-simple and gives null on a syntax error; a non-null top level other than an
	 * object makes the cast throw ClassCastException to the caller.
	 */
	public static Map stringToJSON(String jsonObject) {
		
		JSONParser parser = new JSONParser();
		Object obj = null;
		try {
			obj = parser.parse(jsonObject);
		} catch (ParseException e) {			
			return null;
		}
		return (JSONObject) obj;
	}
	 /**
	  * The caller passes both names lowercased. Equal names match; otherwise a leading "*" is
	  * dropped, a trailing "*" cuts the pattern before its first "*", and what remains must occur
	  * anywhere in the name. Examples: "*east*" matches "us-east-1"; "us-*" matches "us-west-2";
	  * "*" leaves an empty text, which matches every region.
	  */
	 private boolean isPaternMatch(String selectedName, String dbName){
		    
		 	if (selectedName == null || dbName == null) return false;
		    
			String startTxt="";
			if(selectedName.equalsIgnoreCase(dbName)) return true;		
			int index =-1;
		   
			if(dbName.startsWith("*")){
				dbName = dbName.substring(dbName.indexOf("*")+1);		   
			}
		  
			if(dbName.endsWith("*")){
				startTxt = dbName.substring(0,dbName.indexOf("*"));
			}else{			    
				startTxt = dbName;
			}
		  
			index = selectedName.indexOf(startTxt);
			if(index != -1) {
				return true;
			}
			return false;
		}

	/**
	 * Prints a fixed line only; no collection runs from here.
	 */
	public static void main(String[] args) {
		
		System.out.println("Hello World!");
		

	}

}
