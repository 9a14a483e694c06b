/*
 * Caches one RecipeHomeBean under "recipehome" in a Repository with a fixed external-storage
 * directory. The path includes neither the package name nor a user id, and buildPath ignores its
 * Context. The single instance is created on the first getInstance call. Reads and clears log
 * failures instead of throwing.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.RecipeHomeBean;

public class RecipeHomeRepository
{
    private static RecipeHomeRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "recipehome";
    

    private RecipeHomeRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai//recipe/home/";
    }
    
    public static RecipeHomeRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new RecipeHomeRepository(c);
        }
        return instance;
    }
    public void saveRecipeHome(RecipeHomeBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    public RecipeHomeBean getRecipeHome()
    {
        RecipeHomeBean entry = null;
        try
        {
            // A failed read or a wrong stored type is logged, and null is returned.
            entry = (RecipeHomeBean) repository.getEntry(ENTRY_KEY);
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
