/*
 * Defines the Room database for the message and h5app tables at schema version 3 and hands out one
 * shared instance of it. getInstance builds that instance lazily under double-checked locking.
 * buildDatabase registers both migrations, so on first open a version 1 file is upgraded from 1 to
 * 2 and then from 2 to 3, in that order. Calendar fields in both entities are stored through
 * Converters.
 */
package com.sw.sma.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [MessageEntity::class, H5AppEntity::class], version = 3, exportSchema = false)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {

    abstract fun messageDao(): MessageDao
    abstract fun h5AppDao(): H5AppDao

    companion object {

        /**
         * Changing this name makes Room open a new, empty file instead of migrating the existing
         * one.
         */
        private var DATABASE_NAME = "swm_msg.db"

        /**
         * Volatile, so a thread that finds this non-null outside the lock sees a fully built
         * instance.
         */
        @Volatile
        private var sInstance: AppDatabase? = null

        /**
         * The column types and NOT NULL flags here must match what Room expects from H5AppEntity,
         * or schema validation fails when the database opens.
         */
        val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `h5app`" +
                            "(`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`appId` TEXT, " +
                            "`name` TEXT, " +
                            "`bizType` TEXT, " +
                            "`bizTypeName` TEXT, " +
                            "`bizTypeIndex` TEXT, " +
                            "`firstBizType` TEXT, " +
                            "`firstBizTypeName` TEXT, " +
                            "`firstBizTypeIndex` TEXT, " +
                            "`describe` TEXT, " +
                            "`icon` TEXT, " +
                            "`url` TEXT, " +
                            "`isH5` INTEGER NOT NULL, " +
                            "`version` TEXT, " +
                            "`createTime` INTEGER, " +
                            "`updateTime` INTEGER, " +
                            "`receiptTime` INTEGER)"
                )
            }
        }

        /**
         * Drops the index named message_mgsId and creates index_message_msgId, the name Room
         * derives for MessageEntity's unique msgId index. The CREATE fails if existing rows share
         * a msgId.
         */
        val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "DROP INDEX IF EXISTS message_mgsId"
                )
                database.execSQL(
                    "CREATE UNIQUE INDEX index_message_msgId " +
                            "ON message(msgId)"
                )
            }
        }

        /**
         * Only the context from the first call is used; later callers get the same instance
         * whatever context they pass.
         */
        fun getInstance(context: Context): AppDatabase {
            if (sInstance == null) {
                synchronized(this) {
                    if (sInstance == null) {
                        sInstance = buildDatabase(context)
                    }
                }
            }
            return sInstance!!
        }

        private fun buildDatabase(appContext: Context): AppDatabase {
            return Room.databaseBuilder(appContext, AppDatabase::class.java, DATABASE_NAME)
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                .build()
        }
    }
}
