package cn.zalvemex.activity.mine;

import cn.zalvemex.R;
import cn.zalvemex.base.TextPageActivity;

/**
 * 用户协议: the terms page behind the protocol link of RegisterActivity.
 */
public class PrivateActivity extends TextPageActivity {

    public PrivateActivity() {
        super(R.string.page_private_title, R.string.page_private_text);
    }
}
