// Stand-in for the Facebook SDK's GraphResponse (com.facebook:facebook-login), written from the
// app's callers: the answer handed with a GraphRequest stand-in's JSON (the app reads neither).
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
