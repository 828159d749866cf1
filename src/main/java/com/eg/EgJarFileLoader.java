package com.eg;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;

/**
 * Makes the jars of <installDir>/lib (the libraries the manager hands out to the agent)
 * loadable: they are put in a class loader over the one that loaded the agent, set as the
 * context class loader of the starting thread and of the threads it starts.
 */
public class EgJarFileLoader {
	public static ClassLoader loader = null;

	public EgJarFileLoader(String who) {
		File[] jars = new File(EgInstallInfo.getInstallDir(), "lib").listFiles((d, n) -> n.endsWith(".jar"));
		// With no lib directory or no jars, loader keeps its value and the context class loader is
		// left as it is.
		if (jars == null || jars.length == 0)
			return;
		ArrayList<URL> urls = new ArrayList<>();
		for (File jar : jars) {
			try {
				urls.add(jar.toURI().toURL());
			} catch (Exception e) {
			}
		}
		// The agent's own loader is the parent, so its classes are found first and the jars only
		// add to them.
		loader = new URLClassLoader(urls.toArray(new URL[0]), EgJarFileLoader.class.getClassLoader());
		Thread.currentThread().setContextClassLoader(loader);
	}
}
