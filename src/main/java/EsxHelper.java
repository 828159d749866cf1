import java.util.ArrayList;

/** Runs commands for the guests of a host without a service console: this machine reaches them itself. */
public class EsxHelper extends VmHelper {
	/**
	 * One instance, built when the class loads; getEsxHelper always returns this same one.
	 */
	private static EsxHelper esxHelper = new EsxHelper();

	public static EsxHelper getEsxHelper() {
		return esxHelper;
	}

	/** The output of a command run inside a guest, through the guest's remote shell. */
	public ArrayList getCommandOutput(ESX3iInfo esxi, VmGuest vm, CommandInfo command) {
		return runInGuest(vm, command);
	}
}
