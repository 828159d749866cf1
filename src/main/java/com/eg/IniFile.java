package com.eg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Reads and writes an ini file: "[subject]" lines open a section, "name=value" lines under it
 * set a variable. Sections and variables keep the order of the file. Lines starting with '#'
 * or ';' are comments and are not kept. A missing file gives an empty ini.
 */
public class IniFile {
	private String fileName;
	private final LinkedHashMap<String, LinkedHashMap<String, String>> sections = new LinkedHashMap<>();
	/**
	 * lines keeps each section's raw lines for getLinesUnderSubject; sections holds the parsed
	 * pairs. setValue changes only sections, and saveFile writes only sections.
	 */
	private final LinkedHashMap<String, ArrayList<String>> lines = new LinkedHashMap<>();

	public IniFile(String fileName) {
		this(fileName, false);
	}

	/** The flag is kept for callers that say whether the file is to be created when missing. */
	public IniFile(String fileName, boolean create) {
		this.fileName = fileName;
		load();
	}

	private void load() {
		File f = new File(fileName);
		if (!f.exists())
			return;
		try (BufferedReader br = new BufferedReader(new FileReader(f))) {
			String line;
			String subject = null;
			while ((line = br.readLine()) != null) {
				String t = line.trim();
				// Blank and comment lines are not kept, so saveFile does not write them back.
				if (t.length() == 0 || t.startsWith("#") || t.startsWith(";"))
					continue;
				if (t.startsWith("[") && t.endsWith("]")) {
					subject = t.substring(1, t.length() - 1).trim();
					// A section repeated in the file merges into the first one and keeps that
					// first place.
					section(subject);
					continue;
				}
				// Lines before the first section belong to no section and are dropped.
				if (subject == null)
					continue;
				lines.get(subject).add(t);
				int eq = t.indexOf('=');
				// Only the first '=' splits, so "a=b=c" sets a to "b=c". A line with no name
				// before '=' is kept whole with an empty value. A repeated name keeps the last
				// value at its first place.
				if (eq > 0)
					sections.get(subject).put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
				else
					sections.get(subject).put(t, "");
			}
		} catch (Exception e) {
			// A read error leaves whatever was read before it.
			System.err.println("IniFile: cannot read " + fileName + ": " + e);
		}
	}

	private LinkedHashMap<String, String> section(String subject) {
		lines.computeIfAbsent(subject, k -> new ArrayList<>());
		return sections.computeIfAbsent(subject, k -> new LinkedHashMap<>());
	}

	public String getFileName() {
		return fileName;
	}

	/** The value of a variable, or null when the subject or variable is not there. */
	public String getValue(String subject, String variable) {
		Map<String, String> s = sections.get(subject);
		return s == null ? null : s.get(variable);
	}

	public void setValue(String subject, String variable, String value) {
		// null is stored as "", so getValue gives null only when the subject or variable is
		// missing.
		section(subject).put(variable, value == null ? "" : value);
	}

	public String[] getSubjects() {
		return sections.keySet().toArray(new String[0]);
	}

	/** The variables of a subject, none when the subject is not there. */
	public String[] getVariables(String subject) {
		Map<String, String> s = sections.get(subject);
		return s == null ? new String[0] : s.keySet().toArray(new String[0]);
	}

	/** The values of the variables of a subject, in the file's order. */
	public Vector getAllValues(String subject) {
		Map<String, String> s = sections.get(subject);
		return s == null ? new Vector() : new Vector(s.values());
	}

	/** The lines under a subject as they stand in the file. */
	public ArrayList getLinesUnderSubject(String subject) {
		ArrayList<String> l = lines.get(subject);
		return l == null ? new ArrayList() : new ArrayList(l);
	}

	public boolean saveFile() {
		return saveFile(fileName);
	}

	public boolean saveFile(String name) {
		File f = new File(name);
		if (f.getParentFile() != null)
			f.getParentFile().mkdirs();
		// The file is rewritten in the platform's default charset, each section followed by a
		// blank line.
		try (PrintWriter pw = new PrintWriter(new FileWriter(f))) {
			for (Map.Entry<String, LinkedHashMap<String, String>> s : sections.entrySet()) {
				pw.println("[" + s.getKey() + "]");
				for (Map.Entry<String, String> v : s.getValue().entrySet())
					pw.println(v.getKey() + "=" + v.getValue());
				pw.println();
			}
			return true;
		} catch (Exception e) {
			System.err.println("IniFile: cannot write " + name + ": " + e);
			return false;
		}
	}
}
