/*
 * Feeds a ViewPager one page per room in the given list. Each page is a TablesFragment built from
 * that room's id and name, and the tab title is the name in camel case.
 */
package com.dortaro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dortaro.fragments.TablesFragment;
import com.dortaro.model.RoomModel;
import com.dortaro.util.Operations;

import java.util.ArrayList;

public class TableFragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private ArrayList<RoomModel> rooms;
    String prodGson=null;

    public TableFragmentAdapter(FragmentManager fm, Context context, ArrayList<RoomModel> rooms) {
        super(fm);
        this.context=context;
        this.rooms=rooms;

    }
    @Override
    public int getCount() {
        return rooms.size();
    }
    @Override
    public Fragment getItem(int position) {
        int roomId = rooms.get(position).getRoomId();
        String  roomCaption=rooms.get(position).getRoomName();
        return TablesFragment.newInstance(roomId,roomCaption);

    }
    @Override
    public CharSequence getPageTitle(int position) {
        String roomName = rooms.get(position).getRoomName();
        return new Operations().toCamelCase(roomName);
    }
    @Override
    public int getItemPosition(Object object) {
        // Answering POSITION_NONE makes the ViewPager treat every current page as gone on
        // notifyDataSetChanged and instantiate it again, so a changed rooms list is reflected in
        // the pages.
        return POSITION_NONE;
    }
}
