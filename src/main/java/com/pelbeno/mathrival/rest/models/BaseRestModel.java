/*
 * Envelope fields that REST responses share: a success flag, a response code and an error message.
 */
package com.pelbeno.mathrival.rest.models;

import java.io.Serializable;

public class BaseRestModel implements Serializable {
    public boolean isSuccess;
    public int responseCode;
    public String errorMessage;
}
