import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.auth.STSAssumeRoleSessionCredentialsProvider;
import com.amazonaws.services.securitytoken.AWSSecurityTokenServiceClientBuilder;

/**
 * Assumes the role AWS_Role_Name in the account AWS_Account_ID_To_Monitor through STS and signs
 * with the temporary credentials it gets. The role is assumed with the access keys the test was
 * given, or else with the credentials the SDK finds for this machine.
 */
public class RoleBasedCloudConnection extends CloudConnection {
	private AWSCredentialsProvider provider = null;

	public RoleBasedCloudConnection(CloudInfo cInfo) {
		super(cInfo);
	}

	public String getRoleArn() {
		return "arn:aws:iam::" + cInfo.getAWSAccountId() + ":role/" + cInfo.getAWSRoleName();
	}

	protected synchronized AWSCredentialsProvider getCredentialsProvider() {
		// Built once and kept; the STS provider renews its temporary credentials itself, so every
		// later call reuses it.
		if (provider == null) {
			AWSCredentialsProvider base;
			// Both keys must be given; with only one, the SDK's default chain is used instead.
			if (cInfo.getAWSAccessKey() != null && cInfo.getAWSSecretKey() != null)
				base = new AWSStaticCredentialsProvider(new BasicAWSCredentials(cInfo.getAWSAccessKey(), cInfo.getAWSSecretKey()));
			else
				base = DefaultAWSCredentialsProviderChain.getInstance();
			// The session name is "agent-" and the absolute hash of the reporting name, e.g. a
			// hash of -42 gives "agent-42". The STS client runs in the global region.
			provider = new STSAssumeRoleSessionCredentialsProvider.Builder(getRoleArn(), "agent-" + Math.abs(cInfo.getReportingName().hashCode()))
					.withStsClient(AWSSecurityTokenServiceClientBuilder.standard().withCredentials(base)
							.withClientConfiguration(getClientConfiguration()).withRegion(GLOBAL_REGION).build())
					.build();
		}
		return provider;
	}
}
