/*
 * Pairs an event type with a data map; from() derives both from an ObserverData.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What an observer receives: the event type and its data (code and message), as JSON.
 */
public final class ObserverMessage extends ValueObject {

    public final String type;
    public final Map<String, Object> data;

    public ObserverMessage(String type, Map<String, Object> data) {
        this.type = type;
        this.data = data;
    }

    static ObserverMessage from(ObserverData observerData) {
        Map<String, Object> data = new HashMap<>();
        // Example: code 3 with message "done" gives {code=3, message=done}. With a null message,
        // the map holds only code, as an Integer.
        data.put("code", observerData.code);
        if (observerData.message != null) {
            data.put("message", observerData.message);
        }
        return new ObserverMessage(observerData.type, data);
    }
}
