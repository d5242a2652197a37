/*
 * Phone stand-in (stubs/): the phone's contacts provider under the authority "contacts", the one
 * that Contacts.Phones.CONTENT_URI names. Its rows live in an in-memory SQLite table with the
 * columns name and number; query takes the projection, selection and sort order it is given.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Contacts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@SuppressWarnings("deprecation")
public class PhoneContacts extends ContentProvider
{
	private SQLiteDatabase db;

	/** Registers the provider on the phone and fills it from "Name=number;Name=number". */
	public static void install(String contacts)
	{
		Robolectric.setupContentProvider(PhoneContacts.class, Contacts.AUTHORITY);
		for (String contact : contacts.split(";"))
		{
			int split = contact.lastIndexOf('=');
			if (split < 0)
				continue;
			ContentValues row = new ContentValues();
			row.put("name", contact.substring(0, split).trim());
			row.put("number", contact.substring(split + 1).trim());
			RuntimeEnvironment.getApplication().getContentResolver().insert(Contacts.Phones.CONTENT_URI, row);
		}
	}

	@Override
	public boolean onCreate()
	{
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE phones (name TEXT, number TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		return db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return ContentUris.withAppendedId(uri, db.insert("phones", null, values));
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		throw new UnsupportedOperationException();
	}
}
