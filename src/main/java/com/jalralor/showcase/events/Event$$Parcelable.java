/*
 * Wraps an Event so Android can pass it through a Parcel, for example inside fragment arguments.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, then call the static write and
 * read methods. Those two methods must handle the same fields in the same order, because a Parcel
 * stores values by position and holds no field names. The identity collection lets an Event that
 * appears twice in one parcel be written once and read back as a single shared object.
 */
package com.jalralor.showcase.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Event$$Parcelable
        implements Parcelable, ParcelWrapper<Event>
{

    /**
     * Android looks this field up by name to rebuild the wrapper. Each createFromParcel call
     * decodes one Event with its own identity table.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final Creator<Event$$Parcelable> CREATOR = new Creator<Event$$Parcelable>() {
        public Event$$Parcelable createFromParcel(Parcel parcel) {
            return new Event$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Event$$Parcelable[] newArray(int size) {
            return new Event$$Parcelable[size];
        }

    };
    /**
     * The wrapped Event, handed back unchanged by getParcel.
     */
    private Event event$$0;

    public Event$$Parcelable(Event event) {
        event$$0 = event;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(event$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Each record starts with an int key. If this Event was already written in the current pass,
     * only its key is written. Otherwise a new key from put is written, followed by every field.
     * Booleans go out as 1 or 0 through writeInt, and read treats only 1 as true.
     */
    public static void write(Event event, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(event);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityCollection.put(event));
            // Any reordering or addition here must be mirrored in read, or every later field is
            // read from the wrong position.
            parcel.writeString(event.venue);
            parcel.writeString(event.country);
            parcel.writeString(event.headerText);
            parcel.writeString(event.city);
            parcel.writeString(event.endDate);
            parcel.writeInt(event.badgeIDLogin ? 1 : 0);
            parcel.writeString(event.serverName);
            parcel.writeString(event.description);
            parcel.writeString(event.customDate);
            parcel.writeInt(event.backgroundPressed ? 1 : 0);
            parcel.writeString(event.clientKey);
            parcel.writeString(event.startDateContainer);
            parcel.writeString(event.imageUrl);
            parcel.writeString(event.showKey);
            parcel.writeString(event.state);
            parcel.writeString(event.website);
            parcel.writeString(event.showName);
            parcel.writeString(event.authCode);
            parcel.writeString(event.iconChange);
            parcel.writeString(event.showID);
            parcel.writeString(event.displayDate);
            parcel.writeInt(event.header ? 1 : 0);
            parcel.writeString(event.endDateContainer);
            parcel.writeString(event.accessRights);
            parcel.writeString(event.updated);
            parcel.writeString(event.startDate);
            parcel.writeString(event.status);
            // objectId comes from RootObject and is written last. read restores it after all other
            // fields, which replaces the 800 set by the Event constructor.
            parcel.writeInt(event.objectId);
        }
    }

    public Event getParcel() {
        return event$$0;
    }

    /**
     * Returning 0 tells Android the parcel carries no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the key first. A key that is already mapped returns the existing instance without
     * reading more, which matches the key-only record that write emits for repeats. A new key
     * creates an empty Event and registers it under a freshly reserved local slot before its
     * fields are filled.
     */
    public static Event read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A key that is still only reserved means the instance is referenced while it is
            // itself being built, and read cannot resolve that.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Event) identityCollection.get(identity);
        } else {
            int key = identityCollection.reserve();
            Event event = new Event();
            identityCollection.put(key, event);
            event.venue = parcel.readString();
            event.country = parcel.readString();
            event.headerText = parcel.readString();
            event.city = parcel.readString();
            event.endDate = parcel.readString();
            event.badgeIDLogin = parcel.readInt() == 1;
            event.serverName = parcel.readString();
            event.description = parcel.readString();
            event.customDate = parcel.readString();
            event.backgroundPressed = parcel.readInt() == 1;
            event.clientKey = parcel.readString();
            event.startDateContainer = parcel.readString();
            event.imageUrl = parcel.readString();
            event.showKey = parcel.readString();
            event.state = parcel.readString();
            event.website = parcel.readString();
            event.showName = parcel.readString();
            event.authCode = parcel.readString();
            event.iconChange = parcel.readString();
            event.showID = parcel.readString();
            event.displayDate = parcel.readString();
            event.header = parcel.readInt() == 1;
            event.endDateContainer = parcel.readString();
            event.accessRights = parcel.readString();
            event.updated = parcel.readString();
            event.startDate = parcel.readString();
            event.status = parcel.readString();
            event.objectId = parcel.readInt();
            // Mapping the stream's key once the object is complete lets any later record with the
            // same key in this parcel reuse this instance.
            identityCollection.put(identity, event);
            return event;
        }
    }

}
