import java.util.ArrayList;
import java.util.Hashtable;

/** A cluster as Prism describes it: the fields of one entity of its clusters list. */
public class NutanixClusterServer {
	private String clusterUuid;
	private String clusterName;
	/**
	 * Boolean and Long rather than primitives, so each can stay null when never set, apart from
	 * false or 0.
	 */
	private Boolean multiCluster;
	private Boolean cloudCluster;
	private Boolean shadowClones;
	private Boolean lockDown;
	private Long noOfNodes;
	private Hashtable stats;
	private Hashtable usageStats;
	private String version;
	private String nccVersion;
	private String fullVersion;
	private String externalSubnet;
	private String internalSubnet;
	private Boolean enforceRackableUnitAwarePlacement;
	private Boolean hasSelfEncryptingDrive;
	private Boolean isUpgradeInProgress;
	private Boolean enablePasswordRemoteLoginToCluster;
	private Long ssdPinningPercentageLimit;
	private String clusterExternalIPAddress;
	private Long fingerprintContentCachePercentage;
	private ArrayList rackableUnits;
	private ArrayList serviceCenters;
	private ArrayList ntpServers;
	private String supportVerbosityType;
	private ArrayList nameServers;
	private ArrayList blockSerials;
	private ArrayList httpProxies;
	private ArrayList hypervisorTypes;
	private Hashtable securityComplianceConfig;
	private Hashtable hypervisorSecurityComplianceConfig;
	private ArrayList smtpServer;
	private Hashtable clusterRedundancyState;
	private String id;

	public void setClusterUuid(String clusterUuid) {
		this.clusterUuid = clusterUuid;
	}

	public void setClusterName(String clusterName) {
		this.clusterName = clusterName;
	}

	public void setMultiCluster(Boolean multiCluster) {
		this.multiCluster = multiCluster;
	}

	public void setCloudCluster(Boolean cloudCluster) {
		this.cloudCluster = cloudCluster;
	}

	public void setShadowClones(Boolean shadowClones) {
		this.shadowClones = shadowClones;
	}

	public void setLockDown(Boolean lockDown) {
		this.lockDown = lockDown;
	}

	public void setNoOfNodes(Long noOfNodes) {
		this.noOfNodes = noOfNodes;
	}

	/**
	 * Keeps the caller's table itself, not a copy, so later changes to it show here.
	 */
	public void setStats(Hashtable stats) {
		this.stats = stats;
	}

	public void setUsageStats(Hashtable usageStats) {
		this.usageStats = usageStats;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setNccVersion(String nccVersion) {
		this.nccVersion = nccVersion;
	}

	public void setFullVersion(String fullVersion) {
		this.fullVersion = fullVersion;
	}

	public void setExternalSubnet(String externalSubnet) {
		this.externalSubnet = externalSubnet;
	}

	public void setInternalSubnet(String internalSubnet) {
		this.internalSubnet = internalSubnet;
	}

	public void setEnforceRackableUnitAwarePlacement(Boolean enforceRackableUnitAwarePlacement) {
		this.enforceRackableUnitAwarePlacement = enforceRackableUnitAwarePlacement;
	}

	public void setHasSelfEncryptingDrive(Boolean hasSelfEncryptingDrive) {
		this.hasSelfEncryptingDrive = hasSelfEncryptingDrive;
	}

	public void setIsUpgradeInProgress(Boolean isUpgradeInProgress) {
		this.isUpgradeInProgress = isUpgradeInProgress;
	}

	public void setEnablePasswordRemoteLoginToCluster(Boolean enablePasswordRemoteLoginToCluster) {
		this.enablePasswordRemoteLoginToCluster = enablePasswordRemoteLoginToCluster;
	}

	public void setSsdPinningPercentageLimit(Long ssdPinningPercentageLimit) {
		this.ssdPinningPercentageLimit = ssdPinningPercentageLimit;
	}

	public void setClusterExternalIPAddress(String clusterExternalIPAddress) {
		this.clusterExternalIPAddress = clusterExternalIPAddress;
	}

	public void setFingerprintContentCachePercentage(Long fingerprintContentCachePercentage) {
		this.fingerprintContentCachePercentage = fingerprintContentCachePercentage;
	}

	/**
	 * The lists are shared with the caller in the same way.
	 */
	public void setRackableUnits(ArrayList rackableUnits) {
		this.rackableUnits = rackableUnits;
	}

	public void setServiceCenters(ArrayList serviceCenters) {
		this.serviceCenters = serviceCenters;
	}

	public void setNtpServers(ArrayList ntpServers) {
		this.ntpServers = ntpServers;
	}

	public void setSupportVerbosityType(String supportVerbosityType) {
		this.supportVerbosityType = supportVerbosityType;
	}

	public void setNameServers(ArrayList nameServers) {
		this.nameServers = nameServers;
	}

	public void setBlockSerials(ArrayList blockSerials) {
		this.blockSerials = blockSerials;
	}

	public void setHttpProxies(ArrayList httpProxies) {
		this.httpProxies = httpProxies;
	}

	public void setHypervisorTypes(ArrayList hypervisorTypes) {
		this.hypervisorTypes = hypervisorTypes;
	}

	public void setSecurityComplianceConfig(Hashtable securityComplianceConfig) {
		this.securityComplianceConfig = securityComplianceConfig;
	}

	public void setHypervisorSecurityComplianceConfig(Hashtable hypervisorSecurityComplianceConfig) {
		this.hypervisorSecurityComplianceConfig = hypervisorSecurityComplianceConfig;
	}

	public void setSmtpServer(ArrayList smtpServer) {
		this.smtpServer = smtpServer;
	}

	public void setClusterRedundancyState(Hashtable clusterRedundancyState) {
		this.clusterRedundancyState = clusterRedundancyState;
	}

	/**
	 * Each getter returns null for a field never set.
	 */
	public String getClusterName() {
		return clusterName;
	}

	public String getClusterUuid() {
		return clusterUuid;
	}

	public String getId() {
		return id;
	}
}
