import com.eg.EgInstallInfo;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/** What the agent and its tests share: facts about this host, sleep limits and the error log. */
public class EgAgentCommon {
	public static boolean isOsf1 = System.getProperty("os.name", "").toUpperCase().indexOf("OSF1") >= 0;
	/** Sleep limits of the agent's loops, in milliseconds. */
	public static long defaultMaxSleep = 300000L;
	public static long maxSleep = defaultMaxSleep;
	public static long minimumSleep = 1000L;

	/**
	 * Appends a line to the agent's error log, <installDir>/agent/logs/error_log: the time, the
	 * kind of message, who logs it and the message.
	 */
	public static synchronized void logToErrorFile(String type, String who, String message) {
		String line = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()) + " " + type + " [" + who + "] " + message;
		File dir = new File(EgInstallInfo.getInstallDir(), "agent/logs");
		dir.mkdirs();
		try (PrintWriter pw = new PrintWriter(new FileWriter(new File(dir, "error_log"), true))) {
			pw.println(line);
		} catch (Exception e) {
			System.err.println(line);
		}
	}
}
