/*
 * Opens the settings drawer through drawer and checks its controls. Switches are written to the
 * default shared preferences, the font size is picked by touch position, and clearing the cache
 * empties the cover directory. It also checks the about screen, the night-theme restart, the
 * update checks and the share account rows. Update tests change the package manager's mutable
 * PackageInfo, so the installed versionName decides whether the server's version counts as newer.
 */
package viva.reader.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import solnorix.reader.R;
import viva.reader.AppHost;
import viva.reader.activity.HomeFragmentActivity;
import viva.reader.activity.TencentShareActivity;
import viva.reader.common.AboutActivity;
import viva.reader.share.SinaBindDialog;
import viva.reader.system.ProductConfiguration;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

	@Test
	public void drawerKeepsTheSwitchesAndFontSizeClearsTheCacheAndOpensAbout() throws Exception {
		Activity home = drawer();
		assertTrue(AppHost.texts(home).containsAll(Arrays.asList("夜间模式", "字体大小", "杂志更新提醒", "新浪微博", "腾讯微博", "清除缓存")));
		home.findViewById(R.id.push_mag_switch).performClick();
		View size = home.findViewById(R.id.fontsize);
		// A touch 30 pixels from the right edge of the size control picks the largest size, read
		// back as TEXT_SIZE_LARGE.
		size.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, size.getWidth() - 30, 5, 0));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		// The default true means this passes only if the switch wrote false.
		assertFalse(prefs.getBoolean(SettingFragment.MAG_UPDATE_ALERT, true));
		assertEquals(SettingFragment.TEXT_SIZE_LARGE, prefs.getInt(SettingFragment.FONT_SIZE, 0));
		File covers = new File(ProductConfiguration.getCoverDirectoryPath());
		// The cover directory must hold files first, so the later count of zero shows that
		// clearing removed them.
		assertTrue(covers.list().length > 0);
		home.findViewById(R.id.clear_cache).performClick();
		AppHost.run(2000);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, covers.list().length);
		home.findViewById(R.id.about_viva).performClick();
		Activity about = AppHost.next(2000);
		assertEquals(AboutActivity.class, about.getClass());
		assertTrue(AppHost.texts(about).contains("V1.0.0"));
	}

	@Test
	public void nightThemeRestartsHomeInTheNightTheme() throws Exception {
		Activity home = drawer();
		home.findViewById(R.id.night_theme_switch).performClick();
		// The switch finishes this home activity. The new one must resolve colorBackground to
		// black and show its night switch as checked.
		AppHost.frames(home, 2000);
		assertTrue(home.isFinishing());
		Activity again = AppHost.next(3000);
		assertEquals(HomeFragmentActivity.class, again.getClass());
		TypedValue background = new TypedValue();
		again.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
		assertEquals(Color.BLACK, background.data);
		assertTrue(((ToggleButton) again.findViewById(R.id.night_theme_switch)).isChecked());
	}

	@Test
	public void checkForUpdateOffersTheNewerVersionOrSaysTheAppIsCurrent() throws Exception {
		Activity home = drawer();
		// Earlier dialogs are cleared so getLatestDialog returns the update prompt.
		ShadowDialog.reset();
		home.findViewById(R.id.check_update).performClick();
		AppHost.run(2000);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(prompt.isShowing());
		assertEquals("新版本：阅读更流畅，修正了若干问题。", ((TextView) prompt.findViewById(R.id.activity_message_content)).getText().toString());
		prompt.findViewById(R.id.activity_message_linkin_button).performClick();
		// With the installed version set to 1.1.0, the same as the server's, the second check
		// finds nothing newer.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(home.getPackageName()).versionName = "1.1.0";
		home.findViewById(R.id.check_update).performClick();
		AppHost.run(2000);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anInstalledVersionWithFewerButHigherSegmentsIsCurrent() throws Exception {
		Activity home = drawer();
		PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(home.getPackageName());
		// The installed value is saved so finally can restore it for later tests.
		String version = installed.versionName;
		// 1.2 is newer than the server's 1.1.0.
		installed.versionName = "1.2";
		try {
			// Reset so that an earlier toast cannot satisfy the assertion.
			ShadowToast.reset();
			home.findViewById(R.id.check_update).performClick();
			AppHost.run(2000);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		} finally {
			installed.versionName = version;
		}
	}

	@Test
	public void shareRowsOpenTheBindingOfTheirAccount() throws Exception {
		Activity home = drawer();
		ViewGroup rows = (ViewGroup) home.findViewById(R.id.share_container);
		// Two rows: Sina first, then Tencent, each holding a bind_switch.
		assertEquals(2, rows.getChildCount());
		ToggleButton sina = (ToggleButton) rows.getChildAt(0).findViewById(R.id.bind_switch);
		ToggleButton tencent = (ToggleButton) rows.getChildAt(1).findViewById(R.id.bind_switch);
		assertEquals("未绑定", tencent.getText().toString());
		tencent.performClick();
		// Tencent opens an activity, while Sina shows a dialog on the same screen.
		assertEquals(TencentShareActivity.class, AppHost.next(2000).getClass());
		sina.performClick();
		AppHost.run(500);
		assertTrue(ShadowDialog.getLatestDialog() instanceof SinaBindDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Home with the settings drawer opened from the channel title bar. */
	private static Activity drawer() throws Exception {
		Activity home = AppHost.home();
		home.findViewById(R.id.icon_more).performClick();
		AppHost.frames(home, 1000);
		assertTrue(((DrawerLayout) home.findViewById(R.id.root_drawerlayout)).isDrawerOpen(Gravity.RIGHT));
		return home;
	}
}
