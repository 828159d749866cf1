/*
 * Turns the raw session lines gathered by a CtxXcXASessionTest into detailed-diagnosis rows and
 * uploads them. Active_sessions_dd splits each line on whitespace and reads fields at fixed token
 * positions. It adds extra figures per network address from the test's icaClientInfoHash. When
 * showMgrTime is set, it replaces the logon time with the time the session was first seen; that
 * time is kept across runs in showMgrTimeHash and pruned through prevList and currList.
 * Down_sessions_dd reads a different token layout from downSessionsDDList. Both pad each row with
 * "-" to 37 columns, pass it to addLine, and then call uploadResults once for the batch.
 */
import com.eg.EgDateInfo;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxXcXASessionTest_DD extends EgTest_DD {
  /**
   * Result of the latest uploadResults call from either method; it keeps its earlier value when
   * the upload throws.
   */
  boolean uploadStatus = false;
  /**
   * Supplies the first-seen timestamp stored in showMgrTimeHash when a session key appears for the
   * first time.
   */
  public EgDateInfo dateInfo = new EgDateInfo();
  public CtxXcXASessionTest_DD(String targetHostName)
  {
    // The host name is only passed on to EgTest_DD.
    super(targetHostName);
  }
  /**
   * Emits one row per active session. iEgTest must be a CtxXcXASessionTest, or the cast below
   * throws ClassCastException before anything is reported.
   */
  public void Active_sessions_dd (String arg_begTS, String arg_endTS, String arg_prevTS, String arg_iTimeInt, String arg_iNetworkPath,
                                  String arg_iDBFile, String arg_iDBHandle, String arg_iSnmpTrapThreshold, String arg_iSnmpTrap,
                                  String arg_iUploadInfo, EgTest iEgTest)
  {
    CtxXcXASessionTest ctxXaTestObj = (CtxXcXASessionTest) iEgTest;
    ArrayList lst = ctxXaTestObj.activeSessionsDDList;
    // With no lines there are no rows, uploadResults is not called, and the pruning of stale
    // session times below is skipped too.
    if (lst == null || lst.size() == 0)
      return;
    String overallLine = null;
    Hashtable icaClientInfoHash = ctxXaTestObj.icaClientInfoHash;
    // An empty table lets the per-line lookup run unchanged; every ICA column then stays "-".
    if(icaClientInfoHash == null)
    	icaClientInfoHash = new Hashtable();
    String userName = null;
    String netWorkAddress = null;
    String clientName = null;
    String totalBytesOut = null;
    String totalBytesIn = null;
    String protocol = null;
    String logonTime = null;
    String totalFramesIn = null;
    String iCAPublicNodeAddress = null;
    String iCABrowserProtocol = null;
    String bytesOut = null;
    String imageBytesOut = null;
    String bytesIn = null;
    String totalBandwidth = null;
    String latency = null;
    String loss = null;
    String RFCompress = null;
    String screenResolution = null;
    String sessionColors = null;
    String session_Compression = null;
    String session_Encryption = null;
    String connectionState = null;
    String objKey = null;
    String mgrTime = null;
    StringTokenizer tempTkz = null;
    int tempIdx = -1;
    // Eight single-token fields (user, address, protocol, bytes in, bytes out, frames in, one
    // skipped value, client) plus five logon-time tokens make 13.
    int tokensInLine = 13;
    int lineCount = lst.size();
    for (int i = 0; i < lineCount; i++) {
      overallLine = (String)lst.get(i);
      if (overallLine == null || overallLine.trim().length() == 0)
        continue;
      overallLine = overallLine.trim();
      tempTkz = new StringTokenizer(overallLine);
      int opLen = tempTkz.countTokens();
      // Lines with fewer tokens are dropped silently; tokens after the thirteenth are ignored.
      if (opLen < tokensInLine)
        continue;
      // Tokens split on the default StringTokenizer delimiters hold no whitespace, so the trim
      // calls on these fields leave them unchanged.
      userName = tempTkz.nextToken();
      netWorkAddress = tempTkz.nextToken().trim();
      protocol = tempTkz.nextToken().trim();
      totalBytesIn = tempTkz.nextToken().trim();
      totalBytesOut = tempTkz.nextToken().trim();
      totalFramesIn = tempTkz.nextToken().trim();
      tempTkz.nextToken().trim(); // not reported
      clientName = tempTkz.nextToken().trim();
      // The logon time spans five tokens
      logonTime = tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      if (!ctxXaTestObj.isReportByDomainName) {
	  	// Strip the domain prefix from the user name
	    tempIdx = userName.indexOf("\\");
	    // Only a backslash after the first character counts: "DOMAIN\alice" becomes "alice", while
	    // "\alice" (index 0) is kept as is.
	    if (tempIdx > 0)
					userName = userName.substring(tempIdx + 1);
      }
      objKey = userName + '~' + clientName + '~' + netWorkAddress;
      ctxXaTestObj.currList.add(objKey);
      // Without showMgrTime, this column shows the parsed five-token logon time.
      mgrTime = logonTime;
      if (ctxXaTestObj.showMgrTime) {
         if (!ctxXaTestObj.showMgrTimeHash.containsKey(objKey)) {
            // First time this session is seen: remember the current time
            mgrTime = dateInfo.egetDateUS();
            ctxXaTestObj.showMgrTimeHash.put(objKey, mgrTime);
         }   else {
         	// Get the time from hash as this user is active currently
         	mgrTime = (String)ctxXaTestObj.showMgrTimeHash.get(objKey);
         }
      }
      // These are reset for every line so that a failed lookup for this address does not reuse the
      // previous line's figures.
      iCAPublicNodeAddress = "-";
      iCABrowserProtocol = "-";
      bytesOut = "-";
      imageBytesOut = "-";
      bytesIn = "-";
      totalBandwidth = "-";
      latency = "-";
      loss = "-";
      RFCompress = "-";
      screenResolution = "-";
      sessionColors = "-";
      session_Compression = "-";
      session_Encryption = "-";
      connectionState = "-";
      ArrayList infoLst = null;
      if (icaClientInfoHash != null){
  	// Entries are keyed by network address alone, so all sessions from one address get the same
  	// figures.
  	infoLst = (ArrayList) icaClientInfoHash.get(netWorkAddress);
  	// A list with fewer than nine entries leaves all nine columns as "-"; entries past the ninth
  	// are not used.
  	if((infoLst != null) && (infoLst.size() >= 9)){
  		iCAPublicNodeAddress = (String) infoLst.get(0);
  		iCABrowserProtocol = (String) infoLst.get(1);
  		bytesOut = (String) infoLst.get(2);
  		imageBytesOut = (String) infoLst.get(3);
  		bytesIn = (String) infoLst.get(4);
  		totalBandwidth = (String) infoLst.get(5);
  		latency = (String) infoLst.get(6);
  		loss = (String) infoLst.get(7);
  		RFCompress = (String) infoLst.get(8);
  	}
      }
      // The column order is user, client, address, protocol, frames in, session time, bytes out
      // and bytes in. The nine ICA figures follow, then five columns this method always leaves at
      // "-", then fifteen "-" placeholders, 37 columns in all.
      addLine(userName + fieldSep +
	      clientName + fieldSep +
          netWorkAddress + fieldSep +
          protocol + fieldSep +
          totalFramesIn + fieldSep +
		  mgrTime + fieldSep +
		  totalBytesOut + fieldSep +
		  totalBytesIn + fieldSep +
  		  iCAPublicNodeAddress + fieldSep +
		  iCABrowserProtocol + fieldSep +
		  bytesOut + fieldSep +
		  imageBytesOut + fieldSep +
		  bytesIn + fieldSep +
		  totalBandwidth + fieldSep +
		  latency + fieldSep +
		  loss + fieldSep +
		  RFCompress + fieldSep +
		  screenResolution + fieldSep +
		  sessionColors + fieldSep +
		  session_Compression + fieldSep +
		  session_Encryption + fieldSep +
		  connectionState + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-" + fieldSep +
		  "-"
		  );
    }
    // Pruning runs after the loop so that currList holds every key seen in this batch.
    if (ctxXaTestObj.showMgrTime) {
       // Drop the stored times of sessions that are no longer active
       int prevCnt = ctxXaTestObj.prevList.size();
       for (int i = 0; i < prevCnt; i++) {
          objKey = (String) ctxXaTestObj.prevList.get(i);
          // A key from the previous batch that is absent now loses its stored time, so if it
          // reappears it gets a fresh first-seen time.
          if (!ctxXaTestObj.currList.contains(objKey))
             ctxXaTestObj.showMgrTimeHash.remove(objKey);
       }
       // Remember the current sessions for the next iteration
       ctxXaTestObj.prevList = (ArrayList) ctxXaTestObj.currList.clone();
    }
    try {
      // Runs once for the whole batch, even when every line was dropped for having too few tokens.
      uploadStatus = uploadResults(arg_begTS, arg_endTS,  arg_iTimeInt,
				   arg_iNetworkPath, arg_iDBFile,
				   arg_iDBHandle, arg_iSnmpTrapThreshold,
				   arg_iSnmpTrap, arg_iUploadInfo);
    }
    catch (Exception e) {
      // The exception is not rethrown, and only a fixed message is logged, without its details.
      logToErrorFile("Error","Exception while uploading");
    }
  }
  // -----------------------------------------------------------
  public void Down_sessions_dd (String arg_begTS, String arg_endTS, String arg_prevTS, String arg_iTimeInt, String arg_iNetworkPath,
                                String arg_iDBFile, String arg_iDBHandle, String arg_iSnmpTrapThreshold, String arg_iSnmpTrap,
                                String arg_iUploadInfo, EgTest iEgTest)
  {
    // Same cast requirement as Active_sessions_dd; the source list here is downSessionsDDList.
    CtxXcXASessionTest ctxXaTestObj = (CtxXcXASessionTest) iEgTest;
    ArrayList lst = ctxXaTestObj.downSessionsDDList;
    // A null or empty list produces no rows and no upload.
    if (lst == null || lst.size() == 0)
      return;
    String ctxDownSessionId = null;
    String ctxTest = null;
    String logonTime = null;
    String connectionState = null;
    String userName = null;
    StringTokenizer tempTkz = null;
    String overallLine = null;
    int lineCount = lst.size();
    // Two leading fields, four skipped tokens, the connection state, five logon-time tokens and
    // the user name make 13.
    int tokensInLine = 13;
    for (int i = 0; i < lineCount; i++){
      overallLine = (String)lst.get(i);
      if (overallLine == null || overallLine.trim().length() == 0)
        continue;
      overallLine = overallLine.trim();
      tempTkz = new StringTokenizer(overallLine);
      int opLen = tempTkz.countTokens();
      if (opLen < tokensInLine)
        continue;
      ctxDownSessionId = tempTkz.nextToken().trim();
      ctxTest = tempTkz.nextToken().trim();
      // The next four tokens are not reported
      tempTkz.nextToken().trim();
      tempTkz.nextToken().trim();
      tempTkz.nextToken().trim();
      tempTkz.nextToken().trim();
      connectionState = tempTkz.nextToken().trim();
      logonTime = tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      logonTime = logonTime + " " + tempTkz.nextToken().trim();
      // The user name is the thirteenth token, so any tokens after it are ignored.
      userName = tempTkz.nextToken();
      if (!ctxXaTestObj.isReportByDomainName) {
	// Strip the domain prefix from the user name
	int tempIdx = userName.indexOf("\\");
	// Same rule as for active sessions: a backslash at index 0 leaves the name unchanged.
	if (tempIdx > 0)
	  userName = userName.substring(tempIdx + 1);
      }
      // Only the first four columns carry values; the 33 "-" placeholders bring the row to the
      // same 37 columns as an active-session row.
      addLine(
      userName				   + fieldSep + // Inserting the userName at the begining as it is the key to this report
      connectionState                      + fieldSep +
      ctxDownSessionId                     + fieldSep +
      ctxTest                              + fieldSep +
      "-"		                   + fieldSep +
      "-"		                   + fieldSep +
      "-" 		                   + fieldSep +
      "-"			           + fieldSep +
      "-"		           + fieldSep +
      "-"				   + fieldSep +
      "-"				   + fieldSep +
      "-"				   + fieldSep +
      "-"				   + fieldSep +
      "-"			           + fieldSep +
      "-"				   + fieldSep +
      "-"	 		           + fieldSep +
      "-"	 	                   + fieldSep +
      "-"	 	                   + fieldSep +
      "-"	 		           + fieldSep +
      "-"	 		           + fieldSep +
      "-"	 		           + fieldSep +
      "-"	 	                   + fieldSep +
      "-"	 		           + fieldSep +
      "-"	 		           + fieldSep +
      "-"    	           + fieldSep +
      "-"		      		   + fieldSep +
      "-"            + fieldSep +
      "-"		           + fieldSep +
      "-"			           + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"					   + fieldSep +
      "-"
      );
    }
    try {
      // Called once per batch, and the outcome is kept in uploadStatus.
      uploadStatus = uploadResults(arg_begTS, arg_endTS, arg_iTimeInt,
				   arg_iNetworkPath, arg_iDBFile,
				   arg_iDBHandle, arg_iSnmpTrapThreshold,
				   arg_iSnmpTrap, arg_iUploadInfo);
    }
    catch (Exception e) {
      // A failure is logged with a fixed message, and the method still returns normally.
      logToErrorFile("Error","Exception while uploading");
    }
  }
}
