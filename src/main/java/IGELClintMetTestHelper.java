/*
 * Parses one guest's collected output into an eleven-value measure list and several descriptor
 * tables on the owning test. The output holds a '#'-separated metrics line, a key/value list, and
 * a signal-strength line. parseLinuxOutput first checks the guest and the output size. It then
 * converts fields with getDoubleValue, where -5 marks a missing or invalid value, and derives a
 * signal level and a device percentage. Finally it stores the descriptors and calls addNewMeasure.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class IGELClintMetTestHelper {
	private IGELClintMetTest test = null;

	public IGELClintMetTestHelper(VmgTestBase obj) {
		super();		 
		// The cast throws ClassCastException when obj is not an IGELClintMetTest.
		test = (IGELClintMetTest)obj;
	}
	
	public boolean validateVmGuest( VmGuest vmg ) {
		if (vmg == null) {
			System.out.println("["+this.getClass().getName()
			+ "][VmGuest is null.............]");
			return false;
		}
		return true;
	}
	
	public boolean validateOutput( ArrayList out, String vmName ) {
		if (out == null) {
			System.out.println("["+this.getClass().getName()
					+ "][out is null for "+vmName+"]");
			return false;
		}
		// Three entries are required: index 0 the metrics line, 1 the key/value list, 2 the signal
		// details.
		if (out.size() < 3) {
			System.out.println("["+this.getClass().getName()
					+ "][size of out is 0 for "+vmName+"]");
			return false;
		}
		return true;
	}
	
	
	public void parseLinuxOutput(ArrayList out, Hashtable h_inputs) {
		VmGuest vmg = (VmGuest) h_inputs.get("vmg");
		if (!validateVmGuest(vmg)) {
			return;
		}
		String vmName = vmg.getVmName();
		if (!validateOutput(out,vmName)) {
			return;
		}
		double download = -5;
		double bias = -5;
		double packetLoss = -5;
		double ping_ms = -5;
		double wiedSignalLevel = -5;
		double clientGateway = -5;
		double upload = -5;
		
		double total_devices =-5;
		double signalStrength =-5;
		double bandwidth = -5;
		double devicePercent = -5;
		
		ArrayList measurelist = new ArrayList();
		
		try { 
			String line = (String)out.get(0);
			if (line == null || line.trim().length() ==0) {
				 return;
			}			
			line = line.trim();
			StringTokenizer data_tkn = new StringTokenizer(line, "#");
			// StringTokenizer skips empty tokens, so "a##b" yields two tokens; an empty field
			// shifts every later field, and fewer than twelve tokens reports nothing.
			if (data_tkn.countTokens() >= 12) {
				String strLocalIP = data_tkn.nextToken();
				String strUpload = data_tkn.nextToken().trim();
				String strDownload = data_tkn.nextToken().trim();				
				String strISPIP = data_tkn.nextToken();
				String strpktLoss = data_tkn.nextToken().trim();
				String strPingms =  data_tkn.nextToken().trim(); 
				data_tkn.nextToken(); // seventh field is not reported
				String wifiStrength = data_tkn.nextToken().trim();
				String strbw = data_tkn.nextToken().trim();
				String strUMSIP = data_tkn.nextToken();
				String strBias =data_tkn.nextToken().trim();
				String strGateWay =data_tkn.nextToken().trim();
				
				download = getDoubleValue(strDownload);
				bias = getDoubleValue(strBias);
				packetLoss = getDoubleValue(strpktLoss);
				ping_ms = getDoubleValue(strPingms);
				wiedSignalLevel = getDoubleValue(wifiStrength);
				clientGateway = getDoubleValue(strGateWay);
				upload = getDoubleValue(strUpload);
				bandwidth = getDoubleValue(strbw);
				
				ArrayList kvPairList = (ArrayList)out.get(1);
				String kk = vmName.trim()+"~!~"+vmg.getIpAddress()+"~!~"+vmg.getOs();//DD key
								
				String signalStrenghDDKey ="";
				 String out2 = (String) out.get(2);
				 if ( out2!= null && out2.trim().length() >0 ) {
					 out2 = out2.trim();				 
					 int tk = -1;
					 String ssidDetails = "";
					 // Example: "Good:3/10#rest" gives signalStrength 3, total_devices 3,
					 // devicePercent 30 and a key ending in "~!~rest"; a '#' at position 0 is
					 // ignored.
					 if( out2.indexOf("#") > 0) {
						 tk = out2.indexOf("#");
						 ssidDetails = out2.substring(0,tk);
						 String total_devices_strValue ="";
						 if(ssidDetails != null && ssidDetails.trim().length() >0) {
							 ssidDetails = ssidDetails.trim();
							 if(ssidDetails.indexOf(":")>0) {
								 int tk1 = ssidDetails.indexOf(":");
								 total_devices_strValue = ssidDetails.substring(tk1+1);
								 ssidDetails = ssidDetails.substring(0, tk1);
							 }
							 // An unrecognised level leaves signalStrength at -5, which later
							 // keeps the signal key from being stored.
							 if( ssidDetails.equalsIgnoreCase("Poor") )
								 	signalStrength = 0;
							 else if( ssidDetails.equalsIgnoreCase("Week") )
								 	signalStrength = 1;
							 else if( ssidDetails.equalsIgnoreCase("Fair") )
								 	signalStrength = 2;
							 else if( ssidDetails.equalsIgnoreCase("Good") )
								 	signalStrength = 3;
							 else if( ssidDetails.equalsIgnoreCase("Excellent") )
								 	signalStrength = 4;
						 }
						 
						 if(total_devices_strValue !=null && total_devices_strValue.length() >0 ) {
							 if( total_devices_strValue.indexOf("/")>0) {
								total_devices_strValue = total_devices_strValue.trim();
							   	 int fc = total_devices_strValue.indexOf("/");
							   	 String total_devices1 = total_devices_strValue.substring(0, fc);
							   	 String avaialabledevice = total_devices_strValue.substring(fc+1);
							   	 double aver = 0.0;
							   	 double avail = 0.0;
							   	 try {
							   		 aver = Double.parseDouble(total_devices1);
							   		 total_devices = aver;
							   	 }catch(Exception e) {}							   	
							   	 try {
								   	avail =Double.parseDouble(avaialabledevice);	
							   	 }catch(Exception e) {}
							   	 
							   	 if(aver >= 0 && avail>0)
							   		 devicePercent = (aver/avail)*100;
							 }
						 }	 
						 signalStrenghDDKey = kk+"~!~"+out2.substring(tk+1);
					 }
				 }
				
				// A value of exactly 100 for upload, packet loss, signal level or bias is reported
				// as -5.
				if(upload == 100.0)
				    upload = -5;
				
				if(packetLoss == 100.0)
					packetLoss = -5;
				
				if(wiedSignalLevel == 100.0)
					wiedSignalLevel = -5;
			
				if(bias == 100.0)
					bias = -5;

		String agentName = test.getDescriptorToReport(vmg);
		
		// The first slot is always -5; the order of the eleven values is fixed.
		measurelist.add(new Double(-5));
		measurelist.add(new Double(signalStrength));
		measurelist.add(new Double(download));
		measurelist.add(new Double(upload));
		measurelist.add(new Double(ping_ms));
		measurelist.add(new Double(packetLoss));
		measurelist.add(new Double(bandwidth));
		measurelist.add(new Double(wiedSignalLevel));
		measurelist.add(new Double(clientGateway));
		measurelist.add(new Double(bias));
		measurelist.add(new Double(devicePercent));
		
		test.localIP_DDHash.put(agentName, strLocalIP);
		test.ISPIP_DDHash.put(agentName, strISPIP);
		test.UMSIP_DDHash.put(agentName, strUMSIP);
		
		// The device table is stored only when a positive count was parsed and the key/value list
		// has entries.
		if(total_devices > 0 && kvPairList!= null && kvPairList.size() >0 ) {
			test.total_devices_DD.put(agentName, kvPairList);
		}
		if ( signalStrength >= 0 && signalStrenghDDKey != null && signalStrenghDDKey.trim().length() >0  )
			test.signalStre_DD.put(agentName, signalStrenghDDKey);
		
		test.addNewMeasure(agentName, measurelist);
		
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Blank, unparsable or negative input gives -5; "12.5" gives 12.5, "-3" gives -5.
	 */
	private double getDoubleValue(String str) {
		double val = -5;
		if (str == null || str.trim().length() ==0) {
			return val;
		}
		str = str.trim();
		try {
			val = Double.parseDouble(str);
	
			if (val < 0) {
				val = -5;
			}
		} catch (Exception e) {
			val = -5;
		}

		return val;
	}

	

}
