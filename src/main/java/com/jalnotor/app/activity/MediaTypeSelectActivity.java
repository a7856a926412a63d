/*
 * Shows one of three lists: file names in the app's external Pictures or Movies folder, or the
 * flight-record adapter that MainActivity_Control_Map holds statically. Pictures is shown on open,
 * and each button swaps the adapter behind the same ListView.
 */
package com.jalnotor.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalnotor.app.HomeActivity;
import com.jalnotor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/** Lists saved photos, videos or flight records; extra "activity" tells where back leads. */
public class MediaTypeSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_type_select);
        list = findViewById(R.id.media_list);
        // The back button and the three media buttons share the same click handler.
        for (int id : new int[]{R.id.btn_media_back, R.id.btn_media_photo, R.id.btn_media_video, R.id.btn_media_record}) {
            findViewById(id).setOnClickListener(this);
        }
        showFiles(Environment.DIRECTORY_PICTURES);
    }

    private void showFiles(String type) {
        ArrayList<String> names = new ArrayList<>();
        // Either the folder or its listing may be null, for instance with storage unavailable, and
        // then the list is shown empty.
        File dir = getExternalFilesDir(type);
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                names.add(f.getName());
            }
        }
        // Names sort in reverse string order, so "b.jpg" comes above "a.jpg".
        Collections.sort(names, Collections.<String>reverseOrder());
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_media_back) {
            onBackPressed();
        } else if (id == R.id.btn_media_photo) {
            showFiles(Environment.DIRECTORY_PICTURES);
        } else if (id == R.id.btn_media_video) {
            showFiles(Environment.DIRECTORY_MOVIES);
        } else if (id == R.id.btn_media_record) {
            // The records list reuses the static adapter from MainActivity_Control_Map, so it
            // shows whatever files that adapter was last given.
            list.setAdapter(MainActivity_Control_Map.adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the extra "home" starts HomeActivity; a missing or other extra just finishes and
        // returns to the screen below.
        if ("home".equals(getIntent().getStringExtra("activity"))) {
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
