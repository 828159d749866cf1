package com.eg;

import java.util.Hashtable;

/** The manager the agent was set up to report to: <installDir>/agent/config/eg_setup.ini. */
public class EgSetupInfo {
	private IniFile setup = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_setup.ini");

	/** The settings (manager, port, ssl, proxy...) of the first manager set up; empty when none is. */
	public Hashtable getMgrInfo() {
		String[] managers = setup.getSubjects();
		if (managers.length == 0)
			return new Hashtable();
		Hashtable info = new Hashtable();
		// Only the first section counts; variables keep the file's order. Values are never null
		// here, because IniFile stores at least "".
		for (String variable : setup.getVariables(managers[0]))
			info.put(variable, setup.getValue(managers[0], variable));
		return info;
	}
}
