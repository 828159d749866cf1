package com.eg;

/** Time spans the agent and its tests count in. */
public class EgConfigInfo {
	public static long msecPerHour = 60 * 60 * 1000L;
}
