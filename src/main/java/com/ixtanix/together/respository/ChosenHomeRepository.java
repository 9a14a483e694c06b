/*
 * Caches two separate ChosenBean snapshots in a Repository under a fixed external-storage
 * directory. One is stored under "chosenhome" and the other under "newChoseHome", and each key has
 * its own save and get pair. clear drops both entries, while clearNew drops only the second. The
 * path includes neither the package name nor a user id, and buildPath ignores its Context, so
 * every caller shares the same directory.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.ChosenBean;

public class ChosenHomeRepository
{
    private static ChosenHomeRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "chosenhome";
    
    private final String NEW_KEY = "newChoseHome";
    

    private ChosenHomeRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai//chosen/home/";
    }
    
    public static ChosenHomeRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new ChosenHomeRepository(c);
        }
        return instance;
    }
    public void saveChosenHome(ChosenBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    public void saveNewChoseHome(ChosenBean chosenBean) 
    {
    	repository.addEntry(NEW_KEY, chosenBean);
	}
    public ChosenBean getNewChosenHome()
    {
        ChosenBean entry = null;
        try
        {
            // A failed read, or an object that is not a ChosenBean, is logged, and null is
            // returned.
            entry = (ChosenBean) repository.getEntry(NEW_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
        return entry;
    }
    public ChosenBean getChosenHome()
    {
        ChosenBean entry = null;
        try
        {
            entry = (ChosenBean) repository.getEntry(ENTRY_KEY);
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
            // Both removals share one try block, so an exception on the first leaves the
            // "newChoseHome" entry in place.
            repository.remove(ENTRY_KEY);
            repository.remove(NEW_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
    }
    
    /**
     * The "chosenhome" entry is left as it is.
     */
    public void clearNew() 
    {
        try
        {
            repository.remove(NEW_KEY);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }

	}
}
