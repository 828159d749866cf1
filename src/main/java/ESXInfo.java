/** A virtualization host with a service console, on which the agent runs the guest listing. */
public class ESXInfo {
	/** Whether commands on the host go through sudo (the agent does not run as root there). */
	public static boolean useSudo = false;

	public static String getSudoCmd() {
		// Without sudo the prefix is empty, so callers can always prepend it.
		return useSudo ? "sudo" : "";
	}
}
