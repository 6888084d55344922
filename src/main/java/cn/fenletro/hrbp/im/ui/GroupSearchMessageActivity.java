/*
 * Searches the text messages of one conversation, whose id arrives in the "groupId" extra, and
 * reruns the search on each edit of the search box. initTitleAndData sets up the title and back
 * button, reads the id, and wires the adapter and text watcher. search looks up the conversation
 * again on every call and filters its messages through SearchMessageAdapter.search. Result rows
 * have no click handler here.
 */
package cn.fenletro.hrbp.im.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.ui.base.LsBaseActivity;
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * 查找聊天记录: searches the text messages of one conversation, named by the "groupId" extra (a
 * group id, or the IM user of a one-to-one chat), as the user types.
 */
public class GroupSearchMessageActivity extends LsBaseActivity {
    public static final String EXTRA_GROUP_ID = "groupId";

    @BindView(id = R.id.et_search)
    private EditText mEtSearch;
    @BindView(id = R.id.lv_result)
    private ListView mLvResult;
    @BindView(id = R.id.tv_empty)
    private TextView mTvEmpty;

    private String conversationId;
    private SearchMessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_search_message;
    }

    @Override
    public void initTitleAndData() {
        super.initTitleAndData();
        // The back icon on the left only calls onBackPressed.
        LsCommonTitleBuilder titleBuilder = new LsCommonTitleBuilder(this).setLeftIcon(R.mipmap.icon_back)
                .setLeftClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        titleBuilder.getTitleText().setTextColor(getResources().getColor(R.color.white));
        titleBuilder.setTitle(getString(R.string.im_search_message_title));

        conversationId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        // false makes each row show the sender of the message rather than the conversation.
        adapter = new SearchMessageAdapter(this, false);
        mLvResult.setAdapter(adapter);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String keyword) {
        // A missing extra, or an id the chat manager returns no conversation for, gives an empty
        // candidate list instead of a failure.
        EMConversation conversation = conversationId == null ? null
                : EMClient.getInstance().chatManager().getConversation(conversationId);
        List<EMMessage> candidates = conversation == null ? new ArrayList<EMMessage>() : conversation.getAllMessages();
        List<EMMessage> found = SearchMessageAdapter.search(candidates, keyword);
        adapter.setMessages(found);
        // The hint shows only for a non-blank keyword with no hits, the same rule the
        // all-conversation search uses.
        mTvEmpty.setVisibility(found.isEmpty() && !keyword.trim().isEmpty() ? View.VISIBLE : View.GONE);
    }
}
