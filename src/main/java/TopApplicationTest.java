/*
 * Produces per-interface NetFlow application measures for one device. The constructor reads the
 * test parameters into fields and registers two interface aggregation tasks on a shared
 * FlowAnalyzer. Each computeMeasures call refreshes interface names, speeds and types over SNMP
 * when a community is set, runs the analyzer, and builds a descriptor for each interface. Unless
 * an exclusion pattern matches that descriptor, it passes the interface's top-N applications to
 * uploadMeasures. uploadMeasures filters the interface, adds one row per application plus an
 * Others row, and records the leading application keys in topNflows_DD. Those keys accumulate
 * until freeTest clears them.
 */
import eg.netflow.flow.analyzer.AggregateItem;
import eg.netflow.flow.analyzer.AggregationType;
import eg.netflow.flow.analyzer.ComponentType;
import eg.netflow.flow.analyzer.FlowAnalyzer;
import eg.netflow.flow.analyzer.InterfaceGroupAggregator;
import eg.netflow.flow.analyzer.ProtocolRule;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class TopApplicationTest extends InterfaceDetailsTest {

	FlowAnalyzer flowAnalyzer;
	InterfaceGroupAggregator ifProtocolsAggregator;
	InterfaceGroupAggregator ifSrcDstProtocolAggregator;
	ProtocolRule pf;
	/**
	 * Multiplying bytes by 0.008 gives kilobits (bytes*8/1000), and multiplying by 0.001 gives
	 * kilobytes, so 1000 bytes is 8 kb or 1 KB.
	 */
	private static final double bytesToKb = 0.008;
	private static final double bytesToKB = 0.001;
	/**
	 * Number of applications requested per interface from getTopNForApps; Report_Top_N_Flows
	 * overrides it.
	 */
	private int reportLimit = 5;
	/**
	 * Comma-separated exclusion patterns read by checkWithExcludeIfaceList; the constructor
	 * replaces the initial value with whatever the parameter returns.
	 */
	private String interface_exclude = "none";
	private String interfacestype_exclude = "yes";
	private boolean showAllInterfaces = true;
	/**
	 * When true, interface descriptors are built as "type>name" instead of the name alone.
	 */
	boolean showAllInterfacestype = true;
	
	private boolean ignoreLocalTraffic = false;
	private boolean isIfaceNameAvailable = false;
	private boolean isIfaceTypeAvailable = false;
	private boolean isIfaceSpeedAvailable = false;
	private boolean filterBy_trafficPercentage = false;
	private boolean filterBy_bandwidthUsed = false;
	private double minimum_percent = 3.0;
	private String deviceIP;
	/**
	 * Seconds per cycle, used as the divisor that turns per-cycle counts into per-second rates;
	 * the cast applies before the integer division, so a measurePeriod of 300000 gives 300.
	 */
	private int testFrequency = (int) measurePeriod / 1000;
	/**
	 * computeMeasures reads this list as index 0 names, 1 speeds and 2 types, each keyed by the
	 * ifIndex as a decimal string.
	 */
	public ArrayList interfaceDetailsList = new ArrayList();
	public Hashtable interfaceNamesTable = new Hashtable();
	public Hashtable interfaceSpeedTable = new Hashtable();
	public Hashtable interfaceTypeTable = new Hashtable();
	private boolean showHostNames = false;
	private boolean enable_logs = false;
	/**
	 * How many leading applications per interface have their keys stored in topNflows_DD.
	 */
	private int showDDForTopTopN = 3;
	private int showTraf = 0; // Out_traffic=1 , Both_traffic=2
	/**
	 * Maps an interface descriptor to the list of application keys kept for detailed diagnosis;
	 * lists are appended to on every uploadMeasures call.
	 */
	public HashMap topNflows_DD = new HashMap();
	/**
	 * Octets across all interfaces, taken from the aggregator each cycle; it is the denominator
	 * for the interface traffic-share filter.
	 */
	private long totalIfOctets = 0l;
	private boolean useExtension = false;	
	private String snmpCommunity = null;

	/**
	 * Replaces the map so the next cycle's diagnosis lists start empty instead of growing.
	 */
	public void freeTest() {
		topNflows_DD = new HashMap();

	}

	/**
	 * In each parameter block below, a value of "none" or "null" (any case) is treated like a
	 * missing one, and the field keeps its default.
	 */
	public TopApplicationTest(String[] argv) {
		super(argv);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		InetAddress ia = null;

		try {
			// InetAddress.toString yields "hostname/address", so the text after the slash is the
			// literal address; when the lookup fails deviceIP stays null.
			ia = InetAddress.getByName(targetHost);
			deviceIP = ia.toString().substring(
					ia.toString().indexOf("/") + 1);

		} catch (UnknownHostException e) {

			System.err.println("unknown host '" + targetHost);
		}
		
		String ifTopN = getValueForParam("Report_Top_N_Flows");
		if (ifTopN != null && !ifTopN.trim().equalsIgnoreCase("none")
				&& !ifTopN.trim().equalsIgnoreCase("null")) {
			try {
				// An unparseable count prints the stack trace and falls back to 5.
				reportLimit = Integer.parseInt(ifTopN);
			} catch (Exception ne) {
				ne.printStackTrace();
				reportLimit = 5;
			}

		}
		
		String showDD_for_TopN = getValueForParam("Show_dd_for_top_Top_N_Flows");
		if (showDD_for_TopN != null
				&& !showDD_for_TopN.trim().equalsIgnoreCase("none")
				&& !showDD_for_TopN.trim().equalsIgnoreCase("null")) {

			try {
				showDDForTopTopN = Integer.parseInt(showDD_for_TopN);
			} catch (Exception ne) {
				showDDForTopTopN = 3;
			}

		}
		String filter_by = getValueForParam("Filter_by");

		if (filter_by != null && !filter_by.trim().equalsIgnoreCase("none")
				&& !filter_by.trim().equalsIgnoreCase("null")) {

			// Only these two names, ignoring case, set a filter, so at most one filter is enabled;
			// any other value leaves both off.
			if (filter_by.equalsIgnoreCase("Traffic_percentage")) {
				filterBy_trafficPercentage = true;
			} else if (filter_by.equalsIgnoreCase("Bandwidth_used")) {
				filterBy_bandwidthUsed = true;
			}
		}

		String min_percent = getValueForParam("Minimum_percent");
		if (min_percent != null && !min_percent.trim().equalsIgnoreCase("none")
				&& !min_percent.trim().equalsIgnoreCase("null")) {

			try {
				// This single threshold serves both the traffic-percentage and bandwidth-used
				// filters.
				minimum_percent = Double.parseDouble(min_percent);
			} catch (Exception ex) {
				minimum_percent = 3.0;
			}

		}

		// The Ignore_local_traffic value is trimmed only when present; enable_logs below guards a
		// missing value with a catch.
		String ignoreLocalTrafic = getValueForParam("Ignore_local_traffic");
		if (ignoreLocalTrafic != null) {
			ignoreLocalTrafic = ignoreLocalTrafic.trim();
		}

		if (ignoreLocalTrafic != null
				&& !ignoreLocalTrafic.equalsIgnoreCase("null")) {
			if (ignoreLocalTrafic.equalsIgnoreCase("true")
					|| ignoreLocalTrafic.equalsIgnoreCase("yes")) {
				ignoreLocalTraffic = true;
			}

		}
		try {
			// A missing parameter makes trim throw NullPointerException, which the catch turns
			// into logging disabled.
			String enable_logs_ = getValueForParam("enable_logs").trim();
			if (enable_logs_ != null && !enable_logs_.equalsIgnoreCase("null")) {
				if (enable_logs_.equalsIgnoreCase("true")
						|| enable_logs_.equalsIgnoreCase("yes")) {
					enable_logs = true;
				}

			}
		} catch (NullPointerException ne) {
			enable_logs = false;
		}
		

		// Any real exclusion list switches computeMeasures to the branch that checks each
		// descriptor against it.
		interface_exclude = getValueForParam("Exclude_Interfaces");

		if (interface_exclude != null
				&& !interface_exclude.trim().equalsIgnoreCase("none")
				&& !interface_exclude.trim().equalsIgnoreCase("null")) {
			showAllInterfaces = false;
		}

		interfacestype_exclude = getValueForParam("Report_By_Interface_Type");
		if (interfacestype_exclude != null
				&& !interfacestype_exclude.trim().equalsIgnoreCase("none")
				&& !interfacestype_exclude.trim().equalsIgnoreCase("null")) {
			// Any value other than "yes" turns the type prefix off; a missing value keeps it on.
			if (!interfacestype_exclude.trim().equalsIgnoreCase("yes")) {
				showAllInterfacestype = false;
			}

		}


		String show_host_names = getValueForParam("Show_host_names");
		if (show_host_names != null
				&& (show_host_names.trim().equalsIgnoreCase("yes") || show_host_names
						.trim().equalsIgnoreCase("true"))) {
			showHostNames = true;
		}

		/* Show_traffic = Out_traffic / Both_traffic */
		String show_traffic = getValueForParam("Show_traffic");
		// Either the name or its numeric code is accepted; any other value leaves showTraf at 0.
		if (show_traffic != null
				&& (show_traffic.trim().equalsIgnoreCase("out_traffic") || show_traffic
						.trim().equalsIgnoreCase("1"))) {
			showTraf = 1;
		} else if (show_traffic != null
				&& (show_traffic.trim().equalsIgnoreCase("both_traffic") || show_traffic
						.trim().equalsIgnoreCase("2"))) {
			showTraf = 2;

		}
		String doSpeed = getValueForParam("useExtension");
		
		// Only an explicit "no" or "false" disables the extension, so a missing parameter enables
		// it; this selects how uploadMeasures scales the interface speed.
		if (doSpeed != null && doSpeed.length() > 0 && (doSpeed.equalsIgnoreCase("no")
				|| doSpeed.equalsIgnoreCase("false"))) {
			useExtension = false;
		}else{
			useExtension = true;
		}
		pf = new ProtocolRule();
		
		// The frequency is set before the tasks are enabled. The protocols matrix feeds
		// computeMeasures, and the source/destination/protocol matrix feeds
		// getProtocolByIf_DDList.
		flowAnalyzer = FlowAnalyzer.getInstance(deviceIP, ComponentType.NETFLOW);
		flowAnalyzer.setFrequency(testFrequency);
		ifProtocolsAggregator = (InterfaceGroupAggregator) flowAnalyzer
				.enableAggregationTask(AggregationType.NF_INTERFACE_PROTOCOLS_MATRIX);
		ifSrcDstProtocolAggregator = (InterfaceGroupAggregator) flowAnalyzer
				.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PROTOCOL_MATRIX);
		
		 // computeMeasures queries SNMP only when this is present and not "none".
		 snmpCommunity = getValueForParam("snmpCommunity") ;
	}

	/**
	 * The tables are refreshed only when SNMP is configured; otherwise the empty initial tables
	 * leave every availability flag false and each missing detail is logged as a warning.
	 */
	public void computeMeasures(Hashtable measurements) {

		if (snmpCommunity != null && !snmpCommunity.trim().equalsIgnoreCase("none")) {
			interfaceDetailsList = getInterfaceDetails(deviceIP, measurePeriod);
		}
		if (interfaceDetailsList != null && interfaceDetailsList.size() >= 2) {
			interfaceNamesTable = (Hashtable) interfaceDetailsList.get(0);
			interfaceSpeedTable = (Hashtable) interfaceDetailsList.get(1);
			interfaceTypeTable = (Hashtable) interfaceDetailsList.get(2);
		}

		// These flags decide whether names, types and speeds are used when descriptors and
		// bandwidth figures are built.
		if (interfaceTypeTable != null && interfaceTypeTable.size() > 0) {
			isIfaceTypeAvailable = true;
		} else {
			logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface type");
		}
		if (interfaceNamesTable != null && interfaceNamesTable.size() > 0) {
			isIfaceNameAvailable = true;
		} else {
			logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface name");
		}
		if (interfaceSpeedTable != null && interfaceSpeedTable.size() > 0) {
			isIfaceSpeedAvailable = true;
		} else {
			logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface speed");
		}
		// The analysis for this cycle runs before the totals and top-N lists are read from the
		// aggregator.
		flowAnalyzer.analyze();

		if (ifProtocolsAggregator != null) {
			int[] ifIDs = ifProtocolsAggregator.getInterfaceIDs();
			if (ifIDs != null) {
				this.totalIfOctets = ifProtocolsAggregator.getTotalIfOctets();
				// ifMaxSpeed is shared across interfaces and reset to 0 before each interface's
				// speed is read, so a missing or unparseable speed reports 0.
				double ifMaxSpeed = 0.0;
				// Without exclusions, every interface whose top-N list is non-empty is reported
				// and no pattern check is made.
				if (showAllInterfaces) {
					for (int index : ifIDs) {
						long[] ifTotalValues = ifProtocolsAggregator
								.getTotalValues(index);
						List protocolDdList = ifProtocolsAggregator
								.getTopNForApps(index, reportLimit);
						if (protocolDdList != null
								&& !protocolDdList.isEmpty()) {
							String keyIfIndex = Integer.toString(index);
							String iface_desc = "";
							// Example: ifIndex 7 with name "Gi0/1" and type "ethernet" gives
							// "ethernet>Gi0/1"; with both entries missing it gives
							// "ifType:7>ifIndex:7". When names are unavailable, the type table is
							// not read here.
							String unknownType =  "ifType:" + keyIfIndex;
							if (showAllInterfacestype) {
								if (isIfaceNameAvailable) {
									String key_iface_desc = (String) interfaceNamesTable
											.get(keyIfIndex);
									String key_iface_type = (String) interfaceTypeTable
											.get(keyIfIndex);

									if (key_iface_type == null
											|| key_iface_type.length() == 0) {
										key_iface_type = unknownType;
									}

									if (key_iface_desc == null
											|| key_iface_desc.length() == 0) {
										key_iface_desc = "ifIndex:"
												+ keyIfIndex;
									}
									iface_desc = key_iface_type
											+ "" + ">" + key_iface_desc;
								} else {
									iface_desc = unknownType + ""
											+ ">ifIndex:" + keyIfIndex;
								}
							} else {
								iface_desc = (String) interfaceNamesTable
										.get(keyIfIndex);

								if (iface_desc == null
										|| iface_desc.length() == 0) {
									iface_desc = "ifIndex:" + keyIfIndex;
								}
							}

							// A missing or unparseable speed leaves 0, which makes uploadMeasures
							// put -5 in every bandwidth column.
							ifMaxSpeed = 0.0;
							if (isIfaceSpeedAvailable) {
								String ifSpeed = (String) interfaceSpeedTable
										.get(keyIfIndex);
								if (ifSpeed != null && ifSpeed.length() > 0) {
									try {
										ifMaxSpeed = Double
												.parseDouble(ifSpeed);
									} catch (NumberFormatException ne) {
									}
								}
							}
							// Interfaces without total counters are skipped even when they have
							// applications.
							if (ifTotalValues != null) {

								uploadMeasures(protocolDdList,
										ifTotalValues,
										iface_desc, ifMaxSpeed);
								ifMaxSpeed = 0.0;
							}
						}

					}
				} else {
					int len_ifIDs = 0;
					// Exclusion branch: the descriptor is built first because patterns are matched
					// against the full descriptor, including any "type>" prefix.
					if (isIfaceNameAvailable) {
						for (int index : ifIDs) {

							String keyIfIndex = Integer.toString(index);
							String key_iface_desc = (String) interfaceNamesTable
									.get(keyIfIndex);
							String unknownType =  "ifType:" + keyIfIndex;
							String iface_desc = "";
							if (showAllInterfacestype) {
								if (isIfaceNameAvailable) {
									String key_iface_desc1 = (String) interfaceNamesTable
											.get(keyIfIndex);
									String key_iface_type = (String) interfaceTypeTable
											.get(keyIfIndex);

									if (key_iface_type == null
											|| key_iface_type.length() == 0) {
										key_iface_type = unknownType;
									}

									if (key_iface_desc1 == null
											|| key_iface_desc1.length() == 0) {
										key_iface_desc1 = key_iface_type
												 + ">ifIndex:" + keyIfIndex;
									}
									iface_desc = key_iface_type
											 + ">" + key_iface_desc1;
								} else {
									iface_desc = unknownType + ""
											+ ">ifIndex:" + keyIfIndex;
								}
							} else {
								iface_desc = (String) interfaceNamesTable
										.get(keyIfIndex);

								if (iface_desc == null
										|| iface_desc.length() == 0) {
									iface_desc = "ifIndex:" + keyIfIndex;
								}
							}
							 
							
								// The exclusion check runs before the speed and aggregator
								// lookups, so an excluded interface costs none of them.
								boolean skipROW = checkWithExcludeIfaceList(iface_desc);
								if (!skipROW) {
									ifMaxSpeed = 0.0;
									if (isIfaceSpeedAvailable) {
										String ifSpeed = (String) interfaceSpeedTable
												.get(keyIfIndex);
										if (ifSpeed != null
												&& ifSpeed.length() > 0) {
											try {
												ifMaxSpeed = Double
														.parseDouble(ifSpeed);
											} catch (NumberFormatException ne) {
											}
										}
									}
									long[] ifTotalValues = ifProtocolsAggregator
											.getTotalValues(index);
									List protocolDdList = ifProtocolsAggregator
											.getTopNForApps(index, reportLimit);
									
									if (protocolDdList != null
											&& !protocolDdList.isEmpty()) {
										uploadMeasures(protocolDdList,
												ifTotalValues, iface_desc,
												ifMaxSpeed);
										ifMaxSpeed = 0.0;

									}
								}
							 
						}

					} else {
						// With no SNMP names the descriptor is "ifIndex:N", prefixed with the type
						// or "ifType:N" when type prefixing is on; exclusion patterns must be
						// written against this form.
						for (int index : ifIDs) {
						String keyIfIndex = Integer.toString(index);
						String iface_desc = "ifIndex:" + keyIfIndex;
						String key_iface_type = (String) interfaceTypeTable
								.get(keyIfIndex);
						
							if(showAllInterfacestype){
								if (key_iface_type == null
										|| key_iface_type.length() == 0) {
									key_iface_type =  "ifType:" + keyIfIndex;
								}
								iface_desc = key_iface_type + ">"
										+ iface_desc;
							}
						
						boolean skipROW = checkWithExcludeIfaceList(iface_desc);
						if (!skipROW) {
							ifMaxSpeed = 0.0;
							if (isIfaceSpeedAvailable) {
								String ifSpeed = (String) interfaceSpeedTable
										.get(keyIfIndex);
								if (ifSpeed != null && ifSpeed.length() > 0) {
									try {
										ifMaxSpeed = Double
												.parseDouble(ifSpeed);
									} catch (NumberFormatException ne) {
									}
								}
								
							}
							long[] ifTotalValues = ifProtocolsAggregator
									.getTotalValues(index);

							List protocolDdList = ifProtocolsAggregator
									.getTopNForApps(index, reportLimit);
							if (protocolDdList != null
									&& !protocolDdList.isEmpty()) {
								uploadMeasures(protocolDdList, ifTotalValues,
										iface_desc, ifMaxSpeed);
								ifMaxSpeed = 0.0;
			
							}
						}
						
						}

					}

				}
			}
		}

	}

	/**
	 * The caller must pass ifValues as in octets, out octets, in packets and out packets. Each
	 * reported application becomes an 18-value row added under "descriptor!application", followed
	 * by an Others row holding the interface traffic the listed applications do not cover.
	 * Exceptions are printed and swallowed, so one bad interface does not stop the loop in
	 * computeMeasures.
	 */
	private void uploadMeasures(List<AggregateItem> topN, long[] ifValues,
			String iface_desc, double ifSpeedInKb) {
		try {

			int appCount = 0;
			long totalAppInBytes = 0, totalAppOutBytes = 0;
			long totalAppInPkts = 0, totalAppOutPkts = 0;
			long ifInOctets = ifValues[0];
			long ifOutOctets = ifValues[1];
			long ifInPkts = ifValues[2];
			long ifOutPkts = ifValues[3];
			long ifTotalOctets = ifInOctets + ifOutOctets;
			double ifSpeed;
			// The extension path multiplies the speed by 1000 and the other path divides it, so
			// 100000 becomes 100000000 or 100; percentages below are computed against the scaled
			// value.
			if (useExtension) {
				ifSpeed = ifSpeedInKb * 1000;
			} else {
				ifSpeed = ifSpeedInKb / 1000d;
			}
			double percentTraffic = ((double) ifTotalOctets / totalIfOctets) * 100;
			// Example: 1,250,000 octets over 100 seconds is 1,250,000*0.008/100 = 100 kb/s, which
			// is 10% of a scaled speed of 1000. A speed of 0 divides by zero, giving infinity or
			// NaN; neither is below the minimum, so the bandwidth filter never drops such an
			// interface.
			double percentBandwidth = ((ifTotalOctets * bytesToKb / testFrequency) / ifSpeed) * 100;
			// interfaces below the configured minimum are not reported at all
			if (filterBy_trafficPercentage && percentTraffic > 0
					&& percentTraffic < minimum_percent) {
				return;
			}
			if (filterBy_bandwidthUsed && percentBandwidth > 0
					&& percentBandwidth < minimum_percent) {
				return;
			}

			// -5 marks a percentage that could not be computed, either because the interface has
			// no octets or because its speed is unknown.
			double donotConsider = -5d;
			int loopCount = 1;
			// Reusing the stored list means keys from earlier calls for the same descriptor stay
			// in it until freeTest.
			ArrayList ddList = (ArrayList) topNflows_DD.get(iface_desc);
			if (ddList == null) {
				ddList = new ArrayList();
			}
			for (AggregateItem ad : topN) {
				String key = ad.getGroupByElements()[0].toString();
				int in    = ad.getInput();
				int out   = ad.getOutput();
				// the first showDDForTopTopN applications are kept for detailed diagnosis
				if (loopCount <= showDDForTopTopN) {
					ddList.add(key);
					loopCount++;
				}

				double appInOctets = ad.getInOctets();
				double appOutOctets = ad.getOutOctets();
				double dIfInPkts = ad.getInPackets();
				double dIfOutPkts = ad.getOutPackets();
				double dIfTotalPkts = dIfInPkts + dIfOutPkts;

				// Example: 300,000 in-octets over 300 seconds gives 300000*0.001*8/300 = 8 Kbps.
				double throbInputOct = appInOctets * bytesToKB * 8 / testFrequency; // Kbps
				double throboutputOct = appOutOctets * bytesToKB * 8 / testFrequency; // Kbps
				double throbInputPkts = dIfInPkts / testFrequency;
				double throboutputPkts = dIfOutPkts / testFrequency;

				double percentTraffic_IN = donotConsider;
				double percentTraffic_OUT = donotConsider;
				double percentTraffic_Total = donotConsider;
				if (ifTotalOctets > 0) {
					percentTraffic_IN = appInOctets / ifTotalOctets * 100;
					percentTraffic_OUT = appOutOctets / ifTotalOctets * 100;
					percentTraffic_Total = percentTraffic_IN + percentTraffic_OUT;
				}

				double percentBandwidth_IN = donotConsider;
				double percentBandwidth_OUT = donotConsider;
				double percentBandwidth_Total = donotConsider;
				if (ifSpeedInKb > 0) {
					percentBandwidth_IN = appInOctets * bytesToKb / testFrequency / ifSpeed * 100;
					percentBandwidth_OUT = appOutOctets * bytesToKb / testFrequency / ifSpeed * 100;
					percentBandwidth_Total = percentBandwidth_IN + percentBandwidth_OUT;
				}

				// Because && binds tighter than ||, a row is skipped when local traffic is ignored
				// and input equals output, or when the application moved no octets in either
				// direction. Skipped applications stay out of the totals, so their bytes end up in
				// Others.
				if (ignoreLocalTraffic && out == in || appInOctets == 0 && appOutOctets == 0) {
					continue;
				}

				appCount++;
				totalAppInBytes += appInOctets;
				totalAppOutBytes += appOutOctets;
				totalAppInPkts += dIfInPkts;
				totalAppOutPkts += dIfOutPkts;

				ArrayList row = new ArrayList();
				// Row order is KB, packets, per-second rates and then percentages; the KB values
				// are rounded to two decimals before they are summed, so the total matches the
				// shown parts.
				double roundedKBIn = round(appInOctets * bytesToKB);
				double roundedKBOut = round(appOutOctets * bytesToKB);
				double roundedTotal = roundedKBIn + roundedKBOut;
				row.add(new Double(roundedKBIn));	// KB in
				row.add(new Double(roundedKBOut));	// KB out
				row.add(new Double(roundedTotal)); // total KB
				
				row.add(new Double(dIfInPkts)); // pkts in
				row.add(new Double(dIfOutPkts)); // pkts out
				row.add(new Double(dIfTotalPkts)); // total pkts
				
				row.add(new Double(throbInputOct)); // Kbps in
				row.add(new Double(throbInputPkts)); // pkts/s in
				row.add(new Double(throboutputOct)); // Kbps out
				row.add(new Double(throboutputPkts)); // pkts/s out
				row.add(new Double(throbInputOct + throboutputOct)); // total Kbps
				row.add(new Double(throbInputPkts + throboutputPkts));// total pkts/s
				
				row.add(new Double(percentTraffic_IN)); // % traffic in
				row.add(new Double(percentTraffic_OUT)); // % traffic out
				row.add(new Double(percentTraffic_Total)); // % traffic total
				row.add(new Double(percentBandwidth_IN));// % bandwidth in
				row.add(new Double(percentBandwidth_OUT));// % bandwidth out
				row.add(new Double(percentBandwidth_Total)); // % bandwidth total
				// The measure key joins the descriptor and the first group-by element with "!".
				addNewMeasure(iface_desc + "!" + key, row);
			}
			// The list is stored even when every application was skipped.
			topNflows_DD.put(iface_desc, ddList);

			// When no application produced a row, no Others row is added either.
			if (appCount <= 0) {
				if (debug) {
					System.out.println("TopApplicationTest " + new Date() + "  Flow records for interface " + iface_desc
							+ " did not meet the specified criteria " + minimum_percent
							+ " % (Filter By/Bandwidth Used in Test Configuration page) , Source/Destination includes/excludes in netflow.properties");
				}
				return;
			}

			/* ADD OTHERS ROW */
			if (appCount > 0) {
				// Example: 10,000 interface in-octets minus 7,000 reported application octets
				// leaves 3,000, shown as 3.0 KB. Negative remainders, where application counts
				// exceed the interface counters, are clamped to 0.
				double otherInBytes = ifInOctets - totalAppInBytes;
				double otherOutBytes = ifOutOctets - totalAppOutBytes;
				double otherPkts_Input = ifInPkts - totalAppInPkts;
				double otherPkts_Output = ifOutPkts - totalAppOutPkts;
				if (otherInBytes <= 0) {
					otherInBytes = 0;
				}
				if (otherOutBytes <= 0) {
					otherOutBytes = 0;
				}
				if (otherPkts_Input <= 0) {
					otherPkts_Input = 0;
				}
				if (otherPkts_Output <= 0) {
					otherPkts_Output = 0;
				}
				double otherTotalPkts = otherPkts_Input + otherPkts_Output;

				double totalKbsIn_K = otherInBytes * bytesToKB * 8 / testFrequency;
				double totalKbsOut_K = otherOutBytes * bytesToKB * 8 / testFrequency;
				double totalPkts_In = otherPkts_Input / testFrequency;
				double totalPkts_Out = otherPkts_Output / testFrequency;

				double percentTraffic_In = donotConsider;
				double percentTraffic_Out = donotConsider;
				double percentTraffic_Total = donotConsider;
				if (ifTotalOctets > 0) {
					percentTraffic_In = otherInBytes / ifTotalOctets * 100;
					percentTraffic_Out = otherOutBytes / ifTotalOctets * 100;
					percentTraffic_Total = percentTraffic_In + percentTraffic_Out;
				}

				double percentBandwidth_In = donotConsider;
				double percentBandwidth_Out = donotConsider;
				double percentBandwidth_Total = donotConsider;
				if (ifSpeedInKb > 0) {
					percentBandwidth_In = otherInBytes * bytesToKb / testFrequency / ifSpeed * 100;
					percentBandwidth_Out = otherOutBytes * bytesToKb / testFrequency / ifSpeed * 100;
					percentBandwidth_Total = percentBandwidth_In + percentBandwidth_Out;
				}
			
				ArrayList row = new ArrayList();
				double oIn = round(otherInBytes * bytesToKB);
				double oOut = round(otherOutBytes * bytesToKB);
				double oTotal = oIn + oOut;
				row.add(new Double(oIn));
				row.add(new Double(oOut));
				row.add(new Double(oTotal));
				
				row.add(new Double(otherPkts_Input));
				row.add(new Double(otherPkts_Output));
				row.add(new Double(otherTotalPkts));
				
				row.add(new Double(totalKbsIn_K));
				row.add(new Double(totalPkts_In));
				row.add(new Double(totalKbsOut_K));
				row.add(new Double(totalPkts_Out));
				row.add(new Double(totalKbsIn_K + totalKbsOut_K)); // total Kbps
				row.add(new Double(totalPkts_In + totalPkts_Out)); // total pkts/s
			
				row.add(new Double(percentTraffic_In));
				row.add(new Double(percentTraffic_Out));
				row.add(new Double(percentTraffic_Total));
				row.add(new Double(percentBandwidth_In));
				row.add(new Double(percentBandwidth_Out));
				row.add(new Double(percentBandwidth_Total));
			
				addNewMeasure(iface_desc + "!Others", row);

			}

		} catch (Exception ex) {
			ex.printStackTrace();

		}

		// This is reached only when the method did not return early; it logs the unknown-protocol
		// counts from the first table in pf's list.
		if (enable_logs) {

			ArrayList unknownApp = pf.getUnknownApp();

			if (unknownApp.size() > 0) {
				Hashtable unknownProtocolTable = (Hashtable) unknownApp.get(0);
				if (unknownProtocolTable.size() > 0) {
					logToErrorFile("WARN", entity, "Missing protocols and no. of occurences -" + unknownProtocolTable);
				}
			}
		}

	}
	
	public boolean checkWithExcludeIfaceList(String interface_name){		
		
		StringTokenizer st = new StringTokenizer(interface_exclude, ",");
		int count = st.countTokens();
		for (int i = 0; i < count; i++) {
			String token = st.nextToken().trim();
			if(token.equalsIgnoreCase(interface_name)){
				return true;
			}else if(token.indexOf("/*")>0){
				String fileFilter = token.substring(0, token.indexOf("/*")+1);
				if (interface_name.regionMatches(true, 0, fileFilter, 0, fileFilter.length())) {
					return true;
				}
			} else if (token.indexOf("*")>0 && token.indexOf("/")<0){
				// "eth*" becomes "eth", which matches any descriptor starting with those letters
				// regardless of case.
				String fileFilter = token.substring(0, token.indexOf("*"));
				if (interface_name.regionMatches(true, 0, fileFilter, 0, fileFilter.length())) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Returns up to 10 source/destination/protocol groups for the interface in the direction
	 * chosen by Show_traffic, or an empty list when that aggregation task was not enabled.
	 */
	public List<AggregateItem> getProtocolByIf_DDList(int interfaceId) {
		List topN = new ArrayList();
		if (ifSrcDstProtocolAggregator != null) {
			topN = ifSrcDstProtocolAggregator.getTopN(interfaceId, 10, showTraf);
		}
		
		return topN;
	}

	/**
	 * Runs one measurement cycle from the command line, with the arguments passed to the parent
	 * test.
	 */
	public static void main(String[] argv) {

		TopApplicationTest tat = new TopApplicationTest(argv);

		tat.computeMeasures(null);

	}

	public boolean isShowHostNames() {
		return showHostNames;
	}

	public EgDnsManager getDnsManagerInstance() {
		return dns;
	}

	/**
	 * Rounds half up to two decimals, so 1234.567 becomes 1234.57.
	 */
	private double round(double val) {

		return Math.round(val * 100.0) / 100.0;
	}

}
