/*
 * Drives Google Play in-app billing for one payment through an IabHelper. The steps are: set up
 * the helper, query the inventory, then either resume a pending purchase or open the purchase
 * dialog, verify the signed receipt with the server, consume the item, and verify the consumption.
 * Each step ends by reporting an error through callback or by passing its outputs to a
 * statusCallback method named for the next step, so that callback, not direct calls here, sets the
 * step order. Price and currency are written to the shared payment object before verifySignature
 * reads them. processesIncompletePurchases is a batch variant that verifies leftover purchases and
 * logged consumptions together, and onDestroy nulls the helper, which the listeners and inProgress
 * check for.
 */
package com.milevo.mobill.api.google;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.AbstractInAppRequester.VerifyType;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.service.IabHelper;
import com.milevo.mobill.api.google.service.IabHelper.OnConsumeFinishedListener;
import com.milevo.mobill.api.google.service.IabHelper.OnIabPurchaseFinishedListener;
import com.milevo.mobill.api.google.service.IabHelper.QueryInventoryFinishedListener;
import com.milevo.mobill.api.google.service.IabResult;
import com.milevo.mobill.api.google.service.Inventory;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 구글 인앱 클래스
 */
final class GoogleInAppPurchase extends AbstractInAppPurchase {

	private static final String TAG = "[GoogleInAppPurchase]";

	/**
	 * Request code handed to launchPurchaseFlow, so the helper can recognise its own result when
	 * onActivityResult forwards it.
	 */
	private static final int GOOGLE_INAPP_REQUEST = 109001;
	private static final int RESPONSE_RESULT_ALREADY_OWN_CODE = 7;
	/**
	 * Store prices arrive in micros, so 1,000,000 micros make one currency unit; getPrice divides
	 * by this.
	 */
	private static final BigDecimal DEVIDE_PRICE_MICRO_VALUE = new BigDecimal(1000000);
	/**
	 * Null before setup, after a failed setup and after onDestroy; every path that reaches the
	 * helper relies on these null states.
	 */
	private IabHelper mIabHelper;

	/**
	 * 구글 인앱 요청 생성
	 *
	 * @param requester
	 * 			인앱 요청자
	 */
	public GoogleInAppPurchase(AbstractInAppRequester requester) {
		super(requester);
	}
	
	// INAPP UTIL 초기화
	@Override
	public void initializeInappHelper() {
		
		// 연속 호출 방어로직으로 성공 메시지를 전달한다.
		if(mIabHelper != null && mIabHelper.isSetupDone()){
			activity.runOnUiThread(new Runnable() {
				public void run() {
					initialize();
				}
			});
		}else{
			// A fresh helper is built whenever none exists or the old one never finished setup, so
			// a failed setup can be retried by calling this method again.
			mIabHelper = new IabHelper(activity);
			if (Logger.isEnable()) {
				mIabHelper.enableDebugLogging(true);
			}
			// Setup completes asynchronously; only its listener continues the flow, either into
			// initialize or into an INAPP_INITIALIZED_ERROR result.
			mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (result.isSuccess()) {
						Logger.v(TAG + "IabHelper Setup Successful! : " + hashCode());
						initialize();
					} else {
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
						callback.onCallback(aResult, null);
						// Dropping the failed helper makes the next initializeInappHelper call
						// build a new one, and makes inProgress report busy in the meantime.
						mIabHelper = null;
					}
				}
			});
		}
	}

	/**
	 * The inherited purchaseInInitialize flag picks the continuation: go on into the purchase
	 * through statusCallback, or just report success to apiCallback. If the flag is false and
	 * apiCallback is null, nothing is reported.
	 */
	private void initialize() {
		if (purchaseInInitialize) {
			statusCallback.onInitializeInappHelper();
		} else if (apiCallback != null) {
			apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
		}
	}

	
	// 인벤토리 조회
	@Override
	public void queryInventory() {
		
		// inProgress blocks for up to about two seconds while the helper is busy, and also answers
		// true when the helper is null, so a destroyed or uninitialised helper yields the
		// in-progress error here.
		if(inProgress()) {
			callback.onCallback(new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()), null);
		} else {
			mIabHelper.queryInventoryAsync(new QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Logger.v(TAG + "QueryInventoryFinishedListener.onQueryInventoryFinished");
					requester.logInfo(TAG, "QueryInventoryFinishedListener.onQueryInventoryFinished");
					
					// The market item id is checked only after the inventory query returns, so a
					// missing id still costs one query before the error is reported.
					if(ObjectUtils.isEmpty(payment.getMarketItemId())) {
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), "purchase : market item id is NULL.");
						callback.onCallback(aResult, null);
					} else {
						// A failed query and a null inventory are both reported as purchase
						// errors; the IabResult text becomes the message.
						if (result.isFailure() || inventory == null) {
							InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.toString());
			                callback.onCallback(aResult, null);
			            } else {
			                //  --------------------------------------------------------------------------------------------------------------------------------------
			        		//	[CASE 1] Purchase 객체가 있는 경우, 이를 소비한다.
			        		//  특정 조건에서 인앱 결제중간에 발생한 오류로인해서 소비처리에 실패한 경우 남아있는 처리가 완료 되지 않은 아이템에 대한 정보
			        		//  이때는 서버로 전달해서 해당 아이템 정보를 검증하고 결제 정보를 저장하도록한다.
			                //  --------------------------------------------------------------------------------------------------------------------------------------
			                
			                List<Purchase> purchases = inventory.getAllPurchases();
			                // An owned purchase for the same SKU means an earlier payment reached
			                // the store but was never consumed, so it is resumed instead of
			                // charging again.
			                Purchase purchase = getMatchedInventoryItem(purchases, payment.getMarketItemId());
			                
			                if(!ObjectUtils.isEmpty(purchase)) {
			                	SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
			                	String currency = skuDetails.getCurrency();
			                	String price = skuDetails.getPrice();
			                	long priceMicros = skuDetails.getPriceMicros();
	
			    				Logger.d("%sFind matched SKU Info - sku:%s currency:%s price:%s, priceMicros:%d", TAG, purchase.getSku(), currency, price, priceMicros);
			    				requester.logInfo(TAG, String.format("Find matched SKU Info - sku:%s currency:%s price:%s, priceMicros:%d", purchase.getSku(), currency, price, priceMicros));
			                	
			                	payment.setCurrency(currency);
			                	// Micros are converted to units before storing, e.g. 4990000
			                	// micros become 4.99, so verifySignature sends the same scale as
			                	// the other paths.
			                	payment.setPrice(getPrice(priceMicros));
	
			                	// The developer payload carries the payment that created the
			                	// pending purchase, so verification is tied to that earlier
			                	// payment and not to the current one.
			                	Payload encodedPayload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
			                	
			                    // Goes straight to server verification instead of through
			                    // statusCallback, because the receipt and signature already exist.
			                    verifySignature(encodedPayload, purchase.getOriginalJson(), purchase.getSignature());
			    			} else {
			    				//  --------------------------------------------------------------------------------------------------------------------------------------
			    				//	[CASE 2] Purchase 객체가 없는 경우, 정상적인 결제 처리 과정을 수행한다.
			    				//  --------------------------------------------------------------------------------------------------------------------------------------
			    				Logger.d("%sInventory is empty and then launch purchase flow.", TAG);
			    				requester.logInfo(TAG, "Inventory is empty and then launch purchase flow.");
			                	// The new Payload pairs the current paymentSeq with the active
			                	// user session; launchPurchaseFlow later encodes it into the
			                	// developer payload.
			                	statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));
			    			}
			            }
					}
				}
			});
		}
	}

	/**
	 * Returns the first purchase whose SKU equals marketItemId, or null when the list is empty or
	 * nothing matches. A null marketItemId never matches, because equals is called on the
	 * purchase's SKU.
	 */
	private Purchase getMatchedInventoryItem (List<Purchase> purchases, String marketItemId) {
		Purchase matchedPurchase = null;
		
		if(!ObjectUtils.isEmpty(purchases)) {
	        Logger.d("%sInventory has purchases! list count = %d, purchases = %s", TAG, purchases.size(), purchases);
	        requester.logInfo(TAG, String.format("Inventory has purchases! list count = %d, purchases = %s", purchases.size(), purchases));
	        
	        for(Purchase purchase : purchases){
	            if(purchase.getSku().equals(marketItemId)) {
	            	matchedPurchase = purchase;
	            	break;
				}
			}
        }
		
        return matchedPurchase;
	}

	/**
	 * 인앱 다이얼로그를 생성가능한 상태일때 결제 다이얼로그 열기
	 * 
	 * @param aPayload 구매정보
	 */
	@Override
	public void launchPurchaseFlow(Payload aPayload) {
		Logger.i("Google IAB LaunchPurchaseFlow, Developer Payload = %s", aPayload);
		requester.logInfo(TAG, String.format("Google IAB LaunchPurchaseFlow, Developer Payload = %s", aPayload));
		
		// The payload is encoded into a string here and comes back as
		// purchase.getDeveloperPayload() in the listeners, where getPayloadByEncodedValue decodes
		// it.
		mIabHelper.launchPurchaseFlow(activity, payment.getMarketItemId(), GOOGLE_INAPP_REQUEST, mIabPurchaseFinishedListener, getEncodedPayloadString(aPayload));
	}

	/**
	 * 인앱 결제완료 콜백
	 */
	private OnIabPurchaseFinishedListener mIabPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Logger.v(TAG + "Purchase finished: " + result + ", purchase: " + purchase);
			requester.logInfo(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// The helper is null when onDestroy ran while the purchase dialog was open, so the
			// result is reported as an initialisation error.
			if (mIabHelper == null) {
				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
			} else if (result.isFailure() || purchase == null) {
				// Any failure, or a success without a Purchase, defaults to a purchase error; only
				// the helper's user-cancel response (-1005) is remapped to USER_CANCEL.
				int errorCode = InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode();
				// -1005 : 사용자 취소
				if (result.getResponse() == IabHelper.IABHELPER_USER_CANCELLED) {
					errorCode = InAppExceptionType.USER_CANCEL.getErrorCode();
				}
				InAppResult aResult = new InAppResult(errorCode, result.toString());
                callback.onCallback(aResult, null);
            } else {
            	//** 구매성공!
            	Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
				Logger.v(TAG + "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption.");
				requester.logInfo(TAG, "Purchase is " + purchase.getSku() + ". Starting Google Iab Consumption.");
				Logger.v("%sPayload is %s", TAG, payload);
				requester.logInfo(TAG, String.format("Payload is %s", payload));

				// A one-element SKU list limits the detail query to the item just bought.
				List<String> skus = new ArrayList<String>();
				skus.add(purchase.getSku());
				
				try {
					// A blocking query with details is used here, so price and currency are known
					// before needsVerificationSignature is called.
					Inventory inventory = mIabHelper.queryInventory(true, skus);
					SkuDetails skuDetail = inventory.getSkuDetails(purchase.getSku());
					long priceMicros = skuDetail.getPriceMicros();

					payment.setCurrency(skuDetail.getCurrency());
					payment.setPrice(getPrice(priceMicros));

					Logger.d("%sOnIabPurchaseFinishedListener.SkuDetails - sku:%s, currency:%s, price:%.2f", TAG, skuDetail.getSku(), payment.getCurrency(), payment.getPrice());
					requester.logInfo(TAG, String.format("OnIabPurchaseFinishedListener.SkuDetails - sku:%s, currency:%s, price:%.2f", skuDetail.getSku(), payment.getCurrency(), payment.getPrice()));
					
				} catch (IabException e) {
					// The IabException's message is not carried over; only the fixed text reaches
					// the thrown exception.
					throw new RuntimeException("Query SkuDetails Error.");
				}
				
				// Passes the decoded payload, the raw purchase JSON and the signature, which
				// verifySignature expects as aArgs[0] and aArgs[1].
				statusCallback.needsVerificationSignature(payload, purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	};

	/**
	 * 아이템 소모 요청
	 *
	 * @param aPayload
	 *            구매정보
	 * @param aArgs
	 *            serialize된 receipt와 signature 정보
	 */
	@Override
	public void consumePurchase(Payload aPayload, Object... aArgs) {
		// aArgs must hold the receipt JSON at index 0 and the signature at index 1, in the order
		// verifySignature passes them to needsConsumePurchase.
		String receipt = (String) aArgs[0];
		String signature = (String) aArgs[1];
		Purchase purchase = null;
		try {
			// The Purchase is rebuilt from the receipt JSON as item type "inapp", since only
			// strings cross the statusCallback boundary.
			purchase = new Purchase("inapp", receipt, signature);
		} catch (JSONException e) {
			Logger.e(e);
		}
		final Purchase mPurchase = purchase;

		// Consumption is started on the UI thread, and its outcome arrives in
		// mConsumeFinishedListener.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
			}
		});
	}

	/**
	 * 아이템 소모 시작 완료 콜백 함수
	 */
	private OnConsumeFinishedListener mConsumeFinishedListener = new OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Logger.d(TAG + "Consumption finished. Purchase: " + purchase + ", IabResult: " + result);
			requester.logInfo(TAG, "Consumption finished. Purchase: " + purchase + ", IabResult: " + result);

			// As in the purchase listener, a null helper means the activity was destroyed first,
			// and the result is reported as a consume error.
			if (mIabHelper == null) {
				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
			} else if (result.isFailure()) {
				Logger.d("%sConsume flow has been failed = %s", TAG, result.toString());
				requester.logInfo(TAG, String.format("Consume flow has been failed = %s", result.toString()));

				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_CONSUME_ERROR.getErrorCode(), result.toString());
                callback.onCallback(aResult, null);
            } else {
            	//** 승인 인증 진행시작!
            	Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
				
				// After a successful consume, the original JSON is sent for CONSUME verification;
				// the signature is not needed there.
				statusCallback.needsVerificationReceipt(payload, purchase.getOriginalJson());
	        }
		}
	};

	
	// ACTIVITY RESULT
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.v("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// The helper decides whether the result belongs to it, presumably by request code; the
		// return value is only logged, so unmatched results are ignored.
		if (mIabHelper != null) {
			if (mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
				Logger.v(TAG + "onActivityResult handled by IABUtil.");
			} else {
				Logger.v(TAG + "onActivityResult, handleActivityResult is false.");
			}
		}
	}

	// ACTIVITY ON DESTROY
	@Override
	public void onDestroy() {
		Logger.v(TAG + "onDestroy.");
		// After dispose the field is nulled, so late listener callbacks and inProgress see the
		// destroyed state instead of a disposed helper.
		if (mIabHelper != null) {
			mIabHelper.dispose();
			mIabHelper = null;
		}	
	}

	// ACTIVITY RESTART
	@Override
	public void onRestart(){
		
	}

	@Override
	public void onResume(){
		Logger.d(TAG + "onResume()");
	}

	@Override
	public void verifySignature(final Payload aPayload, Object... aArgs) {
		// aArgs[0] is the purchase JSON and aArgs[1] its signature; both are kept final so the
		// server callback can pass them on to the consume step.
		final String receipt = (String) aArgs[0];
		final String signature = (String) aArgs[1];
		Logger.v("%sPurchase is SUCCESS! receipt = %s, Payload = %s", TAG, receipt, aPayload);
		requester.logInfo(TAG, String.format("Purchase is SUCCESS! receipt = %s, Payload = %s", receipt, aPayload));

		JSONObject params = new JSONObject();
		try {
			// Currency and price come from the shared payment object, which both callers fill from
			// SkuDetails before reaching this point.
			params.put("verifyType", VerifyType.PURCHASE);
			params.put("paymentSeq", aPayload.getPaymentSeq());
			params.put("userKey", aPayload.getUserSession().getUserId());
			params.put("userChannel", aPayload.getUserSession().getUserChannel());
			params.put("receipt", receipt);
			params.put("signature", signature);
			params.put("currency", payment.getCurrency());
			params.put("price", payment.getPrice());
		} catch (JSONException e) {
			throw new InAppRuntimeException(e.getMessage());
		}
	
		// A server rejection goes to callback with the server's data. Acceptance moves on to
		// consumption, passing receipt and signature in the order consumePurchase reads them.
		requester.requestVerification(params, new InAppCallback<JsonElement>() {
			public void onCallback(INEResult aResult, JsonElement data) {
				if (!aResult.isSuccess()) {
					callback.onCallback(aResult, data);
				} else {
					// 1. 서버에서 검증이 성공하면 해당 아이템을 소비시킨다.
					statusCallback.needsConsumePurchase(aPayload, receipt, signature);
				}
			}
		});
	}

	@Override
	public void verifyReceipt(final Payload aPayload, Object... aArgs) {
		final String receipt = (String)aArgs[0];
		Logger.v("%sConsumption is SUCCESS! receipt = %s, Payload = %s", TAG, receipt, aPayload);
		requester.logInfo(TAG, String.format("Consumption is SUCCESS! receipt = %s, Payload = %s", receipt, aPayload));

		JSONObject params = new JSONObject();
		try {
			// The CONSUME request sends only identity and receipt; the signature, currency and
			// price are left out.
			params.put("verifyType", VerifyType.CONSUME);
			params.put("paymentSeq", aPayload.getPaymentSeq());
			params.put("userKey", aPayload.getUserSession().getUserId());
			params.put("userChannel", aPayload.getUserSession().getUserChannel());
			params.put("receipt", receipt);
		} catch (JSONException e) {
			throw new InAppRuntimeException(e.getMessage());
		}
	
		requester.requestVerification(params, new InAppCallback<JsonElement>() {
			public void onCallback(INEResult aResult, JsonElement data) {
				if (!aResult.isSuccess()) {
					callback.onCallback(aResult, data);
				} else {
					// 1. 서버에서 검증이 성공하면 소비완료된 아이템 정보를 제거한다.
					JSONObject json = null;
					try {
						// If the server data does not parse as a JSON object, the error is logged
						// and the caller still receives a success result with null data.
						json = new JSONObject(data.toString());
					} catch (JSONException e) {
						Logger.e(e);
					}
					
					// The local purchase log for this paymentSeq is removed before the caller is
					// told of success.
					statusCallback.needsDeletePurchaseLog(aPayload.getPaymentSeq());
					callback.onCallback(aResult, json);
				}
			}
		});
	}

	@Override
	public void queryItemDetails(Activity activity, final JSONArray items, final INECallback callback) {
		// Collects the marketItemId of every entry in items, in order, as the SKU list for the
		// detail query.
		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			String marketItemId = item.optString("marketItemId");
			list.add(marketItemId);
		}

		if (inProgress()) {
			callback.onCallback(new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()), null);
		} else {
			// Results go to the callback parameter, which shadows the field of the same name, so
			// callers of this method are not notified through the purchase flow's callback.
			mIabHelper.queryInventoryAsync(true, list, new QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

					if (!result.isSuccess()) {
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(), result.getMessage());
						callback.onCallback(aResult, null);
					} else {
						JSONArray itemDetails = new JSONArray();
						JSONObject item;
						Long itemSeq;
						String itemName;
						String marketItemId;

						for (int i = 0; i < items.length(); i++) {
							item = items.optJSONObject(i);
							itemSeq = item.optLong("itemSeq");
							itemName = item.optString("itemName");
							marketItemId = item.optString("marketItemId");
							SkuDetails skuDetails = inventory.getSkuDetails(marketItemId);

							// Items the store does not know are dropped silently. For example,
							// three input items with one unknown SKU give a two-element
							// itemDetails array.
							if (skuDetails != null) {
								long priceMicros = skuDetails.getPriceMicros();
								String currency = skuDetails.getCurrency();
								JSONObject each = new JSONObject();
								try {
									each.put("itemSeq", itemSeq);
									each.put("itemName", itemName);
									each.put("marketItemId", marketItemId);
									each.put("price", getPrice(priceMicros));
									each.put("currency", currency);
								} catch (JSONException e) {
									throw new InAppRuntimeException(e.getMessage());
								}
								itemDetails.put(each);
							}
						}

						// Output entries keep the input order and echo itemSeq, itemName and
						// marketItemId, plus price in units and the currency.
						callback.onCallback(new InAppResult(true, 0, "success"), itemDetails);
					}
				}
			});
		}
	}

	@Override
	public void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement queryItemsResult) {
		List<String> marketItemIdList = new ArrayList<String>();
		try {
			// Expects a JSON object with an "itemList" array. A parse error is only logged,
			// leaving the SKU list empty or partial, and the query still runs.
			JSONArray items = (new JSONObject(queryItemsResult.toString())).getJSONArray("itemList");
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				marketItemIdList.add(item.optString("marketItemId"));
			}
		} catch (JSONException e) {
			Logger.e(e);
		}

		// Both the in-progress error and the later results go to the callback parameter, which
		// shadows the field.
		if (inProgress()) {
			callback.onCallback(new InAppResult(InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getErrorCode(), InAppExceptionType.INAPP_IN_PROGRESS_ERROR.getMessage()), null);
		} else {
			mIabHelper.queryInventoryAsync(true, marketItemIdList, new QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
					if (!result.isSuccess() || inventory == null) {
						callback.onCallback(new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(), InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage()), null);
					} else {
						try {
							// PURCHASE entries for this user's unconsumed store purchases come
							// first, then CONSUME entries for locally logged consumptions; both
							// are sent in one batch.
							final JSONArray unConsumeList = getUnConsumePurchases(inventory);
							JSONArray consumeList = getConsumePurchasesNeededVerifyReceipt(inventory);
							JSONArray targets = JsonHelper.concat(unConsumeList, consumeList);

							// With nothing to verify, the caller still receives the standard
							// result object, with empty success and fail lists.
							if (targets.length() == 0) {
								final JSONObject toReturnResult = new JSONObject();
								setResultForProcessesIncompletePurchases(toReturnResult, new ArrayList<JSONObject>(), new ArrayList<JSONObject>());
								callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
							} else {
								// The server's answer is an array with one entry per target, each
								// carrying a code, paymentSeq and a consumeNecessity flag that
								// classifyList reads.
								requester.requestMultipleVerification(targets, new InAppCallback<JsonElement>() {
									public void onCallback(INEResult aResult, JsonElement data) {
										if (!aResult.isSuccess()) {
											callback.onCallback(aResult, data);
										} else {
											try {
												JSONArray responseList = new JSONArray(data.toString());
												// The JSONObject returned by classifyList holds Java
												// lists rather than JSON arrays, which is why the
												// next lines cast them back.
												JSONObject classifiedObject = classifyList(responseList, unConsumeList, inventory);

												final List<JSONObject> successList = (List<JSONObject>) classifiedObject.get("successList");
												final List<JSONObject> failList = (List<JSONObject>) classifiedObject.get("failList");
												final List<Purchase> needsConsumeList = (List<Purchase>) classifiedObject.get("needsConsumeList");
												final JSONObject toReturnResult = new JSONObject();

												// Logs are deleted for every server-accepted entry
												// at this point, before any consumption result is
												// known.
												deletePurchaseLog(successList);

												// If no accepted purchase still needs consuming, the
												// result is returned at once; otherwise it waits for
												// the consume batch below.
												if (needsConsumeList.isEmpty()) {
													setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
													callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
												} else {
													activity.runOnUiThread(new Runnable() {
														public void run() {
															// Consumption runs as one batch on the UI thread,
															// and the final result is reported from its
															// completion listener.
															mIabHelper.consumeAsync(needsConsumeList, new IabHelper.OnConsumeMultiFinishedListener() {
																public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
																	// purchases.get(i) and results.get(i) are paired by
																	// index. Each failed consume is matched back to
																	// successList by the paymentSeq in its decoded
																	// payload.
																	for (int i = 0; i < purchases.size(); i++) {
																		Payload payload = getPayloadByEncodedValue(purchases.get(i).getDeveloperPayload());
																		try {
																			if (results.get(i).isFailure()) {
																				// A failed consume moves the entry from successList
																				// to failList; if no entry with that paymentSeq is
																				// found, the lists stay unchanged.
																				JSONObject each = pickOutByPaymentSeq(successList, payload.getPaymentSeq());
																				if (each != null) {
																					successList.remove(each);
																					failList.add(each);
																				}
																			}
																		} catch (JSONException e) {
																			throw new InAppRuntimeException(e.getMessage());
																		}
																	}

																	setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
																	callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
																}
															});
														}
													});
												}
											} catch (JSONException e) {
												throw new InAppRuntimeException(e.getMessage());
											}
										}
									}
								});
							}
						} catch (JSONException e) {
							throw new InAppRuntimeException(e.getMessage());
						}
					}
				}
			});
		}
	}

	private JSONArray getUnConsumePurchases(Inventory inventory) throws JSONException {
		JSONArray verifyInfoList = new JSONArray();
		// Only purchases whose payload session has the same channel (compared with ==) and the
		// same user id as the active session are included; purchases made under other sessions are
		// skipped.
		UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

		List<Purchase> unConsumeList = inventory.getAllPurchases();
		for (Purchase purchase : unConsumeList) {
			JSONObject verifyInfo = new JSONObject();
			Payload payload = getPayloadByEncodedValue(purchase.getDeveloperPayload());
			SkuDetails itemDetails = inventory.getSkuDetails(purchase.getSku());

			if (payload.getUserSession() != null
				&& userSession.getUserChannel() == payload.getUserSession().getUserChannel()
				&& userSession.getUserId().equals(payload.getUserSession().getUserId())) {

				verifyInfo.put("verifyType", VerifyType.PURCHASE);
				verifyInfo.put("paymentSeq", payload.getPaymentSeq());
				verifyInfo.put("userChannel", userSession.getUserChannel());
				verifyInfo.put("userKey", userSession.getUserId());
				verifyInfo.put("receipt", purchase.getOriginalJson());
				verifyInfo.put("signature", purchase.getSignature());
				verifyInfo.put("currency", itemDetails.getCurrency());
				verifyInfo.put("price", getPrice(itemDetails.getPriceMicros()));
				verifyInfoList.put(verifyInfo);
			}
		}
		return verifyInfoList;
	}

	private JSONArray getConsumePurchasesNeededVerifyReceipt(Inventory inventory) throws JSONException {
		PurchaseLogDaoHelper daoHelper = PurchaseLogDaoHelperFactory.createInstance();
		JSONArray verifyInfoList = new JSONArray();
		UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();

		// Reads the local log records with status CONSUMED for the active session; each one
		// becomes a CONSUME entry with receipt, signature and store pricing.
		List<PurchaseLog> consumeList = daoHelper.getListBy(PurchaseStatus.CONSUMED, userSession);

		for (PurchaseLog purchase : consumeList) {
			JSONObject verifyInfo = new JSONObject();
			// Pricing is looked up in the inventory by the logged marketItemId, so that SKU has to
			// be among those queried.
			SkuDetails itemDetails = inventory.getSkuDetails(purchase.getMarketItemId());
			verifyInfo.put("verifyType", VerifyType.CONSUME);
			verifyInfo.put("paymentSeq", purchase.getPaymentSeq());
			verifyInfo.put("userChannel", userSession.getUserChannel());
			verifyInfo.put("userKey", userSession.getUserId());
			verifyInfo.put("receipt", purchase.getReceipt());
			verifyInfo.put("signature", purchase.getSignature());
			verifyInfo.put("currency", itemDetails.getCurrency());
			verifyInfo.put("price", getPrice(itemDetails.getPriceMicros()));
			verifyInfoList.put(verifyInfo);
		}
		return verifyInfoList;
	}

	private JSONObject classifyList(JSONArray responseList, JSONArray unConsumeList, Inventory inventory) throws JSONException {
		List<Purchase> needsConsumeList = new ArrayList<Purchase>();
		List<JSONObject> successList = new ArrayList<JSONObject>();
		List<JSONObject> failList = new ArrayList<JSONObject>();

		for (int i = 0; i < responseList.length(); i++) {
			JSONObject each = (JSONObject) responseList.get(i);
			// optString returns an empty string when "code" is absent, so such an entry counts as
			// a success.
			String code = each.optString("code");
			boolean isNeedConsume = each.optBoolean("consumeNecessity");
			String paymentSeq = each.getString("paymentSeq");
			SkuDetails skuDetails = inventory.getSkuDetails(each.optString("marketItemId"));

			JSONObject returnItem = new JSONObject();
			returnItem.put("paymentSeq", paymentSeq);
			returnItem.put("purchaseToken", each.opt("purchaseToken"));
			returnItem.put("itemSeq", each.opt("itemSeq"));
			returnItem.put("marketItemId", each.opt("marketItemId"));
			returnItem.put("currency", (skuDetails == null) ? null : skuDetails.getCurrency());
			returnItem.put("price", skuDetails == null ? null : getPrice(skuDetails.getPriceMicros()));

			// The code "2110" is the only value routed to failList; every other code is treated as
			// accepted.
			if (!code.equals("2110")) {
				JSONObject purchaseInfo;
				if (isNeedConsume) {
					purchaseInfo = pickOutByPaymentSeq(unConsumeList, paymentSeq);
					// Accepted entries flagged consumeNecessity get their Purchase rebuilt from
					// the receipt and signature of the matching unconsumed target with the same
					// paymentSeq.
					Purchase purchase = new Purchase("inapp", purchaseInfo.getString("receipt"), purchaseInfo.getString("signature"));
					needsConsumeList.add(purchase);
				}
				successList.add(returnItem);
			} else {
				failList.add(returnItem);
			}
		}

		// All three lists are stored as plain Java objects, and processesIncompletePurchases casts
		// them back by key.
		JSONObject result = new JSONObject();
		result.put("successList", successList);
		result.put("failList", failList);
		result.put("needsConsumeList", needsConsumeList);
		return result;
	}

	/**
	 * @return true : 비동기 요청 중이거나 헬퍼가 없을 때
	 */
	private boolean inProgress(){
		// The helper is polled up to four times, sleeping 500 ms after each busy check, so a
		// helper that stays busy returns true after about two seconds.
		final int LOOPING_COUNT = 4;
		
		if(mIabHelper != null) {
			boolean isBusy = false;
			for(int i = 0 ; i < LOOPING_COUNT ; i++) {
				if(!mIabHelper.isAsyncInProgress()) {
					isBusy = false;
					break;
				}
				isBusy = true;
				try {
					// The wait blocks the calling thread; an interrupt is only logged, and polling
					// continues.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Logger.e(e);
				}
			}
			return isBusy;
		} else {
			// With no helper at all, the method reports busy, so callers return the in-progress
			// error instead of dereferencing null.
			return true;
		}
	}

	private Float getPrice(long priceMicros) {
		BigDecimal number = new BigDecimal(priceMicros);
		// Dividing by 10^6 always terminates, so the exact divide gives e.g. 1990000 micros as
		// 1.99 before the narrowing to float.
		BigDecimal price = number.divide(DEVIDE_PRICE_MICRO_VALUE);
		return price.floatValue();
	}

	private JSONObject pickOutByPaymentSeq(List<JSONObject> list, String paymentSeq) throws JSONException {
		JSONObject object;
		for (int i = 0; i < list.size(); i++) {
			object = (JSONObject) list.get(i);
			String currentPaymentSeq = object.optString("paymentSeq");
			// optString turns a missing paymentSeq into an empty string and a numeric one into its
			// text, so matching is by string form. The first match wins, and null is returned when
			// none matches.
			if (currentPaymentSeq.equals(paymentSeq)) {
				return object;
			}
		}
		return null;
	}
}
