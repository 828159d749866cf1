/*
 * Pulls WVDManagement records from each Log Analytics workspace URL listed for this reportingName,
 * ties each record to a known workspace, host pool or application group descriptor, and reports
 * per-descriptor totals of objects fetched, created, updated and deleted, plus a "Summary" row of
 * grand totals. computeMeasures authenticates and sends one query per workspace through
 * executeHttpCmdForWVD. parseWvdQueryOutput turns the JSON reply into rows joined by the
 * separator, computeMeasures sums the counts from those rows, and sendEmptyMeasures adds zero rows
 * for known descriptors that had no records. The static lastGeneratedTimeHash carries the newest
 * TimeGenerated of each workspace into the next run as the query's lower bound, while the per-run
 * tables are rebuilt at the start of every computeMeasures call.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Fields and helpers such as reportingName, entity, isDebugOn, measureCount, the three descriptor
 * tables and myTokenizer are not declared here, so they come from AzureARMTestBase or above it.
 */
public class AzrWVDMgmtTest extends AzureARMTestBase {
	/**
	 * Joins row fields in parseWvdQueryOutput and splits them again in computeMeasures, so both
	 * sides must use this same string.
	 */
	private final String separator ="~!~";
	
	/**
	 * Running totals per descriptor, keyed as descriptor plus ":ObjectFetched", ":ObjectCreated",
	 * ":ObjectUpdated" or ":ObjectDeleted", holding Double sums for the current run.
	 */
	Hashtable objectActionCountHash = new Hashtable();
	/**
	 * These four map a descriptor to a list of row strings, one for each record whose matching
	 * count parsed above zero; each row keeps only that one count and puts "-5" in the other three
	 * count slots.
	 */
	public Hashtable objectCreatedHash=new Hashtable();
	public Hashtable objectFetchedHash=new Hashtable();
	public Hashtable objectUpdatedHash=new Hashtable();
	public Hashtable objectDeletedHash=new Hashtable();
	
	/**
	 * Descriptors seen in this run, in first-seen order and without duplicates; it sets the order
	 * of the measures and tells sendEmptyMeasures which descriptors to skip.
	 */
	ArrayList uniqueDescriptorList = new ArrayList();
	/**
	 * Each flag becomes true only when its test parameter equals "true", ignoring case; any other
	 * value, blank or missing, leaves it false.
	 */
	public boolean isFetchedDDEnabled = false;
	public boolean isCreatedDDEnabled = false;
	public boolean isUpdatedDDEnabled = false;
	public boolean isDeletedDDEnabled = false;
	/**
	 * When true, every query looks back a fixed five minutes instead of starting at the stored
	 * last time.
	 */
	private boolean isFirstTime = false;
	/**
	 * Static, so it outlives instances and freeTest; the key is reportingName, a colon and the
	 * workspace URL including its query suffix, and the value is the raw TimeGenerated text of the
	 * newest row seen.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	
	public AzrWVDMgmtTest(String[] args) {
		super(args);
		// Passes the inherited measureCount on to the base class; sendEmptyMeasures builds zero
		// lists of this same length.
		setMeasureCount(measureCount);

		isNewDynamicInfoTest = true;
		
		// The four parameter checks below are alike: a null or blank value is skipped and only a
		// case-insensitive "true" turns a flag on.
		String tmpString1 = getValueForParam("Show_object_fetched_DD");
		if (tmpString1 != null && tmpString1.trim().length() > 0) {
			if (tmpString1.equalsIgnoreCase("true")) {
				isFetchedDDEnabled = true;
			}
		}
		
		String tmpString2 = getValueForParam("Show_object_Created_DD");
		if (tmpString2 != null && tmpString2.trim().length() > 0) {
			if (tmpString2.equalsIgnoreCase("true")) {
				isCreatedDDEnabled = true;
			}
		}
		
		String tmpString3 = getValueForParam("Show_object_updated_DD");
		if (tmpString3 != null && tmpString3.trim().length() > 0) {
			if (tmpString3.equalsIgnoreCase("true")) {
				isUpdatedDDEnabled = true;
			}
		}
		
		String tmpString4 = getValueForParam("Show_object_deleted_DD");
		if (tmpString4 != null && tmpString4.trim().length() > 0) {
			if (tmpString4.equalsIgnoreCase("true")) {
				isDeletedDDEnabled = true;
			}
		}
	}

	/**
	 * Drops all per-run tables, but lastGeneratedTimeHash is static and is not reset here, so the
	 * query window still carries over.
	 */
	@Override
	public void freeTest() {
		objectActionCountHash = new Hashtable();
		objectCreatedHash = new Hashtable();
		objectFetchedHash = new Hashtable();
		objectUpdatedHash = new Hashtable();
		objectDeletedHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
	}
	
	/**
	 * Rebuilds the per-run tables first, so the totals and row lists describe only records
	 * returned in this call.
	 */
	public void computeMeasures(Hashtable hash) {
		objectActionCountHash = new Hashtable();
		objectCreatedHash=new Hashtable();
		objectFetchedHash=new Hashtable();
		objectUpdatedHash=new Hashtable();
		objectDeletedHash=new Hashtable();
		uniqueDescriptorList = new ArrayList();
		try {
			// The three authentication and collection calls run before anything else; the checks
			// below then read subscriptionIDTable and WVDManagementHash from the base class.
			getAuthendication(); // authendicate to talk to the cloud
			collectCommonData(); // Collect information needed before
									// collecting other data
			getAuthendicationForLogAnalytics();

			// These early returns report nothing at all, not even a Summary row, unlike the
			// empty-result path further down.
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				System.out.println("[" + entity + "] subscriptionIDTable is null or size is zero. So return!");
				return;
			}

			if (isDebugOn == true) {
				System.out.println("[AzrWVDConctnTest] WVDManagementHash-->" + WVDManagementHash);
			}

			if (WVDManagementHash == null || WVDManagementHash.size() == 0) {
				return;
			}

			// WVDManagementHash maps a reportingName to its list of workspace URL strings.
			ArrayList workspaceUrlList = (ArrayList)WVDManagementHash.get(reportingName);
			if (isDebugOn == true) {
				System.out.println("[AzrWVDConctnTest] workspaceUrlList-->" + workspaceUrlList);
			}

			if (workspaceUrlList == null || workspaceUrlList.size() == 0) {
				return;
			}

			int len = workspaceUrlList.size();
			for (int i = 0; i < len; i++) {
				String workspaceUrl = (String)workspaceUrlList.get(i);
				if (workspaceUrl == null || workspaceUrl.trim().length() == 0) {
					continue;
				}

				// The stored last time is keyed by this full URL with its suffix, and
				// parseWvdQueryOutput gets the same string, so the write and the later read use
				// the same key.
				workspaceUrl = workspaceUrl.trim() + "/query?api-version=2017-10-01";
				if (isDebugOn == true) {
					System.out.println("["+entity+"] workspaceUrl: "+workspaceUrl);
				}

				String timeQuery = "";
				// Picks the lower time bound: a fixed five minutes back, or the newest
				// TimeGenerated saved for this workspace by an earlier run.
				if(isFirstTime) {
					timeQuery = "ago(5m)";
				}
				else {
					String lastGeneratedTime = (String)lastGeneratedTimeHash.get(reportingName+":"+workspaceUrl);
					if (lastGeneratedTime != null && lastGeneratedTime.trim().length() > 0) {
						// Because the query uses a strict greater-than, the row that set this time
						// is left out next run, so that row is not counted twice.
						timeQuery = "todatetime('" + lastGeneratedTime + "')";
					}
					else {
						timeQuery = "ago(5m)";
					}
				}
				// The project clause fixes 14 columns in this order, and parseWvdQueryOutput reads
				// them by position 0 to 13; rows come newest first, which the time bookkeeping
				// relies on.
				StringEntity httpPostEntity = new StringEntity("{ \"query\" : \" WVDManagement | order by TimeGenerated desc | where TimeGenerated >" + timeQuery + " | project TenantId,TimeGenerated,CorrelationId,UserName,Route,ArmObjectScope,ClientSideIPAddress,ObjectsFetched,ObjectsCreated,ObjectsUpdated,ObjectsDeleted,SourceSystem,Type,_ResourceId \"}");
				String wvdDiagOutput = executeHttpCmdForWVD(workspaceUrl, httpPostEntity);
				if(isDebugOn) {
					System.out.println("[AzrWVDMgmtTest] wvdDiagOutput --->" + wvdDiagOutput);
				}

				// An empty reply or an empty parse result skips only this workspace; the loop goes
				// on to the next URL.
				if (wvdDiagOutput == null || wvdDiagOutput.trim().length() == 0) {
					continue;
				}

				ArrayList list = parseWvdQueryOutput(wvdDiagOutput, workspaceUrl);
				if (list == null || list.size() == 0) {
					continue;
				}

				int pSize = list.size();
				for (int p = 0; p < pSize; p++) {
					String wvdDiagStr = (String)list.get(p);
					if (wvdDiagStr == null || wvdDiagStr.trim().length() == 0) {
						continue;
					}

					// parseWvdQueryOutput writes exactly 11 fields, so shorter rows are dropped
					// before indexes 0 to 10 are read.
					ArrayList valList = myTokenizer(wvdDiagStr.trim(), separator);
					if (valList == null || valList.size() < 11) {
						continue;
					}

					String desc = (String)valList.get(0);
					String armObjScope = (String)valList.get(1);
					// Fields from index 2 on have their double quotes stripped, but the descriptor
					// at 0 and the scope at 1 are used as they come. Index 1 holds the ARM object
					// scope, because parseWvdQueryOutput writes desc, armObjectScope,
					// timeGenerated, correlationId, userName, route, clientSideIpAddress and then
					// the four counts.
					String timeGenerated = replace(valList.get(2).toString(), "\"", "");
					String correlationId =	replace(valList.get(3).toString(), "\"", "");
					String userName = replace(valList.get(4).toString(), "\"", "");
					String route = replace(valList.get(5).toString(), "\"", "");
					String clientSideIpAddress = replace(valList.get(6).toString(), "\"", "");
					String fetchedObject = replace(valList.get(7).toString(), "\"", "");
					String craetedObject = replace(valList.get(8).toString(), "\"", "");
					String updateObject = replace(valList.get(9).toString(), "\"", "");
					String deletedObject = replace(valList.get(10).toString(), "\"", "");
					
					// Only the local copy is converted by getManagerTime; the value saved in
					// lastGeneratedTimeHash stays in the raw form the query expects.
					if(timeGenerated != null && timeGenerated.trim().length()>0)
						timeGenerated = getManagerTime(timeGenerated);
					
					// Each row has five shared fields and then four count slots in the order
					// fetched, created, updated, deleted, with only the relevant slot filled; a
					// created count of 3 gives "...~!~-5~!~3~!~-5~!~-5". Route is not included.
					String createdRowData = armObjScope + separator + timeGenerated + separator + correlationId + separator + userName + separator + clientSideIpAddress + separator + "-5" + separator + craetedObject + separator + "-5" + separator + "-5";
					String fetchedRowData = armObjScope + separator + timeGenerated + separator + correlationId + separator + userName + separator + clientSideIpAddress + separator + fetchedObject + separator + "-5" + separator + "-5" + separator + "-5";
					String updatedRowData = armObjScope + separator + timeGenerated + separator + correlationId + separator + userName + separator + clientSideIpAddress + separator + "-5" + separator + "-5" + separator +  updateObject + separator + "-5";
					// The bare integer -5 turns into the same text "-5" when joined to the string.
					String deletedRowData = armObjScope + separator + timeGenerated + separator + correlationId + separator + userName + separator + clientSideIpAddress + separator + "-5" + separator + "-5" + separator+ -5 + separator + deletedObject;
					
					// A count that will not parse becomes 0 and, like any count of zero or less,
					// adds nothing to the totals or the row lists.
					if (fetchedObject != null && fetchedObject.trim().length() > 0) {
						double fetchedCount = 0;
						try {
							fetchedCount = Double.parseDouble(fetchedObject.trim());
						}
						catch(Exception e) {
							fetchedCount = 0;
						}

						if (fetchedCount > 0) {
							double temp = 0;
							Double myFetchedCount = (Double)objectActionCountHash.get(desc + ":ObjectFetched");
							if (myFetchedCount != null)
								temp = myFetchedCount.doubleValue();

							// Totals add up across records and workspaces: fetched counts of 2 and
							// 3 for descriptor "HP1" leave 5.0 under "HP1:ObjectFetched".
							objectActionCountHash.put(desc + ":ObjectFetched", new Double(temp + fetchedCount));
							ArrayList fetchedList = (ArrayList)objectFetchedHash.get(desc);
							if(fetchedList == null)
								fetchedList = new ArrayList();
							
							fetchedList.add(fetchedRowData);
							objectFetchedHash.put(desc, fetchedList);
						}
					}
					
					if (craetedObject != null && craetedObject.trim().length() > 0) {
						double craetedCount = 0;
						try {
							craetedCount = Double.parseDouble(craetedObject.trim());
						}
						catch(Exception e) {
							craetedCount = 0;
						}

						if (craetedCount > 0) {
							double temp = 0;
							Double myCraetedCount = (Double)objectActionCountHash.get(desc + ":ObjectCreated");
							if (myCraetedCount != null)
								temp = myCraetedCount.doubleValue();

							objectActionCountHash.put(desc + ":ObjectCreated", new Double(temp + craetedCount));
							ArrayList craetedList = (ArrayList)objectCreatedHash.get(desc);
							if(craetedList == null)
								craetedList = new ArrayList();
							craetedList.add(createdRowData);
							objectCreatedHash.put(desc, craetedList);
						}
					}

					if (updateObject != null && updateObject.trim().length() > 0) {
						double myUpdatedCount = 0;
						try {
							myUpdatedCount = Double.parseDouble(updateObject.trim());
						}
						catch(Exception e) {
							myUpdatedCount = 0;
						}

						if (myUpdatedCount > 0) {
							double temp = 0;
							Double countInSession = (Double)objectActionCountHash.get(desc + ":ObjectUpdated");
							if (countInSession != null)
								temp = countInSession.doubleValue();

							objectActionCountHash.put(desc + ":ObjectUpdated", new Double(temp + myUpdatedCount));
							ArrayList updatedList = (ArrayList)objectUpdatedHash.get(desc);
							if(updatedList == null)
								updatedList = new ArrayList();
							updatedList.add(updatedRowData);
							objectUpdatedHash.put(desc, updatedList);
						}
					}

					if (deletedObject != null && deletedObject.trim().length() > 0) {
						double myDeletedCount = 0;
						try {
							myDeletedCount = Double.parseDouble(deletedObject.trim());
						}
						catch(Exception e) {
							myDeletedCount = 0;
						}

						if (myDeletedCount > 0) {
							double temp = 0;
							Double myDeletedCountInSession = (Double)objectActionCountHash.get(desc + ":ObjectDeleted");
							if (myDeletedCountInSession != null)
								temp = myDeletedCountInSession.doubleValue();

							objectActionCountHash.put(desc + ":ObjectDeleted", new Double(temp + myDeletedCount));
							ArrayList DeletedList = (ArrayList)objectDeletedHash.get(desc);
							if(DeletedList == null)
								DeletedList = new ArrayList();
							DeletedList.add(deletedRowData);
							objectDeletedHash.put(desc, DeletedList);
						}
					}

					// Every descriptor that reached this point is listed, even when all four of
					// its counts were zero, so it still gets a row of zeros below.
					if (!uniqueDescriptorList.contains(desc)) {
						uniqueDescriptorList.add(desc);
					}
				}
			}

			if (isDebugOn == true) {
				System.out.println("[" + entity + "] uniqueDescriptorList " + uniqueDescriptorList);
				System.out.println("[" + entity + "] objectActionCountHash " + objectActionCountHash);
				System.out.println("[" + entity + "] objectFetchedHash "+objectFetchedHash);
				System.out.println("[" + entity + "] objectCreatedHash "+objectCreatedHash);
				System.out.println("[" + entity + "] objectUpdatedHash "+objectUpdatedHash);
				System.out.println("[" + entity + "] objectDeletedHash "+objectDeletedHash);
			}

			// No matching records: every known descriptor gets zeros and the Summary is four
			// zeros.
			if (uniqueDescriptorList == null || uniqueDescriptorList.size() == 0) {
				sendEmptyMeasures(new ArrayList());
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(0.0));
				measureList.add(new Double(0.0));
				measureList.add(new Double(0.0));
				measureList.add(new Double(0.0));
				addNewMeasure("Summary", measureList);
				return;
			}

			// The four per-descriptor values are declared outside the loop, but each branch below
			// sets them again on every pass, so no value leaks from one descriptor to the next.
			double ObjectFetched = 0;
			double ObjectCreated = 0; 
			double ObjectUpdated = 0;
			double ObjectDeleted = 0;
			double cummulativeObjectFetched = 0;
			double cummulativeObjectCreated = 0;
			double cummulativeObjectUpdated = 0;
			double cummulativeObjectDeleted = 0;
			
			len = uniqueDescriptorList.size();
			for (int i = 0; i < len; i++) {
				String desc = (String)uniqueDescriptorList.get(i);
				if (desc == null || desc.trim().length() == 0)
					continue;

				// Lookups use the trimmed descriptor, while the first loop stored keys under the
				// descriptor exactly as it was parsed.
				desc = desc.trim();
				Double TotalFetchedObject = (Double)objectActionCountHash.get(desc + ":ObjectFetched");
				if (TotalFetchedObject != null)
					ObjectFetched = TotalFetchedObject.doubleValue();
				else
					ObjectFetched = 0;
				// Only positive totals add to the cumulative sums; anything else is reported as 0.
				if (ObjectFetched > 0) {
					cummulativeObjectFetched = cummulativeObjectFetched + ObjectFetched;
				}
				else {
					ObjectFetched = 0;
				}

				Double TotalCreatedObject = (Double)objectActionCountHash.get(desc + ":ObjectCreated");
				if (TotalCreatedObject != null)
					ObjectCreated = TotalCreatedObject.doubleValue();
				else
					ObjectCreated = 0;
				if (ObjectCreated > 0) {
					cummulativeObjectCreated = cummulativeObjectCreated + ObjectCreated;
				}
				else {
					ObjectCreated = 0;
				}

				Double TotalObjectUpdated = (Double)objectActionCountHash.get(desc + ":ObjectUpdated");
				if (TotalObjectUpdated != null)
					ObjectUpdated = TotalObjectUpdated.doubleValue();
				else
					ObjectUpdated = 0;
				if (ObjectUpdated > 0) {
					cummulativeObjectUpdated = cummulativeObjectUpdated + ObjectUpdated;
				}
				else {
					ObjectUpdated = 0;
				}

				Double TotalObjectDelted = (Double)objectActionCountHash.get(desc + ":ObjectDeleted");
				if (TotalObjectDelted != null)
					ObjectDeleted = TotalObjectDelted.doubleValue();
				else
					ObjectDeleted = 0;
				if (ObjectDeleted > 0) {
					cummulativeObjectDeleted = cummulativeObjectDeleted + ObjectDeleted;
				}
				else {
					ObjectDeleted = 0;
				}

				// Measure order is fetched, created, updated, deleted, matching the Summary list
				// below.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(ObjectFetched));
				measureList.add(new Double(ObjectCreated));
				measureList.add(new Double(ObjectUpdated));
				measureList.add(new Double(ObjectDeleted));

				if (isDebugOn == true)
					System.out.println("[" + entity + "] descriptor --->" + desc + ", measureList " + measureList);

				addNewMeasure(desc, measureList);
			}

			// Zero rows are added only for known descriptors missing from uniqueDescriptorList, so
			// a descriptor is not reported twice; the Summary comes last.
			sendEmptyMeasures(uniqueDescriptorList);
			ArrayList measureList =  new ArrayList();
			measureList.add(new Double(cummulativeObjectFetched));
			measureList.add(new Double(cummulativeObjectCreated));
			measureList.add(new Double(cummulativeObjectUpdated));
			measureList.add(new Double(cummulativeObjectDeleted));
			addNewMeasure("Summary", measureList);
		}
		catch (Exception e) {
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errString);
		}
	}
	
	/**
	 * Adds an all-zero measure list for each descriptor in the workspace, host pool and
	 * application group tables that belongs to this reportingName and is not in descriptorList;
	 * the three loops apply the same rules.
	 */
	private void sendEmptyMeasures(ArrayList descriptorList) {
		try {
			Enumeration fKeys = workSpaceDescHash.keys();
			Enumeration pKeys = hostPoolDescHash.keys();
			Enumeration gKeys = appGroupDescHash.keys();
			
			ArrayList myList1 = new ArrayList();
			double val = 0;
			// One zero list of measureCount entries is built once and passed to every
			// addNewMeasure call in this method.
			for (int i = 0; i < measureCount; i++) {
				myList1.add(new Double(val));
			}

			while (fKeys.hasMoreElements()) {
				String key = (String)fKeys.nextElement();
				if (key == null || key.trim().length() == 0)
					continue;

				// Keys containing ":Normal" are skipped, as are keys with fewer than three
				// colon-separated parts or whose first part is not reportingName, ignoring case.
				if (key.indexOf(":Normal") > -1)
					continue;

				ArrayList tmpList = myTokenizer(key, ":");
				if (tmpList == null || tmpList.size() < 3)
					continue;

				String myParam = (String)tmpList.get(0);
				if (myParam == null || myParam.trim().length() == 0)
					continue;

				if (!myParam.equalsIgnoreCase(reportingName))
					continue;

				String desc = (String)workSpaceDescHash.get(key);
				if (desc == null || desc.trim().length() == 0)
					continue;

				// Removes the text up to the first colon when a colon comes after position 0 and
				// reportingName appears anywhere, so "RN:pool1" becomes "pool1";
				// parseWvdQueryOutput does the same, so the names can be compared.
				if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1)
					desc = desc.substring(desc.indexOf(":") + 1);

				if (descriptorList.contains(desc))
					continue;

				addNewMeasure(desc, myList1);
			}

			// Host pool descriptors, with the same key and descriptor rules as the workspace loop.
			while (pKeys.hasMoreElements()) {
				String key = (String)pKeys.nextElement();
				if (key == null || key.trim().length() == 0)
					continue;

				if (key.indexOf(":Normal") > -1)
					continue;

				ArrayList tmpList = myTokenizer(key, ":");
				if (tmpList == null || tmpList.size() < 3)
					continue;

				String myParam = (String)tmpList.get(0);
				if (myParam == null || myParam.trim().length() == 0)
					continue;

				if (!myParam.equalsIgnoreCase(reportingName))
					continue;

				String desc = (String)hostPoolDescHash.get(key);
				if (desc == null || desc.trim().length() == 0)
					continue;

				if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1)
					desc = desc.substring(desc.indexOf(":") + 1);

				if (descriptorList.contains(desc))
					continue;

				addNewMeasure(desc, myList1);
			}

			// Application group descriptors, with the same rules again.
			while (gKeys.hasMoreElements()) {
				String key = (String)gKeys.nextElement();
				if (key == null || key.trim().length() == 0)
					continue;

				if (key.indexOf(":Normal") > -1)
					continue;

				ArrayList tmpList = myTokenizer(key, ":");
				if (tmpList == null || tmpList.size() < 3)
					continue;

				String myParam = (String)tmpList.get(0);
				if (myParam == null || myParam.trim().length() == 0)
					continue;

				if (!myParam.equalsIgnoreCase(reportingName))
					continue;

				String desc = (String)appGroupDescHash.get(key);
				if (desc == null || desc.trim().length() == 0)
					continue;

				if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1)
					desc = desc.substring(desc.indexOf(":") + 1);

				if (descriptorList.contains(desc))
					continue;

				addNewMeasure(desc, myList1);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Turns an ISO-style timestamp into epoch milliseconds by cutting the fraction to three
	 * digits; any failure along the way gives -1.
	 */
	private long convertTimeToLong(String timeStamp) {
		long convertedEpochTime = 0;try {
			// For "2021-05-04T10:20:30.1234567Z" this keeps "2021-05-04T10:20:30.123" and appends
			// "Z". Without a "Z" in the input, substring gets -1 and throws, which the outer catch
			// turns into -1.
			String dateString = timeStamp.substring(0, timeStamp.lastIndexOf(".") + 4);
			String timeZone = timeStamp.substring(timeStamp.indexOf("Z"));
			dateString = dateString + timeZone;
			if (dateString == null) {
				return convertedEpochTime;
			}

			// The quoted 'Z' is matched as literal text, so the parse does not read it as UTC and
			// uses the JVM default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			Date date = null;
			try {
				date = sdf.parse(dateString);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}

			convertedEpochTime = date.getTime();
		}
		catch (Exception ex) {
			System.out.println(ex);
			convertedEpochTime = -1;
		}

		return convertedEpochTime;
	}
	
	/**
	 * Turns the query reply into strings of 11 fields: descriptor, scope, time, correlation id,
	 * user, route, client IP and the four counts. As a side effect it saves the newest
	 * TimeGenerated for this workspace.
	 */
	private ArrayList parseWvdQueryOutput(String wvdQueryOutput, String workspaceUrl) {
		ArrayList parsedList = new ArrayList();
		boolean isTimeGeneratedEntryDone = false;
		try {
			// Each string returned by collectPaginatedData is parsed on its own; strings with no
			// "tables" member are skipped.
			ArrayList jsonArrList = collectPaginatedData(wvdQueryOutput, "ARM");
			int tSize = jsonArrList.size();
			for (int t = 0; t < tSize; t++) {
				String jsonArrOutput = (String)jsonArrList.get(t);
				if (jsonArrOutput == null || jsonArrOutput.trim().length() == 0) {
					continue;
				}

				JsonObject jsonObj = getParsedJsonObject(jsonArrOutput.trim());
				if (jsonObj == null || !jsonObj.has("tables")) {
					continue;
				}

				JsonArray tablesArr = (JsonArray)jsonObj.get("tables");
				if (tablesArr == null || tablesArr.size() == 0) {
					continue;
				}

				int len = tablesArr.size();
				for (int p = 0; p < len; p++) {
					JsonObject pObject = (JsonObject)tablesArr.get(p);
					if (pObject == null || !pObject.has("name")) {
						continue;
					}

					String name = replace(pObject.get("name").toString(), "\"", "");
					System.out.println(name);
					// Only tables named PrimaryResult, matched after trimming and ignoring case,
					// are read; a table with no columns or no rows is skipped.
					if (name == null || !name.trim().equalsIgnoreCase("PrimaryResult")) {
						continue;
					}

					JsonArray columnsArr = (JsonArray)pObject.get("columns");
					if (columnsArr == null || columnsArr.size() == 0) {
						continue;
					}

					JsonArray rowsArr = (JsonArray)pObject.get("rows");
					if (rowsArr == null || rowsArr.size() == 0) {
						continue;
					}

					int rLen = rowsArr.size();
					for (int r = 0; r < rLen; r++) {
						JsonArray tmpRowsArr = (JsonArray)rowsArr.get(r);
						// Rows must have all 14 projected columns, read in the query's project
						// order from TenantId to _ResourceId.
						if (tmpRowsArr == null || tmpRowsArr.size() < 14) {
							continue;
						}

						String tenantId = replace(tmpRowsArr.get(0).toString(), "\"", "");
						String timeGenerated = replace(tmpRowsArr.get(1).toString(), "\"", "");
						String correlationId = replace(tmpRowsArr.get(2).toString(), "\"", "");
						String userName = replace(tmpRowsArr.get(3).toString(), "\"", "");
						String route = replace(tmpRowsArr.get(4).toString(), "\"", "");
						String armObjectScope = replace(tmpRowsArr.get(5).toString(), "\"", "");
						String clientSideIpAddress = replace(tmpRowsArr.get(6).toString(), "\"", "");
						String objectsFetched = replace(tmpRowsArr.get(7).toString(), "\"", "");
						String objectsCreated = replace(tmpRowsArr.get(8).toString(), "\"", "");
						String objectsUpdated = replace(tmpRowsArr.get(9).toString(), "\"", "");
						String objectsDeleted = replace(tmpRowsArr.get(10).toString(), "\"", "");
						String sourceSystem = replace(tmpRowsArr.get(11).toString(), "\"", "");
						String type = replace(tmpRowsArr.get(12).toString(), "\"", "");
						String sourceResourceId = replace(tmpRowsArr.get(13).toString(), "\"", "");

						// Saved from the first row of the first PrimaryResult table only, which is
						// the newest row because of the descending order. This happens before the
						// filters below, so even a row skipped later still moves the time window
						// forward.
						if (r == 0 && !isTimeGeneratedEntryDone) {
							lastGeneratedTimeHash.put(reportingName + ":" + workspaceUrl, timeGenerated);
							isTimeGeneratedEntryDone = true;
						}

						// Rows without a correlation id or resource id cannot be attributed and
						// are dropped.
						if (correlationId == null || correlationId.trim().length() == 0) {
							continue;
						}

						if (sourceResourceId == null || sourceResourceId.trim().length() == 0) {
							continue;
						}

						// Tokens 2, 4 and 8 of the resource id are read as subscription, resource
						// group and resource name; ids with fewer than 9 tokens are skipped.
						ArrayList tmpList = myTokenizer(sourceResourceId, "/");
						if (tmpList == null || tmpList.size() < 9) {
							continue;
						}

						String subscriptionId = (String)tmpList.get(2);
						String resourceGroup = (String)tmpList.get(4);
						String resourceName = (String)tmpList.get(8);
						if (subscriptionId == null || resourceGroup == null || subscriptionId.trim().length() == 0 || resourceGroup.trim().length() == 0) {
							continue;
						}

						String desc = "";
						// Cuts the resource name at its last double quote, if it has one.
						if(resourceName.indexOf("\"") > -1)
							resourceName = resourceName.substring(0, resourceName.lastIndexOf("\""));

						// The resource type is checked in this order and the first match wins;
						// "/workspaces/" and "/hostpools/" are matched case-sensitively, while the
						// application group check lowercases the id first.
						if(sourceResourceId.indexOf("/workspaces/") > 0) {
							// The lookup key leaves out the subscription id when
							// withoutSubscriptionID is set: reportingName, resource group and
							// name, versus reportingName, subscription, resource group and name.
							if(withoutSubscriptionID) {
								desc = (String)workSpaceDescHash.get(reportingName + ":" + resourceGroup + ":" + resourceName);
							}
							else {
								desc = (String)workSpaceDescHash.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
						}
						else if(sourceResourceId.indexOf("/hostpools/") > 0) {
							if(withoutSubscriptionID) {
								desc = (String)hostPoolDescHash.get(reportingName + ":" + resourceGroup + ":" + resourceName);
							}
							else {
								desc = (String)hostPoolDescHash.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
						}
						else if(sourceResourceId.toLowerCase().indexOf("/applicationgroups/") > 0) {
							if(withoutSubscriptionID) {
								desc = (String)appGroupDescHash.get(reportingName + ":" + resourceGroup + ":" + resourceName);
							}
							else {
								desc = (String)appGroupDescHash.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
						}

						// Records whose resource is not in the matching descriptor table, or whose
						// type matches none of the three, are dropped.
						if (desc == null || desc.trim().length() == 0) {
							continue;
						}

						if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1) {
							desc = desc.substring(desc.indexOf(":") + 1);
						}
						// Field order here must match the indexes computeMeasures reads, with the
						// descriptor first and the ARM scope second.
						parsedList.add(desc + separator + armObjectScope + separator + timeGenerated + separator + correlationId + separator + userName + separator + route + separator + clientSideIpAddress + separator + objectsFetched + separator + objectsCreated + separator + objectsUpdated + separator + objectsDeleted);
					}
				}
			}
		}
		catch (Exception e) {
			String errString = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errString);
		}

		if (isDebugOn == true)
			System.out.println("[AzrEVDDiagTest] parsedList --->" + parsedList);

		return parsedList;
	}

	/**
	 * Builds the test from command-line arguments and runs a single collection pass with an empty
	 * table.
	 */
	public static void main(String[] args) {
		AzrWVDMgmtTest test = new AzrWVDMgmtTest(args);
		test.computeMeasures(new Hashtable());
	}

	/**
	 * Collects the trimmed "name" of each entry in the reply's "value" array that has an "id" and
	 * a non-blank name; an empty or missing array gives an empty list.
	 */
	private ArrayList parseJsonOut0(String armOutput) {
		ArrayList resourceList = new ArrayList();
		try {
			JsonObject jsonObject = getParsedJsonObject(armOutput);
			JsonArray asnArr = (JsonArray)jsonObject.get("value");
			if (asnArr == null || asnArr.size() == 0) {
				if (isDebugOn == true)
					System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
				return resourceList;
			}

			int aSize = asnArr.size();
			for (int a = 0; a < aSize; a++) {
				JsonObject tmpObj = (JsonObject)asnArr.get(a);
				if (tmpObj == null || !tmpObj.has("id")) {
					continue;
				}

				String name = "";
				if (tmpObj.has("name")) {
					name = replace(tmpObj.get("name").toString(), "\"", "");
				}

				if (name == null || name.length() == 0) {
					continue;
				}
				resourceList.add(name.trim());
			}
		}
		catch (Exception e) {
			if (isDebugOn == true) {
				System.out.println("[" + entity + "] parseJsonOut0(-) Exception occured " + e);
			}
			String errString = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errString);
		}
		if ( isDebugOn == true )
		{
			System.out.println("[" + entity + "] parseJsonOut0 list: " + resourceList);
		}
		return resourceList;
	}
}
