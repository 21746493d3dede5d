/*
 * Keeps one SparseArray per beacon ID, keyed by the BleReceive KEY_FOR_* constants with the ID
 * String at key 0, and merges each new reading into the matching entry. Every method except
 * iterator synchronizes on the list itself. update calls search while holding that lock, which
 * works because Java monitors are reentrant. The storage crosses process boundaries as a Parcel
 * through writeList and readList.
 */
package jp.co.raldatro.bluetus.ble.library;

import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_ADV_CHANNEL;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_ADV_COUNT;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_BATTERY_VOLTAGE;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_ELAPSED_HOUR;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_ERROR_STATUS;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_FREE_BYTES;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_LATITUDE;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_LOCAL_TIME;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_LONGITUDE;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_LOW_BATTERY;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_RECEIVED_TIME;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_RSSI;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_TX_POWER_INDEX;
import static jp.co.raldatro.bluetus.ble.library.BleReceive.KEY_FOR_URL;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Iterator;

public class BluetusInfoStorage implements Parcelable, Iterable<SparseArray<Object>> {
    /**
     * Serves as both the data and the lock. Entries are held by reference, not copied.
     */
    private ArrayList<SparseArray<Object>> items;

    public BluetusInfoStorage() {
        items = new ArrayList<>();
    }

    protected BluetusInfoStorage(Parcel in) {
        items = new ArrayList<>();
        // readList needs a class loader to rebuild the SparseArray elements written by
        // writeToParcel.
        in.readList(items, SparseArray.class.getClassLoader());
    }

    public static final Creator<BluetusInfoStorage> CREATOR = new Creator<BluetusInfoStorage>() {
        @Override
        public final BluetusInfoStorage createFromParcel(Parcel in) {
            return new BluetusInfoStorage(in);
        }

        @Override
        public final BluetusInfoStorage[] newArray(int size) {
            return new BluetusInfoStorage[size];
        }
    };

    public void clear() {
        synchronized (items) {
            items.clear();
        }
    }

    public boolean contains(String id) {
        // True only when search finds an entry; a null id never matches, so it gives false.
        return search(id) != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SparseArray<Object> getItem(int index) {
        synchronized (items) {
            // An index outside 0 to getItemCount()-1 throws IndexOutOfBoundsException from
            // ArrayList.get.
            return items.get(index);
        }
    }

    public int getItemCount() {
        synchronized (items) {
            return items.size();
        }
    }

    @Override
    public Iterator<SparseArray<Object>> iterator() {
        // Returns the backing list's iterator without taking the lock, so remove() through it
        // deletes entries from the storage.
        return items.iterator();
    }

    public SparseArray<Object> search(String id) {
        synchronized (items) {
            for (SparseArray<Object> item : items) {
                // Linear scan that returns the first entry whose key-0 String equals id.
                // equals(null) is false, so a null id returns null.
                if (((String) item.get(0)).equals(id)) {
                    return item;
                }
            }

            return null;
        }
    }

    public SparseArray<Object> update(SparseArray<Object> params) {
        synchronized (items) {
            // The search runs inside the block, so two concurrent calls with a new ID add one entry.
            SparseArray<Object> item = search((String) params.get(0));

            if (item == null) {
                // 無ければ追加する
                items.add(params);

                // The caller's params object itself becomes the stored entry, so later changes the
                // caller makes to it show up in the storage.
                return params;
            } else {
                // 項目が存在するので更新する

                item.put(KEY_FOR_RSSI, params.get(KEY_FOR_RSSI));
                // RSSI, received time, tx power index and error status are always overwritten,
                // even with null when params lacks them.
                item.put(KEY_FOR_RECEIVED_TIME, params.get(KEY_FOR_RECEIVED_TIME));

                if (params.get(KEY_FOR_ADV_CHANNEL) != null) {
                    item.put(KEY_FOR_ADV_CHANNEL, params.get(KEY_FOR_ADV_CHANNEL));
                } else {
                    // A missing channel or low-battery value removes the stored key.
                    // BluetusReceiver puts low battery only when the flag is "1", so a later
                    // reading without it clears the flag.
                    item.remove(KEY_FOR_ADV_CHANNEL);
                }

                item.put(KEY_FOR_TX_POWER_INDEX, params.get(KEY_FOR_TX_POWER_INDEX));

                if (params.get(KEY_FOR_LOW_BATTERY) != null) {
                    item.put(KEY_FOR_LOW_BATTERY, params.get(KEY_FOR_LOW_BATTERY));
                } else {
                    item.remove(KEY_FOR_LOW_BATTERY);
                }

                item.put(KEY_FOR_ERROR_STATUS, params.get(KEY_FOR_ERROR_STATUS));

                if (params.get(KEY_FOR_LATITUDE) != null) {
                    // Latitude and longitude are replaced as a pair only when latitude is present;
                    // otherwise both previous values stay.
                    item.put(KEY_FOR_LATITUDE, params.get(KEY_FOR_LATITUDE));
                    item.put(KEY_FOR_LONGITUDE, params.get(KEY_FOR_LONGITUDE));
                }

                if (params.get(KEY_FOR_URL) != null) {
                    item.put(KEY_FOR_URL, params.get(KEY_FOR_URL));
                }

                if (params.get(KEY_FOR_LOCAL_TIME) != null) {
                    // Local time, elapsed hours, battery voltage and adv count are replaced
                    // together, keyed on local time alone. Without local time, all four keep their
                    // previous values.
                    item.put(KEY_FOR_LOCAL_TIME, params.get(KEY_FOR_LOCAL_TIME));
                    item.put(KEY_FOR_ELAPSED_HOUR, params.get(KEY_FOR_ELAPSED_HOUR));
                    item.put(KEY_FOR_BATTERY_VOLTAGE, params.get(KEY_FOR_BATTERY_VOLTAGE));
                    item.put(KEY_FOR_ADV_COUNT, params.get(KEY_FOR_ADV_COUNT));
                }

                if (params.get(KEY_FOR_FREE_BYTES) != null) {
                    item.put(KEY_FOR_FREE_BYTES, params.get(KEY_FOR_FREE_BYTES));
                }

                // Returns the stored, merged entry, not params.
                return item;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the list as is; the Parcel constructor reads it back in the same order.
        dest.writeList(items);
    }
}
