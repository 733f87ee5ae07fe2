/*
 * Binds the lvSearch list to SearchLocationFragment's mListView field and fails with that field
 * named if the layout lacks it. reset sets the field back to null so the fragment stops holding
 * the view.
 */
package com.mivitra.taxi.client.feature.location;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.mivitra.taxi.R;

public class SearchLocationFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.mivitra.taxi.client.feature.location.SearchLocationFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lvSearch, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(com.mivitra.taxi.client.feature.location.SearchLocationFragment target) {
    target.mListView = null;
  }
}
