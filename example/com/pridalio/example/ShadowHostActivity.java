// The example's part of Android's activity manager that Robolectric leaves out: Activity.finishActivity
// (finish what this activity started with a request code) is kept here, and UnityHost finishes those.
package com.pridalio.example;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

    /**
     * Static, so finish requests from every activity collect in one list until UnityHost takes
     * them.
     */
    private static final List<Object[]> finishRequests = new ArrayList<>();

    @RealObject
    private Activity real;

    @Implementation
    protected void finishActivity(int requestCode) {
        // Only records the request. runStartedActivities later finishes the activity this one
        // started with that request code.
        finishRequests.add(new Object[] {real, requestCode});
    }

    /** The {activity, requestCode} pairs asked for since the last call. */
    static List<Object[]> takeFinishRequests() {
        // Copy, then clear, so each request is handed out once.
        List<Object[]> taken = new ArrayList<>(finishRequests);
        finishRequests.clear();
        return taken;
    }
}
