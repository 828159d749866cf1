/**
 * Gets an Azure AD token for Log Analytics, run by the agent as a child process
 * (AzureARMTestBase.getAccessTokenForLogAnalytics): GetAccessTokenForLogAnalytics tenant_id
 * client_id loginUrl resource [proxyHost proxyPort proxyUser], the client secret and proxy
 * password in the environment as GetAccessToken takes them. Prints as GetAccessToken does.
 */
public class GetAccessTokenForLogAnalytics {
	public static void main(String[] args) {
		if (args.length < 4) {
			GetAccessToken.fail("Usage: CLIENT_SECRET=client_secret [PROXY_PASSWORD=proxyPass] GetAccessTokenForLogAnalytics tenant_id client_id loginUrl resource [proxyHost proxyPort proxyUser]");
			return;
		}
		String[] proxy = args.length >= 7 ? new String[] { args[4], args[5], args[6], System.getenv("PROXY_PASSWORD") } : null;
		GetAccessToken.printToken(args[2], args[0], args[1], System.getenv("CLIENT_SECRET"), args[3], proxy);
	}
}
