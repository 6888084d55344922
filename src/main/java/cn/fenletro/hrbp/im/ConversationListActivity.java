/*
 * Shows the conversation list screen and builds its title bar with back, search and add actions.
 * The add icon opens a MorePopWindow whose menu calls back into this activity. Menu items 1 to 3
 * open a single contact choice, the radio add page, or a multiple contact choice that returns a
 * result. A result with code 1011 that carries a "selected" list opens the group add page with
 * that list.
 */
package cn.fenletro.hrbp.im;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;
import cn.fenletro.hrbp.widget.MorePopWindow;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * desc: 通讯消息列表页
 */

public class ConversationListActivity extends LsBaseActivity implements MorePopWindow.PopClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conversation_list;
    }

    private LsCommonTitleBuilder titleBuilder;

    @Override
    public void initWidget() {
        super.initWidget();
        // The back arrow runs onBackPressed, so it behaves the same as the system back key.
        titleBuilder = new LsCommonTitleBuilder(this).setLeftIcon(R.mipmap.icon_back).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title text is coloured white before the title string is set.
        titleBuilder.getTitleText().setTextColor(getResources().getColor(R.color.white));
        titleBuilder.setTitle("通讯消息");
        titleBuilder.setRightIcon(R.mipmap.icon_search).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsSimpleBackActivity.start(ConversationListActivity.this, null, SimpleBackPage.SEARCH_CHATTING_LIST);
            }
        });
        // The anchor view is taken before the add icon is set, and the popup drops down from it.
        final ImageView anchor = (ImageView)titleBuilder.getRightIcon2();
        titleBuilder.setRightIcon2(R.mipmap.icon_add).setRightIcon2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new pop window is built on every tap, with this activity as its menu listener.
                MorePopWindow morePopWindow = new MorePopWindow(ConversationListActivity.this);
                morePopWindow.setPopClickListener(ConversationListActivity.this);
                morePopWindow.toggleDropDown(anchor);
            }
        });
    }


    @Override
    public void onMenuItemSelected(int position) {
        // Only positions 1, 2 and 3 do anything; any other value, such as 0, is ignored.
        switch (position) {
            case 1:
                LsSimpleBackActivity.start(this, null, SimpleBackPage.CONTACT_HOME_SINGLE_CHOOSE);
                break;
            case 2:
                LsSimpleBackActivity.start(this, null, SimpleBackPage.RADIO_ADD);
                break;
            case 3:
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("title", "创建讨论组");
                // The title in the map is passed to the multiple choice page, and request code 111
                // goes with it, though onActivityResult checks only the result code.
                LsSimpleBackActivity.startForResultFromActivity(this, data, SimpleBackPage.CONTACT_HOME_MULTIPLE_CHOOSE,111);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1011 with a non-null intent goes on; anything else returns without
        // opening a page.
        if (resultCode != 1011 || data == null) return;
        // A missing "selected" extra comes back as null, and then no page is opened.
        ArrayList selecteds = data.getParcelableArrayListExtra("selected");
        if(selecteds == null){
            return;
        }else{
            // The same list is handed on under the key "selected" to the GROUP_ADD page.
            Map<String, Object> bundle = new HashMap<String, Object>();
            bundle.put("selected", selecteds);
            LsSimpleBackActivity.start(this, bundle, SimpleBackPage.GROUP_ADD);
        }
    }

}
