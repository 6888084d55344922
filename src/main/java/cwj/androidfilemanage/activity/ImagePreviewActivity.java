/*
 * start() packs the path list and start index into the intent, and onCreate reads them back.
 * onCreate builds a pager adapter that makes a preview fragment for each path on demand. It then
 * jumps to the start page and keeps the "n/total" title in step with page selection.
 * onPreviewTapped only flips the bar's visibility.
 */
package cwj.androidfilemanage.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import cwj.androidfilemanage.R;
import cwj.androidfilemanage.fragment.ImagePreviewFragment;

/**
 * Shows images full screen, one ImagePreviewFragment per page, with a bar naming the page; a tap
 * on an image (onPreviewTapped) hides or shows the bar.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    public static final String EXTRA_PATHS = "image_paths";
    public static final String EXTRA_POSITION = "position";

    private View bar;
    private TextView title;
    private ArrayList<String> paths;

    public static void start(Context context, ArrayList<String> paths, int position) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putStringArrayListExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filemanage_activity_image_preview);
        paths = getIntent().getStringArrayListExtra(EXTRA_PATHS);
        // A missing extra becomes an empty list, so the pager shows no pages and the title stays
        // blank.
        if (paths == null) {
            paths = new ArrayList<>();
        }
        bar = findViewById(R.id.filemanage_preview_bar);
        title = (TextView) findViewById(R.id.filemanage_preview_title);
        findViewById(R.id.filemanage_preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewPager pager = (ViewPager) findViewById(R.id.filemanage_preview_pager);
        // FragmentStatePagerAdapter destroys fragments away from the current page and keeps only
        // their saved state, so the fragments for all the images are not kept alive at once.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ImagePreviewFragment.newInstance(paths.get(position));
            }

            @Override
            public int getCount() {
                return paths.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        // A start position out of range is ignored and the pager stays on page 0; position 0
        // itself needs no call.
        if (position > 0 && position < paths.size()) {
            pager.setCurrentItem(position);
        }
        // Called directly because staying on page 0 fires no onPageSelected.
        showTitle(pager.getCurrentItem());
    }

    private void showTitle(int position) {
        // Page numbers are 1-based: index 2 of 5 paths reads 3/5.
        title.setText(paths.isEmpty() ? "" : (position + 1) + "/" + paths.size());
    }

    /** A tap on the image: hides the bar when it shows, shows it when hidden. */
    public void onPreviewTapped() {
        bar.setVisibility(bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
