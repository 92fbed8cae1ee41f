/*
 * Holds the input for a data transfer: a configuration for the main data source, one for the slave
 * data source, and the TransferStrategy to apply between them.
 */
package com.rentedex.ctp.common.microserver.datatransfer;

public class DataTransferRequestBean {
    /**
     * All three fields start null and are set only through the setters. Nothing here checks that
     * they have been filled.
     */
    private DataSourceConfig mainDataSourceConfig;

    private DataSourceConfig slaveDataSourceConfig;

    private TransferStrategy transferStrategy;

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

    public TransferStrategy getTransferStrategy() {
        return transferStrategy;
    }

    public void setTransferStrategy(TransferStrategy transferStrategy) {
        this.transferStrategy = transferStrategy;
    }
}
