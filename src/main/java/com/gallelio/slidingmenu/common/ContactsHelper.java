package com.gallelio.slidingmenu.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.gallelio.slidingmenu.dao.UserContactDao;
import com.gallelio.slidingmenu.dao.entity.Channel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录
 * <p>
 * A contact is held in a Channel as UserContactDao stores it: name = name, icon = phone number.
 */
public class ContactsHelper {

	private Context context;

	public ContactsHelper(Context context) {
		this.context = context;
	}

	/**
	 * One entry per phone number in the contacts provider, spaces and dashes removed from the
	 * number. Empty when the provider gives nothing.
	 */
	public List<Channel> loadLocalContacts() {
		List<Channel> contacts = new ArrayList<Channel>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor == null) {
			return contacts;
		}
		try {
			while (cursor.moveToNext()) {
				String number = cursor.getString(1);
				if (number == null) {
					continue;
				}
				Channel contact = new Channel();
				contact.setName(cursor.getString(0));
				contact.setIcon(number.replace(" ", "").replace("-", ""));
				contacts.add(contact);
			}
		} finally {
			cursor.close();
		}
		return contacts;
	}

	/**
	 * [{"realName": name, "phoneNum": number}, ...], the keys the server answers with.
	 */
	public JSONArray toJsonArray(List<Channel> contacts) throws JSONException {
		JSONArray array = new JSONArray();
		for (Channel contact : contacts) {
			JSONObject json = new JSONObject();
			json.put("realName", contact.getName());
			json.put("phoneNum", contact.getIcon());
			array.put(json);
		}
		return array;
	}

	/**
	 * Copies the phone's contacts into the local user_contact table.
	 */
	public void importPhoneContacts() {
		UserContactDao contactDao = new UserContactDao(context);
		for (Channel contact : loadLocalContacts()) {
			contactDao.saveContact(contact);
		}
	}
}
