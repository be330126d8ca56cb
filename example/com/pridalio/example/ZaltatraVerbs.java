// Verbs for the com.zaltatra.library jobs: Unity's C# calls MainFacade and AudioManagement
// directly, on one object of each made on the running activity.
package com.pridalio.example;


import android.app.Activity;

import com.zaltatra.library.AudioManagement;
import com.zaltatra.library.Constants;
import com.zaltatra.library.MainFacade;
import com.zaltatra.library.model.ResponseBase;


import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

public final class ZaltatraVerbs {

    /** What the last facade or audio call returned. */
    public static Object result;


    /**
     * The objects belong to this host. A different host instance gets new ones, so objects made on
     * an old activity are not reused.
     */
    private static UnityHost owner;
    private static MainFacade facade;
    private static AudioManagement audio;

    static void register(Map<String, UnityHost.Verb> verbs) {
        verbs.put("facade", (host, args) -> call(host, MainFacade.class, objects(host)[0], args));
        verbs.put("audio", (host, args) -> call(host, AudioManagement.class, objects(host)[1], args));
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
        // Limit 2 splits the line into the method name and everything after it.
        String[] words = line.split("\\s+", 2);
        // The first public declared method with the name is called. Overloads are not told apart,
        // and inherited methods are not searched.
        for (Method m : cls.getDeclaredMethods()) {
            if (!m.getName().equals(words[0]) || !Modifier.isPublic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            // The limit is the parameter count, so the last parameter takes the rest with its
            // spaces. For example, "a b c d" for two parameters gives "a" and "b c d".
            String[] given = types.length == 0 ? new String[0]
                    : (words.length > 1 ? words[1] : "").split("\\s+", types.length);
            Object[] values = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = i < given.length ? given[i] : "";
                // "null" gives null for any type. An Activity parameter ignores its word. Any
                // other parameter type receives the word as a String. A ResponseBase word must be
                // an integer, so a missing word fails to parse.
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
                // The exception the method threw is kept as the result. Argument errors are not
                // caught here and leave call.
                result = e.getCause();
                System.out.println("[" + cls.getSimpleName() + "] " + m.getName() + " threw " + e.getCause());
            }
            return;
        }
        System.out.println("[example] no method " + cls.getSimpleName() + "." + words[0]);
    }
}
