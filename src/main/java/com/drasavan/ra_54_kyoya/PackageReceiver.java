/*
 * Logs package install, update and removal broadcasts, telling them apart by action and by the
 * EXTRA_REPLACING and EXTRA_DATA_REMOVED extras. On full removal it also marks the files directory
 * for deletion when the VM exits, then logs if the app's data folder is gone.
 */
package com.drasavan.ra_54_kyoya;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = PackageReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // Only a fresh install is logged; a reinstall over an existing package sets
            // EXTRA_REPLACING.
            if(!intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                Log.d(TAG, "インストール");
            }
        }

        if(Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            if(intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
                    && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                Log.d(TAG, "アップデートのアンインストール");
            }

           // When a replacement keeps the data, the removal is the first step of an update.
           if(!intent.getExtras().getBoolean(Intent.EXTRA_DATA_REMOVED)
                    && intent.getExtras().getBoolean(Intent.EXTRA_REPLACING)) {
                Log.d(TAG, "更新");
            }
        }

        // for single user
        if(Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(intent.getAction())) {
            Log.d(TAG, "アンインストール");
            // deleteOnExit only registers a deletion for normal VM exit, and File deletion removes
            // only an empty directory.
            context.getFilesDir().deleteOnExit();
            // for double check
            if(!context.getFilesDir().getParentFile().exists()){
                /** アプリケーションフォルダ　削除完了 **/
                Log.d(TAG, "アプリフォルダ 削除完了");
            }
        }
    }
}
