/*
 * Reads Azure Resource Manager REST responses and turns them into lists or cached lookup tables.
 * The tables are static, so every instance of this test base shares them. getAPIVersion picks a
 * subscription id, fetches that subscription's provider listing and stores the raw text. It then
 * passes the text to parseJsonOut2, which builds a per-reportingName map from lowercased
 * "namespace/resourcetype" to one API version. formatLocation fetches a subscription's locations,
 * and parseJsonOut5 caches each one as a "~!~"-joined record; getLocationDetail later splits that
 * record back into its fields. Failures are logged through logToErrorFile and never rethrown to
 * callers.
 */
import com.eg.EgInstallInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;
import org.apache.http.entity.StringEntity;

/**
 * The parsers read JSON values through toString, which keeps the JSON quotes around strings, so
 * each value goes through replace to drop the double quotes before use.
 */
public class AzureARMTestBase extends GenericTest {
  /**
   * When true, the parsers and fetchers print their intermediate lists and tables to standard
   * output.
   */
  public boolean isDebugOn = false;

  public static Hashtable API_hash = new Hashtable();  // keyed by reportingName: resource type to API version table, plus raw providers data
  public static Hashtable location_format_hash = new Hashtable();  // keyed by subscription id and location name: formatted location details
  /**
   * Used as the subscription in the providers request only when withoutSubscriptionID is true.
   */
  private String azr_subscriptionID = "";
  /**
   * Chooses the providers request path in getAPIVersion: true uses azr_subscriptionID directly,
   * false first lists subscriptions and takes the first id returned.
   */
  public boolean withoutSubscriptionID = false;
  /**
   * Static and shared across instances; parseJsonOut5 stores each subscription's list of location
   * records here under "<subscriptionId>:locationformat".
   */
  public static Hashtable resourcesBasedOnSubScripId = new Hashtable();

  /**
   * Expects a top-level "value" array of subscription objects and returns one "id~!~quotaId"
   * string per entry that has a non-blank subscriptionId. Missing input, a missing array or an
   * empty array gives an empty list, never null.
   */
  private ArrayList parseJsonOutForBilling(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null || !jsonObject.has("value")) return list;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("subscriptionId")) {
          if(tmpObj.has("subscriptionId")) {
            subscriptId = tmpObj.get("subscriptionId").toString();
            subscriptId = replace(subscriptId, "\"", "");
          }
          // Entries whose id is blank after quote removal are skipped, so every element in the
          // list starts with a real id.
          if(subscriptId == null || subscriptId.trim().length() == 0) continue;
          else subscriptId = subscriptId.trim();
          
          String quotaid = "";
          
          if(tmpObj.has("subscriptionPolicies")) {
            JsonObject tmpJobj = tmpObj.get("subscriptionPolicies").getAsJsonObject();
            if(tmpJobj != null) {
              if(tmpJobj.has("quotaId")) {
                quotaid = tmpJobj.get("quotaId").toString();
                quotaid = replace(quotaid, "\"", "");
              }
            }
          }
          
          // quotaId stays empty when subscriptionPolicies or quotaId is absent, so a subscription
          // "abc" without policies yields "abc~!~".
          list.add(subscriptId + "~!~" + quotaid);
        }
      }
    } catch(Exception excep) {
      if(isDebugOn)
        System.out.println("[" + entity + "] parseJsonOutForBilling(-) Exception occured " + excep);
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }

  /**
   * Parses a single subscription object rather than a "value" array. It returns null when the JSON
   * does not parse or the id is blank, and otherwise a one-element list in the same "id~!~quotaId"
   * form as parseJsonOutForBilling.
   */
  private ArrayList parseJsonOutForBillingWithSub(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      String subscriptId = "";
      String state = "";
      String dispName = "";
      String quotaid = "";
      
        if (jsonObject.has("subscriptionId")) {
          subscriptId = jsonObject.get("subscriptionId").toString();
          subscriptId = replace(subscriptId, "\"", "");  
        }
      // Unlike parseJsonOutForBilling, a blank id here yields null rather than an empty list, so
      // callers must check for both.
      if(subscriptId == null || subscriptId.trim().length() == 0) return null;
      else subscriptId = subscriptId.trim();
      
      if (jsonObject.has("state")) { state = jsonObject.get("state").toString(); state = replace(state, "\"", "");  }
      if (jsonObject.has("displayName")) { dispName = jsonObject.get("displayName").toString(); dispName = replace(dispName, "\"", "");  }
      if(jsonObject.has("subscriptionPolicies")) {
        JsonObject tmpObj = jsonObject.get("subscriptionPolicies").getAsJsonObject();
        if(tmpObj != null) {
          if(tmpObj.has("quotaId")) {
            quotaid = tmpObj.get("quotaId").toString();
            quotaid = replace(quotaid, "\"", "");
          }
        }
      }
      
      list.add(subscriptId + "~!~" + quotaid );
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOutForBillingWithSub list: " + list);
    return list;
  }

  /**
   * Same single-object contract as parseJsonOutForBillingWithSub, but the one element is just the
   * trimmed subscription id.
   */
  private ArrayList parseJsonOutForSub(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      String subscriptId = "";
      
        if (jsonObject.has("subscriptionId")) {
          subscriptId = jsonObject.get("subscriptionId").toString();
          subscriptId = replace(subscriptId, "\"", "");  
        }
      if(subscriptId == null || subscriptId.trim().length() == 0) return null;
      else subscriptId = subscriptId.trim();
      
      list.add(subscriptId);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOutForSub list: " + list);
    return list;
  }
  
  /**
   * Collects the trimmed subscriptionId of each entry in the "value" array. It returns null if the
   * JSON does not parse and an empty list if the array is missing or empty; a non-array "value"
   * throws inside the try, which is logged, and the list gathered so far is returned.
   */
  private ArrayList parseJsonOut(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return null;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null) {
          // Reset for each entry so that an entry without subscriptionId is not added again under
          // the previous entry's id.
          subscriptId = "";
          if (tmpObj.has("subscriptionId")) {
            subscriptId = tmpObj.get("subscriptionId").toString();
            subscriptId = replace(subscriptId, "\"", "");  
          }
          if (subscriptId != null && subscriptId.trim().length() != 0) list.add(subscriptId.trim());
        }
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }
  
  /**
   * Fills API_hash for this reportingName and returns without touching it if any step yields no
   * data.
   */
  private void getAPIVersion() {
    final String QUERY_PARAM = "subscriptions?api-version=2015-01-01";
    String subScripData = "";
    try {
      String cmd = "";
      if(withoutSubscriptionID ) {
        cmd = "subscriptions/" +azr_subscriptionID+"/providers?$select=namespace,resourceTypes,apiVersions,registrationState&api-version=2015-01-01" ;
      } else {
        // The $select keeps the response to subscription ids only, which is all parseJsonOut
        // reads.
        subScripData = executeCmdForSubscription("subscriptions?$select=subscriptionId&api-version=2015-01-01");
        if(subScripData == null || subScripData.trim().length() == 0) { if(isDebugOn) System.out.println("[" + entity + "] subScripData is null or empty. So return!"); return; }

        ArrayList apiVers = parseJsonOut(subScripData.trim());
        if(apiVers == null || apiVers.size() == 0) return;
        // Only the first subscription returned is used to read the provider catalogue.
        String subScripId = (String) apiVers.get(0);
  
        cmd = "subscriptions/" +subScripId+"/providers?$select=namespace,resourceTypes,apiVersions,registrationState&api-version=2015-01-01" ;
      }  
      subScripData = executeCmdForSubscription(cmd);
      if(subScripData != null && subScripData.trim().length() > 0) {
        subScripData = subScripData.trim();
        // The raw providers text is cached before parsing, so it stays available under
        // "<reportingName>:ProvidersData" even if parseJsonOut2 fails.
        API_hash.put(reportingName + ":ProvidersData", subScripData);
        parseJsonOut2(subScripData);
        
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }

  /**
   * Walks value[].resourceTypes[] from a providers response and picks one API version per resource
   * type. The resulting map replaces any earlier map stored for this reportingName in API_hash.
   */
  private void parseJsonOut2(String jsonOutput) {
    String nameSpace = "";
    String resourceType = "";
    String key = null;
    Hashtable resourceAPI_Hash = new Hashtable();
    JsonArray jsonArr = null;
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
      if(jsonObject == null) return;
      jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] apiversion array  is null. So return empty list");
        return;
      }
    
      int jsonArrSize = jsonArr.size();
    
      for(int i=0; i < jsonArrSize; i++) {
        nameSpace = "";
        resourceType = "";
    
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("namespace")) {
          nameSpace = tmpObj.get("namespace").toString();
          nameSpace = replace(nameSpace, "\"", "");
          // A provider with a blank namespace is skipped with all its resource types.
          if(nameSpace == null || nameSpace.trim().length() == 0) continue;
        }
        if(tmpObj != null && tmpObj.has("resourceTypes")) {
          JsonArray jArr = (JsonArray) tmpObj.get("resourceTypes");
          if(jArr == null  || jArr.size() == 0) continue;
          int JarrSize = jArr.size();
          for(int j=0; j < JarrSize; j++) {
            JsonObject subObj = (JsonObject) jArr.get(j);
            if(subObj != null && subObj.has("resourceType")) {
              resourceType = subObj.get("resourceType").toString();
              resourceType = replace(resourceType, "\"", "");
              if(resourceType == null || resourceType.length() == 0) continue;
            }
            String apiVers = "";
            
            if(subObj != null && subObj.has("apiVersions")) {
              JsonArray apiVerArr = (JsonArray) subObj.get("apiVersions");
              // A resource type with an empty apiVersions array is skipped entirely, so it gets no
              // key in the map.
              if(apiVerArr == null  || apiVerArr.size() == 0) continue;
              int apiVerArrSize = apiVerArr.size();
              ArrayList apiList = new ArrayList();
              // first non-preview/beta version wins; otherwise the last one listed
              for(int k=0; k < apiVerArrSize; k++) {

                String tmpStr = apiVerArr.get(k).toString();
                tmpStr = replace(tmpStr, "\"", "");
                if(tmpStr == null || tmpStr.trim().length() <= 0) continue;
                tmpStr = tmpStr.trim();
                // A version counts as stable when none of the markers appears after position zero;
                // indexOf returns -1 when absent. For ["2022-01-01-preview","2021-06-01"], the
                // first contains "preview" at index 11, so the loop moves on and picks
                // "2021-06-01". For ["2022-01-01-preview","2021-06-01-beta"], nothing is stable,
                // so the last entry, "2021-06-01-beta", is kept by the else branch.
                if(tmpStr.indexOf("privatepreview") <= 0 && tmpStr.indexOf("preview") <= 0 && tmpStr.indexOf("beta") <= 0) {
                  apiVers = tmpStr; break;
                } else {
                  if(k == (apiVerArrSize - 1)) apiVers = tmpStr;
                }
              } //apiVerArr for loop
            }
            
            // Both parts are lowercased, so "Microsoft.Compute" with "virtualMachines" becomes
            // "microsoft.compute/virtualmachines". If two entries give the same key, the later one
            // overwrites the earlier.
            key = (nameSpace.toLowerCase() + "/" + resourceType.toLowerCase());
            if(apiVers != null && apiVers.trim().length() > 0)
              resourceAPI_Hash.put(key, apiVers);
          }  //resourceTypes for loop
          
        }
      } //value jsonArray for loop
  
      // The map is created fresh on each call and is never null, so this put always runs once
      // parsing reaches this point, even if the map is empty.
      if(resourceAPI_Hash != null)
        API_hash.put(reportingName, resourceAPI_Hash);
    
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut1(-) API_hash: " + API_hash);
  }

  /**
   * For each "value" entry that has an "id", the entry's "name" is added. The name is not trimmed,
   * unlike the ids in parseJsonOut.
   */
  private ArrayList parseJsonOut3(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject jsonObject = getParsedJsonObject(jsonOutput);
    if(jsonObject == null) return list;
      JsonArray jsonArr = (JsonArray) jsonObject.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn)
          System.out.println("[" + entity + "] parseJsonOut(-) jsonArr object is null. So return empty list");
        return list;
      }

      int jsonArrSize = jsonArr.size();

      String subscriptId = "";
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        if(tmpObj != null && tmpObj.has("id")) {
          subscriptId = "";
          if (tmpObj.has("name")) {
            subscriptId = tmpObj.get("name").toString();
            subscriptId = replace(subscriptId, "\"", "");  
          }
          if (subscriptId != null && subscriptId.trim().length() != 0) list.add(subscriptId);
        }
      }
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }  // parseJsonOut3(-)


  /**
   * Reads top-level "key1" and "key2" and returns [key1, key2] only when both are non-blank;
   * otherwise it returns an empty list. This is the one public parser, and it never returns null.
   */
  public ArrayList parseJsonOut4(String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject tmpObj = getParsedJsonObject(jsonOutput);
      if(tmpObj == null) {
        if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut4(-) jsonArr object is null. So return empty list");
        return list;
      }

      String key1 = "";
      String key2 = "";
      if (tmpObj.has("key1")) {
        key1 = tmpObj.get("key1").toString();
        key1 = replace(key1, "\"", "");
      }  // if has key1


      if (tmpObj.has("key2")) {
        key2 = tmpObj.get("key2").toString();
        key2 = replace(key2, "\"", "");
      }  // if has key2


      if (key1 == null || key1.trim().length() == 0 || key2 == null || key2.trim().length() == 0) {
        return list;
      }
      list.add(key1);
      list.add(key2);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }

    if(isDebugOn)
      System.out.println("[" + entity + "] parseJsonOut(-) list: " + list);
    return list;
  }


  /**
   * Posts a Resource Graph query scoped to one subscription and hands the non-empty response, with
   * that subscription id, to parseJsonOut6.
   */
  private void getResourcesDetail(String subSrcId) {
    try {
      String cmd =  "/providers/Microsoft.ResourceGraph/resources?api-version=2021-03-01";
      // Builds the body {"subscriptions":["<id>"]}, with the id inserted as given.
      StringEntity apiBody =  new StringEntity("{" + " \"subscriptions\":" + "[\"" + subSrcId + "\"]" + "}");
      String output = executeHttpCmdForRsrcGrph( cmd, apiBody);
      if(output != null && output.trim().length() > 0) parseJsonOut6(subSrcId, output.trim());
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }
  
  private void formatLocation(String subSrcId) {
    try {
      // The $select limits each location to the four fields that parseJsonOut5 reads.
      String cmd = "subscriptions/" + subSrcId + "/locations?$select=name,displayName,longitude,latitude&api-version=2015-01-01";
      String output = executeCmdForSubscription(cmd);
      if(output != null && output.trim().length() > 0) parseJsonOut5(subSrcId, output.trim());
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }

  /**
   * Looks up a location cached by parseJsonOut5 for the given subscription. It returns
   * [displayName, longitude, latitude, name]; unknown locations fall back to the given name with
   * "N/A" coordinates.
   */
  public ArrayList getLocationDetail(String subScripId, String locationName) {
    ArrayList list = new ArrayList();
    String displayName = "";
    String longitude = "";
    String latitude = "";
    try {
      // Names without spaces are lowercased to match the short names stored by parseJsonOut5, so
      // "EastUS" becomes "eastus". Names with spaces are treated as display names and kept
      // exactly, for example "East US".
      if(locationName != null && locationName.indexOf(" ") == -1) locationName = locationName.toLowerCase();
      if (location_format_hash == null || !location_format_hash.containsKey(subScripId + ":" + locationName)) {
        displayName = locationName;
        longitude = "N/A";
        latitude = "N/A";
      } else {
        String val = (String) location_format_hash.get(subScripId+":"+locationName);
        if(val == null || val.trim().length() <= 0) {
          displayName = locationName;
          longitude = "N/A";
          latitude = "N/A";
        } else {
          // StringTokenizer treats '~' and '!' as separate delimiter characters and merges
          // adjacent ones, so "~!~" splits as intended only while no field contains either
          // character.
          StringTokenizer str = new StringTokenizer(val, "~!~");
          // With fewer than four tokens, displayName, longitude and latitude keep their initial
          // empty strings, and locationName stays as the caller passed it.
          if(str.countTokens() >= 4) {
            String dispnameStr = str.nextToken().trim();
            String longitudeStr = str.nextToken().trim();
            String latitudeStr = str.nextToken().trim();
            String nameStr = str.nextToken().trim();
            displayName = (dispnameStr != null && dispnameStr.trim().length() != 0) ? dispnameStr.trim() : "N/A";
            longitude = (longitudeStr != null && longitudeStr.trim().length() != 0) ? longitudeStr.trim() : "N/A";
            latitude = (latitudeStr != null && latitudeStr.trim().length() != 0) ? latitudeStr.trim() : "N/A";
            // The canonical short name from the record replaces the argument, so a lookup by "East
            // US" returns "eastus" as the fourth element.
            locationName = (nameStr != null && nameStr.trim().length() != 0) ? nameStr.trim() : "N/A";
          }
        }
      }
      
      // This order must match the record layout written by parseJsonOut5. An exception before
      // these adds returns an empty list.
      list.add(displayName);
      list.add(longitude);
      list.add(latitude);
      list.add(locationName);
    } catch (Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
    return list;
  }

  /**
   * Turns each location in a locations response into the record
   * "displayName~!~longitude~!~latitude~!~name". The record is cached under both the short name
   * and the display name so that getLocationDetail can resolve either.
   */
  private void parseJsonOut5(String subSrcId, String jsonOutput) {
    ArrayList list = new ArrayList();
    try {
      JsonObject tempObj = getParsedJsonObject(jsonOutput);
      if(tempObj == null) return;
      JsonArray jsonArr = (JsonArray) tempObj.get("value");
      if ( jsonArr == null || jsonArr.size() == 0) {
        if(isDebugOn) System.out.println("[" + entity + "] parseJsonOut1(-) jsonArr object is null. So return");
        return;
      }
      int jsonArrSize = jsonArr.size();
      for(int i=0; i < jsonArrSize; i++) {
        JsonObject tmpObj = (JsonObject) jsonArr.get(i);
        String name = "";
        String dispName = "";
        String longitude = "";
        String latitude = "";

        if(tmpObj.has("name")) {
          name = tmpObj.get("name").toString();
          name = replace(name, "\"", "");
        }
        if(tmpObj.has("displayName")) {
          dispName = tmpObj.get("displayName").toString();
          dispName = replace(dispName, "\"", "");
        }
        if(tmpObj.has("longitude")) {
          longitude = tmpObj.get("longitude").toString();
          longitude = replace(longitude, "\"", "");
        }
        if(tmpObj.has("latitude")) {
          latitude = tmpObj.get("latitude").toString();
          latitude = replace(latitude, "\"", "");
        }

        // Blank fields become "N/A", so each record always has four non-empty tokens for
        // getLocationDetail to split.
        name = (name != null && name.trim().length() != 0) ? name.trim() : "N/A";
        dispName = (dispName != null && dispName.trim().length() != 0) ? dispName.trim() : "N/A";
        longitude = (longitude != null && longitude.trim().length() != 0) ? longitude.trim() : "N/A";
        latitude = (latitude != null && latitude.trim().length() != 0) ? latitude.trim() : "N/A";

        // For example, name "eastus", display "East US", longitude "-79.8" and latitude "37.3"
        // give "East US~!~-79.8~!~37.3~!~eastus".
        String locationVal = dispName + "~!~" + longitude + "~!~"+ latitude + "~!~" + name;
        location_format_hash.put(subSrcId+":"+name, locationVal);
        location_format_hash.put(subSrcId+":"+dispName, locationVal);
        // The ":Local" key maps a display name back to its short name alone, not to the full
        // record.
        location_format_hash.put(subSrcId+":"+dispName+":Local", name );
        list.add(locationVal);
      }
      // This entry's value is the list of all records for the subscription, not a single record
      // string.
      location_format_hash.put(subSrcId+":"+reportingName, list);
      resourcesBasedOnSubScripId.put(subSrcId+":"+"locationformat", list);
    } catch(Exception excep) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(excep);
      logToErrorFile("ERROR", entity, stackTrace);
    }
  }
  
}
