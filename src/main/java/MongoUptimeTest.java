/*
 * Reports MongoDB uptime for each host and database in the serverStatus data the base class
 * collects, and detects restarts by comparing that uptime with the value saved in a per-target
 * file. computeMeasures reads the saved value through readDoubleFromFile and emits three values.
 * When uptime has dropped, it also builds a downtime line in ddLine. It then saves the new uptime
 * through writeDoubleToFile, and while isFirstTime is set it only seeds the file without
 * comparing.
 */
import com.eg.EgInstallInfo;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import com.eg.EgDateInfo;

public class MongoUptimeTest extends MongoDBBase {
	
	/**
	 * Cleared only when computeMeasures finishes its host loop; while set, uptime is saved without
	 * any comparison.
	 */
	private boolean isFirstTime = true;
	double prevValue = 0, diffuptime = 0, rebooted = 0;
	private DataOutputStream dataOutStm = null ;
	private DataInputStream dataInStm = null ;
	private File file = null ;		
	/**
	 * Downtime record of start, end, minutes and maintenance flag joined by fieldSep; emptied at
	 * the start of each computeMeasures call and by freeTest.
	 */
	public String ddLine = "" ;
	
	private String installdir = "";
	
	protected Hashtable uptimeHash_DD = new Hashtable();
	protected Hashtable rebootedHash_DD = new Hashtable();
	
	private static EgDateInfo dateInfo = new EgDateInfo();
     /**
      * Shared by all instances and loaded once from the agent settings in the constructor; the
      * empty string means it is not yet loaded.
      */
     private static String fieldSep = new String("");
     private static String sync0 = new String("x");
     
     private Hashtable prevValueHT_WRAP = new Hashtable();
     private Hashtable prevValueHT = new Hashtable();
     
	public void computeMeasures(Hashtable table) {
		String methodName = methodNameTemplate("computeMeasures");
		
	    ddLine = new String();
	    double[] uptime = new double[1];
	    double rplogsize = 0;
	    // Read before this pass rewrites the file, so it marks when the previous uptime was saved
	    // and becomes the start of any downtime window.
	    long lastModified = file.lastModified();
	    
	    try {
	    	collectMetrics();
	    	Hashtable metricHash = (Hashtable) getData();
	    	
	    	if (metricHash != null) {
	    		printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
	    	} else {
	    		printOut(methodName + "After call getData() method ::: metricHash.size : 0" + " metricHash : null");
	    		return;
	    	}
	    	
			//get serverStatus metrics
	    	Hashtable serverStatusHT = (Hashtable) metricHash.get("serverStatus");
	    	
	    	if (serverStatusHT == null || serverStatusHT.size() == 0 ) {
	    		return ;
	    	}
	    	
	    	Set hosts = serverStatusHT.keySet();
	    	Iterator hostsiter = hosts.iterator();
	    	
	    	String host = "", db = "";
	    	Hashtable serverHostHT = new Hashtable();
	    	Hashtable srvStatsHt = null ;
	    	
	    	ArrayList measureList = null;
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	    	String start = "", end = "";
	    	long startTime = 0, endTime = 0;
	    	
	    	double interval = 0;
	    	String maintenance = "No";
	    	double duration = 0.0;
		
	    	while(hostsiter.hasNext()) {
	    		host = (String) hostsiter.next();
	    		serverHostHT = (Hashtable)serverStatusHT.get(host);
	    		
	    		Set dbs = serverHostHT.keySet();
	    		Iterator dbsiter = dbs.iterator();
	    		while(dbsiter.hasNext()) {
	    			measureList = new ArrayList();
	    			db = (String) dbsiter.next();
	    			
	    			srvStatsHt = (Hashtable) serverHostHT.get(db);
					
				try {
					// A missing or non-Double uptime ends the whole call, so isFirstTime stays set
					// for that pass.
					if (srvStatsHt.containsKey("uptime")) {
							uptime[0] = (Double) srvStatsHt.get("uptime");	
		    				} else {
		    					return ;
		    				}
					} catch (Exception sstfe) { 
						printOutStackTrace(methodName + " MongoUptimeTest Exception while getting uptime measures from srvStatsHT. " , sstfe) ;
						return;
					}

				double diff;
				// Values are 0, the -5 marker for the change, and uptime in minutes, e.g. 7200
				// seconds gives 120.
				if (isFirstTime) {
					diff = uptime[0];
					
					/**writes 'double' to 'file'*/
					writeDoubleToFile(diff);
					
				     measureList.add(new Double(0));
					measureList.add(new Double(-5));
					measureList.add(new Double(diff/60.0));
					
					printOut(methodName + " [isFirstTime] Descriptor :: none, measureList :: " + measureList);
					
					addNewMeasure(measureList);
					
				} else {
					diff = uptime[0];
					
					// One file serves every host and database of this test, so this is the uptime
					// written last; a missing file gives -5 and a read error gives 0.
					prevValue = readDoubleFromFile();					
					
					// A lower uptime means the server restarted since the saved sample; the values
					// become 1, the new uptime in seconds, and that uptime in minutes.
					if (diff < prevValue) {
						
					    measureList.add(new Double(1));
						measureList.add(new Double(diff));
						measureList.add(new Double((diff/60.0)));
						
						printOut(methodName + " [is not first time] (uptime < prevValue) Descriptor ::none , measureList :: " + measureList);
						
						addNewMeasure(measureList);
						
						sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
						
						start = ""; end = "";
						startTime = 0; endTime = 0;
						sdf = null;
						
						String today = "";
					     endTime = System.currentTimeMillis();

						// The window runs from the file's modification time to now minus the
						// uptime; the report-manager branch counts both ends back from
						// dateInfo.egetUTCDate() by the same offsets.
						if( isReportMgrTime ){
							startTime = dateInfo.egetUTCDate() - ( endTime - lastModified )   ;
							start = dateInfo.egetDate( startTime) ;
				
							endTime = dateInfo.egetUTCDate() - (((long)diff) * 1000);
							end = dateInfo.egetDate(endTime);
						} else {
							sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
							startTime = lastModified;
							start = sdf.format(new Date(startTime));
			
							endTime = endTime - (((long)diff) * 1000);
							end = sdf.format(new Date(endTime));
						}
						
						// E.g. file written 300000 ms ago and uptime 120 s gives 300000 - 120000 =
						// 180000 ms, i.e. 3 minutes; a window of zero or less leaves ddLine empty.
						interval = endTime - startTime;
						
						if (interval > 0) {
							interval = interval/1000.0;
							interval = interval/60.0;

							maintenance = "No";
							
							if (checkMaintenance()) {
								maintenance = "Yes";
							}
						
							ddLine = start + fieldSep + end + fieldSep + round(interval,4) + fieldSep + maintenance;
						}
					} else {
						// Change since the saved sample, e.g. 7260 - 7200 = 60 seconds.
						diffuptime = diff - prevValue;
						duration = diff/60.0;

					     measureList.add(new Double(0));
						measureList.add(new Double(diffuptime));
						measureList.add(new Double((diff/60.0)));
						
						printOut(methodName + " [is not first time] !(uptime < prevValue) Descriptor :: none , measureList :: " + measureList);
						
						addNewMeasure(measureList);
					}
				}
				
				// Saved after each database in both branches, so the next comparison uses this
				// value.
				writeDoubleToFile(diff);
				
	    		}
				
				uptimeHash_DD.put("isRebooted", rebootedHash_DD);
		
	    	}
			
			isFirstTime = false ;
			
	    } catch (Exception ex) {
  	    printOutStackTrace(methodName + " MongoUptimeTest Exception while getting uptime measures. " , ex) ;
		}
	}

	/**
	 * Opening the stream truncates the file, so it holds only the latest value; errors are logged,
	 * not rethrown.
	 */
	private void writeDoubleToFile(double diff) {
		String methodName = methodNameTemplate("writeDoubleToFile");
	    try
	      {
	        dataOutStm = new DataOutputStream(new FileOutputStream(file));
	        dataOutStm.writeDouble(diff);
	        dataOutStm.flush();
	      }
	    catch (Exception ex)
	      { 
			printOutStackTrace(methodName + " MongoUptimeTest Exception while write double to File. " , ex) ;
			return;
		}
	    finally
	      {
	        try
	          {
	            dataOutStm.close();
	          }
	        catch (Exception ex)
	          {
	          }
	        dataOutStm = null ;
	      }
	}
	
	/**
	 * Returns -5 when the file is absent and 0 when opening or reading fails.
	 */
	private double readDoubleFromFile() {
        double retdouble = 0 ;
	
		String methodName = methodNameTemplate("readDoubleFromFile");
	    try
	      {
	        if (file.exists()) {
	          dataInStm = new DataInputStream(new FileInputStream( file ));
	          retdouble = dataInStm.readDouble();
	        } else {
	          retdouble = -5 ;
	        }
	      }
	    catch (Exception ex)
	      {
			printOutStackTrace(methodName + " MongoUptimeTest Exception while read double from File. " , ex) ;
	      }
	    finally
	      {
	        try
	          {
	            dataInStm.close();
	          }
	        catch (Exception ex)
	          { }
	        dataInStm = null ;
	      }
		return	retdouble ;
	}	
	
	@Override
	public void freeTest() {
		ddLine = new String() ; 
	}

	/**
	 * The file name carries targetHost and portNo, giving each monitored target its own saved
	 * uptime.
	 */
	public MongoUptimeTest(String[] initString) {
		super(initString);
		setMeasureCount(3);
		
		installdir = EgInstallInfo.getInstallDir() + "/agent/logs/mongodbuptime_" + targetHost + "_" + portNo + ".log";
		file = new File(installdir);
		
		
		// Double-checked load under sync0: the outer test skips the lock once the separator is
		// set, and the inner test stops a second thread from loading it again.
		if (MongoUptimeTest.fieldSep.length() == 0) {
	     	synchronized (MongoUptimeTest.sync0) {
	     	     if (MongoUptimeTest.fieldSep.length() == 0) {
	     		MongoUptimeTest.fieldSep = new EgTesterInfo("agent").getDDSeparator1();
	     		}
	     	}
	      }
     
	}
	
	/**
	 * Runs one measurement using the arguments as init string; the table passed is not read.
	 */
	public static void main(String[] args)
	{
		new MongoUptimeTest(args).computeMeasures(new Hashtable());
	}

}
