package com.pelbeno.htextviewmodule;

/**
 * Text change animations of {@link HTextView}.
 */
public enum HTextViewType {
    /**
     * The old text rises and fades out while the new text fades in.
     */
    EVAPORATE
}
