/*
 * Watches iBeacon scans and reports beacon encounters to the server for a logged-in user. onCreate
 * registers the service as the scan library's static callback and sets its timings. At each
 * endOfTheScan, the cached beacon set first clears any tracked beacon whose minor has vanished.
 * Beacons with major 100, or with major 200 and a strong signal, are then tracked and handed to
 * callInShop or callRecaption. Those methods cancel the previous request of their kind and send
 * the user id with the beacon's minor, and their results are posted to the handler and only
 * logged.
 */
package com.ixtanix.together.beacon;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.ixtanix.bean.DamaiBaseBean;
import com.ixtanix.core.api.bean.Bean;
import com.ixtanix.core.net.OnJsonProtocolResult;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.net.TogetherWebAPI;
import com.ixtanix.user.UserInfoInstance;
import com.ronny.clink.broadcast.register.RegisteredBroadcast;
import com.ronny.clink.service.IBeacon;
import com.ronny.clink.service.IBeaconScanConfig;
import com.ronny.clink.service.IBeaconScanTask;

import java.util.HashSet;
import java.util.Iterator;

public class IbeaconService extends Service implements IBeaconScanTask.NewIBeaconCallback {
	
	/**
	 * Holds the outstanding store-enter request so that callInShop can cancel it before sending
	 * another.
	 */
	Protocol protocol;
	
	Protocol protocolRecaption;
	
	int runCount = 0;
	
	// Cycles Bluetooth on, off and on again after the first boot
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			
			// Pass 0 turns Bluetooth on, pass 1 off and pass 2 on; at 3 the body is skipped and
			// nothing is reposted, so the toggles fall about 1 s, 4 s and 7 s after onCreate.
			if(runCount < 3) {
				handler.removeCallbacks(this);
				
				if(runCount == 1) {
					BluetoothManager.turnOffBluetooth();
					Logger.d("blue------", "turnOff");
					handler.postDelayed(this, 3000);
				} else {
					BluetoothManager.turnOnBluetooth();
					handler.postDelayed(this, 3000);
					Logger.d("blue------", "turnOn");
				}
				
				if(runCount > 3) {
					handler.removeCallbacks(this);
				
				}
				
				runCount++;
			}
		}
	};
	
	private Handler handler = new Handler();
	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("beacon", "serviceCreate");
		// These static settings are shared with the scan library, and the values are milliseconds:
		// 15000 cache, 3000 scan, 2000 spacing.
		IBeaconScanConfig.newIBeaconCallback = this;
		IBeaconScanConfig.scanCacheDurationTime = 15 * 1000;
		IBeaconScanConfig.scanDurationTime = 3 * 1000;
		IBeaconScanConfig.scanSpacingTime = 2 * 1000;
		RegisteredBroadcast.registeredBluetoothBroadcast(this);
		
		// The Bluetooth cycle is scheduled only on first boot, as reported by App's helper, one
		// second after creation.
		if(App.app.helper.isFirstBoot()) {
			handler.postDelayed(runnable, 1000);
		}
	}
	
	private final IBinder mBinder = new Binder();
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		Logger.d("beacon", "onBind");
		return mBinder;
	}

	private IBeacon shopBeacon = null;
	
	private IBeacon receptionBeacon = null;
	
	@Override
	public void onDestroy() {
		Logger.d("beacon", "onDestroy");
		super.onDestroy();
	}

	@Override
	public void findNewIBeacon(IBeacon iBeacon) {
		Logger.d("findNewbeacon", "findNew++++++++"+ iBeacon.getName());
	}

	@Override
	public void endOfTheScan() {
		
		HashSet<IBeacon>  iBeacons = IBeaconScanConfig.IBeaconListCache;
		
		// First phase: a tracked beacon whose minor is absent from the cache is forgotten, so
		// meeting it again later counts as new.
		if(shopBeacon == null && receptionBeacon == null) {
			Logger.d("test", "all is null");
		} else {
			boolean isLongS = false;
			boolean isLongR = false;
			for (Iterator<IBeacon> iterator = iBeacons.iterator(); iterator.hasNext(); ){
				IBeacon iBeacon = iterator.next();
				
				if(shopBeacon != null && iBeacon.getMinor() == shopBeacon.getMinor()) {
					isLongS = true;
				}
				
				if(receptionBeacon != null && iBeacon.getMinor() == receptionBeacon.getMinor()) {
					isLongR = true;
				}
			}
			
			if(!isLongS) {
				Logger.d("test", "离开店铺");
				shopBeacon = null;
			}

			if(!isLongR) {
				Logger.d("test", "离开前台");
				receptionBeacon = null;
			}
		}
		
		for (Iterator<IBeacon> iterator = iBeacons.iterator(); iterator.hasNext(); ){
			IBeacon iBeacon = iterator.next();
			
			Logger.d("beacon", "findend---" + iBeacon.getName());
			Logger.d("beacon", "findend---" + iBeacon.toString());
			
			// A beacon is tracked only while a user is logged in; when logged out the field stays
			// null, so the next scan tries again, and a different minor replaces the tracked
			// beacon and sends a new request.
			if(iBeacon.getMajor() == 100) {
				if(shopBeacon == null) {
					Logger.d("test", "进店new");
					if (UserInfoInstance.getInstance(App.app).hasLogin()) {
						shopBeacon = iBeacon;
						callInShop(iBeacon);
					}
				} else if(shopBeacon.getMinor() != iBeacon.getMinor()){
					Logger.d("test", "进店old");
					if (UserInfoInstance.getInstance(App.app).hasLogin()) {
						shopBeacon = iBeacon;
						callInShop(iBeacon);
					}
				}
			}
			
			// Major 200 beacons also need an RSSI above -40: -35 qualifies, -50 does not.
			if(iBeacon.getMajor() == 200 && iBeacon.getRssi() > -40) {
				if(receptionBeacon == null) {
					Logger.d("test", "接近服务台！");
					if (UserInfoInstance.getInstance(App.app).hasLogin()) {
						receptionBeacon = iBeacon;
						callRecaption(iBeacon);
					}
				} else if(receptionBeacon.getMinor() != iBeacon.getMinor()){
					Logger.d("test", "接近服务台！");
					if (UserInfoInstance.getInstance(App.app).hasLogin()) {
						receptionBeacon = iBeacon;
						callRecaption(iBeacon);
					}
				}
			}
		}
	}
	
	
	private void callInShop(IBeacon iBeacon) {
		
		// Cancelling the previous request first leaves at most one enter request in flight.
		if(protocol != null) {
			protocol.cancel();
			protocol = null;
		}
		
		protocol = TogetherWebAPI.putStoreEnter(App.app, UserInfoInstance.getInstance(App.app).getId(), iBeacon.getMinor() + "");
		
		protocol.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				// Result handling is posted to the handler, and only a response with errcode "0"
				// is logged; other codes are dropped silently.
				handler.post(new Runnable() {
					@Override
					public void run() {
						DamaiBaseBean bean = (DamaiBaseBean)o;
						if(bean.errcode.equals("0")) {
							Logger.d("test", "到店：" + bean.errcode + ":" + bean.msg);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Logger.d("test", "到店：" + e.toString());
					}
				});
			}
		});
		
	}
	

	private void callRecaption(IBeacon iBeacon) {
		
		if(protocolRecaption != null) {
			protocolRecaption.cancel();
			protocolRecaption = null;
		}
		
		// Same pattern as callInShop, but with the checkout endpoint and its own request field, so
		// an enter request and a checkout request can be in flight together.
		protocolRecaption = TogetherWebAPI.putStoreCheckout(App.app, UserInfoInstance.getInstance(App.app).getId(), iBeacon.getMinor() + "");
		
		protocolRecaption.startTrans(new OnJsonProtocolResult(DamaiBaseBean.class) {
			@Override
			public void onResult(final Bean o) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						DamaiBaseBean bean = (DamaiBaseBean)o;
						if(bean.errcode.equals("0")) {
							Logger.d("test", "前台：" + bean.errcode + ":" + bean.msg);
						}
					}
				});
			}

			@Override
			public void onException(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Logger.d("test", "前台：" + e.toString());
					}
				});
			}
		});
		
	}
}
