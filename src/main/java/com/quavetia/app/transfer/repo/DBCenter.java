/*
 * Opens the app's greenDAO database file "db-base" and keeps two sessions over it: one with the
 * default identity cache, returned by session(), and one with no identity scope. init must run
 * before session() or getDBFilePath() return anything but null.
 */
package com.quavetia.app.transfer.repo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quavetia.app.transfer.db.entity.DaoMaster;
import com.quavetia.app.transfer.db.entity.DaoSession;

import java.util.Locale;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DBCenter {

    public String dbFilePath = null;
    public DaoSession generalSession;
    public DaoSession noCacheSession;
    public DaoMaster daoMaster;

    public void init(Application context) {
        // The same name is passed to getDatabasePath below, so both must stay in sync for the
        // reported path to match the opened file.
        DaoMaster.OpenHelper helper = new MyOpenHelper(context, "db-base");
        Database db = helper.getWritableDb();
        daoMaster = new DaoMaster(db);
        generalSession = daoMaster.newSession();
        noCacheSession = daoMaster.newSession(IdentityScopeType.None);
        dbFilePath = context.getDatabasePath("db-base").getAbsolutePath();
    }

    /**
     * Only logs the version pair before delegating the upgrade to the generated helper.
     */
    public static class MyOpenHelper extends DaoMaster.OpenHelper {
        final static String TAG = "DBCenter";
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.d(TAG, String.format(Locale.CHINA, "Upgrading schema from version %d to %d ", oldVersion, newVersion));
            super.onUpgrade(db, oldVersion, newVersion);
        }
        private MyOpenHelper(Context context, String name) {
            super(context, name);
        }
    }

    public String getDBFilePath(){
        return dbFilePath;
    }

    public DaoSession session() {
        return generalSession;
    }

}// class end.
