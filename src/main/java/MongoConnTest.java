/*
 * Reports connection usage per process from serverStatus data. computeMeasures walks the host and
 * process tables, reads the current and available counts from each connections list, and adds a
 * four-value row of total, current, available and percent used. Nothing is kept between calls, so
 * every row comes from a single sample.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class MongoConnTest extends MongoDBBase {

	public static void main (String [] argv) {

		Hashtable dataHash = new Hashtable();

		String argumentVector[] = argv; 

		MongoConnTest test_MongoConnTest = new MongoConnTest (argumentVector);
		test_MongoConnTest.computeMeasures(dataHash);

	}// end of main

    /**
     * Four matches the row built in computeMeasures.
     */
    public MongoConnTest (String argumentVector[]) {

        //first call base class constructor...
        super (argumentVector);
        //...set number of measures
        setMeasureCount (4);

    }// end of MongoConnTest method

    /**
     * Collects the serverStatus data and adds the connection measures of each process.
     */
    public void computeMeasures(Hashtable dataHash) {

		String locmethodName = methodNameTemplate("computeMeasures");

		try {

			collectMetrics();

	        Hashtable metricHash = getData();

	        if (metricHash != null) {

	    		printOut (locmethodName + "After call getData() method ::: metricHash.size : "+metricHash.size()+" metricHash : "+metricHash);

	            Hashtable serverStatusHT = null;
	            Hashtable hostHT = null;
	            Hashtable processHT = null;
	            ArrayList metricsList = null;
	            String temp_MeasVal = null;

	            // Expected shape: host name to process key to a per-process table holding a
	            // connections list.
	            serverStatusHT = (Hashtable)metricHash.get("serverStatus");
	            if (serverStatusHT != null && serverStatusHT.size() != 0) {

		            for (String hostName : (Set<String>) serverStatusHT.keySet()) {

			            hostHT = (Hashtable) serverStatusHT.get(hostName);

			            for (String processKey : (Set<String>) hostHT.keySet()) {

				            processHT = (Hashtable) hostHT.get(processKey);

				            metricsList = (ArrayList)processHT.get("connections");

				            // A process with a missing or empty connections list makes the method
				            // return, so the processes after it get no row in that call.
				            if (metricsList != null && metricsList.size() != 0) {

				    	        temp_MeasVal = null;
				    	        double measureValue0 = -5.0;
				    	        double measureValue1 = -5.0;
				    	        double measureValue2 = -5.0;
				    	        double measureValue3 = -5.0;


						        double cur = -5.0;
						        double avlb = -5.0;
						        double actavlb = 0.0;

			    			    // Only the first two entries are read. If the second is absent,
			    			    // the exception is printed and avlb stays -5.0.
			    			    try {

			    			        temp_MeasVal = String.valueOf(metricsList.get(0));
			    			        cur = getDoubleValue(temp_MeasVal);

			    			        temp_MeasVal = String.valueOf(metricsList.get(1));
			    			        avlb = getDoubleValue(temp_MeasVal);

			    			    } catch (Exception e) {
							        printOutStackTrace (locmethodName+" MongoConnTest Exception while getting mongo connections. ", e);
								}

			    			    // The total is formed only when both counts are valid. Otherwise
			    			    // actavlb stays 0.0, and that is what the first measure then
			    			    // reports.
			    			    if(cur >= 0 && avlb >= 0){
							        actavlb = cur + avlb;
			    			    }

			    			    double perValue = -5.0;

			    			    // Worked example: 20 current and 80 available give a total of 100
			    			    // and 20 percent. A zero total keeps -5.0 and avoids dividing by
			    			    // zero.
			    			    if(actavlb > 0) {
			    			    	perValue = (cur / actavlb) * 100;
			    			    }

			    			    measureValue0 = actavlb;
			    			    measureValue1 = cur;
			    			    measureValue2 = avlb;
			    			    measureValue3 = perValue;

							    //adding measures to new measureList
					    		ArrayList measureList = new ArrayList();

							    measureList.add(new Double(measureValue0));
							    measureList.add(new Double(measureValue1));
							    measureList.add(new Double(measureValue2));
							    measureList.add(new Double(measureValue3));

							    printOut (locmethodName + "DESCRIPTOR : none , measureList :: " + measureList);
							    addNewMeasure(measureList);

				            } else return;

				        }	    			
	                }
	
	            } else return;

	        } else {

				printOut (locmethodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");

	        } //end of else 

		} catch (Exception e) {
			printOutStackTrace (locmethodName+" MongoConnTest Exception while computeMeasure. ", e);
		} //end of catch

    } // end of computeMeasures method

    /**
     * Turns unparseable text into -5.0, including the "null" produced for a null entry.
     */
    private double getDoubleValue(String tempStr){

		String locmethodName = methodNameTemplate("getDoubleValue");

		double temMeasureVal = -5.0;
        try{
			temMeasureVal = Double.parseDouble(tempStr);
        }catch(Exception e){
			printOutStackTrace (locmethodName+" MongoConnTest Exception while get double value. ", e);
        }

        return temMeasureVal;
    }

} // end of MongoConnTest class
