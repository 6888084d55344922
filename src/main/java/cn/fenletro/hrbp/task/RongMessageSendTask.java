/*
 * Sends a RadioMessage as a private RongIM message to each selected user, at most five per run,
 * then posts itself back on a Handler one second later until every user has been reached.
 * startSending resets the shared state and copies only the users flagged as selected. It then
 * hands the task to the app executor, and each later run resumes from the stored index. Both
 * methods are synchronized on the single instance, so a restart cannot interleave with a batch in
 * progress.
 */
package cn.fenletro.hrbp.task;

import android.os.Handler;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.bean.radio.UserList;
import cn.fenletro.hrbp.im.message.RadioMessage;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

public class RongMessageSendTask implements Runnable {
    /**
     * Created lazily on the first getInstance call and then shared, so index and selectedUsers
     * belong to one sending job at a time.
     */
    private static RongMessageSendTask instance;
    private List<UserList.Users> selectedUsers = new ArrayList<>();
    private String content;
    /**
     * Position of the next user to message; it survives between runs so a delayed rerun continues
     * where the previous batch stopped.
     */
    private int index; // 索引

    private static final int MAX_PER_BATCH = 5; // 每次多少个
    private static final int RETRY_DELAY_MS = 1000; // 延迟时间，单位毫秒

    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that constructs
     * the instance, so the delayed reruns execute there rather than on the executor.
     */
    private Handler handler = new Handler();

    public static RongMessageSendTask getInstance() {
        if (null == instance) {
            instance = new RongMessageSendTask();
        }
        return instance;
    }

    @Override
    public synchronized void run() {
        int counter = 0;

        while (index < selectedUsers.size()) {
            counter++;

            // With 12 users the first run sends indexes 0 to 4 and reaches counter 6; the second
            // run sends 5 to 9; the third sends 10 and 11 and the loop ends. Removing callbacks
            // first keeps at most one rerun pending.
            if (counter > MAX_PER_BATCH) {
                // 太快了，晚点继续
                handler.removeCallbacks(this);
                handler.postDelayed(this, RETRY_DELAY_MS);
                break;
            }

            // 发送一条消息
            UserList.Users tmp = selectedUsers.get(index);

            // The callbacks ignore both success and error, and index advances either way, so a
            // failed send is never retried.
            RadioMessage msg = RadioMessage.obtain("", content, tmp.getRadio_id());
            RongIM.getInstance().sendMessage(
                    Message.obtain(tmp.getEmployee_id(), Conversation.ConversationType.PRIVATE, msg),
                    "[广播回复提醒]", null, new IRongCallback.ISendMessageCallback() {
                        @Override
                        public void onAttached(Message message) {
                        }

                        @Override
                        public void onSuccess(Message message) {
                            // 发送成功
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            // 发送失败
                        }
                    }
            );

            // 下一个
            index++;
        }
    }

    public synchronized void startSending(String content, List<UserList.Users> users) {
        // 赋值初始化数据
        handler.removeCallbacks(this);
        index = 0;
        this.content = content;
        this.selectedUsers.clear();

        UserList.Users tmp;
        // An empty selection leaves the list empty, so run ends at once without sending anything.
        for (int i = 0; i < users.size(); i++) {
            tmp = users.get(i);
            if (tmp.isSelected()) {
                this.selectedUsers.add(tmp);
            }
        }

        // 处理
        AppContext.getInstance().getExecutor().execute(this);
    }

}
