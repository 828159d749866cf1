/*
 * Turns NetFlow aggregates for one device into per-interface reports of the top destination flows,
 * plus an "Others" row for the traffic those flows leave uncovered. The constructor reads the test
 * parameters into fields, obtains a FlowAnalyzer for the device address and enables two interface
 * aggregation tasks on it. Each computeMeasures call refreshes the SNMP interface tables and runs
 * the analyzer. It then labels each interface, drops excluded ones, and passes each interface's
 * top-N list to uploadMeasures. uploadMeasures adds one row per flow and then calls
 * addRemainingValues for the remainder. The first few destinations of each label build up in
 * topNflows_DD until freeTest replaces that map.
 */
import eg.netflow.flow.analyzer.AggregateItem;
import eg.netflow.flow.analyzer.AggregationType;
import eg.netflow.flow.analyzer.ComponentType;
import eg.netflow.flow.analyzer.FlowAnalyzer;
import eg.netflow.flow.analyzer.InterfaceGroupAggregator;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TopDestTest extends InterfaceDetailsTest {

    /**
     * Obtained once in the constructor for deviceIP; computeMeasures calls analyze() on it before
     * any aggregator is read.
     */
    FlowAnalyzer flowAnalyzer;
    /**
     * Destination matrix per interface; supplies the interface IDs, the total octet count,
     * per-interface totals and the top-N flow lists used by computeMeasures.
     */
    InterfaceGroupAggregator ifDstAggregator;
    /**
     * Source/destination/port matrix per interface; in this class it is read only by
     * getIfDDValues.
     */
    InterfaceGroupAggregator ifSrcDstPortAggregator;
    /**
     * Multiplies octets by 8 bits and by 1/1000, giving kilobits; 1,500 octets become 12 kilobits,
     * and dividing by testFrequency turns that into a per-second rate.
     */
    private static final double bytesToKb = 8.0 * .001;
    /**
     * Converts octets to kilobytes without the bit factor: 2,500 octets become 2.5.
     */
    private static final double bytesToKB = .001;
    /**
     * Number of flows requested from getTopN for each interface; 5 unless Report_Top_N_Flows
     * parses as an integer.
     */
    private int reportLimit = 5;
    /**
     * Comma-separated exclusion list read by checkWithExcludeIfaceList; that check only runs when
     * showAllInterfaces is false, which needs a non-null value other than none or null.
     */
    private String interfaces_exclude = "none";
    /**
     * Read only in the constructor, where it decides showAllInterfacestype.
     */
    private String interfacestype_exclude = "yes";
    /**
     * When true, every interface reported by the aggregator is measured and the exclusion list is
     * never consulted.
     */
    private boolean showAllInterfaces = true;
    /**
     * When true, labels take the form "type>name"; when false, the label is the bare interface
     * name or "ifIndex:N".
     */
    boolean showAllInterfacestype = true;
    /**
     * When true, flows whose input and output ifIndex are equal are left out of the rows and out
     * of the sums.
     */
    private boolean ignoreLocalTraffic = false;
    /**
     * The three availability flags are set in computeMeasures and are only ever assigned true, so
     * once set they keep that value for later runs.
     */
    private boolean isIfaceNameAvailable = false;
    private boolean isIfaceTypeAvailable = false;
    private boolean isIfaceSpeedAvailable = false;
    /**
     * Only one of the two filters can be on, because the constructor sets them in an if/else-if
     * chain.
     */
    private boolean filterBy_trafficPercentage = false;
    private boolean filterBy_bandwidthUsed = false;
    /**
     * Percentage threshold shared by both filters; an interface whose share falls strictly between
     * 0 and this value reports nothing.
     */
    private double minimum_percent = 3;
    /**
     * Literal address taken from InetAddress.toString(); it stays null if the target host cannot
     * be resolved.
     */
    private String deviceIP;
    /**
     * Integer divisor that turns per-period counts into per-second rates; 300000 gives 300. Field
     * initialisers run after the superclass constructor returns, so this uses the measurePeriod
     * that constructor leaves.
     */
    private int testFrequency = (int) measurePeriod / 1000;
    /**
     * Expected to hold the name, speed and type tables at positions 0, 1 and 2, each keyed by
     * ifIndex as a decimal string.
     */
    public ArrayList interfaceDetailsList = new ArrayList();
    /**
     * Maps ifIndex string to interface name; its two siblings map the same keys to speed text and
     * to type text.
     */
    public Hashtable interfaceNamesTable = new Hashtable();
    public Hashtable interfaceSpeedTable = new Hashtable();
    public Hashtable interfaceTypeTable = new Hashtable();
    private boolean showHostNames = false;
    /**
     * 0 reports incoming traffic (the default), 1 outgoing and 2 both; it is passed to getTopN and
     * also chooses the column layout in uploadMeasures.
     */
    private int showTraf = 0;
    /**
     * How many destinations per interface label uploadMeasures appends to topNflows_DD.
     */
    private int showDDForTopTopN = 3;
    /**
     * Octet total across all interfaces for the current analysis; it is the denominator of the
     * per-interface traffic share in uploadMeasures.
     */
    private long totalIfOctets = 0L;
    /**
     * Maps each interface label to an ArrayList of destination strings; lists grow across runs
     * until freeTest replaces the map.
     */
    public HashMap topNflows_DD = new HashMap();
    /**
     * Picks how ifSpeed is scaled before bandwidth percentages are computed; it is on unless
     * useExtension is given as no or false.
     */
    private boolean useExtension = false;

    /**
     * When this is null or "none", computeMeasures does not refresh the interface details and
     * keeps the tables from earlier runs.
     */
    private String snmpCommunity = null; 

    //Indicates whether DNS host names are to be shown
    public boolean isShowHostNames() {
        return showHostNames;
    }

    /**
     * Exposes the inherited dns helper that uploadMeasures uses for host name lookups.
     */
    public EgDnsManager getDnsManagerInstance() {
        return dns;
    }

    /**
     * Starts a fresh destination map, so lists collected by uploadMeasures begin empty on the next
     * run.
     */
    public void freeTest() {
        topNflows_DD = new HashMap();
    }

    /**
     * Resolves the device address, reads every parameter into its field, and only then asks the
     * analyzer for the two aggregation tasks. Numeric parameters given as none or null keep their
     * defaults, and values that fail to parse fall back to the same defaults.
     */
    public TopDestTest(String[] testDetails) {
        super(testDetails);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        InetAddress ipAddress = null;
        try {
            InetAddress address = InetAddress.getByName(targetHost);
            String addressStr = address.toString();
            deviceIP = addressStr.substring(addressStr.indexOf("/") + 1);
        } catch (UnknownHostException e) {
            // Execution continues with deviceIP still null, and that null is what
            // FlowAnalyzer.getInstance receives.
            System.err.println("unknown host '" + targetHost);
        }

        String report_limit_val = getValueForParam("Report_Top_N_Flows");
        if (report_limit_val != null && !report_limit_val.trim().equalsIgnoreCase("none")
                && !report_limit_val.trim().equalsIgnoreCase("null")) {
            try {
                // Integer.parseInt does not trim, so a value such as " 10" throws and the limit
                // goes back to 5.
                reportLimit = Integer.parseInt(report_limit_val);
            } catch (Exception e) {
                e.printStackTrace();
                reportLimit = 5;
            }
        }

        String showDDForTopTopNVal = getValueForParam("Show_dd_for_top_Top_N_Flows");
        if (showDDForTopTopNVal != null && !showDDForTopTopNVal.trim().equalsIgnoreCase("none")
                && !showDDForTopTopNVal.trim().equalsIgnoreCase("null")) {
            try {
                // Same fallback rule: any unparseable value restores 3.
                showDDForTopTopN = Integer.parseInt(showDDForTopTopNVal);
            } catch (Exception e) {
                showDDForTopTopN = 3;
            }
        }

        String minimumPercentVal = getValueForParam("Minimum_percent");
        if (minimumPercentVal != null && !minimumPercentVal.trim().equalsIgnoreCase("none")
                && !minimumPercentVal.trim().equalsIgnoreCase("null")) {
            try {
                // Double.parseDouble ignores surrounding whitespace, so " 2.5" is accepted, while
                // text such as "abc" restores 3.
                minimum_percent = Double.parseDouble(minimumPercentVal);
            } catch (Exception e) {
                minimum_percent = 3;
            }
        }

        String filter_val = getValueForParam("Filter_by");
        if (filter_val != null && !filter_val.trim().equalsIgnoreCase("none")
                && !filter_val.trim().equalsIgnoreCase("null")) {
            // These comparisons use the untrimmed value; any text other than the two option names
            // leaves both filters off.
            if (filter_val.equalsIgnoreCase("Traffic_percentage")) {
                filterBy_trafficPercentage = true;
            } else if (filter_val.equalsIgnoreCase("Bandwidth_used")) {
                filterBy_bandwidthUsed = true;
            }
        }

        // trim() is called only after the null check, so a missing parameter keeps the default.
        String ignore_local_traffic = (String) getValueForParam("Ignore_local_traffic");
        if (ignore_local_traffic != null) {
            ignore_local_traffic = ignore_local_traffic.trim();
        }
        // The literal text "null" counts as absent, and only true or yes enable the filter; any
        // other value keeps local traffic.
        if (ignore_local_traffic != null
                && !ignore_local_traffic.equalsIgnoreCase("null")) {
            if (ignore_local_traffic.equalsIgnoreCase("true") || ignore_local_traffic.equalsIgnoreCase("yes")) {
                ignoreLocalTraffic = true;
            }
        }

        interfaces_exclude = getValueForParam("Exclude_Interfaces");
        if (interfaces_exclude != null
                && interfaces_exclude.trim().equalsIgnoreCase("none") == false
                && interfaces_exclude.trim().equalsIgnoreCase("null") == false) {
            // Any other value, even a single interface name, switches computeMeasures to the
            // branches that consult the exclusion list.
            showAllInterfaces = false;
        }

        interfacestype_exclude = getValueForParam("Report_By_Interface_Type");
        if (interfacestype_exclude != null
                && interfacestype_exclude.trim().equalsIgnoreCase("none") == false
                && interfacestype_exclude.trim().equalsIgnoreCase("null") == false
                && interfacestype_exclude.trim().equalsIgnoreCase("yes") == false) {
            // Only a value other than none, null or yes, such as "no", drops the type prefix from
            // the labels.
            showAllInterfacestype = false;
        }

        String show_host_names = getValueForParam("Show_host_names");
        if (show_host_names != null && (show_host_names.trim().
                equalsIgnoreCase("yes") || show_host_names.trim().
                equalsIgnoreCase("true"))) {
            showHostNames = true;
        }

        String tosTraffic = getValueForParam("Show_traffic");
        // A missing value or any other text leaves showTraf at 0, so only incoming traffic is
        // reported.
        if (tosTraffic != null
                && tosTraffic.trim().equalsIgnoreCase("out_traffic")) {
            showTraf = 1;
        } else if (tosTraffic != null
                && tosTraffic.trim().equalsIgnoreCase("both_traffic")) {
            showTraf = 2;
        }

        String ext = getValueForParam("useExtension");
        // A missing or empty value turns the extension on; only no or false turn it off.
        if (ext != null && ext.length() > 0) {
            if (ext.equalsIgnoreCase("no") || ext.equalsIgnoreCase("false")) {
                useExtension = false;
            } else {
                useExtension = true;
            }
        } else {
            useExtension = true;
        }

        flowAnalyzer = FlowAnalyzer.getInstance(deviceIP, ComponentType.NETFLOW);
        flowAnalyzer.setFrequency(testFrequency);
        // Both tasks are cast to InterfaceGroupAggregator, because the methods used later
        // (getInterfaceIDs, getTopN, getTotalValues) are called on that type.
        ifDstAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_DESTINATION_MATRIX);
        ifSrcDstPortAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX);
        
        snmpCommunity = getValueForParam("snmpCommunity");
    }

    /**
     * Runs one measurement pass. It refreshes the interface tables, sets the availability flags,
     * runs the analyzer, then walks the aggregator's interface IDs. For each interface it builds a
     * label, optionally applies the exclusion list, parses the speed, and hands the top-N records
     * to uploadMeasures. The three branches differ only in whether exclusion is applied and how
     * labels are built.
     */
    public void computeMeasures(Hashtable userParams) {
        String ifName = null;
        double ifSpeed = 0.0;
       
        if ((snmpCommunity != null) && (!snmpCommunity.trim().equalsIgnoreCase("none"))){
            // Without a usable community this call is skipped, and the tables from the previous
            // run, or the empty initial ones, stay in use.
            interfaceDetailsList = getInterfaceDetails(deviceIP, measurePeriod);
        }
        if (interfaceDetailsList != null && interfaceDetailsList.size() >= 2) {
            // The list is unpacked by position: names, then speeds, then types.
            interfaceNamesTable = (Hashtable) interfaceDetailsList.get(0);
            interfaceSpeedTable = (Hashtable) interfaceDetailsList.get(1);
            interfaceTypeTable = (Hashtable) interfaceDetailsList.get(2);
        }
        // Each empty table only logs a warning; labels then fall back to "ifType:N" and
        // "ifIndex:N", and the speed stays 0.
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
        // Called before any aggregator read in this method, so the IDs, totals and top-N lists all
        // come after this analysis.
        flowAnalyzer.analyze();
        int[] interfaceIDs = null;
        List topNRecords = null;
        String ifIndexString = null;

        // Placeholder type prefix used when no type is known for an interface.
        String ditType = "ifType:";
        if (ifDstAggregator != null) {
            interfaceIDs = ifDstAggregator.getInterfaceIDs();
            if (interfaceIDs != null) {
                // Read once per pass and used as the denominator for every interface's traffic
                // share.
                totalIfOctets = ifDstAggregator.getTotalIfOctets();
                if (showAllInterfaces) {
                    for (int i = 0; i < interfaceIDs.length; i++) {
                        ifIndexString = Integer.toString(interfaceIDs[i]);
                        long[] totalVals = ifDstAggregator.getTotalValues(interfaceIDs[i]);
                        topNRecords = ifDstAggregator.getTopN(interfaceIDs[i], reportLimit, showTraf);
                        if (topNRecords != null && !topNRecords.isEmpty()) {
                            // Builds "type>name" labels. For ifIndex 3 with type "ethernetCsmacd"
                            // and name "eth0" the label is "ethernetCsmacd>eth0"; with neither
                            // table filled it is "ifType:3>ifIndex:3".
                            if (showAllInterfacestype) {
                                if (isIfaceNameAvailable) {
                                    String interfaceName = (String) interfaceNamesTable.get(ifIndexString);
                                    String interfaceType = (String) interfaceTypeTable.get(ifIndexString);

                                    if (interfaceType == null || interfaceType.length() == 0) {
                                        interfaceType = ditType + ifIndexString;
                                    }
                                    if (interfaceName != null && interfaceName.length() > 0) {
                                        ifName = interfaceType + ">" + interfaceName;
                                    } else {
                                        interfaceName = "ifIndex:" + ifIndexString;
                                        ifName = interfaceType + ">" + interfaceName;
                                    }
                                } else {
                                    ifName = ditType + ifIndexString + ">ifIndex:" + ifIndexString;
                                }
                            } else {
                                // Without the type prefix the label is the plain name, or
                                // "ifIndex:3" when no name is stored.
                                ifName = (String) interfaceNamesTable.get(ifIndexString);
                                if (ifName == null || ifName.length() == 0) {
                                    ifName = "ifIndex:" + ifIndexString;
                                }
                            }

                            // Reset for each interface so a speed parsed for an earlier interface
                            // cannot carry over.
                            ifSpeed = 0.0;
                            if (isIfaceSpeedAvailable) {
                                String speed = (String) interfaceSpeedTable.get(ifIndexString);
                                if (speed != null && speed.length() > 0) {
                                    try {
                                        // Unparseable speed text leaves 0, which later makes every
                                        // bandwidth column -5.
                                        ifSpeed = Double.parseDouble(speed);
                                    } catch (NumberFormatException ne) {
                                    }
                                }
                            }
                            // Interfaces without totals are skipped here, since uploadMeasures
                            // reads all four totals.
                            if (totalVals != null) {
                                uploadMeasures(topNRecords, totalVals, ifName, ifSpeed);
                                ifSpeed = 0.0;
                            }
                        }
                    }
                } // if showallinterfaces is true
                else {
                    int skippedIfaceCount = 0;

                    // Iface name is available
                    if (isIfaceNameAvailable) {
                        for (int i = 0; i < interfaceIDs.length; i++) {
                            ifIndexString = Integer.toString(interfaceIDs[i]);
                            ifName = (String) interfaceNamesTable.get(ifIndexString);
                            boolean addIface = true;
                            String interfaceType = "ifType:" + ifIndexString;

                            if (showAllInterfacestype) {
                                if (isIfaceNameAvailable) {
                                    String interfaceName = (String) interfaceNamesTable.get(ifIndexString);

                                    interfaceType = (String) interfaceTypeTable.get(ifIndexString);
                                    if (interfaceType == null || interfaceType.length() == 0) {
                                        interfaceType = "ifType:" + ifIndexString;
                                    }

                                    if (interfaceName != null && interfaceName.length() > 0) {
                                        ifName = interfaceType + ">" + interfaceName;
                                    } else {
                                        interfaceName = "ifIndex:" + ifIndexString;
                                        ifName = interfaceType + ">" + interfaceName;
                                    }
                                } else {
                                    ifName = interfaceType + ">ifIndex:" + ifIndexString;
                                }
                            } else {
                                ifName = (String) interfaceNamesTable.get(ifIndexString);
                                if (ifName == null || ifName.length() == 0) {
                                    ifName = "ifIndex:" + ifIndexString;
                                }
                            }

                            // The complete label is what gets matched, so exclusion tokens must be
                            // written in the same form, e.g. "ethernetCsmacd>eth0" when type
                            // prefixes are on.
                            addIface = !checkWithExcludeIfaceList(ifName);

                            if (addIface == true) {	// add this iface for measurement
                                ifSpeed = 0.0;
                                if (isIfaceSpeedAvailable) {
                                    String speed = (String) interfaceSpeedTable.get(ifIndexString);
                                    if (speed != null && speed.length() > 0) {
                                        try {
                                            ifSpeed = Double.parseDouble(speed);
                                        } catch (NumberFormatException ne) {
                                        }
                                    }
                                }

                                // Totals and top-N lists are fetched only for interfaces that
                                // survived exclusion.
                                long[] totalVals = ifDstAggregator.getTotalValues(interfaceIDs[i]);
                                topNRecords = ifDstAggregator.getTopN(interfaceIDs[i], reportLimit, showTraf);
                                if (topNRecords != null && !topNRecords.isEmpty()) {
                                    uploadMeasures(topNRecords, totalVals, ifName, ifSpeed);
                                    ifSpeed = 0.0;
                                }
                            }
                        }
                    } // Iface name is not available
                    else {
                        // No names are known, so the label starts as "ifIndex:N" and gets a type
                        // prefix only when showAllInterfacestype is set.
                        for (int i = 0; i < interfaceIDs.length; i++) {
                            ifIndexString = Integer.toString(interfaceIDs[i]);
                            ifName = "ifIndex:" + ifIndexString;

                            boolean addIface = true;
                            String interfcType = null;

                            interfcType = (String) interfaceTypeTable.get(ifIndexString);
                            if (showAllInterfacestype) {
                                if (interfcType == null || interfcType.length() == 0) {
                                    interfcType = "ifType:" + ifIndexString;
                                }
                                ifName = interfcType + ">" + ifName;
                            }
                            addIface = !checkWithExcludeIfaceList(ifName);

                            if (addIface == true) {	// add this iface for measurement
                                ifSpeed = 0.0;
                                if (isIfaceSpeedAvailable) {
                                    String speed = (String) interfaceSpeedTable.get(ifIndexString);
                                    if (speed != null && speed.length() > 0) {
                                        try {
                                            ifSpeed = Double.parseDouble(speed);
                                        } catch (NumberFormatException ne) {
                                        }
                                    }
                                }

                                long[] totalVals = ifDstAggregator.getTotalValues(interfaceIDs[i]);
                                topNRecords = ifDstAggregator.getTopN(interfaceIDs[i], reportLimit, showTraf);
                                if (topNRecords != null && !topNRecords.isEmpty()) {
                                    uploadMeasures(topNRecords, totalVals, ifName, ifSpeed);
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
     * Emits one measure row per qualifying flow and then an "Others" row for the interface.
     * totalVals holds in octets, out octets, in packets and out packets, in that order. An
     * interface below the selected percentage filter returns before anything is recorded. Any
     * exception is printed and swallowed, so the caller's loop moves on to the next interface.
     */
    private void uploadMeasures(List<AggregateItem> topNRecords, long[] totalVals, String ifRowLabel, double ifSpeed) {
        try {
            int addedFlowsCount = 0;
            long summedOutOctets = 0;
            long summedInOctets = 0;
            long summedInPackets = 0;
            long summedOutPackets = 0;

            //get the previous values from this interface
            long prevIfInOctets = totalVals[0];
            long prevIfOutOctets = totalVals[1];
            long prevIfInPackets = totalVals[2];
            long prevIfOutPackets = totalVals[3];
            // Traffic in both directions on this interface; it is the base for the per-flow
            // percentages.
            long prevIfOctets = prevIfInOctets + prevIfOutOctets;

            double ifSpeedInBytes = 0.0;
            // With the extension on the speed is multiplied by 1000, otherwise divided by 1000: a
            // speed value of 100000 becomes 100,000,000 or 100. The result is compared with
            // kilobit-per-second rates.
            if (useExtension) {
                ifSpeedInBytes = ifSpeed * 1000;
            } else {
                ifSpeedInBytes = ifSpeed / 1000.0;
            }
            double ifUtil = 0.0;
            double ifBandwidthUtil = 0.0;
            double ifUsageInBytes = 0.0;

            // Share of all interfaces' octets: 30,000 out of 600,000 gives 5. If totalIfOctets is
            // 0 the quotient is Infinity or NaN, and neither passes the filter test below.
            ifUtil = (double) prevIfOctets / totalIfOctets * 100.0;
            // 30,000,000 octets * 0.008 / 300 seconds = 800 kilobits per second; against a scaled
            // speed of 100,000 that is a bandwidth use of 0.8 percent.
            ifUsageInBytes = prevIfOctets * bytesToKb / testFrequency;
            ifBandwidthUtil = ifUsageInBytes / ifSpeedInBytes * 100.0;

            // Don't add the flow records if ifutil < minimum percentage
            if (filterBy_trafficPercentage && ifUtil > 0 && ifUtil < minimum_percent) {
                return;	// add Flows only if ifUtil > minimum_percent
            }

            // With zero speed the quotient is Infinity, or NaN when usage is also zero; neither is
            // less than the minimum, so this filter never drops such an interface.
            if (filterBy_bandwidthUsed && ifBandwidthUtil > 0 && ifBandwidthUtil < minimum_percent) {
                return;	// add Flows only if ifBasedUtil > minimum_percent
            }
            // The existing list for the label is reused, so destinations from earlier runs stay in
            // it until freeTest.
            int ddCounter = 1;
            ArrayList ddCol = (ArrayList) topNflows_DD.get(ifRowLabel);
            if (ddCol == null) {
                ddCol = new ArrayList();
            }
            for (Iterator<AggregateItem> iter = topNRecords.iterator(); iter.hasNext();) {
                AggregateItem rec = iter.next();

                // The destination is taken from the first group-by element of the aggregate
                // record.
                String dstIP = rec.getGroupByElements()[0].toString();
                int inputIfIndex = rec.getInput();
                int outputIfIndex = rec.getOutput();

                if (showHostNames) {
                    // The looked-up name replaces the address both in the destination list and in
                    // the row key.
                    dstIP = dns.getHostName(dstIP);
                }

                // The counter advances for every record, before the local-traffic and zero-traffic
                // checks, so filtered flows can still fill the destination list.
                if (ddCounter <= showDDForTopTopN) {
                    ddCol.add(dstIP);
                    ddCounter++;
                }

                double inOctets = rec.getInOctets();
                double outOctets = rec.getOutOctets();
                double inPackets = rec.getInPackets();
                double outPackets = rec.getOutPackets();
                double presentTotPackets = inPackets + outPackets;

                double inBytes = inOctets * bytesToKB;
                double outBytes = outOctets * bytesToKB;

                // Kilobits per second: 150,000 octets * 0.008 / 300 = 4.
                double inBps = inOctets * bytesToKb / testFrequency;
                double outBps = outOctets * bytesToKb / testFrequency;
                double inPPS = inPackets / testFrequency;
                double outPPS = outPackets / testFrequency;
                // -5.0 marks a value that cannot be computed or does not belong to the selected
                // direction.
                double percentageInclByIf = -5.0d;
                double percentageOutgoingByIf = -5.0d;
                double percentageTotIncl = -5.0d;

                // Percent of this interface's own traffic: 150,000 in-octets out of 600,000 gives
                // 25.
                if (prevIfOctets > 0) {
                    percentageInclByIf = inOctets / prevIfOctets * 100.0d;
                    percentageOutgoingByIf = outOctets / prevIfOctets * 100.0d;
                    percentageTotIncl = percentageInclByIf + percentageOutgoingByIf;
                }
                double ifInBwUtil = -5.0d;
                double ifOutBwUtil = -5.0d;
                double ifTotBwUtil = -5.0d;

                // Bandwidth percentages need a known positive speed; otherwise the -5.0 markers
                // remain.
                if (ifSpeed > 0) {
                    double inBpsBasedUtil = inOctets * bytesToKb / testFrequency;
                    double outBpsBasedUtil = outOctets * bytesToKb / testFrequency;

                    ifInBwUtil = inBpsBasedUtil / ifSpeedInBytes * 100.0;
                    ifOutBwUtil = outBpsBasedUtil / ifSpeedInBytes * 100.0;
                    ifTotBwUtil = ifInBwUtil + ifOutBwUtil;
                }
                //Take values from Flow Record and add it to a measurerow

                if ((ignoreLocalTraffic == false) || (outputIfIndex != inputIfIndex)) {
                    if ((inOctets != 0) || (outOctets != 0)) {	//also dont add this flow rec if inOctets and outOctets == 0
                        addedFlowsCount++;
                        // Compound assignment narrows the double to long, so fractional values are
                        // truncated in the sums.
                        summedInOctets += inOctets;
                        summedOutOctets += outOctets;
                        summedInPackets += inPackets;
                        summedOutPackets += outPackets;

                        // Every row has 18 columns: in, out and total KB; in, out and total
                        // packets; in kbps, in pps, out kbps, out pps; total kbps and total pps;
                        // in, out and total percent of interface; in, out and total bandwidth
                        // percent.
                        ArrayList measurerow = new ArrayList();
                        double formattedInKb = round(inBytes);

                        double formattedOutKb = round(outBytes);
                        double formattedBothKb = formattedInKb + formattedOutKb;

                      
                        // Incoming-only layout: outgoing columns become -5, zero incoming values
                        // also become -5, and the total columns keep their computed values.
                        if (showTraf == 0) {
                            measurerow.add(new Double(formattedInKb == 0.0 ? -5.0 : formattedInKb));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(formattedBothKb));
                            measurerow.add(new Double(inPackets == 0.0 ? -5.0 : inPackets));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(presentTotPackets));
                            measurerow.add(new Double(inBps == 0.0 ? -5.0 : inBps));
                            measurerow.add(new Double(inPPS == 0.0 ? -5.0 : inPPS));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(inBps + outBps));
                            measurerow.add(new Double(inPPS + outPPS));
                            measurerow.add(new Double(percentageInclByIf == 0.0 ? -5.0 : percentageInclByIf));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(percentageTotIncl));
                            measurerow.add(new Double(ifInBwUtil == 0.0 ? -5.0 : ifInBwUtil));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(ifTotBwUtil));
                        } else if (showTraf == 1) {
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(formattedOutKb == 0.0 ? -5.0 : formattedOutKb));
                            measurerow.add(new Double(formattedBothKb));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(outPackets == 0.0 ? -5.0 : outPackets));
                            measurerow.add(new Double(presentTotPackets));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(outBps == 0.0 ? -5.0 : outBps));
                            measurerow.add(new Double(outPPS == 0.0 ? -5.0 : outPPS));
                            measurerow.add(new Double(inBps + outBps));
                            measurerow.add(new Double(inPPS + outPPS));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(percentageOutgoingByIf == 0.0 ? -5.0 : percentageOutgoingByIf));
                            measurerow.add(new Double(percentageTotIncl));
                            measurerow.add(new Double(-5.0));
                            measurerow.add(new Double(ifOutBwUtil == 0.0 ? -5.0 : ifOutBwUtil));
                            measurerow.add(new Double(ifTotBwUtil));
                        } else {
                            measurerow.add(new Double(formattedInKb));
                            measurerow.add(new Double(formattedOutKb));
                            measurerow.add(new Double(formattedBothKb));
                            measurerow.add(new Double(inPackets));
                            measurerow.add(new Double(outPackets));
                            measurerow.add(new Double(presentTotPackets));
                            measurerow.add(new Double(inBps));
                            measurerow.add(new Double(inPPS));
                            measurerow.add(new Double(outBps));
                            measurerow.add(new Double(outPPS));
                            measurerow.add(new Double(inBps + outBps));
                            measurerow.add(new Double(inPPS + outPPS));
                            measurerow.add(new Double(percentageInclByIf));
                            measurerow.add(new Double(percentageOutgoingByIf));
                            measurerow.add(new Double(percentageTotIncl));
                            measurerow.add(new Double(ifInBwUtil));
                            measurerow.add(new Double(ifOutBwUtil));
                            measurerow.add(new Double(ifTotBwUtil));
                        }
                        addNewMeasure(ifRowLabel + "!" + dstIP, measurerow);
                    }
                }
            }
            // The destination list is stored even when no flow row was added.
            topNflows_DD.put(ifRowLabel, ddCol);
            // No Others row is produced when every flow was filtered out.
            if (addedFlowsCount <= 0) {
                if (debug) {
                    System.out.println("TopDestTest " + new Date() + "  " + "Flow records for interface "
                            + ifRowLabel + " did not meet the specified criteria " + minimum_percent
                            + " % (Filter By/Bandwidth Used in Test Configuration page) " + ", Source/Destination includes/excludes in netflow.properties");
                }
                return;
            } else if (addedFlowsCount > 0) {
                addRemainingValues(ifRowLabel, summedInOctets,
                        summedOutOctets, summedInPackets,
                        summedOutPackets, prevIfInOctets,
                        prevIfOutOctets, prevIfInPackets,
                        prevIfOutPackets, ifSpeedInBytes, ifSpeed);
            }
        } catch (Exception e) {
            // Errors are printed and swallowed; rows added before the failure are still recorded.
            e.printStackTrace();
        }
    }

    // Reports the interface traffic not covered by the top N flows as the "Others" row
    private void addRemainingValues(String ifRowLabel, long summedInOctets,
            long summedOutOctets, long summedInPackets,
            long summedOutPackets, long prevIfInOctets,
            long prevIfOutOctets, long prevIfInPackets,
            long prevIfOutPackets, double ifSpeedInBytes, double ifSpeed) {
        // Remainder is the interface total minus the sums of the flows added: 600,000 in-octets
        // minus 450,000 gives 150,000. A remainder at or below zero is clamped to 0 in the checks
        // that follow.
        long prevIfOctets = prevIfInOctets + prevIfOutOctets;

        double remainingInOctets = prevIfInOctets - summedInOctets;
        double remainingOutOctets = prevIfOutOctets - summedOutOctets;
        double remainingInPackets = prevIfInPackets - summedInPackets;
        double remainingOutPackets = prevIfOutPackets - summedOutPackets;
        double remainingTotPackets = remainingInPackets + remainingOutPackets;

        if (remainingInOctets <= 0.0) {
            remainingInOctets = 0.0;
        }
        if (remainingOutOctets <= 0.0) {
            remainingOutOctets = 0.0;
        }
        if (remainingInPackets <= 0.0) {
            remainingInPackets = 0.0;
        }
        if (remainingOutPackets <= 0.0) {
            remainingOutPackets = 0.0;
        }

        // Rates use the same formulas as the per-flow rows, applied to the clamped remainders.
        double inBps = remainingInOctets * bytesToKb / testFrequency;
        double outBps = remainingOutOctets * bytesToKb / testFrequency;
        double inPPS = remainingInPackets / testFrequency;
        double outPPS = remainingOutPackets / testFrequency;
        double percentageInclByIf = -5.0d;
        double percentageOutgoingByIf = -5.0d;
        double percentageTotIncl = -5.0d;

        if (prevIfOctets > 0) {
            percentageInclByIf = remainingInOctets / prevIfOctets * 100.0d;
            percentageOutgoingByIf = remainingOutOctets / prevIfOctets * 100.0d;
            percentageTotIncl = percentageInclByIf + percentageOutgoingByIf;
        }
        double ifInBwUtil = -5.0d;
        double ifOutBwUtil = -5.0d;
        double ifTotBwUtil = -5.0d;

        if (ifSpeed > 0) {
            // Same formula as the per-flow bandwidth use, divided by the scaled speed passed in
            // from uploadMeasures.
            ifInBwUtil = remainingInOctets * bytesToKb / testFrequency / ifSpeedInBytes * 100.0;
            ifOutBwUtil = remainingOutOctets * bytesToKb / testFrequency / ifSpeedInBytes * 100.0;
            ifTotBwUtil = ifInBwUtil + ifOutBwUtil;
        }

        ArrayList measurerow = new ArrayList();
        // Rounded to two decimals, like the per-flow kilobyte columns.
        double formattedInKb = round(remainingInOctets * bytesToKB);
        double formattedOutKb = round(remainingOutOctets * bytesToKB);
        double formattedBothKb = formattedInKb + formattedOutKb;

        // All 18 columns are written as computed, whatever showTraf is set to.
        measurerow.add(new Double(formattedInKb));
        measurerow.add(new Double(formattedOutKb));
        measurerow.add(new Double(formattedBothKb));
        measurerow.add(new Double(remainingInPackets));
        measurerow.add(new Double(remainingOutPackets));
        measurerow.add(new Double(remainingTotPackets));
        measurerow.add(new Double(inBps));
        measurerow.add(new Double(inPPS));
        measurerow.add(new Double(outBps));
        measurerow.add(new Double(outPPS));
        measurerow.add(new Double(inBps + outBps));
        measurerow.add(new Double(inPPS + outPPS));
        measurerow.add(new Double(percentageInclByIf));
        measurerow.add(new Double(percentageOutgoingByIf));
        measurerow.add(new Double(percentageTotIncl));
        measurerow.add(new Double(ifInBwUtil));
        measurerow.add(new Double(ifOutBwUtil));
        measurerow.add(new Double(ifTotBwUtil));
        // Row key is the label followed by "!Others".
        addNewMeasure(ifRowLabel + "!Others", measurerow);
    }

    public boolean checkWithExcludeIfaceList(String ifName) {
        StringTokenizer st = new StringTokenizer(interfaces_exclude, ",");
        // Tokens are counted up front; an empty list yields zero tokens and the method returns
        // false.
        int tokensCount = st.countTokens();
        for (int i = 0; i < tokensCount; i++) {
            String token = st.nextToken().trim();
            if (token.equalsIgnoreCase(ifName)) {
                return true;
            } // Check for Wildcards in excludeIfaces list
            else {
                if (token.indexOf("/*") > 0) {
                    String regExPattern = "";
                    regExPattern = token.substring(0, token.indexOf("/*") + 1); // include "/" in the substring
                    if (ifName.regionMatches(true, 0, regExPattern, 0, regExPattern.length())) {
                        return true;
                    }
                } else if (token.indexOf("*") > 0 && token.indexOf("/") < 0) {
                    String regExPattern = "";
                    regExPattern = token.substring(0, token.indexOf("*"));
                    if (ifName.regionMatches(true, 0, regExPattern, 0,
                            regExPattern.length())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns up to the ten records the source/destination/port aggregator gives for one interface
     * in the showTraf direction, or an empty list when that aggregator is null.
     */
    public List<AggregateItem>getIfDDValues(int interfaceMatrix) {
        List ifDDTopNRecords = new ArrayList<AggregateItem>();
        if (ifSrcDstPortAggregator != null) {
            ifDDTopNRecords = ifSrcDstPortAggregator.getTopN(interfaceMatrix, 10, showTraf);
        }
        return ifDDTopNRecords;
    }

    private double round(double ip) {
        // Rounds half up to two decimals: 1.234 becomes 123.4, then 123, then 1.23; 1.236 becomes
        // 1.24.
        return Math.round(ip * 100.0) / 100.0;
    }

    public static void main(String args[]) {
        // Builds the test from the command-line arguments and runs a single measurement pass with
        // an empty parameter table.
        TopDestTest proc_info = new TopDestTest(args);
        proc_info.computeMeasures(new Hashtable());
    }
}
