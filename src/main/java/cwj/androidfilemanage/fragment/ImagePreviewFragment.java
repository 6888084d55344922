/*
 * Shows one image, named by a path or URL passed in the fragment arguments, in a view that
 * supports zooming. newInstance stores the path under ARG_PATH, and onCreateView reads it back and
 * has Glide load it as a bitmap. PhotoViewAttacher provides the pinch-zoom. A tap on the image is
 * forwarded to the hosting ImagePreviewActivity, so the fragment must be hosted by that activity.
 */
package cwj.androidfilemanage.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import cwj.androidfilemanage.R;
import cwj.androidfilemanage.activity.ImagePreviewActivity;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePreviewFragment extends Fragment {

    public static final String ARG_PATH = "path";

    ImageView imageView;

    /**
     * Build through this factory so the path travels in the arguments Bundle, which the framework
     * restores when it re-creates the fragment.
     */
    public static ImagePreviewFragment newInstance(String path){
        ImagePreviewFragment fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH,path);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview,container,false);
        final ImageView previewImage = (ImageView) view.findViewById(R.id.preview_image);
        Bundle args = getArguments();
        // The attacher is created before the image exists. Calling update() once the bitmap
        // arrives makes it recompute its zoom state for the new drawable.
        final PhotoViewAttacher attacher = new PhotoViewAttacher(previewImage);
        String imageURL = args.getString(ARG_PATH);
        // The bitmap is requested at 480x800 rather than at the view's measured size.
        // DiskCacheStrategy.RESULT caches the decoded, resized result on disk.
        Glide.with(this).load(imageURL).asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT)
                .into(new SimpleTarget<Bitmap>(480,800) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        previewImage.setImageBitmap(resource);
                        attacher.update();
                    }

                });
        attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float v, float v1) {
                ((ImagePreviewActivity)getActivity()).onPreviewTapped();
            }
        });
        return view;
    }


}
