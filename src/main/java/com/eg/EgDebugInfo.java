package com.eg;

/** Whether the agent writes debug output: the egAgentDebug system property set to true. */
public class EgDebugInfo {
	public static boolean getAgentdebug() {
		// Read on each call, so setting the property at run time turns debug on. Only "true", in
		// any case, counts.
		return Boolean.getBoolean("egAgentDebug");
	}
}
