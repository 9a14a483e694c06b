/*
 * Flattens a list of ingredient groups into three parallel row lists for a RecyclerView. Each
 * group yields a title row, and an expanded group also yields one row per ingredient plus a
 * trailing add row. itemType, itemData and itemData2 share one index per row, holding the view
 * type, the row's bean and the group that owns the row. Edits made through the rows (renaming,
 * expanding, adding or deleting) change the group beans, then coverDate rebuilds the rows before
 * the view is notified. Drag and swipe callbacks from the item touch helper move or drop
 * ingredients in the beans, and a drag begins when an ingredient row's handle is pressed and
 * reported to the listener.
 */
package com.ixtanix.together.adapter;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;
import com.ixtanix.together.R;
import com.ixtanix.together.bean.RecipeBean;
import com.ixtanix.together.util.itemtouchhelper.ItemTouchHelperAdapter;
import com.ixtanix.together.util.itemtouchhelper.ItemTouchHelperViewHolder;

import java.util.ArrayList;

/**
 * RecyclerView adapter for grouped recipe ingredients. Rows can be dismissed
 * and re-ordered through {@link ItemTouchHelperAdapter}.
 */
public class RecipeIngredientListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Told when the handle of an ingredient row is pressed, so that the owner can start dragging
     * that holder.
     */
    final private OnDragStartListener mDragStartListener;

    /**
     * These are the source groups. They are kept by reference, and setData, coverDate and the
     * click handlers change this list in place, so the list the caller passed in changes too.
     */
    public ArrayList<RecipeBean.IngredientGroupBean> ingredientGroupBeans;
    /**
     * Entry i is the view type of row i, one of the three constants below. It must stay the same
     * length as itemData and itemData2.
     */
    public ArrayList<Integer> itemType = new ArrayList<Integer>();
    /**
     * Holds each row's payload: the group bean for title and add rows, and the ingredient bean for
     * ingredient rows.
     */
    public ArrayList<Object> itemData = new ArrayList<Object>();
    /**
     * Holds the group that owns each row, so that ingredient rows can reach their group for
     * deletes and moves.
     */
    public ArrayList<Object> itemData2 = new ArrayList<Object>();
    /**
     * When true, ingredient rows show their drag handle and delete button. It is read only while
     * binding.
     */
    private boolean isEdite =false;

    /**
     * These are the view types returned by getItemViewType and matched in onCreateViewHolder.
     */
    private final int INGREDIENTTITLE = 0;
    private final int INGREDIENTDATA = 1;
    private final int INGREDIENTADD = 2;

    /**
     * The row lists are built at once, so the adapter has rows before any call to setData.
     */
    public RecipeIngredientListAdapter(OnDragStartListener dragListener, ArrayList<RecipeBean.IngredientGroupBean> ingredientGroupBeans) {
        mDragStartListener = dragListener;
        this.ingredientGroupBeans =ingredientGroupBeans;
        coverDate();
    }

    /**
     * Does not notify the view, so the new mode appears only after the rows are bound again.
     */
    public void setIsEdite(boolean isEdite){
        this.isEdite =isEdite;
    }

    /**
     * Copies the new groups into the existing list instead of replacing it, then rebuilds the
     * rows. It does not notify the view itself.
     */
    public void setData(ArrayList<RecipeBean.IngredientGroupBean> ingredientGroupBeans) {
        this.ingredientGroupBeans.clear();
        this.ingredientGroupBeans.addAll(ingredientGroupBeans);
        coverDate();
    }


    /**
     * Rebuilds the three row lists from ingredientGroupBeans. Row counts and types come from these
     * lists, so it runs after every change to the groups and before the view is notified. Example:
     * group A expanded with 2 items and group B collapsed give five rows: A title, item, item, A
     * add, B title.
     */
    public void coverDate() {
        itemType.clear();
        itemData.clear();

        itemData2.clear();

        // With no groups, one default group holding a single blank ingredient is added to the
        // shared source list, so the screen always has a row to edit.
        if (ingredientGroupBeans.size() < 1) {
            RecipeBean.IngredientGroupBean ingredientGroupBean = new RecipeBean.IngredientGroupBean();
            ingredientGroupBean.groupname = "默认分组";
            RecipeBean.IngredientBean ingredientBean = new RecipeBean.IngredientBean();
            ingredientGroupBean.items.add(0, ingredientBean);
            ingredientGroupBeans.add(0, ingredientGroupBean);
        }
        for (RecipeBean.IngredientGroupBean ingredientGroupBean : ingredientGroupBeans) {


            itemType.add(INGREDIENTTITLE);
            itemData.add(ingredientGroupBean);
            itemData2.add(ingredientGroupBean);
            // A collapsed group contributes only its title row.
            if (ingredientGroupBean.isShow) {
                for (RecipeBean.IngredientBean ingredientBean : ingredientGroupBean.items) {
                    itemType.add(INGREDIENTDATA);
                    itemData.add(ingredientBean);
                    itemData2.add(ingredientGroupBean);
                }
                // The add row closes an expanded group. Its payload is the group, so its click
                // knows which group to append to.
                itemType.add(INGREDIENTADD);

                itemData.add(ingredientGroupBean);
                itemData2.add(ingredientGroupBean);
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than title or add falls through to the ingredient row layout.
        if (viewType == INGREDIENTTITLE) {
            holder = new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ingredient_group, parent, false));
        } else if (viewType == INGREDIENTADD) {
            holder = new ItemHolderAdd(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ingredient_group_add_item, parent, false));
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ingredient_group_item, parent, false);
            holder = new ItemHolderData(view);

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder groupHolder = (ItemViewHolder) holder;
            final RecipeBean.IngredientGroupBean ingredientGroupBean = (RecipeBean.IngredientGroupBean) itemData.get(position);
            // The tag carries the group currently bound, so the watcher writes to that group even
            // after the view is recycled.
            groupHolder.ed_group_name.setTag(ingredientGroupBean);
            groupHolder.ed_group_name.clearFocus();
            // The previous bind's watcher is removed before a fresh one is added, so a reused
            // title view keeps exactly one watcher.
            groupHolder.ed_group_name.removeTextChangedListener(groupHolder.nameWatcher);
            groupHolder.nameWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Logger.d("size", "onTextChanged:" + s.toString());
                    RecipeBean.IngredientGroupBean ingredientGroupBeanInput = (RecipeBean.IngredientGroupBean) groupHolder.ed_group_name.getTag();
                    ingredientGroupBeanInput.groupname = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Logger.d("size", "afterTextChanged:" + s.toString());

                }
            };
            groupHolder.ed_group_name.addTextChangedListener(groupHolder.nameWatcher);

            // The watcher is attached before setText, so this call also writes the same name back
            // into the bean.
            groupHolder.ed_group_name.setText(ingredientGroupBean.groupname);
            groupHolder.img_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expanding or collapsing changes the row count, so the rows are rebuilt and
                    // the whole list refreshed.
                    ingredientGroupBean.isShow = !ingredientGroupBean.isShow;
                    coverDate();
                    notifyDataSetChanged();
                }
            });

            if (ingredientGroupBean.isShow) {
                groupHolder.img_arrow.setImageResource(R.mipmap.ic_arrow_down);
            } else {
                groupHolder.img_arrow.setImageResource(R.mipmap.ic_arrow_up);
            }


            groupHolder.img_remove_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a group drops its title, item and add rows on rebuild. position is
                    // the value captured when this row was bound.
                    ingredientGroupBeans.remove(ingredientGroupBean);
                    coverDate();
                    notifyDataSetChanged();
                    notifyItemRemoved(position);
                }
            });
        } else if (holder instanceof ItemHolderData) {
            final ItemHolderData dataHolder = (ItemHolderData) holder;
            final RecipeBean.IngredientBean ingredientBean = (RecipeBean.IngredientBean) itemData.get(position);
            final RecipeBean.IngredientGroupBean ingredientGroupBean = (RecipeBean.IngredientGroupBean) itemData2.get(position);
            // Pressing down on the handle starts a drag through the listener. Returning false lets
            // the touch event continue to other handlers.
            dataHolder.arrow_action.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onDragStarted(dataHolder);
                    }
                    return false;
                }
            });

            dataHolder.img_delete_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting the last ingredient of a group also removes the group.
                    ingredientGroupBean.items.remove(ingredientBean);
                    if (ingredientGroupBean.items.size() == 0) {
                        ingredientGroupBeans.remove(ingredientGroupBean);
                    }
                    coverDate();
                    notifyDataSetChanged();
                }
            });

            // Both fields carry the ingredient in their tag, so their watchers write into
            // whichever bean this view is bound to now.
            dataHolder.ingredient_name.setTag(ingredientBean);
            dataHolder.ingredient_name.clearFocus();
            dataHolder.ingredient_dosage.setTag(ingredientBean);
            dataHolder.ingredient_dosage.clearFocus();
            // After each edit the name text is written into the tagged bean's ti field. This
            // includes the setText call further down.
            dataHolder.ingredient_name.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    RecipeBean.IngredientBean ingredientBeanInput = (RecipeBean.IngredientBean) dataHolder.ingredient_name.getTag();
                    ingredientBeanInput.ti = s.toString();
                }
            });
            // In the same way, the dosage text is written into the tagged bean's dg field.
            dataHolder.ingredient_dosage.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    RecipeBean.IngredientBean ingredientBeanInput = (RecipeBean.IngredientBean) dataHolder.ingredient_dosage.getTag();
                    ingredientBeanInput.dg = s.toString();
                }
            });

            dataHolder.ingredient_name.setText(ingredientBean.ti);
            dataHolder.ingredient_dosage.setText(ingredientBean.dg);
            // Edit mode decides whether the drag handle and delete button are shown.
            if(isEdite) {
                dataHolder.arrow_action.setVisibility(View.VISIBLE);
                dataHolder.img_delete_group.setVisibility(View.VISIBLE);
            }else {
                dataHolder.arrow_action.setVisibility(View.GONE);
                dataHolder.img_delete_group.setVisibility(View.GONE);
            }

        } else if (holder instanceof ItemHolderAdd) {
            // Clicking the add row appends a blank ingredient to the end of this group's items,
            // then rebuilds and refreshes the rows.
            final RecipeBean.IngredientGroupBean ingredientGroupBean = (RecipeBean.IngredientGroupBean) itemData.get(position);
            ItemHolderAdd itemHolderAdd = (ItemHolderAdd) holder;
            itemHolderAdd.add_ingredient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecipeBean.IngredientBean ingredientBean = new RecipeBean.IngredientBean();
                    ingredientBean.dg = "";
                    ingredientBean.ti = "";
                    Logger.d("size", "ingredientGroupBean.items.size:" + ingredientGroupBean.items.size());

                    ingredientGroupBean.items.add(ingredientGroupBean.items.size(), ingredientBean);
                    coverDate();
                    notifyDataSetChanged();

                }
            });

        }
    }

    public interface OnDragStartListener {
        /**
         * Called when a view is requesting a start of a drag.
         *
         * @param viewHolder The holder of the view to drag.
         */
        void onDragStarted(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * View holder for a group title row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        public final EditText ed_group_name;
        public final ImageView img_remove_group;
        public final ImageView img_arrow;
        /**
         * Holds the watcher attached by the most recent bind, so the next bind can remove it.
         */
        public TextWatcher nameWatcher;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ed_group_name = (EditText) itemView.findViewById(R.id.ed_groupName);
            img_remove_group = (ImageView) itemView.findViewById(R.id.img_delete_group);
            img_arrow = (ImageView) itemView.findViewById(R.id.arrow_action);
        }

        /**
         * Highlights the row while the touch helper has it selected; onItemClear puts the white
         * background back.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public static class ItemHolderData extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        public final EditText ingredient_name;
        public final EditText ingredient_dosage;
        public final ImageView img_delete_group;
        public final ImageView arrow_action;
        public ItemHolderData(View itemView) {
            super(itemView);
            ingredient_name = (EditText) itemView.findViewById(R.id.ingredient_name);
            ingredient_dosage = (EditText) itemView.findViewById(R.id.ingredient_dosage);
            img_delete_group = (ImageView) itemView.findViewById(R.id.img_delete_group);
            arrow_action = (ImageView) itemView.findViewById(R.id.arrow_action);
        }

        /**
         * Uses the same highlight and reset colours as the group title row.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }

    public static class ItemHolderAdd extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder {
        public final TextView add_ingredient;

        public ItemHolderAdd(View itemView) {
            super(itemView);
            add_ingredient = (TextView) itemView.findViewById(R.id.add_material);
        }

        /**
         * Uses the same highlight and reset colours as the other two row types.
         */
        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.WHITE);
        }
    }


    /**
     * Removes the swiped row from all three lists at the same index, so the lists stay aligned.
     * Only ingredient rows are also removed from their group's items. A dismissed title or add row
     * leaves its group unchanged, so the next coverDate brings that row back.
     */
    @Override
    public void onItemDismiss(int position) {
        Object dismissed = itemData.get(position);
        RecipeBean.IngredientGroupBean dismissedGroup = (RecipeBean.IngredientGroupBean) itemData2.get(position);
        if (dismissed instanceof RecipeBean.IngredientBean) {
            dismissedGroup.items.remove(dismissed);
        }
        itemData.remove(position);
        itemData2.remove(position);

        itemType.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * A move takes effect only when the target row is an ingredient. The source row is cast to an
     * ingredient bean, so it has to be one. The dragged ingredient is taken out of its group and
     * inserted at the target's index in the target's group, which can be a different group.
     * Example: group A has items [x, y]; dragging x onto y finds y at index 1, removing x gives
     * [y], and inserting x at 1 gives [y, x].
     */
    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        if (itemData.get(toPosition) instanceof RecipeBean.IngredientBean) {
            RecipeBean.IngredientGroupBean ingredientGroupFromBean = (RecipeBean.IngredientGroupBean) itemData2.get(fromPosition);

            RecipeBean.IngredientBean ingredientFromBean = (RecipeBean.IngredientBean) itemData.get(fromPosition);
            RecipeBean.IngredientBean ingredientToBean = (RecipeBean.IngredientBean) itemData.get(toPosition);
            RecipeBean.IngredientGroupBean ingredientGroupToBean = (RecipeBean.IngredientGroupBean) itemData2.get(toPosition);

            int i = ingredientGroupToBean.items.indexOf(ingredientToBean);
            Logger.d("item", i + "");
            ingredientGroupFromBean.items.remove(ingredientFromBean);
            ingredientGroupToBean.items.add(i, ingredientFromBean);
            coverDate();
            notifyItemMoved(fromPosition, toPosition);

        }
    }

    @Override
    public int getItemViewType(int position) {
        return itemType.get(position);
    }

    /**
     * The count comes from the flattened rows, not from the number of groups.
     */
    @Override
    public int getItemCount() {
        return itemData.size();
    }
}
