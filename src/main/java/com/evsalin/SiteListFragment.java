/*
 * Shows the parsed site list in a vertical RecyclerView. Sites are parsed from
 * MainActivity.configJson once per fragment instance, when the field is initialised, so that
 * config must already be set before the fragment is constructed. Each time the view is created,
 * populateItems rebuilds the rows as fresh SiteItems and binds them through a new ImageAdapter.
 */
package com.evsalin;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SiteListFragment extends Fragment {

    private RecyclerView recyclerView;
    private List<SiteItem> items=new ArrayList<>();
    private ImageAdapter adapter;
    /**
     * Parsed at construction and reused across view recreations. An unparsable config gives
     * whatever sites were read before the error.
     */
    List<SiteData> sites = new SiteListParser(MainActivity.configJson).sites;

    public void populateItems() {
        // The list is emptied first, as the view may be made again on this fragment.
        items.clear();
        adapter=new ImageAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);

        SiteItem item = null;
        // One SiteItem per SiteData, copying all five fields in list order.
        for (int i = 0; i < sites.size(); i++) {
            item = new SiteItem();

            item.setName(sites.get(i).name);
            item.setDescription(sites.get(i).description);
            item.setLocation(sites.get(i).location);
            item.setId(sites.get(i).id);
            item.setIcon(sites.get(i).icon);
            items.add(item);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_main, container, false);
        recyclerView= (RecyclerView) v.findViewById(R.id.recycler_view);

        LinearLayoutManager layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        populateItems();
        return v;
    }
}
