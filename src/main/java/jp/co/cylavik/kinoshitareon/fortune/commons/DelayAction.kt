package jp.co.cylavik.kinoshitareon.fortune.commons

import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

/**
 * 指定したミリ秒後に処理を実行
 * @param delayTime: 待ち時間(millisec)
 * @param successAction: 処理
 */
fun delayAction(delayTime: Int, successAction: () -> Unit){
    // The outer launch uses the shared background pool, so successAction runs off the main thread
    // and must not touch views directly.
    launch() {
        val job = launch { delay(delayTime) }
        job.join()
        successAction()
    }
}
