/*
 * Polls MySQL's performance_schema per-index I/O counters. For the top-ranked indexes of each
 * schema, it reports interval counts and average, minimum and maximum latencies for seven access
 * kinds: waits, reads, writes, fetches, inserts, updates and deletes. The constructor turns test
 * parameters into a JDBC URL and connection properties. computeMeasures opens a connection and
 * runs the seven get...Metrics methods in turn on one Statement. Each method diffs its cumulative
 * counters against the previous poll's snapshot and fills its slots of 22-slot lists, and
 * computeMeasures then assembles and reports those lists, except on the first poll.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Uses inherited state and helpers: targetHost, portNo, entity, reportingName, measureCount,
 * firstTime, needAgentlessDD, getValueForParam, setMeasureCount, logToErrorFile and addNewMeasure.
 * The fields declared here fall into three groups: connection settings fixed by the constructor,
 * previous-poll snapshots that persist between polls, and per-poll hashes rebuilt at the start of
 * each computeMeasures.
 */
public class MySQLIndexIOTest extends GenericTest {

    /**
     * Default schema placed in the JDBC URL path; null, "NULL" or "none" from the parameters
     * becomes an empty string, so the URL path is just "/" with no schema after it.
     */
    private String dbName = "";
    private String userName="";
    private String password="";
    private String debugFlag = "";
    private String mysqlURL="";
    /**
     * Raw allow_public_key parameter; the constructor reduces it to isAllowPublicKey, which
     * selects the allowPublicKeyRetrieval value appended to the URL.
     */
    private String allowPublicKey=null;
    private boolean isAllowPublicKey= false;
    private boolean debug= false;
    
    /**
     * JDBC connection properties (user, password and, with SSL plus CA verification, keystore
     * settings), built once in the constructor and passed to every DriverManager.getConnection
     * call.
     */
    private Properties props=null;
    private ArrayList measureList=null;

    /**
     * Static, so one value is shared by every instance of this test; it starts empty and the first
     * constructor to run fills it from EgTesterInfo under syncLock.
     */
    private static String fieldSep = new String("");
    /**
     * Static monitor object guarding the one-time initialisation of fieldSep across instances.
     */
    private static String syncLock = new String("x");
    
    /**
     * Set only when the ssl parameter is true, y or yes (case-insensitive, trimmed); it picks the
     * SSL form of the URL and enables the keystore setup.
     */
    private boolean isSSL=false;
    private String trustCertificate ="";
    private String trustCertificatePassword ="";
    private String verifyCA ="";
    private boolean isVerifyCA=false;
    
    private String keyCertificate ="";
    private String keyCertificatePassword ="";
    private ArrayList prevWaitList = new ArrayList();
    private ArrayList prevReadsList = new ArrayList();
    private ArrayList prevWriteList = new ArrayList();
    /**
     * Divisors for performance_schema timer values, which MySQL reports in picoseconds: 1e3, 1e6,
     * 1e9 and 1e12. Only picoSecondsToSeconds is applied, for example 2,500,000,000,000 ps / 1e12
     * = 2.5 s.
     */
    private double picoSecondsToNanoSeconds=1000.0;
    private double picoSecondsToMicroSeconds=picoSecondsToNanoSeconds * 1000.0;
    private double picoSecondsToMilliSeconds=picoSecondsToMicroSeconds * 1000.0;
    private double  picoSecondsToSeconds=picoSecondsToMilliSeconds * 1000.0;
    /**
     * Number of ranked indexes per schema and per access kind that get a reported entry. The
     * default is 5; top_index_io_count overrides it, and an unparsable value falls back to 5. A
     * value of 0 or below means no index qualifies.
     */
    private double infoCount=5;
    /**
     * Previous-poll snapshots, one per access kind. Each maps "schema;table!index" to the
     * nine-element row built from the last query and is replaced wholesale after every delta pass.
     * freeTest leaves them alone, so deltas keep working across a free.
     */
    private Hashtable prevWaitInfoHash = new Hashtable();
    private Hashtable prevReadsInfoHash = new Hashtable();
    private Hashtable prevWriteInfoHash = new Hashtable();
    private Hashtable prevFetchInfoHash = new Hashtable();
    private Hashtable prevInsertInfoHash = new Hashtable();
    private Hashtable prevUpdateInfoHash = new Hashtable();
    private Hashtable prevDeleteInfoHash = new Hashtable();
    /**
     * Per-poll results, one per access kind. Each maps an index key to a 22-slot list in which
     * only that kind's slots carry computed values. computeMeasures reads them to fill the
     * reported lists, and both computeMeasures and freeTest replace them with fresh tables.
     */
    private Hashtable waitMethodHash = new Hashtable();
    private Hashtable readMethodHash = new Hashtable();
    private Hashtable writeMethodHash = new Hashtable();
    private Hashtable fetchMethodHash = new Hashtable();
    private Hashtable insertMethodHash = new Hashtable();
    private Hashtable updateMethodHash = new Hashtable();
    private Hashtable deleteMethodHash = new Hashtable();
    /**
     * Maps an index key to the schema name under which it was last ranked within the top
     * infoCount; a later access kind overwrites an earlier one for the same key.
     */
    private Hashtable keyHash = new Hashtable();
    /**
     * Index key to 22-slot list for every index that ranked within the top infoCount in at least
     * one access kind; its keys decide which indexes computeMeasures reports.
     */
    private Hashtable finalMeasureHash = new Hashtable();
    
    @Override
    public void freeTest(){
    	this.waitMethodHash=new Hashtable();
    	this.readMethodHash=new Hashtable();
    	this.writeMethodHash=new Hashtable();
    	this.fetchMethodHash=new Hashtable();
    	this.insertMethodHash=new Hashtable();
    	this.updateMethodHash=new Hashtable();
    	this.deleteMethodHash=new Hashtable();
    	this.keyHash=new Hashtable();
    	this.finalMeasureHash=new Hashtable();
    }
    

    /**
     * MySQLIndexIOTest Constructor <br>
     */
    public MySQLIndexIOTest(String[] params) {
        // Reads every parameter up front and derives the URL and Properties, so computeMeasures
        // only has to connect. The password and keystore passwords arrive encrypted and are passed
        // through EgCrypt.decrypt.
        super(params);
        setMeasureCount(this.measureCount);
        props=new Properties();
        this.dbName = getValueForParam("db");
        this.userName = getValueForParam("userName");
        this.password = getValueForParam("password");
        this.verifyCA=getValueForParam("verify_ca");  
        this.trustCertificatePassword = getValueForParam("truststore_password");
        this.keyCertificatePassword = getValueForParam("keystore_password");
        this.allowPublicKey=getValueForParam("allow_public_key");
        // "none" or a missing parameter keeps the default of 5; for example "10" gives ten ranked
        // indexes per schema, while "ten" prints the NumberFormatException and restores 5.
        String dbIOCount= getValueForParam("top_index_io_count");
        if(dbIOCount!=null && !dbIOCount.equalsIgnoreCase("none")){
        	try{
        		infoCount=Integer.parseInt(dbIOCount);
        	}catch(NumberFormatException ne){
        		infoCount=5;
        		ne.printStackTrace();
        	}
        }
        // Only true, y or yes (trimmed, any case) allow public key retrieval; anything else,
        // including null, disables it.
        if(this.allowPublicKey!=null && (this.allowPublicKey.trim().equalsIgnoreCase("true") || this.allowPublicKey.trim().equalsIgnoreCase("y") || this.allowPublicKey.trim().equalsIgnoreCase("yes"))){
        	this.isAllowPublicKey= true;
        }else{
        	this.isAllowPublicKey= false;
        }
        // Normalise null and the literal words NULL or none to an empty schema, so string
        // concatenation into the URL never inserts "null".
        if (this.dbName == null || this.dbName.equalsIgnoreCase("NULL") || this.dbName.equalsIgnoreCase("none")) {
            this.dbName = "";
        }
        if (this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none")) {
            this.userName= "";
        }
        // The check is made on the decrypted text, so an encrypted "none" also clears the
        // password. The short-circuit on null means decrypt is never called with null here.
        if (this.password == null || com.eg.EgCrypt.decrypt(this.password).equalsIgnoreCase("NULL") || com.eg.EgCrypt.decrypt(this.password).equalsIgnoreCase("none")) {
            this.password= "";
        }
        String sslInput = getValueForParam("ssl");
        if (sslInput != null && (sslInput.trim().equalsIgnoreCase("true") || sslInput.trim().equalsIgnoreCase("y") || sslInput.trim().equalsIgnoreCase("yes") ) ) {
            this.isSSL=true;
        }
        // CA verification only matters when SSL is on; it switches verifyServerCertificate in the
        // URL and enables loading the truststore and keystore below.
        if(this.verifyCA!=null && (this.verifyCA.trim().equalsIgnoreCase("true") || this.verifyCA.trim().equalsIgnoreCase("y") || this.verifyCA.trim().equalsIgnoreCase("yes"))){
        	this.isVerifyCA=true;
        }
        // Builds one of three query strings: SSL with verification, SSL without verification, or
        // plain. Each starts with "?" and ends with serverTimezone=UTC, so later options can be
        // appended with "&".
        if(this.isSSL){
        	if(this.isVerifyCA) {
        		this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo+"/" + this.dbName +"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
        	}else {
        		this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo+"/" + this.dbName +"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
        	}
        }else {
        	this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo+"/" + this.dbName +"?useSSL=false&serverTimezone=UTC";
        }
        // The allowPublicKeyRetrieval flag is always appended with an explicit true or false
        // rather than left to the driver default.
        if(this.isAllowPublicKey){
        	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
        }else{
        	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
        }
        // Only true or yes, case-insensitively, turn debug on; null or any other text leaves it
        // false.
        if (this.debugFlag == null) {
            this.debug = false;
        } else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
            this.debug = true;
        } else {
            this.debug = false;
        }
        // The user name goes in as normalised, while the password is decrypted here, so the
        // Properties hold it in clear text for each connection.
        props.setProperty("user", this.userName);
        props.setProperty("password", com.eg.EgCrypt.decrypt(this.password));
        if(this.isSSL){
            if(this.isVerifyCA) {
            	// Truststore and keystore paths are taken from the jre/lib/security directory
            	// under the install directory, using backslashes on Windows and forward slashes
            	// when the OS name contains nix, nux or aix.
            	String OS = (System.getProperty("os.name")).toLowerCase();
                if (OS.indexOf("win") > -1) {
                	this.trustCertificate=EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\cacerts";
                	this.keyCertificate=EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\keystore";
                }
                else
                if (OS.indexOf("nix") > -1 || OS.indexOf("nux") > -1 || OS.indexOf("aix") > -1) {
                	this.trustCertificate=EgInstallInfo.getInstallDir()+"/jre/lib/security/cacerts";
                	this.keyCertificate=EgInstallInfo.getInstallDir()+"/jre/lib/security/keystore";
                }
            	// Missing truststore details are logged to the error file but do not stop setup;
            	// the property is still set below with whatever value remains.
            	if(this.trustCertificate==null || this.trustCertificate.equalsIgnoreCase("none") || this.trustCertificate.equalsIgnoreCase("NULL")){
            		this.trustCertificate="";
            		logToErrorFile("Error : ", this.entity+ "trustCertificate key file is null or empty.", "targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo);
            	}
            	if(this.trustCertificatePassword==null || this.trustCertificatePassword.equalsIgnoreCase("none") || this.trustCertificatePassword.equalsIgnoreCase("NULL")){
            		this.trustCertificatePassword="";
            		logToErrorFile("Error : ", this.entity+ "trustCertificatePassword is null or empty.", "targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo);
            	}
            	
            	// Keystore settings are optional, so unlike the truststore checks these reset to
            	// empty strings without logging.
            	if(this.keyCertificate==null || this.keyCertificate.equalsIgnoreCase("none") || this.keyCertificate.equalsIgnoreCase("NULL")){
            		this.keyCertificate="";
            	}
            	if(this.keyCertificatePassword==null || this.keyCertificatePassword.equalsIgnoreCase("none") || this.keyCertificatePassword.equalsIgnoreCase("NULL")){
            		this.keyCertificatePassword="";
            	}
            	
            	// Truststore location and password are handed to the driver as a file: URL and the
            	// decrypted password, only on the SSL-plus-verify-CA path.
            	props.setProperty("trustCertificateKeyStoreUrl", "file:"+this.trustCertificate);
            	props.setProperty("trustCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(this.trustCertificatePassword));
            	// A client keystore is configured only when a non-blank keystore password was
            	// supplied. keyCertificate is never null at this point, so that part of the test
            	// always passes.
            	if(this.keyCertificatePassword!=null && this.keyCertificatePassword.trim().length()>0  && this.keyCertificate!=null){
            		props.setProperty("clientCertificateKeyStoreUrl", "file:"+this.keyCertificate);
                	props.setProperty("clientCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(this.keyCertificatePassword));
            	}
            }
        }
        System.out.println(entity +" measureCount :"+measureCount + " mysqlURL :" + mysqlURL +" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo);
        // Double-checked initialisation: the unsynchronised length test skips locking once
        // fieldSep is filled, and the second test inside the lock stops two constructors that
        // raced past the first test from both assigning it.
        if (this.fieldSep.length() == 0) {
            synchronized (this.syncLock) {
                if (this.fieldSep.length() == 0) {
                    this.fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
                }
            }
        }
        needAgentlessDD = true;
    }

    /**
     * Runs one poll: connect, run the seven metric methods, then report. The first poll only seeds
     * the snapshots and reports a row of -5 placeholders. Later polls report one 22-slot list per
     * key in finalMeasureHash, in which every slot is either a computed value or 0. The ht
     * argument is not read.
     */
    public void computeMeasures(Hashtable ht) {
        Connection con = null;
        Statement st = null;
        // Connector/J driver class; it must be on the classpath, otherwise Class.forName throws
        // and the outer catch prints the error and reports nothing.
        String cn="com.mysql.cj.jdbc.Driver";
		// Every query reads the same performance_schema table with a different counter group: wait
		// (count_star) and then read, write, fetch, update, insert and delete. The column order is
		// identical, which is why one parsing pattern works in all seven methods. The count > 0
		// filters drop indexes with no activity of that kind.
		String waitQuery="select object_type,object_schema,object_name,index_name,count_star,sum_timer_wait,min_timer_wait,avg_timer_wait,max_timer_wait from performance_schema.table_io_waits_summary_by_index_usage where count_star > 0 order by max_timer_wait desc";
		String readQuery="select object_type,object_schema,object_name,index_name,count_read,sum_timer_read,min_timer_read,avg_timer_read,max_timer_read from performance_schema.table_io_waits_summary_by_index_usage where count_read > 0 order by max_timer_read desc";
		String writeQuery="select object_type,object_schema,object_name,index_name,count_write,sum_timer_write,min_timer_write,avg_timer_write,max_timer_write from performance_schema.table_io_waits_summary_by_index_usage where count_write > 0 order by max_timer_write desc";
		String fetchQuery="select object_type,object_schema,object_name,index_name,count_fetch,sum_timer_fetch,min_timer_fetch,avg_timer_fetch,max_timer_fetch from performance_schema.table_io_waits_summary_by_index_usage where count_fetch > 0 order by max_timer_fetch desc";
		String updateQuery="select object_type,object_schema,object_name,index_name,count_update,sum_timer_update,min_timer_update,avg_timer_update,max_timer_update from performance_schema.table_io_waits_summary_by_index_usage where count_update > 0 order by max_timer_update desc";
		String insertQuery="select object_type,object_schema,object_name,index_name,count_insert,sum_timer_insert,min_timer_insert,avg_timer_insert,max_timer_insert from performance_schema.table_io_waits_summary_by_index_usage where count_insert > 0 order by max_timer_insert desc";
		String deleteQuery="select object_type,object_schema,object_name,index_name,count_delete,sum_timer_delete,min_timer_delete,avg_timer_delete,max_timer_delete from performance_schema.table_io_waits_summary_by_index_usage where count_delete > 0 order by max_timer_delete desc";
        // Fresh per-poll hashes at the start of each poll, so indexes that ranked last time but
        // not now disappear from the report.
        this.finalMeasureHash=new Hashtable();
        this.waitMethodHash=new Hashtable();
        this.readMethodHash=new Hashtable();
        this.writeMethodHash=new Hashtable();
        this.fetchMethodHash=new Hashtable();
        this.insertMethodHash=new Hashtable();
        this.updateMethodHash=new Hashtable();
        this.deleteMethodHash=new Hashtable();
        try {
            Class.forName(cn);

			        try {
			        	// A failed connection is only printed here; the null check that follows
			        	// logs it and ends the poll.
			        	con = DriverManager.getConnection(this.mysqlURL, props);
			        } catch (Exception ex) {
			            ex.printStackTrace();
			        }
			        // Returning here still runs the finally block; closeST and closeConn both
			        // tolerate null.
			        if(con==null){
			        	logToErrorFile(this.entity, "Connection is null for::", "targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo);
			            return ;
			        }
			        
			        try {		            
			            // If the statement cannot be created, the connection is closed right away;
			            // finally closes it again, which JDBC treats as a no-op on a closed
			            // connection.
			            st=con.createStatement();
			        } catch (Exception ex) {
			            ex.printStackTrace();
			            this.closeConn(con);
			            return;
			            
			        } 
				    // The seven methods share st and run one after another. Each catches its own
				    // exceptions, so a failing query leaves only that kind's slots empty (zeroed
				    // below) without stopping the others. Every call also replaces its snapshot,
				    // which is why these run before the first-time check.
				    getWaitMetrics(st,waitQuery);
				    getReadsMetrics(st,readQuery);
				    getWritesMetrics(st,writeQuery);
				    getfetchMetrics(st,fetchQuery);
				    getInsertMetrics(st,insertQuery);
				    getUpdateMetrics(st,updateQuery);
				    getDeleteMetrics(st,deleteQuery);
			        // On the first poll the snapshots were empty, so no deltas exist yet. One
			        // unkeyed list of measureCount -5 values is reported, and the snapshots just
			        // taken make the next poll's deltas possible.
			        if (this.firstTime) {
			            this.firstTime = false;
			            ArrayList dummyList = new ArrayList();
			            for(int i=0;i<this.measureCount;i++){
			            	dummyList.add(new Double(-5d));
			            }
			            addNewMeasure(dummyList);
			            System.out.println(this.entity + " isFirstTime, dummyList :" + dummyList +" targetHost :"+this.targetHost+" PortNo:"+this.portNo);
			            return;
			        }
				    System.out.println(this.entity + " finalMeasureHash :" + this.finalMeasureHash+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			        // finalMeasureHash decides which indexes are reported. Each list is rebuilt
			        // slot by slot from the seven per-kind hashes, so stale -5 defaults never leak
			        // into the output.
			        Enumeration em=this.finalMeasureHash.keys();
			        ArrayList templist=new ArrayList();
			        while(em.hasMoreElements()){
				        String finalListKey=(String)em.nextElement();
				        ArrayList finalList=(ArrayList) this.finalMeasureHash.get(finalListKey);
				        String key=finalListKey;
				        ArrayList templist1=(ArrayList) this.waitMethodHash.get(key);
				        ArrayList templist2=(ArrayList) this.readMethodHash.get(key);
				        ArrayList templist3=(ArrayList) this.writeMethodHash.get(key);
				        ArrayList templist4=(ArrayList) this.fetchMethodHash.get(key);
				        ArrayList templist5=(ArrayList) this.insertMethodHash.get(key);
				        ArrayList templist6=(ArrayList) this.updateMethodHash.get(key);
				        ArrayList templist7=(ArrayList) this.deleteMethodHash.get(key);
				        // Wait is the only kind that supplies an operation count. Slots 0 to 3
				        // hold count, average, minimum and maximum latency in seconds, copied from
				        // the same positions of the wait list.
				        if(templist1!=null && templist1.size()!=0){
				        	finalList.set(0,new Double(getDoubleVal((Double)templist1.get(0))));
				        	finalList.set(1,new Double(getDoubleVal((Double)templist1.get(1))));
				        	finalList.set(2,new Double(getDoubleVal((Double)templist1.get(2))));
				        	finalList.set(3,new Double(getDoubleVal((Double)templist1.get(3))));
				        }else{
					        	System.out.println(this.entity + " templist1 :" + templist1 +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				        		finalList.set(0,new Double(0d));
				            	finalList.set(1,new Double(0d));
				            	finalList.set(2,new Double(0d));
				            	finalList.set(3,new Double(0d));
				        }
				        // For reads and every later kind, the per-kind list stores its values at
				        // the slot numbers it will occupy in the final list. That is why get(4..6)
				        // is read here, and likewise get(7..9) and so on below.
				        if(templist2!=null && templist2.size()!=0){
				        	finalList.set(4,new Double(getDoubleVal((Double)templist2.get(4))));
				        	finalList.set(5,new Double(getDoubleVal((Double)templist2.get(5))));
				        	finalList.set(6,new Double(getDoubleVal((Double)templist2.get(6))));
				        }else{
					        	System.out.println(this.entity + " templist2 :" + templist2 +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				        		finalList.set(4,new Double(0d));
				            	finalList.set(5,new Double(0d));
				            	finalList.set(6,new Double(0d));
				        }
				        // Write latencies occupy slots 7 to 9 (average, minimum, maximum); missing
				        // write data yields zeros.
				        if(templist3!=null && templist3.size()!=0){
				        	finalList.set(7,new Double(getDoubleVal((Double)templist3.get(7))));
				        	finalList.set(8,new Double(getDoubleVal((Double)templist3.get(8))));
				        	finalList.set(9,new Double(getDoubleVal((Double)templist3.get(9))));
				        }else{
					        	System.out.println(this.entity + " templist3 :" + templist3 +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				        		finalList.set(7,new Double(0d));
				            	finalList.set(8,new Double(0d));
				            	finalList.set(9,new Double(0d));
				        }
				        // Fetch latencies occupy slots 10 to 12 and zero out when the index had no
				        // fetch entry this poll.
				        if(templist4!=null && templist4.size()!=0){
				        	finalList.set(10,new Double(getDoubleVal((Double)templist4.get(10))));
				        	finalList.set(11,new Double(getDoubleVal((Double)templist4.get(11))));
				        	finalList.set(12,new Double(getDoubleVal((Double)templist4.get(12))));
				        }else{
				        		finalList.set(10,new Double(0d));
				            	finalList.set(11,new Double(0d));
				            	finalList.set(12,new Double(0d));
				        }
				        // Insert latencies occupy slots 13 to 15.
				        if(templist5!=null && templist5.size()!=0){
				        	finalList.set(13,new Double(getDoubleVal((Double)templist5.get(13))));
				        	finalList.set(14,new Double(getDoubleVal((Double)templist5.get(14))));
				        	finalList.set(15,new Double(getDoubleVal((Double)templist5.get(15))));
				        }else{
				        		finalList.set(13,new Double(0d));
				            	finalList.set(14,new Double(0d));
				            	finalList.set(15,new Double(0d));
				        }
				        // Update latencies occupy slots 16 to 18.
				        if(templist6!=null && templist6.size()!=0){
				        	finalList.set(16,new Double(getDoubleVal((Double)templist6.get(16))));
				        	finalList.set(17,new Double(getDoubleVal((Double)templist6.get(17))));
				        	finalList.set(18,new Double(getDoubleVal((Double)templist6.get(18))));
				        }else{
				        		finalList.set(16,new Double(0d));
				            	finalList.set(17,new Double(0d));
				            	finalList.set(18,new Double(0d));
				        }
				        // Delete latencies occupy slots 19 to 21, the last of the 22 slots created
				        // by defaultList.
				        if(templist7!=null && templist7.size()!=0){
				        	finalList.set(19,new Double(getDoubleVal((Double)templist7.get(19))));
				        	finalList.set(20,new Double(getDoubleVal((Double)templist7.get(20))));
				        	finalList.set(21,new Double(getDoubleVal((Double)templist7.get(21))));
				        }else{
				        		finalList.set(19,new Double(0d));
				            	finalList.set(20,new Double(0d));
				            	finalList.set(21,new Double(0d));
				        }			        
				        System.out.println(this.entity + " key :" + finalListKey + " finalList :" + finalList);
				        // One measure per index key, which has the form "schema;table!index", for
				        // example "shop;orders!PRIMARY".
				        addNewMeasure(finalListKey,finalList);
			        }
			        
        } catch (Exception e) {
            // Any other failure, including a missing driver class, is printed and the poll reports
            // nothing; the finally block still releases the statement and connection.
            e.printStackTrace();
        } finally {
            // Statement first, then connection; both helpers swallow close errors so one failure
            // cannot block the other.
            closeST(st);
            closeConn(con);
        }
    }
    
	/**
	 * Builds the wait snapshot and delta rows, then ranks indexes within each schema. It is the
	 * only method that fills the count slot (0) as well as average, minimum and maximum (1 to 3),
	 * and the only one that puts into finalMeasureHash without merging.
	 */
	private void getWaitMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectType="";
			String objectName="";
			String index_name="";
			String key="";
			double count_star=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			// Executing on the shared Statement; any SQL error jumps to the catch at the end,
			// leaving prevWaitInfoHash unchanged for the next poll.
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	// All numeric columns are read as doubles; a SQL NULL comes back as 0.0 from
            	// getDouble.
            	count_star=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);
            	// Picosecond totals become seconds, for example a sum of 750,000,000 ps becomes
            	// 0.00075 s. The count is left unconverted.
            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	// performance_schema also lists table accesses that used no index, with a NULL
            	// index_name. This check drops those rows, as well as rows missing a schema or
            	// table name.
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    // A ";" separates schema from table and a "!" separates table from index, so
                    // one key identifies the same index across all seven access kinds.
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count_star));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            // Releases the cursor before the next method reuses the same Statement.
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevWaitInfoHash :" + this.prevWaitInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // A delta needs both a previous and a current snapshot. On the first poll, or after a
            // poll where the query returned nothing, rowsHash stays empty and this kind
            // contributes nothing.
            if(this.prevWaitInfoHash!=null && this.prevWaitInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		// An index seen for the first time this poll has no baseline; it is
	            		// skipped now and included from the next poll on.
	            		ArrayList prevList=(ArrayList) this.prevWaitInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    // getDiff returns -5 whenever a counter went down or is negative, so a
	            		    // counter reset shows up as -5 instead of a huge negative delta.
	            		    double count_star_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_star_diff));
	                		// The average covers only this interval. For example, a sum growing
	                		// from 2.0 s to 2.6 s while the count grows from 100 to 130 gives 0.6
	                		// / 30 = 0.02 s. A -5 or zero count delta takes the else branch.
	                		if(count_star_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_star_diff));
	                			// The minimum (row position 5) and maximum (position 7) are the
	                			// current cumulative values, not interval values, because
	                			// performance_schema keeps them as running extremes.
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			// Zero count or a reset counter yields zeros for average, minimum
	                			// and maximum, but the index still takes part in ranking.
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			// Rows are grouped by schema name so that the top-infoCount limit
	            			// below applies separately to each schema.
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // The current snapshot replaces the previous one whether or not deltas were produced,
            // so the next poll measures from these counters.
            this.prevWaitInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                System.out.println(this.entity + " metricsList :" + rows);
                if(rows!=null && rows.size()>0){
                    // EgSorter receives the five-element delta rows with the arguments shown, and
                    // its returned list is walked in order, so j is each index's rank within its
                    // schema.
                    ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                    for(int j=0;j<tempList.size();j++){
                        ArrayList valList=(ArrayList)tempList.get(j);
                        //[count, avg, min, max, index key]
                        if(valList!=null && valList.size()>0){
                        	// Each index gets its own 22-slot list of -5 values, with only the
                        	// wait slots overwritten.
                        	ArrayList defaltList=defaultList();
                        	defaltList.set(0,new Double(getDoubleVal((Double)valList.get(0))));
                        	defaltList.set(1,new Double(getDoubleVal((Double)valList.get(1))));
                        	defaltList.set(2,new Double(getDoubleVal((Double)valList.get(2))));
                        	defaltList.set(3,new Double(getDoubleVal((Double)valList.get(3))));
                        	
                        	String indexName=(String)valList.get(4);
                    	    // j restarts at 0 for every schema. With infoCount 5 and a schema
                    	    // holding 8 indexes, ranks 0 to 4 are entered for reporting and ranks
                    	    // 5 to 7 are not.
                    	    if(j<this.infoCount){
                                this.finalMeasureHash.put(indexName,defaltList);
                                this.keyHash.put(indexName, key1);
                       	    }
                    	    // Every ranked index is recorded here, reported or not. The same list
                    	    // object may also sit in finalMeasureHash, so a change through one
                    	    // hash shows in the other.
                    	    this.waitMethodHash.put(indexName,defaltList);
                        }                		
                    }//for                		            	            	
            	}   
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Same pipeline as the wait method, driven by the read counters and prevReadsInfoHash. The
	 * interval count is computed for ranking but not stored; only average, minimum and maximum go
	 * to slots 4 to 6.
	 */
	private void getReadsMetrics(Statement st, String query){
		try {
			String objectType="";
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String index_name="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);

            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevReadsInfoHash :" + this.prevReadsInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // Skipped entirely until a non-empty read snapshot exists from a previous poll.
            if(this.prevReadsInfoHash!=null && this.prevReadsInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevReadsInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // Replaced even when the query returned no rows, in which case the next poll starts
            // again without a read baseline.
            this.prevReadsInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// The read values take slots 4 to 6 (average, minimum, maximum) from
                    	// positions 1 to 3 of the delta row; position 0, the count, is dropped.
                    	defaltList.set(4,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(5,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(6,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    if(j<this.infoCount){
                    	   // If another kind (usually wait, which runs first) already entered this
                    	   // index, only the read slots of the existing list are overwritten.
                    	   // Otherwise this list becomes the reported entry and is shared with
                    	   // readMethodHash.
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(4,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(5,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(6,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       // Records the schema under which this index was last ranked; later
                	       // access kinds may overwrite it.
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    // Kept for every ranked index, so an index reported because of another
                	    // kind still gets its read values in computeMeasures.
                	    this.readMethodHash.put(indexName,defaltList);
                    }
                }//for
            }           		            	            	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Write counterpart, using prevWriteInfoHash and slots 7 to 9. The logic matches the read
	 * method except for the column group queried and the extra log line per ranked index.
	 */
	private void getWritesMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String objectType="";
			String index_name="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);

            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevWriteInfoHash :" + this.prevWriteInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // Deltas require a previous write snapshot; indexes with writes only in this poll
            // start counting next poll.
            if(this.prevWriteInfoHash!=null && this.prevWriteInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevWriteInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // A failed write query never reaches this line, so the previous write snapshot
            // survives and the next poll diffs across two intervals.
            this.prevWriteInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// Positions 1 to 3 of the delta row (average, minimum, maximum) map to
                    	// write slots 7 to 9.
                    	defaltList.set(7,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(8,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(9,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    System.out.println(this.entity + " info :" + indexName + " defaultList :" + defaltList + " targetHost :"+this.targetHost+" portNo :"+this.portNo);
                	    if(j<this.infoCount){
                    	   // A new entry for an index ranked only by writes keeps -5 in the other
                    	   // kinds' slots here, but computeMeasures overwrites all 22 slots before
                    	   // reporting.
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(7,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(8,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(9,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    this.writeMethodHash.put(indexName,defaltList);
                    }                		
                }//for                		            	            	
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Fetch counterpart, filling slots 10 to 12 from the count_fetch and timer_fetch columns and
	 * the prevFetchInfoHash snapshot.
	 */
	private void getfetchMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String index_name="";
			String objectType="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);
            	
            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevFetchInfoHash :" + this.prevFetchInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // The fetch deltas are computed only when both the previous fetch snapshot and the
            // current one have rows.
            if(this.prevFetchInfoHash!=null && this.prevFetchInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevFetchInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // The fetch snapshot is replaced on every successful query, including an empty result.
            this.prevFetchInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// Fetch average, minimum and maximum go to slots 10 to 12 of the fresh
                    	// list.
                    	defaltList.set(10,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(11,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(12,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    System.out.println(this.entity + " info :" + indexName + " defaultList :" + defaltList + " targetHost :"+this.targetHost+" portNo :"+this.portNo);
                	    // The fetch ranking has its own top-infoCount cut per schema, independent
                	    // of the wait, read and write rankings.
                	    if(j<this.infoCount){
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(10,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(11,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(12,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    this.fetchMethodHash.put(indexName,defaltList);
                    }                		
                }//for                		            	            	
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Insert counterpart, filling slots 13 to 15 from the insert columns and prevInsertInfoHash.
	 */
	private void getInsertMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String index_name="";
			String objectType="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);
            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevInsertInfoHash :" + this.prevInsertInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // No insert deltas until a previous insert snapshot with rows exists.
            if(this.prevInsertInfoHash!=null && this.prevInsertInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevInsertInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // The insert snapshot becomes the baseline for the next poll.
            this.prevInsertInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// Insert average, minimum and maximum go to slots 13 to 15.
                    	defaltList.set(13,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(14,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(15,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    System.out.println(this.entity + " info :" + indexName + " defaultList :" + defaltList + " targetHost :"+this.targetHost+" portNo :"+this.portNo);
                	    // Only the first infoCount insert-ranked indexes per schema create or
                	    // update a reported entry.
                	    if(j<this.infoCount){
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(13,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(14,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(15,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    this.insertMethodHash.put(indexName,defaltList);
                    }                		
                }//for                		            	            	
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Update counterpart, filling slots 16 to 18 from the update columns and prevUpdateInfoHash.
	 */
	private void getUpdateMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String index_name="";
			String objectType="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);
            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevUpdateInfoHash :" + this.prevUpdateInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // No update deltas until an earlier update snapshot with rows exists.
            if(this.prevUpdateInfoHash!=null && this.prevUpdateInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevUpdateInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // The update snapshot becomes the baseline for the next poll.
            this.prevUpdateInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// Update average, minimum and maximum go to slots 16 to 18.
                    	defaltList.set(16,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(17,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(18,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    System.out.println(this.entity + " info :" + indexName + " defaultList :" + defaltList + " targetHost :"+this.targetHost+" portNo :"+this.portNo);
                	    // The update ranking applies its own per-schema top-infoCount cut.
                	    if(j<this.infoCount){
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(16,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(17,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(18,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    this.updateMethodHash.put(indexName,defaltList);
                    }                		
                }//for                		            	            	
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Delete counterpart and the last of the seven calls, filling slots 19 to 21 from the delete
	 * columns and prevDeleteInfoHash.
	 */
	private void getDeleteMetrics(Statement st, String query){
		try {
			ResultSet rs=null;
			String objectSchema="";
			String objectName="";
			String index_name="";
			String objectType="";
			String key="";
			double count=0.0;
			double sum_timer_wait=0.0;
			double min_timer_wait=0.0;
			double max_timer_wait=0.0;
			double avg_timer_wait=0.0;
			String val="";
			Hashtable metricsHash=new Hashtable();
			//row: object_type, object_schema, object_name, index_name, count, min, avg, max, sum (timers in seconds)
			ArrayList row=new ArrayList();
			System.out.println(this.entity + " query :" + query +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			rs=st.executeQuery(query);
            while (rs.next()) {
            	objectType=rs.getString(1);
            	objectSchema=rs.getString(2);
            	objectName=rs.getString(3);
            	index_name=rs.getString(4);
            	count=rs.getDouble(5);
            	sum_timer_wait=rs.getDouble(6);
            	min_timer_wait=rs.getDouble(7);
            	avg_timer_wait=rs.getDouble(8);
            	max_timer_wait=rs.getDouble(9);
            	sum_timer_wait=sum_timer_wait/this.picoSecondsToSeconds;
            	min_timer_wait=min_timer_wait/this.picoSecondsToSeconds;
            	avg_timer_wait=avg_timer_wait/this.picoSecondsToSeconds;
            	max_timer_wait=max_timer_wait/this.picoSecondsToSeconds;
            	if(objectSchema!=null && objectSchema.trim().length()!=0 && objectName!=null && objectName.trim().length()!=0 && index_name!=null && index_name.trim().length()!=0){
                    key=objectSchema+";"+objectName+"!"+index_name;
					row=new ArrayList();
					row.add(objectType);
					row.add(objectSchema);
					row.add(objectName);
					row.add(index_name);
					row.add(new Double(count));				
					row.add(new Double(min_timer_wait));
					row.add(new Double(avg_timer_wait));
					row.add(new Double(max_timer_wait));
					row.add(new Double(sum_timer_wait));
	            	metricsHash.put(key,row);				            	
            	}
            }
            closeRS(rs);
			System.out.println(this.entity + " metricsHash :" + metricsHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			System.out.println(this.entity + " prevDeleteInfoHash :" + this.prevDeleteInfoHash +" targetHost :"+this.targetHost+" portNo :"+this.portNo);
			Hashtable rowsHash=new Hashtable();
            // No delete deltas until an earlier delete snapshot with rows exists.
            if(this.prevDeleteInfoHash!=null && this.prevDeleteInfoHash.size()>0  && metricsHash!=null && metricsHash.size()>0){
            	Enumeration em=metricsHash.keys();
            	ArrayList diffList=new ArrayList();
            	while(em.hasMoreElements()){
	            	String index=(String)em.nextElement();
	            	ArrayList metricsList=(ArrayList) metricsHash.get(index);
	            	if(metricsList!=null && metricsList.size()!=0){
	            		ArrayList prevList=(ArrayList) this.prevDeleteInfoHash.get(index);
	            	    if(prevList!=null && prevList.size()!=0){
	            			//[object_type, object_schema, object_name, index_name, count, min, avg, max, sum]
	            			String dbName=(String) metricsList.get(1);
	            		    double count_diff=getDiff(getDoubleVal((Double)metricsList.get(4)), getDoubleVal((Double)prevList.get(4)));
	            		    double min_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(5)),getDoubleVal((Double)prevList.get(5)));
	            		    double avg_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(6)),getDoubleVal((Double)prevList.get(6)));
	            		    double max_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(7)),getDoubleVal((Double)prevList.get(7)));
	            		    double sum_timer_wait_diff=getDiff(getDoubleVal((Double)metricsList.get(8)),getDoubleVal((Double)prevList.get(8)));
	                		diffList=new ArrayList();
	                		diffList.add(new Double(count_diff));
	                		if(count_diff>0.0){
	                			diffList.add(new Double(sum_timer_wait_diff/count_diff));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(5))));
	                			diffList.add(new Double(getDoubleVal((Double)metricsList.get(7))));
	                			diffList.add(index);
	                		}else{
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(new Double(0.0));
	                			diffList.add(index);
	                		}
	            			if(rowsHash.get(dbName)==null){
	            				ArrayList rows=new ArrayList();
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}else{
	            				ArrayList rows=(ArrayList) rowsHash.get(dbName);
	            				rows.add(diffList);
	            				rowsHash.put(dbName,rows);
	            			}                			
	            	    }
	            	}            		
            	}//while
            }
            // The delete snapshot becomes the baseline for the next poll.
            this.prevDeleteInfoHash=metricsHash;
            Enumeration em=rowsHash.keys();
            while(em.hasMoreElements()){
            	String key1=(String)em.nextElement();
                ArrayList rows=(ArrayList) rowsHash.get(key1);
                ArrayList tempList=(ArrayList) new EgSorter(rows, 5).sort(4, "Double","desc");
                for(int j=0;j<tempList.size();j++){
                    ArrayList valList=(ArrayList)tempList.get(j);
                    //[count, avg, min, max, index key]
                    if(valList!=null && valList.size()>0){
                    	ArrayList defaltList=defaultList();
                    	// Delete average, minimum and maximum go to slots 19 to 21, the last three
                    	// of the list.
                    	defaltList.set(19,new Double(getDoubleVal((Double)valList.get(1))));
                    	defaltList.set(20,new Double(getDoubleVal((Double)valList.get(2))));
                    	defaltList.set(21,new Double(getDoubleVal((Double)valList.get(3))));
                    	
                    	String indexName=(String)valList.get(4);
                	    System.out.println(this.entity + " info :" + indexName + " defaultList :" + defaltList + " targetHost :"+this.targetHost+" portNo :"+this.portNo);
                	    // The delete ranking applies its own per-schema top-infoCount cut.
                	    if(j<this.infoCount){
                    	   if(this.finalMeasureHash.get(indexName)==null){
                    		   this.finalMeasureHash.put(indexName,defaltList);
                    	   }else{
	                		   ArrayList finalList=(ArrayList) this.finalMeasureHash.get(indexName);
				               finalList.set(19,new Double(getDoubleVal((Double)valList.get(1))));
				               finalList.set(20,new Double(getDoubleVal((Double)valList.get(2))));
				               finalList.set(21,new Double(getDoubleVal((Double)valList.get(3))));
				               this.finalMeasureHash.put(indexName,finalList);
                	       }
                	       this.keyHash.put(indexName, key1);
                   	    }
                	    this.deleteMethodHash.put(indexName,defaltList);
                    }                		
                }//for                		            	            	
            }            
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Returns a new 22-element list of -5.0 on each call, so no two indexes share a list created
	 * here. The slot layout is wait 0 to 3, then reads, writes, fetches, inserts, updates and
	 * deletes at three slots each.
	 */
	private ArrayList defaultList(){
		ArrayList defaltList=new ArrayList();
		try {//22 measure slots
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
			defaltList.add(new Double(-5.0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaltList;
	}
	/**
	 * Closes the result set if present and swallows any error from close.
	 */
	void closeRS(ResultSet rs){
		try{
			if(rs!=null)
			rs.close();
			rs=null;
		}catch(Exception exp){
			rs=null;
		}
	}

	/**
	 * Closes the statement if present; a failure during close is ignored.
	 */
	void closeST(Statement st){
		try{
			if(st!=null){
			 st.close();
			}
			st=null;
		}catch(Exception exp){
			st=null;
		}
	}
	/**
	 * Closes the connection if present; close errors are swallowed so that cleanup in finally
	 * never throws.
	 */
	void closeConn(Connection conn){
		try{
			if(conn!=null){
			  conn.close();
			  conn=null;
			}
			conn=null;
		}catch(Exception exp){
			conn=null;
		}
	}
	/**
	 * Unboxes a Double with null mapped to 0.0, which keeps arithmetic on list slots free of
	 * NullPointerException.
	 */
	public double getDoubleVal(Double val) {
        double d = 0.0;
        if(val != null) {
            d = val.doubleValue();
        }
        return d;
	}
	/**
	 * Returns newV - oldV only when both are non-negative and the counter did not go down;
	 * otherwise it returns -5.0. For example, 130 after 100 gives 30, while 50 after 100 gives
	 * -5.0.
	 */
	private double getDiff(double newV,double oldV){
		double diffVal=-5.0;
		try{
			if(newV>=0 && oldV>=0 && newV>=oldV){
				diffVal=newV-oldV;
			}
		}catch(Exception exp){
			
		}
		return diffVal;
	}
	/**
	 * Returns the trimmed value, or "-" for null or blank input. For example, "  idx " becomes
	 * "idx".
	 */
	private String getValue(String val){
		String name="-";
		try{
			if(val!=null && val.trim().length()!=0){
				name=val.trim();
			}
		}catch(Exception exp){
		}
		return name;
	}

	  /**
	   * Builds the test from command-line parameters and runs two polls one second apart. The
	   * first poll seeds the snapshots and reports placeholders; the second reports deltas over
	   * roughly that second. Exceptions are ignored.
	   */
	  public static void main(String args[]){
		  MySQLIndexIOTest md= new MySQLIndexIOTest(args);
		  for(int i=0;i<2;i++){
			  try{
				  md.computeMeasures(new Hashtable());
				  Thread.sleep(1000);
			  }catch (Exception e){
			  }
		  }
	  }

}
