/*
 * Stand-in for com.pickerview.TimePopupWindow (a private copy of Sai's Android-PickerView 1.x picker, on no
 * registry): a PopupWindow at the bottom of the screen holding the platform DatePicker (only year and month for
 * Type.YEAR_MONTH) and, for Type.ALL, a 24-hour TimePicker. "确定" hands the picked Date to the OnTimeSelectListener
 * and dismisses; "取消" dismisses. With checkBeforeORAfter.after (or .before) a date earlier (or later) than now is
 * refused with a toast and the picker stays open. Only the members the app calls; views are built in code.
 */
package com.pickerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

    public enum Type {
        ALL, YEAR_MONTH
    }

    /** 选中的时间须在当前时间之前(before)或之后(after) */
    public enum checkBeforeORAfter {
        before, after
    }

    public interface OnTimeSelectListener {
        /** which: 总是 0（只有一个选择器） */
        void onTimeSelect(int which, Date date);
    }

    private final Context context;
    private final Type type;
    private final checkBeforeORAfter check;
    private final DatePicker datePicker;
    private TimePicker timePicker;
    private OnTimeSelectListener listener;

    public TimePopupWindow(Context context, Type type) {
        this(context, type, null);
    }

    public TimePopupWindow(Context context, Type type, checkBeforeORAfter check) {
        super(context);
        this.context = context;
        this.type = type;
        this.check = check;
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button("取消", density);
        TextView sure = button("确定", density);
        View space = new View(context);
        bar.addView(cancel);
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(sure);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        // 不带样式创建：平台的日期/时间选择器此时为滚轮(spinner)模式
        datePicker = new DatePicker(context, null, 0, 0);
        datePicker.setCalendarViewShown(false);
        datePicker.setSpinnersShown(true);
        if (type == Type.YEAR_MONTH) {
            View day = datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) {
                day.setVisibility(View.GONE);
            }
        }
        pickers.addView(datePicker);
        if (type == Type.ALL) {
            timePicker = new TimePicker(context, null, 0, 0);
            timePicker.setIs24HourView(true);
            pickers.addView(timePicker);
        }
        root.addView(pickers, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    private TextView button(String text, float density) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#3fa9f5"));
        int pad = (int) (12 * density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        return tv;
    }

    /** 平台选择器的日、月、时、分滚轮本身就是循环的 */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 显示并把选择器定位到 date
     */
    public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (timePicker != null) {
            timePicker.setHour(c.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(c.get(Calendar.MINUTE));
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    private void confirm() {
        Calendar c = Calendar.getInstance();
        c.clear();
        if (type == Type.YEAR_MONTH) {
            c.set(datePicker.getYear(), datePicker.getMonth(), 1);
        } else {
            c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                    timePicker.getHour(), timePicker.getMinute());
        }
        Date picked = c.getTime();
        Calendar now = Calendar.getInstance();
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 0);
        if (check == checkBeforeORAfter.after && picked.before(now.getTime())) {
            Toast.makeText(context, "请选择当前时间之后的时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (check == checkBeforeORAfter.before && picked.after(now.getTime())) {
            Toast.makeText(context, "请选择当前时间之前的时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if (listener != null) {
            listener.onTimeSelect(0, picked);
        }
        dismiss();
    }
}
