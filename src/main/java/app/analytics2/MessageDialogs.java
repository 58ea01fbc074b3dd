/*
 * Shows alert dialogs through a lazily created singleton with no locking. showMessageOnUi checks
 * that the context is a live Activity and posts showConfirmDialog to that Activity's UI thread.
 * showConfirmDialog builds a non-cancelable dialog, themed Material light on Lollipop and later.
 * showSimpleDialog builds a plain dialog whose single button dismisses it.
 */
package app.analytics2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import com.common.common.R;

import app.helper.UserAppHelper;

public class MessageDialogs {
    private static MessageDialogs instance = null;

    private MessageDialogs() {
    }

    public static MessageDialogs getInstance() {
        if (instance == null) {
            instance = new MessageDialogs();
        }
        return instance;
    }

    /**
     * Returns without showing anything for a null, non-Activity or finishing context, so the
     * caller gets neither a dialog nor an error in that case.
     */
    public void showMessageOnUi(final Context context, final String title, final
    String message, final String okText, final DialogInterface.OnClickListener clickListener, final DialogInterface.OnClickListener
                                        cancelListener) {
        if (context == null || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            Logger2.log("COM-MessageUtils", "");
            return;
        }
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialogs.this.showConfirmDialog(context, title, message, okText, clickListener, cancelListener);
            }
        });
    }

    public void showSimpleDialog(Context context, String title, String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        if (title != null && title.length() > 0) {
            dialog.setTitle(title);
        }
        dialog.setMessage(message);
        // The positive button's listener only dismisses the dialog.
        dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void showConfirmDialog(Context context, final String title, final String message, final String confirmText, final DialogInterface
            .OnClickListener confirmClick, final DialogInterface.OnClickListener cancelClick) {
        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(context, android.R.style
                    .Theme_Material_Light_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }
        if (!TextUtils.isEmpty(title)) {
            alertDialog.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            alertDialog.setMessage(message);
        }
        // Back press and outside taps do not close it, so the buttons are the only way out.
        alertDialog.setCancelable(false);
        // The confirm button appears only when there is both a message and a listener. Otherwise
        // only the neutral cancel button is shown.
        if (!TextUtils.isEmpty(message) && confirmClick != null) {
            alertDialog.setPositiveButton(confirmText, confirmClick);
        }
        String cancel = UserAppHelper.getApplication().getString(R.string.cancel);
        alertDialog.setNeutralButton(cancel, cancelClick);
        alertDialog.create().show();
    }


}
