/*
 * Shows a list of Message objects as rows, each with the message text and its date string. Every
 * row uses one layout, item_message_mine, and there is no item click handling.
 */
package com.DrareNex.mobile.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.DrareNex.mobile.R;
import com.DrareNex.mobile.models.Message;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {


    /**
     * The stored list may be null. getItemCount treats that as an empty list.
     */
    private final ArrayList<Message> mMessages;

    public MessageAdapter(ArrayList<Message> mMessages) {
        this.mMessages = mMessages;
    }


    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // There is a single view type, so viewType is ignored.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_message_mine, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The date is shown exactly as the Message returns it, with no formatting here.
        holder.mMessageTxv.setText(mMessages.get(position).getMessage());
        holder.mTimeTxv.setText(mMessages.get(position).getDate());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding never runs against it.
        if (mMessages != null) {
            return mMessages.size();
        }
        return 0;
    }


     static class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView mMessageTxv;
        private AppCompatTextView mTimeTxv;
        private AppCompatImageView mPictureImv;

        ViewHolder(@NonNull View view) {
            super(view);
            mMessageTxv = view.findViewById(R.id.IMM_message_txv);
            mTimeTxv = view.findViewById(R.id.IMM_time_txv);
            mPictureImv = view.findViewById(R.id.IMM_picture_imv);
        }
    }
}
