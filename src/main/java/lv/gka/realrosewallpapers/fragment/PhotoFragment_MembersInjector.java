/*
 * Dagger members injector that sets the retrofit field of a PhotoFragment from a Provider.
 * injectMembers calls get on the provider once for each fragment and passes the result to
 * injectRetrofit, which writes the package-visible field directly.
 */
package lv.gka.realrosewallpapers.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class PhotoFragment_MembersInjector implements MembersInjector<PhotoFragment> {
  private final Provider<Retrofit> retrofitProvider;

  public PhotoFragment_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<PhotoFragment> create(Provider<Retrofit> retrofitProvider) {
    return new PhotoFragment_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(PhotoFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  public static void injectRetrofit(PhotoFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
