/*
 * Lets Dagger create and inject SearchLocationActivity. attach looks up bindings for the ActionBar
 * and FourSquareClient fields and for the members of PsgActivity. getDependencies reports all
 * three as member-injection needs, and injectMembers fills both fields before handing the same
 * object to the PsgActivity binding. attach must run before get or injectMembers, because both
 * read the bindings it sets.
 */
package com.mivitra.taxi.client.feature.location;

import android.support.v7.app.ActionBar;

import com.mivitra.taxi.client.core.app.PsgActivity;
import com.mivitra.taxi.client.core.network.FourSquareClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class SearchLocationActivity$$InjectAdapter extends Binding<SearchLocationActivity> implements Provider<SearchLocationActivity>, MembersInjector<SearchLocationActivity> {
  private Binding<ActionBar> mActionBar;
  private Binding<FourSquareClient> mFourSquareClient;
  private Binding<PsgActivity> supertype;

  public SearchLocationActivity$$InjectAdapter() {
    // The first key provides instances and the "members/" key injects fields only; false marks the
    // binding as not a singleton, so each get builds a new activity.
    super("com.mivitra.taxi.client.feature.location.SearchLocationActivity", "members/com.mivitra.taxi.client.feature.location.SearchLocationActivity", false, SearchLocationActivity.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mActionBar = (Binding<ActionBar>) linker.requestBinding("android.support.v7.app.ActionBar", SearchLocationActivity.class, getClass().getClassLoader());
    mFourSquareClient = (Binding<FourSquareClient>) linker.requestBinding("com.mivitra.taxi.client.core.network.FourSquareClient", SearchLocationActivity.class, getClass().getClassLoader());
    supertype = (Binding<PsgActivity>) linker.requestBinding("members/com.mivitra.taxi.client.core.app.PsgActivity", SearchLocationActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mActionBar);
    injectMembersBindings.add(mFourSquareClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SearchLocationActivity get() {
    // The no-argument constructor is used, and the new object is then filled exactly as an
    // existing one would be.
    SearchLocationActivity result = new SearchLocationActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SearchLocationActivity object) {
    object.mActionBar = mActionBar.get();
    object.mFourSquareClient = mFourSquareClient.get();
    // After this class's own fields, injection continues with PsgActivity's fields on the same
    // object.
    supertype.injectMembers(object);
  }

}
