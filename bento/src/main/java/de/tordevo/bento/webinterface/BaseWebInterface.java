/*
 * Declares an empty public class with no fields or methods.
 */
package de.tordevo.bento.webinterface;

public class BaseWebInterface {
}
