/*
 * Declares an empty package-private class with no fields, constructors or methods.
 */
package wenu.com.meter.auth;

class AuthJsonRequest {
}
