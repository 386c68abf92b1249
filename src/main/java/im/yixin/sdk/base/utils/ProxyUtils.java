/*
 * Sends form POSTs to the SDK server in two ways. A call on the HttpProxy interface becomes an
 * asynchronous request: the method name picks the form field names, the first argument is the
 * caller that receives the reply and the second the URL path. On a daemon pool thread the answer
 * is parsed with Gson into the parameter type of the caller's matching refresh method, which runs
 * on the main thread, while failures go to an error method taking a code and a message, or else to
 * a toast. post instead blocks and returns the raw body.
 */
package im.yixin.sdk.base.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import im.yixin.sdk.base.constant.Constant;
import im.yixin.sdk.services.http.HttpProxy;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * HTTP access to the SDK server: the reflective request proxy and a plain synchronous post.
 */
public class ProxyUtils {

    private static final String TAG = "ProxyUtils";

    /**
     * Code given to error handlers when no answer arrived at all, separating network failures from
     * server answers.
     */
    private static final int NET_ERROR_CODE = 444;
    private static final String NET_ERROR_MSG = "网络连接失败，请检查网络";
    private static final String PARSE_ERROR_MSG = "数据解析失败";

    // form names of the arguments after (caller, path), per request
    private static final Map<String, String[]> PARAMS = new HashMap<String, String[]>();
    // handler suffixes that are not the request name
    private static final Map<String, String> HANDLERS = new HashMap<String, String>();

    static {
        // Names match arguments by position: login(caller, path, a, b, ...) posts appInfo=a,
        // userName=b and so on. An argument past the end of the array is named arg plus its
        // offset, so an eighth value for login becomes arg7.
        PARAMS.put("login", new String[]{"appInfo", "userName", "password", "timestamp", "device", "imei", "from"});
        PARAMS.put("accountOrPhoneExist", new String[]{"appInfo", "userName", "timestamp"});
        PARAMS.put("registByUserName", new String[]{"appInfo", "userName", "password", "timestamp", "device", "imei", "from"});
        PARAMS.put("realName", new String[]{"token", "realName", "idCardNo", "timestamp"});
        PARAMS.put("sentSmsCaptcha", new String[]{"token", "phone", "type"});
        PARAMS.put("bindOrUpdateUserPhone", new String[]{"token", "phone", "smsCode", "operate", "password", "from", "device", "timestamp"});
        PARAMS.put("payFcmCheck", new String[]{"token", "money", "from", "remark", "appInfo"});
        PARAMS.put("init", new String[]{"appInfo", "appKey", "versionName", "versionCode"});
        PARAMS.put("addAccount", new String[]{"token", "appInfo", "userName"});
        PARAMS.put("cashCouponList", new String[]{"token", "timestamp", "appInfo", "money"});
        PARAMS.put("createOrder", new String[]{"token", "money", "payway", "from", "remark", "appInfo", "imei", "device",
                "gameRole", "gameArea", "productName", "productDesc", "cpOrderNo", "otherInfo"});
        PARAMS.put("completeOrderDjq", new String[]{"token", "orderId", "realPay", "couponPrice", "timestamp"});
        PARAMS.put("zfbPayOrder", new String[]{"token", "orderId", "realPay", "timestamp"});
        PARAMS.put("isPaySucess", new String[]{"token", "cpOrderNo", "timestamp"});

        // createOrder replies go to refreshRechargeOnlinePay, but its errors still look for
        // createOrderError.
        HANDLERS.put("createOrder", "RechargeOnlinePay");
    }

    /**
     * One shared client so connections are pooled; each phase times out after 15 seconds,
     * surfacing as an IOException.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * Unbounded cached pool of daemon threads, so pending requests do not keep the process alive;
     * numbered names tell them apart in logs.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "yixin-http-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    private static final Gson GSON = new Gson();

    /**
     * Every interface method becomes an asynchronous send and returns null at once, so HttpProxy
     * methods must return void or a reference type: a null result for a primitive return type
     * makes the proxy throw.
     */
    private static final HttpProxy HTTP_PROXY = (HttpProxy) Proxy.newProxyInstance(
            HttpProxy.class.getClassLoader(), new Class<?>[]{HttpProxy.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    send(method.getName(), args);
                    return null;
                }
            });

    public static HttpProxy getHttpProxy() {
        return HTTP_PROXY;
    }

    /**
     * Synchronous form POST to the SDK server; returns the body of a 200 answer.
     */
    public static String post(String path, Map<String, String> params) throws IOException {
        // Runs on the caller's thread, so it must not be called from the main thread; unlike the
        // proxy path, a non-200 answer becomes an IOException carrying status and body.
        Answer answer = execute(path, params);
        if (answer.status != 200) {
            throw new IOException("HTTP " + answer.status + ": " + answer.body);
        }
        return answer.body;
    }

    // builds the form from the proxy arguments and sends it in the background
    private static void send(final String name, Object[] args) {
        // With fewer than two arguments nothing is sent and no callback fires, not even an error.
        if (args == null || args.length < 2) {
            Log.e(TAG, name + ": caller and path are required");
            return;
        }
        final Object caller = args[0];
        // A null path becomes empty, so the request goes to the base URL itself.
        final String path = args[1] == null ? "" : String.valueOf(args[1]);
        String[] names = PARAMS.get(name);
        final Map<String, String> form = new LinkedHashMap<String, String>();
        for (int i = 2; i < args.length; i++) {
            String key = names != null && i - 2 < names.length ? names[i - 2] : "arg" + (i - 2);
            form.put(key, args[i] == null ? "" : String.valueOf(args[i]));
        }
        // Arguments are already converted to strings on the calling thread, so later changes to
        // those objects do not reach the form.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                request(caller, name, path, form);
            }
        });
    }

    // runs on a background thread
    private static void request(Object caller, String name, String path, Map<String, String> form) {
        Answer answer;
        try {
            // A bad URL, timeout or any other exception is reported with NET_ERROR_CODE and the
            // network message; only a received answer reaches the status check.
            answer = execute(path, form);
        } catch (Exception e) {
            Log.e(TAG, name + " failed: " + e);
            deliverError(caller, name, NET_ERROR_CODE, NET_ERROR_MSG);
            return;
        }
        // Only exactly 200 counts as success; other 2xx codes take the server-error path.
        if (answer.status == 200) {
            deliverSuccess(caller, name, answer);
        } else {
            deliverServerError(caller, name, answer);
        }
    }

    private static void deliverSuccess(Object caller, String name, Answer answer) {
        // For example "login" looks for refreshlogin, so refreshLogin also qualifies.
        String suffix = HANDLERS.containsKey(name) ? HANDLERS.get(name) : name;
        final Method handler = findHandler(caller, "refresh" + suffix);
        if (handler == null) {
            Log.w(TAG, "no refresh" + suffix + " handler on " + className(caller));
            return;
        }
        Object bean;
        // The declared parameter type, generics included, drives the parse, so a List of beans
        // arrives as a typed list.
        Type type = handler.getGenericParameterTypes()[0];
        try {
            bean = GSON.fromJson(answer.body, type);
        } catch (Exception e) {
            Log.e(TAG, name + ": bad answer " + answer.body, e);
            bean = null;
        }
        // An empty body makes Gson return null; like a parse failure, it sends status 200 with the
        // parse message to the error handler.
        if (bean == null) {
            deliverError(caller, name, answer.status, PARSE_ERROR_MSG);
            return;
        }
        invokeOnMain(caller, handler, new Object[]{bean});
    }

    // non-200 answer: the JSON code (or the HTTP status) and msg go to the error handler
    private static void deliverServerError(Object caller, String name, Answer answer) {
        // The body's code replaces the HTTP status only when it parses as an integer: "1001" gives
        // 1001, while "E1" on a 500 answer keeps 500.
        Integer code = answer.status;
        String msg = null;
        try {
            JsonElement root = JsonParser.parseString(answer.body);
            if (root != null && root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                JsonElement c = obj.get("code");
                if (c != null && c.isJsonPrimitive()) {
                    try {
                        code = Integer.valueOf(c.getAsString().trim());
                    } catch (NumberFormatException ignored) {
                        // keep the HTTP status
                    }
                }
                JsonElement m = obj.get("msg");
                if (m != null && m.isJsonPrimitive()) {
                    msg = m.getAsString();
                }
            }
        } catch (Exception e) {
            Log.w(TAG, name + ": answer is not JSON (HTTP " + answer.status + ")");
        }
        // The fallback message carries the HTTP status even when code came from the body.
        if (msg == null) {
            msg = "服务器异常(" + answer.status + ")";
        }
        deliverError(caller, name, code, msg);
    }

    private static void deliverError(final Object caller, String name, final Integer code, final String msg) {
        // A failed login, for example, tries loginError first, then showErrorMessage, then the
        // toast.
        Method handler = findErrorHandler(caller, name + "Error");
        if (handler == null) {
            handler = findErrorHandler(caller, "showErrorMessage");
        }
        if (handler != null) {
            invokeOnMain(caller, handler, new Object[]{code, msg});
            return;
        }
        // With no handler the code is dropped and only the message is shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(msg);
            }
        });
    }

    private static void invokeOnMain(final Object caller, final Method method, final Object[] args) {
        // Handlers run on the main looper so they may touch views; an Exception they throw is
        // logged with its underlying cause and does not reach the main loop.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    method.setAccessible(true);
                    method.invoke(caller, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause() != null ? e.getCause() : e;
                    Log.e(TAG, method.getName() + " threw", cause);
                } catch (Exception e) {
                    Log.e(TAG, "cannot call " + method.getName(), e);
                }
            }
        });
    }

    // one-parameter method named like `name` (ignoring case) on the caller's class chain
    private static Method findHandler(Object caller, String name) {
        // Scans from the runtime class upward, so a subclass method hides a same-named one in its
        // parent; within one class the first match in getDeclaredMethods order wins, and that
        // order is not fixed by the platform.
        for (Class<?> c = caller == null ? null : caller.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            try {
                for (Method m : c.getDeclaredMethods()) {
                    if (m.getName().equalsIgnoreCase(name) && m.getParameterTypes().length == 1) {
                        return m;
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "cannot scan " + c.getName() + ": " + t);
            }
        }
        return null;
    }

    // method `name`(Integer, String) on the caller's class chain
    private static Method findErrorHandler(Object caller, String name) {
        for (Class<?> c = caller == null ? null : caller.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            try {
                for (Method m : c.getDeclaredMethods()) {
                    Class<?>[] p = m.getParameterTypes();
                    // Unlike findHandler the name must match exactly; the first parameter may be
                    // Integer or int, and reflection unboxes the code for an int.
                    if (m.getName().equals(name) && p.length == 2
                            && (p[0] == Integer.class || p[0] == int.class) && p[1] == String.class) {
                        return m;
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "cannot scan " + c.getName() + ": " + t);
            }
        }
        return null;
    }

    // the platform classes hold no handlers
    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
    }

    private static String className(Object o) {
        return o == null ? "null" : o.getClass().getName();
    }

    private static String url(String path) {
        // A yixin.base.url system property overrides the built-in base. Only a doubled slash is
        // removed: a base ending in "/" plus "/login" gives one slash, while no slash is added
        // when neither side has one.
        String base = System.getProperty("yixin.base.url", Constant.BASE_SERVICE_URL);
        if (path == null) {
            path = "";
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        }
        return base + path;
    }

    // the one HTTP call both paths share
    private static Answer execute(String path, Map<String, String> params) throws IOException {
        // Entries with a null name are dropped and null values sent as empty strings; a
        // LinkedHashMap keeps its field order.
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
        }
        Request request;
        try {
            // OkHttp rejects a malformed or non-HTTP URL with IllegalArgumentException; rewrapping
            // it lets both paths handle it like a network error.
            request = new Request.Builder().url(url(path)).post(form.build()).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad url: " + url(path), e);
        }
        Response response = CLIENT.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // The body is read fully before finally closes the response, so the Answer outlives
            // the connection.
            return new Answer(response.code(), body == null ? "" : body.string());
        } finally {
            response.close();
        }
    }

    private static class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }
}
