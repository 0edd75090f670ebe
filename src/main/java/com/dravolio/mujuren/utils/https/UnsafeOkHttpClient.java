/*
 * Lazily builds one process-wide OkHttpClient that speaks only HTTP/1.1 and uses the platform's
 * default trust managers. init creates it on first use and returns the same instance afterwards,
 * while reset drops it so the next init builds a fresh one with that call's timeout.
 */
package com.dravolio.mujuren.utils.https;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * 共享的https客户端（单例），只使用HTTP/1.1
 *
 */
public class UnsafeOkHttpClient {
    private static OkHttpClient client;
    /**
     * Timeout in seconds used by the no-argument init.
     */
    private static int TIME_OUT_DEFAULT = 45;

    public static void reset() {
        if (client != null) {
            client = null;
        }
    }

    public static OkHttpClient init() {
        return init(TIME_OUT_DEFAULT);
    }

    /**
     * Synchronized so two threads calling init together cannot each build a client; the timeout
     * argument is read only on the build path.
     */
    public synchronized static OkHttpClient init(int timeout) {

        if (client == null) {

            try {
                // 使用系统默认的证书信任管理器。
                final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the system's default certificates.
                trustManagerFactory.init((KeyStore) null);
                final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // 安装证书信任管理器。
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustManagers, new SecureRandom());
                // 创建一个用于SSL socket的工厂。
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                List<Protocol> list = new ArrayList<>(1);
                list.add(Protocol.HTTP_1_1);

                OkHttpClient.Builder ok = new OkHttpClient.Builder();
                // The first trust manager is cast to X509TrustManager; OkHttp needs it alongside
                // the socket factory.
                ok.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
                ok.connectTimeout(timeout, TimeUnit.SECONDS);
                ok.writeTimeout(timeout, TimeUnit.SECONDS);
                ok.readTimeout(timeout, TimeUnit.SECONDS);
                ok.protocols(list);

                client = ok.build();

            } catch (final Exception e) {
                // Setup failures are rethrown unchecked, so a caller such as postRequest receives
                // them in its own catch.
                throw new RuntimeException(e);
            }
        }
        return client;
    }
}
