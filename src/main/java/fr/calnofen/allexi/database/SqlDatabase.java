/*
 * Stores favourite places and trip records in a local SQLite database through one shared helper.
 * getInstance hands out that instance, and the first read or write opens the file, running
 * onCreate or onUpgrade as SQLiteOpenHelper does. Favourites are written by addPlace and read back
 * as PlaceModel objects, with their coordinates kept as text. Trips are written by addCurrentTrip,
 * moved from id -1 or 0 to a new id by the update methods, and read or deleted by id. Each write
 * runs in its own transaction, and failures are logged and swallowed, so callers get no exception
 * back.
 */
package fr.calnofen.allexi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.calnofen.allexi.model.CurrentTripModel;
import fr.calnofen.allexi.model.PlaceModel;
import fr.calnofen.allexi.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SqlDatabase extends SQLiteOpenHelper {
    /**
     * Log tag for the error messages below.
     */
    private static final String TAG = "SqlDatabase";
    /**
     * Created lazily by getInstance and guarded by that method's lock.
     */
    private static SqlDatabase sInstance;

    //Version du schéma de la base de donnée
    private static final int DATABASE_VERSION = 9;

    //Nom de la base de donnée
    private static final String DATABASE_NAME = "NetCab";

    // ==================================== Constante des tables ====================================
    //Nom de la table des FAVORIS
    private static final String TABLE_FAV = "fav";

    //Nom de la table du TRIP
    private static final String TABLE_TRIP = "trip";
    // ==================================== fin constante globale des tables ====================================

    // ======================================= Colonnes table des FAVORIS ===========================================
    private static final String KEY_FAV_ID = "id";
    private static final String KEY_FAV_NAME = "name";
    private static final String KEY_FAV_PLACE_ID = "place_id";
    private static final String KEY_FAV_STREET_NUMBER = "street_number";
    private static final String KEY_FAV_ADDRESS = "address";
    private static final String KEY_FAV_CITY = "city";
    /**
     * Favourite coordinates are declared TEXT, so the doubles written by addPlace are stored as
     * text and parsed back in getAllPlaces.
     */
    private static final String KEY_FAV_LONGITUDE = "longitude";
    private static final String KEY_FAV_LATITUDE = "latitude";
    // ======================================= fin colonnes table des FAVORIS ===================================

    // ======================================= Colonnes table des TRIP ================================================
    private static final String KEY_TRIP_ID = "id";
    private static final String KEY_TRIP_PASSENGERS = "passengers";
    private static final String KEY_TRIP_LUGGAGES = "luggages";
    private static final String KEY_TRIP_PAYMENT = "payment";
    private static final String KEY_TRIP_FROM_STR = "from_str";
    private static final String KEY_TRIP_TO_STR = "to_str";
    /**
     * Trip coordinates use NUMBER columns and are read back with getDouble, unlike the favourite
     * coordinates.
     */
    private static final String KEY_TRIP_FROM_POS_LAT = "from_pos_lat";
    private static final String KEY_TRIP_FROM_POS_LNG = "from_pos_lng";
    private static final String KEY_TRIP_TO_POS_LAT = "to_pos_lat";
    private static final String KEY_TRIP_TO_POS_LNG = "to_pos_lng";
    // ======================================= fin colonnes table des TRIP ===================================

    public SqlDatabase(Context context) {
        // Passing null uses the default cursor factory. Raising the version makes the next open
        // call onUpgrade, which wipes both tables.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so two threads cannot each create a helper. The application context is kept so
     * the shared instance does not hold on to an activity.
     */
    public static synchronized SqlDatabase getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SqlDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    //===================================== Création des tables FAVORIS et TRIP =====================================
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables key on a NUMBER id. Only an INTEGER PRIMARY KEY becomes an alias of SQLite's
        // rowid, so here the id is whatever the caller puts in.
        String CREATE_POSTS_TABLE =
                "CREATE TABLE " + TABLE_FAV +
                        " ( " + KEY_FAV_ID + " NUMBER, " +
                        KEY_FAV_NAME + " TEXT, " +
                        KEY_FAV_PLACE_ID + " TEXT, " +
                        KEY_FAV_STREET_NUMBER + " TEXT, " +
                        KEY_FAV_ADDRESS + " TEXT, " +
                        KEY_FAV_CITY + " TEXT, " +
                        KEY_FAV_LONGITUDE + " TEXT, " +
                        KEY_FAV_LATITUDE + " TEXT, " +
                        "PRIMARY KEY (id))";

        db.execSQL(CREATE_POSTS_TABLE);

        // The same variable is reused for the trip table statement.
        CREATE_POSTS_TABLE =
                "CREATE TABLE " + TABLE_TRIP +
                        " ( " + KEY_TRIP_ID + " NUMBER, " +
                        KEY_TRIP_PASSENGERS + " TEXT, " +
                        KEY_TRIP_LUGGAGES + " TEXT, " +
                        KEY_TRIP_PAYMENT + " TEXT, " +
                        KEY_TRIP_FROM_STR + " TEXT, " +
                        KEY_TRIP_TO_STR + " TEXT, " +
                        KEY_TRIP_FROM_POS_LAT + " NUMBER, " +
                        KEY_TRIP_FROM_POS_LNG + " NUMBER, " +
                        KEY_TRIP_TO_POS_LAT + " NUMBER, " +
                        KEY_TRIP_TO_POS_LNG + " NUMBER, " +
                        "PRIMARY KEY (id))";

        db.execSQL(CREATE_POSTS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops both tables and recreates them, so stored favourites and trips
        // are lost rather than migrated.
        if (oldVersion != newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP);
            onCreate(db);
        }
    }

    /**
     * Performs the same drop-and-recreate as an upgrade, on demand, erasing all favourites and
     * trips.
     */
    public void resetDatabase() {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAV);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRIP);
        onCreate(db);
    }

    public List<PlaceModel> getAllPlaces() {
        List<PlaceModel> places = new ArrayList<>();

        // Sorted by name, then city; in ascending order SQLite puts NULL names first.
        String POSTS_SELECT_QUERY =
                String.format("SELECT * FROM %s ORDER BY %s, %s", TABLE_FAV, KEY_FAV_NAME, KEY_FAV_CITY);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, null);

        try {
            // moveToFirst returns false on an empty table, so the list comes back empty.
            if (cursor.moveToFirst()) {
                do {
                    PlaceModel newPlace = new PlaceModel();

                    newPlace.setId(cursor.getInt(cursor.getColumnIndex(KEY_FAV_ID)));
                    newPlace.setPlaceId(cursor.getString(cursor.getColumnIndex(KEY_FAV_PLACE_ID)));
                    newPlace.setGivenName(cursor.getString(cursor.getColumnIndex(KEY_FAV_NAME)));
                    newPlace.setNumber(cursor.getString(cursor.getColumnIndex(KEY_FAV_STREET_NUMBER)));
                    newPlace.setStreet(cursor.getString(cursor.getColumnIndex(KEY_FAV_ADDRESS)));
                    newPlace.setCity(cursor.getString(cursor.getColumnIndex(KEY_FAV_CITY)));
                    // A stored coordinate that is not a number makes parseDouble throw. The catch
                    // below then logs it, and the method returns the places read before that row.
                    newPlace.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex(KEY_FAV_LATITUDE))));
                    newPlace.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex(KEY_FAV_LONGITUDE))));
                    // Every row of this table is a favourite, so the flag is set without a check.
                    newPlace.setFaved(true);

                    places.add(newPlace);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to get places from database");
        } finally {
            // Closing in finally releases the cursor on both the normal and the failing path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return places;
    }

    /**
     * Returns the place_id of every favourite in table order, including nulls.
     */
    public List<String> getPlaceIds() {
        List<String> placeIds = new ArrayList<>();

        String POSTS_SELECT_QUERY =
                String.format("SELECT %s FROM %s", KEY_FAV_PLACE_ID, TABLE_FAV);

        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    String placeId = cursor.getString(cursor.getColumnIndex(KEY_FAV_PLACE_ID));

                    placeIds.add(placeId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to get places ids from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return placeIds;
    }

    public void addPlace(PlaceModel placeModel) {
        //Récupère l'instance de la BD en mode écriture
        SQLiteDatabase db = getWritableDatabase();
        //Demare une transaction
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_FAV_ID, placeModel.getId());
            values.put(KEY_FAV_PLACE_ID, placeModel.getPlaceId());
            values.put(KEY_FAV_NAME, placeModel.getGivenName());
            values.put(KEY_FAV_STREET_NUMBER, placeModel.getNumber());
            values.put(KEY_FAV_ADDRESS, placeModel.getStreet());
            values.put(KEY_FAV_CITY, placeModel.getCity());
            values.put(KEY_FAV_LATITUDE, placeModel.getLatitude());
            values.put(KEY_FAV_LONGITUDE, placeModel.getLongitude());

            // insertOrThrow throws on a duplicate id or another constraint failure.
            // setTransactionSuccessful is then skipped, so endTransaction rolls the insert back
            // and the failure is only logged.
            db.insertOrThrow(TABLE_FAV, null, values);

            //Si tout c'est bien passer on valide
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to add place to database");
        } finally {
            //Valide la transaction
            db.endTransaction();
        }
    }

    public void deletePlace(int id) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // The int id is written straight into the where clause. If no row matches, nothing is
            // deleted and no error is raised.
            db.delete(TABLE_FAV, KEY_FAV_ID + "=" + id, null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to delete a place");
        } finally {
            db.endTransaction();
        }
    }
    //===============================Partie trip ===================================
    public void addCurrentTrip(CurrentTripModel currentTrip) {
        //Récupère l'instance de la BD en mode écriture
        SQLiteDatabase db = getWritableDatabase();
        //Demare une transaction
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The trip id is also the primary key, so adding a trip with an existing id is rolled
            // back and only logged.
            values.put(KEY_TRIP_ID, currentTrip.getId());
            values.put(KEY_TRIP_PASSENGERS, currentTrip.getPassengers());
            values.put(KEY_TRIP_LUGGAGES, currentTrip.getLuggages());
            values.put(KEY_TRIP_PAYMENT, currentTrip.getPayment());
            values.put(KEY_TRIP_FROM_STR, currentTrip.getFromStr());
            values.put(KEY_TRIP_TO_STR, currentTrip.getToStr());
            // These doubles go into NUMBER columns and are read back with getDouble in
            // getCurrentTrip.
            values.put(KEY_TRIP_FROM_POS_LAT, currentTrip.getFromPos_lat());
            values.put(KEY_TRIP_FROM_POS_LNG, currentTrip.getFromPos_lng());
            values.put(KEY_TRIP_TO_POS_LAT, currentTrip.getToPos_lat());
            values.put(KEY_TRIP_TO_POS_LNG, currentTrip.getToPos_lng());

            db.insertOrThrow(TABLE_TRIP, null, values);

            //Si tout c'est bien passer on valide
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to add trip to database");
        } finally {
            //Valide la transaction
            db.endTransaction();
        }
    }

    public void deleteCurrentTrip(String tripId) {
        SQLiteDatabase db = getWritableDatabase();

        db.beginTransaction();
        try {
            // A null tripId becomes "0", the id that updateTrip looks for. The text argument still
            // matches numeric ids, because SQLite applies the column's numeric affinity to it in
            // the comparison.
            db.delete(TABLE_TRIP, KEY_TRIP_ID + "=?", new String[]{tripId == null ? "0" : tripId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to delete a trip");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Gives the trip stored under id -1 the new id. With no such row the update changes nothing.
     */
    public void updateBookingTrip(String newTripId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // The new id is passed as text; the column's numeric affinity stores it as a number
            // when it looks like one.
            values.put(KEY_TRIP_ID, newTripId);
 
            db.update(TABLE_TRIP, values, KEY_TRIP_ID + "= -1", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to update a trip");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Works like updateBookingTrip but moves the trip stored under id 0. If a row already has
     * newTripId, the primary key makes update throw, and the error is caught and logged.
     */
    public void updateTrip(String newTripId) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_TRIP_ID, newTripId);

            db.update(TABLE_TRIP, values, KEY_TRIP_ID + "= 0", null);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to update a trip");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Always returns a new CurrentTripModel. When no row has that id, or reading fails, its fields
     * keep their defaults, so a missing trip looks like an empty one.
     */
    public CurrentTripModel getCurrentTrip(String tripId) {

        CurrentTripModel newTrip = new CurrentTripModel();

        String POSTS_SELECT_QUERY =
                String.format("SELECT * FROM %s WHERE %s = ?", TABLE_TRIP, KEY_TRIP_ID);
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.rawQuery(POSTS_SELECT_QUERY, new String[]{String.valueOf(tripId)});

        try {
            // Only the first matching row is read; ids are the primary key, so at most one row
            // matches.
            if (cursor.moveToFirst()) {
                newTrip.setPassengers(cursor.getString(cursor.getColumnIndex(KEY_TRIP_PASSENGERS)));
                newTrip.setPayment(cursor.getString(cursor.getColumnIndex(KEY_TRIP_PAYMENT)));
                newTrip.setFromStr(cursor.getString(cursor.getColumnIndex(KEY_TRIP_FROM_STR)));
                newTrip.setToStr(cursor.getString(cursor.getColumnIndex(KEY_TRIP_TO_STR)));
                newTrip.setFromPos_lat(cursor.getDouble(cursor.getColumnIndex(KEY_TRIP_FROM_POS_LAT)));
                newTrip.setFromPos_lng(cursor.getDouble(cursor.getColumnIndex(KEY_TRIP_FROM_POS_LNG)));
                newTrip.setToPos_lat(cursor.getDouble(cursor.getColumnIndex(KEY_TRIP_TO_POS_LAT)));
                newTrip.setToPos_lng(cursor.getDouble(cursor.getColumnIndex(KEY_TRIP_TO_POS_LNG)));
            }
        } catch (Exception e) {
            Utils.INSTANCE.loge(TAG, "Error while trying to get current trip from database");
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return newTrip;
    }

// ======================================= Fin gestion Table trip ===================================

}
