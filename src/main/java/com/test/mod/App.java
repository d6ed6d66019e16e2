/*
 * Sets up app-wide services as the process starts: AppMetrica is activated with the key from a
 * string resource and tracks activities automatically. MultiDex is installed in attachBaseContext
 * so classes in secondary dex files load before onCreate runs.
 */
package com.test.mod;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetricaConfig.Builder builder = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_app_metrica_id));
        YandexMetrica.activate(getApplicationContext(), builder.build());
        YandexMetrica.enableActivityAutoTracking(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
