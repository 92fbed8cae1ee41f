/*
 * Data source names usable with ProcessInDataSource; BASE is the only one.
 */
package com.rentedex.ctp.datasource.annotation;

public enum DataSourceName {
	BASE
}
