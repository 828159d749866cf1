/*
 * Collects AWS EC2 monitoring data for one reportingName and shares the latest results among every
 * instance built with that name. The constructor turns test parameters into a CloudInfo and
 * registers per-name lock and result entries in static tables. getPerformanceData throttles and
 * serializes runs per name and calls doTheWork to fill this instance's working fields through
 * CloudEc2Helper. It then copies those fields into the static tables that getInstancePerformance,
 * getAggregateData and getRegionDetails read. getVmPerformance, getAggregatePerformance and
 * execute fan work out to bounded pools of polled worker threads with timeouts, keying results by
 * region-prefixed names.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AWSEc2CloudBase extends GenericTest {
	/**
	 * Class-wide lock held only while the constructor first fills the per-name tables; new String
	 * gives a distinct object rather than the interned literal.
	 */
	private static String sync = new String("jk");
	/**
	 * The constructor replaces this with the String stored in syncStringHash for this
	 * reportingName, so every instance with that name locks the same object.
	 */
	public String syncString = new String("jk");
	/**
	 * Maps reportingName to the lock object shared by all instances of that name; each name's
	 * entry is created once under sync.
	 */
	public static Hashtable syncStringHash = new Hashtable();
	public CloudInfo cInfo = null;
	public static Hashtable cInfoHash = new Hashtable();
	/**
	 * Maps reportingName to the millisecond time at which getPerformanceData last let a run
	 * through; it is 0 until the first run.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * These three tables map reportingName to the last published region list, per-instance results
	 * and aggregate results. The getters read them rather than the instance fields, so callers see
	 * the last finished run even while a new one is filling the fields.
	 */
	private static Hashtable ht_RegionDetailsHash = new Hashtable();
	private static Hashtable ht_InstancePerfDetailsHash = new Hashtable();
	private static Hashtable ht_AggregatePerfDetailsHash = new Hashtable();
	
	/**
	 * Working results filled during a run; others see them only once getPerformanceData copies
	 * them into the static tables.
	 */
	private ArrayList al_RegionDetails = new ArrayList();
	private Hashtable ht_InstancePerfDetails = new Hashtable();
	private Hashtable ht_AggregatePerfDetails = new Hashtable();
	/**
	 * Names whose run is in progress. Names are added and removed only while holding this list's
	 * monitor, so a second run for the same name returns at once.
	 */
	public static ArrayList processingAWS = new ArrayList();

	private CloudEc2Helper cloudEc2Helper = null;
	
	/**
	 * Reads the test parameters into a fresh CloudInfo. A parameter that is null, empty or "none"
	 * in any case is left unset, so CloudInfo keeps its own value for it.
	 */
	public AWSEc2CloudBase(String args[]) {
		super(args);
		needAgentlessDD	= true;
				
		String group_Condition = "";
		String category 	= "";
		String subcategory	= "";
		String dataformat	= "";
		String DomainName	= "";
		String espName		= "";
		String zoneName		= "";
	
		String ec2Cloud		= CloudConstants.awsEc2Cloud;
		String username		= "";
		String awsAccessKey	= getValueForParam("AWS_access_key");
		String awsSecretKey	= getValueForParam("AWS_secret_key");
		String cloudWatchEnabled = getValueForParam("Cloudwatch_enabled");
		String excludedInstances  = getValueForParam("Exclude_Instance");
		String excludedRegion  = getValueForParam("Exclude_Region");
		String awsAccountId = getValueForParam("AWS_Account_ID_To_Monitor");
		String awsRoleName = getValueForParam("AWS_Role_Name");
		String accessType = getValueForParam("Access_Type");
		String proxyHost = getValueForParam("proxyHost");
		String proxyPort = getValueForParam("proxyPort");
		String proxyUserName = getValueForParam("proxyUsername");
		String proxyPassword = getValueForParam("proxyPassword");
		String proxyDomain = getValueForParam("proxyDomain");
		String proxyWorkStation = getValueForParam("proxyWorkstation");
		String topInfoDisplay = getValueForParam("Top_Info_Display");
		
		// The first instance for a name creates its lock and empty result tables, with lastTime 0,
		// so the first interval check measures from the epoch.
		synchronized (sync) {
			if((String)syncStringHash.get(reportingName)== null) {
				String newSyncString = new String(reportingName);
				syncStringHash.put(reportingName, newSyncString); 
				lastTimeHash.put(reportingName, new Long(0));
				ht_RegionDetailsHash.put(reportingName, new ArrayList());
				ht_InstancePerfDetailsHash.put(reportingName, new Hashtable());
				ht_AggregatePerfDetailsHash.put(reportingName, new Hashtable());
			}
			syncString = (String)syncStringHash.get(reportingName);
		}
			
		cInfo = new CloudInfo(reportingName);
		if(ec2Cloud != null && ec2Cloud.length() != 0)
			cInfo.setCloudProviderName(ec2Cloud);
		cInfo.setEc2RegionName("all"); // getting all regions as there is no option to input region
		if(awsAccountId != null && awsAccountId.length() !=0 && !awsAccountId.equalsIgnoreCase("none"))
			cInfo.setAWSAccountId(awsAccountId);
		if(awsRoleName != null && awsRoleName.length() !=0 && !awsRoleName.equalsIgnoreCase("none"))
			cInfo.setAWSRoleName(awsRoleName);
		if(accessType != null && accessType.length() !=0 && !accessType.equalsIgnoreCase("none"))
			cInfo.setAccessType(accessType);
		// Only the access and secret keys go through EgCrypt.decrypt before being stored; the
		// other values are stored as given.
		if(awsAccessKey != null && awsAccessKey.length() != 0 && !awsAccessKey.equalsIgnoreCase("none")){
			String decAwsAccessKey = EgCrypt.decrypt(awsAccessKey);
			cInfo.setAWSAccessKey(decAwsAccessKey);
		}
		if(awsSecretKey != null && awsSecretKey.length() != 0 && !awsSecretKey.equalsIgnoreCase("none")){
			String decAwsSecretKey = EgCrypt.decrypt(awsSecretKey);
			cInfo.setAWSSecretKey(decAwsSecretKey);
		}
		if(cloudWatchEnabled != null && cloudWatchEnabled.length() != 0 && !cloudWatchEnabled.equalsIgnoreCase("none"))
			cInfo.setCloudWatchEnabled(cloudWatchEnabled);
		if(excludedInstances != null && excludedInstances.length()!= 0 && !excludedInstances.equalsIgnoreCase("none"))
			cInfo.setExcludedInstances(excludedInstances);
		if(excludedRegion != null && excludedRegion.length()!= 0 && !excludedRegion.equalsIgnoreCase("none")){
			
			cInfo.setExcludedRegion(excludedRegion); 
		}
		if(proxyHost != null && proxyHost.length() !=0 && !proxyHost.equalsIgnoreCase("none")){
			cInfo.setProxyHost(proxyHost);
		}
		if(proxyPort != null && proxyPort.length() !=0 && !proxyPort.equalsIgnoreCase("none")){
			cInfo.setProxyPort(proxyPort);
		}
		if(proxyUserName != null && proxyUserName.length() !=0 && !proxyUserName.equalsIgnoreCase("none")){
			cInfo.setProxyUserName(proxyUserName);
		}
		if(proxyPassword != null && proxyPassword.length() !=0 && !proxyPassword.equalsIgnoreCase("none")){
			cInfo.setProxyPassword(proxyPassword);
		}
		if(proxyDomain != null && proxyDomain.length() !=0 && !proxyDomain.equalsIgnoreCase("none")){
			cInfo.setProxyDomain(proxyDomain);
		}
		if(proxyWorkStation != null && proxyWorkStation.length() !=0 && !proxyWorkStation.equalsIgnoreCase("none")){
			cInfo.setProxyWorkStation(proxyWorkStation);
		}
		// A negative period is ignored and CloudInfo keeps its own measure time.
		if(measurePeriod >= 0)
			cInfo.setMeasureTime(measurePeriod);
		// Empty or "none" keeps the default; any other value that is not numeric makes parseInt
		// throw and the constructor fails.
		if(topInfoDisplay != null && topInfoDisplay.length() !=0 && !topInfoDisplay.equalsIgnoreCase("none")){
			int displayValue = (Integer.parseInt(topInfoDisplay));
			cInfo.setTopInfoDisplayValue(displayValue);
		}
			
		if(entity != null && entity.length() != 0)
			cInfo.setEntityName(entity);
		}
		
		/**
		 * Empty hook; getVmPerformance calls it when it has no regions to process.
		 */
		public void finishWork()
		{
			
		}

		/**
		 * Runs doTheWork at most once per 0.9 x measurePeriod for each reportingName, and never
		 * twice at once for one name; a skipped call returns true. The gap is in milliseconds:
		 * with measurePeriod 300000 and a last run at t, a call at t+269999 skips and one at
		 * t+270000 runs.
		 */
		public boolean getPerformanceData()
		{
			boolean status = true;			
			int nCanAccess = 0;
			// Because syncString is shared per name, reading and stamping lastTime cannot
			// interleave between instances of the same name.
			synchronized (syncString) {
				long lastTime = 0;
				Long lt_i = (Long)lastTimeHash.get(reportingName);
				if(lt_i != null)
					lastTime = lt_i.longValue();
				long currTime = System.currentTimeMillis();
				// lastTime is stamped before the work starts, so a failed or slow run still delays
				// the next one by the full interval.
				if((currTime - lastTime) >= (0.9*measurePeriod)) {
					synchronized (processingAWS) {
						// Another run for this name is still going; leave without touching
						// lastTime.
						if(processingAWS.contains(reportingName)) {
							return true;
						}
						processingAWS.add(reportingName);
					}
					nCanAccess =1;
					lastTimeHash.put(reportingName, new Long(currTime));
				} 
			}
			// The work runs outside the syncString lock, so other instances of this name are not
			// blocked during it; they find the new lastTime or the processingAWS entry and return.
			if(nCanAccess != 0) {
				try {
				status = doTheWork();
				} finally {
				// Publishing sits in finally, so the in-progress mark is cleared and the fields
				// are copied even when doTheWork throws; the exception then propagates.
				synchronized (syncString) {
					// A helper may have left a field null; an empty container is published in its
					// place.
					if(al_RegionDetails == null)
						al_RegionDetails = new ArrayList();
					if(ht_InstancePerfDetails == null)
						ht_InstancePerfDetails = new  Hashtable();
					if(ht_AggregatePerfDetails == null)
						ht_AggregatePerfDetails = new  Hashtable();
					synchronized (processingAWS) {
						processingAWS.remove(reportingName);
					}
					ht_RegionDetailsHash.put(reportingName, al_RegionDetails);
					ht_InstancePerfDetailsHash.put(reportingName,ht_InstancePerfDetails);
					ht_AggregatePerfDetailsHash.put(reportingName,ht_AggregatePerfDetails);
				}
				}
			}
			return status;
		}
		
		/**
		 * Starts each run with empty working fields and loads the region list for cInfo. It then
		 * passes cInfo and that list to CloudEc2Helper.getInstanceDetails and returns true.
		 */
		public boolean doTheWork()
		{
			al_RegionDetails = new ArrayList();
			ht_InstancePerfDetails = new Hashtable();
			ht_AggregatePerfDetails = new Hashtable();
			CloudEc2Helper cloudEc2Helper = CloudEc2Helper.getCloudEc2Helper();
			// A failure while loading regions is logged, and the run goes on with the empty list
			// created above, so getInstanceDetails is still called.
			try {
				al_RegionDetails = cloudEc2Helper.getRegionDetails(cInfo);
			}
			catch(Exception ie) {
				String convertStackTraceToString = EgInstallInfo.getStackTraceAsString(ie);
				logToErrorFile("ERROR", entity, convertStackTraceToString);
			}
			cloudEc2Helper.getInstanceDetails(cInfo, al_RegionDetails);
			return true;
		}
		
		/**
		 * Takes a table from region name to a list of CloudInstances and creates one
		 * CloudWatchMonitor per running, non-excluded instance, at most
		 * CloudConstants.maxCloudThreads at a time. Each finished monitor's output goes into
		 * ht_InstancePerfDetails. Exceptions are printed and logged, not thrown.
		 */
		public void getVmPerformance(Hashtable al_RegDetails) {
			try {
				if(al_RegDetails == null || al_RegDetails.size() == 0) {
					finishWork();
					return;
				}
				int maxThreads = CloudConstants.maxCloudThreads;
				cInfo.isCloudWatchEnabled();
				ArrayList excludedInstances = cInfo.getExcludedInstances();
				ArrayList threads = new ArrayList();
				Object[] allKeys = null;
				allKeys = al_RegDetails.keySet().toArray();
				for(int  i =0; i < allKeys.length; i ++) {
					String vmRegionName = (String) allKeys[i];
					ArrayList al_InstanceList = (ArrayList) al_RegDetails.get(vmRegionName);
					if(al_InstanceList == null) {
						continue;
					}
					int size = al_InstanceList.size();
					for(int j =0; j < size; j ++) {
						CloudInstances ci = (CloudInstances) al_InstanceList.get(j);
						String vmInstanceId = ci.getInstanceId();
						String vmState = ci.getInstanceState();
						if(vmInstanceId !=null) {
							boolean instanceFound = false;
							// An instance is skipped when its lower-cased id matches any
							// lower-cased exclusion entry under isPatternMatch; the first match
							// ends the search.
							if(excludedInstances != null && excludedInstances.size() > 0) {
								int excluded = excludedInstances.size();
								for(int k =0; k < excluded; k ++) {
									String instanceName = (String) excludedInstances.get(k);
									if(instanceName != null) {
										instanceName = instanceName.toLowerCase();
										instanceFound = isPatternMatch(instanceName , vmInstanceId.toLowerCase());
										if(instanceFound)		
											break;
									}
								}
							}
						
							if(!instanceFound) {
										
								String vmHostName = vmInstanceId;
								//-- getting instance name
								Hashtable tagsList = ci.getTagKeyPairValue();
								String instanceName = "";
								// The value of the first tag whose key equals "name" in any case
								// becomes the display name; if several keys differ only by case,
								// Hashtable enumeration order decides which one is used.
								if(tagsList != null && tagsList.size() > 0) {
									Enumeration enum1 = tagsList.keys();
									while(enum1.hasMoreElements()) {
										String key = (String) enum1.nextElement();
										if(key != null && key.equalsIgnoreCase("name"))	 {
											instanceName = (String) tagsList.get(key);
											break;
										}
									}
								}
								// Builds the key region/name:id. For example, region us-east-1,
								// tag web and id i-1 give us-east-1/web:i-1, or us-east-1/i-1 when
								// there is no Name tag. The reaping loops rebuild keys in the same
								// form from the monitor's getters.
								if(instanceName != null && instanceName.length() > 0) 
									vmHostName = instanceName + ":" + vmInstanceId;
								if(	vmRegionName != null && vmRegionName.length() > 0)
									vmHostName = vmRegionName + "/" + vmHostName;
								// Only instances whose state is running, in any case, get a
								// monitor; the others get an empty table under their key so they
								// still appear in the results.
								if(vmState != null && vmState.equalsIgnoreCase("running")) {
									long timeOut = CloudConstants.cloudThreadTimeOut * 1000L;
									long referenceTime = System.currentTimeMillis() - timeOut;
							
									// While the pool is full, finished monitors are reaped into
									// the results. Unfinished ones that started before now minus
									// cloudThreadTimeOut seconds are interrupted and dropped with
									// their output lost, and the loop sleeps 10 ms until a slot
									// frees. Example: with cloudThreadTimeOut 60, a monitor
									// started more than 60000 ms ago is dropped.
									while(threads.size() >= maxThreads) {
										referenceTime = System.currentTimeMillis() - timeOut;
										for(int k =0; k < threads.size(); k++) {
											CloudWatchMonitor cwm = (CloudWatchMonitor) threads.get(k);
											if(cwm.isDone()) {
												Hashtable output = cwm.getPerformance();
												String monitoredId = cwm.getInstaanceId();
												String instanceNameTemp = cwm.getInstanceName();
												String instanceRegion = cwm.getInstanceRegName();
												if(monitoredId != null) {
													String instanceKey = monitoredId;
													if(instanceNameTemp != null && instanceNameTemp.length() > 0)
														instanceKey = instanceNameTemp + ":" + instanceKey;
													if(instanceRegion != null && instanceRegion.length() > 0)
														instanceKey = instanceRegion + "/" + instanceKey;
													if(output != null)
														ht_InstancePerfDetails.put(instanceKey, output);
												}
												// Removing shifts later elements down, so k steps
												// back to visit the element now at this index.
												threads.remove(k);
												k --;
											} else {
												// referenceTime is refreshed on every pass of the
												// wait loop, so during a long wait the cutoff
												// moves forward.
												if(cwm.startTime < referenceTime) {
													try {	
														cwm.interrupt();
													} catch(Exception ie) {	
													}
													threads.remove(k);
													k = k-1;
												}
											}
										}
										if(threads.size() >= maxThreads) { // Wait for 10 mills sec and then again check for thread avability
											try{
												Thread t = Thread.currentThread();
												t.sleep(10);
											} catch(Exception ie) {
											}		
										}
									}
									CloudWatchMonitor cwm = new CloudWatchMonitor(vmRegionName, ci, cInfo);
									threads.add(cwm);
							
								} else {
									//-- putting blank value for the instance which is not in running state
									ht_InstancePerfDetails.put(vmHostName, new Hashtable()); 
								}
							}
						}
					}
				}
					 
				// Once every monitor is created, this loop polls every 100 ms until each one has
				// finished or timed out, using the same reaping and timeout rules as the full-pool
				// loop.
				if(threads != null && threads.size() > 0) {
					long timeOut = CloudConstants.cloudThreadTimeOut * 1000L;
					//-- Wait for all the threads to terminate
					while(threads.size() > 0) { 
						long referenceTime = System.currentTimeMillis() - timeOut;
						for(int i =0; i < threads.size(); i ++) {
							CloudWatchMonitor cwm  = (CloudWatchMonitor) threads.get(i);
							if(cwm.isDone()) {
          						Hashtable output = cwm.getPerformance();
          						// A finished monitor with null output adds no entry, unlike a
          						// non-running instance, which gets an empty table.
          						if(output != null) {
          							String monitoredId = cwm.getInstaanceId();
									String instanceName = cwm.getInstanceName();
									String instanceRegion = cwm.getInstanceRegName();
									String instanceKey =null;
									if(monitoredId != null) {
										instanceKey = monitoredId;
										if(instanceName != null && instanceName.length() > 0)
											instanceKey = instanceName + ":" + instanceKey;
										if(instanceRegion != null && instanceRegion.length() > 0)
											instanceKey = instanceRegion + "/" + instanceKey;
										ht_InstancePerfDetails.put(instanceKey, output);
									}
          						}
          						threads.remove(i);
          						i--;
          					} else {
          						if(cwm.startTime < referenceTime) {
          							try {
          								cwm.interrupt();
          							} catch(Exception ie) {
          							
          							}
          							threads.remove(i);
          							i--;
          						} 
          					}
          				}
                       	if(threads == null || threads.size() == 0) {
							break;
						}
						try{
							Thread t = Thread.currentThread();
							t.sleep(100);
						}catch(Exception ie) {
              			}
					}
				}
							
					  
			} catch(Exception ie) {
				System.out.println(reportingName +" [AWSEc2CloudBase] exception  in getVmPerformance method");
				ie.printStackTrace();
				String convertStackTraceToString = EgInstallInfo.getStackTraceAsString(ie);
				logToErrorFile("ERROR", entity, "[AWSEc2CloudBase] exception  in getVmPerformance   "+ convertStackTraceToString);
			}
		}
		
		/**
		 * For each CloudRegions entry, creates one aggregate CloudWatchMonitor (flag true) per
		 * instance type, using CloudConstants.getAWSEC2InstanceType() when the region lists none.
		 * Results go into ht_AggregatePerfDetails under region/type, for example
		 * us-east-1/t2.micro. Pool size, timeout and reaping follow getVmPerformance.
		 */
		public void getAggregatePerformance(ArrayList al_RegDetails) {
			try{
				if(al_RegDetails == null || al_RegDetails.size() == 0)
					return;
				int size = al_RegDetails.size();
				int maxThreads = CloudConstants.maxCloudThreads;
				
				ArrayList threads = new ArrayList();
				
				for(int i = 0; i < size; i++) {
					CloudRegions cReg = (CloudRegions) al_RegDetails.get(i);
					if(cReg == null)
						continue;
					String region = cReg.getRegionName();
					ArrayList instanceType = cReg.getVmInstanceType();
					if(instanceType == null)
						instanceType = CloudConstants.getAWSEC2InstanceType();
					if(instanceType != null) {
						int len = instanceType.size();
						for(int j =0; j < len; j ++) {
							String insType = (String) instanceType.get(j);
							if(insType != null) {
								String instanceKey = insType;
								if(region != null && region.length() > 0)
									instanceKey = region + "/" + insType;
								long timeOut = CloudConstants.cloudThreadTimeOut * 1000L;
								long referenceTime = System.currentTimeMillis() - timeOut;
							
								while(threads.size() >= maxThreads) {
									referenceTime = System.currentTimeMillis() - timeOut;
									for(int k =0; k < threads.size(); k++) {
										CloudWatchMonitor cwm = (CloudWatchMonitor) threads.get(k);
										if(cwm.isDone()) {
											Hashtable output = cwm.getPerformance();
											String regionName = cwm.getInstanceRegName();
											String instanceT = cwm.getInstanceType();
											String instanceKeyTemp = null;
											// A monitor that reports no instance type adds
											// nothing, even if it has output.
											if(instanceT != null) {
												instanceKeyTemp = instanceT;
												if(regionName != null && regionName.length() >0) {
													instanceKeyTemp = regionName + "/" + instanceKeyTemp;
												}
												if(output != null)
													ht_AggregatePerfDetails.put(instanceKeyTemp, output);
											}
											threads.remove(k);
											k --;
										} else {
											if(cwm.startTime < referenceTime) {
												try {	
													cwm.interrupt();
												} catch(Exception ie) {	
												}
												threads.remove(k);
												k = k-1;
											}
										}
									}
									if(threads.size() >= maxThreads) { // Wait for 10 mills sec and then again check for thread avability
										try{
											Thread t = Thread.currentThread();
											t.sleep(10);
										} catch(Exception ie) {
										}		
									}
								}
								CloudWatchMonitor cwm = new CloudWatchMonitor(region, insType, cInfo,true);
								threads.add(cwm);
							}
						}
					}
				}
				// Drain loop: passes run 100 ms apart until every monitor is reaped or has timed
				// out.
				if(threads != null && threads.size() > 0) {
					long timeOut = CloudConstants.cloudThreadTimeOut * 1000L;
					//-- Wait for all the threads to terminate
					while(threads.size() > 0) { 
						long referenceTime = System.currentTimeMillis() - timeOut;
						for(int i =0; i < threads.size(); i ++) {
							CloudWatchMonitor cwm  = (CloudWatchMonitor) threads.get(i);
							if(cwm.isDone()) {
								Hashtable output = cwm.getPerformance();
								String regionName = cwm.getInstanceRegName();
								String instanceT = cwm.getInstanceType();
								String instanceKeyTemp = null;
								if(instanceT != null) {
									instanceKeyTemp = instanceT;
									if(regionName != null && regionName.length() >0) {
										instanceKeyTemp = regionName + "/" + instanceKeyTemp;
									}
									if(output != null)
										ht_AggregatePerfDetails.put(instanceKeyTemp, output);
								}
								threads.remove(i);
          						i--;
							} 
							else {
								if(cwm.startTime < referenceTime) {
									try {
										cwm.interrupt();
									}catch(Exception ie) {
									}
									threads.remove(i);
									i--;
								}
							}
          							
						}
						if(threads == null || threads.size() == 0) {
							break;
						}
									
						try {
							Thread t = Thread.currentThread();
							t.sleep(100);
						}catch(Exception ie) {
						}
					}
				}
				
			}catch(Exception ie) {
				System.out.println(reportingName +" [AWSEc2CloudBase] exception  in getAggregatedPerformance method");
				ie.printStackTrace();
				String convertStackTraceToString = EgInstallInfo.getStackTraceAsString(ie);
				logToErrorFile("ERROR", entity, "[AWSEc2CloudBase] exception  in getAggregatedPerformance   "+ convertStackTraceToString);
			}
		}
		
		/**
		 * These getters return the last published snapshot for this reportingName, shared by all
		 * instances of that name, not this instance's working fields.
		 */
		public Hashtable getInstancePerformance() {
			return (Hashtable) ht_InstancePerfDetailsHash.get(reportingName);
		}
		
		public Hashtable getAggregateData() {
			return (Hashtable) ht_AggregatePerfDetailsHash.get(reportingName);
		}
		
		public ArrayList getRegionDetails() {
			return (ArrayList) ht_RegionDetailsHash.get(reportingName);
		}
		
		/**
		 * Copies the test's metric settings into cInfo. metricType needs at least one entry, and
		 * each string must be non-empty and not "none"; otherwise cInfo keeps its previous value.
		 */
		public void setTestMetrics(String nameSpace, String serviceName, Hashtable metricType, String filterNames) {
				if(metricType != null && metricType.size() > 0)
					cInfo.setMetricType(metricType);
				if(nameSpace != null && nameSpace.length() > 0 && !nameSpace.equalsIgnoreCase("none")) 
					cInfo.setNameSpace(nameSpace);
				if(filterNames != null && filterNames.length() > 0 && !filterNames.equalsIgnoreCase("none")) 
					cInfo.setFilterNames(filterNames);
				if(serviceName != null && serviceName.length() > 0 && !serviceName.equalsIgnoreCase("none"))
					cInfo.setServiceName(serviceName);
		}
		
		public Hashtable getAWSMonitor() {
			return execute();
		}
		
		
		/**
		 * Creates one AWSCloudWatchThread per region from CloudConstants.getAWSRegions that is not
		 * excluded, at most 8 at once, and merges each finished thread's output into one table. It
		 * returns null when no regions are listed, and an empty table when every region is
		 * excluded or no thread produced output. putAll lets later outputs overwrite earlier
		 * entries with the same key.
		 */
		public Hashtable execute() {
			ArrayList allRegions = CloudConstants.getAWSRegions();
			if(allRegions == null || allRegions.size() == 0) return null;
			int iMaxThreads = 8;
			Enumeration enum1 = null;
			Vector threads = new Vector();
			Hashtable allOutput = new Hashtable();
			int size = allRegions.size();
			ArrayList excludeRegion = cInfo.getExcludeRegion();
			
			for(int i =0; i < size; i++ ) {
				String regionName = ((String)allRegions.get(i)).trim();
				boolean skipThreadExecution = false;
				if(excludeRegion != null && excludeRegion.size() > 0) {
					for(int k =0; k < excludeRegion.size(); k++ ){
						String excludeRegionName = (String)excludeRegion.get(k);
						// Both sides are lower-cased because isPaternMatch's substring test is
						// case-sensitive; only its exact-match test ignores case.
						if(excludeRegionName != null && isPaternMatch(regionName.toLowerCase(), excludeRegionName.toLowerCase()) ){
							skipThreadExecution = true;
							break;
						}
					}
				}
				if(!skipThreadExecution && regionName != null) {
					long currTime = System.currentTimeMillis();
					// Each thread is allowed twice VmInfo.commandTimeOut seconds, counted in
					// milliseconds; for example, 30 gives 60000 ms before it is interrupted and
					// its output dropped.
					long timeOut = 2 * VmInfo.commandTimeOut * 1000 ;
					long referenceTime = currTime - timeOut;
									
					// While 8 threads are running, finished ones are merged and removed and
					// overdue ones are interrupted and removed; the loop sleeps 100 ms until a
					// slot frees.
					while(threads.size() >= iMaxThreads) {
						for(int j =0; j < threads.size(); j++) {
							AWSCloudWatchThread cwt = (AWSCloudWatchThread) threads.get(j);
							if(cwt.isDone()) {
								Hashtable output = cwt.getOutput();
								if(output != null)
									allOutput.putAll(output); 
								threads.remove(j);
								j --;
							} else {
								currTime = System.currentTimeMillis();
								referenceTime = currTime - timeOut;
								if(cwt.startTime < referenceTime) {
									try {
										cwt.interrupt();
									}catch(Exception ie) {
									}
									threads.remove(j);
									j --;
								}
							}
						}
						
						// Wait for 100 mills sec and check for thread avability
						if(threads.size() >= iMaxThreads) {
							try{
								Thread t = Thread.currentThread();
								t.sleep(100);
							}catch(Exception ie) {
							}		
						}
					}
					// Only the thread's isDone, getOutput and startTime are used here to track it.
					AWSCloudWatchThread cwt = new AWSCloudWatchThread(cInfo,this,regionName) ;
					threads.add(cwt);
				}
			}
			
			// Drain loop: the cutoff is recomputed on each pass, 100 ms apart, until every thread
			// is merged or dropped.
			if(threads != null && threads.size() > 0) {
				long timeOut = 2 * VmInfo.commandTimeOut * 1000 ;
				while(threads.size() > 0) { // Wait for all the threads to terminate
					long referenceTime = System.currentTimeMillis() - timeOut;
                   	for(int i =0; i < threads.size(); i ++) {
                   		AWSCloudWatchThread cwt  = (AWSCloudWatchThread) threads.get(i);
                       	if(cwt.isDone()) {
                       		Hashtable output = cwt.getOutput();
                       		if(output != null)
                       			allOutput.putAll(output);
							threads.remove(i);
							i--;
                    	} else {
                    		if(cwt.startTime < referenceTime) {
								try {
									cwt.interrupt();
								}catch(Exception ie) {
								}
                    			threads.remove(i);
                    			i--;
                    		} 
                    	}
                    					
            		}
                   	if(threads == null || threads.size() == 0) {
						break;
					}
                    try{
                    	Thread t = Thread.currentThread();
						t.sleep(100);
					}catch(Exception ie) {
                   	}
                  }
                }
				return allOutput;
			}
			
		
		
		/**
		 * Returns true when the pattern equals the region ignoring case. Otherwise one leading *
		 * is removed and, if the pattern then ends with *, everything from its first remaining *
		 * on is cut; the region must then contain what is left, case-sensitively. Examples: *east*
		 * becomes east and matches us-east-1; east without stars matches it too; * becomes empty
		 * and matches every region; us*west* becomes us. A null argument gives false.
		 */
		public boolean isPaternMatch(String regionName, String excludedRegion) {
				
				if(regionName != null && excludedRegion != null) {
					String excludedRegionTemp = "";
					if(regionName.equalsIgnoreCase(excludedRegion))
						return true;
					else {
						if(excludedRegion.startsWith("*")) {
							int index = excludedRegion.indexOf("*");
							excludedRegionTemp = excludedRegion.substring(index+1);
						} else {
							excludedRegionTemp = excludedRegion;
						}
						if(excludedRegionTemp.endsWith("*") ) {
							int index = excludedRegionTemp.indexOf("*");
							excludedRegionTemp = excludedRegionTemp.substring(0,index);
						} else {
							excludedRegionTemp = excludedRegionTemp;
						}
						if(regionName.indexOf(excludedRegionTemp) != -1) {
							// Each substring match is printed to standard output.
							System.out.println(" [AWSEc2CloudBase] paternMatch true : "+ regionName+ " : " + excludedRegionTemp);
							return true;
						} else {	
							return false;
						}
					}
				} else {
					return false;
				}
			}
		
	
	/**
	 * Builds the test from command-line arguments and runs one collection pass; the returned
	 * status is not used.
	 */
	public static void main(String args[]) {
		AWSEc2CloudBase awsEc2CloudBase = new AWSEc2CloudBase(args);
		awsEc2CloudBase.getPerformanceData();
	}
}
