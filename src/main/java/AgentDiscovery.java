/**
 * The agent's discovery of the applications it can monitor. A test that finds it has what
 * discovery needs (the Azure tests, once a client id is given) sets isToRunDiscovery.
 */
public class AgentDiscovery {
	public static boolean isToRunDiscovery = false;
}
