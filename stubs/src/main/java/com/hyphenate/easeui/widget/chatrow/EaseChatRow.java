/**
 * Stand-in for EaseUI's widget.chatrow.EaseChatRow: the view of one chat message. A subclass
 * inflates its layout in onInflateView (into this row, through {@link #inflater}), finds its own
 * views in onFindViewById, fills them in onSetUpView and shows the send state in onViewUpdate.
 * The common views are looked up by their EaseUI id names in the app's resources, each optional:
 * timestamp (TextView), iv_userhead (ImageView), bubble, tv_userid (TextView), progress_bar
 * (ProgressBar), msg_status (ImageView), tv_ack and tv_delivered (TextView).
 * A presenter (EaseChatRowPresenter) creates the row and calls {@link #setUpView} for the message
 * it shows.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class EaseChatRow extends LinearLayout {
    /** What the row reports when its bubble or its failed-state icon is tapped. */
    public interface EaseChatRowActionCallback {
        void onResendClick(EMMessage message);

        void onBubbleClick(EMMessage message);
    }

    private static final long TIMESTAMP_GAP_MS = 5 * 60 * 1000;

    protected LayoutInflater inflater;
    protected Context context;
    protected BaseAdapter adapter;
    protected EMMessage message;
    protected int position;
    protected Activity activity;

    protected TextView timeStampView;
    protected ImageView userAvatarView;
    protected View bubbleLayout;
    protected TextView usernickView;
    protected TextView percentageView;
    protected ProgressBar progressBar;
    protected ImageView statusView;
    protected TextView ackedView;
    protected TextView deliveredView;

    protected EaseChatRowActionCallback itemActionCallback;

    public EaseChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context);
        setOrientation(VERTICAL);
        this.context = context;
        this.message = message;
        this.position = position;
        this.adapter = adapter;
        this.activity = context instanceof Activity ? (Activity) context : null;
        this.inflater = LayoutInflater.from(context);
        initView();
    }

    private void initView() {
        onInflateView();
        timeStampView = (TextView) findViewByName("timestamp");
        // The avatar view is found but never filled, whereas EaseUI's row loads the sender's
        // avatar into it.
        userAvatarView = (ImageView) findViewByName("iv_userhead");
        bubbleLayout = findViewByName("bubble");
        usernickView = (TextView) findViewByName("tv_userid");
        progressBar = (ProgressBar) findViewByName("progress_bar");
        statusView = (ImageView) findViewByName("msg_status");
        ackedView = (TextView) findViewByName("tv_ack");
        // percentageView is never looked up, so it stays null unless a subclass sets it, whereas
        // EaseUI's row finds it with the others.
        deliveredView = (TextView) findViewByName("tv_delivered");
        onFindViewById();
    }

    /** The view with the id of that name in the app's resources, or null. */
    protected View findViewByName(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    /** Shows the message at this position: the common parts, the subclass's content, then its state. */
    public void setUpView(EMMessage message, int position, EaseChatRowActionCallback callback) {
        this.message = message;
        this.position = position;
        this.itemActionCallback = callback;
        setUpBaseView();
        onSetUpView();
        setClickListener();
        onViewUpdate(message);
    }

    /** Redraws the send state of the message (on the main thread); ignored if the row shows another message by now. */
    public void updateView(final EMMessage msg) {
        Runnable update = new Runnable() {
            @Override
            public void run() {
                if (msg == message) {
                    onViewUpdate(msg);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update.run();
        } else {
            post(update);
        }
    }

    private void setUpBaseView() {
        if (timeStampView != null) {
            EMMessage previous = null;
            if (position > 0 && adapter != null && position - 1 < adapter.getCount()
                    && adapter.getItem(position - 1) instanceof EMMessage) {
                previous = (EMMessage) adapter.getItem(position - 1);
            }
            if (previous == null || message.getMsgTime() - previous.getMsgTime() > TIMESTAMP_GAP_MS) {
                timeStampView.setText(formatTime(message.getMsgTime()));
                timeStampView.setVisibility(VISIBLE);
            } else {
                timeStampView.setVisibility(GONE);
            }
        }
        if (usernickView != null) {
            // Shows the raw sender id, whereas EaseUI's row asks its user provider for a nickname.
            usernickView.setText(message.getFrom());
            // As EaseUI's message list does, the sender's name shows in group chats only.
            usernickView.setVisibility(message.getChatType() == EMMessage.ChatType.GroupChat ? VISIBLE : GONE);
        }
        if (ackedView != null) {
            ackedView.setVisibility(message.direct() == EMMessage.Direct.SEND && message.isAcked() ? VISIBLE : GONE);
        }
        if (deliveredView != null) {
            deliveredView.setVisibility(message.direct() == EMMessage.Direct.SEND && message.isDelivered()
                    && !message.isAcked() ? VISIBLE : GONE);
        }
    }

    private void setClickListener() {
        if (bubbleLayout != null) {
            bubbleLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionCallback != null) {
                        itemActionCallback.onBubbleClick(message);
                    }
                }
            });
        }
        if (statusView != null) {
            statusView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionCallback != null) {
                        itemActionCallback.onResendClick(message);
                    }
                }
            });
        }
    }

    private static String formatTime(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Inflates the row's layout into this view. */
    protected abstract void onInflateView();

    /** Finds the row's own views. */
    protected abstract void onFindViewById();

    /** Fills the row's own views from {@link #message}. */
    protected abstract void onSetUpView();

    /** Shows the send state: in progress, sent or failed (a failed one shows the resend icon). */
    protected void onViewUpdate(EMMessage msg) {
        boolean sending = msg.direct() == EMMessage.Direct.SEND
                && (msg.status() == EMMessage.Status.INPROGRESS || msg.status() == EMMessage.Status.CREATE);
        if (progressBar != null) {
            progressBar.setVisibility(sending ? VISIBLE : GONE);
        }
        if (statusView != null) {
            statusView.setVisibility(msg.status() == EMMessage.Status.FAIL ? VISIBLE : GONE);
        }
    }
}
