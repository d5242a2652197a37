/*
 * Robolectric tests of ReadingService as the toggle drives it. Switching on starts the service,
 * shows Enabled, and posts a notification under the service_id resource that reopens the main
 * screen. Switching off destroys the service, cancels that notification and shuts down its speech
 * engine. When the engine becomes ready, it opens the voice data installer only if the default
 * locale has no voice data.
 */
package com.bellarel.callannouncer;

import static com.bellarel.callannouncer.CallAnnouncerViewTest.assertStatus;
import static com.bellarel.callannouncer.CallAnnouncerViewTest.launch;
import static com.bellarel.callannouncer.CallAnnouncerViewTest.tapToggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import phone.PhoneContacts;
import phone.PhoneServices;

/** Jobs 2, 3 and 5: the toggle runs ReadingService, whose speech engine is set up on start. */
@RunWith(RobolectricTestRunner.class)
public class ReadingServiceTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void phoneWithoutContacts()
	{
		// The empty string splits into one entry with no '=', so the provider is registered but
		// holds no rows.
		PhoneContacts.install("");
	}

	@Test
	public void toggleOnLeavesTheServiceStartedActiveAndNotifying()
	{
		CallAnnouncerView view = launch();
		tapToggle(view);

		// running() returns the live instance or null, so this fails if the tap did not start the
		// service.
		assertTrue(PhoneServices.running(ReadingService.class).isActive());
		assertStatus(view, R.drawable.iconon, "Enabled");
		Notification notification = shadowOf(notifications).getNotification(R.string.service_id);
		assertEquals(app.getText(R.string.callEnabled), shadowOf(notification).getContentText());
		// The notification's PendingIntent is checked through the intent it wraps.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(CallAnnouncerView.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void toggleOffDestroysTheServiceWithItsNotificationAndSpeech()
	{
		CallAnnouncerView view = launch();
		tapToggle(view);
		// Both objects are taken before switching off, since running() returns null once the
		// service is destroyed.
		ReadingService service = PhoneServices.running(ReadingService.class);
		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		tapToggle(view);

		assertNull(PhoneServices.running(ReadingService.class));
		assertFalse(service.isActive());
		assertStatus(view, R.drawable.iconoff, "Disabled");
		assertNull(shadowOf(notifications).getNotification(R.string.service_id));
		assertTrue(shadowOf(speech).isShutdown());
	}

	@Test
	public void readyEngineOpensTheVoiceDataInstallerOnlyWithoutVoiceData()
	{
		CallAnnouncerView view = launch();
		tapToggle(view);
		// With no language added, the first engine lacks voice data, so the installer is the next
		// started activity.
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, installer.getAction());
		// Masking isolates the new-task bit, so other flags on the intent do not affect the check.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// Switching off first lets the next tap build a fresh engine after voice data is added.
		tapToggle(view);

		ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
		tapToggle(view);
		assertEquals(Locale.getDefault(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage());
		// The installer intent was already consumed above, so null here means the ready engine
		// with voice data started nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
