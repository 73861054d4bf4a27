// Stand-in for the unmapped obfuscated type io.c.d: an opaque trace handle that MetricsTracker hands out when a measured operation starts and takes back when it ends.
package io.c;

public class d {
}
