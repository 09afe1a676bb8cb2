/*
 * One row of a call list, carrying both its own call-log and layout fields and the caller-ID
 * fields inherited from SearchedCallerDetails. It is Parcelable: the Parcel constructor reads, and
 * writeToParcel writes, one shared sequence that mixes inherited and own fields. The two must stay
 * in step, because Parcel values carry no names and a field out of place shifts every later read
 * into the wrong field.
 */
package com.qualetor.callblocker.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import java.util.Date;
import search.ContactFilter;

/**
 * One row of a call list: a call from the call log, a section header (layoutType 10001), the
 * permission row (10002) or the ad slot (10003), with the caller-ID details looked up for its
 * number.
 */
public class CallLogBean extends SearchedCallerDetails implements Parcelable {
    /**
     * These three public fields are not parcelled, so a bean rebuilt from a Parcel has them null.
     */
    public String t9Key;
    public ContactFilter.MatchInfo phoneNumberMatchInfo;
    public ContactFilter.MatchInfo nameMatchInfo;
    private String number;
    private String name;
    /**
     * For rows built from blocked records, CallLogFilter.query puts 1000 or 1001 here and the call
     * type in systeme_type.
     */
    private int type;
    private int systeme_type;
    private int id;
    private String tempId;
    private String photo_id;
    private String cached_formatted_number;
    private boolean contact;
    private Uri lookuri;
    private String numberlabel;
    /**
     * May be null; the Parcel form writes null as -1.
     */
    private Date befor_date;
    private String tempSlotId;
    private String slotId;
    private String website;
    /**
     * A string, kept apart from befor_date, which holds the call time as a Date.
     */
    private String date;
    private String duration;
    /**
     * Selects the row kind: call, section header, permission row or ad slot, as the class comment
     * lists.
     */
    private int layoutType;
    private String layoutTypeTitle;
    private long incomingtime;
    private boolean searched;
    /**
     * Starts true, but a bean read from a Parcel takes the stored value instead.
     */
    private boolean canSearch = true;
    private boolean can_show_progress;
    private boolean unkonwnNumber;
    private String type_label_id;
    private String typeString;
    private String search_type;
    private String search_name;

    /**
     * Leaves every field at its default except canSearch, which starts true.
     */
    public CallLogBean() {
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSysteme_type() {
        return systeme_type;
    }

    public void setSysteme_type(int systeme_type) {
        this.systeme_type = systeme_type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTempId() {
        return tempId;
    }

    public void setTempId(String tempId) {
        this.tempId = tempId;
    }

    public void setPhoto_id(String photo_id) {
        this.photo_id = photo_id;
    }

    public void setCached_formatted_number(String cached_formatted_number) {
        this.cached_formatted_number = cached_formatted_number;
    }

    public boolean isContact() {
        return contact;
    }

    public void setContact(boolean contact) {
        this.contact = contact;
    }

    public void setLookuri(Uri lookuri) {
        this.lookuri = lookuri;
    }

    public void setNumberlabel(String numberlabel) {
        this.numberlabel = numberlabel;
    }

    public Date getBefor_date() {
        return befor_date;
    }

    public void setBefor_date(Date befor_date) {
        this.befor_date = befor_date;
    }

    public void setTempSlotId(String tempSlotId) {
        this.tempSlotId = tempSlotId;
    }

    public String getSlotId() {
        return slotId;
    }

    public void setSlotId(String slotId) {
        this.slotId = slotId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getLayoutTypeTitle() {
        return layoutTypeTitle;
    }

    public void setLayoutTypeTitle(String layoutTypeTitle) {
        this.layoutTypeTitle = layoutTypeTitle;
    }

    public long getIncomingtime() {
        return incomingtime;
    }

    public void setIncomingtime(long incomingtime) {
        this.incomingtime = incomingtime;
    }

    public boolean isSearched() {
        return searched;
    }

    public void setSearched(boolean searched) {
        this.searched = searched;
    }

    public boolean isCanSearch() {
        return canSearch;
    }

    public void setCanSearch(boolean canSearch) {
        this.canSearch = canSearch;
    }

    public void setCan_show_progress(boolean can_show_progress) {
        this.can_show_progress = can_show_progress;
    }

    public void setUnkonwnNumber(boolean unkonwnNumber) {
        this.unkonwnNumber = unkonwnNumber;
    }

    public String getType_label_id() {
        return type_label_id;
    }

    public void setType_label_id(String type_label_id) {
        this.type_label_id = type_label_id;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public void setSearch_type(String search_type) {
        this.search_type = search_type;
    }

    public String getSearch_name() {
        return search_name;
    }

    public void setSearch_name(String search_name) {
        this.search_name = search_name;
    }

    /**
     * The first eleven reads fill inherited fields; the order must match writeToParcel exactly.
     */
    protected CallLogBean(Parcel in) {
        old_tel_number = in.readString();
        tel_number = in.readString();
        t_p = in.readString();
        format_tel_number = in.readString();
        operator = in.readString();
        type_label = in.readString();
        report_count = in.readString();
        address = in.readString();
        belong_area = in.readString();
        avatar = in.readString();
        // The only int among the inherited fields at the start, read with readInt to match
        // writeInt.
        faild_error_log = in.readInt();
        country = in.readString();
        number = in.readString();
        name = in.readString();
        type = in.readInt();
        systeme_type = in.readInt();
        id = in.readInt();
        tempId = in.readString();
        photo_id = in.readString();
        cached_formatted_number = in.readString();
        // Booleans travel as ints: 1 reads back as true, and anything else as false.
        contact = in.readInt() == 1;
        // Reads the Uri with Uri's class loader; a null written by writeParcelable comes back as
        // null.
        lookuri = in.readParcelable(Uri.class.getClassLoader());
        numberlabel = in.readString();
        long befor_dateTime = in.readLong();
        // -1 is the marker writeToParcel uses for a null date, so it maps back to null here.
        befor_date = befor_dateTime == -1 ? null : new Date(befor_dateTime);
        tempSlotId = in.readString();
        slotId = in.readString();
        website = in.readString();
        date = in.readString();
        duration = in.readString();
        layoutType = in.readInt();
        layoutTypeTitle = in.readString();
        incomingtime = in.readLong();
        searched = in.readInt() == 1;
        // An inherited field between two of this class's own fields; moving either side breaks the
        // order.
        search_time = in.readLong();
        canSearch = in.readInt() == 1;
        can_show_progress = in.readInt() == 1;
        can_search_commentcount = in.readInt() == 1;
        unkonwnNumber = in.readInt() == 1;
        type_label_id = in.readString();
        typeString = in.readString();
        search_type = in.readString();
        search_name = in.readString();
        // The last eight reads are inherited fields again, ending the sequence.
        fb_avatar = in.readString();
        name_tags = in.readString();
        type_tags = in.readString();
        comment_tags = in.readString();
        subtype = in.readString();
        subtype_cc = in.readString();
        keyword = in.readString();
        subtype_pdt = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the exact order the Parcel constructor reads; a new field needs the same
        // position in both.
        dest.writeString(old_tel_number);
        dest.writeString(tel_number);
        dest.writeString(t_p);
        dest.writeString(format_tel_number);
        dest.writeString(operator);
        dest.writeString(type_label);
        dest.writeString(report_count);
        dest.writeString(address);
        dest.writeString(belong_area);
        dest.writeString(avatar);
        // Written with writeInt because the constructor reads it with readInt; mixing widths would
        // misread everything after it.
        dest.writeInt(faild_error_log);
        dest.writeString(country);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeInt(type);
        dest.writeInt(systeme_type);
        dest.writeInt(id);
        dest.writeString(tempId);
        dest.writeString(photo_id);
        dest.writeString(cached_formatted_number);
        // Stored as 1 or 0, which the constructor turns back into a boolean by comparing with 1.
        dest.writeInt(contact ? 1 : 0);
        // The same flags are passed on to the Uri's own writing.
        dest.writeParcelable(lookuri, flags);
        dest.writeString(numberlabel);
        // A null date becomes -1 so the long slot is always present, and the constructor turns it
        // back into null.
        dest.writeLong(befor_date == null ? -1 : befor_date.getTime());
        dest.writeString(tempSlotId);
        dest.writeString(slotId);
        dest.writeString(website);
        dest.writeString(date);
        dest.writeString(duration);
        dest.writeInt(layoutType);
        dest.writeString(layoutTypeTitle);
        dest.writeLong(incomingtime);
        dest.writeInt(searched ? 1 : 0);
        // Inherited long written between searched and canSearch, matching the read order.
        dest.writeLong(search_time);
        dest.writeInt(canSearch ? 1 : 0);
        dest.writeInt(can_show_progress ? 1 : 0);
        dest.writeInt(can_search_commentcount ? 1 : 0);
        dest.writeInt(unkonwnNumber ? 1 : 0);
        dest.writeString(type_label_id);
        dest.writeString(typeString);
        dest.writeString(search_type);
        dest.writeString(search_name);
        dest.writeString(fb_avatar);
        dest.writeString(name_tags);
        dest.writeString(type_tags);
        dest.writeString(comment_tags);
        dest.writeString(subtype);
        dest.writeString(subtype_cc);
        dest.writeString(keyword);
        dest.writeString(subtype_pdt);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written into the Parcel.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild beans from a Parcel, through the
     * protected constructor.
     */
    public static final Creator<CallLogBean> CREATOR = new Creator<CallLogBean>() {
        @Override
        public CallLogBean createFromParcel(Parcel in) {
            return new CallLogBean(in);
        }

        @Override
        public CallLogBean[] newArray(int size) {
            // The array is returned with every slot null, for the Parcel code to fill.
            return new CallLogBean[size];
        }
    };
}
