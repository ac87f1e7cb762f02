/*
 * Builds the themed bottom navigation bar for the current show. It reads up to five menu rows from
 * the show database, adds Home, My Planner and Events entries the data lacks, then fills the
 * view's menu and loads each icon. The list stays capped at five entries, and each item's net code
 * becomes its menu item id. Each item's one-based position becomes both its menu order and its key
 * in the returned map of empty fragment stacks. Icons come from a local drawable for manually
 * added items that have one; otherwise they are downloaded with Glide, with the default icon shown
 * meanwhile.
 */
package com.jalralor.showcase.utils

import android.content.Context
import android.content.res.ColorStateList
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.jalralor.showcase.R
import com.jalralor.showcase.constant.Defines
import com.jalralor.showcase.db.DatabaseHelper
import com.jalralor.showcase.obj.HomeItem
import com.jalralor.showcase.persistent.Folder
import com.jalralor.showcase.persistent.KeyKeeper
import com.jalralor.showcase.persistent.Theme
import com.jalralor.showcase.querylibrary.QueryLibrary
import com.jalralor.showcase.webservices.type.ImageWebservices
import com.google.android.material.bottomnavigation.BottomNavigationView

import java.util.Stack
import java.util.UUID

class BottomNavIconUtils {
    companion object {
        /**
         * Sentinel meaning an item has no local drawable; getDrawable maps it to
         * default_menu_icon.
         */
        private const val DRAWABLE_NOT_EXIST = -1
        /**
         * Cap on bar items; both the database read and the manual additions keep the list at or
         * under this size.
         */
        private const val BOTTOM_MAX_LIMITED_OF_ITEMS = 5

        @JvmStatic
        fun getDrawable(context: Context?, drawableID: Int): Drawable? {
            return if (drawableID == DRAWABLE_NOT_EXIST) {
                ContextCompat.getDrawable(context!!, R.drawable.default_menu_icon)
            } else ContextCompat.getDrawable(context!!, drawableID)
        }

        @JvmStatic
        fun getIconsColorStatesFrom(theme: Theme): ColorStateList? {
            // The first state set matches unchecked items and the second matches checked ones, so
            // unselected and selected icons take the theme's two nav drawer button colors.
            return ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)),
                intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor))
        }

        @JvmStatic
        fun getTextColorStatesFrom(theme: Theme): ColorStateList? {
            // Uses the same two theme colors as the icon tint, so an item's label and icon change
            // color together.
            return ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_checked)),
                intArrayOf(theme.navDrawerButtonUnSelectColor, theme.navDrawerButtonSelectColor))
        }

        @JvmStatic
        fun getBottomBarColorFrom(theme: Theme): Int {
            return theme.themeColorBottom
        }

        @JvmStatic
        fun BottomNavigationView.buildBottomNavigationItems(
            context: Context,
            theme: Theme,
            navigationItemSelectedListener: BottomNavigationView.OnNavigationItemSelectedListener
        ): HashMap<String, Stack<Fragment>?> {

            val bottomNavItemArray = ArrayList<HomeItem>()
            var cursor: Cursor? = null
            // Record whether the database already supplied net code 71 or 73; these flags decide
            // the manual additions below.
            var hasEvents = false
            var hasHome = false

            // net codes of the items added manually below
            val photoList = ArrayList<Int>()

            try {
                val query = QueryLibrary.ShowDb.with(context).findBottomMenu()

                val db = DatabaseHelper.getInstance(context).db
                cursor = db.rawQuery(query, null)

                if (cursor.count != 0) {
                    if (cursor.moveToFirst()) {
                        do {

                            // The cap is checked before a row is read, so at most the first five
                            // rows in query order become items.
                            if (bottomNavItemArray.size == BOTTOM_MAX_LIMITED_OF_ITEMS) {
                                break
                            }

                            val title = cursor.getString(cursor.getColumnIndex("title"))
                            val keyId = cursor.getString(cursor.getColumnIndex("key_id"))
                            val netCode = cursor.getInt(cursor.getColumnIndex("net_code"))

                            // getColumnIndexOrThrow throws when the "updated" column is missing.
                            // That ends the read through the catch below, keeping whatever items
                            // were already collected.
                            val updatedAtColumn = cursor.getColumnIndexOrThrow("updated")
                            val updatedAt = cursor.getString(updatedAtColumn)

                            val displayOrder = cursor.getString(cursor.getColumnIndex("display_order"))
                            Log.d("S", "" + displayOrder)

                            val formattedDate = Formatter.formatDateTime(updatedAt, 12)
                            val iconPath = Folder.getInstance(context).currentShowFolder + "/m_icon" + netCode + "-" + formattedDate + "@2x.png"

                            if (netCode == 71) {
                                hasEvents = true
                            }

                            if (netCode == 73) {
                                hasHome = true
                            }

                            val homeItem = HomeItem()
                            homeItem.keyId = keyId
                            homeItem.netCode = netCode
                            homeItem.iconLocation = iconPath
                            homeItem.title = title

                            bottomNavItemArray.add(homeItem)

                            if (!cursor.moveToNext()) {
                                break
                            }
                        } while (true)
                    }
                }
                cursor.close()

            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            // The menu is cleared after the read, so a rebuild replaces the earlier items instead
            // of appending to them.
            menu.clear()

            val pagerHashMap = HashMap<String, Stack<Fragment>?>()

            var count = 0


            // add home items manually if it doesn't exits already
            if (!hasHome) {

                // Making room for Home drops the last database item, and Home is inserted at index
                // 0 so it comes first. Example: five database items without Home become Home
                // followed by the first four.
                if (bottomNavItemArray.size == BOTTOM_MAX_LIMITED_OF_ITEMS) {
                    bottomNavItemArray.removeLast()
                }

                val homeItem = HomeItem()
                homeItem.keyId = UUID.randomUUID().toString()
                homeItem.netCode = 73
                homeItem.title = "Home"
                bottomNavItemArray.add(0, homeItem)
                photoList.add(homeItem.netCode)
            }

            // only Home is present, add My Planner and Events
            if (bottomNavItemArray.size == 1) {
                val myPlannerHomeItem = HomeItem()
                myPlannerHomeItem.keyId = UUID.randomUUID().toString()
                myPlannerHomeItem.netCode = 14
                myPlannerHomeItem.title = "My Planner"
                bottomNavItemArray.add(myPlannerHomeItem)

                val eventsHomeItem = HomeItem()
                eventsHomeItem.keyId = UUID.randomUUID().toString()
                eventsHomeItem.netCode = 71
                eventsHomeItem.title = "Events"
                bottomNavItemArray.add(eventsHomeItem)
                photoList.add(myPlannerHomeItem.netCode)
                photoList.add(eventsHomeItem.netCode)
                hasEvents = true
            }

            // add my events manually if it's user app and doesn't exits already
            if (!Defines.isClientApps() && !hasEvents) {

                // Example: five database rows without 71 or 73 become Home plus four rows. The
                // last row is then removed again, leaving Home, three rows and My Events.
                if (bottomNavItemArray.size == BOTTOM_MAX_LIMITED_OF_ITEMS) {
                    // remove the last item if it's equal 5
                    bottomNavItemArray.removeLast()
                }

                val homeItem = HomeItem()
                homeItem.keyId = UUID.randomUUID().toString()
                homeItem.netCode = 71
                homeItem.title = "My Events"
                bottomNavItemArray.add(homeItem)
                photoList.add(homeItem.netCode)
            }

            val showKey = KeyKeeper.getInstance(context).showKey
            // For these two show keys the tint list is null, so their icons keep their own colors
            // instead of the theme tint.
            if (showKey == "73652E2D-9FC5-EC11-80C3-001B21D7CC11" || showKey == "B439140A-D539-ED11-80C3-001B21D7CC11") {
                itemIconTintList = null
            } else {
                itemIconTintList = getIconsColorStatesFrom(theme)
            }

            // count starts at 1 for the first item and gives each item its menu order and its
            // pager key; three items give keys "1", "2" and "3".
            for (item in bottomNavItemArray) {
                count++
                val drawable = item.drawable
                // photoList holds only the net codes added manually above, so database items
                // always take the download path.
                if (photoList.contains(item.netCode) && drawable != DRAWABLE_NOT_EXIST) {
                    menu.add(0, item.netCode, count, item.title)
                        .setIcon(getDrawable(context, drawable))
                } else {
                    menu.add(0, item.netCode, count, item.title).setIcon(getDrawable(context, DRAWABLE_NOT_EXIST))

                    // MenuItem.contentDescription needs API 26, so older versions skip it; only
                    // items on this branch get one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        menu.findItem(item.netCode).contentDescription = "${item.title} Bottom Navigation Item"
                    }

                    val webServices = ImageWebservices.getInstance(context)
                    val url = webServices.getHomeMenuIconImageUrl(item.keyId)

                    // The icon is fetched by the item's key id at 64 by 64 pixels, with the
                    // default icon as placeholder until it arrives.
                    Glide.with(context)
                        .asBitmap()
                        .load(url)
                        .placeholder(getDrawable(context, DRAWABLE_NOT_EXIST))
                        .apply(RequestOptions().override(64, 64))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                val d: Drawable = BitmapDrawable(resources, resource)
                                // The item is found by its net code, which was given as the item
                                // id in menu.add.
                                menu.findItem(item.netCode).icon = d
                            }
                            override fun onLoadCleared(placeholder: Drawable?) {}
                            // On failure the item falls back to its local drawable if it has one;
                            // otherwise the placeholder stays.
                            override fun onLoadFailed(error: Drawable?) {
                                if (drawable == DRAWABLE_NOT_EXIST) {
                                    return
                                }
                                val icon = AppCompatResources.getDrawable(context, drawable)
                                menu.findItem(item.netCode).icon = icon
                            }
                        })
                }

                pagerHashMap[count.toString()] = Stack()
            }

            itemTextColor = getTextColorStatesFrom(theme)
            setBackgroundColor(getBottomBarColorFrom(theme))
            setOnNavigationItemSelectedListener(navigationItemSelectedListener)

            // The map has one entry per menu item, keyed by position as a string rather than by
            // net code.
            return pagerHashMap
        }
    }
}
