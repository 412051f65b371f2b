/*
 * Fetches text with HTTPS GET requests: nearby venues from the Foursquare venue search for a
 * coordinate, and fixed JSON lists of taxi services and cities. Every public method builds a URL
 * and passes it to getAction, which returns the response body or an empty string.
 */
package me.calnezo.taxi;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WebTask {
    private String serverUrl = "";
    private String fsqAppClientId = "YOUR_FOURSQUARE_CLIENT_ID";
    private String fsqAppClientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";

    public String getListOfPlaces(double latitude, double longitude) {
        // Coordinates are appended using Java's default double formatting, so 45.8 and 15.97 give
        // ll=45.8,15.97.
        String action = "https://api.foursquare.com/v2/venues/search?client_id=" + this.fsqAppClientId + "&client_secret=" + this.fsqAppClientSecret + "&v=20130411&ll="+latitude+","+longitude;
        return getAction(action);
    }

    public String getListOfTaxiServices() {
        String action = "https://s3-eu-west-1.amazonaws.com/mobile.data/TaxiApp/taxi.json";
        return getAction(action);
    }

    public String getListOfCities() {
        String action = "https://s3-eu-west-1.amazonaws.com/mobile.data/TaxiApp/gradovi.json";
        return getAction(action);
    }

    /**
     * Returns the body only for status 200. Any other status, and any exception from the request
     * or from reading the body, yields the empty string, so callers should treat an empty result
     * as no data.
     */
    private String getAction(String action) {
        String serverResponseString = "";
        try {
            DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(action);
            HttpResponse serverResponse = defaultHttpClient.execute(httpGet);
            HttpEntity responseEntity = serverResponse.getEntity();
            // checking the status code.
            if (serverResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                serverResponseString = EntityUtils.toString(responseEntity);
            } else {
                serverResponseString = "";
            }
        } catch (Exception e) {
        }
        return serverResponseString;
    }
}
