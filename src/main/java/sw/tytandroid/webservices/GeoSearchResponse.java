package sw.tytandroid.webservices;

/**
 * Answer of geoSearch: the city nearest to a position.
 */
public class GeoSearchResponse extends LocalityResponse {
}
