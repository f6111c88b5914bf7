/*
 * Stores the saved device list in one SQLite table of autoincrement id, optional name and required
 * IP text. getDeviceList reads every row into new Device objects marked invalid. setDeviceList
 * replaces the whole table: it drops it, recreates it through onCreate, then inserts all devices
 * in one statement. Device objects keep no id, so ids are assigned afresh on every save.
 */
package info.prilevan.network.appstate;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeviceListDBHelper extends SQLiteOpenHelper {

    public DeviceListDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createDeviceListTable =
                "CREATE TABLE " + DatabaseConstants.TABLE_NAME + " (" +
                        DatabaseConstants.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        DatabaseConstants.COLUMN_NAME + " TEXT, " +
                        DatabaseConstants.COLUMN_IP + " TEXT NOT NULL" +
                ")";
        db.execSQL(createDeviceListTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops and recreates the table, losing every saved device, when newVersion exceeds the
        // stored version.
        if (oldVersion < newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_NAME);
            onCreate(db);
        }
    }

    public List<Device> getDeviceList() {
        List<Device> deviceList = new ArrayList<Device>();
        String query = "SELECT * FROM " + DatabaseConstants.TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(query, null);

        // An empty table returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                Device device = new Device();
                device.setValid(false);
                // Indexes 1 and 2 follow the column order that onCreate declares (id, name, ip),
                // since SELECT * returns the columns in table order.
                device.setName(cursor.getString(1));
                device.setIpAddressString(cursor.getString(2));
                deviceList.add(device);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return deviceList;
    }

    public void setDeviceList(List<Device> deviceList) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Dropping the table also resets the autoincrement ids. Drop, create and insert run as
        // separate statements outside a transaction, so if the insert throws, the table stays
        // empty.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstants.TABLE_NAME);
        this.onCreate(db);

        StringBuilder queryBuilder = new StringBuilder();
        List<Object> bindArgs = new ArrayList<Object>();

        // An empty list leaves the new table empty.
        if (deviceList.size() > 0) {
            Iterator<Device> deviceIterator = deviceList.iterator();
            Device currentDevice = deviceIterator.next();
            // One INSERT ... SELECT, with one UNION ALL term per further device: two devices give
            // "... SELECT NULL AS _id, ? AS name, ? AS ip UNION ALL SELECT NULL, ?, ?" and four
            // arguments in name, ip order. NULL lets SQLite assign each id.
            queryBuilder.append("INSERT INTO "  + DatabaseConstants.TABLE_NAME + " SELECT NULL AS " + DatabaseConstants.COLUMN_ID +
                    ", ? AS " + DatabaseConstants.COLUMN_NAME +
                    ", ? AS " + DatabaseConstants.COLUMN_IP);
            bindArgs.add(currentDevice.getName());
            // String.valueOf turns a null address into the text "null", so the NOT NULL column
            // always receives a value; the name is bound as given.
            bindArgs.add(String.valueOf(currentDevice.getIpAddressString()));
            while (deviceIterator.hasNext()) {
                currentDevice = deviceIterator.next();
                queryBuilder.append(" UNION ALL SELECT NULL, ?, ?");
                bindArgs.add(currentDevice.getName());
                bindArgs.add(String.valueOf(currentDevice.getIpAddressString()));
            }
            db.execSQL(queryBuilder.toString(), bindArgs.toArray());
        }
    }
}
