/*
 * Builds a tab pager with one page per sub-category. Each page is an ItemsPageFragment created
 * from the category's id, and the tab title is the category name in camel case.
 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position yet, so each
 * page is created once and then reused. getCategoryitem gives callers the category behind a page
 * index.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dortaro.fragments.ItemsPageFragment;
import com.dortaro.model.CategoryModel;
import com.dortaro.util.Operations;

import java.util.ArrayList;

public class ProductsFragmentPagerAdapter extends FragmentPagerAdapter {
    String prodGson = null;
    private ArrayList<CategoryModel> sub_categories;
    private Context context;

    public ProductsFragmentPagerAdapter(FragmentManager fm, Context context, ArrayList<CategoryModel> sub_categories) {
        super(fm);

        this.context = context;
        this.sub_categories = sub_categories;
    }

    @Override
    public int getCount() {

        // One page per entry of the list passed in, which is the caller's list and not a copy.
        return sub_categories.size();
    }

    @Override
    public Fragment getItem(int position) {


        // Only the id is passed to the fragment, not the whole category.
        final int categoryId = sub_categories.get(position).getId();
        return ItemsPageFragment.newInstance(categoryId);

    }

    @Override
    public CharSequence getPageTitle(int position) {
        String category_mame = sub_categories.get(position).getName();
        String modified_category_name = new Operations().toCamelCase(category_mame);
        return modified_category_name;
    }

    public CategoryModel getCategoryitem(int position) {
        return sub_categories.get(position);
    }


}
