package com.milevo.mobill.api.core;

import com.milevo.mobill.api.model.Payload;

/**
 * <p>
 * <div class="ko">
 * 인앱 결제 모듈에서 발생하는 결제 상태를 콜백을 통해 전달받기 위해 구현되는 인터페이스.
 * </div>
 */
public interface InAppPurchaseStatusCallback {

    /**
     * <div class="ko">
     * 영수증 인증을 요청한다.
     * </div>
     */
    void needsVerificationReceipt(Payload aPayload, Object... anObjects);

    /**
     * <div class="ko">
     * 결제창 실행을 요청한다.
     * </div>
     */
    void needsLaunchPurchaseFlow(Payload aPayload);

    /**
     * <div class="ko">
     * 결제 과정이 정상적으로 처리되어 아이템 지급 및 소비를 요청한다.
     * </div>
     */
    void needsConsumePurchase(Payload aPayload, Object... anObjects);

    /**
     * <div class="ko">
     * 결제 로그 삭제를 요청한다.
     * </div>
     */
    void needsDeletePurchaseLog(String aPurchaseId);

    /**
     * After In-App Purchase initialize, this callback method is to call.
     */
    void onInitializeInappHelper();

    /**
     * Asks for the purchase signature in the payload to be checked. It is the counterpart of
     * InAppPurchaseHandler.verifySignature.
     */
    void needsVerificationSignature(Payload aPayload, Object... anObjects);

}
