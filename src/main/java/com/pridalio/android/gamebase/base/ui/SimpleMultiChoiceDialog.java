/*
 * Static helpers that show an AlertDialog with a list of checkable items and positive and negative
 * buttons. The list overloads convert a List into a CharSequence array with nothing pre-checked
 * and forward to the array version. That version builds and shows the dialog on the main thread,
 * posting to the main looper when called from elsewhere. Item toggles reach the multi-choice
 * listener as they happen.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;

public class SimpleMultiChoiceDialog {
	public static final String TAG = SimpleMultiChoiceDialog.class.getSimpleName();
	
	/**
	 * Defaults to no cancel listener and a cancelable dialog.
	 */
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final List<String> items,
			@Nullable final OnMultiChoiceClickListener multiChoiceListener,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			@Nullable final String negativeButtonText, @Nullable final OnClickListener negativeListener) {
		SimpleMultiChoiceDialog.show(context, title, items,
				multiChoiceListener,
				positiveButtonText, positiveListener,
				negativeButtonText, negativeListener,
				null, true);
	}
	
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final List<String> items,
			@Nullable final OnMultiChoiceClickListener multiChoiceListener,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			@Nullable final String negativeButtonText, @Nullable final OnClickListener negativeListener,
			@Nullable final OnCancelListener cancelListener, final boolean isCancelable) {
		
		// Array order matches list order, so the index passed to the multi-choice listener is the
		// list index.
		CharSequence[] itemArray = items.toArray(new CharSequence[items.size()]);
		// A null checkedItems array leaves every item unchecked when the dialog opens.
		SimpleMultiChoiceDialog.show(context, title,
				itemArray, null,
				multiChoiceListener,
				positiveButtonText, positiveListener,
				negativeButtonText, negativeListener,
				cancelListener, isCancelable);
	}
	
	/**
	 * When checkedItems is given, it is matched to items by index.
	 */
	public static void show(@NonNull final Context context, @NonNull final String title, @NonNull final CharSequence[] items,
			@Nullable final boolean[] checkedItems,
			@Nullable final OnMultiChoiceClickListener multiChoiceListener,
			@Nullable final String positiveButtonText, @Nullable final OnClickListener positiveListener,
			@Nullable final String negativeButtonText, @Nullable final OnClickListener negativeListener,
			@Nullable final OnCancelListener cancelListener,
			final boolean isCancelable) {
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
											.setMultiChoiceItems(items, checkedItems, multiChoiceListener)
											.setPositiveButton(positiveButtonText, positiveListener)
											.setNegativeButton(negativeButtonText, negativeListener)
											.setOnCancelListener(cancelListener)
											.setCancelable(isCancelable);
	
				
				// builder.show creates and shows in one step; the dialog object is not handed back
				// to the caller.
				builder.show();
			}
		};
		
		// The same thread check as SimpleAlertDialog: off the main thread the runnable is posted
		// and show returns at once.
		if (Looper.myLooper() != context.getMainLooper()) {
			
			Handler mainHandler = new Handler(context.getMainLooper());
			mainHandler.post(runnable);
		} else {
			runnable.run();
		}
	}
}
