package com.cybelix.app.data.db;

import B.c0_2;

import L1.c_2;
import L1.h_2;

import android.content.Context;

import androidx.room.i_2;
import androidx.room.r_2;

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
  // volatile so the unlocked first check in the getter sees a fully built DAO.
  private volatile ChildDao _childDao;

  private volatile MeasurementDao _measurementDao;

  // Accessors for the open-helper delegate, which lives outside this class
  public static List getCallbacksThird(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCallbacks(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static List getCallbacksSecond(AppDatabase_Impl impl) {
    return impl.mCallbacks;
  }

  public static void setDatabase(AppDatabase_Impl impl, c_2 db) {
    impl.mDatabase = db;
  }

  @Override
  public final K1.b_2 e(final i_2 config) {
    final c0_2 _openCallback = new c0_2(config, new AppDatabaseOpenDelegate(this));
    final Context context = config.a;
    return new h_2(context, config.b, _openCallback);
  }

  @Override
  public final r_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
    // Invalidation tracks only the children and measurements tables; there are no shadow tables or
    // views.
    return new r_2(this, _shadowTablesMap, _viewTables, "children","measurements");
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> m() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
    // Neither DAO uses type converters, hence the empty lists.
    _typeConvertersMap.put(ChildDao.class, Collections.emptyList());
    _typeConvertersMap.put(MeasurementDao.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final Set l() {
    // No auto-migrations: the spec set and the migration list are both empty.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final List f(final Map autoMigrationSpecs) {
    return new ArrayList<>();
  }

  @Override
  public final ChildDao getChildDao() {
    // Double-checked locking: the fast path skips the lock, and the second check inside it stops
    // two threads from each creating a DAO.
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
