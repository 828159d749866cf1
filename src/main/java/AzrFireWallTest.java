/*
 * Collects Azure Firewall measures for every firewall in the subscriptions and resource groups
 * mapped to the reporting name, using Azure Resource Manager REST calls and a Log Analytics query.
 * computeMeasures walks subscriptions, resource groups and paged firewall lists, and flattens each
 * firewall's IP configurations and rule collections into "~!~"-delimited rows. It reads platform
 * metrics through getFilter and parseJson3 and, when parseJson4 finds a diagnostic workspace, runs
 * getWebSpaceLogData so that parseWvdQueryOutput fills firewallDataHash with parsed log records.
 * Those records are counted per firewall into nested tables, and a 22-value measure list is
 * registered under a key built from subscription, resource group and firewall name. Instance
 * tables are rebuilt at the start of every pass, while the static workspace caches persist across
 * passes and are pruned when firewalls disappear.
 */
import com.eg.EgInstallInfo;
import com.eg.EgLangInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;

public class AzrFireWallTest extends AzureARMTestBase
{
  /**
   * Maps each firewall key to a single "~!~" row made of location, a fixed "-" field, the
   * concatenated zones and the etag. computeMeasures fills it and rebuilds it at the start of
   * every pass, so a firewall that no longer exists leaves no entry behind.
   */
  public Hashtable ddHash = new Hashtable();
  /**
   * Maps a firewall key to its list of IP configuration rows. Each row has 11 "~!~" fields: config
   * name, private IP, provisioning state, then the eight public IP fields built by
   * getParsedPublicIpOut. A firewall gets an entry only when at least one configuration produced a
   * row.
   */
  public Hashtable ipConfigHash = new Hashtable();
  /**
   * Maps a firewall key to its application rule rows. There is one row per rule, and each row uses
   * the same 16-field "~!~" layout as the network and NAT rule rows.
   */
  public Hashtable applicationRuleHash = new Hashtable();
  /**
   * Maps a firewall key to its network rule rows, one per rule inside every collection whose
   * action has a type, in the shared 16-field layout.
   */
  public Hashtable networkRuleHash = new Hashtable();
  /**
   * Maps a firewall key to its NAT rule rows, one per rule, in the shared 16-field layout. The
   * last three fields carry the translated address, port and FQDN.
   */
  public Hashtable natRuleHash = new Hashtable();
  /**
   * Holds parsed diagnostic log records as lists of 12-field "~!~" strings. parseWvdQueryOutput
   * fills it under keys built from the log's own subscription, resource group and resource
   * columns, and computeMeasures reads it with logKey. It is reset at the start of each pass, so
   * records from several workspaces can pile up here within one pass.
   */
  Hashtable firewallDataHash = new Hashtable();

  public boolean isDebugOn = false;

  /**
   * Each of these tables maps a firewall key to a per-firewall table of distinct value to hit
   * count, built from that firewall's log records. A firewall appears only when its table has at
   * least one entry. All of them are rebuilt each pass and by freeTest.
   */
  public Hashtable categoryDDHash = new Hashtable();
  public Hashtable operationDDHash = new Hashtable();
  public Hashtable protocolDDHash = new Hashtable();
  public Hashtable sourceIpDDHash = new Hashtable();
  public Hashtable targetIpDDHash = new Hashtable();
  public Hashtable allowedTrgtDDHash = new Hashtable();
  public Hashtable deniedTrgtDDHash = new Hashtable();
  public Hashtable actionDDHash = new Hashtable();
  public Hashtable ruleCollDDHash = new Hashtable();
  /**
   * Usage tables for application rules and network rules, keyed by "collection:rule" inside each
   * firewall's table. Which table a log row feeds depends on its category.
   */
  public Hashtable appRlUsgDDHash = new Hashtable();
  public Hashtable ntwrkRlUsgDDHash = new Hashtable();
  public Hashtable othrRlUsgDDHash  = new Hashtable();
  public Hashtable ruleDDHash  = new Hashtable();

  /**
   * Switches that stay false unless the constructor finds the matching parameter equal to "true",
   * ignoring case.
   */
  public boolean isCategoryDD = false;
  public boolean isOperationDD = false;
  public boolean isProtocolDD = false;
  public boolean isSourceIpDD = false;
  public boolean isTargetIpDD = false;
  public boolean isAllowedIpDD = false;
  public boolean isDeniedIpDD = false;
  public boolean isActionDD = false;
  public boolean isRuleCollDD = false;
  public boolean isAppRuleDD = false;
  public boolean isNtwrkRuleDD = false;
  public boolean isRuleDD = false;

  /**
   * Static cache from firewall key to the workspace id found in that firewall's diagnostic
   * settings. It is shared by every instance in the JVM and kept across passes. Once a firewall
   * has a workspace it is not looked up again until the key is pruned by the firewall-list
   * comparison at the end of a subscription.
   */
  private static Hashtable workspaceURL = new Hashtable();
  /**
   * Static map from firewall key to the System.currentTimeMillis() value of the last
   * diagnostic-settings lookup. The time is recorded whether or not a workspace was found, and it
   * gates how soon a lookup with no result is retried.
   */
  private static Hashtable lastCollectedTimeHash = new Hashtable();

  /**
   * Firewall keys seen in earlier passes. After each subscription's firewalls are processed it is
   * compared with the keys just collected, to decide which static cache entries to drop.
   */
  private ArrayList prevVPNList = new ArrayList();

  /**
   * Builds the base test from the command-line arguments, then turns each Show_*_DD parameter into
   * its boolean switch.
   */
  public AzrFireWallTest(String[] args)
  {
    super(args);
    setMeasureCount(measureCount);
    isNewDynamicInfoTest = true;

    String showCategoryDD = getValueForParam("Show_category_DD");
    // The null and length checks guard the comparison. equalsIgnoreCase compares the untrimmed
    // value, so "TRUE" sets the flag but " true" with spaces leaves it false.
    if ((showCategoryDD != null) && (showCategoryDD.trim().length() > 0) && (showCategoryDD.equalsIgnoreCase("true"))) {
      isCategoryDD = true;
    }
    String showOperationDD = getValueForParam("Show_operation_DD");
    if ((showOperationDD != null) && (showOperationDD.trim().length() > 0) && (showOperationDD.equalsIgnoreCase("true"))) {
      isOperationDD = true;
    }
    String showProtocolDD = getValueForParam("Show_protocol_DD");
    if ((showProtocolDD != null) && (showProtocolDD.trim().length() > 0) && (showProtocolDD.equalsIgnoreCase("true"))) {
      isProtocolDD = true;
    }
    String showSourceIpDD = getValueForParam("Show_sourceIP_DD");
    if ((showSourceIpDD != null) && (showSourceIpDD.trim().length() > 0) && (showSourceIpDD.equalsIgnoreCase("true"))) {
      isSourceIpDD = true;
    }
    String showTargetIpDD = getValueForParam("Show_targetIp_DD");
    if ((showTargetIpDD != null) && (showTargetIpDD.trim().length() > 0) && (showTargetIpDD.equalsIgnoreCase("true"))) {
      isTargetIpDD = true;
    }
    String showAllowedIpDD = getValueForParam("Show_allowedIp_DD");
    if ((showAllowedIpDD != null) && (showAllowedIpDD.trim().length() > 0) && (showAllowedIpDD.equalsIgnoreCase("true"))) {
      isAllowedIpDD = true;
    }
    String showDeniedIpDD = getValueForParam("Show_deniedIp_DD");
    if ((showDeniedIpDD != null) && (showDeniedIpDD.trim().length() > 0) && (showDeniedIpDD.equalsIgnoreCase("true"))) {
      isDeniedIpDD = true;
    }
    String showActionDD = getValueForParam("Show_deniedIp_DD");
    if ((showActionDD != null) && (showActionDD.trim().length() > 0) && (showActionDD.equalsIgnoreCase("true"))) {
      isActionDD = true;
    }
    String showRuleCollDD = getValueForParam("Show_ruleColl_DD");
    if ((showRuleCollDD != null) && (showRuleCollDD.trim().length() > 0) && (showRuleCollDD.equalsIgnoreCase("true"))) {
      isRuleCollDD = true;
    }
    String showAppRuleDD = getValueForParam("Show_applicationRule_DD");
    if ((showAppRuleDD != null) && (showAppRuleDD.trim().length() > 0) && (showAppRuleDD.equalsIgnoreCase("true"))) {
      isAppRuleDD = true;
    }
    String showNetworkRuleDD = getValueForParam("Show_networkRule_DD");
    if ((showNetworkRuleDD != null) && (showNetworkRuleDD.trim().length() > 0) && (showNetworkRuleDD.equalsIgnoreCase("true"))) {
      isNtwrkRuleDD = true;
    }
    String ShowRulesDD = getValueForParam("Show_rules_DD");
    if ((ShowRulesDD != null) && (ShowRulesDD.trim().length() > 0) && (ShowRulesDD.equalsIgnoreCase("true")))
      isRuleDD = true;
  }

  /**
   * Replaces every per-pass table with an empty one. The static workspaceURL and
   * lastCollectedTimeHash caches and prevVPNList are left as they are, so the next pass still
   * knows which workspaces and firewalls were already seen.
   */
  @Override
  public void freeTest()
  {
    this.ddHash = new Hashtable();
    this.ipConfigHash = new Hashtable();
    this.applicationRuleHash = new Hashtable();
    this.networkRuleHash = new Hashtable();
    this.natRuleHash = new Hashtable();
    this.firewallDataHash = new Hashtable();

    this.categoryDDHash = new Hashtable();
    this.operationDDHash = new Hashtable();
    this.protocolDDHash = new Hashtable();
    this.sourceIpDDHash = new Hashtable();
    this.targetIpDDHash = new Hashtable();
    this.allowedTrgtDDHash = new Hashtable();
    this.deniedTrgtDDHash = new Hashtable();
    this.actionDDHash = new Hashtable();
    this.ruleCollDDHash = new Hashtable();

    this.appRlUsgDDHash = new Hashtable();
    this.ntwrkRlUsgDDHash = new Hashtable();
    this.othrRlUsgDDHash  = new Hashtable();
    this.ruleDDHash  = new Hashtable();
  }

  /**
   * Runs one full collection pass: authenticate, find firewalls, read configuration, metrics and
   * logs, and register one measure list per firewall. Every failure inside the pass is caught at
   * the end and logged, which ends the pass early.
   */
  public void computeMeasures(Hashtable params)
  {
    // Starting from empty tables keeps rows and counts from an earlier pass out of this one; a
    // firewall that has vanished simply has no entries.
    this.ddHash = new Hashtable();

    this.ipConfigHash = new Hashtable();
    this.applicationRuleHash = new Hashtable();
    this.networkRuleHash = new Hashtable();
    this.natRuleHash = new Hashtable();
    this.firewallDataHash = new Hashtable();

    this.categoryDDHash = new Hashtable();
    this.operationDDHash = new Hashtable();
    this.protocolDDHash = new Hashtable();
    this.sourceIpDDHash = new Hashtable();
    this.targetIpDDHash = new Hashtable();
    this.allowedTrgtDDHash = new Hashtable();
    this.deniedTrgtDDHash = new Hashtable();
    this.actionDDHash = new Hashtable();
    this.ruleCollDDHash = new Hashtable();
    this.appRlUsgDDHash = new Hashtable();
    this.ntwrkRlUsgDDHash = new Hashtable();
    this.othrRlUsgDDHash  = new Hashtable();
    this.ruleDDHash  = new Hashtable();

    // Workspace ids already queried in this pass. Several firewalls can send diagnostics to one
    // workspace, and its Log Analytics query, which loads records for all of them, runs once per
    // pass.
    ArrayList queriedWorkspaces = new ArrayList();

    try
    {
      // ARM authentication and the common data load come first, then Log Analytics authentication.
      // The subscription tables are checked only after these calls, so when they come back empty
      // or null the pass ends with no measures.
      getAuthendication();
      collectCommonData();

      getAuthendicationForLogAnalytics();

      if ((this.subscriptionIDTable == null) || (this.subscriptionIDTable.size() == 0) || (this.subscriptionAndServiceHash == null) || (this.subscriptionAndServiceHash.size() == 0))
      {
        return;
      }

      // The subscription list is looked up by reportingName. Blank entries in it are skipped one
      // by one below rather than ending the loop.
      ArrayList subscriptionIds = (ArrayList)this.subscriptionIDTable.get(this.reportingName);
      if ((subscriptionIds == null) || (subscriptionIds.size() == 0)) {
        return;
      }

      int subscriptionCount = subscriptionIds.size();
      for (int subIndex = 0; subIndex < subscriptionCount; subIndex++)
      {
        String subscriptionId = (String)subscriptionIds.get(subIndex);
        if ((subscriptionId != null) && (subscriptionId.trim().length() != 0))
        {
          subscriptionId = subscriptionId.trim();
          // Services are keyed as "subscriptionId:reportingName". Inside, the resource-type string
          // maps to the list of resource groups that hold firewalls.
          if (this.subscriptionAndServiceHash.containsKey(subscriptionId + ":" + this.reportingName))
          {
            Hashtable serviceHash = (Hashtable)this.subscriptionAndServiceHash.get(subscriptionId + ":" + this.reportingName);
            if ((serviceHash != null) && (serviceHash.size() != 0))
            {
              if (serviceHash.containsKey("Microsoft.Network/azureFirewalls"))
              {
                ArrayList resourceGroups = (ArrayList)serviceHash.get("Microsoft.Network/azureFirewalls");
                if ((resourceGroups != null) && (resourceGroups.size() != 0))
                {
                  // Collects the keys of every firewall measured for this subscription across all
                  // its resource groups. It is compared with prevVPNList after the group loop to
                  // prune the static caches.
                  ArrayList firewallKeys = new ArrayList();
                  int groupCount = resourceGroups.size();
                  for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
                  {
                    String resourceGroup = (String)resourceGroups.get(groupIndex);
                    if ((resourceGroup != null) && (resourceGroup.trim().length() != 0)) {
                      resourceGroup = resourceGroup.trim();

                      // Lists the firewalls of one resource group. connectHttpClientAndExecuteCmd
                      // receives the path relative to the subscription together with the
                      // subscription id.
                      String listCmd = "resourcegroups/" + resourceGroup + "/providers/Microsoft.Network/azureFirewalls?api-version=2020-11-01";
                      String listOutput = connectHttpClientAndExecuteCmd(listCmd, subscriptionId);
                      if ((listOutput != null) && (listOutput.length() != 0)) {
                        // The listing may span several pages, and each returned page is parsed as
                        // its own JSON object with a "value" array of firewalls.
                        ArrayList pages = collectPaginatedData(listOutput, "ARM");
                        int pageCount = pages.size();
                        for (int pageIndex = 0; pageIndex < pageCount; pageIndex++)
                        {
                          String page = (String)pages.get(pageIndex);
                          if ((page != null) && (page.trim().length() != 0))
                          {
                            page = page.trim();
                            JsonObject pageObject = getParsedJsonObject(page);

                            JsonArray jsonArr = (JsonArray)pageObject.get("value");
                            if ((jsonArr != null) && 
                              (jsonArr.size() != 0)) {
                              int firewallCount = jsonArr.size();
                              for (int firewallIndex = 0; firewallIndex < firewallCount; firewallIndex++)
                              {
                                JsonObject jsonObject = (JsonObject)jsonArr.get(firewallIndex);
                                if (jsonObject != null)
                                {
                                  // Entries without an "id" are skipped; they produce no key and
                                  // no measures.
                                  if (jsonObject.has("id"))
                                  {
                                    String firewallName = "";
                                    String location = "";
                                    String etag = "";
                                    // Fixed second field of the ddHash row, kept so that the row
                                    // layout stays location, "-", zones, etag.
                                    String reservedField = "-";
                                    String zones = "";
                                    String provisioningState = "";
                                    String threatIntelMode = "";

                                    // Per-firewall row lists. They are stored in the instance
                                    // tables only if they end up non-empty.
                                    ArrayList ipConfigRows = new ArrayList();
                                    ArrayList applicationRuleRows = new ArrayList();
                                    ArrayList networkRuleRows = new ArrayList();
                                    ArrayList natRuleRows = new ArrayList();


                                    if (jsonObject.has("name")) {
                                      // replace strips every double quote from the JSON text, so
                                      // the JSON string "eastus" becomes eastus. Quotes inside a
                                      // value would be removed too.
                                      firewallName = replace(jsonObject.get("name").toString(), "\"", "");
                                    }
                                    if (jsonObject.has("location")) {
                                      location = replace(jsonObject.get("location").toString(), "\"", "");
                                    }
                                    if (jsonObject.has("etag")) {
                                      etag = replace(jsonObject.get("etag").toString(), "\"", "");
                                    }

                                    // Zone values are appended with no separator: zones
                                    // ["1","2","3"] become "123". Elements that are not primitives
                                    // are ignored.
                                    JsonArray zonesArray = (JsonArray)jsonObject.get("zones");
                                    if ((zonesArray != null) && (zonesArray.size() > 0)) {
                                      int zoneCount = zonesArray.size();
                                      for (int zoneIndex = 0; zoneIndex < zoneCount; zoneIndex++) {
                                        JsonElement zoneElement = zonesArray.get(zoneIndex);
                                        if ((zoneElement != null) && (zoneElement.isJsonPrimitive())) {
                                          zones = zones + zoneElement.getAsString();
                                        }

                                      }

                                    }

                                    // A firewall with no name is skipped through continue. A
                                    // firewall without "properties" also produces nothing, because
                                    // every later step, including addNewMeasure, sits inside this
                                    // block.
                                    if ((firewallName == null) || (firewallName.length() == 0)) continue; if (jsonObject.has("properties")) {
                                      JsonObject properties = jsonObject.get("properties").getAsJsonObject();

                                      if (properties.has("provisioningState")) {
                                        provisioningState = replace(properties.get("provisioningState").toString(), "\"", "");
                                      }

                                      if (properties.has("threatIntelMode")) {
                                        threatIntelMode = replace(properties.get("threatIntelMode").toString(), "\"", "");
                                      }

                                      // Each IP configuration yields at most one row. The row is
                                      // written only after its public IP has been fetched and
                                      // parsed.
                                      if (properties.has("ipConfigurations"))
                                      {
                                        JsonArray ipConfigArray = (JsonArray)properties.get("ipConfigurations");
                                        if ((ipConfigArray != null) && (ipConfigArray.size() != 0)) {
                                          int configSize = ipConfigArray.size();
                                          for (int configIndex = 0; configIndex < configSize; configIndex++) {
                                            JsonObject ipConfigObject = (JsonObject)ipConfigArray.get(configIndex);
                                            if (ipConfigObject != null) {
                                              // Both "name" and "provisioningState" are read with
                                              // get(...).toString(). If either key is missing, the
                                              // call throws NullPointerException, and the outer
                                              // catch then ends the whole pass.
                                              String ipConfigName = replace(ipConfigObject.get("name").toString(), "\"", "");
                                              JsonElement ipConfigPropsElement = ipConfigObject.get("properties");
                                              if ((ipConfigPropsElement != null) && (ipConfigPropsElement.isJsonObject())) {
                                                JsonObject ipConfigProps = ipConfigPropsElement.getAsJsonObject();
                                                if (ipConfigProps != null) {
                                                  String ipConfigState = replace(ipConfigProps.get("provisioningState").toString(), "\"", "");
                                                  String privateIp = "";
                                                  // A missing or non-primitive private address leaves
                                                  // privateIp empty, but the row can still be written.
                                                  if (ipConfigProps.has("privateIPAddress")) {
                                                    JsonElement privateIpElement = ipConfigProps.get("privateIPAddress");
                                                    if ((privateIpElement != null) && (privateIpElement.isJsonPrimitive())) {
                                                      privateIp = replace(privateIpElement.toString(), "\"", "");
                                                    }

                                                  }

                                                  // The public IP "id" is a full resource path, so it
                                                  // is fetched directly with an api-version appended.
                                                  // A configuration without a public IP object, or
                                                  // whose lookup or parse returns empty, adds no row
                                                  // and does not count toward ipConfigCount.
                                                  JsonElement publicIpElement = ipConfigProps.get("publicIPAddress");
                                                  if ((publicIpElement != null) && (publicIpElement.isJsonObject())) {
                                                    JsonObject publicIpObject = publicIpElement.getAsJsonObject();
                                                    if ((publicIpObject != null) && 
                                                      (publicIpObject.has("id"))) {
                                                      String publicIpCmd = replace(publicIpObject.get("id").toString(), "\"", "");
                                                      publicIpCmd = publicIpCmd.trim() + "?api-version=2020-11-01";
                                                      String publicIpOutput = executeCmdForSubscription(publicIpCmd);
                                                      if ((publicIpOutput != null) && (publicIpOutput.trim().length() != 0)) {
                                                        publicIpOutput = getParsedPublicIpOut(publicIpOutput);
                                                        if ((publicIpOutput != null) && (publicIpOutput.trim().length() != 0)) {
                                                          // Row layout is name, private IP, state, then the
                                                          // eight public IP fields: 11 fields in all.
                                                          ipConfigRows.add(ipConfigName + "~!~" + privateIp + "~!~" + ipConfigState + "~!~" + publicIpOutput);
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

                                      // Each application rule collection contributes one row per
                                      // rule. The collection's name, priority and action type are
                                      // repeated on every row.
                                      if (properties.has("applicationRuleCollections"))
                                      {
                                        JsonArray appCollArray = (JsonArray)properties.get("applicationRuleCollections");
                                        if ((appCollArray != null) && (appCollArray.size() != 0)) {
                                          int collSize = appCollArray.size();
                                          for (int collIndex = 0; collIndex < collSize; collIndex++) {
                                            JsonObject collObject = (JsonObject)appCollArray.get(collIndex);
                                            if (collObject != null) {
                                              String collectionName = replace(collObject.get("name").toString(), "\"", "");
                                              JsonElement collPropsElement = collObject.get("properties");
                                              if ((collPropsElement != null) && (collPropsElement.isJsonObject())) {
                                                JsonObject collProps = collPropsElement.getAsJsonObject();
                                                if (collProps != null) {
                                                  // Priority is required and copied as text. A numeric
                                                  // 100 becomes "100" once toString runs and the
                                                  // quotes are stripped.
                                                  String priority = replace(collProps.get("priority").toString(), "\"", "");

                                                  // If the action is an object without "type",
                                                  // continue skips the whole collection. If the action
                                                  // is absent or not an object, actionType stays empty
                                                  // and the rules are still recorded.
                                                  String actionType = "";
                                                  JsonElement actionElement = collProps.get("action");
                                                  if ((actionElement != null) && (actionElement.isJsonObject())) {
                                                    JsonObject actionObject = actionElement.getAsJsonObject();
                                                    if ((actionObject == null) || (!actionObject.has("type")))
                                                      continue;
                                                    actionType = replace(actionObject.get("type").toString(), "\"", "");
                                                  }
                                                  JsonArray rulesArray=(JsonArray)collProps.get("rules");
                                                  if ((rulesArray != null) && (rulesArray.size() != 0)) {
                                                    int ruleSize = rulesArray.size();
                                                    for (int ruleIndex = 0; ruleIndex < ruleSize; ruleIndex++) {
                                                      JsonObject ruleObject = (JsonObject)rulesArray.get(ruleIndex);
                                                      if (ruleObject != null) {
                                                        String ruleName = replace(ruleObject.get("name").toString(), "\"", "");
                                                        String ruleReservedField = "-";
                                                        String protocols = "";
                                                        String sourceAddresses = "";
                                                        String sourceIpGroups = "";
                                                        String fqdnTags = "";
                                                        String targetFqdns = "";

                                                        // Application protocols are objects, and each
                                                        // becomes protocolType:port, joined by commas. For
                                                        // example, Https on 443 and Http on 80 give
                                                        // "Https:443,Http:80". Both keys must be present or
                                                        // get(...).toString() throws.
                                                        JsonArray protocolsArray=(JsonArray)ruleObject.get("protocols");
                                                        if (protocolsArray != null) {
                                                          int size = protocolsArray.size();
                                                          for (int idx = 0; idx < size; idx++) {
                                                            JsonObject protocolObject = (JsonObject)protocolsArray.get(idx);
                                                            if (protocolObject != null) {
                                                              String protocol = replace(protocolObject.get("protocolType").toString(), "\"", "");
                                                              String port = replace(protocolObject.get("port").toString(), "\"", "");
                                                              if ((port != null) && (port.trim().length() > 0)) {
                                                                protocol = protocol + ":" + port;
                                                              }
                                                              if (protocols.trim().length() == 0) protocols = protocol;
                                                              else {
                                                                protocols = protocols + "," + protocol;
                                                              }
                                                            }
                                                          }

                                                        }

                                                        // Each string array is flattened the same way:
                                                        // non-primitive elements and blank values are
                                                        // dropped, and the rest are joined with commas.
                                                        // ["a.com","","b.com"] gives "a.com,b.com", and a
                                                        // missing array leaves the field empty.
                                                        JsonArray targetFqdnsArray=(JsonArray)ruleObject.get("targetFqdns");
                                                        if (targetFqdnsArray != null) {
                                                          int size = targetFqdnsArray.size();
                                                          for (int idx = 0; idx < size; idx++) {
                                                            JsonElement tfJsonElement = targetFqdnsArray.get(idx);
                                                            if ((tfJsonElement != null) && (tfJsonElement.isJsonPrimitive())) {
                                                              String value = replace(tfJsonElement.getAsString(), "\"", "");
                                                              if (value.trim().length() != 0) {
                                                                if (targetFqdns.trim().length() == 0) targetFqdns = value;
                                                                else {
                                                                  targetFqdns = targetFqdns + "," + value;
                                                                }
                                                              }
                                                            }
                                                          }

                                                        }

                                                        // FQDN tags go into field 9 of the application row,
                                                        // in the slot that network and NAT rows fill with
                                                        // "-5.0".
                                                        JsonArray fqdnTagsArray=(JsonArray)ruleObject.get("fqdnTags");
                                                        if (fqdnTagsArray != null) {
                                                          int size = fqdnTagsArray.size();
                                                          for (int idx = 0; idx < size; idx++) {
                                                            JsonElement fqdnElement = fqdnTagsArray.get(idx);
                                                            if ((fqdnElement != null) && (fqdnElement.isJsonPrimitive())) {
                                                              String value = replace(fqdnElement.getAsString(), "\"", "");
                                                              if (value.trim().length() != 0) {
                                                                if (fqdnTags.trim().length() == 0) fqdnTags = value;
                                                                else {
                                                                  fqdnTags = fqdnTags + "," + value;
                                                                }
                                                              }
                                                            }
                                                          }

                                                        }

                                                        JsonArray sourceAddressesArray=(JsonArray)ruleObject.get("sourceAddresses");
                                                        if (sourceAddressesArray != null) {
                                                          int size = sourceAddressesArray.size();
                                                          for (int idx = 0; idx < size; idx++) {
                                                            JsonElement saJsonElement = sourceAddressesArray.get(idx);
                                                            if ((saJsonElement != null) && (saJsonElement.isJsonPrimitive())) {
                                                              String value = replace(saJsonElement.getAsString(), "\"", "");
                                                              if (value.trim().length() != 0) {
                                                                if (sourceAddresses.trim().length() == 0) sourceAddresses = value;
                                                                else {
                                                                  sourceAddresses = sourceAddresses + "," + value;
                                                                }
                                                              }
                                                            }
                                                          }

                                                        }

                                                        JsonArray sourceIpGroupArray=(JsonArray)ruleObject.get("sourceIpGroups");
                                                        if (sourceIpGroupArray != null) {
                                                          int size = sourceIpGroupArray.size();
                                                          for (int idx = 0; idx < size; idx++) {
                                                            JsonElement sourceIpElement = sourceIpGroupArray.get(idx);
                                                            if ((sourceIpElement != null) && (sourceIpElement.isJsonPrimitive())) {
                                                              String value = replace(sourceIpElement.getAsString(), "\"", "");
                                                              if (value.trim().length() != 0) {
                                                                if (sourceIpGroups.trim().length() == 0) sourceIpGroups = value;
                                                                else {
                                                                  sourceIpGroups = sourceIpGroups + "," + value;
                                                                }
                                                              }
                                                            }
                                                          }

                                                        }

                                                        // The 16 fields are: collection, priority, action,
                                                        // rule, "-", protocols, source addresses, source IP
                                                        // groups, FQDN tags, three "-5.0" values, target
                                                        // FQDNs, then three more "-5.0" values. Fields 1 to
                                                        // 8 line up with network and NAT rows.
                                                        applicationRuleRows.add(collectionName + "~!~" + priority + "~!~" + actionType + "~!~" + ruleName + "~!~" + ruleReservedField + "~!~" + protocols + "~!~" + sourceAddresses + "~!~" + sourceIpGroups + "~!~" + fqdnTags + 
                                                          "~!~" + "-5.0" + "~!~" + "-5.0" + "~!~" + "-5.0" + "~!~" + 
                                                          targetFqdns + "~!~" + "-5.0" + "~!~" + "-5.0" + "~!~" + "-5.0");
                                                      }

                                                    }

                                                  }

                                                }

                                              }

                                            }

                                          }

                                        }

                                      }

                                      // In network collections, rules are read only inside the
                                      // action-type check. A collection whose action lacks a type
                                      // therefore adds no rows at all, whereas in application
                                      // collections a missing action object still lets its rules
                                      // through.
                                      if (properties.has("networkRuleCollections"))
                                      {
                                        JsonArray networkCollArray=(JsonArray)properties.get("networkRuleCollections");
                                        if ((networkCollArray != null) && (networkCollArray.size() != 0)) {
                                          int collSize = networkCollArray.size();
                                          for (int collIndex = 0; collIndex < collSize; collIndex++) {
                                            JsonObject collObject = (JsonObject)networkCollArray.get(collIndex);
                                            if (collObject != null) {
                                              String collectionName = replace(collObject.get("name").toString(), "\"", "");
                                              JsonElement collPropsElement = collObject.get("properties");
                                              if ((collPropsElement != null) && (collPropsElement.isJsonObject())) {
                                                JsonObject collProps = collPropsElement.getAsJsonObject();
                                                if (collProps != null) {
                                                  String priority = replace(collProps.get("priority").toString(), "\"", "");

                                                  JsonElement actionElement = collProps.get("action");
                                                  if ((actionElement != null) && (actionElement.isJsonObject())) {
                                                    JsonObject actionObject = actionElement.getAsJsonObject();
                                                    if ((actionObject != null) && 
                                                      (actionObject.has("type"))) {
                                                      String actionType = replace(actionObject.get("type").toString(), "\"", "");
                                                      JsonArray rulesArray = (JsonArray)collProps.get("rules");
                                                      if ((rulesArray != null) && (rulesArray.size() != 0)) {
                                                        int ruleSize = rulesArray.size();
                                                        for (int ruleIndex = 0; ruleIndex < ruleSize; ruleIndex++) {
                                                          JsonObject ruleObject = (JsonObject)rulesArray.get(ruleIndex);
                                                          if (ruleObject != null) {
                                                            String ruleName = replace(ruleObject.get("name").toString(), "\"", "");
                                                            String ruleReservedField = "-";
                                                            String protocols = "";
                                                            String sourceAddresses = "";
                                                            String sourceIpGroups = "";
                                                            String destinationAddresses = "";
                                                            String destinationFqdns = "";
                                                            String destinationIpGroups = "";
                                                            String destinationPorts = "";

                                                            // Network protocols are plain strings, joined with
                                                            // commas: ["TCP","UDP"] gives "TCP,UDP".
                                                            JsonArray protocolsArray=(JsonArray)ruleObject.get("protocols");
                                                            if (protocolsArray != null) {
                                                              int size = protocolsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement protocolJsonElement = protocolsArray.get(idx);
                                                                if ((protocolJsonElement != null) && (protocolJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(protocolJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (protocols.trim().length() == 0) protocols = value;
                                                                    else {
                                                                      protocols = protocols + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            // Destination FQDNs go into field 13, the same slot
                                                            // that holds target FQDNs in application rows.
                                                            JsonArray targetFqdnsArray=(JsonArray)ruleObject.get("destinationFqdns");
                                                            if (targetFqdnsArray != null) {
                                                              int size = targetFqdnsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement targetFqdnJsonElement = targetFqdnsArray.get(idx);
                                                                if ((targetFqdnJsonElement != null) && (targetFqdnJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(targetFqdnJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationFqdns.trim().length() == 0) destinationFqdns = value;
                                                                    else {
                                                                      destinationFqdns = destinationFqdns + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray destinationIpGroupsArray=(JsonArray)ruleObject.get("destinationIpGroups");
                                                            if (destinationIpGroupsArray != null) {
                                                              int size = destinationIpGroupsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement destIpGroupJsonElement = destinationIpGroupsArray.get(idx);
                                                                if ((destIpGroupJsonElement != null) && (destIpGroupJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(destIpGroupJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationIpGroups.trim().length() == 0) destinationIpGroups = value;
                                                                    else {
                                                                      destinationIpGroups = destinationIpGroups + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray sourceAddrArray=(JsonArray)ruleObject.get("sourceAddresses");
                                                            if (sourceAddrArray != null) {
                                                              int size = sourceAddrArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement sourceAddrJsonElement = sourceAddrArray.get(idx);
                                                                if ((sourceAddrJsonElement != null) && (sourceAddrJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(sourceAddrJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (sourceAddresses.trim().length() == 0) sourceAddresses = value;
                                                                    else {
                                                                      sourceAddresses = sourceAddresses + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray sourceIpGroupsArray=(JsonArray)ruleObject.get("sourceIpGroups");
                                                            if (sourceIpGroupsArray != null) {
                                                              int size = sourceIpGroupsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement sourceIpJsonElement = sourceIpGroupsArray.get(idx);
                                                                if ((sourceIpJsonElement != null) && (sourceIpJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(sourceIpJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (sourceIpGroups.trim().length() == 0) sourceIpGroups = value;
                                                                    else {
                                                                      sourceIpGroups = sourceIpGroups + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray destinationAddrsArray=(JsonArray)ruleObject.get("destinationAddresses");
                                                            if (destinationAddrsArray != null) {
                                                              int size = destinationAddrsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement targetAddrJsonElement = destinationAddrsArray.get(idx);
                                                                if ((targetAddrJsonElement != null) && (targetAddrJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(targetAddrJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationAddresses.trim().length() == 0) destinationAddresses = value;
                                                                    else {
                                                                      destinationAddresses = destinationAddresses + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray destPortArray=(JsonArray)ruleObject.get("destinationPorts");
                                                            if (destPortArray != null) {
                                                              int size = destPortArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement destPortJsonElement = destPortArray.get(idx);
                                                                if ((destPortJsonElement != null) && (destPortJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(destPortJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationPorts.trim().length() == 0) destinationPorts = value;
                                                                    else {
                                                                      destinationPorts = destinationPorts + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            // The 16 fields are: collection, priority, action,
                                                            // rule, "-", protocols, source addresses, source IP
                                                            // groups, "-5.0", destination addresses, destination
                                                            // IP groups, destination ports, destination FQDNs,
                                                            // then three "-5.0" values.
                                                            networkRuleRows.add(collectionName + "~!~" + priority + "~!~" + actionType + "~!~" + ruleName + "~!~" + ruleReservedField + "~!~" + protocols + "~!~" + sourceAddresses + "~!~" + sourceIpGroups + 
                                                              "~!~" + "-5.0" + "~!~" + destinationAddresses + "~!~" + destinationIpGroups + "~!~" + destinationPorts + "~!~" + 
                                                              destinationFqdns + "~!~" + "-5.0" + "~!~" + "-5.0" + "~!~" + "-5.0");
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

                                      // NAT collections follow the network pattern. Rules are read
                                      // only when the collection's action has a type.
                                      if (properties.has("natRuleCollections"))
                                      {
                                        JsonArray natCollArray=(JsonArray)properties.get("natRuleCollections");
                                        if ((natCollArray != null) && (natCollArray.size() != 0)) {
                                          int collSize = natCollArray.size();
                                          for (int collIndex = 0; collIndex < collSize; collIndex++) {
                                            JsonObject collObject = (JsonObject)natCollArray.get(collIndex);
                                            if (collObject != null) {
                                              String collectionName = replace(collObject.get("name").toString(), "\"", "");
                                              JsonElement collPropsElement = collObject.get("properties");
                                              if ((collPropsElement != null) && (collPropsElement.isJsonObject())) {
                                                JsonObject collProps = collPropsElement.getAsJsonObject();
                                                if (collProps != null) {
                                                  String priority = replace(collProps.get("priority").toString(), "\"", "");

                                                  JsonElement actionElement = collProps.get("action");
                                                  if ((actionElement != null) && (actionElement.isJsonObject())) {
                                                    JsonObject actionObject = actionElement.getAsJsonObject();
                                                    if ((actionObject != null) && 
                                                      (actionObject.has("type"))) {
                                                      String actionType = replace(actionObject.get("type").toString(), "\"", "");
                                                      JsonArray rulesArray = (JsonArray)collProps.get("rules");
                                                      if ((rulesArray != null) && (rulesArray.size() != 0)) {
                                                        int ruleSize = rulesArray.size();
                                                        for (int ruleIndex = 0; ruleIndex < ruleSize; ruleIndex++) {
                                                          JsonObject ruleObject = (JsonObject)rulesArray.get(ruleIndex);
                                                          if (ruleObject != null) {
                                                            String ruleName = replace(ruleObject.get("name").toString(), "\"", "");
                                                            String ruleReservedField = "-";
                                                            String protocols = "";
                                                            String sourceAddresses = "";
                                                            String translatedFqdn = "";
                                                            String translatedAddress = "";
                                                            String destinationAddresses = "";
                                                            String sourceIpGroups = "";
                                                            String translatedPort = "";
                                                            String destinationPorts = "";

                                                            JsonArray protocolsArray=(JsonArray)ruleObject.get("protocols");
                                                            if (protocolsArray != null) {
                                                              int size = protocolsArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement protocolJsonElement = protocolsArray.get(idx);
                                                                if ((protocolJsonElement != null) && (protocolJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(protocolJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (protocols.trim().length() == 0) protocols = value;
                                                                    else {
                                                                      protocols = protocols + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            // The translated values are single values, not
                                                            // arrays; quotes are stripped and a missing key
                                                            // leaves them empty. translatedPort is read further
                                                            // down and goes into field 15.
                                                            if (ruleObject.has("translatedFqdn")) {
                                                              translatedFqdn = replace(ruleObject.get("translatedFqdn").toString(), "\"", "");
                                                            }
                                                            if (ruleObject.has("translatedAddress")) {
                                                              translatedAddress = replace(ruleObject.get("translatedAddress").toString(), "\"", "");
                                                            }

                                                            JsonArray sourceAddrArray=(JsonArray)ruleObject.get("sourceAddresses");
                                                            if (sourceAddrArray != null) {
                                                              int size = sourceAddrArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement sourceAddrJsonElement = sourceAddrArray.get(idx);
                                                                if ((sourceAddrJsonElement != null) && (sourceAddrJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(sourceAddrJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (sourceAddresses.trim().length() == 0) sourceAddresses = value;
                                                                    else {
                                                                      sourceAddresses = sourceAddresses + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray sourceIpGroupArray=(JsonArray)ruleObject.get("sourceIpGroups");
                                                            if (sourceIpGroupArray != null) {
                                                              int size = sourceIpGroupArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement sourceIpGrpJsonElement = sourceIpGroupArray.get(idx);
                                                                if ((sourceIpGrpJsonElement != null) && (sourceIpGrpJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(sourceIpGrpJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (sourceIpGroups.trim().length() == 0) sourceIpGroups = value;
                                                                    else {
                                                                      sourceIpGroups = sourceIpGroups + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray destAddrArray=(JsonArray)ruleObject.get("destinationAddresses");
                                                            if (destAddrArray != null) {
                                                              int size = destAddrArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement destAddrJsonElement = destAddrArray.get(idx);
                                                                if ((destAddrJsonElement != null) && (destAddrJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(destAddrJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationAddresses.trim().length() == 0) destinationAddresses = value;
                                                                    else {
                                                                      destinationAddresses = destinationAddresses + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            JsonArray destPortArray=(JsonArray)ruleObject.get("destinationPorts");
                                                            if (destPortArray != null) {
                                                              int size = destPortArray.size();
                                                              for (int idx = 0; idx < size; idx++) {
                                                                JsonElement destPortJsonElement = destPortArray.get(idx);
                                                                if ((destPortJsonElement != null) && (destPortJsonElement.isJsonPrimitive())) {
                                                                  String value = replace(destPortJsonElement.getAsString(), "\"", "");
                                                                  if (value.trim().length() != 0) {
                                                                    if (destinationPorts.trim().length() == 0) destinationPorts = value;
                                                                    else {
                                                                      destinationPorts = destinationPorts + "," + value;
                                                                    }
                                                                  }
                                                                }
                                                              }

                                                            }

                                                            if (ruleObject.has("translatedPort")) {
                                                              translatedPort = replace(ruleObject.get("translatedPort").toString(), "\"", "");
                                                            }
                                                            // The 16 fields are: collection, priority, action,
                                                            // rule, "-", protocols, source addresses, source IP
                                                            // groups, "-5.0", destination addresses, "-5.0",
                                                            // destination ports, "-5.0", translated address,
                                                            // translated port, translated FQDN.
                                                            natRuleRows.add(collectionName + "~!~" + priority + "~!~" + actionType + "~!~" + ruleName + "~!~" + ruleReservedField + "~!~" + protocols + "~!~" + sourceAddresses + "~!~" + sourceIpGroups + 
                                                              "~!~" + "-5.0" + "~!~" + destinationAddresses + "~!~" + "-5.0" + "~!~" + destinationPorts + "~!~" + "-5.0" + 
                                                              "~!~" + translatedAddress + "~!~" + translatedPort + "~!~" + translatedFqdn);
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

                                      // Every measure starts at 0, so a firewall without metrics,
                                      // logs or rules still reports a full list of zeros for those
                                      // parts.
                                      double provisioningValue = 0.0D;
                                      double threatIntelValue = 0.0D;
                                      double ipConfigCount = 0.0D;
                                      double appRuleCount = 0.0D;
                                      double natRuleCount = 0.0D;
                                      double networkRuleCount = 0.0D;
                                      double firewallHealth = 0.0D;
                                      double dataProcessed = 0.0D;
                                      double throughput = 0.0D;
                                      double snatPortUtilization = 0.0D;
                                      double categoryCount = 0.0D;
                                      double operationCount = 0.0D;
                                      double protocolCount = 0.0D;
                                      double sourceIpCount = 0.0D;
                                      double targetIpCount = 0.0D;
                                      double allowedTargetCount = 0.0D;
                                      double deniedTargetCount = 0.0D;
                                      double actionCount = 0.0D;
                                      double ruleCollCount = 0.0D;
                                      double appRuleUsageCount = 0.0D;
                                      double networkRuleUsageCount = 0.0D;
                                      double ruleDDCount = 0.0D;

                                      // The key looks like "sub1:rg-a:fw1", or "rg-a:fw1" when
                                      // withoutSubscriptionID is set. The same key is used for
                                      // every per-firewall table, the static caches and
                                      // addNewMeasure.
                                      String firewallKey = subscriptionId + ":" + resourceGroup + ":" + firewallName;
                                      if (this.withoutSubscriptionID) {
                                        firewallKey = resourceGroup + ":" + firewallName;
                                      }
                                      ArrayList recMetricList = null;
                                      // Metrics and the diagnostic workspace are read only for
                                      // firewalls whose provisioning state is Succeeded. Any other
                                      // state leaves health, data processed, throughput, SNAT and
                                      // every log count at 0.
                                      if (provisioningState.equalsIgnoreCase("Succeeded")) {
                                        String filter = getFilter().trim();
                                        // The filter limits the reply to six metric names over a
                                        // two-minute, one-minute-grain window, and it is already
                                        // URL-encoded by getFilter.
                                        String metricCmd = "resourcegroups/" + resourceGroup + "/providers/Microsoft.Network/azureFirewalls/" + firewallName + "/providers/microsoft.insights/metrics?api-version=2016-06-01&$filter=" + filter;

                                        if (this.isDebugOn) {
                                          System.out.println("[" + this.entity + "]out cmd2-->" + metricCmd);
                                        }
                                        String metricOutput = connectHttpClientAndExecuteCmd(metricCmd, subscriptionId);
                                        if (this.isDebugOn) {
                                          System.out.println("[" + this.entity + "]out firewallPerMetricOut-->" + metricOutput);
                                        }
                                        if ((metricOutput != null) && (metricOutput.length() > 0)) {
                                          // parseJson3 returns null when the reply has no usable
                                          // data. recMetricList then fails the size check below,
                                          // and the metric measures stay 0.
                                          recMetricList = parseJson3(metricOutput);
                                          if (this.isDebugOn) {
                                            System.out.println("[" + this.entity + "]out firewallMetricList-->" + recMetricList);
                                          }
                                        }
                                        String workspaceId = "";

                                        // The diagnostic settings are looked up again only after 12 measure periods
                                        if ((workspaceURL != null) && (workspaceURL.containsKey(firewallKey))) {
                                          workspaceId = (String)workspaceURL.get(firewallKey);
                                        } else {
                                          // A key that has never been tried has no timestamp, so
                                          // it counts from 0 and its first diagnostic-settings
                                          // lookup runs right away.
                                          Long lastCollected = (Long)lastCollectedTimeHash.get(firewallKey);
                                          long now = System.currentTimeMillis();
                                          long lastTime = 0L;
                                          if (lastCollected != null) {
                                            lastTime = lastCollected.longValue();
                                          }
                                          if (now - lastTime > 12L * this.measurePeriod)
                                          {
                                            // Reads the firewall's diagnostic settings. parseJson4
                                            // takes the first non-blank workspaceId among them.
                                            String diagOutput = connectHttpClientAndExecuteCmd("resourceGroups/" + resourceGroup + "/providers/Microsoft.Network/azureFirewalls/" + firewallName + "/providers/microsoft.insights/diagnosticSettings?api-version=2021-05-01-preview", subscriptionId);

                                            if ((diagOutput != null) && (diagOutput.trim().length() > 0)) {
                                              workspaceId = parseJson4(diagOutput);

                                              if ((workspaceId != null) && (workspaceId.trim().length() > 0)) {
                                                // Only a non-blank workspace id is cached. Once
                                                // cached, later passes skip the settings call and
                                                // the timing check for this firewall.
                                                workspaceURL.put(firewallKey, workspaceId);
                                              }
                                            }
                                            // The lookup time is stored even when no workspace was
                                            // found, so a firewall without diagnostics does not
                                            // cause a settings call on every pass.
                                            lastCollectedTimeHash.put(firewallKey, new Long(now));
                                          }
                                        }

                                        // The workspace query must run before this firewall's log
                                        // records are read below, because it is what fills
                                        // firewallDataHash. Firewalls sharing an already-queried
                                        // workspace find their records there without a second
                                        // query.
                                        if ((workspaceId != null) && (workspaceId.trim().length() > 0) && (!queriedWorkspaces.contains(workspaceId.trim()))) {
                                          queriedWorkspaces.add(workspaceId.trim());
                                          getWebSpaceLogData(workspaceId);
                                        }
                                      }
                                      // Positions follow parseJson3's fixed order. Index 2 is
                                      // firewall health, 3 is data processed, 4 is throughput and
                                      // 5 is SNAT port utilization, all parsed from text to
                                      // double.
                                      if ((recMetricList != null) && (recMetricList.size() >= 6)) {
                                        EgLangInfo.getDoubleValue((String)recMetricList.get(0));
                                        EgLangInfo.getDoubleValue((String)recMetricList.get(1));
                                        firewallHealth = EgLangInfo.getDoubleValue((String)recMetricList.get(2));
                                        dataProcessed = EgLangInfo.getDoubleValue((String)recMetricList.get(3));
                                        // Only positive values are divided: 2500 becomes 2.5. Zero
                                        // and negative values are kept as they are.
                                        if (dataProcessed > 0.0D)
                                        {
                                          dataProcessed /= 1000.0D;
                                        }

                                        throughput = EgLangInfo.getDoubleValue((String)recMetricList.get(4));
                                        if (throughput > 0.0D)
                                        {
                                          throughput /= 1000.0D;
                                        }

                                        snatPortUtilization = EgLangInfo.getDoubleValue((String)recMetricList.get(5));

                                      }

                                      // Provisioning state is mapped ignoring case: Succeeded is
                                      // 4, Deleting is 3, Updating is 2, and any other state
                                      // leaves 0.
                                      if (provisioningState.equalsIgnoreCase("Succeeded"))
                                        provisioningValue = 4.0D;
                                      else if (provisioningState.equalsIgnoreCase("Deleting"))
                                        provisioningValue = 3.0D;
                                      else if (provisioningState.equalsIgnoreCase("Updating"))
                                        provisioningValue = 2.0D;
                                      else if (provisioningState.equalsIgnoreCase("Deleting")) {
                                        provisioningValue = 1.0D;
                                      }

                                      // Threat intelligence mode is mapped ignoring case: Alert is
                                      // 3, Deny is 2, off is 1, and any other value, including an
                                      // absent one, leaves 0.
                                      if (threatIntelMode.equalsIgnoreCase("Alert"))
                                        threatIntelValue = 3.0D;
                                      else if (threatIntelMode.equalsIgnoreCase("Deny"))
                                        threatIntelValue = 2.0D;
                                      else if (threatIntelMode.equalsIgnoreCase("off")) {
                                        threatIntelValue = 1.0D;
                                      }
                                      // A rule or config count is the number of rows built above.
                                      // The row list is stored under the firewall key only when it
                                      // has at least one row.
                                      if ((applicationRuleRows != null) && (applicationRuleRows.size() > 0)) {
                                        if (this.applicationRuleHash == null) this.applicationRuleHash = new Hashtable();

                                        appRuleCount = applicationRuleRows.size();
                                        this.applicationRuleHash.put(firewallKey, applicationRuleRows);
                                      }
                                      if ((networkRuleRows != null) && (networkRuleRows.size() > 0)) {
                                        if (this.networkRuleHash == null) this.networkRuleHash = new Hashtable();

                                        this.networkRuleHash.put(firewallKey, networkRuleRows);
                                        networkRuleCount = networkRuleRows.size();
                                      }

                                      if ((natRuleRows != null) && (natRuleRows.size() > 0)) {
                                        if (this.natRuleHash == null) this.natRuleHash = new Hashtable();

                                        this.natRuleHash.put(firewallKey, natRuleRows);
                                        natRuleCount = natRuleRows.size();
                                      }
                                      if ((ipConfigRows != null) && (ipConfigRows.size() > 0)) {
                                        if (this.ipConfigHash == null) this.ipConfigHash = new Hashtable();

                                        this.ipConfigHash.put(firewallKey, ipConfigRows);
                                        ipConfigCount = ipConfigRows.size();
                                      }

                                      // Four "~!~" fields: location, the fixed "-", concatenated
                                      // zones, and the etag.
                                      String firewallInfo = location + "~!~" + reservedField + "~!~" + zones + "~!~" + etag;
                                      if (this.ddHash == null) this.ddHash = new Hashtable();
                                      this.ddHash.put(firewallKey, firewallInfo);

                                      // Fresh per-firewall tables of distinct value to hit count,
                                      // filled from this firewall's log records and copied into
                                      // the instance tables only when non-empty.
                                      Hashtable categoryHash = new Hashtable();
                                      Hashtable operationHash = new Hashtable();
                                      Hashtable sourceIpHash = new Hashtable();
                                      Hashtable protocolHash = new Hashtable();
                                      Hashtable actionHash = new Hashtable();
                                      Hashtable targetIpHash = new Hashtable();
                                      Hashtable allowedTargetHash  = new Hashtable();
                                      Hashtable deniedTargetHash = new Hashtable();
                                      Hashtable ruleCollHash = new Hashtable();
                                      Hashtable appRuleUsageHash = new Hashtable();
                                      Hashtable networkRuleUsageHash = new Hashtable();
                                      Hashtable othrRuleUsageHash   = new Hashtable();
                                      Hashtable ruleHash  = new Hashtable();

                                      // Diagnostic log entries are keyed with the resource group and firewall name in upper case
                                      String firewallPart = "";
                                      // The subscription part keeps its case while the rest is
                                      // upper-cased. "sub1:rg-a:fw1" becomes "sub1:RG-A:FW1", and
                                      // with withoutSubscriptionID "rg-a:fw1" becomes "RG-A:FW1".
                                      // It must equal the key that parseWvdQueryOutput builds from
                                      // the log columns.
                                      String logKey = "";
                                      if (this.withoutSubscriptionID)
                                        logKey = firewallKey.toUpperCase();
                                      else {
                                        firewallPart = firewallKey.substring(firewallKey.indexOf(":") + 1).toUpperCase();
                                        logKey = firewallKey.substring(0, firewallKey.indexOf(":")) + ":" + firewallPart;
                                      }
                                      if ((this.firewallDataHash != null) && (this.firewallDataHash.size() != 0) && (this.firewallDataHash.containsKey(logKey)))
                                      {
                                        ArrayList<String> logRows = (ArrayList)this.firewallDataHash.get(logKey);
                                        if ((logRows != null) && (logRows.size() != 0)) {
                                          int rowCount = logRows.size();
                                          for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                                            String logRow = logRows.get(rowIndex);
                                            if ((logRow != null) && (logRow.trim().length() != 0))
                                            {
                                              // Records built by parseWvdQueryOutput split into
                                              // exactly 12 trimmed fields. Anything shorter is
                                              // skipped.
                                              ArrayList fields = myTokenizer(logRow, "~!~");

                                              if ((fields != null) && (fields.size() >= 12))
                                              {
                                                String timeGenerated = (String)fields.get(0);

                                                String category = (String)fields.get(1);
                                                String resource = (String)fields.get(2);

                                                String operation = (String)fields.get(3);
                                                String protocol = (String)fields.get(4);
                                                String sourceIp = (String)fields.get(5);
                                                String sourcePort = (String)fields.get(6);
                                                String targetIp = (String)fields.get(7);
                                                String targetPort = (String)fields.get(8);
                                                String action = (String)fields.get(9);
                                                String ruleCollection = (String)fields.get(10);
                                                String rule = (String)fields.get(11);

                                                // A record with a blank category is ignored
                                                // completely, so none of its other fields are
                                                // counted.
                                                if ((category != null) && (category.trim().length() != 0))
                                                {
                                                  if ((category != null) && (category.trim().length() > 0)) {
                                                    // Each table counts repeats per distinct value: a
                                                    // missing key counts as 0 and each occurrence adds
                                                    // 1. Source IPs A, A, B give {A=2, B=1}.
                                                    Integer hits = (Integer)categoryHash.get(category);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    categoryHash.put(category, new Integer(newHits));
                                                  }
                                                  if ((operation != null) && (operation.trim().length() > 0)) {
                                                    Integer hits = (Integer)operationHash.get(operation);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    operationHash.put(operation, new Integer(newHits));
                                                  }
                                                  if ((protocol != null) && (protocol.trim().length() > 0)) {
                                                    Integer hits = (Integer)protocolHash.get(protocol);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    protocolHash.put(protocol, new Integer(newHits));
                                                  }
                                                  if ((sourceIp != null) && (sourceIp.trim().length() > 0)) {
                                                    Integer hits = (Integer)sourceIpHash.get(sourceIp);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    sourceIpHash.put(sourceIp, new Integer(newHits));
                                                  }

                                                  if ((targetIp != null) && (targetIp.trim().length() > 0) && (targetPort != null) && (targetPort.trim().length() > 0) && (sourceIp != null) && (sourceIp.trim().length() > 0))
                                                  {
                                                    Integer hits = (Integer)targetIpHash.get(sourceIp + ":" + targetIp + ":" + targetPort);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    targetIpHash.put(sourceIp + ":" + targetIp + ":" + targetPort, new Integer(newHits));

                                                    if ((action != null) && (action.equalsIgnoreCase("Deny"))) {
                                                      Integer actionHits = (Integer)deniedTargetHash.get(sourceIp + ":" + targetIp + ":" + targetPort);
                                                      if (actionHits == null) actionHits = new Integer(0);
                                                      int newActionHits = actionHits.intValue() + 1;
                                                      deniedTargetHash.put(sourceIp + ":" + targetIp + ":" + targetPort, new Integer(newActionHits));
                                                    }
                                                    else if ((action != null) && (action.equalsIgnoreCase("Allow"))) {
                                                      Integer actionHits = (Integer)allowedTargetHash.get(sourceIp + ":" + targetIp + ":" + targetPort);
                                                      if (actionHits == null) actionHits = new Integer(0);
                                                      int newActionHits = actionHits.intValue() + 1;
                                                      allowedTargetHash.put(sourceIp + ":" + targetIp + ":" + targetPort, new Integer(newActionHits));
                                                    }
                                                  }

                                                  if ((action != null) && (action.trim().length() > 0)) {
                                                    Integer hits = (Integer)actionHash.get(action);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    actionHash.put(action, new Integer(newHits));
                                                  }
                                                  // ruleCollHash holds both collection names and
                                                  // "collection:rule" keys. A single record with Coll1
                                                  // and Rule1 adds Coll1=1 and Coll1:Rule1=1, so
                                                  // ruleCollCount becomes 2.
                                                  if ((ruleCollection != null) && (ruleCollection.trim().length() > 0)) {
                                                    Integer hits = (Integer)ruleCollHash.get(ruleCollection);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    ruleCollHash.put(ruleCollection, new Integer(newHits));
                                                  }
                                                  if ((ruleCollection != null) && (ruleCollection.trim().length() > 0) && (rule != null) && (rule.trim().length() > 0))
                                                  {
                                                    Integer hits = (Integer)ruleCollHash.get(ruleCollection + ":" + rule);
                                                    if (hits == null) hits = new Integer(0);
                                                    int newHits = hits.intValue() + 1;
                                                    ruleCollHash.put(ruleCollection + ":" + rule, new Integer(newHits));

                                                    // The category text decides the usage table:
                                                    // AzureFirewallApplicationRule feeds the application
                                                    // usage table, AzureFirewallNetworkRule the network
                                                    // one, and other categories feed neither.
                                                    if (category.equalsIgnoreCase("AzureFirewallApplicationRule")) {
                                                      Integer usageHits = (Integer)appRuleUsageHash.get(ruleCollection + ":" + rule);
                                                      if (usageHits == null) usageHits = new Integer(0);
                                                      int newUsageHits = usageHits.intValue() + 1;
                                                      appRuleUsageHash.put(ruleCollection + ":" + rule, new Integer(newUsageHits));
                                                    }
                                                    else if (category.equalsIgnoreCase("AzureFirewallNetworkRule")) {
                                                      Integer usageHits = (Integer)networkRuleUsageHash.get(ruleCollection + ":" + rule);
                                                      if (usageHits == null) usageHits = new Integer(0);
                                                      int newUsageHits = usageHits.intValue() + 1;
                                                      networkRuleUsageHash.put(ruleCollection + ":" + rule, new Integer(newUsageHits));
                                                    }
                                                  }
                                                }
                                              }
                                            }
                                          }
                                        }
                                      }
                                      // Each log measure is the number of distinct keys, not the
                                      // total hits. {A=2, B=1} gives a count of 2.
                                      if ((categoryHash != null) && (categoryHash.size() > 0))
                                      {
                                        categoryCount = categoryHash.size();
                                        this.categoryDDHash.put(firewallKey, categoryHash);
                                      }

                                      if ((operationHash != null) && (operationHash.size() > 0))
                                      {
                                        operationCount = operationHash.size();
                                        this.operationDDHash.put(firewallKey, operationHash);
                                      }
                                      if ((targetIpHash != null) && (targetIpHash.size() > 0))
                                      {
                                        targetIpCount = targetIpHash.size();
                                        this.targetIpDDHash.put(firewallKey, targetIpHash);
                                      }
                                      if ((protocolHash != null) && (protocolHash.size() > 0))
                                      {
                                        protocolCount = protocolHash.size();
                                        this.protocolDDHash.put(firewallKey, protocolHash);
                                      }
                                      if ((sourceIpHash != null) && (sourceIpHash.size() > 0))
                                      {
                                        sourceIpCount = sourceIpHash.size();
                                        this.sourceIpDDHash.put(firewallKey, sourceIpHash);
                                      }
                                      if ((allowedTargetHash != null) && (allowedTargetHash.size() > 0))
                                      {
                                        allowedTargetCount = allowedTargetHash.size();
                                        this.allowedTrgtDDHash.put(firewallKey, allowedTargetHash);
                                      }
                                      if ((deniedTargetHash != null) && (deniedTargetHash.size() > 0))
                                      {
                                        deniedTargetCount = deniedTargetHash.size();
                                        this.deniedTrgtDDHash.put(firewallKey, deniedTargetHash);
                                      }
                                      if ((actionHash != null) && (actionHash.size() > 0))
                                      {
                                        actionCount = actionHash.size();
                                        this.actionDDHash.put(firewallKey, actionHash);
                                      }
                                      if ((ruleCollHash != null) && (ruleCollHash.size() > 0))
                                      {
                                        ruleCollCount = ruleCollHash.size();
                                        this.ruleCollDDHash.put(firewallKey, ruleCollHash);
                                      }
                                      if ((appRuleUsageHash != null) && (appRuleUsageHash.size() > 0))
                                      {
                                        appRuleUsageCount = appRuleUsageHash.size();
                                        this.appRlUsgDDHash.put(firewallKey, appRuleUsageHash);
                                      }
                                      if ((networkRuleUsageHash != null) && (networkRuleUsageHash.size() > 0))
                                      {
                                        networkRuleUsageCount = networkRuleUsageHash.size();
                                        this.ntwrkRlUsgDDHash.put(firewallKey, networkRuleUsageHash);
                                      }
                                      if ((ruleHash != null) && (ruleHash.size() > 0))
                                      {
                                        ruleDDCount = ruleHash.size();
                                        this.ruleDDHash.put(firewallKey, ruleHash);
                                      }
                                      // The 22 values are positional: the ten configuration and
                                      // metric values come first, then the twelve log counts.
                                      // Inserting or moving one shifts every value after it.
                                      ArrayList measureList = new ArrayList();
                                      measureList.add(new Double(provisioningValue));
                                      measureList.add(new Double(threatIntelValue));
                                      measureList.add(new Double(ipConfigCount));
                                      measureList.add(new Double(appRuleCount));
                                      measureList.add(new Double(networkRuleCount));
                                      measureList.add(new Double(natRuleCount));
                                      measureList.add(new Double(firewallHealth));
                                      measureList.add(new Double(dataProcessed));
                                      measureList.add(new Double(throughput));
                                      measureList.add(new Double(snatPortUtilization));

                                      measureList.add(new Double(categoryCount));
                                      measureList.add(new Double(operationCount));
                                      measureList.add(new Double(protocolCount));
                                      measureList.add(new Double(sourceIpCount));
                                      measureList.add(new Double(targetIpCount));
                                      measureList.add(new Double(allowedTargetCount));
                                      measureList.add(new Double(deniedTargetCount));
                                      measureList.add(new Double(actionCount));
                                      measureList.add(new Double(ruleCollCount));
                                      measureList.add(new Double(appRuleUsageCount));
                                      measureList.add(new Double(networkRuleUsageCount));
                                      measureList.add(new Double(ruleDDCount));

                                      if (this.isDebugOn) {
                                        System.out.println("[" + this.entity + "] keyInfo--->" + firewallKey + ", measureList-->" + measureList);
                                      }
                                      // The measure list is registered under the firewall key. The
                                      // key is then remembered so that the cache pruning after the
                                      // group loop knows which firewalls exist in this
                                      // subscription.
                                      addNewMeasure(firewallKey, measureList);
                                      firewallKeys.add(firewallKey);
                                    }
                                  }
                                } }
                            }
                            else if (this.isDebugOn) {
                              System.out.println("[" + this.entity + "] jsonArr object is null. So return empty list");
                            }
                          }
                        }

                      }

                    }
                  }
                  // On the first comparison the current key list itself becomes prevVPNList.
                  if ((this.prevVPNList == null) || (this.prevVPNList.size() == 0))
                  {
                    this.prevVPNList = firewallKeys;
                  }
                  else
                  {
                    // containsAll in both directions tests set equality regardless of order. The
                    // lists are merged and pruned only when the two sets differ.
                    boolean currentHasAll = firewallKeys.containsAll(this.prevVPNList);
                    boolean previousHasAll = this.prevVPNList.containsAll(firewallKeys);
                    if ((!currentHasAll) || (!previousHasAll)) {
                      // New firewall keys are added to prevVPNList, so the list keeps growing with
                      // every key ever seen.
                      for (int keyIndex = 0; keyIndex < firewallKeys.size(); keyIndex++) {
                        String key = (String)firewallKeys.get(keyIndex);
                        if (!this.prevVPNList.contains(key)) {
                          this.prevVPNList.add(key);
                        }
                      }
                      // For keys seen earlier but absent now, the cached workspace and last lookup
                      // time are dropped, so a firewall that reappears is looked up again at once.
                      // The keys themselves stay in prevVPNList.
                      for (int keyIndex = 0; keyIndex < this.prevVPNList.size(); keyIndex++) {
                        String key = (String)this.prevVPNList.get(keyIndex);
                        if (!firewallKeys.contains(key)) {
                          workspaceURL.remove(key);
                          lastCollectedTimeHash.remove(key);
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
    } catch (Exception e) {
      // Any exception in the pass is logged with its stack trace, and the pass stops there.
      // Measures already passed to addNewMeasure are not rolled back here.
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
  }

  /**
   * Returns the first non-blank workspaceId among the diagnostic settings, trimmed. It returns
   * null when there is no "value" array or the array is empty, and an empty or blank string when
   * no setting has one; the caller treats null and blank alike.
   */
  private String parseJson4(String output)
  {
    String workspaceId = "";
    try
    {
      JsonObject root = getParsedJsonObject(output);

      if ((root == null) || (!root.has("value"))) {
        return null;
      }
      JsonArray jsonArray = (JsonArray)root.get("value");
      if ((jsonArray == null) || (jsonArray.size() == 0)) {
        return null;
      }
      int count = jsonArray.size();
      for (int j = 0; j < count; j++) {
        JsonObject setting = (JsonObject)jsonArray.get(j);
        if ((setting != null) && (setting.has("properties"))) {
          // The cast requires "properties" to be a JSON object. Anything else throws, and the
          // catch below then logs it and returns the current workspaceId.
          JsonObject settingProps = (JsonObject)setting.get("properties");
          if ((settingProps != null) && (settingProps.has("workspaceId"))) {
            workspaceId = replace(settingProps.get("workspaceId").toString(), "\"", "");
            if ((workspaceId != null) && (workspaceId.trim().length() > 0)) {
              workspaceId = workspaceId.trim();
              return workspaceId;
            }
          }
        }
      }
    } catch (Exception e) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
    return workspaceId;
  }

  /**
   * Runs one Log Analytics query against the workspace and hands the reply to parseWvdQueryOutput,
   * whose only effect used here is to fill firewallDataHash.
   */
  private void getWebSpaceLogData(String workspaceId)
  {
    try
    {
      // The workspace id is used as the base of the query path.
      String queryUrl = workspaceId.trim() + "/query?api-version=2017-10-01";
      // The query covers the last five minutes of firewall diagnostics. Its projected column order
      // (TimeGenerated, ResourceId, Category, Resource, ResourceType, OperationName, msg_s,
      // ResourceGroup, SubscriptionId) is what parseWvdQueryOutput reads by index.
      StringEntity queryEntity = new StringEntity("{ \"query\" : \" AzureDiagnostics | where TimeGenerated > ago(5m) | where ResourceType == 'AZUREFIREWALLS' | project TimeGenerated, ResourceId, Category, Resource, ResourceType, OperationName, msg_s, ResourceGroup, SubscriptionId\"}");

      String diagOutput = executeHttpCmdForWVD(queryUrl, queryEntity);
      if (this.isDebugOn) {
        System.out.println("[AzrFireWallTest] wUrl =>" + queryUrl + " firewallDiagOutput --->" + diagOutput);
      }
      if ((diagOutput != null) && (diagOutput.trim().length() > 0)) {
        parseWvdQueryOutput(diagOutput);
      }
    } catch (Exception e) {
      e.printStackTrace();
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
  }

  /**
   * Turns each row of the query's PrimaryResult table into a 12-field record and appends it to
   * firewallDataHash under a subscription:group:resource key. The records are read back later by
   * computeMeasures.
   */
  private ArrayList parseWvdQueryOutput(String output)
  {
    ArrayList result = new ArrayList();
    try {
      JsonObject root = (JsonObject)new JsonParser().parse(output);

      if ((root != null) && (root.has("tables"))) {
        JsonArray tables = (JsonArray)root.get("tables");
        if ((tables != null) && 
          (tables.size() != 0)) {
          int tableCount = tables.size();
          for (int j = 0; j < tableCount; j++) {
            JsonObject table = (JsonObject)tables.get(j);
            // Only the table named PrimaryResult is read, and tables without a name are skipped.
            if ((table == null) || (!table.has("name"))) continue;
            String tableName = replace(table.get("name").toString(), "\"", "");
            if ((tableName == null) || 
              (!tableName.trim().equalsIgnoreCase("PrimaryResult"))) continue;
            JsonArray columns = (JsonArray)table.get("columns");
            if ((columns != null) && 
              (columns.size() != 0)) {
              JsonArray rows = (JsonArray)table.get("rows");
              if ((rows != null) && 
                (rows.size() != 0)) { int rowCount = rows.size();
                for (int m = 0; m < rowCount; m++) {
                  JsonArray row = (JsonArray)rows.get(m);
                  // Cells are read by position to match the projected column order: index 2 is the
                  // category, 3 the resource, 5 the operation, 6 the message, 7 the resource group
                  // and 8 the subscription id. Rows with fewer than 9 cells are skipped.
                  if ((row != null) && 
                    (row.size() >= 9)) {
                    String timeGenerated = replace(row.get(0).toString(), "\"", "");
                    replace(row.get(1).toString(), "\"", "");
                    String category = replace(row.get(2).toString(), "\"", "");
                    String resource = replace(row.get(3).toString(), "\"", "");
                    replace(row.get(4).toString(), "\"", "");
                    String operationName = replace(row.get(5).toString(), "\"", "");
                    String message = replace(row.get(6).toString(), "\"", "");
                    String resourceGroup = replace(row.get(7).toString(), "\"", "");
                    String subscriptionId = replace(row.get(8).toString(), "\"", "");
                    String protocol = "";
                    String sourceIp = "";
                    String sourcePort = "";
                    String targetIp = "";
                    String targetPort = "";
                    String action = "";
                    String ruleCollection = "";
                    String rule = "";
                    // Rows with a blank message or resource are dropped. A message without
                    // "request from" still yields a record, with only the time, category, resource
                    // and operation filled.
                    if ((message != null) && (message.trim().length() != 0) && 
                      (resource != null) && (resource.trim().length() != 0))
                    {
                      // Splits the message into protocol, source, target, action and rule parts
                      int fromIndex = message.indexOf("request from");
                      if (fromIndex >= 0) {
                        protocol = message.substring(0, fromIndex);
                        // 12 is the length of "request from", so the remainder starts right after
                        // it.
                        String remainder = message.substring(fromIndex + 12).trim();

                        // The source part ends at the first "to" in the remainder. remainder is
                        // already trimmed here, so the index also fits remainder.trim().
                        int toIndex = remainder.indexOf("to");
                        if (toIndex > -1) {
                          String sourcePart = remainder.trim().substring(0, toIndex);
                          int sourceColonIndex = sourcePart.indexOf(":");
                          if (sourceColonIndex > -1) {
                            sourceIp = sourcePart.substring(0, sourceColonIndex);
                            sourcePort = sourcePart.substring(sourceColonIndex + 1);
                          }
                          else {
                            sourceIp = sourcePart.trim();
                            if (sourceIp.endsWith("."))
                              sourceIp = sourceIp.substring(0, sourceIp.length() - 1);
                          }
                          // 2 is the length of "to". The text after it holds the target and the
                          // action.
                          remainder = remainder.substring(toIndex + 2).trim();
                        }
                        int actionIndex = remainder.indexOf("Action:");
                        if (actionIndex > -1) {
                          // The target part ends at "Action:", and trailing dots are trimmed from
                          // the IP and the port: "443." becomes "443".
                          String targetPart = remainder.trim().substring(0, actionIndex);
                          int targetColonIndex = targetPart.indexOf(":");
                          if (targetColonIndex > -1) {
                            targetIp = targetPart.substring(0, targetColonIndex).trim();
                            if (targetIp.endsWith("."))
                              targetIp = targetIp.substring(0, targetIp.length() - 1);
                            targetPort = targetPart.substring(targetColonIndex + 1).trim();
                            if (targetPort.endsWith("."))
                              targetPort = targetPort.substring(0, targetPort.length() - 1); 
                          }
                          else { targetIp = targetPart.trim();
                            if (targetIp.endsWith(".")) {
                              targetIp = targetIp.substring(0, targetIp.length() - 1);
                            }
                          }

                          // 7 is the length of "Action:". What remains is the action followed by
                          // the optional collection and rule.
                          remainder = remainder.substring(actionIndex + 7).trim();
                        }
                        // The remainder is split on every dot. "Deny. Coll1. Rule1" gives [Deny,
                        // Coll1, Rule1], while "Allow." gives [Allow, ""], so only the action is
                        // set.
                        ArrayList actionTokens = myTokenizer(remainder, ".");
                        if (actionTokens.size() > 0) {
                          action = ((String)actionTokens.get(0)).trim();
                          // The collection and rule are taken only when at least three tokens
                          // exist.
                          if (actionTokens.size() >= 3) {
                            ruleCollection = ((String)actionTokens.get(1)).trim();
                            rule = ((String)actionTokens.get(2)).trim();
                          }
                        }
                      }

                      // The field order must match the indexes computeMeasures reads: time,
                      // category, resource, operation, protocol, source IP, source port, target
                      // IP, target port, action, collection, rule.
                      String record = timeGenerated + "~!~" + category + "~!~" + resource + "~!~" + operationName + "~!~" + protocol + "~!~" + sourceIp + "~!~" + sourcePort + "~!~" + targetIp + "~!~" + targetPort + "~!~" + action + "~!~" + ruleCollection + "~!~" + rule;

                      // The key comes from the log's own columns, and it must equal
                      // computeMeasures' logKey for the counts to reach the firewall.
                      String key = subscriptionId + ":" + resourceGroup + ":" + resource;
                      if (this.withoutSubscriptionID) {
                        key = resourceGroup + ":" + resource;
                      }
                      // Records are appended, not replaced, so several rows for one firewall
                      // accumulate in one list until the next pass resets the table.
                      ArrayList entries = (ArrayList)this.firewallDataHash.get(key);
                      if (entries == null) {
                        entries = new ArrayList();
                      }
                      entries.add(record);
                      this.firewallDataHash.put(key, entries);
                    }
                  }
                }
              }
            }
          }
        }
      }
    } catch (Exception e) {
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
    if (this.isDebugOn) {
      System.out.println("[" + this.entity + "] firewallDataHash --->" + this.firewallDataHash);
    }
    return result;
  }

  /**
   * Reduces a metrics reply to six strings in fixed order: application rule hits, network rule
   * hits, firewall health, data processed, throughput and SNAT port utilization. Metrics that are
   * absent stay empty strings.
   */
  private ArrayList parseJson3(String output)
  {
    ArrayList metricList = new ArrayList();
    try
    {
      JsonObject root = getParsedJsonObject(output);

      // A reply without a usable "value" array gives null, which the caller treats as no metrics.
      if ((root == null) || (!root.has("value"))) {
        return null;
      }
      JsonArray values = (JsonArray)root.get("value");
      if ((values == null) || (values.size() == 0)) {
        return null;
      }
      int valueCount = values.size();
      String applicationRuleHit = "";
      String networkRuleHit = "";
      String throughput = "";
      String dataProcessed = "";
      String firewallHealth = "";
      String snatPortUtilization = "";
      for (int m = 0; m < valueCount; m++) {
        JsonObject metricObject = (JsonObject)values.get(m);
        if (metricObject != null) {
          JsonElement nameElement = null;
          if (metricObject.has("name")) {
            nameElement = metricObject.get("name");
          }
          if (nameElement != null) {
            JsonObject nameObject = nameElement.getAsJsonObject();
            if (nameObject != null) {
              String metricName = "";

              if (nameObject.has("value")) {
                metricName = replace(nameObject.get("value").toString(), "\"", "");
              }

              JsonArray dataArray = null;
              if (metricObject.has("data")) {
                dataArray = (JsonArray)metricObject.get("data");
              }
              // Any metric with no data points makes the whole result null. The caller then keeps
              // all metric measures at 0, even if other metrics had values.
              if ((dataArray == null) || (dataArray.size() == 0)) {
                return null;
              }

              int dataCount = dataArray.size();
              for (int n = 0; n < dataCount; n++) {
                JsonObject dataPoint = (JsonObject)dataArray.get(n);
                if (dataPoint != null) {
                  // Both values default to "0.0", so a point lacking "total" still counts as 0.0.
                  // Only a present but empty total is skipped.
                  String total = "0.0";
                  String average = "0.0";

                  if (dataPoint.has("total")) {
                    total = replace(dataPoint.get("total").toString(), "\"", "");
                  }

                  if (dataPoint.has("average")) {
                    average = replace(dataPoint.get("average").toString(), "\"", "");
                  }

                  if ((total == null) || (total.length() == 0)) {
                    continue;
                  }

                  // Hit counts and data processed use the total, while health, SNAT utilization
                  // and throughput use the average. Later points overwrite earlier ones, so with
                  // totals 100 then 150 the result is 150.
                  if (metricName.equalsIgnoreCase("ApplicationRuleHit"))
                    applicationRuleHit = total;
                  else if (metricName.equalsIgnoreCase("DataProcessed"))
                    dataProcessed = total;
                  else if (metricName.equalsIgnoreCase("FirewallHealth"))
                    firewallHealth = average;
                  else if (metricName.equalsIgnoreCase("NetworkRuleHit"))
                    networkRuleHit = total;
                  else if (metricName.equalsIgnoreCase("SNATPortUtilization"))
                    snatPortUtilization = average;
                  else if (metricName.equalsIgnoreCase("Throughput"))
                    throughput = average;
                }
              }
            }
          }
        }
      }
      // The order here is what the caller indexes by position. If an exception stops the loop,
      // fewer than six entries are returned and the caller's size check drops them all.
      metricList.add(applicationRuleHit);
      metricList.add(networkRuleHit);
      metricList.add(firewallHealth);
      metricList.add(dataProcessed);
      metricList.add(throughput);
      metricList.add(snatPortUtilization);
    } catch (Exception e) {
      e.printStackTrace();
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
    if (this.isDebugOn) {
      System.out.println("[" + this.entity + "]recMetricList-->" + metricList);
    }
    return metricList;
  }

  /**
   * Builds an eight-field "~!~" string from a public IP resource: address, version, idle timeout,
   * allocation method, SKU name, SKU tier, resource GUID and location. It returns an empty string
   * when a required part is missing, and the caller then adds no IP row.
   */
  private String getParsedPublicIpOut(String output)
  {
    String result = "";
    try {
      JsonObject root = getParsedJsonObject(output);

      if ((root != null) && (root.has("id"))) {
        // location, ipAddress, publicIPAddressVersion, publicIPAllocationMethod and
        // idleTimeoutInMinutes are all read with get(...).toString(). A missing one throws, the
        // catch logs it, and the method returns an empty result.
        String location = replace(root.get("location").toString(), "\"", "");
        JsonElement propertiesElement = root.get("properties");
        if ((propertiesElement != null) && (propertiesElement.isJsonObject())) {
          JsonObject properties = propertiesElement.getAsJsonObject();
          if ((properties != null) && (properties.has("resourceGuid"))) {
            String resourceGuid = replace(properties.get("resourceGuid").toString(), "\"", "");

            String ipAddress = replace(properties.get("ipAddress").toString(), "\"", "");

            String ipVersion = replace(properties.get("publicIPAddressVersion").toString(), "\"", "");

            String allocationMethod = replace(properties.get("publicIPAllocationMethod").toString(), "\"", "");

            String idleTimeout = replace(properties.get("idleTimeoutInMinutes").toString(), "\"", "");

            // The result is built only when "sku" is an object. Without it the method returns an
            // empty string, even if the other properties were read.
            JsonElement skuElement = root.get("sku");
            if ((skuElement != null) && (skuElement.isJsonObject())) {
              // The SKU default keeps two fields, "-" and "-", so the row length stays at eight
              // when the name is absent or blank.
              String skuInfo = "-~!~-";
              JsonObject skuObject = skuElement.getAsJsonObject();
              if ((skuObject != null) && (skuObject.has("name"))) {
                String skuName = replace(skuObject.get("name").toString(), "\"", "");
                String skuTier = replace(skuObject.get("tier").toString(), "\"", "");
                if ((skuName != null) && (skuName.trim().length() != 0)) {
                  skuInfo = skuName + "~!~" + skuTier;
                }
              }
              result = ipAddress + "~!~" + ipVersion + "~!~" + idleTimeout + "~!~" + allocationMethod + "~!~" + skuInfo + "~!~" + resourceGuid + "~!~" + location;
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
    return result;
  }

  /**
   * Builds the URL-encoded $filter for the metrics call: six metric names, Total or Average
   * aggregation, one-minute grain, over a window from four to two minutes before now in UTC.
   */
  private String getFilter() {
    String filter = "";
    try {
      new Date();
      TimeZone utc = TimeZone.getTimeZone("UTC");
      // The timestamps are ISO-8601 with milliseconds and a literal Z, and they are formatted in
      // UTC to match that suffix.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
      format.setTimeZone(utc);
      Calendar endCalendar = Calendar.getInstance(utc);
      // Calendar field 12 is Calendar.MINUTE, so the end time is two minutes back. At
      // 10:00:30.000Z the window runs from 09:56:30.000Z to 09:58:30.000Z.
      endCalendar.add(12, -2);

      String endTime = format.format(endCalendar.getTime());
      Calendar startCalendar = Calendar.getInstance(utc);
      startCalendar.add(12, -4);
      String startTime = format.format(startCalendar.getTime());

      filter = "(name.value eq 'ApplicationRuleHit' or name.value eq 'DataProcessed' or name.value eq 'FirewallHealth' or name.value eq 'NetworkRuleHit' or name.value eq 'SNATPortUtilization' or name.value eq 'Throughput') and (aggregationType eq 'Total' or aggregationType eq 'Average' ) and timeGrain eq duration'PT1M' and startTime eq " + startTime + " and endTime eq " + endTime;
      // The filter is encoded as UTF-8 because it goes into a query string. URLEncoder turns
      // spaces into "+" and escapes the quotes and colons.
      filter = URLEncoder.encode(filter, "UTF-8");

    }
    catch (Exception e)
    {
      e.printStackTrace();
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      logToErrorFile(this.entity, "Error", stackTrace);
    }
    if (this.isDebugOn) {
      System.out.println("[" + this.entity + "]filter-->" + filter);
    }
    // The result is empty only if an exception stops the method before the filter text is
    // assigned.
    return filter;
  }

  /**
   * Splits on every occurrence of the literal delimiter and trims each piece. "a~!~~!~b" gives [a,
   * "", b], "a." with "." gives [a, ""], and text without the delimiter gives one token.
   */
  @Override
  public ArrayList myTokenizer(String text, String delimiter)
  {
    // Null or empty text gives an empty list, so callers can check size without a null check.
    if ((text == null) || (text.length() == 0))
      return new ArrayList();
    ArrayList tokens = new ArrayList();
    int index = 0;
    int start = 0;
    try
    {
      index = text.indexOf(delimiter);
      while (index >= 0) {
        tokens.add(text.substring(start, index).trim());
        start = index + delimiter.length();
        index = text.indexOf(delimiter, start);
      }
      // The text after the last delimiter is always added, which is why a trailing delimiter
      // yields an empty final token.
      tokens.add(text.substring(start).trim());
    }
    catch (Exception e)
    {
      String stackTrace = EgInstallInfo.getStackTraceAsString(e);
      System.err.println("[CtxXcXAEuemTest_DD] error message ->" + stackTrace);
    }
    return tokens;
  }

  /**
   * Entry point for running one collection pass directly from the command line.
   */
  public static void main(String[] args)
  {
    AzrFireWallTest test = new AzrFireWallTest(args);
    // The params table is empty because computeMeasures builds everything from the configured
    // subscriptions and does not read it.
    test.computeMeasures(new Hashtable());
  }
}
