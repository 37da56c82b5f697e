package jjjk.driving.test;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity, so Realm.getDefaultInstance() in AppData.initialize follows it.
        Realm.init(this);
    }
}
