/*
 * Drives LoadingActivity through its launch paths under Robolectric and checks which activity it
 * starts next. A first launch, with no preference written, shows a four-page ViewPager whose last
 * page carries a clickable skip view. A later launch is set up by writing false under "View_Pager"
 * in the "Loading_View" preferences before the activity is built. After that, either a failed
 * launch-image call or a tap on skip_loading leads to MainActivity. The last test builds
 * MainActivity from the captured intent and waits for the feed and banners to fill, then prints
 * the screen text and a screenshot path.
 */
package cn.zalvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.zalvemex.activity.LoadingActivity;
import cn.zalvemex.activity.MainActivity;

/**
 * The app's start: the splash, the guide pages on the first launch, the backend's launch
 * image with skip on later launches, then MainActivity's home tab filled from the backend. It prints
 * what the home screen shows and saves target/screenshots/home.png.
 */
public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchShowsFourGuidePagesThenMain() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertEquals(View.VISIBLE, loading.findViewById(R.id.loading_img).getVisibility());
        final ViewPager pager = (ViewPager) loading.findViewById(R.id.viewPager);
        // The pager fills after setup, so the test waits until it is visible and has an adapter;
        // calling getCount any earlier would hit a null adapter.
        idleUntil("guide pages", () -> pager.getVisibility() == View.VISIBLE && pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages; idling afterwards lets the pager lay out that
        // page so its skip view exists among the children.
        pager.setCurrentItem(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        pager.findViewWithTag(null);
        View skip = null;
        // The pager also keeps neighbouring pages as children, so more than one child may hold a
        // skip_view. Only one with a click listener counts, and the loop stops at the first such
        // view.
        for (int i = 0; i < pager.getChildCount() && skip == null; i++) {
            skip = pager.getChildAt(i).findViewById(R.id.skip_view);
            if (skip != null && !skip.hasOnClickListeners()) {
                skip = null;
            }
        }
        assertNotNull("the last page's skip view", skip);
        skip.performClick();
        // The shadow records started intents, and this one proves the skip tap led to
        // MainActivity.
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void laterLaunchGoesOnToMainWhenTheLaunchImageCallFails() {
        // Writing false here before the activity is built makes this a later launch, so no guide
        // pages are expected.
        context().getSharedPreferences("Loading_View", Context.MODE_PRIVATE).edit().putBoolean("View_Pager", false).commit();
        backend.failCalls("guide-page", 0);
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The activity finishing shows it moved on even though the launch-image call failed.
        idleUntil("main opened", loading::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterLaunchShowsLaunchImageWithSkipThenHomeFilledFromBackend() throws Exception {
        context().getSharedPreferences("Loading_View", Context.MODE_PRIVATE).edit().putBoolean("View_Pager", false).commit();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        final View skip = loading.findViewById(R.id.skip_loading);
        idleUntil("launch image and skip", () -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // MainActivity is built from the captured intent so it receives whatever LoadingActivity
        // put in it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final ListView feed = (ListView) main.findViewById(R.id.recycler_view);
        idleUntil("news feed", () -> feed.getCount() > 2);
        final ViewPager banners = (ViewPager) main.findViewById(R.id.home_viewpager);
        idleUntil("banners", () -> banners.getAdapter() != null && banners.getAdapter().getCount() > 0);
        String shown = screenText(main.getWindow().getDecorView());
        System.out.println("=== MainActivity shows ===\n" + shown + "\n=== screenshot: " + screenshot(main, "home").getAbsolutePath());
        // The screen text is the assertion message, so a failure prints what was on screen.
        assertTrue(shown, shown.length() > 0);
    }
}
