import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fixed settings of the AWS tests: the cloud provider's name, the regions they look into, the
 * EC2 instance types, and the bounds of the CloudWatch monitor threads.
 */
public class CloudConstants {
	public static String awsEc2Cloud = "AWS EC2";
	/** At most this many CloudWatch monitors run at the same time. */
	public static int maxCloudThreads = 10;
	/** Seconds after which a CloudWatch monitor is taken as hung. */
	public static int cloudThreadTimeOut = 60;

	/**
	 * AWSClientApiBase collects only from the regions in this list.
	 */
	private static final String[] AWS_REGIONS = { "us-east-1", "us-east-2", "us-west-1", "us-west-2",
			"ca-central-1", "sa-east-1", "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1",
			"ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-northeast-3", "ap-southeast-1", "ap-southeast-2" };

	private static final String[] AWS_EC2_INSTANCE_TYPES = { "t2.micro", "t2.small", "t2.medium", "t2.large",
			"t3.micro", "t3.small", "t3.medium", "t3.large", "m5.large", "m5.xlarge", "c5.large", "c5.xlarge",
			"r5.large", "r5.xlarge" };

	/** A new list of the region names, which the caller may change. */
	public static ArrayList getAWSRegions() {
		// A copy is returned, so changes by the caller never reach the array. Arrays.asList alone
		// would be fixed-size and backed by it.
		return new ArrayList(Arrays.asList(AWS_REGIONS));
	}

	public static ArrayList getAWSEC2InstanceType() {
		return new ArrayList(Arrays.asList(AWS_EC2_INSTANCE_TYPES));
	}
}
