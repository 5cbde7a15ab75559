/*
 * Sets the retrofit field of a GalleryFragment, either from a stored provider through
 * injectMembers or directly through the static injectRetrofit. The field has no access modifier,
 * so this injector must sit in the same package.
 */
package lv.gka.realrosewallpapers.fragment;

import dagger.MembersInjector;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class GalleryFragment_MembersInjector implements MembersInjector<GalleryFragment> {
  private final Provider<Retrofit> retrofitProvider;

  public GalleryFragment_MembersInjector(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  public static MembersInjector<GalleryFragment> create(Provider<Retrofit> retrofitProvider) {
    return new GalleryFragment_MembersInjector(retrofitProvider);
  }

  @Override
  public void injectMembers(GalleryFragment instance) {
    injectRetrofit(instance, retrofitProvider.get());
  }

  public static void injectRetrofit(GalleryFragment instance, Retrofit retrofit) {
    instance.retrofit = retrofit;
  }
}
