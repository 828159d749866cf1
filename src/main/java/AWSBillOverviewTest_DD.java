import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

class AWSBillOverviewTest_DD extends EgTest_DD {
  
	boolean uploadStatus = false;
  
	public AWSBillOverviewTest_DD(String testSeverity) {
		super(testSeverity);
	}

	/**
	 * The first character of assetName is dropped before lookup. An empty assetName throws here
	 * and the detail lines are skipped, but the upload below still runs.
	 */
	public void Total_service_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDService = tmp.ht_DDService;
			String tmpname = assetName.substring(1).trim();
			if(ht_DDService != null && ht_DDService.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDService.get(tmpname);
				ArrayList topServices = getTopBillingServices((Hashtable)ht);
				if(topServices != null && topServices.size() > 0) {
					for(int i=0; i < topServices.size(); i++) {
						addLine((String)topServices.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// The upload runs whether or not the detail lines were built, so the metric value is sent
		// even without a breakdown.
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}
	public void Total_region_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDRegion = tmp.ht_DDRegion;
			String tmpname = assetName.substring(1).trim();
			if(ht_DDRegion != null && ht_DDRegion.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDRegion.get(tmpname);
				ArrayList topRegions = getTopBillingServices((Hashtable)ht);
				if(topRegions != null && topRegions.size() > 0) {
					for(int i=0; i < topRegions.size(); i++) {
						addLine((String)topRegions.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}
	public void Total_instype_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDInstanceType = tmp.ht_DDInstanceType;
			String tmpname = assetName.substring(1).trim();
            if(ht_DDInstanceType != null && ht_DDInstanceType.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDInstanceType.get(tmpname);
				ArrayList topInstances = getTopBillingServices((Hashtable)ht);
				if(topInstances != null && topInstances.size() > 0) {
					for(int i=0; i < topInstances.size(); i++) {
						addLine((String)topInstances.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}
	public void Total_tag_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDTag = tmp.ht_DDTag;
			String tmpname = assetName.substring(1).trim();
            if(ht_DDTag != null && ht_DDTag.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDTag.get(tmpname);
				ArrayList topTags = getTopBillingServices((Hashtable)ht);
				if(topTags != null && topTags.size() > 0) {
					for(int i=0; i < topTags.size(); i++) {
						addLine((String)topTags.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}
	
	public void Total_resources_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDTagResource = tmp.ht_DDTagResource;
			String tmpname = assetName.substring(1).trim();
			if(ht_DDTagResource != null && ht_DDTagResource.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDTagResource.get(tmpname);
				ArrayList topInstances = getTopBillingServices((Hashtable)ht);
				if(topInstances != null && topInstances.size() > 0) {
					for(int i=0; i < topInstances.size(); i++) {
						addLine((String)topInstances.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}

	public void Total_instance_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDInsCost = tmp.ht_DDInsCost;
			String tmpname = assetName.substring(1).trim();
			if(ht_DDInsCost != null && ht_DDInsCost.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDInsCost.get(tmpname);
				// Instance costs are re-keyed with the assigned group and state from ht_DDInsState
				// before ranking, so each detail line carries those fields.
				Hashtable matchInsCost = getMatchInsCost((Hashtable)ht, (Hashtable)tmp.ht_DDInsState.get(tmpname));
				ArrayList topInstances = getTopBillingServices(matchInsCost);
				if(topInstances != null && topInstances.size() > 0) {
					for(int i=0; i < topInstances.size(); i++) {
						addLine((String)topInstances.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}

	public void Total_insresource_dd(String testName, String uniqueID, String testSeverity, String testType, String PIIhash, String businessUnit, String assetName, String metricName, String value,String applicationType,EgTest et){
		Object ht = null;
		try {
			AWSBillOverviewTest tmp = (AWSBillOverviewTest)et;
			Hashtable ht_DDInsUsage = tmp.ht_DDInsUsage;
			String tmpname = assetName.substring(1).trim();
			if(ht_DDInsUsage != null && ht_DDInsUsage.containsKey(tmpname)) {
				ht = (Hashtable)ht_DDInsUsage.get(tmpname);
				Hashtable matchInsCost = getMatchInsCost((Hashtable)ht, (Hashtable)tmp.ht_DDInsState.get(tmpname));
				ArrayList topInstances = getTopBillingServices(matchInsCost);
				if(topInstances != null && topInstances.size() > 0) {
					for(int i=0; i < topInstances.size(); i++) {
						addLine((String)topInstances.get(i));
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			uploadStatus = uploadResults(testName, uniqueID, testType, PIIhash, businessUnit, assetName, metricName, value, applicationType);
			if(uploadStatus) {
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			logToErrorFile("Error", "Exception while uploading AWSBillingOverview");		
		}
	}

	
	/**
	 * Returns "name~!~cost" strings, most expensive first, with costs rounded to two places. Zero
	 * entries are omitted, and so are entries that round to zero; for example, 0.004 becomes 0.0
	 * and is dropped. The method returns null for a null or empty map.
	 */
	private ArrayList getTopBillingServices(Hashtable ht_BillingMetrics) {
		if(ht_BillingMetrics == null || ht_BillingMetrics.size() == 0) {
			return null;
		}
		ArrayList arr_top_count = new ArrayList();
		
		int arr_len = ht_BillingMetrics.size();
		double[] arr_costs = new double[arr_len];
		String[] arr_charge = new String[arr_len];
		arr_len = 0;
		double tmp_cost = 0;
		String tmp_str = "";
		Double tmp_double = null;
		Enumeration enm = ht_BillingMetrics.keys();
		String key;
		while(enm != null && enm.hasMoreElements()) {
			key = (String)enm.nextElement();
			tmp_double = (Double)ht_BillingMetrics.get(key);
			tmp_cost = 0;
			if(tmp_double != null) {
				tmp_cost = tmp_double.doubleValue();
			}
			// A negative or missing cost still advances the index but leaves that slot at 0 with a
			// null name. The zero check below drops it.
			if(tmp_cost >= 0) {
				arr_costs[arr_len] = tmp_cost;
				arr_charge[arr_len] = key;
			}
			arr_len++;
		}
		// sort by cost, highest first
		for(int i=0; i < arr_len; i++) {
			for(int j=0; j < i; j++) {
				if(arr_costs[i] > arr_costs[j]) {
					tmp_cost = arr_costs[i];
					arr_costs[i] = arr_costs[j];
					arr_costs[j] = tmp_cost;
					tmp_str = arr_charge[i];
					arr_charge[i] = arr_charge[j];
					arr_charge[j] = tmp_str;
				}
			}
		}

		tmp_str = "";
		for(int i=0; i < arr_costs.length; i++) {
			tmp_cost = arr_costs[i];
			// Rounding is half-up to two places and is done after sorting, so the order follows
			// the unrounded costs.
			tmp_cost = (new BigDecimal(tmp_cost)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			if(tmp_cost <= 0) {
				continue;
			}
			tmp_str = arr_charge[i] + "~!~" + tmp_cost;
			arr_top_count.add(tmp_str);
		}
		return arr_top_count;
	}
    
    
	/**
	 * Returns null only when both maps are empty. Entries whose id has no state keep "-" for both
	 * the group and the state.
	 */
	private Hashtable getMatchInsCost(Hashtable ht_InsCost, Hashtable ht_InsState) {
    
		if((ht_InsCost == null || ht_InsCost.size() == 0) && (ht_InsState == null || ht_InsState.size() == 0)) {
			return null;
		}
		Hashtable ht_InsCost_NEW = new Hashtable();
	
		if(ht_InsCost != null && ht_InsCost.size() > 0) {
			Enumeration enm = ht_InsCost.keys();
			String key, account_id = null, inst_type = null, tmp_key = "";
			while(enm != null && enm.hasMoreElements()) {
				try {
					key = (String)enm.nextElement();
					if(key == null || key.length() == 0) {
						continue;
					}
					account_id = key;
					inst_type = null;
					tmp_key = key;
					// keys may be "<id>~!~<instance type>"
					if(key != null && key.indexOf("~!~") > -1) {
						account_id = key.substring(0, key.indexOf("~!~"));
						inst_type = tmp_key.substring(tmp_key.indexOf("~!~") + 3);
					}
					String inst_state = "-", assign_group = "-";
					ArrayList arr_ins_groups = null;
					if(ht_InsState != null && ht_InsState.containsKey(account_id)) {
						arr_ins_groups = (ArrayList)ht_InsState.get(account_id);
						if(arr_ins_groups != null && arr_ins_groups.size() >= 2) {
							assign_group = (String)arr_ins_groups.get(0);
							inst_state = (String)arr_ins_groups.get(1);
						}
					} 
					String new_key = "";
					if(inst_type != null && inst_type.length() > 0) {
						// The new key is group~!~id~!~type when the key carries an instance type,
						// and group~!~id~!~state otherwise. Two source keys that map to the same
						// new key keep only the last cost enumerated.
						new_key = assign_group + "~!~" + account_id + "~!~" + inst_type;
					} else {
						new_key = assign_group + "~!~" + account_id + "~!~" + inst_state; 
					}
					ht_InsCost_NEW.put(new_key, (Double)ht_InsCost.get(tmp_key));
				} catch(Exception ex) {
					//Do nothing	
				}
			}
		}
		return ht_InsCost_NEW;
	}
}
