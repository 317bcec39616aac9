/*
 * Opens the app's SQLite database through ORMLite and hands out the data access objects for the
 * virus and version tables. onCreate builds both tables. onUpgrade drops both, ignoring any that
 * are missing, and then rebuilds them, so stored rows are lost whenever the version changes. Each
 * DAO is looked up once per helper instance and then kept in a field.
 */
package com.misarel.av.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class AvDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "virus.db";

    /**
     * Raising this value makes the next open run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 1;

    private Context mContext;

    private Dao<Virus, Integer> mVirusDao;

    private Dao<Version, Integer> mVersionDao;

    public AvDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Virus.class);
            TableUtils.createTable(connectionSource, Version.class);
        } catch (SQLException e) {
            // If the first table fails, the second is never attempted, and the error is only
            // logged.
            Log.e(AvDatabaseHelper.class.getName(), "Unable to create datbases", e);
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVer, int newVer) {
        try {
            TableUtils.dropTable(connectionSource, Virus.class, true);
            TableUtils.dropTable(connectionSource, Version.class, true);
            onCreate(sqliteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(AvDatabaseHelper.class.getName(), "Unable to upgrade database from version " + oldVer + " to new " + newVer, e);
        }

    }

    /**
     * Fetches the DAO on the first call and returns the cached one after that.
     */
    public Dao<Virus, Integer> getVirusDao() throws SQLException {
        if (mVirusDao == null) {
            mVirusDao = getDao(Virus.class);
        }
        return mVirusDao;
    }

    public Dao<Version, Integer> getVersionDao() throws SQLException {
        if (mVersionDao == null) {
            mVersionDao = getDao(Version.class);
        }
        return mVersionDao;
    }

}
