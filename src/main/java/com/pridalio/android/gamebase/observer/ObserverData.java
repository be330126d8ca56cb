/*
 * Immutable event record built through its Builder. The type is fixed when the builder is made;
 * code defaults to 0 and message to null unless they are set.
 */
package com.pridalio.android.gamebase.observer;

import com.pridalio.android.gamebase.base.ValueObject;

public final class ObserverData extends ValueObject {

    public final String type;
    public final int code;
    public final String message;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
    }

    public static class Builder {
        private final String type;
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        /**
         * Each build() makes a new object from the builder's current values, so one builder can
         * produce several records.
         */
        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
