/*
 * A mutable circle with an int id and a name. They stay 0 and null until the setters run, and
 * until then toString returns null as well.
 */
package com.allmodulelib.models;

public class CircleItem {

    private int circleId;
    private String circleName;

    public int getCircleId() {
        return circleId;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public void setCircleName(String circleName) {
        this.circleName = circleName;
    }

    /**
     * The name, which the spinner shows and the simple-plan request sends.
     */
    @Override
    public String toString() {
        return circleName;
    }
}
