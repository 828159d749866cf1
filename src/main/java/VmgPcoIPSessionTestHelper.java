/*
 * Turns one virtual machine's PCoIP session statistics output into per-cycle measures and hands
 * them to the owning test. parseWindowsOutput drives the work: it checks the guest and the output,
 * then collects each statistic line into a label-to-number table. When a session is found, it
 * turns cumulative byte counters into kbps rates by comparing them with the table and timestamp
 * the test stored on the previous cycle. It then writes the current table and time back onto the
 * test under the same key, so each call depends on the one before. Private helpers parse client
 * detail lines into a delimited string and link-rate settings into two limit values, and a
 * separate per-VM value list is kept for the geo view.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Keeps no state of its own between cycles apart from measureList; anything that must outlive a
 * call is written into the test's hashtables.
 */
public class VmgPcoIPSessionTestHelper
{
	/**
	 * Replaced by a fresh list each time a parse reaches the measure stage, so it holds the last
	 * list handed to addNewMeasure.
	 */
	ArrayList measureList = new ArrayList();
	/**
	 * Owning test. Its hashtables ht_PreviousData, ht_lastTestRuntimeHash, hrznClientDet_DDHash,
	 * geoInfoHash and geoHrznClintHash carry state between calls, and its measureCount decides how
	 * long the measure list gets.
	 */
	private VmgPcoIPSessionTest test = null;


	public VmgPcoIPSessionTestHelper(VmgPcoIPSessionTest test)
	{
		this.test = test;
	}

	/**
	 * Logs and returns false for a null guest, so callers can return early before dereferencing
	 * it.
	 */
	public boolean validateVmGuest(VmGuest vmg)
	{
		if (vmg == null)
		{
			System.out.println("["+getClass().getName()+"]"+"[VmGuest is null.............]");
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * Rejects null or empty output, and also any output where a trimmed line starts with one of
	 * three error prefixes. A single such line anywhere fails the whole output, even if valid
	 * statistic lines surround it.
	 */
	public boolean validateOutput(ArrayList out, String vmName)
	{
		if (out == null)
		{
			System.out.println("["+getClass().getName()+"]"+"[out is null for "+vmName+"]");
			return false;
		}

		if (out.size()  == 0)
		{
			System.out.println("["+getClass().getName()+"]"+"[size of out is 0 for "+vmName+"]");
			return false;
		}

		boolean isModTblOut = true;
		for (int m = 0; m < out.size(); m++)
		{
			String tempStr = ((String) out.get(m)).trim();
			if( tempStr.startsWith("Failed to")
					|| tempStr.startsWith("The system cannot")
					|| tempStr.startsWith("Couldn't connect") )
			{
				isModTblOut = false;
				break;
			}
		}
		return isModTblOut;
	}

	/**
	 * params must hold the guest under the key "vmg"; out_ohcd carries client detail lines and
	 * bandwidth carries link-rate setting lines. Nothing is returned: results go into the test's
	 * tables, keyed by the descriptor from getDescriptorToReport, and into the geo tables, keyed
	 * by VM name.
	 */
	public void parseWindowsOutput(ArrayList wioctlOutForPcoip, Hashtable params, ArrayList out_ohcd, ArrayList bandwidth)
	{
		Hashtable statisticsLatestHash = new Hashtable();

		// Taken before parsing, so the stored timestamp marks the start of this cycle; it becomes
		// the next cycle's lastTestRunTime.
		long currentTestRunTime = System.currentTimeMillis();

		VmGuest vmg = (VmGuest)params.get("vmg");
		if (!validateVmGuest(vmg))
		{
			return;
		}

		String vmName = vmg.getVmName();
		if (!validateOutput(wioctlOutForPcoip, vmName))
		{
			return;
		}

		String mod_testName = test.getDescriptorToReport(vmg);

		int size = wioctlOutForPcoip.size();


		if( size <= 0 )
		{
			return;
		}

		String str, statType, statNbr, stats  = "";

		// -5.0 is the default for every measure not obtained this cycle, and it is what reaches
		// addNewMeasure for any statistic missing from the output.
		double dataReceivedDiff = -5.0;
		double dataSentDiff = -5.0;

		double audioReceivedDiff = -5.0;
		double audioSentDiff = -5.0;

		double imagingReceivedDiff = -5.0;
		double imagingSentDiff = -5.0;

		double decoderCapability = -5.0;
		double imagingFrames = -5.0;
		double roundTripTime = -5.0;
		double incomingBandwidth = -5.0;
		double outgoingBandwidth = -5.0;

		double receivedPacketsLost = -5.0;
		double transmittedPacketsLost = -5.0;

		double usbReceivedDiff = -5.0;
		double usbSentDiff = -5.0;

		double totalBandwidth = -5.0;
		// These defaults are kept unless getBandwidthMeasure returns exactly two values; it
		// returns an empty list for null or empty input.
		double maxLinkRate = 900000.0;
		double bandwidthUsagePercent = -5.0;
		double frameRate = 30.0;

		// Set by any statistic line containing "=". If none is found, the method returns before
		// touching the stored previous data, so the next cycle still compares against the last
		// cycle that had a session.
		boolean isSessionPresent = false;

		for (int j = 0; j < size; j++)
		{
			// Each line is matched by the statistics label it contains; the first label in the if
			// chain that matches decides how the line is read.
			str = ((String)wioctlOutForPcoip.get(j)).trim();

			if (str == null || str.length() == 0)
			{
				continue;
			}

			// str =======>
			// PCoIP Session General Statistics - #pcoip.server_0 = 1359820 #24186 # #-1
			// PCoIP Session Audio Statistics - #6230.8 #27.6 #
			// PCoIP Session Imaging Statistics - #714151.8 #20785.4 #0 #0
			// PCoIP Session Network Statistics - #7 #1784.0 #1 #4249.8 #20
			//
			// in wioctlOutForPcoip
			// PCoIP Session General Statistics - #pcoip.server_0 = 1359820 #24186 # #-1
			// PCoIP Session Audio Statistics - #mgmt_bandwidth_driver_0 = 6228.8 #27.6 #
			// PCoIP Session Imaging Statistics - #mgmt_bandwidth_driver_0 = 714151.8 #20785.4 #0 #0
			// PCoIP Session Network Statistics - #mgmt_bandwidth_driver_0 = 7 #1784.0 #1 #4249.8 #20

			if( str.indexOf("PCoIP Session General Statistics") > -1 )
			{
				// The part before "=" names the session and the part after holds the counters.
				// With the sample line, stats is "PCoIP Session General Statistics -
				// #pcoip.server_0 " and statType is " 1359820 #24186 # #-1".
				if (str.indexOf("=") > 0)
				{
					isSessionPresent = true;

					statType = str.substring(str.indexOf("=")+1);
					stats = str.substring(0, str.indexOf("="));

					// Splitting on '#' gives the label as the first token and the session name as
					// the second.
					StringTokenizer T_names = new StringTokenizer(stats, "#");

					// stats ===>
					// PCoIP Session General Statistics - #pcoip.server_0

					if (T_names.countTokens() >= 2)
					{
						String T_name_1 = T_names.nextToken();
						// 1st token is the statistics label

						String T_name_2 = T_names.nextToken();
						if( T_name_2 != null && T_name_2.length() > 0)
						{
							T_name_2 = T_name_2.trim();
							if( T_name_2.startsWith("#") )
								//#pcoip.server_0 or #pcoip.layout
							{
								T_name_2 = T_name_2.substring(1);
							}
							T_name_2 = T_name_2.toLowerCase();
							// A session name containing "-1" anywhere means there is no session.
							// The method returns at once, so no measures are added and neither the
							// stored counters nor the run time are updated.
							if( T_name_2.equalsIgnoreCase("pcoip session -1") || T_name_2.indexOf("-1") > -1)
								//Session count 0 . No session
							{
								return;
							}
						}
					}

					// For " 1359820 #24186 # #-1" the tokens are " 1359820 ", "24186 ", " " and
					// "-1". Only the first two are read, as Data Received 1359820 and Data Sent
					// 24186, which are turned into rates later.
					StringTokenizer T_stat = new StringTokenizer(statType, "#");
					// statType =====>
					//  14903 #0 # #-1
					// token 1 => Data Received
					// token 2 => Data Sent
					// token 3 =>
					// token 4 =>

					if (T_stat.countTokens() >= 2)
					{

						String T_stat_1 = T_stat.nextToken().trim();		// Data Received
						Double dataRecvd = new Double(EgLangInfo.getDoubleValue(T_stat_1));
						statisticsLatestHash.put("Data Received", dataRecvd);

						T_stat_1 = T_stat.nextToken().trim(); 		// Data Sent
						Double dataSent = new Double(EgLangInfo.getDoubleValue(T_stat_1));
						statisticsLatestHash.put("Data Sent", dataSent);
					}
				}
			}
			else if( str.indexOf("PCoIP Session Audio Statistics") > -1)
			{
				if (str.indexOf("=") > 0)
				{
					isSessionPresent = true;
					statType = str.substring(str.indexOf("=")+1);

					// Each pass reads two tokens. The sample " 6228.8 #27.6 #" yields just "
					// 6228.8 " and "27.6 ", because StringTokenizer drops the empty piece after
					// the last '#', so one pass fills both audio values.
					StringTokenizer T_stat = new StringTokenizer(statType, "#");
					// statType ===>
					// #45889.5 #25967.0 #0 #
					// 1st 2 tokens may contain float values

					while( T_stat.hasMoreTokens() )
					{
						String t1 = T_stat.nextToken().trim();
						Double audioDataRevd = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Audio Data Received", audioDataRevd);

						String t2 = T_stat.nextToken().trim();
						Double audioDataSent = new Double(EgLangInfo.getDoubleValue(t2));
						statisticsLatestHash.put("Audio Data Sent", audioDataSent);

					}
				}
			}
			else if( str.indexOf("PCoIP Session Imaging Statistics") > -1 )
			{
				if (str.indexOf("=") > 0)
				{
					isSessionPresent = true;
					statType = str.substring(str.indexOf("=")+1);

					StringTokenizer T_stat = new StringTokenizer(statType, "#");
					// statType ====>
					// #2263.0 #686.3 #2 #3
					// stats ====>
					// PCoIP Session Imaging Statistics = #2263.0 #686.3 #2 #3
					// 1st 2 tokens may contain float values, 3rd and 4th tokens are integers

					int tokenCount = T_stat.countTokens();

					while( T_stat.hasMoreTokens() )
					{
						String t1 = T_stat.nextToken().trim();
						Double imgDataRevd = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Imaging Data Received", imgDataRevd);

						String t2 = T_stat.nextToken().trim();
						Double imgDataSent = new Double(EgLangInfo.getDoubleValue(t2));
						statisticsLatestHash.put("Imaging Data Sent", imgDataSent);

						String t3 = T_stat.nextToken().trim();
						Double imgDecoder = new Double(EgLangInfo.getDoubleValue(t3));
						statisticsLatestHash.put("Imaging Decoder Capability",imgDecoder);

						if( tokenCount > 3 )
						{
							String t4 = T_stat.nextToken().trim();
							Double imgFrames = new Double(EgLangInfo.getDoubleValue(t4));
							statisticsLatestHash.put("Imaging Frames", imgFrames);
						}

					}
				}
			}
			else if( str.indexOf("PCoIP Session Network Statistics") > -1)
			{
				if (str.indexOf("=") > 0)
				{
					isSessionPresent = true;
					statType = str.substring(str.indexOf("=")+1);

					// Token order is round trip time, incoming bandwidth, received packets lost,
					// outgoing bandwidth, transmitted packets lost. For " 7 #1784.0 #1 #4249.8
					// #20" that gives 7, 1784.0, 1, 4249.8 and 20.
					StringTokenizer T_stat = new StringTokenizer(statType, "#");
					// statType ===>
					// #2 #42.0 #0 #43.5 #0
					// 5 tokens
					// 1st 2 tokens may contain round trip time and imcoming bandwidth values
					// 3rd and 5th tokens contain the number lost packets

					while( T_stat.hasMoreTokens() )
					{
						String t1 = T_stat.nextToken().trim();
						Double rndTrpTim = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Round Trip Time", rndTrpTim);

						t1 = T_stat.nextToken().trim();
						Double incomingBW = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Incoming Bandwidth", incomingBW);

						t1 = T_stat.nextToken().trim();
						Double rcvedPktsLost = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Received Packets Lost", rcvedPktsLost);

						t1 = T_stat.nextToken().trim();
						Double outgoingBW = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Outgoing Bandwidth", outgoingBW);

						t1 = T_stat.nextToken().trim();
						Double trsmtPktsLost = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("Transmitted Packets Lost", trsmtPktsLost);
					}
				}
			}
			else if( str.indexOf("PCoIP Session USB Statistics") > -1)
			{
				if (str.indexOf("=") > 0)
				{
					isSessionPresent = true;
					statType = str.substring(str.indexOf("=")+1);

					// Each pass reads USB received then USB sent; " 0 #0" fills both in one pass.
					StringTokenizer T_stat = new StringTokenizer(statType, "#");
					// statType ===>
					// #0 #0

					while( T_stat.hasMoreTokens() )
					{
						String t1 = T_stat.nextToken().trim();
						Double usbDatRecvd = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("USB Data Received", usbDatRecvd);

						t1 = T_stat.nextToken().trim();
						Double usbDatSent = new Double(EgLangInfo.getDoubleValue(t1));
						statisticsLatestHash.put("USB Data Sent", usbDatSent);

					}
				}
			}
		}

		// No session
		if( !isSessionPresent )
		{
			return;
		}

		// Now we will calculate the bandwidth values.
		long lastTestRunTime = -5L;
		// Holds the monitor of the VM name string while reading the stored run time; the write
		// near the end of the method locks the same object.
		synchronized (vmName)
		{
			if( test.ht_lastTestRuntimeHash.containsKey(mod_testName) )
			{
				Long lastRun = (Long)test.ht_lastTestRuntimeHash.get(mod_testName);
				if( lastRun != null )
				{
					lastTestRunTime = lastRun.longValue();
				}

			}
		}

		long timeDiff = -5L;
		// No stored time means this is the first cycle for this key. Rates need two readings, so
		// the else branch reports placeholders instead.
		if( lastTestRunTime > 0 )
		{
			// calculate difference of statistics available in current run and previous run
			if( currentTestRunTime > 0 && lastTestRunTime > 0 && (currentTestRunTime > lastTestRunTime))
			{
				// If the clock has not moved forward, timeDiff stays -5, and getDiffValue then
				// returns -5.0 for every rate.
				timeDiff = currentTestRunTime-lastTestRunTime; // Should be in milli seconds
			}

			Hashtable previousStatsHash = null;
			if( test.ht_PreviousData != null )
			{
				if( test.ht_PreviousData.containsKey(mod_testName)  )
				{
					previousStatsHash = (Hashtable)test.ht_PreviousData.get(mod_testName);
				}
			}

			// Walks only the labels parsed this cycle; a statistic missing from the output keeps
			// its -5.0 default. Counters (data, audio, imaging, USB) become rates through
			// getDiffValue against the previous table, and the other values are copied as read.
			Enumeration keys = statisticsLatestHash.keys();
			while( keys.hasMoreElements() )
			{
				String key_name = (String)keys.nextElement();
				if( key_name == null )
				{
					continue;
				}

				Double statsLatestValue = null;
				Double statsPreviousValue = null;
				if( key_name.equalsIgnoreCase("Round Trip Time") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						roundTripTime = statsLatestValue.doubleValue();
					}
					if( roundTripTime > 0 )
					{
						// Only positive readings are divided, so a -5.0 placeholder is not scaled;
						// 7 becomes 0.007.
						roundTripTime = roundTripTime / 1000; //conv millis to seconds
					}
				}

				else if( key_name.equalsIgnoreCase("Data Received") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					// A missing previous reading leaves mod_pval at -5.0, which makes getDiffValue
					// return -5.0. Example: latest 1359820 and previous 1331020, taken 60000 ms
					// apart, differ by 28800 bytes, and 28800*8*1000/(1024*60000) = 3.75.
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}
					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					dataReceivedDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //in kpbs
				}
				else if( key_name.equalsIgnoreCase("Data Sent") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}
					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					dataSentDiff = getDiffValue(mod_lval, mod_pval,timeDiff); //in kpbs
				}

				else if( key_name.equalsIgnoreCase("Audio Data Received") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);

					}
					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					audioReceivedDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //in kpbs
				}
				else if( key_name.equalsIgnoreCase("Audio Data Sent") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}
					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					audioSentDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //in  kbps
				}
				else if( key_name.equalsIgnoreCase("Imaging Data Received") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}

					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					imagingReceivedDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //in kbps
				}
				else if( key_name.equalsIgnoreCase("Imaging Data Sent") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}

					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					imagingSentDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //kbps
				}
				else if( key_name.equalsIgnoreCase("Imaging Decoder Capability") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						decoderCapability = statsLatestValue.doubleValue();
					}
				}
				else if( key_name.equalsIgnoreCase("Imaging Frames") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						imagingFrames = statsLatestValue.doubleValue();
					}
				}

				else if( key_name.equalsIgnoreCase("Incoming Bandwidth") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						incomingBandwidth = statsLatestValue.doubleValue();
					}
				}
				else if( key_name.equalsIgnoreCase("Outgoing Bandwidth") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						outgoingBandwidth = statsLatestValue.doubleValue();
					}
				}

				else if( key_name.equalsIgnoreCase("USB Data Received") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}

					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					usbReceivedDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //in kpbs
				}
				else if( key_name.equalsIgnoreCase("USB Data Sent") )
				{
					statsLatestValue= (Double)statisticsLatestHash.get(key_name);
					if(previousStatsHash != null && previousStatsHash.containsKey(key_name) )
					{
						statsPreviousValue = (Double)previousStatsHash.get(key_name);
					}

					double mod_lval = -5.0;
					double mod_pval = -5.0;
					if( statsLatestValue != null )
					{
						mod_lval = statsLatestValue.doubleValue();
					}
					if( statsPreviousValue != null )
					{
						mod_pval = statsPreviousValue.doubleValue();
					}

					usbSentDiff = getDiffValue(mod_lval, mod_pval, timeDiff); //kbps
				}

				else if( key_name.equalsIgnoreCase("Received Packets Lost") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						receivedPacketsLost = statsLatestValue.doubleValue();
					}
				}

				else if( key_name.equalsIgnoreCase("Transmitted Packets Lost") )
				{
					statsLatestValue = (Double)statisticsLatestHash.get(key_name);
					if( statsLatestValue != null )
					{
						transmittedPacketsLost = statsLatestValue.doubleValue();
					}
				}

			}

			// getBandwidthMeasure returns the max link rate and then the maximum frame rate, two
			// entries whenever it finishes normally.
			ArrayList bandwidthMeasureList = getBandwidthMeasure(bandwidth);
			if( bandwidthMeasureList != null )
			{
				if( bandwidthMeasureList.size() == 2 )
				{
					String max_link_rate = (String)bandwidthMeasureList.get(0);
					String max_framerate = (String)bandwidthMeasureList.get(1);

					// Values prefixed with "0x" are read as hexadecimal, so "0x00003a98" becomes
					// 15000; anything else goes through EgLangInfo.getDoubleValue.
					if( max_link_rate != null && max_link_rate.startsWith("0x") )
					{
						max_link_rate = max_link_rate.substring(2);
						maxLinkRate = Integer.parseInt(max_link_rate, 16);
					}
					else
					{
						maxLinkRate = EgLangInfo.getDoubleValue(max_link_rate);
					}

					if( max_framerate != null && max_framerate.startsWith("0x") )
					{
						max_framerate = max_framerate.substring(2);
						frameRate = Integer.parseInt(max_framerate, 16);
					}
					else
					{
						frameRate = EgLangInfo.getDoubleValue(max_framerate);
					}
				}
			}

			// The total stays -5.0 unless both directions were reported; with 1784.0 in and 4249.8
			// out it is 6033.8.
			if( incomingBandwidth >= 0 && outgoingBandwidth >= 0 )
			{
				totalBandwidth = incomingBandwidth+outgoingBandwidth;
			}

			// A zero link rate is reported as -2.0 and leaves the usage at -5.0, which avoids
			// dividing by zero.
			if( maxLinkRate == 0 )
			{
				// usage % cannot be calculated without max_link_rate, so -2 is reported for it
				maxLinkRate = -2.0;
			}
			else
			{
				// With a total of 6033.8 and a link rate of 15000, usage is 6033.8*100/15000,
				// about 40.23.
				bandwidthUsagePercent = (totalBandwidth*100)/maxLinkRate; // in % of max link rate
			}

			// Positional order matters: the list goes to addNewMeasure as built, with round trip
			// time first.
			measureList = new ArrayList();
			measureList.add(new Double(roundTripTime));
			measureList.add(new Double(dataReceivedDiff));
			measureList.add(new Double(dataSentDiff));

			measureList.add(new Double(audioReceivedDiff));
			measureList.add(new Double(audioSentDiff));

			measureList.add(new Double(imagingReceivedDiff));
			measureList.add(new Double(imagingSentDiff));

			measureList.add(new Double(decoderCapability));

			measureList.add(new Double(incomingBandwidth));
			measureList.add(new Double(outgoingBandwidth));

			measureList.add(new Double(usbReceivedDiff));
			measureList.add(new Double(usbSentDiff));

			measureList.add(new Double(receivedPacketsLost));
			measureList.add(new Double(transmittedPacketsLost));

			// measureCount picks the list length: 14 values when it is 14 or less, 15 (adding
			// imaging frames) when it is 15, and 19 when it is above 15.
			if( test.measureCount > 14 )
			{
				measureList.add(new Double(imagingFrames));
			}

			if( test.measureCount > 15 )
			{
				measureList.add(new Double(totalBandwidth));
				measureList.add(new Double(maxLinkRate));
				measureList.add(new Double(bandwidthUsagePercent));
				measureList.add(new Double(frameRate));
			}

			test.addNewMeasure(mod_testName,measureList);
		}
		else  // no previous run time recorded
		{
			// First cycle: 14 placeholders whatever measureCount is, because no rates can be
			// formed yet.
			measureList = new ArrayList();

			for( int i = 0; i < 14; i++ )
			{
				measureList.add(new Double(-5.0));
			}
			test.addNewMeasure(mod_testName, measureList);
		}

		long testCycleTime = currentTestRunTime;
		// Stored after the measures are built, so this cycle's rates used the previous cycle's
		// table, and the next call will compare against this one.
		synchronized (vmName)
		{
			if( statisticsLatestHash != null )
			{
				test.ht_PreviousData.put(mod_testName,statisticsLatestHash);
			}
			if( test.ht_lastTestRuntimeHash != null )
			{
				test.ht_lastTestRuntimeHash.put(mod_testName, new Long(testCycleTime));
			}
		}

		// Computed on every call that gets this far, including the first cycle; null or empty
		// detail lines give an empty string.
		String horizonClientDetails_ddvalues = getHorizonClientDetailsDDValues(out_ohcd);

		test.hrznClientDet_DDHash.put(mod_testName, horizonClientDetails_ddvalues);

		// The geo list has its own fixed order of 12 values, which differs from the measure list:
		// audio, imaging frames, imaging, data, round trip, combined loss, total bandwidth, USB.
		ArrayList temp_geoInfo = new ArrayList();
		// values kept per VM for the geo view
		temp_geoInfo.add(new Double(audioReceivedDiff));
		temp_geoInfo.add(new Double(audioSentDiff));
		temp_geoInfo.add(new Double(imagingFrames));
		temp_geoInfo.add(new Double(imagingReceivedDiff));
		temp_geoInfo.add(new Double(imagingSentDiff));
		temp_geoInfo.add(new Double(dataReceivedDiff));
		temp_geoInfo.add(new Double(dataSentDiff));
		temp_geoInfo.add(new Double(roundTripTime));
		// Sum of both loss counts; on a first cycle both are still -5.0, so -10.0 is stored.
		temp_geoInfo.add(new Double(receivedPacketsLost+transmittedPacketsLost));
		temp_geoInfo.add(new Double(totalBandwidth));
		temp_geoInfo.add(new Double(usbReceivedDiff));
		temp_geoInfo.add(new Double(usbSentDiff));

		test.geoInfoHash.put(vmName, temp_geoInfo);
		test.geoHrznClintHash.put(vmName, horizonClientDetails_ddvalues);
	}

	/**
	 * Turns two readings of a byte counter into a rate. With 1,280,000 bytes between runs and
	 * tDiff 10,000 ms: 1,280,000*8*1000/(1024*10,000) = 1000.0.
	 */
	private double getDiffValue(double latest_val, double previous_val, long tDiff)
	{
		// Starts at 0.0, so a counter that went down or stayed the same yields 0.0 rather than a
		// negative rate.
		double diffValue = 0.0;
		try
		{
			double tempVal = 0.0;
			// A -5.0 previous reading or the -5 timeDiff marks the rate as unavailable, and -5.0
			// is returned to match the other placeholders.
			if( previous_val < 0 || tDiff < 0 )
			{
				return -5.0;
			}

			if( latest_val >= previous_val )
			{
				tempVal = latest_val - previous_val; // Difference in Bytes
			}

			if( tempVal > 0 )
			{
				diffValue = (tempVal * 8 * 1000) / (1024* tDiff); // In kbps
			}
		}
		catch(Exception e)
		{
			String err = EgInstallInfo.getStackTraceAsString(e);
			test.logToErrorFile("Error", test.entity, err);
		}
		return diffValue;
	}

	/**
	 * Blank or unparseable text yields -5.0, the same placeholder the measures use.
	 */
	private double parseDoubleValue(String str)
	{
		double retValue=-5.0;
		str = str.trim();
		if( str == null || str.length() == 0 )
		{
			return retValue;
		}
		try
		{
			retValue = Double.parseDouble(str);
		}
		catch(Exception e)
		{
		}
		return retValue;
	}

	/**
	 * Each line is split on the three-space separator, and its third piece is taken as the value;
	 * the first ViewClient_ prefix that matches decides which field it fills. Returns 16 fields
	 * joined by "~!~", each "-" when not found, or an empty string for null or empty input.
	 */
	private String getHorizonClientDetailsDDValues(ArrayList hcd_values_temp)
	{
		String hzonClntDet_values = "";
		// We want to track the below fields

		try
		{
			if( hcd_values_temp == null || hcd_values_temp.size() == 0 )
			{
				return hzonClntDet_values;
			}

			String ViewClient_Type 						= "-";
			String ViewClient_Protocol 					= "-";
			String ViewClient_Client_ID 				= "-";
			String ViewClient_Request_Path				= "-";

			String ViewClient_Machine_Name 				= "-";
			String ViewClient_Windows_Timezone 			= "-";
			String ViewClient_Client_Version 			= "-";
			String ViewClient_Launch_SessionType 		= "-";
			String ViewClient_Broker_Farm_ID 			= "-";
			String ViewClient_Broker_Remote_IP 			= "-";
			String ViewClient_Broker_DNS_Name 			= "-";
			String ViewClient_Broker_GatewayIP			= "-";
			String ViewClient_Broker_GatewayHost 		= "-";
			String ViewClient_Broker_GatewayLocation 	= "-";
			String ViewClient_Broker_URL 				= "-";
			String ViewClient_Launch_ID 				= "-";

			String isPresent;
			int hcd_values_size = -1;

			hcd_values_size = hcd_values_temp.size();

			for(int j=0; j<hcd_values_size; j++)
			{
				isPresent = (String)hcd_values_temp.get(j);
				if( isPresent == null || isPresent.trim().length() ==0 )
				{
					continue;
				}
				isPresent = isPresent.trim();

				// myTokenizer splits on the literal three-space string, so "A   B   C" gives [A,
				// B, C], while six spaces in a row give an empty middle piece.
				ArrayList str_array = myTokenizer(isPresent,"   ");
				System.out.println("[VmgPcoIPSessTest] toke list =>"+str_array+" token list size ==>"+str_array.size());

				// Lines with fewer than three pieces carry no value and are skipped; a blank third
				// piece becomes "-".
				if( str_array == null || str_array.size() < 3 )
				{
					continue;
				}

				String value = (String)str_array.get(2);

				if( value == null || value.trim().length() == 0 )
				{
					value = "-";
				}

				if( isPresent.startsWith("ViewClient_Type") )
				{
					ViewClient_Type = value;
				}
				else if( isPresent.startsWith("ViewClient_Protocol") )
				{
					ViewClient_Protocol = value;
				}
				else if( isPresent.startsWith("ViewClient_Client_ID") )
				{
					ViewClient_Client_ID = value;
				}
				else if( isPresent.startsWith("ViewClient_IP_Address") )
				{
					// client IP address is not reported
				}
				else if( isPresent.startsWith("ViewClient_Machine_Name") )
				{
					ViewClient_Machine_Name = value;
				}
				else if( isPresent.startsWith("ViewClient_Windows_Timezone") )
				{
					ViewClient_Windows_Timezone = value;
				}
				else if( isPresent.startsWith("ViewClient_Client_Version") )
				{
					ViewClient_Client_Version = value;
				}
				else if( isPresent.startsWith("ViewClient_Launch_SessionType") )
				{
					ViewClient_Launch_SessionType = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_Farm_ID") )
				{
					ViewClient_Broker_Farm_ID = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_Remote_IP_Address") )
				{
					ViewClient_Broker_Remote_IP = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_DNS_Name") )
				{
					ViewClient_Broker_DNS_Name = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_Gateway_IP_Address") )
				{
					ViewClient_Broker_GatewayIP = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_GatewayHost") )
				{
					ViewClient_Broker_GatewayHost = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_GatewayLocation") )
				{
					ViewClient_Broker_GatewayLocation = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_URL") )
				{
					ViewClient_Broker_URL = value;
				}
				else if( isPresent.startsWith("ViewClient_Launch_ID") )
				{
					ViewClient_Launch_ID = value;
				}
				else if( isPresent.startsWith("ViewClient_Broker_Request_Path") )
				{
					// Only the text before the first comma is kept, so "x/y,z" becomes "x/y"; with
					// no comma, or a comma in first position, the whole value is kept.
					String request_path = value;

					if( request_path != null && request_path.trim().length() > 0 )
					{
						request_path = request_path.trim();

						int index = request_path.indexOf(",");
						if( index > 0 )
						{
							ViewClient_Request_Path = request_path.substring(0, index);
						}
						else
						{
							ViewClient_Request_Path = request_path;
						}

					}
				}

			}
			// Fields are joined in a fixed order that differs from the order of the checks above,
			// with Request_Path in fourth place.
			hzonClntDet_values = ViewClient_Type
					+"~!~"+ViewClient_Protocol
					+"~!~"+ViewClient_Client_ID
					+"~!~"+ViewClient_Request_Path
					+"~!~"+ViewClient_Machine_Name
					+"~!~"+ViewClient_Windows_Timezone
					+"~!~"+ViewClient_Client_Version
					+"~!~"+ViewClient_Launch_SessionType
					+"~!~"+ViewClient_Broker_Farm_ID
					+"~!~"+ViewClient_Broker_Remote_IP
					+"~!~"+ViewClient_Broker_DNS_Name
					+"~!~"+ViewClient_Broker_GatewayIP
					+"~!~"+ViewClient_Broker_GatewayHost
					+"~!~"+ViewClient_Broker_GatewayLocation
					+"~!~"+ViewClient_Broker_URL
					+"~!~"+ViewClient_Launch_ID;

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return hzonClntDet_values;
	}

	/**
	 * Scans setting lines for pcoip.max_link_rate and pcoip.maximum_frame_rate and returns their
	 * third columns in that order, using "" for a name not found. Null or empty input returns an
	 * empty list, which leaves the caller's defaults in place.
	 */
	private ArrayList getBandwidthMeasure(ArrayList bandwidthList)
	{
		ArrayList retList = new ArrayList();

		try
		{
			if( bandwidthList == null || bandwidthList.size() == 0 )
			{
				return retList;
			}
			String max_link_rte= "";
			String maximum_frate = "";

			int size = bandwidthList.size();
			for(int i=0; i<size; i++)
			{
				String str = (String)bandwidthList.get(i);
				if( str == null || str.trim().length() == 0 )
				{
					continue;
				}
				str = str.trim();

				// maximum value is present in 3rd col
				// pcoip.max_link_rate 	0x00003a98 	(15000)
				// pcoip.maximum_frame_rate 	0x00000023 	(35)

				StringTokenizer st = new StringTokenizer(str, "    ");
				// StringTokenizer treats each space character as a delimiter, so runs of spaces
				// collapse; the second column is skipped and the third kept. If a name appears
				// twice, the later line wins.
				if( st.countTokens() >= 3 )
				{
					String t1 = st.nextToken();
					String t2 = st.nextToken();
					String t3 = st.nextToken();

					if( t1 != null && t1.equalsIgnoreCase("pcoip.max_link_rate") )
					{
						max_link_rte = t3;
					}
					else if( t1 != null && t1.equalsIgnoreCase("pcoip.maximum_frame_rate") )
					{
						maximum_frate = t3;
					}

				}
			}
			retList.add(max_link_rte);
			retList.add(maximum_frate);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return retList;
	}



	/**
	 * Splits on the whole separator string, not on its single characters, trimming each piece and
	 * keeping empty pieces between adjacent separators. The piece after the last separator is
	 * always added, so text without a separator gives one element; null or empty input gives an
	 * empty list.
	 */
	public static ArrayList myTokenizer(String allData, String Seperator)
	{
		ArrayList tok=null;
		if(allData==null || allData.length()==0)
		{
			return new ArrayList();
		}
		tok = new ArrayList();

		String dt=null;
		int fromIndex=0;
		int ind=0;
		try
		{
			ind=allData.indexOf(Seperator);
			while(ind>=0)
			{
				tok.add(allData.substring(fromIndex, ind).trim());
				fromIndex=ind+Seperator.length();
				ind=allData.indexOf(Seperator, fromIndex);
			}
			tok.add(allData.substring(fromIndex).trim());
		}
		catch(Exception e)
		{
			dt=EgInstallInfo.getStackTraceAsString(e);
			System.err.println(dt);
		}
		return tok;
	}
}
