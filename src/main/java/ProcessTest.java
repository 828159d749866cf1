/*
 * Measures, for each configured name:pattern entry, how many running processes match, their summed
 * CPU share divided by the processor count and capped at 100, and their average memory share. It
 * then reports these three values per entry through the inherited result-set calls. The
 * constructor parses the options into the entry, user and flag fields and sizes the per-entry
 * arrays. executeTest normally runs ps and matches each command line with patternMatch. With
 * -usetop it first builds a pid-to-CPU table from top and hands it to computeMeasuresFromTop,
 * which reruns ps with pids and uses top's CPU figures wherever a pid appears in that table.
 */
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// This is a test class to collect process status information.

public class ProcessTest extends EgTest {
    /**
     * Optional sid or info text; when non-empty it is placed between the site separator and the
     * info separator in every reported node name.
     */
    private String sidName = "";
    // Store the returned measures for each process:
    // 0 - number of matching instances
    // 1 - the % CPU utilization of process
    // 2 - the % Memory utilization of process

    private String user = null;
    /**
     * Users split from the -user value on '#'. One entry filters every pattern; as many entries as
     * patterns pairs them by position; any other count disables user filtering.
     */
    private ArrayList userList = new ArrayList();
    private int listLength = 0;
    /**
     * cpuUtil, memUtil and countProcesses are indexed like names and patterns, one slot per
     * '#'-separated process entry.
     */
    private double cpuUtil[];
    private double memUtil[];
    private int countProcesses[];
    /**
     * Raw name:pattern strings collected from every -process option, in order.
     */
    ArrayList list = new ArrayList();
    private String names[];
    private String patterns[];
    /**
     * Output field positions passed to addValueToResultSet; there are three, matching
     * numOutputFields.
     */
    private static int countProcessesIndex = 0, cpuUtilIndex = 1, memUtilIndex = 2 ;
    private int defValue = 0; // value to report for a passive test when no matching process is found
    private int countProcess = 0; // number of matching instances of this process

    private boolean ignorecase = false;
    private boolean usetop = false;

    private EgUtilities egutil = null;

    /**
     * Processor count read at each run; summed CPU is divided by it.
     */
    private int nprocs;

    /**
     * When true, ps is run with -ww so long command lines are not cut before pattern matching.
     */
    boolean wide = false;

    /**
     * Set from the last parsed entry that has a colon; true makes executeTest report only the
     * eg-none placeholder.
     */
    private boolean isEgDummyPattern = false;

    public static void main (String args[])    {
	ProcessTest test = new ProcessTest (args);
	if ( test.executeTest() == true )
	    System.out.println("this is the answer");
    }

    /**
     * Constructs a <code>ProcessTest</code> from its textual description.
     * The process instances specified by name:pattern are monitored.
     *
     */
    public ProcessTest (String[] args)    {
	super(args);
	isNewDynamicInfoTest = true;
	numOutputFields = 3; // cuz we have 3 different measures
	// With fewer than six arguments the method returns before the arrays are created, so the
	// per-entry arrays stay null.
	if (args.length < 6)    {
		System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
	    return;
	}
	// Each option consumes the following argument as its value; an option given last without a
	// value prints usage and stops parsing.
	for (int i=0; i < args.length; i++)   {
	    if (args[i].equalsIgnoreCase("-user") )    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
		    return;
		}
		user = new String(args[i]);
		if (user.equalsIgnoreCase("none"))    {
		    user = null;
		}
		else    {
		    // Example: "-user root#oracle" gives userList [root, oracle], so root filters the
		    // first entry and oracle filters the second.
		    StringTokenizer st = new StringTokenizer(user,"#");
		    int tc = st.countTokens();
		    for (int j=0;j<tc;j++)
			userList.add(st.nextToken());
		}
	    }
	    else if (args[i].equalsIgnoreCase("-host") )    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
		    return;
		}
		targetHost = new String(args[i]);
	    }
	    else if (args[i].equalsIgnoreCase("-port") )    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
		    return;
		}
		portNo = new String(args[i]);
	    }
	    else if (args[i].equalsIgnoreCase("-process"))    {
		String procName = "";
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> ");
		    return;
		}
		// Parsing logic when the name:pattern contains space characters within
		if (args[i].startsWith("\"")) {
		    args[i] = args[i].substring(1);
		    procName = args[i];
		    boolean terminated = false;
		    if (args[i].endsWith("\"")) {
			int len = args[i].length();
			args[i] = args[i].substring(0,len-1);
			procName = args[i]+" ";
			terminated = true;
		    }
		    while (!terminated) {
			i++;
			// If no closing quote is found, everything collected up to the last argument is used.
			if (i >= args.length) {
			    break;
			}
			else {
			    if (args[i].endsWith("\"")) {
				int len = args[i].length();
				args[i] = args[i].substring(0,len-1);
				terminated = true;
			    }
			    procName += args[i]+" ";
			    if (terminated)
				break;
			}
		    }
		    procName = procName.trim();
		}
		else
		    procName = args[i];
		// Several entries can be given in one value, separated by '#'.
		StringTokenizer st = new StringTokenizer(procName,"#");
		int tc = st.countTokens();
		for (int j=0;j<tc;j++)
		    list.add(st.nextToken());
	    }
	    else if (args[i].equalsIgnoreCase("-ignorecase"))    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> "+
			"-user <user> -ignorecase <true/false>");
		    return;
		}
		// Only yes, true or y (any case) turn the flag on; every other value turns it off.
		if (args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true") || args[i].equalsIgnoreCase("y"))
		    ignorecase = true;
		else
		    ignorecase = false;
	    }
	    else if (args[i].equalsIgnoreCase("-sid") || args[i].equalsIgnoreCase("-info"))    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -sid sid -process <name:pattern> ");
		    return;
		}
		sidName = new String(args[i]);
		sid = sidName;
	    }
	    else if (args[i].equalsIgnoreCase("-usetop"))    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> "+
			"-user <user> -ignorecase <true/false>");
		    return;
		}
		if (args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true") || args[i].equalsIgnoreCase("y"))
		    usetop = true;
		else
		    usetop = false;
	    }
	    else if (args[i].equalsIgnoreCase("-wide"))    {
		i++;
		if (i >= args.length)    {
		    System.err.println("Usage: ProcessTest -host <host> -port <portNo> -process <name:pattern> "+
			"-user <user> -ignorecase <true/false>");
		    return;
		}
		// Unlike -ignorecase, only yes or true are accepted here, and nothing resets wide to
		// false.
		if (args[i].equalsIgnoreCase("yes") || args[i].equalsIgnoreCase("true") )
		    wide = true;
	    }

        }
	listLength = list.size();
	names = new String[listLength];
	patterns = new String[listLength];

	countProcesses = new int[listLength];
	cpuUtil = new double[listLength];
	memUtil = new double[listLength];

	// Do a simple check to insure that we have managed to get at least 2 tokens
	// after applying the strokenizer to our search pattern.
	for (int x=0; x < listLength; x++)   {
	    StringTokenizer testTokenizer = new StringTokenizer((String)list.get(x),":");
	    int testNumTokens = testTokenizer.countTokens();
	    if (testNumTokens > 1)   {
		String searchStr = (String)list.get(x);
		String prcName = searchStr.substring(0,searchStr.indexOf(":"));
		String srchPtrn = searchStr.substring(searchStr.indexOf(":")+1);
		names[x] = prcName;
		patterns[x] = srchPtrn;

		isEgDummyPattern = ( prcName != null && prcName.equalsIgnoreCase("eg-none") == true );
	    }
        }
		// Passive tests report -5 for entries with no matching process, while active tests report
		// 0.
		if ( isPassive == true )
           defValue = -5;
        else
           defValue = 0;
    }

    @Override
    public boolean executeTest()    {
	initTest();
	// Check the status
	if ( meAgentless == true || isContainerApp == true ||  isEgDummyPattern == true) {   //Return When It Agentless Monitoring  or container monitoring
		isDynamicInfoTest = true;
		int failedValue = -5;
		String rsetName = "";
		if (sidName.equals(""))
			rsetName = siteName+siteAndInfoSeparator+infoFieldSeparator+"eg-none";
		else
			rsetName = siteName+siteAndInfoSeparator+sidName+infoFieldSeparator+"eg-none";

		addValueToResultSet (rsetName,countProcessesIndex, failedValue);
		addValueToResultSet (rsetName,cpuUtilIndex, failedValue);
		addValueToResultSet (rsetName,memUtilIndex, failedValue);
		updateAllResultSets();
		return true;
    	}

	// An empty or null top table, for example when top fails, falls through to the plain ps path
	// below.
	if (usetop) {
	    // use the top command; fall back to ps when it gives no output
	    Hashtable cpuht = topCmdOutputParsing();
	    if ( cpuht != null && cpuht.size() > 0 ) {
		return (computeMeasuresFromTop(cpuht));
	    }
	}

	// initialize all values to 0.
	for (int z=0; z < listLength; z++)    {
	    countProcesses[z]=0;
	    cpuUtil[z]=0.0;
	    memUtil[z]=0.0;
	}


	String containerPid = null;
	// Column order matters: the parser below reads user, if present, then pcpu, pmem and the rest
	// as args. The OSF/1 variants omit -w.
	String executeString = "ps -e -w -o pcpu,pmem,args";
	if (isContainerApp && strContainerId != null && strContainerId.length() > 0 ) {
	    // get pid of the container
	    String containerString = " sudo docker inspect -f '{{.State.Pid}}' "+strContainerId;
	    // generate the pid of the container
	    egutil = EgUtilities.createInstance();
	    ArrayList al = egutil.getExecOutputLines(containerString);
	    if ( al != null && al.size() >= 2 ) {
		ArrayList stdoutLines = (ArrayList) al.get(0);
		if ( stdoutLines != null && stdoutLines.size() > 0 ) {
		    String pidLine = (String) stdoutLines.get(0);
		    containerPid = pidLine;
		}
	    }
	    else
		System.out.println("ProcessTest:  docker inspect command not executed!");
	    if ( containerPid != null && containerPid.length() > 0 ) {
		// remove all ' character in containerPid
		containerPid = containerPid.trim();
		if ( containerPid.startsWith("'") == true ) {
		    containerPid = containerPid.substring(1);
		}
		if ( containerPid.endsWith("'") == true ) {
		    containerPid = containerPid.substring(0,containerPid.length()-1);
		}
	    	executeString = "ps -e -w -o pid,ppid,pcpu,pmem,args";	//its a containerized app  ......
		if ( wide == false ) {
		    if ( EgAgentCommon.isOsf1 == true )
			executeString = "ps -e -o pid,ppid,pcpu,pmem,args";
		    if (user!=null) {
			executeString = "ps -e -w -o pid,ppid,user,pcpu,pmem,args";
			if ( EgAgentCommon.isOsf1 == true )
			    executeString = "ps -e -o pid,ppid,user,pcpu,pmem,args";
		    }
		}
		else {
		    // for single match of all process ['ps' gives the string match result after 80 chars. out of driver
		    // process]
		    // This might not work for the matching process run by driver if thr datbase user is too long
		    executeString = "ps -e -ww -o pid,ppid,pcpu,pmem,args";
		    if (EgAgentCommon.isOsf1 == true)
			executeString = "ps -e -o pid,ppid,pcpu,pmem,args";
		    if (user!=null) {
			executeString = "ps -e -ww -o pid,ppid,user,pcpu,pmem,args";
			if (EgAgentCommon.isOsf1 == true)
			    executeString = "ps -e -o pid,ppid,user,pcpu,pmem,args";
		    }
		}
	    }
	}
	else if ( wide == false ) {
	    if (EgAgentCommon.isOsf1 == true)
		executeString = "ps -e -o pcpu,pmem,args";
	    if (user!=null) {
		executeString = "ps -e -w -o user,pcpu,pmem,args";
		if (EgAgentCommon.isOsf1 == true)
		    executeString = "ps -e -o user,pcpu,pmem,args";
	    }
	}
	else   {
	    // for single match of all process ['ps' gives the string match result after 80 chars. out of driver process]
	    //This might not work for the matching process run by driver if thr datbase user is too long
	    executeString = "ps -e -ww -o pcpu,pmem,args";
	    if (EgAgentCommon.isOsf1 == true)
		executeString = "ps -e -o pcpu,pmem,args";
	    if (user!=null) {
		executeString = "ps -e -ww -o user,pcpu,pmem,args";
		if (EgAgentCommon.isOsf1 == true)
		    executeString = "ps -e -o user,pcpu,pmem,args";
	    }
	}

	// Start the test
	BufferedReader outputStreams[] = executeProgram(executeString);

	if (outputStreams!=null && outputStreams[1]!=null) {
	    try    {
		// The processor count is read on each run rather than cached.
		nprocs = com.eg.EgInstallInfo.getNumProcessors();
		Vector str2 = new Vector();
		String processInfoLine = null;
		outputStreams[1].readLine(); // skip the ps column header
		// All rows are buffered first because each entry scans the full list.
		while ((processInfoLine = outputStreams[1].readLine()) != null)    {
		    str2.add(processInfoLine);
		}

		for (int j=0; j < listLength; j++)    {
		    Hashtable mainPids = new Hashtable();
		    for (int x=0; x < str2.size(); x++)    {
			String tmp = (String) str2.elementAt(x);
			StringTokenizer st = new StringTokenizer(tmp);
			String cpuStr="";
			String memStr="";
			String argsStr="";
			String procUser = null;
			String ppidStr=null;
			String pidStr=null;
			// Rows with too few columns are skipped. Without a user column, three tokens are the
			// minimum: cpu, mem and one word of the command.
			if ((user==null && st.countTokens() >=3) || (user!=null && st.countTokens()>=4) ||
			(containerPid!=null && st.countTokens() >=6)) {
			    if (containerPid!=null) {
				ppidStr=new String(st.nextToken());
				pidStr=new String(st.nextToken());
			    }
			    if (user!=null) {
				procUser = new String(st.nextToken());
			    }
			    cpuStr=new String(st.nextToken());
			    memStr=new String(st.nextToken());
			    // The command line is rebuilt from tokens with single spaces, so "java  -jar x" is
			    // matched as "java -jar x".
			    argsStr=new String(st.nextToken());
			    while (st.hasMoreTokens())    {
				argsStr += (" "+st.nextToken());
			    }
			    String checkUser = null;
			    // A row whose user differs from this entry's user, compared ignoring case, is
			    // skipped for this entry only.
			    if ( user!= null && userList != null && userList.size() >0 ) {
				int numParam = userList.size() ;
				if (numParam == 1)
				    checkUser = (String) userList.get(0);
				else if ( numParam == listLength )
				    checkUser = (String) userList.get(j);
				if ( procUser != null && checkUser != null ) {
				    if ( procUser.equalsIgnoreCase(checkUser) == false )
					continue;
				}
			    }
			    if (containerPid!=null && containerPid.length() >0 ) {
				if (ppidStr==null) {
				    System.out.println(reportingName+"\t[ProcessTest] ppid or pind is null continue");
				    continue;
				}
				else {
				    if (ppidStr.trim().equalsIgnoreCase(containerPid) )
					continue;
				}
			    }
			    // Each row is tested against every entry, so one process can count toward several
			    // entries.
			    if (patternMatch(argsStr,patterns[j],ignorecase))  {

				if ( isContainerApp ) {//Container monitoring
				    getRecursivePID(str2,mainPids, ppidStr,pidStr);
				}
				else {
				    countProcesses[j]++;
				    cpuUtil[j]+=Double.parseDouble(cpuStr);
				    memUtil[j]+=Double.parseDouble(memStr);
				}
			    }
			}
		    }
		    if (mainPids.size() >0 ) {
			// add up the cpu and memory usage of all collected processes
			Vector pids = new Vector();
			for (Enumeration e = mainPids.keys(); e.hasMoreElements(); ) {
			    pids.addElement((String) e.nextElement());
			}
			String fields[][] = getPidPpidPatterns(str2,pids);
			if ( fields != null && fields.length > 0 ) {
			    countProcesses[j] = countProcesses[j]+fields.length;
			    for (int k=0; k<fields.length; k++) {
				if (fields[k][0] != null) {
				    cpuUtil[j]+=Double.parseDouble(fields[k][0]);
				}
				else
				    cpuUtil[j]+=0.0;
			    }
			    // Memory here is the sum returned by sumIt. It is still divided by the count
			    // further down, like the non-container value.
			    memUtil[j]=sumIt(fields);
			}
		    }
		}
		// Both readers and the inherited process handle are released before results are reported.
		closeReader(outputStreams[1]);
		closeReader(outputStreams[2]);
		if (process!=null) {
		    destroy(process);
		}

		// Each entry is reported under a node name built from the site name, the optional sid and
		// the entry name.
		for (int i=0; i < listLength; i++)    {
		    String nodeName ="";
		    if (sidName.equals("")) {
			nodeName = siteName+siteAndInfoSeparator +infoFieldSeparator+ names[i];
		    }
		    else   {
			nodeName = siteName+siteAndInfoSeparator +sidName+infoFieldSeparator+ names[i];
		    }
		    // Memory is averaged over matched processes. CPU is summed, then divided by processors
		    // and capped. Example on 2 processors: rows at 150 and 70 %CPU and 2.0 and 3.0 %MEM
		    // give cpu 220/2 = 110, capped to 100, and mem 5.0/2 = 2.5.
		    if ( countProcesses[i] > 0 && memUtil[i] > 0 )
			memUtil[i] = (memUtil[i] / countProcesses[i]);
		    if ( cpuUtil[i] > 0 )
			cpuUtil[i] = (cpuUtil[i] / nprocs);
		    if ( cpuUtil[i] > 100.0 )
			cpuUtil[i] = 100.0;
			// For a passive test with no match, all three measures carry defValue (-5) instead of
			// zeros.
			if ( isPassive == true && countProcesses[i] == 0 ) {
			addValueToResultSet (nodeName,countProcessesIndex, defValue);
			addValueToResultSet (nodeName,cpuUtilIndex, defValue);
			addValueToResultSet (nodeName,memUtilIndex, defValue);
			}
			else {
			addValueToResultSet (nodeName,countProcessesIndex, countProcesses[i]);
			addValueToResultSet (nodeName,cpuUtilIndex, cpuUtil[i]);
			addValueToResultSet (nodeName,memUtilIndex, memUtil[i]);
			}

		}
		   	updateAllResultSets();
		return true;
	    }
	    catch (IOException e)    {
		closeReader(outputStreams[1]);
		closeReader(outputStreams[2]);
		if (process!=null)    {
		    destroy(process);
		}
		this.errorMsg = new String("I/O exception while executing  ProcessTest");
	    updateAllResultSets();
		return false;
	    }
	}
	else    {
	    	updateAllResultSets();
			this.errorMsg = "ProcessTest failed to execute";
	    	return false;
	}
    }

    /**
     * Follows the same flow as the ps path of executeTest, except that ps also prints the pid and
     * each row's CPU comes from the top table when that pid is present in it.
     */
    private boolean computeMeasuresFromTop(Hashtable cpuht)    {
	if (cpuht != null && cpuht.size() != 0) {
	    // initialize all values to 0.
	    for (int z=0; z < listLength; z++)    {
		countProcesses[z]=0;
		cpuUtil[z]=0.0;
		memUtil[z]=0.0;
	    }
	    String executeString = "ps -e -w -o pid,pcpu,pmem,args";
	    if (EgAgentCommon.isOsf1 == true)
		executeString = "ps -e -o pid,pcpu,pmem,args";
	    if (user!=null) {
		executeString = "ps -e -w -o pid,user,pcpu,pmem,args";
		if (EgAgentCommon.isOsf1 == true)
		    executeString = "ps -e -o pid,user,pcpu,pmem,args";
	    }
	    // Start the test
	    BufferedReader outputStreams[] = executeProgram(executeString);
	    String processInfoLine = null;
	    if (outputStreams!=null && outputStreams[1]!=null) {
		try    {
		    nprocs = com.eg.EgInstallInfo.getNumProcessors();
		    outputStreams[1].readLine(); // skip the ps column header
		    while ((processInfoLine = outputStreams[1].readLine()) != null)    {
			StringTokenizer st = new StringTokenizer(processInfoLine);
			String cpuStr="";
			String memStr="";
			String argsStr="";
			String pidStr="";
			String userStr = null;
			// The pid column raises the minimum token counts to four without a user column and
			// five with one.
			if ((user==null && st.countTokens() >=4) || (user!=null && st.countTokens()>=5)) {
			    pidStr = new String(st.nextToken());
			    if (user!=null) {
				userStr = new String(st.nextToken());
			    }
			    // If top reported this pid, its CPU value replaces ps's, and the ps pcpu token is
			    // consumed and discarded to keep the column positions aligned.
			    if (cpuht != null && cpuht.containsKey(pidStr)){
				cpuStr=(String)cpuht.get(pidStr);
				st.nextToken();
			    }
			    else {
				cpuStr=new String(st.nextToken());
			    }
			    memStr=new String(st.nextToken());
			    argsStr=new String(st.nextToken());
			    while (st.hasMoreTokens())    {
				argsStr += (" "+st.nextToken());
			    }
			    // Here the entry loop is inside the row loop, the reverse of executeTest, but each
			    // row/entry pair is still tested once.
			    for (int j=0; j < listLength; j++)    {
				String checkUser = null;
				if ( user!= null && userList != null && userList.size() >0 ) {
				    int numParam = userList.size() ;
				    if (numParam == 1)
					checkUser = (String) userList.get(0);
				    else if ( numParam == listLength )
					checkUser = (String) userList.get(j);
				    if ( userStr != null && checkUser != null ) {
					if ( userStr.equalsIgnoreCase(checkUser) == false )
					    continue;
				    }
				}
				if (patternMatch(argsStr,patterns[j],ignorecase))    {
				    countProcesses[j]++;
				    cpuUtil[j]+=Double.parseDouble(cpuStr);
				    memUtil[j]+=Double.parseDouble(memStr);
				}
			    }
			}
		    }
		    closeReader(outputStreams[1]);
		    closeReader(outputStreams[2]);
		    if (process!=null)    {
			destroy(process);
		    }
		    for (int y=0; y < listLength; y++)    {
			String nodeName = "";
			if (sidName.equals("")) {
			    nodeName = siteName+siteAndInfoSeparator +infoFieldSeparator+ names[y];
			}
			else    {
			    nodeName = siteName+siteAndInfoSeparator +sidName+infoFieldSeparator+ names[y];
			}
			
			// The averaging and capping here are the same as in executeTest.
			if ( countProcesses[y] > 0 && memUtil[y] > 0 )
			    memUtil[y] = (memUtil[y] / countProcesses[y]);
			if ( cpuUtil[y] > 0 )
			    cpuUtil[y] = (cpuUtil[y] / nprocs);
			if ( cpuUtil[y] > 100.0 )
			    cpuUtil[y] = 100.0;
			if ( isPassive == true && countProcesses[y] == 0 ) {
			    addValueToResultSet (nodeName,countProcessesIndex, defValue);
			    addValueToResultSet (nodeName,cpuUtilIndex, defValue);
			    addValueToResultSet (nodeName,memUtilIndex, defValue);
			}
			else {
			    addValueToResultSet (nodeName,countProcessesIndex, countProcesses[y]);
			    addValueToResultSet (nodeName,cpuUtilIndex, cpuUtil[y]);
			    addValueToResultSet (nodeName,memUtilIndex, memUtil[y]);
			}
		    }
				updateAllResultSets();
		    return true;
		}
		catch (IOException e)    {
		    closeReader(outputStreams[1]);
		    closeReader(outputStreams[2]);
		    if (process!=null)    {
			destroy(process);
		    }
		    this.errorMsg = new String("I/O exception while executing  ProcessTest");
					updateAllResultSets();
		    return false;
		}
	    }
	    else    {
				updateAllResultSets();
		this.errorMsg = "ProcessTest failed to execute";
		return false;
	    }
	}
	else  {
	    System.out.println("There is no output from top command");
	    return false;
	}
    }

    /**
     * Only patterns containing '*' honour ignoreCase; a pattern without '*' is compared with the
     * whole input ignoring case, and "*" alone matches anything.
     */
    private boolean patternMatch(String input,String pattern,boolean ignoreCase)    {
	if (pattern.equals("*"))    {
	    return true;
	}
	else if (pattern.indexOf("*") < 0)    {
	    return pattern.equalsIgnoreCase(input);
	}
	String str1 = "";
	String str2 = "";
	if (ignoreCase)    {
	    str1=input.toLowerCase();
	    str2=pattern.toLowerCase();
	}
	else    {
	    str1=input;
	    str2=pattern;
	}
	boolean found=false;
	boolean checkStart=false;
	boolean checkEnd=false;
	// A pattern not starting with '*' must match at the start of the input, and one not ending
	// with '*' must match at the end.
	if (str2.startsWith("*") == false)    {
	    checkStart=true;
	}
	if (str2.endsWith("*") == false)    {
	    checkEnd=true;
	}
	StringTokenizer st = new StringTokenizer(str2,"*");
	int tc = st.countTokens();
	String tmp = new String(str1);
	String [] tokens = new String[tc];
	// A pattern made only of stars, such as "**", yields no tokens and matches nothing.
	if (tc<=0)    {
	    return false;
	}
	for (int x=0; x < tc; x++)    {
	    tokens[x]=st.nextToken();
	}
	int index = 0;
	if (checkStart && (tmp.startsWith(tokens[0]) == false))    {
	    return false;
	}
	if (checkEnd && (tmp.endsWith(tokens[tc-1]) == false))    {
	    return false;
	}
	// Tokens must appear in order without overlap. Example: "*java*Server" against "/bin/java -cp
	// x Server" finds "java", keeps the text after it, then finds "Server", so it matches.
	for (int y=0; y < tc; y++)    {
	    index = tmp.indexOf(tokens[y]);
	    if (index < 0)    {
		return false;
	    }
	    found=true;
	    tmp=new String(tmp.substring(index+tokens[y].length()));
	}
	return found;
    }

    /**
     * Returns a pid-to-%CPU table from one batch-mode top run. On any exception or missing output
     * it returns what has been gathered, possibly empty.
     */
    private Hashtable topCmdOutputParsing() {
	Hashtable cpuparserht = new Hashtable();
	try  {
	    String executeString = "top -b -n 1";
	    egutil = EgUtilities.createInstance();
	    ArrayList alOutput = egutil.getExecOutputLines(executeString);
	    if ( alOutput != null && alOutput.size() >= 2 ) {
		ArrayList stdoutLineList = (ArrayList) alOutput.get(0);
		if ( stdoutLineList != null && stdoutLineList.size() > 0 ) {
		    String stdoutLine = null;
		    int lineCount = stdoutLineList.size();
		    for (int ix=0; ix<lineCount; ix++) {
			stdoutLine = (String) stdoutLineList.get(ix);
			if( stdoutLine == null || stdoutLine.length() == 0 )
			    continue;
			stdoutLine = stdoutLine.trim();
			// Summary and header lines are skipped by their leading words; the remaining rows need
			// at least ten columns.
			if( stdoutLine.startsWith("top")  || stdoutLine.startsWith("Tasks") ||
			stdoutLine.startsWith("Cpu(s)") || stdoutLine.startsWith("Mem") || stdoutLine.startsWith("Swap")  ||
			stdoutLine.startsWith("PID") ) {
			    continue;
			}
			StringTokenizer st = new StringTokenizer(stdoutLine);
			if (st.countTokens() >=10) {
			    String PID = st.nextToken();
			    String USER = st.nextToken();
			    String PR = st.nextToken();
			    String NI = st.nextToken();
			    String VIRT = st.nextToken();
			    String RES = st.nextToken();
			    String SHR = st.nextToken();
			    String S = st.nextToken();
			    String CPU = st.nextToken();
			    // Keyed by the first column, the value is the ninth column, which follows the
			    // state column in top's default layout.
			    cpuparserht.put(PID,CPU);
			}
		    }
		}
		else
		    System.out.println("ProcessTest: No output found in top command");
	    }
	    else
		System.out.println("ProcessTest: top command not executed!");
	}
	catch( Exception ex)  {
	    return cpuparserht;
	}
	return cpuparserht;
    }

    /**
     * Walks the rows from the top, taking the first token as PPid1 and the second as PF1. Each row
     * whose second token equals PPid is recorded and recursed on, and every visited PPid is stored
     * in mainPids mapped to PF.
     */
    boolean getRecursivePID(Vector str, Hashtable mainPids, String PPid, String PF) {
	int count=0;
	Vector pids = new Vector();
	Vector ppids = new Vector();
	for (int i=0; i < str.size(); i++)    {
	    StringTokenizer st = new StringTokenizer((String) str.elementAt(i));
	    String PPid1 = st.nextToken();
	    String PF1 = st.nextToken();
	    PF1 =PF1.trim();

	    // Matches compare ignoring case; count is incremented but not read.
	    if (PPid.equalsIgnoreCase(PF1)) {
	    pids.addElement(PPid1);
	    ppids.addElement(PF1);
		count++;
	    }
	}

	if ( pids.size() >0 ) {
	    mainPids.put(PPid,PF);
	    for (int i=0; i<pids.size(); i++) {
		getRecursivePID(str,mainPids, (String)pids.elementAt(i),(String)ppids.elementAt(i));
	    }
	return true;
		}
		else {
	mainPids.put(PPid,PF);
	return false;
	}
    }

    /**
     * For each pid, the first row whose first token equals it fills [i][0] and [i][1] with the
     * third and fourth tokens and [i][2] with the rest joined by spaces. Pids with no row leave
     * their slot null.
     */
    private String[][] getPidPpidPatterns(Vector str, Vector pids) {
	String result[][]  = new String[pids.size()][3] ;
	boolean found = false;
	String pid;
	for (int i=0; i<pids.size(); i++) {
	    pid = (String) pids.elementAt(i);
	    for (int x=0; x < str.size(); x++)    {
		StringTokenizer st = new StringTokenizer((String) str.elementAt(x));
		if ((st.nextToken()).equalsIgnoreCase(pid)) {
		    found=true;
		    String PPid1 = st.nextToken();
		    result[i][0] = st.nextToken();
		    result[i][1] = st.nextToken();
			String	argsStr=new String(st.nextToken());
			while (st.hasMoreTokens())    {
				argsStr += " "+st.nextToken();
			}
		result[i][2] = argsStr;
		break;
		}
	    }
	}
	// Only when no pid is found at all does it return null; otherwise it returns partly filled
	// rows.
	if (found == false)
	    result = null;
	return result;
    }

    /**
     * Sums memory per distinct command line. The table is keyed by args, so
     * several processes with identical arguments contribute only one value. For example, two rows
     * "java A" at 1.5 and one "sh" at 0.5 give 2.0 or 1.5, depending on which "java A" row was
     * stored last.
     */
    private double sumIt(String fields[][]) {
	// Keys are also printed to stdout. Values that do not parse as numbers add 0.
	if (fields==null)  {
	    return 0.0;
	}
	Hashtable h1 = new Hashtable();
	for (int i=0; i<fields.length; i++) {
	    h1.put(fields[i][2],fields[i][1]);
	}
	//Returning Sum because of child processes
	double sum = 0.0;
	for (Enumeration e = h1.keys(); e.hasMoreElements(); ) {
	    System.out.println(" [ProcessTest] keys = "+(String) e.nextElement());
	}

	for (Enumeration e = h1.elements(); e.hasMoreElements(); ) {
	    String estr = (String) e.nextElement();
	    try {
		sum = sum+Double.parseDouble(estr);
	    }
	    catch (NumberFormatException ne) {
		sum = sum+0.0;
	    }
	}
	return sum;// Report Sum at site and child levels
    }

}
