/*
 * Turns the current show's floor plan rows into drawable shapes. getBooths runs the getBooth query
 * once, reads each row by column name, and picks a shape class by sub_type. Each shape gets points
 * built from its comma-separated coordinates. The result is cached in booths, so later calls
 * return the same list without touching the database. Hot spot rows also download their bitmap
 * over HTTP inside the load, so the first call waits on the network.
 */
package com.jalralor.showcase.floorplan;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.floorplan.FloorPlanDataSet.Booth;
import com.jalralor.showcase.floorplan.FloorPlanDataSet.Box;
import com.jalralor.showcase.floorplan.FloorPlanDataSet.HotSpot;
import com.jalralor.showcase.floorplan.FloorPlanDataSet.TextBox;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.persistent.Theme;
import com.jalralor.showcase.webservices.type.ImageWebservices;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class v6FloorPlanDataBroker {

    private DatabaseHelper databaseHelper;
    private ImageWebservices imageWebservices;
    private KeyKeeper keyKeeper;
    /**
     * Holds the last load, with null meaning not loaded yet. Nothing in this class clears it.
     */
    List<FloorPlanDataSet.Booth> booths;

    v6FloorPlanDataBroker(Context context){
        keyKeeper = KeyKeeper.getInstance(context);
        databaseHelper = DatabaseHelper.getInstance(context);
        imageWebservices = ImageWebservices.getInstance(context);
    }


    /**
     * Once booths is set, later calls return it as-is, even if the load that filled it stopped
     * early on an exception.
     */
    public List<FloorPlanDataSet.Booth> getBooths() {
        if (booths != null) {
            return booths;
        }

        booths = new ArrayList<>();

        Cursor cursor = null;

        try {
            // The empty setup key drops the parent_key filter, so shapes from every setup of the
            // show load together.
            String query = FloorPlanQuery.getBooth(keyKeeper.getShowKey(), "");
            cursor = databaseHelper.db.rawQuery(query, null);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    // Any exception in this loop ends it, for example parseInt on a null sub_type.
                    // Rows after the failing one are not read, while shapes already added stay in
                    // the cached list.
                    do {

                        FloorPlanDataSet.Booth newBooth = null;

                        String groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                        String boothName = cursor.getString(cursor.getColumnIndex("title"));
                        String boothkey = cursor.getString(cursor.getColumnIndex("key_id"));
                        String boothNumber = cursor.getString(cursor.getColumnIndex("booth_no"));
                        String coordinatesString = cursor.getString(cursor.getColumnIndex("custom_text1"));
                        String sizeX = cursor.getString(cursor.getColumnIndex("size_x"));
                        String sizeY = cursor.getString(cursor.getColumnIndex("size_y"));
                        String fontColor = cursor.getString(cursor.getColumnIndex("custom_text6"));
                        String fillColor = cursor.getString(cursor.getColumnIndex("custom_text7"));
                        String borderColor = cursor.getString(cursor.getColumnIndex("custom_text9"));
                        String rotationAngle = cursor.getString(cursor.getColumnIndex("custom_text10"));
                        String widthToHeightRatio = cursor.getString((cursor.getColumnIndex("warning_qty")));
                        String status = cursor.getString(cursor.getColumnIndex("status"));

                        int boothSubtype = Integer.parseInt(cursor.getString(cursor.getColumnIndex("sub_type")));
                        // The regex splits on commas and drops spaces around them, so "10 , 20"
                        // gives ["10", "20"]. custom_text1 cannot be null here because the query
                        // excludes such rows.
                        List<String> boothCoordinates = Arrays.asList(coordinatesString.split("\\s*,\\s*"));


                        // A sub_type outside these five cases, such as 59, which the query also
                        // returns, leaves newBooth null, and the row is dropped.
                        switch (boothSubtype) {
                            case 1:
                                Booth booth = new Booth(boothNumber, boothkey, status, boothSubtype);
                                booth.setGroupId(groupId);

                                // Rectangle points come from the first coordinate pair plus size_x
                                // and size_y. Any further coordinates in the list are ignored.
                                booth.getBoothPoints().addAll(createRectangleBoothPoints(boothCoordinates, sizeX, sizeY));
                                booth.setColorStatus(getColorStatus(boothNumber));

                                newBooth = booth;
                                break;
                            case 2:

                                Booth polygonBooth = new Booth(boothNumber, boothkey, status, boothSubtype);
                                polygonBooth.setGroupId(groupId);


                                // Coordinates are flat x,y pairs. An odd count cannot be paired,
                                // so such a polygon is still added but with no points.
                                boolean numberOfPointsIsEven = boothCoordinates.size() % 2 == 0;

                                if (numberOfPointsIsEven) {
                                    // Example: the six values 0,0,4,0,4,3 give three sides and the
                                    // points (0,0), (4,0) and (4,3).
                                    int polySides = boothCoordinates.size() / 2;
                                    List<PointF> points = createPolyBoothPoints(boothCoordinates, polySides);
                                    polygonBooth.getBoothPoints().addAll(points);
                                }

                                int boothStatus = getColorStatus(boothNumber);
                                polygonBooth.setColorStatus(boothStatus);

                                newBooth = polygonBooth;
                                break;
                            case 55:
                                HotSpot hotSpot = new HotSpot(boothNumber, boothkey, status, boothSubtype);
                                List<PointF> hotSpotPoints = createRectangleBoothPoints(boothCoordinates, sizeX, sizeY);
                                hotSpot.getBoothPoints().addAll(hotSpotPoints);
                                hotSpot.setColorStatus(getColorStatus(boothNumber));
                                // The image travels as a bitmap rather than by URL, so the URL
                                // field is set to an empty string.
                                hotSpot.setImageUrl("");

                                String url = imageWebservices.getHotSpotImage(keyKeeper.getShowKey(), hotSpot.getBoothKey());

                                Bitmap bitmap;
                                try {
                                    // A malformed url throws MalformedURLException, which is an
                                    // IOException, so it lands in the catch below and the hot spot
                                    // gets a null bitmap.
                                    URL url2 = new URL(url);
                                    HttpURLConnection connection = (HttpURLConnection) url2.openConnection();
                                    connection.setDoInput(true);
                                    connection.connect();
                                    InputStream inputStream = connection.getInputStream();
                                    // decodeStream returns null when the data is not a decodable
                                    // image, so the bitmap can be null without any exception.
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    hotSpot.setBitmap(bitmap);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                    hotSpot.setBitmap(null);
                                }


                                newBooth = hotSpot;
                                break;
                            case 56:
                                Box box = new Box(boothNumber, boothkey, status, boothSubtype);
                                List<PointF> boothPoints = createRectangleBoothPoints(boothCoordinates, sizeX, sizeY);
                                box.getBoothPoints().addAll(boothPoints);
                                box.setColorStatus(getColorStatus(boothNumber));
                                // The box text is the row's title, not its booth number.
                                box.setBoxText(boothName);
                                box.setFontColor(Theme.convertStringToColor(fontColor));
                                box.setFillColor(Theme.convertStringToColor(fillColor));
                                box.setBorderColor(Theme.convertStringToColor(borderColor));

                                newBooth = box;
                                break;
                            case 66:
                                TextBox textBox = new TextBox(boothNumber, boothkey, status, boothSubtype);
                                List<PointF> textBoxPoints = createRectangleBoothPoints(boothCoordinates, sizeX, sizeY);
                                textBox.getBoothPoints().addAll(textBoxPoints);
                                textBox.setText(boothName);
                                // The rotation angle is passed through as the raw custom_text10
                                // string, unparsed.
                                textBox.setRotationAngle(rotationAngle);
                                textBox.setTextColor(Theme.convertStringToColor(fontColor));

                                newBooth = textBox;
                                break;
                        }


                        // A nonzero alternate status replaces the row's status with its decimal
                        // string; zero keeps the status read from the row.
                        if (newBooth != null) {
                            int alternateBoothColorStatus = getAlternateBoothStatus(boothNumber);
                            if(alternateBoothColorStatus != 0){
                                newBooth.setStatus(String.valueOf(alternateBoothColorStatus));
                            }
                            booths.add(newBooth);
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return booths;
    }


    /**
     * Pairs consecutive values into points, where side i uses indexes 2i and 2i+1. boothSides
     * above half the list size makes get throw. Unlike rectangles, the first point is not repeated
     * at the end.
     */
    private List<PointF> createPolyBoothPoints(List<String> stringPoints, int boothSides) {
        List<PointF> boothPoints = new ArrayList<>();
        for (int i = 0; i < boothSides; i++) {
            int x = i * 2;
            PointF point = new PointF(Float.parseFloat(stringPoints.get(x)), Float.parseFloat(stringPoints.get(x + 1)));
            boothPoints.add(point);
        }
        return boothPoints;
    }

    /**
     * Example: coordinates [10, 20] with sizeX 5 and sizeY 3 give (10,20), (15,20), (15,23),
     * (10,23) and (10,20) again, five points in all.
     */
    private List<PointF> createRectangleBoothPoints(List<String> coordinates, String sizeX, String sizeY) {

        List<PointF> returnList = new ArrayList<>();
        PointF pointOne, pointTwo, pointThree, pointFour;

        float xOne = Float.parseFloat(coordinates.get(0).trim());
        float yOne = Float.parseFloat(coordinates.get(1).trim());
        // A null size string makes parseFloat throw, which ends the whole load loop in getBooths.
        float sizeXFloat = Float.parseFloat(sizeX);
        float sizeYFloat = Float.parseFloat(sizeY);

        float xTwo = xOne + sizeXFloat;
        float yTwo = yOne + sizeYFloat;



        pointOne = new PointF(xOne, yOne);
        pointTwo = new PointF(xTwo, yOne);
        pointThree = new PointF(xTwo, yTwo);
        pointFour = new PointF(xOne, yTwo);

        returnList.add(pointOne);
        returnList.add(pointTwo);
        returnList.add(pointThree);
        returnList.add(pointFour);
        // Repeating the first point closes the outline, so consecutive pairs of points cover all
        // four edges.
        returnList.add(pointOne);


        return returnList;
    }

    private int getColorStatus(String boothNumber){
        // Not implemented; always 0.
        return 0;
    }

    private int getAlternateBoothStatus(String boothNumber){
        // Not implemented; always 0, so the booth status is never overridden.
        return 0;
    }
}
