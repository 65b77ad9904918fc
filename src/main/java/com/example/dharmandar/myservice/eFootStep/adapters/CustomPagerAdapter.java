/*
 * Serves the tutorial pager's pages: position n pairs the n-th picture with the n-th string of the
 * tutorial_pages array and passes both to a new Page fragment as arguments, which Page reads back
 * when it builds its view. The page count comes from the pictures alone.
 */
package com.example.dharmandar.myservice.eFootStep.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dharmandar.myservice.R;

public class CustomPagerAdapter extends FragmentPagerAdapter {
    private static final int[] PICTURES = {R.drawable.tutorial_1, R.drawable.tutorial_2,
            R.drawable.tutorial_3, R.drawable.tutorial_4, R.drawable.tutorial_5};
    private final String[] texts;

    public CustomPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        // The array needs at least five entries, one per picture, or getItem fails for the later
        // positions.
        texts = context.getResources().getStringArray(R.array.tutorial_pages);
    }

    @Override
    public Fragment getItem(int position) {
        // Arguments instead of fields, because Android re-creates fragments through the
        // no-argument constructor and restores only their arguments.
        Bundle args = new Bundle();
        args.putInt("picture", PICTURES[position]);
        args.putString("text", texts[position]);
        Fragment page = new Page();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        return PICTURES.length;
    }

    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.tutorial_page, container, false);
            ((ImageView) view.findViewById(R.id.page_image)).setImageResource(getArguments().getInt("picture"));
            ((TextView) view.findViewById(R.id.page_text)).setText(getArguments().getString("text"));
            return view;
        }
    }
}
