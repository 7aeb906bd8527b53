/*
 * Builds fixed option lists as fastjson arrays in which every element is a JSONObject with a
 * display "name" and a numeric "id". The lists cover ages, counts 1 to 29, class methods, class
 * time, repetition type and repetition rate. A single shared instance is reached through
 * getInstance, and the holder idiom defers creating it until that first call. Each init method
 * builds a brand-new array, stores it in its own field and returns it, so no method depends on
 * another having run first.
 */
package com.caltatia.mmsh.data;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class InitData {
	/**
	 * Each field holds the array most recently built by its matching init method, and stays null
	 * until that method is first called.
	 */
	private JSONArray ageAry;
	private JSONArray repetitionAry;
	private JSONArray classMethodAry;
	private JSONArray classTimeAry;
	private JSONArray repetTypeAry;
	private JSONArray repetRateAry;
	/**
	 * A private constructor leaves LazyHolder as the only place that creates the object.
	 */
	private InitData(){}
	/**
	 * The JVM initializes this nested class on its first use in getInstance, so INSTANCE is
	 * created lazily and class initialization makes that creation happen exactly once.
	 */
	private static class LazyHolder{
		private static final InitData INSTANCE=new InitData();
	}
	/**
	 * Returns 13 entries for ages 0 to 12 in ascending order; each name is the number, a space and
	 * the Chinese age unit, and each id equals that number, e.g. {"name":"3 岁","id":3}.
	 */
	public JSONArray initAgeData(){
		// A new array is built on every call, so a caller that edits the returned array does not
		// change what the next call returns.
		ageAry=null;
		ageAry=new JSONArray();
		JSONObject ageObj=new JSONObject();
		ageObj.put("name","0 岁");
		ageObj.put("id", 0);
		ageAry.add(ageObj);
		JSONObject ageObj1=new JSONObject();
		ageObj1.put("name","1 岁");
		ageObj1.put("id", 1);
		ageAry.add(ageObj1);
		JSONObject ageObj2=new JSONObject();
		ageObj2.put("name","2 岁");
		ageObj2.put("id", 2);
		ageAry.add(ageObj2);
		JSONObject ageObj3=new JSONObject();
		ageObj3.put("name","3 岁");
		ageObj3.put("id", 3);
		ageAry.add(ageObj3);
		JSONObject ageObj4=new JSONObject();
		ageObj4.put("name","4 岁");
		ageObj4.put("id", 4);
		ageAry.add(ageObj4);
		JSONObject ageObj5=new JSONObject();
		ageObj5.put("name","5 岁");
		ageObj5.put("id", 5);
		ageAry.add(ageObj5);
		JSONObject ageObj6=new JSONObject();
		ageObj6.put("name","6 岁");
		ageObj6.put("id", 6);
		ageAry.add(ageObj6);
		JSONObject ageObj7=new JSONObject();
		ageObj7.put("name","7 岁");
		ageObj7.put("id", 7);
		ageAry.add(ageObj7);
		JSONObject ageObj8=new JSONObject();
		ageObj8.put("name","8 岁");
		ageObj8.put("id", 8);
		ageAry.add(ageObj8);
		JSONObject ageObj9=new JSONObject();
		ageObj9.put("name","9 岁");
		ageObj9.put("id", 9);
		ageAry.add(ageObj9);
		JSONObject ageObj10=new JSONObject();
		ageObj10.put("name","10 岁");
		ageObj10.put("id", 10);
		ageAry.add(ageObj10);
		JSONObject ageObj11=new JSONObject();
		ageObj11.put("name","11 岁");
		ageObj11.put("id", 11);
		ageAry.add(ageObj11);
		JSONObject ageObj12=new JSONObject();
		ageObj12.put("name","12 岁");
		ageObj12.put("id", 12);
		ageAry.add(ageObj12);
		return ageAry;
	}
	/**
	 * The loop runs for i from 1 through 29, giving 29 entries; unlike the other lists, "name"
	 * holds an Integer rather than a String, e.g. {"name":5,"id":5}.
	 */
	public JSONArray initivRepetitionData(){
		repetitionAry=null;
		repetitionAry=new JSONArray();
		for(int i=1;i<30;i++){
			JSONObject etObj=new JSONObject();
			etObj.put("name", i);
			etObj.put("id", i);
			repetitionAry.add(etObj);
		}
		return repetitionAry;
	}
	/**
	 * Returns three entries with Chinese labels and ids 1, 2 and 3 in that order.
	 */
	public JSONArray initClassMethod(){
		classMethodAry=null;
		classMethodAry=new JSONArray();
		JSONObject methodObj=new JSONObject();
		methodObj.put("name","老师上门");
		methodObj.put("id", 1);
		classMethodAry.add(methodObj);
		JSONObject methodObj1=new JSONObject();
		methodObj1.put("name", "学生上门");
		methodObj1.put("id", 2);
		classMethodAry.add(methodObj1);
		JSONObject methodObj2=new JSONObject();
		methodObj2.put("name", "双方自行协商");
		methodObj2.put("id", 3);
		classMethodAry.add(methodObj2);
		return classMethodAry;
	}
	/**
	 * Returns two entries with ids 1 and 2; it overwrites classTimeAry directly without the null
	 * step, which gives the same result as the other methods.
	 */
	public JSONArray initClassTime(){
		classTimeAry=new JSONArray();
		JSONObject classTimeObj=new JSONObject();
		classTimeObj.put("name", "单次");
		classTimeObj.put("id", 1);
		classTimeAry.add(classTimeObj);
		JSONObject classTimeObj1=new JSONObject();
		classTimeObj1.put("name", "重复多次");
		classTimeObj1.put("id", 2);
		classTimeAry.add(classTimeObj1);
		return classTimeAry;
	}
	/**
	 * Returns three entries ordered by day, week and month, with ids 1, 2 and 3.
	 */
	public JSONArray initRepetType(){
		repetTypeAry=null;
		repetTypeAry=new JSONArray();
		JSONObject repetTypeObj=new JSONObject();
		repetTypeObj.put("name", "按 天");
		repetTypeObj.put("id", 1);
		repetTypeAry.add(repetTypeObj);
		JSONObject repetTypeObj1=new JSONObject();
		repetTypeObj1.put("name", "按 周");
		repetTypeObj1.put("id", 2);
		repetTypeAry.add(repetTypeObj1);
		JSONObject repetTypeObj2=new JSONObject();
		repetTypeObj2.put("name", "按 月");
		repetTypeObj2.put("id", 3);
		repetTypeAry.add(repetTypeObj2);
		return repetTypeAry;
	}
	/**
	 * Returns 20 entries in which name is the id written as a string, e.g. id 11 has name "11".
	 */
	public JSONArray initRepetRate(){
		repetRateAry=null;
		repetRateAry=new JSONArray();
		JSONObject repetRateObj=new JSONObject();
		repetRateObj.put("name", "1");
		repetRateObj.put("id", 1);
		repetRateAry.add(repetRateObj);
		JSONObject repetRateObj1=new JSONObject();
		repetRateObj1.put("name", "2");
		repetRateObj1.put("id", 2);
		repetRateAry.add(repetRateObj1);
		JSONObject repetRateObj2=new JSONObject();
		repetRateObj2.put("name", "3");
		repetRateObj2.put("id", 3);
		repetRateAry.add(repetRateObj2);
		JSONObject repetRateObj3=new JSONObject();
		repetRateObj3.put("name", "4");
		repetRateObj3.put("id", 4);
		repetRateAry.add(repetRateObj3);
		JSONObject repetRateObj4=new JSONObject();
		repetRateObj4.put("name", "5");
		repetRateObj4.put("id", 5);
		repetRateAry.add(repetRateObj4);
		JSONObject repetRateObj5=new JSONObject();
		repetRateObj5.put("name", "6");
		repetRateObj5.put("id", 6);
		repetRateAry.add(repetRateObj5);
		JSONObject repetRateObj6=new JSONObject();
		repetRateObj6.put("name", "7");
		repetRateObj6.put("id", 7);
		repetRateAry.add(repetRateObj6);
		JSONObject repetRateObj7=new JSONObject();
		repetRateObj7.put("name", "8");
		repetRateObj7.put("id", 8);
		repetRateAry.add(repetRateObj7);
		JSONObject repetRateObj8=new JSONObject();
		repetRateObj8.put("name", "9");
		repetRateObj8.put("id", 9);
		repetRateAry.add(repetRateObj8);
		JSONObject repetRateObj9=new JSONObject();
		repetRateObj9.put("name", "10");
		repetRateObj9.put("id", 10);
		repetRateAry.add(repetRateObj9);
		// From here on the variable suffixes run one behind the ids, so list order comes only from
		// the sequence of add calls, not from the variable names.
		JSONObject repetRateObj9a=new JSONObject();
		repetRateObj9a.put("name", "11");
		repetRateObj9a.put("id", 11);
		repetRateAry.add(repetRateObj9a);
		JSONObject repetRateObj10=new JSONObject();
		repetRateObj10.put("name", "12");
		repetRateObj10.put("id", 12);
		repetRateAry.add(repetRateObj10);
		JSONObject repetRateObj11=new JSONObject();
		repetRateObj11.put("name", "13");
		repetRateObj11.put("id", 13);
		repetRateAry.add(repetRateObj11);
		JSONObject repetRateObj12=new JSONObject();
		repetRateObj12.put("name", "14");
		repetRateObj12.put("id", 14);
		repetRateAry.add(repetRateObj12);
		JSONObject repetRateObj13=new JSONObject();
		repetRateObj13.put("name", "15");
		repetRateObj13.put("id", 15);
		repetRateAry.add(repetRateObj13);
		JSONObject repetRateObj14=new JSONObject();
		repetRateObj14.put("name", "16");
		repetRateObj14.put("id", 16);
		repetRateAry.add(repetRateObj14);
		JSONObject repetRateObj15=new JSONObject();
		repetRateObj15.put("name", "17");
		repetRateObj15.put("id", 17);
		repetRateAry.add(repetRateObj15);
		JSONObject repetRateObj16=new JSONObject();
		repetRateObj16.put("name", "18");
		repetRateObj16.put("id", 18);
		repetRateAry.add(repetRateObj16);
		JSONObject repetRateObj17=new JSONObject();
		repetRateObj17.put("name", "19");
		repetRateObj17.put("id", 19);
		repetRateAry.add(repetRateObj17);
		JSONObject repetRateObj18=new JSONObject();
		repetRateObj18.put("name", "20");
		repetRateObj18.put("id", 20);
		repetRateAry.add(repetRateObj18);
		return repetRateAry;
	}
	/**
	 * Every call returns the same object, and the first call is what triggers LazyHolder to load
	 * and build it.
	 */
	public static final InitData getInstance(){
		return LazyHolder.INSTANCE;
	}
}
