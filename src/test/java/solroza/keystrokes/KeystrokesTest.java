/*
 * Drives the keystrokes plugin through a real MainActivity and the Page bridge. Key events go to
 * the activity, and the plugin's answers, which arrive after the call returns, are fetched with
 * poll(). Each test has its own Page, so callback ids start again at keystrokes1.
 */
package solroza.keystrokes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import solroza.mobile.driverUPD.Page;

@RunWith(RobolectricTestRunner.class)
public class KeystrokesTest {
    private final Page page = new Page();

    /**
     * Only the down event of each pair reaches the plugins, so each key code gives at most one
     * answer.
     */
    private void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            page.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        }
    }

    @Test public void registeredPageGetsEachKeyDownWithShiftForTheNextCharacter() {
        page.exec("keystrokes", "register", "[]");
        press(KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_ENTER);
        // Cordova's bridge format has a length, then S for success, 1 to keep the callback and
        // status 1, then the id, then s and the string. 18 is the length of "S11 keystrokes1 sa".
        // Shift answers nothing itself but makes the next b a B.
        assertEquals("18 S11 keystrokes1 sa18 S11 keystrokes1 sB22 S11 keystrokes1 sENTER", page.poll());
    }

    @Test public void unregisteredPageGetsNoKeys() {
        page.exec("keystrokes", "register", "[]");
        page.exec("keystrokes", "unregister", "[]");
        press(KeyEvent.KEYCODE_A);
        assertEquals("", page.poll());
    }

    @Test public void showActivityStartsKeystrokesActivityWhichFinishesAtOnce() {
        page.exec("keystrokes", "showActivity", "[]");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(KeystrokesActivity.class.getName(), started.getComponent().getClassName());
        // Creating the activity from the recorded intent shows it is already finishing once
        // created.
        assertTrue(Robolectric.buildActivity(KeystrokesActivity.class, started).create().get().isFinishing());
    }
}
