package com.belvato.common.logging;

import java.util.Hashtable;

/**
 * Logger handed out by LogFactory. Each class keeps one in a static field and guards its debug
 * messages with isDebugEnabled().
 */
public interface Logger {

    public void debug(Object message);

    public void debug(Object message, Throwable t);

    public void info(Object message);

    public void info(Object message, Throwable t);

    public void warn(Object message);

    public void warn(Object message, Throwable t);

    public void error(Object message);

    public void error(Object message, Throwable t);

    public void fatal(Object message);

    public void fatal(Object message, Throwable t);

    public boolean isDebugEnabled();

    public boolean isInfoEnabled();

    public boolean isWarnEnabled();

    public boolean isErrorEnabled();

    public boolean isFatalEnabled();

    /**
     * Changes the level of this Logger at run time.
     */
    public void setLevel(int level);

    /**
     * Maps each level name to its value.
     */
    public Hashtable getAllLogLevels();
}
