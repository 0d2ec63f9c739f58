/*
 * Caches the six views of one site-list row, so the adapter can bind data without looking them up
 * again. Each view is found once by id when the holder is created, and an id missing from the
 * layout leaves that field null.
 */
package com.evsalin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SiteViewHolder extends RecyclerView.ViewHolder {

    protected TextView idText;
    protected ImageView thumbnail;
    protected TextView descriptionText;
    protected TextView titleText;
    protected TextView urlText;
    protected RelativeLayout container;

    public SiteViewHolder(View itemView){
        super(itemView);
        idText= (TextView) itemView.findViewById(R.id.ID);
        thumbnail= (ImageView) itemView.findViewById(R.id.thumbnail);
        titleText= (TextView) itemView.findViewById(R.id.title);
        urlText= (TextView) itemView.findViewById(R.id.url);
        container = (RelativeLayout)itemView.findViewById(R.id.recLayout);
        descriptionText= (TextView)itemView.findViewById(R.id.description);
    }
}
