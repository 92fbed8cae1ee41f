/*
 * Singleton MonitorBuffer that groups SQL statements by key and counts repeats of the same
 * statement text. Creating the single instance also rotates the file of the "sqlmonitor" appender
 * on the "monitor.sql" logger. addBuffer either stores a new entry or counts a repeat, and
 * getBuffer hands back the list for one key.
 */
package com.rentedex.ctp.common.monitor;

import com.rentedex.ctp.common.log.RollingDailyFileAppender;
import com.rentedex.ctp.util.UUIDGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;

public class DuplicateSqlMonitorBuffer implements MonitorBuffer {
	private static final Log logger = LogFactory.getLog(DuplicateSqlMonitorBuffer.class);
	public static String BufferType_DuplicateSQL = "Monitor_DuplicateSQL";

	private Map<String, List<DuplicateSqlInfo>> buffer = new ConcurrentHashMap<String, List<DuplicateSqlInfo>>();

	private static DuplicateSqlMonitorBuffer instance = new DuplicateSqlMonitorBuffer();

	public static DuplicateSqlMonitorBuffer getInstnace() {
		return instance;
	}

	/**
	 * Reopens the appender under a new name: the last four characters of the old name are cut off,
	 * then an underscore, UUIDGenerator.currentDateTime() and ".log" are appended. For example,
	 * "sql.log" becomes "sql_" followed by that value and ".log". The file under the old name is
	 * then deleted. An IOException is only logged.
	 */
	private DuplicateSqlMonitorBuffer() {
		//开始重建sql监控文件
		RollingDailyFileAppender appender = (RollingDailyFileAppender) Logger.getLogger("monitor.sql").getAppender("sqlmonitor");
		try {
			String fileName = appender.getFile();
			appender.setFile(fileName.substring(0, fileName.length()-4) + "_" + UUIDGenerator.currentDateTime() + ".log", true, false, appender.getBufferSize());

			File f = new File(fileName);
			if(f.exists()){
				f.delete();
			}
		} catch (IOException e) {
			logger.error("切换日志文件时发生错误" + e);
		}
	}

	@Override
	public String getBufferType() {
		return BufferType_DuplicateSQL;
	}

	/**
	 * Synchronized so that searching a key's ArrayList and then adding to it happens as one step.
	 * If an entry whose text equals values[0] already exists, its duplicate count goes up by one
	 * and -1 is returned. Otherwise a new entry built from values[0] and values[1] is appended,
	 * and the list's new size is returned, which is 1 for a key not seen before. values must hold
	 * at least two elements whenever a new entry is made.
	 */
	@Override
	public synchronized int addBuffer(String key,String ... values) {

		List<DuplicateSqlInfo> list = buffer.get(key);

		if (list != null) {

			for (DuplicateSqlInfo info : list) {
				// Comparing lengths first skips the full compareTo for any stored text whose
				// length differs.
				if (info.getSqlInfo().length() == values[0].length() && info.getSqlInfo().compareTo(values[0]) == 0) {
					info.setDuplicateNumber(info.getDuplicateNumber() + 1);
					return -1;
				}
			}

			list.add(new DuplicateSqlInfo(values[0],values[1]));

			return list.size();
		}
		else
		{
			list = new ArrayList<DuplicateSqlInfo>();
			list.add(new DuplicateSqlInfo(values[0],values[1]));

			buffer.put(key, list);

			return list.size();
		}
	}

	/**
	 * Returns the stored list object itself, or null for a key that was never added.
	 */
	@Override
	public List<DuplicateSqlInfo> getBuffer(String key) {
		return buffer.get(key);
	}
}
