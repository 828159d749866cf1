import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.jupiter.api.Test;
import stub.impala.ImpalaWebStandIn;

/** ImpalaValidator probing the daemons' web endpoints of the Impala stand-in. */
class ImpalaValidatorJobsTest {

	@Test
	void validatorReportsEachEndpointReachableRefusedOrDown() throws Exception {
		Path data = Files.createTempFile("impala", ".json");
		Files.writeString(data, "{\"daemons\":[{\"role\":\"impalad\",\"name\":\"d1\",\"port\":0,\"user\":\"u\",\"password\":\"p\"},"
				+ "{\"role\":\"statestored\",\"name\":\"s\",\"port\":0,\"user\":\"u\",\"password\":\"p\"},{\"role\":\"catalogd\",\"name\":\"c\",\"port\":0}]}");
		ImpalaWebStandIn standIn = new ImpalaWebStandIn(data);
		standIn.start();
		try {
			List<Integer> ports = standIn.ports;
			ImpalaValidator validator = new ImpalaValidator(new String[] { "-host:127.0.0.1",
					"-impalad_url:http://127.0.0.1:" + ports.get(0), "-impalad_username:u", "-impalad_password:p",
					"-statestored_url:http://127.0.0.1:" + ports.get(1), "-statestored_username:u", "-statestored_password:bad",
					"-catalogd_url:http://127.0.0.1:" + ports.get(2) }, false);
			List msgs = validator.getValidationMsgs();
			assertEquals("Impalad URL$#$OK", msgs.get(0));
			assertEquals("Impalad User/Password$#$OK", msgs.get(1));
			assertEquals("Statestored URL$#$OK", msgs.get(3));
			assertEquals("Statestored User/Password$#$Failed", msgs.get(4));
			assertEquals("Catalogd Connectivity$#$OK", msgs.get(8));
		} finally {
			standIn.stop();
		}
		ImpalaValidator down = new ImpalaValidator(new String[] { "-host:127.0.0.1", "-impalad_url:http://127.0.0.1:1",
				"-statestored_url:http://127.0.0.1:1", "-catalogd_url:http://127.0.0.1:1" }, false);
		assertEquals("Impalad URL$#$Failed", down.getValidationMsgs().get(0));
		assertEquals("Catalogd URL$#$Failed", down.getValidationMsgs().get(6));
	}
}
