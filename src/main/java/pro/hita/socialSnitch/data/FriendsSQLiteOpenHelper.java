package pro.hita.socialSnitch.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Manage all aspects of the creation and data migration of the local database
 */
public class FriendsSQLiteOpenHelper extends SQLiteOpenHelper {

    public FriendsSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS Friends (friendId TEXT, name TEXT, email TEXT, picUrl TEXT, userType TEXT)");
        // exDate holds epoch milliseconds and isNew holds 1 for an added friend and 0 for a
        // removed one. Neither table has a key, so duplicate rows are possible.
        db.execSQL("CREATE TABLE IF NOT EXISTS FriendsMovements (friendId TEXT, name TEXT, email TEXT, picUrl TEXT, userType TEXT, exDate LONG, isNew INTEGER(0))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onCreate makes only the missing tables, so the stored friends and movements stay.
        onCreate(db);
    }
}
