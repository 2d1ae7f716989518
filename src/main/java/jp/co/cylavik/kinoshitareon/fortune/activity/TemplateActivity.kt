/*
 * Sets the activity_menu_list layout and passes its progress bar to the inherited initialize; it
 * adds nothing else to CustomActivity.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R

class TemplateActivity: CustomActivity() {

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously,
     * bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must come before findViewById so that the progress bar lookup finds a
        // view.
        setContentView(R.layout.activity_menu_list)

        // Progress-bar for initializing this activity.
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        // Initialize this activity.
        initialize(bar)
    }
}
