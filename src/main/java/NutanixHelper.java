/*
 * Fetches cluster, container, storage pool, file server and share data over a REST gateway on a
 * controller VM, then parses the JSON pages and caches the results in static tables shared by all
 * instances and keyed by reportingName. The constructor copies connection settings from an
 * ESX3iInfo and, under the syncStr lock, seeds empty cache entries with zero timestamps the first
 * time a reportingName is seen. Each get...Information method fetches fresh data only when four
 * minutes or more have passed since its last successful fetch, and otherwise returns the cached
 * value. Raw pages flow from getData into parseData, then parseClusterData, then one per-entity
 * builder. File server and share pages go to their own parsers, which build nested Hashtables
 * instead. The lookup helpers at the end search those parsed lists for a name by id or uuid.
 */
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Instance fields hold one connection's settings, while the static tables are shared across every
 * instance and separated only by reportingName, so two helpers built from infos with the same
 * reportingName read and overwrite the same cache entries.
 */
public class NutanixHelper {
	
	/**
	 * Filled from the host IP by the constructor, but the URI builders below use strCtrollVmIp,
	 * not this value, as the host.
	 */
	public String strAcropolisIp = "";
	/**
	 * Host part of every URI built by getData, getV2Data and getV3Data.
	 */
	public String strCtrollVmIp  = "";
	public String userName       = "";
	public String password       = "";
	/**
	 * The constructor overwrites this from the info object, and a value of "default" in any letter
	 * case becomes 9440.
	 */
	public String strWebPort     = "9440";//defaults to 9440
	/**
	 * Selects the https scheme when true and http when false in all three URI builders.
	 */
	public boolean isSSL         = true;	
	/**
	 * Inserted between host:port and the metric path by getData; the leading and trailing slashes
	 * mean callers pass a bare path such as "clusters".
	 */
	public String prefix         = "/PrismGateway/services/rest/v1/";
	
	/**
	 * Used by getV2Data in place of the v1 prefix, with the same joining rule.
	 */
	public String v2Prefix       = "/api/nutanix/v2.0/";
	/**
	 * Used by getV3Data, which also appends "/list" after the metric.
	 */
	public String v3Prefix       = "/api/nutanix/v3/";
	
	/**
	 * Kept so the source of the copied settings stays reachable from the helper.
	 */
	public ESX3iInfo acrInfo     = null;
	/**
	 * The ht_clusterObj variable contains an instance of a Hashtable.
	 * <p>Variable holds All the attributes related to parsing and storing of cluster.
	 * <p>Key:reportingName Value:ArrayList of NutanixClusterServer
	 * <p>Connection IP and Port are not added in the hash key Value.
	 */
	public static Hashtable ht_clusterObj = new Hashtable();
	
	/**
	 * The ht_clusterObjUpdatedTimeHash variable contains an instance of a Hashtable.
	 * <p>The key for this hashTable  will be reportingName
 	 **/
	private static Hashtable ht_clusterObjUpdatedTimeHash = new Hashtable();
	
	/**The ht_containObj variable contains an instance of a Hashtable.
	* <p>Variable holds All the attributes related to parsing and storing of container data.
	* <p>Key:reportingName Value:ArrayList of NutanixExternalServer objects, which expose attributes required for container.
	*/
	public static Hashtable ht_containObj = new Hashtable();
	
	/**
	 * The ht_containerObjUpdatedTimeHash variable contains an instance of a Hashtable.
	 * <p>The key for this hashTable  will be reportingName
 	 **/
	private static Hashtable ht_containerObjUpdatedTimeHash = new Hashtable();
	
	/**The ht_storageObj variable contains an instance of a Hashtable.
	* <p>Variable holds All the attributes related to parsing and storing of storagepool data.
	* <p>Key:reportingName Value:ArrayList of NutanixExternalServer objects, which expose attributes required for storagepool.
	*/
	public static Hashtable ht_storageObj = new Hashtable();
	/**
	 * The ht_strgpoolObjUpdatedTimeHash variable contains an instance of a Hashtable.
	 * <p>The key for this hashTable  will be reportingName
 	 **/
	private static Hashtable ht_strgpoolObjUpdatedTimeHash = new Hashtable();
	
	 /**
     * Create a global instance as we are maintaining synchronization hashtable
     */
	public  static String syncStr = new String("global");
	
	/**
	 * Records which reportingName values have had their cache entries seeded; the constructor
	 * checks it under the syncStr lock, so seeding happens once per name across all instances.
	 */
	private static Hashtable ht_SyncHash = new Hashtable();
	/**
	 * Key into every static cache table, so it decides which shared entries this instance reads
	 * and replaces.
	 */
	public String reportingName = "";
	
	/**
	 * Holds the HTTP status from the last getData or getV2Data call on this instance; getV3Data
	 * leaves it unchanged, and it stays 0 until one of those calls completes.
	 */
	private int responseCode = 0;
	
	/**
	 * The ht_fileServerObj variable contains an instance of a Hashtable.
	 * <p> ht_fileServerObj variable used to hold all the relevant attributes from parsed file server data
 	 **/
	public static Hashtable ht_fileServerObj = new Hashtable();
	/**
	 * The ht_fileServerObjUpdatedTimeHash variable contains an instance of a Hashtable.
	 * <p> ht_fileServerObjUpdatedTimeHash variable used to hold reportingname and modified values
 	 **/
	private static Hashtable ht_fileServerObjUpdatedTimeHash = new Hashtable();
	
	/**
	 * The ht_shareObj variable contains an instance of a Hashtable.
	 * <p>Variable holds all relevant attributes from parsed shares.
 	 **/
	public static Hashtable ht_shareObj = new Hashtable();
	
	/**
	 * The ht_shareObjUpdatedTimeHash variable contains an instance of a Hashtable.
	 * <p> The key for this hashTable  will be reportingName
	 */
	private static Hashtable ht_shareObjUpdatedTimeHash = new Hashtable();
	
	/**
	 * Copies connection settings from the info object and seeds the shared caches for its
	 * reportingName on first use.
	 */
	public NutanixHelper(ESX3iInfo acrInfo){
		
		this.acrInfo     = acrInfo;
		this.strWebPort = acrInfo.getWebPort();
		this.strAcropolisIp = acrInfo.getHostIp();
		this.strCtrollVmIp = acrInfo.getNutanixCVMIP();
		this.userName       = acrInfo.getRootUser();
		this.password       = acrInfo.getRootPassword();
		this.reportingName  = acrInfo.reportingName;
		this.isSSL          = acrInfo.isSsl();
		
		if(strWebPort.equalsIgnoreCase("default")){
			this.strWebPort = "9440";
		}
		// set up the caches for this reportingName once
		synchronized(syncStr){
			String sync = (String) ht_SyncHash.get(reportingName);
			// The null test runs inside the lock, so when two constructors race for a new name
			// only one seeds; later instances find the entry and leave existing cached data and
			// timestamps alone. The zero timestamps force the first get call to fetch, since now
			// minus 0 is far above the four-minute window.
			if (sync == null){
				ht_SyncHash.put(reportingName, new String(reportingName));
				
				ht_clusterObj.put(reportingName, new ArrayList());
				ht_clusterObjUpdatedTimeHash.put(reportingName, new Long(0));
				
				ht_containObj.put(reportingName, new ArrayList());
				ht_containerObjUpdatedTimeHash.put(reportingName, new Long(0));
				
				ht_storageObj.put(reportingName, new ArrayList());
				ht_strgpoolObjUpdatedTimeHash.put(reportingName, new Long(0));
				
				// File server and share caches hold Hashtables, matching what parseFileServerData
				// and parseShareData return, while the other three hold ArrayLists.
				ht_fileServerObj.put(reportingName, new Hashtable());
				ht_fileServerObjUpdatedTimeHash.put(reportingName, new Long(0));
				
				ht_shareObj.put(reportingName, new Hashtable());
				ht_shareObjUpdatedTimeHash.put(reportingName, new Long(0));
			}
			sync = (String) ht_SyncHash.get(reportingName);
		}
	}
		/**
	  * Builds the v1 REST URI for the given path and fetches its data.
	  */
	public ArrayList getData(String msrMetric){
		// Starts as an empty list, so an exception during the fetch returns an empty list; only a
		// null metric returns null.
		ArrayList list = new ArrayList();
		String uri ="";
		
		if(msrMetric == null){
			return null;
		}
		try{
			if(isSSL){
				uri      = "https://"+this.strCtrollVmIp+":"+this.strWebPort+this.prefix+msrMetric;
			}else{
				uri      = "http://"+this.strCtrollVmIp+":"+this.strWebPort+this.prefix+msrMetric;
			}
			if(uri != null && uri.length() >0){
				NutanixConnection conn = new NutanixConnection();
				// Each element of the returned list is later treated as one JSON document string
				// holding an "entities" array, one per page.
				list = conn.getData(userName, password,uri);
				// Read after the fetch, so an exception thrown by getData leaves the previous code
				// in place.
				this.responseCode = conn.getResponseCode();
			}
		}catch(Exception e){
			System.out.println("[NutanixHelper] exception occured while calling getData");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Returns the status from the most recent getData or getV2Data on this instance, or 0 if
	 * neither has run.
	 */
	public int getResponseCodeForConn() {
		return responseCode;
	}
	
	/**
	 * Same flow as getData, except the path goes under the v2 prefix; the status is recorded the
	 * same way.
	 */
	public ArrayList getV2Data(String msrMetric){
		ArrayList list = new ArrayList();
		String uri ="";
		
		if(msrMetric == null){
			return null;
		}
		try{
			if(isSSL){
				uri      = "https://"+this.strCtrollVmIp+":"+this.strWebPort+this.v2Prefix+msrMetric;
			}else{
				uri      = "http://"+this.strCtrollVmIp+":"+this.strWebPort+this.v2Prefix+msrMetric;
			}
			if(uri != null && uri.length() >0){
				NutanixConnection conn = new NutanixConnection();
				list = conn.getData(userName, password,uri);
				this.responseCode = conn.getResponseCode();
			}
		}catch(Exception e){
			System.out.println("[NutanixHelper] getV2Data exception occured while calling getData");
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Builds a v3 list URI and passes a kind name to the connection's v3 fetch; unlike the other
	 * two fetchers, it does not record a response code.
	 */
	public ArrayList getV3Data(String msrMetric){
		ArrayList list = new ArrayList();
		String uri ="";
		
		if(msrMetric == null){
			return null;
		}
		try{
			if(isSSL){
				uri      = "https://"+this.strCtrollVmIp+":"+this.strWebPort+this.v3Prefix+msrMetric+"/list";
			}else{
				uri      = "http://"+this.strCtrollVmIp+":"+this.strWebPort+this.v3Prefix+msrMetric+"/list";
			}
			// drop the trailing character to get the kind name
			if(msrMetric.length() > 0){
				// Example: metric "clusters" gives a URI ending in v3/clusters/list and the kind
				// name "cluster"; the URI is built before this cut, so it keeps the full metric.
				msrMetric = msrMetric.substring(0,msrMetric.length()-1);
			}
			if(uri != null && uri.length() >0){
				NutanixConnection conn = new NutanixConnection();
				list = conn.getV3Data(userName, password,uri,msrMetric);
			}
		}catch(Exception e){
			System.err.println(reportingName+"[NutanixHelper] exception occured while calling getData for "+uri);
			e.printStackTrace();
		}
		return list;
	}
	/**
	  * Function for converting string to Json object
	  * 
	  */
	public Map stringToJSON(String contents){
		// Returns null when the text is not valid JSON; a valid top-level array passes the parse
		// but fails the cast below with a ClassCastException, which this method does not catch.
		JSONParser parser = new JSONParser();
		Object obj= null;
		try {
			obj = parser.parse(contents);
		} catch (ParseException pe) {
			return null;
		}
		return (JSONObject) obj;
	}
	
	/*
	  * This method will return the ArrayList of Cluster objects
	  */
	public ArrayList getClusterInformation(){
		// Serves the cluster list from the shared cache and refreshes it from the "clusters" path
		// when the cache is older than the polling window.
		ArrayList list = null;
		Long l = null;
		long st = 0;
		// A missing timestamp counts as 0, which makes the next comparison always trigger a fetch.
		l = (Long)ht_clusterObjUpdatedTimeHash.get(reportingName);
		if(l != null){
			st = l.longValue();	
		}else{
			st = 0;
		}
		
		long now = System.currentTimeMillis();
		long difference = now - st;
		// 4 * 60 * 1000 = 240000 milliseconds, that is, four minutes.
		int polling_time = 4*60*1000;
		// Example: a last fetch at 1,000,000 ms and now at 1,200,000 gives 200,000, below 240,000,
		// so the cache is used; at 1,240,000 or later a new fetch runs.
		if(difference >= polling_time){
			String uri = "clusters";
			list = parseData(getData(uri),uri);
			// The timestamp moves only on a non-empty result, so a failed or empty fetch returns
			// the old cached list and the next call tries again at once instead of waiting four
			// minutes.
			if((list != null) && (list.size() > 0)){
				ht_clusterObjUpdatedTimeHash.put(reportingName,new Long(now));
				ht_clusterObj.put(reportingName, list);
			}else{
				list = (ArrayList) ht_clusterObj.get(reportingName);		
			}
		}else{
			list = (ArrayList) ht_clusterObj.get(reportingName);
		}
		
		return list;
	}
	
	/**
	  * <p>This Method returns Hashtable Containing file server information
	  * <p>Key:File Server Name, Value:Hasthable with key as'String' and value as 'Object'
	  * <p>Hashtable Record ex: If Key is "FileServer1" 
	  * <p>Value contains Another Hashtable
	  * <p>name,uuid,Shares
	  * @return Hashtable
 	  */
	public Hashtable getFileServerInformation(){
		// Same four-minute cache pattern as the cluster list, here for the file server table from
		// the "vfilers" path.
		Hashtable fileServerHashTable=null;
		Long l = null;
		long st = 0;
		l = (Long)ht_fileServerObjUpdatedTimeHash.get(reportingName);
		if(l != null){
			st = l.longValue();	
		}else{
			st = 0;
		}
		
		long now = System.currentTimeMillis();
		long difference = now - st;
		int polling_time = 4*60*1000;
		if(difference >= polling_time){
			String uri = "vfilers";
			fileServerHashTable = parseFileServerData(getData(uri));
			// parseFileServerData returns an empty table for no pages and null when an entity
			// throws; both fall back to the cached table without moving the timestamp.
			if(fileServerHashTable !=null && fileServerHashTable.size() >0){
				ht_fileServerObjUpdatedTimeHash.put(reportingName,new Long(now));
				ht_fileServerObj.put(reportingName, fileServerHashTable);
			}else{
				fileServerHashTable = (Hashtable) ht_fileServerObj.get(reportingName);
			}
		}else{
			fileServerHashTable=(Hashtable) ht_fileServerObj.get(reportingName);
		}
		return fileServerHashTable;
	}
	
	/**
	 * Same four-minute cache pattern for the "shares" path; the cached value is the two-entry
	 * table built by parseShareData.
	 */
	public Hashtable getShareInformation(){
		Hashtable shareHashTable=null;
		Long l = null;
		long st = 0;
		l = (Long)ht_shareObjUpdatedTimeHash.get(reportingName);
		if(l != null){
			st = l.longValue();	
		}else{
			st = 0;
		}
		
		long now = System.currentTimeMillis();
		long difference = now - st;
		int polling_time = 4*60*1000;
		if(difference >= polling_time){
			String uri = "shares";
			shareHashTable = parseShareData(getData(uri));
			// parseShareData returns either null or a table with exactly the "Shares" and
			// "FileServer" entries, so any non-null result passes this size test and replaces the
			// cache, even when both inner tables are empty.
			if(shareHashTable !=null && shareHashTable.size()>0){
				ht_shareObjUpdatedTimeHash.put(reportingName,new Long(now));
				ht_shareObj.put(reportingName, shareHashTable);
			}else{
				shareHashTable = (Hashtable) ht_shareObj.get(reportingName);
			}
		}else{
			shareHashTable=(Hashtable) ht_shareObj.get(reportingName);
		}
		return shareHashTable;
	}
	
	/**
	 * Turns share pages into a table with two entries: "Shares" maps each share name to its
	 * attribute table, and "FileServer" maps each file server name to the list of its share names.
	 * Null or empty input returns null.
	 */
	public Hashtable parseShareData(ArrayList list){
		Hashtable parentHashTable=null;
		if(list == null || list.size() == 0){
			return null;
		}
		if(list != null && list.size() >0){
			Hashtable shareHash = new Hashtable();
			Map jsonMap = null;
			Object obj = null;
			
			Iterator iterator	= null;
			Vector vector 		= new Vector();
			Map entityMap		= null;
			
			Set keySet = null;
			Hashtable shareInformation = new Hashtable();
			Hashtable fileServerHashTable = new Hashtable();
			String key 			 = "";
			String NameShare="";
			String FileServerName="";
			int size = list.size();

			// Each list element is one page, and entities from all pages go into the same two
			// tables, so a later page with the same share name replaces the earlier entry.
			for(int cnt = 0; cnt < size; cnt++){
				String contents = (String) list.get(cnt);
				jsonMap = stringToJSON(contents);
				
				obj = null;
				obj = jsonMap.get("entities");
				JSONArray  jsonArray = (JSONArray)obj;
				iterator = jsonArray.iterator();
				vector = new Vector();
				while(iterator.hasNext()){
					entityMap = (Map) iterator.next();
					// Null elements in the entities array are skipped without ending the parse.
					if(entityMap == null){
						continue;
					}
					try {
						keySet = entityMap.keySet();
						if(keySet == null){
							return null;
						}
						// A fresh table and reset names per entity stop values from one share
						// leaking into the next; a share without a name or file server keeps the
						// empty-string defaults.
						shareInformation = new Hashtable();
						Iterator keyIterator = keySet.iterator();
						String value="";
						NameShare="";
						FileServerName="";
						while(keyIterator.hasNext()){
							key = (String) keyIterator.next();
							if(key == null)
								continue;
							if(key.equalsIgnoreCase("name")){
								value = (String) entityMap.get("name");
								NameShare=value;
								if(value !=null){
									shareInformation.put("name", value);
								}
							}else if(key.equalsIgnoreCase("uuid")){
								value = (String) entityMap.get("uuid");
								if(value !=null){
									shareInformation.put("uuid",  value);
								}
							}else if(key.equalsIgnoreCase("fileServerName")){
								value = (String) entityMap.get("fileServerName");
								FileServerName=value;
								if(value !=null){
									shareInformation.put("fileServerName", value);
								}
							}else if(key.equalsIgnoreCase("enablePreviousVersion")){
								Boolean volValue = (Boolean) entityMap.get("enablePreviousVersion");
								shareInformation.put("enablePreviousVersion" , volValue);
							}else if(key.equalsIgnoreCase("enableAccessBasedEnumeration")){
								Boolean volValue = (Boolean) entityMap.get("enableAccessBasedEnumeration");
								// The JSON key enableAccessBasedEnumeration is stored under the
								// shorter key "AccessBase".
								shareInformation.put("AccessBase" , volValue);
							}else if(key.equalsIgnoreCase("usageStats")){
								// The usage figures arrive as strings and are parsed one by one; a
								// missing, unparsable or negative figure is left out without
								// affecting the others.
								JSONObject attrObj = (JSONObject)entityMap.get("usageStats");
								if(attrObj != null){
									if(attrObj.containsKey("share_usedbysnapshots_bytes")){
										try{
										String value1= (String) attrObj.get("share_usedbysnapshots_bytes");
										double snapvalue = Double.parseDouble(value1);
										if(snapvalue >= 0){
											// Bytes to GiB, with a divisor of 1073741824; for
											// example, 2147483648 bytes gives 2.0.
											shareInformation.put("snap_usage",new Double(snapvalue/(1024*1024*1024)));
										}
									}catch(Exception e){
									}
									}
									if(attrObj.containsKey("share_usedbydataset_bytes")){
										try{
										String value1= (String) attrObj.get("share_usedbydataset_bytes");
										double snapvalue = Double.parseDouble(value1);
										if(snapvalue >= 0){
											shareInformation.put("dataset_usage",new Double(snapvalue/(1024*1024*1024)));
										}
									}catch(Exception ex){
									}
									}
									if(attrObj.containsKey("share_smb_connections")){
										try{
										String value1= (String) attrObj.get("share_smb_connections");
										double snapvalue = Double.parseDouble(value1);
										if(snapvalue >= 0){
											// The connection count is stored as a Double with no
											// scaling.
											shareInformation.put("smb_connections",new Double(snapvalue));
										}
									}catch(Exception ex){
									}
									}
								}
							}else if(key.equalsIgnoreCase("shareType")){
								value = (String) entityMap.get("shareType");
								if(value !=null){
									shareInformation.put("shareType", value);
								}
							}else if(key.equalsIgnoreCase("maxSizeGiB")){
								// The value is read as a whole number and stored as a Double under
								// "MaxSize"; for example, 100 becomes 100.0.
								Long volValue1 = (Long) entityMap.get("maxSizeGiB");
								double snapvalue = volValue1.doubleValue();
								if(snapvalue >= 0){
									shareInformation.put("MaxSize", new Double(snapvalue));
								}
							}else if(key.equalsIgnoreCase("defaultQuotaLimitGiB")){
								// Expected as a JSON number, parsed as Double or, for a whole
								// number, as Long.
								Number volValue1 = (Number) entityMap.get("defaultQuotaLimitGiB");
								double snapvalue = volValue1.doubleValue();
								if(snapvalue >= 0){
									shareInformation.put("QuotaLimit", new Double(snapvalue));
								}
							}
						}
						// The attribute table is stored only after all keys are processed, so an
						// exception partway through an entity leaves no share entry for it.
						if((NameShare != null)&&(shareInformation != null)&&(shareInformation.size()>0)){
							shareHash.put(NameShare, shareInformation);
						}
						
						// Groups share names by file server; for example, shares "a" and "b" that
						// both report file server "fs1" give fs1 mapped to [a, b]. Shares without
						// a file server name are grouped under the empty string.
						if(FileServerName !=null && fileServerHashTable.containsKey(FileServerName)){
							ArrayList shareList = (ArrayList)fileServerHashTable.get(FileServerName);
							shareList.add(NameShare);
							fileServerHashTable.put(FileServerName, shareList);
						}else{
							ArrayList shareList = new ArrayList();
							shareList.add(NameShare);
							fileServerHashTable.put(FileServerName,shareList);
						}
						
					} catch (Exception ex) {
						System.out.println(reportingName+" NutanixHelper Exception while collecting shares key value details...."+ex);
					}
				}	
			}
			// Both inner tables are wrapped even when every entity failed, which is why callers
			// get a non-null result whenever at least one page was given.
			parentHashTable = new Hashtable();
			parentHashTable.put("Shares", shareHash);
			parentHashTable.put("FileServer", fileServerHashTable);			
		}		
		return parentHashTable;
	}
	
	/**
	  * <p>Parse FileServer Data
	  * <p>Calls getKeyValuePair Method available in NutanixAHVInfo.java
	  * <p>Key:File Server Name, Value:Hasthable with key as'String' and value as 'Object'
	  */
	public Hashtable parseFileServerData(ArrayList list){
		// Builds a table from file server name to attribute table. Null or empty input returns
		// this empty table, while an exception inside any entity returns null and discards
		// entities already parsed.
		Hashtable shareHash = new Hashtable();
		try{
			if(list == null || list.size() == 0){
				return shareHash;
			}
			if(list != null && list.size() >0){
				int size = list.size();
				for(int cnt = 0; cnt < size; cnt++){
					String contents = (String) list.get(cnt);
					Map jsonMap = stringToJSON(contents);
					Object obj = null;
					// Each page must hold an "entities" array; a page that fails here ends the
					// whole parse through the outer catch, which returns the entries gathered so
					// far.
					obj = jsonMap.get("entities");
					JSONArray  jsonArray = (JSONArray)obj;
					Iterator iterator	= jsonArray.iterator();
					Vector vector 		= new Vector();
					Map entityMap		= null;
					Set keySet 			= null;
					Hashtable shareInformation = new Hashtable();
					String key 			 = "";
					String FileServerName="";
					while(iterator.hasNext()){
						entityMap = (Map) iterator.next();
						if(entityMap == null){
							continue;
						}
						try {
							keySet = entityMap.keySet();
							if(keySet == null){
								return null;
							}
							// Reset per entity, so a file server without a name keeps the
							// empty-string default and is stored under that key.
							shareInformation = new Hashtable();
							FileServerName="";
							Iterator keyIterator = keySet.iterator();
							while(keyIterator.hasNext()){
								key = (String) keyIterator.next();
								if(key == null)
									continue;
								if(key.equalsIgnoreCase("name")){
									String value = (String) entityMap.get("name");
									FileServerName=value;
									if(value !=null){
										shareInformation.put("name", value);
									}
								}else if(key.equalsIgnoreCase("uuid")){
									String value = (String) entityMap.get("uuid");
									if(value !=null){
										shareInformation.put("uuid", value);
									}
								}else if(key.equalsIgnoreCase("clusterUuid")){
									String value = (String) entityMap.get("clusterUuid");
									if(value !=null){
										shareInformation.put("clusterUuid", value);
									}
								}else if(key.equalsIgnoreCase("containerId")){
									String value = (String) entityMap.get("containerId");
									if(value !=null){
										shareInformation.put("containerId", value);
									}
								}else if(key.equalsIgnoreCase("upgradeInProgress")){
									// The value is stored as given; a null value is left out.
									Boolean volValue = (Boolean) entityMap.get("upgradeInProgress");
									if(volValue != null){
										shareInformation.put("upgradeInProgress", volValue);
									}
								}else if(key.equalsIgnoreCase("protectionDomainState")){
									Boolean volValue = (Boolean) entityMap.get("protectionDomainState");
									if(volValue != null){
										shareInformation.put("protectionDomainState", volValue);
									}
								}else if(key.equalsIgnoreCase("numShares")){
									if(entityMap.get("numShares")!=null) {
										// Read as a whole number and stored as a Double under
										// "Shares"; a negative count is left out.
										Long volValue = (Long) entityMap.get("numShares");
										if(volValue != null){
											double shared = volValue.doubleValue();
											if(shared >= 0){
												shareInformation.put("Shares", new Double(shared));
											}
										}
									}
								}else if(key.equalsIgnoreCase("stats")){
									// The stats figures are strings parsed one by one; a missing,
									// unparsable or negative figure is skipped without affecting
									// the others.
									JSONObject attrObj = (JSONObject)entityMap.get("stats");
									if(attrObj != null){
										if(attrObj.containsKey("icap_scanned_file_count")){
											try{
											String value= (String) attrObj.get("icap_scanned_file_count");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_scanned_file_count", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_daemon_queue_depth")){
											try{
											String value= (String) attrObj.get("icap_daemon_queue_depth");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_daemon_queue_depth", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_throughput_bytes")){
											try{
											String value= (String) attrObj.get("icap_throughput_bytes");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												// Bytes to MiB with a divisor of 1048576; for
												// example, 5242880 bytes gives 5.0.
												shareInformation.put("icap_throughput_bytes", new Double(snapvalue/(1024*1024)));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_quarantined_file_count")){
											try{
											String value= (String) attrObj.get("icap_quarantined_file_count");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_quarantined_file_count", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_cleaned_file_count")){
											try{
											String value= (String) attrObj.get("icap_cleaned_file_count");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_cleaned_file_count", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_threat_count")){
											try{
											String value= (String) attrObj.get("icap_threat_count");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_threat_count", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("controller_avg_io_latency_usecs")){
											try{
											String value= (String) attrObj.get("controller_avg_io_latency_usecs");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												// Microseconds to milliseconds. Example: 120000 gives 120.0.
												shareInformation.put("controller_avg_io_latency", new Double(snapvalue/1000));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_latency_ms")){
											try{
											String value= (String) attrObj.get("icap_latency_ms");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_latency_ms", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("controller_num_iops")){
											try{
											String value= (String) attrObj.get("controller_num_iops");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("controller_num_iops", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("icap_disconnect_count")){
											try{
											String value= (String) attrObj.get("icap_disconnect_count");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												shareInformation.put("icap_disconnect_count", new Double(snapvalue));
											}
										}catch(Exception ex){}
										}
										if(attrObj.containsKey("controller_io_bandwidth_kBps")){
											try{
												String value= (String) attrObj.get("controller_io_bandwidth_kBps");
											double snapvalue = Double.parseDouble(value);
											if(snapvalue >= 0){
												// The value is stored unscaled, under a key without
												// the kBps suffix.
												shareInformation.put("controller_io_bandwidth", new Double(snapvalue));
											}
											}catch(Exception ex){}
										}

									}
								}else if(key.equalsIgnoreCase("nvms")){
									// The cast works because the parser's JSON arrays are
									// ArrayLists; each element is expected to be a map describing
									// one node.
									ArrayList nvmList = (ArrayList) entityMap.get("nvms");
									if(nvmList != null){
										ArrayList nvmArrayList = new ArrayList(); 
										for (int i = 0; i < nvmList.size(); i++) {
											Map nvmMap = (Map) nvmList.get(i);
											String nvmName = "";
											String nvmip = "";
											String nvMemory="-";
											String nvmVcpu="-";
											if (nvmMap != null) {
												if (nvmMap.containsKey("name")) {
													nvmName = (String) nvmMap.get("name");
												}

												// A single address is used as is; several are joined
												// with commas, so ["a","b"] becomes "a,b". An empty
												// list leaves the string empty, and it later becomes
												// "-".
												if (nvmMap.containsKey("nvmIpAddress")) {
												ArrayList name=(ArrayList) nvmMap.get("nvmIpAddress");
												if(name != null){
												int j=name.size();
												if(j==1){

													nvmip=(String) name.get(0);

												}else{
													String name1="";
													for(int b=0;b<j;b++){

														name1=(String)name.get(b);
														nvmip=nvmip+name1+",";

													}

													// Removes the comma left by the last append, so the
													// string never ends in a separator.
													if(nvmip.endsWith(",")){

														nvmip=nvmip.substring(0,nvmip.lastIndexOf(","));
													}

												}															 	

											 }
												}
												// The value under numVcpus goes into the third field
												// of the record and memoryGiB into the fourth; a
												// missing key leaves "-" in that field.
												if (nvmMap.containsKey("numVcpus")) {
													nvMemory = ((Long)nvmMap.get("numVcpus")).toString() ; }		
												
												if (nvmMap.containsKey("memoryGiB")) {
													nvmVcpu = ((Long)nvmMap.get("memoryGiB")).toString() ; }

												if(nvmip == null || nvmip.length() == 0){
													nvmip = "-";
												}
					
												// Each record is one string with fields joined by
												// "~!~": name, addresses, then the two numbers. For
												// example, "nvm1~!~a,b~!~4~!~12". Nodes without a
												// name are dropped.
												if(nvmName != null && nvmName.length()>0)
													nvmArrayList.add(nvmName+"~!~"+nvmip+"~!~"+nvMemory+"~!~"+nvmVcpu);
											}
										}
										if(nvmArrayList != null && nvmArrayList.size()>0)
											shareInformation.put("nvms", nvmArrayList);
									}
								}else if(key.equalsIgnoreCase("ntpServers")){

									ArrayList value = (ArrayList) entityMap.get("ntpServers");
									if(value != null){
										shareInformation.put("ntpServers",value);
									}
								}else if(key.equalsIgnoreCase("usageStats")){

									
									// Merges the map returned by getKeyValuePair into this
									// entity's table, so its keys share one namespace with the
									// fields set above and may overwrite them.
									shareInformation.putAll(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("usageStats")));
									}
								else if(key.equalsIgnoreCase("version")){

									String value = (String) entityMap.get("version");
									if(value != null){
										shareInformation.put("version",value);
									}
								}
								else if(key.equalsIgnoreCase("protectionDomainName")){

									String value = (String) entityMap.get("protectionDomainName");
									if(value != null){
										shareInformation.put("protectionDomainName",value);
									}
								}else if(key.equalsIgnoreCase("ntpServers")){
									if(entityMap.get("ntpServers")!= null) {

									ArrayList value = (ArrayList) entityMap.get("ntpServers");
									if(value != null){
										shareInformation.put("ntpServers",value);

										}
									}
								}
							}
							// The entry is keyed by the name read above, and a later entity with
							// the same name replaces it.
							if((FileServerName != null)&&(shareInformation != null)&&(shareInformation.size()>0)){
					
								shareHash.put(FileServerName, shareInformation);
							}
						} catch (Exception ex) {
							// Unlike the share parser, a single failing entity makes the whole
							// call return null; getFileServerInformation then falls back to its
							// cache.
							System.out.println(reportingName+" NutanixHelper Exception while collecting fileserver key value details...."+ex);
							return null;
						}
					}	
				}		
			}
		}catch (Exception e) {
			e.printStackTrace();			
		}
		
		return shareHash;
	}
	
	/**
	  * <p>This method returns ArrayList of container objects
	  * <p>Calls parseData() Method and saves it to hashtable
	  * @return ArrayList
	  */
	public ArrayList getContainerInformation(){
		// Same four-minute cache pattern, here for the "containers" path, whose list holds
		// NutanixExternalServer objects built by getContainersDetails.
		ArrayList list = null;
		Long l = null;
		long st = 0;
		l = (Long)ht_containerObjUpdatedTimeHash.get(reportingName);
		if(l != null){
			st = l.longValue();	
		}else{
			st = 0;
		}
		
		long now = System.currentTimeMillis();
		long difference = now - st;
		int polling_time = 4*60*1000;
		if(difference >= polling_time){
			String uri = "containers";
			list = parseData(getData(uri),uri);
			if((list != null) && (list.size()>0)){
				ht_containerObjUpdatedTimeHash.put(reportingName,new Long(now));
				ht_containObj.put(reportingName, list);
			}else{
				list = (ArrayList) ht_containObj.get(reportingName);
			}
			}else{
			list = (ArrayList) ht_containObj.get(reportingName);
		}
		
		return list;
	}
	
	/**
	  * <p>This method returns ArrayList of storage pool objects
	  * <p>Calls parseData() Method and saves it to hashtable
	  * @return ArrayList
 	  */
	public ArrayList getStoragePoolInformation(){
		// Same four-minute cache pattern, here for the "storage_pools" path, whose objects are
		// built by getStoragePoolsDetails.
		ArrayList list = null;
		Long l = null;
		long st = 0;
		l = (Long)ht_strgpoolObjUpdatedTimeHash.get(reportingName);
		if(l != null){
			st = l.longValue();	
		}else{
			st= 0;
		}
		
		long now = System.currentTimeMillis();
		long difference = now - st;
		int polling_time = 4*60*1000;
		if(difference >= polling_time){
			String uri = "storage_pools";
			list = parseData(getData(uri),uri);
			if((list != null) && (list.size()>0)){
				ht_strgpoolObjUpdatedTimeHash.put(reportingName,new Long(now));
				ht_storageObj.put(reportingName, list);
			}else{
				list = (ArrayList) ht_storageObj.get(reportingName);
				}
			}else{
			list = (ArrayList) ht_storageObj.get(reportingName);
		}
		
		return list;
	}
	
	/**
	 * Returns an empty list for null input. The objects of every page are collected into one
	 * list.
	 */
	public ArrayList parseData(ArrayList list,String uri){
		// An empty page list also returns an empty list. parseClusterData catches its own
		// exceptions and never returns null, so each page adds whatever it managed to parse.
		ArrayList activeList = new ArrayList();
		try{
			if(list == null){
				return activeList;	
			}
			if(list != null && list.size() >0){
				String contents="";
				int size = list.size();
				for(int count = 0; count < size; count++){
					contents = (String) list.get(count);
					activeList.addAll(parseClusterData(contents,uri));
				}
			}			
		}catch (Exception e) {
			e.printStackTrace();
		}
		return activeList;
	}
	
	
	/**
	 * Parses one page and uses uri, compared ignoring case, to pick the builder for each entity.
	 * Any uri other than clusters, containers or storage_pools adds nothing, and an exception
	 * returns the objects added before it.
	 */
	public ArrayList parseClusterData (String contents,String uri){
		ArrayList listObjects = new ArrayList();
		
		try{
			if(contents == null){
				return listObjects;
			}
			
			Map jsonMap = stringToJSON(contents);
			Object obj = null;
			obj = jsonMap.get("entities");
			
			JSONArray  jsonArray = (JSONArray)obj;
			Iterator iterator	= jsonArray.iterator();
			Vector vector 		= new Vector();
			Map entityMap = null;
			Hashtable dataStore = new Hashtable();
			
			while(iterator.hasNext()){				
				entityMap = (Map) iterator.next();
				if(uri.equalsIgnoreCase("clusters")){
					// Builders return null for empty or failing entities, and those nulls are
					// still added, which is why the name lookups below skip null elements.
					listObjects.add(getClusterObjectDetails(entityMap));							
				}else if(uri.equalsIgnoreCase("containers")){
						listObjects.add(getContainersDetails(entityMap));					
				}else if(uri.equalsIgnoreCase("storage_pools")){
						listObjects.add(getStoragePoolsDetails(entityMap));
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
			System.out.println("NutanixClusterBase Exception while parse cluster data...");
		}		
		return listObjects;
	}
	
	
	/**
	  * <p>Parses Cluster Data .
	  * <p>Returns an instance of NutanixClusterServer filled from the entity map.
	  * 
	  */
	public NutanixClusterServer getClusterObjectDetails(Map entityMap){
		// Returns null for a null or empty map, or when any value has an unexpected type, since
		// the casts throw into the catch below.
		try{
			if((entityMap == null) || (entityMap.size()==0)){
				return null;
			}
			Set keySet = entityMap.keySet();
			if(keySet == null){
				return null;
			}
			
			NutanixClusterServer clObj = new NutanixClusterServer();
			
			Iterator keyIterator = keySet.iterator();
			
			
			// Keys are matched ignoring case and mapped to one setter each; keys not listed are
			// ignored. Numeric and list fields are set only when the value is non-null.
			while(keyIterator.hasNext()){
				String key = (String) keyIterator.next();
				if(key == null)
					continue;	
				if(key.equalsIgnoreCase("clusterUuid"))
					clObj.setClusterUuid((String) entityMap.get("clusterUuid"));
				else if(key.equalsIgnoreCase("name"))
					clObj.setClusterName((String) entityMap.get("name"));
				else if(key.equalsIgnoreCase("multicluster"))
					clObj.setMultiCluster((Boolean) entityMap.get("multicluster"));
				else if(key.equalsIgnoreCase("cloudcluster"))
					clObj.setCloudCluster((Boolean) entityMap.get("cloudcluster"));
				else if(key.equalsIgnoreCase("enableShadowClones"))
					clObj.setShadowClones((Boolean) entityMap.get("enableShadowClones"));
				else if(key.equalsIgnoreCase("enableLockDown"))
					clObj.setLockDown((Boolean) entityMap.get("enableLockDown"));
				else if(key.equalsIgnoreCase("numNodes")){
					if(entityMap.get("numNodes")!= null) 
						clObj.setNoOfNodes((Long) entityMap.get("numNodes"));
				}else if(key.equalsIgnoreCase("stats"))
					clObj.setStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("stats")));
				else if(key.equalsIgnoreCase("usageStats"))
					clObj.setUsageStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("usageStats")));
				else if(key.equalsIgnoreCase("version"))
					clObj.setVersion((String) entityMap.get("version"));
				else if(key.equalsIgnoreCase("nccVersion"))
					clObj.setNccVersion((String) entityMap.get("nccVersion"));
				else if(key.equalsIgnoreCase("fullVersion"))
					clObj.setFullVersion((String) entityMap.get("fullVersion"));
				else if(key.equalsIgnoreCase("externalSubnet"))
					clObj.setExternalSubnet((String) entityMap.get("externalSubnet"));
				else if(key.equalsIgnoreCase("internalSubnet"))
					clObj.setInternalSubnet((String) entityMap.get("internalSubnet"));
				else if(key.equalsIgnoreCase("enforceRackableUnitAwarePlacement"))
					clObj.setEnforceRackableUnitAwarePlacement((Boolean) entityMap.get("enforceRackableUnitAwarePlacement"));
				else if(key.equalsIgnoreCase("hasSelfEncryptingDrive"))
					clObj.setHasSelfEncryptingDrive((Boolean) entityMap.get("hasSelfEncryptingDrive"));
				else if(key.equalsIgnoreCase("isUpgradeInProgress"))
					clObj.setIsUpgradeInProgress((Boolean) entityMap.get("isUpgradeInProgress"));
				else if(key.equalsIgnoreCase("enablePasswordRemoteLoginToCluster"))
					clObj.setEnablePasswordRemoteLoginToCluster((Boolean) entityMap.get("enablePasswordRemoteLoginToCluster"));
				else if(key.equalsIgnoreCase("ssdPinningPercentageLimit")){
					if(entityMap.get("ssdPinningPercentageLimit") != null)
						clObj.setSsdPinningPercentageLimit((Long) entityMap.get("ssdPinningPercentageLimit"));
				}else if(key.equalsIgnoreCase("clusterExternalIPAddress"))
					clObj.setClusterExternalIPAddress((String) entityMap.get("clusterExternalIPAddress"));
				else if(key.equalsIgnoreCase("fingerprintContentCachePercentage")){
					if(entityMap.get("fingerprintContentCachePercentage") != null)
						clObj.setFingerprintContentCachePercentage((Long) entityMap.get("fingerprintContentCachePercentage"));
				}else if(key.equalsIgnoreCase("rackableUnits")){
					if(entityMap.get("rackableUnits") != null)
						clObj.setRackableUnits((ArrayList) entityMap.get("rackableUnits"));
				}else if(key.equalsIgnoreCase("serviceCenters")){
					if(entityMap.get("serviceCenters") != null)
						clObj.setServiceCenters((ArrayList) entityMap.get("serviceCenters"));
				}else if(key.equalsIgnoreCase("ntpServers")){
					if(entityMap.get("ntpServers") != null)
						clObj.setNtpServers((ArrayList) entityMap.get("ntpServers"));
				}else if(key.equalsIgnoreCase("supportVerbosityType"))
					clObj.setSupportVerbosityType((String) entityMap.get("supportVerbosityType"));
				else if(key.equalsIgnoreCase("nameServers")){
					if(entityMap.get("nameServers") != null)
						clObj.setNameServers((ArrayList) entityMap.get("nameServers"));
				}else if(key.equalsIgnoreCase("blockSerials")){
					if(entityMap.get("blockSerials") != null)
						clObj.setBlockSerials((ArrayList) entityMap.get("blockSerials"));
				}else if(key.equalsIgnoreCase("httpProxies")){
					if(entityMap.get("httpProxies") != null)
						clObj.setHttpProxies((ArrayList) entityMap.get("httpProxies"));
				}else if(key.equalsIgnoreCase("hypervisorTypes")){
					if(entityMap.get("hypervisorTypes") != null)
						clObj.setHypervisorTypes((ArrayList) entityMap.get("hypervisorTypes"));
				}else if(key.equalsIgnoreCase("securityComplianceConfig"))
					clObj.setSecurityComplianceConfig(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("securityComplianceConfig")));
				else if(key.equalsIgnoreCase("hypervisorSecurityComplianceConfig"))
					clObj.setHypervisorSecurityComplianceConfig(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("hypervisorSecurityComplianceConfig")));
				else if(key.equalsIgnoreCase("smtpServer")){
					// Copies the JSON array into a new list of Strings; an empty array leaves the
					// field unset.
					if(entityMap.get("smtpServer") != null){ 
						JSONArray  jsonArray = (JSONArray)entityMap.get(key); 
						if(jsonArray != null && jsonArray.size()>0){
							ArrayList list = new ArrayList();
							for(int i= 0;i < jsonArray.size();i++){
								list.add((String)jsonArray.get(i));
							}
							clObj.setSmtpServer(list);
						}
					}
				}else if(key.equalsIgnoreCase("clusterRedundancyState"))
					clObj.setClusterRedundancyState(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("clusterRedundancyState")));
				
			}
			return clObj;
		}catch(Exception e){
			System.out.println("Exception while collecting Cluster key value details...."+e);
		}
		return null;
	}
	
	/**
	  * <p>Parses Container Data .
	  * <p>Returns an instance of NutanixExternalServer filled from the entity map.
	  * 
	  */
	public NutanixExternalServer getContainersDetails(Map entityMap){
		// Same pattern as the cluster builder, with a separate key set for containers; a null or
		// empty map or any cast failure returns null.
		try{
			if((entityMap == null) || (entityMap.size()==0)){
				return null;
			}
			Set keySet = entityMap.keySet();
			if(keySet == null){
				return null;
			}
			
			NutanixExternalServer containObj = new NutanixExternalServer();			
			Iterator keyIterator = keySet.iterator();

			while(keyIterator.hasNext()){
				String key = (String) keyIterator.next();
				if(key == null)
					continue;	
				if(key.equalsIgnoreCase("clusterUuid")){
					containObj.setClusterUuid((String) entityMap.get("clusterUuid"));
				}else if(key.equalsIgnoreCase("name")){
					containObj.setName((String) entityMap.get("name"));
				}else if(key.equalsIgnoreCase("storagePoolUuid")){
					containObj.setStoragePoolUuid((String) entityMap.get("storagePoolUuid"));
				}else if(key.equalsIgnoreCase("containerUuid")){
					containObj.setContainerUuid((String) entityMap.get("containerUuid"));
				}else if(key.equalsIgnoreCase("id")){
					// The value stored here is what getContainerNamebyUuid compares through getId.
					containObj.setId((String) entityMap.get("id"));
				}else if(key.equalsIgnoreCase("erasureCode")){
					containObj.setErasureCode((String) entityMap.get("erasureCode"));
				}else if(key.equalsIgnoreCase("onDiskDedup")){
					containObj.setOnDiskDedup((String) entityMap.get("onDiskDedup"));
				}else if(key.equalsIgnoreCase("markedForRemoval")){
					containObj.setMarkedForRemoval((Boolean) entityMap.get("markedForRemoval"));
				}else if(key.equalsIgnoreCase("compressionEnabled")){
					containObj.setCompressionEnabled((Boolean) entityMap.get("compressionEnabled"));
				}else if(key.equalsIgnoreCase("replicationFactor")){
					containObj.setReplicationFactor((Long) entityMap.get("replicationFactor"));
				}else if(key.equalsIgnoreCase("oplogReplicationFactor")){
					containObj.setOplogReplicationFactor((Long) entityMap.get("oplogReplicationFactor"));
				}else if(key.equalsIgnoreCase("maxCapacity")){
					if(entityMap.get("maxCapacity") != null)
						containObj.setMaxCapacity((Long) entityMap.get("maxCapacity"));
				}else if(key.equalsIgnoreCase("stats")){
					containObj.setStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("stats")));
				}else if(key.equalsIgnoreCase("usageStats")){
					containObj.setUsageStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("usageStats")));
				}else if(key.equalsIgnoreCase("storagePoolId")){
					// Container data goes through setStoragePoolId1, while the storage pool
					// builder stores its own id with setStoragePoolId.
					containObj.setStoragePoolId1((String) entityMap.get("storagePoolId"));
				}else if(key.equalsIgnoreCase("fingerPrintOnWrite")){
					containObj.setFingerPrintOnWrite((String) entityMap.get("fingerPrintOnWrite"));
				}else if(key.equalsIgnoreCase("ilmPolicy")){
					if(entityMap.get("ilmPolicy") != null)
						containObj.setIlmPolicy((String) entityMap.get("ilmPolicy"));
				}else if(key.equalsIgnoreCase("nfsWhitelistInherited")){
					containObj.setNfsWhitelistInherited((Boolean) entityMap.get("nfsWhitelistInherited"));
				}else if(key.equalsIgnoreCase("erasureCodeDelaySecs")){
					if(entityMap.get("erasureCodeDelaySecs") != null)
						containObj.setErasureCodeDelaySecs((Long) entityMap.get("erasureCodeDelaySecs"));
				}else if(key.equalsIgnoreCase("compressionDelayInSecs")){
					if(entityMap.get("compressionDelayInSecs") != null)
						containObj.setCompressionDelayInSecs((Long) entityMap.get("compressionDelayInSecs"));
				}else if(key.equalsIgnoreCase("downMigrateTimesInSecs")){
					containObj.setDownMigrateTimesInSecs(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("downMigrateTimesInSecs")));
				}else if(key.equalsIgnoreCase("randomIoPreference")){
					// JSON arrays of strings are copied into new lists, and an empty array leaves
					// the field unset; the two branches below follow the same rule.
					if(entityMap.get("randomIoPreference") != null){
						JSONArray jsonArray = (JSONArray)entityMap.get(key); 
						if(jsonArray != null && jsonArray.size() >0){
							ArrayList list = new ArrayList();
							for(int i= 0;i < jsonArray.size();i++){
								list.add((String)jsonArray.get(i));
							}
							containObj.setRandomIoPreference(list);
						}
					}	
				}else if(key.equalsIgnoreCase("seqIoPreference")){
					if(entityMap.get("seqIoPreference") != null){ 
						JSONArray jsonArray = (JSONArray)entityMap.get(key); 
						if(jsonArray != null && jsonArray.size()>0){
							ArrayList list = new ArrayList();
							for(int i= 0;i < jsonArray.size();i++){
								list.add((String)jsonArray.get(i));
							}
							containObj.setSeqIoPreference(list);
						}
					}
				}else if(key.equalsIgnoreCase("vstoreNameList")){
					if(entityMap.get("vstoreNameList") != null){
						JSONArray jsonArray = (JSONArray)entityMap.get(key); 
						if(jsonArray != null && jsonArray.size()>0){
							ArrayList list = new ArrayList();
							for(int i= 0;i < jsonArray.size();i++){
								list.add((String)jsonArray.get(i));
							}
							containObj.setVstoreNameList(list);
						}
					}
				}
			}
			return containObj;	
		}catch(Exception e){
			System.out.println("Exception while collecting container key value paire details...."+e);
		}
		return null;
	}
	/**
	  * <p>Parses StoragePool Data .
	  * <p>Returns an instance of NutanixExternalServer filled from the entity map.
	  * 
	  */
	public NutanixExternalServer getStoragePoolsDetails(Map entityMap){
		// Same pattern for storage pools; the capacity value is stored with setMaxCapacity, the
		// same setter containers use for maxCapacity.
		try{
			if((entityMap == null) || (entityMap.size()==0)){
				return null;
			}
			Set keySet = entityMap.keySet();
			if(keySet == null){
				return null;
			}
			
			NutanixExternalServer storgObj = new NutanixExternalServer();			
			Iterator keyIterator = keySet.iterator();

			while(keyIterator.hasNext()){
				String key = (String) keyIterator.next();
				if(key == null)
					continue;	
				if(key.equalsIgnoreCase("clusterUuid"))
					storgObj.setClusterUuid((String) entityMap.get("clusterUuid"));
				else if(key.equalsIgnoreCase("name"))
					storgObj.setName((String) entityMap.get("name"));
				else if(key.equalsIgnoreCase("storagePoolUuid"))
					storgObj.setStoragePoolUuid((String) entityMap.get("storagePoolUuid"));
				else if(key.equalsIgnoreCase("id"))
					storgObj.setStoragePoolId((String) entityMap.get("id"));
				else if(key.equalsIgnoreCase("capacity")){
					if(entityMap.get("capacity") != null)
						storgObj.setMaxCapacity((Long) entityMap.get("capacity"));
				}else if(key.equalsIgnoreCase("reservedCapacity")){
					if(entityMap.get("reservedCapacity") != null)
						storgObj.setReservedCapacity((Long) entityMap.get("reservedCapacity"));
				}else if(key.equalsIgnoreCase("diskUuids")){
					// Unlike the other list fields, diskUuids is always set, to an empty list when
					// the value is null.
					JSONArray jsonArray = (JSONArray)entityMap.get("diskUuids");
					ArrayList diskUuidsList = new ArrayList();
					if(jsonArray != null){
						for(int i= 0;i < jsonArray.size();i++){
							diskUuidsList.add(jsonArray.get(i));
						}
					}
					storgObj.setDiskUuids(diskUuidsList);
				}else if(key.equalsIgnoreCase("stats")){
					storgObj.setStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("stats")));
				}else if(key.equalsIgnoreCase("usageStats")){
					storgObj.setUsageStats(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("usageStats")));
				}else if(key.equalsIgnoreCase("markedForRemoval")){
					storgObj.setMarkedForRemoval((Boolean) entityMap.get("markedForRemoval"));
				}else if(key.equalsIgnoreCase("tierwiseFreeCapacityMap")){
					storgObj.setTierwiseFreeCapacityMap(NutanixAHVInfo.getKeyValuePair((JSONObject)entityMap.get("tierwiseFreeCapacityMap")));
				}else if(key.equalsIgnoreCase("ilmDownMigratePctThreshold")){
					if(entityMap.get("ilmDownMigratePctThreshold") != null)
						storgObj.setIlmDownMigratePctThreshold((Long) entityMap.get("ilmDownMigratePctThreshold"));
				}else if(key.equalsIgnoreCase("disks")){
					// Disk entries are copied as the parser produced them, without casting, and an
					// empty list is set when the value is null.
					JSONArray jsonArray = (JSONArray)entityMap.get("disks");
					ArrayList disksList = new ArrayList();
					if(jsonArray != null){
						for(int i= 0;i < jsonArray.size();i++){
							disksList.add(jsonArray.get(i));
						}
					}
					storgObj.setDisks(disksList);
				}
			}
			return storgObj;
		}catch(Exception e){
			System.out.println("Exception while collecting storage pool key value details...."+e);
		}
		return null;
	}
	/**
	  * <p>Returns the name of the cluster whose id or uuid matches the given id.
	  *
	  */
	public String getClusterNamebyUuid(ArrayList allObjects, String id){
		// Returns null for a null or empty list, the cluster name on the first match, and an empty
		// string when nothing matches.
		if((allObjects == null) || (allObjects.size() == 0)){
			System.err.println(new Date()+":"+this.reportingName+":NutanixClusterBase:getClusterNamebyUuid:object is null...");
			return null;
		}
		String clusterName = "";
		if(allObjects != null || allObjects.size() > 0){
			for(int i =0; i < allObjects.size(); i++){
				// The list must hold NutanixClusterServer objects, such as the one from
				// getClusterInformation, or the cast throws; null elements from failed builders
				// are skipped.
				NutanixClusterServer clstObj = (NutanixClusterServer)allObjects.get(i);
				if((clstObj == null) || (clstObj == null))
					continue;
				
				String clId = clstObj.getId();
				String clUuid = clstObj.getClusterUuid();
				// The comparison ignores case and accepts either field; for example, id "ABC"
				// matches a cluster whose uuid is "abc".
				if(id.equalsIgnoreCase(clId) || id.equalsIgnoreCase(clUuid)){
					return clstObj.getClusterName();
				}
			}
		}
		return clusterName;
	}
	
	/**
	  * <p>Returns the name of the container whose id or uuid matches the given id.
	  *
	  */
	public String getContainerNamebyUuid(ArrayList allObjects,String id){
		// Same search over a container list, such as the one from getContainerInformation,
		// matching the id or the container uuid.
		if((allObjects == null) || (allObjects.size() == 0)){
			System.err.println(new Date()+":"+this.reportingName+":NutanixClusterBase:getNameforId: Container object is null...");
			return null;
		}
		String clusterName = "";
		
		if(allObjects != null || allObjects.size() > 0){
			for(int i =0; i < allObjects.size(); i++){
				NutanixExternalServer obj = (NutanixExternalServer)allObjects.get(i);
				if((obj == null) || (obj == null))
					continue;
				
				String clId = obj.getId();
				String clUuid = obj.getContainerUuid();
				if(id.equalsIgnoreCase(clId) || id.equalsIgnoreCase(clUuid)){
					return obj.getName();
				}
			}
		}
		return clusterName;
	}
	
	/**
	  * <p>Returns the name of the storage pool whose id or uuid matches the given id.
	  *
	  */
	public String getStoragePoolNamebyUuid(ArrayList allObjects,String id){
		// Same search over a storage pool list, such as the one from getStoragePoolInformation,
		// matching the id stored by setStoragePoolId or the pool uuid.
		if((allObjects == null) || (allObjects.size() == 0)){
			System.err.println(new Date()+":"+this.reportingName+":NutanixClusterBase:getNameforId: StoragePool object is null...");
			return null;
			
		}
		String clusterName = "";
		if(allObjects != null || allObjects.size() > 0){
			for(int i =0; i < allObjects.size(); i++){
				NutanixExternalServer obj = (NutanixExternalServer)allObjects.get(i);
				if((obj == null) || (obj == null))
					continue;
				
				String clId = obj.getStoragePoolId();
				String clUuid = obj.getStoragePoolUuid();
				if(id.equalsIgnoreCase(clId) || id.equalsIgnoreCase(clUuid)){
					return obj.getName();
				}
			}
		}
		return clusterName;
	}
	
	/**
	 * Empty entry point; running the class does nothing.
	 */
	public static void main(String args[]){
	}

}
