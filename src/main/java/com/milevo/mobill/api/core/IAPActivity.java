package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.R;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.service.NeloService;
import com.milevo.mobill.util.Logger;
import com.pridalio.android.iap.InAppPurchases;

/**
 * Hosts a single purchase. It reads "callbackId" and "item" from the launching Intent and always
 * reports exactly one result to the callback registered under that id, either the purchase outcome
 * or a forced-termination error. Afterwards it finishes itself.
 */
public class IAPActivity extends Activity {

    /**
     * 인앱결제 모듈 수행 결과값을 받아올 콜백 클래스
     */
    private final PurchaseCallback purchaseCallback = new PurchaseCallback();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);            // 타이틀바 삭제
        setContentView(R.layout.com_pridalio_iap_main);
        setProgressBarStatus(true);

        // The purchase is skipped when initialization fails. Initialization failures are reported
        // through purchaseCallback, which then finishes the activity.
        if (initializeLibraries()) {
            purchaseProcess();
        }
    }

    /**
     * Activity진입 시 호출되는 메소드로 InApp완료 후 결과를 알려줄 콜백 함수와 콜백에 대한 키값을 설정하고
     * 인앱 모듈을 초기화한다. 초기화에 성공하면 NELO 로깅을 초기화한다.
     *
     * @return 초기화 성공 여부
     */
    private boolean initializeLibraries() {
        boolean aResult = false;

        // A missing "callbackId" extra falls back to 0, so every lookup in this class shares that
        // default key.
        purchaseCallback.setCallbackId(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));                // 콜백에 대한 키값을 설정한다.

        aResult = NEIAP.initialize(this, purchaseCallback);
        if (aResult) {
            // NELO is set up only once per process. Later activities reuse the existing logger.
            if (!NeloService.isInit()) {
                NeloService.init(getApplication(),                                                // Android ApplicationContext
                        InAppConfiguration.NELO_REPORT_SERVER,                            // NELO 서버 주소
                        InAppConfiguration.NELO_REPORT_SERVER_PORT,                    // NELO 서버 포트
                        InAppConfiguration.NELO_PROJECT_ID,                                // 프로젝트 ID
                        InAppPurchases.getSdkVersion()                                    // SDK 버전
                );

                NeloService.setUserId(InAppConfigurationManager.getInstance().getConfigurationInfo());
            }
            aResult = true;
        }

        return aResult;
    }

    /**
     * Intent를 통해 전달된 Item으로 결제를 요청한다.
     */
    private void purchaseProcess() {
        INEItem aItem = (INEItem) getIntent().getSerializableExtra(NEIAP.ITEM_KEY);
        // This repeats the assignment made during initialization, so the id still comes from the
        // current Intent even if the callback was reset in between.
        purchaseCallback.setCallbackId(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));                // 콜백에 대한 키값을 설정한다.
        NEIAP.purchase(this, aItem, purchaseCallback);
    }

    /**
     * 액티비티가 강제종료되는 경우 호출되는 메서드. 오류 상태를 전송한다.
     */
    private void notifyForcedTermination() {
        runOnUiThread(new Runnable() {
            public void run() {
                // This runs from onDestroy. As in PurchaseCallback, an id with no callback gets no
                // result.
                INECallback aCallback = CallbackManager.getCallback(getIntent().getIntExtra(NEIAP.CALLBACK_KEY, 0));
                if (aCallback != null) {
                    aCallback.onCallback(new InAppResult(InAppExceptionType.FORCED_TERMINATION_ERROR.getErrorCode(), InAppExceptionType.FORCED_TERMINATION_ERROR.getMessage()), null);
                }
                Logger.i("Forced Termination.");
            }
        });
    }

    /**
     * 진행 바의 상태를 설정한다.
     */
    private void setProgressBarStatus(boolean isVisible) {
        findViewById(R.id.com_pridalio_iap_main_progress_bar).setVisibility((isVisible) ? View.VISIBLE : View.GONE);
    }

    /**
     * The back key is ignored so the user cannot leave mid-purchase. Leaving is still possible
     * through onDestroy, which reports FORCED_TERMINATION_ERROR.
     */
    @Override
    public void onBackPressed() {
        // BackPressed 동작 막음.
    }


    //////////////////////////////////////////////////////////
    // Android Activity Lifecycle
    //////////////////////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        NEIAP.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        NEIAP.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        NEIAP.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NEIAP.onDestroy();

        /** 결제 진행 중에 강제 종료된 경우 오류 전송 */
        if (!purchaseCallback.isCalled) {
            notifyForcedTermination();
        }
    }

    //////////////////////////////////////////////////////////
    // Private class
    //////////////////////////////////////////////////////////

    private class PurchaseCallback implements INECallback {

        private int callbackId;

        private boolean isCalled = false;

        @Override
        public void onCallback(final INEResult aResult, final Object anObject) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // This is set first, so a finish() triggered below does not also raise a
                    // forced-termination error in onDestroy.
                    isCalled = true;

                    Logger.d("PurchaseCallback onCallback = %s", aResult);

                    // Callers that unregistered their id get no result, but the activity still
                    // closes.
                    INECallback aCallback = CallbackManager.callbacks.get(callbackId);
                    if (aCallback != null) {
                        CallbackManager.getCallback(callbackId).onCallback(aResult, anObject);
                    }

                    setProgressBarStatus(false);

                    IAPActivity.this.finish();
                }
            });
        }

        void setCallbackId(int aCallbackId) {
            this.callbackId = aCallbackId;
        }
    }
}
