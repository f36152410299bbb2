package jp.co.mirito.hsb.activity;

import dagger.hilt.internal.UnsafeCasts;

import unnamed.ActivityComponent;

/** Type of Base Activity extended by {@link MainActivity}. */
public abstract class Hilt_MainActivity extends BaseActivity {
  private boolean injected = false;

  Hilt_MainActivity() {
    super();
  }

  /**
   * Hilt_BaseActivity's context listener calls this override, so MainActivity is injected once,
   * with BaseActivity's fields included.
   */
  @Override
  protected void inject() {
    if (!injected) {
      injected = true;
      ((ActivityComponent) generatedComponent()).inject(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }
}
