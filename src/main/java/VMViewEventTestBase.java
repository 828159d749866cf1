import com.eg.EgInstallInfo;
import com.google.gson.JsonObject;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Base of VMViewEventsTest: reads the Horizon events of the last measure period, either from the
 * connection server's query service (EventSummaryView, into NewMeasureHash under
 * "EventSummaryView:<reportingName>") or from the event database (into vmViewEventTableHash,
 * one list of rows a severity under "<Severity>:<reportingName>").
 */
public class VMViewEventTestBase extends VMwareHrznPodBase {
	/** The events of the last poll by "<Severity>:<reportingName>", each a '~!~'-joined row. */
	public Hashtable vmViewEventTableHash = new Hashtable();
	/** Time up to which the events of each reporting name were read. */
	private static Hashtable lastEventTime = new Hashtable();
	public boolean debugOn = false;

	public VMViewEventTestBase(String[] args) {
		super(args);
		debugOn = "true".equalsIgnoreCase(getValueForParam("isDebug"));
	}

	/** The start of the events to read (the end of the last read, or one period back) and the new end. */
	private long[] eventWindow(String source) {
		long now = System.currentTimeMillis();
		// Keyed by source too, so the API and the database keep separate windows for one reporting
		// name.
		Long last = (Long) lastEventTime.get(source + ":" + reportingName);
		// The new end is stored before reading, so the next call starts from now even if this read
		// fails.
		lastEventTime.put(source + ":" + reportingName, Long.valueOf(now));
		// The first poll looks back one period, e.g. a measurePeriod of 300000 ms reads the last
		// five minutes.
		return new long[] { last != null ? last.longValue() : now - measurePeriod, now };
	}

	/** Reads the events since the last poll from the connection server's query service. */
	protected void computeValues() {
		// Cleared so that database rows from an earlier poll are not read alongside the API's
		// events.
		vmViewEventTableHash.clear();
		long[] window = eventWindow("API");
		JsonObject filter = new JsonObject();
		filter.addProperty("type", "Between");
		filter.addProperty("memberName", "data.time");
		// Both bounds are epoch milliseconds compared against data.time.
		filter.addProperty("fromValue", window[0]);
		filter.addProperty("toValue", window[1]);
		String response = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create", "EventSummaryView",
				"EventSummaryView", filter, "");
		// An empty or failed response removes the key, so tests do not read the previous period's
		// events.
		if (response != null && response.trim().length() > 0)
			NewMeasureHash.put("EventSummaryView:" + reportingName, response);
		else
			NewMeasureHash.remove("EventSummaryView:" + reportingName);
		if (debugOn)
			System.out.println("[VMViewEventTestBase] EventSummaryView => " + response);
	}

	/**
	 * Reads the events since the last poll from the event database: the JDBC URL, user and
	 * password given as Event_db_url, Event_db_user and Event_db_password, the table named
	 * Event_table_prefix + "event". Rows are sorted by severity as the API's events are.
	 */
	protected void computeValuesUsingQuery() {
		String url = getValueForParam("Event_db_url");
		String prefix = getValueForParam("Event_table_prefix");
		// Without a URL nothing is read, and vmViewEventTableHash keeps what it last held.
		if (url == null || url.trim().length() == 0) {
			System.out.println("[VMViewEventTestBase] Event_db_url is not given !!!");
			return;
		}
		// Unset or "none" in any case means no prefix, i.e. the table "event".
		if (prefix == null || prefix.trim().equalsIgnoreCase("none"))
			prefix = "";
		long[] window = eventWindow("DB");
		String[] severities = { "Info", "Error", "Warning", "Audit failure", "Audit success", "Others" };
		Hashtable rows = new Hashtable();
		// Every severity gets a list, so a quiet period stores empty lists rather than no key.
		for (String severity : severities)
			rows.put(severity, new ArrayList());
		// "hh" with "a" gives 12-hour time, e.g. 14:05 becomes 02:05:00 PM. A local
		// SimpleDateFormat is used because the class is not thread safe.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
		// Lower bound exclusive and upper inclusive, so consecutive windows neither overlap nor
		// leave a gap.
		String sql = "SELECT event_id, event_time, module, event_type, message, source, node, user_id, desktop_id,"
				+ " machine_id, application_id, severity FROM " + prefix.trim() + "event"
				+ " WHERE event_time > ? AND event_time <= ? ORDER BY event_time";
		try (Connection con = DriverManager.getConnection(url.trim(), getValueForParam("Event_db_user"),
				getValueForParam("Event_db_password"));
				PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setTimestamp(1, new Timestamp(window[0]));
			ps.setTimestamp(2, new Timestamp(window[1]));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Eleven fields in select order. Empty columns become "-" so a split on '~!~'
					// keeps every position.
					String row = rs.getString(1) + "~!~" + sdf.format(rs.getTimestamp(2)) + "~!~" + dash(rs.getString(3))
							+ "~!~" + dash(rs.getString(4)) + "~!~" + dash(rs.getString(5)) + "~!~" + dash(rs.getString(6))
							+ "~!~" + dash(rs.getString(7)) + "~!~" + dash(rs.getString(8)) + "~!~" + dash(rs.getString(9))
							+ "~!~" + dash(rs.getString(10)) + "~!~" + dash(rs.getString(11));
					((ArrayList) rows.get(severityOf(rs.getString(12)))).add(row);
				}
			}
			// Stored only after every row is read, so a failure midway stores nothing from this
			// poll.
			for (String severity : severities)
				vmViewEventTableHash.put(severity + ":" + reportingName, rows.get(severity));
		} catch (Exception e) {
			// On failure the keys go, so no earlier period's rows are reported again.
			for (String severity : severities)
				vmViewEventTableHash.remove(severity + ":" + reportingName);
			logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
			System.out.println("[VMViewEventTestBase] event database: " + e);
		}
		if (debugOn)
			System.out.println("[VMViewEventTestBase] vmViewEventTable==>" + vmViewEventTableHash);
	}

	private static String dash(String value) {
		return value == null || value.trim().length() == 0 ? "-" : value.trim();
	}

	/** The severity list an event's severity falls in, named as VMViewEventsTest reads them. */
	private static String severityOf(String severity) {
		// A null or unrecognised severity falls in "Others".
		if (severity == null)
			return "Others";
		if (severity.equalsIgnoreCase("INFO") || severity.equalsIgnoreCase("INFORMATION"))
			return "Info";
		if (severity.equalsIgnoreCase("ERROR"))
			return "Error";
		if (severity.equalsIgnoreCase("WARN") || severity.equalsIgnoreCase("WARNING"))
			return "Warning";
		if (severity.equalsIgnoreCase("Audit failure") || severity.equalsIgnoreCase("AUDIT_FAIL")
				|| severity.equalsIgnoreCase("AUDIT_FAILURE"))
			return "Audit failure";
		if (severity.equalsIgnoreCase("Audit success") || severity.equalsIgnoreCase("AUDIT_SUCCESS"))
			return "Audit success";
		return "Others";
	}
}
