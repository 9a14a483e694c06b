/*
 * Builds a multipart form upload request: each pair from param becomes a text field, and then each
 * listed file is attached as a file part read from disk. The two constructors differ only in the
 * reconnect flag, which doubles the callback timeout.
 */
package com.ixtanix.core.net;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;

public class UploadPictureProtocol extends Protocol {
	protected List<FormFile> files;
	protected boolean isReconnect = false;

	public UploadPictureProtocol(Context context, String url, Param param,
			Param head, List<FormFile> files, boolean focusUpdate, int cacheLevel) {
		super(context, url, param, head, focusUpdate, cacheLevel);
		this.files = files;
	}

	public UploadPictureProtocol(Context context, String url, Param param,
			Param head, List<FormFile> files, boolean focusUpdate,
			int cacheLevel, boolean reconnect) {
		super(context, url, param, head, focusUpdate, cacheLevel);
		this.files = files;
		this.isReconnect = reconnect;
	}

	@Override
	protected int getCallbackConnectTimeOut() {
		// Returns 600000 (ten minutes in milliseconds) when reconnecting, and 300000 (five
		// minutes) otherwise.
		return isReconnect ? 10 * 60 * 1000 : 5 * 60 * 1000;
	}

	@Override
	protected RequestBody onGetRequestBody(Callback callback) {
		MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
		requestBodyBuilder.setType(MultipartBody.FORM);
		// Text fields are added before the file parts, so they come first in the body.
		ArrayList<NameValuePair> nvs = param.toList();
		for (NameValuePair nv : nvs) {
			requestBodyBuilder.addFormDataPart(nv.getName(), nv.getValue());
		}
		for (FormFile file : files) {
			// The file's name string is used both as the part's filename and as the path opened on
			// disk, so it must be a readable path. The content type string is parsed into the
			// part's media type.
			requestBodyBuilder.addFormDataPart(file.getFormname(),
					file.getFilname(),
					RequestBody.create(MediaType.parse(file.getContentType()),
							new File(file.getFilname())));
		}
		return requestBodyBuilder.build();
	}
}
