package cn.zalvemex.activity.home;

import cn.zalvemex.R;
import cn.zalvemex.base.TextPageActivity;

/**
 * 财经日历: a static page (HomeFragment item6).
 */
public class CalendarActivity extends TextPageActivity {

    public CalendarActivity() {
        super(R.string.page_calendar_title, R.string.page_calendar_text);
    }
}
