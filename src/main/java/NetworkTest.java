/*
 * Measures reachability of one or more hosts by running fping, or fping6 for IPv6 literals, and
 * parsing its summary line into four output fields: average delay, minimum delay, loss percentage
 * and availability. The constructor turns command-line options into packet size, count, interval,
 * timeout and an optional target list. executeTest() then calls executeTest(String) once per
 * target, or once for targetHost, setting realIndex before each call so results are keyed per
 * target. It finishes with updateAllResultSets. realIndex and the measurement fields are instance
 * state written by one call and read by the next step.
 */
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class NetworkTest extends EgTest {
	/**
	 * Parallel arrays of addresses to ping and their display names; left empty when no usable
	 * -targets value is given, which selects single-host mode.
	 */
	String[] targets = new String[0];
	String[] names = new String[0];

	public static Hashtable ht_targetHostName = new Hashtable();
	public static Hashtable ht_targetHostsUpdatedTime = new Hashtable();
	private static Vector syncFlag = new Vector();

	/**
	 * Defaults go straight onto the fping command line: size as -b, numPac as -c, packetInterval
	 * as -p and timeOut, in milliseconds, as -t.
	 */
	int size = 1000;
	int numPac = 10;
	int packetInterval = 100;
	int timeOut = 1000;
	/**
	 * Results of the latest executeTest(String) call, reset to -1 (availability 0) at its start.
	 */
	int availability;

	double minDelay;
	double avgDelay;
	double lossPct;

	// Indexes to the output fields.
	private static int avgDelayIndex = 0;
	private static int minDelayIndex = 1;
	private static int lossPctIndex = 2;
	private static int availabilityIndex = 3;


	/**
	 * index is the site prefix built from siteName and the separators; realIndex is index plus the
	 * current target's name and keys every addValueToResultSet call.
	 */
	private String index, realIndex;


	/**
	 * -1 stands for an absent value or the word "none".
	 */
	public int maxHops = -1;
	public int maxWaitTime = -1;

	// ------------------------------------------------------------------------

	public NetworkTest(String[] args) {
		super(args);
		numOutputFields = 4;
		String targetList="";
		// Only "-host" as the first argument is accepted; anything else prints usage and leaves
		// every field at its default.
		if ( args.length >= 2 && args[0].equalsIgnoreCase("-host")) {
			String host = new String(args[1]);
			// targetHost is replaced only when not running as a container app.
			if ( !isContainerApp )
				targetHost = host;
	                index = new String( siteName + siteAndInfoSeparator + infoFieldSeparator );
			// Each flag consumes the following argument. A flag with nothing after it prints usage
			// and returns at once, so options after it are not parsed. A non-numeric value makes
			// Integer.parseInt throw out of the constructor.
			for ( int i = 2; i < args.length; i++) {
				if ( args[i].equalsIgnoreCase("-packetSize") ) {
					i++;
					if ( i >= args.length ) {
						System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
						return;
					}
					size = Integer.parseInt(args[i]);
				}
				else if ( args[i].equalsIgnoreCase("-packetCount") ) {
					i++;
					if ( i >= args.length ) {
						System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac>");
						return;
					}
					numPac = Integer.parseInt(args[i]);
				}
				else if ( args[i].equalsIgnoreCase("-timeout") ) {
					i++;
					if ( i>= args.length ) {
						System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
						return;
					}
					// The option is in seconds, so "-timeout 3" gives timeOut 3000.
					timeOut = Integer.parseInt(args[i])*1000;
				}
				else if ( args[i].equalsIgnoreCase("-packetInterval") ) {
					i++;
					if ( i>= args.length ) {
						System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
						return;
					}
					packetInterval = Integer.parseInt(args[i]);
				}
				else if ( args[i].equalsIgnoreCase("-targets") ) {
					i++;
					if ( i>= args.length ) {
						System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
						return;
					}
					targetList = args[i];
				}
				else if(args[i].equalsIgnoreCase("-max_hops") ){
					i++;
					// A missing value after -max_hops is ignored without a message, and maxHops
					// keeps its old value.
					if(i<args.length){
						if(args[i]!=null && !args[i].equalsIgnoreCase("none"))
							maxHops = Integer.parseInt(args[i]);
						else
							maxHops = -1;
					}
				}
				else if(args[i].equalsIgnoreCase("-max_wait_time")){
					i++;
					if(i<args.length){
						if(args[i]!=null && !args[i].equalsIgnoreCase("none"))
							maxWaitTime = Integer.parseInt(args[i]);
						else
							maxWaitTime = -1;
					}
				}
			}

			if ( targetList != null && targetList.length() > 0  &&  !targetList.equalsIgnoreCase("none") ) {
				StringTokenizer st = new StringTokenizer(targetList, "|");
				targets = new String[st.countTokens()];
				names = new String[targets.length];
				for ( int i = 0; i < targets.length; i++ ) {
					String tok = st.nextToken().trim();
					int idx = tok.indexOf(':');
					if ( idx < 0 ) {
						targets[i] = tok;
						names[i] = tok;
					}
					else {
						names[i] = tok.substring(0,idx);
						targets[i] = tok.substring(idx+1);
					}
				}
			}
		}
		else {
			System.err.println("Usage: NetworkTest -host <host> -packetSize <size> -packetCount <numPac> -timeout <timeout>");
			return;
		}
	}

 

	public boolean executeTest() {
                initTest(); // common stuff for all tests
		// With no target list, one run is made against targetHost under the bare index. Otherwise
		// every target is run even after a failure, and rc becomes false if any run fails.
		if ( targets == null  || targets.length <= 0 ) {
			realIndex = index;
			boolean rc = executeTest(targetHost);
			updateAllResultSets();
			return rc;
		}
		boolean rc = true;
		for ( int i = 0; i < targets.length; i++ ) {
			realIndex = index + names[i];
			if ( !executeTest(targets[i]) )
				rc = false;
		}
		updateAllResultSets(true);
		return rc;
		
	}

	public boolean executeTest(String target)
	{
		String real_command = "";
		String cmd="";
		String max_hops_wait="";

		// Resetting here keeps values from the previous target from leaking into this one's
		// results, including those reported by the exception handler.
		minDelay = -1;
		avgDelay = -1;
		lossPct = -1;
		availability = 0;

		/////////////////////////////////////Code for IPV6 ////////////////////////
		boolean ipv4_flag, ipv6_flag;

		// An IPv4 literal selects fping and an IPv6 literal selects fping6. Anything else must
		// pass isValidHostName and then runs with fping. With the defaults the command is "fping
		// -q -e -p 100 -b 1000 -c 10 -t 1000 <target>".
		ipv4_flag = IPV6Helper.validateIPV4(target);
		ipv6_flag = false;
		if(ipv4_flag== true ){ cmd = "fping";

			real_command = new String( cmd + " -q" + " -e" + " -p " + packetInterval + " -b " + size + " -c " + numPac + " -t " + timeOut + " " + target);
		}else{
			ipv6_flag = IPV6Helper.validateIPV6(target);
			if(ipv6_flag == true){
				cmd = "fping6";

				real_command = new String( cmd + " -q" + " -e" + " -p " + packetInterval + " -b " + size + " -c " + numPac + " -t " + timeOut + " " + target);
			}
		}
		/////////////////////////////////////ends here/////////////////////////////

		if(ipv4_flag == false && ipv6_flag ==  false) {	

			// The target is placed unquoted in a shell-style command string, so names with other
			// characters are rejected and all four fields get -1.
			if ( !isValidHostName(target) ) {
				errorMsg = new String("Invalid host name for this target " + target);
				addValueToResultSet(realIndex, minDelayIndex, -1);
				addValueToResultSet(realIndex, avgDelayIndex, -1);
				addValueToResultSet(realIndex, lossPctIndex, -1);
				if ( numOutputFields > availabilityIndex )
					addValueToResultSet(realIndex, availabilityIndex, -1);
				return false;
			}
			real_command=new String( 
					"fping" + " -q" + " -e" + " -p " + packetInterval +
							" -b " + size + " -c " + numPac + " -t " + timeOut + 
							" "+ target);
			ipv4_flag=true; //defaulting to IPV4
		}
		startTime = System.currentTimeMillis();
		

		
		System.out.println(reportingName+" NetworkTest cmd "+real_command);
		// The result is expected to hold two line lists. Element 0 is examined first, and element
		// 1 is used only when element 0 is null or empty.
		ArrayList al=EgUtilities.createInstance().getExecOutputLines(real_command);

		long endTime = System.currentTimeMillis();
		
		System.out.println("NetworkTest for targetHost: "+targetHost +" reportingName: "+reportingName +" target: "+target +" took " + (endTime - startTime));
		
		StringTokenizer st = null;
		StringTokenizer statPerSt = null;
		StringTokenizer derStandarDelSt = null;

		
		// A null result or fewer than two elements counts as a failed run: every field gets -1 and
		// the method returns false.
		if ( al != null && al.size() >= 2) {	
			ArrayList linesToAnalyze = (ArrayList) al.get(0);
			int errorCount=0;
			// Fall back to the second list when the first one is empty.
			if (linesToAnalyze == null || linesToAnalyze.size()==0 ) {
				linesToAnalyze = (ArrayList) al.get(1);
				if (linesToAnalyze == null || linesToAnalyze.size()==0 )
					errorCount++;
			}
			if (errorCount == 0 ) {
				try {
					int minIdx = -1;
					boolean statPer_flag = false;


					// Look for the fping summary line in the output.
					for(int i=0; i<linesToAnalyze.size();i++){
						String linesAlz = (String)linesToAnalyze.get(i);
						// The first line containing "/%loss" decides the outcome; later lines are
						// not read.
						minIdx = linesAlz.indexOf("/%loss");


						if(minIdx >=0 ){
							statPer_flag = true;
							// The expected output of fping follows.
							// :xmt/rcv/%loss = L/M/G, min/avg/max = P/Q/R
							// where "L" is the number of packets transmitted,
							//       "M" is the number of packets received,
							//       "G" is the percentage of packet loss,
							//       "P" is the minimum delay observed,
							//       "Q" is the average delay and
							//       "R" is the maximum delay

							StringTokenizer tokens = new StringTokenizer(linesAlz.substring(minIdx+6).trim(), ":=,");
							// Cutting at minIdx+6 skips "/%loss". Splitting on ':', '=' and ','
							// then turns "= 10/9/10%, min/avg/max = 0.4/0.5/0.9" into "10/9/10%",
							// "min/avg/max" and "0.4/0.5/0.9". When the line stops after the loss
							// figures, as with "= 10/0/100%", fewer than three tokens remain and
							// the run is reported as 100% loss with availability 0.
							int countToks = tokens.countTokens(); 

							if ( countToks < 3 ) {
								System.out.println(reportingName +" [NetworkTest] countToks is not expected and it send loss as 100% "+ countToks);
								if(availability <=0) {
									logToErrorFile("INFO", entity,  al.toString() + " for the targetHost 1 " + targetHost);
								}
								addValueToResultSet(realIndex, minDelayIndex, -1);
								addValueToResultSet(realIndex, avgDelayIndex, -1);
								addValueToResultSet(realIndex, lossPctIndex, 100);
								if ( numOutputFields > availabilityIndex )
									addValueToResultSet(realIndex, availabilityIndex, 0);
								return true;
							}

							// Despite its name, derStandarDelSt1 holds the min/avg/max numbers,
							// and the middle token is only the label.
							String xmtRcvLossSt = tokens.nextToken().trim();
							String minAvgMaxSt = tokens.nextToken().trim();
							String derStandarDelSt1 = tokens.nextToken().trim();

							// '/' and '%' are both delimiters, so "10/9/10%" yields 10, 9 and 10,
							// and the third becomes lossPct.
							st = new StringTokenizer(xmtRcvLossSt,"/%");
							if ( st.countTokens() != 3 ) {
								errorMsg = new String("fping output is not in the expected form for this target 2 " + target);
								addValueToResultSet(realIndex, minDelayIndex, -1);
								addValueToResultSet(realIndex, avgDelayIndex, -1);
								addValueToResultSet(realIndex, lossPctIndex, -1);
								if ( numOutputFields > availabilityIndex )
									addValueToResultSet(realIndex, availabilityIndex, -1);
								return false;
							}
							st.nextToken(); // TransmittedCount
							st.nextToken(); // RcvdCount
							lossPct = Double.parseDouble(st.nextToken());

							statPerSt = new StringTokenizer(derStandarDelSt1,"/");
							if ( statPerSt.countTokens() != 3 ) {
								errorMsg = new String("fping output is not in the expected form for this target 3 " + target);
								addValueToResultSet(realIndex, minDelayIndex, -1);
								addValueToResultSet(realIndex, avgDelayIndex, -1);
								addValueToResultSet(realIndex, lossPctIndex, -1);
								if ( numOutputFields > availabilityIndex )
									addValueToResultSet(realIndex, availabilityIndex, -1);
								return false;
							}

							// Values above 100 are clamped to 100, with errorMsg recording the raw
							// figure.
							if ( lossPct >= 100 ) {
								errorMsg = "packet loss is greater than 100  " + lossPct;
								lossPct = 100;
							}
							// Availability is all-or-nothing: 100 when any packet returned, 0 at
							// full loss and -5 for a negative loss value.
							if ( lossPct == 100 )
								availability = 0;
							else if(lossPct < 0)
								availability = -5;
							else 
								availability =100;
							if(availability <=0) {
								logToErrorFile("INFO", entity,  al.toString() + " for the targetHost " + targetHost);
							}


							// derStandarDelSt1 is in milli secs, as fping prints it.
							minDelay = Double.parseDouble(statPerSt.nextToken());
							// Only the first two of min/avg/max are read, so "0.41/0.52/0.90"
							// gives minDelay 0.41 and avgDelay 0.52.
							avgDelay = Double.parseDouble(statPerSt.nextToken());
							addValueToResultSet(realIndex, minDelayIndex, minDelay);
							addValueToResultSet(realIndex, avgDelayIndex, avgDelay);
							addValueToResultSet(realIndex, lossPctIndex, lossPct);
							if ( numOutputFields > availabilityIndex )
								addValueToResultSet(realIndex, availabilityIndex, availability);

							return true;
						}	

					}
					// Output with no summary line counts as total loss, not as a failure: loss is
					// 100, availability is 0, and the method returns true.
					if(statPer_flag == false){ 

						if(availability <=0) {
							logToErrorFile("INFO", entity,  al.toString() + " for the targetHost Not seen %loss " + targetHost);
						}
						System.out.println(reportingName+" [NetworkTest] targetHost Not seen %loss "+ targetHost+" al "+al);
						addValueToResultSet(realIndex, minDelayIndex, -1);
						addValueToResultSet(realIndex, avgDelayIndex, -1);
						addValueToResultSet(realIndex, lossPctIndex, 100);
						if ( numOutputFields > availabilityIndex )
							addValueToResultSet(realIndex, availabilityIndex, 0);
						return true;
					}




				} catch (Exception ee) {
					//(re)set errorMsg
					errorMsg = new String("Exception during nfping process for this target " + target + " " + ee.toString());
					// Any value parsed before the exception is still reported. Values at or below
					// zero are reported as -1, so a parsed 0% loss also becomes -1 and sets
					// availability to -1.
					logToErrorFile("Exception["+realIndex+"]",entity,errorMsg);
					logToErrorFile("OUTPUT["+realIndex+"]",entity, al.toString());
					String tmp = "minDelay=>"+minDelay+" avgDelay =>"+avgDelay+" lossPct =>"+lossPct+ 
							"availability=>"+availability;
					logToErrorFile("ExceptionOutput["+realIndex+"]",entity, tmp);

					if (minDelay <= 0)
						addValueToResultSet(realIndex, minDelayIndex, -1);
					else
						addValueToResultSet(realIndex, minDelayIndex, minDelay);
					if (avgDelay <= 0)
						addValueToResultSet(realIndex, avgDelayIndex, -1);
					else
						addValueToResultSet(realIndex, avgDelayIndex, avgDelay);
					if (lossPct <= 0) {
						addValueToResultSet(realIndex, lossPctIndex, -1);
						availability = -1;
					}
					else
						addValueToResultSet(realIndex, lossPctIndex, lossPct);
					if ( numOutputFields > availabilityIndex)
						addValueToResultSet(realIndex, availabilityIndex, availability);
					return true;
				} 
			}
			else
			{
				// Both output lists are empty, so the run counts as failed rather than as lost
				// packets.
				errorMsg = new String("Execution of fping failed for this target 2 " + target);
				addValueToResultSet(realIndex, minDelayIndex, -1);
				addValueToResultSet(realIndex, avgDelayIndex, -1);
				addValueToResultSet(realIndex, lossPctIndex, -1);
				if ( numOutputFields > availabilityIndex )
					addValueToResultSet(realIndex, availabilityIndex, -1);
				return false;
			}
		}
		else
		{
			errorMsg = new String("Execution of fping failed for this target 1 " + target);
			addValueToResultSet(realIndex, minDelayIndex, -1);
			addValueToResultSet(realIndex, avgDelayIndex, -1);
			addValueToResultSet(realIndex, lossPctIndex, -1);
			if ( numOutputFields > availabilityIndex )
				addValueToResultSet(realIndex, availabilityIndex, -1);
			return false;
		}

		return true;
	}

	/**
	 * Accepts only letters, digits, '.', '-', '_', ':' and '%'. A leading '-' is refused so the
	 * target cannot be read as an fping option, and null or empty returns false.
	 */
	private static boolean isValidHostName(String host) {
		if ( host == null || host.length() == 0 || host.charAt(0) == '-' )
			return false;
		for ( int i = 0; i < host.length(); i++ ) {
			char c = host.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '-' || c == '_' || c == ':' || c == '%';
			if ( !ok )
				return false;
		}
		return true;
	}
}
// ----------------------------------------------------------------------------
