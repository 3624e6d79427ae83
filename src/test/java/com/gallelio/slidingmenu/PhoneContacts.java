package com.gallelio.slidingmenu;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The phone's contacts for a test: the host has no contacts provider, so this one stands in for it
 * under the contacts authority. A test adds contacts through the ContentResolver as the phone's
 * contacts app does (a raw contact, then its name and phone data rows); the app reads them back
 * through the phone-number view (all numbers, or those matching a filter).
 */
public class PhoneContacts extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<ContentValues>();
    private long nextId = 1;

    /** Registers an empty contacts provider for the current test. */
    public static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with one mobile number, as the phone's contacts app saves it. */
    public static void add(ContentResolver resolver, String name, String number) {
        long rawId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues nameRow = new ContentValues();
        nameRow.put(Data.RAW_CONTACT_ID, rawId);
        nameRow.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, nameRow);
        ContentValues phoneRow = new ContentValues();
        phoneRow.put(Data.RAW_CONTACT_ID, rawId);
        phoneRow.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phoneRow.put(Phone.NUMBER, number);
        phoneRow.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(Data.CONTENT_URI, phoneRow);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        if (!"raw_contacts".equals(uri.getPathSegments().get(0))) {
            ContentValues row = new ContentValues(values);
            row.put(Data._ID, id);
            rows.add(row);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** data/phones, and data/phones/filter/NUMBER: one row per phone number, with its contact's name. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 2 || !"phones".equals(path.get(1))) {
            throw new UnsupportedOperationException("not a phone-number query: " + uri);
        }
        String filter = path.size() > 3 ? digits(path.get(3)) : null;
        String[] columns = projection != null ? projection
                : new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues phone : rows) {
            if (!Phone.CONTENT_ITEM_TYPE.equals(phone.getAsString(Data.MIMETYPE))
                    || (filter != null && !filter.equals(digits(phone.getAsString(Phone.NUMBER))))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = Phone.DISPLAY_NAME.equals(columns[i]) ? nameOf(phone.getAsLong(Data.RAW_CONTACT_ID))
                        : phone.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private String nameOf(long rawId) {
        for (ContentValues row : rows) {
            if (row.getAsLong(Data.RAW_CONTACT_ID) == rawId
                    && StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE))) {
                return row.getAsString(StructuredName.DISPLAY_NAME);
            }
        }
        return null;
    }

    private static String digits(String number) {
        return number == null ? null : number.replaceAll("[^0-9+]", "");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
