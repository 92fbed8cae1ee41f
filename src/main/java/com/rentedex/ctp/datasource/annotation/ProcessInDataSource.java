/*
 * Runtime-retained marker naming the data source of a class or method, so it can be read
 * reflectively; name has no default.
 */
package com.rentedex.ctp.datasource.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 指定类或方法所用的数据源
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface ProcessInDataSource {
	DataSourceName name();
}
