/*
 * Hands out new ActiveSearchUnconsumeDao instances, whose constructor is package-private.
 */
package com.milevo.mobill.api.internal;

public class ActiveSearchUnconsumeDaoHelperFactory {

    private ActiveSearchUnconsumeDaoHelperFactory() {
    }

    public static ActiveSearchUnconsumeDao createInstance() {
        return new ActiveSearchUnconsumeDao();
    }
}
