/*
 * Rebuilds the full link from the two intent extras before the base class reads url, then loads it
 * once the view exists.
 */
package cn.fenletro.hrbp.feature.approval;

import android.text.TextUtils;
import android.view.View;

import cn.fenletro.hrbp.ui.base.LsBaseWebFragment;

/**
 * 通用网页：打开 LinkUtils.openWebPage 传来的 http/https 链接。
 * openWebPage splits the link at its first "?" into "url" and "data"; both parts are joined again
 * here, so the page gets its query string.
 */
public class CommonWebFragment extends LsBaseWebFragment {

    public static final String DATA_KEY = "data";

    @Override
    protected void readIntentExtras() {
        url = getActivityIntent().getStringExtra(KEY_URL);
        String data = getActivityIntent().getStringExtra(DATA_KEY);
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(data)) {
            // The "?" is added back only when both parts are present; an empty data leaves url as
            // it is, and an empty url drops data.
            url = url + "?" + data;
        }
        // Runs after url is assembled, so the base class sees the joined link.
        super.readIntentExtras();
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        reloadPage();
    }
}
