/*
 * Feed helpers that look up users' key ids by badge in the local database and attach them to posts
 * and comments, plus a flag confirmation dialog and a bitmap resizer. The post and comment methods
 * join each item's badge into one escaped, comma-separated string, using '' where an item has
 * none. They pass that string to getKeyIdByBadge for a single query, then walk the list again to
 * copy each match onto its item. getPostLikesUsersKeyId and getAttendeeUserKeyId instead run one
 * query per badge. Database failures are printed and give empty or partial results instead of
 * throwing.
 */
package com.jalralor.showcase.feed.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.feed.obj.Comment;
import com.jalralor.showcase.feed.obj.Post;
import com.jalralor.showcase.querylibrary.QueryLibrary;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Utils {
    /**
     * Sets each post's user image URL to the key id matched to its poster's badge and returns the
     * same list. For badges 12, none and 7 the joined string is '12', '', '7'. sqlEscapeString
     * quotes each value, and the '' placeholder keeps one slot per post so the commas stay
     * balanced.
     */
    public List<Post> setPostUserImageUrls(List<Post> postList , Context context){

        StringBuilder userIdsString =new StringBuilder();
        for(int i=0; i<postList.size(); i++){
            if(i!=0){
                userIdsString.append(", ");
            }
            if(postList.get(i)!=null && postList.get(i).getUserPosting()!=null && postList.get(i).getUserPosting().user!=null) {
                userIdsString.append(DatabaseUtils.sqlEscapeString(String.valueOf(postList.get(i).getUserPosting().user.getBadgeId())));
            }
            else {
                userIdsString.append("''");
            }
        }

        HashMap<String, String> map=getKeyIdByBadge(context,userIdsString.toString());
        // A post whose badge has no row in the map gets null from map.get. A post without a user
        // or badge gets an empty string.
        for(Post item: postList){
            //check strict away - makes sure these nullptrs are not thrown anywhere
            if(item.getUserPosting()!=null &&item.getUserPosting().user!=null &&  item.getUserPosting().getUser().getBadgeId()!=null)
                item.setUserImageUrl(map.get(item.getUserPosting().getUser().getBadgeId())) ;
            else {
                item.setUserImageUrl("");
            }
        }
        return postList;
    }

    /**
     * Works in the same two passes as setPostUserImageUrls, but a badge of "0" counts as no user
     * and the match is stored as an image key id. Missing or empty matches become an empty string,
     * so no comment is left holding null.
     */
    public List<Comment> setCommentUserImageUrls(List<Comment> postList , Context context){
        StringBuilder userIdsString =new StringBuilder();
        // count stands in for an index so that no separator is written before the first entry.
        int count=0;
        for(Comment item: postList){
            if(count!=0){
                userIdsString.append(", ");
            }
            if(item.getUser()!=null && item.getUser().getBadgeId()!=null && !item.getUser().getBadgeId().equals("0")) {
                userIdsString.append(DatabaseUtils.sqlEscapeString(String.valueOf(item.getUser().getBadgeId())));
            }else {
                //append some empty string so the query isn't badly formed
                userIdsString.append("''");
            }
            count++;
        }
        HashMap<String, String> map=getKeyIdByBadge(context,userIdsString.toString());
        for(Comment item: postList){
            if(item.getUser()!=null && item.getUser().getBadgeId()!=null && !item.getUser().getBadgeId().equals("0")) {
                String keyId = map.get(item.getUser().getBadgeId());
                if (keyId == null || keyId.isEmpty()) {
                    item.setUserImageKeyId("");
                } else {
                    item.setUserImageKeyId(keyId);
                }
            }else {
                item.setUserImageKeyId("");
            }
        }
        return postList;
    }

    /**
     * Looks up each badge in list with its own query and returns badge to key id in the list's
     * order, since LinkedHashMap keeps insertion order. Found rows are keyed by the row's badge
     * column, not by the input string. A badge with no row maps to an empty string, a row with an
     * empty key or badge adds nothing, and a repeated badge overwrites its value but keeps its
     * first position.
     */
    public LinkedHashMap<String, String> getPostLikesUsersKeyId(List<String> list,Context context){
        String query;
        LinkedHashMap<String, String> hashMapBadgeKeyId = new LinkedHashMap<>();
        for(int i=0; i<list.size(); i++){
        // The outer catch covers building the query. The inner one covers running it and reading
        // the cursor, so a failing badge is skipped and the loop goes on.
        try {
            query = QueryLibrary.ShowDb.with(context).getKeyIdByBadgeQuery(list.get(i));
            try (Cursor c = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
                if (c != null) {
                    // Only the first row is read for each badge.
                    if (c.getCount() > 0 && c.moveToFirst()) {
                        String key = c.getString(c.getColumnIndex("keyId"));
                        String userBadge = c.getString(c.getColumnIndex("badge"));
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(userBadge)) {
                            hashMapBadgeKeyId.put(userBadge, key);
                        }
                    } else {
                        hashMapBadgeKeyId.put(list.get(i), "");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
          } catch (Exception e) {
            e.printStackTrace();
        }
      }
        return hashMapBadgeKeyId;
    }

    /**
     * Returns the keyId of the first row matching badgeId, or an empty string when there is no row
     * or the query fails.
     */
    public String getAttendeeUserKeyId(String badgeId,Context context){
        String keyId="";
        String query;
        try {
            query = QueryLibrary.ShowDb.with(context).getKeyIdByBadgeQuery(badgeId);
            try (Cursor c = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            keyId = c.getString(c.getColumnIndex("keyId"));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keyId;
    }

    /**
     * Runs one query for the joined badge string built by the set*UserImageUrls methods and maps
     * every returned badge to its key id. Rows with an empty key or badge are skipped. A badge
     * returned twice keeps the later row's key. Any failure returns whatever was collected so far,
     * which may be an empty map.
     */
    public HashMap<String, String> getKeyIdByBadge(Context context, String userBadges){
        String query;
        HashMap<String, String> hashMapBadgeKeyId = new HashMap<>();
        try {
            query = QueryLibrary.ShowDb.with(context).getKeyIdByBadgeQuery(userBadges);
            try (Cursor c = DatabaseHelper.getInstance(context).db.rawQuery(query, null)) {
                if (c != null) {
                    if (c.getCount() > 0) {
                        if (c.moveToFirst()) {
                            do {
                                String key = c.getString(c.getColumnIndex("keyId"));
                                String userBadge = c.getString(c.getColumnIndex("badge"));
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(userBadge)) {
                                    hashMapBadgeKeyId.put(userBadge, key);
                                }
                            } while (c.moveToNext());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMapBadgeKeyId;
    }

    /**
     * Shows a one-button confirmation after a post is flagged or unflagged; addFlag picks the
     * wording.
     */
    public void flagDialog(boolean addFlag,Context context){

        String title= addFlag?"You have flagged this post":"You have unflagged this post";
        String description= addFlag?"The post in question will be reviewed and removed if deemed inappropriate":"The post in question will no longer be reviewed for inappropriate content";


        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    // The listener does nothing, and pressing Ok still closes the dialog through
                    // AlertDialog's default dismissal.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.show();

    }

    /**
     * Fits the image to a fixed side while keeping its aspect ratio, and enlarges images that are
     * smaller than that. For 1200x800 the width wins, giving 800 / (1200 / 300) = 200, so the
     * result is 300x200. For 600x1000 it gives 600 / (1000 / 500) = 300, so 300x500. Float
     * division keeps the ratio until the final cast truncates it.
     */
    public Bitmap scaleBitmap(Bitmap roughBitmap)
    {
        // Get current dimensions

        int width = roughBitmap.getWidth();


        int height = roughBitmap.getHeight();

        Log.v("Pictures", "Width and height are " + width + "--" + height);

        // Landscape images get a width of 300, portrait images a height of 500;
        // the other side keeps the aspect ratio.
        int widthWithRatio = 300;
        int heightWithRatio = 500;
        if(width>=height){
            heightWithRatio =(int) (height/((float)width / 300));
        }
        else if(height>width){
            widthWithRatio =(int) (width/((float)height / 500));
        }
        Log.v("Pictures", "after scaling Width and height are " + widthWithRatio + "--" + heightWithRatio);

        // A square image takes the first branch and comes out 300x300, so its shape is kept.
        return Bitmap.createScaledBitmap(roughBitmap, widthWithRatio, heightWithRatio, true);
    }
}
