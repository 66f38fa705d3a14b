package cn.zalvemex.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

import cn.zalvemex.interfaces.APIService;
import cn.zalvemex.util.Constants;
import cn.zalvemex.util.Variable;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okio.ByteString;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the APIService on Constants.BASE_URL with the Gson converter. request() is the plain
 * service; headerRequest() adds the session token as HTTP Basic credentials.
 */
public class RetrofitNet {

    private static final OkHttpClient client = new OkHttpClient();
    private static final GsonConverterFactory gsonFactory = GsonConverterFactory.create();
    private static APIService service;
    /**
     * Callbacks update views, so they run on the main thread (Retrofit only does this by itself
     * when it sees the Dalvik VM).
     */
    private static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * Service without authorization, shared by every caller.
     */
    public static synchronized APIService request() {
        if (service == null) {
            service = create(client);
        }
        return service;
    }

    /**
     * Service whose requests carry "Authorization: Basic base64(ACCESS_TOKEN)". The token is read
     * here, when the Call is built; the stored token ends with ":" (token as user name, empty
     * password). With no token the requests go out without the header.
     */
    public static APIService headerRequest() {
        final String token = Variable.ACCESS_TOKEN;
        if (TextUtils.isEmpty(token)) {
            return request();
        }
        final String credentials = "Basic " + ByteString.encodeUtf8(token).base64();
        OkHttpClient headerClient = client.newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", credentials)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        return create(headerClient);
    }

    private static APIService create(OkHttpClient okHttpClient) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(gsonFactory)
                .callbackExecutor(mainThread)
                .build();
        return retrofit.create(APIService.class);
    }
}
