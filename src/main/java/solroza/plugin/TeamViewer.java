/*
 * Lets JavaScript check for, open, or install the TeamViewer QuickSupport app through the package
 * manager and the app store. Each action works with the application context, so every activity
 * start adds FLAG_ACTIVITY_NEW_TASK. Results are sent with the callback kept open, as a boolean or
 * as a string depending on the action.
 */
package solroza.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class TeamViewer extends CordovaPlugin {
	private static final String QUICKSUPPORT_PACKAGE = "com.teamviewer.quicksupport.market";

	/**
	 * Overload for actions whose result is true or false.
	 */
	private void SendPluginResult(CallbackContext callbackcontext, PluginResult.Status status, boolean result ) {
		PluginResult r = new PluginResult(status, result);
		r.setKeepCallback(true);
		callbackcontext.sendPluginResult(r);
	}

	private void SendPluginResult(CallbackContext callbackcontext, PluginResult.Status status, String result ) {
		PluginResult r = new PluginResult(status, result);
		r.setKeepCallback(true);
		callbackcontext.sendPluginResult(r);
	}

	private boolean checkQSInstalled(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// A null launch intent means the package has no launchable activity, so it counts as not
		// installed.
		Intent intent = packageManager.getLaunchIntentForPackage(QUICKSUPPORT_PACKAGE);
		if (intent == null) {
			return false;
		}

		// An app counts as installed only if at least one activity resolves the launch intent.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return !list.isEmpty();
	}

	private boolean openQS(Context context){
		PackageManager manager = context.getPackageManager();
		Intent i = manager.getLaunchIntentForPackage(QUICKSUPPORT_PACKAGE);
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}

		// Returns whether a launch intent existed, which is also whether startActivity was called.
		return i != null;
	}

	private void installQS(Context context){
		try {
			// Tries the store's market scheme first.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + QUICKSUPPORT_PACKAGE));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (ActivityNotFoundException e) {
			// Opens the web store page when no app can handle the market link.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + QUICKSUPPORT_PACKAGE));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	@Override public boolean execute(final String action, final JSONArray rawArgs, final CallbackContext callbackContext) throws JSONException {
		try {
			final Context context = cordova.getActivity().getApplicationContext();

			// These checks are separate ifs rather than else-if, but the action strings differ, so
			// at most one branch runs. An unknown action gets no result, and true is still
			// returned.
			if(action.equals("checkQS")){
				SendPluginResult(callbackContext, PluginResult.Status.OK, checkQSInstalled(context));
			}
			if(action.equals("openQS")){
				SendPluginResult(callbackContext, PluginResult.Status.OK, openQS(context));
			}
			if(action.equals("installQS")){
				installQS(context);
				// Reports OK once the store has been opened, not once the install has finished.
				SendPluginResult(callbackContext, PluginResult.Status.OK, "");
			}
			// These actions are accepted but always answered with an error.
			if(action.equals("stop") || action.equals("connect"))
				SendPluginResult(callbackContext, PluginResult.Status.ERROR, "Not supported");
		} catch (IllegalArgumentException e) {
			// These two exception types become fixed error strings. Any other exception propagates
			// out of execute.
			SendPluginResult(callbackContext, PluginResult.Status.ERROR, "ILLEGALARGUMENTEXCEPTION");
		} catch (IllegalStateException e) {
			SendPluginResult(callbackContext, PluginResult.Status.ERROR, "ILLEGALSTATEEXCEPTION");
		}

		return true;
	}
}
