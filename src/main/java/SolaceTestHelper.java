import java.net.HttpURLConnection;

/**
 * Sends one SEMP command on its own thread and keeps the reply, so that a test can poll done and
 * give up after its timeout. The same helper the uptime tests use, under the name the other Solace
 * tests call it by.
 */
public class SolaceTestHelper extends SolaceUptimeBaseHelper {

	/**
	 * Adds nothing; sending and polling are all in SolaceUptimeBaseHelper.
	 */
	public SolaceTestHelper(HttpURLConnection uc, String data) {
		super(uc, data);
	}
}
