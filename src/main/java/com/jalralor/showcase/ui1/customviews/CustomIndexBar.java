/*
 * Draws a vertical strip of index labels, one per equal-height cell, and turns a touch position
 * back into the label under the finger. onSizeChanged sets the cell height to one 29th of the view
 * height, and both it and setIndexList compute marginTop so the block of labels is centered
 * vertically. onDraw and onTouchEvent use the same cellHeight and marginTop, so each touched row
 * matches the drawn one. While a finger is down, the selected label goes to the listener and, if
 * displayToast is on, to an optional preview TextView, which is hidden again on release.
 */
package com.jalralor.showcase.ui1.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑索引栏
 */
public class CustomIndexBar extends View {
    /**
     * Starts as an empty list, so onDraw draws nothing until setIndexList is called.
     */
    private List<CustomIndexScrollEntity> entities = new ArrayList<>();
    private Paint paint;
    private int height;
    private int width;
    // 字母高度
    private float cellHeight;
    /**
     * Offset from the top of the view to the first cell, so the block of labels sits in the
     * vertical center.
     */
    private float marginTop;
    // 索引字母改变监听
    private OnIndexChangedListener mOnIndexChangedListener;
    private TextView textView;
    private boolean displayToast = true;

    public void setOnIndexChangedListener(OnIndexChangedListener onIndexChangedListener) {
        mOnIndexChangedListener = onIndexChangedListener;
    }

    public void setSelectedIndexTextView(TextView textView) {
        this.textView = textView;
    }

    /**
     * Contract for owners that rebuild the bar from their current list of items.
     */
    public interface CustomIndexBarImplement {
        void updateIndexBar(List<RootObject> currentList);
    }

    /**
     * Pairs a label with a list position; this view only draws and reports the label.
     */
    public static class CustomIndexScrollEntity {
        private String indexText;
        private int position;

        public CustomIndexScrollEntity(String indexText, int position) {
            this.indexText = indexText;
            this.position = position;
        }

        public String getIndexText() {
            return indexText;
        }

        public int getPosition() {
            return position;
        }
    }

    /**
     * Receives the label text of the touched cell, not its position.
     */
    public interface OnIndexChangedListener {
        void onIndexChanged(String entity);
    }

    public CustomIndexBar(Context context) {
        super(context);
        init();
    }

    public CustomIndexBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() { // 初始化画笔
        paint = new Paint();
        paint.setColor(Color.BLACK);
        // 11dp converted to pixels, so the labels keep the same physical size on any screen
        // density.
        paint.setTextSize(DisplayUtil.dp2px(getContext(), 11));
        paint.setAntiAlias(true); // 抗锯齿
    }

    public void setIndexList(List<CustomIndexScrollEntity> customIndexScrollEntities) {
        this.entities = customIndexScrollEntities;
        // Before the first layout, height and cellHeight are both 0, so this gives 0 and
        // onSizeChanged recomputes it later. After layout, a height of 580 gives 20px cells, and
        // 10 entries give (580 - 200) / 2 = 190.
        marginTop = (height - cellHeight * customIndexScrollEntities.size()) / 2;
        //重绘
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (entities.size() <= 0) {
            return;
        }
        for (int i = 0; i < entities.size(); i++) {
            String text = entities.get(i).getIndexText();
            // Centers each label horizontally using its own glyph width, so "I" and "W" are each
            // centered.
            float xPos = (float) width / 2 - getTextWidth(text) / 2;
            // drawText takes a baseline, so half the glyph height is added to the cell's center.
            // With cellHeight 20, marginTop 190, i = 2 and a text height of 8, this gives 10 + 4 +
            // 40 + 190 = 244.
            float yPos = cellHeight / 2 + getTextHeight(text) / 2 + cellHeight * i + marginTop;
            canvas.drawText(text, xPos, yPos, paint);
        }
    }

    /**
     * Allocates a new Rect on every call. The result is the tight box around the drawn glyphs, not
     * the font's advance width.
     */
    public float getTextWidth(String text) {
        Rect rec = new Rect();
        paint.getTextBounds(text, 0, text.length(), rec);
        return rec.width();
    }

    public float getTextHeight(String text) {
        Rect rec = new Rect();
        paint.getTextBounds(text, 0, text.length(), rec);
        return rec.height();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // the view height is split into 29 equal cells
        cellHeight = (float) height * 1 / 29;
        // With more than 29 entries this goes negative. For example, 30 entries at 20px in 580px
        // give -10, and the first and last rows are clipped.
        marginTop = (height - cellHeight * entities.size()) / 2;
    }

    public void setDisplayToast(boolean displayToast) {
        this.displayToast = displayToast;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                // Inverse of the drawing math: y = 245 with marginTop 190 and cellHeight 20 gives
                // 2.75, which truncates to row 2. Because the cast rounds toward zero, a touch up
                // to one cell above the block also gives row 0.
                int index = (int) ((y - marginTop) / cellHeight);
                if (index >= 0 && index < entities.size()) {
                    if (this.textView != null && displayToast) {
                        String indexText = entities.get(index).getIndexText();
                        if (!TextUtils.isEmpty(indexText)) {
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(entities.get(index).getIndexText());
                            // Labels longer than four characters after trimming switch the preview
                            // to 30sp. Nothing in this class sets the size back.
                            if (indexText.trim().length() > 4) {
                                textView.setTextSize(30);
                            }
                        }
                    }
                    // Runs on every DOWN and MOVE event inside the block, so the same label can be
                    // reported many times during one drag.
                    if (mOnIndexChangedListener != null) {
                        mOnIndexChangedListener.onIndexChanged(entities.get(index).getIndexText());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Hides the preview on release even when displayToast is off.
                if (this.textView != null) {
                    textView.setVisibility(View.GONE);
                }
                break;
        }
        // Returning true for every action keeps the following MOVE and UP events of the gesture
        // coming to this view.
        return true;
    }
}
