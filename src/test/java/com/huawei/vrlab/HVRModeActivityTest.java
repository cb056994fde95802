/*
 * Drives HVRModeActivity through Robolectric and checks three things: its text view under the
 * default and a Chinese locale, the back button's pressed and released backgrounds, and the rule
 * that the back key needs two presses to exit. A launch extra can turn that rule off.
 */
package com.huawei.vrlab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HVRModeActivityTest {
    /**
     * JUnit builds a new test object for each test method, so this holds the default locale from
     * before that test, and restoreLocale puts it back so a changed default does not leak into
     * later tests.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static String text(HVRModeActivity activity) {
        return ((TextView) activity.findViewById(R.id.textView_vrglass)).getText().toString();
    }

    @Test
    public void opensAndShowsEnglishText() {
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        assertEquals("To open this application, please connect your cell phone to Huawei VR ", text(activity));
    }

    @Test
    public void showsChineseTextOnAChineseDevice() {
        // The default is changed before setupActivity, so the activity sees it from its first
        // lifecycle call.
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("若要运行该应用，请将手机连接至华为VR", text(Robolectric.setupActivity(HVRModeActivity.class)));
    }

    @Test
    public void backButtonShowsItsPressedStateAndFinishesOnClick() {
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        ImageButton back = activity.findViewById(R.id.imagebutton_keyback);
        long now = SystemClock.uptimeMillis();
        // A DOWN at (10, 10) lands inside the button and should switch its background to the
        // pressed drawable. getCreatedFromResId reports which resource id the current drawable
        // came from.
        back.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(R.drawable.ic_back_pressed, shadowOf(back.getBackground()).getCreatedFromResId());
        // The UP 50 ms later should restore the normal drawable and, being a full press, count as
        // a click.
        back.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(R.drawable.ic_back, shadowOf(back.getBackground()).getCreatedFromResId());
        // Android's View posts the click on ACTION_UP instead of running it at once, so the main
        // looper must run before the finish can be seen.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksAgainAndFinishesOnASecondPressWithinTwoSeconds() {
        // The same event is reused for every press, and onKeyDown is called directly rather than
        // dispatched.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        HVRModeActivity activity = Robolectric.setupActivity(HVRModeActivity.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press again to exit the program", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Both presses run back to back, far inside the two-second window, so the second press is
        // expected to finish the activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());

        // With EXIT_SHOW_TOAST set to false, a single press is expected to finish the activity
        // without asking again.
        Intent noToast = new Intent().putExtra("EXIT_SHOW_TOAST", false);
        HVRModeActivity quiet = Robolectric.buildActivity(HVRModeActivity.class, noToast).setup().get();
        quiet.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(quiet.isFinishing());
    }
}
