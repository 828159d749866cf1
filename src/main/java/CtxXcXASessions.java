/**
 * The sessions of the application server: the lines ctxquery prints, a header starting with
 * "USER NAME" and one row a session "user id state uptime idle-time type name client address".
 */
public class CtxXcXASessions extends CtxAppHelper {
	public CtxXcXASessions() {
		// The command named here is ctxquery; the class comment above gives the lines it prints.
		super("ctxquery");
	}
}
