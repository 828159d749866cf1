/*
 * Reads newly appended lines from one shared queue-rate log file on each collection and keeps
 * those whose text from the first "{" starts with {"rates":. It stores them under "QueueRateList"
 * in a static table keyed by reportingName, and subclasses read them back with getData. A lock
 * string shared per reportingName through syncHash and a last-run time in lastTimeHash let
 * instances with the same reportingName skip collection until 90% of measurePeriod has passed.
 * oldFileSize holds the read offset between calls, and a ".1" file is checked when the log
 * shrinks. The remaining helpers turn JSON fields and strings into values, using "-" or -5 for
 * missing or unparsable data.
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

public class SolaceMsgVPNQueueRateBase extends GenericTest {
	/**
	 * Guards creation of syncHash entries so that instances with the same reportingName end up
	 * holding one shared lock string.
	 */
	private static String gSync = new String("gSync");
	private static Hashtable syncHash = new Hashtable();
	private String sync = new String("solace");
	private static Hashtable lastTimeHash = new Hashtable();
	private long lastTime = 0;
	/**
	 * Static and keyed by reportingName; each value is a table whose "QueueRateList" entry is
	 * replaced on every run.
	 */
	protected static Hashtable solaceStatHash = new Hashtable();
	private boolean startReceiver = true;
	private static  String LOG_FILE_PATH=EgInstallInfo.getInstallDir()+"/agent/logs/SolaceQueueRateStats";
	/**
	 * Byte length of the log already consumed; the next read starts from here.
	 */
	private long oldFileSize=0;
	private ArrayList logLines;

	/**
	 * Every new instance writes lastTime 0 into lastTimeHash for its reportingName, so the next
	 * collectMeasures call under that name always runs setMeasures.
	 */
	public SolaceMsgVPNQueueRateBase(String[] args) {
		super(args);
		///To handle data sync
		synchronized (gSync) {
			String value = (String) syncHash.get(reportingName);
			if (value == null){
				String sync = new String(reportingName);
				syncHash.put(reportingName,sync);
				setLastExectionTime();
			}
			sync= (String) syncHash.get(reportingName);
		}
		setLastExectionTime();
	}

	private void setLastExectionTime(){
		lastTimeHash.put(reportingName,new Long(lastTime));
	}
	private void getLastExectionTime(){
		lastTime=((Long)lastTimeHash.get(reportingName)).longValue();
	}
	/**
	 * Example: with measurePeriod 60000 the threshold is 54000 ms, so a call 50 s after the last
	 * run does nothing and one 55 s after it collects.
	 */
	public void collectMeasures() {
		synchronized (sync) {
			getLastExectionTime();
			boolean flag = false;
			long tmp = System.currentTimeMillis();
			long interval = tmp - lastTime;
			long diff = (long) (0.9 * measurePeriod);
			int count=0;
			if (interval>= diff) {
				flag = true;
				lastTime = tmp;
				setLastExectionTime();
			}
			if (flag) {
				setMeasures();
				// Stamping the time again after setMeasures means the time spent reading the log
				// does not shorten the next wait.
				lastTime = System.currentTimeMillis();
				setLastExectionTime();
			}
		}
	}
	/**
	 * Collects the queue rate entries from the log file and stores them for this reporting name
	 */
	private void setMeasures() {
		try {
			Hashtable valuesHash=new Hashtable();
			ArrayList<String> objectNamesList=new ArrayList<String>();
			ArrayList<String> objectValuesList=new ArrayList<String>();
			ArrayList<String> RateList = new ArrayList<String>();
			ArrayList<String> outputLinesList=getOutputLinesFromLog();
			if(outputLinesList != null && outputLinesList.size()>0){
				int count=outputLinesList.size();
				for(int i=0;i<count;i++){
					String output=outputLinesList.get(i);
					// Lines without "{" are dropped. Example: a line "INFO {"rates":{...}}" is
					// kept from its "{" on, while "{"other":1}" is dropped.
					if(output != null && output.trim().length()>0 && output.indexOf("{") >= 0){ 
						String data=output.substring(output.indexOf("{"), output.length());
						 if(data.startsWith("{\"rates\":")){
							 RateList.add(data);
						}
					}
				}
			}
			// The list is stored even when empty, which makes getData return null until new rate
			// lines arrive.
			valuesHash.put("QueueRateList",RateList);
			solaceStatHash.put(reportingName, valuesHash);
		} catch (Exception e) {
			logToErrorFile("Exception:","[SolaceMsgVPNQueueRateBase] Exception occured in setMeasures() for",targetHost);
			e.printStackTrace();
		}
		System.out.println("[SolaceMsgVPNQueueRateBase] solaceStatHash==>"+solaceStatHash);
	}
	//Returns the stored data list for the given key
	protected ArrayList getData(String keyName){
		Object dataList=null;
		try{
			 
			if(solaceStatHash ==null || solaceStatHash.size()==0){
				return null;
			}

			Hashtable statHash=(Hashtable) solaceStatHash.get(reportingName);
			if(statHash ==null || statHash.size()==0){
				System.out.println("No data for "+entity);
				return null;
			}
			ArrayList dataToDD=new ArrayList();
			dataList=(ArrayList) statHash.get(keyName);
			if(dataList ==null || ((ArrayList) dataList).size()==0){
				return null;
			}

			return (ArrayList) dataList;
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;

	}
	//To read output lines from the log file
	private ArrayList getOutputLinesFromLog() {
		ArrayList<String> formedoutputLines=new ArrayList();
		logLines=new ArrayList<String>();
		try {
			File file=new File(LOG_FILE_PATH);
			// On the first call the current size becomes the offset and null is returned, so
			// content already in the file is never read and setMeasures stores an empty list.
			if(firstTime){
				firstTime=false;
				oldFileSize=file.length();
				//log lines are read from the next collection onwards
				lastTime=System.currentTimeMillis();
				return null;
			}
			lastTime=System.currentTimeMillis();
			// If the file shrank but no ".1" file exists, the current file is read from the start.
			if(file.length()<oldFileSize){
				System.out.println("[SolaceMsgVPNQueueRateBase] new file is less than old file size");
				//Creating a file object to read the rotated file
				String rotatedFileName=LOG_FILE_PATH+".1";
				File rotatedFile=new File(rotatedFileName);
				if(rotatedFile.exists()){
					//file rotation has happened.
					if(rotatedFile.length()>oldFileSize){
						logLines=new LogFileReader(rotatedFile,oldFileSize).readAllLines();
						//reading the newly created file now
						BufferedReader reader=new BufferedReader(new FileReader(file));
						String lineRead=reader.readLine();
						while(lineRead != null){
							logLines.add(lineRead);
							lineRead=reader.readLine();
						}
						reader.close();
						oldFileSize=file.length();
					}else{
						//rotated file is not larger than the old size, so read the current file
						LogFileReader logFileReader=new LogFileReader(file,oldFileSize);
						logLines=logFileReader.readAllLines();	
						oldFileSize=logFileReader.newFileSize;
					}
				}else{
					//no rotated file, so read the current file from the start
					LogFileReader logFileReader=new LogFileReader(file,0);
					logLines=logFileReader.readAllLines();
					oldFileSize=logFileReader.newFileSize;
				}

			}else if(file.length()==oldFileSize){
				//do nothing no need to do read log file
				System.out.println("[SolaceMsgVPNQueueRateBase] new file is equals to old file size");
				logLines=new ArrayList<String>();
				oldFileSize=file.length();
			}else{
				System.out.println("[SolaceMsgVPNQueueRateBase] new file is greater than old file size");
				// When the previous offset is 0 the current content is skipped and only later
				// growth is read.
				if(oldFileSize==0 && !firstTime){
					logLines=new ArrayList<String>();
					oldFileSize=file.length();

				}else if(oldFileSize==file.length()){
					//The old file size is same as new file size.
					logLines=new ArrayList<String>();
				}else{
					//file has been retained with same name and size is greater than old size
					LogFileReader logFileReader=new LogFileReader(file,oldFileSize);
					logLines=logFileReader.readAllLines();	
					oldFileSize=logFileReader.newFileSize;
				}

			}

			if(logLines!=null && logLines.size()!=0){
				for(int i=0;i<logLines.size();i++){
					formedoutputLines.add((String) logLines.get(i));
				}
			}else{
				formedoutputLines=new ArrayList();
			}
		} catch (Exception e) {
			// The exception is only logged, and the lines copied so far are still returned; this
			// method returns null only on the first call.
			logToErrorFile("Exception:","[SolaceMsgVPNQueueRateBase] Exception occured in getOutputLinesFromLog() for",targetHost);
		}
		if(formedoutputLines!=null)
		return formedoutputLines;
		else
			return null;
	}
	/**
	 * Returns "-" for a null object, a missing key (get throws JSONException), or a value that is
	 * blank, "null" or "none" in any case. Example: {"a":" 5 "} gives "5".
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject,String parameterName){
		String tempValue="";
		try{
			if(jsonObject==null){
				logToErrorFile("Info" ,"[SolaceMsgVPNQueueRateBase] jsonObject is  null or empty for the parameter :"+parameterName,targetHost);
				return "-";
			}
			tempValue=""+jsonObject.get(parameterName);
			if(tempValue==null || tempValue.trim().length()==0  || tempValue.equalsIgnoreCase("null") || tempValue.equalsIgnoreCase("none")){
				return "-";
			}
			return tempValue.trim();
		}catch(JSONException ej){
			return "-";
		}
	}
	/**
	 * Returns null when the object is null, the key is missing, or the value is not a JSONArray,
	 * since the cast and lookup errors are caught.
	 */
	protected JSONArray getArrayFromJSONObject(JSONObject jsonObject,String parameterName){
		JSONArray jsonArray=null;
		try{
			if(jsonObject==null){
				logToErrorFile("Info" ,"[SolaceMsgVPNQueueRateBase] jsonObject is  null or empty for the parameter :"+parameterName,targetHost);
				return null;
			}
			return (JSONArray)jsonObject.get(parameterName);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonArray;
	}
	/**
	 * Same rules as getArrayFromJSONObject, but for a nested JSONObject value.
	 */
	protected JSONObject getObjectFromJSONObject(JSONObject jsonObject,String parameterName){
		JSONObject jsonObjectValue=null;
		try{
			if(jsonObject==null){
				logToErrorFile("Info" ,"[SolaceMsgVPNQueueRateBase] jsonObject is  null or empty for the parameter :"+parameterName,targetHost);
				return null;
			}
			return (JSONObject)jsonObject.get(parameterName);
		}catch(Exception e){
			e.printStackTrace();
		}
		return jsonObjectValue;
	}
	/**
	 * -5 marks null, blank or unparsable input. Example: "12.5" gives 12.5 and "abc" gives -5.
	 */
	protected double getDoubleValue(String value){
		double intValue=-5;
		try{
			if(value != null && value.trim().length()>0){
				intValue=Double.parseDouble(value); 
			}else{
				intValue=-5;
			}
		}catch(Exception e){
			intValue=-5;
			e.printStackTrace();
		}
		return intValue;
	}
	/**
	 * Same result as getDoubleValue for every input.
	 */
	protected double getDoubleValue1(String value){
		double intValue=-5;
		try{
			if(value !=null && value.trim().length()>0){
				intValue=Double.parseDouble(value); 
			}else{
				intValue=-5;
			}
		}catch(Exception e){
			intValue=-5;
			e.printStackTrace();
		}
		return intValue;
	}
	protected double roundDouble(double value){
		return roundDouble(value, 2);
	}
	/**
	 * Double round of the value to format 
	 * */
	protected double roundDouble(double value, int places) {
		Double returnValue = new Double(0);
		try{
			double input = value;
			String roundedValue="";
		
	        if (places <= 0)
	        	roundedValue=(int) (input + (input > 0 ? 0.5 : - 0.5))+"";
	        else{
	        	String returnString = ""; 
	            if (input < 0.0) { returnString += "-"; input = - input; }
	            input += 0.5 * Math.pow(10, - places);
	            if (input > 1.0) { returnString += (long) input; input -= (long) input; }
	            else { returnString += "0"; }
	            // the leading "1" added for zero padding is dropped from the fraction digits
	            if (input > 0.0) { String fraction = "" + (int) ((input + 1.0) * Math.pow(10, places)); returnString += "." + fraction.substring(1); }
	            roundedValue = EgDbInfo.formatValue(returnString);
	            if(roundedValue != null && roundedValue.trim().length() !=0){
	            	 
	            }else{
	            	roundedValue = returnString ;
	            }
	        }
			String valueToRound=roundedValue+"";
			returnValue=new Double(valueToRound);
			if (returnValue.isNaN())
				return 0;
		}catch(Exception e){
			logToErrorFile("Exception ","[SolaceMsgVPNQueueRateBase] Exception in  roundDouble method :"+e.toString(),targetHost);
		}
		return returnValue.doubleValue();
	}
	/**
	 * -5 means no valid difference, when the previous value is negative (for example the -5
	 * marker) or the counter went down. Example: 120 and 100 give 20, while 80 and 100 give -5.
	 */
	protected double getDiffValue(double currVal,double prevVal){
		double diffVal=-5;
		try{
			if(currVal>=prevVal && prevVal>=0){
				diffVal=currVal-prevVal;
			}
		}catch (Exception e) {
			diffVal=-5;
			logToErrorFile("Exception ","[SolaceMsgVPNQueueRateBase] Exception in  getDiffValue method :"+e.toString(),targetHost);
		}

		return diffVal;
	}
}
