/*
 * Keeps two small lists in SQLite through BaseDao's db: name/password pairs in hall_preference and
 * single values in choose_preference. Each save appends one row and each clear empties its whole
 * table. Replacing a list therefore means clearing it, then saving each entry. The getters return
 * rows in no specified order, or null when the table is empty.
 */
package com.gallelio.slidingmenu.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.gallelio.slidingmenu.common.CommonUtils;
import com.gallelio.slidingmenu.dao.entity.LoginCredential;
import com.gallelio.slidingmenu.dao.entity.Preference;

import java.util.ArrayList;
import java.util.List;

public class PreferenceDao extends BaseDao {

    public PreferenceDao(Context context) {
        super(context);
    }
    
    /**
     * Username goes into the id column and password into the name column, the pairing
     * getHallPreferences reads back; empty fields are left out.
     */
    public void saveHallPreference(LoginCredential model) {
        ContentValues values = new ContentValues();

        if (!CommonUtils.isNullOrEmpty(model.getUsername())) {
            values.put("id", model.getUsername());
        }
        if (!CommonUtils.isNullOrEmpty(model.getPassword())) {
            values.put("name", model.getPassword());
        }
        
        db.insert("hall_preference", null, values);
    }
    
    /**
     * Only the value is stored, in the id column, where getChoosePreferences reads it.
     */
    public void saveChoosePreference(Preference model) {
        ContentValues values = new ContentValues();
        
        if (!CommonUtils.isNullOrEmpty(model.getValue())) {
            values.put("id", model.getValue());
        }
        
        db.insert("choose_preference", null, values);
    }
    
    public void clearChoosePreferences() {
        db.execSQL("DELETE FROM choose_preference");
    }
    
    /**
     * Returns null, not an empty list, when the table has no rows.
     */
    public List<Preference> getChoosePreferences() {
        List<Preference> models = null;
        Cursor cursor = db.rawQuery("select * from choose_preference", null);
        if (cursor != null && cursor.getCount() > 0) {
            Preference model;
            models = new ArrayList<Preference>();
            while (cursor.moveToNext()) {
                model = new Preference();
                model.setValue(cursor.getString(cursor
                        .getColumnIndex("id")));

                models.add(model);
            }
        }
        cursor.close();
        
        return models;
    }
    
    public void clearHallPreferences() {
        db.execSQL("DELETE FROM hall_preference");
    }
    
    /**
     * Rebuilds each credential with the same id/name column pairing used by saveHallPreference.
     */
    public List<LoginCredential> getHallPreferences() {
        List<LoginCredential> models = null;
        Cursor cursor = db.rawQuery("select * from hall_preference", null);
        if (cursor != null && cursor.getCount() > 0) {
            LoginCredential model;
            models = new ArrayList<LoginCredential>();
            while (cursor.moveToNext()) {
                model = new LoginCredential();
                model.setUsername(cursor.getString(cursor
                        .getColumnIndex("id")));
                model.setPassword(cursor.getString(cursor
                        .getColumnIndex("name")));

                models.add(model);
            }
        }
        cursor.close();
        
        return models;
    }
}
