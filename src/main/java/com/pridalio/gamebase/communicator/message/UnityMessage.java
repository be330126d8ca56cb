/*
 * Request decoded from Unity's JSON. Fields missing from the JSON keep these defaults.
 */
package com.pridalio.gamebase.communicator.message;

public class UnityMessage {

    public String scheme = "";

    public int handle = -1;

    public String jsonData = "";
    public String extraData = "";
    public String gameObjectName = "";
    public String requestMethodName = "";
}
