/*
 * Each public method turns one named list of per-device data into a single line and then uploads
 * results. The method takes the ddHash held by the passed SolaceCluNodeTest and looks up the
 * device whose key is deviceId without its leading "+". It joins the strings stored under one
 * fixed key with "~!~" and passes the joined line to addLine. It then calls uploadResults with the
 * page and device arguments. Building the line and uploading sit in separate try blocks, so a
 * failure while building is logged and the upload still runs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * addLine, uploadResults and logToErrorFile are not declared here and come from EgTest_DD.
 */
public class SolaceCluNodeTest_DD extends EgTest_DD{

	/**
	 * Holds the result of the latest uploadResults call made by any method. It is never reset, so
	 * if an upload throws, it keeps the value from an earlier call, or false if there was none.
	 */
	boolean uploadStatus = false;
	/**
	 * Each method overwrites this with its own testObj. If testObj is not a SolaceCluNodeTest, the
	 * cast throws, the first catch logs it, and the upload still runs.
	 */
	private SolaceCluNodeTest obj = null;
	
	/**
	 * Passes strArg straight to the EgTest_DD constructor.
	 */
	public SolaceCluNodeTest_DD(String strArg){
		super(strArg);
	}// end of SolaceCluNodeTest_DD(String strArg)

	/**
	 * Builds its line from the list stored under "Redundancy". The same arguments, except testId
	 * and testObj, are forwarded to uploadResults.
	 */
	public void Config_status_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			// Only an id that starts with "+" gives a key, with surrounding spaces trimmed: "+
			// node1 " becomes "node1". Any other id leaves deviceKey empty. A null deviceId throws
			// here, and the first catch handles it.
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			// If the map, the device entry or the list is missing or empty, no line is added, but
			// the upload below still happens.
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// The stored value must be an ArrayList of Strings, or the casts throw and are
					// caught below.
					ArrayList list = (ArrayList)deviceData.get("Redundancy");
					if(list!=null && list.size()>0){
						StringBuffer configStatusString = new StringBuffer();
						// Every element, including the last, is followed by "~!~". For example,
						// ["a","b"] builds "a~!~b~!~". A null element is appended as the text
						// "null".
						for(int cnt=0; cnt<list.size(); cnt++){
							String configStatus = (String)list.get(cnt);
							configStatusString.append(configStatus+"~!~");
						}//end of for loop that joins the list of configStatus into one line
						String tempStr = configStatusString.toString();
						// toString never returns null, so this check always passes. The non-empty
						// list guarantees at least the three separator characters, so the cut
						// below cannot go negative. In the example, "a~!~b~!~" is cut to "a~!~b".
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							System.out.println("SolaceCluNodeTest_DD ddhash: ddLine: "+tempStr);
							// Each call adds at most one joined line before the upload.
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			// A failure while building the line is logged and printed, and control falls through
			// to the upload.
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			// Runs whether or not a line was added. Returning on success ends the method just as
			// reaching the end would, so the only lasting effect of the result is uploadStatus.
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			// An upload exception is printed and logged, and uploadStatus keeps its earlier value.
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of Config_status_dd
	
	/**
	 * Same steps as Config_status_dd, reading the list under "Primary-Activity".
	 */
	public void Primary_activity_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// Key for this method; a device without this entry yields no line.
					ArrayList list = (ArrayList)deviceData.get("Primary-Activity");
					if(list!=null && list.size()>0){
						StringBuffer primaryActivityString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String primaryActivity = (String)list.get(cnt);
							primaryActivityString.append(primaryActivity+"~!~");
						}//end of for loop that joins the list of primaryActivity into one line
						String tempStr = primaryActivityString.toString();
						// Same cut as above: the trailing "~!~" is dropped, so a single element
						// "x" yields "x".
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							System.out.println("SolaceCluNodeTest_DD ddhash: Primary-Activity >> ddLine: "+tempStr);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of Primary_activity_dd
	
	/**
	 * Same steps, reading the list under "Backup-Activity". Unlike the two methods above, it
	 * prints no copy of the joined line.
	 */
	public void Backup_activity_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// Key for this method; a device without this entry yields no line.
					ArrayList list = (ArrayList)deviceData.get("Backup-Activity");
					if(list!=null && list.size()>0){
						StringBuffer backupActivityString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String backupActivity = (String)list.get(cnt);
							backupActivityString.append(backupActivity+"~!~");
						}//end of for loop that joins the list of backupActivity into one line
						String tempStr = backupActivityString.toString();
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of Backup_activity_dd
	
	/**
	 * Same steps, reading the list under "RedundancyFailList".
	 */
	public void Redundancy_status_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// An absent or empty list adds no line, but uploadResults is still called.
					ArrayList list = (ArrayList)deviceData.get("RedundancyFailList");
					if(list!=null && list.size()>0){
						StringBuffer redundancyStatusString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String redundancyStatus = (String)list.get(cnt);
							redundancyStatusString.append(redundancyStatus+"~!~");
						}
						String tempStr = redundancyStatusString.toString();
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of Redundancy_status_dd
	
	/**
	 * Same steps, reading the list under "ADBLinkList".
	 */
	public void ADB_link_state_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// Key for this method; a device without this entry yields no line.
					ArrayList list = (ArrayList)deviceData.get("ADBLinkList");
					if(list!=null && list.size()>0){
						StringBuffer adbStatusString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String adbStatus = (String)list.get(cnt);
							adbStatusString.append(adbStatus+"~!~");
						}
						String tempStr = adbStatusString.toString();
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							// Prints the joined line after the trailing separator has been cut.
							System.out.println("SolaceCluNodeTest_DD ddhash: ADBLinkList >> ddLine: "+tempStr);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of ADB_link_state_dd
	
	/**
	 * Same steps, reading the list under "ADBHelloList".
	 */
	public void ADB_hello_state_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// Key for this method; a device without this entry yields no line.
					ArrayList list = (ArrayList)deviceData.get("ADBHelloList");
					if(list!=null && list.size()>0){
						StringBuffer adbHelloStatusString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String adbHelloStatus = (String)list.get(cnt);
							adbHelloStatusString.append(adbHelloStatus+"~!~");
						}
						String tempStr = adbHelloStatusString.toString();
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of ADB_hello_state_dd

	/**
	 * Same steps, reading the list under "SwitchOverList".
	 */
	public void Has_switchover_occurred_dd(String pageId, String pageName, String testId, String srcFile, String param4, String param5, String deviceId, String param7, String param8, String devKey, EgTest testObj){
		try{
			obj = (SolaceCluNodeTest) testObj;
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceCluNodeTest_DD ddhash: "+ddHash);
			String deviceKey = "";
			if(deviceId.startsWith("+")){
				deviceKey = deviceId.substring(1, deviceId.length()).trim();
			}
			if(ddHash!=null && ddHash.size()>0){
				Hashtable deviceData = (Hashtable)ddHash.get(deviceKey);
				if(deviceData!=null && deviceData.size()>0){
					// Key for this method; a device without this entry yields no line.
					ArrayList list = (ArrayList)deviceData.get("SwitchOverList");
					if(list!=null && list.size()>0){
						StringBuffer switchoverTrapString = new StringBuffer();
						for(int cnt=0; cnt<list.size(); cnt++){
							String switchoverTrap = (String)list.get(cnt);
							switchoverTrapString.append(switchoverTrap+"~!~");
						}
						String tempStr = switchoverTrapString.toString();
						if(tempStr!=null){
							// drop the trailing separator
							tempStr = tempStr.substring(0, tempStr.length()-3);
							System.out.println("SolaceCluNodeTest_DD ddhash: SwitchOverList >> ddLine: "+tempStr);
							addLine(tempStr);
						}
					}
				}
			}
		}catch(Exception e){
			logToErrorFile("Error", " SolaceCluNodeTest "+e.toString());
			e.printStackTrace();
		}
		try{
			// As in every method, the upload runs even if building the line failed, and its result
			// replaces uploadStatus.
			uploadStatus = uploadResults(pageId, pageName, srcFile, param4, param5, deviceId, param7, param8, devKey);
			if(uploadStatus){
				return;
			}
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error", "SolaceCluNodeTest Exception while uploading");
		}
	}// end of Has_switchover_occurred_dd
	
}// end of SolaceCluNodeTest_DD
