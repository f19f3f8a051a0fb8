/*
 * Binds four NumberPicker wheels from a layout to one Calendar: setCalendar pushes its fields into
 * the wheels, and when any wheel stops, endSelect reads all four back, rebuilds the calendar and
 * reports it. List indexes follow the calendar fields, offset by firstYear for years and by one
 * for days.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jaldezo.XVR.R;
import com.jaldezo.monitor.ui.component.wheel.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：驱动容器中的年、月、日、时四个滚轮，用户选定后回调 OnCalendarChangedListener
 */
public class MyDatePicker implements NumberPicker.OnSelectListener {
	private NumberPicker year, month, day, hour;
	private OnCalendarChangedListener listener;
	private Calendar calendar = Calendar.getInstance();
	private int firstYear;

	public MyDatePicker(Context context, RelativeLayout container, OnCalendarChangedListener listener) {
		this.listener = listener;
		year = (NumberPicker) container.findViewById(R.id.year);
		month = (NumberPicker) container.findViewById(R.id.month);
		day = (NumberPicker) container.findViewById(R.id.day);
		hour = (NumberPicker) container.findViewById(R.id.hour);
		// 最近十年
		firstYear = calendar.get(Calendar.YEAR) - 10;
		// Lists must be set before setCalendar, because setDefault ignores indexes beyond the
		// current list; the year list holds 11 entries, from ten years back through the current
		// year.
		year.setData(numbers(firstYear, firstYear + 10));
		month.setData(numbers(1, 12));
		hour.setData(numbers(0, 23));
		year.setOnSelectListener(this);
		month.setOnSelectListener(this);
		day.setOnSelectListener(this);
		hour.setOnSelectListener(this);
		setCalendar(calendar);
	}

	private static ArrayList<String> numbers(int from, int to) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			list.add(String.format(Locale.US, "%02d", i));
		}
		return list;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		year.setDefault(calendar.get(Calendar.YEAR) - firstYear);
		month.setDefault(calendar.get(Calendar.MONTH));
		// setData resets the selection to 0, so the day list is rebuilt before its default is
		// applied; for February 2023 it holds 01 to 28.
		day.setData(numbers(1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		day.setDefault(calendar.get(Calendar.DAY_OF_MONTH) - 1);
		hour.setDefault(calendar.get(Calendar.HOUR_OF_DAY));
	}

	@Override
	public void endSelect(int id, String text) {
		// 先放到当月 1 日再换年月，日期超出新月份天数时取该月最后一天
		int d = Integer.parseInt(day.getSelectedText());
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, Integer.parseInt(year.getSelectedText()));
		calendar.set(Calendar.MONTH, Integer.parseInt(month.getSelectedText()) - 1);
		// Example: day 31 with the month changed to 02 in 2023 gives min(31, 28) = 28.
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(d, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour.getSelectedText()));
		setCalendar(calendar);
		listener.onChanged(calendar);
	}

	@Override
	public void selecting(int id, String text) {
	}
}
