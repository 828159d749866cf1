import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Base of the tests that read their component over SNMP: runSnmpCmdForOid walks one OID subtree
 * of the target host (-host, SNMP port -port, default 161) with the snmpwalk command, using
 * -snmpCommunity (default public), -snmpversion (v1 or v2, default v2) and -timeout (seconds,
 * default 10).
 */
public class EgSnmpGenericTest extends GenericTest {
	/** The rows of the last walk: the index below the walked OID (or the whole OID of a row outside it) and the value. */
	public String[] lhs = new String[0];
	public String[] rhs = new String[0];
	private String community = "public";
	/**
	 * snmpwalk takes "2c" for SNMP v2; only "v1" or "1" given as -snmpversion switch the walk to
	 * "1".
	 */
	private String version = "2c";
	private String timeout = "10";
	private String snmpPort = "161";

	public EgSnmpGenericTest(String[] args) {
		super(args);
		String v = getValueForParam("snmpCommunity");
		if (v != null)
			community = v;
		v = getValueForParam("snmpversion");
		if (v != null && (v.trim().equalsIgnoreCase("v1") || v.trim().equals("1")))
			version = "1";
		v = getValueForParam("timeout");
		if (v != null && v.trim().matches("[0-9]+"))
			timeout = v.trim();
		// The SNMP port comes from -port only when it is all digits, so the default "NULL" of
		// portNo keeps 161.
		if (portNo != null && portNo.trim().matches("[0-9]+"))
			snmpPort = portNo.trim();
	}

	/** Walks the subtree of an OID; false when the walk failed or gave no row. */
	public boolean runSnmpCmdForOid(String oid) {
		// Cleared first so a failed walk never leaves the rows of an earlier one behind.
		lhs = new String[0];
		rhs = new String[0];
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<String> values = new ArrayList<String>();
		String prefix = oid.startsWith(".") ? oid : "." + oid;
		Process p = null;
		try {
			// -Onqe prints numeric OIDs, "name value" rows and numeric enum values; -r 0 turns
			// retries off, so one timeout ends the walk.
			ProcessBuilder pb = new ProcessBuilder("snmpwalk", "-v", version, "-c", community, "-Onqe", "-t", timeout, "-r", "0",
					targetHost + ":" + snmpPort, prefix);
			// Standard error is discarded so it cannot fill its pipe and stall the process while
			// standard output is read.
			pb.redirectError(ProcessBuilder.Redirect.DISCARD);
			p = pb.start();
			p.getOutputStream().close();
			try (BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				String line;
				while ((line = br.readLine()) != null) {
					line = line.trim();
					int sp = line.indexOf(' ');
					if (!line.startsWith(".") || sp < 0)
						continue;
					String name = line.substring(0, sp);
					String value = line.substring(sp + 1).trim();
					if (name.startsWith(prefix + "."))
						name = name.substring(prefix.length() + 1);
					// Quotes around a string value are removed; the length check keeps a lone
					// quote character as it is.
					if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
						value = value.substring(1, value.length() - 1);
					names.add(name);
					values.add(value);
				}
			}
			// Waits up to the SNMP timeout plus 5 seconds after the output ends; a walk still
			// running or exiting nonzero gives false, and its rows are not kept.
			if (!p.waitFor(Integer.parseInt(timeout) + 5L, TimeUnit.SECONDS) || p.exitValue() != 0)
				return false;
		} catch (Exception e) {
			if (debug)
				System.out.println(testName + ": snmpwalk " + prefix + " on " + targetHost + " failed: " + e);
			return false;
		} finally {
			if (p != null)
				p.destroy();
		}
		lhs = names.toArray(new String[0]);
		rhs = values.toArray(new String[0]);
		return lhs.length > 0;
	}
}
