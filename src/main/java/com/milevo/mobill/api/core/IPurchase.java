/*
 * Declares the package-private purchase operations, each taking an Activity and reporting through
 * an INECallback: requesting a purchase, querying items, querying incomplete purchases, processing
 * incomplete purchases from receipt JSON, and querying console items.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;

interface IPurchase {
    void requestPurchase(Activity aContext, INEItem aItem,
                         INECallback aCallback);

    void queryItems(Activity aContext, INECallback aCallback);

    void queryIncompletePurchases(Activity aContext, INECallback aCallback);

    void processesIncompletePurchases(Activity aContext, INECallback aCallback, JsonElement aReceiptData);

    void queryTCConsoleItems(Activity aContext, INECallback aCallback);

}
