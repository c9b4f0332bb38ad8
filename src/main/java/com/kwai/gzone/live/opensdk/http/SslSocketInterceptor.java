/*
 * Chooses which SSL socket factory OkHttp connects with for each HTTPS call. The outer interceptor
 * reads the chain's interceptor list by reflection and inserts a SslFactoryInterceptor right after
 * RetryAndFollowUpInterceptor. That inner step overwrites the sslSocketFactory field of the call's
 * connection address. Hosts in trustedHosts, and requests whose Standard-SSL header is "true", get
 * the platform TLS factory; other hosts get the factory that trusts only the bundled CA
 * certificates.
 */
package com.kwai.gzone.live.opensdk.http;

import com.kwai.gzone.live.opensdk.util.SslSocketFactories;
import com.velbeno.utility.reflect.JavaCalls;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;
import okhttp3.internal.http.RetryAndFollowUpInterceptor;

class SslSocketInterceptor implements Interceptor {

  /**
   * Names are matched exactly, so a host not listed here gets the bundled-CA factory.
   */
  private static final List<String> trustedHosts = Arrays.asList(
      "apissl.host-one.example", "apissl.host-two.example", "apissl.host-three.example",
      "push.host-one.example", "push.host-two.example",
      "live.host-three.example",
      "mock.corp.host-three.example"
  );

  @Override
  public Response intercept(Chain chain) throws IOException {
    addSslInterceptor(chain, chain.request().url());
    return chain.proceed(chain.request());
  }

  // Inserts an interceptor right after RetryAndFollowUpInterceptor so the SSL socket factory
  // of the connection address can be replaced before connecting
  @SuppressWarnings("unchecked")
  private void addSslInterceptor(Chain chain, HttpUrl url) {
    // Plain HTTP calls are left alone. If the list or RetryAndFollowUpInterceptor is not found,
    // the call proceeds with OkHttp's own factory.
    if (!url.isHttps()) {
      return;
    }

    List<Interceptor> interceptors = (List<Interceptor>) JavaCalls.getField(chain, "interceptors");
    if (interceptors == null) {
      return;
    }
    int index = -1;
    for (int i = 0; i < interceptors.size(); i++) {
      Interceptor interceptor = interceptors.get(i);
      if (interceptor instanceof RetryAndFollowUpInterceptor) {
        index = i;
        break;
      }
    }
    if (index == -1) {
      return;
    }
    Interceptor sslInterceptor = new SslFactoryInterceptor(url);
    interceptors.add(index + 1, sslInterceptor);
  }

  private synchronized SSLSocketFactory socketFactoryFor(String host) {
    if (trustedHosts.contains(host)) {
      return SslSocketFactories.createTlsSocketFactory();
    } else {
      return SslSocketFactories.createSocketFactory();
    }
  }

  class SslFactoryInterceptor implements Interceptor {
    final HttpUrl url;

    SslFactoryInterceptor(HttpUrl url) {
      this.url = url;
    }

    @Override public Response intercept(Chain chain) throws IOException {
      // streamAllocation exists only after RetryAndFollowUpInterceptor has run, which is why this
      // step sits behind it.
      final RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
      final String header = chain.request().header("Standard-SSL");
      final boolean isTls = "true".equalsIgnoreCase(header);
      if (url.isHttps()) {
        final SSLSocketFactory factory = isTls ? SslSocketFactories.createTlsSocketFactory() : socketFactoryFor(url.host());
        // A null factory, which means creation failed, leaves the address's existing factory in
        // place.
        if (factory != null) {
          JavaCalls.setField(realInterceptorChain.streamAllocation().address, "sslSocketFactory", factory);
        }
      }
      return chain.proceed(chain.request());
    }
  }
}
