/*
 * Package-visible record of a label, a count and a weight; the count and weight start at zero.
 */
package unnamed;

/**
 * Holds a label, a count and a weight.
 */
public final class Sample {
 String label;
 int count;

 double weight;

 protected Sample(NearbyListScreen screen) {
  count = 0;
  weight = 0;
 }
}
