/*
 * Screen shown after the session ends. On creation it invalidates any locally stored user token.
 * It then lets the user start a forced login from the btn_right view.
 */
package cn.fenletro.hrbp

import android.os.Bundle
import android.widget.TextView

import cn.fenletro.hrbp.bean.UserToken
import cn.fenletro.hrbp.feature.login.LoginResultListener
import cn.fenletro.hrbp.feature.login.LoginUtils
import cn.fenletro.hrbp.ui.base.LsBaseActivity

class ExitActivity : LsBaseActivity() {

    override fun getLayoutId() = R.layout.activity_translucent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe call skips invalidation when no token is stored locally.
        UserToken.getLocalStoredToken()?.invalidate(null)
        findViewById<TextView>(R.id.btn_right)?.apply {
            setOnClickListener {
                LoginUtils.forceLogin(this@ExitActivity, true, object : LoginResultListener() {
                    override fun onFinished() {

                    }
                })
            }
        }
    }

}
