/*
 * Registers AppModule's five provider methods with a Dagger 1 graph. getBindings files each one
 * under its type name, wrapping the module in a ProvidesBinding whose get() calls the matching
 * method. Four of the bindings are singletons, so the graph keeps their first result. The rest
 * adapter is not a singleton. Only the QUpNotificationManager binding has dependencies: the linker
 * calls attach to resolve its NotificationManager and Bus before get() runs, and getDependencies
 * reports them when the graph is checked.
 */
package com.mivitra.taxi.client.core.app;

import android.app.NotificationManager;

import com.mivitra.taxi.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;
import com.squareup.picasso.Picasso;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link AppModule}.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  private static final String[] INJECTS = {
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public AppModule$$ModuleAdapter() {
    // After INJECTS and STATIC_INJECTIONS come the flags overrides (false), complete (true) and
    // library (true), which match the module's own annotation.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, AppModule module) {
    // None of the methods has a qualifier, so each key is the plain type name, and a request must
    // use exactly that string for the linker to find the binding.
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.library.network.QUpRestAdapter", new ProvideRestAdapterProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.picasso.Picasso", new ProvidePicassoProvidesAdapter(module));
    map.contributeProvidesBinding("android.app.NotificationManager", new ProvideNotificationManagerProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", new ProvideQUpNotificationManagerProvidesAdapter(module));
  }

  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final AppModule module;

    public ProvideBusProvidesAdapter(AppModule module) {
      // The second argument makes the binding a singleton; the last two name the module method
      // that the binding stands for.
      super("com.squareup.otto.Bus", true, "com.mivitra.taxi.client.core.app.AppModule", "provideBus");
      this.module = module;
      // As library bindings, these are not reported as unused when the graph is validated.
      setLibrary(true);
    }

    @Override
    public Bus get() {
      return module.provideBus();
    }
  }

  public static final class ProvideRestAdapterProvidesAdapter extends ProvidesBinding<QUpRestAdapter>
      implements Provider<QUpRestAdapter> {
    private final AppModule module;

    public ProvideRestAdapterProvidesAdapter(AppModule module) {
      // Not a singleton: a new builder for every injection.
      super("com.mivitra.taxi.library.network.QUpRestAdapter", false, "com.mivitra.taxi.client.core.app.AppModule", "provideRestAdapter");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public QUpRestAdapter get() {
      return module.provideRestAdapter();
    }
  }

  public static final class ProvidePicassoProvidesAdapter extends ProvidesBinding<Picasso>
      implements Provider<Picasso> {
    private final AppModule module;

    public ProvidePicassoProvidesAdapter(AppModule module) {
      super("com.squareup.picasso.Picasso", true, "com.mivitra.taxi.client.core.app.AppModule", "providePicasso");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public Picasso get() {
      return module.providePicasso();
    }
  }

  public static final class ProvideNotificationManagerProvidesAdapter extends ProvidesBinding<NotificationManager>
      implements Provider<NotificationManager> {
    private final AppModule module;

    public ProvideNotificationManagerProvidesAdapter(AppModule module) {
      super("android.app.NotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public NotificationManager get() {
      return module.provideNotificationManager();
    }
  }

  public static final class ProvideQUpNotificationManagerProvidesAdapter extends ProvidesBinding<QUpNotificationManager>
      implements Provider<QUpNotificationManager> {
    private final AppModule module;
    /**
     * These stay null until attach runs, so get() needs the linker to have linked this binding
     * first.
     */
    private Binding<NotificationManager> notificationManager;
    private Binding<Bus> bus;

    public ProvideQUpNotificationManagerProvidesAdapter(AppModule module) {
      super("com.mivitra.taxi.client.feature.notification.QUpNotificationManager", true, "com.mivitra.taxi.client.core.app.AppModule", "provideQUpNotificationManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // AppModule is passed as the class that requires the binding, so the linker can name it if a
      // binding is missing; both keys are served by this same module.
      notificationManager = (Binding<NotificationManager>) linker.requestBinding("android.app.NotificationManager", AppModule.class, getClass().getClassLoader());
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", AppModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Both go into the get set and none into the members-injection set, because they reach the
      // provider only as method arguments.
      getBindings.add(notificationManager);
      getBindings.add(bus);
    }

    @Override
    public QUpNotificationManager get() {
      // Both dependencies are singletons, so the one QUpNotificationManager this singleton binding
      // builds shares the app-wide manager and bus.
      return module.provideQUpNotificationManager(notificationManager.get(), bus.get());
    }
  }
}
