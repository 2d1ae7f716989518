/*
 * Holds two fixed lookup tables that turn the same eighteen profile keys, nine for the user and
 * nine TARGET_ ones for the partner, into form field names. A field's name is found by looking its
 * profile key up in whichever map matches the request being built.
 */
package jp.co.cylavik.kinoshitareon.fortune

/**
 * 鑑定APIにpostするプロフィールの項目名
 * rensaKeys: the fortune API's result request; concourseKeys: the concourse sub-menu request.
 * Each maps a profile key to the form field name it is posted under.
 */
class ProfileKeys {
    /**
     * Own keys map to plain snake_case names, and each TARGET_ key maps to the same name with a
     * "target_" prefix, e.g. BIRTHDAY → birthday and TARGET_BIRTHDAY → target_birthday.
     */
    val rensaKeys = mapOf(
            "FULLNAME" to "name",
            "LASTNAME" to "last_name",
            "FIRSTNAME" to "first_name",
            "LASTNAMEKANA" to "last_name_kana",
            "FIRSTNAMEKANA" to "first_name_kana",
            "BIRTHDAY" to "birthday",
            "BIRTHTIME" to "birthtime",
            "FROMPREF" to "pref",
            "GENDER" to "gender",
            "TARGET_FULLNAME" to "target_name",
            "TARGET_LASTNAME" to "target_last_name",
            "TARGET_FIRSTNAME" to "target_first_name",
            "TARGET_LASTNAMEKANA" to "target_last_name_kana",
            "TARGET_FIRSTNAMEKANA" to "target_first_name_kana",
            "TARGET_BIRTHDAY" to "target_birthday",
            "TARGET_BIRTHTIME" to "target_birthtime",
            "TARGET_FROMPREF" to "target_pref",
            "TARGET_GENDER" to "target_gender"
    )

    /**
     * Here the two people are told apart by a trailing 1 or 2 instead of a prefix, and family and
     * given names become sei and mei, e.g. LASTNAME → sei1 and TARGET_LASTNAME → sei2; both maps
     * share one key set.
     */
    val concourseKeys = mapOf(
            "FULLNAME" to "name1",
            "LASTNAME" to "sei1",
            "FIRSTNAME" to "mei1",
            "LASTNAMEKANA" to "seiKana1",
            "FIRSTNAMEKANA" to "meiKana1",
            "BIRTHDAY" to "birthday1",
            "BIRTHTIME" to "birthtime1",
            "FROMPREF" to "pref1",
            "GENDER" to "gender1",
            "TARGET_FULLNAME" to "name2",
            "TARGET_LASTNAME" to "sei2",
            "TARGET_FIRSTNAME" to "mei2",
            "TARGET_LASTNAMEKANA" to "seiKana2",
            "TARGET_FIRSTNAMEKANA" to "meiKana2",
            "TARGET_BIRTHDAY" to "birthday2",
            "TARGET_BIRTHTIME" to "birthtime2",
            "TARGET_FROMPREF" to "pref2",
            "TARGET_GENDER" to "gender2"
    )
}
