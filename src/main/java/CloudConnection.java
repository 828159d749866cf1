import com.amazonaws.AmazonWebServiceClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.services.appstream.AmazonAppStreamClient;
import com.amazonaws.services.appstream.AmazonAppStreamClientBuilder;
import com.amazonaws.services.cloudtrail.AWSCloudTrailClient;
import com.amazonaws.services.cloudtrail.AWSCloudTrailClientBuilder;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClient;
import com.amazonaws.services.cloudwatch.AmazonCloudWatchClientBuilder;
import com.amazonaws.services.costexplorer.AWSCostExplorerClient;
import com.amazonaws.services.costexplorer.AWSCostExplorerClientBuilder;
import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancingClient;
import com.amazonaws.services.elasticloadbalancing.AmazonElasticLoadBalancingClientBuilder;
import com.amazonaws.services.lambda.AWSLambdaClient;
import com.amazonaws.services.lambda.AWSLambdaClientBuilder;
import com.amazonaws.services.logs.AWSLogsClient;
import com.amazonaws.services.logs.AWSLogsClientBuilder;
import com.amazonaws.services.organizations.AWSOrganizationsClient;
import com.amazonaws.services.organizations.AWSOrganizationsClientBuilder;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClient;
import com.amazonaws.services.simpleemail.AmazonSimpleEmailServiceClientBuilder;
import com.amazonaws.services.support.AWSSupportClient;
import com.amazonaws.services.support.AWSSupportClientBuilder;
import com.amazonaws.services.workspaces.AmazonWorkspacesClient;
import com.amazonaws.services.workspaces.AmazonWorkspacesClientBuilder;

/**
 * Opens the AWS SDK clients an AWS test uses, one region at a time, signed with the credentials
 * its subclass gives (access keys, or a role assumed in the monitored account) and through the
 * proxy its CloudInfo names.
 */
public abstract class CloudConnection {
	/** The region of the services that have one endpoint for all regions. */
	public static final String GLOBAL_REGION = "us-east-1";
	protected CloudInfo cInfo;

	public CloudConnection(CloudInfo cInfo) {
		this.cInfo = cInfo;
	}

	/**
	 * This is called for every client built, so each client gets its own provider.
	 */
	protected abstract AWSCredentialsProvider getCredentialsProvider();

	protected ClientConfiguration getClientConfiguration() {
		ClientConfiguration config = new ClientConfiguration();
		// Proxy settings are applied only when a proxy host is set.
		if (cInfo.getProxyHost() != null) {
			config.setProxyHost(cInfo.getProxyHost());
			config.setProxyPort(cInfo.getProxyPort());
			config.setProxyUsername(cInfo.getProxyUserName());
			config.setProxyPassword(cInfo.getProxyPassword());
			config.setProxyDomain(cInfo.getProxyDomain());
			config.setProxyWorkstation(cInfo.getProxyWorkStation());
		}
		// commandTimeOut is taken as seconds and turned into the milliseconds the SDK expects; 30
		// gives 30000. The cast drops any fraction.
		config.setSocketTimeout((int) (VmInfo.commandTimeOut * 1000));
		return config;
	}

	/** An EC2 client on the SDK's default endpoint; the caller may point it at a region with setEndpoint. */
	public AmazonEC2Client getAWSConnection() {
		// Each call builds a new client. The caller owns it and releases it with
		// disconnectWebClient.
		return new AmazonEC2Client(getCredentialsProvider(), getClientConfiguration());
	}

	/** An EC2 client on the given endpoint, e.g. https://ec2.us-east-1.amazonaws.com. */
	public AmazonEC2Client getAWSConnectionWithURL(String url) {
		// The endpoint must be set before the first request, or the client uses the SDK default.
		AmazonEC2Client client = getAWSConnection();
		client.setEndpoint(url);
		return client;
	}

	public AmazonCloudWatchClient getAWSCloudWatchConnection(String region) {
		// With a region set, the builder resolves the endpoint from the region name. The cast
		// relies on build returning the concrete client class.
		return (AmazonCloudWatchClient) AmazonCloudWatchClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AmazonSimpleEmailServiceClient getAWSSESConnection(String region) {
		return (AmazonSimpleEmailServiceClient) AmazonSimpleEmailServiceClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AmazonS3Client getAWSS3ConnectionWithoutUrl() {
		// S3 is always built on GLOBAL_REGION, whatever region a test looks into.
		return (AmazonS3Client) AmazonS3ClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(GLOBAL_REGION).build();
	}

	public AWSCloudTrailClient getAWSCloudTrailConnection(String region) {
		return (AWSCloudTrailClient) AWSCloudTrailClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AWSLogsClient getAWSLogsConnection(String region) {
		return (AWSLogsClient) AWSLogsClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AWSLambdaClient getAWSLambdaConection(String region) {
		return (AWSLambdaClient) AWSLambdaClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AmazonElasticLoadBalancingClient getAWSClasicELBConnection(String region) {
		return (AmazonElasticLoadBalancingClient) AmazonElasticLoadBalancingClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClient getAWSELBConnection(String region) {
		return (com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClient)
				com.amazonaws.services.elasticloadbalancingv2.AmazonElasticLoadBalancingClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AmazonWorkspacesClient getAWSWorkspacesConection(String region) {
		return (AmazonWorkspacesClient) AmazonWorkspacesClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AWSCostExplorerClient getAWSCostExplorerConection(String region) {
		return (AWSCostExplorerClient) AWSCostExplorerClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AWSOrganizationsClient getAWSOrganizationConection() {
		// Organizations is always built on GLOBAL_REGION.
		return (AWSOrganizationsClient) AWSOrganizationsClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(GLOBAL_REGION).build();
	}

	/** The Support API (Trusted Advisor), which answers the cost optimisation checks. */
	public AWSSupportClient getAWSCostOptimumConection(String region) {
		return (AWSSupportClient) AWSSupportClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	public AmazonAppStreamClient getAWSApStreamConection(String region) {
		return (AmazonAppStreamClient) AmazonAppStreamClientBuilder.standard().withCredentials(getCredentialsProvider())
				.withClientConfiguration(getClientConfiguration()).withRegion(region).build();
	}

	/**
	 * shutdown releases the client's connections, and the client cannot be used afterwards. A null
	 * client is allowed, so a finally block can pass one that never opened.
	 */
	public void disconnectWebClient(AmazonWebServiceClient client) {
		if (client != null)
			client.shutdown();
	}
}
