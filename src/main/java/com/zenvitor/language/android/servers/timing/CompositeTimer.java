/*
 * Groups several timers so that start and stop are forwarded to each of them, in the order they
 * were passed to the constructor. The profile goes only to the base class.
 */
package com.zenvitor.language.android.servers.timing;

import com.zenvitor.language.android.entities.profile.ProfileSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CompositeTimer extends Timer2 {

    private final List<Timer2> timers = new ArrayList<Timer2>();

    public CompositeTimer(ProfileSession profile, Timer2... timers) {
        super(profile);
        Collections.addAll(this.timers, timers);
    }

    @Override
    public void start() {
        for (Timer2 timer : timers)
            timer.start();
    }

    @Override
    public void stop() {
        for (Timer2 timer : timers)
            timer.stop();
    }

}
