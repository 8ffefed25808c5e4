/*
 * Hosts four package tabs: a ViewPager whose pages come from MyAdapter, linked to a TabLayout.
 * onCreateView inflates the layout, tints the tabs with Util's primary color and sets the adapter
 * on the child fragment manager. It then links the tabs to the pager in a posted Runnable. The
 * static tabLayout and viewPager fields are reassigned each time a view is created.
 */
package com.belravio.simpackages;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TabFragment extends Fragment {
    public static TabLayout tabLayout;
    public static ViewPager viewPager;
    /**
     * The page count returned by getCount; getItem and getPageTitle only handle positions 0 to 3
     * and return null beyond that.
     */
    public static int int_items = 4 ;
    Util util;//Object for Util Class

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        util = new Util();
        View view =  inflater.inflate(R.layout.tab_layout,null);
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout.setBackgroundColor(util.getPrimaryColor(getActivity()));
        /**
         *Set an Apater for the View Pager
         */
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        /**
         * Link the tabs with the View Pager in a posted runnable.
         */

        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                tabLayout.setupWithViewPager(viewPager);
            }
        });
        // A limit of 5 exceeds the 4 pages, so once each page is created the ViewPager keeps all
        // of them.
        viewPager.setOffscreenPageLimit(5);
        return view;

    }

    class MyAdapter extends FragmentPagerAdapter{

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return fragment with respect to Position .
         */

        @Override
        public Fragment getItem(int position)
        {
            // Positions must match getPageTitle: 0 Internet, 1 SMS, 2 Call, 3 Other.
            switch (position){
                case 0 : return new InternetFragment();
                case 1 : return new SmsFragment();
                case 2 : return new CallFragment();
                case 3 : return new OtherFragment();
            }
            return null;
        }

        @Override
        public int getCount() {

            return int_items;
        }

        /**
         * This method returns the title of the tab according to the position.
         */

        @Override
        public CharSequence getPageTitle(int position) {

            // Titles follow the same position order as getItem.
            switch (position){
                case 0 :
                    return "3G/4G";
                case 1 :
                    return "SMS";
                case 2 :
                    return "Call";
                case 3 :
                    return "Others";
            }
            return null;
        }
    }

}
