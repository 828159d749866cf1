/*
 * Counts error rows from the WVDErrors table of one or more Log Analytics workspaces and reports
 * them as five measures per descriptor, plus a Summary row that totals them. computeMeasures
 * builds one query per workspace URL and sends it through executeHttpCmdForWVD.
 * parseWvdQueryOutput flattens each usable result row into a separator-joined record whose
 * descriptor is looked up in the workspace, host pool or application group descriptor tables.
 * computeMeasures then buckets those records by activity type and by service-error flag.
 * sendEmptyMeasures adds zero rows for known descriptors that had no errors. The per-run hashes
 * are rebuilt at the start of each run, while the static lastGeneratedTimeHash carries the newest
 * TimeGenerated value from one run to the next.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.entity.StringEntity;

/**
 * Measures are always sent in a fixed order: connection, feed, management, unknown-type and
 * service errors.
 */
public class AzrWVDErrorsTest extends AzureARMTestBase {

	public Hashtable dbState_DD = new Hashtable();
	public Hashtable dbDetails_DD = new Hashtable();
	/**
	 * Joins the fields of each parsed record. computeMeasures splits on it again, so no field
	 * value may contain this sequence without shifting the later fields.
	 */
	private final String separator = "~!~";
	/**
	 * The next three values are compared case-insensitively with the ActivityType column to choose
	 * an error bucket.
	 */
	private final String connError = "Connection";
	private final String feedError = "Feed";
	private final String mgmtError = "Management";

	/**
	 * Each of these hashes maps a descriptor to a list of record tails, that is, the fields after
	 * the first three. They are rebuilt on every run.
	 */
	public Hashtable connectionErrorHash = new Hashtable();
	public Hashtable feedErrorHash = new Hashtable();
	public Hashtable managementErrorHash = new Hashtable();
	/**
	 * Values here also carry the unmatched activity type, appended after the separator, so the
	 * unexpected type stays visible.
	 */
	public Hashtable unknownErrorTypeHash = new Hashtable();
	/**
	 * Descriptors in first-seen order without duplicates. It drives the per-descriptor loop and
	 * excludes these descriptors from the zero rows.
	 */
	ArrayList uniqueDescriptorList = new ArrayList();

	/**
	 * Holds rows whose ServiceError column is "true". Such a row is counted here in addition to
	 * its activity-type bucket.
	 */
	public Hashtable serviceErrorHash = new Hashtable();

	/**
	 * Per instance, not per workspace. Only the first workspace queried in the first run of this
	 * instance skips the stored-time lookup.
	 */
	private boolean isFirstTime = true;

	/**
	 * Static, so it is shared by every instance. Keys are reportingName + ":" + the full query
	 * URL, and values are the raw TimeGenerated of the newest row seen.
	 */
	public static Hashtable lastGeneratedTimeHash = new Hashtable();

	public AzrWVDErrorsTest(String[] strArr) {
		super(strArr);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

	}

	/**
	 * Resets the same per-run collections as the start of computeMeasures. It leaves isFirstTime
	 * and lastGeneratedTimeHash untouched, so incremental querying survives it.
	 */
	public void freeTest() {
		connectionErrorHash = new Hashtable();
		feedErrorHash = new Hashtable();
		managementErrorHash = new Hashtable();
		unknownErrorTypeHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
		serviceErrorHash = new Hashtable();
	}

	/**
	 * The table argument is not read. All inputs come from inherited state such as WVDErrorsHash,
	 * reportingName and the descriptor hashes.
	 */
	public void computeMeasures(Hashtable arg0) {

		// Rebuilt first so that counts from an earlier run never leak into this one, even when a
		// later step returns early.
		connectionErrorHash = new Hashtable();
		feedErrorHash = new Hashtable();
		managementErrorHash = new Hashtable();
		unknownErrorTypeHash = new Hashtable();
		uniqueDescriptorList = new ArrayList();
		serviceErrorHash = new Hashtable();

		try {
			// using this API we get the bearer authendication token for the
			// Rest calls with Azure service
			getAuthendication();

			// using this API we collecting common details like different type
			// of descriptors
			collectCommonData();

			getAuthendicationForLogAnalytics();

			// This return and the two after it send no measures at all, not even a Summary row.
			// This differs from the zero-error path further down.
			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) {
				System.out.println("[" + entity + "] subscriptionIDTable is null or size is zero. So return!");
				return;
			}

			if (isDebugOn) {
				System.out.println("[AzrWVDConctnTest] WVDErrorsHash-->" + WVDErrorsHash);
			}

			if (WVDErrorsHash == null || WVDErrorsHash.size() == 0) {
				return;
			}

			// WVDErrorsHash is keyed by reporting name and holds the workspace URLs to query for
			// it.
			ArrayList workspaceUrlList = (ArrayList) WVDErrorsHash.get(reportingName);
			if (isDebugOn) {
				System.out.println("[AzrWVDConctnTest] workspaceUrlList-->" + workspaceUrlList);
			}

			if (workspaceUrlList == null || workspaceUrlList.size() == 0) {
				return;
			}

			int wSize = workspaceUrlList.size();

			String workspaceUrl = "";
			String wvdDiagOutput = "";

			for (int jj = 0; jj < wSize; jj++) {

				workspaceUrl = (String) workspaceUrlList.get(jj);

				if (workspaceUrl == null || workspaceUrl.trim().length() == 0) {
					continue;
				}

				workspaceUrl = workspaceUrl.trim();

				// The suffixed URL is also part of the key under which parseWvdQueryOutput stores
				// the newest time. The lookup below must therefore use this same suffixed form.
				workspaceUrl = workspaceUrl + "/query?api-version=2017-10-01";

				if (isDebugOn) {
					System.out.println("[" + entity + "] workspaceUrl: " + workspaceUrl);
				}

				String desc = "";
				String filterTime = "";

				// Chooses the lower time bound. A workspace with no stored time falls back to the
				// last ten minutes.
				if (isFirstTime) {
					filterTime = "ago(10m)";
					isFirstTime = false;
				} else {

					String tempPrevKey = reportingName + ":" + workspaceUrl;

					String lastTime = (String) lastGeneratedTimeHash.get(tempPrevKey);

					if (lastTime != null && lastTime.trim().length() > 0) {
						// The stored raw time is compared with a strict ">" in the query, so the
						// newest row of the previous run is not fetched again.
						filterTime = "todatetime('" + lastTime + "')";
					} else {
						filterTime = "ago(10m)";
					}
				}

				// Rows come back newest first with fourteen projected columns. parseWvdQueryOutput
				// reads those columns by position, so the projection order here and the indexes
				// there must change together.
				wvdDiagOutput = executeHttpCmdForWVD(workspaceUrl, new StringEntity(
						"{ \"query\" : \" WVDErrors | where TimeGenerated >" + filterTime
								+ " | order by TimeGenerated desc | project TenantId,TimeGenerated,CorrelationId,UserName,ActivityType,Source,Code,CodeSymbolic,Message,ServiceError,Operation,SourceSystem,Type,_ResourceId\"}"));

				if (isDebugOn) {
					System.out.println("[AzrWVDErrorsTest] wvdDiagOutput --->" + wvdDiagOutput);
				}

				if (wvdDiagOutput == null || wvdDiagOutput.trim().length() == 0) {
					continue;
				}

				// Passing the URL lets the parser record this workspace's newest time under the
				// matching key.
				ArrayList afterParsing = parseWvdQueryOutput(wvdDiagOutput, workspaceUrl);

				if (afterParsing == null || afterParsing.size() == 0) {
					continue;
				}

				int sizeList = afterParsing.size();

				for (int ll = 0; ll < sizeList; ll++) {

					String tempVal = (String) afterParsing.get(ll);

					if (tempVal == null || tempVal.trim().length() == 0) {
						continue;
					}

					tempVal = tempVal.trim();
					String udrd = "";

					// Every record built by parseWvdQueryOutput holds at least three separators,
					// so these splits succeed. For example, "pool-a~!~Connection~!~true~!~T~!~..."
					// yields descriptor "pool-a", errorType "Connection", isSvError "true" and
					// udrd "T~!~...".
					String descriptor = tempVal.substring(0, tempVal.indexOf(separator));
					tempVal = tempVal.substring(tempVal.indexOf(separator) + separator.length());
					String errorType = tempVal.substring(0, tempVal.indexOf(separator));
					tempVal = tempVal.substring(tempVal.indexOf(separator) + separator.length());
					String isSvError = tempVal.substring(0, tempVal.indexOf(separator));
					udrd = tempVal.substring(tempVal.indexOf(separator) + separator.length());

					if (!uniqueDescriptorList.contains(descriptor)) {
						uniqueDescriptorList.add(descriptor);
					}

					// Independent of the type check below. A service-error connection row is
					// therefore counted both as a service error and as a connection error.
					if (isSvError.equalsIgnoreCase("true")) {
						ArrayList svList = (ArrayList) serviceErrorHash.get(descriptor);
						if (svList == null) {
							svList = new ArrayList();
						}
						svList.add(udrd);
						serviceErrorHash.put(descriptor, svList);
					}

					if (errorType.equalsIgnoreCase(connError)) {
						ArrayList connList = (ArrayList) connectionErrorHash.get(descriptor);
						if (connList == null) {
							connList = new ArrayList();
						}
						connList.add(udrd);
						connectionErrorHash.put(descriptor, connList);
					} else if (errorType.equalsIgnoreCase(feedError)) {
						ArrayList feedList = (ArrayList) feedErrorHash.get(descriptor);
						if (feedList == null) {
							feedList = new ArrayList();
						}
						feedList.add(udrd);
						feedErrorHash.put(descriptor, feedList);
					} else if (errorType.equalsIgnoreCase(mgmtError)) {
						ArrayList mgmtList = (ArrayList) managementErrorHash.get(descriptor);
						if (mgmtList == null) {
							mgmtList = new ArrayList();
						}
						mgmtList.add(udrd);
						managementErrorHash.put(descriptor, mgmtList);

					} else {
						ArrayList unKnownList = (ArrayList) unknownErrorTypeHash.get(descriptor);
						if (unKnownList == null) {
							unKnownList = new ArrayList();
						}
						unKnownList.add(udrd + separator + errorType);
						unknownErrorTypeHash.put(descriptor, unKnownList);
					}
				}
			}

			if (isDebugOn) {
				System.out.println("[" + entity + "] connectionErrorHash " + connectionErrorHash);
				System.out.println("[" + entity + "] feedErrorHash " + feedErrorHash);
				System.out.println("[" + entity + "] managementErrorHash " + managementErrorHash);
				System.out.println("[" + entity + "] unknownErrorTypeHash " + unknownErrorTypeHash);
			}

			// When no record survived parsing, every known descriptor still gets a zero row,
			// because the exclusion list is empty. Summary then gets five zeros.
			if (uniqueDescriptorList == null || uniqueDescriptorList.size() == 0) {
				sendEmptyMeasures(new ArrayList());
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				measureList.add(new Double(0));
				addNewMeasure("Summary", measureList);

				return;
			}

			// Totals are sums of per-descriptor list sizes. For example, descriptors with 2 and 3
			// connection errors give a Summary connection value of 5.
			double sumTotal_connectionError = 0;
			double sumTotal_feedError = 0;
			double sumTotal_managementError = 0;
			double sumTotal_unknownError = 0;
			double sumTotal_serviceError = 0;

			int descSize = uniqueDescriptorList.size();
			for (int kk = 0; kk < descSize; kk++) {
				String descriptor = (String) uniqueDescriptorList.get(kk);

				if (descriptor == null || descriptor.trim().length() == 0) {
					continue;
				}

				descriptor = descriptor.trim();

				double connectionError = 0;
				double feedError = 0;
				double managementError = 0;
				double unknownError = 0;
				double serviceError = 0;

				ArrayList cList = (ArrayList) connectionErrorHash.get(descriptor);
				ArrayList fList = (ArrayList) feedErrorHash.get(descriptor);
				ArrayList mList = (ArrayList) managementErrorHash.get(descriptor);
				ArrayList uList = (ArrayList) unknownErrorTypeHash.get(descriptor);
				ArrayList sList = (ArrayList) serviceErrorHash.get(descriptor);

				// A descriptor missing from a hash keeps the value 0 for that measure.
				if (cList != null && cList.size() > 0) {
					connectionError = cList.size();
					sumTotal_connectionError = sumTotal_connectionError + connectionError;
				}

				if (fList != null && fList.size() > 0) {
					feedError = fList.size();
					sumTotal_feedError = sumTotal_feedError + feedError;
				}

				if (mList != null && mList.size() > 0) {
					managementError = mList.size();
					sumTotal_managementError = sumTotal_managementError + managementError;
				}

				if (uList != null && uList.size() > 0) {
					unknownError = uList.size();
					sumTotal_unknownError = sumTotal_unknownError + unknownError;
				}

				if (sList != null && sList.size() > 0) {
					serviceError = sList.size();
					sumTotal_serviceError = sumTotal_serviceError + serviceError;
				}

				ArrayList measureList = new ArrayList();
				measureList.add(new Double(connectionError));
				measureList.add(new Double(feedError));
				measureList.add(new Double(managementError));
				measureList.add(new Double(unknownError));
				measureList.add(new Double(serviceError));

				if (isDebugOn) {
					System.out
							.println("[" + entity + "] descriptor ---> " + descriptor + ", measureList " + measureList);
				}

				addNewMeasure(descriptor, measureList);

			}

			// Runs after the real rows. Descriptors already reported are passed as the exclusion
			// list, so they don't receive a second, all-zero row.
			sendEmptyMeasures(uniqueDescriptorList);

			ArrayList measureList = new ArrayList();
			measureList.add(new Double(sumTotal_connectionError));
			measureList.add(new Double(sumTotal_feedError));
			measureList.add(new Double(sumTotal_managementError));
			measureList.add(new Double(sumTotal_unknownError));
			measureList.add(new Double(sumTotal_serviceError));
			addNewMeasure("Summary", measureList);

		} catch (Exception ex) {
			String stackStr = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error", stackStr);
		}
	}

	/**
	 * Walks the workspace, host pool and application group descriptor hashes in turn. It sends one
	 * row of measureCount zeros for each descriptor of this reportingName that is not in
	 * withOutDescArr. The same zero list object is passed to every addNewMeasure call.
	 */
	private void sendEmptyMeasures(ArrayList withOutDescArr) {
		try {
			Enumeration enum_workSpaceDescHash = this.workSpaceDescHash.keys();
			Enumeration enum_hostPoolDescHash = this.hostPoolDescHash.keys();
			Enumeration enum_appGroupDescHash = this.appGroupDescHash.keys();

			String tempKey = "";
			ArrayList tempArr = null;
			String reportKey = "";

			ArrayList finalList = new ArrayList();

			// Sized by measureCount rather than a fixed five, so it follows whatever count the
			// constructor set.
			for (int ii = 0; ii < measureCount; ii++) {
				finalList.add(new Double(0));
			}

			while (enum_workSpaceDescHash.hasMoreElements()) {

				tempKey = (String) enum_workSpaceDescHash.nextElement();

				// Keys containing ":Normal" are skipped, as are keys with fewer than three
				// colon-separated tokens.
				if (tempKey == null || tempKey.trim().length() == 0) {
					continue;
				} else if (tempKey.indexOf(":Normal") > -1) {
					continue;
				}

				tempArr = (ArrayList) myTokenizer(tempKey, ":");

				if (tempArr != null && tempArr.size() >= 3) {
					reportKey = (String) tempArr.get(0);

					// The first key token must equal reportingName, ignoring case, which keeps
					// other reporting names' descriptors out.
					if (reportKey != null && reportKey.trim().length() != 0 && reportKey.equalsIgnoreCase(reportingName)) {

						String desc = (String) workSpaceDescHash.get(tempKey);

						if (desc == null || desc.trim().length() == 0) {
							continue;
						}

						// Drops a leading "reportingName:" style prefix so the name matches the
						// descriptors built in parseWvdQueryOutput. For example, "rep1:pool-a"
						// becomes "pool-a" when reportingName is "rep1".
						if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1) {
							desc = desc.substring(desc.indexOf(":") + 1);
						}

						if (withOutDescArr.contains(desc)) {
							continue;
						}

						addNewMeasure(desc, finalList);
					}
				}
			}

			// Same filtering and prefix handling as the workspace loop, applied to host pool
			// descriptors.
			while (enum_hostPoolDescHash.hasMoreElements()) {

				tempKey = (String) enum_hostPoolDescHash.nextElement();

				if (tempKey == null || tempKey.trim().length() == 0) {
					continue;
				} else if (tempKey.indexOf(":Normal") > -1) {
					continue;
				}

				tempArr = (ArrayList) myTokenizer(tempKey, ":");

				if (tempArr != null && tempArr.size() >= 3) {
					reportKey = (String) tempArr.get(0);

					if (reportKey != null && reportKey.trim().length() != 0 && reportKey.equalsIgnoreCase(reportingName)) {

						String desc = (String) hostPoolDescHash.get(tempKey);

						if (desc == null || desc.trim().length() == 0) {
							continue;
						}

						if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1) {
							desc = desc.substring(desc.indexOf(":") + 1);
						}

						if (withOutDescArr.contains(desc)) {
							continue;
						}

						addNewMeasure(desc, finalList);
					}
				}
			}

			// Same filtering and prefix handling again, applied to application group descriptors.
			while (enum_appGroupDescHash.hasMoreElements()) {

				tempKey = (String) enum_appGroupDescHash.nextElement();

				if (tempKey == null || tempKey.trim().length() == 0) {
					continue;
				} else if (tempKey.indexOf(":Normal") > -1) {
					continue;
				}

				tempArr = (ArrayList) myTokenizer(tempKey, ":");

				if (tempArr != null && tempArr.size() >= 3) {
					reportKey = (String) tempArr.get(0);

					if (reportKey != null && reportKey.trim().length() != 0 && reportKey.equalsIgnoreCase(reportingName)) {

						String desc = (String) appGroupDescHash.get(tempKey);

						if (desc == null || desc.trim().length() == 0) {
							continue;
						}

						if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1) {
							desc = desc.substring(desc.indexOf(":") + 1);
						}

						if (withOutDescArr.contains(desc)) {
							continue;
						}

						addNewMeasure(desc, finalList);
					}
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Returns one separator-joined record per usable row. The fields are descriptor, activity
	 * type, ServiceError, converted time, CorrelationId, UserName, Source, Code, CodeSymbolic,
	 * Message, ServiceError again and resource type. On any exception it returns whatever records
	 * were gathered before the failure.
	 */
	private ArrayList parseWvdQueryOutput(String jsonOut, String workspaceUrl) {

		ArrayList tempList = new ArrayList();

		// Ensures the newest time is stored only once per call, even when several pages or tables
		// are read.
		int isTimeSet = 0;

		try {

			// Each element is handled as a JSON string holding a "tables" array. Only tables named
			// PrimaryResult are used.
			ArrayList jArr = collectPaginatedData(jsonOut, "ARM");

			int jSize = jArr.size();

			for (int ii = 0; ii < jSize; ii++) {

				String tempStr = (String) jArr.get(ii);

				if (tempStr == null || tempStr.trim().length() == 0) {
					continue;
				}
				tempStr = tempStr.trim();

				JsonObject jsonObj = getParsedJsonObject(tempStr);

				if (jsonObj == null || !jsonObj.has("tables")) {
					continue;
				}

				JsonArray tableArr = (JsonArray) jsonObj.get("tables");

				if (tableArr == null || tableArr.size() == 0) {
					continue;
				}

				int tblSize = tableArr.size();

				for (int jj = 0; jj < tblSize; jj++) {

					JsonObject tblObj = (JsonObject) tableArr.get(jj);

					if (tblObj == null || !tblObj.has("name")) {
						continue;
					}

					String tblName = tblObj.get("name").toString();
					tblName = replace(tblName, "\"", "");

					if (tblName == null || !tblName.trim().equalsIgnoreCase("PrimaryResult")) {
						continue;
					}

					JsonArray columnArr = (JsonArray) tblObj.get("columns");

					if (columnArr == null || columnArr.size() == 0) {
						continue;
					}

					JsonArray rowArr = (JsonArray) tblObj.get("rows");

					if (rowArr == null || rowArr.size() == 0) {
						continue;
					}

					/*
					 * 0 - TenantId 1 - TimeGenerated 2 - CorrelationId 3 -
					 * UserName 4 - ActivityType 5 - Source 6 - Code 7 -
					 * CodeSymbolic 8 - Message 9 - ServiceError 10 - Operation
					 * 11 - SourceSystem 12 - Type 13 - _ResourceId
					 */

					String tenantID_ = "";
					String timeGen_ = "";
					String CorrelationId_ = "";
					String UserName_ = "";
					String ActivityType_ = "";
					String Source_ = "";
					String Code_ = "";
					String CodeSymbolic_ = "";
					String Message_ = "";
					String ServiceError_ = "";
					String Operation_ = "";
					String SourceSystem_ = "";
					String Type_ = "";
					String _ResourceId_ = "";

					int rowSize = rowArr.size();

					for (int kk = 0; kk < rowSize; kk++) {

						JsonArray rowDataArr = (JsonArray) rowArr.get(kk);

						// Rows with fewer than fourteen cells are skipped before the time check,
						// so such a first row does not set the stored time.
						if (rowDataArr == null || rowDataArr.size() < 14) {
							continue;
						}

						tenantID_ = replace(rowDataArr.get(0).toString(), "\"", "");
						timeGen_ = replace(rowDataArr.get(1).toString(), "\"", "");
						CorrelationId_ = replace(rowDataArr.get(2).toString(), "\"", "");
						UserName_ = replace(rowDataArr.get(3).toString(), "\"", "");
						ActivityType_ = replace(rowDataArr.get(4).toString(), "\"", "");
						Source_ = replace(rowDataArr.get(5).toString(), "\"", "");
						Code_ = replace(rowDataArr.get(6).toString(), "\"", "");
						CodeSymbolic_ = replace(rowDataArr.get(7).toString(), "\"", "");
						Message_ = replace(rowDataArr.get(8).toString(), "\"", "");
						ServiceError_ = replace(rowDataArr.get(9).toString(), "\"", "");
						Operation_ = replace(rowDataArr.get(10).toString(), "\"", "");
						SourceSystem_ = replace(rowDataArr.get(11).toString(), "\"", "");
						Type_ = replace(rowDataArr.get(12).toString(), "\"", "");
						_ResourceId_ = replace(rowDataArr.get(13).toString(), "\"", "");

						// rows are ordered newest first, so the first row holds the latest time
						if (kk == 0 && isTimeSet == 0) {
							String key = reportingName + ":" + workspaceUrl;
							lastGeneratedTimeHash.put(key, timeGen_);
							isTimeSet = 1;
						}

						if (ActivityType_ == null || ActivityType_.trim().length() == 0 || _ResourceId_ == null
								|| _ResourceId_.trim().length() == 0) {
							continue;
						}

						if (timeGen_ != null && timeGen_.trim().length() > 0) {
							// Only the record gets the converted time. The stored value above
							// stays raw because the query feeds it to todatetime.
							timeGen_ = getManagerTime(timeGen_);
						}

						ArrayList rIdArr = (ArrayList) myTokenizer(_ResourceId_, "/");

						// Needs at least nine path tokens. Positions 2, 4 and 8 are read as
						// subscription, resource group and resource name.
						if (rIdArr == null || rIdArr.size() < 9) {
							continue;
						}

						String subscriptionId = (String) rIdArr.get(2);
						String resourceGroup = (String) rIdArr.get(4);
						String resourceName = (String) rIdArr.get(8);

						if (subscriptionId == null || resourceGroup == null || subscriptionId.trim().length() == 0
								|| resourceGroup.trim().length() == 0) {
							continue;
						}

						String desc = "";
						String type = "";

						// Cuts the name at its last remaining double quote.
						if (resourceName.indexOf("\"") > -1) {
							resourceName = resourceName.substring(0, resourceName.lastIndexOf("\""));
						}
						// The checks run in this order, so a path containing both "/workspaces/"
						// and a later segment is typed WorkSpace. Paths matching none leave desc
						// empty and the row is dropped below.
						if (_ResourceId_.indexOf("/workspaces/") > 0) {

							// The key format must match how the descriptor hashes were filled:
							// reportingName:resourceGroup:resourceName when subscriptions are left
							// out, otherwise with the subscription inserted after reportingName.
							if (withoutSubscriptionID) {
								desc = (String) workSpaceDescHash
										.get(reportingName + ":" + resourceGroup + ":" + resourceName);
							} else {
								desc = (String) workSpaceDescHash
										.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
							type = "WorkSpace";
						} else if (_ResourceId_.indexOf("/hostpools/") > 0) {

							if (withoutSubscriptionID) {
								desc = (String) hostPoolDescHash
										.get(reportingName + ":" + resourceGroup + ":" + resourceName);

							} else {

								desc = (String) hostPoolDescHash
										.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
							type = "HostPool";
						} else if (_ResourceId_.indexOf("/applicationGroups/") > 0) {

							if (withoutSubscriptionID) {
								desc = (String) appGroupDescHash
										.get(reportingName + ":" + resourceGroup + ":" + resourceName);

							} else {

								desc = (String) appGroupDescHash
										.get(reportingName + ":" + subscriptionId + ":" + resourceGroup + ":" + resourceName);
							}
							type = "ApplicationGroup";
						}

						// Rows for resources with no known descriptor are skipped, so they never
						// reach any count.
						if (desc == null || desc.trim().length() == 0) {
							continue;
						}

						if (desc.indexOf(":") > 0 && desc.indexOf(reportingName) > -1) {
							desc = desc.substring(desc.indexOf(":") + 1);
						}

						String tempActivity = replace(ActivityType_, "\"", "");

						// The third field must stay ServiceError and the second the activity type,
						// because computeMeasures reads them by position.
						tempList.add(desc + separator + tempActivity + separator + ServiceError_ + separator + timeGen_
								+ separator + CorrelationId_ + separator + UserName_ + separator + Source_ + separator
								+ Code_ + separator + CodeSymbolic_ + separator + Message_ + separator + ServiceError_
								+ separator + type);

					}
				}
			}

		} catch (Exception ex) {
			String stackStr = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile(entity, "Error", stackStr);
		}

		if (isDebugOn) {
			System.out.println("[" + entity + "] parsedList --->" + tempList);
		}

		return tempList;

	}

	/**
	 * Runs a single collection pass with the given arguments and an empty table.
	 */
	public static void main(String[] strArr) {
		AzrWVDErrorsTest ts = new AzrWVDErrorsTest(strArr);
		Hashtable arg0 = new Hashtable();
		ts.computeMeasures(arg0);
	}

	/**
	 * Collects the trimmed "name" of each element of the "value" array that has an "id". Elements
	 * without a name are skipped. On a parse error it logs and returns the names gathered so far.
	 */
	private ArrayList parseJsonOut0(String jsonOut) {

		ArrayList finalList = new ArrayList();
		try {
			JsonObject jsonObj = getParsedJsonObject(jsonOut);
			JsonArray jsonArr = (JsonArray) jsonObj.get("value");

			if (jsonArr == null || jsonArr.size() == 0) {
				if (isDebugOn) {
					System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
				}
				return finalList;
			}

			int arrSize = jsonArr.size();
			for (int ii = 0; ii < arrSize; ii++) {

				JsonObject jObj = (JsonObject) jsonArr.get(ii);

				if (jObj == null || !jObj.has("id")) {
					continue;
				}

				String dbName = "";

				if (jObj.has("name")) {
					dbName = jObj.get("name").toString();
					dbName = replace(dbName, "\"", "");
				}

				if (dbName == null || dbName.length() == 0) {
					continue;
				}

				finalList.add(dbName.trim());

			}
		} catch (Exception ex) {
			if (isDebugOn) {
				System.out.println("[" + entity + "] parseJsonOut0(-) Exception occured " + ex);
			}
			String stackTraceAsString = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("ERROR", entity, stackTraceAsString);
		}

		if (isDebugOn) {
			System.out.println("[" + entity + "] parseJsonOut0 list: " + finalList);
		}

		return finalList;
	}

}
