package com.milevo.mobill.api.core;

import com.milevo.common.INEResult;

/**
 * Typed callback for the in-app purchase server calls. It is not an INECallback.
 */
public interface InAppCallback<T> {
    /**
     * T is the server answer as read, for example a JsonElement for verification.
     */
    void onCallback(INEResult result, T data);
}
