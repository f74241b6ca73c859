package io.flutter.plugins.webviewflutter.db.dao;

import ae.a_2;
import ae.e_2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import be.d;

import vd.b_2;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends b_2 {
    /**
     * Both open helpers pass this to the database. Raising it makes existing databases run
     * onUpgrade, and in DevOpenHelper that erases every cached row.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(a_2 db, boolean ifNotExists) {
        CacheEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(a_2 db, boolean ifExists) {
        CacheEntityDao.dropTable(db, ifExists);
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(a_2 db, int oldVersion, int newVersion) {
            new StringBuilder().append("Upgrading schema from version ").append(oldVersion).append(" to ")
                    .append(newVersion).append(" by dropping all tables");
            // IF EXISTS keeps the upgrade from failing when the table is absent. onCreate then
            // recreates it empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends org.greenrobot.greendao.database.a_2 {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(a_2 db) {
            // Runs only on a database that has no schema yet, so a plain CREATE TABLE is used. It
            // would fail if the table already existed.
            createAllTables(db, false);
        }
    }

    /**
     * Opens the database through a DevOpenHelper and creates a new session on it.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Goes through DevOpenHelper, so any schema version change drops the cache table.
        a_2 db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new e_2(db));
    }
    
    public DaoMaster(a_2 db) {
        super(db, SCHEMA_VERSION);
        // Puts CacheEntityDao into daoConfigMap. DaoSession looks up its config by this class.
        registerDaoClass(CacheEntityDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Same as newSession(d) with d.Session as the type.
        return new DaoSession(db, d.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(d type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
