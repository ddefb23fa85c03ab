/*
 * Declares a class with no members; the view creates one for clkSet.
 */
package dordedex;

class estimate_freq {
}
