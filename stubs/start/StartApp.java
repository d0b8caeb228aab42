/*
 * Stand-in for the Android host: it starts the app as Android would, under Robolectric. It
 * creates the services the manifest declares when they are bound, starts the manifest's launcher
 * activity, runs the main looper and prints what the screen shows, with the stand-in PBX up
 * and the settings pointed at it. Run by the README's start command.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jalreto.mcclient.service.SipService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.FeatureHandlers;
import standin.Pbx;
import standin.WebServer;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		final Pbx pbx = new Pbx();
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		final WebServer web = new WebServer();
		new FeatureHandlers(web).addUser("100", "secret", "");
		web.route("/portal", (query, body) -> new WebServer.Response(200, "<html><body>Portal</body></html>"));
		web.start();
		// The app's plain HTTP requests to outside hosts (the Wi-Fi hotspot probe) go through the stand-in.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getProxyPort()));
		final Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1").putString("Registrar-Port", "" + pbx.getTcpPort())
				.putString("Transport", "TCP").putString("Sip-Username", "100")
				.putString("Sip-Password", "secret").putString("Blustar-Web-Url", web.url() + "/portal")
				.putString("Certificate-Check", "false").commit();
		final Intent service = new Intent(app, SipService.class);
		final SipService sip = Robolectric.buildService(SipService.class, service).create().get();
		// Robolectric does not start bound services itself, unlike Android, so the service is
		// built here and its binder registered, so that the app's bindService call for this intent
		// receives it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
				new ComponentName(app, SipService.class), sip.onBind(service));
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		final Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Robolectric's main looper runs only when told to. These ten steps of 500 ms move its
		// clock on by 5 seconds and run whatever falls due, whereas Android runs the looper on its
		// own in real time.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		}
		final ActionBar bar = ((SherlockFragmentActivity) activity).getSupportActionBar();
		System.out.println("== " + launch.getComponent().getClassName());
		System.out.println("title: " + bar.getTitle() + " | status: " + bar.getSubtitle());
		for (int i = 0; i < bar.getTabCount(); i++) {
			System.out.println("tab: " + bar.getTabAt(i).getText()
					+ (bar.getSelectedTab() == bar.getTabAt(i) ? " (selected)" : ""));
		}
		print(activity.getWindow().getDecorView(), "");
		final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		pbx.stop();
		web.stop();
	}

	private static void print(final View view, final String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
