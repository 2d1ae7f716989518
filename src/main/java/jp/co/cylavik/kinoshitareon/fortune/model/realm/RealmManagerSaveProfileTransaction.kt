/*
 * Saves a profile by creating a new managed ProfileParams and copying every field of the given
 * profile onto it. The copied fields cover both the user's own details and the target person's
 * details.
 */
package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

class RealmManagerSaveProfileTransaction(private val profile: ProfileParams) : Realm.Transaction {
    override fun execute(realm: Realm) {
        val data = realm.createObject(ProfileParams::class.java)
        // The id is taken from the caller, not generated here, so choosing a distinct id is the
        // caller's job.
        data.id = profile.id
        data.fullName = profile.fullName
        data.fullNameKana = profile.fullNameKana
        data.lastName = profile.lastName
        data.lastNameKana = profile.lastNameKana
        data.firstName = profile.firstName
        data.firstNameKana = profile.firstNameKana
        data.birthday = profile.birthday
        data.birthtime = profile.birthtime
        // The birthtimeUnknown flag is copied together with birthtime, so the saved pair matches
        // the source profile.
        data.birthtimeUnknown = profile.birthtimeUnknown
        data.fromPref = profile.fromPref
        data.blood = profile.blood
        data.gender = profile.gender
        // The fields from here on hold the target person's details and mirror the user's fields
        // above.
        data.targetFullName = profile.targetFullName
        data.targetFullNameKana = profile.targetFullNameKana
        data.targetLastName = profile.targetLastName
        data.targetLastNameKana = profile.targetLastNameKana
        data.targetFirstName = profile.targetFirstName
        data.targetFirstNameKana = profile.targetFirstNameKana
        data.targetBirthday = profile.targetBirthday
        data.targetBirthtime = profile.targetBirthtime
        data.targetBirthtimeUnknown = profile.targetBirthtimeUnknown
        data.targetFromPref = profile.targetFromPref
        data.targetBlood = profile.targetBlood
        data.targetGender = profile.targetGender
        realm.copyToRealm(data) // 保存
    }
}
