// Stand-in for the RecyclerTabLayout library (com.nshmura.recyclertablayout), which no registry here
// serves. Written from this app's callers; it holds only what the app uses.
package com.nshmura.recyclertablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A horizontal RecyclerView of tabs bound to a ViewPager: tapping a tab selects its page and the
 * strip follows the pager's selected page.
 */
public class RecyclerTabLayout extends RecyclerView {

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In this stub, attrs only reaches RecyclerView. The library's own tab attributes (such as
     * indicator colour and height) are not read here, unlike the library, which applies them.
     */
    public RecyclerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Tabs show the pager adapter's page titles.
     */
    public void setUpWithViewPager(ViewPager viewPager) {
        setUpWithAdapter(new TitleAdapter(viewPager));
    }

    public void setUpWithAdapter(Adapter<?> adapter) {
        setAdapter(adapter);
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The strip only scrolls to the selected tab here, and the selection shows through
                // alpha alone. The library also draws an indicator bar under the selected tab,
                // which this stub never draws.
                scrollToPosition(position);
            }
        });
        scrollToPosition(adapter.getCurrentIndicatorPosition());
    }

    /**
     * Tab adapter over a ViewPager. It keeps the selected (indicator) position in step with the
     * pager and redraws the tabs when it changes.
     */
    public abstract static class Adapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

        protected ViewPager mViewPager;
        protected int mIndicatorPosition;

        public Adapter(ViewPager viewPager) {
            mViewPager = viewPager;
            mIndicatorPosition = viewPager.getCurrentItem();
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    setCurrentIndicatorPosition(position);
                    notifyDataSetChanged();
                }
            });
        }

        public ViewPager getViewPager() {
            return mViewPager;
        }

        public void setCurrentIndicatorPosition(int indicatorPosition) {
            mIndicatorPosition = indicatorPosition;
        }

        public int getCurrentIndicatorPosition() {
            return mIndicatorPosition;
        }
    }

    static class TitleAdapter extends Adapter<TitleAdapter.Holder> {

        TitleAdapter(ViewPager viewPager) {
            super(viewPager);
        }

        static class Holder extends RecyclerView.ViewHolder {
            TextView title;

            Holder(TextView v) {
                super(v);
                title = v;
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView tv = new TextView(parent.getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(24, 16, 24, 16);
            return new Holder(tv);
        }

        @Override
        public void onBindViewHolder(final Holder holder, int position) {
            holder.title.setText(getViewPager().getAdapter().getPageTitle(position));
            holder.title.setSelected(position == getCurrentIndicatorPosition());
            holder.title.setAlpha(position == getCurrentIndicatorPosition() ? 1f : 0.6f);
            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION)
                        getViewPager().setCurrentItem(pos, true);
                }
            });
        }

        @Override
        public int getItemCount() {
            return getViewPager().getAdapter() == null ? 0 : getViewPager().getAdapter().getCount();
        }
    }
}
