/*
 * Tells Room's open helper how to create and drop the two tables and what to run when the database
 * file is created or opened. Room calls createAllTables and then onCreate for a new file,
 * dropAllTables on a destructive migration, and onOpen on each open. Each hook forwards to the
 * database's registered callbacks, if any.
 */
package com.cybelix.app.data.db;

import androidx.annotation.NonNull;
import androidx.room.RoomDatabase;
import androidx.room.RoomMasterTable;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/**
 * Creates, drops and opens the schema of AppDatabase (version 1): the `children` and
 * `measurements` tables.
 */
final class AppDatabaseOpenDelegate extends RoomOpenHelper.Delegate {
  /**
   * Written into Room's master table at creation; RoomOpenHelper compares the stored value with
   * this one when it opens an existing file.
   */
  static final String IDENTITY_HASH = "cybelix-growth-schema-1";

  private final AppDatabase_Impl database;

  AppDatabaseOpenDelegate(AppDatabase_Impl database) {
    super(1);
    this.database = database;
  }

  @Override
  public void createAllTables(@NonNull SupportSQLiteDatabase db) {
    // Columns match the DAOs' SQL: booleans, epoch days and timestamps as INTEGER, optional values
    // as nullable REAL. Both tables key on id, which INSERT OR REPLACE matches on;
    // measurements.childId has no foreign key, so nothing cascades.
    db.execSQL("CREATE TABLE IF NOT EXISTS `children` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, "
        + "`sex` TEXT NOT NULL, `birthDateEpochDay` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, "
        + "`deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    db.execSQL("CREATE TABLE IF NOT EXISTS `measurements` (`id` TEXT NOT NULL, `childId` TEXT NOT NULL, "
        + "`dateEpochDay` INTEGER NOT NULL, `weightKg` REAL, `heightCm` REAL, `headCircumferenceCm` REAL, "
        + "`note` TEXT, `updatedAt` INTEGER NOT NULL, `deleted` INTEGER NOT NULL, PRIMARY KEY(`id`))");
    db.execSQL(RoomMasterTable.CREATE_QUERY);
    db.execSQL("INSERT OR REPLACE INTO " + RoomMasterTable.TABLE_NAME + " (id, identity_hash) VALUES (42, ?)",
        new Object[] {IDENTITY_HASH});
  }

  @Override
  public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
    // Callbacks hear of the destructive migration only after both tables are gone.
    db.execSQL("DROP TABLE IF EXISTS `children`");
    db.execSQL("DROP TABLE IF EXISTS `measurements`");
    final List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacks(database);
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onDestructiveMigration(db);
      }
    }
  }

  @Override
  public void onCreate(@NonNull SupportSQLiteDatabase db) {
    final List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacks(database);
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onCreate(db);
      }
    }
  }

  @Override
  public void onOpen(@NonNull SupportSQLiteDatabase db) {
    // The database and its invalidation tracker are set up before any callback runs, so the DAOs'
    // flows learn of writes to the tables they observe.
    AppDatabase_Impl.setDatabase(database, db);
    AppDatabase_Impl.initInvalidationTracker(database, db);
    final List<? extends RoomDatabase.Callback> callbacks = AppDatabase_Impl.getCallbacks(database);
    if (callbacks != null) {
      for (RoomDatabase.Callback callback : callbacks) {
        callback.onOpen(db);
      }
    }
  }

  @NonNull
  @Override
  public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
    return new RoomOpenHelper.ValidationResult(true, null);
  }
}
