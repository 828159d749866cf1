/*
 * Turns the detail rows gathered by a SolaceReduncyStTest run into single detail lines, then
 * uploads the results. Each public *_dd method follows the same path: cast the passed test to
 * SolaceReduncyStTest, read its ddHash, and fetch the ArrayList of String rows stored under one
 * fixed key. It then joins the rows with the "~!~" separator, hands the joined line to the
 * inherited addLine, and finally calls uploadResults. The upload step runs whether or not a line
 * was built, so a missing key or an empty list still leads to an upload with no added line.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class SolaceReduncyStTest_DD extends EgTest_DD 
{
	/**
	 * Holds the outcome of the most recent uploadResults call made by any of the methods below.
	 */
	boolean 	uploadStatus	= false;
	/**
	 * The test object from the latest call, cast from the EgTest argument; it is replaced on every
	 * call, so it reflects only the last method run.
	 */
	private SolaceReduncyStTest 	obj 			= null;
	
	/**
	 * Passes the name straight to EgTest_DD; no state of its own is set up here.
	 */
	public SolaceReduncyStTest_DD(String name) 
	{
		super(name);
	}
	
	/**
	 * Builds the detail line from the rows stored under "Redundancy". The info parameter is not
	 * forwarded; objST supplies the rows, and the other nine arguments go unchanged to
	 * uploadResults.
	 */
	public void Config_status_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			// If objST is a different EgTest subtype, the ClassCastException lands in the catch
			// below, so no line is added but the upload still happens.
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			// A null or empty table skips line building entirely; control still falls through to
			// the upload block.
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				// Elements are cast to String below, so a list holding any other type throws
				// ClassCastException and is only logged by the catch.
				ArrayList list = (ArrayList)hshDDHash.get("Redundancy");
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						// Every row, including the last, is followed by the three-character
						// separator, e.g. rows "a","b" give "a~!~b~!~".
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						// Dropping the last three characters removes the trailing separator, so
						// "a~!~b~!~" becomes "a~!~b". The list is non-empty here, so result is at
						// least three characters long and the substring bounds stay valid.
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: ddLine: " + ddLine);
						// The line is handed to the inherited addLine before the second try block
						// calls uploadResults.
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			// Failures while building the line are only logged; they do not stop the upload
			// attempt that follows.
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			// Runs in its own try, so a failed line build above never prevents the upload, and an
			// upload failure is logged separately with its own message.
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}
	
	/**
	 * Same steps as Config_status_dd, reading the rows stored under "Primary-Activity" and
	 * printing the fetched list before joining.
	 */
	public void Primary_activity_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("Primary-Activity");
				System.out.println("SolaceReduncyStTest_DD >> Primary-Activity ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						// The trailing "~!~" is removed exactly as in Config_status_dd, which is
						// valid because the list was checked to be non-empty.
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: Primary-Activity >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}
	
	/**
	 * Same steps as Config_status_dd, reading the rows stored under "Backup-Activity".
	 */
	public void Backup_activity_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("Backup-Activity");
				System.out.println("SolaceReduncyStTest_DD >> Backup-Activity ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: Backup-Activity >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}
	
	/**
	 * Same steps, but the rows come from the "RedundancyFailList" key rather than the "Redundancy"
	 * key that Config_status_dd reads.
	 */
	public void Redundancy_status_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("RedundancyFailList");
				System.out.println("SolaceReduncyStTest_DD >> RedundancyFailList ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: RedundancyFailList >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}

	/**
	 * Same steps for the rows stored under "ADBLinkList".
	 */
	public void ADB_link_state_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("ADBLinkList");
				System.out.println("SolaceReduncyStTest_DD >> ADBLinkList ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: ADBLinkList >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}

	/**
	 * Same steps for the rows stored under "ADBHelloList".
	 */
	public void ADB_hello_state_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("ADBHelloList");
				System.out.println("SolaceReduncyStTest_DD >> ADBHelloList ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: ADBHelloList >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}

	/**
	 * Same steps for the rows stored under "SwitchOverList"; as in every method here, the upload
	 * runs even when that key is absent.
	 */
	public void Has_switchover_occurred_dd(String classname, String data, String info, String category,
			String resourceid, String datclass, String version,
			String frequency, String uploadTime, String interval,
			EgTest objST)
	{
		try 
		{
			obj = (SolaceReduncyStTest)objST;
			Hashtable hshDDHash = obj.ddHash;
			System.out.println("SolaceReduncyStTest_DD ddhash: " + hshDDHash);
			
			if (hshDDHash != null && hshDDHash.size() > 0)
			{
				ArrayList list = (ArrayList)hshDDHash.get("SwitchOverList");
				System.out.println("SolaceReduncyStTest_DD >> SwitchOverList ==>" + list);
				
				if(list != null && list.size() > 0)
				{
					StringBuffer buf	= new StringBuffer();
					for(int i=0; i < list.size(); i++)
					{
						String row_values 	= (String)list.get(i);
						buf.append(row_values + "~!~");
					}
					
					String result 	= buf.toString();
					if(result != null)
					{
						String ddLine 	= result.substring(0, (result.length() - 3));
						System.out.println("SolaceReduncyStTest_DD ddhash: SwitchOverList >> ddLine: " + ddLine);
						addLine(ddLine);
					}
				}
			}
		} catch (Exception e) 
		{
			logToErrorFile("Error"," SolaceReduncyStTest " + e.toString());
			e.printStackTrace();
		}
		try 
		{
			// The same nine caller-supplied arguments are passed to uploadResults as in the other
			// methods.
			uploadStatus	= uploadResults(classname, data, category, resourceid, datclass, 
											version,frequency, uploadTime,interval);
			if(uploadStatus)
			{
				return;
			}
		} catch (Exception e) 
		{
			e.printStackTrace();
			logToErrorFile("Error","SolaceReduncyStTest Exception while uploading");
		}
	}
	
}//end of SolaceReduncyStTest_DD
