import java.net.Authenticator;
import java.net.PasswordAuthentication;

/** Answers a server's request for credentials with the user name and password it was given. */
public class ReportAuthenticator extends Authenticator {
	private String user = "";
	private String password = "";

	public void setCredentials(String user, String password) {
		// Null becomes empty so that getPasswordAuthentication never calls toCharArray on null.
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return new PasswordAuthentication(user, password.toCharArray());
	}
}
