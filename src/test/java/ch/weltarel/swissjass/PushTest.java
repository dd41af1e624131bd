package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import web.WebStandIn;

/**
 * Push messages: GCM (MyBroadcastReceiver -> GCMIntentService -> ServerUtilities) and Firebase
 * (SJFirebaseMessagingService), with gcmServer.php of the web stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * The Robolectric application; broadcasts, started services and preferences all go through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Notifications are read from the shadow of this manager.
	 */
	private NotificationManager nm;

	@Before
	public void start() throws Exception {
		WebStandIn.start(80, 443, new File("stubs/web"));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void stop() {
		WebStandIn.stop();
	}

	@Test
	public void gcmRegistersAndNotifies() throws Exception {
		// the push service answers the registration; the receiver hands it to GCMIntentService
		GCMRegistrar.register(app, "YOUR_GCM_SENDER_ID");
		// The registration answer comes back as a broadcast; the service then registers the id on
		// gcmServer.php.
		runGcmService();
		String regId = GCMRegistrar.getRegistrationId(app);
		// A non-empty id shows the registration answer was stored.
		assertNotEquals("", regId);
		// The server call runs off the test thread, so the record is polled.
		waitFor("registration on gcmServer.php", () -> WebStandIn.registrations().containsKey(regId));
		Map<String, String> reg = WebStandIn.registrations().get(regId);
		assertEquals("insert", reg.get("action"));
		assertEquals(app.getPackageName(), reg.get("package"));
		assertEquals("1.0", reg.get("verName"));
		// showInviteNotification is still off here, so the registration reports "0".
		assertEquals("invitations off as in the settings", "0", reg.get("sendInvitation"));
		assertTrue(GCMRegistrar.isRegisteredOnServer(app));

		// a message for another package: nothing
		app.sendBroadcast(gcmMessage("Neu", "http://www.server.example/neu", "com.example.other", null));
		// A package_name other than this app's posts nothing.
		runGcmService();
		assertEquals(0, shadowOf(nm).size());

		// a message with a link for this package
		app.sendBroadcast(gcmMessage("Neu", "http://www.server.example/neu", app.getPackageName(), null));
		runGcmService();
		// A url makes the notification open it with ACTION_VIEW.
		Intent open = openedBy(onlyNotification("Neu"));
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://www.server.example/neu", open.getDataString());

		// an invitation (empty url) when showInviteNotification is on: opens the menu for the online game
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showInviteNotification", true).commit();
		// Cleared so onlyNotification sees only the next message.
		nm.cancelAll();
		// The invitation carries no package_name, only a game type.
		app.sendBroadcast(gcmMessage("Anna lädt ein", "", null, "5"));
		runGcmService();
		// The notification opens SettingsActivity with the game type taken from the message, here
		// 5.
		assertOpensMenu(openedBy(onlyNotification("Anna lädt ein")), 5);

		// unregistering deletes it on the server
		GCMRegistrar.unregister(app);
		runGcmService();
		// Unregistering deletes the server record, and the local id becomes empty.
		waitFor("registration deleted", () -> !WebStandIn.registrations().containsKey(regId));
		assertEquals("", GCMRegistrar.getRegistrationId(app));
	}

	@Test
	public void firebaseRegistersAndNotifies() throws Exception {
		SJFirebaseMessagingService service = Robolectric.setupService(SJFirebaseMessagingService.class);
		service.onNewToken("fcm-token-1");
		Map<String, String> reg = WebStandIn.registrations().get("fcm-token-1");
		assertNotNull("token on gcmServer.php", reg);
		// Firebase tokens are stored with type "FCM".
		assertEquals("FCM", reg.get("type"));
		assertEquals("invitations off as in the settings", "0", reg.get("sendInvitation"));
		assertEquals("insert", reg.get("action"));
		assertEquals(app.getPackageName(), reg.get("package"));

		service.onMessageReceived(remoteMessage("Neu", "http://www.server.example/neu", app.getPackageName(), null));
		Intent link = openedBy(onlyNotification("Neu"));
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.server.example/neu", link.getDataString());

		// an invitation: nothing while showInviteNotification is off, then a notification that opens the menu
		nm.cancelAll();
		service.onMessageReceived(remoteMessage("Anna lädt ein", "", null, "6"));
		// The preference is still off, so the invitation posts nothing.
		assertEquals(0, shadowOf(nm).size());
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("showInviteNotification", true).commit();
		service.onMessageReceived(remoteMessage("Anna lädt ein", "", null, "6"));
		// Once the preference is on, the same message posts a notification that opens the menu
		// with game type 6.
		assertOpensMenu(openedBy(onlyNotification("Anna lädt ein")), 6);
	}

	@Test
	public void registrationWithoutServerIsNotTakenAsDone() throws Exception {
		WebStandIn.stop();
		// It starts as true, so the assertion below shows that register returned false.
		boolean[] registered = {true};
		Thread t = new Thread(() -> {
			Looper.prepare(); // as on the threads that register
			registered[0] = ServerUtilities.register(app, "gcm-id-1");
		});
		t.start();
		// Polls the thread every 100 ms and interrupts it while it is still running, so the test
		// does not sit through its retries.
		for (t.join(100); t.isAlive(); t.join(100)) {
			t.interrupt(); // ends the wait before the next attempt
		}
		assertFalse(registered[0]);
		// The failed registration is not marked as done.
		assertFalse(GCMRegistrar.isRegisteredOnServer(app));
	}

	@Test
	public void invitationSettingShowsOrKeepsAwayInvitations() {
		// The settings screen is only built; its preference click toggles the stored value.
		SJPreferenceActivityFull settings = Robolectric.buildActivity(SJPreferenceActivityFull.class).setup().get();
		Preference invite = settings.findPreference("showInviteNotification");
		SJFirebaseMessagingService service = Robolectric.setupService(SJFirebaseMessagingService.class);
		// The first click turns invitations on, so the next invitation shows.
		invite.performClick(settings.getPreferenceScreen());
		service.onMessageReceived(remoteMessage("Anna lädt ein", "", null, "6"));
		onlyNotification("Anna lädt ein");
		nm.cancelAll();
		// The second click turns them off again, and the same message posts nothing.
		invite.performClick(settings.getPreferenceScreen());
		service.onMessageReceived(remoteMessage("Anna lädt ein", "", null, "6"));
		assertEquals(0, shadowOf(nm).size());
	}

	/** Delivers the broadcasts sent so far and runs the GCMIntentService each one started until it stops. */
	private void runGcmService() throws Exception {
		// Idling delivers the pending broadcast to the receiver, which starts the service.
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		assertNotNull("MyBroadcastReceiver started the service", started);
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		// The service is built from the started intent and given one start command with start id
		// 1.
		ServiceController<GCMIntentService> service = Robolectric.buildService(GCMIntentService.class, started)
				.create().startCommand(0, 1);
		// The service's work ends with it stopping itself, which is what the wait looks for.
		waitFor("GCMIntentService done", () -> shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	private static Intent gcmMessage(String message, String url, String packageName, String gameType) {
		// The GCM receive action with this app's package as category; message and url are always
		// set, the other two extras only when given.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("ch.weltarel.swissjass");
		intent.putExtra("message", message);
		intent.putExtra("url", url);
		if (packageName != null) intent.putExtra("package_name", packageName);
		if (gameType != null) intent.putExtra("game_type", gameType);
		return intent;
	}

	/**
	 * Carries the same data keys as gcmMessage, wrapped in a Firebase RemoteMessage.
	 */
	private static RemoteMessage remoteMessage(String message, String url, String packageName, String gameType) {
		Bundle data = new Bundle();
		data.putString("message", message);
		data.putString("url", url);
		if (packageName != null) data.putString("package_name", packageName);
		if (gameType != null) data.putString("game_type", gameType);
		return new RemoteMessage(data);
	}

	/**
	 * Requires exactly one notification with this content text and returns it.
	 */
	private Notification onlyNotification(String text) {
		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(1, all.size());
		assertEquals(text, shadowOf(all.get(0)).getContentText().toString());
		return all.get(0);
	}

	private static Intent openedBy(Notification n) {
		assertNotNull("the notification opens something", n.contentIntent);
		Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
		// A PendingIntent can hold several intents; the last one is the screen that opens on top.
		return intents[intents.length - 1];
	}

	/**
	 * An invitation opens SettingsActivity, marked as coming from a notification, with the given
	 * game type.
	 */
	private static void assertOpensMenu(Intent open, int gameType) {
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("GCMNotification", false));
		assertEquals(gameType, open.getIntExtra("GameType", -1));
	}

	/**
	 * Checks the condition first, fails once ten seconds are past, and idles the main looper
	 * before each 10 ms sleep.
	 */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue(what, System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
		}
	}
}
