package solroza.mobile.driverUPD;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each service is found through config.xml; an unknown one would answer an error at once. */
    @Test public void startLoadsThePageAndThePluginsOfConfigXml() {
        Page page = new Page();
        assertEquals("file:///android_asset/www/index.html", shadowOf(page.view).getLastLoadedUrl());
        assertEquals("", page.exec("keystrokes", "unregister", "[]"));
        assertEquals("", page.exec("TSL_Ascii", "SETREADPOWER", "[-1]"));
        assertEquals("", page.exec("TeamViewer", "none", "[]"));
    }
}
