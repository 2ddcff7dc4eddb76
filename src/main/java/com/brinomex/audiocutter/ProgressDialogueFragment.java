package com.brinomex.audiocutter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Progress dialog shown while a trim runs. It can't be cancelled: it goes with its activity.
 */
public class ProgressDialogueFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.trimming));
        setCancelable(false);
        return dialog;
    }
}
