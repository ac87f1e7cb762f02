/*
 * Shows a card with a fixed, non-pannable preview of a map image with a pin on it, and a header
 * button that opens PinDropActivity with the same map file, label and pin coordinates. setContent
 * wires the whole card and stores the pin point in a field. The image-ready callback later reads
 * that field to animate a zoom onto the pin. Callers can show or hide the loading spinner with
 * displayProgressBar and hideProgressBar, and setContent hides it as well.
 */
package com.jalralor.showcase.ui1.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalralor.showcase.R;
import com.jalralor.showcase.locationfinder.PinDropActivity;
import com.jalralor.showcase.locationfinder.PinView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Objects;

public class CustomPinDropView extends LinearLayout {

    private CustomDetailCardHeader customDetailCardHeader;
    private ProgressBar progressBar;
    private PinView pinView;
    /**
     * Pin location from the most recent setContent, read later by onReady once the image is ready.
     */
    private PointF pointF;


    public CustomPinDropView(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomPinDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomPinDropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initializeViews(context);
    }

    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_view_pin_drop, this, true);

        customDetailCardHeader = findViewById(R.id.cv_finder_header);
        pinView = findViewById(R.id.pin_view);
        progressBar = findViewById(R.id.pb_finder);
    }

    public void setContent(Activity activity, SessionRoomFinderObj sessionRoomFinderObj) {
        // Stored in a field because the onReady callback runs after this method returns.
        pointF = sessionRoomFinderObj.getPinLocation();

        customDetailCardHeader.getHeaderTextView().setText(sessionRoomFinderObj.getLabel());
        // Taken together, these three lines leave the header image view hidden and the image
        // button shown.
        customDetailCardHeader.getHeaderImageView().setVisibility(VISIBLE);
        customDetailCardHeader.getHeaderImageButton().setVisibility(VISIBLE);
        customDetailCardHeader.getHeaderImageView().setVisibility(GONE);

        // Picasso loads the expand icon into the button asynchronously.
        Picasso.get()
                .load(R.drawable.detail_power_tool_expand)
                .into(customDetailCardHeader.getHeaderImageButton());

        customDetailCardHeader.getHeaderImageButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the pin location when the button is tapped, not when setContent ran. The
                // coordinates are sent as two separate float extras next to the File and the
                // label.
                Intent pinDropIntent = new Intent(activity, PinDropActivity.class);
                pinDropIntent.putExtra("mapFile", sessionRoomFinderObj.getMapFile());
                pinDropIntent.putExtra("label", sessionRoomFinderObj.getLabel());
                pinDropIntent.putExtra("pointF_X", sessionRoomFinderObj.getPinLocation().x);
                pinDropIntent.putExtra("pointF_Y", sessionRoomFinderObj.getPinLocation().y);
                activity.startActivity(pinDropIntent);
            }
        });

        // Turning off pan and zoom makes the preview inside the card static.
        pinView.setPanEnabled(false);
        pinView.setZoomEnabled(false);
        pinView.setImage(ImageSource.uri(sessionRoomFinderObj.getMapFile().getPath()));
        // Hidden straight after setImage, which starts loading, so the spinner does not wait for
        // the image to decode.
        progressBar.setVisibility(GONE);

        pinView.setPin(pointF, "0", 2);
        pinView.setVisibility(VISIBLE);

        // Only onReady acts. Load and tile errors are ignored here.
        pinView.setOnImageEventListener(new SubsamplingScaleImageView.OnImageEventListener() {
            // Runs once the image size is known and animates to a scale of 0.45 centered on
            // pointF, easing out. withInterruptible(false) keeps touches from stopping the
            // animation.
            @Override
            public void onReady() {
                // After the image loads
                Objects.requireNonNull(
                        pinView.animateScaleAndCenter(.45f, pointF))
                        .withEasing(SubsamplingScaleImageView.EASE_OUT_QUAD)
                        .withInterruptible(false)
                        .start();            }

            @Override
            public void onImageLoaded() {

            }

            @Override
            public void onPreviewLoadError(Exception e) {

            }

            @Override
            public void onImageLoadError(Exception e) {

            }

            @Override
            public void onTileLoadError(Exception e) {

            }

            @Override
            public void onPreviewReleased() {

            }
        });
    }

    public void displayProgressBar() {
        progressBar.setVisibility(VISIBLE);
    }

    public void hideProgressBar() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Plain holder whose fields stay null until set. setContent reads getMapFile().getPath() right
     * away, and the button reads getPinLocation() on tap, so mapFile and pinLocation must be set
     * before then.
     */
    public static class SessionRoomFinderObj {
        private String label;
        private File mapFile;
        private PointF pinLocation;

        public SessionRoomFinderObj() {

        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public File getMapFile() {
            return mapFile;
        }

        public void setMapFile(File mapFile) {
            this.mapFile = mapFile;
        }

        public PointF getPinLocation() {
            return pinLocation;
        }

        public void setPinLocation(PointF pinLocation) {
            this.pinLocation = pinLocation;
        }
    }
}
