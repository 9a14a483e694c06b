/*
 * Sends requests as POST with a signed, URL-encoded parameter body. The base Protocol drives the
 * request and calls onCallbackWrite, which gets the bytes from getCallbackPostParam and writes
 * them to the connection's output stream.
 */
package com.ixtanix.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.Protocol;
import com.ixtanix.core.util.Logger;
import com.ixtanix.util.ProtocolHelper;

import java.io.IOException;
import java.io.OutputStream;

public class DamaiProtocol extends Protocol{

	public static final String TAG = DamaiProtocol.class.getSimpleName();

	private static final Handler handler = new Handler(Looper.getMainLooper());

	public DamaiProtocol(Context context, String url, Param param, Param header, boolean focusUpdate, int cacheLevel) {
		super(context, url, param, header, focusUpdate, cacheLevel);
	}

	@Override
	protected String getCallbackRequestMethod() {
		return "POST";
	}

	@Override
	protected void onCallbackWrite(OutputStream output) {
		// Null means signing or encoding failed and the error has already been reported, so
		// nothing is written.
		byte[] data = getCallbackPostParam();
		if (data == null) {
			return;
		}
		try {
			Logger.e(TAG, "------paramresult----" + data.toString());
			output.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCallbackStart() {
		super.onCallbackStart();
	}

	@Override
	protected void onCallbackConnect() {
		super.onCallbackConnect();
	}

	@Override
	protected void onCallbackRecieve(byte[] date) {
		super.onCallbackRecieve(date);
	}

	/**
	 * Signs the parameters together with the URL through ProtocolHelper and encodes the result as
	 * UTF-8. Any failure is logged and passed to onCallbackException as an
	 * IllegalArgumentException, and null is returned.
	 */
	protected byte[] getCallbackPostParam() {
		byte[] data = null;
		try {
			Param param = getParam();
			String src = ProtocolHelper.signParam(getUrl(), param).toEncodeString();
			Logger.e(TAG, "------param----" + src);
			data = src.getBytes("utf-8");
		} catch (Exception e) {
			Logger.w(e);
			onCallbackException(new IllegalArgumentException("Get post param error !"));
		}
		return data;
	}

	@Override
	protected void onException(Exception e) {
		super.onException(e);
	}

}
