/*
 * Reports background flush statistics for each target found under serverStatus: the number of
 * flushes since the last call, flushes per second, average seconds per flush, and the duration of
 * the last flush. On the first complete pass the target data must carry a version, which is parsed
 * along with the storage engine. A missing or unparsable version ends the call early, and the
 * check is repeated next time. Each target's five-element "backgroundFlushing" list is stored in
 * prevValueHT and compared with the next call's list; a target without a stored list yields four
 * -5.0 values.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoBgFlushingTest extends MongoDBBase
{

    /**
     * Stays true until one call has walked a non-empty serverStatus to the end, so version parsing
     * runs for every target of that call.
     */
    private boolean isFirstTime = true;
    private double versionNumber = 1.0;
    private String engineType = "";
    /**
     * Set only for version 3.0 or later running the MMAPv1 engine.
     */
    private boolean isMMAPEngineType = false;
    double prevPageFaults = -5.0;


    /**
     * Maps each target name to the backgroundFlushing list seen on the last call; the list from
     * getData is stored as is, not copied.
     */
    private Hashtable prevValueHT = new Hashtable();


    public static void main( String args[] )
    {
        MongoBgFlushingTest test = new MongoBgFlushingTest(args);
        test.computeMeasures(new Hashtable());
    }


    public MongoBgFlushingTest(String args[])
    {
        super(args);

        // Four measures, matching the four values added to measureList below.
        setMeasureCount(4);
    }


    public void computeMeasures(Hashtable metricHash)
    {
        String  meName = "computeMeasures" ;

        meName = methodNameTemplate(meName);


        try
        {
            collectMetrics();
            metricHash = getData();

            if(metricHash != null){
        	printOut(meName + "After call getData() method ::: metricHash.size : " + metricHash.size() +
      		  " metricHash : " + metricHash);
            }else{
              printOut(meName + "After call getData() method ::: metricHash.size : 0" +
      		     " metricHash : " + metricHash);
              return;
            }

            Hashtable srvrStatusHt = (Hashtable) metricHash.get("serverStatus");

            if(srvrStatusHt != null && srvrStatusHt.size() != 0){
              Set it = srvrStatusHt.keySet();
              for(Iterator iterServer = it.iterator(); iterServer.hasNext();)
              {
                String ipPlusPort = (String)iterServer.next();
                Hashtable srvrStatusValueHt = (Hashtable) srvrStatusHt.get(ipPlusPort);

                for(Iterator iter = srvrStatusValueHt.keySet().iterator(); iter.hasNext();){
                  String target = (String)iter.next();
                  Hashtable valueHt  = (Hashtable) srvrStatusValueHt.get(target);
                  ArrayList backgroundFlushingList = (ArrayList)valueHt.get("backgroundFlushing");

                  double averageMsFlush = -5.0;
                  double flushPerSecondAvg = -5.0;
                  double flushesTotal = 0.0;

                  // A target with an empty list is skipped; later targets are still processed.
                  if(backgroundFlushingList == null || backgroundFlushingList.size() == 0){ continue;}

                  if(isFirstTime){
                    if(valueHt.containsKey("version")){
                      String tmpStr = (String)valueHt.get("version");
                      engineType = (String)valueHt.get("storageEngine");

                      if(tmpStr != null && tmpStr.length() > 0){
                        // Keeps the text up to the last dot, e.g. "3.2.1" becomes "3.2" and parses
                        // to 3.2.
                        tmpStr = tmpStr.substring(0 , tmpStr.lastIndexOf("."));
                        try{
                          versionNumber = Double.parseDouble(tmpStr);
                        }catch(Exception e){
                          // Returning here ends the whole call, not just this target, and leaves
                          // isFirstTime true so the version is read again next time.
                          isFirstTime = true;
                          return;
                        }
                      }

                      if(versionNumber >= 3.0){
                        if(engineType != null && engineType.equalsIgnoreCase("MMAPv1")){
                          isMMAPEngineType = true;
                        }
                      }
                    }else{
                      isFirstTime = true;
                      return;
                    }
                  }


                  ArrayList tmpList = (ArrayList)valueHt.get("backgroundFlushing");
                  System.out.println(entity + " bgFlushingList :" +tmpList);
                  ArrayList prevTList = (ArrayList)prevValueHT.get(target);
                  System.out.println(entity + " prevFlushingList :" +prevTList);
                  // Lists that do not hold exactly five entries are skipped and not stored, so the
                  // previous list for the target stays in place.
                  if(tmpList == null || tmpList.size() != 5){
                    continue;
                  }

                  if(prevTList != null && prevTList.size() > 0){
                    // The list is in the hash order of the parsed reply (average_ms, total_ms,
                    // last_finished, last_ms, flushes): index 4 is the flush count, 1 the
                    // accumulated flush time in ms and 3 the last flush time in ms.
                    double tmpFlushes0 = getDoubleValue((String)tmpList.get(4));
                    double tmpMsSinceLastFlush = getDoubleValue((String)tmpList.get(1));
                    double tmpMsFlush = getDoubleValue((String)tmpList.get(3));

                    double prevMsFlush0 = getDoubleValue((String)prevTList.get(4));
                    double prevMsSinceLastFlush = getDoubleValue((String)prevTList.get(1));

                    // getDiff here gives the plain difference. Example: flushes going from 120 to
                    // 126 and total_ms from 3000 to 3600 give flushesTotal 6 and 0.6 seconds of
                    // flushing, so averageMsFlush is 0.1 seconds per flush; with timeSinceLastTest
                    // 60, flushPerSecondAvg is 0.1.
                    flushesTotal = getDiff(tmpFlushes0, prevMsFlush0);
                    double msSinceLastFlush = getDiff(tmpMsSinceLastFlush , prevMsSinceLastFlush);
                    msSinceLastFlush = msSinceLastFlush/1000.0;

                    // Only the current last_ms is used, converted from milliseconds to seconds.
                    double lastMsFlush = tmpMsFlush/1000.0;

                    averageMsFlush = 0.0;
                    // Left at 0.0 when there were no flushes or flushesTotal holds the -5.0
                    // marker, which avoids dividing by zero.
                    if(flushesTotal > 0){ averageMsFlush = msSinceLastFlush/flushesTotal;}

                    flushPerSecondAvg = -5.0;

                    if (timeSinceLastTest > 0){ flushPerSecondAvg = flushesTotal/timeSinceLastTest;}


                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(flushesTotal));
                    measureList.add(new Double(flushPerSecondAvg));
                    measureList.add(new Double(averageMsFlush));
                    measureList.add(new Double(lastMsFlush));

                    System.out.println("MongoBgFlushingTest reportingName::" + reportingName + "  measureList::" + measureList);
                    addNewMeasure(measureList);

                  }else if(prevTList == null || prevTList.size() == 0){
                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(-5.0));
                    measureList.add(new Double(-5.0));
                    measureList.add(new Double(-5.0));
                    measureList.add(new Double(-5.0));
                    System.out.println("MongoBgFlushingTest reportingName::" + reportingName + ",prevFlushingList is zero or null,  measureList::" + measureList);
                    addNewMeasure(measureList);
                  }

                  // Stored after either branch, so a target's second call is the first to report
                  // real values.
                  prevValueHT.put(target, tmpList);
                }
              }
              // Only reached when serverStatus was non-empty and no early return happened.
              isFirstTime = false;
            }
        }
        catch ( Exception e )
        {
            printOutStackTrace(meName + " MongoBgFlushingTest Exception while computeMeasure. ",e);
        }
    }

    /**
     * Unparsable text is logged and becomes -5.0, which getDiff then turns into 0.0.
     */
    private double getDoubleValue(String value){
      String meName = "getDoubleValue";
      meName = methodNameTemplate(meName);
      double result =  -5.0;

      try{
        result = Double.parseDouble(value);
      }catch(Exception e){
        printOutStackTrace(meName + " MongoBgFlushingTest Exception while get double value. ",e);
      }
     return result;
   }

    /**
     * Returns 0.0 when either value is negative, such as a -5.0 parse result, and -5.0 when the
     * value decreased, e.g. 50 after 80. Unlike the other tests, it does not divide by
     * timeSinceLastTest.
     */
    public double getDiff(double currentVal,double prevVal)
    {
        double diff = 0.0;
        if( currentVal >= 0.0 && prevVal >= 0.0 ){
          diff = currentVal - prevVal;

          if ( diff < 0.0 )
         {
             diff = -5.0;
          }
        }

         return diff;
    }

}
