/*
 * Polls a Log Analytics WVDFeeds query for each workspace URL configured under the reporting name,
 * and reports four counters per workspace descriptor plus a "Summary" row. computeMeasures builds
 * a time-bounded query and sends it. parseWvdQueryOutput turns the JSON rows into separator-joined
 * strings keyed by descriptor and records the newest TimeGenerated in the static
 * lastGeneratedTimeHash. computeMeasures then sums RDPTotal, RDPFail, IconTotal and IconFail per
 * descriptor in measureCountHash and emits them with addNewMeasure. sendEmptyMeasures reports
 * zeros for known workspaces that produced no rows. All per-run tables are instance fields that
 * are rebuilt at the start of each computeMeasures call.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

public class AzrWVDFeedsTest extends AzureARMTestBase {
	/**
	 * Joins the fields of one row into a single string; the writer in parseWvdQueryOutput and the
	 * reader in computeMeasures must use this same value.
	 */
	private final String separator ="~!~";

	/**
	 * Running sums keyed as "descriptor:counter", where counter is rdpTotal, rdpFail, iconTotal or
	 * iconFail; e.g. RDPFail values 2 and 3 for descriptor D give "D:rdpFail" = 5.0.
	 */
	Hashtable measureCountHash = new Hashtable();

	/**
	 * Each of these four maps lists, per descriptor, the joined row strings that had a positive
	 * value for that counter.
	 */
	public Hashtable RDPTotalHash = new Hashtable();
	public Hashtable RDPFailHash = new Hashtable();
	public Hashtable iconTotalHash = new Hashtable();
	public Hashtable iconFailHash = new Hashtable();
	/**
	 * Descriptors in first-seen order; it drives the per-descriptor measure loop and tells
	 * sendEmptyMeasures which workspaces already have values.
	 */
	ArrayList uniqueDescriptorList = new ArrayList();
	public boolean isTotalDDEnabled = false;
	
	private boolean isFirstTime = false;
	
	/**
	 * Static, so it is shared by every instance; it is keyed "reportingName:workspaceUrl" and
	 * holds the raw TimeGenerated of the newest row seen, which bounds the next query.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();
	
	public AzrWVDFeedsTest(String[] arg) {
		super(arg);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		
		// isTotalDDEnabled becomes true only when this parameter, trimmed, equals "true" ignoring
		// case; any other value or a missing value leaves it false.
		String Show_total_feeds_DD = getValueForParam("Show_total_feeds_DD");
		if(Show_total_feeds_DD != null && Show_total_feeds_DD.trim().length()>0 &&  Show_total_feeds_DD.trim().equalsIgnoreCase("true")){
			isTotalDDEnabled = true;
		}
	}

	/**
	 * Drops all per-run tables by replacing them with fresh empty ones; lastGeneratedTimeHash is
	 * static and is kept.
	 */
	public void freeTest() {
		measureCountHash = new Hashtable();
		RDPTotalHash = new Hashtable();
		RDPFailHash = new Hashtable();
		iconTotalHash = new Hashtable();
		iconFailHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
	}

	/**
	 * Clears the per-run tables first so that sums from an earlier call are not added again to
	 * this call's counts.
	 */
	public void computeMeasures(Hashtable prevMeasureTable) {
		measureCountHash = new Hashtable();
		RDPTotalHash = new Hashtable();
		RDPFailHash = new Hashtable();
		iconTotalHash = new Hashtable();
		iconFailHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
		try {
			// The authentication and common-data calls run before subscriptionIDTable and
			// WVDFeedsHash are read below; if there are no subscriptions, or no URL list for
			// reportingName, no measures at all are added.
			getAuthendication();
			collectCommonData();
			getAuthendicationForLogAnalytics();
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				System.out.println("[" + entity + "] subscriptionIDTable is null or size is zero. So return!");
				return;
			}
			if (isDebugOn)
				System.out.println("[AzrWVDConctnTest] WVDFeedsHash-->" + WVDFeedsHash);

			if (WVDFeedsHash == null || WVDFeedsHash.size() == 0)
				return;
			ArrayList subscriptionUrlList = (ArrayList) WVDFeedsHash.get(reportingName);

			if (isDebugOn)
				System.out.println("[AzrWVDConctnTest] workspaceUrlList-->" + subscriptionUrlList);

			if (subscriptionUrlList == null || subscriptionUrlList.size() == 0)
				return;

			int subscriptionUrlListsize = subscriptionUrlList.size();

			for (int i = 0; i < subscriptionUrlListsize; i++) {
				String string = (String) subscriptionUrlList.get(i);
				if (string == null || string.trim().length() == 0)
					continue;
				StringEntity requestEntity;
				// The lookup key for the last generated time uses this full URL, query suffix
				// included, so a poll has to build the same string to find its earlier entry.
				String workspaceUrl = string.trim();	
				workspaceUrl = workspaceUrl+"/query?api-version=2017-10-01";
				if (isDebugOn)
					System.out.println("[" + entity + "] workspaceUrl: " + workspaceUrl);

				String excuteUrl = "";
				
				// Uses a five-minute look-back when no time is stored for this URL; otherwise it
				// asks only for rows strictly newer than the stored time, so a row stamped exactly
				// at that time is not fetched again.
				if (isFirstTime) {
					excuteUrl = "ago(5m)";
				} else {
					String getLastGenTimeStr = (String) lastGeneratedTimeHash.get(reportingName+":"+workspaceUrl);

					if (getLastGenTimeStr != null && getLastGenTimeStr.trim().length() > 0) {				
						excuteUrl = "todatetime('" + getLastGenTimeStr + "')";
					} else
						excuteUrl = "ago(5m)";
				}
				// The projected column order is fixed: parseWvdQueryOutput reads the cells by
				// position 0 to 14, so any change here must be matched there.
				requestEntity = new StringEntity("{ \"query\" : \" WVDFeeds | where TimeGenerated >"+excuteUrl+" | order by TimeGenerated desc | project TenantId,TimeGenerated,CorrelationId,UserName,ClientOS,ClientVersion,ClientType,ClientSideIPAddress,RDPTotal,RDPFail,IconTotal,IconFail,SourceSystem,Type,_ResourceId\"}");
				String log_WorkspaceData_str = executeHttpCmdForWVD(workspaceUrl, requestEntity);
				if (log_WorkspaceData_str == null || log_WorkspaceData_str.trim().length() == 0)
					continue;
				// Each entry is a separator-joined string: descriptor, TenantId, TimeGenerated,
				// CorrelationId, UserName, ClientOS, ClientVersion, ClientType,
				// ClientSideIPAddress, RDPTotal, RDPFail, IconTotal, IconFail, which are positions
				// 0 to 12 below.
				ArrayList log_WorkspaceDataList = parseWvdQueryOutput(log_WorkspaceData_str, workspaceUrl);

				if (log_WorkspaceDataList == null || log_WorkspaceDataList.size() == 0)
					continue;

				int log_WorkspaceDataListSize = log_WorkspaceDataList.size();
				for (int j = 0; j < log_WorkspaceDataListSize; j++) {
					String log_WorkspaceDataStr = (String) log_WorkspaceDataList.get(j);
					if (log_WorkspaceDataStr == null || log_WorkspaceDataStr.trim().length() == 0)
						continue;

					ArrayList loggerList = myTokenizer(log_WorkspaceDataStr.trim(), separator);
					if (loggerList == null || loggerList.size() < 11)
						continue;
					String descriptor = (String) loggerList.get(0);

					String TenantId = (String) loggerList.get(1);
					String TimeGenerated = ( loggerList.get(2)).toString();
					TimeGenerated = replace(TimeGenerated, "\"", "");
					String CorrelationId = ( loggerList.get(3)).toString();
					CorrelationId = replace(CorrelationId, "\"", "");
					String UserName = ( loggerList.get(4)).toString();
					UserName = replace(UserName, "\"", "");
					String ClientOS = ( loggerList.get(5)).toString();
					ClientOS = replace(ClientOS, "\"", "");
					String ClientVersion = ( loggerList.get(6)).toString();
					ClientVersion = replace(ClientVersion, "\"", "");
					String ClientType = ( loggerList.get(7)).toString();
					ClientType = replace(ClientType, "\"", "");
					String ClientSideIPAddress = ( loggerList.get(8)).toString();
					ClientSideIPAddress= replace(ClientSideIPAddress, "\"", "");
					String RDPTotal = ( loggerList.get(9)).toString();
					RDPTotal = replace(RDPTotal, "\"", "");
					String RDPFail = ( loggerList.get(10)).toString();
					RDPFail = replace(RDPFail, "\"", "");
					String IconTotal = ( loggerList.get(11)).toString();
					IconTotal = replace(IconTotal, "\"", "");
					String IconFail = ( loggerList.get(12)).toString();
					IconFail = replace(IconFail, "\"", "");
					
					// Only the copy used in the detail strings is converted with getManagerTime;
					// the stored last generated time stays in the raw form the query expects.
					if (TimeGenerated != null && TimeGenerated.trim().length() > 0)
						TimeGenerated = getManagerTime(TimeGenerated);
					
					// Each detail string keeps the shared columns and puts its own counter in one
					// of the four counter slots, with "-5" in the other three.
					String rdpFail = TenantId + separator + TimeGenerated + separator + CorrelationId + separator  + UserName + separator + ClientOS + separator 
							+ ClientVersion + separator + ClientType + separator + ClientSideIPAddress + separator + "-5" + separator + RDPFail + separator + "-5" + separator
							+ "-5";

					String rdpTotal = TenantId + separator + TimeGenerated + separator + CorrelationId + separator  + UserName + separator + ClientOS + separator 
									  	+ ClientVersion + separator + ClientType + separator + ClientSideIPAddress + separator +  RDPTotal + separator + "-5" + separator + "-5" 
									  	+ separator + "-5";
					
					String iconTotal = TenantId + separator + TimeGenerated + separator + CorrelationId + separator  + UserName + separator + ClientOS + separator 
							+ ClientVersion + separator + ClientType + separator + ClientSideIPAddress + separator +  "-5" + separator + "-5" + separator + IconTotal 
							+ separator + "-5";
								  	
					String iconFail = TenantId + separator + TimeGenerated + separator + CorrelationId + separator  + UserName + separator + ClientOS + separator 
							+ ClientVersion + separator + ClientType + separator + ClientSideIPAddress + separator +  "-5" + separator + "-5" + separator + "-5"
							+ separator + IconFail ;
								  	
					// A blank or unparseable value stays 0 and is skipped; only a positive value
					// adds to the sum and adds a detail row, and the same rule holds for the other
					// three counters.
					if (RDPTotal != null && RDPTotal.trim().length() > 0) {
						double RDPTotalLongVal = 0;
						try {
							RDPTotalLongVal =  Double.parseDouble(RDPTotal.trim()); 
						} catch (Exception e) {}
						
						int tmpCnt=0;
						if (RDPTotalLongVal > 0) {

							// Reads, adds and writes back the sum: the first value for a key
							// starts from 0.0.
							Double dCount = (Double) measureCountHash.get(descriptor + ":" + "rdpTotal");
							double dbl11 = 0.0;
							if (dCount != null)
								dbl11 = dCount.doubleValue();
							measureCountHash.put(descriptor + ":" + "rdpTotal", new Double(dbl11 + RDPTotalLongVal));
							
							ArrayList counedList = (ArrayList) RDPTotalHash.get(descriptor);
							if (counedList == null)
								counedList = new ArrayList();

							counedList.add(rdpTotal);

							RDPTotalHash.put(descriptor, counedList);
							tmpCnt++;
						}
					}
					
					if (RDPFail != null && RDPFail.trim().length() > 0) {
						double RDPFailLongVal = 0;
						try {
							RDPFailLongVal = Double.parseDouble(RDPFail.trim()); 
						} catch (Exception e) { }
						if (RDPFailLongVal > 0) {

							Double dCount = (Double) measureCountHash.get(descriptor + ":" + "rdpFail");
							double dbl11 = 0.0;
							if (dCount != null)
								dbl11 = dCount.doubleValue();
							measureCountHash.put(descriptor + ":" + "rdpFail", new Double(dbl11 + RDPFailLongVal));

							ArrayList counedList = (ArrayList) RDPFailHash.get(descriptor);
							if (counedList == null)
								counedList = new ArrayList();

							counedList.add(rdpFail);

							RDPFailHash.put(descriptor, counedList);
						}
					}
					
					if (IconTotal != null && IconTotal.trim().length() > 0) {

						double IconTotalLongVal = 0;
						try {
							IconTotalLongVal = Double.parseDouble(IconTotal.trim()); 
						} catch (Exception e) { }
						if (IconTotalLongVal > 0) {
							Double dCount = (Double) measureCountHash.get(descriptor + ":" + "iconTotal");
							double dbl11 = 0.0;
							if (dCount != null)
								dbl11 = dCount.doubleValue();
							measureCountHash.put(descriptor + ":" + "iconTotal", new Double(dbl11 + IconTotalLongVal));

							ArrayList counedList = (ArrayList) iconTotalHash.get(descriptor);
							if (counedList == null)
								counedList = new ArrayList();

							counedList.add(iconTotal);

							iconTotalHash.put(descriptor, counedList);
						}
					}
					
					if (IconFail != null && IconFail.trim().length() > 0) {

						double IconFailLongVal = 0;
						try {
							IconFailLongVal = Double.parseDouble(IconFail.trim()); 
						} catch (Exception e) { }
						if (IconFailLongVal > 0) {

							Double dCount = (Double) measureCountHash.get(descriptor + ":" + "iconFail");
							double dbl11 = 0.0;
							if (dCount != null)
								dbl11 = dCount.doubleValue();
							measureCountHash.put(descriptor + ":" + "iconFail", new Double(dbl11 + IconFailLongVal));

							ArrayList counedList = (ArrayList) iconFailHash.get(descriptor);
							if (counedList == null)
								counedList = new ArrayList();

							counedList.add(iconFail);

							iconFailHash.put(descriptor, counedList);
						}
					}
					
					// A descriptor is listed once it has appeared in any row, even if all four of
					// its values were zero or blank, so it still gets a row of zeros.
					if (!uniqueDescriptorList.contains(descriptor))
						uniqueDescriptorList.add(descriptor);

				}
			}

			if (isDebugOn) {
				System.out.println("[" + entity + "] uniqueDescriptorList " + uniqueDescriptorList);
				System.out.println("[" + entity + "] measureCountHash " + measureCountHash);
				System.out.println("[" + entity + "] RDPFailHash " + RDPFailHash);
				System.out.println("[" + entity + "] RDPTotalHash " + RDPTotalHash);
				System.out.println("[" + entity + "] iconTotalHash " + iconTotalHash);
				System.out.println("[" + entity + "] iconFailHash " + iconFailHash);
			}
			// With no rows in this poll, every matching workspace gets zeros and Summary gets four
			// zeros.
			if (uniqueDescriptorList == null || uniqueDescriptorList.size() == 0) {
				sendEmptyMeasures(new ArrayList());
				ArrayList measureList1 = new ArrayList();
				measureList1.add(new Double(0.0));
				measureList1.add(new Double(0.0));
				measureList1.add(new Double(0.0));
				measureList1.add(new Double(0.0));
				addNewMeasure("Summary", measureList1);
				return;
			}
			
			double rdptotal = 0, rdpfail=0, icontotal=0, iconfail=0;
			double rdptotals = 0, rdpfails = 0, icontotals = 0, iconfails = 0;
			int uniqueDescriptorListSize = uniqueDescriptorList.size();
			for (int i = 0; i < uniqueDescriptorListSize; i++) {

				String descriptor = (String) uniqueDescriptorList.get(i);
				if (descriptor == null || descriptor.trim().length() == 0)
					continue;
				descriptor = descriptor.trim();
				// values of one descriptor must not carry over to the next
				rdptotal = 0;
				rdpfail = 0;
				icontotal = 0;
				iconfail = 0;
				Double dcount = (Double) measureCountHash.get(descriptor + ":" + "rdpTotal");
				if (dcount != null)
					rdptotal = dcount.doubleValue();
				// A value that is not positive is reported as 0.0 and is not added to the running
				// total.
				if (rdptotal > 0)
					rdptotals = rdptotals + rdptotal;
				else
					rdptotal = 0.0;
				
				dcount  = (Double) measureCountHash.get(descriptor + ":" + "rdpFail");
				if (dcount != null)
					rdpfail = dcount.doubleValue();
				if (rdpfail > 0)
					rdpfails = rdpfails + rdpfail;
				else
					rdpfail = 0.0;
				
				dcount  = (Double) measureCountHash.get(descriptor + ":" + "iconTotal");
				if (dcount != null)
					icontotal = dcount.doubleValue();
				if (icontotal > 0)
					icontotals = icontotals + icontotal;
				else
					icontotal = 0.0;
				
				dcount = (Double) measureCountHash.get(descriptor + ":" + "iconFail");
				if (dcount != null)
					iconfail = dcount.doubleValue();
				if (iconfail > 0)
					iconfails = iconfails + iconfail;
				else
					iconfail = 0.0;

				// The order of values here, RDP total, RDP fail, icon total, icon fail, is the
				// order in which the measures are reported.
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(rdptotal));
				measureList.add(new Double(rdpfail));
				measureList.add(new Double(icontotal));
				measureList.add(new Double(iconfail));

				if (isDebugOn)
					System.out.println("[" + entity + "] descriptor --->" + descriptor + ", measureList " + measureList);

				addNewMeasure(descriptor, measureList);
			}

			// Runs after the real measures so that it only fills in descriptors that were not
			// collected in this poll.
			sendEmptyMeasures(uniqueDescriptorList);

			// Summary holds the sums over all descriptors; for example, descriptors with RDP
			// totals of 4 and 6 give a Summary RDP total of 10.
			ArrayList measureList1 = new ArrayList();
			measureList1.add(new Double(rdptotals));
			measureList1.add(new Double(rdpfails));
			measureList1.add(new Double(icontotals));
			measureList1.add(new Double(iconfails));
			addNewMeasure("Summary", measureList1);
		} catch (Exception e) {
			String eMsg = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", eMsg);
		}

	}

	/**
	 * Goes through every workSpaceDescHash key that contains ":Normal", splits to at least three
	 * parts and starts with reportingName; it reports a list of measureCount zeros for each mapped
	 * descriptor not in the given list.
	 */
	private void sendEmptyMeasures(ArrayList uniqueDescriptorList) {
		try {
			Enumeration workSpaceHashKeys = workSpaceDescHash.keys();
			String workSpaceHashKey;
			ArrayList tokenizedList;
			String workspaceNameStr, descriptor;
			boolean isDescriptorAlreadyCollected = false;
			// One zero list is built once and passed to every addNewMeasure call in the loop.
			ArrayList measureList = new ArrayList();

			for (int i = 0; i < measureCount; i++) {
				measureList.add(new Double(0.0));
			}

			while (workSpaceHashKeys.hasMoreElements()) {
				workSpaceHashKey = (String) workSpaceHashKeys.nextElement();

				if (workSpaceHashKey == null || workSpaceHashKey.trim().length() == 0)
					continue;

				if (workSpaceHashKey.indexOf(":Normal") < 0)
					continue;

				tokenizedList = myTokenizer(workSpaceHashKey, ":");
				if (tokenizedList == null || tokenizedList.size() < 3)
					continue;

				workspaceNameStr = (String) tokenizedList.get(0);
				if(workspaceNameStr == null || workspaceNameStr.trim().length() == 0 || !workspaceNameStr.equalsIgnoreCase(reportingName))
					continue;
				descriptor = (String) workSpaceDescHash.get(workSpaceHashKey);

				if (descriptor == null || descriptor.trim().length() == 0) {
					continue;
				}
				// Removes a leading "reportingName:" style prefix so the name matches the one
				// parseWvdQueryOutput produces; e.g. "rep:ws1" with reportingName "rep" becomes
				// "ws1".
				if (descriptor.indexOf(":") > 0 && descriptor.indexOf(reportingName) > -1)
					descriptor=descriptor.substring(descriptor.indexOf(":") + 1);

				isDescriptorAlreadyCollected = uniqueDescriptorList.contains(descriptor);

				if (isDescriptorAlreadyCollected) { // already collected
					continue;
				}
				addNewMeasure(descriptor, measureList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns an ISO-style UTC timestamp into epoch milliseconds, and returns -1 when anything
	 * fails, null input included.
	 */
	private long convertTimeToLong(String time) {
		long timeMilli = 0;
		try {
			// Keeps three digits after the last dot and then appends the text from 'Z' on; e.g.
			// "...:SS.1234567Z" becomes "...:SS.123Z", which matches the SSS pattern below.
			String vTime1 = time.substring(0, time.lastIndexOf(".") + 4);
			String vTime2 = time.substring(time.indexOf("Z"));
			time = vTime1 + vTime2;
			Date d = null;
			if (time == null)
				return timeMilli;
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			try {
				d = formatter.parse(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If parsing failed, d is null, and the exception from this call is caught by the
			// outer handler, which returns -1.
			timeMilli = d.getTime();
		} catch (Exception e) {
			System.out.println(e);
			timeMilli = -1;
		}
		return timeMilli;
	}
	
	/**
	 * Goes through each page returned by collectPaginatedData and reads only tables named
	 * PrimaryResult. It maps each row with at least 15 cells to a workspace descriptor and returns
	 * one joined string per row it keeps. On an exception, the rows gathered so far are returned.
	 */
	private ArrayList parseWvdQueryOutput(String aResponse, String workspaceUrl) {
		ArrayList returnList = new ArrayList();
		boolean getLastGenTime = false;
		try {	
			ArrayList jsonOutByPagination = collectPaginatedData(aResponse, "ARM");
			int jsonOutByPaginationSize  = jsonOutByPagination.size();
			
			for(int k=0; k < jsonOutByPaginationSize; k++){
				String jsonOut = (String) jsonOutByPagination.get(k);
				if(jsonOut == null || jsonOut.trim().length() == 0)
					continue;
				
				JsonObject jsonObj = getParsedJsonObject(jsonOut.trim());
				if(jsonObj == null || !jsonObj.has("tables"))
					continue;
				JsonArray jsonArr = (JsonArray) jsonObj.get("tables");
				if(jsonArr == null || jsonArr.size() == 0)
					continue;
				
				int size = jsonArr.size();
				for(int i=0; i<size; i++){
					JsonObject obj = (JsonObject) jsonArr.get(i);
					if(obj == null || !obj.has("name"))
						continue;
					String name = replace(obj.get("name").toString(),"\"", "");
					System.out.println(name);
					if(name == null || !name.trim().equalsIgnoreCase("PrimaryResult"))
						continue;
					
					JsonArray columnsArr = (JsonArray) obj.get("columns");
					if(columnsArr == null || columnsArr.size() == 0)
						continue;
					JsonArray rowsArr = (JsonArray) obj.get("rows");
					if(rowsArr == null || rowsArr.size() == 0)
						continue;
					int rowsSize = rowsArr.size();
					for(int j=0; j<rowsSize; j++){
						JsonArray rowArr = (JsonArray) rowsArr.get(j);
						// A row needs at least 15 cells because positions 0 to 14 follow the
						// projected column order of the query.
						if(rowArr == null || rowArr.size() < 15)
							continue;
						
						String TenantId = replace(rowArr.get(0).toString(),"\"", "");
						String TimeGenerated = replace(rowArr.get(1).toString(),"\"", "");
						String CorrelationId = replace(rowArr.get(2).toString(),"\"", "");
						String UserName = replace(rowArr.get(3).toString(),"\"", "");
						String ClientOS = replace(rowArr.get(4).toString(),"\"", "");
						String ClientVersion = replace(rowArr.get(5).toString(),"\"", "");
						String ClientType = replace(rowArr.get(6).toString(),"\"", "");
						String ClientSideIPAddress = replace(rowArr.get(7).toString(),"\"", "");
						String RDPTotal = replace(rowArr.get(8).toString(),"\"", "");
						String RDPFail = replace(rowArr.get(9).toString(),"\"", "");
						String IconTotal = replace(rowArr.get(10).toString(),"\"", "");
						String IconFail = replace(rowArr.get(11).toString(),"\"", "");
						String SourceSystem = replace(rowArr.get(12).toString(),"\"", "");
						String Type = replace(rowArr.get(13).toString(),"\"", "");
						String _ResourceId = replace(rowArr.get(14).toString(),"\"", "");
						
						// rows are ordered newest first, so the first row holds the latest log time
						if(j == 0 && !getLastGenTime){
							lastGeneratedTimeHash.put(reportingName+":"+workspaceUrl, TimeGenerated);
							getLastGenTime = true;
						}
						
						
						if((CorrelationId == null || CorrelationId.trim().length() == 0) || (_ResourceId == null || _ResourceId.trim().length() == 0))
							continue;
						
						// Positions 2, 4 and 8 of the split resource id are used as the
						// subscription, resource group and workspace names in the
						// workSpaceDescHash lookup key.
						ArrayList tempList =  myTokenizer(_ResourceId,"/");

						if(tempList == null || tempList.size() < 9)
							continue;
						
						String subId = (String) tempList.get(2);
						String rgName = (String) tempList.get(4);
						String workSpace = (String) tempList.get(8);

						if( subId == null || rgName == null || (subId.trim().length() == 0 || rgName.trim().length() == 0))
							continue;
						
						if(workSpace.indexOf("\"") > -1)
							workSpace = workSpace.substring(0, workSpace.lastIndexOf("\""));
						
						String rgDescriptor = "";
						// Only resource ids containing "/workspaces/" can map to a descriptor. The
						// key leaves out the subscription when withoutSubscriptionID is set, and a
						// row with no match is dropped.
						if(_ResourceId.indexOf("/workspaces/") > 0){
							if(withoutSubscriptionID)
								rgDescriptor = (String) workSpaceDescHash.get(reportingName+":"+rgName+":"+workSpace+":Normal");
							else
								rgDescriptor = (String) workSpaceDescHash.get(reportingName+":"+subId+":"+rgName+":"+workSpace+":Normal");
						}
							
						if(rgDescriptor == null || rgDescriptor.trim().length() == 0)
							continue;
												
						if(rgDescriptor.indexOf(":") > 0 && rgDescriptor.indexOf(reportingName) > -1)
							rgDescriptor=rgDescriptor.substring(rgDescriptor.indexOf(":") + 1);
						
						// Three known client type strings are replaced with readable names; any
						// other value is passed on unchanged.
						if(ClientType != null && ClientType.equalsIgnoreCase("com.microsoft.rdc.windows.msrdc.x64"))
							ClientType = "RD Client";
						else if(ClientType != null && ClientType.equalsIgnoreCase("com.igel.rdc.linux"))
							ClientType = "IGEL Linux Client";
						else if(ClientType != null && ClientType.equalsIgnoreCase("com.microsoft.rdc.html"))
							ClientType = "Remote Desktop Web Client";
						returnList.add(rgDescriptor+ separator + TenantId + separator + TimeGenerated + separator + CorrelationId + separator  + UserName + separator + ClientOS + separator 
								+ ClientVersion + separator + ClientType + separator + ClientSideIPAddress + separator + RDPTotal + separator + RDPFail + separator + IconTotal 
								+ separator + IconFail);
					}
				}
			}
		} catch (Exception e) {
			String eMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", eMsg);
		}
		if (isDebugOn)
			System.out.println("[AzrEVDDiagTest] parsedList --->" + returnList);

		return returnList;
	}

	/**
	 * Builds the test from the command-line arguments and runs one poll with an empty
	 * previous-measure table.
	 */
	public static void main(String[] args) {
		Hashtable prevMeasureTable = new Hashtable();
		AzrWVDFeedsTest obj = new AzrWVDFeedsTest(args);
		obj.computeMeasures(prevMeasureTable);
	}

	/**
	 * Returns the trimmed "name" of each element of the "value" array that has an "id" and a
	 * non-empty name. It returns an empty list if the array is missing or empty, and the items
	 * gathered so far if an exception occurs, which is logged.
	 */
	private ArrayList parseJsonOut0(String aResponse) {
		ArrayList jsonList = new ArrayList();

		try {

			JsonObject jsonObj = getParsedJsonObject(aResponse);
			JsonArray jsonArr = (JsonArray) jsonObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn)
					System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
				return jsonList;
			}

			int jsonarrSize = jsonArr.size();
			JsonObject obj;
			for (int i = 0; i < jsonarrSize; i++) {

				obj = (JsonObject) jsonArr.get(i);
				if (obj == null || !obj.has("id"))
					continue;

				String displayName = "";
				if (obj.has("name"))
					displayName = replace(obj.get("name").toString(), "\"", "");

				if (displayName == null || displayName.length() == 0)
					continue;

				jsonList.add(displayName.trim());

			}
		} catch (Exception e) {
			if (isDebugOn)
				System.out.println("[" + entity + "] parseJsonOut0(-) Exception occured " + e);
			String eMsg = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, eMsg);

		}
		if (isDebugOn)
			System.out.println("[" + entity + "] parseJsonOut0 list: " + jsonList);
		return jsonList;

	}

}
