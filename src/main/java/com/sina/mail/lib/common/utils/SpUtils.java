/*
 * Reads and writes single values and string sets in private SharedPreferences files named by the
 * caller, each file obtained through the BaseApp instance. Scalar reads and writes pick the typed
 * getter or putter from the runtime class of the value passed in, so the boxed type of the default
 * or new value decides how a key is handled. The string-set helpers copy the stored set into a new
 * HashSet before changing it, and write only when the contents actually change.
 */
package com.sina.mail.lib.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.sina.mail.lib.common.base.BaseApp;

import java.util.HashSet;
import java.util.Set;

public class SpUtils {


    /**
     * The default t chooses the getter by its exact runtime class, so the stored value must have
     * been written with the same type; any class other than the five handled, such as Double,
     * returns t unchanged without reading the file.
     */
    public static <T> T getSpValue(@NonNull String spName, @NonNull String key, @NonNull T t) {
        Class<?> clz = t.getClass();
        T result;
        SharedPreferences p = BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        if (clz == String.class) {
            result = (T) p.getString(key, (String) t);

        } else if (clz == Integer.class) {
            result = (T) (Integer) p.getInt(key, (Integer) t);

        } else if (clz == Boolean.class) {
            result = (T) (Boolean) p.getBoolean(key, (Boolean) t);

        } else if (clz == Float.class) {
            result = (T) (Float) p.getFloat(key, (Float) t);

        } else if (clz == Long.class) {
            result = (T) (Long) p.getLong(key, (Long) t);

        } else {
            result = t;
        }
        return result;
    }


    /**
     * Picks the putter the same way as getSpValue; a value of any other class adds nothing to the
     * editor, so an unchanged edit is committed.
     */
    public static boolean putSpValue(@NonNull String spName,
                                     @NonNull String key, @NonNull Object value) {
        Class<?> clz = value.getClass();
        SharedPreferences p = BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = p.edit();

        if (clz == String.class) {
            editor.putString(key, (String) value);

        } else if (clz == Integer.class) {
            editor.putInt(key, (Integer) value);

        } else if (clz == Boolean.class) {
            editor.putBoolean(key, (Boolean) value);

        } else if (clz == Float.class) {
            editor.putFloat(key, (Float) value);

        } else if (clz == Long.class) {
            editor.putLong(key, (Long) value);

        }
        // commit writes synchronously and returns whether the write succeeded, unlike the apply
        // calls in the set helpers, which report no result.
        return editor.commit();
    }

    public static void removeFromStringSet(String spName, String key, String value) {
        SharedPreferences p = BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        // A null default separates a missing key from a stored empty set; a missing key or absent
        // value writes nothing.
        Set<String> set = p.getStringSet(key, null);
        if (set != null && set.contains(value)) {
            // The set returned by getStringSet must not be modified in place, so a copy is changed
            // and stored instead.
            Set<String> list = new HashSet<>(set);
            list.remove(value);
            SharedPreferences.Editor editor = p.edit();
            editor.putStringSet(key, list);
            editor.apply();
        }
    }

    /**
     * Removes the key whatever its stored type; apply makes the write asynchronous.
     */
    public static void removeSpValue(String spName, String key){
        BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * Adding a value that is already present writes nothing; a missing key starts from an empty
     * set, so the first add stores a one-element set.
     */
    public static void addToStringSet(String spName, String key, String value) {
        SharedPreferences p = BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);

        Set<String> list = new HashSet<>();
        Set<String> set = p.getStringSet(key, null);
        if (set != null) {
            list.addAll(set);
        }
        if (!list.contains(value)) {
            list.add(value);
            SharedPreferences.Editor editor = p.edit();
            editor.putStringSet(key, list);
            editor.apply();
        }

    }

    /**
     * A missing key gives false and creates nothing.
     */
    public static boolean stringSetContains(String spName, String key, String value) {
        SharedPreferences p = BaseApp.getInstance().getSharedPreferences(spName, Context.MODE_PRIVATE);
        Set<String> list = p.getStringSet(key, null);
        if (list != null) {
            return list.contains(value);
        }
        return false;
    }


}
