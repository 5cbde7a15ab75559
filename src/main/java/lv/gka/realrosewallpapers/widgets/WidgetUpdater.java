/*
 * Carries one injected field, the Retrofit, which the members injector fills from the component.
 */
package lv.gka.realrosewallpapers.widgets;

import javax.inject.Inject;

import retrofit2.Retrofit;

/**
 * Injection target of NetComponent. Package-private so that WidgetUpdater_MembersInjector can set
 * the field.
 */
public class WidgetUpdater {
    @Inject
    Retrofit retrofit;
}
