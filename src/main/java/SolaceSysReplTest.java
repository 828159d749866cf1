/*
 * Polls a messaging router's SEMP endpoint with a replication-statistics RPC, turns the XML reply
 * into JSON, and walks the nested objects to pull mate details and 21 counters plus a status flag.
 * computeMeasures drives the work: getXMLOutput sends the request through a SolaceTestHelper and
 * polls until it finishes or times out, then the values are parsed into doubles and
 * getFinalReplicationList converts the cumulative counters into per-poll deltas. The raw values
 * from each successful poll are kept in prevList, so the first poll reports -5 for every
 * delta-based measure. Mate details are collected as one delimited string in statDDList.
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

public class SolaceSysReplTest extends GenericTest {
	
	/**
	 * Built once in the constructor; getXMLOutput and resetHttpProps both choose their HTTPS
	 * handling from its prefix.
	 */
	private String urlStr = "";
	private URL url;
	/**
	 * In seconds; multiplied by 1000 for the connect timeout, the read timeout and the polling
	 * deadline in getXMLOutput.
	 */
	private int timeout = 60;
	private String userName = "";
	private String password = "";
	private String portNumber = "";
	/**
	 * Ensures the "no details" info message is logged only for the first empty reply, not on every
	 * poll.
	 */
	private boolean isFirst = true;
	/**
	 * Holds the java.protocol.handler.pkgs value captured before HTTPS setup, so resetHttpProps
	 * can put it back.
	 */
	private String sysPackage;
	private  static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	/**
	 * Static, so every instance shares one formatter; the pattern uses a 12-hour clock with an
	 * AM/PM marker.
	 */
	private  static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	/**
	 * Equals 1048576; getDoubleValue divides by it only when its flag is true, and every call here
	 * passes false.
	 */
	private double BYTES_TO_MB = 1024 * 1024;
	/**
	 * Raw 22-value list from the previous successful poll; getFinalReplicationList diffs against
	 * it index by index.
	 */
	private ArrayList prevList = new ArrayList();
	/**
	 * Holds one "~!~"-joined string of mate details per poll; rebuilt at the start of
	 * computeMeasures and by freeTest.
	 */
	public ArrayList statDDList = new ArrayList();
	
	
	/**
	 * Request body handed to SolaceTestHelper together with the open connection.
	 */
	private static final String SYSTEM_REPLICATION_COMMAND = "<rpc> <show> <replication> <stats/> </replication> </show> </rpc>";
	
	public SolaceSysReplTest(String[] args) {
		super(args);
		needAgentlessDD = true;
		userName = getValueForParam("username");
		password = getValueForParam("password");
		portNumber = getValueForParam("port");
		String sslStr = getValueForParam("ssl");
		// The ssl parameter is compared case-insensitively; any other value, including null,
		// selects plain http.
		if(sslStr!=null && (sslStr.equalsIgnoreCase("true") || sslStr.equalsIgnoreCase("yes"))){
			// A null or "none" port leaves the port out of the URL, so the scheme's default port
			// applies.
			if(portNumber!=null && !portNumber.equalsIgnoreCase("none")){
				urlStr = "https://"+targetHost+":"+portNumber+"/SEMP";
			}else{
				urlStr = "https://"+targetHost+"/SEMP";
			}
		}else{
			if(portNumber!=null && !portNumber.equalsIgnoreCase("none")){
				urlStr = "http://"+targetHost+":"+portNumber+"/SEMP";
			}else{
				urlStr = "http://"+targetHost+"/SEMP";
			}
		}
	}
	
	/**
	 * Method for processing and getting values for set of measures
	 */
	public void computeMeasures(Hashtable params){
		// Fetches, parses and reports one poll; every failure is caught and logged, so a bad poll
		// never propagates to the caller.
		try{
			String xmlOutput = getXMLOutput(urlStr,SYSTEM_REPLICATION_COMMAND);
			// Reset before the early return so an empty reply leaves no stale mate details behind.
			statDDList = new ArrayList();
			
			// Null comes from a timeout or bad URL and an empty string from a connection
			// exception; both return without any measures and leave prevList untouched, so the
			// next delta spans the skipped interval.
			if(xmlOutput == null || xmlOutput.trim().length()==0){
				if(isFirst){
					logToErrorFile("Info","[SolaceSysReplTest] No System Replication details are available for",targetHost);
					isFirst = false;
				}
				return;
			}
	
			// A reply carrying the schema validation text is skipped without reporting anything.
			if( (xmlOutput != null) && xmlOutput.trim().length() > 0 && !xmlOutput.contains("schema validation error")){
				// The org.json conversion is serialised and reparsed with json-simple, so all
				// later navigation uses json-simple JSONObject instances.
				org.json.JSONObject xmlJSONObj = XML.toJSONObject(xmlOutput);
				String inputJSON = xmlJSONObj.toString();
			
				JSONParser parser=new JSONParser();
				JSONObject json = null;
				
				if(inputJSON!=null && inputJSON.trim().length()>0) {
					try{
						
						// A null result means the reply lacked the rpc-reply, rpc, show path, and
						// then nothing is reported for this poll.
						JSONObject showObj = getShowJSONObject((JSONObject)parser.parse(inputJSON));
						
						if( showObj!=null){
							JSONObject replicationObj = getJSONObjectFromJSONObject(showObj,"replication");
							
							if(replicationObj!=null){
								JSONObject statsObj = null;
								JSONObject mateObj = null;
								JSONObject connectViaObj = null;
								JSONObject connectPortsObj = null;
								JSONObject activeStatsObj = null;
								JSONObject standbyStatsObj = null;
								JSONObject activesyncReplObj = null;
								JSONObject activeMsgProcObj = null;
								JSONObject activeAckPropObj = null;
								JSONObject standbyTranReplObj = null;
								JSONObject standbyMsgProcObj = null;
								JSONObject standbyAckPropObj = null;
								
								String routerNameStr = "";
								String addressStr = "";
								String uncompressedStr = "";
								String compressedStr = "";
								String sslStr = "";

								ArrayList measureList = new ArrayList();
								
								// Active replication-enabled status
								String status = "1";
								
								statsObj = getJSONObjectFromJSONObject(replicationObj,"stats");
								mateObj = getJSONObjectFromJSONObject(replicationObj,"mate");
								// Each lookup tolerates a null parent by returning null, so a
								// missing mate or stats branch cascades into nulls, and
								// getValueFromJSONObject then yields "-" for every value below it.
								connectViaObj = getJSONObjectFromJSONObject(mateObj,"connect-via");
								connectPortsObj = getJSONObjectFromJSONObject(connectViaObj,"connect-ports");
								
								activeStatsObj = getJSONObjectFromJSONObject(statsObj,"active-stats");
								standbyStatsObj = getJSONObjectFromJSONObject(statsObj,"standby-stats");
								
								activesyncReplObj = getJSONObjectFromJSONObject(activeStatsObj,"sync-replication");
								activeMsgProcObj = getJSONObjectFromJSONObject(activeStatsObj,"message-processing");
								activeAckPropObj = getJSONObjectFromJSONObject(activeStatsObj,"ack-propagation");
								
								standbyTranReplObj = getJSONObjectFromJSONObject(standbyStatsObj,"transaction-replication");
								standbyMsgProcObj = getJSONObjectFromJSONObject(standbyStatsObj,"message-processing");
								standbyAckPropObj = getJSONObjectFromJSONObject(standbyStatsObj,"ack-propagation");
								
								// Every value read here is a trimmed string, or "-" when the key
								// is absent, blank, "null" or "none".
								routerNameStr = getValueFromJSONObject(mateObj,"router-name");
								addressStr = getValueFromJSONObject(connectViaObj,"address");
								uncompressedStr = getValueFromJSONObject(connectPortsObj,"uncompressed");
								compressedStr = getValueFromJSONObject(connectPortsObj,"compressed");
								sslStr = getValueFromJSONObject(connectPortsObj,"ssl");
								
								String transitionsToIneligible = getValueFromJSONObject(activesyncReplObj,"transitions-to-ineligible");
								
								String asyncMsgsQueuedToStandby = getValueFromJSONObject(activeMsgProcObj,"async-msgs-queued-to-standby");
								String promotedMsgsQueuedToStandby = getValueFromJSONObject(activeMsgProcObj,"promoted-msgs-queued-to-standby");
								String prunedLocallyConsumedMsgs = getValueFromJSONObject(activeMsgProcObj,"pruned-locally-consumed-msgs");
								String syncMsgsQueuedToStandby = getValueFromJSONObject(activeMsgProcObj,"sync-msgs-queued-to-standby");
								String syncMsgsQueuedToStandbyAsAsync = getValueFromJSONObject(activeMsgProcObj,"sync-msgs-queued-to-standby-as-async");
								
								String msgsTxToStandby = getValueFromJSONObject(activeAckPropObj,"msgs-tx-to-standby");
								String recReqFromStandby = getValueFromJSONObject(activeAckPropObj,"rec-req-from-standby");
								
								String transactionRequests = getValueFromJSONObject(standbyTranReplObj,"transaction-requests");
								String transactionRequestsSuccess = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-success");
								String transactionRequestsSuccessCommit = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-success-commit");
								String transactionRequestsSuccessPrepare = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-success-prepare");
								String transactionRequestsSuccessRollback = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-success-rollback");
								String transactionRequestsFail = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-fail");
								String transactionRequestsFailCommit = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-fail-commit");
								String transactionRequestsFailPrepare = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-fail-prepare");
								String transactionRequestsFailRollback = getValueFromJSONObject(standbyTranReplObj,"transaction-requests-fail-rollback");
								
								String msgsRxFromActive = getValueFromJSONObject(standbyMsgProcObj,"msgs-rx-from-active");
								
								String ackPropMsgsRx = getValueFromJSONObject(standbyAckPropObj,"ack-prop-msgs-rx");
								String outOfSeqRx = getValueFromJSONObject(standbyAckPropObj,"out-of-seq-rx");
								String reconReqTx = getValueFromJSONObject(standbyAckPropObj,"recon-req-tx");				

								// Raw values, in the order expected by getFinalReplicationList
								measureList.add(new Double(getDoubleValue(status, false)));
								// The order must match the indices getFinalReplicationList reads,
								// 0 to 21; any "-" becomes -5 in getDoubleValue.
								measureList.add(new Double(getDoubleValue(transitionsToIneligible, false)));
								measureList.add(new Double(getDoubleValue(asyncMsgsQueuedToStandby, false)));
								measureList.add(new Double(getDoubleValue(promotedMsgsQueuedToStandby, false)));
								measureList.add(new Double(getDoubleValue(prunedLocallyConsumedMsgs, false)));
								measureList.add(new Double(getDoubleValue(syncMsgsQueuedToStandby, false)));
								measureList.add(new Double(getDoubleValue(syncMsgsQueuedToStandbyAsAsync, false)));
								measureList.add(new Double(getDoubleValue(msgsTxToStandby, false)));
								measureList.add(new Double(getDoubleValue(recReqFromStandby, false)));
								
								measureList.add(new Double(getDoubleValue(transactionRequests, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsSuccess, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsSuccessCommit, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsSuccessPrepare, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsSuccessRollback, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsFail, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsFailCommit, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsFailPrepare, false)));
								measureList.add(new Double(getDoubleValue(transactionRequestsFailRollback, false)));
								measureList.add(new Double(getDoubleValue(msgsRxFromActive, false)));
								measureList.add(new Double(getDoubleValue(ackPropMsgsRx, false)));
								measureList.add(new Double(getDoubleValue(outOfSeqRx, false)));
								measureList.add(new Double(getDoubleValue(reconReqTx, false)));
								
								// For example, router R, address A and ports 55555, 55003 and none
								// give "R~!~A~!~55555~!~55003~!~-".
								String statListR = routerNameStr+"~!~"+addressStr+"~!~"+uncompressedStr+"~!~"+compressedStr+"~!~"+sslStr; 					
								
								if(statListR != null) {				
									statDDList.add(statListR);
								}

								ArrayList fList = new ArrayList();
								// Replaces the raw counters with deltas and records these raw
								// values in prevList for the next poll.
								fList = getFinalReplicationList(measureList);
								
								printOut( "MeasureList ==> "+ fList);
								addNewMeasure(fList);
								
							}else{
								// Status 0 and -5 for all other values if no System Replication details are available
								
								ArrayList rList = new ArrayList();
								// With no replication object the row is a 0 status followed by 21
								// values of -5, the same 22-entry width as a normal row; prevList
								// is not updated.
								rList.add(new Double(0));
								for(int i=0;i<21;i++){
									rList.add(new Double(-5));
								}
								
								printOut( "MeasureList ==> "+ rList);
								addNewMeasure(rList);
							}
						}
					}catch (Exception e) {
						// Catches parse and navigation failures separately, so the error is logged
						// with the entity name.
						e.printStackTrace();
						logToErrorFile("Exception","["+entity+"] Exception occured in computeMeasures() for "+targetHost, e.toString());
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
				logToErrorFile("Exception","["+entity+"] Exception occured in computeMeasures() for "+targetHost, e.toString());
		}
	}

	/**
	 * Returns a 22-entry list in the input order: indices 0, 2, 3, 5 and 6 pass through unchanged,
	 * and every other index becomes the difference from the previous poll.
	 */
	private ArrayList getFinalReplicationList(ArrayList list){
		ArrayList finalList = null;
		try{
			if((list!=null) && (list.size()>0)){
				// Each entry is unboxed from Double; a list shorter than 22 throws, which the
				// catch absorbs, and null is then returned.
				double mateStatus = (Double)list.get(0);
			
				double transitionsToIneligible = (Double)list.get(1);
				double asyncMsgsQueuedToStandby = (Double)list.get(2);
				double promotedMsgsQueuedToStandby = (Double)list.get(3);
				double prunedLocallyConsumedMsgs = (Double)list.get(4);
				double syncMsgsQueuedToStandby = (Double)list.get(5);
				double syncMsgsQueuedToStandbyAsAsync = (Double)list.get(6);
				double msgsTxToStandby = (Double)list.get(7);
				double recReqFromStandby = (Double)list.get(8);
				double transactionRequests = (Double)list.get(9);
				double transactionRequestsSuccess = (Double)list.get(10);
				double transactionRequestsSuccessCommit = (Double)list.get(11);
				double transactionRequestsSuccessPrepare = (Double)list.get(12);
				double transactionRequestsSuccessRollback = (Double)list.get(13);
				double transactionRequestsFail = (Double)list.get(14);
				double transactionRequestsFailCommit = (Double)list.get(15);
				double transactionRequestsFailPrepare = (Double)list.get(16);
				double transactionRequestsFailRollback = (Double)list.get(17);
				double msgsRxFromActive = (Double)list.get(18);
				double ackPropMsgsRx = (Double)list.get(19);
				double outOfSeqRx = (Double)list.get(20);
				double reconReqTx = (Double)list.get(21);
										
				// Deltas are possible only once an earlier poll has stored its raw values.
				if((prevList!=null) && (prevList.size()>0)){
					double prevTransitionsToIneligible = (Double)prevList.get(1);
					double prevPrunedLocalMessages = (Double)prevList.get(4);
					double prevMsgsTxToStandby = (Double)prevList.get(7);
					double prevRecReqFromStandby = (Double)prevList.get(8);
					double prevTransactionRequests = (Double)prevList.get(9);
					double prevTransactionRequestsSuccess = (Double)prevList.get(10);
					double prevTransactionRequestsSuccessCommit = (Double)prevList.get(11);
					double prevTransactionRequestsSuccessPrepare = (Double)prevList.get(12);
					double prevTransactionRequestsSuccessRollback = (Double)prevList.get(13);
					double prevTransactionRequestsFail = (Double)prevList.get(14);
					double prevTransactionRequestsFailCommit = (Double)prevList.get(15);
					double prevTransactionRequestsFailPrepare = (Double)prevList.get(16);
					double prevTransactionRequestsFailRollback = (Double)prevList.get(17);
					double prevMsgsRxFromActive = (Double)prevList.get(18);
					double prevAckPropMsgsRx = (Double)prevList.get(19);
					double prevOutOfSeqRx = (Double)prevList.get(20);
					double prevReconReqTx = (Double)prevList.get(21);
				
					// For example, 150 now and 100 before gives 50, while 90 now and 100 before (a
					// counter reset) gives -5.
					double activeTransitionsToIneligibleCount = getDiffValue(transitionsToIneligible, prevTransitionsToIneligible);
					double activePrunedLocalMessagesCount = getDiffValue(prunedLocallyConsumedMsgs, prevPrunedLocalMessages);
					double activeMsgsTxToStandbyCount = getDiffValue(msgsTxToStandby, prevMsgsTxToStandby);
					double activeRecReqFromStandbyCount = getDiffValue(recReqFromStandby, prevRecReqFromStandby);
					double activeTransactionRequestsCount = getDiffValue(transactionRequests, prevTransactionRequests);
					double activeTransactionRequestsSuccessCount = getDiffValue(transactionRequestsSuccess, prevTransactionRequestsSuccess);
					double activeTransactionRequestsSuccessCommitCount = getDiffValue(transactionRequestsSuccessCommit, prevTransactionRequestsSuccessCommit);
					double activeTransactionRequestsSuccessPrepareCount = getDiffValue(transactionRequestsSuccessPrepare, prevTransactionRequestsSuccessPrepare);
					double activeTransactionRequestsSuccessRollbackCount = getDiffValue(transactionRequestsSuccessRollback, prevTransactionRequestsSuccessRollback);
					double activeTransactionRequestsFailCount = getDiffValue(transactionRequestsFail, prevTransactionRequestsFail);
					double activeTransactionRequestsFailCommitCount = getDiffValue(transactionRequestsFailCommit, prevTransactionRequestsFailCommit);
					double activeTransactionRequestsFailPrepareCount = getDiffValue(transactionRequestsFailPrepare, prevTransactionRequestsFailPrepare);
					double activeTransactionRequestsFailRollbackCount = getDiffValue(transactionRequestsFailRollback, prevTransactionRequestsFailRollback);
					double activeMsgsRxFromActiveCount = getDiffValue(msgsRxFromActive, prevMsgsRxFromActive);
					double activeAckPropMsgsRxCount = getDiffValue(ackPropMsgsRx, prevAckPropMsgsRx);
					double activeOutOfSeqRxCount = getDiffValue(outOfSeqRx, prevOutOfSeqRx);
					double activeReconReqTxCount = getDiffValue(reconReqTx, prevReconReqTx);
					
					finalList = new ArrayList();
					
				
					finalList.add(new Double(mateStatus));
					finalList.add(new Double(activeTransitionsToIneligibleCount));
					// Values such as queue counts are reported as read, not as differences.
					finalList.add(new Double(asyncMsgsQueuedToStandby));
					finalList.add(new Double(promotedMsgsQueuedToStandby));
					finalList.add(new Double(activePrunedLocalMessagesCount));
					finalList.add(new Double(syncMsgsQueuedToStandby));
					finalList.add(new Double(syncMsgsQueuedToStandbyAsAsync));
					finalList.add(new Double(activeMsgsTxToStandbyCount));
					finalList.add(new Double(activeRecReqFromStandbyCount));
					finalList.add(new Double(activeTransactionRequestsCount));
					finalList.add(new Double(activeTransactionRequestsSuccessCount));
					finalList.add(new Double(activeTransactionRequestsSuccessCommitCount));
					finalList.add(new Double(activeTransactionRequestsSuccessPrepareCount));
					finalList.add(new Double(activeTransactionRequestsSuccessRollbackCount));
					finalList.add(new Double(activeTransactionRequestsFailCount));
					finalList.add(new Double(activeTransactionRequestsFailCommitCount));
					finalList.add(new Double(activeTransactionRequestsFailPrepareCount));
					finalList.add(new Double(activeTransactionRequestsFailRollbackCount));
					finalList.add(new Double(activeMsgsRxFromActiveCount));
					finalList.add(new Double(activeAckPropMsgsRxCount));
					finalList.add(new Double(activeOutOfSeqRxCount));
					finalList.add(new Double(activeReconReqTxCount));
					
					
				}else{


					// First poll: there is no baseline, so each delta-based slot is -5 and the
					// passed-through values still appear.
					finalList = new ArrayList();
										
					finalList.add(new Double(mateStatus));
					
					finalList.add(new Double(-5));
					finalList.add(new Double(asyncMsgsQueuedToStandby));
					finalList.add(new Double(promotedMsgsQueuedToStandby));
					finalList.add(new Double(-5));
					finalList.add(new Double(syncMsgsQueuedToStandby));
					finalList.add(new Double(syncMsgsQueuedToStandbyAsAsync));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					finalList.add(new Double(-5));
					
				}
				// Stores the raw values, not the deltas, so the next poll diffs raw against raw; a
				// shallow clone is enough because Double is immutable.
				prevList = (ArrayList)list.clone();
			}
		}catch (Exception e) {
			// On failure the method returns whatever finalList held at that point, which is null
			// if the failure came before it was built.
			e.printStackTrace();
		}
		return finalList;
	}
	
	/*
		This Method will Provide XML output for a given command.
	*/
	private String getXMLOutput(String urlStr,String cmdStr){
	
		// Sends cmdStr to urlStr and waits for the helper thread's reply: it returns the XML text,
		// null on timeout or a malformed URL, and "" on any other exception.
		String xmlStr = "";
			
		
		String password = this.password;
		// The stored password is decrypted on every call, and the plain value feeds both the
		// Authenticator and the Basic header.
		password = EgCrypt.decrypt(password);
		String userInfo = null;
		URLConnection uc = null;
		
		
		
		
			try{
				
				if(urlStr.startsWith("https")){
					// Saved so resetHttpProps can restore the property later.
					sysPackage = (String)System.getProperties().get("java.protocol.handler.pkgs");
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			
			if(urlStr.startsWith("https:")){
	
				SSLSocketFactory sslFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	
				try {
					
				  // Builds an SSLContext from MyX509TrustManager with no key managers and installs
				  // it, along with MyHostnameVerifier, as the JVM-wide default, so it affects
				  // every later HttpsURLConnection in the process. A failure here is only printed,
				  // and the request continues with the earlier defaults.
				  MyX509TrustManager xtm = new MyX509TrustManager();
				  
					KeyManager[] km = null;
					TrustManager[] tm = { xtm };
	
					SSLContext sslContext = SSLContext.getInstance("SSL");
					sslContext.init(km, tm, new SecureRandom());
					
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
					HttpsURLConnection.setDefaultHostnameVerifier(new MyHostnameVerifier());
					
					} catch (Exception e) {
					e.printStackTrace();
				}
			}
	try{
		// A malformed URL returns null, which computeMeasures treats as no data.
		url = new URL(urlStr);
	}catch (MalformedURLException murlE) {
		murlE.printStackTrace();
		return null;
	}
		// Installs a process-wide cookie manager that accepts all cookies, replacing it on every
		// call.
		CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	
			try {
			url = new URL(urlStr);
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			// A backslash in the user name selects Authenticator-based login; a null user name
			// throws here and reaches the final catch.
			if(userName.indexOf("\\")>=0){
			URLConnection.setDefaultAllowUserInteraction(true);
			ReportAuthenticator ra = new ReportAuthenticator();
			ra.setCredentials(userName,password);
			Authenticator.setDefault(ra);
	
			String creds = "";
			int timeFactor = 0;
			String host = url.getHost();
			int port = url.getPort();
	
			// case where port number is not specified in the URL string
			if (port == -1 || port == 0) {
				// getPort returns -1 when the URL names no port, so the Host header then carries
				// only the host.
				con.setRequestProperty("Host", host);
	
			}
			else con.setRequestProperty("Host", host + ":" + port);
			}
	
		con.setConnectTimeout(timeout*1000);
		con.setReadTimeout(timeout*1000);
		con.setRequestProperty("Cache-control", "no-cache");
		con.setRequestProperty("Pragma", "no-cache");
		con.setDoOutput(true);
		con.setDoInput(true);
				con.setRequestProperty("Content-Type","text/plain");
		con.setRequestMethod("GET");
	
			// The literal "none" for either credential turns authentication off; when the
			// http.auth.ntlm.domain property is set, the credentials go into jcifs system
			// properties instead of a header.
			if(!userName.equals("none")&&!password.equals("none")){
				String sysdomain = (String)System.getProperties().get("http.auth.ntlm.domain");
				if(sysdomain!=null){
					System.getProperties().put("jcifs.smb.client.username",userName);
					System.getProperties().put("jcifs.smb.client.password",password);
				}else{	
					String authStr = encode(userName,password);	
					con.setRequestProperty("Authorization",authStr);	
				}
			}	
			// The helper works on its own thread; the loop below reads its done and xmlOutputStr
			// fields.
			SolaceTestHelper sth = new SolaceTestHelper(con, cmdStr);		
		
		

			long maxSuspendTime = 0;
			long minSleepTime = (long)250;		
			// The loop checks every 250 ms until the 60-second default deadline, which is about
			// 240 checks before giving up.
			long startTime = System.currentTimeMillis();
			boolean isTimedOut = false;
			System.out.println("helper done ==> " +sth.done);
			do{
				suspendForPeriod(minSleepTime);
	
				// The reply is returned at most about one sleep period after the helper sets done.
				if (sth.done) {
					xmlStr = sth.xmlOutputStr;
					return xmlStr;
				}
	
			// check to see if timeout (in seconds) is reached
				isTimedOut = (System.currentTimeMillis() - startTime >= timeout * 1000L);
			} while ( !isTimedOut );
	
			// On timeout the helper is interrupted and null is returned, so computeMeasures
			// reports nothing for this poll.
			sth.interrupt();
			Thread.yield();
	
			con = null;
			return null;
	
	
		}catch(Exception e){
			// Returns xmlStr, still "" here, which computeMeasures treats as an empty reply.
			System.err.println(e);
			return xmlStr;
		}
	}


	/**
	 * Sleeps until the wall-clock end time even if woken early, with each nap at least 25 ms; for
	 * example, 250 ms requested and an early wake at 240 ms leaves 10 ms, so it sleeps 25 ms more.
	 */
	private void suspendForPeriod(long mSecToSleep){
		long endTime = System.currentTimeMillis() + mSecToSleep;

		while ( mSecToSleep > 0 ) {
			// sleep for at least 25 msec to be nice to the CPU
			if (mSecToSleep < 25) mSecToSleep = 25;

			try {  Thread.sleep(mSecToSleep);  } catch (Exception ee) {  ;  }

			mSecToSleep = endTime - System.currentTimeMillis();
		}
	}

	/**
	 * Puts back the handler-package property saved by getXMLOutput, but only for HTTPS URLs and
	 * only if a value was captured; errors are ignored.
	 */
	private void resetHttpProps(){
	
		try{
			
			if(urlStr.startsWith("https")){
				if(sysPackage != null){
					System.getProperties().put("java.protocol.handler.pkgs",sysPackage);
				}
			}
		}catch(Exception e){
		}
	}
	/**
	 * Builds a Basic authorization value; for example user "u" and password "p" encode "u:p" as
	 * "Basic dTpw", with any line breaks from the encoder removed.
	 */
	private  String encode(String username, String password) {
		String temp = username + ":" + password;
		String encodedTxt = com.eg.Base64Coder.encodeString(temp).replaceAll("(\\r|\\n|\\r\\n)+", "");
		return "Basic " + encodedTxt; 
	}
	
	/**
	 * Returns "-" for a null object, a missing key, or a blank, "null" or "none" value, and
	 * otherwise the trimmed text; any exception also yields "-".
	 */
	protected String getValueFromJSONObject(JSONObject jsonObject, String parameter) {
		String jsonValue = "-";
		String methodName = "[getValueFromJSONObject] :";
		
		try {
			if (jsonObject == null){
				printOut("jsonObject is  null or empty for the parameter :" + parameter );
				return jsonValue;
			}
			
			
			// String concatenation turns a missing key into the text "null" and numbers into their
			// decimal text.
			jsonValue = jsonObject.get(parameter)+"";
			
			if(jsonValue == null || jsonValue.trim().length()==0 || jsonValue.equalsIgnoreCase("null") || jsonValue.equalsIgnoreCase("none")){
				jsonValue = "-";
			}else{
				jsonValue = jsonValue.trim();
			}
			
		} catch (Exception e) {
			jsonValue = "-";
			e.printStackTrace();
		}
		return jsonValue;
	}
	
	/**
	 * A null parent makes get throw, and a value that is not an object fails the cast; both are
	 * caught, so the method returns null after printing a message.
	 */
	protected JSONObject getJSONObjectFromJSONObject(JSONObject jsonObject, String parameter) {
		JSONObject json =  null;
		
		try {
			if (jsonObject == null) {
				json = null; 
			}
			json = (JSONObject)jsonObject.get(parameter);
		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return json;
	}

	/**
	 * Descends rpc-reply, rpc and show, returning null as soon as any level is missing.
	 */
	private JSONObject getShowJSONObject(JSONObject response) {
		JSONObject json =  null;
		
		try {
			if (response == null) {
				json = null; 
			}
			
			json = getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(getJSONObjectFromJSONObject(response,"rpc-reply"),"rpc"),"show");
			
			if(json==null){
				return null;
			}
		} catch (Exception e) {
			printOut("Exception in getJSONObjectFromJSONObject method");
		}
		return json;
	}
	
	  public void printOut(String aStr) {
			// Each line carries the entity, the reporting name and a timestamp, so output from
			// several tests can be told apart.
			System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date()) + " ] : >> " +aStr);
		}
	  
	
	  /**
	   * Prints only when isDebugging is true, in the same format as printOut.
	   */
	  public void printOut(String aStr, boolean isDebugging) {
			if (isDebugging) 
				System.out.println(" >> [ "+entity+" ] : [ "+reportingName+" ] : [ "+mySDF.format(new Date()) + " ] : >> " +aStr);
		}
	
	  public void putErrorMessageToLogfile(String aMsg) {  //  for Error messages
			// The three put*MessageToLogfile helpers differ only in the severity prefix passed to
			// logToErrorFile.
			this.logToErrorFile("ERROR :", reportingName+" : "+entity, aMsg);
		}	
	
	  public void putInfoMessageToLogfile(String aMsg) { //  for Info messages
			this.logToErrorFile("INFO :", reportingName+" : "+entity, aMsg);
		}
	  
	  public void putWarningMessageToLogfile(String aMsg) {  //  for Warning messages
			this.logToErrorFile("WARNING :", reportingName+" : "+entity, aMsg);
		}
	  
	  
   public  static void main(String[]args) {
		// Runs a single poll with an empty parameter table.
		SolaceSysReplTest replTest = new SolaceSysReplTest(args);
		replTest.computeMeasures(new Hashtable());
		
	}
	  
	 /**
	  * Returns -5 for "-", blank text, or unparseable text; a null val throws on trim and is also
	  * caught, giving -5 and an error log entry.
	  */
	 public double getDoubleValue(String val,boolean bytesToMb){
			double dVal = -5.0;
			try{
				val=val.trim();
				if(val!=null && val.trim().length()>0 && !val.equals("-")){
					dVal = Double.parseDouble(val);
					
					if(bytesToMb) {
						dVal = dVal/BYTES_TO_MB;
						dVal = roundDouble(dVal,4);
					}
				}
			}catch(Exception e){
				dVal = -5.0;
				putErrorMessageToLogfile("Exception occured in getDoubleValue()");
			}
			return dVal;
		}
		
		/**
		 * Returns the non-negative difference, or -5 when the current value is smaller or the
		 * previous value is negative (for example, a -5 placeholder).
		 */
		public double getDiffValue(double aCurrentVal, double aPreviousVal) {
			
			double diffValue = -5.0;
			
			try {
				
				if (aCurrentVal>=aPreviousVal && aPreviousVal>=0)
					diffValue = aCurrentVal - aPreviousVal;
				
				if(diffValue<0) diffValue = -5.0;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			return diffValue;
		}	

		
	/**
	 * Rounds half away from zero to numPrecision decimals by building the digits as text; for
	 * example, 1.0005 at 4 decimals becomes 1.00055, then integer part 1 plus the fraction digits
	 * "0005", giving "1.0005".
	 */
	protected double roundDouble(double dval, int numPrecision) {

		double valToReturn = 0.0000;
		try {
			String resultStr = "";
			if (numPrecision <= 0) { // round to whole number -- this must be the
										// Simplest case
				resultStr = "" + (int) (dval + (dval > 0 ? 0.5 : -0.5));

			} else {
				String testStr = "";
				if (dval < 0) {
					testStr += "-"; // take the sign out, '.' is a wrong char for int
					// conversions
					dval = -dval;
				}
				// add this near eps to round up if need be before converting to
				// string
				dval = dval + 0.5 * Math.pow(10.0, -numPrecision);

				if (dval > 1) {
					int nn = (int) dval;
					testStr += nn;
					// avoid EXTENDED PRECISION problems
					dval -= (double) nn;
				} else
					testStr += "0";

				// pull out fractional part
				if (dval > 0) {
					// get fractional part by using digits
					String fractionStr = "" + (int) ((dval + 1.0) * Math.pow(10.0, (double) numPrecision));
					// Adding 1.0 before scaling keeps leading zeros; for example, the fraction
					// 0.00055 becomes 10005, and dropping the first digit leaves "0005".
					testStr += "." + fractionStr.substring(1);
				}
				// The string from EgDbInfo.formatValue is used only when it is non-blank, so a
				// null or empty result falls back to the digits built above.
				String newStringValue = EgDbInfo.formatValue(testStr);
				if (null == newStringValue || newStringValue.trim().length() == 0) {
					newStringValue = testStr;
				}
				resultStr = newStringValue;
			}

			Double finalDoubleValue = new Double(resultStr);

			// NaN becomes 0, and any exception leaves the initial 0 and is logged.
			if (finalDoubleValue.isNaN()) {
				valToReturn = 0.0000;
			} else {
				valToReturn = finalDoubleValue.doubleValue();
			}

		} catch (Exception e) {
			logToErrorFile("Exception ","[" + entity + "] Exception in  roundDouble method :" + e.toString(),targetHost);
		}

		return valToReturn;
	}
	
	/**
	 * Maps state words case-insensitively: Standby, Shutdown, Async and No map to "0", Active,
	 * Enabled, Sync and Yes map to "1", and anything else, including null or empty, maps to "-5".
	 */
	public String getNumericValue(String stringValue) {
		
		String numericValue = "-5";
		
		if(stringValue != null && stringValue.length()>0) {
			stringValue = stringValue.trim();
			
			if(stringValue.equalsIgnoreCase("Standby") || 
					stringValue.equalsIgnoreCase("Shutdown") || 
					stringValue.equalsIgnoreCase("Async") || 
					stringValue.equalsIgnoreCase("No"))
				numericValue = "0";
			
			if(stringValue.equalsIgnoreCase("Active") || 
					stringValue.equalsIgnoreCase("Enabled") || 
					stringValue.equalsIgnoreCase("Sync") || 
					stringValue.equalsIgnoreCase("Yes"))
				numericValue = "1";
				
		}
		return numericValue;
	}
	
	@Override
	public void freeTest(){     
        // Clears the mate details between runs; prevList is kept, so delta continuity survives.
        statDDList = new ArrayList();
    }
}
