package com.milevo.mobill.api.model;

import com.milevo.mobill.util.ObjectUtils;

/**
 * The user a purchase belongs to. Serialized with Gson inside Payload, so the field names are part
 * of the encoded payload.
 */
public class UserSession {
    /**
     * The one-argument constructors leave the other field null, so a session may lack its channel
     * or its user id.
     */
    private UserChannel userChannel;
    private String userId;

    public UserSession(String userId) {
        this.userId = userId;
    }

    public UserSession(UserChannel userChannel) {
        this.userChannel = userChannel;
    }

    public UserSession(UserChannel userChannel, String userId) {
        this.userChannel = userChannel;
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Changes what later goes into the payload and which logs the session matches.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public UserChannel getUserChannel() {
        return userChannel;
    }

    public void setUserChannel(UserChannel userChannel) {
        this.userChannel = userChannel;
    }

    /**
     * A blank id, or the text "null" that registerUserId makes of a null id, is not registered.
     */
    public boolean isRegisteredUser() {
        return !ObjectUtils.isEmpty(userId);
    }
}
