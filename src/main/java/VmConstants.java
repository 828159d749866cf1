import com.eg.EgInstallInfo;

/** Where the files that the agent runs for the guests lie, and whether their steps are shown. */
public class VmConstants {
	/**
	 * Computed once, when the class loads, from the install directory at that moment.
	 */
	public static String EG_LIB_DIR = EgInstallInfo.getInstallDir() + "/lib";
	/** The helper programs (plink, winexe, the guest listing script) and scripts for the guests. */
	public static String EG_VMGFILES_DIR_PATH = EG_LIB_DIR + "/vmgfiles";

	public static boolean isDebugEnabled() {
		return VmInfo.bDebugEnabled;
	}
}
