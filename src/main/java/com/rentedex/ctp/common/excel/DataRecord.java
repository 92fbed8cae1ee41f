package com.rentedex.ctp.common.excel;

/**
 * 导出数据记录（FileToExcelManager的参数类型）
 */
public class DataRecord {
}
