/*
 * Tests HttpUtil against ApiServer. Each test first creates MainActivity, so that code that
 * reaches the running activity, such as Tools.isRelease, finds one, and then starts a new server.
 * The tests cover the body as returned, the test root and its tunnel, query encoding, retries and
 * form posting. A failed call shows up as an empty string.
 */
package com.rallalia.ludocafe.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import com.rallalia.ludocafe.ApiServer;
import com.rallalia.ludocafe.MainActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private ApiServer api;

    @Before
    public void setUp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        api = ApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // A new ApiServer per test keeps tunnels, requests and queued answers from leaking between
        // tests.
        api.server.shutdown();
    }

    private static MockResponse failure() {
        return new MockResponse().setResponseCode(500);
    }

    @Test
    public void getReturnsTheBodyWithItsLineBreaks() {
        api.answer("/news", new MockResponse().setBody("first\r\nsecond\n"));
        // Both "\r\n" and "\n" must come back unchanged.
        assertEquals("first\r\nsecond\n", HttpUtil.httpGet("news"));
    }

    @Test
    public void apiRootIsTheTestRootOutsideRelease() {
        assertEquals("https://api-test.example/", HttpUtil.getHttpUrlRoot());
        assertEquals("/rank?top=3", HttpUtil.httpGet("rank?top=3"));
        // The first CONNECT shows the request went to api-test.example on port 443 through the
        // proxy.
        assertEquals("api-test.example:443", api.tunnels.get(0));
    }

    @Test
    public void encodedValueArrivesDecoded() {
        // A space becomes "+" and "&" becomes "%26".
        assertEquals("a+b%26c", HttpUtil.getEncodeValue("a b&c"));
        HttpUtil.httpGet("find?q=" + HttpUtil.getEncodeValue("a b&c"));
        assertEquals("a b&c", api.requests.get(0).getRequestUrl().queryParameter("q"));
    }

    @Test
    public void getTriesSixTimesInAll() {
        // A body that stalls past the read timeout counts as a failure too.
        api.answer("/flaky", new MockResponse().setBody("late").setBodyDelay(12, TimeUnit.SECONDS),
                failure(), new MockResponse().setBody("good"));
        // The stalled body and the 500 fail, so "good" comes from the third try.
        assertEquals("good", HttpUtil.httpGet("flaky"));

        // Cleared so that the count below covers only "/down".
        api.requests.clear();
        api.answer("/down", failure(), failure(), failure(), failure(), failure(), failure(),
                new MockResponse().setBody("too late"));
        // Six 500s in a row give "", and exactly six requests arrive, so the seventh answer is
        // never asked for.
        assertEquals("", HttpUtil.httpGet("down"));
        assertEquals(6, api.requests.size());
    }

    @Test
    public void postSendsTheFieldsAsAUtf8Form() throws Exception {
        JSONObject fields = new JSONObject().put("name", "Zoë 李").put("score", "120");
        String echo = HttpUtil.httpPost("score", fields);
        assertTrue(echo, echo.contains("name=Zoë 李\n") && echo.contains("score=120\n"));
        RecordedRequest post = api.requests.get(0);
        assertEquals("/score", post.getPath());
        assertTrue(post.getHeader("Content-Type").startsWith("multipart/form-data"));
        // Each part's header declares charset utf-8.
        assertTrue(post.getBody().readUtf8().contains("charset=utf-8"));

        // Only the method is checked afterwards; an empty echo and a failure would both return "".
        assertEquals("", HttpUtil.httpPost("ping"));
        assertEquals("POST", api.requests.get(1).getMethod());

        api.answer("/score", failure());
        // Had the POST been retried after this single 500, the next try would get the echo; ""
        // shows it is not retried.
        assertEquals("", HttpUtil.httpPost("score", fields));
    }
}
