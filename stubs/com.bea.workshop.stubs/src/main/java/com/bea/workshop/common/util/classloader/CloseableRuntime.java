/*
 * Stand-in for the utilities of the maker's common plug-in: a runtime object loaded through its
 * own class loader, which close releases.
 */
package com.bea.workshop.common.util.classloader;

import java.io.Closeable;
import java.io.IOException;

public abstract class CloseableRuntime {

  private Closeable _loader;

  /** Called by the factory that loaded the runtime, with the object it adapts. */
  public void initialize(Object adaptable, Closeable loader) {
    _loader = loader;
  }

  public void close() {
    if (_loader != null) {
      try {
        _loader.close();
      }
      catch (IOException e) {
        // nothing is left to release
      }
      _loader = null;
    }
  }
}
