/*
 * Wraps another AbstractInAppPurchase and keeps a local purchase log in step with its purchase
 * flow. initializeInappHelper copies the shared fields onto the wrapped object and installs
 * mStatusCallback. The wrapped code then reports each stage back here, and the callback records
 * that stage in the log before calling the next step, which this class forwards to the wrapped
 * object. On initialization, a log left at PURCHASED or CONSUMED is resumed before any inventory
 * query. setInAppPurchase must be called before initializeInappHelper or any forwarding method.
 */
package com.milevo.mobill.api.core;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.milevo.common.INECallback;
import com.milevo.mobill.api.internal.ActiveSearchUnconsumeDaoHelperFactory;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelper;
import com.milevo.mobill.api.internal.PurchaseLogDaoHelperFactory;
import com.milevo.mobill.api.model.Payload;
import com.milevo.mobill.api.model.PurchaseLog;
import com.milevo.mobill.api.model.PurchaseStatus;
import com.milevo.mobill.util.Logger;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

class InternalInAppPurchase extends AbstractInAppPurchase {

	private static final String TAG = "[InternalInAppPurchase]";
	
	/**
	 * The wrapped implementation that does the real market work; every override below logs and
	 * then forwards to it.
	 */
	private AbstractInAppPurchase inAppPurchase;	
	
	// Receives status events from the wrapped purchase implementation, keeps the local purchase log in sync and drives the next step
	private InAppPurchaseStatusCallback mStatusCallback = new InAppPurchaseStatusCallback() {

		// Runs once the wrapped helper is ready: at most one logged purchase is resumed, and the
		// inventory query starts only when none is resumed.
		@Override
		public void onInitializeInappHelper() {
			// resume a purchase left incomplete in the local purchase log
			if(!checkIncompletedPurchaseLogs()){
				// if purchase log not exist : queryInventory
				queryInventory();
			}
		}

		@Override
		public void needsLaunchPurchaseFlow(Payload payload) {
			launchPurchaseFlow(payload);
		}

		// Records the purchase as PURCHASED before verification, so checkIncompletedPurchaseLogs
		// can replay it if the flow stops. params must hold at least two String values; they are
		// written to the log and also passed on unchanged.
		@Override
		public void needsVerificationSignature(
				Payload payload, Object... params) {
			
			PurchaseLogDaoHelper mPurchaseLogHelper = PurchaseLogDaoHelperFactory.createInstance();
			mPurchaseLogHelper.insertOrUpdate(new PurchaseLog(payload.getPaymentSeq(), payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession(), (String)params[0], (String)params[1], PurchaseStatus.PURCHASED, payload.getRequestTime()));
			
			long appId = InAppConfigurationManager.getInstance().getAppId();
			String userId = InAppConfigurationManager.getInstance().getUserSession().getUserId();
			
			ActiveSearchUnconsumeDaoHelperFactory.createInstance().updateActive(appId, userId);
			
			verifySignature(payload, params);
		}

		@Override
		public void needsConsumePurchase(Payload payload, Object... params) {
			consumePurchase(payload, params);
		}
		
		@Override
		public void needsVerificationReceipt(Payload payload, Object... params) {
			// Moves the log to CONSUMED before receipt verification, so an interrupted run resumes
			// at verifyReceipt instead of repeating verifySignature.
			PurchaseLogDaoHelper mPurchaseLogHelper = PurchaseLogDaoHelperFactory.createInstance();
			mPurchaseLogHelper.update(payload.getPaymentSeq(), PurchaseStatus.CONSUMED);
			
			verifyReceipt(payload, params);		
		}

		@Override
		public void needsDeletePurchaseLog(String paymentSeq) {
			// Deleting the row stops checkIncompletedPurchaseLogs from resuming this paymentSeq.
			PurchaseLogDaoHelper mPurchaseLogHelper = PurchaseLogDaoHelperFactory.createInstance();
			mPurchaseLogHelper.delete(paymentSeq);
		}
	};
	
	InternalInAppPurchase(AbstractInAppRequester inAppRequester) {
		super(inAppRequester);
	}
	
	void setInAppPurchase(AbstractInAppPurchase inAppPurchase) {
		this.inAppPurchase = inAppPurchase;
	}
	
	@Override
	public void initializeInappHelper() {
		Logger.d("InternalInAppPurchase.initializeIabHelper()");
		
		// The wrapped object keeps its own copies of these fields, so they are copied on every
		// call. Its statusCallback is set to mStatusCallback, not to this instance's
		// statusCallback, so its events come here.
		this.inAppPurchase.payment = this.payment;
		this.inAppPurchase.activity = this.activity;
		this.inAppPurchase.callback = this.callback;
		this.inAppPurchase.apiCallback = this.apiCallback;
		this.inAppPurchase.statusCallback = this.mStatusCallback;
		this.inAppPurchase.purchaseInInitialize = this.purchaseInInitialize;
		
		inAppPurchase.initializeInappHelper();
	}
	
	/**
	 * Returns true when it resumed a logged purchase for the current item and user session, false
	 * otherwise. Logs are walked in getAll order and the first match wins. A PURCHASED log replays
	 * verifySignature only on markets without inventory support, and a CONSUMED log replays
	 * verifyReceipt. A PURCHASED log on an inventory market is skipped.
	 */
	private boolean checkIncompletedPurchaseLogs(){
		PurchaseLogDaoHelper mPurchaseLogHelper = PurchaseLogDaoHelperFactory.createInstance();
		if(mPurchaseLogHelper.hasElements(this.payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession())){
			
			List<PurchaseLog> purchaseLogs = mPurchaseLogHelper.getAll(this.payment.getMarketItemId(), InAppConfigurationManager.getInstance().getUserSession());
			Logger.d("[InternalInAppPurchase]checkIncompletedPurchaseLogs() - PurchaseLog is exists");
			
			for(PurchaseLog log : purchaseLogs){
				Logger.i("[InternalInAppPurchase]Purchase Local Log > %s", log);
				
				// The Payload is rebuilt from the stored paymentSeq and the current session, and
				// the receipt and signature read back from the log are passed as the two params.
				Payload sPayload = new Payload(log.getPaymentSeq() , InAppConfigurationManager.getInstance().getUserSession());
				if(log.isPurchased() && !InAppConfigurationManager.getInstance().getMarket().isSupportedInventory()) {
					verifySignature(sPayload, log.getReceipt(), log.getSignature());
					Logger.d("[InternalInAppPurchase] PurchaseLog in DB exist : call verifySignature");
					return true;
				} else if(log.isConsumed()) {
					verifyReceipt(sPayload, log.getReceipt(), log.getSignature());
					Logger.d("[InternalInAppPurchase] PurchaseLog in DB exist : call verifyReceipt");
					return true;
				}
			} 	
		}		
		
		// False sends the caller on to queryInventory; this also covers a log list in which no
		// entry matches either branch.
		return false;
	}
	
	@Override
	public void queryInventory() {
		Logger.d("InternalInAppPurchase.queryInventory()");
		
		inAppPurchase.queryInventory();
	}

	@Override
	public void launchPurchaseFlow(Payload payload) {
		Logger.d("InternalInAppPurchase.launchPurchaseFlow()");
	
		inAppPurchase.launchPurchaseFlow(payload);
	}

	@Override
	public void verifySignature(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.verifySignature()");
		
		inAppPurchase.verifySignature(payload, params);
	}

	@Override
	public void consumePurchase(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.consumePurchase()");
		
		inAppPurchase.consumePurchase(payload, params);
	}
	
	@Override
	public void verifyReceipt(Payload payload, Object... params) {
		Logger.d("InternalInAppPurchase.verifyReceipt()");
		
		inAppPurchase.verifyReceipt(payload, params);
	}
	
	/**
	 * Item queries and incomplete-purchase processing bypass the purchase log and go straight to
	 * the wrapped object.
	 */
	@Override
	public void queryItemDetails(Activity activity, JSONArray itemListArray, INECallback callback) {
		Logger.d("InternalInAppPurchase.queryItemDetails()");
		
		inAppPurchase.queryItemDetails(activity, itemListArray, callback);
	}
	
	@Override
	public void processesIncompletePurchases(Activity activity, INECallback callback, JsonElement purchaseList) {
		Logger.d("InternalInAppPurchase.processesIncompletePurchases()");
		
		inAppPurchase.processesIncompletePurchases(activity, callback, purchaseList);
	}
	
	@Override
	public void onResume() {
		Logger.d("InternalInAppPurchase.onResume()");
		
		inAppPurchase.onResume();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("InternalInAppPurchase.onActivityResult()");
		
		inAppPurchase.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		Logger.d("InternalInAppPurchase.onDestroy()");
		
		inAppPurchase.onDestroy();
	}
	
	@Override
	public void onRestart() {
		Logger.d("InternalInAppPurchase.onDestroy()");
		
		inAppPurchase.onRestart();	}
}
