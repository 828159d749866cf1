/** Settings of the monitoring of virtual machine guests, set by the agent from its tester settings. */
public class VmInfo {
	public static int maxVmgThreads = 10;
	/**
	 * The cache periods are in milliseconds, so 300000 is five minutes; commandTimeOut is in
	 * seconds.
	 */
	public static long CACHE_PERIOD_getVmGuestsInfo = 300000;
	public static long CACHE_PERIOD_getVCVmGuestsInfo = 300000;
	public static long CACHE_PERIOD_getLoggedOnUsers = 300000;
	public static long CACHE_PERIOD_getOsInfo = 300000;
	public static long commandTimeOut = 60;
	public static String strVmGuestsScriptFile = "";
	public static boolean bDebugEnabled = false;
	public static long JavaSshTimeOut = 60;
	public static boolean bUseJavaSsh = true;
	public static boolean bUseDnsNameForVmGetInfo = false;
	public static boolean isToEncryptVmAgentData = false;
	public static long lparCommandTimeOut = 60;
	public static long LparSshTimeOut = 60;

	/** Shows the settings when VM debugging is on. */
	public static void print() {
		// Prints to standard output, not to the error log.
		if (!bDebugEnabled)
			return;
		System.out.println("VmInfo: maxVmgThreads=" + maxVmgThreads + " cache(guests/vc guests/users/os)=" + CACHE_PERIOD_getVmGuestsInfo + "/"
				+ CACHE_PERIOD_getVCVmGuestsInfo + "/" + CACHE_PERIOD_getLoggedOnUsers + "/" + CACHE_PERIOD_getOsInfo + " commandTimeOut="
				+ commandTimeOut + " script=" + strVmGuestsScriptFile + " javaSsh=" + bUseJavaSsh + "/" + JavaSshTimeOut + " dnsName="
				+ bUseDnsNameForVmGetInfo + " encrypt=" + isToEncryptVmAgentData + " lpar=" + lparCommandTimeOut + "/" + LparSshTimeOut);
	}
}
