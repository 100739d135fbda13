/*
 * Builds a list row by inflating baja_listitem2 into itself and showing only a title, set in
 * WeatherActivity's static ubuntu typeface read when the row is built.
 */
package hu.jalmetra.BajaBike;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.jalmetra.BajaBike.Activity.WeatherActivity;

public class MyListItem2 extends LinearLayout
{

    public MyListItem2(Context context, String title)
    {
        super(context);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.baja_listitem2, this);

        TextView listitem_title_lbl = (TextView) v.findViewById(R.id.listitem_title_lbl);
        listitem_title_lbl.setText(title);
        listitem_title_lbl.setTypeface(WeatherActivity.ubuntu);
    }
}
