/*
 * Shows the sign log file, one list row per line. initView reads the whole file on the calling
 * thread through readLogs and passes the lines to LoggerAdapter, which shows each line after its
 * zero-based index. If opening or reading fails, the exception is printed and the list shows
 * whatever lines were read before the failure, possibly none.
 */
package cn.fenletro.hrbp.feature.set;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenletro.hrbp.R;
import cn.fenletro.hrbp.feature.card.utils.SignUtils;
import cn.fenletro.hrbp.ui.base.LsBaseFragment;
import cn.fenletro.hrbp.ui.base.LsSimpleBackActivity;
import cn.fenletro.hrbp.widget.SimpleBackPage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class SignLoggerFragment extends LsBaseFragment {

    @BindView(id = R.id.lv_logger)
    private ListView mLvLogger;

    public static void open(Activity activity) {
        LsSimpleBackActivity.start(activity, null, SimpleBackPage.SIGN_LOGGER);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        List<String> logs = readLogs();
        mLvLogger.setAdapter(new LoggerAdapter(logs));
    }

    /**
     * Reads the file at SignUtils.getLogFilePath as UTF-8, one line at a time. A missing file ends
     * in the catch block with an empty list; a mid-read failure keeps the lines read so far.
     */
    public List<String> readLogs() {
        List<String> logs = new ArrayList<>();
        try {
            String file = SignUtils.getLogFilePath();
            File s_file = new File(file);
            InputStream instream = new FileInputStream(s_file);
            InputStreamReader inputreader = new InputStreamReader(
                    instream, "UTF-8");
            BufferedReader buffreader = new BufferedReader(inputreader);
            String line = "";
            // readLine returns each line without its terminator and returns null at end of file,
            // which ends the loop.
            while ((line = buffreader.readLine()) != null) {
                logs.add(line);
            }
            instream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logs;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sign_logger;
    }

    /**
     * Shows the fixed list read when the view was created; the file is not read again while the
     * screen is open.
     */
    public class LoggerAdapter extends BaseAdapter {

        List<String> logs;

        public LoggerAdapter(List<String> logs) {
            this.logs = logs;
        }

        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // A row is inflated and its TextView cached in a ViewHolder tag only when no reusable
            // view is passed in; otherwise the cached holder is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_logger_list, null);
                viewHolder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String log = logs.get(position);
            // Each row starts with its index. For example, position 0 with the line "x" shows "0
            // x".
            viewHolder.tvMsg.setText(position + "    " + log);
            return convertView;
        }

        private class ViewHolder {
            private TextView tvMsg;
        }
    }
}
