/*
 * Builds request protocols for a set of user and feed endpoints on one web service. setConfig
 * reads manifest meta-data and device details into static fields and caches a shared header Param.
 * getHeader reuses that cache, calling setConfig while it is still null, and adds the city and
 * location. getPostParam starts each request body with the current user's id, token and app
 * version. Every endpoint method joins HOST with a path, then passes the body, the header and, for
 * uploads, a file list to DamaiProtocol or DamaiUploadProtocol, and returns that object.
 */
package com.ixtanix.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixtanix.core.net.FormFile;
import com.ixtanix.core.net.ImageItem;
import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.LocalCityHelper;
import com.ixtanix.core.util.LocationMgr;
import com.ixtanix.core.util.Logger;
import com.ixtanix.net.DamaiProtocol;
import com.ixtanix.net.DamaiUploadProtocol;
import com.ixtanix.user.UserInfoInstance;
import com.ixtanix.util.Common;

import java.util.ArrayList;
import java.util.List;

public class DamaiWebAPI {

    /** 请求host**/
    public static String HOST ="";
    /** channel**/
    public static String CHANNEL ="";
    /** 客户端版本号**/
    public static String versionName = "";
    /** 手机模型**/
    public static String MODULE ="";
    /**版本**/
    public static String VER = "";
    /** SDK ,系统版本**/
    public static String SDK = "";
    /** Imei**/
    public static String imei = "";
    /**平台id**/
    public static int CLIENT_ID;
    /**是否为测试模式**/   
    public static boolean  isDebug = false;
    
    /**
     * Header fields shared by every request; stays null until setConfig completes, and getHeader
     * treats null as its cue to run setConfig.
     */
    protected static Param headerConfigParm = null;

    /**
     * Call before building any request, because each endpoint method reads HOST while forming its
     * URL, which is evaluated before getHeader gets a chance to run this lazily.
     */
    public static void setConfig(Context context) throws NullPointerException {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            imei =Device.getInstance(context).getTelephonyManager().getDeviceId();
            CHANNEL = bundle.getString("UMENG_CHANNEL");
            isDebug = bundle.getBoolean("DEBUG");
            // DEBUG chooses between HOST_TEST and HOST; a missing DEBUG key reads as false, so the
            // HOST value is used.
            if(isDebug){
            	HOST = bundle.getString("HOST_TEST");
            }else{
            	HOST = bundle.getString("HOST");
            }  
            CLIENT_ID = bundle.getInt("CLIENT_ID");
        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup is reported as the same NullPointerException as a null met
            // inside the try, such as an app with no meta-data bundle.
            throw new NullPointerException("Manifast need key: HOST and CLIENT_ID");
        } catch(NullPointerException e){
        	throw new NullPointerException("Manifast need key: HOST and CLIENT_ID");
        }
        
        versionName = Common.getAppVersionName(context);
        // Dots are stripped to form VER, so "2.3.1" splits into 2, 3 and 1 and joins as "231"; the
        // escape is needed because split takes a regex, where a bare dot matches any character.
        String[] verArray = versionName.split("\\.");
        StringBuilder numberSb = new StringBuilder();
        for(int i =0;i<verArray.length;i++){
        	numberSb.append(verArray[i]);
   
        }
        VER = numberSb.toString();       
        MODULE= Build.MODEL;
        Logger.e("手机型号-----"+MODULE);
        // Joins the API level and the release name, for example "19,4.4.2".
        SDK = android.os.Build.VERSION.SDK + "," + android.os.Build.VERSION.RELEASE;
        Logger.e("sdk版本系统版本------"+SDK);
        // Built last, so if setConfig throws earlier the cache stays null and the next getHeader
        // tries again.
        headerConfigParm = new Param();
        headerConfigParm.append("client", CLIENT_ID + "").append("version", VER)
        .append("device", MODULE).append("sdk", SDK).append("imei", imei).append("channel", CHANNEL);
        Logger.e("douguo_com","----cid--"+LocalCityHelper.getLocalCityId(context));
    }

    /**
     * Creates a fresh Param on each call, so endpoint methods can append their own fields without
     * touching other requests.
     */
    protected static Param getPostParam(Context context){
		Param param = null;
		String userid = "0";
		// Without a non-empty token the user counts as signed out, so userid stays "0" and no
		// token is sent.
		if (!TextUtils.isEmpty(UserInfoInstance.getInstance(context).getToken())) {
			userid = UserInfoInstance.getInstance(context).getId();
			param = new Param().append("userid", userid).append(
					"token", UserInfoInstance.getInstance(context).getToken());   		
		} else {
			param = new Param().append("userid", userid);
		}
		// The body carries the dotted versionName, while the header carries the dotless VER.
		param.append("appVersion", versionName);
		Logger.d("token", "token" + UserInfoInstance.getInstance(context).getId() + "----" + versionName);

		return param;
    }

	/**
	 * The header holds the config fields first, then cid, then lon and lat; the location Param is
	 * appended even when no location is cached, in which case it is empty.
	 */
	public static Param getHeader(Context context){
		Param p = new Param();
		Param location = null;
		LocationMgr.LocationCacheBean lcb =LocationMgr.getInstance().getChche();
		location = new Param();
		if(lcb!=null){
			location.append("lon",""+lcb.lon).append("lat",""+lcb.lat);
		}
		if (headerConfigParm==null){
		    setConfig(context);
		}
		p.append(headerConfigParm);
		// cid is added only when the local city id is non-empty.
		if(!TextUtils.isEmpty(LocalCityHelper.getLocalCityId(context)))
		    p.append("cid", LocalCityHelper.getLocalCityId(context));
		return p.append(location);
    }
    
	  /**
	    * 用户登录
	    * @param context
	    * @param email 邮箱
	    * @param password 密码
	    * @return
	    */
	   public  static Protocol getLogin2(Context context,String email,String password,String user_id,String version,String device,String sdk,String imei){
		   // user_id is sent in the body alongside the userid field that getPostParam already set.
		   return new DamaiProtocol(context, HOST + "/user/signin", getPostParam(context).append("email",email).append("password", password).append("user_id", user_id), getHeader(context), true, 0); 
	   }
	   
	   /**
	    * 注册发送验证码
	    * @param context
	    * @return
	    */
	   public static Protocol singUpVerifyCode(Context context, String mobile){
		   // Sends the mobile number as m, the same field resetVerifyCode uses; only the path
		   // differs.
		   return new DamaiProtocol(context, HOST+ "/user/signupverifycode", getPostParam(context).append("m", mobile), getHeader(context), true, 0);
	   }
	   /**
	    * 重置密码 发送验证码
	    * @param context
	    * @param mobile
	    * @return
	    */
	   public static Protocol resetVerifyCode(Context context,String mobile){
		   return new DamaiProtocol(context, HOST+ "/user/resetverifycode", getPostParam(context).append("m", mobile), getHeader(context), true, 0);
	   }
	   /**
	    * 重置密码 重置
	    * @param context
	    * @param mobile
	    * @param newpass
	    * @param vc
	    * @return
	    */
	   public static  Protocol restPassword(Context context,String mobile,String newpass,String vc){
		   // Sends the mobile number, new password and verification code as m, p and vc.
		   return new DamaiProtocol(context, HOST+ "/user/resetpwd", getPostParam(context).append("m",mobile).append("p", newpass).append("vc", vc), getHeader(context), true, 0);
		   
	   }
	   /**
	    * 修改密码
	    * @param context
	    * @param oPassword
	    * @param nPassword
	    * @return
	    */
	   public static Protocol changePassword(Context context, String oPassword,String nPassword){
		   return new DamaiProtocol(context, HOST+ "/user/changepwd ",getPostParam(context).append("op",oPassword).append("np", nPassword), getHeader(context), true, 0);
	   }
	   /**
	    * 注册
	    * @param context
	    * @param mobile
	    * @param nickname
	    * @param password
	    * @param vc
	    * @return
	    */
	   public static Protocol userSingUp(Context context,String mobile,String nickname,String password,String vc){
		   return new DamaiProtocol(context, HOST+ "/user/signup ",getPostParam(context).append("m", mobile).append("n",nickname).append("p", password).append("vc",vc), getHeader(context), true, 0);
	   }
	   
	   
		/**
		 * 修改昵称 
		 * @param context
		 * @param nick
		 * @return
		 */
		public static Protocol  userSetNickName(Context context ,String nick){
			return  new  DamaiProtocol(context, HOST+ "/user/setnickname ",getPostParam(context).append("n", nick), getHeader(context), true, 0);
		}
		/**
		 * 修改宣言
		 * @param context
		 * @param manifesto
		 * @return
		 */
		public static Protocol userSetmanifesto(Context context ,String manifesto){
			return  new  DamaiProtocol(context, HOST+ "/user/setnickname",getPostParam(context).append("m", manifesto), getHeader(context), true, 0);
		}
		/**登录
		 * @param context
		 * @param m 手机号
		 * @param p  密码
		 * @return
		 */
		public static Protocol loginByPhone(Context context,String m,String  p) {
		    return  new DamaiProtocol(context, HOST+ "/user/login ",getPostParam(context).append("m", m).append("vc", p), getHeader(context), true, 0);
		}
		/**
		 * 获取短信登录的验证码
		 * @param context
		 * @param m
		 * @param t
		 * @return
		 */
		public static Protocol getLoginCode(Context context,String m,String t){
			return  new DamaiProtocol(context, HOST+ "/user/loginverifycode ",getPostParam(context).append("m", m).append("t", t), getHeader(context), true, 0);
		}
		/**
		 * 获取绑定手机的验证码
		 * @param context
		 * @param m
		 * @param t
		 * @return
		 */
		public static Protocol getBindCode(Context context,String m,String t){
			return  new DamaiProtocol(context, HOST+ "/user/bindverifycode",getPostParam(context).append("m", m).append("t", t), getHeader(context), true, 0);
		}

		/**
		 * 第三方登录
		 * @param context
		 * @param uid
		 * @param openPart
		 * @param g
		 * @param n
		 * @param i
		 * @return
		 */
		public static Protocol thirdLogin(Context context,String uid,String openPart,String g,String n,String i){
			// openPart + "" and g + "" turn a null argument into the text "null" instead of
			// leaving the field null.
			return  new DamaiProtocol(context, HOST+ "/user/oauthlogin ",getPostParam(context).append("uid", uid).append("op", openPart+"").append("g", g+"").append("n", n).append("i", i), getHeader(context), true, 0);
		}
		
		/**
		 * 第三方绑定手机
		 * @param context
		 * @param uid
		 * @param openPart
		 * @param g
		 * @param n
		 * @param i
		 * @param m
		 * @return
		 */
		public static Protocol oauthbind(Context context,String uid,String openPart,String g,String n,String i,String m){
			// Sends the same fields as thirdLogin, plus the mobile number m.
			return  new DamaiProtocol(context, HOST+ "/user/oauthbind ",getPostParam(context).append("uid", uid).append("op", openPart+"").append("g", g+"").append("n", n).append("i", i).append("m", m), getHeader(context), true, 0);
		}
		      
		/**修改封面
		 * @param context
		 * @param coverPath  封面图片路径
		 * @return
		 */
		public static Protocol eidtUserCover(Context context,String coverPath){
			List<FormFile> forms = new ArrayList<FormFile>();
			// A null or empty path skips the image, so the upload is built with no file.
			if (coverPath!= null && coverPath.length() > 0) {
				// Errors as well as Exceptions from ImageItem are logged and swallowed, leaving
				// forms empty while the request is still returned.
				try {
					ImageItem imgItem = new ImageItem(coverPath, "c");
					forms.add(imgItem);
				} catch (Exception e) {
					Logger.w(e);
				}catch (Error er){
					Logger.w(er);
				}
			}			
			// Upload requests pass false where the plain requests pass true.
			return new DamaiUploadProtocol(context, HOST + "/user/setcover", getPostParam(context), getHeader(context),
					forms, false, 0);

		}
		
		/**
		 * 修改个人头像
		 * @param context
		 * @param photoPath  头像图片路径
		 * @return
		 */
		public static Protocol eidtUserPhoto(Context context,String photoPath){
			List<FormFile> forms = new ArrayList<FormFile>();
			// Follows the same flow as eidtUserCover, but uses form name "a" and the avatar path.
			if (photoPath!= null && photoPath.length() > 0) {
				try {
					ImageItem imgItem = new ImageItem(photoPath, "a");
					forms.add(imgItem);
				} catch (Exception e) {
					Logger.w(e);
				}catch (Error er){
					Logger.w(er);
				}
			}			
			return new DamaiUploadProtocol(context, HOST + "/user/setavatar", getPostParam(context), getHeader(context),
					forms, false, 0);

		}
		
		/**
		 * 设置城市
		 * @param context
		 * @param cityid
		 * @return
		 */
		public static Protocol setCity(Context context,String cityid){
			// This cid goes in the body and is separate from the cid that getHeader may add from
			// the locally stored city.
			return  new DamaiProtocol(context, HOST+ "/user/setcity",getPostParam(context).append("cid", cityid), getHeader(context), true, 0);
		
		}
		
		/**
		 * 设置喜好
		 * @param context
		 * @param tags
		 * @return
		 */
		public static Protocol setTags(Context context,String tags){
			// The tags are sent as one string through the general update path.
			return  new DamaiProtocol(context, HOST+ "/user/update",getPostParam(context).append("tags", tags), getHeader(context), true, 0);
		
		}
		/**
		 * 请Best
		 * @param context
		 * @param fid
		 * @param cid
		 * @return
		 */
		public static Protocol setHelpBest(Context context,String fid,String cid){
			// Sends fid and cid to a feed path rather than a user path.
			return  new DamaiProtocol(context, HOST+ "/feed/helpsetbest",getPostParam(context).append("fid", fid).append("cid", cid), getHeader(context), true, 0);
		
		}
		
}
