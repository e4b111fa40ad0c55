/*
 * Feeds an expandable list of contact groups. setData supplies parallel lists of titles and
 * contacts, and the list calls getGroupView and getChildView to draw title and contact rows. The
 * pinned-header methods let the list ask whether the floating title shows, and read or record each
 * group's expanded state in groupStates. In pick mode (2), rows gain a check box whose state comes
 * from fixedAccounts and checkedPositions.
 */
package com.quatenor.app.ui.contact;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatenor.app.R;
import com.quatenor.app.image.AvatarLoader;

import java.util.ArrayList;

/**
 * The contacts under their group titles, for a PinnedHeaderExpandableListView: the title of the
 * group at the top stays pinned. A blank title makes a group without a row.
 */
public class ContactExpandableAdapter extends BaseExpandableListAdapter implements
        PinnedHeaderExpandableListView.PinnedExpandableAdapter {

    private final Context context;
    private ArrayList<String> groupNames = new ArrayList<String>();
    /**
     * Parallel to groupNames: index i holds the contacts under title i, and both lists must have
     * the same size.
     */
    private ArrayList<ArrayList<ECContacts>> groups = new ArrayList<ArrayList<ECContacts>>();
    /** 1 for an expanded group, 0 for a collapsed one */
    private int[] groupStates = new int[0];
    /** 2 to pick contacts: each row has a check box */
    private final int mode;
    /** In pick mode, the accounts that can't be picked (shown checked and disabled) */
    private ArrayList<String> fixedAccounts = new ArrayList<String>();
    /** In pick mode, the checked children of each group */
    private ArrayList<ArrayList<Integer>> checkedPositions = new ArrayList<ArrayList<Integer>>();

    /**
     * @param mode 1 to browse the contacts, 2 to pick them
     */
    public ContactExpandableAdapter(Context context, PinnedHeaderExpandableListView listView, int mode) {
        this.context = context;
        this.mode = mode;
    }

    /** @param fixedAccounts in pick mode, the accounts that can't be picked */
    public ContactExpandableAdapter(Context context, PinnedHeaderExpandableListView listView, int mode,
            ArrayList<String> fixedAccounts) {
        this(context, listView, mode);
        this.fixedAccounts = fixedAccounts;
    }

    public void setCheckedPositions(ArrayList<ArrayList<Integer>> checkedPositions) {
        // The outer index is the group position and the inner values are child positions; groups
        // beyond its size show unchecked.
        this.checkedPositions = checkedPositions;
        notifyDataSetChanged();
    }

    /** Takes the titles and their contacts; the groups' expanded states are kept by position. */
    public void setData(ArrayList<String> names, ArrayList<ArrayList<ECContacts>> contacts) {
        groupNames = names;
        groups = contacts;
        // States are copied by index into an array sized to the new titles: going from 5 groups to
        // 3 keeps groups 0–2 and drops the rest; going from 3 to 5 adds groups 3 and 4 as
        // collapsed (0).
        int[] states = new int[names.size()];
        System.arraycopy(groupStates, 0, states, 0, Math.min(groupStates.length, states.length));
        groupStates = states;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groupNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupNames.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so they shift when the data changes, which is why hasStableIds is
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_head, parent, false);
        }
        // The title row reuses configureHeader, so it and the pinned header show the same "name
        // (count)" text; the -1 and 255 arguments are not used there.
        configureHeader(convertView, groupPosition, -1, 255);
        // A blank title hides the row, so that group's contacts appear without a heading.
        convertView.setVisibility(TextUtils.isEmpty(groupNames.get(groupPosition)) ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, parent, false);
        }
        ECContacts contact = groups.get(groupPosition).get(childPosition);
        String comment = contact.getComment();
        // Display name order: a comment that is non-empty and not "0", else the nickname, else the
        // friend name; for example, comment "0" with nickname "Amy" shows Amy.
        String name = !TextUtils.isEmpty(comment) && !"0".equals(comment) ? comment
                : !TextUtils.isEmpty(contact.getNickname()) ? contact.getNickname() : contact.getFriendname();
        ((TextView) convertView.findViewById(R.id.name_tv)).setText(name);
        ((TextView) convertView.findViewById(R.id.account)).setText(contact.getSign());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar_iv);
        // The grey placeholder is set first so a recycled row does not keep the previous contact's
        // picture if the loader sets none.
        avatar.setImageResource(R.drawable.icon_touxiang_persion_gray);
        AvatarLoader.loadContactAvatar(contact.getHeadimg(), contact.getThumbimg(), avatar, contact.getFriendname());
        CheckBox box = (CheckBox) convertView.findViewById(R.id.contactitem_select_cb);
        box.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
        // A fixed account gets a disabled box that is always checked; other boxes are checked when
        // their child position is listed for the group.
        box.setEnabled(!fixedAccounts.contains(contact.getFriendname()));
        box.setChecked(!box.isEnabled() || (groupPosition < checkedPositions.size()
                && checkedPositions.get(groupPosition).contains(childPosition)));
        convertView.findViewById(R.id.img_tag).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupState(int groupPosition) {
        return groupStates[groupPosition];
    }

    @Override
    public int getChildState(int groupPosition, int childPosition) {
        if (groupPosition < 0 || TextUtils.isEmpty(groupNames.get(groupPosition))) {
            return STATE_GONE;
        }
        // Tested before the collapsed case: for an empty group, count − 1 is −1, so childPosition
        // −1 returns pushed up even when the group is collapsed.
        if (childPosition == getChildrenCount(groupPosition) - 1) {
            return STATE_PUSHED_UP;
        }
        // For childPosition -1, the header is hidden unless groupStates marks the group expanded
        // (1).
        if (childPosition == -1 && groupStates[groupPosition] != 1) {
            return STATE_GONE;
        }
        return STATE_VISIBLE;
    }

    @Override
    public void configureHeader(View header, int groupPosition, int childPosition, int alpha) {
        ((TextView) header.findViewById(R.id.contact_group_tv)).setText(
                groupNames.get(groupPosition) + " (" + getChildrenCount(groupPosition) + ")");
    }

    @Override
    public void setGroupExpanded(int position, int expanded) {
        // position must be below the title count of the last setData, since groupStates has
        // exactly that length.
        groupStates[position] = expanded;
    }
}
