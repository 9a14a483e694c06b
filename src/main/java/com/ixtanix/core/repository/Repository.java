/*
 * Keeps a file-backed cache in one directory: each entry's bytes live in a file named by its key,
 * and a JSON index file lists the keys, newest first. The constructor loads that index into
 * memory. addEntry writes the entry file and then rewrites the index, while remove drops the key
 * and rewrites the index. Reads go straight to the entry files, and getEntry also deserializes the
 * bytes and replaces null public ArrayList fields with empty lists. The in-memory list is handed
 * out live through keys and getIndexMap.
 */
package com.ixtanix.core.repository;

import android.text.TextUtils;
import android.util.Log;

import com.ixtanix.core.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于文件缓存系统，所有的缓存内容都保存在本地文件中
 */
public class Repository {

	private ArrayList<String> indexList = new ArrayList<String>(); // 索引列表
	private IndexFile indexFile; // 索引文件
	private String path; // 本地缓存文件目录

	public Repository(String path) {
		this.path = path;
		build();
	}

	/**
	 * 初始化缓存，主要进行索引文件创建
	 */
	private void build() {
		// The null check lets removeAll, which nulls this field, have it recreated here; the index
		// lives in ".index" inside the cache directory.
		if (indexFile == null) {
			indexFile = new IndexFile(path + "/.index");
		}
		// The index is loaded only into an empty list. The file is expected to hold JSON such as
		// {"entries":["b","a"]}, and a parse failure keeps any keys added before the error.
		if (indexList.isEmpty()) {

			// 读取索引文件并解析内容，维护成索引列表
			byte[] data = indexFile.get();
			if (data != null) {
				try {
					String jso = new String(data, 0, data.length, "utf-8");
					if (!TextUtils.isEmpty(jso)) {
						JSONObject jsonObj = new JSONObject(jso);
						JSONArray array = jsonObj.getJSONArray("entries");
						for (int i = 0; i < array.length(); i++) {
							String inx = array.getString(i);
							indexList.add(inx);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 向缓存系统中添加一个条目
	 */
	public boolean addEntry(String key, Object obj) {
		boolean re = false;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The object is converted with Java serialization, so it must be Serializable. Any
			// failure returns false.
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			re = addEntry(key, baos.toByteArray());
		} catch (Exception e) {
		}
		return re;
	}

	/**
	 * 向缓存系统中添加一个条目
	 */
	public boolean addEntry(String key, byte[] data) {
		if (!TextUtils.isEmpty(key)) {
			EntryFile entry = new EntryFile(path + "/" + key);
			if (entry.put(data)) {
				// Removing the key before inserting it at 0 keeps each key once and moves a
				// re-added key to the front: [b,a] plus a gives [a,b].
				if (indexList.contains(key)) {
					indexList.remove(key);
				}

				// 把条目索引加入索引列表中，并更新索引文件
				indexList.add(0, key);
				// The index file is rewritten in full from the list on every add.
				try {
					JSONObject jsonObj = toJSONObject();
					String result = jsonObj.toString();
					indexFile.put(result.getBytes("utf-8"));
					return true;
				} catch (Exception e) {
					// 如果索引更新失败，则移除条目缓存
					entry.delete();
					indexList.remove(key);
					Log.e("test", "-exception--" + e.toString());
				}
			}
		}
		return false;
	}

	/**
	 * 移除所有缓存
	 */
	public void removeAll() {
		// Deletes the files under the directory, emptying folders but keeping them. It then resets
		// the state and calls build, which finds no index file and leaves the list empty.
		File file = new File(path);
		deleteFile(file);
		indexFile = null;
		indexList = new ArrayList<String>();
		build();
	}

	/**
	 * 删除文件
	 */
	private void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			try {
				// Pauses 100 ms after each existing file or directory visited.
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 将索引列表转为JSONObject
	 *
	 * @throws org.json.JSONException
	 */
	private JSONObject toJSONObject() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		JSONArray array = new JSONArray();
		int cnt = indexList.size();
		// The list order is kept, so the first array element is the most recently added key.
		for (int i = 0; i < cnt; i++) {
			array.put(indexList.get(i));
		}
		jsonObj.put("entries", array);
		return jsonObj;
	}

	/**
	 * Returns the live list, not a copy, so caller changes alter the in-memory index.
	 */
	public ArrayList<String> getIndexMap() {
		return indexList;
	}

	public JSONObject getIndexJSONObject() {
		JSONObject jsonObj = null;
		try {
			jsonObj = toJSONObject();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonObj;
	}

	public ArrayList<String> keys() {
		return indexList;
	}

	/**
	 * 根据条目的索引key获取条目
	 */
	public Object getEntry(String key) throws Exception {
		EntryFile entry = new EntryFile(path + "/" + key);
		byte[] data = entry.get();
		// A missing or unreadable entry file gives null, while a present file that fails
		// deserialization throws to the caller.
		if (data == null) {
			return null;
		}
		ByteArrayInputStream bStream = new ByteArrayInputStream(data);
		ObjectInputStream oStream = new ObjectInputStream(bStream);
		Object entity = oStream.readObject();
		// Errors while filling empty lists are only logged, and the object is still returned.
		try {
			newIntanceNullArrays(entity);
		} catch (Exception e) {
			Logger.w(e);
		}
		return entity;
	}

	/**
	 * 为值为null的ArrayList字段创建空列表，并递归处理列表中的元素
	 *
	 * @throws IllegalAccessException
	 */
	private void newIntanceNullArrays(Object entity)
			throws IllegalAccessException {
		Class<?> cls = entity.getClass();
		// getFields covers only public fields, including inherited public ones.
		Field fls[] = cls.getFields();
		for (Field f : fls) {
			String teyname = f.getType().getName();
			String key = f.getName();
			Log.e("test", "--------------teyname--" + teyname + "------------key--" + key);
			// The declared type must match exactly, so fields declared as List or as an ArrayList
			// subclass are skipped.
			if (teyname.equals("java.util.ArrayList")) {
				Log.e("test", "----stringListType-cccc-");
				ParameterizedType stringListType = (ParameterizedType) f
						.getGenericType();
				Log.e("test", "----stringListType-dddddd-");
				// The first type argument must be a Class. A wildcard or type variable makes this
				// cast throw, and getEntry logs that.
				Class<?> clazz = (Class<?>) stringListType
						.getActualTypeArguments()[0];
				if (f.get(entity) == null) {
					// Builds a list from a 10-element array of the element type and then clears
					// it, leaving an empty ArrayList.
					ArrayList<Object> a = new ArrayList<Object>(
							Arrays.asList(Array.newInstance(clazz, 10)));
					a.clear();
					f.set(entity, a);
				} else {
					Log.e("test", "----stringListType-bbb-");
					ArrayList<Object> arrayList = (ArrayList) f.get(entity);
					// Each non-null element is processed recursively, so nested objects get the
					// same filling.
					for (int i = 0; i < arrayList.size(); i++) {
						if (arrayList.get(i) != null) {
							newIntanceNullArrays(arrayList.get(i));
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the raw bytes, or null if the file is missing or unreadable. No index check is made.
	 */
	public byte[] getEntryBytes(String key) throws Exception {
		EntryFile entry = new EntryFile(path + "/" + key);
		byte[] data = entry.get();
		return data;
	}

	public boolean has(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		// Answers from the in-memory index only, without checking that the entry file exists.
		return indexList.contains(key);
	}

	/**
	 * 移除缓存中的指定条目
	 */
	public void remove(String key) {
		if (!TextUtils.isEmpty(key)) {
			indexList.remove(key);
			// Deletes the file at the index path with the key appended, then rewrites the index
			// without the key. Failures of that rewrite are ignored.
			indexFile.delete(key);
			try {
				JSONObject jsonObj = toJSONObject();
				String result = jsonObj.toString();
				indexFile.put(result.getBytes("utf-8"));
			} catch (Exception e) {
			}
			// The entry file itself is deleted last.
			EntryFile entry = new EntryFile(path + "/" + key);
			entry.delete();
		}
	}
}
