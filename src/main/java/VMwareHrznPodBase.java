import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;

/**
 * Base of the Horizon pod tests (pools, application pools, farms, RDS hosts, pod federation).
 * It logs into a connection server with the credentials of VMwareHrznPodConfigBase and, once a
 * measure period for each reporting name, reads the lists and query-service views the tests
 * parse into NewMeasureHash, under "<view>:<reportingName>".
 */
public class VMwareHrznPodBase extends VMwareHrznPodConfigBase {
	/** The JSON text of each list and view, by "<view>:<reportingName>". */
	public static Hashtable NewMeasureHash = new Hashtable();
	/** The '#'-separated tables of the older collection, by "<table>:<reportingName>"; the REST API fills none. */
	public static Hashtable measureHash = new Hashtable();
	/** "PreviousSessions:<reportingName>": session id to the protocol it had while connected. */
	public static Hashtable previousHash = new Hashtable();
	/**
	 * Time of the last full read for each reporting name; static, so shared by every instance.
	 */
	private static Hashtable lastPollTable = new Hashtable();

	public boolean isAPI = true;
	public boolean isDebugOn = false;
	public boolean entitlement = true;
	public EgDateInfo dateInfo = new EgDateInfo();

	private static final String QUERY_CREATE_URL = "/view-vlsi/rest/v1/queryservice/create";
	private static final String QUERY_NEXT_URL = "/view-vlsi/rest/v1/queryservice/getnext";
	private static final String QUERY_DELETE_URL = "/view-vlsi/rest/v1/queryservice/delete?id=";

	/** GET lists, by the key the tests read. */
	private static final String[][] LIST_URLS = {
			{ "ConnectionServerList", "/view-vlsi/rest/v1/ConnectionServer/List" },
			{ "ConnectionServerHealth", "/view-vlsi/rest/v1/ConnectionServerHealth/List" },
			{ "GatewaySrvHealth", "/view-vlsi/rest/v1/GatewayHealth/List" },
			{ "VcenterSrvHealth", "/view-vlsi/rest/v1/VirtualCenterHealth/List" },
			{ "SiteList", "/view-vlsi/rest/v1/site/list" },
			{ "PODList", "/view-vlsi/rest/v1/pod/list" } };

	/** Query-service views, by the key the tests read. */
	private static final String[][] QUERY_VIEWS = {
			{ "SessionLocalSummaryView", "SessionLocalSummaryView" },
			{ "MachineSummaryView", "MachineSummaryView" },
			{ "RDSServerSummaryView", "RDSServerSummaryView" },
			{ "DesktopSummanyView", "DesktopSummaryView" },
			{ "ApplicationInfo", "ApplicationInfo" },
			{ "FarmDetails", "FarmSummaryView" },
			{ "EntitledUserOrGroupLocalSummaryView", "EntitledUserOrGroupLocalSummaryView" },
			{ "EntitledUserOrGroupGlobalSummaryView", "EntitledUserOrGroupGlobalSummaryView" } };

	public VMwareHrznPodBase(String[] args) {
		super(args);
		setConfigInfoTestFlag(false);
	}

	/**
	 * Reads every list and view of this reporting name once in 0.9 of a measure period; the tests
	 * that share a reporting name share what was read.
	 */
	protected void computeValues() {
		// The interned string is one object for each reporting name, so tests sharing a name wait
		// for each other and other names do not.
		synchronized (("VMwareHrznPodBase:" + reportingName).intern()) {
			long now = System.currentTimeMillis();
			Long last = (Long) lastPollTable.get(reportingName);
			// E.g. with a 300000 ms period, a call 270000 ms or more after the last read reads
			// again; an earlier call reuses what is there.
			if (last != null && now - last.longValue() < 0.9 * measurePeriod)
				return;
			// Stamped before reading, so a failed read is not retried until the period has passed.
			lastPollTable.put(reportingName, Long.valueOf(now));
			try {
				// Logs in only when no working credentials are kept for this name.
				if (!finalSucceedCrdntls.containsKey(reportingName) && !getSuccConnectionServerUsingAPI()) {
					System.out.println("The given connection server are not authenticated. Please provide the right credentials !!");
					// Every key is removed, so the tests find no data rather than the last poll's.
					for (String[] list : LIST_URLS)
						NewMeasureHash.remove(list[0] + ":" + reportingName);
					for (String[] view : QUERY_VIEWS)
						NewMeasureHash.remove(view[0] + ":" + reportingName);
					return;
				}
				for (String[] list : LIST_URLS)
					keep(list[0], getResponseForGetRequest(list[1]));
				// An empty id means the whole view, unfiltered.
				for (String[] view : QUERY_VIEWS)
					keep(view[0], getResponseForPostRequest(QUERY_CREATE_URL, view[1], view[1], ""));
				// Must follow the views, since it reads the SessionLocalSummaryView just stored.
				rememberSessionProtocols();
			} catch (Exception e) {
				// On an exception, keys already read this poll stay, and the rest keep their
				// earlier values.
				logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
			}
		}
	}

	private void keep(String key, String response) {
		if (response != null && response.trim().length() > 0)
			NewMeasureHash.put(key + ":" + reportingName, response);
		else
			NewMeasureHash.remove(key + ":" + reportingName);
		if (isDebugOn)
			System.out.println("[" + entity + "] " + key + " => " + response);
	}

	/**
	 * Keeps the protocol of each connected session, so that a session found disconnected later is
	 * reported under the protocol it had; sessions that are gone are dropped.
	 */
	private void rememberSessionProtocols() {
		Hashtable before = (Hashtable) previousHash.get("PreviousSessions:" + reportingName);
		Hashtable protocols = new Hashtable();
		// The session id holds its object key after the first '/'.
		JsonObject view = getParsedJsonObject((String) NewMeasureHash.get("SessionLocalSummaryView:" + reportingName));
		// With no usable session view, the earlier protocols are left as they are.
		if (view == null || !view.has("results") || !view.get("results").isJsonArray())
			return;
		for (JsonElement e : view.getAsJsonArray("results")) {
			if (!e.isJsonObject() || !e.getAsJsonObject().has("id"))
				continue;
			JsonObject session = e.getAsJsonObject();
			// The JSON string's quotes are stripped; ids without '/' are skipped.
			String id = replace(session.get("id").toString(), "\"", "");
			if (id.indexOf("/") < 0)
				continue;
			String key = id.substring(id.indexOf("/") + 1);
			JsonObject data = session.getAsJsonObject("sessionData");
			String state = data != null && data.has("sessionState") ? data.get("sessionState").getAsString() : "";
			String protocol = data != null && data.has("sessionProtocol") ? data.get("sessionProtocol").getAsString() : "";
			// A connected session with a protocol records it. Otherwise an earlier protocol is
			// carried over. Sessions absent from the view are dropped, since the table is rebuilt.
			if (state.equalsIgnoreCase("CONNECTED") && protocol.length() > 0)
				protocols.put(key, protocol);
			else if (before != null && before.containsKey(key))
				protocols.put(key, before.get(key));
		}
		previousHash.put("PreviousSessions:" + reportingName, protocols);
	}

	/** The body of a GET on the connection server logged into, or "" when it fails. */
	public String getResponseForGetRequest(String requestURL) {
		CloseableHttpClient httpClient = null;
		try {
			// A new client for each call, always closed in the finally block.
			httpClient = createAcceptSelfSignedCertificateClient();
			return getResponseForGetRequest(requestURL, httpClient, 1);
		} catch (Exception e) {
			logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
			return "";
		} finally {
			try {
				if (httpClient != null)
					httpClient.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts to the connection server. On the query service it creates a query of the given view
	 * (restricted to the objects that refer to id when id is not empty), reads every page and
	 * deletes the query: the answer holds all results. Elsewhere it posts the id and returns the
	 * answer as it is. Returns "" when the request fails.
	 */
	public String getResponseForPostRequest(String requestURL, String entityType, String queryEntityType, String id) {
		JsonObject filter = null;
		// A filter only for a non-blank id, matched trimmed.
		if (id != null && id.trim().length() > 0) {
			filter = new JsonObject();
			filter.addProperty("type", "Contains");
			filter.addProperty("value", id.trim());
		}
		return getResponseForPostRequest(requestURL, entityType, queryEntityType, filter, id);
	}

	/** As above, with the filter of the query given. */
	protected String getResponseForPostRequest(String requestURL, String entityType, String queryEntityType, JsonObject filter, String id) {
		CloseableHttpClient httpClient = null;
		try {
			// Returns "" when no session exists and a new login fails.
			if (!finalSucceedCrdntls.containsKey(reportingName) && !getSuccConnectionServerUsingAPI())
				return "";
			httpClient = createAcceptSelfSignedCertificateClient();
			JsonObject body = new JsonObject();
			if (requestURL.indexOf("/queryservice/") > -1) {
				body.addProperty("entityType", entityType);
				body.addProperty("queryEntityType", queryEntityType);
				body.addProperty("sortDescending", false);
				// The server pages its results: e.g. 2500 matches come as 1000 on the first page,
				// then 1000 and 500 through getnext.
				body.addProperty("limit", 100000);
				body.addProperty("maxPageSize", 1000);
				body.addProperty("startingOffset", 0);
				if (filter != null)
					body.add("filter", filter);
			} else {
				// Anything outside the query service gets only the trimmed id, "" for null.
				body.addProperty("id", id == null ? "" : id.trim());
			}
			String response = post(httpClient, requestURL, body.toString(), 1);
			JsonObject page = getParsedJsonObject(response);
			// Non-query requests, failed requests ("") and answers without id or results come back
			// unchanged.
			if (page == null || !page.has("id") || !page.has("results") || requestURL.indexOf("/queryservice/") < 0)
				return response;
			String queryId = replace(page.get("id").toString(), "\"", "");
			JsonArray results = page.getAsJsonArray("results");
			JsonObject next = page;
			// Stops when remainingCount reaches 0, is missing, or a page cannot be parsed.
			while (next != null && next.has("remainingCount") && next.get("remainingCount").getAsInt() > 0) {
				JsonObject idBody = new JsonObject();
				idBody.addProperty("id", queryId);
				next = getParsedJsonObject(post(httpClient, QUERY_NEXT_URL, idBody.toString(), 1));
				if (next != null && next.has("results"))
					results.addAll(next.getAsJsonArray("results"));
			}
			// The query is deleted once all its pages are read.
			DeleteQueryService(QUERY_DELETE_URL + queryId);
			// Marks the merged answer as complete for readers that check remainingCount.
			page.addProperty("remainingCount", 0);
			return page.toString();
		} catch (Exception e) {
			logToErrorFile("Error", entity, EgInstallInfo.getStackTraceAsString(e));
			return "";
		} finally {
			try {
				if (httpClient != null)
					httpClient.close();
			} catch (Exception e) {
			}
		}
	}

	/** Posts a JSON body in the session logged into; logs in again once when it is refused. */
	private String post(CloseableHttpClient httpClient, String requestURL, String body, int attemptCount) throws Exception {
		ArrayList crdntls = (ArrayList) finalSucceedCrdntls.get(reportingName);
		ArrayList sesnDtlsLst = (ArrayList) sessnDtls.get(reportingName);
		// No kept login or session details means no request is sent, and "" is returned.
		if (crdntls == null || sesnDtlsLst == null || sesnDtlsLst.size() < 2)
			return "";
		HttpPost httpPost = new HttpPost("https://" + crdntls.get(0).toString().trim() + requestURL);
		httpPost.setHeader("Accept", "application/json");
		httpPost.setHeader("Content-type", "application/json");
		// Session cookie and CSRF token come from the last login, in that order in sessnDtls.
		httpPost.setHeader("Cookie", "JSESSIONID=" + sesnDtlsLst.get(0).toString().trim());
		httpPost.setHeader("CSRFToken", sesnDtlsLst.get(1).toString().trim());
		httpPost.setEntity(new StringEntity(body));
		CloseableHttpResponse response = httpClient.execute(httpPost);
		try {
			if (response.getStatusLine().getStatusCode() != 200) {
				// One retry only, and only after a new login succeeds; a second refusal gives "".
				if (attemptCount <= 1 && getSuccConnectionServerUsingAPI())
					return post(httpClient, requestURL, body, attemptCount + 1);
				return "";
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			String line;
			// Lines are joined without separators, which leaves JSON intact.
			while ((line = reader.readLine()) != null)
				sb.append(line);
			return sb.toString();
		} finally {
			// Closed whether the body was read or not.
			response.close();
		}
	}

	/**
	 * Groups the '#'-separated usage rows of the older collection by the machine DNS name in their
	 * fourth column.
	 */
	public Hashtable getPoolUsageDetails(ArrayList usageRows) {
		Hashtable usageByMachine = new Hashtable();
		for (int i = 0; usageRows != null && i < usageRows.size(); i++) {
			String row = (String) usageRows.get(i);
			if (row == null || row.trim().length() == 0)
				continue;
			StringTokenizer st = new StringTokenizer(row.trim(), "#");
			// StringTokenizer merges adjacent '#', so empty columns do not count toward the four.
			if (st.countTokens() < 4)
				continue;
			st.nextToken();
			st.nextToken();
			st.nextToken();
			String machine = st.nextToken().trim();
			ArrayList rows = (ArrayList) usageByMachine.get(machine);
			if (rows == null) {
				rows = new ArrayList();
				usageByMachine.put(machine, rows);
			}
			rows.add(row.trim());
		}
		return usageByMachine;
	}

	/** The rows of an older table grouped by their first '#'-separated column (the pool id). */
	private Hashtable groupByFirstColumn(ArrayList rows, boolean restOnly) {
		Hashtable byPool = new Hashtable();
		for (int i = 0; rows != null && i < rows.size(); i++) {
			String row = (String) rows.get(i);
			// Skips rows with no '#' or an empty first column.
			if (row == null || row.trim().length() == 0 || row.trim().indexOf("#") < 1)
				continue;
			row = row.trim();
			String pool = row.substring(0, row.indexOf("#")).trim();
			ArrayList list = (ArrayList) byPool.get(pool);
			if (list == null) {
				list = new ArrayList();
				byPool.put(pool, list);
			}
			// E.g. "p1#alice" gives "alice" when restOnly is set; otherwise the whole trimmed row
			// is kept.
			list.add(restOnly ? row.substring(row.indexOf("#") + 1).trim() : row);
		}
		return byPool;
	}

	/** The entitled users of the older entitlement table ("poolId#user"), by pool id. */
	public Hashtable getEntitledUsers(ArrayList entitlementRows) {
		return groupByFirstColumn(entitlementRows, true);
	}

	/** The machine rows of the older desktop table, by the pool id in their first column. */
	public Hashtable getDesktopDetails(ArrayList desktopRows) {
		return groupByFirstColumn(desktopRows, false);
	}

	/** The pieces of a line between the delimiters, each trimmed; empty pieces are kept. */
	public ArrayList myTokenizer(String eachLine, String delim) {
		ArrayList pieces = new ArrayList();
		// Null or empty input gives an empty list, not one empty piece.
		if (eachLine == null || eachLine.length() == 0)
			return pieces;
		int pos;
		// Unlike StringTokenizer, this keeps empty pieces: "a,,b" on "," gives "a", "", "b".
		while ((pos = eachLine.indexOf(delim)) >= 0) {
			pieces.add(eachLine.substring(0, pos).trim());
			eachLine = eachLine.substring(pos + delim.length());
		}
		pieces.add(eachLine.trim());
		return pieces;
	}
}
