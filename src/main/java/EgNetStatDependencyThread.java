import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Finds what this host talks to: each netstat cache period it reads the established TCP
 * connections (/proc/net/tcp and tcp6) and tells the manager the local and remote ends
 * (com.eg.netstat), so it can draw the dependencies between the servers it monitors.
 */
public class EgNetStatDependencyThread extends Thread {
	private EgMainAgent agent;

	public EgNetStatDependencyThread(EgMainAgent agent) {
		this.agent = agent;
		setDaemon(true);
	}

	/** The rows of a /proc/net/tcp table: local "ip:port", remote "ip:port" and the state in hex. */
	public static ArrayList<String[]> readTcpTable(String file) {
		ArrayList<String[]> rows = new ArrayList<>();
		// A table that cannot be read, such as tcp6 on a host without IPv6, gives no rows.
		try (BufferedReader br = new BufferedReader(new FileReader(file))) {
			// The first line holds the column headers and is skipped.
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				String[] f = line.trim().split("\\s+");
				// The columns used are sl, local_address, rem_address and st; shorter lines are
				// dropped.
				if (f.length > 3)
					rows.add(new String[] { address(f[1]), address(f[2]), f[3] });
			}
		} catch (Exception e) {
		}
		return rows;
	}

	/** "0100007F:1F90" as "127.0.0.1:8080" (IPv4; an IPv6 address is left in hex). */
	private static String address(String hex) {
		int pos = hex.indexOf(':');
		String ip = hex.substring(0, pos);
		// The port is plain hex: 1F90 is 8080.
		int port = Integer.parseInt(hex.substring(pos + 1), 16);
		if (ip.length() == 8) {
			long v = Long.parseLong(ip, 16);
			// The IPv4 word is little-endian, so its lowest byte is the first octet: 0100007F
			// gives 127.0.0.1.
			ip = (v & 0xff) + "." + ((v >> 8) & 0xff) + "." + ((v >> 16) & 0xff) + "." + ((v >> 24) & 0xff);
		}
		return ip + ":" + port;
	}

	public void run() {
		while (true) {
			ArrayList params = new ArrayList();
			params.add("Ip=" + EgMainAgent.ipStr);
			for (String f : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) {
				for (String[] row : readTcpTable(f)) {
					// Listening and closing sockets are left out.
					if (row[2].equals("01")) // ESTABLISHED
						params.add("Conn=" + row[0] + "," + row[1]);
				}
			}
			// The answer is ignored, since the next pass sends all connections again.
			EgAgentTimer.post(agent, "netstat", params);
			try {
				// At least a minute passes between runs, even when the cache time is smaller or
				// zero.
				Thread.sleep(Math.max(EgMainAgent.netstatCacheTime, 60000L));
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
