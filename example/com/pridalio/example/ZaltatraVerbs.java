// Verbs for the com.zaltatra.library jobs: Unity's C# calls MainFacade and AudioManagement
// directly, on one object of each made on the running activity; `answer` is the user's reply to
// the system's permission request.
package com.pridalio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zaltatra.library.AudioManagement;
import com.zaltatra.library.Constants;
import com.zaltatra.library.MainFacade;
import com.zaltatra.library.model.ResponseBase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public final class ZaltatraVerbs {

    /** What the last facade or audio call returned. */
    public static Object result;

    private static final String PERMISSIONS_WHO = "@android:requestPermissions:";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private static UnityHost owner;
    private static MainFacade facade;
    private static AudioManagement audio;

    static void register(Map<String, UnityHost.Verb> verbs) {
        verbs.put("facade", (host, args) -> call(host, MainFacade.class, objects(host)[0], args));
        verbs.put("audio", (host, args) -> call(host, AudioManagement.class, objects(host)[1], args));
        verbs.put("answer", (host, args) -> answer(args.equals("granted")));
    }

    /** One MainFacade and one AudioManagement for each run of the host. */
    private static Object[] objects(UnityHost host) {
        if (owner != host) {
            owner = host;
            facade = new MainFacade();
            audio = new AudioManagement(host.activity);
        }
        return new Object[] {facade, audio};
    }

    /** Calls the named method; the words of the line fill its parameters, the last one takes the rest. */
    private static void call(UnityHost host, Class<?> cls, Object target, String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(words[0]) || !Modifier.isPublic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            String[] given = types.length == 0 ? new String[0]
                    : (words.length > 1 ? words[1] : "").split("\\s+", types.length);
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < given.length ? given[i] : "";
                values[i] = word.equals("null") ? null
                        : types[i] == Activity.class ? host.activity
                        : types[i] == Constants.Callback.class ? Constants.Callback.valueOf(word)
                        : types[i] == ResponseBase.class ? ResponseBase.create(Integer.parseInt(word))
                        : word.equals("\"\"") ? "" : word;
            }
            try {
                result = m.invoke(target, values);
                if (m.getReturnType() != void.class) {
                    System.out.println("[" + cls.getSimpleName() + "] " + m.getName() + " -> " + result);
                }
            } catch (InvocationTargetException e) {
                result = e.getCause();
                System.out.println("[" + cls.getSimpleName() + "] " + m.getName() + " threw " + e.getCause());
            }
            return;
        }
        System.out.println("[example] no method " + cls.getSimpleName() + "." + words[0]);
    }

    /**
     * The user answers the latest permission request of any activity or fragment: the permissions
     * are granted or denied, and the result goes back the way Android delivers it.
     */
    static void answer(boolean granted) {
        Object instrumentation = shadowOf(ReflectionHelpers.<android.app.Instrumentation>callInstanceMethod(
                RuntimeEnvironment.getActivityThread(), "getInstrumentation"));
        List<ShadowActivity.IntentForResult> started =
                ReflectionHelpers.getField(instrumentation, "startedActivitiesForResults");
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult r : started) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(r.intent.getAction())) {
                request = r;
            }
        }
        if (request == null) {
            System.out.println("[answer] no permission request is pending");
            return;
        }
        started.remove(request);
        String[] names = request.intent.getStringArrayExtra(NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        String who = ReflectionHelpers.getField(ReflectionHelpers.callInstanceMethod(instrumentation,
                "getTargetAndRequestCodeForIntent", ClassParameter.from(Intent.class, request.intent)), "target");
        Intent data = new Intent().putExtra(NAMES, names).putExtra(RESULTS, results);
        Activity requester = requester(who, names);
        System.out.println("[answer] " + (granted ? "granted " : "denied ") + Arrays.toString(names)
                + " to " + (who.equals(PERMISSIONS_WHO) ? "" : "a fragment of ") + requester);
        shadowOf(requester).internalCallDispatchActivityResult(who, request.requestCode, Activity.RESULT_OK, data);
    }

    /** The live activity that asked: the fragment's host, or the activity with that request. */
    private static Activity requester(String who, String[] names) {
        Map<?, ?> records = ReflectionHelpers.getField(RuntimeEnvironment.getActivityThread(), "mActivities");
        List<Activity> activities = new ArrayList<>();
        for (Object record : records.values()) {
            activities.add(ReflectionHelpers.getField(record, "activity"));
        }
        for (Activity activity : activities) {
            if (who.equals(PERMISSIONS_WHO)) {
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                if (asked != null && Arrays.equals(asked.requestedPermissions, names)) {
                    ReflectionHelpers.setField(shadowOf(activity), "lastRequestedPermission", null);
                    return activity;
                }
            } else if (ReflectionHelpers.callInstanceMethod(activity.getFragmentManager(), "findFragmentByWho",
                    ClassParameter.from(String.class, who.substring(PERMISSIONS_WHO.length()))) != null) {
                return activity;
            }
        }
        throw new IllegalStateException("no activity asked for " + Arrays.toString(names));
    }
}
