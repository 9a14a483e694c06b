/*
 * Caches one CitysBean under the key "citys" in a Repository rooted at a city_info directory for
 * this package on external storage. The shared instance is created on the first getInstance call,
 * and that Context fixes the path. Reads and clears log any exception and do not rethrow it.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.CitysBean;

/**
 * 城市信息<br>
 * {@link CitysBean}
 */
public class CitysRepository
{
    private static CitysRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "citys";
    

    private CitysRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai/" + c.getPackageName() + "/city_info/";
    }
    
    public static CitysRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new CitysRepository(c);
        }
        return instance;
    }
    
    public void saveCitys(CitysBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    
    public CitysBean getCitys()
    {
        CitysBean entry = null;
        try
        {
            // Returns null when the read throws or the stored object is not a CitysBean, since the
            // cast failure is caught below.
            entry = (CitysBean) repository.getEntry(ENTRY_KEY);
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
