/*
 * Binds a list of questions to numbered round labels, one per question, and reports label clicks
 * with the label view and its position. onCreateViewHolder inflates a history item row, and
 * onBindViewHolder fills it through bind, which reads each question's color string. The context is
 * held weakly and used only for text colors, which are skipped once it is gone.
 */
package jjjk.driving.test.test_pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.List;

import jjjk.driving.test.R;
import jjjk.driving.test.common.DrivingTest;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(VH holder, int position) {
        bind(holder, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Weak so the adapter does not keep the context alive; bind checks it before each use.
     */
    private final WeakReference<Context> contextRef;

    public static class VH extends RecyclerView.ViewHolder {
        public final TextView numberText;
        private final Button colorButton;

        public VH(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.text_id);
            colorButton = (Button) itemView.findViewById(R.id.image_color);
        }
    }

    private List<DrivingTest> items;

    public MyAdapter(List<DrivingTest> questions, Context context) {
        this.items = questions;
        contextRef = new WeakReference<>(context);
    }

    private OnLabelClickListener listener;

    /**
     * Labels are numbered from 1, so position 0 shows 1. "red" and "green" get a white number and
     * "white" a dark one; a null or other color leaves the label's styling untouched.
     */
    @SuppressLint("ResourceAsColor")
    public void bind(final VH viewHolder, final int position) {
        viewHolder.numberText.setText("" + (position + 1));
        String color = items.get(position).getColor();
        if (color != null) {
            if ("red".equals(color)) {
                viewHolder.colorButton.setBackgroundResource(R.drawable.round_red);
                if (contextRef.get() != null) {
                    viewHolder.numberText.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                }
            } else if ("green".equals(color)) {
                viewHolder.colorButton.setBackgroundResource(R.drawable.round_green);
                if (contextRef.get() != null) {
                    viewHolder.numberText.setTextColor(contextRef.get().getResources().getColor(R.color.white));
                }
            } else if ("white".equals(color)) {
                viewHolder.colorButton.setBackgroundResource(R.drawable.round_white);
                if (contextRef.get() != null) {
                    viewHolder.numberText.setTextColor(contextRef.get().getResources().getColor(R.color.color_393b42));
                }
            }
        }

        // A listener must be set through setOnLabelClickListener before any label is tapped, since
        // the click calls it without a null check. The position passed is the one captured at bind
        // time.
        viewHolder.colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLabelClick(viewHolder.colorButton, position);
            }
        });
    }

    public VH inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_recycler_view_item, parent, false);
        return new VH(v);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    public void setOnLabelClickListener(OnLabelClickListener listener) {
        this.listener = listener;
    }

    public interface OnLabelClickListener {
        void onLabelClick(View view, int position);
    }

}
