/*
 * Keeps a list of recipe search strings for the current user in a directory named by that user's
 * id. The instance is created once. Each later getInstance call rebuilds the path and replaces the
 * Repository only when the user id has changed. Reads and clears catch and log exceptions, so a
 * failed read returns null.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.user.UserInfoInstance;

import java.util.ArrayList;

public class SearchRecipeHistoryRepository
{
    private static SearchRecipeHistoryRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "searchrecipehistory";
    

    private SearchRecipeHistoryRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    
    private void buildPath(Context c)
    {
        // The user id is resolved again each time this runs, so the path reflects the user logged
        // in at that moment.
        PATH = Environment.getExternalStorageDirectory() + "/damai//search/recipe/" + UserInfoInstance.getInstance(c).getId() + "/";
    }
    
    public static SearchRecipeHistoryRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new SearchRecipeHistoryRepository(c);
        }
        else
        {
            String oldPath = instance.PATH;
            instance.buildPath(c);
            // Example: a switch from user 7 to user 9 moves the path from .../search/recipe/7/ to
            // .../search/recipe/9/. An unchanged id keeps the existing Repository.
            if (!instance.PATH.equals(oldPath))
            {
                instance.repository = new Repository(instance.PATH);
            }
        }
        return instance;
    }
    
    public void saveHistory(ArrayList<String> tgs)
    {
        repository.addEntry(ENTRY_KEY, tgs);
    }
    
    @SuppressWarnings("unchecked")
    public ArrayList<String> getHistory()
    {
        ArrayList<String> entry = null;
        try
        {
            // This is an unchecked cast. A wrong stored type throws here, is caught, and the
            // method returns null.
            entry = (ArrayList<String>) repository.getEntry(ENTRY_KEY);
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
