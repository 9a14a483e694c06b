/*
 * Stores each entry as one file named path + key and tracks entry names in the in-memory keys
 * list, which is seeded from the directory listing at construction. Writes go through put, or
 * through getOutputStream followed by close, which records the key only on success and removes the
 * partial file otherwise. Reads through getInputSteam or getByteArray treat a file last modified
 * more than cacheTime ms ago as expired, delete it and return null. Bulk expiry through
 * deleteAppExpired takes an absolute cutoff time instead of cacheTime. has and list answer from
 * the keys list alone, without touching disk.
 */
package com.ixtanix.core.cache;

import com.ixtanix.core.util.Logger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.List;

public class FileDiskCache {

    private static final long DEFAULT_CACHE_TIME = 604800000; // 7 day

    /**
     * Holds bare file names, not paths; list returns this same object, so callers see and can
     * change the live list.
     */
    public List<String> keys = new ArrayList<String>();

    /**
     * Joined to keys by plain concatenation, so it needs a trailing separator for entries to land
     * inside the directory.
     */
    private String path;

    private long cacheTime = DEFAULT_CACHE_TIME;

    public FileDiskCache(String dicPath) {
        path = dicPath;
        File f = new File(path);
        // mkdir creates only the last level, so with a missing parent the directory stays absent,
        // f.list() returns null and keys starts empty.
        if (!f.exists()) {
            f.mkdir();
        }

        String[] names = f.list();
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                keys.add(names[i]);
            }
        }
    }

    /**
     * Answers from keys only, so an expired file still counts until a read or a delete call
     * removes it.
     */
    public boolean has(String key) {
        return keys.contains(key);
    }

    public List<String> list() {
        return keys;
    }

    /**
     * Deletes each tracked file, then clears keys unconditionally.
     */
    public void removeAll() {
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String fullName = path + key;
            File f = new File(fullName);
            if (f.exists()) {
                f.delete();
            }
        }
        keys.clear();
    }

    /**
     * Returns the directory's own modification time, or 0 when it does not exist.
     */
    public long getLastModifyTime() {
        File f = new File(path);
        if (f.exists()) {
            return f.lastModified();
        }
        return 0;
    }

    /**
     * Creates missing parent directories, replaces any existing file and writes data in full; any
     * exception propagates after the stream is closed in finally.
     */
    public void put(String key, byte[] data) throws Exception{
        DataOutputStream out = null;
        try {
            String fullName = path + key;
            File f = new File(fullName);
            File parentFile = f.getParentFile();
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs();
            }
            // An existing entry is replaced. Writing the same key again keeps its name in keys
            // once.
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            // keys records the file's own name, so for a key containing a separator only its last
            // segment is tracked.
            String fileName = f.getName();
            if (fileName != null && !keys.contains(fileName)) {
                keys.add(fileName);
            }
            out = new DataOutputStream(new FileOutputStream(f));
            out.write(data);
            out.flush();
        } catch (Exception e) {
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    out = null;
                }
            }
        }
    }

    /**
     * The name is removed from keys only when the file existed.
     */
    public void delete(String key) {
        String fullName = path + key;
        File f = new File(fullName);
        if (f.exists()) {
            f.delete();
            keys.remove(key);
        }
    }

    public void delete(File f) {
        if (f.exists()) {
            f.delete();
            keys.remove(f.getName());
        }
    }

    /**
     * time is an absolute cutoff in ms since the epoch, compared with lastModified; for example,
     * passing now minus 3600000 removes the entry only if it was last written more than an hour
     * ago.
     */
    public void deleteExpired(String key, long time) {
        String fullName = path + key;
        File f = new File(fullName);
        if (f.exists()) {
            if (f.lastModified() < time) {
                f.delete();
                keys.remove(key);
            }
        }
    }

    public void deleteAppExpired(long time) {
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            String fullName = path + key;
            File f = new File(fullName);
            if (f.exists() && f.lastModified() < time) {
                Logger.e("Expired ==> : "+ f.lastModified() + " : " + fullName);
                f.delete();
                keys.remove(key);
                // Stepping i back keeps the loop on the element that shifted into slot i; with
                // keys [a,b,c] and a expired, a is removed at i=0, b moves to index 0, and i--
                // then i++ checks index 0 again.
                i--;
            }
        }
    }

    /**
     * Returns a stream only for a key with no existing file; it returns null when the file already
     * exists or when tryLock cannot take the exclusive lock.
     */
    public OutputStream getOutputStream(String key) throws IOException {
        DataOutputStream dos = null;

        String fullName = path + key;
        File f = new File(fullName);
        File parentFile = f.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!f.exists()) {
            // Opening in rw mode creates the empty file, and tryLock returns null instead of
            // blocking when another holder has a lock.
            RandomAccessFile fis = new RandomAccessFile(f, "rw");
            FileChannel fcin = fis.getChannel();
            FileLock flin = fcin.tryLock();
            if (flin == null) {
                fcin.close();
                fis.close();
                return null;
            }
            if (!f.exists()) {
                f.createNewFile();
            }
            // Closing the channel releases the lock, so the lock covers only the creation step and
            // not the later writes.
            fcin.close();
            fis.close();
            dos = new DataOutputStream(new FileOutputStream(f));
        }
        return dos;
    }

    /**
     * Flushes and closes os, then either adds key to keys or, on failure, deletes the partial file
     * so that a later getOutputStream, which refuses existing files, can create it again.
     */
    public void close(String key, OutputStream os, boolean success) throws IOException {
        String fullName = path + key;
        if (os != null) {
            if (os instanceof FileOutputStream) {
                ((FileOutputStream)os).flush();
            }
            os.close();
        }

        if (success) {
            keys.add(key);
        } else {
            File file = new File(fullName);
            if (file.exists()) file.delete();
        }
    }

    /**
     * Takes a shared lock to check that no exclusive holder exists; returns null when the lock is
     * refused, the file is missing (the r-mode open throws and the exception is swallowed), or it
     * is expired, in which case it is also deleted.
     */
    public DataInputStream getInputSteam(String key) {
        DataInputStream dis = null;
        RandomAccessFile fis = null;
        try {
            String fullName = path + key;
            File f = new File(fullName);
            fis = new RandomAccessFile(f, "r");
            FileChannel fcin = fis.getChannel();
            FileLock flin = fcin.tryLock(0L, Long.MAX_VALUE, true);
            if (flin == null) {
                fcin.close();
                fis.close();
                return null;
            }
            if (!f.exists()) {
                return null;
            }

            if (expired(f, cacheTime)) {
                delete(f);
                return null;
            }
            // The RandomAccessFile is closed before a separate FileInputStream is returned, so the
            // caller owns and must close only the returned stream.
            fcin.close();
            fis.close();

            return new DataInputStream(new FileInputStream(f));
        } catch (Exception e) {

        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    dis = null;
                }
            }
        }
        return null;
    }

    /**
     * Expired when lastModified + time is earlier than now; a file written at t=1000 with time
     * 604800000 expires once now exceeds 604801000. A null file counts as expired.
     */
    private static boolean expired(File f, long time) {
        long now = System.currentTimeMillis();
        return (f == null || f.lastModified() + time < now);
    }

    /**
     * Reads the whole file into memory with the length taken from available() on a fresh stream;
     * returns null for a missing or expired file (deleting the expired one) or after printing any
     * Exception or Error.
     */
    public byte[] getByteArray(String key) {
        DataInputStream dis = null;
        try {
            String fullName = path + key;
            File f = new File(fullName);
            if (!f.exists()) {
                return null;
            }

            if (expired(f, cacheTime)) {
                delete(f);
                return null;
            }
            dis = new DataInputStream(new FileInputStream(f));
            int len = dis.available();
            byte[] b = null;

            b = new byte[len];
            dis.readFully(b);

            return b;
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Error err) {
            err.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}
