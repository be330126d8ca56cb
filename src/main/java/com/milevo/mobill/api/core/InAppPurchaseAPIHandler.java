package com.milevo.mobill.api.core;

import android.app.Activity;

import com.milevo.common.INECallback;

import org.json.JSONArray;

/**
 * This interface is package-private, so only core classes implement or call it.
 */
interface InAppPurchaseAPIHandler {
    /**
     * Completes the server's item list with the store's details and answers it as a JSONArray.
     */
    void queryItemDetails(Activity aContext, JSONArray anItems, INECallback aCallback);
}
