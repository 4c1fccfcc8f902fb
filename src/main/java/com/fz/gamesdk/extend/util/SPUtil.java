/*
 * Wraps SharedPreferences with typed setters and getters for String, boolean, int and long in the
 * default preferences, plus String overloads for a named file. Setters return silently on null
 * arguments and write with commit, so the value is on disk when they return. Getters return the
 * default on exceptions. On null arguments the behaviour differs: String getters return "", the
 * boolean getter returns false, and the int and long getters return defValue.
 */
package com.fz.gamesdk.extend.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SPUtil {
	
	public static final String SP_URL_NAME = "sp_url_name";
	
    /**
     *  存数据到sp中
     * @param ctx 请不要传入空
     * @param key 请不要传入空
     * @param value 请不要传入空，请使用空字符串"" 
     */
    public static void setSP(Context ctx, String key, String value) {
    	// A null value is rejected here, so nothing is written and any earlier value stays.
    	if(ctx == null || key == null || value == null){
    		return;
    	}
        try {
            //通过SharedPreferences，写存储机制
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,value);
            editor.commit();//提交保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sp中读值
     * @param ctx 请不要传入空
     * @param key 请不要传入空
     * @param defValue 读取失败所显示的值，请不要传入空，请使用空字符串""
     * @return String 读取的值,当错误发生时，将返回默认值defValue
     */
    public static String getSP(Context ctx, String key, String defValue) {
    	if(ctx == null || key == null || defValue == null){
    		// On null arguments this returns "" rather than defValue.
    		return "";
    	}
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // If the key holds a non-String type, getString throws ClassCastException and defValue
            // is returned.
            String value = sp.getString(key, defValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void setSP(Context ctx, String key, boolean b) {
    	if(ctx == null || key == null){
    		return;
    	}
        try {
            //通过SharedPreferences，写存储机制
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();

            editor.putBoolean(key,b);
            editor.commit();//提交保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getSP(Context ctx, String key, boolean defValue) {
    	if(ctx == null || key == null){
    		// Returns false even when defValue is true.
    		return false;
    	}
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            // If getBoolean throws, defValue keeps the caller's value for the catch branch.
            defValue = sp.getBoolean(key, defValue);
            return defValue;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    public static void setSP(Context ctx, String key, int i) {
    	if(ctx == null || key == null){
    		return;
    	}
        try {
            //通过SharedPreferences，写存储机制
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key,i);
            editor.commit();//提交保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getSP(Context ctx, String key, int defValue) {
    	if(ctx == null || key == null){
    		// Unlike the String and boolean getters, null arguments here return defValue.
    		return defValue;
    	}
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            int value = sp.getInt(key, defValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }

    /**
     * An int literal picks the int overload, so setSP(ctx, k, 5) stores an int; reading it with
     * getSP(ctx, k, 5L) then hits a ClassCastException and returns the default.
     */
    public static void setSP(Context ctx, String key, long i) {
    	if(ctx == null || key == null){
    		return;
    	}
        try {
            //通过SharedPreferences，写存储机制
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key,i);
            editor.commit();//提交保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getSP(Context ctx, String key, long defValue) {
    	if(ctx == null || key == null){
    		return defValue;
    	}
        try {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);
            long value = sp.getLong(key, defValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }
    /**
     *  存数据到sp中
     * @param ctx 请不要传入空
     * @param spname 请不要传入空
     * @param key 请不要传入空
     * @param value 请不要传入空，请使用空字符串""
     */
    public static void setSP(Context ctx,String spname, String key, String value) {
        if(ctx == null || key == null || value == null || spname == null){
    		return;
    	}
        try {
            //通过SharedPreferences，写存储机制
            SharedPreferences sp = ctx.getSharedPreferences(spname, 0);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key,value);
            editor.commit();//提交保存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从sp中读值
     * @param ctx 请不要传入空
     * @param spname 请不要传入空
     * @param key 请不要传入空
     * @param defValue 读取失败所显示的值，请不要传入空，请使用空字符串""
     * @return String 读取的值,当错误发生时，将返回默认值defValue
     */
    public static String getSP(Context ctx, String spname, String key, String defValue) {
    	if(ctx == null || key == null || defValue == null || spname == null){
    		// On null arguments this returns "" rather than defValue.
    		return "";
    	}
        try {
            SharedPreferences sp = ctx.getSharedPreferences(spname, 0);
            String value = sp.getString(key, defValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return defValue;
        }
    }
}
