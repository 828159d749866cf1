import java.util.ArrayList;
import java.util.Hashtable;

/** A storage container or storage pool as Prism describes it: the fields of one entity of its list. */
public class NutanixExternalServer {
	private String clusterUuid;
	private String name;
	private String storagePoolUuid;
	private String containerUuid;
	private String id;
	private String erasureCode;
	private String onDiskDedup;
	/**
	 * Boolean and Long rather than primitives, so each can stay null when never set, apart from
	 * false or 0.
	 */
	private Boolean markedForRemoval;
	private Boolean compressionEnabled;
	private Long replicationFactor;
	private Long oplogReplicationFactor;
	private Long maxCapacity;
	private Hashtable stats;
	private Hashtable usageStats;
	private String storagePoolId1;
	private String fingerPrintOnWrite;
	private String ilmPolicy;
	private Boolean nfsWhitelistInherited;
	private Long erasureCodeDelaySecs;
	private Long compressionDelayInSecs;
	private Hashtable downMigrateTimesInSecs;
	private ArrayList randomIoPreference;
	private ArrayList seqIoPreference;
	private ArrayList vstoreNameList;
	private String storagePoolId;
	private Long reservedCapacity;
	private ArrayList diskUuids;
	private Hashtable tierwiseFreeCapacityMap;
	private Long ilmDownMigratePctThreshold;
	private ArrayList disks;

	public void setClusterUuid(String clusterUuid) {
		this.clusterUuid = clusterUuid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStoragePoolUuid(String storagePoolUuid) {
		this.storagePoolUuid = storagePoolUuid;
	}

	public void setContainerUuid(String containerUuid) {
		this.containerUuid = containerUuid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setErasureCode(String erasureCode) {
		this.erasureCode = erasureCode;
	}

	public void setOnDiskDedup(String onDiskDedup) {
		this.onDiskDedup = onDiskDedup;
	}

	public void setMarkedForRemoval(Boolean markedForRemoval) {
		this.markedForRemoval = markedForRemoval;
	}

	public void setCompressionEnabled(Boolean compressionEnabled) {
		this.compressionEnabled = compressionEnabled;
	}

	public void setReplicationFactor(Long replicationFactor) {
		this.replicationFactor = replicationFactor;
	}

	public void setOplogReplicationFactor(Long oplogReplicationFactor) {
		this.oplogReplicationFactor = oplogReplicationFactor;
	}

	public void setMaxCapacity(Long maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	/**
	 * Keeps the caller's table itself, not a copy. The list setters share their lists likewise.
	 */
	public void setStats(Hashtable stats) {
		this.stats = stats;
	}

	public void setUsageStats(Hashtable usageStats) {
		this.usageStats = usageStats;
	}

	public void setStoragePoolId1(String storagePoolId1) {
		this.storagePoolId1 = storagePoolId1;
	}

	public void setFingerPrintOnWrite(String fingerPrintOnWrite) {
		this.fingerPrintOnWrite = fingerPrintOnWrite;
	}

	public void setIlmPolicy(String ilmPolicy) {
		this.ilmPolicy = ilmPolicy;
	}

	public void setNfsWhitelistInherited(Boolean nfsWhitelistInherited) {
		this.nfsWhitelistInherited = nfsWhitelistInherited;
	}

	public void setErasureCodeDelaySecs(Long erasureCodeDelaySecs) {
		this.erasureCodeDelaySecs = erasureCodeDelaySecs;
	}

	public void setCompressionDelayInSecs(Long compressionDelayInSecs) {
		this.compressionDelayInSecs = compressionDelayInSecs;
	}

	public void setDownMigrateTimesInSecs(Hashtable downMigrateTimesInSecs) {
		this.downMigrateTimesInSecs = downMigrateTimesInSecs;
	}

	public void setRandomIoPreference(ArrayList randomIoPreference) {
		this.randomIoPreference = randomIoPreference;
	}

	public void setSeqIoPreference(ArrayList seqIoPreference) {
		this.seqIoPreference = seqIoPreference;
	}

	public void setVstoreNameList(ArrayList vstoreNameList) {
		this.vstoreNameList = vstoreNameList;
	}

	public void setStoragePoolId(String storagePoolId) {
		this.storagePoolId = storagePoolId;
	}

	public void setReservedCapacity(Long reservedCapacity) {
		this.reservedCapacity = reservedCapacity;
	}

	public void setDiskUuids(ArrayList diskUuids) {
		this.diskUuids = diskUuids;
	}

	public void setTierwiseFreeCapacityMap(Hashtable tierwiseFreeCapacityMap) {
		this.tierwiseFreeCapacityMap = tierwiseFreeCapacityMap;
	}

	public void setIlmDownMigratePctThreshold(Long ilmDownMigratePctThreshold) {
		this.ilmDownMigratePctThreshold = ilmDownMigratePctThreshold;
	}

	public void setDisks(ArrayList disks) {
		this.disks = disks;
	}

	/**
	 * Each getter returns null for a field never set.
	 */
	public String getContainerUuid() {
		return containerUuid;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns storagePoolId. storagePoolId1 is a separate field with its own setter.
	 */
	public String getStoragePoolId() {
		return storagePoolId;
	}

	public String getStoragePoolUuid() {
		return storagePoolUuid;
	}
}
