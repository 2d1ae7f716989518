/*
 * Builds a ProfileParams record from the registration screen's widgets and the activity's date and
 * time strings, then saves it through the activity's realmManager. The user's own fields are
 * always read, while the target fields are read only when the activity reports target input. After
 * the save, the selected data's beforeViewName decides the next step: go on to PreResultActivity,
 * go on to AdditionalUpdateActivity, or otherwise build the daily result for the new profile with
 * CommonMethods.saveResult. The progress bar's visibility gates the save and everything after it.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import io.realm.RealmResults
import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.commons.then
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams
import kotlin.jvm.internal.Ref

/**
 * Runs as the OK callback of RegisterClickListener's confirmation dialog, reaching the activity
 * through that listener.
 */
class SaveProfileAction(val clickListener: RegisterClickListener): () -> Unit {

    override fun invoke() {
        var profile = clickListener.activity.realmManager.getProfile()
        val profileParams = ProfileParams()

        // The id is the stored profile count plus one, so with 3 stored profiles the new record
        // gets id 4.
        profileParams.id = profile.size + 1
        val fullNameEditText = clickListener.activity.findViewById<EditText>(R.id.fullName)
        profileParams.fullName                   = fullNameEditText.text.toString()
        val fullNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.fullNameKana)
        profileParams.fullNameKana               = fullNameKanaEditText.text.toString()
        val lastNameEditText = clickListener.activity.findViewById<EditText>(R.id.lastName)
        profileParams.lastName                   = lastNameEditText.text.toString()
        val firstNameEditText = clickListener.activity.findViewById<EditText>(R.id.firstName)
        profileParams.firstName                  = firstNameEditText.text.toString()
        val lastNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.lastNameKana)
        profileParams.lastNameKana               = lastNameKanaEditText.text.toString()
        val firstNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.firstNameKana)
        profileParams.firstNameKana              = firstNameKanaEditText.text.toString()
        // Birthday is stored as concatenated digits, e.g. "1990" + "04" + "07" gives "19900407",
        // which relies on the padding done in PositiveDateListener.
        profileParams.birthday                   = clickListener.activity.pYear + clickListener.activity.pMonth + clickListener.activity.pDay
        // Hour and minute strings are joined with no separator, so "09" and "30" give "0930".
        profileParams.birthtime                  = clickListener.activity.pHour + clickListener.activity.pMin
        val birthtime = clickListener.activity.findViewById<TextView>(R.id.birthtime)
        // An unknown birth time is detected from the label text 不明 rather than from pHour and
        // pMin; otherwise birthtimeUnknown keeps its default.
        if (birthtime.text == "不明") {
            profileParams.birthtimeUnknown       = true
        }
        val fromPrefSpinner = clickListener.activity.findViewById<RegisterSpinner>(R.id.fromPref)
        profileParams.fromPref                   = fromPrefSpinner.selectedItem.toString()
        val bloodSpinner = clickListener.activity.findViewById<RegisterSpinner>(R.id.blood)
        profileParams.blood                      = bloodSpinner.selectedItem.toString()
        val genderMRadioButton = clickListener.activity.findViewById<RadioButton>(R.id.genderM)
        // Gender is 男性 when genderM is checked; when then yields null, the elvis operator falls
        // back to 女性.
        profileParams.gender                     = genderMRadioButton.isChecked.then("男性") ?: "女性"
        // When no target input is reported, every target field keeps the default that
        // ProfileParams gives it.
        if (clickListener.activity.isInputedTargetProfile()) {
            val targetFullNameEditText = clickListener.activity.findViewById<EditText>(R.id.targetFullName)
            profileParams.targetFullName               = targetFullNameEditText.text.toString()
            val targetFullNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.targetFullNameKana)
            profileParams.targetFullNameKana           = targetFullNameKanaEditText.text.toString()
            val targetLastNameEditText = clickListener.activity.findViewById<EditText>(R.id.targetLastName)
            profileParams.targetLastName               = targetLastNameEditText.text.toString()
            val targetFirstNameEditText = clickListener.activity.findViewById<EditText>(R.id.targetFirstName)
            profileParams.targetFirstName              = targetFirstNameEditText.text.toString()
            val targetLastNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.targetLastNameKana)
            profileParams.targetLastNameKana           = targetLastNameKanaEditText.text.toString()
            val targetFirstNameKanaEditText = clickListener.activity.findViewById<EditText>(R.id.targetFirstNameKana)
            profileParams.targetFirstNameKana          = targetFirstNameKanaEditText.text.toString()
            // Target dates and times use the same concatenated layout as the user's own, built
            // from the t-prefixed strings.
            profileParams.targetBirthday               = clickListener.activity.tYear + clickListener.activity.tMonth + clickListener.activity.tDay
            profileParams.targetBirthtime              = clickListener.activity.tHour + clickListener.activity.tMin
            val targetBirthtime = clickListener.activity.findViewById<TextView>(R.id.targetBirthtime)
            if (targetBirthtime.text == "不明") {
                profileParams.targetBirthtimeUnknown   = true
            }
            val targetFromPrefSpinner = clickListener.activity.findViewById<RegisterSpinner>(R.id.targetFromPref)
            profileParams.targetFromPref               = targetFromPrefSpinner.selectedItem.toString()
            val targetBloodSpinner = clickListener.activity.findViewById<RegisterSpinner>(R.id.targetBlood)
            profileParams.targetBlood                  = targetBloodSpinner.selectedItem.toString()
            val targetGenderMRadioButton = clickListener.activity.findViewById<RadioButton>(R.id.targetGenderM)
            profileParams.targetGender                 = targetGenderMRadioButton.isChecked.then("男性") ?: "女性"
        }

        val progressBar = clickListener.activity.findViewById<ProgressBar>(R.id.progressBar)
        // The visible progress bar acts as a guard so a repeated confirm does not save, navigate
        // or fetch results twice.
        if (progressBar.visibility != View.VISIBLE) {
            progressBar.visibility = View.VISIBLE
            // プロフィールを保存
            clickListener.activity.realmManager.saveProfile(profileParams)
            // beforeViewName is matched by substring, and PreResult is tested before
            // AdditionalUpdate, so a name containing both goes to PreResultActivity.
            val selectedData = clickListener.activity.realmManager.getSelectedData()
            if (selectedData.beforeViewName.contains("PreResult")) {
                clickListener.activity.presentNextActivity(clickListener.activity, Intent(clickListener.activity, PreResultActivity::class.java), false, "right")
            } else if (selectedData.beforeViewName.contains("AdditionalUpdate")) {
                clickListener.activity.presentNextActivity(clickListener.activity, Intent(clickListener.activity, AdditionalUpdateActivity::class.java), false, "right")
            } else {
                // 占い結果を作成
                profile = clickListener.activity.realmManager.getProfile()
                // Contents info is fetched for the key pair LEO and free001 and passed to
                // saveResult as the daily contents.
                val dailyContentsInfo = clickListener.activity.realmManager.getContentsInfo("LEO", "free001")
                // saveResult receives the realm manager, the contents info, the new profile's id,
                // a SlideDailyResultSaver holding this action and the profile list wrapped in a
                // Ref.ObjectRef, and a lambda that reports a connection error through the activity
                // with NoOpCallback. last()!! throws if the list is empty.
                CommonMethods.saveResult(clickListener.activity.realmManager, dailyContentsInfo, profile.last()!!.id, SlideDailyResultSaver(this, Ref.ObjectRef<RealmResults<ProfileParams>>().apply { element = profile }), { clickListener.activity.connectionError(clickListener.activity, NoOpCallback) })
            }
        }
    }

}
