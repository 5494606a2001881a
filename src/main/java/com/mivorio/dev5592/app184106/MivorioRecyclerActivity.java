/*
 * Wires a RecyclerView into every layout the subclass sets, and shows one simple text row per row
 * of the cursor handed to swapCursor. One cursor is shared by the adapter and the click listeners,
 * so each user moves it to its own position before reading. Taps and long presses reach the
 * activity only if it implements the matching listener interface.
 */
package com.mivorio.dev5592.app184106;

import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A screen whose layout holds the RecyclerView R.id.list, showing one row with its title for each
 * item of the cursor handed to swapCursor. A tap opens the row and a long press shares it, where
 * the activity implements those listeners.
 */
public abstract class MivorioRecyclerActivity extends MivorioActivity {
    /**
     * Set only by swapCursor; null until then, which shows an empty list.
     */
    private Cursor cursor;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override
        public int getItemCount() {
            return cursor != null ? cursor.getCount() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            final RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(row) {
            };
            row.setOnClickListener(view -> {
                // moveTo runs before the callback because binding moves the shared cursor; it
                // fails when no cursor is set or the position is NO_POSITION (-1) during a layout
                // change.
                if (MivorioRecyclerActivity.this instanceof ItemActionCallbacks.OpenItemListener && moveTo(holder)) {
                    ((ItemActionCallbacks.OpenItemListener) MivorioRecyclerActivity.this).openItem(cursor, holder.getAdapterPosition());
                }
            });
            row.setOnLongClickListener(view -> {
                if (MivorioRecyclerActivity.this instanceof ItemActionCallbacks.ShareItemListener && moveTo(holder)) {
                    ((ItemActionCallbacks.ShareItemListener) MivorioRecyclerActivity.this).shareItem(cursor, holder.getAdapterPosition());
                    // Returning true consumes the long press; false lets it go unhandled, e.g. for
                    // an activity without ShareItemListener.
                    return true;
                }
                return false;
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind moves the shared cursor to its row, so the title column must exist in the
            // cursor's projection.
            cursor.moveToPosition(position);
            ((TextView) holder.itemView).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));
        }
    };

    private boolean moveTo(RecyclerView.ViewHolder holder) {
        return cursor != null && cursor.moveToPosition(holder.getAdapterPosition());
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    public void swapCursor(Cursor cursor) {
        // The previous cursor is not closed here.
        this.cursor = cursor;
        adapter.notifyDataSetChanged();
    }
}
