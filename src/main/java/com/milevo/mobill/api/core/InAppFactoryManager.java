/*
 * Builds the market-specific purchase handler through reflection. The configured market's class
 * name is loaded, its static getInstance is called to get a factory, the factory creates an
 * AbstractInAppPurchase, and that handler and its requester are wrapped in an
 * InternalInAppPurchase.
 */
package com.milevo.mobill.api.core;

import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.util.Logger;

import java.io.IOException;
import java.lang.reflect.Method;

import org.json.JSONException;

/**
 * InAppHandlerFactory에 관한 모든 것을 담당하는 Factory Manager 클래스
 */
class InAppFactoryManager {

    /**
     * Name of the static no-argument method that each market factory class must expose.
     */
    private static final String HANDLER_INSTANCE = "getInstance";

    /**
     * Market 정보를 기준으로 정의된 Handler를 생성 후 반환한다.
     *
     * @return 정의된 Handler 객체가 내부로 포함된 {@code InternalInAppPurchase}, 실패 시 null
     */
    static InternalInAppPurchase getInstance() {

        AbstractInAppHandlerFactory factory = null;

        try {
            // 마켓 정보를 기준으로 Handler 클래스명을 얻는다.
            String marketClassPath = InAppFactoryManager.getClassPath(InAppConfiguration.inAppMarket);

            // A market with no class name is turned into an UNSUPPORTED_MARKET exception, which
            // the catch below logs before returning null.
            if (marketClassPath == null) {
                throw new InAppRuntimeException(InAppExceptionType.UNSUPPORTED_MARKET);
            }

            // Handler클래스의 인스턴스를 얻는다.
            Class<AbstractInAppHandlerFactory> clazz = (Class<AbstractInAppHandlerFactory>) Class.forName(marketClassPath);
            Method getInstance = clazz.getMethod(HANDLER_INSTANCE);
            // The method is static, so the object passed to invoke is ignored.
            factory = (AbstractInAppHandlerFactory) getInstance.invoke(clazz);

            // Handler생성
            AbstractInAppPurchase purchaseHandler = factory.createInstance();
            Logger.d("AbstractInAppHandlerFactory, className = %s, description = %s", marketClassPath, purchaseHandler);

            InternalInAppPurchase internalPurchase = new InternalInAppPurchase(purchaseHandler.getRequester());
            internalPurchase.setInAppPurchase(purchaseHandler);

            return internalPurchase;
        } catch (IOException e) {
            Logger.e(e);
        } catch (JSONException e) {
            Logger.e(e);
        } catch (Exception e) {
            // Every failure, including a null market, a missing class or method, or the
            // unsupported-market exception, is logged and ends in a null return.
            Logger.e(e);
        }

        return null;
    }

    private static String getClassPath(InAppMarket aMarket)
            throws IOException, JSONException {
        return aMarket.getClassName();
    }
}
