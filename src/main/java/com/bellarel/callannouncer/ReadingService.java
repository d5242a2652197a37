package com.bellarel.callannouncer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * A started {@link Service} that announces the caller's name or number
 * through text to speech when the phone rings.
 */
public class ReadingService extends Service implements OnInitListener
{
	private static final String TAG = "CallAnn ReadingService";

	private CallListener callListener;
	private TelephonyManager tm;

	private NotificationManager mNM;
	private Context context;

	private int stream_volume;
	private int ringer_volume;
	private AudioManager audioManager;

	private TextToSpeech mTts;

	private boolean isActive = true;

	private int idActivation = 0;

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class LocalBinder extends Binder
	{
		/**
		 * Hands out the live instance directly, which works only because clients run in this same
		 * process.
		 */
		ReadingService getService()
		{
			return ReadingService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Return the local binder
		return mBinder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// A new service starts active. CallAnnouncerView then overwrites this with the toggle
		// state once it connects.
		isActive = true;

		mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		//Get base context
		context = getBaseContext();

		mTts = new TextToSpeech(context, this);

		//Get an audio manager instance
		audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		callListener = new CallListener(this);

		// If the call-state listener cannot be registered, the error is dropped and no call is
		// ever announced.
		try
		{
			tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void onDestroy()
	{
		isActive = false;
		tm.listen(callListener, PhoneStateListener.LISTEN_NONE);

		// The speech engine is released here, so onCallReceive must not run after this point.
		mTts.shutdown();

		super.onDestroy();

		// Cancel the persistent notification.
		mNM.cancel(R.string.service_id);
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		// Runs on every startService. The fixed id R.string.service_id makes repeats replace one
		// notification, and onDestroy cancels it by the same id.
		showNotification();
		super.onStart(intent, startId);
	}

	/**
	 * Blocks the calling thread until speech ends, so volumes are restored only after the
	 * announcement. Example: with the ringer at 5, music plays at 10 while speaking, then the
	 * ringer returns to 5 and music to its saved level.
	 */
	public void onCallReceive(String numOrName)
	{
		//Save the current stream and ringer volumes
		ringer_volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// Both levels are saved before anything changes, so the restore at the end puts back
		// exactly what the user had.
		stream_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		//Now stop the ringer audio
		audioManager.setStreamVolume(AudioManager.STREAM_RING, 0, AudioManager.FLAG_VIBRATE);

		//Route audio through speaker, saving the user's setting first
		boolean speakerphone = audioManager.isSpeakerphoneOn();
		audioManager.setSpeakerphoneOn(true);

		//Set the music volume to twice the ringer volume
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, ringer_volume*2, AudioManager.FLAG_VIBRATE);

		//Set the speaking rate of the speech engine
		mTts.setSpeechRate(0.9f);

		//Start name announcing
		mTts.speak(numOrName, TextToSpeech.QUEUE_FLUSH, null);

		//Wait until the announcement is finished
		while (mTts.isSpeaking());

		//Finished announcing of the caller identity -> return to previous audio setting
		audioManager.setStreamVolume(AudioManager.STREAM_RING, ringer_volume, AudioManager.FLAG_VIBRATE);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, stream_volume, AudioManager.FLAG_VIBRATE);
		audioManager.setSpeakerphoneOn(speakerphone);

	}


	public boolean isActive()
	{
		return isActive;
	}

	public void setActive(boolean isActive)
	{
		this.isActive = isActive;
	}

	/**
	 * Show a notification while this service is running.
	 */
	private void showNotification()
	{
		Notification notification = new Notification(R.drawable.notificationicon, getText(R.string.callEnabled), System.currentTimeMillis());
		// FLAG_NO_CLEAR keeps the notification visible until onDestroy cancels it.
		notification.flags = Notification.FLAG_NO_CLEAR;

		// The PendingIntent to launch our activity if the user selects this notification
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, CallAnnouncerView.class), 0);

		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(getApplicationContext(), getText(R.string.app_name), getText(R.string.callEnabled), contentIntent);

		// Send the notification.
		mNM.notify(R.string.service_id, notification);
	}



	public void onInit(int status)
	{
         // The language is only checked once the engine has started. A missing or unsupported
         // language opens the system installer for voice data.
         if (status == TextToSpeech.SUCCESS)
         {
             // Set preferred language to the device default.
             // Note that a language may not be available, and the result will indicate this.
             int result = mTts.setLanguage(Locale.getDefault());
             //Set up the language if needed
             if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
             {
            	 // Language data is missing or the language is not supported
            	 Intent installIntent = new Intent();
            	 // Required because the installer activity is started from a service rather than
            	 // from an activity.
            	 installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	 installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
            	 startActivity(installIntent);
             }
         }
	}

	public int getIdActivation()
	{
		return idActivation;
	}

	public void setIdActivation(int idActivation)
	{
		this.idActivation = idActivation;
	}

	// This is the object that receives interactions from clients
	private final IBinder mBinder = new LocalBinder();
}
