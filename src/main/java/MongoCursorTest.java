/*
 * Reports cursor measures per process from serverStatus data. computeMeasures walks the host and
 * process tables, reads three counts from each cursor list, and adds a row of open cursors,
 * timed-out cursors since the last call, and the second list entry. The last timed-out count for
 * each process is kept in prevValueHT_WRAP between calls, so the difference needs two samples. The
 * version is parsed until a full pass completes, and processing stops below 2.6.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class MongoCursorTest extends MongoDBBase {

	/**
	 * Stays true until a full pass finishes, so a call that returned early reads the version again
	 * next time.
	 */
	private boolean isFirstTime = true;
	/**
	 * Logs the below-2.6 message on the first call and then once every four calls.
	 */
	private int msgLogCounter = 0;
	/**
	 * Major.minor of the version text: "3.6.8" gives 3.6. An empty version leaves 1.0, which fails
	 * the 2.6 gate.
	 */
	private double versionNumber = 1.0;
	/**
	 * Last timed-out count of the process being handled. -5.0 means there is no earlier sample.
	 */
	private double prevtimeOutCursors = -5.0;
	/**
	 * Maps each process key to a table holding its last timed-out count under
	 * "prevtimeOutCursors".
	 */
	private Hashtable prevValueHT_WRAP = new Hashtable();
	private Hashtable prevValueHT = new Hashtable();

	public static void main (String [] argv) {

		Hashtable dataHash = new Hashtable();

		String argumentVector[] = argv; 

		MongoCursorTest test_MongoCursorTest = new MongoCursorTest (argumentVector);
		test_MongoCursorTest.computeMeasures(dataHash);

	}// end of main

    public MongoCursorTest (String argumentVector[]) {

        //first call base class constructor...
        super (argumentVector);
        //...set number of measures
        setMeasureCount (3);

    }// end of MongoCursorTest method

    /**
     * Collects the serverStatus data and adds the cursor measures of each process.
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

	            serverStatusHT = (Hashtable)metricHash.get("serverStatus");
	            if (serverStatusHT != null && serverStatusHT.size() != 0) {

		            for (String hostName : (Set<String>) serverStatusHT.keySet()) {

			            hostHT = (Hashtable) serverStatusHT.get(hostName);

			            for (String processKey : (Set<String>) hostHT.keySet()) {

				            processHT = (Hashtable) hostHT.get(processKey);

				            if ((!prevValueHT_WRAP.isEmpty()) && prevValueHT_WRAP.containsKey(processKey)) {
					            prevValueHT = (Hashtable)prevValueHT_WRAP.get(processKey);
					            // The stored value is a Double because put boxes the double when
					            // the count is saved further down.
					            prevtimeOutCursors = ((Double)prevValueHT.get("prevtimeOutCursors")).doubleValue();
					        } else {
					            // no previous value stored for this process yet
					            prevValueHT = new Hashtable();
					            prevtimeOutCursors = -5.0;
					        }

				            if (isFirstTime) {
		                    	// Only version is needed here. A process without it ends the call
		                    	// with no message and leaves isFirstTime true.
		                    	if (processHT.containsKey("version")) {
		    			    		String temp = (String)processHT.get("version");
		    			    		if (temp != null && temp.length() > 0) {
		    			    			String currentVersionNo = temp.substring(0, temp.lastIndexOf(".") );
		    			    			try {
		    			    				versionNumber = Double.parseDouble(currentVersionNo);
		    			    			} catch(Exception e) {
		    			    				isFirstTime = true;
		    			    				return;
		    			    			}
		    			    		}
		    			    	} else {
						    		isFirstTime = true;
						    		return;
						    	}
				    		}

				            // A return here skips every remaining process and host for this call.
				            if (versionNumber < 2.6) {
			            		if (msgLogCounter > 3 || msgLogCounter == 0) {
					    			logToErrorFile(locmethodName+ "INFO :", entity + " support from Mongo Database version 2.6 onwards ", "targetHost:" + targetHost + " reportingName :" + reportingName);
					    			msgLogCounter = 0;
				    			}
				    			++msgLogCounter;
				    			return;
				    		}

				            metricsList = (ArrayList)processHT.get("cursor");

				            // Lists shorter than three entries are skipped without storing
				            // anything, so the old timed-out count remains for the next call.
				            if (metricsList != null && metricsList.size() >= 3) {

						        double timedOutCursors = 0.0;
						        double noCursor = 0.0;
						        double cursorOpen = 0.0;

				    			String timeOutCursors = String.valueOf(metricsList.get(0));
			    			    timedOutCursors = getDoubleValue(timeOutCursors);

				    			String noCursors = String.valueOf(metricsList.get(1));
			    			    noCursor = getDoubleValue(noCursors);

				    			String openCursors = String.valueOf(metricsList.get(2));
			    			    cursorOpen = getDoubleValue(openCursors);

			    			    double diffValue1 = -5.0;

			    			    // Needs a previous count and no drop, so a first sample or a drop
			    			    // after a restart reports -5.0; an unchanged count reports 0 and
			    			    // 12 after 9 reports 3.
			    			    if(prevtimeOutCursors >= 0) {
			    			    	if(timedOutCursors >= prevtimeOutCursors) {
			    			    		diffValue1 = timedOutCursors - prevtimeOutCursors;
			    			    	}
			    			    }

			    			    // Saved before the row is built so the next call differences
			    			    // against this sample, even when this difference was -5.0.
			    			    prevtimeOutCursors = timedOutCursors;
						        prevValueHT.put("prevtimeOutCursors",prevtimeOutCursors);
						        prevValueHT_WRAP.put(processKey,prevValueHT);

							    //adding measures to new measureList
					    		ArrayList measureList = new ArrayList();

							    // Row order differs from list order: open cursors first, then the
							    // timed-out difference, then the second list entry.
							    measureList.add(new Double(cursorOpen));
							    measureList.add(new Double(diffValue1));
							    measureList.add(new Double(noCursor));

							    printOut (locmethodName + "DESCRIPTOR : none , measureList :: " + measureList);
							    addNewMeasure(measureList);

				            }
						}
 
	                }
 
		            // Reached only when no early return happened. Later calls skip version
		            // parsing.
		            if (isFirstTime) {
		            	isFirstTime = false;
		            }

	            } else {
	            	return;
		        }

	        } else {

				printOut (locmethodName + "After call getData() method ::: metricHash.size : 0 metricHash : null");

	        } //end of else

		} catch (Exception e) {
			printOutStackTrace (locmethodName+" MongoCursorTest Exception while computeMeasure. ", e);
		} //end of catch

     } // end of computeMeasures method

    /**
     * Unparseable text, including "null" from a null entry, becomes -5.0. Once stored, that value
     * also forces the next call's difference to -5.0.
     */
    private double getDoubleValue(String tempStr){

		String locmethodName = methodNameTemplate("getDoubleValue");

		double temMeasureVal = -5.0;
        try{
			temMeasureVal = Double.parseDouble(tempStr);
        }catch(Exception e){
			printOutStackTrace (locmethodName+" MongoCursorTest Exception while get double value. ", e);
        }

        return temMeasureVal;
    }

} // end of MongoCursorTest class
