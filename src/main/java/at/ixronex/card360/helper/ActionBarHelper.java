/*
 * Static helpers that give a support ActionBar an up button drawn from the given drawable resource
 * and a custom title view inflated from one of two layouts; the two methods differ only in the
 * layout they inflate.
 */
package at.ixronex.card360.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import at.ixronex.card360.R;

public final class ActionBarHelper {

/**
 * Private so the class is used only through its static methods.
 */
private ActionBarHelper() {
   
}
    public static void configureActionBar(Context context,ActionBar actionBar, int icon) {
    	actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(context.getResources().getDrawable(icon));  
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the XML layout parameters of the layout root are not
        // applied.
        View v = inflater.inflate(R.layout.actionbar, null, false);
        actionBar.setCustomView(v);
    }
    
    public static void configureActionBarWithPlaceholder(Context context,ActionBar actionBar, int icon) {
    	actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setHomeAsUpIndicator(context.getResources().getDrawable(icon));  
        LayoutInflater inflater = LayoutInflater.from(context);
        // This two-argument overload with a null root also inflates without attaching, the same as
        // the call above.
        View v = inflater.inflate(R.layout.actionbar_without_playeholder, null);
        actionBar.setCustomView(v);
    }
    
}
