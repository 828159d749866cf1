/*
 * Obtains Azure access tokens by launching a helper class in a separate bundled JVM and collecting
 * whatever that process writes to its error stream. Each token method builds one command string
 * from the install directory, an OS-specific classpath, JVM crash-dump options, the tenant and
 * client ids and, when a proxy is enabled, the proxy host, port and user. The client secret and
 * proxy password are not placed in that string; they go to EgUtilities.getExecOutputLines as named
 * pairs. Non-blank error lines are trimmed, joined into the returned message and each logged
 * through logToErrorFile. A separate synchronized method appends timestamped lines to a
 * size-rotated log under the agent logs directory.
 */
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;

/**
 * Relies on the inherited entity field and logToErrorFile from GenericTest for the token methods'
 * logging.
 */
public class AzureARMTestBase extends GenericTest{

 	/**
 	 * Tenant and client ids become the first two positional arguments of the helper process in
 	 * both token methods.
 	 */
 	private String tenant_id;
 	private String client_id;
 	/**
 	 * Never appears in the command string; it is handed to getExecOutputLines paired with the name
 	 * CLIENT_SECRET.
 	 */
 	private String client_pwd;
	/**
	 * When true, getAccessTokenforErrors prints the time before and after the child process runs,
	 * so its duration can be read from standard output.
	 */
	public boolean isDebugOn = false;
	/**
	 * Static, so every instance shares this source of log timestamps.
	 */
	private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();


		/**
		 * When true, host, port and user are appended as extra positional arguments, and
		 * strProxyPass is passed separately under the name PROXY_PASSWORD.
		 */
		public boolean isProxyEnabled = false;
		public String strProxyHost = "";
		public String strProxyPort = "";
		public String strProxyUser = "";
		public String strProxyPass  = "";

/* To create eGAzureRequestErrorLog*/
    private String fileDir = com.eg.EgInstallInfo.getInstallDir() + "/agent/logs/";
    /**
     * The active log file; rotation keeps at most one backup, the same path with a .1 suffix.
     */
    private String errorLogFilePath = fileDir + "eGAzureRequestErrorLog";
		/**
		 * Opened anew on every call; the synchronized method stops concurrent calls from replacing
		 * it under each other.
		 */
		private java.io.PrintWriter logWriter;
		/*
	   * This method writes log information in eGAzureRequestErrorLog
     @Params level - error type , source - from where the method is called , message
     @return void
	   */

	public synchronized void logToAzureErrorFile(String level, String source, String message) {

        // A null message is dropped before any file or directory is touched.
        if (message == null) return;

        String date = dateInfo.egetDate();
        try {
            // mkdir creates only the last directory level, so the install's agent directory must
            // already exist.
            File dir = new File(fileDir);
            if (!dir.exists())
      		        dir.mkdir();

            File logFile = new File(errorLogFilePath);
            if (!(logFile.exists()))
                logFile.createNewFile();

            // Rotation check: a 5,000,001-byte log exceeds the limit, so any old .1 file is
            // deleted and the current file renamed to it; the append writer below then starts a
            // fresh file.
            if (logFile.length() > 5000000) {

                String oldBackUpFilePath = fileDir + "eGAzureRequestErrorLog" + ".1";
                File oldBackUpFile = new File(oldBackUpFilePath);
                if (oldBackUpFile.exists())
                oldBackUpFile.delete();
                com.eg.EgInstallInfo.fileRename(logFile, oldBackUpFile);
            }

            // Opens in append mode, so earlier lines are kept until rotation.
            logWriter = new PrintWriter(new FileWriter(errorLogFilePath, true));
        } catch (Exception e) {
            // If the file cannot be prepared or opened, the failure goes to standard error and the
            // message is not logged.
            System.err.println("[" + source + "] Cannot open log file " + errorLogFilePath);
            return;
    }

        try {

            // Line layout is date, level, source, a colon, then message, e.g. "<date> ERROR
            // [AzureARMTestBase getAccessTokenForAAD]: text".
            String logLine = new String(date + " " + level + " " + source + ": " + message);
            logWriter.println(logLine);
            logWriter.close();

        } catch (Exception e) {
            System.err.println("[" + source + "] Error while writing into log file " + errorLogFilePath);
            return;
        } finally {
            // The finally block closes the writer even if println throws; a second close on an
            // already closed PrintWriter has no effect.
            if (logWriter != null) {
                logWriter.close();
            }
        }
    }

		/**
	 * to get azure access token in case of AAD
	 * @return String error message if exists.
     */
    
    public String getAccessTokenForAADError(String resource,String userName) throws Exception{
    	// Stays empty when the child reports nothing on its error stream, so an empty result means
    	// no error lines were seen.
    	String errorMessage = "";
    	try
		{
    String GetAccessTokenForAAD_class = "GetAccessTokenForAAD";
    	// The default form is quoted and uses ';' separators, matching Windows classpath syntax.
    	String classpath  = " -cp "+ '"' +com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar;"+com.eg.EgInstallInfo.getInstallDir()+
		"/lib/eg_util.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar;"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar;" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar;"+
		com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar;"+
		com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"+
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar;" +
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar;" +
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar" + '"';

		String os = System.getProperty("os.name");
		// Only an os.name equal to "linux", ignoring case, switches to the unquoted ':'-separated
		// classpath.
		if(os.equalsIgnoreCase("linux"))
		{
			 classpath =   " -cp " + com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar:"+com.eg.EgInstallInfo.getInstallDir()+
			"/lib/eg_util.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar:"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar:" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar:" +
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar:"+
		 com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar:"+
		 com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar";
		}

			// Versions are compared as strings, not numbers: "17.0.1" beats "10.0" at its second
			// character, while "1.8.0_251" loses to "10.0" ('.' sorts before '0') and then beats
			// "1.7", so it gets the minidump flag.
			String ver = System.getProperty("java.version");
			String createDumpCmd="";
			if(ver.compareTo("10.0" )> 0)
			{
				// Sends the child JVM's crash error file and heap dump to the null device and
				// turns off core dumps; on Windows the device name is NUL instead of /dev/null.
				createDumpCmd = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if( os != null && os.toLowerCase().indexOf("win") >=0 )
				{
					createDumpCmd = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			}
			else if( ver.compareTo("1.7")> 0)
			{
				createDumpCmd =  "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
    // Passes the Whoami and EnableHighSecurity system properties to the child JVM, after the crash
    // options.
    String options = createDumpCmd + " -DWhoami=agent"+
    " -DEnableHighSecurity=true ";
		// Runs the JVM bundled under the install directory rather than whatever java is on the
		// PATH.
		String javaPath = com.eg.EgInstallInfo.getInstallDir() + "/jre/bin/java ";
    String procComplet = "";
    // Arguments are positional: tenant, client, resource, user, then proxy host, port and user, so
    // reordering them changes what the helper receives in each position.
    if(isProxyEnabled) {

				procComplet = javaPath + options + classpath + " " + GetAccessTokenForAAD_class + "  " +tenant_id+" "+client_id+" "+
											resource+" "+userName+" "
											+strProxyHost+" "+strProxyPort+" "+strProxyUser;
			}
			else {
				procComplet = javaPath + options + classpath + " " + GetAccessTokenForAAD_class + "  " +tenant_id+" "+client_id+" "+resource+" "+userName;
     }
			// Index 0 of the returned list holds the standard-output lines and index 1 the error
			// lines; both are read only when at least two entries are present.
			ArrayList invOutput = EgUtilities.createInstance().getExecOutputLines(procComplet, 0, GetAccessTokenForAAD_class, false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(invOutput != null && invOutput.size() >= 2) {

					ArrayList stdOutput = (ArrayList)invOutput.get(0);
					ArrayList errOutput = (ArrayList)invOutput.get(1);

					if(errOutput != null && errOutput.size() > 0) {

						for(int i=0, size = errOutput.size(); i< size; i++) {

							String errorStr = (String)errOutput.get(i);

							// Blank or null error lines are skipped so they add nothing to the
							// message or the log.
							if(errorStr == null || errorStr.trim().length() == 0 ) continue;

							String error = errorStr.trim();

							// Each line is prefixed by a space, so error lines "A" and "B" yield "
							// A B", with a leading space.
							errorMessage += " " +error.trim();

							String sourceMessage = "[AzureARMTestBase getAccessTokenForAAD]";
							// Each error line is also logged on its own, tagged with this method's
							// source label.
							logToErrorFile("ERROR",sourceMessage,error);

				}
			}
			}
		}
		catch(Exception e){
			// An exception is printed to standard error, and any error text gathered before it is
			// still returned.
			e.printStackTrace();
		}
					return errorMessage;
		}
    
    /**
	 * to get azure access token.
	 * @return String error message if exists.
*/


	public String getAccessTokenforErrors() throws Exception{
		String errorMessage = "";
	try
	{
	// Unlike the AAD variant, this helper gets no resource or user name, only tenant, client and
	// optional proxy arguments.
	String GetAccessToken_class = "GetAccessToken";
	String classpath  = " -cp "+ '"' +com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar;"+com.eg.EgInstallInfo.getInstallDir()+
	"/lib/eg_util.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar;"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar;" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar;"+
	com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar;"+
	com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"+
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar;" +
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar;" +
	com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar;" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar" + '"';

	String os = System.getProperty("os.name");
	if(os.equalsIgnoreCase("linux"))
		{
			 classpath =   " -cp " + com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar:"+com.eg.EgInstallInfo.getInstallDir()+
			"/lib/eg_util.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar:"+ com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpclient.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/commons-httpcore.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/lib/mail.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/adal4j.jar:" +  com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/commons-lang.jar:" +
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/nimbus-jose-jwt.jar:" + com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/oauth2-oidc-sdk.jar:"+
			com.eg.EgInstallInfo.getInstallDir()+"/lib/gson.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar:"+com.eg.EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar:"+
		com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/content-type.jar:"+
			com.eg.EgInstallInfo.getInstallDir() + "/lib/Azure/msal4j.jar";
		}

		String ver = System.getProperty("java.version");
		String createDumpCmd="";
		if(ver.compareTo("10.0" )> 0)
		{
			createDumpCmd = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
			if( os != null && os.toLowerCase().indexOf("win") >=0 )
			{
				createDumpCmd = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
			}
		}
		else if( ver.compareTo("1.7")> 0)
		{
			createDumpCmd =  "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
		}
	String options = createDumpCmd + " -DWhoami=agent"+
	" -DEnableHighSecurity=true ";
	String javaPath = com.eg.EgInstallInfo.getInstallDir() + "/jre/bin/java ";
	String procComplet = "";
if(isProxyEnabled) {

			procComplet = javaPath + options + classpath + " " + GetAccessToken_class + "  " +tenant_id+" "+client_id+" "+
										strProxyHost+" "+strProxyPort+" "+strProxyUser;
		}
		else {
			procComplet = javaPath + options + classpath + " " + GetAccessToken_class + "  " +tenant_id+" "+client_id;
 }
	   EgUtilities eu = EgUtilities.createInstance();
	// These timestamps bracket the blocking getExecOutputLines call.
	if(isDebugOn) {System.out.println("[" + entity + "] [getAccessToken] Get ExecOutputLine start time =>" + new Date());}
	ArrayList invOutput = eu.getExecOutputLines(procComplet, 0, GetAccessToken_class, false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);
	if(isDebugOn) {System.out.println("[" + entity + "] [getAccessToken] Get ExecOutputLine end time =>" + new Date());}
	if(invOutput != null && invOutput.size() >= 2) {

					ArrayList stdOutput = (ArrayList)invOutput.get(0);
					ArrayList errOutput = (ArrayList)invOutput.get(1);

					if(errOutput != null && errOutput.size() > 0) {

						for(int i=0, size = errOutput.size(); i< size; i++) {

							String errorStr = (String)errOutput.get(i);

							if(errorStr == null || errorStr.trim().length() == 0 ) continue;

							String error = errorStr.trim();

							errorMessage += " " +error.trim();
							String sourceMessage = "[AzureARMTestBase getAccessToken]";
							logToErrorFile("ERROR",sourceMessage,error);

				}
			}
			}
		}
		catch(Exception e)
		{
			// Here an exception is logged as a full stack trace under the entity name, and the
			// message gathered so far is returned.
			String error = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR",entity,error);
		}
			return errorMessage;
	}

		}
