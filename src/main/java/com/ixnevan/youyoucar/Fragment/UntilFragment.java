/*
 * Shows a page of four tool entries and wires their click handlers as soon as the views are found
 * in initView. Three entries open MapActivity, each with its own type value.
 */
package com.ixnevan.youyoucar.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixnevan.youyoucar.Activity.Untils.MapActivity;
import com.ixnevan.youyoucar.R;

public class UntilFragment extends Fragment
{
    private LinearLayout until3, until2, until1, until4;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_untils, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        // The type passed to MapActivity.startMapByType is the only difference between the map
        // entries: until2 passes 2, until3 passes 0 and until4 passes 1.
        until3 = view.findViewById(R.id.until3);
        until2 = view.findViewById(R.id.until2);
        until1 = view.findViewById(R.id.until1);
        until4 = view.findViewById(R.id.until4);
        until1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });
        until2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapActivity.startMapByType(getActivity(), 2);
            }
        });
        until3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapActivity.startMapByType(getActivity(), 0);
            }
        });
        until4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MapActivity.startMapByType(getActivity(), 1);
            }
        });
    }
}
