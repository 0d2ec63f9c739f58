/*
 * Fills the site rows of a RecyclerView from a list of SiteItem. onCreateViewHolder inflates a
 * site_row layout into a SiteViewHolder, and onBindViewHolder copies one item's id, name,
 * location, description and Base64 icon into that holder and sets its tap handler. The list is
 * kept as given, so getItemCount follows its current size.
 */
package com.evsalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsalin.wv.wv;

import java.util.List;

/**
 * Binds each SiteItem to a site row. A tap on a row opens wv.
 */
public class ImageAdapter extends RecyclerView.Adapter<SiteViewHolder> {
    private Context context;
    private List<SiteItem> items;

    public ImageAdapter(Context context, List<SiteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public SiteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.site_row, parent, false);
        return new SiteViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SiteViewHolder holder, int position) {
        SiteItem item = items.get(position);
        holder.idText.setText(String.valueOf(item.getId()));
        holder.titleText.setText(item.getName());
        holder.urlText.setText(item.getLocation());
        holder.descriptionText.setText(item.getDescription());

        // A site without an icon leaves the thumbnail empty.
        holder.thumbnail.setImageDrawable(null);
        // RecyclerView reuses holders, so the clearing just above keeps a reused row from showing
        // the icon of the site it showed before.
        if (item.getIcon() != null) {
            byte[] data = Base64.decode(item.getIcon(), Base64.DEFAULT);
            // If the bytes are not a decodable image, decodeByteArray returns null and the
            // thumbnail stays empty.
            holder.thumbnail.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so every row opens wv the same way, whichever site
                // was tapped.
                context.startActivity(new Intent(context, wv.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
