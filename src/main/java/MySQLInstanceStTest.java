/*
 * Probes a MySQL server over JDBC and reports one measure: 1 when the cluster metadata table has
 * rows, and 0 when the metadata schema or table is missing, which is treated as a standalone
 * instance. The constructor reads the test parameters once and normalizes them. It then builds the
 * connection URL and a Properties object holding credentials and, when SSL with CA verification is
 * on, key and trust store settings. computeMeasures reuses both on each run, so it depends on the
 * constructor having filled them. The close helpers release JDBC resources and swallow close
 * errors.
 */
import com.eg.EgInstallInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MySQLInstanceStTest extends GenericTest
{
	private String 		dbName = "";
	private String 		userName = "";
	private String 		password = "";
	private String 		debugFlag = "";
	private String 		mysqlURL = "";
	private String		allowPublicKey 	= null;
	private boolean 	isAllowPublicKey 	= false;
	/**
	 * Connection properties passed to DriverManager. They always hold user and password, and hold
	 * store locations and passwords only when SSL and CA verification are both on.
	 */
	private Properties 	props = null;
	
	private boolean		isSSL 		  = false;
	private String 		trustCertificate	= "";
	private String 		trustCertificatePassword	= "";
	private String 		verifyCA			= "";
	private boolean 	isVerifyCA 			= false;
	private String 		keyCertificate		= "";
	private String 		keyCertificatePassword		= "";
	
	public MySQLInstanceStTest(String[] parameters)
	{
		super(parameters);
		setMeasureCount(measureCount);
		props = new Properties() ;
		dbName= getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		
		allowPublicKey	= getValueForParam("allow_public_key");
		// Only true, y or yes, ignoring case and surrounding spaces, turn the flag on; a missing
		// value or any other value leaves it off.
		if (allowPublicKey != null && 
				(allowPublicKey.trim().equalsIgnoreCase("true") || 
				 allowPublicKey.trim().equalsIgnoreCase("y") || 
				 allowPublicKey.trim().equalsIgnoreCase("yes")))
			isAllowPublicKey = true;
		else isAllowPublicKey = false;
		
		if (dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none"))	dbName = "";
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))	userName = "";
		// The password parameter is held encrypted, so the NULL and none markers are checked
		// against its decrypted text; the encrypted form is kept and decrypted again when props is
		// filled.
		if (password == null || com.eg.EgCrypt.decrypt(password).equalsIgnoreCase("NULL") || com.eg.EgCrypt.decrypt(password).equalsIgnoreCase("none"))	password = "";
		String sslFalg = getValueForParam("ssl");
		// The ssl and verify_ca parameters use the same true, y or yes parsing as
		// allow_public_key.
		if (sslFalg != null && 
				(sslFalg.trim().equalsIgnoreCase("true") || 
				 sslFalg.trim().equalsIgnoreCase("y") || 
				 sslFalg.trim().equalsIgnoreCase("yes")))
			isSSL = true;
		if (verifyCA != null && 
				(verifyCA.trim().equalsIgnoreCase("true") ||
				 verifyCA.trim().equalsIgnoreCase("y") ||
				 verifyCA.trim().equalsIgnoreCase("yes")))
			isVerifyCA = true;

		if (isSSL)
		{
			// verify_ca only matters when SSL is on: it switches server certificate checking,
			// while SSL is required in both branches.
			if (isVerifyCA)
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			else
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
		}
		else
			mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
		// Every URL branch above already ends in a query string, so this flag is appended with an
		// ampersand.
		if (isAllowPublicKey)
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		else mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
		if (debugFlag == null)
		{
			debug= false;
		}
		else if(debugFlag != null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes") ))
		{
			debug= true;
		}
		else
			debug= false;
		
		props.setProperty("user", userName);
		props.setProperty("password", com.eg.EgCrypt.decrypt(password));
		
		
		if (isSSL && isVerifyCA)
		{
			// Key and trust stores come from the bundled JRE of the install directory
			String OS = System.getProperty("os.name").toLowerCase();
			// On an OS name that matches none of these checks, both store paths stay empty, and
			// the checks below leave them empty without logging.
			if (OS.indexOf("win") > -1)
			{
				trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				keyCertificate =  EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
			}
			else if ((OS.indexOf("nix") > -1 || OS.indexOf("nux") > -1 || OS.indexOf("aix") > -1))
			{
				trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
			}
			if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL"))
			{
				trustCertificate = "";
				logToErrorFile("Error : ", entity +"trustCertificate key file is null or empty.", "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			}	
			if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL"))
			{
				trustCertificatePassword = "";
				logToErrorFile("Error : ", entity +"trustCertificatePassword is null or empty.", "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			}	
			if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL"))
			{
				keyCertificate = "";
			}	
			if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL"))
			{
				keyCertificatePassword = "";
			}
			
			props.setProperty( "trustCertificateKeyStoreUrl", "file:"+trustCertificate);
			props.setProperty( "trustCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(trustCertificatePassword));
			
			// A client certificate is sent only when a keystore password is given; keyCertificate
			// is never null here because it was either set or blanked above.
			if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null)
			{
				props.setProperty( "clientCertificateKeyStoreUrl", "file:"+keyCertificate);
		        props.setProperty( "clientCertificateKeyStorePassword", com.eg.EgCrypt.decrypt(keyCertificatePassword));
			}
				
		}
		
		System.out.println(entity+" measureCount :"+measureCount+" mysqlURL :"+mysqlURL+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
		
	}
	
	/**
	 * Possible outcomes: a failed connection or an unexpected query error returns with no measure;
	 * a missing metadata schema or table gives 0; at least one row in the clusters table gives 1;
	 * an existing but empty table gives no measure.
	 */
	public void computeMeasures(Hashtable table)
	{
		Connection con			= null;
		Statement st			= null;
		ResultSet rs			= null; 
		String query			= "select * from mysql_innodb_cluster_metadata.clusters";
		String sDriverName      = "com.mysql.cj.jdbc.Driver";
		
		String clusterType = "";
		ArrayList<Double> measureList; 
		int clusterCount = 0;
		try
		{
			// Loads the Connector/J driver class so DriverManager can find it; if the class is
			// absent, the outer catch logs the error.
			Class.forName(sDriverName);
			try
			{
				con = DriverManager.getConnection(mysqlURL, props);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			if(con == null) 
			{
				logToErrorFile("Error :", entity, "Connection is null for::"+ "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
				return;
			}
			st= con.createStatement();
			try
			{
				rs = st.executeQuery(query);
			}
			catch(Exception e)
			{
				String exceptionMSG	= "";
				String errMsg 		= EgInstallInfo.getStackTraceAsString(e).toString();
				if (errMsg != null && errMsg.trim().length() > 0)
				{
					exceptionMSG	= errMsg.toLowerCase();
					// A missing cluster metadata schema (or table) means a standalone instance
					if(exceptionMSG.indexOf("unknown database 'mysql_innodb_cluster_metadata'") > -1|| exceptionMSG.indexOf("unknown database") > -1 || exceptionMSG.indexOf("doesn't exist") > -1)
					{
						logToErrorFile("Info :", entity, " Configured host is the SingleInstance. and not part to be part of the cluster..targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
						System.out.println(entity+" SingleInstance not part of the cluster" + "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
						clusterCount	= 0;
						
					}
					else
					{
						logToErrorFile(entity, "Exception occuerd in targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
						e.printStackTrace();
						return;
					}
				}
				
			}
			if (rs != null)
			{
				// Only whether rows exist decides the result; clusterType ends up holding the
				// second column of the last row read.
				while(rs.next()) 
				{
					clusterType = rs.getString(2);
					clusterCount	= 1;
				}
				// These objects are closed here and again in finally; under JDBC, closing an
				// object that is already closed has no effect.
				closeRS(rs);
				closeST(st);
				closeConn(con);
				
				if (clusterCount == 1)
				{
					measureList = new ArrayList<Double>();
					measureList.add(new Double(1));
					System.out.println(entity+" measureList :"+measureList +"targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			    	addNewMeasure(measureList);
				}
			}
			else
			{
				measureList = new ArrayList<Double>();
				measureList.add(new Double(0));
				System.out.println(entity+" defaultList :"+measureList + "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
				addNewMeasure(measureList);
			}
			
		}
		catch(Exception e)
		{
			logToErrorFile(entity, "Exception occuerd in targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo, e.toString());
			e.printStackTrace();
		}
		finally
		{
			try	{
				closeRS(rs);
				closeST(st);
				closeConn(con);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Each close helper swallows close failures, so one failing close cannot skip the others or
	 * throw out of the finally block.
	 */
	void closeRS(ResultSet rs)
	{
		try {
	      if (rs != null) rs.close();
	      rs = null;
	    } 
		catch (Exception ex) {
	      rs = null;
	    }
	}
	
	void closeST(Statement st)
	{
		try {
	      if (st != null) st.close();
	      st = null;
	    } 
		catch (Exception ex) {
	      st = null;
	    }
	}
	
	void closeConn(Connection con)
	{
		try {
	      if (con != null) con.close();
	      con = null;
	    } 
		catch (Exception ex) {
	      con = null;
	    }
	}
	
	/**
	 * Runs one probe, using the command-line arguments as the test parameters.
	 */
	public static void main(String args[])
	{
		new MySQLInstanceStTest(args).computeMeasures(new Hashtable());
	}
	
}
