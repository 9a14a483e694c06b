/*
 * Shows a reorderable, editable list of recipe steps in a RecyclerView, and writes edits straight
 * back into the RecipeStepBean objects of the list it was given. Each bind renumbers the row and
 * picks the image source, local file first and remote url second. It also shows upload progress or
 * failure, and shows the linked-recipe state from bid. Taps on the image, the retry view and the
 * link text go out through three callbacks with the bean at the row's current position. Touching
 * the handle asks OnDragStartListener to begin a drag, and onItemMove and onItemDismiss change the
 * list and notify the RecyclerView.
 */
package com.ixtanix.together.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.App;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.listener.OnClickInterface;
import com.ixtanix.together.listener.OnClickInterface2;
import com.ixtanix.together.listener.OnClickInterface3;
import com.ixtanix.together.util.StringUtils;
import com.ixtanix.together.util.glide.GlideUtil;
import com.ixtanix.together.util.itemtouchhelper.ItemTouchHelperAdapter;
import com.ixtanix.together.util.itemtouchhelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class RecipeStepListAdapter extends RecyclerView.Adapter<RecipeStepListAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    private final OnDragStartListener mDragStartListener;
    /**
     * Shared with the caller rather than copied: description edits, bid resets, deletes and moves
     * all change this same list.
     */
    private ArrayList<RecipeBean.RecipeStepBean> recipeStepBeans;
    private OnClickInterface onClickInterface;
    private OnClickInterface2 onClickInterface2;
    private OnClickInterface3 onClickInterface3;
    private Activity activity;
    /**
     * Decides whether the delete icon and the drag handle are shown; it is read only in
     * onBindViewHolder.
     */
    private boolean isEdit = false;

    public RecipeStepListAdapter(OnDragStartListener dragListener, ArrayList<RecipeBean.RecipeStepBean> recipeStepBeans, OnClickInterface onClickInterface) {
        mDragStartListener = dragListener;
        this.recipeStepBeans = recipeStepBeans;
        this.onClickInterface = onClickInterface;
    }

    /**
     * Must be set before the user taps the link text, because that click handler calls this
     * callback directly.
     */
    public void setListenter(OnClickInterface2 onClickInterface2) {
        this.onClickInterface2 = onClickInterface2;
    }

    /**
     * Must be set before the user taps the failed view, because that click handler calls this
     * callback directly.
     */
    public void setReUploadListenter(OnClickInterface3 onClickInterface3) {
        this.onClickInterface3 = onClickInterface3;
    }

    /**
     * Only swaps the reference; rows show the new data once the caller notifies the adapter.
     */
    public void setData(ArrayList<RecipeBean.RecipeStepBean> recipeStepBeans) {
        this.recipeStepBeans = recipeStepBeans;
    }

    /**
     * Takes effect on the next bind, so the caller has to notify for visible rows to change.
     */
    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    @Override
    public RecipeStepListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recipe_step_item, parent, false);
        RecipeStepListAdapter.ItemViewHolder itemViewHolder = new RecipeStepListAdapter.ItemViewHolder(view);
        return itemViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecipeStepListAdapter.ItemViewHolder holder, final int position) {
        // Renumbers from the bound position, so position 0 shows step 1 and position 4 shows step
        // 5; the stored number follows list order at bind time.
        recipeStepBeans.get(position).po = position + 1;
        holder.tv_step_num.setText(recipeStepBeans.get(position).po + "");
        if (isEdit) {
            holder.img_delete.setVisibility(View.VISIBLE);
            holder.img_edit.setVisibility(View.VISIBLE);
        } else {
            holder.img_delete.setVisibility(View.GONE);
            holder.img_edit.setVisibility(View.GONE);
        }
        // The handlers look up holder.getAdapterPosition() when clicked instead of using the
        // captured position, so they act on the row's current place after moves or removals.
        holder.img_step_src.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(recipeStepBeans.get(holder.getAdapterPosition()));
            }
        });
        holder.tv_click_add_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface.result(recipeStepBeans.get(holder.getAdapterPosition()));
            }
        });
        holder.failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface3.result(recipeStepBeans.get(holder.getAdapterPosition()));
            }
        });
        Logger.d("step", recipeStepBeans.get(position).local_path + "-" + recipeStepBeans.get(position).iu + "--" + position);
        // A local path wins over iu, so an image picked but not yet uploaded is shown even when a
        // remote url exists; with neither, the image is cleared so a recycled holder does not keep
        // the previous step's picture.
        if (!StringUtils.isEmpty(recipeStepBeans.get(position).local_path)) {
            holder.tv_click_add_pic.setVisibility(View.GONE);
            GlideUtil.loadImageView(App.app, recipeStepBeans.get(position).local_path, holder.img_step_src);


        } else if (!StringUtils.isEmpty(recipeStepBeans.get(position).iu)) {
            holder.tv_click_add_pic.setVisibility(View.GONE);
            GlideUtil.loadImageView(App.app, recipeStepBeans.get(position).iu, holder.img_step_src);


        } else {
            holder.img_step_src.setImageDrawable(null);
            holder.tv_click_add_pic.setVisibility(View.VISIBLE);
        }
        // State 3 with a local file shows the failed overlay and state 1 with a local file shows
        // progress, while 0 and 2 hide both; for 1 or 3 without a local path, and for any other
        // value, both views keep whatever the recycled holder last had.
        if (recipeStepBeans.get(position).upload_state == 3) {
            if (!StringUtils.isEmpty(recipeStepBeans.get(position).local_path)) {
                holder.progressBar.setVisibility(View.GONE);
                holder.failedView.setVisibility(View.VISIBLE);
            }
        } else if (recipeStepBeans.get(position).upload_state == 1) {
            if (!StringUtils.isEmpty(recipeStepBeans.get(position).local_path)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.failedView.setVisibility(View.GONE);
            }
        } else if (recipeStepBeans.get(position).upload_state == 0) {
            holder.progressBar.setVisibility(View.GONE);
            holder.failedView.setVisibility(View.GONE);
        } else if (recipeStepBeans.get(position).upload_state == 2) {
            holder.progressBar.setVisibility(View.GONE);
            holder.failedView.setVisibility(View.GONE);
        }
        // A bid of "0" or an empty bid counts as no linked recipe and shows the link icon with the
        // add prompt; any other bid shows the close icon and the success text.
        if (recipeStepBeans.get(position).bid.equals("0") || StringUtils.isEmpty(recipeStepBeans.get(position).bid)) {
            holder.img_link.setImageResource(R.mipmap.icon_link);
            holder.tv_inSearchLink.setText("为本步骤添加一个食谱");
        } else {
            holder.img_link.setImageResource(R.mipmap.icon_close_link);
            holder.tv_inSearchLink.setText("添加食谱成功");
        }
        holder.img_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping only unlinks: when a recipe is linked it resets bid to "0" and updates
                // the icon and text in place, matching the unlinked branch above; when nothing is
                // linked, nothing happens.
                if (!recipeStepBeans.get(holder.getAdapterPosition()).bid.equals("0")) {
                    holder.img_link.setImageResource(R.mipmap.icon_link);
                    recipeStepBeans.get(holder.getAdapterPosition()).bid = "0";
                    holder.tv_inSearchLink.setText("为本步骤添加一个食谱");

                }

            }
        });
        // A press on the edit icon starts the drag at once, without a long press; returning false
        // leaves the event unconsumed so normal touch handling goes on.
        holder.img_edit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) ==
                        MotionEvent.ACTION_DOWN) {
                    mDragStartListener.onDragStarted(holder);
                }
                return false;
            }
        });
        // The watcher reads the bean from the tag when text changes, not from a captured variable,
        // so every watcher on a recycled EditText writes into the bean currently bound; the tag
        // has to be set before setText below, or the text set here would be written into the
        // previous bean.
        holder.ed_step_info.setTag(recipeStepBeans.get(position));
        holder.ed_step_info.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                RecipeBean.RecipeStepBean recipeStepBean = (RecipeBean.RecipeStepBean) holder.ed_step_info.getTag();
                recipeStepBean.de = s.toString();
            }
        });
        // Setting the text fires the watcher, which writes the same description back into this
        // bean.
        holder.ed_step_info.setText(recipeStepBeans.get(position).de);
        holder.img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notifyDataSetChanged rebinds every row, so step numbers after the removed one
                // are recomputed; removing [A,B,C] at 1 gives [A,C] showing 1 and 2.
                recipeStepBeans.remove(holder.getAdapterPosition());
                notifyDataSetChanged();
            }
        });
        holder.tv_inSearchLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickInterface2.result(recipeStepBeans.get(holder.getAdapterPosition()));
            }
        });
    }

    @Override
    public void onItemDismiss(int position) {
        // Called by the swipe handling; it removes the bean from the shared list and animates only
        // that row.
        recipeStepBeans.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // The item is removed and reinserted at toPosition, matching notifyItemMoved. For
        // [A,B,C,D], moving 1 to 3 gives [A,C,D,B].
        RecipeBean.RecipeStepBean prev = recipeStepBeans.remove(fromPosition);
        recipeStepBeans.add(toPosition, prev);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public int getItemCount() {
        return recipeStepBeans.size();
    }

    /**
     * Receives the holder whose edit icon got ACTION_DOWN in onBindViewHolder.
     */
    public interface OnDragStartListener {

        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        public void onDragStarted(RecyclerView.ViewHolder viewHolder);

    }

    /**
     * View holder that implements {@link ItemTouchHelperViewHolder}; its img_edit "handle" starts a drag
     * when touched.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements
            ItemTouchHelperViewHolder {

        public final TextView tv_step_num;
        public final ImageView img_delete;
        public final ImageView img_edit;
        public final EditText ed_step_info;
        public final View progressBar;
        public final View failedView;
        public final ImageView img_step_src;
        public final TextView tv_click_add_pic;
        public final FrameLayout f_progress_bar;
        public final FrameLayout f_failed_container;
        public final ImageView img_link;
        public final TextView tv_inSearchLink;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv_step_num = (TextView) itemView.findViewById(R.id.tv_step_num);
            img_delete = (ImageView) itemView.findViewById(R.id.img_delete_group);
            img_edit = (ImageView) itemView.findViewById(R.id.arrow_action);
            ed_step_info = (EditText) itemView.findViewById(R.id.ed_step_info);
            progressBar = itemView.findViewById(R.id.progress_bar);
            failedView = itemView.findViewById(R.id.failed_container);
            img_step_src = (ImageView) itemView.findViewById(R.id.step_image);
            tv_click_add_pic = (TextView) itemView.findViewById(R.id.tv_click_add_pic);
            // Looks up the same id as progressBar and failedView above, giving a second reference
            // typed as FrameLayout.
            f_progress_bar = (FrameLayout) itemView.findViewById(R.id.progress_bar);
            f_failed_container = (FrameLayout) itemView.findViewById(R.id.failed_container);
            img_link = (ImageView) itemView.findViewById(R.id.img_link);
            tv_inSearchLink = (TextView) itemView.findViewById(R.id.tv_inSearchLink);
        }

        @Override
        public void onItemSelected() {
            // Gray marks the row while it is being dragged or swiped, and onItemClear sets it back
            // to white afterwards.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }
}
