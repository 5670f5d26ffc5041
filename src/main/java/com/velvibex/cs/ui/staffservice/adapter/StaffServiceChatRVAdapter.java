/*
 * Binds each ProblemAndMsg in the list to one chat row, all inflated from the same layout. A row
 * whose PMessage is null is the problem itself, shown as formatted text. onBindViewHolder works
 * out the row's side, background and whether the text or the picture view shows from the message's
 * sender and type, then fills only the visible one. The list is kept by reference, so the caller
 * changes it and then notifies the adapter. Row clicks go to an optional listener.
 */
package com.velvibex.cs.ui.staffservice.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velvibex.baselib.view.callback.OnItemClick;
import com.velvibex.cs.R;
import com.velvibex.cs.repository.modle.PMessage;
import com.velvibex.cs.repository.modle.ProblemAndMsg;
import com.velvibex.cs.repository.modle.ProblemInfo;
import com.velvibex.cs.utils.ImageU;

import java.util.List;

/**
 * The chat: the problem and the staff's messages on the left, the user's on the right; a picture
 * message shows its picture.
 */
public class StaffServiceChatRVAdapter extends RecyclerView.Adapter<StaffServiceChatRVAdapter.ChatHolder> {
    /**
     * Passed to ImageU.loadImg as maxSide, which uses it to scale down only pictures given as a
     * file path, not http URLs.
     */
    private static final int PIC_SIDE_PX = 600;
    private final Context context;
    /**
     * Kept by reference, not copied: getItemCount and binding read the caller's list directly, so
     * every change to it must be followed by a notify call.
     */
    private final List<ProblemAndMsg> problemAndMsgList;
    /**
     * May stay null; row clicks then do nothing.
     */
    private OnItemClick<ProblemAndMsg> onItemClick;

    public StaffServiceChatRVAdapter(Context context, List<ProblemAndMsg> problemAndMsgList) {
        this.context = context;
        this.problemAndMsgList = problemAndMsgList;
    }

    public void setOnItemClick(OnItemClick<ProblemAndMsg> onItemClick) {
        this.onItemClick = onItemClick;
    }

    @NonNull
    @Override
    public ChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChatHolder(LayoutInflater.from(context).inflate(R.layout.mts_cs_item_chat, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChatHolder holder, int position) {
        ProblemAndMsg item = problemAndMsgList.get(position);
        PMessage msg = item.getPMessage();
        // A null message marks the problem row; it counts as neither user nor picture, so it sits
        // at the start with the problem background.
        boolean isUser = msg != null && !msg.isStaff();
        boolean isImg = msg != null && msg.getType() == PMessage.TYPE_IMG;
        // Gravity, background and both visibilities are set on every bind because holders are
        // recycled; leaving one unset would carry over the previous row's side or view.
        holder.ll_mts_cs_chat_item.setGravity(isUser ? Gravity.END : Gravity.START);
        holder.tv_mts_cs_chat_text.setBackgroundResource(msg == null ? R.color.mts_cs_chat_problem_bg
                : isUser ? R.color.mts_cs_chat_user_bg : R.color.mts_cs_chat_staff_bg);
        holder.tv_mts_cs_chat_text.setVisibility(isImg ? View.GONE : View.VISIBLE);
        holder.iv_mts_cs_chat_img.setVisibility(isImg ? View.VISIBLE : View.GONE);
        if (msg == null) {
            ProblemInfo problem = item.getProblemInfo();
            // The happen time is held in seconds; multiplying by 1000 gives the milliseconds that
            // DateFormat.format expects.
            holder.tv_mts_cs_chat_text.setText(context.getString(R.string.mts_cs_chat_problem, problem.getContent(),
                    problem.getSteps(), DateFormat.format("yyyy-MM-dd HH:mm", problem.getHappenTime() * 1000)));
        } else if (isImg) {
            // loadImg tags the view with this URL, so a late result for an earlier row bound to
            // this recycled holder is dropped.
            ImageU.loadImg(holder.iv_mts_cs_chat_img, msg.getContent(), PIC_SIDE_PX);
        } else {
            holder.tv_mts_cs_chat_text.setText(msg.getContent());
        }
        // onItemClick is read at click time, so a listener set after binding still works; the
        // position is the holder's current one, while item is the row bound here.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClick != null) {
                onItemClick.onClick(holder.getBindingAdapterPosition(), v, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return problemAndMsgList.size();
    }

    static class ChatHolder extends RecyclerView.ViewHolder {
        final LinearLayout ll_mts_cs_chat_item;
        final TextView tv_mts_cs_chat_text;
        final ImageView iv_mts_cs_chat_img;

        ChatHolder(View itemView) {
            super(itemView);
            // The item layout's root itself is used as the row container, so it must be a
            // LinearLayout or this cast throws.
            ll_mts_cs_chat_item = (LinearLayout) itemView;
            tv_mts_cs_chat_text = itemView.findViewById(R.id.tv_mts_cs_chat_text);
            iv_mts_cs_chat_img = itemView.findViewById(R.id.iv_mts_cs_chat_img);
        }
    }
}
