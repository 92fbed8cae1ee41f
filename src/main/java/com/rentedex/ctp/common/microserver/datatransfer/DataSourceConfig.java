package com.rentedex.ctp.common.microserver.datatransfer;

/**
 * 数据迁移的数据源配置（DataTransferResponseBean的属性类型）
 */
public class DataSourceConfig {
}
