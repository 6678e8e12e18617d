/*
 * A campaign identified only by a public, mutable id string, as passed to display.
 */
package com.batch.android.notification.campaign;

/**
 * A campaign, identified by its id.
 */
public class Campaign {

    /**
     * Campaign id
     */
    public String id;

    /**
     * Constructor
     *
     * @param id Campaign id
     */
    public Campaign(String id) {
        this.id = id;
    }
}
