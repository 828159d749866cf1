import com.eg.EgInstallInfo;
import com.eg.IniFile;

/** The agent's nick names: <installDir>/agent/config/eg_nick.ini, [NICKNAME] Nick. */
public class EgNick {
	private String fileName;

	public EgNick() {
		this(null);
	}

	/** The nick file of the given install directory, this agent's when null. */
	public EgNick(String installDir) {
		fileName = (installDir == null ? EgInstallInfo.getInstallDir() : installDir) + "/agent/config/eg_nick.ini";
	}

	public String getNick() {
		String nick = new IniFile(fileName).getValue("NICKNAME", "Nick");
		// Surrounding spaces are trimmed; a missing key stays null.
		return nick == null ? null : nick.trim();
	}

	/** Sets the nick; it is written to the file when save is on. */
	public void setNick(String nick, boolean save) {
		IniFile ini = new IniFile(fileName, true);
		ini.setValue("NICKNAME", "Nick", nick);
		// The IniFile is local, so an unsaved nick is gone when the method returns.
		if (save)
			ini.saveFile();
	}
}
