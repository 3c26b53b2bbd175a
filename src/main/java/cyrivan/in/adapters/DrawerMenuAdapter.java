/*
 * An ArrayAdapter for the drawer menu that pairs each title with an icon from a parallel array at
 * the same index.
 */
package cyrivan.in.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cyrivan.in.R;

public class DrawerMenuAdapter extends ArrayAdapter<String> {

    private Activity context;
    private String[] menuItems;
    private Integer[] menuImages;

    public DrawerMenuAdapter(Activity context, String[] items,Integer[] images) {
        // The superclass counts rows from items, so images needs at least as many entries as
        // items; otherwise getView throws ArrayIndexOutOfBoundsException.
        super(context, R.layout.drawer_menu,items);

        this.context = context;
        this.menuItems = items;
        this.menuImages = images;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call, and the recycled view argument is ignored.
        View rowView= inflater.inflate(R.layout.drawer_menu, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.menu_text);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.menu_image);

        txtTitle.setText(menuItems[position]);
        imageView.setImageResource(menuImages[position]);

        return rowView;
    }
}
