package cn.zalvemex.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Square crop of the image file named by the "path" extra. The frame starts as the largest centred
 * square and can be dragged over the image. Confirm writes the crop as a PNG under
 * Constants.PATH_ZSCJ_IMAGE and returns its path in "path" with RESULT_OK. A missing or unreadable
 * file closes the screen without a result.
 */
public class CilpImageActivity extends BaseExitAnimActivity {

    /**
     * The longer side of the decoded image is kept at or below this, so large camera photos fit in
     * memory.
     */
    private static final int MAX_SIDE = 1280;

    private Context context;
    private Toolbar mToolbar;
    private TextView mTitle;
    private FrameLayout mLayout;
    private ImageView mImage;
    private View mFrame;
    private Button mConfirm;
    private Bitmap mBitmap;
    /**
     * Where the image is drawn inside mLayout: its scale and top-left corner. The scale stays 0
     * until the layout is measured; the crop is then the centred largest square.
     */
    private float mScale = 0, mLeft, mTop;
    private int mFrameSize;
    private float mLastX, mLastY;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_image);

        context = this;

        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mLayout = (FrameLayout) findViewById(R.id.clip_layout);
        mImage = (ImageView) findViewById(R.id.clip_image);
        mFrame = findViewById(R.id.clip_frame);
        mConfirm = (Button) findViewById(R.id.clip_confirm);

        mConfirm.setOnClickListener(this);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(R.string.page_clip_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);

        String path = getIntent().getStringExtra("path");
        if (path != null && new File(path).exists()) {
            mBitmap = decodeFile(path);
        }
        if (mBitmap == null) {
            Toast.makeText(context, R.string.page_clip_no_image, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mImage.setImageBitmap(mBitmap);

        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.parseColor("#33FFFFFF"));
        frame.setStroke(Utils.dip2px(context, 2), Color.WHITE);
        mFrame.setBackgroundDrawable(frame);
        mFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveFrame(event.getRawX() - mLastX, event.getRawY() - mLastY);
                        mLastX = event.getRawX();
                        mLastY = event.getRawY();
                        break;
                }
                return true;
            }
        });
        // Runs after the first layout pass, when the size of mLayout is known.
        mLayout.post(new Runnable() {
            @Override
            public void run() {
                setFrame();
            }
        });
    }

    /**
     * Decodes the file with a power-of-two sample size that brings the longer side to MAX_SIDE or
     * below. Returns null if the file is not an image.
     */
    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Places the frame on the largest square centred on the image as fitCenter draws it.
     */
    private void setFrame() {
        int width = mLayout.getWidth();
        int height = mLayout.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        mScale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
        float showWidth = mBitmap.getWidth() * mScale;
        float showHeight = mBitmap.getHeight() * mScale;
        mLeft = (width - showWidth) / 2;
        mTop = (height - showHeight) / 2;
        mFrameSize = (int) Math.min(showWidth, showHeight);

        ViewGroup.LayoutParams params = mFrame.getLayoutParams();
        params.width = mFrameSize;
        params.height = mFrameSize;
        mFrame.setLayoutParams(params);
        mFrame.setX(mLeft + (showWidth - mFrameSize) / 2);
        mFrame.setY(mTop + (showHeight - mFrameSize) / 2);
    }

    /**
     * Moves the frame by the given distance, keeping it inside the drawn image.
     */
    private void moveFrame(float dx, float dy) {
        if (mScale == 0) {
            return;
        }
        float maxX = mLeft + mBitmap.getWidth() * mScale - mFrameSize;
        float maxY = mTop + mBitmap.getHeight() * mScale - mFrameSize;
        mFrame.setX(Math.max(mLeft, Math.min(maxX, mFrame.getX() + dx)));
        mFrame.setY(Math.max(mTop, Math.min(maxY, mFrame.getY() + dy)));
    }

    /**
     * The part of the bitmap under the frame, or the centred largest square before layout.
     */
    private Bitmap clipBitmap() {
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        int x = (mBitmap.getWidth() - side) / 2;
        int y = (mBitmap.getHeight() - side) / 2;
        if (mScale > 0) {
            side = Math.max(1, Math.min(side, Math.round(mFrameSize / mScale)));
            x = Math.round((mFrame.getX() - mLeft) / mScale);
            y = Math.round((mFrame.getY() - mTop) / mScale);
            x = Math.max(0, Math.min(mBitmap.getWidth() - side, x));
            y = Math.max(0, Math.min(mBitmap.getHeight() - side, y));
        }
        return Bitmap.createBitmap(mBitmap, x, y, side, side);
    }

    /**
     * Writes the crop to a new PNG under Constants.PATH_ZSCJ_IMAGE and returns its path, or null
     * if it could not be written.
     */
    private String saveClip(Bitmap bitmap) {
        File dir = new File(Constants.PATH_ZSCJ_IMAGE);
        dir.mkdirs();
        File file = new File(dir, "clip_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button has no view id, so its clicks arrive here as -1.
            case View.NO_ID:
                finish();
                break;
            case R.id.clip_confirm:
                String path = saveClip(clipBitmap());
                if (path == null) {
                    Toast.makeText(context, R.string.page_clip_save_failed, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
