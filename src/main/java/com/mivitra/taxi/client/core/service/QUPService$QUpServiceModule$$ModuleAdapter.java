package com.mivitra.taxi.client.core.service;

import dagger.internal.ModuleAdapter;

/**
 * A manifest of {@code @Provides} methods for {@link QUPService.QUpServiceModule}.
 */
public final class QUPService$QUpServiceModule$$ModuleAdapter extends ModuleAdapter<QUPService.QUpServiceModule> {
  private static final String[] INJECTS = {
      "members/com.mivitra.taxi.client.core.service.QUPService",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {
  };

  private static final Class<?>[] INCLUDES = {
  };

  public QUPService$QUpServiceModule$$ModuleAdapter() {
    // complete = true and library = false, the @Module defaults.
    super(QUPService.QUpServiceModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, false);
  }

  @Override
  public QUPService.QUpServiceModule newModule() {
    return new QUPService.QUpServiceModule();
  }
}
