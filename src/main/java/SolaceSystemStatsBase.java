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

/**
 * This is a init class, this is the base class for all Solace show commands monitor,<br>
 *  which is used to collect all the details from '$EGHOME/agent/logs/SolaceSystemStats' log file
 */

public class SolaceSystemStatsBase extends GenericTest{
	/**
	 * A fresh String object so this lock is not shared with other code through the interned
	 * literal pool; every constructor serialises on it while registering its reportingName.
	 */
	private static String globalSyncLock = new String("gSync");
    private static Hashtable syncHash = new Hashtable();
	private String sync = new String("solace");
	private static Hashtable lastTimeHash = new Hashtable();
	private long lastTime = 0;
	protected static Hashtable solaceStatHash = new Hashtable();
	private boolean startReceiver = true;
	/**log file path*/
	private static String LOG_FILE_PATH = EgInstallInfo.getInstallDir()+"/agent/logs/SolaceSystemStats";
    /**Previous log file length*/
	private static long oldFileSize = 0;
	/**Last read position of the log file for each reportingName*/
	private static Hashtable oldFileSizeHash = new Hashtable();
	/**Current log file data*/
	private ArrayList logLines;
	
	/**
	 * Constructor
	 * @param args
	 */
	public SolaceSystemStatsBase(String[] args){
			
		super(args);	
		synchronized (globalSyncLock) {
			// One lock object per reportingName, so instances with the same name share one sync
			// and never collect at once, while different names run in parallel.
			String sc = (String)syncHash.get(reportingName);
			if (sc == null) {
				sc = new String(reportingName);
				syncHash.put(reportingName, sc);
				setLastExectionTime();
			}

			sync = (String)syncHash.get(reportingName);
		}
		// Stores this instance's lastTime (0) under reportingName on every construction, so a new
		// instance resets the shared timestamp and its first collectMeasures call always measures.
		setLastExectionTime();
	}
	
	/**
	 * This method is used to store the Last execution time for the corresponding monitor
	 */
	private void setLastExectionTime(){
		lastTimeHash.put(reportingName,new Long(this.lastTime));
	}
	
	/**
	 * This method is used to retrieve the last execution time from the hashtable for the corresponding monitor
	 */
	private void getLastExectionTime(){
		// Throws NullPointerException if no entry exists for reportingName; the constructor always
		// puts one first.
		this.lastTime = ((Long)lastTimeHash.get(reportingName)).longValue();
	}
    
	/**
	 * We collect measures in this method, which is called from child(monitor) class
	 */
	public void collectMeasures(){
		synchronized(sync){
			getLastExectionTime();
			long timeNow = System.currentTimeMillis();
			long diff = timeNow - this.lastTime;
			// Allows 10% slack so scheduling jitter does not skip a cycle: with measurePeriod
			// 60000, a call 54000 ms or more after the last run measures.
			long crib = (long)(0.9 * measurePeriod);
			
		    boolean isMeasure = 
		    	(diff >= crib) ? true : false;
				
		    if (isMeasure){
				 // The timestamp is stored before setMeasures runs, then stored again after it
				 // finishes, so the next interval is counted from the end of the read.
				 this.lastTime = timeNow;
				 setLastExectionTime();
		    }

			if(isMeasure){
				setMeasures();
				this.lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
	
	/**
	 * This method is used to collect all the details from '$EGHOME/agent/logs/SolaceSystemStats' log file<br>
	 * and based on the inputs(monitor ids which are using this class) we classified them<br>
	 * and added into solaceMemoryHash, solaceVersionHash, solaceInterfaceHash, solaceSensorStatHash, solacePowerStatHash and solaceRedundancyStatHash respectively
	 */
  	private void setMeasures(){
		try{
			Hashtable solaceHash = new Hashtable();
			ArrayList solaceMemoryHash = new ArrayList();
			ArrayList solaceVersionHash = new ArrayList();
			ArrayList solaceInterfaceHash = new ArrayList();
			ArrayList solaceSensorStatHash = new ArrayList();
			ArrayList solacePowerStatHash = new ArrayList();
			ArrayList solaceRedundancyStatHash = new ArrayList();
			ArrayList lines;
			synchronized (globalSyncLock) {
				Long pos = (Long)oldFileSizeHash.get(reportingName);
				oldFileSize = (pos == null) ? 0 : pos.longValue();
				lines = getOutputLinesFromLog();
				oldFileSizeHash.put(reportingName, new Long(oldFileSize));
			}
			if(lines != null && lines.size() > 0){
				int lsize = lines.size();
				for (int i =0; i < lsize; i++){
					String line = (String) lines.get(i);
					if(line != null && line.trim().length() > 0 && line.indexOf("{") >= 0){
						// Keeps the text from the first '{'; a line without '{' is skipped.
						String jsonStr = line.substring(line.indexOf("{"),line.length());
						// Classification is by the leading key of the JSON object only; one line
						// can match at most one prefix, and lines matching none are discarded.
						if (jsonStr.startsWith("{\"slot-infos\"")){
							solaceMemoryHash.add(jsonStr);
						}
						if (jsonStr.startsWith("{\"current-load\":")){
							solaceVersionHash.add(jsonStr);
						}
						if (jsonStr.startsWith("{\"mac-address\":") || jsonStr.startsWith("{\"os-physical-interface\":")){
							solaceInterfaceHash.add(jsonStr);
						}
						if (jsonStr.startsWith("{\"slots\":")){
							solaceSensorStatHash.add(jsonStr);
						}
						if(jsonStr.startsWith("{\"power-redundancy\":")){
							solacePowerStatHash.add(jsonStr);
						}
						if(jsonStr.startsWith("{\"active-standby-role\":")){
							solaceRedundancyStatHash.add(jsonStr);
						}
					}
				}	
			}
			solaceHash.put("MemoryList",solaceMemoryHash);
			solaceHash.put("VersionList",solaceVersionHash);
			solaceHash.put("InterfaceList",solaceInterfaceHash);
			solaceHash.put("SensorStatList",solaceSensorStatHash);
			solaceHash.put("PowerStatList",solacePowerStatHash);
			solaceHash.put("RedundancyStatList",solaceRedundancyStatHash);
			// Replaces the previous result for this reportingName even when no lines were read, so
			// getData then returns null for every key.
			solaceStatHash.put(reportingName, solaceHash);
		} catch(Exception e){
			logToErrorFile("Exception:", "[SolaceSystemStatsBase] Exception occured in setMeasures() for", targetHost);
			e.printStackTrace();
		}
		System.out.println("[SolaceSystemStatsBase] solaceStatHash==>"+solaceStatHash);
	}
	
	/**	
	 * Returns the lines of information from the input hastable using <code/> key.<br>
	 * This Method is used frequently from the monitor classes t retrieve data from solaceHash 
	 * @param key
	 * @return
	 */
	protected ArrayList getData(String key){
		ArrayList arr = null;
		try{
			// Returns null for a missing key, an empty list, or when nothing has been collected
			// yet; callers get no empty-list case.
			if(solaceStatHash == null || solaceStatHash.size() == 0)
			return null;
			Hashtable solaceHash = (Hashtable)solaceStatHash.get(reportingName);
			if(solaceHash == null || solaceHash.size() == 0){
				System.out.println("No data for "+entity);
				return null;
			}
			arr = new ArrayList();
			arr = (ArrayList)solaceHash.get(key);
			if(arr == null || arr.size() == 0)	
				return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return arr;
	}
	
	/**
	 * This method is used to retrieve data incrementally from log file using 'LogFileReader.readAllLines' method
	 */
	private ArrayList getOutputLinesFromLog(){
            ArrayList logLines1 = new ArrayList();
            logLines= new ArrayList();
		try {
			File newYangFile = new File(LOG_FILE_PATH);
			// To get at the very beginning of the log file.  This first need it
			// just to establish an initial oldFileSize
			if (firstTime) { // first check of this log file by this instance?
				firstTime = false;
				oldFileSize = newYangFile.length();
				lastTime = System.currentTimeMillis();
				return null;
			}
			lastTime = System.currentTimeMillis();
			// A shrunk file is treated as rotation: the unread tail of SolaceSystemStats.1 is read
			// from oldFileSize, then the new file from its start.
			if (newYangFile.length() < oldFileSize) {
				// either never initialized or log rollover
				System.out.println("[SolaceSystemStatsBase] new file is less than old file size");
				String oldFilePath = LOG_FILE_PATH + ".1";
				File oldFile = new File(oldFilePath);
				if (oldFile.exists()) { // log rollover (SolaceSystemStats.1 exists)
					// If the rotated file is not longer than the stored position, only the current
					// file is read from oldFileSize.
					if (oldFile.length() > oldFileSize) { // rotated file has grown past the last read position
						logLines = (new LogFileReader(oldFile, oldFileSize)).readAllLines();
						BufferedReader br = new BufferedReader(new FileReader(newYangFile));
				    	String line = br.readLine();
				    	while (line != null) {
							logLines.add(line);
				    		line = br.readLine();
				    	}
						br.close();						
						oldFileSize = newYangFile.length();	
					} else {
						// read the current file from the last read position
						LogFileReader logFileReader = new LogFileReader(newYangFile, oldFileSize);
						logLines = logFileReader.readAllLines();
						oldFileSize = logFileReader.newFileSize;	
					}	
				} else { // no rotated copy: the file was truncated, read it from its start
					LogFileReader logFileReader = new LogFileReader(newYangFile, 0);
					logLines = logFileReader.readAllLines();
					oldFileSize = logFileReader.newFileSize;
				}
			} else if (newYangFile.length() == oldFileSize) {
				// assume there is no data [noop]
				System.out.println("[SolaceSystemStatsBase] new file is equals to old file size");
				logLines = new ArrayList(); // just ensure there is an object
				oldFileSize = newYangFile.length(); // always update the file location
			}
			else { // newYangFile.length() > oldFileSize // only new data
				System.out.println("[SolaceSystemStatsBase] new file is greater than old file size");
				// A zero offset after the first pass only records the current length and returns
				// no lines, so data written then is skipped.
				if(oldFileSize == 0 && !firstTime){
					logLines = new ArrayList();
					// always update the current file location:
					oldFileSize = newYangFile.length();				
					
				}
				else{
					if(oldFileSize == newYangFile.length()){
						logLines = new ArrayList();
					}
					else{
						LogFileReader logFileReader = new LogFileReader(newYangFile, oldFileSize);
						logLines = logFileReader.readAllLines();
						oldFileSize = logFileReader.newFileSize;	
					}
				}
			}
			// Copies into a fresh list so callers never hold the field logLines; on any exception
			// the lines collected so far are returned.
			if(logLines == null || logLines.size() == 0)
			logLines1 = new ArrayList();
			else{
				for(int i = 0; i < logLines.size(); i++){
					logLines1.add((String)logLines.get(i));
				}
			}
		} catch (Exception e) {
			logToErrorFile("Exception:", "[SolaceSystemStatsBase] Exception occured in getOutputLinesFromLog() for", targetHost);
		}
		return logLines1;
    }

	/**Returns the String from jsonObject using <code/> String key.<br>
	 * This Method is used frequently from the monitor classes to retrieve data from jsonObject
	 * @param jsonObject
	 * @param parameterStr
	 * @return
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject,String parameterStr){
		// "-" marks a missing value: absent key, null, "null", "none" or blank all map to it.
		String valueStr = "-";
		try{
			if(jsonObject != null){
			valueStr = "" + jsonObject.get(parameterStr);
			if(valueStr == null || valueStr.trim().length() == 0 || valueStr.equalsIgnoreCase("null") || valueStr.equalsIgnoreCase("none"))
				valueStr = "-";
			else
				valueStr = valueStr.trim();
		} else{
			logToErrorFile("Info","[SolaceSystemStatsBase] jsonObject is  null or empty for the parameter :"+parameterStr,targetHost);
		}
		} catch(JSONException e){
			valueStr = "-";
		}
		return valueStr;
	}
	
	/**Returns the JSONArray from jsonObject using <code/> key.<br>
	 * This Method is used frequently from the monitor classes to retrieve data from jsonObject
	 * @param jsonObject
	 * @param str
	 * @return
	 */
	protected JSONArray getArrayFromJSONObject(JSONObject jsonObject,String str){
		JSONArray arr = null;
		try{
			if(jsonObject != null)
				arr = (JSONArray)jsonObject.get(str);
		else
			logToErrorFile("Info","[SolaceSystemStatsBase] jsonObject is  null or empty for the parameter :"+str,targetHost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	/**Returns the JSONObject from jsonObject using <code/> key.<br>
	 * This Method is used frequently from the monitor classes to retrieve data from jsonObject
	 * @param jsonObject
	 * @param str
	 * @return
	 */
	protected JSONObject getObjectFromJSONObject(JSONObject jsonObject,String str){
		JSONObject obj = null;
		try{
			if(jsonObject != null)
				obj = (JSONObject)jsonObject.get(str);
		else
			logToErrorFile("Info","[SolaceSystemStatsBase] jsonObject is  null or empty for the parameter :"+str,targetHost);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * To get the double value from the given string value
	 * @param str
	 * @return
	 */
	protected double getDoubleValue(String str) {
		// -5 is the sentinel for a missing or unparsable number.
		double doubleVal = -5;
		try{
			if(str != null && str.trim().length() > 0)
			doubleVal = Double.parseDouble(str);	
		} catch(Exception e){
			doubleVal = -5;
			e.printStackTrace();
		}
		return doubleVal;
	}
	/**
	 * To get the double value from the given float string value
	 * @param str
	 * @return
	 */
	protected double getDoubleValue1(String str) {
		double doubleVal = -5;
		try{
			if(str != null && str.trim().length() > 0)
				doubleVal = Double.parseDouble(str);	
		} catch(Exception e){
			doubleVal = -5;
			e.printStackTrace();
		}
		return doubleVal;
	}
	
	protected double roundDouble(double val){
		double dbl = 0;
		return roundDouble(val,2);				
	}
	protected double roundDouble(double val, int precision) {
		double dbl = 0;
		try{
			String s = "";
			String valueStr;
			if(precision <= 0)
				valueStr = "" + (int)(val + (val > 0 ? 0.5 : -0.5));
			else{
				double fractionDisplayNumber = 0.0;
				if (val < 0) {
					s += "-";
					val *= (double) -1;
				}
				// Adds half a unit of the last kept digit before truncating, e.g. 3.456 with
				// precision 2 becomes 3.461, giving integer part 3 and fraction 0.461.
				fractionDisplayNumber = val + 0.5 * Math.pow(10, -precision);
				if (fractionDisplayNumber > 1) {
					s += (int) fractionDisplayNumber;
					fractionDisplayNumber -= (int) fractionDisplayNumber;
				} else
					s += "0";
			
				if (fractionDisplayNumber > 0) {
					// Adding 1.0 keeps leading zeros: fraction 0.061 gives (int)(1.061*100)=106,
					// and dropping the first digit leaves ".06".
					String displayStr = (int) ((fractionDisplayNumber + 1.0) * Math.pow(10, precision)) + "";
					s += "." + displayStr.substring(1);
				}
				String s1 = EgDbInfo.formatValue(s);
				valueStr = (s1 == null || s1.trim().length() == 0) ? s : s1;
			}
			Double doubleVal = new Double(valueStr);
			if(doubleVal.isNaN())
				dbl = 0;
			else
				dbl = doubleVal.doubleValue();
		} catch(Exception e){
			dbl = 0;
			logToErrorFile("Exception ","[SolaceSystemStatsBase] Exception in  roundDouble method :"+e.toString(),targetHost);
		}
		return dbl;
	}
	
	/**
	 * To get the difference between the given current value and prev value
	 * @param currValue
	 * @param prevValue
	 * @return
	 */
	protected double getDiffValue(double currValue, double prevValue){
		double diff = -5;
		try{
			// Returns -5 when the counter went down or the previous value is negative (such as the
			// -5 sentinel).
			if(currValue >= prevValue && prevValue >= 0)
				diff = currValue - prevValue;
		
		} catch(Exception e){
			diff = -5;
			logToErrorFile("Exception ","[SolaceSystemStatsBase] Exception in  getDiffValue method :"+e.toString(),targetHost);		
		}
		return diff;
	}
}
