/*
 * Holds one user profile as a plain mutable record of public fields with matching get and set
 * methods, most values kept as strings exactly as supplied. The full constructor fills every field
 * except the avatar source and discover position. Those two keep their defaults of "none" and
 * Integer.MAX_VALUE. The no-argument constructor leaves every other field at null, false or 0.
 * Except for the avatar source, setters store values unchanged and unchecked.
 */
package com.evvoro.app;

public class Person {
    public int _id;
    public String _name;
    public String _pic;
    public String _gender;
    public boolean _genderVerified;
    public boolean _creator;
    public String _rating;
    public String _status;
    public String _city;
    /**
     * Package-private, unlike the other fields, so code outside the package reaches it only
     * through getSearch_per and setSearch_per.
     */
    String search_per;

    public String _onlineuser;
    public String _availability;
    public String _active;
    public String _vip;

    public String _country;
    public String _videoEnabled;
    public String _callrate;
    public String _score;
    /**
     * Starts as "none", the same value set_avatar_source stores for null, so a record built
     * through either constructor reports a missing source the same way.
     */
    public String _avatarSource = "none";
    public String _faceSwapEnabled;
    /**
     * Stays at Integer.MAX_VALUE until set_discover_position assigns a value, because neither
     * constructor touches it.
     */
    public int _discoverPosition = Integer.MAX_VALUE;

    /**
     * Leaves every field at its Java default apart from the two initialized ones, for filling in
     * through the setters afterwards.
     */
    public Person()
    {

    }
    public String get_country() { return _country; }
    public void set_country(String country) { this._country = country; }

    public String get_video_enabled() { return _videoEnabled; }
    public void set_video_enabled(String videoEnabled) { this._videoEnabled = videoEnabled; }

    public String get_callrate() { return _callrate; }
    public void set_callrate(String callrate) { this._callrate = callrate; }

    public String get_Score() { return _score; }
    public void set_Score(String score) { this._score = score; }

    /** A null source is stored as "none". */
    public String get_avatar_source() { return _avatarSource; }
    public void set_avatar_source(String avatarSource) { this._avatarSource = avatarSource != null ? avatarSource : "none"; }

    public String get_face_swap_enabled() { return _faceSwapEnabled; }
    public void set_face_swap_enabled(String faceSwapEnabled) { this._faceSwapEnabled = faceSwapEnabled; }

    /**
     * Assigns the parameters to fields in declaration order; because the search_per parameter
     * shadows the field, it is written through this, and the avatar source and discover position
     * are left at their defaults.
     */
    public Person(int id, String name, String pic, String gender,
                  boolean genderVerified, boolean creator, String rating, String status,
                  String city,String search_per, String onlineuser, String availability, String active,
                  String vip,String country,String videoEnabled,
                  String callrate, String score,String faceSwapEnabled) {
        this._id = id;
        this._name = name;
        this._pic = pic;
        this._gender = gender;
        this._genderVerified = genderVerified;
        this._creator = creator;
        this._rating = rating;
        this._status = status;
        this._city = city;
        this.search_per = search_per;
        this._onlineuser = onlineuser;
        this._availability = availability;
        this._active = active;
        this._vip = vip;
        this._country = country;
        this._videoEnabled = videoEnabled;
        this._callrate = callrate;
        this._score = score;
        this._faceSwapEnabled=faceSwapEnabled;
    }

    // Getters
    public int get_id() { return _id; }
    public String get_name() { return _name; }
    public String get_pic() { return _pic; }
    public String get_gender() { return _gender; }
    public boolean is_gender_verified() { return _genderVerified; }
    public boolean is_creator() { return _creator; }
    public String get_rating() { return _rating; }
    public String get_status() { return _status; }
    public String get_city() { return _city; }
    public String getSearch_per() {return search_per; }
    public String get_onlineuser() { return _onlineuser; }
    public String get_availability() { return _availability; }
    public String get_active() { return _active; }
    public String get_vip() { return _vip; }
    /**
     * Returns Integer.MAX_VALUE for any record whose position was never set.
     */
    public int get_discover_position() { return _discoverPosition; }

    // Setters
    public void set_id(int _id) {
        this._id = _id;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public void set_pic(String _pic) {
        this._pic = _pic;
    }

    public void set_gender(String _gender) {
        this._gender = _gender;
    }

    public void set_gender_verified(boolean _genderVerified) {
        this._genderVerified = _genderVerified;
    }

    public void set_creator(boolean _creator) {
        this._creator = _creator;
    }

    public void set_rating(String _rating) {
        this._rating = _rating;
    }

    public void set_status(String _status) {
        this._status = _status;
    }

    public void set_city(String _city) {
        this._city = _city;
    }
    public void setSearch_per(String  _search) {
        this.search_per = _search;
    }


    public void set_onlineuser(String _onlineuser) {
        this._onlineuser = _onlineuser;
    }

    public void set_availability(String _availability) {
        this._availability = _availability;
    }

    public void set_active(String _active) {
        this._active = _active;
    }

    public void set_vip(String _vip) {
        this._vip = _vip;
    }

    /**
     * Accepts any int, including negative values, without checking.
     */
    public void set_discover_position(int discoverPosition) {
        this._discoverPosition = discoverPosition;
    }

}
