/*
 * Gives the whole app one lazily built Dagger NetComponent. The first call to getNetComponent
 * wires AppModule with this Application and NetModule with the current base URL, and every later
 * call returns that same instance.
 */
package lv.gka.realrosewallpapers;

import android.app.Application;

import lv.gka.realrosewallpapers.dagger.component.DaggerNetComponent;
import lv.gka.realrosewallpapers.dagger.component.NetComponent;
import lv.gka.realrosewallpapers.dagger.module.AppModule;
import lv.gka.realrosewallpapers.dagger.module.NetModule;
import lv.gka.realrosewallpapers.util.UrlManager;

/**
 * Holds the one NetComponent of the app. It is built on first use, with the server address that
 * UrlManager.BASE_URL holds at that time.
 */
public class App extends Application {

    private NetComponent mNetComponent;

    public NetComponent getNetComponent() {
        if (mNetComponent == null) {
            mNetComponent = DaggerNetComponent.builder()
                    .appModule(new AppModule(this))
                    .netModule(new NetModule(UrlManager.BASE_URL))
                    .build();
        }
        return mNetComponent;
    }
}
