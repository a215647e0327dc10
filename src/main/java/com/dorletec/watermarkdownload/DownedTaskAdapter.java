/*
 * Binds finished-download records to rows that show a title and a line with the size and speed,
 * and sends taps and long presses to one listener. The adapter changes the caller's list object in
 * place, both in setTaskData and in deleteItem. The listener is looked up at click time, so it can
 * be set after the rows are bound.
 */
package com.dorletec.watermarkdownload;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Rows of finished downloads. It keeps the list it was given, so its owner may change that list
 * and call notifyDataSetChanged.
 */
public class DownedTaskAdapter extends RecyclerView.Adapter<DownedTaskAdapter.ViewHolder> {

    public interface OnPressListener {
        void clicked(DoneTaskInfo taskInfo);

        void longPressed(DoneTaskInfo taskInfo);
    }

    private final List<DoneTaskInfo> taskInfos;

    private OnPressListener onPressListener;

    public DownedTaskAdapter(List<DoneTaskInfo> taskInfos) {
        this.taskInfos = taskInfos;
    }

    /**
     * Sets the single listener for both taps and long presses; passing null makes rows ignore
     * both.
     */
    public void setOnLongPressListener(OnPressListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    /**
     * The list's contents are replaced but the reference is kept, so the owner's list changes too,
     * and then every row is redrawn.
     */
    public void setTaskData(List<DoneTaskInfo> list) {
        taskInfos.clear();
        taskInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first row whose database id matches and animates just that row; an unknown
     * id leaves the list as it is. For ids [3, 7, 9], deleteItem(7) removes index 1.
     */
    public void deleteItem(int id) {
        for (int i = 0; i < taskInfos.size(); i++) {
            if (taskInfos.get(i).getId() == id) {
                taskInfos.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downed_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DoneTaskInfo taskInfo = taskInfos.get(position);
        holder.title.setText(taskInfo.getTitle());
        // Both values are strings joined by concatenation, so a null size or speed shows as the
        // text "null".
        holder.info.setText(taskInfo.getTotalSize() + "  " + taskInfo.getSpeed());
        // Listeners are set again on every bind and capture this position's record, so a recycled
        // view never acts on the row it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPressListener != null) {
                    onPressListener.clicked(taskInfo);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onPressListener != null) {
                    onPressListener.longPressed(taskInfo);
                }
                // Returning true consumes the long press, so a tap is not fired as well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskInfos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView info;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_task_title);
            info = itemView.findViewById(R.id.tv_task_info);
        }
    }
}
