/**
 * One guest machine of a virtualization host, as the host lists it, with how the agent looks
 * into it: inside view "exe" runs commands through the guest's remote shell (SSH for Linux, the
 * remote execution service for Windows), "tcp" and "wmi" ask the agent's companion inside the
 * guest on its TCP port.
 */
public class VmGuest {
	/** Operating systems, as isOperatingSystem takes them. */
	public static final int WINDOWS = 0, LINUX = 1, SOLARIS = 2, AIX = 4;

	private String vmName;
	private String ipAddress;
	private int os;
	private String insideView;
	private int port;
	private String domain;
	private String user;
	private String password;
	private OsInfo osInfo;

	/** What the host knows of a guest's system: who brokers its desktop sessions. */
	public static class OsInfo {
		private String brokeredBy;

		public OsInfo(String brokeredBy) {
			this.brokeredBy = brokeredBy;
		}

		public String getBrokeredBy() {
			return brokeredBy;
		}
	}

	/**
	 * Here insideView comes before port, while in the host's listing line the port comes first.
	 */
	public VmGuest(String vmName, String ipAddress, int os, String insideView, int port, String domain, String user,
			String password, String brokeredBy) {
		this.vmName = vmName;
		this.ipAddress = ipAddress;
		this.os = os;
		this.insideView = insideView;
		this.port = port;
		this.domain = domain;
		this.user = user;
		this.password = password;
		// getVmGuests passes "Unknown" as brokeredBy when the listing line has no sixth field.
		this.osInfo = new OsInfo(brokeredBy);
	}

	public String getVmName() {
		return vmName;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	/**
	 * Gives the one address the guest was listed with, the same value as getIpAddress.
	 */
	public String getIpAddresses() {
		return ipAddress;
	}

	/**
	 * Compares against the constants above; the tests pass 0, which is WINDOWS.
	 */
	public boolean isOperatingSystem(int os) {
		return this.os == os;
	}

	/** The operating system's name, as the host lists it. */
	public String getOs() {
		// Any number other than the four constants, 3 included, reads as "Other".
		return os == WINDOWS ? "Windows" : os == LINUX ? "Linux" : os == SOLARIS ? "Solaris" : os == AIX ? "AIX" : "Other";
	}

	public String getInsideView() {
		return insideView;
	}

	/** The port the guest is reached on: its SSH port, or its companion agent's port for tcp. */
	public int getSSHPort() {
		return port;
	}

	public int getPort() {
		return port;
	}

	public String getDomain() {
		return domain;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public OsInfo getOsInfo() {
		return osInfo;
	}

	/** Guests of the hosts this agent reads are on premises: no cloud, QVD or LPAR guests. */
	public boolean isCloudVm() {
		return false;
	}

	public boolean getQVDVm() {
		return false;
	}

	public String getLparEnvi() {
		return "";
	}

	public boolean getUseWin32() {
		return false;
	}
}
