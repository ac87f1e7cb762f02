/*
 * Builds a floor plan picture on a background thread and hands it to the activity. The worker
 * reads keys, booth shapes and colors from a FloorPlanDataSet into the shared FloorPlan fields. It
 * then gets the base image, downloading it once and caching it as a PNG under a per-client,
 * per-show folder. It scales the image toward the 4200x5000 limits, paints every booth, box, hot
 * spot and text box onto a copy for each MapLevel, and saves that copy. Last, it asks the activity
 * on the UI thread to show the tiles. The offset, scale, booth list and folder prefix stay null
 * until initial() has started the worker and it has filled them in.
 */
package com.jalralor.showcase.floorplan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.jalralor.showcase.R;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.utils.DeleteHelper;
import com.jalralor.showcase.utils.InternetHelper;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FloorPlan {

    /**
     * File name of the cached downloaded image, placed directly inside the floor plan folder
     * prefix.
     */
    private static final String BITMAP_ORIGINAL = "bit_map_original";

    /**
     * One zoom level, keyed by its detail scale, with the paths of its painted bitmap and its
     * tiles.
     */
    public static class MapLevel {

        private final String label, filePath, bitmapLocation;

        private final float detailScale;
        private Object data;
        private Bitmap baseBitmap;
        private int maxWidth = -1, maxHeight = -1;

        MapLevel(float detailScale, FloorPlan floorPlan) {
            this.detailScale = detailScale;
            // The label comes from the float scale with dots removed, so scale 1 gives "level_1.0"
            // and then "level_10", and 0.5 would give "level_05".
            label = (("level_" + detailScale).replaceAll("\\.", ""));
            // A pattern with two integer placeholders, relative to the floor plan folder prefix,
            // so each level's tiles sit in a folder named after its label.
            filePath = label + "/tile-%d-%d";
            // Reads the owner's prefix at construction, so a MapLevel must be created after
            // floorPlanFolderPrefix is set, as startBaseImage does.
            bitmapLocation = floorPlan.floorPlanFolderPrefix + "BIT_MAP_LOCATION/";
        }

        String getBitmapLocation() {
            return bitmapLocation;
        }

        String getFilePath() {
            return filePath;
        }

        String getLabel() {
            return label;
        }

        float getDetailScale() {
            return detailScale;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }

        Bitmap getBaseBitmap() {
            // When no bitmap has been set, each call decodes the saved PNG at bitmapLocation +
            // label again without keeping it.
            return baseBitmap != null ? baseBitmap :
                    BitmapFactory.decodeFile(getBitmapLocation() + label);
        }

        int getMaxWidth() {
            // -1 marks the size as not yet known, so only the first call may decode the bitmap
            // from disk.
            if (maxWidth == -1) {
                maxWidth = getBaseBitmap().getWidth();
            }
            return maxWidth;
        }

        int getMaxHeight() {
            if (maxHeight == -1) {
                maxHeight = getBaseBitmap().getHeight();
            }
            return maxHeight;
        }

        void setBaseBitmap(Bitmap bitmap) {
            this.baseBitmap = bitmap;
            // Fixing the size here means later getMaxWidth and getMaxHeight calls never need to
            // decode the file.
            this.maxWidth = bitmap.getWidth();
            this.maxHeight = bitmap.getHeight();
        }
    }

    private final String clientKey;
    private final FloorPlan3Activity activity;
    private final Context context;
    /**
     * Read when the worker builds the folder prefix, so a change after initial() has started does
     * not move that folder.
     */
    private String showKey;
    private String linkKey;
    private String floorPlanFolderPrefix;
    /**
     * Offset and scale come from the data set and are passed to PointHelper to place booth
     * coordinates on the bitmap.
     */
    private PointF offSet;
    private Date lastDBUpdate;
    private Date lastMapInstalled;
    private PointF scale;
    /**
     * The worker replaces this list with one holding a single level at scale 1.
     */
    private List<FloorPlan.MapLevel> mapLevelList = new ArrayList<>();
    /**
     * Booths are painted in list order, so a later booth is drawn over an earlier one where they
     * overlap.
     */
    private List<FloorPlanDataSet.Booth> boothList;
    private final FloorPlan.BaseImageThread baseImageThread;
    /**
     * Palette for booth statuses and borders, used by drawBooth for plain booths.
     */
    private Color floorPlanColor;
    /**
     * Maps a group id to color names ("holdColor", "soldColor", "reservedColor", "availableColor")
     * and their int colors.
     */
    private Map<String, Map<String, Integer>> customGroupColors;

    FloorPlan(Context context, FloorPlan3Activity activity, String keyId) {
        this.activity = activity;
        this.context = context;
        // Client and show keys come from KeyKeeper here, while the folder prefix and booth data
        // are filled in later by the worker thread.
        this.clientKey = KeyKeeper.getInstance(context).getClientKey();
        this.showKey = KeyKeeper.getInstance(context).getShowKey();
        this.baseImageThread = new FloorPlan.BaseImageThread(this, keyId);
    }

    PointF getOffSet() {
        return offSet;
    }

    PointF getScale() {
        return scale;
    }

    private Context getContext() {
        return context;
    }

    public String getShowKey() {
        return showKey;
    }

    public void setShowKey(String showKey) {
        this.showKey = showKey;
    }

    private String getLinkKey() {
        return linkKey;
    }

    String getFloorPlanFolderPrefix() {
        return floorPlanFolderPrefix;
    }

    Activity getActivity() {
        return activity;
    }

    List<FloorPlan.MapLevel> getMapLevelList() {
        return mapLevelList;
    }

    List<FloorPlanDataSet.Booth> getBoothList() {
        return boothList;
    }

    void initial() {
        // Returns at once, and the image work goes on in a new thread.
        baseImageThread.startBaseImage(this.getActivity());
    }

    /**
     * Bounds for the scaled base image in getMaxSizeFrom, where the longer side is set to its
     * limit.
     */
    static int MAX_WIDTH = 4200;
    static int MAX_HEIGHT = 5000;

    /**
     * Runs the download, scaling and painting, and reaches the FloorPlan only through a weak
     * reference, so each floorPlan.get() reads the current referent.
     */
    private static class BaseImageThread {

        private final WeakReference<FloorPlan> floorPlan;
        private final String floorPlanKeyId;

        BaseImageThread(FloorPlan floorPlan, String keyId) {
            this.floorPlan = new WeakReference<>(floorPlan);
            ThreadLocal<TextView> threadLocal = new ThreadLocal<>();
            threadLocal.set((TextView) floorPlan.getActivity().findViewById(R.id.textViewFloorPlanMessage));
            this.floorPlanKeyId = keyId;
        }

        public void startBaseImage(Activity activity) {
            new Thread(() -> {
                // The prefix is filesDir/clientKey/showKey/floor_plan/, so each client and show
                // keeps its own cache.
                this.floorPlan.get().floorPlanFolderPrefix = floorPlan.get().getActivity().getApplicationContext().getFilesDir().toString()
                        + "/" + floorPlan.get().clientKey +
                        "/" + floorPlan.get().showKey +
                        "/floor_plan/";
                floorPlan.get().mapLevelList = new ArrayList<>();
                floorPlan.get().mapLevelList.add(new FloorPlan.MapLevel(1, floorPlan.get()));
                // Every FloorPlan field the painting needs is copied from the data set before any
                // image work starts.
                FloorPlanDataSet dataSet = new FloorPlanDataSet(floorPlan.get().getActivity().getApplicationContext(), floorPlanKeyId);
                floorPlan.get().linkKey = dataSet.getLinkKey();
                floorPlan.get().boothList = dataSet.getBoothList();
                floorPlan.get().offSet = dataSet.getOffSet();
                floorPlan.get().scale = dataSet.getScale();
                floorPlan.get().floorPlanColor = dataSet.getColors();
                floorPlan.get().lastMapInstalled = dataSet.getLastMapInstalled();
                floorPlan.get().lastDBUpdate = dataSet.getLatestUpdated();
                floorPlan.get().customGroupColors = dataSet.getCustomGroupColors();
                // Without a link key there is no image URL, so the thread stops after loading the
                // data and never calls setTileView.
                if (TextUtils.isEmpty(floorPlan.get().getLinkKey())) {
                    return;
                }
                Bitmap rawBitmap;
                File originalImage = new File(floorPlan.get().floorPlanFolderPrefix + BITMAP_ORIGINAL);
                if (originalImage.exists()) {
                    isOutDated();
                }
                // Clears the floor plan folder through DeleteHelper, then also the level bitmap
                // folders and tile folders, before they are rebuilt.
                DeleteHelper.deleteDirectoryOfThis(new File(floorPlan.get().floorPlanFolderPrefix));
                for (FloorPlan.MapLevel ml : floorPlan.get().getMapLevelList()) {

                    File bitmapFile = new File(ml.getBitmapLocation());
                    // File.delete on a directory succeeds only when it is empty, so the folder
                    // cleanup above runs first.
                    boolean deleted = bitmapFile.delete();
                    File file = new File(floorPlan.get().getFloorPlanFolderPrefix() + ml.getFilePath());
                    // The parent of the formatted tile pattern is the level's tile folder, for
                    // example prefix + "level_10/".
                    DeleteHelper.deleteDirectoryOfThis(new File(file.getParent() + "/"));
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                //Download the original image and save it when it is not stored yet
                if (!originalImage.exists()) {

                    String urlOfImage = ImageWebservices.getInstance(floorPlan.get().getActivity().getApplicationContext())
                            .getFloorPlanBase(floorPlan.get().linkKey);
                    rawBitmap = getRawImageFromURLSaveAsBitMap(urlOfImage);
                    if (rawBitmap == null) {
                        // A failed download is replaced by a blank 1000x1000 bitmap, which is then
                        // saved as the original like a real image.
                        rawBitmap = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
                    }
                    File savedOriginalBaseBitmap = saveBitmapAsPng(rawBitmap,
                            new File(floorPlan.get().floorPlanFolderPrefix), BITMAP_ORIGINAL);
                } else {
                    // Reuses the cached original and skips the network.
                    rawBitmap = BitmapFactory.decodeFile(originalImage.getPath());
                }

                // getMaxSizeFrom returns a size with the longer side at its limit, so a 2000x1000
                // image becomes 4200x2100, and smaller images are scaled up.
                Point p = getMaxSizeFrom(rawBitmap);
                Bitmap baseBitmap;
                if (p != null) {
                    baseBitmap = Bitmap.createScaledBitmap(
                            rawBitmap,
                            p.x,
                            p.y,
                            true);

                } else {
                    baseBitmap = rawBitmap;
                }
                // Paints and saves the bitmap for each level, or loads one already on disk.
                createMultiLevelBitmapIfNotExist(baseBitmap, floorPlan.get());
                // The activity passed to startBaseImage is checked, so nothing is posted to a
                // destroyed or finishing screen.
                if (!activity.isDestroyed() && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> {
                        // The install time is stored before the tiles are requested, both on the
                        // UI thread.
                        updateInstalledDate();
                        ((FloorPlan3Activity) floorPlan.get().getActivity()).setTileView(floorPlanKeyId);
                    });
                }

            }).start();
        }

        /**
         * Downloads the floor plan image from the given URL, sampled down for a 1000x1000 target
         *
         * @param requestURL url of image floor plan
         * @return A bitmap, or null when the download fails
         */
        private Bitmap getRawImageFromURLSaveAsBitMap(String requestURL) {

            Bitmap myBitmap = null;
            try {
                // The URL is resolved through InternetHelper before any connection is opened.
                String custom_robust_url = InternetHelper.getFinalURL(requestURL, 0);
                URL url = new URL(custom_robust_url);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                //read only the image bounds first to compute the sample size
                InputStream bounds = url.openConnection().getInputStream();
                BitmapFactory.decodeStream(bounds, null, options);
                // A 1000x1000 target is used here, so the later scaling to the 4200x5000 limits
                // works from a sampled image.
                options.inSampleSize = calculateInSampleSize(options, 1000, 1000);
                options.inJustDecodeBounds = false;
                InputStream optimized = url.openConnection().getInputStream();
                myBitmap = BitmapFactory.decodeStream(optimized, null, options);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return myBitmap;
        }

        /**
         * Draws the booths on a scaled copy of the base bitmap for each level and saves it to storage
         *
         * @param baseBitmap Bitmap for floor plan
         * @param floorPlan A filled floor plan object
         */
        private void createMultiLevelBitmapIfNotExist(Bitmap baseBitmap, FloorPlan floorPlan) {
            for (FloorPlan.MapLevel ml : floorPlan.getMapLevelList()) {

                File bitmapFile = new File(ml.getBitmapLocation() + ml.getLabel());
                // A level bitmap already on disk is decoded and reused, so booths are painted only
                // when the file is missing.
                if (!bitmapFile.exists()) {//Create the level bitmap only if it does not exist
                    // At scale 1 the level size equals the base bitmap size, for example
                    // 4200x2100.
                    int dW = (int) Math.abs(baseBitmap.getWidth() * ml.getDetailScale());
                    int dH = (int) Math.abs(baseBitmap.getHeight() * ml.getDetailScale());
                    // A level is skipped only when both scaled sides truncate to 0.
                    if (dW > 0 || dH > 0) {

                        Bitmap modifiedBitmap = drawBooth(
                                Bitmap.createScaledBitmap(
                                        baseBitmap,
                                        dW,
                                        dH,
                                        true));
                        // Saved under the level's bitmap folder with its label as the file name,
                        // which is the path getBaseBitmap decodes later.
                        File baseBitMapLocation = saveBitmapAsPng(modifiedBitmap, new File(ml.getBitmapLocation()), ml.getLabel());

                        /*Base bitmap with points and colors*/
                        ml.setBaseBitmap(modifiedBitmap);

                    }
                } else {
                    ml.setBaseBitmap(BitmapFactory.decodeFile(bitmapFile.getPath()));
                }
            }
        }

        /**
         * Get a sample size for Bitmap
         *
         * @param options   holding the decoded bitmap bounds
         * @param reqWidth  required width
         * @param reqHeight required height
         * @return desired size
         */
        private int calculateInSampleSize(

                BitmapFactory.Options options, int reqWidth, int reqHeight) {
            // Raw height and width of image
            final int height = options.outHeight;
            final int width = options.outWidth;
            int inSampleSize = 1;
            // The shorter side sets the factor, so a 3000x2000 image gives round(2000/1000) = 2,
            // and a 1500x1200 image gives round(1.2) = 1.
            if (height > reqHeight || width > reqWidth) {
                if (width > height) {
                    inSampleSize = Math.round((float) height / (float) reqHeight);
                } else {
                    // A narrow tall image such as 400x1100 gives round(0.4) = 0, which
                    // BitmapFactory treats the same as 1.
                    inSampleSize = Math.round((float) width / (float) reqWidth);
                }
            }
            return inSampleSize;
        }

        private File saveBitmapAsPng(Bitmap bitmap, File saveLocation, String name) { // checkstyle:ignore

            // mkdirs returns false when the folder already exists, which only affects the log
            // line.
            boolean isDirectoryCreated = saveLocation.mkdirs();
            File myPath = new File(saveLocation, name);
            FileOutputStream fos;
            try {
                boolean myPathCreated = myPath.createNewFile();
                Log.d("File creation ", "directory: " + isDirectoryCreated + " & new file: " + myPathCreated);
                ByteArrayOutputStream byteArrayOutputBuffer = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 0 does not lower image quality.
                bitmap.compress(Bitmap.CompressFormat.PNG, 0, byteArrayOutputBuffer);

                byte[] bitmapdata = byteArrayOutputBuffer.toByteArray();

                // The whole PNG is built in memory first and then written in one call.
                fos = new FileOutputStream(myPath);
                fos.write(bitmapdata);
                fos.flush();
                fos.close();
                return myPath;
            } catch (Exception e) {
                e.printStackTrace();
                return myPath;
            }
        }

        private Bitmap drawBooth(Bitmap baseBitmap) {
            // Canvas needs a mutable bitmap, so the scaled bitmap is copied as mutable ARGB_8888
            // and the copy is painted and returned.
            Bitmap base = baseBitmap.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(base);

            // For one specific show key, PointHelper gets a size enlarged by fixed amounts of 9200
            // and 8050; every other show uses the bitmap's own size.
            PointF xtraSize = KeyKeeper.getInstance(floorPlan.get().getActivity().getApplicationContext()).getShowKey().equalsIgnoreCase("6CB3833D-2D2C-EC11-80C1-001B21D7CC11")?
                     new PointF(baseBitmap.getWidth() + 9200,baseBitmap.getHeight() + 8050):
                     new PointF(baseBitmap.getWidth(), baseBitmap.getHeight());
            PointHelper pointHelper = new PointHelper(floorPlan.get().offSet, floorPlan.get().scale, xtraSize);
            for (FloorPlanDataSet.Booth booth : floorPlan.get().boothList) {

                pointHelper.setBooth(booth);
                // PointHelper is reused for every booth, so setBooth must come before
                // calculatePoints, and every getter below reads this booth's points.
                pointHelper.calculatePoints();

                Path path = pointHelper.getPath();
                PointF pointInPoly = pointHelper.findPointInsidePolPoints();
                // The path and text point are stored on the booth, so they stay available after
                // painting.
                booth.setPath(path);
                booth.setPointForText(pointInPoly);
                int boothColor;
                // A non-zero color status keeps its own hold (2), sold (3) or reserved (4) color;
                // any other is available. Status "2" overrides it and forces status 4, with the
                // reserved color. A zero status becomes 4 when the status is "2" and 1 (available)
                // otherwise, so the 0 check below can no longer match after this block.
                if (booth.getColorStatus() != 0) {
                    // Starts from the available color, which stays for any non-zero color status
                    // other than 2, 3 and 4.
                    boothColor = this.floorPlan.get().floorPlanColor.getAvailableColor();
                    if (booth.getStatus().equals("2")) {
                        boothColor = this.floorPlan.get().floorPlanColor.getReservedColor();
                        booth.setColorStatus(4);
                    } else {
                        if (booth.getColorStatus() == 2) {
                            boothColor = this.floorPlan.get().floorPlanColor.getHoldColor();
                        } else if (booth.getColorStatus() == 3) {
                            boothColor = this.floorPlan.get().floorPlanColor.getSoldColor();
                        } else if (booth.getColorStatus() == 4) {
                            boothColor = this.floorPlan.get().floorPlanColor.getReservedColor();
                        }
                    }

                } else {

                    if (booth.getStatus().equals("2")) {
                        booth.setColorStatus(4);
                        boothColor = this.floorPlan.get().floorPlanColor.getReservedColor();

                    } else {
                        booth.setColorStatus(1);
                        boothColor = this.floorPlan.get().floorPlanColor.getAvailableColor();
                    }
                }
                /* Custom group color */
                if (!TextUtils.isEmpty(booth.getGroupId())) {
                    // Group colors replace the status color only when the group defines a non-zero
                    // value for the matching status, by the codes above: 1 available, 2 hold,
                    // 3 sold, 4 reserved. Each lookup is unboxed, so every one of the four keys
                    // must be present in the group map.
                    if (this.floorPlan.get().customGroupColors.containsKey(booth.getGroupId())) {

                        Map<String, Integer> customColors = this.floorPlan.get().customGroupColors.get(booth.getGroupId());
                        if (customColors != null) {
                            int holdColor = customColors.get("holdColor");
                            int soldColor = customColors.get("soldColor");
                            int reservedColor = customColors.get("reservedColor");
                            int availableColor = customColors.get("availableColor");

                            if (booth.getColorStatus() == 1 && availableColor != 0) {
                                boothColor = availableColor;
                            } else if (booth.getColorStatus() == 3 && soldColor != 0) {
                                boothColor = soldColor;
                            } else if (booth.getColorStatus() == 2 && holdColor != 0) {
                                boothColor = holdColor;
                            } else if (booth.getColorStatus() == 4 && reservedColor != 0) {
                                boothColor = reservedColor;
                            }
                        }
                    }
                }
                if (booth.getStatus().equals("2") && booth.getColorStatus() == 0) {
                    boothColor = this.floorPlan.get().floorPlanColor.getReservedColor();
                }

                // Boxes use their own fill, border and font colors, so the status and group color
                // worked out above is not used for them.
                if (booth instanceof FloorPlanDataSet.Box) {
                    FloorPlanDataSet.Box box = (FloorPlanDataSet.Box) booth;
                    Paint fillPaint = new Paint();
                    fillPaint.setAntiAlias(true);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(box.getFillColor());
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(box.getBorderColor());
                    paint.setStrokeWidth(2);
                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, paint);
                    if (box.getBoxText() != null) {
                        // The longest line by character count sets the one text size, fitted to
                        // the box width minus 2.
                        String[] splitArray = box.getBoxText().split("\n");
                        String longestString = "";
                        for (String s : splitArray) {
                            if (s.length() > longestString.length()) {
                                longestString = s;
                            }
                        }
                        Paint textPaint = new Paint();
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setSubpixelText(true);
                        textPaint.setLinearText(true);
                        textPaint.setAntiAlias(true);
                        textPaint.setColor(box.getFontColor());
                        textPaint.setStyle(Paint.Style.FILL);
                        textPaint.setTextSize(determineMaxTextSize(longestString, pointHelper.getBottomRight().x - pointHelper.getTopLeft().x - 2));

                        float cx = pointHelper.getCenter().x;
                        float cy = pointHelper.getCenter().y;

                        // Lines are drawn from the center downward, each baseline moving by the
                        // font height (-ascent + descent), so the text block starts at the center
                        // and grows below it.
                        splitArray = box.getBoxText().split("\n");
                        for (String string : splitArray) {
                            canvas.drawText(string, cx, cy, textPaint);
                            cy += (-textPaint.ascent() + textPaint.descent());
                        }
                    }
                } else if (booth instanceof FloorPlanDataSet.HotSpot) {
                    FloorPlanDataSet.HotSpot hotSpot = (FloorPlanDataSet.HotSpot) booth;
                    Paint fillPaint = new Paint();
                    fillPaint.setTextAlign(Paint.Align.CENTER);
                    fillPaint.setAntiAlias(true);
                    fillPaint.setStyle(Paint.Style.FILL);
                    fillPaint.setColor(android.graphics.Color.WHITE);
                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(android.graphics.Color.BLACK);
                    paint.setStrokeWidth(2);
                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, paint);
                    //draw image in this path
                    Bitmap bitmap = hotSpot.bitmap;
                    if (bitmap != null) {
                        float imageWidth = bitmap.getWidth();
                        float imageHeight = bitmap.getHeight();
                        float hotSpotWidth = pointHelper.getBottomRight().x - pointHelper.getTopLeft().x;
                        float hotSpotHeight = pointHelper.getBottomRight().y - pointHelper.getTopLeft().y;
                        float whRatio = hotSpotWidth / imageWidth;
                        float adjHeight = imageHeight * whRatio;
                        float difference = hotSpotHeight - adjHeight;
                        float offsetTopAndBottom = difference / 2;
                        Matrix transform = new Matrix();
                        transform.postTranslate(0f, offsetTopAndBottom);
                        transform.preScale(whRatio, whRatio);
                        Paint paintTwo = new Paint();
                        paintTwo.setFilterBitmap(true);

                        // The image is fitted inside the hot spot, 4 pixels narrower than its
                        // width and keeping its aspect ratio.
                        Bitmap scaledBitmap = resize(hotSpot.bitmap, (int) (pointHelper.getBottomRight().x - pointHelper.getTopLeft().x) - 4, (int) (pointHelper.getBottomRight().y - pointHelper.getTopLeft().y));
                        float top = pointHelper.getTopLeft().y;

                        // A fitted image shorter than the hot spot is centered vertically, so with
                        // top 100, bottom 300 and image height 50 it is drawn at 100 + 100 - 25 =
                        // 175.
                        if (scaledBitmap.getHeight() < (int)(pointHelper.getBottomRight().y - pointHelper.getTopLeft().y) )
                        {
                            top = pointHelper.getTopLeft().y + (pointHelper.getBottomRight().y-pointHelper.getTopLeft().y)/2 -scaledBitmap.getHeight()/2;
                        }
                        // The 2-pixel left shift uses half of the 4 pixels trimmed from the width.
                        canvas.drawBitmap(scaledBitmap, pointHelper.getTopLeft().x + 2, top, null);

                    }
                } else if (booth instanceof FloorPlanDataSet.TextBox) {
                    FloorPlanDataSet.TextBox textBox = (FloorPlanDataSet.TextBox) booth;
                    Paint textPaint = new Paint();
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setSubpixelText(true);
                    textPaint.setLinearText(true);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(textBox.getTextColor());
                    textPaint.setStyle(Paint.Style.FILL);
                    // A null text becomes an empty string with size 0, so drawText below still
                    // gets a non-null string.
                    if (textBox.getText() == null) {
                        textBox.setText("");
                        textPaint.setTextSize(0);
                    } else {
                        // Text boxes fit their text to the top edge's width.
                        textPaint.setTextSize(determineMaxTextSize(textBox.getText(), pointHelper.getTopRight().x - pointHelper.getTopLeft().x));
                    }
                    // save and restore keep the rotation from reaching the booths drawn after this
                    // one.
                    canvas.save();
                    if (!TextUtils.isEmpty(textBox.getRotationAngle()))
                        canvas.rotate(360f - Float.parseFloat(textBox.getRotationAngle()), pointHelper.getCenter().x, pointHelper.getCenter().y);
                    canvas.drawText(textBox.getText(), pointHelper.getCenter().x, pointHelper.getCenter().y, textPaint);
                    canvas.restore();
                } else {
                    Paint fillPaint = new Paint();
                    fillPaint.setAntiAlias(true);
                    fillPaint.setStyle(Paint.Style.FILL);

                    Paint paint = new Paint();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(2);
                    int borderColor = this.floorPlan.get().floorPlanColor.getBorderColor();
                    // Plain booths are the only kind filled with the status or group color, with
                    // the palette's border color around them.
                    fillPaint.setColor(boothColor);
                    paint.setColor(borderColor);

                    canvas.drawPath(path, fillPaint);
                    canvas.drawPath(path, paint);
                    Paint textPaint = new Paint();
                    textPaint.setSubpixelText(true);
                    textPaint.setLinearText(true);
                    textPaint.setAntiAlias(true);
                    textPaint.setColor(android.graphics.Color.BLACK);
                    textPaint.setStyle(Paint.Style.FILL);

                    if (booth.getCompanyName() != null) {
                        float c = pointHelper.getTopLeft().y;
                        float d = pointHelper.getCenter().y;
                        // The name starts one third of the way from the center up to the top edge,
                        // so top 100 and center 160 give 160 - 20 = 140.
                        float paddedY = d + (c - d) / 3;
                        PointF left = new PointF(pointHelper.getBottomLeft().x + 10, paddedY);
                        // setTextSizeForWidth draws the name itself, and its returned size is not
                        // used here.
                        setTextSizeForWidth(textPaint, pointHelper.getBottomRight().x - pointHelper.getBottomLeft().x, pointHelper.getBottomLeft().y - pointHelper.getTopLeft().y, booth.getCompanyName(), canvas, left);
                    }

                    if (pointInPoly != null) {
                        if (booth.getBoothNumber() != null) {
                            // The booth number uses a fixed size of 7, drawn 2 pixels right of and
                            // above the point found inside the polygon.
                            textPaint.setTextSize(7);
                            canvas.drawText(booth.getBoothNumber(), pointInPoly.x + 2, pointInPoly.y - 2, textPaint);
                        }
                    }
                }
            }
            return base;
        }

        private float setTextSizeForWidth(Paint paint, float desiredWidth,
                                          float desiredHeight, String text, Canvas c, PointF topLeft) {
            final float desiredWidth_tmp = desiredWidth;
            final float desiredHeight_tmp = 0.8f * desiredHeight;
            // Each line is measured once at size 48, and the size that fits is scaled from that
            // measurement.
            final float testTextSize = 48f;
            paint.setTextSize(testTextSize);
            Rect bounds = new Rect();

            float widthLimit;
            // Lines may take up to 92% of the width, and the height budget is 80% of the given
            // height.
            widthLimit = 0.92f * desiredWidth_tmp;

            //long company names
            String newText = text;
            // Two specific company names are swapped for forms with different spacing, which
            // changes how they split into lines below.
            if (text.equalsIgnoreCase("Agile Parking Solutions Pvt. Ltd./Get My Parking")) {
                newText = "AgileParking Solutions Pvt.Ltd./ GetMyParking";
            }
            if (newText.equalsIgnoreCase("CheapAirportParking")) {
                newText = "Cheap Airport Parking";
            }
            String[] text_array = newText.split(" ");
            List<String> newLines = new ArrayList<>();
            StringBuilder lines = new StringBuilder();
            // Words of two characters or fewer are joined to the next word with no space, so "A of
            // Big Co" gives the lines "AofBig" and "Co".
            for (String item : text_array) {
                lines = lines.append(item);
                if (item.length() > 2) {
                    newLines.add(lines.toString());
                    lines = new StringBuilder();
                }
            }
            if (!TextUtils.isEmpty(lines)) {
                newLines.add(lines.toString());
            }

            int linesNew = newLines.size();

            String[] new_text_array = new String[linesNew];

            newLines.toArray(new_text_array);

            float minTextSize = 999;

            for (int i = 0; i < linesNew; i++) {
                paint.getTextBounds(new_text_array[i], 0, new_text_array[i].length(), bounds);
                float newSize = widthLimit * testTextSize / bounds.width();
                if (newSize < minTextSize) {
                    minTextSize = newSize;
                }
            }

            // 999 still being the minimum means no line produced a smaller size, as with an empty
            // name, and then 0 is returned before anything is drawn.
            if ((int) minTextSize == 999) {
                return 0;
            }

            // Divides the size by the truncated count of how many 80%-height budgets the stacked
            // lines fill, plus one, so 3 lines at 24 in a height of 50 give 72/40 + 1 = 2.8, which
            // truncates to 2, and a size of 12.
            float seperator = linesNew * minTextSize / desiredHeight_tmp + 1;

            int num = (int) seperator;
            minTextSize = minTextSize / num;

            // Drawing uses a fixed size of 10 and a 10-pixel line step, starting with the first
            // baseline at topLeft.y and 2 pixels in from topLeft.x.
            paint.setTextSize(10);
            float j = topLeft.y;
            for (int i = 0; i < linesNew; i++) {
                c.drawText(new_text_array[i], topLeft.x + 2, j, paint);
                j += paint.getTextSize();
            }

            // The floor of 15 applies only to the returned value, not to the text already drawn.
            if (minTextSize < 15) {
                minTextSize = 15;
            }

            return minTextSize;
        }

        private Bitmap resize(Bitmap bm, int newWidth, int newHeight) {

            // When a target side is not positive, the original bitmap is returned unscaled.
            if (newHeight > 0 && newWidth > 0) {

                float width = bm.getWidth();
                float height = bm.getHeight();
                float ratio = width / height;

                // The side that would overflow the ratio is reduced, so a 200x100 image fitted
                // into 80x60 has 80/60 below the ratio 2, and becomes 80x40.
                if ((float) newWidth / newHeight > ratio) {
                    newWidth = (int) (newHeight * ratio);
                } else {
                    newHeight = (int) (newWidth / ratio);
                }

                return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
            }
            return bm;
        }

        private Point getMaxSizeFrom(Bitmap base) {
            Point point = new Point();
            int w = MAX_WIDTH;
            int h = MAX_HEIGHT;

            int impWidth = base.getWidth();
            int impHeight = base.getHeight();

            // The longer side is set to its limit and the other side is scaled to match. A square
            // image stays square at the width limit.
            if (impWidth > impHeight) {
                // For example 2000x1000 gives h = 1000 / (2000/4200) = 2100, and a portrait
                // 1000x2000 instead gives w = 1000 / (2000/5000) = 2500, with h at 5000.
                h = (int) (impHeight / ((float) impWidth / w));
            } else if (impHeight > impWidth) {
                w = (int) (impWidth / ((float) impHeight / h));
            } else {
                h = w;
            }
            point.set(w, h);
            return point;
        }

        /**
         * The returned int is used directly as a text size in pixels.
         */
        private int determineMaxTextSize(String str, float maxWidth) {
            int size = 0;
            Paint paint = new Paint();

            // Grows the size one step at a time until the text reaches maxWidth, so the result is
            // the first size at or past that width, and at least 1. A large width means many loop
            // steps. Text that measures 0 wide, such as an empty label, stops at 1.
            float width;
            do {
                paint.setTextSize(++size);
                width = paint.measureText(str);
            } while (width < maxWidth && width > 0);

            return size;
        }

        private boolean isOutDated() {

            // A missing install date or a missing database date counts as out of date.
            if (floorPlan.get().lastMapInstalled == null) {
                return true;
            }
            if (floorPlan.get().lastDBUpdate == null) {
                return true;
            }
            // Equal dates count as current, and only an install strictly before the latest update
            // is out of date.
            return floorPlan.get().lastMapInstalled.before(floorPlan.get().lastDBUpdate);
        }

        private void updateInstalledDate() {

            // Timestamp.toString gives the JDBC yyyy-mm-dd hh:mm:ss.fffffffff form, which is the
            // string stored in KeyKeeper.
            Date installedDate = new Timestamp(new Date().getTime());
            // Only the persisted value changes, and the in-memory lastMapInstalled field keeps the
            // value loaded from the data set.
            KeyKeeper.getInstance(floorPlan.get().getActivity())
                    .setFloorPlanDateTime(installedDate.toString());
        }
    }

}
