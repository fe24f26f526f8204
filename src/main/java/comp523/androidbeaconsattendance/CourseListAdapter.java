/*
 * Backs a list view with a snapshot of a string map. Each entry's key becomes a row's text, and
 * its value travels with the item so callers can read it through getItem. Rows are inflated from
 * helplist_row, and every row gets the one image resource given at construction. reloadItems swaps
 * the snapshot and then tells the attached list to redraw.
 */
package comp523.androidbeaconsattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

// comp523: Course List, one row per course key with the user's role as its value
public class CourseListAdapter extends BaseAdapter {

    /**
     * Rows follow HashMap iteration order, which is unspecified, so row order need not match the
     * order the map was filled in.
     */
    private final ArrayList<Map.Entry<String, Object>> mData = new ArrayList<>();
    private final Integer imageID;

    /**
     * Copies the map's entries, so reloadItems may be given the very map this was built from.
     */
    public CourseListAdapter(HashMap<String, String> map, Integer id) {
        imageID = id;
        setItems(map);
    }

    private void setItems(HashMap<String, String> map) {
        // Clearing first makes a reload replace rows instead of appending to them. Because entries
        // are copied, later changes to the map show only after reloadItems.
        mData.clear();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            mData.add(new AbstractMap.SimpleEntry<String, Object>(entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Map.Entry<String, Object> getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a row slot rather than a course and can
        // change across reloads.
        return position;
    }

    public void reloadItems(HashMap<String, String> map) {
        setItems(map);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row, so only a fresh row needs inflating. Both
        // paths then rebind the text and the icon, so no stale text survives.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.helplist_row, parent, false);
        }

        TextView text = convertView.findViewById(R.id.helpItemName);
        ImageView listArrow = convertView.findViewById(R.id.helplistarrowID);
        text.setText(getItem(position).getKey());
        listArrow.setImageResource(imageID);
        return convertView;
    }
}
