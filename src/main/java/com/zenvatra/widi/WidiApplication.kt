/*
 * Sets a static instance and initialises Realm when the process starts; appContext reads through
 * that instance.
 */
package com.zenvatra.widi

import android.app.Application
import android.content.Context

class WidiApplication : Application() {

    companion object {
        /**
         * Reading it before onCreate throws UninitializedPropertyAccessException.
         */
        lateinit var instance: WidiApplication

        val appContext: Context
            get() = instance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        io.realm.Realm.init(this)
    }
}
