/*
 * Thin aliases that forward phone and ID-card checks to StringUtils, so both classes accept
 * exactly the same input.
 */
package com.caltatia.mmsh.utils;

/**
 * 手机号、身份证号校验
 */
public class regex_pattern {

	public static boolean isMobile(String mobile) {
		return StringUtils.isMobileNO(mobile);
	}

	public static boolean isIDCard(String idCard) {
		return StringUtils.isIdCard(idCard);
	}
}
