package com.pridalio.android.gamebase.serverpush.kickout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Kickout 알림 팝업을 보여주는 Activity 입니다.
 */
public class KickoutAlertActivity extends Activity {
    public static final String TAG = KickoutAlertActivity.class.getSimpleName();
    private AlertDialog alertDialog;
    private String stamp;

    /**
     * Intent로 전달받은 텍스트로 Kickout 팝업을 생성하여 보여줍니다.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The dialog cannot be cancelled and back is swallowed below, so the positive button is
        // the only way out of this screen.
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        String alertTitle = intent.getStringExtra("alertTitle");
        String alertMessage = intent.getStringExtra("alertMessage");
        String alertButtonText = intent.getStringExtra("alertButtonText");
        // The stamp is kept so the close event can resolve the matching pending kickout in
        // KickoutEventHandler.
        stamp = intent.getStringExtra("stamp");

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set title
        alertDialogBuilder.setTitle(alertTitle)
                // set message to display
                .setMessage(alertMessage)
                // set some boolean interface option
                .setCancelable(false)
                // set positive button and some of behavior
                .setPositiveButton(alertButtonText,
                        new DialogInterface.OnClickListener() {
                            // Tapping the only button both dismisses the dialog and finishes the
                            // Activity, and onDestroy then reports the close for this stamp.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                finish();
                            }
                        });
        // create alert dialog
        alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * 팝업 종료 이벤트를 발생시킵니다.
     */
    private void onKickoutAlertDialogCloseEvent() {
        // The listener is static and is replaced by each new KickoutEventHandler, so the close
        // goes to the handler created most recently.
        if (null != KickoutEventHandler.getKickoutActivityCloseListener()) {
            KickoutEventHandler.getKickoutActivityCloseListener().onClose(stamp);
        }
    }

    /**
     * 팝업을 닫고 종료 이벤트를 알립니다.
     */
    @Override
    protected void onDestroy() {
        Logger.d(TAG, "Kickout Alert Activity is destroyed.");

        // The dialog is dismissed here because the Activity can be destroyed without a button tap,
        // for example by the system.
        if (null != this.alertDialog) {
            this.alertDialog.dismiss();
        }

        // The close event is fired from onDestroy, so the kickout listener is resolved however the
        // Activity ends, not just when the button is tapped.
        onKickoutAlertDialogCloseEvent();

        super.onDestroy();
    }

    /**
     * 간략한 설명: back button 을 차단합니다. Back button을 누르면 팝업창이 닫히지 않습니다.
     */
    @Override
    public void onBackPressed() {
    }
}
