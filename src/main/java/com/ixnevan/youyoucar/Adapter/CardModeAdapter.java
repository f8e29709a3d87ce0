/*
 * Feeds a TabView from a list of CardMode. getCount and getView give the number of tabs and one
 * inflated TextView per mode. onChoice turns the TabView's position callback into the CardMode at
 * that position. The list and the listener are both set from outside, and positions index straight
 * into the current list.
 */
package com.ixnevan.youyoucar.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnevan.youyoucar.Data.CardMode;
import com.ixnevan.youyoucar.R;
import com.torveria.lzclib.View.TabView;

import java.util.ArrayList;
import java.util.List;

/**
 * Items of a TabView, one per CardMode showing its mode_value; each new choice (tap or
 * TabView.setChoice) is reported to the onChoiceListener.
 */
public class CardModeAdapter extends TabView.TabAdapter {

    public interface onChoiceListener {
        void onChoice(CardMode cardMode);
    }

    private Context context;
    private List<CardMode> cardModeList = new ArrayList<>();
    private onChoiceListener onChoiceListener;

    public CardModeAdapter(Context context) {
        this.context = context;
    }

    public List<CardMode> getCardModeList() {
        return cardModeList;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it change what getCount and
     * getView return.
     */
    public void setCardModeList(List<CardMode> cardModeList) {
        this.cardModeList = cardModeList;
    }

    public void setOnChoiceListener(onChoiceListener onChoiceListener) {
        this.onChoiceListener = onChoiceListener;
    }

    @Override
    public int getCount() {
        return cardModeList.size();
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // Inflated with attachToRoot false so that the TabView decides where the view is added;
        // the layout's root must be a TextView or this cast fails.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_card_mode, parent, false);
        view.setText(cardModeList.get(position).getMode_value());
        return view;
    }

    @Override
    public void onChoice(int position, boolean isChoice) {
        // Only selections are forwarded; a tab losing its choice (isChoice false) and a missing
        // listener are both ignored.
        if (isChoice && onChoiceListener != null) {
            onChoiceListener.onChoice(cardModeList.get(position));
        }
    }
}
