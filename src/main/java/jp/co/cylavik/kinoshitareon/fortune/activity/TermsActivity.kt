/*
 * Shows the activity_terms screen, passes its progress bar to the inherited initialize and
 * finishes when the back button is pressed.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar

import jp.co.cylavik.kinoshitareon.fortune.R

class TermsActivity: CustomActivity() {

    /**
     * Called when the activity is starting.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously,
     * bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be in place before the lookups below; without it the back button lookup
        // yields null and setOnClickListener throws.
        setContentView(R.layout.activity_terms)

        // Progress-bar for initializing this activity.
        val bar = findViewById<ProgressBar>(R.id.progressBar)
        // Initialize this activity.
        initialize(bar)


        // Back button.
        findViewById<Button>(R.id.backButton).setOnClickListener {
            // finish closes only this screen; the activity below it in the task comes back into
            // view.
            finish()
        }
    }
}
