package com.pridalio.android.gamebase.ui;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * UI에서 정의하는 팝업과 관련한 값들을 저장하기 위한 ValueObject입니다.
 */
public class UIPopupConfiguration extends ValueObject {
    /**
     * 실제로 팝업을 띄울 것인지 결정합니다. default 값은 false입니다.
     */
    public boolean enablePopup = false;

    /**
     * {@link com.pridalio.android.gamebase.launching.LaunchingInformations}의 LaunchingStatusInformations에 대한 팝업을
     * 활성화 할지(true) 비활성화 할지(false) 결정합니다. default 값은 true입니다.
     * 팝업을 활성화하려면 enablePopup 필드값이 {@code true}이어야만 합니다.
     */
    public boolean enableLaunchingStatusPopup = true;

    /**
     * {@link com.pridalio.android.gamebase.auth.banpopup.GamebaseBanPopupInfo
     * } 정보의 팝업을 활성화 할지(true) 비활성화 할지(false) 결정합니다. default 값은 true입니다.
     * 팝업을 활성화하려면 enablePopup 필드값이 {@code true}이어야만 합니다.
     */
    public boolean enableBanPopup = true;

    /**
     * Kickout에 대한 팝업을 활성화 할지(true) 비활성화 할지(false) 결정합니다. default 값은 true입니다.
     * 팝업을 활성화하려면 enablePopup 필드값이 {@code true}이어야만 합니다.
     */
    public boolean enableKickoutPopup = true;
}
