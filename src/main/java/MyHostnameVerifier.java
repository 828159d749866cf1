import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts any host name: the servers a test monitors often present self-signed certificates. */
public class MyHostnameVerifier implements HostnameVerifier {
	public boolean verify(String hostname, SSLSession session) {
		// Returning true accepts a name that differs from the certificate's.
		return true;
	}
}
