/*
 * Collects message-VPN statistics as JSON lines appended to a log under the agent install
 * directory and hands them to subclasses by reportingName. collectMeasures runs setMeasures at
 * most once per about 90% of measurePeriod for a name. setMeasures reads only the lines added
 * since the saved offset through getOutputLinesFromLog, keeps those containing the
 * dto-messages-received object, and stores them in the static solaceStatHash. Subclasses read the
 * list with getData and use the JSON, parsing, rounding and delta helpers, which map missing or
 * bad values to "-", -5 or null. Locks, run times and file offsets are kept in static tables keyed
 * by reportingName.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.LogFileReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SolaceMsgVPNStatsBase extends GenericTest{
	
	/**
	 * Lock for syncHash, oldFileSizeHash and the static oldFileSize, which every instance of this
	 * class shares across reporting names.
	 */
	private static String gSync = new String("gSync");
	/**
	 * Holds one lock string per reportingName, so instances with the same name serialize their
	 * collections.
	 */
	private static Hashtable syncHash = new Hashtable();
	
	// sync object shared by all tests with the same reporting name
	private String sync = new String("solace");
	/**
	 * Last collection time per reportingName; because it is shared, the throttle applies to the
	 * name rather than to a single instance.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private long lastTime = 0;
	/**
	 * reportingName to a Hashtable whose "MsgVPNList" entry is the latest batch of VPN JSON lines;
	 * each run replaces the entry entirely.
	 */
	protected static Hashtable solaceStatHash = new Hashtable();
	private boolean startReceiver=true;
	/**
	 * The rotated copy of this log is looked up at this path plus ".1".
	 */
	private static String LOG_FILE_PATH=EgInstallInfo.getInstallDir()+"/agent/logs/SolaceMsgVPNStats";
	/**Log file offset of the read in progress*/
	private static long oldFileSize=0;
	/**Last read position of the log file for each reportingName*/
	private static Hashtable oldFileSizeHash = new Hashtable();
	
	/**
	 * Set by getOutputLinesFromLog; setMeasures uses a separate local list with the same name.
	 */
	private ArrayList logLines ;
	
	public SolaceMsgVPNStatsBase(String[] args) {
		super(args);
		
		// Creating the lock under gSync ensures concurrent constructors with one name share a
		// single lock object, a distinct String rather than reportingName itself.
		synchronized(gSync ) {
			String s = (String) syncHash.get(reportingName);
			
			if(s==null) {
				s = new String(reportingName);
				syncHash.put(reportingName,s);
				setLastExectionTime();
			}
			sync = (String) syncHash.get(reportingName);
		}
		
		// Writes lastTime 0 for the name, so the next collectMeasures call for it always measures.
		setLastExectionTime();
	}
	
	private void setLastExectionTime(){
		lastTimeHash.put(reportingName, new Long(lastTime));
	}
	
	/**
	 * Fails if the name has no entry; the constructor writes one before any call.
	 */
	private void getLastExectionTime(){
		lastTime = ((Long)lastTimeHash.get(reportingName)).longValue();
	}
	
	public void collectMeasures() {
		boolean measure = false;
		
		synchronized (sync) {
			getLastExectionTime();
			
			long now = System.currentTimeMillis();
			long naptime = now - lastTime;
			// Example: with measurePeriod 60000 the threshold is 54000 ms, so a call 55000 ms
			// after the last run collects and one after 50000 ms does nothing.
			long sleepTime = (long)((double)measurePeriod * 0.9);
			double frac = 0.0;
			
			if (naptime >= sleepTime) {
				measure =true;
				lastTime = now;
				setLastExectionTime();	
			}
			
			if (measure) {
				setMeasures();
				// The stamp after setMeasures makes the interval start when collection ends and
				// replaces the time set inside getOutputLinesFromLog.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
	
	private void setMeasures(){
		
		ArrayList logLines = null;
		try{
			Hashtable solaceInfoHash = new Hashtable();
			ArrayList vpnStatList = new ArrayList();
			// The static oldFileSize serves every name, so this name's offset is loaded, advanced
			// by the read and saved back under gSync as one step.
			synchronized (gSync) {
				Long pos = (Long)oldFileSizeHash.get(reportingName);
				oldFileSize = (pos == null) ? 0 : pos.longValue();
				// Returns null on the first call, leaving vpnStatList empty.
				logLines = getOutputLinesFromLog();
				oldFileSizeHash.put(reportingName, new Long(oldFileSize));
			}
			if (logLines != null && logLines.size()>0){
			for(int i = 0, count = logLines.size(); i < count; i++){
				String vpnStatInfo = (String) logLines.get(i);				
				// Blank lines are skipped before the brace search.
				if (vpnStatInfo != null && vpnStatInfo.trim().length()>0 && vpnStatInfo.indexOf("{")>-1){
				// A non-empty line with no brace is skipped.
				vpnStatInfo = vpnStatInfo.substring(vpnStatInfo.indexOf("{"),vpnStatInfo.length());
				// The marker may sit anywhere after the first brace, not only at its start; lines
				// without it are dropped.
				if (vpnStatInfo.indexOf("{\"dto-messages-received\":")>-1){				
				vpnStatList.add(vpnStatInfo);				
				}
				
			  
			}				
			}				
			} //end of outer if
			
			solaceInfoHash.put("MsgVPNList", vpnStatList);
			
			// Even an empty batch is stored, so getData never returns lines from an earlier run.
			solaceStatHash.put(reportingName, solaceInfoHash);
			
			
			
		}catch(Exception e){
			logToErrorFile("Exception:","[SolaceMsgVPNStatsBase] Exception occured in setMeasures() for",targetHost);
			e.printStackTrace();
		}
		System.out.println("[SolaceMsgVPNStatsBase] solaceStatHash==>"+solaceStatHash);
		
	}
	
	/**
	 * Looks up key in this reportingName's entry and returns the list only when it has elements;
	 * no data, no entry, a missing key or an empty list all give null.
	 */
	protected ArrayList getData(String key){
		
		Hashtable dataHash = null;
		try{
			if (solaceStatHash == null || solaceStatHash.size()==0){
				return null;
			}			
			
			dataHash = (Hashtable)solaceStatHash.get(reportingName);
			if (dataHash == null || dataHash.size()==0){
				System.out.println("No data for "+entity);
								
				return null;
			}
			
			
			
			
			ArrayList dataList = new ArrayList();
			dataList = (ArrayList)dataHash.get(key);
			
			if (dataList == null || dataList.size() == 0){
			}	else return dataList;		
			
		}catch(Exception e){
			e.printStackTrace();
		}
	return null;
	}

	/*
	Returns the lines appended to the log file since the previous call
	*/
	private ArrayList getOutputLinesFromLog(){		
		ArrayList inputLog = new ArrayList();
		logLines = new ArrayList();
		try{
				File f = new File(LOG_FILE_PATH);
				// The first call just saves the current length as the offset and returns null, so
				// earlier contents are never read.
				if(firstTime){
					firstTime = false;
					oldFileSize = f.length();
					lastTime = System.currentTimeMillis();
					return null;
				}else{
					lastTime = System.currentTimeMillis();
					if(f.length()<oldFileSize){/*This condition will execute when the File has been Rotated or Deleted*/
						System.out.println("[SolaceMsgVPNStatsBase] new file is less than old file size");
					  // When the ".1" file is longer than the offset, the rest of it from the
					  // offset is read followed by the whole current file, and the offset is set
					  // to the current length.
					  File nf= new File(LOG_FILE_PATH+".1");
					  if(nf.exists()){
						  if(nf.length()>oldFileSize){/*Reads the rest of the rotated file and the whole new file*/
							  LogFileReader reader = new LogFileReader(nf,oldFileSize);							
							  logLines = reader.readAllLines();
							  String line =    null;
							  BufferedReader input =   new BufferedReader(new FileReader(f)); 
							  line = input.readLine();
							  while (line != null) {
								  logLines.add(line);
								  line = input.readLine();
							  }
							  input.close();
							  oldFileSize=f.length();
						  }else{
							  // If the ".1" file is not longer than the offset, the current file
							  // is handed to LogFileReader at the saved offset, and newFileSize
							  // becomes the offset.
							  LogFileReader reader = new LogFileReader(f,oldFileSize);							
							  logLines = reader.readAllLines();
							  oldFileSize = reader.newFileSize;
							  
						  }
					  }else{
						  // Without a rotated copy, reading restarts at offset 0 of the current
						  // file.
						  LogFileReader reader = new LogFileReader(f,0);
						  logLines = reader.readAllLines();
						  oldFileSize = reader.newFileSize;
					  }
					}else if(f.length()==oldFileSize){/*This will execute when there is no change */
						System.out.println("[SolaceMsgVPNStatsBase] new file is equals to old file size");
						logLines = new ArrayList();
						oldFileSize = f.length();
					}else{/*This condition will execute when file is greater than the previous file*/
						System.out.println("[SolaceMsgVPNStatsBase] new file is greater than old file size");
						// Because firstTime is false here, a zero offset means the file was empty
						// or missing at startup; its contents are skipped. Example: offset 0 and
						// length 800 yield no lines and offset 800.
						if(oldFileSize==0 && !firstTime){
							logLines = new ArrayList();
							oldFileSize = f.length();
						}else if(oldFileSize==f.length()){/*NO Change*/
							logLines = new ArrayList();
						}
						else{/*reads all new Lines*/
							// Example: offset 2000 and length 2600 read the bytes from 2000 on,
							// and newFileSize is kept for the next call.
							LogFileReader reader = new LogFileReader(f,oldFileSize);							
							logLines = reader.readAllLines();
							oldFileSize = reader.newFileSize;
							
						}
					}
					if(logLines==null || logLines.size()==0){
						inputLog=new ArrayList();
					}else{
						// The lines are copied into the returned list; an exception logs an error
						// and returns the lines copied so far, possibly none.
						for(int i=0;i<logLines.size();i++){
							inputLog.add((String)logLines.get(i));
						}
						
					}
				}
				
		}catch(Exception e){
			logToErrorFile("Exception:","[SolaceMsgVPNStatsBase] Exception occured in getOutputLinesFromLog() for",targetHost);
		}
		
		
		return inputLog;
	}
	
		
	/**
	 * Gives the trimmed text of param, or "-" if the object is null, the key is missing
	 * (JSONException from org.json get), or the text is blank, "null" or "none" ignoring case,
	 * which covers JSON null.
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject,String param){
		String value="-";
		try{
			if (jsonObject == null ){
				logToErrorFile("Info","[SolaceMsgVPNStatsBase] jsonObject is  null or empty for the parameter :"+ param,targetHost);
				return value;
			}
			String tempValue=""+jsonObject.get(param); 
			
			if (tempValue == null || tempValue.trim().length()==0 || tempValue.equalsIgnoreCase("null") || tempValue.equalsIgnoreCase("none")){
				value="-";   		  			
			} else value=tempValue.trim();
			
		}
		catch(JSONException e){
			value = "-";
		}		
		
		return value;
	}
	
	/**
	 * Gives the JSONArray under param, or null for a null object, a missing key or a value of
	 * another type.
	 */
	protected JSONArray getArrayFromJSONObject(JSONObject jsonObject,String param){
		try{
			if (jsonObject == null ){
				logToErrorFile("Info","[SolaceMsgVPNStatsBase] jsonObject is  null or empty for the parameter :"+ param,targetHost);
				return null;
			}
			
			return (JSONArray)jsonObject.get(param);
			
		}
		catch(Exception e){
			e.printStackTrace();
			
		}		
		return null;
	}
	
	/**
	 * Gives the nested JSONObject under param, with null in the same cases as
	 * getArrayFromJSONObject.
	 */
	protected JSONObject  getObjectFromJSONObject(JSONObject jsonObject,String param){
		try{
			if (jsonObject == null ){
				logToErrorFile("Info","[SolaceMsgVPNStatsBase] jsonObject is  null or empty for the parameter :"+ param,targetHost);
				return null;
			}
			
			return (JSONObject)jsonObject.get(param);
			
		}
		catch(Exception e){
			e.printStackTrace();
			
		}		
		return null;
	}
	
	
	
	
	
/**
 * Returns the parsed double, or -5 when sVal is null, blank or not a number, so -5 stands for a
 * missing reading.
 */
protected double getDoubleValue(String sVal){
		
		double value=-5;
		try{
			if (sVal != null && sVal.trim().length()>0){
	  		 value=Double.parseDouble(sVal);
			}
		}catch(Exception e){
		value=-5;
		e.printStackTrace();
		}				
		return value;
	}
	
	/**
	 * Returns exactly what getDoubleValue returns for the same input.
	 */
	protected double getDoubleValue1(String sVal){
		
		double value=-5;
		try{
			if (sVal != null && sVal.trim().length()>0){
	  		 value=Double.parseDouble(sVal);
			}
		}catch(Exception e){
		value=-5;
		e.printStackTrace();
		}				
		return value;
	}
	
	/**
	 * Two-decimal rounding through roundDouble(dVal, 2).
	 */
	protected double roundDouble(double dVal){
		double dNewVal=0;
		
		int digitAfterDecimal  = 2 ;
		
		dNewVal = roundDouble(dVal, digitAfterDecimal);
		
		
		return dNewVal;
		
	}

	/**
	 * Rounds by building decimal text and parsing it back; a NaN result or any exception leaves 0.
	 */
	protected double roundDouble(double dVal,int dUpTo){
		double dNewVal=0;
		try{
			String dd = "";
			if(dUpTo<=0) {
				// With dUpTo at or below 0 it rounds half away from zero: 7.5 gives 8 and -7.5
				// gives -8.
				dd += (int)(dVal + (dVal > 0 ? 0.5 : -0.5));
			} else {
				if (dVal < 0) {
					dd += "-";
					dVal = -dVal;
				}
				
				// Half a unit in the last kept place is added so that the truncation below rounds
				// half up. Example: 5.678 with dUpTo 2 becomes 5.683, giving integer part 5 and
				// remainder 0.683.
				dVal += 0.5 * Math.pow(10.0, -dUpTo);

				if (dVal > 1) {
					long n = (long)dVal;
					dd += n;
					dVal -= n;
				} else {
					dd += "0";
				}
				if (dVal > 0) {
					// the leading 1 keeps the zeros at the start of the fraction
					String fraction = "" + (int)((dVal + 1.0) * Math.pow(10.0, dUpTo));
					// Example: the remainder 0.683 gives (int)168.3 = 168, and dropping the
					// leading 1 yields "68", so the text is "5.68"; a remainder of 0.045 yields
					// "04".
					dd += "." + fraction.substring(1);
				}
				// The text from EgDbInfo.formatValue is used only if it is non-blank.
				String formatted = EgDbInfo.formatValue(dd);
				if(formatted != null && formatted.trim().length()!=0) {
					dd = formatted;
				}
			}
			Double d = new Double(dd);
			if(d.isNaN()) {
				dNewVal = 0;
			} else {
				dNewVal = d.doubleValue();	
			}
			
		}catch(Exception e){
			logToErrorFile("Exception ","[SolaceMsgVPNStatsBase] Exception in  roundDouble method :"+e.toString(),targetHost);				
		}
		return dNewVal;		
	}	

	/**
	 * Gives the increase from dPrevVal to dLatestVal, or -5 when the value fell or either input is
	 * negative: 9 and 3 give 6, 3 and 9 give -5.
	 */
	protected double getDiffValue(double dLatestVal , double dPrevVal){
		
		double diffVal=-5;
		try{		
				if ( (dLatestVal >= dPrevVal) && dLatestVal >= 0 && dPrevVal >=0) 				 
				{	diffVal = dLatestVal - dPrevVal; } 							
		}catch(Exception e){
			diffVal=-5;
			logToErrorFile("Exception ","[SolaceMsgVPNStatsBase] Exception in  getDiffValue method :"+e.toString(),targetHost);				
		}
	
		return diffVal;
	}

}
