/*
 * Fills three number fields from the arguments and closes on the OK button. On any dismissal it
 * parses the fields and passes them to the listener. Because the report hangs on onDismiss rather
 * than on the button, closing the dialog another way still delivers the current field values.
 */
package com.jalnotor.app.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalnotor.app.R;

/** Fence altitude, fence distance and circle radius editor; reports the values when it closes. */
public class Dialog_ParamSet3 extends DialogFragment {

    /** Receives the entered values (empty or invalid = 0). */
    public interface OnStopListener {
        void onStop(int fence_altitude, int fence_distance, int circle_radius);
    }

    private OnStopListener listener;
    private EditText etAltitude, etDistance, etRadius;

    public void setOnStopListener(OnStopListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_param_set3, container, false);
        Bundle args = getArguments();
        // A missing argument key reads as 0 and shows as "0".
        etAltitude = fill(v, R.id.et_fence_altitude, args.getInt("fence_altitude"));
        etDistance = fill(v, R.id.et_fence_distance, args.getInt("fence_distance"));
        etRadius = fill(v, R.id.et_circle_radius, args.getInt("circle_radius"));
        v.findViewById(R.id.btn_param_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View b) {
                dismiss();
            }
        });
        return v;
    }

    private static EditText fill(View root, int id, int value) {
        EditText et = root.findViewById(id);
        et.setText(String.valueOf(value));
        return et;
    }

    private static int value(EditText et) {
        try {
            // The text is trimmed, then parsed: " 12 " gives 12 and "-5" gives -5. "", "abc" or a
            // value beyond int range such as "3000000000" throw, and the field reports 0.
            return Integer.parseInt(et.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // etAltitude is set only in onCreateView, so a dismissal before the view exists reports
        // nothing.
        if (listener != null && etAltitude != null) {
            listener.onStop(value(etAltitude), value(etDistance), value(etRadius));
        }
    }
}
