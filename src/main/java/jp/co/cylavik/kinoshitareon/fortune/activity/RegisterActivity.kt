package jp.co.cylavik.kinoshitareon.fortune.activity

import android.os.Bundle
import android.widget.EditText

import jp.co.cylavik.kinoshitareon.fortune.R
import jp.co.cylavik.kinoshitareon.fortune.commons.CommonMethods
import jp.co.cylavik.kinoshitareon.fortune.model.realm.ProfileParams

import kotlinx.android.synthetic.main.activity_register.*

/**
 * プロフィール登録画面
 * 生年月日・出生時刻はピッカーが数字の文字列（年4桁、月日時分2桁）で読み書きする。
 */
class RegisterActivity : CustomActivity() {

    // 自分の生年月日・出生時刻
    var pYear = "1980"
    // These defaults stay in place when no profile is stored or when a stored value is empty or
    // marked unknown, e.g. 1980, 01, 01, 12:00.
    var pMonth = "01"
    var pDay = "01"
    var pHour = "12"
    var pMin = "00"
    // 相手の生年月日・出生時刻
    var tYear = "1980"
    var tMonth = "01"
    var tDay = "01"
    var tHour = "12"
    var tMin = "00"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initialize(progressBar)

        // タッチでキーボードを閉じる
        registerScrollView.setTargetActivity(this)
        for (spinner in listOf(fromPref, blood, targetFromPref, targetBlood)) spinner.setTargetSpinnerActivity(this)

        // 生年月日・出生時刻のピッカー
        val hideKeyboardAction = HideKeyboardAction(this)
        // The four fields use four different listener classes but share one HideKeyboardAction.
        // Each gets its own text setter, and showProfile also calls these setters directly.
        birthday.setOnClickListener(OpenDatePickerListener(this, hideKeyboardAction, BirthdayTextSetter(this)))
        birthtime.setOnClickListener(TimeFieldClickListener(this, hideKeyboardAction, BirthtimeTextSetter(this)))
        targetBirthday.setOnClickListener(DateFieldClickListener(this, hideKeyboardAction, TargetBirthdayTextSetter(this)))
        targetBirthtime.setOnClickListener(TimePickerClickListener(this, hideKeyboardAction, TargetBirthtimeTextSetter(this)))

        registerButton.setOnClickListener(RegisterClickListener(this))

        // 登録済みのプロフィールを表示（変更して登録し直せる）
        val profileDatas = realmManager.getProfile()
        // The listeners are set before this, so a prefilled form is immediately editable; only the
        // last profile is shown.
        if (profileDatas.size > 0) showProfile(profileDatas.last()!!)
    }

    /**
     * 入力チェック
     * @return 問題なければ"success"、それ以外は表示するメッセージ
     */
    fun validateProfile(): String {
        // The checks run in order and return at the first failure, so only one message is shown at
        // a time. Only the empty string fails, so a field that holds only spaces passes.
        if (fullName.text.toString() == "") return "お名前を入力してください。"
        if (birthday.text.toString() == "") return "生年月日を入力してください。"
        // The partner's name and date are checked only when some partner field is entered.
        if (isInputedTargetProfile()) {
            if (targetFullName.text.toString() == "") return "お相手のお名前を入力してください。"
            if (targetBirthday.text.toString() == "") return "お相手の生年月日を入力してください。"
        }
        return "success"
    }

    // 相手のプロフィールが一つでも入力されているか
    fun isInputedTargetProfile(): Boolean {
        // Only the exact text "不明" counts as a blank partner time, so a partner time field with
        // empty text counts as entered.
        return targetFullName.text.toString() != ""
                || targetBirthday.text.toString() != ""
                || targetBirthtime.text.toString() != "不明"
    }

    private fun showProfile(profileParams: ProfileParams) {
        // Twelve fixed pairs of a text field and its stored value, both the user's and the
        // partner's, filled in one loop.
        val names = listOf<Pair<EditText, String>>(
                fullName to profileParams.fullName, fullNameKana to profileParams.fullNameKana,
                lastName to profileParams.lastName, firstName to profileParams.firstName,
                lastNameKana to profileParams.lastNameKana, firstNameKana to profileParams.firstNameKana,
                targetFullName to profileParams.targetFullName, targetFullNameKana to profileParams.targetFullNameKana,
                targetLastName to profileParams.targetLastName, targetFirstName to profileParams.targetFirstName,
                targetLastNameKana to profileParams.targetLastNameKana, targetFirstNameKana to profileParams.targetFirstNameKana)
        for ((editText, value) in names) editText.setText(value)

        // 誕生日は"yyyyMMdd"、出生時刻は"HHmm"
        pYear = profileParams.birthday.substring(0, 4)
        pMonth = profileParams.birthday.substring(4, 6)
        pDay = profileParams.birthday.substring(6, 8)
        // Builds the shown text from the parts, e.g. "19800101" gives "1980年01月01日". A stored
        // birthday shorter than 8 characters makes substring throw.
        BirthdayTextSetter(this)(pYear + "年" + pMonth + "月" + pDay + "日")
        // When the time is unknown, pHour and pMin keep their defaults and the time text is not
        // set here.
        if (!profileParams.birthtimeUnknown) {
            pHour = profileParams.birthtime.substring(0, 2)
            pMin = profileParams.birthtime.substring(2, 4)
            BirthtimeTextSetter(this)(pHour + "時" + pMin + "分")
        }
        // An empty partner birthday leaves tYear, tMonth and tDay at their defaults.
        if (profileParams.targetBirthday != "") {
            tYear = profileParams.targetBirthday.substring(0, 4)
            tMonth = profileParams.targetBirthday.substring(4, 6)
            tDay = profileParams.targetBirthday.substring(6, 8)
            TargetBirthdayTextSetter(this)(tYear + "年" + tMonth + "月" + tDay + "日")
        }
        // This is guarded by CommonMethods.isInputtedTargetProfile rather than by an emptiness
        // check, so targetBirthtime needs at least 4 characters whenever that check passes and the
        // time is not unknown.
        if (CommonMethods.isInputtedTargetProfile(profileParams) && !profileParams.targetBirthtimeUnknown) {
            tHour = profileParams.targetBirthtime.substring(0, 2)
            tMin = profileParams.targetBirthtime.substring(2, 4)
            TargetBirthtimeTextSetter(this)(tHour + "時" + tMin + "分")
        }

        val prefectures = resources.getStringArray(R.array.prefectures)
        val bloodTypes = resources.getStringArray(R.array.bloodTypes)
        // indexOf gives -1 for a value that is not in the array, and maxOf turns that into 0, so
        // an empty or unknown prefecture or blood type selects the first entry.
        fromPref.setSelection(maxOf(prefectures.indexOf(profileParams.fromPref), 0))
        blood.setSelection(maxOf(bloodTypes.indexOf(profileParams.blood), 0))
        targetFromPref.setSelection(maxOf(prefectures.indexOf(profileParams.targetFromPref), 0))
        targetBlood.setSelection(maxOf(bloodTypes.indexOf(profileParams.targetBlood), 0))
        // Any gender other than exactly "男性", including an empty one, checks the female button, so
        // exactly one button of each pair ends up checked.
        genderM.isChecked = profileParams.gender == "男性"
        genderF.isChecked = profileParams.gender != "男性"
        targetGenderM.isChecked = profileParams.targetGender == "男性"
        targetGenderF.isChecked = profileParams.targetGender != "男性"
    }
}
