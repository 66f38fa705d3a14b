/*
 * Shows the risk-hint title and text strings in the toolbar-and-text layout that TextPageActivity
 * builds.
 */
package cn.zalvemex.activity.mine;

import cn.zalvemex.R;
import cn.zalvemex.base.TextPageActivity;

/**
 * 风险提示: a static page (MineActivity).
 */
public class RiskHintActivity extends TextPageActivity {

    public RiskHintActivity() {
        super(R.string.page_risk_hint_title, R.string.page_risk_hint_text);
    }
}
