// Stand-in for the Facebook SDK (a sign-in service), which is not served here: the method of a
// Graph request.
package com.facebook;

public enum HttpMethod {
    GET
}
