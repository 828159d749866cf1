/*
 * Turns Azure Advisor data for each subscription into per-category measures and a Summary measure.
 * computeMeasures clears the shared hashtables, authenticates, and for each subscription id
 * fetches four ARM replies: recommendations, advisor scores, virtual machines and advisor
 * configuration. parseJsonComputeValuesForDD must run first, because parseJsonAdvisorOutputValues
 * reads its location-and-size table to tag cost recommendations with VM counts. The recommendation
 * parser returns impact counts per category and also fills the detail hashtables and the cost and
 * resource-count tables. computeMeasures then reads those tables to build one seven-value list per
 * category and the Summary list.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

public class AzrAdvisorTest extends AzureARMTestBase
{
	/**
	 * Holds non-Cost recommendations as "category:problem" mapped to impacted values joined with "
	 * , ". It also holds key "AnnualSavingAmount" mapped to a nested Hashtable of summed savings,
	 * so its values are not all Strings.
	 */
	public Hashtable vmNameDDHash=new Hashtable();//Annual  saving
	/**
	 * Maps "Cost:problem" to the impacted values of Cost recommendations, joined with ", ".
	 */
	public Hashtable totalImpact_DDHash=new Hashtable();//impacted resource
	/**
	 * Maps each category to a list of "~!~"-joined detail strings, one per distinct recommendation
	 * type. It also holds key "TotalVirtualMachine" mapped to a Double.
	 */
	public Hashtable totalRecomendedDDHash=new Hashtable();//Recommended
	/**
	 * Maps "category:problem" to the number of recommendation entries seen for it. Every entry
	 * counts, with no deduplication.
	 */
	public Hashtable totalImpactedCountHash=new Hashtable();//Impacted subscription
	/**
	 * Maps each category to its number of distinct resource ids. It is cleared for every
	 * subscription, so the counts are per subscription.
	 */
	private Hashtable impactResourceMetricHash= new Hashtable();
	/**
	 * Only key "Cost" is stored, mapped to [summed annual savings, subscription flag plus summed
	 * target resource counts]. computeMeasures reads only the first value.
	 */
	private Hashtable costMetricHash= new Hashtable();
	/**
	 * Maps "location:vmSize" to VM names joined with " , ", built from the virtual machine reply.
	 */
	private Hashtable locationWithVMTypeHash = new Hashtable();	



	/**
	 * For initialization of fields in this test class.
	 * @param args
	 */
	public AzrAdvisorTest(String args[]) 
	{
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest=true;
	}


	/**
	 * To free memory at end of each run.
	 */
	@Override
	public void freeTest()
	{
		// Replaces every table, so details gathered in one run are dropped before the next.
		vmNameDDHash=new Hashtable();
		totalImpact_DDHash=new Hashtable();
		totalRecomendedDDHash=new Hashtable();
		totalImpactedCountHash=new Hashtable();
		impactResourceMetricHash=new Hashtable();
		costMetricHash=new Hashtable();
		locationWithVMTypeHash= new Hashtable();	
	}



	
	/**
	 * To compute measures for Microsoft Azure Advisor Recommendation.
	 * @param Hashtable egValues. 
	 */
	public void computeMeasures(Hashtable egValues)
	{
		// Resets the same tables as freeTest. A run therefore starts empty even when freeTest was
		// not called in between.
		vmNameDDHash=new Hashtable();
		totalImpact_DDHash=new Hashtable();
		totalRecomendedDDHash=new Hashtable();
		totalImpactedCountHash=new Hashtable();
		impactResourceMetricHash=new Hashtable();
		costMetricHash=new Hashtable();	
		locationWithVMTypeHash= new Hashtable();
		

		try 
		{
			//To get Authendication Token.
			getAuthendication();
			// Both inherited calls run before any subscription request. An exception from either
			// ends the run in the catch block at the bottom, which logs the stack trace.
			collectCommonData();

			if (subscriptionIDTable == null || subscriptionIDTable.size() == 0) 
			{

				if (isDebugOn)
					System.out.println("[AzrAdvisorTest] subscriptionIDTable is null or size is zero. So test is not running !!!");

				return;
			}

			// Subscription ids are listed per reportingName. A missing or empty list ends the run
			// without a debug message.
			ArrayList sub_id_array  = (ArrayList)subscriptionIDTable.get(reportingName);
			if (sub_id_array == null || sub_id_array.size() == 0) 
			{
				return;
			}

			String subscription_id = "";
			int count = sub_id_array.size();

			// Each non-blank id is processed on its own, and a blank id is skipped.
			for (int i = 0; i < count; i++)	
			{
				subscription_id = (String)sub_id_array.get(i);

				if (subscription_id == null || subscription_id.trim().length() == 0)
					continue;

				subscription_id = subscription_id.trim();
				// Only this table is cleared per subscription. The four detail tables and
				// locationWithVMTypeHash keep growing across all subscriptions of the run.
				impactResourceMetricHash=new Hashtable();

				if (isDebugOn)
					System.out.println("[AzrAdvisorTest] subscriptionId-->" + subscription_id);

				// Each of the four ARM paths is pinned to its own api-version, and all are scoped
				// to the current subscription.
				String advisor_url = "subscriptions/" + subscription_id + "/providers/Microsoft.Advisor/recommendations?api-version=2017-04-19";
				String score_url = "subscriptions/" + subscription_id + "/providers/Microsoft.Advisor/advisorScore?api-version=2020-07-01-preview";
				String vm_url = "subscriptions/" + subscription_id + "/providers/Microsoft.Compute/virtualMachines?api-version=2018-10-01";
				String config_url = "subscriptions/" + subscription_id + "/providers/Microsoft.Advisor/configurations?api-version=2020-01-01";

				String advisorMetric = executeCmdForSubscription(advisor_url);
				String score_output = executeCmdForSubscription(score_url);
				String vm_output = executeCmdForSubscription(vm_url);
				String config_out = executeCmdForSubscription(config_url);
				

				if (isDebugOn)
				{
					System.out.println("[AzrAdvisorTest] URL output vm_output -->" + vm_output);
					System.out.println("[AzrAdvisorTest] URL output advisorMetric --> " + advisorMetric );
					System.out.println("[AzrAdvisorTest] URL output score_output --> " + score_output);
					System.out.println("[AzrAdvisorTest] URL output config_out --> " + config_out);
				}

				// An empty recommendations reply skips only this subscription.
				if (advisorMetric == null || advisorMetric.trim().length() == 0)
					continue;


				// Must come before parseJsonAdvisorOutputValues, which reads
				// locationWithVMTypeHash to add the bracketed VM count to cost recommendations.
				parseJsonComputeValuesForDD(vm_output);

				// Returns category mapped to [high, medium, low]. As a side effect it fills
				// impactResourceMetricHash and costMetricHash for the loop below.
				Hashtable measureHash = parseJsonAdvisorOutputValues(advisorMetric,config_out);
				Hashtable advisorScoreHash = parseJsonAdvisorScoreOutputValues(score_output);

				if (isDebugOn)
				{
					System.out.println("[AzrAdvisorTest] measureHash -->" + measureHash);
					System.out.println("[AzrAdvisorTest] advisorScoreHash -->" + advisorScoreHash);
				}

				// Also skips only this subscription.
				if (measureHash == null || measureHash.size() == 0)
					continue;

				// Guarantees that OperationalExcellence and Performance are always reported for a
				// subscription that has recommendations. A missing one gets zero counts and a
				// score of 100. For example, a reply with only Cost and Security adds both
				// placeholders. The loop below never overwrites them, because it walks only the
				// keys of measureHash.
				if (!measureHash.containsKey("OperationalExcellence") || !measureHash.containsKey("Performance"))
				{
					ArrayList measureList = new ArrayList();
					measureList.add(new Double(0.0)); //High
					measureList.add(new Double(0.0)); //Medium
					measureList.add(new Double(0.0)); //Low
					measureList.add(new Double(0.0)); //Total
					measureList.add(new Double(0.0)); //Impacted Resource Count
					measureList.add(new Double(0.0)); 
					measureList.add(new Double(100.0)); //Score
					
					if (!measureHash.containsKey("OperationalExcellence"))
						addNewMeasure("OperationalExcellence", measureList);
					if (!measureHash.containsKey("Performance"))
						addNewMeasure("Performance", measureList);
				}

				// Running totals over all categories, used for the Summary measure.
				double totalHigh_Temp		= 0.0;
				double totalMedium_Temp     = 0.0;
				double totalLow_Temp        = 0.0;
				double total_Temp           = 0.0;
				double impactedCount_Temp  = 0.0;
				double advisorScore_Temp =0.0;

				Enumeration enumKey = measureHash.keys();

				while (enumKey.hasMoreElements())
				{
					String measureName = (String)enumKey.nextElement();
					if (measureName == null || measureName.trim().length() == 0)
						continue;
		
					measureName = measureName.trim();

					ArrayList arrayValue = (ArrayList) measureHash.get(measureName);
					
					// Needs at least the high, medium and low slots that the parser always stores.
					if (arrayValue == null || arrayValue.size() < 3)
						continue;

					double high = ((Double) arrayValue.get(0)).doubleValue();
					double medium = ((Double) arrayValue.get(1)).doubleValue();
					double low = ((Double) arrayValue.get(2)).doubleValue();
					double total = high + medium + low;
					double temp_count=0.0;
					// Only the Cost category has a costMetricHash entry. Every other category
					// keeps -5 in the sixth slot, while Cost gets its summed annual savings, for
					// example 1200.5 + 300 = 1500.5.
					double cost =-5;
					double score=0.0;
					


					totalHigh_Temp      = totalHigh_Temp + high;
					totalMedium_Temp    = totalMedium_Temp + medium;
					totalLow_Temp       = totalLow_Temp + low;
					// The number of distinct resource ids for this category in the current
					// subscription, or 0 if none were recorded.
					if(impactResourceMetricHash !=null && impactResourceMetricHash.containsKey(measureName))
						temp_count = ((Double)impactResourceMetricHash.get(measureName)).doubleValue();
					
					if(costMetricHash !=null && costMetricHash.containsKey(measureName)){
						ArrayList costValueList = (ArrayList)costMetricHash.get(measureName);
						if(costValueList!=null && costValueList.size()>0){
							cost = ((Double)costValueList.get(0)).doubleValue();
						}
					}
					// Scores are matched by the score entry's name equal to the category string. A
					// missing or blank score leaves 0.
					if(advisorScoreHash !=null && advisorScoreHash.containsKey(measureName)){
						String score_str = (String)advisorScoreHash.get(measureName);
						if(score_str !=null && score_str.trim().length()>0)
							score = EgLangInfo.getDoubleValue(score_str);
					}

					impactedCount_Temp = impactedCount_Temp + temp_count;
					// Slot order is high, medium, low, total, distinct resources, cost, score. The
					// placeholder list and the Summary list use the same order.
					ArrayList VLArray = new ArrayList();
					VLArray.add(new Double(high));
					VLArray.add(new Double(medium));
					VLArray.add(new Double(low));
					VLArray.add(new Double(total));
					VLArray.add(new Double(temp_count));
					VLArray.add(new Double(cost));
					VLArray.add(new Double(score));

					if (isDebugOn)
						System.out.println("[AzrAdvisorTest] info -->" + measureName + " measureList--> " + VLArray);

					addNewMeasure(measureName, VLArray);
				}
				
				// The overall score is read from the score entry named "Advisor".
				if(advisorScoreHash !=null){
					String score_str = (String)advisorScoreHash.get("Advisor");
					if(score_str !=null && score_str.trim().length()>0)
						advisorScore_Temp = EgLangInfo.getDoubleValue(score_str);
				}

				// For example, Cost [2,1,0] and Security [0,3,4] give a Summary of high 2, medium
				// 4, low 4 and total 10. The Summary's sixth slot is always -5.
				double summaryTempBuffer = totalHigh_Temp + totalMedium_Temp + totalLow_Temp;


				ArrayList summaryArray = new ArrayList();
				summaryArray.add(new Double(totalHigh_Temp));
				summaryArray.add(new Double(totalMedium_Temp));
				summaryArray.add(new Double(totalLow_Temp));
				summaryArray.add(new Double(summaryTempBuffer));
				summaryArray.add(new Double(impactedCount_Temp));
				summaryArray.add(new Double(-5));
				summaryArray.add(new Double(advisorScore_Temp));
				
				addNewMeasure("Summary", summaryArray);
			}
		} 
		
		catch (Exception e) 
		{
			// Any exception stops the loop, so the remaining subscriptions are not reported in
			// this run.
			String errorText = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorText);
		}
	}



	
	/**
	 * To get advisor output information for every resource.
	 * @param String outputFMJson.  
	 * @return Hashtable
	 */
	private Hashtable parseJsonAdvisorOutputValues(String outputFMJson,String config_out) 
	{
		 // Counts recommendations per category by impact, keeping only the first entry of each
		 // category and recommendationTypeId. The counts are therefore distinct recommendation
		 // types, not entries: three High entries of one type give High 1.
		 Hashtable hash = new Hashtable();

		try 
		{


			// Each element is treated as one JSON page whose "value" array holds recommendation
			// entries.
			ArrayList metricCollectList = collectPaginatedData(outputFMJson, "ARM");

			if (isDebugOn)
				System.out.println("[AzrAdvisorTest] metricCollectList ==> " + metricCollectList);
			
			if (metricCollectList == null || metricCollectList.size() == 0) 
				return hash;

			// These local tables exist only for deduplication within this call. The class tables
			// they sit beside keep accumulating across subscriptions.
			Hashtable uniqueCategoryRecommandHash = new Hashtable();
			Hashtable uniqueCategory_ResourceId_Hash = new Hashtable();
			Hashtable uniqueCategory_ResourceImpacted_Hash = new Hashtable();
			Hashtable annualSavingHash=new Hashtable();

			// Becomes 1 when any subscription-level cost recommendation is seen, however many
			// there are.
			double subscription = 0;
			double total_virtualMachine = 0;
			double temp_total_vm = 0;
			double saveAmountBuffer=0;//cost Measure

			JsonObject resource_sub_object = null;
			JsonObject jobj = null;
			JsonArray jarray = null;

						
			JsonObject properties = null;
			JsonObject metaData = null;
			JsonObject extendedProperties = null;
			JsonObject shortDescription = null;

			String category = "";
			String impactedField = "";
			String impactedValue = "";
			String recommendationTypeId = "";
			String targetResourceCount = "";
			String impact = "";
			String problem = "";
			String solution = "";
			String resourceId = "";

			String annualSavingsAmount="";
			String lastUpdated="";
			String config_exclude_str ="";
			String determinedBy_str =""; 
			String resourceTenant_str ="";
			String location_str ="";
			String vmSize_str="";
			
			

			double highCount = 0;
			double mediumCount = 0;
			double lowCount = 0;
			double target_w_v_e_u = 0;
			double MaxCpuP95_double = 0;
			double lowCpuThreshold_double =0.0;
			double annualSavingsAmount_double=0;
		
			
			// Only the first configuration entry is read. A non-numeric lowCpuThreshold throws
			// here, before any recommendation is read, so the method returns an empty table. When
			// no threshold is configured, it stays 0.
			jobj = getParsedJsonObject(config_out);
			if(jobj!=null){
				jarray = (JsonArray)jobj.get("value");
				if(jarray!=null && jarray.size()>0){
					resource_sub_object = (JsonObject)jarray.get(0);
					if(resource_sub_object.has("properties")){
						properties = (JsonObject)resource_sub_object.get("properties");
						if(properties.has("exclude")){
							 config_exclude_str = replace(properties.get("exclude").toString(), "\"", "");
						}
						if(properties.has("lowCpuThreshold")){
							String lowCpuThreshold_str = properties.get("lowCpuThreshold").toString();
							lowCpuThreshold_str = replace(lowCpuThreshold_str, "\"", "");
							lowCpuThreshold_double = Double.parseDouble(lowCpuThreshold_str);
						}
					}
				}
				
			}




			int metricCollectListSize = metricCollectList.size();

			for (int i = 0; i < metricCollectListSize; i++) 
			{
				String buffFinal = (String) metricCollectList.get(i);

				if (buffFinal == null || buffFinal.trim().length() == 0)
					continue;

				buffFinal = buffFinal.trim();

				jobj = getParsedJsonObject(buffFinal);

				jarray = (JsonArray)jobj.get("value");

				// An empty page ends the whole parse and returns the counts so far. The totals
				// written after the loops are then not stored for this call.
				if (jarray == null || jarray.size() == 0)
					return hash;

				int array_size = jarray.size();
				for (int j = 0; j < array_size; j++) 
				{

					// Every field is reset per entry, so an entry that lacks a field never
					// inherits the previous entry's value.
					category = "";
					impactedField = "";
					impactedValue = "";
					recommendationTypeId = "";
					targetResourceCount = "";
					impact = "";
					problem = "";
					solution = "";
					resourceId = "";
				    annualSavingsAmount="";
					 lastUpdated="";
					 determinedBy_str="";
					 resourceTenant_str="";
					 location_str="";
					 vmSize_str="";
					
					 config_exclude_str ="";
					highCount = 0.0;
					mediumCount = 0.0;
					lowCount = 0.0;
					target_w_v_e_u = 0;
					MaxCpuP95_double=0;
					annualSavingsAmount_double=0;
					

					resource_sub_object = (JsonObject) jarray.get(j);

					if (resource_sub_object.has("properties")) 
					{
						properties = (JsonObject)resource_sub_object.get("properties");

						if (properties.has("category")) 
						{
							category  = properties.get("category").toString();
							category = replace(category, "\"", "");
						}

						if (properties.has("impactedField")) 
						{
							impactedField  = properties.get("impactedField").toString();
							impactedField  = replace(impactedField , "\"", "");
						}

						if (properties.has("impactedValue")) 
						{
							impactedValue  = properties.get("impactedValue").toString();
							impactedValue  = replace(impactedValue , "\"", "");
						}

						if (properties.has("recommendationTypeId")) 
						{
							recommendationTypeId = properties.get("recommendationTypeId").toString();
							recommendationTypeId = replace(recommendationTypeId, "\"", "");
						}
						
						if (properties.has("lastUpdated")) 
						{
							lastUpdated = properties.get("lastUpdated").toString();
							lastUpdated = replace(lastUpdated, "\"", "");
						}

						// Converts the timestamp to local display form. A missing value gives an
						// empty string.
						lastUpdated = dateFormatter(lastUpdated);
						

						if (properties.has("shortDescription")) 
						{
							shortDescription = (JsonObject)properties.get("shortDescription");

							if (shortDescription.has("problem")) 
							{
								problem = shortDescription.get("problem").toString();
								problem = replace(problem, "\"", "");
							}

							if (shortDescription.has("solution")) 
							{
								solution = shortDescription.get("solution").toString();
								solution = replace(solution, "\"", "");
							}
						}

						if (properties.has("extendedProperties")) 
						{
							extendedProperties = (JsonObject)properties.get("extendedProperties");
							String MaxCpuP95 = "";
							// An unparsable or absent MaxCpuP95 stays 0.
							MaxCpuP95_double=0.0;
							
							
							if (extendedProperties.has("targetResourceCount"))
							{
								targetResourceCount = extendedProperties.get("targetResourceCount").toString();;
								targetResourceCount = replace(targetResourceCount, "\"", "");
							}

							if (extendedProperties.has("MaxCpuP95")) 
							{
								MaxCpuP95 = extendedProperties.get("MaxCpuP95").toString();;
								MaxCpuP95 = replace(MaxCpuP95, "\"", "");

								if (MaxCpuP95 != null && MaxCpuP95.trim().length() > 0) 
								{
									MaxCpuP95 = MaxCpuP95.trim();
									try
									{
										MaxCpuP95_double = Double.parseDouble(MaxCpuP95);
									}
									catch(Exception e)
									{

									}
								}
							}

							
							// With a threshold of 5, an underutilized-VM entry with MaxCpuP95 12.3
							// is skipped entirely: no counts, savings or detail entries. An entry
							// with 3.1 is kept. When both the threshold and MaxCpuP95 are 0, the
							// entry is kept, because 0 > 0 is false.
							if (category.equalsIgnoreCase("Cost")) 
							{

								// A VM whose peak CPU is above the configured low-CPU threshold is not counted as underutilized
								if(impactedField.equalsIgnoreCase("Microsoft.Compute/virtualMachines")
								&& problem.equalsIgnoreCase("Right-size or shutdown underutilized virtual machines")
								&& MaxCpuP95_double>=0 && MaxCpuP95_double > lowCpuThreshold_double )
									continue;

								if (extendedProperties.has("annualSavingsAmount")) 
								{
									annualSavingsAmount = extendedProperties.get("annualSavingsAmount").toString();
									annualSavingsAmount = replace(annualSavingsAmount, "\"", "");
								}

								if (annualSavingsAmount != null && annualSavingsAmount.trim().length() > 0) 
								{
									annualSavingsAmount_double= EgLangInfo.getDoubleValue(annualSavingsAmount);
								}
								
								// Sums savings over every kept Cost entry, including repeats of
								// one recommendation type.
								saveAmountBuffer = saveAmountBuffer + annualSavingsAmount_double;
								
								// Keeps the raw impacted value so the bracket suffix is appended
								// to it only once.
								String stored_impactedValue=impactedValue;

								// Savings are summed per "category:problem", so entries of 100 and
								// 250 under one problem give 350.
								if(annualSavingHash !=null && annualSavingHash.containsKey(category+":"+problem))
								{
									Double annual_dollar = (Double)annualSavingHash.get(category+":"+problem);
									if(annual_dollar !=null){
										double annual_dollar_double = annual_dollar.doubleValue();
										annual_dollar_double =  annual_dollar_double + annualSavingsAmount_double;
										annualSavingHash.put(category+":"+problem,new Double(annual_dollar_double));
									}
								}
								else
									annualSavingHash.put(category+":"+problem,new Double(annualSavingsAmount_double));
								

								if(extendedProperties.has("location"))
								{
									location_str = extendedProperties.get("location").toString();
									location_str = replace(location_str, "\"", "");
								}

								if(extendedProperties.has("vmSize"))
								{
									vmSize_str = extendedProperties.get("vmSize").toString();
									vmSize_str = replace(vmSize_str, "\"", "");
								}
								
								// The key must match parseJsonComputeValuesForDD's
								// "location:vmSize" exactly, case included. Names joined with " ,
								// " split on "," and trimmed, so "vm1 , vm2" yields 2 and the
								// value becomes "name [ 2 ]". An unknown key gives "name [ ]".
								if(location_str!=null && location_str.trim().length()>0 && vmSize_str!=null && vmSize_str.trim().length()>0){
									String key_VMtype = location_str+":"+vmSize_str;
									String total_vm_name = "";
									if(locationWithVMTypeHash !=null && locationWithVMTypeHash.containsKey(key_VMtype)){
										total_vm_name = (String)locationWithVMTypeHash.get(key_VMtype);
										ArrayList alVmName = new ArrayList();
										if(total_vm_name !=null && total_vm_name.trim().length()>0){
											alVmName = myTokenizer(total_vm_name,",");
											}
											
										int recomm_vm_count  = alVmName.size();
										impactedValue = stored_impactedValue +" [ "+recomm_vm_count+" ]";
										}
									else
										impactedValue = stored_impactedValue +" [ ]";

								}
							}
							
								
							// Read only when extendedProperties exists. It feeds the VM total for
							// non-subscription Cost entries.
							if (targetResourceCount != null && targetResourceCount.trim().length() > 0) 
							{
								target_w_v_e_u= EgLangInfo.getDoubleValue(targetResourceCount);
							}
						}

						if (properties.has("resourceMetadata")) 
						{
							metaData = (JsonObject)properties.get("resourceMetadata");

							if (metaData.has("resourceId")) 
							{
								resourceId = metaData.get("resourceId").toString();
								resourceId = replace(resourceId, "\"", "");
							}
						}

						// Each entry adds 1 to at most one of the three counts. An impact other
						// than High, Medium or Low adds none.
						if (properties.has("impact")) 
						{
							impact  = properties.get("impact").toString();
							impact  = replace(impact , "\"", "");

							if (impact != null && impact.trim().length() > 0) 
							{
								if (impact.equalsIgnoreCase("High")) 
									highCount++;
								else if (impact.equalsIgnoreCase("Medium")) 
									mediumCount++;
								else if (impact.equalsIgnoreCase("Low")) 
									lowCount++;
							}
						}
					}


					// The six fields are impact, problem, savings (or "-"), local time,
					// impactedField and impactedValue. For Cost entries, impactedValue may carry
					// the VM bracket.
					String middleValue ="";
					if(annualSavingsAmount ==null || annualSavingsAmount.trim().length()==0)
						annualSavingsAmount = "-";
					
					// Every field is separated by "~!~", so a reader splitting on "~!~" gets each
					// field on its own.
					middleValue =  impact+"~!~"+problem+"~!~"+annualSavingsAmount+"~!~"+lastUpdated+"~!~"+impactedField+"~!~"+impactedValue;

					// For example, one subscription-level entry plus VM entries with
					// targetResourceCount 3 and 2 give a VM total of 1 + 5 = 6 at the end.
					if (category.equalsIgnoreCase("Cost") && impactedField != null && impactedField.trim().length() > 0) 
					{

						if(impactedField.equalsIgnoreCase("Microsoft.Subscriptions/subscriptions")){
							if(subscription == 0)
								subscription = 1;
						}
						else
							total_virtualMachine =  total_virtualMachine + target_w_v_e_u;

						if(totalImpact_DDHash != null)
						{
							String bufferImpact = (String) totalImpact_DDHash.get(category+":"+problem);
							if (bufferImpact == null || bufferImpact.trim().length() == 0)
								bufferImpact = impactedValue;
							else
								bufferImpact = bufferImpact + ", " + impactedValue;

							totalImpact_DDHash.put(category+":"+problem, bufferImpact);
						}
					}
					
					// Non-Cost entries go to vmNameDDHash instead, joined with " , ".
					if (!category.equalsIgnoreCase("Cost")) 
					{
						if(vmNameDDHash !=null){
							String vm_name_str = (String) vmNameDDHash.get(category+":"+problem);
							if(vm_name_str == null || vm_name_str.trim().length() == 0)
								vm_name_str = impactedValue;
							else
								vm_name_str = vm_name_str + " , "+impactedValue;
							vmNameDDHash.put(category+":"+problem,vm_name_str);	
						}

					}


					// Only the first entry of each category and type adds its counts and detail
					// string. Entries without a recommendationTypeId share the key "category:", so
					// only the first of those is counted.
					if(uniqueCategoryRecommandHash != null && uniqueCategoryRecommandHash.containsKey(category+":"+recommendationTypeId)== false)
					{
						if(hash != null && hash.containsKey(category)){
							ArrayList testORArray = (ArrayList)hash.get(category);
							double temp = ((Double)testORArray.get(0)).doubleValue();
							double temp1 = ((Double)testORArray.get(1)).doubleValue();
							double temp2 = ((Double)testORArray.get(2)).doubleValue();

							temp = temp + highCount;
							temp1	= temp1 + mediumCount;
							temp2 = temp2 + lowCount;

							ArrayList array = new ArrayList();

							array.add(new Double(temp));
							array.add(new Double(temp1));
							array.add(new Double(temp2));
							hash.put(category, array);
							
						}
						else{
							ArrayList array = new ArrayList();
							array.add(new Double(highCount));
							array.add(new Double(mediumCount));
							array.add(new Double(lowCount));

							hash.put(category, array);
						}
						uniqueCategoryRecommandHash.put(category+":"+recommendationTypeId,recommendationTypeId);

					
						if(totalRecomendedDDHash != null)
						{

							ArrayList bufferArrayList = (ArrayList)totalRecomendedDDHash.get(category);
							if(bufferArrayList == null)
								bufferArrayList = new ArrayList();

							bufferArrayList.add(middleValue);

							totalRecomendedDDHash.put(category,bufferArrayList);
						}
					}

					// Counts distinct resource ids per category. Entries without resourceMetadata
					// share the key "category:" and together count as one.
					if(uniqueCategory_ResourceId_Hash != null && uniqueCategory_ResourceId_Hash.containsKey(category+":"+resourceId)== false)
					{
						if(impactResourceMetricHash != null && impactResourceMetricHash.containsKey(category)){
							double temp = ((Double)impactResourceMetricHash.get(category)).doubleValue();
							temp = temp + 1;
							impactResourceMetricHash.put(category,new Double(temp));
						}
						else{
							impactResourceMetricHash.put(category,new Double(1));
						}

						uniqueCategory_ResourceId_Hash.put(category+":"+resourceId,resourceId);
					}
					
					// Counts every entry, unlike the two deduplicated tables above.
					if(totalImpactedCountHash != null && totalImpactedCountHash.containsKey(category+":"+problem))
					{
						double temp = ((Double)totalImpactedCountHash.get(category+":"+problem)).doubleValue();
						temp = temp + 1;
						totalImpactedCountHash.put(category+":"+problem,new Double(temp));
					}
					else
						totalImpactedCountHash.put(category+":"+problem,new Double(1));
					
				}
			}
		// Written only after every page is read. These puts replace the values stored for any
		// earlier subscription.
		temp_total_vm  = subscription + total_virtualMachine;

		ArrayList total_temp_array = new ArrayList();
		total_temp_array.add(new Double(saveAmountBuffer));
		total_temp_array.add(new Double(temp_total_vm));
			
		costMetricHash.put("Cost",total_temp_array);
		totalRecomendedDDHash.put("TotalVirtualMachine",new Double(total_virtualMachine));
		vmNameDDHash.put("AnnualSavingAmount",annualSavingHash);

		}
		catch (Exception e) 
		{
			// After a failure, the counts gathered so far are still returned.
			e.printStackTrace();
			String errorText = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorText);
		}



		return hash;
	}	
	



	/**
	 * To get advisor score information.
	 * @param String buffFinal.  
	 * @return Hashtable
	 */
	private Hashtable parseJsonAdvisorScoreOutputValues(String buffFinal) 
	{

		// Maps each score entry's name to its lastRefreshedScore string. Entries without a name
		// are skipped, and a missing score is stored as an empty string, which computeMeasures
		// treats as 0. A repeated name replaces the earlier score.
		Hashtable hash = new Hashtable();

		try 
		{
			JsonObject jobj = getParsedJsonObject(buffFinal);
			JsonArray jarray = (JsonArray)jobj.get("value");
			if(jarray == null || jarray.size()==0)
				return hash;

			int jarray_size = jarray.size();
			JsonObject jobj_inner = null;
			JsonObject properties = null;
			JsonObject  lastRefreshedScore = null;


			String name ="";
			String score_str="";

			
			for(int i=0;i<jarray_size;i++)
			{
				score_str="";
				name="";

				jobj_inner = (JsonObject) jarray.get(i);
				if(jobj_inner.has("properties")){
					properties = (JsonObject) jobj_inner.get("properties");
					if(properties.has("lastRefreshedScore")){
						lastRefreshedScore = (JsonObject) properties.get("lastRefreshedScore");
						if(lastRefreshedScore.has("score")){
							score_str = lastRefreshedScore.get("score").toString();
							score_str = replace(score_str , "\"", "");
						}
					}
				}
				
				if(jobj_inner.has("name")){
					name = jobj_inner.get("name").toString(); 
					name = replace(name , "\"", "");
				}
				
				if(name ==null || name.trim().length()==0)
					continue;

				hash.put(name,score_str);
				
			}
			

		}
		catch (Exception e) 
		{
			
			e.printStackTrace();
			String errorText = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile(entity, "Error", errorText);
		}
		return hash;
	}

	/**
	 * To map each location and VM size to the names of its virtual machines.
	 * @param vm_output
	 */
	private void parseJsonComputeValuesForDD(String vm_output) 
	{


		try 
		{

			// A null reply, or one without "value", leaves the table unchanged.
			JsonObject jobj = getParsedJsonObject(vm_output);
			if(jobj == null)
				return;
			if(!jobj.has("value"))
				return;

			JsonArray jarray = (JsonArray)jobj.get("value");
			if(jarray == null || jarray.size()==0)
				return;

			int jarray_size = jarray.size();
			JsonObject jobj_inner = null;
			JsonObject properties = null;
			JsonObject  hardwareProfile = null;
			String name_stri="";

			String location="";
			String vmSize_str="";
			String vmName="";

			
			for(int i=0;i<jarray_size;i++)
			{
				name_stri="";
				vmName="";

				vmSize_str="";
				location="";
				

				jobj_inner = (JsonObject) jarray.get(i);
				if(jobj_inner.has("name")){
					vmName = jobj_inner.get("name").toString(); 
					vmName = replace(vmName , "\"", "");
				}

				if(jobj_inner.has("location")){
					location = jobj_inner.get("location").toString(); 
					location = replace(location , "\"", "");
				}

				if(jobj_inner.has("properties")){
					properties = (JsonObject) jobj_inner.get("properties");
					if(properties.has("hardwareProfile")){
						hardwareProfile = (JsonObject) properties.get("hardwareProfile");
						if(hardwareProfile.has("vmSize")){
							vmSize_str = hardwareProfile.get("vmSize").toString();
							vmSize_str = replace(vmSize_str , "\"", "");
						}
					}
				}
				
				// A VM is recorded only when its location, size and name are all present.
				if(location ==null || location.trim().length()==0)
					continue;
				
				if(vmSize_str==null || vmSize_str.trim().length()==0)
					continue;

				if(vmName==null || vmName.trim().length()==0)
					continue;

					

				String key = location+":"+vmSize_str;

				if(locationWithVMTypeHash != null){
					String total_vm_name = (String)locationWithVMTypeHash.get(key);
					if(total_vm_name==null || total_vm_name.trim().length()==0)
						total_vm_name=vmName;
					else
						total_vm_name=total_vm_name +" , "+vmName;


					// Names are joined with " , ", and myTokenizer later splits them to count VMs
					// per location and size.
					locationWithVMTypeHash.put(key, total_vm_name);

					}

			}

		}
		catch (Exception e) 
		{
			// A failure keeps the VMs already added.
			e.printStackTrace();
		} 
	}

	
	/**
	 * To get tokenization from string buffer.
	 * @param String srcString,String delimiter. 
	 * @return ArrayList
	 */
	@Override
	public ArrayList myTokenizer(String srcString,String delimiter){
        // Scans with indexOf and adds each trimmed piece. A trailing delimiter adds a final empty
        // string: "a , b," gives ["a", "b", ""].
        if (srcString == null || srcString.length() == 0)
            return new ArrayList();

        ArrayList list = new ArrayList();
        int lastPos = 0;
        int pos = 0;
        int del = delimiter.length();
        
		try
		{
			pos = srcString.indexOf(delimiter);
			while (pos >= 0 ){
				list.add(srcString.substring(lastPos, pos).trim());
				lastPos = pos + del;
				pos = srcString.indexOf(delimiter, lastPos);
			}

			list.add(srcString.substring(lastPos).trim());


		}catch(Exception e){
			// Errors are swallowed, and the pieces found so far are returned.
			String errorText = EgInstallInfo.getStackTraceAsString(e);
		}
        return list;
    }

	public static void main(String args[]) 
	{
		// Runs one computation with an empty table; computeMeasures does not read egValues.
		AzrAdvisorTest at = new AzrAdvisorTest(args);
		at.computeMeasures(new Hashtable());
	}

	public String dateFormatter(String dateVal) 
	{
		java.util.Date date = null;
		String str = "";
		try 
		{
			// Gson prints a JSON null as "null", so that value gives an empty string too.
			if(dateVal == null || dateVal.trim().length() == 0 || dateVal.equalsIgnoreCase("null"))
		      return str;

			// The quoted Z is a literal, so the digits are parsed as local time. Adding the
			// current offset then yields the UTC time shown in the default zone. For example,
			// 10:00:00Z at +05:30 gives 03:30:00 PM. The current offset is used, not the offset in
			// force at that date.
			SimpleDateFormat fd = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			// Any fraction of a second is dropped, as the shown time has whole seconds; the input
			// must end in a literal Z, and other forms throw, are printed, and give an empty string.
			date = fd.parse(dateVal.replaceFirst("\\.\\d+Z$", "Z"));
			long checkMillis = date.getTime();
			TimeZone tz = TimeZone.getDefault();
			long offset = tz.getOffset(System.currentTimeMillis());
			
			checkMillis = checkMillis + offset;
			
			fd = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");			
			 date = new Date(checkMillis);			
			str = fd.format(date);
			
			
		}
		catch (Exception e) 
		{
			// Any parse error returns the empty string.
			e.printStackTrace();
		}
		
		return str;
	}
	
}
