/*
 * Collects per-disk details for the virtual machine entries in the inherited
 * OSAndDataDiskTableHash and turns each entry's disk count into a measure. computeMeasures runs
 * only once that table carries the "AllDone" marker, splits each disk identifier into a disk type
 * and a resource path, and requests that path through executeCmdForSubscription.
 * getCrntDtDskDddata flattens each response into one "~!~"-separated row. The rows are kept per
 * key in numOfDtDsksDdData until freeTest replaces that table.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONObject;

public class AzrVmDskDtlTest extends AzureARMTestBase
{
	String subscription_ID = "";
	private static final String CONST_HYPEN = "-";
	/**
	 * 1000 * 1000 * 1000 is computed in int arithmetic and fits, since 1,000,000,000 is below the
	 * int maximum; sizes are therefore decimal gigabytes.
	 */
	private static final long GB_IN_BYTES = 1000 * 1000 * 1000;
	/**
	 * Maps a measure key to its list of "~!~"-separated disk rows; a key is written only when at
	 * least one row was built.
	 */
	public Hashtable numOfDtDsksDdData = new Hashtable();

	public AzrVmDskDtlTest(String entity_Name[])
	{
		super(entity_Name);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		// A blank or missing parameter keeps the empty default rather than overwriting it.
		String subscription_ID_str = getValueForParam("Subscription_ID");
		if (subscription_ID_str != null && subscription_ID_str.trim().length() > 0)
		{
			subscription_ID = subscription_ID_str;
		}
	}

	@Override
	public void freeTest()
	{
		numOfDtDsksDdData = new Hashtable();
	}

	
	public void computeMeasures(Hashtable dataHash)
	{
		try
		{
			// Without the "AllDone" key the shared table is treated as not yet fully populated, so
			// no measures are produced for this run.
			if (null == this.OSAndDataDiskTableHash || this.OSAndDataDiskTableHash.size() == 0 || !this.OSAndDataDiskTableHash.containsKey("AllDone"))
			{
				System.out.println("[" + entity + "] no values. So return !!!");
				return;
			}

			// Hashtable.clone copies only the table, so the loop iterates a separate key set while
			// the value lists are still the same objects held by the original table.
			Hashtable clone_data_disk_val = (Hashtable) this.OSAndDataDiskTableHash.clone();
			if (null == clone_data_disk_val || clone_data_disk_val.size() == 0)
			{
				return;
			}

			Enumeration enumKey = clone_data_disk_val.keys();
			while (enumKey.hasMoreElements())
			{
				String strkey = (String) enumKey.nextElement();
				if (strkey == null || strkey.trim().length() == 0)
				{
					continue;
				}

				// Substring match: only keys containing this entity's reportingName are processed.
				if (strkey.indexOf(reportingName) == -1)
				{
					continue;
				}

				strkey = strkey.trim();
				if (strkey.equalsIgnoreCase("AllDone"))
				{
					continue;
				}

				ArrayList OID_and_value_arrList = (ArrayList) clone_data_disk_val.get(strkey);
				ArrayList prevOSAndDataDiskTableHash = new ArrayList();

				// Each value must be exactly [identifier list, previous values list]; any other
				// shape is skipped.
				if (OID_and_value_arrList != null && OID_and_value_arrList.size() == 2)
				{
					ArrayList OIDArrList = (ArrayList) OID_and_value_arrList.get(0);

					ArrayList oldValue = (ArrayList) OID_and_value_arrList.get(1);

					// -5 stays as the count when the identifier list is null or empty.
					double totalNumOfDataDisks = -5;
					if (OIDArrList != null && OIDArrList.size() > 0)
					{
						// The count covers every identifier, including ones later skipped for a
						// bad format or an empty response.
						totalNumOfDataDisks = (double) OIDArrList.size();
						if (totalNumOfDataDisks > 0)
						{
							for (int t = 0; t < totalNumOfDataDisks; t++)
							{
								String OID = (String) OIDArrList.get(t);
								if (OID == null || OID.trim().length() == 0)
								{
									continue;
								}

								OID = OID.trim();
								String OSOrDataDisk = CONST_HYPEN;
								String GUID = null;
								// The split happens only when a colon follows at least one
								// character; "Data:/x/disk1" gives type "Data" and path
								// "/x/disk1", while ":/x/disk1" leaves GUID null and is skipped.
								if (OID.indexOf(":") > 0)
								{
									int colIndex = OID.indexOf(":");
									OSOrDataDisk = OID.substring(0, colIndex);
									GUID = OID.substring(colIndex + 1);
								}

								if (GUID == null || GUID.trim().length() == 0)
								{
									continue;
								}

								String requestUrl = GUID.trim() + "?api-version=2020-12-01";
								String responseData = executeCmdForSubscription(requestUrl);

								if (responseData == null || responseData.trim().length() == 0)
								{
									continue;
								}

								String tmpDiskData = getCrntDtDskDddata(responseData.trim(), OSOrDataDisk);
								if (tmpDiskData == null || tmpDiskData.trim().length() == 0)
								{
									continue;
								}
								prevOSAndDataDiskTableHash.add(tmpDiskData);
							}
						}
					}

					ArrayList arr_values = new ArrayList();
					// A previous list shorter than 32 entries gets 32 placeholder values of -5
					// plus the disk count, giving 33 entries; with no disks, no measure is added
					// in this branch.
					if (oldValue == null || oldValue.size() < 32)
					{
						arr_values = new ArrayList();
						if (totalNumOfDataDisks > 0 && ((ArrayList) OID_and_value_arrList.get(0)).size() > 0)
						{
							double tmpfilDisk = ((ArrayList) OID_and_value_arrList.get(0)).size();
							arr_values = new ArrayList();
							for (int cntr = 0; cntr < 32; cntr++)
							{
								arr_values.add(new Double(-5));
							}
							arr_values.add(new Double(tmpfilDisk));
							addNewMeasure(strkey, arr_values);
						}
					}
					else
					{
						// The count is appended to the existing previous-values list itself, which
						// is shared with the original table through the shallow clone.
						arr_values = oldValue;
						arr_values.add(new Double(totalNumOfDataDisks));
						addNewMeasure(strkey, arr_values);
					}
					if (prevOSAndDataDiskTableHash != null && prevOSAndDataDiskTableHash.size() > 0)
					{
						numOfDtDsksDdData.put(strkey, prevOSAndDataDiskTableHash);
					}
				}
			}
		}

		catch (Exception exp)
		{
			String trace = EgInstallInfo.getStackTraceAsString(exp);
			logToErrorFile(this.entity, "Error", trace);
		}
	}

	/**
	 * Returns null for blank or unparseable input, or when "properties" is absent or not an
	 * object; every missing field is otherwise written as "-".
	 */
	private String getCrntDtDskDddata(String JSonData, String dskType)
	{
		String retStr = null;
		try
		{
			if(JSonData == null || JSonData.trim().length()<=0)
			{
				// invalid input
				return retStr;
			}
			
			JSONObject resp_jobj = null;
			try
			{
				resp_jobj = new JSONObject(JSonData);
			}
			catch(Exception jsonobj)
			{
			}
			if(resp_jobj == null)
			{
				// unable to parse so return
				return retStr;
			}
			
			String disk_name = CONST_HYPEN;
			String sku_name = CONST_HYPEN;
			String diskSizeBytes = CONST_HYPEN;
			String diskSizeGB =CONST_HYPEN;
			String diskIOPSReadWrite = CONST_HYPEN;
			String diskMBpsReadWrite = CONST_HYPEN;
			String encryption_type = CONST_HYPEN;
			String disk_tags = CONST_HYPEN;
			
			if(resp_jobj.has("name") && resp_jobj.get("name") != null)
			{
				disk_name = resp_jobj.get("name").toString();
			}
			
			if(resp_jobj.has("tags") && resp_jobj.get("tags")!=null)
			{
				JSONObject tags_jobj = null;
				try
				{
					tags_jobj = new JSONObject(resp_jobj.get("tags").toString());
				}
				catch(Exception jsonobj)
				{
					logToErrorFile(entity, "Error", "Exception occured while parsing node 'tags': " + resp_jobj.get("tags"));
				}
				if(tags_jobj != null)
				{
					ArrayList tags_JsonInfoList = new ArrayList();
					// Tags become "name: value" strings and are sorted, so tag order in the row
					// does not depend on JSON key order.
					Iterator<String> tg_keys = tags_jobj.keys();
					while (tg_keys.hasNext())
					{
						String tag_name = tg_keys.next();
						tags_JsonInfoList.add(tag_name + ": " + tags_jobj.get(tag_name).toString());
					}
					Collections.sort(tags_JsonInfoList);
					StringBuilder tagresultant = new StringBuilder();
					for(int i = 0; i < tags_JsonInfoList.size(); i++)
					{
						tagresultant.append(tags_JsonInfoList.get(i).toString());
						if(i < tags_JsonInfoList.size()-1)
						{
							tagresultant.append(", ");
						}
					}
					// An empty tags object leaves the "-" default.
					if(tagresultant.toString().trim().length()>0)
					{
						disk_tags = tagresultant.toString();
					}
				}
			}
			
			if(resp_jobj.has("sku") && resp_jobj.get("sku")!=null)
			{
				JSONObject sku_jobj = null;
				try
				{
					sku_jobj = new JSONObject(resp_jobj.get("sku").toString());
				}
				catch(Exception exp)
				{
					
				}
				if(sku_jobj != null)
				{
					if(sku_jobj.has("name") && sku_jobj.get("name")!=null)
					{
						sku_name = sku_jobj.get("name").toString().trim();
					}
				}
			}
			
			if(resp_jobj.has("properties") && resp_jobj.get("properties")!=null)
			{
				JSONObject prop_jobj = null;
				try
				{
					prop_jobj = new JSONObject(resp_jobj.get("properties").toString());
				}
				catch(Exception exp)
				{
					
				}
				if(prop_jobj != null)
				{
					if(prop_jobj.has("diskSizeBytes") && prop_jobj.get("diskSizeBytes")!=null)
					{
						diskSizeBytes = prop_jobj.get("diskSizeBytes").toString();
						double dsks_in_gb = -5;
						try
						{
							// For example, 137438953472 bytes gives 137.438953472; a non-numeric
							// value gives -5.
							dsks_in_gb = (Double.parseDouble(diskSizeBytes) / (double) GB_IN_BYTES);
						}
						catch (NumberFormatException nmbrexp)
						{
							dsks_in_gb = -5;
						}
						diskSizeGB = String.valueOf(dsks_in_gb);
					}
					
					if(prop_jobj.has("diskIOPSReadWrite") && prop_jobj.get("diskIOPSReadWrite")!=null)
					{
						diskIOPSReadWrite = prop_jobj.get("diskIOPSReadWrite").toString();
					}
					
					if(prop_jobj.has("diskMBpsReadWrite") && prop_jobj.get("diskMBpsReadWrite")!=null)
					{
						diskMBpsReadWrite = prop_jobj.get("diskMBpsReadWrite").toString();
					}
					if(prop_jobj.has("encryption") && prop_jobj.get("encryption")!=null)
					{
						JSONObject enc_jobj = null;
						try
						{
							enc_jobj = new JSONObject(prop_jobj.get("encryption").toString());
						}
						catch(Exception exp)
						{
							
						}
						if(enc_jobj!=null)
						{
							if(enc_jobj.has("type") && enc_jobj.get("type")!=null)
							{
								encryption_type = enc_jobj.get("type").toString().trim();
							}
						}
					}
					
					// Field order is name, SKU, size in GB, IOPS, MBps, encryption type, disk
					// type, tags; consumers splitting on "~!~" depend on this order.
					retStr = disk_name + "~!~" + sku_name +"~!~" + diskSizeGB + "~!~" + diskIOPSReadWrite +"~!~" + diskMBpsReadWrite + "~!~" + encryption_type+ "~!~" + dskType+ "~!~" + disk_tags;
				}
				
			}
		}
		catch(Exception exp)
		{
			String trace = EgInstallInfo.getStackTraceAsString(exp);
			logToErrorFile("ERROR", entity, trace);
		}
		return retStr;
	}
}
