import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrQuotaUsageTest extends AzureARMTestBase
{
	private static final String className = "AzrQuotaUsageTest";
	private boolean isDebug = false;
	private boolean isDebug_methodEntryExit=false;
	
	private static final String CONST_EXCEPTION = "EXCEPTION";
	private static final String CONST_DEBUG = "DEBUG";
	
	/**
	 * The URI fragments are joined as
	 * "providers/<namespace>/locations/<location>/usages?api-version=<version>".
	 */
	private static final String CONST_QUOTA_URI_PARAMS = "/providers/";
	private static final String CONST_LOCATIONS_URI_PRM="/locations/";
	private static final String CONST_SERVICELIMITS_URI_PRM = "/usages?api-version=2021-03-01";
	private static final String CONST_PROVIDERS_URI_PRM ="providers?api-version=2015-01-01";
	private static final String CONST_DD_MEASURE_SPRTR="~!~";
	private static final String CNST_COMMA = ",";
	static final String CONST_SUMMARY_DESCRPTR = "Summary";
	Hashtable quotaUsageDDMeasures = new Hashtable();
	// lower-cased configured name -> configured name
	Hashtable gvnSrvcQuotaNames = new Hashtable();
	Hashtable gvnProvidersNames = new Hashtable();
	Hashtable gvnLocationNames = new Hashtable();
	
	private Hashtable valTable = new Hashtable();
	private Hashtable ver_table = new Hashtable();
	private Hashtable quotaUsageLocationHash=new Hashtable();
	String Subscription_ID="";
	public AzrQuotaUsageTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
		// Each parameter is a comma-separated list; an absent or blank parameter leaves its map
		// empty.
		String tmpGvnSrvcQuotaNmes = getValueForParam("service_quota_names");
		String tmpGvnProvidersNmes = getValueForParam("providers_names");
		String tmpGvnLocation = getValueForParam("location_names");
		if(tmpGvnSrvcQuotaNmes != null && tmpGvnSrvcQuotaNmes.trim().length() >0)
		{
			ArrayList list = convertStrToList(tmpGvnSrvcQuotaNmes,CNST_COMMA);
			for(int i=0;i<list.size();i++)
			{
				String SrvcQuotaNme = (String)list.get(i);
				gvnSrvcQuotaNames.put(SrvcQuotaNme.toLowerCase(), SrvcQuotaNme);
			}
		}
		if(tmpGvnProvidersNmes != null && tmpGvnProvidersNmes.trim().length() >0)
		{
			ArrayList list = convertStrToList(tmpGvnProvidersNmes,CNST_COMMA);
			for(int i=0;i<list.size();i++)
			{
				String SrvcQuotaNme = (String)list.get(i);
				gvnProvidersNames.put(SrvcQuotaNme.toLowerCase(), SrvcQuotaNme);
			}
		}
		if(tmpGvnLocation != null && tmpGvnLocation.trim().length() >0)
		{
			ArrayList list = convertStrToList(tmpGvnLocation,CNST_COMMA);
			for(int i=0;i<list.size();i++)
			{
				String location = (String)list.get(i);
				gvnLocationNames.put(location.toLowerCase(), location);
			}
		}
		String Subscription_ID_str = getValueForParam("Subscription_ID");
		if(Subscription_ID_str != null && Subscription_ID_str.trim().length() >0)
		{
			Subscription_ID=Subscription_ID_str.trim();
		}
	}

	/**
	 * Splits on every token and trims each piece, keeping empty pieces. For example, "a, b,,c"
	 * gives [a, b, "", c]. Returns null for null or empty input.
	 */
	private ArrayList convertStrToList(String input, String token)
	{
		ArrayList list = null;
		String str = null;
		int i1 = 0;
		try
		{
			if (input != null && input.length() > 0)
			{
				list = new ArrayList();
				i1 = input.indexOf(token);
				int i2 = 0;
				while (i1 != -1)
				{
					str = input.substring(i2, i1).trim();
					list.add(str);
					i2 = i1 + token.length();
					i1 = input.indexOf(token, i2);
				}
				str = input.substring(i2).trim();
				list.add(str);
			}
		} catch (Exception e)
		{
		}
		return list;

	}

	public void freeTest() 
	{ 
		quotaUsageDDMeasures = new Hashtable();
	}

	/**
	 * Builds a map from provider namespace to the display names of the locations that support the
	 * "locations/usages" resource type. Only that resource type is read.
	 */
	private void parseJsonOut2(String apiVersionJason)
	{  		
		String version=null;
		try
		{
			JsonObject jsonObject = getParsedJsonObject(apiVersionJason);  
			if(jsonObject==null)
				return;

			JsonArray apiVersionList =(JsonArray)jsonObject.get("value");
			if(apiVersionList==null || apiVersionList.size()==0)
			{
				if (isDebugOn)	System.out.println("["+entity+"] apiversion array  is null. So return empty list");
				return;
			}
			int apiVersionSize=apiVersionList.size();
			for(int jindex=0;jindex<apiVersionSize;jindex++)
			{
				String namespace = "";
				String rowValue = "";
				JsonObject jObject = (JsonObject)apiVersionList.get(jindex);
				if (jObject != null && jObject.has("namespace"))
				{
					rowValue = jObject.get("namespace").toString();
					namespace = replace(rowValue,"\"","");
					if(namespace==null || namespace.trim().length()==0)
						continue;
				}
				if (jObject != null && jObject.has("resourceTypes"))
				{
					JsonArray resourcedjson = (JsonArray)jObject.get("resourceTypes");
					if(resourcedjson ==null || resourcedjson.size()==0)
						continue;
					int sizeRTSize=resourcedjson.size();
					for(int i1=0;i1<sizeRTSize;i1++)
					{
						rowValue = "";
						String resourcedType="";
						JsonObject rtObject = (JsonObject)resourcedjson.get(i1);
						if(rtObject==null || !rtObject.has("resourceType"))
							continue;
						rowValue = rtObject.get("resourceType").toString();
						resourcedType = replace(rowValue,"\"","");
						if(resourcedType==null || resourcedType.trim().length()==0)
							continue;
						if(!resourcedType.equalsIgnoreCase("locations/usages"))
							continue;
						if(rtObject==null || !rtObject.has("locations"))
							continue;
						JsonArray locationsJson = (JsonArray)rtObject.get("locations");
						if(locationsJson ==null || locationsJson.size()==0)
							continue;
						int locationsSize=locationsJson.size();
						ArrayList locationsList=new ArrayList();
						for(int k2=0;k2<locationsSize;k2++)
						{
							JsonElement nameEle = locationsJson.get(k2);
							rowValue = nameEle.toString();
							String locations = replace(rowValue,"\"","");
							if(locations==null || locations.trim().length()==0)
								continue;
							
							// Looks up the display name through the key
							// "<Subscription_ID>:<location>:Local" and falls back to the raw
							// location name when none is found.
							String	locationDispNameKy = Subscription_ID+":"+locations+":"+"Local";
		
							String locationDispNme = (String) location_format_hash.get(locationDispNameKy);
							
							if(locationDispNme==null || locationDispNme.trim().length()==0)
								locationDispNme=locations;
							
							locationsList.add(locationDispNme);
						}
						// A later entry for the same namespace replaces the earlier location list.
						quotaUsageLocationHash.put(namespace,locationsList);
					}
				}
			}
		} 
		catch (Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,error);
		}
		if (isDebugOn)		System.out.println("["+entity+"] parseJsonOut1(-) quotaUsageLocationHash: "+quotaUsageLocationHash);
		return;

	}

	public void computeMeasures(Hashtable previousMeasures) 
	{
		valTable=new Hashtable();
		try
		{
			getAuthendication();
			collectCommonData();

			if (subscriptionIDTable == null || subscriptionIDTable.size()== 0)
				return;
			if (resourceLocationHash==null || resourceLocationHash.size()==0)
				return;
			
			// ver_table maps "<namespace lower-cased>/locations/usages" to the api-version used in
			// each usages URL.
			ver_table=(Hashtable)API_hash.get(reportingName);
			if(ver_table==null)
				ver_table=new Hashtable();
			
			String apiVersionJason=(String)API_hash.get(reportingName+":ProvidersData");
			parseJsonOut2(apiVersionJason);
			// With no namespace that supports usages, no calls are made and no measures are
			// reported.
			if(quotaUsageLocationHash==null || quotaUsageLocationHash.size()==0)
				return;
			ArrayList subscriptionIdList = (ArrayList)subscriptionIDTable.get(reportingName);
			if (subscriptionIdList==null || subscriptionIdList.size()==0)
				return;
			int subscriptionIdListSize=subscriptionIdList.size();
			for(int i=0;i<subscriptionIdListSize;i++)
			{
				String tmpSubid=(String)subscriptionIdList.get(i);
				if(tmpSubid==null || tmpSubid.trim().length()==0)
					continue;
				String subid=tmpSubid.trim();
				if(resourceLocationHash.containsKey(subid+":"+reportingName+":QuotaUsage"))
				{
					Hashtable resourceDd=(Hashtable)resourceLocationHash.get(subid+":"+reportingName+":QuotaUsage");
					if(resourceDd==null || resourceDd.size()==0)
						continue;
					Enumeration resourceNames_dd = resourceDd.keys();
					while (resourceNames_dd.hasMoreElements()) 
					{
						String tmpResourceNme=(String)resourceNames_dd.nextElement();
						if(tmpResourceNme==null)
							continue;
						String apiName=tmpResourceNme.trim();
						if(gvnProvidersNames.size()>0 && !gvnProvidersNames.containsKey("all") && !gvnProvidersNames.containsKey(apiName.toLowerCase()))
							continue;
						if(!quotaUsageLocationHash.containsKey(apiName))
							continue;
						ArrayList suppLocList=(ArrayList)quotaUsageLocationHash.get(apiName);
						if(suppLocList==null || suppLocList.size()==0)
							continue;
						ArrayList gvnLocList=(ArrayList)resourceDd.get(apiName);
						if(gvnLocList==null || gvnLocList.size()==0)
							continue;
						String resValKy=apiName.toLowerCase()+"/locations/usages";
						String usageApiVer=(String)ver_table.get(resValKy);
						int gvnLocListSize=gvnLocList.size();
					 for(int fI=0;fI<gvnLocListSize;fI++)
					 {
						String tmpLoc=(String)gvnLocList.get(fI);
						if(tmpLoc==null || tmpLoc.trim().length()==0)
							continue;
						String loc=tmpLoc.trim();
						if(gvnLocationNames.size()>0 && !gvnLocationNames.containsKey("all") && !gvnLocationNames.containsKey(loc.toLowerCase()))
							continue;
						// Only locations that are both configured for the resource and supported
						// by the provider are queried.
						if(!suppLocList.contains(loc))
							continue;
						String acess_url="providers/"+apiName+CONST_LOCATIONS_URI_PRM+loc+"/usages?api-version="+usageApiVer;
						
						String api_json= connectHttpClientAndExecuteCmd(acess_url,subid);
						if(api_json==null || api_json.trim().length()==0)
							continue;
						api_json=api_json.trim();
						// Fills valTable with usage and limit entries keyed by "<namespace>:<quota
						// name>".
						getAzrQuotaDtls(api_json.trim(),apiName);
						}
					}

					if(valTable==null || valTable.size()==0)
						continue;
					Enumeration attr_key = valTable.keys();
					while (attr_key.hasMoreElements()) {
						String measure_key = (String) attr_key.nextElement();
						if(measure_key==null)
							continue;
						ArrayList measureVal = (ArrayList) valTable.get(measure_key);
						// Each entry must hold at least usage and limit; entries holding less are
						// skipped.
						if(measureVal==null || measureVal.size()<2)
							continue;
						double limit=0 , usage=0;
						// -5 is reported when the percentage cannot be computed, that is, when
						// either usage or limit is 0 or less.
						double usage_per=-5,available=-5,reserved=-5;
						usage = (Double)measureVal.get(0);
						limit = (Double)measureVal.get(1);
						
						if(limit>0 && usage>0)
						{
							// For example, a usage of 30 against a limit of 120 gives 25.0.
							usage_per=usage*100/limit;
						}
						
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(usage));
						measureList.add(new Double(limit));
						measureList.add(new Double(usage_per));
						addNewMeasure(measure_key, measureList);
					}
				}
			}

			if (isDebugOn)		System.out.println("["+entity+"]  total API calles for this test =>"+numAPICall+" and total execution time =>"+APIProcessTime+" Seconds");
		}
		catch (Exception e) 
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",error);
		}
	}

	/**
	 * Parses one usages response. A quota name may be a plain string or an object whose
	 * "localizedValue" is used.
	 */
	private void getAzrQuotaDtls(String api_json,String apiName)
	{
		try
		{
			JsonObject jsonObject=getParsedJsonObject(api_json);  
			if(jsonObject==null)
				return;

			JsonArray jsonObjList =(JsonArray)jsonObject.get("value");
			if(jsonObjList==null || jsonObjList.size()==0)
				return;

			int jsonObjListSize=jsonObjList.size();
			for(int kindex=0;kindex<jsonObjListSize;kindex++)
			{
				JsonObject innerJsonObject = (JsonObject)jsonObjList.get(kindex);
				if (innerJsonObject == null || !innerJsonObject.has("name"))
					continue;
				JsonElement nameEle = innerJsonObject.get("name");
				if (nameEle == null )
					continue;
				String current="",limit="";
				String serviceQuotaName="";
				String nameJsonValue = "";
				// These defaults are replaced whenever the field is present; only the stripped
				// copies are parsed.
				String currentValue = "0";
				String limitValue = "1";
				if(nameEle.isJsonPrimitive())
				{
					nameJsonValue = innerJsonObject.get("name").toString();
					serviceQuotaName = replace(nameJsonValue,"\"","");
				}
				else if(nameEle.isJsonObject())
				{
					JsonObject jObject = (JsonObject) innerJsonObject.get("name");
					if(jObject == null || !jObject.has("localizedValue"))
						continue;
					if(jObject.has("localizedValue"))
					{
						nameJsonValue = jObject.get("localizedValue").toString();
						serviceQuotaName = replace(nameJsonValue,"\"","");
					}
				}
				
				if (innerJsonObject.has("currentValue"))
				{
					currentValue = innerJsonObject.get("currentValue").toString();
					current = replace(currentValue,"\"","");
				}
				if (innerJsonObject.has("limit"))
				{
					limitValue = innerJsonObject.get("limit").toString();
					limit = replace(limitValue,"\"","");
				}
				if(serviceQuotaName==null || serviceQuotaName.trim().length()==0)
					continue;
				serviceQuotaName = serviceQuotaName.trim();
				if(gvnSrvcQuotaNames.size()>0 && !gvnSrvcQuotaNames.containsKey("all") && !gvnSrvcQuotaNames.containsKey(serviceQuotaName.toLowerCase()))
					continue;
				
				int usage_int=0;
				int limit_int=0;
				double per_used=-5;
				
				if(current !=null && current.trim().length()>0)
				{
					 String currVal = current.trim();
				     try
			         {
			             usage_int = Integer.parseInt(currVal);
			             // Quotas with zero or negative usage are skipped entirely. An unparsable
			             // usage is kept as 0.
			             if(usage_int<=0)
			            	 continue;
			          } catch (Exception e)
			          {
			          }
				}
				if(limit !=null && limit.trim().length()>0)
				{
					String limitVal = limit.trim();
				     try
			         {
			        	 limit_int=Integer.parseInt(limitVal);
			             
			         }catch (Exception e)
			        {
			        }
				}
				// The same quota seen at another location is summed into the existing entry. For
				// example, usage 3 with limit 10, then usage 5 with limit 10, gives 8 and 20.
				if(valTable!=null && valTable.containsKey(apiName+":"+serviceQuotaName))
				{
					ArrayList tempList=(ArrayList)valTable.get(apiName+":"+serviceQuotaName);
					if(tempList==null)
						tempList= new ArrayList();
					if(tempList!=null && tempList.size()==3)
					{								
						double already_usgClmVal=0,already_qtaVal=0;
						already_usgClmVal=(Double)tempList.get(0);
						already_qtaVal=(Double)tempList.get(1);
						
						if(already_usgClmVal>0)
							usage_int=(int)(usage_int+already_usgClmVal);
						if(already_qtaVal>0)
							limit_int=(int)(limit_int+already_qtaVal);
						
						if(limit_int>0 && usage_int>0)
							per_used=(usage_int*100)/limit_int;
						ArrayList quotaList=new ArrayList();
						quotaList.add(new Double(usage_int));
						quotaList.add(new Double(limit_int));
						quotaList.add(new Double(per_used));
						valTable.put(apiName+":"+serviceQuotaName,quotaList);
					}
				}
				else
				{
					if(usage_int>0 && limit_int>0)
						per_used=(usage_int*100)/limit_int;
					ArrayList quotaList=new ArrayList();
					quotaList.add(new Double(usage_int));
					quotaList.add(new Double(limit_int)); 
					quotaList.add(new Double(per_used));
					valTable.put(apiName+":"+serviceQuotaName,quotaList);
				}
			}
		}
		catch (Exception e)
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("Error",entity,error);	
		}
	}
	
	
}
