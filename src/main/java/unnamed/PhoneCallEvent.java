/*
 * Gson-mapped record of one phone call event, holding a start time, a duration, an event type and
 * a set of accessory ids. Accessories are kept in a TreeSet, so they are unique and sorted, and
 * getAccessories turns them into a plain int array. The note field is marked transient, so it
 * stays local and is left out of the JSON.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.TreeSet;

public class PhoneCallEvent {
    /**
     * Defaults to 2 unless setEventType changes it; the constructor never sets it.
     */
    @SerializedName("type")
    private int eventType = 2;

    /**
     * Transient, so Gson skips it both when writing and when reading; it exists only on this
     * object.
     */
    public transient String note;

    /**
     * A TreeSet keeps ids in ascending order and drops duplicates, so adding 5, 3, 5 serializes as
     * [3, 5].
     */
    @SerializedName("accessoriesList")
    private final TreeSet<Integer> accessories = new TreeSet<>();

    @SerializedName("duration")
    private long duration;

    @SerializedName("startTime")
    private long startTime;

    public PhoneCallEvent(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Unboxes each value in the set's iteration order into an array of the same size; for a
     * TreeSet this gives an ascending array.
     */
    public final int[] toIntArray(TreeSet<Integer> values) {
        int[] accessoryIds = new int[values.size()];
        int i = 0;

        for (Integer n : values) {
            accessoryIds[i] = n;
            i++;
        }

        return accessoryIds;
    }

    /**
     * Adding an id that is already present leaves the set unchanged.
     */
    public void addAccessory(int id){
        accessories.add(id);
    }

    public int[] getAccessories(){
        return toIntArray(accessories);
    }

    public String getNote() {
        return note;
    }

    public long getDuration() {
        return duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getEventType() {
        return eventType;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setEventType(int eventType){
        this.eventType = eventType;
    }

    @Override
    public String toString() {
        return "PhoneCallEvent: " +
                " type=" + eventType +
                " accessoriesList=" + Arrays.toString(getAccessories()) +
                " startTime=" + startTime +
                " duration=" + duration;
    }
}
