/*
 * Runs successAction after delayTime ms in a GlobalScope coroutine, so it runs off the main thread
 * and is not tied to any lifecycle.
 */
package jp.co.cylavik.kinoshitareon.fortune.commons

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 指定したミリ秒後に処理を実行
 * @param delayTime: 待ち時間(millisec)
 * @param successAction: 処理
 */
fun delayAction(delayTime: Int, successAction: () -> Unit){
    GlobalScope.launch {
        val job = launch { delay(delayTime.toLong()) }
        job.join()
        successAction()
    }
}
