/*
 * Assigns a Retrofit instance from a Dagger provider to the package-visible retrofit field of a
 * BackgroundProcess. injectMembers asks the provider for a value on each call.
 */
package lv.gka.realrosewallpapers.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class BackgroundProcess_MembersInjector implements MembersInjector<BackgroundProcess> {
  private final Provider<Retrofit> retrofitProvider;

  public BackgroundProcess_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<BackgroundProcess> create(Provider<Retrofit> retrofitProvider) {
    return new BackgroundProcess_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(BackgroundProcess instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  /**
   * Writes the field directly, so that field must stay non-private and in this package.
   */
  public static void injectRetrofit(BackgroundProcess instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
