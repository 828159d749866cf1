/**
 * The route check to the manager, made when the manager asks for network correlation: it
 * reaches the manager once and sets when the next check is due (an hour on).
 */
public class EgAgentRoute {
	public boolean reachable;

	public EgAgentRoute(EgMainAgent agent) {
		long start = System.currentTimeMillis();
		reachable = new EgAgentTimer(agent).syncAgentTime();
		// The next check is due an hour after this one began, whether or not the manager was
		// reached.
		agent.nextRouteTime = start + com.eg.EgConfigInfo.msecPerHour;
	}
}
