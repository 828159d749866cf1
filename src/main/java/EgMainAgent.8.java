/*
 * Runs the agent side of monitoring. It checks with the manager whether this host is licensed and
 * monitored, builds tester threads from ini-file settings and starts them, and can replace them
 * later. testGenerator parses each test's argument lines, decrypts password values and keeps the
 * smallest measure period. It then creates the tester by reflection through a six-argument
 * constructor and a startTester call. The Hashtables keyed by test name are filled there and read
 * back by restartTester, which reuses the stored arguments and period. Long waits go through
 * threadSleep, which cuts them into stamp-sized slices so the local time stamp and a one-time
 * recovery start keep happening; checkForTimeout polls worker threads through those sleeps.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import com.eg.EgConfigInfo;
import com.eg.EgDebugInfo;
import com.eg.IniFile;
import com.eg.downloadJarFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgMainAgent extends EgAgentCommon {
  /**
   * Gates the println traces in testGenerator.
   */
  public boolean debug = EgDebugInfo.getAgentdebug();

  /**
   * Set the first time threadSleep crosses a stamp interval, so startRecovery runs at most once
   * per instance.
   */
  private boolean recoveryStarted = false;
  /**
   * Five minutes in milliseconds. It is both the interval between local time stamps and the
   * largest single slice threadSleep sleeps.
   */
  private long stampPeriod = 300000;
  /**
   * Starting at 0 makes the first threadSleep call always write the stamp, since any current time
   * minus 0 exceeds 300000.
   */
  private long prev_stamp = 0;

  /**
   * Passed with port into every tester constructor.
   */
  public static String mgrIp;
  public static String port = "8080";

  /**
   * Current back-off wait in validateAgent. It grows by a factor of 1.5 per unsuccessful round and
   * is reset from configInfo.initialSleepPeriod on success.
   */
  public long sleepPeriod;
  public long totalSleepPeriod = 0;
  /**
   * Updated after every isValid call, and compared with the agent start time to choose the
   * back-off cap.
   */
  public long lastConnectionTime;

  public com.eg.EgConfigInfo configInfo;

  /**
   * Passed boxed as the sixth constructor argument to every tester.
   */
  private long lperiod;

  /**
   * While true, threadSleep skips writing the local time stamp but still advances prev_stamp.
   */
  private boolean toRestart = false;

  /**
   * Days of uptime after which the validateAgent wait cap rises from 10 minutes to one hour. It is
   * reread from AGENT_SETTINGS every round and falls back to 2 if reading fails.
   */
  private int sleepTimeIncreaseAfterDays = 2;

  public String local = "agent";
  public String remote = "manager";
  private String entity = "EgMainAgent";

  /**
   * testNames, testClasses and testModes are parallel arrays; restartTester reads the same index
   * from all three.
   */
  public String[] testNames;
  private String[] testClasses;
  private String[] testModes;

  /**
   * Names of tests already started. Each index lines up with the slot at the same index in the
   * tmpArray passed to testGenerator.
   */
  public ArrayList currentTestNames = new ArrayList();
  public static long agentStartTime = System.currentTimeMillis();

  /**
   * Every tester created here is constructed with this group.
   */
  ThreadGroup group = new ThreadGroup("EgTests");
  /**
   * Milliseconds to pause after starting a tester and between interrupts in restartTester.
   */
  public long testerSuspendPeriod = 500;

  /**
   * Maps test name to the String[] of argument lines handed to startTester.
   */
  public Hashtable argumentsForTest = new Hashtable();
  /**
   * Reset to 0 under its own lock whenever a test's settings are (re)loaded.
   */
  public Hashtable lastUpdateForTest = new Hashtable();
  public Hashtable testerForTest = new Hashtable();
  /**
   * Stores the smallest period in milliseconds, as passed to startTester.
   */
  public Hashtable measurePeriodForTest = new Hashtable();

  public EgAgentTimer timer;

  /**
   * Incremented only while holding the lock on this.
   */
  public int runningTesters = 0;

  public String hostName = EgInstallInfo.getHostName(true);
  public static String ipStr = "";
  public String os;

  /**
   * Sent to the manager when this agent registers itself.
   */
  public static String uaid = null;

  
  /**
   * Returns true when this call constructed at least one new java or jre tester, even if its
   * startTester call then failed. Tests already listed in currentTestNames are not started again.
   * Their slot in tmpArray is set to true, and their arguments and period are still refreshed.
   */
  public boolean testGenerator(IniFile iniFile,
                               String[] variableStr,
                               String[] testName,
                               String[] testClass,
                               String[] testMode,
                               ArrayList tmpArray,
                               String[] nameUniqs)
  {
    int minTestPeriod = 10;
    int maxTestPeriod = 10;
    int nameUniqsCount = 1;

    boolean executingTests = false;
    
    ArrayList nameUniqsList = new ArrayList();
    
    // With nameUniqs null the list stays empty, so no test is selected and nothing starts.
    if (nameUniqs != null) {
      for (int i = 0; i < nameUniqs.length; i++) {
        nameUniqsList.add(nameUniqs[i]);
      }
    }
    
    ArrayList theLiasA = new ArrayList();
    ArrayList theLiasPeriods = new ArrayList();
    // Collects every variable of each listed section and runs each section's list through shuffle.
    // theLiasPeriods records the owning section per entry so the value can be looked up later.
    for (int i = 0; i < variableStr.length; i++) {
      String[] tmpvar = iniFile.getVariables(variableStr[i]);
      tmpvar = shuffle(tmpvar);
      for (int j = 0; j < tmpvar.length; j++) {
        theLiasA.add(tmpvar[j]);
        theLiasPeriods.add(variableStr[i]);
      }
    }

    // Copies the two lists into parallel arrays with matching indexes.
    String theLias[] = new String[theLiasA.size()];
    String tmpVariableStr[] = new String[theLiasPeriods.size()];

    for (int i = 0; i < theLias.length; i++) {
      theLias[i] = (String) theLiasA.get(i);
      tmpVariableStr[i] = (String) theLiasPeriods.get(i);
    }

    String[] theLias2 = new String[theLias.length];
    String[] tmpArguments = new String[theLias.length];
    String[] testArguments = new String[theLias.length];
    int[] measurePeriods = new int[theLias.length];
    boolean[] useAutoSlugin = new boolean[theLias.length];

    // Each value is comma-separated: an optional "-auto" flag first, then the argument string,
    // then the measure period in seconds.
    for (int i = 0; i < theLias.length; i++) {
      theLias2[i] = new String(theLias[i]);

      tmpArguments[i] = iniFile.getValue(tmpVariableStr[i], theLias2[i]);
      tmpArguments[i].trim();
      StringTokenizer tmpArgumentsStr = new StringTokenizer(tmpArguments[i], ",");

      // An empty value leaves this entry's testArguments slot null, its flag false and its period
      // 0.
      if (tmpArgumentsStr.countTokens() == 0) {
        continue;
      }

      String tmpAutoStr = tmpArgumentsStr.nextToken();
      tmpAutoStr = tmpAutoStr.trim();
      if (tmpAutoStr.equalsIgnoreCase("-auto")) {
        useAutoSlugin[i] = true;
      }
      else {
        useAutoSlugin[i] = false;
      }


      String tmpTestArguments = tmpArgumentsStr.nextToken();
      tmpTestArguments = new String(tmpTestArguments.trim());     

      // decrypt password arguments; several encrypted passwords are separated by '|'
      if (tmpTestArguments != null && tmpTestArguments.toLowerCase().indexOf("password") != -1) {
        String tmpTestArgs = "";
        // The list is read as alternating name and value entries, so the loop steps by two.
        ArrayList tmpTestArgsAL = getParameterList(tmpTestArguments);
        if (tmpTestArgsAL != null && !tmpTestArgsAL.isEmpty()) {
          for (int j = 0; j < tmpTestArgsAL.size(); j+=2) {
              String tmpTestArgsName = (String)tmpTestArgsAL.get(j);
              String tmpTestArgsValue = (String)tmpTestArgsAL.get(j+1);                
              if (tmpTestArgsName.toLowerCase().endsWith("password")) {
                String tmpPass = tmpTestArgsValue;
                String tmpPassStr = "";
                // Several encrypted values are decrypted one by one and joined with "~p@ss~". For
                // example "a|b" becomes decrypt(a) + "~p@ss~" + decrypt(b); k marks the first
                // token so no separator leads.
                if (tmpPass.indexOf("|")>-1) {
                  int k = 0;
                  String tmpString = "";
                  StringTokenizer tmpPassAL = new StringTokenizer(tmpPass, "|");
                  while(tmpPassAL.hasMoreTokens()) {
                    String tmpToken = EgCrypt.decrypt(tmpPassAL.nextToken());
                    if(k==0) {
                      tmpPassStr = tmpToken;
                    }
                    else {
                      tmpPassStr = tmpPassStr + "~p@ss~" + tmpToken;
                    }
                    k++;
                  }                  
                }
                else {
                  tmpPassStr = EgCrypt.decrypt(tmpPass);
                }
                tmpTestArgsValue = tmpPassStr;
              }
              // Rebuilds the string as "name value name value " with the last space removed by the
              // trim below.
              tmpTestArgs = tmpTestArgs + tmpTestArgsName + " " + tmpTestArgsValue + " ";
          }
          tmpTestArguments = tmpTestArgs.trim();
        }
      }     

      testArguments[i] = tmpTestArguments;


      // A missing or non-numeric third token falls back to 300 seconds.
      try {
        int measurePeriodInt = Integer.parseInt(tmpArgumentsStr.nextToken().trim());
        measurePeriods[i] = measurePeriodInt;
      }
      catch (Exception e) {
        measurePeriods[i] = 300;
      }
    }

    // Only names listed in nameUniqs are handled. Their entries are the variables whose key begins
    // with the test name followed by ":".
    for (int i = 0; i < testName.length; i++) {
      if (nameUniqsList.contains(testName[i])) {
        String testNameStr = testName[i];
        ArrayList tmpTestArguments = new ArrayList();
        ArrayList tmpMeasurePeriods = new ArrayList();

        for (int j = 0; j < theLias2.length; j++) {

          if (theLias2[j].startsWith(testName[i] + ":")) {
            // Auto-flagged entries whose arguments contain " $" are left out.
            if (useAutoSlugin[j] && (testArguments[j].indexOf(" $") >= 0)) {
              continue;
            }
            tmpTestArguments.add(testArguments[j]);
            tmpMeasurePeriods.add(new Integer(measurePeriods[j]));
          }
        }

        // With no usable entries, nothing is recorded or started for this test.
        if (tmpTestArguments.size() == 0) {
          continue;
        }
        
        String[] allTestArguments = new String[tmpTestArguments.size()];
        for (int j = 0; j < tmpTestArguments.size(); j++) {
          allTestArguments[j] = (String) tmpTestArguments.get(j);
        }

        Object[] tmpMeasurePeriodsOA = tmpMeasurePeriods.toArray();
        // Keeps the smallest period among the entries. For example, periods 300, 60 and 120 give
        // 60, stored below as 60000 ms.
        int smallestMeasurePeriod = (int) (Integer) tmpMeasurePeriodsOA[0]
                                    ;
        if (tmpMeasurePeriodsOA.length > 1) {
          for (int j = 1; j < tmpMeasurePeriodsOA.length; j++) {
            if ((int) (Integer) tmpMeasurePeriodsOA[j] < smallestMeasurePeriod) {
              smallestMeasurePeriod = (int) (Integer) tmpMeasurePeriodsOA[j];
            }
          }
        }

        // The maps are updated before the running check, so a running test's arguments and period
        // are refreshed for a later restartTester.
        argumentsForTest.put(testNameStr, allTestArguments);
        synchronized(lastUpdateForTest) {
          lastUpdateForTest.put(testNameStr, new Long(0));
        }
        measurePeriodForTest.put(testNameStr, new Integer(smallestMeasurePeriod * 1000));

        // A test that is already running only has its tmpArray slot marked true; no second tester
        // is built.
        int nameIndex = currentTestNames.indexOf(testNameStr);
        if (nameIndex >= 0) {
          tmpArray.set(nameIndex, new Boolean(true));
          if (debug) {
            System.out.println("Test " + testNameStr + " is already running!");
          }
          continue;
        }
        else {
          if (debug) {
            System.out.println("Test " + testNameStr + " is not running yet!");
          }
          try {
            // The name and slot are added before class loading. A test whose class fails to load
            // therefore still counts as current and is not retried on the next call.
            currentTestNames.add(testNameStr);
            tmpArray.add(new Boolean(true));
            if (debug) {
              System.out.println("ADDING " + testName[i]);
            }
            // Only java and jre modes create a tester; other modes are just recorded as current.
            if (testMode[i].equalsIgnoreCase("java") || testMode[i].equalsIgnoreCase("jre")) {
              Object test = null;
              Constructor c = null;

              String testMainClassName = testClass[i];
              String tmpTestNameStr2 = new String(testNameStr);
              // The tester class must have a public constructor taking (ThreadGroup, String,
              // EgMainAgent, String, String, Long).
              Class logClass = Class.forName(testMainClassName);
              Class argType1 = Class.forName("java.lang.ThreadGroup");
              Class argType2 = Class.forName("java.lang.String");
              Class argType3 = Class.forName("EgMainAgent");
              Class argType4 = Class.forName("java.lang.String");
              Class argType5 = Class.forName("java.lang.String");
              Class argType6 = Class.forName("java.lang.Long");
              c = logClass.getConstructor(new Class[] { argType1, argType2, argType3, argType4, argType5, argType6 });
              Long tmpLPeriod = new Long(lperiod);

              test = c.newInstance(new Object[] {group, tmpTestNameStr2, this, mgrIp, port, tmpLPeriod});
              testerForTest.put(tmpTestNameStr2, test);

              // Looks up startTester(String[], Integer) and passes the period in milliseconds. If
              // it fails, the error is logged, but the tester stays in testerForTest and is still
              // counted.
              Class[] usedClasses = new Class[] { Class.forName("[Ljava.lang.String;"),
                  Class.forName("java.lang.Integer")};
              Object[] parArgs = new Object[2];
              parArgs[0] = allTestArguments;
              parArgs[1] = new Integer(smallestMeasurePeriod * 1000);
              try {
                Method currentMethod = logClass.getMethod("startTester", usedClasses);
                currentMethod.invoke(test, parArgs);
              }
              catch (Exception e) {
                logToErrorFile("Warn", entity, e.toString());
                e.printStackTrace();
              }

              synchronized (this) {
                runningTesters++;
                executingTests = true;
              }

              // Pauses between tester starts.
              try {
                Thread.currentThread();
                Thread.sleep(testerSuspendPeriod);
              }
              catch (Exception e) {}
            }
          }
          catch (Exception e) {
            logToErrorFile("WARN", entity, e.toString());
          }
        }
      }
    }
    return executingTests;
  }

  /**
   * Sleeps with interruption checking enabled.
   */
  private void threadSleep(long period) {
    threadSleep(period, true);
  }

  /**
   * Cuts the wait into slices of at most stampPeriod. For 720000 ms it sleeps 300000, then 300000,
   * then a final 120000. Before each slice it writes the time stamp when five minutes have passed
   * and starts recovery once.
   */
  private void threadSleep(long period, boolean checkInterrupt) {
    while(true) {
      long currentTime = System.currentTimeMillis();
      if((currentTime - prev_stamp) >= stampPeriod) {
        if(!toRestart)
          writeCurrentLocalTime(currentTime);
        prev_stamp = currentTime;

        if(!recoveryStarted) {
          startRecovery();
          recoveryStarted = true;
        }
      }
      // The last slice returns from here. isInterrupted is cleared only when a longer wait is cut
      // short by it.
      if(period <= stampPeriod) {
        suspendTesterForPeriod(period, checkInterrupt);
        return;
      }
      suspendTesterForPeriod(stampPeriod, checkInterrupt);

      if(isInterrupted)
        break;

      // Shrinks the remaining wait by one slice before the next pass.
      period -= stampPeriod;
    }

    // Cleared under syncFlag.
    synchronized(syncFlag) {
      isInterrupted = false;
    }
  }

  /**
   * Spreads the base period by ±20% using getRandom. With base 300 and rand 0.5 it returns 240 +
   * 0.5 × 120 = 300.
   */
  public long getNextPeriod(int basePeriod) {
    double spreading = 0.2;
    double maxTestPeriod = basePeriod*(1.0 + spreading);
    double minTestPeriod = basePeriod*(1.0 - spreading);

    double rand = getRandom();
    return (long)(minTestPeriod + rand*(maxTestPeriod - minTestPeriod));
  }

  /**
   * Measures from the max toward the min, so rand 0 gives the max. With min 100, max 200 and rand
   * 0.25 it returns 200 − 25 = 175.
   */
  public long getNextPeriod(double minTestPeriod, double maxTestPeriod) {

    double rand = getRandom();
    return (long)(maxTestPeriod + rand*(minTestPeriod - maxTestPeriod));
  }

  /**
   * Copies the manager-side topology file to the agent-side path and returns the transfer's
   * success flag.
   */
  public boolean getNewTopologyFile() {
    boolean connectFlag;
    connectFlag = getHttpFileFromMgr(configInfo.getTopologyFile(remote),
                                     configInfo.getTopologyFile(local));
    return connectFlag;
  }

  private boolean checkForTimeout(com.eg.ConnectionThread thread) {
    return checkForTimeout(thread, true);
  }

  /**
   * Polls the worker in 250 ms sleeps and returns true as soon as done is set. It returns false
   * after stopping the worker once the timeout is used up, when the clock moves backwards, or when
   * no time remains.
   */
  private boolean checkForTimeout(com.eg.ConnectionThread thread, boolean checkInterrupt) {
    // The response timeout is never below three minutes.
    long responseCodeTimeout = configInfo.getResponseCodeTimeout;
    if(responseCodeTimeout < 3*com.eg.EgConfigInfo.msecPerMin)
      responseCodeTimeout = 3*com.eg.EgConfigInfo.msecPerMin;
    long totalPeriod = 0;
    long correctionPeriod = 250;
    long tmpPeriod = 250;

    while(true) {
      long tmpStamp = System.currentTimeMillis();
      threadSleep(tmpPeriod, checkInterrupt);
      if(thread.done) return true;

      // Adds the measured time rather than the requested slice, so oversleeping counts against the
      // timeout.
      long tmpDelta = System.currentTimeMillis() - tmpStamp;

      totalPeriod += tmpDelta;
      if(totalPeriod >= responseCodeTimeout) {
        // Interrupts first and yields so the worker can react, then stops it.
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
      // A negative delta means the system clock went back, so the wait is abandoned.
      if(tmpDelta < 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }

      // Shortens the last slice to what remains. With a 180000 ms timeout and 179900 elapsed it
      // sleeps 100 ms.
      tmpPeriod = correctionPeriod;
      if(responseCodeTimeout - totalPeriod < tmpPeriod)
        tmpPeriod = responseCodeTimeout - totalPeriod;
      if(tmpPeriod <= 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
    }
  }

  /**
   * Applies the same timeout logic to a jar download thread.
   */
  private boolean checkForTimeout(downloadJarFile thread, boolean checkInterrupt) {
    long responseCodeTimeout = configInfo.getResponseCodeTimeout;
    if(responseCodeTimeout < 3*com.eg.EgConfigInfo.msecPerMin)
      responseCodeTimeout = 3*com.eg.EgConfigInfo.msecPerMin;
    long totalPeriod = 0;
    long correctionPeriod = 250;
    long tmpPeriod = 250;

    while(true) {
      long tmpStamp = System.currentTimeMillis();
      threadSleep(tmpPeriod, checkInterrupt);
      if(thread.done) return true;
      long tmpDelta = System.currentTimeMillis() - tmpStamp;

      totalPeriod += tmpDelta;
      if(totalPeriod >= responseCodeTimeout) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
      if(tmpDelta < 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }

      tmpPeriod = correctionPeriod;
      if(responseCodeTimeout - totalPeriod < tmpPeriod)
        tmpPeriod = responseCodeTimeout - totalPeriod;
      if(tmpPeriod <= 0) {
        thread.interrupt();
        Thread.currentThread();
        Thread.yield();
        thread.stop();
        return false;
      }
    }
  }


  /**
   * Loops until the manager returns a usable code. Code 0 exits the process. Codes 2, 3 and
   * negatives wait and back off; a negative code returns at once when cluster support is on. Any
   * other code resets the back-off and is returned.
   */
  private int validateAgent() {
    int result = -1;
    while(true) {
      int valid = timer.isValid(ipStr);
      // Stamped after each attempt; the back-off cap check below uses it.
      lastConnectionTime = System.currentTimeMillis();
      if(valid == 0) {
        logToErrorFile("ERROR", entity, "Incompatible product version! " +
                       "Please check your Product License...");
        System.exit(-1);
      }
      else if (valid == 2) {

        logToErrorFile("WARN", entity, "Applications executing on this server are not currently monitored by " +
                       " the manager. Waiting ... " + ipStr);

        // An unmonitored external or remote agent that is not the manager's default registers
        // itself with a nickname before waiting.
        String agentType = EgConfigureAgent.getAgentType();
        String mgrDefaultAgent = EgConfigureAgent.getMgrDefaultAgent();
        String cliEmulationStatus = EgConfigureAgent.getCliEmuStatus();

        // Null, blank or "false" are treated as "no".
        if(mgrDefaultAgent == null || mgrDefaultAgent.trim().length() == 0){
          mgrDefaultAgent = "no";
        }else if (mgrDefaultAgent.equalsIgnoreCase("false")){
          mgrDefaultAgent = "no";
        }

        if(cliEmulationStatus == null || cliEmulationStatus.trim().length() == 0){
          cliEmulationStatus = "no";
        }else if (cliEmulationStatus.equalsIgnoreCase("false")){
          cliEmulationStatus = "no";
        }
        
        if( agentType != null && 
           (agentType.equalsIgnoreCase("external") || agentType.equalsIgnoreCase("remote")) &&
           (mgrDefaultAgent.equalsIgnoreCase("no"))){

           String installDir = EgInstallInfo.getInstallDir();
           IniFile nickFile = new IniFile(installDir + "/agent/config/eg_nick.ini");
           String nickArray = nickFile.getValue("NICKNAME", "Nick");

           String nick = "";
           String group = "";
           // The nickname is the text before the first ':' in eg_nick.ini. Without that entry it
           // is the host name cut to 32 characters.
           if((nickArray == null) || (nickArray.trim().length() == 0)) {
             nick = hostName;
             if(nick.length() >32)
                 nick = nick.substring(0,32);
           }else {
               int sep = nickArray.indexOf(":");
               if(sep != -1){
                 nick = nickArray.substring(0,sep);
               }else
                 nick = nickArray;
           }

           timer.registerAgentOnTheManager(agentType, hostName, nick, uaid, cliEmulationStatus);
       }

        // Here the wait happens before the period grows.
        threadSleep(sleepPeriod);
        try {
          String chgStr = new EgTesterInfo(local).getValueFor("AGENT_SETTINGS", "IncreaseAgentSleepTimeAfter");
          sleepTimeIncreaseAfterDays = Integer.parseInt(chgStr);
        }
        catch(Exception eChg) {
          sleepTimeIncreaseAfterDays = 2;
        }
        long startTime = readAgentStartTime(agentStartTime);
        // After the configured uptime the cap is one hour; before it, 10 minutes. For example,
        // 500000 ms grows to 750000, which is cut to 600000 early on but kept later.
        if(lastConnectionTime - startTime > sleepTimeIncreaseAfterDays * EgConfigInfo.msecPerDay) {
          sleepPeriod = (long)(sleepPeriod*1.5);
          if(sleepPeriod > EgConfigInfo.msecPerHour)
            sleepPeriod = EgConfigInfo.msecPerHour;
        }
        else {
          sleepPeriod = (long)(sleepPeriod*1.5);
          if(sleepPeriod > 600000L)
            sleepPeriod = 600000L;
        }
        totalSleepPeriod += sleepPeriod;
        checkIpAddress();
      }
      else if(valid < 0) {
        // In cluster mode an unreachable manager is reported to the caller at once, without
        // sleeping.
        if(EgInstallInfo.isClusterSupported) {
          result = valid;
          break;
        }
        logToErrorFile("WARN", entity, "Manager could not be contacted. Waiting ...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long)(sleepPeriod*1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
          sleepPeriod = EgConfigInfo.msecPerHour;
        checkIpAddress();
      }
      else if(valid == 3) {
        logToErrorFile("ERROR", entity, "Invalid unique agent ID...");
        threadSleep(sleepPeriod);
        totalSleepPeriod += sleepPeriod;
        sleepPeriod = (long)(sleepPeriod*1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
          sleepPeriod = EgConfigInfo.msecPerHour;
      }
      else {
        // Success restores the initial wait and clears the accumulated total.
        sleepPeriod = configInfo.initialSleepPeriod;
        totalSleepPeriod = 0;
        result = valid;
        break;
      }
    }
    return result;
  }

  /**
   * Resets the back-off the same way a successful validation does.
   */
  private void reinitSleepTimes() {
    sleepPeriod = configInfo.initialSleepPeriod;
    totalSleepPeriod = 0;
  }

  /**
   * Performs one check without retrying; only code 0 is acted on, by exiting.
   */
  private void checkLicense() {
    int valid = timer.isValid(ipStr);
    lastConnectionTime = System.currentTimeMillis();
    if(valid == 0) {
      logToErrorFile("ERROR", entity, "Incompatible product version! " +
                     "Please check your Product License...");
      System.exit(-1);
    }
  }
  
  /**
   * Replaces an existing tester only when the new period is at least nine times its measurePeriod;
   * otherwise it returns. A name with no tester yet goes straight to creation from the testNames,
   * testClasses and testModes arrays.
   */
  private void restartTester(String testerName, long smallestMeasurePeriod) {
    if(testNames == null) return;

    if(testerForTest.containsKey(testerName)) {
      Object testerObj = testerForTest.get(testerName);
      EgTester currentTester = (EgTester)testerObj;

      // For example, with measurePeriod 60000 an argument of 540000 triggers a restart, while
      // 500000 returns.
      if(smallestMeasurePeriod >= currentTester.measurePeriod * 9) {

        // Stops and drops every test the tester holds before the thread itself is stopped.
        if(currentTester.tests != null) {
          for(int j = 0; j < currentTester.tests.length; j++) {
            if(currentTester.tests[j] != null) {
              currentTester.tests[j].stopTest();
              currentTester.tests[j] = null;
            }
          }
          currentTester.tests = null;
        }

        // Two rounds of interrupts. While inSync holds, each round tries up to 10 times with 500
        // ms pauses, so the wait is at most about 10 seconds.
        for(int i = 0; i < 2; i++) {
          if(currentTester.inSync) {
            for(int k = 0; k < 10; k++) {
              try {
                currentTester.interrupt();
              }
              catch(Exception etm){}
              try {
                Thread.currentThread();
                Thread.sleep(testerSuspendPeriod);
              }
              catch(Exception e) {}

              if(!currentTester.inSync) {
                break;
              }
            }
          }
          else {
            try {
              currentTester.interrupt();
            }
            catch(Exception etm){}
            try {
              Thread.currentThread();
              Thread.sleep(testerSuspendPeriod);
            }
            catch(Exception e) {}
          }
        }

        // Removes this tester's entries from the shared sync maps before stopping its thread.
        EgTester.dataFileSync.remove(testerName);
        EgTester.threshFileSync.remove(testerName);

        ((Thread)testerObj).stop();
      }
      else {
        return;
      }
    }

    for(int i = 0; i < testNames.length; i++) {
      // Names are matched case-insensitively, and only the first java or jre match is rebuilt.
      if(testNames[i].equalsIgnoreCase(testerName)) {
        if(testModes[i].equalsIgnoreCase("java") || testModes[i].equalsIgnoreCase("jre")) {
          try {
            Object test = null;
            Constructor c = null;

            String testMainClassName = testClasses[i];
            String tmpTestNameStr2 = new String(testerName);
            Class logClass = Class.forName(testMainClassName);
            Class argType1 = Class.forName("java.lang.ThreadGroup");
            Class argType2 = Class.forName("java.lang.String");
            Class argType3 = Class.forName("EgMainAgent");
            Class argType4 = Class.forName("java.lang.String");
            Class argType5 = Class.forName("java.lang.String");
            Class argType6 = Class.forName("java.lang.Long");
            c = logClass.getConstructor(new Class[]{argType1, argType2, argType3, argType4, argType5, argType6});
            Long tmpLPeriod = new Long(lperiod);

            test = c.newInstance(new Object[] {group, tmpTestNameStr2, this, mgrIp, port, tmpLPeriod});
            testerForTest.put(testerName, test);

            Class[] usedClasses = new Class[] { Class.forName("[Ljava.lang.String;"),
                Class.forName("java.lang.Integer")};
            Object[] parArgs = new Object[2];
            // Reuses the arguments and millisecond period that testGenerator stored for this name.
            parArgs[0] = (Object[])argumentsForTest.get(testerName);
            parArgs[1] = (Integer)measurePeriodForTest.get(testerName);
            try {
              Method currentMethod = logClass.getMethod("startTester", usedClasses);
              currentMethod.invoke(test, parArgs);
              return;
            }
            catch(Exception e) {
              logToErrorFile("Warn", entity, e.toString());
              e.printStackTrace();
              return;
            }
          }
          catch(Exception e) {e.printStackTrace();}
        }
      }
    }
  }
}
