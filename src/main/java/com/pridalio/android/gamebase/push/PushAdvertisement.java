/*
 * Holds the two advertising-push consent flags and renders them as compact JSON with no spaces,
 * e.g. {"agree":true,"agreeNight":false}.
 */
package com.pridalio.android.gamebase.push;

public class PushAdvertisement
{
    public boolean agree;
    public boolean agreeNight;

    public PushAdvertisement(boolean agree, boolean agreeNight) {
        this.agree = agree;
        this.agreeNight = agreeNight;
    }

    @Override
    public String toString() {
        return "{" +
            "\"agree\":" + agree +
            ",\"agreeNight\":" + agreeNight +
            "}";
    }
}
