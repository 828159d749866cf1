/** The text of the error codes that the profile container service writes in its log. */
public class ErroCodeDetails {
	public String GetErrorDesc(String code) {
		long value;
		try {
			// Long.decode takes decimal, "0x" hex or leading-zero octal, so "0x20" and "32" give
			// the same text. A null or unparsable code falls into the catch.
			value = Long.decode(code.trim());
		} catch (Exception e) {
			return "Unknown error (" + code + ")";
		}
		switch ((int) value) {
		case 0: return "The operation completed successfully";
		case 2: return "The system cannot find the file specified";
		case 3: return "The system cannot find the path specified";
		case 5: return "Access is denied";
		case 32: return "The process cannot access the file because it is being used by another process";
		case 53: return "The network path was not found";
		case 112: return "There is not enough space on the disk";
		case 1326: return "The user name or password is incorrect";
		default: return "Unknown error (" + code + ")";
		}
	}
}
