import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the performance counters that Windows Azure Diagnostics writes into a storage account's
 * tables (WADMetrics...), through the Table service's REST API with the account key.
 * GetQueryExecOutput gives: table kind (the table name without its date suffix, e.g.
 * "WADMetricsPT1MP10DV2S") -> partition key -> list of rows, each row counter name -> average.
 */
public class WADTestTableHelper {
	/**
	 * Stays https when the connection string has no DefaultEndpointsProtocol.
	 */
	private String protocol = "https";
	private String accountName = "";
	private String accountKey = "";
	private double timeSinceLastTest;
	private int mPeriod;

	public WADTestTableHelper(String storageConnectionString, double timeSinceLastTest, int mPeriod) {
		this.timeSinceLastTest = timeSinceLastTest;
		this.mPeriod = mPeriod;
		String[] parts = storageConnectionString.split(";");
		for (int i = 0; i < parts.length; i++) {
			// A part without "=" is skipped. The split is at the first "=" only, so a Base64 key
			// that ends in "=" padding stays whole.
			int eq = parts[i].indexOf('=');
			if (eq < 0)
				continue;
			String name = parts[i].substring(0, eq).trim();
			String value = parts[i].substring(eq + 1).trim();
			if (name.equalsIgnoreCase("DefaultEndpointsProtocol"))
				protocol = value;
			else if (name.equalsIgnoreCase("AccountName"))
				accountName = value;
			else if (name.equalsIgnoreCase("AccountKey"))
				accountKey = value;
		}
	}

	public Hashtable GetQueryExecOutput() {
		Hashtable result = new Hashtable();
		try {
			// Lists the account's tables; on a failed request it is null and the loop below does
			// nothing.
			JsonArray tables = query("Tables", "");
			// rows newer than the longer of the test period and the time since the last run
			long seconds = (long) Math.max(timeSinceLastTest, mPeriod * 60.0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			// GMT and Locale.US make the filter time match the service's UTC form whatever the
			// machine's zone and language.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
			String since = sdf.format(new Date(System.currentTimeMillis() - seconds * 1000L));
			for (int i = 0; tables != null && i < tables.size(); i++) {
				String table = tables.get(i).getAsJsonObject().get("TableName").getAsString();
				if (!table.startsWith("WADMetrics"))
					continue;
				// Strips a trailing eight-digit date, so the tables of every day of one kind share
				// one key.
				String kind = table.replaceAll("\\d{8}$", "");
				// Rows of earlier tables of the same kind are merged into the partitions already
				// gathered.
				Hashtable partitions = (Hashtable) result.get(kind);
				if (partitions == null)
					partitions = new Hashtable();
				JsonArray rows = query(table + "()", "$filter=" + URLEncoder.encode("Timestamp ge datetime'" + since + "'", "UTF-8"));
				for (int j = 0; rows != null && j < rows.size(); j++) {
					JsonObject row = rows.get(j).getAsJsonObject();
					// A row missing any of the three properties is dropped.
					if (!row.has("PartitionKey") || !row.has("CounterName") || !row.has("Average"))
						continue;
					String partition = row.get("PartitionKey").getAsString();
					// Each row becomes a one-entry table from counter name to Average.
					Hashtable counter = new Hashtable();
					counter.put(row.get("CounterName").getAsString(), Double.valueOf(row.get("Average").getAsDouble()));
					ArrayList list = (ArrayList) partitions.get(partition);
					if (list == null) {
						list = new ArrayList();
						partitions.put(partition, list);
					}
					list.add(counter);
				}
				// A kind is stored only when at least one of its rows was kept.
				if (partitions.size() > 0)
					result.put(kind, partitions);
			}
		} catch (Exception e) {
			// Any failure ends the loop, but the kinds stored so far are still returned.
			System.err.println("[WADTestTableHelper] " + accountName + ": " + e);
		}
		return result;
	}

	/** GETs one Table service resource and gives its "value" array (null on failure). */
	private JsonArray query(String resource, String queryString) throws Exception {
		SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
		// An RFC 1123 date in GMT; the same value goes in x-ms-date and in the signed string.
		String date = rfc1123.format(new Date());
		Mac mac = Mac.getInstance("HmacSHA256");
		// The account key is Base64. A malformed key throws here, and GetQueryExecOutput catches
		// it.
		mac.init(new SecretKeySpec(Base64.getDecoder().decode(accountKey), "HmacSHA256"));
		// The SharedKeyLite string for the Table service is the date and "/account/resource"; the
		// query string is not part of it.
		String canonical = date + "\n/" + accountName + "/" + resource;
		String signature = Base64.getEncoder().encodeToString(mac.doFinal(canonical.getBytes("UTF-8")));
		URL url = new URL(protocol + "://" + accountName + ".table.core.windows.net/" + resource + (queryString.length() > 0 ? "?" + queryString : ""));
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setRequestProperty("x-ms-date", date);
		con.setRequestProperty("x-ms-version", "2019-02-02");
		// With nometadata each row comes as a flat JSON object of its properties.
		con.setRequestProperty("Accept", "application/json;odata=nometadata");
		con.setRequestProperty("Authorization", "SharedKeyLite " + accountName + ":" + signature);
		con.setConnectTimeout(60000);
		con.setReadTimeout(60000);
		int code = con.getResponseCode();
		// For codes of 400 and up the error stream is read, and it may be null.
		InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		if (code >= 400) {
			System.err.println("[WADTestTableHelper] " + url + " -> " + code + " " + out);
			return null;
		}
		JsonElement json = JsonParser.parseString(out.toString("UTF-8"));
		JsonArray value = json.isJsonObject() && json.getAsJsonObject().has("value") ? json.getAsJsonObject().getAsJsonArray("value") : null;
		// When continuation headers come back, the next page is requested recursively and its rows
		// are appended, one level of recursion per page.
		String nextPartition = con.getHeaderField("x-ms-continuation-NextPartitionKey");
		if (value != null && nextPartition != null) {
			String nextRow = con.getHeaderField("x-ms-continuation-NextRowKey");
			// Earlier continuation parameters are removed first, so they do not pile up from page
			// to page.
			String base = queryString.replaceAll("&?Next(PartitionKey|RowKey)=[^&]*", "");
			JsonArray more = query(resource, base + (base.length() > 0 ? "&" : "") + "NextPartitionKey=" + URLEncoder.encode(nextPartition, "UTF-8")
					+ (nextRow != null ? "&NextRowKey=" + URLEncoder.encode(nextRow, "UTF-8") : ""));
			// When a later page fails, the rows already read are kept.
			if (more != null)
				value.addAll(more);
		}
		return value;
	}
}
