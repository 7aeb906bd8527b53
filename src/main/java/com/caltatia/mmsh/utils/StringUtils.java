/*
 * Static helpers that check phone, ID-card and name input and mask or format values for display.
 */
package com.caltatia.mmsh.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// The second digit must be 3 to 9 and the string must be exactly 11 digits, so surrounding
		// spaces make it fail.
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/**
	 * 身份证号：15位数字，或18位（末位可为X）且校验位正确
	 */
	public static boolean isIdCard(String id) {
		if (id == null) {
			return false;
		}
		if (Pattern.matches("^\\d{15}$", id)) {
			return true;
		}
		if (!Pattern.matches("^\\d{17}[\\dXx]$", id)) {
			return false;
		}
		// Each of the first 17 digits is multiplied by its weight, and the sum mod 11 indexes
		// check. A remainder of 0 needs a last character of 1, and a remainder of 2 needs X in
		// either case.
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		String check = "10X98765432";
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weight[i];
		}
		return check.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/**
	 * 姓名含有非法字符（非汉字、字母、间隔号）时为true
	 */
	public static boolean checkWrongByte(String name) {
		// An empty string also counts as wrong, because the pattern needs at least one character.
		return name == null || !Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z·\\s]+$", name);
	}

	/**
	 * 隐藏手机号中间四位
	 */
	public static String subPhoneSuffix(String phone) {
		if (phone == null || phone.length() < 11) {
			return phone == null ? "" : phone;
		}
		// Example: 13812345678 becomes 138****5678; longer input keeps everything after index 7.
		return phone.substring(0, 3) + "****" + phone.substring(7);
	}

	/**
	 * 毫秒数或日期串 -> yyyy-MM-dd
	 */
	public static String getDataTime2(Object time) {
		if (time == null || "".equals(time.toString())) {
			return "";
		}
		String s = time.toString();
		if (!Pattern.matches("^\\d+$", s)) {
			// Non-numeric input is treated as an already formatted date and cut to its first 10
			// characters. An all-digit string is read as epoch milliseconds in the device's
			// default time zone.
			return s.length() > 10 ? s.substring(0, 10) : s;
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(s)));
	}

	/**
	 * 毫秒数 -> yyyy-MM-dd HH:mm
	 */
	public static String getDataTime4(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}
}
