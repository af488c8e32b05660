/*
 * Turns key events into text for a JavaScript callback. execute either stores or clears the one
 * static callback, or starts KeystrokesActivity from the application context. onMessage takes
 * KeyEvent messages sent under the "solroza.keystrokes" id and turns each one into a string. Enter
 * becomes "ENTER", and a left shift press is kept in lastWasShift so it can change the case of the
 * next character. Every non-empty string is sent with the callback kept open, so one registration
 * receives many keys.
 */
package solroza.keystrokes;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class keystrokes extends CordovaPlugin {

	private static boolean lastWasShift;
	/**
	 * Once onMessage sets this, it stays true until initialize runs again, and from then on shift
	 * is never applied.
	 */
	private static boolean ignoreShift;
	private static Context context;

	/**
	 * This is static, so only one JavaScript callback gets keys. A second register replaces the
	 * first, and while none is registered onMessage drops every key.
	 */
	public static CallbackContext callback;

	@Override public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
		lastWasShift = false;
		ignoreShift = false;
	}
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
		if ("register".equals(action)) {
			callback = callbackContext;
		}else if ("unregister".equals(action)){
			callback = null;
		}else if ("showActivity".equals(action)) {
			context = cordova.getActivity().getApplicationContext();
			final Intent intent = new Intent(context, KeystrokesActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK); // started from the application context, so a new task is required
			context.startActivity(intent);
		}
		// Returns true for every action, unknown ones included, and sends no result for any of
		// them.
		return true;
	}

	@Override public Object onMessage(final String action, final Object message) {
		if (!(message instanceof KeyEvent) || !action.equals("solroza.keystrokes"))
			return super.onMessage(action, message);

		// The message is still consumed (true is returned) even when no callback is registered.
		if (callback != null) {
			KeyEvent keyEvent = (KeyEvent) message;
			String keyStroke = null;

			if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
				keyStroke = "ENTER";
			else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT)
			{
				// Empty strings are never sent, so a shift press on its own produces no result.
				keyStroke = "";
				lastWasShift = true;
			}
			else
			{
				keyStroke = Character.toString((char)keyEvent.getUnicodeChar());

				// once an already upper-case character arrives, shift is no longer applied
				if(!keyStroke.trim().equals("") && keyStroke == keyStroke.toUpperCase())
					ignoreShift = true;

				if(lastWasShift && !ignoreShift)
					keyStroke = keyStroke.toUpperCase();

				// Cleared after any character key, so shift affects only the next character. Enter
				// leaves it set. For example, SHIFT and then 'a' sends "A" while ignoreShift is
				// false.
				lastWasShift = false;

			}

			if(!keyStroke.equals("")) {
				PluginResult r = new PluginResult(PluginResult.Status.OK, keyStroke);
				r.setKeepCallback(true);
				callback.sendPluginResult(r);
			}
		}
		return true;
	}
}
