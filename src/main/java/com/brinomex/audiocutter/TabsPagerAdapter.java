/*
 * Supplies a two-page pager: page 0 is a ResultTrimAudio fragment titled with the audio_cutter
 * string, and page 1 a ResultTrimVideo fragment titled with video_cutter. The context is kept only
 * to look up those titles.
 */
package com.brinomex.audiocutter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {
	Context context;
	 public TabsPagerAdapter(FragmentManager fm, Context context) {
	        super(fm);
		 this.context = context;
	    }

	    @Override
	    public Fragment getItem(int index) {

	        switch (index) {
	        case 0:
	            return new ResultTrimAudio();
	        case 1:
	            return new ResultTrimVideo();
	            }
	        
	        	// getCount returns 2, so the pager asks only for indexes 0 and 1 and does not
	        	// reach this null.
	        	return null;
	    }

	    @Override
	    public CharSequence getPageTitle(int position) {
	        switch (position) {
	            case 0:
	                return context.getString(R.string.audio_cutter);
	            case 1:
	                return context.getString(R.string.video_cutter);
	        }
	        return super.getPageTitle(position);
	    }

	    @Override
	    public int getCount() {

	        return 2;
	    }
	
	
}
