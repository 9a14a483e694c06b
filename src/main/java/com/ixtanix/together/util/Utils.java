/*
 * Wraps the app version lookup and builds the update dialog. The dialog's ignore button stores the
 * version code through AppHelper, and the next call checks that stored code before showing
 * anything.
 */
package com.ixtanix.together.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ixtanix.core.util.Common;
import com.ixtanix.together.AppHelper;

public class Utils {

    public static String getVerCodeName(Context context) {
        return Common.getAppVersionName(context);
    }

    /**
     * Offers the update to version code from url. With force "1" the only way out is to update;
     * otherwise the user may ignore this version, which is then not offered again.
     */
    public static void showNoticeDialog(final Context context, final String url, final String code, String force) {
        final boolean forced = "1".equals(force);
        // A forced update skips this check, so it is shown even for a version the user ignored; a
        // null code never matches.
        if (!forced && code != null && code.equals(AppHelper.getInstance().getIgnoreVersion())) {
            return;
        }
        // Back and outside taps dismiss the dialog only when the update is not forced.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + code)
                .setCancelable(!forced)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Hands url to an ACTION_VIEW intent; as with any AlertDialog button, the
                        // dialog closes after the tap.
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                });
        if (!forced) {
            builder.setNegativeButton("忽略此版本", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppHelper.getInstance().setIgnoreVersion(code);
                }
            });
        }
        builder.show();
    }
}
