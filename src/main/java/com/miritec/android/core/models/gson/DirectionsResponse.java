/*
 * Gson model of a directions reply: a list of routes, each with legs whose duration carries a
 * numeric value and display text. getFirstDuration returns the first leg of the first route, or
 * null when routes is null or empty, or when that route's leg list is empty.
 */
package com.miritec.android.core.models.gson;

import java.util.ArrayList;

public class DirectionsResponse {

        public ArrayList<Routes> routes;

        public class Routes {

            public ArrayList<Legs> legs;
        }

        public class Legs {

            public Duration duration;
        }

        public class Duration {
            public int value;
            public String text;
        }

        public Duration getFirstDuration() {

            if (routes != null) {

                if (routes.size() > 0) {

                    ArrayList<Legs> legs = routes.get(0).legs;
                    if (legs.size() > 0) {

                        return legs.get(0).duration;
                    }
                }
            }

            return null;
        }
    }
