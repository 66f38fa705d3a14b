package cn.zalvemex.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cn.zalvemex.R;
import cn.zalvemex.base.BaseExitAnimActivity;

/**
 * 关于我们: a static page (SettingActivity), open without login.
 */
public class AboutWeActivity extends BaseExitAnimActivity {

    private Toolbar mToolbar;
    private TextView mTitle;
    private TextView mContent;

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
        mTitle.setText(R.string.page_about_title);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.mipmap.icn_back);
        mToolbar.setNavigationOnClickListener(this);
        mContent.setText(R.string.page_about_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button has no view id, so its clicks arrive here as -1.
            case -1:
                finish();
                break;
        }
    }
}
