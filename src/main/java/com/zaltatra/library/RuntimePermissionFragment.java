package com.zaltatra.library;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zaltatra.library.model.ResponseBase;

/**
 * Asks for the permissions it was given once it is attached, reports the answer to Unity under
 * the request key, and then removes itself so that the next request can add it again.
 */
public class RuntimePermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 1000;

    private String requestKey;
    private String[] permissions;

    public void setGrantPermissions(String requestKey, String[] permissions) {
        this.requestKey = requestKey;
        this.permissions = permissions;
    }

    @Override
    public void onStart() {
        super.onStart();
        // setGrantPermissions must run before the fragment starts, or the request is made with
        // null. The request repeats on every onStart until the fragment removes itself.
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }

        // An empty result array counts as not granted. Any single denial fails the whole set.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        Log.d(getClass().getSimpleName(), "onRequestPermissionsResult: " + granted);

        if (granted) {
            MainFacade.unityMessage(Constants.Callback.onGrantPermissions, requestKey, ResponseBase.create(Constants.ResponseCode.SUCCESS));
        } else {
            MainFacade.unityMessage(Constants.Callback.onGrantPermissionsFail, requestKey, ResponseBase.create(Constants.ResponseCode.USER_CANCELD));
        }

        // Removed only after Unity has been told, so one request gets exactly one answer.
        getFragmentManager().beginTransaction().remove(this).commit();
    }
}
