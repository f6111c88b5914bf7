/*
 * Names the SQLite file, schema version, device table and columns that DeviceListDBHelper uses to
 * store devices.
 */
package info.prilevan.network.appstate;

public class DatabaseConstants {
    public static final String TABLE_NAME = "device";
    public static final String DATABASE_NAME = "devices.sqlite3";

    public static final int DATABASE_VERSION = 1;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IP = "ip";
}
