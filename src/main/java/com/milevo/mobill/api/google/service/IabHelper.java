/*
 * Talks to the Play store's in-app billing service, API version 3, for items of type inapp.
 * startSetup must bind the service first; until it connects, each call fails with
 * IABHELPER_SERVICE_UNAVAILABLE through requireService. queryInventory blocks its caller, while
 * queryInventoryAsync and consumeAsync do the same work on a new thread and post the answer to the
 * main looper, where it is dropped once dispose has run. A purchase takes two steps:
 * launchPurchaseFlow opens the screen and keeps its request code and listener, and
 * handleActivityResult answers that listener once.
 */
package com.milevo.mobill.api.google.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.milevo.mobill.api.google.model.Purchase;
import com.milevo.mobill.api.google.model.SkuDetails;
import com.milevo.mobill.api.google.util.IabException;
import com.milevo.mobill.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

/**
 * Speaks Google Play's in-app billing service for GoogleInAppPurchase: binds the service, queries
 * the owned purchases and the items' details, starts the purchase screen, and consumes. Async
 * calls run on a worker thread and answer their listener on the main thread. No signature is
 * checked on the device; the purchase server verifies each purchase.
 */
public class IabHelper {
	private static final String TAG = "[IabHelper]";

	/**
	 * 0 and 1 are the service's codes for success and user cancel; the helper's own codes below
	 * are negative.
	 */
	static final int BILLING_RESPONSE_OK = 0;
	private static final int BILLING_RESPONSE_USER_CANCELED = 1;

	// The helper's own result codes.
	public static final int IABHELPER_SERVICE_UNAVAILABLE = -1001;
	public static final int IABHELPER_REMOTE_EXCEPTION = -1002;
	public static final int IABHELPER_BAD_RESPONSE = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;

	/**
	 * Every service call names this API version and the inapp item type.
	 */
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	private static final String VENDING_PACKAGE = "com.android.vending";
	/** The Play store answers details of at most this many items a call. */
	private static final int SKU_DETAILS_PER_CALL = 20;

	/**
	 * Bundle keys of the service's requests and answers.
	 */
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	private static final String DETAILS_LIST = "DETAILS_LIST";
	private static final String BUY_INTENT = "BUY_INTENT";
	private static final String PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
	private static final String PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	private final Context context;
	/**
	 * Bound to the main looper, so async answers run on the main thread whatever thread started
	 * the call.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ServiceConnection connection;
	/**
	 * Written by the connection callbacks and dispose, read by worker threads through
	 * requireService.
	 */
	private volatile IInAppBillingService service;
	private boolean setupDone;
	private boolean disposed;
	private boolean debugLogging;
	/**
	 * Set while an async query, consume or purchase screen is pending; callers read it through
	 * isAsyncInProgress.
	 */
	private volatile boolean asyncInProgress;

	/** The pending purchase screen: its request code and listener. */
	private int purchaseRequestCode;
	/**
	 * Null when no purchase screen is pending; handleActivityResult relies on this.
	 */
	private OnIabPurchaseFinishedListener purchaseListener;

	public IabHelper(Context context) {
		// The application context keeps the binding apart from the lifetime of any one activity.
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	public boolean isAsyncInProgress() {
		return asyncInProgress;
	}

	/**
	 * Binds the Play store's billing service; the listener hears whether it is there and supports
	 * in-app items.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// A connection that arrives after dispose is ignored, and the listener never hears
				// from it.
				if (disposed) {
					return;
				}
				service = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				if (service == null) {
					result = new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Any non-zero answer is passed through as the result code, so the
						// listener sees the store's own reason.
						int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_OK ? "Setup successful." : "In-app billing is not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception during setup.");
					}
				}
				// setupDone turns true only on an OK answer.
				setupDone = result.isSuccess();
				logDebug("Setup finished: " + result);
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls fail with SERVICE_UNAVAILABLE until the service connects again;
				// setupDone keeps its value.
				service = null;
			}
		};

		// The explicit package limits the bind to the Play store's service, as Android requires
		// for bindService.
		Intent intent = new Intent(BIND_ACTION).setPackage(VENDING_PACKAGE);
		// A false return means no connection callback will ever come, so the listener is answered
		// here at once, on the calling thread.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/** Unbinds the service; the helper answers nothing more. */
	public void dispose() {
		// After a failed bind or a second dispose the connection is already null, so nothing is
		// unbound.
		if (connection != null) {
			context.unbindService(connection);
			connection = null;
		}
		// disposed also stops answers already posted and late connections from reaching listeners.
		disposed = true;
		setupDone = false;
		service = null;
		purchaseListener = null;
		asyncInProgress = false;
	}

	/**
	 * Queries the owned purchases and, when asked, the details of those items and of moreSkus.
	 * It blocks on the service.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// The service is read once, so a disconnect during the query does not change the object
		// used between pages.
		IInAppBillingService billing = requireService();
		Inventory inventory = new Inventory();
		try {
			String continuation = null;
			// The owned purchases come in pages; the first call passes a null token, and the loop
			// ends when no token or an empty one comes back.
			do {
				Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
				// A non-OK page throws and abandons the whole inventory.
				check(owned, "Error querying owned items.");
				List<String> data = owned.getStringArrayList(PURCHASE_DATA_LIST);
				List<String> signatures = owned.getStringArrayList(SIGNATURE_LIST);
				for (int i = 0; data != null && i < data.size(); i++) {
					inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
				}
				continuation = owned.getString(CONTINUATION_TOKEN);
			} while (continuation != null && continuation.length() > 0);

			if (querySkuDetails) {
				// The LinkedHashSet drops SKUs that are both owned and in moreSkus while keeping
				// their order.
				Set<String> skus = new LinkedHashSet<String>();
				for (Purchase purchase : inventory.getAllPurchases()) {
					skus.add(purchase.getSku());
				}
				if (moreSkus != null) {
					skus.addAll(moreSkus);
				}
				List<String> all = new ArrayList<String>(skus);
				// Details are asked for in batches of 20: 45 SKUs make calls starting at 0, 20 and
				// 40, of sizes 20, 20 and 5; no SKUs make no call.
				for (int from = 0; from < all.size(); from += SKU_DETAILS_PER_CALL) {
					Bundle query = new Bundle();
					// subList is copied, since the Bundle needs an ArrayList.
					query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(all.subList(from, Math.min(all.size(), from + SKU_DETAILS_PER_CALL))));
					Bundle details = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
					check(details, "Error querying item details.");
					List<String> list = details.getStringArrayList(DETAILS_LIST);
					for (int i = 0; list != null && i < list.size(); i++) {
						inventory.addSkuDetails(new SkuDetails(list.get(i)));
					}
				}
			}
		} catch (RemoteException e) {
			// Any RemoteException or JSONException (such as a purchase without productId) discards
			// the partial inventory and throws instead.
			throw new IabException(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying the inventory."), e);
		} catch (JSONException e) {
			throw new IabException(new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON in the inventory."), e);
		}
		logDebug("Inventory: " + inventory.getAllPurchases());
		return inventory;
	}

	/** Queries the owned purchases and their items' details. */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		// Asks for the owned items' details and no extra SKUs.
		queryInventoryAsync(true, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		// Set before the thread starts, so the flag is already true when this method returns.
		asyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Starts as OK; a failed query replaces it with the exception's result and leaves
				// the inventory null.
				IabResult result = new IabResult(BILLING_RESPONSE_OK, "Inventory queried.");
				Inventory inventory = null;
				try {
					inventory = queryInventory(querySkuDetails, moreSkus);
				} catch (IabException e) {
					result = e.getResult();
				}
				final IabResult finalResult = result;
				final Inventory finalInventory = inventory;
				// Cleared before the answer is posted, so the flag is false when the listener
				// runs.
				asyncInProgress = false;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInventory);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens the Play store's purchase screen for the SKU; extraData comes back as the purchase's
	 * developer payload. The activity's onActivityResult must hand the result to
	 * handleActivityResult, which answers the listener.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		IabResult result;
		try {
			Bundle buy = requireService().getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			// A bundle without a code counts as OK.
			int response = responseCode(buy);
			if (response == BILLING_RESPONSE_OK) {
				PendingIntent intent = buy.getParcelable(BUY_INTENT);
				purchaseRequestCode = requestCode;
				// The request code and listener are stored before the screen opens, so
				// handleActivityResult can match its result.
				purchaseListener = listener;
				asyncInProgress = true;
				activity.startIntentSenderForResult(intent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku + ".");
		} catch (IabException e) {
			result = e.getResult();
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase.");
		} catch (IntentSender.SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
		}
		// On any failure the listener hears at once, on the calling thread, with a null purchase,
		// and nothing stays pending.
		purchaseListener = null;
		asyncInProgress = false;
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * @return false when the result is not the pending purchase screen's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for another request code, or one that comes when no screen is pending (already
		// answered or disposed), is left for the caller.
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = purchaseListener;
		// Cleared before answering, so a second delivery with the same code returns false.
		purchaseListener = null;
		asyncInProgress = false;

		int response = data == null ? IABHELPER_BAD_RESPONSE : responseCode(data.getExtras());
		String json = data == null ? null : data.getStringExtra(PURCHASE_DATA);
		// This default stays when the answer is OK but has no purchase data or its JSON cannot be
		// read.
		IabResult result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
		Purchase purchase = null;
		// Cancel is checked first: RESULT_CANCELED maps to USER_CANCELLED even when the data
		// carries no code, which would read as OK.
		if (resultCode == Activity.RESULT_CANCELED || response == BILLING_RESPONSE_USER_CANCELED) {
			result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled.");
		} else if (response != BILLING_RESPONSE_OK) {
			result = new IabResult(response, "Purchase failed.");
		} else if (json != null) {
			try {
				purchase = new Purchase(ITEM_TYPE_INAPP, json, data.getStringExtra(DATA_SIGNATURE));
				result = new IabResult(BILLING_RESPONSE_OK, "Purchase successful.");
			} catch (JSONException e) {
				Logger.e(e);
			}
		}
		logDebug("Purchase finished: " + result);
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	/**
	 * Wraps the purchase in a list of one and answers with the first entries of the two lists.
	 */
	public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
		List<Purchase> purchases = new ArrayList<Purchase>();
		purchases.add(purchase);
		consumeAsync(purchases, new OnConsumeMultiFinishedListener() {
			@Override
			public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
				listener.onConsumeFinished(purchases.get(0), results.get(0));
			}
		});
	}

	/** Consumes each purchase; results line up with purchases. */
	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		asyncInProgress = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Purchases are consumed one after another on this thread; consume returns a
				// result instead of throwing, so one failure does not stop the rest and results[i]
				// belongs to purchases[i].
				final List<IabResult> results = new ArrayList<IabResult>();
				for (Purchase purchase : purchases) {
					results.add(consume(purchase));
				}
				asyncInProgress = false;
				post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeMultiFinished(purchases, results);
					}
				});
			}
		}).start();
	}

	private IabResult consume(Purchase purchase) {
		try {
			// Consumes by the purchase token, which is empty when the purchase data had none.
			int response = requireService().consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
			return new IabResult(response, (response == BILLING_RESPONSE_OK ? "Consumed " : "Error consuming ") + purchase.getSku() + ".");
		} catch (IabException e) {
			return e.getResult();
		} catch (RemoteException e) {
			return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming " + purchase.getSku() + ".");
		}
	}

	/** Answers on the main thread unless the helper was disposed meanwhile. */
	private void post(final Runnable answer) {
		// disposed is checked when the answer runs, not when it is posted, so a dispose in between
		// drops the answer.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!disposed) {
					answer.run();
				}
			}
		});
	}

	private IInAppBillingService requireService() throws IabException {
		// The volatile field is read once so the null check and the returned value agree.
		IInAppBillingService billing = service;
		if (billing == null) {
			throw new IabException(new IabResult(IABHELPER_SERVICE_UNAVAILABLE, "Billing service is not connected."), null);
		}
		return billing;
	}

	/**
	 * Turns a non-OK answer into an IabException that carries the code and the message.
	 */
	private static void check(Bundle answer, String message) throws IabException {
		int response = responseCode(answer);
		if (response != BILLING_RESPONSE_OK) {
			throw new IabException(new IabResult(response, message), null);
		}
	}

	/** The Play store leaves the code out when it is OK, and sends it as an int or a long. */
	private static int responseCode(Bundle answer) {
		// A null bundle, a missing code or a non-number value all read as OK; an Integer or a Long
		// is cut to int.
		Object code = answer == null ? null : answer.get(RESPONSE_CODE);
		return code instanceof Number ? ((Number) code).intValue() : BILLING_RESPONSE_OK;
	}

	/**
	 * Messages are logged only after enableDebugLogging(true).
	 */
	private void logDebug(String message) {
		if (debugLogging) {
			Logger.d(TAG + message);
		}
	}
}
