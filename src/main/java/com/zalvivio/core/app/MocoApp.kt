/*
 * Keeps the application object in its companion as a process-wide context during onCreate, then
 * passes it to the overridable initiate hook.
 */
package com.zalvivio.core.app

import android.app.Application
import android.content.Context
import android.util.Log

open class MocoApp : Application() {


    companion object {

        private lateinit var mAppContext: Context


        private fun setAppContext(con: Context) {
            mAppContext = con
        }

        /**
         * Reading this before onCreate has run throws UninitializedPropertyAccessException, since
         * mAppContext is lateinit.
         */
        val appContext: Context
            get() {
                return mAppContext
            }
    }

    override fun onCreate() {
        super.onCreate()

        setAppContext(this)

        initiate(mAppContext)

    }

    /**
     * The base version only logs the method name at index 5 of the current thread's stack trace.
     */
    open fun initiate(context: Context) {


        Log.i(
            MocoApp::class.java.getName(),
            Thread.currentThread().stackTrace[5].getMethodName() + " called"
        )
    }
}
