package com.torveria.lzclib.Log;

import android.content.Context;

import java.io.File;

/**
 * One log record: its text, one item a line, and the type whose file it goes to.
 */
public class LogData {
    public String log;
    private Context context;
    private LogManager.LogType logType;

    private LogData(String log, Context context, LogManager.LogType logType) {
        this.log = log;
        this.context = context;
        this.logType = logType;
    }

    public String getLog() {
        return log;
    }

    public LogManager.LogType getLogType() {
        return logType;
    }

    public File getLogFile() {
        return new File(LogUtil.getOriginLogFile(context, logType.name()));
    }

    public static class Builder {
        private final StringBuilder lines = new StringBuilder();
        private Context context;
        private LogManager.LogType logType;

        /**
         * For header records, which are written into another record's file.
         */
        public Builder() {
        }

        public Builder(Context context, LogManager.LogType logType) {
            this.context = context;
            this.logType = logType;
        }

        public Builder addData(String data) {
            if (lines.length() > 0)
                lines.append('\n');
            lines.append(data);
            return this;
        }

        public LogData build() {
            return new LogData(lines.toString(), context, logType);
        }

        /**
         * A record put in front of another record's text: it ends with a line break, so that text
         * starts on a line of its own.
         */
        public LogData buildHead() {
            return new LogData(lines.toString() + '\n', context, logType);
        }
    }
}
