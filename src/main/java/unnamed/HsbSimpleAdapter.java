package unnamed;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The app's SimpleAdapter: binds each map's values to the row views of the given layout. It keeps
 * the app's core data for the rows it builds.
 */
public class HsbSimpleAdapter extends SimpleAdapter {
    private final HsbCoreData hsbCoreData;

    public HsbSimpleAdapter(HsbCoreData hsbCoreData, Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.hsbCoreData = hsbCoreData;
    }
}
