/*
 * Drives ShareActionProvider against five fake share targets in both of its forms, the submenu and
 * the action view, and checks that choosing a target starts that app with the share text. The
 * fixture registers the targets with the package manager before the provider is created and gives
 * it its share intent; assertStarted then takes each started activity in turn.
 */
package com.ralmelix.mp3.hiphop.jawa2017;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.view.SubMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    private Activity activity;
    private ShareActionProvider provider;

    @Before
    public void fiveSendTargets() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        for (int i = 0; i < 5; i++) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "app" + i;
            info.activityInfo.name = "app" + i + ".Send";
            info.activityInfo.applicationInfo = activity.getApplicationInfo();
            info.nonLocalizedLabel = "App " + i;
            // The asserts below rely on the targets keeping this order, app0 first and app4 last.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
        provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("test_history.xml");
        provider.setShareIntent(new Intent(send).putExtra(Intent.EXTRA_TEXT, "Listening to X"));
    }

    private void assertStarted(String name) {
        // Takes the next started activity off the shadow's queue, so each call checks one start
        // and a second chosen target is not mistaken for the first.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(name, started.getComponent().getClassName());
        assertEquals("Listening to X", started.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void submenuListsFourTargetsAndAllUnderSeeAllAndStartsChosenOne() {
        SubMenu menu = new MenuBuilder(activity).addSubMenu("Share");
        provider.onPrepareSubMenu(menu);
        // Four targets plus See all... make five items: indexes 0 to 3 are App 0 to App 3 and
        // index 4 holds a submenu of all five.
        assertEquals(5, menu.size());
        assertEquals("App 3", menu.getItem(3).getTitle().toString());
        assertEquals("See all...", menu.getItem(4).getTitle().toString());
        assertEquals(5, menu.getItem(4).getSubMenu().size());

        ((MenuItemImpl) menu.getItem(2)).invoke();
        assertStarted("app2.Send");
        ((MenuItemImpl) menu.getItem(4).getSubMenu().getItem(4)).invoke();
        assertStarted("app4.Send");
    }

    @Test
    public void actionViewStartsFirstTargetAndListsTheRest() {
        ViewGroup view = (ViewGroup) provider.onCreateActionView();
        view.getChildAt(0).performClick();
        assertStarted("app0.Send");

        view.getChildAt(1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup lists the four targets left after the first, so its index 3 is app4.
        assertEquals(4, popup.getMenu().size());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(3));
        assertStarted("app4.Send");
    }
}
