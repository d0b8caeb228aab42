/*
 * Tests crash handling, the client and simple logs, and the web tab. setUp mounts external
 * storage, installs a recording uncaught-exception handler, and starts a WebServer that serves
 * /portal. It stores that URL with the EULA marked accepted, so MCClient opens straight onto its
 * tabs; tearDown undoes each step. The crash test relies on MCClient's CrashHandler passing
 * crashes on to the handler it replaced, the recording one. The log tests call AppLog, SimpleLog
 * and StoragePaths directly and check file contents.
 */
package com.jalreto.mcclient.gui;

import static com.jalreto.mcclient.TestApp.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;

import com.jalreto.mcclient.TestApp;
import com.jalreto.mcclient.service.AppLog;
import com.jalreto.mcclient.service.SimpleLog;
import com.jalreto.mcclient.service.SipService;
import com.jalreto.mcclient.service.StoragePaths;
import com.nordemex.nfonclient.gui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Pbx;
import standin.WebServer;

/** J21 and J22: logs and crashes, the web tab. */
@RunWith(RobolectricTestRunner.class)
public class LogsAndWebTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private WebServer web;

	/**
	 * The default handler is process-wide, so it is saved here and restored in tearDown to keep it
	 * out of later tests.
	 */
	private Thread.UncaughtExceptionHandler previous;

	/**
	 * Set by the handler installed in setUp; it holds whatever a later handler forwards to it.
	 */
	private Throwable passedOn;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Called after the state is set to mounted, so StoragePaths is told of the mounted storage
		// before any log path is built.
		StoragePaths.onStorageStateChanged();
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn = e);
		web = new WebServer();
		web.route("/portal", (query, body) -> new WebServer.Response(200, "<html>portal</html>"));
		web.start();
		// Writes the default shared preferences file: the EULA key keeps the dialog from covering
		// the tabs, and the web tab gets the local server's page.
		app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
				.putString("Blustar-Web-Url", web.url() + "/portal")
				.putBoolean(DisclaimerDialog.PREF_KEY, true).commit();
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(previous);
		// Not every test starts a service (the rotation test uses AppLog alone), so one is
		// destroyed only if it exists.
		if (SipService.getInstance() != null) {
			SipService.getInstance().onDestroy();
		}
		web.stop();
	}

	private MCClient startClient() {
		TestApp.bindableService();
		final MCClient client = Robolectric.buildActivity(MCClient.class,
				new Intent(app, MCClient.class)).setup().get();
		// Runs the work posted during startup before the test looks at the client.
		shadowOf(Looper.getMainLooper()).idle();
		return client;
	}

	/** J21: a crash reaches the handler MCClient installed, is written to the crash log and passed on. */
	@Test
	public void j21_crashReachesHandler() throws Exception {
		startClient();
		// By now MCClient has replaced the setUp handler with its CrashHandler.
		final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof CrashHandler);
		final RuntimeException crash = new RuntimeException("boom", new IllegalStateException("cause"));
		// Calls the handler directly; no thread actually dies.
		handler.uncaughtException(Thread.currentThread(), crash);
		assertSame(crash, passedOn);
		// The crash log must hold both the message and the cause's class and message.
		final String log = new String(Files.readAllBytes(new File(StoragePaths.getLogDir() + "CrashLog.txt").toPath()), "UTF-8");
		assertTrue(log.contains("boom"));
		assertTrue(log.contains("IllegalStateException: cause"));
	}

	/**
	 * J21: from the start, the stored output mode (the file when none is stored) writes the client
	 * log: the launcher's lines, before Android creates the service it binds, and the service's.
	 */
	@Test
	public void j21_logWrittenFromStart() throws Exception {
		// Closing the log first makes the next write reopen it, so its growth can be measured from
		// here.
		AppLog.closeLog();
		final File log = new File(AppLog.buildLogPath());
		final long before = log.length();
		final Intent intent = new Intent(app, SipService.class);
		final ServiceController<SipService> service = Robolectric.buildService(SipService.class, intent);
		// Tells the shadow application which binder to return when the launcher binds SipService,
		// before the service's onCreate has run.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, SipService.class), service.get().onBind(intent));
		final ActivityController<MCClient> launcher = Robolectric.buildActivity(MCClient.class,
				new Intent(app, MCClient.class)).create();
		// The log grew during the launcher's create alone, before service.create below, so the
		// launcher writes before the service exists.
		assertTrue(log.length() > before);
		service.create();
		launcher.start().postCreate(null).resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("D/SipService:  onCreate()"));
	}

	/** J21: with "Debug-Log" on from the start, a call's state changes are written to the simple log. */
	@Test
	public void j21_simpleLogWrittenDuringCall() throws Exception {
		final Pbx pbx = new Pbx();
		try {
			TestApp.registered(pbx, "UDP", "Debug-Log", "true").dial("echo");
			// The path stays null until the simple log is started, so the wait checks the path
			// before reading the file.
			assertTrue(await(() -> SimpleLog.getLogPath() != null && new String(Files.readAllBytes(
					Paths.get(SimpleLog.getLogPath())), "UTF-8").contains("Call State Transition")));
		} finally {
			pbx.stop();
		}
	}

	/** J21: the client log is written, and moved to .bak once it passes its size. */
	@Test
	public void j21_logWrittenAndRotated() throws Exception {
		AppLog.setOutputMode(2);
		AppLog.logInfo("LogsAndWebTest", "first entry");
		final File log = AppLog.getLogFile();
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("first entry"));
		try (RandomAccessFile grow = new RandomAccessFile(log, "rw")) {
			// Pads the file to 1000001 bytes so its size passes the limit the flush task checks.
			grow.setLength(1000001L);
		}
		// Runs the flush task at once instead of waiting for it to be scheduled; it must move the
		// oversized log to .bak.
		StoragePaths.flushTask.run();
		assertTrue(new File(log.getPath() + ".bak").exists());
		AppLog.logInfo("LogsAndWebTest", "second entry");
		// After rotation the next entry goes to a fresh file at the same path.
		assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("second entry"));
	}

	/** J22: the web tab loads the configured page. */
	@Test
	public void j22_webTabLoadsConfiguredPage() {
		final MCClient client = startClient();
		// onNewIntent with the tab extra switches tabs as a second launch would; idling lets the
		// web view load.
		client.onNewIntent(new Intent(app, MCClient.class).putExtra(MCClient.EXTRA_TAB_NAME, "web"));
		shadowOf(Looper.getMainLooper()).idle();
		final WebView view = (WebView) client.findViewById(R.id.blustar_webview);
		assertEquals(web.url() + "/portal", shadowOf(view).getLastLoadedUrl());
	}
}
