/*
 * Robolectric UI tests for the reminder screen's permission banner. Each test fakes a device maker
 * in the build shadow, registers the maker's settings activity with the package manager, sets the
 * stored flag that makes the banner appear, then opens ReminderActivity and clicks through. The
 * first test follows the guide dialog to the autostart page and checks that, after the delayed
 * follow-up, the flag is cleared, permission counts as granted and the banner is emptied. The
 * second checks the single-button dialog that launches the maker's manager app. Both use
 * AutoCheckStore as the state shared between the screen, the dialog and the assertions.
 */
package com.jalravia.period.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalravia.period.AppStart;
import com.jalravia.period.autocheck.AutoCheckStore;
import com.jalravia.period.setting.ReminderActivity;
import com.period.tracker.pinkpad.calendar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PermissionGuideTest {

    @Test
    public void reminderBannerLeadsToTheAutostartPageOfTheDevice() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // a MIUI phone whose security centre has the autostart page; the last check found a
        // reminder missed
        ShadowBuild.setManufacturer("Xiaomi");
        ComponentName autostart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Without this registration the package manager cannot resolve the component, so the guide
        // would have no autostart page to offer.
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(autostart);
        // This flag makes ReminderActivity put its banner into ad_layout; the end of the test
        // expects it turned off.
        AutoCheckStore.getInstance().setShowHuaweiDialog(c, true);

        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ViewGroup banner = list.findViewById(R.id.ad_layout);
        // One child means the banner was added; the last step expects zero children once the
        // permission is taken as granted.
        assertEquals(1, banner.getChildCount());
        AppStart.screenshot(list, new File("target/t12-reminder-banner.png"));

        banner.getChildAt(0).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        // Runs work posted to the main looper so the dialog has set its rows' visibility before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // no page for hidden apps on this device: only the autostart row is offered
        assertEquals(View.GONE, guide.findViewById(R.id.ly_protect_app).getVisibility());
        AppStart.screenshot(guide.getWindow().getDecorView(), new File("target/t12-permission-guide.png"));

        guide.findViewById(R.id.ly_auto_start).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(autostart, opened.getComponent());
        // The grant, the cleared flag, the dismissed dialog and the emptied banner are only
        // expected after 300 ms of looper time, so these checks must come after this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(AutoCheckStore.getInstance().isPermissionFullyGranted(c));
        assertFalse(AutoCheckStore.getInstance().getShowHuaweiDialog(c));
        assertFalse(guide.isShowing());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void onAPhoneWithoutTheGuideTheBrandDialogOpensItsManagerApp() {
        Context c = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("samsung");
        // A home-screen activity is registered so that a query for the launcher resolves to a
        // package on this fake device.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.sec.android.app.launcher";
        shadowOf(c.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ComponentName manager = new ComponentName("com.samsung.android.sm", "com.samsung.android.sm.ui.dashboard.SmartManagerDashBoardActivity");
        shadowOf(c.getPackageManager()).addActivityIfNotPresent(manager);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        // The MAIN/DEFAULT filter lets an implicit MAIN intent resolve to the manager activity,
        // not only its explicit component.
        shadowOf(c.getPackageManager()).addIntentFilterForActivity(manager, main);
        AutoCheckStore.getInstance().setShowHuaweiDialog(c, true);

        ReminderActivity list = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ((ViewGroup) list.findViewById(R.id.ad_layout)).getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The manufacturer was set in lower case; the dialog title is expected to show it
        // upper-cased.
        assertEquals("Allow notifications on your SAMSUNG phone", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.findViewById(R.id.btn_enable).performClick();
        assertEquals(manager, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        // Unlike the guide path, the grant is expected at once after the click, with no looper
        // idling.
        assertTrue(AutoCheckStore.getInstance().isPermissionFullyGranted(c));
    }
}
