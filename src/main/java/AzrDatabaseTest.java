/*
 * Collects per-database metrics for the SQL servers in each subscription and resource group listed
 * for reportingName, and reports one 16-value measure list per database. computeMeasures goes
 * through subscriptions, then resource groups that hold SQL servers, then servers in the Ready
 * state, then their non-master databases, making each REST call through
 * connectHttpClientAndExecuteCmd. parseJsonOut0 and parseJsonOut1 flatten server and database
 * listings into "~!~"-joined strings, and myTokenizer splits them back apart.
 * getVmPerformanceMetrics, getFilter and parseJson3 fetch a recent metrics window for each
 * database and store one joined string per database in dbMetricTable. dbConstantTable is static,
 * so the last dtu_limit seen for a database stays available to later runs in the same process.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

public class AzrDatabaseTest extends AzureARMTestBase
{
	/**
	 * Maps each database key (see dbDataKey) to its tokenized nine-field listing from
	 * parseJsonOut1; it is replaced with an empty table at the start of each computeMeasures and
	 * by freeTest.
	 */
	public Hashtable dbDetails_DD = new Hashtable();
	/**
	 * Holds one "~!~"-joined metric string per database, keyed
	 * subid:resgroup:server:db$reportingName. getVmPerformanceMetrics adds to it and returns this
	 * same table, and this class only ever puts into it, so entries persist from one call to the
	 * next.
	 */
	public Hashtable dbMetricTable = new Hashtable();
	/**
	 * Static, so every instance shares it. It remembers the last non-empty dtu_limit per database
	 * under the same key form as dbMetricTable, so computeMeasures can fall back to it when a
	 * later metrics response has no DTU limit.
	 */
	public static Hashtable dbConstantTable = new Hashtable();


	/**
	 * Hands the command-line arguments to AzureARMTestBase before setting measureCount and
	 * isNewDynamicInfoTest, which are inherited state.
	 */
	public AzrDatabaseTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	@Override
	public void freeTest()
	{
		dbDetails_DD = new Hashtable();
	}

	/**
	 * Runs one collection cycle: authenticate, load the common data, then nest through
	 * subscriptions, resource groups, servers and databases. It calls addNewMeasure once for each
	 * database that has a name and a listing of at least nine fields. The measureTable argument is
	 * not read here. Any exception ends the whole cycle and is logged, so databases not yet
	 * reached get no measures in that run.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		dbDetails_DD = new Hashtable();
		ArrayList dbServerList = null;
		ArrayList dbList = null;
		try
		{
			// Both calls run before the subscription tables are checked and before any
			// connectHttpClientAndExecuteCmd request below.
			getAuthendication();
			collectCommonData();

			if (subscriptionIDTable != null && subscriptionIDTable.size() != 0 && subscriptionAndServiceHash != null && subscriptionAndServiceHash.size() != 0)
			{
				// subscriptionIDTable maps reportingName to a list of subscription ID strings;
				// blank IDs are skipped, and the others are trimmed before use in keys and
				// requests.
				ArrayList subsList = (ArrayList) subscriptionIDTable.get(reportingName);
				if (subsList != null && subsList.size() != 0)
				{
					int subsLen = subsList.size();
					for (int i = 0; i < subsLen; i++)
					{
						String subid = (String) subsList.get(i);
						if (subid == null || subid.trim().length() == 0)
						{
							continue;
						}
						subid = subid.trim();

						// The service table key is "subid:reportingName". Its value maps a
						// resource type to the list of resource group names that hold that type,
						// and only the SQL server type is used here.
						if (subscriptionAndServiceHash.containsKey(subid + ":" + reportingName))
						{
							Hashtable serviceResult = (Hashtable) subscriptionAndServiceHash.get(subid + ":" + reportingName);
							if (serviceResult != null && serviceResult.size() != 0)
							{
								if (serviceResult.containsKey("Microsoft.Sql/servers"))
								{
									ArrayList resList = (ArrayList) serviceResult.get("Microsoft.Sql/servers");
									if (resList != null && resList.size() != 0)
									{
										int resListLen = resList.size();
										for (int s = 0; s < resListLen; s++)
										{
											String resgroup = (String) resList.get(s);
											if (resgroup == null || resgroup.trim().length() == 0)
											{
												continue;
											}
											resgroup = resgroup.trim();
											// Lists the SQL servers in one resource group; a null
											// or empty response skips the group.
											String sqlOutcmd = connectHttpClientAndExecuteCmd("resourcegroups/" + resgroup + "/providers/Microsoft.Sql/servers?api-version=2014-04-01-preview", subid);
											if (sqlOutcmd != null && sqlOutcmd.length() != 0)
											{
												sqlOutcmd = sqlOutcmd.trim();
												dbServerList = parseJsonOut0(sqlOutcmd);
												System.out.println("[" + entity + "]  dbServerList =>" + dbServerList);
												if (dbServerList != null && dbServerList.size() != 0)
												{
													// declared once for this resource group and set again for each database
													double sizeinGb = -5.0;

													int dbServerLen = dbServerList.size();
													for (int x = 0; x < dbServerLen; x++)
													{
														String info = (String) dbServerList.get(x);
														if (info == null || info.length() == 0)
														{
															continue;
														}
														// Splits the "name~!~state" entry. Entries with
														// fewer than two parts, a blank name, or a state
														// other than Ready in any case are skipped, so
														// databases on servers in other states are never
														// queried.
														ArrayList out = myTokenizer(info.trim(), "~!~");
														if (out != null && out.size() >= 2)
														{
															String serverName = (String) out.get(0);
															String serverStatus = (String) out.get(1);
															if (serverName == null || serverName.trim().length() == 0)
															{
																continue;
															}
															if (serverStatus == null || !serverStatus.equalsIgnoreCase("Ready"))
															{
																continue;
															}
															// Lists the databases of one server. The response is
															// parsed twice: once as a paginated listing by
															// parseJsonOut1, and once directly by
															// getVmPerformanceMetrics.
															String dbCmd = connectHttpClientAndExecuteCmd("resourcegroups/" + resgroup + "/providers/Microsoft.Sql/servers/" + serverName + "/databases?api-version=2014-04-01-preview", subid);
															if (dbCmd != null && dbCmd.trim().length() != 0)
															{
																dbCmd = dbCmd.trim();
																dbList = parseJsonOut1(dbCmd);
																System.out.println("[" + entity + "]  dbList =>" + dbList);
																if (dbList != null && dbList.size() != 0)
																{
																	// Fetched once per server, before the database loop.
																	// The returned table is the shared dbMetricTable, so
																	// it also holds entries from earlier servers and
																	// earlier runs.
																	Hashtable dbMetric = getVmPerformanceMetrics(dbCmd, subid, resgroup, serverName);
																	int dblen = dbList.size();
																	for (int z = 0; z < dblen; z++)
																	{
																		// Every metric starts at 0.0 for each database, so a
																		// database with no metrics entry is reported with
																		// zeros apart from status and size.
																		double dbStatus = 0.0;
																		double availableSize = 0.0;
																		double utilizedSpi = 0.0;
																		double sessionCount = 0.0;
																		double workersPer = 0.0;
																		double sessionPer = 0.0;
																		double currentActiveWorkers = 0.0;
																		double cpuLimit = 0.0;
																		double skucapacity = 0.0;
																		double dtuUsed = 0.0;
																		double connSuccessful = 0.0;
																		double connFailed = 0.0;
																		double blockedbyfirewall = 0.0;
																		double deadlocks = 0.0;
																		double utilizedspiper = 0.0;
																		String dbdata = (String) dbList.get(z);
																		if (dbdata == null || dbdata.length() == 0)
																		{
																			continue;
																		}
																		// All nine fields of parseJsonOut1 output must be
																		// present: name, status, maxSizeBytes, location,
																		// edition, serviceLevelObjective, collation,
																		// creationDate and defaultSecondaryLocation.
																		ArrayList dbMetricList = myTokenizer(dbdata.trim(), "~!~");
																		if (dbMetricList == null || dbMetricList.size() < 9)
																		{
																			continue;
																		}
																		String dbName = (String) dbMetricList.get(0);
																		if (dbName == null || dbName.trim().length() == 0)
																		{
																			continue;
																		}
																		// Key of the reported entry:
																		// subid:resgroup:server:db, or the same without the
																		// subscription part when withoutSubscriptionID is
																		// set, e.g. rg1:srv1:db1.
																		String dbDataKey = subid + ":" + resgroup + ":" + serverName + ":" + dbName;
																		if (withoutSubscriptionID)
																		{
																			dbDataKey = resgroup + ":" + serverName + ":" + dbName;
																		}
																		dbDetails_DD.put(dbDataKey, dbMetricList);
																		// serverStatus is reused here to hold the database's
																		// own status from field 1, replacing the server
																		// state that was checked above.
																		serverStatus = (String) dbMetricList.get(1);
																		// Field 2 is maxSizeBytes from the database listing.
																		String sizeAvail = (String) dbMetricList.get(2);
																		// database status mapped to a numeric state code, 0 when unknown
																		if (serverStatus != null && serverStatus.equalsIgnoreCase("Online"))
																		{
																			dbStatus = 1.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("AutoClosed"))
																		{
																			dbStatus = 2.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Copying"))
																		{
																			dbStatus = 3.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Creating"))
																		{
																			dbStatus = 4.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Disabled"))
																		{
																			dbStatus = 5.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("EmergencyMode"))
																		{
																			dbStatus = 6.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Inaccessible"))
																		{
																			dbStatus = 7.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Offline"))
																		{
																			dbStatus = 8.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("OfflineChangingDwPerformanceTiers"))
																		{
																			dbStatus = 9.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("OfflineSecondary"))
																		{
																			dbStatus = 10.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("OnlineChangingDwPerformanceTiers"))
																		{
																			dbStatus = 11.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Paused"))
																		{
																			dbStatus = 12.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Pausing"))
																		{
																			dbStatus = 13.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Recovering"))
																		{
																			dbStatus = 14.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("RecoveryPending"))
																		{
																			dbStatus = 15.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Restoring"))
																		{
																			dbStatus = 16.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Resuming"))
																		{
																			dbStatus = 17.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Scaling"))
																		{
																			dbStatus = 18.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Shutdown"))
																		{
																			dbStatus = 19.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Standby"))
																		{
																			dbStatus = 20.0;
																		}
																		else if (serverStatus != null && serverStatus.equalsIgnoreCase("Suspect"))
																		{
																			dbStatus = 21.0;
																		}
																		else
																		{
																			dbStatus = 0.0;
																		}
																		// A missing max size leaves -5.0 as a marker. Only
																		// positive sizes are converted, so -5.0 and 0 pass
																		// through unchanged.
																		if (sizeAvail != null && sizeAvail.trim().length() > 0)
																		{
																			sizeinGb = EgLangInfo.getDoubleValue(sizeAvail.trim());
																		}
																		else
																		{
																			sizeinGb = -5.0;
																		}
																		if (sizeinGb > 0)
																		{
																			// Converts bytes to GB by dividing by 2^30; e.g.
																			// 2147483648 bytes gives 2.0.
																			sizeinGb = sizeinGb / 1073741824;
																		}
																		if (dbMetric != null && dbMetric.size() > 0)
																		{
																			// Metrics are looked up with the full subscription
																			// key whatever withoutSubscriptionID says, because
																			// getVmPerformanceMetrics always stores them with
																			// subid.
																			if (dbMetric.containsKey(subid + ":" + resgroup + ":" + serverName + ":" + dbName + "$" + reportingName))
																			{
																				String dbMetricNextStep = (String) dbMetric.get(subid + ":" + resgroup + ":" + serverName + ":" + dbName + "$" + reportingName);
																				if (dbMetricNextStep != null && dbMetricNextStep.length() > 0)
																				{
																					// Tokens are read by index from the string joined in
																					// parseJson3, so the positions used here and the
																					// join order there must change together.
																					ArrayList metricList = myTokenizer(dbMetricNextStep, "~!~");
																					if (metricList != null && metricList.size() > 0)
																					{
																						workersPer = EgLangInfo.getDoubleValue((String) metricList.get(0));
																						sessionPer = EgLangInfo.getDoubleValue((String) metricList.get(1));
																						utilizedSpi = EgLangInfo.getDoubleValue((String) metricList.get(2));
																						sessionCount = EgLangInfo.getDoubleValue((String) metricList.get(3));
																						// Position 4 is divided by 2^20, turning bytes into
																						// MB; e.g. 524288000 gives 500.0.
																						availableSize = EgLangInfo.getDoubleValue((String) metricList.get(4)) / 1048576;
																						currentActiveWorkers = EgLangInfo.getDoubleValue((String) metricList.get(5));
																						cpuLimit = EgLangInfo.getDoubleValue((String) metricList.get(6));
																						// Position 7 holds the dtu_limit slot, which stays
																						// empty for editions whose filter leaves out DTU
																						// metrics, such as GeneralPurpose.
																						String dbSku = (String) metricList.get(7);
																						if (dbSku != null && !dbSku.equals("") && dbSku.length() > 0)
																						{
																							skucapacity = EgLangInfo.getDoubleValue(dbSku);
																						}
																						else
																						{
																							// fall back to the last DTU limit seen for this database
																							String cpuLimitVal = (String) dbConstantTable.get(dbDataKey + "$" + reportingName);
																							if (cpuLimitVal != null && !cpuLimitVal.equals("") && cpuLimitVal.length() > 0)
																							{
																								skucapacity = EgLangInfo.getDoubleValue(cpuLimitVal);
																							}
																							else
																							{
																								// -5.0 marks a capacity that neither the current
																								// response nor dbConstantTable supplied.
																								skucapacity = -5.0;
																							}
																						}
																						dtuUsed = EgLangInfo.getDoubleValue((String) metricList.get(8));
																						connSuccessful = EgLangInfo.getDoubleValue((String) metricList.get(9));
																						connFailed = EgLangInfo.getDoubleValue((String) metricList.get(10));
																						blockedbyfirewall = EgLangInfo.getDoubleValue((String) metricList.get(11));
																						deadlocks = EgLangInfo.getDoubleValue((String) metricList.get(12));
																						// Gives a percentage of the size limit as MB divided
																						// by GB times 1024; e.g. 500 MB against 2.0 GB gives
																						// 500 / 2048 * 100, about 24.4. A size of -5.0 makes
																						// the result negative.
																						utilizedspiper = availableSize / (sizeinGb * 1024) * 100;

																					}
																				}
																			}
																		}

																		// Sixteen values in a fixed order, status first and
																		// the size percentage last, handed to addNewMeasure
																		// under dbDataKey. Adding, removing or reordering
																		// entries shifts every later position.
																		ArrayList newInfoData = new ArrayList();
																		newInfoData.add(new Double(dbStatus));
																		newInfoData.add(new Double(sizeinGb));
																		newInfoData.add(new Double(workersPer));
																		newInfoData.add(new Double(sessionPer));
																		newInfoData.add(new Double(utilizedSpi));
																		newInfoData.add(new Double(sessionCount));
																		newInfoData.add(new Double(availableSize));
																		newInfoData.add(new Double(currentActiveWorkers));
																		newInfoData.add(new Double(cpuLimit));
																		newInfoData.add(new Double(skucapacity));
																		newInfoData.add(new Double(dtuUsed));
																		newInfoData.add(new Double(connSuccessful));
																		newInfoData.add(new Double(connFailed));
																		newInfoData.add(new Double(blockedbyfirewall));
																		newInfoData.add(new Double(deadlocks));
																		newInfoData.add(new Double(utilizedspiper));

																		if (isDebugOn)
																		{
																			System.out.println("[" + entity + "] keyInfo: " + dbDataKey + ", measureList: " + newInfoData);
																		}
																		addNewMeasure(dbDataKey, newInfoData);
																	}
																}
																else
																{
																	// Reached when the server lists no databases other
																	// than master, since parseJsonOut1 drops master.
																	System.out.println("[" + entity + "] No database is available for " + serverName + " DB server in " + resgroup + " ResourceGroup except Master DB");
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Exception s)
		{
			// Logs the full stack trace under the entity name; whatever was added before the
			// failure stays added.
			String error = EgInstallInfo.getStackTraceAsString(s);
			logToErrorFile(entity, "Error", error);
		}
	}

	/**
	 * Turns a server listing response into "name~!~state" strings, taking state from
	 * properties.state and leaving it empty when absent. collectPaginatedData splits the response
	 * into page JSON strings. The first page whose value array is missing or empty ends parsing
	 * and returns what was gathered so far. A parse error is logged and the partial list is
	 * returned.
	 */
	private ArrayList parseJsonOut0(String sqlOutcmd)
	{
		ArrayList dbServerList = new ArrayList();
		try
		{
			ArrayList jsObjList = collectPaginatedData(sqlOutcmd, "ARM");
			for (int r = 0; r < jsObjList.size(); r++)
			{
				String jsonOutput = (String) jsObjList.get(r);
				if (jsonOutput == null || jsonOutput.trim().length() == 0)
				{
					continue;
				}
				JsonObject returnJsonObject = getParsedJsonObject(jsonOutput.trim());
				JsonArray jsonArr = (JsonArray) returnJsonObject.get("value");
				if (jsonArr == null || jsonArr.size() == 0)
				{
					if (isDebugOn)
					{
						System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
					}
					return dbServerList;
				}
				int arrLen = jsonArr.size();
				for (int i = 0; i < arrLen; i++)
				{
					JsonObject obj = (JsonObject) jsonArr.get(i);
					// Entries without an id, and below those without a non-empty name, are
					// dropped.
					if (obj == null || obj.has("id") == false)
					{
						continue;
					}
					String dbName = "";
					String dbStatus = "";
					if (obj.has("name"))
					{
						// toString on a JSON string keeps its quotes, so replace strips them.
						dbName = obj.get("name").toString();
						dbName = replace(dbName, "\"", "");
					}

					if (dbName == null || dbName.length() == 0)
					{
						continue;
					}
					if (obj.has("properties"))
					{
						JsonObject properties = obj.get("properties").getAsJsonObject();
						if (properties.has("state"))
						{
							dbStatus = properties.get("state").toString();
							dbStatus = replace(dbStatus, "\"", "");
						}
					}
					dbServerList.add(dbName + "~!~" + dbStatus);
				}
			}
		}
		catch (Exception e)
		{
			String error = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, error);
		}
		if (isDebugOn)
		{
			System.out.println("[" + entity + "] parseJsonOut0 list: " + dbServerList);

		}
		return dbServerList;
	}

	/**
	 * Builds one nine-field "~!~" string per database from a database listing, handling pages as
	 * parseJsonOut0 does. Fields missing from the JSON stay as empty strings, so every position is
	 * always present.
	 */
	private ArrayList parseJsonOut1(String dbCmd)
	{
		ArrayList dbList = new ArrayList();
		try
		{
			ArrayList jsObjList = collectPaginatedData(dbCmd, "ARM");
			for (int r = 0; r < jsObjList.size(); r++)
			{
				String jsonOutput = (String) jsObjList.get(r);
				if (jsonOutput == null || jsonOutput.trim().length() == 0)
				{
					continue;
				}
				JsonObject returnJsonObject = getParsedJsonObject(jsonOutput.trim());
				JsonArray jsonArr = (JsonArray) returnJsonObject.get("value");
				if (jsonArr == null || jsonArr.size() == 0)
				{
					if (isDebugOn)
					{
						System.out.println("[" + entity + "] jsonArr object is null. So return empty list");
					}
					return dbList;
				}
				int arrLen = jsonArr.size();

				for (int i = 0; i < arrLen; i++)
				{
					JsonObject obj = (JsonObject) jsonArr.get(i);
					if (obj.has("id") == false)
					{
						continue;
					}
					String dbname = "";
					String status = "";
					String maxsizeInBytes = "";
					String location = "";
					String edition = "";
					String serviceLevelObject = "";
					String collation = "";
					String creationDate = "";
					String defaultSecondaryLocation = "";
					if (obj.has("name"))
					{
						dbname = obj.get("name").toString();
						dbname = replace(dbname, "\"", "");
					}
					// master is skipped in any letter case, so it never gets a measure.
					if (dbname == null || dbname.length() == 0 || dbname.equalsIgnoreCase("master"))
					{
						continue;
					}
					if (obj.has("location"))
					{
						location = obj.get("location").toString();
						location = replace(location, "\"", "");
					}
					if (obj.has("properties"))
					{
						JsonObject properties = obj.get("properties").getAsJsonObject();
						if (properties.has("status"))
						{
							status = properties.get("status").toString();
							status = replace(status, "\"", "");
						}
						if (properties.has("maxSizeBytes"))
						{
							maxsizeInBytes = properties.get("maxSizeBytes").toString();
							maxsizeInBytes = replace(maxsizeInBytes, "\"", "");
						}
						if (properties.has("edition"))
						{
							edition = properties.get("edition").toString();
							edition = replace(edition, "\"", "");
						}
						if (properties.has("serviceLevelObjective"))
						{
							serviceLevelObject = properties.get("serviceLevelObjective").toString();
							serviceLevelObject = replace(serviceLevelObject, "\"", "");
						}
						if (properties.has("collation"))
						{
							collation = properties.get("collation").toString();
							collation = replace(collation, "\"", "");
						}
						if (properties.has("creationDate"))
						{
							creationDate = properties.get("creationDate").toString();
							creationDate = replace(creationDate, "\"", "");
						}
						if (properties.has("defaultSecondaryLocation"))
						{
							defaultSecondaryLocation = properties.get("defaultSecondaryLocation").toString();
							defaultSecondaryLocation = replace(defaultSecondaryLocation, "\"", "");
						}

					}
					// computeMeasures requires all nine fields and reads name, status and
					// maxSizeBytes from positions 0 to 2, so this order must be kept.
					dbList.add(dbname + "~!~" + status + "~!~" + maxsizeInBytes + "~!~" + location + "~!~" + edition + "~!~" + serviceLevelObject + "~!~" + collation + "~!~" + creationDate + "~!~" + defaultSecondaryLocation);
				}
			}
		}
		catch (Exception e)
		{
			String error = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, error);
		}
		if (isDebugOn)
		{
			System.out.println("[" + entity + "] parseJsonOut1 list: " + dbList);
		}
		return dbList;
	}

	/**
	 * Parses the single database listing response it is given, without pagination. For each
	 * non-master database it requests that database's metrics with a filter chosen by edition, and
	 * stores parseJson3's joined string in dbMetricTable. It returns that shared table, unchanged
	 * when the listing is empty or parsing fails.
	 */
	private Hashtable getVmPerformanceMetrics(String dbcmd, String subid, String resgroup, String serverName)
	{
		try
		{
			JsonObject returnJsonObject = getParsedJsonObject(dbcmd);
			JsonArray jsonArr = (JsonArray) returnJsonObject.get("value");
			if (jsonArr == null || jsonArr.size() == 0)
			{
				return dbMetricTable;
			}
			JsonObject properties = null;
			JsonObject obj = null;
			int arrLen = jsonArr.size();
			String dbname = "";
			String edition = "";
			for (int i = 0; i < arrLen; i++)
			{
				obj = (JsonObject) jsonArr.get(i);
				if (obj.has("name"))
				{
					dbname = obj.get("name").toString();
					dbname = replace(dbname, "\"", "");
				}
				if (dbname == null || dbname.length() == 0 || dbname.equalsIgnoreCase("master"))
				{
					continue;
				}
				if (obj.has("properties"))
				{
					properties = obj.get("properties").getAsJsonObject();
					if (properties.has("edition"))
					{
						edition = properties.get("edition").toString();
						edition = replace(edition, "\"", "");
					}
				}
				// The edition decides whether DTU metrics are requested (see getFilter); an empty
				// filter skips the request for this database.
				String filter = getFilter(edition);
				if (filter != null && filter.length() != 0)
				{
					// Builds the metrics request for one database, appending the filter, which is
					// already URL-encoded.
					String command = "resourcegroups/" + resgroup + "//providers/Microsoft.Sql/servers/" + serverName + "/databases/" + dbname + "/providers/microsoft.insights/metrics?api-version=2016-09-01&$filter=" + filter;
					String dbMetricJson = connectHttpClientAndExecuteCmd(command, subid);
					String dbMetricValue = "";
					if (dbMetricJson != null && dbMetricJson.length() > 0)
					{
						dbMetricValue = parseJson3(dbMetricJson, subid, resgroup, serverName, dbname);
					}
					// parseJson3 returns null when the response or any metric has no data, so such
					// a database gets no entry and computeMeasures reports zeros for it.
					if (dbMetricValue != null && dbMetricValue.length() != 0)
					{
						dbMetricTable.put(subid + ":" + resgroup + ":" + serverName + ":" + dbname + "$" + reportingName, dbMetricValue);
					}
				}

			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", error);
		}
		return dbMetricTable;
	}

	/**
	 * Builds the URL-encoded metrics filter for a window from 7 to 2 minutes before now, in UTC,
	 * with a 5-minute grain. For example, at 10:00:00Z the start is 09:53:00.000Z and the end is
	 * 09:58:00.000Z. GeneralPurpose editions ask for the same metrics without
	 * dtu_consumption_percent, dtu_limit and dtu_used. If encoding throws, the empty string is
	 * returned and the caller skips the database.
	 */
	private String getFilter(String edition)
	{
		String str = "";
		try
		{
			TimeZone tz = TimeZone.getTimeZone("UTC");
			SimpleDateFormat currentSdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			currentSdf.setTimeZone(tz);
			Calendar aCalendar = Calendar.getInstance(tz);
			aCalendar.add(Calendar.MINUTE, -2);
			Date dateValue = aCalendar.getTime();
			String endDate = currentSdf.format(dateValue);
			// Taken again from the current time, so the start is five minutes before the end,
			// matching the PT5M grain.
			aCalendar = Calendar.getInstance(tz);
			aCalendar.add(Calendar.MINUTE, -7);
			dateValue = aCalendar.getTime();
			String startDate = currentSdf.format(dateValue);
			String filter = "";
			// edition must not be null. getVmPerformanceMetrics passes at least an empty string,
			// which selects the DTU filter.
			if (edition.equalsIgnoreCase("GeneralPurpose"))
			{
				filter = "(name.value eq 'cpu_percent' or name.value eq 'physical_data_read_percent' or name.value eq 'log_write_percent' or name.value eq 'storage' or name.value eq 'workers_percent' or name.value eq 'sessions_percent' or name.value eq 'connection_successful' or name.value eq 'connection_failed' or name.value eq  'blocked_by_firewall' or name.value eq 'deadlock' or name.value eq 'storage_percent') and (aggregationType eq 'Total' or aggregationType eq 'Maximum' or aggregationType eq 'Average') and timeGrain eq duration'PT5M' and startTime eq " + startDate + " and endTime eq " + endDate;

			}
			else
			{
				filter = "(name.value eq 'cpu_percent' or name.value eq 'physical_data_read_percent' or name.value eq 'log_write_percent' or name.value eq 'dtu_consumption_percent' or name.value eq 'storage' or name.value eq 'workers_percent' or name.value eq 'sessions_percent' or name.value eq 'dtu_limit' or name.value eq 'dtu_used' or name.value eq 'connection_successful' or name.value eq 'connection_failed' or name.value eq 'blocked_by_firewall' or name.value eq 'deadlock' or name.value eq 'storage_percent') and (aggregationType eq 'Total' or aggregationType eq 'Maximum' or aggregationType eq 'Average') and timeGrain eq duration'PT5M' and startTime eq " + startDate + " and endTime eq " + endDate;
			}
			str = URLEncoder.encode(filter, "UTF-8");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", error);
		}
		if (isDebugOn)
		{
			System.out.println("[AzrDatabaseTest] filter-->" + str);
		}
		return str;
	}

	/**
	 * Reduces a metrics response to 14 "~!~"-joined values in a fixed order, choosing for each
	 * metric which aggregate to keep. Each metric's data points are walked in order and each point
	 * overwrites the previous value, so the last point wins. Returns null if the value array is
	 * empty or any metric has no data points, and an empty string if parsing throws.
	 */
	private String parseJson3(String dbMetricJson, String subid, String resgroup, String serverName, String dbname)
	{
		String dbMetricValue = "";
		try
		{
			JsonObject returnJsonObject = getParsedJsonObject(dbMetricJson);
			JsonArray jsonArr = (JsonArray) returnJsonObject.get("value");
			if (jsonArr == null || jsonArr.size() == 0)
			{
				return null;
			}
			int arrLen = jsonArr.size();
			JsonObject obj = null;
			JsonObject nameObj = null;
			String name = "";
			String total = "";
			String average = "";
			String maximum = "";
			String cpuPercent = "";
			String dataReadPercent = "";
			String logWritePercent = "";
			String dtuConsumptionPercent = "";
			String storage = "";
			String workersPercent = "";
			String sessionsPercent = "";
			String dtuLimit = "";
			String dtuUsed = "";
			String connSuccess = "";
			String connFailed = "";
			String blockedByFirewall = "";
			String deadlock = "";
			String storagePercent = "";
			for (int k = 0; k < arrLen; k++)
			{
				obj = (JsonObject) jsonArr.get(k);

				JsonElement nameElement = null;
				if (obj.has("name"))
				{
					nameElement = obj.get("name");
				}
				if (nameElement != null)
				{
					nameObj = nameElement.getAsJsonObject();
					if (nameObj == null)
					{
						continue;
					}
					name = "";
					if (nameObj.has("value"))
					{
						name = nameObj.get("value").toString();
						name = replace(name, "\"", "");
					}
					JsonArray dataArr = null;
					if (obj.has("data"))
					{
						dataArr = (JsonArray) obj.get("data");
					}
					if (dataArr == null || dataArr.size() == 0)
					{
						// One metric with no data discards every metric of the database, not just
						// that one.
						return null;
					}
					int len = dataArr.size();
					for (int x = 0; x < len; x++)
					{
						JsonObject properobj = (JsonObject) dataArr.get(x);
						if (properobj == null)
						{
							continue;
						}
						// Missing aggregates default to "0.0", so a point that lacks the chosen
						// aggregate still overwrites the value, with 0.0.
						total = "";
						maximum = "";
						if (properobj.has("total"))
						{
							total = properobj.get("total").toString();
							total = replace(total, "\"", "");
						}
						else
						{
							total = "0.0";
						}
						if (properobj.has("maximum"))
						{
							maximum = properobj.get("maximum").toString();
							maximum = replace(maximum, "\"", "");
						}
						else
						{
							maximum = "0.0";
						}
						if (properobj.has("average"))
						{
							average = properobj.get("average").toString();
							average = replace(average, "\"", "");
						}
						else
						{
							average = "0.0";
						}
						if (total == null || total.length() == 0)
						{
							continue;
						}
						// cpu_percent keeps the average; the connection, firewall and deadlock
						// counts keep the total; every other metric keeps the maximum. Names
						// outside this list are ignored.
						if (name.equalsIgnoreCase("cpu_percent"))
						{
							cpuPercent = average;
						}
						else if (name.equalsIgnoreCase("physical_data_read_percent"))
						{
							dataReadPercent = maximum;
						}
						else if (name.equalsIgnoreCase("log_write_percent"))
						{
							logWritePercent = maximum;
						}
						else if (name.equalsIgnoreCase("dtu_consumption_percent"))
						{
							dtuConsumptionPercent = maximum;
						}
						else if (name.equalsIgnoreCase("storage"))
						{
							storage = maximum;
						}
						else if (name.equalsIgnoreCase("workers_percent"))
						{
							workersPercent = maximum;
						}
						else if (name.equalsIgnoreCase("sessions_percent"))
						{
							sessionsPercent = maximum;
						}
						else if (name.equalsIgnoreCase("dtu_limit"))
						{
							dtuLimit = maximum;
						}
						else if (name.equalsIgnoreCase("dtu_used"))
						{
							dtuUsed = maximum;
						}
						else if (name.equalsIgnoreCase("connection_successful"))
						{
							connSuccess = total;
						}
						else if (name.equalsIgnoreCase("connection_failed"))
						{
							connFailed = total;
						}
						else if (name.equalsIgnoreCase("blocked_by_firewall"))
						{
							blockedByFirewall = total;
						}
						else if (name.equalsIgnoreCase("deadlock"))
						{
							deadlock = total;
						}
						else if (name.equalsIgnoreCase("storage_percent"))
						{
							storagePercent = maximum;
						}
					}
				}
			}
			// Only a non-empty dtu_limit is remembered, so an earlier limit survives responses
			// that leave it out.
			if (dtuLimit != null && !dtuLimit.equals("") && dtuLimit.length() > 0)
			{
				dbConstantTable.put(subid + ":" + resgroup + ":" + serverName + ":" + dbname + "$" + reportingName, dtuLimit);
			}
			// Join order: cpu, data read, log write, DTU percent, storage, workers, sessions, DTU
			// limit, DTU used, successful and failed connections, firewall blocks, deadlocks,
			// storage percent.
			dbMetricValue = cpuPercent + "~!~" + dataReadPercent + "~!~" + logWritePercent + "~!~" + dtuConsumptionPercent + "~!~" + storage + "~!~" + workersPercent + "~!~" + sessionsPercent + "~!~" + dtuLimit + "~!~" + dtuUsed + "~!~" + connSuccess + "~!~" + connFailed + "~!~" + blockedByFirewall + "~!~" + deadlock + "~!~" + storagePercent;

		}
		catch (Exception e)
		{
			e.printStackTrace();
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", error);
		}
		if (isDebugOn)
		{
			System.out.println("[AzrDatabaseTest]dbMetricValue-->" + dbMetricValue);
		}
		return dbMetricValue;
	}

	/**
	 * Splits on a literal delimiter, not a regex, trimming each token and keeping empty ones, so
	 * "a ~!~~!~b" gives [a, , b]. Null or empty input gives an empty list, and text without the
	 * delimiter gives a one-element list.
	 */
	@Override
	public ArrayList myTokenizer(String nsg, String delim)
	{
		if (nsg == null || nsg.length() == 0)
		{
			return new ArrayList();
		}
		ArrayList list = new ArrayList();
		String nextToken = null;
		int j = 0;
		try
		{
			int i = nsg.indexOf(delim);
			while (i >= 0)
			{
				nextToken = nsg.substring(j, i).trim();
				list.add(nextToken);
				// Moves past the whole delimiter, since it can be longer than one character.
				j = i + delim.length();
				i = nsg.indexOf(delim, j);
			}
			nextToken = nsg.substring(j).trim();
			list.add(nextToken);
		}
		catch (Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			System.err.println("[AzrDatabaseTest] error message ->" + error);

		}
		return list;
	}

	/**
	 * Runs one collection from the command line; computeMeasures does not read the table passed
	 * in.
	 */
	public static void main(String[] nm)
	{
		Hashtable measureTable = new Hashtable();
		new AzrDatabaseTest(nm).computeMeasures(measureTable);
	}
}
