/*
 * Holds one eagerly created instance. isClusterEnabled reads ctp.cluster.enabled through
 * SystemProperties on every call, and only the exact lowercase string "true" turns clustering on.
 */
package com.rentedex.ctp.cluster;

import com.rentedex.ctp.common.constants.SystemProperties;

/**
 * 集群配置：配置项ctp.cluster.enabled为true时开启集群
 */
public class ClusterConfigBean {
    private static final ClusterConfigBean instance = new ClusterConfigBean();

    private ClusterConfigBean() {
    }

    public static ClusterConfigBean getInstance() {
        return instance;
    }

    public boolean isClusterEnabled() {
        return "true".equals(SystemProperties.getInstance().getProperty("ctp.cluster.enabled"));
    }
}
