// Stand-in for the diagnostic logging library's levels, which can't be had here: the four
// java.util.logging levels the code logs at, and the console logger the two host stand-ins give
// their plug-ins, whose lines show the level, the message key and its parameters.
package oracle.core.ojdl.logging;

import java.util.Arrays;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ODLLevel extends Level
{
	public static final ODLLevel INCIDENT_ERROR = new ODLLevel("INCIDENT_ERROR", 1100);
	public static final ODLLevel ERROR = new ODLLevel("ERROR", 1000);
	public static final ODLLevel NOTIFICATION = new ODLLevel("NOTIFICATION", 800);
	public static final ODLLevel TRACE = new ODLLevel("TRACE", 500);

	private ODLLevel(String name, int value)
	{
		super(name, value);
	}

	/**
	 * A logger named name at the level named level (one of the above or a java.util.logging one).
	 */
	public static Logger getLogger(String name, String level)
	{
		Logger logger = Logger.getLogger(name);
		logger.setUseParentHandlers(false);
		logger.setLevel(Level.parse(level));
		ConsoleHandler handler = new ConsoleHandler();
		handler.setLevel(Level.ALL);
		handler.setFormatter(new Formatter()
		{
			@Override
			public String format(LogRecord rec)
			{
				Object[] params = rec.getParameters();
				return rec.getLevel() + " " + rec.getMessage() + (params == null ? "" : " " + Arrays.toString(params))
					+ (rec.getThrown() == null ? "" : " " + rec.getThrown()) + System.lineSeparator();
			}
		});
		for (Handler old : logger.getHandlers())
			logger.removeHandler(old);
		logger.addHandler(handler);
		return logger;
	}
}
