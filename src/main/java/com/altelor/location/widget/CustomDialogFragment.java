/*
 * Confirm dialog built in onCreateDialog from the title, message, button labels and listener
 * stored by setData. setData must run before the dialog is shown, because onCreateDialog reads
 * those fields when it builds the AlertDialog.
 */
package com.altelor.location.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A confirm dialog: the positive button calls lisn.now(), the negative one lisn.deny().
 */
public class CustomDialogFragment extends DialogFragment {

    private String mTitle;
    private String mMessage;
    private String mDenyText;
    private String mNowText;
    /**
     * Held only in memory, so a fragment recreated by the system comes back with these fields
     * unset.
     */
    private lisn mLisn;

    public void setData(String title, String message, String denyText, String nowText, lisn listener) {
        mTitle = title;
        mMessage = message;
        mDenyText = denyText;
        mNowText = nowText;
        mLisn = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setNegativeButton(mDenyText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null listener throws here, so setData must be given one.
                        mLisn.deny();
                    }
                })
                .setPositiveButton(mNowText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLisn.now();
                    }
                })
                .create();
    }

    /**
     * now is the positive action and deny the negative one; AlertDialog dismisses itself after
     * either button.
     */
    public interface lisn {
        void now();

        void deny();
    }
}
