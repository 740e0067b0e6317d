/*
 * Single-method contract deciding whether a given text string passes.
 */
package app.model;

public interface Filter {
    public boolean accept(String text);
}
