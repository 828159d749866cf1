/*
 * Checks whether a Solace broker's SEMP endpoint can be reached and logged into, and collects the
 * outcome as "Label$#$Result" strings. The constructor parses "-key:value" arguments into fields,
 * builds urlStr, reads the IP reachability flag from eg_tests.ini and then runs validate() at
 * once. validate() checks the host and port, then getResponseDataFromExe() sends a version request
 * through getXMLOutput(). getXMLOutput() stores the HTTP status in the shared code field, which
 * checkSolaceConnectivity() maps to result messages. All logging goes through debugLogToFile(),
 * which appends to one rotated file shared by every instance.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import com.eg.Base64Coder;
import com.eg.IniFile;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Authenticator;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class SolaceValidator extends EgServerValidator {

  /**
   * Connection settings filled by the constructor from "-host", "-port", "-username" and
   * "-password"; password holds the already decrypted value.
   */
  public String host = "";
  public String port = "";
  public String user = "";
  public String password = "";
  public String test = "";
  public String reportingName = "";
  public String entity = null;
  /**
   * Holds the raw "-agentless" value when it is "y" in any case, otherwise "false"; meAgentLess is
   * set true only in the "y" case.
   */
  public String isAgentLess = "";
  private String urlStr = "";
  /**
   * Seconds; multiplied by 1000 for the connect and read timeouts and for the polling window in
   * getXMLOutput, so 60 gives 60000 ms.
   */
  private int timeout = 60;
  private URL url;
  public boolean meAgentLess = false;
  public boolean isFromManager = false;
  /**
   * Value of java.protocol.handler.pkgs saved on https requests so resetHttpProps can put it back.
   */
  private String sysPackage;
  public String validationMsg = "";
  public String validationErrorMsg = "";
  /**
   * Result list of "Label$#$Result" strings; validate() inserts the host and port entries at fixed
   * positions and checkSolaceConnectivity() appends the rest.
   */
  public ArrayList validationMsgs = null;
  /**
   * Last HTTP status written by getXMLOutput; it stays 0 if no status was captured, and
   * checkSolaceConnectivity treats 0 as an error.
   */
  public int code = 0;
  public boolean isIPReachabilityEnabled = false;
  /**
   * Agent test settings read once per instance; only the IPReachabilityCheckForSolaceValidation
   * key of AGENT_SETTINGS is used here.
   */
  IniFile file = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");

  private static final double MB_TO_BYTES = 1024 * 1024;
  private static final double DEBUG_LOG_FILE_SIZE_IN_MB = 1;
  /**
   * The limit in bytes: 1024 * 1024 * 1 = 1048576. debugLogToFile compares it
   * directly against File.length().
   */
  protected double solaceValidatorLogSizeLimitInBytes = MB_TO_BYTES * DEBUG_LOG_FILE_SIZE_IN_MB;
  /**
   * One log path for all instances; debugLogToFile rotates it to a sibling file with a ".1"
   * suffix.
   */
  protected static final String SOLACE_DEBUG_LOG_LOCATION = EgInstallInfo.getInstallDir() + "/agent/logs/SolaceValidatorLog";
  private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss";
  private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

  /**
   * Parses the arguments and then validates immediately, so validationMsgs is already filled when
   * the constructor returns.
   */
  public SolaceValidator(String[] argus, Boolean isFromTestWizard) {
    super(argus);
    String str = null;
    try {
      String key;
      String value;
      for (int i = 0; i < argus.length; i++) {
        str = argus[i];
        // Splits each argument at its first colon, so "-port:8080" gives key "-port" and value
        // "8080", and a value may itself contain colons; an argument with no colon makes substring
        // throw, which ends parsing and skips validate().
        key = str.substring(0, str.indexOf(":"));
        value = str.substring(str.indexOf(":") + 1);
        key = key.trim();
        // Only the password value is masked in the console output.
        System.out.println("key ==>" + key + " value ==>" + (key.equalsIgnoreCase("-password") ? "**********" : value));
        if (key != null && key.equalsIgnoreCase("-host")) {
          host = value.trim();
        } else if (key != null && key.equalsIgnoreCase("-port")) {
          // The first non-empty "-port" wins; a later duplicate replaces it only while the port so
          // far is empty, "null" or "none".
          if (port == null || port.trim().length() == 0 || port.equalsIgnoreCase("null") || port.equalsIgnoreCase("none")) {
            port = value.trim();
          }
        } else if (key != null && key.equalsIgnoreCase("-username")) {
          user = value.trim();
        } else if (key != null && key.equalsIgnoreCase("-password")) {
          // "-password" arrives encrypted; after decryption everything from the "~EG~" marker
          // onward is dropped.
          value = EgCrypt.decrypt(value);
          if (value.indexOf("~EG~") != -1) value = value.substring(0, value.indexOf("~EG~"));
          password = value;
        } else if (key != null && key.equalsIgnoreCase("-test")) {
          test = value.trim();
        } else if (key != null && key.equalsIgnoreCase("-rptname")) {
          reportingName = value.trim();
        } else if (key != null && key.equalsIgnoreCase("-agentless")) {
          isAgentLess = value;
          if (isAgentLess != null && isAgentLess.equalsIgnoreCase("y")) {
            meAgentLess = true;
          } else {
            isAgentLess = "false";
          }
        } else if (key != null && key.equalsIgnoreCase("-ssl")) {
          String isSSL = value;
          if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes"))) {
            if (port == null || port.equalsIgnoreCase("none")) {
              urlStr = "https://" + host + "/SEMP";
            } else {
              urlStr = "https://" + host + ":" + port + "/SEMP";
            }
          } else {
            if (port == null || port.equalsIgnoreCase("none")) {
              urlStr = "http://" + host + "/SEMP";
            } else {
              urlStr = "http://" + host + ":" + port + "/SEMP";
            }
          }
        }
      }
      // The host reachability step is enabled only when this ini value is "yes", in any case.
      String ipReachabilityEnableFlag = file.getValue("AGENT_SETTINGS", "IPReachabilityCheckForSolaceValidation").trim();
      if (ipReachabilityEnableFlag != null && ipReachabilityEnableFlag.equalsIgnoreCase("yes")) {
        isIPReachabilityEnabled = true;
      } else {
        isIPReachabilityEnabled = false;
      }
      // Must exist before validate() runs, since validate() inserts into it.
      validationMsgs = new ArrayList();
      validate();
      isFromManager = isFromTestWizard;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Validates the Host,Port and Login Details of Solace Server
   */

  public void validate() {

    String methodName = methodNameTemplate("validate");
    printOut(methodName + "*******************************************************************************");
    printOut(methodName + "SOLACE host       :" + host);
    printOut(methodName + "SOLACE port       :" + port);
    printOut(methodName + "SOLACE username   :" + user);
    printOut(methodName + "SOLACE password   :" + "**********");
    printOut(methodName + "VALIDATION PROCESS STARTED ");
    try {
      // With the reachability check on, the order is host, then port, then the SEMP request; a
      // failed host check records the port as NA, and a failed port check skips the request, so
      // the list then holds only two entries.
      if (isIPReachabilityEnabled) {
        int cnt = 0;
        boolean isReachable = isIPReachable();
        if (!isReachable) {
          validationMsgs.add(0, "Host IP/Name$#$Host IP/Name is invalid or Host IP/Name is unreachable");
          validationMsgs.add(1, "Port$#$NA");
        } else {
          boolean isPortRechable = isSpecificPortReachable(port);
          if (!isPortRechable) {
            validationMsgs.add(0, "Host IP/Name$#$OK");
            validationMsgs.add(1, "Port$#$" + "Port " + port + " is down/not reachable");
          } else {
            validationMsgs.add(0, "Host IP/Name$#$OK");
            validationMsgs.add(1, "Port$#$OK");
            // Reached only when host and port are both up; the returned status decides the
            // remaining entries.
            int respCode = getResponseDataFromExe();
            checkSolaceConnectivity(respCode);
          }
        }
        System.out.println("validationMsgs ==>" + validationMsgs);
        if (isFromManager) {
        } else {
        }
      } else {
        // Without the host check the port result takes index 0, so the list layout differs from
        // the branch above.
        int cnt = 0;
        boolean isPortRechable = isSpecificPortReachable(port);
        if (!isPortRechable) {
          validationMsgs.add(0, "Port$#$" + "Port " + port + " is down/not reachable");
        } else {
          validationMsgs.add(0, "Port$#$OK");
          int respCode = getResponseDataFromExe();
          checkSolaceConnectivity(respCode);
        }
        if (isFromManager) {
        } else {
        }
      }
    } catch (Exception e) {
      printOutStackTrace("Exception In validate() ", e);
    }
  }

   /*
   * Gets the response from URL to check the connectivity.
   *
   */

  private int getResponseDataFromExe() {

    int respCode = 0;
    try {

      // A SEMP show-version request; only its status code is used here, and the body is just
      // printed.
      String reqData = "<rpc> <show> <version> </version> </show> </rpc>";
      System.out.println(urlStr + " >> " + reqData);
      String outputXML = getXMLOutput(urlStr, reqData);
      System.out.println(outputXML);
      // The status is read from the code field that getXMLOutput set as a side effect, not from
      // the returned XML.
      respCode = code;
      System.out.println(respCode);

    } catch (Exception e) {
      printOutStackTrace("Exception In getResponseDataFromExe() ", e);
    }
    return respCode;

  }

	 /* Description
    *
    * Maps the HTTP response code of the SEMP request to the validation messages.
    *
    * 1. If response code is 200 then validation successful. else failed.
    * 2. For different response codes, message would be different.
    * @param: response code
    *
    * @return: void output
    */

  public void checkSolaceConnectivity(int resCode) {

    String methodName = methodNameTemplate("checkSolaceConnectivity");
    int respCode = resCode;
    printOut(methodName + "Response code :" + respCode);
    // 200, 500, 404 and 503 each append a credential line and a connectivity line; 401 appends
    // only the credential line; any other value, including 0 when no status came back, appends one
    // generic error line and leaves validationErrorMsg unchanged.
    if (respCode == 200) {
      validationErrorMsg = "code 200 - " + "Server is running normal";
      validationMsgs.add("User/Password$#$OK");
      validationMsgs.add("Solace Connectivity$#$OK");
      printOut(methodName + "Added Validation Messages for Response Code :" + respCode);

    } else if (respCode == 500) {
      validationErrorMsg = "Error 500 - No Response from server due to internal server error";
      validationMsgs.add("User/Password$#$NA");
      validationMsgs.add("Solace Connectivity$#$No Response from server due to internal server error");
      printOut(methodName + "Added Validation Messages for Response Code :" + respCode);

    } else if (respCode == 404) {
      validationErrorMsg = "Error 404 - No Response from server";
      validationMsgs.add("User/Password$#$NA");
      validationMsgs.add("Solace Connectivity$#$No Response from server");
      printOut(methodName + "Added Validation Messages for Response Code :" + respCode);
    } else if (respCode == 503) {
      validationErrorMsg = "Error 503 - The server is currently unavailable or not started";
      validationMsgs.add("User/Password$#$NA");
      validationMsgs.add("Solace Connectivity$#$The server is currently unavailable or not started");
      printOut(methodName + "Added Validation Messages for Response Code :" + respCode);
    } else if (respCode == 401) {
      validationErrorMsg = "Error 401 - Unauthorized: Access is denied due to invalid credentials";
      validationMsgs.add("User/Password$#$ Access denied. Please check Username/Password");
      printOut(methodName + "Added Validation Messages for Response Code :" + respCode);
    } else {
      validationMsgs.add("Test Process error $#$ Error");
      printOut(methodName + "Executional error occured for Response Code :" + respCode);
    }
  }


	  /* Description
    *
    * Sends the request to the given HTTP/HTTPS URL and gets the XML Output.
    * @param: urlString, request.
    *
    * @return: xmlOutput
    */
  private String getXMLOutput(String urlString, String reqData) {

    String xmlOutput = "";

    EgCrypt.decrypt(password);
    
    try {
      // For https the current protocol handler package property is saved so resetHttpProps can
      // restore it.
      if (urlString.startsWith("https")) {
        Properties props = System.getProperties();
        sysPackage = (String) props.get("java.protocol.handler.pkgs");
      }
    } catch (Exception e) {
      //can be ignored
      e.printStackTrace();
    }

    try {
      url = new URL(urlString);
      // Installs a process-wide cookie manager that accepts all cookies; it affects every later
      // URL connection in the JVM.
      CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    } catch (MalformedURLException e) {
      e.printStackTrace();
      resetHttpProps();
      // A malformed URL returns null before any connection is made, leaving code unchanged.
      return null;
    }

    try {
      url = new URL(urlString);
      HttpURLConnection uhc = (HttpURLConnection) url.openConnection();

      // A domain user (DOMAIN\\user) authenticates through the default authenticator
      if (user.indexOf("\\") >= 0) {
        URLConnection.setDefaultAllowUserInteraction(true);
        ReportAuthenticator rObj = new ReportAuthenticator();
        rObj.setCredentials(user, password);
        Authenticator.setDefault(rObj);
        // Credentials for a domain user go through the process-wide Authenticator instead of a
        // header; the Host header includes the port only when the URL names one, because getPort()
        // returns -1 otherwise.
        String uHost = url.getHost();
        int port = url.getPort();
        if (port == -1 || port == 0) {
          uhc.setRequestProperty("Host", uHost);
        } else {
          uhc.setRequestProperty("Host", uHost + ":" + port);
        }
      }

      // With the default timeout of 60 this sets both limits to 60000 ms.
      uhc.setConnectTimeout(timeout * 1000);
      uhc.setReadTimeout(timeout * 1000);
      uhc.setRequestProperty("Cache-control", "no-cache");
      uhc.setRequestProperty("Pragma", "no-cache");
      uhc.setDoOutput(true);
      uhc.setDoInput(true);
      uhc.setRequestProperty("Content-Type", "text/plain");
      uhc.setRequestMethod("GET");
     

      // No credentials are sent when either the user or the password is the literal "none".
      if ((user.equals("none")) || (password.equals("none"))) {
      } else {
        String ntlmDomain = (String) System.getProperties().get("http.auth.ntlm.domain");

        // When an NTLM domain property is set, the credentials are handed over through jcifs
        // system properties instead of a Basic Authorization header.
        if (ntlmDomain != null) {
          System.getProperties().put("jcifs.smb.client.username", user);
          System.getProperties().put("jcifs.smb.client.password", password);
        } else {
          String encodedPwd = encode(user, password);
          uhc.setRequestProperty("Authorization", encodedPwd);
        }
      }
      
      // The helper carries out the request while this thread polls its done flag every 250 ms
      // until timeout seconds have passed, so with 60 s that is at most about 240 polls.
      SolaceTestHelper th = new SolaceTestHelper(uhc, reqData);
      long start;
      long timeTaken = start = 0;
      long sleep = 250;
      start = System.currentTimeMillis();

      do {
        suspendForPeriod(sleep);
        if (th.done) {
          xmlOutput = th.xmlOutputStr;
          code = th.respCode;
          return xmlOutput;
        }
      } while ((System.currentTimeMillis() - start) < timeout * 1000L);

      // On timeout the helper's status so far is recorded and null is returned; callers get the
      // body on success, null here and "" after an exception.
      code = th.respCode;
      th.interrupt();
      th = null;
      Thread.yield();
      return null;

    } catch (Exception ex) {
      System.err.println(ex);

    }

    return xmlOutput;
  }

  /**
   * Sleeps until the full duration has passed by wall clock, sleeping again after an early
   * wake-up; a remainder under 25 ms is raised to 25, so a 250 ms wait that wakes at 240 ms sleeps
   * 25 ms more, about 265 ms in total.
   */
  private void suspendForPeriod(long milliseconds) {
    long currentTime = System.currentTimeMillis();
    long timeToSleep = milliseconds;
    long endTime = currentTime + timeToSleep;

    while (timeToSleep > 0) {
      if (timeToSleep < 25) {
        timeToSleep = 25;
      }

      try {
        Thread.sleep(timeToSleep);
      } catch (Exception er) {}
      // Sleep again for whatever remains until the end time
      currentTime = System.currentTimeMillis();
      timeToSleep = endTime - currentTime;
    }
  }

  /**
   * Puts back the handler package saved by getXMLOutput; it does nothing for http URLs or when no
   * value was saved.
   */
  private void resetHttpProps() {
    try {
      if (urlStr.startsWith("https")) {
        if (sysPackage != null) {
          System.getProperties().put("java.protocol.handler.pkgs", sysPackage);

        }
      }
    } catch (Exception e) {

    }

  }

  /**
   * Builds a Basic header value from "user:password", e.g. "admin:x", Base64-encoded with any line
   * breaks from the encoder removed so the header stays on one line.
   */
  private String encode(String user, String passwd) {
    String mergedStr = user + ":" + passwd;
    String back = Base64Coder.encodeString(mergedStr).replaceAll("(\\r|\\n|\\r\\n)+", "");
    return "Basic " + back;
  }

  /**
   * Returns an ArrayList that contains strings. Each such string has a key value combination
   * that can then be explicitly casted in TW to give a view which shows the result
   */
  public ArrayList getValidationMsgs() {

    String methodName = "getValidationMsgs";
    System.out.println("validation ArrayList :" + validationMsgs);
    return validationMsgs;
  }

  /*
   * Runs SolaceValidator from the command line
   */
  public static void main(String[] argus) {
    // The whole validation runs inside the constructor; the result list is then printed.
    SolaceValidator v = new SolaceValidator(argus, new Boolean(false));
    v.getValidationMsgs();
  }

  /**
   * Returns name of the format :<br>
   * '[methodName] :'
   *
   * @param methodName Name of the method whose messages we are printing.
   */
  protected String methodNameTemplate(final String methodName) {
    return "[" + methodName + "] :";
  }
 
  /**
   * Prints the log message inside the Solace validator debug log
   *
   * @param message Log message
   */
  public void printOut(String message) {
    printOut(message, true);
  }

  /**
   * Prints the log message inside the Solace validator debug log.
   *
   * @param message Log message
   * @param toFile Not used; the message is always written to the file
   */
  public void printOut(String message, final boolean toFile) {
    // Each line carries reportingName, entity (printed as "null" while unset) and the current
    // time.
    debugLogToFile(" >> [ " + reportingName + " ] : [ " + entity + " ] : [ " + MY_SDF.format(new Date()) + " ] :>> " + message,
    solaceValidatorLogSizeLimitInBytes);
  }

  /**
   * Prints the error message inside the Solace validator debug log
   *
   * @param message Log message
   */
  public void putErrorMessageToLogfile(final String message) {
    debugLogToFile("ERROR :" + reportingName + " : " + entity + " : " + message, solaceValidatorLogSizeLimitInBytes);
  }

  /**
   * Prints the information message inside the Solace validator debug log
   *
   * @param message Log message
   */
  public void putInfoMessageToLogfile(final String message) {
    debugLogToFile("INFO :" + reportingName + " : " + entity + " : " + message, solaceValidatorLogSizeLimitInBytes);
  }

  /**
   * Prints the warning message inside the Solace validator debug log
   *
   * @param message Log message
   */
  public void putWarningMessageToLogfile(final String message) {
    debugLogToFile("WARNING :" + reportingName + " : " + entity + " : " + message, solaceValidatorLogSizeLimitInBytes);
  }

  /**
   * Prints the stack trace of exception inside the Solace validator debug log
   *
   * @param methodName Name of the method
   * @param exception Exception for which stack trace needs to be logged
   */
   public void printOutStackTrace(String methodName, Exception exception) {
    String prefix = "[StackTrace] :" + methodName + " :";
    String stackTrace;
    PrintWriter pw = null;

    try {
      // Renders the full trace into a string; if that fails, only the exception's toString() is
      // logged.
      StringWriter sw = new StringWriter();
      pw = new PrintWriter(sw);
      exception.printStackTrace(pw);
      stackTrace = sw.toString(); // stack trace as a string
      pw.close();
    } catch (Exception ex) {
      stackTrace = exception.toString();
    }

    putErrorMessageToLogfile(prefix + stackTrace);
  }

    /**<p>
   * This method is responsible for managing the debug log file. This method handles:<br>
   * <ul>     
   *    <li>Rotation of the debug log file to '.1' once it reaches the size limit</li>
   *    <li>Cleanup of the previous rotated file</li>
   * </ul>     
   *    
   * @param message      : message to be logged.
   * @param sizeLimitInMB   : Size limit of file in bytes
   */
  public static synchronized void debugLogToFile(String message, double sizeLimitInMB) {
    try {
      PrintWriter debugLogWriter = null;
      // Being static synchronized, all instances share the class lock, so rotations and appends
      // from different validators do not interleave.
      String debugLogFile = SOLACE_DEBUG_LOG_LOCATION;
      File newLogFile  = new File(debugLogFile);
      if (newLogFile.exists()) {
        // Once the file reaches the limit, e.g. 1048576 bytes, any old ".1" copy is deleted and
        // the current file is renamed to ".1", so at most two files exist and the next message
        // starts a fresh file.
        if (newLogFile.length() >= sizeLimitInMB) {
          String newDebugLogFile = debugLogFile + ".1";
          File debugLog = new File(newDebugLogFile);
          if (debugLog.exists()) {
          	debugLog.delete();
          }
          EgInstallInfo.fileRename(debugLogFile, newDebugLogFile);
          debugLog = null;            	
      	}
      	newLogFile =null;
      }
      try {
      	// The file is opened in append mode on every call; if opening fails, the message is
      	// dropped without notice.
      	debugLogWriter = new PrintWriter(new FileWriter(debugLogFile, true));
      } catch (Exception e) {
      	if (debugLogWriter != null) {
      	  debugLogWriter.close(); 
      	}    
      	//Let it go
      	debugLogWriter = null;
      	return;  
      }
      debugLogWriter.println(message);
      debugLogWriter.close();
      debugLogWriter = null;
    } catch (Exception e) {        
      // Errors during rotation or writing are logged by calling this same method again with the
      // error text.
      debugLogToFile("[debugLogToFile] : Exception is : " + e.toString(), sizeLimitInMB);
      }
  }
}
