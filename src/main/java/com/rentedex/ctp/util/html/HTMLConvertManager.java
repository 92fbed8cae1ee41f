package com.rentedex.ctp.util.html;

import java.util.Map;

/**
 * 由HTML模板生成HTML文件
 */
public interface HTMLConvertManager {

	/**
	 * 用data替换模板中的${name}，写入目标目录下的destFilename.html；写入失败返回false
	 */
	public boolean saveHTML(Map<String, String> data, String destFilename);
}
