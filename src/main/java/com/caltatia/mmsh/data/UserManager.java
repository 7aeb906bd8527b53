/*
 * Keeps user session data in Android SharedPreferences, obtained through the MmshApplication
 * singleton and split across five preference files: location, user record, head icon URL, saved
 * phone and password, and teacher data. The user record is one JSON string under "user".
 * getUserObj parses it, setUserAtu rewrites one field in it, and isLogin and isBindMouble inspect
 * it. setUser also copies iconUrl into the separate icon file. Every write uses commit, so it is
 * written synchronously before the method returns.
 */
package com.caltatia.mmsh.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.caltatia.mmsh.MmshApplication;

import java.util.HashMap;

public class UserManager {
	private static final String SP_NAME="sp_name";
	private static final String SP_NAME_ICON="sp_name_icon";
	private static final String LOGIN_INPUT="login_input";
	private static final String TEACHER_DATA="teacher_data";
	private static final String LOCATION_NAME="location_name";
	
	
	/**
	 * Coordinates are stored as strings exactly as given, with no parsing or range checks.
	 */
	public static void setLocation(String lat,String lon){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOCATION_NAME, Context.MODE_PRIVATE);
		sp.edit().putString("lat", lat).putString("lon", lon).commit();
	}
	/**
	 * Returns "0" until setLocation has been called.
	 */
	public static String getLocationLat(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOCATION_NAME, Context.MODE_PRIVATE);
		return sp.getString("lat", "0");
	}
	public static String getLocationLon(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOCATION_NAME, Context.MODE_PRIVATE);
		return sp.getString("lon", "0");
	}
	
	
	/**
	 * userInfo must be parseable JSON, because getUserObj reads it back straight away. If it has
	 * no iconUrl, null is passed on to setHeadIcon.
	 */
	public static void setUser(String userInfo){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString("user", userInfo).commit();
		setHeadIcon(getUserObj().getString("iconUrl"));
	}
	/**
	 * Kept in its own file, so clearUser does not erase the remembered phone and password.
	 */
	public static void setPhoneAndPwd(String phone,String pwd){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOGIN_INPUT, Context.MODE_PRIVATE);
		sp.edit().putString("sphone", phone).putString("spwd", pwd).commit();
	}
	public static String getPhone(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOGIN_INPUT, Context.MODE_PRIVATE);
		return sp.getString("sphone", "");
	}
	public static String getPwd(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOGIN_INPUT, Context.MODE_PRIVATE);
		return sp.getString("spwd", "");
	}
	/**
	 * Clears only the user-record file; icon, login input, teacher data and location stay.
	 */
	public static void clearUser(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().clear().commit();
	}
	/**
	 * getUserObj never yields null for a missing record, so this still writes: with nothing
	 * stored, setUserAtu("bcId","7") saves {"bcId":"7"}, and isLogin then returns true.
	 */
	public static void setUserAtu(String key,String value){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		JSONObject jsonObject=getUserObj();
		if(jsonObject!=null){
			jsonObject.put(key, value);
			sp.edit().putString("user", jsonObject.toJSONString()).commit();
		}
	}
	/**
	 * An empty stored string gives a new empty object rather than null, so callers can read fields
	 * without a null check.
	 */
	public static JSONObject getUserObj(){
		String user=getUserStr();
		return user.equals("")?new JSONObject():JSON.parseObject(user);
	}
	public static String getUserStr(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getString("user", "");
	}
	/**
	 * Counts as logged in when the record has a bcId key, whatever its value.
	 */
	public static boolean isLogin(){
		String user=getUserStr();
		if(!user.equals("")){
			JSONObject jsonObject=JSON.parseObject(user);
			return jsonObject.containsKey("bcId");
		}else{
			return false;
		}
	}
	/**
	 * True only when mobileIsBind is present and its integer value is 1; a value of 0 or 2, or a
	 * missing key, gives false.
	 */
	public static boolean isBindMouble(){
		boolean result=false;
		String user=getUserStr();
		if(!user.equals("")){
			JSONObject jsonObject=JSON.parseObject(user);
			if(jsonObject.containsKey("mobileIsBind")){
				if(jsonObject.getIntValue("mobileIsBind")==1){
					result=true;
				}
			}
		}
		return result;
	}
	public static void setHeadIcon(String url){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME_ICON, Context.MODE_PRIVATE);
		sp.edit().putString("iconUrl", url).commit();
	}
	public static String getHeadIcon(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(SP_NAME_ICON, Context.MODE_PRIVATE);
		return sp.getString("iconUrl", "");
	}
	/**
	 * Keeps the phone but blanks the password, so getPwd then returns "", the same as when nothing
	 * was saved.
	 */
	public static void clearUserPwd(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(LOGIN_INPUT, Context.MODE_PRIVATE);
		sp.edit().putString("spwd", "").commit();
	}
	public static void setTeacherData(String name,String age,String gender,String id){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(TEACHER_DATA, Context.MODE_PRIVATE);
		sp.edit().putString("tc_name", name).putString("tc_age", age).putString("tc_gender", gender).putString("tc_id", id).commit();
	}
	/**
	 * Builds a new map on each call; any field that was never saved maps to "".
	 */
	public static HashMap<String,String> getTeacherData(){
		SharedPreferences sp=MmshApplication.getInstance().getSharedPreferences(TEACHER_DATA, Context.MODE_PRIVATE);
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("tc_name",sp.getString("tc_name", ""));
		map.put("tc_age",sp.getString("tc_age", ""));
		map.put("tc_gender",sp.getString("tc_gender", ""));
		map.put("tc_id",sp.getString("tc_id", ""));
		return map;
	}
}
