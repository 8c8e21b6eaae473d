/*
 * Implements the database declared in AppDatabase. Room calls createOpenHelper to build a
 * framework SQLite helper whose callbacks go to a separate open delegate, and that delegate
 * reaches back into this instance through the static accessors below. The invalidation tracker
 * watches the two tables so that observers learn of writes to them. The DAO getters create their
 * implementation lazily, and every caller then shares that one instance.
 */
package com.cybelix.app.data.db;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

import com.cybelix.app.data.dao.ChildDao;
import com.cybelix.app.data.dao.ChildDaoImpl;
import com.cybelix.app.data.dao.MeasurementDao;
import com.cybelix.app.data.dao.MeasurementDaoImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "all"})
public final class AppDatabase_Impl extends AppDatabase {
  // This field is set on the first request by getChildDao. It is volatile so that a thread
  // skipping the lock still sees a fully built DAO.
  private volatile ChildDao _childDao;

  private volatile MeasurementDao _measurementDao;

  // Accessors for the open-helper delegate, which lives outside this class
  public static List getCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void setDatabase(AppDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.mDatabase = db;
  }

  public static void initInvalidationTracker(AppDatabase_Impl impl, SupportSQLiteDatabase db) {
    impl.internalInitInvalidationTracker(db);
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // The same identity hash is passed as both the current and the legacy hash, and Room compares
    // it with the hash stored in the file it opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new AppDatabaseOpenDelegate(this), AppDatabaseOpenDelegate.IDENTITY_HASH, AppDatabaseOpenDelegate.IDENTITY_HASH);
    final Context context = config.context;
    return new FrameworkSQLiteOpenHelper(context, config.name, _openCallback);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // No shadow tables or views are registered, so only direct writes to these two tables notify
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "children","measurements");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO depends on a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    _typeConvertersMap.put(ChildDao.class, Collections.emptyList());
    _typeConvertersMap.put(MeasurementDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List getAutoMigrations(final Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public void clearAllTables() {
    // Room rejects this call on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so a failure leaves both tables as they were.
      // endTransaction in the finally block rolls back unless the transaction was marked
      // successful.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `measurements`");
      _db.execSQL("DELETE FROM `children`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public final ChildDao getChildDao() {
    // This fast path skips locking once the DAO exists. The second check inside the lock stops two
    // racing threads from each building a DAO.
    if (_childDao != null) {
      return _childDao;
    } else {
      synchronized(this) {
        if(_childDao == null) {
          _childDao = new ChildDaoImpl(this);
        }
        return _childDao;
      }
    }
  }

  @Override
  public final MeasurementDao getMeasurementDao() {
    // Uses the same double-checked pattern as getChildDao.
    if (_measurementDao != null) {
      return _measurementDao;
    } else {
      synchronized(this) {
        if(_measurementDao == null) {
          _measurementDao = new MeasurementDaoImpl(this);
        }
        return _measurementDao;
      }
    }
  }
}
