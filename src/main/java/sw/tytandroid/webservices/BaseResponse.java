package sw.tytandroid.webservices;

/**
 * Common type of every answer JsonParser builds.
 */
public class BaseResponse {
}
