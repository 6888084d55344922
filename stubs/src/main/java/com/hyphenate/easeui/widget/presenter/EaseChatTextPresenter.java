/** Stand-in for EaseUI's widget.presenter.EaseChatTextPresenter: the presenter of text messages (the app supplies the row). */
package com.hyphenate.easeui.widget.presenter;

public abstract class EaseChatTextPresenter extends EaseChatRowPresenter {
}
