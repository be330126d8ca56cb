/*
 * Singleton that loads the library's configuration at startup and keeps the user session.
 * initialize reads the manifest meta-data whose keys contain the library prefix, lays any values
 * registered through the API on top, checks the required permissions and meta-data, and only when
 * both checks pass writes the values into InAppConfiguration's static fields. Each failed check
 * reports an InAppResult to the caller's callback. The user session is created either by
 * registerUserId or by setConfigurations, whichever runs first, and access to it goes through a
 * shared lock.
 */
package com.milevo.mobill.api.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.model.UserChannel;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.ApplicationUtils;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.NetworkUtils;
import com.milevo.mobill.util.ObjectUtils;

import java.util.HashMap;
import java.util.Map;

public class InAppConfigurationManager {

    private static final String INAPP_META_DATA_PREFIX = "com.pridalio.iap";
    private static final String INAPP_ENABLE_LOG = "Y";
    private static final UserChannel DEFAULT_USER_CHANNEL = UserChannel.GF;
    private static final InAppServer DEFAULT_INAPP_SERVER = InAppServer.REAL;

    /**
     * Guards userSession, which both registerUserId and setConfigurations may create.
     */
    private final static Object LOCK = new Object();

    /**
     * Receives the error result when a permission or required meta-data check fails during
     * initialize.
     */
    protected INECallback callback;
    private Context mContext;

    private Map<String, Object> metaData;
    private UserSession userSession;
    private String locale;

    private InAppConfigurationManager() {
    }

    public static InAppConfigurationManager getInstance() {
        // The holder class is loaded only on first use, so the instance is created lazily and
        // once, relying on the JVM's class-initialization guarantees rather than explicit locking.
        return InAppConfigurationManagerHolder.instance;
    }

    private static final class InAppConfigurationManagerHolder {
        public static final InAppConfigurationManager instance = new InAppConfigurationManager();
    }

    /**
     * Must run after any registerAppId, registerMarketId or setServer calls, since
     * getConfigurationsMetaData reads their flags to override the manifest values.
     */
    boolean initialize(Context aContext, INECallback aCallback) {
        mContext = aContext;
        metaData = getConfigurationsMetaData();
        // locale is still unset on the first call, so this stores the value from
        // NetworkUtils.getLocale for the given context.
        locale = getLocale();
        callback = aCallback;

        // Both checks run before the && is evaluated, so a denied permission and missing meta-data
        // together produce two error callbacks.
        boolean isPermissionValid = assertPermittedPermissions();
        boolean isHeadValid = assertConfigurations();

        if (isPermissionValid && isHeadValid) {
            setConfigurations();
            return true;
        }

        return false;
    }

    /**
     * Either creates the session with this id or updates the existing one, keeping any channel
     * that setConfigurations already set.
     */
    void registerUserId(String aId) {
        Logger.i("InAppConfigurationManager.userId(String userId) = %s", aId);
        synchronized (LOCK) {
            if (userSession == null) {
                userSession = new UserSession(aId);
            } else {
                userSession.setUserId(aId);
            }
        }
    }

    /**
     * Sets the value immediately and flags it so a later initialize keeps it instead of the
     * manifest appId.
     */
    void registerAppId(long aAppId) {
        InAppConfiguration.appId = aAppId;
        InAppConfiguration.isDynamicallyRegisteredAppId = true;
    }

    void registerMarketId(String aMarketId) {
        // Uses Enum.valueOf, so an id that is not an InAppMarket constant name throws
        // IllegalArgumentException and leaves the flag unset.
        InAppConfiguration.inAppMarket = InAppMarket.valueOf(aMarketId);
        InAppConfiguration.isDynamicallyRegisteredMarketId = true;
    }

    boolean isRegisteredUser() {
        // Dereferences userSession without a null check; getConfigurationInfo tests for a null
        // session before calling this.
        return userSession.isRegisteredUser();
    }

    public InAppServer getServer() {
        return InAppConfiguration.server;
    }

    void setServer(InAppServer aServer) {
        InAppConfiguration.server = aServer;
        InAppConfiguration.isDynamicallyRegisteredServerPhase = true;
    }

    public boolean isRelease() {
        // Relies on the declaration order of InAppServer: BETA and any constant declared after it
        // count as release.
        return getServer().compareTo(InAppServer.BETA) >= 0;
    }

    public InAppMarket getMarket() {
        return InAppConfiguration.inAppMarket;
    }

    public long getAppId() {
        return InAppConfiguration.appId;
    }

    public UserSession getUserSession() {
        synchronized (LOCK) {
            return userSession;
        }
    }

    String getLocale() {
        // A null or empty cached locale falls back to the device locale from NetworkUtils.
        return ObjectUtils.isEmpty(locale) ? NetworkUtils.getLocale(mContext) : locale;
    }

    boolean isEnableLog() {
        return Logger.isEnable();
    }

    /**
     * Builds a query-string-like summary, e.g.
     * "Market=...&AppId=123&Server=REAL&UserChannel=GF&UserId=anonymous user&Locale=KR";
     * IAPActivity passes it to NeloService.setUserId.
     */
    String getConfigurationInfo() {
        StringBuilder aBuffer = new StringBuilder();
        aBuffer.append("Market=").append(getMarket()).append("&");
        aBuffer.append("AppId=").append(getAppId()).append("&");
        aBuffer.append("Server=").append(getServer()).append("&");
        aBuffer.append("UserChannel=").append(InAppConfiguration.channel).append("&");
        // Without a session or a registered user the id is replaced by the text "anonymous user".
        aBuffer.append("UserId=").append(getUserSession() == null || !isRegisteredUser() ? "anonymous user" : getUserSession().getUserId()).append("&");
        aBuffer.append("Locale=").append(getLocale());
        return aBuffer.toString();
    }

    /**
     * 필요한 퍼미션이 허용되어 있는지 체크
     * 퍼미션 오류에 대한 정보를 InAppResult에 담아 Callback함수를 호출한다.
     */
    private boolean assertPermittedPermissions() {
        boolean isValid = false;

        // Only PERMISSION entries are checked, and the loop stops at the first denied permission,
        // so at most one error is reported per call.
        for (InAppConfigurationType aConfiguration : InAppConfigurationType.values()) {
            if (aConfiguration.getType().equals(InAppConfigurationType.Category.PERMISSION) &&
                    mContext.checkCallingOrSelfPermission(aConfiguration.getName()) == PackageManager.PERMISSION_DENIED) {

                InAppResult aResult = new InAppResult(InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(), aConfiguration.getName() + " permission is denied.");
                callback.onCallback(aResult, null);

                return isValid;
            }
        }

        isValid = true;

        return isValid;
    }

    /**
     * 필수 AndroidManifest 정보를 체크
     * 필수 AndroidManifest 정보들이 모두 존재할 경우에 정보 유효성 값을 valid로,
     * 아닐 경우에는 invalid로 Error 정보를 반환해준다.
     */
    private boolean assertConfigurations() {
        boolean isValid = false;

        for (InAppConfigurationType aConfigration : InAppConfigurationType.values()) {
            // A key added by an API registration in getConfigurationsMetaData also satisfies this
            // check, so a required appId or market need not be in the manifest if it was
            // registered first.
            if (aConfigration.getType().equals(InAppConfigurationType.Category.INAPP_CONFIGRATION) &&
                    aConfigration.isRequired() && !metaData.containsKey(aConfigration.getName())) {

                // No separator is added, so the message reads "meta-datacom.pridalio.iap.config.appId
                // is not exist.".
                InAppResult aResult = new InAppResult(InAppExceptionType.MOBILL_INITIALIZED_ERROR.getErrorCode(), "meta-data" + aConfigration.getName() + " is not exist.");
                callback.onCallback(aResult, null);

                return isValid;
            }
        }

        isValid = true;

        return isValid;
    }

    /**
     * hash map 에 설정된 값들로 인앱설정을 초기화하며, 회원 정보를 생성하거나 회원 채널을 갱신한다.
     */
    private void setConfigurations() {

        // The appId value is read as an Integer, matching both the manifest value and the int that
        // getConfigurationsMetaData stores for a registered appId.
        int appId = (Integer) metaData.get(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName());
        String inAppMarket = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName());
        String inAppServer = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_SERVER.getName());
        String isEnableLog = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_LOG_VISIBLE.getName());
        String userChannel = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_USER_CHANNEL.getName());

        InAppConfiguration.appId = appId;
        // Unlike server and channel below, the market has no fallback; an unknown name throws from
        // valueOf.
        InAppConfiguration.inAppMarket = InAppMarket.valueOf(inAppMarket);

        try {
            // A missing server entry (null) or an unknown name both throw from valueOf and select
            // REAL; for example "STAGE" becomes REAL.
            InAppConfiguration.server = InAppServer.valueOf(inAppServer);
        } catch (Exception e) {
            InAppConfiguration.server = DEFAULT_INAPP_SERVER;
        }

        UserChannel aUserChannel = null;

        // Same fallback pattern as the server: a null or unknown channel name selects GF.
        try {
            aUserChannel = UserChannel.valueOf(userChannel);
        } catch (Exception e) {
            aUserChannel = DEFAULT_USER_CHANNEL;
        }

        // 회원 정보를 생성
        synchronized (LOCK) {
            if (userSession == null) {
                userSession = new UserSession(aUserChannel);
            } else {
                userSession.setUserChannel(aUserChannel);
            }

            InAppConfiguration.channel = aUserChannel;
        }

        // Logging is only switched on here when the value is exactly "Y"; any other value leaves
        // the logger's current state unchanged.
        if (INAPP_ENABLE_LOG.equals(isEnableLog)) {
            Logger.enableLog();
        }
    }

    /**
     * 인앱 설정 정보를 Bundle로부터 불러와서 반환하는 함수
     */
    private Map<String, Object> getConfigurationsMetaData() {

        // A null Bundle means no meta-data, and the method then returns only whatever the API
        // registrations add.
        Bundle mBundle = ApplicationUtils.getAndroidManifestMetaData(mContext);
        Map<String, Object> metaData = new HashMap<>();

        // Android Manifest 에 작성된 MetaData 를 처리
        if (mBundle != null) {
            for (String metaDataName : mBundle.keySet()) {
                // This is a substring match, so any key containing "com.pridalio.iap" is kept, not
                // just keys that start with it.
                if (metaDataName.contains(INAPP_META_DATA_PREFIX)) {
                    Object metaDataValue = mBundle.get(metaDataName);
                    metaData.put(metaDataName, metaDataValue);
                    Logger.i("configurations : %s = %s", metaDataName, metaDataValue);
                }
            }
        }

        // AppID, Market ID 는 Android Manifest 또는 API 로만 설정 가능
        Integer anAppId = (Integer) metaData.get(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName());
        String aMarketId = (String) metaData.get(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName());

        // Registered values replace the manifest entries under the same keys, so setConfigurations
        // reads the registered value, e.g. registerAppId(77) yields 77 even if the manifest says
        // 10.
        if (InAppConfiguration.isDynamicallyRegisteredAppId) {
            metaData.put(InAppConfigurationType.MOBILL_CONFIG_APP_ID.getName(),
                    (int) InAppConfiguration.appId);
        }

        if (InAppConfiguration.isDynamicallyRegisteredMarketId) {
            metaData.put(InAppConfigurationType.MOBILL_CONFIG_MARKET.getName(),
                    InAppConfiguration.inAppMarket.getMarketId());
        }

        if (InAppConfiguration.isDynamicallyRegisteredServerPhase) {
            metaData.put(InAppConfigurationType.MOBILL_CONFIG_SERVER.getName(),
                    InAppConfiguration.server.name());
        }

        return metaData;
    }
}
