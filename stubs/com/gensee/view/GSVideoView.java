// Stand-in for the Gensee live player SDK: the video surface. It draws a placeholder instead of
// video: a solid colour with one word, set by the Player.
package com.gensee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GSVideoView extends View {

    public enum RenderMode {
        RM_FILL_XY
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RenderMode renderMode;
    private int color;
    private String word;

    public GSVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        renderDefault();
    }

    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
        postInvalidate();
    }

    /** Shows the idle picture: no stream. */
    public void renderDefault() {
        renderPlaceholder(Color.BLACK, "NO VIDEO");
    }

    public void renderPlaceholder(int color, String word) {
        this.color = color;
        this.word = word;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float left = 0;
        float top = 0;
        // RM_FILL_XY stretches the picture over the whole view; otherwise it keeps 16:9 in the middle.
        if (renderMode != RenderMode.RM_FILL_XY) {
            if (w * 9 > h * 16) {
                left = (w - h * 16 / 9) / 2;
            } else {
                top = (h - w * 9 / 16) / 2;
            }
        }
        paint.setColor(color);
        canvas.drawRect(left, top, w - left, h - top, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(12f, (h - 2 * top) / 8));
        canvas.drawText(word, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
