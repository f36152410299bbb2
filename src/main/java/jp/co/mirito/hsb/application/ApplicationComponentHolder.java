/*
 * Builds and holds the app's dependency graph as a chain of components: one singleton component
 * created from the application context, then activity-retained, activity, fragment, view model and
 * service components, each holding references to its parents. Every child reaches app-wide
 * bindings through the static getters on SingletonComponentImpl, so a fragment, an activity, a
 * view model and the application all receive the same Credentials or HsbCoreData instance.
 * Singleton bindings are wrapped in DoubleCheck and created lazily, on first get, through an
 * id-switching provider, while view models are constructed anew on every get. A child builder can
 * only be obtained from an existing parent component, and each builder checks its required input
 * before build.
 */
package jp.co.mirito.hsb.application;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import android.app.Activity;
import android.app.Service;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import okhttp3.OkHttpClient;

import java.util.Map;
import java.util.Set;

import jp.co.mirito.hsb.HSBFirebaseMessagingService;
import jp.co.mirito.hsb.activity.BaseActivity;
import jp.co.mirito.hsb.activity.MainActivity;
import jp.co.mirito.hsb.fragment.BookmarkFragment;
import jp.co.mirito.hsb.fragment.MainBrowserFragment;
import jp.co.mirito.hsb.fragment.MainFragment;
import jp.co.mirito.hsb.fragment.MainWebViewFragment;
import jp.co.mirito.hsb.fragment.MyPreferenceFragment;
import jp.co.mirito.hsb.model.interfaces.Credentials;
import jp.co.mirito.hsb.viewmodel.BookmarkViewModel;
import jp.co.mirito.hsb.viewmodel.ConfigViewModel;
import jp.co.mirito.hsb.viewmodel.MainViewModel;
import jp.co.mirito.hsb.viewmodel.MainWebViewModel;
import jp.co.mirito.hsb.viewmodel.PinViewModel;
import jp.co.mirito.hsb.viewmodel.StartupViewModel;

import unnamed.ActivityBuilder;
import unnamed.ActivityComponent;
import unnamed.ActivityRetainedBuilder;
import unnamed.ActivityRetainedComponent;
import unnamed.MainViewModelKeyModule;
import unnamed.AnalyticsTracker;
import unnamed.AnalyticsTrackerModule;
import unnamed.SessionManagerModule;
import unnamed.ApplicationComponent;
import unnamed.BaseActivityInjector;
import unnamed.BaseFragment;
import unnamed.BaseFragmentInjector;
import unnamed.ServiceComponent;
import unnamed.BookmarkFragmentInjector;
import unnamed.BrowsingPolicy;
import unnamed.BrowsingPolicyStore;
import unnamed.ConfigViewModelKeyModule;
import unnamed.ConfigRepository;
import unnamed.DataSessionModule;
import unnamed.ConfigRepositoryModule;
import unnamed.DataClient;
import unnamed.DownloadServiceModule;
import unnamed.DataSession;
import unnamed.CredentialsModule;
import unnamed.FragmentBuilder;
import unnamed.FragmentComponent;
import unnamed.HSBApplicationInjector;
import unnamed.HSBFirebaseMessagingServiceInjector;
import unnamed.HsbCoreData;
import unnamed.PinViewModelKeyModule;
import unnamed.HsbCoreDataModule;
import unnamed.MainActivityInjector;
import unnamed.MainBrowserFragmentInjector;
import unnamed.MainFragmentInjector;
import unnamed.MainWebViewFragmentInjector;
import unnamed.MyPreferenceFragmentInjector;
import unnamed.StartupViewModelKeyFactory;
import unnamed.BookmarkViewModelKeyModule;
import unnamed.ServiceBuilder;
import unnamed.SessionManager;
import unnamed.OkHttpClientModule;
import unnamed.ViewModelBuilder;
import unnamed.ViewModelComponent;
import unnamed.MainWebViewModelKeyModule;

public abstract class ApplicationComponentHolder {
   /**
    * Hands out a fresh builder on each call. Every build() on a builder makes a separate
    * SingletonComponentImpl, so two built graphs would hold separate singletons.
    */
   public static ApplicationComponentHolder.ApplicationComponentBuilder builder() {
      return new ApplicationComponentHolder.ApplicationComponentBuilder();
   }

   public static final class ApplicationComponentBuilder {
      private ApplicationContextModule applicationContextModule;

      /**
       * checkNotNull throws a NullPointerException at once, so a null module fails here rather
       * than in build(). Calling this twice keeps only the last module.
       */
      public ApplicationComponentHolder.ApplicationComponentBuilder setApplicationContextModule(ApplicationContextModule applicationContextModule) {
         this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
         return this;
      }

      public ApplicationComponent build() {
         // build fails if setApplicationContextModule was never called.
         Preconditions.checkBuilderRequirement(this.applicationContextModule, ApplicationContextModule.class);
         // Constructing the singleton component runs initialize, which only wires providers. No
         // module code runs and no binding exists until something calls get on a provider.
         return new ApplicationComponentHolder.SingletonComponentImpl(this.applicationContextModule);
      }

      private ApplicationComponentBuilder() {
      }
   }

   /**
    * Service-scoped component. It holds no bindings of its own and resolves everything through the
    * singleton parent.
    */
   private static final class ServiceComponentImpl extends ServiceComponent {
      private final ServiceComponentImpl serviceComponentImpl = this;
      private final SingletonComponentImpl singletonComponentImpl;

      /**
       * Credentials comes from the memoized singleton provider and is shared app-wide. The
       * DataSession is built anew through getFcmSsoApi for each injection, from the shared
       * HsbCoreData and Credentials. The same service object is returned.
       */
      private HSBFirebaseMessagingService injectHSBFirebaseMessagingService(HSBFirebaseMessagingService service) {
         HSBFirebaseMessagingServiceInjector.injectFcmSsoRepository(service, SingletonComponentImpl.getFcmSsoApi(this.singletonComponentImpl));
         HSBFirebaseMessagingServiceInjector.injectCredentials(service, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         return service;
      }

      @Override
      public void inject(HSBFirebaseMessagingService service) {
         this.injectHSBFirebaseMessagingService(service);
      }

      private ServiceComponentImpl(SingletonComponentImpl singletonComponentImpl, Service service) {
         this.singletonComponentImpl = singletonComponentImpl;
      }
   }

   /**
    * Component for one activity-retained scope. Activity components built through it share both
    * this retained component and the singleton parent.
    */
   private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponent {
      private Provider lifecycleProvider;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;
      private final SingletonComponentImpl singletonComponentImpl;

      private void initialize() {
         // DoubleCheck memoizes, so every getActivityRetainedLifecycle call on this component
         // returns the one lifecycle created on the first call. A second retained component gets
         // its own lifecycle.
         this.lifecycleProvider = DoubleCheck.provider(new ActivityRetainedLifecycleProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, 0));
      }

      @Override
      public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
         return (ActivityRetainedLifecycle)this.lifecycleProvider.get();
      }

      @Override
      public ActivityBuilder activityComponentBuilder() {
         // Each call returns a new builder. The activity must still be set on that builder before
         // build.
         return new ApplicationComponentHolder.ActivityComponentBuilder(this.singletonComponentImpl, this.activityRetainedComponentImpl);
      }

      private ActivityRetainedComponentImpl(SingletonComponentImpl singletonComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
         // This call must follow the assignment above. initialize passes
         // this.singletonComponentImpl into the lifecycle provider, which would otherwise capture
         // null.
         this.initialize();
      }

      private static final class ActivityRetainedLifecycleProvider implements Provider {
         private final SingletonComponentImpl singletonComponentImpl;
         private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
         private final int id;

         ActivityRetainedLifecycleProvider(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, int id) {
            this.singletonComponentImpl = singletonComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.id = id;
         }

         @Override
         public Object get() {
            // Only id 0 is defined. Any other id throws an AssertionError carrying the id, and it
            // does so when get runs, not when the provider is constructed.
            if (this.id != 0) {
               throw new AssertionError(this.id);
            }
            return ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();
         }
      }
   }

   /**
    * Per-activity component. It fills activity fields from singleton bindings, supplies the pieces
    * the view model factory needs, and hands out fragment builders parented to itself.
    */
   private static final class ActivityComponentImpl extends ActivityComponent {
      private final ActivityComponentImpl activityComponentImpl = this;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      /**
       * Credentials and HsbCoreData come from memoized providers and are shared app-wide. The
       * analytics tracker is built through AnalyticsTrackerModule on each call.
       */
      private BaseActivity injectBaseActivity(BaseActivity activity) {
         BaseActivityInjector.injectCredentials(activity, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         BaseActivityInjector.injectHsbCoreData(activity, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         BaseActivityInjector.injectAnalytics(activity, SingletonComponentImpl.getAnalyticsTracker(this.singletonComponentImpl));
         return activity;
      }

      /**
       * Repeats the three BaseActivity injections, then adds BrowsingPolicy. A field added to
       * injectBaseActivity must also be added here, or MainActivity will be left without it.
       */
      private MainActivity injectMainActivity(MainActivity activity) {
         BaseActivityInjector.injectCredentials(activity, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         BaseActivityInjector.injectHsbCoreData(activity, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         BaseActivityInjector.injectAnalytics(activity, SingletonComponentImpl.getAnalyticsTracker(this.singletonComponentImpl));
         // BrowsingPolicy resolves to the memoized BrowsingPolicyStore created by singleton id 2.
         // Every activity, fragment and view model that asks for a policy receives that same
         // object.
         MainActivityInjector.injectBrowsingPolicy(activity, (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get());
         return activity;
      }

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
         // Maps.asMap gives a live view mapping each of the view model names to TRUE, which
         // LazyClassKeyMap lets the factory look up by class. The builder passed alongside is tied
         // to this activity's singleton and retained parents. Every call creates a new key set,
         // map view and builder.
         return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(LazyClassKeyMap.of(Maps.asMap((Set<String>)this.getViewModelKeys(), key -> Boolean.TRUE)), new ApplicationComponentHolder.ViewModelComponentBuilder(this.singletonComponentImpl, this.activityRetainedComponentImpl));
      }

      @Override
      public Set getViewModelKeys() {
         // Uses the ImmutableSet.of overload that takes six elements plus a varargs array. new
         // String[0] adds nothing, so the result holds the six keys the key modules return, with
         // any duplicates collapsed. These keys must name the same classes as the string literals
         // in ViewModelComponentImpl.getHiltViewModelMap.
         return ImmutableSet.of(
            BookmarkViewModelKeyModule.provide(),
            ConfigViewModelKeyModule.provide(),
            MainViewModelKeyModule.provide(),
            MainWebViewModelKeyModule.provide(),
            PinViewModelKeyModule.provide(),
            StartupViewModelKeyFactory.resolveValue(),
            new String[0]
         );
      }

      @Override
      public void inject(BaseActivity activity) {
         this.injectBaseActivity(activity);
      }

      @Override
      public void inject(MainActivity activity) {
         this.injectMainActivity(activity);
      }

      @Override
      public ViewModelBuilder getViewModelComponentBuilder() {
         // Each call returns a fresh builder. Both SavedStateHandle and ViewModelLifecycle must be
         // set on it before build.
         return new ApplicationComponentHolder.ViewModelComponentBuilder(this.singletonComponentImpl, this.activityRetainedComponentImpl);
      }

      @Override
      public FragmentBuilder fragmentComponentBuilder() {
         // Passes this activity component as the fragment's parent. FragmentComponentImpl later
         // delegates getHiltInternalFactoryFactory to it.
         return new ApplicationComponentHolder.FragmentComponentBuilder(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.activityComponentImpl);
      }

      private ActivityComponentImpl(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, Activity activity) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      }
   }

   /**
    * View model component. Its providers are plain SwitchingProviders without DoubleCheck, so each
    * get constructs a new view model instance, while the arguments are mostly memoized singletons.
    */
   private static final class ViewModelComponentImpl extends ViewModelComponent {
      private Provider bookmarkViewModelProvider;
      private Provider configViewModelProvider;
      private Provider mainViewModelProvider;
      private Provider mainWebViewModelProvider;
      private Provider pinViewModelProvider;
      private Provider startupViewModelProvider;
      private final ViewModelComponentImpl viewModelComponentImpl = this;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      /**
       * Builds the six providers from the two parent fields and this component. Constructing them
       * creates no view model.
       */
      private void initialize(SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
         // Ids 0 to 5 must match the branches in SwitchingProvider.get. An id with no branch
         // fails with AssertionError on the first get, not here.
         this.bookmarkViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 0);
         this.configViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 1);
         this.mainViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 2);
         this.mainWebViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 3);
         this.pinViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 4);
         this.startupViewModelProvider = new SwitchingProvider(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.viewModelComponentImpl, 5);
      }

      @Override
      public Map getHiltViewModelMap() {
         // Keys are fully qualified class names written as string literals, each mapped to one of
         // the unmemoized providers above. The capacity hint 6 equals the number of entries. A
         // view model class that is renamed or moved to another package must be updated here by
         // hand, because the literals are not tied to the classes.
         return LazyClassKeyMap.of(MapBuilder.<String, Object>newMapBuilder(6).put("jp.co.mirito.hsb.viewmodel.BookmarkViewModel", this.bookmarkViewModelProvider)
                 .put("jp.co.mirito.hsb.viewmodel.ConfigViewModel", this.configViewModelProvider).put("jp.co.mirito.hsb.viewmodel.MainViewModel", this.mainViewModelProvider)
                 .put("jp.co.mirito.hsb.viewmodel.MainWebViewModel", this.mainWebViewModelProvider).put("jp.co.mirito.hsb.viewmodel.PinViewModel", this.pinViewModelProvider)
                 .put("jp.co.mirito.hsb.viewmodel.StartupViewModel", this.startupViewModelProvider).build());
      }

      private ViewModelComponentImpl(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, SavedStateHandle savedStateHandle, ViewModelLifecycle viewModelLifecycle) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
         // This call must follow the two assignments above. initialize hands
         // this.singletonComponentImpl and this.activityRetainedComponentImpl to each
         // SwitchingProvider, which would otherwise capture null and fail on the first get.
         this.initialize(savedStateHandle, viewModelLifecycle);
      }

      // Creates the view model selected by id.
      private static final class SwitchingProvider implements Provider {
         private final SingletonComponentImpl singletonComponentImpl;
         private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
         private final ViewModelComponentImpl viewModelComponentImpl;
         private final int id;

         SwitchingProvider(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ViewModelComponentImpl viewModelComponentImpl, int id) {
            this.singletonComponentImpl = singletonComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.viewModelComponentImpl = viewModelComponentImpl;
            this.id = id;
         }

         @Override
         public Object get() {
            // Every view model receives the Application from Hilt's ApplicationContextModule,
            // plus Credentials. The remaining arguments differ per id.
            if (this.id == 0) {
               return new BookmarkViewModel(
                  ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get()
               );
            }
            if (this.id == 1) {
               return new ConfigViewModel(
                  ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  (ConfigRepository)SingletonComponentImpl.getConfigRepositoryProvider(this.singletonComponentImpl).get()
               );
            }
            // MainViewModel takes a newly built DataSession from getFcmSsoApi, alongside the
            // memoized Credentials, SessionManager and BrowsingPolicy.
            if (this.id == 2) {
               return new MainViewModel(
                  ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  (SessionManager)SingletonComponentImpl.getSessionManagerProvider(this.singletonComponentImpl).get(),
                  (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get(),
                  SingletonComponentImpl.getFcmSsoApi(this.singletonComponentImpl)
               );
            }
            if (this.id == 3) {
               // MainWebViewModel receives two objects built on the spot, a DataSession and a
               // DataClient from getDownloadService, plus three memoized singletons. Creating it
               // also creates the OkHttpClient singleton the first time.
               return new MainWebViewModel(
                  ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  SingletonComponentImpl.getFcmSsoApi(this.singletonComponentImpl),
                  (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get(),
                  (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get(),
                  SingletonComponentImpl.getDownloadService(this.singletonComponentImpl)
               );
            }
            if (this.id == 4) {
               return new PinViewModel(
                  ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get()
               );
            }
            if (this.id != 5) {
               throw new AssertionError(this.id);
            }
            // Only id 5 reaches this point. StartupViewModel takes the same three kinds of
            // arguments as BookmarkViewModel.
            return new StartupViewModel(
               ApplicationContextModule_ProvideApplicationFactory.provideApplication(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
               (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
               (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get()
            );
         }
      }
   }

   /**
    * Collects the two inputs a view model component requires. Both setters reject null at once,
    * and build rejects an input that was never set, so no component is built with either one
    * missing.
    */
   private static final class ViewModelComponentBuilder implements ViewModelBuilder {
      private SavedStateHandle savedStateHandle;
      private ViewModelLifecycle viewModelLifecycle;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      @Override
      public ViewModelComponent build() {
         Preconditions.checkBuilderRequirement(this.savedStateHandle, SavedStateHandle.class);
         Preconditions.checkBuilderRequirement(this.viewModelLifecycle, ViewModelLifecycle.class);
         // Each build makes a new component with its own six providers, sharing only the singleton
         // and retained parents.
         return new ApplicationComponentHolder.ViewModelComponentImpl(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.savedStateHandle, this.viewModelLifecycle);
      }

      @Override
      public ViewModelComponentBuilder savedStateHandle(SavedStateHandle savedStateHandle) {
         this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
         return this;
      }

      @Override
      public ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
         this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
         return this;
      }

      private ViewModelComponentBuilder(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      }
   }

   /**
    * Builder bound to one activity component. The fragment is required, and build fails with an
    * IllegalStateException from checkBuilderRequirement if it was never set.
    */
   private static final class FragmentComponentBuilder implements FragmentBuilder {
      private Fragment fragment;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
      private final ActivityComponentImpl activityComponentImpl;

      @Override
      public FragmentComponent build() {
         Preconditions.checkBuilderRequirement(this.fragment, Fragment.class);
         // Each build yields a new fragment component that holds this builder's three parents.
         return new ApplicationComponentHolder.FragmentComponentImpl(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.activityComponentImpl, this.fragment);
      }

      @Override
      public FragmentComponentBuilder fragment(Fragment fragment) {
         this.fragment = Preconditions.checkNotNull(fragment);
         return this;
      }

      private FragmentComponentBuilder(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
         this.activityComponentImpl = activityComponentImpl;
      }
   }

   /**
    * Builder for the service component, obtained from the singleton's serviceComponentBuilder. The
    * service is required, and the singleton parent is the only other input.
    */
   private static final class ServiceComponentBuilder implements ServiceBuilder {
      private Service service;
      private final SingletonComponentImpl singletonComponentImpl;

      @Override
      public ServiceComponent build() {
         Preconditions.checkBuilderRequirement(this.service, Service.class);
         return new ApplicationComponentHolder.ServiceComponentImpl(this.singletonComponentImpl, this.service);
      }

      @Override
      public ServiceComponentBuilder service(Service service) {
         this.service = Preconditions.checkNotNull(service);
         return this;
      }

      private ServiceComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
      }
   }

   /**
    * Root component holding the memoized app-wide providers. Other components never read these
    * fields directly; they go through the static getters below.
    */
   private static final class SingletonComponentImpl extends ApplicationComponent {
      private Provider hsbCoreDataProvider;
      private Provider credentialsProvider;
      /**
       * Holds the raw, unmemoized id 2 provider. Only browsingPolicyProvider, which wraps it,
       * gives the shared instance; a direct get on this one would construct another
       * BrowsingPolicyStore.
       */
      private Provider browsingPolicyStoreProvider;
      private Provider browsingPolicyProvider;
      private Provider configRepositoryProvider;
      private Provider sessionManagerProvider;
      private Provider okHttpClientProvider;
      private final SingletonComponentImpl singletonComponentImpl = this;
      private final ApplicationContextModule applicationContextModule;

      static ApplicationContextModule getApplicationContextModule(SingletonComponentImpl component) {
         return component.applicationContextModule;
      }

      static Provider getConfigRepositoryProvider(SingletonComponentImpl component) {
         return component.configRepositoryProvider;
      }

      static Provider getCredentialsProvider(SingletonComponentImpl component) {
         return component.credentialsProvider;
      }

      static Provider getHsbCoreDataProvider(SingletonComponentImpl component) {
         return component.hsbCoreDataProvider;
      }

      static Provider getBrowsingPolicyProvider(SingletonComponentImpl component) {
         return component.browsingPolicyProvider;
      }

      static Provider getSessionManagerProvider(SingletonComponentImpl component) {
         return component.sessionManagerProvider;
      }

      /**
       * Unlike the Provider getters above, this getter and the two below build their value on each
       * call through the private factory methods.
       */
      static DataClient getDownloadService(SingletonComponentImpl component) {
         return component.downloadService();
      }

      static DataSession getFcmSsoApi(SingletonComponentImpl component) {
         return component.fcmSsoApi();
      }

      static AnalyticsTracker getAnalyticsTracker(SingletonComponentImpl component) {
         return component.analyticsTracker();
      }

      /**
       * Built on each call from the current HsbCoreData and OkHttpClient singletons.
       */
      private DataClient downloadService() {
         return DownloadServiceModule.provide((HsbCoreData)this.hsbCoreDataProvider.get(), (OkHttpClient)this.okHttpClientProvider.get());
      }

      /**
       * DataSessionModule receives the singleton HsbCoreData and Credentials on each call.
       * DataSessions built at different times therefore share those two inputs.
       */
      private DataSession fcmSsoApi() {
         return DataSessionModule.provide((HsbCoreData)this.hsbCoreDataProvider.get(), (Credentials)this.credentialsProvider.get());
      }

      /**
       * Calls AnalyticsTrackerModule with the application Context on each call. Credentials and
       * BrowsingPolicyStore each receive a tracker this way when they are first created, and
       * activities receive one on every injection.
       */
      private AnalyticsTracker analyticsTracker() {
         return AnalyticsTrackerModule.provide(ApplicationContextModule_ProvideContextFactory.provideContext(this.applicationContextModule));
      }

      /**
       * Only builds wrappers. Each DoubleCheck calls its SwitchingProvider at most once per
       * component and then returns the cached result. The order of these lines does not matter,
       * because SwitchingProvider looks up its dependencies through the getters when get runs, and
       * by then every field has been assigned.
       */
      private void initialize(ApplicationContextModule applicationContextModule) {
         this.hsbCoreDataProvider = DoubleCheck.provider(new SwitchingProvider(this.singletonComponentImpl, 0));
         this.credentialsProvider = DoubleCheck.provider(new SwitchingProvider(this.singletonComponentImpl, 1));
         // The assignment inside the call stores the unwrapped provider in
         // browsingPolicyStoreProvider. The memoized wrapper goes into browsingPolicyProvider,
         // which is the one every call site uses.
         this.browsingPolicyProvider = DoubleCheck.provider(this.browsingPolicyStoreProvider = new SwitchingProvider(this.singletonComponentImpl, 2));
         this.configRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(this.singletonComponentImpl, 3));
         this.sessionManagerProvider = DoubleCheck.provider(new SwitchingProvider(this.singletonComponentImpl, 4));
         this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider(this.singletonComponentImpl, 5));
      }

      /**
       * Sets the application's hsbCoreData to the same singleton the rest of the graph receives.
       * HSBApplication.getHsbCoreData throws until this has run.
       */
      private HSBApplication injectHSBApplication(HSBApplication application) {
         HSBApplicationInjector.injectHsbCoreData(application, (HsbCoreData)this.hsbCoreDataProvider.get());
         return application;
      }

      @Override
      public ServiceBuilder serviceComponentBuilder() {
         return new ApplicationComponentHolder.ServiceComponentBuilder(this.singletonComponentImpl);
      }

      @Override
      public void inject(HSBApplication application) {
         this.injectHSBApplication(application);
      }

      @Override
      public Set getDisableFragmentGetContextFix() {
         return ImmutableSet.of();
      }

      @Override
      public DataSession dataSession() {
         // Builds a new DataSession on every call. HSBApplication.getWorkManagerConfiguration
         // reaches this through generatedComponent().
         return this.fcmSsoApi();
      }

      @Override
      public ActivityRetainedBuilder retainedComponentBuilder() {
         // A new retained component per call, each with its own lifecycle provider, all sharing
         // this singleton component.
         return new ApplicationComponentHolder.ActivityRetainedComponentBuilder(this.singletonComponentImpl);
      }

      private SingletonComponentImpl(ApplicationContextModule applicationContextModule) {
         this.applicationContextModule = applicationContextModule;
         // Providers read applicationContextModule only when get runs, through the static getter.
         // Constructing them does not touch it, so this assignment only has to happen before the
         // first get.
         this.initialize(applicationContextModule);
      }

      // Creates the singleton binding selected by id.
      private static final class SwitchingProvider implements Provider {
         private final SingletonComponentImpl singletonComponentImpl;
         private final int id;

         SwitchingProvider(SingletonComponentImpl singletonComponentImpl, int id) {
            this.singletonComponentImpl = singletonComponentImpl;
            this.id = id;
         }

         @Override
         public Object get() {
            // Id map: 0 HsbCoreData, 1 Credentials, 2 BrowsingPolicyStore, 3 ConfigRepository, 4
            // SessionManager, 5 OkHttpClient, matching the getters and casts at the call sites. Id 3
            // pulls ids 0, 1 and 2, and id 4 pulls id 1. A new binding must not depend on its own
            // id through these providers.
            if (this.id == 0) {
               return HsbCoreDataModule.provide();
            }
            if (this.id == 1) {
               // Credentials needs only the context and a newly built analytics tracker, and no
               // other provider here, so it can be the first singleton created.
               return CredentialsModule.provide(
                  ApplicationContextModule_ProvideContextFactory.provideContext(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  SingletonComponentImpl.getAnalyticsTracker(this.singletonComponentImpl)
               );
            }
            if (this.id == 2) {
               return new BrowsingPolicyStore(
                  ApplicationContextModule_ProvideContextFactory.provideContext(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  SingletonComponentImpl.getAnalyticsTracker(this.singletonComponentImpl)
               );
            }
            if (this.id == 3) {
               // Pulling Credentials, BrowsingPolicy and HsbCoreData creates any of them that does
               // not exist yet. For example, a ConfigRepository requested before anything else
               // makes this one get build four singletons.
               return ConfigRepositoryModule.provide(
                  ApplicationContextModule_ProvideContextFactory.provideContext(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get(),
                  (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get(),
                  (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get()
               );
            }
            if (this.id == 4) {
               return SessionManagerModule.provide(
                  ApplicationContextModule_ProvideContextFactory.provideContext(SingletonComponentImpl.getApplicationContextModule(this.singletonComponentImpl)),
                  (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get()
               );
            }
            if (this.id != 5) {
               throw new AssertionError(this.id);
            } else {
               // okHttpClientProvider is read only in downloadService. The client is therefore
               // created the first time a DataClient is built.
               return OkHttpClientModule.provide();
            }
         }
      }
   }

   /**
    * Needs no input besides its singleton parent, so build has no requirement to check and always
    * returns a new retained component.
    */
   private static final class ActivityRetainedComponentBuilder implements ActivityRetainedBuilder {
      private final SingletonComponentImpl singletonComponentImpl;

      @Override
      public ActivityRetainedComponent build() {
         return new ApplicationComponentHolder.ActivityRetainedComponentImpl(this.singletonComponentImpl);
      }

      private ActivityRetainedComponentBuilder(SingletonComponentImpl singletonComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
      }
   }

   /**
    * Per-fragment component. Its inject methods fill fields from singleton bindings only, and view
    * model support comes from the parent activity component.
    */
   private static final class FragmentComponentImpl extends FragmentComponent {
      private final FragmentComponentImpl fragmentComponentImpl = this;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;
      private final ActivityComponentImpl activityComponentImpl;

      private BookmarkFragment injectBookmarkFragment(BookmarkFragment fragment) {
         BookmarkFragmentInjector.injectHsbCoreData(fragment, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      private MainBrowserFragment injectMainBrowserFragment(MainBrowserFragment fragment) {
         MainBrowserFragmentInjector.injectHsbCoreData(fragment, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         MainBrowserFragmentInjector.injectBrowsingPolicy(fragment, (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      private MainFragment injectMainFragment(MainFragment fragment) {
         MainFragmentInjector.injectCredentials(fragment, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         MainFragmentInjector.injectHsbCoreData(fragment, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      /**
       * MainWebViewFragment and MyPreferenceFragment get the same three singletons in the same
       * order. None of these inject methods constructs anything; they only read memoized
       * providers.
       */
      private MainWebViewFragment injectMainWebViewFragment(MainWebViewFragment fragment) {
         MainWebViewFragmentInjector.injectCredentials(fragment, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         MainWebViewFragmentInjector.injectBrowsingPolicy(fragment, (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get());
         MainWebViewFragmentInjector.injectHsbCoreData(fragment, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      private MyPreferenceFragment injectMyPreferenceFragment(MyPreferenceFragment fragment) {
         MyPreferenceFragmentInjector.injectCredentials(fragment, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         MyPreferenceFragmentInjector.injectBrowsingPolicy(fragment, (BrowsingPolicy)SingletonComponentImpl.getBrowsingPolicyProvider(this.singletonComponentImpl).get());
         MyPreferenceFragmentInjector.injectHsbCoreData(fragment, (HsbCoreData)SingletonComponentImpl.getHsbCoreDataProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      private BaseFragment injectBaseFragment(BaseFragment fragment) {
         BaseFragmentInjector.injectCredentials(fragment, (Credentials)SingletonComponentImpl.getCredentialsProvider(this.singletonComponentImpl).get());
         return fragment;
      }

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
         // Delegating means a fragment and its activity use the same view model key set and a
         // builder tied to the same singleton and retained components.
         return this.activityComponentImpl.getHiltInternalFactoryFactory();
      }

      @Override
      public void inject(BaseFragment fragment) {
         this.injectBaseFragment(fragment);
      }

      @Override
      public void inject(BookmarkFragment fragment) {
         this.injectBookmarkFragment(fragment);
      }

      @Override
      public void inject(MyPreferenceFragment fragment) {
         this.injectMyPreferenceFragment(fragment);
      }

      @Override
      public void inject(MainFragment fragment) {
         this.injectMainFragment(fragment);
      }

      @Override
      public void inject(MainWebViewFragment fragment) {
         this.injectMainWebViewFragment(fragment);
      }

      @Override
      public void inject(MainBrowserFragment fragment) {
         this.injectMainBrowserFragment(fragment);
      }

      private FragmentComponentImpl(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl, ActivityComponentImpl activityComponentImpl, Fragment fragment) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
         this.activityComponentImpl = activityComponentImpl;
      }
   }

   /**
    * Builder obtained from a retained component. The activity is required before build, and the
    * setter rejects null at once.
    */
   private static final class ActivityComponentBuilder implements ActivityBuilder {
      private Activity activity;
      private final SingletonComponentImpl singletonComponentImpl;
      private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

      @Override
      public ActivityComponentBuilder activity(Activity activity) {
         this.activity = Preconditions.checkNotNull(activity);
         return this;
      }

      @Override
      public ActivityComponent build() {
         Preconditions.checkBuilderRequirement(this.activity, Activity.class);
         // Each build yields a new activity component under this builder's singleton and retained
         // parents.
         return new ApplicationComponentHolder.ActivityComponentImpl(this.singletonComponentImpl, this.activityRetainedComponentImpl, this.activity);
      }

      private ActivityComponentBuilder(SingletonComponentImpl singletonComponentImpl, ActivityRetainedComponentImpl activityRetainedComponentImpl) {
         this.singletonComponentImpl = singletonComponentImpl;
         this.activityRetainedComponentImpl = activityRetainedComponentImpl;
      }
   }
}
