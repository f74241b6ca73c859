/*
 * Ties the greenDAO schema together: it registers CacheEntityDao, creates or drops its table, and
 * hands out DaoSession objects over one database. OpenHelper creates the table on first open,
 * DevOpenHelper also wipes and recreates it when the schema version changes, and newDevSession
 * chains helper, master and session in one call.
 */
package io.flutter.plugins.webviewflutter.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers; raising it makes existing databases go through onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CacheEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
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
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Upgrade drops the table first, so every cached row is lost; onCreate then rebuilds
            // the empty schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // onCreate runs on a new database or right after dropAllTables, so no table exists yet
            // and IF NOT EXISTS is not needed.
            createAllTables(db, false);
        }
    }

    /**
     * Opens the database through a DevOpenHelper and creates a new session on it.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration puts CacheEntityDao's config into daoConfigMap, which each DaoSession looks
        // up by class.
        registerDaoClass(CacheEntityDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Same as newSession(IdentityScopeType) with IdentityScopeType.Session as the type.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * The identity scope type decides whether the session caches loaded entities by key.
     */
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
