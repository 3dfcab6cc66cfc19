/*
 * Hour and minute come first, then the date, then a tag string.
 */
package com.welnovo.cammeo.wizi.interfaces;

/**
 * Receives the date and time picked in DateTimePickerWrapper; month is 1-based.
 */
public interface OnDateTimeSelected {
    void dateTimeSelected(int hour, int minute, int day, int month, int year, String tag);
}
