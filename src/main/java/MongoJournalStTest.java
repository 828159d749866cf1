/*
 * Reports eleven journaling measures for each server status entry from its 13-entry dur list. Each
 * cycle collects and fetches data and reads the version and storage engine once. It stops on every
 * cycle when the version is 3.0 or higher and the engine is not MMAPv1. Otherwise it parses the
 * values, divides four of them by another field and hands them to addNewMeasure in a fixed order
 * that differs from the dur list positions.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class MongoJournalStTest extends MongoDBBase{
			
	/**
	 * Cleared only after a version string parses, so the version and engine read repeats on each
	 * cycle that returned early.
	 */
	private boolean isFirstTime = true;
	private String engineType = "";
	private boolean isMMAPEngineType = true;
	private double versionNumber = 1.0;
	private int msgLogCounter = 0;

			
	public MongoJournalStTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
	}
	
	public void computeMeasures(Hashtable metricHash) {
		String methodName = methodNameTemplate("computeMeasures");		
		ArrayList measureList = new ArrayList();
		double journalingMB = 0.0;
		double writingMB = 0.0;
		double journalingCreatedDataFilesMB = 0.0;
		double journalingWrittenMB = 0.0;
		double journalingIOs = 0.0;
		double writingCreatedDataFilesMB = 0.0;
		double writingWrittenMB = 0.0;
		double writingIOs = 0.0;
		double compression = 0.0;
		double jcommitsInWriteLock = 0.0;
		double journalledMBperSecond = 0.0;
		
		try{
			collectMetrics();
			Hashtable tgtInfoWrap = getData();
			if ( tgtInfoWrap != null ) {
				printOut(methodName + "After call getData() method ::: metricHash.size : " + tgtInfoWrap.size() 
				      		+ " metricHash : " + tgtInfoWrap);
			}else{
				printOut(methodName + "After call getData() method ::: metricHash.size : " + "0" + " metricHash : " + tgtInfoWrap);
				return;
			}
					
			Hashtable srvStatusWrap = (Hashtable) tgtInfoWrap.get("serverStatus");
			if ( srvStatusWrap == null || srvStatusWrap.size() == 0) {
				return;
			}
			
			for (Iterator mainIter = srvStatusWrap.keySet().iterator(); mainIter.hasNext();) {
				String mainKey = (String) mainIter.next();
				Hashtable mainValue =  (Hashtable) srvStatusWrap.get(mainKey);
			
				for (Iterator subIter = mainValue.keySet().iterator(); subIter.hasNext();) {
					String subKey = (String) subIter.next();
					Hashtable subValue =  (Hashtable) mainValue.get(subKey);
					
					if (isFirstTime) {
						if (subValue.containsKey("version")) {
							String majorVersionNo = "";
							String versionNo = (String) subValue.get("version");
							engineType = (String) subValue.get("storageEngine");
							if (versionNo != null && versionNo.length() > 0) {
								// "3.4.2" becomes "3.4", parsed to 3.4; a parse failure returns
								// with isFirstTime still true, so the next cycle retries.
								majorVersionNo = versionNo.substring(0, versionNo.lastIndexOf("."));
								try {
									versionNumber = Double.parseDouble(majorVersionNo);
								} catch (Exception e) {
									isFirstTime = true;
									return;
								}
							}
						}else{
							isFirstTime = true;
							return;
						}
						isFirstTime = false;
					}
					
					// Engine and version come from the first entry that parsed; below 3.0 the
					// engine is not checked at all.
					if(versionNumber >= 3.0 && !engineType.equalsIgnoreCase("MMAPv1"))
					{
						// The notice is logged on the first skipped cycle and then once every
						// four, because the counter is reset to 0 and bumped to 1 after each
						// notice.
						if(msgLogCounter > 3 || msgLogCounter == 0)
						{
						  logToErrorFile("INFO :", entity+" support for Mongo Database MMAPv1 storage engine type only ", "targetHost:"+targetHost+" reportingName :"+reportingName);	
						  msgLogCounter = 0;
						}
						msgLogCounter++;
						return;
					}

					ArrayList durList = (ArrayList) subValue.get("dur");
					try{
						// A list of any length other than 13 emits nothing for this node;
						// positions 6 and 10 are never read.
						if(durList != null && durList.size() > 0 && durList.size() == 13)
						{
							// A value that fails to parse becomes -5 and is reported as is, since
							// only the ratio divisors are guarded.
							journalingMB =  getDoubleValue((String) durList.get(0));
							writingMB =  getDoubleValue((String) durList.get(1));
							journalingCreatedDataFilesMB =  getDoubleValue((String) durList.get(2));
							journalingWrittenMB =  getDoubleValue((String) durList.get(3));
							journalingIOs =  getDoubleValue((String) durList.get(4));
							writingCreatedDataFilesMB =  getDoubleValue((String) durList.get(5));
							writingWrittenMB =  getDoubleValue((String) durList.get(7));
							writingIOs =  getDoubleValue((String) durList.get(8));
							jcommitsInWriteLock =  getDoubleValue((String) durList.get(9));
							compression =  getDoubleValue((String) durList.get(11));
							journalledMBperSecond =  getDoubleValue((String) durList.get(12));
							
							// These four measures are turned into ratios over another field. For
							// example, 40 writing IOs over 8 MB gives 5. These are double
							// divisions. A zero divisor, or a divisor of -5 from a failed
							// parse, is excluded by the > 0 test and the value is left
							// undivided.
							if(writingMB > 0)
								writingIOs = writingIOs / writingMB;
							
							if(journalingCreatedDataFilesMB > 0)
								jcommitsInWriteLock = jcommitsInWriteLock / journalingCreatedDataFilesMB;
							
							if(journalingIOs > 0)
								journalledMBperSecond = journalledMBperSecond / journalingIOs;
							
							if(journalingMB > 0)
								compression = compression / journalingMB;

							// The order is journaling MB, writing MB, written MB, IO ratio,
							// created files MB, commit ratio, journaled MB, created data files MB,
							// compression ratio, journaling IOs and the per-second ratio. This is
							// not the dur list order, so adding or moving a field means keeping
							// both orders in step.
							measureList.add(new Double(journalingMB));
							measureList.add(new Double(writingMB));
							measureList.add(new Double(writingWrittenMB));
							measureList.add(new Double(writingIOs));
							measureList.add(new Double(journalingCreatedDataFilesMB));
							measureList.add(new Double(jcommitsInWriteLock));
							measureList.add(new Double(journalingWrittenMB));
							measureList.add(new Double(writingCreatedDataFilesMB));
							measureList.add(new Double(compression));
							measureList.add(new Double(journalingIOs));
							measureList.add(new Double(journalledMBperSecond));
							
							printOut("MongoJournalStTest ReportingName:::"+reportingName+"  measureList-----"+measureList);
							addNewMeasure(measureList);
							
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}			

		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}


	private double getDoubleValue(String value){
		// -5 marks a null or non-numeric string.
		double dv = -5.0;
		try {
			dv =  Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dv;
	}


	public static void main(String []arg){
		MongoJournalStTest mongodb = new MongoJournalStTest(arg);
	     Hashtable metricHash=new Hashtable();
		 mongodb.computeMeasures(metricHash);
	}
}
