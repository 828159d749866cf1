package com.eg.apm;

import com.eg.IniFile;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Serialises the threads that change one ini file: getInstance waits until no other thread holds
 * the file, then reads it; releaseInstance lets the next one in. Each getInstance is to be
 * followed by releaseInstance.
 */
public class EgApmFilesSync {
	private static final ConcurrentHashMap<String, ReentrantLock> locks = new ConcurrentHashMap<>();

	public static IniFile getInstance(String fileName, boolean create) {
		// There is one lock per file name as given, so two spellings of one path lock separately.
		// The lock is reentrant, so each getInstance needs its own release.
		locks.computeIfAbsent(fileName, k -> new ReentrantLock()).lock();
		return new IniFile(fileName, create);
	}

	public static void releaseInstance(IniFile iniFile) {
		ReentrantLock lock = locks.get(iniFile.getFileName());
		// A call from a thread that does not hold the lock does nothing.
		if (lock != null && lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
