/*
 * Registers ActivityModule's four provider methods with the Dagger 1 object graph under string
 * keys, and lists the screens whose fields that graph may inject. getBindings gives the graph one
 * ProvidesBinding per provider, and each binding's get() forwards to the matching ActivityModule
 * method. The two network-client bindings depend on Bus and QUpRestAdapter. They receive these
 * through attach and report them through getDependencies for graph validation. Their get() works
 * only after attach, because the dependency fields stay null until then.
 */
package com.mivitra.taxi.client.core.app;

import android.content.Context;
import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.network.FourSquareClient;
import com.mivitra.taxi.client.core.network.LocationClient;
import com.mivitra.taxi.library.network.QUpRestAdapter;
import com.squareup.otto.Bus;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

/**
 * A manifest of {@code @Provides} methods for {@link ActivityModule}.
 */
public final class ActivityModule$$ModuleAdapter extends ModuleAdapter<ActivityModule> {
  private static final String[] INJECTS = {
      "members/com.mivitra.taxi.client.feature.signin.SignInActivity",
      "members/com.mivitra.taxi.client.feature.intro.IntroActivity",
      "members/com.mivitra.taxi.client.core.app.QUpMainActivity",
      "members/com.mivitra.taxi.client.feature.profile.ProfileEditActivity",
      "members/com.mivitra.taxi.client.feature.payment.CardEditActivity",
      "members/com.mivitra.taxi.client.feature.mybook.MyBookActivity",
      "members/com.mivitra.taxi.client.feature.mybook.MyBookDetailActivity",
      "members/com.mivitra.taxi.client.feature.receipt.ReceiptDetailActivity",
      "members/com.mivitra.taxi.client.feature.inbox.InboxFragment",
      "members/com.mivitra.taxi.client.feature.about.TermOfUseActivity",
      "members/com.mivitra.taxi.client.feature.about.AboutFragment",
      "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity",
      "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity",
      "members/com.mivitra.taxi.client.feature.launch.SplashActivity",
      "members/com.mivitra.taxi.client.feature.receipt.PaymentCompletedActivity",
      "members/com.mivitra.taxi.client.feature.mybook.MessagesActivity",
      "members/com.mivitra.taxi.client.feature.update.UpdateActivity",
      "members/com.mivitra.taxi.client.feature.signin.FleetCodeActivity",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public ActivityModule$$ModuleAdapter() {
    // Dagger 1 constructor arguments: no static injections, false for overrides, no included
    // modules, true for complete, and true for library, which matches library = true on
    // ActivityModule.
    super(ActivityModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public void getBindings(BindingsGroup map, ActivityModule module) {
    // Each key is the provided type's class name. The activity Context key carries its ForActivity
    // qualifier in the "@Qualifier()/type" form, so it stays distinct from any unqualified Context
    // binding in the parent graph.
    map.contributeProvidesBinding("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", new ProvideActivityContextProvidesAdapter(module));
    map.contributeProvidesBinding("android.support.v7.app.ActionBar", new ProvideActionBarProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.core.network.LocationClient", new ProvideLocationClientProvidesAdapter(module));
    map.contributeProvidesBinding("com.mivitra.taxi.client.core.network.FourSquareClient", new ProvideFourSquareClientProvidesAdapter(module));
  }

  public static final class ProvideActivityContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ActivityModule module;

    public ProvideActivityContextProvidesAdapter(ActivityModule module) {
      // The second argument, true, makes the binding a singleton, matching @Singleton on
      // provideActivityContext. The graph therefore keeps one result per activity graph instead of
      // calling the module each time.
      super("@com.mivitra.taxi.library.anotation.ForActivity()/android.content.Context", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActivityContext");
      this.module = module;
      // A library binding is exempt from Dagger's unused-binding check, so no error is raised when
      // no injected screen asks for it.
      setLibrary(true);
    }

    @Override
    public Context get() {
      return module.provideActivityContext();
    }
  }

  public static final class ProvideActionBarProvidesAdapter extends ProvidesBinding<ActionBar>
      implements Provider<ActionBar> {
    private final ActivityModule module;

    public ProvideActionBarProvidesAdapter(ActivityModule module) {
      super("android.support.v7.app.ActionBar", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideActionBar");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ActionBar get() {
      return module.provideActionBar();
    }
  }

  public static final class ProvideLocationClientProvidesAdapter extends ProvidesBinding<LocationClient>
      implements Provider<LocationClient> {
    private final ActivityModule module;
    /**
     * Null until the linker calls attach. get() dereferences both fields, so it must not run
     * before linking.
     */
    private Binding<Bus> bus;
    private Binding<QUpRestAdapter> restAdapter;

    public ProvideLocationClientProvidesAdapter(ActivityModule module) {
      super("com.mivitra.taxi.client.core.network.LocationClient", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideLocationClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Asks the linker for the Bus binding by key, naming ActivityModule as the requester. The
      // binding is found in the graph this module is added to, since ActivityModule does not
      // provide Bus.
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ActivityModule.class, getClass().getClassLoader());
      restAdapter = (Binding<QUpRestAdapter>) linker.requestBinding("com.mivitra.taxi.library.network.QUpRestAdapter", ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting both dependencies lets graph validation catch a missing Bus or QUpRestAdapter
      // before any LocationClient is built.
      getBindings.add(bus);
      getBindings.add(restAdapter);
    }

    @Override
    public LocationClient get() {
      // Resolves both dependencies at call time and passes them to the module method. As a
      // singleton binding, its result is kept for the life of the graph.
      return module.provideLocationClient(bus.get(), restAdapter.get());
    }
  }

  public static final class ProvideFourSquareClientProvidesAdapter extends ProvidesBinding<FourSquareClient>
      implements Provider<FourSquareClient> {
    private final ActivityModule module;
    private Binding<Bus> bus;
    private Binding<QUpRestAdapter> restAdapter;

    public ProvideFourSquareClientProvidesAdapter(ActivityModule module) {
      super("com.mivitra.taxi.client.core.network.FourSquareClient", true, "com.mivitra.taxi.client.core.app.ActivityModule", "provideFourSquareClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the same keys as the LocationClient binding, so both clients are built from the
      // same Bus and rest adapter bindings of the graph.
      bus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", ActivityModule.class, getClass().getClassLoader());
      restAdapter = (Binding<QUpRestAdapter>) linker.requestBinding("com.mivitra.taxi.library.network.QUpRestAdapter", ActivityModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(bus);
      getBindings.add(restAdapter);
    }

    @Override
    public FourSquareClient get() {
      return module.provideFourSquareClient(bus.get(), restAdapter.get());
    }
  }
}
