import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The ICA details of each session, as "ctxquery ica" prints them: a block of "Name: value" lines
 * a session, each block opened by its "SessionId" line. getValue gives them by session id, each a
 * table of the block's values (numbers as Double, the rest as text); null when ctxquery fails.
 */
public class CtxXcXAICASessions {
	private Hashtable value = null;

	public void execute() {
		CtxAppHelper helper = new CtxAppHelper("ctxquery ica");
		helper.execute();
		// When ctxquery fails, getLines is null and so is value.
		value = parseBlocks(helper.getLines(), true);
	}

	public Hashtable getValue() {
		return value;
	}

	/** The blocks of "Name: value" lines by their SessionId; numbers as Double when asked. */
	static Hashtable parseBlocks(ArrayList lines, boolean numbers) {
		if (lines == null)
			return null;
		Hashtable blocks = new Hashtable();
		Hashtable block = null;
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int idx = line.indexOf(':');
			// Lines without a colon, or starting with one, are skipped. The split is at the first
			// colon, so "Time: 10:20" gives name "Time" and value "10:20".
			if (idx <= 0)
				continue;
			String name = line.substring(0, idx).trim();
			String val = line.substring(idx + 1).trim();
			if (name.equalsIgnoreCase("SessionId")) {
				block = new Hashtable();
				// A repeated SessionId replaces the earlier block.
				blocks.put(val, block);
				continue;
			}
			// Lines before the first SessionId, and names with empty values, are dropped.
			if (block == null || val.length() == 0)
				continue;
			Object o = val;
			if (numbers) {
				try {
					// In number mode "12" becomes 12.0; text that does not parse stays a String.
					o = Double.valueOf(val);
				} catch (NumberFormatException e) {
				}
			}
			block.put(name, o);
		}
		return blocks;
	}
}
