/*
 * Stores and reads single values in the app-private SharedPreferences file "config", which every
 * method here opens by name, so all keys share one namespace. Each write is committed
 * synchronously before the method returns. JSON objects are kept as their string form and parsed
 * back with fastjson. Missing keys read as 0, an empty string or the caller's boolean default.
 */
package com.caltatia.mmsh.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class SpUtils {
	/**
	 * value must be non-null because its string form is built before storing.
	 */
	public static void saveVale(Context context,String key,JSONObject value){
		context.getSharedPreferences("config", Context.MODE_PRIVATE)
		.edit()
		.putString(key, value.toJSONString())
		.commit();
	}
	public static JSONObject getJsonObject(Context context,String key){
		String value = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getString(key, "");
		// An absent key yields an empty string here, which is handed straight to the parser.
		return JSON.parseObject(value);
	}
	
	/**
	 * The Boolean is unboxed by putBoolean, so a value is required.
	 */
	public static void saveValue(Context context,String key,Boolean valueboolean){
		context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit()
				.putBoolean(key, valueboolean)
				.commit();
	}
	
	public static void saveValue(Context context,String key,int valueint){
		context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit()
				.putInt(key, valueint)
				.commit();
	}
	public static void saveValue(Context context,String key,String valuestring){
		context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.edit()
				.putString(key, valuestring)
				.commit();
	}

	/**
	 * dfValue is returned only when the key is absent.
	 */
	public static Boolean getBoolean(Context context, String key,Boolean dfValue) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getBoolean(key, dfValue);
	}
	
	public static int getInt(Context context,String key){
		return context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getInt(key, 0);
	}
	
	public static String getString(Context context,String key){
		return context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getString(key, "");
	}
	
	public static void delKeyValue(Context context,String key){
		SharedPreferences sp=context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// Removing the key makes the getters fall back to their defaults.
		sp.edit().remove(key).commit();
	}

}
