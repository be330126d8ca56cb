/*
 * Turns a launching status into the matching user-facing step: continue silently, show a toast, or
 * show a localized dialog. That dialog may open the store page or a maintenance detail page, or
 * finish the app's tasks, and each path reports completion through one OnCloseListener. Store and
 * maintenance pages are started with startActivityForResult through the MarketOpener and
 * MaintenancePage helpers, which hold the listener until a result arrives. The host activity must
 * forward its onActivityResult here, or flows that open those pages never call back. Each status
 * method can also be called directly, bypassing the dispatch in show.
 */
package com.pridalio.android.gamebase.launching.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.constant.ActivityRequestCode;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.DisplayLanguage;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingMaintenanceInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

public final class LaunchingStatusPopup {
    public static final String TAG = LaunchingStatusPopup.class.getSimpleName();

    /**
     * One helper of each kind per popup object; a second flow started before the first returns
     * replaces that helper's stored listener.
     */
    private final MarketOpener mMarketOpener = new MarketOpener();
    private final MaintenancePage mMaintenancePage = new MaintenancePage();

    public interface OnCloseListener {
        void onClose();
    }

    /**
     * Picks the UI from the status code; the in-service and QA-whitelist codes call the listener
     * at once, while every other path calls it only after the user acts.
     */
    public void show(@NonNull final Activity activity, @NonNull final LaunchingInfo launchingInfo,
                        @Nullable final OnCloseListener listener) {
        LaunchingStatus status = launchingInfo.getStatus();

        switch (status.getCode()) {
            case LaunchingStatus.IN_SERVICE:
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case LaunchingStatus.RECOMMEND_UPDATE:
                showUpdateRecommendedPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;
            // Whitelisted QA users can play, so the message is shown as a long toast and the flow
            // continues without waiting for it.
            case LaunchingStatus.IN_SERVICE_BY_QA_WHITE_LIST:
                SimpleToast.showToast(activity, status.getMessage(), Toast.LENGTH_LONG);
                if (listener != null) {
                    listener.onClose();
                }
                break;
            case LaunchingStatus.REQUIRE_UPDATE:
                showUpdateRequiredPopup(activity, status.getMessage(), launchingInfo.getMarketUrl(), listener);
                break;
            case LaunchingStatus.BLOCKED_USER:
                showBlockedUserPopup(activity, status.getMessage(), listener);
                break;
            case LaunchingStatus.TERMINATED_SERVICE:
                showServiceClosedPopup(activity, status.getMessage(), listener);
                break;
            // Both inspection codes share one dialog fed with the maintenance info, which the
            // holder class creates by default.
            case LaunchingStatus.INSPECTING_SERVICE:
            case LaunchingStatus.INSPECTING_ALL_SERVICES:
                showServiceCheckPopup(activity, status.getMessage(), launchingInfo.getMaintenanceInfo(), listener);
                break;
            // Server error and unknown codes both show a generic error dialog whose OK button just
            // forwards to the listener.
            case LaunchingStatus.INTERNAL_SERVER_ERROR:
                showPopup(activity,
                        DisplayLanguage.getLanguageSet().common_error_label,
                        status.getMessage(),
                        DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        });
                break;
            default:
                // The raw code goes into the text, so a code of 305 yields "Unknown status code
                // (305)".
                String message = "Unknown status code (" + status.getCode() + ")";
                showPopup(activity,
                        DisplayLanguage.getLanguageSet().common_error_label,
                        message,
                        DisplayLanguage.getLanguageSet().common_ok_button,
                        new OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        });
                break;
        }
    }

    public void showUpdateRecommendedPopup(@NonNull final Activity activity, @NonNull final String message,
                                            @NonNull final String marketUrl,
                                            @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRecommendedPopup(" + message + ")");

        // When the store activity returns, the same recommend dialog is shown again, so the user
        // keeps seeing it until choosing later. Posting through a Handler made on the current
        // thread defers the re-show until the current callback has finished.
        final MarketOpener.OnCloseListener marketViewCloseListener = new MarketOpener.OnCloseListener() {
            @Override
            public void onClose() {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Reuses the same arguments, so the re-shown dialog and its buttons behave
                        // exactly like the first.
                        showUpdateRecommendedPopup(activity, message, marketUrl, listener);
                    }
                });
            }
        };

        SimpleAlertDialog.show(activity,
                DisplayLanguage.getLanguageSet().launching_update_recommended_title,
                message,
                DisplayLanguage.getLanguageSet().launching_update_now_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update now button.");
                        // Opening the store does not call the caller's listener; only the later
                        // button ends this flow.
                        mMarketOpener.openMarket(activity, marketUrl, marketViewCloseListener, ActivityRequestCode.Gamebase.MARKET);
                    }
                },
                DisplayLanguage.getLanguageSet().launching_update_later_label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d(TAG, "Clicked update later button.");
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                },
                false);
    }

    /**
     * Update required has a single button: it opens the store, and the listener fires once the
     * store activity's result is delivered. This dialog offers no way to skip the update.
     */
    public void showUpdateRequiredPopup(@NonNull final Activity activity, @NonNull final String message,
                                        @NonNull final String marketUrl,
                                        @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showUpdateRequiredPopup(" + message + ")");

        showPopup(activity,
                DisplayLanguage.getLanguageSet().launching_update_required_title,
                message,
                DisplayLanguage.getLanguageSet().launching_update_now_label,
                new OnCloseListener() {
                    @Override
                    public void onClose() {
                        // A fresh market listener is made per click, wrapping the caller's
                        // listener so a null one is tolerated.
                        mMarketOpener.openMarket(activity, marketUrl, new MarketOpener.OnCloseListener() {
                            @Override
                            public void onClose() {
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        }, ActivityRequestCode.Gamebase.MARKET);
                    }
                });
    }

    /**
     * The close button ends the flow by calling the listener directly; nothing else happens for a
     * blocked user.
     */
    public void showBlockedUserPopup(@NonNull final Activity activity, @NonNull final String message,
                                     @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showBlockedUserPopup(" + message + ")");

        showPopup(activity,
                DisplayLanguage.getLanguageSet().launching_blocked_user_title,
                message,
                DisplayLanguage.getLanguageSet().common_close_button,
                listener);
    }

    public void showServiceClosedPopup(@NonNull final Activity activity, @NonNull final String message,
                                        @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showServiceClosedPopup(" + message + ")");

        showPopup(activity,
                DisplayLanguage.getLanguageSet().launching_service_closed_title,
                message,
                DisplayLanguage.getLanguageSet().common_close_button,
                new OnCloseListener() {
                    @Override
                    public void onClose() {
                        // finishAffinity finishes this activity and the activities below it in the
                        // task that share its affinity. It runs before the listener, so the
                        // listener should not rely on the activity still being usable.
                        ActivityCompat.finishAffinity(activity);
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                });
    }

    /**
     * The only button opens the maintenance detail page; the caller's listener fires when that
     * page's activity result comes back.
     */
    public void showServiceCheckPopup(@NonNull final Activity activity, @NonNull final String message,
                                        @NonNull final LaunchingMaintenanceInfo maintenanceInfo,
                                        @Nullable final OnCloseListener listener) {
        Logger.d(TAG, "showServiceCheckPopup(" + message + ")");

        SimpleAlertDialog.show(activity,
                DisplayLanguage.getLanguageSet().launching_maintenance_title,
                message,
                DisplayLanguage.getLanguageSet().common_show_detail_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMaintenancePage.show(activity, message, maintenanceInfo, new MaintenancePage.OnCloseListener() {
                            @Override
                            public void onClose() {
                                Logger.v(TAG, "Maintenance popup closed.");
                                if (listener != null) {
                                    listener.onClose();
                                }
                            }
                        }, ActivityRequestCode.Gamebase.MAINTENANCE);
                    }
                },
                false);
    }

    /**
     * Shared single-button dialog: the button calls the listener if one is given, and nothing else
     * here.
     */
    private void showPopup(@NonNull final Activity activity, @NonNull final String title, @NonNull final String message,
                            @Nullable final String closeButtonName, @Nullable final OnCloseListener listener) {
        SimpleAlertDialog.show(activity,
                title,
                message,
                closeButtonName,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                },
                false);
    }

    /**
     * Must be called from the hosting activity's onActivityResult, because the helpers start their
     * pages with startActivityForResult on that activity and learn of the return only here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // We have to deliver result to all activity launcher because each has different request code.
        mMarketOpener.onActivityResult(requestCode, resultCode, data);
        mMaintenancePage.onActivityResult(requestCode, resultCode, data);
    }
}
