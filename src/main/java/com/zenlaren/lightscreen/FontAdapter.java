/*
 * Supplies one grid cell per font asset path, each showing the same sample text in that font. The
 * constructor loads every typeface once into an array parallel to the paths, so getView only
 * indexes both by position.
 */
package com.zenlaren.lightscreen;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

// The font grid of the name screen: a cell per font asset, showing a sample in that font
public class FontAdapter extends BaseAdapter {
    private Context context;
    private String[] fonts;
    private Typeface[] typefaces;

    public FontAdapter(Context context, String[] fonts) {
        this.context = context;
        this.fonts = fonts;
        typefaces = new Typeface[fonts.length];
        // All typefaces are read from assets here, once per path, so scrolling never reloads a
        // font.
        for (int i = 0; i < fonts.length; i++) {
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), fonts[i]);
        }
    }

    @Override
    public int getCount() {
        return fonts.length;
    }

    @Override
    public Object getItem(int position) {
        return fonts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView == null ? new TextView(context) : (TextView) convertView;
        cell.setText("Border Light");
        cell.setTextSize(20);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(16, 32, 16, 32);
        // Every property is set on each call because a recycled cell still carries the font of the
        // position it last showed.
        cell.setTypeface(typefaces[position]);
        return cell;
    }
}
