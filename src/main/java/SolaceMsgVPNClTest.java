/*
 * Polls a message broker's /SEMP management endpoint over HTTP or HTTPS and turns the replies into
 * one measure row per client for each virtual router type. computeMeasures runs each cycle. It
 * sends three RPCs through getXMLOutput, which waits on a helper thread with a timeout. The XML
 * replies are converted to JSON and walked from rpc-reply down to show. The stats, connection and
 * address/uptime tables are keyed by router type, VPN and client name so computeMeasures can join
 * them. getFinalStatHash turns cumulative counters into per-cycle differences against a snapshot
 * kept per router type, so every result depends on the previous call. Missing or unparseable
 * values become -5, and ddHash keeps each client's address and uptime until freeTest clears it.
 */
import com.eg.EgCrypt;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds per-router counter snapshots and ddHash between calls, so one instance must see its cycles
 * in order for the differences to mean one interval each.
 */
public class SolaceMsgVPNClTest extends GenericTest {

	/**
	 * Built once in the constructor from the target host, the optional port and the ssl flag, and
	 * always ending in /SEMP; every RPC of a cycle goes to this same URL.
	 */
	private String urlStr = "";

	/**
	 * Read from the username parameter. A value of none turns off credential sending in
	 * getXMLOutput, and a backslash in it switches to the ReportAuthenticator path.
	 */
	private String userName = "";

	/**
	 * Kept as stored and passed through EgCrypt.decrypt on every request; the decrypted form lives
	 * only in a local of getXMLOutput.
	 */
	private String password = "";

	/**
	 * A port of none, or no port parameter at all, leaves the port out of the URL so the scheme's
	 * default applies.
	 */
	private String portNumber = "";
	
	/**
	 * Value of the java.protocol.handler.pkgs system property, captured before an https request so
	 * resetHttpProps can write it back.
	 */
	private  String sysPackage;

	/**
	 * Day/month/two-digit year, then a 12-hour time with an AM/PM marker; used only for the
	 * timestamp in the printOut lines.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";

	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	/**
	 * Divisor for byte quantities: 1024 * 1024 = 1048576, so getDoubleValue with mb true turns
	 * 3145728 bytes into 3.0.
	 */
	private double BYTES_TO_MB = 1024 * 1024;
	/**
	 * Turns connection uptime from seconds into minutes in getConnValue, so 7200 s becomes 120.
	 */
	private double secToMin = 60;

	/**
	 * Turns the minimum round-trip time from microseconds into seconds, so 2500 becomes 0.0025.
	 */
	private double micToSec = 1000000;

	/**
	 * Raw stats of the last cycle for backup-virtual-router clients, keyed vpn!name.
	 * getFinalStatHash diffs the current values against this table, then replaces it with a clone
	 * of the current raw table.
	 */
	private Hashtable backupPrevHash = new Hashtable();

	/**
	 * Same role as backupPrevHash for the internal-virtual-router clients.
	 */
	private Hashtable internalPrevHash = new Hashtable();
	
	/**
	 * Same role as backupPrevHash for the primary-virtual-router clients.
	 */
	private Hashtable primaryPrevHash = new Hashtable();
	
	/**
	 * Seconds. Used as both the connect and the read timeout and as the longest wait on the
	 * helper, so one RPC can take about a minute before getXMLOutput gives up.
	 */
	private int timeout = 60;
	/**
	 * Overwritten by each getXMLOutput call and read only within that call.
	 */
	private URL url;
	
	/**
	 * Lets the no-data message reach the error log only on the first empty stats reply in this
	 * object's life; nothing sets it back to true.
	 */
	private boolean isFirst = true;
	
	/**
	 * Asks for the stats of every client in every VPN by using wildcards on name and vpn-name. Its
	 * reply supplies the 53 numeric values that getStatList reads.
	 */
	private static final String VPN_CLIENT_COMMAND = "<rpc><show><client><name>*</name><vpn-name>*</vpn-name><stats/></client></show></rpc>";
	/**
	 * Detail RPC; only each client's name, client-address and uptime are read from its reply.
	 */
	private static final String VPN_CLIENT_DETAIL_COMMAND = "<rpc><show><client><name>*</name><vpn-name>*</vpn-name><detail/></client></show></rpc>";
	/**
	 * Connections RPC; getConnValue reads ten values from each client's connection element.
	 */
	private static final String VPN_CLIENT_CONNECTION_COMMAND = "<rpc><show><client><name>*</name><vpn-name>*</vpn-name><connections/></client></show></rpc>";

	/**
	 * Maps a client key of the form router-type^vpn!name to a two-item list of address and uptime
	 * strings. It grows across cycles, a later put replaces an entry with the same key, and only
	 * freeTest empties it.
	 */
	public Hashtable ddHash = new Hashtable();

	/**
	 * Reads the connection parameters and fixes urlStr for the object's whole life. The ssl flag
	 * accepts true or yes in any case; anything else, including a missing flag, gives plain http.
	 */
	public SolaceMsgVPNClTest(String[] s) {
		super(s);

		needAgentlessDD = true;
		userName = this.getValueForParam("username");
		password = this.getValueForParam("password");
		portNumber = this.getValueForParam("port");

		String sslFlag = getValueForParam("ssl");

		if (sslFlag != null
				&& (sslFlag.equalsIgnoreCase("true") || sslFlag.equalsIgnoreCase("yes"))) {

			// A null port parameter is treated the same as none.
			if (portNumber == null
					|| portNumber.equalsIgnoreCase("none")) {
				urlStr = "https://" + targetHost + "/SEMP";

			} else {
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			}

		} else {
			if (portNumber == null
					|| portNumber.equalsIgnoreCase("none")) {
				urlStr = "http://" + targetHost + "/SEMP";

			} else {
				urlStr	= "http://" + targetHost + ":" + portNumber + "/SEMP";
			}
		}
	}

	/**
	 * Runs one collection cycle. It fetches the stats, detail and connection replies and builds
	 * the name-to-address and connection lookups. Then, for each virtual router type present, it
	 * diffs the stats against the last cycle, appends the connection values, records address and
	 * uptime in ddHash and hands the row to addNewMeasure. Router types go in the fixed order
	 * backup, internal, primary. Each call advances that router's snapshot, so a missed call
	 * widens the next difference. Any exception is printed and logged and ends the cycle.
	 */
	public void computeMeasures(Hashtable hash) {
		
		try{
		String ipXmlOutput = "";
		String statsXmlOutput = "";
		String connXmlOutput = "";

		// All three RPCs are sent before any reply is checked, so a host that answers nothing can
		// cost up to three timeouts. getXMLOutput returns null on timeout and an empty string on
		// most other failures.
		statsXmlOutput = getXMLOutput(urlStr, VPN_CLIENT_COMMAND);
		ipXmlOutput = getXMLOutput(urlStr, VPN_CLIENT_DETAIL_COMMAND);
		connXmlOutput = getXMLOutput(urlStr, VPN_CLIENT_CONNECTION_COMMAND);
		
		Hashtable ipHash = new Hashtable();
		Hashtable connHash = new Hashtable();
		
		// Only the stats reply decides whether the cycle goes on. An empty detail or connection
		// reply just leaves ipHash or connHash empty, and the rows then carry no address or
		// connection values.
		if(statsXmlOutput == null || statsXmlOutput.trim().length() == 0 ){
			
			
			// Limits this Info line to one per object, so an idle host does not log every cycle.
			if(isFirst){
				
				logToErrorFile("Info", "[" + SolaceMsgVPNClTest.class.getSimpleName() + "] No vpn clients details are available for", targetHost);
				isFirst = false;
			}
			
			return;
		}
			
		
		ipHash = getClientIPMapHash(ipXmlOutput);
		connHash = getClientConnHash(connXmlOutput);
		printOut("IP Name Hash ==>" + ipHash );
		printOut("clientConnHash ==>" + connHash );
		
		// A reply that contains the text schema validation error is skipped whole: no rows are
		// sent and no snapshot changes.
		if (statsXmlOutput != null && statsXmlOutput.trim().length() > 0
				&& !statsXmlOutput.contains("schema validation error")) {

			JSONObject jsonObject = null;
			
			Hashtable primaryVRClientHash;
			Hashtable backupVRClientHash;
			Hashtable internalVRClientHash;

			// org.json converts the XML to JSON text, which json-simple then parses again, so the
			// rest of the class works on json-simple types. A single client element becomes an
			// object and repeated ones become an array.
			String jsonStrOutput = XML.toJSONObject(statsXmlOutput).toString();

			

			JSONParser parser = new JSONParser();
			Object obj = null;

			if (jsonStrOutput != null && jsonStrOutput.trim().length() > 0) {

				obj = parser.parse(jsonStrOutput);

				try {
					jsonObject = (JSONObject) obj;
					// The path is rpc-reply, rpc, show, then client, under which each virtual
					// router type is its own child. A router type with no element comes back null
					// and its block is skipped.
					JSONObject showJSONObject = getShowJSONObject(jsonObject);
					if (showJSONObject != null) {
						JSONObject clientRoot = getJSONObjectFromJSONObject(showJSONObject, "client");
						
						JSONObject backupVRRoot = getJSONObjectFromJSONObject(clientRoot, "backup-virtual-router");
						JSONObject internalVRRoot = getJSONObjectFromJSONObject(clientRoot, "internal-virtual-router");
						JSONObject primaryVRRoot = getJSONObjectFromJSONObject(clientRoot, "primary-virtual-router");
						

						if (backupVRRoot != null) {
							
							Hashtable vrIpHash = new Hashtable();
							ArrayList ipList = new ArrayList();
							
							// Keys here are vpn!name. getFinalStatHash returns a new table keyed
							// router-type^vpn!name, with differences in place of counters.
							backupVRClientHash = getVRClientHash(backupVRRoot);
							
							backupVRClientHash = getFinalStatHash(backupVRClientHash,backupPrevHash, "backup-virtual-router");
							
							
							// Each row is looked up in connHash by the same router-type^vpn!name
							// key. When no connection data matched, the row goes out with only the
							// stats values.
							Enumeration enu = backupVRClientHash.keys();
							
							
							while(enu.hasMoreElements()){
							
								String key = (String) enu.nextElement();
								System.out.println("key");
								
								ArrayList statList = (ArrayList)backupVRClientHash.get(key);
								
								ArrayList connList = (ArrayList)connHash.get(key);
								
								// The only place the connection values join a row. They follow the
								// stats values in the order state, uptime, zip, ssl, send and
								// receive queue MB, round-trip seconds, timed and fast
								// retransmits, and out-of-order segments.
								for(int i = 0; connList != null && i < connList.size(); i ++){
									
									statList.add(connList.get(i));
								}
								
								ArrayList tempList = new ArrayList();
								// ipHash is keyed by bare client name, so the part after the first
								// ! is used: primary-virtual-router^default!c1 looks up c1. A name
								// found under two router types resolves to whichever was stored
								// last in getClientIPMapHash.
								String clientAddUptime = (String)ipHash.get(key.substring(key.indexOf("!")+1));
								if(clientAddUptime != null){
									// The stored value is address^uptime. Splitting at the first ^
									// gives the two strings, and each is - if the reply lacked it.
									int in = clientAddUptime.indexOf("^");
									String clientAdd = clientAddUptime.substring(0, in);
									String Uptime = clientAddUptime.substring(in + 1, clientAddUptime.length());
									tempList.add(clientAdd);
									tempList.add(Uptime);
								}
								
								// A client with no detail entry leaves any earlier ddHash entry
								// for its key as it was.
								if(tempList != null && tempList.size() > 0){
									
									ddHash.put(key, tempList);
								}
								printOut("ddHash ==>" + ddHash);
								printOut("Info ==>" + key + " MeasureList ==>" + statList);
								
								// Passes the key as the row's identity and statList as its values
								// to the inherited addNewMeasure.
								this.addNewMeasure(key, statList);
							}

						}
						
						// Same steps as the backup block, but with internalPrevHash as the
						// snapshot and internal-virtual-router as the key prefix.
						if(internalVRRoot != null){
							
							Hashtable vrIpHash = new Hashtable();
							ArrayList ipList = new ArrayList();
							
							internalVRClientHash = getVRClientHash(internalVRRoot);
							
							internalVRClientHash = getFinalStatHash(internalVRClientHash,internalPrevHash, "internal-virtual-router");
							
							
							Enumeration enu = internalVRClientHash.keys();
							
							
							while(enu.hasMoreElements()){
							
								String key = (String) enu.nextElement();
								
								ArrayList statList = (ArrayList)internalVRClientHash.get(key);
								
								ArrayList connList = (ArrayList)connHash.get(key);
								
								for(int i = 0; connList != null && i < connList.size(); i ++){
									
									System.out.println("connMeasureList : " + connList.size());
									statList.add(connList.get(i));
								}
								
								ArrayList tempList = new ArrayList();
								String clientAddUptime = (String)ipHash.get(key.substring(key.indexOf("!")+1));
								if(clientAddUptime != null){
									int in = clientAddUptime.indexOf("^");
									String clientAdd = clientAddUptime.substring(0, in);
									String Uptime = clientAddUptime.substring(in + 1, clientAddUptime.length());
									tempList.add(clientAdd);
									tempList.add(Uptime);
								}
								
								if(tempList != null && tempList.size() > 0){
									
									ddHash.put(key, tempList);
								}
								printOut("ddHash ==>" + ddHash);
								printOut("Info ==>" + key + " MeasureList ==>" + statList);
								
								this.addNewMeasure(key, statList);
							}

						}
						
						// Same steps as the backup block, but with primaryPrevHash and the
						// primary-virtual-router prefix. It runs last, after the other router
						// types have already sent their rows.
						if(primaryVRRoot != null){
							
							Hashtable vrIpHash = new Hashtable();
							ArrayList ipList = new ArrayList();
							
							primaryVRClientHash = getVRClientHash(primaryVRRoot);
							
							primaryVRClientHash = getFinalStatHash(primaryVRClientHash,primaryPrevHash, "primary-virtual-router");
							
							
							Enumeration enu = primaryVRClientHash.keys();
							
							
							while(enu.hasMoreElements()){
							
								String key = (String) enu.nextElement();
								
								ArrayList statList = (ArrayList)primaryVRClientHash.get(key);
								
								ArrayList connList = (ArrayList)connHash.get(key);
								
								for(int i = 0; connList != null && i < connList.size(); i ++){
									
									statList.add(connList.get(i));
								}
								
								ArrayList tempList = new ArrayList();
								String clientAddUptime = (String)ipHash.get(key.substring(key.indexOf("!")+1));
								if(clientAddUptime != null){
									int in = clientAddUptime.indexOf("^");
									String clientAdd = clientAddUptime.substring(0, in);
									String Uptime = clientAddUptime.substring(in + 1, clientAddUptime.length());
									tempList.add(clientAdd);
									tempList.add(Uptime);
								}
								
								if(tempList != null && tempList.size() > 0){
									
									ddHash.put(key, tempList);
								}
								
								printOut("ddHash ==>" + ddHash);
								printOut("Info ==>" + key + " MeasureList ==>" + statList);
								
								this.addNewMeasure(key, statList);
							}

						}

					}

				} catch (Exception e) {
					// An error inside one router block stops the router types after it for this
					// cycle, but rows already passed to addNewMeasure stay sent.
					e.printStackTrace();
					logToErrorFile("Exception",
							"[" + entity
									+ "] Exception occured in computeMeasures() for "
									+ targetHost, e.toString());
				}
			}
		}
		
		}catch(Exception e){
			
			// Catches failures in the fetches, the XML conversion and the JSON parse; the logged
			// message names the entity and the host.
			e.printStackTrace();
			logToErrorFile("Exception",
					"[" + entity
							+ "] Exception occured in computeMeasures() for "
							+ targetHost, e.toString());
		}
	}

	
	/**
	 * Converts one router type's raw stats into the values reported for this cycle, and stores the
	 * raw table as the next snapshot. Counter fields become current minus previous through
	 * getDiffValue. The two byte rates become megabits per second, and the compressed-byte deltas
	 * are scaled by timeSinceLastTest. When the snapshot is empty, every counter in the row is -5
	 * and only the gauges and rates are real.
	 */
	private Hashtable getFinalStatHash(Hashtable currHash, Hashtable prevHash, String vrType){
		
		Hashtable hashtable = new Hashtable();
		
		try{
		
			if(currHash != null && currHash.size() > 0){
	
				Enumeration enumeration = currHash.keys();
				
				
				while(enumeration.hasMoreElements()){
					
					String clientName = (String)enumeration.nextElement();
					
					ArrayList tempList = (ArrayList)currHash.get(clientName);
					
					// The indexes must match the order in which getStatList adds values. Index 0
					// is the slow-subscriber flag, 1 the subscription count and 2 the client id.
					// Indexes 3 to 28 are message and byte counters, 29 to 31 the ingress rates
					// and compressed bytes, 32 to 41 the ingress discards, 42 to 44 the egress
					// rates and compressed bytes, and 45 to 52 the egress discards.
					double slowOut = (Double) tempList.get(0);
					
					double nSub = (Double) tempList.get(1);
					
					double clId = (Double) tempList.get(2);
					
					double cByteRec = (Double) tempList.get(3);
					
					double cByteSent = (Double) tempList.get(4);
					
					double cDataByteRec = (Double) tempList.get(5);
					
					double cDataByteSent = (Double) tempList.get(6);
					
					double tByteRec = (Double) tempList.get(7);
					
					double tByteSent = (Double) tempList.get(8);
					
					double cDataMsgRec = (Double) tempList.get(9);
					
					double cDataMsgSent = (Double) tempList.get(10);
					
					double cConMsgRec = (Double) tempList.get(11);
					
					double cConMsgSent = (Double) tempList.get(12);
					
					double tMsgRec = (Double) tempList.get(13);
					
					double tMsgSent = (Double) tempList.get(14);
					
					double lMsgRec = (Double) tempList.get(15);
					
					double lMsgSent = (Double) tempList.get(16);
					
					double addSubMsgRec = (Double) tempList.get(17);
					
					double addSubMsgSent = (Double) tempList.get(18);
					
					double allExistSubMsgSent = (Double) tempList.get(19);
					
					double fullSubMsgSent = (Double) tempList.get(20);
					
					double overMaxSubMsgSent = (Double) tempList.get(21);
					
					double errorSubMsgSent = (Double) tempList.get(22);
					
					double removeSubMsgRec = (Double) tempList.get(23);
					
					double removeSubMsgSent = (Double) tempList.get(24);
					
					double removeNotFoundMsgSent = (Double) tempList.get(25);
					
					double removeErrorMsgSent = (Double) tempList.get(26);
					
					double accessSubMsgSent = (Double) tempList.get(27);
					
					double unknownSubMsgSent = (Double) tempList.get(28);
					
					double cByteRate = (Double) tempList.get(29);
					
					double cMsgRate = (Double) tempList.get(30);
					
					double cByteCompress = (Double) tempList.get(31);
					
					double iDiscard = (Double) tempList.get(32);
					
					double iOverload = (Double) tempList.get(33);
					
					double iOvmsgPromote = (Double) tempList.get(34);
					
					double iMsgDiscard = (Double) tempList.get(35);
					
					double iTooBig = (Double) tempList.get(36);
					
					double iNoSub = (Double) tempList.get(37);
					
					double iDiscardParse = (Double) tempList.get(38);
					
					double iAccess = (Double) tempList.get(39);
					
					double iTopicParse = (Double) tempList.get(40);
					
					double iLifeTime = (Double) tempList.get(41);
					
					double eByteRate = (Double) tempList.get(42);
					
					double eMsgRate = (Double) tempList.get(43);
					
					double eByteCompress = (Double) tempList.get(44);
					
					double eDiscard = (Double) tempList.get(45);
					
					double eNotConnect = (Double) tempList.get(46);
					
					double eCompress = (Double) tempList.get(47);
					
					double eElided = (Double) tempList.get(48);
					
					double eOverload = (Double) tempList.get(49);
					
					double eOvMsgPromote = (Double) tempList.get(50);
					
					double eCongest = (Double) tempList.get(51);
					
					double eLifeTime = (Double) tempList.get(52);
					
					
					// Converts bytes per second to megabits per second: 250000 B/s * 8 / 1000000 =
					// 2.0. Zero and the -5 marker are left as they are.
					if(cByteRate > 0){
						cByteRate = (cByteRate * 8)/(1000000);
					}
					if(eByteRate > 0){
						eByteRate = (eByteRate * 8)/(1000000);
					}
					
					// A client absent from a non-empty snapshot gets no entry at all this cycle.
					// It produces no row until the following cycle, when it is in the snapshot.
					if(prevHash != null && prevHash.size()> 0){
						
						if(prevHash.containsKey(clientName)){
							
							ArrayList prevList = (ArrayList)prevHash.get(clientName);
							
							// Only counter indexes are read from the snapshot. The gauges at 0 to
							// 2 and the rates at 29, 30, 42 and 43 are never differenced.
							double prev_cByteRec = (Double) prevList.get(3);
							
							double prev_cByteSent = (Double) prevList.get(4);
							
							double prev_cDataByteRec = (Double) prevList.get(5);
							
							double prev_cDataByteSent = (Double) prevList.get(6);
							
							double prev_tByteRec = (Double) prevList.get(7);
							
							double prev_tByteSent = (Double) prevList.get(8);
							
							double prev_cDataMsgRec = (Double) prevList.get(9);
							
							double prev_cDataMsgSent = (Double) prevList.get(10);
							
							double prev_cConMsgRec = (Double) prevList.get(11);
							
							double prev_cConMsgSent = (Double) prevList.get(12);
							
							double prev_tMsgRec = (Double) prevList.get(13);
							
							double prev_tMsgSent = (Double) prevList.get(14);
							
							double prev_lMsgRec = (Double) prevList.get(15);
							
							double prev_lMsgSent = (Double) prevList.get(16);
							
							double prev_addSubMsgRec = (Double) prevList.get(17);
							
							double prev_addSubMsgSent = (Double) prevList.get(18);
							
							double prev_allExistSubMsgSent = (Double) prevList.get(19);
							
							double prev_fullSubMsgSent = (Double) prevList.get(20);
							
							double prev_overMaxSubMsgSent = (Double) prevList.get(21);
							
							double prev_errorSubMsgSent = (Double) prevList.get(22);
							
							double prev_removeSubMsgRec = (Double) prevList.get(23);
							
							double prev_removeSubMsgSent = (Double) prevList.get(24);
							
							double prev_removeNotFoundMsgSent = (Double) prevList.get(25);
							
							double prev_removeErrorMsgSent = (Double) prevList.get(26);
							
							double prev_accessSubMsgSent = (Double) prevList.get(27);
							
							double prev_unknownSubMsgSent = (Double) prevList.get(28);
							
							
							double prev_cByteCompress = (Double) prevList.get(31);
							
							
							double prev_iDiscard = (Double) prevList.get(32);
							
							double prev_iOverload = (Double) prevList.get(33);
							
							double prev_iOvmsgPromote = (Double) prevList.get(34);
							
							double prev_iMsgDiscard = (Double) prevList.get(35);
							
							double prev_iTooBig = (Double) prevList.get(36);
							
							double prev_iNoSub = (Double) prevList.get(37);
							
							double prev_iDiscardParse = (Double) prevList.get(38);
							
							double prev_iAccess = (Double) prevList.get(39);
							
							double prev_iTopicParse = (Double) prevList.get(40);
							
							double prev_iLifeTime = (Double) prevList.get(41);
							
					
							double prev_eByteCompress = (Double) prevList.get(44);
							
							double prev_eDiscard = (Double) prevList.get(45);
							
							double prev_eNotConnect = (Double) prevList.get(46);
							
							double prev_eCompress = (Double) prevList.get(47);
							
							double prev_eElided = (Double) prevList.get(48);
							
							double prev_eOverload = (Double) prevList.get(49);
							
							double prev_eOvMsgPromote = (Double) prevList.get(50);
							
							double prev_eCongest = (Double) prevList.get(51);
							
							double prev_eLifeTime = (Double) prevList.get(52);
							
							
							// getDiffValue gives -5 when a counter went down or the previous value
							// was the -5 marker: 120 after 100 gives 20, while 90 after 100 gives
							// -5.
							cByteRec = getDiffValue(cByteRec, prev_cByteRec);
							
							cByteSent = getDiffValue(cByteSent, prev_cByteSent);
							
							cDataByteRec = getDiffValue(cDataByteRec, prev_cDataByteRec);
							
							cDataByteSent = getDiffValue(cDataByteSent, prev_cDataByteSent);
							
							tByteRec = getDiffValue(tByteRec, prev_tByteRec);
							
							tByteSent = getDiffValue(tByteSent, prev_tByteSent);
							
							cDataMsgRec = getDiffValue(cDataMsgRec, prev_cDataMsgRec);
							
							cDataMsgSent = getDiffValue(cDataMsgSent, prev_cDataMsgSent);
							
							cConMsgRec = getDiffValue(cConMsgRec, prev_cConMsgRec);
							
							cConMsgSent = getDiffValue(cConMsgSent, prev_cConMsgSent);
							
							tMsgRec = getDiffValue(tMsgRec, prev_tMsgRec);
							
							tMsgSent = getDiffValue(tMsgSent, prev_tMsgSent);
							
							lMsgRec = getDiffValue(lMsgRec, prev_lMsgRec);
							
							lMsgSent = getDiffValue(lMsgSent, prev_lMsgSent);
							
							addSubMsgRec = getDiffValue(addSubMsgRec, prev_addSubMsgRec);
							
							addSubMsgSent = getDiffValue(addSubMsgSent, prev_addSubMsgSent);
							
							allExistSubMsgSent = getDiffValue(allExistSubMsgSent, prev_allExistSubMsgSent);
							
							fullSubMsgSent = getDiffValue(fullSubMsgSent, prev_fullSubMsgSent);
							
							overMaxSubMsgSent = getDiffValue(overMaxSubMsgSent, prev_overMaxSubMsgSent);
							
							errorSubMsgSent = getDiffValue(errorSubMsgSent, prev_errorSubMsgSent);
							
							removeSubMsgRec = getDiffValue(removeSubMsgRec, prev_removeSubMsgRec);
							
							removeSubMsgSent = getDiffValue(removeSubMsgSent, prev_removeSubMsgSent);
							
							removeNotFoundMsgSent = getDiffValue(removeNotFoundMsgSent, prev_removeNotFoundMsgSent);
							
							removeErrorMsgSent = getDiffValue(removeErrorMsgSent, prev_removeErrorMsgSent);
							
							accessSubMsgSent = getDiffValue(accessSubMsgSent, prev_accessSubMsgSent);
							
							unknownSubMsgSent = getDiffValue(unknownSubMsgSent, prev_unknownSubMsgSent);
							
					   
							// This value is already in MB from getStatList. After differencing it
							// is multiplied by 8 and divided by the inherited timeSinceLastTest,
							// so 3 MB with a divisor of 60 gives 0.4.
							cByteCompress = getDiffValue(cByteCompress, prev_cByteCompress);
							if(cByteCompress > 0){
								cByteCompress = (cByteCompress * 8)/timeSinceLastTest;
							}
							
							
							iDiscard = getDiffValue(iDiscard, prev_iDiscard);
							
							iOverload = getDiffValue(iOverload, prev_iOverload);
							
							iOvmsgPromote = getDiffValue(iOvmsgPromote, prev_iOvmsgPromote);
							
							iMsgDiscard = getDiffValue(iMsgDiscard, prev_iMsgDiscard);
						   
							iTooBig = getDiffValue(iTooBig, prev_iTooBig);
							
							iNoSub = getDiffValue(iNoSub, prev_iNoSub);
							
							iDiscardParse = getDiffValue(iDiscardParse, prev_iDiscardParse);
							
							iAccess = getDiffValue(iAccess, prev_iAccess);
							
							iTopicParse = getDiffValue(iTopicParse, prev_iTopicParse);
							
							iLifeTime = getDiffValue(iLifeTime, prev_iLifeTime);
							
							
							// Same scaling as the ingress compressed bytes above.
							eByteCompress = getDiffValue(eByteCompress, prev_eByteCompress);
							if(eByteCompress > 0){
								eByteCompress = (eByteCompress * 8)/timeSinceLastTest;
							}
							
							
							eDiscard = getDiffValue(eDiscard, prev_eDiscard);
						
							eNotConnect = getDiffValue(eNotConnect, prev_eNotConnect);
							
							eCompress = getDiffValue(eCompress, prev_eCompress);
							
							eElided = getDiffValue(eElided, prev_eElided);
							
							eOverload = getDiffValue(eOverload, prev_eOverload);
							
							eOvMsgPromote = getDiffValue(eOvMsgPromote, prev_eOvMsgPromote);
							
							eCongest = getDiffValue(eCongest, prev_eCongest);
							
							eLifeTime = getDiffValue(eLifeTime, prev_eLifeTime);
							
							
							
							// Uses the same key shape as getClientConnHash, which is what lets
							// computeMeasures join connection values onto this row.
							String key = vrType + "^" + clientName;
							
							// A new list is built so the raw list in currHash, which becomes the
							// next snapshot, keeps its undifferenced values.
							tempList = new ArrayList();
							
							tempList.add(new Double(slowOut));
							
							tempList.add(new Double(nSub));
							
							tempList.add(new Double(clId));
							
							tempList.add(new Double(cByteRec));
							
							tempList.add(new Double(cByteSent));
							
							tempList.add(new Double(cDataByteRec));
							
							tempList.add(new Double(cDataByteSent));
							
							tempList.add(new Double(tByteRec));
							
							tempList.add(new Double(tByteSent));
							
							tempList.add(new Double(cDataMsgRec));
							
							tempList.add(new Double(cDataMsgSent));
							
							tempList.add(new Double(cConMsgRec));
							
							tempList.add(new Double(cConMsgSent));
							
							tempList.add(new Double(tMsgRec));
							
							tempList.add(new Double(tMsgSent));
							
							tempList.add(new Double(lMsgRec));
							
							tempList.add(new Double(lMsgSent));
							
							tempList.add(new Double(addSubMsgRec));
							
							tempList.add(new Double(addSubMsgSent));
							
							tempList.add(new Double(allExistSubMsgSent));
							
							tempList.add(new Double(fullSubMsgSent));
							
							tempList.add(new Double(overMaxSubMsgSent));
							
							tempList.add(new Double(errorSubMsgSent));
							
							tempList.add(new Double(removeSubMsgRec));
							
							tempList.add(new Double(removeSubMsgSent));
							
							tempList.add(new Double(removeNotFoundMsgSent));
							
							tempList.add(new Double(removeErrorMsgSent));
							
							tempList.add(new Double(accessSubMsgSent));
							
							tempList.add(new Double(unknownSubMsgSent));
							
							tempList.add(new Double(cByteRate));
							
							tempList.add(new Double(cMsgRate));
							
							tempList.add(new Double(cByteCompress));
							
							tempList.add(new Double(iDiscard));
							
							tempList.add(new Double(iOverload));
							
							tempList.add(new Double(iOvmsgPromote));
							
							tempList.add(new Double(iMsgDiscard));
							
							tempList.add(new Double(iTooBig));
							
							tempList.add(new Double(iNoSub));
							
							tempList.add(new Double(iDiscardParse));
							
							tempList.add(new Double(iAccess));
							
							tempList.add(new Double(iTopicParse));
							
							tempList.add(new Double(iLifeTime));
							
							tempList.add(new Double(eByteRate));
							
							tempList.add(new Double(eMsgRate));
							
							tempList.add(new Double(eByteCompress));
							
							tempList.add(new Double(eDiscard));
							
							tempList.add(new Double(eNotConnect));
							
							tempList.add(new Double(eCompress));
							
							tempList.add(new Double(eElided));
							
							tempList.add(new Double(eOverload));
							
							tempList.add(new Double(eOvMsgPromote));
							
							tempList.add(new Double(eCongest));
							
							tempList.add(new Double(eLifeTime));
							
							hashtable.put(key, tempList);
							
							
							
						}//containskey if close            
						
						
					}else{
						
						
						// No snapshot exists to diff against, so -5 marks every counter while the
						// three gauges and the converted rates are reported as read.
						String key = vrType + "^" + clientName;
						double value = -5;
						
						tempList = new ArrayList();
						
						tempList.add(new Double(slowOut));
						
						tempList.add(new Double(nSub));
						
						tempList.add(new Double(clId));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(cByteRate));
						
						tempList.add(new Double(cMsgRate));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(eByteRate));
						
						tempList.add(new Double(eMsgRate));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						tempList.add(new Double(value));
						
						hashtable.put(key, tempList);
						
						
					}
					
				}
				
				
				printOut("Router Type ==>" + vrType);
				// The snapshot field is chosen by vrType. The clone is of the raw table, not of
				// the differences, and is taken only when currHash had clients, so a cycle with no
				// clients keeps the older snapshot.
				if(vrType.equals("backup-virtual-router")){
					
					backupPrevHash = (Hashtable)currHash.clone();
				}else if(vrType.equals("internal-virtual-router")){
					internalPrevHash = (Hashtable)currHash.clone();
				}else if(vrType.equals("primary-virtual-router")){
					primaryPrevHash = (Hashtable)currHash.clone();
				}
				
			}
		}catch (Exception e) {
			// An exception returns whatever rows were built so far. If it came before the snapshot
			// step, the old snapshot stays in place.
			e.printStackTrace();
		}
		return hashtable;
	}
	
	/**
	 * Maps vpn!name to the stats list of each client under one virtual router element. org.json
	 * gives a lone object for one client and an array for several, so both shapes are read. A
	 * missing name or VPN shows as - in the key, and two clients with the same key keep the later
	 * one.
	 */
	private Hashtable getVRClientHash(JSONObject obj){
		
		Hashtable hashtable = new Hashtable();
		
		
		try{
			ArrayList list = new ArrayList();
			
			Hashtable ipHash = new Hashtable();
			
			Object obje = obj.get("client");
			

			if(obje instanceof org.json.simple.JSONObject){
				
				JSONObject client = getJSONObjectFromJSONObject(obj, "client");

				
				list = getStatList(client);
				
				String vpnName = getValueFromJSONObject(client, "message-vpn");
				
				String clientName = getValueFromJSONObject(client, "name");
				
			
				hashtable.put(vpnName + "!" + clientName, list);
				
			}
			if(obje instanceof org.json.simple.JSONArray){
			

			JSONArray jsonArr = (JSONArray) obj.get("client");

			for (int i = 0; i < jsonArr.size(); i++) {

				JSONObject client = (JSONObject) jsonArr.get(i);

				list = getStatList(client);

				String vpnName = getValueFromJSONObject(client, "message-vpn");
				
				String clientName = getValueFromJSONObject(client, "name");
				
			
				hashtable.put(vpnName + "!" + clientName, list);
			}
		}
		
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return hashtable;
		
		
	}
	
	/**
	 * Reads a client's own fields plus its stats, ingress-discards and egress-discards children
	 * into one list of Doubles. The order is fixed because getFinalStatHash reads the list by
	 * index.
	 */
	private ArrayList getStatList(JSONObject obj){
		
		ArrayList list = new ArrayList();
		
		try{
			
			
			// If stats is missing, cStats is null and so are iStats and eStats. Every value read
			// from them then becomes -, and later -5.
			JSONObject cStats = getJSONObjectFromJSONObject(obj, "stats");
			
			JSONObject iStats = getJSONObjectFromJSONObject(cStats, "ingress-discards");
			
			JSONObject eStats = getJSONObjectFromJSONObject(cStats, "egress-discards");
			
			String isSlow = getValueFromJSONObject(obj,"slow-subscriber");
			
			// The flag becomes 1 or 0 so getDoubleValue can parse it; any other text, including -
			// for a missing flag, ends as -5.
			if(isSlow.equalsIgnoreCase("true")){
				isSlow = "1";
			}
			if(isSlow.equalsIgnoreCase("false")){
				isSlow = "0";
			}
			
			String nSub = getValueFromJSONObject(obj,"num-subscriptions");
			
			String clId = getValueFromJSONObject(obj,"client-id");
			
			String cByteRec = getValueFromJSONObject(cStats,"client-control-bytes-received");
			
			String cByteSent = getValueFromJSONObject(cStats,"client-control-bytes-sent");
			
			String cDataByteRec = getValueFromJSONObject(cStats,"client-data-bytes-received");
			
			String cDataByteSent = getValueFromJSONObject(cStats,"client-data-bytes-sent");
			
			String tByteRec = getValueFromJSONObject(cStats,"total-client-bytes-received");
			
			String tByteSent = getValueFromJSONObject(cStats,"total-client-bytes-sent");
			
			String cDataMsgRec = getValueFromJSONObject(cStats,"client-data-messages-received");
			
			String cDataMsgSent = getValueFromJSONObject(cStats,"client-data-messages-sent");
			
			String cConMsgRec = getValueFromJSONObject(cStats,"client-control-messages-received");
			
			String cConMsgSent = getValueFromJSONObject(cStats,"client-control-messages-sent");
			
			String tMsgRec = getValueFromJSONObject(cStats,"total-client-messages-received");
			
			String tMsgSent = getValueFromJSONObject(cStats,"total-client-messages-sent");
			
			String lMsgRec = getValueFromJSONObject(cStats,"login-msgs-received");
			
			String lMsgSent = getValueFromJSONObject(cStats,"login-msgs-sent");
			
			String addSubMsgRec = getValueFromJSONObject(cStats,"add-subscription-msgs-received");
			
			String addSubMsgSent = getValueFromJSONObject(cStats,"add-subscription-msgs-sent");
			
			String allExistSubMsgSent = getValueFromJSONObject(cStats,"already-exists-msgs-sent");
			
			String fullSubMsgSent = getValueFromJSONObject(cStats,"not-enough-space-msgs-sent");
			
			String overMaxSubMsgSent = getValueFromJSONObject(cStats,"max-exceeded-msgs-sent");
			
			String errorSubMsgSent = getValueFromJSONObject(cStats,"parse-error-on-add-msgs-sent");
			
			String removeSubMsgRec  = getValueFromJSONObject(cStats,"remove-subscription-msgs-received");
			
			String removeSubMsgSent = getValueFromJSONObject(cStats,"remove-subscription-msgs-sent");
			
			String removeNotFoundMsgSent = getValueFromJSONObject(cStats,"not-found-msgs-sent");
			
			String removeErrorMsgSent = getValueFromJSONObject(cStats,"parse-error-on-remove-msgs-sent");
			
			String accessSubMsgSent = getValueFromJSONObject(cStats,"denied-subscribe-permission");
			
			String unknownSubMsgSent = getValueFromJSONObject(cStats,"unsubscribe-client-not-found");
			
			String cByteRate = getValueFromJSONObject(cStats,"current-ingress-byte-rate-per-second");
			
			String cMsgRate = getValueFromJSONObject(cStats,"current-ingress-rate-per-second");
			
			String cByteCompress = getValueFromJSONObject(cStats,"ingress-compressed-bytes");
			
			String iDiscard = getValueFromJSONObject(iStats,"total-ingress-discards");
			
			String iOverload = getValueFromJSONObject(iStats,"message-spool-congestion");
			
			String iOvmsgPromote = getValueFromJSONObject(iStats,"message-promotion-congestion");
			
			String iMsgDiscard = getValueFromJSONObject(iStats,"msg-spool-discards");
			
			String iTooBig = getValueFromJSONObject(iStats,"msg-too-big");
			
			String iNoSub = getValueFromJSONObject(iStats,"no-subscription-match");
			
			String iDiscardParse = getValueFromJSONObject(iStats,"parse-error");
			
			String iAccess = getValueFromJSONObject(iStats,"publish-topic-acl");
			
			String iTopicParse = getValueFromJSONObject(iStats,"topic-parse-error");
			
			String iLifeTime = getValueFromJSONObject(iStats,"ttl-exceeded");
			
			String eByteRate = getValueFromJSONObject(cStats,"current-egress-byte-rate-per-second");
			
			String eMsgRate = getValueFromJSONObject(cStats,"current-egress-rate-per-second");
			
			String eByteCompress = getValueFromJSONObject(cStats,"egress-compressed-bytes");
			
			String eDiscard = getValueFromJSONObject(eStats,"total-egress-discards");
		
			String eNotConnect = getValueFromJSONObject(eStats,"client-not-connected");
			
			String eCompress = getValueFromJSONObject(eStats,"compression-congestion");
			
			String eElided = getValueFromJSONObject(eStats,"message-elided");
			
			String eOverload = getValueFromJSONObject(eStats,"message-promotion-congestion");
			
			String eOvMsgPromote = getValueFromJSONObject(eStats,"message-spool-congestion");
			
			String eCongest = getValueFromJSONObject(eStats,"transmit-congestion");
			
			String eLifeTime = getValueFromJSONObject(eStats,"ttl-exceeded");
			
			
			

			// The true argument marks byte quantities, which are converted to MB with four
			// decimals. Counts, rates and flags use false and keep their raw value; the byte rates
			// are converted later in getFinalStatHash instead.
			list.add(new Double(getDoubleValue(isSlow, false)));
			
			list.add(new Double(getDoubleValue(nSub, false)));
			
			list.add(new Double(getDoubleValue(clId, false)));
			
			list.add(new Double(getDoubleValue(cByteRec, true)));
			
			list.add(new Double(getDoubleValue(cByteSent, true)));
			
			list.add(new Double(getDoubleValue(cDataByteRec, true)));
			
			list.add(new Double(getDoubleValue(cDataByteSent, true)));
			
			list.add(new Double(getDoubleValue(tByteRec, true)));
			
			list.add(new Double(getDoubleValue(tByteSent, true)));
			
			list.add(new Double(getDoubleValue(cDataMsgRec, false)));
			
			list.add(new Double(getDoubleValue(cDataMsgSent, false)));
			
			list.add(new Double(getDoubleValue(cConMsgRec, false)));
			
			list.add(new Double(getDoubleValue(cConMsgSent, false)));
			
			list.add(new Double(getDoubleValue(tMsgRec, false)));
			
			list.add(new Double(getDoubleValue(tMsgSent, false)));
			
			list.add(new Double(getDoubleValue(lMsgRec, false)));
			
			list.add(new Double(getDoubleValue(lMsgSent, false)));
			
			list.add(new Double(getDoubleValue(addSubMsgRec, false)));
			
			list.add(new Double(getDoubleValue(addSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(allExistSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(fullSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(overMaxSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(errorSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(removeSubMsgRec, false)));
			
			list.add(new Double(getDoubleValue(removeSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(removeNotFoundMsgSent, false)));
			
			list.add(new Double(getDoubleValue(removeErrorMsgSent, false)));
			
			list.add(new Double(getDoubleValue(accessSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(unknownSubMsgSent, false)));
			
			list.add(new Double(getDoubleValue(cByteRate, false)));
			
			list.add(new Double(getDoubleValue(cMsgRate, false)));
			
			list.add(new Double(getDoubleValue(cByteCompress, true)));
			
			list.add(new Double(getDoubleValue(iDiscard, false)));
			
			list.add(new Double(getDoubleValue(iOverload, false)));
			
			list.add(new Double(getDoubleValue(iOvmsgPromote, false)));
			
			list.add(new Double(getDoubleValue(iMsgDiscard, false)));
			
			list.add(new Double(getDoubleValue(iTooBig, false)));
			
			list.add(new Double(getDoubleValue(iNoSub, false)));
			
			list.add(new Double(getDoubleValue(iDiscardParse, false)));
			
			list.add(new Double(getDoubleValue(iAccess, false)));
			
			list.add(new Double(getDoubleValue(iTopicParse, false)));
			
			list.add(new Double(getDoubleValue(iLifeTime, false)));
			
			list.add(new Double(getDoubleValue(eByteRate, false)));
			
			list.add(new Double(getDoubleValue(eMsgRate, false)));
			
			list.add(new Double(getDoubleValue(eByteCompress, true)));
			
			list.add(new Double(getDoubleValue(eDiscard, false)));
			
			list.add(new Double(getDoubleValue(eNotConnect, false)));
			
			list.add(new Double(getDoubleValue(eCompress, false)));
			
			list.add(new Double(getDoubleValue(eElided, false)));
			
			list.add(new Double(getDoubleValue(eOverload, false)));
			
			list.add(new Double(getDoubleValue(eOvMsgPromote, false)));
			
			list.add(new Double(getDoubleValue(eCongest, false)));
			
			list.add(new Double(getDoubleValue(eLifeTime, false)));
			
			printOut("StatList ==>" + list);
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * Builds a map from client name to address^uptime from the detail reply, merging the three
	 * router types in the order backup, internal, primary. Keys carry no router or VPN part, so a
	 * later router type's entry replaces an earlier one with the same name. An empty, failing or
	 * schema-error reply gives an empty table.
	 */
	private Hashtable getClientIPMapHash(String xmlStr){
		
		Hashtable ipHash = new Hashtable();
		
		try{
				
		
				if (xmlStr != null && xmlStr.trim().length() > 0
						&& !xmlStr.contains("schema validation error")) {

					JSONObject jsonObject = null;

					String jsonStrOutput = XML.toJSONObject(xmlStr).toString();

					

					JSONParser parser = new JSONParser();
					Object obj = null;

					if (jsonStrOutput != null && jsonStrOutput.trim().length() > 0) {

						obj = parser.parse(jsonStrOutput);

						try {
							jsonObject = (JSONObject) obj;
							JSONObject showJSONObject = getShowJSONObject(jsonObject);
							if (showJSONObject != null) {
								JSONObject clientRoot = getJSONObjectFromJSONObject(showJSONObject, "client");
								
								JSONObject backupVRRoot = getJSONObjectFromJSONObject(clientRoot, "backup-virtual-router");
								JSONObject internalVRRoot = getJSONObjectFromJSONObject(clientRoot, "internal-virtual-router");
								JSONObject primaryVRRoot = getJSONObjectFromJSONObject(clientRoot, "primary-virtual-router");
								

								if (backupVRRoot != null) {
									
									Hashtable hashtable = new Hashtable();
									ArrayList ipList = new ArrayList();
									
									// Each router element's entries are copied into the shared
									// ipHash, which is what merges the router types.
									hashtable = getVRClientHashForIP(backupVRRoot);
									 printOut("backupVRClientHash ==>" + hashtable);
									 if(hashtable != null && hashtable.size() > 0){
									 
										 Enumeration enu = hashtable.keys();
										 
										 while(enu.hasMoreElements()){
											 
											 String key = (String)enu.nextElement();
											 
											 ipHash.put(key, (String)hashtable.get(key));
										 }
									 }
									
								}
								
								if(internalVRRoot != null){
									
									Hashtable hashtable = new Hashtable();
									ArrayList inList = new ArrayList();
									
									hashtable = getVRClientHashForIP(internalVRRoot);
									 printOut("internalVRClientHash ==>" + hashtable);
									 if(hashtable != null && hashtable.size() > 0){
									 
										 Enumeration enu = hashtable.keys();
										 
										 while(enu.hasMoreElements()){
											 
											 String key = (String)enu.nextElement();
											 
											 ipHash.put(key, (String)hashtable.get(key));
										 }
									 }
									
								}
								
								if(primaryVRRoot != null){
									
									Hashtable hashtable = new Hashtable();
									ArrayList pList = new ArrayList();
									
									hashtable = getVRClientHashForIP(primaryVRRoot);
									 printOut("primaryVRClientHash ==>" + hashtable);
									 if(hashtable != null && hashtable.size() > 0){
									 
										 Enumeration enu = hashtable.keys();
										 
										 while(enu.hasMoreElements()){
											 
											 String key = (String)enu.nextElement();
											 
											 ipHash.put(key, (String)hashtable.get(key));
										 }
									 }
								}

							}

						} catch (Exception e) {
							e.printStackTrace();
							logToErrorFile("Exception",
									"[" + entity
											+ "] Exception occured in getClientIPMapHash() for "
											+ targetHost, e.toString());
						}
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				logToErrorFile("Exception",
						"[" + entity
								+ "] Exception occured in getClientIPMapHash() for "
								+ targetHost, e.toString());
			}
		return ipHash;	
	}
	
	/**
	 * Builds a map from router-type^vpn!name to the ten connection values from the connections
	 * reply. Each key is prefixed with its router type so it matches the keys made by
	 * getFinalStatHash. A failure is printed and logged and gives an empty or partial table.
	 */
	private Hashtable getClientConnHash(String xmlStr){
		
		Hashtable hashtable = new Hashtable();
		
		try{
		
		if (xmlStr != null && xmlStr.trim().length() > 0
				&& !xmlStr.contains("schema validation error")) {

			JSONObject jsonObject = null;

			String jsonStrOutput = XML.toJSONObject(xmlStr).toString();

			

			JSONParser parser = new JSONParser();
			Object obj = null;

			if (jsonStrOutput != null && jsonStrOutput.trim().length() > 0) {

				obj = parser.parse(jsonStrOutput);

				try {
					jsonObject = (JSONObject) obj;
					JSONObject showJSONObject = getShowJSONObject(jsonObject);
					if (showJSONObject != null) {
						JSONObject clientRoot = getJSONObjectFromJSONObject(showJSONObject, "client");
						
						JSONObject backupVRRoot = getJSONObjectFromJSONObject(clientRoot, "backup-virtual-router");
						JSONObject internalVRRoot = getJSONObjectFromJSONObject(clientRoot, "internal-virtual-router");
						JSONObject primaryVRRoot = getJSONObjectFromJSONObject(clientRoot, "primary-virtual-router");
						

						if (backupVRRoot != null) {
							
							Hashtable vrHashtable = new Hashtable();
							ArrayList vrList = new ArrayList();
							
							vrHashtable = getVRClientConnHash(backupVRRoot);
							 
							 if(vrHashtable != null && vrHashtable.size() > 0){
							 
								 Enumeration enu = vrHashtable.keys();
								 
								 while(enu.hasMoreElements()){
									 
									 String key = (String)enu.nextElement();
									 
									 vrList = (ArrayList)vrHashtable.get(key);
									 
									 // The prefix and ^ here must stay in step with the key built
									 // in getFinalStatHash, or the join in computeMeasures finds
									 // nothing.
									 hashtable.put("backup-virtual-router^"+ key, vrList);
								 }
							 }
							
						}
						
						if(internalVRRoot != null){
							
							Hashtable vrHashtable = new Hashtable();
							ArrayList vrList = new ArrayList();
							
							vrHashtable = getVRClientConnHash(internalVRRoot);
							 
							 if(vrHashtable != null && vrHashtable.size() > 0){
							 
								 Enumeration enu = vrHashtable.keys();
								 
								 while(enu.hasMoreElements()){
									 
									 String key = (String)enu.nextElement();
									 
									 vrList = (ArrayList)vrHashtable.get(key);
									 
									 hashtable.put("internal-virtual-router^"+ key, vrList);
								 }
							 }
							
						}
						
						if(primaryVRRoot != null){
							
							Hashtable vrHashtable = new Hashtable();
							ArrayList vrList = new ArrayList();
							
							vrHashtable = getVRClientConnHash(primaryVRRoot);
							 
							 if(vrHashtable != null && vrHashtable.size() > 0){
							 
								 Enumeration enu = vrHashtable.keys();
								 
								 while(enu.hasMoreElements()){
									 
									 String key = (String)enu.nextElement();
									 
									 vrList = (ArrayList)vrHashtable.get(key);
									 
									 hashtable.put("primary-virtual-router^"+ key, vrList);
								 }
							 }
							
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					logToErrorFile("Exception",
							"[" + entity
									+ "] Exception occured in getClientIPMapHash() for "
									+ targetHost, e.toString());
				}
			}
		}
		
	}catch (Exception e) {
		e.printStackTrace();
		logToErrorFile("Exception",
				"[" + entity
						+ "] Exception occured in getClientIPMapHash() for "
						+ targetHost, e.toString());
	}
	
	return hashtable;
	}
	
	
	
	/**
	 * Reads name, client-address and uptime for each client under one router element and stores
	 * name to address^uptime; a missing field appears as -. Any error throws away every entry
	 * collected so far.
	 */
	private Hashtable getVRClientHashForIP(JSONObject obj){
		
		Hashtable hashtable = new Hashtable();
		
		
		try{
			ArrayList list = new ArrayList();
			
			Hashtable ipHash = new Hashtable();
			
			Object obje = obj.get("client");
			

			if(obje instanceof org.json.simple.JSONObject){
				
				JSONObject client = getJSONObjectFromJSONObject(obj, "client");
				
				String clName = getValueFromJSONObject(client, "name");
				
				String clAdd = getValueFromJSONObject(client, "client-address");
				
				String clUp = getValueFromJSONObject(client, "uptime");
				
			
				// computeMeasures splits this value at the first ^ to recover the two parts.
				hashtable.put(clName, clAdd + "^" + clUp);
				
			}
			if(obje instanceof org.json.simple.JSONArray){
			

			JSONArray jsonArr = (JSONArray) obj.get("client");

			for (int i = 0; i < jsonArr.size(); i++) {

				JSONObject client = (JSONObject) jsonArr.get(i);

				String clName = getValueFromJSONObject(client, "name");
				
				String clAdd = getValueFromJSONObject(client, "client-address");
				
				String clUp = getValueFromJSONObject(client, "uptime");
				
			
				hashtable.put(clName, clAdd + "^" + clUp);
				
			}
		}
		
			
		}catch (Exception e) {
			hashtable = new Hashtable();
			e.printStackTrace();
		}
		
		printOut("Total Hash ==>" + hashtable);
		return hashtable;
		
		
	}
	
	
	/**
	 * Works like getVRClientHashForIP but is keyed vpn!name, the same form getVRClientHash uses,
	 * and turns the connection child into ten numbers through getConnValue.
	 */
	private Hashtable getVRClientConnHash(JSONObject obj){
		
		Hashtable hashtable = new Hashtable();
		
		
		try{
			ArrayList list = new ArrayList();
			
			
			
			Object obje = obj.get("client");
			

			if(obje instanceof org.json.simple.JSONObject){
				
				JSONObject client = getJSONObjectFromJSONObject(obj, "client");

				
				// A client with no connection child gets a null connObj, and getConnValue then
				// reads - for every field.
				JSONObject connObj = getJSONObjectFromJSONObject(client, "connection");
				
				String clName = getValueFromJSONObject(client, "name");
				
				String clAdd = getValueFromJSONObject(client, "message-vpn");
				
				list = getConnValue(connObj);
				
			
				hashtable.put(clAdd + "!" + clName, list);
				
				
				
			}
			if(obje instanceof org.json.simple.JSONArray){
			

			JSONArray jsonArr = (JSONArray) obj.get("client");

			for (int i = 0; i < jsonArr.size(); i++) {

				JSONObject client = (JSONObject) jsonArr.get(i);
				
				JSONObject connObj = getJSONObjectFromJSONObject(client, "connection");

				String clName = getValueFromJSONObject(client, "name");
				
				String clAdd = getValueFromJSONObject(client, "message-vpn");
				
				list = getConnValue(connObj);
				
			
				hashtable.put(clAdd + "!" + clName, list);
				
				
				
			}
		}
		
			
		}catch (Exception e) {
			hashtable = new Hashtable();
			e.printStackTrace();
		}
		
		printOut("Total Hash ==>" + hashtable);
		return hashtable;
		
		
	}
	
	/**
	 * Turns one connection element into ten Doubles in a fixed order: state, uptime in minutes,
	 * zip flag, ssl flag, send and receive queue in MB, minimum round-trip time in seconds, timed
	 * retransmits, fast retransmits and out-of-order segments.
	 */
	private ArrayList getConnValue(JSONObject obj){
		
		ArrayList list = new ArrayList();
		
		try{
			
			String state = getValueFromJSONObject(obj,"state");
			
			String uptime = getValueFromJSONObject(obj,"connection-uptime-s");
			
			String zip = getValueFromJSONObject(obj,"is-zip");
			
			String ssl = getValueFromJSONObject(obj,"is-ssl");
			
			String sendQSize = getValueFromJSONObject(obj,"send-queue-bytes");
			
			String recvQSize = getValueFromJSONObject(obj,"receive-queue-bytes");
			
			String rtt = getValueFromJSONObject(obj,"round-trip-time-minimum-us");
			
			String retrans = getValueFromJSONObject(obj,"timed-retransmits");
			
			String fretrans = getValueFromJSONObject(obj,"fast-retransmits");
			
			String outOfOrder = getValueFromJSONObject(obj,"segments-received-out-of-order");
			
			
			
			 // Any state beginning with estab, in any case, counts as 1; every other state,
			 // including a missing one, is 0.
			 if(state.equalsIgnoreCase("ESTAB") || state.toLowerCase().startsWith("estab")){
				 state = "1";
			 }
			 else{
				 state = "0";
				 
			 }
			
			 // true or yes in any case gives 1; anything else, a missing value included, gives 0.
			 // The ssl flag below follows the same rule.
			 if( zip.equalsIgnoreCase("true") || zip.equalsIgnoreCase("yes") ){
				 zip = "1";
			 }
			 else{
				 zip = "0";
				 
			 }
			 if( ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes") ){
				 ssl = "1";
			 }
			 else{
				 ssl = "0";
				 
			 }
			 double nState =getDoubleValue(state, false); 
			 
			 // 7200 seconds become 120 minutes.
			 double nUptime = getDoubleValue(uptime, false)/secToMin;
			 
			 double nZip =getDoubleValue(zip, false); 
		
			 double nssl = getDoubleValue(ssl, false); 
		
			 double nSendQSize = getDoubleValue(sendQSize, true); 
		
			 double nRecvQSize = getDoubleValue(recvQSize, true);
		
			 // 2500 microseconds become 0.0025 seconds.
			 double nRtt = getDoubleValue(rtt, false)/micToSec;
		
			 double nRetran = getDoubleValue(retrans, false);
		
			 double nFRetran = getDoubleValue(fretrans, false);
		
			 double nOutOfOrder = getDoubleValue(outOfOrder, false);
			 
			 
			 list.add(new Double(nState));
			 
			 list.add(new Double(nUptime));
			 
			 list.add(new Double(nZip));
			 
			 list.add(new Double(nssl));
			 
			 list.add(new Double(nSendQSize));
			 
			 list.add(new Double(nRecvQSize));
			 
			 list.add(new Double(nRtt));
			 
			 list.add(new Double(nRetran));
			 
			 list.add(new Double(nFRetran));
			 
			 list.add(new Double(nOutOfOrder));
			
		}catch (Exception e) {
			// An error yields an empty list, so the row in computeMeasures gets no connection
			// values rather than a partial set.
			list = new ArrayList();
			e.printStackTrace();
		}
		
		return list;
		
	}
	
	/**
	 * Sends one RPC to the /SEMP URL and returns the reply text, null after a timeout, or an empty
	 * string on other failures. For https it installs a new SSLContext and hostname verifier as
	 * the process-wide defaults. On every call it also installs a fresh cookie manager as the
	 * default handler, so cookies do not carry over between calls. The request itself is made by
	 * the helper, which this method polls until the helper finishes or timeout seconds pass.
	 */
	private String getXMLOutput(String url,String command){

		String xmlOutput = "";
		
		// The stored password goes through EgCrypt.decrypt on each call, and the result is
		// compared with none further down.
		String pwd = EgCrypt.decrypt(password);
		String authStr = null;
		Authenticator auth = null;

		try{
			if(url.startsWith("https")){

				// Kept so resetHttpProps can put it back.
				sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (url.startsWith("https:"))
		{
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

			SSLContext sc=null;

			try{

				MyX509TrustManager tm = new MyX509TrustManager();

				KeyManager[] km = null;
				TrustManager[] tma = {tm};
				// The context gets MyX509TrustManager and no key managers, so no client
				// certificate is offered.
				sc = SSLContext.getInstance("SSL");
				sc.init(km, tma, new SecureRandom());

				// These are static setters, so they change the defaults for every
				// HttpsURLConnection opened later in the process, not only this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());

			}catch (Exception e) {
				e.printStackTrace();

			}
		}

		try{

			this.url = new URL(url);
			// added for handling cookies
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}catch(MalformedURLException mue){
			// A malformed URL ends the call with null, which computeMeasures treats the same as an
			// empty reply.
			mue.printStackTrace();
			return null;
		}

		try{

			this.url = new URL(url);
			HttpURLConnection httpConn = (HttpURLConnection) this.url.openConnection();
			// A backslash in the user name selects the ReportAuthenticator route. It becomes the
			// process-wide default Authenticator and the Host header is set by hand, with the port
			// added only when the URL names one, since getPort gives -1 otherwise.
			if (userName.indexOf("\\") >= 0) {
				URLConnection.setDefaultAllowUserInteraction(true);
				auth = new ReportAuthenticator();
				((ReportAuthenticator)auth).setCredentials(userName, pwd);
				Authenticator.setDefault(auth);
				String domainStr = "";
				int slashIdx = 0;
				String host  = this.url.getHost();
				int port = this.url.getPort();
				if(port ==-1 || port == 0){
					httpConn.setRequestProperty("Host", host);
				}else {
					httpConn.setRequestProperty("Host", host + ':' + port);
					
				}
			}
			
			
			// set connect timeout
			httpConn.setConnectTimeout(timeout * 1000);

			// 60 seconds times 1000 gives 60000 ms for both the connect and the read limit.
			httpConn.setReadTimeout(timeout * 1000);

			// Asks any cache on the way not to serve a stored reply, so each cycle sees current
			// counters.
			httpConn.setRequestProperty("Cache-control", "no-cache");
			httpConn.setRequestProperty("Pragma", "no-cache");
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			
		    httpConn.setRequestProperty("Content-Type", "text/plain");
			httpConn.setRequestMethod("GET");

			// set username and password
			if(userName.equals("none") || pwd.equals("none")){
				//do nothing
			}else{
				// When http.auth.ntlm.domain is set, the credentials go into the jcifs system
				// properties instead of a header; otherwise a Basic Authorization header is sent.
				String option = (String) System.getProperties().get("http.auth.ntlm.domain");
				if(option != null){
					System.getProperties().put ("jcifs.smb.client.username",userName);
					System.getProperties().put ("jcifs.smb.client.password",pwd);
				}else{
					authStr = encode(userName,pwd);
					httpConn.setRequestProperty("Authorization", authStr);
				}
			}
			
			// Hands the prepared connection and the RPC text to the helper, which performs the
			// exchange. The helper exposes done and xmlOutputStr, and interrupt stops it.
			SolaceTestHelper helper = new SolaceTestHelper(httpConn, command);
			long nextTryAt = 0;
			long connectionDelay = 250; // Polling delay in milliseconds
			long now = System.currentTimeMillis();
			System.out.println("helper done ==> " + helper.done);
			// Polls every 250 ms. The first check comes only after one sleep, so even a fast reply
			// takes at least a quarter second. Past timeout * 1000 ms, 60000 by default, the
			// helper is interrupted and null is returned.
			while (true) {
				 suspendForPeriod(connectionDelay);
				if (helper.done) {
					xmlOutput = helper.xmlOutputStr;
					return xmlOutput;
				}
				
				// timeout is in seconds
				if (System.currentTimeMillis() - now < timeout * 1000L) {
					continue;
				}
				helper.interrupt();
				Thread.yield(); // Give helper a chance to finish
				return null;
			}
			
		}
		catch(Exception ce){
			// xmlOutput is still empty here, so any failure while setting up the request returns
			// an empty string.
			System.err.println(ce);
			System.out.println("xmlOutput ==> " + xmlOutput);
			return xmlOutput;
		}

	}

	
	/**
	 * Sleeps until p milliseconds from the call have passed, looping so an early wakeup or a
	 * swallowed interrupt does not cut the wait short. Each sleep is at least 25 ms, so the wait
	 * can run about 25 ms long: with p 250 and a wakeup at 240, the remaining 10 becomes 25.
	 */
	private void suspendForPeriod(long p) {
		long endTime = System.currentTimeMillis() + p;
		while (p > 0) {
			if (p < 25)
				p = 25;
			try {
				Thread.sleep(p);
			} catch (Exception e) {
			}
			p = endTime - System.currentTimeMillis();
		}
	}

	/**
	 * Writes the saved java.protocol.handler.pkgs value back for an https endpoint; it does
	 * nothing when no value was saved.
	 */
	private void resetHttpProps() {
		try{
			if(urlStr.startsWith("https")){
				if(sysPackage!=null)
					System.getProperties().put("java.protocol.handler.pkgs",sysPackage);
			}
		}catch(Exception e){
		}

	}

	/**
	 * Builds a Basic Authorization value from user:password encoded by Base64Coder. Line breaks
	 * are removed so the header value stays on one line, then Basic and a space are put in front.
	 */
	private String encode(String username, String password) {
		String authan = null;
		String userNameandPassword = username + ":" + password;
		authan = com.eg.Base64Coder.encodeString(userNameandPassword);
		String pattern = "(\\r|\\n|\\r\\n)+";
		authan = authan.replaceAll(pattern, "");
		authan = "Basic " + authan;
		return authan;
	}
	
	
	/**
	 * Returns a field as trimmed text, or - when the object is null, the key is absent, or the
	 * value is blank, null or none in any case. Concatenating with an empty string turns an absent
	 * key into the text null, which the check then maps to -. Numbers produced by org.json come
	 * back as their text form.
	 */
	protected String getValueFromJSONObject(JSONObject obj,
			String keyElementName) {

		String keyElementValue = "-";
		String strTitleName = "[getValueFromJSONObject] :";
		try {
			if (obj == null) {
				printOut("jsonObject is "
						+ " null or empty for the parameter :"
						+ keyElementName);
				return keyElementValue;
			}
			keyElementValue = "" + obj.get(keyElementName);
			if (keyElementValue == null
					|| keyElementValue.trim().length() == 0
					|| keyElementValue.equalsIgnoreCase("null")
					|| keyElementValue.equalsIgnoreCase("none")) {
				keyElementValue = "-";
			} else {
				keyElementValue = keyElementValue.trim();
			}
		} catch (Exception e) {
			keyElementValue = "-";
			e.printStackTrace();

		}

		return keyElementValue;
	}

	/**
	 * Returns the child object under a key, or null when the parent is null, the key is absent or
	 * the value is not an object, such as an array. The NullPointerException or ClassCastException
	 * is caught and only a message is printed. Because a null parent gives null, chained lookups
	 * need no checks between steps.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject,
			String keyElementName) {
		JSONObject jsonObjectTemp = null;
		try {
			if (jsonObject == null) {
				jsonObjectTemp = null;
			}

			jsonObjectTemp = (JSONObject) jsonObject.get(keyElementName);

		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}

		return jsonObjectTemp;
	}

	/**
	 * Walks rpc-reply, rpc and show; any missing level gives null, which the callers treat as no
	 * data.
	 */
	private JSONObject getShowJSONObject(JSONObject jSONObject) {
		JSONObject jsonObjectReturn = null;

		try {
			if (jSONObject == null) {
				jsonObjectReturn = null;
			}

			JSONObject showJSONObject = null;

			JSONObject pRPCReply = getJSONObjectFromJSONObject(jSONObject,
					"rpc-reply");
			JSONObject pRPC = getJSONObjectFromJSONObject(pRPCReply, "rpc");
			showJSONObject = getJSONObjectFromJSONObject(pRPC, "show");
			if (showJSONObject != null) {
				jsonObjectReturn = showJSONObject;
			} else {
				jsonObjectReturn = null;
			}

		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}

		return jsonObjectReturn;

	}

	
	/**
	 * Writes a line to standard output tagged with entity, reportingName and the current time
	 * formatted by mySDF.
	 */
	public void printOut(String strOut) {
		
		
		System.out.println(" >> [ " + entity + " ] " + ": [ " + reportingName
				+ " ] " + ": [ " + mySDF.format(new Date()) + " ] : >> "
				+ strOut);
	}

	/**
	 * Writes the same line as printOut(String), but only when escapeOperation is true.
	 */
	public void printOut(String strOut, boolean escapeOperation) {
		if (escapeOperation) {
			System.out.println(" >> [ " + entity + " ] " + ": [ " + reportingName
					+ " ] " + ": [ " + mySDF.format(new Date()) + " ] : >> "
					+ strOut);
		}
	}

	/**
	 * These three helpers differ only in the level label passed to logToErrorFile; the second
	 * argument joins reportingName and entity.
	 */
	public void putErrorMessageToLogfile(String strMessage) {
		logToErrorFile("ERROR :", reportingName + " : " + entity, strMessage);
	}

	public void putInfoMessageToLogfile(String strMessage) {
		logToErrorFile("INFO :", reportingName + " : " + entity, strMessage);
	}

	public void putWarningMessageToLogfile(String strMessage) {
		logToErrorFile("WARNING :", reportingName + " : " + entity, strMessage);
	}

	/**
	 * Builds the test from command-line parameters and runs a single cycle. The snapshots start
	 * empty, so every counter in that cycle is reported as -5.
	 */
	public static void main(String[] args) {
		SolaceMsgVPNClTest solaceMsgVPNClTest = new SolaceMsgVPNClTest(args);
		solaceMsgVPNClTest.computeMeasures(new Hashtable());
	}

	/**
	 * Parses text to a double, giving -5 for blank or - input and for text that fails to parse,
	 * which also logs an error. With mb true the value is divided by 1048576 and rounded to four
	 * places: 5242880 gives 5.0 and 1500000 gives 1.4305.
	 */
	public double getDoubleValue(String str, boolean mb) {
		double result = -5;
		try {
			// A null input throws here and is caught, so it also yields -5.
			str = str.trim();
			if (str != null && str.trim().length() > 0 && !str.equals("-")) {
				result = Double.parseDouble(str);
				if (mb) {
					result = result / BYTES_TO_MB;
					result = roundDouble(result, 4);
				}
				
			}
		} catch (Exception e) {
			result = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}

		return result;
	}
	
	/**
	 * Returns curr minus prev when prev is not negative and curr is at least prev, else -5. So 120
	 * after 100 gives 20, and 90 after 100 gives -5. Anything after a -5 marker also gives -5, so
	 * one missing reading blanks the next cycle's difference as well.
	 */
	public double getDiffValue(double curr, double prev){
		
		
		
		double difference = -5;
		
		if(curr >= prev && prev >= 0){
			
			difference = curr - prev;
			
			if(difference < 0){
				
				difference = -5;
			}
		}
		
		return difference;
		
		
	}
	

	/**
	 * Rounds by building the number as text. It adds half a unit of the last place, splits off the
	 * integer part, and takes the fraction digits from (fraction + 1) * 10^decPlace so leading
	 * zeros survive. For 1.23456 and 4 places: 1.23461, integer 1, 12346, dropping the leading 1
	 * gives 1.2346. For 0.05 the digits come from 10500, giving 0.0500. An error is logged and
	 * gives 0.0.
	 */
	protected double roundDouble(double value, int decPlace) {
		Double retDouble = new Double(0.0);
		try {

			boolean isNegative = false;

			String formatValue = "";

			if (decPlace <= 0) {
				// With no decimals it rounds half away from zero by adding or subtracting 0.5
				// before truncating, so 2.5 gives 3 and -2.5 gives -3.
				formatValue = "" + (int) (value + (value > 0 ? 0.5 : -0.5));

			} else {
				String prefix = "";
				// The sign is taken off first and put back as a - prefix, so the digit steps below
				// only ever see a value that is not negative.
				if (value < 0) {
					isNegative = true;
					prefix = prefix + "-";
					value = -value;
				}
				double scaled = value + 0.5 * Math.pow(10, -decPlace);

				if (scaled > 1) {
					int intPart = (int) scaled;
					prefix = prefix + intPart;
					scaled -= (double) intPart;
				} else {
					prefix = prefix + "0";
				}

				if (scaled > 0) {
					String decpart = "" + (int) ((scaled + 1) * Math.pow(10, decPlace));

					prefix = prefix + "." + decpart.substring(1);
				}

				// The text goes through EgDbInfo.formatValue, and the raw text is used when that
				// returns null or blank.
				formatValue = EgDbInfo.formatValue(prefix);
				if (formatValue == null || formatValue.trim().length() == 0) {
					formatValue = prefix;
				}

			}
			retDouble = new Double(formatValue);
			// A NaN result is replaced by 0.
			if(retDouble.isNaN()){
				
				retDouble = new Double(0);
			}

		} catch (Exception e) {
			logToErrorFile("Exception ", "[" + entity
					+ "] Exception in  roundDouble method :" + e.toString(),
					targetHost);
		}

		return retDouble.doubleValue();
	}

	/**
	 * Drops all address and uptime entries, so ddHash then holds only clients seen from the next
	 * cycle on. The counter snapshots are left as they are.
	 */
	@Override
	public void freeTest(){
		
		ddHash = new Hashtable();
	}
}
