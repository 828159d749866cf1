package stub.vmg;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the agent's companion inside guest machines (inside view "tcp"), which the Vmg
 * tests ask for what a guest measures. It serves the guests of a JSON file a run hands it, each on
 * its own loopback port:
 *
 * {"guests": [{"name": "win-vdi1", "port": 47101, "user": "admin", "password": "pw",
 *   "sessions": [{"user": "alice", "state": "Active"}, ...],
 *   "disks": [{"name": "C:", "values": [idle%, read%, write%, ...]}, ...],
 *   "pings": [[rtt ms or null, ...], ...],
 *   "replies": {"<command or test name>": [line or number or true/false or [list] or {table}, ...]}}]}
 *
 * A request is four serialized strings: the test's name, the command (empty: the test's own
 * collection), the user and the password. The answer is a serialized ArrayList, or a String that
 * says why there is none (wrong credentials, unknown command). What it answers is computed from
 * the guest's data: the logged-on users (ts_users.exe, HorizonViewClientDetails.exe, or
 * /usr/bin/users on a Linux or IGEL guest) are the distinct users of its active sessions; the disk
 * activity is a line per disk plus their average as _Total; the ping test gives, for each target,
 * the mean round trip of the answered samples and the share of lost ones in percent; any other
 * command gets the guest's replies for it, where {count} in a line becomes the number of times
 * the command was asked (so cumulative counters grow from run to run).
 *
 * Run: java -cp ... stub.vmg.GuestAgentStandIn <guests.json>
 */
public class GuestAgentStandIn {
	private final List<ServerSocket> sockets = new ArrayList<>();
	private final java.util.Map<String, Integer> counts = new java.util.HashMap<>();

	public static void main(String[] args) throws Exception {
		GuestAgentStandIn standIn = new GuestAgentStandIn(new JSONObject(new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8")));
		System.out.println("GuestAgentStandIn serving " + standIn.sockets.size() + " guests");
		Thread.currentThread().join();
	}

	public GuestAgentStandIn(JSONObject data) throws Exception {
		JSONArray guests = data.getJSONArray("guests");
		for (int i = 0; i < guests.length(); i++) {
			JSONObject guest = guests.getJSONObject(i);
			ServerSocket server = new ServerSocket(guest.getInt("port"), 50, InetAddress.getLoopbackAddress());
			sockets.add(server);
			Thread t = new Thread(() -> serve(server, guest), "guest-" + guest.getString("name"));
			t.setDaemon(true);
			t.start();
		}
	}

	public void stop() throws Exception {
		for (ServerSocket s : sockets)
			s.close();
	}

	private void serve(ServerSocket server, JSONObject guest) {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
				String testName = (String) in.readObject();
				String command = (String) in.readObject();
				String user = (String) in.readObject();
				String password = (String) in.readObject();
				Object reply;
				if (!user.equals(guest.optString("user")) || !password.equals(guest.optString("password")))
					reply = "Access denied for " + user;
				else
					reply = answer(guest, command.length() == 0 ? testName : command);
				ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
				out.writeObject(reply);
				out.flush();
			} catch (Exception e) {
				if (!server.isClosed())
					System.err.println("GuestAgentStandIn " + guest.optString("name") + ": " + e);
			}
		}
	}

	private synchronized int count(String guest, String command) {
		return counts.merge(guest + "\n" + command, 1, Integer::sum);
	}

	Object answer(JSONObject guest, String command) {
		int count = count(guest.getString("name"), command);
		if (command.startsWith("ts_users.exe") || command.startsWith("HorizonViewClientDetails.exe") || command.equals("/usr/bin/users")) {
			LinkedHashSet<String> users = new LinkedHashSet<>();
			JSONArray sessions = guest.optJSONArray("sessions");
			for (int i = 0; sessions != null && i < sessions.length(); i++) {
				JSONObject s = sessions.getJSONObject(i);
				if ("Active".equalsIgnoreCase(s.optString("state")))
					users.add(s.getString("user"));
			}
			return new ArrayList<>(users);
		}
		if (command.equals("VmgDiskActivityTest.exe") && guest.has("disks"))
			return diskActivity(guest.getJSONArray("disks"));
		if (command.equals("TestPingThread") && guest.has("pings"))
			return pings(guest.getJSONArray("pings"));
		JSONObject replies = guest.optJSONObject("replies");
		if (replies == null || !replies.has(command))
			return "unknown command: " + command;
		return toList(replies.getJSONArray(command), count);
	}

	private static ArrayList diskActivity(JSONArray disks) {
		ArrayList lines = new ArrayList();
		double[] total = null;
		for (int i = 0; i < disks.length(); i++) {
			JSONObject disk = disks.getJSONObject(i);
			JSONArray values = disk.getJSONArray("values");
			if (total == null)
				total = new double[values.length()];
			StringBuilder line = new StringBuilder(disk.getString("name")).append('=');
			for (int j = 0; j < values.length(); j++) {
				line.append(j == 0 ? "" : "#").append(values.getDouble(j));
				if (j < total.length)
					total[j] += values.getDouble(j) / disks.length();
			}
			lines.add(line.toString());
		}
		if (total != null) {
			StringBuilder line = new StringBuilder("_Total=");
			for (int j = 0; j < total.length; j++)
				line.append(j == 0 ? "" : "#").append(total[j]);
			lines.add(line.toString());
		}
		return lines;
	}

	private static ArrayList pings(JSONArray targets) {
		ArrayList values = new ArrayList();
		for (int i = 0; i < targets.length(); i++) {
			JSONArray samples = targets.getJSONArray(i);
			double sum = 0;
			int answered = 0;
			for (int j = 0; j < samples.length(); j++) {
				if (!samples.isNull(j)) {
					sum += samples.getDouble(j);
					answered++;
				}
			}
			values.add(answered == 0 ? null : Double.valueOf(sum / answered));
			values.add(Double.valueOf(samples.length() == 0 ? 100 : 100.0 * (samples.length() - answered) / samples.length()));
		}
		return values;
	}

	private static ArrayList toList(JSONArray array, int count) {
		ArrayList list = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			Object v = array.get(i);
			if (v instanceof JSONArray)
				list.add(toList((JSONArray) v, count));
			else if (v instanceof JSONObject) {
				java.util.Hashtable table = new java.util.Hashtable();
				for (String key : ((JSONObject) v).keySet())
					table.put(key, String.valueOf(((JSONObject) v).get(key)).replace("{count}", String.valueOf(count)));
				list.add(table);
			}
			else if (v instanceof Boolean)
				list.add(v);
			else if (v instanceof Number)
				list.add(Double.valueOf(((Number) v).doubleValue()));
			else if (v == JSONObject.NULL)
				list.add(null);
			else
				list.add(String.valueOf(v).replace("{count}", String.valueOf(count)));
		}
		return list;
	}
}
