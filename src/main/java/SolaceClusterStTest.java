/*
 * Monitors a redundancy cluster of nodes, configured as comma-separated "host" or "host:port"
 * entries, and reports fourteen numeric measures per run plus detail tables in ddHash. The
 * constructor splits the node parameters into total, primary and backup lists. computeMeasures
 * then pings each node, tests its TCP port and sends a redundancy query to its /SEMP URL, and
 * turns the results into counts and percentages. Each SEMP reply is XML; it is converted to JSON
 * and walked level by level to read the activity state of the primary and backup virtual routers.
 * The per-node state map is kept in prevStateHash between calls so that the next call can count
 * role changes, while freeTest clears ddHash.
 */
import com.eg.EgCrypt;
import com.eg.IPV6Helper;
import com.eg.PortDiscovery;
import com.egurkha.util.EgUtilities;

import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Some instance state lasts across computeMeasures calls: prevStateHash, isFirst and
 * isValidCluster carry over, while ddHash and all counters are rebuilt on each call.
 */
public class SolaceClusterStTest extends GenericTest 
{
    /**
     * Cleared after the first invalid-cluster log entry, so that message is written at most once
     * per instance.
     */
    private boolean isFirst = true;
    private String userName = "";
    private String password = "";
    private String portNumber ="";
    private boolean isSSL = false;
    private boolean isNetworkConn = true;

    /**
     * Trimmed entries exactly as configured, "host" or "host:port"; stays empty when
     * Total_cluster_nodes has fewer than two entries, which stops computeMeasures from doing
     * anything.
     */
    private ArrayList totalNodeList = new ArrayList();
    private ArrayList primaryNodeList = new ArrayList();
    /**
     * Derived in the constructor as total minus primary by exact string equality, so "a:8080" and
     * "a" count as different nodes.
     */
    private ArrayList backupNodeList = new ArrayList();
    /**
     * Overwritten for each node by getSEMPResultForNodes before getSEMPOutput is called with it.
     */
    private String urlStr = "";
    private String sysPackage;
    private URL url;

    /**
     * In seconds; getSEMPOutput uses it for the connect timeout, the read timeout and the overall
     * wait for a reply, each 60 * 1000 = 60000 ms.
     */
    private int timeout = 60;
    
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    /**
     * One static formatter shared by every printOut call; "hh" with "a" gives a 12-hour clock with
     * an AM/PM marker.
     */
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    // Output Constants
    private static final String SYSTEM_REDUNDANCY_COMMAND = 
        "<rpc> <show> <redundancy> </redundancy> </show> </rpc>";
    /**
     * Lowercased in place by isIPReachable the first time it runs.
     */
    public String agentOS = System.getProperty("os.name");
    /**
     * Holds the first line of the second output list from the last ping that did not report the
     * host alive.
     */
    public String ipStacktrace = "";
    private boolean isValidCluster = false;
    public PortDiscovery pd = null;
    /**
     * Detail tables for the current run, keyed "NetworkConnList", "PortStatusList",
     * "SEMPResultList", "PrimaryRoleList", "BackupRoleList", "NodeNotLocalActive",
     * "NodeNotMateActive" and "StateChangeList".
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Node to "Local-Active" or "Mate-Active" map from the last run that had at least one SEMP
     * reply; compared against the current map to count role changes.
     */
    private Hashtable prevStateHash = new Hashtable();


    /**
     * Constructor
     */
    public SolaceClusterStTest(String argv[]) 
    {
        super(argv);
        needAgentlessDD=true;
        pd = new PortDiscovery();
        userName = getValueForParam("username");
        password = getValueForParam("password");
        String ssl = getValueForParam("ssl");
        // Only "true" or "yes", in any case, turns a flag on; null or any other text turns it off,
        // and the same rule applies to ssl below.
        String includeNetworkConn = getValueForParam("include_network_connectivity");
        if(includeNetworkConn!=null && 
              (includeNetworkConn.equalsIgnoreCase("true") || includeNetworkConn.equalsIgnoreCase("yes"))){
            isNetworkConn = true;
        }else{
            isNetworkConn = false;
        }
        
        if(ssl!=null && 
            (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes"))){
            this.isSSL = true;
        }else{
            this.isSSL = false;
        }
        String nodesValue =  getValueForParam("Total_cluster_nodes");
        String primaryNodesValue = getValueForParam("Primary_nodes");
        
        StringTokenizer st = null;
        
        if(nodesValue!=null && nodesValue.trim().length()>0) {
            st = new StringTokenizer(nodesValue,",");
            // A single entry is ignored: "a:80" gives one token, so totalNodeList stays empty and
            // no measures are ever reported.
            if(st.countTokens()>1){
                while(st.hasMoreElements()){
                    String name = st.nextToken();
                    totalNodeList.add(name.trim());
                }
            }
        }
        if(primaryNodesValue!=null && primaryNodesValue.trim().length()>0) {
            st = new StringTokenizer(primaryNodesValue,",");
            // Unlike the total list, one primary node is enough here.
            if(st.countTokens()>=1){
                while(st.hasMoreElements()){
                    String name = st.nextToken();
                    primaryNodeList.add(name.trim());
                }
            }
        }
        // Every total node not named as primary becomes a backup, e.g. total "a:80,b:80,c:80" and
        // primary "a:80" give backups [b:80, c:80].
        if(totalNodeList !=null && totalNodeList.size()>0){
            for(int i=0;i<totalNodeList.size();i++){
                String node = (String)totalNodeList.get(i);
                if(!primaryNodeList.contains(node)){
                   backupNodeList.add(node);
                }
            }
        }
        
    }
    


    
    /**
     * Runs one measurement cycle: it validates the lists, probes every node three ways, derives
     * roles from SEMP replies and, if the cluster is valid, passes the fourteen values to
     * addNewMeasure. The hash argument is not read.
     */
    public void computeMeasures(Hashtable hash) 
    {
        try{
            // A fresh table each call, so detail lists from an earlier run never leak into this
            // one.
            this.ddHash = new Hashtable();
            ArrayList measureList = null;
            double sempConn = 0; // Keeps track of Total nodes where SEMP 
                                        // is available.
            double primaryRole = 0;    // Keeps track of Total nodes with Primary Role
            double backupRole = 0;  // Keeps track of Total nodes with Backup Role
            double totalNodeCount = 0;  // Keeps track of Total Node count
            double successNetworkConn = 0; // Keeps track of Total success 
                                            //nodes for network connectivity.
            
            double successPortConn = 0; // Keeps Track of Total success
                                            // Nodes for Port connectivity.
            double primaryNotAvailable = 0; // Keeps track of Primary Node from
                                            // supplied list that is not already 
                                            // in LOCAL_ACTIVE State.
            double backupNotAvailable = 0; // Keeps track of Backup Node from
                                            // supplied list that is not already 
                                            // in MATE_ACTIVE State.
            double roleChanged = 0;
            ArrayList primaryRoleList = new ArrayList();
            ArrayList backupRoleList = new ArrayList();
            Hashtable resultHash = new Hashtable();
            Hashtable sempStatusHash = new Hashtable();
            Hashtable stateHash = new Hashtable();
            printOut(" Total Nodes List ==>"+this.totalNodeList +" Primary Nodes List ==>"+this.primaryNodeList 
                 + " Backup Nodes List ==>"+this.backupNodeList);
            if(totalNodeList!=null && totalNodeList.size()>1 && this.primaryNodeList!=null && this.primaryNodeList.size()>0){
               // Each primary node must also appear in the total list; the first one that does not
               // makes the cluster invalid and ends the check.
               for(int i=0;i<primaryNodeList.size();i++){
                   String node = (String)primaryNodeList.get(i);
                   if(totalNodeList.contains(node)){
                      isValidCluster = true;
                   }else{
                       isValidCluster = false;
                       break;
                   }
               }
               if(isValidCluster){
                   measureList = new ArrayList();
                   // Measure order: total nodes, network count and pct, port count and pct, SEMP
                   // count and pct, primary count and pct, backup count and pct, role changes, and
                   // primary and backup not-available counts.
                   totalNodeCount = totalNodeList.size();
                   measureList.add(new Double(totalNodeCount));
                   if(this.isNetworkConn){
                       ArrayList networkList = getNetworkConnList(totalNodeList);
                       // Element 0 is the success list and element 1 the failure list; get(0)
                       // relies on getNetworkConnList seeing more than one node, which the guard
                       // above ensures.
                       ArrayList outList = (ArrayList)networkList.get(0);
                       successNetworkConn = outList.size();
                       double socketPct = -5.0;
                       if(totalNodeCount>0 && successNetworkConn>=0){
                          // For example, 3 of 4 nodes answering gives (3 / 4) * 100 = 75.0; the
                          // -5.0 start value is kept only when the condition fails.
                          socketPct = (successNetworkConn/totalNodeCount)*100;
                       }
                       if(networkList!=null && networkList.size()>0){
                          this.ddHash.put("NetworkConnList",networkList);
                       }
                       measureList.add(new Double(successNetworkConn));
                       measureList.add(new Double(socketPct));
                       printOut(" Total node count ==>"+totalNodeCount +" Total node count with network connectivity ==>"+successNetworkConn
                               + " Total node with nw connectivity pct ==>" +socketPct);
                   }else{
                       // With the network check off, both slots still get a value, so later
                       // measures keep their positions.
                       measureList.add(new Double(-5));
                       measureList.add(new Double(-5));
                   }
                   // The port check always runs; entries without ":" land in neither list, so they
                   // lower the percentage without being reported as failures.
                   ArrayList portList = getPortStatus(totalNodeList);
                   ArrayList portOutList = (ArrayList)portList.get(0);
                   successPortConn = portOutList.size();
                   double portPct = -5.0;
                   if(totalNodeCount>0 && successPortConn>=0){
                      portPct = (successPortConn/totalNodeCount)*100;
                   }
                   measureList.add(new Double(successPortConn));
                   measureList.add(new Double(portPct));
                   if(portList!=null && portList.size()>0){
                      this.ddHash.put("PortStatusList",portList);
                   }
                   printOut(" Total node count ==>"+totalNodeCount +" Total node count with successful port reachablility ==>"+successPortConn
                       + " Total node with successful port reachability pct ==>" +portPct);
                    
                   // Keys are the full trimmed entries, including any port, so they match the
                   // configured node lists.
                   Hashtable outputHash = getSEMPResultForNodes(totalNodeList);
                   printOut(" SEMP Result Hash ==>" + outputHash);
                   if(outputHash!=null && outputHash.size()>0){
                      Enumeration nodeEnum = outputHash.keys();
                      while(nodeEnum.hasMoreElements()){
                         String node = (String)nodeEnum.nextElement();
                         ArrayList resultList = (ArrayList)outputHash.get(node);
                         // A non-empty list only means some reply text came back; the node counts
                         // as a SEMP success even if no role can be parsed from it.
                         if(resultList!=null && resultList.size()>0){
                            sempConn = sempConn +1;
                            ArrayList sempList = new ArrayList();
                            sempList.add("Success");
                            sempStatusHash.put(node,sempList);
                            // The same reply is read twice, once for each virtual router; an
                            // unparsed or disabled reply yields "" or "-", which matches neither
                            // role below.
                            String primaryState = getNodeState(resultList,"primary");
                            String backupState = getNodeState(resultList,"backup");
                            printOut("Node ==>"+ node + " Primary node state ==>" + primaryState + " Backup node state ==>" + backupState);
                            // Either router reporting Local-Active puts the node in the primary
                            // role list, and Mate-Active puts it in the backup list. When both
                            // routers match, stateHash keeps the later value from the backup
                            // router.
                            if(primaryState!=null && primaryState.trim().length()>0){ 
                               if(primaryState.equalsIgnoreCase("Local-Active") || primaryState.equalsIgnoreCase("Local Active")){
                                  if(!primaryRoleList.contains(node)){
                                        primaryRoleList.add(node);
                                        stateHash.put(node,"Local-Active");
                                  }
                               }else if(primaryState.equalsIgnoreCase("Mate-Active") || primaryState.equalsIgnoreCase("Mate Active")){
                                 if(!backupRoleList.contains(node)){
                                    backupRoleList.add(node);
                                    stateHash.put(node,"Mate-Active");
                                 }
                               }
                            }
                            if(backupState!=null && backupState.trim().length()>0){
                               if(backupState.equalsIgnoreCase("Local-Active") || backupState.equalsIgnoreCase("Local Active")){
                                  if(!primaryRoleList.contains(node)){
                                        primaryRoleList.add(node);
                                        stateHash.put(node,"Local-Active");
                                  }
                               }else if(backupState.equalsIgnoreCase("Mate-Active") || backupState.equalsIgnoreCase("Mate Active")){
                                  if(!backupRoleList.contains(node)){
                                     backupRoleList.add(node);
                                     stateHash.put(node,"Mate-Active");
                                  }
                               }
                            }
                            
                            
                         }else{
                             ArrayList sempList = new ArrayList();
                             sempList.add("Failed");
                             sempStatusHash.put(node,sempList);
                         }
                      }
                  }
                  measureList.add(new Double(sempConn));
                  if(sempStatusHash!=null && sempStatusHash.size()>0){
                      this.ddHash.put("SEMPResultList",sempStatusHash);
                  }
                  double sempPct = -5.0;
                  if(totalNodeCount>0 && sempConn>=0){
                      sempPct = (sempConn/totalNodeCount)*100;
                  }
                  measureList.add(new Double(sempPct));
                  printOut(" Total node count ==>"+totalNodeCount +" Total node count with SEMP conn ==>"+sempConn
                     + " Total node with SEMP conn pct ==>" +sempPct);
                  printOut(" State Hash ==>"+ stateHash);
                  // Role measures need at least one SEMP reply; otherwise seven zeros are added
                  // instead and prevStateHash is left unchanged.
                  if(sempConn>=1){
                      primaryRole = primaryRoleList.size();
                      backupRole = backupRoleList.size();
                      measureList.add(new Double(primaryRole));
                      if(primaryRoleList!=null && primaryRoleList.size()>0){
                         this.ddHash.put("PrimaryRoleList",primaryRoleList);
                      }
                      if(backupRoleList!=null && backupRoleList.size()>0){
                         this.ddHash.put("BackupRoleList",backupRoleList);
                      }
                      double primaryPct = -5.0;
                      double backupPct = -5.0;
                      if(totalNodeCount>0 && primaryRole>=0){
                          // Example: 2 primary-role nodes out of 4 give 2 / 4 * 100 = 50.0.
                          primaryPct = primaryRole/totalNodeCount*100;
                      }
                      if(totalNodeCount>0 && backupRole>=0){
                          backupPct = backupRole/totalNodeCount*100;
                      }

                      measureList.add(new Double(primaryPct));   
                      measureList.add(new Double(backupRole));
                      measureList.add(new Double(backupPct));
                      printOut(" Primary role list ==>"+primaryRoleList + " Primary node count ==>"+primaryRole
                          +" Primary node count pct ==>" +primaryPct);
                      printOut(" Backup role list ==>"+backupRoleList + " Backup node count ==>"+backupRole
                          +" Backup node count pct ==>" +backupPct);
                      printOut("Current State Hash ==>" + stateHash + " Previous State Hash ==>" + this.prevStateHash);
                      
                      
                      // Configured nodes that are not in their expected role.
                      ArrayList primaryAvail = getCurrStatList(this.primaryNodeList,primaryRoleList,sempStatusHash);
                      if(primaryAvail!=null && primaryAvail.size()>0){
                          primaryNotAvailable = primaryAvail.size();
                      }
                      
                      
                      // Entries come back as "node^Success" or "node^Failed", e.g. "b:80^Success"
                      // for a backup node that replied but is not Mate-Active.
                      ArrayList backupAvaial = getCurrStatList(this.backupNodeList,backupRoleList,sempStatusHash);
                      if(backupAvaial!=null && backupAvaial.size()>0){
                          backupNotAvailable = backupAvaial.size();
                      }
                      if(primaryNotAvailable>0){
                         this.ddHash.put("NodeNotLocalActive",primaryAvail);
                      }
                      if(backupNotAvailable>0){
                         this.ddHash.put("NodeNotMateActive",backupAvaial);
                      }
                      printOut(" primaryNotAvailCheck ==>"+primaryAvail + " nodeNotInPrimary ==>"+primaryNotAvailable);
                      printOut(" backupNotAvailCheck ==>"+backupAvaial + " nodeNotInBackup ==>"+backupNotAvailable);
                      // Now check for role changes of the nodes.
                      if(this.prevStateHash!=null && this.prevStateHash.size()>0){
                         // Only nodes present in both the previous and the current map are
                         // compared; nodes that appear or drop out are not counted as changes.
                         Hashtable outputStatHash = new Hashtable();
                         Enumeration keys = this.prevStateHash.keys();
                         while(keys.hasMoreElements()){
                             String nodeName = (String)keys.nextElement();
                             ArrayList headerList = new ArrayList();
                             if(stateHash!=null && stateHash.size()>0){
                                if(stateHash.containsKey(nodeName)){
                                     String prevStatus = (String)this.prevStateHash.get(nodeName);
                                     String currStatus = (String)stateHash.get(nodeName);
                                     // Example: a node that was "Local-Active" and is now
                                     // "Mate-Active" adds 1 to roleChanged and is stored as
                                     // [Local-Active, Mate-Active].
                                     if(!prevStatus.equals(currStatus)){
                                         roleChanged = roleChanged + 1;
                                         headerList.add(prevStatus);
                                         headerList.add(currStatus);
                                         if(headerList!=null && headerList.size()>0){
                                             outputStatHash.put(nodeName,headerList);
                                         }
                                     }
                                 }
                            }
                         }
                         if(outputStatHash!=null && outputStatHash.size()>0){
                            this.ddHash.put("StateChangeList",outputStatHash);
                         }
                      }
                      // The snapshot is replaced only in this branch, so a run without any SEMP
                      // reply leaves the older snapshot for the next comparison.
                      this.prevStateHash = (Hashtable)stateHash.clone();
                      printOut("Node Role Changed ==>" + roleChanged);
                      printOut("DD Hash ==>" + this.ddHash);
                      measureList.add(new Double(roleChanged));
                      measureList.add(new Double(primaryNotAvailable));
                      measureList.add(new Double(backupNotAvailable));
                
                  }else{
                      //
                      // No node answered over SEMP: report zeros for the
                      // remaining measures instead of missing data.
                      //
                      for(int i=0;i<7;i++){
                          // Seven zeros fill the same slots as the seven values added in the
                          // branch above: primary count and pct, backup count and pct, role
                          // changes, and the two not-available counts.
                          measureList.add(new Double(0));
                      }
                      
                  }
                  printOut(" MeasureList ==>"+measureList);
                  // Measures are added only for a valid cluster; an invalid one produces no row at
                  // all.
                  addNewMeasure(measureList);  
               }else{
                  if(isFirst){
                     logToErrorFile("Info","[SolaceClusterStTest] >> one or more primary nodes are " 
                        + "not included in the total cluster nodes field  ", 
                        reportingName);
                     isFirst = false;
                  }
               }
            }
            
        }catch(Exception e){
			// Any exception drops the whole cycle: no measures are added, and ddHash holds
			// whatever was stored before the failure.
			e.printStackTrace();
	    }
         
    }
    
    
    /**
     * Lists each configured node that is missing from the given role list, tagged with its SEMP
     * status. Each node must have an entry in statusHash; a missing entry throws, and the list
     * built up to that point is returned.
     */
    private ArrayList getCurrStatList(ArrayList totalNodeList, ArrayList primaryList, 
          Hashtable statusHash)
    {
        ArrayList list = new ArrayList();
        try{
            if(totalNodeList!=null && totalNodeList.size()>0){
               for(int i=0;i<totalNodeList.size();i++){
                   String node = (String)totalNodeList.get(i);
                   // The status is read before the role check, so even nodes that are in the role
                   // list need a status entry.
                   String status  = (String)((ArrayList)statusHash.get(node)).get(0);
                   if (!primaryList.contains(node)){
                      list.add(node + "^" + status);
                   }
               }
           }
        }catch(Exception e){
			e.printStackTrace();
	    }
        return list;
    }
    
    
    /**
     * Builds a /SEMP URL for each node, sends the redundancy command and maps each entry to a list
     * holding the reply, or to an empty list when no reply came. Fewer than two nodes give an
     * empty table.
     */
    private Hashtable getSEMPResultForNodes(ArrayList nodeList)
    {
        Hashtable resultHash = new Hashtable();
        try{
            if(nodeList!=null && nodeList.size()>1){
                for(int i=0;i<nodeList.size();i++){
                   String entry = (String)nodeList.get(i);
                   entry = entry.trim();
                   Object nullval = null;
                   String output = null;
                   String SEMP_COMMAND = null;
                   String portValue = null;
                   String nodeName = null;
                   if(entry.indexOf(":")>-1){
                      nodeName = entry.substring(0,entry.indexOf(":"));
                      portValue = entry.substring(entry.indexOf(":")+1, entry.length());
                   }else{
                      nodeName = entry;
                   }
                   if(isSSL){
                       if(portValue!=null && !portValue.equalsIgnoreCase("none")){
                          urlStr = "https://"+ nodeName + ":" + portValue + "/SEMP";
                       }else{
                          urlStr = "https://"+nodeName+"/SEMP";
                       }
                       SEMP_COMMAND = SYSTEM_REDUNDANCY_COMMAND;
                   }else{
                       if(portValue!=null && !portValue.equalsIgnoreCase("none")){
                          urlStr = "http://"+nodeName + ":" + portValue + "/SEMP";
                       }else{
                          urlStr = "http://"+nodeName+"/SEMP";
                       }
                       SEMP_COMMAND = SYSTEM_REDUNDANCY_COMMAND;
                   }
                   ArrayList resultList = new ArrayList();
                   output = getSEMPOutput(urlStr,SEMP_COMMAND);
                   if(output!=null && output.trim().length()>0){
                      resultList.add(output);
                   }
                   // Every node gets a key even when the reply is empty, so computeMeasures can
                   // mark it "Failed".
                   resultHash.put(entry,resultList);
                }
                
            }
            
        }catch(Exception e){
			e.printStackTrace();
	    }
        return resultHash;
    }
    
    
    /**
     * Sends the command to one URL and returns the reply text: "" when no reply arrives in time or
     * the request fails, and null when the URL is malformed.
     */
    private String getSEMPOutput(String urlStr ,String SEMP_COMMAND)
    {
        
        String line = "";
        // The stored password goes through EgCrypt.decrypt on every call; the result is used both
        // for the Authenticator and for the Basic header.
        String pass = EgCrypt.decrypt(password);
        HttpURLConnection connection = null;
        Object nullVal = null;
        try{
            if(urlStr.startsWith("https")){
               sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
            }
            
        }catch(Exception e){
           e.printStackTrace(); 
        }
        SSLSocketFactory sslSocketFactory = null;
        // For https URLs a separate SSL context is built from MyX509TrustManager; if that fails,
        // the factory stays null and the connection keeps its default settings.
        if(urlStr.startsWith("https:")){
           SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
           javax.net.ssl.SSLSocket sslSocket = null;
           try{
                MyX509TrustManager tm = new MyX509TrustManager();

                SSLContext sc = null;
                KeyManager[] km = null;
                TrustManager[] tma = {tm};

                sc = SSLContext.getInstance("SSL");
                sc.init (km, tma, new SecureRandom());

                sslSocketFactory = sc.getSocketFactory();
           }catch(Exception excep){
              excep.printStackTrace();
           }
        }
        try {
          url = new URL(urlStr);
          // Installs a process-wide cookie manager that accepts all cookies, replacing any
          // existing default on each call.
          CookieHandler.setDefault( new CookieManager(null,CookiePolicy.ACCEPT_ALL));
        }catch(MalformedURLException e){
          e.printStackTrace();
          return null; 
        }

        try {
          url = new URL(urlStr);
          connection = (HttpURLConnection)url.openConnection();
          // The custom factory and MyHostnameVerifier are set only on this connection, not as JVM
          // defaults.
          if (connection instanceof HttpsURLConnection && sslSocketFactory != null) {
             ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);
             ((HttpsURLConnection) connection).setHostnameVerifier(new MyHostnameVerifier());
          }
          // A backslash in the user name switches to a process-wide ReportAuthenticator. The Host
          // header carries the port only when the URL names one, since getPort returns -1
          // otherwise.
          if(userName.indexOf("\\")>=0){
             URLConnection.setDefaultAllowUserInteraction(true);
             ReportAuthenticator auth = new ReportAuthenticator();
             auth.setCredentials(this.userName,pass);
             Authenticator.setDefault(auth);
             String domain = "";
             int slashIndex = 0;
             String host = url.getHost();
             int port = url.getPort();
             if (port != -1 && port != 0) {
               connection.setRequestProperty("Host", host + ":" + port );
             } else{
               connection.setRequestProperty("Host", host);
             }
         }
          connection.setConnectTimeout(timeout*1000);
          connection.setReadTimeout(timeout*1000);
          connection.setRequestProperty("Cache-control","no-cache");
    	  connection.setRequestProperty("Pragma","no-cache");
          connection.setDoOutput(true);
          connection.setDoInput(true);
          connection.setRequestProperty("Content-Type", "text/plain");
          connection.setRequestMethod("GET");
          // A user name or password of "none" sends no credentials at all.
          if (!userName.equals("none") && !pass.equals("none")) {
             // When the http.auth.ntlm.domain system property is set, the credentials are stored
             // in jcifs system properties instead of an Authorization header.
             String urlCurrent = (String)System.getProperties().get("http.auth.ntlm.domain");
             if (urlCurrent != null){
               System.getProperties().put("jcifs.smb.client.username",userName);
               System.getProperties().put("jcifs.smb.client.password",pass);
            }else{
            connection.setRequestProperty("Authorization", encode(userName,pass));
        }
    }
    
          // The helper receives the prepared connection and command, and the reply is taken from
          // its done flag and xmlOutputStr once it has finished.
          SolaceTestHelper helper = new SolaceTestHelper(connection, SEMP_COMMAND);

          long taskTime = 0;
          long pollingInterval = 250;

          long checkTime = System.currentTimeMillis();
          printOut("helper done ==> " + helper.done);
          // Polls every 250 ms and leaves the loop only when the helper reports done or an
          // exception ends the try block.
          while (true) {
            suspendForPeriod(pollingInterval);

            if (helper.done) {
              line = helper.xmlOutputStr;
              break;
            }

            // After timeout seconds from checkTime the helper is interrupted and dropped, and the
            // method ends with line still empty.
            if (System.currentTimeMillis() - checkTime >= timeout*1000L){
                  helper.interrupt();
                  Thread.yield();
              helper = null;
            }
          }
        }catch(Exception e){
    	    System.err.println(e);
        }
        return line;
    }
    
    
    /**
     * Returns [successList, failureList] for nodes whose "host:port" entry has a reachable TCP
     * port; it returns an empty list when given fewer than two nodes.
     */
    private ArrayList getPortStatus(ArrayList list)
    {
        ArrayList list2 = new ArrayList();
        try{
            ArrayList successList = new ArrayList();
            ArrayList failureList = new ArrayList();
            if(list!=null && list.size()>1){
               for(int i=0;i<list.size();i++){
                   String entry = (String)list.get(i);
                   entry = entry.trim();
                   String host = null;
                   String port = null;
                   if(entry.indexOf(":")>-1){
                      host = entry.substring(0,entry.indexOf(":"));
                      port = entry.substring(entry.indexOf(":")+1, entry.length());
                      // The port text goes straight to isSpecificPortReachable, so a non-numeric
                      // port counts as a failure.
                      if(isSpecificPortReachable(host,port)){
                          successList.add(entry);
                      }else{
                          failureList.add(entry);
                      }
                   }
                   
               }
               list2.add(successList);
               list2.add(failureList);
            }  
        }catch(Exception e){
			e.printStackTrace();
	    }
        return list2;
    }

    /**
     * Returns [successList, failureList] from pinging each entry's host part, with the original
     * entries stored; fewer than two nodes give an empty list.
     */
    private ArrayList getNetworkConnList(ArrayList list)
    {
       
        ArrayList list2 = new ArrayList();
        try{
            ArrayList successList = new ArrayList();
            ArrayList failureList = new ArrayList();

            if(list!=null && list.size()>1){
                for(int i=0;i<list.size();i++){
                    String entry = (String)list.get(i);
                    String host = null;
                    // Only entries with a port are pinged; plain "host" entries appear in neither
                    // list.
                    if(entry.indexOf(":")>-1){
                       host = entry.substring(0,entry.indexOf(":"));
                       if(isIPReachable(host)){
                           successList.add(entry);
                       }else{
                           failureList.add(entry);
                       }
                    }
                }
                list2.add(successList);
                list2.add(failureList);
                
            }
        }catch(Exception e){
			e.printStackTrace();
		}
        return list2;
        
    }
    
   
    

    
    
    /**
     * Runs the bundled ping tool for the agent's OS and reports true when any output line shows
     * the host alive or replying.
     */
    public boolean isIPReachable(String ipAddress) 
    {
       
        boolean result = false;
        try{
            // Only plain host names and addresses are handed to the command line.
            if(ipAddress==null || !ipAddress.matches("[A-Za-z0-9._:%\\-]+")){
                return result;
            }
            EgUtilities egutil = EgUtilities.createInstance();
            String command = "";
            // The field itself is lowercased, so later calls see the lowercased value.
            agentOS = agentOS.toLowerCase();
            if ((agentOS != null) && (agentOS.indexOf("windows") > -1)) {
               command = "cmd.exe /c  " + com.eg.EgInstallInfo.getInstallDir() + "/bin/nfping " + ipAddress;
            } else if ((agentOS != null) && ((agentOS.indexOf("linux") > -1) || (agentOS.indexOf("sunos") > -1) || (agentOS.indexOf("hpux") > -1) || (agentOS.indexOf("aix") > -1) || (agentOS.indexOf("osf1") > -1))) {
               boolean ipv6Addr = IPV6Helper.validateIPV6(ipAddress);
               if(ipv6Addr){
                   command = com.eg.EgInstallInfo.getInstallDir() + "/bin/fping6 " + ipAddress;
               }else{
                   command = com.eg.EgInstallInfo.getInstallDir() + "/bin/fping " + ipAddress;
               }
            }
            ArrayList outputList = egutil.getExecOutputLines(command);
            if(outputList!=null && !outputList.isEmpty()){
                // The first element of outputList is scanned line by line as the tool's output.
                ArrayList list = (ArrayList)outputList.get(0);
                if(list!=null && !list.isEmpty()){
                   for(int j=0;j<list.size();j++){
                       String outStr = (String)list.get(j);
                       outStr = outStr.toLowerCase();
                       if(outStr!=null && outStr.length()>0 && ((outStr.indexOf("alive")>0) || (outStr.startsWith("reply")))){
                           result = true;
                           break;
                       }
                   }
                   // On failure, the first line of the second element is kept in ipStacktrace.
                   if(!result){
                      if(outputList.size()>=2){
                         list = (ArrayList)outputList.get(1);
                         if(list!=null && !list.isEmpty()){
                            ipStacktrace = (String)list.get(0);
                         }
                      }
                   }
                }
            }
            
        }catch(Exception e){
			e.printStackTrace();
	    }
        
        return result;
        
    } //isIPReachable(String)
    
    
    /**
     * Reports whether pd.doesSocketExist succeeds for the host and numeric port; a missing port,
     * "NULL" in any case, or a non-numeric port returns false.
     */
    public boolean isSpecificPortReachable(String ipAddress, String portStr)
    {
        
        boolean result = false;
        try{
            // The 250 ms timeout is set again on the shared pd before each probe.
            pd.setTimeOut(250);
            if(portStr!=null && !portStr.equalsIgnoreCase("NULL")){
               int portNumber = Integer.parseInt(portStr);
               result = pd.doesSocketExist(ipAddress, portNumber);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        
        return result;
        
    }


	  
	  
	  /**
	   * Sleeps until the end time computed at entry and sleeps again after an early wake-up. Any
	   * remainder below 25 ms becomes 25 ms, so a 250 ms call woken 10 ms early sleeps 25 ms more.
	   */
	  private void suspendForPeriod(long milliseconds)
	  {
	    long endTime = System.currentTimeMillis() + milliseconds;
	    while(milliseconds > 0)
	    {
		    if(milliseconds < 25) milliseconds = 25;
		    try
		    {
			    Thread.sleep(milliseconds);
		    }
		    catch(Exception _ex) { }
		    milliseconds = endTime - System.currentTimeMillis();
	    }
 
    }
	  

    /**
     * Builds a Basic Authorization value from "user:password".
     */
    private String encode(String username, String password)
    {
        
        String value = username + ":" + password;	
        String auth = com.eg.Base64Coder.encodeString(value);
        // Removes any line breaks from the encoded text so that the header value stays on one
        // line.
        auth = auth.replaceAll("(\\r|\\n|\\r\\n)+", "");
        return "Basic " + auth;
        
    }
    
    /**
     * Reads element 0 of a node's SEMP result list, skips replies containing "schema validation
     * error", and returns the activity of the named virtual router only when redundancy
     * config-status starts with "enabled"; otherwise it returns "".
     */
    private String getNodeState(ArrayList primaryRoleList, String role)
    {
        String xmlState = "";
        try{
            if(primaryRoleList!=null && primaryRoleList.size()>0){
                String data = (String)primaryRoleList.get(0);
                if(data!=null && data.trim().length()>0){
                   if(!data.contains("schema validation error")){
                        // The XML is converted to an org.json object and its text is parsed again
                        // with json-simple, so that the json-simple helpers below can walk it.
                        String rawOutput = XML.toJSONObject(data).toString();
			JSONParser parser=new JSONParser();
			Object obj=null;
                        if(rawOutput!=null && rawOutput.trim().length()>0){
			   obj = parser.parse(rawOutput);
			   JSONObject outjsonObj=(JSONObject)obj;
                           JSONObject showJsonObj = this.getShowJSONObject(outjsonObj);
                           if(showJsonObj!=null){
                               JSONObject redundandcyJsonObj = getJSONObjectFromJSONObject(showJsonObj,"redundancy");
                               String configStatus = getValueFromJSONObject(redundandcyJsonObj,"config-status");
                               if(configStatus!=null && configStatus.toLowerCase().startsWith("enabled")){
                                   xmlState = getNodeActivityState(role, redundandcyJsonObj);
                               }
                           }
                        }
                   }
                }
            }
        }catch(Exception e){
			e.printStackTrace();
	    }
        return xmlState;
    }
    
    /**
     * Follows virtual-routers, then role, then status, then activity; a missing level gives null
     * objects, and the final lookup then yields "-".
     */
    private String getNodeActivityState(String role, JSONObject jsonObj)
    {
        String state = "";
        try{
            JSONObject vrJsonObj = getJSONObjectFromJSONObject(jsonObj,"virtual-routers");
            JSONObject nodeJsonObj = getJSONObjectFromJSONObject(vrJsonObj,role);
            JSONObject statusJsonObj = getJSONObjectFromJSONObject(nodeJsonObj,"status");
            state = getValueFromJSONObject(statusJsonObj,"activity");
        }catch(Exception e){
			e.printStackTrace();
	    }
        return state;
    }
    
    /**
     * Walks rpc-reply, then rpc, then show, and returns null if any level is absent or is not an
     * object.
     */
    private JSONObject getShowJSONObject(JSONObject json) {
            JSONObject jsonObject = null;
            try {
                if (json == null) {
                    jsonObject = null;
                }
                JSONObject rpcReplyJsonObj = getJSONObjectFromJSONObject(json, "rpc-reply");
                JSONObject rpcJsonObj = getJSONObjectFromJSONObject(rpcReplyJsonObj, "rpc");
                JSONObject showJsonObj = getJSONObjectFromJSONObject(rpcJsonObj, "show");
                if (showJsonObj != null) {
                    jsonObject = showJsonObj;
                } else {
                    jsonObject = null;
                }
            } catch (Exception e) {
            }
            return jsonObject;
    }
    
    protected String getValueFromJSONObject(JSONObject json, String attrName){
        String value="-";
        String methodName=    "[getValueFromJSONObject] :";
        try{
            // Concatenation turns a missing key into the text "null", which maps to "-"; a null
            // json throws and also gives "-".
            value=json.get(attrName) + "";
            if (value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none")) {
                value = "-";
            } else {
                value = value.trim();
            }
        } catch(Exception e){
            value="-";
            e.printStackTrace();
        }
        return value;
    }
    
    	/**
    	 * Returns null when json is null, since the get call throws and the exception is
    	 * swallowed, or when the value is not a JSONObject, which fails the cast; callers can
    	 * chain lookups and check for null once.
    	 */
    	protected JSONObject getJSONObjectFromJSONObject(JSONObject json, String attrName) {
		JSONObject jsonObject = null;
		try {
			if (json == null) {
				jsonObject = null;
			}
			Object obj = json.get(attrName);
			jsonObject = (JSONObject) obj;
		} catch (Exception e) {
		}
		return jsonObject;
	}

	/**
	 * Writes to standard output with the entity, reportingName and a timestamp prefix.
	 */
	public void printOut(String message) {
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName
				+ " ] : [ " + mySDF.format(new Date()) + " ] : >> "
				+ message);
	}

	/**
	 * Prints only when status is true, so callers can pass a debug flag.
	 */
	public void printOut(String message, boolean status) {
		if (status == true) {
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName
					+ " ] : [ " + mySDF.format(new Date()) + " ] : >> "
					+ message);
		}
	}
	
	/**
	 * The three logging helpers differ only in the level label; each passes "reportingName :
	 * entity" as the second argument.
	 */
	public void putErrorMessageToLogfile(String err_msg){
		logToErrorFile("ERROR :", (reportingName+" : "+entity), err_msg);
	}
	
	public void putInfoMessageToLogfile(String info_msg){
		logToErrorFile("INFO :", (reportingName+" : "+entity), info_msg);
	}
	
	public void putWarningMessageToLogfile(String warning_msg){
		logToErrorFile("WARNING :", (reportingName+" : "+entity), warning_msg);
	}

	/**
	 * Clears the detail tables; prevStateHash is kept, so role-change tracking continues across
	 * runs.
	 */
	@Override
public void freeTest() {
        this.ddHash = new Hashtable();
    }
	

    /**
     * Runs a single cycle with command-line parameters, so a role-change count needs a second call
     * on the same instance.
     */
    public static void main(String[] str) 
    {
        SolaceClusterStTest test = new SolaceClusterStTest(str);
        Hashtable hash = new Hashtable();
        test.computeMeasures(hash);
    }
}
