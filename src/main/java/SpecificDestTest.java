/*
 * Builds per-interface, per-destination traffic measures from NetFlow data for one device. The
 * constructor reads the test's parameters, resolves the target host to an IP literal and enables
 * two aggregation tasks on that device's flow analyzer. Each computeMeasures call may refresh the
 * interface name, speed and type tables, runs the analyzer, composes a display name for each
 * interface and skips excluded interfaces. uploadMeasures then filters destinations against the
 * include list, keeps the top N and adds one measure of 18 values per interface and destination.
 * It also records the leading destinations per interface in topNflows_DD until freeTest replaces
 * that map.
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
 * The superclass supplies targetHost, measurePeriod, entity, dns and the parameter, logging and
 * measure helpers used here.
 */
public class SpecificDestTest extends InterfaceDetailsTest {

	/**
	 * One analyzer per device IP, obtained in the constructor; computeMeasures calls analyze() on
	 * it before reading ifDstAggregator.
	 */
	FlowAnalyzer flowAnalyzer;
	/**
	 * Groups flows by interface and destination; its sorted lists and totals feed uploadMeasures.
	 */
	InterfaceGroupAggregator ifDstAggregator;
	/**
	 * Feeds only getIfDDValues, which asks it for the top flows of one interface.
	 */
	InterfaceGroupAggregator ifSrcDstPortAggregator;

	/**
	 * 8/1000 turns a byte count into kilobits: 1500 bytes gives 12 Kb.
	 */
	private static final double bytesToKb = 8d /1000; // From bytes to Kb and from Kb to Kilobits
	private static final double bytesToKB = 1d /1000; // From bytes to KB

	/**
	 * Maximum number of destinations reported per interface; a value that does not parse falls
	 * back to 5.
	 */
	private int reportLimit = 5; 
	private String interface_exclude = "none";
	private String dstInclude = "none";
	private String interfacestype_exclude = "yes";
	private boolean showAllInterfaces = true;
	/**
	 * False only when Report_By_Interface_Type is set to something other than none, null or yes;
	 * while true, interface names take the form "type>name".
	 */
	boolean showAllInterfacestype = true;
	private boolean isIfaceNameAvailable = false;
	private boolean isIfaceTypeAvailable = false;
	private boolean isIfaceSpeedAvailable = false;
	private String deviceIP;
	/**
	 * Runs after super(arg) returns. The cast binds to measurePeriod, so the division is on ints:
	 * 300000 gives 300, and 1500 truncates to 1. Every rate below divides by this value.
	 */
	private int testFrequency = (int)measurePeriod/1000;  // Convert into Seconds
	/**
	 * Index 0 holds interface names, 1 speeds and 2 types, each keyed by the interface index as a
	 * string.
	 */
	public ArrayList interfaceDetailsList = new ArrayList();  // This will store the group details of interface

	public Hashtable interfaceNamesTable = new Hashtable();
	public Hashtable interfaceSpeedTable = new Hashtable();
	public Hashtable interfaceTypeTable = new Hashtable();

	// Destination include filters: single IPs, IP ranges and '*' groups
	private List<String> singleIP = new ArrayList<String>();
	private List<String> ipRange = new ArrayList<String>();
	private List<String> ipGroup = new ArrayList<String>();

	private boolean showHostNames = false;
	private int showTraf = 0;
	/**
	 * Number of leading destinations per interface copied into topNflows_DD.
	 */
	private int showDDForTopTopN = 3;
	/**
	 * Maps an interface display name to the list of destinations recorded for it; uploadMeasures
	 * appends to that list on every call.
	 */
	public HashMap topNflows_DD = new HashMap();
	private boolean useExtension = false;

	private String snmpCommunity = null;

	// Resets the test
	public void freeTest() {
		// Replacing the map drops the destination lists that uploadMeasures would otherwise keep
		// appending to.
		topNflows_DD = new HashMap(); 
	}

	/**
	 * Parameters are read once here. A missing value, or "none" or "null", leaves the field
	 * defaults in place.
	 */
	public SpecificDestTest(String[] arg) {

		super(arg);

		setMeasureCount(measureCount); 
		isNewDynamicInfoTest = true;

		Object netflowDetails = null;
		try {
			InetAddress targetAddress = InetAddress.getByName(this.targetHost);
			this.deviceIP = targetAddress.toString().substring(targetAddress.toString().indexOf("/")+1);
		} catch (UnknownHostException un) {
			System.err.println("unknown host '"+ targetHost);
		}

		// Get the interfaces which needs to be excluded by this test applet.
		interface_exclude = getValueForParam("Exclude_Interfaces");
		// When an exclude list is given, computeMeasures takes the branch that checks every
		// composed interface name against it.
		if (interface_exclude != null
				&& !interface_exclude.trim().equalsIgnoreCase("none")
				&& !interface_exclude.trim().equalsIgnoreCase("null")) 
			showAllInterfaces = false;

		// To get the Destinations to be included.
		dstInclude = getValueForParam("Include_Destinations");				
		if (dstInclude != null
				&& !dstInclude.trim().equalsIgnoreCase("none")
				&& !dstInclude.trim().equalsIgnoreCase("null")) 
		{
			StringTokenizer tokens = new StringTokenizer(dstInclude,(","));
			int numDestinations = tokens.countTokens();				
			for (int i = 0; i < numDestinations; i++) {
				String dst = tokens.nextToken().trim();
				// A '-' or '*' must follow at least one character to count. A token that has both
				// goes to the range list, because '-' is tested first.
				if(dst.indexOf("-")>0)
					ipRange.add(dst);
				else if(dst.indexOf("*")>0)
					ipGroup.add(dst);
				else
					singleIP.add(dst);
			}
		} else {
			dstInclude = "none";	
		}        	

		// To get the number of TOP N destinations to show up.
		String top_N_limit = getValueForParam("Report_Top_N_Flows");
		if (top_N_limit != null
				&& !top_N_limit.trim().equalsIgnoreCase("none")
				&& !top_N_limit.trim().equalsIgnoreCase("null")) 
		{
			try {
				// Input such as "ten" throws NumberFormatException, which the catch turns back
				// into the default of 5.
				reportLimit = Integer.parseInt(top_N_limit);
			} catch(Exception e) {
				reportLimit = 5;
			}
		}

		// Number of top flows whose destinations are kept for detailed diagnosis.
		String showDDForTopTopNLimit = getValueForParam("Show_dd_for_top_Top_N_Flows");
		if (showDDForTopTopNLimit != null
				&& !showDDForTopTopNLimit.trim().equalsIgnoreCase("none")
				&& !showDDForTopTopNLimit.trim().equalsIgnoreCase("null")) 
		{
			try {
				showDDForTopTopN = Integer.parseInt(showDDForTopTopNLimit);
			} catch(Exception e) {
				showDDForTopTopN = 3;
			}
		}
		
		// Whether interfaces are reported with their interface type.
		interfacestype_exclude = getValueForParam("Report_By_Interface_Type");
		// "yes", "none" and "null" all keep type-prefixed names, as does a missing parameter; any
		// other value, such as "no", turns them off.
		if (interfacestype_exclude != null
				&& !interfacestype_exclude.trim().equalsIgnoreCase("none")
				&& !interfacestype_exclude.trim().equalsIgnoreCase("null")
				&& !interfacestype_exclude.trim().equalsIgnoreCase("yes")) 
			showAllInterfacestype = false;

		// Show destinations with their host names.
		String showHostName = getValueForParam("Show_host_names");
		if (showHostName != null && (showHostName.trim().equalsIgnoreCase("yes") 
				|| showHostName.trim().equalsIgnoreCase("true")))
			this.showHostNames = true;

		// Show traffic as incoming, outgoing or both.
		String traffic = getValueForParam("Show_traffic");
		// Any value other than out_traffic or both_traffic, including a missing one, leaves 0: the
		// inbound-only layout.
		if (traffic != null && traffic.trim().equalsIgnoreCase("out_traffic"))
			showTraf = 1;
		else if (traffic != null && traffic.trim().equalsIgnoreCase("both_traffic"))
			showTraf = 2;

		String extendParam = getValueForParam("useExtension");
		// Extension is on unless the parameter is exactly "no" or "false", ignoring case; a
		// missing or empty value turns it on. It decides whether uploadMeasures multiplies or
		// divides the speed by 1000.
		if (extendParam != null && extendParam.length()>0 && (extendParam.equalsIgnoreCase("no") 
				|| extendParam.equalsIgnoreCase("false")))
			useExtension = false;
		else
			useExtension = true;

		// The analyzer is fetched for deviceIP, so it stays null here if the host lookup above
		// failed.
		flowAnalyzer = FlowAnalyzer.getInstance(deviceIP,ComponentType.NETFLOW);
		flowAnalyzer.setFrequency(this.testFrequency);
		// The casts assume enableAggregationTask returns an InterfaceGroupAggregator for these two
		// aggregation types.
		ifDstAggregator = (InterfaceGroupAggregator)flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_DESTINATION_MATRIX);
		ifSrcDstPortAggregator = (InterfaceGroupAggregator)flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX);
		snmpCommunity = getValueForParam("snmpCommunity");
	}

	/**
	 * The snmpData argument is not read. Results reach the caller only through addNewMeasure and
	 * topNflows_DD.
	 */
	public void computeMeasures(Hashtable snmpData) {

		// Without a usable community string the tables are not refreshed and keep whatever they
		// held before, initially empty, so the warnings below are logged.
		if(snmpCommunity!=null && !snmpCommunity.trim().equalsIgnoreCase("none"))
		{
			// Translate interface Indexes to Interface Names
			interfaceDetailsList = getInterfaceDetails(deviceIP,measurePeriod);
		}

		// The list holds names, speeds and types in that order; each table replaces the field of
		// the same role.
		if(interfaceDetailsList != null && interfaceDetailsList.size() >=2 ) {
			interfaceNamesTable = (Hashtable) interfaceDetailsList.get(0);
			interfaceSpeedTable = (Hashtable) interfaceDetailsList.get(1);
			interfaceTypeTable = (Hashtable) interfaceDetailsList.get(2);
		}

		if(interfaceTypeTable != null && interfaceTypeTable.size() > 0) {
			isIfaceTypeAvailable = true;
		} else {
			logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface Type");
		}

		if(interfaceNamesTable != null && interfaceNamesTable.size() > 0) {
			isIfaceNameAvailable = true;
		} else {
			logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface name");
		}

		if(interfaceSpeedTable != null && interfaceSpeedTable.size() > 0) {
			isIfaceSpeedAvailable = true;
		} else {
			logToErrorFile("Warn",entity,"Unable to execute the snmp query to fetch Interface speed");
		}

		// Runs before the aggregator is queried, so the interface IDs, totals and sorted lists
		// read below come after this analysis.
		flowAnalyzer.analyze();
		if (ifDstAggregator != null) {
			int[] interfaceIDs = ifDstAggregator.getInterfaceIDs();
			if (interfaceIDs != null) {
				double interfaceSpeed = 0.0d;
				// With no exclude list, every interface that has flow entries is reported.
				// Interfaces whose sorted list is empty or null are skipped without a measure.
				if (showAllInterfaces) {
					for (int interfaceID : interfaceIDs) {

						long[] totals = ifDstAggregator.getTotalValues(interfaceID);

						List entries = ifDstAggregator.getSortedList(interfaceID,0);

						if (entries != null && !entries.isEmpty()) {

							String iIndex =  Integer.toString(interfaceID);
							String interfaceName = "";
							// Used as the type part when no name table is available, giving
							// "ifType:7>ifIndex:7" for index 7.
							String ifTypeName = "ifType:"+iIndex;

							if (showAllInterfacestype){
								if(isIfaceNameAvailable) {
									String ifacename = (String)interfaceNamesTable.get(iIndex);
									String iftypename = (String)interfaceTypeTable.get(iIndex);
									if(iftypename == null || iftypename.length() == 0 ) {
										iftypename = "ifType:"+iIndex;
									}
									if(ifacename == null || ifacename.length() == 0 ) {
										ifacename = "ifIndex:"+iIndex;
									}

									// Example: type "T" and name "N" for index 3 give "T>N". A
									// missing type gives "ifType:3>N" and a missing name gives
									// "T>ifIndex:3".
									interfaceName = iftypename+">"+ifacename;
								} else {
									interfaceName = ifTypeName+">"+"ifIndex:"+iIndex;
								}
							} else {
								interfaceName = (String)interfaceNamesTable.get(iIndex);
								if(interfaceName == null || interfaceName.length() == 0 ) {
									interfaceName = "ifIndex:"+iIndex;
								}
							}

							// A speed that is missing or not numeric leaves interfaceSpeed at 0,
							// which makes uploadMeasures report -5 for the speed percentages.
							if(isIfaceSpeedAvailable) {
								String ifspeed = (String)interfaceSpeedTable.get(iIndex);
								if(ifspeed != null && ifspeed.length() > 0 ) { 
									try {
										interfaceSpeed = Double.parseDouble(ifspeed);
									} catch(NumberFormatException e){} 
								}
							}
							uploadMeasures(entries, totals, interfaceName, interfaceSpeed);
							// Without this reset, an interface with no parsable speed would
							// inherit the previous interface's speed.
							interfaceSpeed = 0.0d; // Resetting for next interface
						}
					}
				} else {
					// With an exclude list, names are checked before they are reported.
					String iIndex = "";
					String interfaceName = "";           				
					// The exclude check compares the full composed name, so with type prefixes on,
					// an entry must match the "type>name" form.
					if(isIfaceNameAvailable) {
						for (int interfaceID : interfaceIDs) {

							iIndex =  Integer.toString(interfaceID);
							interfaceName = (String)interfaceNamesTable.get(iIndex);

							String ifTypeName = "ifType:"+iIndex;

							if (showAllInterfacestype){
								if(isIfaceNameAvailable) {
									String ifacename = (String)interfaceNamesTable.get(iIndex);
									String iftypename = (String)interfaceTypeTable.get(iIndex);
									if(iftypename == null || iftypename.length() == 0 ) {
										iftypename = "ifType:"+iIndex;
									}
									if(ifacename == null || ifacename.length() == 0 ) {
										ifacename = "ifIndex:"+iIndex;
									}

									interfaceName = iftypename+">"+ifacename;
								} else {
									interfaceName = ifTypeName+">"+"ifIndex:"+iIndex;
								}
							} else {
								interfaceName = (String)interfaceNamesTable.get(iIndex);
								if(interfaceName == null || interfaceName.length() == 0 ) {
									interfaceName = "ifIndex:"+iIndex;
								}
							}

							// Speed, totals and entries are fetched only for interfaces that pass
							// the exclude list.
							if (!checkWithExcludeIfacesList(interfaceName)) {
								if(isIfaceSpeedAvailable) {
									String ifspeed = (String)interfaceSpeedTable.get(iIndex);
									if(ifspeed != null && ifspeed.length() > 0 ) { 
										try {
											interfaceSpeed = Double.parseDouble(ifspeed);
										} catch(NumberFormatException e){} 
									}
								}

								long[] totals = ifDstAggregator.getTotalValues(interfaceID);

								List entries = ifDstAggregator.getSortedList(interfaceID,0);

								if (entries != null && !entries.isEmpty()) 
									uploadMeasures(entries, totals, interfaceName, interfaceSpeed);

								interfaceSpeed = 0.0d; // Resetting for next interface

							}
						}
					} else {
						// No name table: names are built from the index, e.g. "ifIndex:4", or
						// "T>ifIndex:4" when type prefixes are on and type T is known.
						for (int interfaceID : interfaceIDs) {
							iIndex =  Integer.toString(interfaceID);
							String interfaceNameIndex = "ifIndex:"+iIndex;
							String iftypename = (String)interfaceTypeTable.get(iIndex);
							if (showAllInterfacestype){
								// The type table is still read here, so a type can appear even
								// when names could not be fetched.
								if(iftypename != null && iftypename.length() != 0 ) 
									interfaceNameIndex = iftypename+">"+interfaceNameIndex;
								else
									interfaceNameIndex = "ifType:"+iIndex+">"+interfaceNameIndex;
							}
							// An exclude entry such as "ifIndex:4" removes interface 4 in this
							// branch.
							if (!(checkWithExcludeIfacesList(interfaceNameIndex))) {
								if(isIfaceSpeedAvailable) {
									String ifspeed = (String)interfaceSpeedTable.get(iIndex);
									if(ifspeed != null && ifspeed.length() > 0 ) { 
										try {
											interfaceSpeed = Double.parseDouble(ifspeed);
										} catch(NumberFormatException e){} 
									}
								}

								long[] totals = ifDstAggregator.getTotalValues(interfaceID);

								List entries = ifDstAggregator.getSortedList(interfaceID,0);

								if (entries != null && !entries.isEmpty())
									uploadMeasures(entries, totals, interfaceNameIndex, interfaceSpeed);
								interfaceSpeed = 0.0d; // Resetting for next interface
							}
						}
					}
				}
			}
		}           
	}

	/**
	 * Each entry's first group-by element is taken as the destination. Totals for the interface
	 * give the denominator for traffic shares. Only the first reportLimit entries that pass the
	 * include filter are reported, in the order the aggregator sorted them.
	 */
	private void uploadMeasures(List<AggregateItem> entries, long[] totals, String interfaceName, double interfaceSpeed) {
		try {

			// Without an include list ("none") every entry is kept.
			boolean isInclude = true;
			List newEntries = new ArrayList();
			for (Object entry : entries) {
				// The include list is checked against the destination's string form, so ranges and
				// prefixes must use the same text form.
				String dst = ((AggregateItem)entry).getGroupByElements()[0].toString();
				// To filter Destinations with include filter
				if (!dstInclude.equalsIgnoreCase("none")) {
					isInclude = checkWithIncludeDestinationsList(dst);
				}
				if (isInclude) {
					newEntries.add(entry);
				}
			}

			// The result is a subList view of newEntries. An empty result, from filtering
			// everything out or a limit of 0, returns before topNflows_DD is touched.
			List topNFlows = getTopN(newEntries, reportLimit);

			if (topNFlows == null || topNFlows.isEmpty()) return;

			long totalInOctets = 0L;
			long totalOutOctets = 0L;
			long totalInPackets = 0L;
			long totalOutPackets = 0L;

			// The first two totals are summed as the interface's byte count; they must share the
			// units of getInOctets and getOutOctets for the percentages to be meaningful.
			long totalBytes = totals[0] + totals[1];
			long totalInputtedFlows = totals[2];
			long totalOutputtedFlows = totals[3];

			// Scale the interface speed according to the extension setting.
			if(useExtension)
				interfaceSpeed = (interfaceSpeed * 1000);
			else 
				interfaceSpeed = (interfaceSpeed /1000);

			// Counts from 1, so with showDDForTopTopN = 3 the first three reported destinations
			// are recorded.
			int recordsShown = 1;

			// Destinations are added to the list already stored for this interface, so it grows
			// across calls until freeTest.
			ArrayList ipDDs = (ArrayList)topNflows_DD.get(interfaceName);
			if(ipDDs == null)
				ipDDs = new ArrayList();

			for (Iterator entryItr = topNFlows.iterator(); entryItr.hasNext(); ) {

				AggregateItem cf = (AggregateItem) entryItr.next();
				String dst = cf.getGroupByElements()[0].toString();
				cf.getInput();
				cf.getOutput();

				if(showHostNames) {
					dst = dns.getHostName(dst);
				}

				// With host names on, the recorded value is the resolved name, not the IP.
				if (recordsShown <= showDDForTopTopN) {
					ipDDs.add(dst);
					recordsShown++;
				}

				double inOctets = cf.getInOctets();
				double outOctets = cf.getOutOctets();
				double inPackets = cf.getInPackets();
				double outPackets = cf.getOutPackets();
				double totalPackets = inPackets+outPackets;
				
				double flowInKb,flowOutKb,flowInPkts,flowOutPkts;
				// Bytes to kilobits per second: 150000 in-octets over a 300-second period give
				// 150000*0.001*8/300 = 4 Kbps.
				flowInKb = ((inOctets*bytesToKB*8)/testFrequency);
				flowOutKb = ((outOctets*bytesToKB*8)/testFrequency);
				flowInPkts = inPackets/testFrequency;
				flowOutPkts = outPackets/testFrequency;

				// Share of the interface's total traffic
				double inPercentage = -5, outPercentage = -5, allPercentage = -5;
				// Example: 2000 in-octets out of an interface total of 8000 bytes gives 25%. With
				// a zero total, all three stay -5.
				if (totalBytes > 0) {
					inPercentage = (inOctets / totalBytes * 100);
					outPercentage = outOctets / totalBytes * 100;
					allPercentage = inPercentage + outPercentage;
				}

				// Share of the interface speed
				double inSpeedPercentage = -5, outSpeedPercentage = -5, allSpeedPercentage = -5;
				if (interfaceSpeed > 0) {
					// The kilobit rate is divided by the scaled speed. At 4 Kbps and a parsed
					// speed of 100 with extension on (scaled to 100000), the share is 4/100000*100
					// = 0.004%.
					inSpeedPercentage = ((((inOctets*bytesToKb)/testFrequency)/(interfaceSpeed)) * 100);
					outSpeedPercentage = ((((outOctets*bytesToKb)/testFrequency)/(interfaceSpeed)) * 100);
					allSpeedPercentage = inSpeedPercentage + outSpeedPercentage;
				}

				totalInOctets += inOctets;
				totalOutOctets += outOctets;
				totalInPackets += inPackets;
				totalOutPackets += outPackets;

				ArrayList metrics = new ArrayList();

				// Kbytes, rounded to two decimals
				double inKB = round(inOctets*bytesToKB);
				// Rounded to two decimals before use, so 1536 bytes give 1.54 KB. A few bytes
				// round to 0.0, which the layouts below report as -5.
				double outKB = round(outOctets*bytesToKB);
				double totalKB = inKB+outKB;

				// All three layouts emit 18 values in one fixed order: KB in/out/total, packets
				// in/out/total, in Kbps, in Pps, out Kbps, out Pps, total Kbps, total Pps, traffic
				// share in/out/all, then speed share in/out/all.
				if(showTraf == 0) {
					metrics.add(new Double(inKB == 0?-5:inKB));  // Total In Kbytes
					metrics.add(new Double(-5)); // Total Out Kbytes
					// The total columns add both directions even in the inbound-only layout; only
					// the per-direction columns are replaced by -5.
					metrics.add(new Double(totalKB));     // Total Kbytes sum of both
	
					metrics.add(new Double(inPackets == 0?-5:inPackets)); // Total In Packets
					metrics.add(new Double(-5)); // Total Out Packets
					metrics.add(new Double(totalPackets)); // Total Packets
	
					metrics.add(new Double(flowInKb==0?-5:flowInKb)); // IN Kbps
					metrics.add(new Double(flowInPkts==0?-5:flowInPkts)); // IN Pps
					metrics.add(new Double(-5)); // Out Kbps
					metrics.add(new Double(-5)); // Out Pps
		
					metrics.add(new Double(flowInKb+flowOutKb)); // Total Kbps
					metrics.add(new Double(flowInPkts+flowOutPkts)); // Total Pps
	
					// % of the interface's total traffic
					metrics.add(new Double(inPercentage == 0?-5:inPercentage)); 
					metrics.add(new Double(-5)); 
					metrics.add(new Double(allPercentage));
					// % of the interface speed
					metrics.add(new Double(inSpeedPercentage == 0?-5:inSpeedPercentage)); 
					metrics.add(new Double(-5)); 
					metrics.add(new Double(allSpeedPercentage));
				} else if(showTraf == 1) {
					metrics.add(new Double(-5)); // Total IN Kbytes
					metrics.add(new Double(outKB==0?-5:outKB)); // Total Out Kbytes
					metrics.add(new Double(totalKB));     // Total Kbytes
	
					metrics.add(new Double(-5)); // Total In Packets
					metrics.add(new Double(outPackets==0?-5:outPackets)); // Total Out Packets
					metrics.add(new Double(totalPackets)); // Total Packets
	
					metrics.add(new Double(-5)); // IN Kbps
					metrics.add(new Double(-5)); // IN Pps
					metrics.add(new Double(flowOutKb==0?-5:flowOutKb)); // Out Kbps
					metrics.add(new Double(flowOutPkts==0?-5:flowOutPkts)); // Out Pps
		
					metrics.add(new Double(flowInKb+flowOutKb)); // Total Kbps
					metrics.add(new Double(flowInPkts+flowOutPkts)); // Total Pps

					// % of the interface's total traffic
					metrics.add(new Double(-5)); 
					metrics.add(new Double(outPercentage == 0?-5:outPercentage)); 
					metrics.add(new Double(allPercentage));
					// % of the interface speed
					metrics.add(new Double(-5)); 
					metrics.add(new Double(outSpeedPercentage == 0?-5:outSpeedPercentage)); 
					metrics.add(new Double(allSpeedPercentage));
				} else {
					// Both directions are reported as computed; zeros stay zero here, and the
					// percentages can still be -5 from their defaults.
					metrics.add(new Double(inKB));  // Total In Kbytes
					metrics.add(new Double(outKB)); // Total Out Kbytes
					metrics.add(new Double(totalKB));     // Total Kbytes
	
					metrics.add(new Double(inPackets)); // Total In Packets
					metrics.add(new Double(outPackets)); // Total Out Packets
					metrics.add(new Double(totalPackets)); // Total Packets
	
					metrics.add(new Double(flowInKb)); // IN Kbps
					metrics.add(new Double(flowInPkts)); // IN Pps
					metrics.add(new Double(flowOutKb)); // Out Kbps
					metrics.add(new Double(flowOutPkts)); // Out Pps
		
					metrics.add(new Double(flowInKb+flowOutKb)); // Total Kbps
					metrics.add(new Double(flowInPkts+flowOutPkts)); // Total Pps

					// % of the interface's total traffic
					metrics.add(new Double(inPercentage)); 
					metrics.add(new Double(outPercentage)); 
					metrics.add(new Double(allPercentage));
					// % of the interface speed
					metrics.add(new Double(inSpeedPercentage)); 
					metrics.add(new Double(outSpeedPercentage)); 
					metrics.add(new Double(allSpeedPercentage));
				}

				// One measure per interface and destination, keyed as "interfaceName!destination";
				// the destination is the host name when host names are on.
				String measureName = interfaceName+"!"+dst;
				addNewMeasure(measureName, metrics);
			}

			// Stored even when the list already existed, so a new interface gets its entry on the
			// first report.
			topNflows_DD.put(interfaceName,ipDDs);

		} catch (Exception e) {
			// Any failure, such as an unparsable destination or a short totals array, abandons the
			// rest of this interface's upload. Measures already added in this call remain.
			e.printStackTrace();
		}
	}

	//Takes Destinations parameter from the ini file and checks here.
	private boolean checkWithIncludeDestinationsList(String DDIP) {
		// To check for a single IP
		if(!singleIP.isEmpty()) { 
			// Checks run in the order single addresses, prefix groups, ranges; the first match
			// returns true.
			Iterator itr = singleIP.iterator();
			while(itr.hasNext()) {
				String iAddress = (String)itr.next();
				if(compareIP(iAddress, DDIP))
					return true;
			}
		}
		// To check for '*' Search
		if(!ipGroup.isEmpty()) { 
			Iterator itr = ipGroup.iterator();
			while(itr.hasNext()) {
				String iAddress = (String)itr.next();
				String address = iAddress.substring(0,iAddress.indexOf("*")); 
				if(DDIP.regionMatches(0,address,0,address.length()))
					return true;
			}
		}
		// To Check for IP Range 
		if(!ipRange.isEmpty()) {
			Iterator itr = ipRange.iterator();
			while(itr.hasNext()) {
				String iAddressRange = ((String)itr.next());
				String startAddress = iAddressRange.substring(0,iAddressRange.indexOf("-")).trim();
				String endAddress = iAddressRange.substring(iAddressRange.indexOf("-")+1,iAddressRange.length()).trim();
				if(compareIP(startAddress, endAddress, DDIP))
					return true;
			}
		}
		return false;
	}

	private boolean compareIP(String Address1, String Address2, String DDIP) {
		try {
			long address1 = ipToLong(InetAddress.getByName(Address1));
			long address2 = ipToLong(InetAddress.getByName(Address2));
			long DDIPaddr = ipToLong(InetAddress.getByName(DDIP));
			if(DDIPaddr >= address1 && DDIPaddr <= address2)
				return true;
			else
				return false;
		} catch (UnknownHostException e) {
			System.err.println("Configuration Error!! Please configure valid Destination address to include");
			return false;
		}
	}

	private boolean compareIP(String Address1, String Address2) {
		try {
			// Compares numeric values, not text, so two spellings that resolve to the same address
			// count as equal.
			long address1 = ipToLong(InetAddress.getByName(Address1));
			long address2 = ipToLong(InetAddress.getByName(Address2));
			if(address2 == address1)
				return true;
			else
				return false;
		} catch (UnknownHostException e) {
			System.err.println("Configuration Error!! Please configure valid Destination address to include");
			return false;
		}
	}

	public static long ipToLong(InetAddress ip) {
		byte[] octets = ip.getAddress();
		long result = 0;
		// The mask keeps bytes of 128 and above from sign-extending, so 192 stays 192 and does not
		// become -64.
		for (byte octet : octets) {
		  result <<= 8;
		  result |= octet & 0xff;
		}
		return result;
	}

	public boolean checkWithExcludeIfacesList(String iIndex_iface) {

		// Only reached when an exclude list was given, so interface_exclude is not null here.
		// Entries are comma-separated and compared without regard to case.
		StringTokenizer tokens = new StringTokenizer(interface_exclude, (","));
		int noofTokens = tokens.countTokens();

		for (int index = 0; index < noofTokens; index++) {

			String interfaceName = tokens.nextToken().trim();
			if (interfaceName.equalsIgnoreCase(iIndex_iface))
				return true;
			else if(interfaceName.indexOf("/*")>0) {
				String iName = interfaceName.substring(0,interfaceName.indexOf("/*")+1);
				if(iIndex_iface.regionMatches(true,0,iName,0,iName.length()))
					return true;
			} else if(interfaceName.indexOf("*")>0 && interfaceName.indexOf("/")<0) {
				String iName = interfaceName.substring(0,interfaceName.indexOf("*"));
				if(iIndex_iface.regionMatches(true,0,iName,0,iName.length()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Caps n at the list size, so a limit of 5 on 3 entries returns all 3.
	 */
	private List<AggregateItem> getTopN(List<AggregateItem> entries, int n) {
		int size = entries.size();
		if (size == 0)
			return entries;
		if (n > size)
			n = size;
		// Returns a view backed by the caller's list, not a copy.
		return entries.subList(0, n);
	}

	/* 
	 * Get the detailed diagnosis flows for the given interface
	 */
	public List<AggregateItem> getIfDDValues(int ifID) {

		// Returned unchanged, empty, when the source-destination-port aggregator was not enabled.
		List<AggregateItem> ifDDList = new ArrayList();

		if(ifSrcDstPortAggregator != null) {
			// Asks for the ten leading flows of the interface, passing the traffic direction
			// chosen by Show_traffic (0 in, 1 out, 2 both).
			ifDDList = ifSrcDstPortAggregator.getTopN(ifID, 10, showTraf);
		}

		return ifDDList;
	
	}
	
	public boolean isShowHostNames() {
		return showHostNames;
	}

	public EgDnsManager getDnsManagerInstance() {
		return dns;
	}

	/**
	 * Rounds half up to two decimals: 1.234567 becomes 123.4567, then 123, then 1.23.
	 */
	private double round(double value) {
		return ((double)Math.round(value*100))/100;
	}

	public static void main(String[] args) {
		// Builds the test from command-line arguments and runs a single measurement pass with an
		// empty SNMP table.
		new SpecificDestTest(args).computeMeasures(new Hashtable());
	}
}
