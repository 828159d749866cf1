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
 * Base for tests that tail the shared SolaceMsgSpoolStats log under the agent install dir and keep
 * the matching JSON lines per reportingName in solaceStatHash, from which subclasses read them by
 * key.
 */
public class SolaceQueueSpoolStatsBase extends GenericTest {

	/**
	 * Class-wide lock that guards creating the per-reportingName sync object in syncHash.
	 */
	private static String gSync = new String("gSync");
    private static Hashtable syncHash = new Hashtable();
    /**
     * Replaced in the constructor by the String stored in syncHash, so every instance with the
     * same reportingName locks on one object.
     */
    private String sync = new String("solace");
    private static Hashtable lastTimeHash = new Hashtable();
    private long lastTime = 0;
    /**
     * Keyed by reportingName; each value is a Hashtable that holds the list under "MsgSpoolList".
     */
    protected static Hashtable solaceStatHash = new Hashtable();
    private boolean startReceiver = true;
    private static String LOG_FILE_PATH = EgInstallInfo.getInstallDir()+ "/agent/logs/SolaceMsgSpoolStats";
	/**
	 * Read offset into the log file, kept per instance.
	 */
	private long oldFileSize = 0;
	private ArrayList logLines;

    public SolaceQueueSpoolStatsBase(String[] args) {
        super(args);
        synchronized (gSync) {
            // Only the first instance for a reportingName creates the lock object and seeds
            // lastTimeHash; later ones reuse the stored one.
            if ((String) syncHash.get(reportingName) == null) {
                String syncstr = new String(reportingName);
                syncHash.put(reportingName, syncstr);
                setLastExectionTime();
            }
            sync = (String) (syncHash.get(reportingName));
        }
        // Runs even when an entry exists, so a new instance resets the shared last execution time
        // to its own lastTime of 0.
        setLastExectionTime();
    }

    private void setLastExectionTime() {
        lastTimeHash.put(reportingName, new Long(lastTime));
    }

    private void getLastExectionTime() {
        // Throws NullPointerException if no time was stored for reportingName; the constructor
        // always stores one first.
        lastTime = ((Long) (lastTimeHash.get(reportingName)))
                .longValue();
    }

    public void collectMeasures() {
        synchronized (sync) {

            // Skip this run if it's been less than 90% of the measurement period
            // since we ran
            boolean doRun = true;
            // Get the last execution time for this instance
            getLastExectionTime();
            // Get the current time
            long currentTime = System.currentTimeMillis();
            // Get the time gap since the last execution
            long timeGap = (currentTime - lastTime);
            // Example: with a measurePeriod of 300000 the lower limit is 270000, so a call 280000
            // after the last run goes ahead and one 200000 after it returns at once.
            long lowerLimit = (long) (measurePeriod * 0.90);
            // Allow only if at least 90% of the measurement period has elapsed
            int count = 0;

            if (timeGap >= lowerLimit)
                doRun = true;
            else
                doRun = false;

            if (doRun) {
                // Update the last execution time for this instance
                lastTime = currentTime;
                setLastExectionTime();
            }

            // Collect the measures only when the run is allowed
            if (doRun)
                setMeasures();
            else
                // do nothing. return
                return;

            // Records the end of collection rather than its start, so the next gap is measured
            // from when setMeasures finished.
            lastTime = System.currentTimeMillis();
            setLastExectionTime();
        } // synchronized

    }

    private void setMeasures() {

        try {
        	
        	Hashtable vpnHash=new Hashtable();         
            
        	ArrayList spmSpoolList=new ArrayList();
        	ArrayList spmqueName=new ArrayList();

        	
        	// Returns null on the first pass after start, so that pass only records the file size
        	// and keeps no lines.
        	ArrayList lines = getOutputLinesFromLog();
			if (lines != null && lines.size() > 0) {
				int size = lines.size();
				for (int i = 0; i < size; i++) {
					String line = (String) lines.get(i);
					if (line != null && line.trim().length() > 0) {
						String search = "{";
						// Drops any prefix before the first "{"; a line with no "{" is skipped.
						int start = line.indexOf(search);
						if (start < 0)
							continue;
						line = line.substring(start, line.length());
						// Only lines that open with one of these two keys are kept as spool stat
						// records.
						if (line.startsWith("{\"spool-sync-last-failure-reason\":")
								|| line.startsWith("{\"total-messages-currently-spooled\":")){
							spmSpoolList.add(line);
						}
					}
				}
			}
			vpnHash.put("MsgSpoolList",spmSpoolList);
			// Stored even when the list is empty, so getData sees "MsgSpoolList" with no entries
			// and returns null.
			solaceStatHash.put(reportingName, vpnHash);
        }
 
        catch (Exception de) {
            logToErrorFile("Exception:",
                    "[SolaceQueueSpoolStatsBase] Exception occured in setMeasures() for", targetHost);
            de.printStackTrace();
        }

        System.out.println("[SolaceQueueSpoolStatsBase] solaceStatHash==>"+ solaceStatHash);
    }// end of setmeasures method

    /**
     * Returns null when there is no table for reportingName or when the list under key is missing
     * or empty.
     */
    protected ArrayList getData(String key) {
        Hashtable reportingNameHash = null;
        ArrayList username = null;
        try {
            if (solaceStatHash == null || solaceStatHash.size() == 0)
                return null;

            reportingNameHash = (Hashtable) solaceStatHash.get(reportingName);

            if (reportingNameHash == null || reportingNameHash.size() == 0) {
                System.out.println("No data for " + entity);
                return null;
            }
            username = new ArrayList();
            username = (ArrayList) reportingNameHash.get(key);
            if (username == null || username.size() == 0) {
                return null;

            }
            return username;

        } catch (Exception de) {
            de.printStackTrace();
        }
        return null;
    }// end of getData method
    
    private ArrayList getOutputLinesFromLog() {
        ArrayList lines = new ArrayList();
        logLines = new ArrayList();
        try {
            File file = new File(LOG_FILE_PATH);
            // The first read only sets the offset to the current file end, so lines written before
            // the agent started are never reported.
            if (firstTime) {
                firstTime = false;
                oldFileSize = file.length();
                lastTime = System.currentTimeMillis();
                return null;
            }
            lastTime = System.currentTimeMillis();

            // A shorter file means it was rotated; the rest of the old content is taken from the
            // ".1" file.
            if (file.length() < oldFileSize) {
				/**
				 * New Log has started after rotation, so reading the last rotated
				 * file and then reading from top of the new file.
				 */
                System.out.println("[SolaceQueueSpoolStatsBase] new file is less than old file size");
                String logPath = LOG_FILE_PATH + ".1";
                File tempFile = new File(logPath);
                if (tempFile.exists()) {
                    /**
					 * The older file may have got multiple rotation in that case
					 * we'll miss few data in between, so reading from the start
					 * of the file.
					 */
                    if ((tempFile.length() > oldFileSize)) {
                        LogFileReader fileReader = new LogFileReader(tempFile, oldFileSize);
                        logLines = fileReader.readAllLines();

                        BufferedReader br = new BufferedReader(new FileReader(file));
                        String newLine = br.readLine();
                        while (newLine != null) {
                            logLines.add(newLine);
                            newLine = br.readLine();
                        }
                        br.close();

                        oldFileSize = file.length();
                    } else {
                        // The rotated file is no longer than the offset, so the new file is read
                        // from the saved offset instead.
                        LogFileReader fileReader = new LogFileReader(file, oldFileSize);
                        logLines = fileReader.readAllLines();
                        oldFileSize = fileReader.newFileSize;
                    }
                } else {
                    LogFileReader fileReader = new LogFileReader(file, 0);
                    logLines = fileReader.readAllLines();
                    oldFileSize = fileReader.newFileSize;
                }
            } else if (file.length() == oldFileSize) {
				/** 
				 * No tail to read. New is equal to old file size, no new
				 * lines, so no lines to be read.
				 */
                System.out.println("[SolaceQueueSpoolStatsBase] new file is equals to old file size");
                logLines = new ArrayList();
                oldFileSize = file.length();
            } else {
                System.out.println("[SolaceQueueSpoolStatsBase] new file is greater than old file size");
                // Offset 0 after the first pass means the file was absent last time, so the
                // current content is skipped and only the offset is moved.
                if (oldFileSize == 0 && !firstTime) {
					/**
					 * This means last time file not present and hence
					 * oldFileSize="0", now if old and new file size are same,
					 * no lines to be read (the scenario of "File has started
					 * after rotation")
					 */
                    logLines = new ArrayList();
                    oldFileSize = file.length();
                } else if (oldFileSize == file.length()) {
                    /**
					 * If oldfile size is same as newFile size, then adding
					 * empty ArrayList to avoid reading from the beginning of
					 * the file in the else block.
					 */
                    logLines = new ArrayList();
                } else {
					/** 
					 * usual scenario of go and read the tail (new) part of the
					 * file.
					 */
                    LogFileReader fileReader = new LogFileReader(file, oldFileSize);
                    logLines = fileReader.readAllLines();
                    oldFileSize = fileReader.newFileSize;
                }
            }
            if (logLines != null && logLines.size() != 0) {
                for (int i = 0; i < logLines.size(); i++) {
                    lines.add((String) logLines.get(i));
                }
            } else {
                lines = new ArrayList();
            }
        } catch (Exception e) {
            logToErrorFile("Exception:",
                    "[SolaceQueueSpoolStatsBase] Exception occured in getOutputLinesFromLog() for", targetHost);
        }

        return lines;
    }
    
    // Get the value present for the parameter from jSONObject
	protected String getValueFromJSONObject(JSONObject jsonObj, String parName) {
		// "-" is returned for a null object, a missing key, an empty value, or the text "null" or
		// "none".
		String tempValue = "-";
		String value = "-";
		try {
			if (jsonObj == null) {
				logToErrorFile("Info", "[SolaceQueueSpoolStatsBase] jsonObject is  null or empty for the parameter :" + parName, targetHost);
				return value;
			}
			tempValue = "" + jsonObj.get(parName);
			if (tempValue == null || tempValue.trim().length() == 0 || tempValue.equalsIgnoreCase("null") || tempValue.equalsIgnoreCase("none")) {
				return "-";
			} else {
				value = tempValue.trim();
			}
		} catch (JSONException e) {
			value = "-";
		}
		return value;
	}

	protected JSONArray getArrayFromJSONObject(JSONObject jsonObj, String parName) {
		JSONArray tmpList=null;
		try {
			if (jsonObj == null) {
				logToErrorFile("Info", "[SolaceQueueSpoolStatsBase] jsonObject is  null or empty for the parameter :" + parName, targetHost);
				return null;
			}
			tmpList = (JSONArray) jsonObj.get(parName);
		} catch (Exception de) {
			de.printStackTrace();
			return null;
		}
		return tmpList;
	}

	protected JSONObject getObjectFromJSONObject(JSONObject jsonObj, String parName) {
		JSONObject tmpObg = null;
		try {
			if (jsonObj == null) {
				logToErrorFile("Info", "[SolaceQueueSpoolStatsBase] jsonObject is  null or empty for the parameter :" + parName, targetHost);
				return null;
			}
			tmpObg = (JSONObject) jsonObj.get(parName);
		} catch (Exception de) {
			de.printStackTrace();
			return null;
		}
		return tmpObg;
	}

	protected double getDoubleValue(String val) {
		// -5.0 is returned for null, blank or unparseable input.
		double value = -5.0;
		try {
			if (val != null && val.trim().length() > 0) {
				value = Double.parseDouble(val);
			} else {
				return -5.0;
			}

		} catch (Exception e) {
			value = -5.0;
			e.printStackTrace();
		}
		return value;
	}

	protected double getDoubleValue1(String val) {
		double value = -5.0;
		try {
			if (val != null && val.trim().length() > 0) {
				value = Double.parseDouble(val);
			} else {
				return -5.0;
			}

		} catch (Exception e) {
			value = -5.0;
			e.printStackTrace();
		}
		return value;
	}

	protected double roundDouble(double d) {
		return roundDouble(d, 2);
	}

	protected double roundDouble(double valIn, int digitsToRight) {
		double result = 0.0;
		try {
			String sRes = "";
			String intStr;

			// With zero or fewer digits the value is rounded half away from zero to an int.
			if (digitsToRight <= 0)
				intStr = "" + ((int) (valIn + ((valIn > 0) ? .5 : -.5)));

			else {
				// Capture the negative sign, if any
				if (valIn < 0) {
					sRes += "-";
					valIn = -valIn;
				}
				// Round by adding 1/2 the desired resolution
				valIn += .5 * Math.pow(10.0, -digitsToRight);
				// Get the int part
				if (valIn >= 1) {
					intStr = sRes + (int) valIn;
					valIn -= (int) valIn;
				} else
					intStr = sRes + "0";
				// Get whatever else we need
				if (valIn > 0) {
					// The leading 1 keeps leading zeros in the fraction: 0.05 becomes 1.05, then
					// "105", then ".05".
					valIn += 1; // Put digit to right of desired fraction
					// Round to nearest
					String fracStr = "" + (int) (valIn * Math.pow(10.0, digitsToRight));
					intStr += "." + fracStr.substring(1);
				} // if

				String sdf = EgDbInfo.formatValue(intStr);
				if (sdf != null && sdf.trim().length() != 0) {
					intStr = sdf;
				}
			}

			Double res = new Double(intStr);
			// A NaN result becomes 0.0; on any exception 0.0 is returned as well.
			if (res.isNaN())
				result = 0.0;
			else
				result = res;
		} catch (Exception e) {
			logToErrorFile("Exception ",
					"[SolaceQueueSpoolStatsBase] Exception in  roundDouble method :"
							+ e.toString(), targetHost);
			
		}
		return result;

	}

	// Get the diff
	protected double getDiffValue(double val1, double val2) {
		double value = -5.0;
		try {
			// Returns the difference only when val1 is at least val2 and val2 is not negative,
			// otherwise -5.0, so counter resets and -5.0 values give no diff.
			if (val1 >= val2 && val2 >= 0) {
				value = val1 - val2;
			}
		} catch (Exception e) {
			value = -5.0;
			logToErrorFile("Exception ",
					"[SolaceQueueSpoolStatsBase] Exception in  getDiffValue method :" + e.toString(), targetHost);
		}
		return value;

	}

}
