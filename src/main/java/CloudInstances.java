import java.util.Hashtable;

/**
 * One EC2 instance as DescribeInstances gives it.
 */
public class CloudInstances {
	private String instanceId;
	private String instanceState;
	private String instanceType;
	private String privateIp;
	private String publicIp;
	/**
	 * Starts empty, but setTagKeyPairValue can store null; CloudWatchMonitor.getInstanceName
	 * checks for that.
	 */
	private Hashtable tagKeyPairValue = new Hashtable();

	/**
	 * Only id, state and type are set here; both IPs stay null until their setters run.
	 */
	public CloudInstances(String instanceId, String instanceState, String instanceType) {
		this.instanceId = instanceId;
		this.instanceState = instanceState;
		this.instanceType = instanceType;
	}

	public String getInstanceId() { return instanceId; }
	public String getInstanceState() { return instanceState; }
	public String getInstanceType() { return instanceType; }
	public String getPrivateIp() { return privateIp; }
	public void setPrivateIp(String ip) { privateIp = ip; }
	public String getPublicIp() { return publicIp; }
	public void setPublicIp(String ip) { publicIp = ip; }
	/** Tag key to tag value. */
	public Hashtable getTagKeyPairValue() { return tagKeyPairValue; }
	public void setTagKeyPairValue(Hashtable tags) { tagKeyPairValue = tags; }
}
