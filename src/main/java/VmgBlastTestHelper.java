/*
 * Turns text output collected from a virtual machine guest into Blast protocol measures and hands
 * them to the VmgBlastTest passed to the constructor. parseWindowOutput is the entry point. It
 * takes the VmGuest from the data table and scans the output lines for counter lines. It turns
 * cumulative byte counters into kilobit-per-second rates by comparing them with the counters and
 * timestamp saved on the test from the previous run, then reports an ordered list through
 * test.addNewMeasure. Afterwards it saves this run's raw counters and time back on the test, and
 * fills the client-detail and per-guest tables from the other two input lists. Real values appear
 * only from the second successful call for a guest.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Keeps no history of its own: previous counters, run times and the reported tables all live in
 * hashtables on the test object, so every call for a guest reads and writes that shared state.
 */
public class VmgBlastTestHelper {

	/**
	 * Set once by the constructor. It is read for measureCount, the guest descriptor, error
	 * logging and every per-guest history and result table.
	 */
	private VmgBlastTest test = null;
	/**
	 * Replaced with a new list on each reporting path of parseWindowOutput before it is passed to
	 * test.addNewMeasure, so it holds only the list from the latest report.
	 */
	ArrayList measureList = new ArrayList();
	
	public VmgBlastTestHelper(VmgBlastTest test) {
		this.test = test;
	}
	
	/**
	 * A null guest is logged, and parseWindowOutput then returns before parsing, so nothing is
	 * reported or saved for that call.
	 */
	public boolean validateVmGuest(VmGuest client) {
		if (client == null) {
			System.out.println("[" + this.getClass().getName() + "][VmGuest is null.............]");
			return false;
		} else {
			return true;
		}		
	}
	
	/**
	 * A null or empty list is logged with the guest name, and the caller returns before any
	 * parsing or history update.
	 */
	public boolean validateOutput(ArrayList out, String vmName) {
		if (out == null || out.size() == 0) {
			System.out.println("[" + this.getClass().getName() + "][out is null for " + vmName + "]");
			return false;
		} else {
			boolean isOK = true;
			String line = null;
			for (int i = 0; i < out.size(); i++) {
				line = (String) out.get(i);
				line = line.trim();
				if (line.startsWith("Failed to") || line.startsWith("The system cannot")
						|| line.startsWith("Couldn't connect")) {
					isOK = false;
					break;
				}
			}
			return true;
		}
	}
	
	/**
	 * out holds the counter lines, data must map "vmg" to the VmGuest, hrznClintDetArr holds
	 * client-detail lines and bndwdthArr holds the bandwidth and frame-limit lines. Any exception
	 * thrown inside is printed by the catch at the end, and the rest of the run is skipped.
	 */
	public void parseWindowOutput(ArrayList out, Hashtable data, ArrayList hrznClintDetArr, ArrayList bndwdthArr) {
		try {
			// Raw values keyed by measure name. At the end this table is saved as the guest's
			// previous data, so the key strings written here must match the ones looked up in
			// prev_ht_ca on the next call.
			Hashtable settings = new Hashtable();
			
			// Taken before parsing. It becomes the guest's last run time, and the next call
			// subtracts it to get the interval behind every byte rate.
			long testRunTime = System.currentTimeMillis();
			
			VmGuest vmGuest = (VmGuest) data.get("vmg");
			if( !validateVmGuest(vmGuest) ) {
				return;
			}
			
			String vmName = vmGuest.getVmName();
			if ( !validateOutput(out, vmName) ) {
				return;
			}
			// The descriptor is the key for reported measures, previous counters, run times and
			// client details. The geo tables further down are keyed by vmName instead.
			String vmg_name_DD = test.getDescriptorToReport(vmGuest);
			
			int arrSize = out.size();
			
			// Every measure starts at -5 and keeps that value when its line is missing. A gauge
			// also keeps it when the parsed value is negative, and a counter keeps it when
			// getDiffValue has no usable previous value or interval.
			double bandwidth = -5;
			double fps = -5;
			double rtt = -5;
			double tput = -5;
			
			double audioReceived = -5;
			double audioTransmitted = -5;
			double cdrReceived = -5;
			double cdrTransmitted = -5;
			double clipboardReceived = -5;
			double clipboardTransmitted = -5;
			double html5Received = -5;
			double html5Transmitted = -5;
			double dirtyFramesPerSecond = -5;
			double pollRate = -5;
			double fbcRate = -5;
			double framesPerSecond = -5;
			double imagingReceived = -5;
			double imagingTransmitted = -5;
			double rtavReceived = -5;
			double rtavTransmitted = -5;
			double serialPortReceived = -5;
			double serialPortTransmitted = -5;
			double sessionReceived = -5;
			double sessionTransmitted = -5;
			double jitterUplink = -5;
			double rttUplink = -5;
			double packetLossUplink = -5;
			double estimatedBandwidthUplink = -5;
			double skypeReceived = -5;
			double skypeTransmitted = -5;
			double thinPrintReceived = -5;
			double thinPrintTransmitted = -5;
			double usbReceived = -5;
			double usbTransmitted = -5;
			double mediaReceived = -5;
			double mediaTransmitted = -5;

			// Becomes 1 once a recognised counter line containing '=' is parsed. If it stays 0,
			// the method returns before saving settings or the run time, so the next call still
			// finds no previous run.
			int isFound = 0;
			
			boolean isOlderVersion = false;
			 
			// First pass only picks the format. If any line contains "Blast Perf SID", the whole
			// output is read in the four-value format, and the per-channel "VMware Blast" lines
			// are ignored for this call.
			for (int i = 0; i < arrSize; i++) {
				String temp = (String) out.get(i);
				if (temp == null || temp.length() == 0) {
					continue;
				}
					
				temp = temp.trim();
					
				if (temp.indexOf("Blast Perf SID") > -1) {
					isOlderVersion = true;
					break;
				}
			}
			
			System.out.println("[VmgBlastTestHelper] isOlderVersion ->" + isOlderVersion);
				
			if(isOlderVersion) {
				StringTokenizer st = null;
				String dataStr = null;
				for (int i = 0; i < arrSize; i++) {
					String temp = (String) out.get(i);
					if (temp == null || temp.length() == 0) {
						continue;
					}
						
					temp = temp.trim();
					
					if (temp.indexOf("Blast Perf SID") > -1) {
						// The '=' must come after the first character. Everything after the first
						// '=' is split on '#'.
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							dataStr = temp.substring(temp.indexOf("=") + 1);
							st = new StringTokenizer(dataStr, "#");
							int count = st.countTokens();
							// Only lines with exactly four values are used. For example "=
							// 1200#30#250000#2048" stores Bandwidth 1200, fps 30, rtt 250000 and
							// Throughput 2048, which are scaled later when the measures are built.
							// A line with three or five values still sets isFound but stores
							// nothing.
							if (count == 4) {
								String token = st.nextToken();
								double bandwidthValue = EgLangInfo.getDoubleValue(token);
								settings.put("Bandwidth", new Double(bandwidthValue));
								
								token = st.nextToken();
								double fpsValue = EgLangInfo.getDoubleValue(token);
								settings.put("fps", new Double(fpsValue));
								
								token = st.nextToken();
								double rttValue = EgLangInfo.getDoubleValue(token);
								settings.put("rtt", new Double(rttValue));
								
								token = st.nextToken();
								double tputValue = EgLangInfo.getDoubleValue(token);
								settings.put("Throughput", new Double(tputValue));
							}
						}
					}
				}
			}
			else {
				// Per-channel format: a line is matched by the group name appearing anywhere in
				// it, and the values after the first '=' are split on '#' in a fixed order per
				// group. Each branch overwrites its keys, so a later matching line wins.
				for (int i = 0; i < arrSize; i++) {
					String temp = (String) out.get(i);
					if (temp == null || temp.length() == 0) {
						continue;
					}
	
					temp = temp.trim();
	
					if (temp.indexOf("VMware Blast Audio Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							// Values are read in received/sent pairs. With more than one pair,
							// each later pair overwrites the keys, so only the last is kept. An
							// odd count makes the second nextToken throw, which the outer catch
							// prints, and then nothing is reported for this call.
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double audio_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Audio Received Bytes", new Double(audio_BYTES_RECEIVED));
								
								token = st.nextToken();
								double audio_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Audio Transmitted Bytes", new Double(audio_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast CDR Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double cdr_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("CDR Received Bytes", new Double(cdr_BYTES_RECEIVED));
								
								token = st.nextToken();
								double cdr_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("CDR Transmitted Bytes", new Double(cdr_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Clipboard Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							// count is not read afterwards. Values are taken in pairs exactly as
							// in the other two-value groups.
							int count = st.countTokens();
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double clipboard_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Clipboard Received Bytes", new Double( clipboard_BYTES_RECEIVED));
								
								token = st.nextToken();
								double clipboard_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Clipboard Transmitted Bytes", new Double( clipboard_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast HTML5 MMR counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double html5_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("HTML5 Received Bytes", new Double(html5_BYTES_RECEIVED));
								
								token = st.nextToken();
								double html5_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("HTML5 Transmitted Bytes", new Double(html5_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Imaging Counters") > -1) {
						// Six values in order: received bytes, sent bytes, dirty frames, poll
						// rate, FBC rate and frames per second. Here isFound is set inside the
						// loop, so a line with nothing after '=' does not mark the run as found.
						if (temp.indexOf("=") > 0) {
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								isFound = 1;
								String token = st.nextToken();
								double imaging_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Imaging Received Bytes", new Double(imaging_BYTES_RECEIVED));
								
								token = st.nextToken();
								double imaging_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Imaging Transmitted Bytes", new Double(imaging_BYTES_SENT));
								
								token = st.nextToken();
								double DIRTY_FRAMES_PER_SEC = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Dirty frames per second", new Double(DIRTY_FRAMES_PER_SEC));							
	
								token = st.nextToken();
								double POLL_RATE = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Poll Rate", new Double(POLL_RATE));
	
								token = st.nextToken();
								double FBC_RATE = EgLangInfo.getDoubleValue(token.trim());
								settings.put("FBC Rate", new Double(FBC_RATE));
	
								token = st.nextToken();
								double FRAME_PER_SEC = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Frames per second", new Double(FRAME_PER_SEC));
							}
						}
					} else if (temp.indexOf("VMware Blast RTAV Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double rtav_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("RTAV Received Bytes", new Double(rtav_BYTES_RECEIVED));
								
								token = st.nextToken();
								double rtav_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("RTAV Transmitted Bytes", new Double(rtav_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Serial Port and Scanner Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double serialPort_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Serial Port Received Bytes", new Double(serialPort_BYTES_RECEIVED));
								
								token = st.nextToken();
								double serialPort_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Serial Port Transmitted Bytes", new Double(serialPort_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Session Counters") > -1) {
						// Six values: two cumulative byte counters, then four uplink gauges
						// (jitter, round trip, packet loss, estimated bandwidth). Only the byte
						// counters are later turned into rates.
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double session_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Session Received Bytes", new Double(session_BYTES_RECEIVED));
								
								token = st.nextToken();
								double session_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Session Transmitted Bytes", new Double(session_BYTES_SENT));
								
								token = st.nextToken();
								double JITTER_UPLINK = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Jitter (Uplink)", new Double(JITTER_UPLINK));
								
								token = st.nextToken();
								double RTT_UPLINK = EgLangInfo.getDoubleValue(token.trim());
								settings.put("RTT (Uplink)", new Double(RTT_UPLINK));
								
								token = st.nextToken();
								double PACKET_LOSS_UPLINK = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Packet Loss (Uplink)", new Double(PACKET_LOSS_UPLINK));
								
								token = st.nextToken();
								double ESTIMATED_BANDWIDTH_UPLINK = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Estimated Bandwidth (Uplink)", new Double(ESTIMATED_BANDWIDTH_UPLINK));
							}
						}
					} else if (temp.indexOf("VMware Blast Skype for Business Control Counters") > -1) { 
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double Skype_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Skype Received Bytes", new Double( Skype_BYTES_RECEIVED));
								
								token = st.nextToken();
								double Skype_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Skype Transmitted Bytes", new Double( Skype_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Thin-Print Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double ThinPrint_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Thin-Print Received Bytes", new Double( ThinPrint_BYTES_RECEIVED));
								
								token = st.nextToken();
								double ThinPrint_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Thin-Print Transmitted Bytes", new Double( ThinPrint_BYTES_SENT));
							}
						}
					}else if (temp.indexOf("VMware Blast USB Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");
							
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double usb_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("USB Received Bytes", new Double(usb_BYTES_RECEIVED));
								
								token = st.nextToken();
								double usb_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("USB Transmitted Bytes", new Double(usb_BYTES_SENT));
							}
						}
					} else if (temp.indexOf("VMware Blast Windows Media MMR Counters") > -1) {
						if (temp.indexOf("=") > 0) {
							isFound = 1;
							String dataStr = temp.substring(temp.indexOf("=") + 1);
							StringTokenizer st = new StringTokenizer(dataStr, "#");

							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								double media_BYTES_RECEIVED = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Media Received Bytes", new Double(media_BYTES_RECEIVED));

								token = st.nextToken();
								double media_BYTES_SENT = EgLangInfo.getDoubleValue(token.trim());
								settings.put("Media Transmitted Bytes", new Double(media_BYTES_SENT));
							}
						}
					}
				}
			}
			
			// No recognised line was seen, so no measures are reported and neither history table
			// is touched for this guest.
			if (isFound == 0) {
				return;
			}

			// Stays -5 when the guest has no stored time. That sends the method into the first-run
			// branch, which reports placeholders instead of rates.
			Long prevTestRunTime = new Long(-5);
			
			// The read of the shared run-time table is done while holding a lock on the vmName
			// string. The later write of both history tables locks on the same object.
			synchronized (vmName)
			{
				if (test.ht_lastTestRuntimeHash.containsKey(vmg_name_DD)) {
					Long rTime = (Long) test.ht_lastTestRuntimeHash.get(vmg_name_DD);
					if (rTime != null) {
						prevTestRunTime = rTime;
					}
				}
			}
			long timeDiff = -5;
			if (prevTestRunTime.longValue() > 0) // if prev run time exists - i.e, not first time
			{
				// If the clock has not moved past the stored time, timeDiff stays -5. getDiffValue
				// then returns -5 for every byte counter in this call.
				if (testRunTime > 0 && prevTestRunTime > 0 && testRunTime > prevTestRunTime) {
					timeDiff = testRunTime - prevTestRunTime.longValue();
				}

				Hashtable prev_ht_ca = null;

				// prev_ht_ca stays null when no counters were saved for this guest. Every counter
				// branch then passes prev_val -5 and gets -5 back.
				if (test.ht_PreviousData != null && test.ht_PreviousData.containsKey(vmg_name_DD)) {
					prev_ht_ca = (Hashtable) test.ht_PreviousData.get(vmg_name_DD);
				}
				// byte counters are cumulative; their rates come from the change since the previous run
				for (Enumeration e = settings.keys(); e.hasMoreElements();) {
					String key = (String) e.nextElement();
					if (key == null) {
						continue;
					}
					// Keys from the four-value format. Bandwidth is copied only when it is zero or
					// more. fps is copied as parsed, even if negative.
					if (key.equalsIgnoreCase("Bandwidth")) {
						Double local_bandwidth = (Double) settings.get(key);
						
						double b1 = -5;
						if (local_bandwidth != null) {
							b1 = local_bandwidth.doubleValue();
						}
						if (b1 >= 0) {
							bandwidth = b1;
						}
					} else if (key.equalsIgnoreCase("fps")) {
						Double local_fps = (Double) settings.get(key);
						if (local_fps != null) {
							fps = local_fps.doubleValue();
						}
					} else if (key.equalsIgnoreCase("rtt")) {
						Double local_rtt = (Double) settings.get(key);
						if (local_rtt != null) {
							rtt = local_rtt.doubleValue();
						}
						// Scaled by one millionth when non-negative: a raw 250000 becomes 0.25.
						if (rtt >= 0) {
							rtt = rtt * 0.000001;
						}
					} else if (key.equalsIgnoreCase("Throughput")) { //bytes
						Double local_tput = (Double) settings.get(key);
						if (local_tput != null) {
							tput = local_tput.doubleValue();
						}
						// 2048 bytes becomes 2048 * 8 / 1024 = 16 kilobits.
						if (tput >= 0) {
							// bytes to kilobits
							tput = (tput * 8) / 1024;
						}
					} else if (key.equalsIgnoreCase("Audio Received Bytes")) {
						// Each byte counter branch follows the same pattern. The current and
						// previous raw values default to -5 when absent, and getDiffValue turns
						// them into a rate over timeDiff.
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						audioReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Audio Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						audioTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("CDR Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) { 
							prevValue = (Double) prev_ht_ca.get(key);
						} 
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						cdrReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("CDR Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						cdrTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Clipboard Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						clipboardReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Clipboard Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						clipboardTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("HTML5 Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						html5Received = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("HTML5 Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						html5Transmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Dirty frames per second")) {
						// Gauge values from the imaging line are reported as parsed, and are taken
						// only when zero or more. Otherwise the -5 default stays.
						Double local_val = (Double) settings.get(key);
						double val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							dirtyFramesPerSecond = val;
						}
					} else if (key.equalsIgnoreCase("Poll Rate")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							pollRate = val;
						}
					} else if (key.equalsIgnoreCase("FBC Rate")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							fbcRate = val;
						}
					} else if (key.equalsIgnoreCase("Frames per second")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							framesPerSecond = val;
						}
					} else if (key.equalsIgnoreCase("Imaging Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						imagingReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Imaging Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						imagingTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("RTAV Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						rtavReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("RTAV Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						rtavTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Serial Port Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						serialPortReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Serial Port Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						serialPortTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Session Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						sessionReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Session Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						sessionTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Jitter (Uplink)")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;

						if (local_val != null) {
							val = local_val.doubleValue();
						}
						// Jitter and uplink round trip are divided by 1000: a raw 1500 is reported
						// as 1.5.
						if (val >= 0) {
							jitterUplink = val / 1000;
						}
					} else if (key.equalsIgnoreCase("RTT (Uplink)")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;

						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							rttUplink = val / 1000;
						}
					} else if (key.equalsIgnoreCase("Packet Loss (Uplink)")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;

						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							// Packet loss and estimated uplink bandwidth are reported unscaled
							// when non-negative.
							packetLossUplink = val;
						}
					} else if (key.equalsIgnoreCase("Estimated Bandwidth (Uplink)")) {
						Double local_val = (Double) settings.get(key);
						double val = -5;

						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (val >= 0) {
							estimatedBandwidthUplink = val;
						}
					} 
					else if (key.equalsIgnoreCase("Skype Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						skypeReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Skype Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						skypeTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Thin-Print Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						thinPrintReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Thin-Print Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						thinPrintTransmitted = getDiffValue(val, prev_val, timeDiff);
					}else if (key.equalsIgnoreCase("USB Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						usbReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("USB Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						usbTransmitted = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Media Received Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}
						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						mediaReceived = getDiffValue(val, prev_val, timeDiff);
					} else if (key.equalsIgnoreCase("Media Transmitted Bytes")) {
						Double local_val = (Double) settings.get(key);
						Double prevValue = null;
						if (prev_ht_ca != null && prev_ht_ca.containsKey(key)) {
							prevValue = (Double) prev_ht_ca.get(key);
						}
						double val = -5;
						double prev_val = -5;
						if (local_val != null) {
							val = local_val.doubleValue();
						}

						if (prevValue != null) {
							prev_val = prevValue.doubleValue();
						}
						mediaTransmitted = getDiffValue(val, prev_val, timeDiff);
					}
				} // end of for loop

				// The limits default to 1,000,000 and 30 when bndwdthArr yields nothing. The
				// percentage below stays -5 only if the bandwidth limit is not positive.
				double bandwidthVMPer = -5;
				double maxBandwidth = 1000 * 1000;
				double maxFps = 30;
				
				ArrayList arr = getBandwidthMeasure(bndwdthArr);
				// getBandwidthMeasure returns two strings whenever bndwdthArr is non-empty. An
				// empty string means its name was not found, and the default is kept.
				if (arr != null && arr.size() == 2) {
					String bandwidthStr = (String) arr.get(0);
					String fpsStr = (String) arr.get(1);
					if (bandwidthStr != null && bandwidthStr.trim().length() > 0) {
						maxBandwidth = EgLangInfo.getDoubleValue(bandwidthStr.trim());
					}
					if (fpsStr != null && fpsStr.trim().length() > 0) {
						maxFps = EgLangInfo.getDoubleValue(fpsStr.trim());
					}
				}
								
				if (maxBandwidth > 0) {
					// Uplink estimate as a share of the limit: 250000 against 1,000,000 gives
					// 25.0.
					bandwidthVMPer = (estimatedBandwidthUplink * 100.0) / maxBandwidth;
				}
				
				measureList = new ArrayList();
				// The list is built in blocks by measureCount. Four or more adds the four legacy
				// values. Thirty-six or more adds 32 channel values, making 36. Above 36 adds the
				// two limits and the percentage, making 39. The order must match the measure order
				// the test expects.
				if (test.measureCount >= 4) {
					// measureList is a field, so a fresh list is made here for each run.
					measureList.add(new Double(bandwidth));
					measureList.add(new Double(fps));
					measureList.add(new Double(rtt));
					measureList.add(new Double(tput));
				}

				// Thirty-two values in a fixed order: channel received/sent pairs and the imaging
				// and uplink gauges.
				if (test.measureCount >= 36) {
					measureList.add(new Double(audioReceived));
					measureList.add(new Double(audioTransmitted));	
					measureList.add(new Double(cdrReceived));
					measureList.add(new Double(cdrTransmitted));
					measureList.add(new Double(clipboardReceived));
					measureList.add(new Double(clipboardTransmitted));
					measureList.add(new Double(html5Received));
					measureList.add(new Double(html5Transmitted));
					
					measureList.add(new Double(dirtyFramesPerSecond));
					measureList.add(new Double(pollRate));
					measureList.add(new Double(fbcRate));
					measureList.add(new Double(framesPerSecond));
					measureList.add(new Double(imagingReceived));
					measureList.add(new Double(imagingTransmitted));
					measureList.add(new Double(rtavReceived));
					measureList.add(new Double(rtavTransmitted));
					
					measureList.add(new Double(serialPortReceived));
					measureList.add(new Double(serialPortTransmitted));
					measureList.add(new Double(sessionReceived));
					measureList.add(new Double(sessionTransmitted));
					measureList.add(new Double(jitterUplink));
					measureList.add(new Double(rttUplink));
					measureList.add(new Double(packetLossUplink));
					measureList.add(new Double(estimatedBandwidthUplink));
					
					measureList.add(new Double(skypeReceived));
					measureList.add(new Double(skypeTransmitted));
					measureList.add(new Double(thinPrintReceived));
					measureList.add(new Double(thinPrintTransmitted));
					measureList.add(new Double(usbReceived));
					measureList.add(new Double(usbTransmitted));
					measureList.add(new Double(mediaReceived));
					measureList.add(new Double(mediaTransmitted));
				}

				// Only when more than 36 measures are configured: bandwidth limit, uplink
				// percentage, then frame limit.
				if (test.measureCount > 36) {
					measureList.add(new Double(maxBandwidth));
					measureList.add(new Double(bandwidthVMPer));
					measureList.add(new Double(maxFps));
				}
				
				test.addNewMeasure(vmg_name_DD, measureList);
			}
			else { // first run: no previous values to compare against
				// On the first run there is no baseline, so exactly measureCount values of -5 are
				// reported and the list length matches what the test expects.
				measureList = new ArrayList();				
				for (int mi = 0; mi < test.measureCount; mi++) {
					measureList.add(new Double(-5));
				}
				test.addNewMeasure(vmg_name_DD, measureList);
			}
			
			// Saves this run's raw counters and time for the next call, even on the first run.
			// settings is created at the top of the method and never set to null, so it is always
			// stored.
			long t = testRunTime;
			synchronized (vmName)
			{
				if(settings != null) {
					test.ht_PreviousData.put(vmg_name_DD, settings);
				}

				if(test.ht_lastTestRuntimeHash != null) {
					test.ht_lastTestRuntimeHash.put(vmg_name_DD, new Long(t));
				}
			}
			// Client details are collected on every run that reaches this point, including the
			// first, and are stored as one "~!~"-joined string under the descriptor.
			String  hrznClntDetDDValue = getHorizonClientDetailsDDValues(hrznClintDetArr);
			test.hrznClientDet_DDHash.put(vmg_name_DD, hrznClntDetDDValue);
			// Twelve values in a fixed order, keyed by vmName rather than the descriptor. On a
			// first run every entry is still -5, because the counter branches run only when a
			// previous time exists.
			ArrayList geoArr = new ArrayList();
			geoArr.add(new Double(audioReceived));
			geoArr.add(new Double(audioTransmitted));
			geoArr.add(new Double(framesPerSecond));			
			geoArr.add(new Double(imagingReceived));
			geoArr.add(new Double(imagingTransmitted));
			geoArr.add(new Double(sessionReceived));
			geoArr.add(new Double(sessionTransmitted));
			geoArr.add(new Double(rttUplink));
			geoArr.add(new Double(packetLossUplink));
			geoArr.add(new Double(estimatedBandwidthUplink));
			geoArr.add(new Double(usbReceived));
			geoArr.add(new Double(usbTransmitted));
			// Stored for the guest name on every call that gets past the isFound check, replacing
			// the previous list.
			test.geoInfoHash.put(vmName, geoArr);
			
			test.geoHrznClintHash.put(vmName, hrznClntDetDDValue);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// rate of a cumulative byte counter: kilobits per second over diff milliseconds
	private double getDiffValue(double val, double prev_val, long diff) {
		// Stays 0 when the counter did not grow or went backwards, so a reset counter reports 0
		// rather than a negative rate.
		double d1 = 0;
		try {
			double diffVal = 0;
			
			// A missing previous value or interval (both default to -5 in the caller) makes the
			// rate -5.
			if (prev_val < 0 || diff < 0) {
				return -5;
			}
							
			if (val >= prev_val) {
				diffVal = val-prev_val;
			}
			
			if (diffVal > 0) {
				// Bytes to kilobits, per millisecond to per second. For example, growth from
				// 1,024,000 to 2,048,000 bytes over 60000 ms gives 1,024,000 * 8 * 1000 / (1024 *
				// 60000) ≈ 133.33.
				d1 = (diffVal * 8 * 1000) / (1024.0 * diff); // In kbps
			}
		} catch(Exception e) {
			String error = EgInstallInfo.getStackTraceAsString(e);
			// Errors are written to the test's error log for its entity, and the method then
			// returns whatever d1 held.
			test.logToErrorFile("Error", test.entity, error);
		}
		
		return d1;
	}
	
	private String getHorizonClientDetailsDDValues(ArrayList out) {
		// Returns an empty string for a null or empty list. Otherwise it returns sixteen fields
		// joined by "~!~", each "-" when its line was not found.
		String result = "";
		try {
			if (out == null || out.size() == 0) {
				return result;
			}
			
			String ViewClient_Type = "-";
			String ViewClient_Protocol = "-";
			String ViewClient_Client_ID = "-";
			String ViewClient_IP_Address = "-";
			String ViewClient_Machine_Name = "-";
			String ViewClient_Windows_Timezone = "-";
			String ViewClient_Client_Version = "-";
			String ViewClient_Launch_SessionType = "-";
			String ViewClient_Broker_Farm_ID = "-";
			String ViewClient_Broker_Remote_IP_Address = "-";
			String ViewClient_Broker_DNS_Name = "-";
			String ViewClient_Broker_Gateway_IP_Address = "-";
			String ViewClient_Broker_GatewayHost = "-";
			String ViewClient_Broker_GatewayLocation = "-";
			String ViewClient_Broker_URL = "-";
			String ViewClient_Launch_ID = "-";
			
			int arrSize = out.size();
			for (int i = 0; i < arrSize; i++) {
				String line = (String) out.get(i);
				if (line == null || line.trim().length() == 0) {
					continue;
				}
				
				line = line.trim();
				
				//ViewClient_Broker_DNS_Name        Test1 
				
				ArrayList arr = myTokenizer(line, "   ");
				System.out.println("[VmgBlastTest] toke list =>" + arr + " token list size ==>" + arr.size());
				// Lines with fewer than three parts carry no value and are skipped.
				if ( arr == null || arr.size() < 3) {
					continue;
				}

				// An empty third part is reported as "-", the same as a missing line.
				String param = (String) arr.get(2);
				if (param == null || param.trim().length() == 0) {
					param = "-";
				}
				// Matching uses prefixes, and the first branch that matches wins. A new name that
				// begins with an existing one must go above it.
				if (line.startsWith("ViewClient_Type")) {
					ViewClient_Type = param;
				} else if (line.startsWith("ViewClient_Protocol")) {
					ViewClient_Protocol = param;
				}  else if (line.startsWith("ViewClient_Client_ID")) {
					ViewClient_Client_ID = param;
				}  else if (line.startsWith("ViewClient_IP_Address")) {
					// the reported address is taken from ViewClient_Broker_Request_Path
				}  else if (line.startsWith("ViewClient_Machine_Name")) {
					ViewClient_Machine_Name = param;
				}  else if (line.startsWith("ViewClient_Windows_Timezone")) {
					ViewClient_Windows_Timezone = param;
				}  else if (line.startsWith("ViewClient_Client_Version")) {
					ViewClient_Client_Version = param;
				} else if (line.startsWith("ViewClient_Launch_SessionType")) {
					ViewClient_Launch_SessionType = param;
				}  else if (line.startsWith("ViewClient_Broker_Farm_ID")) {
					ViewClient_Broker_Farm_ID = param;
				}  else if (line.startsWith("ViewClient_Broker_Remote_IP_Address")) {
					ViewClient_Broker_Remote_IP_Address = param;
				}  else if (line.startsWith("ViewClient_Broker_DNS_Name")) {
					ViewClient_Broker_DNS_Name = param;
				}  else if (line.startsWith("ViewClient_Broker_Gateway_IP_Address")) {
					ViewClient_Broker_Gateway_IP_Address = param;
				}  else if (line.startsWith("ViewClient_Broker_GatewayHost")) {
					ViewClient_Broker_GatewayHost = param;
				} else if (line.startsWith("ViewClient_Broker_GatewayLocation")) {
					ViewClient_Broker_GatewayLocation = param;
				} else if (line.startsWith("ViewClient_Broker_URL")) {
					ViewClient_Broker_URL = param;
				}  else if (line.startsWith("ViewClient_Launch_ID")) {
					ViewClient_Launch_ID = param;
				}  else if (line.startsWith("ViewClient_Broker_Request_Path")) {
					param = param.trim();
					int index = param.indexOf(",");
					if (index > 0 && param != null && param.trim().length() > 0) {
						param = param.trim();
						ViewClient_IP_Address = param.substring(0, index);
					} else {
						ViewClient_IP_Address = param;
					}
				}
			}// end for
			
			// Field order is fixed, and whatever reads the "~!~" string from the test's table
			// relies on it.
			result = ViewClient_Type + "~!~" + ViewClient_Protocol + "~!~" + ViewClient_Client_ID
				+ "~!~" + ViewClient_IP_Address + "~!~" + ViewClient_Machine_Name 
				+ "~!~" + ViewClient_Windows_Timezone + "~!~" + ViewClient_Client_Version
				+ "~!~" + ViewClient_Launch_SessionType + "~!~" + ViewClient_Broker_Farm_ID 
				+ "~!~" + ViewClient_Broker_Remote_IP_Address + "~!~" + ViewClient_Broker_DNS_Name
				+ "~!~" + ViewClient_Broker_Gateway_IP_Address + "~!~" + ViewClient_Broker_GatewayHost
				+ "~!~" + ViewClient_Broker_GatewayLocation + "~!~" + ViewClient_Broker_URL
				+ "~!~" + ViewClient_Launch_ID;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns [bandwidth limit, frame limit] as strings, or an empty list when out is null or
	 * empty. A name that is not found leaves "" in its slot.
	 */
	private ArrayList getBandwidthMeasure(ArrayList out) {
		ArrayList retArr = new ArrayList();
		try {
			if (out == null || out.size() == 0) {
				return retArr;
			}
			String bandwidth = "";
			String fps = "";
			
			int arrSize = out.size();
			for (int i = 0; i < arrSize; i++) {
				String line = (String) out.get(i);
				if (line == null || line.trim().length() == 0) {
					continue;
				}
				line = line.trim();
				
				// StringTokenizer treats each delimiter character separately, so any run of spaces
				// splits tokens. Tabs do not split tokens.
				StringTokenizer st = new StringTokenizer(line, "    ");
				// The first token is the name and the third is the value. The second token is read
				// only so it can be skipped. If a name repeats, the later line wins.
				if (st.countTokens() >= 3 ) {
					String type = st.nextToken();
					String protocol = st.nextToken();
					String v = st.nextToken();
					// Names are compared without regard to case.
					if (type != null && type.equalsIgnoreCase("MaxBandwidthKbps")) {
						bandwidth = v;
					} else if (type != null && type.equalsIgnoreCase("EncoderMaxFPS")) {
						fps = v;
					}
				}
			}
			
			retArr.add(bandwidth);
			retArr.add(fps);
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return retArr;
	}
	
	// splits on the separator and trims each part
	public static ArrayList myTokenizer( String value, String separator) {    
	   // A null or empty value gives an empty list.
	   if (value == null || value.length() == 0) {
	   	return new ArrayList();
	   }
	   ArrayList arr = new ArrayList();
	   String section = null;
	   int pos = 0;
	   int offset = 0;
	   try {
	   		// Each match adds the trimmed text before the separator, then continues just past it.
	   		// Back-to-back separators add empty strings.
	   		while( (pos = value.indexOf( separator, offset )) >= 0) {
		       	arr.add(value.substring( offset, pos).trim());
		       	offset = pos + separator.length();
		   	}
		   	// The text after the last separator is always added, so a line with n separators gives
		   	// n + 1 parts. A line without a separator gives a single part.
		   	arr.add(value.substring( offset).trim());
	   	} catch(Exception e) {
	   		// A failure is printed to standard error, and whatever parts were collected so far are
	   		// returned.
	   		String error = EgInstallInfo.getStackTraceAsString(e);
	   		System.err.println(error);
	   	}
	    
	    return arr;
	}

}
