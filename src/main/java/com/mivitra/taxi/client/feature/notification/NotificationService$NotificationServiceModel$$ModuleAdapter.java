/*
 * Describes the NotificationService.NotificationServiceModel module to Dagger. It says which
 * members it injects, that it has no static injections and no included modules, and how to build a
 * module instance.
 */
package com.mivitra.taxi.client.feature.notification;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link NotificationService.NotificationServiceModel}.
 */
public final class NotificationService$NotificationServiceModel$$ModuleAdapter extends ModuleAdapter<NotificationService.NotificationServiceModel> {
  /**
   * Dagger keys for members injection. The single entry asks Dagger to fill the injectable fields
   * of NotificationService.
   */
  private static final String[] INJECTS = {
      "members/com.mivitra.taxi.client.feature.notification.NotificationService",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public NotificationService$NotificationServiceModel$$ModuleAdapter() {
    // complete = true and library = false, the @Module defaults.
    super(NotificationService.NotificationServiceModel.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public NotificationService.NotificationServiceModel newModule() {
    // Hands Dagger a fresh module instance each time one is requested.
    return new NotificationService.NotificationServiceModel();
  }
}
