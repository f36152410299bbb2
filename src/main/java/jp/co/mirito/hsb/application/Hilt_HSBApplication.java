/*
 * Base of HSBApplication that owns the lazily built dependency graph and injects the application
 * once, before the subclass's onCreate body continues.
 */
package jp.co.mirito.hsb.application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.managers.ComponentSupplier;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.UnsafeCasts;
import android.app.Application;

import unnamed.ApplicationInjector;

public abstract class Hilt_HSBApplication extends Application implements GeneratedComponentManager {
   private final ApplicationComponentManager componentManager = new ApplicationComponentManager(new ComponentSupplier() {
      @Override
      public Object get() {
         // Runs when the manager first needs the component, and supplies this application as the
         // context for the whole graph.
         return ApplicationComponentHolder.builder().setApplicationContextModule(new ApplicationContextModule(Hilt_HSBApplication.this)).build();
      }
   });
   private boolean injected = false;

   public final ApplicationComponentManager getComponentManager() {
      return this.componentManager;
   }

   @Override
   public final Object generatedComponent() {
      return this.getComponentManager().generatedComponent();
   }

   protected void injectIfNecessary() {
      // The flag makes any later call a no-op, so the application's fields are injected only once.
      if (!this.injected) {
         this.injected = true;
         ((ApplicationInjector)this.generatedComponent()).inject((HSBApplication)UnsafeCasts.unsafeCast(this));
      }

   }

   @Override
   public void onCreate() {
      // Injecting before super.onCreate means hsbCoreData is already set when
      // HSBApplication.onCreate continues past its own super call.
      this.injectIfNecessary();
      super.onCreate();
   }
}
