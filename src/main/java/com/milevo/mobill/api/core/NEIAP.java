/*
 * Static entry point that holds one InternalInAppPurchase shared by all calls. initialize sets it
 * up once: it stores the application context, initializes the configuration, opens the database
 * and fetches the instance from InAppFactoryManager. Later calls only fetch the instance again.
 * Lifecycle hooks forward only when the instance exists, and the query methods call initialize
 * themselves before forwarding.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.internal.RepositoryMaster;
import com.milevo.mobill.api.model.Item;
import com.milevo.mobill.util.ObjectUtils;

/**
 * Mobill In-App-Purchase 접근을 위한 핵심 클래스입니다.<br>
 * SDK 초기화, 서버 전환, 구매 요청, 구매 진행 등의 역할을 수행합니다.<br>
 *
 */
public final class NEIAP {
	static final String CALLBACK_KEY = "callbackId";
	static final String ITEM_KEY = "item";
	
	private static InternalInAppPurchase mMobill;
	private static Context sContext;
	
	static boolean initialize(Context context, INECallback callback) {
		// Once mMobill is set, the configuration and database steps are skipped and true is
		// returned.
		if (!ObjectUtils.isEmpty(mMobill)) {
			setINEIAP(InAppFactoryManager.getInstance());
			return true;
		}
		
		sContext = context.getApplicationContext();
		
		/* 모빌 초기화*/
		boolean result = InAppConfigurationManager.getInstance().initialize(context.getApplicationContext(), callback);
		// On a first call with a failed configuration, the database is not opened and mMobill
		// stays null, so the null checks below turn the hooks into no-ops.
		if (!result) {
			return false;
		}
		
		/* Database 오픈 */
		RepositoryMaster.open(context.getApplicationContext());
		
		/* NEIAP 생성 */
		setINEIAP(InAppFactoryManager.getInstance());
		
		return true;
	}
	
	private static void setINEIAP(InternalInAppPurchase mobill) {
		mMobill = mobill;
	}
	
	/**
	 * Expects initialize to have succeeded, since mMobill is used here without a check.
	 */
	static void purchase(Activity activity, INEItem item, INECallback callback) {
		mMobill.requestPurchase(activity, item, callback);
	}
	
	/**
	 * Activity.onResume() 에서 호출되어야 하는 함수입니다.<br>
	 *
	 */
	static void onResume() {
		if(mMobill != null)
			mMobill.onResume();
	}
	
	static void onRestart() {
		if(mMobill != null)
			mMobill.onRestart();
	}
	
	/**
	 * Activity.onActivityResult() 에서 호출되어야 하는 함수입니다.<br>
	 *
	 * @param requestCode 구글 마켓에서 전달되는 결제 요청 코드
	 * @param resultCode 구글 마켓에서 전달되는 결제 결과 코드
	 * @param data 구글 마켓에서 전달되는 데이터
	 */
	static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mMobill != null)
			mMobill.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Activity.onDestroy() 에서 호출되어야 하는 함수입니다.<br>
	 *
	 */
	static void onDestroy() {
		if(mMobill != null)
			mMobill.onDestroy();
	}
	
	static Context getApplicationContext() {
		return sContext;
	}
	
	@Deprecated
	public static INEResult registerUserId(Object userId) {
		InAppConfigurationManager.getInstance().registerUserId(String.valueOf(userId));
		
		// Always reports success with code 0, whatever the registration did.
		return new InAppResult(true, 0, null);
	}
	
	@Deprecated
	public static INEItem createItem(long itemId, String currency, float price) {
		return new Item(itemId, currency, price);
	}
	
	@Deprecated
	public static void requestPurchase(Activity activity, INEItem item, INECallback callback) {
		// The callback is kept in CallbackManager under a new transaction id. Only that id travels
		// in the Intent to IAPActivity, along with the item.
		Integer callbackId = CallbackManager.getTransactionId();
	    CallbackManager.registerCallback(callbackId, callback);
	    
	    Intent intent = new Intent(activity, IAPActivity.class);
	    
	    intent.putExtra(NEIAP.ITEM_KEY, item);
	    intent.putExtra(NEIAP.CALLBACK_KEY, callbackId);
	    
	    activity.startActivity(intent);
	}
	
	@Deprecated
	public static void queryIncompletePurchases(final Activity activity, final INECallback callback) {
		// The boolean from initialize is ignored; the mMobill check below decides whether the
		// query runs.
		initialize(activity.getApplicationContext(), callback);
		
		if (!ObjectUtils.isEmpty(mMobill)) {
			mMobill.queryIncompletePurchases(activity, callback);
		}
	}
	
	public static void queryItems(final Activity activity, final INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
		if (!ObjectUtils.isEmpty(mMobill)) {
			mMobill.queryItems(activity, callback);
		}
	}
	
	public static void queryTCConsoleItems(final Activity activity, final INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
		if (!ObjectUtils.isEmpty(mMobill)) {
			mMobill.queryTCConsoleItems(activity, callback);
		}
	}
	
	public static void processesIncompletePurchases(final Activity activity, final INECallback callback) {
		initialize(activity.getApplicationContext(), callback);
		
		if (!ObjectUtils.isEmpty(mMobill)) {
			// Initialization for the API has to succeed first. A failure result goes to the caller
			// unchanged, and on success the returned data is cast to JsonElement and used as the
			// purchase list.
			mMobill.initializeForApi(activity, new INECallback() {

				@Override
				public void onCallback(INEResult result, Object data) {
					if(!result.isSuccess()) {
						callback.onCallback(result, data);
					} else {
						mMobill.processesIncompletePurchases(activity, callback, (JsonElement) data);
					}
				}
			});
		}
	}
	
	public static void registerAppId(Object appId) {
		// appId must be a boxed Long; an Integer or any other type makes the cast throw
		// ClassCastException.
		InAppConfigurationManager.getInstance().registerAppId((Long)appId);
	}
	
	public static void registerMarketId(Object marketId) {	
		// String.valueOf accepts any object, so a null marketId is registered as the text "null".
		InAppConfigurationManager.getInstance().registerMarketId(String.valueOf(marketId));
	}
	
	public static void registerServerPhase(InAppServer server) {
		InAppConfigurationManager.getInstance().setServer(server);
	}
}
