// Stand-in for the NavBuilder library (com.navbuilder.*): not the real library.
package com.navbuilder.nb;

/** The NavBuilder session the handlers work in. */
public class NBContext {
}
