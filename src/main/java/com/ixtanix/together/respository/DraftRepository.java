/*
 * Stores recipe and dish drafts for each user, keyed by each draft's local id written as a decimal
 * string. The Repository sits in a directory named by the current user's id. The Repository and
 * its path are static and are rebuilt on every getInstance call, so every reference to the
 * instance uses the directory of the user seen by the latest call. Instance methods lock the
 * instance, and saveDraft and getDraft also lock LOCK_OBJECT, so a draft read waits for a save in
 * progress. The listing methods delete entries that read as null and skip entries whose read
 * throws.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.DishBean;
import com.ixtanix.together.bean.DraftBean;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.user.UserInfoInstance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 菜品草稿<br>
 * {@link DishBean}<br>
 * {@link RecipeBean}
 */
public class DraftRepository
{
    private static DraftRepository instance;
    
    private static Repository repository;
    
    private static String DRAFT_PATH = "";
    /**
     * This lock is shared by saveDraft and getDraft. getDraft is not synchronized on the instance,
     * so this lock alone keeps it from reading while saveDraft writes.
     */
    private static final Object LOCK_OBJECT = new Object(); 
    
    /**
     * 按当前用户建立草稿目录
     */
    private static void buildPath(Context ctx)
    {
        DRAFT_PATH = Environment.getExternalStorageDirectory() + "/damai//recipe/draft/"
                    + UserInfoInstance.getInstance(ctx).getId() + "/";
        
        // A new Repository is created on every call, even when the user id has not changed.
        repository = new Repository(DRAFT_PATH);
    }
    
    public static synchronized DraftRepository getInstance(Context c)
    {
    	if (instance == null)
    	{
    		instance = new DraftRepository(c);
    	}
        // This runs on every call, not just the first, so the user id is looked up again each
        // time.
        buildPath(c);
        return instance;
    }
    
    /**
     * 释放单例
     */
    public static void free()
    {
        // Only the instance is cleared. The static path and Repository stay until the next
        // getInstance call.
        instance = null;
    }

    private DraftRepository(Context ctx)
    {
        super();
    }
    
    
    /**
     * 保存草稿
     * 
     * @param draft
     */
    public synchronized void saveDraft(DraftBean draft)
    {
    	synchronized(LOCK_OBJECT)
    	{
    		// A local id of 0 is rejected before anything is written.
    		if (draft.getLocalId() == 0)
    		{
    			throw new IllegalArgumentException("Recipe Draft must have a local_id");
    		}
            
    		Date date = new Date();
            // The timestamp is set on the passed draft object itself, so the caller's object also
            // carries the new modify time.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            draft.setModifyTime(simpleDateFormat.format(date));
            
    		// Key example: local id 1024 becomes the key "1024". deleteDraft, getDraft, getRecipe
    		// and getDish build the same key from a long.
    		repository.addEntry(draft.getLocalId() + "", draft);
    	}
    }
    
    
    /**
     * 保存草稿
     * 
     * @param recipe
     */
    private void saveRecipe(RecipeBean recipe)
    {
        if (recipe.local_id == 0)
        {
        	throw new IllegalArgumentException("Recipe Draft must have a local_id");
        }
        repository.addEntry(recipe.local_id + "", recipe);
    }
    
    /**
     * 返回草稿数量
     * 
     * @return int
     */
    public synchronized int getSize()
    {
    	// Counts every key in the directory, including null entries that getDrafts would delete.
    	return repository.keys().size();
    }
    
    /**
     * 删除一份草稿
     * 
     * @param localId
     */
    public synchronized void deleteDraft(long localId)
    {
        repository.remove(localId + "");
    }
    
    /**
     * 删除全部草稿
     */
    public synchronized void deleteAll()
    {
    	Logger.e("repository.removeAll();");
        // The instance is also dropped, so the next getInstance builds a fresh one. The static
        // Repository is rebuilt in that call in any case.
        repository.removeAll();
        instance = null;
    }
    
    /**
     * 读取近带菜谱的草稿
     * 
     * @param localId
     * @return
     */
    public synchronized RecipeBean getRecipe(long localId)
    {
        RecipeBean entry = null;
        try
        {
            // A draft stored as another type fails this cast. The exception is logged and null is
            // returned, the same result as a failed read.
            entry = (RecipeBean) (repository.getEntry(localId + ""));
        }
        catch (Exception e)
        {
            Logger.e("Exception : " + e.getMessage());
            Logger.w(e);
        }
        return entry;
    }
    
    /**
     * 读取近带菜品的草稿
     * 
     * @param localId
     * @return
     */
    public synchronized DishBean getDish(long localId)
    {
        DishBean entry = null;
        try
        {
            // A stored recipe or another non-DishBean entry fails this cast, and the method
            // returns null.
            entry = (DishBean) (repository.getEntry(localId + ""));
        }
        catch (Exception e)
        {
            Logger.e("Exception : " + e.getMessage());
            Logger.w(e);
        }
        return entry;
    }
    
    /**
     * 读取所有草稿
     * 
     * @return
     */
    public synchronized ArrayList<DraftBean> getDrafts()
    {
        ArrayList<DraftBean> ds = new ArrayList<DraftBean>();
        ArrayList<String> keys = repository.keys();
        ArrayList<String> ks = new ArrayList<String>();
        // The loop walks a separate copy of the keys, taken once, because it may remove entries
        // while it walks.
        ks.addAll(keys);
        int cnt = ks.size();
        for (int i = 0; i < cnt; i++)
        {
            String key = ks.get(i);
            try
            {
                DraftBean draft = (DraftBean) (repository.getEntry(key));
                // Null entries are deleted as a side effect of listing. An entry whose read or
                // cast throws is logged and left in place.
                if (draft != null)
                {
                    ds.add(draft);
                }
                else
                {
                    repository.remove(key);
                }
            }
            catch (Exception e)
            {
                Logger.w(e);
            }
        }
        return ds;
    }
    
    /**
     * 读取所有菜谱草稿
     * 
     * @return
     */
    public synchronized ArrayList<RecipeBean> getRecipeDrafts()
    {
        ArrayList<RecipeBean> ds = new ArrayList<RecipeBean>();
        ArrayList<String> keys = repository.keys();
        ArrayList<String> ks = new ArrayList<String>();
        ks.addAll(keys);
        int cnt = ks.size();
        for (int i = 0; i < cnt; i++)
        {
            String key = ks.get(i);
            try
            {
                DraftBean draft = (DraftBean) (repository.getEntry(key));
                // Non-null drafts that are not RecipeBean are skipped but kept. Only null entries
                // are removed, as in getDrafts.
                if (draft != null && draft instanceof RecipeBean)
                {
                    ds.add((RecipeBean)draft);
                }
                else if (draft == null)
                {
                    repository.remove(key);
                }
            }
            catch (Exception e)
            {
                Logger.w(e);
            }
        }
        return ds;
    }
    
    /**
     * 读取草稿
     * 
     * @param localId
     * @return
     */
    public DraftBean getDraft(long localId)
    {
        DraftBean entry = null;
        try
        {
        	// This locks LOCK_OBJECT rather than the instance. It can therefore run alongside the
        	// other synchronized methods, but not while saveDraft holds the lock.
        	synchronized(LOCK_OBJECT)
        	{
        		entry = (DraftBean) (repository.getEntry(localId + ""));
        	}
        }
        catch (Exception e)
        {
            Logger.e("Exception : " + e.getMessage());
            Logger.w(e);
        }
        return entry;
    }
    
}
