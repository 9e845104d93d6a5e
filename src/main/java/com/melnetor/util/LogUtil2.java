package com.melnetor.util;

/** Another name for LogUtil, the app's one logging and timing helper. */
public class LogUtil2 extends LogUtil {
}
