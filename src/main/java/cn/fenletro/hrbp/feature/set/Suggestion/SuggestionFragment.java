/*
 * Shows the same feedback layout that UserSuggestionFragment uses, and adds no behavior of its own
 * beyond the base fragment.
 */
package cn.fenletro.hrbp.feature.set.Suggestion;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;

/**
 * 反馈建议
 */
public class SuggestionFragment extends LsBaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_suggestion_expect;
    }
}
