/*
 * Holds no data of its own. The tab count and each tab's title come from the ViewPager's adapter,
 * and the highlighted tab is whichever position RecyclerTabLayout reports as the current
 * indicator. Clicks go the other way, moving the pager to the tapped tab's position with a smooth
 * scroll.
 */
package com.dortaro.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaro.posipos.R;
import com.nshmura.recyclertablayout.RecyclerTabLayout;

/**
 * Category tabs for the order screen's ViewPager: one tab per page, titled with the pager
 * adapter's page title. The current page's tab is highlighted; tapping a tab opens its page.
 */
public class DemoCustomView01Adapter extends RecyclerTabLayout.Adapter<DemoCustomView01Adapter.ViewHolder> {

    public DemoCustomView01Adapter(ViewPager viewPager) {
        super(viewPager);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tab_title);
            // The listener is set once per holder and reads the position at click time, so it
            // stays correct after the holder is rebound to another tab.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // NO_POSITION means the holder is not bound to a current adapter position, for
                    // example during a layout update, so the tap is dropped.
                    if (pos != RecyclerView.NO_POSITION)
                        getViewPager().setCurrentItem(pos, true);
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tab, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(getViewPager().getAdapter().getPageTitle(position));
        // Selection is worked out at bind time, so a tab's highlight changes only when that tab is
        // bound again.
        boolean selected = position == getCurrentIndicatorPosition();
        // Both colors are set in each case, so a recycled tab never keeps the previous tab's
        // highlight.
        holder.title.setBackgroundColor(selected ? ContextCompat.getColor(holder.title.getContext(), R.color.colorPrimary) : Color.TRANSPARENT);
        holder.title.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    @Override
    public int getItemCount() {
        // Returns 0 before the pager has an adapter, which avoids a null dereference.
        // onBindViewHolder assumes an adapter is set.
        return getViewPager().getAdapter() == null ? 0 : getViewPager().getAdapter().getCount();
    }
}
