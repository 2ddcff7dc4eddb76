/*
 * Shows a title-less dialog with one message and an optional OK button that dismisses it. The
 * two-argument constructor stores both values in the arguments bundle, and onCreateView reads them
 * back from there rather than from the fields. That way the text and button choice survive when
 * the system recreates the fragment through the empty constructor.
 */
package com.brinomex.audiocutter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class MessageDialogueFragment extends DialogFragment {

    String message;
    boolean showOkButton;
    TextView messageText;
    Button okButton;

    /**
     * The system recreates the dialog through this constructor; message and flag come back from
     * the arguments.
     */
    public MessageDialogueFragment() {
    }

    public MessageDialogueFragment(String message, boolean showOkButton) {
        this.message = message;
        this.showOkButton = showOkButton;
        Bundle arguments = new Bundle();
        arguments.putString("message", message);
        arguments.putBoolean("showOkButton", showOkButton);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // The no-title window feature must be requested before any content is added, so this runs
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        message = getArguments().getString("message");
        showOkButton = getArguments().getBoolean("showOkButton");
        View v = inflater.inflate(R.layout.message_fragment, container);
        messageText = v.findViewById(R.id.message_text);
        messageText.setText(message);
        okButton = v.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new OkClickListener(this));
        // GONE removes the button from the layout, so then the dialog can only be closed by the
        // default cancel actions such as back.
        if (!showOkButton) {
            okButton.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Keeps the fragment it was built with so the click can dismiss that dialog.
     */
    class OkClickListener implements View.OnClickListener {

        final MessageDialogueFragment fragment;

        OkClickListener(MessageDialogueFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onClick(View view) {
            fragment.dismiss();
        }
    }
}
