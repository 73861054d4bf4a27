// Stand-in for the app's REST backend: the small data set it ships for crimes, offenders and public safety points
// (police, fire stations, hospitals), all made up, around 37.7749,-122.4194. Kept as JSON in a Java constant so Maven's
// test run finds it with no resource path. A crime's "daysAgo" becomes its incidentDate when the server starts, so the
// app's "last N days" windows keep finding them.
package com.miritec.backend;

final class SafetyData {

    private SafetyData() {
    }

    static final String JSON = """
        {
          "crimes": [
            {"id": "c1", "type": "Theft", "description": "Bicycle taken from a rack", "address": "100 Block of Market St", "latitude": 37.7752, "longitude": -122.4183, "source": "stand-in", "daysAgo": 2},
            {"id": "c2", "type": "Assault", "description": "Fight outside a bar", "address": "1500 Block of Mission St", "latitude": 37.7731, "longitude": -122.4172, "source": "stand-in", "daysAgo": 5},
            {"id": "c3", "type": "Burglary", "description": "Shop entered overnight", "address": "200 Block of Valencia St", "latitude": 37.7700, "longitude": -122.4222, "source": "stand-in", "daysAgo": 9},
            {"id": "c4", "type": "Vandalism", "description": "Car windows broken", "address": "600 Block of Hayes St", "latitude": 37.7765, "longitude": -122.4260, "source": "stand-in", "daysAgo": 12},
            {"id": "c5", "type": "Robbery", "description": "Phone taken at a bus stop", "address": "Van Ness Ave and Fell St", "latitude": 37.7758, "longitude": -122.4195, "source": "stand-in", "daysAgo": 20},
            {"id": "c6", "type": "Arrest", "description": "Arrest on a warrant", "address": "800 Block of Bryant St", "latitude": 37.7751, "longitude": -122.4035, "source": "stand-in", "daysAgo": 26},
            {"id": "c7", "type": "Arson", "description": "Dumpster set on fire", "address": "300 Block of Octavia St", "latitude": 37.7747, "longitude": -122.4245, "source": "stand-in", "daysAgo": 45},
            {"id": "c8", "type": "Shooting", "description": "Shots heard, no one hurt", "address": "1000 Block of Howard St", "latitude": 37.7787, "longitude": -122.4079, "source": "stand-in", "daysAgo": 70}
          ],
          "offenders": [
            {"id": "o1", "name": "John Example", "address": "120 Example St", "city": "San Francisco", "state": "CA", "zipcode": "94103", "latitude": 37.7741, "longitude": -122.4150, "age": "45", "dob": "1979-03-02", "sex": "M", "race": "Unknown", "height": "5'10\\"", "weight": "180", "photo": null,
             "charge": {"charge": "Indecent exposure", "description": "Conviction for indecent exposure", "offenseDate": "2004-06-11", "convictionDate": "2005-01-20", "convictionState": "CA", "convictionCity": "San Francisco", "counts": 1, "riskLevel": "1", "causeNumber": "SF-0001", "statute": "PC 314"}},
            {"id": "o2", "name": "Richard Sample", "address": "45 Sample Ave", "city": "San Francisco", "state": "CA", "zipcode": "94102", "latitude": 37.7785, "longitude": -122.4230, "age": "52", "dob": "1972-11-30", "sex": "M", "race": "Unknown", "height": "6'0\\"", "weight": "200", "photo": null,
             "charge": {"charge": "Sexual battery", "description": "Conviction for sexual battery", "offenseDate": "1999-08-04", "convictionDate": "2000-02-15", "convictionState": "CA", "convictionCity": "Oakland", "counts": 2, "riskLevel": "2", "causeNumber": "AL-0002", "statute": "PC 243.4"}},
            {"id": "o3", "name": "Mark Placeholder", "address": "9 Placeholder Ct", "city": "San Francisco", "state": "CA", "zipcode": "94110", "latitude": 37.7620, "longitude": -122.4190, "age": "38", "dob": "1986-05-17", "sex": "M", "race": "Unknown", "height": "5'8\\"", "weight": "165", "photo": null,
             "charge": {"charge": "Annoying a child", "description": "Conviction for annoying or molesting a child", "offenseDate": "2010-09-01", "convictionDate": "2011-03-10", "convictionState": "CA", "convictionCity": "San Francisco", "counts": 1, "riskLevel": "1", "causeNumber": "SF-0003", "statute": "PC 647.6"}}
          ],
          "safetyPoints": [
            {"name": "Northern Police Station", "type": "police", "phone": "+14155550101", "latitude": 37.7801, "longitude": -122.4322},
            {"name": "Mission Police Station", "type": "police", "phone": "+14155550102", "latitude": 37.7627, "longitude": -122.4220},
            {"name": "Fire Station 36", "type": "fire_station", "phone": "+14155550103", "latitude": 37.7716, "longitude": -122.4242},
            {"name": "General Hospital", "type": "hospital", "phone": "+14155550104", "latitude": 37.7557, "longitude": -122.4046}
          ]
        }
        """;
}
