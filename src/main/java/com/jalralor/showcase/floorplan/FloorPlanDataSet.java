/*
 * Reads one floor plan of the current show from the local SQLite database and turns its rows into
 * drawable booth shapes, colors, a scale and an offset. The constructor captures the show key from
 * KeyKeeper and the floor plan key, and every instance query is built by FloorPlanQuery from those
 * two keys. Each reader opens a cursor, reads the first row or all rows, closes the cursor in a
 * finally block, and prints any exception. On failure it returns whatever it had built so far:
 * null, a zero point, a partial map or a partial list. getBoothList picks Booth, Box, TextBox or
 * HotSpot by each row's sub_type and builds the outline points from comma-separated coordinates.
 * The static parse turns "r,g,b" text into a packed color, with 0 meaning absent or unreadable.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The instance is bound to one show key and one floor plan key, fixed at construction, so a
 * different plan needs a new instance.
 */
public class FloorPlanDataSet {
    private Context context;
    private KeyKeeper keyKeeper;
    /**
     * Captured once in the constructor; later changes to the stored show key do not reach the
     * instance queries, except the check in getScale, which reads KeyKeeper again.
     */
    private String showKey;
    private DatabaseHelper databaseHelper;
    /**
     * Filled by getBoothList and returned as the same list object; each call appends to it rather
     * than starting a new list.
     */
    private List<Booth> boothList = new ArrayList<>();
    private final String floorPlanKeyId;

    FloorPlanDataSet(Context context, String floorPlanKeyId) {
        this.context = context;
        keyKeeper = KeyKeeper.getInstance(context);
        showKey = keyKeeper.getShowKey();
        databaseHelper = DatabaseHelper.getInstance(context);
        this.floorPlanKeyId = floorPlanKeyId;
    }

    /**
     * Reads the stored floor plan date-time string from KeyKeeper and converts it; any exception
     * from the conversion is printed and null is returned.
     */
    Date getLastMapInstalled() {
        String floorPlanDateTime = keyKeeper.getFloorPlanDateTime();
        Date date = null;
        try {
            date = Formatter.convertStringToDate(floorPlanDateTime);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return date;
    }

    /**
     * Only the first row's "updated" column is used; with no rows, or if the query or date
     * conversion throws, the result is null.
     */
    Date getLatestUpdated() {
        Cursor c = null;
        Date date = null;
        try {
            String latestUpdatedQuery = FloorPlanQuery.getLatestBoothUpdate(showKey, floorPlanKeyId);
            c = databaseHelper.db.rawQuery(latestUpdatedQuery, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    String updatedColumn = c.getString(c.getColumnIndex("updated"));
                    date = Formatter.convertStringToDate(updatedColumn);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return date;
    }

    /**
     * Walks every row of the booth query and builds one shape per row whose sub_type matches a
     * Booth.TYPE constant. An exception anywhere inside the loop, such as a non-numeric sub_type
     * or a null coordinate column, jumps to the outer catch. That ends the walk, and the method
     * returns only the booths added before the failing row. The elapsed time is logged before
     * returning.
     */
    List<Booth> getBoothList() {
        long start = System.currentTimeMillis();
        Cursor c = null;
        try {
            String boothQuery = FloorPlanQuery.getBooth(showKey, floorPlanKeyId);

            c = databaseHelper.db.rawQuery(boothQuery, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        String groupId = c.getString(c.getColumnIndex("group_id"));
                        String title = c.getString(c.getColumnIndex("title"));
                        String booth_key = c.getString(c.getColumnIndex("key_id"));
                        String booth_no = c.getString(c.getColumnIndex("booth_no"));
                        String custom_text1 = c.getString(c.getColumnIndex("custom_text1"));
                        String width = c.getString(c.getColumnIndex("size_x"));
                        String height = c.getString(c.getColumnIndex("size_y"));
                        String fontColor = c.getString(c.getColumnIndex("custom_text6"));
                        String fillColor = c.getString(c.getColumnIndex("custom_text7"));
                        String borderColor = c.getString(c.getColumnIndex("custom_text9"));
                        String rotationDegree = c.getString(c.getColumnIndex("custom_text10"));
                        String qty = c.getString(c.getColumnIndex("warning_qty"));
                        String exhibitorstatus = c.getString(c.getColumnIndex("exhibitorstatus"));
                        String colorstatus = c.getString(c.getColumnIndex("colorStatus"));
                        String companyName = c.getString(c.getColumnIndex("company_name"));
                        // A non-empty override_company_name replaces company_name for every booth
                        // type.
                        String override = c.getString(c.getColumnIndex("override_company_name"));
                        if (!TextUtils.isEmpty(override)) {
                            companyName = override;
                        }


                        // exhibitorstatus stays 0 when empty or unparsable; only a non-zero value
                        // later replaces the row's status text.
                        int exstats = 0;
                        if (!TextUtils.isEmpty(exhibitorstatus)) {
                            try {
                                int i = Integer.parseInt(exhibitorstatus);
                                exstats = i;
                            } catch (Exception e) {
                            }

                        }
                        // colorStatus falls back to 0 when the column is empty or not an integer,
                        // and the parse failure is swallowed.
                        int colorStatus = 0;
                        if (!TextUtils.isEmpty(colorstatus)) {
                            try {
                                int i = Integer.parseInt(colorstatus);
                                colorStatus = i;
                            } catch (Exception e) {

                            }
                        }
                        String availStatus = c.getString(c.getColumnIndex("status"));

                        // Integer.parseInt throws on a null or non-numeric sub_type, and that ends
                        // the whole loop through the outer catch.
                        int booth_type = Integer.parseInt(c.getString(c.getColumnIndex("sub_type")));
                        // Splits on commas with any surrounding whitespace, so "10 , 20" gives
                        // ["10", "20"]. The list from Arrays.asList has a fixed size, so entries
                        // can be read but not added or removed.
                        List<String> coordinatesStrings = Arrays.asList(custom_text1.split("\\s*,\\s*"));

                        // A sub_type matching none of the cases leaves booth null, and the row is
                        // skipped.
                        Booth booth = null;
                        switch (booth_type) {


                            // Plain rectangle: the first coordinate pair is the top-left corner,
                            // and size_x and size_y give its width and height.
                            case Booth.TYPE.BOOTH_SPACE_RECT:

                                booth = new Booth(booth_no, booth_key, availStatus, booth_type);
                                booth.setGroupId(groupId);
                                // getBoothPoints returns the booth's own list, so addAll fills the
                                // booth directly.
                                booth.getBoothPoints().addAll(createRectangleBoothPoints(coordinatesStrings, width, height));
                                booth.setCompanyName(companyName);
                                booth.setColorStatus(colorStatus);

                                break;

                            // Polygon: custom_text1 holds x,y pairs, optionally shifted by loc_x
                            // and loc_y.
                            case Booth.TYPE.BOOTH_SPACE_POLY:

                                booth = new Booth(booth_no, booth_key, availStatus, booth_type);
                                booth.setGroupId(groupId);
                                // With an odd number of coordinate values, no points are added,
                                // but the booth is still kept with an empty outline. For example,
                                // "1,2,3" gives size 3 and no points.
                                boolean isEven = coordinatesStrings.size() % 2 == 0;
                                booth.setCompanyName(companyName);
                                if (isEven) {
                                    // Number of x,y pairs; "0,0,10,0,10,10" gives 6 values and
                                    // count 3.
                                    int count = coordinatesStrings.size() / 2;
                                    String loc_x = null;
                                    String loc_y = null;
                                    try {
                                        // A failure reading these columns is printed and leaves
                                        // both values null, which selects the unshifted branch
                                        // below.
                                        loc_x = c.getString(c.getColumnIndex("loc_x"));
                                        loc_y = c.getString(c.getColumnIndex("loc_y"));

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Points are shifted by the location only when both coordinates are set
                                    boolean valid = (!TextUtils.isEmpty(loc_x) && !TextUtils.isEmpty(loc_y) &&
                                            !loc_x.equalsIgnoreCase("0") & !loc_y.equalsIgnoreCase("0"));
                                    if (valid) {

                                        // Adds loc_x and loc_y to every pair; with loc 100,50 the
                                        // pair 1,2 becomes (101, 52).
                                        booth.getBoothPoints().addAll(createPolyBoothPoints(Float.parseFloat(loc_x), Float.parseFloat(loc_y), coordinatesStrings, count));
                                    } else {
                                        // Without a usable location, the stored pairs are used as
                                        // absolute points.
                                        booth.getBoothPoints().addAll(createPolyBoothPoints(coordinatesStrings, count));
                                    }


                                }
                                booth.setColorStatus(colorStatus);


                                break;


                            // Box uses the same rectangle outline as a plain booth and adds text,
                            // font, fill and border colors. The title becomes the box text, and
                            // the colors come from columns custom_text6, custom_text7 and
                            // custom_text9.
                            case Booth.TYPE.BOOTH_SPACE_BOX:

                                booth = new Box(booth_no, booth_key, availStatus, booth_type);
                                booth.getBoothPoints().addAll(createRectangleBoothPoints(coordinatesStrings, width, height));
                                booth.setColorStatus(colorStatus);
                                ((Box) booth).setBoxText(title);
                                booth.setCompanyName(companyName);
                                ((Box) booth).setFontColor(Theme.convertStringToColor(fontColor));
                                ((Box) booth).setFillColor(Theme.convertStringToColor(fillColor));
                                ((Box) booth).setBorderColor(Theme.convertStringToColor(borderColor));


                                break;

                            // Text label: the outline is a rectangle. The title, rotation text
                            // from custom_text10 and font color from custom_text6 are stored on
                            // the TextBox. No color status is set, so it stays 0.
                            case Booth.TYPE.BOOTH_SPACE_TEXT:

                                booth = new TextBox(booth_no, booth_key, availStatus, booth_type);
                                booth.getBoothPoints().addAll(createRectangleBoothPoints(coordinatesStrings, width, height));
                                ((TextBox) booth).setText(title);
                                ((TextBox) booth).setRotationAngle(rotationDegree);
                                ((TextBox) booth).setTextColor(Theme.convertStringToColor(fontColor));
                                booth.setCompanyName(companyName);

                                break;

                            // A hot spot gets a rectangle outline and an empty image URL, and its
                            // bitmap is downloaded while the rows are being read.
                            case Booth.TYPE.BOOTH_SPACE_HOT_SPOT:

                                booth = new HotSpot(booth_no, booth_key, availStatus, booth_type);
                                booth.getBoothPoints().addAll(createRectangleBoothPoints(coordinatesStrings, width, height));
                                booth.setColorStatus(colorStatus);
                                ((HotSpot) booth).setImageUrl("");
                                booth.setCompanyName(companyName);


                                // The image address comes from ImageWebservices for the current
                                // show key and this booth's key.
                                String hotSpotImage = ImageWebservices.getInstance(context).getHotSpotImage(
                                        KeyKeeper.getInstance(context).getShowKey(), booth.getBoothKey());


                                // An IOException, which includes a malformed URL, is printed and
                                // leaves the bitmap null. Other exception types are not caught
                                // here and end the loop through the outer catch.
                                try {
                                    URL url = new URL(hotSpotImage);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream input = connection.getInputStream();

                                    // BitmapFactory.decodeStream returns null when the data cannot
                                    // be decoded, so the bitmap may be null even without an
                                    // exception.
                                    Bitmap bit = BitmapFactory.decodeStream(input);
                                    ((HotSpot) booth).setBitmap(bit);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ((HotSpot) booth).setBitmap(null);
                                }


                                break;


                        }


                        if (booth != null) {
                            // For example, exhibitorstatus "3" replaces the row's status text with
                            // "3"; 0 keeps the status column value.
                            if (exstats != 0) {

                                String status = String.valueOf(exstats);
                                booth.setStatus(status);

                            }


                            boothList.add(booth);
                        }


                    } while (c.moveToNext());

                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // The elapsed milliseconds for the whole read, including any hot spot downloads, are
        // logged under the "TIMER DIFF" tag.
        long end = System.currentTimeMillis();
        long diff = end - start;
        Log.e("TIMER DIFF", diff + " ");
        return boothList;
    }

    /**
     * Pairs consecutive values into points: with count 2, "1,2,3,4" gives (1,2) and (3,4). The
     * caller passes count as half of an even size, so each index stays in range.
     */
    private List<PointF> createPolyBoothPoints(List<String> coordinatesStrings, int count) {

        List<PointF> polyPoints = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            polyPoints.add(new PointF(Float.parseFloat(coordinatesStrings.get(i * 2)), Float.parseFloat(coordinatesStrings.get((i * 2) + 1))));
        }
        return polyPoints;
    }

    /**
     * Same pairing as the overload above, with locX added to each x and locY added to each y.
     */
    private List<PointF> createPolyBoothPoints(float locX, float locY, List<String> coordinatesStrings, int count) {
        List<PointF> polyPoints = new ArrayList<>();
        for (int x = 0; x < count; x++) {
            polyPoints.add(new PointF(Float.parseFloat(coordinatesStrings.get(x * 2)) + locX, Float.parseFloat(coordinatesStrings.get((x * 2) + 1)) + locY));

        }
        return polyPoints;
    }

    /**
     * Builds a closed outline of five points, so the last point repeats the first. For example,
     * with coordinates "10,20", width "5" and height "3", the points are (10,20), (15,20),
     * (15,23), (10,23) and (10,20). A list with fewer than two values, or a null or non-numeric
     * size, throws to the caller.
     */
    private List<PointF> createRectangleBoothPoints(List<String> coordinatesStrings, String width, String height) {
        float x = Float.parseFloat(coordinatesStrings.get(0).trim());
        float y = Float.parseFloat(coordinatesStrings.get(1).trim());
        String s1 = width;
        float x1 = Float.parseFloat(s1);
        float y1 = Float.parseFloat(height);
        List<PointF> rectPoints = new ArrayList<>();
        // Top left point
        rectPoints.add(new PointF(x, y));
        // Top right point
        rectPoints.add(new PointF(x + x1, y));
        // Bottom right point
        rectPoints.add(new PointF(x + x1, y + y1));
        // Bottom left point
        rectPoints.add(new PointF(x, y + y1));
        // Back to top left to close the outline
        rectPoints.add(new PointF(x, y));

        return rectPoints;
    }


    /**
     * Returns the first row's key_id from the link-key query, or null when there are no rows or
     * the query fails.
     */
    String getLinkKey() {
        String link_key = null;
        Cursor c = null;
        try {
            String floorPlanLinkKeyQuery = FloorPlanQuery.getLinkKeyForFloorPlan(showKey, floorPlanKeyId);
            c = databaseHelper.db.rawQuery(floorPlanLinkKeyQuery, null);
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    link_key = c.getString(c.getColumnIndex("key_id"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return link_key;
    }


    /**
     * Reads the canvas size_x and size_y and returns them as a point, or (0,0) when there is no
     * row or parsing fails.
     */
    PointF getScale() {
        Cursor c = null;
        float x = 0;
        float y = 0;
        try {
            String floorPlanCanvasQuery = FloorPlanQuery.getCanvas(showKey, floorPlanKeyId);
            c = databaseHelper.db.rawQuery(floorPlanCanvasQuery, null);
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {

                    // For these two specific show keys, compared without regard to case against
                    // the key KeyKeeper holds now, both canvas dimensions are halved. For example,
                    // size_x "2000" becomes 1000.
                    if (keyKeeper.getShowKey().equalsIgnoreCase("237EF231-23CF-E911-80D5-001B21D7CC11")
                            || keyKeeper.getShowKey().equalsIgnoreCase("CC8A428B-70FD-EC11-80C3-001B21D7CC11")) {
                        x = (Float.parseFloat(c.getString(c.getColumnIndex("size_x"))) / 2);
                        y = (Float.parseFloat(c.getString(c.getColumnIndex("size_y"))) / 2);

                    } else {
                        x = Float.parseFloat(c.getString(c.getColumnIndex("size_x")));
                        y = Float.parseFloat(c.getString(c.getColumnIndex("size_y")));
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new PointF(x, y);
    }

    /**
     * Uses the same size_x and size_y column names as getScale but from the offset query, with no
     * halving, and falls back to (0,0).
     */
    PointF getOffSet() {
        Cursor c = null;
        float x = 0;
        float y = 0;
        try {
            String floorMapOffsetQuery = FloorPlanQuery.getFloorMapOffset(showKey, floorPlanKeyId);
            c = databaseHelper.db.rawQuery(floorMapOffsetQuery, null);
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    x = Float.parseFloat(c.getString(c.getColumnIndex("size_x")));
                    y = Float.parseFloat(c.getString(c.getColumnIndex("size_y")));

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new PointF(x, y);

    }

    /**
     * Covers every group of the show, not only this floor plan, because the query takes only the
     * show key. It maps each group_id to its four status colors.
     */
    Map<String, Map<String, Integer>> getCustomGroupColors() {

        Map<String, Map<String, Integer>> groupMap = new ArrayMap<>();
        Cursor c = null;
        try {
            String groupColorsQuery = FloorPlanQuery.getGroupBoothColors(showKey);
            c = databaseHelper.db.rawQuery(groupColorsQuery, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        // A new map for each row; a color that parse cannot read is stored as 0.
                        Map<String, Integer> customGroupColors = new ArrayMap<>();
                        String sold_color = c.getString(c.getColumnIndex("sold_color"));
                        int soldColor = parse(sold_color);
                        String hold_color = c.getString(c.getColumnIndex("hold_color"));
                        int holdColor = parse(hold_color);

                        String available_color = c.getString(c.getColumnIndex("available_color"));
                        int availableColor = parse(available_color);
                        String reserved_color = c.getString(c.getColumnIndex("reserved_color"));
                        int reservedColor = parse(reserved_color);

                        customGroupColors.put("soldColor", soldColor);
                        customGroupColors.put("holdColor", holdColor);
                        customGroupColors.put("availableColor", availableColor);
                        customGroupColors.put("reservedColor", reservedColor);
                        String group_id = c.getString(c.getColumnIndex("group_id"));
                        // If a group_id appears more than once, the later row replaces the earlier
                        // entry, and a null group_id becomes one entry keyed by null.
                        groupMap.put(group_id, customGroupColors);


                    } while (c.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return groupMap;
    }


    /**
     * Only the first row is read. Each color is passed to its setter only when parse gave a
     * non-zero value, so a missing or unreadable color leaves the new Color object's own value. If
     * parse throws partway, the later colors stay 0 and none of the setters run.
     */
    Color getColors() {
        Color Colors = new Color();
        Cursor c = null;
        int sold_color = 0;
        int hold_color = 0;
        int available_color = 0;
        int reserved_color = 0;
        int border_color = 0;

        try {
            String boothColorForSetupQuery = FloorPlanQuery.getBoothColorForSetup(showKey, floorPlanKeyId);
            c = databaseHelper.db.rawQuery(boothColorForSetupQuery, null);
            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    String sold = c.getString(c.getColumnIndex("sold_color"));
                    sold_color = parse(sold);
                    String hold = c.getString(c.getColumnIndex("hold_color"));
                    hold_color = parse(hold);
                    String available = c.getString(c.getColumnIndex("available_color"));
                    available_color = parse(available);
                    String reserved = c.getString(c.getColumnIndex("reserved_color"));
                    reserved_color = parse(reserved);
                    String border = c.getString(c.getColumnIndex("border_color"));
                    border_color = parse(border);

                }
            }

            // A parse result of 0 means absent or unreadable. Opaque black "0,0,0" still passes,
            // because Color.rgb sets the alpha bits and so is non-zero.
            if (sold_color != 0) {
                Colors.setSoldColor(sold_color);

            }
            if (hold_color != 0) {
                Colors.setHoldColor(hold_color);
            }
            if (available_color != 0) {
                Colors.setAvailableColor(available_color);
            }
            if (reserved_color != 0) {
                Colors.setReservedColor(reserved_color);
            }
            if (border_color != 0) {
                Colors.setBorderColor(border_color);
            }

            // The cursor is closed again in the finally block below.
            c.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return Colors;
    }

    /**
     * Turns text like "12, 34, 56" into Color.rgb(12, 34, 56) and returns 0 for null or for text
     * that does not match. A run of digits too long for an int makes Integer.valueOf throw, and
     * that error goes to the caller's catch.
     */
    private static int parse(String color) {
        int colors = 0;
        if (color != null) {
            // Only spaces are removed, so "12, 34, 56" becomes "12,34,56". Tabs or other
            // characters make the full match below fail.
            String removeSpacesString = color.replaceAll(" ", "");
            Pattern pattern = Pattern.compile("([0-9]+),([0-9]+),([0-9]+)");
            Matcher matcher = pattern.matcher(removeSpacesString);
            // matches() needs the whole string to be exactly three digit groups, so "12,34" or
            // "12,34,56,78" returns 0.
            if (matcher.matches()) {
                String red = matcher.group(1);
                String green = matcher.group(2);
                String blue = matcher.group(3);
                int r = Integer.valueOf(red);
                int gr = Integer.valueOf(green);
                int b = Integer.valueOf(blue);
                colors = android.graphics.Color.rgb(r, gr, b);
            }
        }
        return colors;
    }

    /**
     * Static, so it can list the floor plans of the current show without an instance.
     * getColumnIndexOrThrow makes a missing column throw, and the rows read before that are still
     * returned.
     */
    public static List<FloorPlanObject> getFloorPlans(Context context) {
        List<FloorPlanObject> floorPlanObjectList = new ArrayList<>();
        Cursor c = null;
        try {

            String showKey = KeyKeeper.getInstance(context).getShowKey();
            String floorPlanListQuery = FloorPlanQuery.getFloorPlanListQuery(showKey);
            c = DatabaseHelper.getInstance(context).db.rawQuery(floorPlanListQuery, null);

            if (c.getCount() != 0) {
                if (c.moveToFirst()) {
                    do {
                        String keyID = c.getString(c.getColumnIndexOrThrow("key_id"));
                        String floorPlanTitle = c.getString(c.getColumnIndexOrThrow("title"));
                        int displayOrder = c.getInt(c.getColumnIndexOrThrow("display_order"));

                        FloorPlanObject floorPlan = new FloorPlanObject(keyID, floorPlanTitle, displayOrder);
                        floorPlanObjectList.add(floorPlan);

                    } while (c.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return floorPlanObjectList;
    }

    /**
     * A booth with an image. Its bitmap is set while getBoothList reads the rows, and its detail
     * title, description, image URL and link key are held for setters.
     */
    public static class HotSpot extends Booth {
        String imageUrl = "";
        Bitmap bitmap = null;
        String detailImageUrl = "";
        String detailDescription = "";
        String detailTitle = "";
        String linkKey = "";

        HotSpot() {
        }

        HotSpot(String boothNumber, String boothKey, String status, int subType) {
            super(boothNumber, boothKey, status, subType);
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }


        public String getDetailImageUrl() {
            return detailImageUrl;
        }

        public void setDetailImageUrl(String detailImageUrl) {
            this.detailImageUrl = detailImageUrl;
        }

        public String getDetailDescription() {
            return detailDescription;
        }

        public void setDetailDescription(String detailDescription) {
            this.detailDescription = detailDescription;
        }

        public String getDetailTitle() {
            return detailTitle;
        }

        public void setDetailTitle(String detailTitle) {
            this.detailTitle = detailTitle;
        }

        public String getLinkKey() {
            return linkKey;
        }

        public void setLinkKey(String linkKey) {
            this.linkKey = linkKey;
        }

        /**
         * Joins the title and the description with a newline: "Hall A" and "Entry" give "Hall
         * A\nEntry". A missing title gives just the description, and both empty give "".
         */
        public String getTitleAndDescription() {
            StringBuilder builder = new StringBuilder();
            if (!TextUtils.isEmpty(detailTitle) && detailTitle.length() > 0) {
                builder.append(detailTitle).append("\n");
            }
            if (!TextUtils.isEmpty(detailDescription) && detailDescription.length() > 0) {
                builder.append(detailDescription);
            }
            return builder.toString();
        }
    }

    /**
     * A text label drawn on the plan, optionally rotated.
     */
    public static class TextBox extends Booth {
        String text = "";
        Bitmap bitmap = null;
        int textColor;
        /**
         * The rotation is kept as the raw column text and is not parsed here.
         */
        String rotationAngle = "";

        TextBox(String boothNumber, String boothKey, String status, int subType) {
            super(boothNumber, boothKey, status, subType);
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getRotationAngle() {
            return rotationAngle;
        }

        public void setRotationAngle(String rotationAngle) {
            this.rotationAngle = rotationAngle;
        }

        public String getText() {
            return text;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        /**
         * The text color is 0 until setTextColor is called; getBoothList sets it from
         * custom_text6.
         */
        public int getTextColor() {
            return textColor;
        }

        public void setTextColor(int textColor) {
            this.textColor = textColor;
        }

    }

    /**
     * The colors default to opaque dim gray text, dark gray fill and black border until set.
     */
    public static class Box extends Booth {
        String boxText = "";
        int fontColor = android.graphics.Color.argb(255, 105, 105, 105);
        int fillColor = android.graphics.Color.argb(255, 169, 169, 169);
        int borderColor = android.graphics.Color.argb(255, 0, 0, 0);

        Box(String boothNumber, String boothKey, String status, int subType) {
            super(boothNumber, boothKey, status, subType);
        }

        /**
         * Replaces every "|" with a newline and stores the result back, so "Hall|A" is returned as
         * "Hall\nA" from then on.
         */
        public String getBoxText() {
            if (!TextUtils.isEmpty(boxText)) {

                if (boxText.contains("|")) {
                    boxText = boxText.replace("|", "\n");
                }
            }
            return boxText;
        }

        public void setBoxText(String boxText) {
            this.boxText = boxText;
        }

        public int getFontColor() {
            return fontColor;
        }

        public void setFontColor(int fontColor) {
            this.fontColor = fontColor;
        }

        public int getFillColor() {
            return fillColor;
        }

        public void setFillColor(int fillColor) {
            this.fillColor = fillColor;
        }

        public int getBorderColor() {
            return borderColor;
        }

        public void setBorderColor(int borderColor) {
            this.borderColor = borderColor;
        }
    }

    /**
     * Base shape for every floor plan element: identity, status, group, company and the outline
     * points. The drawing path and text point are stored only through their setters.
     */
    public static class Booth {

        /**
         * The outline list is created empty and filled in place through getBoothPoints, unless
         * setBoothPoints replaces it.
         */
        private List<PointF> boothPoints = new ArrayList<>();
        private String boothNumber;
        private String boothKey;
        private String status;
        private int subType;
        private int colorStatus;
        private Path path;
        private PointF centerPoint;
        private String groupId;
        private String boxText = "";
        private String companyName;


        public Booth() {
        }

        Booth(String boothNumber, String boothKey, String status, int subType) {
            this.boothNumber = boothNumber;
            this.boothKey = boothKey;
            this.status = status;
            this.subType = subType;
        }

        public String getGroupId() {

            return groupId;
        }

        public void setGroupId(String groupId) {
            this.groupId = groupId;
        }

        /**
         * Returns the booth number without surrounding whitespace; null or empty is returned
         * unchanged.
         */
        String getBoothNumber() {
            if (!TextUtils.isEmpty(boothNumber)) {

                return boothNumber.trim();
            }
            return boothNumber;
        }

        public String getBoothKey() {
            return boothKey;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public int getSubType() {
            return subType;
        }

        /**
         * Returns the live list and not a copy; changes made through it change this booth's
         * outline.
         */
        List<PointF> getBoothPoints() {
            return boothPoints;
        }

        public void setBoothPoints(List<PointF> boothPoints) {
            this.boothPoints = boothPoints;
        }

        int getColorStatus() {
            return colorStatus;
        }

        void setColorStatus(int colorStatus) {

            this.colorStatus = colorStatus;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public PointF getPointForText() {
            return centerPoint;
        }

        public void setPointForText(PointF centerPoint) {
            this.centerPoint = centerPoint;
        }

        /**
         * Returns null for a null or empty name and also for the literal text "null". Otherwise it
         * returns the name as stored.
         */
        public String getCompanyName() {
            if (!TextUtils.isEmpty(companyName)) {
                if (companyName.equals("null")) {
                    return null;
                } else {
                    return companyName;
                }

            }
            return null;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        /**
         * These values are matched against each row's sub_type in getBoothList; any other value
         * produces no booth.
         */
        public class TYPE {
            public static final int BOOTH_SPACE_RECT = 1;
            public static final int BOOTH_SPACE_POLY = 2;
            public static final int BOOTH_SPACE_HOT_SPOT = 55;
            public static final int BOOTH_SPACE_BOX = 56;
            public static final int BOOTH_SPACE_TEXT = 66;
        }
    }


}
