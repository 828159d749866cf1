/*
 * Turns per-process session counters from serverStatus data into interval measures:
 * computeMeasures walks the host and process tables, differences each of 17 counters against the
 * sample kept for that process, groups and totals the differences, and passes a 21-value row to
 * addNewMeasure. The previous samples for each process live in prevValueHT_WRAP across calls, so
 * the first sample of a process yields a row of -5.0 and real values start with the second. The
 * database version is parsed during the first full pass, and versions below 4.0 stop all work.
 * getDoubleValue, getDiff and sumOrMarker carry the -5.0 marker through every step.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class MongoCallsTest extends MongoDBBase {

	/**
	 * Stays true until one full pass over serverStatus completes, so a call that returned early
	 * reads the version and storage engine again next time.
	 */
	private boolean isFirstTime = true;
	/**
	 * Storage engine text copied from the first process that has both version and storageEngine.
	 */
	private String engineType = "";
	/**
	 * Major.minor of the database version: "4.2.1" is cut at its last dot to "4.2" and parsed as
	 * 4.2. An empty version string leaves 1.0, which then fails the 4.0 gate.
	 */
	private double versionNumber = 1.0;
	/**
	 * Throttles the below-4.0 message. At 0 it logs and resets, and then it counts 1 to 4, so the
	 * message is written on one call in every four.
	 */
	private int msgLogCounter = 0;
	/**
	 * Session counters stored for the process being handled, reloaded from prevValueHT_WRAP for
	 * each process key. Null when that process has no stored sample.
	 */
	private ArrayList prevMetricsList = new ArrayList();
	/**
	 * Maps each process key to its own table, which holds the last session list under
	 * "prevMetricsList". This is the state carried from call to call.
	 */
	private Hashtable prevValueHT_WRAP = new Hashtable();
	/**
	 * Table of the process currently in the loop. It is the object put back into prevValueHT_WRAP
	 * for that key.
	 */
	private Hashtable prevValueHT = new Hashtable();

	/**
	 * Runs a single collection with an empty table, which computeMeasures does not read.
	 */
	public static void main (String [] argv) {

		Hashtable dataHash = new Hashtable();

		String argumentVector[] = argv; 

		MongoCallsTest test_MongoCallsTest = new MongoCallsTest (argumentVector);
		test_MongoCallsTest.computeMeasures(dataHash);

	}// end of main

    /**
     * The 21 set here matches the row built in computeMeasures: four totals plus 17 differences.
     */
    public MongoCallsTest (String argumentVector[]) {

        //first call base class constructor...
        super (argumentVector);
        //...set number of measures
        setMeasureCount (21);
    
    }// end of MongoCallsTest method

    /**
     * Collects the serverStatus data and adds the session measures of each process.
     */
    public void computeMeasures(Hashtable dataHash) {

		String locmethodName = methodNameTemplate("computeMeasures");

		try {

			// Runs before getData so that the table read next holds this call's results.
			collectMetrics();

	        Hashtable metricHash = getData();

	        if (metricHash != null) {

	    		printOut (locmethodName + "After call getData() method ::: metricHash.size : "+metricHash.size()+" metricHash : "+metricHash);

	            Hashtable serverStatusHT = null;
	            Hashtable hostHT = null;
	            Hashtable processHT = null;
	            ArrayList metricsList = null;

	            // Expected shape: host name to process key to a per-process table with version,
	            // storageEngine and a session list.
	            serverStatusHT = (Hashtable)metricHash.get("serverStatus");

	            if (serverStatusHT != null && serverStatusHT.size() != 0) {

		            for (String hostName : (Set<String>) serverStatusHT.keySet()) {

			            hostHT = (Hashtable) serverStatusHT.get(hostName);

			            for (String processKey : (Set<String>) hostHT.keySet()) {

				            processHT = (Hashtable) hostHT.get(processKey);

				            // Each process keeps its own previous sample, so several processes on
				            // one host never difference against each other.
				            if ((!prevValueHT_WRAP.isEmpty()) && prevValueHT_WRAP.containsKey(processKey)) {
					            prevValueHT = (Hashtable)prevValueHT_WRAP.get(processKey);
					            prevMetricsList = (ArrayList)prevValueHT.get("prevMetricsList");
					        } else {
					            // no previous values stored for this process yet
					            prevValueHT = new Hashtable();
					            prevMetricsList = null;
					        }

				            // Any early return in this block leaves isFirstTime true, so the next
				            // call tries again. A process without version or storageEngine ends
				            // the whole call, not just that process.
				            if (isFirstTime) {
				    			if (processHT.containsKey("version") && processHT.containsKey("storageEngine")) {
				    				String version = (String)processHT.get("version");
				    				engineType = (String)processHT.get("storageEngine");
				       			    if (version != null && version.length() > 0) {
				    			    	String currentVersionNo = version.substring(0, version.lastIndexOf(".") );
				    			    	try{
				    			    		versionNumber = Double.parseDouble(currentVersionNo);
				    			    	}catch(Exception e){
				    			    		isFirstTime = true;
				    						return;
				    			    	}
				    			    }
				    			} else {
				    				isFirstTime = true;
				    				logToErrorFile("INFO :", entity + " Not able to find StorageEngine ", "targetHost:" + targetHost + " reportingName :" + reportingName);
				    				return;
				    			}
				       		}

				            // Below 4.0 the method returns at once, so no process on any host gets
				            // a row in that call.
				            if (versionNumber < 4.0) {
				            	if (msgLogCounter > 3 || msgLogCounter == 0) {
				            		logToErrorFile("INFO :", entity + " support from Mongo Database version 4.0 onwards ", "targetHost:" + targetHost + " reportingName :" + reportingName);
				            		msgLogCounter = 0;
				            	}
				            	++msgLogCounter;
				            	return;
				            }

				            // The session list must hold at least 17 entries. A shorter list
				            // throws on get, and the outer catch abandons the rest of the call.
				            metricsList = (ArrayList)processHT.get("session");
				            if (metricsList != null && metricsList.size() > 0) {
				            	// With no stored sample no difference can be taken, so the else
				            	// branch emits a placeholder row. In both branches the current
				            	// list then becomes the stored sample.
				            	if (prevMetricsList != null && prevMetricsList.size() > 0) {

		    			            double measureValue0 = -5.0;
		    			            double measureValue1 = -5.0;
		    			            double measureValue2 = -5.0;
		    			            double measureValue3 = -5.0;
		    			            double measureValue4 = -5.0;
		    			            double measureValue5 = -5.0;
		    			            double measureValue6 = -5.0;
		    			            double measureValue7 = -5.0;
		    			            double measureValue8 = -5.0;
		    			            double measureValue9 = -5.0;
		    			            double measureValue10 = -5.0;
		    			            double measureValue11 = -5.0;
		    			            double measureValue12 = -5.0;
		    			            double measureValue13 = -5.0;
		    			            double measureValue14 = -5.0;
		    			            double measureValue15 = -5.0;
		    			            double measureValue16 = -5.0;
		    			            double measureValue17 = -5.0;
		    			            double measureValue18 = -5.0;
		    			            double measureValue19 = -5.0;
		    			            // Stays -5.0 unless sessionTotal is above zero, which also
		    			            // keeps the division from dividing by zero.
		    			            double sessionPercentValue = -5.0;

						            double calCurMeasVal0 = 0.0;
						            double calCurMeasVal1 = 0.0;
						            double calCurMeasVal2 = 0.0;
						            double calCurMeasVal3 = 0.0;
						            double calCurMeasVal4 = 0.0;
						            double calCurMeasVal5 = 0.0;
						            double calCurMeasVal6 = 0.0;
						            double calCurMeasVal7 = 0.0;
						            double calCurMeasVal8 = 0.0;
						            double calCurMeasVal9 = 0.0;
						            double calCurMeasVal10 = 0.0;
						            double calCurMeasVal11 = 0.0;
						            double calCurMeasVal12 = 0.0;
						            double calCurMeasVal13 = 0.0;
						            double calCurMeasVal14 = 0.0;
						            double calCurMeasVal15 = 0.0;
						            double calCurMeasVal16 = 0.0;

						            //current values
						            double currentValue0 = getDoubleValue(String.valueOf(metricsList.get(0)));
						            // getDoubleValue turns a null entry or any non-numeric text
						            // into -5.0, which getDiff then turns into a -5.0 difference.
						            double currentValue1 = getDoubleValue(String.valueOf(metricsList.get(1)));
						            double currentValue2 = getDoubleValue(String.valueOf(metricsList.get(2)));
						            double currentValue3 = getDoubleValue(String.valueOf(metricsList.get(3)));
						            double currentValue4 = getDoubleValue(String.valueOf(metricsList.get(4)));
						            double currentValue5 = getDoubleValue(String.valueOf(metricsList.get(5)));
						            double currentValue6 = getDoubleValue(String.valueOf(metricsList.get(6)));
						            double currentValue7 = getDoubleValue(String.valueOf(metricsList.get(7)));
						            double currentValue8 = getDoubleValue(String.valueOf(metricsList.get(8)));
						            double currentValue9 = getDoubleValue(String.valueOf(metricsList.get(9)));
						            double currentValue10 = getDoubleValue(String.valueOf(metricsList.get(10)));
						            double currentValue11 = getDoubleValue(String.valueOf(metricsList.get(11)));
						            double currentValue12 = getDoubleValue(String.valueOf(metricsList.get(12)));
						            double currentValue13 = getDoubleValue(String.valueOf(metricsList.get(13)));
						            double currentValue14 = getDoubleValue(String.valueOf(metricsList.get(14)));
						            double currentValue15 = getDoubleValue(String.valueOf(metricsList.get(15)));
						            double currentValue16 = getDoubleValue(String.valueOf(metricsList.get(16)));

						            //previous values
						            double previousValue0 = 0.0;
						            double previousValue1 = 0.0;
						            double previousValue2 = 0.0;
						            double previousValue3 = 0.0;
						            double previousValue4 = 0.0;
						            double previousValue5 = 0.0;
						            double previousValue6 = 0.0;
						            double previousValue7 = 0.0;
						            double previousValue8 = 0.0;
						            double previousValue9 = 0.0;
						            double previousValue10 = 0.0;
						            double previousValue11 = 0.0;
						            double previousValue12 = 0.0;
						            double previousValue13 = 0.0;
						            double previousValue14 = 0.0;
						            double previousValue15 = 0.0;
						            double previousValue16 = 0.0;

						            // Read from the list stored for this process on the last call,
						            // using the same index order as the current list.
						            previousValue0 = getDoubleValue(String.valueOf(prevMetricsList.get(0)));
						            previousValue1 = getDoubleValue(String.valueOf(prevMetricsList.get(1)));
						            previousValue2 = getDoubleValue(String.valueOf(prevMetricsList.get(2)));
						            previousValue3 = getDoubleValue(String.valueOf(prevMetricsList.get(3)));
						            previousValue4 = getDoubleValue(String.valueOf(prevMetricsList.get(4)));
						            previousValue5 = getDoubleValue(String.valueOf(prevMetricsList.get(5)));
						            previousValue6 = getDoubleValue(String.valueOf(prevMetricsList.get(6)));
						            previousValue7 = getDoubleValue(String.valueOf(prevMetricsList.get(7)));
						            previousValue8 = getDoubleValue(String.valueOf(prevMetricsList.get(8)));
						            previousValue9 = getDoubleValue(String.valueOf(prevMetricsList.get(9)));
						            previousValue10 = getDoubleValue(String.valueOf(prevMetricsList.get(10)));
						            previousValue11 = getDoubleValue(String.valueOf(prevMetricsList.get(11)));
						            previousValue12 = getDoubleValue(String.valueOf(prevMetricsList.get(12)));
						            previousValue13 = getDoubleValue(String.valueOf(prevMetricsList.get(13)));
						            previousValue14 = getDoubleValue(String.valueOf(prevMetricsList.get(14)));
						            previousValue15 = getDoubleValue(String.valueOf(prevMetricsList.get(15)));
						            previousValue16 = getDoubleValue(String.valueOf(prevMetricsList.get(16)));

						            //differences to the previous values
						            calCurMeasVal0 = getDiff(currentValue0, previousValue0);
						            // getDiff yields -5.0 when the old value is negative or the
						            // counter fell, for example after a restart. A value of 7
						            // after 4 gives 3.
						            calCurMeasVal1 = getDiff(currentValue1, previousValue1);
						            calCurMeasVal2 = getDiff(currentValue2, previousValue2);
						            calCurMeasVal3 = getDiff(currentValue3, previousValue3);
						            calCurMeasVal4 = getDiff(currentValue4, previousValue4);
						            calCurMeasVal5 = getDiff(currentValue5, previousValue5);
						            calCurMeasVal6 = getDiff(currentValue6, previousValue6);
						            calCurMeasVal7 = getDiff(currentValue7, previousValue7);
						            calCurMeasVal8 = getDiff(currentValue8, previousValue8);
						            calCurMeasVal9 = getDiff(currentValue9, previousValue9);
						            calCurMeasVal10 = getDiff(currentValue10, previousValue10);
						            calCurMeasVal11 = getDiff(currentValue11, previousValue11);
						            calCurMeasVal12 = getDiff(currentValue12, previousValue12);
						            calCurMeasVal13 = getDiff(currentValue13, previousValue13);
						            calCurMeasVal14 = getDiff(currentValue14, previousValue14);
						            calCurMeasVal15 = getDiff(currentValue15, previousValue15);
						            calCurMeasVal16 = getDiff(currentValue16, previousValue16);

						            // Indices 0,3,5,...,15 form the first group and 1,4,6,...,16
						            // the second. Index 2 belongs to neither and is added only
						            // into the total. One -5.0 in a group makes that group -5.0,
						            // and then the total as well.
						            double firstGroupTotal = sumOrMarker(calCurMeasVal0, calCurMeasVal3, calCurMeasVal5, calCurMeasVal7, calCurMeasVal9, calCurMeasVal11, calCurMeasVal13, calCurMeasVal15);
						            double secondGroupTotal = sumOrMarker(calCurMeasVal1, calCurMeasVal4, calCurMeasVal6, calCurMeasVal8, calCurMeasVal10, calCurMeasVal12, calCurMeasVal14, calCurMeasVal16);
						            // Worked example: groups of 30 and 60 with index 2 at 10 give
						            // a total of 100, and the percent below is 30.
						            double sessionTotal = sumOrMarker(firstGroupTotal, secondGroupTotal, calCurMeasVal2);

		        			        if(sessionTotal > 0) {
			        			        sessionPercentValue = (firstGroupTotal / sessionTotal) * 100.0;
		        			        }

							        //adding measures to new measureList
		        	    		    ArrayList measureList = new ArrayList();

							        // Row order: total, second group, first group, percent, then
							        // the differences in index order
							        // 1,0,2,4,3,6,5,8,7,10,9,12,11,14,13,16,15, which is 21
							        // entries in all.
							        measureList.add(new Double(sessionTotal));
							        measureList.add(new Double(secondGroupTotal));
							        measureList.add(new Double(firstGroupTotal));
							        measureList.add(new Double(sessionPercentValue));
							        measureList.add(new Double(calCurMeasVal1));
							        measureList.add(new Double(calCurMeasVal0));
							        measureList.add(new Double(calCurMeasVal2));
							        measureList.add(new Double(calCurMeasVal4));
							        measureList.add(new Double(calCurMeasVal3));
							        measureList.add(new Double(calCurMeasVal6));
							        measureList.add(new Double(calCurMeasVal5));
							        measureList.add(new Double(calCurMeasVal8));
							        measureList.add(new Double(calCurMeasVal7));
							        measureList.add(new Double(calCurMeasVal10));
							        measureList.add(new Double(calCurMeasVal9));
							        measureList.add(new Double(calCurMeasVal12));
							        measureList.add(new Double(calCurMeasVal11));
							        measureList.add(new Double(calCurMeasVal14));
							        measureList.add(new Double(calCurMeasVal13));
							        measureList.add(new Double(calCurMeasVal16));
							        measureList.add(new Double(calCurMeasVal15));

							        printOut (locmethodName + "DESCRIPTOR : none , measureList :: " + measureList);
							        // One row is added per process. With several processes the
							        // rows follow the hashtable's key iteration order.
							        addNewMeasure(measureList);

				            	}else {
		    			            ArrayList measureList = new ArrayList();
		    			            // One -5.0 per measureCount entry marks the first sample of a
		    			            // process.
		    			            for(int i=0; i<measureCount; i++){
		    			                measureList.add(new Double(-5.0));
		    			            }
		    			            printOut (locmethodName + "DESCRIPTOR : none , measureList :: " + measureList);
		    			            addNewMeasure(measureList);
				            	}
				            	// Stored after the row is added, so the next call differences
				            	// against this sample. The same list object is kept, not a copy.
				            	prevMetricsList = metricsList;
				            	prevValueHT.put("prevMetricsList",prevMetricsList);
				            	prevValueHT_WRAP.put(processKey,prevValueHT);
				            }
				        } 
	                }
 
		            // Reached only when every process was visited without an early return. From
		            // then on the version block is skipped, even for processes seen later.
		            if (isFirstTime) {
		            	isFirstTime = false;
		            }

	            }else {
	            	// A missing or empty serverStatus table produces no rows and leaves
	            	// isFirstTime as it was.
	            	return;
		        }

	        } else { 

				printOut (locmethodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");

	        } //end of else 

		} catch (Exception e) {
			// Any exception lands here, including one from a short session list. Samples already
			// stored earlier in the loop are kept.
			printOutStackTrace (locmethodName+" MongoCluConnTest Exception while getting Calls measures. ", e);
		} //end of catch

    } // end of computeMeasures method

	/**
	 * Unboxes a Double, treating null as 0.0.
	 */
	public double getDoubleVal(Double val){

		double doubleVal = 0.0;

		if(val != null){
			doubleVal = val.doubleValue();
		}
		return doubleVal;
	}

    /**
     * Returns -5.0 and prints the trace when the text is not a number. That includes the text
     * "null" that String.valueOf gives for a null entry.
     */
    private double getDoubleValue(String tempStr){

		String locmethodName = methodNameTemplate("getDoubleValue");

		double temMeasureVal = -5.0;
        try{
			temMeasureVal = Double.parseDouble(tempStr);
        }catch(Exception e){
			printOutStackTrace (locmethodName+" MongoCluConnTest Exception while get double value. ", e);
        }

        return temMeasureVal;
    }

	/**
	 * Returns the growth of a counter, or -5.0 when the old value is the marker or the new one is
	 * smaller. Equal values give 0.
	 */
	public double getDiff(double curValue, double prevValue) {

		double diffValue = -5.0;

		if(prevValue >= 0 && curValue >= prevValue) {
			diffValue =  curValue - prevValue;
		}

		return diffValue;
	}

	/**
	 * Sum of the values, or -5.0 when any of them is the -5.0 marker.
	 */
	private double sumOrMarker(double... values) {
		double total = 0.0;
		// With no arguments the sum is 0.0. The first negative value stops the loop and returns
		// the marker, so (3, -5, 4) gives -5.0.
		for (double value : values) {
			if (value < 0) {
				return -5.0;
			}
			total += value;
		}
		return total;
	}

} // end of MongoCallsTest class
