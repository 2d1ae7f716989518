package jp.co.cylavik.kinoshitareon.fortune.commons

/**
 * 条件が合致した場合のみ値を返す
 * 条件に合致した場合は値が返る。
 * 合致しなかった場合、nullが返る。
 * @param other: 値
 * @return 値 or null
 */
infix fun <T> Boolean.then(other: T): T? = if (this) other else null
