/*
 * Provides the entry points Unity calls. initialize instantiates a plugin class by name so that
 * its constructor can register handlers. getSync and getAsync decode a JSON request into a
 * UnityMessage and dispatch it, by its scheme field, to the listener registered in
 * DelegateManager. A scheme must therefore be registered through initialize before Unity requests
 * it.
 */
package com.pridalio.gamebase.communicator;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.ClassUtil;
import com.pridalio.android.gamebase.base.ReflectionException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.gamebase.communicator.message.UnityMessage;

public class UnityMessageReceiver {

    public static void initialize(String className)
    {
        Logger.d("Unity", "[Plugin][UnityMessageReceiver] initialize className : " + className);

        try
        {
            // Any failure, including the wrapped ReflectionException, is only logged, so the
            // caller gets no signal that the class was not set up.
            initializeClass(className);
        }
        catch(Exception e)
        {
            Logger.d("Unity", "[Plugin][UnityMessageReceiver] initialize  failed : " + className);
            Logger.d("Unity", "[Plugin][UnityMessageReceiver] initialize  failed message : " + e.getMessage());
        }
    }

    private static void initializeClass(String className) throws ReflectionException
    {
        try
        {
            Class<?> clz = ClassUtil.getClassForName(className);

            // The created object is not kept; what matters is that its constructor runs. The class
            // needs an accessible no-argument constructor.
            clz.newInstance();
        }
        catch (Exception e)
        {
            throw new ReflectionException("Not supported className(" + className + ")", e);
        }
    }

    public static String getSync(String jsonData)
    {
        Logger.d("Unity", "[Plugin][UnityMessageReceiver] getSync jsonData : " + jsonData);

        UnityMessage unityMessage = new UnityMessage();
        // Keys absent from the JSON keep the defaults set in UnityMessage, so a request sent
        // without a handle arrives with handle -1.
        unityMessage = new Gson().fromJson(jsonData, unityMessage.getClass());

        // The listener's string is returned to Unity as is; the plugins here return an empty
        // string when Gamebase throws.
        String returnValue = DelegateManager.getInstance().getSyncDelegate(unityMessage.scheme).onSyncDelegate(unityMessage);

        Logger.d("Unity", "[Plugin][UnityMessageReceiver] getSync returnValue : " + returnValue);

        return returnValue;
    }

    public static void getAsync(String jsonData)
    {
        Logger.d("Unity", "[Plugin][UnityMessageReceiver] getAsync jsonData : " + jsonData);

        UnityMessage unityMessage = new UnityMessage();
        unityMessage = new Gson().fromJson(jsonData, unityMessage.getClass());

        DelegateManager.getInstance().getAsyncDelegate(unityMessage.scheme).onAsyncDelegate(unityMessage);
    }
}
