/*
 * Looks up fields of the app's generated R$styleable class by reflection. getStyleableArray
 * returns an attribute array, and getStyleableId returns the index of one attribute inside it.
 * Both go through field, which reads a static field by name and turns any failure into null.
 */
package com.dorretec.android.share;

import android.content.Context;

import java.lang.reflect.Field;

/**
 * Reads the app's R.styleable by name, so the SDK can use the attributes the app declares
 * (res/values) without compiling against the app's R. packageName names the R class; "" means
 * the app's own package.
 */
public class ParcelHelper {
	private final String rClassName;

	public ParcelHelper(String packageName, Context context) {
		String pkg = (packageName == null || packageName.length() == 0) ? context.getPackageName() : packageName;
		// The '$' names the nested class the way Class.forName expects, e.g. package a.b gives
		// "a.b.R$styleable".
		rClassName = pkg + ".R$styleable";
	}

	/**
	 * The int[] of the named declare-styleable, or null when it is not declared.
	 */
	public int[] getStyleableArray(String name) {
		Object value = field(name);
		return (value instanceof int[]) ? (int[]) value : null;
	}

	/**
	 * The index of attr inside styleable (R.styleable.<styleable>_<attr>), or -1.
	 */
	public int getStyleableId(String styleable, String attr) {
		Object value = field(styleable + "_" + attr);
		// A missing field, or one that is not an Integer, gives -1.
		return (value instanceof Integer) ? (Integer) value : -1;
	}

	private Object field(String name) {
		try {
			Field f = Class.forName(rClassName).getField(name);
			return f.get(null);
		} catch (Exception e) {
			return null;
		}
	}
}
