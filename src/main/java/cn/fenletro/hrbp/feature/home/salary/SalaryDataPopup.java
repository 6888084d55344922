/*
 * A popup that shows a previous salary period's title, head count and three totals. The
 * constructor looks up five text views right after super(context), so the view built from
 * popup_salary_data must already contain those ids by then. show(Data) writes every field first
 * and then calls the inherited show(), so a reused popup never displays stale text.
 */
package cn.fenletro.hrbp.feature.home.salary;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.bean.home.SalaryCheck;
import cn.fenletro.hrbp.widget.popup.base.BasePopupWindow;

public class SalaryDataPopup extends BasePopupWindow {

    private TextView titleView;

    private TextView numView;

    private TextView wagesTotalView;
    private TextView securityTotalView;
    private TextView salaryTotalView;

    private SalaryCheck.Data data;

    public SalaryDataPopup(Activity context) {
        super(context);
        titleView = (TextView) findViewById(R.id.tv_title);
        numView = (TextView) findViewById(R.id.tv_num);
        wagesTotalView = (TextView) findViewById(R.id.tv_wages_total);
        securityTotalView = (TextView) findViewById(R.id.tv_security_total);
        salaryTotalView = (TextView) findViewById(R.id.tv_salary_total);
    }

    /**
     * All five fields are set from data before show() is called, so data must not be null.
     */
    public void show(SalaryCheck.Data data) {
        titleView.setText(data.getTitle());
        numView.setText(data.getNum());
        wagesTotalView.setText(data.getShould_wages_total());
        securityTotalView.setText(data.getSocial_security_total());
        salaryTotalView.setText(data.getSalary_total());
        show();
    }

    @Override
    protected Animation createInAnimation() {
        // No in-animation is supplied for this popup.
        return null;
    }

    @Override
    public View getContentView() {
        // The whole popup view, not a child of it, is returned as the content view.
        return getPopupWindowView();
    }

    @Override
    public View createPopupView() {
        return createPopupById(R.layout.popup_salary_data);
    }

    @Override
    public View createAnimaView() {
        // The animated view is looked up inside the layout inflated in createPopupView.
        return findViewById(R.id.popup_anima);
    }
}
