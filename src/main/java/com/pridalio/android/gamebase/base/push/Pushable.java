/*
 * Contract each push provider adapter implements: init prepares it, while registerPush and
 * queryPush take a configuration map and report back through callbacks. Every callback extends
 * PushErrorCallback, so each reports failure through onError with a GamebaseException.
 */
package com.pridalio.android.gamebase.base.push;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

import java.util.Map;

public interface Pushable {
    void init();
    void registerPush(@NonNull Map<String, Object> configuration, @NonNull PushCallback callback);
    void queryPush(@NonNull Map<String, Object> configuration, @NonNull PushConfigurationCallback callback);

    interface PushErrorCallback {
        void onError(GamebaseException error);
    }

    interface PushCallback extends PushErrorCallback {
        void onSuccess();
    }

    interface PushAgreeCallback extends PushErrorCallback {
        void onSuccess(boolean adAgreement, boolean adAgreementNight);
    }

    interface PushConfigurationCallback extends PushErrorCallback {
        void onSuccess(PushConfiguration pushConfiguration);
    }
}
