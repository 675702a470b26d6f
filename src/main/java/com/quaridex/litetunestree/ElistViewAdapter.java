/*
 * Backs an expandable list with two groups, a start time and an end time, each showing its stored
 * time string and having one child row with a date picker and a time picker. When a picker in a
 * child changes, its listener points the adapter's date and time fields and the startState and
 * endState flags at that child's group. It then calls setDateTime, which formats the picker values
 * into that group's slot of groupTime and writes the whole array out through SerializableTool.
 * Expanding a group in getGroupView also selects it as the target. getGroupTime lets the caller
 * read the current strings.
 */
package com.quaridex.litetunestree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

public class ElistViewAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    /**
     * group, groupTime and child are indexed by the same group position, 0 for start and 1 for
     * end.
     */
    private String[] group = {"Starts", "Ends"};
    private String[] groupTime = {"0:0:0", "0:0:0"};
    /**
     * Each group has a single empty-text child, so getChildrenCount is 1 for both groups and the
     * child's TextView starts blank.
     */
    private String[][] child = {{""}, {""}};
    private DatePicker date;
    private TimePicker time;
    private String timeStr = "";
    /**
     * After any selection at most one flag is true. Both start false, so setDateTime changes
     * nothing until a group has been expanded or its pickers changed.
     */
    private boolean startState = false;
    private boolean endState = false;

    public ElistViewAdapter(Context context, String startTime, String endTime) {
        this.mContext = context;
        groupTime[0] = startTime;
        groupTime[1] = endTime;
    }

    public String[] getGroupTime() {
        // Returns the array the adapter keeps updating, so the caller sees later changes.
        return groupTime;
    }

    @Override
    public int getGroupCount() {
        return group.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return child[groupPosition].length;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return group[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return child[groupPosition][childPosition];
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group, every child ID is 0, and only the group position tells
        // children apart.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused, so the expand state
        // is applied fresh each time.
        RelativeLayout glayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.group_layout,
                null);
        ImageView iv = (ImageView) glayout.findViewById(R.id.giv);
        TextView timeView = (TextView) glayout.findViewById(R.id.timeview);
        TextView tv = (TextView) glayout.findViewById(R.id.start_group);

        tv.setText(getGroup(groupPosition).toString());
        timeView.setText(groupTime[groupPosition]);
        // Expanding a group makes it the target of setDateTime; a change in a group's own pickers
        // makes that group the target.
        if (isExpanded) {
            iv.setImageResource(R.drawable.jia_);
            if (groupPosition == 0) {
                startState = true;
                endState = false;
                timeView.setText("" + groupTime[0]);
            } else if (groupPosition == 1) {
                endState = true;
                startState = false;
                timeView.setText("" + groupTime[1]);
            }
        } else {
            iv.setImageResource(R.drawable.jia);
        }
        return glayout;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        LinearLayout clayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.child_layout, null);
        TextView tv = (TextView) clayout.findViewById(R.id.timeview);
        tv.setText(getChild(groupPosition, childPosition).toString());

        // These fields keep the pickers of the most recently built child view, and setDateTime
        // reads from them; a change in a child's pickers points them back at that child's.
        date = (DatePicker) clayout.findViewById(R.id.date_pick);
        time = (TimePicker) clayout.findViewById(R.id.time_pick);
        // Passing the picker's own current year, month and day keeps its date unchanged; the call
        // serves to attach the listener bound to this group.
        date.init(date.getYear(), date.getMonth(), date.getDayOfMonth(), new onDateChangedListenerImpl(groupPosition, date, time));//初始化日期
        time.setOnTimeChangedListener(new onTimeChangedListenerImpl(groupPosition, date, time));
        return clayout;
    }

    public void setDateTime() {
        // Only the month is zero-based, hence the +1, and neither hour nor minute is padded: a
        // picker on day 5 of zero-based month 2 at 9:07 gives "Y-3-5 9:7" for its year Y.
        timeStr = date.getYear() + "-"+(date.getMonth()+1) + "-" + date.getDayOfMonth()
                + " " + time.getCurrentHour() + ":" + time.getCurrentMinute();
        // If neither flag is set, the string is built but groupTime is left as it was, and it is
        // still written out.
        if (startState)
            groupTime[0] = timeStr;
        else if (endState)
            groupTime[1] = timeStr;
        SerializableTool st = new SerializableTool();
        // The whole two-element array is persisted, not just the slot that changed.
        st.writeObject(groupTime);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


    /**
     * Makes the pickers of the group's child, and the group, the ones setDateTime reads and writes.
     */
    private void selectPickers(int groupPosition, DatePicker date, TimePicker time) {
        this.date = date;
        this.time = time;
        // Positions 0 and 1 set exactly one flag; any other position clears both.
        startState = groupPosition == 0;
        endState = groupPosition == 1;
    }

    private class onDateChangedListenerImpl implements DatePicker.OnDateChangedListener {
        private final int groupPosition;
        private final DatePicker date;
        private final TimePicker time;

        onDateChangedListenerImpl(int groupPosition, DatePicker date, TimePicker time) {
            this.groupPosition = groupPosition;
            this.date = date;
            this.time = time;
        }

        @Override
        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
             selectPickers(groupPosition, date, time);
             setDateTime();
        }
    }

    private class onTimeChangedListenerImpl implements TimePicker.OnTimeChangedListener {
        private final int groupPosition;
        private final DatePicker date;
        private final TimePicker time;

        onTimeChangedListenerImpl(int groupPosition, DatePicker date, TimePicker time) {
            this.groupPosition = groupPosition;
            this.date = date;
            this.time = time;
        }

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay,
                                  int minute) {

            selectPickers(groupPosition, date, time);
            setDateTime();
        }
    }
}
