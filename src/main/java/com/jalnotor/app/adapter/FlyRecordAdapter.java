/*
 * Backs a list of flight record files, reading and parsing each file as its row is drawn, not in
 * advance. Each file's first JSON object fills four formatted strings, and a file that can't be
 * read or parsed still shows as a row carrying its name.
 */
package com.jalnotor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalnotor.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Rows of flight record files, each a JSON array holding one status object. */
public class FlyRecordAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<File> files = new ArrayList<>();

    public FlyRecordAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only swaps the list; the ListView redraws after notifyDataSetChanged is called.
     */
    public void setFileArrayList(ArrayList<File> files) {
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row view when one is offered, so every field below must be set on both
        // branches.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_fly_record, parent, false);
        TextView date = v.findViewById(R.id.tv_record_date), distance = v.findViewById(R.id.tv_record_distance),
                altitude = v.findViewById(R.id.tv_record_altitude), pos = v.findViewById(R.id.tv_record_position);
        File f = files.get(position);
        try {
            // Takes the first object of the file's JSON array; a read error, bad JSON or a missing
            // key drops to the fallback.
            JSONObject o = new JSONArray(read(f)).getJSONObject(0);
            date.setText(context.getString(R.string.record_date, o.getString("date")));
            distance.setText(context.getString(R.string.record_distance, o.getInt("distance")));
            altitude.setText(context.getString(R.string.record_altitude, o.getInt("altitude")));
            pos.setText(context.getString(R.string.record_position, o.getDouble("latitude"), o.getDouble("longitude")));
        } catch (Exception e) {
            // Shows the file name and blanks the other fields, which a recycled view might still
            // hold from another file.
            date.setText(f.getName());
            distance.setText("");
            altitude.setText("");
            pos.setText("");
        }
        return v;
    }

    private static String read(File f) throws IOException {
        try (FileInputStream in = new FileInputStream(f)) {
            // Sized from the file length; read may return fewer bytes than asked, so the loop
            // keeps going until the buffer is full or the stream ends.
            byte[] b = new byte[(int) f.length()];
            int n = 0, r;
            while (n < b.length && (r = in.read(b, n, b.length - n)) > 0) {
                n += r;
            }
            // Decodes only the n bytes actually read.
            return new String(b, 0, n, "UTF-8");
        }
    }
}
