/*
 * Activity base whose only work is inflating the shared detail layout in onCreate.
 */
package com.jalralor.showcase.parent;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.jalralor.showcase.R;

/**
 * Base of the session, speaker and exhibitor detail screens: supplies the layout whose
 * fragment_container the subclasses add their detail fragment to.
 */
public class DetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must call super.onCreate before looking up fragment_container, because that
        // view exists only after this inflation.
        setContentView(R.layout.activity_detail);
    }
}
