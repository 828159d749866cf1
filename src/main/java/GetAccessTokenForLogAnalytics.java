/**
 * Gets an Azure AD token for Log Analytics, run by the agent as a child process
 * (AzureARMTestBase.getAccessTokenForLogAnalytics): GetAccessTokenForLogAnalytics tenant_id
 * client_id client_secret loginUrl resource [proxyHost proxyPort proxyUser proxyPass]. Prints
 * as GetAccessToken does.
 */
public class GetAccessTokenForLogAnalytics {
	public static void main(String[] args) {
		if (args.length < 5) {
			GetAccessToken.fail("Usage: GetAccessTokenForLogAnalytics tenant_id client_id client_secret loginUrl resource [proxyHost proxyPort proxyUser proxyPass]");
			return;
		}
		String[] proxy = args.length >= 9 ? new String[] { args[5], args[6], args[7], args[8] } : null;
		// The login URL (argument 3) is the authority. A missing trailing slash is added before
		// the tenant.
		GetAccessToken.printToken(args[3], args[0], args[1], args[2], args[4], proxy);
	}
}
