/*
 * Builds per-subscription status counts for Azure virtual machines on each polling cycle. For
 * every subscription listed under reportingName, computeMeasures asks Azure Resource Manager for
 * the VMs of each resource group. getVmDetails uses getVmStatus, getPublicIpAddress and
 * getPrivateIpAddress to turn each VM into one "~!~"-joined string, and these strings are grouped
 * in vmHash under "subscriptionID:reportingName". For each subscription, computeMeasures sorts the
 * entries into running, deallocated and other lists and then calls addMeasures. addMeasures
 * compares them with the previous cycle's list kept in prevHash, then emits six measures and
 * stores the detail lists in vmHash_dd. The firstTime flag is shared by all subscriptions and
 * decides whether added and removed counts are -5 or real numbers.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class AzrVmStatusTest extends AzureARMTestBase {
	
	public AzrVmStatusTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	
	public Hashtable vmTable = new Hashtable();
	public Hashtable vmHash = new Hashtable();
	public Hashtable vmStatus_dd = new Hashtable();
	
    public Hashtable vmMetricTable = new Hashtable();
    public Hashtable prevHash = new Hashtable();
    public Hashtable vmHash_dd = new Hashtable();
	
    public ArrayList regVMSList = new ArrayList();	
    public ArrayList regVMSList_dd = new ArrayList();
    public ArrayList powerOnVMSList = new ArrayList();
    public ArrayList powerOffVMSList = new ArrayList();
    public ArrayList addedVMSList = new ArrayList();
    public ArrayList removedVMSList = new ArrayList();
    public ArrayList otherVMSList = new ArrayList();
    boolean isFirst = true;
   
    /**
     * Replaces the per-cycle lists, vmHash and vmHash_dd with empty ones. prevHash and
     * prevRegVMSList are left as they are, so the previous VM lists used for added and removed
     * counts survive this call.
     */
    @Override
    public void freeTest() {
    	regVMSList 		= new ArrayList();
    	regVMSList_dd 	= new ArrayList();
        powerOnVMSList 	= new ArrayList();
        powerOffVMSList = new ArrayList();
        addedVMSList 	= new ArrayList();
        removedVMSList 	= new ArrayList();
        otherVMSList 	= new ArrayList();	
        
        vmHash 			= new Hashtable();
        vmHash_dd 		= new Hashtable();
    }
    
	public void computeMeasures(Hashtable h) {     

		regVMSList = new ArrayList();	 
		regVMSList_dd = new ArrayList();	
		powerOnVMSList = new ArrayList();
		powerOffVMSList = new ArrayList();		
		addedVMSList = new ArrayList();		
		removedVMSList = new ArrayList();
		otherVMSList = new ArrayList();
		// vmHash_dd is emptied on every call, so its detail lists only hold this call's results.
		// vmHash is not reset here; only freeTest replaces it.
		vmHash_dd = new Hashtable();
		
		try {
			// Both calls run before the two tables below are read. An exception from either goes
			// to the catch at the end, and no measures are added for this call.
			this.getAuthendication();

			this.collectCommonData();
			
			if(subscriptionIDTable == null || subscriptionIDTable.size() == 0 || subscriptionAndServiceHash == null || subscriptionAndServiceHash.size() == 0) {
				return;
			}
			
			ArrayList span = null;
			// Holds the subscription IDs for reportingName. An empty or missing list ends the call
			// with no measures.
			span = (ArrayList) subscriptionIDTable.get(reportingName);
			
			String subscriptionID = "";
			String resourceGroupName = null;
			if(span == null || span.size() == 0) {
				return;
			}
			
			
			Hashtable subscription_virtualmachines = null;			
			int span_size = span.size(); 
			ArrayList aList1 = null;
			int aList1_size = 0;
			ArrayList aList2 = null;
			
			String response = "";

			for(int s=0; s<span_size; s++) {		
				
				subscriptionID = (String) span.get(s);
				
				if(subscriptionID == null || subscriptionID.trim().length() == 0) continue;
				subscriptionID = subscriptionID.trim();
				
				// Subscription data is keyed as subscriptionID, a colon, then reportingName, the
				// same key later used for vmHash.
				if(!subscriptionAndServiceHash.containsKey(subscriptionID + ":" + reportingName)) continue;
				
				
				subscription_virtualmachines = (Hashtable)subscriptionAndServiceHash.get(subscriptionID + ":" + reportingName);
				if(subscription_virtualmachines == null || subscription_virtualmachines.size() == 0 || !subscription_virtualmachines.containsKey("Microsoft.Compute/virtualMachines")) 
					continue;
				
				// Holds the names of the resource groups that contain virtual machines in this
				// subscription. Blank names are skipped below.
				aList1 = (ArrayList) subscription_virtualmachines.get("Microsoft.Compute/virtualMachines");
				if(aList1 == null || aList1.size() == 0) {
					continue;
				}

				aList1_size = aList1.size();
				
				for(int a1=0; a1<aList1_size; a1++) {	
					
					resourceGroupName = (String) aList1.get(a1);
					
					if(resourceGroupName == null || resourceGroupName.trim().length() == 0) 
						continue;					
					
					resourceGroupName = resourceGroupName.trim();
					
					response = "";
					// One list request per resource group. An empty response, or one that yields
					// no VM entries, skips the group.
					response = this.connectHttpClientAndExecuteCmd("resourcegroups/"+resourceGroupName+"//providers/Microsoft.Compute/virtualmachines?api-version=2015-05-01-preview", subscriptionID);
					
					aList2 = null;			
					if(response != null && response.length() > 0) {
						aList2 = this.getVmDetails(response.trim(), resourceGroupName, subscriptionID);
					}					
					
					if(aList2 == null || aList2.size() == 0) {
						continue;
					}
					
					// Entries from each resource group are appended to the subscription's list.
					// Because vmHash is not cleared in this method, a list already stored under
					// the key from an earlier call keeps growing until freeTest runs.
					if(vmHash != null && vmHash.containsKey(subscriptionID + ":" + reportingName)) {
						ArrayList hashVmList = (ArrayList) vmHash.get(subscriptionID + ":" + reportingName);
						if(hashVmList != null && hashVmList.size() > 0) {
							hashVmList.addAll(aList2);
							vmHash.put(subscriptionID + ":" + reportingName, hashVmList);
						} else {
							vmHash.put(subscriptionID + ":" + reportingName, aList2);
						}
					} else {
						vmHash.put(subscriptionID + ":" + reportingName, aList2);
					}
				}
				
				// After each subscription only the vmHash key of that subscription is scanned, so
				// addMeasures runs once per subscription.
				Enumeration vmHashKeyEnum = vmHash.keys();
				String hashVmKey = "";
				ArrayList storageTypeForHashVM = null;
				String subID = ""; 
				ArrayList hashKeyValues = null;
				int hashKeyValues_size;
				String hashKeyMsrmnts = "";
				
				
				while(vmHashKeyEnum.hasMoreElements()) {
					
					// The per-key lists, regVMSList_dd included, are reset for every key.
					regVMSList = new ArrayList();	
					regVMSList_dd = new ArrayList();
					powerOnVMSList = new ArrayList();
					powerOffVMSList = new ArrayList();
					addedVMSList = new ArrayList();			
					removedVMSList = new ArrayList();
					otherVMSList = new ArrayList();
					
					hashVmKey = (String) vmHashKeyEnum.nextElement();
					if(hashVmKey == null || hashVmKey.trim().length() == 0) continue;					
					if(!hashVmKey.equals(subscriptionID + ":" + reportingName)) continue;
					
					// Splitting "sub1:rep" gives ["sub1","rep"]. The second part must match
					// reportingName, ignoring case, before the entries are used.
					storageTypeForHashVM = myTokenizer(hashVmKey, ":");
					if(storageTypeForHashVM == null || storageTypeForHashVM.size() < 2) continue;
					
					subID = (String) storageTypeForHashVM.get(1);
					if(subID == null || subID.trim().length() == 0) continue;
					
					if(!subID.equalsIgnoreCase(reportingName)) continue;
					
					hashKeyValues = (ArrayList) vmHash.get(hashVmKey);
					if(hashKeyValues == null || hashKeyValues.size() == 0) continue;
					
					// The first part of the key is the subscription ID handed to addMeasures.
					subID = (String) myTokenizer(hashVmKey, ":").get(0);
					if(subID == null || subID.length() == 0) {
						continue;
					}
					
					hashKeyValues_size = hashKeyValues.size();
					
					for(int h1=0; h1<hashKeyValues_size; h1++) {
						hashKeyMsrmnts = (String)hashKeyValues.get(h1);
						
						if(hashKeyMsrmnts == null || hashKeyMsrmnts.length() == 0) continue;					
						
						// The raw entry goes into the detail list before the field-count check, so
						// an entry with fewer than 7 fields appears here but in no count.
						regVMSList_dd.add(hashKeyMsrmnts);
						
						storageTypeForHashVM = myTokenizer(hashKeyMsrmnts, "~!~");
						// By the layout written in getVmDetails, positions are 0 name, 1 state, 2
						// region, 3 osType, 4 ips, 5 zone, 6 location and 7 tags. The local
						// variable names below do not follow that order.
						if(storageTypeForHashVM == null || storageTypeForHashVM.size() < 7) continue;
						
						String nm = (String) storageTypeForHashVM.get(0);
						String st = (String) storageTypeForHashVM.get(1);
						String os = (String) storageTypeForHashVM.get(2);
						String ips = (String) storageTypeForHashVM.get(3);
						String locs = (String) storageTypeForHashVM.get(4);
						String tags = (String) storageTypeForHashVM.get(5);
						String reg = (String) storageTypeForHashVM.get(6);
						
						
						// The identity key keeps fields 0, 2, 3, 5 and 6, which are name, region,
						// osType, zone and location. A VM whose state, IPs or tags change
						// therefore keeps the same key and is not counted as added or removed.
						String tempKey = nm+"~!~"+os+"~!~"+ips+"~!~"+tags+"~!~"+reg;
						regVMSList.add(tempKey);
						
						// The state is the text after "PowerState/", for example "running" becomes
						// 2 and "deallocated" becomes 6. Only those two codes have their own
						// lists, so "stopped" (5), "deallocating" (4) and unknown text (0) all go
						// to the other list.
						double statusAsInt  = this.getInstanceStatus(st.trim());
										
						if (statusAsInt == 2) { // PowerON/Running
							powerOnVMSList.add(hashKeyMsrmnts);
						} else if (statusAsInt == 6) { // PowerOFF 
							powerOffVMSList.add(hashKeyMsrmnts);
						} else {
							otherVMSList.add(hashKeyMsrmnts);
						}
					} // End of h1
					
					// Runs once for the single key that matches this subscription, after all of
					// its entries are sorted.
					addMeasures(subID);					
				}
				
				
			} // end of s (subscription ID based)
            
        } catch (Exception e) {
        	// A failure for one subscription ends the whole call, so later subscriptions get no
        	// measures in this cycle.
        	final String stackTrace = EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity, "Error", stackTrace);
        }
	}//end of method
	
	/**
	 * Previous cycle's identity keys for the subscription being processed; it is reloaded from
	 * prevHash on each addMeasures call.
	 */
	private ArrayList prevRegVMSList = new ArrayList();
	
	/**
	 * The parameter receives the subscription ID from computeMeasures. The method reads the
	 * regVMSList, powerOnVMSList, powerOffVMSList and otherVMSList filled there, and emits six
	 * values in order: total, running, deallocated, added, removed and other.
	 */
	private void addMeasures(String response) {
		addedVMSList = new ArrayList();		
		removedVMSList = new ArrayList();
		
		ArrayList measureList = new ArrayList();
		
		int measures_size = 0;
		
		if(isDebugOn) {
			System.out.println("[AzrVmStatusTest] regVMSList ==>"+regVMSList);
			System.out.println("[AzrVmStatusTest] prevRegVMSList ==>"+prevRegVMSList);
		}
		
		if(regVMSList == null) return;		
		 
		
		// Outside the first cycle the previous list comes from prevHash. It is null for a
		// subscription that has no stored entry yet.
		if(firstTime) {
			prevRegVMSList = new ArrayList();
		} else {
			prevRegVMSList = (ArrayList)prevHash.get(response+":"+reportingName);
		}
		
		if(regVMSList.size() == 0) {//there are no VMS now
			if(firstTime) {//first time there is no history, so every measure is reported as -5
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				measureList.add(new Double(-5));
				
				if(isDebugOn) {
					System.out.println("["+entity+"] measureList if there is no vms at first time ==>"+measureList);
				}
				if (withoutSubscriptionID) {
					this.addNewMeasure(measureList);
				} else {
					this.addNewMeasure(response, measureList);
				}	
				
				firstTime = false;
				
				return;
			} else {
				// With no VMs now, the removed count equals the size of the previous list, for
				// example 3 VMs last cycle gives 0,0,0,0,3,0.
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				
				if(prevRegVMSList == null) {
					measureList.add(new Double(-5));
				} else {
					measureList.add(new Double(prevRegVMSList.size()));
				}
				
				measureList.add(new Double(0));
				
				if(isDebugOn) {
					System.out.println("["+entity+"] measureList if there is no vms ==>"+measureList);
					System.out.println("["+entity+"] measureList if there is no vms prevRegVMSList ==>"+prevRegVMSList);
				}
				if (withoutSubscriptionID) {
					this.addNewMeasure(measureList);
				} else {
					this.addNewMeasure(response, measureList);
				}	
				
				String temp = "";
				
				// The previous keys are copied into removedVMSList, but this branch writes nothing
				// into vmHash_dd.
				if(prevRegVMSList != null) {
					measures_size = prevRegVMSList.size();
					
					for(int m=0; m<measures_size; m++) {
						temp = (String) prevRegVMSList.get(m);
						if(temp == null || temp.length() == 0) continue;
						
						temp = temp.trim();
						
						removedVMSList.add(temp);
					}
				}
				
				
				prevRegVMSList = new ArrayList();
				
				return;
			}			
			
		} else if(regVMSList == null || (regVMSList.size() == 0 && 
				    (prevRegVMSList == null || prevRegVMSList.size() == 0))) {
			return;
		} else if(regVMSList != null && regVMSList.size() > 0) {			
			
			int regVMSList_size = regVMSList.size();
			int powerOnVMSList_size = powerOnVMSList.size();
			int powerOffVMSList_size = powerOffVMSList.size();
			// On the first cycle there is no history, so the added and removed counts stay -5.
			// Later cycles start them at 0.
			int addedVMSList_size = -5;
			int removedVMSList_size = -5;
			int otherVMSList_size = otherVMSList.size();
			
			if(!firstTime) {
				addedVMSList_size = 0;
				removedVMSList_size = 0;
			}			
						
			if(prevRegVMSList != null) {
				
				int prevRegVMSList_size = prevRegVMSList.size();
				
				if(!firstTime) {				
					// Comparing both ways treats the lists as sets, so duplicates or a different
					// order alone do not trigger the count.
					boolean flg1 = regVMSList.containsAll(prevRegVMSList);
					boolean flg2 = prevRegVMSList.containsAll(regVMSList);
					
					if(!flg1 || !flg2) {
						
						addedVMSList_size = 0;
						removedVMSList_size = 0;
						
						String temp = "";
						int m = 0;
						
						// For example, previous [A,B] and current [B,C] give added 1 (C) and
						// removed 1 (A).
						for(m=0; m<regVMSList_size; m++) {
							temp = (String) regVMSList.get(m);
							if(!prevRegVMSList.contains(temp)) {
								addedVMSList_size++;
								addedVMSList.add(temp);
							}						
						}
						
						for(m=0; m<prevRegVMSList_size; m++) {
							temp = (String) prevRegVMSList.get(m);
							if(!regVMSList.contains(temp)) {
								removedVMSList_size++;
								removedVMSList.add(temp);
							}						
						}				
						
					}
				}
			}
				
			// The detail keys take one of two forms. With withoutSubscriptionID set they are
			// "RegVMS:reportingName" and similar; otherwise they are "subscriptionID:regVMS" and
			// similar. The reg, power and other lists hold full entries, while the added and
			// removed lists hold identity keys.
			if (withoutSubscriptionID) {
				vmHash_dd.put("RegVMS"+":"+reportingName, regVMSList_dd);
				vmHash_dd.put("PowerOnVMS"+":"+reportingName, powerOnVMSList);
				vmHash_dd.put("PowerOffVMS"+":"+reportingName, powerOffVMSList);
				vmHash_dd.put("AddedVMS"+":"+reportingName, addedVMSList);
				vmHash_dd.put("RemovedVMS"+":"+reportingName, removedVMSList);
				vmHash_dd.put("OtherVMS"+":"+reportingName, otherVMSList);
			} else {
				vmHash_dd.put(response+":"+"regVMS", regVMSList_dd);
				vmHash_dd.put(response+":"+"powerOnVMS", powerOnVMSList);
				vmHash_dd.put(response+":"+"powerOffVMS", powerOffVMSList);
				vmHash_dd.put(response+":"+"addedVMS", addedVMSList);
				vmHash_dd.put(response+":"+"removedVMS", removedVMSList);
				vmHash_dd.put(response+":"+"otherVMS", otherVMSList);
			}				
			
			// This order must match the six values emitted in the no-VM branches above.
			measureList.add(new Double(regVMSList_size));
			measureList.add(new Double(powerOnVMSList_size));
			measureList.add(new Double(powerOffVMSList_size));
			measureList.add(new Double(addedVMSList_size));
			measureList.add(new Double(removedVMSList_size));	
			measureList.add(new Double(otherVMSList_size));
			
			if (withoutSubscriptionID) {
				this.addNewMeasure(measureList);
			} else {
				this.addNewMeasure(response, measureList);
			}
			
			// A copy is stored so that the next cycle's comparison is not affected when regVMSList
			// is replaced in computeMeasures.
			prevRegVMSList = new ArrayList();
			prevRegVMSList.addAll(regVMSList);				
			prevHash.put(response+":"+reportingName, prevRegVMSList);
			
			// firstTime is one flag for every subscription. A subscription handled after the first
			// one in the same cycle finds no prevHash entry, so its added and removed counts stay
			// 0.
			firstTime = false;
			
			return;

		}		
		
        
        return;
    }
	
	
	/**
	 * Returns one string per VM that has a power state. Each VM costs three more calls: the
	 * resource group's public IP list, each network interface, and the instance view.
	 */
	private ArrayList getVmDetails(String response, String resourceGroupName, String subscriptionID) {
		ArrayList vmList = new ArrayList();
		try {
			// Each element is one page of the list response, and each page is read from its
			// "value" array.
			ArrayList aList = collectPaginatedData(response, "ARM");
			int aList_size = aList.size();
			
			String pagedMetrics = null;
			JsonObject jsonObjectData = null;
			JsonArray values = null;
			JsonObject eachObject = null;
			int valuesSize = 0;
			String name = "";
			String state = "";
			JSONObject tagsJson = null;
			Iterator iteratorTags = null;
			String tagKey = "";
			ArrayList tagsArrayList = null;
			StringBuilder strTags = null;
			String tags = "";
			JsonElement storageElement = null;
			JsonObject osDisk = null;
			String osType = "";
			
			String tmp = "";
			
			JsonElement propertiesElement = null;
			String nicResponse = "";
			
			String private_ip = ""; 
			String public_ip = "";
			String region = "";
			String zone = "";
			String location = "";
			
			for(int a=0; a<aList_size; a++) {
				pagedMetrics = (String) aList.get(a);
				if(pagedMetrics == null || pagedMetrics.trim().length() == 0) continue;
				
				jsonObjectData = this.getParsedJsonObject(pagedMetrics.trim());
				if(jsonObjectData == null) continue;
				
				values = (JsonArray) jsonObjectData.get("value");
				if(values == null || values.size() == 0) continue;
				
				propertiesElement = null;
				valuesSize = values.size();
				
				for(int v=0; v<valuesSize; v++) {
					name = "";
					state = "";
					tmp = "";
					osType = "";
					private_ip = ""; 
					public_ip = "";
					region = "";
					zone = "";
					location = "";
					
					eachObject = (JsonObject) values.get(v);
					
					if(eachObject.has("name")) {
						name = eachObject.get("name").toString();
						name = replace(name, "\"", "");
					}
					if(eachObject.has("location")) {
						tmp = eachObject.get("location").toString();
						tmp = replace(tmp, "\"", "");
					}
					// getLocationDetail is expected to return region, zone and location. With
					// fewer than 3 values, all three become "N/A".
					ArrayList locationDetail = getLocationDetail(subscriptionID, tmp);
					if(locationDetail == null || locationDetail.size()<3 ) {
						 region = "N/A";
						 zone = "N/A";
						 location = "N/A";
					}
					else{
						region = (String)locationDetail.get(0);
						zone = (String)locationDetail.get(1);
						location = (String)locationDetail.get(2);
					}
									
					tagsJson = null;
					iteratorTags = null;
					tagKey = "";
					tagsArrayList = null;
					strTags = null;
					tags = "";
					
					// Tags become sorted "key: value" pairs joined by ", ". For example,
					// {"env":"prod","app":"web"} gives "app: web, env: prod". A tags node that
					// fails to parse is logged and leaves tags empty.
					if(eachObject.has("tags") && eachObject.get("tags") != null) {
						tagsJson = null;
						try {
							tagsJson = new JSONObject(eachObject.get("tags").toString());
						} catch (Exception e) {
							logToErrorFile(entity, "Error", "Exception occured while parsing node 'tags': "+eachObject.get("tags"));
						}
						
						if (tagsJson != null) {
							tagsArrayList = new ArrayList();
							iteratorTags = tagsJson.keys();
							while (iteratorTags.hasNext()) {
								tagKey = (String)iteratorTags.next();
								tagsArrayList.add(tagKey+": "+tagsJson.get(tagKey).toString());
							}
							Collections.sort(tagsArrayList);
							strTags = new StringBuilder();
							for (int t = 0; t < tagsArrayList.size(); t++) {
								strTags.append(tagsArrayList.get(t).toString());
								if (t < tagsArrayList.size() - 1) strTags.append(", ");
							}
							if (strTags.toString().trim().length() > 0)
								tags = strTags.toString();
						}
					}	
					
					// propertiesElement is only reset per page, so a VM without "properties"
					// reuses the value held from the previous VM on the page.
					if(eachObject.has("properties")) {
						propertiesElement = eachObject.get("properties");
					}
					
					// If any node read here is missing, the exception reaches the outer catch and
					// ends the scan. The entries gathered so far are still returned.
					JsonObject jsonobj = propertiesElement.getAsJsonObject();
					storageElement = jsonobj.get("storageProfile");
					osDisk = storageElement.getAsJsonObject().get("osDisk").getAsJsonObject(); 
					if(osDisk.has("osType")) {
						tmp = osDisk.get("osType").toString();
		              	osType = replace(tmp, "\"", "");
					}
					
					nicResponse = "";
					String private_pub_ips = "";
					// The public IP goes first in the comma-joined IP string, and private IPs from
					// each network interface are appended after it.
					nicResponse = this.connectHttpClientAndExecuteCmd("resourceGroups/"+resourceGroupName+"/providers/Microsoft.Network/publicIPAddresses?api-version=2016-03-30", subscriptionID);
					if(nicResponse != null && nicResponse.length() > 0) {
						public_ip = getPublicIpAddress(resourceGroupName, name, nicResponse);
						if(public_ip != null && public_ip.trim().length() > 0) {
							public_ip = public_ip.trim();
							if (private_pub_ips != null && private_pub_ips.trim().length() > 0) {
								private_pub_ips = private_pub_ips + "," + public_ip;
							} else {
								private_pub_ips = public_ip;
							}
						}
					}
					
					if(jsonobj.has("networkProfile")){
						JsonElement networkJson=jsonobj.get("networkProfile");
						if(networkJson!=null){
							JsonObject networkJsonObj=networkJson.getAsJsonObject();
							if(networkJsonObj!=null){
								JsonArray networkInterfaceArray=(JsonArray) networkJsonObj.get("networkInterfaces");
								int networkInterfaceArray_size = networkInterfaceArray.size();
								String urlResponse = "";
								
								for (int nI = 0; nI<networkInterfaceArray_size; nI++) {
									String nicStr = "";
									JsonObject nicObject = (JsonObject) networkInterfaceArray.get(nI);
									if (nicObject != null && nicObject.has("id")) {
										nicStr = nicObject.get("id").toString();
										nicStr = replace(nicStr, "\"", "");
										if (nicStr != null && nicStr.trim().length() > 0) {
											// An interface id such as "/a/b" becomes
											// "a/b?api-version=2016-03-30". The leading slash is
											// dropped so the path can be used for the request.
											urlResponse = nicStr.trim() + "?api-version=2016-03-30";
											if(urlResponse.startsWith("/")) {
												urlResponse = urlResponse.substring(1);
											}
											nicResponse = "";
											nicResponse = executeCmdForSubscription(urlResponse);
											
											
											if(nicResponse != null && nicResponse.length() > 0) {
												private_ip = getPrivateIpAddress(nicResponse);
												if(private_ip != null && private_ip.trim().length() > 0) {
													private_ip = private_ip.trim();
													if (private_pub_ips != null && private_pub_ips.trim().length() > 0) {
														private_pub_ips = private_pub_ips + "," + private_ip;
													} else {
														private_pub_ips = private_ip;
													}
												}
											}
										}
									}
								}
							}
						 }
					}
					nicResponse = "";
					// The instance view supplies the power state through getVmStatus, which
					// receives the resource group name as its first argument.
					nicResponse = connectHttpClientAndExecuteCmd("resourcegroups/"+resourceGroupName+"//providers/Microsoft.Compute/virtualmachines/"+name+"/instanceView?api-version=2015-05-01-preview", subscriptionID);
					
					if(nicResponse != null && nicResponse.length() > 0) {
						state = getVmStatus(resourceGroupName, name, nicResponse);
					}

					// A VM whose instance view yields no state is left out of the list and so of
					// every count.
					if(state == null || state.length() == 0) continue;
					
					// entry layout: name~!~state~!~region~!~osType~!~ips~!~zone~!~location~!~tags
					vmList.add(name+"~!~"+state+"~!~"+region+"~!~"+osType+"~!~"+private_pub_ips+"~!~"+zone+"~!~"+location+"~!~"+tags);
				}				
			}
			
		} catch (Exception e) {
        	// Any exception returns the partial list collected up to that point rather than
        	// failing the caller.
        	final String stackTrace = EgInstallInfo.getStackTraceAsString(e);
        	logToErrorFile(entity, "Error", stackTrace);
        }
		
		if(isDebugOn) {
			System.out.println("["+entity+"] vmList -->"+vmList);
		}
		
		return vmList;
	}
	
	/*
	 * This method will give/retrieve status regarding particular VM
	 */
	private String getVmStatus(String subscriptionID, String vmName, String response) {
		// Scans every status code and keeps the text after the first "/" of the last code
		// containing "PowerState". For example, "PowerState/deallocated" gives "deallocated". If
		// no code matches, the result is "".
		String state = "", locs = "";
		JsonObject jsonObjectData = getParsedJsonObject(response);
		if(jsonObjectData == null) return "";

		JsonObject eachObject = null;
		JsonArray statuses = null;
		int statuses_size = 0;
		
		statuses = (JsonArray) jsonObjectData.get("statuses");
		
		// An unparsable response returns "", but a missing or empty statuses array returns null.
		// The caller treats both as no state.
		if(statuses == null || statuses.size() == 0) return null;
		
		 statuses_size = statuses.size();
		 
		 String code = "";
		for(int s=0; s<statuses_size; s++) {
			state="";
			code = "";
			int index = -1, index2 = -1;	
			
			eachObject = (JsonObject) statuses.get(s);
			
			if(eachObject == null) continue;
			
			if(eachObject.has("code")) {
				code = eachObject.get("code").toString();
				code = replace(code, "\"", "");
			}
			
			// A "PowerState" code with no "/" has index -1, so substring(0) returns the whole
			// code.
			index = code.indexOf("/");
			index2 = code.indexOf("PowerState");
			
			if(index2 > -1) {
				locs = code.substring(index+1);
			}
		}		
		
		return locs;
	}
	
	/**
	 * Returns "" when the response cannot be parsed, null when "value" is missing or empty, and
	 * otherwise the ipAddress of the last entry whose name contains vmName. If none matches, it
	 * returns "".
	 */
	public String getPublicIpAddress(String subscriptionID, String vmName, String response) {
		JsonObject jsonObjectData = getParsedJsonObject(response);
		if(jsonObjectData == null) return "";
		
		JsonArray publicIpValues = null;
		publicIpValues = (JsonArray) jsonObjectData.get("value");
		
		if(publicIpValues == null || publicIpValues.size() == 0) return null;
		
		int publicIp_size = publicIpValues.size();
		JsonObject eachIpObj = null;
		JsonObject publicIpPropertiesObj = null;
		String publicIp_name = "";
		String publicIpAddress = "";
		
		for(int i=0; i<publicIp_size; i++) {
			
			eachIpObj = (JsonObject) publicIpValues.get(i);
			
			if(eachIpObj == null) continue;
			
			if(eachIpObj.has("name")) {
				publicIp_name = eachIpObj.get("name").toString();
				publicIp_name = replace(publicIp_name, "\"", "");
			}
			
			// This is a substring match, so a VM named "web" also matches an IP resource named
			// "web2-ip". When several entries match, the last one wins.
			if(publicIp_name.indexOf(vmName) > -1) {
				publicIpPropertiesObj = eachIpObj.get("properties").getAsJsonObject();
				if(publicIpPropertiesObj.has("ipAddress")) {
					publicIpAddress = publicIpPropertiesObj.get("ipAddress").toString();
					publicIpAddress = replace(publicIpAddress, "\"", "");
				}
			}
			
		}		
		
		if(isDebugOn) {
			System.out.println("["+entity+"] PublicIpAddress -->"+publicIpAddress);
		}
		
		return publicIpAddress;
	}
	
	/**
	 * Joins the privateIPAddress of every ipConfiguration with commas, for example "a,b" for two
	 * configurations. Missing properties or configurations give "".
	 */
	public String getPrivateIpAddress(String nicResponse) {
		String tot_ips = "";
		JsonObject jsonObjectData = getParsedJsonObject(nicResponse);
		if(jsonObjectData == null || !jsonObjectData.has("properties")) return "";
		
		JsonObject properties = (JsonObject) jsonObjectData.get("properties");
		if(properties == null || !properties.has("ipConfigurations")) return "";
		
		JsonArray ipConfigurations = (JsonArray) properties.get("ipConfigurations");
		if(ipConfigurations == null) return "";
		
		int ipConfigurations_size = ipConfigurations.size();
		JsonObject ipConfigurationsProperties = null;
		String private_ip = "";

		for (int i=0; i<ipConfigurations_size; i++) {
			JsonObject eachIpObj = (JsonObject) ipConfigurations.get(i);
			if(eachIpObj == null) continue;
			
			if(eachIpObj.has("properties")) {
				ipConfigurationsProperties = (JsonObject) eachIpObj.get("properties");
				if(ipConfigurationsProperties == null) continue;
				
				if(ipConfigurationsProperties.has("privateIPAddress")) {
					private_ip = ipConfigurationsProperties.get("privateIPAddress").toString();
					private_ip = replace(private_ip, "\"", "");
					if(private_ip == null || private_ip.trim().length() == 0) continue;
					
					private_ip = private_ip.trim();
					if (tot_ips != null && tot_ips.trim().length() > 0) {
						tot_ips = tot_ips + "," + private_ip;
					} else {
						tot_ips = private_ip;
					}
				}
				if(isDebugOn) {
					System.out.println("["+entity+"] tot_ips -->"+tot_ips);
				}
			}
		}
		
		return tot_ips;
	}
	
	/**
	 * Splits on the literal separator, not a regular expression, and trims each piece. Empty
	 * pieces are kept, so "x~!~~!~y" gives ["x","","y"]. Null or empty input gives an empty list.
	 */
	@Override
	public ArrayList myTokenizer(String tokenize, String token) {
		if(tokenize == null || tokenize.length() == 0) return new ArrayList();
		
		ArrayList stringArrayList = new ArrayList();
	    int index = 0;
	    int oldindex = 0;
	    String temp = "";
	    
	    try {
	    	index = tokenize.indexOf(token);
	    	while (index >= 0) { 		    		    
		        temp = tokenize.substring(oldindex, index).trim();	        
		        stringArrayList.add(temp);	
		        oldindex = index + token.length();
		        index = tokenize.indexOf(token,oldindex);		        
		    }
	    	
	    	// The text after the last separator is always added, so a trailing separator yields a
	    	// final "" piece. This keeps an entry with empty tags at 8 fields.
	    	stringArrayList.add(tokenize.substring(oldindex).trim());
	    	
		} catch (Exception ex) {
			String stackTrace = EgInstallInfo.getStackTraceAsString(ex);
			System.err.println("[CtxXcXAEuemTest_DD] error message ->"+stackTrace);
		}
	    
	    return stringArrayList;
	}
	
	/**
	 * Returns -5 if the input is null, because toLowerCase throws and the catch keeps the initial
	 * value. Empty text matches nothing and returns 0.
	 */
	private double getInstanceStatus(String status) {
		double statusInDouble = -5;
		
		try {
			status = status.toLowerCase();
			if (status == null || status.length() == 0)
				statusInDouble = -5;
			status = status.trim();
			
			// Matching is by substring, so a state such as "running" matches wherever it appears.
			// The first test that succeeds decides the code.
			if (status.indexOf("provisioning succeeded") > -1) {
				statusInDouble = 1;
			} else if (status.indexOf("running") > -1) {
				statusInDouble = 2;
			} else if (status.indexOf("deleting") > -1) {
				statusInDouble = 3;
			} else if (status.indexOf("deallocating") > -1) {
				statusInDouble = 4;
			} else if (status.indexOf("stopped") > -1) {
				statusInDouble = 5;
			} else if (status.indexOf("deallocated") > -1) {
				statusInDouble = 6;
			} else {
				statusInDouble = 0;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}				
		
		return statusInDouble;
	}
}
