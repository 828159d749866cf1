package com.eg;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

/**
 * Counts the threads of this JVM that are blocked on a lock, in a few samples a second apart,
 * so that a caller can tell threads that stay blocked from a passing wait.
 */
public class BlockedThreadFinder {
	private static BlockedThreadFinder instance = new BlockedThreadFinder();
	public int samples = 3;
	public long sampleGap = 1000;

	public static BlockedThreadFinder getInstance() {
		return instance;
	}

	/** The number of blocked threads in each sample. */
	public Integer[] getBlockedCount() {
		Integer[] counts = new Integer[samples];
		for (int s = 0; s < samples; s++) {
			int count = 0;
			// Threads waiting in wait, join or park are WAITING, not BLOCKED, and are not counted.
			for (ThreadInfo ti : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
				if (ti != null && ti.getThreadState() == Thread.State.BLOCKED)
					count++;
			}
			counts[s] = count;
			// No sleep follows the last sample, so 3 samples a second apart take about 2 seconds.
			if (s + 1 < samples) {
				try {
					Thread.sleep(sampleGap);
				} catch (InterruptedException e) {
					// An interrupt ends the sampling early, and the later entries stay null.
					break;
				}
			}
		}
		return counts;
	}
}
