/*
 * Builds the object graph that hands one shared Retrofit instance to two fragments, a background
 * service and a widget updater. A Builder must receive both an AppModule and a NetModule. build
 * then wires five providers in dependency order: the Application feeds the HTTP cache, the cache
 * feeds the OkHttp client, and the client plus Gson feed Retrofit. Each provider is wrapped in
 * DoubleCheck, so each value is created lazily on first request and then reused for the life of
 * this component. The four inject methods only set the target's retrofit field from that cached
 * instance.
 */
package lv.gka.realrosewallpapers.dagger.component;

import android.app.Application;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import lv.gka.realrosewallpapers.dagger.module.AppModule;
import lv.gka.realrosewallpapers.dagger.module.AppModule_ProvideApplicationFactory;
import lv.gka.realrosewallpapers.dagger.module.NetModule;
import lv.gka.realrosewallpapers.dagger.module.NetModule_ProvideGsonFactory;
import lv.gka.realrosewallpapers.dagger.module.NetModule_ProvideHttpCacheFactory;
import lv.gka.realrosewallpapers.dagger.module.NetModule_ProvideOkhttpClientFactory;
import lv.gka.realrosewallpapers.dagger.module.NetModule_ProvideRetrofitFactory;
import lv.gka.realrosewallpapers.fragment.GalleryFragment;
import lv.gka.realrosewallpapers.fragment.GalleryFragment_MembersInjector;
import lv.gka.realrosewallpapers.fragment.PhotoFragment;
import lv.gka.realrosewallpapers.fragment.PhotoFragment_MembersInjector;
import lv.gka.realrosewallpapers.service.BackgroundProcess;
import lv.gka.realrosewallpapers.service.BackgroundProcess_MembersInjector;
import lv.gka.realrosewallpapers.widgets.WidgetUpdater;
import lv.gka.realrosewallpapers.widgets.WidgetUpdater_MembersInjector;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerNetComponent implements NetComponent {
  /**
   * Each provider below is a DoubleCheck wrapper assigned once in initialize and never reassigned.
   */
  private Provider<Application> provideApplicationProvider;

  private Provider<Cache> provideHttpCacheProvider;

  private Provider<Gson> provideGsonProvider;

  private Provider<OkHttpClient> provideOkhttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private DaggerNetComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Assignment order matters because each factory captures the provider fields it depends on when
   * it is created. The Application provider must exist before the cache, the cache before the
   * client, and Gson and the client before Retrofit, or a field would still be null when captured.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    this.provideGsonProvider =
        DoubleCheck.provider(NetModule_ProvideGsonFactory.create(builder.netModule));

    this.provideApplicationProvider =
        DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(builder.appModule));

    this.provideHttpCacheProvider =
        DoubleCheck.provider(
            NetModule_ProvideHttpCacheFactory.create(builder.netModule, provideApplicationProvider));

    this.provideOkhttpClientProvider =
        DoubleCheck.provider(
            NetModule_ProvideOkhttpClientFactory.create(builder.netModule, provideHttpCacheProvider));

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            NetModule_ProvideRetrofitFactory.create(
                builder.netModule, provideGsonProvider, provideOkhttpClientProvider));
  }

  @Override
  public void inject(GalleryFragment fragment) {
    injectGalleryFragment(fragment);
  }

  @Override
  public void inject(PhotoFragment fragment) {
    injectPhotoFragment(fragment);
  }

  @Override
  public void inject(BackgroundProcess backgroundProcess) {
    injectBackgroundProcess(backgroundProcess);
  }

  @Override
  public void inject(WidgetUpdater widgetUpdater) {
    injectWidgetUpdater(widgetUpdater);
  }

  private GalleryFragment injectGalleryFragment(GalleryFragment instance) {
    // The first get() builds the whole chain, from Application to Retrofit. Every later injection
    // through any of the four methods receives that same Retrofit.
    GalleryFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  private PhotoFragment injectPhotoFragment(PhotoFragment instance) {
    PhotoFragment_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  private BackgroundProcess injectBackgroundProcess(BackgroundProcess instance) {
    BackgroundProcess_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  private WidgetUpdater injectWidgetUpdater(WidgetUpdater instance) {
    WidgetUpdater_MembersInjector.injectRetrofit(instance, provideRetrofitProvider.get());
    return instance;
  }

  public static final class Builder {
    private NetModule netModule;

    private AppModule appModule;

    private Builder() {}

    /**
     * Both modules are required. A missing one fails here with an IllegalStateException naming the
     * module class, rather than later during injection.
     */
    public NetComponent build() {
      if (netModule == null) {
        throw new IllegalStateException(NetModule.class.getCanonicalName() + " must be set");
      }
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerNetComponent(this);
    }

    public Builder appModule(AppModule appModule) {
      // Passing null throws at once through checkNotNull, so only the never-set case reaches the
      // check in build.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }
  }
}
