/*
 * Copies values from a JSONObject into an object's public fields by reflection, matching each
 * field name to a JSON key and choosing the JSON getter from the field's type name. fillProperty
 * fills an object that already exists, while create builds a new instance first and then does the
 * same. The String overload of create finds the class by name.
 */
package com.ixtanix.core.util;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class ReflectionFactory {

	/**
	 * 给传过来的类普染属性
	 * 
	 * @param obj
	 * @param jsonBean
	 */
	public static void fillProperty(JSONObject obj, Object jsonBean) {

		Class<?> clazz = jsonBean.getClass();

		// getFields returns public fields only, inherited ones included, so private or protected
		// fields are never filled.
		Field fs[] = clazz.getFields();
		for (Field f : fs) {
			String ftname = f.getType().getName();
			String fname = f.getName();
			// A missing key, a wrong JSON type or a final field throws inside this try, so only
			// that field keeps its current value and the loop moves on.
			try {
				// Primitive types report bare names like "boolean" and boxed ones report qualified
				// names like "java.lang.Boolean", so each pair needs its own branch.
				if (ftname.equals("boolean")) {
					f.setBoolean(jsonBean, obj.getBoolean(fname));
				} else if (ftname.equals(Boolean.class.getName())) {
					f.set(jsonBean, Boolean.valueOf(obj.getBoolean(fname)));
				} else if (ftname.equals("int") || ftname.equals("byte")) {
					if (ftname.equals("byte")) {
						// The int is narrowed to a byte, so 300 becomes 44 (300 minus 256).
						f.setByte(jsonBean, (byte) obj.getInt(fname));
					} else {
						f.setInt(jsonBean, obj.getInt(fname));
					}
				} else if (ftname.equals(Integer.class.getName())
						|| ftname.equals(Byte.class.getName())) {
					if (ftname.equals(Byte.class.getName())) {
						f.set(jsonBean, Byte.valueOf((byte) obj.getInt(fname)));
					} else {
						f.set(jsonBean, Integer.valueOf(obj.getInt(fname)));
					}
				} else if (ftname.equals(String.class.getName())) {
					f.set(jsonBean, obj.getString(fname));
				} else if (ftname.equals("double")) {
					f.setDouble(jsonBean, obj.getDouble(fname));
				} else if (ftname.equals(Double.class.getName())
						|| ftname.equals(Float.class.getName())) {
					if (ftname.equals(Float.class.getName())) {
						f.set(jsonBean, Float.valueOf((float) obj.getDouble(fname)));
					} else {
						f.set(jsonBean, Double.valueOf(obj.getDouble(fname)));
					}
				} else if (ftname.equals("long")) {
					f.setLong(jsonBean, obj.getLong(fname));
				} else if (ftname.equals(Long.class.getName())) {
					f.set(jsonBean, Long.valueOf(obj.getLong(fname)));
				}
			} catch (Exception e) {
				// 数据不正确
			}
		}
	}

	public static <T> T create(JSONObject obj, Class<T> clazz)
			throws Exception {
		// Needs an accessible no-argument constructor; a failure here propagates to the caller
		// instead of being swallowed like the per-field errors.
		T jsonBean = clazz.newInstance();
		Field fs[] = clazz.getFields();
		for (Field f : fs) {
			String ftname = f.getType().getName();
			String fname = f.getName();
			try {
				if (ftname.equals("boolean")) {
					f.setBoolean(jsonBean, obj.getBoolean(fname));
				} else if (ftname.equals(Boolean.class.getName())) {
					f.set(jsonBean, Boolean.valueOf(obj.getBoolean(fname)));
				} else if (ftname.equals("int") || ftname.equals("byte")) {
					if (ftname.equals("byte")) {
						f.setByte(jsonBean, (byte) obj.getInt(fname));
					} else {
						f.setInt(jsonBean, obj.getInt(fname));
					}
				} else if (ftname.equals(Integer.class.getName())
						|| ftname.equals(Byte.class.getName())) {
					if (ftname.equals(Byte.class.getName())) {
						f.set(jsonBean, Byte.valueOf((byte) obj.getInt(fname)));
					} else {
						f.set(jsonBean, Integer.valueOf(obj.getInt(fname)));
					}
				} else if (ftname.equals(String.class.getName())) {
					f.set(jsonBean, obj.getString(fname));
				} else if (ftname.equals("double") || ftname.equals("float")) {
					if (ftname.equals("float")) {
						f.setFloat(jsonBean, (float) obj.getDouble(fname));
					} else {
						f.setDouble(jsonBean, obj.getDouble(fname));
					}
				} else if (ftname.equals(Double.class.getName())
						|| ftname.equals(Float.class.getName())) {
					if (ftname.equals(Float.class.getName())) {
						f.set(jsonBean, Float.valueOf((float) obj.getDouble(fname)));
					} else {
						f.set(jsonBean, Double.valueOf(obj.getDouble(fname)));
					}
				} else if (ftname.equals("long")) {
					f.setLong(jsonBean, obj.getLong(fname));
				} else if (ftname.equals(Long.class.getName())) {
					f.set(jsonBean, Long.valueOf(obj.getLong(fname)));
				}
			} catch (Exception e) {
				// 数据不正确
			}
		}
		return jsonBean;
	}
	
	public static Object create(JSONObject obj, String classname)
			throws Exception{
		// Throws ClassNotFoundException for an unknown name; the result is typed Object, so
		// callers must cast it.
		return create(obj, Class.forName(classname));
	}
	
}
