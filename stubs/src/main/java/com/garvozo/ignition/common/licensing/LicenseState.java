// Stand-in for the host platform's licence state (see README, stubs/).
package com.garvozo.ignition.common.licensing;

import java.time.Duration;
import java.time.Instant;

/**
 * Nothing is licensed: the module runs as a trial that starts with the gateway and ends two hours
 * later.
 */
public final class LicenseState {

    public static final Duration TRIAL_LENGTH = Duration.ofHours(2);

    private final Instant trialEnd;

    /**
     * A trial that ends at the given moment.
     */
    public LicenseState(Instant trialEnd) {
        this.trialEnd = trialEnd;
    }

    /**
     * The trial of a gateway that starts now.
     */
    public static LicenseState startTrial() {
        return new LicenseState(Instant.now().plus(TRIAL_LENGTH));
    }

    public boolean isTrialExpired() {
        return !Instant.now().isBefore(trialEnd);
    }
}
