package com.ibm.cic.common.downloads;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores credentials as a key/value map.
 */
public class CredentialInfo {

	/**
	 * Sentinel for "no credentials"; callers compare it by reference, so an empty instance built
	 * elsewhere is not NONE.
	 */
	public static final CredentialInfo NONE = new CredentialInfo();

	public static final ProxyInfo NO_PROXY = new ProxyInfo();

	public static final String KEY_PERSIST = "persist"; //$NON-NLS-1$
	public static final String KEY_USER_ID = "uid"; //$NON-NLS-1$
	public static final String KEY_DOMAIN = "domain"; //$NON-NLS-1$
	public static final String KEY_PWD = "pwd"; //$NON-NLS-1$

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private Map map;

	/**
	 * The given map is used directly, not copied; later changes to it show through this object.
	 */
	public CredentialInfo(Map platformInfo) {
		map = platformInfo;
	}

	public CredentialInfo() {
		map = new HashMap();
	}

	/**
	 * True when any credential value is set; false for {@link #NONE}.
	 */
	public boolean isSomething() {
		return !map.isEmpty();
	}

	public boolean isPersist() {
		Object obj = map.get(KEY_PERSIST);
		// Assumes the persist value is a Boolean; any other type fails with a ClassCastException.
		return obj != null ? ((Boolean) obj).booleanValue() : false;
	}

	public String getUid() {
		Object obj = map.get(KEY_USER_ID);
		// A missing value reads as an empty string, so an unset value and an empty one cannot be
		// told apart.
		return obj != null ? (String) obj : EMPTY_STRING;
	}

	public String getDomain() {
		Object obj = map.get(KEY_DOMAIN);
		return obj != null ? (String) obj : EMPTY_STRING;
	}

	public String getPwd() {
		Object obj = map.get(KEY_PWD);
		return obj != null ? (String) obj : EMPTY_STRING;
	}

	public void setPersist(boolean v) {
		map.put(KEY_PERSIST, v);
	}

	/**
	 * 
	 * @param uid
	 *            not null but empty string allowed
	 */
	public void setUid(String uid) {
		if (uid == null)
			throw new NullPointerException();
		map.put(KEY_USER_ID, uid);
	}

	/**
	 * 
	 * @param pwd
	 *            not null but empty string allowed
	 */
	public void setPwd(String pwd) {
		if (pwd == null)
			throw new NullPointerException();
		map.put(KEY_PWD, pwd);
	}

	public void setDomain(String domain) {
		if (domain == null)
			throw new NullPointerException();
		map.put(KEY_DOMAIN, domain);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof CredentialInfo)) {
			return false;
		}
		CredentialInfo rhs = (CredentialInfo) obj;
		// Equality and hash follow the map contents, so changing a credential that is used as a
		// map key makes it unfindable.
		return rhs.map.equals(this.map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (this == NONE) {
			sb.append("Credentials-NONE"); //$NON-NLS-1$
		} else {
			sb.append("Credentials "); //$NON-NLS-1$
			sb.append(map.toString());
		}
		return sb.toString();
	}

	/**
	 * Access for the credentials implementation
	 * 
	 * @return the map
	 */
	public Map getInfoMap() {
		return map;
	}

}
