package com.pelbeno.mathrival.messages;

/**
 * EventBus event posted when the player signs in or out. provider names the sign-in method
 * ("Google", "Facebook") and may be null.
 */
public class AuthStateEvent {

    /**
     * False on sign-out. Subscribers read the public fields directly, with no getters.
     */
    public boolean loggedIn;
    public String provider;

    public AuthStateEvent(boolean loggedIn, String provider) {
        this.loggedIn = loggedIn;
        this.provider = provider;
    }
}
