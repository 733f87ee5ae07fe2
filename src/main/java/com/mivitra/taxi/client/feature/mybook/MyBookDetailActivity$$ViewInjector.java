/*
 * Finds the ten views of MyBookDetailActivity's booking detail screen by id and stores each in its
 * field, cast to the declared type. It also wires the chat and cancel buttons to onChatClick and
 * onCancelClick through debouncing listeners. reset nulls all ten fields, matching inject one for
 * one.
 */
package com.mivitra.taxi.client.feature.mybook;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.mivitra.taxi.R;

public class MyBookDetailActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MyBookDetailActivity target, Object source) {
    View view;
    // Each findRequiredView throws when its id is absent from the layout, and the description
    // string names the field so the error points at it.
    view = finder.findRequiredView(source, R.id.tvStatusDetail, "field 'tvStatus'");
    target.tvStatus = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvPickUpDetail, "field 'tvPickUp'");
    target.tvPickUp = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvDestinationDetail, "field 'tvDestination'");
    target.tvDestination = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvTimeDetail, "field 'tvTime'");
    target.tvTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.ivDriverAvatar, "field 'ivDriverAvatar'");
    target.ivDriverAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tvDriverName, "field 'tvDriverName'");
    target.tvDriverName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvCarDetail, "field 'tvCar'");
    target.tvCar = (TextView) view;
    view = finder.findRequiredView(source, R.id.tvDriverLocation, "field 'tvDriverLocation'");
    target.tvDriverLocation = (TextView) view;
    view = finder.findRequiredView(source, R.id.btnChat, "field 'btnChat' and method 'onChatClick'");
    target.btnChat = (Button) view;
    // Debounced, so a double tap opens the chat screen only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onChatClick();
        }
      });
    view = finder.findRequiredView(source, R.id.btnCancelBook, "field 'btnCancelBook' and method 'onCancelClick'");
    target.btnCancelBook = (Button) view;
    // Debounced, so a double tap shows a single cancel confirmation.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancelClick();
        }
      });
  }

  /**
   * Clearing all ten fields means the activity no longer holds views that have been released.
   */
  public static void reset(MyBookDetailActivity target) {
    target.tvStatus = null;
    target.tvPickUp = null;
    target.tvDestination = null;
    target.tvTime = null;
    target.ivDriverAvatar = null;
    target.tvDriverName = null;
    target.tvCar = null;
    target.tvDriverLocation = null;
    target.btnChat = null;
    target.btnCancelBook = null;
  }
}
