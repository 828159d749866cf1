/** What the agent's uploader threads share with it. */
public class MainAgentHelper {
	/** Turns the agent's debug output on or off as eg_output.ini says. */
	public static void checkForDebugOnOff() {
		// Only forwards to the agent's static check. Nothing is kept here.
		EgMainAgent.checkForDebugOnOff();
	}
}
