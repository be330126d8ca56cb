package com.milevo.mobill.api.core;

import android.content.Intent;

import com.milevo.mobill.api.model.Payload;

/**
 * 인앱 결제를 처리하기 위한 Handler Interface.
 */
public interface InAppPurchaseHandler {

    /**
     * In-App Purchase 모듈을 초기화한다.
     */
    void initializeInappHelper();

    /**
     * Payload에 해당하는 결제창을 띄운다.
     */
    void launchPurchaseFlow(final Payload aPayLoad);

    /**
     * In-App Purchase가 사용되기 위해 필요한 Activity들의 Lifecycle중 onResume시 이함수가 호출되어야한다.
     */
    void onResume();

    /**
     * In-App Purchase가 사용되기 위해 필요한 Activity들의 Lifecycle중 onRestart시 이함수가 호출되어야한다.
     */
    void onRestart();

    /**
     * In-App Purchase를 처리하기 위해 필요한 작업들이 수행된 후 onDestroy시에 호출되어야한다.
     */
    void onDestroy();

    /**
     * Activity를 통해 결과값을 받기 위해 필요한 작업. Activity의 onActivityResult()에서 호출되어야한다.
     */
    void onActivityResult(int aRequestCode, int aResultCode, Intent anIntent);

    /**
     * 구매한 Item을 조회한다.
     */
    void queryInventory();

    /**
     * Implementations check the store signature of the purchase in the payload. The extra
     * arguments depend on the handler.
     */
    void verifySignature(final Payload aPayload, Object... anObjects);

    /**
     * Asks for server verification of the purchase receipt. The extra arguments are
     * handler-specific, as in verifySignature.
     */
    void verifyReceipt(final Payload aPayload, Object... anObjects);

    /**
     * Payload를 통해 소비를 진행한다.
     */
    void consumePurchase(Payload aPayload, Object... anObjects);

}
