import java.util.ArrayList;

/**
 * One EC2 region: its name, its endpoint, and the instances found there and their types.
 */
public class CloudRegions {
	private String regionName;
	private String endpoint;
	/**
	 * Starts as an empty list so it can be walked before setVmInstances. The getter returns this
	 * list itself.
	 */
	private ArrayList vmInstances = new ArrayList();
	private ArrayList vmInstanceType = null;

	public CloudRegions(String regionName, String endpoint) {
		this.regionName = regionName;
		this.endpoint = endpoint;
	}

	public String getRegionName() { return regionName; }
	public String getEndpoint() { return endpoint; }
	/** The CloudInstances of the region. */
	public ArrayList getVmInstances() { return vmInstances; }
	public void setVmInstances(ArrayList instances) { vmInstances = instances; }
	/** The instance types in use in the region, or null before the instances are known. */
	public ArrayList getVmInstanceType() { return vmInstanceType; }
	public void setVmInstanceType(ArrayList types) { vmInstanceType = types; }
}
