/*
 * Reacts to phone state changes and, while the phone rings and the service is active, builds an
 * announcement: the incoming-call text followed by a contact name, the raw number or a
 * private-number label.
 */
package com.bellarel.callannouncer;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallListener extends PhoneStateListener
{
	private static final String TAG = "CallAnn PhoneListener";

	private ReadingService localService;
	private ContactsManager cmanager;

	public CallListener(ReadingService service)
	{
		this.localService = service;
		cmanager = new ContactsManager(localService.getBaseContext());
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) 
	{
		Log.v(TAG, "Numero: "+incomingNumber);

		// Other states and an inactive service produce no announcement.
		if (state == TelephonyManager.CALL_STATE_RINGING && localService.isActive() )
		{			
			String message = (String) localService.getBaseContext().getText(R.string.Incoming_call);

			// An empty number is treated as a hidden caller.
			if (incomingNumber.equalsIgnoreCase(""))
			{

				localService.onCallReceive(message+localService.getBaseContext().getText(R.string.private_number));
			}
			else
			{
				String name = cmanager.searchNameFromNumber(incomingNumber);
				Log.v(TAG, "Nome: "+name);

				// The literal text "null" from searchNameFromNumber means no contact matched, so
				// the raw number is spoken instead.
				if (name.equalsIgnoreCase("null"))
				{
					localService.onCallReceive(message+incomingNumber);
				}
				else
				{
					localService.onCallReceive(message+name);
				}

			}
		}
	}
}
