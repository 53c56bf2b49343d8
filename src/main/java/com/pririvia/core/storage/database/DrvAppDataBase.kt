/*
 * Declares a Room database with four abstract DAO accessors, whose implementations Room generates.
 */
package com.pririvia.core.storage.database

import androidx.room.RoomDatabase
import unnamed.ImageStateDao
import unnamed.PingEventDao
import unnamed.PingLocEventDao
import unnamed.SessionFileStore

abstract class DrvAppDataBase : RoomDatabase() {
    abstract fun pingEventDao(): PingEventDao

    abstract fun pingLocEventDao(): PingLocEventDao

    abstract fun imageStateDao(): ImageStateDao

    abstract fun fileMetaDataDao(): SessionFileStore
}
