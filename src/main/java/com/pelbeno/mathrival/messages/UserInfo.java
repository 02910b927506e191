package com.pelbeno.mathrival.messages;

/**
 * EventBus event carrying a player's status name; "CANCEL" makes the recorded game screen exit.
 */
public class UserInfo {

    /**
     * Compared as text; no other value has an action stated here.
     */
    public String name;
}
