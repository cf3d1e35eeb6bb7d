/*
 * Holds chat lines in an in-memory list and renders each one as a plain TextView whose prefix and
 * color come from its type. The add paths append a line, notify the insertion and, while attached
 * to a RecyclerView, scroll it to the new line. sendingMessage returns the index that
 * onMessageSent and onMessageFailed later use to restyle that same line. The RecyclerView
 * reference is held only between attach and detach.
 */
package indi.shinado.piping.pipes.impl.talk;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.aris.open.im.Friend;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a chat window: status lines, the user's messages (sending, sent or failed) and the
 * messages of other agents, oldest first. The list follows the newest line.
 */
public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.LineHolder> {

    /**
     * Line types. SENDING, SENT and FAILED are states of the user's own lines and change only
     * through setState.
     */
    private static final int STATUS = 0;
    private static final int SENDING = 1;
    private static final int SENT = 2;
    private static final int FAILED = 3;
    private static final int RECEIVED = 4;

    private final List<Line> lines = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Adds a status line, e.g. "Initializing connection...".
     */
    public void appendMessage(String text) {
        add(new Line(STATUS, null, text));
    }

    /**
     * Adds a message of the user, shown as sending; returns its index for
     * {@link #onMessageSent(int)} / {@link #onMessageFailed(int)}.
     */
    public int sendingMessage(String text) {
        // The returned index stays valid because lines are only appended, never removed or
        // reordered.
        return add(new Line(SENDING, null, text));
    }

    public void onMessageSent(int index) {
        setState(index, SENT);
    }

    public void onMessageFailed(int index) {
        setState(index, FAILED);
    }

    /**
     * Adds a message another agent sent.
     */
    public void onReceiveMessage(String text, Friend friend) {
        // A null friend leaves the sender empty, and onBindViewHolder then shows "Agent".
        add(new Line(RECEIVED, friend == null ? null : friend.name, text));
    }

    private int add(Line line) {
        lines.add(line);
        // The new line is always the last one; for example, the fifth line gets index 4.
        int index = lines.size() - 1;
        notifyItemInserted(index);
        if (recyclerView != null) {
            recyclerView.scrollToPosition(index);
        }
        return index;
    }

    private void setState(int index, int state) {
        // An index outside 0..size-1 is ignored instead of throwing.
        if (index < 0 || index >= lines.size()) return;
        Line line = lines.get(index);
        // Status and received lines never change type, so a stray index cannot mark them as sent
        // or failed.
        if (line.type == RECEIVED || line.type == STATUS) return;
        line.type = state;
        notifyItemChanged(index);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only when it is this view being detached, so a detach from another
        // RecyclerView leaves the current one in place.
        if (this.recyclerView == recyclerView) this.recyclerView = null;
    }

    @NonNull
    @Override
    public LineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView tv = new TextView(parent.getContext());
        tv.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // For example, 4dp is 12 pixels at density 3, which gives 12 px at the sides and 6 px
        // above and below.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, parent.getResources().getDisplayMetrics());
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        return new LineHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull LineHolder holder, int position) {
        Line line = lines.get(position);
        String text;
        int color = Color.WHITE;
        switch (line.type) {
            case STATUS:
                text = "> " + line.text;
                color = Color.GRAY;
                break;
            case RECEIVED:
                // A null or empty sender name falls back to "Agent".
                text = (line.from == null || line.from.isEmpty() ? "Agent" : line.from) + ": " + line.text;
                break;
            case SENDING:
                text = "Me: " + line.text + " ...";
                color = Color.LTGRAY;
                break;
            case FAILED:
                text = "Me: " + line.text + " (not sent)";
                color = Color.RED;
                break;
            // The default case covers SENT and shows plain "Me: text" in white.
            default:
                text = "Me: " + line.text;
                break;
        }
        holder.textView.setText(text);
        holder.textView.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        return lines.size();
    }

    static class LineHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        LineHolder(TextView itemView) {
            super(itemView);
            this.textView = itemView;
        }
    }

    private static class Line {
        /**
         * Not final, because setState rewrites it in place.
         */
        int type;
        final String from;
        final String text;

        Line(int type, String from, String text) {
            this.type = type;
            this.from = from;
            this.text = text;
        }
    }
}
