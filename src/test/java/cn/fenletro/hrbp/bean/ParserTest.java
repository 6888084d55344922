/*
 * Exercises Parser on raw response bodies. parseCommonHttpPostResponse splits the code/msg/data
 * envelope and keeps data as a JSONObject, a JSONArray or a plain string. parseObject fills a bean
 * from data, and it turns a non-zero code, or a body that is not JSON, into
 * HttpResponseResultException. The Robolectric runner provides working Android org.json classes
 * for the parser.
 */
package cn.fenletro.hrbp.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void readsTheEnvelopeAndFillsTheBean() throws Exception {
        String body = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"is_show\":1,\"force_update\":0,"
                + "\"agreementUrl\":\"https://help.example/agreement\"}}";

        CommonHttpPostResponse response = Parser.parseCommonHttpPostResponse(body);
        assertEquals(0, response.getCode());
        assertEquals("ok", response.getMsg());
        assertTrue(response.getData() instanceof JSONObject);

        // The same body goes through parseObject, which puts the is_show and agreementUrl values
        // of data into the UserAbout getters.
        UserAbout about = Parser.parseObject(new UserAbout(), body);
        assertEquals(1, about.getIsShow());
        assertEquals("https://help.example/agreement", about.getAgreementUrl());
    }

    @Test
    public void keepsArrayAndTextData() throws Exception {
        assertTrue(Parser.parseCommonHttpPostResponse("{\"code\":0,\"data\":[1,2]}").getData() instanceof JSONArray);
        assertEquals("done", Parser.parseCommonHttpPostResponse("{\"code\":0,\"msg\":\"m\",\"data\":\"done\"}").getData());
    }

    @Test
    public void anErrorCodeBecomesTheExceptionWithTheServersMessage() {
        try {
            // Code -2 is non-zero, so parseObject throws instead of filling the bean, and fail()
            // catches the case where it returns.
            Parser.parseObject(new UserAbout(), "{\"code\":-2,\"msg\":\"登录已失效\",\"data\":\"\"}");
            fail();
        } catch (HttpResponseResultException e) {
            assertEquals(-2, e.getErrorCode());
            assertEquals("登录已失效", e.getErrorMsg());
        }
    }

    @Test
    public void aBodyThatIsNoJsonIsAParseError() {
        try {
            Parser.parseObject(new UserAbout(), "<html>");
            fail();
        } catch (HttpResponseResultException e) {
            // A body that cannot be read as JSON gets the exception class's own
            // JSON_PARSE_ERROR_CODE, not a server code, so callers can tell the two failures
            // apart.
            assertEquals(HttpResponseResultException.JSON_PARSE_ERROR_CODE, e.getErrorCode());
        }
    }
}
