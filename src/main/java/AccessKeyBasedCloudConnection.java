import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;

/**
 * Signs in with the access key and secret key the test was given.
 */
public class AccessKeyBasedCloudConnection extends CloudConnection {
	public AccessKeyBasedCloudConnection(CloudInfo cInfo) {
		super(cInfo);
	}

	/**
	 * A new provider is made on every call, from the keys CloudInfo holds at that moment.
	 */
	protected AWSCredentialsProvider getCredentialsProvider() {
		return new AWSStaticCredentialsProvider(new BasicAWSCredentials(cInfo.getAWSAccessKey(), cInfo.getAWSSecretKey()));
	}
}
