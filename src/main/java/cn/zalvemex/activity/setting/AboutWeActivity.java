package cn.zalvemex.activity.setting;

import cn.zalvemex.R;
import cn.zalvemex.base.TextPageActivity;

/**
 * 关于我们: a static page (SettingActivity), open without login.
 */
public class AboutWeActivity extends TextPageActivity {

    public AboutWeActivity() {
        super(R.string.page_about_title, R.string.page_about_text);
    }
}
