/*
 * Polls a message broker's XML management endpoint for every queue in every message VPN and turns
 * the replies into one 60-value measure list per queue, keyed as vpn^queue. computeMeasures sends
 * four RPCs through getXMLOutput and parses each reply with a get*Hash helper: the XML goes to
 * org.json, then back through json-simple. It then merges detail, rate and stat data in two passes
 * before calling addNewMeasure. Counters become per-cycle differences against state kept from the
 * previous call in prevHash, prevStatValHash and prevDDHash, so the first call reports -5 for
 * those differences. Missing or non-numeric values are reported as -5 throughout, and the clients
 * bound to each queue are published in ddHashtable with their address and reverse-DNS name.
 */
import com.eg.EgCrypt;
import com.eg.EgConfigInfo;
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

import org.apache.commons.codec.binary.Base64;
import org.json.XML;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Uses targetHost, entity, reportingName, getValueForParam, logToErrorFile and addNewMeasure from
 * GenericTest; each call of computeMeasures on the same instance compares its data against the
 * prev* tables filled by the call before.
 */
public class SolaceMsgVPNQueTest extends GenericTest
{

	private String urlStr = "";
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	/**
	 * Holds java.protocol.handler.pkgs as read by getXMLOutput for https targets, so that
	 * resetHttpProps can put the same value back.
	 */
	private String sysPackage;
	/**
	 * Message-age lookups run only for queues whose spooled-message count is above this; the
	 * default 10000 is replaced by the messagespool_threshold_for_message_ageing parameter when
	 * that is given.
	 */
	private double qSpoolThreshold = 10000;


	/**
	 * Timestamp format for printOut lines; the formatter below is static and therefore shared by
	 * every instance.
	 */
	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

	/**
	 * Used by getXMLOutput as timeout*1000 ms for the connect timeout, the read timeout and the
	 * polling limit alike.
	 */
	private int timeout = 10; //seconds
	/**
	 * Last URL opened by getXMLOutput.
	 */
	private URL url;

	// SEMP Commands
	private static final String QUEUE_DETAIL_COMMAND = "<rpc><show><queue><name>*</name><vpn-name>*</vpn-name><detail/></queue></show></rpc>";
	/**
	 * Each RPC uses * for both queue name and VPN name, so one reply covers every queue in every
	 * VPN; the detail, rates and stats variants feed getQueueDetailHash, getQueueRateHash and
	 * getQueueStat, and the client command feeds getClientIPMapHash.
	 */
	private static final String QUEUE_RATE_COMMAND="<rpc><show><queue><name>*</name><vpn-name>*</vpn-name><rates/></queue></show></rpc>";
	private static final String QUEUE_STAT_COMMAND = "<rpc><show><queue><name>*</name><vpn-name>*</vpn-name><stats/></queue></show></rpc>";
	private static final String QUEUE_CLIENT_COMMAND = "<rpc><show><client><name>*</name><vpn-name>*</vpn-name></client></show></rpc>";


	/**
	 * Keeps the no-queue-details info message to a single log entry for the life of the instance.
	 */
	private boolean isFirst = true;

	/**
	 * Per-queue 21-value lists from the previous computeMeasures call; only index 18, the raw
	 * unacknowledged-message count, is read back to form a difference.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Per-queue lists of client names from the previous call, compared with the current lists to
	 * find clients that connected or disconnected in between.
	 */
	private Hashtable prevDDHash = new Hashtable();

	/**
	 * Output table: for each vpn^queue key, a list of three lists (all bound clients, newly bound,
	 * gone since last cycle), each entry in the name~!~address~!~dns form made by getRealDDList.
	 */
	public Hashtable ddHashtable = new Hashtable();

	/**
	 * Only successful lookups are stored, keyed by the address with its port removed.
	 */
	private Hashtable dnsLookupHash = new Hashtable(); //TO CACHE THE DNS LOOKUP VALUE

	/**
	 * Raw 31-counter lists per queue from the last getQueueStat call that found queues; the next
	 * call differences its counters against these.
	 */
	private Hashtable prevStatValHash = new Hashtable();

	/**
	 * Reads credentials, port, SSL flag and spool threshold from the test parameters and builds
	 * urlStr from them and the inherited targetHost.
	 */
	public SolaceMsgVPNQueTest(String[] args)
	{
		super(args);
		needAgentlessDD = true;

		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String useSSL = getValueForParam("ssl");
		// When present, the threshold text must be numeric, since Double.parseDouble throws on
		// anything else and the constructor does not catch it; blank text keeps the default.
		String sThreshold = getValueForParam("messagespool_threshold_for_message_ageing");

		if(sThreshold != null && sThreshold.trim().length() > 0)
		{
			qSpoolThreshold = Double.parseDouble(sThreshold);
		}

		// FORMING THE URL

		if(useSSL != null && (useSSL.equalsIgnoreCase("true") || useSSL.equalsIgnoreCase("yes")))
		{
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr = "https://" + targetHost + ":" + portNumber + "/SEMP";
			}
			else
			{
				urlStr = "https://" + targetHost + "/SEMP";
			}
		}
		else
		{
			if(portNumber != null && !portNumber.equalsIgnoreCase("none"))
			{
				urlStr ="http://" + targetHost + ":" + portNumber + "/SEMP";
			}
			else
			{
				urlStr = "http://" + targetHost + "/SEMP";
			}
		}


	}// end of constructor

	/**
	 * Runs one polling cycle. All four replies are fetched and parsed first. Pass one walks the
	 * detail table and stores a 21-value list per queue in tmpHash. Pass two swaps in the
	 * unacked-message difference and appends 8 rate values and 31 stat differences, giving 60
	 * values per queue. Any exception ends the cycle with a logged error.
	 */
	public void computeMeasures(Hashtable snmpHash)
	{
		try
		{


			Hashtable tmpHash = new Hashtable();

			Hashtable qDetailHash = new Hashtable();
			Hashtable qRateHash = new Hashtable();
			Hashtable qStatHash = new Hashtable();
			Hashtable clientIPMapHash = new Hashtable();

			Hashtable currDDHash = new Hashtable();

			// The requests run one after another, each bounded by the timeout; a null reply from a
			// time-out, or an empty reply, makes the matching parser return an empty table.
			String qDetailXML = getXMLOutput(urlStr, QUEUE_DETAIL_COMMAND);
			String qRateXML = getXMLOutput(urlStr, QUEUE_RATE_COMMAND);
			String qClientXML = getXMLOutput(urlStr, QUEUE_CLIENT_COMMAND);
			String qStatXML = getXMLOutput(urlStr, QUEUE_STAT_COMMAND);


			// Detail, rate and stat tables share the vpn^queue key made by their parsers, which is
			// what lets the passes below join them; the client map is keyed by client name
			// instead.
			qDetailHash = getQueueDetailHash(qDetailXML);
			qRateHash = getQueueRateHash(qRateXML);
			clientIPMapHash = getClientIPMapHash(qClientXML);
			qStatHash = getQueueStat(qStatXML);

			// Detail data drives both passes, so with no queues the cycle ends here and all prev*
			// state except prevStatValHash (already handled inside getQueueStat) stays as it was.
			if(qDetailHash == null || qDetailHash.size() == 0)
			{
				if(isFirst)
				{
					logToErrorFile("Info", "[SolaceMsgVPNQueTest] No Queue related details available for", targetHost);
					isFirst=false;
				}
				return;
			}


			// Hashtable enumeration gives the queues in no fixed order; nothing below depends on
			// that order.
			Enumeration enu = qDetailHash.keys(); //Queue Name

			while(enu.hasMoreElements())
			{
				String qName = (String)enu.nextElement();

				// Layout from getDetailHash: indices 0 to 15 are the status and count strings in
				// the order read below, and index 16 is the list of bound client names; every list
				// has all 17 entries.
				ArrayList qStatList = (ArrayList)qDetailHash.get(qName);

				printOut("Info ==>" + qName + " QSTAT List ==>" + qStatList);

				if(qStatList != null && qStatList.size() > 0)
				{
					String dAdmEgress = (String)qStatList.get(0);
					String dAdmIngress = (String)qStatList.get(1);
					String dSubCnt = (String)qStatList.get(2);
					String dWaterMark = (String)qStatList.get(3);
					String dMsgsSpooled = (String)qStatList.get(4);
					String dSpoolUsage = (String)qStatList.get(5);
					String dQuota = (String)qStatList.get(6);
					String dBindCnt = (String)qStatList.get(7);
					String dMaxBnd = (String)qStatList.get(8);
					String dUnAcMsg = (String)qStatList.get(9);
					String dInTransfer = (String)qStatList.get(10);
					String dAccessType = (String)qStatList.get(11);
					String dEgrSelect = (String)qStatList.get(12);
					String dType = (String)qStatList.get(13);
					String dDurable = (String)qStatList.get(14);
					String dRespMsgPrior = (String)qStatList.get(15);

					ArrayList dDDList = (ArrayList)qStatList.get(16);

					printOut("Info ==>" + qName + " DDList II ==>" + dDDList);


					// CONVERTING STATUS VALUES TO NUMBERS
					if(dAdmEgress != null && dAdmEgress.trim().length() >= 0)
					{
						// Status strings are mapped to numbers before parsing: '-' (missing)
						// becomes 2, Up in any case becomes 1, and anything else becomes 0, so
						// Down gives 0.
						if(dAdmEgress.equals("-")) dAdmEgress = "2";

						else if(dAdmEgress.equalsIgnoreCase("Up"))
						{
							dAdmEgress = "1";
						}
						else
						{
							dAdmEgress = "0";
						}
					}

					// Ingress status follows the same mapping as egress: '-' to 2, Up to 1,
					// anything else to 0.
					if(dAdmIngress != null && dAdmIngress.trim().length() >= 0)
					{
						if(dAdmIngress.equals("-")) dAdmIngress = "2";

						else if(dAdmIngress.equalsIgnoreCase("Up"))
						{
							dAdmIngress = "1";
						}
						else
						{
							dAdmIngress = "0";
						}
					}

					// Access type: '-' becomes 2, exclusive 1, non-exclusive with or without the
					// hyphen 0; any other text is left unchanged, and getDoubleValue then yields
					// -5 for it.
					if(dAccessType != null && dAccessType.trim().length() >= 0)
					{
						if(dAccessType.equals("-")) dAccessType = "2";

						if(dAccessType.equalsIgnoreCase("exclusive"))
						{
							dAccessType = "1";
						}
						else if(dAccessType.equalsIgnoreCase("non-exclusive") || dAccessType.equalsIgnoreCase("non exclusive"))
						{
							dAccessType = "0";
						}
					}

					// Egress selector: '-' becomes 2, Yes 1, anything else 0.
					if(dEgrSelect != null && dEgrSelect.trim().length() >= 0)
					{
						if(dEgrSelect.equals("-")) dEgrSelect = "2";

						else if(dEgrSelect.equalsIgnoreCase("Yes"))
						{
							dEgrSelect = "1";
						}
						else
						{
							dEgrSelect = "0";
						}
					}

					// Queue type: '-' becomes 2, Primary 1, Backup 0; other text stays as it is
					// and later parses to -5.
					if(dType != null && dType.trim().length() >= 0)
					{
						if(dType.equals("-")) dType = "2";

						if(dType.equalsIgnoreCase("Primary"))
						{
							dType = "1";
						}
						else if(dType.equalsIgnoreCase("Backup"))
						{
							dType = "0";
						}
					}

					// Durable: '-' becomes 2, True or Yes 1, False or No 0; other text later
					// parses to -5.
					if(dDurable != null && dDurable.trim().length() >= 0)
					{
						if(dDurable.equals("-")) dDurable = "2";

						if(dDurable.equalsIgnoreCase("True") || dDurable.equalsIgnoreCase("Yes"))
						{
							dDurable = "1";
						}
						else if(dDurable.equalsIgnoreCase("False") || dDurable.equalsIgnoreCase("No"))
						{
							dDurable = "0";
						}
					}


					// Respect-message-priority: '-' becomes 2, Yes 1, No 0; other text later
					// parses to -5.
					if(dRespMsgPrior != null && dRespMsgPrior.trim().length() >= 0)
					{
						if(dRespMsgPrior.equals("-")) dRespMsgPrior = "2";

						if(dRespMsgPrior.equalsIgnoreCase("Yes"))
						{
							dRespMsgPrior = "1";
						}
						else if(dRespMsgPrior.equalsIgnoreCase("No"))
						{
							dRespMsgPrior = "0";
						}
					}

					// Each string becomes a double, or -5 when it is '-', blank or not a number;
					// -5 is the no-value marker carried into the output.
					double dblAdmEgress = getDoubleValue(dAdmEgress);
					double dblAdmIngress = getDoubleValue(dAdmIngress);
					double dblAccessType = getDoubleValue(dAccessType);
					double dblEgrSelect = getDoubleValue(dEgrSelect);
					double dblType = getDoubleValue(dType);
					double dblDurable = getDoubleValue(dDurable);
					double dblRespMsgPrior = getDoubleValue(dRespMsgPrior);
					double dblSubCnt = getDoubleValue(dSubCnt);
					double dblWaterMark = getDoubleValue(dWaterMark);
					double dblMsgsSpooled = getDoubleValue(dMsgsSpooled);
					double dblSpoolUsage = getDoubleValue(dSpoolUsage);
					double dblQuota = getDoubleValue(dQuota);
					double dblBindCnt = getDoubleValue(dBindCnt);
					double dblMaxBnd = getDoubleValue(dMaxBnd);
					double dblUnAcMsg = getDoubleValue(dUnAcMsg);
					double dblInTransfer = getDoubleValue(dInTransfer);
					// These three stay -5 unless they are computed below.
					double qSpool = -5;
					double qConsum = -5;
					double dblMsgAge = -5;

					// Spool usage as a percentage of quota, only when both are known (not
					// negative); e.g. current-spool-usage-in-mb 250 against quota 1000 gives 25.
					if(dblSpoolUsage >= 0 && dblQuota >= 0)
					{
						qSpool = dblSpoolUsage / dblQuota * 100;
					}

					// Bound consumers as a percentage of the bind limit, e.g. bind-count 3 with
					// max-bind-count 10 gives 30.
					if(dblBindCnt >= 0 && dblMaxBnd >= 0)
					{
						qConsum = dblBindCnt / dblMaxBnd * 100;
					}

					// GETTING THE MESSAGE AGEING

					//Get Qname and VPNName from QueueName
					if(dblMsgsSpooled > qSpoolThreshold)
					{
						// The key is vpn^queue, so the text before ^ (held in host) is the VPN
						// name and the text after it is the queue name; both go into the REST
						// monitor path.
						int offset = qName.indexOf("^");

						String host = qName.substring(0, offset);
						String key = qName.substring(offset + 1, qName.length());

						// Because urlStr ends in /SEMP, the request goes to
						// .../SEMP/v2/monitor/msgVpns/<vpn>/queues/<queue>/msgs and asks for one
						// message with only its spooledTime field.
						String apiFormat = "/v2/monitor/msgVpns/"+host+"/queues/"+key+"/msgs?count=1&select=spooledTime";
						String messageAgeURL = urlStr + apiFormat;

						printOut("SEMP v2 URL ==>" + messageAgeURL);

						// GETTING THE VALUE FROM JSON
						String jsonData = getJSONDataFromURL(messageAgeURL);

						// An empty reply, which getJSONDataFromURL gives after a time-out, leaves
						// the age at -5.
						if(jsonData != null && jsonData.trim().length() > 0)
						{
							JSONParser parser = new JSONParser();
							JSONObject mainObj = (JSONObject) parser.parse(jsonData);

							if(mainObj != null)
							{
								// The REST reply carries messages in its data array; only the
								// first element is read.
								JSONArray jArray = (JSONArray)mainObj.get("data");

								if(jArray != null && jArray.size() > 0)
								{
									JSONObject dataObj = (JSONObject)jArray.get(0);
									String spoolTime = getValueFromJSONObject(dataObj, "spooledTime");
									double dSpoolTime = getDoubleValue(spoolTime);

									long lCurrentTime = System.currentTimeMillis();
									// spooledTime is taken as seconds since the epoch and scaled
									// to milliseconds so it can be compared with
									// currentTimeMillis.
									long lSpoolTime = (long)dSpoolTime * 1000;

									printOut("dSpoolTime ==>" + dSpoolTime + " Current Time ==>" + lCurrentTime + " lSpoolTime ==>" + lSpoolTime);

									// Age is converted to minutes only when positive, e.g. now
									// 1,000,120,000 ms and spooledTime 1,000,000 s give 120,000
									// ms, which is 2 minutes; a zero or negative difference is
									// kept unchanged.
									dblMsgAge = lCurrentTime - lSpoolTime;

									if(dblMsgAge > 0)
									{
										dblMsgAge = dblMsgAge / (1000*60);
									}
								}
							}
						}
					}

					// Every processed queue is recorded here, even with an empty client list, and
					// this table becomes prevDDHash after pass one.
					currDDHash.put(qName, dDDList);


					// GETTING THE NEW AND DISCONNECTED USERS

					ArrayList newUsrList = new ArrayList();
					ArrayList disconnUsrList = new ArrayList();

					double dNewUsr = -5;
					double dDisconnUsr = -5;

					ArrayList prevDDList = (ArrayList)prevDDHash.get(qName);

					printOut("prevList ==>" + prevDDList);

					// Example: previous [a, b] and current [b, c] give new [c] and disconnected
					// [a], so both counts are 1; with no previous list both lists stay empty and
					// both counts stay -5.
					if(prevDDList != null && prevDDList.size() > 0)
					{
						// SO THAT CROSS CHECKING IS POSSIBLE ONLY IF PREVIOUS HAS VALUES

						for(int i = 0; i < dDDList.size(); i++)
						{
							String dd = (String)dDDList.get(i);

							if(!prevDDList.contains(dd))  newUsrList.add(dd);
						}


						for(int i = 0; i < prevDDList.size(); i++)
						{
							String dd = (String)prevDDList.get(i);

							if(!dDDList.contains(dd))  disconnUsrList.add(dd);
						}

						dDisconnUsr = disconnUsrList.size();
						dNewUsr = newUsrList.size();

					}

					System.out.println("info ==>" + qName + " disconnUsr ==>" + dDisconnUsr + " newUsr ==>" + dNewUsr);


					// Entries in ddHashtable are replaced for queues seen in this cycle; entries
					// for queues no longer reported are not removed here.
					ArrayList outerList = new ArrayList();

					// Each name is expanded with its client address and DNS name through
					// clientIPMapHash, which is keyed by client name.
					outerList.add(getRealDDList(dDDList, clientIPMapHash));
					outerList.add(getRealDDList(newUsrList, clientIPMapHash));
					outerList.add(getRealDDList(disconnUsrList, clientIPMapHash));

					printOut("Inner DDList ==>" + outerList);

					ddHashtable.put(qName, outerList);

					printOut("ddHashtable ==>" + ddHashtable);

					printOut("Message Ageing ==>" + dblMsgAge);


					// Pass-one layout, 21 values: 0 egress status, 1 ingress status, 2 access
					// type, 3 egress selector, 4 type, 5 durable, 6 respect priority, 7 topic
					// subscriptions, 8 high-water mark, 9 messages spooled, 10 spool usage, 11
					// quota, 12 spool percent, 13 bind count, 14 new clients, 15 disconnected
					// clients, 16 max binds, 17 bind percent, 18 delivered-unacked (raw), 19 acked
					// in progress, 20 message age.
					ArrayList currList = new ArrayList();
					currList.add(new Double(dblAdmEgress));
					currList.add(new Double(dblAdmIngress));
					currList.add(new Double(dblAccessType));
					currList.add(new Double(dblEgrSelect));
					currList.add(new Double(dblType));
					currList.add(new Double(dblDurable));
					currList.add(new Double(dblRespMsgPrior));
					currList.add(new Double(dblSubCnt));
					currList.add(new Double(dblWaterMark));
					currList.add(new Double(dblMsgsSpooled));
					currList.add(new Double(dblSpoolUsage));
					currList.add(new Double(dblQuota));
					currList.add(new Double(qSpool));
					currList.add(new Double(dblBindCnt));
					currList.add(new Double(dNewUsr));
					currList.add(new Double(dDisconnUsr));
					currList.add(new Double(dblMaxBnd));
					currList.add(new Double(qConsum));
					currList.add(new Double(dblUnAcMsg));
					currList.add(new Double(dblInTransfer));
					currList.add(new Double(dblMsgAge));

					// tmpHash later becomes prevHash unchanged, so its index 18 keeps the raw
					// count that the next cycle differences against.
					tmpHash.put(qName, currList);

				}// END OF QUEUE STAT LIST NULL CHECK

			}//END OF OUTER WHILE LOOP



			// Replaced whenever pass one handled at least one queue; Hashtable.clone is shallow,
			// so the lists themselves are shared.
			if(currDDHash != null && currDDHash.size() > 0)
			{
				prevDDHash = (Hashtable)(currDDHash.clone());
			}

			printOut("Current Hash ==>" + tmpHash);

			if(tmpHash != null && tmpHash.size() > 0)
			{
				//PASS 2 : ADDING RATE AND STAT DATA
				enu = tmpHash.keys();

				// Pass two rebuilds each list, replacing the raw unacked count with its change
				// since the last cycle and appending the rate and stat values.
				while(enu.hasMoreElements())
				{
					String qName = (String)enu.nextElement();

					ArrayList currList = (ArrayList)tmpHash.get(qName);

					// These indices must match the pass-one layout of currList.
					double dblAdmEgress = ((Double)currList.get(0)).doubleValue();
					double dblAdmIngress = ((Double)currList.get(1)).doubleValue();
					double dblAccessType = ((Double)currList.get(2)).doubleValue();
					double dblEgrSelect = ((Double)currList.get(3)).doubleValue();
					double dblType = ((Double)currList.get(4)).doubleValue();
					double dblDurable = ((Double)currList.get(5)).doubleValue();
					double dblRespMsgPrior = ((Double)currList.get(6)).doubleValue();
					double dblSubCnt = ((Double)currList.get(7)).doubleValue();
					double dblWaterMark = ((Double)currList.get(8)).doubleValue();
					double dblMsgsSpooled = ((Double)currList.get(9)).doubleValue();
					double dblSpoolUsage = ((Double)currList.get(10)).doubleValue();
					double dblQuota = ((Double)currList.get(11)).doubleValue();
					double qSpool = ((Double)currList.get(12)).doubleValue();
					double dblBindCnt = ((Double)currList.get(13)).doubleValue();
					double dblNewUsr = ((Double)currList.get(14)).doubleValue();
					double dblDisconnUsr = ((Double)currList.get(15)).doubleValue();
					double dblMaxBnd = ((Double)currList.get(16)).doubleValue();
					double qConsum = ((Double)currList.get(17)).doubleValue();
					double dblUnAcMsg = ((Double)currList.get(18)).doubleValue();
					double dblInTransfer = ((Double)currList.get(19)).doubleValue();
					double dblMsgAge = ((Double)currList.get(20)).doubleValue();

					// Stays -5 on the first cycle, for a queue that is new since the last cycle,
					// or when getDiffValue rejects the pair.
					double dblUnAcMsgDiff = -5;

					if(prevHash != null && prevHash.size() > 0)
					{
						if(prevHash.containsKey(qName))
						{
							ArrayList prevlList = (ArrayList)prevHash.get(qName);
							// Example: 40 unacknowledged now and 25 last cycle give 15; 10 now
							// after 25 gives -5.
							dblUnAcMsgDiff = getDiffValue(dblUnAcMsg, ((Double)prevlList.get(18)).doubleValue());
						}
					}


					// Final list: the 21 pass-one values, with index 18 now the unacked
					// difference, then 8 rate values at 21 to 28 and 31 stat differences at 29 to
					// 59, 60 in all, in the order addNewMeasure receives them.
					ArrayList mainList = new ArrayList();

					mainList.add(new Double(dblAdmEgress));
					mainList.add(new Double(dblAdmIngress));
					mainList.add(new Double(dblAccessType));
					mainList.add(new Double(dblEgrSelect));
					mainList.add(new Double(dblType));
					mainList.add(new Double(dblDurable));
					mainList.add(new Double(dblRespMsgPrior));
					mainList.add(new Double(dblSubCnt));
					mainList.add(new Double(dblWaterMark));
					mainList.add(new Double(dblMsgsSpooled));
					mainList.add(new Double(dblSpoolUsage));
					mainList.add(new Double(dblQuota));
					mainList.add(new Double(qSpool));
					mainList.add(new Double(dblBindCnt));
					mainList.add(new Double(dblNewUsr));
					mainList.add(new Double(dblDisconnUsr));
					mainList.add(new Double(dblMaxBnd));
					mainList.add(new Double(qConsum));
					mainList.add(new Double(dblUnAcMsgDiff));
					mainList.add(new Double(dblInTransfer));
					mainList.add(new Double(dblMsgAge));


					// RATES DATA

					double dInBytes = -5;
					double dInMsg = -5;
					double dOutBytes = -5;
					double dOutMsg = -5;
					double dShrInBytes = -5;
					double dShrInMsg = -5;
					double dShrOutBytes = -5;
					double dShrOutMsg = -5;

					// Rate layout from getQueueRateStat: 0 to 3 are current ingress bytes, ingress
					// messages, egress bytes and egress messages per second; 4 to 7 are the same
					// four as per-minute averages.
					if(qRateHash != null && qRateHash.size() > 0)
					{
						if(qRateHash.containsKey(qName))
						{
							ArrayList qRateList = (ArrayList)qRateHash.get(qName);

							String dInBytesStr = (String)qRateList.get(0);
							String dInMsgStr = (String)qRateList.get(1);
							String dOutBytesStr = (String)qRateList.get(2);
							String dOutMsgStr = (String)qRateList.get(3);
							String dShrInBytesStr = (String)qRateList.get(4);
							String dShrInMsgStr = (String)qRateList.get(5);
							String dShrOutBytesStr = (String)qRateList.get(6);
							String dShrOutMsgStr = (String)qRateList.get(7);

							dInBytes = getDoubleValue(dInBytesStr);
							dInMsg = getDoubleValue(dInMsgStr);
							dOutBytes = getDoubleValue(dOutBytesStr);
							dOutMsg = getDoubleValue(dOutMsgStr);
							dShrInBytes = getDoubleValue(dShrInBytesStr);
							dShrInMsg = getDoubleValue(dShrInMsgStr);
							dShrOutBytes = getDoubleValue(dShrOutBytesStr);
							dShrOutMsg = getDoubleValue(dShrOutMsgStr);

							// CONVERTING THE VALUE INTO BITS

							if(dInBytes > 0)
							{
								// Bytes per second become megabits per second: 250,000 B/s times 8
								// is 2,000,000 bits, divided by 1,000,000 gives 2.0; only positive
								// values are scaled, so -5 and 0 pass through.
								dInBytes = (dInBytes * 8)/(1000000); //mbps
							}

							if(dOutBytes > 0)
							{
								dOutBytes = (dOutBytes * 8)/(1000000); //mbps
							}

							if(dShrInBytes > 0)
							{
								// Per-minute byte averages are also divided by 60 to give megabits
								// per second: 7,500,000 B/min times 8 is 60,000,000 bits, over
								// 60,000,000 gives 1.0.
								dShrInBytes = (dShrInBytes * 8)/(1000000 * 60); //mbps
							}

							if(dShrOutBytes > 0)
							{
								dShrOutBytes = (dShrOutBytes * 8)/(1000000 * 60); //mbps
							}

							if(dShrInMsg > 0)
							{
								// Per-minute message averages become per-second rates, e.g. 120
								// per minute gives 2.
								dShrInMsg = dShrInMsg / 60;
							}

							if(dShrOutMsg > 0)
							{
								dShrOutMsg = dShrOutMsg / 60;
							}
						}
					}

					// A queue with no rate data still gets eight -5 values here, so the stat
					// values always start at index 29.
					mainList.add(new Double(dInBytes));
					mainList.add(new Double(dInMsg));
					mainList.add(new Double(dOutBytes));
					mainList.add(new Double(dOutMsg));
					mainList.add(new Double(dShrInBytes));
					mainList.add(new Double(dShrInMsg));
					mainList.add(new Double(dShrOutBytes));
					mainList.add(new Double(dShrOutMsg));

					// STAT DATA

					printOut("Stat Hash ==>" + qStatHash);

					if(qStatHash != null && qStatHash.size() > 0)
					{
						ArrayList statList = (ArrayList)qStatHash.get(qName);

						// Stat values are copied only when the list has exactly 31 entries;
						// otherwise, including a queue with no stat entry, 31 -5 values are
						// appended so every measure list stays 60 long.
						int vSize = (statList == null) ? 0 : statList.size();

						if(statList == null || vSize != 31)
						{
							for(int i = 0; i < 31; i++)
							{
								mainList.add(new Double(-5));
							}
						}
						else
						{
							for(int i = 0; i < vSize; i++)
							{
								mainList.add(new Double(((Double)statList.get(i)).doubleValue()));
							}
						}
					}
					else
					{
						// A null or empty stat table, from a failed request or an unusable reply,
						// also pads with 31 -5 values.
						for(int i = 0; i < 31; i++)
						{
							mainList.add(new Double(-5));
						}
					}

					printOut("Info ==>" + qName + " MeasureList ==>" + mainList);
					// addNewMeasure is inherited; it receives the vpn^queue key and the 60 values.
					addNewMeasure(qName, mainList);

				}//END OF 2ND WHILE LOOP


				// Replaced only when pass one produced data; after an empty cycle the older lists
				// stay for the next comparison.
				prevHash = (Hashtable)(tmpHash.clone());


			}

		}//end of try
		catch(Exception e)
		{
			// Failures anywhere end the cycle; the prev* tables keep whatever this cycle had
			// already stored in them.
			e.printStackTrace();
			logToErrorFile("Exception","[SolaceMsgVPNQueTest] Exception occured in computeMeasures() for "+targetHost, e.toString());
		}

	}// end of computeMeasures method


	/**
	 * Parses the stats reply into raw 31-counter lists per vpn^queue via getStatHash, then returns
	 * differences against prevStatValHash and replaces prevStatValHash with the new raw lists, so
	 * the result holds changes, not counters. A null, empty or 'schema validation error' reply
	 * gives an empty table; a reply without the queue, queues or queue level gives null. In those
	 * cases prevStatValHash is left unchanged.
	 */
	private Hashtable getQueueStat(String statXML)
	{
		Hashtable retHash = new Hashtable();
		try
		{
			Hashtable currValHash = new Hashtable();

			if(statXML != null && statXML.trim().length() > 0)
			{
				// CHECK 4 ERROR

				if(statXML.contains("schema validation error"))
				{

				}
				else
				{
					// org.json's XML.toJSONObject converts the reply, and the text is reparsed
					// with json-simple because the helpers here work on json-simple objects; a
					// repeated XML element becomes an array and a single one an object, hence the
					// two queue forms handled below.
					String checkJSONData = XML.toJSONObject(statXML).toString();

					JSONObject jobj = null;
					JSONParser parser = new JSONParser();
					JSONObject reqJSON = null;

					if( checkJSONData != null && checkJSONData.trim().length() > 0)
					{
						jobj = (JSONObject) parser.parse(checkJSONData);

						JSONObject showJSONObject = getShowJSONObject(jobj);

						if(showJSONObject != null)
						{

							// QUEUE

							JSONObject qObj = getJSONObjectFromJSONObject(showJSONObject, "queue");

							if(qObj == null)
							{
								return null;
							}
							else
							{
								// QUEUES

								JSONObject qsObj = getJSONObjectFromJSONObject(qObj, "queues");

								if(qsObj == null)
								{
									return null;
								}
								else
								{
									// QUEUE
									Object qVal = qsObj.get("queue");

									if(qVal == null)
									{
										return null;
									}
									else
									{
										// A single queue element: its one entry becomes the whole
										// current table.
										if(qVal instanceof JSONObject)
										{
											String qName = "";

											JSONObject myQObj = getJSONObjectFromJSONObject(qsObj, "queue");

											if(myQObj != null)
											{
												qName = getValueFromJSONObject(myQObj, "name");

												Hashtable tempHash = getStatHash(myQObj, qName);

												if(tempHash != null && tempHash.size() > 0)
												{
													currValHash = (Hashtable)(tempHash.clone());
												}
											}
										}// END OF JSONOBJECT CHECK

										// Several queue elements: entries from each are merged,
										// and a repeated key keeps the later element's list.
										if(qVal instanceof JSONArray)
										{
											String qname = "";
											JSONArray qsArray = (JSONArray)qsObj.get("queue");

											if(qsArray != null)
											{
												int qcnt = qsArray.size();

												for(int i = 0; i < qcnt; i++)
												{
													JSONObject myQObj = (JSONObject)qsArray.get(i);

													if(myQObj != null)
													{
														qname = getValueFromJSONObject(myQObj, "name");

														Hashtable tempHash = getStatHash(myQObj, qname);

														if(tempHash != null && tempHash.size() > 0)
														{
															Enumeration enu = tempHash.keys();

															while(enu.hasMoreElements())
															{
																String key = (String)enu.nextElement();
																ArrayList vList = (ArrayList)tempHash.get(key);
																currValHash.put(key, vList);
															}
														}
													}//end of qsJsonObject
												}//end of qcnt
											}// end of qsArray null check
										}//end of qs instanceof json array check
									}

								}

							}
						}
					}// end of JSON DATA NULL CHECK

					printOut("currStatValHash ==>" + currValHash);
					printOut("prevStatValHash ==>" + prevStatValHash);

					if(currValHash != null && currValHash.size() > 0)
					{

						// COMPUTING THE DIFF VALUES

						Enumeration enu = currValHash.keys();

						while(enu.hasMoreElements())
						{
							String currKey = (String)enu.nextElement();
							ArrayList currValList = (ArrayList) currValHash.get(currKey);

							printOut("Key ==>" + currKey);
							printOut("currValList ==>" + currValList);

							// With an empty prevStatValHash (the first call that found queues)
							// every queue gets 31 -5 values; afterwards only queues already in
							// prevStatValHash get a difference list, and a newly seen queue gets
							// none, which computeMeasures pads with -5.
							if(prevStatValHash != null && prevStatValHash.size() > 0)
							{
								if(prevStatValHash.containsKey(currKey))
								{
									// Positions 0 to 30 follow the valList order of getStatHash;
									// each pair goes through getDiffValue, so a counter that
									// dropped, or -5 on either side, gives -5.
									ArrayList prevValList = (ArrayList) prevStatValHash.get(currKey);

									printOut("prevValList ==>" + prevValList);

									//CUR

									double dCurTP = ((Double)currValList.get(0)).doubleValue();
									double dCurTC = ((Double)currValList.get(1)).doubleValue();

									double dCurRP = ((Double)currValList.get(2)).doubleValue();
									double dCurRC = ((Double)currValList.get(3)).doubleValue();

									double dCurOM = ((Double)currValList.get(4)).doubleValue();
									double dCurOB = ((Double)currValList.get(5)).doubleValue();
									double dCurOS = ((Double)currValList.get(6)).doubleValue();

									double dCurOED = ((Double)currValList.get(7)).doubleValue();
									double dCurOAH = ((Double)currValList.get(8)).doubleValue();
									double dCurO51 = ((Double)currValList.get(9)).doubleValue();
									double dCurO30 = ((Double)currValList.get(10)).doubleValue();
									double dCurO38 = ((Double)currValList.get(11)).doubleValue();

									double dCurO51A = ((Double)currValList.get(12)).doubleValue();
									double dCurO51D = ((Double)currValList.get(13)).doubleValue();
									double dCurO52 = ((Double)currValList.get(14)).doubleValue();
									double dCurO65 = ((Double)currValList.get(15)).doubleValue();
									double dCurO68 = ((Double)currValList.get(16)).doubleValue();
									double dCurO69 = ((Double)currValList.get(17)).doubleValue();
									double dCurO70 = ((Double)currValList.get(18)).doubleValue();
									double dCurO71 = ((Double)currValList.get(19)).doubleValue();
									double dCurO72 = ((Double)currValList.get(20)).doubleValue();

									double dCurIR = ((Double)currValList.get(21)).doubleValue();

									double dCurIM = ((Double)currValList.get(22)).doubleValue();
									double dCurIS = ((Double)currValList.get(23)).doubleValue();

									double dCurIED = ((Double)currValList.get(24)).doubleValue();
									double dCurIAC = ((Double)currValList.get(25)).doubleValue();

									double dCurIOS = ((Double)currValList.get(26)).doubleValue();
									double dCurIDE = ((Double)currValList.get(27)).doubleValue();
									double dCurILMED = ((Double)currValList.get(28)).doubleValue();

									double dCurIMD = ((Double)currValList.get(29)).doubleValue();
									double dCurITED = ((Double)currValList.get(30)).doubleValue();

									// PREV

									double dPrevTP = ((Double)prevValList.get(0)).doubleValue();
									double dPrevTC = ((Double)prevValList.get(1)).doubleValue();

									double dPrevRP = ((Double)prevValList.get(2)).doubleValue();
									double dPrevRC = ((Double)prevValList.get(3)).doubleValue();

									double dPrevOM = ((Double)prevValList.get(4)).doubleValue();
									double dPrevOB = ((Double)prevValList.get(5)).doubleValue();
									double dPrevOS = ((Double)prevValList.get(6)).doubleValue();

									double dPrevOED = ((Double)prevValList.get(7)).doubleValue();
									double dPrevOAH = ((Double)prevValList.get(8)).doubleValue();
									double dPrevO51 = ((Double)prevValList.get(9)).doubleValue();
									double dPrevO30 = ((Double)prevValList.get(10)).doubleValue();
									double dPrevO38 = ((Double)prevValList.get(11)).doubleValue();

									double dPrevO51A = ((Double)prevValList.get(12)).doubleValue();
									double dPrevO51D = ((Double)prevValList.get(13)).doubleValue();
									double dPrevO52 = ((Double)prevValList.get(14)).doubleValue();
									double dPrevO65 = ((Double)prevValList.get(15)).doubleValue();
									double dPrevO68 = ((Double)prevValList.get(16)).doubleValue();
									double dPrevO69 = ((Double)prevValList.get(17)).doubleValue();
									double dPrevO70 = ((Double)prevValList.get(18)).doubleValue();
									double dPrevO71 = ((Double)prevValList.get(19)).doubleValue();
									double dPrevO72 = ((Double)prevValList.get(20)).doubleValue();

									double dPrevIR = ((Double)prevValList.get(21)).doubleValue();

									double dPrevIM = ((Double)prevValList.get(22)).doubleValue();
									double dPrevIS = ((Double)prevValList.get(23)).doubleValue();

									double dPrevIED = ((Double)prevValList.get(24)).doubleValue();
									double dPrevIAC = ((Double)prevValList.get(25)).doubleValue();

									double dPrevIOS = ((Double)prevValList.get(26)).doubleValue();
									double dPrevIDE = ((Double)prevValList.get(27)).doubleValue();
									double dPrevILMED = ((Double)prevValList.get(28)).doubleValue();

									double dPrevIMD = ((Double)prevValList.get(29)).doubleValue();
									double dPrevITED = ((Double)prevValList.get(30)).doubleValue();

									//DIFF CALCULATION

									double dDiffTP = getDiffValue(dCurTP, dPrevTP);
									double dDiffTC = getDiffValue(dCurTC, dPrevTC);

									double dDiffRP = getDiffValue(dCurRP, dPrevRP);
									double dDiffRC = getDiffValue(dCurRC, dPrevRC);


									double dDiffOM = getDiffValue(dCurOM, dPrevOM);
									double dDiffOB = getDiffValue(dCurOB, dPrevOB);
									double dDiffOS = getDiffValue(dCurOS, dPrevOS);

									double dDiffOED = getDiffValue(dCurOED, dPrevOED);
									double dDiffOAH = getDiffValue(dCurOAH, dPrevOAH);
									double dDiffO51 = getDiffValue(dCurO51, dPrevO51);
									double dDiffO30 = getDiffValue(dCurO30, dPrevO30);
									double dDiffO38 = getDiffValue(dCurO38, dPrevO38);

									double dDiffO51A = getDiffValue(dCurO51A, dPrevO51A);
									double dDiffO51D = getDiffValue(dCurO51D, dPrevO51D);
									double dDiffO52 = getDiffValue(dCurO52, dPrevO52);
									double dDiffO65 = getDiffValue(dCurO65, dPrevO65);
									double dDiffO68 = getDiffValue(dCurO68, dPrevO68);
									double dDiffO69 = getDiffValue(dCurO69, dPrevO69);
									double dDiffO70 = getDiffValue(dCurO70, dPrevO70);
									double dDiffO71 = getDiffValue(dCurO71, dPrevO71);
									double dDiffO72 = getDiffValue(dCurO72, dPrevO72);

									double dDiffIR = getDiffValue(dCurIR, dPrevIR);

									double dDiffIM = getDiffValue(dCurIM, dPrevIM);
									double dDiffIS = getDiffValue(dCurIS, dPrevIS);

									double dDiffIED = getDiffValue(dCurIED, dPrevIED);
									double dDiffIAC = getDiffValue(dCurIAC, dPrevIAC);

									double dDiffIOS = getDiffValue(dCurIOS, dPrevIOS);
									double dDiffIDE  = getDiffValue(dCurIDE, dPrevIDE);
									double dDiffILMED = getDiffValue(dCurILMED, dPrevILMED);

									double dDiffIMD = getDiffValue(dCurIMD, dPrevIMD);
									double dDiffITED = getDiffValue(dCurITED, dPrevITED);


									// Built in counter order, so position i holds the change in
									// counter i.
									ArrayList diffList = new ArrayList();

									diffList.add(new Double(dDiffTP));
									diffList.add(new Double(dDiffTC));

									diffList.add(new Double(dDiffRP));
									diffList.add(new Double(dDiffRC));

									diffList.add(new Double(dDiffOM));
									diffList.add(new Double(dDiffOB));
									diffList.add(new Double(dDiffOS));

									diffList.add(new Double(dDiffOED));
									diffList.add(new Double(dDiffOAH));
									diffList.add(new Double(dDiffO51));
									diffList.add(new Double(dDiffO30));
									diffList.add(new Double(dDiffO38));

									diffList.add(new Double(dDiffO51A));
									diffList.add(new Double(dDiffO51D));
									diffList.add(new Double(dDiffO52));
									diffList.add(new Double(dDiffO65));
									diffList.add(new Double(dDiffO68));
									diffList.add(new Double(dDiffO69));
									diffList.add(new Double(dDiffO70));
									diffList.add(new Double(dDiffO71));
									diffList.add(new Double(dDiffO72));

									diffList.add(new Double(dDiffIR));

									diffList.add(new Double(dDiffIM));
									diffList.add(new Double(dDiffIS));

									diffList.add(new Double(dDiffIED));
									diffList.add(new Double(dDiffIAC));

									diffList.add(new Double(dDiffIOS));
									diffList.add(new Double(dDiffIDE));
									diffList.add(new Double(dDiffILMED));

									diffList.add(new Double(dDiffIMD));
									diffList.add(new Double(dDiffITED));

									retHash.put(currKey, diffList);
								}
							}
							else
							{
								// NO PREVIOUS VALUES YET SO ADDING -5
								ArrayList diffList = new ArrayList();

								for(int i = 0; i < 31; i++) diffList.add(new Double(-5));
								retHash.put(currKey, diffList);
							} //BRACKET END CHECKING(IF PREVSTATVALHASH IS NULL OR EMPTY)
						}//END OF STATVALHASH K.E.

						// Stored only when the current reply had queues; the clone is shallow, but
						// these lists are not changed after this point.
						prevStatValHash = (Hashtable)(currValHash.clone());

					}// END OF STATVALHASH SIZE CHECK

				}// END OF QUERY ERROR

			}// END OF QUERYSTAT NULL CHECK


			printOut("Final StatHash ==>" + retHash);

		}
		catch(Exception e)
		{
			// Parse failures are printed, and whatever retHash held so far is returned.
			e.printStackTrace();
		}
		return retHash;
	}//END OF METHOD

	/**
	 * Reads one queue element into a single-entry table keyed vpn^queue holding 31 doubles. The
	 * VPN name comes from info; each counter comes from a fixed element name under
	 * stats/message-spool-stats through getValueFromJSONObject and getDoubleValue. A missing
	 * element or section therefore becomes -5.
	 */
	private Hashtable getStatHash(JSONObject myQObj, String qName)
	{
		Hashtable realStatHash = new Hashtable();
		printOut("Queue Name ==>" + qName);
		printOut("Real Queue Object ==>" + myQObj);

		try
		{
			// The local names do not match the element names they receive; the key string read
			// below and the position in valList define each counter.
			String vpnName = "";
			String dTxCon = "";
			String dRxPck = "";
			String dRxCon = "";
			String dByTxMes = "";
			String dByTxByte = "";
			String dByTxSpier = "";
			String dByErrSubo = "";
			String dAdAckRecPer = "";
			String d51dDisAsAc = "";
			String d51dAhSpEx = "";
			String d51At51486 = "";
			String d51b51485 = "";
			String d51b51487 = "";
			String d51f51481 = "";
			String d51f51482 = "";
			String d51f51483 = "";
			String d51f51484 = "";
			String d51f51490 = "";
			String d52dGueMesAcUn = "";
			String dIngLoMesDis = "";
			String dIngAcRes = "";
			String dIngAcUn = "";
			String dIngAcFa = "";
			String dIngDiscExDi = "";
			String dIngSDDu = "";
			String dIngMesDedSpQu = "";
			String dIngSubDednUse = "";
			String dIngDupMsgId = "";
			String dIngTTLDinDis = "";
			String dTTLExDmqEli = "";
			String dAcProSrY = "";

			// FETCHING THE VALUES

			JSONObject infoObj = getJSONObjectFromJSONObject(myQObj, "info");
			JSONObject statsObj = getJSONObjectFromJSONObject(myQObj, "stats");


			// INFO DATA

			if(infoObj != null)
			{
				vpnName = getValueFromJSONObject(infoObj, "message-vpn");
			}

			//STATS DATA

			if(statsObj != null)
			{
				JSONObject msgSpoolStatsObj = getJSONObjectFromJSONObject(statsObj, "message-spool-stats");

				if(msgSpoolStatsObj != null)
				{
					// REPLICATION-STATS

					JSONObject replicationStats = getJSONObjectFromJSONObject(msgSpoolStatsObj, "replication-stats");

					if(replicationStats != null)
					{
						// Either side may be absent; getValueFromJSONObject then returns '-',
						// which later becomes -5.
						JSONObject activeStats = getJSONObjectFromJSONObject(replicationStats, "active");

						JSONObject standbyStats = getJSONObjectFromJSONObject(replicationStats, "standby");

						dTxCon = getValueFromJSONObject(activeStats, "ack-prop-msgs-tx");

						dRxPck = getValueFromJSONObject(standbyStats, "ack-prop-msgs-rx");

						dRxCon = getValueFromJSONObject(standbyStats, "msgs-acked-via-ack-prop");

						dByTxMes = getValueFromJSONObject(standbyStats, "msgs-rx-from-active");
					}

					// REPLAY STATS

					JSONObject replayStats = getJSONObjectFromJSONObject(msgSpoolStatsObj, "replay-stats");

					if(replayStats != null)
					{
						dByTxByte = getValueFromJSONObject(replayStats, "replays-initiated");

						dByTxSpier = getValueFromJSONObject(replayStats, "replays-succeeded");

						dByErrSubo = getValueFromJSONObject(replayStats, "replays-failed");

						dAdAckRecPer = getValueFromJSONObject(replayStats, "replayed-messages-sent");

						d51dDisAsAc = getValueFromJSONObject(replayStats, "replayed-messages-acked");


					}


					// BIND STATS

					JSONObject bindStats = getJSONObjectFromJSONObject(msgSpoolStatsObj, "bind-stats");

					if(bindStats != null)
					{
						d51dAhSpEx = getValueFromJSONObject(bindStats, "bind-requests");

						d51At51486 = getValueFromJSONObject(bindStats, "ok-response");

						d51b51485 = getValueFromJSONObject(bindStats, "fail-already-bound");

						d51b51487 = getValueFromJSONObject(bindStats, "fail-shutdown");

						d51f51481 = getValueFromJSONObject(bindStats, "fail-invalid-selector");

						d51f51482 = getValueFromJSONObject(bindStats, "fail-exceeded-clients");

						d51f51483 = getValueFromJSONObject(bindStats, "fail-other");

					}


					dAcProSrY = getValueFromJSONObject(msgSpoolStatsObj, "spool-usage-exceeded");

					d51f51484 = getValueFromJSONObject(msgSpoolStatsObj, "max-message-size-exceeded");

					d51f51490 = getValueFromJSONObject(msgSpoolStatsObj, "spool-shutdown-discard");

					d52dGueMesAcUn =  getValueFromJSONObject(msgSpoolStatsObj, "user-profile-deny-guaranteed");

					dIngLoMesDis =  getValueFromJSONObject(msgSpoolStatsObj, "no-local-delivery-discard");

					dIngAcRes =  getValueFromJSONObject(msgSpoolStatsObj, "destination-group-error");

					dIngAcUn =  getValueFromJSONObject(msgSpoolStatsObj, "low-priority-msg-congestion-discard");

					dIngAcFa =  getValueFromJSONObject(msgSpoolStatsObj, "total-deleted-messages");

					dIngDiscExDi =  getValueFromJSONObject(msgSpoolStatsObj, "total-ttl-expired-discard-messages");

					dIngSDDu =  getValueFromJSONObject(msgSpoolStatsObj, "total-ttl-expired-to-dmq-messages");

					dIngMesDedSpQu =  getValueFromJSONObject(msgSpoolStatsObj, "total-ttl-expired-to-dmq-failures");

					dIngSubDednUse =  getValueFromJSONObject(msgSpoolStatsObj, "max-redelivery-exceeded-discard-messages");

					dIngDupMsgId =  getValueFromJSONObject(msgSpoolStatsObj, "max-redelivery-exceeded-to-dmq-messages");

					dIngTTLDinDis =  getValueFromJSONObject(msgSpoolStatsObj, "max-redelivery-exceeded-to-dmq-failures");

					dTTLExDmqEli =  getValueFromJSONObject(msgSpoolStatsObj, "total-ttl-exceeded-discard-messages");


				}
			}

			// Neither value can be null here, since both come from getValueFromJSONObject or the
			// empty default, so one entry is always produced; a missing VPN name or queue name
			// shows up in the key as empty text or '-'.
			if(qName != null && vpnName != null)
			{
				String qNameKey = vpnName + "^" + qName;

				printOut("VPN Name ==>" + vpnName + " Queue Name ==>" + qName);

				// Order: 0 to 3 the active and standby ack-propagation and receive counters, 4 to
				// 8 the replay counters, 9 to 15 the bind counters, 16 spool-usage-exceeded, then
				// 17 to 30 the remaining spool, TTL and redelivery counters in the order read;
				// getQueueStat depends on exactly 31.
				ArrayList valList = new ArrayList();

				valList.add(new Double(getDoubleValue(dTxCon)));
				valList.add(new Double(getDoubleValue(dRxPck)));
				valList.add(new Double(getDoubleValue(dRxCon)));
				valList.add(new Double(getDoubleValue(dByTxMes)));
				valList.add(new Double(getDoubleValue(dByTxByte)));
				valList.add(new Double(getDoubleValue(dByTxSpier)));
				valList.add(new Double(getDoubleValue(dByErrSubo)));
				valList.add(new Double(getDoubleValue(dAdAckRecPer)));
				valList.add(new Double(getDoubleValue(d51dDisAsAc)));
				valList.add(new Double(getDoubleValue(d51dAhSpEx)));

				valList.add(new Double(getDoubleValue(d51At51486)));
				valList.add(new Double(getDoubleValue(d51b51485)));
				valList.add(new Double(getDoubleValue(d51b51487)));
				valList.add(new Double(getDoubleValue(d51f51481)));
				valList.add(new Double(getDoubleValue(d51f51482)));
				valList.add(new Double(getDoubleValue(d51f51483)));
				valList.add(new Double(getDoubleValue(dAcProSrY)));
				valList.add(new Double(getDoubleValue(d51f51484)));
				valList.add(new Double(getDoubleValue(d51f51490)));
				valList.add(new Double(getDoubleValue(d52dGueMesAcUn)));

				valList.add(new Double(getDoubleValue(dIngLoMesDis)));
				valList.add(new Double(getDoubleValue(dIngAcRes)));
				valList.add(new Double(getDoubleValue(dIngAcUn)));
				valList.add(new Double(getDoubleValue(dIngAcFa)));
				valList.add(new Double(getDoubleValue(dIngDiscExDi)));
				valList.add(new Double(getDoubleValue(dIngSDDu)));
				valList.add(new Double(getDoubleValue(dIngMesDedSpQu)));
				valList.add(new Double(getDoubleValue(dIngSubDednUse)));
				valList.add(new Double(getDoubleValue(dIngDupMsgId)));
				valList.add(new Double(getDoubleValue(dIngTTLDinDis)));

				valList.add(new Double(getDoubleValue(dTTLExDmqEli)));


				if(valList != null && valList.size() > 0)
				{
					realStatHash.put(qNameKey, valList);
				}

			}// END OF QNAME NULL CHECK

			printOut("realStatHash ==>" + realStatHash);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return realStatHash;
	}


	/**
	 * Parses the detail reply into a table keyed vpn^queue, each value being the 17-entry list
	 * from getDetailHash. A null, empty or 'schema validation error' reply gives an empty table,
	 * and a queues element without a queue member gives null; computeMeasures treats both as
	 * having no queues.
	 */
	private Hashtable getQueueDetailHash(String qDetailXML)
	{
		Hashtable qDetailHash = new Hashtable();

		try
		{
			if(qDetailXML != null && qDetailXML.trim().length() > 0)
			{
				// CHECK 4 ERROR

				if(qDetailXML.contains("schema validation error"))
				{

				}
				else
				{

					String outer = "[getQueueDetailHash]";
					String checkJSONData = XML.toJSONObject(qDetailXML).toString();


					JSONObject jobj = null;
					JSONParser parser = new JSONParser();
					JSONObject reqJSON = null;

					if( checkJSONData != null && checkJSONData.trim().length() > 0)
					{

						jobj = (JSONObject) parser.parse(checkJSONData);

						JSONObject showJSONObject = getShowJSONObject(jobj);

						if(showJSONObject != null)
						{
							// QUEUE

							JSONObject qObj = getJSONObjectFromJSONObject(showJSONObject, "queue");

							// QUEUES

							JSONObject qsObj = getJSONObjectFromJSONObject(qObj, "queues");

							// QUEUE
							Object qVal = qsObj.get("queue");

							// A missing queue or queues level makes qsObj null, and the get above
							// then throws; the catch below returns the table as it stands, which
							// is empty.
							if(qVal == null)
							{
								return null;
							}
							else
							{
								if(qVal instanceof JSONObject)
								{
									String qName = "";

									JSONObject myQObj = getJSONObjectFromJSONObject(qsObj, "queue");

									if(myQObj != null)
									{
										qName = getValueFromJSONObject(myQObj, "name");

										Hashtable tempHash = getDetailHash(myQObj, qName);

										if(tempHash != null && tempHash.size() > 0)
										{
											qDetailHash = (Hashtable)(tempHash.clone());
										}
									}
								}// END OF JSONOBJECT CHECK

								// Several queue elements: all entries are merged, and a repeated
								// key keeps the later list.
								if(qVal instanceof JSONArray)
								{
									String qname = "";
									JSONArray qsArray = (JSONArray)qsObj.get("queue");

									if(qsArray != null)
									{
										int qcnt = qsArray.size();

										for(int i = 0; i < qcnt; i++)
										{
											JSONObject myQObj = (JSONObject)qsArray.get(i);

											if(myQObj != null)
											{
												qname = getValueFromJSONObject(myQObj, "name");
												Hashtable tempHash = getDetailHash(myQObj, qname);

												if(tempHash != null && tempHash.size() > 0)
												{
													Enumeration enu = tempHash.keys();

													while(enu.hasMoreElements())
													{
														String key = (String)enu.nextElement();
														ArrayList vList = (ArrayList)tempHash.get(key);
														qDetailHash.put(key, vList);
													}
												}
											}//end of qsJsonObject
										}//end of qcnt
									}// end of qsArray null check
								}//end of qs instanceof json array check
							}
						}// END OF SHOWJSONOBJECT CHECKING
					}// END OF CHECKJSONDATA

					printOut("qDetailHash ==>" + qDetailHash);

				}// END OF QUERY ERROR

			}// END OF QUERY STAT NULL CHECK

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return qDetailHash;

	}//END OF METHOD

	/**
	 * Builds the 17-entry detail list for one queue element: 16 strings from its info block, in
	 * the order computeMeasures reads them, then the list of names of the clients bound to it.
	 * Without an info block every string stays empty and the client list stays empty.
	 */
	private Hashtable getDetailHash(JSONObject myQObj, String qName)
	{
		Hashtable realDetailHash = new Hashtable();
		try
		{

			String vpnName = "";
			String dAdmEgress = "";
			String dAdmIngress = "";
			String dSubCnt = "";
			String dWaterMark = "";
			String dMsgsSpooled = "";
			String dSpoolUsage = "";
			String dQuota = "";
			String dBindCnt = "";
			String dMaxBnd = "";
			String dUnAcMsg = "";
			String dInTransfer = "";
			String dAccessType = "";
			String dEgrSelect = "";
			String dType = "";
			String dDurable = "";
			String dRespMsgPrior = "";

			// SEPARATE CLIENT LIST

			ArrayList clientList = new ArrayList();

			// JSON OBJECT

			JSONObject infoObj = getJSONObjectFromJSONObject(myQObj, "info");

			if(infoObj != null)
			{
				vpnName = getValueFromJSONObject(infoObj, "message-vpn");
				dAdmEgress = getValueFromJSONObject(infoObj, "egress-config-status");
				dAdmIngress = getValueFromJSONObject(infoObj, "ingress-config-status");
				dSubCnt = getValueFromJSONObject(infoObj, "topic-subscription-count");
				dWaterMark = getValueFromJSONObject(infoObj, "high-water-mark-in-mb");
				dMsgsSpooled = getValueFromJSONObject(infoObj, "num-messages-spooled");
				dSpoolUsage = getValueFromJSONObject(infoObj, "current-spool-usage-in-mb");
				dQuota = getValueFromJSONObject(infoObj, "quota");
				dBindCnt = getValueFromJSONObject(infoObj, "bind-count");
				dMaxBnd = getValueFromJSONObject(infoObj, "max-bind-count");
				dUnAcMsg = getValueFromJSONObject(infoObj, "total-delivered-unacked-msgs");
				dInTransfer = getValueFromJSONObject(infoObj, "total-acked-msgs-in-progress");
				dAccessType = getValueFromJSONObject(infoObj, "access-type");
				dEgrSelect = getValueFromJSONObject(infoObj, "egress-selector-present");
				dType = getValueFromJSONObject(infoObj, "type");
				dDurable = getValueFromJSONObject(infoObj, "durable");
				dRespMsgPrior = getValueFromJSONObject(infoObj, "respect-message-priority");

				// Clients are read only when count parses to a positive number; count is '-' when
				// the clients block or its count is missing.
				JSONObject clientObj = getJSONObjectFromJSONObject(infoObj, "clients");

				String clientCount = getValueFromJSONObject(clientObj, "count");

				if(clientCount != null && clientCount.trim().length() > 0 && !clientCount.equals("-") && getDoubleValue(clientCount) > 0)
				{
					// One bound client arrives as an object and several as an array, following how
					// org.json maps repeated XML elements.
					Object clientKey = clientObj.get("client");

					if(clientKey instanceof JSONObject)
					{
						JSONObject myClientObj = getJSONObjectFromJSONObject(clientObj, "client");

						if(myClientObj != null)
						{
							String clientName = getClientName(myClientObj);

							clientList.add(clientName);
						}
					}//end of clientobj instanceof json object check

					if(clientKey instanceof JSONArray)
					{
						JSONArray clientArray = (JSONArray)clientObj.get("client");

						if(clientArray != null)
						{
							int clientCnt = clientArray.size();

							for(int i = 0; i < clientCnt; i++)
							{
								JSONObject childObj = (JSONObject)clientArray.get(i);

								if(childObj != null)
								{
									String clientName = getClientName(childObj);

									clientList.add(clientName);
								}
							}
						}// end of clientArray null
					}//end of clientobj instanceof json array check
				}
			}//end of infoObj null check


			printOut("Client List ==>" + clientList);


			// The same vpn^queue key form is built by getStatHash and getQueueRateStat, so the
			// three tables can be joined.
			if(qName != null && vpnName != null)
			{
				String qNameKey = vpnName + "^" + qName;

				ArrayList offsetList = new ArrayList();

				offsetList.add(dAdmEgress);
				offsetList.add(dAdmIngress);
				offsetList.add(dSubCnt);
				offsetList.add(dWaterMark);
				offsetList.add(dMsgsSpooled);
				offsetList.add(dSpoolUsage);  //in MB
				offsetList.add(dQuota);
				offsetList.add(dBindCnt);
				offsetList.add(dMaxBnd);
				offsetList.add(dUnAcMsg);
				offsetList.add(dInTransfer);
				offsetList.add(dAccessType);
				offsetList.add(dEgrSelect);
				offsetList.add(dType);
				offsetList.add(dDurable);
				offsetList.add(dRespMsgPrior);

				//DD LIST

				offsetList.add(clientList);


				if(offsetList != null && offsetList.size() > 0)
				{
					realDetailHash.put(qNameKey, offsetList);
				}


			}// END OF QNAME NULL CHECK

			printOut("Detail Hash ==>" + realDetailHash);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return realDetailHash;
	}

	/**
	 * Returns the trimmed name, or '-' when the element has no usable name.
	 */
	private String getClientName(JSONObject clientObj)
	{
		String retVal ="";

		try
		{
			retVal = getValueFromJSONObject(clientObj, "name");
			if(retVal != null && retVal.trim().length() > 0)
			{
				retVal = retVal.trim();
			}
			else
			{
				retVal = "-";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return retVal;
	}

	/**
	 * Parses the rates reply into a table keyed vpn^queue whose values are the 8 rate strings from
	 * getQueueRateStat. A null, empty or 'schema validation error' reply gives an empty table; a
	 * missing queue, queues or queue level gives null, which computeMeasures treats as no rate
	 * data.
	 */
	private Hashtable getQueueRateHash(String qRateXML)
	{
		Hashtable qRateHash = new Hashtable();

		try
		{
			if(qRateXML != null && qRateXML.trim().length() > 0)
			{
				// CHECK 4 ERROR

				if(qRateXML.contains("schema validation error"))
				{

				}
				else
				{
					String outer = "[getQueueRateHash]";
					String checkJSONData = XML.toJSONObject(qRateXML).toString();

					JSONObject jobj = null;
					JSONParser parser = new JSONParser();
					JSONObject reqJSON = null;

					if( checkJSONData != null && checkJSONData.trim().length() > 0)
					{
						jobj = (JSONObject) parser.parse(checkJSONData);

						JSONObject showJSONObject = getShowJSONObject(jobj);

						if(showJSONObject != null)
						{

							String qName = "";
							String vpnName = "";

							// QUEUE

							JSONObject qObj = getJSONObjectFromJSONObject(showJSONObject, "queue");

							if(qObj == null)
							{
								return null;
							}
							else
							{
								// QUEUES

								JSONObject qsObj = getJSONObjectFromJSONObject(qObj, "queues");

								if(qsObj == null)
								{
									return null;
								}
								else
								{
									// QUEUE
									Object qVal = qsObj.get("queue");

									if(qVal == null)
									{
										return null;
									}
									else
									{
										if(qVal instanceof JSONObject)
										{
											JSONObject myQObj = getJSONObjectFromJSONObject(qsObj, "queue");

											if(myQObj != null)
											{

												JSONObject infoObj = getJSONObjectFromJSONObject(myQObj, "info");
												JSONObject ratesObj = getJSONObjectFromJSONObject(myQObj, "rates");

												if(infoObj != null)
												{
													vpnName = getValueFromJSONObject(infoObj, "message-vpn");

												}

												// Queues without a rates block are left out, and
												// computeMeasures then fills their 8 rate slots with
												// -5.
												if(ratesObj != null)
												{
													qName = getValueFromJSONObject(myQObj, "name");

													Hashtable tempHash = getQueueRateStat(ratesObj, qName, vpnName);

													if(tempHash != null && tempHash.size() > 0)
													{
														qRateHash = (Hashtable)(tempHash.clone());
													}

												}
											}
										}// END OF JSONOBJECT CHECK

										if(qVal instanceof JSONArray)
										{

											JSONArray qsArray = (JSONArray)qsObj.get("queue");

											if(qsArray != null)
											{
												int qcnt = qsArray.size();

												for(int i = 0; i < qcnt; i++)
												{
													JSONObject myQObj = (JSONObject)qsArray.get(i);

													if(myQObj != null)
													{
														JSONObject infoObj = getJSONObjectFromJSONObject(myQObj, "info");
														JSONObject ratesObj = getJSONObjectFromJSONObject(myQObj, "rates");

														if(infoObj != null)
														{
															vpnName = getValueFromJSONObject(infoObj, "message-vpn");

														}

														if(ratesObj != null)
														{
															qName = getValueFromJSONObject(myQObj, "name");
															Hashtable tempHash = getQueueRateStat(ratesObj, qName, vpnName);

															if(tempHash != null && tempHash.size() > 0)
															{
																Enumeration enu = tempHash.keys();

																while(enu.hasMoreElements())
																{
																	String key = (String)enu.nextElement();
																	ArrayList vList = (ArrayList)tempHash.get(key);
																	qRateHash.put(key, vList);
																}
															}
														}
													}//end of qsJsonObject
												}//end of qcnt
											}// end of qsArray null check
										}//end of qs instanceof json array check
									}
								}// END OF QUEUES CHECK
							}// end of QUEUE CHECK	
						}// END OF SHOWJSOBJECT CHECK
					}// END OF CHECKDATAJSON NULL CHECK

					printOut("qRateHash ==>" + qRateHash);

				}// END OF QUERY ERROR

			}// END OF QUERY STAT NULL CHECK

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return qRateHash;

	}//END OF METHOD

	/**
	 * Maps client name to client-address for every client listed under the backup, internal and
	 * primary virtual-router sections of the client reply. Sections are merged in that order, so a
	 * name found in several ends with the primary value, then the internal, then the backup. Null,
	 * empty or error replies give an empty table.
	 */
	private Hashtable getClientIPMapHash(String qClientXML)
	{
		Hashtable retData = new Hashtable();
		try
		{

			if(qClientXML != null && qClientXML.trim().length() > 0)
			{
				// CHECK 4 ERROR

				if(qClientXML.contains("schema validation error"))
				{

				}
				else
				{
					JSONObject jobj = null;
					JSONParser parser = new JSONParser();
					JSONObject reqJSON = null;
					JSONObject backupVObj = null;
					JSONObject internalVObj = null;
					JSONObject primaryVObj = null;

					Hashtable tmpHash = new Hashtable();
					ArrayList tmpList = new ArrayList();

					String checkJSONData = XML.toJSONObject(qClientXML).toString();


					if( checkJSONData != null && checkJSONData.trim().length() > 0)
					{
						jobj = (JSONObject) parser.parse(checkJSONData);

						JSONObject showJSONObject = getShowJSONObject(jobj);

						if(showJSONObject != null)
						{
							// CLIENT OBJECT
							JSONObject clientObj = getJSONObjectFromJSONObject(showJSONObject, "client");

							// A section may be absent; the lookup then gives null and that section
							// is skipped.
							backupVObj = getJSONObjectFromJSONObject(clientObj, "backup-virtual-router");
							internalVObj = getJSONObjectFromJSONObject(clientObj, "internal-virtual-router");
							primaryVObj = getJSONObjectFromJSONObject(clientObj, "primary-virtual-router");

							// BACKUP 

							if(backupVObj != null)
							{
								tmpHash = new Hashtable();
								tmpList = new ArrayList();


								tmpHash = getVRClientHash(backupVObj);

								if(tmpHash != null && tmpHash.size() > 0)
								{
									Enumeration enu = tmpHash.keys();

									while(enu.hasMoreElements())
									{
										String key = (String)enu.nextElement();
										retData.put(key, (String)tmpHash.get(key));
									}
								}
							}


							// INTERNAL

							if(internalVObj != null)
							{
								tmpHash = new Hashtable();
								tmpList = new ArrayList();


								tmpHash = getVRClientHash(internalVObj);

								if(tmpHash != null && tmpHash.size() > 0)
								{
									Enumeration enu = tmpHash.keys();

									while(enu.hasMoreElements())
									{
										String key = (String)enu.nextElement();
										retData.put(key, (String)tmpHash.get(key));
									}
								}
							}

							// primary

							if(primaryVObj != null)
							{
								tmpHash = new Hashtable();
								tmpList = new ArrayList();


								tmpHash = getVRClientHash(primaryVObj);

								if(tmpHash != null && tmpHash.size() > 0)
								{
									Enumeration enu = tmpHash.keys();

									while(enu.hasMoreElements())
									{
										String key = (String)enu.nextElement();
										retData.put(key, (String)tmpHash.get(key));
									}
								}
							}

						}// END OF SHOWJSOBJECT CHECK
					}// END OF CHECKDATAJSON NULL CHECK

				}// END OF QUERY ERROR

			}// END OF QUERY STAT NULL CHECK

		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Exception", "[" + entity + "] Exception occured in getClientIPMapHash() for " + targetHost, e.toString());
		}

		return retData;
	}

	/**
	 * Maps name to client-address for one virtual-router section, whose client member is an object
	 * for one client and an array for several. Missing fields come back as '-', so the Hashtable
	 * put never receives null, and a repeated name keeps the later address. Any exception drops
	 * the partial result and returns an empty table.
	 */
	private Hashtable getVRClientHash(JSONObject jsonObj)
	{
		Hashtable subHash = new Hashtable();
		try
		{
			String myName = "";
			String myAdd = "";

			ArrayList tmpList = new ArrayList();
			Hashtable tmpHash = new Hashtable();

			Object clientKey = jsonObj.get("client");

			if(clientKey instanceof JSONObject)
			{
				JSONObject clientObj = getJSONObjectFromJSONObject(jsonObj, "client");

				if(clientObj != null)
				{

					myName = getValueFromJSONObject(clientObj, "name");
					myAdd = getValueFromJSONObject(clientObj, "client-address");

					subHash.put(myName, myAdd);
				}

			}//end of clientobj instanceof json object

			if(clientKey instanceof JSONArray)
			{

				JSONArray clientArray = (JSONArray)jsonObj.get("client");

				for(int j = 0; j < clientArray.size(); j++)
				{
					JSONObject obj = (JSONObject)clientArray.get(j);
					myName = getValueFromJSONObject(obj, "name");
					myAdd = getValueFromJSONObject(obj, "client-address");
					// STORING NAME, IP IN HASH
					subHash.put(myName, myAdd);
				}

			}//end of clientobj instanceof json array 


		}
		catch(Exception e)
		{
			subHash = new Hashtable();
			e.printStackTrace();
		}

		return subHash;
	}

	/**
	 * Reads the eight rate fields of the qendpt-data-rates block into a single-entry table keyed
	 * vpn^queue. Values stay strings for computeMeasures to convert; without the block all eight
	 * stay empty, which become -5 there.
	 */
	private Hashtable getQueueRateStat(JSONObject ratesObj, String qName, String vpnName)
	{
		Hashtable retHash = new Hashtable();
		try
		{
			String dInBytes = "";
			String dInMsg = "";
			String dOutBytes = "";
			String dOutMsg = "";
			String dShrInBytes = "";
			String dShrInMsg = "";
			String dShrOutBytes = "";
			String dShrOutMsg = "";

			JSONObject rateObj = getJSONObjectFromJSONObject(ratesObj, "qendpt-data-rates");

			if(rateObj != null)
			{
				dInBytes = getValueFromJSONObject(rateObj, "current-ingress-byte-rate-per-second");
				dInMsg = getValueFromJSONObject(rateObj, "current-ingress-rate-per-second");
				dOutBytes = getValueFromJSONObject(rateObj, "current-egress-byte-rate-per-second");
				dOutMsg = getValueFromJSONObject(rateObj, "current-egress-rate-per-second");

				dShrInBytes = getValueFromJSONObject(rateObj, "average-ingress-byte-rate-per-minute");
				dShrInMsg = getValueFromJSONObject(rateObj, "average-ingress-rate-per-minute");

				dShrOutBytes = getValueFromJSONObject(rateObj, "average-egress-byte-rate-per-minute");
				dShrOutMsg = getValueFromJSONObject(rateObj, "average-egress-rate-per-minute");

			}


			if(qName != null && vpnName != null)
			{
				String myQKey = vpnName + "^" + qName;

				ArrayList qRateList = new ArrayList();

				qRateList.add(dInBytes);
				qRateList.add(dInMsg);
				qRateList.add(dOutBytes);
				qRateList.add(dOutMsg);
				qRateList.add(dShrInBytes);
				qRateList.add(dShrInMsg);
				qRateList.add(dShrOutBytes);
				qRateList.add(dShrOutMsg);


				if(qRateList != null && qRateList.size() > 0)
				{
					retHash.put(myQKey, qRateList);
				}
			}


		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return retHash;
	}

	private ArrayList getRealDDList(ArrayList ddList, Hashtable ipMapHash)
	{
		printOut("getRealDDList() >> ddList ==>" + ddList);
		printOut("getRealDDList() >> ipMapHash ==>" + ipMapHash);

		ArrayList retList = new ArrayList();

		try
		{
			if(ddList != null && ddList.size() > 0)
			{
				// GOING THROUGH EACH USER

				for(int i = 0; i < ddList.size(); i++)
				{
					String udd = (String)ddList.get(i);

					// NEED TO GET IP FROM HASHTABLE

					if(ipMapHash.containsKey(udd))
					{
						String ip = (String)ipMapHash.get(udd); //ip:port
						ip = ip.trim();

						String mIP = "";

						// Everything from the first colon on, the port, is dropped before the DNS
						// lookup.
						if(ip != null && ip.indexOf(":") > -1)
						{
							mIP = ip.substring(0, ip.indexOf(":"));
						}
						else
						{
							mIP = ip;
						}

						String dns = getDNSLookup(mIP);

						String myFailedVal = udd + "~!~" + ip + "~!~" + dns;

						retList.add(myFailedVal);
					}
					else
					{
						retList.add(udd + "~!~-~!~-");
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return retList;
	}


	/**
	 * Returns the cached host name, or asks EgDnsManager. A null or empty answer, or one equal to
	 * the address, counts as unresolved: it gives '-' and is not cached, so the address is asked
	 * again on the next call.
	 */
	private String getDNSLookup(String ip)
	{
		if(dnsLookupHash.containsKey(ip))
		{
			return (String)dnsLookupHash.get(ip);
		}
		else
		{
			String hostName = EgDnsManager.getInstance().getHostName(ip);  //CHECKING THE NAME FROM CACHE OR BY QUERYING TO HOST

			if(hostName == null || hostName.length() <= 0 || hostName.equals(ip))
			{
				return "-";
			}
			else
			{
				dnsLookupHash.put(ip, hostName);
				return hostName;
			}
		}
	}

	/**
	 * Sends one RPC body cmd to the endpoint off and returns the reply text. The connection is
	 * configured here and handed with cmd to a SolaceTestHelper. This thread then polls the
	 * helper's done flag every 250 ms for up to timeout seconds and returns xmlOutputStr on
	 * completion. A time-out or malformed URL gives null; other exceptions are printed and the
	 * empty string is returned.
	 */
	private String getXMLOutput(String off, String cmd)
	{
		String retString = "";
		// The stored password is encrypted; EgCrypt.decrypt gives the clear text used for both the
		// NTLM and the Basic credentials.
		String pwd = EgCrypt.decrypt(password);
		try
		{
			if(off.startsWith("https"))
			{
				// The current handler-package setting is saved here so that resetHttpProps can
				// restore it.
				sysPackage=(String)System.getProperties().get("java.protocol.handler.pkgs");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			this.url = new URL(off);
			// Installs a JVM-wide cookie manager that accepts all cookies, so cookies set by the
			// endpoint are sent back on later requests from this process.
			CookieHandler.setDefault (new CookieManager(null, CookiePolicy.ACCEPT_ALL));
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
			retString= null;
			return retString;
		}
		try
		{
			url = new URL(off);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			// HTTPS uses the JVM's default socket factory, so the default trust store decides
			// which server certificates are accepted.
			if(con instanceof HttpsURLConnection)
			{
				((HttpsURLConnection) con).setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
			}

			//for NTLM Authentication
			if(userName.indexOf("\\")>=0)
			{
				// A backslash in the user name selects NTLM: a ReportAuthenticator holding the
				// credentials becomes the JVM-wide default Authenticator, and the Host header is
				// set explicitly, with the port only when the URL names one (getPort gives -1
				// otherwise).
				URLConnection.setDefaultAllowUserInteraction(true);
				ReportAuthenticator authenticator = new ReportAuthenticator();
				authenticator.setCredentials(userName, pwd);
				Authenticator.setDefault(authenticator);

				String HostHeader = "";
				int hostPort = 0;
				String host = url.getHost();
				int port = url.getPort();
				if(port == -1 || port == 0)
				{
					con.setRequestProperty("Host", host);
				}
				else
				{
					con.setRequestProperty("Host", host + ":" + port );
				}
			}
			//for NTLM Authentication

			con.setConnectTimeout(timeout * 1000);
			con.setReadTimeout(timeout * 1000);
			// Both no-cache headers are sent, so intermediaries do not answer from a cache.
			con.setRequestProperty("Cache-control", "no-cache");

			con.setRequestProperty("Pragma", "no-cache"); // HTTP 1.0

			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/plain");

			con.setRequestMethod("GET");


			// GENERATING THE CREDENTIALS

			if(userName.equals("none") || pwd.equals("none") )
			{

			}
			else
			{
				// With the http.auth.ntlm.domain property set, credentials go into the
				// process-wide jcifs.smb.client properties instead of a header; otherwise a Basic
				// Authorization header from encode is sent. A user or password of none sends no
				// credentials.
				String domain =(String) System.getProperties().get("http.auth.ntlm.domain");
				if(domain != null)
				{
					System.getProperties().put("jcifs.smb.client.username",userName);
					System.getProperties().put("jcifs.smb.client.password",pwd);
				}
				else
				{
					con.setRequestProperty("Authorization", encode(userName, pwd));
				}
			}



			long elapsedTime = 0;
			long SLEEP_INT = 250;
			// With the default timeout this is 10,000 ms of wall-clock time; since checks happen
			// every 250 ms, the give-up point can come up to one step after the limit.
			int MAX_WAIT_TIME = timeout * 1000;
			long startTime = System.currentTimeMillis();
			// To handle delays/timeouts each request is done in a separate thread
			SolaceTestHelper th = new SolaceTestHelper(con, cmd);
			System.out.println("helper done ==> " + th.done);
			while (true)
			{
				// Now pause for a while and then check if the helper has finished
				suspendForPeriod(SLEEP_INT);
				if (th.done)
				{
					retString = th.xmlOutputStr;
					break;

				}
				// Check if this one has timed out
				elapsedTime = (System.currentTimeMillis() - startTime);
				if (elapsedTime >= MAX_WAIT_TIME)
				{
					// On time-out the helper is interrupted and dropped, and the null result makes
					// the parsers return empty tables.
					th.interrupt();
					Thread.yield();
					th = null;
					retString = null;
					break;
				}
			}
		}
		catch (Exception e)
		{
			System.err.println(e);
			return retString;
		}
		return retString;
	}


	/**
	 * Sleeps until toWait ms have passed by the wall clock, recomputing the remainder after each
	 * sleep and ignoring interruptions. A remainder under 25 ms is raised to 25, so a 250 ms wait
	 * that wakes after 240 ms sleeps 25 more and ends about 15 ms late.
	 */
	private void suspendForPeriod(long toWait)
	{
		long deadline = System.currentTimeMillis() + toWait;
		while (toWait > 0)
		{
			if (toWait < 25) toWait = 25;  // avoid excess CPU             
			try { Thread.sleep(toWait); } catch (Exception ee) {}
			toWait = deadline - System.currentTimeMillis();
		}
	}

	/**
	 * Puts back the handler-package value saved by getXMLOutput, only for an https urlStr and only
	 * once a value was saved; errors are ignored.
	 */
	private void resetHttpProps()
	{
		try
		{
			if (urlStr.startsWith("https") && sysPackage!=null)
			{
				System.getProperties().put("java.protocol.handler.pkgs", sysPackage);
			}
		}
		catch(Exception e)
		{

		}
	}

	/**
	 * Builds a Basic Authorization value: 'Basic ' plus Base64 of user:password via Base64Coder,
	 * with line breaks removed so the header stays on one line.
	 */
	private String encode(String username,String password)
	{
		String str = username + ":" + password;
		String hash = com.eg.Base64Coder.encodeString(str);
		hash=hash.replaceAll("(\\r|\\n|\\r\\n)+","");
		str = "Basic " + hash;
		return str;
	}

	/**
	 * Returns a member as trimmed text, or '-' when the object is null or the member is missing,
	 * blank, or reads null or none in any case. Text comes from string concatenation, so a missing
	 * member reads 'null' and the number 42 reads '42'; '-' is the marker that getDoubleValue maps
	 * to -5.
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String param)
	{
		String val = "-";
		String outer = "[getValueFromJSONObject] :";
		String value=null;
		try
		{
			if(jsonObject == null)
			{
				printOut("jsonObject is  null or empty for the parameter :" + param);
				return val;
			}
			value = jsonObject.get(param) + "";
			if(value == null || value.trim().length() == 0 || value.equalsIgnoreCase("null") || value.equalsIgnoreCase("none"))
			{
				value = val;
			}
			else
			{
				value = value.trim();
			}

		}
		catch(Exception e)
		{
			value = val;
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the member as a JSONObject, or null when it is missing. A null input, or a member
	 * that is not an object, raises an exception that is caught here, so null comes back then too;
	 * callers therefore chain lookups without checks between steps.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String param)
	{
		JSONObject jsonObj=null;
		try
		{
			if(jsonObject == null)
			{
				jsonObj = null;
			}
			jsonObj=(JSONObject) jsonObject.get(param);
		}
		catch(Exception e)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return jsonObj;
	}

	// TO GET SHOW OBJECT
	private JSONObject getShowJSONObject(JSONObject jsonObject)
	{
		// Walks rpc-reply, rpc, show; a reply lacking any of the three levels gives null, which
		// every parser treats as no data.
		JSONObject jsonObj = null;
		try
		{
			if(jsonObject == null)
			{
				jsonObj = null;
			}

			JSONObject replyObj = getJSONObjectFromJSONObject(jsonObject, "rpc-reply");

			JSONObject rpcObj = getJSONObjectFromJSONObject(replyObj, "rpc");

			JSONObject showObj = getJSONObjectFromJSONObject(rpcObj, "show");

			if(showObj != null)
			{
				jsonObj = showObj;
			}
			else
			{
				jsonObj = null;
			}
		}
		catch(Exception e)
		{
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return jsonObj;
	}

	/**
	 * Performs an authenticated GET against a REST monitor URL and returns the body text. The
	 * request runs in a com.eg.ConnectionThread watched by checkForTimeout. When it completes, its
	 * data lines are concatenated even if the status is not 200, a case that is only logged. A
	 * time-out returns an empty string and an exception returns null.
	 */
	private String getJSONDataFromURL(String url)
	{

		String password1 = EgCrypt.decrypt(password);

		String response = null;

		try
		{
			URL urlObj = new URL(url);
			String username = userName;
			String password = password1;
			String userpass = username + ":" + password;
			// The configured user name and decrypted password are Base64-encoded with
			// commons-codec for the Basic header.
			byte[] encodedData = Base64.encodeBase64(userpass.getBytes());

			String basicAuth = new String(encodedData);

			HttpURLConnection conn = (HttpURLConnection) urlObj.openConnection();
			if(conn instanceof HttpsURLConnection)
			{
				((HttpsURLConnection) conn).setSSLSocketFactory((SSLSocketFactory)SSLSocketFactory.getDefault());
			}
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			// Only the connect phase gets its own 500 ms limit; the total wait is bounded by
			// checkForTimeout.
			conn.setConnectTimeout(500);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Cache-Control", "no-cache");
			conn.setRequestProperty("Authorization", "Basic " + basicAuth);

			com.eg.ConnectionThread st = new com.eg.ConnectionThread(conn, false);
			boolean threadStatus = false;

			threadStatus = checkForTimeout(st);
			StringBuilder content = new StringBuilder();
			int resCode = 0;
			if(threadStatus)
			{
				resCode = st.code;

				if(resCode != 200)
				{
					putErrorMessageToLogfile("Error in getJSONDataFromURL method REST url connection ..." + resCode);
				}
				ArrayList sResponseArr = st.data;

				// An empty data list only logs a warning and leaves the content empty.
				if(sResponseArr == null || sResponseArr.isEmpty() || sResponseArr.size() == 0)
				{
					putWarningMessageToLogfile(" Data null or empty data");
				}

				for(int j = 0; j < sResponseArr.size(); j++)
				{
					content.append((String)sResponseArr.get(j));
				}
			}

			if(!threadStatus || resCode != 200)
			{
				putWarningMessageToLogfile(" Timing out or invalid response code:"+resCode);
			}
			response = content.toString();

		}
		catch (Exception exception)
		{
			putErrorMessageToLogfile("Error in getJSONDataFromURL "+exception.toString());
			exception.printStackTrace();
		}
		return response;
	}

	/**
	 * Polls th.done, sleeping 250 ms between checks but at least EgAgentCommon.minimumSleep, for
	 * up to 2 × EgConfigInfo.msecPerMin of summed requested sleep rather than clock time. Returns
	 * true as soon as the thread reports done; otherwise it interrupts and stops the thread and
	 * returns false.
	 */
	private boolean checkForTimeout(com.eg.ConnectionThread th)
	{
		boolean timerExpired = false;
		long elapsedTime = 0;
		long SLEEP_INT = 250;
		long MAX_WAIT_TIME = 2 * EgConfigInfo.msecPerMin;
		long toWait = SLEEP_INT;
		// To handle delays/timeouts each request is done in a separate thread
		while (true)
		{
			// Now pause for a while and then check if the thread has finished
			if (toWait < EgAgentCommon.minimumSleep) toWait = EgAgentCommon.minimumSleep;               
			suspendForPeriod(toWait);
			if (th.done)
			{
				return true;
			}
			// Check if this one has timed out
			elapsedTime = elapsedTime + toWait;
			if (elapsedTime >= MAX_WAIT_TIME) timerExpired = true;
			if (timerExpired)
			{
				th.interrupt();
				Thread.currentThread(); Thread.yield();
				th.stop();
				return false;
			}
			// The last wait is shortened so that the summed sleep lands exactly on the limit.
			if (MAX_WAIT_TIME - elapsedTime < toWait) toWait = MAX_WAIT_TIME - elapsedTime;
			if (toWait > 0) continue;
			th.interrupt();
			Thread.currentThread(); Thread.yield();
			th.stop();
			return false;
		}
	}

	/**
	 * Writes a debug line to stdout prefixed with entity, reportingName and the current time in
	 * myDatePattern form.
	 */
	public void printOut(String str)
	{
		System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
	}

	/**
	 * Prints the same line only when DEBUG is true.
	 */
	public void printOut(String str, boolean DEBUG)
	{
		if(DEBUG)
		{
			System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + str);
		}
	}

	/**
	 * Logs through the inherited logToErrorFile with an ERROR prefix and reportingName : entity as
	 * the source.
	 */
	public void putErrorMessageToLogfile(String msg)
	{
		logToErrorFile("ERROR :", reportingName + " : " + entity, msg);
	}

	/**
	 * Same as the error helper, with an INFO prefix.
	 */
	public void putInfoMessageToLogfile(String msg)
	{
		logToErrorFile("INFO :", reportingName + " : " + entity, msg);
	}

	/**
	 * Same as the error helper, with a WARNING prefix.
	 */
	public void putWarningMessageToLogfile(String msg)
	{
		logToErrorFile("WARNING :", reportingName + " : " + entity, msg);
	}


	/**
	 * Builds an instance from command-line parameters and runs one cycle; with no earlier cycle,
	 * every difference and both client counts come out as -5.
	 */
	public static void main(String[] args)
	{
		SolaceMsgVPNQueTest cnt = new SolaceMsgVPNQueTest(args);
		Hashtable snmpHash = new Hashtable();
		cnt.computeMeasures(snmpHash);

	}


	/**
	 * Parses text to a double, mapping blank text, '-', null and non-numeric input to -5, the
	 * marker used everywhere for a missing value; null and non-numeric input also log an error.
	 * Example: ' 12.5 ' gives 12.5, 'Up' gives -5.
	 */
	public  double getDoubleValue(String value)
	{
		double val=-5;
		try
		{
			value = value.trim();
			if(value == null || value.trim().length() <= 0 || value.equals("-") )
			{
				val = -5;
			}
			else
			{
				val = Double.parseDouble(value);
			}


		}
		catch(Exception e)
		{
			val = -5;
			putErrorMessageToLogfile("Exception occured in getDoubleValue()");
		}
		return val;
	}

	/**
	 * Returns newVal - oldVal when the old value is known (not negative) and the value did not go
	 * down, else -5. Example: 150 after 100 gives 50; 90 after 100 gives -5; an old value of -5
	 * always gives -5.
	 */
	protected double getDiffValue(double newVal, double oldVal)
	{
		double val=-5;
		try
		{

			if(newVal >= oldVal && oldVal >= 0)
			{
				val = newVal - oldVal;
			}
			else
			{
				val = -5;
			}

		}
		catch(Exception e)
		{
			val = -5;
			logToErrorFile("Exception ", "[SolaceSystemStatsBase] Exception in  getDiffValue method :" + e.toString() , targetHost);

		}

		return val;
	}

	/**
	 * Rounds by building a string and passing it through EgDbInfo.formatValue, falling back to the
	 * built string when that returns nothing. With numDec 0 or less it rounds half away from zero:
	 * 2.6 gives 3 and -2.6 gives -3. With numDec 2, 3.14159 becomes 3.14659, the integer part
	 * gives '3', and (1.14659 × 100) truncated to 114 without its leading 1 gives '14', so the
	 * string is '3.14' before formatValue.
	 */
	protected double roundDouble(double value, int numDec)
	{
		double val = 0.0;
		try
		{
			String strVal = "";
			if(numDec <= 0)
			{
				// Adding or subtracting 0.5 before the int cast makes the truncation round half
				// away from zero.
				val = (value  +  (value > 0 ? +0.5 : -0.5));
				strVal = "" + (int)val;
			}
			else
			{
				String s = "";
				if(value < 0)
				{
					s += "-";
					value = -value;
				}
				// Adding half a unit of the last kept decimal makes the later truncations round
				// half up.
				value =  value + 0.5 * Math.pow(10, -numDec);
				if(value > 1)
				{
					s += ((int)value);
					value = value - ((int)value);
				}
				else
				{
					s += "0";
				}

				if(value > 0)
				{
					double mul = Math.pow(10, numDec);
					// Adding 1 before scaling keeps leading zeros of the fraction: 0.0712 with
					// numDec 2 becomes 107.12, truncated to 107, and dropping the first digit
					// leaves '07'.
					value += 1;
					value = value * mul;
					s += "." + ((int)value+"").substring(1);
				}

				strVal = EgDbInfo.formatValue(s);

				if(strVal == null || strVal.trim().length() == 0)
				{
					strVal = s;
				}
			}

			Double dbl = new Double(strVal);
			// A NaN result is reported as 0.0.
			if(dbl.isNaN())
			{
				val = 0.00;
			}
			else
			{
				val = dbl;
			}
		}
		catch(Exception e)
		{
			logToErrorFile("Exception ", "[SolaceSystemStatsBase] Exception in  roundDouble method :" + e.toString(), targetHost);

		}



		return val;
	}

}
