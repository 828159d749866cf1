/*
 * Checks tenant and client credentials by starting a separate Java process that runs
 * GetAccessToken. The constructor reads "-name:value" arguments, including optional proxy
 * settings, and then calls validate. validate asks getAccessToken for a token. getAccessToken
 * builds the java command line and passes the client secret and proxy password to the exec helper
 * as named values, not as command arguments. It reads the token from standard output and maps
 * standard error to a readable message. validate records "caption$#$OK" or "caption$#$Failed -
 * message" entries, which getValidationMsgs returns.
 */
import com.eg.EgInstallInfo;
import com.eg.EgCrypt;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class MSAzureValidator extends EgServerValidator{

	private String tenantID = "", clientID = "", clientPassword = "";
	private String accessToken = "", message= "";
	
	private ArrayList validationMsgs = new ArrayList();
	/**
	 * Shared static table; each construction puts the same keys again, so values are overwritten
	 * rather than added.
	 */
	public static Hashtable URL_percent_encoding = new Hashtable();

	public static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	public static com.eg.EgConfigInfo configInfo = new com.eg.EgConfigInfo("agent");
	public static final String defaultApiVersion = "2015-01-01";
	public static final String webAppProviderDefaultVersion = "2016-08-01";
	public static final String webAppProvider = "Microsoft.Web/sites";

	//proxy parameters 
	private String strProxyHost = "", strProxyPort = "";
	private String strProxyUser = "", strProxyPass = "";

	public MSAzureValidator(String[] args, Boolean check) {
		super(args);
		URL_percent_encoding.put(" ", "%20");
		URL_percent_encoding.put("[", "%5B");
		URL_percent_encoding.put("]", "%5D");
		URL_percent_encoding.put("^", "%5E");
		URL_percent_encoding.put("<", "%3C");
		URL_percent_encoding.put(">", "%3E");
		URL_percent_encoding.put("{", "%7B");
		URL_percent_encoding.put("}", "%7D");
		URL_percent_encoding.put("`", "%80");
		URL_percent_encoding.put("|", "%7C");

		if(args !=  null && args.length > 0) {
			
			for(int i = 0; i < args.length; i++) {
				
				String param = args[i];
				
				// Each argument is split at its first colon, so "-tenant_id:abc" gives name
				// "-tenant_id" and value "abc". Any later colons stay in the value.
				String paramStr = param.substring(0, param.indexOf(":"));
				String value = param.substring(param.indexOf(":") + 1 );
				
				if(paramStr != null) {
					
					paramStr = paramStr.trim();
					
					if(paramStr.equalsIgnoreCase("-tenant_id")) {
						this.tenantID = value;
					} else if(paramStr.equalsIgnoreCase("-client_id")) {
						this.clientID = value;
					} else if(paramStr.equalsIgnoreCase("-client_password") || paramStr.equalsIgnoreCase("-client_pwd")) {
						if(value != null && value.trim().length() != 0) {
							// The password is decrypted, any text from "~EG~" onward is dropped,
							// and the rest is encrypted again before it is stored.
							value = EgCrypt.decrypt(value);
							int idx = value.indexOf("~EG~");
							if(idx != -1)
								value = value.substring(0, idx);				     
							this.clientPassword = EgCrypt.encrypt(value);
						}
					}
					
					// Proxy settings are read only when more than three arguments were given; a
					// blank value is stored as "none".
					if(args.length > 3) {
						if(paramStr.equalsIgnoreCase("-proxyHost")) {
							if(value == null || value.trim().length() == 0) {
								value = "none";
							}
							this.strProxyHost = value;
						} else if(paramStr.equalsIgnoreCase("-proxyPort")) {
							if(value == null || value.trim().length() == 0) {
								value = "none";
							}
							this.strProxyPort = value;
						} else if(paramStr.equalsIgnoreCase("-proxyUsername")) {
							if(value == null || value.trim().length() == 0) {
								value = "none";
							}
							this.strProxyUser = value;
						} else if(paramStr.equalsIgnoreCase("-proxyPassword")) {
							if(value == null || value.trim().length() == 0) {
								value = "none";
							}
							// When a blank proxy password was replaced by "none" above, decryption
							// is skipped; otherwise the value is decrypted and cut at "~EG~" like
							// the client password.
							if(value != "none") {
								value = EgCrypt.decrypt(value);
					            int idx = value.indexOf("~EG~");
					            if(idx != -1)
					               value = value.substring(0, idx);
							}
							this.strProxyPass = value;
						} 
					}
				}
			}  
		}
		System.out.println("[MSAzureValidator] tenantID "+tenantID+" clientID "+clientID+" clientPassword : ****"+" strProxyHost : "+strProxyHost+" strProxyPort : "+strProxyPort+" strProxyUser : "+strProxyUser+" strProxyPass : ****");
		this.validationMsgs = new ArrayList();  
		validate();
	}
	
	public void validate() {

		String testCaptionValid = "MS Azure Credentials Validation";
		String testResultDel = "$#$";
		String testMsgOk = "OK";
		String testMsgFailed = "Failed";
		
		try {
			
			boolean isValidCredential = false;
			
			// A blank or null token counts as failed credentials. The reason comes from the
			// message that getAccessToken set from standard error.
			accessToken = getAccessToken(tenantID, clientID, clientPassword);
			
			if(accessToken != null && accessToken.trim().length() > 0) {
				isValidCredential = true;
			}
			
			if(isValidCredential == false) {
				// For example "MS Azure Credentials Validation$#$Failed - Client ID is invalid";
				// if no reason was found the text ends with " - ".
				this.validationMsgs.add(testCaptionValid + testResultDel + testMsgFailed + " - " + this.message);
				return;
			} else {
				this.validationMsgs.add(testCaptionValid + testResultDel + testMsgOk);

				//If Azure credential is valid
				this.validationMsgs.add("Tenant ID" + testResultDel + testMsgOk);
				this.validationMsgs.add("Client ID" + testResultDel + testMsgOk);
				this.validationMsgs.add("Client Password" + testResultDel + testMsgOk);
				System.out.println(" validate() validationMsgs "+validationMsgs);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getAccessToken(String tenant_Id, String Client_id, String Client_Password) {
		
		String accessToken = "";
		
		try {
			// The default classpath is quoted and separated by ";". On Linux it is rebuilt
			// unquoted with ":" separators and a shorter jar list.
			String classpaths = " -cp \""+EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar;"+EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar;"+EgInstallInfo.getInstallDir()+"/lib/eg_util.jar;"+EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar;"+EgInstallInfo.getInstallDir()+"/lib/commons-httpclient.jar;"+EgInstallInfo.getInstallDir()+"/lib/commons-httpcore.jar;"+EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar;"+EgInstallInfo.getInstallDir()+"/lib/mail.jar;"+EgInstallInfo.getInstallDir()+"/lib/gson.jar;"+EgInstallInfo.getInstallDir()+"/agent/lib/json-smart.jar;"+EgInstallInfo.getInstallDir()+"/agent/lib/slf4j-api.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/adal4j.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/commons-lang.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/oauth2-oidc-sdk.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/content-type.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/nimbus-jose-jwt.jar;"+EgInstallInfo.getInstallDir()+"/lib/Azure/msal4j.jar\"";
			String osName = System.getProperty("os.name");
			if (osName.equalsIgnoreCase("linux")) {
				classpaths = " -cp "+EgInstallInfo.getInstallDir()+"/lib/eg_agent.jar:"+EgInstallInfo.getInstallDir()+"/lib/eg_helper.jar:"+EgInstallInfo.getInstallDir()+"/lib/eg_util.jar:"+EgInstallInfo.getInstallDir()+"/lib/commons-codec.jar:"+EgInstallInfo.getInstallDir()+"/lib/commons-httpclient.jar:"+EgInstallInfo.getInstallDir()+"/lib/commons-httpcore.jar:"+EgInstallInfo.getInstallDir()+"/lib/commons-logging.jar:"+EgInstallInfo.getInstallDir()+"/lib/mail.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/adal4j.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/commons-lang.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/nimbus-jose-jwt.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/oauth2-oidc-sdk.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/content-type.jar:"+EgInstallInfo.getInstallDir()+"/lib/Azure/msal4j.jar";
			}
			String val = System.getProperty("java.version");
			String heapVar = "";
			// The version strings are compared as text. "11.0.2" and "17.0.1" sort after "10.0",
			// while "1.8.0_202" does not, because "." sorts before "0"; it then matches the second
			// test, since it sorts after "1.7".
			if(val.compareTo("10.0") > 0){
				heapVar = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash";
				if(osName !=null && osName.toLowerCase().indexOf("win")>=0) {
					heapVar = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateCoredumpOnCrash";
				}
			}else if(val.compareTo("1.7") > 0){
				heapVar = "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL -XX:-CreateMinidumpOnCrash";
			}
			
			String classname =EgInstallInfo.getInstallDir()+"/jre/bin/java " + heapVar;
			String cmd = "";
			// Proxy host, port and user are added to the command only when both host and port are
			// set and not "none"; the proxy password is never part of the command text.
			if(this.strProxyHost != null && this.strProxyHost.trim().length() > 0 && !this.strProxyHost.equalsIgnoreCase("none") && this.strProxyPort != null && this.strProxyPort.trim().length() > 0 && !this.strProxyPort.equalsIgnoreCase("none")) {
				cmd = classname + classpaths + " GetAccessToken  " + tenant_Id + " " + Client_id + " " + this.strProxyHost + " " + this.strProxyPort + " " + this.strProxyUser;
			} else{
				cmd = classname + classpaths + " GetAccessToken  " + tenant_Id + " " + Client_id;
			}

			EgUtilities eu = EgUtilities.createInstance();
			
			System.out.println("[MSAzureValidator] [getAccessToken] Get ExecOutputLine start time =>" + new Date());
			// The secret values go to the helper under the names CLIENT_SECRET and PROXY_PASSWORD
			// alongside the command, so they do not appear in the command string.
			ArrayList returnStringList = eu.getExecOutputLines(cmd, 0, "GetAccessToken", false, "CLIENT_SECRET", Client_Password, "PROXY_PASSWORD", this.strProxyPass);
			System.out.println("[MSAzureValidator] [getAccessToken] Get ExecOutputLine end time =>" + new Date());
			
			// stdout carries the access token, so only the number of output lists is logged
			System.out.println("[MSAzureValidator] [getAccessToken] output lists of command --->" + (returnStringList == null ? 0 : returnStringList.size()));
			//100001 20:56:48,428 [main] ERROR com.microsoft.aad.adal4j.AdalErrorAccount  - Client credential does not have proper permission
			//com.microsoft.aad.adal4j.AuthenticationException: Client credential does not have proper permission
			//at com.microsoft.aad.adal4j.AdalErrorAccount.throwClientCredentialPermissionError(AdalErrorAccount.java:71)
			//com.microsoft.aad.adal4j.AuthenticationException: null
			if (returnStringList == null || returnStringList.size() < 2)
				return accessToken;
			// Index 0 holds standard-output lines and index 1 holds standard-error lines; fewer
			// than two lists means no token.
			ArrayList outPutList = (ArrayList) returnStringList.get(0); // stdout
			ArrayList errPutList = (ArrayList) returnStringList.get(1); // stderror
			
			// Standard error only sets message. A token found in standard output later still makes
			// validate report success.
			if(errPutList != null && errPutList.size()>0){
				String errMsg = "Unable to validate. Something went wrong!!";
				int errSize = errPutList.size();
				for(int k=0;k<errSize;k++) {
					String errLine = (String) errPutList.get(k);
					if (errLine == null || errLine.trim().length() == 0)
						continue;
					errLine = errLine.trim();
					// SLF4J logger warnings are skipped, so they never set the message.
					if (!errLine.trim().equals("") && (errLine.indexOf("SLF4J:") > -1) )
						continue;
					//SLF4J: Failed to load class "org.slf4j.impl.StaticLoggerBinder".
					//SLF4J: Defaulting to no-operation (NOP) logger implementation
					//SLF4J: See http://www.slf4j.org/codes.html#StaticLoggerBinder for further details.
					String errLines = "";
					String errKey = "\"error\":";
					// A line holding "error":"invalid_client", "error_description"... is cut at
					// the first ", " to "error":"invalid_client", which selects "Client password
					// is invalid".
					if (errLine.indexOf(errKey) > -1) {
						int errIdx = errLine.indexOf(errKey);
						if(errIdx > -1) {
							errLines = errLine.substring(errIdx);
							int commaIdx = errLines.indexOf(", ");
							if(commaIdx > -1)
								errLines = errLines.substring(0, commaIdx);
						}
						//"error":"invalid_request","error_description"
						//"error":"invalid_client","error_description"
						//"error":"unauthorized_client","error_description"
					}
					
					
					// Any line with an error key sets the message and ends the scan, with unknown
					// codes giving the generic text.
					if (errLines != null && errLines.trim().length() > 0) {
						errLines = errLines.trim();
						if (errLines.indexOf("invalid_request") > -1) {
							this.message = "Tenant ID is invalid";
							break;
						} else if (errLines.indexOf("invalid_client") > -1) {
							this.message= "Client password is invalid";
							break;
						} else if (errLines.indexOf("unauthorized_client") > -1) {
							this.message = "Client ID is invalid";
							break;
						} else {
							this.message = errMsg;
							break;
						}
					} else {
						// A line without an error key sets the generic text but does not stop the
						// scan. Later lines may replace it, unless this one reports an unknown
						// host or refused connection.
						this.message = errMsg; 
						if (errLine.indexOf("java.net.UnknownHostException:") > -1 ||
								errLine.indexOf("java.net.ConnectException:") > -1) {
							//java.net.UnknownHostException: management.azure.com
							//java.net.ConnectException: Connection refused: connect
							this.message = "Reasons : Internet may not be available (OR) Unable to connect the URL " +
									"https://management.azure.com";
							break;
						}
					}
				}
			}
			
			// No standard output means an empty token, whatever standard error said.
			if (outPutList == null || outPutList.size() == 0)
				return accessToken;
			int outSize = outPutList.size();
			for(int i = 0;i<outSize;i++) {
				String line = (String) outPutList.get(i);
				if (line == null || line.trim().length() == 0)
					continue;
				line = line.trim();
				if (!line.trim().equals("") && line.startsWith("AccessToken:") ) {
					// Takes everything after the first colon of the first "AccessToken:" line; the
					// line was trimmed but the part after the colon is not.
					accessToken = line.substring((line.indexOf(":")+1));
					break;
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// Logs only whether a token was obtained, not the token itself.
		System.out.println("accessToken received : "+(accessToken != null && accessToken.trim().length() > 0));
		return accessToken;
	}

	public ArrayList getValidationMsgs() {
		return this.validationMsgs;
	}

	public static void main(String[] args) {
		// Construction runs the whole validation; the returned message list is not used here.
		new MSAzureValidator(args, new Boolean(true)).getValidationMsgs();
	}
}
