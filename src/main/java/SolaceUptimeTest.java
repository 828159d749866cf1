/*
 * Tracks a Solace appliance's uptime across runs by saving each reading to a small per-report file
 * and comparing the next reading with it. computeMeasures takes the first value of the collected
 * UptimeList. When uptime has fallen below the saved value, it reports a restart and builds ddLine
 * for the down window, which runs from the file's last-modified time to the boot time. With no
 * usable saved value, checkFileNotExists judges from the measure period alone and writes a new
 * baseline. Paths that reach addNewMeasure add three values: a flag, uptime in seconds and uptime
 * in minutes.
 */
import com.eg.EgInstallInfo;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class SolaceUptimeTest extends SolaceUptimeBase {

	/**
	 * Shared by both "no data" paths, so the info message is logged once per instance.
	 */
	private boolean isFirst = true;
	private double currSysuptime = 0;
	private double prevSysuptime = 0;

	private DataOutputStream dos = null;
	private DataInputStream dis = null;
	private File f = null;
	/**
	 * Field initializers run after super(args), so reportingName here is the value the base
	 * constructor left; one file per report name holds the last uptime as a single double.
	 */
	private String installdir = EgInstallInfo.getInstallDir() + "/agent/logs/solaceuptime_" + reportingName + ".log";
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	/**
	 * Static, so it is filled once for all instances; the second length check under sync0 keeps a
	 * racing constructor from repeating the lookup.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");

	private String reportMgrTime = new String("");
	/**
	 * Only "no" or "false" (any case) turns this off; null or any other value keeps manager time.
	 */
	private boolean isReportMgrTime = true;
	public String ddLine = "";

	public SolaceUptimeTest(final String[] args) {
		super(args);
		f = new File(installdir);
		fixedTestPeriod = true;
		reportMgrTime = this.getValueForParam("reportmanagertime");

		// by default reportmanagertime = true
		// if reportmanagertime is false then switch to targetmachine time
		if (reportMgrTime != null && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")))
			isReportMgrTime = false;
		else
			isReportMgrTime = true;

		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0)
					this.fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public void computeMeasures(final Hashtable h) {

		try {

			collectMetrics();
			// Read before anything is written, so this is when the previous uptime was saved, or 0
			// when the file is missing; it marks the start of a down window.
			long currTime = f.lastModified();

			// Check if the Collector has returned the measures, or make any
			// connection failures or any other failures
			Hashtable htab = (Hashtable) totalHash.get(reportingName);
			if (null == htab || htab.size() == 0) {
				if (isFirst) { // to print error message only in first time.
					this.logToErrorFile("Info", "[SolaceUptimeTest] No uptime related measures available in", this.targetHost);
					isFirst = false;
				}
				return;
			}
			ArrayList uptimeList = null;
			uptimeList = (ArrayList) (htab.get("UptimeList"));
			if (null != uptimeList && uptimeList.size() > 0) {
				String temp = (String) (uptimeList.get(0));
				temp = temp.trim();
				if (temp == null || temp.length() <= 0)
					return;

				double currUptime = getDoubleValue(temp);
				// To set availability if data trim occures or -1 come from
				// solace appliance....
				if (currUptime <= 0) {
					// Three -5.0 values mark the reading as unusable; the file is not rewritten,
					// so the next good reading still compares with the last good one.
					currSysuptime = 0;
					this.measures.add(new Double(-5.0));
					this.measures.add(new Double(-5.0));
					this.measures.add(new Double(-5.0));
					this.addNewMeasure(this.measures);
					return;
				}
				// Condtion to check for very first time to createAMeasurefile
				// and write the current Time of the measure
				if (currSysuptime == 0 && !f.exists()) {
					currSysuptime = currUptime;
					System.out.println("[SolaceUptimeTest] called at very first Time[" + currSysuptime + "]");
					checkFileNotExists();
					return;
				}

				// Covers a file deleted between runs after currSysuptime is already set;
				// checkFileNotExists then re-baselines.
				if (!f.exists()) {
					currSysuptime = currUptime;
					System.out.println("[SolaceUptimeTest] called when there is no file[" + currSysuptime + "]");
					checkFileNotExists();
					return;
				}

				// here we go if the File already exist
				currSysuptime = currUptime;
				// Returns -5.0 when the file is gone, and 0 when it can't be read, for example a
				// file under 8 bytes; both send control to the re-baseline branch below.
				prevSysuptime = readDoubleFromFile();
				if (prevSysuptime <= 0) {
					System.out
							.println("[SolaceUptimeTest] read file having some issues!!!. So going to checkc the current time with measure period.");
					currSysuptime = currUptime;
					checkFileNotExists();
					return;
				}
				// A drop in uptime means the device restarted after the last save; when
				// TIME_OUT_UPTIME is set (not -1), an uptime above it is not treated as a restart.
				if (currSysuptime < prevSysuptime && (EgMainAgent.TIME_OUT_UPTIME == -1 || currSysuptime <= EgMainAgent.TIME_OUT_UPTIME)) {
					this.measures.add(new Double(1.0)); // Availability.
					this.measures.add(new Double(currSysuptime)); // Uptime in
																	// Seconds
					double dh = (currSysuptime / 60.0);
					this.measures.add(new Double(dh));// Uptime in Minutes
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
					Date dateObj = null;
					long pdate = 0L;
					long badate = 0L;
					String prebreak = "";
					String lastbreak = "";
					long crnTim = System.currentTimeMillis();
					long adjDate;
					String temadate;
					long msdt;
					String tempedate;
					if (isReportMgrTime) {
						// Manager time shifted back by the file's age. Example: file saved 300 s
						// ago, uptime 120 s; adjDate is now-300000 and msdt is now-120000, so
						// divTime is 180000 ms, which gives 3.0 minutes down.
						adjDate = dateInfo.egetUTCDate() - (crnTim - currTime);
						temadate = dateInfo.egetDate(adjDate);
						msdt = dateInfo.egetUTCDate() - (long) currSysuptime * 1000L;
						tempedate = dateInfo.egetDate(msdt);
					}
					else {
						adjDate = currTime; // in this case we want to fill the gap
																			// what comes between currTime & crnTime..
						temadate = sdf.format(new Date(adjDate));
						msdt = crnTim - (long) currSysuptime * 1000L;
						tempedate = sdf.format(new Date(msdt));
					}
					// Boot time minus last save time; a non-positive gap leaves ddLine as it was.
					long divTime = msdt - adjDate;
					if (divTime > 0) {
						double downTime = (double) divTime / 1000;
						downTime = downTime / 60;
						String isMaint = "No";
						if (checkMaintenance())
							isMaint = "Yes";
						// Fields are down start, boot time, minutes down to 4 places, and a
						// maintenance flag.
						this.ddLine = temadate + fieldSep + tempedate + fieldSep + round(downTime, 4) + fieldSep + isMaint;
					}
				}
				else {
					this.measures.add(new Double(0.0)); // Availability
					// Here curr < prev holds only when the timeout rejected the restart; otherwise
					// the seconds value is the uptime gained since the last save.
					if (currSysuptime < prevSysuptime) // In Seconds
						this.measures.add(new Double(currSysuptime));
					else
						this.measures.add(new Double(currSysuptime - prevSysuptime));

					double dh = (currSysuptime / 60.0);
					this.measures.add(new Double(dh));// Uptime in Minutes
				}
				// Saving now makes this reading the baseline, and the file's new modified time
				// becomes the next down-window start.
				prevSysuptime = currSysuptime;
				writeDoubleToFile(currSysuptime);
				this.addNewMeasure(this.measures);

			}
			else {
				if (isFirst) { // to print error message only in first time.
					this.logToErrorFile("Info", "[SolaceUptimeTest] No uptime related measures available in", this.targetHost);
					isFirst = false;
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}

	} // end of computeMeasures()


	private void checkFileNotExists() {

		try {
			long tempMeasPeriod = this.measurePeriod / 1000;
			// && binds tighter than ||, so the test is (0 < uptime < period in seconds and no
			// timeout) or uptime <= TIME_OUT_UPTIME.
			if (currSysuptime > 0 && currSysuptime < tempMeasPeriod && EgMainAgent.TIME_OUT_UPTIME == -1
					|| currSysuptime <= EgMainAgent.TIME_OUT_UPTIME) {
				this.measures.add(new Double(1.0)); // Availability.
				this.measures.add(new Double(currSysuptime)); // Uptime in Seconds
				double dh = (currSysuptime / 60.0);
				this.measures.add(new Double(dh));// Uptime in Minutes
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Date dateObj = null;
				long pdate = 0L;
				long badate = 0L;
				String prebreak = "";
				String lastbreak = "";
				long crnTim = System.currentTimeMillis();
				long adjDate;
				String temadate;
				long msdt;
				String tempedate;
				if (isReportMgrTime) {
					// The down-time line is built only when divTime is positive; when it is, both
					// date fields carry the boot time and the minutes are fixed at 0.00.
					adjDate = dateInfo.egetUTCDate() - crnTim;
					temadate = dateInfo.egetDate(adjDate);
					msdt = dateInfo.egetUTCDate() - (long) currSysuptime * 1000L;
					tempedate = dateInfo.egetDate(msdt);
				}
				else {
					adjDate = crnTim;
					temadate = sdf.format(new Date(adjDate));
					msdt = crnTim - (long) currSysuptime * 1000L;
					tempedate = sdf.format(new Date(msdt));
				}
				long divTime = msdt - adjDate;
				if (divTime > 0) {
					double downTime = (double) divTime / 1000;
					downTime = downTime / 60;
					String isMaint = "No";
					if (checkMaintenance())
						isMaint = "Yes";
					this.ddLine = tempedate + fieldSep + tempedate + fieldSep + "0.00" + fieldSep + isMaint;
				}
				prevSysuptime = currSysuptime;
				writeDoubleToFile(currSysuptime);
				this.addNewMeasure(this.measures);
			}
			else {
				// Uptime longer than one period with no baseline: flag 0 and -5.0 seconds, yet the
				// value is still saved so later runs have a baseline.
				this.measures.add(new Double(0.0)); // Availability.
				this.measures.add(new Double(-5.0)); // UpTime
				double dh = (currSysuptime / 60.0);
				this.measures.add(new Double(dh)); // Uptime in Minutes
				this.addNewMeasure(this.measures);
				writeDoubleToFile(currSysuptime);
			}
		}
		catch (Exception e) {
			String errTrace = EgInstallInfo.getStackTraceAsString(e);
			this.logToErrorFile("ERROR", this.entity, errTrace);
		}
	}


	// writes the Double values to the file
	private void writeDoubleToFile(double d) {
		try {

			// Truncates and rewrites the file with one 8-byte double; if opening fails, dos stays
			// null and the close in finally throws, which is swallowed.
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.writeDouble(d);
			dos.flush();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				dos.close();
			}
			catch (Exception e) {}
			dos = null;
		}

	}

	// reads Double values from file
	private double readDoubleFromFile() {
		double d = 0;
		try {
			if (f.exists()) {
				// Reads only the first 8 bytes; the value written by writeDoubleToFile.
				dis = new DataInputStream(new FileInputStream(f));
				d = dis.readDouble();
			}
			else
				d = -5.0;

		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				dis.close();
			}
			catch (Exception e) {}
			dis = null;
		}
		return d;
	}

	@Override
	public void freeTest() {
		// After this call ddLine stays empty until a later restart check fills it again.
		this.ddLine = new String();
	}

	/**
	 * Returns an empty list when there is no positive previous value; otherwise it applies the
	 * same flag and seconds rules as computeMeasures and touches no fields.
	 */
	private ArrayList getUptimeMeasures(double currSysuptime, double prevSysuptime) {
		ArrayList uptimeMeasures = new ArrayList();
		try {
			if (prevSysuptime > 0) {
				if (currSysuptime < prevSysuptime) {
					uptimeMeasures.add(new Double(1.0));
					uptimeMeasures.add(new Double(currSysuptime));
					uptimeMeasures.add(new Double(currSysuptime / 60.0));
				}
				else {
					uptimeMeasures.add(new Double(0.0));
					uptimeMeasures.add(new Double(currSysuptime - prevSysuptime));
					uptimeMeasures.add(new Double(currSysuptime / 60.0));
				}
			}
		}
		catch (Exception e) {
			this.logToErrorFile("Exception:", "[SolaceUptimeTest] Exception occured in getUptimeMeasures() for", this.targetHost);
		}
		return uptimeMeasures;
	}

	public static void main(String[] args) {
		// Runs one collection cycle from command-line arguments; computeMeasures never reads h.
		SolaceUptimeTest ins = new SolaceUptimeTest(args);
		Hashtable h = new Hashtable();
		ins.computeMeasures(h);
	}

}
