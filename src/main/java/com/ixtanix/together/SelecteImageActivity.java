/*
 * Offers a choice between camera and gallery and sends the matching system intent. In
 * onActivityResult it writes the returned picture to a fresh cache path, then calls onGetPicture
 * and after that the stored callback. The path and the callback stay in fields between the dialog
 * and the result, so only one pick at a time is tracked.
 */
package com.ixtanix.together;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.listener.OnClickInterface;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A screen that lets the user take a photo or pick one from the gallery. The picture is written
 * to tempClipPath, then handed to onGetPicture and to the caller's OnClickInterface.
 */
public class SelecteImageActivity extends BaseActivity {

    private static final int REQUEST_CAMERA = 20001;
    private static final int REQUEST_GALLERY = 20002;

    /**
     * Replaced on each showChoseDialog call; the no-argument form sets it to null.
     */
    private OnClickInterface onPicture;

    public void showChoseDialog() {
        showChoseDialog(null);
    }

    public void showChoseDialog(OnClickInterface onPicture) {
        this.onPicture = onPicture;
        new AlertDialog.Builder(this).setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A new file for each choice, so a later pick never overwrites the file an earlier
                // callback was given.
                tempClipPath = getTempClipPath();
                if (which == 0) {
                    startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
                }
            }
        }).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, a cancel or an empty result leave the file and both callbacks
        // untouched.
        if ((requestCode != REQUEST_CAMERA && requestCode != REQUEST_GALLERY) || resultCode != RESULT_OK || data == null) {
            return;
        }
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(tempClipPath);
            if (requestCode == REQUEST_CAMERA) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                in = getContentResolver().openInputStream(data.getData());
                byte[] buf = new byte[8192];
                // Copies the chosen picture's bytes unchanged, 8 KB at a time.
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
                in.close();
            }
            out.close();
        } catch (Exception e) {
            // On any failure, neither onGetPicture nor the callback runs.
            Logger.w(e);
            return;
        } finally {
            // Closing again after the explicit closes does no harm; these closes cover the cases
            // where an exception skipped them.
            closeQuietly(in);
            closeQuietly(out);
        }
        onGetPicture(tempClipPath);
        if (onPicture != null) {
            onPicture.result(tempClipPath);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The picked picture, at tempClipPath. */
    protected void onGetPicture(String path) {
    }
}
