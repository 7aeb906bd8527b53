/*
 * Public string constants, most of them key names such as bcId, objectId, uptoken and
 * sessionToken, so callers share one spelling for each key.
 */
package com.caltatia.mmsh.data;

public class MoudleUtils {
	public static final String MYHOST="";
	/**
	 * Same text as the literal key UserManager.isLogin checks.
	 */
	public static final String BCID="bcId";
	public static final String SUCCESS="success";
	public static final String DOMAIN="domain";
	public static final String OBJECTID="objectId";
	public static final String UPTOKEN="uptoken";
	public static final String KEY="key";
	public static final String SESSIONTOKEN ="sessionToken";
	public static final String MERCHANTID="merchantId";
	public static final String SECRETKEY="secretKey";
	
	public static final String BCTYPE="bcType";
	
	public static final String EXISTS="exists";
}
