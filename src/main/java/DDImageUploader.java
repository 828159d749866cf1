import com.eg.EgInstallInfo;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Sends the files that detailed diagnosis leaves in a folder of the agent (here the images,
 * <installDir>/agent/ddimages) to the manager, Base64-encoded (com.eg.<servlet>); a file sent
 * is removed.
 */
public class DDImageUploader extends DDDataUploader {
	protected String folder = "ddimages";
	protected String servlet = "ddimage";

	public DDImageUploader(EgMainAgent agent, MainAgentHelper helper) {
		super(agent, helper);
	}

	public void run() {
		while (true) {
			// listFiles gives null when the folder does not exist, and then nothing is sent on
			// this pass.
			File[] files = new File(EgInstallInfo.getInstallDir() + "/agent/" + folder).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				// A file that cannot be read or sent is skipped, and the other files still go.
				try {
					ArrayList params = new ArrayList();
					params.add("Ip=" + EgMainAgent.ipStr);
					params.add("File=" + files[i].getName());
					params.add(Base64.getEncoder().encodeToString(Files.readAllBytes(files[i].toPath())));
					// A file is deleted only when the manager answered; otherwise it stays for the
					// next pass, a minute later.
					if (EgAgentTimer.post(agent, servlet, params) != null)
						files[i].delete();
				} catch (Exception e) {
				}
			}
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
