/*
 * Collects VPC flow log records from CloudWatch Logs for one report name and summarises them by
 * source address, destination address and protocol. A caller invokes collectAWSFlowLogData on each
 * measurement cycle. Under a lock shared by all instances with the same report name, that method
 * throttles calls, uses the first accepted call only to record a start time, and on later calls
 * runs getData over the window from the previous end up to now. getData walks regions, flow logs,
 * log groups and log streams and hands each stream's messages to getLogEventData, which builds
 * per-key totals and detail records; getTopInfoDisplay then keeps the largest keys by kilobytes.
 * Results are published into static tables keyed by report name, which the three getters return as
 * copies.
 */
import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.services.ec2.AmazonEC2;
import com.amazonaws.services.ec2.model.DescribeFlowLogsRequest;
import com.amazonaws.services.ec2.model.DescribeFlowLogsResult;
import com.amazonaws.services.ec2.model.FlowLog;
import com.amazonaws.services.logs.AWSLogsClient;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.GetLogEventsRequest;
import com.amazonaws.services.logs.model.GetLogEventsResult;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.OutputLogEvent;
import com.amazonaws.services.logs.model.ResourceNotFoundException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

class AWSVPCFlowLogBase {
  /**
   * Reassigned for each log group and released at the end of each region's pass, so it holds only
   * the most recent connection.
   */
  private AWSLogsClient logClient = null;
  /**
   * Reassigned for each region from the cloud connection, then pointed at that region's endpoint
   * before use.
   */
  private AmazonEC2 ec2Client = null;
  public static Hashtable ht_flowLog_DataAll = new Hashtable();
  /**
   * Keyed by report name. After a finished run each value is a three-element list: top
   * destinations, destination detail records, and the run's per-stream kilobyte totals. It is an
   * empty list while a run is in progress.
   */
  public static Hashtable ht_flowLog_destData = new Hashtable();
  /**
   * Same layout as the destination table, but holding top sources and source detail records.
   */
  public static Hashtable ht_flowLog_srcData = new Hashtable();
  /**
   * Same layout, but holding top protocols and protocol detail records.
   */
  public static Hashtable ht_flowlog_totData = new Hashtable();

  /**
   * Static lock guarding the one-time registration of each report name in the constructor.
   */
  private static String sync = new String("awslogs");
  /**
   * The constructor replaces this with the String object stored for the report name, so every
   * instance for that name locks the same monitor in collectAWSFlowLogData.
   */
  public String syncString = new String("aws");
  private static Hashtable syncStringHash = new Hashtable();
  /**
   * Per report name, the start of the next log time window, in milliseconds.
   */
  public static Hashtable lastAWSLogsUpdateTime = new Hashtable();
  /**
   * Per report name, the wall-clock time at which the last accepted collection finished; the
   * throttle in collectAWSFlowLogData compares against it.
   */
  public static Hashtable lastTimeHash = new Hashtable();
  /**
   * Set inside getData to one millisecond past the window end; collectAWSFlowLogData then stores
   * it as the next window start.
   */
  private long lastTestRunTime = -1;
  private long lastTime = 0;
  private boolean firstTime = true;
  /**
   * Maps each stream key (region:group:stream) to that stream's total kilobytes for the current
   * run.
   */
  private Hashtable ht_flowLog_DataRun = new Hashtable();
  /**
   * Keeps retryGetData from nesting a second restart while one is already running.
   */
  private boolean expiredRetry = false;
  /**
   * Per report name, true until the first accepted collection call has recorded its start time.
   */
  public static Hashtable ht_firstTimeHash = new Hashtable();
  /**
   * Limits the number of entries each getTopInfoDisplay call returns; the constructor overwrites
   * the default from the cloud info.
   */
  private int top_info = 15;
  private CloudInfo cInfo = null;
  CloudConnection cloudConn = null;
  private String reportingName = "";
  public String entityTest = "";
  
  /**
   * Detail tables for the current run. Each maps a "streamKey/address" or "streamKey/protocol" key
   * to the list of parsed record hashtables for that key. They collect across all streams in a
   * run.
   */
  Hashtable ht_ddSrc = new Hashtable();
  Hashtable ht_ddDest = new Hashtable();
  Hashtable ht_ddProto = new Hashtable();
  
  /**
   * Top entries collected across all streams in a run. Each stream contributes at most top_info
   * single-entry hashtables of key to [packets, kilobytes].
   */
  ArrayList al_Top_protocol = new ArrayList();
	ArrayList al_Top_Destination = new ArrayList();
	ArrayList al_Top_Source = new ArrayList();
	
	 public static Hashtable ht_Protocol_val=null;
  
  static{
	  if(ht_Protocol_val==null){
		// Keys are the protocol field as it appears in a flow log record. A number not found in
		// this table is used as it stands in the protocol key.
		ht_Protocol_val = new Hashtable();
		ht_Protocol_val.put("7","Echo Protocol");
		ht_Protocol_val.put("17","QOTD");
		ht_Protocol_val.put("6","TCP");
		ht_Protocol_val.put("47","GRE");
		ht_Protocol_val.put("1","TCPMUX");
		ht_Protocol_val.put("13","DAYTIME");
		ht_Protocol_val.put("5","RJE");
		ht_Protocol_val.put("21","FTP");
		ht_Protocol_val.put("19","CHARGEN");
		ht_Protocol_val.put("23","TELNET");
		ht_Protocol_val.put("37","Time Protocol");
	  }
  }

  /**
   * Registers the report name once, under the static lock. The shared tables get empty lists, zero
   * times and a first-time flag, so later lookups by report name find entries. Each instance then
   * takes the shared lock string for its name, so instances with the same name lock the same
   * object.
   */
  public AWSVPCFlowLogBase(CloudInfo cInfo, String reportingName) {
    this.cInfo = cInfo;
    this.reportingName = reportingName;
    this.entityTest = cInfo.getEntityName();
    top_info = (int)cInfo.getTopInfoDisplayValue();
    synchronized (sync) {
      if((String) syncStringHash.get(reportingName)==null){
        // The copy is a separate object, so its monitor is shared only by instances that fetch it
        // from syncStringHash.
        String reportName = new String(reportingName);
        syncStringHash.put(reportingName, reportName);
        ht_flowLog_destData.put(reportingName, new ArrayList());
        ht_flowLog_srcData.put(reportingName, new ArrayList());
        ht_flowlog_totData.put(reportingName, new ArrayList());
        lastAWSLogsUpdateTime.put(reportingName, new Long(0));
        lastTimeHash.put(reportingName,new Long(0));
        ht_firstTimeHash.put(reportingName, new Boolean(true));
      }
      syncString = (String) syncStringHash.get(reportingName);
    }
	}

	/**
	 * Returns a shallow copy of the protocol result list for this report name. Callers can hold it
	 * while a later run replaces the stored list. Returns null if the name was never registered.
	 */
	public ArrayList getVPCFlowLogData() {
    ArrayList totArray_Vpc = null;
    if(ht_flowlog_totData!=null && ht_flowlog_totData.containsKey(reportingName)){
      totArray_Vpc = (ArrayList) ht_flowlog_totData.get(reportingName);
    }
    
    if(totArray_Vpc!=null) {
      return (ArrayList) totArray_Vpc.clone();
    }

    return null;
	}

	/**
	 * Same as getVPCFlowLogData, but for the destination result list.
	 */
	public ArrayList getVPCFlowLogDestData() {
    ArrayList destArray_Vpc = null;
    if(ht_flowLog_destData!=null && ht_flowLog_destData.containsKey(reportingName)){
      destArray_Vpc = (ArrayList) ht_flowLog_destData.get(reportingName);
    }
    
    if(destArray_Vpc!=null) {
      return (ArrayList) destArray_Vpc.clone();
    } 
    return null;
	}

	/**
	 * Same as getVPCFlowLogData, but for the source result list.
	 */
	public ArrayList getVPCFlowLogSrcData() {
	  ArrayList srcArray_Vpc = null;
    if(ht_flowLog_srcData!=null && ht_flowLog_srcData.containsKey(reportingName)){
      srcArray_Vpc = (ArrayList) ht_flowLog_srcData.get(reportingName);
    }
    
    if(srcArray_Vpc!=null) {
      return (ArrayList)srcArray_Vpc.clone();
    }
	  
    return null;
	}


  /**
   * Serialises collection per report name and throttles it. The first accepted call stores the
   * start time. Every later accepted call collects from the stored start time up to now. Every
   * path returns true.
   */
  public boolean collectAWSFlowLogData() {
    
    
    synchronized(syncString) {
      boolean isChecked = true;
      
      Long lastTimes = null;
      lastTimes = (Long) lastTimeHash.get(reportingName);
      if(lastTimes!=null){
        lastTime = lastTimes.longValue();
      }
      
      // A call is accepted only once 90% of the measure time has passed since the last accepted
      // one. For example, with a measure time of 60000 ms the threshold is 54000 ms, so a call
      // 50000 ms after the last one does nothing.
      isChecked = (System.currentTimeMillis() - lastTime >= (0.9 * cInfo.getMeasureTime()));
      if (isChecked) {
        // The constructor always registered this flag, so unboxing it cannot meet a missing entry
        // for a registered name.
        firstTime = ((Boolean) ht_firstTimeHash.get(reportingName)).booleanValue();
        if (firstTime) {
          // first run only records the start time; data is collected from the next run on
          lastTestRunTime = System.currentTimeMillis();
          System.out.println(new Date()+" : "+reportingName+" : "+entityTest+" AWSVPCFlowLogBase it coming in first time lastTestRunTime : " + lastTestRunTime);
          firstTime = false;
          lastTimeHash.put(reportingName,new Long(System.currentTimeMillis()));
          lastAWSLogsUpdateTime.put(reportingName,new Long(lastTestRunTime));
          ht_firstTimeHash.put(reportingName, new Boolean(firstTime));
          return true;
        } else {
          getData();
          // The throttle clock is taken after getData returns, so a slow collection pushes back
          // the next accepted call.
          lastTimeHash.put(reportingName,new Long(System.currentTimeMillis()));
          // lastTestRunTime was just set by getData to one past its window end, so the next window
          // begins where this one stopped.
          lastAWSLogsUpdateTime.put(reportingName,new Long(lastTestRunTime));
        }
      }
      return true;
      
    }
  }

  /**
   * Runs one collection pass over the stored window. It walks regions, then flow logs, then
   * distinct log groups, then log streams, and pages through every listing. Each stream's messages
   * go to getLogEventData. At the end the three per-report result lists are replaced. Any
   * exception escaping the loops releases the clients and leaves the per-report lists empty.
   */
  private void getData() {
    try {      
      
      System.out.println(reportingName+" AWSVPCFlowLogBase starts to collect flowlogs data at : "+new Date());
      
      // Cleared first, so readers see empty lists during the run and after any early return or
      // failure.
      ht_flowLog_destData.put(reportingName, new ArrayList());
      ht_flowLog_srcData.put(reportingName,new ArrayList());
      ht_flowlog_totData.put(reportingName, new ArrayList());
      // Each instance fills its own table; the shared field points at the latest one.
      ht_flowLog_DataRun = new Hashtable();
      ht_flowLog_DataAll = ht_flowLog_DataRun;
      
      // Per-run accumulators. getLogEventData adds to them for every stream, and they are
      // published at the end of this method.
      ht_ddSrc = new Hashtable();
      ht_ddDest = new Hashtable();
      ht_ddProto = new Hashtable(); 
      al_Top_protocol = new ArrayList();
      al_Top_Destination = new ArrayList();
      al_Top_Source = new ArrayList();
      

		long startTime = 0;
		String accessType = cInfo.getAccessType();
		// A "Role_Based" access type, in any case, selects the role connection; anything else,
		// including null, uses access keys.
		if (accessType != null && accessType.equalsIgnoreCase("Role_Based")) {
			cloudConn = new RoleBasedCloudConnection(cInfo);
		} else {
			cloudConn = new AccessKeyBasedCloudConnection(cInfo);
		}

		Long lastTimes = null;
		// On the second accepted call this is the time recorded by the first call; afterwards it
		// is the previous run's end plus one.
		lastTimes = (Long) lastAWSLogsUpdateTime.get(reportingName);
		if (lastTimes != null) {
			startTime = lastTimes.longValue();
		}

		long endTime = System.currentTimeMillis();

		// For example, a window ending at 1000 makes the next window start at 1001.
		lastTestRunTime = endTime + 1;

		Hashtable dataHashtable = new Hashtable();

		String ec2RegionName = cInfo.getEc2RegionName();
		ArrayList al_names = new ArrayList();

		ArrayList excludeApps = cInfo.getExcludeRegion();

		// "all", in any case, expands to the full region list from CloudConstants; any other value
		// is treated as a single region name.
		if (ec2RegionName.equalsIgnoreCase("all")) {
			al_names = CloudConstants.getAWSRegions();
		} else {
			al_names.add(ec2RegionName);
		}

		// Returning here leaves the per-report lists as the empty lists set above.
		if (al_names == null || al_names.size() == 0) {
			return;
		}

		for (int j = 0, size = al_names.size(); j < size; j++) {
			String ec2Region = ((String) al_names.get(j)).trim();
			if (ec2Region != null) {
				boolean isExcluded = false;
				// A region is skipped if any non-null exclude entry matches it through
				// isPaternMatch; both sides are lowercased first.
				if (excludeApps != null && excludeApps.size() > 0) {
					for (int k = 0; k < excludeApps.size(); k++) {
						String excludeRegion = (String) excludeApps.get(k);
						if (excludeRegion != null
								&& isPaternMatch(ec2Region.toLowerCase(),
										excludeRegion.toLowerCase())) {
							isExcluded = true;
							break;
						}
					}
				}

				if (!isExcluded && ec2Region != null) {
					String ec2Domain = ec2Region + ".amazonaws.com";
          // A failure to connect is printed and not thrown, so the loop goes on.
          try{
					ec2Client = cloudConn.getAWSConnection();
          }catch(Exception e) {
            e.printStackTrace();
          }
					if (ec2Client != null) {
						String ec2Url = "https://ec2." + ec2Domain;
						ec2Client.setEndpoint(ec2Url.trim());

						try {
							DescribeFlowLogsRequest flowlogsRequest = new DescribeFlowLogsRequest();
							
							DescribeFlowLogsResult flowlogsResult = ec2Client
									.describeFlowLogs(flowlogsRequest);
							
							ArrayList flowlogsAllData = new ArrayList();
							if (flowlogsResult != null) {
								List flowLogId = flowlogsResult.getFlowLogs();

								// Pages through the flow logs by next token, appending each page
								// to the list from the first page.
								while (flowlogsResult.getNextToken() != null) {
									flowlogsRequest.setNextToken(flowlogsResult
											.getNextToken());
									flowlogsResult = ec2Client
											.describeFlowLogs(flowlogsRequest);
									flowLogId.addAll(flowlogsResult
											.getFlowLogs());
								}
								if (flowLogId == null
										|| flowLogId.size() == 0) {
									// A region with no flow logs moves on to the next region.
									continue;
								}
								if (flowLogId != null) {
									// Log group names already read in this region. Several flow
									// logs sharing a group cause it to be read only once.
									ArrayList td_logGroup = new ArrayList();
									for (int td = 0; td < flowLogId.size(); td++) {
										try {
											
											FlowLog flowLog = (FlowLog) flowLogId
											.get(td);
									if (flowLog != null) {
										String statusMeg = flowLog
												.getDeliverLogsErrorMessage();
										String status = flowLog
												.getDeliverLogsStatus();
										String logId = flowLog.getFlowLogId();
										String flowLogStatus = flowLog
												.getFlowLogStatus();
										String logGroup = flowLog
												.getLogGroupName();
										String resouceId = flowLog
												.getResourceId();
										String trafficType = flowLog
												.getTrafficType();

										if (logGroup != null
												&& !td_logGroup
														.contains(logGroup)) {

											// The logs client is opened for the region of the
											// current loop pass.
											logClient = cloudConn
													.getAWSLogsConnection(ec2Region);
											if (logClient != null) {
												try {
													DescribeLogStreamsRequest createRequest = new DescribeLogStreamsRequest(
															logGroup);
													DescribeLogStreamsResult createResult = logClient
															.describeLogStreams(createRequest);

													if (createResult == null) {
														System.out
																.println(reportingName+" : "+entityTest+"[AWSVPCFlowLogBase] No Streams found this group : "
																		+ logGroup);
													}

													Vector logGroupEvents = new Vector();
													ArrayList jsonEventMessage;
													String logStreamName;
													String matchName = "";
													
													if (createResult != null) {
														List logStreams = createResult
																.getLogStreams();

														// Pages through the group's log streams in the same
														// way as the flow log listing.
														while (createResult
																.getNextToken() != null) {
															createRequest
																	.setNextToken(createResult
																			.getNextToken());
															createResult = logClient
																	.describeLogStreams(createRequest);
															logStreams
																	.addAll(createResult
																			.getLogStreams());
														}
														
														jsonEventMessage = new ArrayList();
														
														if (logStreams != null) {
															for (int ls = 0; ls < logStreams
																	.size(); ls++) {
																LogStream logStream = (LogStream) logStreams
																		.get(ls);
																ArrayList logEventMessage = new ArrayList();
																if (logStream != null) {
																	logStreamName = logStream
																			.getLogStreamName();

																	// Stream key passed to getLogEventData and used as a
																	// prefix in all result keys, e.g. "us-east-1:g1:s1".
																	matchName = "";
																	matchName = ec2Region
																			+ ":"
																			+ logGroup
																			+ ":"
																			+ logStreamName;

																	
																	// Requests events inside the window from startTime
																	// to endTime, reading from the oldest event forward.
																	GetLogEventsRequest getLogRequest = new GetLogEventsRequest()
																			.withLogGroupName(
																					logGroup)
																			.withLogStreamName(
																					logStreamName)
																			.withStartTime(
																					new Long(
																							startTime))
																			.withEndTime(
																					new Long(
																							endTime))
																			.withStartFromHead(true);
																	GetLogEventsResult getResult = logClient
																			.getLogEvents(getLogRequest);
																	
																	List getLogevents =null; 
																	if (getResult != null) {
																		getLogevents = getResult
																				.getEvents();
																		
																		// CloudWatch Logs returns the same forward token
																		// once a stream is exhausted, so the loop stops when
																		// the returned token equals the one just sent. The
																		// first request carries no token, so a non-null
																		// token always causes at least one more call.
																		while (getResult.getNextForwardToken() != null
																				&& !getResult.getNextForwardToken().equals(getLogRequest.getNextToken())) {
																			getLogRequest = new GetLogEventsRequest()
																					.withNextToken(
																							getResult
																									.getNextForwardToken())
																					.withLogGroupName(
																							logGroup)
																					.withLogStreamName(
																							logStreamName)
																					.withStartTime(
																							new Long(
																									startTime))
																					.withEndTime(
																							new Long(
																									endTime))
																					.withStartFromHead(true);
																			getResult = logClient
																					.getLogEvents(getLogRequest);
																			getLogevents
																					.addAll(getResult
																							.getEvents());
																		}
																		
																		if (getLogevents != null) {
																			

																			for (int e = 0; e < getLogevents
																					.size(); e++) {
																				OutputLogEvent logEvent = (OutputLogEvent) getLogevents
																						.get(e);
																				logEventMessage
																						.add(logEvent
																								.getMessage());
																				long timeStamp = logEvent
																						.getTimestamp();
																			}
																		}
																	}
																}
																
																// Streams with no messages in the window are not
																// parsed and get no total in the run table.
																if (matchName != null
																		&& matchName
																				.length() > 0
																		&& logEventMessage
																				.size() > 0) {
																	
																	getLogEventData(
																			matchName,
																			logEventMessage);
																	
																}
															}
														}
														
													}

													// Recorded only after the group was read. A group
													// that raised ResourceNotFoundException (ignored
													// below) is not recorded, so another flow log naming
													// it tries again.
													td_logGroup.add(logGroup);
												} catch (ResourceNotFoundException re) {
												} catch (Exception e) {
													String msg = e.getMessage()
															.toLowerCase();
													// An expired request sets the error flag on the
													// cloud info and restarts the whole collection, and
													// the current call returns at once. The restart
													// is not repeated when it meets the message again.
													if (msg
															.indexOf("request has expired") >= 0
															|| msg
																	.indexOf("request is expired") >= 0) {
														cInfo.setErrorMsg(true);
														retryGetData();
														return;
													}
												}
											}
										}
									}

								} catch (Exception e) {
									// Same expired-request handling as the inner catch, for
									// failures while listing or walking flow logs.
									String msg = e.getMessage().toLowerCase();
									if (msg.indexOf("request has expired") >= 0
											|| msg
													.indexOf("request is expired") >= 0) {
										cInfo.setErrorMsg(true);
										retryGetData();
										return;
									}
								}
							}
						}
					}
				} catch (Exception e) {
					String msg = e.getMessage().toLowerCase();
					if (msg.indexOf("request has expired") >= 0
							|| msg.indexOf("request is expired") >= 0) {
						cInfo.setErrorMsg(true);
						retryGetData();
						return;
					}
				}
			}
			// Releases whatever clients the fields hold at the end of each region's pass.
			cloudConn.disconnectWebClient(logClient);
			cloudConn.disconnectWebClient((AmazonWebServiceClient) ec2Client);
		}
		}

    }
    
    
    // Published order is fixed: index 0 the top list, index 1 the detail table, index 2 the run's
    // per-stream kilobyte table. The same run table object is placed in all three lists.
    ArrayList alData_top_dest = new ArrayList();
    alData_top_dest.add(al_Top_Destination);
    alData_top_dest.add(ht_ddDest);
    alData_top_dest.add(ht_flowLog_DataRun);
    if(alData_top_dest!=null && alData_top_dest.size()>0){
      ht_flowLog_destData.put(reportingName, alData_top_dest);
    }
    
    ArrayList alData_top_src = new ArrayList();
    alData_top_src.add(al_Top_Source);
    alData_top_src.add(ht_ddSrc);
    alData_top_src.add(ht_flowLog_DataRun);
    if(alData_top_src!=null && alData_top_src.size()>0){
      ht_flowLog_srcData.put(reportingName, alData_top_src);
    }
    
    ArrayList alData_top_tot = new ArrayList();
    alData_top_tot.add(al_Top_protocol);
    alData_top_tot.add(ht_ddProto);
    alData_top_tot.add(ht_flowLog_DataRun);
    if(alData_top_tot!=null && alData_top_tot.size()>0){
      ht_flowlog_totData.put(reportingName, alData_top_tot);
    }
    System.out.println(reportingName+" AWSVPCFlowLogBase end to collect flowlogs data at : "+new Date());
    
  } catch(Exception e) {
    // The result lists stay as the empty lists set at the start of the run.
    cloudConn.disconnectWebClient(logClient);
	  cloudConn.disconnectWebClient((AmazonWebServiceClient) ec2Client);
  }
    
    
    
    }
    
    
    /**
     * Restarts the collection after an expired request, without nesting a second restart.
     */
    private void retryGetData() {
      // The flag is set only for the duration of the nested getData call. An expired request met
      // during the retry returns without another restart, and finally clears the flag even if the
      // retry throws.
      if (!expiredRetry) {
        expiredRetry = true;
        try {
          getData();
        } finally {
          expiredRetry = false;
        }
      }
    }

    /**
     * Parses one stream's flow log records. It adds each record to the source, destination and
     * protocol detail tables, and tallies packets and kilobytes per key in three local tables. It
     * appends the top keys of each local table to the run's top lists and stores the stream's
     * total kilobytes under the stream key.
     */
    private void getLogEventData(String logStreamId, ArrayList events){
     
     if(events!=null){
      
      // per-key totals: index 0 holds the packet count, index 1 the kilobytes
      Hashtable ht_ddPro_tmp = new Hashtable();
      Hashtable ht_dd_tmp = new Hashtable();
      Hashtable ht_ddDest_tmp = new Hashtable();
    
      double totMB = 0.0D;
      
      
    for (int m = 0; m < events.size(); m++) {
			String eventIds = (String) events.get(m);
			if(eventIds==null) {
			  continue;
      }
      StringTokenizer strToken = new StringTokenizer(eventIds);
      
      // Records with fewer than 14 whitespace-separated fields are skipped. Only the first 14 are
      // read, in the order taken below, and extra tokens are ignored.
      if(strToken.countTokens()<14){
       continue; 
      }
       
      String version = strToken.nextToken();
			String account = strToken.nextToken();
			String interfaceId = strToken.nextToken();
			String srcIpStr = strToken.nextToken();
			String destIpStr = strToken.nextToken();
			String srcPort = strToken.nextToken();
			String destPort = strToken.nextToken();
			String protocol = strToken.nextToken();
			String packetsStr = strToken.nextToken();
			String bytesStr = strToken.nextToken();
			String startTimeStr = strToken.nextToken();
			String endTimeStr = strToken.nextToken();
			String logStatus = strToken.nextToken();
			String logEventStatus = strToken.nextToken();
			

			
			double bythtVal = 0.00D;
			double packHit = 0.00D;
			Hashtable ddData_hashtable = new Hashtable();
			
			
			// A "-" field counts as zero; any other non-numeric value makes parseDouble throw.
			if (bytesStr != null && !bytesStr.equalsIgnoreCase("-")) {
				bythtVal = Double.parseDouble(bytesStr);
			}
			
			if (packetsStr != null && !packetsStr.equalsIgnoreCase("-")) {
				packHit = Double.parseDouble(packetsStr);
      }

      // Bytes become kilobytes, e.g. 2048 bytes gives 2.0, and add to the stream's kilobyte total.
      if(bythtVal>=0){
        bythtVal = bythtVal / (1024.0);
        totMB = totMB + bythtVal;
      }
      
			// Each record becomes a hashtable of its fields under fixed names. "Bytes" keeps the
			// raw string, not the kilobyte value.
			if(version!=null){
			  ddData_hashtable.put("Version",version);
			}
			if(account!=null) {
			  ddData_hashtable.put("AccountId",account);
			}
			if(interfaceId!=null){
			  ddData_hashtable.put("Interface",interfaceId);
			}
			if(srcIpStr!=null){
			  ddData_hashtable.put("Src_address",srcIpStr);
			}
			if(destIpStr!=null){
			  ddData_hashtable.put("Dest_address",destIpStr);
			}
			if(srcPort!=null){
			  ddData_hashtable.put("Src_port",srcPort);
			}
			if(destPort!=null){
			  ddData_hashtable.put("Dest_port",destPort);
			}
			if(protocol!=null){
			  ddData_hashtable.put("Protocol",protocol);
			}
			if(packetsStr!=null){
			  ddData_hashtable.put("Packets",packetsStr);
			}
			if(bythtVal>=0){
			  ddData_hashtable.put("Bytes",bytesStr);
			}
			if(startTimeStr!=null){
			  ddData_hashtable.put("Start_time",startTimeStr);
			}
			if(endTimeStr!=null){
			  ddData_hashtable.put("End_time",endTimeStr);
			}
			if(logStatus!=null){
			  ddData_hashtable.put("Log_action",logStatus);
			}
			if(logEventStatus!=null){
			  ddData_hashtable.put("Log_state",logEventStatus);
			}
      
      // A "-" source leaves the key empty. The empty key always takes the else branch, so each
      // such record replaces the previous one under "".
      String strStreamDest = "";
			if (srcIpStr != null && !srcIpStr.equalsIgnoreCase("-")) {
			  strStreamDest = logStreamId + "/" + srcIpStr;
			}


			// An existing key adds this record's packets to index 0 and kilobytes to index 1. For
			// example, [10.0, 2.0] followed by a record of 5 packets and 1024 bytes becomes [15.0,
			// 3.0].
			if (strStreamDest != null && strStreamDest.length()>0 && ht_dd_tmp.containsKey(strStreamDest)) {
				
				ArrayList list_hashtable_ddSrc = (ArrayList) ht_dd_tmp
						.get(strStreamDest);
				if(list_hashtable_ddSrc!=null && list_hashtable_ddSrc.size()>=2){
					double packetVal = 0.00D;
					double byteHit = 0.00D;
				
				if (list_hashtable_ddSrc != null) {
					Double byteHitObj = (Double) list_hashtable_ddSrc.get(0);
					if(byteHitObj!=null){
					  double prevVal = byteHitObj.doubleValue();
					  
					  if(prevVal>=0 && packHit>=0){
					    byteHit = prevVal + packHit;
					  }
					}
				}
				if (list_hashtable_ddSrc != null) {
					Double packetHitObj = (Double) list_hashtable_ddSrc.get(1);
					if(packetHitObj!=null){
					  double prevVal = packetHitObj.doubleValue();
					  if(bythtVal>=0 && prevVal>=0){
					    packetVal = prevVal + bythtVal;
					  }
					}
				}
				list_hashtable_ddSrc.set(0,new Double(byteHit));
				list_hashtable_ddSrc.set(1,new Double(packetVal));
        }
				// The detail list for the key was created alongside its totals entry, so it is
				// present whenever the totals key is.
				ArrayList list_hashtable_ddSrc_data = (ArrayList) ht_ddSrc.get(strStreamDest);
				list_hashtable_ddSrc_data.add(ddData_hashtable);
				ht_ddSrc.put(strStreamDest,list_hashtable_ddSrc_data);
			} else {
				// First record for this key in this stream: the totals start from this record's
				// values and the detail list from this record.
				ArrayList list_hashtable_ddSrc = new ArrayList();
				list_hashtable_ddSrc.add(new Double(packHit));
				list_hashtable_ddSrc.add(new Double(bythtVal));
				ht_dd_tmp.put(strStreamDest, list_hashtable_ddSrc);
				ArrayList  temp = new ArrayList ();
				temp.add(ddData_hashtable);
				ht_ddSrc.put(strStreamDest,temp);
			}
			strStreamDest = "";
			// Destination keys follow the same rules as source keys, including the empty key for
			// "-".
			if (destIpStr != null && !destIpStr.equalsIgnoreCase("-")) {
			  strStreamDest = logStreamId + "/" + destIpStr;
			}
			if (strStreamDest != null && strStreamDest.length()>0 && ht_ddDest_tmp.containsKey(strStreamDest)) {
				
				ArrayList list_hashtable_ddDest = (ArrayList) ht_ddDest_tmp
						.get(strStreamDest);
				if(list_hashtable_ddDest==null){
					list_hashtable_ddDest = new ArrayList();
				}
				if(list_hashtable_ddDest!=null && list_hashtable_ddDest.size()>=2){
					double packetVal = 0.00D;
					double byteHit = 0.00D;
				
				if (list_hashtable_ddDest != null) {
					Double byteHitObj = (Double) list_hashtable_ddDest.get(0);
					if(byteHitObj!=null){
					  double prevVal = byteHitObj.doubleValue();
					  
					  if(prevVal>=0 && packHit>=0){
					    byteHit = prevVal + packHit;
					  }
					}
				}
				if (list_hashtable_ddDest != null) {
					Double packetHitObj = (Double) list_hashtable_ddDest.get(1);
					if(packetHitObj!=null){
					  double prevVal = packetHitObj.doubleValue();
					  if(bythtVal>=0 && prevVal>=0){
					    packetVal = prevVal + bythtVal;
					  }
					}
				}
				list_hashtable_ddDest.set(0,new Double(byteHit));
				list_hashtable_ddDest.set(1,new Double(packetVal));
        }
				ArrayList list_hashtable_ddDest_data = (ArrayList) ht_ddDest.get(strStreamDest);
				list_hashtable_ddDest_data.add(ddData_hashtable);
				ht_ddDest.put(strStreamDest,list_hashtable_ddDest_data);
			} else {
				ArrayList  temp = new ArrayList ();
				temp.add(ddData_hashtable);
				ArrayList list_hashtable_ddDest = new ArrayList();
				list_hashtable_ddDest.add(new Double(packHit));
				list_hashtable_ddDest.add(new Double(bythtVal));
				ht_ddDest_tmp.put(strStreamDest, list_hashtable_ddDest);
				
				ht_ddDest.put(strStreamDest,temp);
			}
			// The protocol number is replaced by its name when the table has one; otherwise the
			// raw number is used, and "-" gives an empty name.
			String protocol_val = "";
			if (protocol != null && !protocol.equalsIgnoreCase("-") && ht_Protocol_val!=null && ht_Protocol_val.containsKey(protocol)) {
			  protocol_val = (String) ht_Protocol_val.get(protocol);
			}else  if (protocol != null && !protocol.equalsIgnoreCase("-")  ) {
			  protocol_val = protocol;
			}
			
			strStreamDest = "";
			// protocol_val is never null, so every record gets a non-empty protocol key, e.g.
			// "us-east-1:g1:s1/TCP" for protocol 6, or a key ending in "/" for "-".
			if (protocol_val != null) {
			  strStreamDest = logStreamId + "/" + protocol_val;
			}
			if (strStreamDest != null && strStreamDest.length()>0 && ht_ddPro_tmp.containsKey(strStreamDest)) {
				
				ArrayList list_hashtable_ddProto = (ArrayList) ht_ddPro_tmp
						.get(strStreamDest);
				if(list_hashtable_ddProto==null){
					list_hashtable_ddProto = new ArrayList();
				}
				if(list_hashtable_ddProto!=null && list_hashtable_ddProto.size()>=2){
					double packetVal = 0.00D;
					double byteHit = 0.00D;
				
				if (list_hashtable_ddProto != null) {
					Double byteHitObj = (Double) list_hashtable_ddProto.get(0);
					if(byteHitObj!=null){
					  double prevVal = byteHitObj.doubleValue();
					  
					  if(prevVal>=0 && packHit>=0){
					    byteHit = prevVal + packHit;
					  }
					}
				}
				if (list_hashtable_ddProto != null) {
					Double packetHitObj = (Double) list_hashtable_ddProto.get(1);
					if(packetHitObj!=null){
					  double prevVal = packetHitObj.doubleValue();
					  if(bythtVal>=0 && prevVal>=0){
					    packetVal = prevVal + bythtVal;
					  }
					}
				}
				list_hashtable_ddProto.set(0,new Double(byteHit));
				list_hashtable_ddProto.set(1,new Double(packetVal));
        }
				ArrayList list_hashtable_ddProto_data = (ArrayList) ht_ddProto.get(strStreamDest);
				list_hashtable_ddProto_data.add(ddData_hashtable);
				ht_ddProto.put(strStreamDest,list_hashtable_ddProto_data);
			} else {
				ArrayList  temp = new ArrayList ();
				temp.add(ddData_hashtable);
				ArrayList list_hashtable_ddProto = new ArrayList();
				list_hashtable_ddProto.add(new Double(packHit));
				list_hashtable_ddProto.add(new Double(bythtVal));
				ht_ddPro_tmp.put(strStreamDest, list_hashtable_ddProto);
				
				ht_ddProto.put(strStreamDest,temp);
			}
    
    }

      
      // The top keys are chosen within this stream only, so a run's top lists hold up to top_info
      // entries per stream, not per run.
      ArrayList top_info_protocol = getTopInfoDisplay(ht_ddPro_tmp);
      if (top_info_protocol != null && top_info_protocol.size() > 0) {
        al_Top_protocol.addAll(top_info_protocol);
			}
      ArrayList top_info_destination = getTopInfoDisplay(ht_ddDest_tmp);
      if (top_info_destination != null
					&& top_info_destination.size() > 0) {
        al_Top_Destination.addAll(top_info_destination);
			}
      ArrayList top_info_source = getTopInfoDisplay(ht_dd_tmp);
			if (top_info_source != null && top_info_source.size() > 0) {
        al_Top_Source.addAll(top_info_source);
			}
      
      // The stream's summed kilobytes, stored under the stream key in the run table shared by all
      // three result lists.
      if(totMB>=0){
        ht_flowLog_DataRun.put(logStreamId,new Double(totMB));
      }
      
		}
    }

	/**
	 * Ranks a table of key to [packets, kilobytes] by kilobytes and returns up to top_info
	 * single-entry hashtables, largest first. It returns null for a null or empty table. Keys
	 * whose lists hold fewer than two values rank as zero.
	 */
	public ArrayList getTopInfoDisplay(Hashtable ddHT) {

		if (ddHT == null || ddHT.size() == 0) {
			return null;
		}
		ArrayList top_tmp = new ArrayList();
		int size = ddHT.size();
		double allValues[] = new double[size];
		Hashtable ipKeys[] = new Hashtable[size];
		Enumeration enumKeys = ddHT.keys();
		int k = 0;
		while (enumKeys.hasMoreElements()) {
			String key = (String) enumKeys.nextElement();
			ArrayList listInfo = (ArrayList) ddHT.get(key);
			if (listInfo != null && listInfo.size() >= 2) {
				double a = 0;
				double b = 0;
				// Ranking uses index 1, the kilobytes, not the packet count.
				Double ax = (Double) listInfo.get(1);
				if (ax != null) {
					allValues[k] = ax.doubleValue();
				}
			}
			// Each key is wrapped with its totals in its own hashtable, so the parallel arrays can
			// be swapped together while sorting.
			Hashtable ht = new Hashtable();
			ht.put(key, listInfo);
			ipKeys[k] = ht;
			k++;
		}
		// sort descending by kilobytes
		for (int l = 0; l < size; l++) {
			// For each position l, the value there is swapped with any smaller value before it, so
			// positions 0 to l end up in descending order. For example, [3, 7, 1] becomes [7, 3,
			// 1]. Keys with equal values keep the table's enumeration order, which Hashtable does
			// not define.
			for (int n = 0; n < l; n++) {
				if (allValues[l] > allValues[n]) {
					double d = allValues[l];
					allValues[l] = allValues[n];
					allValues[n] = d;
					Hashtable temp = ipKeys[l];
					ipKeys[l] = ipKeys[n];
					ipKeys[n] = temp;
				}
			}
		}
		int m = 0;
		// With kilobytes [7, 3, 1] and top_info 2, the entries for 7 and 3 are returned; a
		// top_info of zero or less returns an empty list.
		for (; (m < allValues.length && m < top_info); m++) {
			Hashtable t2 = ipKeys[m];
			if (t2 != null && t2.size() > 0) {
				top_tmp.add(t2);
			}
		}
		return top_tmp;

	}

  /**
   * Exact matches pass regardless of case. Otherwise one leading "*" is stripped, everything from
   * the first remaining "*" is cut, and the result must appear in the input as a case-sensitive
   * substring. For example, "us-*" and "*east*" both match "us-east-1", and a plain "east" matches
   * it too. A pattern of "*" reduces to the empty string and matches any input. A null argument
   * returns false.
   */
  public boolean isPaternMatch(String in, String pat){
    
    if(in!=null && pat!=null){
      String searColStr = "";
      if(in.equalsIgnoreCase(pat)){
        return true;
      }else if(pat.startsWith("*")){
        pat = pat.substring(pat.indexOf("*")+1);
      }
      
      if(pat.endsWith("*")){
        searColStr = pat.substring(0,pat.indexOf("*"));
      }else{
        searColStr = pat;
      }
      
      if(in.indexOf(searColStr)!=-1){
        System.out.println(" [AWSVPCFlowLogBase] paternMatch true : "+in+" : "+searColStr);
        return true;
      }else{
        return false;
      }
    }
  
  
    return false;
  }
  
  /**
   * Prints a fixed line and does not call any of the collection code.
   */
  public static void main(String args[]){
    
    System.out.println("Hello World!");
    
  }
  
  
}
