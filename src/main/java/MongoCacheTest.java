/*
 * Derives cache usage figures for each target under serverStatus from an eight-element "cache"
 * list. These are the current and configured sizes, the used and dirty shares of the configured
 * maximum, per-second rates of six page and byte values, and a page fault rate taken from
 * "extra_info". The first complete pass reads the version, storage engine and page size from the
 * target data. Versions below 3.2 end every call after an occasional info log. Each target's
 * derived values and page fault count are kept in prevValueHT_WRAP under the target name and
 * compared on the next call, so rates need repeated calls on the same instance.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class MongoCacheTest  extends MongoDBBase
{

    /**
     * Stays true until a call walks a non-empty serverStatus to the end; any return before that
     * leaves version, engine and page size to be read again.
     */
    private boolean isFirstTime = true;
    private String engineType = "";
    /**
     * Major and minor version from the first pass; once isFirstTime is false, later calls compare
     * against it without rereading.
     */
    private double versionNumber = 1.0;
    /**
     * Bytes per page, used to turn page counts into sizes; while it stays 0.0, the page-based
     * sizes remain 0.0.
     */
    private double pageSize = 0.0;
    /**
     * Throttles the version message. It is logged when the counter is 0 or above 3, then the
     * counter is reset and incremented, so across repeated old-version calls the message appears
     * on the 1st, 5th, 9th call and so on.
     */
    private int msgLogCounter = 0;
    /**
     * The six derived values kept from the last call for the current target, in the order of
     * cacheBytesList.
     */
    private ArrayList prevMetricsList= new ArrayList();

    /**
     * Page fault count from the last call for the current target, or -5.0 when none is known.
     */
    double prevPageFaults = -5.0;

    /**
     * Maps each target name to a hashtable holding its "prevMetricsList" and "prevPageFaults"
     * entries.
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT = new Hashtable();


    public static void main( String args[] )
    {
        MongoCacheTest test = new MongoCacheTest(args);
        test.computeMeasures(new Hashtable());
    }


    public MongoCacheTest(String args[])
    {
        super(args);

        // Passes back the measureCount the base class already holds, so the number of measures,
        // and whether the page fault rate is included, comes from there.
        setMeasureCount(measureCount);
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

            Hashtable serverStatus = (Hashtable) metricHash.get("serverStatus");

            // An empty or missing serverStatus returns before isFirstTime is cleared.
            if(serverStatus == null || serverStatus.size() == 0){
              return;
            }else{
              Set it = serverStatus.keySet();

              for(Iterator iterServer = it.iterator(); iterServer.hasNext();)
              {
                String ipPlusPort = (String)iterServer.next();
                Hashtable serverStatusIPHT = (Hashtable) serverStatus.get(ipPlusPort);


                for(Iterator iter = serverStatusIPHT.keySet().iterator(); iter.hasNext();){
                  String target = (String)iter.next();
                  Hashtable targetMetricsHT  = (Hashtable) serverStatusIPHT.get(target);

                  if(!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(target)){
                    prevValueHT = (Hashtable) prevValueHT_WRAP.get(target);
                    prevMetricsList = (ArrayList) prevValueHT.get("prevMetricsList");
                    // The value is stored as an autoboxed double when the target was last
                    // processed, so this cast matches.
                    prevPageFaults = (Double)prevValueHT.get("prevPageFaults");
                  }else{
                    // no previous values for this target yet
                    prevValueHT = new Hashtable();
                    prevMetricsList = null;
                    prevPageFaults = -5.0;
                  }

                  if(isFirstTime){
                    if(targetMetricsHT.containsKey("version")){
                      String tmpStr = (String)targetMetricsHT.get("version");
                      engineType = (String)targetMetricsHT.get("storageEngine");

                      if(tmpStr != null && tmpStr.length() > 0){
                        tmpStr = tmpStr.substring(0 , tmpStr.lastIndexOf("."));
                        try{
                          versionNumber = Double.parseDouble(tmpStr);
                        }catch(Exception e){
                          isFirstTime = true;
                          return;
                        }
                      }

                      // A page size that fails to parse is logged, the previous pageSize is kept,
                      // and processing continues.
                      tmpStr = (String)targetMetricsHT.get("pageSize");
                      if(tmpStr != null && tmpStr.length() > 0){
                        try{
                          pageSize = Double.parseDouble(tmpStr);
                        }catch(Exception e){
                          printOutStackTrace(meName + " MongoCluConnTest Exception while get pageSize. ",e);
                        }

                      }
                    }else{
                      isFirstTime = true;
                      return;
                    }
                  }

                  // The return ends the whole call for all remaining targets. Since isFirstTime is
                  // not cleared, the version is read again on the next call.
                  if(versionNumber< 3.2){
                    if(msgLogCounter > 3 || msgLogCounter == 0){
                      logToErrorFile("INFO :", entity + " support from Mongo Database version 3.2 onwards ",
                      "targetHost:" + targetHost + " reportingName :" + reportingName);
                      msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                  }

                  double pagesMB = 0.0;
                  double pagesDirtyMB = 0.0;
                  double cacheUsedPct = 0.0;
                  double cacheDirtyPct = 0.0;
                  double cacheUsedMB = 0.0;
                  double cacheDirtyMB = 0.0;
                  double maxBytesConfiguredMB = 0.0;
                  double totalCacheSize = 0.0;
                  double cacheBytesReadIntCache = 0.0;

                  ArrayList cacheList = (ArrayList)targetMetricsHT.get("cache");

                    // Indices 0 to 7 are read, so a non-empty list is expected to hold at least
                    // eight entries. A target without the list is skipped, and its stored values
                    // are not updated.
                    if(cacheList != null && cacheList.size() > 0){

                          double bytesCurrentlyInTheCache = getDoubleValue(String.valueOf(cacheList.get(0)));
                          double maxBytesConfigured = getDoubleValue(String.valueOf(cacheList.get(1)));
                          double modifiedPagesInTheCache = getDoubleValue(String.valueOf(cacheList.get(2)));
                          double dirtyPagesInTheCache = getDoubleValue(String.valueOf(cacheList.get(3)));
                          double pagesReadIntoCache = getDoubleValue(String.valueOf(cacheList.get(4)));
                          double trackedDirtyBytesInTheCache = getDoubleValue(String.valueOf(cacheList.get(5)));
                          // index 6 is parsed but not reported
                          getDoubleValue(String.valueOf(cacheList.get(6)));
                          double unmodifiedPagesInTheCache = getDoubleValue(String.valueOf(cacheList.get(7)));

                          // Despite the names, the extra division by 1024 below turns MB into GB.
                          // Example: 2147483648 configured bytes become 2048 MB and then 2.0; with
                          // 1610612736 bytes in the cache, pagesMB is 1.5 and cacheUsedPct is
                          // 75.0.
                          pagesDirtyMB = convertBytesToMB(trackedDirtyBytesInTheCache);
                          pagesMB = convertBytesToMB(bytesCurrentlyInTheCache);
                          maxBytesConfiguredMB = convertBytesToMB(maxBytesConfigured);

                          if(pagesDirtyMB > 0){
                            pagesDirtyMB = pagesDirtyMB / 1024;
                          }
                          if(pagesMB >0){
                            pagesMB = pagesMB / 1024;
                          }
                          if(maxBytesConfiguredMB >0){
                            maxBytesConfiguredMB = maxBytesConfiguredMB / 1024;
                          }

                          // A configured maximum that parsed to -5.0 is turned into 0.0 by
                          // convertBytesToMB and lands here. All size and percentage values are
                          // then reported as -5.0, and totalCacheSize stays 0.0.
                          if(maxBytesConfiguredMB <= 0.0){
                            cacheUsedPct = -5.0;
                            cacheDirtyPct = -5.0;
                            pagesMB = -5.0;
                            pagesDirtyMB = -5.0;
                            cacheUsedMB = -5.0;
                            cacheDirtyMB = -5.0;
                            cacheBytesReadIntCache = -5.0;
                          }else{
                            if(maxBytesConfiguredMB > 0.0){
                              cacheUsedPct = (pagesMB/maxBytesConfiguredMB) * 100.0;
                              cacheDirtyPct = (pagesDirtyMB/maxBytesConfiguredMB) * 100.0;
                            }
                            // A count of pages, not bytes, multiplied by pageSize below. Example:
                            // 1000 pages with pageSize 4096 give 4096000 bytes, about 3.91 MB.
                            totalCacheSize = unmodifiedPagesInTheCache + modifiedPagesInTheCache;

                            if(pageSize > 0){
                              cacheUsedMB = totalCacheSize * pageSize;
                              cacheDirtyMB = dirtyPagesInTheCache * pageSize;
                              cacheBytesReadIntCache = pagesReadIntoCache * pageSize;

                              cacheUsedMB = convertBytesToMB(cacheUsedMB);
                              cacheDirtyMB = convertBytesToMB(cacheDirtyMB);
                              cacheBytesReadIntCache = convertBytesToMB(cacheBytesReadIntCache);

                            }
                          }

                          // values kept for the rate calculation of the next run
                          ArrayList cacheBytesList = new ArrayList();
                          // The order here must match the indices read from prevMetricsList on the
                          // next call.
                          cacheBytesList.add(new Double(cacheUsedMB));
                          cacheBytesList.add(new Double(cacheDirtyMB));
                          cacheBytesList.add(new Double(cacheBytesReadIntCache));
                          cacheBytesList.add(new Double(totalCacheSize));
                          cacheBytesList.add(new Double(dirtyPagesInTheCache));
                          cacheBytesList.add(new Double(pagesReadIntoCache));

                          double cacheUsedMBRate = -5.0;
                          double cacheDirtyMBRate = -5.0;
                          double cacheBytesReadIntCacheRate = -5.0;
                          double totalCacheSizeRate = -5.0;
                          double dirtyPagesInTheCacheRate = -5.0;
                          double pagesReadIntoCacheRate = -5.0;

                          if(cacheBytesList != null && cacheBytesList.size() > 0){
                            // Without stored values for this target, the six rates stay at -5.0.
                            if(prevMetricsList != null && prevMetricsList.size() > 0){
                              // getDoubleVal turns a null entry into 0.0.
                              double prevCacheUsedMB = getDoubleVal((Double)prevMetricsList.get(0));
                              double prevCacheDirtyMB = getDoubleVal((Double)prevMetricsList.get(1));
                              double prevCacheBytesReadIntCacheMB = getDoubleVal((Double)prevMetricsList.get(2));
                              double prevTotalCacheSize = getDoubleVal((Double)prevMetricsList.get(3));
                              double prevDirtyPagesInTheCache = getDoubleVal((Double)prevMetricsList.get(4));
                              double prevPagesReadIntoCache = getDoubleVal((Double)prevMetricsList.get(5));

                              // getDiff gives -5.0 for a decrease, and perSecCalc turns any
                              // negative value into 0.0, so a drop is reported as a rate of 0.0.
                              // Example: cacheUsedMB rising from 100 to 160 with timeSinceLastTest
                              // 30 gives 2.0 MB per second.
                              cacheUsedMBRate = getDiff(cacheUsedMB , prevCacheUsedMB);
                              cacheDirtyMBRate = getDiff(cacheDirtyMB , prevCacheDirtyMB);
                              cacheBytesReadIntCacheRate = getDiff(cacheBytesReadIntCache,prevCacheBytesReadIntCacheMB);
                              totalCacheSizeRate = getDiff(totalCacheSize,prevTotalCacheSize);
                              dirtyPagesInTheCacheRate = getDiff(dirtyPagesInTheCache,prevDirtyPagesInTheCache);
                              pagesReadIntoCacheRate = getDiff(pagesReadIntoCache,prevPagesReadIntoCache);


                              cacheUsedMBRate = perSecCalc(cacheUsedMBRate);
                              cacheDirtyMBRate = perSecCalc(cacheDirtyMBRate);
                              cacheBytesReadIntCacheRate = perSecCalc (cacheBytesReadIntCacheRate);
                              totalCacheSizeRate = perSecCalc(totalCacheSizeRate);
                              dirtyPagesInTheCacheRate = perSecCalc(dirtyPagesInTheCacheRate);
                              pagesReadIntoCacheRate = perSecCalc(pagesReadIntoCacheRate);
                            }
                          }
                          // Cloned so the stored list is a separate list from cacheBytesList.
                          prevMetricsList = (ArrayList) cacheBytesList.clone();

                          ArrayList extra_infoList = (ArrayList) targetMetricsHT.get("extra_info");
                          double pageFaults = -5.0;

                          // Only a list of exactly two entries is read, with the page fault count
                          // at index 1; otherwise pageFaults stays -5.0.
                          if(extra_infoList != null && extra_infoList.size() > 0 && extra_infoList.size() == 2 ){
                            pageFaults = getDoubleValue((String) extra_infoList.get(1));
                          }

                          double pageFaluts_Rate = -5.0;

                          // On a target's first call prevPageFaults is -5.0, so getDiff returns
                          // -5.0 and perSecCalc makes it 0.0. This rate therefore reads 0.0 where
                          // the other rates read -5.0.
                          pageFaluts_Rate = getDiff(pageFaults, prevPageFaults);
                          pageFaluts_Rate = perSecCalc(pageFaluts_Rate);

                          prevPageFaults = pageFaults;

                          // State is saved only for targets that had a cache list, in step with
                          // the measures reported below.
                          prevValueHT.put("prevMetricsList" , prevMetricsList);
                          prevValueHT.put("prevPageFaults" , prevPageFaults);
                          prevValueHT_WRAP.put(target, prevValueHT);

                          // Order of the reported measures: sizes and percentages first, then the
                          // six rates, then the optional page fault rate.
                          ArrayList measureList = new ArrayList();
                          measureList.add(new Double(cacheUsedPct));
                          measureList.add(new Double(pagesMB));
                          measureList.add(new Double(cacheDirtyPct));
                          measureList.add(new Double(pagesDirtyMB));
                          measureList.add(new Double(maxBytesConfiguredMB));
                          measureList.add(new Double(cacheUsedMBRate));
                          measureList.add(new Double(cacheDirtyMBRate));
                          measureList.add(new Double(cacheBytesReadIntCacheRate));
                          measureList.add(new Double(totalCacheSizeRate));
                          measureList.add(new Double(dirtyPagesInTheCacheRate));
                          measureList.add(new Double(pagesReadIntoCacheRate));
                          // the page faults rate is only reported when more than 11 measures are configured
                          if(measureCount > 11){
                              measureList.add(new Double(pageFaluts_Rate));
                          }
                          printOut(meName + "DESCRIPTOR : none, measureList :: " + measureList);
                          addNewMeasure(measureList);
                    }
                }
              }
              isFirstTime = false;
            }
        }
        catch ( Exception e )
        {
            printOutStackTrace(meName + " MongoCluConnTest Exception while computeMeasure. ",e);
        }
    }

    /**
     * convertBytesToMB -  convert bytes to MB
     */
    private double convertBytesToMB(double bytes){
        // Negative input, such as the -5.0 parse marker, gives 0.0 rather than a negative size.
        double inMBUnit = 0.0;

        if(bytes >= 0.0){
          inMBUnit = (bytes/(1024*1024));
        }
        return inMBUnit;
    }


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
   * getDiff:  returns the difference between current and prev values,
   * or -5.0 when the prev value is negative or greater than the current value.
   */
  public double getDiff(double currentVal,double prevVal){
    double diff = -5.0;
    if( prevVal >=0 && currentVal >= prevVal){
      diff = currentVal - prevVal;
    }

    return diff;
  }

  /**
   * perSecCalc : calculate per second rate
   */
  public double perSecCalc(double diff){
    // Any negative diff, including the -5.0 marker, gives 0.0, as does a timeSinceLastTest of 0 or
    // less.
    double perSec = 0.0;

    if(diff >= 0 && timeSinceLastTest > 0.0){
      perSec = diff / timeSinceLastTest;
    }

    return perSec;
  }


  public double getDoubleVal(Double doubleObj){

    // A null Double gives 0.0, so a stored null counts as a previous value of zero.
    double value = 0.0;

    if(doubleObj != null){
      value = doubleObj.doubleValue();
    }

    return value;
  }
}
