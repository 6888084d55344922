/*
 * Searches the text messages of every conversation the SDK holds, rerunning the search on each
 * edit of the search box, and opens the chat of a tapped result. search gathers the messages of
 * all conversations, filters them through SearchMessageAdapter.search, and hands the hits to the
 * adapter, which sorts them and names each row by its conversation. The empty hint appears only
 * when a non-blank keyword finds nothing.
 */
package cn.fenletro.hrbp.im.chat;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.im.DemoHelper;
import cn.fenletro.hrbp.im.ui.SearchMessageAdapter;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.StringUtils;

/**
 * 搜索聊天记录: searches the text messages of all conversations as the user types; a result opens
 * its chat.
 */
public class SearchChattingFragment extends LsBaseFragment implements AdapterView.OnItemClickListener {
    @BindView(id = R.id.et_search)
    private EditText mEtSearch;
    @BindView(id = R.id.lv_result)
    private ListView mLvResult;
    @BindView(id = R.id.tv_empty)
    private TextView mTvEmpty;

    private SearchMessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_search_chatting;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        getTitleBuilder().setTitle(getString(R.string.im_search_message_hint));
        // true makes each row name the conversation (group or peer) rather than the sender.
        adapter = new SearchMessageAdapter(activity, true);
        mLvResult.setAdapter(adapter);
        mLvResult.setOnItemClickListener(this);
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, including clearing the box; a blank keyword returns no
                // hits, so clearing the box empties the list.
                search(s.toString());
            }
        });
    }

    private void search(String keyword) {
        List<EMMessage> candidates = new ArrayList<>();
        // Collects every message that getAllConversations and getAllMessages return, with no
        // limit, before filtering.
        for (EMConversation conversation : EMClient.getInstance().chatManager().getAllConversations().values()) {
            candidates.addAll(conversation.getAllMessages());
        }
        List<EMMessage> found = SearchMessageAdapter.search(candidates, keyword);
        adapter.setMessages(found);
        // A keyword of "   " finds nothing but keeps the hint hidden; "abc" with no match shows
        // it.
        mTvEmpty.setVisibility(found.isEmpty() && !keyword.trim().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EMMessage message = adapter.getItem(position);
        // Uses the same routing as the conversation list: a user id parsed from the conversation
        // id for a one-to-one chat, otherwise the group id.
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            DemoHelper.startChat(this, StringUtils.toInt(DemoHelper.toUserId(message.conversationId())), "");
        } else {
            DemoHelper.startGroupChat(this, message.conversationId());
        }
    }
}
