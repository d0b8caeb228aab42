/*
 * Tests the home-screen widget through ShadowAppWidgetManager. A widget of MCClientWidgetProvider
 * is created, and clicks on its views start services. runStatusService plays Android's part: it
 * hands each started intent to this instance's WidgetStatusService, or to a running SipService,
 * then idles the main looper so the widget views update. Registration comes from
 * TestApp.registered or from a SipService started by hand against the Pbx. Results are read from
 * the widget's text views, the next started activity, toasts and WidgetStatusService's static
 * texts.
 */
package com.jalreto.mcclient.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.calllog.CallHistory;
import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.SipServiceStub;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Pbx;

/** J19: the home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Pbx pbx = new Pbx();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * JUnit makes a new instance for each test, so each test gets its own status service.
	 */
	private final WidgetStatusService statusService = Robolectric.buildService(WidgetStatusService.class).create().get();

	@After
	public void tearDown() {
		// A test may have created the SipService itself, so the static instance is destroyed
		// rather than a field.
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
		pbx.stop();
	}

	/** Hands the intents started for WidgetStatusService, and for a running SipService, to them, as Android would. */
	private void runStatusService() {
		// Drains the queue of started services. Intents for other services are dropped, and so are
		// SipService intents when none is running.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			if (WidgetStatusService.class.getName().equals(i.getComponent().getClassName())) {
				statusService.onStartCommand(i, 0, 0);
			} else if (SipService.class.getName().equals(i.getComponent().getClassName()) && SipService.getInstance() != null) {
				SipService.getInstance().onStartCommand(i, 0, 0);
			}
		}
		// Idling runs the widget updates posted to the main looper before any view is read.
		ShadowLooper.idleMainLooper();
	}

	private static String stateText(final ShadowAppWidgetManager widgets, final int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_state_text)).getText().toString();
	}

	/** J19: the widget shows the registration and its dial button opens the dial tab. */
	@Test
	public void j19_widgetShowsRegisteredAndRunsButtons() throws Exception {
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
		pbx.addUser("100", "secret");
		pbx.start(0, 0, 0);
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Registrar-Host", "127.0.0.1")
				.putString("Registrar-Port", String.valueOf(pbx.getUdpPort()))
				.putString("Sip-Username", "100").putString("Sip-Password", "secret")
				.putString("Transport", "UDP").commit();
		Robolectric.buildService(SipService.class).create().get().startRegistration();
		// Polls up to 100 times at 50 ms, about five seconds, feeding status intents to the
		// service on each pass, until the state text reads "Registered".
		for (int i = 0; i < 100 && !"Registered".equals(stateText(widgets, id)); i++) {
			Thread.sleep(50);
			runStatusService();
		}
		assertEquals("Registered", stateText(widgets, id));

		final View view = widgets.getViewFor(id);
		// The click only starts a status service intent; MCClient is started with tab name
		// "history" once runStatusService hands that intent on.
		view.findViewById(R.id.widget_history).performClick();
		runStatusService();
		final Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(MCClient.class.getName(), opened.getComponent().getClassName());
		assertEquals("history", opened.getStringExtra(MCClient.EXTRA_TAB_NAME));
	}

	/** J19: the presence button opens the tab that shows the presence of the contacts. */
	@Test
	public void j19_presenceButtonOpensPresenceTab() throws Exception {
		TestApp.registered(pbx, "UDP");
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
		runStatusService();
		widgets.getViewFor(id).findViewById(R.id.widget_presence).performClick();
		runStatusService();
		// The activity is built from the recorded intent, so its selected tab follows that
		// intent's extras; the expected tag is "favorites".
		final MCClient client = Robolectric.buildActivity(MCClient.class, shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("favorites", client.getSupportActionBar().getSelectedTab().getTag());
	}

	/**
	 * J19: after a missed call and an unread message the widget counts them; the forwarding and
	 * DND states the server sent are shown by its features screen.
	 */
	@Test
	public void j19_widgetCountsMissedCallAndUnreadMessage() throws Exception {
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
		pbx.setDnd("100", true);
		// Of the three entries only UA carries a 1 and a target, 123, and the forwarding text
		// expected below is "UA 123".
		pbx.setForwarding("100", "BF-0,UA-1-123,UC-0");
		final SipService service = TestApp.registered(pbx, "UDP", "IM-Enabled", "true");
		((SipServiceStub) service.onBind(new Intent())).start();
		// A call from 100 to 200. Cancelling it after 180 Ringing has been seen leaves exactly one
		// new missed call.
		final Pbx.Call call = pbx.call("100", "200");
		assertTrue(TestApp.await(() -> call.statuses().contains(180)));
		call.cancel();
		assertTrue(TestApp.await(() -> CallHistory.getInstance(app).getNewMissedCallsCount() == 1));
		// get() waits for the MESSAGE request to finish before the counts are polled.
		pbx.request("100", "MESSAGE", "200", "text/plain", "are you there?").get();
		// Each poll runs the status service again, since the counts reach the widget through its
		// intents: 1 missed, 0 voicemail, 1 message.
		assertTrue(TestApp.await(() -> {
			runStatusService();
			return "Missed 1 · Voicemail 0 · Messages 1".equals(
					((TextView) widgets.getViewFor(id).findViewById(R.id.widget_counts)).getText().toString());
		}));
		assertEquals("on", WidgetStatusService.getDoNotDisturbText());
		assertEquals("UA 123", WidgetStatusService.getForwardingText());
	}

	/** J19: a widget placed while the client is registered shows it at once. */
	@Test
	public void j19_widgetPlacedWhileRegisteredShowsStatus() throws Exception {
		TestApp.registered(pbx, "UDP");
		runStatusService();
		// a status service started anew holds its default
		statusService.onStartCommand(new Intent().putExtra(WidgetStatusService.EXTRA_STATE_TXT, "off"), 0, 0);
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
		runStatusService();
		assertEquals("Registered", stateText(widgets, id));
	}

	/** The voicemail button without a voicemail number tells the user, and the service goes on. */
	@Test
	public void voicemailButtonWithoutNumberTellsUser() {
		Robolectric.buildService(SipService.class).create();
		final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		final int id = widgets.createWidget(MCClientWidgetProvider.class, R.layout.widget);
		runStatusService();
		widgets.getViewFor(id).findViewById(R.id.widget_voicemail).performClick();
		runStatusService();
		// With no voice mail number set, the press ends in this toast.
		assertEquals("No voice mail number is set.", ShadowToast.getTextOfLatestToast());
		// The service instance is still there after the toast.
		assertTrue(SipService.getInstance() != null);
	}

	/** A button code the widget does not know does nothing. */
	@Test
	public void unknownButtonIsIgnored() {
		// Code 9 is a button the widget does not know; no activity may be started for it.
		statusService.onStartCommand(new Intent(app, WidgetStatusService.class)
				.putExtra(WidgetStatusService.EXTRA_BUTTON_PRESSED, 9), 0, 0);
		assertTrue(shadowOf(app).getNextStartedActivity() == null);
	}
}
