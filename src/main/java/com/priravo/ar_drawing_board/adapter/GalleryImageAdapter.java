/*
 * Gives a GridView one cell per saved picture path by loading that file through Picasso into an
 * ImageView, making a new view only when the grid has none to recycle.
 */
package com.priravo.ar_drawing_board.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One grid cell a picture path. It keeps the list it is given, so a removal from that list shows
 * after notifyDataSetChanged.
 */
public class GalleryImageAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<String> imageFileList;

    public GalleryImageAdapter(Context context, ArrayList<String> imageFileList) {
        this.context = context;
        this.imageFileList = imageFileList;
    }

    @Override
    public int getCount() {
        return imageFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so after a removal every later item takes a new id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell came from this adapter, so the cast holds; only a null one needs a new
        // view, whose 300 px height matches the 300x300 crop below.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, 300));
        }
        Picasso.with(context).load("file://" + imageFileList.get(position)).resize(300, 300).centerCrop().into(imageView);
        return imageView;
    }
}
