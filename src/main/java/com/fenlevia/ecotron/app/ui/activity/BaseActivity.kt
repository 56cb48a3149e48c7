/*
 * Base for screens, which must split view and listener setup from the LiveData observation they
 * follow.
 */
package com.fenlevia.ecotron.app.ui.activity

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

    /** Binds the views and their listeners. */
    abstract fun initUI()

    /** Starts observing the LiveData that the screen follows. */
    abstract fun observe()
}
