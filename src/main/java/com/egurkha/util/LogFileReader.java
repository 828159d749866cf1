package com.egurkha.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Reads the lines that a log file gained since an earlier read. The caller keeps the size it
 * saw last time and hands it in; newFileSize is where this read stopped, for the next one: the
 * end of the last whole line, so a line still being written is read once it is ended. A file
 * smaller than that size was rotated or truncated and is read from its start.
 */
public class LogFileReader {
	public long newFileSize = 0;
	private final File file;
	private final long seekPoint;
	private final String encoding;

	public LogFileReader(File file, long oldFileSize) {
		this(file, oldFileSize, null);
	}

	public LogFileReader(String fileName, long oldFileSize, String encoding) {
		this(new File(fileName), oldFileSize, encoding);
	}

	private LogFileReader(File file, long oldFileSize, String encoding) {
		this.file = file;
		this.seekPoint = oldFileSize;
		this.encoding = encoding;
	}

	public ArrayList readAllLines() {
		ArrayList lines = new ArrayList();
		if (!file.exists()) {
			newFileSize = 0;
			return lines;
		}
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long length = raf.length();
			long start = (seekPoint > length || seekPoint < 0) ? 0 : seekPoint;
			byte[] data = new byte[(int) (length - start)];
			raf.seek(start);
			raf.readFully(data);
			int end = data.length;
			while (end > 0 && data[end - 1] != '\n')
				end--;
			newFileSize = start + end;
			Charset cs = (encoding == null || encoding.length() == 0) ? Charset.defaultCharset() : Charset.forName(encoding);
			for (String line : new String(data, 0, end, cs).split("\r?\n")) {
				if (line.length() > 0)
					lines.add(line);
			}
		} catch (Exception e) {
			System.err.println("LogFileReader: cannot read " + file + ": " + e);
		}
		return lines;
	}
}
