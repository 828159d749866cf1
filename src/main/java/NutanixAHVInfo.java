import java.util.Hashtable;
import java.util.Iterator;
import org.json.simple.JSONObject;

/** Reads the Prism answers of a Nutanix host. */
public class NutanixAHVInfo {
	/** The fields of a JSON object, each value as text; empty for null. */
	public static Hashtable getKeyValuePair(JSONObject obj) {
		Hashtable pairs = new Hashtable();
		if (obj == null)
			return pairs;
		for (Iterator it = obj.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			Object value = obj.get(key);
			// Null keys and null values are left out. Each kept value becomes text: 3 becomes "3".
			if (key != null && value != null)
				pairs.put(String.valueOf(key), String.valueOf(value));
		}
		return pairs;
	}
}
