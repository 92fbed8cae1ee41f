/*
 * Decides which time zone applies to the current user or to a given member, and shifts calendar
 * instants by the gap to the server zone. Every lookup first passes isEnable; when that is false
 * the server default zone is returned. A member's chosen zone is stored as a "timezone" customize
 * record. Its value is an enum item id, and that item's enum value goes through getTimeZoneId to
 * become a "GMT±h:mm" ID. timeZoneSettingAlert compares that stored choice with the user's current
 * zone to pick a reminder message.
 */
package com.rentedex.ctp.util;

import com.rentedex.ctp.common.AppContext;
import com.rentedex.ctp.common.constants.SystemProperties;
import com.rentedex.ctp.common.ctpenumnew.manager.EnumManager;
import com.rentedex.ctp.common.customize.manager.CustomizeManager;
import com.rentedex.ctp.common.exceptions.BusinessException;
import com.rentedex.ctp.common.i18n.ResourceBundleUtil;
import com.rentedex.ctp.common.po.ctpenumnew.CtpEnumItem;
import com.rentedex.ctp.common.po.customize.CtpCustomize;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 功能描述：时区通用工具类
 *
 */
public final class TimeZoneUtil {
	/**
	 * These two values select the lookup in getCustomerTimeZone(). The shown code only compares
	 * them and never reassigns them.
	 */
	private static int TRANSTIMEZONE_BY_CUSTSET = 0;//按客户设置
	private static int TRANSTIMEZONE_BY_PRIVSET = 1;//按管理员设置
	
	private static final Log LOG = LogFactory.getLog(TimeZoneUtil.class);
	
	/**
	 * 功能描述：是否开启此功能
	 * @return boolean  true: 开启  fase:不开启 
	 */
	public static boolean isEnable(){
		// Enabled only when the "timezone" plugin is present and timezone.set.enable is exactly
		// "1". Any Throwable from either check is logged at debug level and counts as disabled.
		boolean isEnable = false;		
		try {
			if(AppContext.hasPlugin("timezone") && "1".equals(SystemProperties.getInstance().getProperty("timezone.set.enable"))){
				isEnable = true;
			}
		} catch (Throwable e) {
			LOG.debug(e.getLocalizedMessage(), e);
		}
		return isEnable;
	}
	
	/**
	 * 功能描述：获取后台服务转换用户方法接口
	 * @return TimeZone 如果存在时区则返回用户时区，否则返回服务器时区
	 */
	public static TimeZone getCustomerTimeZone(){
		// Because the type is set to TRANSTIMEZONE_BY_CUSTSET here, the call resolves through
		// getTimeZoneByCustSet.
		int transTimezoneType = TRANSTIMEZONE_BY_CUSTSET;
		if(transTimezoneType == TRANSTIMEZONE_BY_PRIVSET){
			return getTimeZoneByPrivSet();
		} else {
			return getTimeZoneByCustSet();
		}
	}
	
	/**
	 * 功能描述：通过自已设置时区获取用户配时区 
	 * @return
	 */
	public static TimeZone getTimeZoneByCustSet(){
		// Returns the user's own time zone only when a user is logged in and the feature is on.
		// Otherwise it returns the server default.
		if(null!=AppContext.getCurrentUser() && isEnable()){
			return AppContext.getCurrentUser().getTimeZone();
		}
		return TimeZone.getDefault();
	}
	
	/**
	 * 功能描述：通过管理员设置时区获取用户时区
	 * @return
	 */
	public static TimeZone getTimeZoneByPrivSet(){
		// Admins always get their own zone. Non-admins get the stored customize choice, or their
		// own zone when no record exists. A BusinessException from the enum lookup falls back to
		// the server default.
		if(null!=AppContext.getCurrentUser() && isEnable()){
			if(AppContext.getCurrentUser().isAdmin()){
				return AppContext.getCurrentUser().getTimeZone();
			}else{
				CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
				CtpCustomize timeZone = customizeManager.getCustomizeInfo(AppContext.getCurrentUser().getId(), "timezone");
				if(null==timeZone){
					return AppContext.getCurrentUser().getTimeZone();
				}else{
					try {
						Long setTimeZone = Long.valueOf(timeZone.getCvalue());
						EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
						CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
						String timezoneOffset = enumItem.getEnumvalue();
						return TimeZone.getTimeZone(getTimeZoneId(timezoneOffset));
					} catch (BusinessException e) {
						return TimeZone.getDefault();
					}
				}
			}
		}
		return TimeZone.getDefault();
	}
	
	/**
	 * 功能描述：获取届面某个修改用户的时区
	 * @param memberId
	 * @return
	 */
	public static TimeZone getCustomerTimeZone(Long memberId){
		// Unlike getTimeZoneByPrivSet, a member with no stored "timezone" record gets the server
		// default rather than a user zone.
		if(null!=memberId && isEnable()){
			CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
			CtpCustomize timeZone = customizeManager.getCustomizeInfo(memberId, "timezone");
			if(null==timeZone){
				return TimeZone.getDefault();
			}else{
				try {
					Long setTimeZone = Long.valueOf(timeZone.getCvalue());
					EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
					CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
					String timezoneOffset = enumItem.getEnumvalue();
					return TimeZone.getTimeZone(getTimeZoneId(timezoneOffset));
				} catch (BusinessException e) {
					return TimeZone.getDefault();
				}
			}
		}
		return TimeZone.getDefault();
	}
	
	/**
	 * 服务器默认时区偏移量减去指定时区偏移量（毫秒）
	 */
	public static int getDiffTimeZoneRawOffset(TimeZone timeZone){
		// The zone is looked up again by its ID, and TimeZone.getTimeZone yields GMT for an ID it
		// cannot parse. Raw offsets ignore daylight saving. Example: a server at GMT+8 (28,800,000
		// ms) and a target of GMT+5:30 (19,800,000 ms) give 9,000,000.
		return TimeZone.getDefault().getRawOffset()-TimeZone.getTimeZone(timeZone.getID()).getRawOffset();
	}
	
	/**
	 * 功能描述：按用户时区处理日期  
	 * @param calendar
	 * @param timeZone
	 */
	public static void transCalendarToCustomer(Calendar calendar,TimeZone timeZone){
		// The calendar is changed in place. With the example difference of 9,000,000 ms, the
		// instant moves 2.5 hours earlier, so it reads in the server zone as the target zone's
		// wall-clock time.
		long time = calendar.getTime().getTime();
		int diffTime = getDiffTimeZoneRawOffset(timeZone);
		long customerTime = time - diffTime;
		calendar.setTime(new Date(customerTime));
	}
	
	/**
	 * 功能描述：按当前用户时区处理日期
	 * @param calendar
	 */
	public static void transCalendarToCustomer(Calendar calendar){
		transCalendarToCustomer(calendar,getCustomerTimeZone());
	}
	
	/**
	 * 功能描述：将枚举中定义的时区偏移量转换为GMT形式的时区ID
	 * @param timezoneOffsetStr 
	 * @return String 时区ID
	 */
	public static String getTimeZoneId(String timezoneOffsetStr){
		// The last character is dropped, and a second one too when the remainder does not end in 0
		// or 5. Input of one character, or of two characters needing the second cut, gives "GMT".
		// Traces: "5401" → 540 → "GMT+9:00"; "3302" → 330 → "GMT+5:30"; "48012" → "4801" ends in 1
		// → 480 → "GMT+8:00"; "-3001" → "GMT-5:00". A non-numeric remainder makes Integer.valueOf
		// throw NumberFormatException.
		String t = "";
		int len = timezoneOffsetStr.length();
		if(len <=1){
			return "GMT";
		}
		t = timezoneOffsetStr.substring(0,len - 1);
		if(!(t.endsWith("0") || t.endsWith("5"))){
			if(len<=2){
				return "GMT";
			}
			t = timezoneOffsetStr.substring(0,len - 2);
		}
		int timezoneOffset = Integer.valueOf(t);
		// The minutes are converted to fractional hours and split at the dot. The whole part
		// becomes the hours, with "+" added when it is not negative. The fraction times 60,
		// rounded, becomes two-digit minutes, so 5.5 gives "30".
		String gmtHours = String.valueOf(timezoneOffset/60.0);
		String gmtHoursArr[] = gmtHours.split("\\.");
		String h = gmtHoursArr[0];
		if(Integer.valueOf(h)>=0){
			h = "+"+h;
		}
		String m = "00";
		if(gmtHoursArr.length>1){
			m = String.format("%02d", Math.round(Double.valueOf("0."+gmtHoursArr[1])*60));
		}
		return "GMT"+h+":"+m;
	}
	
	public static String timeZoneSettingAlert(){
		String resourceName = "com.rentedex.v3x.common.resources.i18n.RentedexCommonResources";
		String message = "";
		// Once the feature is enabled this needs a logged-in user, because the user is read
		// without a null check. The result is empty for admins, when the feature is off, when the
		// stored raw offset matches the user's current zone, or when the enum lookup throws
		// BusinessException. An unset choice gives "timezone.alert.noset" and a mismatch gives
		// "timezone.alert.noequal".
		if(isEnable() && !AppContext.getCurrentUser().isAdmin()){
			CustomizeManager customizeManager = (CustomizeManager) AppContext.getBean("customizeManager");
			CtpCustomize timeZone = customizeManager.getCustomizeInfo(AppContext.getCurrentUser().getId(), "timezone");
			if(null==timeZone){				
				message = ResourceBundleUtil.getString(resourceName, "timezone.alert.noset");
			}else{
				try {
					Long setTimeZone = Long.valueOf(timeZone.getCvalue());
					EnumManager enumManagerNew = (EnumManager)AppContext.getBean("enumManagerNew");
					CtpEnumItem enumItem = enumManagerNew.getCtpEnumItem(setTimeZone);
					String timezoneOffset = enumItem.getEnumvalue();
					int setRawOffset = TimeZone.getTimeZone(getTimeZoneId(timezoneOffset)).getRawOffset();
					int currentRawOffset = AppContext.getCurrentUser().getTimeZone().getRawOffset();
					if(setRawOffset != currentRawOffset){
						message = ResourceBundleUtil.getString(resourceName, "timezone.alert.noequal");
					}
				} catch (BusinessException e) {
				}
			}
		}
		return message;
	}
}
