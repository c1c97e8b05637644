package com.pellenix.pda.mindyunscanning

import android.app.Application

/**
 * Keeps the running Application in a static field on creation; instance() returns it, failing if
 * accessed earlier.
 */
open class PelleNixApp : Application() {

    override fun onCreate() {
        super.onCreate()
        instanceSingle = this
    }

    companion object {
        private var instanceSingle: PelleNixApp? =null

        @Synchronized fun instance(): PelleNixApp {
            return instanceSingle!!
        }
    }
}
