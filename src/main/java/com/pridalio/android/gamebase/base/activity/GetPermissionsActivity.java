/*
 * Runs one runtime permission request for the permission names passed in the launching intent,
 * then reports a single outcome to PermissionsUtil.onRequestPermission and closes. On Android 6.0
 * and later it asks the system and waits for onRequestPermissionsResult. On older versions it
 * reports SUCCESS at once. A missing or unreadable list reports FAIL. The destroyByRequestFinish
 * flag lets onDestroy tell a normal finish apart from any other teardown, which it reports as
 * DESTROY.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.PermissionsUtil;
import com.pridalio.android.gamebase.base.R;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;

public class GetPermissionsActivity extends Activity {
    private static final String TAG = GetPermissionsActivity.class.getSimpleName();

    /**
     * onRequestPermissionsResult matches results against this code; results carrying any other
     * code fall through the switch and report nothing.
     */
    private static final int MY_PERMISSION_REQUEST = 10;

    /**
     * Set only by requestFinish, just before finish(), so onDestroy does not send a second report
     * after a result was already delivered.
     */
    private boolean destroyByRequestFinish = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "GetPermissionsActivity.onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_permissions);

        // Runtime permission requests exist only from API 23 (M). Below that, permissions are
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // If the extra is absent, permissionsList is null and the next line throws; the
                // catch below turns that into FAIL.
                ArrayList<String> permissionsList = getIntent().getStringArrayListExtra(PermissionsUtil.INTENT_KEY_PERMISSIONS);
                String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
                requestPermissions(permissions, MY_PERMISSION_REQUEST);
            } catch (Exception e) {
                Logger.w(TAG, "Exception : " + e.getMessage());
                requestFinish(PermissionsUtil.RequestResultType.FAIL);
            }
        } else {
            Logger.d(TAG, "Can't request runtime permissions under OS 6.0.");
            requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
        }
    }

    /**
     * Delivers the result and then finishes. The flag has to be set before finish() so that the
     * later onDestroy sees it.
     */
    private void requestFinish(PermissionsUtil.RequestResultType requestResultType) {
        Logger.d(TAG, "requestFinish(" + requestResultType.toString() + ")");

        PermissionsUtil.onRequestPermission(requestResultType);

        destroyByRequestFinish = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Teardown without requestFinish, such as a back press or a system kill, still gives the
        // caller a DESTROY result.
        if (!destroyByRequestFinish) {
            PermissionsUtil.onRequestPermission(PermissionsUtil.RequestResultType.DESTROY);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.d(TAG, "onRequestPermissionsResult(" + requestCode + ", " + permissions.toString() + ", " + grantResults.toString() + ")");

        switch (requestCode) {

            case MY_PERMISSION_REQUEST:
                // A single denied entry ends the loop with FAIL. An empty grantResults array skips
                // the loop and reports SUCCESS.
                for (int permissionNum : grantResults) {
                    if (permissionNum != PackageManager.PERMISSION_GRANTED) {
                        Logger.d(TAG, "permissionNum : " + permissionNum);
                        requestFinish(PermissionsUtil.RequestResultType.FAIL);
                        return;
                    }
                }
                requestFinish(PermissionsUtil.RequestResultType.SUCCESS);
                break;
        }
    }

}
