package cn.fenletro.hrbp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.fenletro.hrbp.AppRun;
import cn.fenletro.hrbp.bean.CommonHttpPostResponse;
import cn.fenletro.hrbp.bean.Parser;
import cn.fenletro.hrbp.bean.UserToken;
import cn.fenletro.hrbp.client.ProgressRequestBody;
import cn.fenletro.hrbp.client.RequestCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request layer against the stand-in server: the envelope, the token and the error path. */
@RunWith(RobolectricTestRunner.class)
public class DataManageTest {

    private AppRun run;
    private final List<String> events = new ArrayList<>();
    private String body;

    @Before
    public void setUp() throws Exception {
        run = AppRun.withServer();
    }

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Clears what the previous call recorded, then returns the parsed envelope, or null when
     * onNext never ran (as on the error path).
     */
    private CommonHttpPostResponse call(String path, boolean withToken, Map<String, Object> params) throws Exception {
        events.clear();
        body = null;
        DataManage.request(path, withToken, null, params, new RequestCallBack() {
            @Override
            public void onNext(String response) {
                // Callbacks must arrive on the main thread, which AppRun.waitFor reaches by
                // running the main looper between its checks.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                events.add("next");
                body = response;
            }

            @Override
            public void onError(Throwable e) {
                events.add("error");
            }

            @Override
            public void onCompleted() {
                events.add("completed");
            }
        });
        // waitFor triples the timeout, so the limit is really 30 s.
        assertTrue(AppRun.waitFor(() -> events.contains("completed"), 10000));
        return body == null ? null : Parser.parseCommonHttpPostResponse(body);
    }

    @Test
    public void theStoredTokenGoesWithTheRequestAndAnUnknownOneIsRefused() throws Exception {
        Map<String, Object> login = new HashMap<>();
        login.put("phone", "13800000002");
        login.put("password", "123456");
        CommonHttpPostResponse reply = call("/login", false, login);
        assertEquals(0, reply.getCode());
        // Stores the session, so that withToken requests carry the token.
        UserToken.retrieveByLogin((JSONObject) reply.getData());

        assertEquals(0, call("/manager_basic_info", true, null).getCode());
        // A refused token still comes back through onNext, with -2 in the envelope, so the events
        // of this call read next then completed, not error.
        assertEquals(-2, call("/manager_basic_info", false, null).getCode());
        assertEquals("[next, completed]", events.toString());
    }

    @Test
    public void anUploadBodyWrittenTwiceReachesBothSinksAndCountsEachWrite() throws Exception {
        List<String> progress = new ArrayList<>();
        ProgressRequestBody upload = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "0123456789"),
                (written, total, done) -> progress.add(written + "/" + total + (done ? " done" : "")));
        // A logging interceptor writes the body to a buffer before the network write.
        Buffer logged = new Buffer();
        // Each writeTo must replay the whole body, not just what is left of it.
        upload.writeTo(logged);
        Buffer sent = new Buffer();
        upload.writeTo(sent);
        assertEquals("0123456789", logged.readUtf8());
        assertEquals("0123456789", sent.readUtf8());
        AppRun.idle();
        // Each write reports 10 of 10 bytes on its own, not a running 20 across both.
        assertEquals("[10/10 done, 10/10 done]", progress.toString());
    }

    @Test
    public void aServerThatCannotBeReachedEndsInOnErrorThenOnCompleted() throws Exception {
        // The server is stopped before the request, so the connection fails.
        run.stop();
        assertEquals(null, call("/manager_basic_info", true, null));
        assertEquals("[error, completed]", events.toString());
    }
}
