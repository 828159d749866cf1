/** A connection to a VMware API; needToRestartAgent is set when the connections can't recover without a restart. */
public class Vm25Connection {
	/**
	 * Static, so one flag stands for every connection in this JVM.
	 */
	public static boolean needToRestartAgent = false;
}
