/*
 * Lets the user pick one of five refresh intervals, held as the strings "5", "10", "15", "30" and
 * "60", and hands the pick back to the activity that started it. onCreate binds the views in
 * findView() and then runs init(), which sets up the toolbar and marks the row named by the
 * incoming "time" extra. Each row click stores its value in time and shows only that row's image
 * through visibility(). Leaving through the toolbar navigation or the back key sets RESULT_OK with
 * a "time" extra holding the last pick, which is null when no row was clicked.
 */
package cn.zalvemex.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;

public class RefurbishActivity extends BaseExitAnimActivity {


    private Toolbar mToolbar;
    private TextView mTitle;
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;
    private ImageView mImageView5;
    /**
     * Holds only a pick made on this screen: init() shows the incoming value but never copies it
     * here, so the result is null until a row is clicked.
     */
    private String time = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refurbish);
        // findView() must come first, because init() uses mToolbar and mTitle, which are null
        // until they are bound.
        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mImageView1 = (ImageView) findViewById(R.id.imageView1);
        mImageView2 = (ImageView) findViewById(R.id.imageView2);
        mImageView3 = (ImageView) findViewById(R.id.imageView3);
        mImageView4 = (ImageView) findViewById(R.id.imageView4);
        mImageView5 = (ImageView) findViewById(R.id.imageView5);

        // Passing this means the activity itself is the click listener; every row ends up in
        // onClick().
        findViewById(R.id.refurbish1).setOnClickListener(this);
        findViewById(R.id.refurbish2).setOnClickListener(this);
        findViewById(R.id.refurbish3).setOnClickListener(this);
        findViewById(R.id.refurbish4).setOnClickListener(this);
        findViewById(R.id.refurbish5).setOnClickListener(this);
    }

    private void init() {
        // An empty toolbar title leaves mTitle as the only heading shown.
        mToolbar.setTitle("");
        mTitle.setText(R.string.refurbish);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
        // The guard keeps null out of visibility(), because a switch on a null String throws
        // NullPointerException.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
            visibility(getIntent().getStringExtra("time"));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Handles clicks from views that have no id; the toolbar navigation listener set in
            // init() is the only listener registered here for such a view.
            case View.NO_ID:
                Intent intent = new Intent();
                intent.putExtra("time", time);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.refurbish1:
                // Each row sets time before calling visibility(), so the value returned on exit
                // always matches the image that is shown.
                time = "5";
                visibility(time);
                break;
            case R.id.refurbish2:
                time = "10";
                visibility(time);
                break;
            case R.id.refurbish3:
                time = "15";
                visibility(time);
                break;
            case R.id.refurbish4:
                time = "30";
                visibility(time);
                break;
            case R.id.refurbish5:
                time = "60";
                visibility(time);
                break;

        }
    }

    /**
     * For each of the five known values, exactly one image becomes VISIBLE and the other four
     * become GONE. For example, "15" shows only mImageView3. Any other non-null string leaves all
     * images as they were.
     */
    private void visibility(String time) {
        switch (time) {
            case "5":
                mImageView1.setVisibility(View.VISIBLE);
                mImageView2.setVisibility(View.GONE);
                mImageView3.setVisibility(View.GONE);
                mImageView4.setVisibility(View.GONE);
                mImageView5.setVisibility(View.GONE);
                break;
            case "10":
                mImageView1.setVisibility(View.GONE);
                mImageView2.setVisibility(View.VISIBLE);
                mImageView3.setVisibility(View.GONE);
                mImageView4.setVisibility(View.GONE);
                mImageView5.setVisibility(View.GONE);
                break;
            case "15":
                mImageView1.setVisibility(View.GONE);
                mImageView2.setVisibility(View.GONE);
                mImageView3.setVisibility(View.VISIBLE);
                mImageView4.setVisibility(View.GONE);
                mImageView5.setVisibility(View.GONE);
                break;
            case "30":
                mImageView1.setVisibility(View.GONE);
                mImageView2.setVisibility(View.GONE);
                mImageView3.setVisibility(View.GONE);
                mImageView4.setVisibility(View.VISIBLE);
                mImageView5.setVisibility(View.GONE);
                break;
            case "60":
                mImageView1.setVisibility(View.GONE);
                mImageView2.setVisibility(View.GONE);
                mImageView3.setVisibility(View.GONE);
                mImageView4.setVisibility(View.GONE);
                mImageView5.setVisibility(View.VISIBLE);
                break;
        }
    }

    //监听到返回按钮点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sends the same result as the navigation case, so both ways out report the pick.
        // super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//监听到返回按钮点击事件
            Intent intent = new Intent();
            intent.putExtra("time", time);
            setResult(RESULT_OK, intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
