import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

/**
 * Runs one command of the application server (the process listing, ctxquery) and keeps the lines
 * it prints. The command is split on white space and started as it is, found on the PATH.
 * getLines gives null when the command could not be run or did not end in time.
 */
public class CtxAppHelper {
	private static final long TIMEOUT_SECONDS = 60;

	private String command;
	private ArrayList lines = null;

	public CtxAppHelper(String command) {
		this.command = command.trim();
	}

	public void execute() {
		lines = null;
		// Splitting on white space does not honour quotes, so a quoted argument holding a space
		// becomes two words.
		StringTokenizer st = new StringTokenizer(command);
		ArrayList words = new ArrayList();
		while (st.hasMoreTokens())
			words.add(st.nextToken());
		Process p = null;
		try {
			p = new ProcessBuilder(words).redirectErrorStream(false).start();
			// Closing stdin lets a command that reads input see end of input instead of waiting
			// for it.
			p.getOutputStream().close();
			final ArrayList out = new ArrayList();
			final Process proc = p;
			final boolean[] readOk = new boolean[1];
			// Output is read on its own thread so the waitFor timeout below still applies while
			// the command is printing.
			Thread reader = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(proc.getInputStream()))) {
					String line;
					while ((line = r.readLine()) != null)
						out.add(line);
					readOk[0] = true;
				} catch (Exception e) {
					System.out.println("[CtxAppHelper] cannot run " + command + ": " + e);
				}
			});
			// Daemon, so a reader stuck on a hung process does not keep the JVM running.
			reader.setDaemon(true);
			reader.start();
			// Because of the short-circuit, exitValue is called only after the process has ended.
			// A timeout or a non-zero exit leaves lines null.
			if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS) || p.exitValue() != 0) {
				System.out.println("[CtxAppHelper] " + command + " failed");
				return;
			}
			// Waits for the reader to take the remaining output; readOk stays false if the read
			// threw.
			reader.join();
			if (!readOk[0])
				return;
			lines = out;
		} catch (Exception e) {
			System.out.println("[CtxAppHelper] cannot run " + command + ": " + e);
		} finally {
			if (p != null)
				p.destroy();
		}
	}

	public ArrayList getLines() {
		return lines;
	}
}
