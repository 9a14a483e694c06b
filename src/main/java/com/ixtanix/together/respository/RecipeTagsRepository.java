/*
 * Caches one list of TagBean under "recipetags" in a fixed external-storage directory that is not
 * tied to the package or the user. The shared instance is created on the first getInstance call.
 * Reads never return null, because a missing entry or a failed read turns into an empty list.
 * Clears log failures instead of throwing.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.TagBean;

import java.util.ArrayList;

public class RecipeTagsRepository
{
    private static RecipeTagsRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "recipetags";
    

    private RecipeTagsRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai//recipe/tags/";
    }
    
    public static RecipeTagsRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new RecipeTagsRepository(c);
        }
        return instance;
    }
    
    /**
     * 保存菜谱标签
     * 
     * @param tgs
     */
    public void saveRecipeTag(ArrayList<TagBean> tgs)
    {
        // The list is handed to the Repository as given, so saving an empty list stores an empty
        // entry rather than removing it.
        repository.addEntry(ENTRY_KEY, tgs);
    }
    
    /**
     * 获取已保存的标签
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    public ArrayList<TagBean> getRecipeTags()
    {
        ArrayList<TagBean> entry = null;
        try
        {
            // This is an unchecked cast. A stored object that is not an ArrayList throws here, is
            // logged, and then leads to the empty-list return below.
            entry = (ArrayList<TagBean>) repository.getEntry(ENTRY_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
        // Until tags are first saved there is no entry; callers iterate the list.
        return entry == null ? new ArrayList<TagBean>() : entry;
    }
    
    /**
     * 清除保存的标签
     */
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
