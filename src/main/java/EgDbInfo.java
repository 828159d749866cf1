import java.math.BigDecimal;

/** Writes a number without an exponent, so that 1.5E7 reads 15000000. Gives null for text that is no number. */
public class EgDbInfo {
	public static String formatValue(String value) {
		try {
			return new BigDecimal(value.trim()).toPlainString();
		} catch (Exception e) {
			// Both null and text that is no number, such as abc, give null rather than an
			// exception.
			return null;
		}
	}
}
