/*
 * Static UI helpers: toasts posted to the UI thread, bitmap encoding and resizing, soft-keyboard
 * control, relative time labels, a chaining wrapper over AlertDialog.Builder, and one shared
 * loading dialog. The loading dialog lives in the static loadingDialog field. showProgress and
 * showLoading create it only when none is showing. dimissProgres, cancleLoading or any other
 * dismissal clears the field, so the next call builds a fresh dialog.
 */
package com.ixtanix.together.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixtanix.core.api.exception.WebAPIException;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class TogetherCommon {
	
	/**
	 * 在UI线程显示文字Toast
	 * @param context
	 * @param content
	 * @param duration
	 */
	public static void showToast(final Activity context, final String content,
                                 final int duration) {
		// Can be called from any thread; the toast is built on the activity's UI thread, and an
		// empty or null text shows nothing.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!TextUtils.isEmpty(content)) {
					Toast.makeText(context, content, duration).show();
				}
			}
		});
	}
	
	/**
	 * Bitmap-->byte[]
	 * @param bmp
	 * @param needRecycle
	 * @return byte[]
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the 80 quality is ignored; the bitmap is recycled only after
		// compress has written its bytes.
		bmp.compress(Bitmap.CompressFormat.PNG, 80, output);
		if (needRecycle) {
			bmp.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			Logger.w(e);
		}
		return result;
	}
	
	/**
	 * 显示键盘
	 * @param view
	 */
	public static void showKeyboard(View view){
		// A null view is ignored; SHOW_FORCED keeps the keyboard up until it is explicitly hidden.
		if(view != null)
			((InputMethodManager)view.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * 显示键盘
	 * @param c
	 */
	public static void showKeyboard(Context c){
		((InputMethodManager)c.getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput (0, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * hidden keyboard 隐藏输入键盘
	 * @param context Context
	 * @param editText EditText
	 */
	public static void hideKeyboard(final Context context, final EditText editText) {
		// The window token of editText selects which window's keyboard is closed.
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	
	/**
	 * 返回相对时间字符串
	 * @param updateTime
	 */
	public static String getRelativeTime(String updateTime){
		
		
		// Empty or null input returns an empty string.
		String time = "";
		if (!TextUtils.isEmpty(updateTime)) {
			
			Logger.d("time", updateTime);
			
			// Both values are millisecond strings from FormatNum, and their difference is turned
			// into whole minutes below.
			String createDate=FormatNum.getTimeTomillisecond1(updateTime);
			String systemTime =FormatNum.getSystemTimemillisecond();
			
			// 相差的分钟数
			Long deltaTime=(Long.valueOf(systemTime)-Long.valueOf(createDate))/1000L/60L;
			// Example: a future time gives 刚刚 and 90 minutes gives 1小时前. Days stay days below 31,
			// and months are days divided by 30, so 45 days gives 1月前 and 400 days gives 1年前.
			if(deltaTime<1L ){
				time="刚刚";
			}else if(deltaTime< 60L){
				time=deltaTime+"分钟前";
			}else if(deltaTime< 24L*60L){
				time=deltaTime/60L+"小时前";
			}else if(deltaTime<31L*24L*60L){
				time=deltaTime/60L/24L+"天前";
			}else if(deltaTime<365L*24L*60L){
				time=deltaTime/60L/24L/30L+"月前";
			}else{
				time=deltaTime/60L/24L/365L+"年前";
			}
			
		}
		return time;
	}
	
	
	/**
	 * 显示消息       需要toast就用这个方法
	 * @param context
	 * @param resourcesID
	 * @param duration
	 */
	public static void showToast(final Activity context, final int resourcesID,
                                 final int duration) {
		// resourcesID is a string resource, resolved by Toast.makeText on the UI thread.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(context, resourcesID, duration).show();			
			}
		});
	}
	
	/**
	 * 显示服务端返回异常或IO异常消息
	 * 
	 * @param context
	 *           调用活动
	 * @param exception
	 *            WebAPI返回异常
	 * @param duration
	 *            显示时长
	 */
	public static void showExceptionToast(final Activity context,
                                          final Exception exception, final int duration) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Only WebAPIException messages reach the user; any other exception shows the
				// generic IOExceptionPoint string, and both use a short duration.
				if (exception instanceof WebAPIException) {
					Toast.makeText(context, exception.getMessage(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.IOExceptionPoint),
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	
	/**
	 * 显示正在进行
	 */
	public static void showProgress(final Activity context) {
		showLoading(context, null);
	}

	public static DialogBuilder builder(Context context) {
		return new DialogBuilder(context);
	}

	/**
	 * Each setter forwards to the wrapped AlertDialog.Builder and returns this, so calls chain and
	 * end in show().
	 */
	public static class DialogBuilder {
		private AlertDialog.Builder dialogBuilder;

		public DialogBuilder(Context context) {
			dialogBuilder = new AlertDialog.Builder(context);
		}

		public DialogBuilder setTitle(String title) {
			dialogBuilder.setTitle(title);
			return this;
		}

		public DialogBuilder setTitle(final int id) {
			dialogBuilder.setTitle(id);
			return this;
		}

		public DialogBuilder setMessage(final String msg) {
			dialogBuilder.setMessage(msg);
			return this;
		}

		public DialogBuilder setMessage(final int id) {
			dialogBuilder.setMessage(id);
			return this;
		}

		public DialogBuilder setNegativeButton(
				final String text,
				final DialogInterface.OnClickListener clickListener) {
			dialogBuilder.setNegativeButton(text, clickListener);
			return this;
		}

		public DialogBuilder setNegativeButton(
				final int id,
				final DialogInterface.OnClickListener clickListener) {
			dialogBuilder.setNegativeButton(id, clickListener);
			return this;
		}

		public DialogBuilder setPositiveButton(
				final String text,
				final DialogInterface.OnClickListener clickListener) {
			dialogBuilder.setPositiveButton(text, clickListener);
			return this;
		}

		public DialogBuilder setPositiveButton(
				final int id,
				final DialogInterface.OnClickListener clickListener) {
			dialogBuilder.setPositiveButton(id, clickListener);
			return this;
		}

		public DialogBuilder setNeutralButton(
				final String text,
				final DialogInterface.OnClickListener clickListener) {
			dialogBuilder.setNeutralButton(text, clickListener);
			return this;
		}

		public DialogBuilder setCancelable(final boolean cancelable) {
			dialogBuilder.setCancelable(cancelable);
			return this;
		}

		public DialogBuilder show() {
			try {
				dialogBuilder.show();
			} catch (Exception e) {
				// Any exception from showing is dropped without logging, so a failed show simply
				// leaves no dialog.
				;
			}
			return this;
		}
	}
	
	/**
	 * 取消进度
	 */
	public static void dimissProgres() {
		cancleLoading();
	}

	/**
	 * The one loading dialog in use, or null; the dismiss listener set in showLoading clears it.
	 */
	private static AlertDialog loadingDialog;
	
	
	/**
	 * Does nothing when no dialog is held; if dismiss throws, the error is logged and the field
	 * keeps its value.
	 */
	public static void cancleLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			Logger.w(e);
		}
	}
	
	public static void showLoading(final Activity context, final DialogInterface.OnCancelListener cancelListener) {
		// A held dialog that is no longer showing is replaced rather than reused.
		if (loadingDialog == null || !loadingDialog.isShowing()) {
			if (context != null) {
				final View view = View.inflate(context,
						R.layout.v_loading_large_anim, null);
				final ImageView animImageView = (ImageView) view.findViewById(R.id.anim_image);
				// The layout's anim_image must carry an AnimationDrawable; it starts before the
				// dialog appears.
				final AnimationDrawable draw = (AnimationDrawable) animImageView.getDrawable();
				draw.start();
				try {
					// The cancel callback is wrapped so that a null cancelListener is allowed; it
					// runs only on cancel, such as a back press, not on every dismiss.
					loadingDialog = new AlertDialog.Builder(context,
			                       AlertDialog.THEME_TRADITIONAL).setOnCancelListener(new DialogInterface.OnCancelListener() {
			                                   @Override
			                                   public void onCancel(DialogInterface dialog) {
			                                    if (cancelListener != null) {
			                                        cancelListener.onCancel(dialog);
			                                    }
			                                   }
			                               }).show();
					// Clearing the field on any dismissal lets the next showLoading build a new
					// dialog.
					loadingDialog
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface paramDialogInterface) {
									loadingDialog = null;
								}
							});
					// Set after show(), since AlertDialog installs its own layout when first shown
					// and would otherwise replace this view.
					loadingDialog.setContentView(view);
				} catch (Exception e) {
					Logger.w(e);
				}
			}

		}
	}
	
	/**
	 * 将图片缩放到720宽度后以JPEG覆盖保存到原文件
	 * 
	 * @param path
	 */
	public static boolean resizeUserPhotoPic(final String path) {
		
		final int dstWidth = 720;
		try {
			Bitmap bitmap = BitmapTools.getBitmap(path, dstWidth, dstWidth);
			
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			// Example: 1440x1080 gives ratio 0.5 and a 720x540 result; a 360-wide image is scaled
			// up by 2.
			final float ratio = ((float) dstWidth) / width;
			
			
			final Matrix matrix = new Matrix();
			matrix.postScale(ratio, ratio);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
			
			Logger.e("resizeUserPhotoPic  ： " + width +" "+height+" Dest: "+ dstWidth);
			
			// The scaled JPEG overwrites the file at path, and the stream is closed even if
			// compress throws.
			final FileOutputStream out = new FileOutputStream(new File(path));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			bitmap.recycle();
			return true;
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}
		// Any exception or OutOfMemoryError ends here silently with false; true means the file was
		// rewritten.
		return false;
	}
}
