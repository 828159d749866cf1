/*
 * Downloads agent configuration files from a manager over HTTP POST and installs a file only when
 * its content changed. getHttpFileFromMgr builds the download URL from the static manager address,
 * port and config URL, and may go through an explicit HTTP proxy. It posts the host IP, the
 * requested path, a digest, and for some files a UID or a list of target host nick names, plus the
 * last known checksum. A "sameCS" reply only refreshes timestamps; any other reply is written to a
 * temp file, compared with the current file and renamed over it when different. Checksums and nick
 * names live in static collections shared by all instances, and configUpdateTime slots are written
 * under the instance lock. setProxy separately sets the JVM-wide http and https proxy system
 * properties.
 */
import com.eg.EgInstallInfo;
import com.eg.EgConfigInfo;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class EgMainAgent extends EgAgentCommon {
  private String entity = "EgMainAgent";

  /**
   * Manager host placed into every download URL; it must be set before getHttpFileFromMgr is
   * called.
   */
  public static String mgrIp;
  public static String port = "8080";
  /**
   * When true, getHttpFileFromMgr opens the connection through an HTTP proxy built from proxyHost
   * and proxyPort instead of the default route.
   */
  public static boolean isProxySet = false;
  public static String proxyHost;
  public static String proxyPort;

  public com.eg.EgConfigInfo configInfo;

  /**
   * Parallel to configUpdateTime: the first entry whose name is a suffix of a downloaded path
   * selects the slot that gets the manager's timestamp.
   */
  public String[] configFile; 
  public long[] configUpdateTime;
  public long lastMgrFileDownloadTime;
  public String hostName = EgInstallInfo.getHostName(true);
  public static String ipStr = "";

  private static String javaver = System.getProperty("java.version");
  public static String uaid = null;

  /**
   * A download whose rename target equals this path also sends target host nick names and triggers
   * downloadGeoFiles after install.
   */
  private static String geoFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_geomapxml.ini";

  // nick names already sent to MGR as target hosts, reused by later requests
  public static ArrayList uniqueNicks = new ArrayList();

  // prevent duplicate queries to MGR to get config files if no change
  public static Hashtable iniCheckSumHash = new Hashtable();
  /**
   * Set to true on a "sameCS" reply; nothing in this method sets it back to false.
   */
  public boolean isSameCS = false;

  // digest sent with every file request to the manager
  public String idDigestStr = null;

  /* 
   * Return true when the file was downloaded from the manager or is unchanged there
   */
  public boolean getHttpFileFromMgr(String fileName, String fileRename, boolean isSettingsFile) {
    int i;
    PrintWriter os = null;
    File outFile=null; 
    boolean isGeoMapxmlFile =  fileRename.equals(geoFileName); 
    // Strips homeDir by length, so fileName must be at least that long; this runs outside any try,
    // so a shorter name throws to the caller.
    String targetFile=fileName.substring(com.eg.EgConfigInfo.homeDir.length());
    URL url ;
    try{
      String addInfo="";
      // Any Java version string containing "1.3" adds AESencrypt=false to the query.
      if (javaver.indexOf("1.3") > -1)
        addInfo="AESencrypt=false";
      if (hostName==null) hostName="";
      if (addInfo.length()==0)
        url = new URL(EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"com.eg.download?hostname="+hostName+"&gzip="+EgConfigInfo.useGzip);
      else
        url = new URL(EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"com.eg.download?hostname="+hostName+"&"+addInfo+"&gzip="+EgConfigInfo.useGzip);

    } catch (MalformedURLException ex) {
      logToErrorFile("ERROR", entity, 
      "Invalid url "+ EgInstallInfo.urlPrefix+"//"+mgrIp+":"+port+configInfo.egMgrUrl+"download");
      return false;
    }
 
    HttpURLConnection connection = null;
    try{
      if (isProxySet) {
        // A null or unparseable proxyPort leaves the proxy port at 0.
        int proxyPortI=0;
        try {
          if (proxyPort!=null) proxyPortI=Integer.parseInt(proxyPort.trim());
        } catch (Exception ef) {}
        InetSocketAddress addr = new InetSocketAddress(proxyHost, proxyPortI );
        Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);
        connection = (HttpURLConnection) url.openConnection(proxy);
        
      } else 
        connection = (HttpURLConnection) url.openConnection();
       connection.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
 
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setDoInput(true);

      // Posted lines in order: Ip, File, the digest (added as is, even when null), optional UID,
      // optional TargetHosts, then the checksum line.
      ArrayList params = new ArrayList();
      params.add("Ip="+ipStr);
      params.add("File="+targetFile);
      params.add(idDigestStr);
 
      // only for the main config files
      if (targetFile!=null && ( targetFile.endsWith("eg_agents.ini") || 
          targetFile.endsWith("eg_trappriority.ini")) ) {
        params.add("UID="+uaid);
      }
      // get Nick names from MGR
      if (isGeoMapxmlFile || targetFile.endsWith("eg_thresholds.ini") ||
          targetFile.endsWith("eg_infogroup.ini") || targetFile.endsWith("eg_maintenance.ini") || targetFile.endsWith("eg_externalDiscovery.ini")) {
        // get from previous calls or call again
        String nList="";
        // Nick names are fetched once and cached; later calls join the cache, e.g. cached [a, b]
        // gives "a,b". An empty result from getUniqueNicks leaves the cache empty, so the next
        // call asks again.
        int len = uniqueNicks.size();
        if (uniqueNicks!=null && len>0) {
          for (int k=0; k<len; k++) {
            nList += "," + (String) uniqueNicks.get(k);
          }
          if  (nList!=null && nList.startsWith(","))
            nList = nList.substring(1);
        } else { 
          nList=getUniqueNicks();
          // store
          StringTokenizer st = new StringTokenizer (nList, ",");
          while (st!=null && st.hasMoreTokens()) {
            uniqueNicks.add(st.nextToken());
          }
        }
        params.add( "TargetHosts="+nList );
      }

      // checksum of the last downloaded copy
      String md5 = (String) iniCheckSumHash.get(targetFile);
      if (md5 != null) {
        params.add( "checkSum="+md5 );
      } else {
        params.add( "NeedCheckSum" );
      }

      com.eg.ConnectionThread ct = new com.eg.ConnectionThread(connection, false, params); 
      ArrayList rsp = null;
      int code = 0; 
      // code and data are read from the thread only when checkForTimeout returns true; otherwise
      // the timeout branch logs and returns false.
      boolean isDownloaded = checkForTimeout(ct, isSettingsFile);
      if (isDownloaded) {
        code = ct.code;
        rsp = ct.data;
      }

      if (isDownloaded) {

        // Any non-200 code goes to the branch that either accepts a missing auto-upgrade file or
        // rechecks the IP address.
        if (code == 200) {
          String line_x;
          if ( rsp==null || rsp.size()==0) {
            return false; 
          // a first line of sameCS means the file was not modified - do not apply it;
          } else if ( ((String) rsp.get(0)).equalsIgnoreCase("sameCS") ) {
            try {
              line_x=(String) rsp.get(1);
              if (line_x!=null) {
                int pos=line_x.indexOf("=");
                if (pos >= 0) {
                  long nextTime = Long.parseLong(line_x.substring(pos+1));
                  lastMgrFileDownloadTime= nextTime;
                  //update the lastTime
                  for (int j=0; j<configFile.length; j++ ) {
                    if (targetFile.endsWith(configFile[j])) {  
                      synchronized(this) {
                        configUpdateTime[j]=nextTime;
                      }
                      break;
                    }
                  }
                }
              }
            } catch (Exception ex) {}
            isSameCS = true;
            return true;
          } else { //just save the thing with a temp name
            File tmpDirFile=new File(com.eg.EgConfigInfo.tmpDir);
            outFile = null;    
            String origin_filename = null;
            try {
              outFile = null;
              //Use a tmp file, so if there is any error,
              //it won't change the original file content.
              outFile= File.createTempFile("Eg_a_", ".ini", tmpDirFile );
              origin_filename = outFile.getAbsolutePath();
              os = new PrintWriter (new OutputStreamWriter(new FileOutputStream(outFile), "UTF-8"));
            } catch (Exception e ) {
              logToErrorFile("ERROR", entity, "Cannot open output file "+origin_filename+" "+e.toString());
              if (os!=null) os.close();
              try {
                if (outFile!=null) outFile.delete();
              } catch (Exception e2) {}
              return false;
            }
            int offset=0;
            String newCheckSum = null;
            try {
              if (rsp.size() > 1) {
                line_x= (String) rsp.get(1);
                if (line_x != null) {
                  int pos=line_x.indexOf("=");
                  if (pos >= 0) {
                    offset=1;
                    newCheckSum = line_x.substring(pos+1);
                    // The checksum is kept aside and stored only after the body is written and
                    // compared without error.
                  }
                }
              }
            } catch (Exception ex) {
                System.out.println("EgMainAgent : error reqFile  "+targetFile);
            }
            
            int len = rsp.size();
            for (i=1+offset; i< len; i++) { 
              String fl = (String) rsp.get(i);
              os.println(fl);
              // checkError flushes and reports any earlier write failure; the temp file is then
              // deleted and the installed file left as it was.
              if (os.checkError()) {
                // error on disk
                os.close();  
                try {
                  if (outFile!=null) outFile.delete();
                } catch (Exception e2) {}
                return false;
              }
            }
            if (os!=null) os.close();
            
            //compare diff file
            int difNo = diffFile (origin_filename, fileRename);
            if (difNo == 1) {
              EgInstallInfo.fileRename(origin_filename, fileRename);
              // Geo files are fetched only after a changed geo map file has actually been
              // installed.
              if (isGeoMapxmlFile) {
                downloadGeoFiles();
              }
            } else if (difNo == 0) { // the same file
              if (outFile!=null) {
                 try {
                   outFile.delete();
                 } catch (Exception ee) {
                 }
              }
            } else if (difNo < 0) { // Error
              try {
                outFile.delete();
              } catch (Exception ee) {
              }
              return false;

            }

            // The checksum is cached only after the file was installed or found identical, so a
            // failed write never records it.
            if (newCheckSum != null) {
              iniCheckSumHash.put(targetFile, newCheckSum);
            }

            line_x=(String) rsp.get(0);
           
            // set date 
            if (line_x!=null) {
              int pos=line_x.indexOf("=");
              if (pos >= 0) {
                long nextTime = Long.parseLong(line_x.substring(pos+1));
                lastMgrFileDownloadTime=nextTime;
                for (int j=0; j<configFile.length; j++ ) {
                  if (targetFile.endsWith(configFile[j])) {  
                    synchronized(this) {
                      configUpdateTime[j]=nextTime;
                    }
                    return true;
                  }
                }
              }
          }
          return true;
          }
      } else {
        // A missing auto-upgrade config file on the manager only logs a warning and still counts
        // as success.
        if (targetFile!=null && targetFile.indexOf(configInfo.egAgentAutoUpgradeConfigFile) >-1) {
        logToErrorFile("Warn", entity, (configInfo.egAgentAutoUpgradeConfigFile) +" File was not found in the manager side, Please check it...");
        return true;
        } else {
        logToErrorFile("Warn", entity, "URL Connection returned bad response; Error Code "+code+". ipStr is "+ipStr);
        // Other bad codes trigger checkIpAddress before returning false, so the next request may
        // carry a refreshed ipStr.
        checkIpAddress();
        return false;
      }
      }
      } else {
        logToErrorFile("Warn", entity, "URL Connection timed out ... ");
        return false;
      }
    } catch (Exception ex) {
      // Any unexpected failure closes the writer and removes a temp file if one was created, so a
      // partial download is never installed.
      ex.printStackTrace();
      logToErrorFile("Warn", entity, "UrlConnection Failed to "+url.toString());
      if (os!=null) os.close();
      try {
        if (outFile!=null) outFile.delete();
      } catch (Exception e2) {}
      return false;
    }

  }

  /**
   * Saves the current proxy properties, then sets proxySet, proxyHost and proxyPort, and the https
   * variants, to the given host and port, restoring the saved values if a put throws. Only a
   * failure in the https block makes the result false. It does not change isProxySet, proxyHost or
   * proxyPort, which getHttpFileFromMgr uses.
   */
  public boolean setProxy(String webProxyHost,String webProxyPort) {
    String prop = null;
    String httpsProp = null;
    String proxyHostStr=null, proxyPortStr=null;
    boolean bret=true;

    String httpsProxyHostStr=null, httpsProxyPortStr=null;

    try {
      prop = (String) System.getProperties().get("proxySet");
      proxyHostStr = (String) System.getProperties().get("proxyHost");
      proxyPortStr= (String) System.getProperties().get("proxyPort");

    } catch (Exception e) {
      e.printStackTrace();
    }

    try {
      // These are JVM-wide system properties, so they affect every connection in the process that
      // reads them, not just this agent.
      System.getProperties().put("proxySet", "true");
      System.getProperties().put("proxyHost", webProxyHost);
      System.getProperties().put("proxyPort", webProxyPort);
    } catch (Exception e) {
      e.printStackTrace();
      System.getProperties().put("proxySet", prop);
      System.getProperties().put("proxyHost", proxyHostStr);
      System.getProperties().put("proxyPort", proxyPortStr);
    }

    try {
      httpsProxyHostStr = (String) System.getProperties().get("https.proxyHost");
      httpsProxyPortStr= (String) System.getProperties().get("https.proxyPort");
      httpsProp = (String) System.getProperties().get("https.proxySet");
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      // set the new one
      System.getProperties().put("https.proxySet", "true");
      System.getProperties().put("https.proxyHost", webProxyHost);
      System.getProperties().put("https.proxyPort", webProxyPort);
    } catch (Exception e) {
      bret=false;
      e.printStackTrace();
      System.getProperties().put("https.proxySet", httpsProp);
      System.getProperties().put("https.proxyHost", httpsProxyHostStr);
      System.getProperties().put("https.proxyPort", httpsProxyPortStr);
    }
    return bret;
  }


}
