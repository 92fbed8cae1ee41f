/*
 * Contract for storing and querying logon log records (LogonLog). A record is created at login,
 * which returns the LogonLog, and is later updated by its id with the latest online time. The
 * other methods read records, counts and online-time totals for a user, member, department or
 * account within a start and end time, often narrowed by login sign or user agent. Records can be
 * deleted by account and sign, or everything before a date.
 */
package com.rentedex.ctp.login.logonlog.manager;

import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.login.po.LogonLog;

import java.util.Date;
import java.util.List;

public interface LogonLogManager {
    /**
   * 创建登录日志
   */
  public LogonLog createLog(long userId,long accountId,long loginAccountId, int logonLogSign, String userAgent) ;

  /**
   * Overload of createLog that takes the logon time explicitly.
   */
  public LogonLog createLog(long userId,long accountId,long loginAccountId, int logonLogSign, String userAgent, Date logonTime) ;

  /**
   * Updates an existing record addressed by logId with the given sign and time.
   */
  public void updateOnlineTime(long logId, int logonLogSign, Date lastLoginTime) ;

  public long getTotalAccess(long userId, Date startTime, Date endTime);
  
  public String getMaxAccessMonth(long memberId, Date startTime, Date endTime);

  /**
   * Rows come back as String arrays whose column layout the implementation defines.
   */
  public List<String[]> getTotalOnlineTime(long accountId,Long[] oaUserId,Date startTime, Date endTime,int loginSign);
  
  //获取单位内总的在线时长
  public List<String[]> getAllTotalOnlineTime(long accountId,Long[] oaUserId,Date startTime, Date endTime,int loginSign);

  public List<LogonLog> getDetail(long accountId,Long[] oaUserId,Date startTime, Date endTime, String userAgent);

  public List<LogonLog> getDetail(long accountId,Long[] oaUserId,Date startTime, Date endTime, String userAgent, boolean currentNodeOnly);
  
  //获取单位的登陆日志
  public List<LogonLog> getDetailList(long accountId,Date startTime, Date endTime);

  /**
   * 取最后一条登录日志
   */
  public LogonLog getLastLogonLog(long userId);

  /**
   * 取第一条登录日志
   */
  public LogonLog getFirstLogonLog(Long userId);

  /**
   * 取一段时间内第一条
   * @param startTime 
   * @param endTime
   */
  public LogonLog getFirstLogonLog(Long userId, Date startTime, Date endTime);

  /**
   * 取一段时间内最后一条
   */
  public LogonLog getLastLogoutLog(Long userId, Date startTime, Date endTime);

  //取最早登陆
  public Date getEarliestLogonTime(Long userId,Date theDate,Date holidayDate) throws BusinessException;

  //取最晚退出
  public Date getLatestLogoutTime(Long userId,Date theDate,Date holidayDate) throws BusinessException;
  public List<Object[]> getUnlog(long userId,String userAgent,Date startTime, Date endTime);
  
  /**
   * Unlike the overload above, this one takes an account id rather than a user id, plus the
   * currentNodeOnly flag.
   */
  public List<Object[]> getUnlog(long accountId,String userAgent,Date startTime, Date endTime, boolean currentNodeOnly);
  //按单位清除
  public void clearLog(long accountId, int logsign);
  
  //获得所有人的 在线时长 访问量
  public List<LogonLog> getAllLogonLogs(Long[] userIds,Date startTime, Date endTime, String userAgent) throws Exception;
  
  //删除指定日期之前的记录
  public void clearLogsBeforeDate(Date sendTime) throws Exception;
  //更新经纬度
  public void updateLngLat(long loginLogId, String city, Double lng, Double lat);

  public List<LogonLog> findMemberLogonLog(Long memberId,Date startTime, Date endTime)throws BusinessException ;

  public List<LogonLog> findDepartmentLogonLog(Long departmentId,Date yesterdayBegin, Date yesterdayEnd)throws BusinessException;

  /**
   * Filters by a list of login signs rather than a single one.
   */
  public List<Object[]> getOnlineTimeAndTimes(Long memberId, Date startTime, Date endTime, List<Integer> loginSigns);
}
