package com.rentedex.ctp.common.microserver.datatransfer;

/**
 * 数据迁移策略（DataTransferResponseBean的属性类型）
 */
public class TransferStrategy {
}
