/*
 * Polls an HTTP management endpoint whose path ends in /SEMP for client statistics and reports
 * them as one list of measures per call. The constructor builds the endpoint URL from the ssl,
 * port and inherited target host settings. computeMeasures sends a fixed XML request through
 * getXMLOutput, which hands the connection to a SolaceTestHelper thread and waits up to the
 * timeout for its reply. The XML reply is turned into JSON, read with the helpers
 * getShowJSONObject, getJSONObjectFromJSONObject, getValueFromJSONObject and getDoubleValue, and
 * cumulative counters become deltas against the lists that the previous call saved in prevhash.
 * Calls must therefore run in sequence on one instance, because each call's deltas depend on the
 * state the previous call left.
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
import java.util.Hashtable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.json.XML;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class SolaceSysClientTest extends GenericTest {

	/**
	 * Full endpoint URL, built once by the constructor and passed to getXMLOutput on every poll.
	 */
	private String urlStr = "";
	private String userName = "";
	/**
	 * Stored as the raw "password" parameter value; getXMLOutput passes it through EgCrypt.decrypt
	 * on each request, and the literal "none" turns authentication off.
	 */
	private String password = "";
	private String portNumber = "";
	/**
	 * Value of the java.protocol.handler.pkgs system property captured during an https request, so
	 * resetHttpProps can put it back later.
	 */
	private String sysPackage;
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Static and shared by every instance; it formats the timestamp in each printOut line.
	 */
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * 1024 * 1024 = 1048576, the divisor getDoubleValue uses when a byte count is to be reported
	 * in megabytes.
	 */
	private double BYTES_TO_MB = 1024 * 1024;
	/**
	 * Holds the previous poll's three statistic lists under the keys "ClientStats",
	 * "clientEngressStats" and "clientIngressStats"; it stays empty until the first poll that
	 * parses, which is how computeMeasures tells a first poll from a later one.
	 */
	private Hashtable prevhash = new Hashtable();
	/**
	 * Timeout in seconds; getXMLOutput multiplies it by 1000 for the connect and read timeouts and
	 * for the length of its wait loop, so 60 gives 60000 ms.
	 */
	private int timeout = 60;
	private URL url;
	/**
	 * Set to false after the first empty reply is logged, so later empty replies are not logged
	 * again.
	 */
	private boolean isFirst = true;
	/**
	 * Request body for every poll; the reply is expected to hold rpc-reply, rpc, show, stats,
	 * client, global and stats objects, nested in that order.
	 */
	private static final String SYSTEM_CLIENT_STAT_COMMAND = "<rpc> <show> <stats> <client> </client> </stats> </show> </rpc>"; //NOPMD
	
	/**
	 * Constructor
	 * 
	 */
	public SolaceSysClientTest(String[] args) {
		// The superclass constructor must run first, because getValueForParam, entity and
		// targetHost are inherited and read straight after it.
		super(args);
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String useSSL = getValueForParam("ssl");

		// The password is masked here; only the username, ssl flag and port go to standard output.
		System.out.println(entity + " username ==>" + userName + " password ==>" + "*****" + " ssl ==>" + useSSL + " port number ==>" + portNumber);

		if (useSSL != null && (useSSL.equalsIgnoreCase("true") || useSSL.equalsIgnoreCase("yes"))) {
			// A null port or the word "none" in any case leaves the port out, so the scheme's
			// default port is used.
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				this.urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				this.urlStr = "https://" + targetHost + "/SEMP";
			}
		} else {
			if (portNumber != null && !portNumber.equalsIgnoreCase("none")) {
				this.urlStr = "http://" + targetHost + ":" + portNumber + "/SEMP";
			} else {
				this.urlStr = "http://" + targetHost + "/SEMP";
			}
		}

	}

	/**
	 * Queries the SEMP client statistics, reports the client counts, the deltas of the
	 * client/ingress/egress counters against the previous poll, and -5 values when no data is available.
	 */
	public void computeMeasures(Hashtable hash) {
		// Fetches one reply, parses it into three lists held in myhash, reports the gauges as read
		// and the counters as differences from prevhash, then saves myhash as the new prevhash.
		try {
			
			// Built fresh on each call; it only gains entries when the reply parses and the show
			// object is found, and its size later decides which branch reports the measures.
			Hashtable myhash = new Hashtable();

			// Client count gauges at indices 0 to 7; these are reported as read and are never
			// compared with a previous poll.
			ArrayList clientvpnList = new ArrayList();

			// Returns null when the helper thread does not finish within the timeout or the URL is
			// malformed, and may return an empty string when the request throws.
			String xmlOutputStr = getXMLOutput(this.urlStr, SYSTEM_CLIENT_STAT_COMMAND);
			// On a null or blank reply, nothing is reported and prevhash is left alone, so the
			// next poll that gets a reply computes its deltas against an older poll.
			if (xmlOutputStr == null || xmlOutputStr.trim().length() == 0) {
				if(isFirst){
					logToErrorFile("Info", "[SolaceSysClientTest] No system clients details are available for",targetHost);
					isFirst=false;
				}
				return;
			}
			// A reply that reports a schema validation error is not parsed; myhash stays empty,
			// and the else branch near the end reports all 49 values as -5.
			if (xmlOutputStr != null && xmlOutputStr.trim().length() > 0 && !xmlOutputStr.contains("schema validation error")) {
				// The org.json XML converter gives an org.json object, and its text is parsed
				// again with json-simple because every lookup helper in this class takes a
				// json-simple JSONObject.
				String jsonText = XML.toJSONObject(xmlOutputStr).toString();
				JSONObject valuesJsonObject = null;
				JSONParser parser = new JSONParser();
				if (jsonText != null && jsonText.trim().length() > 0) {
					try {
						valuesJsonObject = (JSONObject) parser.parse(jsonText);
						ArrayList clientStats = new ArrayList();
						ArrayList engressStats = new ArrayList();
						ArrayList ingressStas = new ArrayList();
						
						JSONObject totalClientQlengthJSONObject = null;
						// Null when any of rpc-reply, rpc or show is missing; in that case none of
						// the three lists is stored and the call is treated like a reply with no
						// data.
						JSONObject showJSObject = getShowJSONObject(valuesJsonObject);
						if (showJSObject != null) {
							// Each level returns null when its key is missing, and a null level
							// makes the next lookup return null too, so a missing level leaves the
							// whole chain null and every value read from it becomes "-".
							totalClientQlengthJSONObject = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(showJSObject, "stats"), "client"), "global"), "stats");
							
							String totalClientValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients");
							String totalClientConectedValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected");
							String totalClientConnectedMqttValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-service-mqtt");
							String totalClientConnectedRestValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-service-rest");
							String totalClientConnectedSmfValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-service-smf");
							String totalClientConnectedWebValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-service-web");
							String totalClientConnectedCompresionValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-with-compression");
							String totalClientConnectedWithSSLValue = getValueFromJSONObject(totalClientQlengthJSONObject, "total-clients-connected-with-ssl");

							// A value of "-" (missing) or a text that does not parse becomes -5 in
							// getDoubleValue, the sentinel that the other methods treat as no
							// data.
							clientvpnList.add(new Double(getDoubleValue(totalClientValue, false))); //0
							clientvpnList.add(new Double(getDoubleValue(totalClientConectedValue, false))); //1
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedMqttValue, false)));//2
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedRestValue, false)));//3
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedSmfValue, false)));//4
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedWebValue, false)));//5
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedCompresionValue, false)));//6
							clientvpnList.add(new Double(getDoubleValue(totalClientConnectedWithSSLValue, false))); //7
							
							printOut("Clients ==>" + clientvpnList);

							
							/**********client statts****************/
							String clientDataBytesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-data-bytes-received");
							String clientDataBytesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-data-bytes-sent");
							String totalClientMessagesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "total-client-messages-received");
							String totalClientMessagesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "total-client-messages-sent");
							
							String clientDirectBytesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-direct-bytes-received");
							String clientDirectBytesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-direct-bytes-sent");
							String clientDirectMessagesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-direct-messages-received");
							String clientDirectMessagesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-direct-messages-sent");
							
							String clientPersistentBytesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-persistent-bytes-received");
							String clientPersistentBytesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-persistent-bytes-sent");
							String clientPersistentMessagesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-persistent-messages-received");
							String clientPersistentMessagesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-persistent-messages-sent");
							
							String clientNonPersistentBytesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-non-persistent-bytes-received");
							String clientNonPersistentBytesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-non-persistent-bytes-sent");
							String clientNonPersistentMessagesReceived = getValueFromJSONObject(totalClientQlengthJSONObject, "client-non-persistent-messages-received");
							String clientNonPersistentMessagesSent = getValueFromJSONObject(totalClientQlengthJSONObject, "client-non-persistent-messages-sent");
							
							
							// Byte counters go in with toMB true, so they are stored in megabytes
							// rounded to four decimal places; message counters stay as raw counts.
							clientStats.add(new Double(getDoubleValue(clientDataBytesReceived,true))); //0
							clientStats.add(new Double(getDoubleValue(clientDataBytesSent,true))); //1
							clientStats.add(new Double(getDoubleValue(totalClientMessagesReceived,false))); //2
							clientStats.add(new Double(getDoubleValue(totalClientMessagesSent,false))); //3
							
							clientStats.add(new Double(getDoubleValue(clientDirectBytesReceived,true))); //4
							clientStats.add(new Double(getDoubleValue(clientDirectBytesSent,true)));//5
							clientStats.add(new Double(getDoubleValue(clientDirectMessagesReceived,false)));//6
							clientStats.add(new Double(getDoubleValue(clientDirectMessagesSent,false)));//7
							
							clientStats.add(new Double(getDoubleValue(clientPersistentBytesReceived,true)));//8 
							clientStats.add(new Double(getDoubleValue(clientPersistentBytesSent,true))); //9
							clientStats.add(new Double(getDoubleValue(clientPersistentMessagesReceived,false))); //10
							clientStats.add(new Double(getDoubleValue(clientPersistentMessagesSent,false))); //11
							
							clientStats.add(new Double(getDoubleValue(clientNonPersistentBytesReceived,true))); //12
							clientStats.add(new Double(getDoubleValue(clientNonPersistentBytesSent,true))); //13
							clientStats.add(new Double(getDoubleValue(clientNonPersistentMessagesReceived,false)));//14
							clientStats.add(new Double(getDoubleValue(clientNonPersistentMessagesSent,false)));//15
							
							// The list always holds 16 entries because each add above runs
							// unconditionally, which is why the later size check only fails when
							// an earlier list is absent.
							myhash.put("ClientStats", clientStats);
							
							
							/*******************Engress stats****************************/
							String clientengertBytesPerSecond = getValueFromJSONObject(totalClientQlengthJSONObject, "current-egress-byte-rate-per-second");
							String clientEngrssRatePerSecond = getValueFromJSONObject(totalClientQlengthJSONObject, "current-egress-rate-per-second");
							
							// The discard counters sit one level deeper, in the egress-discards
							// object; if it is missing, each value read from it becomes "-" and
							// then -5.
							JSONObject egressDiscardsJSONObject = getJSONObjectFromJSONObject(totalClientQlengthJSONObject, "egress-discards");
							String totalEgressDiscardsValue = getValueFromJSONObject(egressDiscardsJSONObject, "total-egress-discards");
							
							String transmitCongesstion = getValueFromJSONObject(egressDiscardsJSONObject, "transmit-congestion");
							String compresionCongestion = getValueFromJSONObject(egressDiscardsJSONObject, "compression-congestion");
							String messageElided = getValueFromJSONObject(egressDiscardsJSONObject, "message-elided");
							String ttlExceed = getValueFromJSONObject(egressDiscardsJSONObject, "ttl-exceeded");
							String payloadCouldNotBeFormatted = getValueFromJSONObject(egressDiscardsJSONObject, "payload-could-not-be-formatted");
							String messagePromotionCongestion = getValueFromJSONObject(egressDiscardsJSONObject, "message-promotion-congestion");
							String messageSpoolCongestion = getValueFromJSONObject(egressDiscardsJSONObject, "message-spool-congestion");
							String clientNotConnected = getValueFromJSONObject(egressDiscardsJSONObject, "client-not-connected");
							
							String msgSpoolDiscards = getValueFromJSONObject(egressDiscardsJSONObject, "msg-spool-egress-discards");
							
							// The byte rate is first turned into megabytes per second and then
							// multiplied by 8. For example, 1048576 bytes per second gives 1.0 and
							// then 8.0.
							engressStats.add(new Double(getDoubleValue(clientengertBytesPerSecond,true)*8)); // 0
							engressStats.add(new Double(getDoubleValue(clientEngrssRatePerSecond,false))); //1
							
							engressStats.add(new Double(getDoubleValue(totalEgressDiscardsValue,false))); //2
							
							engressStats.add(new Double(getDoubleValue(transmitCongesstion,false))); //3
							engressStats.add(new Double(getDoubleValue(compresionCongestion,false))); //4
							engressStats.add(new Double(getDoubleValue(messageElided,false)));//5
							engressStats.add(new Double(getDoubleValue(ttlExceed,false))); //6
							engressStats.add(new Double(getDoubleValue(payloadCouldNotBeFormatted,false)));//7
							engressStats.add(new Double(getDoubleValue(messagePromotionCongestion,false)));//8
							engressStats.add(new Double(getDoubleValue(messageSpoolCongestion,false)));//9
							engressStats.add(new Double(getDoubleValue(clientNotConnected,false)));//10
							engressStats.add(new Double(getDoubleValue(msgSpoolDiscards,false)));//11
							
							// Stored under "clientEngressStats" with 12 entries: two current rates
							// at indices 0 and 1, then 10 cumulative discard counters.
							myhash.put("clientEngressStats", engressStats);
							
							
							
							/****************Ingress Stats****************/
							String ingressBytesPerSecond = getValueFromJSONObject(totalClientQlengthJSONObject, "current-ingress-byte-rate-per-second");
							String ingressRatePerSecond = getValueFromJSONObject(totalClientQlengthJSONObject, "current-ingress-rate-per-second");
							// The ingress discard counters are read from this nested
							// ingress-discards object, in the same way as the egress ones.
							JSONObject ingrssDiscardJSONObject = getJSONObjectFromJSONObject(totalClientQlengthJSONObject, "ingress-discards");
							
							String totalIngressject = getValueFromJSONObject(ingrssDiscardJSONObject, "total-ingress-discards");
							String noSubmatch = getValueFromJSONObject(ingrssDiscardJSONObject, "no-subscription-match");
							String topicParseError = getValueFromJSONObject(ingrssDiscardJSONObject, "topic-parse-error");
							String parseError = getValueFromJSONObject(ingrssDiscardJSONObject, "parse-error");
							String msgTooBig = getValueFromJSONObject(ingrssDiscardJSONObject, "msg-too-big");
							String igrssTtlExceed = getValueFromJSONObject(ingrssDiscardJSONObject, "ttl-exceeded");
							String webParseError = getValueFromJSONObject(ingrssDiscardJSONObject, "web-parse-error");
							String publishAcl = getValueFromJSONObject(ingrssDiscardJSONObject, "publish-topic-acl");
							String msgSpoolDiscardsInd = getValueFromJSONObject(ingrssDiscardJSONObject, "msg-spool-discards");
							String messagePromtionCongestionInd =getValueFromJSONObject(ingrssDiscardJSONObject, "message-promotion-congestion");
							String messageSpoolCrongestionInd = getValueFromJSONObject(ingrssDiscardJSONObject, "message-spool-congestion");
							
							// Index 0 is scaled by the same megabyte and times-8 rule as the
							// egress byte rate; index 1 is a raw rate; indices 2 to 12 are
							// cumulative discard counters.
							ingressStas.add(new Double(getDoubleValue(ingressBytesPerSecond,true)*8)); // 0
							ingressStas.add(new Double(getDoubleValue(ingressRatePerSecond,false))); //1
							
							ingressStas.add(new Double(getDoubleValue(totalIngressject,false))); //2
							ingressStas.add(new Double(getDoubleValue(noSubmatch,false))); //3
							ingressStas.add(new Double(getDoubleValue(topicParseError,false))); //4
							ingressStas.add(new Double(getDoubleValue(parseError,false)));//5
							ingressStas.add(new Double(getDoubleValue(msgTooBig,false))); //6
							ingressStas.add(new Double(getDoubleValue(igrssTtlExceed,false)));//7
							ingressStas.add(new Double(getDoubleValue(webParseError,false)));//8
							ingressStas.add(new Double(getDoubleValue(publishAcl,false)));//9
							ingressStas.add(new Double(getDoubleValue(msgSpoolDiscardsInd,false)));//10
							ingressStas.add(new Double(getDoubleValue(messagePromtionCongestionInd,false)));//11
							ingressStas.add(new Double(getDoubleValue(messageSpoolCrongestionInd,false))); //12
							myhash.put("clientIngressStats", ingressStas);
						}
						
						
					} catch (Exception e) {
						// A failure here leaves myhash with only the lists that were already
						// stored before the exception, and processing goes on with them.
						e.printStackTrace();
					}
				}
			}

			
			
			// Assembled in a fixed order: 8 gauges, 16 client deltas, 13 ingress values and 12
			// egress values, so 8 + 16 + 13 + 12 = 49 entries when every group is present.
			ArrayList measureList = new ArrayList();
			if(clientvpnList !=null && clientvpnList.size()>0){
				for(int i =0;i < clientvpnList.size();i++){
					measureList.add(clientvpnList.get(i));
				}
			}
			
			// Three outcomes: data and a previous poll give real deltas; data but no previous poll
			// gives gauges padded with -5; no data gives all 49 values as -5.
			if (myhash != null && myhash.size() > 0) {

				// Empty only until the first poll that yields data, because every branch that has
				// data saves myhash into prevhash.
				if (prevhash != null && prevhash.size() > 0) {

					ArrayList currList = new ArrayList();
					ArrayList prevList = new ArrayList();
					
					// Both casts depend on the list types that computeMeasures itself stores under
					// these keys.
					currList = (ArrayList) myhash.get("ClientStats");
					prevList = (ArrayList) prevhash.get("ClientStats");
					printOut("ClientStats currList ==>" + currList +" prevList==>"+prevList);
					// When either list is absent this group adds nothing, and every later value
					// moves to a lower position in measureList.
					if(prevList !=null && currList !=null && prevList.size()==currList.size()){
						
						double currclientDataBytesReceived = ((Double)currList.get(0)).doubleValue();
						double currclientDataBytesSent = ((Double)currList.get(1)).doubleValue();
						double currTotalClientMessagesReceived = ((Double)currList.get(2)).doubleValue();
						double currTotalClientMessagesSent = ((Double)currList.get(3)).doubleValue();
						
						double currclientDirectBytesReceived = ((Double)currList.get(4)).doubleValue();
						double currclientDirectBytesSent = ((Double)currList.get(5)).doubleValue();
						double currclientDirectMessagesReceived = ((Double)currList.get(6)).doubleValue();
						double currclientDirectMessagesSent = ((Double)currList.get(7)).doubleValue();
						
						double currclientPersistentBytesReceived = ((Double)currList.get(8)).doubleValue();
						double currclientPersistentBytesSent = ((Double)currList.get(9)).doubleValue();
						double currclientPersistentMessagesReceived = ((Double)currList.get(10)).doubleValue();
						double currclientPersistentMessagesSent = ((Double)currList.get(11)).doubleValue();
						
						double currclientNonPersistentBytesReceived = ((Double)currList.get(12)).doubleValue();
						double currclientNonPersistentBytesSent = ((Double)currList.get(13)).doubleValue();
						double currclientNonPersistentMessagesReceived = ((Double)currList.get(14)).doubleValue();
						double currclientNonPersistentMessagesSent = ((Double)currList.get(15)).doubleValue();
						
						
						double prevclientDataBytesReceived = ((Double)prevList.get(0)).doubleValue();
						double prevclientDataBytesSent = ((Double)prevList.get(1)).doubleValue();
						double prevTotalClientMessagesReceived = ((Double)prevList.get(2)).doubleValue();
						double prevTotalClientMessagesSent = ((Double)prevList.get(3)).doubleValue();
						
						double prevclientDirectBytesReceived = ((Double)prevList.get(4)).doubleValue();
						double prevclientDirectBytesSent = ((Double)prevList.get(5)).doubleValue();
						double prevclientDirectMessagesReceived = ((Double)prevList.get(6)).doubleValue();
						double prevclientDirectMessagesSent = ((Double)prevList.get(7)).doubleValue();
						
						double prevclientPersistentBytesReceived = ((Double)prevList.get(8)).doubleValue();
						double prevclientPersistentBytesSent = ((Double)prevList.get(9)).doubleValue();
						double prevclientPersistentMessagesReceived = ((Double)prevList.get(10)).doubleValue();
						double prevclientPersistentMessagesSent = ((Double)prevList.get(11)).doubleValue();
						
						double prevclientNonPersistentBytesReceived = ((Double)prevList.get(12)).doubleValue();
						double prevclientNonPersistentBytesSent = ((Double)prevList.get(13)).doubleValue();
						double prevclientNonPersistentMessagesReceived = ((Double)prevList.get(14)).doubleValue();
						double prevclientNonPersistentMessagesSent = ((Double)prevList.get(15)).doubleValue();
						
						
						
						// Each delta is the growth of a cumulative counter since the previous
						// poll; getDiffValue gives -5 when either side is the sentinel or the
						// counter went down.
						double diffclientDataBytesReceived = getDiffValue(currclientDataBytesReceived, prevclientDataBytesReceived);
						double diffclientDataBytesSent = getDiffValue(currclientDataBytesSent, prevclientDataBytesSent);
						double diffTotalClientMessagesReceived = getDiffValue(currTotalClientMessagesReceived, prevTotalClientMessagesReceived);
						double diffTotalClientMessagesSent = getDiffValue(currTotalClientMessagesSent, prevTotalClientMessagesSent);
						
						double diffclientDirectBytesReceived = getDiffValue(currclientDirectBytesReceived, prevclientDirectBytesReceived); 
						double diffclientDirectBytesSent = getDiffValue(currclientDirectBytesSent, prevclientDirectBytesSent);
						double diffclientDirectMessagesReceived = getDiffValue(currclientDirectMessagesReceived, prevclientDirectMessagesReceived);
						double diffclientDirectMessagesSent = getDiffValue(currclientDirectMessagesSent, prevclientDirectMessagesSent);
						
						double diffclientPersistentBytesReceived = getDiffValue(currclientPersistentBytesReceived, prevclientPersistentBytesReceived);
						double diffclientPersistentBytesSent = getDiffValue(currclientPersistentBytesSent, prevclientPersistentBytesSent); 
						double diffclientPersistentMessagesReceived = getDiffValue(currclientPersistentMessagesReceived, prevclientPersistentMessagesReceived);
						double diffclientPersistentMessagesSent = getDiffValue(currclientPersistentMessagesSent, prevclientPersistentMessagesSent);
						
						double diffclientNonPersistentBytesReceived = getDiffValue(currclientNonPersistentBytesReceived, prevclientNonPersistentBytesReceived);
						double diffclientNonPersistentBytesSent = getDiffValue(currclientNonPersistentBytesSent, prevclientNonPersistentBytesSent);
						double diffclientNonPersistentMessagesReceived = getDiffValue(currclientNonPersistentMessagesReceived, prevclientNonPersistentMessagesReceived);
						double diffclientNonPersistentMessagesSent = getDiffValue(currclientNonPersistentMessagesSent, prevclientNonPersistentMessagesSent);
						
						// The order of these adds follows the indices 0 to 15 of clientStats and
						// must stay in step with the order the consumer of addNewMeasure expects.
						measureList.add(new Double(diffclientDataBytesReceived));
						measureList.add(new Double(diffclientDataBytesSent));
						measureList.add(new Double(diffTotalClientMessagesReceived));
						measureList.add(new Double(diffTotalClientMessagesSent));
						
						measureList.add(new Double(diffclientDirectBytesReceived));
						measureList.add(new Double(diffclientDirectBytesSent));
						measureList.add(new Double(diffclientDirectMessagesReceived));
						measureList.add(new Double(diffclientDirectMessagesSent));
						
						measureList.add(new Double(diffclientPersistentBytesReceived));
						measureList.add(new Double(diffclientPersistentBytesSent));
						measureList.add(new Double(diffclientPersistentMessagesReceived));
						measureList.add(new Double(diffclientPersistentMessagesSent));
						
						measureList.add(new Double(diffclientNonPersistentBytesReceived));
						measureList.add(new Double(diffclientNonPersistentBytesSent));
						measureList.add(new Double(diffclientNonPersistentMessagesReceived));
						measureList.add(new Double(diffclientNonPersistentMessagesSent));
						
					}
				
					
					ArrayList currEngrssList = new ArrayList();
					ArrayList prevEngrssList = new ArrayList();
					
					// The ingress group is handled second, even though egress was stored first, so
					// ingress values come right after the client deltas in measureList.
					currEngrssList = (ArrayList) myhash.get("clientIngressStats");
					prevEngrssList = (ArrayList) prevhash.get("clientIngressStats");
					
					printOut("clienIngressStats currList ==>" + currEngrssList +" prevList==>"+prevEngrssList);
					
					// Both lists are built with 13 fixed adds, so sizes differ only if one list is
					// absent.
					if(prevEngrssList !=null && currEngrssList !=null && prevEngrssList.size()==currEngrssList.size()){
						
						// Indices 0 and 1 are current rates rather than counters, so they are
						// reported as read and are never subtracted.
						double currentClientIngressByte = ((Double)currEngrssList.get(0)).doubleValue();
						double currentClientIngressRatePerSec = ((Double)currEngrssList.get(1)).doubleValue();
						double currentClientIngressTotalDiscard = ((Double)currEngrssList.get(2)).doubleValue();
						double currentClientIngressNoSubMatch = ((Double)currEngrssList.get(3)).doubleValue();
						
						double currentClientIngressTopicPrseError = ((Double)currEngrssList.get(4)).doubleValue();
						double currentClientIngressParseError = ((Double)currEngrssList.get(5)).doubleValue();
						double currentClientIngressMsgTooBig = ((Double)currEngrssList.get(6)).doubleValue();
						double currentClientIngressTtlEXceed = ((Double)currEngrssList.get(7)).doubleValue();
						
						double currentClientIngressWebParseError = ((Double)currEngrssList.get(8)).doubleValue();
						double currentClientIngressPublTopicACL = ((Double)currEngrssList.get(9)).doubleValue();
						double curretClientMsgSpoolDiscard = ((Double)currEngrssList.get(10)).doubleValue();
						double currentClientIngressMsgPromotCongest = ((Double)currEngrssList.get(11)).doubleValue();
						
						double currentClientIngressMsgSpoolCongest = ((Double)currEngrssList.get(12)).doubleValue();
						
						
						// Previous values are read only from index 2 upward, because the two rates
						// at indices 0 and 1 are not diffed.
						double prevClientIntotalDiscard = ((Double)prevEngrssList.get(2)).doubleValue();
						double prevClientInNoSubMatch = ((Double)prevEngrssList.get(3)).doubleValue();
						double prevClientIntopicParseError = ((Double)prevEngrssList.get(4)).doubleValue();
						double prevClientInParseError = ((Double)prevEngrssList.get(5)).doubleValue();
						
						double prevClientInMsgTooBig = ((Double)prevEngrssList.get(6)).doubleValue();
						double prevClientInTtlExceed = ((Double)prevEngrssList.get(7)).doubleValue();
						double prevClientInwebParseError = ((Double)prevEngrssList.get(8)).doubleValue();
						double prevClientInPubTopicACL = ((Double)prevEngrssList.get(9)).doubleValue();
						
						double prevClientMsgSpoolDiscard = ((Double)prevEngrssList.get(10)).doubleValue();
						double prevClientMsgPromotCongest = ((Double)prevEngrssList.get(11)).doubleValue();
						double prevClientMsgSpoolCongest = ((Double)prevEngrssList.get(12)).doubleValue();
						
						
						double diffClintTotalIngressDiscard = getDiffValue(currentClientIngressTotalDiscard, prevClientIntotalDiscard);
						double diffClintIngressNoSubMatch = getDiffValue(currentClientIngressNoSubMatch, prevClientInNoSubMatch);
						double diffClintIngressTopicParseError = getDiffValue(currentClientIngressTopicPrseError, prevClientIntopicParseError);
						double diffClientIngressParseError = getDiffValue(currentClientIngressParseError, prevClientInParseError);
						
						double diffClientIngressMsgTooBig = getDiffValue(currentClientIngressMsgTooBig, prevClientInMsgTooBig);
						double diffClientIngressTotalExceed = getDiffValue(currentClientIngressTtlEXceed, prevClientInTtlExceed);
						double diffClientIngressWebParstError = getDiffValue(currentClientIngressWebParseError, prevClientInwebParseError);
						double diffClientIngressPublTopicACL = getDiffValue(currentClientIngressPublTopicACL, prevClientInPubTopicACL);
						
						double diffclientIngressMsgSpoolDiscard = getDiffValue(curretClientMsgSpoolDiscard, prevClientMsgSpoolDiscard);
						double diffClientIngressMsgPromotionCongest = getDiffValue(currentClientIngressMsgPromotCongest,prevClientMsgPromotCongest );
						double diffClientIngressMsgSpoolCongest = getDiffValue(currentClientIngressMsgSpoolCongest, prevClientMsgSpoolCongest);
						
						
						// Two current ingress rates followed by 11 discard deltas, 13 values in
						// all.
						measureList.add(new Double(currentClientIngressByte));
						measureList.add(new Double(currentClientIngressRatePerSec));
						measureList.add(new Double(diffClintTotalIngressDiscard));
						measureList.add(new Double(diffClintIngressNoSubMatch));
						measureList.add(new Double(diffClintIngressTopicParseError));
						measureList.add(new Double(diffClientIngressParseError));
						
						measureList.add(new Double(diffClientIngressMsgTooBig));
						measureList.add(new Double(diffClientIngressTotalExceed));
						measureList.add(new Double(diffClientIngressWebParstError));
						measureList.add(new Double(diffClientIngressPublTopicACL));
						measureList.add(new Double(diffclientIngressMsgSpoolDiscard));
						measureList.add(new Double(diffClientIngressMsgPromotionCongest));
						measureList.add(new Double(diffClientIngressMsgSpoolCongest));
						
					}
					
					ArrayList currEngressList = new ArrayList();
					ArrayList prevEngressList = new ArrayList();
					
					// The egress group is appended last, after the ingress group.
					currEngressList = (ArrayList) myhash.get("clientEngressStats");
					prevEngressList = (ArrayList) prevhash.get("clientEngressStats");
					printOut("clientEngressStats currList ==>" + currEngressList +" prevList==>"+prevEngressList);
					if(prevEngressList !=null && currEngressList !=null && prevEngressList.size()==currEngressList.size()){
						
						// As with ingress, indices 0 and 1 are current rates reported as read, and
						// indices 2 to 11 are cumulative counters turned into deltas.
						double currentClientEngressByte = ((Double)currEngressList.get(0)).doubleValue();
						
						double currentCliententrssRatePerSec = ((Double)currEngressList.get(1)).doubleValue();
						double currentClientEngertssDiscard = ((Double)currEngressList.get(2)).doubleValue();
						double currentClientTansmitCongest = ((Double)currEngressList.get(3)).doubleValue();
						
						double currentClientCompressCongest = ((Double)currEngressList.get(4)).doubleValue();
						double currentClientMsgElided = ((Double)currEngressList.get(5)).doubleValue();
						double currentClientEngressTtlExceed = ((Double)currEngressList.get(6)).doubleValue();
						double currentClientPayloadFormat = ((Double)currEngressList.get(7)).doubleValue();
						
						double currentClientMsgPrmotCongest = ((Double)currEngressList.get(8)).doubleValue();
						double currentClienMsgSpoolCongest = ((Double)currEngressList.get(9)).doubleValue();
						double currentClientNotConnected = ((Double)currEngressList.get(10)).doubleValue();
						double currentClientMsgSpoolDiscrds = ((Double)currEngressList.get(11)).doubleValue();
						
						double prevClientEngrssDiscard = ((Double)prevEngressList.get(2)).doubleValue();
						double prevClientTransmitCongest = ((Double)prevEngressList.get(3)).doubleValue();
						double prevClientEngressComprsCong = ((Double)prevEngressList.get(4)).doubleValue();
						double prevClientEngrssMsgElided = ((Double)prevEngressList.get(5)).doubleValue();
						
						double prevClientEngressTtlexceed = ((Double)prevEngressList.get(6)).doubleValue();
						double prevClientEngressPayloadFrmt = ((Double)prevEngressList.get(7)).doubleValue();
						double prevclientEngressMsgPromot = ((Double)prevEngressList.get(8)).doubleValue();
						double prevClientMsgSPoolCongest = ((Double)prevEngressList.get(9)).doubleValue();
						double prevClientNotConnected = ((Double) prevEngressList.get(10)).doubleValue();
						double prevClientMsgSpoolDiscard = ((Double) prevEngressList.get(11)).doubleValue();
						
						// For example, 140 total egress discards now and 100 at the previous poll
						// give 40; a drop to 30 after a counter reset gives -5.
						double diffClientEngressDiscard = getDiffValue(currentClientEngertssDiscard, prevClientEngrssDiscard);
						double diffClientEngressTransCong = getDiffValue(currentClientTansmitCongest, prevClientTransmitCongest);
						double diffCLientEngerssCong = getDiffValue(currentClientCompressCongest, prevClientEngressComprsCong);
						double diffClientEngrssElided = getDiffValue(currentClientMsgElided, prevClientEngrssMsgElided);
						
						double diffClientEnegressTtl = getDiffValue(currentClientEngressTtlExceed, prevClientEngressTtlexceed);
						double diffClientPayLoadFrmt = getDiffValue(currentClientPayloadFormat, prevClientEngressPayloadFrmt);
						double diffCLientMsgPromotCong = getDiffValue(currentClientMsgPrmotCongest, prevclientEngressMsgPromot);
						double diffCLientMsgSpooCong = getDiffValue(currentClienMsgSpoolCongest, prevClientMsgSPoolCongest);
						
						double diffClientNotConnected = getDiffValue(currentClientNotConnected, prevClientNotConnected);
						double diffCLientMsgSpoolDiscard = getDiffValue(currentClientMsgSpoolDiscrds, prevClientMsgSpoolDiscard);
						
						// Two current egress rates followed by 10 discard deltas, 12 values in
						// all.
						measureList.add(new Double(currentClientEngressByte));
						measureList.add(new Double(currentCliententrssRatePerSec));
						
						measureList.add(new Double(diffClientEngressDiscard));
						measureList.add(new Double(diffClientEngressTransCong));
						measureList.add(new Double(diffCLientEngerssCong));
						measureList.add(new Double(diffClientEngrssElided));
						
						measureList.add(new Double(diffClientEnegressTtl));
						measureList.add(new Double(diffClientPayLoadFrmt));
						measureList.add(new Double(diffCLientMsgPromotCong));
						measureList.add(new Double(diffCLientMsgSpooCong));
						
						measureList.add(new Double(diffClientNotConnected));
						measureList.add(new Double(diffCLientMsgSpoolDiscard));
						
						
						
					}
				
					// This branch adds no padding, so if a group was skipped the reported list is
					// shorter than 49 entries.
					addNewMeasure(measureList);
					
					printOut("Final measureList==>"+measureList);
					
					// A shallow copy is enough because myhash and its lists are created anew on
					// every call and are not changed after this point.
					prevhash = (Hashtable) myhash.clone();

				} else {
					// On the first poll with data, only the 8 gauges are real; indices 8 to 48
					// become -5 because there is no previous poll to compare against.
					for (int i = measureList.size(); i < 49; i++) {
						measureList.add(new Double(-5));
					}
					addNewMeasure(measureList);
					prevhash = (Hashtable) myhash.clone();
				}
			}else{
				// No lists were stored, and clientvpnList is filled in the same block that stores
				// them, so measureList is empty here and all 49 entries are -5.
				for (int i = measureList.size(); i < 49; i++) {
					measureList.add(new Double(-5));
				}
				addNewMeasure(measureList);
			}
			

		} catch (Exception e) {
			// Any failure not caught inside is printed and logged with the entity and host, and
			// nothing is reported for this poll.
			e.printStackTrace();
			logToErrorFile("Exception", "[" + entity + "] Exception occured in computeMeasures() for " + targetHost, e.toString());
		}
	}

	
	/**
	 * Sends the SEMP request through a helper thread and waits for its XML reply.
	 * Returns null on timeout or a malformed URL.
	 */
	private String getXMLOutput(String urlText, String xmlText) {
		// Stays empty unless the helper finishes, so the exception path at the end returns an
		// empty string rather than null.
		String sOutput = "";
		// Decrypted on every call, so the password field keeps its stored form between polls.
		String decryptPW = EgCrypt.decrypt(this.password);
		HttpURLConnection connect = null;
		// fetch initial system package
		try {
			if (urlText.startsWith("https")) {
				// Captured before any https request, so resetHttpProps can restore the protocol
				// handler package list.
				this.sysPackage = (String) System.getProperties().get("java.protocol.handler.pkgs");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// handling for https

		if (urlText.startsWith("https:")) {
			SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();

			try {
				// setDefaultSSLSocketFactory and setDefaultHostnameVerifier change the defaults
				// for every HttpsURLConnection later created in this JVM, not only for this
				// request.
				MyX509TrustManager mytm = new MyX509TrustManager();
				KeyManager km[] = null;
				TrustManager tm[] = { mytm };
				SSLContext sc = SSLContext.getInstance("SSL");
				sc.init(km, tm, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
				HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/** handling for http */
		try {
			// A malformed URL ends the request with null before any connection is opened.
			this.url = new URL(urlText);
			// Replaces the JVM-wide cookie handler with a new manager that accepts all cookies,
			// and does so on every call.
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}

		try {
			this.url = new URL(urlText);
			// The cast holds for both schemes, since an https URL gives a subclass of
			// HttpURLConnection.
			connect = (HttpURLConnection) this.url.openConnection();

			// This is to make Window-NTLM work.
			if (this.userName.indexOf("\\") >= 0) {

				// A backslash marks a domain-qualified user name; this branch installs a JVM-wide
				// Authenticator that carries the decrypted credentials and sets an explicit Host
				// header.
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator ra = new ReportAuthenticator();
				ra.setCredentials(this.userName, decryptPW);
				Authenticator.setDefault(ra);
				int hostPort = 0;
				String host = this.url.getHost();
				hostPort = this.url.getPort();
				// URL.getPort returns -1 when the URL has no explicit port, and then the header
				// carries only the host name.
				if (hostPort == -1 || hostPort == 0) {
					connect.setRequestProperty("Host", host);
				} else {
					connect.setRequestProperty("Host", host + ":" + hostPort);
				}

			}

			// Connect and read timeouts are both 60000 ms with the default timeout of 60 seconds.
			connect.setConnectTimeout(this.timeout * 1000);
			connect.setReadTimeout(this.timeout * 1000);
			connect.setRequestProperty("Cache-control", "no-cache");
			connect.setRequestProperty("Pragma", "no-cache");
			connect.setDoOutput(true);
			connect.setDoInput(true);
			connect.setRequestProperty("Content-Type", "text/plain");
			connect.setRequestMethod("GET");
			// Credentials are sent only when neither the username nor the password is the literal
			// "none".
			if (!this.userName.equals("none") && !this.password.equals("none")) {
				// When the http.auth.ntlm.domain system property is set, the credentials go into
				// jcifs system properties instead of a header.
				if ((String) System.getProperties().get("http.auth.ntlm.domain") != null) {
					System.getProperties().put("jcifs.smb.client.username", this.userName);
					System.getProperties().put("jcifs.smb.client.password", decryptPW);
				} else {
					// Sends HTTP Basic authentication, built by encode from the user name and the
					// decrypted password.
					connect.setRequestProperty("Authorization", encode(this.userName, decryptPW));
				}
			}
			
		
			// The request runs on the helper thread; this method only polls the helper's done flag
			// and then reads its xmlOutputStr.
			SolaceTestHelper tester = new SolaceTestHelper(connect, xmlText);
			// Checks every 250 ms for up to timeout * 1000 ms, which is about 240 checks with the
			// default 60 seconds.
			long msTimeout = 250;
			long dwell = 0;
			long st = System.currentTimeMillis();
			System.out.println("helper done ==> "+tester.done);
			do {
				suspendForPeriod(msTimeout);

				// Check for completed test.
				if (tester.done) {
					// The reply is returned as soon as a check finds the helper done, so a fast
					// reply costs at most about 250 ms of waiting.
					sOutput = tester.xmlOutputStr;
					return sOutput;
				}
				// Time is measured from the start of the wait, not per sleep, so slow sleeps
				// shorten the number of checks rather than stretching the total wait.
				dwell = System.currentTimeMillis() - st;
			} while (dwell < this.timeout * 1000L);
			/** Kill the pending test */
			tester.interrupt();
			// After the timeout the helper is interrupted and dropped, and null reports the
			// timeout to computeMeasures.
			Thread.yield();
			tester = null;

			return null;

		} catch (Exception e) {
			// Any exception is printed to standard error and the empty sOutput is returned, which
			// computeMeasures handles the same way as null.
			System.err.println(e);
			return sOutput;
		}

	}
	
	/**
	 *   This method sleeps, or waits, for a given number of
	 *    milliseconds.  The wait begins upon entry of the routine.
	 *    Exceptions are caught and ignored.
	 */
	private void suspendForPeriod(long msDuration) {
		// The end time is fixed on entry, so an interrupted sleep only sleeps again for whatever
		// remains.
		long endtime = System.currentTimeMillis() + msDuration;
		// For example, a 250 ms wait woken after 240 ms has 10 ms left, is raised to 25 ms, and
		// the loop then ends once the remainder is zero or negative.
		while (msDuration > 0) {
			// Allow at least 25ms for sleeps.

			if (msDuration < 25)
				msDuration = 25;
			try {
				Thread.sleep(msDuration);
			} catch (Exception e) {
			}
			// Recomputed from the clock rather than reduced by the requested amount, since the
			// actual sleep can be shorter or longer.
			msDuration = endtime - System.currentTimeMillis();
		}
	}
	
	/**
	 * Resets HTTP properties.
	 */
	private void resetHttpProps() {
		try {
			// Only restores a value that getXMLOutput captured for an https URL; with http or no
			// captured value it does nothing.
			if (this.urlStr.startsWith("https") && this.sysPackage != null) {
				System.getProperties().put("java.protocol.handler.pkgs", this.sysPackage);
			}
		} catch (Exception e) {
		}
	}

	private String encode(String userName, String password) {
		// The user name and password are joined with a colon and Base64-encoded; any runs of
		// carriage returns or line feeds in the encoder's output are removed so the header value
		// stays on one line.
		String encoding = com.eg.Base64Coder.encodeString(userName + ":" + password).replaceAll("(\\r|\\n|\\r\\n)+", "");
		return "Basic " + encoding;
	}

	protected String getValueFromJSONObject(JSONObject jsonObj, String key) {
		// "-" is the marker for no value, which getDoubleValue turns into the -5 sentinel.
		String mytagValue = "-";
		String methodName = "[getValueFromJSONObject] :";
		try {
			if (jsonObj == null) {
				printOut("jsonObject is  null or empty for the parameter :" + key);
				return mytagValue;
			}
			// Concatenating with an empty string turns a missing key into the text "null" and a
			// number into its decimal text, so both cases come out as strings.
			mytagValue = jsonObj.get(key) + "";
			// Empty text, "null" and "none", in any case, all become "-"; any other value is
			// returned trimmed.
			if (mytagValue == null || mytagValue.trim().length() == 0 || mytagValue.equalsIgnoreCase("null") || mytagValue.equalsIgnoreCase("none")) {
				mytagValue = "-";
			} else {
				mytagValue = mytagValue.trim();
			}
		} catch (Exception e) {
			mytagValue = "-";
			e.printStackTrace();
		}
		return mytagValue;
	}

	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObj, String key) {
		JSONObject mytagJsonObj = null;
		try {
			if (jsonObj == null) {
				mytagJsonObj = null;
			}
			// A null jsonObj makes this get throw, and the catch turns that into null; a value
			// that is not a JSON object fails the cast and also gives null.
			mytagJsonObj = (JSONObject) jsonObj.get(key);
		} catch (Exception e) {
			mytagJsonObj = null;
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return mytagJsonObj;
	}
		
	private  JSONObject getShowJSONObject(JSONObject jsonObj){
		JSONObject showObject = null;
		try{
			if(jsonObj == null){
				showObject =null;
			}
			// XML.toJSONObject keys the root element by its name, so the reply's rpc-reply root
			// becomes the top-level key; a missing level at any depth yields null.
			JSONObject rpcReplay = getJSONObjectFromJSONObject(jsonObj,"rpc-reply");
			JSONObject rpcObj = getJSONObjectFromJSONObject(rpcReplay, "rpc");
			JSONObject showObj = getJSONObjectFromJSONObject(rpcObj, "show");
			if(showObj != null){
				
				showObject = showObj;
			}else{
				showObject = null;
			}
		}catch(Exception e){
			showObject = null;
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return showObject;
	}

	public void printOut(String msg) {
		// Each line carries the entity, the reporting name and a timestamp in the dd/MM/yy
		// hh:mm:ss a pattern.
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + msg);
	}

	public void printOut(String msg, boolean show) {
		// Same format as printOut(String), but it prints only when show is true.
		if (show) { System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + msg); }
	}

	public void putErrorMessageToLogfile(String msg) {
		// The log helpers differ only in the level prefix; each tags the message with the
		// reporting name and the entity.
		logToErrorFile("ERROR :", reportingName + " : " + entity, msg);
	}

	public void putInfoMessageToLogfile(String msg) {
		logToErrorFile("INFO :", reportingName + " : " + entity, msg);
	}

	public void putWarningMessageToLogfile(String msg) {
		logToErrorFile("WARNING :", reportingName + " : " + entity, msg);
	}

	public static void main(String[] args) {
		// Runs a single poll. Because prevhash starts empty, this one run can report at most the 8
		// gauges followed by -5 padding.
		SolaceSysClientTest solaceChatTest = new SolaceSysClientTest(args);
		solaceChatTest.computeMeasures(new Hashtable());
	}

	public double getDoubleValue(String strValue, boolean toMB) {
		// -5 is the sentinel for a missing or unparsable value.
		double doubleValue = -5;
		try {
			// A null strValue makes this trim throw, which the catch below turns into -5 with an
			// error log entry.
			strValue = strValue.trim();
			if (strValue == null || strValue.trim().length() <= 0 || strValue.equals("-")) {
				doubleValue = -5;
			} else {
				// For example, "5242880" with toMB true gives 5242880 / 1048576 = 5.0; with toMB
				// false it stays 5242880.0.
				doubleValue = Double.parseDouble(strValue);
				if (toMB) {
					doubleValue = doubleValue / BYTES_TO_MB;
					doubleValue = roundDouble(doubleValue, 4);		
				}
			}
		} catch (Exception e) {
			doubleValue = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return doubleValue;

	}

	public double getDiffValue(double currValue, double prevValue) {
		
		double diffValue = -5;
		// Either value being negative means one side carried the -5 sentinel, so no delta can be
		// formed.
		if(currValue>=0 && prevValue>=0){
			diffValue = currValue - prevValue;		
			// A counter that went down, for example 50 now against 100 before after a reset, is
			// reported as -5 rather than as a negative delta.
			if(diffValue<0){
				diffValue =-5;
			}
		}else{
			diffValue = -5;
		}
		return diffValue;

	} // end getDiffValue

	protected double roundDouble(double doubleIn, int nDecimalPlaces) {
		double roundedDoubleValue = 0;
		String roundedStr = "";
		double value = doubleIn;
		try {
			if (nDecimalPlaces <= 0) {
				// With zero or negative places the value is rounded half away from zero to an int,
				// so 2.5 gives 3 and -2.5 gives -3.
				int intValue = (int) (value + (value > 0 ? 0.5 : -0.5));
				roundedStr = "" + intValue;
			} else {
				String dValue = "";

				// The sign is kept in the text and the rest of the work is done on the absolute
				// value.
				if (value < 0) {
					dValue += "-";
					value = -value;
				}
				// Adding half of the last kept unit makes the truncation below round half up. For
				// example, 1.23456 to 4 places becomes 1.23461.
				value += 0.5 * Math.pow(10, -nDecimalPlaces);
				// The integer part goes in front and only the fraction is kept; 1.23461 gives "1"
				// and 0.23461.
				if (value > 1) {
					int n = (int) value;
					dValue += n;
					value -= n;
				} else {
					dValue += "0";
				}

				if (value > 0) {
					value += 1;
					// Adding 1 keeps leading zeros in the fraction: 1.23461 times 10000 truncates
					// to 12346, and dropping the leading 1 leaves "2346", giving "1.2346".
					// Likewise 0.01235 gives 10123 and then "0.0123".
					String decimalValue = "" + (int) (value * Math.pow(10, nDecimalPlaces));
					dValue += "." + decimalValue.substring(1);
				}

				// The rounded text goes through EgDbInfo.formatValue; if that gives null or blank,
				// the unformatted text is used instead.
				roundedStr = EgDbInfo.formatValue(dValue);
				if (roundedStr == null || roundedStr.trim().length() == 0) {
					roundedStr = dValue;
				}
			}
			Double d = new Double(roundedStr);
			// A NaN result is reported as 0, and a failure to parse is logged and also leaves 0.
			if (d.isNaN()) {
				roundedDoubleValue = 0;
			} else {
				roundedDoubleValue = d.doubleValue();
			}
		} catch (Exception e) {
			logToErrorFile("Exception ", "[" + entity + "] Exception in  roundDouble method :" + e.toString(), targetHost);
		}

		return roundedDoubleValue;
	}

}
