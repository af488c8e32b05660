/*
 * Holds an activity that closes itself as soon as it is created.
 */
package solroza.keystrokes;

import android.app.Activity;
import android.os.Bundle;

public class KeystrokesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish(); // removes itself immediately
    }

}
