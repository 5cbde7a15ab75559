/*
 * Supplies the Application given at construction to the graph as a singleton; NetModule's cache
 * provider takes it.
 */
package lv.gka.realrosewallpapers.dagger.module;

import android.app.Application;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

@Module
public class AppModule {

    private Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    @Provides
    @Singleton
    Application provideApplication() {
        return mApplication;
    }
}
