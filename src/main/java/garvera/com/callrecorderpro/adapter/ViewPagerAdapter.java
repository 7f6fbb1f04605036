package garvera.com.callrecorderpro.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import garvera.com.callrecorderpro.R;
import garvera.com.callrecorderpro.activities.Inbox;
import garvera.com.callrecorderpro.activities.Saved;

/**
 * A state pager destroys off-screen fragments and keeps their saved state, so getItem returns a
 * new instance each time.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    CharSequence Titles[]; // This will Store the Titles of the Tabs, built from the string resources


    // The passed titles are not used; the tab titles come from the string resources
    public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], Context mContext) {
        super(fm);

        // The length of this array sets getCount, so a new tab needs a title here and a case in
        // getItem.
        this.Titles = new String[]{
                mContext.getString(R.string.Inbox),
                mContext.getString(R.string.Saved)};


    }

    // This method return the fragment for the position
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null. getCount keeps the pager from asking for them
        // while there are two titles.
        switch (position){
            case 0:
                fragment = new Inbox();
                break;
            case 1:
                fragment = new Saved();
                break;
        }
        return fragment;
    }

    // This method return the titles for the Tabs in the Tab Strip
    @Override
    public CharSequence getPageTitle(int position) {
        return Titles[position];
    }



    // This method return the Number of tabs for the tabs Strip
    @Override
    public int getCount() {
        return Titles.length;
    }
}
