/*
 * Stores one cache entry's bytes in a single file at a fixed path. put replaces the whole file,
 * get reads it back whole, and delete removes it. Failures are swallowed and show up only as false
 * from put or null from get.
 */
package com.ixtanix.core.repository;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 缓存条目文件，保存每一条缓存数据
 */
class EntryFile {
	private String path;

	public EntryFile(String path) {
		this.path = path;
	}

	/**
	 * Any existing file is deleted and a new one created, so the stored bytes are exactly data
	 * with no leftover tail. Missing parent directories are created first. Returns true only once
	 * the write and flush both complete.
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

	public void delete() {
		File f = new File(path);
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
				// The buffer is sized from available(), the byte count the stream reports as
				// readable without blocking, and readFully then fills it.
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
		// Null covers both an absent file and a failed read, and callers cannot tell the two
		// apart.
		return null;
	}
}
