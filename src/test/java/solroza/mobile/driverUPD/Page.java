package solroza.mobile.driverUPD;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import org.robolectric.Robolectric;

/** Plays the page's part: starts the real MainActivity and calls plugins through Cordova's prompt bridge. */
public final class Page {
    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final WebView view = activity.findViewById(100);
    private final String secret = prompt("", "gap_init:0");
    private int calls;

    private String prompt(String message, String defaultValue) {
        String[] answer = new String[1];
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        shadowOf(view).getWebChromeClient().onJsPrompt(view, "file:///android_asset/www/index.html", message, defaultValue, result);
        return answer[0];
    }

    /** Runs a plugin's action with JSON args; returns the results that came back at once. Callback ids are service + call number. */
    public String exec(String service, String action, String args) {
        return prompt(args, "gap:[" + secret + ",\"" + service + "\",\"" + action + "\",\"" + service + ++calls + "\"]");
    }

    /** The results that came later, once the main looper has run what is due. */
    public String poll() {
        shadowOf(getMainLooper()).idle();
        return prompt("", "gap_poll:" + secret);
    }
}
