/*
 * Drives the in-app purchase flows: each entry point records the activity, the callback and a
 * fresh Payment under a class-wide lock. It then either asks the requester for server data or
 * calls initializeInappHelper(). requestPurchase first reserves a payment on the server and copies
 * its paymentSeq and market ids into payment before calling initializeInappHelper(). The query and
 * API-init entry points instead store an apiCallback that fetches item data through the requester.
 * Server JSON arrives as a Gson JsonElement and is reparsed into org.json objects before it
 * reaches the caller's INECallback.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.util.CodecUtils;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 인앱 결제 수행 클래스
 */
public abstract class AbstractInAppPurchase implements IPurchase, InAppPurchaseHandler, InAppPurchaseAPIHandler {
	public static final String TAG = "[InAppPurchase]";
	/**
	 * Static, so one lock guards the shared fields of every instance; each storing entry point
	 * assigns activity, callback, payment and purchaseInInitialize inside it.
	 */
	private static final Object LOCK = new Object();
	public static final boolean DEFAULT_DUPLICATED_ITEM_SKIP_STATUS = false;
	public static final int FAIL_CONNECTION_SERVER_CODE = 2110;
	
	protected Activity activity;
	protected INECallback callback;
	/**
	 * Assigned by queryItems, queryTCConsoleItems and initializeForApi before
	 * initializeInappHelper() runs; requestPurchase leaves it as it was.
	 */
	protected INECallback apiCallback;
	protected Payment payment;
	/**
	 * True only after requestPurchase; queryItems, queryTCConsoleItems and initializeForApi set it
	 * false.
	 */
	protected boolean purchaseInInitialize;
	protected InAppPurchaseStatusCallback statusCallback;
	protected AbstractInAppRequester requester;

	public AbstractInAppPurchase(AbstractInAppRequester requester) {
		this.requester = requester;
	}

    /**
     * 구매 요청을 수행한다.
     * @param mActivity Context
     * @param aItem 구매요청 아이템
     * @param mCallback Callback
     */
	@Override
	public void requestPurchase(final Activity mActivity, final INEItem aItem, final INECallback mCallback) {
		Logger.d("[InAppPurchase]requestPurchase(), item = %s ", aItem);
		synchronized (LOCK) {
		    activity = mActivity;
		    callback = mCallback;
		    // A new Payment per call discards the paymentSeq and market ids of any earlier flow.
		    payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
			purchaseInInitialize = true;
		}
		// Unregistered users get AUTHORIZATION_ERROR through the callback at once, and no
		// reservation is sent.
		if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {	//사용자 인증 실패
			final InAppResult aResult = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), 
					InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
			callback.onCallback(aResult, null);
		} else {
			// The reservation request is started on the UI thread of the given activity.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					requester.requestReservation(aItem, new InAppCallback<JsonElement>() {
						@Override
						public void onCallback(final INEResult result, final JsonElement callbackData) {
							// A failed reservation is passed on unchanged, and
							// initializeInappHelper() is not reached.
							if (!result.isSuccess()) {
								mCallback.onCallback(result, callbackData);
							} else {
								String paymentSeq = "";
								String marketItemId = null;
								String marketAppId = null;
								JsonObject response = (JsonObject) callbackData;
								// paymentSeq is read without a has() check, so the reservation
								// response must carry it; the two market ids stay null when their
								// keys are absent.
								paymentSeq = response.get(AbstractInAppRequester.PAYMENT_SEQ_KEY).getAsString();
								if (response.has(AbstractInAppRequester.MARKET_ITEM_KEY)) {
									marketItemId = response.get(AbstractInAppRequester.MARKET_ITEM_KEY).getAsString();
								}
								if (response.has(AbstractInAppRequester.MARKET_APP_KEY)) {
									marketAppId = response.get(AbstractInAppRequester.MARKET_APP_KEY).getAsString();
								}
								// The ids are set before initializeInappHelper() under the same
								// lock, so that call sees this reservation's values.
								synchronized (LOCK) {
	    							payment.setPaymentSeq(paymentSeq);
	    							payment.setMarketItemId(marketItemId);
	    							payment.setMarketAppId(marketAppId);
									initializeInappHelper();
	    						}
							}
						}
					});
					
				}
			});
		}
	}

    /**
     * 미완료된 구매내역을 조회한다.
     * @param mActivity Context
     * @param mCallback Callback
     */
	@Override
	public final void queryIncompletePurchases(final Activity mActivity, final INECallback mCallback) {
		// Same registration check as requestPurchase; this method stores nothing in the shared
		// fields.
		if (!InAppConfigurationManager.getInstance().isRegisteredUser()) {	//사용자 인증 실패
			InAppResult aResult = new InAppResult(InAppExceptionType.AUTHORIZATION_ERROR.getErrorCode(), 
					InAppExceptionType.AUTHORIZATION_ERROR.getMessage());
			mCallback.onCallback(aResult, null);
		} else {
			final long appId = InAppConfigurationManager.getInstance().getAppId();
			final String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();
			// The non-active flag is kept per appId and userId through the DAO helper.
			boolean isNonActive = ActiveSearchUnconsumeDaoHelperFactory.createInstance().isNonActive(appId, userId);
			
			if(isNonActive) {
				//비활성 사용자는 서버 조회 없이 빈 목록을 전달
				mCallback.onCallback(new InAppResult(true, AbstractInAppRequester.DEFAULT_SUCCESS_CODE, "success"), new JSONArray());
			} else {
				// Only users not flagged as non-active reach the server.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						requester.queryIncompletedPurchases(new InAppCallback<JsonElement>() {
							@Override
							public void onCallback(final INEResult result, JsonElement callbackData) {
								if (!result.isSuccess()) {
									mCallback.onCallback(result, callbackData);
								} else {
									// Example: a success with body [] yields an empty array and
									// marks the user non-active, so later calls for the same appId
									// and userId answer without the server.
									JSONArray itemContainer = new JSONArray();
									try {
										// If parsing throws, the assignment never happens, so
										// itemContainer keeps the empty array created above and
										// the caller still gets the server's success result with
										// it.
										itemContainer = new JSONArray(callbackData.toString());
										if(itemContainer.length() == 0) {
											//미완료 구매내역이 없으면 비활성 상태로 기록
											ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateNonActive(appId, userId);
										}
									} catch (JSONException e) {
										Logger.e(e);
									}
									mCallback.onCallback(result, itemContainer);
								}
							}
						});
					}
				});
			}
		}
	}

    /**
     * 미완료된 구매내역을 서버로 확인요청하여 완료시킨다.
     * @param activity Activity
     * @param mCallback Callback
     * @param inCallbackData 미완료된 구매내역
     */
	@Override
	public abstract void processesIncompletePurchases(Activity activity, INECallback mCallback, JsonElement inCallbackData);
	
	/**
	 * 서버에서 Item 정보 조회
	 * @param mActivity
	 * @param mCallback
	 */
	@Override
	public final void queryItems(final Activity mActivity, final INECallback mCallback) {
		synchronized (LOCK) {
		    activity = mActivity;
			purchaseInInitialize = false;
		    payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
		    callback = mCallback;
		    // Captured so the nested callbacks can reach this instance's payment field.
		    final AbstractInAppPurchase purchase = this;
			apiCallback = new INECallback() {
				
				@Override
				public void onCallback(INEResult result, Object inCallbackData) {
					// A failure reported to apiCallback ends the flow before any item query.
					if (!result.isSuccess()) {
						mCallback.onCallback(result, inCallbackData);
					} else {
						requester.queryItems(new InAppCallback<JsonElement>() {
							@Override
							public void onCallback(INEResult result, JsonElement callbackData) {
								if (!result.isSuccess()) {
									mCallback.onCallback(result, callbackData);
								} else {
									JSONArray items = null;
									String marketAppId = null;
									try {
										// The response must be an object with an itemList array
										// and a marketAppId string; whatever was not read before a
										// JSONException stays null and is still passed on.
										JSONObject itemContainer = new JSONObject(callbackData.toString());
										items = itemContainer.getJSONArray("itemList");
										marketAppId = itemContainer.getString(AbstractInAppRequester.MARKET_APP_KEY);
									} catch (JSONException e) {
										Logger.e(e);
									}
									purchase.payment.setMarketAppId(marketAppId);
									// mCallback is handed on to queryItemDetails together with the
									// parsed items.
									purchase.queryItemDetails(mActivity, items, mCallback);
								}
							}
						});
					}
				}
			}; 
			// Called with the lock still held, after apiCallback is assigned.
			initializeInappHelper();
		}
	}
	
	/**
	 * TC Console 에서 Item 정보 조회
	 * @param mActivity
	 * @param mCallback
	 */
	@Override
	public final void queryTCConsoleItems(final Activity mActivity, final INECallback mCallback) {
		synchronized (LOCK) {
		    activity = mActivity;
			purchaseInInitialize = false;
		    payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
		    callback = mCallback;
			apiCallback = new INECallback() {
				
				@Override
				public void onCallback(INEResult result, Object inCallbackData) {
					if (!result.isSuccess()) {
						mCallback.onCallback(result, inCallbackData);
					} else {
						requester.queryTCConsoleItems(new InAppCallback<JsonElement>() {
							@Override
							public void onCallback(INEResult result, JsonElement callbackData) {
								if (!result.isSuccess()) {
									mCallback.onCallback(result, callbackData);
								} else {
									JSONArray items = null;
									try {
										JSONObject itemContainer = new JSONObject(callbackData.toString());
										items = itemContainer.getJSONArray("itemList");
									} catch (JSONException e) {
										Logger.e(e);
									}
									// Success is reported with a new InAppResult carrying
									// DEFAULT_SUCCESS_CODE rather than the server's result.
									// marketAppId is not copied into payment here. items is null
									// if parsing failed.
									mCallback.onCallback(new InAppResult(true, AbstractInAppRequester.DEFAULT_SUCCESS_CODE, "success"), items);
								}
							}
						});
					}
				}
			}; 
			initializeInappHelper();
		}
	}

	/**
     * TOAST API용 구매 Library 초기화
	 * @param activity         구매를 수행하는 Activity
	 * @param mCallback        콜백
	 */
	public void initializeForApi(final Activity activity, final INECallback mCallback) {
		synchronized (LOCK) {
			this.activity = activity;
			purchaseInInitialize = false;
			payment = new Payment(InAppConfigurationManager.getInstance().getAppId());
			callback = mCallback;
			final AbstractInAppPurchase purchase = this;
			apiCallback = new INECallback() {
				
				@Override
				public void onCallback(final INEResult result, final Object callbackData) {
					// This apiCallback ignores the result it is given and always queries items.
					requester.queryItems(new InAppCallback<JsonElement>() {
						@Override
						public void onCallback(final INEResult result, final JsonElement callbackData) {
							if (!result.isSuccess()) {
								// Reports through the callback field, not through the mCallback
								// argument.
								callback.onCallback(result, callbackData);
							} else {
								String marketAppId = null;
								try {
									marketAppId = new JSONObject(callbackData.toString()).getString(AbstractInAppRequester.MARKET_APP_KEY);
								} catch (JSONException e) {
									Logger.e(e);
								}
								// The whole server response is returned; only marketAppId is kept
								// in payment, and it is null if it could not be read.
								purchase.payment.setMarketAppId(marketAppId);
								callback.onCallback(result, callbackData);
							}
						}
					});
				}
			};
			initializeInappHelper();
		}
	}
	
	/**
	 * Serialises the payload to JSON with Gson, then Base64-encodes it; getPayloadByEncodedValue
	 * reverses both steps.
	 */
	protected String getEncodedPayloadString(Payload payload) {
		Gson gson = new GsonBuilder().create();
		return CodecUtils.encodeBase64(gson.toJson(payload));
	}
	
	protected Payload getPayloadByEncodedValue(String encodedPayload) {
		String payload = CodecUtils.decodeBase64(encodedPayload);
		Gson gson = new GsonBuilder().create();
		return gson.fromJson(payload, Payload.class);
	}

	/**
	 * A linear scan returns the first element whose paymentSeq equals the argument. It returns
	 * null when none matches or when paymentSeq is null. Each element must be a JSONObject, or the
	 * cast throws.
	 */
	protected JSONObject pickOutByPaymentSeq(JSONArray jsonArray, String paymentSeq) throws JSONException {
		JSONObject retObject = null;
		
		for(int i=0; i < jsonArray.length(); i++) {
			JSONObject tmpObject = (JSONObject) jsonArray.get(i);
			String currentPaymentSeq = tmpObject.optString("paymentSeq");
			if(currentPaymentSeq.equals(paymentSeq)) {
				retObject = tmpObject;
				break;
			}
		}
		
		return retObject;
	}
	
	/**
	 * ProcessesIncompletePurchases 서비스 결과를 전달할때 사용하며 response에 successList, failList json Array를 생성한다.<br/>
	 * @param toReturnResult successList, failList를 포함하는 Top level Object
	 * @param successList 인증/소비를 성공한 List
	 * @param failList 인증/소비를 실패한 List
	 */
	protected void setResultForProcessesIncompletePurchases(JSONObject toReturnResult, List<JSONObject> successList, List<JSONObject> failList) {
    	// JSON errors surface as an InAppRuntimeException that carries only the message.
    	try {
			toReturnResult.put("successList", JsonHelper.toJSONArray(successList));
			toReturnResult.put("failList", JsonHelper.toJSONArray(failList));
		} catch (JSONException e) {
			throw new InAppRuntimeException(e.getMessage());
		}
    }
	
	/**
	 * 구매로그를 삭제한다.<br/>
	 * @param list 구매로그를 담은 JsonObject List
	 * @throws JSONException
	 */
	protected void deletePurchaseLog(List<JSONObject> list) throws JSONException {
	   	// Deletes one log entry per paymentSeq in list order; an element without paymentSeq makes
	   	// getString throw, and the entries before it stay deleted.
	   	final PurchaseLogDaoHelper helper = PurchaseLogDaoHelperFactory.createInstance();
	   	
	   	for(JSONObject target : list) {
	   		helper.delete(target.getString("paymentSeq"));
	   	}
	}
	
	/**
	 * Package-private access to the requester given to the constructor.
	 */
	AbstractInAppRequester getRequester() {
		return requester;
	}
}
