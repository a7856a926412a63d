/*
 * Inflates whatever layout id the arguments carry, wires its two buttons to this fragment and
 * reports each click to the listener together with that id. This lets one listener tell several
 * confirm dialogs apart. The dialog closes after either button, whether or not a listener is set.
 */
package com.jalnotor.app.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnotor.app.R;

/** Confirm dialog showing the layout given under "layout_id", with sure and cancel buttons. */
public class Dialog_Confirm extends DialogFragment implements View.OnClickListener {

    /** Receives the button pressed, with the dialog's layout id. */
    public interface onDialogClickListener {
        void onDialogSureClick(int layout_id);

        void onDialogCancelClick(int layout_id);
    }

    private onDialogClickListener listener;
    private int layoutId;

    public void setDialogClickListener(onDialogClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set with "layout_id", and that layout must contain btn_dialog_sure and
        // btn_dialog_cancel; otherwise findViewById returns null here.
        layoutId = getArguments().getInt("layout_id");
        View v = inflater.inflate(layoutId, container, false);
        v.findViewById(R.id.btn_dialog_sure).setOnClickListener(this);
        v.findViewById(R.id.btn_dialog_cancel).setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            if (v.getId() == R.id.btn_dialog_sure) {
                listener.onDialogSureClick(layoutId);
            } else {
                listener.onDialogCancelClick(layoutId);
            }
        }
        dismiss();
    }
}
