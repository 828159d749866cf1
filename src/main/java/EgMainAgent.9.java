/*
 * Runs the upkeep of a monitoring agent. It replaces the manager upload thread when that thread
 * stalls and writes the local time to a recovery properties file. It re-downloads the thresholds,
 * info group, geo and maintenance files when the set of monitored host nicknames changes, and
 * re-fetches test classes on an interval. Helpers back off while the manager can't be reached,
 * merge jar directories into classpaths, parse dash-prefixed parameter lines into name/value
 * pairs, shuffle arrays and decide whether any vSphere url has failed long enough to warrant a
 * restart. The static strings syncMgrUpload and downloadSync act as locks shared by all instances,
 * and uniqueNicks keeps the last seen nickname list between calls.
 */
import com.eg.EgInstallInfo;
import com.eg.EgConfigInfo;
import com.eg.EgAgentInfo;
import com.eg.EgSSL;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class EgMainAgent extends EgAgentCommon {
    /**
     * Lock object guarding creation and replacement of mgrUpload; new String gives an object of
     * its own, so its monitor is not shared with the interned literal of the same text.
     */
    public static String syncMgrUpload = new String("kimu");
    /**
     * Lock held while downloadNewClasses checks and updates needToDownload and dtut.
     */
    public static String downloadSync = "down";
    /**
     * Current back-off wait in milliseconds; waitForManagerStartup grows it by half each time,
     * capped at one hour.
     */
    public long sleepPeriod;
    public long totalSleepPeriod = 0;
    public boolean highSecurity = false;
    /**
     * Supplies the agent config directory and the local and manager paths of downloaded files, so
     * it must be set before writeCurrentLocalTime or checkForDownloadThreshFile runs.
     */
    public com.eg.EgConfigInfo configInfo ;
    /**
     * Keys passed to the configInfo getters to pick the agent-side path (local) or the
     * manager-side path (remote) of the same file.
     */
    public String local = "agent";
    public String remote = "manager";
    private String entity = "EgMainAgent";
    public String[] testsToRun = null;
    // Time a vSphere url may keep failing before the agent restarts itself (one hour).
    public static long vSphereFailureRestartTime = 3600000L;
    public long downloadGeoXmlFileTime;

    /**
     * Forces downloadNewClasses to download whatever the interval says; it is cleared only after a
     * successful download.
     */
    private boolean needToDownload = false;
    public DownloadTest downloadTest;
    public long lastMgrFileDownloadTime;
    /**
     * Time of the last successful test download; while it is 0, only needToDownload can trigger a
     * download.
     */
    public long dtut;
    public long threshFileDownloadTime =0;
    public long infoGroupFileDownloadTime =0;

    /**
     * Milliseconds to pause between the interrupt attempts made on a stalled upload thread.
     */
    public long testerSuspendPeriod =500;
    public static EgMgrUpload mgrUpload = null;
	 public static String sslFlag = null;
     private long downloadTestInterval;
    public static int numProcessors = 1;
      /**
       * Nicknames seen on the previous checkForDownloadThreshFile call, compared with the current
       * ones to detect a change.
       */
      public static ArrayList uniqueNicks=new ArrayList();

    public static boolean isNetStatExistsOnLinux =true;

    /**
     * Stops the self-monitor, then starts it again. Each command's output reader is read to its
     * end before the next step, so stop has finished producing output before start runs. A failure
     * while draining stop is ignored, and a failure in the start step prints a message.
     */
    private void startRecovery() {

        BufferedReader br = null;
        try {
            String cmd = "/opt/egurkha/bin/start_eGAgentmon start 2>/dev/null >/dev/null";
            br = executeProgram("/opt/egurkha/bin/eGAgentmon stop 2>/dev/null >/dev/null");
            if(br != null) {
                try {
                    while (br.readLine() != null) {
                    }
                    br.close();
                } catch(Exception e) {}
            }

            br = executeProgram(cmd);
            if(br != null) {
                while (br.readLine() != null) {
                }
                br.close();
                br = null;
            }
        } catch(Exception ex){
            if(br != null) {
                try{br.close();}catch(Exception e){}
                br = null;
            }
            System.out.println("Failed to start eGurkha Agent self monitor!");
        }
    }
    /**
     * First makes sure an upload thread exists and is fresh, under the syncMgrUpload lock, then
     * stores ltime as CurrentTime in eg_recover.ini in the agent config directory.
     */
    private void writeCurrentLocalTime(long ltime) {
            long currentTime = System.currentTimeMillis();
            synchronized(syncMgrUpload) {
                if(mgrUpload != null) {
                    long shutDownTimeDiff = currentTime - mgrUpload.lastUpdated;
                    // Restart when the upload thread has not updated for 20 min or more
                    System.out.println("MgrUpload check currentTime "+new Date(currentTime)+
                    " last updated "+new Date(mgrUpload.lastUpdated)+
                    shutDownTimeDiff
                    );
                    // Example: if lastUpdated was 25 minutes ago, 25 is at least 20, so the thread
                    // is interrupted three times 500 ms apart, stopped, and replaced with a new
                    // EgMgrUpload.
                    if(shutDownTimeDiff >= ((EgConfigInfo.msecPerMin * 20))) {
                        for(int i=0;i<3;i++){
                            try{mgrUpload.interrupt();} catch(Exception e){}
                            try{Thread.currentThread().sleep(testerSuspendPeriod);}catch(Exception e){}
                        }
                        try{mgrUpload.stop();} catch(Exception e){}
                        
                        System.out.println("To restart MgrUpload at ... "+new Date());
                        mgrUpload = new EgMgrUpload(this);
                        System.out.println("After restart MgrUpload at ... "+new Date());
                   }

                } else {
                    System.out.println("To start MgrUpload at ... "+new Date());
                    mgrUpload = new EgMgrUpload(this);
                    System.out.println("After start MgrUpload at ... "+new Date());
                }
            }

            // The properties file is rewritten whole each time, so it holds only the latest
            // CurrentTime; a write failure is printed and does not undo the upload check above.
            try {
                Properties recoveryProp = new Properties();
                FileOutputStream fout = null;
                File localTimeFile = new File(configInfo.egAgentConfigDir+"eg_recover.ini");
                if(!localTimeFile.exists()) {
                    localTimeFile.createNewFile();     
                }
                recoveryProp.setProperty("CurrentTime",""+ltime);
                fout = new FileOutputStream(localTimeFile);
                recoveryProp.store(fout,null);
                fout.close();
                fout = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
    }

  /**
   * Lists dirname and collects each .jar or .zip entry as dirname/name. It keeps the tokens of
   * current in order, dropping duplicates, and appends archives not already present, joining
   * everything with sep. It returns null when the directory can't be listed or is empty. Example:
   * current "a.jar:lib/x.jar", directory lib holding x.jar and y.zip, sep ":" gives
   * "a.jar:lib/x.jar:lib/y.zip".
   */
  private static String getClasspath(String dirname,String current,String sep) {

        String[] str = (new File(dirname)).list();
        
        if(str == null || str.length == 0) return null;
        
        ArrayList all = new ArrayList();
        for(int i=0;i<str.length;i++) {
            if(str[i].endsWith(".jar") || str[i].endsWith(".zip")) {
                String newStr = dirname+"/"+str[i];
                if(!all.contains(newStr))
                    all.add(newStr);
            }
        }

        ArrayList currentList = new ArrayList();
        StringTokenizer stk = new StringTokenizer(current,sep);
        while(stk.hasMoreTokens()) {
            String token = stk.nextToken();
            if(!currentList.contains(token))
                currentList.add(token);
        }

        for(int i=0;i<all.size();i++) {
            if(!currentList.contains((String)all.get(i)))
                currentList.add((String)all.get(i));
        }

        String classpath = "";
        for(int i=0;i<currentList.size();i++) {
            classpath += (String)currentList.get(i);
            if(i < currentList.size() - 1) {
                classpath += sep;
            }
        }

        return classpath;
    }

    /**
     * Rebuilds the string, cutting at each occurrence of pattern and appending the text before it
     * plus newpattern. Example: replace("a-b-c","-","+") gives "a+b+c".
     */
    public static String replace(String orig,String pattern,String newpattern){
        StringBuffer result = new StringBuffer();
        String str = orig;
        while(str.indexOf(pattern) > -1){
            result.append(str.substring(0,str.indexOf(pattern))+newpattern);
            str = str.substring(str.indexOf(pattern)+pattern.length(),str.length());
        }
        if(str.length() > 0)
            result.append(str);
        return result.toString();
    }

    /**
     * Acts only when sslFlag is the text "true". When highSecurity is false, it also installs, as
     * the default for every later HttpsURLConnection, a socket factory from an "SSL" context with
     * no key managers and a single MyX509TrustManager, together with a MyHostnameVerifier.
     */
    public void enableSSL()
    {
        if(EgMainAgent.sslFlag != null && EgMainAgent.sslFlag.equals("true"))
        {
			EgSSL.getInstance().enableSSL();
			SSLSocketFactory sf = (SSLSocketFactory)SSLSocketFactory.getDefault();
			if(!highSecurity)
			{
                try
                {
                    TrustManager trustManager = new MyX509TrustManager();
                    KeyManager[] keyManagers = null;
                    TrustManager[] trustAllCerts = new TrustManager[1];
                    trustAllCerts[0] = trustManager;

                    SSLContext sslContext = SSLContext.getInstance("SSL");// TLS or TLSv1 or SSLv3 or SSL3
                    sslContext.init(keyManagers, trustAllCerts, new SecureRandom());
                    HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
                    HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
                }
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
        }
    }

	
    /**
     * Checks twice: a quick check without the lock skips the common case, then the condition is
     * evaluated again under downloadSync before downloading. Example: with downloadTestInterval
     * 600000 and dtut 700000 ms ago, a download is attempted up to three times. If all three fail,
     * dtut and needToDownload are left as they were, so the next call tries again.
     */
    private void downloadNewClasses()
    {
		int maxTries = 3;
		long currentDownloadTime = System.currentTimeMillis() ;
		long lastDownloadTime = (currentDownloadTime - dtut) ;
		
        if(!needToDownload && lastDownloadTime < downloadTestInterval) {
            return;
        }
        
        if(testsToRun == null || testsToRun.length <= 0)
            return;
        
        synchronized(EgMainAgent.downloadSync) {
            lastDownloadTime = currentDownloadTime - dtut;
            
            if(needToDownload || (lastDownloadTime >= downloadTestInterval && dtut != 0))
            {
                for(int i = 0; i < maxTries ;i++)
                {
                    boolean downloaded = downloadTest.download(testsToRun);
                    if(downloaded)
                    {
                        needToDownload = false;
                        dtut = System.currentTimeMillis() ;
                        break;
                    }
                }
            }
        }
    }	
	
    /**
     * Sleeps for the smaller of the two values through the overload that takes a boolean. Example:
     * (5000, 2000) sleeps 2000 ms.
     */
    private  void threadSleep(long sleepPeriod,long size) {
		if(sleepPeriod < size)
			threadSleep(sleepPeriod,true);
		else
			threadSleep(size,true);
    }

    /**
     * Called while the manager is unreachable. It sleeps for the current period, adds it to the
     * total, raises it by half and caps it at one hour. Example: 60000 becomes 90000, then 135000.
     * It then calls checkIpAddress.
     */
    private void waitForManagerStartup() {
        logToErrorFile("WARN",entity,"Manager could not be contacted. Waiting ...");
       
        threadSleep(sleepPeriod);
        totalSleepPeriod +=  sleepPeriod;
        sleepPeriod = (long)((double)(sleepPeriod) * 1.5);
        if(sleepPeriod > EgConfigInfo.msecPerHour)
            sleepPeriod =  EgConfigInfo.msecPerHour;
        checkIpAddress();
    }
    /**
     * Uses the last two decimal digits of the clock as a fraction with a floor of 0.1. Example: a
     * time ending in 37 gives 0.37, and one ending in 05 gives 0.05, which is raised to 0.1.
     */
    public static double getRandom() {
        double currentTimeMillis = System.currentTimeMillis();
        double numTime = currentTimeMillis % 100.0;
        double returnValue = (0.01 * numTime) ;
        if(returnValue < 0.1)
            returnValue = 0.1;
        return returnValue;
    }
    /**
     * Maps the generator's value in [0,1) linearly onto [min,max).
     */
    public static double getRandom(double min, double max, java.util.Random generator) {
        return min + (max - min) * generator.nextDouble();
    }
    
    /**
     * Builds the result by repeatedly taking a random element out of the remaining list. A null or
     * single-element array, or any exception, returns the input itself, and an empty array yields
     * a new empty array.
     */
    private static String[] shuffle(String[] str) {
        if(str == null || str.length ==1) return str;
        try {
            ArrayList tmp = new ArrayList();
            for(int i=0;i<str.length;i++) {
                tmp.add(str[i]);
            }
            ArrayList finalList = new ArrayList();
            for(int i=0;i<str.length;i++) {
                int currentSize = tmp.size();
                // The factor lies in [0.1,1.0), so with 4 items left the index is 0 only when the
                // factor is below 0.25; the check below keeps the index under the list size.
                int rand = (int)(getRandom(0.1,1.0,new java.util.Random()) * currentSize);
                if(rand >= tmp.size()) {
                    rand --;
                }
                finalList.add((String)tmp.get(rand));
                tmp.remove(rand);
            }

            String[] data = new String[finalList.size()];
            for(int i=0;i<data.length;i++) {
                data[i] = (String)finalList.get(i);
            }

            return data;
        } catch(Exception ex) {
            return str;
        }
    }

    /**
     * Reads AgentFirstStartTime from the AGENT_STARTTIME section of logs/eg_agentTime.ini under
     * the install directory, so the first recorded start survives restarts. If the value is blank
     * or missing, currTime is saved and returned. If reading or parsing throws, currTime is
     * written instead, and 0 is returned if that write fails as well.
     */
    private long readAgentStartTime(long currTime) {

        long startTime = 0 ;
        try
        {
            String fileName = EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentTime.ini";
            String timeStr = null;
            IniFile timeParser = new IniFile(fileName);
            timeStr = timeParser.getValue("AGENT_STARTTIME", "AgentFirstStartTime");

            if(timeStr != null && timeStr.trim().length() > 0) { 
                startTime = Long.parseLong(timeStr);
            } else {
                timeParser = new IniFile(fileName,true);
                timeParser.setValue("AGENT_STARTTIME", "AgentFirstStartTime", currTime+"");
                timeParser.saveFile();
                timeParser = null;
                startTime = currTime;
            }
        } 
        catch(Exception ex)
        {
            IniFile timeParser;
            try {
                timeParser = new IniFile(EgInstallInfo.getInstallDir()+"/agent/logs/eg_agentTime.ini",true);
                timeParser.setValue("AGENT_STARTTIME", "AgentFirstStartTime", currTime+"");
                timeParser.saveFile();
                timeParser = null;
                startTime = currTime;
            } catch(Exception iniEx) { }
        }
        return startTime;
    }


    
    /**
     * Parses the text from its first dash, splitting at " -" into entries added as name, value,
     * name, value. Example: "x -host a -port 80" gives [-host, a, -port, 80], with the last pair
     * taken by the tail handling after the loop.
     */
    private ArrayList getParameterList(String line) {
        
        String tmplocaltest = line;
        String key = " -";
        ArrayList paraList = new ArrayList();
        String tokens = "";
        String aRgs = "" ;

        String astr = tmplocaltest.substring(tmplocaltest.indexOf("-"));
        int tndx = astr.indexOf(key);
        while(tndx != -1) {

            tokens = astr.substring(0,tndx); 
            // A segment with no space has no value of its own, so the next dash segment is joined
            // to it as the value; "-a -b c -d e" gives name -a with value "-b c".
            if(tokens.trim().indexOf(" ") == -1) {
                int tndx1 = astr.substring(tokens.length()+1).indexOf(key);
                String tmpTokens1 = astr.substring(tokens.length()+1);
                String tmpTokens = tmpTokens1.substring(0,tndx1);
                tokens += (" " + tmpTokens);
                tndx = tokens.length();
            }
            // A quoted value may contain " -", so the token is extended up to the next quote.
            // Example: '-msg "hello -x" -n 1' gives name -msg with value '"hello -x"', quotes
            // kept, and parsing resumes at "-n 1".
            if(tokens.indexOf("\"") != -1) {
                String tmpTokens1 = astr.substring(tndx);
                String tmpTokens = tmpTokens1.substring(0,tmpTokens1.indexOf("\"")+1);
                
                tokens += tmpTokens;
                String paramname = tokens.substring(0, tokens.indexOf(" ")).trim();
                String paramvalue = tokens.substring(tokens.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);

                astr = tmpTokens1.substring(tmpTokens1.indexOf("\"")+1).trim();
                if(astr.length() == 0)
                    tndx = -1;
                else
                    tndx = astr.indexOf(key);
            } 
            
            else if(tokens.startsWith("- ")) { 
                // A segment starting with "- " continues the value of the last name stored in
                // aRgs. The old value is removed and the joined one appended at the end, which
                // keeps each name next to its value only when that pair is last in the list.
                int keyPos = paraList.indexOf(aRgs);
                String stringv = (String)paraList.get(keyPos+1);
                stringv += (" "+tokens);
                paraList.remove(keyPos+1);
                paraList.add(stringv);
                astr = astr.substring(tokens.length()+1);
            }
            else {
                String paramname = tokens.substring(0, tokens.indexOf(" ")).trim();
                String paramvalue = tokens.substring(tokens.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);
                aRgs = paramname;
                astr = astr.substring(tndx+1);
            }
            tndx = astr.indexOf(key); 
        } //while ends here
        
        if(astr.length() > 0) {
            // Same continuation rule for the tail: "-a x - y" gives name -a with value "x - y".
            if(astr.startsWith("- ")) {
                int keyPos = paraList.indexOf(aRgs);
                String stringv = (String)paraList.get(keyPos+1);
                stringv += (" "+astr);
                paraList.remove(keyPos+1);
                paraList.add(stringv);
            }
            else {
                String paramname = astr.substring(0, astr.indexOf(" ")).trim();
                String paramvalue = astr.substring(astr.indexOf(" ")+1).trim();
                paraList.add(paramname);
                paraList.add(paramvalue);
            }
        }
        return paraList;
    }
    /**
     * Ignores mbname and returns the static processor count.
     */
    public static int numProcessors(String mbname) {
        return EgMainAgent.numProcessors;
    }
    
    /**
     * Returns the comma separated nick names of the monitored hosts,
     * skipping the dummy hosts.
     *
     * @return String
     */
    
     public String getUniqueNicks() { 
        // Each host string is taken as nick:rest, and the text before the first colon is kept.
        // Example: ["web1:80","EgDummyHost:1","db:1521"] gives "web1,db".
        String uNicks = "";
        EgAgentInfo agentInfo = new EgAgentInfo("agent");
		String uhosts[] = agentInfo.getUniqueHosts(true);
		agentInfo = null;        
		String nPasswd[] = null;
		if(uhosts != null) {
			int len = uhosts.length;
			if(len > 0) {
                String tmpMonitor;
                String tmpNick;				
				for(int k=0; k<len; k++) {
					tmpMonitor = uhosts[k];
					if(tmpMonitor.startsWith("EgDummyHost")) {
						continue;
					}
                    tmpNick = tmpMonitor.substring(0,tmpMonitor.indexOf(":"));
                    uNicks += ("," + tmpNick);
				}
	        }
		}        
        if(uNicks != null && uNicks.startsWith(",")) {
            uNicks = uNicks.substring(1);
        }
        return uNicks;
    } 
    
    public void checkForDownloadThreshFile(){
         
        // Downloads only when the nickname set has changed; with equal sizes, containsAll makes a
        // mere reordering count as no change.
        String currentLocalNicks = getUniqueNicks();
        ArrayList tmpUniqueNicks = new ArrayList();
        
        StringTokenizer uniqueNickTokenizer = new StringTokenizer(currentLocalNicks,",");

        while(uniqueNickTokenizer.hasMoreTokens()) {
            String token = uniqueNickTokenizer.nextToken();
            tmpUniqueNicks.add(token);
        }         
        int localNicksSize = uniqueNicks.size();
        int ecmsNicksSize  =  tmpUniqueNicks.size();
        String configPath = null;
        String configLocalPath = null;
         
        if((localNicksSize != ecmsNicksSize) || (localNicksSize == ecmsNicksSize && 
                         !uniqueNicks.containsAll(tmpUniqueNicks))) {                                                                        
           // The copy becomes the baseline for the next call. The first call with any hosts
           // triggers a download because uniqueNicks starts empty, while no hosts at all never
           // does.
           uniqueNicks = (ArrayList)tmpUniqueNicks.clone();
           tmpUniqueNicks = null;
           configPath = configInfo.getThresholdsFile(remote);
           configLocalPath = configInfo.getThresholdsFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           configPath = configInfo.getInfoGroupFile(remote);
           configLocalPath = configInfo.getInfoGroupFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           //the download times of the thresholds and info group files are tracked.
           threshFileDownloadTime = lastMgrFileDownloadTime;
           infoGroupFileDownloadTime = lastMgrFileDownloadTime;
           configPath = configInfo.getGeoFile(remote);
           configLocalPath = configInfo.getGeoFile(local);
           getHttpFileFromMgr(configPath,configLocalPath);
           //the download time of the geo file is tracked.
           downloadGeoXmlFileTime = lastMgrFileDownloadTime;
           //Maintenance Periods file will be downloaded 

           configPath = configInfo.getMaintenancePeriodsFile(remote); 
           configLocalPath = configInfo.getMaintenancePeriodsFile(local); 
						getHttpFileFromMgr(configPath,configLocalPath); 
                                                
        }   
    }
    /**
     * For each url, one unused for at least half the restart time (30 minutes) has its entries
     * dropped from both tables. Otherwise, a url failing for longer than the restart time makes
     * the method return true at once. Example: failed 70 minutes ago and used 5 minutes ago gives
     * true. A missing failure time counts as 0, which reads as a very old failure.
     */
    private boolean isAnyVsphereMonitoringFailed(Hashtable failureTimes,Hashtable vsphereLastUsedTime) {
        
        boolean isFailed = false;
        if(failureTimes != null && failureTimes.size() > 0) {

            long currentTime = System.currentTimeMillis();
            Enumeration keys = failureTimes.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                if(key == null) continue;
                Long val = (Long)failureTimes.get(key);
                long failedTime = 0;
                if(val != null)
                    failedTime = val.longValue();
                                
                val = (Long)vsphereLastUsedTime.get(key);
                if(val != null && (currentTime - val.longValue()) >= (vSphereFailureRestartTime/2)) {
                    this.logToErrorFile("INFO","MainAgent"," Sphere url "+key+" currently not in use");
                    failureTimes.remove(key);
                    vsphereLastUsedTime.remove(key);
                } else if((currentTime - failedTime ) > vSphereFailureRestartTime ) {
                    this.logToErrorFile("WARN","MainAgent"," vSphere metric collection was failed for  url "+key);
                    isFailed = true;
                    break;
                }
            } 
        }
        return isFailed;
    }    

    
    //to check whether we have netstat in current machine or not
    public static void setNetStatExistsOnLinux(){
        // Runs netstat through EgUtilities and expects at least two output lists. A non-empty
        // second list, fewer than two lists, or an exception marks netstat as absent, and the
        // result is printed before it is stored.
        boolean isExists = true;
        try {
            EgUtilities obj = EgUtilities.createInstance();
            ArrayList netStatOP = obj.getExecOutputLines("netstat");
            if(netStatOP != null && netStatOP.size() >= 2){
                ArrayList suitableNetStatOP = (ArrayList) netStatOP.get(0);
                suitableNetStatOP = (ArrayList) netStatOP.get(1);
                if(suitableNetStatOP != null && suitableNetStatOP.size() > 0)
                    isExists = false;
            }else
                isExists = false;
            
        } catch(Exception ex) {
            isExists = false;
            ex.printStackTrace();
        }
        System.out.println("isNetStatExists :"+isExists);
        isNetStatExistsOnLinux = isExists;
    }    
}
