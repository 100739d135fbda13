/*
 * Builds one list row by inflating baja_listitem1 into itself and filling an icon, a title and a
 * value. The two labels use typefaces read from WeatherActivity's static fields when the row is
 * built. hideSeparateLine hides the row's separator while keeping its space.
 */
package hu.jalmetra.BajaBike;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BajaBike.Activity.WeatherActivity;

public class MyListItem1 extends LinearLayout
{

    /**
     * Kept as a field so hideSeparateLine can reach the separator after construction.
     */
    ImageView separateLine;

    public MyListItem1(Context context, Drawable icon, String title, String value)
    {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's views to the row, so v is the row
        // itself and lookups search only its children.
        View v = li.inflate(R.layout.baja_listitem1, this);

        ImageView listitem_icon = (ImageView) v.findViewById(R.id.listitem_icon);
        TextView listitem_title_lbl = (TextView) v.findViewById(R.id.listitem_title_lbl);
        TextView listitem_value_lbl = (TextView) v.findViewById(R.id.listitem_value_lbl);

        listitem_icon.setImageDrawable(icon);
        listitem_title_lbl.setText(title);
        listitem_title_lbl.setTypeface(WeatherActivity.ubuntuLight);

        listitem_value_lbl.setText(value);
        listitem_value_lbl.setTypeface(WeatherActivity.ubuntu);

        separateLine = (ImageView)findViewById(R.id.separate_line);
    }

    public void hideSeparateLine()
    {
        // INVISIBLE, not GONE, so the separator still takes its space and the row height stays the
        // same.
        separateLine.setVisibility(View.INVISIBLE);
    }
}
