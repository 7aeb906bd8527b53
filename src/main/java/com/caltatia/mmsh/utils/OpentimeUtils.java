/*
 * Prepares opening-hours text for display by trimming surrounding spaces, so " 9:00-18:00 "
 * becomes "9:00-18:00".
 */
package com.caltatia.mmsh.utils;

import android.text.TextUtils;

/**
 * 营业时间显示
 */
public class OpentimeUtils {

	/**
	 * 商家填写的营业时间（ComplteUserActivity 原样提交的文字）转为显示文字，未填写时显示"暂无"
	 */
	public static String parseOpenTime(String openTime) {
		if (TextUtils.isEmpty(openTime) || TextUtils.isEmpty(openTime.trim())) {
			return "暂无";
		}
		return openTime.trim();
	}
}
