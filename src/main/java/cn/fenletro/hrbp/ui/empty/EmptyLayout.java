package cn.fenletro.hrbp.ui.empty;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.fenletro.hrbp.R;

/**
 * The state layer laid over a page's content. States: 1 load error, 2 loading, 3 no data,
 * 4 hidden (the content shows), 5 no data (tap to retry). A tap on the layer in states 1, 3 and 5
 * goes to the listener set with setOnLayoutClickListener; the host compares the view's id and
 * retries. It starts hidden.
 */
public class EmptyLayout extends FrameLayout {

    private static final int STATE_ERROR = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_NO_DATA = 3;
    private static final int STATE_HIDE = 4;
    private static final int STATE_NO_DATA_CLICKABLE = 5;

    private ProgressBar progressBar;
    private ImageView imageView;
    private TextView textView;
    private Button button;

    private int errorState = STATE_HIDE;
    private String errorMessage = "加载失败，点击重试";
    private String noDataContent = "暂无数据";
    private int errorImgRes = R.mipmap.icon_error;
    private int noDataImgRes = R.mipmap.page_icon_empty;
    private String buttonContent;
    private View.OnClickListener layoutClickListener;
    private View.OnClickListener buttonClickListener;

    public EmptyLayout(Context context) {
        super(context);
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_empty_layout, this, true);
        progressBar = (ProgressBar) findViewById(R.id.empty_layout_progress);
        imageView = (ImageView) findViewById(R.id.empty_layout_image);
        textView = (TextView) findViewById(R.id.empty_layout_text);
        button = (Button) findViewById(R.id.empty_layout_button);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClickListener != null) {
                    buttonClickListener.onClick(v);
                }
            }
        });
        // Clickable in every state, so the layer also keeps taps from reaching the content under
        // it while it shows.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutClickListener != null && (errorState == STATE_ERROR
                        || errorState == STATE_NO_DATA || errorState == STATE_NO_DATA_CLICKABLE)) {
                    layoutClickListener.onClick(v);
                }
            }
        });
        setErrorType(STATE_HIDE);
    }

    public void setErrorType(int type) {
        errorState = type;
        switch (type) {
            case STATE_ERROR:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                showImage(errorImgRes);
                textView.setText(errorMessage);
                showButton();
                break;
            case STATE_LOADING:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                textView.setText("加载中…");
                button.setVisibility(View.GONE);
                break;
            case STATE_NO_DATA:
            case STATE_NO_DATA_CLICKABLE:
                setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                showImage(noDataImgRes);
                textView.setText(noDataContent);
                showButton();
                break;
            case STATE_HIDE:
            default:
                progressBar.setVisibility(View.GONE);
                setVisibility(View.GONE);
                break;
        }
    }

    public int getErrorState() {
        return errorState;
    }

    /**
     * Text of the no-data states; it shows at once when the layout is in one of them.
     */
    public void setNoDataContent(String content) {
        noDataContent = content;
        refresh();
    }

    public void setNotDataImgResoure(int imgResource) {
        noDataImgRes = imgResource;
        refresh();
    }

    public void setErrorMessage(String message) {
        errorMessage = message;
        refresh();
    }

    public void setErrorImgResoure_loadError(int imgResource) {
        errorImgRes = imgResource;
        refresh();
    }

    /**
     * Text of a button shown in the error and no-data states; empty hides it.
     */
    public void setErrorButContent(String content) {
        buttonContent = content;
        refresh();
    }

    public void setErrorButClickListener(View.OnClickListener listener) {
        buttonClickListener = listener;
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        layoutClickListener = listener;
    }

    /**
     * Drops the listeners and stops the spinner; called when the host goes away.
     */
    public void release() {
        layoutClickListener = null;
        buttonClickListener = null;
        progressBar.setVisibility(View.GONE);
    }

    private void refresh() {
        if (errorState != STATE_HIDE && errorState != STATE_LOADING) {
            setErrorType(errorState);
        }
    }

    private void showImage(int imgResource) {
        if (imgResource != 0) {
            imageView.setImageResource(imgResource);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    private void showButton() {
        button.setText(buttonContent);
        button.setVisibility(TextUtils.isEmpty(buttonContent) ? View.GONE : View.VISIBLE);
    }
}
