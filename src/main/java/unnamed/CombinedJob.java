/*
 * Joins JobElement and Job into one type, adding no members.
 */
package unnamed;

public interface CombinedJob extends JobElement, Job {
}
