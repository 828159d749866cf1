import java.util.Hashtable;

/**
 * The ICA session performance counters of each session, as "ctxquery counters" prints them: a
 * block a session, opened by its "SessionId" line, of "Counter name: value" lines. getICAStats
 * gives them by session id, each a table of counter values as text; null when ctxquery fails.
 */
public class CtxXcXAICAStats {
	public Hashtable getICAStats() {
		CtxAppHelper helper = new CtxAppHelper("ctxquery counters");
		helper.execute();
		// Counters stay text because numbers is false. Every call runs ctxquery again.
		return CtxXcXAICASessions.parseBlocks(helper.getLines(), false);
	}
}
