/*
 * Holds three package-visible integers, integ, num and den, with no behaviour.
 */
package dordedex;

class parameters {
    int integ;
    int num;
    int den;
}
