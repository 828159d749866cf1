/**
 * Settings shared by the agent's VM and cloud monitors.
 */
public class VmInfo {
	/** Seconds a command to a VM or cloud endpoint may take. */
	public static int commandTimeOut = 30;
}
