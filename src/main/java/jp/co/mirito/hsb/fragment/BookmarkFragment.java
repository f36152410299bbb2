/*
 * Shows bookmarks as a filterable list whose view model lives at activity scope through the store,
 * extras and factory helpers. onCreateView inflates the layout, connects the toolbar's search box
 * to the view model's filter, and observes the bookmark list together with navigation and error
 * events. Each bookmark list update becomes title/url/hint maps for an HsbSimpleAdapter. Clicking
 * a row sends its position to the view model, and the resulting navigation event is forwarded to
 * MainWebViewModel before this fragment pops itself off the back stack.
 */
package jp.co.mirito.hsb.fragment;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.runtime.internal.StabilityInferred;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.mirito.hsb.R;
import jp.co.mirito.hsb.data.remote.PolicyDict;
import jp.co.mirito.hsb.viewmodel.BookmarkViewModel;
import jp.co.mirito.hsb.viewmodel.MainWebViewModel;

import unnamed.BaseListFragment;
import unnamed.BrowserUtils;
import unnamed.HsbCoreData;
import unnamed.HsbSimpleAdapter;

@StabilityInferred(parameters = 0)
public final class BookmarkFragment extends BaseListFragment implements SearchView.OnQueryTextListener {
    public static final Companion Companion = new Companion(null);
    public static final int $stable = 8;
    private static final String TAG = "BookmarkFragment";
    private final Lazy bookmarkViewModelLazy;
    private Toolbar toolbar;
    /**
     * Must be assigned before the first bookmark update reaches populateList, because
     * getHsbCoreData throws UninitializedPropertyAccessException while it is null.
     */
    public HsbCoreData hsbCoreData;

    public static final class Companion {
        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }

    public BookmarkFragment() {
        // The view model is created only on the first getValue and lives at activity scope. Its
        // filter text therefore outlasts this fragment's view being destroyed and rebuilt.
        this.bookmarkViewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(BookmarkViewModel.class), new ActivityViewModelStore(this), new ViewModelCreationExtras(null, this), new ActivityViewModelFactory(this));
    }

    public final HsbCoreData getHsbCoreData() {
        HsbCoreData hsbCoreData = this.hsbCoreData;
        if (hsbCoreData != null) {
            return hsbCoreData;
        }
        // This call always throws, so the return below is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("hsbCoreData");
        return null;
    }

    
    private final BookmarkViewModel getBookmarkViewModel() {
        return (BookmarkViewModel) bookmarkViewModelLazy.getValue();
    }

    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the list the first time; later changes come from the filter.
        getBookmarkViewModel().filterBookmarks();
    }

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // A null parent means the container's layout params are not applied to the inflated view.
        View view = inflater.inflate(R.layout.fragment_listview, null);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.fragment_listview, null)");
        toolbar = view.findViewById(R.id.toolbar);
        // If the layout has no R.id.toolbar, neither the search filter nor the navigation handler
        // is wired.
        if (toolbar != null) {
            setupToolbar(toolbar);
        }
        // Both observers are tied to the view lifecycle, so each rebuilt view registers a fresh
        // pair and the previous pair is dropped with the old view.
        observeBookmarks();
        observeSelection();
        return view;
    }

    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Intrinsics.checkNotNullParameter(l, "l");
        Intrinsics.checkNotNullParameter(v, "v");
        super.onListItemClick(l, v, position, id);
        // The position matches the index in the list last passed to populateList, because rows are
        // added in list order.
        getBookmarkViewModel().handleBookmarkSelected(position);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling, since filtering
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null text becomes an empty filter; returning true marks the change as handled.
        getBookmarkViewModel().setFilter(newText == null ? "" : newText);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Placed in onStart because the list view exists only after the view has been created.
        registerForContextMenu(getListView());
    }

    private final void setupToolbar(Toolbar toolbar) {
        Menu menu = toolbar.getMenu();
        // getActionView may return null, which is why both checks below exist; findItem must find
        // action_filter or this line throws.
        SearchView filterSearchView = (SearchView) menu.findItem(R.id.action_filter).getActionView();
        if (filterSearchView != null) {
            filterSearchView.setOnQueryTextListener(this);
        }
        if (filterSearchView != null) {
            // Puts the view model's current filter back into the box without submitting it, so a
            // rebuilt view shows the text that is still filtering the list.
            filterSearchView.setQuery(getBookmarkViewModel().getFilter(), false);
        }
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(this, view));
    }

    private static final void onNavigationClick(BookmarkFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        // The navigation button only asks the view model to show loading; it does not pop this
        // fragment itself.
        fragment.getBookmarkViewModel().showLoading();
    }

    private final void observeBookmarks() {
        // Rebuilds the list whenever the bookmark list changes
        final class BookmarkListObserver extends Lambda implements Function1 {
            BookmarkListObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object bookmarks) {
                invoke((List) bookmarks);
                return Unit.INSTANCE;
            }

            public final void invoke(List bookmarks) {
                Intrinsics.checkNotNullExpressionValue(bookmarks, "bookmarks");
                Context context = getListView().getContext();
                Intrinsics.checkNotNullExpressionValue(context, "listView.context");
                populateList(bookmarks, context);
            }
        }
        getBookmarkViewModel().getBookmarks().observe(getViewLifecycleOwner(), new FunctionObserver(new BookmarkListObserver()));
    }

    /**
     * A chosen bookmark opens in the browser's selected tab and closes the list; a refused one
     * (http under force_https) shows the view model's message.
     */
    private final void observeSelection() {
        getBookmarkViewModel().getNavigation().observe(getViewLifecycleOwner(), navigation -> {
            // The handled flag makes each event act once. A value delivered again after the view
            // is rebuilt is skipped, so the bookmark is not reopened and the back stack is not
            // popped twice.
            if (!navigation.getHandled()) {
                navigation.setHandled(true);
                // Built on the activity, so this is the activity-scoped MainWebViewModel; it
                // receives the event's message.
                new ViewModelProvider(requireActivity()).get(MainWebViewModel.class).handleBookmarkSelected(navigation.getMessage());
                getParentFragmentManager().popBackStack();
            }
        });
        getBookmarkViewModel().getError().observe(getViewLifecycleOwner(), error -> {
            // The same once-only guard applies here, so a rebuilt view does not repeat an old
            // toast.
            if (!error.handled()) {
                error.setHandled(true);
                Toast.makeText(requireContext(), error.message(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private final void populateList(List list, Context context) {
        // Each row is a map with keys title, url and hint, where a null hint is stored as an empty
        // string; the adapter binds only title, to R.id.text1.
        List listData = new ArrayList();
        try {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    String title = ((PolicyDict.Bookmark)list.get(i)).getTitle();
                    String url = ((PolicyDict.Bookmark)list.get(i)).getUrl();
                    String iconHint = ((PolicyDict.Bookmark)list.get(i)).getIconHint();
                    if (iconHint == null) {
                        iconHint = "";
                    }
                    Map entry = new ArrayMap<>();
                    entry.put("title", title);
                    entry.put("url", url);
                    entry.put("hint", iconHint);
                    listData.add(entry);
                    }
                }
        catch (Exception e) {
            // A failed cast or read ends the loop but keeps the rows built so far, and the adapter
            // below is still set with them.
            e.printStackTrace();
        }
        setListAdapter(new HsbSimpleAdapter(getHsbCoreData(), context, listData, R.layout.bookmark_list, new String[]{"title"}, new int[]{R.id.text1}));
        // Divider color and height are set only for a non-empty list. One dip on a density 2.0
        // screen gives 2.0, which is cast to a 2-pixel height.
        if (!list.isEmpty()) {
            Drawable color = new ColorDrawable(BrowserUtils.resolveThemeAttributeData(context, R.attr.bookmark_divider_color));
            getListView().setDivider(color);
            getListView().setDividerHeight((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, getResources().getDisplayMetrics()));
        }
    }

}
