/*
 * Polls Azure backup jobs for each subscription listed under the reporting name, sorts them into
 * failed, in-progress, completed and long-running groups, and reports the four group sizes as
 * measures, with one detail row per job. The constructor turns the test parameters into
 * comma-wrapped uppercase filter strings. computeMeasures then advances the poll window, lists
 * Recovery Services vaults and Backup vaults, and passes each vault list to
 * getFilteredCtgrzdBackupJobs, which lists job names per vault and fetches each job through
 * getBackupJobDtlsAsCtgrzd and parseBckupJobsDtlsJsonWithFilter. The window fields and the two
 * in-progress job maps persist between polls. As a result, a job once seen running can be fetched
 * again on later polls, even after the job listing stops returning it, until it reports Completed
 * or failed.
 */
import com.eg.EgInstallInfo;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on inherited members such as connectHttpClientAndExecuteCmd, collectPaginatedData,
 * getLocationDetail, subscriptionIDTable, subscriptionAndServiceHash, reportingName, measurePeriod
 * and addNewMeasure, none of which are defined here.
 */
public class AzrBackupJobsTest extends AzureARMTestBase {

	/** If debug is turned on or not. */
	static boolean isDebugOn = false;

	/** Failed jobs empty DD. */
	public Hashtable failedJobsDD = new Hashtable();

	/** In progress jobs empty DD. */
	public Hashtable inProgressDD = new Hashtable();

	/** Completed jobs empty DD. */
	public Hashtable completedJobsDD = new Hashtable();

	/** Long running jobs empty DD. */
	public Hashtable longRuningJobsDD = new Hashtable();

	/** IN PROGRESS JOBS IDS. */
	private HashMap inPrgrsRcvrSrvVltJbIds = new HashMap();

	/** IN PROGRESS JOBS IDS. */
	private HashMap inPrgrsBkupSrvVltJbIds = new HashMap();

	/**
	 * Parses job timestamps after they are cut to two fractional digits plus a literal Z; the
	 * constructor sets it to UTC, so that trailing Z is read as UTC.
	 */
	private SimpleDateFormat evntDateFrmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'");

	/**
	 * Renders the poll window bounds with a 12-hour clock and AM/PM marker; these strings go into
	 * the Recovery Services job-list filter.
	 */
	private SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

	/**
	 * Shared by all instances; getManagerTimeVal uses it to turn a parsed job time in milliseconds
	 * into the display string stored in a detail row.
	 */
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();

	/**
	 * Keys of the categorized map that the parse and merge methods return and computeMeasures
	 * reads; all four must match on both sides.
	 */
	private static final String CONST_IN_PROGRESS_JOBS_MAP_KEY = "IN_PROGRESS_JOBS";

	private static final String CONST_FAILED_JOBS_MAP_KEY = "FAILED_JOBS";

	private static final String CONST_COMPLETED_JOBS_MAP_KEY = "COMPLETED_JOBS";

	private static final String CONST_LONG_RINNING_JOBS_MAP_KEY = "LONG_RINNING_JOBS";

	/**
	 * Appended to a vault's resource path to list its jobs, or, followed by "/" and a job name, to
	 * fetch one job.
	 */
	private static final String CONST_BACKUP_URI_PARAM = "/backupJobs";

	/**
	 * Query string for fetching a single Recovery Services job.
	 */
	private static final String CONST_BACKUP_RSV_JOBS_API_VERSION = "?api-version=2021-02-10";

	/**
	 * Subscription-relative path that lists Recovery Services vaults.
	 */
	private static final String CONST_RECOVERY_SERVICE_VAULTS_URI_PARAM = "/providers/Microsoft.RecoveryServices/vaults";

	/**
	 * The $select keeps just location, id and name, the three fields parseVaultsJsonOutputData
	 * reads from each vault.
	 */
	private static final String CONST_RECOVERY_SERVICE_VAULTS_API_VERSION = "?$select=location,id,name&api-version=2016-06-01";

	/**
	 * Subscription-relative path that lists Backup vaults.
	 */
	private static final String CONST_BACKUP_VAULTS_URI_PARAM = "/providers/Microsoft.DataProtection/backupVaults";

	private static final String CONST_BACKUP_VAULTS_API_VERSION = "?$select=location,id,name&api-version=2021-01-01";

	/**
	 * Query string for fetching a single Backup vault job.
	 */
	private static final String CONST_BACKUP_VLT_JOBS_API_VERSION = "?api-version=2021-01-01";

	/**
	 * Separates the 20 fields of a detail row: resource group, location, data source type, vault
	 * type, vault name, protected item, protection status, job status, start, end, duration, five
	 * error fields, remaining duration, progress, size and VM name.
	 */
	private static final String CONST_DD_MEASURE_SPRTR = "~!~";

	/**
	 * Set from show_dd_for_in_progress_jobs; it decides only whether inProgressDD is filled.
	 */
	private boolean showInProgressJobs = false;

	/**
	 * Set from show_dd_for_completed_jobs; it decides only whether completedJobsDD is filled.
	 */
	private boolean showCompletedJobs = false;

	/**
	 * Start of the current poll window; Backup vault jobs that started before it are dropped.
	 */
	private Date startDateTime = null;

	/**
	 * End of the current poll window; Backup vault jobs that ended at or after it are dropped, and
	 * it becomes the next window's start.
	 */
	private Date endDateTime = null;

	/**
	 * Window bounds as utcDateFormat strings; endTimeUtcQry is reused as the next strtTimeUtcQry
	 * so both forms stay in step.
	 */
	private String strtTimeUtcQry = null;

	private String endTimeUtcQry = null;

	/**
	 * Long-running threshold in minutes; the constructor replaces it only when
	 * long_running_jobs_limit_in_min parses as a double.
	 */
	private double dfltLngRnngJobTmLmtInMns = 180;

	/**
	 * Each filter is null when its parameter is blank, meaning no filtering; otherwise it looks
	 * like ",A,B,", so membership is a plain indexOf of ",X,", and ",ALL," switches the filter
	 * off.
	 */
	private String gvnDataSrcLctnNms = null;

	private String gvnVaultNames = null;

	private String gvnDataSrcTypes = null;

	/**
	 * Decides how the window is built: the first poll looks back one measurePeriod, and later
	 * polls start where the previous one ended.
	 */
	private boolean isFirstTime = true;

	public String subscription_ID = "";

	/**
	 * Maps an uppercased raw data source type to the uppercase display name that is placed in
	 * detail rows and compared with gvnDataSrcTypes, so the datasource_types parameter must use
	 * these display names, for example AZURE VIRTUAL MACHINES for AZUREIAASVM. A raw type missing
	 * from the map becomes null.
	 */
	private static final HashMap dataSourceTypeParamMap = new HashMap() {
		{
			put("AZUREIAASVM", "AZURE VIRTUAL MACHINES");
			put("AZURESTORAGE", "AZURE FILES (AZURE STORAGE)");
			put("AZUREWORKLOAD", "SQL IN AZURE VM");
			put("MICROSOFT.COMPUTE/DISKS", "AZURE DISKS");
			put("MICROSOFT.STORAGE/STORAGEACCOUNTS/BLOBSERVICES", "AZURE BLOBS (AZURE STORAGE)");
			put("SAPHANADATABASE", "SAP HANA IN AZURE VM");
			put("MICROSOFT.DBFORPOSTGRESQL/SERVERS/DATABASES", "AZURE DATABASE FOR POSTGRESQL SERVERS (PREVIEW)");
		}
	};
	
	/**
	 * Maps a lowercased protection status to the label put in detail rows; several raw values
	 * share a label, for example both protecting and configuringprotection become Configuring
	 * Protection. Statuses not listed keep their lowercased raw text.
	 */
	private static final HashMap protectionStatusMap = new HashMap() {
		{			
			put("configuringprotection", "Configuring Protection");
			put("protecting", "Configuring Protection");
			put("configuringprotectionfailed", "Configuring Protection Failed");
			put("protectionfailed", "Configuring Protection Failed");
			put("protectionconfigured", "Protection Configured");
			put("protected", "Protection Configured");
			put("protectionerror", "Protection Error");
			put("protectionstopped", "Protection Stopped");
			put("softdeleted", "Soft Deleted");
		}
	};

	/**
	 * Hours per ISO-8601 date designator, with a month counted as 30 days and a year as 365 days;
	 * for example P1W adds 168 hours. cnvtToClnFrmt uses it, and it handles H, minutes and S
	 * itself.
	 */
	private static HashMap dsgntrValsInHrs = new HashMap();
	static {
		dsgntrValsInHrs.put("Y", 365 * 24);
		dsgntrValsInHrs.put("M", 30 * 24);
		dsgntrValsInHrs.put("W", 7 * 24);
		dsgntrValsInHrs.put("D", 24);
	}

	/**
	 * Reads the filter, threshold and display parameters once; the values hold for the life of the
	 * test object, so a parameter change takes effect only in a new instance.
	 */
	public AzrBackupJobsTest(String[] strDependecies) {
		super(strDependecies);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;

		String showInProgressJobsParamVal = getValueForParam("show_dd_for_in_progress_jobs");

		String isCompletedJobsDDNeeded = getValueForParam("show_dd_for_completed_jobs");

		String vaultNmsFrmPRMS = getValueForParam("vault_names");

		String longRunngJobLimitFrmPRMS = getValueForParam("long_running_jobs_limit_in_min");

		String dataSourceLctnNameFrmPRMS = getValueForParam("datasource_location_names");

		String dataSrcLctnTypsFrmPRMS = getValueForParam("datasource_types");

		/**
		 * Start Filters.
		 */
		if (vaultNmsFrmPRMS != null && vaultNmsFrmPRMS.trim().length() > 0) {
			// Uppercasing happens before getProperCSV so matches ignore case; for example " vaultA
			// , ,vaultB" becomes ",VAULTA,VAULTB,". A parameter made only of commas yields ""
			// rather than null, and then no vault or type passes the filter.
			gvnVaultNames = getProperCSV(vaultNmsFrmPRMS.toUpperCase());
		} else {
			gvnVaultNames = null;
		}

		if (dataSourceLctnNameFrmPRMS != null && dataSourceLctnNameFrmPRMS.trim().length() > 0) {
			gvnDataSrcLctnNms = getProperCSV(dataSourceLctnNameFrmPRMS.toUpperCase());
		} else {
			gvnDataSrcLctnNms = null;
		}

		if (dataSrcLctnTypsFrmPRMS != null && dataSrcLctnTypsFrmPRMS.trim().length() > 0) {
			gvnDataSrcTypes = getProperCSV(dataSrcLctnTypsFrmPRMS.toUpperCase());
		} else {
			gvnDataSrcTypes = null;
		}

		// The literal none, case-insensitive, or a blank value keeps the 180-minute default; "90"
		// gives 90.0, and a non-numeric value falls into the catch and also keeps the default.
		if (longRunngJobLimitFrmPRMS != null && longRunngJobLimitFrmPRMS.trim().length() > 0 && !longRunngJobLimitFrmPRMS.equalsIgnoreCase("none")) {
			try {
				dfltLngRnngJobTmLmtInMns = Double.parseDouble(longRunngJobLimitFrmPRMS);
			} catch (NumberFormatException nfe) {
				// Keep the default limit.
				dfltLngRnngJobTmLmtInMns = dfltLngRnngJobTmLmtInMns;
			}
		} else {
			// No limit configured, the default of 180 minutes stays.
			dfltLngRnngJobTmLmtInMns = dfltLngRnngJobTmLmtInMns;
		}

		/**
		 * End - Filters.
		 */

		if (showInProgressJobsParamVal != null && showInProgressJobsParamVal.trim().length() > 0 && (showInProgressJobsParamVal.equalsIgnoreCase("Yes") || showInProgressJobsParamVal.equalsIgnoreCase("true"))) {
			showInProgressJobs = true;
		} else {
			showInProgressJobs = false;
		}

		if (isCompletedJobsDDNeeded != null && isCompletedJobsDDNeeded.trim().length() > 0 && (isCompletedJobsDDNeeded.equalsIgnoreCase("Yes") || isCompletedJobsDDNeeded.equalsIgnoreCase("true"))) {
			showCompletedJobs = true;
		} else {
			showCompletedJobs = false;
		}
		// Both formatters run in UTC so the window strings sent to the API and the parsed job
		// times are compared in one zone, whatever the host's zone.
		evntDateFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	/**
	 * A method to clean the memory.
	 */
	@Override
	public void freeTest() {
		// Only the four detail maps are replaced; the window fields and the two in-progress job
		// maps stay, so tracking carries on across polls.
		failedJobsDD = new Hashtable();
		inProgressDD = new Hashtable();
		completedJobsDD = new Hashtable();
		longRuningJobsDD = new Hashtable();
	}

	/**
	 * @param strSepCSV
	 * @return final string of suitable comma separated values
	 */
	private String getProperCSV(String strSepCSV) {
		// Splits on commas, trims each token, drops empty ones and uppercases the rest, giving for
		// example ",A,B," for "a,,b". The leading and trailing commas let callers test a whole
		// item with indexOf(",X,") without matching part of a longer name.
		StringBuilder strBldrFnlCSV = new StringBuilder();
		if (strSepCSV != null) {
			StringTokenizer strTokzrCSV = new StringTokenizer(strSepCSV, ",");
			while (strTokzrCSV.hasMoreTokens()) {
				String eachStr = strTokzrCSV.nextToken().trim();
				if (eachStr != null && eachStr.length() > 0) {
					strBldrFnlCSV.append(eachStr.toUpperCase() + ",");
				}
			}
		}

		// With no usable token the result is "", without the wrapping commas.
		return strBldrFnlCSV.toString().length() > 0 ? "," + strBldrFnlCSV.toString() : strBldrFnlCSV.toString();
	}

	/**
	 * Main method for computing the measures.
	 * 
	 * @param dataMap
	 */
	public void computeMeasures(Hashtable dataMap) {
		// Runs one poll. It moves the window, then for each subscription with a service table it
		// gathers jobs from the vault types present in that table, stores the detail lists and
		// reports four counts. An exception anywhere ends the poll for all remaining subscriptions
		// and is logged.
		if (isDebugOn)
		{
			System.out.println("[AzrBackupJobsTest] Entered into computeMeasures method: ");
		}
		try {
			Calendar currCal = Calendar.getInstance();
			// For example, with a measurePeriod of 300000 ms the first window is the five minutes
			// before now.
			if (isFirstTime) {
				endDateTime = currCal.getTime();
				endTimeUtcQry = utcDateFormat.format(endDateTime);
				currCal.add(Calendar.MILLISECOND, (int) (-1L * measurePeriod));
				startDateTime = currCal.getTime();
				strtTimeUtcQry = utcDateFormat.format(startDateTime);
				isFirstTime = false;
			} else {
				// Later windows start exactly where the last one ended, so consecutive windows
				// neither overlap nor leave gaps.
				startDateTime = endDateTime;
				endDateTime = currCal.getTime();
				strtTimeUtcQry = endTimeUtcQry;
				endTimeUtcQry = utcDateFormat.format(endDateTime);
			}
			
			if (isDebugOn) {
				System.out.println("[AzrBackupJobsTest] computeMeasures method - strtTimeUtcQry:  " + strtTimeUtcQry);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - endTimeUtcQry:  " + endTimeUtcQry);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - startDateTime:  " + startDateTime);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - endDateTime:  " + endDateTime);
			}
			
			if (isDebugOn) {
				System.out.println("[AzrBackupJobsTest] computeMeasures method - showInProgressJobs: " + showInProgressJobs);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - showCompletedJobs: " + showCompletedJobs);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - vaultNamesParam: " + gvnVaultNames);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - gvnDataSrcLctnNms: " + gvnDataSrcLctnNms);
				System.out.println("[AzrBackupJobsTest] computeMeasures method - gvnDataSrcTypes: " + gvnDataSrcTypes);
			}
			// Both calls run before subscriptionIDTable and subscriptionAndServiceHash are read
			// below.
			getAuthendication();
			collectCommonData();
					
			if (subscriptionIDTable != null && subscriptionIDTable.size() != 0) {
				if (subscriptionAndServiceHash != null && subscriptionAndServiceHash.size() != 0) {
					// The subscription list is looked up by reportingName; a missing or empty list
					// ends the poll with no measures.
					ArrayList subIdValuesList = (ArrayList) subscriptionIDTable.get(reportingName);
					if (subIdValuesList != null && subIdValuesList.size() != 0) {
						ArrayList failedJobsDDList = null;
						ArrayList completedJobsDDList = null;
						ArrayList inProgressDDList = null;
						ArrayList longRunningJobsDDList = null;
						int subIdListSize = subIdValuesList.size();
						for (int subIdIter = 0; subIdIter < subIdListSize; subIdIter++) {
							String currentSubscriptionID = (String) subIdValuesList.get(subIdIter);
							if (currentSubscriptionID != null && currentSubscriptionID.trim().length() != 0) {
								currentSubscriptionID = currentSubscriptionID.trim();
								// Service tables are keyed by subscription ID and reporting name
								// joined with a colon.
								if (subscriptionAndServiceHash.containsKey(currentSubscriptionID + ":" + reportingName))
								{
									Hashtable serviceIDTable = (Hashtable) subscriptionAndServiceHash.get(currentSubscriptionID + ":" + reportingName);
									if (serviceIDTable != null && serviceIDTable.size() != 0) 
									{										
										// Fresh lists for each subscription keep each
										// subscription's rows and counts separate.
										failedJobsDDList = new ArrayList();
										completedJobsDDList = new ArrayList();
										inProgressDDList = new ArrayList();
										longRunningJobsDDList = new ArrayList();
										
										// run the command: /providers/Microsoft.RecoveryServices/vaults
										if (isDebugOn) {
											System.out.println("[AzrBackupJobsTest] computeMeasures method - command for recovery service vaults:  " + CONST_RECOVERY_SERVICE_VAULTS_URI_PARAM + CONST_RECOVERY_SERVICE_VAULTS_API_VERSION);
										}
										// The command is issued only when the resource type is subscribed by the
										// user.
										if (serviceIDTable.containsKey("Microsoft.RecoveryServices/vaults"))
										{
											String rcvrSrvcVaultsJsonOutPut = connectHttpClientAndExecuteCmd(CONST_RECOVERY_SERVICE_VAULTS_URI_PARAM + CONST_RECOVERY_SERVICE_VAULTS_API_VERSION, currentSubscriptionID);
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - rcvrSrvcVaultsJsonOutPut:  " + rcvrSrvcVaultsJsonOutPut);
											}
	
											// The result is read as a list of page strings, and
											// each page is parsed separately in
											// parseVaultsJsonOutputData.
											ArrayList allRcvrSrvcVaultsJsonOutPut = collectPaginatedData(rcvrSrvcVaultsJsonOutPut, "ARM");
	
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - allRcvrSrvcVaultsJsonOutPut:  " + allRcvrSrvcVaultsJsonOutPut);
											}
											
											rcvrSrvcVaultsJsonOutPut = null;
											// Parse the name, id, location and resource group of each vault
											List rcvrSrvcVaults = parseVaultsJsonOutputData(allRcvrSrvcVaultsJsonOutPut, currentSubscriptionID);
	
											allRcvrSrvcVaultsJsonOutPut.clear();
	
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - rcvrSrvcVaults:  " + rcvrSrvcVaults);
											}												
	
											// A key may be absent when no job produced a row, so
											// each absent key contributes an empty list instead of
											// a null to addAll.
											HashMap filteredCtgrzdBackupJobs = getFilteredCtgrzdBackupJobs("RECOVERY_SRVC_VAULTS", (ArrayList)rcvrSrvcVaults, currentSubscriptionID);
											failedJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_FAILED_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_FAILED_JOBS_MAP_KEY) : new ArrayList());
											completedJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_COMPLETED_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_COMPLETED_JOBS_MAP_KEY) : new ArrayList());
											inProgressDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_IN_PROGRESS_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_IN_PROGRESS_JOBS_MAP_KEY) : new ArrayList());
											longRunningJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_LONG_RINNING_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_LONG_RINNING_JOBS_MAP_KEY) : new ArrayList());									
	
											filteredCtgrzdBackupJobs.clear();
											filteredCtgrzdBackupJobs = null;
											allRcvrSrvcVaultsJsonOutPut = null;
										}
										
										if (isDebugOn) {
											System.out.println("[AzrBackupJobsTest] computeMeasures method - command to get backup vaults:  " + CONST_BACKUP_VAULTS_URI_PARAM + CONST_BACKUP_VAULTS_API_VERSION);
										}										
										// The command is issued only when the resource type is subscribed by the
										// user.
										if (serviceIDTable.containsKey("Microsoft.DataProtection/BackupVaults"))
										{	
											String bckupVaultsJsonOutPut = connectHttpClientAndExecuteCmd(CONST_BACKUP_VAULTS_URI_PARAM + CONST_BACKUP_VAULTS_API_VERSION, currentSubscriptionID);
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - backupVaultsJsonOutPut:  " + bckupVaultsJsonOutPut);
											}	
	
											ArrayList allBckupVaultsJsonOutPut = collectPaginatedData(bckupVaultsJsonOutPut, "ARM");
	
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - allBckupVaultsJsonOutPut:  " + allBckupVaultsJsonOutPut);
											}	
	
											bckupVaultsJsonOutPut = null;
											// Parse the name, id, location and resource group of each vault
											List bckupVaults = parseVaultsJsonOutputData(allBckupVaultsJsonOutPut, currentSubscriptionID);
	
											allBckupVaultsJsonOutPut.clear();
	
											if (isDebugOn) {
												System.out.println("[AzrBackupJobsTest] computeMeasures method - bckupVaults:  " + bckupVaults);
											}											
	
											HashMap filteredCtgrzdBackupJobs = getFilteredCtgrzdBackupJobs("BACKUP_VAULTS", (ArrayList) bckupVaults, currentSubscriptionID);										
	
											failedJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_FAILED_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_FAILED_JOBS_MAP_KEY) : new ArrayList());
											completedJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_COMPLETED_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_COMPLETED_JOBS_MAP_KEY) : new ArrayList());
											inProgressDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_IN_PROGRESS_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_IN_PROGRESS_JOBS_MAP_KEY) : new ArrayList());
											longRunningJobsDDList.addAll(filteredCtgrzdBackupJobs.get(CONST_LONG_RINNING_JOBS_MAP_KEY) != null ? (ArrayList) filteredCtgrzdBackupJobs.get(CONST_LONG_RINNING_JOBS_MAP_KEY) : new ArrayList());									
	
											filteredCtgrzdBackupJobs.clear();
											filteredCtgrzdBackupJobs = null;
											allBckupVaultsJsonOutPut = null;
										}
										// Adding it to HashMap here rather than declare global one since the command is
										// generating data for each sub.ID
										failedJobsDD.put(currentSubscriptionID, failedJobsDDList);
										if (showCompletedJobs) {
											completedJobsDD.put(currentSubscriptionID, completedJobsDDList);
										}
										if (showInProgressJobs) {
											inProgressDD.put(currentSubscriptionID, inProgressDDList);
										}
										longRuningJobsDD.put(currentSubscriptionID, longRunningJobsDDList);
	
										// Positional order of the reported values: failed, in
										// progress, completed, long running. A job can count both
										// as long running and in one status group.
										ArrayList measureList = new ArrayList();
										measureList.add(new Double(failedJobsDDList.size()));
										measureList.add(new Double(inProgressDDList.size()));
										measureList.add(new Double(completedJobsDDList.size()));
										measureList.add(new Double(longRunningJobsDDList.size()));
	
										if(isDebugOn) {
											System.out.println("[AzrBackupJobsTest] computeMeasures method - measureList: " + measureList);
											System.out.println("[AzrBackupJobsTest] computeMeasures method - descriptor: " + currentSubscriptionID);
											System.out.println("[AzrBackupJobsTest] computeMeasures method - withoutSubscriptionID: " + withoutSubscriptionID);
										}
	
										// When withoutSubscriptionID is set, the measures are
										// added with no descriptor; otherwise the subscription ID
										// is the descriptor.
										if (withoutSubscriptionID) {
											addNewMeasure(measureList);
										} else {
											addNewMeasure(currentSubscriptionID, measureList);
										}																	
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// The stack trace is logged as text; the method then returns normally, so any
			// subscriptions not yet processed report nothing this poll.
			String exceptnAsStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, exceptnAsStr);
		}
		if (isDebugOn)
		{
			System.out.println("[AzrBackupJobsTest] ended from computeMeasures method: ");
		}
	}

	/**
	 * @param allPagesVaultsDtls
	 * @param subscriptionId
	 * @return
	 */
	private List parseVaultsJsonOutputData(ArrayList allPagesVaultsDtls, String subscriptionId) {

		List vaults = new ArrayList();
		try {
			for (int currentVltDtls = 0; currentVltDtls < allPagesVaultsDtls.size(); currentVltDtls++) {
				String crntVaultOutput = (String) allPagesVaultsDtls.get(currentVltDtls);
				if (crntVaultOutput != null && crntVaultOutput.trim().length() > 0) {
					crntVaultOutput = crntVaultOutput.trim();
				} else {
					continue;
				}

				JSONObject jsonValtsOutPutData = null;

				try {
					jsonValtsOutPutData = new JSONObject(crntVaultOutput);
				} catch (Exception e) {
					logToErrorFile(entity, "Error", "Exception occured while parsing crntVaultOutput: " + crntVaultOutput);
				}

				if (jsonValtsOutPutData != null && jsonValtsOutPutData.has("value") && jsonValtsOutPutData.get("value") != null) {
					JSONArray vaultsDtls = null;
					try {
						vaultsDtls = (JSONArray) jsonValtsOutPutData.get("value");
					} catch (Exception e) {
						logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + jsonValtsOutPutData.get("value"));
					}

					if (vaultsDtls != null && vaultsDtls.length() > 0) {
						for (int vaultCount = 0; vaultCount < vaultsDtls.length(); vaultCount++) {
							JSONObject vaultDtls = null;
							try {
								vaultDtls = (JSONObject) vaultsDtls.get(vaultCount);
							} catch (Exception e) {
								logToErrorFile(entity, "Error", "Exception occured while parsing vaultsDtls: " + vaultsDtls.get(vaultCount));
							}
							ArrayList locNameCodeDispNameList = new ArrayList();

							if (vaultDtls != null) {
								HashMap eachVaultMap = new HashMap();
								String vaultLocationAbbreviatedName = null;
								String vaultLocationFullName = null;
								String vaultId = null;
								String vaultName = null;
								String rsrcGrpNm = null;
								// Get Vault Location
								if (vaultDtls.has("location") && vaultDtls.get("location") != null) {
									// This is the short location code; getLocationDetail below
									// turns it into the display name stored for the vault.
									vaultLocationAbbreviatedName = String.valueOf(vaultDtls.get("location"));
								}

								if (vaultDtls.has("id") && vaultDtls.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(vaultDtls.get("id")).trim())) {
									;
								}
								// JSONObject.get throws when id is absent; the outer catch then
								// returns the vaults already collected.
								vaultId = String.valueOf(vaultDtls.get("id"));

								if (vaultId != null) {
									int resourceGrpStartIdx = vaultId.indexOf("/resource");
									if (resourceGrpStartIdx > -1) {
										// indexOf("/resource") lands on "/resourceGroups/", which
										// is 16 characters long, so start + 16 is the group name's
										// first character, and the next slash after it ends the
										// name. For example ".../resourceGroups/rg1/providers/..."
										// gives rg1.
										rsrcGrpNm = vaultId.substring(resourceGrpStartIdx + 16, vaultId.indexOf("/", resourceGrpStartIdx + 17));
									}
								}

								// Get Vault Name
								if (vaultDtls.has("name") && vaultDtls.get("name") != null) {
									vaultName = String.valueOf(vaultDtls.get("name"));
								}

								// The first entry of the returned list is used as the display name
								// only when the list has at least three entries; otherwise the
								// location is N/A. The location filter is later matched against
								// this display name.
								locNameCodeDispNameList = getLocationDetail(subscriptionId, vaultLocationAbbreviatedName);

								if (locNameCodeDispNameList != null && locNameCodeDispNameList.size() >= 3) {
									vaultLocationFullName = (String) locNameCodeDispNameList.get(0);
								} else {
									vaultLocationFullName = "N/A";
								}

								eachVaultMap.put("vaultLocation", vaultLocationFullName);
								eachVaultMap.put("vaultId", vaultId);
								eachVaultMap.put("vaultName", vaultName);
								eachVaultMap.put("rsrcGrpNm", rsrcGrpNm);

								vaults.add(eachVaultMap);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			String exceptnAsStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, exceptnAsStr);
		}

		return vaults;
	}

	/**
	 * @param vltTyp
	 * @param vaults
	 *            - filter this out by location and vault name
	 * @param currentSubscriptionID
	 * @return
	 */
	private HashMap getFilteredCtgrzdBackupJobs(String vltTyp, ArrayList vaults, String currentSubscriptionID) {
		HashMap ctgrzdCommittedServicesMap = new HashMap();

		try {
			String vaultId = null;
			String vaultNameParam = null;
			String vaultLocationParam = null;

			if (vaults != null) {
				// This set contains all the JobIds from the API call. If this
				// job Id is not in
				// this set but is in MAP,
				// then consider it as complete,
				// then query the API again for this Id
				Set backupJobIds = new HashSet();
				for (int currentVault = 0; currentVault < vaults.size(); currentVault++) {
					HashMap crntVaultDtls = (HashMap) vaults.get(currentVault);

					// Missing values become "" so the filter tests and substring calls below do
					// not meet null; an empty vaultId has no "/resource" and is skipped.
					vaultLocationParam = crntVaultDtls.get("vaultLocation") == null ? "" : (String) crntVaultDtls.get("vaultLocation");
					vaultId = crntVaultDtls.get("vaultId") == null ? "" : (String) crntVaultDtls.get("vaultId");
					vaultNameParam = crntVaultDtls.get("vaultName") == null ? "" : (String) crntVaultDtls.get("vaultName");
					String rsrcGrpNmParam = crntVaultDtls.get("rsrcGrpNm") == null ? "" : (String) crntVaultDtls.get("rsrcGrpNm");

					// Apply Filters Here:- Location Name
					if (gvnDataSrcLctnNms == null || gvnDataSrcLctnNms.indexOf(",ALL,") > -1 || gvnDataSrcLctnNms.indexOf("," + vaultLocationParam.toUpperCase() + ",") > -1) {
						// Apply Filters Here:- Vault Name
						if (gvnVaultNames == null || gvnVaultNames.indexOf(",ALL,") > -1 || gvnVaultNames.toUpperCase().indexOf("," + vaultNameParam.toUpperCase() + ",") > -1) {
							// Only the path from "/resource" onward is used; the subscription ID
							// is passed separately to connectHttpClientAndExecuteCmd.
							int startIndxOfResource = vaultId.indexOf("/resource");

							if (startIndxOfResource > -1) {
								String allBackupJobsCmd = "";
								if ("RECOVERY_SRVC_VAULTS".equals(vltTyp)) {
									// Recovery Services listings are limited to the poll window on
									// the API side; Backup vault listings are not, and their time
									// test is applied in parseBckupJobsDtlsJsonWithFilter.
									allBackupJobsCmd = vaultId.substring(startIndxOfResource) + CONST_BACKUP_URI_PARAM + "?$select=name&api-version=2021-02-10&$filter=startTime eq '" + strtTimeUtcQry + "' and endTime eq '" + endTimeUtcQry + "'";
								} else {
									allBackupJobsCmd = vaultId.substring(startIndxOfResource) + CONST_BACKUP_URI_PARAM + "?$select=name&api-version=2021-01-01";
								}

								String allBackupJobsOutput = connectHttpClientAndExecuteCmd(allBackupJobsCmd, currentSubscriptionID);
								// Each page is a JSON string whose value array holds one object
								// per job, with the job ID in name because the listing selects
								// only that field.
								ArrayList allBackupJobDtls = collectPaginatedData(allBackupJobsOutput, "ARM");

								for (int currentValue = 0; currentValue < allBackupJobDtls.size(); currentValue++) {
									String crntBackupJob = (String) allBackupJobDtls.get(currentValue);
									if (crntBackupJob != null && crntBackupJob.trim().length() > 0) {
										crntBackupJob = crntBackupJob.trim();
									} else {
										continue;
									}

									JSONObject jsonobj = null;
									
									try {
										jsonobj = new JSONObject(crntBackupJob);
									} catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing crntBackupJob': " + crntBackupJob);
									}

									if (jsonobj != null && jsonobj.has("value") && jsonobj.get("value") != null) {
										JSONArray jobDetailsJsonArray = null;
										try {
											jobDetailsJsonArray = (JSONArray) jsonobj.get("value");
										} catch (Exception e) {
											logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + jsonobj.get("value"));
										}

										if (jobDetailsJsonArray != null && jobDetailsJsonArray.length() > 0) {
											for (int currentJobDetails = 0; currentJobDetails < jobDetailsJsonArray.length(); currentJobDetails++) {
												JSONObject jobDetails = null;
												try {
													jobDetails = (JSONObject) jobDetailsJsonArray.get(currentJobDetails);
												} catch (Exception e) {
													logToErrorFile(entity, "Error", "Exception occured while parsing jobDetails: " + jobDetailsJsonArray.get(currentJobDetails));
												}

												if (jobDetails != null) {
													String crntJobId = null;

													if (jobDetails.has("name") && jobDetails.get("name") != null) {
														crntJobId = String.valueOf(jobDetails.get("name"));
														
														// The name is recorded before the fetch so that the
														// check below treats this job as listed even if its
														// fetch or parse yields nothing.
														backupJobIds.add(crntJobId);
														// Reassigned because the merge returns the new map
														// in place of an empty accumulator.
														ctgrzdCommittedServicesMap = getBackupJobDtlsAsCtgrzd(ctgrzdCommittedServicesMap, currentSubscriptionID, rsrcGrpNmParam, vltTyp, vaultLocationParam, vaultId, vaultNameParam, crntJobId);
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

				/**
				 * Code from here is added to check the job Ids that are in MAP but not in Set,
				 * those are completed jobs and Query the API call Again.
				 */

				HashMap checkSetVsMap = new HashMap();

				if ("RECOVERY_SRVC_VAULTS".equals(vltTyp)) {
					checkSetVsMap.putAll(inPrgrsRcvrSrvVltJbIds);
				} else {
					checkSetVsMap.putAll(inPrgrsBkupSrvVltJbIds);
				}

				Set allJobIds = checkSetVsMap.keySet();
				Iterator currentBackupJobIds = allJobIds.iterator();

				while (currentBackupJobIds.hasNext()) {
					String eachNodeInSet = (String) currentBackupJobIds.next();

					// If job is not in the API, then treating it as
					// completed
					if (!backupJobIds.contains(eachNodeInSet)) {

						HashMap crntVaultDtlsMapLocal = (HashMap) checkSetVsMap.get(eachNodeInSet);

						ctgrzdCommittedServicesMap = getBackupJobDtlsAsCtgrzd(ctgrzdCommittedServicesMap, currentSubscriptionID, (String) crntVaultDtlsMapLocal.get("rsrcGrpNm"), vltTyp, (String) crntVaultDtlsMapLocal.get("vaultLocation"), (String) crntVaultDtlsMapLocal.get("vaultId"), (String) crntVaultDtlsMapLocal.get("vaultName"), eachNodeInSet);
					}
				}

			}
		} catch (Exception e) {
			String exceptnAsStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, exceptnAsStr);
		}

		return ctgrzdCommittedServicesMap;
	}

	/**
	 * @param ctgrzdCommittedServicesMap
	 * @param currentSubscriptionID
	 * @param rsrcGrpNmParam
	 * @param vltTyp
	 * @param vaultLocationParam
	 * @param vaultId
	 * @param vaultNameParam
	 * @param crntJobId
	 * @return
	 * @throws Exception
	 */
	private HashMap getBackupJobDtlsAsCtgrzd(HashMap ctgrzdCommittedServicesMap, String currentSubscriptionID, String rsrcGrpNmParam, String vltTyp, String vaultLocationParam, String vaultId, String vaultNameParam, String crntJobId) throws Exception {
		HashMap jobStatusIdMap;
		String backupJobUrlCmd = "";
		if ("RECOVERY_SRVC_VAULTS".equals(vltTyp)) {
			// vaultId must contain "/resource"; otherwise substring(-1) throws, and the exception
			// reaches the caller's catch.
			backupJobUrlCmd = vaultId.substring(vaultId.indexOf("/resource")) + CONST_BACKUP_URI_PARAM + "/" + crntJobId + CONST_BACKUP_RSV_JOBS_API_VERSION;
		} else {
			backupJobUrlCmd = vaultId.substring(vaultId.indexOf("/resource")) + CONST_BACKUP_URI_PARAM + "/" + crntJobId + CONST_BACKUP_VLT_JOBS_API_VERSION;
		}

		String backupJobsDtlsOutUpt = connectHttpClientAndExecuteCmd(backupJobUrlCmd, currentSubscriptionID);
		// Parse the JSON:- Form the categorization based on status
		// (filters) and also all other filters (startTime and endTime).
		// Merge all the job details to main map created.
		jobStatusIdMap = parseBckupJobsDtlsJsonWithFilter(backupJobsDtlsOutUpt, vltTyp, vaultId, vaultNameParam, vaultLocationParam, rsrcGrpNmParam, currentSubscriptionID);
		backupJobsDtlsOutUpt = null;
		// An empty result from the parse keeps the accumulator empty, so a later job's map can
		// still be adopted whole.
		if (ctgrzdCommittedServicesMap.size() == 0) {
			ctgrzdCommittedServicesMap = jobStatusIdMap;
		} else {
			Set allKeys = ctgrzdCommittedServicesMap.keySet();
			Iterator currentkeyItr = allKeys.iterator();

			while (currentkeyItr.hasNext()) {
				String currentKey = (String) currentkeyItr.next();
				ArrayList allValues = (ArrayList) ctgrzdCommittedServicesMap.get(currentKey);

				if (jobStatusIdMap.get(currentKey) != null) {
					allValues.addAll((ArrayList) jobStatusIdMap.get(currentKey));
					ctgrzdCommittedServicesMap.put(currentKey, allValues);
				}
			}
		}
		return ctgrzdCommittedServicesMap;
	}


	/**
	 * Categorizing the backup job details based on the filter category (Failed
	 * Jobs, In Progress Jobs, Completed Jobs, Long Running Jobs) and also by
	 * applying other filters like data source type, start time, end time.
	 * 
	 * @param jsonBackupJobDetails
	 * @param vaultLocationParam
	 * @param vaultNameParam
	 * @return
	 */
	private HashMap parseBckupJobsDtlsJsonWithFilter(String jsonBackupJobDetails, String vltTyp, String vaultId, String vaultNameParam, String vaultLocationParam, String rsrcGrpNmParam, String subscriptionId) {
		HashMap ctgrzdJobStatusBackupJobDetails = new HashMap();

		try {
			if (jsonBackupJobDetails != null && jsonBackupJobDetails.length() > 0) {
				ArrayList failedJobsList = new ArrayList();
				ArrayList completedJobsList = new ArrayList();
				ArrayList inProgressJobsList = new ArrayList();
				ArrayList longRunningJobList = new ArrayList();
				// Fields the job does not supply show as "-"; the duration starts as "" and stays
				// so when absent.
				String azrDatSrceLoc = "-";
				String dataSourceType = "-";
				String vaultTypeForDD = "-";
				String vaultName = "-";
				String protectedItemName = "-";
				String protectionStatus = "-";
				String backupJobStatus = "-";
				String backupJobStTime = "-";
				String backupJobEndTime = "-";
				String backupJobDuration = "";
				String errorCode = "-";
				String errorTitle = "-";
				String recommendations = "-";
				String errorString = "-";
				String recommendedAction = "-";
				String estRemDur = "-";
				String progressPerc = "-";
				String size = "-";
				String vmName = "-";

				JSONObject jsonBckpJobDtlsObj = null;

				try {
					jsonBckpJobDtlsObj = new JSONObject(jsonBackupJobDetails);
				} catch (Exception e) {
					logToErrorFile(entity, "Error", "Exception occured while parsing jsonOutput: " + jsonBackupJobDetails);
				}

				/**************** Get the datasource location - START ******************/
				azrDatSrceLoc = vaultLocationParam;
				/**************** Get the datasource location - END ******************/

				JSONObject propertiesObject = null;

				if (jsonBckpJobDtlsObj != null && jsonBckpJobDtlsObj.has("properties") && jsonBckpJobDtlsObj.get("properties") != null) {

					try {
						propertiesObject = (JSONObject) jsonBckpJobDtlsObj.get("properties");
					} catch (Exception e) {
						logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonBckpJobDtlsObj.get("properties"));
					}

					if (propertiesObject != null) {
						/**************** Get the datasource type - START ******************/
						if ("RECOVERY_SRVC_VAULTS".equals(vltTyp)) {
							if (propertiesObject.has("backupManagementType") && propertiesObject.get("backupManagementType") != null) {
								dataSourceType = String.valueOf(propertiesObject.get("backupManagementType"));
							}
							// SQL and SAP HANA jobs share the AzureWorkload management type; the
							// workload type tells a SAP HANA job apart.
							if ("SAPHanaDatabase".equalsIgnoreCase(propertiesObject.optString("workloadType"))) {
								dataSourceType = "SAPHanaDatabase";
							}
						} else {
							if (propertiesObject.has("dataSourceType") && propertiesObject.get("dataSourceType") != null) {
								dataSourceType = String.valueOf(propertiesObject.get("dataSourceType"));
							}
						}
						// Map the raw type to its display name.
						dataSourceType = (String) dataSourceTypeParamMap.get(dataSourceType.toUpperCase());

						/**************** Get the datasource type - END ******************/

						// Apply the filter for DataSourceType - START
						if (gvnDataSrcTypes == null || gvnDataSrcTypes.indexOf(",ALL,") > -1 || gvnDataSrcTypes.indexOf("," + dataSourceType + ",") > -1) {

							/**************** Get the startTime - START ******************/
							if (propertiesObject.has("startTime") && propertiesObject.get("startTime") != null && !"null".equalsIgnoreCase(String.valueOf(propertiesObject.get("startTime")).trim())) {
								backupJobStTime = String.valueOf(propertiesObject.get("startTime"));

								if (backupJobStTime != null) {
									// Keeps two fractional digits and appends Z, so for example
									// "T10:00:05.1234567Z" becomes "T10:00:05.12Z", a form
									// evntDateFrmt can parse. A value without a dot is left as it
									// is.
									int dotIndx = backupJobStTime.lastIndexOf(".");
									if (dotIndx > -1) {
										backupJobStTime = backupJobStTime.substring(0, dotIndx + 3) + "Z";
									}
								}
							}
							/**************** Get the startTime - END ******************/

							/**************** Get the endTime - START ******************/
							if (propertiesObject.has("endTime") && propertiesObject.get("endTime") != null && !"null".equalsIgnoreCase(String.valueOf(propertiesObject.get("endTime")).trim())) {
								backupJobEndTime = String.valueOf(propertiesObject.get("endTime"));

								if (backupJobEndTime != null) {
									int dotIndx = backupJobEndTime.lastIndexOf(".");
									if (dotIndx > -1) {
										backupJobEndTime = backupJobEndTime.substring(0, dotIndx + 3) + "Z";
									}
								}
							}
							/**************** Get the endTime - END ******************/

							// Apply filters for apply startTime and endTime - START
							String strJobName = "";
							// The top-level name is the job ID used as the key of the in-progress
							// tracking maps.
							if (jsonBckpJobDtlsObj.has("name") && jsonBckpJobDtlsObj.get("name") != null) {
								strJobName = String.valueOf(jsonBckpJobDtlsObj.get("name"));
							}

							// Recovery Services jobs skip the time test below, since their listing
							// was already limited to the window.
							boolean considerThisJob = true;
							try {
								if ("BACKUP_VAULTS".equals(vltTyp)) {
									// A Backup vault job already being tracked is always kept, so
									// its later completion or failure is still reported.
									if (strJobName != null && inPrgrsBkupSrvVltJbIds.get(strJobName) != null) {
										considerThisJob = true;
									} else if (backupJobStTime == null || backupJobStTime.trim().length() <= 0 || "-".equals(backupJobStTime) || !backupJobStTime.trim().endsWith("Z")) {
										considerThisJob = false;
									}
									// Jobs started before the start of the poll window are ignored.
									else if (evntDateFrmt.parse(backupJobStTime).compareTo(startDateTime) >= 0) {
										// If the Job is not completed(completion time is
										// invalid), we keep it so it can be tracked as in progress
										if (backupJobEndTime == null || backupJobEndTime.trim().length() <= 0 || "-".equals(backupJobEndTime) || !backupJobEndTime.trim().endsWith("Z")) {
											considerThisJob = true;
										}
										// Jobs ending at or after the end of the poll window are ignored.
										else if (evntDateFrmt.parse(backupJobEndTime).compareTo(endDateTime) >= 0) {
											considerThisJob = false;
										}
									} else {
										considerThisJob = false;
									}
								}
							} catch (ParseException pe) {
								// An unparsable time drops the job after logging.
								logToErrorFile("Error", entity, "Parsing exception occurred. " + pe.getLocalizedMessage());
								considerThisJob = false;
							}

							if (considerThisJob) {
								// Apply filters for apply startTime and endTime - END

								/**************** Get the protectedItemName - START ******************/
								if (propertiesObject.has("backupInstanceFriendlyName") && propertiesObject.get("backupInstanceFriendlyName") != null) {
									protectedItemName = String.valueOf(propertiesObject.get("backupInstanceFriendlyName"));
								} else if (propertiesObject.has("entityFriendlyName") && propertiesObject.get("entityFriendlyName") != null) {
									protectedItemName = String.valueOf(propertiesObject.get("entityFriendlyName"));
								}
								/**************** Get the protectedItemName - END ******************/
								/**************** Get the errorDetails - START ******************/
								if (propertiesObject.has("errorDetails") && propertiesObject.get("errorDetails") != null) {
									JSONArray errorCodeDetails = null;
									try {
										errorCodeDetails = (JSONArray) propertiesObject.get("errorDetails");
									} catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'errorDetails': " + propertiesObject.get("errorDetails"));
									}
									if (errorCodeDetails != null && errorCodeDetails.length() > 0) {
										StringBuilder errorCodeBdlr = new StringBuilder();
										StringBuilder errorTitleBdlr = new StringBuilder();
										StringBuilder recmndsBdlr = new StringBuilder();
										StringBuilder errorStrBdlr = new StringBuilder();
										StringBuilder recmdActBdlr = new StringBuilder();
										for (int errorCount = 0; errorCount < errorCodeDetails.length(); errorCount++) {
											JSONObject errObjArr = null;
											try {
												errObjArr = (JSONObject) errorCodeDetails.get(errorCount);
											} catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing node errorDetails: " + errorCodeDetails.get(errorCount));
											}

											// Falls back to code when errorCode is absent.
											if (errObjArr.has("errorCode") && errObjArr.get("errorCode") != null) {
												errorCodeBdlr.append(String.valueOf(errObjArr.get("errorCode")));
											} else if (errObjArr.has("code") && errObjArr.get("code") != null) {
												errorCodeBdlr.append(String.valueOf(errObjArr.get("code")));
											}
											if (errObjArr.has("errorTitle") && errObjArr.get("errorTitle") != null) {
												errorTitleBdlr.append(String.valueOf(errObjArr.get("errorTitle")));
											}
											if (errObjArr.has("recommendations") && errObjArr.get("recommendations") != null) {
												recmndsBdlr.append(String.valueOf(errObjArr.get("recommendations")));
											}
											if (errObjArr.has("errorString") && errObjArr.get("errorString") != null) {
												errorStrBdlr.append(String.valueOf(errObjArr.get("errorString")));
											}
											if (errObjArr.has("recommendedAction") && errObjArr.get("recommendedAction") != null) {
												recmdActBdlr.append(String.valueOf(errObjArr.get("recommendedAction")));
											}

											if (errorCount < errorCodeDetails.length() - 1) {
												errorCodeBdlr.append(", ");
												errorTitleBdlr.append(", ");
												recmndsBdlr.append(", ");
												errorStrBdlr.append(", ");
												recmdActBdlr.append(", ");
											}
										}
										errorCode = errorCodeBdlr.toString().trim().length() > 0 ? errorCodeBdlr.toString() : "-";
										errorTitle = errorTitleBdlr.toString().trim().length() > 0 ? errorTitleBdlr.toString() : "-";
										recommendations = recmndsBdlr.toString().trim().length() > 0 ? recmndsBdlr.toString() : "-";
										errorString = errorStrBdlr.toString().trim().length() > 0 ? errorStrBdlr.toString() : "-";
										recommendedAction = recmdActBdlr.toString().trim().length() > 0 ? recmdActBdlr.toString() : "-";
									}
								}
								/**************** Get the errorDetails - END ******************/
								/**************** Get the duration - START ******************/
								if (propertiesObject.has("duration") && propertiesObject.get("duration") != null && !"null".equalsIgnoreCase(String.valueOf(propertiesObject.get("duration")).trim())) {
									// cnvtToClnFrmt gives hh:mm:ss, or "-" for a value not
									// starting with P; the long-running test further down reads
									// this string.
									String duration = String.valueOf(propertiesObject.get("duration"));
									backupJobDuration = cnvtToClnFrmt(duration);
								}
								/**************** Get the duration - END ******************/
								JSONObject extendedInfoObject = null;

								if (propertiesObject.has("extendedInfo") && propertiesObject.get("extendedInfo") != null) {
									try {
										extendedInfoObject = (JSONObject) propertiesObject.get("extendedInfo");
									} catch (Exception e) {
										logToErrorFile(entity, "Error", "Exception occured while parsing node 'extendedInfo': " + propertiesObject.get("extendedInfo"));
									}

									if (extendedInfoObject != null) {
										/**************** Get the estRemDur - START ******************/
										if (extendedInfoObject.has("estimatedRemainingDuration") && extendedInfoObject.get("estimatedRemainingDuration") != null) {
											estRemDur = String.valueOf(extendedInfoObject.get("estimatedRemainingDuration"));
										}
										/**************** Get the estRemDur - END ******************/

										/**************** Get the progressPerc - START ******************/
										if (extendedInfoObject.has("progressPercentage") && extendedInfoObject.get("progressPercentage") != null) {
											progressPerc = String.valueOf(extendedInfoObject.get("progressPercentage")) + "";
										}
										/**************** Get the progressPerc - END ******************/

										/**************** Get the vmName and size - START ******************/
										if (extendedInfoObject.has("propertyBag") && extendedInfoObject.get("propertyBag") != null) {
											JSONObject propertyBag = null;
											try {
												propertyBag = (JSONObject) extendedInfoObject.get("propertyBag");
											} catch (Exception e) {
												logToErrorFile(entity, "Error", "Exception occured while parsing node 'propertyBag': " + extendedInfoObject.get("propertyBag"));
											}
											if (propertyBag != null) {
												if (propertyBag.has("VM Name") && propertyBag.get("VM Name") != null) {
													vmName = String.valueOf(propertyBag.get("VM Name"));
												}
												if (propertyBag.has("Backup Size") && propertyBag.get("Backup Size") != null) {
													size = String.valueOf(propertyBag.get("Backup Size"));
												}
											}
										}
										/**************** Get the vmName and size - END ******************/
									}
								}

								/**************** Get the job-status - START ******************/
								if (propertiesObject.has("status") && propertiesObject.get("status") != null) {
									backupJobStatus = String.valueOf(propertiesObject.get("status"));
								}
								/**************** Get the job-status - END ******************/

								/**************** Get the protectionStatus - START ******************/
								if (protectedItemName != null && protectedItemName.length() > 0 && !"-".equalsIgnoreCase(protectedItemName)) {
									if (propertiesObject != null && propertiesObject.has("backupInstanceId") && propertiesObject.get("backupInstanceId") != null && !"null".equalsIgnoreCase(String.valueOf(propertiesObject.get("backupInstanceId")).trim())) {
										protectionStatus = exeAndGetBackupInstnceState(String.valueOf(propertiesObject.get("backupInstanceId")), "backupInstanceId", protectedItemName, subscriptionId);
									} else if (jsonBckpJobDtlsObj.has("id") && jsonBckpJobDtlsObj.get("id") != null && !"null".equalsIgnoreCase(String.valueOf(jsonBckpJobDtlsObj.get("id")).trim())) {
										protectionStatus = exeAndGetBackupInstnceState(String.valueOf(jsonBckpJobDtlsObj.get("id")), "id", protectedItemName, subscriptionId);
									}
									// converting the protection-status to the format displayed in the portal
									// UI.
									if (protectionStatus != null) {
										// For example ProtectionConfigured becomes
										// protectionconfigured and then Protection Configured; "-"
										// and unlisted values stay as lowercase text.
										protectionStatus = protectionStatus.toLowerCase();
										if (protectionStatusMap.get(protectionStatus) != null) {
											protectionStatus = (String) protectionStatusMap.get(protectionStatus);
										}
									}
								}
								
								/**************** Get the protectionStatus - END ******************/
								if ("RECOVERY_SRVC_VAULTS".equalsIgnoreCase(vltTyp)) {
									vaultTypeForDD = "Recovery Services vaults";
								} else if ("BACKUP_VAULTS".equalsIgnoreCase(vltTyp)) {
									vaultTypeForDD = "Backup vaults";
								} else {
									vaultTypeForDD = "-";
								}

								// The row is assembled before the long-running test below, which
								// consumes backupJobDuration piece by piece; the row therefore
								// keeps the full hh:mm:ss text.
								String strDynamicDataParam = rsrcGrpNmParam + CONST_DD_MEASURE_SPRTR + azrDatSrceLoc + CONST_DD_MEASURE_SPRTR + dataSourceType + CONST_DD_MEASURE_SPRTR + vaultTypeForDD + CONST_DD_MEASURE_SPRTR + vaultNameParam + CONST_DD_MEASURE_SPRTR + protectedItemName + CONST_DD_MEASURE_SPRTR + protectionStatus + CONST_DD_MEASURE_SPRTR + backupJobStatus + CONST_DD_MEASURE_SPRTR + getManagerTimeVal(backupJobStTime) + CONST_DD_MEASURE_SPRTR + getManagerTimeVal(backupJobEndTime) + CONST_DD_MEASURE_SPRTR + backupJobDuration + CONST_DD_MEASURE_SPRTR + errorCode + CONST_DD_MEASURE_SPRTR + errorTitle + CONST_DD_MEASURE_SPRTR + recommendations + CONST_DD_MEASURE_SPRTR + errorString + CONST_DD_MEASURE_SPRTR + recommendedAction + CONST_DD_MEASURE_SPRTR + estRemDur + CONST_DD_MEASURE_SPRTR + progressPerc + CONST_DD_MEASURE_SPRTR + size + CONST_DD_MEASURE_SPRTR + vmName;

								if (strDynamicDataParam != null && strDynamicDataParam.trim().length() > 0) {
									/**************** Add the job to 4th category - START ******************/
									/*
									 * A long running job is a job whose duration is at least the configured
									 * threshold; the default value is 180 mins.
									 */
									try {
										// Converts hh:mm:ss to minutes as hours times 60, plus
										// minutes, plus seconds divided by 60; for example
										// 03:05:30 gives 185.5, which meets the 180 default. A
										// value needs both colons to be tested.
										if (backupJobDuration != null && backupJobDuration.trim().length() > 0 && !"-".equals(backupJobDuration.trim())) {
											double finalDuration = 0;
											int durationIndex = backupJobDuration.indexOf(":");
											if (durationIndex > -1) {
												finalDuration = Double.valueOf(backupJobDuration.substring(0, durationIndex)) * 60;
												backupJobDuration = backupJobDuration.substring(durationIndex + 1);
												durationIndex = backupJobDuration.indexOf(":");
												if (durationIndex > -1) {
													finalDuration = finalDuration + Double.valueOf(backupJobDuration.substring(0, durationIndex));
													backupJobDuration = backupJobDuration.substring(durationIndex + 1);
													finalDuration = finalDuration + (Double.valueOf(backupJobDuration) / 60);
													if (finalDuration >= dfltLngRnngJobTmLmtInMns) {
														longRunningJobList.add(strDynamicDataParam);
													}
												}
											}
										}
									} catch (NumberFormatException nfe) {
										String nfeException = "NumberFormatException occuered in converting " + backupJobDuration;
										logToErrorFile("Error", entity, nfeException);
									}
									/**************** Add the job to 4th category - END ******************/

									/**************** Add the job to first 3 categories - START ******************/
									if (backupJobStatus != null && backupJobStatus.trim().length() > 0) {
										// Add to the different categories based on the "status"
										// -- Start
										if (backupJobStatus.equalsIgnoreCase("In progress") || backupJobStatus.equalsIgnoreCase("inprogress")) {
											HashMap vaultDtlsMap = new HashMap();
											vaultDtlsMap.put("vaultName", vaultNameParam);
											vaultDtlsMap.put("vaultId", vaultId);
											vaultDtlsMap.put("vaultLocation", vaultLocationParam);
											vaultDtlsMap.put("rsrcGrpNm", rsrcGrpNmParam);
											if (inPrgrsRcvrSrvVltJbIds.get(strJobName) == null && vltTyp.equalsIgnoreCase("RECOVERY_SRVC_VAULTS")) {
												inPrgrsRcvrSrvVltJbIds.put(strJobName, vaultDtlsMap);
											} else if (inPrgrsBkupSrvVltJbIds.get(strJobName) == null && vltTyp.equalsIgnoreCase("BACKUP_VAULTS")) {
												inPrgrsBkupSrvVltJbIds.put(strJobName, vaultDtlsMap);
											}
											inProgressJobsList.add(strDynamicDataParam);
										}
										// A finished job leaves the tracking map here, so the next
										// poll stops fetching it directly.
										if (backupJobStatus.equalsIgnoreCase("Completed") || backupJobStatus.equalsIgnoreCase("failed")) {
											if (vltTyp.equalsIgnoreCase("RECOVERY_SRVC_VAULTS")) {
												if (inPrgrsRcvrSrvVltJbIds.size() > 0 && inPrgrsRcvrSrvVltJbIds.get(strJobName) != null) {
													inPrgrsRcvrSrvVltJbIds.remove(strJobName);
												}
											} else if (vltTyp.equalsIgnoreCase("BACKUP_VAULTS")) {
												if (inPrgrsBkupSrvVltJbIds.size() > 0 && inPrgrsBkupSrvVltJbIds.get(strJobName) != null) {
													inPrgrsBkupSrvVltJbIds.remove(strJobName);
												}
											}

										}

										// Any other status puts the row in no status list, though
										// it may still be in the long-running list.
										if (backupJobStatus.equalsIgnoreCase("Completed")) {
											completedJobsList.add(strDynamicDataParam);
										} else if (backupJobStatus.equalsIgnoreCase("failed")) {
											failedJobsList.add(strDynamicDataParam);
										}
										// Add to the different categories based on the "status"
										// -- End
									}
									// All four keys are put even when their lists are empty, which
									// the merge in getBackupJobDtlsAsCtgrzd relies on.
									ctgrzdJobStatusBackupJobDetails.put(CONST_IN_PROGRESS_JOBS_MAP_KEY, inProgressJobsList);
									ctgrzdJobStatusBackupJobDetails.put(CONST_FAILED_JOBS_MAP_KEY, failedJobsList);
									ctgrzdJobStatusBackupJobDetails.put(CONST_COMPLETED_JOBS_MAP_KEY, completedJobsList);
									ctgrzdJobStatusBackupJobDetails.put(CONST_LONG_RINNING_JOBS_MAP_KEY, longRunningJobList);
									/**************** Add the job to first 3 categories - END ******************/
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			String exceptnAsStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error", entity, exceptnAsStr);
		}
		return ctgrzdJobStatusBackupJobDetails;
	}

	/**
	 * @param statusParam
	 * @param whatToconsiderFromItem
	 * @param protectItemName
	 * @param subscriptionId
	 * @return
	 */
	private String exeAndGetBackupInstnceState(String statusParam, String whatToconsiderFromItem, String protectItemName, String subscriptionId) {
		String protectionStatus = "-";
		try {
			if (statusParam != null && statusParam.length() > 0) {
				if ("backupInstanceId".equalsIgnoreCase(whatToconsiderFromItem)) {
					int startIndex = statusParam.indexOf("/resourceGroups/");
					if (startIndex != -1) {
						String resourceTypeSubstring = statusParam.substring(startIndex);
						String commandToExecute = resourceTypeSubstring + "?api-version=2021-01-01";
						String respnsForProtectStatus = connectHttpClientAndExecuteCmd(commandToExecute, subscriptionId);

						HashMap protectionStatusMap = getPrtctnStatsfrBcVltsInstc(respnsForProtectStatus);

						if (protectionStatusMap != null && protectionStatusMap.get(protectItemName.toLowerCase()) != null) {
							protectionStatus = (String) protectionStatusMap.get(protectItemName.toLowerCase());
						}
					}
				} else if ("id".equalsIgnoreCase(whatToconsiderFromItem)) {
					int startIndex = statusParam.indexOf("/resourceGroups/");
					int endIndex = statusParam.indexOf("/backupJobs/");
					if (startIndex != -1 && endIndex != -1) {
						// For example ".../resourceGroups/rg/providers/.../vaults/v/backupJobs/j"
						// becomes ".../resourceGroups/rg/providers/.../vaults/v", to which the
						// protected-items path is appended.
						String resourceTypeSubstring = statusParam.substring(startIndex, endIndex);
						String commandToExecute = resourceTypeSubstring + "/backupProtectedItems?api-version=2021-01-01";
						String commandToExecuteOutput = connectHttpClientAndExecuteCmd(commandToExecute, subscriptionId);

						HashMap protectionStatusMap = getPrtctnStatsfrRsVltsInstc(commandToExecuteOutput);

						if (protectionStatusMap != null && protectionStatusMap.get(protectItemName.toLowerCase()) != null) {
							protectionStatus = (String) protectionStatusMap.get(protectItemName.toLowerCase());
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return protectionStatus;
	}

	/**
	 * @param respnsForProtectStatus
	 * @return
	 */
	private HashMap getPrtctnStatsfrBcVltsInstc(String respnsForProtectStatus) {
		String protectionStatus;
		HashMap protectionStatusMap = new HashMap();
		try {
			if (respnsForProtectStatus != null && respnsForProtectStatus.length() > 0) {
				JSONObject jsonObj = null;

				try {
					jsonObj = new JSONObject(respnsForProtectStatus);
				} catch (Exception e) {
					logToErrorFile(entity, "Error", "Exception occured while parsing jsonObj: " + respnsForProtectStatus);
				}
				if (jsonObj != null && jsonObj.has("properties") && jsonObj.get("properties") != null) {
					JSONObject propertiesObject = null;

					/**************** Get the properties - START ******************/
					try {
						// Re-parsing the node through String.valueOf yields a separate JSONObject
						// built from the node's text.
						propertiesObject = new JSONObject(String.valueOf(jsonObj.get("properties")));
					} catch (Exception e) {
						logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + jsonObj.get("properties"));
					}
					String friendlyName = "-";
					if (propertiesObject.has("friendlyName") && propertiesObject.get("friendlyName") != null) {
						friendlyName = String.valueOf(propertiesObject.get("friendlyName"));
					}

					/**************** Getting the protectionStatus - START ******************/
					if (propertiesObject.has("protectionStatus") && propertiesObject.get("protectionStatus") != null) {
						JSONObject protectionStatusObject = null;

						try {
							protectionStatusObject = new JSONObject(String.valueOf(propertiesObject.get("protectionStatus")));
						} catch (Exception e) {
							logToErrorFile(entity, "Error", "Exception occured while parsing node 'protectionStatus': " + propertiesObject.get("protectionStatus"));
						}

						if (protectionStatusObject.has("status") && protectionStatusObject.get("status") != null) {
							protectionStatus = (String) protectionStatusObject.get("status");
							protectionStatusMap.put(friendlyName.toLowerCase(), protectionStatus.toLowerCase());
						}
					}
					/**************** Getting the protectionStatus - END ******************/
				}
			}
		} catch (JSONException je) {
		}
		return protectionStatusMap;
	}

	/**
	 * @param respnsForProtectStatus
	 * @return
	 */
	private HashMap getPrtctnStatsfrRsVltsInstc(String respnsForProtectStatus) {
		String protectionState;
		HashMap protectionStatusMap = new HashMap();
		try {
			if (respnsForProtectStatus != null && respnsForProtectStatus.length() > 0) {
				JSONObject jsonObj = null;

				try {
					jsonObj = new JSONObject(respnsForProtectStatus);
				} catch (Exception e) {
					logToErrorFile(entity, "Error", "Exception occured while parsing jsonObj: " + respnsForProtectStatus);
				}
				if (jsonObj != null && jsonObj.has("value") && jsonObj.get("value") != null) {
					JSONArray allRsrcVaultsArr = null;

					try {
						allRsrcVaultsArr = (JSONArray) jsonObj.get("value");
					} catch (Exception e) {
						logToErrorFile(entity, "Error", "Exception occured while parsing node 'value': " + jsonObj.get("value"));
					}
					if (allRsrcVaultsArr != null && allRsrcVaultsArr.length() > 0) {
						for (int currentVault = 0; currentVault < allRsrcVaultsArr.length(); currentVault++) {
							JSONObject vaultsDtls = null;
							try {
								vaultsDtls = (JSONObject) allRsrcVaultsArr.get(currentVault);
							} catch (Exception e) {
								logToErrorFile(entity, "Error", "Exception occured while parsing vaultsDtls: " + allRsrcVaultsArr.get(currentVault));
							}

							// Get the properties node
							if (vaultsDtls.has("properties") && vaultsDtls.get("properties") != null) {
								JSONObject propertiesObject = null;
								/**************** Get the properties - START ******************/
								try {
									propertiesObject = new JSONObject(String.valueOf(vaultsDtls.get("properties")));
								} catch (Exception e) {
									logToErrorFile(entity, "Error", "Exception occured while parsing node 'properties': " + vaultsDtls.get("properties"));
								}
								// Getting the friendlyName
								if (propertiesObject != null && propertiesObject.has("friendlyName") && propertiesObject.get("friendlyName") != null) {
									String friendlyName = String.valueOf(propertiesObject.get("friendlyName"));
									// Getting the protectionStatus
									if (propertiesObject.has("protectionState") && propertiesObject.get("protectionState") != null) {
										// Hashmap which have the friendlyname and its protection-state.
										protectionState = (String) propertiesObject.get("protectionState");
										protectionStatusMap.put(friendlyName.toLowerCase(), protectionState.toLowerCase());
									}
								}
								/**************** Get the properties - END ******************/
							}
						}
					}
				}
			}
		} catch (JSONException je) {
		}
		return protectionStatusMap;
	}

	/**
	 * @param startTime
	 * @return
	 */
	private String getManagerTimeVal(String startTime) {
		String backupJobStTimeMngrFormat = "-";
		try {
			if (startTime != null && startTime.trim().length() > 0 && !"-".equals(startTime) && startTime.trim().endsWith("Z")) {
				int dotIndx = startTime.lastIndexOf(".");
				if (dotIndx != -1) {
					Date lastChecked = evntDateFrmt.parse(startTime.substring(0, dotIndx + 3) + "Z");
					backupJobStTimeMngrFormat = dateInfo.egetDate(lastChecked.getTime());
				}
			}
		} catch (ParseException pe) {
			String message = "Exception occuered in parsing " + startTime;
			logToErrorFile("Error", entity, message);
		}
		return backupJobStTimeMngrFormat;
	}

	/**
	 * Converts an ISO-8601 duration into the hh:mm:ss format.
	 * 
	 * @param jobDuration
	 * @return
	 */
	private String cnvtToClnFrmt(String jobDuration) {
		String backupJobDurationCTClnFormat = "-";
		try {
			if (jobDuration != null && jobDuration.trim().length() > 0 && jobDuration.trim().startsWith("P")) {
				String tempSubStrJobDur = "";
				String tempJobDur = "";
				if (jobDuration.indexOf("T") > -1) {
					tempSubStrJobDur = jobDuration.substring(0, jobDuration.indexOf("T"));
					// Only the time part's M is renamed to N, so a minute count after T is not
					// mistaken for the month designator M before T.
					tempJobDur = jobDuration.substring(jobDuration.indexOf("T")).replace("M", "N");
					jobDuration = tempSubStrJobDur + tempJobDur;
				}
				int divRslt = 0;
				int modRslt = 0;
				int subMod = 0;
				String strCurrentChar = "";
				String strCurrentNum = "";
				int totalHrs = 0;
				int totalMins = 0;
				double totalInHrs = 0;

				for (int eachChar = 0; eachChar < jobDuration.length(); eachChar++) {
					strCurrentChar = jobDuration.substring(eachChar, eachChar + 1);
					if ("P".equalsIgnoreCase(strCurrentChar) || "T".equalsIgnoreCase(strCurrentChar)) {
						continue;
					} else if (dsgntrValsInHrs.get(strCurrentChar) != null || "H".equals(strCurrentChar) || "N".equals(strCurrentChar) || "S".equals(strCurrentChar)) {
						// Setting divisioal result -START
						if ("H".equals(strCurrentChar) || "N".equals(strCurrentChar) || "S".equals(strCurrentChar)) {
							// H, minutes and seconds have their own branches below; divRslt just
							// needs to be positive for them to run.
							divRslt = 1;
						} else {
							divRslt = (Integer) dsgntrValsInHrs.get(strCurrentChar);
						}
						// Setting divisioal result -END
						subMod = divRslt;
						if (divRslt > 0) {
							if (!"".equals(strCurrentNum)) {
								if ("N".equals(strCurrentChar)) {
									totalMins = totalMins + (Integer.valueOf(strCurrentNum));
								} else if ("S".equals(strCurrentChar)) {
									if (strCurrentNum.indexOf(".") > -1) {
										// Fractional seconds are cut, so 30.5 counts as 30.
										strCurrentNum = strCurrentNum.substring(0, strCurrentNum.indexOf("."));
									}
									totalInHrs = (Double.valueOf(strCurrentNum));
								} else {
									modRslt = (Integer.valueOf(strCurrentNum));
									totalHrs = totalHrs + (modRslt * subMod);
								}
								strCurrentNum = "";
								modRslt = 0;
								subMod = 0;
							}
						}
					} else {
						// Digits and the decimal point build up here until the next designator
						// letter consumes them.
						strCurrentNum = strCurrentNum + strCurrentChar;
					}
				}

				String strTotalInHrs = String.valueOf(totalInHrs);
				if (strTotalInHrs.indexOf(".") > -1) {
					strTotalInHrs = strTotalInHrs.substring(0, strTotalInHrs.indexOf("."));
				}

				// A single-digit part gets a leading zero, so 5 seconds prints as 05; hours and
				// minutes are padded the same way below.
				strTotalInHrs = strTotalInHrs.trim().length() > 1 ? strTotalInHrs : "0" + strTotalInHrs;

				backupJobDurationCTClnFormat = (String.valueOf(totalHrs).trim().length() > 1 ? String.valueOf(totalHrs) : "0" + String.valueOf(totalHrs)) + ":" + (String.valueOf(totalMins).trim().length() > 1 ? String.valueOf(totalMins) : "0" + String.valueOf(totalMins)) + ":" + strTotalInHrs;
			}
		} catch (Exception e) {
			String message = "Exception occuered in parsing " + jobDuration;
			logToErrorFile("Error", entity, message);
		}
		return backupJobDurationCTClnFormat;
	}

}
