/*
 * Hosts the app's four bottom tabs and swaps fragments inside main_frag. Each selection runs one
 * transaction that hides every tab fragment created so far, then adds or shows the chosen one.
 * Fragments are created only when first selected and are tagged, so onCreate can take them back
 * after the activity is recreated. A token saved under LOGIN_ACCESS_TOKEN is copied into
 * Variable.ACCESS_TOKEN at start, and the third tab opens only when a token is set and
 * UserInforModel returns an instance. The third tab hides the tab bar, and backMain shows the bar
 * again and reopens the last ordinary tab.
 */
package cn.zalvemex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.zalvemex.R;
import cn.zalvemex.activity.live.LiveInfoActivity;
import cn.zalvemex.base.BaseActivity;
import cn.zalvemex.fragment.ForumFragment;
import cn.zalvemex.fragment.HomeFragment;
import cn.zalvemex.fragment.MarketFragment;
import cn.zalvemex.model.UserInforModel;
import cn.zalvemex.util.SharedPreferencesUtils;
import cn.zalvemex.util.Variable;

public class MainActivity extends BaseActivity {

    private Context context;
    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press always shows the toast.
     */
    private long exitTime;
    private LinearLayout homeLayout, menuLayout, messageLayout, taskLayout, main_tab_layout;
    private ImageView homeImg, menuImg, messageImg, taskImg;
    private TextView homeText, menuText, messageText, taskText;
    /**
     * Last selected tab among 0, 1 and 3. Case 2 does not update it, so backMain returns to the
     * tab that was open before the third tab.
     */
    private int currentTab = 0;
    /**
     * Static reference set in findView, so code outside this activity can reach the running
     * instance, for example to call backMain.
     */
    public static MainActivity instance;
    private FragmentManager fragmentManager;
    private HomeFragment homeFragment;
    private MarketFragment marketFragment;
    private ForumFragment forumFragment;
	private LiveInfoActivity livingFragment;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.e("onCreate--main", "onCreate--main");
        context = this;
        fragmentManager = getSupportFragmentManager();
        // After a recreation the manager has already restored the tab fragments; take them back so
        // setTabSelection shows and hides those instead of adding second copies.
        homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("home");
        marketFragment = (MarketFragment) fragmentManager.findFragmentByTag("market");
        forumFragment = (ForumFragment) fragmentManager.findFragmentByTag("forum");
        livingFragment = (LiveInfoActivity) fragmentManager.findFragmentByTag("living");
        // An empty or absent token leaves Variable.ACCESS_TOKEN unchanged; a saved token is stored
        // with ":" appended.
        String strToken = SharedPreferencesUtils.getInstance().getSharedPreferences(context, "LOGIN_ACCESS_TOKEN");
        if (!TextUtils.isEmpty(strToken)) {
            Variable.ACCESS_TOKEN = strToken + ":";
        }
        findView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("onResume--main", "onResume--main");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("onPause--main", "onPause--main");
    }

    private void findView() {
        instance = this;
        main_tab_layout = (LinearLayout) findViewById(R.id.main_tab_layout);
        homeLayout = (LinearLayout) findViewById(R.id.tab_home_layout);
        menuLayout = (LinearLayout) findViewById(R.id.tab_menu_layout);
        messageLayout = (LinearLayout) findViewById(R.id.tab_message_layout);
        taskLayout = (LinearLayout) findViewById(R.id.tab_task_layout);
        homeImg = (ImageView) findViewById(R.id.tab_home_img);
        menuImg = (ImageView) findViewById(R.id.tab_menu_img);
        messageImg = (ImageView) findViewById(R.id.tab_message_img);
        taskImg = (ImageView) findViewById(R.id.tab_task_img);
        homeText = (TextView) findViewById(R.id.tab_home_tv);
        menuText = (TextView) findViewById(R.id.tab_menu_tv);
        messageText = (TextView) findViewById(R.id.tab_message_tv);
        taskText = (TextView) findViewById(R.id.tab_task_tv);
        // Each layout uses this activity as its listener, so every tap arrives in onClick below.
        homeLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
        // Must run after the views above are found, because selecting a tab repaints their icons
        // and text.
        setTabSelection(0);
    }

    /**
     * Shows the tab bar hidden by case 2 of setTabSelection and reopens currentTab, which hides
     * the third tab's fragment.
     */
    public void backMain() {
        setTabSelection(currentTab);
        main_tab_layout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_home_layout:
                setTabSelection(0);
                break;
            case R.id.tab_menu_layout:
                setTabSelection(1);
                break;
            case R.id.tab_message_layout:
                // The third tab needs both a non-empty token and a UserInforModel instance.
                // Without a token it shows not_login; with a token but no instance it shows
                // token_error; neither case changes the tab.
                if (Variable.ACCESS_TOKEN != null && !Variable.ACCESS_TOKEN.equals("")) {
                    if (UserInforModel.getInstance() != null) {
                        setTabSelection(2);
                    } else {
                        Toast.makeText(context, R.string.token_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, R.string.not_login, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tab_task_layout:
                setTabSelection(3);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After request 33 returns, a success toast shows only if a token is now set;
            // resultCode and data are not read.
            case 33:
                if (Variable.ACCESS_TOKEN != null && !"".equals(Variable.ACCESS_TOKEN)) {
                    Toast.makeText(context, R.string.success_login, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 捕获back键，点两次退出软件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 0 ms shows the toast, a second press at 1500 ms is within 2000
            // ms and ends the process, and a second press at 2500 ms only shows the toast again.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                System.exit(0);
            }
        }
        return false;
    }

    /**
     * Hides all created fragments and resets every tab look first, then highlights and shows or
     * adds only the chosen tab, all in one commit. Case 2 highlights nothing and leaves currentTab
     * unchanged. An index outside 0 to 3 only hides all fragments and resets the tab looks.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        changeBackground();
        switch (index) {
            case 0:
                currentTab = 0;
                homeImg.setImageResource(R.mipmap.btn_tab_home_selected);
                homeText.setTextColor(0xffff0000);
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.main_frag, homeFragment, "home");
                } else {
                    transaction.show(homeFragment);
                }
                break;
            case 1:
                currentTab = 1;
                menuImg.setImageResource(R.mipmap.btn_tab_home_hangqing_selected);
                menuText.setTextColor(0xffff0000);
                if (marketFragment == null) {
                    marketFragment = new MarketFragment();
                    transaction.add(R.id.main_frag, marketFragment, "market");
                } else {
                    transaction.show(marketFragment);
                }
                break;
            case 2:
                // The third tab hides the tab bar, so backMain is the only code here that shows
                // the bar again.
                main_tab_layout.setVisibility(View.GONE);
				if (livingFragment == null) {
					livingFragment = new LiveInfoActivity();
					transaction.add(R.id.main_frag, livingFragment, "living");
				}
				else
				{
					transaction.show(livingFragment);
				}
                break;
            case 3:
                currentTab = 3;
                taskImg.setImageResource(R.mipmap.btn_tab_luntan_selected);
                taskText.setTextColor(0xffff0000);
                if (forumFragment == null) {
                    forumFragment = new ForumFragment();
                    transaction.add(R.id.main_frag, forumFragment, "forum");
                } else {
                    transaction.show(forumFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Skips fragments not yet created, so a transaction never hides a fragment that was never
     * added.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (marketFragment != null) {
            transaction.hide(marketFragment);
        }
        if (livingFragment != null) {
            transaction.hide(livingFragment);
        }
        if (forumFragment != null) {
            transaction.hide(forumFragment);
        }
    }

    /**
     * Returns all four tabs to their normal icon and text color; setTabSelection then repaints
     * only the selected tab.
     */
    private void changeBackground() {
        homeImg.setImageResource(R.mipmap.btn_tab_home_normal);
        menuImg.setImageResource(R.mipmap.btn_tab_hangqing_normal);
        messageImg.setImageResource(R.mipmap.btn_tab_zhibo_normal);
        taskImg.setImageResource(R.mipmap.btn_tab_luntan_normal);
        homeText.setTextColor(getResources().getColor(R.color.white_aa));
        menuText.setTextColor(getResources().getColor(R.color.white_aa));
        messageText.setTextColor(getResources().getColor(R.color.white_aa));
        taskText.setTextColor(getResources().getColor(R.color.white_aa));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
