/*
 * Keeps the app's persistent settings in one private SharedPreferences file and exposes each
 * setting as a typed property bound to its own key. init must be called with a Context before any
 * property is read or written, because every accessor dereferences the handle with !!. Getters
 * return a fixed default when the key is absent, and setters go through the androidx edit
 * extension, which applies the change asynchronously by default.
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * Each instance holds its own handle, so every separate instance needs its own init call before
 * use.
 */
class SharedPreferencesManager {

    /**
     * Stays null until init runs, so touching any property before that throws
     * NullPointerException.
     */
    private var sharedPreferences: SharedPreferences? = null
    /**
     * Renaming this opens a different, empty file, and every property would read back its default.
     */
    private val sharedPreferencesName = "jp.co.cylavik.kinoshitareon.fortune"

    fun init(context: Context) {
        // Calling init again replaces the handle; the properties keep working against whichever
        // file this name resolves to.
        sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE)
    }

    /** 1日占い生年月日  */
    var dailyFortuneBirthday: String
        get() = sharedPreferences!!.getString("dailyFortuneBirthday", "")!!
        set(dailyFortuneBirthday) = sharedPreferences!!.edit {
            // Each setter and getter pair repeats its key text, and a mismatch between the two
            // would leave the getter returning its default forever. Here an unset birthday reads
            // as an empty string.
            putString("dailyFortuneBirthday",
                dailyFortuneBirthday)
        }

    /** 旧バージョンのメニューの購入状態  */
    var oldReleasedItemcds: Int
        get() = sharedPreferences!!.getInt("oldReleasedItemcds", 0)
        set(oldReleasedItemcds) = sharedPreferences!!.edit {
            // Stored as a plain Int with default 0, so an unset value and an explicit 0 read back
            // the same.
            putInt("oldReleasedItemcds",
                oldReleasedItemcds)
        }

    /** メニュで最後に選択されたカテゴリー  */
    var shownMenuListCategory: String
        get() = sharedPreferences!!.getString("shownMenuListCategory", "null")!!
        set(shownMenuListCategory) = sharedPreferences!!.edit {
            // When unset, this returns the four-character text "null" rather than a Kotlin null.
            putString("shownMenuListCategory",
                shownMenuListCategory)
        }

    /** 起動回数  */
    var activationCount: Int
        get() = sharedPreferences!!.getInt("activationCount", 0)
        set(activationCount) = sharedPreferences!!.edit {
            // Raising the count means a read followed by a separate write. apply updates the
            // in-memory copy at once, so a later read in the same process sees the new value.
            putInt("activationCount",
                activationCount)
        }

    /** 起動回数によるレビュー表示済みかどうかの変数  */
    var activationCountReviewd: Boolean
        get() = sharedPreferences!!.getBoolean("activationCountReviewd", false)
        set(activationCountReviewd) = sharedPreferences!!.edit {
            // All Boolean flags here default to false, so a flag never written and one written as
            // false cannot be told apart.
            putBoolean("activationCountReviewd",
                activationCountReviewd)
        }

    /** TOPの案内を表示済みか判定するための変数  */
    var isFirstTopShown: Boolean
        get() = sharedPreferences!!.getBoolean("isFirstTopShown", false)
        set(isFirstShown) = sharedPreferences!!.edit { putBoolean("isFirstTopShown", isFirstShown) }

    /** プッシュ通知の内容表示のための変数  */
    var pushDescription: String
        get() = sharedPreferences!!.getString("pushDescription", "none")!!
        set(description) = sharedPreferences!!.edit { putString("pushDescription", description) }

    /** PR（広告）表示制御用の変数  */
    var showAdFlag: String
        get() = sharedPreferences!!.getString("showAdFlag", "none")!!
        set(flag) = sharedPreferences!!.edit { putString("showAdFlag", flag) }

    /** プッシュ通知のURL  */
    var pushUrl: String
        get() = sharedPreferences!!.getString("pushUrl", "none")!!
        set(url) = sharedPreferences!!.edit { putString("pushUrl", url) }

    /** レビュー済みかどうかの変数  */
    var isReviewd: Boolean
        get() = sharedPreferences!!.getBoolean("isReviewd", false)
        set(isReviewd) = sharedPreferences!!.edit { putBoolean("isReviewd", isReviewd) }

    /** ストアのバージョンと同じかどうかを記録する変数  */
    var isSameStoreVersion: String
        get() = sharedPreferences!!.getString("isSameStoreVersion", "none")!!
        set(isSameStoreVersion) = sharedPreferences!!.edit {
            // Despite the name, this is stored as a String with default "none", so it can hold
            // more than two states.
            putString("isSameStoreVersion",
                isSameStoreVersion)
        }

    /** 契約したタイミングを記録する変数。  */
    var contractDate: String
        get() = sharedPreferences!!.getString("contractDate", "")!!
        set(contractDate) = sharedPreferences!!.edit { putString("contractDate", contractDate) }

    /** ユーザがレビューしたかどうかを記録する変数。  */
    var isUserReviewd: Boolean
        get() = sharedPreferences!!.getBoolean("isUserReviewd", false)
        set(isUserReviewd) = sharedPreferences!!.edit { putBoolean("isUserReviewd", isUserReviewd) }


    /** 占い項目の購入フロー発動した数を管理する変数  */
    var billingExecutedCount: Int
        get() = sharedPreferences!!.getInt("billingExecutedCount", 0)
        set(billingExecutedCount) = sharedPreferences!!.edit {
            // The setter writes whatever Int it is given, including negative numbers, with no
            // bounds check.
            putInt("billingExecutedCount",
                billingExecutedCount)
        }

    /** 占い項目の購入が成功した履歴を管理する変数  */
    var billingSuccess: Boolean
        get() = sharedPreferences!!.getBoolean("billingSuccess", false)
        set(billingSuccess) = sharedPreferences!!.edit { putBoolean("billingSuccess", billingSuccess) }

    /**
     * When never written, this returns the eight-digit text 19700101.
     */
    var installDate: String
        get() = sharedPreferences!!.getString("installDate", "19700101")!!
        set(date) = sharedPreferences!!.edit { putString("installDate", date) }

}
