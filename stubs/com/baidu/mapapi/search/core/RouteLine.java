// Stand-in for the Baidu search SDK's route line (not served by any registry): start, end, steps and length of a route.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;
    private final int distance;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    /**
     * In metres.
     */
    public int getDistance() {
        return distance;
    }
}
