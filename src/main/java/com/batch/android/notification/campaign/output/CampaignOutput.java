/*
 * Base for what a campaign shows. Subclasses keep the JSON payload they were built from and
 * implement display, which reports whether the output was shown or scheduled.
 */
package com.batch.android.notification.campaign.output;

import com.batch.android.json.JSONObject;
import com.batch.android.notification.campaign.Campaign;

/**
 * What a campaign shows, built from its JSON payload.
 */
public abstract class CampaignOutput {

    /**
     * The JSON payload
     */
    protected JSONObject payload;

    /**
     * Constructor
     *
     * @param payload The JSON payload
     */
    public CampaignOutput(JSONObject payload) {
        this.payload = payload;
    }

    /**
     * Shows the output for the campaign
     *
     * @return true if shown or scheduled
     */
    public abstract boolean display(Campaign campaign);
}
