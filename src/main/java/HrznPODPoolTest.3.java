/*
 * Builds session lists, RDS server and machine inventories, and entitled-user lists from data held
 * by the base class or fetched through its POST helper. getTotalSessions parses '#'-separated
 * session entries for one pool and files each formatted "~!~" record into the instance lists by
 * protocol and by client type and state. GetRDSServerDetails and GetMachineViewDetails turn JSON
 * summary tables cached in NewMeasureHash, keyed by view name plus reportingName, into Hashtables
 * of "~!~" records grouped by farm or by desktop name. GetMachineViewDetails also issues one extra
 * request per machine. GetEntUsers and GetGlobalEntUsers query entitled users for an id. Each
 * method catches its own failures and then returns or keeps what it collected so far.
 */
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Relies on members inherited from VMwareHrznPodBase: entity, reportingName, isDebugOn,
 * NewMeasureHash, and the JSON, request, replace and logging helpers. The list fields are instance
 * state that builds up across calls.
 */
public class HrznPODPoolTest extends VMwareHrznPodBase {

    /**
     * Session records for desktop sessions in state connected. getTotalSessions only appends, and
     * no method in this class clears this or the other lists, so records from earlier calls stay.
     */
    private ArrayList activeDesktop = new ArrayList();

    /**
     * Desktop sessions whose state is disconnected; desktop sessions in any other state land in
     * neither desktop list.
     */
    private ArrayList inActiveDesktop = new ArrayList();

    /**
     * Application sessions in state connected, matched ignoring case.
     */
    private ArrayList activeApp = new ArrayList();

    /**
     * Application sessions in state disconnected.
     */
    private ArrayList inActiveApp = new ArrayList();

    /**
     * Records whose trimmed protocol equals PCOIP, ignoring case. For a disconnected session the
     * protocol may come from the shared-session map instead of the entry itself.
     */
    private ArrayList pcoipSession = new ArrayList();

    /**
     * Records whose protocol is BLAST, ignoring case.
     */
    private ArrayList blastSession = new ArrayList();

    /**
     * Records whose protocol is RDP. A record with any other protocol is kept only in
     * totRemote_list.
     */
    private ArrayList rdpSession = new ArrayList();

    /**
     * Each record that gets past the token check and the duration parse, whatever its protocol,
     * state or client type. The protocol lists and the client/state lists are subsets of it.
     */
    private ArrayList totRemote_list = new ArrayList();

    /**
     * Turns a parsed login time in epoch milliseconds into the display string stored in each
     * record.
     */
    public EgDateInfo dateInfo = new EgDateInfo();

    /**
     * SimpleDateFormat pattern for the login-time field. getTotalSessions rewrites it in place, so
     * the rewritten pattern carries over to later entries and later calls.
     */
    private String DateFormtStr = "";

    /**
     * Collects the session entries listed under the given pool name in totalSessionHT, whose
     * values are lists of '#'-separated strings, and appends each formatted record to the instance
     * lists. typeOfSession sets the ninth field of the record. sharedSessProtocolHT maps a session
     * id to the protocol to report for a disconnected session. pool must not be null: a null pool
     * throws inside the try, and the exception is logged like any other failure.
     */
    private void getTotalSessions(String pool, Hashtable totalSessionHT,
                                  String typeOfSession, Hashtable sharedSessProtocolHT) {
        try {
            // A null or empty table leaves every list unchanged.
            if (totalSessionHT != null && totalSessionHT.size() > 0) {

                Enumeration e = totalSessionHT.keys();
                while (e.hasMoreElements()) {
                    String pool_name = (String) e.nextElement();
                    // Blank keys are skipped. Other keys are trimmed before the comparison with
                    // pool, and the trimmed key is the one passed to get.
                    if (pool_name == null || pool_name.length() == 0) {
                        continue;
                    } else {
                        pool_name = pool_name.trim();
                    }
                    // Pool names compare ignoring case, so 'Pool1' and 'POOL1' both match. If more
                    // than one key matches, each of them contributes its entries.
                    if (pool.equalsIgnoreCase(pool_name)) {
                        ArrayList sessionlist = (ArrayList) totalSessionHT.get(pool_name);
                        if (sessionlist == null || sessionlist.size() == 0) {
                            continue;
                        } else {
                            int size = sessionlist.size();
                            for (int i = 0; i < size; i++) {

                                String total = (String) sessionlist.get(i);
                                if (total == null || total.trim().length() == 0) {
                                    continue;
                                } else {
                                    total = total.trim();
                                }
                                // StringTokenizer drops empty tokens, so an empty field as in
                                // 'a##b' collapses and shifts every later field one place left.
                                // Entries with fewer than ten non-empty tokens are reported on
                                // stdout and skipped, and tokens past the tenth are ignored.
                                StringTokenizer tokens = new StringTokenizer(total, "#");
                                if (tokens.countTokens() < 10) {
                                    System.out.println("[ " + entity + ":" + reportingName + " ] " +
                                            "[getTotalSessions] token count is less than 10. so it will continue for the line =>" + total);
                                    continue;
                                }
                                // Fields are read by fixed position: session id, user, login time,
                                // client address, duration in milliseconds, an unused field,
                                // state, protocol, client type, and a session reference that
                                // carries an id after 'Session/'.
                                String sessionid = tokens.nextToken();
                                String userName = tokens.nextToken();
                                String loginTime = tokens.nextToken();
                                String clientAddress = tokens.nextToken();
                                String duration = tokens.nextToken();
                                // the sixth field is not used
                                tokens.nextToken();
                                String state = tokens.nextToken();
                                String session_protocol = tokens.nextToken();
                                String clientType = tokens.nextToken();
                                String sessionWithPoolName = tokens.nextToken();
                                // hostName is the trimmed client address, or N/A when that address
                                // is blank. No name lookup takes place.
                                String hostName = "N/A";
                                try {
                                    if (clientAddress != null && clientAddress.trim().length() > 0) {
                                        clientAddress = clientAddress.trim();
                                        hostName = clientAddress;
                                    }
                                } catch (Exception nhex) {
                                    System.err.println("[" + entity + ":" + reportingName + "] " +
                                            "host name is not resolved for this addredd =>" + hostName);
                                }
                                if (isDebugOn) {
                                    System.out.println("[" + entity + ":" + reportingName + "] DateFormtStr =>" + DateFormtStr);
                                }
                                // The pattern is split on whitespace. With three or more tokens,
                                // only the first three are kept, and a third token of t or tt
                                // becomes SimpleDateFormat's am/pm letter a. For example,
                                // 'MM/dd/yyyy hh:mm tt' becomes 'MM/dd/yyyy hh:mm a'. The rewrite
                                // is stable, because a later pass leaves a as it is. With fewer
                                // than three tokens, the pattern is used unchanged.
                                StringTokenizer dateTokens = new StringTokenizer(DateFormtStr);
                                if (dateTokens.countTokens() >= 3) {
                                    String tk1 = dateTokens.nextToken();
                                    String tk2 = dateTokens.nextToken();
                                    String tk3 = dateTokens.nextToken();

                                    if (tk3 != null && tk3.trim().length() > 0) {
                                        tk3 = tk3.trim();
                                        // map the "tt"/"t" AM/PM marker to SimpleDateFormat's "a"
                                        if (tk3.equalsIgnoreCase("tt") || tk3.equalsIgnoreCase("t")) {
                                            tk3 = "a";
                                        }
                                        DateFormtStr = tk1 + " " + tk2 + " " + tk3;
                                    } else {
                                        DateFormtStr = tk1 + " " + tk2;
                                    }
                                }
                                // A new SimpleDateFormat is built for each entry. When parsing
                                // fails, the raw login time text goes into the record unchanged
                                // and the entry is still kept.
                                try {
                                    Date dd = (new SimpleDateFormat(DateFormtStr)).parse(loginTime);
                                    long logintime_long = dd.getTime();
                                    loginTime = dateInfo.egetDate(logintime_long);
                                } catch (Exception dex) {
                                    // keep the login time as received
                                }
                                // The duration is whole milliseconds cut down to whole minutes,
                                // then split into hours and minutes. For example, 5400000 gives 90
                                // minutes, shown as '1 hours 30 minutes'. A whitespace-only field
                                // keeps '-'. A non-numeric value throws NumberFormatException,
                                // which the outer catch logs, so this entry and every later entry
                                // in this call are dropped.
                                String session_duration = "-";
                                if (duration != null && duration.trim().length() > 0) {
                                    long session_time_minute = Long.parseLong(duration) / 1000 / 60;
                                    long hours = session_time_minute / 60;
                                    long mins = session_time_minute % 60;
                                    session_duration = hours + " hours " + mins + " minutes";
                                }
                                // On the first entry, typeOfSession is normalized to RDS (for RDS
                                // or TerminalService, in any case) or to '-'. Later entries reuse
                                // that result, because both values map to themselves.
                                if (typeOfSession != null && typeOfSession.trim().length() > 0) {
                                    typeOfSession = typeOfSession.trim();
                                    if (typeOfSession.equalsIgnoreCase("RDS") || typeOfSession.equalsIgnoreCase("TerminalService")) {
                                        typeOfSession = "RDS";
                                    } else {
                                        typeOfSession = "-";
                                    }
                                } else {
                                    typeOfSession = "-";
                                }
                                // sesid is the text after the first slash when the reference
                                // contains 'Session/'; for example, 'Session/42' gives '42'.
                                // Otherwise it stays unknown.
                                String sesid = "unknown";
                                if (sessionWithPoolName != null && sessionWithPoolName.trim().length() > 0) {
                                    sessionWithPoolName = sessionWithPoolName.trim();
                                    if (sessionWithPoolName.indexOf("Session/") > -1) {
                                        sesid = sessionWithPoolName.substring(sessionWithPoolName.indexOf("/") + 1);
                                    }
                                }
                                // Only disconnected sessions take their protocol from
                                // sharedSessProtocolHT, looked up by sesid. Connected sessions,
                                // and ids missing from that map, keep the protocol from the entry.
                                // The state is trimmed here only when that map is non-null.
                                if (state != null && state.trim().length() > 0) {
                                    if (sharedSessProtocolHT != null) {
                                        state = state.trim();
                                        if (state.equalsIgnoreCase("disconnected")) {
                                            if (sharedSessProtocolHT.containsKey(sesid)) {
                                                session_protocol = (String) sharedSessProtocolHT.get(sesid);
                                            }
                                        }
                                    }
                                }
                                // Record layout, separated by '~!~' in this order: user, session
                                // id, login time, client address, duration text, state, protocol,
                                // host name, session type, and the id taken from the reference.
                                // The second field is the entry's own first token.
                                String detailedsession = userName + "~!~" + sessionid + "~!~" +
                                        loginTime + "~!~" + clientAddress + "~!~" + session_duration + "~!~" +
                                        state + "~!~" + session_protocol + "~!~" + hostName + "~!~" + typeOfSession + "~!~" + sesid;
                                // The record is added before the classification below, so
                                // totRemote_list holds it even when its protocol and client type
                                // match nothing.
                                totRemote_list.add(detailedsession);
                                // A record goes to at most one protocol list, chosen by a
                                // case-insensitive match on the trimmed protocol.
                                if (session_protocol != null && session_protocol.trim().length() > 0) {
                                    session_protocol = session_protocol.trim();
                                    if (session_protocol.equalsIgnoreCase("PCOIP")) {
                                        pcoipSession.add(detailedsession);
                                    } else if (session_protocol.equalsIgnoreCase("BLAST")) {
                                        blastSession.add(detailedsession);
                                    } else if (session_protocol.equalsIgnoreCase("RDP")) {
                                        rdpSession.add(detailedsession);
                                    }
                                }
                                // Client type desktop or application, combined with state
                                // connected or disconnected, picks one of four lists. Any other
                                // pairing leaves the record only in totRemote_list and possibly in
                                // one protocol list.
                                if (clientType != null && clientType.trim().length() > 0
                                        && state != null && state.trim().length() > 0) {
                                    clientType = clientType.trim();
                                    if (clientType.equalsIgnoreCase("desktop")) {
                                        if (state.equalsIgnoreCase("connected")) {
                                            activeDesktop.add(detailedsession);
                                        } else if (state.equalsIgnoreCase("disconnected")) {
                                            inActiveDesktop.add(detailedsession);
                                        }
                                    } else if (clientType.equalsIgnoreCase("application")) {
                                        if (state.equalsIgnoreCase("connected")) {
                                            activeApp.add(detailedsession);
                                        } else if (state.equalsIgnoreCase("disconnected")) {
                                            inActiveApp.add(detailedsession);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception ends the whole scan. Records added before it stay in the lists, and
            // the stack trace goes to the error log under entity:reportingName.
            String trace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity + ":" + reportingName, trace);
        }

    }


    /**
     * Builds a map from farm to the list of RDS server records in it. It reads the
     * RDSServerSummaryView JSON cached in NewMeasureHash under the view name, a colon and
     * reportingName. Each record is
     * farmName~!~name~!~status~!~operatingSystem~!~agentVersion~!~agentBuildNumber. The map is
     * empty when the table is absent, blank or unparsable, and partial when a later element
     * throws.
     */
    private Hashtable GetRDSServerDetails() {
        Hashtable RDSServerDetailHT = new Hashtable();
        try {

            if (NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("RDSServerSummaryView" + ":" + reportingName)) {
                System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table is empty. so it will return !!!");
                return RDSServerDetailHT;
            }
            String RDSServerStr = (String) NewMeasureHash.get("RDSServerSummaryView" + ":" + reportingName);
            if (RDSServerStr == null || RDSServerStr.length() == 0) {
                System.out.println("[" + entity + "] [" + reportingName + "] RDSServerSummaryView table string is empty. so it will return !!!");
                return RDSServerDetailHT;
            }
            JsonObject jsonobj = null;
            // A null from getParsedJsonObject, or a missing results member, ends the method with
            // an empty map.
            jsonobj = getParsedJsonObject(RDSServerStr.trim());
            if (jsonobj == null) {
                return RDSServerDetailHT;
            }
            JsonArray jsonArray1 = null;
            if (jsonobj.has("results")) {
                jsonArray1 = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray1 == null) {
                return RDSServerDetailHT;
            }
            int size = jsonArray1.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String name = "";
                String farm = "";
                String farmName = "";
                String status = "";
                String operatingSystem = "";
                String agentVersion = "";
                String agentBuildNumber = "";
                // Each element of results is cast to JsonObject. An element of another JSON type
                // throws ClassCastException, which ends the loop through the outer catch.
                JsonObject jsonobj1 = (JsonObject) jsonArray1.get(i);
                if (jsonobj1 == null) {
                    continue;
                } else {
                    if (jsonobj1.has("id")) {
                        // Gson's toString renders a string value with its surrounding double
                        // quotes, so each value goes through replace with the quote character.
                        // Numbers and booleans come out without quotes.
                        id = jsonobj1.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    // A missing sub-object (base, summaryData, runtimeData or agentData) leaves
                    // its fields at the empty default, because JsonObject.get returns null for an
                    // absent member.
                    JsonObject jsonobj2 = (JsonObject) jsonobj1.get("base");
                    if (jsonobj2 != null) {
                        if (jsonobj2.has("name")) {
                            name = jsonobj2.get("name").toString();
                            name = replace(name, "\"", "");
                        }
                        if (jsonobj2.has("farm")) {
                            farm = jsonobj2.get("farm").toString();
                            farm = replace(farm, "\"", "");
                        }
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj1.get("summaryData");
                    if (jsonobj3 != null) {
                        if (jsonobj3.has("farmName")) {
                            farmName = jsonobj3.get("farmName").toString();
                            farmName = replace(farmName, "\"", "");
                        }
                    }
                    JsonObject jsonobj4 = (JsonObject) jsonobj1.get("runtimeData");
                    if (jsonobj4 != null) {
                        if (jsonobj4.has("status")) {
                            status = jsonobj4.get("status").toString();
                            status = replace(status, "\"", "");
                        }
                    }
                    JsonObject jsonobj5 = (JsonObject) jsonobj1.get("agentData");
                    if (jsonobj5 != null) {
                        if (jsonobj5.has("operatingSystem")) {
                            operatingSystem = jsonobj5.get("operatingSystem").toString();
                            operatingSystem = replace(operatingSystem, "\"", "");
                        }
                        if (jsonobj5.has("agentVersion")) {
                            agentVersion = jsonobj5.get("agentVersion").toString();
                            agentVersion = replace(agentVersion, "\"", "");
                        }
                        if (jsonobj5.has("agentBuildNumber")) {
                            agentBuildNumber = jsonobj5.get("agentBuildNumber").toString();
                            agentBuildNumber = replace(agentBuildNumber, "\"", "");
                        }
                    }

                    String RDSServerDetailStr = farmName + "~!~" + name + "~!~" + status + "~!~" +
                            operatingSystem + "~!~" + agentVersion + "~!~" + agentBuildNumber;
                    // Servers are grouped by the farm value from base, while the record stores
                    // farmName from summaryData. Servers of one farm share one list in the order
                    // results lists them.
                    if (RDSServerDetailHT != null && RDSServerDetailHT.containsKey(farm)) {
                        ArrayList RDSList = (ArrayList) RDSServerDetailHT.get(farm);
                        if (RDSList == null) {
                            RDSList = new ArrayList();
                        }
                        RDSList.add(RDSServerDetailStr);
                        RDSServerDetailHT.put(farm, RDSList);
                    } else {
                        ArrayList RDSList = new ArrayList();
                        RDSList.add(RDSServerDetailStr);
                        RDSServerDetailHT.put(farm, RDSList);
                    }
                }
            }
        } catch (Exception ex) {
            // A failure prints a stack trace, and the map built so far is returned.
            ex.printStackTrace();
        }
        return RDSServerDetailHT;
    }

    /**
     * Returns the display names of users or groups entitled to resourceId. It posts an
     * EntitledUserOrGroupLocalSummaryView query and reads base.longDisplayName from each result.
     * Names keep the order of results and are not de-duplicated. Results without base or
     * longDisplayName add nothing. An empty response, a missing results array or any exception
     * yields the list gathered so far, which may be empty.
     */
    private ArrayList GetEntUsers(String resourceId) {

        ArrayList userList = new ArrayList();
        try {

            String entitledUserOrGroupLocalSummaryView = "EntitledUserOrGroupLocalSummaryView";
            // The view name is passed twice, once as a literal and once through the local
            // variable, followed by resourceId.
            String response = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create",
                    "EntitledUserOrGroupLocalSummaryView",
                    entitledUserOrGroupLocalSummaryView, resourceId);
            if (response == null || response.trim().length() == 0) {
                return userList;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(response.trim());
            if (jsonobj == null) {
                return userList;
            }
            JsonArray jsonArray = null;
            if (jsonobj.has("results")) {
                jsonArray = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray == null) {
                return userList;
            }
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String userName = "";
                JsonObject jsonobj2 = (JsonObject) jsonArray.get(i);
                if (jsonobj2 == null) {
                    continue;
                } else {
                    if (jsonobj2.has("id")) {
                        id = jsonobj2.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj2.get("base");
                    if (jsonobj3 != null) {
                        if (jsonobj3.has("longDisplayName")) {
                            userName = jsonobj3.get("longDisplayName").toString();
                            userName = replace(userName, "\"", "");
                            // A blank name still counts and is recorded as Unknown, so the list
                            // length equals the number of results that carry a longDisplayName.
                            if (userName == null || userName.trim().length() == 0) {
                                userName = "Unknown";
                            }
                            userList.add(userName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return userList;
    }

    /**
     * Follows the same flow as GetEntUsers, but queries EntitledUserOrGroupGlobalSummaryView for
     * appId. The handling of empty input and the Unknown substitution are the same.
     */
    private ArrayList GetGlobalEntUsers(String appId) {

        ArrayList userList = new ArrayList();
        try {
            String entitledUserOrGroupGlobalSummaryView = "EntitledUserOrGroupGlobalSummaryView";
            String response = getResponseForPostRequest("/view-vlsi/rest/v1/queryservice/create",
                    "EntitledUserOrGroupGlobalSummaryView",
                    entitledUserOrGroupGlobalSummaryView, appId);
            if (response == null || response.trim().length() == 0) {
                return userList;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(response.trim());
            if (jsonobj == null) {
                return userList;
            }
            JsonArray jsonArray = null;
            if (jsonobj.has("results")) {
                jsonArray = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray == null) {
                return userList;
            }
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                String id = "";
                String userName = "";
                JsonObject jsonobj2 = (JsonObject) jsonArray.get(i);
                if (jsonobj2 == null) {
                    continue;
                } else {
                    if (jsonobj2.has("id")) {
                        id = jsonobj2.get("id").toString();
                        id = replace(id, "\"", "");
                    }
                    JsonObject jsonobj3 = (JsonObject) jsonobj2.get("base");
                    if (jsonobj3 != null) {
                        if (jsonobj3.has("longDisplayName")) {
                            userName = jsonobj3.get("longDisplayName").toString();
                            userName = replace(userName, "\"", "");
                            if (userName == null || userName.trim().length() == 0) {
                                userName = "Unknown";
                            }
                            userList.add(userName);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A failed request or parse is printed, and the partial list is returned.
            ex.printStackTrace();
        }
        return userList;

    }

    /**
     * Builds a map from desktop name to machine records. It reads machine ids from the
     * MachineSummaryView JSON cached in NewMeasureHash, then posts one MachineStatsView request
     * per id to fetch that machine's details. The number of requests therefore equals the number
     * of results with a non-blank id. Each record holds thirteen '~!~'-separated fields: desktop
     * name, DNS name, basic state, operating system, agent version, agent build number, virtual
     * center path, virtual center host name, power state, missing-in-virtual-center flag,
     * maintenance-mode flag, pairing state and configured-by-broker flag.
     */
    private Hashtable GetMachineViewDetails() {
        Hashtable machineDetailsHT = new Hashtable();
        try {
            // Each early return logs its reason to stdout and returns an empty map.
            if (NewMeasureHash == null || NewMeasureHash.size() == 0 || !NewMeasureHash.containsKey("MachineSummaryView" + ":" + reportingName)) {
                System.out.println("[" + entity + "] [" + reportingName + "] MachineSummaryView table is empty. so it will return !!!");
                return machineDetailsHT;
            }
            String ViewMachineViewStr = (String) NewMeasureHash.get("MachineSummaryView" + ":" + reportingName);
            if (ViewMachineViewStr == null || ViewMachineViewStr.length() == 0) {
                System.out.println("[" + entity + "] [" + reportingName + "] MachineSummaryView table string is empty. so it will return !!!");
                return machineDetailsHT;
            }
            JsonObject jsonobj = null;
            jsonobj = getParsedJsonObject(ViewMachineViewStr.trim());
            if (jsonobj == null) {
                System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonobj is null");
                return machineDetailsHT;
            }
            JsonArray jsonArray1 = null;
            if (jsonobj.has("results")) {
                jsonArray1 = (JsonArray) jsonobj.get("results");
            }
            if (jsonArray1 == null) {
                System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonArray1 is null");
                return machineDetailsHT;
            }
            // The same path is used for every machine; only the id argument changes.
            String url = "/view-vlsi/rest/v1//Machine/Get";
            int size = jsonArray1.size();
            for (int i = 0; i < size; i++) {
                JsonObject jsonobj1 = (JsonObject) jsonArray1.get(i);
                // A result without an id, or with an id that is blank after quotes are removed, is
                // skipped without a request.
                if (jsonobj1 == null || !jsonobj1.has("id")) {
                    continue;
                }
                String machineId = jsonobj1.get("id").toString();
                machineId = replace(machineId, "\"", "");
                if (machineId == null || machineId.trim().length() == 0) {
                    continue;
                }
                // An empty response skips only this machine; the remaining machines are still
                // queried.
                String response = getResponseForPostRequest(url, "MachineStatsView", "MachineStatsView", machineId.trim());
                if (response == null || response.trim().length() == 0) {
                    continue;
                }

                String jsonStr = response.trim();
                String machineId2 = "";
                String dns = "";
                String basicState = "";
                String operatingSystem = "";
                String agentVersion = "";
                String agentBuildNumber = "";
                String vmwarePath = "";
                String virtualCenter = "";
                String virtualMachinePowerState = "";
                String missingInVCenter = "";
                String inMaintenanceMode = "";
                String pairingState = "";
                String configuredByBroker = "";
                String machDtlStr = "";

                JsonObject jsonobj2 = getParsedJsonObject(jsonStr);
                // Only responses with a base member produce a record; others are logged and
                // skipped. Fields missing from the response stay empty in the record, and JSON
                // booleans such as inMaintenanceMode appear as true or false.
                if (jsonobj2 != null && jsonobj2.has("base")) {
                    if (jsonobj2.has("id")) {
                        String statsId = jsonobj2.get("id").toString();
                        statsId = replace(statsId, "\"", "");
                    }
                    JsonObject machineBase = (JsonObject) jsonobj2.get("base");
                    if (machineBase != null) {
                        if (machineBase.has("desktopName")) {
                            // The record key comes from base.desktopName, not from the machine id,
                            // so all machines of one desktop collect in one list.
                            machineId2 = machineBase.get("desktopName").toString();
                            machineId2 = replace(machineId2, "\"", "");
                        }
                        if (machineBase.has("name")) {
                            String machineName = machineBase.get("name").toString();
                            machineName = replace(machineName, "\"", "");
                        }
                        if (machineBase.has("operatingSystem")) {
                            operatingSystem = machineBase.get("operatingSystem").toString();
                            operatingSystem = replace(operatingSystem, "\"", "");
                        }
                        if (machineBase.has("agentVersion")) {
                            agentVersion = machineBase.get("agentVersion").toString();
                            agentVersion = replace(agentVersion, "\"", "");
                        }
                        if (machineBase.has("dnsName")) {
                            dns = machineBase.get("dnsName").toString();
                            dns = replace(dns, "\"", "");
                        }
                        if (machineBase.has("agentBuildNumber")) {
                            agentBuildNumber = machineBase.get("agentBuildNumber").toString();
                            agentBuildNumber = replace(agentBuildNumber, "\"", "");
                        }
                        if (machineBase.has("basicState")) {
                            basicState = machineBase.get("basicState").toString();
                            basicState = replace(basicState, "\"", "");
                        }

                    }
                    JsonObject managedMachineData = (JsonObject) jsonobj2.get("managedMachineData");
                    if (managedMachineData != null) {
                        if (managedMachineData.has("inMaintenanceMode")) {
                            inMaintenanceMode = managedMachineData.get("inMaintenanceMode").toString();
                            inMaintenanceMode = replace(inMaintenanceMode, "\"", "");
                        }
                        // virtualCenterData is nested inside managedMachineData, so a machine
                        // without managedMachineData has all four virtual center fields empty.
                        if (managedMachineData.has("virtualCenterData")) {
                            JsonObject virtualCenterData = (JsonObject) managedMachineData.get("virtualCenterData");
                            if (virtualCenterData != null) {
                                if (virtualCenterData.has("hostname")) {
                                    virtualCenter = virtualCenterData.get("hostname").toString();
                                    virtualCenter = replace(virtualCenter, "\"", "");
                                }
                                if (virtualCenterData.has("path")) {
                                    vmwarePath = virtualCenterData.get("path").toString();
                                    vmwarePath = replace(vmwarePath, "\"", "");
                                }
                                if (virtualCenterData.has("virtualMachinePowerState")) {
                                    virtualMachinePowerState = virtualCenterData.get("virtualMachinePowerState").toString();
                                    virtualMachinePowerState = replace(virtualMachinePowerState, "\"", "");
                                }
                                if (virtualCenterData.has("missingInVCenter")) {
                                    missingInVCenter = virtualCenterData.get("missingInVCenter").toString();
                                    missingInVCenter = replace(missingInVCenter, "\"", "");
                                }
                            }
                        }
                    }
                    JsonObject machineAgentPairingData = (JsonObject) jsonobj2.get("machineAgentPairingData");
                    if (machineAgentPairingData != null) {
                        if (machineAgentPairingData.has("pairingState")) {
                            pairingState = machineAgentPairingData.get("pairingState").toString();
                            pairingState = replace(pairingState, "\"", "");
                        }
                        if (machineAgentPairingData.has("configuredByBroker")) {
                            configuredByBroker = machineAgentPairingData.get("configuredByBroker").toString();
                            configuredByBroker = replace(configuredByBroker, "\"", "");
                        }
                    }

                    machDtlStr = machineId2 + "~!~" + dns + "~!~" + basicState + "~!~" + operatingSystem + "~!~" + agentVersion + "~!~" +
                            agentBuildNumber + "~!~" + vmwarePath + "~!~" + virtualCenter + "~!~" + virtualMachinePowerState + "~!~" + missingInVCenter +
                            "~!~" + inMaintenanceMode + "~!~" + pairingState + "~!~" + configuredByBroker;
                    // Machines are appended to their desktop's list in the order the summary
                    // results list them.
                    if (machineDetailsHT != null && machineDetailsHT.containsKey(machineId2)) {
                        ArrayList machList = (ArrayList) machineDetailsHT.get(machineId2);
                        if (machList == null) {
                            machList = new ArrayList();
                        }
                        machList.add(machDtlStr);
                        machineDetailsHT.put(machineId2, machList);
                    } else {
                        ArrayList machList = new ArrayList();
                        machList.add(machDtlStr);
                        machineDetailsHT.put(machineId2, machList);
                    }

                } else {
                    System.out.println("[" + entity + "] [" + reportingName + "] GetMachineViewDetails jsonobj2 is empty");
                }

            }
        } catch (Exception ex) {
            // An exception stops the loop, including any later requests, and the map built so far
            // is returned.
            ex.printStackTrace();
        }
        return machineDetailsHT;
    }

}
