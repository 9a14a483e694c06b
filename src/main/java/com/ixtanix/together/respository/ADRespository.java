/*
 * Caches two ad lists, splash and drop, under fixed keys in a Repository rooted at an ads
 * directory for this package on external storage. It also holds carousel ads in memory only.
 * getInstance builds one shared instance on its first call, so the first Context fixes the path
 * and later Contexts are ignored. Save methods pass lists straight to the Repository. Read and
 * clear methods catch any exception, log it and carry on, so a failed read returns null instead of
 * throwing.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.bean.AdBeans;

import java.util.ArrayList;

/**
 * 广告信息<br>
 * {@link AdBeans.AdBean}
 */
public class ADRespository
{
    private static ADRespository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_SPLASH_AD = "splash_ad";
    
    private final String ENTRY_DROP_AD = "drop_ad";
    

    private ADRespository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        PATH = Environment.getExternalStorageDirectory() + "/damai/" + c.getPackageName() + "/ads/";
    }
    
    public static ADRespository getInstance(Context c)
    {
        if (null == instance)
        {
            instance = new ADRespository(c);
        }
        return instance;
    }
    
    /**
     * 存储闪屏广告
     */
    public void saveSplashes(ArrayList<AdBeans.AdBean> beans)
    {
        repository.addEntry(ENTRY_SPLASH_AD, beans);
    }
    
    /**
     * 读取闪屏广告
     */
    @SuppressWarnings("unchecked")
    public ArrayList<AdBeans.AdBean> getSplashes()
    {
        ArrayList<AdBeans.AdBean> entry = null;
        try
        {
            // This cast is unchecked. A stored object that is not an ArrayList throws
            // ClassCastException, which is caught below, so the method returns null. The element
            // type is not checked at all.
            entry = (ArrayList<AdBeans.AdBean>) repository.getEntry(ENTRY_SPLASH_AD);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
        return entry;
    }
    
    /**
     * 存储飞屏广告
     */
    public void saveDrops(ArrayList<AdBeans.AdBean> beans)
    {
        repository.addEntry(ENTRY_DROP_AD, beans);
    }
    
    /**
     * 读取飞屏广告
     */
    @SuppressWarnings("unchecked")
    public ArrayList<AdBeans.AdBean> getDrops()
    {
        ArrayList<AdBeans.AdBean> entry = null;
        try
        {
            // This reads in the same way as getSplashes: a failed read or a failed cast is logged,
            // and null is returned.
            entry = (ArrayList<AdBeans.AdBean>) repository.getEntry(ENTRY_DROP_AD);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
        return entry;
    }
    
    /**
     * This value is never written to the Repository. Each new instance therefore starts with an
     * empty AdBeans, and clearAll leaves it untouched.
     */
    private AdBeans carouselAds = new AdBeans();
    
    public void setCarouselAds(AdBeans ads)
    {
        carouselAds = ads;
    }
    
    /**
     * 清除闪屏广告
     */
    public void clearSplashAd()
    {
        try
        {
            repository.remove(ENTRY_SPLASH_AD);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
    }
    
    /**
     * 清除飞屏广告
     */
    public void clearDropAd()
    {
        try
        {
            repository.remove(ENTRY_DROP_AD);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
    }
    
    /**
     * 清空
     */
    public void clearAll()
    {
        try
        {
            // Both removals share one try block, so an exception from the splash removal skips the
            // drop removal.
            repository.remove(ENTRY_SPLASH_AD);
            repository.remove(ENTRY_DROP_AD);
        }
        catch (Exception e)
        {
            Logger.w(e);
        }
    }
    
    public AdBeans getCarouselAds()
    {
        // setCarouselAds(null) is accepted, and callers then get a fresh empty AdBeans rather than
        // null.
        return null == carouselAds ? new AdBeans() : carouselAds;
    }
}
