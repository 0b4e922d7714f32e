/*
 * Renders SharePackage entries as list rows, each showing the app label in R.id.title and its icon
 * in R.id.icon inside the supplied layout. The same array passed to ArrayAdapter is also kept in
 * lists so that getView can index it directly.
 */
package com.telrito.utilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrito.R;

/**
 * The ShareAdapter list view display for the sharing
 */
public class ShareAdapter  extends ArrayAdapter<Object> {

    /** The m context. */
    Context mContext;

    /** The m inflater. */
    LayoutInflater mInflater;

    /** The lists. */
    Object[] lists= null;
    /** The m layout id. */
    int mLayoutId;


    /**
     * Instantiates a new share adapter.
     *
     * @param context the context
     * @param layoutId the layout id
     * @param lists the lists
     */
    public ShareAdapter (Context context, int layoutId, Object[] lists) {
        super(context, layoutId, lists);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mLayoutId=layoutId;
        this.lists = lists;

    }

    /* (non-Javadoc)
     * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    public View getView(int pos, View inView, ViewGroup parent) {

        // Every element must be a SharePackage, or this cast throws.
        SharePackage p =(SharePackage)lists[pos];



        // A new row is inflated on every call because inView is never reused, so each displayed
        // row costs one inflation.
        View v = mInflater.inflate(mLayoutId, null);

        TextView tv;

        // The layout passed as layoutId must contain both ids; otherwise findViewById returns null
        // and the setter throws.
        tv = (TextView) v.findViewById(R.id.title);
        tv.setText(p.label);

        ImageView rv = (ImageView) v.findViewById(R.id.icon);
        rv.setImageDrawable(p.icon);

        return v;
    }
}
