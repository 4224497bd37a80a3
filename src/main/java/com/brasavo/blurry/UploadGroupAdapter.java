/*
 * Lists groups in a BaseAdapter with a checkbox per row and collects the ticked ones as
 * GroupUploadInfo entries. Tick states live in a SparseBooleanArray keyed by list position. A
 * per-row ItemCheckListener writes them. getView reads them to restore a recycled row, and
 * getCheckedGroups reads them to build the result, with writes and that read locked on the adapter
 * instance. Each row shows the group name, an icon picked from its parsed GroupType and a Picasso
 * cover photo sized to the parent's width and the row's minimum height.
 */
package com.brasavo.blurry;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasavo.blurry.network.api_models.GroupMetadata;
import com.brasavo.blurry.network.api_models.GroupType;
import com.brasavo.blurry.network.api_models.GroupUploadInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

class UploadGroupAdapter extends BaseAdapter {

    private List<GroupMetadata> groups;
    private LayoutInflater inflater;
    /**
     * Keys are positions in groups, so they match the right group only while the list keeps its
     * order; volatile covers only the reference.
     */
    private volatile SparseBooleanArray checkedStates;

    private class ItemCheckListener implements CompoundButton.OnCheckedChangeListener {

        /**
         * Fixed at creation; getView attaches a new listener with the current position each time
         * it fills a row.
         */
        private int position;

        ItemCheckListener(final int position) {
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Locked as getCheckedGroups is, which the upload task runs off the main thread.
            synchronized (UploadGroupAdapter.this) {
                checkedStates.put(position, isChecked);
            }
        }
    }

    /**
     * Caches a row's view lookups in the row's tag, so recycled rows skip findViewById.
     */
    private static class GroupItemHolder {
        CheckBox checkBox;
        ImageView typeIcon;
        ImageView photoView;
        TextView nameView;
    }

    UploadGroupAdapter(final Activity activity, final List<GroupMetadata> groups) {
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.groups = groups;
        this.checkedStates = new SparseBooleanArray();
    }

    public GroupMetadata getGroup(int position) {
        return this.groups.get(position);
    }

    /**
     * Returns upload info for every position whose stored state is true. Positions unticked later
     * stay in the map but are skipped. A group whose upper-cased type string does not match a
     * GroupType constant is left out, so the result can be shorter than the number of ticked boxes.
     */
    synchronized List<GroupUploadInfo> getCheckedGroups() {
        List<GroupUploadInfo> ids = new ArrayList<GroupUploadInfo>();

        // Loops over indexes of the sparse array, and keyAt maps each index back to a list
        // position. Example: ticks at 3 and 7, with 3 later unticked, give keys [3, 7], and only 7
        // yields an entry.
        for (int i = 0; i < checkedStates.size(); i++) {
            int position = checkedStates.keyAt(i);
            if (checkedStates.get(position, false)) {
                GroupUploadInfo info = new GroupUploadInfo();
                // Stored positions must still be inside groups; List.get throws for any position
                // past its end.
                GroupMetadata metadata = this.getGroup(position);

                GroupType type = null;
                try {
                    type = GroupType.valueOf(metadata.getGroupType().toUpperCase());
                }
                catch (IllegalArgumentException iax) {
                    Log.e("BlurryE",
                            "Group type is invalid when converting for upload! Group ID: " +
                            metadata.getId());
                    continue;
                }

                info.setGroupId(metadata.getId());
                info.setGroupType(type);
                ids.add(info);
            }
        }
        return ids;
    }

    @Override
    public int getCount() {
        return this.groups.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so a row's id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        GroupItemHolder holder;

        final GroupMetadata group = groups.get(position);
        final String coverPhotoUrl = group.getCoverPhotoUrl();

        GroupType type = null;

        try {
            type = GroupType.valueOf(group.getGroupType().toUpperCase());
        }
        catch (IllegalArgumentException iax) {
            Log.e("BlurryE",
                    "Failed to parse GroupType enum. Enum: " + group.getGroupType());
        }

        if (view == null) {
            view = this.inflater.inflate(R.layout.upload_moment_list_item, parent, false);

            holder = new GroupItemHolder();
            holder.typeIcon = (ImageView) view.findViewById(R.id.group_type);
            holder.photoView = (ImageView) view.findViewById(R.id.cover_photo);
            holder.nameView = (TextView) view.findViewById(R.id.group_name);
            holder.checkBox = (CheckBox) view.findViewById(R.id.chk);
            view.setTag(holder);
        }
        else {
            holder = (GroupItemHolder) view.getTag();
        }

        // Must come before setChecked below. A recycled row still holds the previous position's
        // listener, which setChecked would fire and so store this row's state under the old
        // position.
        holder.checkBox.setOnCheckedChangeListener(new ItemCheckListener(position));

        // When parsing fails, the icon keeps whatever a recycled row showed before.
        if (type != null) {
            switch (type) {
                case GLOBAL_GROUP:
                    holder.typeIcon.setImageResource(R.drawable.global_group);
                    break;
                case USER_GROUP:
                    if (group.getPrivate()) {
                        holder.typeIcon.setImageResource(R.drawable.private_group);
                    } else {
                        holder.typeIcon.setImageResource(R.drawable.public_group);
                    }
                    break;
                case UNIVERSITY_GROUP:
                    holder.typeIcon.setImageResource(R.drawable.university_group);
                    break;
                case LOCATION_GROUP:
                    holder.typeIcon.setImageResource(R.drawable.location_group);
                    break;
            }
        }

        holder.nameView.setText(group.getGroupName());
        // Positions never ticked read as false, the default of SparseBooleanArray.get.
        holder.checkBox.setChecked(checkedStates.get(position));

        // Measured on every call, unlike GroupGridAdapter, which fixes the size once per holder.
        int imageWidth = parent.getWidth();
        int imageHeight = view.getMinimumHeight();

        // Picasso ties the load to the row's ImageView, so a recycled row's earlier load is
        // replaced by this one.
        Picasso
                .with(view.getContext())
                .load(coverPhotoUrl)
                .tag(UploadGroupAdapter.class)
                .placeholder(R.drawable.placeholder)
                .resize(imageWidth, imageHeight)
                .centerCrop()
                .into(holder.photoView);

        return view;
    }
}
