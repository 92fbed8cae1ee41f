/*
 * Carries the result of a data transfer: an int status and a description, plus the same main and
 * slave data source configurations and TransferStrategy that DataTransferRequestBean holds.
 */
package com.rentedex.ctp.common.microserver.datatransfer;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * When Jackson serialises this bean, NON_NULL leaves out any field that is null, so an unset desc,
 * configuration or strategy does not appear in the JSON.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DataTransferResponseBean {
    /**
     * A primitive int is never null, so status is always written and is 0 unless it has been set.
     */
    private int status;
    private String desc;

    private DataSourceConfig mainDataSourceConfig;

    private DataSourceConfig slaveDataSourceConfig;

    private TransferStrategy transferStrategy;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public DataSourceConfig getMainDataSourceConfig() {
        return mainDataSourceConfig;
    }

    public void setMainDataSourceConfig(DataSourceConfig mainDataSourceConfig) {
        this.mainDataSourceConfig = mainDataSourceConfig;
    }

    public DataSourceConfig getSlaveDataSourceConfig() {
        return slaveDataSourceConfig;
    }

    public void setSlaveDataSourceConfig(DataSourceConfig slaveDataSourceConfig) {
        this.slaveDataSourceConfig = slaveDataSourceConfig;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public TransferStrategy getTransferStrategy() {
        return transferStrategy;
    }

    public void setTransferStrategy(TransferStrategy transferStrategy) {
        this.transferStrategy = transferStrategy;
    }
}
