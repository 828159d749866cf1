/*
 * Reports counts of error, fatal and warning entries written to a MongoDB JSON log file, along
 * with the file's size and growth. computeMeasures finds the file, either from the "filepath"
 * parameter or from the "path" in collected serverStatus data. It then tracks two byte counts
 * across calls: prevFileSize for growth per interval, and oldFileSize as the offset already read.
 * New whole lines come from LogFileReader and go to addMeasure, which parses each as JSON, tallies
 * by severity and keeps formatted entries in public lists; when nothing new arrives,
 * defaultMeasure emits a zero row carrying only size and growth. freeTest empties the message
 * lists between runs.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import com.egurkha.util.LogFileReader;

public class MongoLogTest extends MongoDBBase
{
	
	/**
	 * Holds the lines read in the current call; addMeasure walks it.
	 */
	ArrayList al_logFileLines = new ArrayList();
	private boolean isFirstTime = true;
	/**
	 * Byte offset up to which the log has already been read; on the first run it is set to the
	 * current size, so existing content is never counted.
	 */
	private long oldFileSize = 0;
	/**
	 * Size at the previous call, used only for the growth rate.
	 */
	private long prevFileSize = 0;
	private double file_sizeMB = 0;
	/**
	 * Megabytes gained per unit of timeSinceLastTest, or -5 on the first run and whenever the file
	 * did not grow.
	 */
	private double growth_Rate = 0; 
	private String logFilePath = "";
	private String UTFString = "";
	private boolean isUTF16 = false ;
	/**
	 * Joins the fields of each stored message; static, so all instances share one value.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object guarding the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	/**
	 * The counters are reset at the start of each addMeasure, while the message lists below keep
	 * growing until freeTest.
	 */
	private int mongoWarnMsgCount = 0;
	private int mongoErrMsgCount = 0;
	private int mongoFatalMsgCount = 0;
	private int mongoDebugMsgCount = 0;
	public ArrayList mongoWarnMsgList = new ArrayList();
	public ArrayList mongoErrMsgList = new ArrayList();
	public ArrayList mongoFatalMsgList = new ArrayList();

	public MongoLogTest(String[] args) 
	{
		super(args);
		setMeasureCount(measureCount);
		printOut(entity+" Inside const");
	  
		// "NULL", "none" or a null result switches computeMeasures to finding the path from
		// serverStatus.
		logFilePath = getValueForParam("filepath");
		printOut(entity+" Inside const");	  
		
        // the field separator is shared by all instances and loaded only once
        if ( fieldSep.length() == 0 )
        {
           synchronized ( sync0 ) 
           {
              // Checked again inside the lock so that only one instance performs the load.
              if ( fieldSep.length() == 0 )
              {
                 fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
              }
           }
        }    
	}
	
/**
 * Required method
 * @param param Hashtable 
 */
	@SuppressWarnings("unchecked")
	public void computeMeasures(Hashtable param)
	{
		String 		METHOD_NAME 		 = methodNameTemplate("ComputeMeasures");
		Hashtable 	metricHash 	= null;
		long 		currentTime 	= 0;
		long 		newFileSize 	= 0;
		file_sizeMB 				= 0.0;
		try 
		{
			// Once a path has been found here, logFilePath holds it, so later calls skip this
			// lookup.
			if(logFilePath == null || logFilePath.equalsIgnoreCase("NULL") || logFilePath.equalsIgnoreCase("none")) 
			{
				collectMetrics();  // collect all metrics in metricMash object.
				metricHash = getData();
				if ( metricHash != null ) 
				{
					printOut(METHOD_NAME+"After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
				} 
				else 
				{
					printOut(METHOD_NAME+"After call getData() method ::: metricHash.size : 0 metricHash : " + metricHash);
					return;
				}
			
				Hashtable serverStatusHT = (Hashtable)(metricHash.get("serverStatus")) ;
			
				if(serverStatusHT != null && serverStatusHT.size() != 0){
					//part for get the path
					Set<String> mapKeySet = serverStatusHT.keySet();
					for (String key : mapKeySet) {
						Hashtable hmInner = (Hashtable) serverStatusHT.get(key);
						//inner map
						Iterator it1	= hmInner.keySet().iterator();
						while(it1.hasNext()){			
							// Each port entry overwrites logFilePath, so the last one visited in
							// the table's order is the file read; any entry without a path aborts
							// the call.
							Hashtable tempHash 	= (Hashtable) hmInner.get(it1.next());
							logFilePath	= (String)tempHash.get("path");
							if(logFilePath == null || logFilePath.length() == 0){
								logToErrorFile("Error : ","["+this.getClass().getName()+"]  "," Failed to find LogFilePath ") ;
								return;
							}			
							printOut("path => "+logFilePath);
						}	
					}
				}
			}	
	
			File logFile =	new File(logFilePath);
			if (!logFile.exists() || !logFile.isFile()) 
			{	
				logToErrorFile("Error : ","["+this.getClass().getName()+"]  ",logFilePath+" - File Not Found ");
				return;
			}
			if(!logFile.canRead())
			{
				printOut(logFilePath+" could not read the file due to permissions issue");
				logToErrorFile("ERROR",reportingName+"_"+portNo+"_"+entity ,logFilePath+" could not read the file due to permissions issue!");
				return;
			}
			long file_sizeB = logFile.length();
			double file_sizeKB = file_sizeB/(1024.0);
			// Bytes divided by 1024 twice, e.g. 5,242,880 bytes gives 5.0 MB.
			file_sizeMB = file_sizeKB/(1024.0);
			printOut("file_sizeMB => "+file_sizeMB);
			// Skipped on the first run because there is no earlier size yet.
			if(!firstTime)
			{
				long file_sizeDiff = file_sizeB - prevFileSize;
				double growthDiff = 0.0;
				if(file_sizeDiff > 0)
				{
					double file_sizeDiffKB = file_sizeDiff/(1024.0);
					growthDiff = file_sizeDiffKB/(1024.0);
					if(growthDiff > 0)
					{
						// E.g. 1,048,576 new bytes over a timeSinceLastTest of 300 gives 1/300,
						// about 0.0033 MB per unit.
						growth_Rate = growthDiff / timeSinceLastTest;
					}
					else
					{
						growth_Rate = -5;
					}
				}
				else
				{
					growth_Rate = -5;
				}
			}
			
			prevFileSize = file_sizeB ;
			currentTime  = logFile.lastModified();
			newFileSize  = logFile.length();
			if (firstTime) 
			{
				// Starting the offset at the current size makes the first run read nothing and
				// count only later entries.
				oldFileSize = newFileSize;
				growth_Rate = -5;
				firstTime = false;
			}
			// An unchanged file reports a default row and nothing is read; a smaller file was rotated
			// or truncated, and the read below takes it from its start.
			if(newFileSize == oldFileSize)
			{
				defaultMeasure();
				oldFileSize = newFileSize;
				return;
			}
			long FileSizeDiff = newFileSize - oldFileSize ;
			// Reads the whole lines written since the old byte offset, which then moves to the end
			// of the last of them, so a line still being written is read once it is ended.
			LogFileReader logFileReader = new LogFileReader(logFile, oldFileSize);
			al_logFileLines = logFileReader.readAllLines();
			// Moves the offset to where the reader stopped, which can be short of the file's
			// length.
			oldFileSize = logFileReader.newFileSize;
			if(al_logFileLines == null )
			{
				printOut("New Content is not added yet");
				// No row is emitted on this path.
				return;
			}
			//adding msgCount to the ArrayList
			if(al_logFileLines.size() > 0)
			{	
				addMeasure();
			}
			else
			{
				defaultMeasure();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}

	/**
	 * This method reads the file line by line
	 * @param filepath
	 * @param oldFileSize
	 * @return ArrayList
	 */
	@SuppressWarnings("unchecked")
	public ArrayList fileReader(String filepath,long oldFileSize)
	{
     	FileInputStream fis = null;
     	InputStreamReader isr = null;
    	BufferedReader bufrd = null;
    	ArrayList lines = new ArrayList();
		try 
		{
	   		 File f = new File(filepath);
	     	 fis = new FileInputStream(f);
	     	 // When the offset is beyond the file's length, the file has shrunk and is read from
	     	 // its start.
	     	 fis.skip(oldFileSize > f.length() ? 0 : oldFileSize);
	     	 // Decodes with the platform's default charset.
	     	 isr  = new InputStreamReader(fis);
	     	 bufrd = new BufferedReader(isr);
		
			String line = null;
			while ((line = bufrd.readLine()) != null) 
			{
				lines.add(line);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
            // Closes in the reverse order of opening; the lines collected before any failure are
            // still returned.
            try 
			{ 
               if ( bufrd != null ) 
               { 
            	   bufrd.close();
               } 
               if ( isr != null ) 
               { 
            	   isr.close(); 
               } 
               if ( fis != null ) 
               { 
            	   fis.close();
               } 
            } 
			catch ( Exception e ) 
			{
            	e.printStackTrace();
            }
			
		}
		return lines;
	}
	
	/**
	 * This method counts the messages and prints the respective messages to the dashboard based on the type of message.
	 */
	@SuppressWarnings("unchecked")
	private void addMeasure()
	{		
		try 
		{
			printOut("Inside addMeasure()");
			// Counts cover only this batch, while the message lists accumulate.
			mongoWarnMsgCount = 0 ; mongoErrMsgCount = 0 ; mongoFatalMsgCount = 0 ; mongoDebugMsgCount = 0 ;
			for(int count=0 ;  count < al_logFileLines.size() ; count++)
			{
				String line = (String)al_logFileLines.get(count) ;
				printOut(entity+" line:"+line);
				if(line == null || line.length() == 0)
				{
					continue ;
				}
				
				// Each line must be one JSON object; a line that is not is skipped, and the other
				// lines of the batch still count.
				JSONParser parser = new JSONParser();
				Object obj = null;
				try
				{
					obj = parser.parse(line);
				}
				catch(Exception e)
				{
				}
				if(!(obj instanceof JSONObject))
				{
					continue ;
				}
				JSONObject jsonObject = (JSONObject) obj;
				String ctx = "" ;
				String msg = "" ;
				String  date_unFormat = "" ;
				String date = "" ;
				String errLog = "" ;
				String s = "" ;
				String c = "" ;
				
				// Reads the structured log fields: "t" holds a "$date" timestamp, "s" the severity
				// letter, "c" the component, "ctx" the context and "msg" the message text.
				if(jsonObject!=null && jsonObject.get("t")!=null)
				{
					JSONObject tObj = (JSONObject) jsonObject.get("t");
					if(tObj!=null && tObj.get("$date")!=null){
						date_unFormat =(String)tObj.get("$date");
						date = getDateFormat(date_unFormat);
					}
				}
				if(jsonObject!=null && jsonObject.get("s")!=null)
				{
					s =(String) jsonObject.get("s");
				}
				if(jsonObject!=null && jsonObject.get("c")!=null)
				{
					c =(String) jsonObject.get("c");
				}
				if(jsonObject!=null && jsonObject.get("ctx")!=null)
				{
					ctx =(String) jsonObject.get("ctx");
				}
				if(jsonObject!=null && jsonObject.get("msg")!=null)
				{
					msg =(String) jsonObject.get("msg");
				}
				printOut(date + " == " + s + " == " + c + " == " + ctx + " == " + msg);
				
				// Empty fields become "-" so the joined entry always has four separated parts.
				if ( date == null || date.length() == 0 ) { date = "-"; }
				if ( c == null || c.length() == 0 ) { c = "-"; }
				if ( msg == null || msg.length() == 0 ) { msg = "-"; }
				if ( ctx == null || ctx.length() == 0 ) { ctx = "-"; }
				
				
				errLog = date +  fieldSep + c  + fieldSep + ctx + fieldSep + msg ;
				// Only severities E, F and W are tallied; any other letter, or a missing "s",
				// leaves the line uncounted.
				if(s.equalsIgnoreCase("E")) 
				{			
					mongoErrMsgCount++;
					mongoErrMsgList.add(errLog);
				}
				else if(s.equalsIgnoreCase("F"))
				{
					mongoFatalMsgCount++;
					mongoFatalMsgList.add(errLog);
				}
				else if(s.equalsIgnoreCase("W"))
				{
					mongoWarnMsgCount++;
					mongoWarnMsgList.add(errLog);
				}							
			}
			ArrayList lockMeasureList = new ArrayList();
			// The row order is errors, fatal, warnings, size in MB and growth rate, which
			// defaultMeasure mirrors at positions 3 and 4.
			lockMeasureList.add(new Double(mongoErrMsgCount));
			lockMeasureList.add(new Double(mongoFatalMsgCount));
			lockMeasureList.add(new Double(mongoWarnMsgCount));
			lockMeasureList.add(new Double(file_sizeMB));
			lockMeasureList.add(new Double(growth_Rate));
			printOut(entity+" measureList:"+lockMeasureList);			
			printOut("mongoErrMsgList ==>>> "+mongoErrMsgList);
			printOut("mongoFatalMsgList ==>>> "+mongoFatalMsgList);
			printOut("mongoWarnMsgList ==>>> "+mongoWarnMsgList);
			addNewMeasure(lockMeasureList);
		}
		catch(Exception e)
		{
			printOutStackTrace(" MongoLogTest Exception Exception is :" , e);
		} 
	}
	/**
	 * This method is to set the default measures. 
	 */
	@SuppressWarnings("unchecked")
	private void defaultMeasure()
	{
		ArrayList lockMeasureList = new ArrayList();
		printOut("Inside defaultMeasure()");
		// Positions 3 and 4 carry the file size and growth rate as in addMeasure's row; every
		// other position is 0.
		for(int i = 0; i < measureCount  ; i++)
		{
			if(i == 3)
			{
				lockMeasureList.add(new Double(file_sizeMB));
			}
			else if(i == 4)  
			{
				lockMeasureList.add(new Double(growth_Rate));
						
			}
			else
			{
				lockMeasureList.add(new Double(0));
			}
		}
		printOut("No info ==> "+lockMeasureList);
		addNewMeasure(lockMeasureList);
	}
	
	public String getDateFormat(String dateStr) {
		
		String dateStr_Temp = dateStr;
		String returnDate = "";
		try
		{
			// An empty input gives null, which addMeasure then turns into "-".
			if(dateStr == null || dateStr.length() == 0) {
				return null;
			}

			// The parse reads only as far as the seconds, so any fraction or offset after them is
			// dropped; both formats use the default time zone, so the clock digits pass through
			// unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			
			SimpleDateFormat newFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			returnDate = newFormatter.format(formatter.parse(dateStr_Temp));
			
		} catch (Exception e) {
			e.printStackTrace();
			printOut(this.getClass().getName()+".getDateFormat() method : "+e.toString());	
		}
			// A failed parse returns an empty string.
			return returnDate.trim();
	}
	/**   
	* Must be called when the test is done. This method clears the ArrayLists
	*/  
	@Override
	public void freeTest() 
	{  
		// Fresh lists replace the old ones, so the entries collected so far are released.
		mongoWarnMsgList 	= new ArrayList();
		mongoErrMsgList 	= new ArrayList();
		mongoFatalMsgList 	= new ArrayList();
	}
	public static void main(String[] args)
	{
		// A single pass only records the starting offset and emits a default row.
		MongoLogTest mongo_obj = new MongoLogTest(args);
		mongo_obj.computeMeasures(new Hashtable());	  
	} 

}
