/*
 * Keeps a local SQLite database of four tables: offers, offline forms, student categories and
 * course details. All four are created together when the database is first made and dropped and
 * rebuilt on upgrade. Only offers have read and write methods: updateOffers clears the table and
 * inserts each given offer, and getOfferAllOffers reads them back. Each public method opens the
 * database through the helper and closes it in finally, so every call stands alone.
 */
package com.lanvazo.studentliaison.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lanvazo.studentliaison.model.StudentOffers;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String TAG = DatabaseHandler.class.getCanonicalName();

	/**
	 * Raising this makes onUpgrade drop every table and recreate it empty, losing all stored rows.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database
	private static final String DATABASE_NAME = "StudentAdmission";

	// OFFER TABLE Keys
	public static final String KEY_ID = "id";
	/**
	 * The server's offer id, kept apart from the local autoincrement KEY_ID, so one server offer
	 * could appear in several rows.
	 */
	public static final String KEY_OFFER_ID = "offer_id";
	public static final String KEY_OFFER_TITLE = "title";
	public static final String KEY_OFFER_DESCRIPTION = "description";
	public static final String KEY_OFFER_PERCENTAGE = "percentage";
	public static final String KEY_OFFER_CREATED_DATE = "created_date";
	/**
	 * Shared by all four tables; SQLite fills it with the current time whenever an insert leaves
	 * it out.
	 */
	public static final String KEY_DATE_TIME = "date_time";
	public static final String KEY_OFFER_MODIFIED_DATE = "modified_date";
	
	// Offline form keys
		public static final String KEY_IS_SUBMIT = "is_submit";
		public static final String KEY_FORM_DATA = "form_data";
		
	// STudent category keys
		public static final String KEY_CATEGORY_ID = "category_id";
		public static final String KEY_CATEGORY_NAME = "category_name";
		
	// Course keys
		public static final String KEY_COURSE_NAME = "course_name";
		public static final String KEY_COURSE_ID = "course_id";

	private static final String TABLE_OFFERS = "Offers";
	/**
	 * The description column is written as a literal in the SQL; it must stay equal to
	 * KEY_OFFER_DESCRIPTION or inserts and reads would target a missing column.
	 */
	private static final String DATABASE_CREATE = "create table "
			+ TABLE_OFFERS
			+ " ("
			+ KEY_ID
			+ " INTEGER primary key AUTOINCREMENT, "
			+ KEY_OFFER_ID
			+ " INTEGER not null, " + KEY_OFFER_TITLE
			+ " text,description text," + KEY_OFFER_PERCENTAGE 
			+ " INTEGER," + KEY_OFFER_CREATED_DATE 
			+ " text," + KEY_DATE_TIME
			+ " DATETIME DEFAULT CURRENT_TIMESTAMP," + KEY_OFFER_MODIFIED_DATE
			+ " text)";

	// Offline form table
		private static final String TABLE_OFFLINE_FORM = "Offline_form";
		/**
		 * is_submit is an INTEGER column because SQLite has no boolean type.
		 */
		private static final String DATABASE_CREATE_OFFLINE = "create table "
				+ TABLE_OFFLINE_FORM + " (" + KEY_ID
				+ " INTEGER primary key AUTOINCREMENT, " + KEY_IS_SUBMIT
				+ " INTEGER, " + KEY_FORM_DATA + " text," + KEY_DATE_TIME
				+ " DATETIME DEFAULT CURRENT_TIMESTAMP)";
	
	// student category table
		private static final String TABLE_STUDENT_CATEGORY = "student_category";
		private static final String DATABASE_CREATE_STUDENT_CATEGORY = "create table "
				+ TABLE_STUDENT_CATEGORY + " (" + KEY_ID
				+ " INTEGER primary key AUTOINCREMENT, " + KEY_CATEGORY_ID
				+ " INTEGER, " + KEY_CATEGORY_NAME + " text," + KEY_DATE_TIME
				+ " DATETIME DEFAULT CURRENT_TIMESTAMP)";
		
	// course details table
		private static final String TABLE_COURSE_DETAILS = "course_details";
		private static final String DATABASE_CREATE_COURSE_DETAILS = "create table "
				+ TABLE_COURSE_DETAILS + " (" + KEY_ID
				+ " INTEGER primary key AUTOINCREMENT, " + KEY_COURSE_ID
				+ " INTEGER, " + KEY_COURSE_NAME + " text," + KEY_DATE_TIME
				+ " DATETIME DEFAULT CURRENT_TIMESTAMP)";

	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist, so a table added here reaches
		// existing installs only through a version bump.
		db.execSQL(DATABASE_CREATE);
		db.execSQL(DATABASE_CREATE_OFFLINE);
		db.execSQL(DATABASE_CREATE_STUDENT_CATEGORY);
		db.execSQL(DATABASE_CREATE_COURSE_DETAILS);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		// IF EXISTS keeps the drops from failing when a table is absent, and onCreate then
		// rebuilds all four.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFERS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_FORM);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STUDENT_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_COURSE_DETAILS);
		onCreate(db);
	}


	
	/**
	 * Replace all stored offers with the given list
	 */
	public void updateOffers(List<StudentOffers> offerList) {
		// The first call may run onCreate or onUpgrade before returning.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			// Replace rather than merge. With no transaction, an exception midway leaves the old
			// rows gone and only the offers inserted before it stored. A null list clears the
			// table, then throws a caught NullPointerException.
			deleteAllOffers(db);
			for (StudentOffers offer : offerList) {
				insertOffer(db, offer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
				db.close();
		}
	}

	/**
	 * Check offer already available
	 * 
	 * @param db
	 * @param offerId
	 * @return
	 */
	private boolean isOfferAvailable(SQLiteDatabase db, int offerId) {
		Cursor cursor = null;
		try {
			String selectQuery = "SELECT  * FROM " + TABLE_OFFERS
					+ " Where " + KEY_OFFER_ID + " = " + offerId ;

			// Returns true when at least one row has this offer_id. A failing query is logged and
			// yields false.
			cursor = db.rawQuery(selectQuery, null);

			if (cursor != null && cursor.getCount() > 0) {
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Insert offer
	 * 
	 * @param db
	 * @param offer
	 */
	private void insertOffer(SQLiteDatabase db, StudentOffers offer) {
		ContentValues values = new ContentValues();
		values.put(KEY_OFFER_ID, offer.getId());
		values.put(KEY_OFFER_DESCRIPTION, offer.getDescription());
		// Only offer_id, description and percentage are set. Title and both date text columns stay
		// null, and date_time takes its default.
		values.put(KEY_OFFER_PERCENTAGE, offer.getOfferPrice());
		// Inserting Row
		db.insert(TABLE_OFFERS, null, values);
	}

	/**
	 * Update offer if new data come from server
	 * 
	 * @param offer
	 */
	private void updateOffer(SQLiteDatabase db, StudentOffers offer) {
		ContentValues values = new ContentValues();
		values.put(KEY_OFFER_DESCRIPTION, offer.getDescription());
		values.put(KEY_OFFER_PERCENTAGE, offer.getOfferPrice());
		// updating row
		String where = KEY_OFFER_ID + " = " + offer.getId();
		db.update(TABLE_OFFERS, values, where, null);
	}

	/**
	 * Delete offer which is available in DB and not in server
	 * @param db
	 * @param offerId
	 */
	private void deleteOffer(SQLiteDatabase db,String offerId) {
		try{
			// The id is bound as a parameter rather than concatenated. Errors are logged, not
			// rethrown.
			db.execSQL(
					"DELETE FROM " + TABLE_OFFERS + " WHERE " + KEY_OFFER_ID + " = ?",
					new Object[] { offerId });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Delete all offers
	 * @param db
	 */
	private void deleteAllOffers(SQLiteDatabase db) {
		try{
			// Empties the table but keeps it. The AUTOINCREMENT counter is not reset, so new rows
			// continue from the old highest id.
			db.execSQL(
					"DELETE FROM " + TABLE_OFFERS);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

		
	/**
	 * Select all offers
	 * 
	 * @return
	 */
	public List<StudentOffers> getOfferAllOffers() {

		List<StudentOffers> offerList = new ArrayList<StudentOffers>();

		SQLiteDatabase db = this.getWritableDatabase();

		try {
			String getQuery = "SELECT * FROM " + TABLE_OFFERS;
			Cursor cursor = db.rawQuery(getQuery, null);
			// An empty table makes moveToFirst false, so the method returns an empty list.
			if (cursor.moveToFirst()) {
				do {
					StudentOffers studentOffers = new StudentOffers();
					// Percentage is read as text and parsed. A null value makes parseInt throw,
					// and the caught exception leaves the list with only the rows read before it.
					// Returned offers carry description and percentage but no id.
					int offerPercent = Integer.parseInt(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_OFFER_PERCENTAGE)));
					studentOffers.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseHandler.KEY_OFFER_DESCRIPTION)));
					studentOffers.setOfferPrice(offerPercent);
					
					offerList.add(studentOffers);

				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

				db.close();

		}

		return offerList;
	}
	
}
