package de.tordevo.watson;

public final class Manifest {
    public static final class permission {
        /**
         * Permission for the push notification broadcasts.
         */
        public static final String C2D_MESSAGE = "de.tordevo.watson.permission.C2D_MESSAGE";
    }
}
