package com.rentedex.ctp.common.dao;

/**
 * 实体DAO基类
 */
public abstract class BaseHibernateDao<T> extends AbstractHibernateDao<T> {
}
