/**
 * Gets an Azure AD token for Microsoft Graph, run by the agent as a child process
 * (AzureARMTestBase.getAccessTokenForAAD): GetAccessTokenForAAD tenant_id client_id client_secret
 * authority resource [proxyHost proxyPort proxyUser proxyPass]. Prints as GetAccessToken does.
 */
public class GetAccessTokenForAAD {
	public static void main(String[] args) {
		if (args.length < 5) {
			GetAccessToken.fail("Usage: GetAccessTokenForAAD tenant_id client_id client_secret authority resource [proxyHost proxyPort proxyUser proxyPass]");
			return;
		}
		// Argument 3 is the authority and argument 4 the resource. The proxy is used only when all
		// four proxy arguments follow.
		String[] proxy = args.length >= 9 ? new String[] { args[5], args[6], args[7], args[8] } : null;
		GetAccessToken.printToken(args[3], args[0], args[1], args[2], args[4], proxy);
	}
}
