package oracle.ias.mrua.plugin.bip;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Produces one line per record: the timestamp as "yyyy/MM/dd HH:mm:ss.SSS", the level in
 * parentheses, the localized message, then the platform line separator.
 */
public class LoggingFormatter extends Formatter {

	static final String line_sep = System.getProperty("line.separator");

	/**
	 * Format the given LogRecord.
	 * 
	 * @param rec
	 *            The log record to be formatted.
	 * @return A formatted log record
	 */
	@Override
	public String format(LogRecord rec) {
		// 100 is only the initial capacity; longer messages grow the buffer.
		StringBuffer sbuff = new StringBuffer(100);

        sbuff.append(getCurrentTimeStamp(rec.getMillis()));
        sbuff.append(" (");
		sbuff.append(rec.getLevel());
		sbuff.append(") ");
        sbuff.append(formatMessage(rec));
        sbuff.append(line_sep);

		return sbuff.toString();
	}

	/**
	 * Format the given time as a timestamp
	 * 
	 * @param millis The time in milliseconds
	 * @return The formatted timestamp
	 */
	private static String getCurrentTimeStamp(long millis) {

		// A new SimpleDateFormat is built per call because that class is not thread-safe.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);

		//create date format object for the timestamp.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

		//format the given time as a String
		String dateStr = dateFormat.format(cal.getTime());
		return dateStr;
	}

}
