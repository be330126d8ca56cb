/*
 * Builds and sends the purchase server's HTTP requests. Each method puts request fields under the
 * key constants declared here and builds a URI from InAppConfiguration's host and an InAppApi
 * path. It then passes the response to the caller's InAppCallback through an
 * InAppResponseListener. Reservation, multiple verification, incomplete-purchase queries and logs
 * are JSON POSTs; item queries are GETs. Subclasses supply single-receipt verification, and the
 * five log helpers share one private method that ignores the server's reply.
 */
package com.milevo.mobill.api.core;

import com.google.gson.JsonElement;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.net.AbstractRequest;
import com.milevo.mobill.net.HttpMethod;
import com.milevo.mobill.net.JSONRequestRunner;
import com.milevo.mobill.net.RequestRunner;
import com.pridalio.android.iap.InAppPurchases;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구매 관련 서버 요청/응답 처리 부분
 */
public abstract class AbstractInAppRequester {
	/**
	 * Also read from reservation responses by AbstractInAppPurchase.
	 */
	public static final String PAYMENT_SEQ_KEY = "paymentSeq";
	public static final String RECEIPT_KEY = "receipt";
	public static final String SIGNATURE_KEY = "signature";
	
	public static final String HTTP_REQUEST = "HTTP Request :";
	public static final String HTTP_RESPONSE = "HTTP Response :";
	
	public static final String CURRENCY_KEY = "currency";
	public static final String PRICE_KEY = "price";
	public static final String USER_CHANNEL_KEY = "userChannel";
	public static final String USER_KEY = "userKey";
	public static final String BILLING_ID_KEY = "billingUserId";
	public static final String LOCATION_KEY = "location";
	public static final String VERIFY_TYPE_KEY = "verifyType";
	public static final String ITEM_SEQ_KEY = "itemSeq";
	
	public static final String APP_SEQ_KEY = "appSeq";
	
	public static final String RESPONSE_RESULT_KEY = "result";
	public static final String RESPONSE_CODE_KEY = "code";
	public static final String RESPONSE_MESSAGE = "message";
	
	public static final String LOG_LEVEL = "logLevel";
	public static final String LOG_MESSAGE = "body";
	
	/**
	 * marketItemId and marketAppId are optional in reservation responses; marketAppId is also read
	 * from item-list responses.
	 */
	public static final String MARKET_ITEM_KEY = "marketItemId";
	public static final String MARKET_APP_KEY = "marketAppId";
	
	public static final String PURCHASE_TOKEN = "purchaseToken";
	
	/**
	 * Code that AbstractInAppPurchase puts in the success results it builds itself.
	 */
	public static final int DEFAULT_SUCCESS_CODE = 0;
	public static final int DEFAULT_FAILED_CODE = -1;
	
	/**
	 * Only name() is sent, as the logLevel field.
	 */
	private enum LogLevel {
		DEBUG,
		INFO,
		WARN,
		ERROR,
		FATAL
	}

    public enum VerifyType{
    	PURCHASE,
    	CONSUME
    }
	
	/**
	 * @return 예약 URI
	 */
	protected String getReserveApiUri() {
		// The RESERVE path is a format string filled with the configured market id; the two verify
		// URIs below are built the same way.
		return InAppConfiguration.getAPIHost() + String.format(InAppApi.RESERVE.getUri(), 
				InAppConfiguration.inAppMarket.getMarketId());
	}
	
	/**
	 * @return 영수증 검증 URI
	 */
	protected String getVerifyApiUri() {
		return InAppConfiguration.getAPIHost() + String.format(InAppApi.VERIFY.getUri(), 
				InAppConfiguration.inAppMarket.getMarketId());
	}
	
	/**
	 * @return 여러건 영수증 검증 URI
	 */
	protected String getMultipleVerifyApiUri() {
		return InAppConfiguration.getAPIHost() + String.format(InAppApi.MULTIPLE_VERIFY.getUri(), 
				InAppConfiguration.inAppMarket.getMarketId());
	}
	/**
	 * @return 미완료 구매내역 조회 URI
	 */
	protected String getQueryPurchasesApiUri() {
		// This path, and the consume and log paths, are appended to the host without formatting.
		return InAppConfiguration.getAPIHost() + InAppApi.QUERY_PURCHASES.getUri();
	}
	
	/**
	 * @return 미완료 구매내역 소모 URI
	 */
	protected String getConsueApiUri() {
		return InAppConfiguration.getAPIHost() + InAppApi.CONSUME.getUri();
	}
	
	/**
	 * @return 아이템 목록 조회 URI
	 */
	protected String getQueryItemsApiUri() {
		// Formatted with the configured appId instead of a market id.
		return InAppConfiguration.getAPIHost() + String.format(InAppApi.QUERY_ITEMS.getUri(),
				InAppConfiguration.appId);
	}
	
	/**
	 * @return 로그 적재 API
	 */
	protected String getLogUri() {
		return InAppConfiguration.getAPIHost() + InAppApi.LOG.getUri();
	}
	
	/**
	 * 영수증 검증 요청을 전송한다.
	 * @param params 검증 요청 파라미터
	 * @param aCallback Callback
	 */
	public abstract void requestVerification(JSONObject params, InAppCallback<JsonElement> aCallback);
    
    /**
     * 리스트 영수증 검증 요청을 전송한다.
     * @param pruchases 구매내역 List
     * @param aCallback Callback
     */
    public void requestMultipleVerification(JSONArray pruchases, InAppCallback<JsonElement> aCallback) throws JSONException {
        JSONObject params = new JSONObject();
        // The purchase array is sent under the key verfiyPaymentList.
        params.put("verfiyPaymentList", pruchases);
        
        RequestRunner<JSONObject> runner = new JSONRequestRunner(
            new AbstractRequest.Builder(getMultipleVerifyApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params)
        );
        runner.call(new InAppResponseListener(aCallback));
    }
	
	/**
	 * 예약 요청을 전송한다.
	 * @param item 구매요청 아이템
	 * @param aCallback Callback
	 */
	public final void requestReservation(final INEItem item, final InAppCallback<JsonElement> aCallback) {
		// Request fields come from the item and from the configured app, user session and locale.
		// A JSONException is rethrown as InAppRuntimeException before anything is sent.
		JSONObject params = new JSONObject();
		try {
			params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
			params.put(ITEM_SEQ_KEY, item.getItemId());
			params.put(CURRENCY_KEY, item.getCurrency());
			params.put(PRICE_KEY, item.getPrice());
			params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
			params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
			params.put(BILLING_ID_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId()); // billingUserCode = userKey
			params.put(LOCATION_KEY, InAppConfigurationManager.getInstance().getLocale());
		} catch (JSONException e) {
			throw new InAppRuntimeException(e);
		}
        RequestRunner<JSONObject> runner = new JSONRequestRunner(
            new AbstractRequest.Builder(getReserveApiUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params)
        );
        runner.call(new InAppResponseListener(aCallback));
	}
	
    /**
     * 미완료된 구매내역을 조회한다.
     * @param aCallback Callback
     */
	public final void queryIncompletedPurchases(final InAppCallback<JsonElement> aCallback) {
		// Only appSeq, userChannel and userKey are sent, and a JSONException becomes
		// InAppRuntimeException.
		try {
			JSONObject params = new JSONObject();
			params.put(APP_SEQ_KEY, InAppConfigurationManager.getInstance().getAppId());
			params.put(USER_CHANNEL_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserChannel());
			params.put(USER_KEY, InAppConfigurationManager.getInstance().getUserSession().getUserId());
			
	        RequestRunner<JSONObject> runner = new JSONRequestRunner(
	            new AbstractRequest.Builder(getQueryPurchasesApiUri())
	                .method(HttpMethod.POST)
	                .enableJsonBody(true)
	                .params(params)
	        );
			runner.call(new InAppResponseListener(aCallback));
		} catch (JSONException e) {
			throw new InAppRuntimeException(e);
		}
	}
	
	/**
     * 등록된 Item 정보를 가져온다.
     * @param aCallback Callback
     */
	public final void queryItems(final InAppCallback<JsonElement> aCallback) {
        // No parameters are added; the app is identified by the appId inside the URI.
        RequestRunner<JSONObject> runner = new JSONRequestRunner(
            new AbstractRequest.Builder(getQueryItemsApiUri())
                .method(HttpMethod.GET)
                .enableJsonBody(true)
        );
		runner.call(new InAppResponseListener(aCallback));
	}
	
	/**
     * 등록된 Item 정보를 가져온다. (전체 Item 조회 Flag 포함)
     * @param aCallback Callback
     */
	public final void queryTCConsoleItems(final InAppCallback<JsonElement> aCallback) {
        // Same GET as queryItems, with isAllItem=true added.
        RequestRunner<JSONObject> runner = new JSONRequestRunner(
            new AbstractRequest.Builder(getQueryItemsApiUri())
                .method(HttpMethod.GET)
                .enableJsonBody(true)
                .addParameter("isAllItem", true)
        );
		runner.call(new InAppResponseListener(aCallback));
	}
	
	/**
	 * 로그 적재
	 * @param level 오류 레벨
	 * @param messages      로그 메시지
	 */
	private final void log(final LogLevel level, final String... messages ) {
		// A no-op callback: the log server's reply, success or failure, is dropped.
		final InAppCallback<JsonElement> callback = new InAppCallback<JsonElement>() {
			@Override
			public void onCallback(INEResult result, JsonElement resultElement) {
			}
		};
		
		StringBuilder sb = new StringBuilder();
		
		// Joins the messages with single spaces. For example, logWarn("a", "b") sends the body
		// "[AOS][<SDK_VERSION>] a b" at WARN. With no messages, the body is only the prefix and a
		// trailing space.
		for(int i=0; i < messages.length; i++) {
			if(i != 0) sb.append(" ");
			sb.append(messages[i]);
		}
		
		JSONObject params;
		try {
			params = new JSONObject();
			params.put(LOG_LEVEL, level.name());
			params.put(LOG_MESSAGE, String.format("[AOS][%s] %s", InAppPurchases.SDK_VERSION, sb.toString()));
		} catch (JSONException e) {
			// A JSONException here becomes an InAppRuntimeException, and nothing is sent.
			throw new InAppRuntimeException(e);
		}
        RequestRunner<JSONObject> runner = new JSONRequestRunner(
            new AbstractRequest.Builder(getLogUri())
                .method(HttpMethod.POST)
                .enableJsonBody(true)
                .params(params)
        );
		runner.call(new InAppResponseListener(callback));
	}
	
	/**
	 * Debug 로그 전송
	 * @param messages 로그 메시지
	 */
	public final void logDebug(String... messages) {
		// Each public log method only picks the level and forwards its messages to log().
		log(LogLevel.DEBUG, messages);
	}
	
	/**
	 * Info 로그 전송
	 * @param messages 로그 메시지
	 */
	public final void logInfo(String... messages) {
		log(LogLevel.INFO, messages);
	}
	
	/**
	 * Warn 로그 전송
	 * @param messages 로그 메시지
	 */
	public final void logWarn(String... messages) {
		log(LogLevel.WARN, messages);
	}
	
	/**
	 * Error 로그 전송
	 * @param messages 로그 메시지
	 */
	public final void logError(String... messages) {
		log(LogLevel.ERROR, messages);
	}
	
	/**
	 * Fatal 로그 전송
	 * @param messages 로그 메시지
	 */
	public final void logFatal(String...messages) {
		log(LogLevel.FATAL, messages);
	}
}
