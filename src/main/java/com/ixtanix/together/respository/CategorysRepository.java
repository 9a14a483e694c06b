/*
 * Caches one CategorysBean under the key "categorys" in a Repository rooted at a category
 * directory for this package on external storage. The shared instance is created lazily, and the
 * first Context passed to getInstance fixes that path. Reads and clears log any exception instead
 * of throwing it.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.CategorysBean;

/**
 * 分类信息
 * 
 * {@link CategorysBean}
 */
public class CategorysRepository
{
    private static CategorysRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "categorys";
    

    private CategorysRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai/" + c.getPackageName() + "/category/";
    }
    
    public static CategorysRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new CategorysRepository(c);
        }
        return instance;
    }
    
    public void saveCategrorys(CategorysBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    
    public CategorysBean getCategorys()
    {
        CategorysBean entry = null;
        try
        {
            // A stored object that is not a CategorysBean fails this cast. The exception is caught
            // below, so callers get null, the same result as a failed read.
            entry = (CategorysBean) repository.getEntry(ENTRY_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
        return entry;
    }
    
    public void clear()
    {
        try
        {
            repository.remove(ENTRY_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
    }
}
