package cyou.rimuru.shootingstardemo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's log, on slf4j: messages take {} placeholders, and a trailing Throwable is logged with
 * its stack trace.
 */
public final class ModLogger {
    /**
     * Every method passes its message and arguments straight to this one slf4j logger, named after
     * the mod id.
     */
    private final Logger logger = LoggerFactory.getLogger("shooting_star_demo");

    public void info(String message, Object... args) {
        logger.info(message, args);
    }

    public void warn(String message, Object... args) {
        logger.warn(message, args);
    }

    public void error(String message, Object... args) {
        logger.error(message, args);
    }
}
