/*
 * Converts the five cumulative assert counters that getData reports for each server and target
 * into per-second rates. computeMeasures walks serverStatus, then each ip:port entry, then each
 * target's "asserts" list. It compares that list with the copy kept from the previous call in
 * prevValueHT_WRAP, which is keyed by target name alone. A target seen for the first time yields
 * five -5.0 values, and -5.0 serves throughout as the "no value" marker. The previous counters
 * live in instance fields, so rates only appear when the same instance runs computeMeasures
 * repeatedly.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoAssertsTest extends MongoDBBase
{

    /**
     * Previous counter list of the target currently being handled; it is reloaded from
     * prevValueHT_WRAP for each target and set to null when nothing is stored for it.
     */
    private ArrayList prevAssertCounterList = new ArrayList();

    /**
     * Maps each target name to its own hashtable, whose "prevAssertCounterList" entry holds that
     * target's counters from the last call.
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    /**
     * Working reference to the current target's entry in prevValueHT_WRAP, or a new table for a
     * target not seen yet.
     */
    private Hashtable prevValueHT = new Hashtable();

    public static void main( String args[] )
    {
        MongoAssertsTest test = new MongoAssertsTest(args);
        test.computeMeasures(new Hashtable());
    }


    public MongoAssertsTest(String args[])
    {
        super(args);

        // One measure per assert counter, matching the five values added to measureList below.
        setMeasureCount(5);
    }


    public void computeMeasures(Hashtable metricHash)
    {
        String  meName = "computeMeasures" ;

        meName = methodNameTemplate(meName);

        try
        {
            collectMetrics();
            // The hashtable passed in is ignored; the result of getData, called after
            // collectMetrics, replaces it.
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
                Hashtable assertHt = (Hashtable) srvrStatusHt.get(ipPlusPort);

                for(Iterator iter = assertHt.keySet().iterator(); iter.hasNext();){
                  String target = (String)iter.next();
                  Hashtable valueHt  = (Hashtable) assertHt.get(target);

                  if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(target)){
                    prevValueHT = (Hashtable) prevValueHT_WRAP.get(target);
                    prevAssertCounterList = (ArrayList) prevValueHT.get("prevAssertCounterList");
                  }else{
                    // no previous values for this target yet
                    prevValueHT = new Hashtable();
                    prevAssertCounterList = null;
                  }

                  ArrayList tmpList = (ArrayList)valueHt.get("asserts");

                  // Only a list of exactly five counters is used; any other size skips the target
                  // without reporting and without updating its stored counters.
                  if(tmpList != null && tmpList.size() == 5){
                    double regularAsserts = 0.0;
                    double warningAsserts = 0.0;
                    double msgAsserts = 0.0;
                    double userAsserts = 0.0;
                    double rolloversAsserts = 0.0;

                    if(prevAssertCounterList != null && prevAssertCounterList.size() > 0){
                      double tmpRegularAsserts = getDoubleValue(String.valueOf(tmpList.get(0)));
                      double tmpWarningAsserts = getDoubleValue(String.valueOf(tmpList.get(1)));
                      double tmpMsgAsserts = getDoubleValue(String.valueOf(tmpList.get(2)));
                      double tmpUserAsserts = getDoubleValue(String.valueOf(tmpList.get(3)));
                      double tmpRolloversAsserts = getDoubleValue(String.valueOf(tmpList.get(4)));

                      double prevRegularAsserts = getDoubleValue(String.valueOf(prevAssertCounterList.get(0)));
                      double prevWarningAsserts = getDoubleValue(String.valueOf(prevAssertCounterList.get(1)));
                      double prevMsgAsserts = getDoubleValue(String.valueOf(prevAssertCounterList.get(2)));
                      double prevUserAsserts = getDoubleValue(String.valueOf(prevAssertCounterList.get(3)));
                      double prevRolloversAsserts = getDoubleValue(String.valueOf(prevAssertCounterList.get(4)));

                      // Example: regular asserts going from 100 to 130 with timeSinceLastTest 10
                      // give 3.0 per second.
                      regularAsserts = getDiff(tmpRegularAsserts, prevRegularAsserts);
                      warningAsserts = getDiff(tmpWarningAsserts, prevWarningAsserts);
                      msgAsserts = getDiff(tmpMsgAsserts, prevMsgAsserts);
                      userAsserts = getDiff(tmpUserAsserts, prevUserAsserts);
                      rolloversAsserts = getDiff(tmpRolloversAsserts, prevRolloversAsserts);

                      ArrayList measureList = new ArrayList();
                      measureList.add(new Double(regularAsserts));
                      measureList.add(new Double(warningAsserts));
                      measureList.add(new Double(msgAsserts));
                      measureList.add(new Double(userAsserts));
                      measureList.add(new Double(rolloversAsserts));
                      printOut(meName + " Descriptor :: none , measureList :: " + measureList);
                      addNewMeasure(measureList);
                    }else if(prevAssertCounterList == null || prevAssertCounterList.size() == 0){
                      ArrayList measureList = new ArrayList();
                      measureList.add(new Double(-5.0));
                      measureList.add(new Double(-5.0));
                      measureList.add(new Double(-5.0));
                      measureList.add(new Double(-5.0));
                      measureList.add(new Double(-5.0));
                      printOut(meName + " Descriptor :: none , prev list is zero or null, measureList :: " + measureList);
                      addNewMeasure(measureList);
                    }
                    // A clone is stored so the kept counters are a separate list from the one
                    // inside getData's result.
                    prevAssertCounterList = (ArrayList) tmpList.clone();
                    prevValueHT.put("prevAssertCounterList" , prevAssertCounterList);
                    prevValueHT_WRAP.put(target, prevValueHT);
                  }
                }
              }
            }
        }
        catch ( Exception e )
        {
            // An exception, such as a cast failure on data of an unexpected shape, ends the whole
            // call; targets handled earlier keep their updated counters.
            printOutStackTrace(meName + " MongoCluBase Exception while getting memory measures. ",e);
        }
    }

    /**
     * Parses one counter. An unparsable value is logged and returned as -5.0, which getDiff then
     * rejects; this includes the text "null" that String.valueOf produces for a null entry.
     */
    private double getDoubleValue(String value){
      String meName = "getDoubleValue";
      meName = methodNameTemplate(meName);
      double result =  -5.0;

      try{
        result = Double.parseDouble(value);
      }catch(Exception e){
        printOutStackTrace(meName + " MongoCluConnTest Exception while get double value. ",e);
      }
     return result;
   }

    /**
     * getDiff - Returns the difference between current value and prev value,
     * per second when the time since the last test is known; -5.0 if invalid or negative.
     */
    public double getDiff(double currentVal,double prevVal)
    {
        double diff = -5.0;
        if( currentVal >= 0.0 && prevVal >= 0.0 ){
          diff = currentVal - prevVal;

          // With timeSinceLastTest at 0 or below, the raw difference is returned unscaled.
          if ( timeSinceLastTest > 0 )
          {
              diff /= timeSinceLastTest;
          }

         // A counter that fell, e.g. from 80 to 50 after a reset, gives a negative difference and
         // is reported as -5.0 instead.
         if ( diff < 0.0 )
         {
             diff = -5.0;
          }
       }

       return diff;
    }

}
