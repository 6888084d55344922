/*
 * Plays frame animations from an XML resource whose item elements give a drawable reference and a
 * duration in ms. playAsync parses the resource on a worker thread into MyFrame records of raw
 * image bytes and posts them to the main looper. It then shows them in an ImageView one at a time,
 * decoding each bitmap just ahead of its turn, recycling the one before, and looping. play decodes
 * every frame up front into an AnimationDrawable and steps through it once. Either chain ends when
 * the view shows some other drawable.
 */
package cn.fenletro.hrbp.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyAnimationDrawable {
    /**
     * onStart runs on the main thread just before frame 0 appears. onFinish runs each time the
     * last frame's duration ends, because playback then loops back to frame 0.
     */
    public static void playAsync(int id, ImageView iv, Runnable onStart, Runnable onFinish){
        final int resId = id;
        final ImageView imageView = iv;
        final Runnable finishRun = onFinish;
        final Runnable startRun = onStart;
        loadFrames(resId, imageView.getContext(), new OnDrawableLoadedListener() {
            @Override
            public void onFramesLoaded(List<MyFrame> frames) {
                if(startRun != null)
                    startRun.run();
                startFrames(frames, imageView, finishRun);
            }
        });
    }

    private static void loadFrames(int id, Context context, OnDrawableLoadedListener listener){
        parseFramesAsync(id, context, listener);
    }

    /**
     * IO and XML parse errors are only printed, and the frames read before the error are still
     * delivered. The listener is called through a Handler on the context's main looper, so
     * playback touches the view on the UI thread.
     */
    private static void parseFramesAsync(final int resId, final Context context, final OnDrawableLoadedListener listener){
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MyFrame> list = new ArrayList<>();
                XmlResourceParser xmlPullParser = context.getResources().getXml(resId);
                try {
                    for (int eventType = xmlPullParser
                            .getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
                            .next()) {
                        switch (eventType) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                if (xmlPullParser.getName().equals("item")) {
                                    byte[] bs = null;
                                    // Frames without a readable duration attribute last 1000 ms.
                                    int duration = 1000;
                                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                                        if (xmlPullParser.getAttributeName(i).equals("drawable")) {
                                            // In a compiled XML resource a reference attribute
                                            // reads as '@' followed by the decimal resource id, so
                                            // dropping the first character leaves the id. The
                                            // bytes stay undecoded, so the list holds compressed
                                            // data rather than bitmaps.
                                            int id = Integer.parseInt(xmlPullParser.getAttributeValue(i)
                                                    .substring(1));
                                            bs = IOUtils.toByteArray(context.getResources().openRawResource(id));
                                        }else if(xmlPullParser.getAttributeName(i).equals("duration")){
                                            duration = xmlPullParser.getAttributeIntValue(i, 1000);
                                        }
                                    }
                                    MyFrame frame = new MyFrame();
                                    frame.data = bs;
                                    frame.duration = duration;
                                    list.add(frame);
                                }
                                break;
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                new Handler(context.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null)
                            listener.onFramesLoaded(list);
                    }
                });
            }
        }).start();
    }

    private static void startFrames(final List<MyFrame> frames, final ImageView imageView, final Runnable finishRun){
        showFrame(frames, imageView, finishRun, 0);
    }

    /**
     * frames must be non-empty. Frame 0 is decoded here because no earlier step prefetched it, and
     * the previous loop's last bitmap is recycled. On later indexes the previous frame's bitmap is
     * recycled once it has been replaced. Resetting loaded lets the next loop run the handshake
     * again.
     */
    private static void showFrame(final List<MyFrame> frames, final ImageView imageView, final Runnable finishRun, final int index) {
        final MyFrame currentFrame = frames.get(index);
        if(index == 0){
            MyFrame lastFrame = frames.get(frames.size() - 1);
            if(lastFrame != currentFrame && lastFrame.drawable != null){
                ((BitmapDrawable)lastFrame.drawable).getBitmap().recycle();
                lastFrame.drawable = null;
            }
            lastFrame.loaded = false;
            currentFrame.drawable = new BitmapDrawable(imageView.getContext().getResources(), BitmapFactory.decodeByteArray(currentFrame.data, 0, currentFrame.data.length));
        }else{
            MyFrame lastFrame = frames.get(index - 1);
            ((BitmapDrawable)lastFrame.drawable).getBitmap().recycle();
            lastFrame.drawable = null;
            lastFrame.loaded = false;
        }

        imageView.setImageDrawable(currentFrame.drawable);
        // Handler() uses the calling thread's looper, so this must run on a Looper thread, here
        // the main one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If something else was set on the view in the meantime, for example another
                // animation, this chain ends here.
                if(imageView.getDrawable() == currentFrame.drawable){
                    if(index + 1 < frames.size()){
                        MyFrame nextFrame = frames.get(index + 1);
                        // loaded is a handshake between this timer and the decode of the next
                        // frame. Whichever finishes first sets it, and whichever finds it already
                        // set shows the next frame. A frame therefore appears only after the
                        // previous duration has passed and its bitmap exists.
                        if(nextFrame.loaded){
                            showFrame(frames, imageView, finishRun, index + 1);
                        }else{
                            nextFrame.loaded = true;
                        }
                    }else{
                        // onFinish therefore fires once per loop and does not stop playback.
                        showFrame(frames, imageView, finishRun, 0);
                        if(finishRun != null)
                            finishRun.run();
                    }
                }
            }
        }, currentFrame.duration);

        if(index + 1 < frames.size()){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    MyFrame nextFrame = frames.get(index + 1);
                    nextFrame.drawable = new BitmapDrawable(imageView.getContext().getResources(), BitmapFactory.decodeByteArray(nextFrame.data, 0, nextFrame.data.length));

                    if(nextFrame.loaded){
                        showFrame(frames, imageView, finishRun, index + 1);
                    }else{
                        nextFrame.loaded = true;
                    }
                }
            }).run();
        }
    }

    /**
     * Decodes every frame on the calling thread before onStart, so all bitmaps stay in memory for
     * the whole run. defaultDuration is overwritten by each item's duration attribute and carries
     * over to later items without one: with 100 passed and items of 50, none and 80, the delays
     * are 50, 50 and 80 ms. An unreadable duration becomes 66. Errors propagate to the caller.
     */
    public static void play(int id, ImageView iv, final Runnable onStart, final Runnable onFinish, int defaultDuration) throws IOException, XmlPullParserException{
        AnimationDrawable frames = new AnimationDrawable();

        XmlResourceParser xmlPullParser = iv.getContext().getResources().getXml(id);
        for (int eventType = xmlPullParser
                .getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = xmlPullParser
                .next()) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if (xmlPullParser.getName().equals("item")) {
                        BitmapDrawable bd = null;
                        for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                            if (xmlPullParser.getAttributeName(i).equals("drawable")) {
                                int resId = Integer.parseInt(xmlPullParser.getAttributeValue(i)
                                        .substring(1));
                                byte[] bs = IOUtils.toByteArray(iv.getContext().getResources().openRawResource(resId));
                                bd = new BitmapDrawable(iv.getContext().getResources(), BitmapFactory.decodeByteArray(bs, 0, bs.length));
                            }else if(xmlPullParser.getAttributeName(i).equals("duration")){
                                defaultDuration = xmlPullParser.getAttributeIntValue(i, 66);
                            }
                        }
                        frames.addFrame(bd, defaultDuration);
                    }
                    break;
                default:
                    break;
            }
        }


        if(onStart != null)
            onStart.run();

        showAnimationFrame(frames, iv, onFinish, 0);


    }

    /**
     * Plays once from index i. Each delay is that frame's own duration, onFinish runs after the
     * last one, and a replaced drawable ends the chain without calling onFinish.
     */
    private static void showAnimationFrame(final AnimationDrawable frames, final ImageView iv, final Runnable onFinish, final int i) {
        final Drawable frame = frames.getFrame(i);
        iv.setImageDrawable(frame);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(iv.getDrawable() == frame){
                    if(i + 1 < frames.getNumberOfFrames()){
                        showAnimationFrame(frames, iv, onFinish, i + 1);
                    }else if(onFinish != null){
                        onFinish.run();
                    }
                }
            }
        }, frames.getDuration(i));
    }

    /**
     * data holds undecoded image bytes and duration the display time in ms. drawable holds the
     * decoded bitmap only while the frame is current or prefetched, and loaded is the handshake
     * flag.
     */
    public static class MyFrame{
        byte[] data;
        int duration;
        Drawable drawable;
        boolean loaded = false;
    }

    public interface OnDrawableLoadedListener{
        void onFramesLoaded(List<MyFrame> frames);
    }
}
