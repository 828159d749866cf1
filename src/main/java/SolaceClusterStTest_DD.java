import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * SolaceClusterStTest_DD - This class is responsible for uploading data driven 
 * test results. The 'ddHash' has the data driven test results.
 * The string in the value of 'ddHash' is eventually the one that is printed in the 
 * log file/delaminated file.
 *
 **/
public class SolaceClusterStTest_DD extends EgTest_DD{
	/**
	 * Set from the last uploadResults call but never read anywhere in this class.
	 */
	boolean uploadStatus = false;
	/**
	 * Reset by every method to the object it was handed; it holds only the last caller.
	 */
	private SolaceClusterStTest obj = null;
	private boolean isFirstLocalActiveDown = false;
	private boolean isFirstMatcActiveDown = false;
	private boolean isLocalToMate = false;
	private boolean isMateToLocal = false;

	public SolaceClusterStTest_DD(String name){
		super(name);
	}

	/**
	 * Writes one line per PrimaryRoleList entry with its role in the first column and "-" in the
	 * other four. Any error while building the lines is logged, and the results are still
	 * uploaded. The state argument is not used.
	 */
	public void Total_primary_node_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,String defect_number,
		String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
				ddHash:-Start
				ddHash<KEY>:PrimaryRoleList<VALUE>:Primary-Active:203.0.113.11<KEY>:TCP_IP_Port_Open:Success,<KEY>:NW_Conn_Success:Success<KEY>:SEMP_Reachability:Primary-Active<KEY>:DR-Reachability:Local-Active<KEY>:get_SNMPContext_Success:Success
				ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList prList = (ArrayList)ddHash.get("PrimaryRoleList");
				System.out.println("SolaceClusterStTest_DD >> PrimaryRoleList ==>" + prList);
				
				if(prList != null && prList.size() > 0){
				   	for(int i=0; i< prList.size(); i++){
						String primaryRole = (String)prList.get(i);
						String primaryInfo = primaryRole.substring(0, primaryRole.indexOf(":"));
					    
						//Calling addLine with the values to be delaminated.
						ddLine = primaryInfo + "~!~-~!~-~!~-~!~-";
						System.out.println("SolaceClusterStTest_DD PrimaryRoleList >> ddLine: "+ddLine);
				    	addLine(ddLine);
					}
				}
			}

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			// The upload runs even when building the lines above failed part way, so only the
			// lines added before the failure are sent.
			uploadStatus = uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);
			// The empty statement does nothing; the result is only kept in uploadStatus.
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}//end of catch

	}//end of Total_primary_node_dd

	/**
	 * Like Total_primary_node_dd but reads BackupRoleList.
	 */
	public void Total_backup_node_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,String defect_number,
		String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
			ddHash:-Start
			ddHash<KEY>:PrimaryRoleList<VALUE>:Primary-Active^203.0.113.11<KEY>:TCP_IP_Port_Open^Success,<KEY>:NW_Conn_Success^Success<KEY>:SEMP_Reachability^Primary-Active<KEY>:DR-Reachability^Local-Active
			ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList prList = (ArrayList)ddHash.get("BackupRoleList");
				System.out.println("SolaceClusterStTest_DD >> BackupRoleList ==>" + prList);
				if(prList != null && prList.size() > 0){
				   	for(int i=0; i< prList.size(); i++){
						String primaryRole = (String)prList.get(i);
						// Same cut as in Total_primary_node_dd: the text before the first ":".
						// Entries written with "^" instead of ":", as in the sample above, have no
						// ":" and throw here, which stops the loop.
						String primaryInfo = primaryRole.substring(0, primaryRole.indexOf(":"));
					    
						//Calling addLine with the values to be delaminated.
						ddLine = primaryInfo + "~!~-~!~-~!~-~!~-";
						System.out.println("SolaceClusterStTest_DD BackupRoleList >> ddLine: "+ddLine);
				    	addLine(ddLine);
					}
				}
			}

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}

	}//end of Total_backup_node_dd

	/**
	 * Writes one line per state change: "-", "-", the state text before ":", then that state's
	 * values split by "~!~".
	 */
	public void Total_node_role_changed_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,String defect_number,
		String defect_link,EgTest classobject){
		String ddLine = "";  
		StringBuffer buffer = null;

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);
			
			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
			ddHash:-Start
			ddHash<KEY>:PrimaryRoleList<VALUE>:Primary-Active^203.0.113.11<KEY>:TCP_IP_Port_Open^Success,<KEY>:NW_Conn_Success^Success<KEY>:SEMP_Reachability^Primary-Active<KEY>:DR-Reachability^Local-Active
			ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				Hashtable innerDDHash = (Hashtable)ddHash.get("StateChangeList");
				System.out.println("SolaceClusterStTest_DD >> innerDDHash ==>" + innerDDHash);
				
				//format the State Transition passed to this method. Get corresponding State Check Value.
				if(innerDDHash != null && innerDDHash.size() > 0){
					//iterate for all the 'State Change List'
					Enumeration stateKey = innerDDHash.keys();
					// Hashtable key order is not defined, so the state lines may come out in any
					// order from run to run.
					while(stateKey.hasMoreElements()){
					   buffer = new StringBuffer();

					   String statechngValue = (String)stateKey.nextElement();
					   //Getting the corresponding values from the 'innerDDHash' hashtable
					   ArrayList stateList = (ArrayList)innerDDHash.get(statechngValue);

					   for(int j=0; j < stateList.size(); j++){
							String val = (String)stateList.get(j);
							buffer.append(val+"~!~");
						}//end of for loop

						String bufferStr = buffer.toString();
						
						if(bufferStr != null){
							// The state key must hold a ":"; only the text before it is written. A
							// key without one throws and ends the loop for every later key.
							String stateChng = statechngValue.substring(0,statechngValue.indexOf(":"));
							
							// Drops the trailing "~!~" left by the loop above, e.g. "a~!~b~!~"
							// becomes "a~!~b". If stateList is empty the buffer is "", so length()
							// - 3 is negative and substring throws, which ends the whole while
							// loop for the remaining states; the catch below only logs it.
							bufferStr = bufferStr.substring(0, bufferStr.length() - 3);

							//Calling addLine with the values to be delaminated.
							ddLine = "-~!~-~!~" + stateChng + "~!~" + bufferStr;
							System.out.println("SolaceClusterStTest_DD StateChangeList >> ddLine: "+ddLine);
							addLine(ddLine);
						}

					}//end of while
				}// end of 'if' for inner ddHash
			}//end of if

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}//end of catch

	}//end of Total_node_role_changed_dd

	/**
	 * PortStatusList must hold two lists, reachable entries at index 0 and unreachable ones at
	 * index 1. Each entry is written whole, followed by its status.
	 */
	public void Node_port_reachability_pct_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,
		String defect_number,String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
			ddHash:-Start
			ddHash<KEY>:PortStatusList<VALUE>:[[203.0.113.11:222,203.0.113.11:222], [203.0.113.10:222]]
			ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList portStList = (ArrayList)ddHash.get("PortStatusList");
				System.out.println("SolaceClusterStTest_DD >> portStList ==>" + portStList);

				if(portStList != null && portStList.size() > 0){
					ArrayList succList = (ArrayList)portStList.get(0);
					// Index 1 is read without a size check, so a PortStatusList with only one
					// inner list throws here and no line is added, not even the success ones.
					ArrayList notConnectedList = (ArrayList)portStList.get(1);
					
					if(succList != null && succList.size() > 0){
					    for(int j=0; j< succList.size(); j++){
							String val = (String)succList.get(j);
							if(val != null){
								// node is computed but not used; it still throws when val has no
								// ":", which stops the loop for later entries.
								String node = val.substring(0,val.indexOf(":"));
									
								//Calling addLine with the values to be delaminated.
								ddLine = val + "~!~Success~!~-~!~-~!~-";
								System.out.println("SolaceClusterStTest_DD Port Status Success >> ddLine: " + ddLine);
								addLine(ddLine);
							}
						}//end of for
					}//end of if													

					if(notConnectedList != null && notConnectedList.size() > 0){
					    for(int j=0; j< notConnectedList.size(); j++){
							String val = (String)notConnectedList.get(j);
							if(val != null){
								String node = val.substring(0,val.indexOf(":"));

								//Calling addLine with the values to be delaminated.
								ddLine = val + "~!~Not Reachable~!~-~!~-~!~-";
								System.out.println("SolaceClusterStTest_DD Port Status Failed >> ddLine: "+ddLine);
								addLine(ddLine);
							}
						}//end of for
					}//end of if	
				}//end of "prList" if
			}//end of "prList"/"ddHash" != null if

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
			}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}

	}//end of Node_port_reachability_pct_dd
	
	/**
	 * Same layout as Node_port_reachability_pct_dd, read from NetworkConnList.
	 */
	public void Node_success_nw_conn_pct_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,
		String defect_number,String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
			ddHash:-Start
			ddHash<KEY>:NetworkConnList<VALUE>:[[203.0.113.11:2605,203.0.113.10:2605], [203.0.113.10:2605,203.0.113.12:2605], [203.0.113.10:2605,203.0.113.13:2605], [203.0.113.13:2605,203.0.113.11:2605]]
			ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList prList = (ArrayList)ddHash.get("NetworkConnList");
				System.out.println("SolaceClusterStTest_DD >> nwConnList ==>" + prList);

				if(prList != null && prList.size() > 0){
					ArrayList succConnList = (ArrayList)prList.get(0);
					// Index 1 is read without a size check, so a NetworkConnList with a single
					// inner list throws here before any line is added.
					ArrayList notConnList = (ArrayList)prList.get(1);
					
					if(succConnList != null && succConnList.size() > 0){
					    for(int j=0; j< succConnList.size(); j++){
							String val = (String)succConnList.get(j);
							if(val != null){
								String node = val.substring(0,val.indexOf(":"));
									
								//Calling addLine with the values to be delaminated.
								ddLine = val + "~!~Success~!~-~!~-~!~-";
								System.out.println("SolaceClusterStTest_DD Network Status Success >> ddLine: " + ddLine);
								addLine(ddLine);
							}
						}//end of for
					}//end of if													

					if(notConnList != null && notConnList.size() > 0){
					    for(int j=0; j< notConnList.size(); j++){
							String val = (String)notConnList.get(j);
							if(val!= null){
								String node = val.substring(0,val.indexOf(":"));
																
								//Calling addLine with the values to be delaminated.
								ddLine = val + "~!~Not Reachable~!~-~!~-~!~-";
								System.out.println("SolaceClusterStTest_DD" + " ddhash: "+ "Network Status Failed >> ddLine: "+ddLine);
								addLine(ddLine);
							}
						}//end of for
					}//end of if	
				}//end of "prList" if
			}//end of "prList"/"ddHash" != null if

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}

	}//end of Node_success_nw_conn_pct_dd	

	/**
	 * Writes one line per SEMP node: the key text before ":", then the first result value.
	 */
	public void Node_SEMP_conn_pct_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,
		String defect_number,String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
				ddHash:- Start
				ddHash<KEY>:SEMPResultList:<VALUE>{203.0.113.10=[Failed~!~null~!~null~!~null~!~null], 
													203.0.113.11=[Success^Local-Active],
													203.0.113.12=[Failed~!~null~!~null~!~null~!~null], 
													203.0.113.13=[Success^Local-Active]}
				ddHash: -End
			 */

			if(ddHash != null && ddHash.size() > 0){
				Hashtable innerDDHash = (Hashtable)ddHash.get("SEMPResultList");
				System.out.println("SolaceClusterStTest_DD >> SEMP Connectivity >> innerDDHash ==>" + innerDDHash);
				
				if(innerDDHash != null && innerDDHash.size() > 0){
					Enumeration primaryKey = innerDDHash.keys();

					// Hashtable key order is not defined, so the node lines have no fixed order.
					while(primaryKey.hasMoreElements()){
						String nodeValue = (String)primaryKey.nextElement();

						// Only the first element of each node's list is written. A missing or
						// empty list throws and ends the loop for every remaining node.
						String val = (String)((ArrayList)innerDDHash.get(nodeValue)).get(0);
						// The key text before the first ":" is written; a bare address key, as in
						// the sample above, is written whole.
						int colonIdx = nodeValue.indexOf(":");
						String node1 = colonIdx >= 0 ? nodeValue.substring(0,colonIdx) : nodeValue;
								
						//Calling addLine with the values to be delaminated.
						ddLine = node1 + "~!~" + val + "~!~-~!~-~!~-";
						System.out.println("SolaceClusterStTest_DD SEMP Connectivity >> ddLine: "+ddLine);
						addLine(ddLine);
					}//end of while 'nodeValue'
				}//end of if innerDDHash
			}//end of 'ddHash'

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}//end of catch

	}//end of Node_SEMP_conn_pct_dd	

	/**
	 * Writes Down for nodes whose status is Failed and Mate-Active for all others, with the role
	 * in the third column and the status in the last.
	 */
	public void Nodes_not_local_active_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,
		String defect_number,String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
			ddHash:-Start
			ddHash<KEY>:NodeNotLocalActive<VALUE>:<KEY>:203.0.113.11<VALUE>:-
			ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList prList = (ArrayList)ddHash.get("NodeNotLocalActive");
				System.out.println("SolaceClusterStTest_DD >> NodeNotLocalActive ==>" + prList);
				
				if(prList != null && prList.size() > 0){
					for(int i=0; i< prList.size(); i++){
						//Split value(String) for role and status
						
						String roleStatus = (String)prList.get(i);
						
						String value = roleStatus.substring(0, roleStatus.indexOf("^"));
						String status = roleStatus.substring(roleStatus.indexOf("^") + 1, roleStatus.length());
						String primaryInfo = value.substring(0, value.indexOf(":"));
						
						//Calling addLine with the values to be delaminated.
						if(status.trim().equalsIgnoreCase("Failed")){
							ddLine = "-~!~-~!~" + primaryInfo + "~!~-~!~" + "Down";
						}else{
							ddLine = "-~!~-~!~" + primaryInfo + "~!~-~!~" + "Mate-Active";
						}
						System.out.println("SolaceClusterStTest_DD NodeNotLocalActive >> ddLine: "+ddLine);
						addLine(ddLine);
					}	
				}	
			}

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}

	}//end of Nodes_not_local_active_dd	

	/**
	 * Writes Down or Local-Active in the last column, with the role in the third column.
	 */
	public void Nodes_not_mate_active_dd(String testcase,String exemptions,String state,String expected,String actual,String comments,String pass_failed,String failure_category,
		String defect_number,String defect_link,EgTest classobject){
		String ddLine = "";        	

		try{
			//get the tested class object.  Then get the ddHash and process it.
			obj = (SolaceClusterStTest)classobject;

			//getting the ddHash from calling class
			Hashtable ddHash = obj.ddHash;
			System.out.println("SolaceClusterStTest_DD ddhash: "+ ddHash);

			//process ddHash to construct the 'ddLine' which has the delaminated test results.
			//Sample ddHash:
			/*
				ddHash:-Start
				ddHash<KEY>:NodeNotMateActive<VALUE>:<KEY>:203.0.113.11<VALUE>:-
				ddHash:-End
			 */

			if(ddHash != null && ddHash.size() > 0){
				ArrayList prList = (ArrayList)ddHash.get("NodeNotMateActive");
				System.out.println("SolaceClusterStTest_DD >> NodeNotMateActive ==>" + prList);
				
				if(prList != null && prList.size() > 0){
					for(int i=0; i< prList.size(); i++){
						//Split value(String) for role and status
						String roleStatus = (String)prList.get(i);
						
						// Same "^" and ":" split as in Nodes_not_local_active_dd; an entry lacking
						// either separator throws and stops the loop for later entries.
						String value = roleStatus.substring(0, roleStatus.indexOf("^"));
						String status = roleStatus.substring(roleStatus.indexOf("^") + 1, roleStatus.length());
						String primaryInfo = value.substring(0, value.indexOf(":"));
						
						//Calling addLine with the values to be delaminated.
						if(status.trim().equalsIgnoreCase("Failed")){
							ddLine = "-~!~-~!~" + primaryInfo + "~!~" + "-~!~Down";
						}else{
							ddLine = "-~!~-~!~" + primaryInfo + "~!~" + "-~!~Local-Active";
						}
						System.out.println("SolaceClusterStTest_DD NodeNotMateActive >> ddLine: "+ddLine);
						addLine(ddLine);
					}	
				}					
			}

		}catch(Exception ex){
			logToErrorFile("Error"," SolaceClusterStTest_DD "+ex.toString());
			ex.printStackTrace();
		}//end of catch

		//Must call this to upload the result. Please pass the "state" as hidden field,
		//so that we don't have to pass that many parameters.
		try{
			uploadStatus=uploadResults(testcase,exemptions,expected,actual,comments,pass_failed,failure_category,defect_number,defect_link);	
			if (uploadStatus);
		}catch(Exception ie){
			ie.printStackTrace();
			logToErrorFile("Error","SolaceClusterStTest_DD Exception while uploading");
		}//end of catch

	}//end of Nodes_not_mate_active_dd	

}//end of SolaceClusterStTest_DD
