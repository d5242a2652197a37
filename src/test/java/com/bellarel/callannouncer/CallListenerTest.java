/*
 * Robolectric tests of call announcements. Before each test, contacts are installed and the
 * announcer is switched on with one tap. Each test then pushes call states through the telephony
 * shadow and reads what the latest TextToSpeech instance spoke. The tests cover the name, number
 * and private fallbacks, silence outside ringing or once switched off, and audio settings put back
 * afterwards.
 */
package com.bellarel.callannouncer;

import static com.bellarel.callannouncer.CallAnnouncerViewTest.launch;
import static com.bellarel.callannouncer.CallAnnouncerViewTest.tapToggle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import phone.PhoneContacts;

/** Job 4: a ringing call is announced by the service that the toggle started. */
@RunWith(RobolectricTestRunner.class)
public class CallListenerTest
{
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	private CallAnnouncerView view;

	@Before
	public void announcerOnWithTwoContacts()
	{
		// Contacts must exist before the service starts so that a ringing number can be looked up.
		// The format is name=number pairs joined by semicolons.
		PhoneContacts.install("Mario Rossi=5551234;Anna Bianchi=5559876");
		view = launch();
		tapToggle(view);
	}

	private static TextToSpeech speech()
	{
		// This is the most recently built engine. After the toggle is used again it may be a
		// different one from the engine that earlier speech went to.
		return ShadowTextToSpeech.getLastTextToSpeechInstance();
	}

	@Test
	public void ringingSpeaksTheContactsNameElseTheNumberElseThePrivateText()
	{
		// A stored number is spoken as its contact's name, an unknown number as its digits, and an
		// empty number as the private text. The three lines are expected in call order.
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "");

		assertEquals(Arrays.asList("Incoming call from Anna Bianchi", "Incoming call from 5550000",
				"Incoming call from a private number"), shadowOf(speech()).getSpokenTextList());
	}

	@Test
	public void nothingIsSpokenWhenNotRingingOrInactive()
	{
		telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5551234");
		assertEquals(Collections.emptyList(), shadowOf(speech()).getSpokenTextList());

		// The engine is kept from the time the announcer was on, because turning it off replaces
		// what speech() returns; its silence after the ring shows that the listener is gone.
		TextToSpeech before = speech();
		tapToggle(view);
		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		assertEquals(Collections.emptyList(), shadowOf(before).getSpokenTextList());
	}

	@Test
	public void volumesAndSpeakerAreBackAfterAnAnnouncement()
	{
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Volumes 5 and 3 are set before the ring and must read back the same afterwards. Any
		// volume or speaker change made for the announcement must be undone once it is spoken.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);

		telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");

		assertEquals("Incoming call from Mario Rossi", shadowOf(speech()).getLastSpokenText());
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
