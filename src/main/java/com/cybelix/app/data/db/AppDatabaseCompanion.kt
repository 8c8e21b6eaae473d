/*
 * Builds the Room database from the application context, with no migrations or callbacks added to
 * the builder.
 */
package com.cybelix.app.data.db

import android.content.Context
import androidx.room.Room

/** Reached as `AppDatabase.Companion`; builds the app's one Room database. */
class AppDatabaseCompanion {
    fun build(context: Context): AppDatabase =
        Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, AppDatabase.NAME).build()
}
