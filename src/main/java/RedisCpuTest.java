/*
 * Computes a Redis CPU-usage percentage and reports it together with the CPU metrics it is derived
 * from. The constructor loads, from the INI configuration, static tables that map metric names to
 * measure subjects and subjects to list positions for the CPU and SERVER sections. Each
 * computeMeasures call fetches CPU metrics and adds up their times, fetches server metrics for the
 * uptime, and compares both with the readings kept from the previous call. The percentage is the
 * CPU-time increase over the uptime increase, so one object must be reused across calls, as main
 * does every two minutes.
 */
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

public class RedisCpuTest extends RedisBase {

	/**
	 * Section names passed to getMetrics: the CPU section supplies the CPU times, the SERVER
	 * section the uptime.
	 */
	private static final String REDIS_CPU_COMMAND = "CPU";
	private static final String REDIS_SERVER_COMMAND = "SERVER";

	private static final String cpuIndexSubject = "REDIS_CPU_MEASURE_INDEX";
	private static final String ServerIndexSubject = "REDIS_CPU_CAL_INDEX";
	private static final String cpuIameSubject = "REDIS_CPU_MEASURE";
	private static final String serverNameSubject ="REDIS_CPU_CAL";

	/**
	 * Static, so every instance shares these lookup tables and each constructor call replaces
	 * them.
	 */
	private static Hashtable cpuMeasureIndexTable = new Hashtable();
	private static Hashtable serverMeasureIndexTable= new Hashtable();
	private static Hashtable cpuMeasureNameTable = new Hashtable();
	private static Hashtable serverMeasureNameTable= new Hashtable();
	private static ArrayList cpuRedisNameList = new ArrayList();
	private static ArrayList  serverRedisNameList=new ArrayList();
	
	/**
	 * Readings kept from the previous computeMeasures call; both start at zero, so the first cycle
	 * measures from the Redis start.
	 */
	double previousuptimeSecs= 0.0; 
	double previousTotaltime = 0.0;
	/**
	 * INI modification time captured at construction; the two getters reload their lookups when
	 * the file's time is later than this.
	 */
	private long lastModifiedTime=0;

	private static final boolean isInfoBased = false;

	public RedisCpuTest(String[] args) {
		super(args);
		try {
			needAgentlessDD = true;
			logger.info("{} Initializing RedisCpuTest ...", logPrefix);
			setMeasureCount(measureCount);
			cpuMeasureIndexTable = getIndexTable(cpuIndexSubject);
			cpuMeasureNameTable = getNameTable(cpuIameSubject);
			cpuRedisNameList = getNameList(cpuIameSubject);
			

			serverMeasureIndexTable = getIndexTable(ServerIndexSubject);
			serverMeasureNameTable = getNameTable(serverNameSubject);
			serverRedisNameList= getNameList(serverNameSubject);
			lastModifiedTime =getModifiedTime();
			logger.info("{} RedisCpuTest initialized successfully", logPrefix);
		} catch (Exception e) {
			logger.warn("{} Exception while initializing RedisCpuTest",logPrefix, e);
		}
	}

	public void computeMeasures(Hashtable testTable) {
		try {
			logger.debug("{} - {}", logPrefix, testStart);
			// Starts from the default list; it is replaced below when the CPU lookup returns a
			// non-empty list.
			ArrayList measures = finalMeasures(measureCount);
			String metrics = getMetrics(REDIS_CPU_COMMAND);
			if (metrics != null && metrics.length() > 0) {
				Hashtable parsedMetrics = parseMetrics(metrics, isInfoBased);
				double totalCpuTime = 0.0;
				ArrayList redisCPUMeasures = getRedisCPUMeasures(parsedMetrics, cpuIameSubject,
						cpuIndexSubject, cpuMeasureIndexTable, cpuMeasureNameTable, cpuRedisNameList, lastModifiedTime);

				if (redisCPUMeasures.size() > 0) {
					measures = redisCPUMeasures;
					// Index 0 is skipped because that slot is later overwritten with the computed
					// percentage; the remaining slots hold CPU times, which are added up.
					for (int i = 1; i < redisCPUMeasures.size(); i++) {
						totalCpuTime = totalCpuTime + (Double) redisCPUMeasures.get(i);
					}
				}
				
				metrics = getMetrics(REDIS_SERVER_COMMAND);
				parsedMetrics = parseMetrics(metrics, isInfoBased);
				ArrayList redisServerMeasure= getRedisServerMeasure(parsedMetrics,serverNameSubject , ServerIndexSubject,
						serverMeasureIndexTable, serverMeasureNameTable,serverRedisNameList,lastModifiedTime);
				
				
				// Slot 0 of the two-slot server list is the uptime. If the server section parses
				// empty the getter returns null, so this line throws into the outer catch and no
				// measure is added that cycle.
				Double newUptimeSecs = (Double)redisServerMeasure.get(0);
				Double serverValue = (Double)redisServerMeasure.get(1);
				double cpuPercent = 0.0;
				double spareA=0.0;
				double spareB=0.0;
				
				
				logger.debug("{} Previous Redis uptime in seconds = {}",logPrefix, previousuptimeSecs);
			    logger.debug("{} New Redis uptime in seconds = {}",logPrefix, newUptimeSecs);
			    
				// Rising uptime gives the seconds elapsed since the last call. A lower value is
				// taken as a restart, so the whole new uptime counts. An unchanged value gives
				// zero and resets the stored uptime to 0.0, so the next call counts the full
				// uptime.
				if (newUptimeSecs > previousuptimeSecs) {
					spareA = newUptimeSecs - previousuptimeSecs;
					previousuptimeSecs = newUptimeSecs;
					logger.debug("{} Difference of Redis uptime in seconds = {}", logPrefix, spareA);
				} else if (newUptimeSecs < previousuptimeSecs) {
					spareA = newUptimeSecs;
					previousuptimeSecs = newUptimeSecs;
				} else {
					spareA = 0.0;
					previousuptimeSecs = 0.0;
				}
				
				logger.debug("{} Previous Total CPU time in seconds = {}",logPrefix, previousTotaltime);
			    logger.debug("{} New Total CPU time in seconds = {}",logPrefix, totalCpuTime);
			    
				// Same rule for CPU time, except that an unchanged total keeps the stored value
				// instead of resetting it.
				if (totalCpuTime > previousTotaltime) {
					spareB = totalCpuTime - previousTotaltime;
					previousTotaltime = totalCpuTime;
					logger.debug("{} difference of Total CPU time in seconds = {}",logPrefix, spareB);
				} else if (totalCpuTime < previousTotaltime) {
					spareB = totalCpuTime;
					previousTotaltime = totalCpuTime;
				} else {
					spareB = 0.0;
					previousTotaltime = totalCpuTime;
				}

				// Example: uptime goes from 100 to 160 (spareA 60) and CPU time from 10 to 13
				// (spareB 3), giving 100 * 3 / 60 = 5.0 percent. If either difference is zero the
				// percentage stays 0.0.
				if (spareB > 0.0 && spareA > 0.0) {
					cpuPercent = 100 * (spareB / spareA);
				}
				// Formatting the cpuPercent number upto 2 decimal points
				cpuPercent = new Double(new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT)).format(cpuPercent));
				// Locale.ROOT above keeps "." as the decimal separator so the formatted text
				// parses back into a Double; the result then takes slot 0, ahead of the CPU times.
				measures.set(0, cpuPercent);
				
				addNewMeasure(measures);
				logger.info("{} The ArrayList  measure contains = {}", logPrefix, measures);

			} else {
				
				measures = finalMeasures(measureCount);
				addNewMeasure(measures);
				logger.info(
						"{} Redis CPU Details is null or empty, hence sending -5 values for all measures ",
						logPrefix);
			}

		} catch (Exception e) {
			logger.warn("{} Exception occured in computeMeasures method {}",logPrefix, e);
		} finally {
			logger.debug("{} - {}", logPrefix, testEnd);
		}

	}

	/**
	 * Fills a list of measureCount defaults from parsed sections: metricObject maps each section
	 * name to a Hashtable of metric name to value, and a metric is used only if redisNameList
	 * contains it. Its position comes in two steps: measureNameTable gives the measure subject for
	 * the name, and measureIndexTable gives that subject's index.
	 */
	public ArrayList getRedisCPUMeasures(Hashtable metricObject, String measureSubject, String indexSubject,
			Hashtable measureIndexTable, Hashtable measureNameTable, ArrayList redisNameList, long lastModified) {

		double total = 0;
		ArrayList measures = finalMeasures(measureCount);

		if (metricObject == null || metricObject.size() == 0) {
			logger.debug("{} [getRedisCPUMeasures]  metricObject is null or empty ,thus returning null", logPrefix);
			return measures;
		}
		try {

			// checking ini file is modifed or not , if modified then reload the INI or else not reload the ini

			long newModifiedTime = getModifiedTime();
			// A newer INI file reloads the configuration and rebuilds the three lookups before the
			// scan below uses them.
			if ((newModifiedTime - lastModified) > 0) {
				updateINIFileObject();
				measureIndexTable = getIndexTable(indexSubject);
				measureNameTable = getNameTable(measureSubject);
				redisNameList = getNameList(measureSubject);
			}
			logger.debug("{} metricObject : {}", logPrefix, metricObject);
			logger.debug("{} measureIndexTable : {}",logPrefix, measureIndexTable);
			logger.debug("{} measureNameTable  : {}", logPrefix, measureNameTable);
			logger.debug("{} redisNameList     : {}", logPrefix, redisNameList);

			// Hashtable's key enumeration also implements Iterator
			Iterator keys = (Iterator) metricObject.keys();

			while (keys.hasNext()) {
				String metricKey = (String) keys.next();
				Hashtable metricTable = null;
				try {
					metricTable = (Hashtable) metricObject.get(metricKey);
					logger.debug("{} [getRedisCPUMeasures] The Metric key and value table is : {}",logPrefix, metricTable);
				} catch (Exception e) {
					logger.warn("{} [getRedisCPUMeasures] Exception occured while fetching the values from testTable {}",logPrefix, e);
				}

				if (metricTable != null && metricTable.size() > 0) {
					Iterator metricKeys = (Iterator) metricTable.keys();
					while (metricKeys.hasNext()) {
						String metricName = (String) metricKeys.next();
						Object value = null;
						try {
							value = metricTable.get(metricName);
						} catch (Exception e) {
							logger.warn("{} [getRedisCPUMeasures] Exception occured while getting fetching the values from metricTable {}",logPrefix, e);
						}

						if (redisNameList.contains(metricName)) {

							// This lookup sits outside the inner try, so a name missing from
							// either table throws to the outer catch, which stops the scan and
							// returns the slots filled so far.
							int index = Integer.parseInt(measureIndexTable
									.get((String) measureNameTable.get(metricName)).toString());
							try {
								// A value that does not parse as a double is logged and its slot
								// keeps the default.
								double parsedValue = Double.parseDouble(value.toString());
								total = total + parsedValue;
								measures.set(index, parsedValue);
								logger.debug("{} [getRedisCPUMeasures] index : {} ==> metric name : {} value: {}",logPrefix, index, metricName, parsedValue);
							} catch (Exception e) {
								logger.warn("{} [getRedisCPUMeasures] Exception occured while parsing String to Double {}",logPrefix, e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception occered in [getRedisCPUMeasures] {}",logPrefix, e);
		}
		return measures;
	}
	
	/**
	 * Same lookup as getRedisCPUMeasures but into a two-slot list, which computeMeasures reads as
	 * the uptime at index 0 and a second server value at index 1; an index of 2 or more fails at
	 * set and is logged. When metricObject is null or empty this returns null rather than
	 * defaults.
	 */
	public ArrayList getRedisServerMeasure(Hashtable metricObject, String measureSubject, String indexSubject,
			Hashtable measureIndexTable, Hashtable measureNameTable, ArrayList redisNameList, long lastModified) {

		ArrayList measures = finalMeasures(2);

		if (metricObject == null || metricObject.size() == 0) {
			logger.debug("{} [getRedisServerMeasure]  metricObject is null or empty ,thus returning null", logPrefix);
			return null;
		}
		try {

			// checking ini file is modifed or not , if modified then reload the INI or else not reload the ini

			long newModifiedTime = getModifiedTime();
			if ((newModifiedTime - lastModified) > 0) {
				serverMeasureIndexTable = getIndexTable(indexSubject);
				serverMeasureNameTable = getNameTable(measureSubject);
				serverRedisNameList = getNameList(measureSubject);
			}
			logger.debug("{} metricObject : {}", logPrefix, metricObject);
			logger.debug("{} measureIndexTable : {}",logPrefix, measureIndexTable);
			logger.debug("{} measureNameTable  : {}", logPrefix, measureNameTable);
			logger.debug("{} redisNameList     : {}", logPrefix, redisNameList);

			Iterator keys = (Iterator) metricObject.keys();

			while (keys.hasNext()) {
				String metricKey = (String) keys.next();
				Hashtable metricTable = null;
				try {
					metricTable = (Hashtable) metricObject.get(metricKey);
					logger.debug("{} [getRedisServerMeasure] The Metric key and value table is : {}",logPrefix, metricTable);
				} catch (Exception e) {
					logger.warn("{} [getRedisServerMeasure] Exception occured while fetching the values from testTable ",logPrefix, e);
				}

				if (metricTable != null && metricTable.size() > 0) {
					Iterator metricKeys = (Iterator) metricTable.keys();
					while (metricKeys.hasNext()) {
						String metricName = (String) metricKeys.next();
						Object value = null;
						try {
							value = metricTable.get(metricName);
						} catch (Exception e) {
							logger.warn("{} [getRedisServerMeasure] Exception occured while getting fetching the values from metricTable ",logPrefix, e);
						}

						if (redisNameList.contains(metricName)) {
							
							
							int index = Integer.parseInt(measureIndexTable
									.get((String) measureNameTable.get(metricName)).toString());
							
							try {
								double parsedValue = Double.parseDouble(value.toString());
								measures.set(index, parsedValue);
								logger.debug("{} [getRedisServerMeasure] index : {} ==> metric name : {} value: {}",logPrefix, index, metricName, parsedValue);
							} catch (Exception e) {
								logger.warn("{} [getRedisServerMeasure] Exception occured while parsing String to Double",logPrefix, e);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception occered in [getRedisServerMeasure] ",logPrefix, e);
		}
		return measures;
	}

	public static void main(String args[]) throws InterruptedException
	{
		RedisCpuTest test = new RedisCpuTest(args);
		while(true)
		{
		test.computeMeasures(new Hashtable());
		// Sleeps 120000 ms, two minutes, between cycles; the same object carries the previous
		// uptime and CPU time from one cycle to the next.
		Thread.sleep(120000);
		}
	}

}
