/*
 * Phone stand-in (stubs/): the device's speech engine. Robolectric records what a TextToSpeech
 * speaks but starts no engine, so nothing tells the app that speech is ready; this shadow of
 * TextToSpeech reports success to the app's OnInitListener on the main thread once the engine is
 * bound, as Android does. Which languages have voice data is set with
 * ShadowTextToSpeech.addLanguageAvailability.
 */
package phone;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTextToSpeech;

@Implements(TextToSpeech.class)
public class PhoneSpeech extends ShadowTextToSpeech
{
	@Implementation
	@Override
	protected void __constructor__(Context context, TextToSpeech.OnInitListener listener, String engine,
			String packageName, boolean useFallback)
	{
		super.__constructor__(context, listener, engine, packageName, useFallback);
		new Handler(Looper.getMainLooper()).post(() -> listener.onInit(TextToSpeech.SUCCESS));
	}
}
