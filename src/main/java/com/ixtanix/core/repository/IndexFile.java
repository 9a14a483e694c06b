/*
 * Holds the serialized index of cache keys in one file. put rewrites the whole file, and get reads
 * all of it back, returning null when the file is absent or on error. delete(key) removes the file
 * named by the stored path with the key appended directly.
 */
package com.ixtanix.core.repository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 条目索引文件，按顺序保存所有条目的索引
 */
class IndexFile {

	private String path;

	public IndexFile(String path) {
		this.path = path;
	}

	/**
	 * Uses the same replace-then-write steps as the entry file: parent directories are created,
	 * the old file is removed and a new one is filled. Returns true only on full success.
	 */
	public boolean put(byte[] data) {
		DataOutputStream dos = null;
		boolean re = false;
		try {
			File f = new File(path);
			File p = f.getParentFile();
			if (p != null && !p.exists()) {
				p.mkdirs();
			}
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			dos = new DataOutputStream(new FileOutputStream(f));
			dos.write(data);
			dos.flush();
			re = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return re;
	}

	public void delete(String key) {
		// Path and key are joined with no separator, so path "/cache/.index" and key "a" give
		// "/cache/.indexa".
		String fullName = path + key;
		File f = new File(fullName);
		if (f.exists()) {
			f.delete();
		}
	}

	public byte[] get() {
		DataInputStream dis = null;
		try {
			File f = new File(path);
			if (f.exists()) {
				dis = new DataInputStream(new FileInputStream(f));
				int len = dis.available();
				byte[] bs = new byte[len];
				dis.readFully(bs);
				return bs;
			}
		} catch (Exception e) {
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null covers both a missing file and a failed read.
		return null;
	}
}
