/*
 * Builds the command lines an agent uses to collect data from guest machines, and returns them as
 * strings or CommandInfo objects for callers to use. getCommand wraps a probe command for remote
 * execution, choosing by the guest's OS code between an SSH client form and a Windows form; the
 * Windows form depends on whether the agent itself runs on Windows and on the guest's insideView
 * value. The many get...Command methods choose the probe itself from the same OS code and
 * insideView value, and the ...ForLocalhost variants point at full paths under
 * VmConstants.EG_LIB_DIR/vmgfiles/win. Values placed inside double-quoted shell arguments go
 * through escapeForShell or checkSpecialCharacters, both keyed on the static isWindows flag
 * computed once at class load. getVmInfo is the one method that writes shared state: it fills
 * VmInfo.strVmGuestsScriptFile when that field is empty.
 */
import com.eg.EgInstallInfo;
import java.io.File;

public class VmCommands {
	/**
	 * Read once when the class loads. It must stay above isWindows, because static fields
	 * initialise in textual order and isWindows reads this value.
	 */
	public static String os = System.getProperty("os.name");
	/**
	 * True when the lower-cased os.name contains "win". For example "Windows Server" gives true
	 * and "Linux" gives false. escapeForShell and executeCommandRemotelyOnWindows branch on this
	 * flag, so when the agent runs on Windows all shell escaping is skipped.
	 */
	public static boolean isWindows = (os.toLowerCase().indexOf("win") >= 0);
	
	/**
	 * Calls two builders with the literal values below and prints the strings they return; nothing
	 * is executed. The second call passes "exe", so on a Windows agent it takes the branch that
	 * reads the install directory, and on any other agent it takes the escaped, double-quoted
	 * form.
	 */
	public static void main (String [] args) {
		String strDomain = "";
		String strUser = "";
		String strPassword = "";
		String strScope = "";
		String strCmd = "";
		
		strUser = "xxxx";
		strPassword = "xxx";
		strScope = "xxxxx";
		strCmd = getVmNameAndIp (strUser, strPassword, strScope);

		System.out.println ("getVmNameAndIp=" + strCmd);
		
		strUser = "xxx";
		strPassword = "xxxx";
		strScope = "xxxx";
		strDomain = "xxx";
		strCmd = "ipconfig /all";
		// The result depends on the host the demo runs on, because executeCommandRemotelyOnWindows
		// first tests isWindows and only then looks at the "exe" argument.
		strCmd = executeCommandRemotelyOnWindows (strDomain, strUser, strPassword, strScope, strCmd, "exe");
		System.out.println ("getVmNameAndIp=" + strCmd);
	}
	
	/**
	 * Evaluated once during class initialisation by appending "/lib" to the install directory. For
	 * example, an install directory of /opt/agent gives /opt/agent/lib. getVmInfo builds its
	 * script path from this value, so a later change to the install directory is not seen.
	 */
	private static String strLibDirectory = EgInstallInfo.getInstallDir()+"/lib";
	
	/**
	 * Returns either a command line that runs the guest-info script, or the literal marker
	 * "getinfo.class" when the shared setting names the Java form. As a side effect it fills
	 * VmInfo.strVmGuestsScriptFile when that field is empty.
	 */
	public static String getVmInfo () {
		String getInfoStr = "getinfo.sh";
		String strCmd = "";

		// An empty setting is replaced with the shell script name and written back to the shared
		// VmInfo field. From then on every later call, and any other reader of that field, sees
		// getinfo.sh.
		if (VmInfo.strVmGuestsScriptFile.length() == 0) {
			VmInfo.strVmGuestsScriptFile = getInfoStr;
		} else if (VmInfo.strVmGuestsScriptFile.equalsIgnoreCase ("getinfo.class") ||
				VmInfo.strVmGuestsScriptFile.equalsIgnoreCase ("getinfo.java")) {
			// Either Java name, matched case-insensitively, returns this fixed marker instead of a
			// path. The result is then not a runnable command line.
			return "getinfo.class";
		}
		
		// Any other setting is treated as a file name under lib/vmgfiles and is prefixed with
		// ESXInfo.getSudoCmd() and a space. For example, getinfo.sh with strLibDirectory
		// /opt/agent/lib gives "<prefix> /opt/agent/lib/vmgfiles/getinfo.sh".
		strCmd = ESXInfo.getSudoCmd() + " " + strLibDirectory + "/vmgfiles"+ "/" +
			VmInfo.strVmGuestsScriptFile;

		return strCmd;
	}

	/**
	 * Builds, but does not run, a command line for a fixed binary under /usr/sbin. The host, user
	 * and password are each wrapped in double quotes and escaped for the shell when the agent is
	 * not on Windows.
	 */
	public static String getVmNameAndIp (String strHost, String strUser, String strPassword) {

		// Example on a non-Windows agent: host h1, user u and password a$b give -h "h1" -u "u" -p
		// "a\$b" -s Any. The backslash keeps the shell from expanding $b inside the double quotes.
		String strCmd = "/usr/sbin/vcbVmName" + " -h " + "\"" + escapeForShell (strHost) + "\"" + 
			" -u " + "\"" + escapeForShell (strUser) + "\"" + " -p " + "\"" + escapeForShell (strPassword) + "\"" + " -s Any";

		return strCmd;
	}

	// Escapes characters that are special inside a double-quoted shell string
	private static String checkSpecialCharacters (String in_str) {
		StringBuffer sb = null;

		// The escaping works on a mutable copy. A null in_str throws NullPointerException here,
		// which is why escapeForShell checks for null before calling this method.
		sb = new StringBuffer (in_str);
		int strlen = sb.length();

		// The bound is re-read on every pass because each insertion makes the buffer one character
		// longer.
		for (int i = 0; i < sb.length(); i++) {
			char ch = sb.charAt (i);
			if (ch == '$' ||  ch == '\\' || ch == '`' || ch == '"') {
				// Inserting the backslash shifts the special character to index i+1. The i++
				// below, together with the loop's own increment, steps past it so it is not
				// escaped a second time. Example: a$b"c becomes a\$b\"c. At the $, i moves from 1
				// to 2 and then the loop moves it to 3.
				sb = sb.insert (i,'\\');
				i++;
			}
		}
		
		return sb.toString();
	}

	// Escapes a value placed inside a double-quoted shell string on non-Windows hosts
	private static String escapeForShell (String in_str) {
		// Null values pass through untouched, so callers can build strings from optional fields
		// without an exception. A Windows agent also gets the text exactly as given.
		if (in_str == null || isWindows) {
			return in_str;
		}
		return checkSpecialCharacters (in_str);
	}
	
	public static String executeCommandRemotelyOnWindows (String strDomain, String strUser, String strPassword, 
			String strScope, String strCmd, String insideView) {
		String strFinalCmd = "";
		String strBinDir = "";
		String strModPwd = "";

		// Returns early so that no command is ever built against an unset or wildcard address.
		if (strScope == null || strScope.equals ("0.0.0.0")) {
			return "";
		}
		
		//Replace " in password string with \"
		strModPwd = findAndReplaceString (strPassword, "\"", "\\\"");
		
		if (!strScope.equals ("0.0.0.0"))
		{
			// On a non-Windows agent, the escaped raw password below replaces the quote-replaced
			// value computed above. checkSpecialCharacters already escapes double quotes, along
			// with $, backslash and backtick.
			if (!isWindows) {
				// The user and password are escaped separately and then joined as user%password,
				// so the joined text sits inside a single double-quoted -U argument. The same pair
				// is repeated for --runas.
				strUser = checkSpecialCharacters (strUser);
				strModPwd = checkSpecialCharacters (strPassword);
				//on Linux
				if (strDomain == null || strDomain.length() == 0) {	
					strFinalCmd = VmConstants.EG_VMGFILES_DIR_PATH + "/winexe -U " + "\"" + strUser + "%" + strModPwd  + "\"" + " --runas " 
						+ "\"" + strUser + "%" + strModPwd  + "\"" + " \"//" + checkSpecialCharacters (strScope) + "\" " + "\"" + strCmd + "\"";
				} else {
					// With a domain, the escaped domain is prepended with a slash, giving -U
					// "CORP/bob%p\$1" for domain CORP.
					String strModDomain = checkSpecialCharacters (strDomain);
					strFinalCmd = VmConstants.EG_VMGFILES_DIR_PATH + "/winexe -U " + "\"" + strModDomain + "/" + strUser + "%" + strModPwd  + "\"" + " --runas " 
						+ "\"" + strModDomain + "/" + strUser + "%" + strModPwd  + "\"" + " \"//" + checkSpecialCharacters (strScope) + "\" " + "\"" + strCmd + "\"";
				}
			} else if (insideView.equalsIgnoreCase ("exe")) {
				//When Agent is installed on Windows and is talking to remote VM's 
				strBinDir = EgInstallInfo.getInstallDir();
				//Replace / with \ of install dir 
				strBinDir = strBinDir.replace ('/', '\\');
				// A backslash is appended only when it is missing. "C:/agent" becomes "C:\agent"
				// after the replace above, then "C:\agent\", then "C:\agent\bin". An input already
				// ending in a separator is used as it is.
				if (!strBinDir.endsWith ("\\") && !strBinDir.endsWith ("/")) {
					strBinDir = strBinDir + "\\";
				}
				strBinDir = strBinDir + "bin";

				// A null insideView would already have thrown NullPointerException in the
				// equalsIgnoreCase test that selected this branch.
				String strUserWinCmd = strCmd;
				
				// Commands written relative to the eg folder, as "eg/..." or "eg\...", get "..\"
				// prepended. For example, "eg\VmgSystemTest" becomes "..\eg\VmgSystemTest". The
				// eg\ form is the one that the exe-view builders in this class produce.
				if (strUserWinCmd.startsWith ("eg/") || strUserWinCmd.startsWith ("eg\\")) {
					strUserWinCmd = "..\\" + strCmd;
				}
				
				// Only the first token, up to the first space, has / turned into \; the arguments
				// keep their slashes. Example: "..\eg/tool -a x/y" becomes "..\eg\tool -a x/y". A
				// command with no space keeps any forward slashes it has.
				int spacePos = strUserWinCmd.indexOf (' ');
				if (spacePos >= 0) {
					String cmdWithoutParam = strUserWinCmd.substring (0, spacePos);
					String param = strUserWinCmd.substring (spacePos+1);
					String cmdWithoutParamWinDir = cmdWithoutParam.replace ('/', '\\');
					strUserWinCmd = cmdWithoutParamWinDir + " " + param;
				}
				
				// Now encrypt
				strModPwd = com.eg.EgCrypt.oldencrypt (strModPwd);
				
				if (strDomain == null || strDomain.length() == 0) {	
					strFinalCmd = "cmd /c " + strBinDir + "\\" + "eGRemote" + " \\\\" + strScope + " /user:" + "\"none\\" + strUser + "\"" +
						" /pwd:" + "\"" + strModPwd + "\"" + " /R" +
						" /T:" + EgMainAgent.eGRemoteTimeout+ " \"" + strUserWinCmd + "\"";
				} else {
					strFinalCmd = "cmd /c " + strBinDir + "\\" + "eGRemote" + " \\\\" + strScope + " /user:" + "\"" + strDomain + "\\" + strUser +"\"" +
						" /pwd:" + "\"" + strModPwd + "\"" + " /R" +
						" /T:" + EgMainAgent.eGRemoteTimeout+ " \"" + strUserWinCmd + "\"";
				}
			} else {
				//When agent is installed on Windows and is talking to local VM.
				strFinalCmd = strCmd;
			}
		}
		return strFinalCmd;
	}
	
	/**
	 * Builds an SSH command line for the vmgfiles client binary. The port comes first, then the
	 * password, the quoted user@host and finally the quoted command. strCmd is not escaped, so it
	 * must already be valid inside double quotes.
	 */
	public static String executeCommandRemotelyOnLinux (int nSSHPort, String strDomain, String strUser, String strPassword, 
			String strScope, String strCmd) {
		String strFinalCmd = "";
		
		strFinalCmd = VmConstants.EG_VMGFILES_DIR_PATH + "/plink -ssh -P " + nSSHPort + " -pw " + "\"" + escapeForShell (strPassword) + "\"" + " " 
			+ "\"" + escapeForShell (strUser) + "@" + escapeForShell (strScope) + "\"" + " "
		+ "\"" + strCmd + "\"";

		return strFinalCmd;
	}

	/**
	 * Produces exactly the same string as executeCommandRemotelyOnLinux for the same arguments.
	 * getCommand sends OS code 4 here and code 1 there.
	 */
	public static String executeCommandRemotelyOnAix (int nSSHPort, String strDomain, String strUser, String strPassword, 
			String strScope, String strCmd) {
		String strFinalCmd = "";
		
		strFinalCmd = VmConstants.EG_VMGFILES_DIR_PATH + "/plink -ssh -P " + nSSHPort + " -pw " + "\"" + escapeForShell (strPassword) + "\"" 
		+ " " + "\"" + escapeForShell (strUser) + "@" + escapeForShell (strScope) + "\"" + " "
			+ "\"" + strCmd + "\"";

		return strFinalCmd;
	}
	
	/**
	 * Chooses the remote wrapper from the guest's OS code. Code 0 goes through
	 * executeCommandRemotelyOnWindows, code 4 through the Aix builder, and every other code
	 * through the Linux builder. The guest's IP address is the scope and its SSH port is the port.
	 */
	public static String getCommand (VmGuest vm, String strCommand) {
		String strFinalCmd = "";
		
		// The debug line includes the full command text, so whatever the command contains appears
		// on standard output when debugging is enabled.
		if (VmConstants.isDebugEnabled())
			System.out.println ("[VmCommands][" + vm.getVmName() + "][IpAddresses=" 
				+ vm.getIpAddresses ()  + "][command=" + strCommand +  "]");

		if (vm.isOperatingSystem (0)) {
			strFinalCmd = executeCommandRemotelyOnWindows (vm.getDomain (), vm.getUser (), vm.getPassword (), 
					vm.getIpAddress(), strCommand, vm.getInsideView());
			// When getUseWin32 is set, every occurrence of the binary name is replaced with its
			// 32-suffixed name, including any occurrence inside the command text itself. The
			// indexOf guard skips the replace for results that never contain the name, such as the
			// pass-through form.
			if (vm.getUseWin32() && (strFinalCmd.indexOf ("eGRemote") >= 0))
				strFinalCmd = VmHelper.replaceAll (strFinalCmd, "eGRemote", "eGRemote32");
		} else if (vm.isOperatingSystem (1)) {
			strFinalCmd = executeCommandRemotelyOnLinux (vm.getSSHPort(), vm.getDomain (), vm.getUser (), vm.getPassword (), 
					vm.getIpAddress(), strCommand);
		} else if (vm.isOperatingSystem (4)) {
			// OS code 4 uses the Aix builder, whose output matches the Linux builder's output.
			strFinalCmd = executeCommandRemotelyOnAix (vm.getSSHPort(), vm.getDomain (), vm.getUser (), vm.getPassword (), 
					vm.getIpAddress(), strCommand);
			
		} else {
			
			// Any OS code not matched above, including 2, falls back to the SSH form used for code
			// 1.
			strFinalCmd = executeCommandRemotelyOnLinux (vm.getSSHPort(), vm.getDomain (), vm.getUser (), vm.getPassword (), 
					vm.getIpAddress(), strCommand);
		
		}
		return strFinalCmd;
	}
	
	/**
	 * Builds an SMB client call that connects to the guest's ADMIN$ share, changes into the local
	 * directory, creates and enters an eg folder on the share, uploads one file and quits. Whether
	 * a domain is present chooses between the user%password and the domain/user%password
	 * credential forms.
	 */
	public static String getCopyCommand (VmGuest vm, String strLocalDir, String strFile) {
		String strFinalCmd = "";
		String strRemoteScopeDir = "";
		String strRemoteScopeAdminShare = "";
		// The remote folder name is fixed and contains no special characters, so it is inserted
		// without escaping.
		strRemoteScopeDir = "eg";
		// The $ in the share name is escaped on non-Windows agents, becoming /ADMIN\$ inside the
		// double quotes, so the shell passes a literal $.
		strRemoteScopeAdminShare = "/ADMIN$";
		
		// A null and an empty domain are treated the same; both select the form without a domain
		// prefix.
		if (vm.getDomain() == null || vm.getDomain ().length () == 0) {
			strFinalCmd = "smbclient " + 
			"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
			"-U " + "\"" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
			"-c " + "\"lcd " + escapeForShell (strLocalDir) + "; " + "mkdir " + strRemoteScopeDir + "; "
			+ "cd " + strRemoteScopeDir + ";" + "put " + escapeForShell (strFile) + 
			"; quit" + "\"";
		} else {
			// Same script as above, but with the credentials given as domain/user%password.
			strFinalCmd = "smbclient " + 
			"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
			"-U " + "\"" + escapeForShell (vm.getDomain ()) + "/" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
			"-c " + "\"lcd " + escapeForShell (strLocalDir) + "; " + "mkdir " + strRemoteScopeDir + "; "
			+ "cd " + strRemoteScopeDir + ";" + "put " + escapeForShell (strFile) + 
			"; quit" + "\"";
			
		}
		return strFinalCmd;
	}

	/**
	 * Builds an SMB client call that uploads every file in the local vmgfiles/win folder to the
	 * root of the guest's ADMIN$ share. Unlike getCopyCommand, it does not create or enter an eg
	 * folder.
	 */
	public static String getCopyAllFilesCommand (VmGuest vm) {
		String strFinalCmd = "";
		String strRemoteScopeAdminShare = "";
		// The local source folder always comes from VmConstants, so callers cannot choose which
		// directory is pushed.
		String strLocalDir = VmConstants.EG_VMGFILES_DIR_PATH + "/win";
		
		strRemoteScopeAdminShare = "/ADMIN$";

		if (vm.getDomain() == null || vm.getDomain ().length () == 0) {
			// prompt is issued before mput, so the multi-file upload does not stop to ask about
			// each file.
			strFinalCmd = "smbclient " + 
				"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
				"-U " + "\"" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
				"-c " + "\"lcd " + escapeForShell (strLocalDir) + "; prompt; mput *.*; " + "quit;\"";
		} else {
		    // Domain variant; only the -U argument differs from the branch above.
		    strFinalCmd = "smbclient " + 
			"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
			"-U " + "\"" + escapeForShell (vm.getDomain ()) + "/" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
			"-c " + "\"lcd " + escapeForShell (strLocalDir) + "; prompt; mput *.*; " + "quit;\"";
		}
		return strFinalCmd;
	}

	/**
	 * Builds an SMB client call that lists strDir on the guest's ADMIN$ share and quits. The
	 * caller reads the listing to see whether the path exists. strDir is escaped like the other
	 * values.
	 */
	public static String getFileCheckCommand (VmGuest vm, String strDir) {
		String strFinalCmd = "";
		String strRemoteScopeAdminShare = "";
		
		strRemoteScopeAdminShare = "/ADMIN$";

		if (vm.getDomain() == null || vm.getDomain ().length () == 0) {
			// With no domain, the credentials are user%password; the domain branch below adds
			// domain/ in front.
			strFinalCmd = "smbclient " + 
				"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
				"-U " + "\"" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
				"-c " + "\"dir " + escapeForShell (strDir) + "; quit\"";
		} else {
			strFinalCmd = "smbclient " + 
				"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
				"-U " + "\"" + escapeForShell (vm.getDomain ()) + "/" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
				"-c " + "\"dir " + escapeForShell (strDir) + "; quit\"";
		}
		return strFinalCmd;
	}
	
	/**
	 * Despite its name, the returned SMB client call only connects to the ADMIN$ share with the
	 * guest's credentials and quits; it runs no listing or query.
	 */
	public static String getOsName (VmGuest vm) {
		String strFinalCmd = "";
		String strRemoteScopeAdminShare = "";
		
		strRemoteScopeAdminShare = "/ADMIN$";

		if (vm.getDomain() == null || vm.getDomain ().length () == 0) {
			// The empty quit script still needs a successful authentication, so the command fails
			// when the credentials or the address are wrong.
			strFinalCmd = "smbclient " + 
				"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
				"-U " + "\"" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
				"-c " + "\"quit;\"";
		} else {
			strFinalCmd = "smbclient " + 
				"\"//" + escapeForShell (vm.getIpAddress()) + escapeForShell (strRemoteScopeAdminShare) + "\"" + " " + 
				"-U " + "\"" + escapeForShell (vm.getDomain ()) + "/" + escapeForShell (vm.getUser ()) + "%" + escapeForShell (vm.getPassword ()) + "\"" + " " +
				"-c " + "\"quit;\"";
		}
		return strFinalCmd;
	}
	
	/**
	 * Chooses the disk-activity probe by OS code. The Windows exe view points at a helper under
	 * eg\ and registers its file name for an availability check. Other Windows views get the bare
	 * executable name. Codes 1, 2 and 4 get their own iostat forms. Any other code gets a
	 * CommandInfo with no command set.
	 */
	public static CommandInfo getVmgDiskActivityTestCommand (VmGuest vm) {

		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				// The eg\ prefix is the form executeCommandRemotelyOnWindows rewrites to ..\eg\
				// for the exe view.
				cmdInfo.setCommand ("eg\\VmgDiskActivityTest");
				cmdInfo.setCommandFileName ("VmgDiskActivityTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgDiskActivityTest.exe");
			}
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				// Codes 1 and 2 get the same iostat text; only the exe view turns on the shell
				// flag for code 1.
				cmdInfo.setCommand ("iostat -x -d 3 2");
				cmdInfo.useShell (true);
			} else {
				String command = "iostat -x -d 3 2";
				cmdInfo.setCommand (command);
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("iostat -xdn 5 2");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			// Code 4 uses an absolute path to iostat and different options.
			cmdInfo.setCommand ("/usr/bin/iostat -d 1 2");
				cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 4 gets this second, per-disk iostat run. Every other code gets an empty
	 * CommandInfo.
	 */
	public static CommandInfo getVmgDiskActivityTestExtraCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/iostat -D 1 2");
				cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Counts processor lines from /proc/cpuinfo through a pipeline. Only OS code 1 gets a command,
	 * and only the exe view turns on the shell flag, even though the text contains pipes.
	 */
	public static CommandInfo getLinuxNumProcessors (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cat /proc/cpuinfo | grep processor | wc -l");
				cmdInfo.useShell (true);
			} else {
				String command = "cat /proc/cpuinfo | grep processor | wc -l";
				cmdInfo.setCommand (command);
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Chooses the disk-space probe. The Windows exe view runs a VBScript through cscript from
	 * ..\eg and registers the script name for an availability check. The other Windows views get
	 * the bare script name. Codes 1, 2 and 4 get their own df forms, and every remaining code
	 * falls back to df -k -l.
	 */
	public static CommandInfo getVmgDiskSpaceTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\eg_diskspace.vbs");
				cmdInfo.setCommandFileName ("eg_diskspace.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("eg_diskspace.vbs");
			}				
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				// The POSIX-format, local-only df form is used for code 1 in both views; only the
				// exe view adds the shell flag.
				cmdInfo.setCommand ("df -k -P -l");
				cmdInfo.useShell (true);
			} else {
				String command = "df -k -P -l";
				cmdInfo.setCommand (command);
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("df -k -l");
			cmdInfo.useShell (true);
		}else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/df -k");
				cmdInfo.useShell (true);
			} else {
				// This fallback covers every OS code not matched above, so unlike most builders
				// here this one never returns an empty CommandInfo.
				cmdInfo.setCommand ("df -k -l");
				cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	/**
	 * Only OS code 0 gets the alignment script. It is run through cscript from ..\eg in the exe
	 * view and given as the bare script name otherwise.
	 */
	public static CommandInfo getVmgDiskAlignTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\eg_diskalign.vbs");
				cmdInfo.setCommandFileName ("eg_diskalign.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("eg_diskalign.vbs");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the system-test helper. The exe view registers VmgSystemTest.exe for the
	 * availability check while the command omits the extension.
	 */
	public static CommandInfo getVmgSystemTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgSystemTest");
				cmdInfo.setCommandFileName ("VmgSystemTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgSystemTest.exe");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Every OS code gets "which mpstat". Only code 1 outside the exe view leaves the shell flag
	 * off.
	 */
	public static CommandInfo getVmgSystemTestCommand_Which_mpstat (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("which mpstat");
				cmdInfo.useShell (true);
			} else {
				String command = "which mpstat";
				cmdInfo.setCommand (command);
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("which mpstat");
			cmdInfo.useShell (true);
		} else {
			String command = "which mpstat";
			cmdInfo.setCommand (command);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The command is set for any OS code and has no path, for example "VmgSystemTest 5 2" for
	 * interval 5 and count 2.
	 */
	public static CommandInfo getVmgSystemTestLinuxCommand (VmGuest vm, int nInterval, int nCount) {
		CommandInfo cmdInfo = new CommandInfo();
		cmdInfo.setCommand ("VmgSystemTest " + nInterval + " " + nCount);
		return cmdInfo;
	}
	
	/**
	 * Builds vmstat with the interval and count appended, for example "vmstat 5 2". Code 4 uses
	 * /usr/bin/vmstat. Every code except code 1 outside the exe view gets the shell flag.
	 */
	public static CommandInfo getVmgSystemTestCommand_vmstat (VmGuest vm, int nInterval, int nCount) {
		CommandInfo cmdInfo = new CommandInfo();
		String strCommand = "vmstat" + " " 
			+ nInterval + " " + nCount;
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand (strCommand);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand (strCommand);
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand (strCommand);
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/vmstat"+ " " +  nInterval + " " + nCount);
			cmdInfo.useShell (true);
		} else {
			cmdInfo.setCommand (strCommand);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	/**
	 * Code 1 gets per-CPU output, for example "mpstat -P ALL 5 2" for interval 5 and count 2. Code
	 * 2 drops -P ALL, giving "mpstat 5 2". Every other code gets no command.
	 */
	public static CommandInfo getVmgSystemTestCommand_mpstat (VmGuest vm, int nInterval, int nCount) {
		CommandInfo cmdInfo = new CommandInfo();
		String strCommand = "mpstat -P ALL" + " " 
			+ nInterval + " " + nCount;

		if (vm.isOperatingSystem (1)) {	
			cmdInfo.setCommand (strCommand);
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (2)) {
			strCommand = "mpstat" + " " 
				+ nInterval + " " + nCount;
			cmdInfo.setCommand (strCommand);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	
	/**
	 * Code 2 uses /usr/sbin/swap -s. Every other code, including 0, gets the /proc/meminfo
	 * pipeline with the shell flag.
	 */
	public static CommandInfo getVmgSystemTestCommand_swap (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLinuxCommand = "cat /proc/meminfo | grep Swap";
		if (vm.isOperatingSystem (1)) {
			cmdInfo.setCommand (strLinuxCommand);
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/sbin/swap -s");
			cmdInfo.useShell (true);
		} else {
			cmdInfo.setCommand (strLinuxCommand);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Both branches set the same text, so every OS code gets "free -m" with the shell flag.
	 */
	public static CommandInfo getVmgSystemTestCommand_free (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLinuxCommand = "free -m";
		if (vm.isOperatingSystem (1)) {
			cmdInfo.setCommand (strLinuxCommand);
			cmdInfo.useShell (true);
		} else {
			cmdInfo.setCommand (strLinuxCommand);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Chooses the TCP statistics command. Codes 0 and 1 use the same text in both views and differ
	 * only in the shell flag. Codes 2 and 4 use their own option forms, and other codes get none.
	 */
	public static CommandInfo getVmgTcpTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("netstat /s");		// type netstat /s
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("netstat /s");	// type netstat /s 
			}			
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("netstat -s -t");			
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("netstat -s -t");
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("netstat -s -P tcp");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/netstat -s -p tcp");
			cmdInfo.useShell (true);
		}
		
		return cmdInfo;
	}

	/**
	 * Lists TCP connections numerically. Code 0 filters to TCP with -p TCP; codes 1, 2 and 4 use
	 * plain netstat -n, with an absolute path for code 4.
	 */
	public static CommandInfo getVmgTcpTestDDCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("netstat -an -p TCP");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("netstat -an -p TCP");
			}			
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("netstat -n");				
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("netstat -n");
			}
		}  else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("netstat -n");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/netstat -n");
			cmdInfo.useShell (true);
		}
		
		return cmdInfo;
	}

	
	/**
	 * Only OS code 0 gets the memory helper, using the eg\ form with an availability check in the
	 * exe view and the bare name otherwise.
	 */
	public static CommandInfo getVmgWinMemoryTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgWinMemoryTest");
				cmdInfo.setCommandFileName ("VmgWinMemoryTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgWinMemoryTest.exe");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Code 0 follows the usual helper pattern. Code 1 gets a bare keyword only outside the exe
	 * view; the exe view for code 1 returns no command.
	 */
	public static CommandInfo getVmgWinNetworkTrafficTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgWinNetworkTrafficTest");
				cmdInfo.setCommandFileName ("VmgWinNetworkTrafficTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgWinNetworkTrafficTest.exe");
			}
		} else if (vm.isOperatingSystem (1)) {
			if (!(vm.getInsideView().equalsIgnoreCase ("exe"))) {
				cmdInfo.setCommand ("VmgWinNetworkTrafficTest");
			}
		}
		return cmdInfo;
	}

	/**
	 * Code 0 uses the traffic helper. Code 1 runs netstat -s -t in the exe view but plain netstat
	 * -s otherwise. Code 2 restricts to TCP with -P tcp.
	 */
	public static CommandInfo getVmgTcpTrafficTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgTCPTrafficTest");
				cmdInfo.setCommandFileName ("VmgTCPTrafficTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgTCPTrafficTest.exe");
			}			
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {				
				cmdInfo.setCommand ("netstat -s -t");			
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("netstat -s");
			}
		}  else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("netstat -s -P tcp");
			cmdInfo.useShell (true);
		} 
		return cmdInfo;
	}
	
		
	/**
	 * Only OS code 0 gets the CPU helper. The exe view registers VmgGetCpu.exe for the
	 * availability check.
	 */
	public static CommandInfo getGetCpuCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgGetCpu");
				cmdInfo.setCommandFileName ("VmgGetCpu.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgGetCpu.exe");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Code 4 asks ps for pid and args only, without rss. Codes 1 and the fallback request pid, rss
	 * and args.
	 */
	public static CommandInfo getMemListCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("ps -e -o pid,rss,args");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("ps -e -o pid,rss,args");
			}
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/ps -e -o pid,args");
			cmdInfo.useShell (true);
		} else {
			cmdInfo.setCommand ("ps -e -o pid,rss,args");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 4 gets the BSD-style "ps avg" listing. Other codes return an empty CommandInfo.
	 */
	public static CommandInfo getMemListCommandForAix (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/ps avg");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Lists each process with its CPU share. Code 4 uses an absolute ps path, and every code
	 * except code 1 outside the exe view gets the shell flag.
	 */
	public static CommandInfo getCpuListCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("ps -e -o pid,pcpu,args");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("ps -e -o pid,pcpu,args");
			} 
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/ps -e -o pid,pcpu,args");
			cmdInfo.useShell (true);
		} else {
			cmdInfo.setCommand ("ps -e -o pid,pcpu,args");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Batch mode with one iteration lets top print once and exit. Only OS code 1 gets a command.
	 */
	public static CommandInfo getVmgSystemTestCommand_top (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				String command = "top -b -n 1";
				cmdInfo.setCommand (command);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("top -b -n 1");
			}
		} 
		return cmdInfo;
	}
	
	/**
	 * Code 0 uses the OS-info helper. Codes 1 and 4 and the fallback all run uname, with an
	 * absolute path for code 4.
	 */
	public static CommandInfo getOsInfoCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\eg_osinfo");
				cmdInfo.setCommandFileName ("eg_osinfo.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("eg_osinfo.exe");
			}
			
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("uname");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("uname");
			}
		}
		else if (vm.isOperatingSystem (4)) {
			// This local os hides the static field of the same name within this branch.
			// getLparEnvi must not return null here, because trim would throw
			// NullPointerException.
			String os = vm.getLparEnvi();
			
			os = os.trim();
			os = os.toLowerCase();
			
			cmdInfo.setCommand ("/usr/bin/uname");
			cmdInfo.useShell (true);
		} 
		else{
			cmdInfo.setCommand ("uname");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The getQVDVm flag is checked before the OS code, so such a guest always gets the nxagent
	 * process check, whatever its OS. Otherwise code 0 picks one of two session helpers, and every
	 * other code lists logged-on users with /usr/bin/users.
	 */
	public static CommandInfo getLoggedOnUsersCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if(vm.getQVDVm()) {
			cmdInfo.setCommand ("ps -eo comm,euser | grep nxagent");
			cmdInfo.useShell (true);
		} else { 
		if (vm.isOperatingSystem (0)) {
			// VMware brokered VMs use HorizonViewClientDetails.exe, others ts_users.exe
			
			String strBrokeredBy = "Unknown";
			// The default "Unknown" is kept when getOsInfo is null. getBrokeredBy may itself
			// return null, which the next test handles.
			if (vm.getOsInfo() != null)
				strBrokeredBy = vm.getOsInfo().getBrokeredBy();
			
			// Only a case-insensitive match on the one broker name tested here selects the
			// client-details helper. Every other value, including null and "Unknown", falls back
			// to the session-user helper with the rdp argument.
			if (strBrokeredBy != null && strBrokeredBy.equalsIgnoreCase ("vmware")) {
				if (vm.getInsideView().equalsIgnoreCase ("exe")) {
					cmdInfo.setCommand ("eg\\HorizonViewClientDetails.exe");
					cmdInfo.setCommandFileName ("HorizonViewClientDetails.exe");
					cmdInfo.useShell (true);
					cmdInfo.checkAvailability (true);
				} else {
					cmdInfo.setCommand ("HorizonViewClientDetails.exe");
				}
			} else {
				if (vm.getInsideView().equalsIgnoreCase ("exe")) {
					cmdInfo.setCommand ("eg\\ts_users.exe rdp");
					cmdInfo.setCommandFileName ("ts_users.exe");
					cmdInfo.useShell (true);
					cmdInfo.checkAvailability (true);
				} else {
					cmdInfo.setCommand ("ts_users.exe rdp");
				}
			}
		} else if (vm.isOperatingSystem (1)) {
			cmdInfo.setCommand ("/usr/bin/users");
			cmdInfo.useShell (true);
		}
		else {
			cmdInfo.setCommand ("/usr/bin/users");
			cmdInfo.useShell (true);
		}
		}
		return cmdInfo;
	}
	
	/**
	 * Code 0 uses the DD variant of the disk helper. Code 1 runs iotop in batch mode for two
	 * iterations. Any other code gets the Windows-style eg\ path with the shell flag.
	 */
	public static CommandInfo getVmgDiskActivityTest_DDCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgDiskActivityTest_DD");
				cmdInfo.setCommandFileName ("VmgDiskActivityTest_DD.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgDiskActivityTest_DD.exe");
			}
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("/usr/bin/iotop --batch -n 2");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("/usr/bin/iotop --batch -n 2");
			}
		} else {
			cmdInfo.setCommand ("eg\\VmgDiskActivityTest");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Code 0 deliberately sets nothing, so Windows guests get an empty CommandInfo. Code 1 uses
	 * /sbin/ifconfig, and codes 2 and 4 share /usr/sbin/ifconfig -a.
	 */
	public static CommandInfo getIpAddressesCommand (VmGuest vm) {
		
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			
		} else if (vm.isOperatingSystem (1)) {			
				cmdInfo.setCommand ("/sbin/ifconfig");
				cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)||vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/sbin/ifconfig -a");
			cmdInfo.useShell (true);
		} 

		return cmdInfo;
	}
	
	/**
	 * The first test is redundant when codes are exclusive; only a guest matching code 1 and not
	 * code 0 gets "ip addr".
	 */
	public static CommandInfo getIpAddrAlternateCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (!vm.isOperatingSystem (0) && vm.isOperatingSystem (1)) {
			cmdInfo.setCommand ("ip addr");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Type 0 greps ps output for the vmgfiles remote-Windows binary that
	 * executeCommandRemotelyOnWindows uses on non-Windows agents. Every other type value greps for
	 * the SSH client path used by the Linux and Aix builders.
	 */
	public static String getPidsOfRunningProcesses (int type) {
		String strCmd="";
		if (type == 0) {
			strCmd = "ps -e -o pid,args | grep \"" + "/vmgfiles/winexe" + "\"" ;
		} else {
			strCmd = "ps -e -o pid,args | grep \"" + "/vmgfiles/plink" + "\"" ;
		}
		return strCmd;
	}
	
	/**
	 * strParams is appended after a single space in both views. For example, "rdp" gives
	 * "eg\ts_users.exe rdp" in the exe view. Only OS code 0 gets a command.
	 */
	public static CommandInfo get_ts_users_Command (VmGuest vm, String strParams) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\ts_users.exe " + strParams);
				cmdInfo.setCommandFileName ("ts_users.exe");
				cmdInfo.useShell (true);
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("ts_users.exe " + strParams);
			}
		} 
		return cmdInfo;
	}

	/**
	 * Sets the client-details helper for OS code 0. strParams is not appended to the command in
	 * either view.
	 */
	public static CommandInfo getHrznViewClientCommand (VmGuest vm, String strParams) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\HorizonViewClientDetails.exe");
				cmdInfo.setCommandFileName ("HorizonViewClientDetails.exe");
				cmdInfo.useShell (true);
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("HorizonViewClientDetails.exe");
			}
		} 
		return cmdInfo;
	}
	
	public static CommandInfo get_ping_Command (VmGuest vm, String strIp, int nTTL, int nPacketSize, int numPackets, int nTimeout) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (1)) {
			cmdInfo.setCommand ("ping " + strIp + " -t " + nTTL + " -s " + nPacketSize + " -c " + numPackets + " -W " + nTimeout);
		}
		return cmdInfo;
	}
	
	public static CommandInfo get_nfping_Command (VmGuest vm, String strIp, int nTTL, int nPacketSize, int numPackets, int nTimeout) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\nfping.exe " + strIp + " -t " + nTTL + 
						" -s " + nPacketSize + " -n " + numPackets + " -w " + nTimeout + " -i");
				cmdInfo.setCommandFileName ("nfping.exe");
				cmdInfo.useShell (true);
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("nfping.exe " + strIp + " -t " + nTTL + 
						" -s " + nPacketSize + " -n " + numPackets + " -w " + nTimeout + " -i");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Codes 1, 2 and 4 all run /usr/bin/uptime; only code 1 outside the exe view leaves the shell
	 * flag off.
	 */
	public static CommandInfo getVmgUptimeTestCommand (VmGuest vm) { 
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgUptimeTest");
				cmdInfo.setCommandFileName ("VmgUptimeTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgUptimeTest.exe");
			}			
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("/usr/bin/uptime");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("/usr/bin/uptime");
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/bin/uptime");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/uptime");
			cmdInfo.useShell (true);
		}
		
		return cmdInfo;

	
	}

	/**
	 * Only OS code 2 gets /usr/sbin/psrinfo. Every other code returns an empty CommandInfo.
	 */
	public static CommandInfo getVmgSystemTestCommand_psrinfo (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/sbin/psrinfo");
			cmdInfo.useShell (true);

		}
		return cmdInfo;
	}

	/**
	 * The three tests are independent ifs rather than an else-if chain. A guest for which more
	 * than one test is true ends up with the command of the last matching test.
	 */
	public static CommandInfo getVmgNetworkTrafficTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("/sbin/ifconfig");
				cmdInfo.useShell (true);
			} else {
				String command = "/sbin/ifconfig";
				cmdInfo.setCommand (command);
			}
		}
		if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("netstat -in -f inet"); 
			cmdInfo.useShell (true);
		}
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/netstat -in -f inet"); 
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the service script. It is run through cscript from ..\eg with an
	 * availability check in the exe view, and given as the bare script name otherwise.
	 */
	public static CommandInfo getVmgWinServiceTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgWinServiceTest.vbs");
				cmdInfo.setCommandFileName ("VmgWinServiceTest.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgWinServiceTest.vbs");
			}			
		} 
		return cmdInfo;
	}
	/**
	 * Returns exactly what getVmgWinServiceTestCommand returns for the same guest.
	 */
	public static CommandInfo getWinServiceTestDD (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgWinServiceTest.vbs");
				cmdInfo.setCommandFileName ("VmgWinServiceTest.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgWinServiceTest.vbs");
			}			
		} 
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the handle helper, following the eg\ and availability pattern in the exe
	 * view.
	 */
	public static CommandInfo getVmgOsHandleTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgOsHandleTest");
				cmdInfo.setCommandFileName ("VmgOsHandleTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgOsHandleTest.exe");
			}
		} 
		return cmdInfo;
	}

	/**
	 * Code 0 runs the session helper with the arguments 1 1 in both views. Code 1 gets a bare
	 * keyword only outside the exe view.
	 */
	public static CommandInfo getVmgICASessionTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgICASessionTest.exe 1 1");
				cmdInfo.setCommandFileName ("VmgICASessionTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgICASessionTest.exe 1 1");
			}
		} else if (vm.isOperatingSystem (1)) {
			if (!(vm.getInsideView().equalsIgnoreCase ("exe"))) {
				cmdInfo.setCommand ("VmgICASessionTest");
			} 
		}

		return cmdInfo;
	}

	/**
	 * Only OS code 0 gets this session helper. The exe view registers the same file name that the
	 * eg\ command runs.
	 */
	public static CommandInfo getVmgPcoIPSessionCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgPCoIPSession.exe");
				cmdInfo.setCommandFileName ("VmgPCoIPSession.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgPCoIPSession.exe");
			}
		}
		return cmdInfo;
	}
	/**
	 * //Nologo is passed to cscript only in the exe view; other Windows views get the bare script
	 * name.
	 */
	public static CommandInfo getVmgPervDiskTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgPvDiskTest.vbs //Nologo");
				cmdInfo.setCommandFileName ("VmgPvDiskTest.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgPvDiskTest.vbs");
			}			
		} 
		return cmdInfo;
	}
	/**
	 * The arguments 1 1 are passed in both views; only OS code 0 gets a command.
	 */
	public static CommandInfo getVmgCtxPrfMgmtTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgCtxProfileMgmt.exe 1 1");
				cmdInfo.setCommandFileName ("VmgCtxProfileMgmt.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgCtxProfileMgmt.exe 1 1");
			}
		} 

		return cmdInfo;
	}
	/**
	 * Only OS code 0 gets the page-file helper, following the usual eg\ and availability pattern.
	 */
	public static CommandInfo getVmgPageFileTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgPageFileTest.exe");
				cmdInfo.setCommandFileName ("VmgPageFileTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgPageFileTest.exe");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * The exe view queries the guest's domain; a null domain becomes the text "null" through
	 * string concatenation. Other views use /computers with no list.
	 */
	public static CommandInfo getVmgTimeSyncCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("w32tm /monitor /domain:" + vm.getDomain () + "");			
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("w32tm /monitor /computers");
			}
		} 
		return cmdInfo;
	}
	
	/**
	 * The exe view starts BrowserUtil.exe through a launcher, and it is BrowserUtil.exe, not the
	 * launcher, that is registered for the availability check.
	 */
	public static CommandInfo getVmgBrowserUtilCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\ProcessStarter.exe ..\\eg\\BrowserUtil.exe");
				cmdInfo.setCommandFileName ("BrowserUtil.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("ProcessStarter.exe BrowserUtil.exe");
			}
		} 
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the memory-size script, with //Nologo only in the exe view.
	 */
	public static CommandInfo getTotalMemorySize (VmGuest vm) { 
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\FindMemory.vbs //Nologo");
				cmdInfo.setCommandFileName ("FindMemory.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("FindMemory.vbs");
			}
		} 
		return cmdInfo;
	}

	/**
	 * Only OS code 0 gets the browser-activity helper, in eg\ form for the exe view.
	 */
	public static CommandInfo getVmgBrowsActTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\VmgBrowserAct");
				cmdInfo.setCommandFileName ("VmgBrowserAct.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgBrowserAct.exe");
			}
		} 
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the application helper. Here the exe-view command keeps the .exe
	 * extension.
	 */
	public static CommandInfo getVmgApplicationTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {				
				cmdInfo.setCommand ("eg\\VmgApplicationTest.exe");
				cmdInfo.setCommandFileName ("VmgApplicationTest.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("VmgApplicationTest.exe");
			}
		} 
		return cmdInfo;
	}
	
	//aix
	public static CommandInfo getLparInfoCommand (VmGuest vm) {
		// Only OS code 4 gets the lparstat summary listing (-i).
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/lparstat -i");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	
	
	/**
	 * Only OS code 4 gets a command. With remote set, strCommand is prepended and -h is added; for
	 * example "ssh x" with interval 5 and samples 2 gives "ssh x /usr/bin/lparstat -h 5 2".
	 * Without remote the result is "/usr/bin/lparstat 5 2".
	 */
	public static CommandInfo getLparStatsCommandForLpar (VmGuest vm, boolean remote, String strCommand, String interval, String samples) {
		
		CommandInfo cmdInfo = new CommandInfo();
		String command = "";
		
		if (vm.isOperatingSystem (4)) {
			if(remote){
				command = strCommand + " /usr/bin/lparstat -h" + " " + interval + " " + samples;
			}
			else {
				command = "/usr/bin/lparstat" + " " + interval + " " + samples;
			}
			cmdInfo.setCommand (command);
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 4 gets lsvg, without a path, with the shell flag.
	 */
	public static CommandInfo getPhysicalVolumeCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("lsvg");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * A fixed one-second interval with two samples; only OS code 4 gets a command.
	 */
	public static CommandInfo getTotalCpuUtilizationCommandForLpar (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("lparstat 1 2");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Per-adapter iostat (-a) with one-second interval and two samples; only OS code 4 gets a
	 * command.
	 */
	public static CommandInfo getVioStorageAdapterCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/iostat -a 1 2");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The local form runs the script through cmd /c cscript. It inserts
	 * EgMainAgent.strCScriptOptionalParamters and then the full path under
	 * EG_LIB_DIR/vmgfiles/win, for example "cmd /c cscript.exe <opts>
	 * <lib>/vmgfiles/win/eg_diskspace.vbs //Nologo". Any of the exe, wmi and tcp views qualifies.
	 */
	public static CommandInfo getVmgDiskSpaceTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/eg_diskspace.vbs //Nologo");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Unlike most local variants, the exe view is not accepted here; only wmi and tcp get the
	 * script.
	 */
	public static CommandInfo getVmgWinUpdteStatTestCmd (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("tcp") || vm.getInsideView().equalsIgnoreCase ("wmi")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgWinUpdateTest.vbs //Nologo");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Sets the bare script name for OS code 0 in every view.
	 */
	public static CommandInfo getVmgWinUpdteStatTest (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("VmgWinUpdateTest.vbs");
		}
		return cmdInfo;
	}
	
	/**
	 * Same cmd /c cscript pattern as the local disk-space command, pointed at the alignment
	 * script.
	 */
	public static CommandInfo getVmgDiskAlignTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
					cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
							EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/eg_diskalign.vbs //Nologo");			
			}
		}
		return cmdInfo;
	}	
	
	
	/**
	 * The local TCP statistics command has no path and no shell flag, for any of the three views.
	 */
	public static CommandInfo getVmgTcpTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("netstat /s");		// type netstat /s
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * Local connection listing, filtered to TCP, for any of the three views on OS code 0.
	 */
	public static CommandInfo getVmgTcpTestDDCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("netstat -an -p TCP");
			}			
		}
		return cmdInfo;
	}


	/**
	 * Local variants of the helper executables use a full path under EG_LIB_DIR/vmgfiles/win
	 * instead of the eg\ form, so no availability file name is registered.
	 */
	public static CommandInfo getVmgTcpTrafficTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgTCPTrafficTest.exe");
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local memory helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgWinMemoryTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgWinMemoryTest.exe");
			} 			
		}
		return cmdInfo;
	}
	
	
	/**
	 * Full-path local network traffic helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgWinNetworkTrafficTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgWinNetworkTrafficTest.exe");
			} 
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local handle helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgOSHandleTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgOsHandleTest.exe");
			} 
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local uptime helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgUptimeTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgUptimeTest.exe");
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * Local service script through cmd /c cscript with the optional cscript parameters and
	 * //Nologo.
	 */
	public static CommandInfo getVmgWinServiceTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgWinServiceTest.vbs //Nologo");
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local disk-activity helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgDiskActivityTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgDiskActivityTest.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Full-path local DD disk-activity helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgDiskActivityTestDDCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgDiskActivityTest_DD.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Full-path local system-test helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgSystemTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgSystemTest.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * The local DD system test reuses the CPU helper, not a separate executable.
	 */
	public static CommandInfo getVmgSystemTestDDCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgGetCpu.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * The local session helper keeps the same 1 1 arguments as the remote form.
	 */
	public static CommandInfo getVmgICASessionTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgICASessionTest.exe 1 1");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Full-path local session helper for OS code 0, with no arguments.
	 */
	public static CommandInfo getVmgPcoIPSessionCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgPCoIPSession.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Local VBScript run through cmd /c cscript with //Nologo.
	 */
	public static CommandInfo getVmgPervDiskTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgPvDiskTest.vbs //Nologo");
			} 			
		}
		return cmdInfo;
	}	
	
	/**
	 * The local profile helper keeps the 1 1 arguments of the remote form.
	 */
	public static CommandInfo getVmgCtxPrfMgmtTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgCtxProfileMgmt.exe 1 1");
			} 			
		} 
		return cmdInfo;
	}	
		
	/**
	 * strParams is appended after a space, for example "<lib>/vmgfiles/win/ts_users.exe rdp".
	 */
	public static CommandInfo getVmgRdpClientTestCmdForLocalhost (VmGuest vm, String strParams) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/ts_users.exe " + strParams);
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * strParams is accepted but not appended to the local command.
	 */
	public static CommandInfo getVmgHrznViewClientTestCmdForLocalhost (VmGuest vm, String strParams) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/HorizonViewClientDetails.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Full-path local page-file helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgPageFileTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)){
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgPageFileTest.exe");
			} 			
		}
		return cmdInfo;
	}	
	
	/**
	 * The local form always uses the /domain form, whatever the view. A null domain yields the
	 * text "null".
	 */
	public static CommandInfo getVmgTimeSyncCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand ("w32tm /monitor /domain:" + vm.getDomain () + "");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Both the launcher and the launched program are given as full paths under
	 * EG_LIB_DIR/vmgfiles/win.
	 */
	public static CommandInfo getVmgBrowserUtilCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/ProcessStarter.exe " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/BrowserUtil.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Local memory-size script through cmd /c cscript with the optional parameters and //Nologo.
	 */
	public static CommandInfo getTotalMemorySizeForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/FindMemory.vbs //Nologo");
			} 			
		} 
		return cmdInfo;
	}

	/**
	 * Full-path local browser-activity helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgBrowsActTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgBrowserAct.exe");
			} 
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local application helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgApplicationTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgApplicationTest.exe");
			} 
		}
		return cmdInfo;
	}
	
	/**
	 * Local OS-memory script through cmd /c cscript with //Nologo.
	 */
	public static CommandInfo getOSMemoryTestCommandForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {					
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgOSMemoryTest.vbs //Nologo");
			} 			
		} 
		return cmdInfo;
	}
		
	
	//aix
	public static CommandInfo getVmgTunnablePermForAix (VmGuest vm) {
		// Only OS code 4 gets vmstat -v, with an absolute path and the shell flag.
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/vmstat -v");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The OS codes are tested in the order 0, 4, 1, 2. Code 4 gets uname -v rather than a memory
	 * listing, and code 2 filters prtconf output through a pipe with the shell flag.
	 */
	public static CommandInfo getOSMemoryCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgOSMemoryTest.vbs");
				cmdInfo.setCommandFileName ("VmgOSMemoryTest.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgOSMemoryTest.vbs");
			}				
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/uname -v");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				String command = "free -m";
				cmdInfo.setCommand (command);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("free -m");
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/sbin/prtconf | grep Mem");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	/**
	 * Only OS code 4 gets /usr/sbin/lsdev with no arguments.
	 */
	public static CommandInfo getFiberChannelBandwidthCmd (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/sbin/lsdev");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 4 gets a command. It profiles all processes while a one-second sleep runs.
	 */
	public static CommandInfo getTprofCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/tprof -P all -x sleep 1");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	/**
	 * Reads a relative file named sleep.prof, so it depends on the remote working directory. It
	 * pairs by name with the sleep command profiled by getTprofCommand.
	 */
	public static CommandInfo viewTprofOut (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("cat sleep.prof");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	private static String findAndReplaceString (String mainstr,String oldstr,String newstr) 
	{
		// Rebuilds mainstr by copying the text before each occurrence of oldstr and then newstr,
		// scanning left to right and never re-examining inserted text. Example: a"b with " → \"
		// gives a\"b. A null mainstr throws NullPointerException. The only caller passes a
		// one-character oldstr.
		StringBuffer sb = new StringBuffer ();
		while (mainstr.indexOf (oldstr) > -1) {
			sb.append (mainstr.substring(0, mainstr.indexOf (oldstr)) + newstr);
			// Cutting off the matched part keeps the loop moving forward; each pass removes at
			// least oldstr.length() characters when oldstr is non-empty.
			mainstr = mainstr.substring(mainstr.indexOf (oldstr) + oldstr.length (),mainstr.length ());
		}
		// Text after the last match, if any, is appended. An input made only of matches ends with
		// the final replacement.
		if (mainstr.length () > 0)
			sb.append (mainstr);
		return sb.toString ();
	}
	
	//aix
	public static CommandInfo getSharedEthernetAdapterCmd (VmGuest vm) {
		// Only OS code 4 gets the virtual-device listing.
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/sbin/lsdev -virtual");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Returns the newest event from the group-policy operational log as XML: /c:1 limits it to one
	 * event and /rd:true reads newest first.
	 */
	public static CommandInfo getUserEnvCommandForGroupPolicy (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "Microsoft-Windows-GroupPolicy/Operational";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /c:1 /rd:true /f:xml");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The log name contains spaces, so it is wrapped in double quotes inside strLogType.
	 */
	public static CommandInfo getUserEnvCommandForUserProfile (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "\"Microsoft-Windows-User Profile Service/Operational\"";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /c:1 /rd:true /f:xml");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Queries every group-policy event newer than strRecordID, for example EventRecordID >500 for
	 * 500. The value is inserted into the query unquoted, so it must be numeric text.
	 */
	public static CommandInfo getUserEnvCommandForGP (VmGuest vm, String strRecordID) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "Microsoft-Windows-GroupPolicy/Operational";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe " + " " + strLogType + " /rd:true /f:xml /q:\"*[System[(EventRecordID >" + strRecordID + ")]]\"");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Same record-ID filter as getUserEnvCommandForGP, applied to the quoted user-profile log.
	 */
	public static CommandInfo getUserEnvCommandForUP (VmGuest vm, String strRecordID) {
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "\"Microsoft-Windows-User Profile Service/Operational\"";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe " + " " + strLogType + " /rd:true /f:xml /q:\"*[System[(EventRecordID >" + strRecordID + ")]]\"");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets "query user", with the shell flag.
	 */
	public static CommandInfo getQueryUserCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("query user");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The argument localhost is part of both forms; the exe view registers only the executable
	 * name for the availability check.
	 */
	public static CommandInfo getTSClientNamesForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\TSClientUserNames.exe localhost" );
				cmdInfo.setCommandFileName ("TSClientUserNames.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand("TSClientUserNames.exe localhost");
			}
		} 
		return cmdInfo;
	}
	
	
	/**
	 * Any of the three views gets the GPU tool at a fixed short-name path on drive C; no path
	 * discovery is done.
	 */
	public static CommandInfo getVmgGPUTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("C:/Progra~1/NVIDIA~1/NVSMI/nvidia-smi.exe -q");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * The exe view turns on the availability check without setting a command file name. Codes 1, 2
	 * and 4 use /usr/bin/nvidia-smi -q.
	 */
	public static CommandInfo getVmgGPUTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("C:/Progra~1/NVIDIA~1/NVSMI/nvidia-smi.exe -q");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("C:/Progra~1/NVIDIA~1/NVSMI/nvidia-smi.exe -q");
			}
		} else if (vm.isOperatingSystem (1)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("/usr/bin/nvidia-smi -q");
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("/usr/bin/nvidia-smi -q");
			}
		} else if (vm.isOperatingSystem (2)) {
			cmdInfo.setCommand ("/usr/bin/nvidia-smi -q");
			cmdInfo.useShell (true);
		} else if (vm.isOperatingSystem (4)) {
			cmdInfo.setCommand ("/usr/bin/nvidia-smi -q");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the frame-rate script; //Nologo is passed in both views.
	 */
	public static CommandInfo getVmgGPUTestScriptCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\GpuFrameRate.vbs //Nologo");
				cmdInfo.setCommandFileName ("GpuFrameRate.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("GpuFrameRate.vbs //Nologo");
			}			
		} 
		return cmdInfo;
	}
	/**
	 * Local frame-rate script through cmd /c cscript with the optional parameters and //Nologo.
	 */
	public static CommandInfo getVmgGPUTestScriptCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/GpuFrameRate.vbs //Nologo");
			}			
		}
		return cmdInfo;
	}	
	
	/**
	 * isCloudVm is checked before the view, so a cloud guest always gets the bare script name,
	 * even in the exe view.
	 */
	public static CommandInfo getVmgCtxEuemTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.isCloudVm()) {
				cmdInfo.setCommand ("VmgCtxXcXAEuem.vbs");
			} else if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgCtxXcXAEuem.vbs");
				cmdInfo.setCommandFileName ("VmgCtxXcXAEuem.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgCtxXcXAEuem.vbs");
			}
		}
		return cmdInfo;
	}
	/**
	 * The keyword is set for every guest, whatever its OS code or view.
	 */
	public static CommandInfo getVmgCtxCustomCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
	
		cmdInfo.setCommand ("ctxxcxacustomcmd");
		
		return cmdInfo;
	}
	/**
	 * Local EUEM script through cmd /c cscript, without //Nologo.
	 */
	public static CommandInfo getVmgCtxEuemTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgCtxXcXAEuem.vbs");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the frame script, run through cscript from ..\eg in the exe view.
	 */
	public static CommandInfo getVmgCtxXcXAFrameTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgCtxXcXAFrame.vbs");
				cmdInfo.setCommandFileName ("VmgCtxXcXAFrame.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgCtxXcXAFrame.vbs");
			}
		}
		return cmdInfo;
	}
	/**
	 * Local frame script through cmd /c cscript with the optional parameters.
	 */
	public static CommandInfo getVmgCtxXcXAFrameTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgCtxXcXAFrame.vbs");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the session-details script, with an availability check in the exe view.
	 */
	public static CommandInfo getVmgCtxXcXASessionInfoCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\VmgCtxXcXASessionDetails.vbs");
				cmdInfo.setCommandFileName ("VmgCtxXcXASessionDetails.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgCtxXcXASessionDetails.vbs");
			}
		}
		return cmdInfo;
	}	
	/**
	 * Local session-details script through cmd /c cscript with the optional parameters.
	 */
	public static CommandInfo getVmgCtxXcXASessionInfoCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgCtxXcXASessionDetails.vbs");
			}			
		}
		return cmdInfo;
	}
	/**
	 * Fetches the newest Application-log event as XML. Only the wmi and tcp views of OS code 0 get
	 * it.
	 */
	public static CommandInfo getVmgAppCrashEventCmd1 (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				String strLogType = "Application";
				cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /c:1 /rd:true /f:xml");
			}
		}
		return cmdInfo;
	}
	/**
	 * Fetches Application-log events with ID 1000 or 1002 newer than strRecordId. For example, 750
	 * gives "... and EventRecordID>750". The record ID is inserted unquoted.
	 */
	public static CommandInfo getVmgAppCrashEventCmd2 (VmGuest vm, String strRecordId) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				String strLogType = "Application";
				cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /rd:true /f:xml /q:\"*[System[(EventID=1000 or EventID=1002) and EventRecordID>" + strRecordId + "]]\"");
			}
		}
		return cmdInfo;
	}
	/**
	 * Fetches the newest System-log event as XML, for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgSysCrashEventCmd1 (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				String strLogType = "System";
				cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /c:1 /rd:true /f:xml");
			}
		}
		return cmdInfo;
	}
	/**
	 * Fetches System-log events with any of the seven listed IDs and a record ID above
	 * strRecordId. The two literal pieces are joined with "or " at the break, so the ID list reads
	 * continuously.
	 */
	public static CommandInfo getVmgSysCrashEventCmd2 (VmGuest vm, String strRecordId) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				String strLogType = "System";
				cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /rd:true /f:xml /q:\"*[System[(EventID=7034 or EventID=7032 or EventID=7031 or EventID=7022 or " +
						"EventID=7023 or EventID=7024 or EventID=7026) and EventRecordID>" + strRecordId + "]]\"");
			}
		}
		return cmdInfo;
	}
	/**
	 * Runs the per-process GPU helper through the session launcher. Mode 1 is followed by the
	 * session ID, then the helper's full path and the process ID, for example "...
	 * RunCmdInSession.exe 1 3 <lib>/vmgfiles/win/GpuPerProcess.exe 4120".
	 */
	public static CommandInfo getVmgGPUTestDDCommandForLocalhost (VmGuest vm, String strSessionId, String strProcessId) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {				
				cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/RunCmdInSession.exe 1 " + strSessionId + 
						" " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/GpuPerProcess.exe " + strProcessId);
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Remote form of the same launch, with bare executable names, for OS code 0 in every view.
	 */
	public static CommandInfo getVmgGPUTestDDCommand (VmGuest vm, String strSessionId, String strProcessId) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("RunCmdInSession.exe 1 " + strSessionId + " GpuPerProcess.exe " + strProcessId);
		}
		return cmdInfo;
	}
	
	/**
	 * Local tasklist for the exe, wmi and tcp views, without the shell flag.
	 */
	public static CommandInfo getTaskListCommandForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("tasklist");
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * The exe view turns on the availability check and the shell flag without a file name; other
	 * views get plain tasklist.
	 */
	public static CommandInfo getTaskListCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("tasklist");			
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("tasklist");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * The launcher runs the idle-time helper in mode 0. It is the idle-time helper that is
	 * registered for the availability check. Code 1 gets a bare keyword outside the exe view.
	 */
	public static CommandInfo getVmgSessionActTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("eg\\RunCmdInSession.exe 0 ..\\eg\\UserIdleTime.exe");
				cmdInfo.setCommandFileName ("UserIdleTime.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("RunCmdInSession.exe 0 UserIdleTime.exe");
			}			
		} else if (vm.isOperatingSystem (1)) {
			if (!(vm.getInsideView().equalsIgnoreCase ("exe"))) {
				cmdInfo.setCommand ("VmgSessionActTest");
			} 
		}
		return cmdInfo;
	}	
	
	/**
	 * Local form of the same launch, with both executables given as full paths.
	 */
	public static CommandInfo getVmgSessionActTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/RunCmdInSession.exe 0 " + 
						VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/UserIdleTime.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * The helper gets the arguments 1 1 in both views. Only the exe view adds the availability
	 * check and the shell flag.
	 */
	public static CommandInfo getVmgBlastCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem(0)) {
			if (vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand ("eg\\VmgBlastTest.exe 1 1");
				cmdInfo.setCommandFileName ("VmgBlastTest.exe");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("VmgBlastTest.exe 1 1");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local helper with the same 1 1 arguments.
	 */
	public static CommandInfo getVmgBlastCmdForLocalhost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/VmgBlastTest.exe 1 1");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Fetches the newest group-policy event, as the first step before record-ID-based queries.
	 */
	public static CommandInfo getVmgEuemGPCmdForFirstTime(VmGuest vm) {
	
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "Microsoft-Windows-GroupPolicy/Operational";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe "+ strLogType + " /c:1 /rd:true /f:xml");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * Fetches group-policy events newer than the given record ID, the follow-up step to
	 * getVmgEuemGPCmdForFirstTime.
	 */
	public static CommandInfo getVmgEuemGPCmdForNextTime(VmGuest vm, String strRecordID) {
	
		CommandInfo cmdInfo = new CommandInfo();
		String strLogType = "Microsoft-Windows-GroupPolicy/Operational";
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe " + " " + strLogType + " /rd:true /f:xml /q:\"*[System[(EventRecordID >" + strRecordID + ")]]\"");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	
	/**
	 * The local form runs Applaunch.exe from the win folder, while the remote form below uses a
	 * different executable name.
	 */
	public static CommandInfo getVmgApplaunchCmdForLocalhost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/Applaunch.exe");
			} 			
		} 
		return cmdInfo;
	}
	
	/**
	 * Sets VmgApplaunch.exe for OS code 0 in every view.
	 */
	public static CommandInfo getVmgApplaunchCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("VmgApplaunch.exe");
		}
		return cmdInfo;
	}
	
	/**
	 * Lists the process ID and command line of every process in CSV form through WMIC.
	 */
	public static CommandInfo getVmgSystemTestDDCmdToGetProcessPath(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wmic path win32_process get processid,commandline /format:csv");
		}
		return cmdInfo;
	}

	/**
	 * Only non-exe views of OS code 0 get the audit-policy listing.
	 */
	public static CommandInfo checkLogsEnabledCommand(VmGuest vm) {
		String strCommand="Auditpol /get /category:*";
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand(strCommand);
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Maps a policy keyword to one command for the non-exe views of OS code 0. The first four
	 * keywords are found with case-sensitive substring tests and the last three with whole-string,
	 * case-insensitive tests. A keyword matching none of them leaves the command unset.
	 */
	public static CommandInfo policyQueryCommand(VmGuest vm, String policy, String logRecordId){
		CommandInfo cmdInfo = new CommandInfo();
		String strCommand_gpFirstTimeQuery="wevtutil.exe qe Microsoft-Windows-GroupPolicy/Operational /c:1  /rd:true /f:xml";
		String strCommand_secFirstTimeQuery="wevtutil.exe qe Security /c:1  /rd:true /f:xml";
		// logRecordId is inserted unquoted into the next-time queries, so it must be numeric text.
		// The first-time queries ignore it.
		String strCommand_gpNextTimeQuery="wevtutil.exe qe  Microsoft-Windows-GroupPolicy/Operational  /rd:true /f:xml /q:\"*[System[(EventRecordID"
			+ " >"+logRecordId+ ")]]\"";
		// The security query keeps only event 4624 entries above the record ID, with one of the
		// four listed LogonType values and the listed ProcessName path.
		String strCommand_secNextTimeQuery="wevtutil.exe qe Security /rd:true /f:xml /q:\"*[System[(EventID=4624) and EventRecordID>"+logRecordId+"]] and *[EventData[Data[@Name='LogonType']" 
			+" and (Data='2' or Data='7' or Data='10' or Data='11')]] and *[EventData[Data[@Name='ProcessName'] and (Data='c:\\windows\\" 
			+"system32\\winlogon.exe')]]\""; 
		
			if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				// The order matters because the tests are substring matches. A keyword containing
				// more than one of the tokens takes the first branch that matches.
				if(policy.indexOf("gpfirsttime")>-1){
					cmdInfo.setCommand(strCommand_gpFirstTimeQuery);
				}else if(policy.indexOf("secfirsttime")>-1){
					cmdInfo.setCommand(strCommand_secFirstTimeQuery);
				}else if(policy.indexOf("gpNxttime")>-1){
					cmdInfo.setCommand(strCommand_gpNextTimeQuery);
				}else if(policy.indexOf("secNxttime")>-1){
					cmdInfo.setCommand(strCommand_secNextTimeQuery);
				}else if(policy.equalsIgnoreCase("UserProfileSize")){
					// The last three keywords produce "keyword value" pairs, for example
					// "UserProfileSize 42", rather than a wevtutil call.
					cmdInfo.setCommand("UserProfileSize "+logRecordId);
				}else if(policy.equalsIgnoreCase("UserLogOnFromLog")){
					cmdInfo.setCommand("UserLogOnFromLog "+logRecordId);
				}
				else if(policy.equalsIgnoreCase("ExcludeDirectory")){
					cmdInfo.setCommand("ExcludeDirectory "+logRecordId);
				}
			}
		}
		return cmdInfo;
	}

	//Up event id1
	public static CommandInfo callUPQuery(VmGuest vm, String strEventTime, String sid) {
		
		// Fetches at most one user-profile event with ID 1 at or after strEventTime for the given
		// SID. Both values are inserted between single quotes without escaping, so they must not
		// contain a quote.
		String strCommand="wevtutil.exe qe "+ "\"Microsoft-Windows-User Profile Service/Operational\"" + " /c:1 /rd:true /f:xml" 
			+ " /q:\"*[System[(EventID=1) and TimeCreated[@SystemTime>=\'"+ strEventTime+ "\']]]" 
			+ " and *[System[Security[@UserID=\'"+sid+"\']]]"+ "\"";

		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}
	
//	Up event id2
	public static CommandInfo callUPQuery1(VmGuest vm, String strEventTime, String sid) {
		
		// Same query as callUPQuery, but matching event ID 2.
		String strCommand="wevtutil.exe qe "+ "\"Microsoft-Windows-User Profile Service/Operational\"" + " /c:1 /rd:true /f:xml" 
		+ " /q:\"*[System[(EventID=2) and TimeCreated[@SystemTime>=\'"+ strEventTime+ "\']]]" 
		+ " and *[System[Security[@UserID=\'"+sid+"\']]]"+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}
	
	//NP event 2
	public static CommandInfo callNPQuery(VmGuest vm, String logRecordId, String processId) {
		
		// Looks for event 4688 above logRecordId whose ProcessId equals processId and whose
		// NewProcessName is the fixed path. All three conditions must hold in the same record.
		String strCommand="wevtutil.exe qe "+ "Security /c:1 /rd:true /f:xml" 
			+" /q:\"*[System[(EventID=4688) and (EventRecordID>"+ logRecordId+ ")]]" 
		+ " and *[EventData[Data[@Name='ProcessId'] and (Data='"+ processId+ "')]]"
		+ " and *[EventData[Data[@Name='NewProcessName'] and (Data='"+ "c:\\windows\\system32\\mpnotify.exe" + "')]]"
		+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}	
	
	//NP event 3
	public static CommandInfo callNPQuery1(VmGuest vm, String logRecordId, String processId) {
		
		// Looks for event 4689 for the same fixed process name and processId, with a record ID
		// above logRecordId.
		String strCommand="wevtutil.exe qe "+ "Security /c:1 /rd:true /f:xml" 
			+" /q:\"*[System[(EventID=4689) and (EventRecordID>"+ logRecordId+ ")]]" 
		+ " and *[EventData[Data[@Name='ProcessName'] and (Data='"+ "c:\\windows\\system32\\mpnotify.exe" + "')]]"
		+ " and *[EventData[Data[@Name='ProcessId'] and (Data='"+ processId+ "')]]"
		+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}	
	
	//Ctx
	public static CommandInfo callCtxQuery(VmGuest vm, String strEventTime, String ctxxcxawem, String strDownLoadSessionURI){
	
		// ctxxcxawem names the log to query and is inserted unquoted, so it must contain no
		// spaces. The filter requires event ID 10 at or after strEventTime with any Data value
		// equal to strDownLoadSessionURI.
		String strCommand="wevtutil.exe qe "+ ctxxcxawem+" /c:1 /rd:true /f:xml /q:\"*[System[(EventID=10) and " 
				+"TimeCreated[@SystemTime>='"+strEventTime+"']]] and *[EventData[Data and (Data='"+strDownLoadSessionURI+"')]]\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
	}
	//Gp FirstTime
	public static CommandInfo callGPQuery(VmGuest vm, String strEventTime, String PrincipalSamName){
		
	// Matches event 4018 for the given PrincipalSamName with ScriptType 1, at or after
	// strEventTime.
	String strCommand="wevtutil.exe qe "+ "Microsoft-Windows-GroupPolicy/Operational"
			+" /c:1 /rd:true /f:xml /q:\"*[System[(EventID='4018') and TimeCreated[@SystemTime>='"
			+strEventTime+"']]] and *[EventData[Data[@Name='PrincipalSamName'] and (Data='"
			+PrincipalSamName + "')]] and *[EventData[Data[@Name='ScriptType'] and (Data='1')]]\"";
	
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
	}	
	//Gp NextTime
	public static CommandInfo callGPQuery1(VmGuest vm, String strEventTime, String PrincipalSamName){
			
			// Same filter as callGPQuery, but for event 5018.
			String strCommand="wevtutil.exe qe "+ "Microsoft-Windows-GroupPolicy/Operational"
			 +" /c:1 /rd:true /f:xml /q:\"*[System[(EventID='5018') and TimeCreated[@SystemTime>='"
			 +strEventTime+"']]] and *[EventData[Data[@Name='PrincipalSamName'] and (Data='"
			 +PrincipalSamName + "')]] and *[EventData[Data[@Name='ScriptType'] and (Data='1')]]\"";
		
			CommandInfo cmdInfo = new CommandInfo();
			if (vm.isOperatingSystem (0)) {
				if(!vm.getInsideView().equalsIgnoreCase("exe")) {
					cmdInfo.setCommand (strCommand);
				}
			}
			return cmdInfo;
	}
	
	//InstAndUinstApply event
	public static CommandInfo callUserInitQuery(VmGuest vm, String processId) {
		
		// This query has no time or record-ID bound. With /c:1 and /rd:true it returns the newest
		// event 4688 for processId whose new process is the fixed userinit path.
		String strCommand="wevtutil.exe qe "+ "Security /c:1 /rd:true /f:xml" 
		+" /q:\"*[System[(EventID='4688')]]" 
		+ " and *[EventData[Data[@Name='ProcessId'] and (Data='"+ processId+ "')]]"
		+ " and *[EventData[Data[@Name='NewProcessName'] and (Data='"+ "C:\\Windows\\System32\\userinit.exe" + "')]]"
		+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}
	
	//InstAndUinstApply event type 2
	public static CommandInfo callUserInitQuery1(VmGuest vm, String logonID,String processId) {
		
		// The new-process condition accepts either of two paths. The query also needs
		// SubjectLogonId to equal logonID and ProcessId to equal processId.
		String strCommand="wevtutil.exe qe "+ "Security /c:1 /rd:true /f:xml" 
		+" /q:\"*[System[(EventID='4688')]]" 
		+ " and *[EventData[Data[@Name='SubjectLogonId'] and (Data='"+ logonID+ "')]]"
		+ " and *[EventData[Data[@Name='NewProcessName'] and (Data='"+ "C:\\Program Files (x86)\\Citrix\\system32\\icast.exe" + "' or Data='C:\\Windows\\explorer.exe')]]"
        +" and *[EventData[Data[@Name='ProcessId'] and (Data='"+processId+"')]]"
		+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}	
	
	//InstAndUinstApply event -3
	public static CommandInfo callUserInitQuery2(VmGuest vm, String logonID) {
		
		// Newest event 4688 for logonID whose new process is the fixed explorer path, with no
		// process ID condition.
		String strCommand="wevtutil.exe qe "+ "Security /c:1 /rd:true /f:xml" 
		+" /q:\"*[System[(EventID='4688')]]" 
		+ " and *[EventData[Data[@Name='SubjectLogonId'] and (Data='"+ logonID+ "')]]"
		+ " and *[EventData[Data[@Name='NewProcessName'] and (Data='"+ "C:\\Windows\\explorer.exe" + "')]]"
		+ "\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}	
	
	/**
	 * Only OS code 0 gets this user-listing script, run through cscript from ..\eg with an
	 * availability check in the exe view.
	 */
	public static CommandInfo getVmgRdpRemoteFxTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {			
				cmdInfo.setCommand ("cscript.exe ..\\eg\\remotefxusers.vbs");
				cmdInfo.setCommandFileName ("remotefxusers.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("remotefxusers.vbs");
			}			
		} 
		return cmdInfo;
	}
	
	/**
	 * Local user-listing script through cmd /c cscript with the optional parameters.
	 */
	public static CommandInfo getVmgRdpRemoteFxTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/remotefxusers.vbs");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Builds an Application-log query for event ID 45 from one named provider. Every view of OS
	 * code 0 gets it, with the shell flag.
	 */
	public static CommandInfo getVmgOutlookAddinTestCommand (VmGuest vm, int nLastOutLookRecordID, int nCurrOutLookRecordID) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			
			// A non-zero last ID no greater than the current ID selects a bounded range; for
			// example, 100 and 150 give records above 100 up to 150. A last ID of 0, or one above
			// the current ID, falls back to everything above the current ID.
			if (nLastOutLookRecordID <= nCurrOutLookRecordID && nLastOutLookRecordID != 0) {
				cmdInfo.setCommand ("wevtutil.exe qe application /rd:true "
					+ "\"/q:*[System[Provider[@Name='Outlook'] and (EventRecordID >'" + nLastOutLookRecordID
					+ "' and EventRecordID <='" + nCurrOutLookRecordID + "') and (EventID=45)]]\"" + " /f:xml");
			} else {
				cmdInfo.setCommand ("wevtutil.exe qe application /rd:true "
					+ "\"/q:*[System[Provider[@Name='Outlook'] and (EventRecordID >'" + nCurrOutLookRecordID + "') and (EventID=45)]]\"" + " /f:xml");
			}
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}

	/**
	 * Fetches only the newest Application event. Its record ID can seed the range used by
	 * getVmgOutlookAddinTestCommand.
	 */
	public static CommandInfo getVmgOutlookAddinTestCommandForLastEvent (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("wevtutil.exe qe application /c:1 /rd:true /f:xml");
			cmdInfo.useShell (true);
		}
		return cmdInfo;
	}
	//Only for first time of Sec log
	public static CommandInfo callSecurityFirstTime(VmGuest vm) {
		
		// Fetches the newest matching 4624 logon event as text (/f:text) rather than XML. The
		// LogonType and ProcessName filters are the same as in the secNxttime query of
		// policyQueryCommand.
		String strCommand="wevtutil.exe qe "+ "Security "
			+"/c:1 /rd:true /f:text /q:\"*[System[(EventID=4624)]] " 
			+"and *[EventData[Data[@Name='LogonType'] and (Data='2' or Data='7' or Data='10' or Data='11')]] " 
			+"and *[EventData[Data[@Name='ProcessName'] and (Data='c:\\windows\\system32\\winlogon.exe')]]\"";
		
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
		
	}
	
	public static CommandInfo callGPQueryFirstTime(VmGuest vm, String strEventTime){
	
	// Fetches the first group-policy event 4001 at or after strEventTime. The value sits between
	// single quotes, so it must not contain one.
	String strCommand="wevtutil.exe qe "+ "Microsoft-Windows-GroupPolicy/Operational"
		+" /c:1 /rd:true /f:xml /q:\"*[System[(EventID='4001') and TimeCreated[@SystemTime>='"
		+strEventTime+"']]] "+"\"";

			
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand (strCommand);
			}
		}
		return cmdInfo;
	}
	
	public static CommandInfo callSecurityXMLForTime(VmGuest vm) {
		// Same filter as callSecurityFirstTime, but returns XML.
		String strCommand="wevtutil.exe qe "+ "Security "
			+"/c:1 /rd:true /f:xml /q:\"*[System[(EventID=4624)]] " 
			+"and *[EventData[Data[@Name='LogonType'] and (Data='2' or Data='7' or Data='10' or Data='11')]] " 
			+"and *[EventData[Data[@Name='ProcessName'] and (Data='c:\\windows\\system32\\winlogon.exe')]]\"";
			
			CommandInfo cmdInfo = new CommandInfo();
			if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
			cmdInfo.setCommand (strCommand);
			}
			}
			return cmdInfo;
	}
	
	/**
	 * Produces a "SystemTime~!~value" token rather than a command. The ~!~ separates the keyword
	 * from the supplied time.
	 */
	public static CommandInfo getVMSystemTime(VmGuest vm, String systemTime) {
		CommandInfo cmdInfo = new CommandInfo();
		
			if (vm.isOperatingSystem (0)) {
			if(!vm.getInsideView().equalsIgnoreCase("exe")) {
				cmdInfo.setCommand ("SystemTime"+"~!~" + systemTime + "");
			}
		}
		return cmdInfo;
	}

	/**
	 * Local and remote forms both use the bare name GpuPerProcessV1.exe; this local form accepts
	 * any of the three views.
	 */
	public static CommandInfo getVmgGpuProcessCommandForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("GpuPerProcessV1.exe");
			} 			
		}
		return cmdInfo;
	}
	
	/**
	 * The exe view adds the availability check and the shell flag without a file name; other views
	 * get the same bare name.
	 */
	public static CommandInfo getVmgGpuProcessCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("GpuPerProcessV1.exe");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("GpuPerProcessV1.exe");
			}
		} 
		return cmdInfo;
	}

	
	public static CommandInfo callGPQueryTime(VmGuest vm){
		// Returns the newest group-policy event 4001 as text, with no time bound.
		String strCommand="wevtutil.exe qe "+ "Microsoft-Windows-GroupPolicy/Operational"
			+" /c:1 /rd:true /f:text /q:\"*[System[(EventID='4001')]] "+"\"";

			
	CommandInfo cmdInfo = new CommandInfo();
	if (vm.isOperatingSystem (0)) {
		if(!vm.getInsideView().equalsIgnoreCase("exe")) {
			cmdInfo.setCommand (strCommand);
		}
	}
	return cmdInfo;
	}
	
	//Only for first time of GP log
	public static CommandInfo callGPQueryFirstTimeForEuem(VmGuest vm){
		
	// XML variant of the newest-4001 query, with no time bound.
	String strCommand="wevtutil.exe qe "+ "Microsoft-Windows-GroupPolicy/Operational"
		+" /c:1 /rd:true /f:xml /q:\"*[System[(EventID='4001')]] "+"\"";
	
		
	CommandInfo cmdInfo = new CommandInfo();
	if (vm.isOperatingSystem (0)) {
		if(!vm.getInsideView().equalsIgnoreCase("exe")) {
			cmdInfo.setCommand (strCommand);
		}
	}
	return cmdInfo;
}

	/**
	 * In the exe view a non-blank strDocuments replaces the default short-name install path, and
	 * -v is added. Other views always use strDocuments, without -v; a null strDocuments becomes
	 * the text "null" in that path.
	 */
	public static CommandInfo getVmgEDTTestCommand (VmGuest vm, String strDocuments) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				String strDir = "\"C:/Progra~1/Citrix/System32/CtxSession.exe\"";
				// trim() guards against a value of spaces only, which would otherwise produce a
				// path starting with spaces.
				if (strDocuments != null && strDocuments.trim().length() != 0) {
					strDir = "\"" + strDocuments + "/System32/CtxSession.exe\"";				
				}
				cmdInfo.setCommand (strDir + " -v");
			} else {
				cmdInfo.setCommand ("\"" + strDocuments + "/System32/CtxSession.exe" + "\"");
			}
		} 
		return cmdInfo;
	}
	
	/**
	 * Finds the session executable on this host. If strDocuments names an existing path, that path
	 * plus /System32/CtxSession.exe is used. Otherwise it tries four locations under %SystemDrive%
	 * in order and ends with the first candidate when none exists. The result is quoted and -v is
	 * added.
	 */
	public static CommandInfo getVmgEDTTestCmdForLocalhost (VmGuest vm, String strDocuments) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				// A null strDocuments becomes an empty path, which does not exist, so the search
				// below runs. A null SystemDrive would make every candidate start with "null".
				File fCtxSessionPath = new File (strDocuments == null ? "" : strDocuments);
				String strCtxSessionDrive = System.getenv ("SystemDrive");
				String strCtxSessionPath = strCtxSessionDrive + "/Progra~2/Citrix/System32/CtxSession.exe";
				// The candidates are tried in order: Progra~2, Progra~1, "Program Files(x86)" and
				// "Program Files". If none exists, the Progra~2 path is reassigned. Example: with
				// SystemDrive C: and only C:/Program Files/... present, the fourth candidate is
				// used.
				if (!fCtxSessionPath.exists ()) {
					if (!new File (strCtxSessionPath).exists ()) {
					strCtxSessionPath = strCtxSessionDrive + "/Progra~1/Citrix/System32/CtxSession.exe";
						if (!new File (strCtxSessionPath).exists ()) {
							strCtxSessionPath = strCtxSessionDrive + "/Program Files(x86)/Citrix/System32/CtxSession.exe";
								if (!new File (strCtxSessionPath).exists ()) {
									strCtxSessionPath = strCtxSessionDrive + "/Program Files/Citrix/System32/CtxSession.exe";
									if (!new File (strCtxSessionPath).exists ()) {
										strCtxSessionPath = strCtxSessionDrive + "/Progra~2/Citrix/System32/CtxSession.exe";
									}
							}
					}
					}
				} else {
						strCtxSessionPath = strDocuments + "/System32/CtxSession.exe";
				}
				cmdInfo.setCommand ("\"" + strCtxSessionPath + "\"" + " -v");
			}			
		}
		return cmdInfo;
	}

	/**
	 * Only non-exe views of OS code 0 get the version script name.
	 */
	public static CommandInfo getHorizonServerVersion(VmGuest vm) {
		CommandInfo code = new CommandInfo();
		if (vm.isOperatingSystem(0)) {
			if (!vm.getInsideView().equalsIgnoreCase ("exe")) {
				code.setCommand("HrznVersion.vbs");
			}
		}
		return code;
	}
	
	/**
	 * Only OS code 0 gets the status script, run through cscript from ..\eg with an availability
	 * check in the exe view.
	 */
	public static CommandInfo getVmgWinSecurityTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\GetAntiVirusStatus.vbs");
				cmdInfo.setCommandFileName ("GetAntiVirusStatus.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("GetAntiVirusStatus.vbs");
			}			
		} 
		return cmdInfo;
	}

	/**
	 * Local status script through cmd /c cscript with the optional parameters.
	 */
	public static CommandInfo getVmgWinSecurityTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/GetAntiVirusStatus.vbs");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Only OS code 0 gets the ping helper, in eg\ form with an availability check for the exe
	 * view.
	 */
	public static CommandInfo getVmgCtxVDAStatusTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\XdPing.exe");
				cmdInfo.setCommandFileName ("XdPing.exe");
				cmdInfo.checkAvailability (true);
			} else {
				cmdInfo.setCommand ("XdPing.exe");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Full-path local ping helper for OS code 0 in the exe, wmi or tcp view.
	 */
	public static CommandInfo getVmgCtxVDAStatusTestCmdForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				 cmdInfo.setCommand (VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/XdPing.exe");
			}			
		} 
		return cmdInfo;
	}
	
	/**
	 * Second status source: an info script run through cscript from ..\eg in the exe view.
	 */
	public static CommandInfo getVmgCtxVDAStatusTestCommand2 (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("cscript.exe ..\\eg\\CtxXcXAInfo.vbs");
				cmdInfo.setCommandFileName ("CtxXcXAInfo.vbs");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand ("CtxXcXAInfo.vbs");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Local info script through cmd /c cscript with the optional parameters.
	 */
	public static CommandInfo getVmgCtxVDAStatusTestCmd2ForLocalhost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("cmd /c " + "cscript.exe " + 
						EgMainAgent.strCScriptOptionalParamters + " " + VmConstants.EG_LIB_DIR + "/vmgfiles/win" + "/CtxXcXAInfo.vbs");
			}			
		}
		return cmdInfo;
	}
	/**
	 * Like the following keyword builders, this sets a bare keyword with no path or extension.
	 * Only the wmi and tcp views of OS code 0 get it.
	 */
	public static CommandInfo getVmgAppVolumeTestCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand("AppVolBroker");
			}			
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword for volume details; wmi and tcp views of OS code 0 only.
	 */
	public static CommandInfo getVmgVolumeDetailsCmd (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand("AppVolumeDetail");
			}			
		}
		return cmdInfo;
	}
	/**
	 * Keyword for volume attach times; wmi and tcp views of OS code 0 only.
	 */
	public static CommandInfo getVmgAppVolumeAttachTimeCmd (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand("VolumeAttachDetail");
			}			
		}
		return cmdInfo;
	}
	/**
	 * The start time is appended as a decimal long, for example "VmgCtxAppLayerTest
	 * 1700000000000". Every view of OS code 0 gets it.
	 */
	public static CommandInfo getVmgCtxAppLayerTestCommand (VmGuest vm, long strTimeOfStart) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			cmdInfo.setCommand ("VmgCtxAppLayerTest " + strTimeOfStart);
		}
		
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0; other views and OS codes return an
	 * empty CommandInfo.
	 */
	public static CommandInfo getVmgTermUsrAuthChnlCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgterm-usrauthchnl");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Sets the same keyword as getVmgTermUserprofileCommand below.
	 */
	public static CommandInfo getVmgTermUserProfileCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgtermuserprofile");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgTermSsnLogonChnlCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgterm-ssnlogon");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgTermAcLogonChnlCommand (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgterm-aclogon");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgTermUserlogonEventCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgtermlogonevent");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgTermUserSecLogCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgtermseclogout");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Same keyword as getVmgTermUserProfileCommand, so either method gives an identical
	 * CommandInfo.
	 */
	public static CommandInfo getVmgTermUserprofileCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgtermuserprofile");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgAppStreamCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("appstrmcheck");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgUserlogonEventCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmglogonevent");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgUserlogonLogCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmghrznlog");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgUserprofileCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmguserprofile");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getIpFromTracePathCmd(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("TraceIPFromPath");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getConnectedDeviceCmd(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("ConnectedDevices");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getWifiSignalInfoCmd(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("WifiSignalInfo");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getPingTestCmd(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("TestPingThread");
			}
		}
		return cmdInfo;
	}

	/**
	 * The target is joined with @, for example "WemLogRead@host1"; it is not escaped.
	 */
	public static CommandInfo getVmgCtxXcXAWemTestCommand (VmGuest vm, String target) {
		CommandInfo cmdInfo = new CommandInfo();

		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("WemLogRead@" + target);
			}
		}
		return cmdInfo;
	}

	/**
	 * Unlike getTSClientNamesForLocalhost, the exe view here registers the executable name
	 * together with its localhost argument as the file name, and turns on the shell flag.
	 */
	public static CommandInfo getTSClientNames (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("eg\\TSClientUserNames.exe localhost" );
				cmdInfo.setCommandFileName ("TSClientUserNames.exe localhost");
				cmdInfo.checkAvailability (true);
				cmdInfo.useShell (true);
			} else {
				cmdInfo.setCommand("TSClientUserNames.exe localhost");
			}
		}
		return cmdInfo;
	}

	/**
	 * The session IDs follow a #~# separator, for example "ReconnectedSession#~#3,5", and are
	 * passed as given.
	 */
	public static CommandInfo getReconnectSessCommand(VmGuest vm, String reconnectedSessionIDs) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("ReconnectedSession#~#"+reconnectedSessionIDs);
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgGPULicenseCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmggpulicenseDD");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getUserSessionInputDelay(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("UserSessionInputDelay");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getUserProcessInputDelay(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("UserProcessInputDelay");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Every view except exe gets the logon-monitor script name.
	 */
	public static CommandInfo getLogonFrmRegistryCmd(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (!vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("HorizonLogonMonitor.vbs");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getHorizonClientDetailsDDCommand(VmGuest vm){	
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("HorizonClientDetails");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Queries a fixed registry key recursively (/S). The key path is double-quoted because it
	 * contains spaces and a comma. The exe view is included here.
	 */
	public static CommandInfo getHorizonClientDetailsDDCommandForLocalhost(VmGuest vm){	
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase("exe")||vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("Reg query  \"HKLM\\SOFTWARE\\VMWARE, INC.\\VMWARE VDM\\SESSIONDATA\" /S" );
			}
		}
		return cmdInfo;
	}

	/**
	 * The exe view is also accepted here, so the keyword is set for all three views of OS code 0.
	 */
	public static CommandInfo getHvDynMemoryISCommand(VmGuest vm){	
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {

			if (vm.getInsideView().equalsIgnoreCase("wmi")||vm.getInsideView().equalsIgnoreCase ("tcp") ||vm.getInsideView().equalsIgnoreCase ("exe")) {
				cmdInfo.setCommand ("hvdynamicmemis");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getCtxPVSTargetData(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("CitrixPVSTarget");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getCtxPVSNetworkData(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("CitrixPVSNetwork");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getCtxPVSWriteCacheData(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("CitrixPVSWriteCache");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getCtxMCSStorageDriverCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase("wmi")||vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("CtxMCSStorageDriver");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgFSLogixScriptCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("FSLogixInfoDetail");
			}
		}
		return cmdInfo;
	}
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgFSLogixLogCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("FSLogixLogDetail");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Reads one fixed policy registry key. The local form accepts the exe view as well as wmi and
	 * tcp.
	 */
	public static CommandInfo getBlastBandwidthCommandForLocalhost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")||vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("REG QUERY \"HKLM\\Software\\Policies\\VMware, Inc.\\VMware Blast\\config\"");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword counterpart of getBlastBandwidthCommandForLocalhost, for the wmi and tcp views only.
	 */
	public static CommandInfo getBlastBandwidthCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("BlastBandwidthDetails");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Reads one fixed policy registry key, for the exe, wmi and tcp views.
	 */
	public static CommandInfo getPCoIPBandwidthCommandForLocalhost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("exe")||vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("REG QUERY \"HKLM\\Software\\Policies\\Teradici\\PCoIP\\pcoip_admin_defaults\"");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword counterpart of getPCoIPBandwidthCommandForLocalhost, for the wmi and tcp views only.
	 */
	public static CommandInfo getPCoIPBandwidthCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("PCoIPBandwidthDetails");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Sets the bare adapter executable name for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgGPUAdapterTestCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("GPUAdapter.exe");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * The view is tested before the OS code, and only OS code 1 gets the keyword. Any other view,
	 * or any other code, leaves the command unset.
	 */
	public static CommandInfo getIGELClientMetTestCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.getInsideView().equalsIgnoreCase ("exe") || vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
			if (vm.isOperatingSystem (1)) {
				cmdInfo.setCommand ("IGELClientMetTest");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgFSLogixO365ScriptCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("FSLogixO365InfoDetail");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgFSLogixO365LogCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("FSLogixO365LogDetail");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgCtxTeamsTestCommand(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("CitrixTeamsInfo");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Uses a lower-case executable name with the arguments 1 1, unlike the full-path
	 * getVmgBlastCmdForLocalhost above. Only the wmi and tcp views get it.
	 */
	public static CommandInfo getVmgBlastCmdForLocalHost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgblasttest.exe 1 1");
			}
		}
		return cmdInfo;
	}
	
	/**
	 * Lower-case bare executable name for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgPCoIPCmdForLocalHost (VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("vmgpcoipsession.exe");
			}
		}	
		return cmdInfo;
	}
	
	/**
	 * Keyword builder for the wmi and tcp views of OS code 0.
	 */
	public static CommandInfo getVmgDesktopUserlogonCmdForLocalHost(VmGuest vm) {
		CommandInfo cmdInfo = new CommandInfo();
		if (vm.isOperatingSystem (0)) {
			if (vm.getInsideView().equalsIgnoreCase ("wmi") || vm.getInsideView().equalsIgnoreCase ("tcp")) {
				cmdInfo.setCommand ("userlogonfordesktop");
			}
		}
		return cmdInfo;
	}

}
