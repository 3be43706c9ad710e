package cn.lorlemex.net;

import android.app.Application;
import android.os.Looper;

import cn.lorlemex.net.retrofitutil.DeviceUtil;
import cn.lorlemex.net.retrofitutil.SchedulersCompat;
import cn.lorlemex.net.transformer.StringTransformer;
import cn.lorlemex.xwatch.netapi.base.BaseService;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The request path every job uses: NetClient's Retrofit, the reply envelope, the subscriber's hooks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetClientRequestTest {

    private static HttpServer server;
    private static volatile String reply;

    private Object result;
    private Throwable failure;
    private RequestException projectFailure;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        String url = DeviceUtil.getMetaData(app, "SERVER_URL");
        url = "http://127.0.0.1:" + Integer.getInteger("standin.port", URI.create(url).getPort()) + "/";
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(url).getPort()), 0);
            server.createContext("/s/api", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    byte[] body = reply.getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                }
            });
            server.start();
        }
        NetClient.init(app);
        NetClient.configUrl(url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    private void post() throws InterruptedException {
        NetClient.getInstance().create(BaseService.class).post("{\"cmd\":\"Sys.ping\"}")
                .compose(new StringTransformer<JsonObject>(JsonObject.class))
                .compose(SchedulersCompat.<JsonObject>applyIoSchedulers())
                .subscribe(new LorleMexSubscriber<JsonObject>() {
                    @Override
                    public void onProjectFailed(RequestException e) {
                        projectFailure = e;
                    }

                    @Override
                    public void onSucceed(JsonObject jsonObject) {
                        result = jsonObject;
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        failure = e;
                    }
                });
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && failure == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void okReplyDeliversItsResToTheSubscriber() throws Exception {
        reply = "{\"err\":\"ok\",\"res\":{\"deviceId\":\"8600\"}}";
        post();
        assertEquals("8600", ((JsonObject) result).get("deviceId").getAsString());
    }

    @Test
    public void errReplyFailsWithTheServersCodeAndToastsItsMessage() throws Exception {
        reply = "{\"err\":\"err.auth.loginNeed\",\"errUserMsg\":\"请先登录\"}";
        post();
        assertTrue(failure instanceof RequestException);
        assertEquals("err.auth.loginNeed", projectFailure.errCode);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}
