/*
 * True while categoryTitleViewTags has no entry at index tag. For example, tag 3 with three
 * entries gives true.
 */
package jp.co.cylavik.kinoshitareon.fortune.activity

class TopCategoryWaitCondition(
    private val activity: TopActivity,
    private val tag: Int
) : () -> Boolean {
    override fun invoke(): Boolean {
        return activity.categoryTitleViewTags.size < tag + 1
    }
}
