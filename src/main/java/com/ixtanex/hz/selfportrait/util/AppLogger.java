package com.ixtanex.hz.selfportrait.util;

import com.melnetor.util.LogUtil;

/** The face editor's name for LogUtil, the app's one logging and timing helper. */
public class AppLogger extends LogUtil {
}
