/*
 * Copies every contact's name and number into an in-memory table once, when constructed, then
 * closes the cursor. Lookups scan that snapshot, so contacts added later are not seen.
 */
package com.bellarel.callannouncer;

import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.util.Log;

public class ContactsManager
{
	private Context localContext;
	private Cursor cur;
	private String contact[][];
	private int numberContacts = 0;


	public ContactsManager(Context baseContext) 
	{
		localContext = baseContext;
		cur = localContext.getContentResolver().query(Contacts.Phones.CONTENT_URI, new String [] { "name", "number" }, null, null, "name");  
		// Only two columns are requested, so each row holds a name at 0 and a number at 1.
		contact = new String[cur.getCount()][cur.getColumnCount()];
		numberContacts = cur.getCount();

		for ( int i=0; i< cur.getCount(); ++i )
		{          	     
			cur.moveToPosition(i);

			contact[i][0] = cur.getString(0);
			contact[i][1] = cur.getString(1);
		}

		cur.close();
	}

	public String[][] getContact()
	{
		return contact;
	}


	public String searchNameFromNumber(String number)
	{
		Log.v("ContactManager ", " "+numberContacts);

		// Returned unchanged when no number matches.
		String name = "null";

		for (int i=0; i<numberContacts; ++i)
		{
			Log.v("ContactManager", contact[i][0]+" "+contact[i][1]);
		}

		for(int i=0; i< numberContacts; ++i)
		{
			// Numbers must match the whole string exactly, ignoring case; formatting differences
			// such as spaces prevent a match.
			if(contact[i][1].equalsIgnoreCase(number))
			{
				// The first matching row ends the search; if its name is null, the "null" text is
				// kept.
				if (contact[i][0] != null)
					name = contact[i][0];

				break;
			}
		}

		return name;

	}


}
