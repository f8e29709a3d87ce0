/*
 * Supplies the file header and per-entry prefix that LogManager writes around entries.
 */
package com.torveria.lzclib.Log;

import android.content.Context;

public interface LogMsgHandle {

    LogData getFileHeadMsg(Context context, LogData originLogData);

    LogData getCommentStr(Context context, LogData originLogData);
}
