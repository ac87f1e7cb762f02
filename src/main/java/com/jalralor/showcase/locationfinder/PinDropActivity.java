/*
 * Opens a map image full screen in a PinView, with a toolbar titled from the "label" extra. The
 * caller passes the map as a File under "mapFile" and the pin position in image pixels under
 * "pointF_X" and "pointF_Y". Those coordinates default to 0, which puts a missing pin at the
 * top-left corner.
 */
package com.jalralor.showcase.locationfinder;

import android.graphics.PointF;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.ToolBarUtilsKt;

import java.io.File;

/**
 * Full-screen room map from the location finder card, zoomable, with the room's pin.
 */
public class PinDropActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_drop);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("label"));
        ToolBarUtilsKt.setToolBarBackground(toolbar, Theme.getInstance(this));
        ToolBarUtilsKt.displayUpButton(getSupportActionBar(), true, this, Theme.getInstance(this));

        File mapFile = (File) getIntent().getSerializableExtra("mapFile");
        PointF pin = new PointF(getIntent().getFloatExtra("pointF_X", 0), getIntent().getFloatExtra("pointF_Y", 0));
        PinView pinView = findViewById(R.id.pin_view);
        pinView.setImage(ImageSource.uri(mapFile.getPath()));
        // The pin is tagged "0" and drawn at twice its base size.
        pinView.setPin(pin, "0", 2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
