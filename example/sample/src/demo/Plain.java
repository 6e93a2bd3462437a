/*
 * An empty class with no annotations, fields or methods.
 */
package demo;

public class Plain {
}
