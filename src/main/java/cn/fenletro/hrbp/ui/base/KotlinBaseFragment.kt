/*
 * Wraps each subclass's content layout in a shared shell that also holds an EmptyLayout, and
 * drives that EmptyLayout through loading, empty, error and network-error states. onViewCreated
 * inflates the content into layout_content, can show loading, and hands the fragment to the
 * EmptyLayout as its click listener. A click while in a retryable state switches back to loading
 * and calls onLoggedIn, which subclasses override to reload. The EmptyLayout is looked up by id on
 * every call rather than cached, and is released in onDestroyView.
 */
package cn.fenletro.hrbp.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.ui.empty.EmptyLayout

/**
 * Fragment基类
 */
abstract class KotlinBaseFragment : LsBaseFragment() {

    /**
     * Layout resource inflated into the layout_content frame of the shell that getLayoutId
     * returns.
     */
    protected abstract val contentLayoutId: Int

    /**
     * When true, the EmptyLayout is put in the loading state (type 2) as soon as the view is
     * created.
     */
    protected open val isLoadingOnCreate = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_kotlin_base
    }

    /**
     * The content is inflated with no parent, so its root's layout_ attributes are not applied by
     * the frame. It is added before super runs, so the base class's onViewCreated sees the full
     * hierarchy.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //实例化一个新的View
        val newViews = LayoutInflater.from(activity).inflate(contentLayoutId, null)
        //添加到FrameLayout中
        this.view?.findViewById<FrameLayout>(R.id.layout_content)?.addView(newViews)
        if (isLoadingOnCreate) {
            showLoadingLayout()
        }
        // onViewClicked below handles these clicks by matching the EmptyLayout's id.
        this.view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setOnLayoutClickListener(this)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onViewClicked(v: View) {
        val id = v.id
        //EmptyLayout点击重试事件
        if (view?.findViewById<EmptyLayout>(R.id.empty_layout) != null && id == view?.findViewById<EmptyLayout>(R.id.empty_layout)?.id) {
            // A retry only applies to type 1 (set by showErrorLayout), 3 (set by showEmptyLayout)
            // and 5. Type 2 (loading) and type 4 (showNetworkError) ignore the click.
            if (view?.findViewById<EmptyLayout>(R.id.empty_layout)?.getErrorState() == 1
                || view?.findViewById<EmptyLayout>(R.id.empty_layout)?.getErrorState() == 3
                || view?.findViewById<EmptyLayout>(R.id.empty_layout)?.getErrorState() == 5) {

                //显示加载布局
                view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorType(2)

                //进行重新加载的接口调取或添加,
                onLoggedIn()

            }
        }
    }

    /**
     * 显示空数据布局
     */
    protected fun showEmptyLayout(title: String = "暂无数据", icon: Int = R.mipmap.page_icon_empty) {
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setNoDataContent(title)
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setNotDataImgResoure(icon)
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorType(3)
    }

    /**
     * 显示错误布局
     */
    protected fun showErrorLayout(title: String = "出错了", icon: Int = R.mipmap.icon_error) {
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorMessage(title)
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorImgResoure_loadError(icon)
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorType(1)
    }

    /**
     * 显示在加载时布局
     */
    protected fun showLoadingLayout() {
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorType(2)
    }

    protected fun showNetworkError() {
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.setErrorType(4)
    }

    override fun onDestroyView() {
        // Released before super.onDestroyView, while view is still non-null and the lookup can
        // find it.
        view?.findViewById<EmptyLayout>(R.id.empty_layout)?.release()
        super.onDestroyView()
    }

    /**
     * 点击重试时调用
     */
    override fun onLoggedIn() {}

}
