/**
 * A command to run inside a guest: the command text, the program file it needs there (copied in
 * first when checkAvailability is set) and whether it runs through the guest's shell.
 */
public class CommandInfo {
	/**
	 * A new CommandInfo has no command and no file, and both flags are off.
	 */
	private String command = null;
	private String commandFileName = null;
	private boolean checkAvailability = false;
	private boolean useShell = false;

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setCommandFileName(String commandFileName) {
		this.commandFileName = commandFileName;
	}

	public void checkAvailability(boolean check) {
		checkAvailability = check;
	}

	public void useShell(boolean shell) {
		useShell = shell;
	}
}
