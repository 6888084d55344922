/*
 * Offers two ways to unlock a protected page: fingerprint or numeric safe code. mType, read from
 * the start extras, decides what a passed fingerprint does: type 0 posts "salary_open" with status
 * 1, type 1 opens ArchivesMainFragment. A pass of any type then finishes the page. Without an
 * enrolled fingerprint, a sheet offers system settings or the numeric code, and the numeric path
 * hands mType to UserManager.showSafeCodeInput. A "finger_close" event with status 3 closes the
 * page.
 */
package cn.fenletro.hrbp.expect.set.safe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.AndroidBUSBean;
import cn.fenletro.hrbp.common.UserManager;
import cn.fenletro.hrbp.expect.set.archives.ArchivesMainFragment;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.utils.FingerUtils;
import cn.fenletro.hrbp.widget.SimpleBackPage;
import cn.fenletro.hrbp.widget.dialog.ActionSheetDialog;
import cn.fenletro.hrbp.widget.popup.AlertPopup;

import com.orhanobut.logger.Logger;
import com.wei.android.lib.fingerprintidentify.base.BaseFingerprint;

import java.util.HashMap;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SafeTipFragment extends LsBaseFragment {
    /**
     * Key for the int type put in by start and read back in readArguments.
     */
    public static final String EXTRA_TYPE = "type";
    @BindView(id = R.id.ll_finger, click = true)
    private ViewGroup mLlFinger;
    @BindView(click = true, id = R.id.btn_number)
    private TextView mBtnNumber;
    /**
     * -1 when no type extra was given.
     */
    private int mType;
    /**
     * Created in initViews, replaced on every onResume, and its identification is cancelled in
     * onDestroy.
     */
    private FingerUtils mFingerUtils;

    /**
     * Puts type into the argument map handed to LsSimpleBackActivity.
     */
    public static void start(Activity activity, int type) {
        Map<String, Object> bundle = new HashMap<>();
        bundle.put(EXTRA_TYPE, type);
        LsSimpleBackActivity.start(activity, bundle, SimpleBackPage.SAFE_TIP);
    }

    @Override
    protected void readArguments() {
        mType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        super.readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_safe_tip;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);

        mFingerUtils = new FingerUtils(mActivity);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mLlFinger.getId()) {
            // Identification starts before the popup is shown; the popup's cancel button has no
            // listener.
            if (mFingerUtils.getHasEnrolledFingerprint()) {
                verifyFingerprint();
                AlertPopup.showWithIcon(mActivity, R.mipmap.img_finger, "示例应用的Touch ID",
                        "通过Home键验证已有手机指纹", "取消", null, false);
            } else {
                // 未设置手机指纹，提示打开系统设置
                String name = "您未添加指纹信息\n";
                SpannableString spannableString = new SpannableString(name + "请到设置页中添加指纹后再返回解锁");
                // 第一行样式
                int firstLineOffSize = name.length();
                // The first part is drawn at 1.08 times size in dark grey.
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, firstLineOffSize, 0);
                spannableString.setSpan(new RelativeSizeSpan(1.08f), 0, firstLineOffSize, 0);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 0, firstLineOffSize, 0);
                // 第二行样式
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), firstLineOffSize, spannableString.length(), 0);
                spannableString.setSpan(new RelativeSizeSpan(1f), firstLineOffSize, spannableString.length(), 0);
                // The rest, up to the end of the text, keeps normal size in a lighter grey.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), firstLineOffSize, spannableString.length(), 0);

                // 提示dialog
                new ActionSheetDialog(mActivity).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(spannableString).setTitleLineSpacing(0f, 1.2f)
                        .addSheetItem("去设置", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Opens the general system settings screen rather than a specific
                                // fingerprint page.
                                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                                startActivity(intent);
                            }
                        }).addSheetItem("使用数字密码", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // 数字密码
                        UserManager.showSafeCodeInput(mFingerUtils.getHardwareSupported(), mType, SafeTipFragment.this);
                    }
                }).show();
            }
        } else if (v.getId() == mBtnNumber.getId()) {
            // 数字密码
            UserManager.showSafeCodeInput(mFingerUtils.getHardwareSupported(), mType, SafeTipFragment.this);

        }
        super.onClick(v);
    }


    /**
     * Starts identification through FingerUtils; only callback a() changes state, while b() and
     * a(int) just log.
     */
    private void verifyFingerprint() {

        mFingerUtils.startIdentify(new BaseFingerprint.FingerprintIdentifyListener() {
            @Override
            public void a() {
                Logger.d((Object) "Finger: 指纹验证通过，结束");
                // Types other than 0 and 1, including -1, skip straight to finish.
                switch (mType) {
                    case 0:
                        EventBus.getDefault().post(new AndroidBUSBean(1), "salary_open");
                        break;
                    case 1:
                        ArchivesMainFragment.open(mActivity);
                        break;
                }
                finish();
            }

            @Override
            public void b() {
                Logger.d((Object) "Finger: 指纹验证失败，结束");
            }

            @Override
            public void a(int i) {
                Logger.d((Object) ("Finger: 指纹不匹配，剩余 " + i + " 次机会"));
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // A fresh FingerUtils on each resume replaces the one from initViews, so onClick and
        // onDestroy use the latest one.
        mFingerUtils = new FingerUtils(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any identification still running from verifyFingerprint.
        mFingerUtils.cancelIdentify();
    }

    @Override
    public void registerEvents() {
        EventBus.getDefault().register(this);
        super.registerEvents();
    }

    @Override
    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
        super.unregisterEvents();
    }

    /**
     * Closes the page only for status 3 on "finger_close"; other statuses are ignored.
     */
    @Subscriber(tag = "finger_close")
    protected void acceptEventBus(AndroidBUSBean androidBUSBean) {
        switch (androidBUSBean.getStatus()) {
            case 3:
                finish();
                break;
        }
    }
}
