/*
 * Constructor for the agent's main class, which brings the agent up against its manager in a fixed
 * order. It checks the command line and takes the manager address, port, SSL and proxy settings
 * from it, unless eg_setup.ini already holds them. It publishes those settings through static
 * fields and EgManagerInfo, then blocks in retry loops until the agent's clock syncs with the
 * manager. Next it gets a nick (in the MSP model), builds the ipStr identity string, validates the
 * agent and fetches the manager ini. Last, it uploads agent info, starts the uploader threads and
 * starts itself.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgConfigInfo;
import com.eg.EgManagerInfo;
import com.eg.EgSetupInfo;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The constructor stores the new instance in the static `me`, and most connection settings live in
 * static fields so other classes can read them after construction.
 */
public class EgMainAgent extends EgAgentCommon {
  /**
   * A nick returned by the manager that appears in this list is treated as invalid by the nick
   * loop in the constructor.
   */
  public static ArrayList errorList = new ArrayList();
  /**
   * Serves as the lock object for the lazy creation of mgrUpload in the constructor, so a second
   * caller reuses the existing uploader.
   */
  public static String syncMgrUpload = new String("kimu");
  public static EgMainAgent me = null;
  /**
   * Proxy and authentication flags come either from the command line on first setup or from
   * eg_setup.ini, and are copied into EgManagerInfo.
   */
  public static boolean isProxySet = false;
  public static boolean isAuthenticationRequired = false;
  public static String proxyHost;
  public static String proxyPort;
  public static String proxyUsername = null;
  public static String proxyPassword = null;
  /**
   * Set from timer.getEncryption() only after the manager ini step.
   */
  public static boolean isEncryptionRequired = false;
  public long lastErrorFileChangeTime = 0;
  public String ipList;
  public long sleepPeriod;
  public boolean highSecurity = false;
  
  public com.eg.EgConfigInfo  configInfo;
  public String local	    = "agent";
  public String remote	    = "manager";

  private String entity     = "EgMainAgent";
  public static String mgrIp    = null;
  public static String port     = "8080";
  private String egAgentTempConfigFile;
  /**
   * Computed at field initialization, so it is already set when the constructor body runs.
   */
  public String  hostName = EgInstallInfo.getHostName(true);
  public static String  fqdn     = null;
  public static String  ipAddresses[] = null;
  public static String  ipStr = "";
  public String idDigestStr = null;

  /**
   * Both periods come from EgConfigInfo (retryPeriod and agentUpdatePeriod), not from the
   * -speriod/-lperiod words in the usage text.
   */
  private long speriod;
  private long lperiod;
  public String  configFile[];
  public String  testInfoFile;
  /**
   * Two slots, parallel to configFile: index 0 is the agent config, index 1 is the topology
   * config.
   */
  public long       configUpdateTime[];
  public long    lastUpdateTime;
  private EgDateInfo dateInfo;
  /**
   * The topology config is added before the agent config.
   */
  public java.util.ArrayList filesToUpdate = new ArrayList();
  public EgAgentTimer timer;
  private long lastTimerUpdate = 0;
  private long lastEncryptUpdate = 0;
  public String osType = "";
  private boolean useNick = false;
  private String nickName = null;
  private String[] allNicks = null;
  public static EgMgrUpload mgrUpload = null;
  public static String sslFlag = null;
  private long downloadTestInterval = 0;
  public long downloadMgrConfigFileTime;
  AgentClusterHelper helper = null;
  private   UploadAgentInfo uploadAgentInfo = null;
  /**
   * Compares version strings lexicographically, e.g. "1.8.0" vs "1.5": '8' > '5', so this is true.
   */
  public static boolean java15Version = System.getProperty("java.version").compareTo("1.5")>=0;
  public static EgVmAgentThread VmAgentUpgThread = null;
  /**
   * ip_sep joins the addresses and nicks in ipStr; ipV6Identifier is prefixed to the finished
   * ipStr.
   */
  public static String ip_sep = null;
  public static String ipV6Identifier = null;
  public static String uaid = null;
  /**
   * The value "msp" switches on the manager-assigned nick negotiation in the constructor.
   */
  public static String mgrModel="enterprise";


  public EgMainAgent (String[] args) {
    // Lexicographic string comparison, e.g. "17.0.2" vs "15": '7' > '5', so TLSv1.3 is added to
    // the allowed protocols.
    if(System.getProperty("java.version").compareTo("15") > 0){
         System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
    }else{
         System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
    }
    // Set before any other step, so code called from the rest of this constructor can already
    // reach the instance through `me`.
    me = this;
    logToErrorFile("INFO", entity, "Started at " + new Date());
    // Three hours expressed in milliseconds.
    downloadTestInterval = 3 * EgConfigInfo.msecPerHour;
    // Delete eg_vm.ini and eg_vcentermapping.ini
    try {
      // Both mapping files under agent/logs are removed at each start; any failure is ignored.
      File egvminiFile = new File(new String(EgInstallInfo.getInstallDir() + "/agent/logs/eg_vm.ini"));
      if (egvminiFile != null && egvminiFile.exists()) {
        egvminiFile.delete();
      }

      File egvcentermappingFile = new File(new String(EgInstallInfo.getInstallDir() + "/agent/logs/eg_vcentermapping.ini"));
      if (egvcentermappingFile != null && egvcentermappingFile.exists()) {
        egvcentermappingFile.delete();
      }
    } catch (Exception e) {
    }
    // A throwaway timer is used only to read the OS name; the timer kept in `timer` is created
    // later.
    this.osType = new EgAgentTimer(this).getOSName();

    // This runs before argument validation; args[5] is the value after "-dir", so "-dir
    // /opt/agent" writes the PID into that path.
    if ((this.osType.equalsIgnoreCase("Linux")  || this.osType.equalsIgnoreCase("SunOS")) && args.length > 5) {
      this.writePID(this.getPID(), args[5]);
    }

    try {
      // When eg_nick.ini has no non-blank Nick, setAutoNick.sh is run if it exists; its output is
      // discarded and any exception is ignored.
      String fileName = EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini";
      IniFile  nickIniFile = new IniFile(fileName);
      if (nickIniFile != null) {
        String nickName = nickIniFile.getValue("NICKNAME", "Nick");
        if (nickName == null || nickName.trim().length() == 0) {
          fileName = EgInstallInfo.getInstallDir()+"/bin/setAutoNick.sh";
          File file = new File(fileName);
          if (file != null && file.exists()) {
            EgUtilities util = EgUtilities.createInstance();
            util.getExecOutputLines(fileName);
          }
        }
      }
    } catch (Exception e) {
    }
    //Check if netstat exists on Linux at this point
    setNetStatExistsOnLinux();
    // The JVM input arguments are written one per line to eg_jvmparameter.properties, which is
    // overwritten on each start.
    List jvmArgsList = ManagementFactory.getRuntimeMXBean().getInputArguments();
    System.out.println("Agent JVM Settings = "+jvmArgsList);
    FileOutputStream fos = null;
    if (jvmArgsList != null && jvmArgsList.size() > 0) {
      int count = jvmArgsList.size();
      try {
        File file = new File(EgInstallInfo.getInstallDir() + "/agent/config/eg_jvmparameter.properties");
        fos = new FileOutputStream(file);
        for (int i = 0; i < count; i++) {
          String inputArg = (String)jvmArgsList.get(i);
          if (inputArg != null) {
            fos.write(inputArg.getBytes());
            fos.write("\n".getBytes());
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        try {
          if (fos != null)
            fos.close();
          fos = null;
        } catch (Exception ex) {
        }
      }
    }

    if(args.length == 0) {
      System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
      System.exit(-1);
    }

    // Fewer than five arguments (but at least one) falls to the else branch and exits. Otherwise
    // positions 0, 2 and 4 must be -manager, -port and -dir, with their values at 1, 3 and 5.
    if(args.length > 4  ) {
      if(!(args[0].equalsIgnoreCase("-manager") &&
        args[2].equalsIgnoreCase("-port") &&
        args[4].equalsIgnoreCase("-dir") )) {
        System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
        System.exit(-1);
      }

      mgrIp = new String(args[1]);
      port =  new String(args[3]);
      // configInfo is created only here; every other branch exits, so later code can rely on it.
      configInfo = new com.eg.EgConfigInfo("agent");

      downloadMgrConfigFileTime = 0;

      // Short period: retry interval
      speriod = configInfo.retryPeriod;

      // Long period: agent update interval
      lperiod = configInfo.agentUpdatePeriod;

      // Optional flags start at index 6, and each one consumes the next argument. E.g. "-ssl yes
      // -proxyPort 3128" sets sslFlag="yes" and proxyPort="3128". Matching is case-sensitive, and
      // unknown tokens are skipped.
      for (int indx = 6;indx<args.length;indx++) {
        if(args[indx].equals("-ssl")) {
          indx++;
          if(indx<args.length) {
            sslFlag = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod> -ssl <ssl>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyHost")) {
          indx++;
          if(indx<args.length) {
            proxyHost = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyPort")) {
          indx++;
          if(indx<args.length) {
            proxyPort = args[indx];
            // Only -proxyPort turns isProxySet on; -proxyHost alone does not.
            isProxySet = true;
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyUsername")) {
          indx++;
          if(indx<args.length) {
            proxyUsername = args[indx];
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-highSecurity")) {
          indx++;
          if(indx<args.length) {
            // The value is consumed either way, and any value other than "true" leaves
            // highSecurity false.
            if(args[indx].equalsIgnoreCase("true")) {
              highSecurity = true;
            }
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        } else if(args[indx].equals("-proxyPassword")) {
          indx++;
          if(indx<args.length) {
            proxyPassword = args[indx];
            // The password arrives encrypted and is decrypted here; it is encrypted again before
            // it is saved to eg_setup.ini.
            proxyPassword = EgCrypt.decrypt(proxyPassword);
            isAuthenticationRequired = true;
          }else {
            System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -ssl <ssl> -proxyHost <proxyHost> -proxyPort <proxyPort> -proxyUserName <proxyusername> -proxyPassword <proxypassword>");
            System.exit(-1);
          }
        }
      }
    } else {
      System.out.println("Usage "+entity+" EgMainAgent -manager <managerHost> -port <port> -dir <path> -speriod <shortPeriod> -lperiod <longPeriod>");
      System.exit(-1);
    }

    if(java15Version) {
      VmAgentUpgThread    = EgVmAgentThread.getInstance();
      VmAgentUpgThread.setMainAgent(this);
      VmAgentUpgThread.start();
    }

    EgSetupInfo setupInfo = new EgSetupInfo();
    // An empty or missing manager table means first-time setup: eg_setup.ini is rebuilt from the
    // command line. Otherwise the stored values override the command-line ones.
    Hashtable hashTable = setupInfo.getMgrInfo();

    if (hashTable == null || hashTable.size() <= 0) {
      String key = null;
      String fileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_setup.ini";
      
      try{
        File file = new File(fileName);
        // The old file is deleted first so the rebuilt file holds only the section written below.
        file.delete();
      }catch(Exception e)
      {
        
      }
      
      IniFile iniFile = new IniFile(fileName, true);
      
      // The section is named "<manager>:<port>", e.g. manager "mgrhost" with port "443" gives
      // "mgrhost:443".
      key = mgrIp + ":" + port;
      iniFile.setValue(key, "manager", mgrIp);
      iniFile.setValue(key, "port", port);
      iniFile.setValue(key, "ssl", sslFlag);
      iniFile.setValue(key, "highSecurity", ""+highSecurity);
      if (isProxySet) {
        iniFile.setValue(key, "proxyHost", proxyHost);
        iniFile.setValue(key, "proxyPort", proxyPort);
        if (isAuthenticationRequired) {
          iniFile.setValue(key, "proxyUsername", proxyUsername);
          iniFile.setValue(key, "proxyPassword", EgCrypt.encrypt(
              (String) proxyPassword, true));
        }
      }
      iniFile.saveFile();
    } else {
      mgrIp = (String) hashTable.get("manager");
      port = (String) hashTable.get("port");

      sslFlag = (String) hashTable.get("ssl");
      // null, empty, "n", "no" and "false" (any case) become "false"; any other value, e.g. "y",
      // becomes "true".
      if (sslFlag == null) {
        sslFlag = "false";
      } else if (sslFlag.length() == 0
          || sslFlag.equalsIgnoreCase("n")
          || (sslFlag.equalsIgnoreCase("no") || sslFlag.equalsIgnoreCase("false"))) {
        sslFlag = "false";
      } else {
        sslFlag = "true";
      }

      proxyHost = (String) hashTable.get("proxyHost");
      proxyPort = (String) hashTable.get("proxyPort");
      // A proxy counts as set only when both host and port are stored.
      if (proxyHost == null || proxyPort == null) {
        isProxySet = false;
      } else {
        isProxySet = true;
      }
      
      String s = (String)hashTable.get("highSecurity");
      if(s != null && s.equalsIgnoreCase("true")) {
          highSecurity = true;
      } else {
          highSecurity = false;
      }

      proxyUsername = (String) hashTable.get("proxyUsername");
      proxyPassword = (String) hashTable.get("proxyPassword");
      // Authentication is enabled only when both the user name and the password are present.
      if(proxyUsername != null && proxyPassword != null) {
          isAuthenticationRequired = true;
      } else { 
          isAuthenticationRequired = false;
      }

      // The password is masked in the log, and null is printed when it is absent.
      System.out.println("Manager: "+mgrIp+" Port: "+port+" SslFlag: "+sslFlag+" proxyHost: "+
                          proxyHost+" proxyPort: "+proxyPort+" proxyUser: "+proxyUsername+" proxyPassword: "+(proxyPassword != null ? "********" : null)+" highSecurity: "+highSecurity);
    }

    File uaidFile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_uaid.ini");
    // No eg_uaid.ini gives an empty uaid. A present file with a missing, empty or "null" UID gives
    // "DummyUID".
    if (uaidFile == null || !uaidFile.exists()) {
      uaid = "";
    } else {
      IniFile  uaidIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_uaid.ini");
      String uid = uaidIniFile.getValue("UAID", "UID");
      if (uid != null) {
        if (uid.length() == 0 || uid.equalsIgnoreCase("null")) {
          uaid = "DummyUID";
        } else {
          uaid = uid;
        }
      } else {
        uaid = "DummyUID";
      }
    }

    // The resolved proxy settings are copied into EgManagerInfo's static fields.
    EgManagerInfo.isAgentProxySet       = isProxySet;
    EgManagerInfo.agentProxyHost        = proxyHost;
    EgManagerInfo.agentProxyPort        = proxyPort;
    EgManagerInfo.agentProxyUserName    = proxyUsername;
    EgManagerInfo.agentProxyPassword    = proxyPassword;

    // Normalizing again covers the first-setup branch, where sslFlag is still the raw -ssl value;
    // e.g. "-ssl yes" becomes "true" here.
    if (sslFlag == null) {
      sslFlag = "false";
    } else if (sslFlag.length() == 0
        || sslFlag.equalsIgnoreCase("n")
        || (sslFlag.equalsIgnoreCase("no") || sslFlag.equalsIgnoreCase("false"))) {
      sslFlag = "false";
    } else {
      sslFlag = "true";
    }
    // The normalized flag goes to a system property and to EgInstallInfo, and setUrlPrefix is
    // called after the flag is set.
    System.setProperty("sslValue",sslFlag);
    EgInstallInfo.setSSLFlag(sslFlag);
    EgInstallInfo.setUrlPrefix();
    if(sslFlag.equalsIgnoreCase("true") || sslFlag.equalsIgnoreCase("y") || sslFlag.equalsIgnoreCase("yes") ){
      enableSSL();
    }

    if (isProxySet) {
    }

    // The default Authenticator is JVM-wide, so every authentication challenge in the process is
    // answered with the proxy user name and password.
    if (isProxySet && isAuthenticationRequired) {
      Authenticator.setDefault(new Authenticator() {
          protected PasswordAuthentication getPasswordAuthentication() {
              return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
            }
        });
    }
    MainAgentHelper.checkForDebugOnOff();
    System.out.println("Uaid is "+uaid);
    timer = new EgAgentTimer(this);
    dateInfo = new EgDateInfo();
    System.out.println("calling getIpAddressesOfHost");
    // ipAddresses[0] is used below for the digest, so at least one address is expected.
    ipAddresses = getIpAddressesOfHost();

    sleepPeriod = configInfo.initialSleepPeriod;

    helper = AgentClusterHelper.getInstance();
    EgManagerInfo mgrInfo = helper.getManagerToUpload(this);
    // Blocks until the clock sync succeeds. With a manager from the cluster helper, each failure
    // switches manager and waits only if no switch happened; without one, each failure just waits.
    boolean syncAgentTime = timer.syncAgentTime();
    if (mgrInfo != null) {
      if(!syncAgentTime) {
        while(!timer.syncAgentTime()) {
          helper.switchManager();
          if(!helper.managerChangeOccured)
            waitForManagerStartup();
        }
      }
    } else {
      if(!syncAgentTime) {
        while(!timer.syncAgentTime()) {
          waitForManagerStartup();
        }
      }
    }
    reinitSleepTimes();
    // The agent identity digest is built from the first local address only.
    idDigestStr = generateMD(ipAddresses[0]);

    configFile = new String[2];
    configFile[0] = configInfo.egAgentConfigFile;
    configFile[1] = configInfo.egTopologyConfigFile;
    testInfoFile = configInfo.egTestInfoFile;

    configUpdateTime = new long[2];

    filesToUpdate.add(configFile[1]);
    filesToUpdate.add(configFile[0]);

    long ltime = System.currentTimeMillis();
    lastUpdateTime = ltime;

    // An empty FQDN falls back to the short host name.
    fqdn = getFullyQualifiedDomainName();
    if (fqdn.length() == 0)
      fqdn = hostName;

    // In the MSP model the agent gets its nick from the manager
    if (mgrModel != null) {
      String nick = null;
      IniFile  nickIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini");
      nick = nickIniFile.getValue("NICKNAME", "Nick");
      System.out.println("*******  Manager Model "+mgrModel+" Nick Name is "+nick);

      // In the MSP model, when the GIN equals the host name, the agent deletes eg_nick.ini and the
      // data and logs directories. It then sleeps a minute, runs stop_agent and sleeps another
      // minute before going on.
      if (mgrModel.equalsIgnoreCase("msp")) {
        String gname = EgConfigureAgent.getGIN();
        if (gname != null && gname.trim().length() > 0 && gname.equalsIgnoreCase(hostName)) {
          File nfile = new File(EgInstallInfo.getInstallDir()+"/agent/config/eg_nick.ini");
          if (nfile != null && nfile.exists()) {
            nfile.delete();
          }

          File ddir = new File(EgInstallInfo.getInstallDir()+"/agent/data");
          if (ddir != null && ddir.exists()) {
            deleteDir(ddir);
          }

          File ldir = new File(EgInstallInfo.getInstallDir()+"/agent/logs");
          if (ldir != null && ldir.exists()) {
            deleteDir(ldir);
          }

          try {
            Thread.sleep(EgConfigInfo.msecPerMin);
          } catch(Exception e) {
          }
          String cmd = "/bin/sh -c " + EgInstallInfo.getInstallDir() + "/bin/stop_agent";
          Runtime rt = Runtime.getRuntime();
          try {
            rt.exec(cmd);
          } catch(Exception e) {
          }
          try {
            Thread.sleep(EgConfigInfo.msecPerMin);
          } catch(Exception e) {
          }
        }

        String nickname = "";
        // The trimmed stored nick is preferred; if it is blank, the host name is used as the nick
        // request.
        if (nick != null && nick.trim().length() != 0) {
          nickname = nick.trim();
        } else {
            nickname = hostName;
        }
        System.out.println("*******  Hostname "+nickname);
        System.out.println("*******  FQDN "+fqdn);
        System.out.println("*******  UAID "+uaid);

        if (mgrModel.equals("msp") && (uaid == null || uaid.trim().length() == 0)) {
          logToErrorFile("WARN", entity, "Manager is in MSP model and UAID not set.");
        }

        if (nickname.length() == 0) {
          logToErrorFile("ERROR", entity, "Invalid Hostname/FQDN found");
          System.exit(-1);
        }

        // Repeats until the manager returns a non-empty nick that is not in errorList. In cluster
        // mode each failure tries another manager first; otherwise it waits. The accepted nick is
        // saved through EgNick.setNick.
        while (true) {
          nick = timer.getValidNickForAgent(uaid, nickname, fqdn);

          if(nick == null || nick.length() <= 0 || errorList.contains(nick)) {
            System.out.println("Invalid Nick "+nick+" for UAID "+uaid);
            logToErrorFile("ERROR", entity, "Failed to get valid nick from manager - "+nick+" for UAID "+uaid);
            if(EgInstallInfo.isClusterSupported) {
              helper.switchManager();
              if(!helper.managerChangeOccured) {
                waitForManagerStartup();
              }
            }
            else
              waitForManagerStartup();
          }
          else {
            EgNick agNick = new EgNick();
            agNick.setNick(nick, true);
            System.out.println("*******  Valid nick got. Setting nick of agent to "+nick);
            reinitSleepTimes();
            break;
          }
        }
      }
    }

    ipStr = "";
    // Joins the addresses with ip_sep and no trailing separator, e.g. ["a","b"] with separator S
    // gives "aSb".
    for(int i=0; i<ipAddresses.length; i++) {
      if(i==ipAddresses.length-1) {
        ipStr += ipAddresses[i];
        break;
      }
      ipStr += new String(ipAddresses[i]+ip_sep);
    }

    ipList = ipStr;
    System.out.println("Agent's ipStr is "+ipStr);
    EgNick agentNick = new EgNick(null);
    nickName = agentNick.getNick();
    useNick = false;

    // With a nick, it is appended and also split on ip_sep into allNicks. With no nick, the FQDN
    // and host name are appended. If both are empty, a single space is appended.
    if((nickName != null) && (!nickName.equals(""))) {
      ipStr += ip_sep + nickName;
      useNick = true;
      StringTokenizer st = new StringTokenizer(nickName, ip_sep);
      allNicks = new String[st.countTokens()];
      for(int i=0; i<allNicks.length; i++) {
        allNicks[i] = st.nextToken();
      }
    }
    else if((hostName != null) && (!hostName.equals(""))) {
      ipStr +=  ip_sep+fqdn+ip_sep+hostName;
    }
    else
      ipStr += ip_sep+" ";

    // The prefix is added last, in front of the whole string.
    ipStr = ipV6Identifier + ipStr;

    // Discovery and netstat dependency threads start before the agent is validated.
    AgentDiscovery aDisc = new AgentDiscovery(this);
    aDisc.start();

    EgNetStatDependencyThread netTh = new EgNetStatDependencyThread(this);
    netTh.start();

    int ret_val = 0;

    ret_val = validateAgent();

    // A -1 result is retried only in cluster mode; in single-manager mode construction continues
    // whatever the result.
    if (EgInstallInfo.isClusterSupported && ret_val == -1) {
      while (validateAgent() == -1) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    }

    reinitSleepTimes();

    // Cluster mode blocks until the manager ini downloads. Otherwise a non-empty local copy is
    // deleted.
    if (EgInstallInfo.isClusterSupported) {
      while(!getHttpFileFromMgr(configInfo.getManagerIniFile(remote), configInfo.getManagerIniFile(local))) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    } else {
      File file = new File(configInfo.getManagerIniFile(local));
      if (file != null && file.exists() && file.length() > 0) {
        try {
          file.delete();
        } catch(Exception e) {
        }
      }
    }

    reinitSleepTimes();
    isEncryptionRequired = timer.getEncryption();
    
    // All three timestamps share one reading, so their intervals start together.
    long ltim = System.currentTimeMillis();
    lastTimerUpdate = ltim;
    lastEncryptUpdate = ltim;
    lastErrorFileChangeTime=ltim;
    getTestInfo();

    // Double creation is avoided because the null check and the assignment happen under the same
    // lock.
    synchronized(syncMgrUpload) {
      if (mgrUpload == null) {
        mgrUpload = new EgMgrUpload(this);
      }
    }

    uploadAgentInfo = new UploadAgentInfo(this);
    // A failed upload is retried (switching manager or waiting) only in cluster mode.
    boolean uploadStatus = uploadAgentInfo.upload();
    if (EgInstallInfo.isClusterSupported && !uploadStatus) {
      while(!uploadAgentInfo.upload()) {
        helper.switchManager();
        if(!helper.managerChangeOccured)
          waitForManagerStartup();
      }
    }
    reinitSleepTimes();

    try {
      // The temp config file is created in configInfo.tmpDir; if that fails, the agent logs an
      // error and exits.
      File tm = File.createTempFile("Eg_", ".ini", new File(configInfo.tmpDir));
      egAgentTempConfigFile = tm.getAbsolutePath();
    } catch(Exception e) {
      logToErrorFile("ERROR", entity, " Failed to create temp file ");
      System.exit(-1);
    }

    // This local MainAgentHelper hides the AgentClusterHelper field `helper`, so the uploaders
    // receive the new MainAgentHelper.
    MainAgentHelper helper = new MainAgentHelper();
    DDDataUploader  ddUploader = new DDDataUploader(this, helper);
    DDImageUploader  ddImageUploader = new DDImageUploader(this, helper);

    ddUploader.start();
    ddImageUploader.start();
    DDProfilerDumpUploader ddProfDumpUploader = new DDProfilerDumpUploader(this, helper);
    ddProfDumpUploader.start();
    // The agent itself is started last, after all setup above has finished.
    this.start();
  }

 
}
