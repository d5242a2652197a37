/*
 * Lets the user switch call announcing on or off with a toggle, which starts or stops
 * ReadingService and also binds to it briefly. The binding exists only so that onServiceConnected
 * can copy the toggle state into the service's active flag, update the status image and text, and
 * then unbind at once. While announcing is on, the Back key sends the task to the background
 * instead of closing the screen. Tapping the logo, website text or contacts text opens a web page
 * or a mail composer.
 */
package com.bellarel.callannouncer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

public class CallAnnouncerView extends Activity
{
	private static final String TAG = "CallAnn View";

	private ToggleButton enabler;

	private TextView textOnOff;
	private ImageView imageOnOff;

	/**
	 * Assigned when the binding connects and used only inside that callback.
	 */
	private ReadingService readService;	

	/**
	 * Becomes true as soon as a bind is requested, so doUnbindService knows whether unbindService
	 * may be called.
	 */
	private boolean mIsBound = false;

	private ServiceConnection mConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className,
				IBinder service)
		{

			readService = ((ReadingService.LocalBinder)service).getService();

			Log.v(TAG, "Connesso al Service");
			Log.v(TAG, "Il reading service after is: "+readService.isActive());

			// The toggle state at connection time drives both the UI and the service flag, so they
			// match even when BIND_AUTO_CREATE has just created the service.
			if (enabler.isChecked())
			{
				imageOnOff.setImageResource(R.drawable.iconon);
				textOnOff.setText(R.string.Enabled);
				readService.setActive(true);
			}
			else
			{
				imageOnOff.setImageResource(R.drawable.iconoff);
				textOnOff.setText(R.string.Disabled);
				readService.setActive(false);
			}	

			Log.v(TAG, "Il reading service before is: "+readService.isActive());

			// The binding has served its only purpose here; a service started with startService
			// keeps running after this unbind.
			doUnbindService();
		}

		public void onServiceDisconnected(ComponentName className)
		{
			readService = null;
			Log.v(TAG, "Disconesso dal Service");
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		enabler=findViewById(R.id.ToggleButton01);

		imageOnOff = findViewById(R.id.ImageStatus);
		textOnOff = findViewById(R.id.secondLine);

		enabler.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Both branches bind so that onServiceConnected can push the new state into the
				// service. Turning on also starts the service so it outlives the unbind; turning
				// off asks it to stop, which can take effect once the binding is dropped.
				if (enabler.isChecked())
				{
					Log.v("Call Announcer", "Attivo");
					doBindService();
					startService(new Intent(CallAnnouncerView.this, ReadingService.class));
				}
				else
				{
					Log.v("Call Announcer", "Disattivo");
					doBindService();			
					stopService(new Intent(CallAnnouncerView.this, ReadingService.class));
				}
			}
		});


		ImageView img = this.findViewById(R.id.Image);
		img.setClickable(true);
		img.setOnClickListener(new OnClickListener() 
		{
			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example"));
				startActivity(i);
			}
		});

		TextView link = findViewById(R.id.website);
		link.setClickable(true);
		link.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor.example"));
				startActivity(i);
			}
		});

		TextView contacts = findViewById(R.id.contacts);
		contacts.setClickable(true);
		contacts.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("mailto:\"Vendor\" <contacts@vendor.example>"));
				startActivity(i);
			}
		});


	}

	private void doBindService()
	{
		bindService(new Intent(this,ReadingService.class), mConnection, Context.BIND_AUTO_CREATE);
		// Set right after the request, before the connection callback arrives.
		mIsBound = true;
	}

	private void doUnbindService()
	{
		// Prevents unbinding when no bind was requested or the connection was already released.
		if (mIsBound)
		{
			// Detach our existing connection.
			Log.v(TAG, "Disconessione dal Service");
			unbindService(mConnection);
			mIsBound = false;
		}
	}	


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed=false;

		// With announcing on, Back leaves the task running in the background; otherwise the
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && enabler.isChecked())
		{
			moveTaskToBack(true);

			Log.v(TAG, "moveTaskToBack(true)");

			consumed=true;
		}
		else
		{
			consumed=super.onKeyDown(keyCode, event);
		}

		return(consumed);
	}

}
