/*
 * Integer HTTP method codes, numbered like Volley's Request.Method constants.
 */
package lte.trunk.tms.cm.xcap;

public interface HttpMethod {
    int GET = 0;
    int PUT = 2;
    int DELETE = 3;
}
