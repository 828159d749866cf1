package com.eg;

import java.util.Hashtable;

/**
 * The maintenance periods the manager has set for the components this agent monitors:
 * <installDir>/<who>/config/eg_maintenance.ini, one section a component, its periods as values.
 */
public class EgMaintenanceInfo {
	public Hashtable periods = new Hashtable();

	public EgMaintenanceInfo(String who) {
		IniFile ini = new IniFile(EgInstallInfo.getInstallDir() + "/" + who + "/config/eg_maintenance.ini");
		String[] components = ini.getSubjects();
		// Keyed by section name. Each value is a Vector of that section's values in file order,
		// without the variable names.
		for (int i = 0; i < components.length; i++)
			periods.put(components[i], ini.getAllValues(components[i]));
	}
}
