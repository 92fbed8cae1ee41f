/*
 * Holds everything kept in memory about one logged-in person: identity and organisation details,
 * an online state with sub-state, an offline counter, extra posts, and one LoginInfo per login
 * sign for each active session. The User constructor copies only the identity fields; department
 * data, posts and LoginInfo entries are added afterwards through setters, addSecondePost and
 * addLoginInfo. Offline counting runs on two levels, the user and each LoginInfo, and the int-sign
 * overloads of updateOfflineCount and clearOfflineCount keep them in step. The set-returning
 * getters and the lookups by type or sign all read the live loginInfoMap at call time.
 */
package com.rentedex.ctp.login.online;

import com.rentedex.ctp.common.authenticate.domain.LoginUtil;
import com.rentedex.ctp.common.authenticate.domain.User;
import com.rentedex.ctp.common.constants.Constants;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class OnlineUser implements Serializable{
	private static final long serialVersionUID = 2863954469707621561L;

	/**
	 * Package-visible with no modifier; starts as online, and clearOfflineCount puts it back to
	 * online.
	 */
	Constants.LoginUserState state = Constants.LoginUserState.online;

	Constants.LoginUserOnlineSubState onlineSubState = Constants.LoginUserOnlineSubState.normal;

	/**
	 * User-level offline counter; the sign-based overloads below change it together with the
	 * matching LoginInfo's own counter.
	 */
	private int offlineCount = 0;
	/**
	 * Taken from user.getId() in the User constructor.
	 */
	private Long internalId;
	private String loginName;
	
	/**
	 * Set from user.getLoginTimestamp(); each LoginInfo keeps its own login time as well.
	 */
	private Date lastLoginTime;
	/**
	 * Not set by the User constructor, so it stays 0 until setLoginSign is called; each LoginInfo
	 * has its own loginSign.
	 */
	private int loginSign;
	
	/** 主部门ID  **/
	private Long departmentId;
	/** 用户名称 	**/
	private String name;
	/** 所属部门名称 **/
	private String departmentSimpleName;
	/** 所属部门单位名+部门名 **/
	private String departmentCanonicalName;
	/** 所属部门层级ID**/
	private String departmentPath;
	/** 用户身份列表 **/
	private List<SecondePost> secondePosts = new ArrayList<SecondePost>();
	/** 主身份名称	**/
	private String postName;
	/**	 用户层级 	**/
	private String levelName;
	/** 主单位ID	**/
	private Long accoutId;

	/** 用户类型 */
	private boolean isInternal = true;
	
	/** 外部人员类型 **/
	private Integer externalType = 0;

	/**登录信息**/
	private Map<Constants.login_sign, LoginInfo> loginInfoMap = new ConcurrentHashMap<Constants.login_sign, LoginInfo>();
	
	
	public OnlineUser() {}
	/**
	 * Copies the login name, id, internal flag, login timestamp, name, account id and external
	 * type from the user; department, posts, loginSign and login infos keep their defaults.
	 */
	public OnlineUser(User user) {
		this.setLoginName(user.getLoginName());
		this.setInternalId(user.getId());
		this.setInternal(user.isInternal());
		this.setLastLoginTime(user.getLoginTimestamp());
		this.setName(user.getName());
		this.setAccoutId(user.getAccountId());
		this.setExternalType(user.getExternalType());
	}
	
	public Integer getExternalType() {
		return externalType;
	}
	public void setExternalType(Integer externalType) {
		this.externalType = externalType;
	}
	/**
	 * @return the departmentCanonicalName
	 */
	public String getDepartmentCanonicalName() {
		return departmentCanonicalName;
	}
	/**
	 * @param departmentCanonicalName the departmentCanonicalName to set
	 */
	public void setDepartmentCanonicalName(String departmentCanonicalName) {
		this.departmentCanonicalName = departmentCanonicalName;
	}
	/**
	 * @return the departmentId
	 */
	public Long getDepartmentId() {
		return departmentId;
	}
	/**
	 * @param departmentId the departmentId to set
	 */
	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}
	/**
	 * @return the departmentSimpleName
	 */
	public String getDepartmentSimpleName() {
		return departmentSimpleName;
	}
	/**
	 * @param departmentSimpleName the departmentSimpleName to set
	 */
	public void setDepartmentSimpleName(String departmentSimpleName) {
		this.departmentSimpleName = departmentSimpleName;
	}
	/**
	 * @return the internalId
	 */
	public Long getInternalId() {
		return internalId;
	}
	/**
	 * @param internalId the internalId to set
	 */
	public void setInternalId(Long internalId) {
		this.internalId = internalId;
	}
	/**
	 * @return the levelName
	 */
	public String getLevelName() {
		return levelName;
	}
	/**
	 * @param levelName the levelName to set
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 获取离线次数
	 */
	public int getOfflineCount() {
		return offlineCount;
	}

	/**
	 * 清空离线次数
	 */
	public void clearOfflineCount() {
		this.offlineCount = 0;
		this.state = Constants.LoginUserState.online;
	}
	/**
	 * Clears the whole user-level counter but only the matching LoginInfo's counter. With a user
	 * count of 3, made up of 2 from sign A and 1 from sign B, clearing A leaves the user at 0, A
	 * at 0 and B still at 1. If no info has that sign, only the user level is reset.
	 */
	public void clearOfflineCount(int loginSign){
		clearOfflineCount();

		LoginInfo li = getLoginInfoByLoginSign(loginSign);
		if(li != null){
			li.clearOfflineCount();
		}
	}
	/**
	 * Adds ch as given, so a negative ch lowers the count; state is not changed.
	 */
	public void updateOfflineCount(int ch){
		this.offlineCount += ch;
	}
	/**
	 * Adds ch to both levels: a user count of 1, a matching info count of 0 and a ch of 1 give 2
	 * and 1. Without a matching info, only the user count moves.
	 */
	public void updateOfflineCount(int loginSign, int ch){
		this.offlineCount += ch;

		LoginInfo li = getLoginInfoByLoginSign(loginSign);
		if(li != null){
			li.updateOfflineCount(ch);
		}
	}
	/**
	 * @return the postName
	 */
	public String getPostName() {
		return postName;
	}
	/**
	 * @param postName the postName to set
	 */
	public void setPostName(String postName) {
		this.postName = postName;
	}
	/**
	 * @return the departmentPath
	 */
	public String getDepartmentPath() {
		return departmentPath;
	}
	/**
	 * @param departmentPath the departmentPath to set
	 */
	public void setDepartmentPath(String departmentPath) {
		this.departmentPath = departmentPath;
	}
	/**
	 * @return the loginName
	 */
	public String getLoginName() {
		return loginName;
	}
	/**
	 * @param loginName the loginName to set
	 */
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	/**
	 * @return the state
	 */
	public Constants.LoginUserState getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(Constants.LoginUserState state) {
		this.state = state;
	}

	/**
	 * @return the onlineSubState
	 */
	public Constants.LoginUserOnlineSubState getOnlineSubState() {
		return onlineSubState;
	}
	/**
	 * @param onlineSubState the onlineSubState to set
	 */
	public void setOnlineSubState(Constants.LoginUserOnlineSubState onlineSubState) {
		this.onlineSubState = onlineSubState;
	}

	/**
	 * @return the accoutId
	 */
	public Long getAccoutId() {
		return accoutId;
	}
	/**
	 * @param accoutId the accoutId to set
	 */
	public void setAccoutId(Long accoutId) {
		this.accoutId = accoutId;
	}


	/**
	 * @return the loginInfoMap
	 */
	public Map<Constants.login_sign, LoginInfo> getLoginInfoMap() {
		// Returns the live map, not a copy, so changes made through it affect this user.
		return loginInfoMap;
	}
	/**
	 * @param loginInfoMap the loginInfoMap to set
	 */
	public void setLoginInfoMap(Map<Constants.login_sign, LoginInfo> loginInfoMap) {
		// Replaces the map wholesale; later addLoginInfo calls write into whatever map was passed.
		this.loginInfoMap = loginInfoMap;
	}
	
	/**
	 * The key is used as given and need not match info.getLoginSign(); getLoginInfoByLoginSign
	 * compares the info's own sign, not the key.
	 */
	public void addLoginInfo(Constants.login_sign loginSign, LoginInfo info) {
		this.loginInfoMap.put(loginSign, info);
		
	}
	public void addLoginInfo(LoginInfo info) {
		// Derives the key from the info's int login sign through Constants.login_sign.valueOf.
		this.loginInfoMap.put(Constants.login_sign.valueOf(info.getLoginSign()), info);
		
	}
	
	
	/**
	 * @return the secondePosts
	 */
	public List<SecondePost> getSecondePosts() {
		// Live list: adding to it here has the same effect as calling addSecondePost.
		return secondePosts;
	}
	
	/**
	 * 获取用户登录标识
	 */
	public int getLoginSign() {
		return loginSign;
	}
	/**
	 * 设置用户登录标识
	 * @param loginSign 登录标识
	 */
	public void setLoginSign(int loginSign) {
		this.loginSign = loginSign;
	}
	
	/**
	 * @return the lastLoginTime
	 */
	public Date getLastLoginTime() {
		return lastLoginTime;
	}
	/**
	 * @param lastLoginTime the lastLoginTime to set
	 */
	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	/**
	 * @return 该用户所有的session
	 */
	public Set<String> getSessionIds(){
	    // Collects session ids from every current entry; equal ids collapse into one element, and
	    // an entry whose sessionId is still null adds a null element.
	    Set<String> sessionIds = new HashSet<String>();
	    Collection<LoginInfo> infos =  this.loginInfoMap.values();
	    for (LoginInfo info : infos) {
	        sessionIds.add(info.getSessionId());
	    }
	    return sessionIds;
	}

	/**
	 * @return 该用户所有的登入帐号
	 */
	public Set<Long> getLoginAccounts(){
        // Same pattern over the current account ids, so two sessions in one account count once.
        Set<Long> accountIds = new HashSet<Long>();
        Collection<LoginInfo> infos = this.loginInfoMap.values();
        for (LoginInfo info : infos) {
        	accountIds.add(info.getCurrentAccountId());
        }
        return accountIds;
    }
	/**
	 * @return 该用户所有的登入时间
	 */
	public Set<Date> getLoginTimes(){
		// Login times that are equal to the millisecond collapse into one element.
		Set<Date> loginTimes = new HashSet<Date>();
		Collection<LoginInfo> infos = this.loginInfoMap.values();
		for (LoginInfo info : infos) {
			loginTimes.add(info.getLoginTime());
		}
		return loginTimes;
	}
	
	/**
	 * @return 该用户某个登入类型的登入信息
	 */
	public LoginInfo getLoginInfoByLoginType(String loginType){
	    
	    // Returns the first entry, in the map's iteration order, whose type equals loginType;
	    // returns null when nothing matches or the map is null.
	    Map<Constants.login_sign, LoginInfo> infos = getLoginInfoMap();
	    if(null == infos) return null;
	    
	    for (LoginInfo info : infos.values()) {
            if(info.getLoginType().equals(loginType)){
                
                return info;
            }
        }
	    
	    return null;
	}
	
	/**
	 * @return 该用户某个登入信息标识
	 */
	public LoginInfo getLoginInfoByLoginSign(int loginSign){
	    Map<Constants.login_sign, LoginInfo> infos = getLoginInfoMap();
	    if(null == infos) return null;
	    
	    // Scans the values rather than looking up a key, because the map keys are enum constants
	    // while loginSign is an int.
	    for (LoginInfo info : infos.values()) {
            if(info.getLoginSign() == loginSign){
                
                return info;
            }
        }
	    
	    return null;
	}

	/**
	 * @return 该用户所有的登入类型
	 */
	public Set<String> getLoginTypes(){
		
		// Collects each distinct login type across the current sessions once.
		Set<String> loginTypes = new HashSet<String>();
		Collection<LoginInfo> infos = this.loginInfoMap.values();
		for (LoginInfo info : infos) {
			loginTypes.add(info.getLoginType());
		}
		return loginTypes;
	}
	
	public void addSecondePost(Long departmentId, String departmentPath, String departmentSimpleName,
            String departmentCanonicalName, Long postId, String postName,Long accountId){
	
        // Appended without any duplicate check, so adding the same post twice leaves two entries.
        SecondePost o = new SecondePost(departmentId, departmentPath,departmentSimpleName,departmentCanonicalName, postId, postName,accountId);
        secondePosts.add(o);
	}
	
	public SecondePost getSecondePost(Long key,String departmentPath){
	    
	    if(!secondePosts.isEmpty()){
	        for (SecondePost secondePost : secondePosts) {
	            // The first post whose account matches key and whose path passes the test below
	            // wins, so list order decides between candidates.
	            if(secondePost.getAccountId().equals(key)){
	                
	                // An empty departmentPath matches any post in the account; otherwise the
	                // post's path must equal it or start with it plus a dot. For example, "1.2"
	                // matches "1.2" and "1.2.5" but not "1.20", because of the dot.
	                if("".equals(departmentPath) || secondePost.getDepartmentPath().equals(departmentPath) ||
	                        secondePost.getDepartmentPath().startsWith(departmentPath+".")){
	                    
	                    return secondePost;
	                }
	            }
	        }
	    }
	    return null;
	}
	
	/**
	 * 第二人格（多岗）
	 */
	public static class SecondePost implements Serializable{
	    private static final long serialVersionUID = -3965317104334295912L;
        private Long accountId;
		private Long departmentId;
		private String departmentPath;
		private String departmentSimpleName;
		private String departmentCanonicalName;
		private Long postId;
		private String postName;
		
		/**
		 * Takes accountId last, although the field is declared first; mind the argument order when
		 * calling.
		 */
		public SecondePost(Long departmentId, String departmentPath,String departmentSimpleName, String departmentCanonicalName,Long postId,String postName,Long accountId) {
			super();
			this.departmentId = departmentId;
			this.departmentPath = departmentPath;
			this.departmentSimpleName = departmentSimpleName;
			this.departmentCanonicalName = departmentCanonicalName;
			this.postId = postId;
			this.postName = postName;
			this.accountId = accountId;
		}
		
		public Long getDepartmentId() {
			return departmentId;
		}
		public void setDepartmentId(Long departmentId) {
			this.departmentId = departmentId;
		}
		
        public String getDepartmentCanonicalName() {
            return departmentCanonicalName;
        }

        public void setDepartmentCanonicalName(String departmentCanonicalName) {
            this.departmentCanonicalName = departmentCanonicalName;
        }

        public String getDepartmentSimpleName() {
            return departmentSimpleName;
        }

        public void setDepartmentSimpleName(String departmentSimpleName) {
            this.departmentSimpleName = departmentSimpleName;
        }

        public String getDepartmentPath() {
			return departmentPath;
		}
		public void setDepartmentPath(String departmentPath) {
			this.departmentPath = departmentPath;
		}
		public Long getPostId() {
			return postId;
		}
		public void setPostId(Long postId) {
			this.postId = postId;
		}
		public String getPostName() {
			return postName;
		}
		public void setPostName(String postName) {
			this.postName = postName;
		}

        public Long getAccountId() {
            return accountId;
        }

        public void setAccountId(Long accountId) {
            this.accountId = accountId;
        }
	}

	/**
	 * @return isInternal
	 */
	public boolean isInternal() {
		return isInternal;
	}

	/**
	 * @param isInternal the isInternal to set
	 */
	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}
	
	/**
	 * Non-static inner class: each instance holds a reference to its enclosing OnlineUser and must
	 * be created as outer.new LoginInfo(...). Serializing an instance also serializes that
	 * OnlineUser.
	 */
	public class LoginInfo implements Serializable{

		private static final long serialVersionUID = 1L;

		private String nodeIndex = "";

        /** 登录的session的id */
		private String sessionId = null;
		
		/**登录时间**/
		private Date loginTime;
		/**登录类型**/
		private String loginType;
		/**登录标识**/
		private int loginSign;
		
		private Long loginLogId;
		
		/**当前登录单位ID*/
		private Long currentAccountId;
		
		private String remoteAddr;
		
		private String city;
		
		private Double x;
		
		private Double y;
		
		/** 离线次数 */
		private int offlineCount = 0;
		
		public String getNodeIndex() {
            return nodeIndex;
        }

        public void setNodeIndex(String nodeIndex) {
            this.nodeIndex = nodeIndex;
        }

        public LoginInfo() {
			// Defaults the login time to the moment of construction.
			this.loginTime = new Date();
		}
		
		public LoginInfo(User  user){
		    // Runs the no-arg constructor first, then overwrites loginTime with the user's login
		    // timestamp. loginType comes from getUserAgentFrom, and currentAccountId comes from
		    // getLoginAccount rather than getAccountId, which OnlineUser stores as accoutId. city,
		    // x and y stay unset.
		    this();
		    this.setLoginLogId(user.getLoginLogId());
		    this.setLoginSign(user.getLoginSign());
		    this.setLoginTime(user.getLoginTimestamp());
		    this.setLoginType(user.getUserAgentFrom());
		    this.setSessionId(user.getSessionId());
		    this.setCurrentAccountId(user.getLoginAccount());
		    this.setRemoteAddr(user.getRemoteAddr());
		    this.setNodeIndex(user.getNodeIndex());
		}
		
		/**
		 * 更新离线次数
		 */
		public void updateOfflineCount(final int ch) {
			this.offlineCount += ch;
		}
		
	    /**
	     * 清空离线次数
	     */
	    public void clearOfflineCount() {
	        this.offlineCount = 0;
	    }
	    
	    /**
	     * 获取离线次数
	     */
	    public int getOfflineCount() {
	        return offlineCount;
	    }

		
		/**
		 * @return the sessionId
		 */
		public String getSessionId() {
			return sessionId;
		}
		/**
		 * @param sessionId the sessionId to set
		 */
		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}
	
		/**
		 * @return the loginTime
		 */
		public Date getLoginTime() {
			return loginTime;
		}
		/**
		 * @param loginTime the loginTime to set
		 */
		public void setLoginTime(Date loginTime) {
			this.loginTime = loginTime;
		}

		/**
		 * @return the loginType
		 */
		public String getLoginType() {
			return loginType;
		}

		/**
		 * @param loginType the loginType to set
		 */
		public void setLoginType(String loginType) {
			this.loginType = loginType;
		}

		/**
		 * 获取用户登录标识
		 */
		public int getLoginSign() {
			return loginSign;
		}
		/**
		 * 设置用户登录标识
		 * @param loginSign 登录标识
		 */
		public void setLoginSign(int loginSign) {
			this.loginSign = loginSign;
		}

		/**
		 * @return the loginLogId
		 */
		public Long getLoginLogId() {
			return loginLogId;
		}

		/**
		 * @param loginLogId the loginLogId to set
		 */
		public void setLoginLogId(Long loginLogId) {
			this.loginLogId = loginLogId;
		}
		
		/**
		 * @return the currentAccountId
		 */
		public Long getCurrentAccountId() {
			return currentAccountId;
		}

		/**
		 * @param currentAccountId the currentAccountId to set
		 */
		public void setCurrentAccountId(Long currentAccountId) {
			this.currentAccountId = currentAccountId;
		}
		
		/**
		 * @return the city
		 */
		public String getCity() {
			return city;
		}

		/**
		 * @param city the city to set
		 */
		public void setCity(String city) {
			this.city = city;
		}

		/**
		 * @return the x
		 */
		public Double getX() {
			return x;
		}
		/**
		 * @param x the x to set
		 */
		public void setX(Double x) {
			this.x = x;
		}

		/**
		 * @return the y
		 */
		public Double getY() {
			return y;
		}

		/**
		 * @param y the y to set
		 */
		public void setY(Double y) {
			this.y = y;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("LoginInfo [");
			builder.append("sessionId=").append(sessionId).append(", ");
			builder.append("offlineCount=").append(offlineCount).append(", ");
			builder.append("loginTime=").append(loginTime).append(", ");
			// internalId here, and isInternal below, are the enclosing OnlineUser's fields, which
			// this inner class can read directly.
			builder.append("internalId=").append(internalId).append(", ");
			builder.append("loginType=").append(loginType).append(", ");
			builder.append("loginSign=").append(loginSign).append(", ");
			builder.append("city=").append(city).append(", ");
			builder.append("x=").append(x).append(", ");
			builder.append("y=").append(y).append(", ");
			builder.append("isInternal=").append(isInternal).append(", ");
			builder.append("loginLogId=").append(loginLogId).append(", ");
			builder.append("currentAccountId=").append(currentAccountId).append("]");
			return builder.toString();
		}

		public String getRemoteAddr() {
			return remoteAddr;
		}

		public void setRemoteAddr(String remoteAddr) {
			this.remoteAddr = remoteAddr;
		}

	}
	
	/**
	 * Delegates to the LoginUtil in common.authenticate.domain, not
	 * com.rentedex.ctp.login.LoginUtil.
	 */
	public boolean isFromM1(){
		return LoginUtil.isFromM1(this);
		
	}

	@Override
	public String toString() {
		// Prints only the identity, state and organisation fields; loginInfoMap, the offline
		// count, the login time, loginSign, internalId and externalType are left out.
		StringBuilder builder = new StringBuilder();
		builder.append("OnlineUser [");
		builder.append("state=").append(state).append(", ");
		builder.append("onlineSubState=").append(onlineSubState).append(", ");
		builder.append("loginName=").append(loginName).append(", ");
		builder.append("departmentId=").append(departmentId).append(", ");
		builder.append("name=").append(name).append(", ");
		builder.append("departmentSimpleName=").append(departmentSimpleName).append(", ");
		builder.append("departmentCanonicalName=").append(departmentCanonicalName).append(", ");
		builder.append("departmentPath=").append(departmentPath).append(", ");
		builder.append("secondePosts=").append(secondePosts).append(", ");
		builder.append("postName=").append(postName).append(", ");
		builder.append("levelName=").append(levelName).append(", ");
		builder.append("accoutId=").append(accoutId).append(", ");
		builder.append("isInternal=").append(isInternal).append("]");
		return builder.toString();
	}
	
}
