/**
 * Settings shared by everything that looks into the guests of a virtualization host. The agent
 * sets them from its tester settings at start; these are the values until it does.
 */
public class VmInfo {
	/** The script that lists the guests of a host, in <installDir>/lib/vmgfiles; empty gives getinfo.sh. */
	public static String strVmGuestsScriptFile = "";
	/** Seconds a command sent into a guest may take. */
	public static long commandTimeOut = 60;
	/** Milliseconds a host's list of guests is reused before it is read again. */
	public static long CACHE_PERIOD_getVmGuestsInfo = 300000L;
	/** Milliseconds the users logged on to a guest are reused before they are asked again. */
	public static long CACHE_PERIOD_getLoggedOnUsers = 300000L;
	public static boolean bDebugEnabled = false;
}
