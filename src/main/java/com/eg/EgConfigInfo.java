package com.eg;

/** The agent's configuration constants, for the component named when it is made ("agent"). */
public class EgConfigInfo {
	public static final long msecPerDay = 24L * 60 * 60 * 1000;

	private String who;

	public EgConfigInfo(String who) {
		this.who = who;
	}
}
