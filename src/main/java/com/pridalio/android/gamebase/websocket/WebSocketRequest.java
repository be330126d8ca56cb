package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * WebSocket으로 전달할 메시지 정보를 저장하는 Class입니다.
 */
public class WebSocketRequest {
    private final String mProductId;
    private final String mApiId;
    private final String mApiVersion;
    private final String mAppId;

    private Map<String, Object> mParameters;
    private Map<String, Object> mHeaders;
    private Map<String, Object> mPayload;

    /**
     * A new random UUID per instance is the key that pairs this request with its response
     * callback.
     */
    private String mTransactionId = UUID.randomUUID().toString();

    /**
     * The retry count never goes below 0, and isNeedRetry is true only while it is above 0. For
     * example, 2 allows two decreases before retries stop.
     */
    private int mRetryCount = 0;

    /**
     * 객체를 생성합니다.
     *
     * @param productId 네트워크 요청 시 작업을 수행할 productId 입니다.
     * @param apiId 네트워크 요청 시 작업을 수행할 apiId 입니다.
     * @param apiVersion 네트워크 요청 시 작업을 수행할 apiVersion 입니다.
     * @param appId 네트워크 요청 시 작업을 수행할 appId 입니다.
     * @param retryCount 네트워크 요청 시 재시도 횟수입니다.
     */
    public WebSocketRequest(@NonNull String productId, @NonNull String apiId,
            @NonNull String apiVersion, @NonNull String appId, int retryCount) {
        mProductId = productId;
        mApiId = apiId;
        mApiVersion = apiVersion;
        mAppId = appId;
        mRetryCount = retryCount;
    }

    /**
     * productId를 리턴합니다.
     *
     * @return productId
     */
    public String getProductId() {
        return mProductId;
    }

    /**
     * apiId를 리턴합니다.
     *
     * @return apiId
     */
    public String getApiId() {
        return mApiId;
    }

    /**
     * apiVersion를 리턴합니다.
     *
     * @return apiVersion
     */
    public String getApiVersion() {
        return mApiVersion;
    }

    /**
     * appId를 리턴합니다.
     *
     * @return appId
     */
    public String getAppId() {
        return mAppId;
    }

    /**
     * WebSocket의 HTTP API Parameters를 리턴합니다.
     *
     * @return {@code Map<String, Object>}의 Parameters입니다.
     */
    public Map<String, Object> getParameters() {
        return mParameters;
    }

    /**
     * WebSocket의 요청 시, HTTP API Parameters에 들어갈 정보를 추가합니다.
     *
     * @param key Parameter의 키입니다.
     * @param value Parameter의 값입니다.
     */
    public void putParameter(@NonNull String key, @NonNull Object value) {
        // The maps are created lazily, so the getters return null until the first put.
        // WebSocketClient handles null headers itself.
        if (mParameters == null) {
            mParameters = new HashMap<>();
        }
        mParameters.put(key, value);
    }

    /**
     * WebSocket의 HTTP API Headers를 리턴합니다.
     *
     * @return {@code Map<String, Object>}의 Headers입니다.
     */
    public Map<String, Object> getHeaders() {
        return mHeaders;
    }

    /**
     * WebSocket의 요청 시, HTTP API Headers에 들어갈 정보를 추가합니다.
     *
     * @param key Header의 키입니다.
     * @param value Header의 값입니다.
     */
    public void putHeader(@NonNull String key, @NonNull Object value) {
        if (mHeaders == null) {
            mHeaders = new HashMap<>();
        }
        mHeaders.put(key, value);
    }

    /**
     * WebSocket의 HTTP API Payload를 리턴합니다.
     *
     * @return {@code Map<String, Object>}의 Payload입니다.
     */
    public Map<String, Object> getPayload() {
        return mPayload;
    }

    /**
     * WebSocket의 요청 시, HTTP API Payload에 들어갈 정보를 추가합니다.
     *
     * @param key payload의 키입니다.
     * @param value payload의 값입니다.
     */
    public void putPayload(@NonNull String key, @NonNull Object value) {
        if (mPayload == null) {
            mPayload = new HashMap<>();
        }
        mPayload.put(key, value);
    }

    /**
     * transactionId를 리턴합니다.
     *
     * @return UUID에서 생성한 transactionId입니다.
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * retryCount가 0보다 크면 1 감소시킵니다.
     */
    public void decreaseRetryCount() {
        // The count stops at 0, so extra calls after the retries are used up have no effect. A
        // negative starting value is left unchanged.
        if (mRetryCount > 0) {
            mRetryCount--;
        }
    }

    /**
     * 현재의 retryCount를 리턴합니다.
     *
     * @return retryCount 횟수입니다.
     */
    public int getRetryCount() {
        return mRetryCount;
    }

    /**
     * Retry 해야하는지 확인합니다.
     *
     * @return Retry할 필요가 있으면 {@code true}입니다. 그렇지 않으면 {@code false}입니다.
     */
    public boolean isNeedRetry() {
        return (mRetryCount > 0);
    }
}
