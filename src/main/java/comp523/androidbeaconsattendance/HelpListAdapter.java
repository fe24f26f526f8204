/*
 * Adapts a list of help labels to rows of the helplist_row layout, each showing its label and an
 * icon. The icon is picked by comparing the label, ignoring case and surrounding spaces, against
 * five known labels; any other label keeps the default image passed to the constructor. The list
 * is shared with the caller rather than copied.
 */
package comp523.androidbeaconsattendance;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

// comp523: Help List
public class HelpListAdapter extends BaseAdapter {

    private final ArrayList<String> mData;
    private final Integer imageID;

    /**
     * Keeps the caller's list itself, not a copy. Changes through reloadItems also change the
     * activity's helpItems.
     */
    public HelpListAdapter(ArrayList<String> items, Integer id) {
        mData = items;
        imageID = id;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Replaces the entries in place in the shared list, then notifyDataSetChanged makes the
     * ListView redraw its rows.
     */
    public void reloadItems(ArrayList<String> list) {
        mData.clear();
        mData.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are; a new row is inflated only when none is given.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.helplist_row, parent, false);
        }

        TextView text = convertView.findViewById(R.id.helpItemName);
        ImageView listArrow = convertView.findViewById(R.id.helplistarrowID);
        text.setText(getItem(position));
        // The default icon is set first because a recycled row still shows its previous icon. For
        // example, a row reused from "Tips" for an unknown label would otherwise keep the tips
        // icon.
        listArrow.setImageResource(imageID);

        if (getItem(position).trim().equalsIgnoreCase("tips")) {
            listArrow.setImageResource(R.drawable.menu_tips);
        } else if (getItem(position).trim().equalsIgnoreCase("support request")) {
            listArrow.setImageResource(R.drawable.ic_support);
        } else if (getItem(position).trim().equalsIgnoreCase("about unc check-in")) {
            listArrow.setImageResource(R.drawable.ic_about);
        } else if (getItem(position).trim().equalsIgnoreCase("app tutorial")) {
            listArrow.setImageResource(R.drawable.ic_tutorial);
        } else if (getItem(position).trim().equalsIgnoreCase("send feedback")) {
            listArrow.setImageResource(R.drawable.ic_feedback);
        }

        return convertView;
    }


}
