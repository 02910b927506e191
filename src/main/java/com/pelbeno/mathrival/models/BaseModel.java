/*
 * Serializable base for stored models, giving each one a string key field.
 */
package com.pelbeno.mathrival.models;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public String key;
}
