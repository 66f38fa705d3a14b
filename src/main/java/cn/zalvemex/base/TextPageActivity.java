/*
 * Shows one static page built from two string resources that each subclass passes through its
 * constructor: one becomes the toolbar title and the other the body text. onCreate inflates the
 * shared layout, finds the views and fills them, and the toolbar's back arrow closes the page.
 */
package cn.zalvemex.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zalvemex.R;

/**
 * A static page: a Toolbar with the back button over a title and a text, both string resources.
 */
public abstract class TextPageActivity extends BaseExitAnimActivity {

    /**
     * The framework creates activities through their no-argument constructor, so each subclass
     * declares one that passes its resource ids here.
     */
    private final int titleRes;
    private final int textRes;

    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mContent;

    protected TextPageActivity(int titleRes, int textRes) {
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_page);

        findView();
        init();
    }

    private void findView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) findViewById(R.id.toolbar_title);
        mContent = (TextView) findViewById(R.id.text_page_content);
    }

    private void init() {
        mToolbar.setTitle("");
        mTitle.setText(titleRes);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        // onClick treats a click from a view with View.NO_ID as this navigation button.
        mToolbar.setNavigationOnClickListener(this);
        mContent.setText(textRes);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case View.NO_ID:
                finish();
                break;
        }
    }
}
