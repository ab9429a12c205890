package app.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text formats for sizes, dates and durations, and the screen's size.
 */
public class Utils {

    /**
     * Size text such as "1.5 MB": steps of 1000 when si is true, else of 1024.
     */
    public static String formatSize(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit)
            return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        return String.format(Locale.US, "%.1f %cB", bytes / Math.pow(unit, exp), "KMGTPE".charAt(exp - 1));
    }

    /**
     * Date text, such as "16 Dec 2026, 14:05", of a time in milliseconds.
     */
    public static String formatDate(long millis) {
        return new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.US).format(new Date(millis));
    }

    /**
     * Duration text of a time in milliseconds, as MediaController.seekTo gives it: "02:05",
     * "1:02:03".
     */
    public static String formatDuration(String millis) {
        long totalSeconds = Long.parseLong(millis) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The screen's width; "pixel" is the only unit.
     */
    public static int getScreenWidth(Context context, String unit) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The screen's height; "pixel" is the only unit.
     */
    public static int getScreenHeight(Context context, String unit) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
