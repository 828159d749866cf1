import com.eg.EgInstallInfo;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Fetches the corrective scripts the manager holds for this agent (com.eg.scripts): the
 * answer gives "script=<name>" before the lines of each script; each is written to
 * <installDir>/agent/scripts/<name>.
 */
public class EgCorrectiveScriptDownloader {
	public boolean downloadRecentScripts() {
		ArrayList params = new ArrayList();
		params.add("Ip=" + EgMainAgent.ipStr);
		ArrayList answer = EgAgentTimer.post(EgMainAgent.me, "scripts", params);
		if (answer == null)
			return false;
		File dir = new File(EgInstallInfo.getInstallDir() + "/agent/scripts");
		dir.mkdirs();
		PrintWriter pw = null;
		for (int i = 0; i < answer.size(); i++) {
			String line = (String) answer.get(i);
			if (line.startsWith("script=")) {
				// The previous script is closed, which flushes it, before the next one opens.
				if (pw != null)
					pw.close();
				try {
					// getName keeps only the last path element, so a name such as ../x is written
					// as x inside the scripts folder.
					pw = new PrintWriter(new File(dir, new File(line.substring(7)).getName()));
				} catch (Exception e) {
					// A script that cannot be opened has its lines skipped until the next script=
					// line.
					pw = null;
				}
			} else if (pw != null) {
				pw.println(line);
			}
		}
		if (pw != null)
			pw.close();
		return true;
	}
}
