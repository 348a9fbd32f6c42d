/*
 * Holds one call directory entry: a profile id that can be changed through its setter, and an
 * optional Person fixed at construction. The one-argument constructor leaves the person null.
 */
package com.evvoro.app;

public class CallDirectoryItem {
    public String profile_id;
    public String getProfileId() {
        return profile_id;
    }
    public void setProfileId(final String profileId) {
        this.profile_id = profileId;
    }

    private final Person person;
    public Person getPerson() { return person; }

    public CallDirectoryItem(final String pId) {
        this(pId, null);
    }

    public CallDirectoryItem(final String pId, final Person person) {
        this.profile_id = pId;
        this.person = person;
    }

}
