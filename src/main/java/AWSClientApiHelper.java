import com.eg.EgInstallInfo;
import com.amazonaws.services.appstream.AmazonAppStreamClient;
import com.amazonaws.services.appstream.model.AmazonAppStreamException;
import com.amazonaws.services.appstream.model.DescribeFleetsRequest;
import com.amazonaws.services.appstream.model.DescribeFleetsResult;
import com.amazonaws.services.appstream.model.DescribeSessionsRequest;
import com.amazonaws.services.appstream.model.DescribeSessionsResult;
import com.amazonaws.services.appstream.model.Fleet;
import com.amazonaws.services.appstream.model.ListAssociatedStacksRequest;
import com.amazonaws.services.appstream.model.ListAssociatedStacksResult;
import com.amazonaws.services.appstream.model.Session;
import com.amazonaws.services.costexplorer.AWSCostExplorerClient;
import com.amazonaws.services.costexplorer.model.AWSCostExplorerException;
import com.amazonaws.services.costexplorer.model.DateInterval;
import com.amazonaws.services.costexplorer.model.Dimension;
import com.amazonaws.services.costexplorer.model.DimensionValues;
import com.amazonaws.services.costexplorer.model.DimensionValuesWithAttributes;
import com.amazonaws.services.costexplorer.model.Expression;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageRequest;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageResult;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageWithResourcesRequest;
import com.amazonaws.services.costexplorer.model.GetCostAndUsageWithResourcesResult;
import com.amazonaws.services.costexplorer.model.GetDimensionValuesRequest;
import com.amazonaws.services.costexplorer.model.GetDimensionValuesResult;
import com.amazonaws.services.costexplorer.model.GetTagsRequest;
import com.amazonaws.services.costexplorer.model.GetTagsResult;
import com.amazonaws.services.costexplorer.model.Group;
import com.amazonaws.services.costexplorer.model.GroupDefinition;
import com.amazonaws.services.costexplorer.model.GroupDefinitionType;
import com.amazonaws.services.costexplorer.model.MetricValue;
import com.amazonaws.services.costexplorer.model.ResultByTime;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Address;
import com.amazonaws.services.ec2.model.AmazonEC2Exception;
import com.amazonaws.services.ec2.model.CustomerGateway;
import com.amazonaws.services.ec2.model.DescribeAddressesRequest;
import com.amazonaws.services.ec2.model.DescribeAddressesResult;
import com.amazonaws.services.ec2.model.DescribeCustomerGatewaysRequest;
import com.amazonaws.services.ec2.model.DescribeCustomerGatewaysResult;
import com.amazonaws.services.ec2.model.DescribeDhcpOptionsRequest;
import com.amazonaws.services.ec2.model.DescribeDhcpOptionsResult;
import com.amazonaws.services.ec2.model.DescribeEgressOnlyInternetGatewaysRequest;
import com.amazonaws.services.ec2.model.DescribeEgressOnlyInternetGatewaysResult;
import com.amazonaws.services.ec2.model.DescribeInternetGatewaysRequest;
import com.amazonaws.services.ec2.model.DescribeInternetGatewaysResult;
import com.amazonaws.services.ec2.model.DescribeNatGatewaysRequest;
import com.amazonaws.services.ec2.model.DescribeNatGatewaysResult;
import com.amazonaws.services.ec2.model.DescribeNetworkAclsRequest;
import com.amazonaws.services.ec2.model.DescribeNetworkAclsResult;
import com.amazonaws.services.ec2.model.DescribeRouteTablesRequest;
import com.amazonaws.services.ec2.model.DescribeRouteTablesResult;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsRequest;
import com.amazonaws.services.ec2.model.DescribeSecurityGroupsResult;
import com.amazonaws.services.ec2.model.DescribeSubnetsRequest;
import com.amazonaws.services.ec2.model.DescribeSubnetsResult;
import com.amazonaws.services.ec2.model.DescribeVpcEndpointServiceConfigurationsRequest;
import com.amazonaws.services.ec2.model.DescribeVpcEndpointServiceConfigurationsResult;
import com.amazonaws.services.ec2.model.DescribeVpcEndpointsRequest;
import com.amazonaws.services.ec2.model.DescribeVpcEndpointsResult;
import com.amazonaws.services.ec2.model.DescribeVpcPeeringConnectionsRequest;
import com.amazonaws.services.ec2.model.DescribeVpcPeeringConnectionsResult;
import com.amazonaws.services.ec2.model.DescribeVpcsRequest;
import com.amazonaws.services.ec2.model.DescribeVpcsResult;
import com.amazonaws.services.ec2.model.DescribeVpnConnectionsRequest;
import com.amazonaws.services.ec2.model.DescribeVpnConnectionsResult;
import com.amazonaws.services.ec2.model.DescribeVpnGatewaysRequest;
import com.amazonaws.services.ec2.model.DescribeVpnGatewaysResult;
import com.amazonaws.services.ec2.model.DhcpConfiguration;
import com.amazonaws.services.ec2.model.DhcpOptions;
import com.amazonaws.services.ec2.model.EgressOnlyInternetGateway;
import com.amazonaws.services.ec2.model.InternetGateway;
import com.amazonaws.services.ec2.model.InternetGatewayAttachment;
import com.amazonaws.services.ec2.model.NatGateway;
import com.amazonaws.services.ec2.model.NatGatewayAddress;
import com.amazonaws.services.ec2.model.NetworkAcl;
import com.amazonaws.services.ec2.model.NetworkAclAssociation;
import com.amazonaws.services.ec2.model.RouteTable;
import com.amazonaws.services.ec2.model.RouteTableAssociation;
import com.amazonaws.services.ec2.model.SecurityGroup;
import com.amazonaws.services.ec2.model.ServiceConfiguration;
import com.amazonaws.services.ec2.model.Subnet;
import com.amazonaws.services.ec2.model.Tag;
import com.amazonaws.services.ec2.model.Vpc;
import com.amazonaws.services.ec2.model.VpcAttachment;
import com.amazonaws.services.ec2.model.VpcEndpoint;
import com.amazonaws.services.ec2.model.VpcPeeringConnection;
import com.amazonaws.services.ec2.model.VpcPeeringConnectionStateReason;
import com.amazonaws.services.ec2.model.VpcPeeringConnectionVpcInfo;
import com.amazonaws.services.ec2.model.VpnConnection;
import com.amazonaws.services.ec2.model.VpnGateway;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancingClient;
import com.amazonaws.services.elasticloadbalancing.model.DescribeInstanceHealthRequest;
import com.amazonaws.services.elasticloadbalancing.model.DescribeInstanceHealthResult;
import com.amazonaws.services.elasticloadbalancing.model.DescribeLoadBalancerAttributesRequest;
import com.amazonaws.services.elasticloadbalancing.model.DescribeLoadBalancerAttributesResult;
import com.amazonaws.services.elasticloadbalancing.model.DescribeLoadBalancersRequest;
import com.amazonaws.services.elasticloadbalancing.model.DescribeLoadBalancersResult;
import com.amazonaws.services.elasticloadbalancing.model.InstanceState;
import com.amazonaws.services.elasticloadbalancing.model.LoadBalancerAttributes;
import com.amazonaws.services.elasticloadbalancing.model.LoadBalancerDescription;
import com.amazonaws.services.elasticloadbalancingv2.model.Action;
import com.amazonaws.services.elasticloadbalancingv2.model.AmazonElasticLoadBalancingException;
import com.amazonaws.services.elasticloadbalancingv2.model.AvailabilityZone;
import com.amazonaws.services.elasticloadbalancingv2.model.Certificate;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeListenersRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeListenersResult;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetGroupsRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetGroupsResult;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetHealthRequest;
import com.amazonaws.services.elasticloadbalancingv2.model.DescribeTargetHealthResult;
import com.amazonaws.services.elasticloadbalancingv2.model.Listener;
import com.amazonaws.services.elasticloadbalancingv2.model.LoadBalancer;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetDescription;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetGroup;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetHealth;
import com.amazonaws.services.elasticloadbalancingv2.model.TargetHealthDescription;
import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.lambda.model.AWSLambdaException;
import com.amazonaws.services.lambda.model.FunctionConfiguration;
import com.amazonaws.services.lambda.model.ListFunctionsRequest;
import com.amazonaws.services.lambda.model.ListFunctionsResult;
import com.amazonaws.services.logs.AWSLogsClient;
import com.amazonaws.services.logs.model.AWSLogsException;
import com.amazonaws.services.logs.model.DescribeLogGroupsRequest;
import com.amazonaws.services.logs.model.DescribeLogGroupsResult;
import com.amazonaws.services.logs.model.DescribeLogStreamsRequest;
import com.amazonaws.services.logs.model.DescribeLogStreamsResult;
import com.amazonaws.services.logs.model.GetLogEventsRequest;
import com.amazonaws.services.logs.model.GetLogEventsResult;
import com.amazonaws.services.logs.model.LogGroup;
import com.amazonaws.services.logs.model.LogStream;
import com.amazonaws.services.logs.model.OutputLogEvent;
import com.amazonaws.services.organizations.AWSOrganizationsClient;
import com.amazonaws.services.organizations.model.Account;
import com.amazonaws.services.organizations.model.DescribeAccountRequest;
import com.amazonaws.services.organizations.model.DescribeAccountResult;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.Bucket;
import com.amazonaws.services.s3.model.GetBucketPolicyStatusRequest;
import com.amazonaws.services.s3.model.GetBucketPolicyStatusResult;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.ListBucketsRequest;
import com.amazonaws.services.s3.model.PolicyStatus;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.TransferManagerBuilder;
import com.amazonaws.services.support.AWSSupportClient;
import com.amazonaws.services.support.model.AWSSupportException;
import com.amazonaws.services.support.model.DescribeTrustedAdvisorCheckSummariesRequest;
import com.amazonaws.services.support.model.DescribeTrustedAdvisorCheckSummariesResult;
import com.amazonaws.services.support.model.DescribeTrustedAdvisorChecksRequest;
import com.amazonaws.services.support.model.DescribeTrustedAdvisorChecksResult;
import com.amazonaws.services.support.model.TrustedAdvisorCategorySpecificSummary;
import com.amazonaws.services.support.model.TrustedAdvisorCheckDescription;
import com.amazonaws.services.support.model.TrustedAdvisorCheckSummary;
import com.amazonaws.services.support.model.TrustedAdvisorCostOptimizingSummary;
import com.amazonaws.services.workspaces.AmazonWorkspacesClient;
import com.amazonaws.services.workspaces.model.AmazonWorkspacesException;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesConnectionStatusRequest;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesConnectionStatusResult;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesRequest;
import com.amazonaws.services.workspaces.model.DescribeWorkspacesResult;
import com.amazonaws.services.workspaces.model.Workspace;
import com.amazonaws.services.workspaces.model.WorkspaceConnectionStatus;
import com.amazonaws.services.workspaces.model.WorkspaceProperties;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Every method creates its own service clients, so an instance carries only its reporting-name
 * identity, its lock string and a per-instance S3 table. The static tables are what connect
 * separate instances built for the same reporting name.
 */
class AWSClientApiHelper
{
	/**
	 * This class queries AWS API(s) for the specified region and returns the data required.
	 */
	private String reportingName = "";
	/**
	 * When true, methods print raw responses and the tables they build to standard output. It
	 * starts false and is never assigned in this class, so those prints are off.
	 */
	private boolean debugenable = false;
	/**
	 * Static cache shared by every helper in the process. It maps a reporting name to the last
	 * table built by getEC2InstanceCost and is read back, instead of calling Cost Explorer, while
	 * the paired timestamp says the last refresh is recent.
	 */
	public static Hashtable ht_EC2InstanceCost = new Hashtable();
	/**
	 * Maps a reporting name to the System.currentTimeMillis value of the last getEC2InstanceCost
	 * refresh. It is written after each fetch, whether the fetch succeeded or not, so the cache
	 * window counts from the end of the fetch.
	 */
	public static Hashtable ht_EC2InstanceCostLastUpdated = new Hashtable();
	
	/**
	 * The same caching pair as above, for getEC2OthersCost. Keeping separate tables lets the two
	 * cost queries refresh on their own schedules even though they share one lock.
	 */
	public static Hashtable ht_EC2OthersCost = new Hashtable();
	public static Hashtable ht_EC2OthersCostLastUpdated = new Hashtable();
	
	/**
	 * Lock object for this reporting name. The constructor replaces the empty string with the
	 * single instance stored in syncStringHash, so every helper built for the same reporting name
	 * synchronizes on the same object in the cost methods.
	 */
	public String syncString = "";
	/**
	 * Guards syncStringHash while a constructor looks up or registers the lock for its reporting
	 * name. Because it is a string literal, Java interns it, so it is one object across the whole
	 * JVM.
	 */
	public static String globalSync = "AWSBill";
	/**
	 * Maps a reporting name to its lock string. An entry is added the first time a name is seen
	 * and is never removed.
	 */
	private static Hashtable syncStringHash = new Hashtable();
	
	/**
	 * Supplies the reporting name, service name, access type, measure time, error flag and
	 * workspace log groups. Only the constructor and getLogGrpEvtForWorkSp test it for null; the
	 * other methods need it to be non-null.
	 */
	private CloudInfo cInfo = null;
	/**
	 * Holds "reportingName#serviceName" and is set by the constructor. getLogGrpEvtForWorkSp
	 * appends "#region" to it to key ht_wrkSpLogLastRun, so each reporting name, service and
	 * region keeps its own log-reading window.
	 */
	private String str_index = "";
	/**
	 * Maps the key described above to the end time, in milliseconds, of the last workspace log
	 * read. The next read starts from that time.
	 */
	private static Hashtable ht_wrkSpLogLastRun = new Hashtable();
	/**
	 * Maps a reporting name to the time of the last getS3BucketData call. It is public and static,
	 * so every helper for that reporting name shares one cache window.
	 */
	public static Hashtable ht_s3DataLastTimeHash = new Hashtable();
	/**
	 * Maps a reporting name to the bucket table built by the last complete getS3BucketData run. It
	 * is held per helper instance and read back when a call falls inside the cache window.
	 */
	private Hashtable ht_s3Data = new Hashtable();
	/**
	 * The same pair for getS3ExternalTestData: the time of its last call and its last result for
	 * each reporting name. Both tables are static.
	 */
	private static Hashtable ht_s3ExtrnlDataLastTimeHash = new Hashtable();
	private static Hashtable ht_s3ExternalData = new Hashtable();
	/**
	 * Install directory. getS3ExternalTestData builds its upload file path under lib and its
	 * temporary download path under agent/logs from it.
	 */
	String filePath = EgInstallInfo.getInstallDir();
	
	/**
	 * Binds the helper to a reporting name and fetches that name's shared lock. With a null cInfo,
	 * the reporting name and str_index stay empty, so all such helpers share the lock registered
	 * for the empty name.
	 */
	public AWSClientApiHelper(CloudInfo cInfo)
	{
		this.cInfo = cInfo;
		if (cInfo != null)
		{
			reportingName = cInfo.getReportingName();
			String servicename = cInfo.getServiceName();
			// Example: reporting name "acct1" and service "AWS" give "acct1#AWS".
			this.str_index = this.reportingName + "#" + servicename;
		}
		// Lookup and insert happen under one global lock, so two helpers constructed at the same
		// time for the same name cannot register two different lock objects.
		synchronized(globalSync)
		{
			syncString = (String)syncStringHash.get(reportingName);
			if(syncString == null)
			{
				// new String creates a distinct object rather than reusing an interned literal.
				// Synchronizing on it therefore cannot collide with unrelated code that locks an
				// equal constant string.
				syncString = new String(reportingName);
				syncStringHash.put(reportingName, syncString);
			}
			// Re-reading the table yields the registered object in both branches: the one found
			// earlier or the one just stored.
			syncString = (String)syncStringHash.get(reportingName);
		}
	}
	
	/**
	 * Lists every S3 bucket the configured credentials can see. It returns bucket name mapped to
	 * an inner table holding "created_date" (the creation Date's toString), "bucket_region" and
	 * "isPublicBucket" (a Boolean). It builds its own connection from cInfo rather than taking one
	 * from the caller, and serves the cached table when called again within 90% of the measure
	 * time.
	 */
	public Hashtable getS3BucketData()
	{
		Hashtable ht_s3BkData = new Hashtable();
		AmazonS3Client s3Client = null;
		CloudConnection cldConn = null;
		try
		{
			// The new time is written before the window test. Every call, including one answered
			// from the cache, therefore moves the start of the window to now.
			Long lasttime = (Long)ht_s3DataLastTimeHash.get(reportingName);
			long currenttime = System.currentTimeMillis();
			ht_s3DataLastTimeHash.put(reportingName, new Long(currenttime));
			long lastMonitoredSysCpuTime = 0L;
			// With no earlier call, the last time stays 0. The difference is then the full clock
			// value, so the first call always queries S3.
			if(lasttime != null)
			{
				lastMonitoredSysCpuTime = lasttime.longValue();
			}
			// Example: a measure time of 300000 gives a window of 270000. A call 200000 after the
			// previous one returns the cached table; a call 280000 after it runs the queries.
			if((currenttime - lastMonitoredSysCpuTime) < 0.9 * cInfo.getMeasureTime())
			{
				ht_s3BkData = (Hashtable)ht_s3Data.get(reportingName);
				return ht_s3BkData;
			}
			String accessType = null;
			cldConn = null;
			accessType = cInfo.getAccessType();
			// Only the access type "Role_Based", in any letter case, selects role-based
			// credentials. Null or any other value uses access keys.
			if ((accessType != null) && (accessType.equalsIgnoreCase("Role_Based"))) 
			{
				cldConn = new RoleBasedCloudConnection(cInfo);
			} 
			else 
			{
				// If Access Type is null or anything other than Role_Based,
				// use AccessKeyBasedCloudConnection. It's a default cloud connection type.
				cldConn = new AccessKeyBasedCloudConnection(cInfo);
			}
			if(debugenable)
				System.out.println(reportingName + " : " +accessType + " [AWSClientApiHelper] AccessKey cldConn : " + cldConn);
			s3Client = cldConn.getAWSS3ConnectionWithoutUrl();
			ListBucketsRequest listBucketsRequest = new ListBucketsRequest();
			if(s3Client != null)
			{
				// One listBuckets call supplies every bucket this method reports, across all
				// regions.
				List<Bucket> bucketList = s3Client.listBuckets(listBucketsRequest);
				if (bucketList != null)
				{
					for (int i = 0; i < bucketList.size(); i++)
					{
						// Each bucket has its own try. A failure on one bucket, such as a location
						// request that throws, skips only that bucket, and the loop continues with
						// the rest.
						try 
						{
							Bucket bucket = bucketList.get(i);
							if(bucket != null)
							{	
								String bucketName = bucket.getName();
								String regionName = "-";
								if (bucketName != null) 
								{
									// The region comes from a separate getBucketLocation request
									// for each bucket, so the number of S3 calls grows with the
									// bucket count.
									regionName = s3Client.getBucketLocation(bucketName);
									boolean isPublicBucket = false;
									// Any failure of the policy-status request, whatever the
									// reason, leaves isPublicBucket false instead of dropping the
									// bucket.
									try
									{
										GetBucketPolicyStatusResult result = s3Client.getBucketPolicyStatus(new GetBucketPolicyStatusRequest().withBucketName(bucketName));
										if(result != null)
										{
											PolicyStatus pstatus = result.getPolicyStatus();
											if(pstatus != null)
											{
												isPublicBucket = pstatus.getIsPublic();
											}
										}
									}
									catch(Exception e)
									{	
										// do nothing..
									}
	
									String creationDate = bucket.getCreationDate().toString();
	
									// Creation date, region and public flag go into one inner
									// table, so callers can read each by name.
									Hashtable ht_extraBkInfo = new Hashtable();
									ht_extraBkInfo.put("created_date", creationDate);
									ht_extraBkInfo.put("bucket_region", regionName);
									ht_extraBkInfo.put("isPublicBucket", isPublicBucket);
									ht_s3BkData.put(bucketName, ht_extraBkInfo);
								}
							}
						}
						catch(Exception e1)
						{
							// do nothing..
						}
					}
				}
			}
			// The table is stored for the cache only when the loop finishes without an exception
			// reaching the outer handlers.
			ht_s3Data.put(reportingName, ht_s3BkData);
			cldConn.disconnectWebClient(s3Client);
		}
		catch(AmazonS3Exception es3exc)
		{
			// Only messages containing "request has expired" or "request is expired", after
			// lowercasing, lead to a retry. Any other S3 error returns the table built so far.
			String EMessg = es3exc.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				// The flag set just before this call is also what makes getS3ExternalTestData skip
				// its cache on its next call.
				ht_s3BkData = getS3BucketData();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return ht_s3BkData;
	}
	
	
	/**
	 * Lists every Lambda function in the region and returns function name mapped to a table. The
	 * table holds whichever of "state", "runTime", "lastUpdate" and "lastModified" are non-null
	 * for that function.
	 */
	public Hashtable getLambdaFunctions(CloudConnection cldConn ,String regionName)
	{
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper lambda region : " + regionName);
		Hashtable ht_lbFunc = new Hashtable();
		String funcName = null;
		try
		{
			if(cldConn != null)
			{
				AWSLambdaClient awsLambCon = cldConn.getAWSLambdaConection(regionName);
				if(awsLambCon != null)
				{
					ListFunctionsResult listFunctionsResult = awsLambCon.listFunctions(new ListFunctionsRequest());
					if(listFunctionsResult != null)
					{
						// Copying the first page into a new ArrayList lets the following pages be
						// appended with addAll.
						List<FunctionConfiguration> ht_funcConfig = new ArrayList<FunctionConfiguration>(listFunctionsResult.getFunctions());
						String nextMarker = listFunctionsResult.getNextMarker();
						// Each response's NextMarker is sent back until it comes back null or
						// empty. With three pages the loop runs twice, and the list then holds the
						// functions of all three pages.
						while(nextMarker != null && nextMarker.length() > 0)
						{
							ListFunctionsResult nextPage = awsLambCon.listFunctions(new ListFunctionsRequest().withMarker(nextMarker));
							ht_funcConfig.addAll(nextPage.getFunctions());
							nextMarker = nextPage.getNextMarker();
						}
						Iterator itr = ht_funcConfig.iterator();
						while(itr.hasNext())
						{
							try
							{
								FunctionConfiguration FunConfig = (FunctionConfiguration)itr.next();
								if(FunConfig != null)
								{
									// Hashtable rejects null values, which is why each field is
									// added only when present.
									Hashtable ht_funcFinalDet = new Hashtable();
									funcName = FunConfig.getFunctionName();
									Long codeSize = FunConfig.getCodeSize();
									Integer memSize = FunConfig.getMemorySize();
									String state = FunConfig.getState();
									if(state != null)
										ht_funcFinalDet.put("state", state);
									String runTime = FunConfig.getRuntime();
									if(runTime != null)
										ht_funcFinalDet.put("runTime", runTime);
									String lastUpdate = FunConfig.getLastUpdateStatus();
									if(lastUpdate != null)
										ht_funcFinalDet.put("lastUpdate", lastUpdate);
									String lastModified = FunConfig.getLastModified();
									if(lastModified != null)
										ht_funcFinalDet.put("lastModified", lastModified);
									// Hashtable also rejects a null key, so a function without a
									// name throws here and is skipped by the generic catch. If a
									// name repeats, the later entry is kept.
									ht_lbFunc.put(funcName, ht_funcFinalDet);
								}
							}
							catch(AWSLambdaException elam)
							{
								// An expired request replaces everything collected so far with the
								// result of a fresh call and ends the loop.
								String EMessg = elam.getMessage();
								EMessg = EMessg.toLowerCase();
								if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
								{
									// Request has expired, so flag the error and call the function again
									cInfo.setErrorMsg(true);
									ht_lbFunc = getLambdaFunctions(cldConn , regionName);
									break;
								}
							}
							catch(Exception e)
							{
								// do nothing..
							}
						}
					}
				}
			}
		}
		catch(AWSLambdaException elam)
		{
			// The same expired-request rule applies to failures of the listing calls themselves.
			// Other errors return what was collected, which may be an empty table.
			String EMessg = elam.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				ht_lbFunc = getLambdaFunctions(cldConn, regionName);
			}
		}
		catch(Exception e)
		{
			// do nothing..
		}

		return ht_lbFunc;
	}
	
	/**
	 * Describes the region's classic load balancers and returns load balancer name mapped to a
	 * table. The table holds "AvailabilityZone" (comma-joined), "DnsName", the instance lists
	 * "HealthyHost", "UnHealthyHost" and "OtherHost", "crossZone" and "scheme". The listing, plus
	 * a health request and an attribute request per load balancer, all use one client, which is
	 * released in the finally block.
	 */
	public Hashtable getClasicElbAPIData(CloudConnection cldConn , String regionName)
	{
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper classic elb region : " + regionName);
		Hashtable ht_elbData = new Hashtable();
		AmazonElasticLoadBalancingClient elbClient = null;
	
		try
		{
			if(cldConn != null)
			{
				elbClient = cldConn.getAWSClasicELBConnection(regionName);
				if(elbClient != null)
				{
					DescribeLoadBalancersResult loadBalancerResult = elbClient.describeLoadBalancers(new DescribeLoadBalancersRequest());
					if(loadBalancerResult != null)
					{
						List<LoadBalancerDescription> loadBalancerDescriptions = loadBalancerResult.getLoadBalancerDescriptions();
						if(loadBalancerDescriptions != null)
						{
							Iterator loadBalancerDescriptionsiterator = loadBalancerDescriptions.iterator();
							while(loadBalancerDescriptionsiterator.hasNext())
							{
								try
								{
									// Everything for one load balancer sits in this try. An
									// exception at any step, such as a missing cross-zone
									// attribute, leaves that load balancer out of the result while
									// the others are still collected.
									LoadBalancerDescription loadBalancerDescription = (LoadBalancerDescription)loadBalancerDescriptionsiterator.next();
									String loadBlncrNme = loadBalancerDescription.getLoadBalancerName();
									// A load balancer without a name cannot be used as a table key
									// or in the health request, so it is skipped.
									if(loadBlncrNme == null)
										continue;
									
									List<String> azList = loadBalancerDescription.getAvailabilityZones();
									// Zones are joined with a leading comma that is stripped
									// afterwards. ["us-east-1a","us-east-1b"] builds
									// ",us-east-1a,us-east-1b" and ends as
									// "us-east-1a,us-east-1b"; no zones leaves "".
									String availabilityZones = "";
									if(azList != null)
									{
										Iterator it = azList.iterator();
										while(it.hasNext())
										{
											String str = (String)it.next();
											if(str != null)
												availabilityZones += ","+str;
										}
									}
									if((availabilityZones != null) && (availabilityZones.startsWith(",")))
										availabilityZones = availabilityZones.substring(1);
									
									String DNSName = loadBalancerDescription.getDNSName();
									
									ArrayList ht_healthHist = new ArrayList();
									ArrayList ht_uhealthHist = new ArrayList();
									ArrayList ht_otherHist = new ArrayList();
									List instanceList = loadBalancerDescription.getInstances();
										
									// Health is requested only for load balancers that have
									// registered instances. Otherwise all three host lists stay
									// empty.
									if((instanceList != null) && (instanceList.size() > 0))
									{
										DescribeInstanceHealthResult describeInstanceHealthResult = elbClient.describeInstanceHealth(new DescribeInstanceHealthRequest(loadBlncrNme).withInstances(instanceList));
										if(describeInstanceHealthResult != null)
										{
											List<InstanceState> instanStatesList = describeInstanceHealthResult.getInstanceStates();
											if(instanStatesList != null)
											{
												Iterator insIt = instanStatesList.iterator();
												while(insIt.hasNext())
												{
													InstanceState inStateObj = (InstanceState)insIt.next();
													
													String instunce_id = inStateObj.getInstanceId();
													// Instances without an ID are skipped.
													if(instunce_id == null)
														continue;
													
													String reason_code = inStateObj.getReasonCode();
													String description = inStateObj.getDescription();
													String status = inStateObj.getState();
													// The default entry is "id~!~state~!~description".
													// InService entries are rewritten to "id~!~state"
													// without the description, so only out-of-service
													// and other states carry one. An entry with a null
													// state is built but added to no list.
													String insDet = instunce_id + "~!~" + status+"~!~"+description;
													if(status != null)
													{
														// Matching ignores case. Any state other than
														// InService and OutOfService, for example Unknown,
														// goes to the other list.
														if(status.equalsIgnoreCase("InService"))
														{
															insDet = instunce_id + "~!~" + status;
															ht_healthHist.add(insDet);
														}
														else if(status.equalsIgnoreCase("OutOfService"))
														{
															ht_uhealthHist.add(insDet);
														}
														else
														{
															ht_otherHist.add(insDet);
														}
													}
												}
											}
										}
										
									}
									Boolean crossZone = null;
									// Attributes are requested for every load balancer, whether or
									// not it has instances.
									DescribeLoadBalancerAttributesResult describeLoadBalancerAttributesResult = elbClient.describeLoadBalancerAttributes(new DescribeLoadBalancerAttributesRequest().withLoadBalancerName(loadBlncrNme));
									if(describeLoadBalancerAttributesResult != null)
									{
										LoadBalancerAttributes loadBalancerAttributes = describeLoadBalancerAttributesResult.getLoadBalancerAttributes();
										if(loadBalancerAttributes != null)
										{
											crossZone = loadBalancerAttributes.getCrossZoneLoadBalancing().getEnabled();
										}
									}
									
									String scheme = loadBalancerDescription.getScheme();
									Hashtable ht_loadBlance = new Hashtable();
									ht_loadBlance.put("AvailabilityZone", availabilityZones);
									ht_loadBlance.put("DnsName", DNSName);
									ht_loadBlance.put("HealthyHost", ht_healthHist);
									ht_loadBlance.put("UnHealthyHost", ht_uhealthHist);
									ht_loadBlance.put("OtherHost", ht_otherHist);
									ht_loadBlance.put("crossZone", crossZone);
									ht_loadBlance.put("scheme", scheme);
									ht_elbData.put(loadBlncrNme, ht_loadBlance);
								}
								catch(AmazonElasticLoadBalancingException ael)
								{
									// An expired request discards the partial table, refetches
									// everything with a fresh call and stops this loop.
									String EMessg = ael.getMessage();
									EMessg = EMessg.toLowerCase();
									if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
									{
										// Request has expired, so flag the error and call the function again
										cInfo.setErrorMsg(true);
										ht_elbData = getClasicElbAPIData(cldConn , regionName);
										break;
									}
								}
								catch(Exception e)
								{
									// do nothing..
								}
							}
						}
					}
				}
			}
		}
		catch(AmazonElasticLoadBalancingException ael)
		{
			String EMessg = ael.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				ht_elbData = getClasicElbAPIData(cldConn, regionName);
			}
		}
		catch(Exception e1)
		{
			// do nothing..
		}
		finally
		{
			// The client is released on every path, including after a recursive retry returns; the
			// retry releases its own client too.
			if(elbClient != null)
			{
				cldConn.disconnectWebClient(elbClient);
			}
		}
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper classic ht_elbData : " + ht_elbData);
		return ht_elbData;
	}
	
	/**
	 * This function is used for report application and Network type ELB.
	 */
	public Hashtable getElbAPIData(CloudConnection cldConn , String regionName)
	{
		
		// Describes application and network load balancers in the region. It returns an
		// "ApplicationELB" table and a "NetworkELB" table, each mapping load balancer name to its
		// details. A key appears only when it has at least one load balancer, so a region without
		// any returns an empty table.
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper Application/" + "Network ELB regionName : " + regionName);
		// The v2 client is written with its full package name because the imported
		// AmazonElasticLoadBalancingClient is the classic one.
		com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClient elbClient = null;
		Hashtable ht_elbData = new Hashtable();
		try
		{
			if(cldConn != null)
			{
				elbClient = cldConn.getAWSELBConnection(regionName);
				if(elbClient != null)
				{
					try
					{
						// One describeLoadBalancers call supplies the list. For each load
						// balancer, the code that follows makes a target-group request, a
						// target-health request per group and a listener request.
						com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersResult describeLoadBalancersResult = elbClient.describeLoadBalancers(new com.amazonaws.services.elasticloadbalancingv2.model.DescribeLoadBalancersRequest());
						List<LoadBalancer> loadBalancers = describeLoadBalancersResult.getLoadBalancers();
						Hashtable ht_appLBdata = new Hashtable();
						Hashtable ht_nwLBdata = new Hashtable();
						if(loadBalancers != null)
						{
							Iterator itLoadBalancer = loadBalancers.iterator();
							while(itLoadBalancer.hasNext())
							{
								try
								{
									// Each load balancer is handled in its own try. An exception,
									// for example from a null type or state, drops only that load
									// balancer.
									LoadBalancer loadBalancer = (LoadBalancer)itLoadBalancer.next();
									String loadBalancerName = loadBalancer.getLoadBalancerName();
									
									String loadBalancerArn = loadBalancer.getLoadBalancerArn();
									String type = loadBalancer.getType();
									String scheme = loadBalancer.getScheme();
																		
									// Shortens the ARN in two steps.
									// "arn:aws:elasticloadbalancing:region:acct:loadbalancer/app/web/abc123"
									// first becomes ":loadbalancer/app/web/abc123", starting at
									// the last colon. It then becomes "app/web/abc123", taking the
									// text after the first slash. An ARN without a colon gives "".
									String str_loadbalancerArn = "";
									if((loadBalancerArn != null) && (loadBalancerArn.indexOf(":") != -1))
										str_loadbalancerArn = loadBalancerArn.substring(loadBalancerArn.lastIndexOf(":"));
								
									if((str_loadbalancerArn != null) && (str_loadbalancerArn.indexOf("/") > 0))
										str_loadbalancerArn = str_loadbalancerArn.substring(str_loadbalancerArn.indexOf("/")+1);
									
									String str_lbState = loadBalancer.getState().getCode().toString();
									// State codes map to numbers: active 0, active_impaired 1,
									// provisioning 2 and failed 3. Any other code keeps the
									// starting value of -5. The number is stored as a Double under
									// "state".
									double lbState = -5;
									if(str_lbState != null)
									{
										if(str_lbState.equalsIgnoreCase("Active"))
											lbState = 0;
										else if(str_lbState.equalsIgnoreCase("Active_impaired"))
											lbState = 1;
										else if(str_lbState.equalsIgnoreCase("Provisioning"))
											lbState = 2;
										else if(str_lbState.equalsIgnoreCase("Failed"))
											lbState = 3;
									}
									
									String DNSName = loadBalancer.getDNSName(); //DNS Name
									String VPCId = loadBalancer.getVpcId(); // Vpc Id
									ArrayList securityGroups = (ArrayList)loadBalancer.getSecurityGroups(); // available SecurityGroups
									// Security group IDs are joined with commas and the final
									// comma is trimmed. An empty or missing list becomes "-".
									String strSecurityGroup = "";
									if(securityGroups != null)
									{
										Iterator itSecurityGroups = securityGroups.iterator();
										while(itSecurityGroups.hasNext())
										{
											String securityGroupAdd = (String)itSecurityGroups.next();
											strSecurityGroup += securityGroupAdd + ",";
										}
										
										if(strSecurityGroup.endsWith(","))
											strSecurityGroup = strSecurityGroup.substring(0, strSecurityGroup.length() - 1);
									}
									
									if((strSecurityGroup == null) || (strSecurityGroup.length() == 0))
									{
										strSecurityGroup = "-";
									}
									List<AvailabilityZone> availabilityZones = loadBalancer.getAvailabilityZones();
									// Filled with the zone name of each AvailabilityZone entry,
									// joined like the security groups, with "-" when there are
									// none.
									String str_availableSubnet = "";
									if(availabilityZones != null)
									{
										Iterator availabilityZonesIt = availabilityZones.iterator();
										AvailabilityZone availabilityZone;
										while(availabilityZonesIt.hasNext())
										{
											availabilityZone = (AvailabilityZone)availabilityZonesIt.next();
											
											str_availableSubnet += availabilityZone.getZoneName()+",";
										}
										if(str_availableSubnet.endsWith(","))
										{
											str_availableSubnet = str_availableSubnet.substring(0, str_availableSubnet.length() - 1);
										}
									}
									
									if((str_availableSubnet == null) || (str_availableSubnet.length() == 0))
									{
										str_availableSubnet = "-";
									}
									if(debugenable)
										System.out.println(reportingName + " : " + loadBalancerName + " AWSClientApiHelper Applicn/Network str_lbState : " + str_lbState + " availZone : " + str_availableSubnet);
									
									ArrayList healthyInstances = new ArrayList();
									ArrayList unhealthyInstances = new ArrayList();
									ArrayList otherInstances = new ArrayList();
									ArrayList targetGroupList = new ArrayList();
									
									// Target groups are looked up by the load balancer ARN, and
									// only when the load balancer has a name.
									if(loadBalancerName != null)
									{
										DescribeTargetGroupsResult describeTargetGroupsResult = elbClient.describeTargetGroups(new DescribeTargetGroupsRequest().withLoadBalancerArn(loadBalancerArn));
										if(describeTargetGroupsResult != null)
										{
											List<TargetGroup> list_targetGroup = describeTargetGroupsResult.getTargetGroups();
											if(list_targetGroup != null)
											{
												Iterator it_tg = list_targetGroup.iterator();
												while(it_tg.hasNext())
												{
													TargetGroup targetGroup = (TargetGroup)it_tg.next();
													String targetGroupArn = targetGroup.getTargetGroupArn();
													// A target group without an ARN cannot be queried
													// for health, so it is skipped and its name is not
													// recorded either.
													if((targetGroupArn == null) || (targetGroupArn.length() == 0))
														continue;
													
													String targetGroupName = targetGroup.getTargetGroupName();
													if(targetGroupName != null)
														targetGroupList.add(targetGroupName);
													Integer port_Num =targetGroup.getPort();
													String protcl_Num = targetGroup.getProtocol();
													// Protocol and port form the suffix of every target
													// entry; for example, HTTP and 80 give "HTTP:80". A
													// null part prints as "null".
													String ProtclPort = protcl_Num+":"+port_Num;

													DescribeTargetHealthResult describeTargetHealthResult = elbClient.describeTargetHealth(new DescribeTargetHealthRequest().withTargetGroupArn(targetGroupArn));
													if(describeTargetHealthResult != null)
													{
														List<TargetHealthDescription> instanceTargets = describeTargetHealthResult.getTargetHealthDescriptions();
														Iterator itTargetHealthDescription = instanceTargets.iterator();
														while(itTargetHealthDescription.hasNext())
														{
															String instance_id = "-";
															String instance_msg = "-";
															// A target with no health object keeps status "" and
															// lands in the other list. A health object with a
															// null state builds an entry that is added to no
															// list.
															String status = "";

															TargetHealthDescription targetHealthDescription =  (TargetHealthDescription)itTargetHealthDescription.next();
															TargetDescription targetDescription = targetHealthDescription.getTarget();
															if(targetDescription != null)
																instance_id = targetDescription.getId();
															
															TargetHealth targetHealth = targetHealthDescription.getTargetHealth();
															if(targetHealth != null)
															{
																instance_msg = targetHealth.getDescription();
																status = targetHealth.getState();
															}
															// Entry format is "group~!~target
															// id~!~state~!~description~!~protocol:port", for
															// example
															// "web-tg~!~i-0abc~!~healthy~!~null~!~HTTP:80" when
															// the service gives no description.
															String healthyHostList = targetGroupName + "~!~" + instance_id + "~!~" + status + "~!~"+instance_msg +  "~!~" + ProtclPort;
															
															if(status != null)
															{
																// The comparison ignores case, so "healthy" and
																// "unhealthy" from the service match. States such as
																// initial, draining or unused go to the other list.
																if(status.equalsIgnoreCase("Healthy"))
																{
																	healthyInstances.add(healthyHostList);
																}
																else if(status.equalsIgnoreCase("UnHealthy"))
																{
																	unhealthyInstances.add(healthyHostList);
																}
																else
																{
																	otherInstances.add(healthyHostList);
																}
															}
														}
													}
												}
											}
										}
									}
									
									ArrayList httpProtocolList = new ArrayList();
		
									// Listener details have their own try. A listener failure
									// prints a stack trace and leaves "Listners" empty without
									// dropping the load balancer.
									try
									{			
										DescribeListenersResult describeListenersResult = elbClient.describeListeners(new DescribeListenersRequest().withLoadBalancerArn(loadBalancerArn));
										if(describeListenersResult != null)
										{
											List<Listener> listeners = describeListenersResult.getListeners();
											if(listeners != null)
											{
												Iterator itListener = listeners.iterator();
												while(itListener.hasNext())
												{
													String cert = "";
													String list_defaultAction= "";
													String str_policy = "";
													Listener listenerObj = (Listener)itListener.next();
													List<Certificate> certificates = listenerObj.getCertificates();
													
													if(certificates != null)
													{
														// Each certificate ARN contributes the text after
														// its last slash; for example,
														// "arn:aws:acm:region:acct:certificate/abcd-1234"
														// gives "abcd-1234". Commas are added at every
														// position except the last index of the list.
														StringBuilder sb = new StringBuilder();
														for (int i = 0; i<certificates.size() ; i++) {
															Certificate certificateObj = certificates.get(i);
															String certificateArn = certificateObj.getCertificateArn();
															if(certificateArn != null && (certificateArn.indexOf("/") > 0))
															{
																String cert_update = certificateArn.substring(certificateArn.lastIndexOf("/")+1);
																if(i ==  certificates.size()-1)
																{
																	sb.append(cert_update);
																}
																else
																{
																	sb.append(cert_update+",");
																}
															}
														}
														cert = sb.toString();
													}
													
													List<Action> defaultActions = listenerObj.getDefaultActions();
													if(defaultActions != null)
													{
														StringBuilder def_ac = new StringBuilder();
														for (int i = 0; i < defaultActions.size(); i++) {
															String actionVal = null;
															Action action = defaultActions.get(i);
															String type_de = action.getType();
															// The action type is lowercased before use, so the
															// stored text always begins with a lowercase type
															// such as "forward".
															type_de = type_de.toLowerCase();
															String TarGrpArn = action.getTargetGroupArn();
															// Reduces a target group ARN to its name. In
															// "...:targetgroup/web-tg/6d0ecf83", the name starts
															// 12 characters after the start of "targetgroup/",
															// which is the length of that marker, and ends at
															// the last slash, giving "web-tg".
															if(TarGrpArn != null  && (TarGrpArn.toLowerCase().indexOf("targetgroup/") > 0))
															{
																TarGrpArn = TarGrpArn.substring(TarGrpArn.indexOf("targetgroup/") + 12, TarGrpArn.lastIndexOf("/"));
															}
															// Forward and redirect actions read "type to
															// target"; all others read "type : target". An
															// action with no target group, such as a fixed
															// response, shows "null" for the target.
															if(type_de.equalsIgnoreCase("Forward") || type_de.equalsIgnoreCase("Redirect"))
															{
																actionVal = type_de+" to "+TarGrpArn;
															}
															else
															{
																actionVal = type_de+" : "+TarGrpArn;
															}
															if( i == (defaultActions.size() - 1))
															{
																def_ac.append(actionVal);
															}
															else
															{
																def_ac.append(actionVal+",");
															}
														}
														list_defaultAction = def_ac.toString();
													}
	
													Integer loadBlncrPort = listenerObj.getPort();
													String loadBlncrProtocol = listenerObj.getProtocol();
													String str_loadBlncrPort = loadBlncrProtocol+":"+loadBlncrPort;
													String str_loadBlncrPolicy = listenerObj.getSslPolicy();
									    
													// Listener entry format is "protocol:port~!~SSL
													// policy~!~certificate IDs~!~default actions", for
													// example "HTTPS:443~!~policy~!~abcd-1234~!~forward
													// to web-tg".
													String alldata = str_loadBlncrPort+"~!~"+str_loadBlncrPolicy+"~!~"+ cert+"~!~"+list_defaultAction;
													httpProtocolList.add(alldata);
												}
											}
										}
									}
									catch(Exception e)
									{
										e.printStackTrace();
									}
									
									Hashtable ht_appFinalDet = new Hashtable();
									ht_appFinalDet.put("state", new Double(lbState));
									ht_appFinalDet.put("loadbalancerArn", str_loadbalancerArn);
									ht_appFinalDet.put("scheme", scheme);
									ht_appFinalDet.put("DNSName", DNSName);
									ht_appFinalDet.put("VPCId", VPCId);
									ht_appFinalDet.put("securityGrp", strSecurityGroup);
									ht_appFinalDet.put("AvailabilityZone", str_availableSubnet);
									ht_appFinalDet.put("Listners", httpProtocolList);
									
									// Both the healthy and unhealthy lists are always stored,
									// empty or not. "Others" and "TargetGroups" appear only when
									// non-empty.
									if(healthyInstances != null && healthyInstances.size() >= 0)
										ht_appFinalDet.put("HealthyIns", healthyInstances);
									if(unhealthyInstances != null && unhealthyInstances.size() >= 0)
										ht_appFinalDet.put("UnHealthyIns", unhealthyInstances);
										
									if(otherInstances != null && otherInstances.size() > 0)
										ht_appFinalDet.put("Others", otherInstances);
									
									if(targetGroupList != null && targetGroupList.size() > 0)
										ht_appFinalDet.put("TargetGroups", targetGroupList);
									// Only type "application", in any case, goes to the
									// application table. Every other type, including network, goes
									// to the network table.
									if(type.equalsIgnoreCase("application"))
										ht_appLBdata.put(loadBalancerName, ht_appFinalDet);
									else
										ht_nwLBdata.put(loadBalancerName, ht_appFinalDet);
								}
								catch(AmazonElasticLoadBalancingException ael)
								{
									// An expired request returns a fresh call's result directly.
									// The finally block still releases this call's client.
									String EMessg = ael.getMessage();
									EMessg = EMessg.toLowerCase();
									if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
									{
										// Request has expired, so flag the error and call the function again
										cInfo.setErrorMsg(true);
										return getElbAPIData(cldConn, regionName);
									}
								}
								catch(Exception e)
								{
									// do nothing..
								}
							}
						}
						// Empty sub-tables are left out, so callers test for the key rather than
						// for an empty table.
						if((ht_appLBdata != null) && (ht_appLBdata.size() > 0))
							ht_elbData.put("ApplicationELB", ht_appLBdata);
						if((ht_nwLBdata != null) && (ht_nwLBdata.size() > 0))
							ht_elbData.put("NetworkELB", ht_nwLBdata);
					}
					catch(AmazonElasticLoadBalancingException ael)
					{
						// The same retry applies when the initial describeLoadBalancers call
						// reports an expired request. Here the result replaces ht_elbData instead
						// of being returned immediately.
						String EMessg = ael.getMessage();
						EMessg = EMessg.toLowerCase();
						if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
						{
							// Request has expired, so flag the error and call the function again
							cInfo.setErrorMsg(true);
							ht_elbData = getElbAPIData(cldConn, regionName);
						}
					}
					catch(Exception ex)
					{
						// do nothing..
					}
				}
			}
		}
		catch(AmazonElasticLoadBalancingException ael)
		{
			String EMessg = ael.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				ht_elbData = getElbAPIData(cldConn, regionName);
			}
		}
		catch(Exception e1)
		{
			// do nothing..
		}
		finally
		{
			if(elbClient != null)
			{
				cldConn.disconnectWebClient(elbClient);
			}
		}
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper Applicn/Network ht_elbData : " + ht_elbData);
		return ht_elbData;
	}
	
		/**
		 * Returns workspace ID mapped to a detail table, built in three passes over the same map.
		 * The first pass adds workspace descriptions, the second merges connection status into the
		 * same entries, and the third adds WorkSpaces events from the configured CloudWatch log
		 * groups via getLogGrpEvtForWorkSp. Each pass has its own error handling, so a failure in
		 * a later pass keeps the data from the earlier ones.
		 */
		public Hashtable getWorkspaceIdData(CloudConnection cldConn, String regionName)
		{
			if(debugenable)
				System.out.println(reportingName  + " AWSClientApiHelper WorkspaceId " + regionName);
			Hashtable ht_stats = new Hashtable();
			
			AmazonWorkspacesClient wrkClient = null;
			try 
			{
				// A null region returns the empty table without contacting the service.
				if(regionName != null)
				{
					wrkClient = cldConn.getAWSWorkspacesConection(regionName);
	
					if (wrkClient != null)
					{
						DescribeWorkspacesRequest describeWorkspacesRequest = new DescribeWorkspacesRequest();
						DescribeWorkspacesResult describeWorkspacesResult = wrkClient.describeWorkspaces(describeWorkspacesRequest);
	
						if(describeWorkspacesResult != null)
						{
							// The first page is copied, then NextToken is followed until it is
							// null or empty, appending each page to the list.
							List<Workspace> workspaceList = new ArrayList<Workspace>(describeWorkspacesResult.getWorkspaces());
							String nextToken = describeWorkspacesResult.getNextToken();
							while(nextToken != null && nextToken.length() > 0)
							{
								DescribeWorkspacesResult nextPage = wrkClient.describeWorkspaces(new DescribeWorkspacesRequest().withNextToken(nextToken));
								workspaceList.addAll(nextPage.getWorkspaces());
								nextToken = nextPage.getNextToken();
							}
							if (workspaceList != null)
							{
								for (int wrkIndex = 0; wrkIndex < workspaceList.size(); wrkIndex++)
								{
									try
									{
										Workspace workspace = workspaceList.get(wrkIndex);
										if(workspace != null)
										{
											String bundleId = workspace.getBundleId();
											String computerName = workspace.getComputerName();
											String directoryId = workspace.getDirectoryId();
											String errorCode = workspace.getErrorCode();
											String errorMessage = workspace.getErrorMessage();
											String ipAddress = workspace.getIpAddress();
											String state   = workspace.getState();
											String subnetId = workspace.getSubnetId();
											String userName = workspace.getUserName();
											String workspaceId = workspace.getWorkspaceId();
											
											WorkspaceProperties ht_wrkPeoperties =workspace.getWorkspaceProperties();
											
											// Volume sizes default to -5 and text fields to "-"
											// when the service leaves them out. Every stored entry
											// then carries the same keys, apart from the optional
											// error and directory keys.
											Integer Root_VMsize = null;
											Integer User_VMsize = null;
											String str_runningMode = "";
											String str_usage = "-";
											if(ht_wrkPeoperties != null)
											{
												Root_VMsize = ht_wrkPeoperties.getRootVolumeSizeGib();
												str_runningMode = ht_wrkPeoperties.getRunningMode();
												User_VMsize = ht_wrkPeoperties.getUserVolumeSizeGib();								
											    str_usage = ht_wrkPeoperties.getComputeTypeName();
											}
											
											if((state == null) || (state.length() == 0))
												state = "-";
											if((userName == null) || (userName.length() == 0))
												userName = "-";
											if((computerName == null) || (computerName.length() == 0))
												computerName = "-";
											if((ipAddress == null) || (ipAddress.length() == 0))
												ipAddress = "-";
											if((directoryId == null) || (directoryId.length() == 0))
												directoryId = "-";
											if(Root_VMsize == null)
												Root_VMsize =  -5;
											if(User_VMsize == null)
												User_VMsize =  -5;
											if((str_runningMode == null) || (str_runningMode.length() == 0))
													str_runningMode = "-";
											
											// "DD_data_status" packs "computer name~!~IP
											// address~!~directory ID", with "-" for any missing
											// part.
											String dd_data_status = computerName + "~!~" + ipAddress + "~!~" + directoryId;
											Hashtable ht_wrkFinalDet = new Hashtable();
											ht_wrkFinalDet.put("Status", state);
											ht_wrkFinalDet.put("ComputerName", computerName);
											ht_wrkFinalDet.put("IPAddress", ipAddress);
											ht_wrkFinalDet.put("UserData", userName);
											ht_wrkFinalDet.put("DD_data_status", dd_data_status);
											ht_wrkFinalDet.put("RootVolume",Root_VMsize );
											ht_wrkFinalDet.put("UserVolume",User_VMsize);
											ht_wrkFinalDet.put("RunMode",str_runningMode);
											ht_wrkFinalDet.put("ComputeType",str_usage);
											if(errorCode != null && errorCode.length() > 0)
											{
												ht_wrkFinalDet.put("Error_Code", errorCode);
											}
											if(errorMessage != null && errorMessage.length() > 0)
											{
												ht_wrkFinalDet.put("Error_Message", errorMessage);
											}

											// Directory_Id is added only when the directory ID was
											// present, because missing IDs were set to "-" above.
											if(!directoryId.equalsIgnoreCase("-"))
											{
												ht_wrkFinalDet.put("Directory_Id", directoryId);
											}
											ht_stats.put(workspaceId, ht_wrkFinalDet);
										}
									}
									catch (AmazonWorkspacesException ewrk)
									{
										// An expired request restarts the whole collection and
										// returns its result. The finally block still releases
										// this call's client.
										String EMessg = ewrk.getMessage();
										EMessg = EMessg.toLowerCase();
										if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
										{
											// Request has expired, so flag the error and call the function again
											cInfo.setErrorMsg(true);
											return getWorkspaceIdData(cldConn, regionName);
										}
									}
									catch (Exception e)
									{
										// do nothing...
									}
								}
							}
						}
							
						// Connection status is fetched separately, so when it fails the workspace
						// descriptions collected above are still returned.
						try
						{
							DescribeWorkspacesConnectionStatusResult describeWorkspacesConnectionStatusResult = wrkClient.describeWorkspacesConnectionStatus(new DescribeWorkspacesConnectionStatusRequest());
							if(describeWorkspacesConnectionStatusResult != null)
							{
								List<WorkspaceConnectionStatus> listWorkspaceConnectionStatus = new ArrayList<WorkspaceConnectionStatus>(describeWorkspacesConnectionStatusResult.getWorkspacesConnectionStatus());
								String nextToken = describeWorkspacesConnectionStatusResult.getNextToken();
								while(nextToken != null && nextToken.length() > 0)
								{
									DescribeWorkspacesConnectionStatusResult nextPage = wrkClient.describeWorkspacesConnectionStatus(new DescribeWorkspacesConnectionStatusRequest().withNextToken(nextToken));
									listWorkspaceConnectionStatus.addAll(nextPage.getWorkspacesConnectionStatus());
									nextToken = nextPage.getNextToken();
								}
								if(listWorkspaceConnectionStatus != null)
								{
									for (int k = 0; k < listWorkspaceConnectionStatus.size(); k++)
									{
										try
										{
											WorkspaceConnectionStatus status = listWorkspaceConnectionStatus.get(k);
											if(status != null)
											{
												String str_connectionState = status.getConnectionState();
												Date  dt_connectionStateCheckTimestamp		 = status.getConnectionStateCheckTimestamp();
												
												Date  dt_lastKnownUserConnectionTimestamp = status.getLastKnownUserConnectionTimestamp();
												String str_workspaceId = status.getWorkspaceId();
												// Connection state goes under "State", which is
												// separate from the workspace lifecycle state under
												// "Status". An ID missing from the first pass gets a
												// new entry holding only these two keys.
												if(ht_stats != null && ht_stats.containsKey(str_workspaceId))
												{
													Hashtable ht_wrkFinalDet = (Hashtable)ht_stats.get(str_workspaceId);									
													// Hashtable rejects null values. A status with no
													// connection state or no last-known-user timestamp
													// therefore throws here and is skipped by the catch
													// below.
													ht_wrkFinalDet.put("State", str_connectionState);
													ht_wrkFinalDet.put("LastKnownUser", dt_lastKnownUserConnectionTimestamp);
													ht_stats.put(str_workspaceId, ht_wrkFinalDet);
												}
												else
												{
													Hashtable ht_wrkFinalDet = new Hashtable();
													ht_wrkFinalDet.put("State", str_connectionState);
													ht_wrkFinalDet.put("LastKnownUser", dt_lastKnownUserConnectionTimestamp);
													ht_stats.put(str_workspaceId, ht_wrkFinalDet);
												}
											}
										}
										catch (Exception e)
										{
											// do nothing..
										}
									}
								}
							}

						}
						catch (AmazonWorkspacesException ewrk)
						{
							String EMessg = ewrk.getMessage();
							EMessg = EMessg.toLowerCase();
							if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
							{
								// Request has expired, so flag the error and call the function again
								cInfo.setErrorMsg(true);
								return getWorkspaceIdData(cldConn, regionName);
							}
						}
						catch (Exception e)
						{
							// do nothing...
						}
					}
					// Log events are read even when the workspaces client could not be created,
					// because this call sits outside that check.
					try
					{
						getLogGrpEvtForWorkSp(cldConn,regionName,ht_stats);
					}
					catch(AWSLogsException e)
					{
						// An expired-request AWSLogsException leads to one more attempt with the
						// error flag set. Any exception from that second attempt falls to the
						// outer generic catch.
						String EMessg = e.getMessage();
						EMessg = EMessg.toLowerCase();
						if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
						{
							// Request has expired, so flag the error and call the function again
							cInfo.setErrorMsg(true);
							getLogGrpEvtForWorkSp(cldConn,regionName,ht_stats);
						}
					}
					catch (Exception e)
					{
						// do nothing..
					}
				}
			}
			catch (AmazonWorkspacesException ewrk)
			{
				String EMessg = ewrk.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so flag the error and call the function again
					cInfo.setErrorMsg(true);
					ht_stats = getWorkspaceIdData(cldConn, regionName);
				}
			}
			catch (Exception e)
			{
				// do nothing..
			}
			finally
			{
				// The client is released on every path, including the early returns taken by the
				// retries.
				if(wrkClient != null)
				{
					cldConn.disconnectWebClient(wrkClient);
				}
			}
			if(debugenable)
				System.out.println(reportingName + " AWSClientApiHelper workspaceID ht_stats : " + ht_stats);
			return ht_stats;
		}
		
		/**
		 * Reads WorkSpaces events logged since its previous run from the configured log groups. It
		 * merges client IP, action type, client platform and client product name into the matching
		 * workspace entries of ht_stats, changing that table in place. The time window is kept per
		 * reporting name, service and region in ht_wrkSpLogLastRun.
		 */
		public void getLogGrpEvtForWorkSp(CloudConnection cldConn,String regionName, Hashtable ht_stats)
		{
			AWSLogsClient logClient = null;
			try
			{
				// Without cInfo there is neither a window key nor a list of log groups, so nothing
				// can be read.
				if(cInfo == null)
					return;
				
				// Key example: str_index "acct1#AWS" and region "us-east-1" give
				// "acct1#AWS#us-east-1".
				Long lasttime = (Long)ht_wrkSpLogLastRun.get(this.str_index+"#"+regionName);
				long currenttime = System.currentTimeMillis();
				// With no stored time the window starts at 0, so the first run reads each stream
				// from its beginning up to now.
				long lastMonitoredSysCpuTime = 0L;
				if(lasttime != null)
				{
					lastMonitoredSysCpuTime = lasttime.longValue();
					if(lastMonitoredSysCpuTime == 0L)
					{
						// a stored time of zero: just record the current time and collect logs on the next run
						ht_wrkSpLogLastRun.put(this.str_index+"#"+regionName,new Long(currenttime));
						return;
					}
				}
				try
				{
					// The log groups to read come from cInfo. When none are configured, the method
					// returns before recording a run time, so the window keeps its old start.
					logClient = cldConn.getAWSLogsConnection(regionName);
					ArrayList al_logGrpForWS = cInfo.getLogGroupForWS();
					
					if(al_logGrpForWS == null || al_logGrpForWS.size()==0)
						return ;
					ArrayList al_grpName = new ArrayList();
					try
					{
						// A single describeLogGroups call is made. Only groups whose trimmed names
						// appear exactly in the configured list are kept.
						DescribeLogGroupsResult describeLogGroupsResultmooga = logClient.describeLogGroups(new DescribeLogGroupsRequest());
						if(describeLogGroupsResultmooga != null)
						{
							List<LogGroup> logGrp = describeLogGroupsResultmooga.getLogGroups();
							if(logGrp != null)
							{
								Iterator logItrgrp = logGrp.iterator();
								while(logItrgrp.hasNext())
								{
									LogGroup logGroup = (LogGroup) logItrgrp.next();
									String str_loggrpName = logGroup.getLogGroupName().trim();
									if(al_logGrpForWS.contains(str_loggrpName))
									{
										al_grpName.add(str_loggrpName);
									}
								}
							}
						}
					}
					catch(Exception e_loggrps)
					{
						e_loggrps.printStackTrace();
					}
					// When none of the configured groups exist, nothing is read and the window is
					// again left unchanged.
					if(al_grpName == null || al_grpName.size()==0)
						return ;

					if(debugenable)
						System.out.println(reportingName + " : "+ regionName +" AWSClientApiHelper grpNmae_evt : " + al_grpName);
					DescribeLogStreamsRequest describeLogStreamsRequest;
					DescribeLogStreamsResult describeLogStreamsResult;
					String log_str_name = "";

					for(int index = 0;index < al_grpName.size(); index++)
					{
						log_str_name = (String)al_grpName.get(index);
						try
						{
							// Streams are listed per group with one describeLogStreams call. A
							// failure on one group prints its stack trace and moves on to the next
							// group.
							describeLogStreamsRequest = new DescribeLogStreamsRequest().withLogGroupName(log_str_name.trim());
							describeLogStreamsResult = logClient.describeLogStreams(describeLogStreamsRequest);
							if(describeLogStreamsResult != null)
							{
								List<LogStream> logStreamList =  describeLogStreamsResult.getLogStreams();
								if(logStreamList != null)
								{
									Iterator strmList = logStreamList.iterator();
									while(strmList.hasNext())
									{
										LogStream logStreams_Obj = (LogStream) strmList.next();
										Long creationTime = logStreams_Obj.getCreationTime();
										Long firstEventTimestamp =  logStreams_Obj.getFirstEventTimestamp();
										Long lastEventTimestamp = logStreams_Obj.getLastEventTimestamp();
										Long lastIngestionTime = logStreams_Obj.getLastIngestionTime();
										String logStreamName= logStreams_Obj.getLogStreamName();
										try
										{
											// events logged since the last run
											GetLogEventsRequest logEvtRqstBetween = new GetLogEventsRequest().withLogGroupName(log_str_name).withLogStreamName(logStreamName).withStartTime(lastMonitoredSysCpuTime).withEndTime(currenttime).withStartFromHead(true);

											if(logEvtRqstBetween != null)
											{
												// Events are requested for each stream from the
												// previous run time to this call's current time,
												// oldest first because of startFromHead.
												GetLogEventsResult evntRslt =  logClient.getLogEvents(logEvtRqstBetween);
												if(debugenable)
													System.out.println(reportingName + " : "+ regionName +" AWSClientApiHelper workspace events evntRslt : " + evntRslt );
												if(evntRslt != null)
												{
													List<OutputLogEvent> evetList = new ArrayList<OutputLogEvent>(evntRslt.getEvents());
													// later pages follow the forward token until it comes back unchanged
													for(String token = null; evntRslt.getNextForwardToken() != null && !evntRslt.getNextForwardToken().equals(token); )
													{
														token = evntRslt.getNextForwardToken();
														// withNextToken sets the token on the same request
														// object and returns it. The window and stream
														// therefore stay fixed while only the token
														// advances.
														evntRslt = logClient.getLogEvents(logEvtRqstBetween.withNextToken(token));
														evetList.addAll(evntRslt.getEvents());
													}
													if(evetList != null)
													{
														OutputLogEvent outeventObj = null;
														Iterator evntItr = evetList.iterator();
														Long ingestTime = null;
														Map  stringObj = null;
														while(evntItr.hasNext())
														{
															outeventObj = (OutputLogEvent)evntItr.next();
															ingestTime = outeventObj.getIngestionTime();
															String  stringObjj = outeventObj.getMessage();
															// Messages that are not JSON come back null and are
															// skipped.
															stringObj = stringToJSON(stringObjj);

															if(stringObj != null)
															{
																String region_str = "";
																String str_workspaceId = "";
																Hashtable ht_details = new Hashtable();

																if(stringObj.containsKey("region"))
																	region_str = (String)stringObj.get("region");
																// Only four fields of the event's "detail" object
																// are copied. "workspacesClientProductName" is
																// stored under the key "clientproductname".
																if(stringObj.containsKey("detail"))
																{
																	Map detailObj = (Map)stringObj.get("detail");
																	if(detailObj != null)
																	{
																		if(detailObj.containsKey("clientIpAddress"))
																		{
																			String ip = (String)detailObj.get("clientIpAddress");
																			if(ip != null)
																				ht_details.put("clientIpAddress", ip);
																		}
																		if(detailObj.containsKey("actionType"))
																		{
																			String actionType = (String)detailObj.get("actionType");
																			if(actionType != null)
																				ht_details.put("actionType", actionType);
																		}
																		if(detailObj.containsKey("clientPlatform"))
																		{
																			String clientPlatform = (String)detailObj.get("clientPlatform");
																			if(clientPlatform != null)
																				ht_details.put("clientPlatform", clientPlatform);
																		}
																		if(detailObj.containsKey("workspaceId"))
																			str_workspaceId = (String)detailObj.get("workspaceId");
																		if(detailObj.containsKey("workspacesClientProductName"))
																		{
																			String clientProdName = (String)detailObj.get("workspacesClientProductName");
																			if(clientProdName != null)
																				ht_details.put("clientproductname", clientProdName);
																		}
																	}
																}
																// Events without a workspace ID are dropped. putAll
																// lets a later event overwrite an earlier event's
																// values, and since events arrive oldest first, the
																// newest values remain.
																if(str_workspaceId != null && str_workspaceId.length() > 0)
																{
																	if(ht_stats != null && ht_stats.containsKey(str_workspaceId))
																	{
																		Hashtable ht_wrkFinalDet = (Hashtable)ht_stats.get(str_workspaceId);
																		ht_wrkFinalDet.putAll(ht_details);
																		ht_stats.put(str_workspaceId, ht_wrkFinalDet);
																	}
																	else
																	{
																		// An event for an ID that ht_stats does not hold
																		// creates an entry with only the event fields.
																		ht_stats.put(str_workspaceId, ht_details);
																	}
																}
															}
														}
													}
												}
											}
										}
										catch(Exception e)
										{
											// A failure while reading one stream skips the rest of
											// that stream's events but keeps whatever was merged
											// already.
											e.printStackTrace();
										}
									}
								}
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				// Reached after reading finishes, and also after failures swallowed by the inner
				// catches. The next window then starts one millisecond after this run's end time.
				ht_wrkSpLogLastRun.put(this.str_index+"#"+regionName,new Long(currenttime+1));
				return ;
			}
			catch (AWSLogsException eawslogs)
			{
				String EMessg = eawslogs.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so let the caller retry
					throw eawslogs;
				}
			}
			catch (Exception e)
			{
				// do nothing...
			}
			finally
			{
				// The logs client is released on every path, including the early returns above.
				if(logClient != null)
				{
					cldConn.disconnectWebClient(logClient);
				}
			}
		}
	
	/**
	 * Gathers sixteen kinds of EC2 network resources for one region. They are returned as lists of
	 * "~!~"-separated strings under keys such as "vpc", "subnet", "route", "natgateway" and
	 * "sitetositevpn". Each kind is queried in its own try block, so a failing request only leaves
	 * its key out, and a key is present only when its list is non-empty.
	 */
	public Hashtable getEC2VPCData(CloudConnection cldConn, String regionName)
	{
		Hashtable ht_vpcData = new Hashtable();
		// Unlike most collectors here, this returns null rather than an empty table for a null
		// region.
		if(regionName == null)
			return null;
		String amazaonURL = regionName;
		if(!amazaonURL.startsWith("https:"))
			amazaonURL = "https://ec2."+amazaonURL;
		if(!amazaonURL.endsWith(".com"))
			amazaonURL += ".amazonaws.com";
		
		AmazonEC2Client awsEc2Connection = null;
		try
		{
			awsEc2Connection = (AmazonEC2Client)cldConn.getAWSConnectionWithURL(amazaonURL);
			if(awsEc2Connection != null)
			{
				ArrayList al_vpc = new ArrayList();
				try
				{
					DescribeVpcsResult describeVpcsResult = awsEc2Connection.describeVpcs(new DescribeVpcsRequest());
					if(describeVpcsResult != null)
					{
						List<Vpc> listVpc = describeVpcsResult.getVpcs();
						if(listVpc != null)
						{
							Iterator vpcitr = listVpc.iterator();
							while(vpcitr.hasNext())
							{
								Vpc vpcObj = (Vpc)vpcitr.next();
								if(vpcObj != null)
								{
									try
									{
										String cidrBlock = vpcObj.getCidrBlock();
										String dhcpOptionsId = vpcObj.getDhcpOptionsId();
										String instanceTenancy = vpcObj.getInstanceTenancy();
										// getIsDefault returns a Boolean. A null value throws
										// here, and that VPC is skipped by the catch below.
										String Isdefault = vpcObj.getIsDefault().toString();
										String state = vpcObj.getState();
										String vpcId = vpcObj.getVpcId();
										if((vpcId == null) || (vpcId.length() == 0))
											vpcId = "-";
										if((state == null) || (state.length() == 0))
											state = "-";
										if((cidrBlock == null) || (cidrBlock.length() == 0))
											cidrBlock = "-";
										if((dhcpOptionsId == null) || (dhcpOptionsId.length() == 0))
											dhcpOptionsId = "-";
										if((instanceTenancy == null) || (instanceTenancy.length() == 0))
											instanceTenancy = "-";
										String instcdetail = vpcId + 
											"~!~" + state + 
											"~!~" + cidrBlock + 
											"~!~" + dhcpOptionsId + 
											"~!~" + instanceTenancy + 
											"~!~" + Isdefault;
										al_vpc.add(instcdetail);
									}
									catch(Exception efortry)
									{
										// do nothing..
									}
								}
							}
						}
					}
				}
				catch(AmazonEC2Exception eec2)
				{
					// Only this first request retries on an expired request. The sections below
					// catch every exception and leave their key out.
					String EMessg = eec2.getMessage();
					EMessg = EMessg.toLowerCase();
					if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
					{
						// Request has expired, so flag the error and call the function again
						cInfo.setErrorMsg(true);
						return getEC2VPCData(cldConn , regionName);
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_vpc != null && al_vpc.size() > 0)
				{
					ht_vpcData.put("vpc", al_vpc);
				}
				if(debugenable)
					System.out.println(reportingName + " AWSClientApiHelper VPC size : " + al_vpc.size() + " al_vpc : " + al_vpc);
				ArrayList al_subnet = new ArrayList();
				try
				{
					DescribeSubnetsResult describeSubnetsResult = awsEc2Connection.describeSubnets(new DescribeSubnetsRequest());
					if(describeSubnetsResult != null)
					{
						List<Subnet> subnetList = describeSubnetsResult.getSubnets();
						if(subnetList != null)
						{
							Iterator subnetListitr = subnetList.iterator();
							while(subnetListitr.hasNext())
							{
								Subnet subNet = (Subnet)subnetListitr.next();
								try
								{
									// Boolean and Integer fields are converted with toString, so a
									// null one throws and drops that subnet.
									String assignIpv6AddressOnCreation = subNet.getAssignIpv6AddressOnCreation().toString();
									String availabilityZone = subNet.getAvailabilityZone();
									String availableIpAddressCount = subNet.getAvailableIpAddressCount().toString();
									String cidrBlock = subNet.getCidrBlock();
									String defaultForAz = subNet.getDefaultForAz().toString();
									String mapPublicIpOnLaunch = subNet.getMapPublicIpOnLaunch().toString();
									String state = subNet.getState();
									String subnetId = subNet.getSubnetId();
									String vpcId = subNet.getVpcId();
									if((subnetId == null) || (subnetId.length() == 0))
										subnetId = "-";
									if((state == null) || (state.length() == 0))
										state = "-";
									if((vpcId == null) || (vpcId.length() == 0))
										vpcId = "-";
									if((cidrBlock == null) || (cidrBlock.length() == 0))
										cidrBlock = "-";
									if((availableIpAddressCount == null) || (availableIpAddressCount.length() == 0))
										availableIpAddressCount = "-";
									if((availabilityZone == null) || (availabilityZone.length() == 0))
										availabilityZone = "-";
									if((defaultForAz == null) || (defaultForAz.length() == 0))
										defaultForAz = "-";
									if((mapPublicIpOnLaunch == null) || (mapPublicIpOnLaunch.length() == 0))
										mapPublicIpOnLaunch = "-";
									if((assignIpv6AddressOnCreation == null) || (assignIpv6AddressOnCreation.length() == 0))
										assignIpv6AddressOnCreation = "-";
									
									// Format is "subnetId~!~state~!~vpcId~!~CIDR~!~free IP
									// count~!~zone~!~defaultForAz~!~mapPublicIpOnLaunch~!~assignIpv6".
									String subnetdetail = subnetId+
										"~!~" + state + 
										"~!~" + vpcId + 
										"~!~" + cidrBlock + 
										"~!~" + availableIpAddressCount + 
										"~!~" + availabilityZone + 
										"~!~" + defaultForAz + 
										"~!~" + mapPublicIpOnLaunch + 
										"~!~" + assignIpv6AddressOnCreation;
									al_subnet.add(subnetdetail);
								}
								catch(Exception e)
								{
									// do nothing..
								}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_subnet != null && al_subnet.size() > 0)
				{
					ht_vpcData.put("subnet", al_subnet);
				}
				ArrayList al_route = new ArrayList();
				try
				{
					DescribeRouteTablesResult describeRouteTablesResult = awsEc2Connection.describeRouteTables(new DescribeRouteTablesRequest());
					if(describeRouteTablesResult != null)
					{
						List<RouteTable> routetables = describeRouteTablesResult.getRouteTables();
						if(routetables != null)
						{
							Iterator routIterator = routetables.iterator();
							while(routIterator.hasNext())
							{
								try
								{
									String route_association = "";
									RouteTable routeTableObj = (RouteTable)routIterator.next();
									List<RouteTableAssociation> rt_association = routeTableObj.getAssociations();
				
									String subnetor = "";
									route_association = "-";
									// The main flag comes from the last association, and subnet
									// IDs come from all of them. Example: a main association
									// without a subnet, followed by one for subnet-a, gives
									// "false" and "subnet-a". A table with no associations keeps
									// "-" for both.
									for(RouteTableAssociation idx : rt_association)
									{
										route_association = idx.getMain().toString();
										String subnetId = idx.getSubnetId();
										if(subnetId != null)
											subnetor += ","+subnetId;
									}
									if((subnetor != null) && (subnetor.startsWith(",")))
										subnetor = subnetor.substring(1);
									String routeTable_id = routeTableObj.getRouteTableId();
									String vpcId = routeTableObj.getVpcId();
									if((routeTable_id == null) || (routeTable_id.length() == 0))
										routeTable_id = "-";
									if((vpcId == null) || (vpcId.length() == 0))
										vpcId = "-";
									if((subnetor == null) || (subnetor.length() == 0))
										subnetor = "-";
									// Format is "routeTableId~!~subnets~!~main flag~!~vpcId".
									String detail = routeTable_id + 
										"~!~" + subnetor + 
										"~!~" + route_association + 
										"~!~" + vpcId;
									al_route.add(detail);
								}
								catch(Exception efortry)
								{
									// do nothing..
								}
							}

						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_route != null && al_route.size() > 0)
				{
					ht_vpcData.put("route", al_route);
				}
				ArrayList al_internetgateway = new ArrayList();
				try
				{
					DescribeInternetGatewaysResult describeInternetGatewaysResult = awsEc2Connection.describeInternetGateways(new DescribeInternetGatewaysRequest());
					if(describeInternetGatewaysResult != null)
					{
						List<InternetGateway> internetGatewayList = describeInternetGatewaysResult.getInternetGateways();
						if(internetGatewayList != null)
						{
							Iterator internetGatewayListitr = internetGatewayList.iterator();
							while(internetGatewayListitr.hasNext())
							{
								try
								{
									InternetGateway intGtway = (InternetGateway)internetGatewayListitr.next();
									List<InternetGatewayAttachment> intGtwAttach = intGtway.getAttachments();
									String vpcId_new = "-";
									String intgtwyAttach = "-";
									if(intGtwAttach != null)
									{
										// With several attachments, the last one's state and VPC
										// are kept. With none, both stay "-".
										for (InternetGatewayAttachment idx : intGtwAttach) 
										{ 
											intgtwyAttach = idx.getState();
											vpcId_new = idx.getVpcId();
										}
									}
									String IntGa = intGtway.getInternetGatewayId();
									if((IntGa == null) || (IntGa.length() == 0))
										IntGa = "-";
									if((intgtwyAttach == null) || (intgtwyAttach.length() == 0))
										intgtwyAttach = "-";
									if((vpcId_new == null) || (vpcId_new.length() == 0))
										vpcId_new = "-";
									// Format is "gatewayId~!~attachment state~!~vpcId";
									// egress-only gateways below use the same layout.
									String intGtway_detail = IntGa +
										"~!~" + intgtwyAttach + 
										"~!~" + vpcId_new;
									al_internetgateway.add(intGtway_detail);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch (Exception e)
				{
					// do nothing..
				}
				if(al_internetgateway != null && al_internetgateway.size() > 0)
				{
					ht_vpcData.put("internetgateway", al_internetgateway);
				}
				ArrayList al_egrs_internetgatway = new ArrayList();
				try
				{
					DescribeEgressOnlyInternetGatewaysResult egress_gtyList = awsEc2Connection.describeEgressOnlyInternetGateways(new DescribeEgressOnlyInternetGatewaysRequest());
					if(egress_gtyList != null)
					{
						List<EgressOnlyInternetGateway> egOnlyInternt = egress_gtyList.getEgressOnlyInternetGateways();
						if(egOnlyInternt != null)
						{
							Iterator egOnlyInternItr = egOnlyInternt.iterator();
							while(egOnlyInternItr.hasNext())
							{
								try
								{
									EgressOnlyInternetGateway egOnlyGway = (EgressOnlyInternetGateway)egOnlyInternItr.next();
									String egOnlyGatwyId = egOnlyGway.getEgressOnlyInternetGatewayId();
									List<InternetGatewayAttachment> egresAttachments = egOnlyGway.getAttachments();
									String attachStateEgr = "-";
									String attachVPCID = "-";
									if(egresAttachments != null)
									{
										// As with internet gateways, the last attachment wins.
										for (InternetGatewayAttachment idx : egresAttachments) 
										{
											attachStateEgr = idx.getState();
											attachVPCID = idx.getVpcId();
										}
									}
									if((attachStateEgr == null) || (attachStateEgr.length() == 0))
										attachStateEgr = "-";
									if((egOnlyGatwyId == null) || (egOnlyGatwyId.length() == 0))
										egOnlyGatwyId = "-";
									if((attachVPCID == null) || (attachVPCID.length() == 0))
										attachVPCID = "-";
									String egresDetail = egOnlyGatwyId +
										"~!~" + attachStateEgr + 
										"~!~" + attachVPCID;
									al_egrs_internetgatway.add(egresDetail);
								}
								catch(Exception e) {}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_egrs_internetgatway != null && al_egrs_internetgatway.size() > 0)
				{
					ht_vpcData.put("egressinternetgateway", al_egrs_internetgatway);	
				}
				ArrayList al_DhcpOptions = new ArrayList();
				try
				{
					DescribeDhcpOptionsResult dhcp_result = awsEc2Connection.describeDhcpOptions(new DescribeDhcpOptionsRequest());
					if(dhcp_result != null)
					{
						List<DhcpOptions> dhcp = dhcp_result.getDhcpOptions();
						if(dhcp != null)
						{
							Iterator dhcpltor = dhcp.iterator();
							while(dhcpltor.hasNext())
							{
								try
								{
									DhcpOptions  dhcpOp = (DhcpOptions)dhcpltor.next();
									List<DhcpConfiguration> dhcpConfigList = dhcpOp.getDhcpConfigurations();
									// Builds "key=v1,v2" for each configuration and joins them
									// with commas. "domain-name=ec2.internal" and
									// "domain-name-servers=AmazonProvidedDNS" give
									// "domain-name=ec2.internal,domain-name-servers=AmazonProvidedDNS".
									// Entries are "dhcpOptionsId~!~pairs", with "-" when there are
									// none.
									String key_value="";
									if(dhcpConfigList != null)
									{
										Iterator<DhcpConfiguration> dhcpConfigListItr  = dhcpConfigList.iterator();
										while(dhcpConfigListItr.hasNext())
										{
											DhcpConfiguration  dhcpConfig =  dhcpConfigListItr.next();
											
											String key = dhcpConfig.getKey();
											List<String> values = dhcpConfig.getValues();
											String uiValue = "";
											Iterator<String> valueItr = values.iterator();
											while(valueItr.hasNext())
											{
												String vaAddition = valueItr.next();
												uiValue += vaAddition +",";
											}
											if(uiValue.endsWith(","))
												uiValue = uiValue.substring(0, uiValue.length() - 1);
											if(key != null && uiValue != null)
												key_value += key+"="+ uiValue+",";
										}
										if(key_value != null && key_value.endsWith(","))
										{
											key_value = key_value.substring(0, key_value.length() - 1);
										}
									}
									String Dhvalue = dhcpOp.getDhcpOptionsId();
									if((Dhvalue == null) || (Dhvalue.length() == 0))
										Dhvalue = "-";
									if(key_value == null || (key_value.length() == 0))
										key_value = "-";
									al_DhcpOptions.add(Dhvalue+ "~!~" + key_value);
								}
								catch(Exception e) {}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_DhcpOptions != null && al_DhcpOptions.size() > 0)
				{
					ht_vpcData.put("dhcpoptionset", al_DhcpOptions);
				}
				
				// elastic ip
				ArrayList al_elasicip = new ArrayList();
				try
				{
					DescribeAddressesResult elasticIp = awsEc2Connection.describeAddresses(new DescribeAddressesRequest());
					if(elasticIp != null)
					{
						List<Address> addresses = elasticIp.getAddresses();
						if(addresses != null)
						{
							Iterator addressitr = addresses.iterator();
							while(addressitr.hasNext())
							{
								try
								{
									Address addressObj = (Address) addressitr.next();
									String allocationId = addressObj.getAllocationId();
									String associationId = addressObj.getAssociationId();
									String domain = addressObj.getDomain();
									String instanceId = addressObj.getInstanceId();
									String  ip_dsc= addressObj.getNetworkInterfaceId();
									String privateIp = addressObj.getPrivateIpAddress();
									String ipAddress = addressObj.getPublicIp();
									
									if((allocationId == null) || (allocationId.length() == 0))
										allocationId = "-";
									if((instanceId == null) || (instanceId.length() == 0))
										instanceId = "-";
									if((privateIp == null) || (privateIp.length() == 0))
										privateIp = "-";
									if((domain == null) || (domain.length() == 0))
										domain = "-";
									
									if((associationId == null) || (associationId.length() == 0))
										associationId = "-";
									if((ip_dsc == null) || (ip_dsc.length() == 0))
										ip_dsc = "-";
									
									if((ipAddress == null) || (ipAddress.length() == 0))
										ipAddress = "-";
									
									// The format puts the public IP first:
									// "publicIp~!~allocationId~!~instanceId~!~privateIp~!~domain~!~associationId~!~networkInterfaceId",
									// with "-" for each missing part.
									String  ipdetail = ipAddress+
										"~!~" + allocationId + 
										"~!~" + instanceId + 
										"~!~" + privateIp + 
										"~!~" + domain + 
										"~!~" + associationId + 
										"~!~" + ip_dsc;
									al_elasicip.add(ipdetail);
				
								}
								catch(Exception e) {}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_elasicip != null && al_elasicip.size() > 0)
				{
					ht_vpcData.put("elasticip", al_elasicip);
				}
				
				ArrayList al_endPoint = new ArrayList();
				try
				{
					DescribeVpcEndpointsResult endPoints_list = awsEc2Connection.describeVpcEndpoints(new DescribeVpcEndpointsRequest());
					if(endPoints_list != null)
					{
						List<VpcEndpoint> endpointList = endPoints_list.getVpcEndpoints();
						if(endpointList != null)
						{
							Iterator endpointListItr = endpointList.iterator();
							while(endpointListItr.hasNext())
							{
								try	
								{
									VpcEndpoint endPointlistObj = (VpcEndpoint)endpointListItr.next();
									// A null creation timestamp throws here and drops the
									// endpoint.
									String endPoint_createTime = endPointlistObj.getCreationTimestamp().toString();
									List<String> ht_networkInterfaceIds = endPointlistObj.getNetworkInterfaceIds();
									String networkinterace = "";
									if(ht_networkInterfaceIds != null)
									{
										for(String idx : ht_networkInterfaceIds)
										{
											if(idx != null)
												networkinterace += ","+idx;
										}
									}
									if((networkinterace != null) && (networkinterace.startsWith(",")))
										networkinterace = networkinterace.substring(1);
									
									String endPoint_service = endPointlistObj.getServiceName();
									String endPoint_State = endPointlistObj.getState();
									List<String> subnet_id = endPointlistObj.getSubnetIds();
									String str_subnet = "";
									if(subnet_id != null)
									{
										for(String idx : subnet_id)
										{
											if(idx != null)
												str_subnet += ","+idx;
										}
									}
									if((str_subnet != null) && (str_subnet.startsWith(",")))
										str_subnet = str_subnet.substring(1);
									
									String endPointId = endPointlistObj.getVpcEndpointId();
									String vpcEndpoint_Type = endPointlistObj.getVpcEndpointType();		
									String vpcEndpoint_Id = endPointlistObj.getVpcId();
									
									if((networkinterace == null) || (networkinterace.length() == 0))
									 	networkinterace = "-";
									if((str_subnet == null) || (str_subnet.length() == 0))
										str_subnet = "-";
									
									if((endPointId == null) || (endPointId.length() == 0))
										endPointId = "-";
									if((vpcEndpoint_Id == null) || (vpcEndpoint_Id.length() == 0))
										vpcEndpoint_Id = "-";

									if((endPoint_service == null) || (endPoint_service.length() == 0))
										endPoint_service = "-";
									if((vpcEndpoint_Type == null) || (vpcEndpoint_Type.length() == 0))
										vpcEndpoint_Type = "-";
									if((endPoint_State == null) || (endPoint_State.length() == 0))
										endPoint_State = "-";
									if((endPoint_createTime == null) || (endPoint_createTime.length() == 0))
										endPoint_createTime = "-";
				
									// Format is
									// "endpointId~!~vpcId~!~service~!~type~!~state~!~created~!~interfaces~!~subnets",
									// with the two lists comma-joined.
									String endPointDet = endPointId+	
										"~!~" + vpcEndpoint_Id + 
										"~!~" + endPoint_service + 
										"~!~" + vpcEndpoint_Type + 
										"~!~" + endPoint_State + 
										"~!~" + endPoint_createTime + 
										"~!~" + networkinterace + 
										"~!~" + str_subnet;
									al_endPoint.add(endPointDet);
								}
								catch(Exception e) {}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_endPoint != null && al_endPoint.size() > 0)
				{
					ht_vpcData.put("endpoint", al_endPoint);
				}
				
				ArrayList al_endPoint_serv = new ArrayList();
				try
				{
					DescribeVpcEndpointServiceConfigurationsResult endPoint_serv_lst = awsEc2Connection.describeVpcEndpointServiceConfigurations(new DescribeVpcEndpointServiceConfigurationsRequest());
					if(endPoint_serv_lst != null)
					{
						List<ServiceConfiguration> endPoint_serv = endPoint_serv_lst.getServiceConfigurations();
						if(endPoint_serv != null)
						{
							Iterator endpointservListItr = endPoint_serv.iterator();
							while(endpointservListItr.hasNext())
							{
								try
								{
									ServiceConfiguration SC_obj = (ServiceConfiguration)endpointservListItr.next();
									if(SC_obj != null)
									{

										// A null acceptance flag throws here and drops that
										// service configuration.
										String acceptanceReq = SC_obj.getAcceptanceRequired().toString();
										String str_availZon = "";

										List<String> str_subnetServ = SC_obj.getAvailabilityZones();
										if(str_subnetServ != null)
										{
											for(String idx : str_subnetServ)
											{
												if(idx != null)
													str_availZon += ","+idx;
											}
										}
										if((str_availZon != null) && (str_availZon.startsWith(",")))
											str_availZon = str_availZon.substring(1);
										
										if((str_availZon == null) || (str_availZon.length() == 0))
											str_availZon = "-";
										
										List<String> deka =  SC_obj.getBaseEndpointDnsNames();
										String str_deka = "";
										if(deka != null)
										{
											for(String idx : deka)
											{
												if(idx != null)
													str_deka += ","+idx;
											}
										}
										if((str_deka != null) && (str_deka.startsWith(",")))
											str_deka = str_deka.substring(1);
										
										if((str_deka == null) || (str_deka.length() == 0))
											str_deka = "-";
										
										List<String> NetworkLoadBalancerArns = SC_obj.getNetworkLoadBalancerArns();
										String loadBalancer_Arr = "";
										if(NetworkLoadBalancerArns != null)
										{
											for(String idx : NetworkLoadBalancerArns)
											{
												if(idx != null)
												{
													String arn_str = idx;
													if(arn_str.indexOf(":") > 0)
													{
														arn_str = idx.substring(idx.lastIndexOf(":")+1);
														if(arn_str.indexOf("/") > 0)
														{
															arn_str = arn_str.substring(arn_str.indexOf("/")+1);
															if(arn_str.indexOf("/") > 0)
															arn_str = arn_str.substring(0, arn_str.indexOf("/"));
														}
													}
													loadBalancer_Arr += ","+arn_str;
												}
											}
										}
										if((loadBalancer_Arr != null) && (loadBalancer_Arr.startsWith(",")))
											loadBalancer_Arr = loadBalancer_Arr.substring(1);

										if(((loadBalancer_Arr == null) || (loadBalancer_Arr.length() == 0)))
											loadBalancer_Arr = "-";		

										String privateDnsName = SC_obj.getPrivateDnsName();
										String serviceId = SC_obj.getServiceId();
										String serviceName = SC_obj.getServiceName();
										String serviceState = SC_obj.getServiceState();
										
										if((privateDnsName == null) || (privateDnsName.length() == 0))
											privateDnsName = "-";
										if((serviceId == null) || (serviceId.length() == 0))
											serviceId = "-";
										if((serviceName == null) || (serviceName.length() == 0))
											serviceName = "-";
										if((serviceState == null) || (serviceState.length() == 0))
											serviceState = "-";
										
										// Format is
										// "serviceId~!~name~!~state~!~zones~!~acceptanceRequired~!~base
										// DNS names~!~private DNS name".
										String str_endPoint_serv_det = 	
											serviceId + 
											"~!~" + serviceName + 
											"~!~" + serviceState + 
											"~!~" + str_availZon + 
											"~!~" + acceptanceReq + 
											"~!~" + str_deka + 
											"~!~" + privateDnsName;
										al_endPoint_serv.add(str_endPoint_serv_det);
									}
								}
								catch(Exception e)	
								{
									// do nothing..
								}
							}
							
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_endPoint_serv != null && al_endPoint_serv.size() > 0)
				{
					ht_vpcData.put("endpointservice", al_endPoint_serv);
				}
				
				
				ArrayList al_natGateways = new ArrayList();
				try
				{
					DescribeNatGatewaysResult natway_lst = awsEc2Connection.describeNatGateways(new DescribeNatGatewaysRequest());
					if(natway_lst != null)
					{
						List<NatGateway> natGate_list = natway_lst.getNatGateways();
						if(natGate_list != null)
						{
							Iterator natGateway_itr = natGate_list.iterator();
							while(natGateway_itr.hasNext())
							{
								try
								{
									NatGateway natGatydet_obj = (NatGateway)natGateway_itr.next();
									List<NatGatewayAddress> NatGatelist = natGatydet_obj.getNatGatewayAddresses();
									String privateip= "";
									String public_ip= "";
									String networkIntrfc_Id= "";
									if(NatGatelist != null)
									{
										// Interface IDs, private IPs and public IPs from all
										// addresses are collected into three comma-joined strings,
										// skipping empty values.
										Iterator NatGatewayAddressitr = NatGatelist.iterator();
										while(NatGatewayAddressitr.hasNext())
										{
											NatGatewayAddress natGateAdderObj = 
												(NatGatewayAddress)NatGatewayAddressitr.next();

											String StrNetworkIntrfc_Id = natGateAdderObj.getNetworkInterfaceId();
											
											if(StrNetworkIntrfc_Id != null && StrNetworkIntrfc_Id.length() > 0)
											{
												networkIntrfc_Id += ","+StrNetworkIntrfc_Id;
											}
				
											String privateip_Add = natGateAdderObj.getPrivateIp();
											if(privateip_Add != null && privateip_Add.length() > 0)
											{
												privateip += ","+privateip_Add;
											}
											String public_ip_adrr = natGateAdderObj.getPublicIp();
											if(public_ip_adrr != null && public_ip_adrr.length() > 0)
											{
												public_ip += ","+public_ip_adrr;
											}
										}
									}
									if((privateip != null) && (privateip.startsWith(",")))
										privateip = privateip.substring(1);
									
									if((public_ip != null) && (public_ip.startsWith(",")))
										public_ip = public_ip.substring(1);
									
									if((networkIntrfc_Id != null) && (networkIntrfc_Id.startsWith(",")))
										networkIntrfc_Id = networkIntrfc_Id.substring(1);
									
									String natGateway_id = natGatydet_obj.getNatGatewayId();
									String natGateway_state = natGatydet_obj.getState();
									String natGateway_subnetId = natGatydet_obj.getSubnetId();
									String natGateway_vpcId = natGatydet_obj.getVpcId();
									String nategateay_createdTime = (natGatydet_obj.getCreateTime()).toString();
									
									if((natGateway_id == null) || (natGateway_id.length() == 0))
										natGateway_id = "-";
									if((natGateway_state == null) || (natGateway_state.length() == 0))
										natGateway_state = "-";
									if((natGateway_subnetId == null) || (natGateway_subnetId.length() == 0))
										natGateway_subnetId = "-";
									
									if((public_ip == null) || (public_ip.length() == 0))
										public_ip = "-";
									if((privateip == null) || (privateip.length() == 0))
										privateip = "-";
									
									if((networkIntrfc_Id == null) || (networkIntrfc_Id.length() == 0))
										networkIntrfc_Id = "-";
									if((natGateway_vpcId == null) || (natGateway_vpcId.length() == 0))
										natGateway_vpcId = "-";
									if((natGateway_subnetId == null) || (natGateway_subnetId.length() == 0))
										natGateway_subnetId = "-";

									if((nategateay_createdTime == null) || (nategateay_createdTime.length() == 0))
										nategateay_createdTime = "-";
									// Format is "natId~!~state~!~public IPs~!~private
									// IPs~!~interfaces~!~vpcId~!~subnetId~!~created". A null
									// create time throws earlier and drops the gateway.
									String detail = 
										natGateway_id + 
										"~!~" + natGateway_state + 
										"~!~" + public_ip + 
										"~!~" + privateip + 
										"~!~" + networkIntrfc_Id + 
										"~!~" + natGateway_vpcId+ 
										"~!~" + natGateway_subnetId + 
										"~!~" + nategateay_createdTime;
									al_natGateways.add(detail);
								}
								catch(Exception e) {}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_natGateways != null && al_natGateways.size() > 0)
				{
					ht_vpcData.put("natgateway", al_natGateways);
				}
				
				ArrayList al_vpcPeerCon = new ArrayList();
				try
				{
					DescribeVpcPeeringConnectionsResult vpccon = awsEc2Connection.describeVpcPeeringConnections(new DescribeVpcPeeringConnectionsRequest());
					if(vpccon != null)
					{
						List <VpcPeeringConnection> peeringList = vpccon.getVpcPeeringConnections() ;	
				           	
						if(peeringList != null)
						{
							Iterator peeringListitr = peeringList.iterator();
							while(peeringListitr.hasNext())
							{
								try
								{
									VpcPeeringConnection vpcpeeringcon = (VpcPeeringConnection)peeringListitr.next();
									// The "-" defaults apply only when the accepter or requester
									// info is missing. A present info object with a null field
									// contributes "null".
									String accepter_CidrBlock = "-";
									String accepter_VpcId = "-";
									VpcPeeringConnectionVpcInfo accepterVpcInfo = vpcpeeringcon.getAccepterVpcInfo();
									if(accepterVpcInfo != null)
									{
										accepter_CidrBlock = accepterVpcInfo.getCidrBlock();
										accepter_VpcId = accepterVpcInfo.getVpcId();
									}
									Date expireTimeObj = vpcpeeringcon.getExpirationTime();
									
									String requesterCidrBlock = "-";
									String vpcRequsterId = "-";
									VpcPeeringConnectionVpcInfo requesterVpcInfo = vpcpeeringcon.getRequesterVpcInfo();
									if(requesterVpcInfo != null)
									{
										requesterCidrBlock = requesterVpcInfo.getCidrBlock();
										vpcRequsterId = requesterVpcInfo.getVpcId();
									}
									
									VpcPeeringConnectionStateReason connectionReason= vpcpeeringcon.getStatus();
									String status_code = "-";
									String status_message ="-";
									if(connectionReason != null)
									{
										status_code = connectionReason.getCode();
										status_message = connectionReason.getMessage();
									}
									String vpcPeeringId = vpcpeeringcon.getVpcPeeringConnectionId();
									if((vpcPeeringId == null) || (vpcPeeringId.length() == 0))
										vpcPeeringId = "-";
									// Field order is peering ID, accepter VPC, requester CIDR,
									// accepter CIDR, requester VPC, status code and status
									// message.
									String vpcpeerDet = vpcPeeringId + 
										"~!~" + accepter_VpcId + 
										"~!~" + requesterCidrBlock + 
										"~!~" + accepter_CidrBlock + 
										"~!~" + vpcRequsterId + 
										"~!~" + status_code + 
										"~!~" + status_message;
									al_vpcPeerCon.add(vpcpeerDet);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_vpcPeerCon != null && al_vpcPeerCon.size() > 0)
				{
					ht_vpcData.put("vpcpeerconnection", al_vpcPeerCon);
				}
					
				ArrayList al_vpcNetworkList = new ArrayList();	
				try
				{
					DescribeNetworkAclsResult newtworkAclls = awsEc2Connection.describeNetworkAcls(new DescribeNetworkAclsRequest());
					if(newtworkAclls != null)
					{
						List<NetworkAcl> network_acll = newtworkAclls.getNetworkAcls();
						if(network_acll != null)
						{
							Iterator networkAcllItr = network_acll.iterator();
							while(networkAcllItr.hasNext())
							{
								try
								{
									NetworkAcl networkacllObj = (NetworkAcl)networkAcllItr.next();
									List<NetworkAclAssociation> enrtryObj =  networkacllObj.getAssociations();
									String enrtryObjDet="";
									if(enrtryObj != null)
									{
										Iterator enrtryObjIt = enrtryObj.iterator();
										while(enrtryObjIt.hasNext())
										{
											// Subnet IDs of all associations are comma-joined, and
											// "-" is used when there are none.
											NetworkAclAssociation networkIteations = (NetworkAclAssociation)enrtryObjIt.next();
											String networkSubnet = networkIteations.getSubnetId();
											enrtryObjDet += networkSubnet+",";
										}
									}
									if((enrtryObjDet != null) && (enrtryObjDet.endsWith(",")))
										enrtryObjDet = enrtryObjDet.substring(0, enrtryObjDet.length() - 1);
									String Isdefault = networkacllObj.getIsDefault().toString();
									String netwoAcll_id = networkacllObj.getNetworkAclId();
									String networkAcll_vpcId = networkacllObj.getVpcId();
									if((netwoAcll_id == null) || (netwoAcll_id.length() == 0))
										netwoAcll_id = "-";
									if((enrtryObjDet == null) || (enrtryObjDet.length() == 0))
										enrtryObjDet = "-";
									
									if((networkAcll_vpcId == null) || (networkAcll_vpcId.length() == 0))
										networkAcll_vpcId = "-";
									// Format is "aclId~!~subnets~!~isDefault~!~vpcId".
									String networkAcll_det =
										netwoAcll_id	 + 
										"~!~" + enrtryObjDet + 
										"~!~" + Isdefault + 
										"~!~" + networkAcll_vpcId;
									al_vpcNetworkList.add(networkAcll_det);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing..
				}
				if(al_vpcNetworkList != null && al_vpcNetworkList.size() > 0)
				{
					ht_vpcData.put("networkACLs", al_vpcNetworkList);
				}
				
				ArrayList al_securityGrouplist = new ArrayList();
				try
				{
					DescribeSecurityGroupsResult Security_Grp = awsEc2Connection.describeSecurityGroups(new DescribeSecurityGroupsRequest());
					if(Security_Grp != null)
					{
						List<SecurityGroup> security_list = Security_Grp.getSecurityGroups() ;
						if(security_list != null)
						{
							Iterator security_listItr = security_list.iterator();
							while(security_listItr.hasNext())
							{
								try
								{
									SecurityGroup security_listObj = (SecurityGroup) security_listItr.next();
									String security_Desc = security_listObj.getDescription();
									String security_id = security_listObj.getGroupId();
									String security_name = security_listObj.getGroupName();
									String security_vpcId = security_listObj.getVpcId();
									if((security_id == null)  || (security_id.length() == 0))
										security_id = "-";
									if((security_name == null)  || (security_name.length() == 0))
										security_name = "-";
									if((security_vpcId == null)  || (security_vpcId.length() == 0))
										security_vpcId = "-";
									if((security_Desc == null) || (security_Desc.length() == 0))
										security_Desc = "-";
									// Format is "groupId~!~name~!~vpcId~!~description".
									String security_grp_dt = 
										security_id + 
										"~!~" + security_name + 
										"~!~" + security_vpcId + 
										"~!~" + security_Desc;
									al_securityGrouplist.add(security_grp_dt);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_securityGrouplist != null && al_securityGrouplist.size() > 0)
				{
					ht_vpcData.put("securitygroups", al_securityGrouplist);
				}

				ArrayList al_customerGateways = new ArrayList();
				try
				{
					DescribeCustomerGatewaysResult customer_obj = awsEc2Connection.describeCustomerGateways(new DescribeCustomerGatewaysRequest());
					if(customer_obj != null)
					{
						List<CustomerGateway> customerGateways = customer_obj.getCustomerGateways() ;
						if(customerGateways != null)
						{
							Iterator customerGatewaysItr = customerGateways.iterator();
							while(customerGatewaysItr.hasNext())
							{
								try
								{
									CustomerGateway customerGateways_obj = (CustomerGateway)customerGatewaysItr.next();
									String customerGateway_id = customerGateways_obj.getCustomerGatewayId();
									String CustomerGateway_ipAddrs = customerGateways_obj.getIpAddress();
									String customerGateway_state = customerGateways_obj.getState();
									String customerGateway_type = customerGateways_obj.getType();
									if((customerGateway_id == null) || (customerGateway_id.length() == 0))
										customerGateway_id = "-";
									if((CustomerGateway_ipAddrs == null) || (CustomerGateway_ipAddrs.length() == 0))
										CustomerGateway_ipAddrs = "-";
									if((customerGateway_state == null) || (customerGateway_state.length() == 0))
										customerGateway_state = "-";
									if((customerGateway_type == null) || (customerGateway_type.length() == 0))
										customerGateway_type = "-";
									// Format is "gatewayId~!~IP~!~state~!~type".
									String customerGateway_det =
										customerGateway_id + 
										"~!~" + CustomerGateway_ipAddrs + 
										"~!~" + customerGateway_state + 
										"~!~" + customerGateway_type;
									al_customerGateways.add(customerGateway_det);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_customerGateways != null && al_customerGateways.size() > 0)
				{
					ht_vpcData.put("customergateways", al_customerGateways);
				}

				ArrayList al_vpnGateway = new ArrayList();
				try
				{
					DescribeVpnGatewaysResult vpnwaydet = awsEc2Connection.describeVpnGateways(new DescribeVpnGatewaysRequest());
					if(vpnwaydet != null)
					{
						List<VpnGateway> details_vpn = vpnwaydet.getVpnGateways();
						if(details_vpn != null)
						{
							Iterator details_vpn_itr = details_vpn.iterator();
							while(details_vpn_itr.hasNext())
							{
								try
								{
									VpnGateway deVpnatway_obj = (VpnGateway)details_vpn_itr.next();
									String vpn_state = deVpnatway_obj.getState(); // state of the VPN gateway
									String vpn_type = deVpnatway_obj.getType(); // type of the VPN gateway
									List<VpcAttachment> vpcAttchment = deVpnatway_obj.getVpcAttachments();

									// With no attachment the state stays "Detached". Otherwise the
									// last attachment's state wins, while every attached VPC ID is
									// comma-joined.
									String attached = "Detached";
									String vPCId = "";

									if(vpcAttchment != null)
									{
										VpcAttachment vpcAttchmentObj = null;
										Iterator vpcAttchmentItr = vpcAttchment.iterator();
										while(vpcAttchmentItr.hasNext())
										{
											vpcAttchmentObj = (VpcAttachment)vpcAttchmentItr.next();
											String attachedVpcId = vpcAttchmentObj.getVpcId();
											attached = vpcAttchmentObj.getState();
											if(attachedVpcId != null)
												vPCId += attachedVpcId+",";
										}
									}
									if((vPCId != null) && (vPCId.endsWith(",")))
										vPCId = vPCId.substring(0, vPCId.length() - 1);
									if(vPCId == null || vPCId.length() == 0)
										vPCId = "-";
									
									String vpn_id = deVpnatway_obj.getVpnGatewayId();
									String vpnWayName = "-";
									List<Tag> dataTag = deVpnatway_obj.getTags() ;
									// The first tag whose key is "name", in any case, supplies the
									// display name. Without one, it stays "-".
									if(dataTag != null)
									{
										Iterator dataTag_itr = dataTag.iterator();
										while(dataTag_itr.hasNext())
										{
											Tag tagobh = (Tag)dataTag_itr.next();
											String keytag = tagobh.getKey();
											if((keytag != null) && (keytag.equalsIgnoreCase("name")))
											{
												vpnWayName = tagobh.getValue();
												break;
											}
										}	
									}
									if((vpn_id == null) || (vpn_id.length() == 0))
										vpn_id = "-";
									if((vpn_state == null) || (vpn_state.length() == 0))
										vpn_state = "-";
									if((vpn_type == null) || (vpn_type.length() == 0))
										vpn_type = "-";
									
									// Format is "name~!~gatewayId~!~state~!~type~!~attachment
									// state~!~VPC IDs".
									String finl_det = 
										vpnWayName + 
										"~!~" + vpn_id + 
										"~!~" + vpn_state + 
										"~!~" + vpn_type + 
										"~!~" + attached + 
										"~!~" + vPCId;
									al_vpnGateway.add(finl_det);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_vpnGateway != null && al_vpnGateway.size() > 0)
				{
					ht_vpcData.put("virtualprivategateway", al_vpnGateway);
				}
				
				ArrayList al_vpnConnection = new ArrayList();
				try
				{
					DescribeVpnConnectionsResult des_vpn = awsEc2Connection.describeVpnConnections(new DescribeVpnConnectionsRequest());
					if(des_vpn != null)
					{
						List<VpnConnection> vpnConnObjCk = des_vpn.getVpnConnections();
						if(vpnConnObjCk != null)
						{
							Iterator vpnConnObjItck= vpnConnObjCk.iterator();
							while(vpnConnObjItck.hasNext())
							{
								try
								{
									VpnConnection vpnConnObj = (VpnConnection) vpnConnObjItck.next();
									String vpn_connection_state = vpnConnObj.getState();
									String vpn_connection_id = vpnConnObj.getVpnConnectionId();
									if(vpn_connection_id == null  ||  vpn_connection_id.length() == 0)
										vpn_connection_id = "-";
									if(vpn_connection_state == null  ||  vpn_connection_state.length() == 0)
										vpn_connection_state = "-";
										
									// Format is "connectionId~!~state".
									String finl_det =	
										vpn_connection_id +
										"~!~" + vpn_connection_state ;
									al_vpnConnection.add(finl_det);
								}
								catch(Exception e){}
							}
						}
					}
				}
				catch(Exception e)
				{
					// do nothing...
				}
				if(al_vpnConnection != null && al_vpnConnection.size()>0)
				{
					ht_vpcData.put("sitetositevpn", al_vpnConnection);
				}
			}
		}
		catch(AmazonEC2Exception eec2)
		{
			// A failure outside the per-section blocks that reports an expired request restarts
			// the whole collection.
			String EMessg = eec2.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				ht_vpcData = getEC2VPCData(cldConn, regionName);
			}
		}
		catch(Exception e)
		{
			// do nothing...
		}
		finally
		{
			// The EC2 client is released on every path, including the early return from the VPC
			// retry.
			if(awsEc2Connection != null)
			{
				cldConn.disconnectWebClient(awsEc2Connection);
			}
		}
		
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper ht_vpcData : " + ht_vpcData);
		return ht_vpcData;
	}

	/*
	 * Parses the given string as a JSON object; returns null if it cannot be parsed.
	 */
	public static Map stringToJSON(String message ) {
		// Parses the text with json-simple. Text that is not valid JSON returns null. Valid JSON
		// that is not an object, such as an array, makes the cast throw a ClassCastException,
		// which reaches the caller.
		JSONParser parser  = new JSONParser();
	
		Map obj = null;
		try 
		{
			obj = (JSONObject) parser.parse(message);
		}
		catch (ParseException e) 
		{
			return null;
		}
		return obj;
	}
	
	/**
	 * A standalone entry point that prints one fixed line and touches none of the helper's state.
	 */
	public static void main (String args[])
	{
		System.out.println("Hello World!");
	}
	
	/**
	 * Builds current-month blended-cost tables from Cost Explorer, using one GetCostAndUsage
	 * request per grouping level. It then adds linked-account names from Organizations, tag costs
	 * from getBillingDataForTag and instance costs from getEC2InstanceCost. The result maps an
	 * account or "Overview" to a dimension key, then to a name, then to a cost.
	 */
	public Hashtable getCostExplorerData(CloudConnection cldConn , String regionName)
	{
		Hashtable ht_costExplrBillData = new Hashtable();
		AWSCostExplorerClient costClient = null;
		// Runs only for region "us-west-1". Any other region, an empty region or a missing
		// connection returns null, so callers looping over regions get the data once.
		if (regionName == null || regionName.length() == 0 || cldConn == null || (regionName.equalsIgnoreCase("us-west-1") == false))
		{
			return null;
		}
		
		Hashtable ht_dimAccName = new Hashtable();

		try
		{

			costClient = cldConn.getAWSCostExplorerConection(regionName);
			
			// A client that cannot be created also returns null rather than an empty table.
			if(costClient == null)
			{
				System.out.println(reportingName + " : " + regionName + "AWSCostExplorerClient is null so return...");				
				return null;
			}
			
			if(costClient != null)
			{
				String endDate = "";
				String startDate = "";
				try
				{
					SimpleDateFormat dateFormat_zone = new SimpleDateFormat("yyyy-MM-dd");
					// Formatting and reparsing drops the time of day, leaving midnight today in
					// the default time zone.
					Date now = dateFormat_zone.parse(dateFormat_zone.format(new Date()));
					Calendar cal = Calendar.getInstance();
					cal.setTime(now);
					int month = cal.get(Calendar.MONTH) + 1;
					// Calendar months count from 0, so MONTH+1 is this month's number and MONTH+2
					// is the next month's number.
					int newmon = cal.get(Calendar.MONTH) + 2;
					// the period runs from the first day of this month to the first day of the next month
					startDate = cal.get(Calendar.YEAR) +"-"+(((month<10)?("0"+month):month))+"-01";
					// December wraps to January of the next year: in month 12 the period is
					// YYYY-12-01 to (YYYY+1)-01-01. In March it is YYYY-03-01 to YYYY-04-01, with
					// the month padded to two digits.
					if(month == 12)
						endDate = cal.get(Calendar.YEAR)+1+"-"+"01"+"-01";
					else
						endDate = cal.get(Calendar.YEAR)+"-"+((newmon<10)?("0"+newmon):newmon)+"-01";
					
					if(debugenable)
						System.out.println(reportingName + " AWSClientApiHelper CostExplorerData endDate : " + endDate + " startDate : " + startDate);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				List<String> groupByObjList = new ArrayList<String>();

				// Seven grouping levels are used. A "::" level groups by two dimensions, with the
				// first one also used as the filter; a single-dimension level groups by that
				// dimension alone.
				groupByObjList.add("LINKED_ACCOUNT");
				groupByObjList.add("LINKED_ACCOUNT::SERVICE");
				groupByObjList.add("LINKED_ACCOUNT::REGION");
				groupByObjList.add("LINKED_ACCOUNT::INSTANCE_TYPE");

				groupByObjList.add("SERVICE");
				groupByObjList.add("REGION");
				groupByObjList.add("INSTANCE_TYPE");
				
				DateInterval dtIntrvl = new DateInterval().withEnd(endDate).withStart(startDate);
				
				List<String> MetricsList = new ArrayList<String>();
				MetricsList.add("BLENDED_COST");

				GetCostAndUsageResult costRslt;
				
				// An alias of the returned table, so every write through ht_DimBillData lands in
				// ht_costExplrBillData.
				Hashtable ht_DimBillData = ht_costExplrBillData;
				String key = "", key1 = "";

				ArrayList al_acc = new ArrayList();
				
				if(groupByObjList != null)
				{
					for(int grp = 0; grp < groupByObjList.size(); grp++)
					{
						try
						{
							key = "";
							key1 = "";
							String lvl = groupByObjList.get(grp);
							if(lvl == null || lvl.length()==0)
								continue;
	
							List<String> values = new ArrayList<String>();
							List<GroupDefinition> groupDef = new ArrayList<GroupDefinition>();
							String dimension = null;
							
							// The tokenizer treats each ':' as a delimiter, so
							// "LINKED_ACCOUNT::SERVICE" yields two tokens and a count of 2. The
							// first token becomes the filter dimension and the second becomes a
							// second group-by key.
							StringTokenizer st_subFamily = new StringTokenizer(lvl,"::");
							int countTotalLevel = st_subFamily.countTokens();
							dimension = st_subFamily.nextToken();
							
							groupDef.add(new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey(dimension));
							
							if(countTotalLevel == 2)
							{
								key1 = st_subFamily.nextToken();
								groupDef.add(new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey(key1));
							}
							
							if(dimension != null)
							{
								try
								{
									// All values of the first dimension in the period are fetched
									// and then used as the filter. A failing lookup leaves the
									// list empty, and the request then goes unfiltered.
									GetDimensionValuesResult dim_result = costClient.getDimensionValues(new GetDimensionValuesRequest().withDimension(dimension).withTimePeriod(dtIntrvl).withContext("COST_AND_USAGE"));
									if(dim_result != null)
									{
										List<DimensionValuesWithAttributes> ht_dim = dim_result.getDimensionValues();
										if(ht_dim != null && ht_dim.size() > 0)
										{
											for(DimensionValuesWithAttributes idx: ht_dim)
											{
												String val = idx.getValue();
												
												if(val == null || val.length() == 0)
													continue;
												
												values.add(val);
											}
										}
									}
								}
								catch(Exception de)
								{
									String EMessg = de.getMessage();
									EMessg = EMessg.toLowerCase();
									if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
									{
										// Request has expired, so flag the error and call the function again
										cInfo.setErrorMsg(true);
										return getCostExplorerData(cldConn , regionName);
									}
								}
							}
							
							Expression expressionObj = null;
							GetCostAndUsageRequest costAndUsageRequest = null;
							if(values != null && values.size() != 0)
							{
								DimensionValues dimensionValues = new DimensionValues().withValues(values).withKey(dimension);
								expressionObj = new Expression().withDimensions(dimensionValues);
								
								costAndUsageRequest = new GetCostAndUsageRequest().withGranularity("MONTHLY").withTimePeriod(dtIntrvl).withMetrics(MetricsList).withGroupBy(groupDef).withFilter(expressionObj);
							}
							else
							{
								costAndUsageRequest = new GetCostAndUsageRequest().withGranularity("MONTHLY").withTimePeriod(dtIntrvl).withMetrics(MetricsList).withGroupBy(groupDef);
							}
							if(costAndUsageRequest != null)
							{
								
								// For the LINKED_ACCOUNT level, the fetched account IDs are kept
								// for the name lookup after the loop.
								if(lvl.equalsIgnoreCase("LINKED_ACCOUNT"))
								{
									if(values != null)
										al_acc = (ArrayList)values;
								}
								
								costRslt = costClient.getCostAndUsage(costAndUsageRequest);
								
								if(debugenable)
									System.out.println(reportingName + " AWSClientApiHelper CostExplorerData costRslt ==> " + costRslt);
								// Starts at -5. The first cost that is zero or more replaces it,
								// and later costs are added. Costs 0.0, 2.5 and 1.25 give 0.0,
								// then 2.5, then 3.75.
								double d_total_costval = -5;
								if(costRslt != null)
								{
									List<ResultByTime> resultbytime = costRslt.getResultsByTime();
									if(resultbytime != null)
									{
										for(ResultByTime idx: resultbytime)
										{
											if(idx == null)
												continue;
											List<Group> listgroup = idx.getGroups();
											if(listgroup != null && listgroup.size() > 0)
											{
												for(Group idx1 : listgroup)
												{
													Map metrics = idx1.getMetrics();
													double d_costval = 0.0;
													if(metrics != null)
													{
														if(metrics.containsKey("BlendedCost"))
														{
															String costVal = ((MetricValue)metrics.get("BlendedCost")).getAmount();
															if(costVal != null && costVal.length() > 0)
															{
																d_costval = Double.parseDouble(costVal);
															}
															if(d_costval >= 0 && d_total_costval < 0)
																d_total_costval = d_costval;
															else
																d_total_costval = d_total_costval + d_costval;
														}
													}
													// Groups without a positive cost are counted in the
													// total above but are not stored anywhere else.
													if(d_costval <= 0) // not to take entries if cost is zero
															continue;
													List<String> keysList = idx1.getKeys(); 
													String cost_account_Name = "";
													String cost_service_Name = "";
													if(keysList != null)
													{
														// Where a group's keys land, shown as the tables
														// they produce. LINKED_ACCOUNT alone gives account →
														// "Total" → "Total" → cost. LINKED_ACCOUNT::SERVICE
														// gives account → "SERVICE" → service → cost.
														// SERVICE alone gives "Overview" → "SERVICE" →
														// service → cost.
														cost_account_Name = keysList.get(0);
														if(keysList.size() == 1)
														{
															if(lvl.startsWith("LINKED_ACCOUNT") == false)
															{
																cost_account_Name = "Overview";
																key1 = dimension;
																cost_service_Name = keysList.get(0);
															}
															else
															{
																key1 = "Total";
																cost_service_Name = "Total";
															}
														}
														else if(keysList.size() == 2)
														{
															cost_service_Name = keysList.get(1);
														}
														// Both EC2 service names are stored under one name,
														// so their costs add up in the accumulation below.
														if(cost_service_Name.equalsIgnoreCase("Amazon Elastic Compute Cloud - Compute") || cost_service_Name.equalsIgnoreCase("EC2 - Other"))
															cost_service_Name = "Amazon Elastic Compute Cloud";
														// Groups the service reports as "NoRegion" or
														// "NoInstanceType" are left out of the tables.
														if(cost_service_Name != null && (cost_service_Name.equalsIgnoreCase("NoRegion") || cost_service_Name.equalsIgnoreCase("NoInstanceType")))
															continue;
														// The three levels are created as needed. An
														// existing leaf adds the new cost; for example, 4.0
														// already stored plus 1.5 gives 5.5.
														if(cost_account_Name != null && (ht_DimBillData != null && ht_DimBillData.containsKey(cost_account_Name)))
														{
															Hashtable ht_servicename = (Hashtable)ht_DimBillData.get(cost_account_Name);
															if(ht_servicename != null && ht_servicename.containsKey(key1))
															{
																Hashtable ht_child = (Hashtable)ht_servicename.get(key1);
																if(ht_child != null && ht_child.containsKey(cost_service_Name))
																{
																	Double db_val = (Double)ht_child.get(cost_service_Name);
																	ht_child.put(cost_service_Name, (db_val+d_costval));
																}	
																else 
																{
																	ht_child.put(cost_service_Name, d_costval);
																}
																ht_servicename.put(key1, ht_child);
															}
															else
															{
																Hashtable  ht_child = new Hashtable();
																ht_child.put(cost_service_Name, d_costval);
																ht_servicename.put(key1, ht_child);
															}
															ht_DimBillData.put(cost_account_Name, ht_servicename);
														}
														else
														{
															Hashtable ht_dimTypename = new Hashtable();
															ht_dimTypename.put(cost_service_Name, d_costval);
															Hashtable  ht_dimService = new Hashtable();
															ht_dimService.put(key1, ht_dimTypename);
															ht_DimBillData.put(cost_account_Name, ht_dimService);
														}
													}
												}
											}
										}
									}
								}
								// After the SERVICE level, "Overview" gets "Total" → "Total" → the
								// sum of that level's costs, such as 3.75 in the earlier example.
								if(lvl.equalsIgnoreCase("Service"))
								{
									if(ht_DimBillData != null && ht_DimBillData.containsKey("Overview"))
									{
										Hashtable ht_obj = (Hashtable)ht_DimBillData.get("Overview");
										Hashtable ht_grand_child = new Hashtable();
										ht_grand_child.put("Total", d_total_costval);
										ht_obj.put("Total", ht_grand_child);
									}
								}

								if(debugenable)
								{
									System.out.println(reportingName + " : " + lvl + " AWSClientApiHelper CostExplorerData ht_DimBillData : " + ht_DimBillData);
									System.out.println("\n");
									System.out.println(" ****************************** ");
								}
							}
						}
						catch(AWSCostExplorerException ec)
						{		
							// An expired request restarts the whole method. Other errors on one
							// level skip only that level.
							String EMessg = ec.getMessage();
							EMessg = EMessg.toLowerCase();
							if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
							{
								// Request has expired, so flag the error and call the function again
								cInfo.setErrorMsg(true);
								return getCostExplorerData(cldConn , regionName);
							}
						}
						catch(Exception ec)
						{
							ec.printStackTrace();
						}
					}
					
					if((al_acc != null) && (al_acc.size() > 0))
					{
						try
						{
							// One describeAccount call is made per account ID, and only non-empty
							// names are kept. A failure stops the lookups for the remaining IDs.
							AWSOrganizationsClient awsOrganizeConnection = cldConn.getAWSOrganizationConection();
							for(int j = 0; j < al_acc.size(); j++)
							{
								String accNoString = (String)al_acc.get(j);
								DescribeAccountResult describeAccountResult = awsOrganizeConnection.describeAccount(new DescribeAccountRequest().withAccountId(accNoString));
								
								if(describeAccountResult != null)
								{
									Account award = describeAccountResult.getAccount();
									if(award != null)
									{
										String str_acc = award.getName();
										if(str_acc != null && str_acc.length() > 0)
										{
											ht_dimAccName.put(accNoString, str_acc);
										}
									}
								}
							}
						}
						catch(Exception exc)
						{
							String EMessg = exc.getMessage();
							EMessg = EMessg.toLowerCase();
							if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
							{
								// Request has expired, so flag the error and call the function again
								cInfo.setErrorMsg(true);
								return getCostExplorerData(cldConn , regionName);
							}
						}
					}
				}
				// Tag costs cover the same month. An expired request thrown from there reaches the
				// outer handler and restarts this method.
				ArrayList al_dimTagdata = getBillingDataForTag(costClient,dtIntrvl);
				
				Hashtable ht_DimTagbill = null;
				Hashtable ht_DimTagKbill = null;
				
				if(al_dimTagdata != null && al_dimTagdata.size() > 0)
				{
					// Index 0 holds the total per tag key, and index 1 holds the cost per
					// "key$value" group key.
					ht_DimTagbill = (Hashtable)al_dimTagdata.get(0);
					ht_DimTagKbill = (Hashtable)al_dimTagdata.get(1);
				}
				// May return the cached table or null; the checks below handle both.
				Hashtable ht_ec2Costresult = getEC2InstanceCost(costClient);
				
				// After this block "Overview" always exists. It holds "TAG", "TAG_KEY" and the
				// instance-cost keys whenever they have data.
				if(ht_DimBillData != null && ht_DimBillData.containsKey("Overview"))
				{
					Hashtable ht_obj_overview = (Hashtable)ht_DimBillData.get("Overview");
					
					if(ht_DimTagbill != null && ht_DimTagbill.size() > 0)
						ht_obj_overview.put("TAG", ht_DimTagbill);
					if(ht_DimTagKbill != null && ht_DimTagKbill.size() > 0)
						ht_obj_overview.put("TAG_KEY", ht_DimTagKbill);
					if(ht_ec2Costresult != null && ht_ec2Costresult.size() > 0)
						ht_obj_overview.putAll(ht_ec2Costresult);
					
					ht_DimBillData.put("Overview", ht_obj_overview);
				}
				else
				{
					Hashtable ht_obj_overview = new Hashtable();
					if(ht_DimTagbill != null && ht_DimTagbill.size() > 0)
						ht_obj_overview.put("TAG", ht_DimTagbill);
					if(ht_DimTagKbill != null && ht_DimTagKbill.size() > 0)
						ht_obj_overview.put("TAG_KEY", ht_DimTagKbill);
					if(ht_ec2Costresult != null && ht_ec2Costresult.size() > 0)
						ht_obj_overview.putAll(ht_ec2Costresult);
					
					ht_DimBillData.put("Overview", ht_obj_overview);
				}
			}
		}
		catch(AWSCostExplorerException eec2)
		{
			String EMessg = eec2.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				return getCostExplorerData(cldConn , regionName);
			}
		}
		catch(Exception ec)
		{
			ec.printStackTrace();
		}
		finally
		{
			// The Cost Explorer client is released on every path, including the early returns
			// taken by the retries.
			if(costClient != null)
			{
				cldConn.disconnectWebClient(costClient);
			}
		}
		
		Hashtable final_data = new Hashtable();
		// prefix account ids with their account names
		if(ht_dimAccName != null && ht_dimAccName.size() > 0 && ht_costExplrBillData != null && ht_costExplrBillData.size() > 0)
		{
			Enumeration e = ht_costExplrBillData.keys();
			while(e.hasMoreElements())
			{
				String str_acc = (String)e.nextElement();
				String str_updated = str_acc;
				if(ht_dimAccName.containsKey(str_acc))
				{
					String accName = (String)ht_dimAccName.get(str_acc);
					// Account IDs are renamed to "name:ID" where a name was found. For example, ID
					// "0001" with name "Prod" becomes "Prod:0001"; "Overview" and unnamed IDs keep
					// their keys.
					str_updated = accName + ":"+str_updated;
				}
				final_data.put(str_updated, (Hashtable)ht_costExplrBillData.get(str_acc));
			}
		}
		else
		{
			// Without any names, the aliased table itself is returned.
			final_data = ht_costExplrBillData;
		}
		
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper final CostExplorerData ht_DimBillData : " + ht_costExplrBillData);
		return final_data;
	}
	
	/*
	 * Collects the blended cost per cost allocation tag.
	 * Rethrows AWSCostExplorerException when the request has expired.
	 */
	public ArrayList getBillingDataForTag(AWSCostExplorerClient costClient, DateInterval dtIntrvl)
	{
		// With no client, null is returned, and getCostExplorerData adds no tag data.
		if(costClient == null)
		{
			System.out.println(reportingName + " AWSCostExplorerClient is null so return...");				
			return null;
		}
		// Ends up holding two tables, or stays empty when a failure stops the method before they
		// are added.
		ArrayList listofdata = new ArrayList();
				
		if(costClient != null)
		{
			List<String> metric = new ArrayList<String>();
			metric.add("BLENDED_COST");
			
			try
			{
				GetTagsRequest tagreq = new GetTagsRequest().withTimePeriod(dtIntrvl);
				GetTagsResult tagRslt = costClient.getTags(tagreq);
				if(debugenable)
					System.out.println(reportingName + " TAG AWSClientApiHelper tagRslt : " + tagRslt);
				// A null result or an empty tag list returns null, which the caller treats like no
				// tag data.
				if(tagRslt == null)
					return null;
				if(tagRslt != null)
				{
					List<String> tagList = tagRslt.getTags();
					if(tagList == null || tagList.size() == 0)
						return null;
					Hashtable ht_tagData = new Hashtable();
					Hashtable ht_tagKdata = new Hashtable();
					if(tagList != null)
					{
						for(int itr = 0; itr < tagList.size(); itr++)
						{
							try
							{
								String tagVal = tagList.get(itr);
								// One request is made per tag key, grouped by that tag over the
								// same period.
								GroupDefinition tagGrp = new GroupDefinition().withType(GroupDefinitionType.valueOf("TAG")).withKey(tagVal);
								List<GroupDefinition> tagMapList = new ArrayList<GroupDefinition>();
								tagMapList.add(tagGrp);
							
								GetCostAndUsageRequest costAndUsageRequest = new GetCostAndUsageRequest().withGranularity("MONTHLY").withTimePeriod(dtIntrvl).withMetrics(metric).withGroupBy(tagMapList);
							
								GetCostAndUsageResult costRslt  = costClient.getCostAndUsage(costAndUsageRequest);
								if(costRslt != null)
								{
									List<ResultByTime> resultByTime = costRslt.getResultsByTime();
									if(resultByTime != null)
									{
										// Uses the same -5 start as the account totals. A tag
										// whose groups carry no cost keeps -5 and is not stored.
										double total_blended_cost = -5;
										for(ResultByTime idx: resultByTime)
										{
											if(idx == null)
												continue;
											idx.getEstimated();
											idx.getTotal();
											
											List<Group> listgroup = idx.getGroups();
											if(listgroup != null && listgroup.size() > 0)
											{
												for(Group idx1 : listgroup)
												{
													List<String> listKey = idx1.getKeys();
													if(listKey != null)
													{
														for(int j = 0; j < listKey.size(); j++)
														{
															String tagSubKeyVal = listKey.get(j);
															// Keys are expected in the form "Env$prod"; a key
															// with "$" and text after it is counted. For "Env$"
															// (4 characters, "$" at index 3), 4 − 4 = 0
															// characters remain, so the scan ends.
															if(tagSubKeyVal == null || (tagSubKeyVal.indexOf("$") < 0))
																continue;
															// a key with nothing after "$" ends the scan
															if((tagSubKeyVal.length() - (tagSubKeyVal.indexOf("$")+1)) <= 0)
																break;
															
															Map metrics = idx1.getMetrics();
															if(metrics != null)
															{
																if(metrics.containsKey("BlendedCost"))
																{
																	String costVal = ((MetricValue)metrics.get("BlendedCost")).getAmount();
																	if(costVal != null && costVal.length() > 0)
																	{
																		double d_costval = Double.parseDouble(costVal);
																		// Costs add up per group key, so a key seen in more
																		// than one result is summed.
																		if(ht_tagKdata != null && ht_tagKdata.containsKey(tagSubKeyVal))
																			ht_tagKdata.put(tagSubKeyVal, (Double)ht_tagKdata.get(tagSubKeyVal) + d_costval);
																		else
																			ht_tagKdata.put(tagSubKeyVal, d_costval);
																		
																		if(d_costval >= 0 && total_blended_cost < 0)
																			total_blended_cost = d_costval;
																		else
																			total_blended_cost += d_costval;
																	}
																}
															}
														}
													}
												}
											}
										}
									
										if(debugenable)
											System.out.println(reportingName + " TAG AWSClientApiHelper tagVal : " + tagVal + " total_blended_cost : " + total_blended_cost);
										// Stored only when some cost was found for the tag.
										if(tagVal != null && tagVal.length() > 0 && total_blended_cost >= 0)
											ht_tagData.put(tagVal, total_blended_cost);
									}
								}
							}
							catch(AWSCostExplorerException e)
							{
								String EMessg = e.getMessage();
								EMessg = EMessg.toLowerCase();
								if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
								{
									// Request has expired, so flag the error and let the caller retry
									cInfo.setErrorMsg(true);
									// Rethrowing ends the tag loop and reaches the outer catch,
									// which rethrows again to getCostExplorerData.
									throw e;
								}
							}
							catch(Exception etry)
							{
								etry.printStackTrace();
							}
						}
						// Added in this order after the loop, which is the order in which the
						// caller reads them.
						listofdata.add(ht_tagData);
						listofdata.add(ht_tagKdata);
					}
				}
			}
			catch(AWSCostExplorerException e)
			{
				String EMessg = e.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so flag the error and let the caller retry
					cInfo.setErrorMsg(true);
					throw e;
				}
			}
			catch(Exception etry)
			{
				etry.printStackTrace();
			}	
		}
		
		if(debugenable)
			System.out.println(reportingName + " TAG AWSClientApiHelper al_data : " + listofdata);

		return listofdata;
	}
	
	
	/**
	 * Collects EC2 instance wise cost from Cost Explorer for the service
	 * "Amazon Elastic Compute Cloud - Compute", keeping resource IDs that start with "i-".
	 */
	public Hashtable getEC2InstanceCost(AWSCostExplorerClient costClient)
	{
		// Returns "Instance_Cost", "Instance_Usage" and "AWSDataTransfer" tables, or the cached
		// result while the window is open.
		Hashtable ht_ec2InsCost = new Hashtable();
		// Locking on the reporting name's shared string lets one helper fetch while others for the
		// same name wait and then find the fresh cache. The same lock also serializes
		// getEC2OthersCost.
		synchronized (syncString)
		{
			Long lasttime = (Long)ht_EC2InstanceCostLastUpdated.get(reportingName);
			long currenttime = System.currentTimeMillis();
			long lastMonitoredSysCpuTime = 0L;
			if(lasttime != null) 
			{
				lastMonitoredSysCpuTime = lasttime.longValue();
			}

			// Unlike the S3 caches, the timestamp moves only after a fetch, so the cached table is
			// served for 90% of the measure time counted from the end of the last fetch.
			if((currenttime - lastMonitoredSysCpuTime) < 0.9 * cInfo.getMeasureTime())
			{
				return (Hashtable)ht_EC2InstanceCost.get(reportingName);
			}

			String startDate = "";
			String endDate = "";
			try
			{
				SimpleDateFormat dateFormat_zone = new SimpleDateFormat("yyyy-MM-dd");
				
				Date now = dateFormat_zone.parse(dateFormat_zone.format(new Date()));
				Calendar cal = Calendar.getInstance();
				
				cal.setTime(now);
				// The window is 14 days ending today: with end day D, the start is D minus 14
				// days, both formatted as yyyy-MM-dd.
				endDate = dateFormat_zone.format(cal.getTime());
				
				cal.add(Calendar.DATE, -14);
				
				startDate = dateFormat_zone.format(cal.getTime()); 
				if(debugenable)
					System.out.println(reportingName + " InstanceCost AWSClientApiHelper endDate : " + endDate + " startDate : " + startDate);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				DateInterval dtIntrvl = new DateInterval().withEnd(endDate).withStart(startDate);
				
				List<String> MetricsList = new ArrayList<String>();
				MetricsList.add("BlendedCost");
				
				// Grouping by resource ID and usage type, limited to the EC2 compute service,
				// gives one group per instance and usage type in each monthly result.
				GroupDefinition gpDefn = new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey("RESOURCE_ID");
				GroupDefinition gpDefnUsageType = new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey("USAGE_TYPE");
				
				List<GroupDefinition> gpList = new ArrayList<GroupDefinition>();
				gpList.add(gpDefn);
				gpList.add(gpDefnUsageType);
				
				DimensionValues dimensionValue  = new DimensionValues().withValues("Amazon Elastic Compute Cloud - Compute").withKey(Dimension.SERVICE);
				Expression expression = new Expression().withDimensions(dimensionValue);
		
				GetCostAndUsageWithResourcesRequest getCostUsgRsrc = new GetCostAndUsageWithResourcesRequest().withTimePeriod(dtIntrvl).withMetrics(MetricsList).withGranularity("MONTHLY").withFilter(expression).withGroupBy(gpList);
				
				GetCostAndUsageWithResourcesResult costRslt = costClient.getCostAndUsageWithResources(getCostUsgRsrc);
								
				if(debugenable)
					System.out.println(reportingName + " InstanceCost AWSClientApiHelper costRslt : " + costRslt);
				
				Hashtable ht_ec2Cost = new Hashtable();
				Hashtable ht_ec2useType = new Hashtable();
				Hashtable ht_dataTransfer = new Hashtable();
				
				if(costRslt != null)
				{
					List<ResultByTime> resultbytime = costRslt.getResultsByTime();
					if(resultbytime != null)
					{
						for(ResultByTime idx: resultbytime)
						{
							List<Group> listgroup = idx.getGroups();
							if(listgroup != null)
							{
								for(Group idx1 : listgroup)
								{
									List<String> keysList = idx1.getKeys();
									
									String instanceid = "";
									String usageType = "";
									if(keysList != null)
									{
										instanceid = keysList.get(0);
										// Only resource IDs starting with "i-" are kept;
										// "NoResourceId" and other IDs are skipped.
										if(instanceid.equalsIgnoreCase("NoResourceId") || instanceid.startsWith("i-") == false)
												continue;
										usageType = keysList.get(1);
									}
									
									Map metrics = idx1.getMetrics();
									double d_costval = 0.0;
									if(metrics != null)
									{
										if(metrics.containsKey("BlendedCost"))
										{
											String costVal = ((MetricValue)metrics.get("BlendedCost")).getAmount();
											if(costVal != null && costVal.length() > 0)
											{
												d_costval = Double.parseDouble(costVal);
											}
											else
												continue;
										}
										else
											continue;
									}
									else
										continue;
									
									// Zero or negative costs are skipped, so every stored amount
									// is positive.
									if(d_costval <= 0)
										continue;
									
									// Builds the per-instance total across all of its usage types
									// and monthly results.
									if(ht_ec2Cost != null && ht_ec2Cost.containsKey(instanceid))
									{
										Double value =  (Double)ht_ec2Cost.get(instanceid);
										
										ht_ec2Cost.put(instanceid, (value+d_costval));
									}
									else
									{
										ht_ec2Cost.put(instanceid, d_costval);
									}
									
									if(usageType != null)
									{
										// Data-transfer-out usage is stored by usage type alone: the
										// costs of every instance with that usage type add up.
										if((usageType.indexOf("DataTransfer-Out-Bytes") >= 0) || (usageType.indexOf("AWS-Out-Bytes") >= 0))
											ht_dataTransfer.put(usageType, d_costval + (ht_dataTransfer.containsKey(usageType) ? (Double)ht_dataTransfer.get(usageType) : 0));
									}
									
									if((d_costval > 0) && usageType != null && usageType.length() > 0)
									{
										// The key is "instance~!~usage type". Because the 14-day
										// window can span two monthly results, "i-abc" with
										// "BoxUsage:t3.micro" costing 1.2 in one month and 0.8 in
										// the next ends at 2.0.
										ht_ec2useType.put(instanceid+"~!~"+usageType, d_costval + (ht_ec2useType.containsKey(instanceid+"~!~"+usageType) ? (Double)ht_ec2useType.get(instanceid+"~!~"+usageType) : 0));
									}
								}
							}
						}
					}
				}
				
				if(debugenable)
					System.out.println(reportingName + " InstanceCost AWSClientApiHelper ht_ec2Cost : " + ht_ec2Cost);
				if(debugenable)
					System.out.println(reportingName + " InstanceCost AWSClientApiHelper ht_ec2useType : " + ht_ec2useType);
					
				// Each key is added only when its table is non-empty, so a period without positive
				// costs gives an empty table.
				if(ht_ec2Cost != null && ht_ec2Cost.size() > 0)
					ht_ec2InsCost.put("Instance_Cost", ht_ec2Cost);
				if(ht_ec2useType != null && ht_ec2useType.size() > 0)
					ht_ec2InsCost.put("Instance_Usage", ht_ec2useType);
				if(ht_dataTransfer != null && ht_dataTransfer.size() > 0)
					ht_ec2InsCost.put("AWSDataTransfer", ht_dataTransfer);
				
			}
			catch(Exception efortry)
			{
				String EMessg = efortry.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so flag the error and call the function again
					cInfo.setErrorMsg(true);
					// The recursive call re-enters the same monitor, which Java allows for the
					// thread that already holds it. It fetches again because the timestamp has not
					// moved yet.
					return getEC2InstanceCost(costClient);
				}
			}
			
			if(debugenable)
				System.out.println(reportingName + " InstanceCost AWSClientApiHelper ht_ec2InsCost : " + ht_ec2InsCost);
			
			// The table is cached and the timestamp set even when a non-expired failure left it
			// empty, so the next fetch waits for the window to pass.
			if(ht_ec2InsCost != null)
				ht_EC2InstanceCost.put(reportingName, ht_ec2InsCost);
			
			ht_EC2InstanceCostLastUpdated.put(reportingName, new Long(System.currentTimeMillis()));
			
			return ht_ec2InsCost;
		}
	}
	
	/**
	 * Follows the same 14-day, cached and locked pattern as getEC2InstanceCost, but for the "EC2 -
	 * Other" service. It returns "EC2-Other_Cost" (resource ID to total) and "EC2-Other"
	 * ("resource~!~usage type" to total), with no filter on the form of the ID.
	 */
	public Hashtable getEC2OthersCost(AWSCostExplorerClient costClient)
	{
		Hashtable ht_tempobj = new Hashtable();
		synchronized (syncString)
		{
			Long lasttime = (Long)ht_EC2OthersCostLastUpdated.get(reportingName);
			long currenttime = System.currentTimeMillis();
			long lastMonitoredSysCpuTime = 0L;
			if(lasttime != null) 
			{
				lastMonitoredSysCpuTime = lasttime.longValue();
			}
			
			if((currenttime - lastMonitoredSysCpuTime) < 0.9 * cInfo.getMeasureTime())
			{
				return (Hashtable)ht_EC2OthersCost.get(reportingName);
			}

			String startDate = "";
			String endDate = "";
			try
			{
				SimpleDateFormat dateFormat_zone = new SimpleDateFormat("yyyy-MM-dd");
				
				Date now = dateFormat_zone.parse(dateFormat_zone.format(new Date()));
				Calendar cal = Calendar.getInstance();
				
				cal.setTime(now);
				endDate = dateFormat_zone.format(cal.getTime());
				
				cal.add(Calendar.DATE, -14);
				
				startDate = dateFormat_zone.format(cal.getTime()); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			try
			{
				
				DateInterval dtIntrvl = new DateInterval().withEnd(endDate).withStart(startDate);
				
				List<String> MetricsList = new ArrayList<String>();
				MetricsList.add("BlendedCost");
				
				GroupDefinition gpDefn = new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey("RESOURCE_ID");
				GroupDefinition gpDefnUsageType = new GroupDefinition().withType(GroupDefinitionType.valueOf("DIMENSION")).withKey("USAGE_TYPE");
				
				List<GroupDefinition> gpList = new ArrayList<GroupDefinition>();
				gpList.add(gpDefn);
				gpList.add(gpDefnUsageType);
				
				DimensionValues dimensionValue  = new DimensionValues().withValues("EC2 - Other").withKey(Dimension.SERVICE);
				Expression expression = new Expression().withDimensions(dimensionValue);
		
				GetCostAndUsageWithResourcesRequest getCostUsgRsrc = new GetCostAndUsageWithResourcesRequest().withTimePeriod(dtIntrvl).withMetrics(MetricsList).withGranularity("MONTHLY").withFilter(expression).withGroupBy(gpList);
				
				GetCostAndUsageWithResourcesResult costRslt = costClient.getCostAndUsageWithResources(getCostUsgRsrc);
				
				double d_costval = 0.0;
				String cost = "";
				
				Hashtable ht_ec2useType = new Hashtable();
				Hashtable ht_ec2Cost = new Hashtable();
				if(costRslt != null)
				{
					List<ResultByTime> resultbytime = costRslt.getResultsByTime();
					if(resultbytime != null)
					{
						for(ResultByTime idx: resultbytime)
						{
							List<Group> listgroup = idx.getGroups();
							if(listgroup != null)
							{
								for(Group idx1 : listgroup)
								{
									List<String> keysList = idx1.getKeys();
									
									String key = "" , keyUsage = "";
									if(keysList != null)
									{
										key = keysList.get(0);
										keyUsage = keysList.get(1);
									}
									
									// Reset for each group, so a group without a cost value never
									// reuses the previous group's amount.
									d_costval = 0.0;
									
									Map metrics = idx1.getMetrics();
									if(metrics != null)
									{
										if(metrics.containsKey("BlendedCost"))
										{
											cost = ((MetricValue)metrics.get("BlendedCost")).getAmount();
											if(cost != null && cost.length() > 0)
											{
												d_costval = Double.parseDouble(cost);
											}
											else
												continue;
										}
										else
											continue;
									}
									else
										continue;
									if(d_costval <= 0)
										continue;
									
									if(ht_ec2Cost != null && ht_ec2Cost.containsKey(key))
									{
										Double db_value =  (Double)ht_ec2Cost.get(key);
										
										ht_ec2Cost.put(key, (db_value+d_costval));
									}
									else
									{
										ht_ec2Cost.put(key, d_costval);
									}
									
									if((d_costval > 0) && keyUsage != null && keyUsage.length() > 0)
									{
										ht_ec2useType.put(key+"~!~"+keyUsage, d_costval + (ht_ec2useType.containsKey(key+"~!~"+keyUsage) ? (Double)ht_ec2useType.get(key+"~!~"+keyUsage) : 0));
									}
								}
							}
						}
					}
				}
				
				if(ht_ec2Cost != null && ht_ec2Cost.size() > 0)
					ht_tempobj.put("EC2-Other_Cost", ht_ec2Cost);
				if(ht_ec2useType != null && ht_ec2useType.size() > 0)
					ht_tempobj.put("EC2-Other", ht_ec2useType);
			}
			catch(Exception efortry)
			{
				String EMessg = efortry.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so flag the error and call the function again
					cInfo.setErrorMsg(true);
					return getEC2OthersCost(costClient);
				}
			}
			
			// Cached under the reporting name even when empty, together with a new timestamp.
			if(ht_tempobj != null)
				ht_EC2OthersCost.put(reportingName, ht_tempobj);
			
			ht_EC2OthersCostLastUpdated.put(reportingName, new Long(System.currentTimeMillis()));
			
			return ht_tempobj;
		}
	}
	
	/**
	 * Collects Trusted Advisor check summaries grouped by category.
	 */
	public Hashtable getCostOptimizationData(CloudConnection cldConn , String regionName)
	{
		if(debugenable)
			System.out.println(reportingName + " AWSClientApiHelper cost optimization regionName : " + regionName);
		// Returns Trusted Advisor results grouped by category. Checks with estimated monthly
		// savings add to "Total" and are listed under "DD_Total"; other checks are listed under
		// their status key. Runs only for "us-east-1"; other regions, a missing connection or a
		// missing client give null.
		Hashtable ht_optCatCost = new Hashtable();
		if(regionName == null || regionName.length() == 0 || cldConn == null || (regionName.equalsIgnoreCase("us-east-1") == false))
			return null;
		
		AWSSupportClient supportClient = cldConn.getAWSCostOptimumConection(regionName);
		if(supportClient == null)
		{
			System.out.println(reportingName + " AWSClientApiHelper cost optimization support is null so return...");
			return null;
		}
		List<String> ids = new ArrayList<String>();
		Hashtable ht_id_obj = new Hashtable();
		
		try
		{
			// Requests English descriptions of all checks. Each ID maps to [category, name,
			// shortened description], which the summary loop reads back by position.
			DescribeTrustedAdvisorChecksResult trAdvObjRslt = supportClient.describeTrustedAdvisorChecks(new DescribeTrustedAdvisorChecksRequest().withLanguage("en"));
			if(trAdvObjRslt != null)
			{
				List<TrustedAdvisorCheckDescription> chkDescription = trAdvObjRslt.getChecks();
				if(chkDescription != null)
				{
					for(TrustedAdvisorCheckDescription idx : chkDescription)
					{
						String id = idx.getId().trim();
						String category = idx.getCategory();
						String name = idx.getName();
						String description = idx.getDescription().trim();
						
						ArrayList al_data = new ArrayList();
						if(description != null)
						{
							// keep only the text before the first markup tag
							if(description.indexOf("<") > 0)
							{
								// For example, "Checks for idle\n  resources.<br>..." becomes
								// "Checks for idle resources." with whitespace runs collapsed.
								// Text without a tag, or starting with one, is kept as it is.
								description = description.substring(0,description.indexOf("<"));
								description = description.replaceAll("\\s+"," ");
							}
						}
						
						al_data.add(category);
						al_data.add(name);
						al_data.add(description);
						
						ht_id_obj.put(id, al_data);
						ids.add(id);
					}
				}
			}
		}
		catch(AWSSupportException exc)
		{
			String EMessg = exc.getMessage();
			EMessg = EMessg.toLowerCase();
			if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
			{
				// Request has expired, so flag the error and call the function again
				cInfo.setErrorMsg(true);
				return getCostOptimizationData(cldConn , regionName);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Hashtable ht_obj_BasedOnCat = new Hashtable();

		if(ids != null)
		{
			try
			{
				// A single summaries request covers every check ID collected above.
				DescribeTrustedAdvisorCheckSummariesRequest trAdvObjRqst = new DescribeTrustedAdvisorCheckSummariesRequest().withCheckIds(ids);
				DescribeTrustedAdvisorCheckSummariesResult trAdvObjSummariesRslt = supportClient.describeTrustedAdvisorCheckSummaries(trAdvObjRqst);
								
				if ((trAdvObjSummariesRslt != null))
				{
					List<TrustedAdvisorCheckSummary> listofdata = trAdvObjSummariesRslt.getSummaries();
					
					if(listofdata != null)
					{
						for(TrustedAdvisorCheckSummary idx: listofdata)
						{
							try
							{
								TrustedAdvisorCategorySpecificSummary trAdvCatObj = idx.getCategorySpecificSummary();
								String idar = idx.getCheckId();
								String pillar = "", criteria = "", description = "";

								String Status = idx.getStatus();

								if(ht_id_obj != null && ht_id_obj.containsKey(idar))
								{
									ArrayList al_data = (ArrayList)ht_id_obj.get(idar);
									if(al_data != null && al_data.size() >= 3)
									{
										pillar = (String)al_data.get(0);
										criteria = (String)al_data.get(1);
										description = (String)al_data.get(2);
									}
								}
						
								double Amt = 0.0;
								TrustedAdvisorCostOptimizingSummary costoptim = null;
								if(trAdvCatObj != null)
								{
									costoptim = trAdvCatObj.getCostOptimizing();
									if(costoptim != null)
									{
										Double cost_of_month_unsaved_val = costoptim.getEstimatedMonthlySavings();
										// Savings are rounded half-up to two decimals; for
										// example, 12.3456 becomes 12.35.
										if(cost_of_month_unsaved_val != null)
											Amt = new BigDecimal(cost_of_month_unsaved_val.doubleValue()).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
									}
								}

								if(criteria != null && description != null)
								{
									String str_description = description.trim();
									String str_criteria = criteria.trim();
									// Entries read "name~!~description~!~amount", or end in "~!~-"
									// for checks without savings, for example "Low
									// Utilization~!~...~!~12.35".
									String no_amt_data = str_criteria + "~!~" + str_description + "~!~" + "-";

									if(ht_obj_BasedOnCat != null && ht_obj_BasedOnCat.containsKey(pillar))
									{
										Hashtable ht_cat_obj = (Hashtable)ht_obj_BasedOnCat.get(pillar);

										if(ht_cat_obj != null)
										{
											if(Amt > 0)
											{
												double val1=Amt;

												if(ht_cat_obj.containsKey("Total"))
												{
													Double val2 = (Double)ht_cat_obj.get("Total");
													if(val2 != null)
													{
														// Savings add up per category: 12.35 followed by 7.5
														// gives a "Total" of 19.85.
														val1 += val2;
														ht_cat_obj.put("Total", val1);
													}
												}
												else
													ht_cat_obj.put("Total", Amt);

												String with_space = str_criteria + "~!~" + str_description + "~!~" + Double.toString(Amt);

												if(ht_cat_obj.containsKey("DD_Total"))
												{
													ArrayList al_data = (ArrayList)ht_cat_obj.get("DD_Total");
													al_data.add(with_space);
													ht_cat_obj.put("DD_Total", al_data);
												}
												else
												{
													ArrayList al_data = new ArrayList();
													al_data.add(with_space);
													ht_cat_obj.put("DD_Total", al_data);
												}
											}
											else
											{
												// Checks without savings are grouped by their
												// summary status, such as "warning", in one list per
												// status.
												if(ht_cat_obj.containsKey(Status))
												{
													ArrayList al_data = (ArrayList)ht_cat_obj.get(Status);
													if(al_data == null)
														al_data = new ArrayList();

													al_data.add(no_amt_data);
													ht_cat_obj.put(Status, al_data);
												}
												else
												{
													ArrayList al_data = new ArrayList();
													al_data.add(no_amt_data);
													ht_cat_obj.put(Status, al_data);
												}
											}
										}

										ht_obj_BasedOnCat.put(pillar, ht_cat_obj);
									}
									else
									{
										Hashtable ht_cat_obj = new Hashtable();

										if(Amt > 0)
										{
											ArrayList al_data = new ArrayList();
											al_data.add(str_criteria + "~!~" + str_description + "~!~" + Double.toString(Amt));

											ht_cat_obj.put("DD_Total", al_data);
											ht_cat_obj.put("Total", Amt);
										}
										else
										{
											ArrayList al_data = new ArrayList();
											al_data.add(no_amt_data);
											ht_cat_obj.put(Status, al_data);
										}

										ht_obj_BasedOnCat.put(pillar, ht_cat_obj);
									}
								}
							}
							catch(AWSSupportException ex)
							{
								String EMessg = ex.getMessage();
								EMessg = EMessg.toLowerCase();
								if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
								{
									// Request has expired, so flag the error and call the function again
									cInfo.setErrorMsg(true);
									return getCostOptimizationData(cldConn , regionName);
								}
							}
							catch(Exception ex)
							{
								// do nothing...
							}
						}                             
					}
				}
			}
			catch(AWSSupportException  awssuprt)
			{
				String EMessg = awssuprt.getMessage();
				EMessg = EMessg.toLowerCase();
				if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
				{
					// Request has expired, so flag the error and call the function again
					cInfo.setErrorMsg(true);
					return getCostOptimizationData(cldConn , regionName);
				}
			}
			catch(Exception  e)
			{
				e.printStackTrace();
			}
		}

		// At this point the result is never null; with no summaries it is empty.
		if(ht_obj_BasedOnCat != null)
		{
			ht_optCatCost = ht_obj_BasedOnCat;
		}
		if(debugenable)                      
			System.out.println(reportingName + " AWSClientApiHelper ht_optCatCost : " + ht_optCatCost);
		return ht_optCatCost;
	}

 /**
  * Lists AppStream fleets and returns fleet name mapped to its settings, its associated stacks and
  * its user sessions, split into "Connection" and "Not_Connected". The listed regions, an empty
  * region or a missing connection return null.
  */
 public Hashtable getAppStreamData(CloudConnection cldConn , String regionName )
 {
	 // regions for which AppStream data is not collected
	 if (regionName == null || regionName.length() == 0 || cldConn == null
			 || regionName.equalsIgnoreCase("sa-east-1")
             || regionName.equalsIgnoreCase("ca-central-1")
             || regionName.equalsIgnoreCase("af-south-1")
             || regionName.equalsIgnoreCase("ap-east-1")
             || regionName.equalsIgnoreCase("ap-northeast-3")
             || regionName.equalsIgnoreCase("cn-north-1")
             || regionName.equalsIgnoreCase("cn-northwest-1")
             || regionName.equalsIgnoreCase("eu-south-1")
             || regionName.equalsIgnoreCase("eu-west-3")
             || regionName.equalsIgnoreCase("me-south-1")
             || regionName.equalsIgnoreCase("eu-north-1")
             || regionName.equalsIgnoreCase("us-gov-east-1")
             || regionName.equalsIgnoreCase("me-central-1")
             || regionName.equalsIgnoreCase("ap-southeast-3")
             || regionName.equalsIgnoreCase("us-west-1"))
	 {
			return null;
	 }

	 AmazonAppStreamClient amazonAppstream_obje = cldConn.getAWSApStreamConection(regionName);

	 if (amazonAppstream_obje == null)
	 {
		System.out.println(reportingName  + " AWSClientApiHelper appstream client is null so return...");
		return null;
	 }

	 Hashtable ht_appstream_all_data = new Hashtable();
        
    try 
    {
        // One describeFleets call supplies the fleets.
        DescribeFleetsResult list_fleet = amazonAppstream_obje.describeFleets(new DescribeFleetsRequest());
        
        if(debugenable)
        	System.out.println(regionName + " AWSClientApiHelper list fleet : " + list_fleet);
        if(list_fleet != null)
        {
            List<Fleet> fleet_obj = list_fleet.getFleets();
            if((fleet_obj != null))
            {
          	  // All fleets share this try. An exception on one fleet, such as a null creation
          	  // time, ends the loop, so later fleets are left out while fleets already done stay.
          	  try
          	  {
          		  for (Fleet list_fleet_det: fleet_obj) 
          		  { 
          			  Hashtable ht_appstream_specific_data = new Hashtable();
                	
          			  // Settings are stored only when present, because Hashtable rejects null
          			  // values.
          			  Integer disconnect = list_fleet_det.getDisconnectTimeoutInSeconds();
          			  if(disconnect != null)
          				  ht_appstream_specific_data.put("DisconnectTimeout", disconnect);
					
          			  String fleettype = list_fleet_det.getFleetType();
          			  if(fleettype != null)
          				  ht_appstream_specific_data.put("FleetType", fleettype);
					
          			  Integer  idletimeout= list_fleet_det.getIdleDisconnectTimeoutInSeconds();
          			  if(idletimeout != null)
          				  ht_appstream_specific_data.put("IdleDisconnectTimeout", idletimeout);
					
          			  String imageNme = list_fleet_det.getImageName();
          			  if(imageNme != null)
          				  ht_appstream_specific_data.put("ImageName", imageNme);
					
          			  String instaceType = list_fleet_det.getInstanceType();
          			  if(instaceType != null)
          				  ht_appstream_specific_data.put("InstanceType", instaceType);
					
          			  String createdDate =list_fleet_det.getCreatedTime().toString();
          			  if(createdDate != null)
          				  ht_appstream_specific_data.put("CreatedTime", createdDate);
					
          			  Integer maxuserdaurat = list_fleet_det.getMaxUserDurationInSeconds();
          			  if(maxuserdaurat != null)
          				  ht_appstream_specific_data.put("MaxUserDuration",maxuserdaurat);
					
          			  String list_fleet_name =list_fleet_det.getName();
          			  String stat = list_fleet_det.getState();
          			  if(stat != null)
          				  ht_appstream_specific_data.put("State", stat);
					
          			  //STACKS
          			  if(list_fleet_name != null)
          			  {
          				  List<String> listAssociatedStacks = null;
	            	
          				  try
          				  {
          					  // A failing stack lookup leaves the fleet without stacks and
          					  // sessions but keeps its settings.
          					  ListAssociatedStacksResult listAssociatedStack = amazonAppstream_obje.listAssociatedStacks(new ListAssociatedStacksRequest().withFleetName(list_fleet_name));
			                   
          					  if(listAssociatedStack != null)
          					  {
          						  listAssociatedStacks = listAssociatedStack.getNames();
          						  if((listAssociatedStacks != null) && (listAssociatedStacks.size() > 0))
          							  ht_appstream_specific_data.put("Stacks", listAssociatedStacks);
          					  }
          				  }
          				  catch(Exception listAssociatedStack_EXP)
          				  {
          					  // do nothing..
          				  }		
			                           
          				  ArrayList connectedApp_string  = new ArrayList();

          				  ArrayList not_connectedApp_string = new ArrayList();
			                   
          				  if((listAssociatedStacks!= null) && (listAssociatedStacks. size() > 0))
          				  {
          					  Iterator listAssociatedStacksItr = listAssociatedStacks.iterator();
          					  while(listAssociatedStacksItr.hasNext())
          					  {
          						  String stack_name = (String)listAssociatedStacksItr.next();
          						  try
          						  {
          							  // Sessions are listed for each fleet and stack pair. A
          							  // failure prints its stack trace and moves on to the next
          							  // stack.
          							  DescribeSessionsResult sessionconec = amazonAppstream_obje.describeSessions(new DescribeSessionsRequest().withFleetName(list_fleet_name).withStackName(stack_name));
						            		
          							  if(sessionconec != null)
          							  {
          								  List<Session>  Session_obj_DD = sessionconec.getSessions();
          								  if((Session_obj_DD  != null) && (Session_obj_DD.size() > 0))
          								  {
          									  Iterator Session_obj_DDItr = Session_obj_DD.iterator();
									            	
          									  while(Session_obj_DDItr.hasNext())
          									  {
          										  Session Session_str = (Session)Session_obj_DDItr.next();
          										  String userId = Session_str.getUserId();
          										  if((userId == null) || (userId.length()  == 0))
          											  continue;
						                            
          										  String stat_of_con = Session_str.getState();
				
          										  String connectionState= Session_str.getConnectionState();
				
          										  String AuthType= Session_str.getAuthenticationType();
				
          										  String exp= Session_str.getMaxExpirationTime().toString();
          										  String startime = Session_str.getStartTime().toString();
				                            
          										  // Format is "stack~!~user~!~start time~!~max
          										  // expiration", with both times from Date.toString.
          										  String app_str = stack_name + "~!~" +  userId + "~!~"+startime+"~!~" +exp;
												            	
          										  // Only "connected", in any case, counts as
          										  // connected. Any other or null state goes to the
          										  // other list.
          										  if((connectionState != null) && (connectionState.equalsIgnoreCase("connected")))
          											  connectedApp_string.add(app_str);
          										  else
          											  not_connectedApp_string.add(app_str);
          									  }
          								  }
          							  }
          						  }
          						  catch(Exception e)
          						  {
          							  e.printStackTrace();
          						  }
          					  }
		                	  
          					  if((connectedApp_string != null) && (connectedApp_string.size() > 0))
          						  ht_appstream_specific_data.put("Connection", connectedApp_string);
          					  if((not_connectedApp_string != null) && (not_connectedApp_string.size() > 0))
          						  ht_appstream_specific_data.put("Not_Connected", not_connectedApp_string);
          				  }
          				  // A fleet is stored only when it has a name.
          				  ht_appstream_all_data.put(list_fleet_name, ht_appstream_specific_data);
          			  }
          		  }
          	  }
          	  catch(AmazonAppStreamException exp1)
          	  {
          		  String EMessg = exp1.getMessage();
          		  EMessg = EMessg.toLowerCase();
          		  if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
          		  {
          			  // Request has expired, so flag the error and call the function again
          			  cInfo.setErrorMsg(true);
          			  return getAppStreamData (cldConn , regionName );
          		  }
          	  }
          	  catch(Exception exp)
          	  {
          		  exp.printStackTrace();
          	  }
        	}
        }     
    }
    catch(AmazonAppStreamException exp)
    {
    	String EMessg = exp.getMessage();
    	EMessg = EMessg.toLowerCase();
    	if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
    	{
    		// Request has expired, so flag the error and call the function again
    		cInfo.setErrorMsg(true);
    		ht_appstream_all_data = getAppStreamData (cldConn , regionName );
    	}
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    	System.out.println(regionName + " Exception in AWSClientApiHelper colecting appstream data..") ;
    }
    
    if(debugenable)
    	System.out.println(regionName + " AWSClientApiHelper ht_appStreamData : " + ht_appstream_all_data);
    return ht_appstream_all_data;
 }
 
 /**
  *  collects connection and file copy time for diff buckets..
  */
public Hashtable getS3ExternalTestData(ArrayList testBuckets)
{	
	// Tests each named bucket by uploading a local file, downloading it back and deleting both
	// copies, and returns bucket name mapped to a list of six numbers. Calls within 90% of the
	// measure time return the cached table unless the error flag is set.
	Hashtable ht_s3BkData = new Hashtable();
	AmazonS3Client s3Client = null;
	CloudConnection cldConn = null;
	TransferManager m_tm = null;
	
	try
	{
		Long lasttime = (Long)ht_s3ExtrnlDataLastTimeHash.get(reportingName);
		long currenttime = System.currentTimeMillis();
		// As in getS3BucketData, the time is written before the window test, so every call moves
		// the window.
		ht_s3ExtrnlDataLastTimeHash.put(reportingName, new Long(currenttime));
		long lastMonitoredSysCpuTime = 0L;
		if(lasttime != null)
		{
			lastMonitoredSysCpuTime = lasttime.longValue();
		}
		
		long tm_diff = currenttime - lastMonitoredSysCpuTime;
		long measureTime = cInfo.getMeasureTime();
		boolean errorMsg = cInfo.getErrorMsg();
		
		// A set error flag, left by an expired request in any of these helpers, forces a fresh run
		// and is cleared. That is also why this method's own expired-request retry always runs the
		// tests again.
		if((tm_diff < 0.9 * measureTime) && (errorMsg == false))
		{
			ht_s3BkData = (Hashtable)ht_s3ExternalData.get(reportingName);
			return ht_s3BkData;
		}
		else if(errorMsg == true)
		{
			cInfo.setErrorMsg(false);
		}
		String accessType = null;
		
		cldConn = null;
		accessType = cInfo.getAccessType();
		
		if ((accessType != null) && (accessType.equalsIgnoreCase("Role_Based"))) 
		{
			cldConn = new RoleBasedCloudConnection(cInfo);
		}
		else 
		{
			cldConn = new AccessKeyBasedCloudConnection(cInfo);
		}
		// connTime covers only the creation of the S3 client, in milliseconds.
		long connBeforeTime = System.currentTimeMillis();
		s3Client = cldConn.getAWSS3ConnectionWithoutUrl();
		long connAfterTime = System.currentTimeMillis();
		double s3CopyFileMill = -5;
		double s3CopyFile = -5, s3Download = -5, s3DownloadFile = -5;
		
		double connTime = connAfterTime - connBeforeTime;
		ListBucketsRequest listBucketsRequest = new ListBucketsRequest();
		double s3Available;
		
		// The transfer manager wraps the same client for uploads and is shut down in the finally
		// block.
		m_tm = TransferManagerBuilder.standard().withS3Client(s3Client).build();
		if(s3Client != null)
		{
			List<Bucket> bucketList = s3Client.listBuckets(listBucketsRequest);
			// 100 when at least one bucket is listed, 0 otherwise. The same value goes into every
			// bucket's entry.
			if (bucketList != null && (bucketList.size() != 0))
				s3Available = 100;
			else
				s3Available = 0;
			
			// local file uploaded to each test bucket
			String fit_file = filePath+ "/lib/eg_osinfo.vbs";
			File file = new File(fit_file);
			// A second path under lib is tried when the first file is absent. If neither exists,
			// the upload throws and s3CopyFile becomes 0.
			if(!file.exists())
			{
				 fit_file = filePath+"/lib/HvReg.vbs";
				 file= new File(fit_file);
			}
			
			for(int i = 0; i < testBuckets.size(); i++)
			{
				// copy local file check.
				s3CopyFile = -5;
				s3CopyFileMill = -5;
				// download object check.
				s3Download = -5;
				// download object check on local file.
				s3DownloadFile = -5;
				
				String bkName = (String)testBuckets.get(i);
				// The object key is "AWSS3ExternalTest_" plus the bucket name, and the temporary
				// download file under agent/logs uses the same name.
				String fileName = "AWSS3ExternalTest_"+bkName;
				// For a bucket that does not exist, all four test values stay -5, yet the entry is
				// still written with availability and connection time.
				if(s3Client.doesBucketExist(bkName) == true)
				{
					String temp_file_name = filePath+ "/agent/logs/" + fileName;
					File feaClick = new File(temp_file_name);
					// copy local file check
					try
					{
						long CopyFileBeforeTime = System.currentTimeMillis();
						// The upload time runs until the transfer completes and the existence
						// check returns.
						m_tm.upload(bkName, fileName, file).waitForCompletion();
						if(s3Client.doesObjectExist(bkName, fileName))
						{
							s3CopyFile = 1;
						}
						else
							s3CopyFile = 0;
						
						long CopyFileAfterTime = System.currentTimeMillis();
						s3CopyFileMill = CopyFileAfterTime-CopyFileBeforeTime;
					}
					catch(Exception etry)
					{
						s3CopyFile = 0;
					}
					
					// download object check 
					try
					{
						if(s3Client.doesObjectExist(bkName, fileName))
						{
							// The download time covers only getObject writing the local file.
							// s3DownloadFile is 1 when that file exists afterwards.
							long CopyFileAfterTime = System.currentTimeMillis();
							GetObjectRequest paramGetObjectRequest = new GetObjectRequest(bkName, fileName);
							s3Client.getObject(paramGetObjectRequest, feaClick);
							
							long CopyFileAfterTimeEnd = System.currentTimeMillis();
							s3Download = CopyFileAfterTimeEnd-CopyFileAfterTime;
							if(feaClick.exists() == true)
								s3DownloadFile = 1;
							else
								s3DownloadFile = 0;
						}
						else
						{
							s3DownloadFile = 0;
						}
					}
					catch(Exception etry)
					{
						s3DownloadFile = 0;
					}
				
					try
					{
						// Both copies are removed so the next run starts from the same state.
						// Cleanup failures are ignored.
						if(s3Client.doesObjectExist(bkName, fileName) == true)
						{
							s3Client.deleteObject(bkName, fileName);
						}
						
						if(feaClick.exists() == true)
						{
							boolean issuess = feaClick.delete();
						}
					}
					catch(Exception e)
					{
						// do nothing..
					}
				}
					
				// The order is availability (100/0), connection ms, upload ok (1/0), upload ms,
				// download ok (1/0) and download ms. A value left at -5 was not measured.
				ArrayList ht_s3Timerdata = new ArrayList();
				ht_s3Timerdata.add(s3Available);
				ht_s3Timerdata.add(connTime);
				ht_s3Timerdata.add(s3CopyFile);
				ht_s3Timerdata.add(s3CopyFileMill);
				ht_s3Timerdata.add(s3DownloadFile);
				ht_s3Timerdata.add(s3Download);
				ht_s3BkData.put(bkName, ht_s3Timerdata);
			}
		}
		// Stored for the cache only when the loop completes.
		ht_s3ExternalData.put(reportingName, ht_s3BkData);
		cldConn.disconnectWebClient(s3Client);
	}
	catch(AmazonS3Exception efordown)
	{
		String EMessg = efordown.getMessage();
		EMessg = EMessg.toLowerCase();
		if ((EMessg.indexOf("request has expired") >= 0) || (EMessg.indexOf("request is expired") >= 0))
		{
			// Request has expired, so flag the error and call the function again
			cInfo.setErrorMsg(true);
			// The flag set just before this call makes the recursive call bypass the cache window
			// and run every test again.
			ht_s3BkData = getS3ExternalTestData(testBuckets);
		}
	}
	catch(Exception e)
	{
		e.printStackTrace();
	}
	finally
	{
		// Shut down on every path, including failures, so its transfer threads do not outlive the
		// call.
		if(m_tm != null)
		{
			m_tm.shutdownNow();
			m_tm = null;
		}
	}
	return ht_s3BkData;	
}	

/**
 * Maps each site-to-site VPN connection ID in the region to the value of its Name tag, or "-" when
 * it has none. Any exception, including one caused by a null region, returns null, as does a
 * client that cannot be created.
 */
public Hashtable getvpnname(CloudConnection cldConn , String regionName)
{
	// Uses the same region-to-endpoint conversion as getEC2VPCData.
	String amazaonURL = regionName;
	if(!amazaonURL.startsWith("https:"))
		amazaonURL = "https://ec2."+amazaonURL;
	if(!amazaonURL.endsWith(".com"))
		amazaonURL += ".amazonaws.com";
	Hashtable vpn_name = new Hashtable();
	try
	{
		AmazonEC2Client awsEc2Connection = (AmazonEC2Client)cldConn.getAWSConnectionWithURL(amazaonURL);
		if(awsEc2Connection == null)
			return null;
		if(awsEc2Connection != null)
		{
			DescribeVpnConnectionsRequest describeVpnConnectionsRequest = new DescribeVpnConnectionsRequest();
			DescribeVpnConnectionsResult describeVpnConnectionsResult  = awsEc2Connection.describeVpnConnections(describeVpnConnectionsRequest);
          
			if(describeVpnConnectionsResult!=null)
			{
				List<VpnConnection> vConn = describeVpnConnectionsResult.getVpnConnections();
        	  		
				if(vConn!=null)
				{
					Iterator itr = vConn.iterator();
        	  		
					while (itr.hasNext())
					{
						String vpnName = "-";

						VpnConnection VpnConnString = (VpnConnection)itr.next();

						String vpnid = VpnConnString.getVpnConnectionId();
						List<Tag> vpnName_list = VpnConnString.getTags() ;
          			
						if(vpnName_list!=null)	
						{
							Iterator itrTag = vpnName_list.iterator();
							// The tag loop has no break, so with several "name" tags the last one
							// wins. The VPN gateway lookup above keeps the first one instead.
							while(itrTag.hasNext())
							{
								Tag tag = (Tag)itrTag.next();
								String vpnkey = tag.getKey() ;
            			 
								if((vpnkey!=null)&&(vpnkey.equalsIgnoreCase("name")))
								{
									vpnName = tag.getValue() ;
								}
							}
						}
						// Connections without an ID all share the key "-", so only the last of
						// them remains in the table.
						if(vpnid== null || vpnid.length() == 0)
							vpnid = "-";
						vpn_name.put(vpnid, vpnName);
						String vpn_name_str = vpnName + "~!~" + vpnid;
					}
				}
			}
		}
	}
	catch(Exception e)
	{
		return null;
	}
	return vpn_name;
}

}
