/*
 * Publishes per-interface NetFlow statistics broken down by source address for one device. The
 * constructor reads the test parameters, resolves the target host to a numeric address, and
 * enables two aggregation tasks on the FlowAnalyzer for that address; computeMeasures then runs
 * once per cycle. computeMeasures refreshes the SNMP name, speed and type tables and runs the
 * analyzer. It then labels each interface that has flows and, unless the label is excluded, passes
 * that interface's sorted source list to uploadMeasures. uploadMeasures filters sources through
 * isSourceInclude, keeps the first reportLimit of them, publishes an 18-value row per source, and
 * records the leading sources per interface in topNflows_DD, which freeTest replaces between
 * cycles.
 */
import eg.netflow.flow.analyzer.AggregateItem;
import eg.netflow.flow.analyzer.AggregationType;
import eg.netflow.flow.analyzer.ComponentType;
import eg.netflow.flow.analyzer.FlowAnalyzer;
import eg.netflow.flow.analyzer.InterfaceGroupAggregator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Relies on InterfaceDetailsTest for targetHost, measurePeriod, entity, dns, getValueForParam,
 * getInterfaceDetails, logToErrorFile and addNewMeasure.
 */
public class SpecificSrcTest extends InterfaceDetailsTest
{

  
  /**
   * Looked up by deviceIP in the constructor; computeMeasures calls analyze() on it before reading
   * ifSrcAggregator.
   */
  FlowAnalyzer flowAnalyzer;
  /**
   * Interface by source aggregation; every published row comes from its sorted lists and interface
   * totals.
   */
  InterfaceGroupAggregator ifSrcAggregator;
  /**
   * Interface by source, destination and port aggregation; only getIfDDValues reads it.
   */
  InterfaceGroupAggregator ifSrcDstPortAggregator;
  /**
   * 8 bits per byte divided by 1000, so octets times this give kilobits, e.g. 1,500,000 octets
   * gives 12,000.
   */
  private final static double BYTES_TO_KBYTES= 0.008;
  /**
   * Octets times this give kilobytes.
   */
  private final static double BYTES_TO_KB= 0.001 ;

  /**
   * Number of sources kept per interface by uploadMeasures (Report_Top_N_Flows); a value that
   * fails to parse falls back to 5.
   */
  private int reportLimit = 5;
  /**
   * Comma-separated patterns from Exclude_Interfaces; checkWithExcludeIfacesList reads them only
   * when showAllInterfaces is false.
   */
  private String interface_exclude = "none";
  private String srcInclude = "none";
  private boolean showAllInterfaces = true;
  /**
   * When true, interface labels take the form typeName>ifName.
   */
  boolean showAllInterfacestype = true;
  private String interfacestype_exclude = "yes";
  /**
   * computeMeasures only ever sets these three flags to true, so once a table was seen non-empty
   * its flag stays set in later cycles.
   */
  private boolean isIfaceNameAvailable = false;
  private boolean isIfaceTypeAvailable = false;
  private boolean isIfaceSpeedAvailable = false;

  private String deviceIP;
  /**
   * Field initializers run after super(args) returns, so this reads the measurePeriod the parent
   * left; integer division truncates, e.g. 300000 gives 300, and every rate below divides by it.
   */
  private int testFrequency = (int)(this.measurePeriod)/1000 ;
  
  /**
   * Filled by getInterfaceDetails; indexes 0, 1 and 2 hold the name, speed and type tables, each
   * keyed by the ifIndex as a string.
   */
  public ArrayList interfaceDetailsList = new ArrayList();
  public Hashtable interfaceNamesTable = new Hashtable();
  public Hashtable interfaceSpeedTable = new Hashtable();
  public Hashtable interfaceTypeTable = new Hashtable();
  
  /**
   * Include_Sources entries split by form: single addresses here, from-to ranges in ipRange,
   * prefix* groups in ipGroup.
   */
  private List<String> singleIP= new ArrayList<String>();
  private List<String> ipRange = new ArrayList<String>();
  private List<String> ipGroup = new ArrayList<String>();
  private  boolean showHostNames = false;
  /**
   * 0 means inbound only (the default), 1 means out_traffic, 2 means both_traffic; it selects
   * which columns uploadMeasures fills and is passed to the port aggregator.
   */
  private int showTraf = 0;
  
	// To show  destination description for Top_N_flows_per_interface
  private int showDDForTopTopN = 3;
  /**
   * Maps an interface label to the list of source labels that uploadMeasures recorded for it, up
   * to showDDForTopTopN per upload.
   */
  public HashMap topNflows_DD = new HashMap();
  
  /**
   * True multiplies interface speeds by 1000 before utilization and false divides them by 1000;
   * any value except no or false, including none, sets it true.
   */
  private boolean useExtension = false;
  /**
   * When non-null and not none, computeMeasures fetches the SNMP interface tables each cycle.
   */
  private String snmpCommunity = null;
  
	/**
	 * Free test maps for next cycle.
	 */
	public void freeTest()
	{
		// Assigns a new map rather than clearing, so a reference obtained earlier keeps the
		// previous cycle's contents.
		this.topNflows_DD = new HashMap();
	}  
	
  
   public SpecificSrcTest(String[] args)
   {
	   super(args);
	   
	   setMeasureCount(measureCount);
	   isNewDynamicInfoTest = true;

       String ifName = null;
       InetAddress dIP = null;

       try {
            dIP = InetAddress.getByName(targetHost);
            // InetAddress.toString gives hostname/literal, so the text after the slash is the
            // numeric address; if the lookup fails, deviceIP stays null.
            deviceIP = dIP.toString().substring(dIP.toString().indexOf("/") + 1);
        } catch (UnknownHostException e) {
            System.err.println("unknown host '" + targetHost);
        }



       interface_exclude = getValueForParam("Exclude_Interfaces");        
       // none or null, in any case, keeps every interface; any other value turns on exclusion
       // filtering.
       if (!(interface_exclude == null) && !(interface_exclude.trim().equalsIgnoreCase("none"))
       &&  !(interface_exclude.trim().equalsIgnoreCase("null"))) {
            showAllInterfaces = false;
        }

       
       srcInclude = getValueForParam("Include_Sources"); 
       if (!(srcInclude == null) && !(srcInclude.trim().equalsIgnoreCase("none"))
    	      && !(srcInclude.trim().equalsIgnoreCase("null"))) {
        	
           StringTokenizer srcIncInTokens = new StringTokenizer(srcInclude,",");
           int  n = srcIncInTokens.countTokens();
        	for(int i = 0 ; i < n ; i++){
        	String srcIncluded = (srcIncInTokens.nextToken()).trim();
        	if(srcIncluded.indexOf("-") >0){
        		ipRange.add(srcIncluded);
        	}else if(srcIncluded.indexOf("*") >0 ){
               	   ipGroup.add(srcIncluded);
        	}else{
        		singleIP.add(srcIncluded);
        	}

           }
        }  else {
               // Normalizes a null value to none so uploadMeasures can compare srcInclude without
               // a null check.
               srcInclude = "none";
           }

       String topNflows = getValueForParam("Report_Top_N_Flows"); 
        if (!(topNflows == null) && !(topNflows.trim().equalsIgnoreCase("none"))
           && !(topNflows.trim().equalsIgnoreCase("null"))) {
            try {
               // parseInt does not trim, so a value with surrounding spaces takes the fallback of
               // 5.
               reportLimit = Integer.parseInt(topNflows);
            } catch (Exception e) {
               reportLimit = 5;
          }
        } 
        
        String topNflowsDD = getValueForParam("Show_dd_for_top_Top_N_Flows"); 
         if (!(topNflowsDD == null) && !(topNflowsDD.trim().equalsIgnoreCase("none"))
            && !(topNflowsDD.trim().equalsIgnoreCase("null"))) {
             try {
                showDDForTopTopN = Integer.parseInt(topNflowsDD);
             } catch (Exception e) {
            	 showDDForTopTopN = 3;
           }
         } 
        
        interfacestype_exclude = getValueForParam("Report_By_Interface_Type"); 
        
        // Any value other than none, null or yes turns type prefixes off.
        if (!(interfacestype_exclude == null) && !(interfacestype_exclude.trim().equalsIgnoreCase("none"))
              && !(interfacestype_exclude.trim().equalsIgnoreCase("null"))
              && !(interfacestype_exclude.trim().equalsIgnoreCase("yes"))) {
           showAllInterfacestype = false;
           
       }
        
       
        String showHostNames_str =  getValueForParam("Show_host_names");
        if(showHostNames_str != null && (showHostNames_str.trim().equalsIgnoreCase("yes") 
          || showHostNames_str.trim().equalsIgnoreCase("true")) ){
           showHostNames = true;
        }

        String show_traf = getValueForParam("Show_traffic");
        // Any other value leaves showTraf at 0, the inbound view.
        if(show_traf!= null && show_traf.trim().equalsIgnoreCase("out_traffic")){
        	showTraf = 1;
        }else if(show_traf!= null &&  show_traf.trim().equalsIgnoreCase("both_traffic")){
        	showTraf = 2;
        }
        
       String extension = getValueForParam("useExtension");
       if (!(extension == null) && extension.length() > 0 &&
              (extension.equalsIgnoreCase("no") || extension.equalsIgnoreCase("false")) ) {
               useExtension = false;
     } else  {
          useExtension = true;
      } 
        
 	  // The analyzer gets the period in seconds, the same testFrequency that divides the rates
 	  // computed in uploadMeasures.
 	  flowAnalyzer = FlowAnalyzer.getInstance(deviceIP, ComponentType.NETFLOW);
 	  flowAnalyzer.setFrequency(testFrequency);
 	  ifSrcAggregator = (InterfaceGroupAggregator)flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_MATRIX);
 	  ifSrcDstPortAggregator = (InterfaceGroupAggregator)flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX);
 	  snmpCommunity = getValueForParam("snmpCommunity");
 
   }

   
	public void computeMeasures(Hashtable hashtable_rel)
	{     
	    // Without a usable community, the tables from earlier cycles are kept; they start out
	    // empty.
	    if (!(snmpCommunity == null) && !(snmpCommunity.trim().equalsIgnoreCase("none"))) {
		       this.interfaceDetailsList = getInterfaceDetails(deviceIP, measurePeriod);
		      }

	    
	    // The size check requires all three tables, since indexes 0 to 2 are read.
	    if( this.interfaceDetailsList != null && this.interfaceDetailsList.size() >= 3){
	    		  this.interfaceNamesTable= (Hashtable)this.interfaceDetailsList.get(0);
	    	      this.interfaceSpeedTable=(Hashtable)this.interfaceDetailsList.get(1);
	    	      this.interfaceTypeTable=(Hashtable)this.interfaceDetailsList.get(2);
	    	  }

	    
	    // A missing table only logs a warning; labels then fall back to ifIndex:N or ifType:N, and
	    // a missing speed leaves utilization at -5.
	    if (!(interfaceTypeTable == null) && interfaceTypeTable.size() > 0) {
	        isIfaceTypeAvailable = true;
	    } else {
	   logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface type");
	  }

	    if (!(interfaceNamesTable == null) && interfaceNamesTable.size() > 0) {
	        isIfaceNameAvailable = true;
	    } else {
	        logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface name");
	    }

	    if (!(interfaceSpeedTable == null) && interfaceSpeedTable.size() > 0) {
	        isIfaceSpeedAvailable = true;
	    } else {
	        logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface speed");
	    }
	    
	    
		// Runs the analysis whose results are read from ifSrcAggregator below.
		flowAnalyzer.analyze();

		if (ifSrcAggregator!= null) {

	    int []       interfaceIDs   = ifSrcAggregator.getInterfaceIDs(); // Get Group of InterfaceID as a int[] 
	    if(interfaceIDs != null){
	        // With no exclusions, every interface whose sorted list is non-empty is published.
	        if (showAllInterfaces) {

	            String        ifIndex = "", ifName = "";
	            double        ifSpeed = 0.0;
				for(int i = 0; i < interfaceIDs.length; i++)
				{
              long []     ifData         = ifSrcAggregator.getTotalValues(interfaceIDs[i]); // To get data for a given InterfaceID
              List        elements = ifSrcAggregator.getSortedList(interfaceIDs[i],0);    // Get  list of sorted Table entries for given Interface
              if(elements!= null && !elements.isEmpty()){
            ifIndex = Integer.toString(interfaceIDs[i]);
            ifName = "ifIndex:" + ifIndex;
            String ifType = "ifType:"+ ifIndex;
						// Labels become typeName>ifName with per-part fallbacks, e.g. index 3 with
						// no type entry and name Gi0/1 gives ifType:3>Gi0/1; when the name table
						// is empty, the type table is not consulted and the label is
						// ifType:N>ifIndex:N.
						if(showAllInterfacestype ){
							if(isIfaceNameAvailable){	 
						ifName = (String) interfaceNamesTable.get(ifIndex);
						String typeName = (String) interfaceTypeTable.get(ifIndex);
						
						if(typeName == null || typeName.length() == 0)
							 typeName = "ifType:"+ ifIndex;
						
							 if(ifName == null || ifName.length() == 0)
								 ifName = "ifIndex:" + ifIndex; 
            	 
				         ifName = typeName +">" +ifName;
				                              }else{
				                           
				                    	 ifName = ifType+">ifIndex:" + ifIndex; 
				                              }
							
						}else{
							
                  // Without type prefixes the bare name is used, falling back to ifIndex:N.
                  ifName = (String) interfaceNamesTable.get(ifIndex);
                  if(ifName == null || ifName.length() == 0){
                  	ifName = "ifIndex:" + ifIndex; 
                                                        }	
						}
							// time to process ifspeed data
				 if(isIfaceSpeedAvailable){
                String ifSpeedStr = (String) interfaceSpeedTable.get(ifIndex);
                   if(ifSpeedStr != null && ifSpeedStr.length() > 0){
		try{ifSpeed = Double.parseDouble(ifSpeedStr);}catch(NumberFormatException n){}
                          }
				 }
					uploadMeasures(elements,ifData,ifName,ifSpeed);
            // Reset so the next interface does not inherit this interface's speed.
            ifName = "";
            ifSpeed = 0.0;
          }

				}

	        } else {
		    int InterfaceCount = 0;

		    // Exclusion branch with names available: labels are built as in the branch above, then
		    // matched against the exclusion list.
		    if (isIfaceNameAvailable) {
	          String        ifIndex = "", ifName = "";
	          double        ifSpeed = 0.0;
			for(int i = 0; i < interfaceIDs.length; i++)
			{
                                ifIndex = Integer.toString(interfaceIDs[i]);
                                ifName = (String) interfaceNamesTable.get(ifIndex);
                                String ifType = "ifType:"+ ifIndex;
				
        					if(showAllInterfacestype ){
        						if(isIfaceNameAvailable){	 
              ifName = (String) interfaceNamesTable.get(ifIndex);
              String typeName = (String) interfaceTypeTable.get(ifIndex);

              if(typeName == null || typeName.length() == 0)
          		typeName = "ifType:"+ ifIndex;

          	       if(ifName == null || ifName.length() == 0)
          		ifName = "ifIndex:" + ifIndex; 
                                          
                                    ifName = typeName +">" +ifName;
                                }else{
                             
                               ifName = ifType+">ifIndex:" + ifIndex; 
                                }
                      	
                      }else{
                      	
                      	if(isIfaceNameAvailable){
                                               ifName = (String) interfaceNamesTable.get(ifIndex);
                                               if(ifName == null || ifName.length() == 0){
                                                 ifName = "ifIndex:" + ifIndex; 
                                                                }
                                       }else{
                                                ifName = "ifIndex:" + ifIndex; 
                                       }
                        }
      		    // checkWithExcludeIfacesList returns true on a match, so only labels that match no
      		    // pattern are published.
      		    boolean reportThis = true;
				reportThis = checkWithExcludeIfacesList(ifName);
						if (!reportThis) {
                                         ifSpeed = 0.0;
                                         if(isIfaceSpeedAvailable){
                                             String ifSpeedStr = (String) interfaceSpeedTable.get(ifIndex);
                                                if(ifSpeedStr != null && ifSpeedStr.length() > 0){
						    try{ifSpeed = Double.parseDouble(ifSpeedStr);}catch(NumberFormatException n){}
                                            }
                                         }
                                     long []     ifData         = ifSrcAggregator.getTotalValues(interfaceIDs[i]); // To get data for a given InterfaceID
                                     List        elements = ifSrcAggregator.getSortedList(interfaceIDs[i],0);    // Get  list of sorted Table entries for given Interface
                                     if(elements!= null && !elements.isEmpty()){
						    uploadMeasures(elements,ifData,ifName,ifSpeed);
                                                    ifName = "";
                                                    ifSpeed = 0.0;
                                     }
						}
					    }
				
				} else {
     
                        // Names unavailable: the label is ifIndex:N, still prefixed with the type
                        // table entry when type prefixes are on, e.g. ifType:3>ifIndex:3 when the
                        // entry is missing.
                        long []     ifData = null;
                        String ifName = "";
                        String ifType = "";
                        String ifType_name = "";
                        double        ifSpeed = 0.0;
			List        elements = null;
			for(int i = 0; i < interfaceIDs.length; i++)
			{
				String ifIndex = Integer.toString(interfaceIDs[i]);
                              ifName = "ifIndex:" + ifIndex;
                              ifType = (String) interfaceTypeTable.get(ifIndex);
				
				boolean  reportThis = true;
					
    					if(showAllInterfacestype){
                            if(ifType == null || ifType.length() == 0)
                                   ifType = "ifType:"+ ifIndex;
                           ifType_name = ifType+">"+ifName;
    					}else{
                               ifType_name = ifName;
    					}
				// Exclusion patterns are matched against the full label, type prefix included.
				reportThis = checkWithExcludeIfacesList(ifType_name);
					
					if (!reportThis) {
                                        ifSpeed = 0.0;
                                        if(isIfaceSpeedAvailable){
                                            String ifSpeedStr = (String) interfaceSpeedTable.get(ifIndex);
                                               if(ifSpeedStr != null && ifSpeedStr.length() > 0){
					                              try{ifSpeed = Double.parseDouble(ifSpeedStr);}
					                              catch (NumberFormatException n){}
                                            }
                                        }
				ifData         = ifSrcAggregator.getTotalValues(interfaceIDs[i]); // To get data for a given InterfaceID
				elements = ifSrcAggregator.getSortedList(interfaceIDs[i],0);    // Get  list of sorted Table entries for given Interface
                                        if(elements!= null && !elements.isEmpty()){
					                 uploadMeasures(elements,ifData,ifType_name,ifSpeed);  // Time to publish measurements for a specific interfaceID
                                                         ifName = "";
                                                         ifType_name = "";
                                                         ifType = "";
                                                         ifSpeed = 0.0;
                                        }
					}
				 }
		    }
	    }
	    }
	  }
	}
	   
	/**
	 * Publishes one row per source for an interface. Only sources accepted by isSourceInclude are
	 * kept; with Include_Sources unset ("none"), every source is kept.
	 */
	private void uploadMeasures(List list,long[] netflowstData, String ifType_name, double ifSpeed ) {
            try{

            boolean  reportThis  = true;
            List traffList = new ArrayList();
            Iterator iter = list.iterator();

	  // The filter keeps the order produced by getSortedList, so truncating afterwards keeps the
	  // leading sources.
	  while (iter.hasNext()) {
            AggregateItem  aggregateItem = (AggregateItem)iter.next();
            String name                  = aggregateItem.getGroupByElements()[0].toString();
            // With an include list, reportThis is set for each item; with "none" it stays true.
            if(!srcInclude.equalsIgnoreCase("none")){
            reportThis = isSourceInclude(name);
            }
            if(reportThis){
              traffList.add(aggregateItem);
                   }
            }
            // Returns a view of the first reportLimit matches, or all of them if fewer matched;
            // e.g. a limit of 5 with 3 matches keeps 3.
            traffList = getTopN(traffList, reportLimit);
            if(traffList != null && !traffList.isEmpty()){
	    iter = traffList.iterator();
            
	    long sumInOctets = 0;
	    long sumOutOctets = 0;
	    long sumInPackets = 0;
	    long sumOutPackets = 0;

	    // Interface totals from getTotalValues, read as in octets, out octets, in packets and out
	    // packets.
	    long sumIn_Acc_Octets = netflowstData[0];
	    long sumOut_Acc_Octets = netflowstData[1];
	    long sumIn_Acc_Packets = netflowstData[2];
	    long sumOut_Acc_Packets = netflowstData[3];
	    
	    // Share denominator covering all traffic on the interface, not just the sources reported.
	    long sumTotalAcc_Octets = (sumIn_Acc_Octets + sumOut_Acc_Octets);
           // Utilization below divides kilobits per second by this value; with useExtension, 100
           // becomes 100,000, and without it, 100,000 becomes 100.
           ifSpeed = (useExtension)?(ifSpeed * 1000):(ifSpeed / 1000);
	    
	    // -5.0 marks a value that could not be computed; when ifSpeed is not positive, utilization
	    // stays -5 for every row.
	    double inOpcap = -5.0, outOpcap = -5.0;
	    double inUtil  = -5.0, outUtil  = -5.0;
	    		    
	    // Counts sources added to topFlows during this call.
	    int count = 1;

	    
		// Appends to any list already stored under this label during the current cycle.
		List topFlows = (ArrayList)topNflows_DD.get(ifType_name);
		if(topFlows == null)
		   topFlows = new ArrayList();

	     
	    while (iter.hasNext()) {

	      AggregateItem aggregateItem = (AggregateItem)iter.next();
	      // IP address (String) - source address of each aggregate
	      String topFlowIP = aggregateItem.getGroupByElements()[0].toString();
	      aggregateItem.getInput();
	      aggregateItem.getOutput();
	      double inOctets = aggregateItem.getInOctets();
              double outOctets = aggregateItem.getOutOctets();
              double inPackets = aggregateItem.getInPackets();
              double outPackets = aggregateItem.getOutPackets();
              double totalPackets = inPackets + outPackets;

              // Kilobits per second, e.g. 1,500,000 octets over 300 s gives 1,500,000 × 0.008 /
              // 300 = 40.
              inOpcap = ((inOctets * BYTES_TO_KB * 8) / testFrequency);
              outOpcap = ((outOctets * BYTES_TO_KB * 8) / testFrequency);

              // share of the interface's total traffic (%)
              double inShare = -5.0, outShare = -5.0, totalShare = -5.0;
              // e.g. 250,000 in octets on an interface total of 1,000,000 gives 25%; with a zero
              // total, all shares stay -5.
              if (sumTotalAcc_Octets > 0) {
                inShare  = (inOctets / sumTotalAcc_Octets) * 100;
                outShare = (outOctets / sumTotalAcc_Octets) * 100;
                totalShare = inShare + outShare;
              }

              double totalUtil = -5.0;
              if (ifSpeed > 0) {
		// e.g. 40 kbps inbound over an ifSpeed of 100 gives 40%.
		inUtil   = (((inOctets * BYTES_TO_KBYTES)/testFrequency)/ifSpeed) *100;
                outUtil  = (((outOctets * BYTES_TO_KBYTES)/testFrequency)/ifSpeed) *100;
                totalUtil = inUtil + outUtil;
                   }
		
               if(showHostNames){
                EgDnsManager dns = getDnsManagerInstance();
                 // The resolved name replaces the address both in topFlows and in the measure key.
                 topFlowIP = dns.getHostName(topFlowIP);
                    }
               
              String dest_str = topFlowIP;
		  // Only the first showDDForTopTopN sources, in sorted order, are recorded.
		  if(count <= showDDForTopTopN){
			  topFlows.add(dest_str);
			  count++;
		  }
		 
               sumInPackets = (long)(sumInPackets + inPackets);
               sumOutPackets = (long)(sumOutPackets + outPackets);

               sumInOctets = (long)(sumInOctets + inOctets);
               sumOutOctets = (long)(sumOutOctets + outOctets);

	    //flowSize in Kilo Bytes
	    double outKB_perSec = round(outOctets * BYTES_TO_KB);
	    double inKB_perSec = round(inOctets * BYTES_TO_KB);
	    double totalKB_perSec = inKB_perSec + outKB_perSec;
	    ArrayList data = new ArrayList();
	    // Inbound view: out columns are -5, inbound zeros become -5, and the total columns still
	    // combine both directions.
	    if(showTraf == 0 ){
              data.add(new Double(( inKB_perSec == 0.0) ? -5.0 : inKB_perSec));         //In traffic (KBytes)
              data.add(new Double(-5.0));                   //Out traffic (KBytes)
	      data.add(new Double(totalKB_perSec));         //Total traffic (KBytes)
	      data.add(new Double((inPackets == 0.0 )? -5.0 : inPackets));		 //In Packets
	      data.add(new Double(-5.0));		 //Out Packets
	      data.add(new Double(totalPackets));  	 //Total Packets
	      data.add(new Double((inOpcap == 0.0) ? -5.0 : inOpcap));      		 //In CAPACITY (Kbps)
	      data.add(new Double(((inPackets / testFrequency) == 0.0) ? -5.0 : (inPackets / testFrequency)));	 //In PPS
	      data.add(new Double(-5.0)); //Out CAPACITY (Kbps)
	      data.add(new Double(-5.0));	 //Out PPS
	      data.add(new Double(inOpcap + outOpcap));     //Total Capacity (Kbps)
	      data.add(new Double((inPackets / testFrequency) + (outPackets / testFrequency)));      		 //Total PPS
	      data.add(new Double(((inShare == 0.0 ) ? -5.0 : inShare)));     //In share of interface traffic (%)
	      data.add(new Double(-5.0)); //Out share of interface traffic (%)
	      data.add(new Double(totalShare));    //Total share of interface traffic (%)
	      data.add(new Double(((inUtil == 0.0) ? -5.0 : inUtil)));     //In Utilization (%)
	      data.add(new Double((-5.0)));            //Out Utilization (%)
	      data.add(new Double(totalUtil)); //Total Utilization (%)
	    }else if(showTraf == 1){
	      data.add(new Double(-5.0));                   //In traffic (KBytes)
              data.add(new Double(( outKB_perSec == 0.0) ? -5.0 : outKB_perSec));         //Out traffic (KBytes)
	      data.add(new Double(totalKB_perSec));         //Total traffic (KBytes)
	      data.add(new Double(-5.0));		 //In Packets
	      data.add(new Double(( outPackets == 0.0 )? -5.0 : outPackets));		 //Out Packets
	      data.add(new Double(totalPackets));  	 //Total Packets
	      data.add(new Double(-5.0));      		 //In CAPACITY (Kbps)
	      data.add(new Double(-5.0));	 //In PPS
	      data.add(new Double((outOpcap == 0.0)? -5.0 : outOpcap));                    //Out CAPACITY (Kbps)
	      data.add(new Double(((outPackets / testFrequency) == 0.0) ? -5.0 : (outPackets / testFrequency) ));	 //Out PPS
	      data.add(new Double(inOpcap + outOpcap));     //Total Capacity (Kbps)
	      data.add(new Double((inPackets / testFrequency) + (outPackets / testFrequency)));      		 //Total PPS
	      data.add(new Double(-5.0));     //In share of interface traffic (%)
	      data.add(new Double((( outShare == 0.0) ? -5.0 : outShare )));     //Out share of interface traffic (%)
	      data.add(new Double(totalShare));    //Total share of interface traffic (%)
	      data.add(new Double(-5.0));     //In Utilization (%)
	      data.add(new Double((( outUtil == 0.0) ? -5.0 : outUtil)));            //Out Utilization (%)
	      data.add(new Double(totalUtil)); //Total Utilization (%)
    
	    }else{
            data.add(new Double(inKB_perSec));            //In traffic (KBytes)
            data.add(new Double(outKB_perSec));           //Out traffic (KBytes)
	    data.add(new Double(totalKB_perSec));         //Total traffic (KBytes)
	    data.add(new Double(inPackets));              //In Packets
	    data.add(new Double(outPackets));             //Out Packets
	    data.add(new Double(totalPackets));           //Total Packets
	    data.add(new Double(inOpcap));                    //In CAPACITY (Kbps)
	    data.add(new Double((inPackets / testFrequency)));         //In PPS
	    data.add(new Double(outOpcap));           //Out CAPACITY (Kbps)
	    data.add(new Double((outPackets / testFrequency)));        //Out PPS
	    data.add(new Double(inOpcap + outOpcap));     //Total Capacity (Kbps)
	    data.add(new Double((inPackets / testFrequency) + (outPackets / testFrequency)));      		 //Total PPS
	    data.add(new Double(inShare));     //In share of interface traffic (%)
	    data.add(new Double(outShare));    //Out share of interface traffic (%)
	    data.add(new Double(totalShare));    //Total share of interface traffic (%)
	    data.add(new Double(inUtil));     //In Utilization (%)
	    data.add(new Double(outUtil));            //Out Utilization (%)
	    data.add(new Double(totalUtil)); //Total Utilization (%)
	    }
	    addNewMeasure(ifType_name + "!" + topFlowIP, data); 

          }

        // Stored for each interface that produced rows; the list is empty when showDDForTopTopN is
        // 0 or less.
        topNflows_DD.put(ifType_name,topFlows );
             }
            }catch(Exception e){
                // An exception here ends the rows for this interface only; computeMeasures carries
                // on with the next interface.
                e.printStackTrace();
        }
    }
    

 /**
  * Tries single addresses, then prefix groups, then ranges, and returns true at the first match.
  */
 private boolean isSourceInclude(String src) {
	   
     boolean isSourceInSingleIP= false;
     boolean isSourceInIpRange= false;
     boolean isSourceInIpGroup= false;
   
   for(String addr :  singleIP ){
           // Both sides are resolved and compared as numbers rather than as text.
           isSourceInSingleIP = compareIP(addr,src);
           if(isSourceInSingleIP){
                   return true;
           }
   }
   
   for(String ipPrefix :  ipGroup ){
       
       // Plain case-sensitive string prefix: the entry 10.1* gives prefix 10.1, which also matches
       // 10.100.0.7.
       String prefix = ipPrefix.substring(0, ipPrefix.indexOf("*")) ;
       if (src.regionMatches(0,prefix,0,prefix.length())) {
                   return true;
           }
   }
   
   for(String ipRange :  ipRange ){
           String from = ipRange.substring(0, ipRange.indexOf("-")).trim();
           String to = ipRange.substring(ipRange.indexOf("-") + 1,ipRange.length()).trim();
           isSourceInIpRange = compareIP(from, to,src);
           if(isSourceInIpRange){
                   return true;
           }    
   }
   
   return isSourceInSingleIP || isSourceInIpRange || isSourceInIpGroup;
    }

    /**
     * If any bound or the address cannot be resolved, a configuration error is printed and the
     * result is no match.
     */
    private boolean compareIP(String lowerIP, String higherIP, String actualIp) {
        try {
             long  lowID = ipToLong(InetAddress.getByName(lowerIP));
           long highID = ipToLong(InetAddress.getByName(higherIP));
           long actualID = ipToLong(InetAddress.getByName(actualIp));
       
           return(actualID >= lowID && actualID <= highID );
        } catch (UnknownHostException e) {
           System.err.println("Configuration Error!! Please configure valid source address to include");
          return false;
        }

           }
    
     
    /**
     * True when both resolve to the same numeric address; unresolvable input is treated as no
     * match.
     */
    private boolean compareIP(String Ip1, String Ip2) {
        try {
            long  id1 = ipToLong(InetAddress.getByName(Ip1));
                long id2 = ipToLong(InetAddress.getByName(Ip2));
                
                return(id1 == id2);
        } catch (UnknownHostException e) {
                System.err.println("Configuration Error!! Please configure valid source address to include");
                return false;
        }

           }
    
    public static long ipToLong(InetAddress ip) {
        byte[] octets = ip.getAddress();
        long result = 0;
        for (byte octet : octets) {
            result <<= 8;
            result |= octet & 0xff;
        }
        return result;
    }

    
    
    public boolean 	checkWithExcludeIfacesList(String ifName){

	    boolean reportThis = false;

	    int iTokenCount;
	    StringTokenizer st = new StringTokenizer(interface_exclude,",");
	    iTokenCount = st.countTokens();
	    for (int i=0; i< iTokenCount; i++)
	    {
	        String excl = st.nextToken().trim();
	        if (excl.equalsIgnoreCase(ifName)) {
	            reportThis = true;
	            break;
	        } else if(excl.indexOf("/*") >0){
	  
	           String prefix = excl.substring(0, excl.indexOf("/*") +1) ;
	            if (ifName.regionMatches(true,0,prefix,0,prefix.length())) {
	               reportThis = true;
	               break;
	           }
	         }else if (excl.indexOf("*") >0){
	              // An entry with a star that also contains a slash elsewhere, e.g. a/b*, matches
	              // only by exact name.
	              if  (excl.indexOf("/") < 0){
	              String prefix = excl.substring(0, excl.indexOf("*")) ;
	              if (ifName.regionMatches(true,0,prefix,0,prefix.length())) {
	                  reportThis = true;
	                  break;
	              }
	          }
	        }
	    }
        return reportThis;
    }

    /**
     * Returns a subList view of topList, capped at n entries; an empty list is returned unchanged.
     */
    private List<AggregateItem> getTopN(List<AggregateItem> topList,int n){
         int traffic_size = topList.size() ;
        if(traffic_size ==0 ){
        	return topList;
        }
        int max_traf=n; 
        if(n > traffic_size)
              {
                 max_traf = traffic_size;
              }
      return topList.subList(0,max_traf);
}

 /**
  * Top 10 destination and port entries for one interface, with showTraf passed through; returns an
  * empty list when the aggregator is absent.
  */
 public List<AggregateItem> getIfDDValues(int ifIndex){
       List<AggregateItem> ifRawData = new ArrayList<AggregateItem>();
       if(ifSrcDstPortAggregator != null){
           ifRawData = ifSrcDstPortAggregator.getTopN(ifIndex, 10, showTraf);
          
       }
      
       return ifRawData;
   }

 public boolean isShowHostNames() {
        return showHostNames;
    }    
 
  /**
   * Returns the inherited dns field, which uploadMeasures uses when showHostNames is set.
   */
  public EgDnsManager  getDnsManagerInstance(){
        return dns;
    }

	/**
	 * Rounds to two decimals, e.g. 123.456 gives 123.46.
	 */
	private double round(double val) {
             return Math.round(val * 100D) / 100D;
	}  
	
	
	/**
	 * Runs one cycle from the command line: construct the test, then call computeMeasures once.
	 */
	public static void main(String[] args) {
		SpecificSrcTest test = new SpecificSrcTest(args);
		Hashtable results = new Hashtable();
		test.computeMeasures(results);
	}
}
