// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb.network;

/** The NavBuilder HTTP connection a context's map tile handler uses. */
public class HttpConnectionHandler {
}
