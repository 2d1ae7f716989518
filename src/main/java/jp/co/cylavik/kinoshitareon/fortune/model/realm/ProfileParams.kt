/*
 * Realm model of one stored profile, with parallel fields for the user and the target* partner.
 * Every string defaults to empty, so unset fields read "" rather than null.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.RealmObject

/**
 * A registered profile: the user's own fields and the partner's (target) fields.
 */
open class ProfileParams : RealmObject() {
    /**
     * Startup saves readings against the id of the last stored profile.
     */
    var id: Int = 0
    var fullName: String = ""
    var fullNameKana: String = ""
    var lastName: String = ""
    var lastNameKana: String = ""
    var firstName: String = ""
    var firstNameKana: String = ""
    // "yyyyMMdd" and "HHmm"
    var birthday: String = ""
    var birthtime: String = ""
    /**
     * When true, the registration screen does not read birthtime.
     */
    var birthtimeUnknown: Boolean = false
    var fromPref: String = ""
    var blood: String = ""
    var gender: String = ""
    var targetFullName: String = ""
    var targetFullNameKana: String = ""
    var targetLastName: String = ""
    var targetLastNameKana: String = ""
    var targetFirstName: String = ""
    var targetFirstNameKana: String = ""
    /**
     * Empty means no partner date was stored; the registration screen then keeps its defaults.
     */
    var targetBirthday: String = ""
    var targetBirthtime: String = ""
    var targetBirthtimeUnknown: Boolean = false
    var targetFromPref: String = ""
    var targetBlood: String = ""
    var targetGender: String = ""
}
