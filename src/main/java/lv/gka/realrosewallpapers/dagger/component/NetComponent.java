/*
 * Declares the four types that can receive members from the singleton-scoped graph built from
 * AppModule and NetModule; a caller obtains the component and calls inject with the object to
 * fill.
 */
package lv.gka.realrosewallpapers.dagger.component;

import dagger.Component;

import javax.inject.Singleton;

import lv.gka.realrosewallpapers.dagger.module.AppModule;
import lv.gka.realrosewallpapers.dagger.module.NetModule;
import lv.gka.realrosewallpapers.fragment.GalleryFragment;
import lv.gka.realrosewallpapers.fragment.PhotoFragment;
import lv.gka.realrosewallpapers.service.BackgroundProcess;
import lv.gka.realrosewallpapers.widgets.WidgetUpdater;

@Singleton
@Component(modules = {AppModule.class, NetModule.class})
public interface NetComponent {
    void inject(GalleryFragment galleryFragment);

    void inject(PhotoFragment photoFragment);

    void inject(BackgroundProcess backgroundProcess);

    void inject(WidgetUpdater widgetUpdater);
}
