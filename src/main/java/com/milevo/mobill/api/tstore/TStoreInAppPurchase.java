/*
 * Runs in-app purchases through the IapPlugin store plugin. initializeInappHelper creates the
 * plugin on the UI thread, and every later request goes through it with an
 * IapPlugin.RequestCallback. Each purchase step hands control back through statusCallback.
 * queryInventory either resumes a purchase kept in the local purchase log or asks for
 * launchPurchaseFlow, and the chain then runs verifySignature, consumePurchase and verifyReceipt,
 * which sends the receipt to the server through requester and deletes the log on success. Store or
 * server failures go to callback as an InAppResult error, which ends the chain. The inherited
 * payment field supplies the app and item ids to every step, and queryInventory may replace it
 * with a payment read from the log.
 */
package com.milevo.mobill.api.tstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.common.INEResult;
import com.milevo.mobill.api.core.AbstractInAppPurchase;
import com.milevo.mobill.api.core.AbstractInAppRequester;
import com.milevo.mobill.api.core.InAppCallback;
import com.milevo.mobill.api.core.InAppConfigurationManager;
import com.milevo.mobill.api.core.InAppResult;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.api.exception.InAppRuntimeException;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.Payment;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.api.model.UserSession;
import com.milevo.mobill.api.tstore.helper.ApplicationInfo;
import com.milevo.mobill.api.tstore.helper.CommandBuilder;
import com.milevo.mobill.api.tstore.model.Product;
import com.milevo.mobill.api.tstore.model.Receipt;
import com.milevo.mobill.api.tstore.model.Response;
import com.milevo.mobill.api.tstore.model.Result;
import com.milevo.mobill.util.JsonHelper;
import com.milevo.mobill.util.Logger;
import com.milevo.mobill.util.ObjectUtils;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TStoreInAppPurchase extends AbstractInAppPurchase {

	private static final String TAG = "[TStoreInAppPurchase]";
	private static final String DEFAULT_CURRENCY = "KRW";
	/**
	 * Number of arguments verifySignature expects: a receipt string followed by a payment string,
	 * which verifyReceipt later parses with Gson.
	 */
	private static final int VALID_PARAMETER_SIZE = 2;

	/**
	 * Action name passed to CommandBuilder.changeProductProperties when a purchased item is
	 * consumed in the store.
	 */
	private static final String CHANGE_PRODUCT_STATUS_ACTION = "subtract_points";
	/**
	 * Product status that marks an item as not yet used; queryInventory treats such an item as a
	 * purchase to resume.
	 */
	private static final String ITEM_NOT_USED_STATUS = "PH00";
	private static final String SUCCESS_CONSUME_STATUS = "SP00";
	/**
	 * Result code compared with store command responses; any other code is reported as an error
	 * with the store's message.
	 */
	private static final String SUCCESS_CODE = "0000";
	/**
	 * Result code from sendPaymentRequest that is mapped to InAppExceptionType.USER_CANCEL instead
	 * of being read as a purchase.
	 */
	private static final String USER_CANCELED_CODE = "9100";

	/**
	 * Manifest meta-data key whose value picks the plugin mode in getPluginMode.
	 */
	private static final String PLUGIN_MODE_META_DATA_KEY = "iap:plugin_mode";
	private static final String DEV_MODE = "development";
	private static final String RELEASE_MODE = "release";

	/**
	 * Set only inside initializeInappHelper and dereferenced by every request method, so those
	 * methods must run after initialization has finished on the UI thread; onDestroy exits it if
	 * it was created.
	 */
	private IapPlugin mIapPlugin;

	public TStoreInAppPurchase(AbstractInAppRequester requester) {
		super(requester);
	}
	
	/**
	 * Only the exact value "development" selects development mode; a missing key, a different case
	 * such as "Development" or any other text falls back to release mode.
	 */
	private String getPluginMode()
	{
		String pluginMode = ApplicationInfo.getConfigurationsValue(activity, PLUGIN_MODE_META_DATA_KEY);
		if(pluginMode != null && pluginMode.equals(DEV_MODE))
			return DEV_MODE;
		else 
			return RELEASE_MODE;
		
	}

	/**
	 * Creates the plugin on the UI thread, so it returns before mIapPlugin is set; callers learn
	 * the outcome from one of three callbacks instead.
	 */
	@Override
	public void initializeInappHelper() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mIapPlugin = IapPlugin.getPlugin(activity, getPluginMode());
				// A null plugin is reported through callback as an initialization error, and no
				// purchase step can run after it.
				if(mIapPlugin == null)
				{
					final InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"TStore Plugin has been not initialized.");
					callback.onCallback(aResult,null);
				} else if (purchaseInInitialize) {
					statusCallback.onInitializeInappHelper();
				} else {
					if(apiCallback != null)
					{
						apiCallback.onCallback(new InAppResult(true, 0, "success"), null);
					}
				}

			}			
		});

	}

	/**
	 * Asks the store for the purchase history of the current app and item to decide whether a
	 * purchase is still unconsumed.
	 */
	@Override
	public void queryInventory() {
		CommandBuilder mBuilder = new CommandBuilder();
		final String params = mBuilder.requestPurchaseHistory(payment.getMarketAppId(), payment.getMarketItemId());
		Bundle mRequest = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				// A null response or one with no content is reported as an error, the same as a
				// null return from sendCommandRequest.
				if(data != null && data.getContentLength() > 0L)
				{
					Logger.i("[TStoreInAppPurchase]sendCommandRequest[request_purchase_history], onResponse = %s", data.getContentToString());
					requester.logInfo(TAG,String.format("sendCommandRequest[request_purchase_history], onResponse = %s", data.getContentToString()));
					Response response = new GsonBuilder().create().fromJson(data.getContentToString(), Response.class);
					Result mResult = response.getResult();
					if(!SUCCESS_CODE.equals(mResult.getCode()))
					{
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),mResult.getMessage());
						callback.onCallback(aResult,null);
					} else {
						List<Product> products = mResult.getProducts();
						// This call can replace the payment field with the payment stored in the
						// purchase log, so the Payload and payment.toString() below use the logged
						// payment when a receipt is found.
						Receipt receipt = getUncosumedProductReceipt(products);
						// With a stored receipt the purchase skips the store payment and goes
						// straight to verifySignature; with none, statusCallback is asked to
						// launch the purchase flow.
						if (!ObjectUtils.isEmpty(receipt)) {
							Payload mPayload = new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession());
							verifySignature(mPayload, receipt.toString(), payment.toString());
						} else {
							statusCallback.needsLaunchPurchaseFlow(new Payload(payment.getPaymentSeq(), InAppConfigurationManager.getInstance().getUserSession()));
						}
					}
					
				} else {
					InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
					callback.onCallback(aResult,null);
				}
			}

			@Override
			public void onError(String requestId, String code, String message) {
				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),message);
				callback.onCallback(aResult,null);									
			}
		});
		// sendCommandRequest returns null when the request could not be sent, and the callback
		// methods above are then not the path that reports the failure.
		if(mRequest == null)
		{
			InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
			callback.onCallback(aResult,null);			
		}
	}

	/**
	 * Returns the logged receipt for the current item when the store lists that item with
	 * ITEM_NOT_USED_STATUS and the local log holds entries for it; otherwise returns null.
	 */
	private Receipt getUncosumedProductReceipt(List<Product> products) {
		Receipt receipt = null;
		// Empty store products or an empty log both give null, which queryInventory reads as no
		// purchase to resume.
		if(!ObjectUtils.isEmpty(products)) {
			PurchaseLogDaoHelper helper = PurchaseLogDaoHelperFactory.createInstance();
			List<PurchaseLog> purchaseLogs = helper.getAll(payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
			if (!ObjectUtils.isEmpty(purchaseLogs)) {
				requester.logInfo(TAG,String.format("products = %s", products));
				for(Product product : products) {
					Logger.i("[TStoreInAppPurchase]Product Id = %s, Status = %s",product.getId(), product.getStatus().getCode() );
					// Only a product whose id equals the current market item id and whose status
					// equals ITEM_NOT_USED_STATUS counts; the loop stops at the first such
					// product.
					if(product.getId().equals(payment.getMarketItemId()) && ITEM_NOT_USED_STATUS.equals(product.getStatus().getCode()))
					{
						// The first log entry supplies the receipt, and its signature field is
						// parsed as a Payment, so the stored signature must hold a Payment in JSON
						// form.
						PurchaseLog purchase = purchaseLogs.get(0);
						receipt = new Gson().fromJson(purchase.getReceipt(), Receipt.class);
						com.milevo.mobill.api.model.Payment mPayment = new Gson().fromJson(purchase.getSignature(), com.milevo.mobill.api.model.Payment.class);
						// Overwrites the shared payment field, so every later step of this
						// purchase uses the logged payment's ids and paymentSeq.
						payment = mPayment;
						Logger.i("[TStoreInAppPurchase]getUncosumedProductReceipt, receipt = %s, payment = %s",receipt.toString(), payment.toString());
						requester.logInfo(TAG,String.format("getUncosumedProductReceipt, receipt = %s, payment = %s",receipt.toString(), payment.toString()));
						break;
					}
				}
			} else {
				Logger.i("[TStoreInAppPurchase]hasUnconsumedProduct, Purchase Log is null.");
				requester.logInfo(TAG,"hasUnconsumedProduct, Purchase Log is null.");
			}
		}
		return receipt;
	}

	/**
	 * Starts the store payment for the current item and, on success, passes a receipt built from
	 * the response to needsVerificationSignature.
	 */
	@Override
	public void launchPurchaseFlow(final Payload payload) {

		// The payment's paymentSeq goes to the store with the request; the two null arguments are
		// passed to the plugin as they are.
		Bundle mRequest = mIapPlugin.sendPaymentRequest(payment.getMarketAppId(), payment.getMarketItemId(), null, payment.getPaymentSeq(), null, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				if(data != null && data.getContentLength() > 0L)
				{
					com.milevo.mobill.api.tstore.model.Response response = new GsonBuilder().create().fromJson(data.getContentToString(), com.milevo.mobill.api.tstore.model.Response.class);
					Logger.i("[TStoreInAppPurchase]sendPaymentRequest.onResponse = %s",response);
					requester.logInfo(TAG,String.format("sendPaymentRequest.onResponse = %s",response));
					com.milevo.mobill.api.tstore.model.Result mResult = response.getResult();
					// Any code other than USER_CANCELED_CODE is handled by the product check
					// below, without comparing it to SUCCESS_CODE.
					if(mResult.getCode().equals(USER_CANCELED_CODE))
					{
						InAppResult aResult = new InAppResult(InAppExceptionType.USER_CANCEL.getErrorCode(),InAppExceptionType.USER_CANCEL.getMessage());
						callback.onCallback(aResult, null);
					} else {
						List<Product> products = mResult.getProducts();
						if(ObjectUtils.isEmpty(products))
						{
							InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"sendPaymentRequest, Products is empty.");
							callback.onCallback(aResult,null);                    
						} else {
							// Only the first returned product is used; its price is cast to float
							// and the currency is always set to DEFAULT_CURRENCY before the
							// payment is serialized.
							Product product = products.get(0);
							payment.setCurrency(DEFAULT_CURRENCY);
							payment.setPrice((float) product.getPrice());
							Receipt receipt = new Receipt();
							receipt.setTransactionId(mResult.getTransactionId());
							receipt.setSigndata(mResult.getReceipt());
							// The receipt holds the store transaction id and the signed receipt
							// data from the result; both objects go on as strings, in the order
							// verifyReceipt expects.
							statusCallback.needsVerificationSignature(payload, receipt.toString(), payment.toString());
						}                  
					}
				} else {
					InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"sendPaymentRequest, Response is null.");

					callback.onCallback(aResult,null);
				}
			}

			@Override
			public void onError(String requestId, String errcode, String message) {
				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),message);
				callback.onCallback(aResult,null);						
			}
		});
		if(mRequest == null)
		{
			InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"Response is null.");
			callback.onCallback(aResult,null);				
		}
	}

	/**
	 * Checks only the argument count; with exactly two arguments it forwards them unchanged to
	 * needsConsumePurchase, otherwise it reports an invalid-parameter error.
	 */
	@Override
	public void verifySignature(Payload payload, Object... args) {
		if (args.length != VALID_PARAMETER_SIZE)
		{
			InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"Parameters is invalid.");
			callback.onCallback(aResult,null);
		} else {
			statusCallback.needsConsumePurchase(payload, args);
		}
	}

	/**
	 * Consumes the current item in the store and, on success, forwards payload and args unchanged
	 * to needsVerificationReceipt.
	 */
	@Override
	public void consumePurchase(final Payload payload, final Object... args) {
		CommandBuilder mBuilder = new CommandBuilder();
		// Builds the change command for payment's market item id, so this relies on payment still
		// naming the item being consumed.
		final String params = mBuilder.changeProductProperties(payment.getMarketAppId(), CHANGE_PRODUCT_STATUS_ACTION, payment.getMarketItemId());
		Bundle mRequest = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {
			@Override
			public void onResponse(IapResponse data) {
				if(data != null && data.getContentLength() > 0L)
				{
					com.milevo.mobill.api.tstore.model.Response response = new GsonBuilder().create().fromJson(data.getContentToString(), com.milevo.mobill.api.tstore.model.Response.class);
					Logger.i("[TStoreInAppPurchase]chnageProductProperties(consume).onResponse = %s", response);
					requester.logInfo(TAG,String.format("chnageProductProperties(consume).onResponse = %s", response));
					com.milevo.mobill.api.tstore.model.Result mResult = response.getResult();
					List<Product> products = mResult.getProducts();
					if(ObjectUtils.isEmpty(products))
					{
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Products is empty.");
						callback.onCallback(aResult, null);
					} else {
						// Only the first product's status decides the outcome; anything but
						// SUCCESS_CONSUME_STATUS stops the chain with an error.
						if(!SUCCESS_CONSUME_STATUS.equals(products.get(0).getStatus().getCode()))
						{
							InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume) has been failed.");
							callback.onCallback(aResult, null);
						} else {
							statusCallback.needsVerificationReceipt(payload, args);		
						}			
					}
				} else {
					InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Response is null.");
					callback.onCallback(aResult,null);
				}
			}

			@Override
			public void onError(String requestId, String code, String message) {
				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),message);
				callback.onCallback(aResult,null);											
			}
		});
		if(mRequest == null)
		{
			InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Response is null.");
			callback.onCallback(aResult,null);
		}
	}

	/**
	 * Last step of the purchase chain: sends the receipt and price to the server and, on success,
	 * asks for the purchase log to be deleted before returning the server's answer.
	 */
	@Override
	public void verifyReceipt(final Payload payload, Object... args) {
		// args[0] must be a Receipt string and args[1] a Payment string, which is the order
		// launchPurchaseFlow and queryInventory supply.
		Receipt receipt = new Gson().fromJson((String) args[0], Receipt.class);
		com.milevo.mobill.api.model.Payment mPayment = new Gson().fromJson((String) args[1], com.milevo.mobill.api.model.Payment.class);
		
		// The user key and channel come from the payload's session, while currency and price come
		// from the payment parsed out of args.
		JSONObject params = new JSONObject();

		try {
			params.put("paymentSeq", payload.getPaymentSeq());
			params.put("userKey", payload.getUserSession().getUserId());
			params.put("userChannel", payload.getUserSession().getUserChannel());
			params.put("currency", mPayment.getCurrency());
			params.put("price", mPayment.getPrice());
			params.put("receipt", receipt);
		} catch (JSONException e) {
			throw new InAppRuntimeException(e.getMessage());
		}

		// A failed verification passes the server's result and data to callback unchanged, and the
		// purchase log is kept.
		requester.requestVerification(params, new InAppCallback<JsonElement>(){
			@Override
			public void onCallback(INEResult result, JsonElement callbackData) {
				if (!result.isSuccess()) {
					callback.onCallback(result, callbackData);
				} else {
					JSONObject receipt = null;
					// If the server data does not parse as a JSON object, the error is logged and
					// callback receives the success result with a null receipt.
					try {
						receipt = new JSONObject(callbackData.toString());
					} catch (JSONException e) {
					   Logger.e(e);
					}
					
					// 성공적으로 Verify되었으므로 DB에 발급한 paymentSeq에 대해 저장된 purchase log 삭제 
					statusCallback.needsDeletePurchaseLog(payload.getPaymentSeq());
					
					// Runs after needsDeletePurchaseLog, so the log for this paymentSeq has been
					// handed off for deletion before the caller hears of success.
					callback.onCallback(result, receipt);
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onDestroy() {
		if(mIapPlugin != null)
		{
			mIapPlugin.exit();
		}
	}

	@Override
	public void onResume() {
		//nothing
	}

	@Override
	public void onRestart() {
		//nothing
	}

	/**
	 * The activity and callback parameters shadow the inherited fields, so results here go to the
	 * callback given to this call, not to the purchase chain's callback.
	 */
	@Override
	public void queryItemDetails(final Activity activity, final JSONArray items, final INECallback callback) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommandBuilder mBuilder = new CommandBuilder();
				Logger.i("[TStoreInAppPurchase]" + payment.getMarketAppId());
				Logger.i("[TStoreInAppPurchase]" + InAppConfigurationManager.getInstance().getMarket().getMarketId());				
				// Requests product info for the whole app rather than for the listed items;
				// matching to the items happens on the response.
				final String params = mBuilder.requestProductInfo(payment.getMarketAppId());
				Bundle mRequest = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						if(data != null && data.getContentLength() > 0L)
						{
							Logger.i("[TStoreInAppPurchase]sendCommandRequest[request_product_info], onResponse = %s",data.getContentToString());
							requester.logInfo(TAG,String.format("sendCommandRequest[request_product_info], onResponse = %s",data.getContentToString()));
							Response response = new GsonBuilder().create().fromJson(data.getContentToString(), Response.class);
							Result mResult = response.getResult();
							if(!SUCCESS_CODE.equals(mResult.getCode()))
							{
								InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),mResult.getMessage());					        	
								callback.onCallback(aResult, null);
							} else {
								List<Product> products = mResult.getProducts();
								JSONArray itemDetails = new JSONArray();
								// Builds one entry for each pair of item and product with equal
								// market item ids, in the order of items. For example, items [A,
								// B] and products [B, C] give one entry, for B, with B's price and
								// DEFAULT_CURRENCY; items with no matching product are left out.
								for(int ii=0;ii<items.length();ii++) {
									JSONObject item = items.optJSONObject(ii);
									// optLong gives 0 and optString gives an empty string when a
									// field is missing, so such items still go through the match.
									Long itemSeq = item.optLong("itemSeq");
									String itemName = item.optString("itemName");
									String marketItemId = item.optString("marketItemId");
									for(int iii=0;iii<products.size();iii++) {
										Product product = products.get(iii);
										if(marketItemId.equals(product.getId())) {											
											JSONObject each = new JSONObject();
											try {
												each.put("itemSeq", itemSeq);
												each.put("itemName", itemName);
												each.put("marketItemId", marketItemId);
												each.put("price", product.getPrice());
												each.put("currency", DEFAULT_CURRENCY);
											} catch (JSONException e) {
												throw new InAppRuntimeException(e.getMessage());
											}
											itemDetails.put(each);
										}
									}
								}
								// Success is reported even when no item matched, in which case
								// itemDetails is an empty array.
								callback.onCallback(new InAppResult(true, 0, "success"),itemDetails);
							}
						} else {
							InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
							callback.onCallback(aResult,null);
						}
					}

					@Override
					public void onError(String requestId, String code, String message) {
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),message);
						callback.onCallback(aResult,null);									
					}
				});
				if(mRequest == null)
				{
					InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
					callback.onCallback(aResult,null);			
				}
			}
		});
	}

	/**
	 * Recovers purchases left in the local log. Logs in PURCHASED and CONSUMED state are sent to
	 * the server in one batch. Entries the server flags as needing consumption are then consumed in
	 * the store. Verified entries have their logs deleted once no consumption is left to fail, so a
	 * failed one is kept for the next run. The callback receives success and fail lists.
	 */
	@Override
	public void processesIncompletePurchases(final Activity activity, final INECallback callback, JsonElement queryItemsResult) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommandBuilder mBuilder = new CommandBuilder();
				final String params = mBuilder.requestProductInfo(payment.getMarketAppId());
				Bundle mRequest = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {
					@Override
					public void onResponse(IapResponse data) {
						if (data != null && data.getContentLength() > 0L) {
							Logger.i("[TStoreInAppPurchase]sendCommandRequest[request_product_info], onResponse = %s",data.getContentToString());
							requester.logInfo(TAG,String.format("sendCommandRequest[request_product_info], onResponse = %s",data.getContentToString()));
							com.milevo.mobill.api.tstore.model.Response response = new GsonBuilder().create().fromJson(data.getContentToString(), com.milevo.mobill.api.tstore.model.Response.class);
							com.milevo.mobill.api.tstore.model.Result mResult = response.getResult();
							// Same code as SUCCESS_CODE; any other result code stops the recovery
							// with the store's message.
							if (!"0000".equals(mResult.getCode())) {
								InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),mResult.getMessage());					        	
								callback.onCallback(aResult, null);
							} else {
								final List<Product> products = mResult.getProducts();
								try {
									// Both lists are read from the local purchase log, one for
									// PURCHASED logs and one for CONSUMED logs, and sent together
									// in one multiple-verification request.
									final JSONArray unConsumeList = getUnConsumePurchases(products);
									final JSONArray consumeList = getConsumePurchasesNeededVerifyReceipt(products); 
									// A JSONException while building the lists or reading the
									// server's answer is rethrown as InAppRuntimeException inside
									// the plugin callback, and the recovery callback is not
									// called.
									requester.requestMultipleVerification(JsonHelper.concat(unConsumeList, consumeList), new InAppCallback<JsonElement>() {
										@Override
										public void onCallback(INEResult result, JsonElement callbackData) {
											if (!result.isSuccess()) {
												callback.onCallback(result, callbackData);
											} else {
												try {
													// The server answer must be a JSON array with one
													// entry per verified purchase; classifyList sorts
													// those entries.
													JSONArray responseList = new JSONArray(callbackData.toString());
													JSONObject classifiedObject = classifyList(responseList, unConsumeList, products);
													// These casts rely on classifyList having stored
													// List values under these three keys.
													final List<JSONObject> successList = (List<JSONObject>)classifiedObject.get("successList");
													final List<JSONObject> failList = (List<JSONObject>)classifiedObject.get("failList");
													final List<String> needsConsumeList = (List<String>)classifiedObject.get("needsConsumeList");
													final JSONObject toReturnResult = new JSONObject();
													
													// With nothing to consume, every entry that passed
													// verification has its log deleted at once and
													// callback gets the two lists.
													if(needsConsumeList.isEmpty())
													{
														// 1. Verify가 정상적으로 수행된 Purchase Log 삭제
														deletePurchaseLog(successList);
														// 2. consume이 필요한 상품이 없으므로 바로 결과 반환
														setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
														callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
													} else {
														// 3. consume이 필요한 상품은 TStore에 changeProductProperties를 호출하여 consume 처리
											    		activity.runOnUiThread(new Runnable()
											    		{
															// Runs on the UI thread like the other plugin
															// requests in this file, and sends one change
															// command for all listed market item ids.
															@Override
															public void run() {
																CommandBuilder mBuilder = new CommandBuilder();
																// needsConsumeList holds market item ids, not
																// paymentSeqs, and can name the same item more than
																// once when several logs share it.
																final String params = mBuilder.changeProductProperties(payment.getMarketAppId(), CHANGE_PRODUCT_STATUS_ACTION, needsConsumeList.toArray(new String[]{}));
																Bundle mRequest = mIapPlugin.sendCommandRequest(params, new IapPlugin.RequestCallback() {
																	@Override
																	public void onResponse(IapResponse data) {
																		if(data != null && data.getContentLength() > 0L)
																		{
																			com.milevo.mobill.api.tstore.model.Response response = new GsonBuilder().create().fromJson(data.getContentToString(), com.milevo.mobill.api.tstore.model.Response.class);
																			Logger.i("[TStoreInAppPurchase]chnageProductProperties(consume).onResponse = %s", response);
																			requester.logInfo(TAG,String.format("chnageProductProperties(consume).onResponse = %s", response));			
																			com.milevo.mobill.api.tstore.model.Result mResult = response.getResult();
																			List<Product> products = mResult.getProducts();
																			// An empty product list fails the whole recovery, so
																			// no logs are deleted and successList and failList
																			// are not returned.
																			if(ObjectUtils.isEmpty(products))
																			{
																				InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Products is empty.");
																				callback.onCallback(aResult, null);			        	
																			} else {
																				// Products whose status is not SP00 move from
																				// successList to failList, and keep their purchase
																				// logs; only the logs left in successList are deleted.
																				for(Product product : products)
																				{
																					// Matching is by market item id, and only the first
																					// entry in successList with that id is moved for
																					// each failed product.
																					try {
																						if(!SUCCESS_CONSUME_STATUS.equals(product.getStatus().getCode()))
																					    {
																							// 3.1 c_p_p 실패로 상품이 정상적으로 Consume되지 않은 경우 
																							// 		 3.1.1. failedList에 추가
																							//		 3.1.2. successList에서 해당 상품 정보 삭제
																							JSONObject each = pickOutByPaymentSeq(successList, product.getId());
																				    		// A failed product with no entry left in successList
																				    		// changes nothing.
																				    		if(each != null)
																				    		{
																				    			successList.remove(each);
																				    			failList.add(each);				    			
																				    		}
																					    }
																					} catch (JSONException e) {
																						throw new InAppRuntimeException(e.getMessage());
																					}																				    	
																				}			
																				try {
																					// Runs only after every failed product has been
																					// moved, so logs of items whose consumption failed
																					// stay in the log for the next run.
																					deletePurchaseLog(successList);
																				} catch (JSONException e) {
																					throw new InAppRuntimeException(e.getMessage());
																				}
																				setResultForProcessesIncompletePurchases(toReturnResult, successList, failList);
																				callback.onCallback(new InAppResult(true, 0, "success"), toReturnResult);
																			}
																		} else {
																			InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Response is null.");
																			callback.onCallback(aResult,null);		        	
																		}
																	}
																	@Override
																	public void onError(String requestId, String code, String message) {
																		InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),message);
																		callback.onCallback(aResult,null);											
																	}
																});
																if(mRequest == null)
																{
																	InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_PURCHASE_ERROR.getErrorCode(),"chnageProductProperties(consume), Response is null.");
																	callback.onCallback(aResult,null);		        			        	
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
								} catch (JSONException e) {
									throw new InAppRuntimeException(e.getMessage());
								}
							}
						} else {
							InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
							callback.onCallback(aResult,null);
						}
					}

					@Override
					public void onError(String requestId, String code, String message) {
						InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),message);
						callback.onCallback(aResult,null);									
					}
				});
				// A null return means the product-info request was not sent, which is reported as
				// an initialization error.
				if(mRequest == null)
				{
					InAppResult aResult = new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),"sendCommandRequest, Response is null.");
					callback.onCallback(aResult,null);			
				}
			}
		});
	}
	
	/**
	 * PURCHASED logs go to the server with verify type PURCHASE.
	 */
	private JSONArray getUnConsumePurchases(List<Product> products) throws JSONException {
		return getNeedsVerifyList(PurchaseStatus.PURCHASED, products);		
	}
	
	/**
	 * CONSUMED logs go to the server with verify type CONSUME.
	 */
	private JSONArray getConsumePurchasesNeededVerifyReceipt(List<Product> products) throws JSONException {
		return getNeedsVerifyList(PurchaseStatus.CONSUMED, products);
	}

	/**
	 * Builds one verification entry per log of the given status for the current user session, with
	 * the store price of the logged item.
	 */
	private JSONArray getNeedsVerifyList(PurchaseStatus purchaseStatus, List<Product> products) throws JSONException {
		JSONArray verifyInfoList = new JSONArray();
		PurchaseLogDaoHelper daoHelper = PurchaseLogDaoHelperFactory.createInstance();
		UserSession userSession = InAppConfigurationManager.getInstance().getUserSession();
		// Reads logs for the whole user session, not only the current payment's item.
		List<PurchaseLog> needsVerifiyList = daoHelper.getListBy(purchaseStatus, userSession);
		for (PurchaseLog purchase : needsVerifiyList) {
			JSONObject verifyInfo = new JSONObject();
			// findProduct never returns null, so a logged item the store no longer lists gets the
			// price of a new, empty Product.
			Product product = findProduct(products, purchase.getMarketItemId());
			verifyInfo.put("verifyType", purchaseStatus == PurchaseStatus.PURCHASED ? AbstractInAppRequester.VerifyType.PURCHASE : AbstractInAppRequester.VerifyType.CONSUME);
			verifyInfo.put("paymentSeq", purchase.getPaymentSeq());
			verifyInfo.put("userChannel", userSession.getUserChannel());
			verifyInfo.put("userKey", userSession.getUserId());
			// The stored receipt text is parsed as a JSON object; text that is not a JSON object
			// throws JSONException, which the caller rethrows.
			verifyInfo.put("receipt", new JSONObject(purchase.getReceipt()));
			verifyInfo.put("currency", DEFAULT_CURRENCY);
			verifyInfo.put("price", product.getPrice());
			verifyInfoList.put(verifyInfo);
		}
		return verifyInfoList;
	}

	/**
	 * Linear search by product id; on no match it returns a new Product instead of null so callers
	 * can read its price without a null check.
	 */
	private Product findProduct(List<Product> products, String marketItemId) {
		for (Product product : products) {
			if (product.getId().equals(marketItemId)) {
				return product;
			}
		}
		return new Product();
	}
	
	/**
	 * Sorts the server's verification answers: an entry whose code is "2110" goes to failList,
	 * every other entry goes to successList, and a success entry flagged with consumeNecessity
	 * also adds its market item id to needsConsumeList. For example, answers with codes "0000"
	 * (consumeNecessity true) and "2110" give one success, one failure and one id to consume. The
	 * unConsumeList argument is not read here.
	 */
	private JSONObject classifyList(JSONArray responseList, JSONArray unConsumeList, List<Product> products) throws JSONException { 
    	List<String> needsConsumeList = new ArrayList<String>();
    	List<JSONObject> successList = new ArrayList<JSONObject>();
    	List<JSONObject> failList = new ArrayList<JSONObject>();
    	for (int ii=0;ii<responseList.length();ii++) {
    		JSONObject each = (JSONObject)responseList.get(ii);
    		String code = each.optString("code");
    		// paymentSeq is required and getString throws JSONException when it is missing, while
    		// the other fields fall back to empty values.
    		String paymentSeq = each.getString("paymentSeq");
    		String marketItemId = each.optString("marketItemId");
    		// optBoolean gives false when the flag is missing, so such entries are not consumed.
    		boolean isNeedConsume = each.optBoolean("consumeNecessity");
			Product product = findProduct(products, marketItemId);
			JSONObject returnItem = new JSONObject();
			returnItem.put("paymentSeq", paymentSeq);
			returnItem.put("purchaseToken", each.opt("purchaseToken"));
			returnItem.put("itemSeq", each.opt("itemSeq"));
			returnItem.put("marketItemId", marketItemId);
			returnItem.put("currency", DEFAULT_CURRENCY);
			returnItem.put("price", product.getPrice());
        	// A missing code reads as an empty string and therefore counts as success.
        	if(!code.equals("2110"))
        	{
        		if(isNeedConsume) {
        			needsConsumeList.add(marketItemId);
        		}
        		successList.add(returnItem);
        	} else {
        		failList.add(returnItem);
        	}
    	}
    	JSONObject result = new JSONObject();
    	result.put("successList", successList);
    	result.put("failList", failList);
    	result.put("needsConsumeList", needsConsumeList);
    	return result;
	}
	
	/**
	 * Despite its name it matches on marketItemId, returning the first entry in list order or null
	 * when none matches.
	 */
	private JSONObject pickOutByPaymentSeq(List<JSONObject> list, String marketItemId) throws JSONException {
    	for(int ii=0;ii<list.size();ii++)	
    	{
    		JSONObject object = list.get(ii);
    		String currentMarketItemId = object.optString("marketItemId");
    		if(currentMarketItemId.equals(marketItemId))
    		{
    			return object;
    		}
    	}
    	return null;
	}
}
