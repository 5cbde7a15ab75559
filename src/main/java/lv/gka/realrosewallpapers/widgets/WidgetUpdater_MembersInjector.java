/*
 * Copies a Retrofit from its provider into an already existing WidgetUpdater.
 */
package lv.gka.realrosewallpapers.widgets;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Sets WidgetUpdater.retrofit, which is package-private in this package.
 */
public final class WidgetUpdater_MembersInjector implements MembersInjector<WidgetUpdater> {
  private final Provider<Retrofit> retrofitProvider;

  public WidgetUpdater_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<WidgetUpdater> create(Provider<Retrofit> retrofitProvider) {
    return new WidgetUpdater_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(WidgetUpdater instance) {
    // One provider call per injection; whether each call yields the same Retrofit depends on the
    // provider passed in.
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * Static, so a component can set the field without first building an injector.
   */
  public static void injectRetrofit(WidgetUpdater instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
