/*
 * Builds a multipart form body for uploads: the signed parameters go in as plain text parts, and
 * then each FormFile is added as a file part read from disk.
 */
package com.ixtanix.net;

import android.content.Context;

import com.ixtanix.core.net.Callback;
import com.ixtanix.core.net.FormFile;
import com.ixtanix.core.net.Param;
import com.ixtanix.core.net.UploadPictureProtocol;
import com.ixtanix.util.ProtocolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.apache.http.NameValuePair;

/**
 * 上传文件的protocol
 * 
 */
public class DamaiUploadProtocol extends UploadPictureProtocol {

	public DamaiUploadProtocol(Context context, String url, Param param,
							   Param header, List<FormFile> files, boolean focusUpdate,
							   int cacheLevel) {
		super(context, url, param, header, files, focusUpdate, cacheLevel);
	}

	public DamaiUploadProtocol(Context context, String url, Param param,
			Param header, List<FormFile> files, boolean focusUpdate,
			int cacheLevel, boolean isReconnect) {
		super(context, url, param, header, files, focusUpdate,
				cacheLevel, isReconnect);
	}

	@Override
	protected RequestBody onGetRequestBody(Callback callback) {

		MultipartBody.Builder builder = new MultipartBody.Builder();
		//form格式
		builder.setType(MultipartBody.FORM);

		// Signing covers only the URL and the parameters, so the files are not part of the signed
		// set.
		ArrayList<NameValuePair> paramList = getSignPostParam().toList();
		for (NameValuePair pair :paramList){
			builder.addFormDataPart(pair.getName(), pair.getValue());
		}

		for (FormFile formFile :files){
			// getFilname serves both as the part's file name and as the path that is opened, so it
			// must point to a readable local file; the MIME type comes from getContentType.
			builder.addFormDataPart(formFile.getFormname(), formFile.getFilname(), RequestBody.create(MediaType.parse(formFile.getContentType()), new File(formFile.getFilname())));
		}

		return builder.build();
	}

	private Param getSignPostParam() {
		Param param = getParam();
		return ProtocolHelper.signParam(getUrl(), param);
	}


}
