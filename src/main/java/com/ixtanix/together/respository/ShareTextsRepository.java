/*
 * Caches one ShareTextsBean under "share" in a fixed external-storage directory that does not
 * depend on the package or the user. The shared instance is created on the first getInstance call.
 * buildPath ignores its Context. Reads and clears log any exception instead of throwing.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.ShareTextsBean;

/**
 * 分享的信息<br>
 * {@link ShareTextsBean}
 */
public class ShareTextsRepository
{
    private static ShareTextsRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "share";
    

    private ShareTextsRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai//share/";
    }
    
    public static ShareTextsRepository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new ShareTextsRepository(c);
        }
        return instance;
    }
    
    public void saveShareTexts(ShareTextsBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    
    public ShareTextsBean getShareTexts()
    {
        ShareTextsBean entry = null;
        try
        {
            // A failed read or a stored object of another type is logged, and null is returned.
            entry = (ShareTextsBean) repository.getEntry(ENTRY_KEY);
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
