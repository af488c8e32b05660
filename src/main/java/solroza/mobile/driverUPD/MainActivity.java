package solroza.mobile.driverUPD;

import android.os.Bundle;
import android.view.KeyEvent;

import org.apache.cordova.CordovaActivity;

/** The app's start: Cordova reads res/xml/config.xml, which registers the three plugins. */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    /** Hands each key-down to the plugins as "solroza.keystrokes"; a plugin's answer consumes it. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && appView.getPluginManager().postMessage("solroza.keystrokes", event) != null)
            return true;
        return super.dispatchKeyEvent(event);
    }
}
