/*
 * Shows the activity_specified_commerce screen, passes its progress bar to the inherited
 * initialize and closes the screen when the back button is pressed.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R

/**
 * Activity class of SpecifiedCommerceActivity.
 */
class SpecifiedCommerceActivity: CustomActivity() {

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously,
     * bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_specified_commerce)

        // Progress-bar for initializing this activity.
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        // Initialize this activity.
        initialize(bar)

        // Back button.
        findViewById<Button>(R.id.backButton).setOnClickListener {
            // finish closes only this screen, so the user lands on the activity below it in the
            // task.
            finish()
        }
    }
}
