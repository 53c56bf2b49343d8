/*
 * Holds a fixed driver score, group score, color value and component type, set once by the
 * constructor; each getter reports its name and value to MethodTracker.Reporter.report before
 * returning.
 */
package com.pririvia.sdk.model;

import unnamed.MethodTracker;

public final class AggregatedScoreComponent {
    private final int driver;
    private final int others;
    private final int scoreColor;
    private final AggregatedScoreComponentType type;

    public AggregatedScoreComponent(int driver, int others, int scoreColor, AggregatedScoreComponentType type) {
        this.driver = driver;
        this.others = others;
        this.scoreColor = scoreColor;
        this.type = type;
    }

    public int getDriverScore() {
        MethodTracker.Reporter.report("getDriverScore", driver, new Object[]{null});
        return driver;
    }

    public int getGroupScore() {
        MethodTracker.Reporter.report("getGroupScore", others, new Object[]{null});
        return others;
    }

    public int getScoreColor() {
        MethodTracker.Reporter.report("getScoreColor", scoreColor, new Object[]{null});
        return scoreColor;
    }

    /**
     * Calls type.toString() for the report, so a component built with a null type throws
     * NullPointerException here rather than returning null.
     */
    public AggregatedScoreComponentType getType() {
        MethodTracker.Reporter.report("getType", type.toString(), new Object[]{null});
        return type;
    }
}
