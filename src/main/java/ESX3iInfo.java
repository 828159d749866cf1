/**
 * A virtualization host without a service console, and how it is reached: its address, its web
 * port, SSL, its administrator's credentials and, for a Nutanix host, its controller VM's address.
 */
public class ESX3iInfo {
	/**
	 * reportingName is public and can change after construction; the other values are fixed once
	 * set.
	 */
	public String reportingName;
	private String hostIp;
	private String webPort;
	private boolean ssl;
	private String rootUser;
	private String rootPassword;
	private String nutanixCVMIP;

	/**
	 * The values are stored as given, without checks; nutanixCVMIP is needed only for a Nutanix
	 * host.
	 */
	public ESX3iInfo(String reportingName, String hostIp, String webPort, boolean ssl, String rootUser, String rootPassword,
			String nutanixCVMIP) {
		this.reportingName = reportingName;
		this.hostIp = hostIp;
		this.webPort = webPort;
		this.ssl = ssl;
		this.rootUser = rootUser;
		this.rootPassword = rootPassword;
		this.nutanixCVMIP = nutanixCVMIP;
	}

	public String getHostIp() {
		return hostIp;
	}

	public String getWebPort() {
		return webPort;
	}

	public boolean isSsl() {
		return ssl;
	}

	public String getRootUser() {
		return rootUser;
	}

	public String getRootPassword() {
		return rootPassword;
	}

	public String getNutanixCVMIP() {
		return nutanixCVMIP;
	}
}
