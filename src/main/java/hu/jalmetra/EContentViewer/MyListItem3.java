/*
 * Builds a list row view that shows the three drawables passed to the constructor in its three
 * icon views.
 */
package hu.jalmetra.EContentViewer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import hu.jalmetra.BajaBike.R;

public class MyListItem3 extends LinearLayout
{
    public MyListItem3(Context context, Drawable type6h, Drawable type12h, Drawable type18h)
    {
        super(context);

        // LayoutInflator létrehozása és az elrendezés inflálása
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Passing this as root attaches the inflated views under this LinearLayout, so the
        // returned view is this object and the lookups below search it.
        View layout = inflater.inflate(R.layout.baja_listitem3, this);
        
        // a komponensek beállítása
        ImageView type6him = (ImageView) layout.findViewById(R.id.icon6h);
        ImageView type12him= (ImageView) layout.findViewById(R.id.icon12h);
        ImageView type18him= (ImageView) layout.findViewById(R.id.icon18h);
        
        // A null drawable leaves that icon empty.
        type6him.setImageDrawable(type6h);
        type12him.setImageDrawable(type12h);
        type18him.setImageDrawable(type18h);
    }
}
