/*
 * Drives one cloud speech recognizer shared by the whole process. It is created and configured
 * once, when the object is first used, and startListening, stopListening and cancel forward to it.
 * Recognizer callbacks are relayed to one registered OnSpeechListener, and each result's JSON is
 * turned into text by JsonParser and passed to onResult2. Callbacks reach a caller only after
 * setListener, since each relay goes through a nullable field. destroy releases the recognizer and
 * clears the listener.
 */
package cn.fenletro.hrbp.utils.speech

import android.os.Bundle
import android.os.Environment
import cn.fenletro.hrbp.AppContext
import cn.fenletro.hrbp.utils.ToastUtils
import com.iflytek.cloud.InitListener
import com.iflytek.cloud.RecognizerListener
import com.iflytek.cloud.RecognizerResult
import com.iflytek.cloud.SpeechError
import com.iflytek.cloud.SpeechRecognizer
import com.orhanobut.logger.Logger
import org.json.JSONException
import org.json.JSONObject

object SpeechUtil {

    private const val TAG = "SpeechUtil"

    /**
     * Insertion order decides the order in which entries are joined into the text given to
     * onResult2.
     */
    private val resultMap = LinkedHashMap<String, String>()
    private var listener: OnSpeechListener? = null

    /**
     * Every use goes through ?., so a null recognizer turns each call into a no-op.
     */
    private var recognizer: SpeechRecognizer? = null

    private val initListener = object : InitListener {
        override fun onInit(code: Int) {
            Logger.a(TAG).a("SpeechRecognizer init() code = $code")
            // A failed init is only logged; the listener is not told.
            if (code != 0) {
                Logger.a(TAG).a("初始化失败，错误码：$code")
            }
        }
    }

    private val recognizerListener = object : RecognizerListener {
        override fun onResult(results: RecognizerResult?, isLast: Boolean) {
            Logger.a(TAG).a(results?.resultString + "       isLast => " + isLast)
            handleResult(results)
        }

        override fun onError(error: SpeechError?) {
            listener?.onError2()
            // The same toast appears for every error, whatever its code.
            ToastUtils.show(AppContext.getAppContext(), "未检测到声音")
            Logger.a(TAG).a("error.getPlainDescription(true)==" + error?.getPlainDescription(true))
        }

        override fun onBeginOfSpeech() {
            listener?.onBeginOfSpeech2()
            Logger.a(TAG).a(" 开始录音 ")
        }

        override fun onEvent(eventType: Int, arg1: Int, arg2: Int, obj: Bundle?) {
        }

        override fun onVolumeChanged(volume: Int, data: ByteArray?) {
            listener?.onVolumeChanged2(volume)
        }

        override fun onEndOfSpeech() {
            listener?.onEndOfSpeech2()
            Logger.a(TAG).a(" 结束录音 ")
        }
    }

    interface OnSpeechListener {
        fun onError2()
        fun onVolumeChanged2(volume: Int)
        fun onResult2(result: String)
        fun onEndOfSpeech2()
        fun onBeginOfSpeech2()
    }

    /**
     * Runs on first access to SpeechUtil, so AppContext must already be set up by then. The
     * application context keeps the recognizer independent of any activity.
     */
    init {
        recognizer = SpeechRecognizer.createRecognizer(AppContext.getAppContext().applicationContext, initListener)
        configureRecognizer()
    }

    /**
     * 设置讯飞参数
     */
    private fun configureRecognizer() {
        recognizer?.setParameter("params", null)
        recognizer?.setParameter("engine_type", "cloud")
        recognizer?.setParameter("result_type", "json")
        recognizer?.setParameter("language", "zh_cn")
        recognizer?.setParameter("accent", "mandarin")
        recognizer?.setParameter("vad_bos", "4000")
        recognizer?.setParameter("vad_eos", "5000")
        recognizer?.setParameter("asr_ptt", "1")
        recognizer?.setParameter("audio_format", "wav")
        // Every session uses this one fixed path under external storage.
        recognizer?.setParameter("asr_audio_path", Environment.getExternalStorageDirectory().toString() + "/msc/" + "iat.wav")
    }

    private fun handleResult(result: RecognizerResult?) {
        val text = JsonParser.parseResult(result?.resultString)
        var sn: String? = null
        // 读取json结果中的sn字段
        try {
            val resultJson = JSONObject(result?.resultString)
            // sn stays null only when parsing throws JSONException; in that case the map key falls
            // back as below.
            sn = resultJson.optString("sn")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        resultMap.clear()
        resultMap[sn ?: ""] = text
        val buffer = StringBuffer()
        for (key in resultMap.keys) {
            buffer.append(resultMap[key])
        }
        listener?.onResult2(buffer.toString())

    }

    fun startListening() {
        Logger.a(TAG).a(recognizerListener)
        val code = recognizer?.startListening(recognizerListener)
        // code is null when there is no recognizer. A null code and any nonzero code are both
        // logged as a failure, and the listener is not called.
        if (code == null || code != 0) {
            Logger.a(TAG).a("听写失败,错误码：$code")
        } else {
            Logger.a(TAG).a(" 开始听写 ")
        }
    }


    fun stopListening() {
        Logger.a(TAG).a(" 停止听写 ")
        recognizer?.stopListening()
    }

    fun cancel() {
        Logger.a(TAG).a(" 取消听写 ")
        recognizer?.cancel()
    }

    /**
     * Cancels any session before destroying. The listener is cleared so no later callback reaches
     * it, while the recognizer field keeps its reference.
     */
    fun destroy() {
        recognizer?.cancel()
        recognizer?.destroy()
        listener = null
    }

    /**
     * Replaces any earlier listener; only one listener receives callbacks at a time.
     */
    fun setListener(listener: OnSpeechListener) {
        this.listener = listener
    }
}
