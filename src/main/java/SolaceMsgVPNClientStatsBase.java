/*
 * Turns new lines of a shared agent log file into per-test data that subclasses read and convert
 * into measures. collectMeasures runs at most once per measure period for each reportingName.
 * setMeasures then calls getOutputLinesFromLog to read only the bytes appended since the last
 * saved offset, and stores the JSON lines that begin with a slow-subscriber key in the static
 * solaceStatHash. Static hashtables keyed by reportingName share the lock object, the last run
 * time and the file offset across every instance with the same name. getData and the JSON, number,
 * rounding and difference helpers let subclasses turn the stored lines into measure values.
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

public class SolaceMsgVPNClientStatsBase extends GenericTest {

	/**
	 * Global monitor that guards creating the per-reportingName lock strings in syncHash, so two
	 * constructors cannot create different locks for one name.
	 */
	private static String gSync = new String("gSync");
	/**
	 * Maps each reportingName to one String that every instance with that name uses as its
	 * monitor, which keeps their collection runs from overlapping.
	 */
	private static Hashtable syncHash = new Hashtable();

	private String sync=new String("solace");

	/**
	 * Last collection time in milliseconds per reportingName, shared so the throttle in
	 * collectMeasures applies across all instances with that name.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	private long lastTime=0;

	/**
	 * reportingName maps to a Hashtable whose "MsgVPNClientList" key holds an ArrayList of JSON
	 * line strings from the latest run.
	 */
	protected static Hashtable solaceStatHash = new Hashtable();

	private boolean startReceiver = true;

	/**
	 * A rotated copy of this log is expected at the same path with ".1" appended.
	 */
	private static String LOG_FILE_PATH = EgInstallInfo.getInstallDir()+"/agent/logs/SolaceMsgVPNClientStats";

	/**
	 * Byte offset in the log already consumed; fileSizeHash keeps it per reportingName between
	 * instances.
	 */
	private long oldFileSize=0;

	private static Hashtable fileSizeHash = new Hashtable();

	private ArrayList logLines ;


	public SolaceMsgVPNClientStatsBase(String[] args) {
		super(args);

		// The first instance for a name creates its lock and records lastTime 0, so the first
		// collectMeasures call runs.
		synchronized (gSync) {
			if (((String)syncHash.get(reportingName)) == null) {
				String tmpSync = new String(reportingName);
				syncHash.put(reportingName, tmpSync);
				setLastExectionTime();
			}

			sync = (String)syncHash.get(reportingName);

		}

		// This runs even when the name already exists, so it resets the shared time to this
		// instance's 0 and the next collectMeasures call for the name collects.
		setLastExectionTime();
	}

	private void setLastExectionTime(){
		lastTimeHash.put(reportingName,new Long(lastTime));
	}

	/**
	 * Relies on the constructor having stored an entry; a missing entry would fail on unboxing.
	 */
	private void getLastExectionTime(){
		lastTime=((Long)(lastTimeHash.get(reportingName))).longValue();
	}

	/**
	* Collects the measures at most once per measure period
	*/
	public void collectMeasures() {

		boolean mesureEnabled=false;
		synchronized(sync) {
			getLastExectionTime();
			long currentTime = System.currentTimeMillis();

			long timeDifference = currentTime - lastTime;

			// Allows a run 10% early to absorb scheduling jitter; with measurePeriod 300000,
			// tempPeriod is 270000, so a call 280000 ms after the last run collects.
			long tempPeriod = (long) (0.9 * measurePeriod );

			if(timeDifference >= tempPeriod){
				mesureEnabled = true;
				lastTime = currentTime;
				setLastExectionTime();
			}

			if(mesureEnabled) {
				setMeasures();
				// The stored time is set again after collection, so the next period counts from
				// the end of this run.
				lastTime=System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}


	/**
	* Sets the measures
	*/
	private void setMeasures() {

		try {
			Hashtable tempHash = new Hashtable();
			ArrayList capturedData = new ArrayList();

			ArrayList outputLines = getOutputLinesFromLog();

			if (outputLines != null && outputLines.size() > 0) {

				int noOfLines = outputLines.size();

				for (int i = 0 ; i < noOfLines ; i++) {

					String line = (String)outputLines.get(i);

					if (line != null && line.trim().length() > 0) {

						// Log lines may carry a prefix before the JSON; "x {"slow-subscriber":1}"
						// is cut to start at the brace.
						int braceIndex = line.indexOf("{");
						if (braceIndex < 0)
							continue;

						line = line.substring(braceIndex,line.length());

						if (line.startsWith("{\"slow-subscriber\":"))
							capturedData.add(line);
					}
				}

			}

			// The list is stored even when empty, and getData reports an empty list as null.
			tempHash.put("MsgVPNClientList",capturedData);


			// Replaces the previous run's data for this name, so readers see only the latest
			// lines.
			solaceStatHash.put(reportingName, tempHash);
		}
		catch (Exception ex) {

			logToErrorFile("Exception:","[SolaceMsgVPNClientStatsBase] Exception occured in setMeasures() for",targetHost);
			ex.printStackTrace();
		}

		System.out.println("[SolaceMsgVPNClientStatsBase] solaceStatHash==>"+solaceStatHash);
	}

	/**
	 * gets the data for the key from solaceStatHash
	 */
	protected ArrayList getData(String key) {


		ArrayList retArray = null;
		try {

			// Returns null when there is no data, no entry for this name, no such key or an empty
			// list, so callers must check for null.
			if (solaceStatHash == null || solaceStatHash.size() == 0 )
				return null;

			Hashtable moduleHash = (Hashtable)solaceStatHash.get(reportingName);

			if (moduleHash == null || moduleHash.size() == 0) {

				System.out.println("No data for " + entity);
				return null;
			}

			retArray = new ArrayList();

			retArray = (ArrayList)moduleHash.get(key);

			if (retArray == null || retArray.size() == 0)
				return null;

		}

		catch(Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return retArray;
	}


	/*******************************************************************************************************
	* gets all the recent output lines from the LogFile
	*******************************************************************************************************/

	private ArrayList getOutputLinesFromLog() {


		ArrayList outputLines = new ArrayList();
		logLines = new ArrayList();

		try {
			File lastOutputFile =new File(LOG_FILE_PATH);
			// Restores the offset left by any instance with this name, because the instance field
			// alone would lose it.
			Long savedSize = (Long)fileSizeHash.get(reportingName);
			if (savedSize != null)
				oldFileSize = savedSize.longValue();

			// The first call only records the current size as a baseline and returns null, which
			// setMeasures treats as no lines, so old log content is never reported.
			if(firstTime) {
				firstTime = false;
				oldFileSize=lastOutputFile.length();
				lastTime = System.currentTimeMillis();
				return null;
			}

			lastTime = System.currentTimeMillis();

			// A smaller file is taken to mean rotation, with the unread tail now in the ".1" file.
			if (lastOutputFile.length() < oldFileSize) {

				System.out.println("[SolaceMsgVPNClientStatsBase] new file is less than old file size");

				String rotatedFileName = LOG_FILE_PATH + ".1";
				File rotatedLogFile = new File(rotatedFileName);

				if (rotatedLogFile.exists()) {

					// Example: offset 1000, ".1" at 1200 bytes and current file at 300 bytes gives
					// 200 bytes from ".1" plus all of the current file, and the new offset is 300.
					if (rotatedLogFile.length() > oldFileSize) {

						// Get the new lines from the rotated log file
						LogFileReader lfrRotated = new LogFileReader  ( rotatedLogFile , oldFileSize );
						logLines = lfrRotated.readAllLines();

						// Now get the lines from new log file
						BufferedReader in = new BufferedReader(new FileReader(lastOutputFile));
						String line = in.readLine();

						while(line != null) {
							logLines.add(line);
							line = in.readLine();
						}
						in.close();

						oldFileSize = lastOutputFile.length();
					}
					else{
						LogFileReader lfr  = new LogFileReader ( lastOutputFile , oldFileSize);
						logLines = lfr.readAllLines();
						oldFileSize = lfr.newFileSize;
					}
				}
				else {
					// With no rotated file, the whole current file is read from the start.
					LogFileReader lfr  = new LogFileReader ( lastOutputFile , 0);
					logLines = lfr.readAllLines();
					oldFileSize = lfr.newFileSize;
				}
			}
			else if(lastOutputFile.length() == oldFileSize) {
				System.out.println("[SolaceMsgVPNClientStatsBase] new file is equals to old file size");

				logLines = new ArrayList();
				oldFileSize=lastOutputFile.length();
			}
			else {
				System.out.println("[SolaceMsgVPNClientStatsBase] new file is greater than old file size");

				// A zero offset after the first call is treated as a fresh baseline, so existing
				// content is skipped.
				if (oldFileSize == 0 && !firstTime) {

					logLines = new ArrayList();
					oldFileSize=lastOutputFile.length();
				}
				else if (oldFileSize == lastOutputFile.length()) {
					logLines = new ArrayList();
				}
				else {

					//Reads all the data beyond the index in the file and update the file size to be recorded in the next iteration
					LogFileReader lfr  = new LogFileReader ( lastOutputFile , oldFileSize);
					logLines = lfr.readAllLines();
					oldFileSize = lfr.newFileSize;

				}

			}

			if (logLines == null || logLines.size() == 0)
				outputLines = new ArrayList();
			else {
				for (int i = 0; i < logLines.size(); i++ )
					outputLines.add((String)logLines.get(i));
			}

		}
		catch (Exception ex) {
			logToErrorFile("Exception:","[SolaceMsgVPNClientStatsBase] Exception occured in getOutputLinesFromLog() for",targetHost);
		}
		finally {
			// Saves the offset even after an exception, so the next run resumes from the last
			// known position.
			fileSizeHash.put(reportingName, new Long(oldFileSize));
		}


		return outputLines;





	}

	/**
	* parses and extracts the value from a json object, returns "-" if it is missing or empty
	* @return String
	*/
	protected String getValueFromJSONObject(JSONObject jsonObject,String key) {

		String result = "-";

		try {
			if(jsonObject == null) {
				logToErrorFile("Info","[SolaceMsgVPNClientStatsBase] jsonObject is " +
				" null or empty for the parameter :"+key,targetHost);
				return result;
			}

			// Concatenation turns a JSON null into "null", which is mapped to "-"; a missing key
			// throws JSONException, which is also mapped to "-".
			String keyValue = ""+jsonObject.get(key);

			if(null==keyValue || keyValue.trim().length()==0 || keyValue.equalsIgnoreCase("null") || keyValue.equalsIgnoreCase("none"))
				keyValue="-";

			result = keyValue.trim();
		}
		catch (JSONException ex) {
			result = "-";
		}

		return result;
	}

	/**
	* parses and extracts an array from json object
	* @return JSONArray
	*/
	protected JSONArray getArrayFromJSONObject(JSONObject jsonObject,String key) {

		JSONArray jsonArray = null;
		try {
			if(jsonObject == null) {
				logToErrorFile("Info","[SolaceMsgVPNClientStatsBase] jsonObject is " +
				" null or empty for the parameter :"+key,targetHost);
				return null;
			}
			// A value that is not an array raises ClassCastException, which is caught and gives
			// null.
			jsonArray = (JSONArray)(jsonObject.get(key));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return jsonArray;
	}

	/**
	* parses and extracts an object from json object
	* @return JSONObject
	*/
	protected JSONObject getObjectFromJSONObject(JSONObject jsonObject,String key) {

		JSONObject jsonObj = null;
		try {
			if(jsonObject == null) {
				logToErrorFile("Info","[SolaceMsgVPNClientStatsBase] jsonObject is " +
				" null or empty for the parameter :"+key,targetHost);
				return null;
			}
			jsonObj = (JSONObject)(jsonObject.get(key));
		}
		catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		return jsonObj;
	}

	/**
	* converts string to double, returns -5 in case of exception or null value
	* @return double
	*/
	protected double getDoubleValue(String value) {

		// -5 is the marker for a null, blank or unparseable input.
		double retVal = -5;

		try {
			if(value != null && value.trim().length() > 0)
				retVal = Double.parseDouble(value);
		}
		catch (Exception ex) {
			retVal = -5;
			ex.printStackTrace();
		}

		return retVal;
	}

	/**
	* converts string to double, returns -5 in case of exception or null value
	* @return double
	*/
	protected double getDoubleValue1(String value) {

		// Behaves exactly like getDoubleValue.
		double retVal = -5;

		try {
			if(value != null && value.trim().length() > 0)
				retVal = Double.parseDouble(value);
		}
		catch (Exception ex) {
			retVal = -5;
			ex.printStackTrace();
		}

		return retVal;
	}


	/**
	* Rounds a double value upto two decimal places
	* @return double
	*/
	protected double roundDouble(double value) {

		double roundedValue =0;
		return roundDouble(value,2);
	}

	/**
	*Rounds a double value upto required decimal places
	*/
	protected double roundDouble(double value, int dec) {

		double roundedValue =0;

		try {
			String pattern ="";

			String strValue="";
			// Rounds half away from zero to an integer: 2.5 gives 3 and -2.5 gives -3.
			if (dec<=0)
				strValue=""+(int)(value+(value>0?0.5:-0.5));
			else {
				strValue="";
				if (value<0.0)
				{
					strValue+="-";
					value=-value;
				}

				// Adds half a unit in the last kept place before truncating: 3.14159 with dec 2
				// becomes 3.14659, the integer part 3 is split off, and (1.14659*100) gives 114,
				// whose "14" yields "3.14".
				double factor=0.5*Math.pow(10,-dec);
				value+=factor;

				if (value>1)
				{
					int integerPart=(int)value;
					strValue+=integerPart;
					value-=integerPart;
				} else
					strValue+="0";

				if (value>0)
				{
					// Adding 1 before scaling keeps leading zeros: a remainder of 0.05 with dec 2
					// gives 105, which becomes ".05".
					int fractionPart=(int)((value+1)*Math.pow(10,dec));
					strValue+="."+(""+fractionPart).substring(1);
				}

				// A non-empty result from EgDbInfo.formatValue replaces the built string.
				String formattedValue=EgDbInfo.formatValue(strValue);

				if (formattedValue!=null && formattedValue.trim().length()!=0 )
					strValue=formattedValue;
			}

			Double doubleValue = new Double(strValue);
			// NaN and any exception both give 0.
			if (doubleValue.isNaN())
				roundedValue=0;
			else
				roundedValue=doubleValue.doubleValue();
		}

		catch (Exception ex) {

			logToErrorFile("Exception ","[SolaceMsgVPNClientStatsBase] Exception in  roundDouble method :" + ex.toString(),targetHost);
		}

		return roundedValue ;
	}

	/**
	* Returns the difference between the two values
	*/
	protected double getDiffValue(double newValue, double oldValue) {

		double retVal = -5;

		try {
			// Returns -5 when the value dropped or the old value is negative, for example new 10
			// and old 15 as after a counter reset, or an old -5 marker.
			if(newValue >= oldValue && oldValue >= 0)
				retVal = newValue - oldValue;
		}
		catch (Exception ex) {
			retVal = -5;
			logToErrorFile("Exception ","[SolaceMsgVPNClientStatsBase] Exception in  getDiffValue method :" + ex.toString(),targetHost);
		}

		return retVal;
	}
}
