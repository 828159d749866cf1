/*
 * Turns temperature-sensor entries into two measures per sensor. collectMetrics fills totalHash,
 * then computeMeasures takes the per-sensor table at index 1 of this monitor's list and reports a
 * status code and a reading for each sensor through addNewMeasure. The constructor sizes
 * allowNegativeValues to measureCount before any measures are added.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SolaceTmpSensorTest extends SolaceEnvironmentBase {
	
	/**
	 * Limits the "no measures" info log to the first empty poll of this instance.
	 */
	private boolean isFirst = true;
	
	/**
	 * Constructor
	 * @param args
	 */
	public SolaceTmpSensorTest(String[] args) {
			super(args);
			isNewDynamicInfoTest = true;
			// Only measure 1, the sensor reading, may go negative because it is added second to
			// measureList; the status code at index 0 stays non-negative.
			allowNegativeValues = new boolean[measureCount];
			for(int i=0;i<measureCount;i++){
				allowNegativeValues[i] = false;
				if (i == 1)	
					allowNegativeValues[i] = true;
			}	
	}
	/**
	 * This method is use to get the temperature sensors information from the log file
	 */
	public void computeMeasures(Hashtable params) {
		 try{				
			collectMetrics();
			ArrayList totalArr = (ArrayList)totalHash.get(reportingName);
			
			printOut("totalArr ==>"+totalArr);
			
			if(totalArr == null || totalArr.size() == 0){
				if(isFirst){
					logToErrorFile("Info","[SolaceTmpSensorTest] No temperature sensor related measures available in",targetHost);
					isFirst = false;
				}
				return;	
			}
			if (totalArr != null && totalArr.size() > 0){
				// Once any sensor data arrives, the test is no longer flagged as new.
				isNewDynamicInfoTest = false;
				// Each key is a sensor name mapped to a list whose element 0 is the status text
				// and element 1 the reading.
				Hashtable temperatureSensorStatHash = (Hashtable)totalArr.get(1);
				Enumeration enumKeys = temperatureSensorStatHash.keys();
				while(enumKeys.hasMoreElements()) {
					String info = (String)enumKeys.nextElement();
					ArrayList measuresListArr = (ArrayList)temperatureSensorStatHash.get(info);
					String status =  (String)measuresListArr.get(0);
					String value =  (String)measuresListArr.get(1);
					String positiveStr = null;
					// Status becomes 2 when missing or "-", 1 for "OK" in any letter case, and 0
					// otherwise; for example "Failed" gives 0.
					if (status == null || status.trim().length() == 0 || status.equals("-"))
						positiveStr = "2";
					else{
						if(status.equalsIgnoreCase("OK")){
							positiveStr = "1";
						}
						else
							positiveStr = "0";
					}
					double positiveVal = getDoubleValue(positiveStr);
					double value1 = getDoubleValue(value);
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(positiveVal));
					measureList.add(new Double(value1));
					
					System.out.println("Info ==>"+info+" MeasureList ==>"+measureList);
					
					addNewMeasure(info,measureList);
				}
			}else{
				if(isFirst){
					logToErrorFile("Info","[SolaceTmpSensorTest] No temperature sensor related measures available in",targetHost);
					isFirst = false;
				}
				return;
			}
		} catch(Exception e){
			e.printStackTrace();
		}	
	}
	public static void main(String[] args) {
		SolaceTmpSensorTest solaceTmpSensorTest = new SolaceTmpSensorTest(args);
		solaceTmpSensorTest.computeMeasures(new Hashtable());
	}
}
