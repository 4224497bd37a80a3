/*
 * Shows a list of group records as grid cards in a RecyclerView. Each record's type string is
 * upper-cased and matched to a GroupType constant. That match picks the view type, the type icon
 * and the context menu entries, and strings that match nothing fall back to view type 2.
 * RecyclerView calls the overridden hooks, which forward to createHolder, bindHolder and
 * recycleHolder. A long press stores the pressed card's adapter position for later reads through
 * getSelectedPosition. Cover photos load through Picasso, resized to sizes fixed when each holder
 * was created.
 */
package com.brasavo.blurry;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.GroupType;
import com.squareup.picasso.Picasso;

import java.util.List;

class GroupGridAdapter extends RecyclerView.Adapter {

    /**
     * Stored as passed by the constructor; every count, type lookup and bind reads this same list.
     */
    private List<GroupMetadata> groups;
    /**
     * When true, bindHolder makes each card's join image visible; when false, the join image keeps
     * whatever visibility the layout or an earlier bind gave it.
     */
    private boolean showJoinImages;
    /**
     * Written by the long-press listener set in bindHolder; it reads 0 until any card has been
     * long-pressed.
     */
    private int selectedPosition;
    /**
     * Taken from the first parent seen in createHolder and handed to Picasso in bindHolder.
     */
    private Context context;
    private View.OnClickListener onItemClickListener;

    GroupGridAdapter(List<GroupMetadata> groups,
                     boolean showJoinButton,
                     final View.OnClickListener onItemClickListener) {
        this.groups = groups;
        this.showJoinImages = showJoinButton;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        final GroupMetadata group = groups.get(position);
        GroupType type = null;
        try {
            type = GroupType.valueOf(group.getGroupType().toUpperCase());
        }
        catch (IllegalArgumentException iax) {
            Log.e("BlurryE",
                    "Failed to parse GroupType enum. Enum: " + group.getGroupType());
            // A type string that matches no constant gets the user-group card index, 2.
            return 2;
        }

        int cardIndex;
        // Example: "global_group" upper-cases to GLOBAL_GROUP and yields 1, while "user_group"
        // yields 2.
        switch (type) {
            case USER_GROUP:
                cardIndex = 2;
                break;
            case GLOBAL_GROUP:
            case UNIVERSITY_GROUP:
            case LOCATION_GROUP:
                cardIndex = 1;
                break;
            default:
                cardIndex = 2;
                break;
        }
        return cardIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        this.recycleHolder((GroupViewHolder)holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        this.bindHolder((GroupViewHolder)holder, position);
    }

    public GroupViewHolder createHolder(final ViewGroup parent, final int viewType) {
        // Only the first parent's context is kept; later calls reuse it.
        if (this.context == null) {
            this.context = parent.getContext();
        }
        final RelativeLayout layout = (RelativeLayout) LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.group_grid_item, parent, false);
        // Every card shares the one listener passed to the constructor, which receives the clicked
        // card's layout as its view.
        layout.setOnClickListener(onItemClickListener);

        // Image size is fixed per holder at creation: the parent's width at that moment and the
        // layout's minimum height.
        return new GroupViewHolder(layout, parent.getWidth(), layout.getMinimumHeight());
    }

    public void recycleHolder(final GroupViewHolder holder) {
        super.onViewRecycled(holder);
        // Drops the long-press listener bound for the holder's previous position; bindHolder sets
        // a fresh one on the next bind.
        holder.itemView.setOnLongClickListener(null);
    }

    public void bindHolder(final GroupViewHolder holder, final int position) {
        // Reads getAdapterPosition at press time rather than the bound position, so a card whose
        // index moved after binding still reports its current index. Returning false leaves the
        // press unconsumed, so the context menu registered in GroupViewHolder can still open.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedPosition = holder.getAdapterPosition();
                return false;
            }
        });

        final GroupMetadata group = groups.get(position);
        final String coverPhotoUrl = group.getCoverPhotoUrl();

        GroupType type = null;

        // Upper-cased as in getItemViewType. A string that matches no constant sets no icon or
        // groupType on this bind.
        try {
            type = GroupType.valueOf(group.getGroupType().toUpperCase());
        }
        catch (IllegalArgumentException iax) {
            Log.e("BlurryE",
                    "Failed to parse GroupType enum. Enum: " + group.getGroupType());
        }

        if (type != null) {
            // Drives the context menu. When parsing fails, the holder keeps the value from its
            // previous bind, or null if it is new.
            holder.groupType = type;
            switch (type) {
                case GLOBAL_GROUP:
                    holder.groupTypeIcon.setImageResource(R.drawable.global_group);
                    break;
                case USER_GROUP:
                    if (group.getPrivate()) {
                        holder.groupTypeIcon.setImageResource(R.drawable.private_group);
                    }
                    else {
                        holder.groupTypeIcon.setImageResource(R.drawable.public_group);
                    }
                    break;
                case UNIVERSITY_GROUP:
                    holder.groupTypeIcon.setImageResource(R.drawable.university_group);
                    break;
                case LOCATION_GROUP:
                    holder.groupTypeIcon.setImageResource(R.drawable.location_group);
                    break;
            }
        }

        holder.groupNameView.setText(group.getGroupName());
        if (this.showJoinImages) {
            holder.joinImage.setVisibility(View.VISIBLE);
        }

        // Loads use UploadGroupAdapter.class as their Picasso tag, the same tag UploadGroupAdapter
        // uses, so pausing or cancelling by that tag affects both adapters.
        Picasso
                .with(context)
                .load(coverPhotoUrl)
                .tag(UploadGroupAdapter.class)
                .placeholder(R.drawable.placeholder)
                .resize(holder.imageWidth, holder.imageHeight)
                .centerCrop()
                .into(holder.coverPhoto);
     }

    @Override
    public int getItemCount() {
        return this.groups.size();
    }

    int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Counts records from the start of the list up to the first one that is neither global nor
     * location type, compared case-insensitively. Example: types [global, location, user, global]
     * give 2, and an empty list gives 0.
     */
    int countLeadingGlobalGroups() {
        int index = 0;
        for (; index < groups.size(); index++) {
            if (!groups.get(index).getGroupType().equalsIgnoreCase(GroupType.GLOBAL_GROUP.name()) &&
                    !groups.get(index).getGroupType().equalsIgnoreCase(GroupType.LOCATION_GROUP.name())) {
                break;
            }
        }
        return index;
    }

    static class GroupViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnCreateContextMenuListener {

        int imageWidth;
        int imageHeight;
        ImageView groupTypeIcon;
        TextView groupNameView;
        ImageView coverPhoto;
        ImageView joinImage;
        GroupType groupType;

        GroupViewHolder(final RelativeLayout layout, final int imageWidth, final int imageHeight) {
            super(layout);
            this.groupTypeIcon = (ImageView)layout.findViewById(R.id.group_type);
            this.groupNameView = (TextView)layout.findViewById(R.id.group_name);
            this.coverPhoto = (ImageView)layout.findViewById(R.id.cover_photo);
            this.joinImage = (ImageView)layout.findViewById(R.id.join_image);

            layout.setOnCreateContextMenuListener(this);
            this.imageWidth = imageWidth;
            this.imageHeight = imageHeight;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            menu.setHeaderTitle(R.string.menu_title);
            // Orders 0, 1 and 2 keep Share, Leave and Cancel in that order.
            menu.add(0, R.id.menu_share, 0, R.string.share_item);

            // A null groupType passes both tests, so a holder never bound with a parsable type
            // offers Leave.
            if (groupType != GroupType.GLOBAL_GROUP && groupType != GroupType.LOCATION_GROUP) {
                menu.add(0, R.id.menu_leave, 1, R.string.leave_item);
            }

            menu.add(0, R.id.menu_cancel, 2, R.string.cancel_item);
        }
    }
}
