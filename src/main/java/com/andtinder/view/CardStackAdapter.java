package com.andtinder.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.andtinder.model.CardModel;

import java.util.ArrayList;

/**
 * The cards of a {@link CardContainer}, bottom first: the card added last is the top card.
 */
public abstract class CardStackAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<CardModel> mData = new ArrayList<CardModel>();

    public CardStackAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getCardView(int position, CardModel model, View convertView, ViewGroup parent);

    public void add(CardModel item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /** Takes the top card off the stack, for the container that swiped it away. */
    CardModel pop() {
        CardModel top = mData.remove(mData.size() - 1);
        notifyDataSetChanged();
        return top;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public CardModel getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCardView(position, getItem(position), convertView, parent);
    }
}
