package com.pridalio.android.gamebase.base.push;

import android.text.TextUtils;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The user's push consent flags and the language used for push display.
 */
public class PushConfiguration extends ValueObject {
    public boolean pushEnabled;         // 전체 푸시 동의여부 (status flag)
    public boolean adAgreement;         // 광고성 푸시 동의여부 (day)
    public boolean adAgreementNight;    // 광고성 푸시 동의여부 (night)
    public String displayLanguageCode;  // 디스플레이 언어 코드

    /**
     * Leaves all flags false and the language code null.
     */
    private PushConfiguration() {

    }

    /**
     * @param pushEnabled          푸시 동의여부 (true：동의, false：비동의) / Agree to Push (true: agree, false: not agree)
     * @param adAgreement          광고성 푸시 수신활성 여부(day)  (true：동의, false：비동의) / Receive push ad.(day) (true: agree, false: not agree)
     * @param adAgreementNight     광고성 푸시 수신활성 여부(night) (true：동의, false：비동의) / Receive push ad.(night) (true: agree, false: not agree)
     */
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        // With no language code given, the current locale language is used.
        Initialize(pushEnabled, adAgreement, adAgreementNight, LocaleUtil.getLanguage());
    }

    /**
     * @param pushEnabled          푸시 동의여부 (true：동의, false：비동의) / Agree to Push (true: agree, false: not agree)
     * @param adAgreement          광고성 푸시 수신활성 여부(day)  (true：동의, false：비동의) / Receive push ad.(day) (true: agree, false: not agree)
     * @param adAgreementNight     광고성 푸시 수신활성 여부(night) (true：동의, false：비동의) / Receive push ad.(night) (true: agree, false: not agree)
     * @param displayLanguageCode  디스플레이 언어 코드 / Display language code
     */
    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        // A null or empty code falls back to the default push language.
        if(TextUtils.isEmpty(displayLanguageCode)) {
            Initialize(pushEnabled, adAgreement, adAgreementNight, PushUtil.getDefaultPushLanguageCode());
        } else {
            Initialize(pushEnabled, adAgreement, adAgreementNight, displayLanguageCode);
        }
    }

    void Initialize(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight, String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }
}
