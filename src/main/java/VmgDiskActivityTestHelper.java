/*
 * Turns disk-activity command output gathered from VM guests into per-disk measure lists for the
 * owning VmgDiskActivityTest, with one parser each for Windows, Linux, Solaris and AIX output.
 * Each parser first checks the VmGuest stored under "vmg" in the given Hashtable and rejects null,
 * empty or error-text output. It then builds an ArrayList of Doubles per disk and passes it to
 * test.addNewMeasure under the guest's descriptor plus the disk name. The list has 11 base values,
 * three more when test.measureCount exceeds 11, and up to three more above 14. After each disk,
 * getDDExecuteStatusForVm records in test.ddExecuteForVmsHash whether that disk's busy value
 * reached test.disk_busy_limit; -5 is the usual marker for a value that could not be read or
 * derived.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class VmgDiskActivityTestHelper {

    /**
     * The test this helper reads settings from (entity, ignoreNonLocal, measureCount,
     * disk_busy_limit) and writes results into (addNewMeasure, geoInfoHash, ddExecuteForVmsHash).
     */
    private VmgDiskActivityTest test = null;

    /**
     * The cast throws ClassCastException unless the argument is a VmgDiskActivityTest, so the
     * helper can only serve that test type.
     */
    public VmgDiskActivityTestHelper(VmgTestBase test) {
        this.test = (VmgDiskActivityTest) test;
    }

    public boolean validateVmGuest(VmGuest vg) {
        if (vg == null) {
            return false;
        }
        return true;
    }

    /**
     * Output is accepted only if it is non-null, has at least one line and no line begins with one
     * of the three error prefixes; a single error line anywhere rejects the whole output, so
     * nothing from it is reported.
     */
    public boolean validateOutput(ArrayList output, String vmName) {
        if (output == null) {
            return false;
        }
        if (output.size() == 0) {
            return false;
        }
        boolean returnVal = true;
        for (int i = 0; i < output.size(); i++) {
            String line = (String) output.get(i);
            if (line.startsWith("Failed") || line.startsWith("The system cannot") || line.startsWith("Couldn't connect")) {
                returnVal = false;
                break;
            }
        }
        return returnVal;
    }

    /**
     * Parses lines of the form diskName=v0#v1#...; fields 0-2 become transfer, read and write
     * percentages of their sum, fields 3-10 pass through (8 and 10 scaled by 1/1024), and with
     * enough measures service and response times are derived. Per-VM sums of the scaled fields 8
     * and 10 over all reported disks end up in test.geoInfoHash.
     */
    public void parseWindowsOutput(ArrayList temp, Hashtable hashtable) {
        VmGuest vmg = (VmGuest) hashtable.get("vmg");
        if (!validateVmGuest(vmg)) return;
        String vmName = vmg.getVmName();
        if (!validateOutput(temp, vmName)) return;

        // Upper bound on '#'-separated fields per line and the size of the value array below.
        int MEASURES_TOTAL_COUNT = 14;
        if (VmConstants.isDebugEnabled()) {
            System.out.println("Parsing [" + test.entity + "] output for " + vmName + " = " + temp);
        }

        // The array is reused for every line and never cleared, so when a line has fewer than 14
        // fields, positions past its field count keep values from an earlier accepted line (0.0
        // before the first).
        double percentsToReport[] = new double[MEASURES_TOTAL_COUNT];
        String descriptorToReport = test.getDescriptorToReport(vmg);
        int tempOutputSize = temp.size();
        if (tempOutputSize <= 0) return;
        // Running totals over all reported disks of this VM, stored in geoInfoHash after the loop.
        double read_MB_SecShared = 0;
        double write_MB_SecShared = 0;
        String lastDisk = null;
        for (int i = 0; i < tempOutputSize; i++) {
            String line = (String) temp.get(i);

            double read_MB_Sec = 0;
            double write_MB_Sec = 0;

            int eq = line.indexOf("=");
            // A line without '=' or starting with it (eq is 0) has no disk name and is skipped.
            if (eq <= 0) continue;
            lastDisk = line.substring(0, eq);

            // When ignoreNonLocal is set, only names containing ':' are kept, e.g. "C:=..." is
            // parsed while a name without ':' is skipped; either way line is cut down to the text
            // after '='.
            if (!test.ignoreNonLocal) {
                lastDisk = line.substring(0, eq);
                line = line.substring(eq + 1);
            } else {
                if (lastDisk.indexOf(":") != -1) {
                    lastDisk = line.substring(0, eq);
                    line = line.substring(eq + 1);
                } else {
                    continue;
                }
            }
            ArrayList eachDisks = new ArrayList();
            StringTokenizer st1 = new StringTokenizer(line, "#");
            int tokenCount = st1.countTokens();
            // Lines with fewer than 11 or more than 14 fields are skipped; StringTokenizer merges
            // adjacent '#' delimiters, so an empty field is not counted and later fields shift
            // left.
            if (tokenCount < 11 || tokenCount > MEASURES_TOTAL_COUNT) continue;
            int percentpostions = 0;
            try {
                while (st1.hasMoreTokens()) {
                    String val = st1.nextToken();
                    try {
                        // A field that fails to parse is stored as -5 so that the checks below
                        // treat it as unreadable.
                        percentsToReport[percentpostions] = EgLangInfo.getDoubleValue(val);
                    } catch (Exception e) {
                        percentsToReport[percentpostions] = -5;
                    }
                    percentpostions++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The name is compared case-sensitively; the _Total fields have already been written
            // into percentsToReport and can fill the tail of a shorter later line.
            if (lastDisk.equals("_Total")) {
                // the aggregate row is not reported as a disk
                continue;
            } else {
                // Fields 0-2 are the idle, read and write times; any negative one marks the
                // readings bad, which turns all three percentages into -5.
                double idleTime = percentsToReport[0];
                double readTime = percentsToReport[1];
                double writeTime = percentsToReport[2];

                boolean goodReadings = true;

                if (idleTime < 0) {
                    idleTime = -5;
                    goodReadings = false;
                }
                if (readTime < 0) {
                    readTime = -5;
                    goodReadings = false;
                }
                if (writeTime < 0) {
                    goodReadings = false;
                    writeTime = -5;
                }

                // readTime of less then 0
                // send -5 for Trans, read and write
                double totalTime = idleTime + readTime + writeTime;
                double avgTrans = 0;
                double avgRead = 0;
                double avgWrite = 0;
                // Example: idle 60, read 30, write 10 give total 100, so avgTrans 40, avgRead 30,
                // avgWrite 10. A zero total also yields -5 instead of dividing by zero.
                if (goodReadings && totalTime > 0) {
                    avgTrans = (readTime + writeTime) * 100 / totalTime;
                    avgRead = readTime * 100 / totalTime;
                    avgWrite = writeTime * 100 / totalTime;
                } else {
                    avgTrans = -5;
                    avgRead = -5;
                    avgWrite = -5;
                }
                if (avgTrans > 100) avgTrans = 100;
                if (avgRead > 100) avgRead = 100;
                if (avgWrite > 100) avgWrite = 100;

                // eachDisks indices 0-2 hold the three percentages; the loop below appends fields
                // 3-10 at indices 3-10, giving 11 entries.
                eachDisks.add(new Double(avgTrans));
                eachDisks.add(new Double(avgRead));
                eachDisks.add(new Double(avgWrite));

                // Fields 8 and 10 are changed in place, so the scaled value (e.g. 2048 becomes
                // 2.0) is both appended and added to the VM totals; fields 11-13 are not appended
                // here.
                for (int po = 3; po < MEASURES_TOTAL_COUNT; po++) {
                    //For Read and Write change the value if positive
                    if ((po == 8 || po == 10) && percentsToReport[po] > 0) {
                        percentsToReport[po] = percentsToReport[po] / 1024;
                        if (po == 8) {
                            read_MB_SecShared += percentsToReport[po];
                        } else if (po == 10) {
                            write_MB_SecShared += percentsToReport[po];
                        }
                    }
                    if (po <= 10) {
                        eachDisks.add(new Double(percentsToReport[po]));
                    }
                }
                double eachDiskAvgTrans = 0;
                double eachDiskAvgRead = 0;
                double eachDiskAvgWrite = 0;
                double eachDiskAvgQueue = 0;
                double avgresponsetime = 0;
                // Reset to 0 before use inside the measureCount block; with 11 or fewer measures
                // none of these derived values are reported.
                double avgdiskservicetime = -2;
                double eachDiskTotalTime = 0;

                // The offsets refer to eachDisks, not to the raw columns, so index 3 is column 3,
                // and 8 and 10 are the MB/s values of columns 8 and 10.
                if (test.measureCount > 11) {
                    eachDiskAvgTrans = ((Double) eachDisks.get(0)).doubleValue();

                    eachDiskAvgRead = ((Double) eachDisks.get(3)).doubleValue();

                    eachDiskAvgWrite = ((Double) eachDisks.get(4)).doubleValue();

                    eachDiskAvgQueue = ((Double) eachDisks.get(6)).doubleValue();

                    read_MB_Sec = ((Double) eachDisks.get(8)).doubleValue();

                    write_MB_Sec = ((Double) eachDisks.get(10)).doubleValue();

                    // Service time is the busy fraction over the combined MB/s: avgTrans 40 with 2
                    // + 2 MB/s gives 0.4 / 4 = 0.1; with no positive throughput it stays 0.
                    avgdiskservicetime = 0;
                    if ((read_MB_Sec + write_MB_Sec) > 0) {
                        avgdiskservicetime = (eachDiskAvgTrans / 100.0) / (read_MB_Sec + write_MB_Sec);
                    }
                    // tempTime is half the sum of the positive entries 3 and 4; a single positive
                    // value is still halved, so 0.3 alone gives 0.15.
                    double tempTime = 0;
                    if (eachDiskAvgRead > 0) {
                        tempTime += eachDiskAvgRead;
                    }
                    if (eachDiskAvgWrite > 0) {
                        tempTime += eachDiskAvgWrite;
                    }

                    if (tempTime > 0) {
                        tempTime /= 2;
                    }
                    // Response time is tempTime minus service time when that is not negative,
                    // otherwise service time times queue length, and 0 when the queue is not
                    // positive. Example: tempTime 0.2 and service 0.1 give response 0.1 and total
                    // 0.2.
                    if (tempTime >= avgdiskservicetime) {
                        avgresponsetime = tempTime - avgdiskservicetime;
                    } else if (eachDiskAvgQueue > 0) {
                        avgresponsetime = avgdiskservicetime * eachDiskAvgQueue;
                    }
                    eachDiskTotalTime = avgresponsetime + avgdiskservicetime;
                    // The total is summed before the clamps, so a negative part still lowers it;
                    // each negative result is then reported as -5.
                    if (eachDiskTotalTime < 0) eachDiskTotalTime = -5;
                    if (avgresponsetime < 0) avgresponsetime = -5;
                    if (avgdiskservicetime < 0) avgdiskservicetime = -5;
                    eachDisks.add(new Double(avgdiskservicetime));
                    eachDisks.add(new Double(avgresponsetime));
                    eachDisks.add(new Double(eachDiskTotalTime));

                    // The last three values need both 14 fields on this line and more than 14
                    // measures; fields 11 and 12 are divided by 1024 when positive and field 13 is
                    // passed as is. Otherwise the list stays at 14 entries even when measureCount
                    // exceeds 14.
                    if (tokenCount >= 14 && test.measureCount > 14) {
                        double tempPercent11 = percentsToReport[11];
                        if (tempPercent11 > 0) {
                            tempPercent11 = tempPercent11 / 1024;
                        }
                        double tempPercent12 = percentsToReport[12];
                        if (tempPercent12 > 0) {
                            tempPercent12 = tempPercent12 / 1024;
                        }
                        double tempPercent13 = percentsToReport[13];
                        eachDisks.add(new Double(tempPercent11));
                        eachDisks.add(new Double(tempPercent12));
                        eachDisks.add(new Double(tempPercent13));
                    }
                }
                // Windows disks are keyed with a "Disk" prefix, e.g. the descriptor plus ":DiskC:"
                // for the name C:.
                String val = descriptorToReport + ":Disk" + lastDisk;
                test.addNewMeasure(val, eachDisks);
                // The status is keyed by VM only, so each disk overwrites it and the last reported
                // disk decides the VM's flag.
                getDDExecuteStatusForVm(vmName, avgTrans);
            }
        }
        // Stored even when no disk was reported, in which case both totals are 0.0; skipped lines
        // and the _Total row never add to them.
        ArrayList tempRdWrt = new ArrayList();
        tempRdWrt.add(new Double(read_MB_SecShared));
        tempRdWrt.add(new Double(write_MB_SecShared));
        test.geoInfoHash.put(vmName, tempRdWrt);
    }

    /**
     * Parses iostat-style extended output: a header line containing "Device" or "Disks:" gives
     * column positions by name, and the rows after the second such header are reported one per
     * device. Columns missing from the header yield -5 through getValue.
     */
    public void parseLinuxOutput(ArrayList temp, Hashtable hashtable) {
        VmGuest vmg = (VmGuest) hashtable.get("vmg");
        if (!validateVmGuest(vmg)) return;
        String vmName = vmg.getVmName();
        if (!validateOutput(temp, vmName)) return;

        System.out.println("[VmgDiskActivityTestHelper] [Linux] VMName " + vmName + " out " + temp);

        if (VmConstants.isDebugEnabled()) {
            System.out.println("Parsing [" + test.entity + "] output for " + vmName + " = " + temp);
        }

        String descriptorToReport = test.getDescriptorToReport(vmg);
        int tempOutputSize = temp.size();
        if (tempOutputSize <= 0) return;
        ArrayList headers = new ArrayList();

        //Values to be send from every function
        //Percent Transfer, Percent Read, Percent Write
        //Avg Read Queue Length,Avg Write Queue Length
        //Read/Sec, Write/Sec,AvgTotalResponseTime,%AvgDiskIdleTime
        double per_Trans = -5;
        double per_Read = -5;
        double per_Write = -5;
        double AvgReadQueueLen = -5;
        double read_per_sec = -5;
        double write_per_sec = -5;
        double AvgTotalResponseTime = -5;
        double AvgTransferTime = -5;
        double ioWaitTime = -5;
        double rkbBytesPerSecond = -5;
        double wkbBytesPerSecond = -5;

        String lineValue = null;
        int start_pos = 0;

        boolean device_found = false;
        boolean device = false;

        String READINFO = "r/s";
        String WRITEINFO = "w/s";
        String AVGQUEUELENGTH = "avgqu-sz";//Avg. Read Queue Length in Windows
        String AVGTRANSFERTIME = "svctm";//In Windows
        String PERTRANSFER = "%util";//In Windows
        String READKBSEC = "rkB/s";//Read (in KB/sec)
        String WRITEKBSEC = "wkB/s";//Write (in KB/sec)
        String AVGRESPONSETIME = "await";

        int the_readInfoIndex = -1;
        int the_writeInfoIndex = -1;
        int the_avgQueueLengthIndex = -1;
        int the_avgTransferTimeIndex = -1;
        int the_perTransferIndex = -1;
        int the_readKbSec = -1;
        int the_writeKbSec = -1;
        int the_avgRespTimeIndex = -1;

        // check for the Device : line. and
        // the subsequent line which starts immediately.
        // parse and get the device and its values.

        int val1 = 0;
        while (val1 < tempOutputSize) {
            lineValue = ((String) temp.get(val1)).trim();

            System.out.println("Parsing [" + test.entity + "] output for " + vmName + " = s " + lineValue);

            StringTokenizer stValue = new StringTokenizer(lineValue);

            // A single-token line is joined with the next line, which is then skipped; this needs
            // a following line to exist.
            if (stValue.countTokens() == 1) {
                String h = (String) temp.get(val1 + 1);
                lineValue += " " + h.trim();
                val1++;
            }
            // Header indexes come from the first header line only; start_pos counts header lines
            // and rows are read only while it equals 2, so rows under the first header and under
            // any third or later header are ignored.
            if (lineValue.indexOf("Device") >= 0 || lineValue.indexOf("Disks:") >= 0) {
                device_found = true;
                start_pos++;
                if (!device) {
                    StringTokenizer stTo = new StringTokenizer(lineValue);
                    while (stTo.hasMoreTokens()) {
                        headers.add(new String(stTo.nextToken()));
                    }
                    the_readInfoIndex = headers.indexOf(READINFO);
                    the_writeInfoIndex = headers.indexOf(WRITEINFO);
                    the_avgQueueLengthIndex = headers.indexOf(AVGQUEUELENGTH);
                    the_avgTransferTimeIndex = headers.indexOf(AVGTRANSFERTIME);
                    the_perTransferIndex = headers.indexOf(PERTRANSFER);
                    the_readKbSec = headers.indexOf(READKBSEC);
                    the_writeKbSec = headers.indexOf(WRITEKBSEC);
                    the_avgRespTimeIndex = headers.indexOf(AVGRESPONSETIME);
                }
                device = true;
            } else if (device_found && start_pos == 2) {
                StringTokenizer st1 = new StringTokenizer(lineValue);
                ArrayList tempList = new ArrayList();

                while (st1.hasMoreTokens()) {
                    String val = st1.nextToken();
                    tempList.add(val);
                }
                if (tempList.size() == 0) {
                    val1++;
                    continue;
                }

                String DeviceName = (String) tempList.get(0);
                // Names containing ':' and the name /dev/hda are not reported.
                if (DeviceName.indexOf(":") >= 0 || DeviceName.equalsIgnoreCase("/dev/hda")) {
                    val1++;
                    continue;
                }
                // Assign all the values read by iostat to the corresponding index
                // values in the read info, queue length, xfer time etc.
                read_per_sec = getValue(tempList, the_readInfoIndex);
                write_per_sec = getValue(tempList, the_writeInfoIndex);
                rkbBytesPerSecond = getValue(tempList, the_readKbSec);
                wkbBytesPerSecond = getValue(tempList, the_writeKbSec);
                AvgReadQueueLen = getValue(tempList, the_avgQueueLengthIndex);
                AvgTransferTime = getValue(tempList, the_avgTransferTimeIndex);
                AvgTotalResponseTime = getValue(tempList, the_avgRespTimeIndex);
                // per_Trans is read from the svctm column, the same as AvgTransferTime, so both
                // hold the same value after scaling.
                per_Trans = getValue(tempList, the_avgTransferTimeIndex);
                // await and svctm are divided by 1000 only when positive, e.g. 12 becomes 0.012;
                // markers such as -5 are left as they are.
                if (AvgTotalResponseTime > 0) {
                    AvgTotalResponseTime = AvgTotalResponseTime / 1000.00;
                }
                if (per_Trans > 0) {
                    per_Trans = per_Trans / 1000.00;
                }
                if (AvgTransferTime > 0) {
                    AvgTransferTime = AvgTransferTime / 1000.00;
                }
                // %util, capped at 100, is the first reported value and the busy value for the
                // status check.
                double tempnew = getValue(tempList, the_perTransferIndex);

                if (tempnew > 100.0) {
                    tempnew = 100.0;
                }
                // ioWaitTime is await minus svctm and is -5 when either is negative or await is
                // smaller, e.g. 0.012 - 0.004 = 0.008.
                if (AvgTotalResponseTime < 0 && per_Trans < 0) {
                    ioWaitTime = -5;
                } else if (AvgTotalResponseTime < 0 || per_Trans < 0 || AvgTotalResponseTime < per_Trans) {
                    ioWaitTime = -5;
                } else {
                    ioWaitTime = AvgTotalResponseTime - per_Trans;
                }
                // The 11 base entries are util, per_Read and per_Write (still -5), svctm twice,
                // avgqu-sz, per_Write, r/s, rkB/s, w/s and wkB/s.
                ArrayList eachDisks = new ArrayList();
                eachDisks.add(new Double(tempnew));

                eachDisks.add(new Double(per_Read));
                eachDisks.add(new Double(per_Write));

                eachDisks.add(new Double(AvgTransferTime));
                eachDisks.add(new Double(per_Trans));
                eachDisks.add(new Double(AvgReadQueueLen));
                eachDisks.add(new Double(per_Write));
                eachDisks.add(new Double(read_per_sec));
                eachDisks.add(new Double(rkbBytesPerSecond));
                eachDisks.add(new Double(write_per_sec));
                eachDisks.add(new Double(wkbBytesPerSecond));
                // Above 11 measures svctm, ioWaitTime and await follow in that order; above 14
                // three -5 values pad the list.
                if (test.measureCount > 11) {
                    //avgDiskServiceTime,avgResponseTime,avgTotalResponseTime
                    eachDisks.add(new Double(per_Trans));
                    eachDisks.add(new Double(ioWaitTime));
                    eachDisks.add(new Double(AvgTotalResponseTime));
                }
                if (test.measureCount > 14) {
                    eachDisks.add(new Double(-5));
                    eachDisks.add(new Double(-5));
                    eachDisks.add(new Double(-5));
                }
                // Unlike the Windows parser, the key has no "Disk" prefix.
                String val = descriptorToReport + ":" + DeviceName;
                if (VmConstants.isDebugEnabled()) {
                    System.out.println("VmgDiskActivityTest Linux " + val + " : " + eachDisks);
                }
                test.addNewMeasure(val, eachDisks);
                getDDExecuteStatusForVm(vmName, tempnew);
            }
            val1++;
        }
    }

    /**
     * Parses the output by fixed token position rather than by header names: scanning starts at
     * the third line and waits for the "extended device statistics" line, and every later line
     * with at least 11 tokens is read as a device row whose 11th token is the device name.
     */
    public void parseSolarisOutput(ArrayList temp, Hashtable hashtable) {
        VmGuest vmg = (VmGuest) hashtable.get("vmg");
        if (!validateVmGuest(vmg)) return;
        String vmName = vmg.getVmName();
        if (!validateOutput(temp, vmName)) return;

        if (VmConstants.isDebugEnabled()) {
            System.out.println("Parsing [" + test.entity + "] output for " + vmName + " = " + temp);
        }

        String descriptorToReport = test.getDescriptorToReport(vmg);
        //Values to be send from every function
        //Percent Transfer, Percent Read, Percent Write
        //Avg Read Queue Length,Avg Write Queue Length
        //Read/Sec, Write/Sec,AvgTotalResponseTime,%AvgDiskIdleTime
        double per_Trans = -5;
        double per_Read = -5;
        double per_Write = -5;
        double AvgReadQueueLen = -5;
        double read_per_sec = -5;
        double write_per_sec = -5;
        double AvgTotalResponseTime = -5;
        double AvgTransferTime = -5;
        double ioWaitTime = -5;
        double rkbBytesPerSecond = -5;
        double wkbBytesPerSecond = -5;

        String lineValue = null;
        boolean device_found = false;
        int tempOutputSize = temp.size();
        if (tempOutputSize <= 0) return;

        for (int val1 = 2; val1 < tempOutputSize; val1++) {
            lineValue = ((String) temp.get(val1)).trim();
            // check for the extended Device statistics lien and start scanning from there.
            if (device_found == false && lineValue.indexOf("extended device statistics") >= 0) {
                device_found = true;
                // Together with the loop increment this skips the line after the marker as well as
                // the marker itself.
                val1++;
                continue;
            }

            if (device_found == false) continue;

            StringTokenizer st1 = new StringTokenizer(lineValue);
            String val = null;
            try {
                int count = 0;
                // Tokens 1-5 go to read_per_sec, write_per_sec, rkbBytesPerSecond,
                // wkbBytesPerSecond and AvgReadQueueLen; the 6th and 9th are skipped; the 7th and
                // 8th are divided by 1000; the 10th is the busy percent capped at 100; tokens past
                // the 11th are ignored.
                if ((count = st1.countTokens()) >= 11) {
                    read_per_sec = EgLangInfo.getDoubleValue(st1.nextToken());
                    write_per_sec = EgLangInfo.getDoubleValue(st1.nextToken());
                    rkbBytesPerSecond = EgLangInfo.getDoubleValue(st1.nextToken());
                    wkbBytesPerSecond = EgLangInfo.getDoubleValue(st1.nextToken());
                    AvgReadQueueLen = EgLangInfo.getDoubleValue(st1.nextToken());
                    st1.nextToken();
                    double AvgTotalResponseTimeTemp = EgLangInfo.getDoubleValue(st1.nextToken());
                    per_Trans = EgLangInfo.getDoubleValue(st1.nextToken());
                    AvgTotalResponseTime = AvgTotalResponseTimeTemp / 1000.0;
                    AvgTransferTime = per_Trans / 1000.0;
                    per_Trans = per_Trans / 1000.0;
                    st1.nextToken();
                    double tempnew = EgLangInfo.getDoubleValue(st1.nextToken());
                    if (tempnew > 100.0) {
                        tempnew = 100.0;
                    }
                    String DeviceName = st1.nextToken();
                    // Here ioWaitTime is the sum of the two times, e.g. 0.020 + 0.005 = 0.025,
                    // whereas the Linux parser subtracts.
                    ioWaitTime = AvgTotalResponseTime + per_Trans;
                    ArrayList eachDisks = new ArrayList();
                    eachDisks.add(new Double(tempnew));

                    eachDisks.add(new Double(per_Read));
                    eachDisks.add(new Double(per_Write));

                    eachDisks.add(new Double(AvgTransferTime));
                    eachDisks.add(new Double(per_Trans));
                    eachDisks.add(new Double(AvgReadQueueLen));
                    eachDisks.add(new Double(per_Write));
                    eachDisks.add(new Double(read_per_sec));
                    eachDisks.add(new Double(rkbBytesPerSecond));
                    eachDisks.add(new Double(write_per_sec));
                    eachDisks.add(new Double(wkbBytesPerSecond));
                    // The three extra values come in the order transfer time, total response time,
                    // ioWaitTime, which differs from the Linux order.
                    if (test.measureCount > 11) {
                        eachDisks.add(new Double(AvgTransferTime));
                        eachDisks.add(new Double(AvgTotalResponseTime));
                        eachDisks.add(new Double(ioWaitTime));
                    } if (test.measureCount > 14) {
                        eachDisks.add(new Double(-5));
                        eachDisks.add(new Double(-5));
                        eachDisks.add(new Double(-5));
                    }
                    val = descriptorToReport + ":" + DeviceName;
                    test.addNewMeasure(val, eachDisks);
                    getDDExecuteStatusForVm(vmName, tempnew);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.err.println("Error in the ouput received from the command...");
            }
        }
    }

    /**
     * Parses AIX iostat disk output from temp, taking column positions from the first line
     * containing "Kbps", and, when more than 11 measures are wanted, adds three times per disk
     * taken from the second output sapEotmp through getExtraMeasures.
     */
    public void parseAixOutput(ArrayList temp, ArrayList sapEotmp, Hashtable hashtable) {
        VmGuest vmg = (VmGuest) hashtable.get("vmg");
        if (!validateVmGuest(vmg)) return;
        String vmName = vmg.getVmName();
        if (!validateOutput(temp, vmName)) return;

        if (VmConstants.isDebugEnabled()) {
            System.out.println("Parsing [" + test.entity + "] output for " + vmName + " = " + temp);
        }
        String descriptorToReport = test.getDescriptorToReport(vmg);
        ArrayList headers = new ArrayList();
        double per_Trans = -5;
        double per_Read = -5;
        double per_Write = -5;
        double AvgReadQueueLen = -5;
        double AvgWriteQueueLen = -5;
        double read_per_sec = -5;
        double write_per_sec = -5;
        double AvgTransferTime = -5;
        String lineValue = null;
        boolean device_found = false;
        String TMACT = "%_tm_act";
        String READKBSEC = "Kb_read";//Read (in KB/sec)
        String WRITEKBSEC = "Kb_wrtn";//Write (in KB/sec)
        int the_tpsIndex = -1;
        int the_tmactIndex = -1;
        int the_readInfoIndex = -1;
        int the_writeInfoIndex = -1;
        int startDisks = 0;
        try {
            int tempOutputSize = temp.size();
            // Rows are reported only from the later part of the output: with 22 lines startPos is
            // 22 - (20 / 2) = 12, so rows at index 12 and above are used, while header lines are
            // still recognised before that point.
            int startPos = tempOutputSize - (tempOutputSize - 2) / 2;
            for (int i = 0; i < tempOutputSize; i++) {
                lineValue = (String) temp.get(i);
                StringTokenizer st1 = new StringTokenizer(lineValue);
                // A single-token line is merged with the next one, which is then skipped; the
                // merge needs a following line to exist.
                if (st1.countTokens() == 1) {
                    lineValue += " " + ((String) temp.get(i + 1)).trim();
                    i++;
                }
                if (lineValue.indexOf("Kbps") >= 0) {
                    //Now, initialize the values
                    if (device_found == false) {
                        StringTokenizer stTo = null;
                        // "% tm_act" is two tokens in the header; joining it keeps header
                        // positions aligned with the data tokens.
                        lineValue = replace(lineValue, "% tm_act", "%_tm_act");
                        stTo = new StringTokenizer(lineValue);
                        while (stTo.hasMoreTokens()) {
                            headers.add(stTo.nextToken());
                        }
                        // the tps column is not used
                        the_tpsIndex = -1;
                        the_tmactIndex = headers.indexOf(TMACT);
                        the_readInfoIndex = headers.indexOf(READKBSEC);
                        the_writeInfoIndex = headers.indexOf(WRITEKBSEC);
                    }
                    device_found = true;
                    continue;
                }
                if (i < startPos) continue;
                if (device_found == true) {
                    if (lineValue.length() == 0) continue;
                    // Empty rows, rows starting with "cd", the disk-history notice and names
                    // containing ':' are not reported.
                    if (lineValue.startsWith("cd")) continue;
                    if (lineValue.indexOf("Disk history flag turned off.") > -1) {
                        continue;
                    }
                    //AIX
                    st1 = new StringTokenizer(lineValue);
                    ArrayList tempList = new ArrayList();
                    while (st1.hasMoreTokens()) {
                        String val = st1.nextToken();
                        tempList.add(val);
                    }
                    if (tempList.size() == 0) continue;
                    String DeviceName = null;
                    DeviceName = (String) tempList.get(0);
                    if (DeviceName.indexOf(":") >= 0) continue;
                    per_Trans = getValue(tempList, the_tpsIndex);
                    read_per_sec = getValue(tempList, the_readInfoIndex);
                    // Kb_read and Kb_wrtn values are divided by 5, so a missing column gives -5 /
                    // 5 = -1 rather than -5.
                    read_per_sec = read_per_sec / 5;
                    write_per_sec = getValue(tempList, the_writeInfoIndex);
                    write_per_sec = write_per_sec / 5;
                    // %_tm_act, capped at 100, is the first reported value and the busy value for
                    // the status check.
                    per_Read = getValue(tempList, the_tmactIndex);
                    if (per_Read > 100.0) per_Read = 100.0;
                    // Only index 0 and the read and write values at indexes 8 and 10 come from the
                    // output; the other base entries stay -5.
                    ArrayList eachDisks = new ArrayList();
                    eachDisks.add(new Double(per_Read));
                    eachDisks.add(new Double(per_Write));
                    eachDisks.add(new Double(AvgTransferTime));
                    eachDisks.add(new Double(per_Trans));
                    eachDisks.add(new Double(AvgReadQueueLen));
                    eachDisks.add(new Double(per_Write));
                    eachDisks.add(new Double(AvgWriteQueueLen));
                    eachDisks.add(new Double(per_Trans));
                    eachDisks.add(new Double(read_per_sec));
                    eachDisks.add(new Double(per_Trans));
                    eachDisks.add(new Double(write_per_sec));
                    double readQueue, writeQueue;
                    if (test.measureCount > 11) {
                        //Set default values
                        double tempnew;
                        if (sapEotmp == null) {
                            tempnew = -5;
                            writeQueue = -5;
                            readQueue = -5;
                        } else {
                            // startDisks is one past the last line (the final line excluded) that
                            // contains '-', or two past it when the next line is empty or the
                            // disk-history notice; with no such line it stays 0.
                            startDisks = 0;
                            int sapEotmpsize = sapEotmp.size() - 1;
                            for (int j = 0; j < sapEotmpsize; j++) {
                                String lineval = ((String) sapEotmp.get(j)).toString();
                                if (lineval.indexOf("-") > -1) {
                                    String temp1 = (String) sapEotmp.get(j + 1);
                                    if (temp1.indexOf("Disk history flag turned off.") > -1 || temp1 == null || temp1.length() == 0) {
                                        startDisks = j + 2;
                                    } else {
                                        startDisks = j + 1;
                                    }
                                }
                            }
                            // diskPer is null or empty when no "xfer:" row matches DeviceName;
                            // the three values are then reported as -5.
                            ArrayList diskPer = getExtraMeasures(sapEotmp, DeviceName, startDisks);
                            if (diskPer == null || diskPer.size() < 3) {
                                tempnew = -5;
                                writeQueue = -5;
                                readQueue = -5;
                            } else {
                                tempnew = ((Double) diskPer.get(0)).doubleValue();
                                writeQueue = ((Double) diskPer.get(1)).doubleValue();
                                readQueue = ((Double) diskPer.get(2)).doubleValue();
                            }
                        }
                        // Appended as returned: read plus write time, service time, and their sum.
                        eachDisks.add(new Double(tempnew));
                        eachDisks.add(new Double(writeQueue));
                        eachDisks.add(new Double(readQueue));
                    }
                    if (test.measureCount > 14) {
                        eachDisks.add(new Double(-5));
                        eachDisks.add(new Double(-5));
                        eachDisks.add(new Double(-5));
                    }
                    String val = descriptorToReport + ":" + DeviceName;
                    test.addNewMeasure(val, eachDisks);
                    getDDExecuteStatusForVm(vmName, per_Read);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the token at index as a double: -5 for a negative index (column not found), an index
     * past the row, a null token or NaN/NANQ; -1 for a null list or a value whose parse throws.
     */
    private double getValue(ArrayList array, int index) {
        if (index < 0) return -5;
        if (array == null) return -1;
        if (index >= array.size()) return -5;

        double tempValue = -5;
        String value = (String) array.get(index);
        try {
            if (value == null) {
                return -5;
            }
            value = value.trim();
            if (value.equalsIgnoreCase("NANQ") || value.equalsIgnoreCase("NAN")) {
                tempValue = -5;
            } else {
                tempValue = EgLangInfo.getDoubleValue(value);
            }
        } catch (Exception e1) {
            tempValue = -1;
        }
        return tempValue;
    }

    /**
     * Replaces every occurrence by restarting the search from the start after each replacement, so
     * to must not contain c or the loop never ends.
     */
    private String replace(String orig, String c, String to) {
        int q;
        String part1, part2 = null;
        do {
            q = orig.indexOf(c);
            if (q != -1) {
                part1 = orig.substring(0, q);
                part1 = part1 + to;
                part2 = orig.substring(q + c.length());
                orig = part1 + part2;
            }
        } while (q != -1);
        return orig;
    }

    /**
     * Finds the first line from startDisks that contains "xfer:" and whose first token equals
     * diskName, then reads value lines at k+3, k+5 and k+7, each only if the line above it holds
     * "read:", "write:" or "queue:" after position 0. Returns [read + write time, service time,
     * their sum], an empty list when no row matches, or null when no line was examined. sapEotmp
     * must be non-null.
     */
    public ArrayList getExtraMeasures(ArrayList sapEotmp, String diskName, int startDisks) {
        double readWriteQueue = -5;
        ArrayList eachDisks = null;
        int start = startDisks;
        // end is the last index, so lookups at k+n may reach it, while the scan for "xfer:" stops
        // one line earlier.
        int end = sapEotmp.size() - 1;
        if (sapEotmp != null) {
            for (int k = start; k < end; k++) {
                double readTime = -5;
                double writeTime = -5;
                double readWriteTime = -5;
                double readWriteTime1 = -5;
                double readWriteTime2 = -5;
                String device = "";
                String readtimeTemp = "";
                String writetimeTemp = "";
                String queuetimeTemp = "";
                eachDisks = new ArrayList();
                String strTemp = (String) sapEotmp.get(k);
                StringTokenizer stTo = new StringTokenizer(strTemp);
                if (strTemp.indexOf("xfer:") <= -1) continue;
                device = stTo.nextToken();
                if (!device.equals(diskName)) continue;
                // A label at the very start of its line is not matched (indexOf > 0); a missing
                // label leaves its text empty and its value at -5.
                if (k + 2 <= end) {
                    strTemp = (String) sapEotmp.get(k + 2);
                    if (strTemp != null && strTemp.indexOf("read:") > 0) {
                        if (k + 3 <= end) {
                            readtimeTemp = (String) sapEotmp.get(k + 3);
                        }
                    }
                }
                if (k + 4 <= end) {
                    strTemp = (String) sapEotmp.get(k + 4);
                    if (strTemp != null && strTemp.indexOf("write:") > 0) {
                        if (k + 5 <= end) {
                            writetimeTemp = (String) sapEotmp.get(k + 5);
                        }
                    }
                }
                if (k + 6 <= end) {
                    strTemp = (String) sapEotmp.get(k + 6);
                    if (strTemp != null && strTemp.indexOf("queue:") > 0) {
                        if (k + 7 <= end) {
                            queuetimeTemp = (String) sapEotmp.get(k + 7);
                        }
                    }
                }
                if (readtimeTemp == null || writetimeTemp == null | queuetimeTemp == null) {
                    continue;
                }

                // The second token is divided by 1000, e.g. 3.0 becomes 0.003, and a non-numeric
                // token gives -5; a line with fewer than two tokens throws outside the try and
                // ends parseAixOutput's loop.
                if (readtimeTemp != null && readtimeTemp.length() != 0) {
                    String valueTemp;
                    StringTokenizer st = new StringTokenizer(readtimeTemp);
                    valueTemp = st.nextToken();
                    valueTemp = st.nextToken();
                    try {
                        readTime = Double.parseDouble(valueTemp);
                        readTime = readTime / 1000;
                    } catch (Exception e1) {
                        readTime = -5;
                    }
                }
                if (writetimeTemp != null && writetimeTemp.length() != 0) {
                    String valueTemp;
                    StringTokenizer st = new StringTokenizer(writetimeTemp);
                    valueTemp = st.nextToken();
                    valueTemp = st.nextToken();
                    try {
                        writeTime = Double.parseDouble(valueTemp);
                        writeTime = writeTime / 1000;
                    } catch (Exception e1) {
                        writeTime = -5;
                    }
                }
                // The first token divided by 1000 becomes the service time; the line needs at
                // least five tokens because the fourth and fifth are read as well.
                if (queuetimeTemp != null && queuetimeTemp.length() != 0) {
                    String valueTemp;
                    StringTokenizer st = new StringTokenizer(queuetimeTemp);
                    valueTemp = st.nextToken();
                    try {
                        readWriteTime = Double.parseDouble(valueTemp);
                        readWriteTime = readWriteTime / 1000;
                    } catch (Exception e1) {
                        readWriteTime = -5;
                    }
                    valueTemp = st.nextToken();
                    valueTemp = st.nextToken();
                    valueTemp = st.nextToken();
                    try {
                        readWriteTime1 = Double.parseDouble(valueTemp);
                    } catch (Exception e1) {
                        readWriteTime1 = -5;
                    }
                    valueTemp = st.nextToken();
                    try {
                        readWriteTime2 = Double.parseDouble(valueTemp);
                    } catch (Exception e1) {
                        readWriteTime2 = -5;
                    }
                }
                // Example: read 0.003 and write 0.005 give 0.008; with service 0.002 the third
                // value is 0.010. A negative input makes each result that depends on it -5.
                double underResponseTime = -5;
                double avgServiceTime = -5;
                if (readTime < 0 || writeTime < 0) {
                    underResponseTime = -5;
                } else {
                    underResponseTime = readTime + writeTime;
                }
                avgServiceTime = readWriteTime;
                if (underResponseTime < 0 || avgServiceTime < 0) {
                    readWriteQueue = -5;
                } else {
                    readWriteQueue = underResponseTime + avgServiceTime;
                }
                eachDisks.add(new Double(underResponseTime));
                eachDisks.add(new Double(avgServiceTime));
                eachDisks.add(new Double(readWriteQueue));
                // Returns at the first matching row, so later rows for the same disk name are
                // ignored.
                return eachDisks;
            }
        }
        return eachDisks;
    }

    /**
     * Flags the VM as busy when val is at least test.disk_busy_limit; each call replaces the VM's
     * entry, and errors are only printed.
     */
    public void getDDExecuteStatusForVm(String vmName, double val) {
        try {
            boolean flag = false;
            if (val >= test.disk_busy_limit) flag = true;
            test.ddExecuteForVmsHash.put(vmName, new Boolean(flag));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
