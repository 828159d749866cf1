/*
 * Reports, for each interface of a NetFlow-exporting device, its top conversations between source
 * and destination addresses as per-flow measures plus an Others row, and fills a per-interface
 * drilldown table of conversations. The constructor reads the test parameters, resolves the target
 * host to an IP and enables two aggregation tasks on the FlowAnalyzer for that IP. computeMeasures
 * then refreshes the interface name, speed and type tables, runs analyze, builds a display name
 * for each interface and, unless it is excluded, passes its top-N items to uploadMeasures, which
 * filters, converts and emits values through addNewMeasure. Drilldown tables are kept in
 * TopConverTestHelper.htDD_networkinterface under reportingName, and freeTest clears the maps that
 * accumulate across cycles.
 */
import eg.netflow.flow.analyzer.AggregateItem;
import eg.netflow.flow.analyzer.AggregationType;
import eg.netflow.flow.analyzer.ComponentType;
import eg.netflow.flow.analyzer.FlowAnalyzer;
import eg.netflow.flow.analyzer.InterfaceGroupAggregator;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Inherited members such as getInterfaceDetails, getValueForParam, addNewMeasure, logToErrorFile
 * and dns come from the superclass chain.
 */
public class TopConverTest extends InterfaceDetailsTest {
    /**
     * Shared analyzer for this device's IP, obtained in the constructor; computeMeasures calls
     * analyze on it before reading either aggregator.
     */
    FlowAnalyzer flowAnalyzer;
    /**
     * Groups flows by interface, source and destination; it supplies the interface IDs, totals,
     * top-N lists and drilldown lists used in computeMeasures.
     */
    InterfaceGroupAggregator ifSrcDstAggregator;
    /**
     * Groups flows by interface, source, destination and port; in this class it is read by
     * getIfDDValues.
     */
    InterfaceGroupAggregator ifSrcDstPortAggregator;
    /**
     * Multiplies bytes into kilobits (8 bits per byte, 1000 bits per kilobit), e.g. 1,250 bytes ×
     * 1/125 = 10 kb; used for the utilization figures.
     */
    private static final double bytesToKb = (1.0 / 125.0);
    /**
     * Multiplies bytes into kilobytes; combined with × 8 it gives kilobits for the rate columns.
     */
    private static final double bytesToKB = (1.0 / 1000);

    /**
     * Maximum number of items requested from getTopN per interface; Report_Top_N_Flows overrides
     * it and a non-numeric value falls back to 5.
     */
    private int reportLimit = 5;
    /**
     * Comma-separated exclusion patterns matched by checkWithExcludeIfaceList; the constructor
     * overwrites the default with the raw Exclude_Interfaces value, which may be null.
     */
    private String interface_exclude = "none";
    private String interfacestype_exclude = "yes";

    /**
     * True sends computeMeasures down the path that reports every interface without exclusion
     * checks; any Exclude_Interfaces value other than none or null sets it false.
     */
    private boolean showAllInterfaces = true;
    /**
     * When true, interface display names take the form type>name, e.g. an interface with type
     * "eth" and name "port1" is reported as "eth>port1"; otherwise the name alone is used.
     */
    boolean showAllInterfacestype = true;
    /**
     * With Ignore_local_traffic set, flows whose input and output ifIndex are equal are left out
     * of the measures and out of the sums behind the Others row.
     */
    private boolean ignoreLocalTraffic = false;

    /**
     * Set in computeMeasures when the matching table is non-empty; each decides whether names,
     * types or speeds are looked up or replaced by ifIndex-based placeholders and a zero speed.
     */
    private boolean isIfaceNameAvailable = false;
    private boolean isIfaceTypeAvailable = false;
    private boolean isIfaceSpeedAvailable = false;

    /**
     * At most one of these is set from Filter_by; together with minimum_percent they decide
     * whether uploadMeasures drops a whole interface.
     */
    private boolean filterBy_trafficPercentage = false;
    private boolean filterBy_bandwidthUsed = false;
    /**
     * Threshold in percent for the Filter_by check; an unparsable Minimum_percent value resets it
     * to 3.
     */
    private double minimum_percent = 3;
    private String deviceIP;
    /**
     * Field initializers run after the superclass constructor, so this sees measurePeriod as that
     * constructor left it, e.g. 300000 gives 300; the result divides every rate and utilization
     * figure.
     */
    private int testFrequency = (int) measurePeriod / 1000;

    /**
     * Result of getInterfaceDetails: element 0 is the name table, 1 the speed table and 2 the type
     * table, each keyed by the ifIndex as a string.
     */
    public ArrayList interfaceDetailsList = new ArrayList();
    public Hashtable interfaceNamesTable = new Hashtable();
    public Hashtable interfaceSpeedTable = new Hashtable();
    public Hashtable interfaceTypeTable = new Hashtable();
    /**
     * Drilldown rows per interface display name for the current cycle, filled by
     * computeDDForInterfacesTest and published to the helper map after the interface loop.
     */
    private Hashtable interfaceDD = new Hashtable();

    private boolean showHostNames = false;
    /**
     * Traffic direction passed to getTopN and used to choose the measure layout: 0 inbound
     * (default), 1 outbound for out_traffic, 2 both for both_traffic.
     */
    private int showTraf = 0;
    /**
     * How many leading flows of each interface get a "src to dst" label in topNflows_DD; a
     * non-numeric Show_dd_for_top_Top_N_Flows resets it to 3.
     */
    private int showDDForTopTopN = 3;
    /**
     * Octet total across all interfaces from the aggregator, the denominator of the
     * traffic-percentage filter.
     */
    private long totalIfOctets = 0;
    /**
     * Interface display name to its list of "src to dst" labels; uploadMeasures appends to the
     * stored list, so labels accumulate until freeTest replaces the map.
     */
    public HashMap topNflows_DD = new HashMap();
    /**
     * ifIndex to the Arrays.hashCode of each top-N item's group-by elements, rewritten for each
     * processed interface every cycle.
     */
    public HashMap topNConsolidated_DD = new HashMap();

    /**
     * Chooses how interface speed is scaled in uploadMeasures; true unless the useExtension
     * parameter is no or false.
     */
    private boolean useExtension = false;
    private String snmpCommunity = null;

    /**
     * Replaces both accumulating maps with empty ones, which ends the growth of the label lists
     * that uploadMeasures appends to.
     */
    @Override
    public void freeTest() {
        this.topNflows_DD = new HashMap();
        this.topNConsolidated_DD = new HashMap();
    }

    /**
     * Parameters are read and deviceIP resolved before the analyzer is fetched, because
     * FlowAnalyzer.getInstance is keyed by deviceIP.
     */
    public TopConverTest(String[] params) {
        super(params);

        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        DatagramSocket datagramSocket = null;
        try {
            // InetAddress.toString gives "hostname/address", so the text after the slash is the
            // literal address alone.
            InetAddress inetAddress = InetAddress.getByName(targetHost);
            String tInetAddress = inetAddress.toString();
            this.deviceIP = tInetAddress.substring(tInetAddress.indexOf("/") + 1);

        } catch (UnknownHostException e) {
            // On failure deviceIP stays null and construction continues.
            System.err.println("unknown host '" + targetHost);
        }

        // Each numeric parameter is applied only when present and not none or null, and a parse
        // failure restores its default instead of failing construction.
        String reportTopNFlows = getValueForParam("Report_Top_N_Flows");
        if (reportTopNFlows != null && !reportTopNFlows.trim().equalsIgnoreCase("none") && !reportTopNFlows.trim().equalsIgnoreCase("null")) {
            try {
                reportLimit = Integer.parseInt(reportTopNFlows);
            } catch (Exception e) {
                reportLimit = 5;
            }
        }

        String dsForTopNTopFlows = getValueForParam("Show_dd_for_top_Top_N_Flows");
        if (dsForTopNTopFlows != null && !dsForTopNTopFlows.trim().equalsIgnoreCase("none") && !dsForTopNTopFlows.trim().equalsIgnoreCase("null")) {
            try {
                showDDForTopTopN = Integer.parseInt(dsForTopNTopFlows);
            } catch (Exception e) {
                showDDForTopTopN = 3;
            }
        }

        String minimumPercent = getValueForParam("Minimum_percent");
        if (minimumPercent != null && !minimumPercent.trim().equalsIgnoreCase("none") && !minimumPercent.trim().equalsIgnoreCase("null")) {
            try {
                minimum_percent = Double.parseDouble(minimumPercent);
            } catch (Exception e) {
            	e.printStackTrace();
                minimum_percent = 3;
            }
        }

        // Matching is case-insensitive; any other value leaves both filters off.
        String filterByStr = getValueForParam("Filter_by");
        if (filterByStr != null && !filterByStr.trim().equalsIgnoreCase("none") && !filterByStr.trim().equalsIgnoreCase("null")) {
            if (filterByStr.equalsIgnoreCase("Traffic_percentage")) {
                filterBy_trafficPercentage = true;
            } else if (filterByStr.equalsIgnoreCase("Bandwidth_used")) {
                filterBy_bandwidthUsed = true;
            }
        }

        // Only true or yes, trimmed and case-insensitive, enable it.
        String ignoreLocaltraffic = getValueForParam("Ignore_local_traffic");
        if (ignoreLocaltraffic != null && !ignoreLocaltraffic.trim().equalsIgnoreCase("null")) {
            ignoreLocaltraffic = ignoreLocaltraffic.trim();
            if (ignoreLocaltraffic.equalsIgnoreCase("true") || ignoreLocaltraffic.equalsIgnoreCase("yes")) {
                ignoreLocalTraffic = true;
            }
        }

        interface_exclude = getValueForParam("Exclude_Interfaces");
        if (interface_exclude != null && !interface_exclude.trim().equalsIgnoreCase("none") && !interface_exclude.trim().equalsIgnoreCase("null")) {
            showAllInterfaces = false;
        }

        // Only a value other than none, null or yes switches to name-only display names.
        interfacestype_exclude = getValueForParam("Report_By_Interface_Type");
        if (interfacestype_exclude != null && !interfacestype_exclude.trim().equalsIgnoreCase("none") && !interfacestype_exclude.trim().equalsIgnoreCase("null") && !interfacestype_exclude.trim().equalsIgnoreCase("yes")) {
            showAllInterfacestype = false;
        }

        String hostNames = getValueForParam("Show_host_names");
        if (hostNames != null && (hostNames.trim().equalsIgnoreCase("yes") || hostNames.trim().equalsIgnoreCase("true"))) {
            showHostNames = true;
        }

        // Values other than out_traffic and both_traffic, including none, keep the inbound default
        // of 0.
        String showTrafficType = getValueForParam("Show_traffic");
        if (showTrafficType != null && showTrafficType.trim().equalsIgnoreCase("out_traffic")) {
            showTraf = 1;

        } else if (showTrafficType != null && showTrafficType.trim().equalsIgnoreCase("both_traffic")) {
            showTraf = 2;
        }

        // A missing or empty useExtension also enables the extension scaling.
        String ifbw = getValueForParam("useExtension");
        if (ifbw != null && ifbw.length() > 0 && (ifbw.equalsIgnoreCase("no") || ifbw.equalsIgnoreCase("false"))) {
            this.useExtension = false;
        } else {
            this.useExtension = true;
        }

        flowAnalyzer = FlowAnalyzer.getInstance(deviceIP, ComponentType.NETFLOW);
        flowAnalyzer.setFrequency(testFrequency);

        // Both tasks are cast to InterfaceGroupAggregator because the getters used later, such as
        // getTopN and getTotalValues, are called on that type.
        this.ifSrcDstAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_MATRIX);
        this.ifSrcDstPortAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX);
        // A missing community or none stops computeMeasures from refreshing the interface tables,
        // leaving the previous or initial empty ones.
        snmpCommunity = getValueForParam("snmpCommunity");

    }

    /**
     * Runs one measurement cycle: refreshes interface metadata, runs the analyzer, then walks
     * every interface ID the source/destination aggregator returns and emits drilldowns and
     * measures for it along one of three paths that differ in exclusion handling and in whether
     * names are known.
     */
    public void computeMeasures(Hashtable measures) {
        String intfName = "";

        if (snmpCommunity != null && (!snmpCommunity.trim().equalsIgnoreCase("none"))) {
            // Called every cycle when a community is set, so names, speeds and types are refreshed
            // for each measurement.
            this.interfaceDetailsList = getInterfaceDetails(deviceIP, measurePeriod);
        }
        // The tables are taken by position from the details list and keep their previous contents
        // when the list is null or short.
        if (this.interfaceDetailsList != null && interfaceDetailsList.size() >= 2) {
            this.interfaceNamesTable = (Hashtable) interfaceDetailsList.get(0);
            this.interfaceSpeedTable = (Hashtable) interfaceDetailsList.get(1);
            this.interfaceTypeTable = (Hashtable) interfaceDetailsList.get(2);
        }
        // These flags are set true here and never reset, so a later empty table logs a warning but
        // leaves the flag as it was.
        if (this.interfaceTypeTable != null && this.interfaceTypeTable.size() > 0) {
            isIfaceTypeAvailable = true;
        } else {
            logToErrorFile("Warn", this.entity, "Unable to execute the snmp query to fetch Interface type");
        }
        if (this.interfaceNamesTable != null && this.interfaceNamesTable.size() > 0) {
            isIfaceNameAvailable = true;
        } else {
            logToErrorFile("Warn", this.entity, "Unable to execute the snmp query to fetch Interface name");
        }
        if (this.interfaceSpeedTable != null && this.interfaceSpeedTable.size() > 0) {
            isIfaceSpeedAvailable = true;
        } else {
            logToErrorFile("Warn", this.entity, "Unable to execute the snmp query to fetch Interface speed");
        }

        flowAnalyzer.analyze();
        // A fresh table is used for this cycle's drilldown; when no entry exists yet one is
        // registered at once, otherwise the old entry stays visible in the shared map until the
        // loop finishes and replaces it.
        this.interfaceDD = (Hashtable) TopConverTestHelper.htDD_networkinterface.get(reportingName);
        if (interfaceDD == null) {
            interfaceDD = new Hashtable();
            TopConverTestHelper.htDD_networkinterface.put(reportingName, interfaceDD);
        } else
            interfaceDD = new Hashtable();

        if (ifSrcDstAggregator != null) {

            int[] interfaceIDs = ifSrcDstAggregator.getInterfaceIDs();

            if (interfaceIDs != null) {
                double speed = 0;
                // Total octets over all interfaces, read once per cycle before uploadMeasures
                // divides each interface's octets by it.
                totalIfOctets = ifSrcDstAggregator.getTotalIfOctets();
                List topNList = new ArrayList();
                // Reporting every interface: drilldowns and measures are produced only for
                // interfaces whose top-N list is non-empty.
                if (this.showAllInterfaces) {
                    long[] ifaceValues = null;
                    for (int ifaceInstance : interfaceIDs) {

                        // Totals array: index 0 in-octets, 1 out-octets, 2 in-packets, 3
                        // out-packets, as read by uploadMeasures and computeDDForInterfacesTest.
                        ifaceValues = ifSrcDstAggregator.getTotalValues(ifaceInstance);
                        // Store top N
                        topNList = ifSrcDstAggregator.getTopN(ifaceInstance, reportLimit, this.showTraf);
                        // Records the hash of each top-N item for this interface; an empty list is
                        // still stored, replacing the previous cycle's entry.
                        ArrayList topNConsolidated_DD_values = new ArrayList();
                        Iterator topNflow = topNList.iterator();
                        while (topNflow.hasNext()) {
                            AggregateItem ai = (AggregateItem) topNflow.next();
                            topNConsolidated_DD_values.add(Arrays.hashCode(ai.getGroupByElements()));

                        }
                        this.topNConsolidated_DD.put(ifaceInstance, topNConsolidated_DD_values);
                        if (topNList != null && !topNList.isEmpty()) {
                            String interfaceStringId = Integer.toString(ifaceInstance);
                            String intName = "", intAlias = "";
                            String intType = "ifType";
                            // With type display, a missing type becomes "ifType:N" and a missing
                            // name "ifIndex:N", e.g. ifIndex 7 with neither gives
                            // "ifType:7>ifIndex:7"; if no names are known at all the type part
                            // stays the literal "ifType".
                            if (this.showAllInterfacestype) {
                                if (isIfaceNameAvailable) {
                                    intName = (String) interfaceNamesTable.get(interfaceStringId);
                                    intAlias = (String) interfaceTypeTable.get(interfaceStringId);
                                    if (intAlias != null && intAlias.length() != 0) {
                                        intType = intAlias;
                                    } else {
                                        intType = "ifType:" + interfaceStringId;
                                    }
                                    if (intName != null && intName.length() != 0) {
                                    } else {
                                        intName = "ifIndex:" + interfaceStringId;
                                    }
                                    intfName = intType + ">" + intName;

                                } else
                                    intfName = intType + ">" + "ifIndex:" + interfaceStringId;
                            } else {
                                // Name-only display uses the table name, or "ifIndex:N" when it is
                                // missing or empty.
                                intfName = (String) interfaceNamesTable.get(interfaceStringId);
                                if (intfName != null && intfName.length() != 0)
                                    ;
                                else {
                                    intfName = "ifIndex:" + interfaceStringId;
                                }
                            }

                            // Speed stays 0 when unknown or unparsable, which makes uploadMeasures
                            // report -5 for every utilization value of this interface.
                            speed = 0;
                            if (isIfaceSpeedAvailable) {
                                String ifaceSpeedString = (String) interfaceSpeedTable.get(interfaceStringId);
                                if (ifaceSpeedString != null && ifaceSpeedString.length() > 0) {
                                    try {
                                        speed = Double.parseDouble(ifaceSpeedString);
                                    } catch (NumberFormatException nfex) {
                                    }
                                }
                            }

                            // top N flows for interface dropdown
                            List list = ifSrcDstAggregator.getSortedListforConvers(ifaceInstance, 0);
                            // The drilldown is built from getSortedListforConvers, a separate list
                            // from the top-N items that are uploaded as measures.
                            if (list != null && !list.isEmpty()) {
                                this.computeDDForInterfacesTest(list, intfName, ifaceValues);
                            }

                            if (ifaceValues != null) {
                                uploadMeasures(topNList, ifaceValues, intfName, speed);
                                speed = 0;
                            }
                        }

                    }
                    // Publishes this cycle's drilldown table under reportingName, replacing the
                    // one set at the start of the cycle.
                    TopConverTestHelper.htDD_networkinterface.put(reportingName, interfaceDD);
                } else {
                    // Exclusion path: drilldowns are built for each interface before the exclusion
                    // check, so excluded interfaces still appear in the drilldown table but get no
                    // measures.
                    long[] ifaceValues = null;
                    if (this.isIfaceNameAvailable) {
                        // Names known: display names are built with the same type and name lookups
                        // as the other path, then checked against the exclusion list.
                        for (int ifaceInstance : interfaceIDs) {
                            String interfaceStringId = Integer.toString(ifaceInstance);
                            String intfNameOld = (String) interfaceNamesTable.get(interfaceStringId);

                            String intName = "ifType:" + interfaceStringId, intAlias = "";
                            String intType = intName;
                            if (this.showAllInterfacestype) {

                                if (isIfaceNameAvailable) {
                                    intName = (String) interfaceNamesTable.get(interfaceStringId);
                                    intAlias = (String) interfaceTypeTable.get(interfaceStringId);
                                    if (intAlias != null && intAlias.length() != 0) {
                                        intType = intAlias;
                                    } else {
                                        intType = "ifType:" + interfaceStringId;
                                    }
                                    if (intName != null && intName.length() != 0) {
                                    } else {
                                        intName = intType + ">ifIndex:" + interfaceStringId;
                                    }
                                    intfName = intType + ">" + intName;

                                } else
                                    intfName = intType + ">ifIndex:" + interfaceStringId;
                            } else {
                                intfName = (String) interfaceNamesTable.get(interfaceStringId);
                                if (intfName != null && intfName.length() != 0)
                                    ;
                                else {
                                    intfName = "ifIndex:" + interfaceStringId;
                                }

                            }

                            speed = 0;
                            if (isIfaceSpeedAvailable) {
                                String ifaceSpeedString = (String) interfaceSpeedTable.get(interfaceStringId);
                                if (ifaceSpeedString != null && ifaceSpeedString.length() > 0) {
                                    try {
                                        speed = Double.parseDouble(ifaceSpeedString);
                                    } catch (NumberFormatException nfex) {
                                    }
                                }
                            }

                            ifaceValues = ifSrcDstAggregator.getTotalValues(ifaceInstance);
                            // top N flows for interface dropdown
                            List list = ifSrcDstAggregator.getSortedListforConvers(ifaceInstance, 0);
                            if (list != null && !list.isEmpty()) {
                                this.computeDDForInterfacesTest(list, intfName, ifaceValues);
                            }

                            // Patterns are matched against the full display name, so with type
                            // display enabled they must cover the type> prefix too.
                            if (!checkWithExcludeIfaceList(intfName)) {

                                // Store top N

                                topNList = ifSrcDstAggregator.getTopN(ifaceInstance, reportLimit, this.showTraf);
                                ArrayList topNConsolidated_DD_values = new ArrayList();
                                Iterator topNflow = topNList.iterator();
                                while (topNflow.hasNext()) {
                                    AggregateItem ai = (AggregateItem) topNflow.next();
                                    topNConsolidated_DD_values.add(Arrays.hashCode(ai.getGroupByElements()));
                                }
                                this.topNConsolidated_DD.put(ifaceInstance, topNConsolidated_DD_values);
                                if (topNList != null && !topNList.isEmpty()) {

                                    uploadMeasures(topNList, ifaceValues, intfName, speed);
                                    speed = 0;

                                }
                            }
                        }
                    } else {
                        // No names known: the display name is "ifIndex:N", prefixed by type> when
                        // type display is on, with "ifType:N" standing in for a missing type.
                        for (int ifaceInstance : interfaceIDs) {
                            String interfaceStringId = Integer.toString(ifaceInstance);
                            intfName = "ifIndex:" + interfaceStringId;
                            String intType = (String) interfaceTypeTable.get(interfaceStringId);
                            if (this.showAllInterfacestype) {
                                if (intType != null && intType.length() != 0) {

                                } else {
                                    intType = "ifType:" + interfaceStringId;
                                }
                                intfName = intType + ">" + intfName;
                            }

                            speed = 0;
                            if (isIfaceSpeedAvailable) {
                                String ifaceSpeedString = (String) interfaceSpeedTable.get(interfaceStringId);
                                if (ifaceSpeedString != null && ifaceSpeedString.length() > 0) {
                                    try {
                                        speed = Double.parseDouble(ifaceSpeedString);
                                    } catch (NumberFormatException nfex) {
                                    }
                                }
                            }
                            ifaceValues = ifSrcDstAggregator.getTotalValues(ifaceInstance);

                            // top N flows for interface dropdown
                            List list = ifSrcDstAggregator.getSortedListforConvers(ifaceInstance, 0);
                            if (list != null && !list.isEmpty()) {
                                this.computeDDForInterfacesTest(list, intfName, ifaceValues);
                            }

                            if (!checkWithExcludeIfaceList(intfName)) {

                                // Store top N

                                topNList = ifSrcDstAggregator.getTopN(ifaceInstance, reportLimit, this.showTraf);
                                ArrayList topNConsolidated_DD_values = new ArrayList();
                                Iterator topNflow = topNList.iterator();
                                while (topNflow.hasNext()) {
                                    AggregateItem ai = (AggregateItem) topNflow.next();
                                    topNConsolidated_DD_values.add(Arrays.hashCode(ai.getGroupByElements()));
                                }
                                this.topNConsolidated_DD.put(ifaceInstance, topNConsolidated_DD_values);
                                if (topNList != null && !topNList.isEmpty()) {
                                    uploadMeasures(topNList, ifaceValues, intfName, speed);
                                    speed = 0;
                                }

                            }
                        }
                    }
                    TopConverTestHelper.htDD_networkinterface.put(reportingName, interfaceDD);
                }
            }
        }
    }

    /**
     * Appends six values per conversation to one flat list: source, destination, total octets in
     * kilobytes, total packets, share of the interface's octets in percent and an empty string,
     * then stores the list under the display name. E.g. a flow of 3,000 octets on an interface
     * with 12,000 gives 3.0 and 25.0. Any exception, such as a null totals array, is printed and
     * nothing is stored for that interface.
     */
    private void computeDDForInterfacesTest(List<AggregateItem> ifaceList, String iface, long[] totalVals) {

        try {
            Iterator ifaceIterator = ifaceList.iterator();
            AggregateItem ai = null;
            ArrayList ifaceDDValues = new ArrayList();
            // The denominator is inbound plus outbound octets of the whole interface, matching
            // each flow's in plus out.
            long totalOctets = totalVals[0] + totalVals[1];
            while (ifaceIterator.hasNext()) {
                ai = (AggregateItem) ifaceIterator.next();
                String ip_src = ai.getGroupByElements()[0].toString();
                String ip_dest = ai.getGroupByElements()[1].toString();

                long tot_Octets = ai.getInOctets() + ai.getOutOctets();
                long tot_Pkts = ai.getInPackets() + ai.getOutPackets();
                double traffic_per = (((double) tot_Octets) / totalOctets) * 100;
                ifaceDDValues.add(ip_src);
                ifaceDDValues.add(ip_dest);
                ifaceDDValues.add(new Double(tot_Octets / 1000d));
                ifaceDDValues.add(new Double(tot_Pkts));
                ifaceDDValues.add(new Double(traffic_per));
                // The trailing empty string keeps each row at six entries.
                ifaceDDValues.add("");

            }
            interfaceDD.put(iface, ifaceDDValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits one measure per kept top-N flow plus an Others row for the remainder, unless the
     * filter drops the interface first. Each measure is a 19-value list: kilobytes in/out/total,
     * packets in/out/total, in kb rate, in packet rate, out kb rate, out packet rate, total kb
     * rate, total packet rate, percent in/out/total, utilization in/out/total, then the flow hash;
     * -5 marks a value that is not shown or cannot be computed.
     */
    private void uploadMeasures(List<AggregateItem> ifaceList, long[] ifaceValues, String iface, double fifaceSpeed) {
        try {

            int toppflows = 0;
            long sum_inBits = 0, sum_outBits = 0, sum_inPackets = 0, sum_outPackets = 0;

            // ifaceValues must hold at least four entries; a null or short array throws, and the
            // catch below prints it so nothing is emitted for the interface.
            long totInOctets = ifaceValues[0];
            long totOutOctets = ifaceValues[1];
            long totInPackets = ifaceValues[2];
            long totOutPackets = ifaceValues[3];

            long totOctets = totInOctets + totOutOctets;

            // Utilization divides kilobits per testFrequency unit by this speed, so the stored
            // speed is multiplied or divided by 1000 into that kilo unit; e.g. a stored 100,000
            // without the extension becomes 100.
            double ifaceSpeed = fifaceSpeed;
            if (this.useExtension)
                ifaceSpeed = ifaceSpeed * 1000;
            else
                ifaceSpeed = ifaceSpeed / 1000;

            // E.g. 1,250,000 octets with testFrequency 10 and a scaled speed of 10,000:
            // 1,250,000/125 = 10,000 kb, /10 = 1,000, /10,000 × 100 = 10 % utilization.
            double T_Percent = ((double) totOctets / totalIfOctets) * 100;
            double utiPer = (((totOctets * bytesToKb) / testFrequency) / ifaceSpeed) * 100;

            // An interface is dropped only when its figure is positive and below minimum_percent;
            // zero passes, and a zero denominator yields infinity or NaN, which also passes.
            if (this.filterBy_trafficPercentage) {
                if (T_Percent > 0)
                    if (T_Percent < minimum_percent)
                        return;
            } else if (this.filterBy_bandwidthUsed) {
                if (utiPer > 0)
                    if (utiPer < minimum_percent)
                        return;
            }
          
            // position counter for the flows listed in the drilldown
            int top5Count = 1;
            // Labels are appended to the list already stored for this interface, so they build up
            // across calls until freeTest.
            ArrayList top5 = (ArrayList) topNflows_DD.get(iface);
            if (top5 == null)
                top5 = new ArrayList();

            Iterator ifaceIterator = ifaceList.iterator();
            AggregateItem ai = null;
          
            while (ifaceIterator.hasNext()) {
                ArrayList ddValuesList = null;
                ai = (AggregateItem) ifaceIterator.next();
                String ip_src = ai.getGroupByElements()[0].toString();
                String ip_dest = ai.getGroupByElements()[1].toString();
                // The third group-by element is an Integer hash that becomes the last measure
                // value.
                int hashCode = (Integer) ai.getGroupByElements()[2];
                int in_ifIndex = ai.getInput();
                int out_ifIndex = ai.getOutput();
                // Host names replace addresses in both the label and the measure key.
                if (this.showHostNames) {
                    ip_src = dns.getHostName(ip_src);
                    ip_dest = dns.getHostName(ip_dest);
                }
                // Labels are counted before the skip check below, so skipped flows still use up
                // label slots.
                if (top5Count <= this.showDDForTopTopN) {
                    top5.add(ip_src + " to " + ip_dest);
                    top5Count++;
                }
                double magentaBits = ai.getInOctets();
                // Kilobits per testFrequency unit: e.g. 5,000 octets with testFrequency 10 gives
                // 5,000 × 0.001 × 8 / 10 = 4.
                double magentaBitsKb = (magentaBits * bytesToKB * 8 / testFrequency);
                double blueBits = ai.getOutOctets();
                double blueBitsKb = (blueBits * bytesToKB * 8 / testFrequency);

                double magentaPackets = ai.getInPackets();
                double magentaPktsPerSec = magentaPackets / testFrequency;

                double bluePackets = ai.getOutPackets();
                double bluePktsPerSec = bluePackets / testFrequency;

                double totalPackets = magentaPackets + bluePackets;

                double totalPktsPerSec = magentaPktsPerSec + bluePktsPerSec;
                double totalKbPerSec = magentaBitsKb + blueBitsKb;

                // Percent needs positive interface octets and utilization a positive raw speed;
                // otherwise they stay -5.
                double availableValue_Empty = -5;
                double magentaPercent = availableValue_Empty, bluePercent = availableValue_Empty, totalPercent = availableValue_Empty;
                if (totOctets > 0) {
                    // E.g. 2,000 inbound octets on an interface with 10,000 octets in both
                    // directions gives 20 %.
                    magentaPercent = (magentaBits / (totInOctets + totOutOctets)) * 100;
                    bluePercent = (blueBits / (totInOctets + totOutOctets)) * 100;
                    totalPercent = magentaPercent + bluePercent;
                }

                double magentaUtilization = availableValue_Empty, blueUtilization = availableValue_Empty, totalUtilization = availableValue_Empty;
                if (fifaceSpeed > 0) {
                    magentaUtilization = (((magentaBits * bytesToKb) / testFrequency) / ifaceSpeed) * 100;
                    blueUtilization = (((blueBits * bytesToKb) / testFrequency) / ifaceSpeed) * 100;
                    totalUtilization = magentaUtilization + blueUtilization;
                }
                // Skipped flows add nothing to the sums, so their traffic ends up in the Others
                // row.
                if( (ignoreLocalTraffic && (out_ifIndex == in_ifIndex)) || (magentaBits == 0 && blueBits == 0))
                    continue;
                toppflows++;
                sum_inBits = (long) (sum_inBits + magentaBits);
                sum_outBits = (long) (sum_outBits + blueBits);
                sum_inPackets = (long) (sum_inPackets + magentaPackets);
                sum_outPackets = (long) (sum_outPackets + bluePackets);
                // Kilobytes are rounded to two places by round.
                double magentaBytesKB = round(magentaBits * bytesToKB);
                double blueBytesKB = round(blueBits * bytesToKB);
                double totalBytesKB = magentaBytesKB + blueBytesKB;

                ddValuesList = new ArrayList();

                // Inbound view: outbound columns are -5 and inbound zeros are also shown as -5,
                // while totals keep both directions.
                if (this.showTraf == 0) {
                    ddValuesList.add(new Double(magentaBytesKB == 0 ? -5 : magentaBytesKB));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(totalBytesKB));
                    ddValuesList.add(new Double(magentaPackets == 0 ? -5 : magentaPackets));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(totalPackets));

                    ddValuesList.add(new Double(magentaBitsKb == 0 ? -5 : magentaBitsKb));
                    ddValuesList.add(new Double(magentaPktsPerSec == 0 ? -5 : magentaPktsPerSec));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(totalKbPerSec));
                    ddValuesList.add(new Double(totalPktsPerSec));

                    ddValuesList.add(new Double(magentaPercent == 0 ? -5 : magentaPercent));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(totalPercent));

                    ddValuesList.add(new Double(magentaUtilization == 0 ? -5 : magentaUtilization));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(totalUtilization));

                } else if (this.showTraf == 1) {
                    // Outbound view mirrors the inbound one, with the inbound columns set to -5.
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(blueBytesKB == 0 ? -5 : blueBytesKB));
                    ddValuesList.add(new Double(totalBytesKB));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(bluePackets == 0 ? -5 : bluePackets));
                    ddValuesList.add(new Double(totalPackets));

                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(blueBitsKb == 0 ? -5 : blueBitsKb));
                    ddValuesList.add(new Double(bluePktsPerSec == 0 ? -5 : bluePktsPerSec));
                    ddValuesList.add(new Double(totalKbPerSec));
                    ddValuesList.add(new Double(totalPktsPerSec));

                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(bluePercent == 0 ? -5 : bluePercent));
                    ddValuesList.add(new Double(totalPercent));

                    ddValuesList.add(new Double(-5));
                    ddValuesList.add(new Double(blueUtilization == 0 ? -5 : blueUtilization));
                    ddValuesList.add(new Double(totalUtilization));
                } else {
                    // Both directions: values are reported as computed, including zeros and any -5
                    // from missing percent or utilization.
                    ddValuesList.add(new Double(magentaBytesKB));
                    ddValuesList.add(new Double(blueBytesKB));
                    ddValuesList.add(new Double(totalBytesKB));

                    ddValuesList.add(new Double(magentaPackets));
                    ddValuesList.add(new Double(bluePackets));

                    ddValuesList.add(new Double(totalPackets));

                    ddValuesList.add(new Double(magentaBitsKb));
                    ddValuesList.add(new Double(magentaPktsPerSec));
                    ddValuesList.add(new Double(blueBitsKb));
                    ddValuesList.add(new Double(bluePktsPerSec));
                    ddValuesList.add(new Double(totalKbPerSec));
                    ddValuesList.add(new Double(totalPktsPerSec));

                    ddValuesList.add(new Double(magentaPercent));
                    ddValuesList.add(new Double(bluePercent));
                    ddValuesList.add(new Double(totalPercent));

                    ddValuesList.add(new Double(magentaUtilization));
                    ddValuesList.add(new Double(blueUtilization));
                    ddValuesList.add(new Double(totalUtilization));

                }
                ddValuesList.add(new Double(hashCode));
                // The key joins display name and conversation with "!", e.g. "eth>port1!a to b".
                addNewMeasure(iface + "!" + ip_src + " to " + ip_dest, ddValuesList);
            }

            // Stored even when no flow was kept; in that case no Others row follows.
            topNflows_DD.put(iface, top5);
            // Adding Others row
            if (toppflows <= 0) {
                if (this.debug) {
                    System.out.println("TopConverTest " + new Date() + "  Flow records for interface " + iface + " did not meet the specified criteria " + minimum_percent + " % (Filter By/Bandwidth Used in Test Configuration page) , Source/Destination includes/excludes in netflow.properties");
                }
                return;
            }
            if (toppflows > 0) {

                // Others is the interface total minus the kept flows, clamped at zero, e.g. 10,000
                // inbound octets with 7,000 in kept flows leaves 3,000.
                double oth_magentaBits = totInOctets - sum_inBits;
                double oth_blueBits = totOutOctets - sum_outBits;
                double oth_magentaPackets = totInPackets - sum_inPackets;
                double oth_bluePackets = totOutPackets - sum_outPackets;

                double oth_magentaBits_minus = oth_magentaBits < 0 ? 0 : oth_magentaBits;
                double oth_blueBits_minus = oth_blueBits < 0 ? 0 : oth_blueBits;
                double oth_magentaPackets_minus = oth_magentaPackets < 0 ? 0 : oth_magentaPackets;
                double oth_bluePackets_minus = oth_bluePackets < 0 ? 0 : oth_bluePackets;

                double oth_magentaBitsKb = (oth_magentaBits_minus * bytesToKB * 8 / testFrequency);
                double oth_blueBitsKb = (oth_blueBits_minus * bytesToKB * 8 / testFrequency);
                double oth_magentaPktsPerSec = oth_magentaPackets_minus / testFrequency;
                double oth_bluePktsPerSec = oth_bluePackets_minus / testFrequency;

                double oth_totalPktsPerSec = oth_magentaPktsPerSec + oth_bluePktsPerSec;
                double oth_totalKbPerSec = oth_magentaBitsKb + oth_blueBitsKb;

                double availableValue_Empty = -5;
                double oth_magentaPercent = availableValue_Empty, oth_bluePercent = availableValue_Empty, oth_totalPercent = availableValue_Empty;;
                if (totOctets > 0) {
                    oth_magentaPercent = (oth_magentaBits_minus / (totInOctets + totOutOctets)) * 100;
                    oth_bluePercent = (oth_blueBits_minus / (totInOctets + totOutOctets)) * 100;
                    oth_totalPercent = oth_magentaPercent + oth_bluePercent;
                }

                double oth_magentaUtilization = availableValue_Empty, oth_blueUtilization = availableValue_Empty, oth_totalUtilization = availableValue_Empty;
                if (fifaceSpeed > 0) {
                    oth_magentaUtilization = ((oth_magentaBits_minus * bytesToKb / testFrequency) / ifaceSpeed) * 100;
                    oth_blueUtilization = ((oth_blueBits_minus * bytesToKb / testFrequency) / ifaceSpeed) * 100;
                    oth_totalUtilization = oth_magentaUtilization + oth_blueUtilization;
                }

                // Others uses the both-direction layout whatever showTraf is, with -5 in place of
                // a flow hash.
                ArrayList ddValuesList = new ArrayList();
                double oth_magentaBytesKB = round(oth_magentaBits_minus * bytesToKB);
                double oth_blueBytesKB = round(oth_blueBits_minus * bytesToKB);
                double oth_totalBytesKB = oth_magentaBytesKB + oth_blueBytesKB;
                ddValuesList.add(new Double(oth_magentaBytesKB));
                ddValuesList.add(new Double(oth_blueBytesKB));
                ddValuesList.add(new Double(oth_totalBytesKB));

                ddValuesList.add(new Double(oth_magentaPackets_minus));
                ddValuesList.add(new Double(oth_bluePackets_minus));
                ddValuesList.add(new Double(oth_magentaPackets + oth_bluePackets));

                ddValuesList.add(new Double(oth_magentaBitsKb));
                ddValuesList.add(new Double(oth_magentaPktsPerSec));

                ddValuesList.add(new Double(oth_blueBitsKb));
                ddValuesList.add(new Double(oth_bluePktsPerSec));

                ddValuesList.add(new Double(oth_totalKbPerSec));
                ddValuesList.add(new Double(oth_totalPktsPerSec));

                ddValuesList.add(new Double(oth_magentaPercent));
                ddValuesList.add(new Double(oth_bluePercent));
                ddValuesList.add(new Double(oth_totalPercent));

                ddValuesList.add(new Double(oth_magentaUtilization));
                ddValuesList.add(new Double(oth_blueUtilization));
                ddValuesList.add(new Double(oth_totalUtilization));

                ddValuesList.add(new Double(-5));

                addNewMeasure(iface + "!" + "Others", ddValuesList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean checkWithExcludeIfaceList(String ifaceName) {
        StringTokenizer tokenizer = new StringTokenizer(this.interface_exclude, ",");
        int tokencount = tokenizer.countTokens();
        for (int i = 0; i < tokencount; i++) {
            String nextToken = tokenizer.nextToken().trim();
            if (nextToken.equalsIgnoreCase(ifaceName))
                return true;
            if (nextToken.indexOf("/*") > 0) {
                String tmpStr = nextToken.substring(0, nextToken.indexOf("/*") + 1);
                if (ifaceName.regionMatches(true, 0, tmpStr, 0, tmpStr.length()))
                    return true;

            } else if (nextToken.indexOf("*") > 0 && nextToken.indexOf("/") < 0) {

                // E.g. "eth*" matches "eth0" and "ETH12"; text after the star is ignored.
                String tmpStr = nextToken.substring(0, nextToken.indexOf("*"));

                if (ifaceName.regionMatches(true, 0, tmpStr, 0, tmpStr.length()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Top 10 items from the port-level aggregator for one ifIndex, in the direction set by
     * showTraf; an empty list when that aggregator is absent.
     */
    public List<AggregateItem> getIfDDValues(int iface) {
        List list = new ArrayList<AggregateItem>();
        if (this.ifSrcDstPortAggregator != null) {
            list = this.ifSrcDstPortAggregator.getTopN(iface, 10, this.showTraf);
        }
        
        return list;
    }

    /**
     * Runs one cycle from the command line with a null measures table.
     */
    public static void main(String[] args) {
        TopConverTest topConverTest = new TopConverTest(args);
        topConverTest.computeMeasures(null);
    }
    
    public boolean isShowHostNames() {
        return showHostNames;
    }

    public EgDnsManager getDnsManagerInstance() {
        return dns;
    }

    /**
     * Rounds to two decimals, halves upward, e.g. 1.236 → 123.6 → 124 → 1.24.
     */
    private double round(double dbl) {
        long tmp = Math.round(100 * dbl);
        return tmp / 100.0;
    }
}
