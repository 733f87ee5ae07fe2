/*
 * Describes FragmentModule to Dagger 1. The module provides nothing; INJECTS lists, as members
 * keys, the eight types whose fields a graph holding this module may inject. newModule builds the
 * module itself, which works because the class declares no constructor.
 */
package com.mivitra.taxi.client.core.app;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link FragmentModule}.
 */
public final class FragmentModule$$ModuleAdapter extends ModuleAdapter<FragmentModule> {
  /**
   * Dagger 1 keys of the form "members/<class>"; they mirror FragmentModule's injects list.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxi.client.feature.profile.ProfileFragment",
      "members/com.mivitra.taxi.client.feature.trip.NewBookFragment",
      "members/com.mivitra.taxi.client.feature.mybook.MyBookFragment",
      "members/com.mivitra.taxi.client.feature.payment.CardFragment",
      "members/com.mivitra.taxi.client.feature.receipt.ReceiptFragment",
      "members/com.mivitra.taxi.client.feature.refer.ReferFragment",
      "members/com.mivitra.taxi.client.feature.trip.request.VehicleHorizontalScrollView",
      "members/com.mivitra.taxi.client.feature.location.SearchLocationFragment",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public FragmentModule$$ModuleAdapter() {
    // There are no includes or static injections, and both the complete and library flags are
    // true.
    super(FragmentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
  }

  @Override
  public FragmentModule newModule() {
    return new FragmentModule();
  }
}
