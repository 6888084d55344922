/*
 * Shows a list of tenants in a popup and reports the one the user taps. A Builder collects
 * TenantInfo entries, and build passes the builder to the private constructor. That constructor
 * sizes the list by entry count, toggles a bottom view and attaches a ListPopupAdapter over the
 * same list. The listener from setOnItemClickListener is read at tap time, so it may be set after
 * build. A tap hands the tenant to the listener and dismisses the popup.
 */
package cn.fenletro.hrbp.feature.login;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.AppContext;
import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.Login.TenantInfo;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 租户选择界面，PopupWindow形式
 */
public class TenantPopup extends BasePopupWindow {

    /**
     * Below this many tenants the v_bottom view is shown; at 3 or more it is hidden.
     */
    public static final int VISIBLE_ITEM_LIMIT = 3;

    private ListView listView;
    /**
     * May stay null; taps are then ignored and the popup stays open.
     */
    private OnListPopupItemClickListener itemClickListener;

    // 1.基础构造方法
    private TenantPopup(Activity activity) {
        // Both constructors are private, so instances come only from Builder.build.
        super(activity);
    }
    // 2.根据Builder中的租户列表创建弹框
    private TenantPopup(Activity activity, Builder builder) {
        this(activity);
        listView = (ListView)findViewById(R.id.popup_list);

        int tenantCount = builder.getTenants().size();
        Resources resources = AppContext.getInstance().getResources();
        float itemHeight = resources.getDimension(R.dimen.popup_item_height);
        float toMarginHeight = resources.getDimension(R.dimen.space_40);
        // 根据租户数量设置列表高度
        listView.getLayoutParams().height = (int) (itemHeight * tenantCount + toMarginHeight);
        // 租户少于3个时才显示底部视图
        findViewById(R.id.v_bottom).setVisibility(tenantCount < VISIBLE_ITEM_LIMIT ? View.VISIBLE : View.GONE);
        // 加载弹框内容选项列表
        bindAdapter(activity, builder);
    }

    // 绑定租户列表适配器和点击事件
    private void bindAdapter(Activity activity, Builder builder) {
        // An empty list gets no adapter and no click listener; a list from Builder is never null.
        if (builder.getTenants() == null || builder.getTenants().size() == 0) {
            return;
        }
        final ListPopupAdapter adapter = new ListPopupAdapter(activity, builder.getTenants());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    // The position indexes the adapter's list, which is the Builder's own list, so
                    // the tenant matches the tapped row.
                    TenantInfo tenantInfo = (TenantInfo) adapter.getTenants().get(position);
                    itemClickListener.onTenantSelected(tenantInfo);
                    dismiss();
                }
            }
        });
    }

    @Override
    protected Animation createInAnimation() {
        return null;
    }

    @Override
    public Animator createOutAnimator() {
        return null;
    }

    @Override
    public View getAnimaView() {
        // Both popup_anima here and the popup view come from popup_tenant_list, which
        // createPopupView inflates.
        return findViewById(R.id.popup_anima);
    }

    @Override
    public View getContentView() {
        return getPopupWindowView();
    }

    @Override
    public Animator createBackgroundAnimator() {
        return null;
    }

    @Override
    public View createPopupView() {
        return createPopupById(R.layout.popup_tenant_list);
    }
    // 返回监听器
    public OnListPopupItemClickListener getOnItemClickListener() {
        return itemClickListener;
    }
    // 设置监听器
    public void setOnItemClickListener(OnListPopupItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
    // 租户列表适配器
    class ListPopupAdapter extends BaseAdapter {

        private Context context;
        private List<TenantInfo> tenants;
        private LayoutInflater inflater;

        public ListPopupAdapter(Context context, @NonNull List<TenantInfo> tenants) {
            this.context = context;
            // The list is kept by reference, so the adapter and the Builder share one list.
            this.tenants = tenants;
            inflater = LayoutInflater.from(context);
        }

        // 返回租户数量
        @Override
        public int getCount() {
            return tenants.size();
        }

        @Override
        public Object getItem(int position) {
            return getTenant(position);
        }

        public TenantInfo getTenant(int position) {
            return tenants.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions; rows carry no stable id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // item_poput_tenant is inflated only when no recycled view is given, and its TextView
            // is cached in a ViewHolder tag so reused rows skip the lookup.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_poput_tenant, parent, false);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_tx);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            TenantInfo tenantInfo = tenants.get(position);
            // The name is set only when both the entry and its tenant are present.
            if (tenantInfo != null && tenantInfo.tenant != null) {
                viewHolder.nameText.setText(tenantInfo.tenant.name);
            }
            return convertView;
        }

        class ViewHolder {
            public TextView nameText;
        }

        public List<TenantInfo> getTenants() {
            return tenants;
        }
    }

    // 弹框构建器
    public static class Builder {

        private Activity activity;
        private List<TenantInfo> tenants;
        // 创建Builder只传入activity
        public Builder(Activity activity) {
            this.activity = activity;
            // Starts empty; addTenant appends in call order and keeps duplicates and nulls.
            this.tenants = new ArrayList<>();
        }

        public Builder addTenant(TenantInfo tenantInfo) {
            this.tenants.add(tenantInfo);
            return this;
        }

        public List<TenantInfo> getTenants() {
            return tenants;
        }
        // 创建租户弹框
        public TenantPopup build() {
            // The popup is sized from the tenants present at this moment, so every addTenant call
            // must come before build.
            TenantPopup popup = new TenantPopup(activity, this);
            return popup;
        }
    }

    public interface OnListPopupItemClickListener {
        /**
         * Called with the tapped row's tenant just before the popup dismisses.
         */
        void onTenantSelected(TenantInfo tenantInfo);
    }

}
