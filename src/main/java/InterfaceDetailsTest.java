/*
 * Collects per-interface name, speed and type tables from a device over SNMP, caches them per
 * device in static maps, and writes them to a properties file for that device.
 * getInterfaceDetails() is the entry point: under a per-device lock, it decides whether enough
 * time has passed since the last refresh. If so, getIface() walks the OIDs through getMeasure(),
 * builds a three-table list and a per-index "speed,name,type" table, and updateToFile() saves the
 * latter. All instances share the static caches, so a refresh by one instance serves every
 * instance asking for the same device.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

public abstract class InterfaceDetailsTest extends EgSnmpGenericTest{
	
	/**
	 * Guards the creation of the per-device lock strings in syncHash.
	 */
	public static String Sync = new String("InterfaceDetailsTest Object Lock");
	/**
	 * Maps device IP to the time of its last refresh in milliseconds; a missing entry reads as 0.
	 */
	private static Hashtable prevTimeHash = new Hashtable();
	private static String oldInterfaceName_Oid = ".1.3.6.1.2.1.2.2.1.2";
	private static String interfaceAliasName_Oid = ".1.3.6.1.2.1.31.1.1.1.18"; //if alias is not present use the default interface name id
	
	private static String oldInterfaceSpeed_Oid = ".1.3.6.1.2.1.2.2.1.5";
	private static String newInterfaceSpeed_Oid = ".1.3.6.1.2.1.31.1.1.1.15";
	
	private static String newInterfaceName_Oid = ".1.3.6.1.2.1.31.1.1.1.1";
	private static String ifTypeOid = ".1.3.6.1.2.1.2.2.1.3";
	private Hashtable<String, String> ifInternalNames = null;
	private Hashtable<String, String> ifInternalTypes = null;
	private Hashtable<String,String>ifAliasNames = null;
	/**
	 * Maps device IP to a list of three tables keyed by interface index: names at 0, speeds at 1
	 * and types at 2; getInterfaceDetails() returns this list.
	 */
	private static HashMap interfaceHashForAllDevice = new HashMap();
	/**
	 * Maps device IP to a table from interface index to "speed,name,type"; updateToFile() writes
	 * it out.
	 */
	private static HashMap SingleHashForAllDevice =new HashMap();
	private String deviceIP ="";
	private String interfaceName_Oid = "";
	private boolean isDone = false;
	private boolean useExtension = false;
	public static EgDnsManager dns = null;
	private final static String agntConfigPath = EgInstallInfo.getInstallDir() + "/agent/config/";
	private final static String netflowConfigPath = EgInstallInfo.getInstallDir() + "/NetFlow/config/templates/";
	/**
	 * Maps device name to the String used as its lock, so instances polling the same device run
	 * one at a time while different devices proceed in parallel.
	 */
	private static Hashtable syncHash = new Hashtable();
	private String mySyncString = null;

	public InterfaceDetailsTest(String strings[]) {
		super(strings);
		String oidstr = "";
		oidstr = getValueForParam("use_ifx_name"); 
		// A use_ifx_name of "yes" selects the newer name OID; any other value keeps the older one.
		if(oidstr.equalsIgnoreCase("yes") && oidstr!=null && oidstr.length()>0){
			interfaceName_Oid = newInterfaceName_Oid;
		}
		else
			interfaceName_Oid = oldInterfaceName_Oid;
		
		oidstr = getValueForParam("useExtension"); 
		// The extension speed OID is preferred unless useExtension is "no" or "false"; an empty
		// value keeps it on.
		if(oidstr!=null && oidstr.length()>0 && (oidstr.equalsIgnoreCase("no") || oidstr.equalsIgnoreCase("false")))
			useExtension = false;
		else
			useExtension = true;;
		dns = EgDnsManager.getInstance();
	} 
	
	public void getIface(){

		try{
			ifInternalNames = new Hashtable<String, String>(); 
			ifInternalTypes = new Hashtable<String, String>(); 
			ifAliasNames = new Hashtable<String, String>();
			Hashtable<String, String> ifAliases = new Hashtable<String, String>();
			// getMeasure returns null on failure, so each table is checked and replaced by an
			// empty Hashtable where needed, keeping the list positions fixed.
			ifInternalNames=getMeasure(interfaceName_Oid);
			ifAliasNames = getMeasure(interfaceAliasName_Oid);
			ArrayList list = new ArrayList();
			if(ifInternalNames!=null && ifInternalNames.size()>0){
				if(ifAliasNames!=null && ifAliasNames.size()>0){
					// With equal sizes the alias table is used as is; otherwise mapInternalNames()
					// overlays non-blank aliases onto the internal names.
					if(ifInternalNames.size() == ifAliasNames.size())
					       list.add(ifAliasNames);
					else{
						mapInternalNames();
						list.add(ifInternalNames);
					}
				}
				else
					list.add(ifInternalNames);
			}
			else{
				if(ifAliasNames!=null && ifAliasNames.size()>0)
					list.add(ifAliasNames);
				else
					list.add(new Hashtable());
			}

			// The preferred speed OID is walked first, and the other one only when the first walk
			// returns null.
			if(useExtension){
				ifAliases = getMeasure(newInterfaceSpeed_Oid);
				if(ifAliases != null)
					list.add(ifAliases);
				else{
					ifAliases = getMeasure(oldInterfaceSpeed_Oid);
					if(ifAliases != null)
						list.add(ifAliases);
					else
						list.add(new Hashtable());
				}
			}else{
				ifAliases = getMeasure(oldInterfaceSpeed_Oid);
				if(ifAliases != null)
					list.add(ifAliases);
				else{
					ifAliases = getMeasure(newInterfaceSpeed_Oid);
					if(ifAliases != null)
						list.add(ifAliases);
					else
						list.add(new Hashtable());
				}
			}

			ifInternalTypes=getMeasure(ifTypeOid);
			if(ifInternalTypes!=null)
				ifInternalTypes=organizeInterfaceTypes(ifInternalTypes);
			if(ifInternalTypes!=null)
				list.add(ifInternalTypes);
			else
				list.add(new Hashtable());

			// Rows are keyed by the speed table's indexes, so an interface without a speed entry
			// gets no row in the file.
			setSingleHash(list, ifAliases.keySet());
			synchronized (interfaceHashForAllDevice) {
				interfaceHashForAllDevice.put(deviceIP, list);
			}
		}
		catch(Exception e){
			System.err.println("Exception occured while getting Interface details for " + deviceIP);
		}
	}
	
	/**
	 * Replaces each type value with its descriptor from the NetworkInterfaceTest_Descriptor
	 * section of eg_tests.ini when one is found, otherwise keeps the value; only existing keys are
	 * rewritten, in place.
	 */
	private Hashtable<String, String> organizeInterfaceTypes(Hashtable<String, String> ifInternalTypes2) {
		String testConfigpath = agntConfigPath + "eg_tests.ini";
        IniFile iniFile = new IniFile(testConfigpath);
        Enumeration<String> keys = ifInternalTypes2.keys();
        while (keys.hasMoreElements()) {
        	String meas = keys.nextElement();
        	String type = ifInternalTypes2.get(meas);
            String desc = iniFile.getValue("NetworkInterfaceTest_Descriptor" , type).trim();
            if (desc!=null && desc.length()>0)
            	ifInternalTypes2.put(meas,desc);
            else
            	ifInternalTypes2.put(meas,type);
        }
		return ifInternalTypes2;
	}
	
	private void setSingleHash(ArrayList list, Set keys){
		try{
		Object[] dataArray =  keys.toArray();
		Hashtable temphash = new Hashtable();
		for(int i=0;i<dataArray.length;i++){
			String meas = (String)dataArray[i];
			// A missing field becomes the text "null" through string concatenation; for example,
			// speed 100, name eth0 and no type give "100,eth0,null".
			String partdata = ((Hashtable)list.get(1)).get(meas)+","+((Hashtable)list.get(0)).get(meas)+","+((Hashtable)list.get(2)).get(meas);
			temphash.put(meas, partdata);
		}
		synchronized (SingleHashForAllDevice) {
			SingleHashForAllDevice.put(deviceIP, temphash);
		}
		}catch(Exception e){	
				e.printStackTrace();
		}
	}
	
	/**
	 * Keeps each internal name unless the alias at the same index is non-blank, in which case the
	 * alias replaces it.
	 */
	private void mapInternalNames() {
		Enumeration<String> keys = ifInternalNames.keys();
		while (keys.hasMoreElements()) {
			String meas = keys.nextElement();
			if (ifAliasNames!=null && ifAliasNames.containsKey(meas) && ifAliasNames.get(meas)!=null && ifAliasNames.get(meas).trim().length()>0 ) {
				ifInternalNames.put(meas,ifAliasNames.get(meas));
			}
	}
	}

	/**
	 * The argument is the OID to walk. runSnmpCmdForOid fills the inherited lhs and rhs arrays,
	 * which are read here in pairs by position.
	 */
	public Hashtable getMeasure(String deviceName) {
		try{
			boolean ints = false;
			int ii = 0;
			// execute snmpwalk command
				     ints = runSnmpCmdForOid(deviceName);
				     Hashtable temp_hash = new Hashtable();
				     if (!ints)
				      return null;
				      for (ii = 0; ii < lhs.length; ii++){
				       // Rows whose left side starts with a dot, or that have a blank side, are
				       // skipped; the rest map left to right.
				       if (!lhs[ii].startsWith(".")){
				        if ((lhs[ii] == null) || (lhs[ii].trim().length() == 0) || (rhs[ii] == null) || (rhs[ii].trim().length() == 0)){
				        	continue;
				        }else{
				        	temp_hash.put(lhs[ii] , rhs[ii]);
				        } 
				       } 
				      }
				     return temp_hash;
		}catch(Exception e){
			System.err.println("Exception occured while getting Interface details for " + deviceIP);
		}
		return null;
	}
	public ArrayList getInterfaceDetails(String deviceName, long intervalInSec){
		// Double-checked creation of this instance's lock: the first call looks up or creates the
		// device's shared String under Sync, and later calls skip the global lock.
		if(mySyncString == null) {
			synchronized (Sync) {
				if (mySyncString == null) {
					mySyncString = (String) syncHash.get(deviceName);
					if (mySyncString == null) {
						mySyncString = new String(deviceName);
						syncHash.put(deviceName, mySyncString);
					}
				}
			}
		}
		synchronized (mySyncString) {
			// deviceIP must be set before the run-time helpers and getIface() are called, because
			// they all key their state by it.
			this.deviceIP = deviceName;
			long interval = intervalInSec;
			long lastRunTime = getPrevRunTime();
			long currentRunTime = System.currentTimeMillis();
			long elepsedTime = (currentRunTime - lastRunTime);
			// Refreshes at most once per about 12 polling intervals, with a 10% margin. For
			// example, a 300 s measure period, passed in milliseconds (300000), gives
			// 0.9*300000*12 = 3240000 ms, compared against elapsed milliseconds.
			double needTime = (0.90) * interval * 12.0;
			if (elepsedTime >= needTime) {
				isDone = true;
				setLastRunTime(currentRunTime);
			} else {
				isDone = false;
			}
			// getIface() runs before updateToFile(), which writes the table that getIface() has
			// just stored.
			if (isDone) {
				getIface();
				updateToFile();
			}
				try{
		
					// Returns the cached list even when no refresh ran; the result is null if no
					// refresh has stored a list for this device.
					synchronized (interfaceHashForAllDevice) {
						return (ArrayList) interfaceHashForAllDevice.get(deviceName);
					}
					
				}
				catch(Exception e){
						return null;
				}
		}
	}

	private long getPrevRunTime() {
		Long mylong = (Long) prevTimeHash.get(deviceIP);
		long lmyLong = 0l;
		if (mylong != null) {
			lmyLong = mylong.longValue();
		}
		return (lmyLong);
	}

	private void setLastRunTime(long l) {
		prevTimeHash.put(deviceIP, new Long(l));
	}
	/**
	 * Rewrites <deviceIP>.properties in the templates directory with one entry per interface
	 * index; Properties.store also writes the header comment and a timestamp line.
	 */
	private void updateToFile() {
		try {
			Hashtable fileHash;
			synchronized (SingleHashForAllDevice) {
				fileHash = (Hashtable) SingleHashForAllDevice.get(deviceIP);
			}
			if (fileHash == null) 
				return;
			Properties props = new Properties();
			String type = ".properties";
			File dirObject = new File(netflowConfigPath);
			String destDir = netflowConfigPath;
			// createDirectory creates only the last directory level, so the parent directories
			// must already exist; otherwise the IOException is caught and logged below.
			if (!Files.exists(dirObject.toPath()))
				Files.createDirectory(dirObject.toPath());
			File file1 = new File(destDir + deviceIP + type);
			if (file1.exists()) {
				file1.delete();
				file1.createNewFile();
			} else {
				file1.createNewFile();
			}
			props.putAll(fileHash);
			try (FileOutputStream out = new FileOutputStream(file1)) {
				props.store(out, "Interface speed,Interface Name,Interface Type");
			}
		} catch (IOException ioe) {
			System.err.println("IO Exception:" + ioe);
		}
	}
	
	
}
