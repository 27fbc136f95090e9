/*
 * An immutable record of one operator of a service, built from a row of operators.json or as the
 * list's placeholder. toString returns the name, so a list that renders items as text shows the
 * operator name.
 */
package com.allmodulelib.data;

public class OperatorDetail {

    private final String operatorId;
    private final String operatorCode;
    private final String operatorName;
    /**
     * PLANLINK as read from operators.json; the placeholder has an empty one.
     */
    private final String planLink;
    private final String serviceId;

    public OperatorDetail(String operatorId, String operatorCode, String operatorName, String planLink, String serviceId) {
        this.operatorId = operatorId;
        this.operatorCode = operatorCode;
        this.operatorName = operatorName;
        this.planLink = planLink;
        this.serviceId = serviceId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPlanLink() {
        return planLink;
    }

    public String getServiceId() {
        return serviceId;
    }

    @Override
    public String toString() {
        return operatorName;
    }
}
