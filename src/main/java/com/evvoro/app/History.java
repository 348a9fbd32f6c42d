/*
 * Holds one record of twelve fields, all strings except the int _id, exposed both as public fields
 * and through matching get_/set_ accessors. No method checks or converts a value, so callers get
 * back exactly what they stored, null included.
 */
package com.evvoro.app;

public class History {
    public String _name;
    public String _earned;
    public String _pic;
    public int _id;
    public String _hours;
    public String _minutes;
    public String _seconds;
    public String _uac;
    public String _remote;
    public String _charges;
    public String _ctime;
    public String _callid;

    /**
     * Fills every field from its matching parameter. The parameter order differs from the field
     * order, so callers must pass values in the order declared here, with pic third and uac
     * fourth.
     */
    public History(int id, String name, String pic, String uac, String hours, String minutes, String seconds, String remote,String earned, String charges,String ctime, String callid) {
        this._uac=uac;
        this._remote=remote;
        this._hours=hours;
        this._minutes=minutes;
        this._id=id;
        this._seconds=seconds;
        this._pic=pic;
        this._name=name;
        this._earned=earned;
        this._charges=charges;
        this._ctime=ctime;
        this._callid=callid;
    }
    /**
     * Leaves every String field null and _id at 0 until setters or direct field writes fill them.
     */
    public History() {

    }

    /**
     * Takes no id, so _id stays 0. It stores its first parameter, data, into _name and its second
     * parameter, name, into _pic, unlike the twelve-argument constructor.
     */
    public History(String data, String name, String uac, String hours, String minutes, String seconds, String remote,String earned, String charges,String ctime, String callid) {
        this._uac=uac;
        this._remote=remote;
        this._hours=hours;
        this._minutes=minutes;
        this._seconds=seconds;
        this._pic=name;
        this._name=data;
        this._earned=earned;
        this._charges=charges;
        this._ctime=ctime;
        this._callid=callid;
    }
    public String get_callid() {
        return _callid;
    }

    public void set_callid(String _callid) {
        this._callid = _callid;
    }


    public String get_charges() {
        return _charges;
    }

    public void set_charges(String _charges) {
        this._charges = _charges;
    }

    public String get_earned() {
        return _earned;
    }

    public void set_earned(String _earned) {
        this._earned = _earned;
    }

    public String get_hours() {
        return _hours;
    }

    public void set_hours(String _hours) {
        this._hours = _hours;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String get_minutes() {
        return _minutes;
    }

    public void set_minutes(String _minutes) {
        this._minutes = _minutes;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_pic() {
        return _pic;
    }

    public void set_pic(String _pic) {
        this._pic = _pic;
    }

    public String get_remote() {
        return _remote;
    }

    public void set_remote(String _remote) {
        this._remote = _remote;
    }

    public String get_seconds() {
        return _seconds;
    }

    public void set_seconds(String _seconds) {
        this._seconds = _seconds;
    }

    /**
     * The accessors for _ctime are named get_time and set_time rather than after the field.
     */
    public String get_time() {
        return _ctime;
    }

    public void set_time(String time) {
        this._ctime = time;
    }

    public String get_uac() {
        return _uac;
    }

    public void set_uac(String _uac) {
        this._uac = _uac;
    }

}
