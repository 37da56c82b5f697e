/*
 * Binds score history entries to rows showing score, time taken, date and level. It works on the
 * caller's own list rather than a copy, so entries the caller appends later appear after a change
 * notification.
 */
package jjjk.driving.test.test_pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jjjk.driving.test.R;
import jjjk.driving.test.common.HistoryResult;

public class MyLevelAdapter extends RecyclerView.Adapter<MyLevelAdapter.VH> {
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        bind(holder, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    private final WeakReference<Context> contextRef;

    public static class VH extends RecyclerView.ViewHolder {

        public final TextView scoreText;
        public final TextView timeText;
        public final TextView dateText;
        public final TextView levelText;

        public VH(View itemView) {
            super(itemView);
            scoreText = (TextView) itemView.findViewById(R.id.score);
            timeText = (TextView) itemView.findViewById(R.id.time);
            dateText = (TextView) itemView.findViewById(R.id.data);
            levelText = (TextView) itemView.findViewById(R.id.level);
        }
    }

    private ArrayList<HistoryResult> history;

    public MyLevelAdapter(ArrayList<HistoryResult> results, Context context) {
        this.history = results;
        // Removing index 0 shrinks the caller's list as well. The list must hold at least one
        // entry, since ArrayList.remove(0) throws IndexOutOfBoundsException on an empty list.
        this.history.remove(0);
        contextRef = new WeakReference<>(context);
    }

    private MyAdapter.OnLabelClickListener listener;

    @SuppressLint("ResourceAsColor")
    public void bind(final VH viewHolder, final int position) {
        // The int score is turned into text by concatenation, because setText with a bare int
        // would be read as a string resource id.
        viewHolder.scoreText.setText("" + history.get(position).getScore());
        viewHolder.timeText.setText(history.get(position).getLength());
        viewHolder.dateText.setText(history.get(position).getDateTime());
        viewHolder.levelText.setText(history.get(position).getLevel());
    }

    public VH inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.level_history_item, parent, false);
        return new VH(v);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return history.size();

    }

    public void setOnLabelClickListener(MyAdapter.OnLabelClickListener listener) {
        this.listener = listener;
    }

}
