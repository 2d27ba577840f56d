/*
 * Splits a millisecond span into days, hours, minutes, seconds and millis, and renders them as "[N
 * day(s) ]HH:MM:SS.mmm". An instance stores the parts in an array, while the static printDuration
 * computes them on the fly. Both constructors end in calculateDuration, so the getters and
 * printDuration are ready right after construction.
 */
package com.norlator.util.time;

public class Duration {

    /**
     * These are indices into duration, not time units; DAYS+1 sizes the array to hold all five
     * parts.
     */
    private final byte MILLIS = 0;
    private final byte SECONDS = 1;
    private final byte MINUTES = 2;
    private final byte HOURS = 3;
    private final byte DAYS = 4;

    private int[] duration = new int[DAYS+1];

    /**
     * The span is endTime - startTime; if endTime is earlier, the parts come out negative, because
     * long division truncates toward zero.
     */
    public Duration( long startTime, long endTime ) {
        this( endTime - startTime );
    }

    public Duration( long duration ) {
        calculateDuration( duration );
    }

    /**
     * Each part is what remains after the larger units are removed, e.g. 90061001 ms gives 1 day,
     * 1 hour, 1 minute, 1 second and 1 milli; days alone have no modulo, so they hold every whole
     * day in the span.
     */
    private void calculateDuration( long passedTimeMillis ) {

        int passedDays = new Long( passedTimeMillis / 1000 / 60 / 60 / 24 ).intValue();
        int passedHours = new Long( passedTimeMillis / 1000 / 60 / 60 % 24 ).intValue();
        int passedMinutes = new Long( ( passedTimeMillis / 1000 / 60 ) % 60 ).intValue();
        int passedSeconds = new Long( ( passedTimeMillis / 1000 ) % 60 ).intValue();
        int passedMillis = new Long( passedTimeMillis % 1000 ).intValue();

        duration[DAYS] = passedDays;
        duration[HOURS] = passedHours;
        duration[MINUTES] = passedMinutes;
        duration[SECONDS] = passedSeconds;
        duration[MILLIS] = passedMillis;
        
    }

    /**
     * Only exactly one day uses the singular "day".
     */
    public String printDuration() {
        // The days part is left out when zero. Hours, minutes and seconds are padded to two
        // digits, while millis are padded to three.
        return ((duration[DAYS]>0)?(duration[DAYS]+(duration[DAYS]==1?" day ":" days ")):"") + 
        ((duration[HOURS]<10)?("0"+duration[HOURS]):duration[HOURS]) + ":" 
          + ((duration[MINUTES]<10)?("0"+duration[MINUTES]):duration[MINUTES]) + ":" 
          + ((duration[SECONDS]<10)?("0"+duration[SECONDS]):duration[SECONDS]) + "." 
          + ((duration[MILLIS]<10)?("00"+duration[MILLIS]):(duration[MILLIS]<100)?("0"+duration[MILLIS]):duration[MILLIS]) ;
    }

    public int getDays() {
        return duration[DAYS];
    }

    public int getHours() {
        return duration[HOURS];
    }

    public int getMinutes() {
        return duration[MINUTES];
    }

    public int getSeconds() {
        return duration[SECONDS];
    }

    public int getMillis() {
        return duration[MILLIS];
    }

    /**
     * Uses the same arithmetic and layout as the instance path, but keeps no object, for one-off
     * formatting.
     */
    public static String printDuration( long passedTimeMillis ) {

        int passedDays = new Long( passedTimeMillis / 1000 / 60 / 60 / 24 ).intValue();
        int passedHours = new Long( passedTimeMillis / 1000 / 60 / 60 % 24 ).intValue();
        int passedMinutes = new Long( ( passedTimeMillis / 1000 / 60 ) % 60 ).intValue();
        int passedSeconds = new Long( ( passedTimeMillis / 1000 ) % 60 ).intValue();
        int passedMillis = new Long( passedTimeMillis % 1000 ).intValue();

        return ((passedDays>0)?(passedDays+(passedDays==1?" day ":" days ")):"") + 
          ((passedHours<10)?("0"+passedHours):passedHours) + ":" 
          + ((passedMinutes<10)?("0"+passedMinutes):passedMinutes) + ":" 
          + ((passedSeconds<10)?("0"+passedSeconds):passedSeconds) + "." 
          + ((passedMillis<10)?("00"+passedMillis):(passedMillis<100)?("0"+passedMillis):passedMillis);

    }

    public static void main( String[] argv ) {
        // 233600375 ms prints "2 days 16:53:20.375".
        Duration dur = new Duration( 233600375 );
        System.out.println( dur.printDuration() );
    }

}
