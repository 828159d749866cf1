/*
 * Publishes fan sensor readings. Each computeMeasures call triggers the shared, throttled
 * collection, then reads the list stored in totalHash for reportingName and takes its third table,
 * the fan sensors. Each sensor becomes a measure named after it, made of a numeric status code and
 * its reading.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SolaceFanSensorTest extends SolaceEnvironmentBase
{

	/**
	 * Makes the no-data message go to the error log only once per instance.
	 */
	private boolean isFirst = true;
	
	public SolaceFanSensorTest(String[] as)
	{
		super(as);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable monitorTimesMap)
	{
		try
		{			
			collectMetrics();	

			// This may be data stored earlier or by another instance with the same reportingName,
			// since collectMetrics skips collecting inside the throttle window.
			ArrayList totalArr = (ArrayList)totalHash.get(reportingName);
			
			printOut("totalArr ==>"+ totalArr);
			
			if(totalArr == null || totalArr.size() == 0)
			{
				if(isFirst)
				{
					logToErrorFile("Info", "[SolaceFanSensorTest] No fan sensor related measures available in", targetHost);
					isFirst = false;
				}
				return;
			}
			
			if(totalArr != null && totalArr.size() > 0)
			{				
				// Cleared once the first readings arrive; until then the constructor's true value
				// stays in place.
				isNewDynamicInfoTest = false;
				
				// Index 2 is the fan table because getValList always adds volt, temp and fan in
				// that order.
				Hashtable fanSensorHash = (Hashtable)totalArr.get(2);
				Enumeration e = fanSensorHash.keys();
				while(e.hasMoreElements())
				{
					String name = (String)e.nextElement();
					
					ArrayList tempArr = (ArrayList)fanSensorHash.get(name);
					String status = (String)tempArr.get(0);
					String value = (String)tempArr.get(1);
					
					// Status is coded as a number: missing or "-" gives 2, "OK" in any case gives
					// 1, and anything else, such as "Failed", gives 0; a value of "-" later
					// becomes -5 via getDoubleValue.
					if(status == null || status.trim().length() == 0 || status.equals("-"))
					{
						status = "2";
					}
					else if(status.equalsIgnoreCase("OK"))
					{
						status = "1";
					}
					else
					{
					   status = "0";
					}
					
					double statusValue = getDoubleValue(status);
					double valueValue = getDoubleValue(value);
					
					ArrayList list = new ArrayList();
					list.add(new Double(statusValue));
					list.add(new Double(valueValue));
					
					System.out.println("Info ==>" + name + " MeasureList ==>" + list);
					
					addNewMeasure(name, list);
				}
			}
			else
			{
				if(isFirst)
				{
					logToErrorFile("Info", "[SolaceFanSensorTest] No uptime related measures available in", targetHost);
					isFirst = false;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	
	public static void main(String[] args)
	{
		new SolaceFanSensorTest(args).computeMeasures(new Hashtable());	
	}
	
}
