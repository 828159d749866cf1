import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AzrProviderTest extends AzureARMTestBase
{ 
	public Hashtable provider_DD = new Hashtable();
	
	public void freeTest() 
	{ 
		provider_DD = new Hashtable();
	}

	/**
	 * Registers the measure count and marks this as a dynamic-info test before any measures are
	 * added.
	 */
	public AzrProviderTest(String[] args) 
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable userSelection) 
	{
		String api_json = "";
		// Starts each run with an empty state-to-namespaces map, so counts never carry over from
		// the previous run.
		provider_DD = new Hashtable();
		Hashtable promRegist_ProvidersWrkLds_Hash = new Hashtable();
		try
		{
			getAuthendication();
			collectCommonData();

			// Returns with no measures when there is no subscription, no API data or no providers
			// payload for this reporting name.
			if (subscriptionIDTable == null || subscriptionIDTable.size()== 0)
				return;

			if (API_hash == null || API_hash.size() == 0)
				return;  

			if(!API_hash.containsKey(reportingName+":ProvidersData"))	
				return;

			ArrayList subscriptionIdList = (ArrayList)subscriptionIDTable.get(reportingName);
			if (subscriptionIdList == null || subscriptionIdList.size()==0)
				return;

			String api = (String)API_hash.get(reportingName+":ProvidersData");
			if(api==null || api.trim().length()==0)
				return;

			api_json=api.trim();

			Hashtable parseJsonOut = parseJsonOut1(api_json);
			if (parseJsonOut==null || parseJsonOut.size()==0)
				return;

			// Each count is the number of namespaces listed under one registration state; a state
			// absent from the response stays 0.
			double registered_providers=0,notRegistered_providers=0,registering_providers=0,unRegistered_providers=0,unRegistering_providers=0;
			
			Enumeration registrationState_dd=parseJsonOut.keys();
			while (registrationState_dd.hasMoreElements()) 
			{
				String registrationState=(String)registrationState_dd.nextElement();
				if(registrationState==null || registrationState.length()==0)
					continue;  
				ArrayList registr_Providers=(ArrayList)parseJsonOut.get(registrationState);	  
				if(registr_Providers==null || registr_Providers.size()==0)
					continue;
				
				// "NotRegistered" contains "Registered", so it has to be tested before the plain
				// "Registered" branch or those providers would be counted as registered. The
				// matching is case-sensitive, and a state matching none of these is left out of
				// every count and of the total.
				if(registrationState.indexOf("NotRegistered")>-1)
					 notRegistered_providers=registr_Providers.size();
				else if(registrationState.indexOf("Unregistered")>-1)
					unRegistered_providers=registr_Providers.size();
				else if(registrationState.indexOf("Registered")>-1)
					registered_providers=registr_Providers.size();
				else if(registrationState.indexOf("Unregistering")>-1)
					unRegistering_providers=registr_Providers.size();	
				else if(registrationState.indexOf("Registering")>-1)
					registering_providers=registr_Providers.size();
			}

			if (isDebugOn)		
			{
				System.out.println("["+entity+"] registered_providers: "+registered_providers);
				System.out.println("["+entity+"] notRegistered_providers: "+notRegistered_providers);
				System.out.println("["+entity+"] registering_providers: "+registering_providers);
				System.out.println("["+entity+"] unRegistered_providers: "+unRegistered_providers);
				System.out.println("["+entity+"] unRegistering_providers: "+unRegistering_providers);
			}
			// The total is the sum of the five state counts. For example, 40 registered, 10 not
			// registered and 2 registering give 52.
			double total_providers=registered_providers+notRegistered_providers+unRegistered_providers+registering_providers+unRegistering_providers;
			ArrayList measureList=new ArrayList();    
			// The measure order (total, registered, not registered, registering, unregistered,
			// unregistering) must stay in step with the measure count given in the constructor.
			measureList.add(new Double(total_providers));
			measureList.add(new Double(registered_providers));
			measureList.add(new Double(notRegistered_providers));
			measureList.add(new Double(registering_providers));
			measureList.add(new Double(unRegistered_providers));
			measureList.add(new Double(unRegistering_providers));

			if (isDebugOn)		System.out.println("["+entity+"]  measureList-->"+measureList);

			addNewMeasure(measureList);
		}
		catch (Exception e) 
		{
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity,"Error",error);
		}
	}
	
	/**
	 * Builds a map from registration state to the list of provider namespaces, using every page
	 * returned for the ARM payload. It fills and returns the provider_DD field itself.
	 */
	private Hashtable parseJsonOut1(String output) 
	{
		try
		{
			ArrayList respList=collectPaginatedData(output,"ARM");
			int respSize=respList.size();
			for(int index=0;index<respSize;index++)
			{
				String json_value=(String)respList.get(index); 
				if(json_value==null || json_value.trim().length()==0)
					continue;
				JsonObject jsonObject=getParsedJsonObject(json_value.trim());  
				// Pages without a "value" array are skipped rather than treated as errors.
				if(jsonObject==null || !jsonObject.has("value"))
					continue;

				JsonArray jsonObjList =(JsonArray)jsonObject.get("value");
				if(jsonObjList==null || jsonObjList.size()==0)
					continue;

				int jsonObjListSize=jsonObjList.size();
				for(int kindex=0;kindex<jsonObjListSize;kindex++)
				{
					String namespace = "";
					String registrationState = "";
					String rowValue1 = "";
					JsonObject innerJsonObject = (JsonObject)jsonObjList.get(kindex);
					if (innerJsonObject != null && innerJsonObject.has("namespace"))
					{
						// toString on a JSON string keeps its quotes, so the quotes are stripped
						// before the value is used.
						rowValue1 = innerJsonObject.get("namespace").toString();
						namespace = replace(rowValue1,"\"","");
						if(namespace==null || namespace.trim().length()==0)
							continue;
					}
					rowValue1 = "";
					if (innerJsonObject != null && innerJsonObject.has("registrationState"))
					{
						rowValue1 = innerJsonObject.get("registrationState").toString();
						registrationState = replace(rowValue1,"\"","");
						if(registrationState==null || registrationState.trim().length()==0)
							continue;
					}
					String api_version=namespace;
					// Namespaces sharing a state are appended to that state's list, so duplicate
					// namespaces are counted twice.
					if(provider_DD !=null && provider_DD.containsKey(registrationState))
					{
						ArrayList providerList=(ArrayList)provider_DD.get(registrationState);
						if(providerList==null || providerList.size()==0)
							providerList=new ArrayList();
						providerList.add(api_version);
						provider_DD.put(registrationState,providerList); 
					}
					else
					{
						ArrayList providerList=new ArrayList();
						providerList.add(api_version);
						provider_DD.put(registrationState,providerList); 
					}
				}
			}
		}
		catch(Exception e)
		{ 
			if (isDebugOn)
				System.out.println("["+entity+"] parseJsonOut1(-) Exception occured "+e);
			String error = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,error);
					
		}
		if (isDebugOn)
			System.out.println("["+entity+"] parseJsonOut1(-) provider_DD: "+provider_DD);
		return provider_DD;
	}
	public static void main(String args[])
	{
		AzrProviderTest a = new AzrProviderTest(args);
		a.computeMeasures(new Hashtable());
	}
}
