/*
 * Reports, for each interface seen in a device's NetFlow data, the top sources by traffic, plus an
 * Others row for the rest of that interface's traffic. The constructor reads the test parameters,
 * resolves the target host to an IP string and enables two aggregation tasks on the FlowAnalyzer
 * for that IP. Each computeMeasures call may refresh SNMP tables of interface names, speeds and
 * types, then runs the analyzer. It builds an instance name per interface, applies the exclude
 * list and passes each interface's top-N list to uploadMeasures. uploadMeasures turns each kept
 * item into an 18-value row via addNewMeasure and records the first few item names per interface
 * in topNflows_DD, which keeps growing across cycles until freeTest replaces it.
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

/**
 * Uses inherited members: getInterfaceDetails, getValueForParam, addNewMeasure, logToErrorFile,
 * and the targetHost, measurePeriod, entity, debug and dns fields.
 */
public class TopSourceTest extends InterfaceDetailsTest
{
    /**
     * Obtained for deviceIP in the constructor; computeMeasures calls analyze() on it before
     * reading either aggregator.
     */
    FlowAnalyzer flowAnalyzer;
    /**
     * Source-per-interface aggregation; computeMeasures reads interface IDs, per-interface totals
     * and the top-N lists from it.
     */
    InterfaceGroupAggregator ifSrcAggregator;
    /**
     * Source/destination/port aggregation, read only by getIfDDValues.
     */
    InterfaceGroupAggregator ifSrcDstPortAggregator;

    /**
     * Multiplying bytes by 0.008 gives kilobits: 125,000 bytes × 0.008 = 1,000 kb.
     */
    private static final double bytesToKb = 0.001 * 8.0;

    /**
     * Multiplying bytes by 0.001 gives kilobytes for the volume columns: 2,500 bytes becomes 2.5
     * KB.
     */
    private static final double bytesToKB = 0.001;

    /**
     * Number of top items requested from getTopN per interface. Report_Top_N_Flows overrides it,
     * and a value that fails to parse falls back to 5.
     */
    private int reportLimit = 5;

    /**
     * Comma-separated patterns from Exclude_Interfaces, matched by checkWithExcludeIfaceList;
     * consulted only when showAllInterfaces is false.
     */
    private String interfaces_exclude = "none";
    /**
     * Raw Report_By_Interface_Type value. Anything other than missing, none, null or yes turns
     * showAllInterfacestype off, which drops the type prefix from instance names.
     */
    private String interfacestype_exclude = "yes";
    private boolean showAllInterfaces = true;
    boolean showAllInterfacestype = true;
    /**
     * When set, uploadMeasures skips items whose input equals their output.
     */
    private boolean ignoreLocalTraffic = false;
    /**
     * Each flag is set when the matching SNMP table is non-empty; they decide whether
     * computeMeasures looks up names and speeds or uses fallback names.
     */
    private boolean isIfaceNameAvailable = false;
    private boolean isIfaceTypeAvailable = false;
    private boolean isIfaceSpeedAvailable = false;
    /**
     * Filter_by sets at most one of the two filter flags, and minimum_percent is the threshold for
     * whichever one is on.
     */
    private boolean filterBy_trafficPercentage = false;
    private boolean filterBy_bandwidthUsed = false;
    /**
     * Default threshold of 3 percent, also restored when Minimum_percent fails to parse.
     */
    private double minimum_percent = 3;
    /**
     * Literal IP of targetHost; stays null if the lookup fails.
     */
    private String deviceIP;
    // frequency of the test expressed in seconds
    private int testFrequency = (int) measurePeriod / 1000;
    /**
     * Filled by getInterfaceDetails. Index 0 holds names, 1 speeds and 2 types, each keyed by the
     * ifIndex as a decimal string.
     */
    public ArrayList interfaceDetailsList = new ArrayList();
    /**
     * These tables start empty and keep their last contents across cycles whenever SNMP is not
     * queried.
     */
    public Hashtable interfaceNamesTable = new Hashtable();
    public Hashtable interfaceSpeedTable = new Hashtable();
    public Hashtable interfaceTypeTable = new Hashtable();
    /**
     * When true, each item name is replaced by dns.getHostName before it is used as a row key and
     * destination.
     */
    private boolean showHostNames = false;
    // 0 = input traffic, 1 = output traffic, 2 = both
    private int showTraf = 0;
    /**
     * How many leading items per interface have their names recorded in topNflows_DD; default 3.
     */
    private int showDDForTopTopN = 3;

    /**
     * Taken from the aggregator each cycle; it is the denominator of the Traffic_percentage filter
     * in uploadMeasures.
     */
    private long totalIfOctets = 0;
    /**
     * Maps an instance name to a list of item names. uploadMeasures appends to the existing list,
     * so entries accumulate across cycles until freeTest.
     */
    public HashMap topNflows_DD = new HashMap(); // <flowkey,ArrayList<destinations>>
    /**
     * Chooses how uploadMeasures scales interface speed. The constructor sets it true unless
     * useExtension is no or false.
     */
    private boolean useExtension = false;
    private String snmpCommunity = null;

    /**
     * Drops the accumulated per-interface item names by replacing the map with an empty one.
     */
    public void freeTest()
    {
        topNflows_DD = new HashMap();
    }

    /**
     * Field initialisers run after super(args) returns, so testFrequency is measurePeriod as the
     * parent left it, divided with integer division, e.g. 300,000 becomes 300. All parameters are
     * read before the FlowAnalyzer is set up.
     */
    public TopSourceTest(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;

        Object inetAddress = null;

        try
        {
            // On UnknownHostException deviceIP stays null and is passed unchanged to
            // FlowAnalyzer.getInstance below.
            inetAddress = InetAddress.getByName(targetHost);

            deviceIP = inetAddress.toString().substring(inetAddress.toString().indexOf("/") + 1);
        }
        catch (UnknownHostException e)
        {
            System.err.println("unknown host '" + targetHost);
        }

        // The none/null check trims, but Integer.parseInt gets the untrimmed string, so a value
        // such as " 10" throws and the default 5 is used.
        String reportStr = getValueForParam("Report_Top_N_Flows");
        if ((reportStr != null) && (!reportStr.trim().equalsIgnoreCase("none")) && (!reportStr.trim().equalsIgnoreCase("null")))
        {
            try
            {
                reportLimit = Integer.parseInt(reportStr);
            }
            catch (Exception e)
            {
                reportLimit = 5;
            }
        }
        // Same parsing rule as Report_Top_N_Flows, with 3 as the fallback.
        String show_dd_for_top_Top_N_Flows = getValueForParam("Show_dd_for_top_Top_N_Flows");
        if ((show_dd_for_top_Top_N_Flows != null) && (!show_dd_for_top_Top_N_Flows.trim().equalsIgnoreCase("none")) && (!show_dd_for_top_Top_N_Flows.trim().equalsIgnoreCase("null")))
        {
            try
            {
                showDDForTopTopN = Integer.parseInt(show_dd_for_top_Top_N_Flows);
            }
            catch (Exception e)
            {
                showDDForTopTopN = 3;
            }
        }
        // Double.parseDouble accepts surrounding spaces; text that is not a number restores 3.
        String minimumPercent = getValueForParam("Minimum_percent");
        if ((minimumPercent != null) && (!minimumPercent.trim().equalsIgnoreCase("none")) && (!minimumPercent.trim().equalsIgnoreCase("null")))
        {
            try
            {
                minimum_percent = Double.parseDouble(minimumPercent);
            }
            catch (Exception e)
            {
                minimum_percent = 3;
            }
        }
        // Compared untrimmed and case-insensitively; any other value leaves both filters off.
        String filter_by = getValueForParam("Filter_by");
        if ((filter_by != null) && (!filter_by.trim().equalsIgnoreCase("none")) && (!filter_by.trim().equalsIgnoreCase("null")))
        {
            if (filter_by.equalsIgnoreCase("Traffic_percentage"))
                filterBy_trafficPercentage = true;
            else if (filter_by.equalsIgnoreCase("Bandwidth_used"))
                filterBy_bandwidthUsed = true;
        }

        // Get the interfaces to be excluded
        interfaces_exclude = getValueForParam("Exclude_Interfaces");
        // Any real pattern list switches computeMeasures to the branches that name each interface
        // first and skip the excluded ones.
        if ((interfaces_exclude != null) && (!interfaces_exclude.trim().equalsIgnoreCase("none")) && (!interfaces_exclude.trim().equalsIgnoreCase("null")))
        {
            showAllInterfaces = false;
        }

        // yes, none, null or a missing value keeps the type prefix; any other value, such as no,
        // removes it.
        interfacestype_exclude = getValueForParam("Report_By_Interface_Type");
        if ((interfacestype_exclude != null) && (!interfacestype_exclude.trim().equalsIgnoreCase("none")) && (!interfacestype_exclude.trim().equalsIgnoreCase("null")) && (!interfacestype_exclude.trim().equalsIgnoreCase("yes")))
        {
            showAllInterfacestype = false;
        }

        String ignorelocalflow = getValueForParam("Ignore_local_traffic");

        // Only true or yes, in any case, enables it; other values leave the default false.
        if ((ignorelocalflow != null) && (!ignorelocalflow.trim().equalsIgnoreCase("null")))
        {
            if (ignorelocalflow.trim().equalsIgnoreCase("true") || ignorelocalflow.trim().equalsIgnoreCase("yes"))
            {
                ignoreLocalTraffic = true;
            }
        }

        String showhostname = getValueForParam("Show_host_names");

        if (showhostname != null && (showhostname.trim().equalsIgnoreCase("yes") || showhostname.trim().equalsIgnoreCase("true")))
        {
            showHostNames = true;
        }

        // out_traffic selects 1 and both_traffic selects 2; anything else, including a missing
        // value, keeps 0.
        String show_tra = getValueForParam("Show_traffic");

        if (show_tra != null && show_tra.trim().equalsIgnoreCase("out_traffic"))
        {
            showTraf = 1;
        }
        else if (show_tra != null && show_tra.trim().equalsIgnoreCase("both_traffic"))
        {
            showTraf = 2;
        }

        // Only an explicit no or false turns the extension off; a missing or empty parameter turns
        // it on.
        String extension = getValueForParam("useExtension");
        if ((extension != null) && (extension.length() > 0) && (extension.equalsIgnoreCase("no") || extension.equalsIgnoreCase("false")))
        {
            useExtension = false;
        }
        else
        {
            useExtension = true;
        }

        // The frequency is set before both aggregation tasks are enabled on the same analyzer
        // instance, and the returned tasks are cast to InterfaceGroupAggregator.
        flowAnalyzer = FlowAnalyzer.getInstance(deviceIP, ComponentType.NETFLOW);
        flowAnalyzer.setFrequency(testFrequency);
        ifSrcAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_MATRIX);
        ifSrcDstPortAggregator = (InterfaceGroupAggregator) flowAnalyzer.enableAggregationTask(AggregationType.NF_INTERFACE_SOURCE_DESTINATION_PORT_MATRIX);
        // Read here but tested only in computeMeasures, where it decides whether SNMP is queried.
        snmpCommunity = getValueForParam("snmpCommunity");

    }

    /**
     * One polling cycle: refresh the SNMP tables, run the analyzer, then upload rows per
     * interface. The three branches below differ in when an interface is named and when the
     * aggregator is queried. paramTable is not read.
     */
    public void computeMeasures(Hashtable paramTable)
    {
        if ((snmpCommunity != null) && (!snmpCommunity.trim().equalsIgnoreCase("none")))
        {
            // Skipped when snmpCommunity is missing or none, leaving either the tables from an
            // earlier cycle or the empty initial ones.
            interfaceDetailsList = getInterfaceDetails(deviceIP, measurePeriod);
        }

        if ((interfaceDetailsList != null) && (interfaceDetailsList.size() >= 2))
        {
            interfaceNamesTable = (Hashtable) interfaceDetailsList.get(0);
            interfaceSpeedTable = (Hashtable) interfaceDetailsList.get(1);
            interfaceTypeTable = (Hashtable) interfaceDetailsList.get(2);
        }
        // An empty table only logs a warning; the availability flags then make the code below fall
        // back to ifType:/ifIndex: names and a speed of 0.
        if ((interfaceTypeTable != null) && (interfaceTypeTable.size() > 0))
        {
            isIfaceTypeAvailable = true;
        }
        else
        {
            logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface type");
        }

        if ((interfaceNamesTable != null) && (interfaceNamesTable.size() > 0))
        {
            isIfaceNameAvailable = true;
        }
        else
        {
            logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface name");
        }

        if ((interfaceSpeedTable != null) && (interfaceSpeedTable.size() > 0))
        {
            isIfaceSpeedAvailable = true;
        }
        else
        {
            logToErrorFile("Warn", entity, "Unable to execute the snmp query to fetch Interface speed");
        }

        // Called before any aggregator is read in this cycle.
        flowAnalyzer.analyze();

        if (ifSrcAggregator != null)
        {
            int[] interfaceIDs = ifSrcAggregator.getInterfaceIDs();
            if (interfaceIDs != null)
            {
                // Stored for uploadMeasures, which divides each interface's total by it.
                totalIfOctets = ifSrcAggregator.getTotalIfOctets();
                String ifKey = "";
                String type = "";
                String name = "";
                String instanceNme = "";
                double iSpeed = 0.0;

                // In the show-all branch, totals and top-N are fetched for every interface first,
                // and only interfaces with a non-empty list are named and uploaded.
                if (showAllInterfaces)
                {
                    for (int i = 0; i < interfaceIDs.length; i++)
                    {
                        int ifID = interfaceIDs[i];

                        long[] totalVals = ifSrcAggregator.getTotalValues(ifID);
                        List srcMatrix = ifSrcAggregator.getTopN(ifID, reportLimit, showTraf);
                        if (srcMatrix != null && !srcMatrix.isEmpty())
                        {

                            ifKey = Integer.toString(ifID);
                            instanceNme = "";
                            String typeIfKey = "ifType:" + ifKey;
                            // With names available the instance is type>name. For ifIndex 7 with
                            // no type and no name it becomes ifType:7>ifIndex:7.
                            if (showAllInterfacestype)
                            {
                                if (isIfaceNameAvailable)
                                {
                                    instanceNme = (String) interfaceNamesTable.get(ifKey);
                                    String ifType = (String) interfaceTypeTable.get(ifKey);
                                    if ((ifType == null) || (ifType.length() == 0))
                                        ifType = "ifType:" + ifKey;
                                    if ((instanceNme == null) || (instanceNme.length() == 0))
                                        instanceNme = "ifIndex:" + ifKey;
                                    instanceNme = ifType + ">" + instanceNme;
                                }
                                else
                                {
                                    instanceNme = typeIfKey + ">ifIndex:" + ifKey;
                                }
                            }
                            else
                            {
                                instanceNme = (String) interfaceNamesTable.get(ifKey);
                                if ((instanceNme == null) || (instanceNme.length() == 0))
                                    instanceNme = "ifIndex:" + ifKey;
                            }
                            // Speeds are parsed as doubles. Missing or unparseable text leaves 0,
                            // which later turns every bandwidth column into -5.
                            iSpeed = 0.0;
                            if (isIfaceSpeedAvailable)
                            {
                                String ifSpeed = (String) interfaceSpeedTable.get(ifKey);
                                if ((ifSpeed != null) && (ifSpeed.length() > 0))
                                {
                                    try
                                    {
                                        iSpeed = Double.parseDouble(ifSpeed);
                                    }
                                    catch (NumberFormatException nmfe)
                                    {
                                    }
                                }
                            }
                            // Uploads only when totals were returned, since uploadMeasures reads
                            // four entries from them.
                            if (totalVals != null)
                            {
                                uploadMeasures(srcMatrix, totalVals, instanceNme, iSpeed);
                                // The speed is reset after each upload, and again before each
                                // interface's speed is read, so one interface's speed is not
                                // reused for the next.
                                iSpeed = 0.0;
                            }
                        }
                    }
                }
                else
                {
                    // In the exclude branches, the instance name is built before the aggregator is
                    // queried, so excluded interfaces are never asked for totals or top-N.
                    if (isIfaceNameAvailable)
                    {
                        for (int i = 0; i < interfaceIDs.length; i++)
                        {
                            int ifID = interfaceIDs[i];
                            ifKey = Integer.toString(ifID);
                            if (interfaceNamesTable != null && interfaceNamesTable.size() > 0)
                                name = (String) interfaceNamesTable.get(ifKey);

                            String typeIfKey = "ifType:" + ifKey;
                            instanceNme = "";
                            if (showAllInterfacestype)
                            {
                                if (isIfaceNameAvailable)
                                {
                                    instanceNme = (String) interfaceNamesTable.get(ifKey);
                                    String ifType = (String) interfaceTypeTable.get(ifKey);
                                    if ((ifType == null) || (ifType.length() == 0))
                                        ifType = "ifType:" + ifKey;
                                    // Here a missing name carries the type twice. ifIndex 7 with
                                    // no type entry becomes ifType:7>ifType:7>ifIndex:7, and that
                                    // is the string exclude patterns are matched against.
                                    if ((instanceNme == null) || (instanceNme.length() == 0))
                                        instanceNme = ifType + ">ifIndex:" + ifKey;
                                    instanceNme = ifType + ">" + instanceNme;
                                }
                                else
                                {
                                    instanceNme = typeIfKey + ">ifIndex:" + ifKey;
                                }
                            }
                            else
                            {
                                instanceNme = (String) interfaceNamesTable.get(ifKey);
                                if ((instanceNme == null) || (instanceNme.length() == 0))
                                    instanceNme = "ifIndex:" + ifKey;
                            }

                            // Matched against the full instance name, type prefix included, so
                            // patterns must be written in that form.
                            if (checkWithExcludeIfaceList(instanceNme))
                                continue;
                            iSpeed = 0.0;
                            if (isIfaceSpeedAvailable)
                            {
                                String ifSpeed = (String) interfaceSpeedTable.get(ifKey);
                                if ((ifSpeed != null) && (ifSpeed.length() > 0))
                                {
                                    try
                                    {
                                        iSpeed = Double.parseDouble(ifSpeed);
                                    }
                                    catch (NumberFormatException nmfe)
                                    {
                                    }
                                }
                            }

                            long[] totalVals = ifSrcAggregator.getTotalValues(ifID);
                            List srcMatrix = ifSrcAggregator.getTopN(ifID, reportLimit, showTraf);
                            if (srcMatrix != null && !srcMatrix.isEmpty())
                            {
                                uploadMeasures(srcMatrix, totalVals, instanceNme, iSpeed);
                                iSpeed = 0.0;
                            }
                        }
                    }
                    else
                    {
                        // Without SNMP names the instance is ifIndex:<n>. With type reporting on
                        // it gets the type, or ifType:<n>, as a prefix, e.g. ifType:7>ifIndex:7.
                        for (int i = 0; i < interfaceIDs.length; i++)
                        {
                            int ifID = interfaceIDs[i];
                            ifKey = Integer.toString(ifID);
                            instanceNme = "ifIndex:" + ifKey;
                            type = (String) interfaceTypeTable.get(ifKey);
                            if (showAllInterfacestype)
                            {
                                if ((type == null) || (type.length() == 0))
                                    type = "ifType:" + ifKey;
                                instanceNme = type + ">" + instanceNme;
                            }

                            if (checkWithExcludeIfaceList(instanceNme))
                                continue;
                            iSpeed = 0.0;
                            if (isIfaceSpeedAvailable)
                            {
                                String ifSpeed = (String) interfaceSpeedTable.get(ifKey);
                                if ((ifSpeed != null) && (ifSpeed.length() > 0))
                                {
                                    try
                                    {
                                        iSpeed = Double.parseDouble(ifSpeed);
                                    }
                                    catch (NumberFormatException nmfe)
                                    {
                                    }
                                }
                            }
                            long[] totalVals = ifSrcAggregator.getTotalValues(ifID);
                            List srcMatrix = ifSrcAggregator.getTopN(ifID, reportLimit, showTraf);
                            if (srcMatrix != null && !srcMatrix.isEmpty())
                            {
                                uploadMeasures(srcMatrix, totalVals, instanceNme, iSpeed);
                                iSpeed = 0.0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds rows for one interface. The whole interface is dropped if it falls under the
     * configured threshold; otherwise each kept item gets a row keyed instance!itemName, followed
     * by an instance!Others row for traffic the reported items don't cover. Any exception is
     * printed and ends this interface, keeping rows already added.
     */
    private void uploadMeasures(List<AggregateItem> topSrc, long[] totalVals, String entityInstance, double ifSpeed)
    {
        try
        {
            int count = 0;
            long totalInLocalOct = 0;
            long totalOutLocalOct = 0;

            long totalInLocalPkt = 0;
            long totalOutLocalPkt = 0;

            // totalVals is read as in octets, out octets, in packets and out packets for the whole
            // interface.
            long totalIn = totalVals[0];
            long totalOut = totalVals[1];
            long totalInPkt = totalVals[2];
            long totalOutPkt = totalVals[3];

            long total = totalIn + totalOut;
            double interfaceSpeed = ifSpeed;

            // Speed is scaled by 1000 up or down: 100 becomes 100,000 or 0.1. The bandwidth
            // percentages divide by this value, while the ifSpeed > 0 tests below still use the
            // raw value.
            if (useExtension)
                interfaceSpeed = ifSpeed * 1000;
            else
                interfaceSpeed = ifSpeed / 1000.0;

            // The interface's share of all traffic: 2,000 of 100,000 octets gives 2 percent, which
            // drops the interface under the default 3 percent threshold when Traffic_percentage is
            // on. A zero totalIfOctets gives Infinity or NaN, neither of which is below the
            // threshold.
            double totalTrafficUtil = ((double) total / (double) totalIfOctets) * 100.0;
            // Kilobits per second over the scaled speed: 3,750,000 bytes × 0.008 = 30,000 kb,
            // divided by 300 s = 100, divided by 100,000 and times 100 = 0.1 percent.
            double totalBandwidthUtil = (total * bytesToKb / (double) testFrequency / interfaceSpeed) * 100.0;

            // A share of exactly 0 passes both filters because of the > 0 tests. Returning here
            // adds no rows and leaves topNflows_DD untouched.
            if (filterBy_trafficPercentage && (totalTrafficUtil > 0) && (totalTrafficUtil < minimum_percent))
                return;
            if (filterBy_bandwidthUsed && (totalBandwidthUtil > 0) && (totalBandwidthUtil < minimum_percent))
                return;

            int dd_count = 1;
            // Continues the list kept from earlier cycles for this instance rather than starting a
            // new one.
            ArrayList destinations = (ArrayList) topNflows_DD.get(entityInstance);
            if (destinations == null)
                destinations = new ArrayList();

            Iterator itr = topSrc.iterator();
            while (itr.hasNext())
            {
                // this will give the ipaddress
                AggregateItem item = (AggregateItem) itr.next();
                // The first group-by element names the item. With showHostNames it is resolved
                // through dns before it is used in the row key and the destination list.
                String itemName = item.getGroupByElements()[0].toString();
                if (showHostNames)
                    itemName = dns.getHostName(itemName);
                // store only specified count
                if (dd_count <= showDDForTopTopN)
                {
                    // Names are recorded before the local-traffic and zero-traffic checks, so a
                    // skipped item can still be listed. With the default 3, the first three items
                    // are kept.
                    destinations.add(itemName);
                    dd_count++;
                }
                int input = item.getInput();
                int output = item.getOutput();
                double inOctets = item.getInOctets();
                double outOctets = item.getOutOctets();
                double inPacket = item.getInPackets();
                double outPacket = item.getOutPackets();
                double totalPacket = outPacket + inPacket;

                // Per-second rates divide by testFrequency: 6,000 packets over 300 s is 20 per
                // second.
                double inPktRate = inPacket / testFrequency;
                double outPktRate = outPacket / testFrequency;

                double inBytesInKb = inOctets * bytesToKB;
                double outBytesInKb = outOctets * bytesToKB;
                // Throughput in kbps: 37,500 octets is 37.5 KB, × 8 / 300 = 1.0.
                double inThroughput = inBytesInKb * 8.0 / testFrequency;
                double outThroughput = outBytesInKb * 8.0 / testFrequency;

                // -5 fills any percentage that can't be computed. Traffic share needs an interface
                // total above zero, and bandwidth needs a positive raw speed.
                double trafficUtilization_in = -5;
                double trafficUtilization_out = -5;
                double trafficUtilization_total = -5;
                if (total > 0)
                {
                    // Share of the interface total: an item with 500 in and 300 out, on an
                    // interface total of 10,000, gives 5, 3 and 8 percent.
                    trafficUtilization_in = ((inOctets / total) * 100.0);
                    trafficUtilization_out = ((outOctets / total) * 100.0);
                    trafficUtilization_total = (trafficUtilization_in + trafficUtilization_out);

                }
                double banwidthUtilization_in = -5;
                double banwidthUtilization_out = -5;
                double banwidthUtilization_total = -5;
                if (ifSpeed > 0)
                {
                    // Same formula as the interface-level check, applied per direction.
                    banwidthUtilization_in = inOctets * bytesToKb / (double) testFrequency / interfaceSpeed * 100.0;
                    banwidthUtilization_out = outOctets * bytesToKb / (double) testFrequency / interfaceSpeed * 100.0;
                    banwidthUtilization_total = (banwidthUtilization_in + banwidthUtilization_out);
                }

                // Items whose input equals their output are dropped as local traffic. They count
                // toward neither the rows nor the reported sums, so their bytes end up in Others.
                if (ignoreLocalTraffic)
                {
                    if (output == input)
                    {
                        continue;
                    }
                }

                // Items with no octets in either direction produce no row and do not raise count.
                if (inOctets == 0 && outOctets == 0)
                {
                    continue;
                }
                // count and the four sums track only items that produce a row; the sums feed the
                // Others remainder. Compound assignment narrows each double back to long.
                count++;
                totalInLocalOct += inOctets;
                totalOutLocalOct += outOctets;
                totalInLocalPkt += inPacket;
                totalOutLocalPkt += outPacket;
                // Volumes and throughputs are rounded to two decimals, e.g. 1,234.567 KB becomes
                // 1,234.57.
                double infKB = round(inOctets * bytesToKB);
                double outfKB = round(outOctets * bytesToKB);
                double totKB = infKB + outfKB;
                double infKBinKbits = round(inThroughput);
                double outfKBinKbits = round(outThroughput);
                ArrayList netTopTalkerArrayList = null;

                netTopTalkerArrayList = new ArrayList();

                // Each row has 18 values in fixed order: KB in/out/total, packets in/out/total,
                // kbps in, packet rate in, kbps out, packet rate out, kbps total, packet rate
                // total, traffic percent in/out/total, bandwidth percent in/out/total. Inbound
                // mode puts -5 in every outbound column and turns zero inbound values into -5,
                // while the totals keep both directions.
                if (showTraf == 0)
                {
                    netTopTalkerArrayList.add(new Double((infKB == 0) ? -5 : infKB));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((totKB)));
                    netTopTalkerArrayList.add(new Double((inPacket == 0) ? -5 : inPacket));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(totalPacket));
                    netTopTalkerArrayList.add(new Double((infKBinKbits == 0) ? -5 : infKBinKbits));
                    netTopTalkerArrayList.add(new Double((inPktRate == 0) ? -5 : inPktRate));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(infKBinKbits + outfKBinKbits));
                    netTopTalkerArrayList.add(new Double(inPktRate + outPktRate));
                    netTopTalkerArrayList.add(new Double((trafficUtilization_in == 0) ? -5 : trafficUtilization_in));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(trafficUtilization_total));
                    netTopTalkerArrayList.add(new Double((banwidthUtilization_in == 0) ? -5 : banwidthUtilization_in));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(banwidthUtilization_total));
                }
                else if (showTraf == 1)
                {
                    // Outbound mode mirrors that layout: inbound columns are -5, and zero outbound
                    // values become -5.
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((outfKB == 0) ? -5 : outfKB));
                    netTopTalkerArrayList.add(new Double((totKB)));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((outPacket == 0) ? -5 : outPacket));
                    netTopTalkerArrayList.add(new Double(totalPacket));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((outfKBinKbits == 0) ? -5 : outfKBinKbits));
                    netTopTalkerArrayList.add(new Double((outPktRate == 0) ? -5 : outPktRate));
                    netTopTalkerArrayList.add(new Double(infKBinKbits + outfKBinKbits));
                    netTopTalkerArrayList.add(new Double(inPktRate + outPktRate));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((trafficUtilization_out == 0) ? -5 : trafficUtilization_out));
                    netTopTalkerArrayList.add(new Double(trafficUtilization_total));
                    netTopTalkerArrayList.add(new Double(-5));
                    netTopTalkerArrayList.add(new Double((banwidthUtilization_out == 0) ? -5 : banwidthUtilization_out));
                    netTopTalkerArrayList.add(new Double(banwidthUtilization_total));
                }
                else
                {
                    // With both directions selected, raw values are used with no zero
                    // substitution.
                    netTopTalkerArrayList.add(new Double(infKB));
                    netTopTalkerArrayList.add(new Double(outfKB));
                    netTopTalkerArrayList.add(new Double(totKB));
                    netTopTalkerArrayList.add(new Double(inPacket));
                    netTopTalkerArrayList.add(new Double(outPacket));
                    netTopTalkerArrayList.add(new Double(totalPacket));
                    netTopTalkerArrayList.add(new Double(infKBinKbits));
                    netTopTalkerArrayList.add(new Double(inPktRate));
                    netTopTalkerArrayList.add(new Double(outfKBinKbits));
                    netTopTalkerArrayList.add(new Double(outPktRate));
                    netTopTalkerArrayList.add(new Double(infKBinKbits + outfKBinKbits));
                    netTopTalkerArrayList.add(new Double(inPktRate + outPktRate));
                    netTopTalkerArrayList.add(new Double(trafficUtilization_in));
                    netTopTalkerArrayList.add(new Double(trafficUtilization_out));
                    netTopTalkerArrayList.add(new Double(trafficUtilization_total));
                    netTopTalkerArrayList.add(new Double(banwidthUtilization_in));
                    netTopTalkerArrayList.add(new Double(banwidthUtilization_out));
                    netTopTalkerArrayList.add(new Double(banwidthUtilization_total));
                }
                // The key joins instance and item with an exclamation mark, e.g.
                // ifType:7>ifIndex:7!<item name>.
                addNewMeasure(entityInstance + "!" + itemName, netTopTalkerArrayList);
            }
            // record destinations for the interface
            topNflows_DD.put(entityInstance, destinations);
            // With no row produced, no Others row is added either; the destination list has
            // already been stored by this point.
            if (count <= 0)
            {
                if (debug)
                    System.out.println("TopSourceTest " + (new Date()) + "  Flow records for interface " + entityInstance + " did not meet the specified criteria " + minimum_percent
                            + " % (Filter By/Bandwidth Used in Test Configuration page) " + ", " + "Source/Destination includes/excludes in netflow.properties");
                return;
            }
            // for others
            if (count > 0)
            {
                // Remainders are interface totals minus what the rows covered, clamped to zero.
                // totalIn of 10,000 with 7,000 reported leaves 3,000 octets, which is 3 KB and 3 ×
                // 8 / 300 = 0.08 kbps.
                double inRemainingOctets = totalIn - totalInLocalOct;
                double outRemainingOctets = totalOut - totalOutLocalOct;
                double inRemainingPkt = totalInPkt - totalInLocalPkt;
                double outRemainingPkt = totalOutPkt - totalOutLocalPkt;
                // The packet remainder total is summed before the clamping below, so it keeps any
                // negative part: -100 in and 500 out give 400.
                double totalRemaingPkt = inRemainingPkt + outRemainingPkt;
                if (inRemainingOctets <= 0)
                {
                    inRemainingOctets = 0;
                }
                if (outRemainingOctets <= 0)
                {
                    outRemainingOctets = 0;
                }
                if (inRemainingPkt <= 0)
                {
                    inRemainingPkt = 0;
                }
                if (outRemainingPkt <= 0)
                {
                    outRemainingPkt = 0;
                }

                double inOtherThroughput = inRemainingOctets * bytesToKB * 8.0 / testFrequency;
                double outOtherThroughput = outRemainingOctets * bytesToKB * 8.0 / testFrequency;
                double inPktRateRemaining = inRemainingPkt / testFrequency;
                double outPktRateRemaining = outRemainingPkt / testFrequency;

                double trafficUtilization_in_others = -5;
                double trafficUtilization_out_others = -5;
                double trafficUtilization_total_others = -5;
                double banwidthUtilization_in_others = -5;
                double banwidthUtilization_out_others = -5;
                double banwidthUtilization_total_others = -5;
                // Same -5 rules as the item rows.
                if (total > 0)
                {
                    trafficUtilization_in_others = (inRemainingOctets / total) * 100.0;
                    trafficUtilization_out_others = (outRemainingOctets / total) * 100.0;
                    trafficUtilization_total_others = (trafficUtilization_in_others + trafficUtilization_out_others);
                }
                if (ifSpeed > 0)
                {
                    banwidthUtilization_in_others = (inRemainingOctets * bytesToKb / testFrequency) / interfaceSpeed * 100.0;
                    banwidthUtilization_out_others = (outRemainingOctets * bytesToKb / testFrequency) / interfaceSpeed * 100.0;
                    banwidthUtilization_total_others = (banwidthUtilization_in_others + banwidthUtilization_out_others);
                }

                ArrayList netTopTalkerArrayList_Others = null;
                netTopTalkerArrayList_Others = new ArrayList();

                double infKB_others = round(inRemainingOctets * bytesToKB);
                double outfKB_others = round(outRemainingOctets * bytesToKB);
                double totKB_others = infKB_others + outfKB_others;
                double infKBinKbits_others = round(inOtherThroughput);
                double outfKBinKbits_others = round(outOtherThroughput);
                // The Others row always uses the both-directions layout, whatever showTraf is.
                netTopTalkerArrayList_Others.add(new Double(infKB_others));
                netTopTalkerArrayList_Others.add(new Double(outfKB_others));
                netTopTalkerArrayList_Others.add(new Double(totKB_others));
                netTopTalkerArrayList_Others.add(new Double(inRemainingPkt));
                netTopTalkerArrayList_Others.add(new Double(outRemainingPkt));
                netTopTalkerArrayList_Others.add(new Double(totalRemaingPkt));
                netTopTalkerArrayList_Others.add(new Double(infKBinKbits_others));
                netTopTalkerArrayList_Others.add(new Double(inPktRateRemaining));
                netTopTalkerArrayList_Others.add(new Double(outfKBinKbits_others));
                netTopTalkerArrayList_Others.add(new Double(outPktRateRemaining));
                netTopTalkerArrayList_Others.add(new Double(infKBinKbits_others + outfKBinKbits_others));
                netTopTalkerArrayList_Others.add(new Double(inPktRateRemaining + outPktRateRemaining));
                netTopTalkerArrayList_Others.add(new Double(trafficUtilization_in_others));
                netTopTalkerArrayList_Others.add(new Double(trafficUtilization_out_others));
                netTopTalkerArrayList_Others.add(new Double(trafficUtilization_total_others));
                netTopTalkerArrayList_Others.add(new Double(banwidthUtilization_in_others));
                netTopTalkerArrayList_Others.add(new Double(banwidthUtilization_out_others));
                netTopTalkerArrayList_Others.add(new Double(banwidthUtilization_total_others));
                addNewMeasure(entityInstance + "!Others", netTopTalkerArrayList_Others);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // check with excluding list
    public boolean checkWithExcludeIfaceList(String instanceName)
    {
        StringTokenizer st = new StringTokenizer(interfaces_exclude, ",");
        int tCount = st.countTokens();
        for (int i = 0; i < tCount; i++)
        {
            String exc = st.nextToken();
            exc = exc.trim();
            if (exc.equalsIgnoreCase(instanceName))
                return true;
            else if (exc.indexOf("/*") > 0)
            {
                int last = exc.indexOf("/*");
                exc = exc.substring(0, last + 1);
                if (instanceName.regionMatches(true, 0, exc, 0, exc.length()))
                    return true;
            }
            else if (exc.indexOf("*") > 0 && exc.indexOf("/") < 0)
            {
                int last = exc.indexOf("*");
                exc = exc.substring(0, last);
                if (instanceName.regionMatches(true, 0, exc, 0, exc.length()))
                    return true;
            }
        }
        return false;
    }

    /*
     * get Dstinations for given Interfaces
     */
    public List<AggregateItem> getIfDDValues(int interfaceIndex)
    {
        // Returns the top 10 entries for that interface from the source/destination/port
        // aggregator, using the current showTraf; an empty list if that aggregator is null.
        List dstAddressMatrix = new ArrayList();
        if (ifSrcDstPortAggregator != null)
        {
            dstAddressMatrix = ifSrcDstPortAggregator.getTopN(interfaceIndex, 10, showTraf);
        }
        return dstAddressMatrix;
    }

    public boolean isShowHostNames()
    {
        return showHostNames;
    }

    /**
     * Exposes the inherited dns manager used for host name lookups.
     */
    public EgDnsManager getDnsManagerInstance()
    {
        return dns;
    }

    private double round(double value)
    {
        // Rounds half up to two decimals: 0.125 × 100 = 12.5, rounds to 13, giving 0.13.
        return ((double) Math.round(value * 100) / 100);
    }

    public static void main(String[] args)
    {
        // Builds the test from command-line args and runs a single computeMeasures cycle with an
        // empty parameter table.
        TopSourceTest ts = new TopSourceTest(args);
        ts.computeMeasures(new Hashtable());
    }
}
