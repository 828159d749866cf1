/*
 * Collects client network measures for each guest VM whose inside view is "wmi" or "tcp". It runs
 * a trace-path command, a Wi-Fi signal command and a ping-test command through getVmgTestResult.
 * The signal strength is mapped to a quality band, and nine values are reported with
 * addNewMeasure. The trace-path output and a masked copy of the Wi-Fi details are kept per guest
 * in two public tables, which freeTest clears. -5 is used throughout as the value for anything
 * unavailable.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class VmgClntMtrcTest extends VmgTestBase 
{
	
	/**
	 * Maps guest name to the trace-path output list, stored only when that list has at least two
	 * entries.
	 */
	public Hashtable localISP_ipDetails = new Hashtable(); //Local ISP Ip details per guest
	/**
	 * Maps guest name to the rebuilt Wi-Fi detail string, stored only when the signal strength
	 * parsed as zero or more.
	 */
	public Hashtable wifiSignalDDList = new Hashtable();
	public boolean debugOn = false;
	public VmgClntMtrcTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);
	}

	public void freeTest()
	{
		localISP_ipDetails = new Hashtable();
		wifiSignalDDList = new Hashtable();
	}
	/**
	 * Any other inside view leaves every command result null, so the trace-path check below
	 * returns before any measure is added.
	 */
	public void computeMeasuresFor(VmGuest vmg)
	{
		if(vmg==null || !vmg.isOperatingSystem(0))
			return;
		
		String guestName = getDescriptorToReport(vmg);
		if(guestName==null || guestName.trim().length() == 0)
			return;
		guestName = guestName.trim();

		String guestOSName = null;
		String Version = null;
		String servicePack = null;
		String guestOSNames = null;
		CommandInfo cmdInfoObj = null;
		ArrayList criticalEvtMtrcVal = null;
		ArrayList wifiSignalOutList = null;
		ArrayList measOutList = null;		
		double wifiQuality = -5;
		double signalStrength = -5;
		double PingTest1 = -5;
		double PingTest2 = -5;
		double PingTest3 = -5;
		double PingTest4 = -5;
		double PingTest5 = -5;
		double PingTest6 = -5;

		// Trace path
		cmdInfoObj = VmCommands.getIpFromTracePathCmd(vmg);
		if((vmg.getInsideView().equalsIgnoreCase("wmi") || vmg.getInsideView().equalsIgnoreCase("tcp")) && vmg.isOperatingSystem(0))
		{
			criticalEvtMtrcVal = getVmgTestResult(vmg,cmdInfoObj);
			if(debugOn)
				System.out.println("[VmgClntMtrcTest] IPOutputList =>"  + criticalEvtMtrcVal + " for the command =>"  + cmdInfoObj.getCommand());						
		}
		
		// With fewer than two trace-path entries the guest gets no measure at all, including no
		// Wi-Fi or ping values.
		if(criticalEvtMtrcVal == null || criticalEvtMtrcVal.size() < 2)
		{
			System.out.println("No IP Found in trace path. Hence it is return..");
			return;
		}
			
		localISP_ipDetails.put(guestName,criticalEvtMtrcVal);
		
		// Wi-Fi Details
		cmdInfoObj = VmCommands.getWifiSignalInfoCmd(vmg);	
		if((vmg.getInsideView().equalsIgnoreCase("wmi") || vmg.getInsideView().equalsIgnoreCase("tcp")) && vmg.isOperatingSystem(0))
		{
			wifiSignalOutList = getVmgTestResult(vmg,cmdInfoObj);
			if(debugOn)
				System.out.println("[VmglogonDetTest] wifiSignalOutList =>"  + wifiSignalOutList + " for the command =>"  + cmdInfoObj.getCommand());
			
		}
		if(wifiSignalOutList == null || wifiSignalOutList.size() <= 0)
		{
			signalStrength =-5;
			wifiQuality = -5;
		}
		else
		{
			String temp=(String)wifiSignalOutList.get(0);
			if(temp != null && temp.trim().length() > 0)
			{
				ArrayList strs = myTokenizer(temp,"~!~");
				// At least ten "~!~" fields are needed; with fewer, both signal strength and
				// quality stay at -5.
				if(strs != null && strs.size() >= 10)
				{
					String Signal = (String)strs.get(0);
					String RxR = (String)strs.get(1);
					String TxR = (String)strs.get(2);
					String Radio_Type = (String)strs.get(3);
					String WIFI_Mode = (String)strs.get(4);
					String Authentication = (String)strs.get(5);
					String Cipher = (String)strs.get(6);
					String Channel = (String)strs.get(7);
					String RxRate = (String)strs.get(8);
					String TxRate = (String)strs.get(9);
					
					// The first three fields are reported as -5 and the signal value is dropped,
					// so the stored string holds twelve fields starting with the receive value.
					temp = "-5~!~-5~!~-5~!~" + RxR + "~!~" + TxR + "~!~" + Radio_Type + "~!~" + WIFI_Mode + "~!~" + Authentication + "~!~" + Cipher + "~!~" + Channel + "~!~" + RxRate + "~!~" + TxRate;
					
					try
					{
						signalStrength = getDoubleValue(Signal);	
					}
					catch(NumberFormatException NFE)
					{
						System.out.println("[VmClntMtrcTest] signalStrength raising an exception. hence signal strength is 0.");
						signalStrength = -5;
					}
					// A signal that fails to parse is set to -5, so its details are not stored.
					if(signalStrength >=0)
					{
						wifiSignalDDList.put(guestName,temp);
					}
					// The quality bands are 0 for zero, 1 up to 25, 2 up to 50, 3 up to 75 and 4
					// above 75; for example 60 gives 3, and a negative value leaves -5.
					if (signalStrength == 0)
					{
						wifiQuality = 0;
					}
					if (signalStrength > 0 && signalStrength <= 25)
					{
						wifiQuality = 1;
					}
					if (signalStrength > 25 && signalStrength <= 50)
					{
						wifiQuality = 2;
					}
					if (signalStrength > 50 && signalStrength <= 75)
					{
						wifiQuality = 3;
					}
					if (signalStrength > 75)
					{
						wifiQuality = 4;
					}
						
				}
			}					
		}
					
		// Ping Tests
		
		cmdInfoObj =  VmCommands.getPingTestCmd(vmg);
		
		if((vmg.getInsideView().equalsIgnoreCase("wmi") || vmg.getInsideView().equalsIgnoreCase("tcp")) && vmg.isOperatingSystem(0))
		{
			measOutList = getVmgTestResult(vmg,cmdInfoObj);
			if(debugOn)
				System.out.println("[VmglogonDetTest] wifiSignalOutList =>"  + wifiSignalOutList + " for the command =>"  + cmdInfoObj.getCommand());
			
		}
		
		// Each of the first six results is cast to Double; fewer than six results leave all ping
		// values at -5.
		if(measOutList != null && measOutList.size() >= 6)
		{
			Double dblForPingTest1 = (Double)measOutList.get(0);
			if(dblForPingTest1 != null)
			{
				PingTest1 = dblForPingTest1.doubleValue();
			}
			Double dblForPingTest2 = (Double)measOutList.get(1);
			if(dblForPingTest2 != null)
			{
				PingTest2 = dblForPingTest2.doubleValue();
			}
			Double dblForPingTest3 = (Double)measOutList.get(2);
			if(dblForPingTest3 != null)
			{
				PingTest3 = dblForPingTest3.doubleValue();
			}
			Double dblForPingTest4 = (Double)measOutList.get(3);
			if(dblForPingTest4 != null)
			{
				PingTest4 = dblForPingTest4.doubleValue();
			}
			Double dblForPingTest5 = (Double)measOutList.get(4);
			if(dblForPingTest5 != null)
			{
				PingTest5 = dblForPingTest5.doubleValue();
			}
			Double dblForPingTest6 = (Double)measOutList.get(5);
			if(dblForPingTest6 != null)
			{
				PingTest6 = dblForPingTest6.doubleValue();
			}
		}

		// For the second, fourth and sixth ping results a value of exactly 100 is replaced by -5.
		if (PingTest2 == 100)
		{
			PingTest2 = -5;
		}
		if (PingTest4 == 100)
		{
			PingTest4 = -5;
		}
		if (PingTest6 == 100)
		{
			PingTest6 = -5;
		}		
		
		// The order is fixed: a constant -5, the Wi-Fi quality, the six ping values, and finally
		// the signal strength.
		ArrayList dataList=new ArrayList();
		dataList.add(new Double(-5));
		dataList.add(new Double(wifiQuality));
		dataList.add(new Double(PingTest1));
		dataList.add(new Double(PingTest2));
		dataList.add(new Double(PingTest3));
		dataList.add(new Double(PingTest4));
		dataList.add(new Double(PingTest5));
		dataList.add(new Double(PingTest6));
		dataList.add(new Double(signalStrength));
		
		if(debugOn)
			System.out.println("[VmgClntMtrcTest]DataList " + dataList);
		addNewMeasure(guestName,dataList);
	}
	
	public static void main(String args[])
	{
		System.out.println("Hello World!");
	}

	/**
	 * Always returns false without reading either argument.
	 */
	public boolean parse(ArrayList measureOutputList, Hashtable metricsHashTable) throws Exception 
	{
		return false;
	}
}
