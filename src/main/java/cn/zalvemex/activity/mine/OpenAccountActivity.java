package cn.zalvemex.activity.mine;

import cn.zalvemex.R;
import cn.zalvemex.base.TextPageActivity;

/**
 * 开户流程: a static page (HomeFragment item4, MineActivity).
 */
public class OpenAccountActivity extends TextPageActivity {

    public OpenAccountActivity() {
        super(R.string.page_open_account_title, R.string.page_open_account_text);
    }
}
