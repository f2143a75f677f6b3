package cn.ralvino.taichi.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over SharedPreferences. The tag names the preference file, which is opened in
 * private mode.
 */
public class PreferenceHelper {

	/**
	 * 写入int型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values value.
	 */
	public static void write(Context ctx, String tag, String key, int values) {
		SharedPreferences preferences = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, values);
		// apply() updates the in-memory values at once and writes to disk in the background
		// without reporting failure.
		editor.apply();
	}

	/**
	 * 写入布尔型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values value.
	 */
	public static void write(Context ctx, String tag, String key, boolean values) {
		SharedPreferences preferences = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, values);
		editor.apply();
	}

	/**
	 * 写入字符串型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values value.
	 */
	public static void write(Context ctx, String tag, String key, String values) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		editor.putString(key, values);
		// A null value removes the key instead of storing null.
		editor.apply();
	}

	/**
	 * 读出int型数据.
	 *
	 * @param ctx context.
	 * @param tag tag.
	 * @param key key.
	 * @return int
	 */
	public static int readInt(Context ctx, String tag, String key) {
		// Reading a key stored as another type throws ClassCastException.
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// A missing key reads as 0, which looks the same as a stored 0. Use the overload with a
		// default when that matters.
		return pre.getInt(key, 0);
	}

	/**
	 * 读出int型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values 默认值
	 * @return int
	 */
	public static int readInt(Context ctx, String tag, String key, int values) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		return pre.getInt(key, values);
	}

	/**
	 * 读出布尔型数据.
	 *
	 * @param ctx context.
	 * @param tag tag.
	 * @param key key.
	 * @return boolean
	 */
	public static boolean readBoolean(Context ctx, String tag, String key) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// A missing key reads as false.
		return pre.getBoolean(key, false);

	}

	/**
	 * 读出布尔型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values 默认值
	 * @return boolean
	 */
	public static boolean readBoolean(Context ctx, String tag, String key, boolean values) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		return pre.getBoolean(key, values);

	}

	/**
	 * 读出字符串型数据.
	 *
	 * @param ctx context.
	 * @param tag tag.
	 * @param key key.
	 * @return String
	 */
	public static String readString(Context ctx, String tag, String key) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		// A missing key returns null, so callers must check for it.
		return pre.getString(key, null);
	}

	/**
	 * 读出字符串型数据.
	 *
	 * @param ctx    context.
	 * @param tag    tag.
	 * @param key    key.
	 * @param values 默认值
	 * @return String
	 */
	public static String readString(Context ctx, String tag, String key, String values) {
		SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		return pre.getString(key, values);
	}

	
	/**
	 * Removing a key that doesn't exist changes nothing.
	 */
	public static void remove(Context ctx, String tag, String key) {
		 SharedPreferences preferences = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.remove(key);
		 editor.apply();
	}

	
	  public static void clean(Context ctx, String tag) {
		 SharedPreferences pre = ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = pre.edit();
		 // Clears every key in this tag's file only, leaving other files untouched.
		 editor.clear();
		 editor.apply();
	}
	

}
