package com.rentedex.ctp.common.log;

import org.apache.log4j.DailyRollingFileAppender;

/**
 * 按天滚动的日志文件Appender（log4j 1.2）
 */
public class RollingDailyFileAppender extends DailyRollingFileAppender {
}
