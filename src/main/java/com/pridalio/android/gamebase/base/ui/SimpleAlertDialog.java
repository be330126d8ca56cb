/*
 * Static helpers that build and show a plain AlertDialog with a title, a message and up to two
 * buttons. Each shorter overload fills in defaults and forwards, ending in the full version, which
 * also sets the cancel listener and whether the dialog is cancelable. That version builds the
 * dialog on the main thread, running at once when already there and posting to the main looper
 * otherwise.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class SimpleAlertDialog {
	public static final String TAG = SimpleAlertDialog.class.getSimpleName();
	
	private static final String RESOURCE_POSITIVE_BUTTON_NAME = "gamebase_alert_dialog_positive_button";

	/**
	 * Cancelable, with a positive button only.
	 */
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message) {
		SimpleAlertDialog.show(context, title, message, true);
	}
	
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message, final boolean isCancelable) {
		SimpleAlertDialog.show(context, title, message, null, isCancelable);
	}
	
	/**
	 * The button text comes from the current DisplayLanguage set, so DisplayLanguage.initialize
	 * must have run first; before that getLanguageSet returns null.
	 */
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message, 
			@Nullable final OnClickListener clickListener, final boolean isCancelable) {
		SimpleAlertDialog.show(context, title, message, DisplayLanguage.getLanguageSet().common_positive_button, clickListener, null, null, null, isCancelable);
	}
	
	public static void show( @NonNull final Context context, @NonNull final String title, @NonNull final String message,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			final boolean isCancelable) {
		SimpleAlertDialog.show(context, title, message, positiveButtonText, positiveListener, null, null, null, isCancelable);
	}
	
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			@Nullable final String negativeButtonText, @Nullable final OnClickListener negativeListener,
			final boolean isCancelable) {
		SimpleAlertDialog.show(context, title, message, positiveButtonText, positiveListener, negativeButtonText, negativeListener, null, isCancelable);
	}
	
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final String message,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			@Nullable final String negativeButtonText, @Nullable final OnClickListener negativeListener,
			@Nullable final OnCancelListener cancelListener,
			final boolean isCancelable) {
		// Building and showing are wrapped in a runnable so they can run on the UI thread
		// whichever thread called show.
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
											.setMessage(message)
											.setPositiveButton(positiveButtonText, positiveListener)
											.setNegativeButton(negativeButtonText, negativeListener)
											.setOnCancelListener(cancelListener)
											.setCancelable(isCancelable);
	
				
				// The created dialog is not kept or returned, so callers cannot reach it after it
				// is shown.
				builder.create().show();
			}
		};
		
		// On a worker thread myLooper is null or a different looper, so the work is posted and
		// show returns before the dialog appears; on the main thread the dialog is shown before
		// show returns.
		if (Looper.myLooper() != context.getMainLooper()) {
			
			Handler mainHandler = new Handler(context.getMainLooper());
			mainHandler.post(runnable);
		} else {
			runnable.run();
		}
	}

}
