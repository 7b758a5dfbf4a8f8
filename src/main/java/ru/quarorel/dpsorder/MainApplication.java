package ru.quarorel.dpsorder;

import android.app.Application;

import org.androidannotations.annotations.EApplication;

import io.realm.Realm;

/**
 * Приложение: готовит базу Realm, которую читают RealmManager и модели, и подключает общий
 * обработчик активити LifecycleHandler.
 */
@EApplication
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        registerActivityLifecycleCallbacks(new LifecycleHandler());
    }
}
