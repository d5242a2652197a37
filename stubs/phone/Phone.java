/*
 * Phone stand-in (stubs/): the start. It opens the app as a launcher does, through the manifest's
 * MAIN/LAUNCHER activity, on a phone whose contacts, speech engine and services are the other
 * files here, then does what a user and callers do and prints what the phone shows after each step:
 *
 *   mvn -B -q test -Dtest=Phone -Dcontacts="Mario Rossi=5551234;Anna Bianchi=5559876" \
 *       -Dactions="toggle ring:5551234 ring:5550000 ring: back toggle"
 *
 * Actions: toggle, ring:NUMBER (empty for a private caller), tap:VIEW_ID, back.
 * -Dvoicedata=none runs a phone with no voice data for its default language.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class Phone
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void run() throws Exception
	{
		PhoneContacts.install(System.getProperty("contacts", ""));
		if (!"none".equals(System.getProperty("voicedata")))
			ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(main, launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		show("start", screen);

		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		for (String action : System.getProperty("actions", "").trim().split("\\s+"))
		{
			if (action.isEmpty())
				continue;
			if (action.equals("toggle"))
				screen.findViewById(id("ToggleButton01")).performClick();
			else if (action.startsWith("ring:"))
			{
				shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, action.substring(5));
				shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
			}
			else if (action.startsWith("tap:"))
				screen.findViewById(id(action.substring(4))).performClick();
			else if (action.equals("back"))
			{
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			else
				throw new IllegalArgumentException("unknown action: " + action);
			shadowOf(Looper.getMainLooper()).idle();
			show(action, screen);
		}
	}

	private int id(String name)
	{
		return app.getResources().getIdentifier(name, "id", app.getPackageName());
	}

	private void show(String step, Activity screen)
	{
		System.out.println("== " + step);
		ToggleButton toggle = screen.findViewById(id("ToggleButton01"));
		TextView status = screen.findViewById(id("secondLine"));
		System.out.println("   screen: toggle " + (toggle.isChecked() ? "on" : "off") + ", status \"" + status.getText() + "\""
				+ (screen.isFinishing() ? ", closed" : shadowOf(screen).isTaskMovedToBack() ? ", in the background" : ""));

		TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
		String spoken = speech == null ? null : shadowOf(speech).getLastSpokenText();
		System.out.println("   spoken: " + (spoken == null ? "nothing" : "\"" + spoken + "\""));
		if (speech != null)
			shadowOf(speech).clearLastSpokenText();

		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (shadowOf(notifications).getAllNotifications().isEmpty())
			System.out.println("   notification: none");
		for (Notification notification : shadowOf(notifications).getAllNotifications())
			System.out.println("   notification: \"" + shadowOf(notification).getContentText() + "\"");

		for (Intent opened; (opened = shadowOf(app).getNextStartedActivity()) != null; )
			System.out.println("   opened: " + opened.getAction() + (opened.getData() == null ? "" : " " + opened.getData()));
	}
}
