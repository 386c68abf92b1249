/*
 * Answers HTTP requests from a single MockWebServer by looking up a canned response keyed on the
 * path without its query string. reset points the SDK's three base-URL system properties at the
 * server, clears what earlier tests recorded or overrode, and loads the default answers; tests
 * then override single paths. dispatch runs for each request: it merges form-body and query
 * parameters into a map, records the request, and returns the stored answer or a 404. last and
 * count read the recorded list and accept a path with or without the "/api/" prefix. The server is
 * started once by get and reused by every later call.
 */
package com.talsaro.appmarket;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * One MockWebServer standing for the SDK server (/api/), the release server (/platform/) and the
 * union server (/beforeLogin/channel), answering as the server stand-in does. Each test may
 * replace the answer of a path; every request is recorded with its form parameters.
 */
public final class FakeServers extends Dispatcher {

    /**
     * path excludes the query string; params holds form-body and query pairs, decoded; body is the
     * raw text, including JSON bodies that are not parsed into params.
     */
    public static final class Request {
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String path, Map<String, String> params, String body) {
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    /**
     * Created lazily by get(); each later call returns the same started server.
     */
    private static FakeServers instance;

    /**
     * A copy-on-write list, because MockWebServer calls dispatch on its own threads while tests
     * read the list from the test thread.
     */
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    /**
     * Keys carry the leading slash and any prefix, for example "/api/member/heartbeat" or
     * "/platform/token".
     */
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final MockWebServer server = new MockWebServer();

    /** Starts the one server of this sandbox. */
    public static synchronized FakeServers get() {
        if (instance == null) {
            instance = new FakeServers();
            try {
                // The dispatcher is set before start so no request reaches the server's default
                // queue.
                instance.server.setDispatcher(instance);
                instance.server.start();
            } catch (IOException e) {
                // The checked exception is wrapped so get() can be called from a static field
                // initializer.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    /**
     * Points the three settings at this server (a test with shadows of its own runs in another
     * sandbox, with its own server) and sets the answers of the stand-in for a new account.
     */
    public void reset() {
        // url("/") ends in "/", so the SDK base becomes the root followed by "api/".
        String root = server.url("/").toString();
        System.setProperty("yixin.base.url", root + "api/");
        System.setProperty("release.base.url", root);
        System.setProperty("union.api.host", root);
        // Both are cleared before the defaults are loaded, so overrides and recordings from a
        // previous test cannot leak into the next one.
        requests.clear();
        answers.clear();
        answer("member/init/ntoken", "{'code':'1','msg':'初始化成功','data':{'appId':'yx_game_1','updateFlag':false,"
                + "'updateForceFlag':false,'appDownloadUrl':'','appSize':'0','usernameRegistFlag':true}}");
        answer("member/login/nst", "{'code':'1','data':" + loginData("10001", "player01", "13800000000", "1") + "}");
        answer("member/accountOrPhoneExist/ntoken", "{'code':'0','msg':'可以注册'}");
        answer("member/registByUserName/nst", "{'code':'1','data':" + loginData("10002", "newbie01", "", "0") + "}");
        answer("member/realName", "{'code':'1','data':{'uid':'10002','age':30}}");
        answer("member/heartbeat", "{'code':'1'}");
        answer("member/syncGameData", "{'code':'1'}");
        answer("finance/antiAddition/pay", "{'code':'900','msg':'可以支付'}");
        answer("member/payInit", "{'code':'1','data':{'couponNums':'1','remain':0,'couponList':[{'couponId':'c1',"
                + "'couponType':0,'couponMoney':'5','usable':true,'couponName':'满6元减5元','validateTime':'2027-01-01'}]}}");
        answer("finance/createOrder", "{'code':'1','data':{'orderId':'YX1','czBackPtb':'6'}}");
        answer("finance/zfb/payOrder/nst", "{'code':'1','data':'out_trade_no=YX1&total_amount=6'}");
        answer("finance/completeOrderDjq", "{'code':'1','data':{'paySuccessFlag':true,'orderId':'YX1'}}");
        answer("member/order/isPaySucess", "{'code':'1','data':{'paySuccessFlag':false,'orderId':'YX1'}}");
        answer("member/account/addAccount", "{'code':'1','data':{'amallAccountId':'s1','smallAccountName':'alt01','token':'tok_small'}}");
        answer("member/sentSmsCaptcha/ntoken", "{'code':'1','msg':'发送成功'}");
        answer("member/bindOrUpdateUserPhone", "{'code':'1','msg':'绑定成功'}");
        // These go through releaseAnswer, so they are stored without the "api/" prefix, for
        // example "/platform/yixin/session".
        releaseAnswer("platform/yixin/session", "{'code':1,'msg':'ok','data':{}}");
        releaseAnswer("platform/token", "{'code':1,'msg':'ok','data':{'sessionId':'gs_1','uid':'10001'}}");
        releaseAnswer("beforeLogin/channel", "{'ret':1,'content':{'userInfo':{'userId':'u_10001'}}}");
    }

    /**
     * Returns single-quoted JSON that the answer methods convert; the token is "tok_" plus the id,
     * so "10001" gives "tok_10001", the value tests expect in later requests. Arguments are
     * inserted without escaping.
     */
    public static String loginData(String userId, String userName, String mobile, String isProve) {
        return "{'token':'tok_" + userId + "','userName':'" + userName + "','mobile':'" + mobile + "','birthday':'19900101',"
                + "'forceRealName':'1','isProve':'" + isProve + "','userId':'" + userId + "','age':30,'smallAccounts':[]}";
    }

    /** Sets the 200 answer of an SDK-server path (JSON may use single quotes). */
    public void answer(String apiPath, String json) {
        answer(apiPath, 200, json);
    }

    /**
     * Prefixes "api/", so answer("member/heartbeat", ...) is served at "/api/member/heartbeat".
     */
    public void answer(String apiPath, int status, String json) {
        releaseAnswer("api/" + apiPath, status, json);
    }

    public void releaseAnswer(String path, String json) {
        releaseAnswer(path, 200, json);
    }

    public void releaseAnswer(String path, int status, String json) {
        // Every single quote becomes a double quote, so "{'code':'1'}" is served as {"code":"1"};
        // a value containing an apostrophe needs raw(). A later put for the same path replaces the
        // earlier answer.
        answers.put("/" + path, new MockResponse().setResponseCode(status).setBody(json.replace('\'', '"')));
    }

    /** Makes a path get no answer at all (the connection is dropped). */
    public void noAnswer(String apiPath) {
        answers.put("/api/" + apiPath, new MockResponse().setSocketPolicy(okhttp3.mockwebserver.SocketPolicy.DISCONNECT_AFTER_REQUEST));
    }

    /**
     * The path is used exactly as given, so it needs its own leading "/" and "api/" where
     * relevant, and the body is not quote-converted.
     */
    public void raw(String path, MockResponse response) {
        answers.put(path, response);
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** The last request sent to the path (without "/api/"), or null. */
    public Request last(String path) {
        // Scans the whole list and keeps the last match, so the most recent request wins. The two
        // checks let one name serve both SDK paths and unprefixed ones such as
        // "platform/yixin/session".
        Request found = null;
        for (Request r : requests) {
            if (r.path.equals("/api/" + path) || r.path.equals("/" + path)) {
                found = r;
            }
        }
        return found;
    }

    /**
     * Counts are cumulative since the last reset, not since the previous call.
     */
    public int count(String path) {
        int n = 0;
        for (Request r : requests) {
            if (r.path.equals("/api/" + path) || r.path.equals("/" + path)) {
                n++;
            }
        }
        return n;
    }

    @Override
    public MockResponse dispatch(RecordedRequest recorded) {
        // getPath includes the query string, which is split off below.
        String target = recorded.getPath();
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        // The body buffer is read once here and kept as text for the record.
        String body = recorded.getBody().readUtf8();
        Map<String, String> params = new HashMap<>();
        // A body starting with "{" is treated as JSON and contributes no params. Query pairs are
        // appended after form pairs, so with body "a=1" and target "/x?a=2&b=3" the map ends with
        // a=2 and b=3, because the later put wins.
        String form = body.startsWith("{") ? "" : body;
        if (q >= 0) {
            form = form.isEmpty() ? target.substring(q + 1) : form + "&" + target.substring(q + 1);
        }
        // An empty form splits into one empty string, which has no "=" and is skipped, as is any
        // pair whose "=" is missing or comes first.
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    // URLDecoder turns %XX escapes and "+" into their characters.
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // The request is recorded before the lookup, so paths answered with 404 still show up in
        // count and last.
        requests.add(new Request(path, params, body));
        MockResponse answer = answers.get(path);
        // An unknown path gets a 404 with a JSON body whose code is "404".
        return answer != null ? answer : new MockResponse().setResponseCode(404).setBody("{\"code\":\"404\"}");
    }
}
