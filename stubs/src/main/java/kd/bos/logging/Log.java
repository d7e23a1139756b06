// Stand-in for the host platform's Log: writes to java.util.logging, {} placeholders filled in order.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }

    public void info(String message, Object... args) {
        logger.info(format(String.valueOf(message), args));
    }

    public void warn(String message, Object... args) {
        logger.warning(format(String.valueOf(message), args));
    }

    public void error(String message, Object... args) {
        logger.severe(format(String.valueOf(message), args));
    }

    public void error(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }

    public void error(Throwable e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
    }
}
