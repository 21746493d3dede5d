// A stand-in for play-services-appindexing's Action (com.google.android.gms.appindexing), which no registry serves.
package com.google.android.gms.appindexing;

public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

    public String type;
    public Thing object;
    public String actionStatus;

    public static class Builder {
        private final Action action = new Action();

        public Builder(String type) {
            action.type = type;
        }

        public Builder setObject(Thing object) {
            action.object = object;
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            action.actionStatus = actionStatus;
            return this;
        }

        /**
         * The library's build throws unless setObject was called; this stub returns its one Action
         * without that check.
         */
        public Action build() {
            return action;
        }
    }
}
