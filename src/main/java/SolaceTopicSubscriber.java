/*
 * Subscribes to a Solace broker's statistics topics and appends each text message to one of eight
 * rotating log files, chosen by the message's leading JSON key. main builds subscribers in an
 * endless loop. The constructor reads credentials and a size limit from an ini file, then calls
 * connect, which blocks until the consumer reports an exception or setup fails. Each time connect
 * returns, main builds a fresh instance and so reconnects. The message listener passes matching
 * text to printOut, which adds a timestamp and hands it to the debugLogToFileN method for that
 * path; each of those rotates its file into ".1" and ".2" backups before appending.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.solacesystems.jcsmp.BytesXMLMessage;
import com.solacesystems.jcsmp.JCSMPException;
import com.solacesystems.jcsmp.JCSMPFactory;
import com.solacesystems.jcsmp.JCSMPProperties;
import com.solacesystems.jcsmp.JCSMPSession;
import com.solacesystems.jcsmp.TextMessage;
import com.solacesystems.jcsmp.Topic;
import com.solacesystems.jcsmp.XMLMessageConsumer;
import com.solacesystems.jcsmp.XMLMessageListener;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

/**
 * Each instance holds one session for its whole life and does all its work inside the constructor.
 * The first-time flags and credentials belong to the instance. The size limit, formatter and file
 * paths are static, so they are shared by every instance main creates.
 */
public class SolaceTopicSubscriber {

    /**
     * Eight of these paths name the live log files that printOut compares against. Each one is
     * also the base name for its ".1" and ".2" backups. All of them are built from the install
     * directory when the class loads, so they do not change while the program runs.
     */
    private static String DEBUG_LOG_LOCATION1 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceMsgVPNClientStats";
    private static String DEBUG_LOG_LOCATION2 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceMsgVPNStats";
    private static String DEBUG_LOG_LOCATION3 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceSystemStats";
    private static String DEBUG_LOG_LOCATION4 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceMsgSpoolStats";
    private static String DEBUG_LOG_LOCATION5 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceSystemClientStats";
    private static String DEBUG_LOG_LOCATION6 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceQueueRateStats";
    private static String DEBUG_LOG_LOCATION7 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceSysQueueStats";
    private static String DEBUG_LOG_LOCATION8 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceMsgVPNQueueStats";
    /**
     * printOut has no branch for this path, so passing it to printOut writes nothing.
     */
    private static String DEBUG_LOG_LOCATION9 = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceExceptions";

    /**
     * Multiplier from megabytes to bytes: 1024 * 1024 = 1048576.
     */
    private static double MB_TO_BYTES = 1024 * 1024;
    /**
     * Holds the parsed Size_In_MB value. Because it is static, an instance whose ini has no usable
     * key keeps the value an earlier instance set.
     */
    private static double DEBUG_LOG_FILE_SIZE_IN_MB = 0;
    /**
     * In bytes. For example, Size_In_MB=5 gives 5 * 1048576 = 5242880.
     * When the size is never set it stays 0, and since any length is >= 0, every write then
     * rotates the file first.
     */
    private static double debugLogSizeLimitInBytes = 0;
    /**
     * Timestamp pattern put in front of every logged line: day/month/year followed by 24-hour time
     * with seconds.
     */
    private static String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
    /**
     * One formatter shared by all instances and all eight writers; only printOut calls it.
     */
    private static SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Only onException clears this flag. While it stays true, the wait loop in connect keeps
     * waiting on the latch.
     */
    private boolean runreceiver = true;
    /**
     * One flag per log file, each true until that file's writer runs once. The first write of each
     * instance therefore rotates any file left by an earlier run into ".1" before appending. main
     * builds a new instance after every reconnect, so this rotation also happens after each
     * reconnect.
     */
    private boolean isLog1FirstTime = true;
    private boolean isLog2FirstTime = true;
    private boolean isLog3FirstTime = true;
    private boolean isLog4FirstTime = true;
    private boolean isLog5FirstTime = true;
    private boolean isLog6FirstTime = true;
    private boolean isLog7FirstTime = true;
    private boolean isLog8FirstTime = true;
    /**
     * Read once in the constructor and passed straight to connect as host, user, password and VPN
     * name.
     */
    String hostIP = "";
    String username = "";
    String password = "";
    String messagevpn = "";
    /**
     * Raw Size_In_MB text. The constructor only converts it into the shared byte limit when it is
     * not blank.
     */
    String logFileSize = "";

    /**
     * Settings file under the install directory. The constructor reads HostIP, Username, Password
     * and Message_VPN from section SOLACE_USER_CREDENTIALS, and Size_In_MB from section
     * SOLACE_LOG_FILE.
     */
    IniFile solaceIni = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_agentSolace.ini", true);
    /**
     * Overwritten in the constructor: "windows" when the lower-cased os.name starts with "win",
     * otherwise "linux".
     */
    private String agentOS = "windows";

    /**
     * Reads the settings, sets the OS label and then calls connect, so construction does not
     * finish until the session ends or connecting fails.
     */
    public SolaceTopicSubscriber() {
        hostIP = solaceIni.getValue("SOLACE_USER_CREDENTIALS", "HostIP");
        username = solaceIni.getValue("SOLACE_USER_CREDENTIALS", "Username");
        password = solaceIni.getValue("SOLACE_USER_CREDENTIALS", "Password");
        messagevpn = solaceIni.getValue("SOLACE_USER_CREDENTIALS", "Message_VPN");
        logFileSize = solaceIni.getValue("SOLACE_LOG_FILE", "Size_In_MB");
        // The shared limit changes only when Size_In_MB is present and not blank. Otherwise it
        // keeps its current value, which is 0 the first time.
        if (null != logFileSize && logFileSize.trim().length() > 0) {
            // Trimming lets a value such as " 5 " parse as 5.
            String trimmedSize = logFileSize.trim();
            try {
                DEBUG_LOG_FILE_SIZE_IN_MB = Double.parseDouble(trimmedSize);
            } catch (NumberFormatException ex) {
                // A value that is not a number falls back to 1024 MB, i.e. 1024 * 1048576 =
                // 1073741824 bytes.
                DEBUG_LOG_FILE_SIZE_IN_MB = 1024;
            }
            // For example, "2.5" gives 2.5 * 1048576 = 2621440 bytes. A zero or negative value
            // means every existing file meets the limit.
            debugLogSizeLimitInBytes = DEBUG_LOG_FILE_SIZE_IN_MB * MB_TO_BYTES;
        }

        // The name is lower-cased, so any capitalisation of a name beginning with "win" counts as
        // windows.
        String os = System.getProperty("os.name").toLowerCase();

        if (os.startsWith("win")) {
            agentOS = "windows";
        } else {
            agentOS = "linux";
        }
        // Blocks here. connect returns only after onException, an interruption while waiting, or a
        // setup failure followed by a 15-second pause.
        connect(hostIP, username, password, messagevpn);
    }

    /**
     * Opens a JCSMP session with the given host, user, VPN and password, subscribes to the
     * statistics topic and routes each text message to a log file. It then waits until onException
     * clears runreceiver, and the finally block closes the consumer and the session. An exception
     * anywhere in setup, including a refused connect, lands in the outer handler. That handler
     * sleeps 15 seconds before returning, so main's loop does not retry at once.
     */
    public void connect(String host, String user, String pass, String vpn) {
        try {
            
            System.out.println("SolaceTopicSubscriber1 initializing...");
            final JCSMPProperties properties = new JCSMPProperties();
            properties.setProperty(JCSMPProperties.HOST, host);
            properties.setProperty(JCSMPProperties.USERNAME, user);
            properties.setProperty(JCSMPProperties.VPN_NAME, vpn);
            properties.setProperty(JCSMPProperties.PASSWORD, pass);
            // The trailing ">" is the Solace wildcard for one or more further levels, so this
            // matches every topic under "#STATS".
            final Topic topic = JCSMPFactory.onlyInstance().createTopic("#STATS/>");
            // The session must connect before the consumer is created and the subscription added
            // below.
            final JCSMPSession session = JCSMPFactory.onlyInstance().createSession(properties);
            session.connect();
            System.out.println("Session Connected");

            // The count is one, so the first message or exception brings it to zero and later
            // countDown calls leave it there. After that, each await in the wait loop returns at
            // once and the loop only re-checks runreceiver.
            final CountDownLatch latch = new CountDownLatch(1);
            // Both callbacks share runreceiver and the latch with the wait loop in connect, which
            // is blocked on another thread while they run.
            final XMLMessageConsumer cons = session.getMessageConsumer(new XMLMessageListener() {
                @Override
                public void onReceive(BytesXMLMessage msg) {
                    // Only text messages are considered for logging. Any other message type just
                    // prints a line, but it still counts the latch down.
                    if (msg instanceof TextMessage) {
                        final String text = ((TextMessage) msg).getText();
                        // A text message with a null body is skipped and is not logged.
                        if (text != null) {
                            
                            // Branches are tried in order and the first match wins, so each
                            // message goes to at most one file. Text matching none is dropped.
                            // Each test is against the message's first JSON key; for example, text
                            // beginning {"rates": goes to LOCATION6.
                            if (text.startsWith("{\"slow-subscriber\":")) {
                                try {
                                    // A failure here is printed and the listener carries on,
                                    // reaching the latch count-down below.
                                    printOut(text, DEBUG_LOG_LOCATION1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"total-unique-subscriptions\"")) {
                                try {
                                    // Messages whose first key is total-unique-subscriptions go to
                                    // LOCATION2.
                                    printOut(text, DEBUG_LOG_LOCATION2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"slot-infos\"") || text.startsWith("{\"slots\":")
                                    || text.startsWith("{\"power-redundancy\":") || text.startsWith("{\"active-standby-role\":")
                                    || text.startsWith("{\"os-physical-interface\":") || text.startsWith("{\"current-load\":")
                                    || text.startsWith("{\"mac-address\":")) {
                                // Any of seven leading keys sends the message to the same
                                // LOCATION3 file.
                                try {
                                    printOut(text, DEBUG_LOG_LOCATION3);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"spool-sync-last-failure-reason\"") || text.startsWith("{\"total-messages-currently-spooled\":")) {
                                try {
                                    // Either of two leading keys sends the message to LOCATION4.
                                    printOut(text, DEBUG_LOG_LOCATION4);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"dto-messages-received\":")) {
                                try {
                                    // Messages starting with the dto-messages-received key go to
                                    // LOCATION5.
                                    printOut(text, DEBUG_LOG_LOCATION5);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"rates\":")) {
                                try {
                                    // Messages starting with the rates key go to LOCATION6.
                                    // Because this branch comes earlier, such a message never
                                    // reaches the contains test below.
                                    printOut(text, DEBUG_LOG_LOCATION6);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.contains("{\"high-water-mark-in-mb\":")) {
                                try {
                                    // This branch alone uses contains, so the key may sit anywhere
                                    // in the text. It is reached only when none of the earlier
                                    // prefixes matched; a message that starts with {"rates": and
                                    // also holds this key still goes to LOCATION6.
                                    printOut(text, DEBUG_LOG_LOCATION7);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (text.startsWith("{\"total-egress-flows\":")) {
                                try {
                                    // Last branch. Text that fails it falls through to the
                                    // count-down without being written anywhere.
                                    printOut(text, DEBUG_LOG_LOCATION8);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        System.out.println("Message received.");
                    }
                    // Runs for every message, whether matched, unmatched or not text.
                    latch.countDown();
                }

                @Override
                public void onException(JCSMPException e) {
                    // The count-down here lets a waiting loop wake and see runreceiver go false,
                    // so it exits and the session is closed.
                    System.out.println("[" + (new Date()) + "] *** Consumer received exception ***");
                    latch.countDown();
                    runreceiver = false;
                }
            });

            // The subscription is added after the consumer and its listener exist. The listener
            // receives nothing until cons.start below.
            session.addSubscription(topic);
            System.out.println("Connected. Awaiting message...");
            cons.start();
            try {
                // The loop condition is re-checked after each await, and it turns false only in
                // onException.
                while (runreceiver) {
                    latch.await();
                }
                // block here until message received
            } catch (Exception e) {
                // An interruption while waiting lands here and also ends the wait; the finally
                // block below still runs.
                e.printStackTrace();
                System.out.println("I was awoken while waiting");
            } finally {
                // Closes the consumer before the session, whatever ended the wait. connect then
                // returns to the constructor, and main builds the next instance.
                System.out.println("Closing Connection and Session");
                cons.close();
                session.closeSession();
            }
        } catch (Exception ex) {
            // Reached when creating the session, connecting, subscribing or starting fails, and
            // also when closing in the finally block fails. The pause spaces out main's attempts
            // to open new sessions.
            try {
                System.out.println("Exception occured in connect method >> so we will try to reconnect after 15 seconds!!!");
                Thread.sleep(15000);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }

    /**
     * Prefixes the text with " >> [ ", the formatted current time, " ] : >> ", and forwards it to
     * the writer whose path equals inputLogFile, along with the shared byte limit. For example,
     * {"rates":...} with LOCATION6 becomes " >> [ <time> ] : >> {"rates":...}" in debugLogToFile6.
     * A null path, or a path equal to none of the eight, writes nothing.
     */
    public void printOut(String text, String inputLogFile) {

        // The ifs are separate, but the eight paths are distinct strings, so at most one writer
        // runs for each call.
        if (null != inputLogFile) {
            if (inputLogFile.equals(DEBUG_LOG_LOCATION1)) {
                debugLogToFile1(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION2)) {
                debugLogToFile2(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION3)) {
                debugLogToFile3(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION4)) {
                debugLogToFile4(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION5)) {
                debugLogToFile5(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION6)) {
                debugLogToFile6(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION7)) {
                debugLogToFile7(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
            if (inputLogFile.equals(DEBUG_LOG_LOCATION8)) {
                debugLogToFile8(" >> [ " + MY_SDF.format(new Date()) + " ] : >> " + text, debugLogSizeLimitInBytes);
            }
        }
    }

    /**
     * Appends one line to LOCATION1, rotating first when needed. Rotation deletes any ".2",
     * renames ".1" to ".2" and renames the live file to ".1", which keeps at most three
     * generations. It rotates on each instance's first call if the file exists, and on every call
     * where the file is already at or above debugLogSizeLimit bytes. For example, with a limit of
     * 2621440, a 2621500-byte file becomes ".1" and this line starts a new file. debugLogToFile2
     * to 8 repeat these steps with their own path and flag.
     */
    public void debugLogToFile1(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION1;
            File logFile = new File(debugLogFilePath);
            // First call for this instance: rotate whatever an earlier run left, without checking
            // its size.
            if (isLog1FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    // The order matters. The old ".2" is removed before ".1" takes its name, and
                    // ".1" is moved before the live file is renamed onto it.
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                // Cleared whether or not a file existed, so later calls rotate only by size.
                isLog1FirstTime = false;
            }
            // exists and length query the disk on each call. After the first-time rotation above,
            // this check normally finds no file and skips the size test.
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // Both sides are in bytes. A file exactly at the limit rotates as well.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                // The true flag opens in append mode. If the path was just rotated away,
                // FileWriter creates a new empty file.
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                // Opening failed, so pw is still null here. The line is dropped and the method
                // returns without recording the failure.
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Any other exception, such as one raised while rotating, is written to this same file
            // by calling the method again with the exception's text.
            debugLogToFile1("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same rotate-then-append steps as debugLogToFile1, applied to LOCATION2 and guarded by
     * isLog2FirstTime.
     */
    public void debugLogToFile2(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION2;
            File logFile = new File(debugLogFilePath);
            if (isLog2FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                // From here on, this file rotates only when it reaches the size limit.
                isLog2FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // With the fallback limit of 1073741824 bytes, the file rotates once it holds at
                // least 1 GB.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                // Each call opens and closes its own writer, so no file handle is held between
                // messages.
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Reports the exception into LOCATION2 itself through a recursive call.
            debugLogToFile2("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION3, the file shared by the seven system keys in the
     * listener.
     */
    public void debugLogToFile3(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION3;
            File logFile = new File(debugLogFilePath);
            if (isLog3FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                // Cleared after the startup rotation, so a second message in this instance appends
                // unless the size limit is reached.
                isLog3FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                // Opens LOCATION3 in append mode after any rotation above.
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            debugLogToFile3("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION4, guarded by isLog4FirstTime.
     */
    public void debugLogToFile4(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION4;
            File logFile = new File(debugLogFilePath);

            if (isLog4FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                isLog4FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // A file below the limit is left in place and the new line is appended to it.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Exceptions are written back into LOCATION4 by a recursive call.
            debugLogToFile4("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION5, guarded by isLog5FirstTime.
     */
    public void debugLogToFile5(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION5;
            File logFile = new File(debugLogFilePath);

            if (isLog5FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                isLog5FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // For example, with a limit of 5242880, a 5242880-byte file rotates, while one of
                // 5242879 bytes gets the line appended.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Exceptions are written back into LOCATION5 by a recursive call.
            debugLogToFile5("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION6, which receives messages starting with the rates
     * key.
     */
    public void debugLogToFile6(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION6;
            File logFile = new File(debugLogFilePath);

            if (isLog6FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                isLog6FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // Rotation happens before the write, so a single line can push the live file past
                // the limit until the next call.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Exceptions are written back into LOCATION6 by a recursive call.
            debugLogToFile6("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION7, which receives any otherwise unmatched message
     * containing the high-water-mark-in-mb key.
     */
    public void debugLogToFile7(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION7;
            File logFile = new File(debugLogFilePath);

            if (isLog7FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                isLog7FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // The length reflects the file on disk, including lines written by earlier
                // instances if it was not rotated.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }
            try {
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Exceptions are written back into LOCATION7 by a recursive call.
            debugLogToFile7("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Same steps as debugLogToFile1 for LOCATION8, the last branch of the listener, guarded by
     * isLog8FirstTime.
     */
    public void debugLogToFile8(String string, double debugLogSizeLimit) {
        try {
            PrintWriter pw = null;
            String debugLogFilePath = DEBUG_LOG_LOCATION8;
            File logFile = new File(debugLogFilePath);

            if (isLog8FirstTime) {
                if (logFile.exists()) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
                isLog8FirstTime = false;
            }
            if (logFile.exists()) {
                boolean doZip = false;
                double logFileSizeLimit = debugLogSizeLimit;
                // The test is the same as in the other writers; only the path and the first-time
                // flag differ.
                if (logFile.length() >= logFileSizeLimit) {
                    doZip = true;
                }
                if (doZip) {
                    String tempLogFileName = debugLogFilePath + ".1";
                    File tempLogFile = new File(tempLogFileName);
                    if (tempLogFile.exists()) {
                        String tempLogFileNameForMaxBackUpFile = debugLogFilePath + ".2";
                        File tempLogFileForMaxBackUpFile = new File(tempLogFileNameForMaxBackUpFile);
                        if (tempLogFileForMaxBackUpFile.exists()) {
                            tempLogFileForMaxBackUpFile.delete();
                        }
                        EgInstallInfo.fileRename(tempLogFileName, tempLogFileNameForMaxBackUpFile);
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    } else {
                        EgInstallInfo.fileRename(debugLogFilePath, tempLogFileName);
                    }
                }
            }

            try {
                pw = new PrintWriter(new FileWriter(debugLogFilePath, true));
            } catch (Exception e) {
                if (pw != null) {
                    pw.close();
                }
                pw = null;
                return;
            }
            pw.println(string);
            pw.close();
        } catch (Exception e) {
            // Exceptions are written back into LOCATION8 by a recursive call.
            debugLogToFile8("[debugLogToFile] : Exception is : " + e.toString(), debugLogSizeLimit);
        }
    }

    /**
     * Runs forever. Each pass builds a subscriber whose constructor blocks in connect until its
     * session ends, then loops to build another. An exception that escapes the constructor is
     * printed with a timestamp, and the loop continues at once without any pause. Setup failures
     * inside connect are caught there and already add a 15-second pause.
     */
    public static void main(String[] args) {
        while (true) {
            try {
                System.err.println("********SolaceTopicSubscriber started at " + new Date());
                SolaceTopicSubscriber subscriber = new SolaceTopicSubscriber();
            } catch (Exception ex) {
                System.err.println(ex.toString() + " Exception SolaceTopicSubscriber at " + new Date());
                ex.printStackTrace();
            }
        }
    }
}
