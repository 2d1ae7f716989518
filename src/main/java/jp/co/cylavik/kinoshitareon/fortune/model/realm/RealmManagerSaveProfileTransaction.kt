package jp.co.cylavik.kinoshitareon.fortune.model.realm

import io.realm.Realm

/**
 * Copies field by field from the given profile into a newly created managed object.
 */
class RealmManagerSaveProfileTransaction(private val profile: ProfileParams) : Realm.Transaction {
    override fun execute(realm: Realm) {
        // The id is copied as given and is not generated here.
        val data = realm.createObject(ProfileParams::class.java)
        data.id = profile.id
        data.fullName = profile.fullName
        // The name parts are set through setters, unlike the other fields.
        data.setLastName(profile.lastName)
        data.setLastNameKana(profile.lastNameKana)
        data.setFirstName(profile.firstName)
        data.setFirstNameKana(profile.firstNameKana)
        data.birthday = profile.birthday
        data.birthtime = profile.birthtime
        data.birthtimeUnknown = profile.birthtimeUnknown
        data.fromPref = profile.fromPref
        data.gender = profile.gender
        data.targetFullName = profile.targetFullName
        // The target person's fields mirror the user's own fields, in the same order.
        data.setTargetLastName(profile.targetLastName)
        data.setTargetLastNameKana(profile.targetLastNameKana)
        data.setTargetFirstName(profile.targetFirstName)
        data.setTargetFirstNameKana(profile.targetFirstNameKana)
        data.targetBirthday = profile.targetBirthday
        data.targetBirthtime = profile.targetBirthtime
        data.targetBirthtimeUnknown = profile.targetBirthtimeUnknown
        data.targetFromPref = profile.targetFromPref
        data.targetGender = profile.targetGender
        realm.copyToRealm(data) // 保存
    }
}
