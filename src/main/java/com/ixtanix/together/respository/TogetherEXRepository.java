/*
 * Caches the TogetherEXBean returned by the unread-message request in a Repository under a
 * togetherex directory named by the current user's id. getTogetherExBean starts that request, and
 * the request's callback writes any non-null result into the cache. The method then reads the
 * cache and returns whatever is stored at that moment. getInstance builds a new instance, and so
 * resolves the user path again, on every call.
 */
package com.ixtanix.together.respository;

import android.content.Context;
import android.os.Environment;

import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.repository.Repository;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.bean.TogetherEXBean;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.user.UserInfoInstance;

public class TogetherEXRepository
{
    private static TogetherEXRepository instance;
    
    private String PATH = "";
    
    private Repository repository;
    
    private final String ENTRY_KEY = "recipehome";
    

    private TogetherEXRepository(Context ctx)
    {
        super();
        buildPath(ctx);
        repository = new Repository(PATH);
    }
    
    private void buildPath(Context c)
    {
        // The user id is taken from App.app, not from the Context argument.
        PATH = Environment.getExternalStorageDirectory() + "/damai//togetherex/" + UserInfoInstance.getInstance(App.app).getId() +"/";
    }
    
    public static TogetherEXRepository getInstance(Context c)
    {
       // Each call replaces the static field with a new instance and a new Repository. Earlier
       // instances are not reused.
       instance = new TogetherEXRepository(c);

        return instance;
    }
    public void saveTogetherEXBean(TogetherEXBean bean)
    {
        repository.addEntry(ENTRY_KEY, bean);
    }
    /**
     * 请求未读消息并缓存结果，同时返回当前已缓存的数据
     */
    public TogetherEXBean getTogetherExBean()
    {
    	Protocol p=TogetherWebAPI.getUnreadMsgs(App.app);
    	p.startTrans(new OnJsonProtocolResult(TogetherEXBean.class){

			@Override
			public void onResult(Bean result) {
				
				// The cast target matches the class given to OnJsonProtocolResult above. A null
				// result is ignored, which keeps the previous cached value.
				TogetherEXBean bean=(TogetherEXBean) result;
				if(bean!=null)
				{
					saveTogetherEXBean(bean);
				}
				
			}

			@Override
			public void onException(Exception e) {

				// Request failures are only logged, and the cache stays as it was.
				Logger.e("error", e.toString());
			}
    		
    	});
    	
    	TogetherEXBean entry = null;
        try
        {
            // This read does not wait for the request. It returns the value saved by onResult only
            // if that save happened before this line ran. A failed read returns null.
            entry = (TogetherEXBean) repository.getEntry(ENTRY_KEY);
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
