/*
 * Static wrappers that write payment errors and fatal messages to one commons-logging Log named
 * after LogUtils; the Throwable form logs the exception's message together with its stack trace.
 */
package com.yn.bbc.server.payment.utils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 支付日志
 */
public class LogUtils {
    private static final Log LOG = LogFactory.getLog(LogUtils.class);

    public static void error(String msg) {
        LOG.error(msg);
    }

    public static void error(Throwable e) {
        LOG.error(e.getMessage(), e);
    }

    public static void fatal(String msg) {
        LOG.fatal(msg);
    }
}
