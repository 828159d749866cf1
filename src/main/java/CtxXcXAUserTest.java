/*
 * Collects per-user measures for active sessions listed by ctxquery, skipping inactive, RDP,
 * console and domainless entries, and reports one row of Double values per user through
 * addNewMeasure, plus an optional "Total" row. computeMeasures fixes the order of work:
 * getUserSessionDetails fills the session and user hashes first, because setIdleDurations,
 * setUserProcessesDetails and getSessionsInfo all look users or sessions up in them. A ps listing
 * supplies each user's process count, CPU and memory. ICA session values and statistics are
 * averaged per user into userPerfMeasureHash, and getConnectionStrength grades line speed against
 * round trip time. The value -5 marks a measure with no data throughout, and the per-user running
 * session and idle totals survive between runs because freeTest does not recreate them.
 */
import com.eg.EgLangInfo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Fields are shared working state for one collection pass: each helper fills hashes keyed by
 * session id or by user key, and computeMeasures reads them back. The user key is the lowercased
 * account name, with or without its domain depending on isReportByDomainName.
 */
public class CtxXcXAUserTest extends GenericTest
{
	// ctxquery command
	private static String command = "ctxquery";

	// Lists every process with its user, ids, thread count, cpu, memory and arguments
	private static String command1 = " ps -e -o user:50,pid,ppid,nlwp,sid,pcpu,pmem,comm,args";

	/**
	 * Divisor for the normalized CPU values. computeMeasures replaces it with
	 * EgMainAgent.numProcessors(nbtName) before any division takes place, so this initial value
	 * only lasts until the first pass.
	 */
	public int numberOfProcessors = EgMainAgent.numProcessors;
	
	private boolean isReportByDomainName = false;
	private boolean isShowOnlyActiveApps = false;
	private boolean showPublishedDesktops = false;
	private boolean isShowAllDesktopProcesses = true;
	/**
	 * Set from Report_total; only when true does computeMeasures build and report the "Total" row.
	 */
	private boolean isReportTotalInfo = false;

	/**
	 * Session id to the raw idle-time token from the ctxquery line, such as "1+02:30:00".
	 * setIdleDurations parses it.
	 */
	private Hashtable sessionIdWithIdleTimeHash = new Hashtable();
	/**
	 * User key to the sum of idle minutes across that user's sessions. setIdleDurations rebuilds
	 * it on every pass, and getIdleDurations reads it.
	 */
	private Hashtable userWithIdleTimeHash = new Hashtable();

	/**
	 * User key to the running session-duration total in minutes. getIdleDurations writes it after
	 * each read, so each pass builds on the last value. setIdleDurations removes users who have no
	 * current idle entry.
	 */
	private Hashtable userTotalSessionDurationHash = new Hashtable();
	/**
	 * User key to the running idle-duration total in minutes. It follows the same update and
	 * pruning rules as userTotalSessionDurationHash.
	 */
	private Hashtable userTotalIdleSessionDurationHash = new Hashtable();
	
	/**
	 * Session id to the session name column of the ctxquery line.
	 */
	public Hashtable sessionIDWithSessionNameHash = new Hashtable();
	/**
	 * User key to a list of process rows. Each row holds nine strings in ps column order, and
	 * computeMeasures reads cpu at index 5 and memory at index 6.
	 */
	public Hashtable userProcessDetailsHash = new Hashtable();
	/**
	 * User key to the list of that user's qualifying session ids. A user with two sessions has two
	 * entries, and the list size becomes the user's session count.
	 */
	public Hashtable userWithSessionIDHash = new Hashtable();
	/**
	 * Session id to user key. getSessionsInfo uses it to attribute ICA data, and setIdleDurations
	 * uses it to group idle times by user.
	 */
	public Hashtable sessionIDWithUserHash = new Hashtable();
	
	/**
	 * User key to [client name, client category, session key, session id]. If a user has several
	 * sessions, the last one enumerated wins.
	 */
	public Hashtable sessionDetailsHash = new Hashtable();
	/**
	 * User key to twelve averaged Doubles in a fixed order. computeMeasures reads them by index 0
	 * to 11, so the order in getSessionsInfo must not change.
	 */
	public Hashtable userPerfMeasureHash = new Hashtable();
	
	/**
	 * User key to [bandwidth, -5, rtt seconds, bandwidth class, -5, rtt class], written by
	 * getConnectionStrength as a side record.
	 */
	public Hashtable cqiHash = new Hashtable();
	
	/**
	 * Line-speed thresholds in the same units as the value getConnectionStrength compares after
	 * its own division by 1000. Above highBandwidth grades good, above lowBandwidth grades medium,
	 * and anything else positive grades poor.
	 */
	private double lowBandwidth = 1.0;
	private double highBandwidth = 8.0;

	/**
	 * Defaults for the Low_latency_in_ms and High_latency_in_ms parameters. A blank or unparsable
	 * parameter keeps these values.
	 */
	private double lowLatency = 120.0;
	private double highLatency = 220.0;

	/**
	 * RTT thresholds in milliseconds. getConnectionStrength multiplies the seconds value by 1000
	 * before comparing, so at or below 150 grades good, at or below 260 grades medium, and above
	 * that grades poor.
	 */
	private double lowIcaRtt = 150.0;
	private double highIcaRtt = 260.0;
	
	/**
	 * Per-user latency and round trip time values at or above this limit are replaced with -5
	 * before reporting. The comparison uses the values after getSessionsInfo has divided them by
	 * 1000.
	 */
	private double maxLatencyLimit = 64;
	
	// ************************************************************************************
	// Constructor
	// ************************************************************************************

	public CtxXcXAUserTest(String[] args)
	{
		// The parent constructor has to run first, since it handles args before getValueForParam
		// reads the parameters below.
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true; // reports that the new dynamic method should be used. if you're using the new
		// dynamic info method, set this boolean to true.
		
		String report_by_domain_name = getValueForParam("Report_by_domain_name");
		// Only "yes" or "true", in any case, enable domain reporting. A missing parameter or any
		// other text leaves user keys without the domain.
		if( report_by_domain_name != null && (report_by_domain_name.equalsIgnoreCase("yes") || report_by_domain_name.equalsIgnoreCase("true")) )
		{
			this.isReportByDomainName = true;
		}
		else
		{
			this.isReportByDomainName = false;
		}
		
		String report_total = getValueForParam("Report_total");
		// A missing Report_total keeps the field's default of false. Any value other than yes or
		// true also gives false.
		if (report_total != null) 
		{
			if(report_total.equalsIgnoreCase("yes") || report_total.equalsIgnoreCase("true"))
			{
				isReportTotalInfo = true;
			}
			else
			{
				isReportTotalInfo = false;
			}
		}
		
		String lowBandwidth = getValueForParam("Low_bandwidth_in_mbps");
		// Each threshold follows the same pattern: a missing or blank parameter keeps the field
		// default, and an unparsable value resets the field to that same default. For example,
		// "abc" leaves lowBandwidth at 1.0.
		if( lowBandwidth != null && lowBandwidth.trim().length()>0 )
		{
			try
			{
				this.lowBandwidth = Double.parseDouble( lowBandwidth.trim() );
			}
			catch(Exception ex)
			{
				this.lowBandwidth = 1.0;
			}
		}
		
		String highBandwidth = getValueForParam("High_bandwidth_in_mbps");
		if( highBandwidth != null && highBandwidth.trim().length()>0 )
		{
			try
			{
				this.highBandwidth = Double.parseDouble( highBandwidth.trim() );
			}
			catch(Exception ex)
			{
				this.highBandwidth = 8.0;
			}
		}
		
		String lowLatency = getValueForParam("Low_latency_in_ms");
		if( lowLatency != null && lowLatency.trim().length()>0 )
		{
			try
			{
				this.lowLatency = Double.parseDouble( lowLatency.trim() );
			}
			catch(Exception ex)
			{
				this.lowLatency = 120.0;
			}
		}
		
		String highLatency = getValueForParam("High_latency_in_ms");
		if( highLatency != null && highLatency.trim().length()>0 )
		{
			try
			{
				this.highLatency = Double.parseDouble( highLatency.trim() );
			}
			catch(Exception ex)
			{
				this.highLatency = 220.0;
			}
		}
		
		String lowIcaRtt = getValueForParam("Low_ica_rtt_in_ms");
		if( lowIcaRtt != null && lowIcaRtt.trim().length()>0 )
		{
			try
			{
				this.lowIcaRtt = Double.parseDouble( lowIcaRtt.trim() );
			}
			catch(Exception ex)
			{
				this.lowIcaRtt = 150.0;
			}
		}
		
		String highIcaRtt = getValueForParam("High_ica_rtt_in_ms");
		if( highIcaRtt != null && highIcaRtt.trim().length()>0 )
		{
			try
			{
				this.highIcaRtt = Double.parseDouble( highIcaRtt.trim() );
			}
			catch(Exception ex)
			{
				this.highIcaRtt = 260.0;
			}
		}
		
		String latency_limit = getValueForParam("Latency_limit");
		// "none" in any case, or a missing parameter, keeps the limit at 64. An empty string
		// reaches parseDouble, which throws, and the catch also restores 64.
		if( latency_limit != null && !latency_limit.trim().equalsIgnoreCase("none") )
		{
			try
			{
				maxLatencyLimit = Double.parseDouble( latency_limit.trim() );
			}
			catch(Exception ex)
			{
				maxLatencyLimit = 64;
			}
		}
		
	}

	// ************************************************************************************
	// Free memory
	// ************************************************************************************

	@Override
	public void freeTest()
	{
		// Recreates the hashes that are filled on each pass. userTotalSessionDurationHash and
		// userTotalIdleSessionDurationHash are deliberately left alone so their running totals
		// carry into the next run.
		sessionIdWithIdleTimeHash = new Hashtable();
		userWithIdleTimeHash = new Hashtable();
		
		sessionIDWithUserHash = new Hashtable();
		
		sessionIDWithSessionNameHash = new Hashtable();
		
		userProcessDetailsHash = new Hashtable();
		userWithSessionIDHash = new Hashtable();
		
		sessionDetailsHash = new Hashtable();
		userPerfMeasureHash = new Hashtable();
		cqiHash = new Hashtable();
	}

	/**
	 * Runs one full collection and reports the results. The steps are sessions, then idle times,
	 * then processes, then ICA data, then per-user rows, then the optional total. Returning early
	 * on empty input means nothing is reported at all, not even a Total row. Any exception ends
	 * the pass in the outer catch, and rows already passed to addNewMeasure remain.
	 */
	public void computeMeasures(Hashtable values)
	{
		try
		{
			// Get active session count using ctxquery command and populate the user session IDs using a hash.
			// End users can have more than one session which is a very common thing for Citrix environments
			CtxXcXASessions ctxSessions = new CtxXcXASessions();
			// execute must be called before getLines, because the lines come from that run.
			ctxSessions.execute();

			ArrayList ctxSessionsLines = ctxSessions.getLines();
			
			if(ctxSessionsLines==null || ctxSessionsLines.size()==0)
			{
				// No active sessions
				return;
			}
			
			// Now, lets populate all of the sessions - user hashes for all of the users returned by the ctxquery command
			// Which are all of the user having the active session
			getUserSessionDetails(ctxSessionsLines);

			// Every line was filtered out here, for example because all sessions were inactive,
			// RDP or console, or belonged to users without a domain.
			if(this.userWithSessionIDHash==null || this.userWithSessionIDHash.size()==0)
			{
				// No user hash is available
				return;
			}

			// We have populated all of the sessions and users information named : 
			// userWithSessionIDHash -> user - sessionIDs array list
			// sessionIDWithUserHash -> sessionID - user 
			// sessionIDWithSessionNameHash -> sessionID - sessionName 
			// Now we can retrieve every processes which are running under these users

			// This is for the idle session duration
			setIdleDurations();
			
			CtxAppHelper ctxAppHelper = new CtxAppHelper(command1);
			ctxAppHelper.execute();
			
			ArrayList processesLines = ctxAppHelper.getLines();
			
			if(processesLines==null || processesLines.size()==0)
			{
				// no active processes ... 
				return; 
			}
			
			// Now, we have all of the processes and can map to each user
			setUserProcessesDetails(processesLines);
			
			// set the number of processors
			numberOfProcessors = EgMainAgent.numProcessors(nbtName);
			
			// Collect the ICA session information
			getSessionsInfo();

			// Summarize process, CPU and Memory for every user
			double total_memory = 0;
			// The plain totals start at 0 and are reported as they stand. They feed the Total row
			// only.
			double total_cpu = 0;
			
			double total_normalized_cpu = 0;
			
			double total_process_count = 0;
			
			double total_ica_rtt = 0;
			double total_target_fps = 0;
			
			// These totals start at -5, meaning no data. The first positive user value resets a
			// total to 0 before adding, so a total stays -5 when no user had a positive value for
			// it.
			double total_input_session_bandwidth = -5;
			double total_output_session_bandwidth = -5;
			double total_output_session_line_speed = -5;
			double total_latency_last_recorded = -5;
			double total_round_trip_time = -5;
			double total_output_thinwire_bandwidth = -5;
			double total_output_audio_bandwidth = -5;
			double total_output_printer_bandwidth = -5;
			double total_input_drive_bandwidth = -5;
			double total_output_drive_bandwidth = -5;
	        
			// Counts every user with at least one process row, even when their ICA values are
			// missing. The Total averages divide by this count.
			double userCount = 0;

			if (this.userProcessDetailsHash.size() > 0)
			{
				Enumeration e = userProcessDetailsHash.keys();
				while (e.hasMoreElements())
				{
					double sumCpu = 0;
					double sumPmem = 0;
					double normalizedCpu = 0;
					double sessionCount = 0;
					
					ArrayList systemValues = new ArrayList();

					String userName = (String) e.nextElement();

					// Get all of the process info for this user
					ArrayList UserProcessDetails = (ArrayList) userProcessDetailsHash.get(userName);
					// Users without process rows produce no measure row, even if they have an
					// active session.
					if (UserProcessDetails == null || UserProcessDetails.size() == 0)
					{
						continue; // -> go to the next user
					}

					userCount++;

					int size = UserProcessDetails.size();
					
					// Counts every row in the list, including any that the size check below skips,
					// so it equals the number of processes seen for the user.
					double totalApplications = size;

					for (int i = 0; i < size; i++)
					{
						ArrayList OneProcessDetails = (ArrayList) UserProcessDetails.get(i);
						// Rows need all nine ps fields, since cpu sits at index 5 and memory at
						// index 6.
						if (OneProcessDetails == null || OneProcessDetails.size()>=9 == false)
						{
							continue; // -> go to the next process
						}

						String cpu = (String) OneProcessDetails.get(5);
						String memory = (String) OneProcessDetails.get(6);

						double dCpu = EgLangInfo.getDoubleValue(cpu);
						double dPmem = EgLangInfo.getDoubleValue(memory);
												
						sumCpu = sumCpu + dCpu;
						sumPmem = sumPmem + dPmem;
					}
					
					total_process_count += totalApplications;

					// Memory is capped at 100 percent per user before it is reported and added to
					// total_memory.
					if (sumPmem >= 100)
					{
						sumPmem = 100;
					}

					// Per-user CPU is divided by the processor count and capped at 100. For
					// example, 120 with 4 processors gives 30. The raw sumCpu
					// is reported uncapped.
					if (sumCpu >= 0)
					{
						normalizedCpu = sumCpu / numberOfProcessors;
					}

					if (normalizedCpu >= 100)
					{
						normalizedCpu = 100;
					}

					// total_cpu adds the raw, uncapped per-user sum, while total_memory adds the
					// capped one.
					total_cpu = total_cpu + sumCpu;
					total_memory = total_memory + sumPmem;

					// Number of sessions opened by this user
					if (userWithSessionIDHash.containsKey(userName))
					{
						// Get the session IDs for this user
						ArrayList useSessionIds = (ArrayList) userWithSessionIDHash.get(userName);
						// A user skipped here has already added to userCount and the CPU, memory
						// and process totals.
						if (useSessionIds == null || useSessionIds.size() == 0)
						{
							continue; // --> Go to the next user
						}

						// Each qualifying session id adds one, so two ICA sessions give a session
						// count of 2.
						sessionCount = useSessionIds.size();
					}

					// These stay -5 when the user has no entry in userPerfMeasureHash, for example
					// when no ICA session data named this user's session.
					double icaRtt = -5;
					double targetFps = -5;
					double inputSessionBandwidth = -5;
					double outputSessionBandwidth = -5;
					double outputSessionLineSpeed = -5;
					double latencyLastRecorded = -5;
					double roundTripTime = -5;
					double outputThinwireBandwidth = -5;
					double outputAudioBandwidth = -5;
					double outputPrinterBandwidth = -5;
					double inputDriveBandwidth = -5;
					double outputDriveBandwidth = -5;
			        
					ArrayList userPerfMeasureArrayList = (ArrayList)userPerfMeasureHash.get(userName);
					// Only the first two values are needed for RTT and FPS. The other ten are read
					// only when all twelve are present.
					if( userPerfMeasureArrayList != null && userPerfMeasureArrayList.size()>=2 )
					{
						// Grab the session information
						icaRtt = ((Double)userPerfMeasureArrayList.get(0)).doubleValue();
						targetFps = ((Double)userPerfMeasureArrayList.get(1)).doubleValue();
						
						// Only positive values add to these totals. Since these two start at 0
						// rather than -5, the Total row shows 0 instead of -5 when no user had
						// data.
						if( icaRtt > 0)
						{
							total_ica_rtt += icaRtt;
						}
						
						if( targetFps > 0)
						{
							total_target_fps += targetFps;
						}
						
						if( userPerfMeasureArrayList.size()>=12 )
						{
							inputSessionBandwidth = ((Double)userPerfMeasureArrayList.get(2)).doubleValue();
							outputSessionBandwidth = ((Double)userPerfMeasureArrayList.get(3)).doubleValue();
							outputSessionLineSpeed = ((Double)userPerfMeasureArrayList.get(4)).doubleValue();
							latencyLastRecorded = ((Double)userPerfMeasureArrayList.get(5)).doubleValue();
							roundTripTime = ((Double)userPerfMeasureArrayList.get(6)).doubleValue();
							outputThinwireBandwidth = ((Double)userPerfMeasureArrayList.get(7)).doubleValue();
							outputAudioBandwidth = ((Double)userPerfMeasureArrayList.get(8)).doubleValue();
							outputPrinterBandwidth = ((Double)userPerfMeasureArrayList.get(9)).doubleValue();
							inputDriveBandwidth = ((Double)userPerfMeasureArrayList.get(10)).doubleValue();
							outputDriveBandwidth = ((Double)userPerfMeasureArrayList.get(11)).doubleValue();
							
							// Totals are built from the raw per-user values before the latency
							// limit below is applied. A value the per-user row later drops as -5
							// still counts in the total.
							if( inputSessionBandwidth > 0 )
							{
								if( total_input_session_bandwidth < 0 )
								{
									total_input_session_bandwidth = 0;
								}
								total_input_session_bandwidth += inputSessionBandwidth;
							}
							if( outputSessionBandwidth > 0 )
							{
								if( total_output_session_bandwidth < 0 )
								{
									total_output_session_bandwidth = 0;
								}
								total_output_session_bandwidth += outputSessionBandwidth;
							}
							if( outputSessionLineSpeed > 0 )
							{
								if( total_output_session_line_speed < 0 )
								{
									total_output_session_line_speed = 0;
								}
								total_output_session_line_speed += outputSessionLineSpeed;
							}
							if( latencyLastRecorded > 0 )
							{
								if( total_latency_last_recorded < 0 )
								{
									total_latency_last_recorded = 0;
								}
								total_latency_last_recorded += latencyLastRecorded;
							}
							if( roundTripTime > 0 )
							{
								if( total_round_trip_time < 0 )
								{
									total_round_trip_time = 0;
								}
								total_round_trip_time += roundTripTime;
							}
							if( outputThinwireBandwidth > 0 )
							{
								if( total_output_thinwire_bandwidth < 0 )
								{
									total_output_thinwire_bandwidth = 0;
								}
								total_output_thinwire_bandwidth += outputThinwireBandwidth;
							}
							if( outputAudioBandwidth > 0 )
							{
								if( total_output_audio_bandwidth < 0 )
								{
									total_output_audio_bandwidth = 0;
								}
								total_output_audio_bandwidth += outputAudioBandwidth;
							}
							if( outputPrinterBandwidth > 0 )
							{
								if( total_output_printer_bandwidth < 0 )
								{
									total_output_printer_bandwidth = 0;
								}
								total_output_printer_bandwidth += outputPrinterBandwidth;
							}
							if( inputDriveBandwidth > 0 )
							{
								if( total_input_drive_bandwidth < 0 )
								{
									total_input_drive_bandwidth = 0;
								}
								total_input_drive_bandwidth += inputDriveBandwidth;
							}
							if( outputDriveBandwidth > 0 )
							{
								if( total_output_drive_bandwidth < 0 )
								{
									total_output_drive_bandwidth = 0;
								}
								total_output_drive_bandwidth += outputDriveBandwidth;
							}
						}
					}
					
					// Fall back to the ICA RTT when no round trip time is available
					if( roundTripTime < 0 )
					{
						roundTripTime = icaRtt;
					}
					
					// With the default limit of 64, a latency of 70 is reported as -5, while 12 is
					// kept.
					if( latencyLastRecorded >= this.maxLatencyLimit )
					{
						latencyLastRecorded = -5;
					}
					
					// The check runs after the ICA RTT fallback, so a fallen-back value is limited
					// in the same way.
					if( roundTripTime >= this.maxLatencyLimit )
					{
						roundTripTime = -5;
					}

					// Uses the line speed and the possibly limited round trip time. As a side
					// effect it also records the inputs and classes in cqiHash.
					double connectionStrengthLevel = getConnectionStrength(userName,outputSessionLineSpeed,roundTripTime);
					
					// The row layout is fixed by position, and the Total row mirrors it. Index 0
					// is the session count, 1 latency, 2 round trip, 4 memory, 5 raw CPU, 6 and 7
					// session bandwidth, 9 line speed, 18 audio, 21 and 22 drive, 26 printer, 33
					// normalized CPU, 36 thinwire and 42 target FPS. The other slots hold -5. This
					// block adds 50 values.
					systemValues.add(new Double(sessionCount));
					systemValues.add(new Double(latencyLastRecorded));
					systemValues.add(new Double(roundTripTime));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(sumPmem));
					systemValues.add(new Double(sumCpu));
					systemValues.add(new Double(inputSessionBandwidth));
					systemValues.add(new Double(outputSessionBandwidth));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(outputSessionLineSpeed));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(outputAudioBandwidth));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(inputDriveBandwidth));
					systemValues.add(new Double(outputDriveBandwidth));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(outputPrinterBandwidth));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(normalizedCpu));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(outputThinwireBandwidth));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(targetFps));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));
					systemValues.add(new Double(-5));

					// The row grows in step with measureCount: above 50 it adds 4 idle values,
					// above 54 it adds 2 more, and above 56 it adds 9 more. For example, with a
					// measureCount of 56 the row holds 50 + 4 + 2 = 56 values.
					if(this.measureCount>50)
					{
						// Get the idle time

						ArrayList idleDurations = getIdleDurations(userName);

						// getIdleDurations always returns four values, so the values appended
						// after these keep their positions.
						if (idleDurations != null && idleDurations.size() >= 4)
						{
							Double session_duration_minutes = (Double) idleDurations.get(0);
							Double session_duration_percentage = (Double) idleDurations.get(1);
							Double idle_duration_minutes = (Double) idleDurations.get(2);
							Double idle_duration_total = (Double) idleDurations.get(3);

							systemValues.add(session_duration_minutes);
							systemValues.add(session_duration_percentage);
							systemValues.add(idle_duration_minutes);
							systemValues.add(idle_duration_total);
						}
						
						if(this.measureCount>54)
						{
							systemValues.add(new Double(-5));
							// Slot 55 holds the number of process rows counted for this user.
							systemValues.add(new Double(totalApplications));
							
							if(this.measureCount>56)
							{
								// Slot 56 holds the graded connection strength: 3 good, 2 medium,
								// 1 poor, 4 no level, or -5 on failure.
								systemValues.add(new Double(connectionStrengthLevel));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
								systemValues.add(new Double(-5));
							}
						}

					}
					
					// The row is keyed by the user key, which includes the domain only when
					// isReportByDomainName is set.
					addNewMeasure(userName, systemValues);
				}
				
			}
			
			if(this.isReportTotalInfo)
			{
				// Now report Total
				ArrayList totalsystemValues = new ArrayList();

				if(total_memory >= 100)
				{
					total_memory = 100;
				}

				// Unlike the per-user rows, the total CPU is capped at 100 before normalizing. For
				// example, raw sums of 80 and 60 give 140, which is capped to 100; with 4
				// processors the normalized total is 25.
				if(total_cpu >= 100)
				{
					total_cpu = 100;
				}
				
				if(total_cpu >= 0)
				{
					total_normalized_cpu = total_cpu / numberOfProcessors;
				}
			
				if(total_normalized_cpu >= 100)
				{
					total_normalized_cpu = 100;
				}

				// Each average divides by userCount, not by the number of users who had data. For
				// example, RTTs of 0.2 and 0.4 from two of three users give 0.6 / 3 = 0.2.
				if( total_ica_rtt > 0 && userCount > 0 )
				{
					total_ica_rtt = total_ica_rtt / userCount;
				}
				
				if( total_target_fps > 0 && userCount > 0 )
				{
					total_target_fps = total_target_fps / userCount;
				}

				if( total_input_session_bandwidth > 0 && userCount > 0 )
				{
					total_input_session_bandwidth = total_input_session_bandwidth / userCount;
				}
				
				if( total_output_session_bandwidth > 0 && userCount > 0 )
				{
					total_output_session_bandwidth = total_output_session_bandwidth / userCount;
				}
				
				if( total_output_session_line_speed > 0 && userCount > 0 )
				{
					total_output_session_line_speed = total_output_session_line_speed / userCount;
				}
				
				if( total_latency_last_recorded > 0 && userCount > 0 )
				{
					total_latency_last_recorded = total_latency_last_recorded / userCount;
				}
				
				if( total_round_trip_time > 0 && userCount > 0 )
				{
					total_round_trip_time = total_round_trip_time / userCount;
				}
				
				if( total_output_thinwire_bandwidth > 0 && userCount > 0 )
				{
					total_output_thinwire_bandwidth = total_output_thinwire_bandwidth / userCount;
				}
	
				if( total_output_audio_bandwidth > 0 && userCount > 0 )
				{
					total_output_audio_bandwidth = total_output_audio_bandwidth / userCount;
				}
				
				if( total_output_printer_bandwidth > 0 && userCount > 0 )
				{
					total_output_printer_bandwidth = total_output_printer_bandwidth / userCount;
				}
				
				if( total_input_drive_bandwidth > 0 && userCount > 0 )
				{
					total_input_drive_bandwidth = total_input_drive_bandwidth / userCount;
				}
				
				if( total_output_drive_bandwidth > 0 && userCount > 0 )
				{
					total_output_drive_bandwidth = total_output_drive_bandwidth / userCount;
				}
				
				// A total that never received a positive round trip time takes the averaged ICA
				// RTT, which mirrors the per-user fallback.
				if(total_round_trip_time < 0)
				{
					total_round_trip_time = total_ica_rtt;
				}
				
				// Slot 0 holds the user count here, where the per-user rows hold their session
				// count.
				totalsystemValues.add(new Double(userCount));
				totalsystemValues.add(new Double(total_latency_last_recorded));
				totalsystemValues.add(new Double(total_round_trip_time));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_memory));
				totalsystemValues.add(new Double(total_cpu));
				totalsystemValues.add(new Double(total_input_session_bandwidth));
				totalsystemValues.add(new Double(total_output_session_bandwidth));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_output_session_line_speed));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_output_audio_bandwidth));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_input_drive_bandwidth));
				totalsystemValues.add(new Double(total_output_drive_bandwidth));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_output_printer_bandwidth));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_normalized_cpu));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_output_thinwire_bandwidth));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(total_target_fps));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));
				totalsystemValues.add(new Double(-5));

				// The idle slots have no meaningful sum, so the Total row fills them with -5 to
				// keep the later positions aligned.
				if (this.measureCount > 50)
				{
					totalsystemValues.add(new Double(-5));
					totalsystemValues.add(new Double(-5));
					totalsystemValues.add(new Double(-5));
					totalsystemValues.add(new Double(-5));

					if(this.measureCount>54)
					{
						totalsystemValues.add(new Double(-5));
						// Total process count across all reporting users, placed in the same slot
						// as each user's process count.
						totalsystemValues.add(new Double(total_process_count));
						
						if(this.measureCount>56)
						{
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
							totalsystemValues.add(new Double(-5));
						}
					}
				}
			
				// The literal "Total" is used as the row key, which the consumer distinguishes
				// from user keys.
				addNewMeasure("Total", totalsystemValues);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/************************
	 * Get Users' Process
	 * 
	 * Grab all of the processes and their information and map it to any user we know
	 * 
	 ************************/
	private void setUserProcessesDetails(ArrayList ctxProcessesLines)
	{
		try
		{
			// Turns each ps line into a nine-field row and files it under its user key. Only users
			// already present in userWithSessionIDHash are kept, so this must run after
			// getUserSessionDetails.
			int size = ctxProcessesLines.size();
			
			for (int i = 0; i < size; i++)
			{
				// Go through each of the line
				String line = (String) ctxProcessesLines.get(i);
				
				if (line == null || line.trim().length() == 0)
				{
					continue;
				}
				
				line = line.trim();
	
				// The header is detected before lowercasing, because its column titles are
				// uppercase.
				if(line.indexOf("USER")>-1)
				{
					// this is a header
					continue;
				}
				
				// Lowercasing makes the user keys match those built by getUserSessionDetails,
				// which also lowercases.
				line = line.toLowerCase(); // converting everything in the line to lower case
	
				StringTokenizer st = new StringTokenizer(line);
				
				// less than 9 columns, go to the next line
				if ( st.countTokens() < 9)
				{
					continue;
				}
				
				// First column is user name
				// 0 USER /* user name */
				String userId = st.nextToken();
				
				// Accounts without a backslash, such as "root", are skipped. This mirrors the
				// session parser, so only domain accounts get rows.
				int indexNt = userId.indexOf("\\");
				
				if( indexNt < 0)
				{
					// skip users without a domain
					continue;
				}
				
				// get just user name without domain
				if(!this.isReportByDomainName)
				{
					userId = userId.substring(indexNt + 1);
				}

				// 1 PID /* process id */
				String processId = st.nextToken();

				// 2 PPID /* parent pid */
				String parentProcessId = st.nextToken();

				// 3 NLWP /* number of lwps */
				String nlwp = st.nextToken();

				// 4 SID /* session id */
				// 5 PCPU /* percent cpu usage */
				// 6 PMEM /* percent memory usage */
				// 7 COMM /* executable name */
				// 8 ARGS /* full argument list */
				String sessionId = st.nextToken();
				String pcpu = st.nextToken();
				String pmem = st.nextToken();

				String comm = st.nextToken();

				String args = st.nextToken();

				// grab the remaining 'cause the application name could be in more than one token
				while (st.hasMoreTokens())
				{
					// The remaining tokens are joined with single spaces, so runs of spaces inside
					// the arguments collapse to one.
					args = args + " " + st.nextToken();
				}

				// prepare the each processes associated with the user
				ArrayList processDetailsArrList = new ArrayList();

				// The insertion order has to match ps column order, because computeMeasures reads
				// the row by index.
				processDetailsArrList.add(userId);
				processDetailsArrList.add(processId);
				processDetailsArrList.add(parentProcessId);
				processDetailsArrList.add(nlwp);
				processDetailsArrList.add(sessionId);
				processDetailsArrList.add(pcpu);
				processDetailsArrList.add(pmem);
				processDetailsArrList.add(comm);
				processDetailsArrList.add(args);

				// Processes of users without a qualifying session are dropped. The put is needed
				// for the first process of a user, whose list was just created.
				if ( this.userWithSessionIDHash.containsKey(userId))
				{
					// Map the Processes info to the user
					ArrayList procesDetailSdlArrList = (ArrayList) this.userProcessDetailsHash.get(userId);
					if (procesDetailSdlArrList == null)
					{
						procesDetailSdlArrList = new ArrayList();
					}

					procesDetailSdlArrList.add(processDetailsArrList);
					this.userProcessDetailsHash.put(userId, procesDetailSdlArrList);
				}

			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}


	/***************************************************************
	 * Populate the user and session hashes from the ctxquery lines
	 ****************************************************************/
	private void getUserSessionDetails(ArrayList ctxLines)
	{

		// Parses the ctxquery lines and fills userWithSessionIDHash, sessionIDWithUserHash,
		// sessionIDWithSessionNameHash and sessionIdWithIdleTimeHash. Only active sessions that
		// are not RDP or console and belong to a domain account are kept. A parse failure partway
		// through keeps the entries already added.
		try
		{
			// Go through the lines and get the user, session ID, 
			int size = ctxLines.size();
			for (int i = 0; i < size; i++)
			{
				// Each column is separated by one or multi spaces
				String line = (String) ctxLines.get(i);

				if (line == null || line.trim().length() == 0)
				{
					// ignore this line
					continue;
				}

				// Get rid off the space surrounding with the line
				line = line.trim();

				// The header is matched before lowercasing, as it begins with uppercase "USER
				// NAME".
				if (line.startsWith("USER NAME"))
				{
					// this is a header, ignore this line
					continue;
				}

				// converting everything in the line to lowercase
				line = line.toLowerCase();
				StringTokenizer st = new StringTokenizer(line);
				
				// At least nine tokens are required, although only the first seven are read below.
				if ( st.countTokens() < 9)
				{
					// less than 9 columns, go to next line
					continue;
				}
				
				String user = st.nextToken(); // USER NAME column
				
				if (user == null || user.trim().length() == 0)
				{
					continue;
				}
				
				// Same domain rule as in setUserProcessesDetails, so both hashes use identical
				// user keys.
				int indexNt = user.indexOf("\\");
				
				if( indexNt < 0)
				{
					// skip users without a domain
					continue;
				}
				
				// get just user name without domain
				if(!this.isReportByDomainName)
				{
					user = user.substring(indexNt + 1);
				}

				/*
				 * Columns: user, session id, session state, session uptime, session idle time,
				 * session type (rdp/ica/console), session name
				 */
				String id = st.nextToken();
				// State is the third column. Any value other than "active", compared ignoring
				// case, drops the session.
				String state = st.nextToken();

				// -- state == active
				if (state.equalsIgnoreCase("active") == false)
				{
					// This is not an active session
					continue;
				}

				// Uptime is skipped; only idle time is kept for the duration measures.
				st.nextToken(); // uptime
				String idleTime = st.nextToken();
				String sessionType = st.nextToken();
				String sessionName = st.nextToken();

				// skip RDP and console sessions
				if (sessionType.toLowerCase().startsWith("rdp") || sessionType.equalsIgnoreCase("console"))
				{
					continue;
				}

				// A user with several qualifying sessions gets one id per session in the list.
				ArrayList userSessionArrList = (ArrayList) userWithSessionIDHash.get(user);
				if (userSessionArrList == null)
				{
					userSessionArrList = new ArrayList();
				}

				// Add a session into a user one by one
				userSessionArrList.add(id);
				userWithSessionIDHash.put(user, userSessionArrList);

				// A repeated session id overwrites the earlier mapping in these three hashes.
				sessionIDWithUserHash.put(id, user);
				sessionIDWithSessionNameHash.put(id, sessionName);
				sessionIdWithIdleTimeHash.put(id, idleTime);

			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Gathers ICA session properties and statistics per session id and attributes them to users
	 * through sessionIDWithUserHash. Each metric is first collected as a list per user and then
	 * averaged into userPerfMeasureHash in a fixed twelve-value order. It also fills
	 * sessionDetailsHash. It has to run after getUserSessionDetails.
	 */
	private void getSessionsInfo()
	{
		
		// Both result hashes are replaced, so users from an earlier pass do not keep stale values.
		this.sessionDetailsHash = new Hashtable();
		this.userPerfMeasureHash = new Hashtable();
		
		// Gets one entry per attributed session, so a user with two sessions appears twice. The
		// averaging loop recomputes the same averages and the later put overwrites the earlier
		// one.
		ArrayList alUsers = new ArrayList();
		
		// All of the user info are in Hashtable
		Hashtable ica_rtt_hash = new Hashtable();
		
		Hashtable target_fps_hash = new Hashtable();
		
		Hashtable input_session_bandwidth_hash = new Hashtable();
		Hashtable output_session_bandwidth_hash = new Hashtable();
		
		Hashtable output_session_line_speed_hash = new Hashtable();
		Hashtable latency_last_recorded_hash = new Hashtable();
		Hashtable round_trip_time_hash = new Hashtable();
		Hashtable output_thinwire_bandwidth_hash = new Hashtable();
		
		Hashtable output_audio_bandwidth_hash = new Hashtable();
		Hashtable output_printer_bandwidth_hash = new Hashtable();
		
		Hashtable input_drive_bandwidth_hash = new Hashtable();
		Hashtable output_drive_bandwidth_hash = new Hashtable();
		
		CtxXcXAICASessions ctxICASessions = new CtxXcXAICASessions();
		ctxICASessions.execute();
		
		// Keyed by session id, each value a Hashtable of named session properties. A null result
		// becomes an empty table, so the loop simply does nothing.
		Hashtable sessionValuesHash = ctxICASessions.getValue();
		if (sessionValuesHash == null)
		{
			sessionValuesHash = new Hashtable();
		}
		
		CtxXcXAICAStats ctxICAStats = new CtxXcXAICAStats();
		
		// Statistics are looked up by the same session id string. A missing entry becomes an empty
		// table, so every statistic for that session falls back to -5.
		Hashtable statsHashtable = ctxICAStats.getICAStats();
		if (statsHashtable == null)
		{
			statsHashtable = new Hashtable();
		}

		ArrayList sessionDetailArrList = null;
		
		// Go through the information and simply map
		String keysStr = null;
		Hashtable sessionDetailsHashTable = null;
		
		Enumeration keysEnum = sessionValuesHash.keys();
		while (  keysEnum.hasMoreElements() )
		{
			keysStr = (String)keysEnum.nextElement();
			sessionDetailsHashTable = (Hashtable)sessionValuesHash.get(keysStr);
			
			if( sessionDetailsHashTable == null || sessionDetailsHashTable.size() == 0 )
			{
				continue;
			}
		
			Hashtable processStats = (Hashtable)statsHashtable.get(keysStr);
			if( processStats==null )
			{
				processStats = new Hashtable();
			}
			
			String clientName = "-";
			String sessionKey = "";
			
			// Returns -5 unless the property is a Double, so a missing product id skips the client
			// lookup.
			double clientProductID = getDoubleValue(sessionDetailsHashTable.get("ClientProductId"));
			
			if( clientProductID >= 0 )
			{
				// The whole-number part forms the lookup key, so 1.0 becomes "1". A product id
				// missing from clientProductHash leaves clientName null.
				String clientKey = (long)clientProductID + "";
				// if client name is available ...
				clientName = (String)CtxXcXAICASessionHelper.clientProductHash.get(clientKey);
			}
			
			// Client client category
			String clientCategory = CtxXcXAICASessionHelper.getClientCategory(clientName);
			
			// ICA Session Key
			sessionKey = getStringValue(sessionDetailsHashTable.get("CtxSessionKey"));
			
			// Surrounding braces are stripped and the key is lowercased, so "{AB-12}" becomes
			// "ab-12". A missing key is "-" and is kept as is.
			if( sessionKey.startsWith("{") && sessionKey.endsWith("}") )
			{
				sessionKey = sessionKey.substring(1, sessionKey.length()-1).toLowerCase();
			}
			
			String userName = (String)this.sessionIDWithUserHash.get(keysStr);
			
			// Sessions that getUserSessionDetails filtered out, such as RDP or inactive ones, have
			// no user and are skipped here.
			if( userName==null || userName.trim().length()==0 )
			{
				// do not know who this user is ...
				continue;
			}
			
			alUsers.add(userName);
			
			// IcaRTT is preferred, and Latency is used only when IcaRTT is absent.
			Object rtt_ica = sessionDetailsHashTable.get("IcaRTT");
			if(rtt_ica==null)
			{
				rtt_ica = sessionDetailsHashTable.get("Latency");
			}
			
			// Make this value in seconds
			double m_rtt_ica = getDoubleValue(rtt_ica);
					
			// Only positive values are divided, so the -5 marker survives. For example, 250
			// becomes 0.25.
			if( m_rtt_ica > 0 )
			{
				m_rtt_ica = m_rtt_ica / 1000;
			}
					
			ArrayList rttArrayList = (ArrayList)ica_rtt_hash.get(userName);
			if (rttArrayList == null)
			{
				rttArrayList = new ArrayList();
			}
					
			rttArrayList.add(new Double(m_rtt_ica));
			ica_rtt_hash.put(userName, rttArrayList);
			
			// Target FPS is stored as read, without scaling.
			double tFPS = getDoubleValue(sessionDetailsHashTable.get("TargetFPS"));
					
			ArrayList target_fps_ArrayList = (ArrayList)target_fps_hash.get(userName);
			if (target_fps_ArrayList == null)
			{
				target_fps_ArrayList = new ArrayList();
			}
					
			target_fps_ArrayList.add(new Double(tFPS));
			target_fps_hash.put(userName, target_fps_ArrayList);
					
			// tFPS is reused as scratch for each statistic. Resetting it to -5 before each read
			// keeps a missing statistic from inheriting the previous one's value.
			tFPS = -5;
			String input_session_bandwidth_str = (String)processStats.get("Input Session Bandwidth");
					
			if(input_session_bandwidth_str != null)
			{
				input_session_bandwidth_str = input_session_bandwidth_str.trim();
			
				// Blank, negative or unparsable text yields -5.
				tFPS = getParseDoubleValue(input_session_bandwidth_str);
			}
					
			// The same division by 1000 is applied to every statistic below, and again only to
			// positive values.
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_input_session_bandwidth_ArrayList = (ArrayList)input_session_bandwidth_hash.get(userName);
			if (sum_input_session_bandwidth_ArrayList == null)
			{
				sum_input_session_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_input_session_bandwidth_ArrayList.add(new Double(tFPS));
			input_session_bandwidth_hash.put(userName, sum_input_session_bandwidth_ArrayList);
				
			tFPS = -5;
			String output_session_bandwidth_str = (String)processStats.get("Output Session Bandwidth");
			if(output_session_bandwidth_str != null)
			{
				output_session_bandwidth_str = output_session_bandwidth_str.trim();
		
				tFPS = getParseDoubleValue(output_session_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_output_session_bandwidth_ArrayList = (ArrayList)output_session_bandwidth_hash.get(userName);
			if (sum_output_session_bandwidth_ArrayList == null)
			{
				sum_output_session_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_output_session_bandwidth_ArrayList.add(new Double(tFPS));
			output_session_bandwidth_hash.put(userName, sum_output_session_bandwidth_ArrayList);
					
			tFPS = -5;
			String output_session_line_speed_str = (String)processStats.get("Output Session Line Speed");
			if(output_session_line_speed_str != null)
			{
				output_session_line_speed_str = output_session_line_speed_str.trim();
		
				tFPS = getParseDoubleValue(output_session_line_speed_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_output_session_line_speed_ArrayList = (ArrayList)output_session_line_speed_hash.get(userName);
			if (sum_output_session_line_speed_ArrayList == null)
			{
				sum_output_session_line_speed_ArrayList = new ArrayList();
			}
					
			sum_output_session_line_speed_ArrayList.add(new Double(tFPS));
			output_session_line_speed_hash.put(userName, sum_output_session_line_speed_ArrayList);
				
			tFPS = -5;
			String latency_last_recorded_str = (String)processStats.get("Latency - Last Recorded");
			if(latency_last_recorded_str != null)
			{
				latency_last_recorded_str = latency_last_recorded_str.trim();
			
				tFPS = getParseDoubleValue(latency_last_recorded_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_latency_last_recorded_ArrayList = (ArrayList)latency_last_recorded_hash.get(userName);
			if (sum_latency_last_recorded_ArrayList == null)
			{
				sum_latency_last_recorded_ArrayList = new ArrayList();
			}
					
			sum_latency_last_recorded_ArrayList.add(new Double(tFPS));
			latency_last_recorded_hash.put(userName, sum_latency_last_recorded_ArrayList);
				
			tFPS = -5;
			String round_trip_time_str = (String)processStats.get("Round Trip Time");
			if(round_trip_time_str != null)
			{
				round_trip_time_str = round_trip_time_str.trim();
		
				tFPS = getParseDoubleValue(round_trip_time_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_round_trip_time_ArrayList = (ArrayList)round_trip_time_hash.get(userName);
			if (sum_round_trip_time_ArrayList == null)
			{
				sum_round_trip_time_ArrayList = new ArrayList();
			}
					
			sum_round_trip_time_ArrayList.add(new Double(tFPS));
			round_trip_time_hash.put(userName, sum_round_trip_time_ArrayList);
			
			tFPS = -5;
			String output_thinwire_bandwidth_str = (String)processStats.get("Output ThinWire Bandwidth");
			if(output_thinwire_bandwidth_str != null)
			{
				output_thinwire_bandwidth_str = output_thinwire_bandwidth_str.trim();
			
				tFPS = getParseDoubleValue(output_thinwire_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_output_thinwire_bandwidth_ArrayList = (ArrayList)output_thinwire_bandwidth_hash.get(userName);
			if (sum_output_thinwire_bandwidth_ArrayList == null)
			{
				sum_output_thinwire_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_output_thinwire_bandwidth_ArrayList.add(new Double(tFPS));
			output_thinwire_bandwidth_hash.put(userName, sum_output_thinwire_bandwidth_ArrayList);
				
			tFPS = -5;
			String output_audio_bandwidth_str = (String)processStats.get("Output Audio Bandwidth");
			if(output_audio_bandwidth_str != null)
			{
				output_audio_bandwidth_str = output_audio_bandwidth_str.trim();
			
				tFPS = getParseDoubleValue(output_audio_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_output_audio_bandwidth_ArrayList = (ArrayList)output_audio_bandwidth_hash.get(userName);
			if (sum_output_audio_bandwidth_ArrayList == null)
			{
				sum_output_audio_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_output_audio_bandwidth_ArrayList.add(new Double(tFPS));
			output_audio_bandwidth_hash.put(userName, sum_output_audio_bandwidth_ArrayList);
			
			tFPS = -5;
			String output_printer_bandwidth_str = (String)processStats.get("Output Printer Bandwidth");
			if(output_printer_bandwidth_str != null)
			{
				output_printer_bandwidth_str = output_printer_bandwidth_str.trim();
			
				tFPS = getParseDoubleValue(output_printer_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_output_printer_bandwidth_ArrayList = (ArrayList)output_printer_bandwidth_hash.get(userName);
			if (sum_output_printer_bandwidth_ArrayList == null)
			{
				sum_output_printer_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_output_printer_bandwidth_ArrayList.add(new Double(tFPS));
			output_printer_bandwidth_hash.put(userName, sum_output_printer_bandwidth_ArrayList);
			
			tFPS = -5;
			String input_drive_bandwidth_str = (String)processStats.get("Input Drive Bandwidth");
			if(input_drive_bandwidth_str != null)
			{
				input_drive_bandwidth_str = input_drive_bandwidth_str.trim();
			
				tFPS = getParseDoubleValue(input_drive_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList sum_input_drive_bandwidth_ArrayList = (ArrayList)input_drive_bandwidth_hash.get(userName);
			if (sum_input_drive_bandwidth_ArrayList == null)
			{
				sum_input_drive_bandwidth_ArrayList = new ArrayList();
			}
					
			sum_input_drive_bandwidth_ArrayList.add(new Double(tFPS));
			input_drive_bandwidth_hash.put(userName, sum_input_drive_bandwidth_ArrayList);
			
			tFPS = -5;
			String output_drive_bandwidth_str = (String)processStats.get("Output Drive Bandwidth");
			if(output_drive_bandwidth_str != null)
			{
				output_drive_bandwidth_str = output_drive_bandwidth_str.trim();
			
				tFPS = getParseDoubleValue(output_drive_bandwidth_str);
			}
					
			if( tFPS > 0 )
			{
				tFPS = tFPS / 1000;
			}
					
			ArrayList output_drive_bandwidth_ArrayList = (ArrayList)output_drive_bandwidth_hash.get(userName);
			if (output_drive_bandwidth_ArrayList == null)
			{
				output_drive_bandwidth_ArrayList = new ArrayList();
			}
					
			output_drive_bandwidth_ArrayList.add(new Double(tFPS));
			output_drive_bandwidth_hash.put(userName, output_drive_bandwidth_ArrayList);
			
			// if there is one session, update this information for a particular user
			
			sessionDetailArrList = new ArrayList();
			
			sessionDetailArrList.add(clientName);
			sessionDetailArrList.add(clientCategory);
			sessionDetailArrList.add(sessionKey);
			sessionDetailArrList.add(keysStr);
			
			// With several sessions per user, the last session enumerated decides the stored
			// client details.
			sessionDetailsHash.put(userName, sessionDetailArrList);
			
		}
		
		// Now, average the collected values for every user
		int numberOfUsers = alUsers.size();
		
		// Every metric is averaged the same way: values below 0 are left out of the sum, but the
		// divisor is the full list size. For example, 0.2, -5 and 0.4 give 0.6 / 3 = 0.2. A list
		// holding only -5 leaves the average at -5. A zero counts as data here, unlike the
		// positive-only checks in computeMeasures.
		for(int i=0;i<numberOfUsers;i++)
		{
			String userName = (String)alUsers.get(i);
			
			double avgIcaRtt = -5;
			double avgTargetFPS = -5;
			
			double avginput_session_bandwidth = -5;
			double avgoutput_session_bandwidth = -5;
			
			double avgoutput_session_line_speed = -5;
			
			double avglatency_last_recorded = -5;
			double avground_trip_time = -5;
			double avgoutput_thinwire_bandwidth = -5;
			double avgoutput_audio_bandwidth = -5;
			double avgoutput_printer_bandwidth = -5;
			double avginput_drive_bandwidth = -5;
			double avgoutput_drive_bandwidth = -5;
			
			ArrayList rttArrayList = (ArrayList)ica_rtt_hash.get(userName);
			if(rttArrayList != null)
			{
				int size = rttArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)rttArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgIcaRtt < 0)
						{
							avgIcaRtt = 0;
						}
						
						avgIcaRtt += temp_val;
					}
				}
				
				// The division happens only once some non-negative value has turned the -5 start
				// into a sum.
				if( avgIcaRtt >= 0 && size > 0)
				{
					avgIcaRtt = avgIcaRtt / size;
				}
			}
			
			ArrayList target_fps_ArrayList = (ArrayList)target_fps_hash.get(userName);
			if(target_fps_ArrayList != null)
			{			
				int size = target_fps_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)target_fps_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgTargetFPS < 0)
						{
							avgTargetFPS = 0;
						}
						
						avgTargetFPS += temp_val;
					}
				}
				
				if( avgTargetFPS >= 0 && size > 0)
				{
					avgTargetFPS = avgTargetFPS / size;
				}
			}
			
			ArrayList sum_input_session_bandwidth_ArrayList = (ArrayList)input_session_bandwidth_hash.get(userName);
			if(sum_input_session_bandwidth_ArrayList!=null)
			{
				int size = sum_input_session_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_input_session_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avginput_session_bandwidth < 0)
						{
							avginput_session_bandwidth = 0;
						}
						
						avginput_session_bandwidth += temp_val;
					}
				}
				
				if(  avginput_session_bandwidth >= 0 && size > 0)
				{
					avginput_session_bandwidth = avginput_session_bandwidth / size;
				}
			}
			
			ArrayList sum_output_session_bandwidth_ArrayList = (ArrayList)output_session_bandwidth_hash.get(userName);
			if(sum_output_session_bandwidth_ArrayList!=null)
			{
				int size = sum_output_session_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_output_session_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_session_bandwidth < 0)
						{
							avgoutput_session_bandwidth = 0;
						}
						
						avgoutput_session_bandwidth += temp_val;
					}
				}
				
				if( avgoutput_session_bandwidth >= 0 && size > 0)
				{
					avgoutput_session_bandwidth = avgoutput_session_bandwidth / size;
				}
			}
			
			ArrayList sum_output_session_line_speed_ArrayList = (ArrayList)output_session_line_speed_hash.get(userName);
			if(sum_output_session_line_speed_ArrayList!=null)
			{
				int size = sum_output_session_line_speed_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_output_session_line_speed_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_session_line_speed < 0)
						{
							avgoutput_session_line_speed = 0;
						}
						
						avgoutput_session_line_speed += temp_val;
					}
				}
				
				if( avgoutput_session_line_speed >= 0 && size > 0)
				{
					avgoutput_session_line_speed = avgoutput_session_line_speed / size;
				}
			}
			
			ArrayList sum_latency_last_recorded_ArrayList = (ArrayList)latency_last_recorded_hash.get(userName);
			if(sum_latency_last_recorded_ArrayList!=null)
			{
				int size = sum_latency_last_recorded_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_latency_last_recorded_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avglatency_last_recorded < 0)
						{
							avglatency_last_recorded = 0;
						}
						
						avglatency_last_recorded += temp_val;
					}
				}
				
				if( avglatency_last_recorded >= 0 && size > 0)
				{
					avglatency_last_recorded = avglatency_last_recorded / size;
				}
			}
			
			ArrayList sum_round_trip_time_ArrayList = (ArrayList)round_trip_time_hash.get(userName);
			if(sum_round_trip_time_ArrayList!=null)
			{
				int size = sum_round_trip_time_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_round_trip_time_ArrayList.get(k)).doubleValue();
						
					if( temp_val >= 0 )
					{
						if( avground_trip_time < 0)
						{
							avground_trip_time = 0;
						}
							
						avground_trip_time += temp_val;
					}
				}
				
				if( avground_trip_time >= 0 && size > 0)
				{
					avground_trip_time = avground_trip_time / size;
				}
			}
			
			ArrayList sum_output_thinwire_bandwidth_ArrayList = (ArrayList)output_thinwire_bandwidth_hash.get(userName);
			if(sum_output_thinwire_bandwidth_ArrayList!=null)
			{
				int size = sum_output_thinwire_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_output_thinwire_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_thinwire_bandwidth < 0)
						{
							avgoutput_thinwire_bandwidth = 0;
						}
						
						avgoutput_thinwire_bandwidth += temp_val;
					}
				}
				
				if( avgoutput_thinwire_bandwidth >= 0 && size > 0)
				{
					avgoutput_thinwire_bandwidth = avgoutput_thinwire_bandwidth / size;
				}
			}
			
			ArrayList sum_output_audio_bandwidth_ArrayList = (ArrayList)output_audio_bandwidth_hash.get(userName);
			if(sum_output_audio_bandwidth_ArrayList!=null)
			{
				int size = sum_output_audio_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_output_audio_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_audio_bandwidth < 0)
						{
							avgoutput_audio_bandwidth = 0;
						}
						
						avgoutput_audio_bandwidth += temp_val;
					}
				}
				
				if( avgoutput_audio_bandwidth >= 0 && size > 0)
				{
					avgoutput_audio_bandwidth = avgoutput_audio_bandwidth / size;
				}
			}
			
			ArrayList sum_output_printer_bandwidth_ArrayList = (ArrayList)output_printer_bandwidth_hash.get(userName);
			if(sum_output_printer_bandwidth_ArrayList!=null)
			{
				int size = sum_output_printer_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_output_printer_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_printer_bandwidth < 0)
						{
							avgoutput_printer_bandwidth = 0;
						}
						
						avgoutput_printer_bandwidth += temp_val;
					}
				}
				
				if( avgoutput_printer_bandwidth >= 0 && size > 0)
				{
					avgoutput_printer_bandwidth = avgoutput_printer_bandwidth / size;
				}
			}
			
			ArrayList sum_input_drive_bandwidth_ArrayList = (ArrayList)input_drive_bandwidth_hash.get(userName);
			if(sum_input_drive_bandwidth_ArrayList!=null)
			{
				int size = sum_input_drive_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)sum_input_drive_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avginput_drive_bandwidth < 0)
						{
							avginput_drive_bandwidth = 0;
						}
						
						avginput_drive_bandwidth += temp_val;
					}
				}
				
				if( avginput_drive_bandwidth >= 0 && size > 0)
				{
					avginput_drive_bandwidth = avginput_drive_bandwidth / size;
				}
			}
			
			ArrayList output_drive_bandwidth_ArrayList = (ArrayList)output_drive_bandwidth_hash.get(userName);
			if(output_drive_bandwidth_ArrayList!=null)
			{
				int size = output_drive_bandwidth_ArrayList.size();
				
				for(int k=0;k<size;k++)
				{
					double temp_val = ((Double)output_drive_bandwidth_ArrayList.get(k)).doubleValue();
					
					if( temp_val >= 0 )
					{
						if( avgoutput_drive_bandwidth < 0)
						{
							avgoutput_drive_bandwidth = 0;
						}
						
						avgoutput_drive_bandwidth += temp_val;
					}
				}
				
				if( avgoutput_drive_bandwidth >= 0 && size > 0)
				{
					avgoutput_drive_bandwidth = avgoutput_drive_bandwidth / size;
				}
			}
			
			// The order is the contract with computeMeasures: 0 ICA RTT, 1 target FPS, 2 input and
			// 3 output session bandwidth, 4 line speed, 5 latency, 6 round trip, 7 thinwire, 8
			// audio, 9 printer, 10 input drive, 11 output drive.
			ArrayList preAvg = new ArrayList();
			
			preAvg.add( new Double(avgIcaRtt) );
			preAvg.add( new Double(avgTargetFPS) );
			preAvg.add( new Double(avginput_session_bandwidth) );
			preAvg.add( new Double(avgoutput_session_bandwidth) );
			preAvg.add( new Double(avgoutput_session_line_speed) );
			preAvg.add( new Double(avglatency_last_recorded) );
			preAvg.add( new Double(avground_trip_time) );
			preAvg.add( new Double(avgoutput_thinwire_bandwidth) );
			preAvg.add( new Double(avgoutput_audio_bandwidth) );
			preAvg.add( new Double(avgoutput_printer_bandwidth) );
			preAvg.add( new Double(avginput_drive_bandwidth) );
			preAvg.add( new Double(avgoutput_drive_bandwidth) );
			
			this.userPerfMeasureHash.put(userName, preAvg);
		}
		
	}
	
	private void setIdleDurations()
	{
		// Converts each qualifying session's idle token into minutes and sums them per user into
		// userWithIdleTimeHash. It then drops running totals for users who have no idle entry now.
		// It needs sessionIDWithUserHash and sessionIdWithIdleTimeHash from getUserSessionDetails.
		try
		{
			// Recreated on each pass, so only users with current sessions have an idle value.
			this.userWithIdleTimeHash = new Hashtable();
			
			Hashtable SessionIdleTimeHashTable = new Hashtable();

			// -------------------------------------------------------------------------------------------------------
			// Take care of ica session
			// sessionIDWithUserHash
			// userWithSessionIDHash
			// sessionIdWithIdleTimeHash
			// -------------------------------------------------------------------------------------------------------
			if ( this.sessionIDWithUserHash == null || this.sessionIDWithUserHash.size() == 0)
			{
				// With no sessions at all, both running totals are cleared, so a returning user
				// starts from scratch.
				this.userTotalSessionDurationHash = new Hashtable();
				
				this.userTotalIdleSessionDurationHash = new Hashtable();
			}

			Enumeration sidHashEnum = this.sessionIDWithUserHash.keys();
			
			while (sidHashEnum.hasMoreElements())
			{
				String sessionID = (String) sidHashEnum.nextElement();

				String userName = (String) sessionIDWithUserHash.get(sessionID);
								
				sessionID = sessionID.trim(); // remove extra spaces surround with the session id
				
				String idleTimeStr = (String) this.sessionIdWithIdleTimeHash.get(sessionID);
	
				// A session without an idle token contributes nothing. If that was the user's only
				// session, the user ends up without an idle value, and getIdleDurations reports -5
				// idle minutes.
				if (idleTimeStr == null || idleTimeStr.trim().length() == 0)
				{
					continue;
				}
	
				double idleTime = 0;
				try {
					double idle_day = 0;
					double idle_hour = 0;
					double idle_minute = 0;
					double idle_second = 0;

					// Idle time format: [days+]hours:minutes:seconds

					// Search for substring + in the string
					String stringFortoken = idleTimeStr.trim();
					// For "1+02:30:00", the day part is 1 and the rest is "02:30:00". That gives
					// 1*1440 + 2*60 + 30 + 0/60 = 1590 minutes.
					int plusIdx = stringFortoken.indexOf("+");

					if (plusIdx > -1)
					{
						// There is a day present in this format
						String dayStr = stringFortoken.substring(0, plusIdx);
						stringFortoken = stringFortoken.substring(plusIdx + 1);

						idle_day = convertToDouble(dayStr);
					}

					// The day string is already removed
					String shouldContainTime = stringFortoken;

					// Grab the hour, minute and second
					StringTokenizer st = new StringTokenizer(shouldContainTime, ":");
					
					// A token without three colon-separated parts leaves hours, minutes and
					// seconds at 0, so only any day part counts.
					if (st.countTokens() >= 3)
					{
						String hourStr = st.nextToken();
						String minuteStr = st.nextToken();
						String secondStr = st.nextToken();

						idle_hour = convertToDouble(hourStr);
						idle_minute = convertToDouble(minuteStr);
						idle_second = convertToDouble(secondStr);
					}

					// We can calculate the idle minute now
					idleTime = idle_day * 24 * 60 + idle_hour * 60 + idle_minute + idle_second / 60;

				}
				catch (Exception ex)
				{
					// ignore exception since we can use 0 instead
				}

				// Get this user and set this value into
				ArrayList userIdleDurationArrList = (ArrayList) SessionIdleTimeHashTable.get(userName);
				if (userIdleDurationArrList == null)
				{
					userIdleDurationArrList = new ArrayList();
				}

				// Unparsable parts count as 0, because convertToDouble returns 0 for them, so a
				// session always contributes some value here.
				userIdleDurationArrList.add(new Double(idleTime));

				// For this user, set each idle session time
				SessionIdleTimeHashTable.put(userName, userIdleDurationArrList);
			}
		
			// No session produced an idle value, so both running totals are cleared and
			// userWithIdleTimeHash stays empty.
			if ( SessionIdleTimeHashTable == null || SessionIdleTimeHashTable.size() == 0)
			{
				this.userTotalSessionDurationHash = new Hashtable();
				
				this.userTotalIdleSessionDurationHash = new Hashtable();
				
				return;
			}

			// Process by the user and set the idle session for all of the sessions
			Enumeration userEnum = SessionIdleTimeHashTable.keys();
			
			while (userEnum.hasMoreElements())
			{
				String userId = (String) userEnum.nextElement();

				ArrayList idleTimeDurationArrList = (ArrayList) SessionIdleTimeHashTable.get(userId);
				if (idleTimeDurationArrList == null || idleTimeDurationArrList.size() == 0)
				{
					continue;
				}

				// go through the array and set the value for this user
				// with minute
				double perUserIdleTime = 0;

				int size = idleTimeDurationArrList.size();
				
				// A user with sessions idle for 10 and 20 minutes gets 30.
				for (int i = 0; i < size; i++)
				{
					// And this for each user
					perUserIdleTime = perUserIdleTime + ((Double) idleTimeDurationArrList.get(i)).doubleValue();
				}

				// Final step is set the value to the hash
				userWithIdleTimeHash.put(userId, new Double(perUserIdleTime));
			}
			
			// Running totals are dropped for users who no longer have an idle value, so a user who
			// disappears and later returns starts over.
			Enumeration userDurationEnum = this.userTotalSessionDurationHash.keys();

			// Remove the user from the hash if it is not in the user idle hash
			while(userDurationEnum.hasMoreElements())
			{
				String userid = (String) userDurationEnum.nextElement(); 
				if( this.userWithIdleTimeHash.containsKey(userid) == false)
				{
					// remove this user from the hash 
					this.userTotalSessionDurationHash.remove(userid);
				}
			}
			
			userDurationEnum = this.userTotalIdleSessionDurationHash.keys();

			// Remove the user from the hash if it is not in the user idle hash
			while(userDurationEnum.hasMoreElements())
			{
				String userid = (String) userDurationEnum.nextElement(); 
				if( this.userWithIdleTimeHash.containsKey(userid) == false )
				{
					// remove this user from the hash 
					this.userTotalIdleSessionDurationHash.remove(userid);
				}
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*****************************************************************************
	 * Get IDLE Durations
	 *****************************************************************************/

	private ArrayList getIdleDurations(String paramUserID)
	{
		// -5 is kept when the user has no idle value this pass.
		double idleTimeInMinutes = -5;
		double idleTimeInSeconds = 0;

		// A timeSinceLastTest of -1 means unset, in which case measurePeriod / 60000 is used
		// instead.
		double measurePeriodInMinutes = timeSinceLastTest;
		if (measurePeriodInMinutes == -1) // if the measure period is unset
		{
			measurePeriodInMinutes = (double)measurePeriod / 60000.0;
		}

		// get the idle time in minutes from the hashtable
		Double idleTimeInMinObj = (Double) this.userWithIdleTimeHash.get(paramUserID);

		if (idleTimeInMinObj != null)
		{
			idleTimeInMinutes = idleTimeInMinObj.doubleValue();
		}

		if (idleTimeInMinutes >= 0)
		{
			// idleTimeInSeconds stays 0 when the idle value is -5, so the comparisons below treat
			// the user as not idle.
			idleTimeInSeconds = idleTimeInMinutes * 60;
		}

		// Get total the session duration time
		Double sessionDurationInMinutesObj = (Double) this.userTotalSessionDurationHash.get(paramUserID);
		
		double sessionDurationInMinutes;

		// An existing running total grows by measurePeriodInMinutes / 60 on each pass. For
		// example, a total of 10 with a period of 5 becomes about 10.083.
		if (sessionDurationInMinutesObj != null)
		{
			sessionDurationInMinutes = sessionDurationInMinutesObj.doubleValue();

			if (sessionDurationInMinutes >= 0)
			{
				sessionDurationInMinutes = sessionDurationInMinutes + (measurePeriodInMinutes / 60.0);
			}
			else
			{
				sessionDurationInMinutes = (measurePeriodInMinutes / 60.0);
			}
		}
		else
		{
			// if idle time is greater than the eval time
			if (idleTimeInSeconds > measurePeriodInMinutes)
			{
				sessionDurationInMinutes = idleTimeInMinutes;
			}
			else
			{
				sessionDurationInMinutes = (measurePeriodInMinutes / 60.0);
			}
		}

		// get the total idle time from total session
		// --------------------------------------------------------------

		Double totalIdleSessionDurationInMinutesObj = (Double) this.userTotalIdleSessionDurationHash.get(paramUserID);
		
		double totalIdleSessionDurationInMinutes = -5;
		double timeUsingApplicationInMinutes = 0;

		if (totalIdleSessionDurationInMinutesObj != null)
		{
			totalIdleSessionDurationInMinutes = totalIdleSessionDurationInMinutesObj.doubleValue();

			// Same comparison as above. With 120 seconds and a period of 5, the running idle total
			// grows by 5 / 60; with 3 seconds it grows by 3 / 60 = 0.05.
			if (idleTimeInSeconds > measurePeriodInMinutes)
			{
				timeUsingApplicationInMinutes = measurePeriodInMinutes / 60.0;
			}
			else
			{
				timeUsingApplicationInMinutes = idleTimeInSeconds / 60.0;
			}

			if (totalIdleSessionDurationInMinutes >= 0)
			{
				totalIdleSessionDurationInMinutes = totalIdleSessionDurationInMinutes + timeUsingApplicationInMinutes;
			}
			else
			{
				totalIdleSessionDurationInMinutes = timeUsingApplicationInMinutes;
			}
		}
		else
		{
			// if idle time is greater than the eval time
			if (idleTimeInSeconds > measurePeriodInMinutes)
			{
				totalIdleSessionDurationInMinutes = idleTimeInMinutes;
			}
			else
			{
				totalIdleSessionDurationInMinutes = measurePeriodInMinutes / 60.0;
			}
		}
		
		// sessionDurationPercent
		double availablePercent, unavailablePercent;

		// With 0 idle seconds, unavailable is 0 and available is 100. With 3 idle seconds and a
		// period of 5, unavailable is 3 / 5 * 100 = 60 and available is 40.
		if (idleTimeInSeconds > measurePeriodInMinutes)
		{
			unavailablePercent = 100;
		}
		else
		{
			unavailablePercent = (idleTimeInSeconds / measurePeriodInMinutes) * (double) 100;
		}

		if (unavailablePercent > 100)
		{
			unavailablePercent = 100;
		}

		availablePercent = 100 - unavailablePercent;

		// final sanity check
		if (idleTimeInMinutes > totalIdleSessionDurationInMinutes)
		{
			totalIdleSessionDurationInMinutes = idleTimeInMinutes;
		}

		if (totalIdleSessionDurationInMinutes > sessionDurationInMinutes)
		{
			sessionDurationInMinutes = totalIdleSessionDurationInMinutes;
		}

		// Save the new idle durations
		this.userTotalSessionDurationHash.put(paramUserID, new Double(sessionDurationInMinutes));
		this.userTotalIdleSessionDurationHash.put(paramUserID, new Double(totalIdleSessionDurationInMinutes));

		// Prepare the double array
		ArrayList idleArrList = new ArrayList();

		// The order matches the reads in computeMeasures: session duration, available percent,
		// current idle minutes, running idle total.
		idleArrList.add(new Double(sessionDurationInMinutes));
		idleArrList.add(new Double(availablePercent)); // percent

		idleArrList.add(new Double(idleTimeInMinutes));
		idleArrList.add(new Double(totalIdleSessionDurationInMinutes));

		return idleArrList;
	}
	
	/**
	 * Grades a session by line speed and round trip time and returns 3 good, 2 medium, 1 poor or 4
	 * no level, or -5 if an exception occurs. It also stores the inputs and both classes in
	 * cqiHash under userid.
	 */
	private double getConnectionStrength(String userid,double bandwidthMbps,double icaRTTSecond)
	{
		double connLevel = -5;
		
		try
		{
			double bandwidth = bandwidthMbps;
			if( bandwidth > 0 )
			{
				// The value arrives already divided by 1000 in getSessionsInfo and is divided
				// again here before the threshold comparison. For example, 5000 becomes 5, which
				// with the defaults of 1 and 8 grades medium.
				bandwidth = bandwidth / (double)1000;
			}
			
			int wanClass = -5;
			
			// A zero or -5 line speed gets class 4, no level.
			if( bandwidth <= 0 )
			{
				// NO Level
				wanClass = 4;
			}
			else if( bandwidth > this.highBandwidth )
			{
				// Good
				wanClass = 1;
			}
			else if( bandwidth > this.lowBandwidth )
			{
				// Med
				wanClass = 2;
			}
			else
			{
				// Poor
				wanClass = 3;
			}
			
			int icaRTTClass = -5;
			double icaRtt = icaRTTSecond;
			
			if( icaRtt > 0 )
			{
				// Seconds become milliseconds, so 0.2 becomes 200, which grades medium against the
				// defaults of 150 and 260. A value of exactly 0 stays 0 and grades good, while -5
				// grades no level.
				icaRtt = icaRtt * (double)1000;
			}
			
			if( icaRtt < 0 )
			{
				// NO Level
				icaRTTClass = 4;
			}
			else if( icaRtt <= this.lowIcaRtt )
			{
				// Good
				icaRTTClass = 1;
			}
			else if( icaRtt <= this.highIcaRtt )
			{
				// Med
				icaRTTClass = 2;
			}
			else
			{
				// Poor
				icaRTTClass = 3;
			}
			
			// The checks run from best to worst, and each later match overwrites the earlier one,
			// so the worse class wins. For example, bandwidth good (1) with RTT medium (2) gives
			// 2. Any class 4 on either side gives 4, no level.
			if( wanClass == 1 
					|| icaRTTClass == 1 )
			{
				// GOOD
				connLevel = 3;
			}
			if( wanClass == 2
					|| icaRTTClass == 2 )
			{
				// MED
				connLevel = 2;
			}
			if( wanClass == 3
					|| icaRTTClass == 3 )
			{
				// POOR
				connLevel = 1;
			}
			if( wanClass == 4
					|| icaRTTClass == 4 )
			{
				// NO LEVEL
				connLevel = 4;
			}
			
			ArrayList cqiArrList = new ArrayList();
			
			// The converted bandwidth is recorded, but the RTT is kept in seconds as passed in.
			cqiArrList.add( new Double(bandwidth) );
			cqiArrList.add( new Double(-5) );
			cqiArrList.add( new Double(icaRTTSecond) );
			
			cqiArrList.add( new Double(wanClass) );
			cqiArrList.add( new Double(-5) );
			cqiArrList.add( new Double(icaRTTClass) );
			
			this.cqiHash.put(userid, cqiArrList);
		}
		catch(Exception ex)
		{
			// ignore exception ... since the connection strength will be end as -5 which it'll be ignored
		}
		
		return connLevel;
	}
	
	// ================================
	// Other util method 
	// ================================
	
	private double getDoubleValue(Object o)
	{
		// Accepts only Double objects. Anything else fails the cast, and the catch leaves -5; for
		// example, an Integer 5 yields -5.
		double dValue = -5;
		if( o==null)
		{
			return dValue;
		}
		
		try
		{
			Double objValue = (Double)o;
			if( objValue!=null)
			{
				dValue = objValue.doubleValue();
			}
		}
		catch(Exception ex)
		{
			// exception ignore, use the default dvalue
		}
		
		return dValue;
	}
	
	private String getStringValue(Object o)
	{
		// Returns "-" for null or for any object that is not a String.
		String strValue = "-";
		
		if( o==null)
		{
			return strValue;
		}
		
		try
		{
			strValue = (String)o;
		}
		catch(Exception ex)
		{
			
		}
		
		return strValue;
	}

	private double getParseDoubleValue(String valueStr)
	{
		// Blank text, negative results and parse failures all yield -5. A failure leaves the
		// initial -5 because the assignment never completes.
		double dValue = -5;
		
		if( valueStr==null || valueStr.trim().length() == 0 )
		{
			return dValue;
		}
		
		try
		{
			dValue = EgLangInfo.getDoubleValue( valueStr.trim() );
			
			if( dValue < 0 )
			{
				dValue = -5;
			}
		}
		catch(Exception ex)
		{
			
		}
		
		return dValue;
	}
	
	/********************************************************************
	 * Convert the string to double
	 ********************************************************************/
	public double convertToDouble(String str)
	{
		// Used for idle-time parts: failures and negative values both give 0, so a bad part adds
		// nothing to the idle minutes.
		double value = 0;
		try
		{
			value = EgLangInfo.getDoubleValue(str);

			if (value < 0)
			{
				value = 0;
			}
		}
		catch (Exception ex)
		{

		}

		return value;
	}

	// ************************************************************************************
	// Main
	// ************************************************************************************
	public static void main(String args[])
	{
		// Builds the test from the command-line arguments and runs a single collection pass with
		// an empty values table.
		CtxXcXAUserTest test = new CtxXcXAUserTest(args);
		Hashtable h = new Hashtable();
		test.computeMeasures(h);
		
	}

}
