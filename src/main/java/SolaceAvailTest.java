/*
 * Reports availability as four measures built from data that collectMetrics gathers. The table for
 * reportingName in totalHash must hold an "Availability" list with availability, downtime, standby
 * time and outage count as doubles at indices 0 to 3. One shared isFirst flag limits the "unknown"
 * message to a single log per instance across both missing-data paths.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceAvailTest extends SolaceUptimeBase{
	private boolean isFirst = true;
	public SolaceAvailTest(String[] parentNodeList){
		super(parentNodeList);
	}

	@Override
	public void computeMeasures(Hashtable localConfigDataHash) {
		try{
			collectMetrics();
			Hashtable clientStatsHash = (Hashtable) totalHash.get(reportingName);
			printOut("total hash ==>"+clientStatsHash);
			
			if ((clientStatsHash == null) || (clientStatsHash.size() == 0)) {
				if (isFirst) {
					logToErrorFile("Info","[SolaceAvailTest] Availability is unknown for",targetHost);
					isFirst = false;
				}
				return;
			}
			
			ArrayList availabilityList = (ArrayList) clientStatsHash.get("Availability");
			printOut("Availability List ==>"+availabilityList);
			
			if ((availabilityList != null) && (availabilityList.size() > 0)) {
				double availabilityp = (Double)availabilityList.get(0);
				double totalDowntime = (Double)availabilityList.get(1);
				double totalStandbyTime = (Double)availabilityList.get(2);
				double totalOutageCount = (Double)availabilityList.get(3);
				
				ArrayList measureList = new ArrayList();
				
				// This is an exact double comparison: 99.99 takes the else branch, which keeps
				// availability and sets the other three measures to -5.
				if (availabilityp == 100) {
					
					measureList.add(new Double(availabilityp));
					// For example, a downtime of 5000 is reported as 5.0, and an outage count of
					// 2048 as 2.0.
					measureList.add(new Double(totalDowntime/1000));
					measureList.add(new Double(totalStandbyTime));
					measureList.add(new Double(totalOutageCount/1024));
					
					printOut("MeasureList ==>"+measureList);
					addNewMeasure(measureList);
				} else {
					
					measureList.add(new Double(availabilityp));
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					measureList.add(new Double(-5));
					
					printOut("MeasureList ==>"+measureList);
					addNewMeasure(measureList);
					
				}
				
			} else {
				if (isFirst) {
					logToErrorFile("Info","[SolaceAvailTest] Availability is unknown for",targetHost);
					isFirst = false;
				}
				return;
			}
			
			
		}catch (Exception e) {
			// Any exception, such as one from a list shorter than four entries, is printed, and no
			// measure is added.
			e.printStackTrace();
		}
	}
			
	public static void main( String[] args){
			new SolaceAvailTest(args).computeMeasures(new Hashtable());
		
	}

}
