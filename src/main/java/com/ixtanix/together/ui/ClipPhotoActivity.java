package com.ixtanix.together.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ixtanix.core.util.Device;
import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.BaseActivity;
import com.ixtanix.together.R;
import com.ixtanix.together.util.BitmapTools;
import com.ixtanix.together.util.TogetherCommon;
import com.ixtanix.together.widget.ClipImageViewWidget;

import java.io.FileOutputStream;

/**
 * Crops the picture at "clip_photo_in_path" to the centred square of ClipImageViewWidget, writes
 * the crop over that file and returns its path under the same key with RESULT_OK.
 */
public class ClipPhotoActivity extends BaseActivity {
    private ClipImageViewWidget clipView;
    private String path;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_clip_photo);
        clipView = (ClipImageViewWidget) findViewById(R.id.clip_view);
        path = getIntent().getStringExtra("clip_photo_in_path");
        int width = Device.getInstance(App.app).getDeviceWidth();
        Bitmap bitmap = path == null ? null : BitmapTools.getBitmap(path, width, width);
        if (bitmap == null) {
            TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            finish();
        } else {
            clipView.setImageBitmap(bitmap);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_confirm, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_confirm) {
            Bitmap clip = clipView.getBitmap();
            try {
                FileOutputStream out = new FileOutputStream(path);
                clip.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.close();
                setResult(Activity.RESULT_OK, new Intent().putExtra("clip_photo_in_path", path));
            } catch (Exception e) {
                Logger.w(e);
                TogetherCommon.showToast(activityContext, R.string.error, Toast.LENGTH_SHORT);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
