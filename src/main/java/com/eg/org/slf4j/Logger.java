package com.eg.org.slf4j;

/**
 * The agent's logger. Each call takes a message whose "{}" marks are filled, in order, by the
 * arguments after it, and writes it with its level to standard output; a Throwable given as the
 * last argument is written with its stack trace. debug writes only when the agent's debug is on.
 */
public class Logger {
	private final String name;

	public Logger(String name) {
		this.name = name;
	}

	public void debug(String message, Object... args) {
		if (com.eg.EgDebugInfo.getAgentdebug())
			write("DEBUG", message, args);
	}

	public void trace(String message, Object... args) {
		if (com.eg.EgDebugInfo.getAgentdebug())
			write("TRACE", message, args);
	}

	public void info(String message, Object... args) {
		write("INFO", message, args);
	}

	public void warn(String message, Object... args) {
		write("WARN", message, args);
	}

	static String format(String message, Object[] args, int count) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		int used = 0;
		int at;
		// Marks beyond the arguments stay as "{}", and arguments beyond the marks are dropped: "a
		// {} b {}" with 1 gives "a 1 b {}".
		while ((at = message.indexOf("{}", from)) >= 0 && used < count) {
			sb.append(message, from, at).append(args[used++]);
			from = at + 2;
		}
		sb.append(message.substring(from));
		return sb.toString();
	}

	private void write(String level, String message, Object[] args) {
		// A trailing Throwable fills no mark: warn("x {}", 5, e) writes "x 5", then e's stack
		// trace.
		Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable ? (Throwable) args[args.length - 1] : null;
		int count = t == null ? args.length : args.length - 1;
		// A null message prints as "null".
		System.out.println(level + " [" + name + "] " + format(String.valueOf(message), args, count));
		if (t != null)
			t.printStackTrace(System.out);
	}
}
