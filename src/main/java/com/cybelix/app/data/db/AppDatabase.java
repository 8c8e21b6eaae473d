/*
 * Declares the Room database for the app, with one accessor each for the child and measurement
 * DAOs, plus the file name and a shared companion instance.
 */
package com.cybelix.app.data.db;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public static final String NAME = "growth_tracker.db";

    public static final AppDatabaseCompanion Companion = new AppDatabaseCompanion();

    public abstract com.cybelix.app.data.dao.ChildDao getChildDao();

    public abstract com.cybelix.app.data.dao.MeasurementDao getMeasurementDao();
}
