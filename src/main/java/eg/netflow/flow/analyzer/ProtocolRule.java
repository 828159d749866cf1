package eg.netflow.flow.analyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Names the application of a flow. TCP, UDP and SCTP flows are named by the well-known port of
 * their destination, else of their source; other IP protocols by the protocol. A flow that no
 * rule names gets "PROTOCOL/port" (the lower of its two ports) or "IP/protocol number", and is
 * counted in the table of unknown applications that getUnknownApp returns.
 */
public class ProtocolRule {
	private static final Hashtable<String, Integer> unknownApps = new Hashtable<String, Integer>();
	private static final HashMap<Integer, String> protocols = new HashMap<Integer, String>();
	private static final HashMap<String, String> ports = new HashMap<String, String>();

	static {
		protocols.put(1, "ICMP");
		protocols.put(2, "IGMP");
		protocols.put(6, "TCP");
		protocols.put(17, "UDP");
		protocols.put(47, "GRE");
		protocols.put(50, "ESP");
		protocols.put(51, "AH");
		protocols.put(58, "ICMPv6");
		protocols.put(89, "OSPF");
		protocols.put(132, "SCTP");
		tcp(20, "FTP-DATA");
		tcp(21, "FTP");
		tcp(22, "SSH");
		tcp(23, "TELNET");
		tcp(25, "SMTP");
		both(53, "DNS");
		udp(67, "DHCP");
		udp(68, "DHCP");
		udp(69, "TFTP");
		tcp(80, "HTTP");
		both(88, "KERBEROS");
		tcp(110, "POP3");
		udp(123, "NTP");
		both(137, "NETBIOS");
		udp(138, "NETBIOS");
		tcp(139, "NETBIOS");
		tcp(143, "IMAP");
		udp(161, "SNMP");
		udp(162, "SNMP-TRAP");
		tcp(179, "BGP");
		both(389, "LDAP");
		tcp(443, "HTTPS");
		tcp(445, "SMB");
		udp(514, "SYSLOG");
		tcp(636, "LDAPS");
		tcp(993, "IMAPS");
		tcp(995, "POP3S");
		tcp(1433, "MSSQL");
		tcp(1521, "ORACLE");
		udp(2055, "NETFLOW");
		tcp(3306, "MYSQL");
		both(3389, "RDP");
		tcp(5432, "POSTGRESQL");
		tcp(6379, "REDIS");
		tcp(8080, "HTTP-ALT");
		tcp(27017, "MONGODB");
	}

	private static void tcp(int port, String app) {
		ports.put("6/" + port, app);
		ports.put("132/" + port, app);
	}

	private static void udp(int port, String app) {
		ports.put("17/" + port, app);
	}

	private static void both(int port, String app) {
		tcp(port, app);
		udp(port, app);
	}

	public ProtocolRule() {
	}

	/** The application of a flow; an unnamed one is counted as unknown. */
	String getApplication(int protocol, int srcPort, int dstPort) {
		String name = protocols.get(protocol);
		String app;
		if (protocol == 6 || protocol == 17 || protocol == 132) {
			app = ports.get(protocol + "/" + dstPort);
			if (app == null)
				app = ports.get(protocol + "/" + srcPort);
			if (app != null)
				return app;
			app = name + "/" + Math.min(srcPort, dstPort);
		} else if (name != null) {
			return name;
		} else {
			app = "IP/" + protocol;
		}
		synchronized (unknownApps) {
			Integer n = unknownApps.get(app);
			unknownApps.put(app, n == null ? 1 : n + 1);
		}
		return app;
	}

	/** Element 0: the unknown applications seen so far and how many flows each had. */
	public ArrayList getUnknownApp() {
		ArrayList list = new ArrayList();
		synchronized (unknownApps) {
			list.add(new Hashtable<String, Integer>(unknownApps));
		}
		return list;
	}
}
