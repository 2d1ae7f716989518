/*
 * Holds app-wide settings and helpers for a fortune-telling app: identifiers, debug switches,
 * server endpoints, user-facing message texts and menu item codes. Everything sits in the
 * companion object of an abstract class, so callers read it as Prefix.name without creating an
 * instance. The API URL builders all start from fortuneApiUrl(), which picks a domain from
 * forDebug. Each builder then appends segment(), an app code and a fixed path. The Boolean.then
 * extension declared here is what turns forDebug into a domain choice or a query flag.
 * appraisalBirthdayValue and displaySize are mutable and shared across the whole process.
 */
package jp.co.cylavik.kinoshitareon.fortune

import android.graphics.Point

abstract class Prefix {
    companion object {
        const val appCode = "LEO"
        const val appType = 1

        /**
         * forDebug sets both the domain chosen by fortuneApiUrl() and the isTest value sent by
         * newAppInfoGeneratorUrl(). Because it is a const false, both always take their production
         * branch.
         */
        const val forDebug = false

        // デバッグ用フラグ(基本はfalse)
        const val skipMonthlyContractStatusCheck = false
        const val skipPurchase = false
        const val skipReleasedCheck = false               // デバッグ用メニュー公開チェックスキップ

        const val appName = "木下レオン"
        const val projectName = "KinoshitaReonFortune"
        const val developmentDomain = "api-test-new.appvendor.example"
        const val productionDomain = "app-api.appvendor.example"
        fun resultApiAuthId(): String {
            return "getsugaku"
        }
        fun resultApiAuthPassword(): String {
            return "YOUR_API_PASSWORD"
        }
        fun fortuneApiUrl(): String {
            val api = forDebug.then(developmentDomain) ?: productionDomain
            return "https://${api}"
        }
        const val fortuneApiAuthId = "getsugaku"
        const val fortuneApiAuthPassword = "YOUR_API_PASSWORD"
        fun segment(): String {
            return "getsugaku"
        }
        /**
         * Each of the next four builders uses the same shape: base URL, segment(), the caller's
         * app code, an optional item code, then a fixed endpoint name. For example,
         * contentsInfoUrl(appCode) yields base/segment/LEO/contents_info, and resultUrl with item
         * code free001 yields base/segment/LEO/free001/result.
         */
        fun contentsInfoUrl(appCode: String) = "${fortuneApiUrl()}/${segment()}/${appCode}/contents_info"
        fun preResultUrl(appCode: String, itemcd: String) = "${fortuneApiUrl()}/${segment()}/${appCode}/${itemcd}/preresult"
        fun lastUpdateUrl(appCode: String) = "${fortuneApiUrl()}/${segment()}/${appCode}/last_update"
        fun resultUrl(appCode: String, itemcd: String) = "${fortuneApiUrl()}/${segment()}/${appCode}/${itemcd}/result"
        /**
         * The ad number is inserted as is, with no padding. For example, 3 produces a page named
         * ad3.html inside the folder named after projectName.
         */
        fun advertisingUrl(adNumber: Int) = "https://vendor.example/dev/ad_android/" + projectName + "/ad" + "${adNumber}.html"
        /**
         * This is shared global state rather than a constant. Any code can overwrite it, and the
         * value lasts for the life of the process.
         */
        var appraisalBirthdayValue = ""
        // 購入情報送信
        fun sendPurchaseDataUrl() = "https://$developmentDomain/gazer/purchase?"
        // アイコン広告ApiUrl
        const val iconAdDataUrl = "https://app.appvendor.example/AppManager/apps/sort/recent?os=android&num=15"
        // アイコン広告のイメージURL
        fun iconAdImageUrl(projectName: String): String {
            // The projectName parameter shadows the companion constant of the same name, so the
            // image URL uses the caller's value, not this app's project name.
            return "https://hp-img.appvendor.example/dev/app/images/Icon@2x-$projectName.png"
        }
        // 運用のAppManagerData取得ウェブページURL
        const val appManagerDataUrl = "https://app.appvendor.example/AppManager/apps/show?packagename=jp.co.cylavik.kinoshitareon.fortune"
        // 運用のGCM端末登録URL
        const val gcmAddTermUrl = "https://app.appvendor.example/GCMServer/register"
        // GCM送信側ID
        const val gcmSenderId: String = "YOUR_GCM_SENDER_ID"
        // オススメアプリナビURL
        const val fortuneAppNaviUrl = "https://app.appvendor.example/osusume/osusumes"
        const val lineDefaultDisplayWidth = 568
        // お問い合わせ
        const val inquiryAddress = "info@vendor.example"
        // 占い師情報
        const val fortuneTellerText1 = "1975年8月12日生まれ 福岡県出身。\n占術家。真言宗の僧。\n\n占い師一家に育ち、幼少期は占いの英才教育を受ける。サラリーマンを13年間勤める中、自身を占い、間違いなく成功するタイミングを見出し30歳で起業、飲食店を開業する。店内で約4万人の占いを無料で行い評判を呼ぶ。それがより占術に磨きがかかる結果になり、今や国内だけでなく海外からも木下レオンの占いを求める人が後を絶たない。\n\n独自のスピリチュアルは自分の才能ではなく、天にお借りしたものだと信じており“自分に奢らず”をテーマにしている。故に得た収益の一部を世界の恵まれない子供達に寄付し、自ら現地に赴き支援も行なっている。\n\n占いで運命を変える事ができることと努力の大切さを身をもって実証し、帝王占術を用いて人々を幸せに導いている。"
        const val fortuneTellerText2 = ""
        // プロフィール登録画面不足メッセージ
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"
        // プロフィール登録1つも登録情報が無い場合メッセージ
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        // サーバーとの通信に失敗
        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
        // レビュー依頼メッセージ
        const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"
        const val isReviewdMainMessage = "レビューのお願い"
        // 占術紹介文
        const val divinationIntroduction1 = "+*+木下レオンの帝王吉方について\n\n" +
                "帝王吉方は帝王占術の中の奥義の1つ。帝王吉方では人間の生まれに基づき、知りたい日や生まれた年や月と十二支を元に占います。\n\n" +
                "運は「運ぶ」とも呼びます。\n" +
                "運動は運を動かす事。人は移動を行うことで「運」を高めることができるのです。\n" +
                "吉方位と運の流れを知ることで、今何をしたらよいのか。どんな動きをしたらよいのか……今どんな流れが周りにあるのかを理解することができます。\n\n" +
                "この帝王吉方はあなたを護りし護り本尊と、方位からの力。また生まれに基づく運気の流れを読み、あなたが1日をその流れに沿って生きる事ができるように編み出した開運奥義です。\n" +
                "生まれの年や生まれの月、そしてそれを掛け合わせた特別な開運奥義であなたの「今」や満願成就に応えていきます。\n\n" +
                "◆吉方護符\n" +
                "守り本尊が描かれた護符です。\n" +
                "あなたの今、どんなご神仏が司り護って下さっているのか。その導きと声をあなたのもとへと届けていきます。\n\n" +
                "ご神仏はいつでもあなたを護り見守って下さっています。あなたに今起こっているのはどんな意味があるのか。そしてその出来事はどのような変化を与えるのかを明らかにしていきます。\n" +
                "いつでも困った時、答えが欲しい時、護符をおめくり下さい。"
        const val mailTitle = "問い合わせ：KinoshitaReonFortune"
        const val mailBody = "平素は木下レオンをご愛顧いただき誠にありがとうございます。\n以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                "◆端末情報：<description>\n◆メニュー名：\n◆お名前：\n" +
                "◆お問い合わせ内容：\n\n\n"
        const val packageName = "jp.co.cylavik.kinoshitareon.fortune"
        /**
         * The single entry here also appears in menuCategories below, so callers can test a
         * category from that list against this one.
         */
        val hasProblemAppleReviewCategory = arrayListOf("官能")
        /**
         * There are 18 category names, held in a mutable ArrayList that any caller can change for
         * every other user of it.
         */
        val menuCategories = arrayListOf("完全無料","特別パック","年運","人生","出会い","恋愛","不倫","復縁","結婚","仕事","あの人の気持ち","片想い","2人の宿縁","官能","恋の行方","苦しい恋","復活愛","特別価格あの人の気持ち")

        // 有料項目
        const val monthlyContractPurchaseId = packageName + ".monthly"   // 月額契約購入ID
        const val purchaseHeader = ""
        // 立ち読み
        const val basicFortuneItemcd1 = "free002"
        const val basicFortuneItemcd2 = "free003"
        const val partlyMaxIndexNumber = 3

        const val dailyFortuneItemcd = "free001"
        /**
         * There are three recommendation item codes here, and three more in tarotRecommendItemcds
         * below.
         */
        val seeThroughRecommendItemcd = listOf ("free006", "free007", "free008")
        // スライドメニュー用cd
        const val slideDailyFortuneItemcd = "free001"
        val tarotRecommendItemcds = listOf("free009", "free010", "free011")

        val inputEditTextLength = 8
        // GIFメニューアイコン頭上の文言
        val gifMenuFirstText = listOf("あなたが思い焦がれるあの人…\nどうしてあんなにも惹かれてしまうのか……",
                "これから先あなたに何が起こるのか…",
                "あなたが持つ結婚縁を解き明かし、運命の人と\nどうすれば会えるのか見ていきましょう",
                "あの人が私のことどう想ってるのかわからない…\n私の想いと同じですか？")
        /**
         * gifMenuFirstText, gifMenuSecondText and gifMenuItemcd each hold four entries, so an
         * index from 0 to 3 is valid in all three lists.
         */
        val gifMenuSecondText = listOf("それは、特別な2人の縁が存在しているからです\nあの人との恋を叶え幸せを手に入れましょう。",
                "運勢は常に変動していきます。\n自分自身が今どういう状況なのかご覧ください。",
                "これから手にする幸せについて知り、\nこの運命を逃さないで下さい。",
                "あの人があなたに抱く想い\nその恋心を見ていきましょう。")
        // GIFメニューアイコン用cd
        val gifMenuItemcd = listOf("love022", "life005", "marriage003", "love034")

        /**
         * Point() starts at 0,0 and keeps those values until some code assigns a real size. It is
         * mutable and shared process-wide.
         */
        var displaySize = Point()
        // アプリコード一覧
        const val onayamiAppCode = "LET"
        const val externalAppCode = "gthiari"
        const val concourseResultApiUrl = "https://partner-api.example/api/gthiari/Fortune.php?"
        const val concourseResultSubMenuApiUrl = "https://partner-api.example/api/gthiari/Fortune.SubMenu.php?"
        // APIからのプロフィール情報
        val useProfiles = arrayListOf("fullName", "birthday", "gender", "targetFullName", "targetBirthday", "targetGender")

        /**
         * COMMON EXTENSIONS
         */
        // Boolean拡張
        infix fun <T> Boolean.then(other: T): T? = if (this) other else null

        // Urlメソッド
        fun newAppInfoGeneratorUrl(): String {
            // With forDebug false, then returns null and the elvis supplies "false", so the query
            // always ends with flag[isTest]=false.
            val test = forDebug.then("true") ?: "false"
            return "https://app.appvendor.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + test   // テスト時：true　本番時：false
        }
    }
}
