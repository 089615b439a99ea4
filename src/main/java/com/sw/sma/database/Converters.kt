package com.sw.sma.database

import androidx.room.TypeConverter
import java.util.Calendar

/**
 * Converter class to allow conversions between {@link Calendar} to {@link Long} types
 *
 */
class Converters {
    /**
     * Calendar columns are stored as INTEGER epoch milliseconds; an unset one as 0, which reads
     * back as the epoch, as a NULL column does.
     */
    @TypeConverter
    fun calendarToDatestamp(calendar: Calendar?): Long {
        return calendar?.timeInMillis ?: 0
    }

    @TypeConverter
    fun datestampToCalendar(value: Long): Calendar {
        // Only the instant survives the round trip. The result uses the device's default time
        // zone, not the zone the value was saved with.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = value
        return calendar
    }
}
