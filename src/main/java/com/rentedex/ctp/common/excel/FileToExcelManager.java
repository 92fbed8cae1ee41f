package com.rentedex.ctp.common.excel;

import java.io.File;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.CellType;

/**
 * 保存对象到Excel
 */
public interface FileToExcelManager {
	/**
	 * Interface fields are implicitly public static final. This holds POI's STRING cell-type code
	 * as text, built by appending "" to the code.
	 */
	String CELLTYPESTRING = CellType.STRING.getCode()+"";

	/**
	 * 保存二维List到Excel
	 */
	public void saveAsCSV(HttpServletResponse response, String exportFileName, DataRecord dataRecord);
	
	/**
	 * Unlike save and saveAsCSV, this takes no response. The output location is derived from
	 * rootPath and exportFileName.
	 */
	public void saveExcelInBase(String exportFileName, String rootPath, DataRecord dataRecord);
	
	/**
	 * 保存二维List到Excel
	 */
	public void save(HttpServletResponse response, String exportFileName, DataRecord... dataRecords) throws Exception;

    /**
     * 读取Excel 返回一个2维数组，第一纬，行数组，每行的第二纬度为数列
     * @param file
     * @return
     * @throws Exception
     */
    public List<List<String>> readExcel(File file) throws Exception;

    /**
     * @param file
     * @param sheetName 工作簿名称，读取工作簿
     * @return List<List<String>>
     */
    public List<List<String>> readExcel(File file, String sheetName) throws Exception;
    /**
     *
     * @param file
     * @return List<List<List<String>>>
     * @throws Exception
     */
    public List<List<List<String>>> readExcelBySheets(File file) throws Exception;

    /**
     *
     * @param file
     * @param sheetNums 读取第几个工作簿，从0开始
     * @return List<List<List<String>>>
     */
    public List<List<List<String>>> readExcelBySheets(File file, int... sheetNums) throws Exception;


    /**
     *
     * @param file
     * @param sheetNames 根据名称读取多个工作簿
     * @return List<List<String>>
     */
    public List<List<String>> readExcelBySheets(File file, String sheetNames) throws Exception;


    /**
     *
     * @param file 读取工作簿的所有内容
     * @param sheetNames 工作簿名称
     * @param sheetNums 工作簿index，从0开始
     * @return List<Object>
     * @throws Exception
     */
    public List<Object> readExcelAllContentBySheets(File file, String sheetNames, int... sheetNums) throws Exception;
}
