/*
 * Collects Solace client statistics by tailing a log file that every reportingName shares and
 * keeping the JSON lines whose first key is dto-messages-received. Instances with the same
 * reportingName share one lock, and collectMeasures skips a call that comes too soon after that
 * name's last collection. setMeasures restores the name's offset, reads new lines through
 * getOutputLinesFromLog and stores the filtered list in the static solaceStatHash, which
 * subclasses read through getData. The remaining helpers parse JSON values and numbers, returning
 * "-" or -5.0 when data is missing.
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

public class SolaceSystemClientStatsBase extends GenericTest
{
	/**
	 * Guards syncHash plus the static offset oldFileSize and its per-name table.
	 */
	private static String gSync = new String("gSync");
	private static Hashtable syncHash = new Hashtable();
	/**
	 * This instance's lock; the constructor replaces it with the object shared under its
	 * reportingName.
	 */
	private String sync =  new String("solace");
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Local copy of this name's time in lastTimeHash, in milliseconds.
	 */
	private long lastTime = 0L;
	
	/**
	 * Keyed by reportingName; each value maps ClientStatList to the lines from the last
	 * collection.
	 */
	protected static Hashtable solaceStatHash = new Hashtable();
	
	private boolean startReceiver=true;
	
	/**
	 * One file for all names; after rotation the older content is looked for at this path plus .1.
	 */
	private static String LOG_FILE_PATH=EgInstallInfo.getInstallDir() + "/agent/logs/SolaceSystemClientStats"; 
	/**Log file offset of the read in progress*/
	private static long oldFileSize=0;
	/**Last read position of the log file for each reportingName*/
	private static Hashtable oldFileSizeHash = new Hashtable();
	/**
	 * Scratch list filled by each getOutputLinesFromLog call.
	 */
	private ArrayList logLines;
	
	public SolaceSystemClientStatsBase(String[] args)
	{
	       super(args);
	       
	       synchronized(gSync){
	                 // Only the first instance for a name creates the lock and its time entry;
	                 // later instances reuse the same lock object.
	                 if (((String)(syncHash.get(reportingName)))==null){
	                 String xx = new String(reportingName);
	                 syncHash.put(reportingName, xx);
	                 setLastExectionTime();
	                 }
	                 sync = ((String)(syncHash.get(reportingName)));
	            }
	       
	       // Runs for every instance and resets the name's stored time to 0, so the next
	       // collectMeasures call collects immediately.
	       setLastExectionTime();
	       
	}
	
	private void setLastExectionTime(){
		  lastTimeHash.put(reportingName, new Long(lastTime));
	}
	
	private void getLastExectionTime(){
		  lastTime = ((Long)(lastTimeHash.get(reportingName))).longValue();
	}
	
	// Collects only when at least 90% of the measure period has passed since the last run
	public void collectMeasures() {
		
		// The per-name lock stops two instances for one reportingName from collecting in the same
		// period.
		synchronized(sync){
			
			getLastExectionTime();
		      long curTime = System.currentTimeMillis();
		      long diff = curTime - lastTime;
		      // With measurePeriod 60000 the limit is 54000: a call 55000 ms after the last run
		      // collects, and one 50000 ms after returns without work.
		      long diffLimit = (long)(0.90D * measurePeriod);
		      boolean reportStat = false;
		
		      if (diff >= diffLimit) {
		        reportStat = true;
		        lastTime = curTime;
		        setLastExectionTime();
		      }

		      if (reportStat)
		      {
		        setMeasures();
		        // Stamped again after setMeasures, so the next interval is measured from the end
		        // of this collection.
		        lastTime = System.currentTimeMillis();
		        setLastExectionTime();
		      }
		    }
		  }
	
	/**
	 * Rebuilds this name's entry in solaceStatHash from the lines appended to the log since the
	 * previous read.
	 */
	private void setMeasures() {
		 
		try
	      {
	        Hashtable discStatHash = new Hashtable();
	        ArrayList ClientStatList = new ArrayList();
	        
	         ArrayList statList;
	         // Load, read and save must happen together under gSync because oldFileSize is a
	         // single static shared by all names; a name never read starts at offset 0.
	         synchronized (gSync) {
	           Long pos = (Long)oldFileSizeHash.get(reportingName);
	           oldFileSize = (pos == null) ? 0 : pos.longValue();
	           statList = getOutputLinesFromLog();
	           oldFileSizeHash.put(reportingName, new Long(oldFileSize));
	         }
	         if ((statList != null) && (statList.size() > 0))
	         {
	        	 	String lineNo = null;
	 		        int arrSize = statList.size();
	 		        for (int line = 0; line < arrSize; line++) {
	 		          lineNo = (String)statList.get(line);
	 		          if ((lineNo != null) && (lineNo.trim().length() > 0) && (lineNo.indexOf("{") >= 0)) {
	 		            // Text before the first brace, such as a log prefix, is dropped.
	 		            String jsonLine = lineNo.substring(lineNo.indexOf("{"), lineNo.length());
	 		           // Only lines whose JSON begins with this key are kept.
	 		           if(jsonLine.startsWith("{\"dto-messages-received\":"))
	 		            {
	 		            	ClientStatList.add(jsonLine);
	 		            	 
	 		             }
	 		          }
	 		        } 
	      
	         }
				
		        // An empty list is still stored and replaces the previous run's lines.
		        discStatHash.put("ClientStatList", ClientStatList);
		        solaceStatHash.put(reportingName, discStatHash);
			} catch (Exception e)
			{
				// If reading or filtering throws, the entry from the previous run stays in
				// solaceStatHash.
				logToErrorFile("Exception:",
						"[SolaceSystemClientStatsBase] Exception occured in setMeasures() for",
						targetHost);
				e.printStackTrace();
			}
			System.out.println("[SolaceSystemClientStatsBase] solaceStatHash==>" + solaceStatHash);
	}
	/**
	 * type is a key such as ClientStatList; null comes back when the name has no entry, the list
	 * is missing or empty, or an exception occurs.
	 */
	protected ArrayList getData(String type){
		ArrayList ad = null;
        try{
                       if(solaceStatHash==null || solaceStatHash.size() == 0){
                           return null;
                       }
                       Hashtable currentStat = (Hashtable)solaceStatHash.get(reportingName);
                       if(currentStat == null || currentStat.size() == 0){
                            System.out.println("No data for "+ entity);
                            return null;
                       }
                       
                       ArrayList arr = new ArrayList();
                       arr = (ArrayList)currentStat.get(type);
                       if(arr == null || arr.size() == 0)
                       return null;
                       
                       return arr;
                }catch(Exception e){
                       e.printStackTrace();
                       return null;
                }

	}
	
	 /**
	  * Reads the lines added since the static oldFileSize and advances it; setMeasures calls it
	  * under gSync after loading the name's offset.
	  */
	 private ArrayList getOutputLinesFromLog()
	  {
	    ArrayList logLines1 = new ArrayList();
	    this.logLines = new ArrayList();
	    try {
	      
	      File log = new File(LOG_FILE_PATH);
	      String line;
	      // First read for this instance: the end of file is recorded as the offset and null is
	      // returned, skipping what was already written.
	      if (this.firstTime) {
	        this.firstTime = false;
	        oldFileSize = log.length();
	        this.lastTime = System.currentTimeMillis();
	        return null;
	      }
	      this.lastTime = System.currentTimeMillis();
	      // A smaller file means the log was rotated; the older part is in the ".1" file
	      if (log.length() < oldFileSize)
	      {
	        System.out.println("[SolaceSystemClientStatsBase] new file is less than old file size");
	        
	        String LOG_FILE_PATH_dup = LOG_FILE_PATH + ".1";
	        File log_dup = new File(LOG_FILE_PATH_dup);
	        if (log_dup.exists()) {
	          // Rotated file longer than the offset: its rest is read from the offset, then all of
	          // the current file, and the offset is set to the current file's length.
	          if (log_dup.length() > oldFileSize) {
	            this.logLines = new LogFileReader(log_dup, oldFileSize).readAllLines();
	            BufferedReader reader = new BufferedReader(new FileReader(log));
	            line = reader.readLine();

	            while (line != null) {
	              this.logLines.add(line);
	              line = reader.readLine();
	            }
	            reader.close();
	            oldFileSize = log.length();
	          } else {
	            // Otherwise the current file is read from the old offset, and the reader's
	            // newFileSize becomes the next offset.
	            LogFileReader lReader = new LogFileReader(log, oldFileSize);
	            this.logLines = lReader.readAllLines();
	            oldFileSize = lReader.newFileSize;
	          }
	          
	        } else {
	          LogFileReader lReader = new LogFileReader(log, 0L);
	          this.logLines = lReader.readAllLines();
	          oldFileSize = lReader.newFileSize;
	        }
	      }
	      else if (log.length() == oldFileSize)
	      {
	        // Equal size means nothing new was written.
	        System.out.println("[SolaceSystemClientStatsBase] new file is equals to old file size");
	        this.logLines = new ArrayList();
	        oldFileSize = log.length();
	      } else {
	        System.out.println("[SolaceSystemClientStatsBase] new file is greater than old file size");
	        // With no baseline offset, existing content is skipped and reading starts from the
	        // end, so a 3000-byte file gives no lines and an offset of 3000.
	        if ((oldFileSize == 0L) && (!this.firstTime)) 
	        {
	          this.logLines = new ArrayList();
	          oldFileSize = log.length();
	        }
	        else if (oldFileSize == log.length()) {
	          this.logLines = new ArrayList();
	        } else {
	          // Normal growth: the file is read from the offset onward.
	          LogFileReader lReader = new LogFileReader(log, oldFileSize);
	          this.logLines = lReader.readAllLines();
	          oldFileSize = lReader.newFileSize;
	        }
	      }

	      if ((this.logLines != null) && (this.logLines.size() != 0))
	      {
	        for (int i = 0; i < this.logLines.size(); i++)
	          logLines1.add((String)this.logLines.get(i));
	      }
	      else
	      {
	        logLines1 = new ArrayList();
	      }
	    } catch (Exception e) {
	      // The exception is logged and the lines copied so far, normally none, are returned.
	      logToErrorFile("Exception:", "[SolaceSystemClientStatsBase] Exception occured in getOutputLinesFromLog() for",
	          this.targetHost);
	    }
	    return logLines1;
	  }

	/**
	 * Concatenation turns JSON null into "null", so it, a missing key, blank text and "none" all
	 * give "-"; other values come back trimmed.
	 */
	protected String getValueFromJSONObject(JSONObject clJsonObj, String key)
	  {
	    String value = "-";
	    try {
	      if (clJsonObj != null) {
	        String keyValue = "" + clJsonObj.get(key);
	        if ((keyValue == null) || (keyValue.trim().length() == 0) || (keyValue.equalsIgnoreCase("null")) || (keyValue.equalsIgnoreCase("none")))
	          value = "-";
	        else
	          value = keyValue.trim();
	      } else {
	        logToErrorFile("Info", "[SolaceSystemClientStatsBase] jsonObject is  null or empty for the parameter :" + key,
	            this.targetHost);
	      }
	    } catch (JSONException e) {
	      value = "-";
	    }
	    return value;
	  }

	  protected JSONArray getArrayFromJSONObject(JSONObject clJsonObj, String key)
	  {
	    JSONArray stackTracesArray = null;
	    try
	    {
	      if (clJsonObj != null) {
	        stackTracesArray = (JSONArray)clJsonObj.get(key);
	      } else {
	        logToErrorFile("Info", "[SolaceSystemClientStatsBase] jsonObject is  null or empty for the parameter :" + key,
	            this.targetHost);
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return stackTracesArray;
	  }

	  /**
	   * Returns null for a null object, a missing key or a value that is not a JSONObject.
	   */
	  protected JSONObject getObjectFromJSONObject(JSONObject clJsonObj, String key)
	  {
	    JSONObject JSONObj = null;
	    try
	    {
	      if (clJsonObj != null) {
	        JSONObj = (JSONObject)clJsonObj.get(key);
	      } else {
	        logToErrorFile("Info", "[SolaceSystemClientStatsBase] jsonObject is  null or empty for the parameter :" + key,
	            this.targetHost);
	      }
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return JSONObj;
	  }

	protected double getDoubleValue(String data)
	  {
	    double d = -5.0D;
	    try {
	      if ((data == null) || (data.trim().length() <= 0))
	        d = -5.0D;
	      else
	        d = Double.parseDouble(data);
	    }
	    catch (Exception e) {
	      e.printStackTrace();
	    }
	    return d;
	  }
	  
	  /**
	   * Same outcome as getDoubleValue: -5.0 for null, blank or unparsable input, with the
	   * fallback set explicitly in the catch.
	   */
	  protected double getDoubleValue1(String data)
	  {
	    double d = -5.0D;
	    try {
	      if ((data == null) || (data.trim().length() <= 0))
	        d = -5.0D;
	      else
	        d = Double.parseDouble(data);
	    }
	    catch (Exception e) {
	      d = -5.0D;
	      e.printStackTrace();
	    }
	    return d;
	  }

	  /**
	   * Two decimal places.
	   */
	  protected double roundDouble(double val)
	  {
	    double dd = 0.000000D;
	    int places = 2;
	    dd = roundDouble(val, places);
	    return dd;
	  }

	  protected double roundDouble(double val, int places)
	  {
	    double dd = 0.0D;
	    try {
	      String result = "";

	      String newVal = "";

	      String newResult = "";

	      if (places <= 0)
	      {
	        // Rounds half away from zero: 7.5 gives 8 and -7.5 gives -8.
	        int iPart = (int)(val + (val > 0.0D ? 0.5D : -0.5D));
	        result = "" + iPart;
	      }
	      else {
	        String leftSymbol = "";
	        // The sign is kept as text and only the magnitude is rounded.
	        if (val < 0.0D)
	        {
	          leftSymbol = leftSymbol + "-";
	          val = -val;
	        }

	        // Example with places 2: 12.3456 plus 0.005 is 12.3506, so the integer part is "12"
	        // and 0.3506 remains.
	        val += 0.5D * Math.pow(10.0D, -places);

	        if (val > 1.0D)
	        {
	          int iPart = (int)val;
	          result = leftSymbol + iPart;
	          val -= iPart;
	        }
	        else {
	          result = leftSymbol + "0";
	        }

	        if (val > 0.0D)
	        {
	          // (1.3506 * 100) truncates to 135, and dropping the leading 1 gives ".35"; the 1
	          // preserves leading zeros, so 0.0712 gives 107 and ".07".
	          newVal = "" + (int)((val + 1.0D) * Math.pow(10.0D, places));

	          result = result + "." + newVal.substring(1);
	        }
	        newResult = EgDbInfo.formatValue(result);
	        if ((newResult != null) && (newResult.trim().length() != 0))
	          result = newResult;
	      }
	      Double val1 = new Double(result);
	      // A NaN parse result becomes 0.0; exceptions are logged and also leave 0.0.
	      if (val1.isNaN()) {
	        dd = 0.0D;
	      }
	      else
	        dd = val1.doubleValue();
	    } catch (Exception e) {
	      logToErrorFile("Exception ", "[SolaceSystemClientStatsBase] Exception in  roundDouble method :" + e.toString(),
	          this.targetHost);
	    }

	    return dd;
	  }

	/**
	 * Returns the growth when curVal did not drop and oldVal is non-negative: 50 and 30 give 20,
	 * 30 and 50 give -5.0, and an oldVal of -5.0 gives -5.0.
	 */
	protected double getDiffValue(double curVal, double oldVal)
	  {
	    double diff = -5.0D;
	    try {
	      if ((curVal >= oldVal) && (oldVal >= 0.0D))
	        diff = curVal - oldVal;
	      else
	        diff = -5.0D;
	    } catch (Exception e) {
	      diff = -5.0D;
	      logToErrorFile("Exception ", "[SolaceSystemClientStatsBase] Exception in  getDiffValue method :" + e.toString(),
	          this.targetHost);
	    }

	    return diff;
	  } 
	  
	

}
