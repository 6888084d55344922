/*
 * Shows a resume attachment as a PDF, downloading it into the app cache when no copy is there.
 * setAttachments takes the first attachment's source and name and then calls loadResume.
 * loadResume builds a cache path and guards it against escaping the cache dir. It then either
 * opens the cached file or fetches the file with FileDownloader, sending the user's token as a
 * cookie. The success and failure paths switch between the PDF view, the error layout and an
 * empty-state layout.
 */
package cn.fenletro.hrbp.feature.recruitment

import android.os.Bundle
import android.text.TextUtils
import cn.fenletro.hrbp.AppContext
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.ResumeDetailContainerBean
import cn.fenletro.hrbp.common.URLs
import cn.fenletro.hrbp.common.UserManager
import cn.fenletro.hrbp.ui.base.KotlinBaseFragment
import cn.fenletro.hrbp.utils.Utils
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadSampleListener
import com.liulishuo.filedownloader.FileDownloader
import kotlinx.android.synthetic.main.fragment_resume_detail.*
import org.simple.eventbus.EventBus
import java.io.File

class ResumeDetailFragment : KotlinBaseFragment() {
    companion object {
        fun newInstance(): ResumeDetailFragment {
            val args = Bundle()
            val fragment = ResumeDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override val contentLayoutId: Int get() = R.layout.fragment_resume_detail

    private var resumeName = ""
    private var resumeSource: String? = null

    private fun loadResume() {
        // A null or empty source shows the empty-state layout instead of attempting a download.
        if (!TextUtils.isEmpty(resumeSource)) {
            val cacheDir = AppContext.getAppContext().cacheDir
            // The source's hash names a folder for the file, so attachments sharing a name keep
            // separate files, and an empty name still gives a file, not the cache dir.
            val saveDir = cacheDir.toString() + File.separator + resumeSource.hashCode() + File.separator + resumeName
            val file = File(saveDir)
            // A name such as "../../x.pdf" resolves above the cache dir, so the canonical check
            // rejects it and shows the error layout; an empty name skips this check.
            if (resumeName.isNotEmpty() && !isInsideDir(cacheDir, file)) {
                showErrorLayout()
                return
            }
            // With an empty name the cached file is never reused, so every call downloads again.
            if (resumeName.isNotEmpty() && file.exists()) {
                showNetworkError()
                showPdf(file)
            } else {
                // The source is appended to the API base as a relative path.
                FileDownloader.getImpl().create(URLs.getApiBase() + resumeSource)
                        .setPath(saveDir)
                        .addHeader("Cookie", "token=" + UserManager.getToken())
                        .addHeader("User-Agent", Utils.getUserAgent(""))
                        .setCallbackProgressTimes(1000)
                        .setMinIntervalUpdateSpeed(400)
                        .setListener(object : FileDownloadSampleListener() {
                            override fun completed(task: BaseDownloadTask?) {
                                showNetworkError()
                                showPdf(File(saveDir))
                            }

                            override fun error(task: BaseDownloadTask?, e: Throwable?) {
                                showErrorLayout()
                            }

                        }).start()
            }
        } else {
            showEmptyLayout("暂无简历预览", R.mipmap.ic_no_resume)
        }
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        return try {
            // Appending the separator stops a sibling such as "cache2" from matching the cache
            // prefix; an exception during canonicalization counts as outside.
            file.canonicalPath.startsWith(dir.canonicalPath + File.separator)
        } catch (e: Exception) {
            false
        }
    }

    private fun showPdf(file: File?) {
        try {
            pdfView.fromFile(file)
                    .a(true)
                    .d(false)
                    .load()
        } catch (e: Exception) {
            // Any exception while loading the PDF falls back to the error layout.
            showErrorLayout()
        }
    }

    override fun onLoggedIn() {
        //登录成功刷新数据
        val androidBUSBean = AndroidBUSBean(0)
        // Posts status 0 to subscribers tagged ResumePageFragment, not to this fragment.
        EventBus.getDefault().post(androidBUSBean, "ResumePageFragment")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setAttachments(attachments: List<ResumeDetailContainerBean.ResumeDetailBean.AttachmentBean>?) {
        // A null or empty list keeps the previous source and name, so loadResume repeats the last
        // load, or shows the empty state if nothing was set.
        if (attachments != null) {
            if (attachments.isNotEmpty()) {
                resumeSource = attachments[0].source
                // A null name becomes empty, which later forces a fresh download.
                resumeName = attachments[0].name ?: ""
            }
        }
        loadResume()
    }

}
