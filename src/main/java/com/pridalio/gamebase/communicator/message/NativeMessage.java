/*
 * Payload sent back to Unity. The constructor keeps the empty-string defaults for any null error,
 * jsonData or extraData, and stores an error in gamebaseError as its JSON string form.
 */
package com.pridalio.gamebase.communicator.message;

import com.pridalio.android.gamebase.base.GamebaseException;

public class NativeMessage {

    public String scheme = "";

    public int handle = -1;

    public String jsonData = "";
    public String extraData = "";
    public String gamebaseError = "";

    public NativeMessage(String scheme, int handle, GamebaseException error, String jsonData, String extraData)
    {
        this.scheme = scheme;
        this.handle = handle;

        if(error != null) {
            this.gamebaseError = error.toJsonString();
        }

        if(jsonData != null) {
            this.jsonData = jsonData;
        }

        if(extraData != null) {
            this.extraData = extraData;
        }
    }
}
