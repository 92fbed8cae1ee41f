package com.rentedex.ctp.common.po.dataI18n;

/**
 * 数据国际化资源（DataI18nManager的参数类型）
 */
public class DataI18n {
}
