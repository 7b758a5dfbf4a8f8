package ru.quarorel.dpsorder.server;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import ru.quarorel.dpsorder.BuildConfig;

/**
 * Один Retrofit с Gson на адрес BuildConfig.HOST. Системное свойство dpsorder.host задаёт другой
 * адрес сервера (так тесты и запуск указывают приложению сервер на этой машине).
 */
public class TransportHolder {

    private static Retrofit retrofit;

    private static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            String host = System.getProperty("dpsorder.host", BuildConfig.HOST);
            retrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static Transport.TransportServiceV1 getServiceInstanceV1() {
        return getRetrofit().create(Transport.TransportServiceV1.class);
    }

    public static Transport.TransportServiceV2 getServiceInstanceV2() {
        return getRetrofit().create(Transport.TransportServiceV2.class);
    }
}
