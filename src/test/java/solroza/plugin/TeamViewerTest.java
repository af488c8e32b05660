/*
 * Checks the TeamViewer plugin's QuickSupport actions against Robolectric's package manager.
 * install() registers an activity with an intent filter so that lookups and launches can resolve,
 * and started intents are read back from the application shadow. Each action answers at once, so
 * no poll is needed. Page's call counter makes the ids TeamViewer1, TeamViewer2 in each test.
 */
package solroza.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import solroza.mobile.driverUPD.Page;

@RunWith(RobolectricTestRunner.class)
public class TeamViewerTest {
    private static final String QS = "com.teamviewer.quicksupport.market";
    private final Page page = new Page();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * Adds the activity name.Main with a filter of one action and category, plus a data scheme
     * when one is given.
     */
    private void install(String name, String action, String category, String scheme) throws Exception {
        ComponentName activity = new ComponentName(name, name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        if (scheme != null)
            filter.addDataScheme(scheme);
        packages.addActivityIfNotPresent(activity);
        packages.addIntentFilterForActivity(activity, filter);
    }

    @Test public void checkQSAndOpenQSAnswerFalseWithoutQuickSupport() {
        // t and f are the bridge's encodings of true and false; 17 is the length of "S11
        // TeamViewer1 f".
        assertEquals("17 S11 TeamViewer1 f", page.exec("TeamViewer", "checkQS", "[]"));
        assertEquals("17 S11 TeamViewer2 f", page.exec("TeamViewer", "openQS", "[]"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test public void checkQSAndOpenQSFindAndLaunchQuickSupport() throws Exception {
        // A launcher entry for the QuickSupport package is what checkQS finds and openQS starts.
        install(QS, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
        assertEquals("17 S11 TeamViewer1 t", page.exec("TeamViewer", "checkQS", "[]"));
        assertEquals("17 S11 TeamViewer2 t", page.exec("TeamViewer", "openQS", "[]"));
        assertEquals(QS, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test public void installQSOpensTheStoreLink() {
        assertEquals("17 S11 TeamViewer1 s", page.exec("TeamViewer", "installQS", "[]"));
        assertEquals("market://details?id=" + QS, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test public void installQSFallsBackToTheWebPageWhenNoStoreHandlesMarketLinks() throws Exception {
        install("org.browser", Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "https");
        // With activity checks on, starting an intent that nothing resolves fails. The market link
        // is refused, and the plugin falls back to the https page that org.browser's filter
        // handles.
        shadowOf(app).checkActivities(true);
        page.exec("TeamViewer", "installQS", "[]");
        assertEquals("https://play.google.com/store/apps/details?id=" + QS, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test public void stopAndConnectAreNotSupported() {
        // F19 is a failure that keeps its callback, with status 9; 30 is the length of "F19
        // TeamViewer1 sNot supported".
        assertEquals("30 F19 TeamViewer1 sNot supported", page.exec("TeamViewer", "stop", "[]"));
        assertEquals("30 F19 TeamViewer2 sNot supported", page.exec("TeamViewer", "connect", "[]"));
    }
}
