/*
 * Obtains Azure access tokens by launching a separate Java process from the agent's bundled JRE
 * and reading the token from that process's output. It also provides helpers for SSL setup,
 * substring splitting and reading token settings. The three token methods follow the same pattern.
 * Each builds a platform-specific classpath and picks JVM crash-file options by Java version. Each
 * then assembles a command naming a helper class plus the tenant and client ids, with proxy host,
 * port and user added when isProxyEnabled is set, and runs it through
 * EgUtilities.getExecOutputLines. It logs the process's error lines, then scans its normal lines
 * for one starting with AccessToken:. getTokenRefreshPeriod also rewrites the static
 * AzureAPITimeOut, which all instances share.
 */
import com.eg.EgInstallInfo;
import com.eg.EgSSL;
import com.eg.IniFile;
import com.egurkha.util.EgUtilities;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Inherits from GenericTest the entity tag, measurePeriod and logToErrorFile members that the
 * methods below use for log tags, the Log Analytics timeout and error logging.
 */
public class AzureARMTestBase extends GenericTest{

	/**
	 * Static lock, so installSSL calls from every instance run one at a time; it is built with new
	 * String, so it is a distinct object and not the interned "uk" literal.
	 */
	private static String sync= new String("uk");
	private String tenant_id;
	private String client_id;
	/**
	 * Never placed on the command line; each token method hands it to getExecOutputLines as the
	 * CLIENT_SECRET value beside the command.
	 */
	private String client_pwd;
	/**
	 * Only getAccessToken reads this flag, printing wall-clock times before and after the child
	 * process run when it is true.
	 */
	public boolean isDebugOn = false;
	/**
	 * Static, so a value read from the ini file by any instance's getTokenRefreshPeriod replaces
	 * it for all instances; it keeps 100 until that happens.
	 */
	private static int AzureAPITimeOut = 100;
	/**
	 * When true, the proxy host, port and user are appended to each token command after the
	 * method-specific arguments.
	 */
	public boolean isProxyEnabled = false;
	/**
	 * The host, port and user travel as plain command arguments in that order, while strProxyPass
	 * is handed to getExecOutputLines as the PROXY_PASSWORD value instead.
	 */
	public String strProxyHost = "";
	public String strProxyUser = "";
	public String strProxyPort = "";
	public String strProxyPass = "";
	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process.
	 */
	public String getAccessToken() throws Exception{
		
		// Stays empty unless an AccessToken: line is found, so callers get an empty string on
		// every failure path, including a caught exception.
		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			String osName=System.getProperty("os.name");

			// Only an OS name equal to linux, ignoring case, switches to colon separators and an
			// unquoted path; every other name keeps the quoted, semicolon-separated list built
			// above.
			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
						+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			String jcorOption = "";
			// java.version is compared as text: "11.0.2" ties on '1' then wins '1' over '0', so it
			// exceeds "10.0"; "1.8.0" loses because '.' sorts below '0', then exceeds "1.7" in the
			// next test since '8' beats '7'.
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				// For this newer-JVM branch, Windows gets NUL as the discard target in place of
				// /dev/null.
				if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			// The child runs on the JRE under the install directory, not on the JVM executing this
			// code.
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			if (isProxyEnabled) {
				command = strJava + jcorOption + classpath + " GetAccessToken  " + tenant_id + " " + client_id + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			} else {
				// Positional order is the helper class name, tenant id and client id; with a
				// proxy, host, port and user follow.
				command = strJava + jcorOption + classpath + " GetAccessToken  " + tenant_id + " " + client_id;
			}

			EgUtilities utilObj = EgUtilities.createInstance();

			if(isDebugOn){
				System.out.println("["+entity+"] [getAccessToken] Get ExecOutputLine start time =>"+new Date());
			}
			// Passes a timeout of 0, as getAccessTokenForAAD also does; the Log Analytics variant
			// instead derives its timeout from measurePeriod.
			ArrayList outputLinesList = utilObj.getExecOutputLines(command, 0, "GetAccessToken", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);
			if(isDebugOn){
				System.out.println("["+entity+"] [getAccessToken] Get ExecOutputLine end time =>"+new Date());
			}

			// A null result or one with fewer than two elements skips parsing and yields the empty
			// token; element 0 is read as normal output and element 1 as error output.
			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "getAccessToken";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						// Lines containing these markers are dropped; every other non-blank error
						// line is logged separately under the method's tag.
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				// Scanning stops at the first AccessToken: line; error-message lines seen before
				// it are logged and the loop carries on, so a token printed after an error message
				// is still returned.
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					if(normalLine.startsWith("AccessToken error message:")){
						// Keeps the text after the first colon without trimming it again:
						// "AccessToken error message: timed out" logs " timed out".
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessToken]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						// The first colon is the prefix's own, so "AccessToken:abc" yields "abc"
						// and any colons inside the token are kept.
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
			// The stack trace goes to the error log under this test's entity tag, and the method
			// returns the empty token rather than throwing.
			String strErr = com.eg.EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, strErr);
		}
		return AccessToken;
	}

	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process.
	 */
	public String getAccessTokenForAAD(String resource, String objectid) throws Exception{

		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			String osName=System.getProperty("os.name");

			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
				+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
				+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			String jcorOption = "";
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if (osName != null && osName.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			if(isProxyEnabled) {
				// Positional order is tenant, client, resource, objectid, then proxy host, port
				// and user when a proxy is enabled.
				command = strJava + jcorOption + classpath + " GetAccessTokenForAAD  " + tenant_id + " " + client_id + " " + resource + " " + objectid + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			}else{
				command = strJava + jcorOption + classpath + " GetAccessTokenForAAD  " + tenant_id + " " + client_id + " " +resource + " " + objectid;
			}

			
			EgUtilities utilObj = EgUtilities.createInstance();

			// The secret and proxy password again travel as named pairs beside the command rather
			// than in it.
			ArrayList outputLinesList = utilObj.getExecOutputLines(command, 0, "GetAccessTokenForAAD", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "getAccessTokenForAAD";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					if(normalLine.startsWith("AccessToken error message:")){
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessTokenForAAD]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
		// Unlike getAccessToken, a caught exception here is only printed to standard error, not
		// written to the error log; the empty token is returned.
		e.printStackTrace();
		}
		return AccessToken;
	}

	/**
	 * This method gets Access Token from Azure JAVA SDK by creating a child process for Azure Log Analytics.
	 */
	public String getAccessTokenForLogAnalytics(String scope,String signatureValue) throws Exception{
		String AccessToken = "";
		try{
			//Fetch classpath and command
			String classpath = " -cp \"" + EgInstallInfo.getInstallDir() 
					+ "/lib/eg_agent.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/eg_util.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-codec.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpclient.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-httpcore.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/commons-logging.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/mail.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/gson.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/json-smart.jar;" + EgInstallInfo.getInstallDir()
					+ "/agent/lib/slf4j-api.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/adal4j.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/commons-lang.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/oauth2-oidc-sdk.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/content-type.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/nimbus-jose-jwt.jar;" + EgInstallInfo.getInstallDir()
					+ "/lib/Azure/msal4j.jar\"";

			String osName=System.getProperty("os.name");

			if (osName.equalsIgnoreCase("linux")) {
				classpath = " -cp " + EgInstallInfo.getInstallDir() 
						+ "/lib/eg_agent.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/eg_util.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-codec.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpclient.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-httpcore.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/commons-logging.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/mail.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/adal4j.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/commons-lang.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/nimbus-jose-jwt.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/oauth2-oidc-sdk.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/content-type.jar:" + EgInstallInfo.getInstallDir()
						+ "/lib/Azure/msal4j.jar";
			}
			
			// JVM options that suppress crash and heap dump files of the child process
			String jreVersion = System.getProperty("java.version");
			
			String jcorOption = "";
			if (jreVersion.compareTo("10.0") > 0) {
				jcorOption = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if (os != null && os.toLowerCase().indexOf("win") >= 0) {
					jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			} else if (jreVersion.compareTo("1.7") > 0) {
				jcorOption = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			String strJava = EgInstallInfo.getInstallDir() + "/jre/bin/java ";
			String command = "";
			if(isProxyEnabled) {
				// Positional order is tenant, client, scope, signatureValue, then the proxy values
				// when enabled.
				command =  strJava + jcorOption +classpath + " GetAccessTokenForLogAnalytics  " + tenant_id + " " + client_id + " " + scope + " "+ signatureValue + " " + strProxyHost + " " + strProxyPort + " " + strProxyUser;
			}else{
				command =  strJava + jcorOption +classpath + " GetAccessTokenForLogAnalytics  " + tenant_id + " " + client_id + " " + scope + " "+ signatureValue ;
			}	


			EgUtilities utilObj = EgUtilities.createInstance();

			// The timeout is 80 percent of measurePeriod, cast to long after the multiply: 300
			// gives 240, and 7 gives 5 because 5.6 is truncated.
			ArrayList outputLinesList = utilObj.getExecOutputLines(command,(long) (0.8 * measurePeriod), "GetAccessTokenForLogAnalytics", false, "CLIENT_SECRET", client_pwd, "PROXY_PASSWORD", strProxyPass);

			if(outputLinesList != null && outputLinesList.size() >= 2) {
				ArrayList normalLines = (ArrayList)outputLinesList.get(0);
				ArrayList errorLines = (ArrayList)outputLinesList.get(1);

				//Parse error lines first
				if(errorLines != null && errorLines.size()>0){
					int errCnt = errorLines.size();
					for(int i=0;i<errCnt;i++){
						String methodName = "GetAccessTokenForLogAnalytics";
						String errorLine = (String)errorLines.get(i);
						if(errorLine == null) continue;
						if(errorLine.trim().length() == 0) continue;

						errorLine = errorLine.trim();

						//Ignore SLF4J and instance discovery messages
						if(errorLine.indexOf("SLF4J:") > -1) continue;
						if(errorLine.indexOf("Instance discovery was successful") > -1) continue;
						
						//Log all error lines
						logToErrorFile("ERROR","[AzureARMTestBase "+methodName+"]",errorLine);
					}
				}

				//Parse normal output lines
				int cnt = normalLines.size();
				for(int i=0;i<cnt;i++){
					String normalLine = (String)normalLines.get(i);
					if(normalLine == null) continue;
					if(normalLine.length() == 0) continue;

					normalLine = normalLine.trim();

					if(normalLine.startsWith("AccessToken error message:")){
						String errMsg = normalLine.substring(normalLine.indexOf(":")+1);
						//Log the error message
						logToErrorFile("ERROR","[AzureARMTestBase GetAccessTokenForLogAnalytics]",errMsg);
					}else if(normalLine.startsWith("AccessToken:")){
						AccessToken = normalLine.substring(normalLine.indexOf(":")+1);
						//Return the accessToken
						return AccessToken;
					}
				}
			}
		}catch(Exception e){
		// As in getAccessTokenForAAD, the exception is only printed, and the empty token is
		// returned.
		e.printStackTrace();
		}
		return AccessToken;
	}

	/**
	 * It would install an SSL socket factory backed by the platform's default trust managers
	 */
	public void installSSL(){

		// Holding the shared static lock keeps two instances from replacing the JVM-wide default
		// factory at the same moment.
		synchronized(sync){		
			try{
				EgSSL eg=EgSSL.getInstance();

				eg.enableSSL();

				SSLSocketFactory oldFactory =
						(SSLSocketFactory)SSLSocketFactory.getDefault();

				// Passing null arrays to SSLContext.init makes JSSE fall back to its default key
				// and trust managers.
				KeyManager km[]=null;
				TrustManager tm[] = null;

				SSLContext ctx = SSLContext.getInstance("SSL");
				// A fresh SecureRandom seeds this context on every call; each call builds a new
				// context rather than reusing one.
				ctx.init( km, tm, new SecureRandom() );

				SSLSocketFactory factory = ctx.getSocketFactory();

				// This replaces the default for the whole JVM, so every HttpsURLConnection opened
				// afterwards without its own factory uses this context.
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);

			}catch(Exception e){
				String strErr = com.eg.EgInstallInfo.getStackTraceAsString(e);
				// Any failure, such as an unavailable protocol, is logged, and the previous
				// default factory stays in place.
				logToErrorFile("ERROR", entity, strErr);
			}
		}

	}

	/**
	 * Splits on every occurrence of a literal substring, not on single delimiter characters, and
	 * trims each piece; empty pieces are kept.
	 */
	public ArrayList myTokenizer(String strTokenize,String strKey){

		// Null or empty input returns a new empty list instead of a list holding one empty string.
		if(strTokenize==null||strTokenize.length()==0) return new ArrayList();

		ArrayList list=new ArrayList();
		StringTokenizer tokenizer=null;

		int index,start=0;

		try{
			// A null key throws inside the try, so the exception is printed and the still-empty
			// list is returned.
			index=strTokenize.indexOf(strKey);

			// Example: "a ## b##" with key "##" finds index 2 and adds "a", jumps start to 4,
			// finds index 6 and adds "b", then start 8 finds nothing.
			while(index>=0){
				list.add(strTokenize.substring(start,index).trim());
				start=index+strKey.length();
				index=strTokenize.indexOf(strKey,start);
			}
			// The tail after the last key is always added, here the empty string from position 8,
			// so the example returns "a", "b" and "".
			list.add(strTokenize.substring(start).trim());

		}catch(Exception e){
			e.printStackTrace();
		}

		return list;
	}

	public long getTokenRefreshPeriod(){
		// Default used when the ini file has no usable AzureTokenRefreshPeriod entry.
		long tokenRefreshPeriod = 300000;   
		try{

			IniFile objIniFile = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/eg_tests.ini");
			String tokPeriod = objIniFile.getValue("AGENT_SETTINGS","AzureTokenRefreshPeriod");

				if(tokPeriod!=null&&tokPeriod.trim().length()>0){
					// A non-numeric value throws NumberFormatException, which is caught below,
					// leaving the default and skipping the timeout setting.
					tokenRefreshPeriod = Long.parseLong(tokPeriod.trim());
					// Only positive values are scaled: 2 becomes 600000, while 0 or a negative
					// number is returned unchanged.
					if(tokenRefreshPeriod>0){
						tokenRefreshPeriod = tokenRefreshPeriod*300000;   
					}
				}
				
				String azureAPIPeriod = objIniFile.getValue("AGENT_SETTINGS","AzureAPITimeOutFrequency");
				if (azureAPIPeriod != null && azureAPIPeriod.trim().length() > 0) {
					// Overwrites the static timeout shared by all instances; a non-numeric value
					// leaves both it and the refresh period already computed above as they were.
					AzureAPITimeOut = Integer.parseInt(azureAPIPeriod.trim());
				}

		}catch(Exception eIO){
			// Read and parse failures are logged under the entity tag, and the method still
			// returns whatever period was reached.
			String strErr = com.eg.EgInstallInfo.getStackTraceAsString(eIO);
			logToErrorFile("ERROR", entity, strErr);
		}
		return tokenRefreshPeriod;
	}
}
