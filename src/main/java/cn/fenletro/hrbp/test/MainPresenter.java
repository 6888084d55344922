/*
 * Builds three RxJava 1 pipelines inside one private method. The first maps words and gathers them
 * into a list, the second flattens students into their courses, and the third zips two hand-built
 * string sources. The first and third do their work on the io scheduler and deliver on the Android
 * main thread. The second has no scheduler, so it runs on the subscribing thread.
 */
package cn.fenletro.hrbp.test;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MainPresenter {

    private static final String TAG = "MainPresenter";

    /**
     * The word source emits three items. toList holds them until the source completes, then emits
     * one list of three, which the second map receives whole. subscribeOn moves upstream work to
     * an io thread wherever it sits in the chain. observeOn hands the result to the Action1 on the
     * main thread.
     */
    private void demoObservables() {

        // observable -> observable
        Observable.from(new String[]{"This", "is", "RxJava"})
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String word) {
                        return null;
                    }
                }).toList()
                .map(new Func1<List<String>, List<String>>() {
                    @Override
                    public List<String> call(List<String> list) {
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<String>>() {
                    @Override
                    public void call(List<String> strings) {

                    }
                });

        // observable -> flat observable -> observable
        Observable.from(new Student[0])
                .flatMap(new Func1<Student, Observable<Course>>() {
                    // flatMap subscribes to one Observable per student and merges their courses
                    // into a single stream. The source array here is empty, so the chain completes
                    // at once and onNext never runs.
                    @Override
                    public Observable<Course> call(Student student) {
                        return Observable.from(student.getCourses());
                    }
                })
                .subscribe(new Subscriber<Course>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Course course) {

                    }
                });

        Observable oa = Observable.create(new Observable.OnSubscribe<String>(){

            @Override
            public void call(Subscriber<? super String> s) {

            }
        });
        Observable ofl = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> s) {

            }
        });
        // zip pairs the nth item of oa with the nth item of ofl. If oa emits 3 items and ofl emits
        // 2, call runs twice and 2 results are emitted.
        Observable.zip(oa, ofl, new Func2<String, String, Object>() {
            @Override
            public Object call(String s, String s2) {
                return null;
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });
    }
}
