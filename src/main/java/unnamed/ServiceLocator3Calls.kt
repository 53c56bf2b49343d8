package unnamed

import android.content.Context
import com.google.gson.Gson
import com.pririvia.core.storage.database.DrvAppDataBase
import com.pririvia.intsdk.utils.BackgroundStateObserver

// The getter-call form of ServiceLocator3's services, for Kotlin callers that read the holder as
// a Java class (ServiceLocator3.getStorageManager()); each returns the holder's own property.

fun ServiceLocator3.getInstance(): ServiceLocator3 = this

fun ServiceLocator3.getAppContext(): Context = appContext

fun ServiceLocator3.getStorageManager(): KeyValueStorage = storageManager

fun ServiceLocator3.getGson(): Gson = gson

fun ServiceLocator3.getAppDataBase(): DrvAppDataBase = appDataBase

fun ServiceLocator3.getConfigController(): ConfigManager = configController

fun ServiceLocator3.getApplicationApi(): SdkListener = applicationApi

fun ServiceLocator3.getBackgroundStateObserver(): BackgroundStateObserver = backgroundStateObserver
