/*
 * Reads the calendar's theme overlay once and turns its attributes into item styles for days and
 * years, plus a paint for divider lines. Every field is set from one typed array, which is
 * recycled at the end of the constructor.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;

/**
 * Calendar styles resolved from the date picker's theme.
 */
public final class CalendarStyles {

  public final CalendarItemStyle dayStyle;
  public final CalendarItemStyle daySelectedStyle;
  public final CalendarItemStyle dayTodayStyle;
  public final CalendarItemStyle dayInvalidStyle;
  public final CalendarItemStyle yearStyle;
  public final CalendarItemStyle yearSelectedStyle;
  public final CalendarItemStyle yearTodayStyle;
  public final Paint linePaint;

  public CalendarStyles(Context context) {
    // Resolves the overlay theme for the calendar style attribute, and the styled attributes below
    // are read from that theme's id.
    int thmResId =
        ThemeOverlayUtils.resolveOverlay(
            context, CalendarAttrs.calendarStyle,
            com.google.android.material.datepicker.c.class.getCanonicalName());
    TypedArray typedArray =
        context.obtainStyledAttributes(thmResId, CalendarStyleable.materialCalendar);
    // Each style reads its resource id with 0 as the fallback when the attribute is absent, and
    // that id is passed as is to CalendarItemStyle.create.
    dayStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.dayStyle, 0));
    dayInvalidStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.dayInvalidStyle, 0));
    daySelectedStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.daySelectedStyle, 0));
    dayTodayStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.dayTodayStyle, 0));
    yearStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.yearStyle, 0));
    yearSelectedStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.yearSelectedStyle, 0));
    yearTodayStyle =
        CalendarItemStyle.create(
            context, typedArray.getResourceId(CalendarStyleable.yearTodayStyle, 0));
    ColorStateList lineColor =
        MaterialColors.getColorStateList(context, typedArray, CalendarStyleable.lineColor);
    linePaint = new Paint();
    // Only the default color of the state list is used, so the line paint never changes with view
    // state.
    linePaint.setColor(lineColor.getDefaultColor());
    // Recycled only after the last read, because a recycled TypedArray must not be accessed again.
    typedArray.recycle();
  }
}
